/*
 * Event types for upload, download, rename and new-message notices, each a separate class so a
 * receiver can tell them apart by type. The upload and download codes reuse the values 1000 to
 * 1003, so an eventtype is only meaningful together with its event class.
 */
package com.lanmeto.anysharecloud.bean;

import com.lanmeto.anysharecloud.service.UploadTaskInfo;

/**
 * 事件类
 */
public interface Events {

	/** 上传事件 */
	public static class UploadEvent {
		/** 某个文件添加到上传队列时调用 */
		public static final int EVENT_UPLOAD_ADDNEW = 1000;
		/** 更新进度时调用 */
		public static final int EVENT_UPLOAD_UPDATE = 1001;
		/** 上传成功时调用 */
		public static final int EVENT_UPLOAD_SUCCESS = 1002;
		/** 所有上传任务都完成的时候调用 */
		public static final int EVENT_UPLOAD_ALL_SUCCESS = 1003;
		/** 刷新列表 */
		public static final int EVENT_UPLOAD_REFRESH_LISTVIEW = 1004;

		/** 事件类型 */
		public int eventtype;

		/**
		 * Set only by the three-argument constructor; the one-argument form leaves item and
		 * taskInfo null.
		 */
		public ANObjectItem item;
		public UploadTaskInfo taskInfo;

		public UploadEvent(int eventtype) {
			super();
			this.eventtype = eventtype;
		}

		public UploadEvent(int eventtype, ANObjectItem item, UploadTaskInfo taskInfo) {
			super();
			this.eventtype = eventtype;
			this.item = item;
			this.taskInfo = taskInfo;
		}
	}

	/** 下载事件 */
	public static class DownloadEvent {
		/** 某个文件添加到下载队列时调用 */
		public static final int EVENT_DOWNLOAD_ADDNEW = 1000;
		/** 更新进度时调用 */
		public static final int EVENT_DOWNLOAD_UPDATE = 1001;
		/** 下载成功时调用 */
		public static final int EVENT_DOWNLOAD_SUCCESS = 1002;
		/** 所有下载任务都完成的时候调用 */
		public static final int EVENT_DOWNLOAD_ALL_SUCCESS = 1003;

		/** 事件类型 */
		public int eventtype;

		/**
		 * Download events carry only their type code, with no item or task attached.
		 */
		public DownloadEvent(int eventtype) {
			super();
			this.eventtype = eventtype;
		}
	}

	/** 重命名事件 */
	public static class RenameEvent {

	}

	/** 消息通知事件 */
	public static class NewMessageEvent {

	}
}
