package com.lanmeto.anysharecloud;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @Title: WBShareActivity.java 
 * @Package com.lanmeto.anysharecloud 
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
