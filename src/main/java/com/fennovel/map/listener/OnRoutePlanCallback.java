/*
 * Callback pair that reports whether a route planning request succeeded or failed.
 */
package com.fennovel.map.listener;

public interface OnRoutePlanCallback {
	/**
	 * 路径规划成功
	 */
	public void onSuccess();

	/**
	 * 路径规划失败
	 */
	public void onFailure();
}
