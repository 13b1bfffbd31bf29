package com.tallevex.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tallevex.TallevexApp;
import com.tallevex.manager.LoginManager;
import com.tallevex.util.LogUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * http请求工具类
 */
public class HttpUtil {

	private static HttpUtil instance;

	private AsyncHttpClient httpClient;

	/**
	 * Synchronized, so only one instance and one shared client are created.
	 */
	public synchronized static HttpUtil getInstance(){
		if(instance == null){
			instance = new HttpUtil();
		}
		return instance;
	}

	private HttpUtil(){
		// Always true here, since each new instance starts with no client.
		if(httpClient == null){
			httpClient =new AsyncHttpClient() {
				// Each request gets its own context on top of the shared one: with one context for
				// all, requests in flight together pick up each other's released connection and fail
				// with "Connection has been shut down".
				@Override
				protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
					return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
							contentType, responseHandler, context);
				}
			};
			httpClient.addHeader("Content-Type", "application/json");
			// Needs TallevexApp.onCreate to have run, because getInstance is null before then.
			httpClient.addHeader("App-version", TallevexApp.getInstance().getAppVersionName());
			// The token is captured only when the singleton is first built; to change it
			// afterwards, use setHeader.
			if (LoginManager.getInstance().isLogin()) {
				String token = LoginManager.getInstance().getUserInfo().accessToken;
				if (!TextUtils.isEmpty(token))
					httpClient.addHeader("X-Access-Auth-Token", token);
			}
		}
	}

	/**
	 * get方式请求
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		LogUtils.v(HttpUtil.class, "GET请求：" + url);
		if (params == null) {
			LogUtils.v(HttpUtil.class, "请求参数：" + params);
		} else {
			LogUtils.v(HttpUtil.class, "请求参数：" + params.toString());
		}
		//强制设置请求文本格式
		httpClient.addHeader("Content-Type", "application/json");
		httpClient.get(context, url, params, responseHandler);
	}

	/**
	 * post方式请求
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		LogUtils.v(HttpUtil.class, "POST请求：" + url);
		if (params == null) {
			LogUtils.v(HttpUtil.class, "请求参数：" + params);
		} else {
			LogUtils.v(HttpUtil.class, "请求参数：" + params.toString());
		}

		//强制设置请求文本格式
		httpClient.addHeader("Content-Type", "application/json");
		httpClient.post(context, url, params, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler){
		LogUtils.v(HttpUtil.class, "POST请求：" + url);
		if (entity == null) {
			LogUtils.v(HttpUtil.class, "请求参数：" + entity);
		} else {
			// Only the word "entity" is logged; the body content is not written out.
			LogUtils.v(HttpUtil.class, "请求参数：" + "entity");
		}

		//强制设置请求文本格式
		httpClient.addHeader("Content-Type", contentType);
		httpClient.post(context, url, entity, contentType, responseHandler);
	}

	/**
	 * 根据上下文取消相应的所有请求
	 * @param context
	 */
	public void cancelRequest(Context context){
		// true interrupts requests already running for this context, as well as queued ones.
		httpClient.cancelRequests(context, true);
	}

	/**
	 * 取消全部请求
	 */
	public void cancelAllRequest(){
		httpClient.cancelAllRequests(true);
	}
	/**
	 * The change applies to every later request, because all APIs share this client.
	 */
	public void setHeader(String header, String value) {
		httpClient.addHeader(header, value);
	}
}
