/*
 * Runs a bound download queue for cloud objects: tasks are restored from the task database on
 * creation, added through the binder's service reference, and launched by startDownload while free
 * slots remain (two at start). Each running task reports progress, completion or failure through a
 * TransportClient callback. The callback updates the shared task object, returns its slot and
 * calls startDownload again, while EventBus download events tell listeners to refresh. Unbinding
 * stops running tasks and saves the whole queue back as cancelled or failed.
 */
package com.lanmeto.anysharecloud.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.db.DownloadFileTaskManager;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("HandlerLeak")
public class DownLoadService extends Service {
	
	private DownloadFileTaskManager mDownloadQueueManager;
	private DownloadFileHistoryManager mDownloadFileManager;
	private Context mContext;
	private CacheUtil mCacheUtil;
	private ServiceBinder mBinder = null;
	// number of free download slots
	private volatile int mFreeDownloadSlots = 2;

	/**
	 * Live list shared with callers through getmDownloadQueue; it is null after onDestroy, and the
	 * queue-changing public methods other than HandleDownloadStateClick check for that first.
	 */
	private ArrayList<DownLoadTaskInfo> mDownloadQueue = null;
	/**
	 * Returns the same list object the service mutates, so a caller sees status and progress
	 * changes made by the download callbacks.
	 */
	public ArrayList<DownLoadTaskInfo> getmDownloadQueue() {
		return mDownloadQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Resets the budget to two concurrent downloads before any restored task is started.
		mFreeDownloadSlots = 2;
		
		mContext = this;
		mCacheUtil = new CacheUtil(mContext);
		mDownloadFileManager = new DownloadFileHistoryManager(mContext);
		mBinder = new ServiceBinder();
		mDownloadQueue = new ArrayList<DownLoadTaskInfo>();
		mDownloadQueueManager = new DownloadFileTaskManager(mContext);
		// startDownload only launches tasks whose status is WAITTING, so restored CANCEL or
		// FAILURE tasks stay listed but idle until their status changes.
		ArrayList<DownLoadTaskInfo> downloadtaskinfo = mDownloadQueueManager.getObjects();
		mDownloadQueue.addAll(downloadtaskinfo);
		if(mDownloadQueue.size()>0){
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
			startDownload();
		}
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	public boolean onUnbind(Intent intent) {
		DownloadFileTaskManager downloadQueueManager = new DownloadFileTaskManager(mContext);
		if(mDownloadQueue!=null&&mDownloadQueue.size()>0){
			// Every task is written back: a running transfer is stopped first, and any status
			// other than FAILURE becomes CANCEL, so a waiting task is also saved as cancelled.
			for(DownLoadTaskInfo taskinfo:mDownloadQueue){
				if(taskinfo.status == DownLoadTaskInfo.DOWNLOADING){
					taskinfo.transportClient.stopDownload();
				}
				if(taskinfo.status != DownLoadTaskInfo.FAILURE){
					taskinfo.status = DownLoadTaskInfo.CANCEL;
				}
				downloadQueueManager.insert(taskinfo);
			}
		}
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the queue null, the guarded public methods do nothing afterwards.
		mBinder = null;
		mDownloadQueue = null;
		mFreeDownloadSlots = 2;
		// A new history manager instance is created only to close the history database.
		DownloadFileHistoryManager manager = new DownloadFileHistoryManager(mContext);
		manager.closeDB();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/**
	 * Bound clients call getService to reach the public queue methods directly on this instance.
	 */
	public class ServiceBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}
	
	/**
	 * Ignores a task whose taskId is already queued, whatever that entry's status; otherwise it
	 * gives the task its own TransportClient, appends it and calls startDownload, which only
	 * launches it if its status is WAITTING and a slot is free.
	 */
	public void addTaskInQueue(DownLoadTaskInfo taskInfo){
		if(mDownloadQueue!=null){
			for(DownLoadTaskInfo taskitem:mDownloadQueue){
				if(taskInfo.taskId.equals(taskitem.taskId))
					return;
			}
			TransportClient transportClient = new TransportClient(mContext);
			taskInfo.transportClient = transportClient;
			mDownloadQueue.add(taskInfo);
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_ADDNEW));
			if(mDownloadQueue.size()>0){
				startDownload();
			}
		}
	}
	/**
	 * Runs in two passes: the first marks WAITTING tasks as DOWNLOADINGQUEUE in queue order,
	 * spending one slot each and stopping when none are left; the second starts every
	 * DOWNLOADINGQUEUE task. Example: with two slots and three waiting tasks, the first two start
	 * and the third stays WAITTING with zero slots left. With no slot or an empty queue it only
	 * posts an update event.
	 */
	private void startDownload() {
		if(mFreeDownloadSlots != 0&&mDownloadQueue.size()!=0){
			for(DownLoadTaskInfo taskinfo:mDownloadQueue){
				if(taskinfo.status== DownLoadTaskInfo.WAITTING){
					taskinfo.status = DownLoadTaskInfo.DOWNLOADINGQUEUE;
					mFreeDownloadSlots--;
					if(mFreeDownloadSlots == 0){
						break;
					}
				}
			}
			for(final DownLoadTaskInfo taskInfo:mDownloadQueue){
				if(taskInfo.status == DownLoadTaskInfo.DOWNLOADINGQUEUE){
					final ANObjectItem objectItem = taskInfo.objectItem;
					String desFilePath = mCacheUtil.getCacheFilePath(objectItem);
					// DOWNLOADING is the status the stop and delete methods look for when they
					// cancel a running transfer and return its slot.
					taskInfo.status = DownLoadTaskInfo.DOWNLOADING;
					taskInfo.transportClient.downloadNew(taskInfo.taskId, desFilePath, new TransportClient.FileDownloadCallBack() {
						@Override
						public void downloadOnDownloading(long downloadedSize,long fileSize,String speed) {
							// Float division before scaling keeps fractions: 512 of 2048 bytes
							// gives 0.25 * 100 = 25. A fileSize of 0 yields Infinity or NaN, which
							// the int cast turns into Integer.MAX_VALUE or 0.
							int percent = (int) (((float) downloadedSize / fileSize) * 100);
							taskInfo.progress = percent;
							// The total shown is the object's own size, not the fileSize reported
							// by the callback.
							String sizeprogress = String.format("%s / %s", SdcardFileUtil.FormetFileSize(downloadedSize),SdcardFileUtil.FormetFileSize(objectItem.size));
							taskInfo.sizeprogress = sizeprogress;
							// An empty speed keeps the last reported value instead of blanking it.
							if(!TextUtils.isEmpty(speed)){
								taskInfo.speed = speed;
							}
							// Posts only on even percentages to limit refreshes: 25 is skipped
							// while 26 posts, and repeated callbacks at the same even percent each
							// post again.
							if(percent%2==0){
								EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
							}
							
						}
						@Override
						public void downloadComplete() {
							taskInfo.status = DownLoadTaskInfo.FINISH;
							String sizeprogress = String.format("%s / %s", SdcardFileUtil.FormetFileSize(objectItem.getSize()),SdcardFileUtil.FormetFileSize(objectItem.getSize()));
							taskInfo.sizeprogress = sizeprogress;
							// The finished task leaves the in-memory queue, returns its slot and
							// loses its persisted task row, then is recorded in download history
							// before the next waiting task is started.
							deleteTaskInQueue(taskInfo);
							mFreeDownloadSlots++;
							mDownloadQueueManager.delete(taskInfo.taskId);
							mDownloadFileManager.insert(taskInfo.objectItem);
							
							EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_SUCCESS));
							startDownload();
						}
						@Override
						public void downloadFailure(ErrorInfo eInfo) {
							taskInfo.speed = "0KB/s";
							// With a connection the failure is final, since startDownload never
							// picks FAILURE tasks again. Without one the task goes back to
							// WAITTING with networkInterrupt set and its slot freed, but nothing
							// restarts it here; a later startDownload call, such as from
							// restartAllDownloadTaskForHasNetwork, resumes it.
							if(SystemUtil.hasInternetConnected(mContext)){
								taskInfo.status = DownLoadTaskInfo.FAILURE;
								mFreeDownloadSlots++;
								EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
								startDownload();
							}else{
								taskInfo.status = DownLoadTaskInfo.WAITTING;
								mFreeDownloadSlots++;
								taskInfo.networkInterrupt = true;
								// The tip follows the wifi_only preference, which reads as true
								// when unset.
								if(SharedPreference.getBoolean("wifi_only",true,mContext)){
									taskInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
								}else{
									taskInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_network, mContext);
								}
								EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
							} 
						}
					});
				}
			}
		}else{
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
		}
	}
	private void deleteTaskInQueue(DownLoadTaskInfo taskinfo) {
		if(mDownloadQueue!=null){
			mDownloadQueue.remove(taskinfo);
		}
	}
	/**
	 * Matches entries by taskId, so the argument need not be the same object, but the DOWNLOADING
	 * check and the cancel use the argument's own status and client. The persisted row and the
	 * cached file are removed even if no queue entry matched.
	 */
	public void deleteTaskInList(DownLoadTaskInfo taskinfo) {
		if(mDownloadQueue!=null){
			Iterator<DownLoadTaskInfo> it = mDownloadQueue.iterator();
			while(it.hasNext()){
				DownLoadTaskInfo temp = it.next();
				if(temp.taskId.equals(taskinfo.taskId)){
					if(taskinfo.status == DownLoadTaskInfo.DOWNLOADING){
						taskinfo.status = DownLoadTaskInfo.CANCEL;
						taskinfo.transportClient.stopDownload();
						// Only a running task holds a slot, so only then is one returned.
						mFreeDownloadSlots++;
					}
					// Removing through the iterator avoids a ConcurrentModificationException while
					// looping.
					it.remove();
				}
			}
			mDownloadQueueManager.delete(taskinfo.taskId);
			mCacheUtil.deleteCacheUtil(taskinfo.objectItem);
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
		}
	}
	/**
	 * The caller decides whether a slot was freed; passing true adds one before startDownload
	 * fills free slots with WAITTING tasks.
	 */
	public void HandleDownloadStateClick(boolean changeTaskNumber) {
		if(changeTaskNumber){
			mFreeDownloadSlots++;
		}
		startDownload();
	}
	/**
	 * Stops running transfers and parks every running, queued or waiting task as WAITTING with
	 * networkInterrupt set, so restartAllDownloadTaskForHasNetwork can later clear the flag. Only
	 * running tasks return a slot. The tip is the Wi-Fi one if a connection still exists or
	 * wifi_only is true, and otherwise the general network one.
	 */
	public void stopDownloadTaskForNoNetwork(boolean wifi_only){
		if(mDownloadQueue!=null){
			for(DownLoadTaskInfo downloadqueueInfo:mDownloadQueue){
				if(downloadqueueInfo.status == DownLoadTaskInfo.DOWNLOADING){
					downloadqueueInfo.transportClient.stopDownload();
					downloadqueueInfo.speed = "0KB/s";
					downloadqueueInfo.status = DownLoadTaskInfo.WAITTING;
					downloadqueueInfo.networkInterrupt = true;
					if(SystemUtil.hasInternetConnected(mContext)){
						downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
					}else if(wifi_only){
						downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
					}else{
						downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_network, mContext);
					}  
					mFreeDownloadSlots++;
				}else if(downloadqueueInfo.status == DownLoadTaskInfo.WAITTING||downloadqueueInfo.status == DownLoadTaskInfo.DOWNLOADINGQUEUE){
					downloadqueueInfo.status = DownLoadTaskInfo.WAITTING;
					downloadqueueInfo.networkInterrupt = true;
					if(SystemUtil.hasInternetConnected(mContext)){
						downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
					}else if(wifi_only){
						downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
					}else{
						downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_network, mContext);
					}  
				}
			}
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
		}
	}
	/**
	 * Parks tasks the same way as stopDownloadTaskForNoNetwork, but always with the Wi-Fi tip and
	 * without a connectivity check.
	 */
	public void stopDownloadTaskForSeting(){
		if(mDownloadQueue!=null){
			for(DownLoadTaskInfo downloadqueueInfo:mDownloadQueue){
				if(downloadqueueInfo.status == DownLoadTaskInfo.DOWNLOADING){
					downloadqueueInfo.status = DownLoadTaskInfo.WAITTING;
					downloadqueueInfo.transportClient.stopDownload();
					downloadqueueInfo.speed = "0KB/s";
					downloadqueueInfo.networkInterrupt = true;
					downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
					mFreeDownloadSlots++;
				}else if(downloadqueueInfo.status == DownLoadTaskInfo.WAITTING||downloadqueueInfo.status == DownLoadTaskInfo.DOWNLOADINGQUEUE){
					downloadqueueInfo.status = DownLoadTaskInfo.WAITTING;
					downloadqueueInfo.networkInterrupt = true;
					downloadqueueInfo.waitting_tip = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
				}
			}
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
		}
	}
	/**
	 * Clears the interrupt flag and tip on waiting tasks, then calls startDownload, which launches
	 * WAITTING tasks up to the free slots whether or not they were interrupted.
	 */
	public void restartAllDownloadTaskForHasNetwork(){
		if(mDownloadQueue!=null){
			for(DownLoadTaskInfo downloadqueueInfo:mDownloadQueue){
				if(downloadqueueInfo.status == DownLoadTaskInfo.WAITTING&&downloadqueueInfo.networkInterrupt){
					downloadqueueInfo.waitting_tip = "";
					downloadqueueInfo.networkInterrupt = false;
				}
			}
			EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE));
			startDownload();
		}
	}
	/**
	 * True if any task is WAITTING, DOWNLOADINGQUEUE or DOWNLOADING; FAILURE, CANCEL and FINISH
	 * tasks, or a null queue, give false.
	 */
	public boolean hasDownloadlingTask(){
		boolean hasTask = false;
		if(mDownloadQueue!=null){
			for(DownLoadTaskInfo downloadqueueInfo:mDownloadQueue){
				if(downloadqueueInfo.status == DownLoadTaskInfo.WAITTING||
						downloadqueueInfo.status == DownLoadTaskInfo.DOWNLOADING||
						downloadqueueInfo.status == DownLoadTaskInfo.DOWNLOADINGQUEUE){
					hasTask = true;
				}
			}
		}
		return hasTask;
	}
}
