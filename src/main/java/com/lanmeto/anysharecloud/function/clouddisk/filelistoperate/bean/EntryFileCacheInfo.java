/*
 * An ORMLite-mapped row of table t_entryfile_base that stores one document-info string per user,
 * with userid as the primary key.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "t_entryfile_base")
public class EntryFileCacheInfo  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/** 用户ID */
    @DatabaseField(id = true)
    public String userid;
    
    /** 文档信息 */
    @DatabaseField(columnName = "docinfos")
    public String docinfos;
    
    /**
     * ORMLite uses this no-argument constructor when it reads rows.
     */
    public EntryFileCacheInfo() {
    }
    
    public EntryFileCacheInfo(String userid, String docinfos){
    	this.userid = userid;
    	this.docinfos = docinfos;
    }
}
