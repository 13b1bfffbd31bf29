/*
 * A started service that owns one StepDetector for its whole life. onCreate connects the detector
 * to StepDataManager and registers it on the default accelerometer, and onDestroy unregisters it.
 * Binding is not supported, since onBind returns null.
 */
package com.tallevex.stepcount;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.tallevex.manager.StepDataManager;

/**
 * 后台计步服务：在加速度传感器上注册计步器，把检测到的步数交给StepDataManager
 */
public class StepService extends Service {

    private SensorManager mSensorManager;
    private StepDetector mStepDetector;

    @Override
    public void onCreate() {
        super.onCreate();
        mStepDetector = new StepDetector();
        mStepDetector.addStepListener(StepDataManager.getInstance());
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer, the service runs but never counts a step.
        if (sensor != null) {
            // SENSOR_DELAY_GAME delivers events faster than the normal UI rate, which gives the
            // peak detector denser readings.
            mSensorManager.registerListener(mStepDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 被系统杀死后重新启动继续计步
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(mStepDetector);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
