package com.torneto.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.rendalin.lingtong.ui.StandinLogin;
import com.torneto.service.SDKInitializer;
import com.torneto.service.service.data.DeviceShareData;
import com.torneto.service.service.data.GetDeviceCurveData;
import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.data.GetDeviceWorkTimeDataData;
import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.service.data.GetMachineTypeData;
import com.torneto.service.service.data.GetMotorcadeData;
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.data.GetRailHistoryLocationsData;
import com.torneto.service.service.event.TermStateUpdateEvent;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.service.param.MaintenanceParam;
import com.torneto.service.service.param.SetDeviceRailParam;
import com.torneto.service.service.param.SetRailParam2;
import com.torneto.service.service.result.BindDeviceHttpResult;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.GetDeviceHttpResult;
import com.torneto.service.service.result.GetDeviceWorkingConditionResult;
import com.torneto.service.service.result.GetPositionResult;
import com.torneto.service.service.result.MaintainHttpResult;
import com.torneto.service.service.result.QueryDevicesShareHistoryListResult;
import com.torneto.service.service.result.QueryDevicesShareListResult;
import com.torneto.service.service.result.QueryUserInfoResult;
import com.torneto.service.service.result.SetMachineHttpResult;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.torneto.service.service.result.UnBindTermHttpResult;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.MetaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.server.DeviceJobs;
import standin.server.StandinServer;

