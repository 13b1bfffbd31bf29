/*
 * A lazily created singleton that shares one Baidu LocationClient among any number of listeners.
 * Adding a listener starts the client if it is not running, and removing the last one stops it.
 * Each non-null fix the client delivers goes to a snapshot of the listeners. getDistance is a
 * separate static helper that computes the haversine distance on a sphere of radius EARTH_RADIUS.
 */
package com.tallevex.manager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.tallevex.TallevexApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理
 * <br/>
 * 通过百度定位客户端定位：第一个监听器加入时开始定位，最后一个移除时停止，每次定位结果转发给所有监听器。
 */
public class LocationManager implements BDLocationListener {

    /**
     * 位置更新监听器
     */
    public interface OnLocationUpdateListener {
        void onLocationUpdate(BDLocation location);
    }

    /** 地球平均半径，米 */
    private static final double EARTH_RADIUS = 6371000;

    /** 定位间隔，毫秒 */
    private static final int SCAN_SPAN = 2000;

    private static LocationManager instance;

    private LocationClient mLocationClient;
    private final List<OnLocationUpdateListener> mListeners = new ArrayList<>();

    public synchronized static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() {
        // The manager registers itself as the client's listener here, so onReceiveLocation is
        // where fixes arrive. The client stays stopped until the first listener is added.
        mLocationClient = new LocationClient(TallevexApp.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(SCAN_SPAN);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
    }

    public void addOnLocationUpdateListener(OnLocationUpdateListener listener) {
        // Duplicates are ignored, so one removal detaches a listener completely. The isStarted
        // guard means adding again does not restart a running client.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    public void removeLocationUpdateListener(OnLocationUpdateListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        // Iterates over a copy so a listener can remove itself, and perhaps stop the client,
        // inside its callback without a ConcurrentModificationException.
        for (OnLocationUpdateListener listener : new ArrayList<>(mListeners)) {
            listener.onLocationUpdate(location);
        }
    }

    /**
     * 两点间的球面距离（haversine公式）
     * @return 距离，米
     */
    public static double getDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min clamps sqrt(a) to 1, because rounding can push it slightly above 1 and asin
        // would then return NaN. For two antipodal points the result is π·6371000 ≈ 20,015,087 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
