// Stand-in for the Baidu Location SDK (location device): hands on to Android's GPS provider and passes each fix on as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes Android GPS fixes on to registered listeners as raw GPS latitude and longitude, unlike
 * Baidu's SDK, which converts them to its set coordinate type; a scan span under 1000 ms keeps
 * updating here, where Baidu's locates once.
 */
public class LocationClient {

    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            BDLocation location = toBDLocation(fix);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** Asks the GPS for fixes at the scan span; without the location permission no fix comes. */
    public void start() {
        if (mStarted) {
            return;
        }
        try {
            mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Math.max(0, mOption.scanSpan), 0, mDeviceListener, Looper.getMainLooper());
            mStarted = true;
        } catch (SecurityException e) {
            mStarted = false;
        }
    }

    public void stop() {
        if (mStarted) {
            mManager.removeUpdates(mDeviceListener);
            mStarted = false;
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    static BDLocation toBDLocation(Location fix) {
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        if (fix.hasSpeed()) {
            location.setSpeed(fix.getSpeed());
        }
        location.setDerect(fix.getBearing());
        location.setRadius(fix.getAccuracy());
        return location;
    }
}
