/*
 * Lists the device contacts that have a usable mobile number, with each one's server status, and
 * lets the user invite or follow them. loadData reads the contacts through ReadAllContacts on an
 * AsyncTask worker. Back on the main thread, it sends the numbers as a JSON array to
 * checkRelationByMobiles. The returned items take their names from the local list, are sorted, and
 * replace both mDatas and the adapter data. Tapping a row acts on its status: 1 opens an SMS
 * invite, and 2 sends a follow and marks the row 3.
 */
package com.tallevex.ui.rankpage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.CheckMobilesResponse;
import com.tallevex.http.bean.InviteCodeResponse;
import com.tallevex.ui.BaseActivity;
import com.tallevex.util.MainThreadHandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhoneBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private PhoneBookAdapter mAdapter;
	private ArrayList<PhoneBookItem> mDatas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.phone_book);
		setContentView(R.layout.activity_phone_book);
		mListView = (ListView)findViewById(R.id.listview);
		mAdapter = new PhoneBookAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		loadData();
	}
	
	private void loadData(){
		
		showDialog();
		
		AsyncTask<Object, Object, ArrayList<PhoneBookItem>> task = new AsyncTask<Object, Object, ArrayList<PhoneBookItem>>() {

			@Override
			protected ArrayList<PhoneBookItem> doInBackground(Object... params) {
				return ReadAllContacts();
			}
			
			@Override
			protected void onPostExecute (ArrayList<PhoneBookItem> result){
				mDatas = result;
				// 确认是否关注和激活
				ArrayList<String> mobiles = new ArrayList<String>();
				for(PhoneBookItem item : mDatas){
					mobiles.add(item.mobile);
				}
				
				if(!mobiles.isEmpty()){
					// A bonus point is requested only when at least one usable number was found;
					// the relation check still runs with an empty array.
					UserApi.plusBonusPoint(PhoneBookActivity.this, 0, UserApi.POINT_TYPE_READ_PHONE);
				}
				
				Gson gson = new Gson();
				String req = gson.toJson(mobiles);
				
				UserApi.checkRelationByMobiles(PhoneBookActivity.this, req, new ResponseHandler() {
					
					@Override
					public void onSuccess(String json) {
						if (!TextUtils.isEmpty(json)) {
							Gson gson = new Gson();
							CheckMobilesResponse ret = gson.fromJson(json, CheckMobilesResponse.class);
							// 设置联系人名字
							for(PhoneBookItem item : ret.data){
								for(PhoneBookItem ii : mDatas){
									if(item.mobile.equals(ii.mobile)){
										item.name = ii.name;
										break;
									}
								}
							}
							
							// 已注册未关注的排在未注册的前面，其余按状态升序
							Collections.sort(ret.data, new Comparator<PhoneBookItem>() {
								@Override
								public int compare(PhoneBookItem lhs,  PhoneBookItem rhs) {
									// A product of 2 means one side is 1 and the other 2, so only
									// that pair is reversed. The resulting order is 2, 1, 3; for
									// example, statuses [3, 1, 2] sort to [2, 1, 3].
									return rhs.status * lhs.status == 2 ? rhs.status - lhs.status : lhs.status - rhs.status;
								}
							});
							
							mAdapter.setDatas(ret.data);
							mDatas = ret.data;

						}
					}
					
					@Override
					public void onFailure(int errorCode, String errorMsg) {
						Toast.makeText(PhoneBookActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						hideDialog();
					}
				});
			}
			
		};
		task.execute();
		
		
	}
	
	/**
	 * Runs a second query on the phone table for each contact and keeps only its first number,
	 * passed through filterPhoneNumber. Contacts with no number, or one the filter rejects, are
	 * skipped. Each phone cursor is closed before moving on, and the contacts cursor after the
	 * loop. It is called from doInBackground.
	 */
	public ArrayList<PhoneBookItem> ReadAllContacts() {
		  Cursor phone;
		  // 1.获取内容解析者
		  ContentResolver resolver = getContentResolver();
		  // 2.查询所有联系人
		  Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
		    null, null);
		  int ContactIdIndex = 0;
		  int DisplayNameIndex = 0;

		  if (cursor.getCount() > 0) {
		   ContactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID); // 联系人的ID号
		   DisplayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		  }
		  ArrayList<PhoneBookItem> datas = new ArrayList<PhoneBookItem>();
		  while (cursor.moveToNext()) {
		   String contactId = cursor.getString(ContactIdIndex);
		   // 姓名
		   String displayName = cursor.getString(DisplayNameIndex);
		   // 遍历phone表
		   phone = resolver
		     .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		    null,
		    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
		      + contactId, null, null);
		    PhoneBookItem item = new PhoneBookItem();
			item.name = displayName;
			String mobile = null;
		   int PhoneDataIndex = 0;
		   if (phone.getCount() > 0) {
		    PhoneDataIndex = phone.getColumnIndex("data1"); // 联系人的电话号码
		   }
		   while (phone.moveToNext()) {
		    mobile = phone.getString(PhoneDataIndex);
		    break;
		   }
		   phone.close();
		   mobile = filterPhoneNumber(mobile);
		   if(!TextUtils.isEmpty(mobile)){
			   
		   }else{
			   continue;
		   }
		   item.mobile = mobile;
		   datas.add(item);
		  }
		  
		  cursor.close();
		  return datas;
		 }
	 
	 /**
	  * Strips a leading +86, trims, and removes dashes, then accepts only 11 characters starting
	  * with 1. Anything else gives null, and null or empty input is returned as it came. Example:
	  * "+86 139-1234-5678" becomes "13912345678". "139 1234 5678" keeps its inner spaces, has 13
	  * characters, and gives null.
	  */
	 public String filterPhoneNumber(final String tel) {

		if(TextUtils.isEmpty(tel)){
			return tel;
		}
		
		String num;
		if (tel.startsWith("+86"))
			num = tel.substring(3);
		else
			num = tel;

		num = num.trim();

		num = num.replace("-", "");

		if (num.length() == 11 && num.startsWith("1")) {
			return num;
		} else {

			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final PhoneBookItem item = mAdapter.getItem(position);
		if(item.status == 1){
			// For status 1 (unregistered), the user's invite code is fetched and put into the SMS
			// text.
			UserApi.getInviteCode(this, new ResponseHandler() {
				
				@Override
				public void onSuccess(String json) {
					Gson gson = new Gson();
					InviteCodeResponse ret = gson.fromJson(json, InviteCodeResponse.class);
					doSendSMSTo(item.mobile, getString(R.string.invite_msg, ret.data.inviteCode));
				}
				
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					
				}
			});
			
		}else if(item.status == 2){
			SportApi.attention(this, item.userId, new ResponseHandler() {
				
				@Override
				public void onSuccess(String json) {
					// The status change and the refresh are posted to the main-thread handler, so
					// the adapter is updated on the UI thread. position indexes the adapter's
					// current list.
					MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mAdapter.getItem(position).status = 3;
							mAdapter.notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					
				}
			});
		}
		
	}
	
	/**
	 * 发送短信
	 */
	public void doSendSMSTo(String phoneNumber,String message){
	    // Only numbers that PhoneNumberUtils accepts open the SMS app with the message filled in.
	    // The invite bonus point is requested right after launching it, whether or not the message
	    // is then sent.
	    if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
	        Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
	        intent.putExtra("sms_body", message);
	        startActivity(intent);
	        
	        UserApi.plusBonusPoint(this, 0, UserApi.POINT_TYPE_INVITE);
	    }
	}

}
