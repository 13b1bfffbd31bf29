/*
 * Shows a paged list of notifications of one status, tells the server which fetched messages were
 * unread so it marks them read, and opens a message's link when tapped. onCreate reads the status
 * from the "type" extra and loads the first page. Each later page is requested by the load-more
 * container calling requestData again. The page counter is shared state and is advanced only after
 * a reply with data, so a failed page is asked for again on the next load-more.
 */
package com.tallevex.ui.mypage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.NotificationResponse;
import com.tallevex.ui.BaseActivity;
import com.tallevex.widget.loadmore.LoadMoreContainer;
import com.tallevex.widget.loadmore.LoadMoreHandler;
import com.tallevex.widget.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private LoadMoreListViewContainer mLoadMore;
    private ListView mList;
    private TextView mText;

    private MessageAdapter mAdapter;
    /**
     * Starts at 0 and grows by one per successful reply, so the third successful request asks for
     * page 2.
     */
    private int page = 0;
    private int pageSize = 40;

    /**
     * Status filter passed to getNotifications; onCreate replaces it with the "type" extra, which
     * defaults to 2 when absent.
     */
    private int mStatus = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        setTitle(R.string.message_center);
        mLoadMore = (LoadMoreListViewContainer)findViewById(R.id.load_more_container);
        mList = (ListView)findViewById(R.id.listview);
        mText = (TextView)findViewById(R.id.txt_no_data);
        mAdapter = new MessageAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mLoadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                requestData();
            }
        });
        mStatus = getIntent().getIntExtra("type", 2);
        loadData();
    }

    private void loadData() {
        // Only the first load shows the progress dialog; onFinish hides it after every request,
        // load-more ones included.
        showDialog();
        requestData();
    }

    private void requestData() {
        UserApi.getNotifications(this, mStatus, page, pageSize, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    NotificationResponse res = gson.fromJson(data, NotificationResponse.class);
                    mAdapter.addDatas(res.data.content);
                    if(res.data.content !=null && res.data.content.size() > 0) {
                        // Only messages with status 0 are collected; their ids go to the server as
                        // a JSON array such as [3,7], and the reply is ignored.
                        List<Integer> unreadIds = new ArrayList<>();
                        for(MessageBean bean : res.data.content) {
                            if(bean.status == 0) {
                                unreadIds.add(bean.id);
                            }
                        }
                        String ids = new Gson().toJson(unreadIds);
                        UserApi.setReaded(MessageCenterActivity.this, ids, new ResponseHandler() {
                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onFailure(int responseCode, String errorMsg) {

                            }
                        });
                    }
                    // More pages remain while fewer items are shown than the server's total; for
                    // example, 40 loaded of 95 keeps load-more on, while 95 of 95 ends it.
                    if (mAdapter.getCount() < res.data.totalElements) {
                        mLoadMore.loadMoreFinish(false, true);
                    } else {
                        mLoadMore.loadMoreFinish(false, false);
                    }
                    // An empty first result replaces the list with the no-message text.
                    if (mAdapter.getCount() == 0) {
                        mText.setText(R.string.no_message);
                        mLoadMore.setVisibility(View.GONE);
                    }
                    page++;
                }
            }
            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(MessageCenterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                // The first argument reports whether nothing has been loaded yet; page is not
                // advanced, so a retry fetches the same page.
                mLoadMore.loadMoreFinish(mAdapter.getCount() == 0, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!TextUtils.isEmpty(mAdapter.getItem(position).link_url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(mAdapter.getItem(position).link_url);
            intent.setData(content_url);
            // If no app can open the link, the exception is logged and the tap otherwise does
            // nothing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
