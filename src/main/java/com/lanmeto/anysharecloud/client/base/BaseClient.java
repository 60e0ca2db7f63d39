/*
 * Shared base for the HTTP clients. The constructor gives each client its own HttpUtils and copies
 * the stored token and user IDs, which subclasses then attach to every request. The domain fields
 * are static, so every client reads the same values.
 */
package com.lanmeto.anysharecloud.client.base;

import android.content.Context;

import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** 
* @description 客户端接口实现抽象基类。
*/

public abstract class BaseClient {

	protected Context mContext;
	protected HttpUtils mHttpUtils;
	protected String tokenid;
	protected String userid;
	protected static String mDomain = Config.mDomainIp;
	protected static final String mASDomain = Config.mAnyShareDomainIp;

	protected BaseClient(Context context) {
		this.mContext = context;
		// 超时时间 15s
		mHttpUtils = new HttpUtils(15000);
		mHttpUtils.configRequestThreadPoolSize(15);
		// Read only once, here; a client built before the stored token or user ID changes keeps
		// sending the old values.
		tokenid = SharedPreference.getTokenId(context);
		userid = SharedPreference.getUserId(context);
	}

	/**
	 * 配置网络为https协议
	 */
	protected void configHttps() {
		SSLSocketFactory sf = null;
		try {
			// 系统信任的证书，校验主机名
			sf = SSLSocketFactory.getSocketFactory();
		} catch (Exception e) {

		}
		/**
		 * 配置https请求
		 */
		mHttpUtils.configSSLSocketFactory(sf);
	}

	// 停止请求
	protected void stopRequest(HttpHandler<?> handler) {
		if (null != handler) {
			handler.cancel();
		}
	}
}
