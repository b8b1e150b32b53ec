package com.lemon.cx.micolumnar;

/**
 * 运动模式数据封装类
 *
 */
public class MiSportSectionColumnarData {
	
	private String starttime;
	private String endtime;
	private int step;
	private float kilometer;
	private int calories;
	
	/**
	 * step is clamped, so zero or negative input is stored as 0. Times, kilometer and calories are
	 * stored as given.
	 */
	public MiSportSectionColumnarData(String starttime, String endtime, int step, float kilometer, int calories){
		this.starttime = starttime;
		this.endtime = endtime;
		if(step <= 0){
			this.step = 0;
		} else {
			this.step = step;
		}
		this.kilometer = kilometer;
		this.calories = calories;
	}

	/**
	 * @return the starttime
	 */
	public String getStarttime() {
		return starttime;
	}

	/**
	 * @param starttime the starttime to set
	 */
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * @return the endtime
	 */
	public String getEndtime() {
		return endtime;
	}

	/**
	 * @param endtime the endtime to set
	 */
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * @return the step
	 */
	public int getStep() {
		return step;
	}

	/**
	 * @param step the step to set
	 */
	public void setStep(int step) {
		// Same clamp as the constructor, so step is never negative.
		if(step <= 0){
			this.step = 0;
		} else {
			this.step = step;
		}
	}

	/**
	 * @return the kilometer
	 */
	public float getKilometer() {
		return kilometer;
	}

	/**
	 * @param kilometer the kilometer to set
	 */
	public void setKilometer(float kilometer) {
		this.kilometer = kilometer;
	}

	/**
	 * @return the calories
	 */
	public int getCalories() {
		return calories;
	}

	/**
	 * @param calories the calories to set
	 */
	public void setCalories(int calories) {
		this.calories = calories;
	}
	
}
