/*
 * Holds one comment on a mark; type is TYPE_TEXT or TYPE_AUDIO, and isPlaying is view state the
 * comment adapter toggles.
 */
package com.lanmeto.anysharecloud.function.clouddisk.mark.bean;

public class TextMarkInfo {

    public static final String TYPE_TEXT = "1";
    public static final String TYPE_AUDIO = "2";


    public String time;//发布时间
    public String uuid;
    public String displayName;
    public String content;//评论内容
    public String id;
    public String markid;
    public boolean isPlaying = false;
    public String audioName;
    public String type;
    public String audioTime;
}
