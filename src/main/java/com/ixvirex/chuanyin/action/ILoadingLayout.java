package com.ixvirex.chuanyin.action;

/**
 * Contract for a pull-to-refresh header or footer. The owner sets its State and reports pull
 * progress through onPull in the range 0.0 to 1.0.
 */
public interface ILoadingLayout {

	enum State {
		/**
		 * Initial state
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh function.
		 */
		RESET,

		/**
		 * When the UI is being pulled by the user, but has not been pulled far enough so that it refreshes when
		 * released.
		 */
		PULL_TO_REFRESH,

		/** When the UI is being pulled by the user, and <strong>has</strong> been pulled far enough so that it refreshes
		 * when released. */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		REFRESHING,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		@Deprecated
		LOADING,

		/**
		 * 没有更多数据
		 */
		NO_MORE_DATA
	}

	/**
	 * Set the state of the View.
	 * 
	 * @param state - State to set the view to
	 */
	public void setState(final State state);

	/**
	 * @return the current state of the View
	 */
	public State getState();

	/**
	 * Called when the user has scrolled the view by a small amount.
	 * 
	 * @param value - scroll progress in the range of [0.0, 1.0]
	 */
	public void onPull(float value);

	/**
	 * @return the size of the content of an ILoadingLayout.
	 */
	public int getContentSize();

}
