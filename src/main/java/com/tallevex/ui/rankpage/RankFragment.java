/*
 * Shows the run ranking list and lets the user open a friend's page, import contacts, or share a
 * screenshot of the ranking. onCreateView builds the views only once and reuses the stored root
 * view afterwards, but it calls loadData every time, so the list is fetched again whenever the
 * view is created. Tapping share captures the window and hands the image to a share dialog that is
 * created on first use. callback then reacts to the share outcome and requests a bonus point on
 * success.
 */
package com.tallevex.ui.rankpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.share.framework.ShareCallBackListener;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.share.util.ShareUtil;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RankResponse;
import com.tallevex.ui.BaseFragment;
import com.tallevex.widget.ShareDialog;

import java.util.Collections;
import java.util.Comparator;

public class RankFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ShareCallBackListener {
	private ListView mListView;
	private RankAdapter mAdapter;
	private ShareDialog mShareDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView survives view recreation, so the inflate, lookup and listener setup run only
		// the first time; later calls return the same view tree.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_rank, container, false);

			mListView = (ListView) mRootView.findViewById(R.id.listview);
			mAdapter = new RankAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);

			mRootView.findViewById(R.id.import_friend).setOnClickListener(this);
			mRootView.findViewById(R.id.share).setOnClickListener(this);
		}
		loadData();
		return mRootView;
	}

	@Override
	protected void loadData() {
		SportApi.getRunRankingList(getActivity(), new ResponseHandler() {
			@Override
			public void onSuccess(String data) {
				// An empty or null body leaves the adapter's current list untouched; onFailure
				// does nothing, so on a failed fetch the list also keeps whatever it showed
				// before.
				if (!TextUtils.isEmpty(data)) {
					RankResponse ret = new Gson().fromJson(data, RankResponse.class);
					// Orders entries by ascending sn before display, e.g. sn values 3, 1, 2 become
					// 1, 2, 3, so the order the server sends does not matter.
					Collections.sort(ret.data, new Comparator<RankItem>() {
						@Override
						public int compare(RankItem lhs, RankItem rhs) {
							return lhs.sn - rhs.sn;
						}
					});
					mAdapter.setDatas(ret.data);
				}
			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_friend:
			Intent intent = new Intent(getActivity(), PhoneBookActivity.class);
			startActivity(intent);
			break;
		case R.id.share:
			Bitmap bmp = takeScreenShot();

			// The dialog is built and given its listener once; each later tap only replaces its
			// ShareParam before showing it.
			if(mShareDialog == null) {
				mShareDialog = new ShareDialog(getActivity());
				mShareDialog.setShareCallBackListener(this);
			}
			
			ShareParam sp = new ShareParam();
			sp.setMessageType(3);
			sp.setImageData(ShareUtil.bmpToByteArray(bmp, false, false));
			// The same screenshot is encoded twice, once as the full image and once as the
			// thumbnail, with different flag arguments to bmpToByteArray.
			sp.setThumbData(ShareUtil.bmpToByteArray(bmp, true, true));
			mShareDialog.setParam(sp);
			mShareDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's sorted list; the extras keys uid, name, icon and
		// mobile are what the opened friend screen receives.
		RankItem item = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), FriendActivity.class);
		intent.putExtra("uid", item.userId);
		intent.putExtra("name", item.nickName);
		intent.putExtra("icon", item.icon);
		intent.putExtra("mobile", item.mobile);
		startActivity(intent);
	}

	private Bitmap takeScreenShot() {
		View view = getActivity().getWindow().getDecorView();
		// With the drawing cache enabled, getDrawingCache returns the rendered decor view, which
		// is the whole window including the status bar area.
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();

		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is taken as the status bar height, and that many rows are
		// cut from the top; e.g. a 1080x1920 cache with top 72 gives a 1080x1848 bitmap starting
		// at row 72.
		int statusBarHeight = rect.top;
		int width = bitmap.getWidth();
		Bitmap b = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, bitmap.getHeight() - statusBarHeight);

		// The cache is freed once the cropped bitmap has been made from it.
		view.destroyDrawingCache();
		return b;
	}

	@Override
	public void callback(ShareResult shareResult) {
		// A result code of 0 counts as success: the user sees a toast and a rank-share bonus point
		// request is sent. Any other code shows the message the share result carries.
		if (shareResult.resultCode == 0) {
			Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			UserApi.plusBonusPoint(getActivity(), 0, UserApi.POINT_TYPE_RANK_SHARE);
		} else {
			Toast.makeText(getActivity(), shareResult.resultMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
