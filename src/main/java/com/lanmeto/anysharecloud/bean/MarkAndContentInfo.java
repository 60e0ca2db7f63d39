/*
 * Serializable record of one user's note on selected text: who wrote it, the selected text, the
 * note, and, when isAudio is set, the audio file name and length. Accessors only read and write
 * fields. toString joins the user name, selected text and note after Chinese labels.
 */
package com.lanmeto.anysharecloud.bean;

import java.io.Serializable;

public class MarkAndContentInfo implements Serializable {

    public String userName;//用户名
    public String userId;// 用户Id

    public String markInfo;//标注的内容

    public String mark;//评注的内容

    public boolean isAudio;//是否是音频笔记

    public String audioName;//音频的文件名

    public long audioTime;//音频的时长

    public long markTime;//评注的时间

    public long getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(String markInfo) {
        this.markInfo = markInfo;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        // This setter's parameter is named audio, so it writes isAudio without a this qualifier.
        isAudio = audio;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getMarkTime() {
        return markTime;
    }

    public void setMarkTime(long markTime) {
        this.markTime = markTime;
    }

    @Override
    public String toString() {
        // String concatenation prints any null field as the text null, and no separators are added
        // beyond the labels' own spacing.
        String str="用户名标注： "+
                userName +
                "选中的内容：   "+ markInfo+
                "标注内容:n  "+ mark;

        return str;
    }
}
