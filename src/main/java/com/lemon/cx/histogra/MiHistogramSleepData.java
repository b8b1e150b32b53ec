package com.lemon.cx.histogra;

/**
 * 睡眠柱状图数据: one sleep segment, start and end in minutes since midnight of the day sleep began
 * (past 1440 after midnight), and whether it is deep sleep (true) or light sleep (false).
 */
public class MiHistogramSleepData {
    private int startTime;
    private int endTime;
    private boolean sleepType;

    public MiHistogramSleepData(int startTime, int endTime, boolean sleepType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.sleepType = sleepType;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean getSleepType() {
        return sleepType;
    }
}
