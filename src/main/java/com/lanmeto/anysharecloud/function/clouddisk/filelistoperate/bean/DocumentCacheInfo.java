/*
 * An ORMLite-mapped row of table t_document_base that caches one document's metadata, keyed by
 * docid. It converts to and from ANObjectItem by copying the fields of the same names one to one.
 * toANObjectItem also derives the directory flag from size, so a directory has to be stored with
 * size -1 to come back as a directory.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * docid is the id field, so a save with an existing docid writes to the same row.
 */
@DatabaseTable(tableName = "t_document_base")
public class DocumentCacheInfo  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/** 文件ID */
    @DatabaseField(id = true)
    public String docid;
    
    /** 文件类型 */
    @DatabaseField(columnName = "doctype")
    public String doctype;
    
    /** 类型名称 */
    @DatabaseField(columnName = "typeName")
    public String typeName;
    
    /** 文件名 */
    @DatabaseField(columnName = "docname")
    public String docname;
    
    /** 显示名 */
    @DatabaseField(columnName = "display")
    public String display;
    
    /**
     * Stored and copied without change in both directions.
     */
    @DatabaseField(columnName = "otag")
    public String otag;
    
	/** 父路径 */
    @DatabaseField(columnName = "parentPath")
	public String parentPath;
    
    /** 文件大小 */
    @DatabaseField(columnName = "size")
    public long size;
    
    /** 属性 */
    @DatabaseField(columnName = "attr")
    public int attr;
    
    /** 更新时间 */
    @DatabaseField(columnName = "modified")
	public long modified;
    
    /**
     * ORMLite uses this no-argument constructor to create instances when it reads rows.
     */
    public DocumentCacheInfo() {
    }
    
    public DocumentCacheInfo(String docid, String doctype, String typeName, String docname,
            String display, String otag, String parentPath, long size, int attr, long modified){
    	this.docid = docid;
    	this.doctype = doctype;
    	this.typeName = typeName;
    	this.docname = docname;
    	this.display = display;
    	this.otag = otag;
    	this.parentPath = parentPath;
    	this.size = size;
    	this.attr = attr;
    	this.modified = modified;
    }
    
    /**
     * No column holds the directory flag, so only the stored size of -1 brings it back in
     * toANObjectItem.
     */
    public DocumentCacheInfo(ANObjectItem objectItem){
    	docid = objectItem.docid;
    	doctype = objectItem.doctype;
    	typeName = objectItem.typeName;
    	docname = objectItem.docname;
    	display = objectItem.display;
    	otag = objectItem.otag;
    	parentPath = objectItem.mParentPath;
    	size = objectItem.size;
    	attr = objectItem.attr;
    	modified = objectItem.mModified;
    }
    
    public ANObjectItem toANObjectItem(){
    	ANObjectItem objectItem = new ANObjectItem();
    	objectItem.docid = docid;
    	objectItem.doctype = doctype;
    	objectItem.typeName = typeName;
    	objectItem.docname = docname;
    	objectItem.display = display;
    	objectItem.otag = otag;
    	objectItem.mParentPath = parentPath;
    	objectItem.size = size;
    	objectItem.attr = attr;
    	objectItem.mModified = modified;
    	// 大小为 -1 表示目录
    	objectItem.mIsDirectory = (size == -1);
    	return objectItem;
    }
    
}
