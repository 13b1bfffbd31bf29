package com.tallevex.stepcount;

/**
 * 计步监听器
 */
public interface StepListener {

    /**
     * 检测到新的步数
     * @param steps 本次新增的步数
     */
    void onStep(int steps);
}
