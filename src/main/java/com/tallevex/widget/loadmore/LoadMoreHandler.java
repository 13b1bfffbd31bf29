package com.tallevex.widget.loadmore;

/**
 * 
 * 定义一个抽象回调抽象方法，当有加载更多动作发生时，容器回调该方法；
 * <br/>
 * 目的：当外部实现时，由外部回调方法内部确定是否有加载动作，当有加载时，外部调用loadMoreFinish方法来使加载更多视图更新为完成状态；
 */
public interface LoadMoreHandler {
	
	/**
	 * 当有加载任务时回调，外部可以通过{@link LoadMoreContainer}的loadMoreFinish方法来使加载更多任务(Loading + Finish)完整；
	 * @param container
	 */
	public void onLoadMore(LoadMoreContainer container);
	
}
