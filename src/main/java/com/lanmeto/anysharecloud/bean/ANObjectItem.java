/*
 * List entry for a file or folder: its id, names, size, modified time, parent path, UI state flags
 * and an int permission mask attr. setAttrState expands attr into attrList, one position per bit,
 * and getAutorite checks one position, so each check recomputes from attr. formatInfo and
 * getDrawable produce the row's text and icon. getImageUrl and getVideoImageUrl build thumbnail
 * request URLs that carry the token and user id.
 */
package com.lanmeto.anysharecloud.bean;

import android.annotation.SuppressLint;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 列表数据的具体Item信息数据结构
 */
public class ANObjectItem implements Cloneable, Serializable {
    private static final long serialVersionUID = -993601868521223394L;

    /**唯一标识符*/
    public String docid;

    /**文件类型*/
    public String doctype;
    /**文件类型名称*/
    public String typeName;

    /** 名称 */
    public String docname;

    /**显示名*/
    public String display;

    /**标签*/
    public String otag;

    /** 文件大小 */
    public long size;

    /** 本地缓存 */
    public boolean isCache;
    
    /** 时间 */
    public Long mModified;

    /** 父路径 */
    public String mParentPath;

    /** 是否Directory */
    public boolean mIsDirectory = true;

    /** groupKey */
    public String mGroupKey;

    /** 是否下载中 */
    public boolean isDownLoading = false;

    /** 是否显示操作menu */
    public boolean isShowOperation = false;

    /** 区分是否是真正的文件夹 */
    public boolean isTrueFolder=true;

    /** 是否包含四十种权限 */
    public boolean isFourtyAttr=true;

    //四十种权限
    public static final int LOCKING=1;
  	/**
  	 * These constants are positions in attrList passed to getAutorite, not bit values; for example
  	 * DISPLAY_ALLOW selects position 2.
  	 */
  	public static final int DISPLAY_ALLOW=2;
  	public static final int DISPLAY_REFUSE=3;
    public static final int PREVIEW_ALLOW=4;
  	public static final int PREVIEW_REFUSE=5;
    public static final int DOWNLOAD_ALLOW=6;
  	public static final int DOWNLOAD_REFUSE=7;
    public static final int CREATE_ALLOW=8;
  	public static final int CREATE_REFUSE=9;
    public static final int MODIFIED_ALLOW=10;
  	public static final int MODIFIED_REFUSE=11;
    public static final int DELETE_ALLOW=12;
  	public static final int DELETE_REFUSE=13;
  	public static final int ONLY_READ=0;
   /**
     * 类型，可为文件夹类型，上传文件项类型等
     */
    public int type = 0;

  	/**
  	 * Permission bit mask. DocInfo stores -1 when the JSON lacks attr, and setAttrState expands -1
  	 * to all zeros, meaning no permissions.
  	 */
  	public int attr;
    /**
     * Rebuilt from attr on every getAutorite call, so a list given through setAttrList is replaced
     * on the next check.
     */
    public ArrayList<Integer> attrList = new ArrayList<Integer>();
  	
    /**
     * 将attr拆分为二进制位列表（从低位开始，每位对应1、2、4、8...）
     * */
    public void setAttrState(){
      if (attrList != null) {
        attrList.clear();
      }
      int n=attr;
      // The do-while runs at least once, so attr 0 still yields one entry. For a negative attr, -1
      // % 2 is -1 (not 1), giving 0, and n / 2 becomes 0, ending the loop.
      do{
        int r=n%2;
        if(isFourtyAttr){
          attrList.add(r==1?1:0);
        }else{
          // When isFourtyAttr is false, two leading zeros are added and each bit is followed by a
          // 0, so bit i sits at position 2 + 2i. For example attr 5 gives [0,0,1,0,0,0,1,0]
          // instead of [1,0,1].
          if (attrList.size() == 0) {
            attrList.add(0);
            attrList.add(0);
          }
          attrList.add(r==1?1:0);
          attrList.add(0);
        }
        n/=2;
      }while(n>0);
    }

