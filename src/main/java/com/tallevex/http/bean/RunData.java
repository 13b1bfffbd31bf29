package com.tallevex.http.bean;

/**
 * One run record; runDate is kept as the raw string sent.
 */
public class RunData {

    public int runTime;// 本次运动耗时
    public String runDate; // 本次运动的日期
    public int distance; // 跑步距离
    public float calories; // 消耗热量
    public int walkNum; // 本次运动有效步数
    public int activeTime; // 活跃时间
    public int runNum; // 本次运动步数
    public int activePoint; // 积分
}
