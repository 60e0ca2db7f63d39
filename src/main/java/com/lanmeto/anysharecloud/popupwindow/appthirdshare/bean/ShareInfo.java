/*
 * Concrete share data type that adds nothing to the inherited fields.
 */
package com.lanmeto.anysharecloud.popupwindow.appthirdshare.bean;

public class ShareInfo extends AbsShareInfo {

}
