/*
 * Shows and edits one delivery address. On create it fetches the stored address, fills the name,
 * phone and detail fields and the area label, and keeps the parsed bean in mAddressBean. Tapping
 * the region row opens LocationActivity for a result, and the returned province and city are
 * copied into that same bean. The commit button copies the three text fields into the bean and
 * uploads it, so a region picked earlier is sent along with them. Both requests show a progress
 * dialog and hide it again in onFinish.
 */
package com.tallevex.ui.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.AddressApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.AddressResponse;
import com.tallevex.ui.BaseActivity;

/**
 * 收货地址
 **/
public class AddressActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared by loading, region picking and commit. It stays null until a load returns an address,
     * and commit or a region result creates it on demand.
     */
    private AddressBean mAddressBean;
    private EditText mEditName,mEditPhone,mEditAddress;
    private TextView mTxtArea;
    /**
     * Request code used to recognise the LocationActivity result in onActivityResult.
     */
    private static final int REQ_REGION = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setTitle(R.string.address);

        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditPhone = (EditText) findViewById(R.id.edit_mobile);
        mEditAddress = (EditText) findViewById(R.id.edit_address);
        mTxtArea = (TextView) findViewById(R.id.txt_area);

        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.region_layout).setOnClickListener(this);

        loadData();
    }

    private void loadData() {
        showDialog();
        AddressApi.getAddress(this, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                // An empty response leaves the fields blank and mAddressBean unchanged.
                if(!TextUtils.isEmpty(data)){
                    Gson gson=new Gson();
                    AddressResponse ret=gson.fromJson(data,AddressResponse.class);
                    mAddressBean=ret.data;
                    if(mAddressBean!=null){
                        mEditName.setText(mAddressBean.linkman);
                        mEditPhone.setText(mAddressBean.phonesn);
                        mEditAddress.setText(mAddressBean.detailAddress);
                        // Province and city names are joined with no separator, for example "A"
                        // and "B" give "AB".
                        mTxtArea.setText(mAddressBean.provinceName+mAddressBean.cityName);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(AddressActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                hideDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_commit){
            String name=mEditName.getText().toString();
            String phone=mEditPhone.getText().toString();
            String address=mEditAddress.getText().toString();
            // Any empty text field blocks the upload with a toast. The region is not checked here.
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)){
                Toast.makeText(this,"有内容为空",Toast.LENGTH_SHORT).show();
            }else{
                // The loaded bean is reused so the region and any other fields it carries are sent
                // back together with the edited text.
                if(mAddressBean==null){
                    mAddressBean=new AddressBean();
                }
                mAddressBean.linkman=name;
                mAddressBean.phonesn=phone;
                mAddressBean.detailAddress=address;

                showDialog();
                AddressApi.uploadAddress(this, mAddressBean, new ResponseHandler(){
                    @Override
                    public void onSuccess(String data) {
                        Toast.makeText(AddressActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        Toast.makeText(AddressActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        hideDialog();
                    }
                });
            }
        }else{
            // The only other view with this listener is region_layout, so any click that is not
            // commit opens the region picker.
            startActivityForResult(new Intent(this,LocationActivity.class), REQ_REGION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the bean and the label untouched.
        if(requestCode==REQ_REGION && resultCode==RESULT_OK){
            AddressBean bean= (AddressBean) data.getSerializableExtra("data");
            if(mAddressBean==null){
                mAddressBean=new AddressBean();
            }
            // Only the province and city names and codes are taken from the returned bean. Name,
            // phone and detail address keep their current values.
            mAddressBean.provinceName=bean.provinceName;
            mAddressBean.provinceCode=bean.provinceCode;
            mAddressBean.cityCode=bean.cityCode;
            mAddressBean.cityName=bean.cityName;
            mTxtArea.setText(mAddressBean.provinceName+mAddressBean.cityName);
        }
    }
}
