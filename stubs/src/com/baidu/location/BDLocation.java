// Stand-in for the Baidu Location SDK (location device): a fix, built by LocationClient from the device's reading.
package com.baidu.location;

public class BDLocation {

    /** locType of a fix from the GPS. */
    public static final int TypeGpsLocation = 61;

    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private float mDirection;
    private float mSpeed;
    private boolean mHasSpeed;
    private int mLocType;
    private String mTime;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /** Bearing in degrees. */
    public float getDerect() {
        return mDirection;
    }

    public void setDerect(float direction) {
        mDirection = direction;
    }

    public boolean hasSpeed() {
        return mHasSpeed;
    }

    /** Speed in m/s. */
    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        mHasSpeed = true;
    }

    public int getLocType() {
        return mLocType;
    }

    public void setLocType(int locType) {
        mLocType = locType;
    }

    /** The fix's time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }
}
