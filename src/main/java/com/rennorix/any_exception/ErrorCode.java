/*
 * Integer error codes grouped by range: 6000xxx for platform login failures such as
 * authentication, entry document and quota, and 6010xxx for cloud-document failures such as
 * access, metadata, listing, link, search, thumbnail and user info.
 */
package com.rennorix.any_exception;

public class ErrorCode {
	
	//登陆平台验证失败
	public static final int EXCEPTION_USER_AUTH_INVALID	 	= 		6000001;

	public static final int EXCEPTION_USER_OAUTH_INVALID	= 		6000002;

	public static final int EXCEPTION_GET_ENTRYDOC_FAILURE 	= 		6000003;

	public static final int EXCEPTION_GET_QUOTA_FAILURE		= 		6000004;
	
	
	//云文档
	public static final int EXCEPTION_FILE_ACCESS_FAILED =6010001;
	
	public static final int EXCEPTION_FILE_NOT_EXIST =6010002;
	
	
	public static final int EXCEPTION_GET_METADATA_FAILURE =6010003;
	
	public static final int EXCEPTION_GET_LIST_FAILURE =6010004;
	
	public static final int EXCEPTION_GET_LINK_FAILURE =6010005;

	public static final int EXCEPTION_FILE_SEARCH_FAILURE=6010006;
	
	public static final int EXCEPTION_GET_THUMBNAIL_FAILURE =6010007;
	
	public static final int EXCEPTION_GET_USER_INFO_FAILURE =6010008;

		

}
