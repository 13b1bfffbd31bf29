/*
 * Combines a title TextView and a tag cloud, inflated from tags_layout, into one LinearLayout. The
 * constructor creates a TagBaseAdapter and hands it to the cloud. setDatas, getSelectedData and
 * the click setter pass straight through to that adapter or the cloud, so the widget holds no tag
 * state of its own.
 */
package com.tallevex.ui.shoppage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.tagcloud.TagBaseAdapter;
import com.tallevex.tagcloud.TagCloudLayout;

import java.util.List;

public class TagsWidget extends LinearLayout {

	private TextView mTitle;
	
	private TagCloudLayout mTagsLayout;
	
	private TagBaseAdapter mAdapter;
	
	public TagsWidget(Context context) {
		this(context, null);
	}
	
	public TagsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.tags_layout, this);

        mTitle = (TextView)findViewById(R.id.title);
        mTagsLayout = (TagCloudLayout)findViewById(R.id.tagcloud);
        
        mAdapter = new TagBaseAdapter();
        mTagsLayout.setAdapter(mAdapter);
	}
	
	public void setDatas(List<String> datas) {
		mAdapter.setDatas(datas);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setOnTagClickListener(TagCloudLayout.TagItemClickListener l) {
		mTagsLayout.setItemClickListener(l);
	}
	
	/**
	 * The selection is held by the adapter, so the widget only forwards the request to it.
	 */
	public String getSelectedData() {
		return mAdapter.getSelectedData();
	}

}