    /**
     * 根据传入的类型来判断 true:有权限 false:无权限
     * */
    public boolean getAutorite(int autoType) {
      setAttrState();
      boolean hasAuto=false;

      // Positions past the end of attrList count as no permission. For example attr 6 with
      // isFourtyAttr gives [0,1,1]: position 2 is true, and position 4 is false because the list
      // has only 3 entries.
      if (attrList.size() > 0 && attrList.size() > autoType) {
        if(attrList.get(autoType)==1){
          hasAuto=true;
        }else{
          hasAuto=false;
        }
      }
      return hasAuto;
    }

    /**
     * 格式化日期
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private String _formatDate() {
        // A missing time returns null, which formatInfo shows as a single space.
        if (mModified == null) {
            return null;
        }
        // Date takes milliseconds, so mModified is scaled down by 1000 first; for example
        // 5,000,000 becomes 5,000 ms after the epoch.
        long lastmodify = mModified / 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(lastmodify));
    }

    /**
     * 格式化日期和文件大小
     * @return
     */
    public String formatInfo() {
        final String info = "%s %s";
        String date = _formatDate();
        String size = SdcardFileUtil.FormetFileSize(getSize());
        // Date and size are joined by one space, and a null part is replaced by a single space.
        return String.format(info, (date == null) ? " " : date, (size == null) ? " " : size);
    }

    /**
     * 获取文件类型对应的资源id
     * @return
     */
    public int getDrawable() {
        // Directories always get the folder icon; files get an icon chosen from docname.
        return mIsDirectory ? R.drawable.directory_normal : SdcardFileUtil.getFileDrawable(docname);
    }

    public String getImageUrl(String tokenId, String userId, int width, int height, int qality) {
        StringBuilder str = new StringBuilder();
        str.append("https://");
        // The q parameter is percent-encoded JSON (%22 is a double quote) holding docid, width,
        // height and quality. It is sent to Config.mAnyShareDomainIp on port 4443.
        str.append(Config.mAnyShareDomainIp).append(":4443/api/efshttp/file?method=thumbnail&q={%22docid%22:%22").append(docid);
        str.append("%22,%22width%22:").append(width).append(",%22height%22:").append(height).append(",%22quality%22:").append(qality).append("}");
        str.append("&tokenid=").append(tokenId).append("&userid=").append(userId);
        return str.toString();
    }

    public String getVideoImageUrl(String tokenId, String userId) {
        StringBuilder str = new StringBuilder();
        str.append("https://");
        // This URL encodes braces, colon and comma as well as the quotes, and carries docid plus a
        // rev key whose value is appended with nothing between its quotes.
        str.append(Config.mAnyShareDomainIp).append(":4443/api/efshttp/file?method=playthumbnail&q=%7B%22docid%22%3A%22").append(docid);
        str.append("%22%2C%22rev%22%3A%22").append("%22%7D");
        str.append("&tokenid=").append(tokenId).append("&userid=").append(userId);
        return str.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getOtag() {
        return otag;
    }

    public void setOtag(String otag) {
        this.otag = otag;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public Long getmModified() {
        return mModified;
    }

    public void setmModified(Long mModified) {
        this.mModified = mModified;
    }

    public String getmParentPath() {
        return mParentPath;
    }

    public void setmParentPath(String mParentPath) {
        this.mParentPath = mParentPath;
    }

    public boolean ismIsDirectory() {
        return mIsDirectory;
    }

    public void setmIsDirectory(boolean mIsDirectory) {
        this.mIsDirectory = mIsDirectory;
    }

    public String getmGroupKey() {
        return mGroupKey;
    }

    public void setmGroupKey(String mGroupKey) {
        this.mGroupKey = mGroupKey;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean isDownLoading) {
        this.isDownLoading = isDownLoading;
    }

    public boolean isShowOperation() {
        return isShowOperation;
    }

    public void setShowOperation(boolean isShowOperation) {
        this.isShowOperation = isShowOperation;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public ArrayList<Integer> getAttrList() {
        return attrList;
    }

    public void setAttrList(ArrayList<Integer> attrList) {
        this.attrList = attrList;
    }

}
