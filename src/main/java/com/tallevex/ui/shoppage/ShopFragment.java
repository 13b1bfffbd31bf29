package com.tallevex.ui.shoppage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tallevex.R;
import com.tallevex.ui.BaseFragment;

/**
 * Shop tab: the points shop (ShopWidget) and the activities list (ActiveWidget), one at a time,
 * switched by the tabs on top. Both widgets load their own lists when built.
 */
public class ShopFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private ShopWidget mShopWidget;
    private ActiveWidget mActiveWidget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is kept, so the widgets keep their lists when the tab is shown again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_shop, container, false);
            mShopWidget = (ShopWidget) mRootView.findViewById(R.id.shop_widget);
            mActiveWidget = (ActiveWidget) mRootView.findViewById(R.id.active_widget);
            ((RadioGroup) mRootView.findViewById(R.id.shop_page_tabs)).setOnCheckedChangeListener(this);
        }
        return mRootView;
    }

    /**
     * The points may have changed elsewhere (an exchange, a sign-in), so they are shown again on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void loadData() {
        mShopWidget.refresh();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean isShop = checkedId == R.id.tab_shop;
        mShopWidget.setVisibility(isShop ? View.VISIBLE : View.GONE);
        mActiveWidget.setVisibility(isShop ? View.GONE : View.VISIBLE);
    }
}
