package com.rendalin.lingtong.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.util.MetaUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/** For screen tests under the real App: the stand-in server, a logged-in user, and waiting on the main looper. */
public final class StandinLogin {
    public static final String PHONE = "13800000000"; // seeded in stubs/resources/standin/cloud.json
    public static final String PASSWORD = "abc123";
    public static final int TIMEOUT = 15;

    private StandinLogin() {
    }

    public static StandinServer startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        return StandinServer.start(MetaUtil.getAppMetaDataInt(context, "UDP_PORT"),
                MetaUtil.getAppMetaDataInt(context, "TCP_PORT"), Integer.getInteger("standin.http.port", 13280));
    }

    /** Logs in as LoginActivity does and waits for the configuration, which the HTTP jobs need. */
    public static void logIn() throws Exception {
        Service service = Service.getInstance();
        BlockingQueue<ServiceEvent> logins = new LinkedBlockingQueue<>();
        service.registerServiceEventProcessor(UserLoginEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent serviceEvent) {
                logins.add(serviceEvent);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return UserLoginEvent.class;
            }
        });
        service.loginToServer(PHONE, PASSWORD);
        assertNotNull("no login event", logins.poll(TIMEOUT, TimeUnit.SECONDS));
        service.deRegisterServiceEventProcessor(UserLoginEvent.class);
        CompletableFuture.supplyAsync(() -> service.getConfigurationManager().getConfiguartion(), StandinLogin::thread)
                .get(TIMEOUT, TimeUnit.SECONDS);
        service.afterSucceedBind(); // the first login asked for its machines before it knew the data address
    }

    /** Runs blocking work (a dialog's answer, a wait for the server) on a thread of its own. */
    public static void thread(Runnable work) {
        new Thread(work, "test-work").start();
    }

    /** Runs the main looper until condition holds; work from other threads lands there meanwhile. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", i < TIMEOUT * 20);
            Thread.sleep(50);
        }
    }

    /** The next activity started from any context, waiting while other threads may still start it. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
