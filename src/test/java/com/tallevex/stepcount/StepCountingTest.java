/*
 * Feeds a synthetic accelerometer signal through the shadow SensorManager to whatever listeners
 * are registered, as when StepService runs, or straight into a StepDetector, then checks the
 * counted steps. walk shares mNanos and mSensor across calls, so readings stay in time order
 * within a test.
 */
package com.tallevex.stepcount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.RunData;
import com.tallevex.http.bean.RunDataResponse;
import com.tallevex.ui.MainActivity;
import com.tallevex.util.DateUtils;

import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Steps from the accelerometer reach the home tab and the server; the detector's rules. */
public class StepCountingTest extends AppTest {

    private final Sensor mSensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Starts at 1 s and grows by 20 ms per reading, which is 50 readings a second; the value
     * carries over from one walk to the next.
     */
    private long mNanos = 1_000_000_000L;

    @Test
    public void walkingWithTheAppOpenShowsStepsLiveAndUploadsThemAsToday() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(mSensor);
        TestSupport.loginNewUser("steps12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StepService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the recorded
        // intent and started by hand.
        Robolectric.buildService(StepService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // 5 s at 2 Hz gives 10 swings, and each is expected to count as one step.
        walk(sm, null, 5, 2f, 4f);
        TextView count = main.findViewById(R.id.count_title);
        assertEquals("今日步数 10", count.getText().toString());
        assertEquals("10", ((TextView) main.findViewById(R.id.current_count)).getText().toString());

        main.setTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.setTab(0);
        // Polls the server until a run dated today appears after the tab switch.
        TestSupport.waitFor(() -> today(c) != null);
        RunData today = today(c);
        assertEquals(10, today.walkNum);
        // For these 10 steps, the uploaded distance is also expected to be 10.
        assertEquals(10, today.distance);
        walk(sm, null, 2, 2f, 4f);
        assertEquals("今日步数 14", count.getText().toString());
    }

    @Test
    public void walkingAtTwoStepsASecondCountsEachStep() {
        StepDetector detector = new StepDetector();
        int[] steps = new int[1];
        detector.addStepListener(n -> steps[0] += n);
        walk(null, detector, 5, 2f, 4f);
        assertEquals(10, steps[0]);
        // 3 s at 1 Hz adds 3 steps, so the total is 10 + 3 = 13.
        walk(null, detector, 3, 1f, 3f);
        assertEquals(13, steps[0]);
    }

    @Test
    public void restingOrSmallJitterCountsNoStep() {
        StepDetector detector = new StepDetector();
        int[] steps = new int[1];
        detector.addStepListener(n -> steps[0] += n);
        walk(null, detector, 5, 0f, 0f);
        // An amplitude of 0.6 at 2 Hz, with noise of at most 0.15, must stay below what counts as
        // a step.
        walk(null, detector, 5, 2f, 0.6f);
        assertEquals(0, steps[0]);
    }

    /** Sends 50 readings a second of gravity plus a swing of the given rate and amplitude, with noise. */
    private void walk(SensorManager sm, SensorEventListener to, int seconds, float hz, float amp) {
        // The seed is the same on every call, so each walk's noise is identical and the counts are
        // repeatable.
        Random noise = new Random(7);
        for (int i = 0; i < seconds * 50; i++) {
            double t = i / 50.0;
            // Gravity plus a sine swing plus noise in [-0.15, 0.15): with amp 4 and hz 2, t =
            // 0.125 gives 9.81 + 4 = 13.81 before noise.
            float z = (float) (9.81 + amp * Math.sin(2 * Math.PI * hz * t) + (noise.nextFloat() - 0.5f) * 0.3f);
            float[] v = {0.2f, 0.3f, z};
            mNanos += 20_000_000L;
            android.hardware.SensorEvent e = SensorEventBuilder.newBuilder()
                    .setSensor(mSensor).setValues(v).setTimestamp(mNanos).build();
            // With no SensorManager, the events go to the given listener, so one of the two must
            // be non-null.
            if (sm != null) {
                shadowOf(sm).sendSensorEventToListeners(e);
            } else {
                to.onSensorChanged(e);
            }
        }
        // Runs the work the listeners posted to the main thread, so the views show the new count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RunData today(Context c) {
        RunData out = null;
        for (RunData d : new Gson().fromJson(TestSupport.reply(h -> SportApi.getRunData(c, h)),
                RunDataResponse.class).data.runs) {
            // Keeps the last run dated today, or null if there is none, which the waitFor above
            // relies on.
            out = DateUtils.isToday(d.runDate) ? d : out;
        }
        return out;
    }
}
