/*
 * Bottom sheet for buying a product. setData fills prices, stock, freight and one tag row per
 * product property. Picking tags resolves the matching variant, the quantity box is clamped to
 * that variant's stock, and the buy button places an order and opens PayActivity. mCurrentPPB is
 * the shared state: setData sets it to the product's own values, itemClick replaces it through
 * getPPB, and refresh, the plus button, afterTextChanged and the order all read it. setData must
 * run before the dialog is used, since mCurrentPPB and mDetailBean are null until then.
 */
package com.tallevex.ui.shoppage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.MallApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.BuyResponse;
import com.tallevex.http.bean.ProductDetailBean;
import com.tallevex.http.bean.ProductPropertyBean;
import com.tallevex.http.bean.PropertyBean;
import com.tallevex.tagcloud.TagCloudLayout;
import com.tallevex.ui.mypage.AddressActivity;
import com.tallevex.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class BuyDialog extends Dialog implements View.OnClickListener, TextWatcher, TagCloudLayout.TagItemClickListener {
    private ImageView mPlus;
    private ImageView mMinus;
    private EditText mEditCount;
    /**
     * Quantity in the box, starting at 1. afterTextChanged clamps it to at most the current stock
     * and then to at least 1.
     */
    private int mCount = 1;
    private ImageView mImage;
    private TextView mOldPrice;
    private TextView mPrice;
    private TextView mFreight;
    private TextView mLeftNum;
    private TextView mTotalPrice;
    private View mContent;
    private LinearLayout mTagsContent;
    private ProductDetailBean mDetailBean;
    /**
     * Product-level values, shown before any tag is picked and used when the product has no
     * properties.
     */
    private ProductPropertyBean mDefaultPPB;
    /**
     * The product's prices with zero stock, used when the picked tags match no variant.
     */
    private ProductPropertyBean mEmptyPPB;
    /**
     * The variant that the prices, stock limit, total and order currently use: one of the two
     * beans above, or a fresh bean built by getPPB.
     */
    private ProductPropertyBean mCurrentPPB;
    private AddressWidget mAddressWidget;
    /**
     * One entry per tag row, in row order, holding what that row reports as selected; it is
     * rebuilt on every tag click.
     */
    private ArrayList<String> mSelectedStrs = new ArrayList<String>();
    private TextView mChooseTip;
    /**
     * The tip text from the layout with every property name appended. It is also shown as the
     * prompt when buy is pressed before the choice is complete.
     */
    private String mSpecificsString;
    private OnGetActivityListener mListener;

    public BuyDialog(Context context) {
        super(context, R.style.Dialog_No_Board);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.buy_layout, null);
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog is docked at the bottom and stretched to the full screen width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.PopupAnimation);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        Log.e("wcb",layoutParams.width+";"+layoutParams.height);
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        mEditCount = (EditText) findViewById(R.id.buy_num) ;
        mEditCount.addTextChangedListener(this);
        mEditCount.setSelection(mEditCount.getText().toString().length());
        mPlus = (ImageView) findViewById(R.id.btn_plus);
        mPlus.setOnClickListener(this);
        mMinus = (ImageView) findViewById(R.id.btn_minus);
        mMinus.setOnClickListener(this);
        mImage = (ImageView) findViewById(R.id.cover);
        mOldPrice = (TextView) findViewById(R.id.old_price);
        mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mPrice = (TextView) findViewById(R.id.price);
        mFreight = (TextView) findViewById(R.id.freight);
        mLeftNum = (TextView) findViewById(R.id.left_num);
        mTotalPrice = (TextView) findViewById(R.id.total_price);
        mContent = findViewById(R.id.content);
        mTagsContent = (LinearLayout) findViewById(R.id.content_tags);
        mAddressWidget = (AddressWidget)findViewById(R.id.recipient_layout);
        mAddressWidget.setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        mChooseTip = (TextView)findViewById(R.id.choose_tip);
        mSpecificsString = mChooseTip.getText().toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_UP) {
            // Releasing a touch above the top of the content panel closes the dialog; every other
            // touch gets the default handling.
            if(event.getY()<mContent.getY()){
                dismiss();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setData(ProductDetailBean bean) {
        mDetailBean = bean;
        mDefaultPPB = new ProductPropertyBean();
        mDefaultPPB.price = bean.price;
        mDefaultPPB.oldprice = bean.oldprice;
        mDefaultPPB.inventoryNum = bean.inventoryNum;
        mDefaultPPB.score = bean.score;
        mCurrentPPB = mDefaultPPB;
        mEmptyPPB = new ProductPropertyBean();
        mEmptyPPB.price = bean.price;
        mEmptyPPB.oldprice = bean.oldprice;
        mEmptyPPB.inventoryNum = 0;
        mEmptyPPB.score = bean.score;

        FinalBitmap.getInstance().display(mImage, bean.productListPicUrl);
        mFreight.setText(getContext().getResources().getString(R.string.freight, bean.freight));

        // refresh runs before the tag rows exist, so it uses the default values and a count of 1.
        refresh();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DensityUtil.dip2px(getContext(), 10), 0, 0);
        // Rows are added in the order of bean.properties. getPPB compares the i-th row's choice
        // with each variant's i-th specific, so this order must match the order of specifics.
        for(PropertyBean pb:bean.properties) {
           TagsWidget  tw = new TagsWidget(getContext());
            tw.setDatas(pb.values);
            tw.setTitle(pb.name);
            // Names are appended with no separator: a tip text T with properties A and B becomes
            // TAB.
            mSpecificsString += pb.name;
            tw.setOnTagClickListener(this);
            mTagsContent.addView(tw, lp);
        }
        mChooseTip.setText(mSpecificsString);
    }

    public void setAddress(AddressBean bean) {
        mAddressWidget.setRecipientInfo(bean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_plus:
                // The upper bound is the current stock, so with zero stock the plus button does
                // nothing. setText then triggers afterTextChanged, which recomputes the total.
                if(mCount<mCurrentPPB.inventoryNum) {
                    mCount++;
                    mEditCount.setText("" + mCount);
                    mEditCount.setSelection(mEditCount.getText().toString().length());
                }
                break;
            case R.id.btn_minus:
                if(mCount>1) {
                    mCount--;
                    mEditCount.setText(""+mCount);
                    mEditCount.setSelection(mEditCount.getText().toString().length());
                }
                break;
            case R.id.recipient_layout:
                getContext().startActivity(new Intent(getContext(), AddressActivity.class));
                break;
            case R.id.btn_buy:
                // The first check rejects an empty box. The second needs one entry per tag row and
                // no null among them. Before any tag click the list is empty, so this check blocks
                // whenever rows exist, while a product without properties passes with zero
                // entries.
                if(TextUtils.isEmpty(mEditCount.getText().toString())){
                    Toast.makeText(getContext(), "请选择购买数量", Toast.LENGTH_SHORT).show();
                }else if(mSelectedStrs.size()!=mTagsContent.getChildCount() || mSelectedStrs.contains(null)){
                    Toast.makeText(getContext(), mSpecificsString, Toast.LENGTH_SHORT).show();
                }else{
                    MallApi.buyProduct(getContext(), mCount, mCurrentPPB.productId, new ResponseHandler() {
                        @Override
                        public void onSuccess(String data) {
                            if(!TextUtils.isEmpty(data)) {
                                BuyResponse ret = new Gson().fromJson(data, BuyResponse.class);
                                if(ret!=null&&ret.data!=null&&!TextUtils.isEmpty(ret.data.orderNo)){
                                    Intent intent = new Intent(getContext(), PayActivity.class);
                                    // PayActivity receives the count, the variant id, the total as
                                    // displayed text, the order number and the score total from
                                    // the response.
                                    intent.putExtra("num", mCount);
                                    intent.putExtra("id", mCurrentPPB.productId);
                                    intent.putExtra("price", mTotalPrice.getText().toString());
                                    intent.putExtra("orderno", ret.data.orderNo);
                                    intent.putExtra("scores", ret.data.totalscore);
                                    if(mListener!=null){
                                        // With a host Activity, request code 100 routes
                                        // PayActivity's result back to that Activity; otherwise it
                                        // starts from the dialog's context and no result is
                                        // expected.
                                        mListener.onGetActivity().startActivityForResult(intent, 100);
                                    }else {
                                        getContext().startActivity(intent);
                                    }
                                    // The dialog closes only once an order number is in hand;
                                    // otherwise the toast below shows and the dialog stays open.
                                    BuyDialog.this.dismiss();
                                }else{
                                    Toast.makeText(getContext(), "获取订单失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int responseCode, String errorMsg) {
                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = mEditCount.getText().toString();
        // An empty box returns early, so mCount keeps its last value and the total is not updated;
        // the buy button rejects the empty box on its own.
        if(TextUtils.isEmpty(text)){
            return;
        }
        int c = Integer.parseInt(text);
        if(c!=mCount){
            mCount = c;
        }

        // With zero stock the count stays at 1.
        if(mCount>mCurrentPPB.inventoryNum){
            mCount = mCurrentPPB.inventoryNum;
        }
        if(mCount<1) {
            mCount = 1;
        }
        // The total is price times count plus one freight charge, and the score is score times
        // count. For example, price 12.5, count 3 and freight 6 give 43.5, and a score of 2 gives
        // 6. Typing 8 with stock 5 is clamped to 5 before this line.
        mTotalPrice.setText(getContext().getResources().getString(R.string.price, add(mult(mCurrentPPB.price, mCount), mDetailBean.freight), mCurrentPPB.score*mCount));

        // The text is rewritten only when clamped; the nested afterTextChanged then finds the
        // same value, so it does not loop.
        if(mCount!=c){
            mEditCount.setText(""+mCount);
            mEditCount.setSelection(mEditCount.getText().toString().length());
        }
    }

    @Override
    public void itemClick(int position) {
        //更新已选择文字
        mSelectedStrs.clear();
        String ss = "已选择 ";

        // Every row adds an entry even when its choice is empty, so the list is empty only when
        // there are no rows.
        for(int i=0; i<mTagsContent.getChildCount(); i++){
            TagsWidget tw = (TagsWidget)mTagsContent.getChildAt(i);
            String str = tw.getSelectedData();
            mSelectedStrs.add(str);
            if(!TextUtils.isEmpty(str)) {
                // Only non-empty choices appear in the tip, each wrapped in single quotes.
                ss += (" '" + str+ "' ");
            }
        }

        if(mSelectedStrs.isEmpty()) {
            mChooseTip.setText(mSpecificsString);
        }else{
            mChooseTip.setText(ss);
        }

        // refresh computes the total with the count from before clamping, and the afterTextChanged
        // call below then redoes it with the clamped count.
        mCurrentPPB = getPPB();
        refresh();
        // The count is clamped again to the new variant's stock.
        afterTextChanged(mEditCount.getText());
    }

    private void refresh() {
        mOldPrice.setText(getContext().getResources().getString(R.string.old_price, mCurrentPPB.oldprice));
        mPrice.setText(getContext().getResources().getString(R.string.price, mCurrentPPB.price, mCurrentPPB.score));
        mLeftNum.setText(getContext().getResources().getString(R.string.left_num, mCurrentPPB.inventoryNum));

        mTotalPrice.setText(getContext().getResources().getString(R.string.price, add(mult(mCurrentPPB.price, mCount), mDetailBean.freight), mCurrentPPB.score*mCount));
    }

    /**
     * Resolves the selection to a variant. Empty choices act as wildcards, so every product whose
     * specifics agree with all non-empty choices matches. The first match supplies price, old
     * price, score and product id, and later matches only add their stock. Example: red/S with
     * stock 3, red/M with stock 4 and blue/S with stock 2, with only red picked, give red/S's
     * price and id and a stock of 7.
     */
    private ProductPropertyBean getPPB() {
        ProductPropertyBean ret = null;
        if(mSelectedStrs.isEmpty()) {
            ret = mDefaultPPB;
        }else {
            boolean isOk;
            for(ProductPropertyBean ppb:mDetailBean.products) {
                isOk = true;
                int i = 0;
                for (String value:mSelectedStrs){
                    if(!TextUtils.isEmpty(value) && !ppb.specifics.get(i).equals(value)){
                        isOk = false;
                        break;
                    }
                    i++;
                }
                if(isOk){
                    if(ret==null) {
                        ret = new ProductPropertyBean();
                        ret.price = ppb.price;
                        ret.oldprice = ppb.oldprice;
                        ret.score = ppb.score;
                        ret.inventoryNum = ppb.inventoryNum;
                        ret.productId = ppb.productId;
                    }else{
                        ret.inventoryNum += ppb.inventoryNum;
                    }
                }
            }

            if(ret==null){
                // mEmptyPPB's zero stock makes afterTextChanged hold the count at 1 and stops the
                // plus button.
                ret = mEmptyPPB;
            }
        }
        return ret;
    }

    /**
     * 提供用于启动支付页面的Activity
     * @param l
     */
    public void setOnGetActivityListener(OnGetActivityListener l) {
        mListener = l;
    }

    interface OnGetActivityListener {
         Activity onGetActivity();
    }

    /**
     * 提供（相对）精确的乘法运算。
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */

    public  float mult(float v1,float v2){
        // Going through Float.toString builds each BigDecimal from the float's short decimal text
        // rather than its exact binary value. The product is computed on those decimals and
        // rounded only once, back to float.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.multiply(b2).floatValue();
    }

    /**
     * Adds the same way as mult, through each float's decimal text; it puts the freight on top of
     * the price times count.
     */
    public  float add(float v1,float v2){
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.add(b2).floatValue();
    }
}
