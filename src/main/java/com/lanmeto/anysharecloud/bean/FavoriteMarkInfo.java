/*
 * Serializable record of one mark entry, with the fields listed in the comment below. All of those
 * fields are strings, including isboring and isfunny, which are not booleans. The class adds a
 * markopen flag that defaults to false and has no accessor, plus int counters that default to 0.
 * Getters and setters only read and write fields, with no checks or conversion, so any value,
 * including null, is stored as given. count is a separate field and is not derived from
 * boringcount or funnycount anywhere in this class.
 */
package com.lanmeto.anysharecloud.bean;

import java.io.Serializable;

public class FavoriteMarkInfo implements Serializable {

    /**
     * groupid : 复习的id
     * id : 条目id
     * markclassname : 笔记名 -- 文件名
     * markinfo : 摘要
     * replace : 课目和老师
     * time : 标注时间
     * url : 文件地址
     * user : 创建者
     * webid : 文件id
     *          ##########
     * isboring  是否提交无聊
     * isfunny   是否提交有趣
     */

    public String groupid;
    public String id;
    public String markclassname;
    public String markinfo;
    public String replace;
    public String time;
    public String url;
    public String user;
    public String webid;

    public String isboring;

    public String isfunny;

    /**
     * Public flag with no getter or setter, read and written directly; it starts as false for
     * every new instance.
     */
    public boolean markopen=false;

    public int boringcount;

    public int funnycount;

    /**
     * Stored independently: setting boringcount or funnycount leaves count unchanged.
     */
    public int count;

    public int getBoringcount() {
        return boringcount;
    }

    public void setBoringcount(int boringcount) {
        this.boringcount = boringcount;
    }

    public int getFunnycount() {
        return funnycount;
    }

    public void setFunnycount(int funnycount) {
        this.funnycount = funnycount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMarkclassname() {
        return markclassname;
    }

    public void setMarkclassname(String markclassname) {
        this.markclassname = markclassname;
    }

    public String getMarkinfo() {
        return markinfo;
    }

    public void setMarkinfo(String markinfo) {
        this.markinfo = markinfo;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getWebid() {
        return webid;
    }

    public void setWebid(String webid) {
        this.webid = webid;
    }

    public String getIsfunny() {
        return isfunny;
    }

    public void setIsfunny(String isfunny) {
        this.isfunny = isfunny;
    }

    public String getIsboring() {
        return isboring;
    }

    public void setIsboring(String isboring) {
        this.isboring = isboring;
    }
}
