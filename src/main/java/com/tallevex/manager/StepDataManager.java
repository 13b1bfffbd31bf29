/*
 * A singleton between the step detector and the rest of the app. onStep adds each batch of steps
 * to public running totals and passes the batch on to a snapshot of listeners. uploadData takes
 * those totals, zeroes them, and sends them as a RunData record dated today. If the request fails,
 * the amounts taken are added back to whatever has built up in the meantime.
 */
package com.tallevex.manager;

import com.tallevex.TallevexApp;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.RunData;
import com.tallevex.stepcount.StepListener;
import com.tallevex.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 计步数据管理
 * <br/>
 * 累计StepService检测到的步数（自上次上传以来），并转发给各监听器；
 * uploadData把这些步数作为今天的记录上传，然后从零开始计数。
 */
public class StepDataManager implements StepListener {

    /** 每步的距离，米（与室内跑步的换算一致：1000步为1公里） */
    private static final int STEP_LENGTH = 1;

    private static StepDataManager instance;

    /** 自上次上传以来的步数 */
    public int mStepCount = 0;
    /** 自上次上传以来的距离，米 */
    public int mDistance = 0;

    private final List<StepListener> mListeners = new ArrayList<>();

    public synchronized static StepDataManager getInstance() {
        if (instance == null) {
            instance = new StepDataManager();
        }
        return instance;
    }

    private StepDataManager() {
    }

    public void addStepListener(StepListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStepListener(StepListener listener) {
        mListeners.remove(listener);
    }

    /**
     * StepDetector检测到新步数时调用：累计后通知监听器
     */
    @Override
    public void onStep(int steps) {
        mStepCount += steps;
        // With STEP_LENGTH of 1, the distance in meters always equals the step count.
        mDistance += steps * STEP_LENGTH;
        for (StepListener listener : new ArrayList<>(mListeners)) {
            listener.onStep(steps);
        }
    }

    /**
     * 把自上次上传以来的步数作为今天的记录上传，计数随即清零；上传失败时把这些步数加回。
     * 活跃时间每步0.25秒，热量每步0.034，与首页的换算一致。
     */
    public void uploadData() {
        // The totals are copied before they are zeroed. Steps that arrive while the request is in
        // flight then count toward the next upload, not toward this one.
        final int steps = mStepCount;
        final int distance = mDistance;
        if (steps <= 0) {
            return;
        }
        mStepCount = 0;
        mDistance = 0;

        RunData data = new RunData();
        // The date comes from the device clock at upload time. Steps taken before midnight but
        // uploaded after it are recorded under the new day.
        data.runDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        data.walkNum = steps;
        data.distance = distance;
        // Example: 1000 steps give an activeTime of (int) 250.0 = 250 and calories of 34.0.
        data.activeTime = (int) (steps * 0.25f);
        data.calories = steps * 34f / 1000f;
        SportApi.uploadRunRecord(TallevexApp.getInstance(), data, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                LogUtils.v(StepDataManager.class, "步数上传成功：" + steps);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                LogUtils.v(StepDataManager.class, "步数上传失败：" + errorMsg);
                mStepCount += steps;
                mDistance += distance;
            }
        });
    }
}
