/*
 * Self-contained paged list of promotions. On construction it inflates its layout, wires a
 * load-more footer and requests the first page, and each later load-more event requests the next
 * one. Each page from the server is appended to the adapter. Whether more remain is decided by
 * comparing the adapter's size with the server's total. A tapped item opens ActActivity with that
 * promotion passed as an extra.
 */
package com.tallevex.ui.shoppage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.ActiveApi;
import com.tallevex.http.bean.ActiveResponse;
import com.tallevex.widget.loadmore.LoadMoreContainer;
import com.tallevex.widget.loadmore.LoadMoreHandler;
import com.tallevex.widget.loadmore.LoadMoreListViewContainer;

public class ActiveWidget extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Zero-based index of the next page to request. It advances only after a successful, non-empty
     * response, so a failed page is requested again on the next load-more.
     */
    int page = 0;
    int pageSize = 10;
    private ActiveAdapter mAdapter;
    private LoadMoreListViewContainer mLoadmoreContainer;

    public ActiveWidget(Context context) {
        this(context, null);
    }

    public ActiveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.active_widget, this);

        ListView activeList = (ListView) findViewById(R.id.active_list) ;
        activeList.setOnItemClickListener(this);

        mLoadmoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_container);
        mLoadmoreContainer.useDefaultFooter();
        mLoadmoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                requestData();
            }
        });

        mAdapter = new ActiveAdapter();
        activeList.setAdapter(mAdapter);

        requestData();
    }

    private void requestData() {
        ActiveApi.getActiveList(getContext(), page, pageSize, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)){
                    ActiveResponse res = new  Gson().fromJson(data, ActiveResponse.class);
                    mAdapter.addDatas(res.data.content);
                    page++;
                    // The second argument is true while items remain: with totalElements 25 and
                    // pageSize 10, counts of 10 and 20 pass true, and the third page's count of 25
                    // passes false.
                    if(mAdapter.getCount() < res.data.totalElements) {
                        mLoadmoreContainer.loadMoreFinish(false, true);
                    }else{
                        mLoadmoreContainer.loadMoreFinish(false, false);
                    }
                }

            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                // On failure, the first argument is true only when nothing was ever loaded, and
                // the second stays true, the same value used when more remain.
                mLoadmoreContainer.loadMoreFinish(mAdapter.getCount() == 0, true);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), ActActivity.class);
        // ActActivity's non-link branch reads this bean back from the same "data" key.
        intent.putExtra("data", mAdapter.getItem(position));
        getContext().startActivity(intent);
    }
}
