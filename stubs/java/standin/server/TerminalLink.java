// Stands in for the cloud server's link to the terminals: a wake request (0x51) for a box that is asleep or starting
// up marks it awake a moment later, as the box would report once up, and the phones that see it hear so by a state
// push (0x02). The stand-in terminal itself (standin.terminal) answers whenever it runs; the state lives here alone.
package standin.server;

import com.google.gson.JsonObject;
import com.torneto.service.net.msg.server.WakeTermReq;
import com.torneto.service.net.msg.server.WakeTermRsp;
import com.torneto.service.service.WorkState;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class TerminalLink {
    /** How long a box takes to wake. */
    static final long WAKE_MS = 300;

    static void register(StandinServer server) {
        server.on(WakeTermReq.class, (req, from) -> {
            JsonObject box = null;
            for (JsonObject terminal : server.terminals) {
                if (terminal.get("sn").getAsString().equals(req.getTermName())) {
                    box = terminal;
                }
            }
            int state = box == null ? WorkState.OFF_LINE : box.get("state").getAsInt();
            byte result;
            if (state == WorkState.AWAKE || state == WorkState.ON_LINE || state == WorkState.CRUISE) {
                result = 2; // already awake
            } else if (state == WorkState.SLEEPING || state == WorkState.GOING_TO_STARTUP) {
                result = 0;
                CompletableFuture.runAsync(() -> DeviceJobs.of(server).setTermState(req.getTermName(), WorkState.AWAKE),
                        CompletableFuture.delayedExecutor(WAKE_MS, TimeUnit.MILLISECONDS));
            } else {
                result = 1; // off line or going to sleep: the box does not answer
            }
            return StandinServer.set(new WakeTermRsp(), "result", result);
        });
    }
}
