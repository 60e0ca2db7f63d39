package com.lanmeto.anysharecloud.common;

/**
 * 服务器地址配置。主机取系统属性 "anysharecloud.host"，默认 "localhost"
 */
public class Config {

	/**
	 * Read once when Config loads; changing the property later has no effect.
	 */
	private static final String HOST = System.getProperty("anysharecloud.host", "localhost");

	/** 用户服务器，主机:端口，无协议，无结尾'/' */
	public static final String mDomainIp = HOST + ":18080";
	/** 用户服务器地址，带协议，无结尾'/' */
	public static final String mDomain = "http://" + mDomainIp;
	/** 文档服务器主机，无协议，无端口 */
	public static final String mAnyShareDomainIp = HOST;
	/** entrydoc、redirect、quota 接口端口 */
	public static final String mPort = "9998";
	/** dir、file、link 接口端口 */
	public static final String mPortForList = "9123";
}
