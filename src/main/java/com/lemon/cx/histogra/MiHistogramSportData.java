package com.lemon.cx.histogra;

/**
 * 运动柱状图数据: one activity segment, start and end in minutes since midnight, with its steps.
 */
public class MiHistogramSportData {
    private int startTime;
    private int endTime;
    private int step;

    public MiHistogramSportData(int startTime, int endTime, int step) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.step = step;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStep() {
        return step;
    }
}