/**
 * The device jobs through the Service calls the screens make, against the stand-in cloud server. The seeded account
 * owns machine 1 (box STANDIN0001, a rail, daily work) and machine 2 (no box), and is a guest of machine 3; the
 * stand-in's data is in stubs/resources/standin/cloud.json and devices.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceJobsTest {
    private static final String PHONE = "13800000000";
    private static final String OTHER = "13900000000";
    private static final String BOX = "STANDINBOX0000000002"; // a free box
    private static final int TIMEOUT = 15;

    private StandinServer server;
    private Service service;
    private final BlockingQueue<ServiceEvent> events = new LinkedBlockingQueue<>();

    @Before
    public void logIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandinServer.start(MetaUtil.getAppMetaDataInt(context, "UDP_PORT"),
                MetaUtil.getAppMetaDataInt(context, "TCP_PORT"), Integer.getInteger("standin.http.port", 13280));
        SDKInitializer.initialize(context);
        service = Service.getInstance();
        service.registerServiceEventProcessor(UserLoginEvent.class, processor());
        service.registerServiceEventProcessor(TermStateUpdateEvent.class, processor());
        service.loginToServer(PHONE, "abc123");
        for (ServiceEvent event; !((event = events.poll(TIMEOUT, TimeUnit.SECONDS)) instanceof UserLoginEvent); ) {
            assertNotNull("no login", event);
        }
        CompletableFuture.supplyAsync(() -> service.getConfigurationManager().getConfiguartion())
                .get(TIMEOUT, TimeUnit.SECONDS);
        StandinLogin.idleUntil(() -> term("1") != null);
    }

    @After
    public void logOut() throws InterruptedException {
        service.logoutServer();
        for (int i = 0; i < TIMEOUT * 10 && service.getUserIdentity() != UserIdentity.UNKNOWN; i++) {
            Thread.sleep(100); // the logout is done on another thread
        }
        service.deRegisterServiceEventProcessor(UserLoginEvent.class);
        service.deRegisterServiceEventProcessor(TermStateUpdateEvent.class);
        server.stop();
    }

    @Test
    public void bindListGivesOwnedAndSharedMachinesAndStatePushesReachIt() throws Exception {
        assertTrue(term("1").isOwner());
        assertEquals("STANDIN0001", term("1").getSn());
        assertEquals("", term("2").getSn()); // no box yet: the list offers to bind one
        assertFalse(term("3").isOwner());
        service.selectTerminal(service.getTermList().indexOf(term("1")));
        assertTrue(service.getTermManager().checkTermAvailable()); // 0x53: working state 1

        events.clear();
        DeviceJobs.of(server).setTermState("STANDIN0001", 0); // push 0x02: the app refetches the list
        for (ServiceEvent event; !((event = events.poll(TIMEOUT, TimeUnit.SECONDS)) instanceof TermStateUpdateEvent); ) {
            assertNotNull("no state update", event);
        }
        assertEquals(0, term("1").getWorkState());
        assertFalse(service.getTermManager().checkTermAvailable());
    }

    @Test
    public void machineIsAddedThenBoundBySerial() throws Exception {
        assertEquals(List.of("履带式", "轮式"), types("挖掘机", "", ""));
        assertEquals(List.of("三一", "卡特彼勒"), types("挖掘机", "履带式", ""));
        String model = this.<GeneralRailHttpResult>result(p -> service.getMachineType("挖掘机", "履带式", "三一", p))
                .getGeneralHttpDatasList().stream().map(GetMachineTypeData.class::cast)
                .filter(type -> type.getType().equals("SY365H")).findFirst().get().getId();
        SetMachineHttpResult added = result(p -> service.setMachine("", "京C10000", model, "SN-0100", "11", p));
        assertEquals(0, added.getResultCode());
        String carId = added.getSetMachineData().getId();
        assertEquals("SY365H", term(carId).getMc_module());
        assertEquals("一队", term(carId).getMotorcade_name());

        BindDeviceHttpResult bound = result(p -> service.bindDevice(BOX, carId, p));
        assertEquals(0, bound.getResultCode());
        assertEquals(BOX, term(carId).getSn());
        assertEquals("STANDINUID0000000002", term(carId).getUid());
        BindDeviceHttpResult again = result(p -> service.bindDevice(BOX, "2", p));
        assertEquals(-1, again.getResultCode());
        assertEquals("设备已被绑定", again.getMessage());
    }

    @Test
    public void unbindFreesTheBoxAndDeleteRemovesTheMachine() throws Exception {
        UnBindTermHttpResult unbound = result(p -> service.unBind("STANDIN0001", "", false, p));
        assertEquals(0, unbound.getResultCode());
        assertEquals("", term("1").getSn());
        assertEquals(0, this.<BindDeviceHttpResult>result(p -> service.bindDevice("STANDIN0001", "2", p))
                .getResultCode());
        assertEquals("STANDIN0001", term("2").getSn());

        assertEquals(0, this.<UnBindTermHttpResult>result(p -> service.unBind("", "2", true, p)).getResultCode());
        assertNull(term("2"));
    }

    @Test
    public void machineIsSharedWithAnotherAccountAndTheShareCancelled() throws Exception {
        QueryUserInfoResult user = result(p -> service.queryUserInfo(OTHER, p));
        assertEquals("Fleet office", user.getUserInfoData().getUserName());
        assertEquals(0, this.<ShareDeviceHttpResult>result(p -> service.deviceShare("1", OTHER, p)).getResultCode());
        assertEquals(1, shares("1").get(0).getState()); // waiting for the answer
        assertEquals(OTHER, this.<QueryDevicesShareHistoryListResult>result(
                p -> service.queryDevicesShareHistoryList("1", p)).getDeviceShareHistoryData().getItems().get(0)
                .getUserAccount());
        ShareDeviceHttpResult twice = result(p -> service.deviceShare("1", OTHER, p));
        assertEquals("已分享给该用户", twice.getMessage());
        ShareDeviceHttpResult stranger = result(p -> service.deviceShare("1", "13700000009", p));
        assertEquals("用户不存在", stranger.getMessage());

        assertEquals(0, this.<ShareDeviceHttpResult>result(p -> service.cancelShare("1", OTHER, p)).getResultCode());
        assertEquals(0, shares("1").get(0).getState());
    }

    @Test
    public void guestLeavesASharedMachine() throws Exception {
        assertEquals(0, this.<ShareDeviceHttpResult>result(p -> service.cancelShare("3", "", p)).getResultCode());
        assertNull(term("3"));
    }

    @Test
    public void baseInfoEditsAreKept() throws Exception {
        GetDeviceInfoData info = this.<GetDeviceHttpResult>result(p -> service.getDeviceInfo("1", p))
                .getDeviceInfoData();
        assertEquals("SN-0001", info.getMachine_serial());
        assertEquals("工地围栏", info.getRail().getName());
        assertEquals("39908700", info.getLocation().getLat());
        assertEquals(2, this.<GeneralRailHttpResult>result(p -> service.getMotorcade(p)).getGeneralHttpDatasList().size());

        assertEquals(0, this.<GeneralRailHttpResult>result(p -> service.setRailSerial("STANDIN0001", "SN-0009", p))
                .getResultCode());
        String model = typeId("挖掘机", "履带式", "卡特彼勒", "320D2");
        assertEquals(0, this.<SetMachineHttpResult>result(p -> service.setMachine("1", "京A0000", model, "", "12", p))
                .getResultCode());
        String other = typeId("挖掘机", "履带式", "三一", "SY365H");
        assertEquals(0, this.<GeneralRailHttpResult>result(p -> service.setDeviceBaseInfo("STANDIN0001", "Digger",
                "", "", other, p)).getResultCode());
        info = (GetDeviceInfoData) this.<GeneralRailHttpResult>result(p -> service.getDeviceBaseInfo("1", p))
                .getGeneralHttpData();
        assertEquals("SN-0009", info.getMachine_serial());
        assertEquals("二队", info.getMotrocade_name());
        assertEquals("SY365H", info.getMachineModule());
        assertEquals("Digger", info.getDeviceName());
    }

    @Test
    public void currentPositionAndTodaysTrack() throws Exception {
        assertEquals(2, this.<GeneralRailHttpResult>result(p -> service.getDeviceLocation(p))
                .getGeneralHttpDatasList().size());
        service.selectTerminal(service.getTermList().indexOf(term("1")));
        GetPositionResult position = result(p -> service.getPosition(p)); // the box is offline: asked of the server
        assertTrue(position.isLocateSucceed());
        assertEquals(39.9087, position.getLocation().getLatitude(), 1e-9);

        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<?> track = this.<GeneralRailHttpResult>result(p -> service.getRailHistoryLocations("1", "" + today,
                "" + (today + 86400), p)).getGeneralHttpDatasList();
        assertEquals(5, track.size());
        assertEquals("116397500", ((GetRailHistoryLocationsData) track.get(4)).getLon());
        long yearAgo = today - 365 * 86400L;
        assertTrue(this.<GeneralRailHttpResult>result(p -> service.getRailHistoryLocations("1", "" + yearAgo,
                "" + (yearAgo + 3 * 86400), p)).getGeneralHttpDatasList().isEmpty());
    }

    @Test
    public void railIsCreatedAssignedSwitchedAndDeleted() throws Exception {
        SetRailParam2 create = new SetRailParam2();
        create.setRail_name("料场");
        create.setCenter("39910000,116400000");
        create.setRadius("1");
        assertEquals(0, this.<GeneralRailHttpResult>result(p -> service.setRailNew(create, p)).getResultCode());
        List<?> rails = this.<GeneralRailHttpResult>result(p -> service.getRail(null, p)).getGeneralHttpDatasList();
        GetRailData yard = (GetRailData) rails.get(1);
        assertEquals("料场", yard.getRail_name());
        assertFalse(yard.isState());

        SetDeviceRailParam assign = new SetDeviceRailParam();
        assign.setCar_id("1");
        assign.setRail_id(yard.getId());
        assign.setRail_type("1");
        assign.setStart_at("12:10");
        assign.setEnd_at("16:00");
        assertEquals(0, this.<GeneralRailHttpResult>result(p -> service.setDeviceRail(assign, p)).getResultCode());
        GetRailData bound = (GetRailData) this.<GeneralRailHttpResult>result(p -> service.getDeviceRail("1", p))
                .getGeneralHttpDatasList().get(0);
        assertEquals("料场", bound.getRail_name());
        assertEquals("1", bound.getType());
        // 1 km around a point 0.3 km from the machine, warning on entry: it is inside, so the rail warns
        assertEquals("1", this.<GetDeviceHttpResult>result(p -> service.getDeviceInfo("1", p)).getDeviceInfoData()
                .getRail().getState());
        assertEquals(0, this.<GeneralRailHttpResult>result(p -> service.setRailWarningSwitch("1", "2", p))
                .getResultCode());
        assertTrue(this.<GetDeviceHttpResult>result(p -> service.getDeviceInfo("1", p)).getDeviceInfoData()
                .isWarningClose());

        SetRailParam2 delete = new SetRailParam2();
        delete.setRail_id(yard.getId());
        delete.setRail_name("料场");
        assertEquals(0, this.<GeneralRailHttpResult>result(p -> service.setRailNew(delete, p)).getResultCode());
        assertTrue(this.<GeneralRailHttpResult>result(p -> service.getDeviceRail("1", p)).getGeneralHttpDatasList()
                .isEmpty());
    }

    @Test
    public void todaysWorkingConditionCurvesAndWorkTime() throws Exception {
        GetDeviceWorkingConditionData condition = this.<GetDeviceWorkingConditionResult>result(
                p -> service.getDeviceWorkingCondition("1", p)).getGeneralHttpData();
        assertEquals("28800", condition.getWorkTime().getTime()); // 7:00-16:30 less the lunch break
        assertEquals("3600", condition.getWorkTime().getLazyTime());
        assertEquals("60.8", condition.getFuelConsume().getTotal());
        assertEquals("84.8", condition.getFuelLevel()); // a 400 l tank, full in the morning
        assertEquals(5, condition.getFuelConsume().getDetail().size());
        assertEquals("4", condition.getSignal()); // full signal, on the app's scale of 0 to 4

        GetDeviceCurveData rpm = (GetDeviceCurveData) this.<GeneralRailHttpResult>result(
                p -> service.getDeviceCurveData("1", "engine_rpm", p)).getGeneralHttpData();
        assertEquals(5, rpm.getFollow().size());
        assertEquals("1860", rpm.getFollow().get(0).getData().get(0).getEngine_rpm()); // working at 7:00
        assertEquals(32, this.<GeneralRailHttpResult>result(p -> service.getDeviceCurveData("1", "signal", p))
                .getGeneralHttpDatasList().size()); // a reading every 15 minutes of work
        GetDeviceWorkTimeDataData days = (GetDeviceWorkTimeDataData) this.<GeneralRailHttpResult>result(
                p -> service.getDeviceWorkTimeData("1", p)).getGeneralHttpData();
        assertEquals(LocalDate.now().minusDays(1).toString(), days.getDay1().getDate());
        assertFalse(days.getDay2().getDetail().get(1).isEffective());
    }

    @Test
    public void monthlyStatisticsStageDetailAndFaultLog() throws Exception {
        LocalDate today = LocalDate.now();
        GetDeviceElectronicMonthlyData month = (GetDeviceElectronicMonthlyData) this.<GeneralRailHttpResult>result(
                p -> service.getDeviceElectronicMonthly(today.toString().substring(0, 7), null, null, "1", p))
                .getGeneralHttpData();
        assertEquals(today.getDayOfMonth(), month.getWorkTime().getDetail().size());
        assertEquals(String.valueOf(28800L * today.getDayOfMonth()), month.getTime());
        assertEquals("7.60", month.getAverageData().get(0).getAverage()); // 60.8 l in 8 h
        GetDeviceElectronicMonthlyData stage = (GetDeviceElectronicMonthlyData) this.<GeneralRailHttpResult>result(
                p -> service.getDeviceElectronicMonthly(null, today.minusDays(2).toString(), today.toString(), "1", p))
                .getGeneralHttpData();
        assertEquals(3, stage.getFuelConsume().getDetail().size());
        assertEquals("182.4", stage.getConsume());

        List<String> faults = this.<GeneralRailHttpResult>result(p -> service.getFaultCodeLog("1", p))
                .getGeneralStringList();
        assertEquals(3, faults.size());
        assertTrue(faults.get(0).startsWith("SPN 110"));
    }

    @Test
    public void maintenanceRecordCarriesItsPhotos() throws Exception {
        MaintenanceParam param = new MaintenanceParam();
        param.setId("1");
        param.setHour(1234.5);
        param.setOperator("Wang");
        param.setOperator_at("2024-05-06");
        param.setContent("Oil change");
        param.setReason("500 h service");
        param.setFile(Collections.singletonList(Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8,
                1, 2, 3, (byte) 0xFF, (byte) 0xD9})));
        assertEquals(0, this.<MaintainHttpResult>result(p -> service.sendMaintenanRecord(param, p)).getResultCode());
        assertEquals("Oil change", DeviceJobs.of(server).maintenance("1").get(0).get("content").getAsString());
        assertEquals(7, DeviceJobs.of(server).maintenance("1").get(0).getAsJsonArray("photos").get(0).getAsInt());
    }

    private TermInfo term(String carId) {
        for (TermInfo term : service.getTermList()) {
            if (carId.equals(term.getCar_id())) {
                return term;
            }
        }
        return null;
    }

    private List<DeviceShareData.Data> shares(String carId) throws InterruptedException {
        return this.<QueryDevicesShareListResult>result(p -> service.queryDevicesShareList(carId, p))
                .getDeviceShareData().getItems();
    }

    private List<String> types(String type1, String type2, String type3) throws InterruptedException {
        List<String> types = new ArrayList<>();
        for (Object type : this.<GeneralRailHttpResult>result(p -> service.getMachineType(type1, type2, type3, p))
                .getGeneralHttpDatasList()) {
            types.add(((GetMachineTypeData) type).getType());
        }
        return types;
    }

    private String typeId(String type1, String type2, String type3, String model) throws InterruptedException {
        for (Object type : this.<GeneralRailHttpResult>result(p -> service.getMachineType(type1, type2, type3, p))
                .getGeneralHttpDatasList()) {
            if (((GetMachineTypeData) type).getType().equals(model)) {
                return ((GetMachineTypeData) type).getId();
            }
        }
        throw new AssertionError("no model " + model);
    }

    private ServiceEventProcessor processor() {
        return new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent serviceEvent) {
                events.add(serviceEvent);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return null;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T extends ServiceResult> T result(Consumer<ServiceResultProcessor> call) throws InterruptedException {
        BlockingQueue<ServiceResult> results = new LinkedBlockingQueue<>();
        call.accept(results::add);
        ServiceResult result = results.poll(TIMEOUT, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return (T) result;
    }

}
