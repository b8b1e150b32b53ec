package com.ixvirex.chuanyin.sports;

/**
 * The daily step goal. toString() gives it as digits, which callers parse or show.
 */
public class PersonalGoal {
    private int step = 10000;

    public PersonalGoal() {
        super();
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public String toString() {
        return String.valueOf(step);
    }
}
