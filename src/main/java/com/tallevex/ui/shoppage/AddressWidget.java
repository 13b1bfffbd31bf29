/*
 * Shows a recipient's name, phone and address, or a tip when none is set. It starts with only the
 * tip visible, and setRecipientInfo fills the text and swaps in the detail view.
 */
package com.tallevex.ui.shoppage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.http.bean.AddressBean;

public class AddressWidget extends RelativeLayout {
    private View mDetailView;
    private View mTipView;
    private TextView mName;
    private TextView mMobile;
    private TextView mAddress;

    public AddressWidget(Context context) {
        this(context, null);
    }

    public AddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.address_layout, this);
        mTipView = findViewById(R.id.tip_layout);
        mDetailView = findViewById(R.id.address_detail);
        mName = (TextView) findViewById(R.id.name);
        mMobile = (TextView) findViewById(R.id.mobile);
        mAddress = (TextView) findViewById(R.id.address);
        mTipView.setVisibility(VISIBLE);
        mDetailView.setVisibility(GONE);
    }

    public void setRecipientInfo(AddressBean bean) {
        // A null bean leaves the widget as it was, so an address already shown stays, and the tip
        // stays when none was ever set.
        if(bean!=null){
            mName.setText(bean.linkman);
            mMobile.setText(bean.phonesn);
            // The three parts are joined with no separator between them.
            mAddress.setText(bean.provinceName + bean.cityName + bean.detailAddress);
            mTipView.setVisibility(GONE);
            mDetailView.setVisibility(VISIBLE);
        }
    }

}
