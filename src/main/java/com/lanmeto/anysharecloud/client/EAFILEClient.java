/*
 * Concrete BaseClient that adds no requests of its own; it only exposes the shared static domain
 * that the clients build their URLs from.
 */
package com.lanmeto.anysharecloud.client;

import android.content.Context;

import com.lanmeto.anysharecloud.client.base.BaseClient;

/** 
* @description 客户端接口实现类。
*/
public class EAFILEClient extends BaseClient {

	public EAFILEClient(Context context) {
		super(context);
	}

	public String getmDomain() {
		return mDomain;
	}
	
	

}
