// Stand-in for the Baidu Location SDK (location device): a fix, built by LocationClient from the device's reading.
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private float mDirection;
    private float mSpeed;
    private boolean mHasSpeed;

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
}
