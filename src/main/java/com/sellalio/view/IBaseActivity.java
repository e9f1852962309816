/*
 * Declares a setup hook and a refresh hook that takes any number of arguments.
 */
package com.sellalio.view;

public interface IBaseActivity {
	/**
	 * 初始化
	 */
	public void init();

	/**
	 * 刷新
	 */
	public void refresh(Object... param);
}
