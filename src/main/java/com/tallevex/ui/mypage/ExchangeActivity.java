/*
 * Lists the user's exchange records page by page in an ExchangeAdapter, inside the load-more
 * container of the message-centre layout. The first page is requested on create, and the container
 * calls requestData again each time it wants more. The page number advances only after a response
 * with non-empty data, so a failed request asks for the same page next time. The progress dialog
 * is shown only before the first request, but every request hides it when it finishes.
 */
package com.tallevex.ui.mypage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.bean.ExchangeResponse;
import com.tallevex.ui.BaseActivity;
import com.tallevex.util.DensityUtil;
import com.tallevex.widget.loadmore.LoadMoreContainer;
import com.tallevex.widget.loadmore.LoadMoreHandler;
import com.tallevex.widget.loadmore.LoadMoreListViewContainer;

/**
 * 兑换记录
 **/
public class ExchangeActivity extends BaseActivity {
    private ListView mListView;
    private TextView mText;
    private ExchangeAdapter mAdapter;
    private LoadMoreListViewContainer mLoadmore;
    /**
     * Page index sent with the next request. It starts at 0 and goes up by one per successful
     * response.
     */
    private int page=0;
    private int pageSize=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        setTitle(R.string.exchange_log);

        mLoadmore=(LoadMoreListViewContainer)findViewById(R.id.load_more_container);
        mListView=(ListView) findViewById(R.id.listview);
        mText=(TextView) findViewById(R.id.txt_no_data);

        // The list gets 15dp padding on all sides and a 10dp transparent gap between items.
        int padding= DensityUtil.dip2px(this,15);
        mListView.setPadding(padding, padding, padding, padding);
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(DensityUtil.dip2px(this,10));

        mAdapter =new ExchangeAdapter();
        mListView.setAdapter(mAdapter);
        mLoadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                requestData();
            }
        });
        showDialog();
        requestData();
    }

    private void requestData(){
        MallApi.getExchangeRecord(this, page, pageSize, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)){
                    Gson gson=new Gson();
                    ExchangeResponse ret=gson.fromJson(data,ExchangeResponse.class);
                    mAdapter.addDatas(ret.data.content);
                    // More pages are reported while fewer items are loaded than totalElements. For
                    // example, with 25 records and pageSize 10, the counts are 10 and then 20
                    // (more), then 25 (no more).
                    if(mAdapter.getCount()<ret.data.totalElements){
                        mLoadmore.loadMoreFinish(false,true);
                    }else{
                        mLoadmore.loadMoreFinish(false,false);
                    }

                    // When nothing was loaded at all, the list container is hidden and the no-data
                    // text is set.
                    if(mAdapter.getCount()==0){
                        mText.setText(R.string.no_exchange);
                        mLoadmore.setVisibility(View.GONE);
                    }
                    page++;
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(ExchangeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                // The page number is left unchanged. The first argument passes whether the list is
                // still empty.
                mLoadmore.loadMoreFinish(mAdapter.getCount() == 0, true);
            }

            @Override
            public void onFinish() {
                hideDialog();
            }
        });
    }
}
