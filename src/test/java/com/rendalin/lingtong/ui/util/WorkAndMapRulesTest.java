package com.rendalin.lingtong.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fenlezo.zhihuihezi.R;
import com.google.gson.Gson;
import com.torneto.service.service.data.GetRailHistoryLocationsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The rules the device screens compute with: work time and fuel figures, zoom levels and coordinate conversions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkAndMapRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CalculateWorkTimeAndOilConsumption calculate = CalculateWorkTimeAndOilConsumption.getInstance();
    private final RailMapUtil map = RailMapUtil.getInstance();

    @Test
    public void averageFuelIsLitresPerHourOfWork() {
        TextView view = new TextView(context);
        calculate.setAverageOilTextView(view, "12", "5400");
        assertEquals("8.0L", view.getText().toString());
        calculate.setAverageOilTextView(view, "10", "10800");
        assertEquals("3.33L", view.getText().toString());
        calculate.setAverageOilTextView(view, "5", "0"); // no work: no average
        assertEquals("--", view.getText().toString());
    }

    @Test
    public void workTimeShowsHoursAndMinutesOfSeconds() {
        TextView view = new TextView(context);
        calculate.setDifferentTimeTextSize(context, view, "3725");
        assertEquals("1" + context.getString(R.string.rail_hour_) + "2" + context.getString(R.string.rail_min),
                view.getText().toString());
        calculate.setDifferentTimeTextSize(context, view, "");
        assertEquals("--", view.getText().toString());
    }

    @Test
    public void zoomFollowsTheSpanOfThePoints() {
        assertEquals(19, map.getZoom(116.3975, 116.3975, 39.9087, 39.9087));
        assertEquals(15, map.getZoom(116.4050, 116.3975, 39.9087, 39.9087)); // about 640 m
        assertEquals(5, map.getZoom(121.4737, 116.3975, 39.9087, 31.2304)); // Beijing to Shanghai, about 1070 km
    }

    @Test
    public void gpsAndBaiduCoordinatesConvertBothWays() {
        double[] baidu = RailMapUtil.gps84_To_bd09(39.9087, 116.3975);
        assertTrue(Math.abs(baidu[0] - 39.9087) > 0.001);
        double[] gps = RailMapUtil.bd09_To_gps84(baidu[0], baidu[1]);
        assertEquals(39.9087, gps[0], 2e-5);
        assertEquals(116.3975, gps[1], 2e-5);
        assertTrue(RailMapUtil.outOfChina(48.8566, 2.3522)); // Paris is not shifted
        assertEquals(2.3522, RailMapUtil.transform(48.8566, 2.3522)[1], 0);
    }

    @Test
    public void railCentresAndTracksAreMicroDegrees() {
        LatLng centre = map.stringToLatlng("22543000,114057000");
        assertEquals(22.543, centre.latitude, 1e-9);
        assertEquals(114.057, centre.longitude, 1e-9);
        List<GetRailHistoryLocationsData> track = Arrays.asList(new Gson().fromJson(
                "[{lat:'39906000',lon:'116391000'},{lat:'0',lon:'116391000'},{lat:'39908700',lon:'116397500'}]",
                GetRailHistoryLocationsData[].class));
        assertEquals(2, map.dataToLatlng(track).size()); // a point without a fix is dropped
    }

    @Test
    public void trackReplayStepsAlongALevelSegment() throws InterruptedException {
        // two fixes due east of each other: the replay counts its steps instead of looping for ever
        int[] steps = {-1};
        Thread count = new Thread(() -> steps[0] = MarkMoveUtil.getInstance().moveLooper(Arrays.asList(
                new LatLng(39.9087, 116.3975), new LatLng(39.9087, 116.4050))));
        count.setDaemon(true);
        count.start();
        count.join(10000);
        assertEquals(1, steps[0]);
    }
}
