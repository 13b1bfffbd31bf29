/*
 * Lets the user pick a province and then a city from server lists shown in one ListView, and
 * returns the pair to the caller. loadData fills the list with provinces. The first tap runs
 * requestRegion, which swaps the list to that province's cities and only then records the
 * province. The second tap records the city and finishes with an AddressBean under the "data"
 * extra and RESULT_OK.
 */
package com.tallevex.ui.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.RegionApi;
import com.tallevex.http.bean.AddressBean;
import com.tallevex.http.bean.LocationBean;
import com.tallevex.http.bean.LocationResponse;
import com.tallevex.ui.BaseActivity;

public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mList;

    private LocationAdapter mAdapter;

    private LocationBean mCity;
    private LocationBean mProvince;
    private LocationBean mRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        setTitle("选择省市区");
        mList = (ListView)findViewById(R.id.listview);
        mAdapter = new LocationAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        loadData();
    }

    /**
     * A failed or empty reply leaves the list empty with no message; onFinish only closes the
     * progress dialog.
     */
    private void loadData() {
        showDialog();
        RegionApi.getProvince(this, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)) {
                    LocationResponse ret = new Gson().fromJson(data, LocationResponse.class);
                    if(ret.data != null) {
                        mAdapter.setDatas(ret.data);
                    }
                }
            }
            @Override
            public void onFailure(int responseCode, String errorMsg) {

            }

            @Override
            public void onFinish() {
                hideDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bean comes from whichever list is showing, so what it stands for depends on the
        // current level.
        LocationBean bean = mAdapter.getItem(position);
        // Tap order decides the level: the first tap asks for the province's cities, and the
        // province is set once they are shown; the next tap then sets the city.
        if(mProvince == null) {
            requestRegion(bean);
        } else if (mCity == null) {
            // The city tap builds the result from both picks; for example, a province with
            // regionId 11 and a city with regionId 1101 come back as provinceCode 11 and cityCode
            // 1101.
            mCity = bean;
            Intent intent = new Intent();
            AddressBean data = new AddressBean();
            data.provinceCode = mProvince.regionId;
            data.provinceName = mProvince.regionName;
            data.cityName = mCity.regionName;
            data.cityCode = mCity.regionId;
            intent.putExtra("data", data);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void requestRegion(final LocationBean province) {
        showDialog();
        RegionApi.getRegion(this, "" + province.regionId, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                if(!TextUtils.isEmpty(data)) {
                    LocationResponse ret = new Gson().fromJson(data, LocationResponse.class);
                    if(ret.data != null) {
                        // mProvince is set only on a usable reply, so after a failure the list
                        // still shows provinces and the next tap is again treated as a province
                        // tap.
                        mProvince = province;
                        mAdapter.setDatas(ret.data);
                    }
                }
            }
            @Override
            public void onFailure(int responseCode, String errorMsg) {

            }

            @Override
            public void onFinish() {
                hideDialog();
            }
        });
    }
}
