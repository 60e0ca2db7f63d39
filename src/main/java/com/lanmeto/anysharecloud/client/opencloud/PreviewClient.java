/*
 * Asks the server for playback info on one revision of a document at a chosen definition, and
 * polls until the server reports it playable. onLinePlayerDeal posts the request. Its success
 * handler either sends the same request again, reports the playable result, or reports a parse
 * error. The newest handler is kept in a field so that stopOnLinePlayer can cancel whichever poll
 * is in flight.
 */
package com.lanmeto.anysharecloud.client.opencloud;

import android.content.Context;

import com.lanmeto.anysharecloud.client.base.BaseClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Preview APIs.
 */
public class PreviewClient extends BaseClient {
	private static final String mPortForList = Config.mPortForList;
	private static final String API_EACP_URL = "http://%s:%s/v1/%s";
	private HttpHandler<String> mLinePlayerHandler;

	public PreviewClient(Context context) {
		super(context);
	}

	/**
	 * Credentials go in the query string, and the document fields go in a UTF-8 JSON body of the
	 * form {"docid","rev","definition"}. The handler returned here belongs to the first request
	 * only; later polls replace mLinePlayerHandler, so call stopOnLinePlayer to end the polling.
	 */
	public HttpHandler<String> onLinePlayerDeal(final String docid, final String rev, final String definition,
			final OnLinePlayerDealCallBack onLinePlayerDealCallBack) {
		String url = String.format(API_EACP_URL, mASDomain, mPortForList, "file");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "playinfo");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("tokenid", tokenid);
		params.addHeader("User-Agent", "Android");

		try {
			JSONObject paramsJSON = new JSONObject();
			paramsJSON.put("docid", docid);
			paramsJSON.put("rev", rev);
			paramsJSON.put("definition", definition);
			params.setBodyEntity(new StringEntity(paramsJSON.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}
		mLinePlayerHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject responeseJSON = new JSONObject(responseInfo.result);
					// A status other than 0, 1 or 2 matches no case, so neither callback fires and
					// the polling simply ends.
					switch (responeseJSON.getInt("status")) {
					case 0:
					case 1:
						// 尚未可播放，重新请求
						onLinePlayerDeal(docid, rev, definition, onLinePlayerDealCallBack);
						break;
					case 2:// 可以播放
						if (onLinePlayerDealCallBack != null) {
							onLinePlayerDealCallBack.onLinePlayerSuccess(responseInfo.result, definition);
						}
						break;
					}
				} catch (JSONException e) {
					if (onLinePlayerDealCallBack != null) {
						onLinePlayerDealCallBack.onLinePlayerFailure(new HttpException(e), e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (onLinePlayerDealCallBack != null) {
					onLinePlayerDealCallBack.onLinePlayerFailure(error, msg);
				}
			}

		});
		return mLinePlayerHandler;

	}

	/**
	 * Cancelling the newest poll is enough, because each poll is only started from the success
	 * callback of the one before it.
	 */
	public void stopOnLinePlayer() {
		if (null != mLinePlayerHandler) {
			mLinePlayerHandler.cancel();
		}
	}

	public interface OnLineTextPreviewCallBack {
		void onLinePlayerSuccess(String result);

		void onLinePlayerFailure(Exception e, String strMsg);

	}

	public interface OnLinePlayerDealCallBack {
		/**
		 * 可播放
		 * 
		 * @param result
		 * @param definition
		 */
		void onLinePlayerSuccess(String result, String definition);

		/**
		 * 请求失败
		 * 
		 * @param e
		 * @param strMsg
		 */
		void onLinePlayerFailure(Exception e, String strMsg);

		/**
		 * 转码中
		 * 
		 * @param isTranscoding
		 */
		void OnLineTranscoding(boolean isTranscoding);

	}

}
