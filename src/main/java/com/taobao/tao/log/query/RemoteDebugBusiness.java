/*
 * Sends three remote-debug calls built from the same inputs: the app version, the app key and a
 * session string encrypted by TLogUtils.encrypt. The task-status and task queries block on
 * syncRequest and return the decoded inner data string, or null. The task-result report is sent by
 * POST without waiting, and its outcome goes to the caller's listener. One shared instance holds
 * the context and mTTID, and whether mTTID is empty picks which of two construction calls builds
 * each request.
 */
package com.taobao.tao.log.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLogUtils;

import mtopsdk.mtop.setting.a_2;
import mtopsdk.mtop.setting.b;
import mtopsdk.mtop.common.c;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class RemoteDebugBusiness {

	private static final String TAG = "RemoteDebugBusiness";
	private static RemoteDebugBusiness mInstance;
	private Context mContext;
	private String mTTID;
	
	private RemoteDebugBusiness(Context mContext, String mTTID) {
		super();
		this.mContext = mContext;
		this.mTTID = mTTID;
	}

	/**
	 * The context and ttid from the first call are kept; later arguments are ignored, and setTTID
	 * is the only way to change the ttid afterwards.
	 */
	public static RemoteDebugBusiness getInstance(Context context, String ttid){
		if(mInstance == null){
			mInstance = new RemoteDebugBusiness(context, ttid);
		}
		return mInstance;
	}
	
	/**
	 * Only requests built after this call see the new value, because each request reads mTTID when
	 * it is built.
	 */
	public void setTTID(String ttid){
		mTTID = ttid;
	}
	
	public String queryTraceStatusInfo(String clientVersion, String appKey, String session){
		
		TaskStatusRequest request = new TaskStatusRequest();
		request.setAppVersion(clientVersion);
		request.setAppKey(appKey);
		request.setData(TLogUtils.encrypt(session));
		b builder;
		// A null or empty ttid takes the dn path with a fixed "600000" argument; otherwise mTTID
		// is passed both to af and as the second argument of a.
		if(TextUtils.isEmpty(mTTID)){
			builder = a_2.dn(mContext).a(request, "600000");
		}else{
			builder = a_2.af(mContext, mTTID).a(request, mTTID);
		}
		builder.reqMethod(MethodEnum.GET);

		// This call has no try/catch, unlike queryTaskInfo, so an exception from the request or
		// the JSON parsing reaches the caller.
		MtopResponse response = builder.syncRequest();

		// parsing the server's result
		if (response.isApiSuccess()) {
			// The body is decoded with the platform default charset and must have the shape
			// {"data":{"data":"..."}}; only the inner string is passed to TLogUtils.decode.
			JSONObject json =JSON.parseObject(new String(response.getBytedata()));
			if(json != null){
				JSONObject data = json.getJSONObject("data");
				if(data != null){
					return TLogUtils.decode(data.getString("data"));
				}
			}
			// A successful call without a data object returns null, the same as every failure
			// branch, so callers cannot tell these cases apart.
			return null;
		} else {
			if (response.isSessionInvalid()) {
				// Session过期处理
				Log.d(TAG, "response isSessionInvalid");
				return null;
			} else if (response.isSystemError() || response.isNetworkError() || response.isExpiredRequest()
	                 || response.is41XResult() || response.isApiLockedResult() || response.isMtopSdkError()) {
				Log.d(TAG, "response result = wrong known");
				return null;
			} else {
				Log.d(TAG, "response unexpect wrong");
				return null;
			}
		}
	}
	
	/**
	 * Same request flow as queryTraceStatusInfo, built on a GetTaskRequest.
	 */
	public String queryTaskInfo(String clientVersion, String appKey, String session) {

		try {
			GetTaskRequest request = new GetTaskRequest();
			request.setAppVersion(clientVersion);
			request.setAppKey(appKey);
			request.setData(TLogUtils.encrypt(session));
			b builder;
			if(TextUtils.isEmpty(mTTID)){
				builder = a_2.dn(mContext).a(request, "600000");
			}else{
				builder = a_2.af(mContext, mTTID).a(request, mTTID);
			}
			builder.reqMethod(MethodEnum.GET);

			MtopResponse response = builder.syncRequest();

			// parsing the server's result
			if (response.isApiSuccess()) {
				JSONObject json =JSON.parseObject(new String(response.getBytedata()));
				if(json != null){
					JSONObject data = json.getJSONObject("data");
					if(data != null){
						return TLogUtils.decode(data.getString("data"));
					}
				}
				return null;
			} else {
				if (response.isSessionInvalid()) {
					// This session-invalid branch returns null without the debug log used in
					// queryTraceStatusInfo.
					return null;
				} else if (response.isSystemError() || response.isNetworkError() || response.isExpiredRequest()
		                 || response.is41XResult() || response.isApiLockedResult() || response.isMtopSdkError()) {
					Log.d(TAG, "response result = wrong known");
					return null;
				} else {
					Log.d(TAG, "response unexpect wrong");
					return null;
				}
			}
		
		} catch (Exception e) {
			// Any exception, including a failed request or bad JSON, becomes null here.
			return null;
		}
	}

	/**
	 * Nothing is returned; the result is delivered only through the listener.
	 */
	public void responseTask(String clientVersion, String appKey,String session,c.b listener){
		PutTaskResRequest request = new PutTaskResRequest();
		request.setAppVersion(clientVersion);
		request.setAppKey(appKey);
		request.setData(TLogUtils.encrypt(session));
		
		b builder;
		if(TextUtils.isEmpty(mTTID)){
			builder = a_2.dn(mContext).a(request, "600000");
		}else{
			builder = a_2.af(mContext, mTTID).a(request, mTTID);
		}
		builder.reqMethod(MethodEnum.POST);
		builder.addListener(listener).asyncRequest();
	}
	
}
