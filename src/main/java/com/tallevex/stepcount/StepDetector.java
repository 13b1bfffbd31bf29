/*
 * Turns raw accelerometer events into single-step notifications. All state lives in the fields
 * below, and onSensorChanged advances it in a fixed order: filter the reading, expire the valley,
 * detect a peak, then lower the valley and store the reading. Each accepted step calls onStep(1)
 * on a snapshot of the listeners.
 */
package com.tallevex.stepcount;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 加速度传感器计步器
 * <br/>
 * 对加速度的模（x、y、z的平方和开方）先做低通滤波（时间常数{@link #SMOOTH_TIME_NS}）去掉抖动，
 * 再做波峰检测：读数由升转降时，上一读数为波峰；
 * 波峰比之前的波谷（上一次有效波峰以来的最低读数）高出至少{@link #THRESHOLD}，且距上一步不少于
 * {@link #MIN_STEP_INTERVAL_NS}时记为一步。低于阈值的小波动（噪声）不影响波谷；
 * 波谷超过{@link #VALLEY_WINDOW_NS}未更新时作废，以免静止时的噪声慢慢累积成一步。
 * 时间取自SensorEvent.timestamp（纳秒）。
 */
public class StepDetector implements SensorEventListener {

    /** 波峰与波谷的最小差值，m/s² */
    static final float THRESHOLD = 2.0f;

    /** 两步之间的最短时间，250毫秒（每秒最多4步） */
    static final long MIN_STEP_INTERVAL_NS = 250L * 1000 * 1000;

    /** 波谷的有效时间，1秒 */
    static final long VALLEY_WINDOW_NS = 1000L * 1000 * 1000;

    /** 低通滤波的时间常数，40毫秒 */
    static final long SMOOTH_TIME_NS = 40L * 1000 * 1000;

    private final List<StepListener> mListeners = new ArrayList<>();

    /** 上一次滤波后的读数，-1表示还没有读数 */
    private float mLastValue = -1;
    /** 上一次读数的时间，纳秒 */
    private long mLastTime = 0;
    /** 波谷：上一次有效波峰以来的最低读数 */
    private float mMinValue = -1;
    /** 波谷的时间，纳秒 */
    private long mMinTime = 0;
    private boolean mRising = false;
    /** 上一步的时间，纳秒；初值保证第一步不受间隔限制 */
    private long mLastStepTime = -MIN_STEP_INTERVAL_NS;

    public void addStepListener(StepListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float value = (float) Math.sqrt(x * x + y * y + z * z);

        // mLastValue is negative only before the first reading, since a vector's length is never
        // negative. The first reading seeds both the filter and the valley without any step check.
        if (mLastValue < 0) {
            // 第一个读数
            mLastValue = value;
            mLastTime = event.timestamp;
            mMinValue = value;
            mMinTime = event.timestamp;
            return;
        }

        // 低通滤波：value = last + (raw - last) * dt / (SMOOTH_TIME_NS + dt)
        long dt = event.timestamp - mLastTime;
        if (dt > 0) {
            // Example: with a dt of 20 ms, a last value of 9.8 and a raw value of 12.8, the result
            // is 9.8 + 3.0·20/60 = 10.8. A zero or negative dt, from a repeated or out-of-order
            // timestamp, keeps the raw value.
            value = mLastValue + (value - mLastValue) * dt / (SMOOTH_TIME_NS + dt);
        }
        mLastTime = event.timestamp;

        if (event.timestamp - mMinTime > VALLEY_WINDOW_NS) {
            // 波谷过期，从当前读数重新开始
            mMinValue = value;
            mMinTime = event.timestamp;
        }

        if (value > mLastValue) {
            mRising = true;
        } else if (value < mLastValue && mRising) {
            // 由升转降，上一读数为波峰
            mRising = false;
            float peak = mLastValue;
            // Example: a valley of 9.0 and a peak of 11.5 differ by 2.5, which is at least 2.0, so
            // the peak counts. A peak of 10.5 would not count and would leave the valley
            // unchanged.
            if (peak - mMinValue >= THRESHOLD) {
                // 有效波峰，之后重新找波谷；太快的波峰算作同一步
                mMinValue = peak;
                // Restarting the valley at the peak means the next step needs a fresh fall and
                // rise. A valid peak within 250 ms of the last step still resets the valley but
                // emits nothing.
                mMinTime = event.timestamp;
                if (event.timestamp - mLastStepTime >= MIN_STEP_INTERVAL_NS) {
                    mLastStepTime = event.timestamp;
                    for (StepListener listener : new ArrayList<>(mListeners)) {
                        listener.onStep(1);
                    }
                }
            }
        }
        // This runs after peak handling, so a falling reading right after a peak at once becomes
        // the new valley candidate. Using <= also refreshes mMinTime on equal readings, which
        // keeps a flat valley from expiring.
        if (value <= mMinValue) {
            mMinValue = value;
            mMinTime = event.timestamp;
        }
        mLastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
