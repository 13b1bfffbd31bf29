package com.tallevex.widget.loadmore;

import android.view.View;
import android.widget.AbsListView;

/**
 * 
 * 定义加载更多容器（List, 如ListView,ScrollView等）公共需要实现的接口，所有实现加载更多功能的容器，必须实现本接口;
 * <br/>
 * 目的：为了支持多种容器的加载更多功能。
 * 
 */
public interface LoadMoreContainer {
	
	/**
	 * 装载加载更多视图
	 */
	public void setLoadMoreView(View loadMoreView);

	/**
	 * 注入一个加载更多视图处理器
	 */
	public void setLoadMoreUIHandler(LoadMoreUIHandler handler);

	/**
	 * 注入一个加载更多触发器
	 */
	public void setLoadMoreHandler(LoadMoreHandler handler);

	/**
	 * 加载更多完成，此方法可以被外部直接调用，只要调用，就立即回到完成状态，
	 * 或者通过{@link #setLoadMoreHandler}设置回调抽象方法，在handler中，当回调用方法时，外部通过调用此方法
	 * 
	 * @param emptyResult
	 *            加载结果为空
	 * @param hasMore
	 *            还有更多
	 */
	public void loadMoreFinish(boolean emptyResult, boolean hasMore);

	/**
	 * 加载错误
	 * @param errorCode
	 * @param errorMessage
	 */
	public void loadMoreError(int errorCode, String errorMessage);

	/**
	 * 是否支持自动加载更多
	 */
	public void setAutoLoadMore(boolean isAutoLoadMore);

	/**
	 * 设置滚动监听
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l);

	/**
	 * 加载首页时是否显示加载更多视图
	 */
	public void setShowLoadingForFirstPage(boolean showView);

}
