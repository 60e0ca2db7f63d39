/*
 * Plain holder for one guide page's title, detail text, drawable resource id and position.
 */
package com.lanmeto.anysharecloud.function.guide.bean;

public class GuideInfo {
    public int position;
    public String guide_title;
    public String guide_detail;
    public int guide_img_resurce;

}
