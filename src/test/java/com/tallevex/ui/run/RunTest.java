/*
 * Drives the indoor and outdoor run screens: timing with pause, counting steps from
 * StepDataManager or the accelerometer, drawing location fixes on the Baidu map, speaking status
 * through TextToSpeech, and uploading the run on finish. Time moves by idling the main looper with
 * idle. In tests configured with TIMED, that also advances System.currentTimeMillis inside the run
 * screens. Finishing goes through a confirmation dialog answered by confirm, and the stored run is
 * read back with today, or from the activity's mRunData with uploaded.
 */
package com.tallevex.ui.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.RunData;
import com.tallevex.http.bean.RunDataResponse;
import com.tallevex.manager.StepDataManager;
import com.tallevex.ui.MainActivity;
import com.tallevex.util.DateUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Indoor and outdoor runs from the home tab, and the figures they show. The run
 * screens time with System.currentTimeMillis, which follows the main looper's clock only where
 * Robolectric instruments them (TIMED).
 */
public class RunTest extends AppTest {

    /**
     * Package handed to Robolectric's instrumentedPackages so the run screens' clock reads follow
     * the looper.
     */
    private static final String TIMED = "com.tallevex.ui.run";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    @Config(instrumentedPackages = TIMED)
    public void indoorRunCountsTimeAndStepsPausesUploadsAndHomeReloads() throws Exception {
        // Follows the real path home → ChooseRunActivity → InsideRunActivity, building each screen
        // from the intent the previous one started.
        TestSupport.loginNewUser("inrun12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        Intent chooseIntent = shadowOf(main).getNextStartedActivity();
        ChooseRunActivity choose = Robolectric.buildActivity(ChooseRunActivity.class, chooseIntent).setup().get();
        choose.findViewById(R.id.btn_inside_run).performClick();
        Intent runIntent = shadowOf(choose).getNextStartedActivity();
        InsideRunActivity run = Robolectric.buildActivity(InsideRunActivity.class, runIntent).setup().get();

        // Six steps half a second apart span 3 seconds, so the timer shows 00:00:03.
        for (int i = 0; i < 6; i++) {
            idle(500);
            StepDataManager.getInstance().onStep(1);
        }
        assertEquals("00:00:03", text(run, R.id.time));
        // While paused, 10 seconds and one step must not move the timer. After resuming, 300
        // seconds bring it to 00:05:03.
        run.findViewById(R.id.btn_pause_start).performClick();
        idle(10000);
        StepDataManager.getInstance().onStep(1);
        assertEquals("00:00:03", text(run, R.id.time));
        run.findViewById(R.id.btn_pause_start).performClick();
        idle(300_000);
        assertEquals("00:05:03", text(run, R.id.time));

        // Finishing uploads the run. The server keeps 6 steps, excluding the paused one, and 303
        // active seconds (3 + 300). The activity's own RunData holds activePoint 1.
        run.findViewById(R.id.btn_finish).performClick();
        confirm();
        TestSupport.waitFor(run::isFinishing);
        assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(run).getResultCode());
        RunData today = today();
        assertEquals(6, today.runNum);
        assertEquals(303, today.activeTime);
        assertEquals(1, uploaded(run).activePoint);

        // Results are chained by hand: the run's OK finishes the chooser, and the chooser's result
        // makes home reload. Home then shows 7 steps for today, the six run steps plus the paused
        // one.
        shadowOf(choose).receiveResult(runIntent, Activity.RESULT_OK, null);
        assertTrue(choose.isFinishing());
        shadowOf(main).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), null);
        TestSupport.waitFor(() -> text(main, R.id.count_title).equals("今日步数 7"));
        TestSupport.waitFor(() -> today().walkNum == 7);
    }

    @Test
    public void outdoorRunDrawsTrackCountsStepsSpeaksAndUploads() throws Exception {
        // Grants fine location, adds an accelerometer so the screen has a sensor to listen to, and
        // makes Chinese available to TextToSpeech. It then reports init success on the latest
        // speech instance.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestSupport.loginNewUser("outrun1");

        ChooseRunActivity choose = Robolectric.buildActivity(ChooseRunActivity.class).setup().get();
        choose.findViewById(R.id.btn_outdoor_run).performClick();
        OutdoorRunActivity run = Robolectric.buildActivity(OutdoorRunActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        // Starting speaks 开始跑步 and shows the bottom status layout.
        run.findViewById(R.id.btn_start).performClick();
        assertEquals("开始跑步", shadowOf(tts).getLastSpokenText());
        assertEquals(View.VISIBLE, run.findViewById(R.id.bottom_layout).getVisibility());

        android.location.LocationManager lm = (android.location.LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        // Three GPS fixes 3 seconds apart, each 0.0009° further north (about 100 m, so about 200 m
        // in all) at 2.5 m/s. They carry wall and elapsed-realtime stamps.
        for (int i = 0; i < 3; i++) {
            idle(3000);
            Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.0 + 0.0009 * i);
            fix.setLongitude(120.0);
            fix.setSpeed(2.5f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
        }
        idle(0);
        MapView map = run.findViewById(R.id.map_view);
        // The map should hold 2 overlays, the second a polyline through the 3 fixes, at zoom 18.
        assertEquals(2, map.getMap().getOverlays().size());
        assertEquals(3, ((PolylineOptions) map.getMap().getOverlays().get(1)).getPoints().size());
        assertEquals(18f, map.getMap().getMapStatus().zoom, 0f);

        // After walking, distance shows 0.2 km and velocity 9, which is 2.5 m/s × 3.6 km/h.
        walk(sm, accel);
        View status = run.findViewById(R.id.run_status);
        assertEquals("0.2", text(status, R.id.distance));
        assertEquals("9", text(status, R.id.velocity));

        // Pausing speaks 休息一下 and relabels the button 继续. The walk that follows is excluded,
        // leaving the server's 10 steps from the first walk.
        run.findViewById(R.id.btn_pause_start).performClick();
        assertEquals("休息一下", shadowOf(tts).getLastSpokenText());
        assertEquals("继续", text(run, R.id.btn_pause_start));
        walk(sm, accel);
        run.findViewById(R.id.btn_done).performClick();
        confirm();
        // The spoken summary reports 0 km and 0 minutes, while the server stores 200 m and 5
        // active seconds.
        assertEquals("结束运动，您本次跑步0公里，运动0分钟", shadowOf(tts).getLastSpokenText());
        TestSupport.waitFor(run::isFinishing);
        assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
        RunData today = today();
        assertEquals(200, today.distance);
        assertEquals(10, today.runNum);
        assertEquals(5, today.activeTime);
    }

    @Test
    public void finishingAnOutdoorRunBeforeStartingClosesWithoutUpload() throws Exception {
        TestSupport.loginNewUser("outrun2");
        OutdoorRunActivity run = Robolectric.buildActivity(OutdoorRunActivity.class).setup().get();
        run.findViewById(R.id.btn_done).performClick();
        confirm();
        assertTrue(run.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(run).getResultCode());
        assertNull(today());
    }

    @Test
    @Config(instrumentedPackages = TIMED)
    public void indoorFiguresFollowStepsAndElapsedTime() {
        InsideRunActivity run = Robolectric.buildActivity(InsideRunActivity.class).setup().get();
        // Steps split around 200 seconds: 1500 steps show 1.50 km and the timer 00:03:20. Another
        // 3,400 seconds reaches exactly 01:00:00.
        StepDataManager.getInstance().onStep(1000);
        idle(200_000);
        StepDataManager.getInstance().onStep(500);
        assertEquals("1.50", text(run, R.id.distance));
        assertEquals("51.00", text(run, R.id.calorie));
        assertEquals("9.00", text(run, R.id.speed));
        assertEquals("00:03:20", text(run, R.id.time));
        idle(3_400_000);
        assertEquals("01:00:00", text(run, R.id.time));
    }

    @Test
    @Config(instrumentedPackages = TIMED)
    public void outdoorFiguresFollowFixesAndSteps() throws Exception {
        // Feeds BDLocation fixes straight to onLocationUpdate instead of through a location
        // service.
        OutdoorRunActivity run = Robolectric.buildActivity(OutdoorRunActivity.class).setup().get();
        // walking before the start adds no distance
        run.onLocationUpdate(fix(29.99, 120.0, -1));
        run.onLocationUpdate(fix(30.0, 120.0, -1));
        // The two fixes sent above, before start, move the runner about 0.01° north.
        run.findViewById(R.id.btn_start).performClick();
        View status = run.findViewById(R.id.run_status);
        run.onLocationUpdate(fix(30.0, 120.0, -1));
        idle(3000);
        // Two eastward nudges of about 10 m each (0.0001037° and 0.0001042° of longitude at 30°
        // N). Then a fix about 1000 m north reports 3 m/s, which is 10.8 km/h and displayed as 10.
        run.onLocationUpdate(fix(30.0, 120.0 + 0.0001037, -1));
        run.onLocationUpdate(fix(30.0, 120.0 + 0.0001042, -1));
        run.onLocationUpdate(fix(30.0 + 0.009, 120.0 + 0.0001042, 3f));
        // With 120 steps the screen shows 1.0 km, 00:01:00 and 4.1 calories.
        for (int i = 0; i < 120; i++) {
            run.onStep(1);
        }
        assertEquals("1.0", text(status, R.id.distance));
        assertEquals("10", text(status, R.id.velocity));
        assertEquals("00:01:00", text(status, R.id.time));
        assertEquals("4.1", text(status, R.id.calorie));
        idle(3000);
        // A later fix without speed and one step change the velocity to 12. A further 479 steps
        // precede finishing, after which the uploaded RunData holds activePoint 1.
        run.onLocationUpdate(fix(30.0 + 0.009, 120.0 + 0.0002101, -1));
        run.onStep(1);
        assertEquals("12", text(status, R.id.velocity));
        run.onStep(479);
        run.findViewById(R.id.btn_done).performClick();
        confirm();
        assertEquals(1, uploaded(run).activePoint);
    }

    @Test
    public void closedRunScreensStopCounting() {
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<OutdoorRunActivity> outdoor = Robolectric.buildActivity(OutdoorRunActivity.class).setup();
        outdoor.get().findViewById(R.id.btn_start).performClick();
        outdoor.pause().stop().destroy();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        InsideRunActivity inside = Robolectric.buildActivity(InsideRunActivity.class).setup().pause().stop().destroy().get();
        StepDataManager.getInstance().onStep(10);
        assertEquals("0.00", text(inside, R.id.distance));
    }

    /** Five seconds of walking at two steps a second, read at 50 Hz. */
    private static void walk(SensorManager sm, Sensor accel) {
        long nanos = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < 250; i++) {
            // z swings ±4 around 9.81 at 2 Hz over 250 samples 20 ms apart, giving 10 peaks in 5
            // seconds. The looper is then idled for the same 5 seconds.
            float z = (float) (9.81 + 4 * Math.sin(2 * Math.PI * 2 * i / 50.0));
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                    .setValues(new float[] {0.2f, 0.3f, z}).setTimestamp(nanos + i * 20_000_000L).build());
        }
        idle(5000);
    }

    private static BDLocation fix(double lat, double lon, float speed) {
        BDLocation l = new BDLocation();
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A negative speed leaves the fix without one, letting tests send fixes that carry no
        // speed.
        if (speed >= 0) {
            l.setSpeed(speed);
        }
        return l;
    }

    /**
     * Asserts a dialog is showing, presses its positive button, then idles the main looper so the
     * work that click posts runs.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by ms, running tasks that fall due; idle(0) runs only what
     * is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Reads the private mRunData field declared on the activity's own class by reflection.
     */
    private static RunData uploaded(Activity run) throws Exception {
        Field data = run.getClass().getDeclaredField("mRunData");
        data.setAccessible(true);
        return (RunData) data.get(run);
    }

    /**
     * Scans all runs the server returns and keeps the last one dated today, or null when there is
     * none.
     */
    private RunData today() {
        RunData out = null;
        for (RunData d : new Gson().fromJson(TestSupport.reply(h -> SportApi.getRunData(mContext, h)),
                RunDataResponse.class).data.runs) {
            out = DateUtils.isToday(d.runDate) ? d : out;
        }
        return out;
    }
}
