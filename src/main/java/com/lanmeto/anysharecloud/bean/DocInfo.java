/*
 * Reads one document's JSON object into fields, with a default for each missing key, and copies
 * them into an ANObjectItem with the given type and parent path.
 */
package com.lanmeto.anysharecloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档信息的json字段解析
 */
public class DocInfo {
  public String mDocid;
  public String mName;
  public String mReversion;
  public long mSize;
  public long mModified;
  public int attr; // 权限值

  public DocInfo() {
  }

  public DocInfo(JSONObject jObject) {
    try {
      mDocid = jObject.getString("docid");
    } catch (JSONException e) {
      mDocid = "";
    }
    try {
      mName = jObject.getString("name");
    } catch (JSONException e) {
      mName = "";
    }
    try {
      mReversion = jObject.getString("rev");
    } catch (JSONException e) {
      mReversion = "";
    }
    try {
      mSize = jObject.getLong("size");
    } catch (JSONException e) {
      mSize = 0;
    }
    try {
      mModified = jObject.getLong("modified");
    } catch (JSONException e) {
      mModified = 0;
    }
    try {
      mModified = jObject.getLong("modified");
    } catch (JSONException e) {
      mModified = 0;
    }
    try {
      attr = jObject.getInt("attr");
    } catch (JSONException e) {
      // -1 marks a missing attr; ANObjectItem.setAttrState expands it to no permissions.
      attr = -1;
    }
  }

  /**
   * 解析json数据到ANObjectItem
   * 
   * @param doctype
   *          文件类型
   * @param parentPath
   *          父路径
   * @return
   */
  public ANObjectItem toANObjectItem(String doctype, String parentPath) {
    ANObjectItem stObjectItem = new ANObjectItem();
    stObjectItem.docid = mDocid;
    stObjectItem.doctype = doctype;
    stObjectItem.docname = mName;
    stObjectItem.display = mName;
    stObjectItem.otag = mReversion;
    stObjectItem.mParentPath = parentPath;
    stObjectItem.size = mSize;
    stObjectItem.attr = attr;
    stObjectItem.mModified = mModified;
    // A size of -1 is what marks a directory; any other size makes the item a file.
    stObjectItem.mIsDirectory = mSize == -1;
    return stObjectItem;
  }

}
