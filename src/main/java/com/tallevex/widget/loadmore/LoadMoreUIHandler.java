package com.tallevex.widget.loadmore;

/**
 * 
 * 定义加载更多视图处理器，外部通过实现本接口的回调方法，来处理更多视图的状态；
 * <br/>
 * 目的：加载更多容器在不同状态时回调。
 */
public interface LoadMoreUIHandler {
	/**
	 * 当有加载触发时，本方法会被回调，并将容器实例当做回调参数
	 * @param container
	 */
	public void onLoading(LoadMoreContainer container);
	
	/**
	 * 当加载完成时，会回调本方法
	 * @param container 容器实例
	 * @param emptyResult 当前页是否为空(没有结果)
	 * @param hasMore 是否有更多
	 */
	public void onLoadFinish(LoadMoreContainer container, boolean emptyResult, boolean hasMore);
	
	/**
	 * 等待加载更多时，会执行本方法，本方法将容器实例当做回调参数回传；
	 * @param container
	 */
	public void onWaitToLoadMore(LoadMoreContainer container);
	
	/**
	 * 当加载出错时，回调本方法
	 * @param container 容器实例
	 * @param errorCode 错误代码
	 * @param errorMessage 错误信息，需要显示时，取出显示即可
	 */
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
