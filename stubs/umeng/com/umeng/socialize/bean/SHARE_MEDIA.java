// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
package com.umeng.socialize.bean;

/** The third-party platforms the app names. */
public enum SHARE_MEDIA {
	/**
	 * Only five values, whereas Umeng's enum names many more platforms.
	 */
	WEIXIN, WEIXIN_CIRCLE, SINA, QZONE, QQ
}
