package com.zalrino.sunnytask.myview;

/**
 * 自定义View需要实现的一个接口
 */
public interface S_Pullable {
	
	/* 判断是否可以下拉，如果不需要下拉功能可以直接return false */
	boolean canPullDown();
	
	/* 判断是否可以上拉 */
	boolean canPullUp();
	
}
