/*
 * Plain holder for the text, link and image data of one share.
 */
package com.lanmeto.anysharecloud.popupwindow.appthirdshare.bean;

public abstract class AbsShareInfo{
	public String shareTitle;
	public String shareDesc;
	public String shareUrl;
	public String imageUrl;
	public int resorceImage;
}
