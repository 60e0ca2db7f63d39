/*
 * Serializable holder of a file's size, name, two timestamps, editor, revision string and a list
 * of authrequest strings.
 */
package com.lanmeto.anysharecloud.bean.download;

import java.io.Serializable;
import java.util.ArrayList;

public class OsDownloadInfo implements Serializable {
	private static final long serialVersionUID = -137554777464212704L;

	public long size;
	public String name;
	public long modified;
	public long client_mtime;
	public String editor;
	public String rev;
	public ArrayList<String> authrequest;
}
