/*
 * Shows one promotion's title, text and detail image. When started from a link, it reads the
 * numeric id from the link's query, fetches the detail from the server behind a progress dialog
 * and fills the screen on success. Otherwise it takes an already loaded ActiveBean from the "data"
 * extra, which ActiveWidget's item click supplies. A missing bean or a failed fetch closes the
 * screen.
 */
package com.tallevex.ui.shoppage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.ActiveApi;
import com.tallevex.http.bean.ActiveBean;
import com.tallevex.http.bean.ActiveDetailResponse;
import com.tallevex.ui.BaseActivity;

import net.tsz.afinal.FinalBitmap;

public class ActActivity extends BaseActivity {
    private int mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);

        Uri uri = getIntent().getData();
        if(uri!=null) {
            try {
                // A link with no id parameter also ends in the catch below, because parsing null
                // throws NumberFormatException.
                mId = Integer.parseInt(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                // A link without a numeric id has nothing to show.
                finish();
                return;
            }
            showDialog();
            ActiveApi.getActiveDetail(this, mId, new ResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    if(!TextUtils.isEmpty(data)) {
                        ActiveDetailResponse res = new  Gson().fromJson(data, ActiveDetailResponse.class);
                        setData(res.data);
                    }
                }

                @Override
                public void onFailure(int responseCode, String errorMsg) {
                    Toast.makeText(ActActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    // A failed fetch closes the screen after showing the message, instead of
                    // leaving it blank.
                    finish();
                }

                @Override
                public void onFinish() {
                    hideDialog();
                }
            });
        }else{
            ActiveBean bean = (ActiveBean) getIntent().getSerializableExtra("data");
            if(bean==null) {
                finish();
                return;
            }

            setData(bean);
        }
    }

    private void setData(ActiveBean bean) {
        setTitle(bean.title);
        TextView content = (TextView) findViewById(R.id.content);
        ImageView iv = (ImageView) findViewById(R.id.img);
        int w = getResources().getDisplayMetrics().widthPixels;
        iv.getLayoutParams().width = w;
        // The image spans the screen width, and its height is that width divided by 1.374 and
        // truncated: a 1080-pixel screen gives 786.
        iv.getLayoutParams().height = (int)(w/1.374f);
        content.setText(bean.content);
        FinalBitmap.getInstance().display(iv, bean.detailimgPath);
    }
}
