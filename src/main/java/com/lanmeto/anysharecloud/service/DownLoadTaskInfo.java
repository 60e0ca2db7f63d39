/*
 * Holds one download task's state, shared between the download service, its transfer callbacks and
 * any reader of the queue.
 */
package com.lanmeto.anysharecloud.service;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;

import java.io.Serializable;

public class DownLoadTaskInfo implements Serializable{
	/**
	 * Status moves from WAITTING through DOWNLOADINGQUEUE to DOWNLOADING, then FINISH, FAILURE or
	 * CANCEL; network or settings stops return a task to WAITTING.
	 */
	public static final int WAITTING = 0;
	public static final int DOWNLOADINGQUEUE = 1;
	public static final int DOWNLOADING = 2;
	public static final int CANCEL = 3;
	public static final int FAILURE = 4;
	public static final int FINISH = 5;
	
	public ANObjectItem objectItem;
	private static final long serialVersionUID = 6037827824262847401L;
	public int status;
	public int progress;
	public String sizeprogress;
	public TransportClient transportClient;
	public boolean networkInterrupt = false;//等待状态是否是因为网络中断
	public String waitting_tip = "";
	public String taskId = "";
	public String speed = "";
	public String errormsg = "";
	
}
