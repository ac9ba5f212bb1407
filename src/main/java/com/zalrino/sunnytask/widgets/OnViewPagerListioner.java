/*
 * Callbacks to pause shared components on a page turn, resume them and report their on/off state.
 */
package com.zalrino.sunnytask.widgets;

public interface OnViewPagerListioner {
	
	/**
	 * 翻页的时切换组件状态，停止滚动，停止播放
	 */
	public void onPageChange();
	
	/**
	 * 切换组件状态，继续滚动，继续播放
	 * @return 回调切换结果值,如果为true则表示切换成功。
	 */
	public boolean onResult();
	
	
	/**
	 * 公用组件状态
	 */
	public void onState(boolean state);
}
