/*
 * Runs a bound Android service that keeps a queue of file upload tasks and sends at most two to
 * the server at a time. Tasks enter through addTaskInQueue or are reloaded from the task database
 * in onCreate. They wait in mUploadQueue until startUpload moves them into mOnUploadingQueue and
 * starts each one on its own TransportClient. Upload callbacks post Messages to the handler, which
 * drops finished tasks, moves failed ones back to the wait queue, calls startUpload again and
 * broadcasts each change as an EventBus UploadEvent. onUnbind writes every unfinished task back to
 * the database as paused.
 */
package com.lanmeto.anysharecloud.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;
import com.lanmeto.anysharecloud.db.UploadFileHistoryManager;
import com.lanmeto.anysharecloud.db.UploadFileTaskManager;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.libcommon.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class UploadService extends Service {

    /**
     * Task database helper created in onCreate; initUploadTask reads the saved tasks through it
     * and then clears them.
     */
    private UploadFileTaskManager uplaodFileTaskManager;
    /**
     * Replaced by a new instance on every successful upload in _updateUploadFileData.
     */
    private UploadFileHistoryManager uploadFileHistoryManager;

    /**
     * 任务队列
     */
    private ArrayList<UploadTaskInfo> mUploadQueue = null;
    /**
     * 正在上传的队列
     */
    private ArrayList<UploadTaskInfo> mOnUploadingQueue = null;

    /**
     * Returns the live list rather than a copy, so callers see, and can change, the queue the
     * service works on.
     */
    public ArrayList<UploadTaskInfo> getmUploadQueue() {
        return mUploadQueue;
    }

    /**
     * Also the live list; its size is what startUpload uses to count busy upload slots.
     */
    public ArrayList<UploadTaskInfo> getmOnUploadingQueue() {
        return mOnUploadingQueue;
    }

    private Context mContext;

    /**
     * Message.what codes read only by the handler's switch, so only their distinctness matters.
     */
    private static final int UPLOAD_STATUS_UPDATE = 0;// 上传进度更新
    private static final int UPLOAD_STATUS_SUCCESS = 1;// 上传成功
    private static final int UPLOAD_STATUS_FAILED = 2;// 上传失败
    private static final int UPLOAD_STATUS_FAILED_FORBIDDEN = 4;//上传权限不够
    private static final int ALL_UPLOAD_SUCCESS = 3;//全部上传完成
    private static final int UPLOAD_PAUSE = 5;// 上传暂停


    /**
     * 上传回调
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_STATUS_SUCCESS:// 上传文件成功,去掉上传列表
                    @SuppressWarnings("unchecked")
					ArrayList<Object> list = (ArrayList) msg.obj;
                    UploadTaskInfo taskinfo = (UploadTaskInfo) list.get(0);
                    ANObjectItem uploadAnItem = (ANObjectItem) list.get(1);
                    // Freeing the slot before startUpload lets the next waiting task take it.
                    mOnUploadingQueue.remove(taskinfo);

                    startUpload();

                    // 上传完成事件
                    EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_SUCCESS, uploadAnItem, taskinfo));
                    break;
                case UPLOAD_STATUS_FAILED:// 上传失败
                    // Both failure codes go through deleteTaskInList, which marks the task FAILURE
                    // and moves it back to the wait queue.
                    UploadTaskInfo taskinfoFailed = (UploadTaskInfo) msg.obj;
                    deleteTaskInList(taskinfoFailed);
                    break;
                case ALL_UPLOAD_SUCCESS://全部上传完成
                    EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_ALL_SUCCESS));
                    break;
                case UPLOAD_STATUS_UPDATE:
                    // 上传进度更新事件
                    EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_UPDATE));
                    break;
                case UPLOAD_STATUS_FAILED_FORBIDDEN://权限不够
                    UploadTaskInfo taskinfoFailedForbidden = (UploadTaskInfo) msg.obj;
                    deleteTaskInList(taskinfoFailedForbidden);
                    break;
                case UPLOAD_PAUSE:// 上传暂停
                    EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));
                    break;
            }
        }
    };
    private ServiceBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        mBinder = new ServiceBinder();
        // The queues must exist before initUploadTask, which adds the reloaded tasks to
        // mUploadQueue.
        mUploadQueue = new ArrayList<UploadTaskInfo>();
        mOnUploadingQueue = new ArrayList<UploadTaskInfo>();
        //1、初始化数据库
        uplaodFileTaskManager = new UploadFileTaskManager(mContext);
        //2、初始化数据库中记录的任务
        initUploadTask();

        // 任务数量变化事件
        EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_ADDNEW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 断开连接，将未完成任务存入数据库
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Each waiting and uploading task has its transfer stopped, is marked PAUSE and is saved,
        // so initUploadTask restores it on the next onCreate; a new UploadFileTaskManager is
        // created for each insert.
        if (mUploadQueue != null && mUploadQueue.size() > 0) {
            for (UploadTaskInfo taskinfo : mUploadQueue) {
                taskinfo.getTransportClient().stopUpload();
                taskinfo.status = UploadTaskInfo.PAUSE;// 存为暂停状态
                new UploadFileTaskManager(mContext).insertUploadTask(taskinfo);
            }
        }

        if (mOnUploadingQueue != null && mOnUploadingQueue.size() > 0) {
            for (UploadTaskInfo taskinfo : mOnUploadingQueue) {
                taskinfo.getTransportClient().stopUpload();
                taskinfo.status = UploadTaskInfo.PAUSE;// 存为暂停状态
                new UploadFileTaskManager(mContext).insertUploadTask(taskinfo);
            }
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Queues are dropped here, so only tasks saved by onUnbind outlive the service.
        mBinder = null;

        mUploadQueue = null;
        mOnUploadingQueue.clear();
        mOnUploadingQueue = null;

        new UploadFileTaskManager(mContext).closeDB();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returned from onBind so that a bound client can call getService and use the public queue
     * methods directly.
     */
    public class ServiceBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * 初始化未完成任务
     */
    private void initUploadTask() {
        // Saved tasks are deleted from the database right after loading so they are not loaded
        // twice. Each one gets a new TransportClient and keeps its saved status, so a task stored
        // as PAUSE stays paused until startPauseUploadTask sets it to WAITTING.
        ArrayList<UploadTaskInfo> taskinfoList = uplaodFileTaskManager.getObjects();
        if (taskinfoList.size() > 0) {
            uplaodFileTaskManager.deleteAll();
            for (UploadTaskInfo info : taskinfoList) {
                TransportClient transportClient = new TransportClient(mContext);
                info.setTransportClient(transportClient);
                mUploadQueue.add(info);
            }
        }
    }

    /**
     * 增加task到任务队列，启动上传
     *
     * @param taskInfo
     */
    public void addTaskInQueue(UploadTaskInfo taskInfo) {
        // Both queues are recreated if null, because onDestroy sets them to null.
        if (mUploadQueue == null) {
            mUploadQueue = new ArrayList<UploadTaskInfo>();
        }
        if (mOnUploadingQueue == null) {
            mOnUploadingQueue = new ArrayList<UploadTaskInfo>();
        }

        //防止重复执行
        for (UploadTaskInfo taskitem : mUploadQueue) {
            if (taskInfo.getTaskId().equals(taskitem.getTaskId())) {
                return;
            }
        }
        for (UploadTaskInfo taskitem : mOnUploadingQueue) {
            if (taskInfo.getTaskId().equals(taskitem.getTaskId())) {
                return;
            }
        }

        TransportClient transportClient = new TransportClient(mContext);
        taskInfo.setTransportClient(transportClient);
        mUploadQueue.add(taskInfo);
        if (mUploadQueue.size() > 0) {
            startUpload();
        }

        // 任务数量变化事件
        EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_ADDNEW));
    }

    /**
     * 启动上传，最多同时上传两个任务。
     */
    private void startUpload() {
        // 如果所有任务传输完毕，或添加的文件为空，提示上传完毕
        if (mUploadQueue.size() >= 1 || mOnUploadingQueue.size() >= 1) {
            //判断正在上传是不是只有一个文件
            switch (mOnUploadingQueue.size()) {
                // With no upload running, the wait queue is scanned in order and the first two
                // WAITTING tasks are taken, while paused or failed ones are skipped and stay
                // queued. Example: for the queue [PAUSE A, WAITTING B, WAITTING C, WAITTING D], B
                // and C move to the slots and A and D remain.
                case 0:
                    for (UploadTaskInfo taskinfo : mUploadQueue) {
                        if (taskinfo.getStatus() != UploadTaskInfo.WAITTING) {
                            continue;
                        } else {
                            mOnUploadingQueue.add(taskinfo);
                            if (mOnUploadingQueue.size() == 2) {
                                break;
                            }
                        }
                    }
                    // Removal happens after the loop because removing from mUploadQueue inside its
                    // for-each would throw ConcurrentModificationException.
                    mUploadQueue.removeAll(mOnUploadingQueue);
                    break;
                // With one slot busy, only the head of the wait queue is considered; if the head
                // is not WAITTING, no second task starts even when a later one is. With two busy
                // slots nothing is added.
                case 1:
                    if (mUploadQueue.size() > 0) {
                        UploadTaskInfo taskInfo = mUploadQueue.get(0);
                        if (taskInfo.getStatus() == UploadTaskInfo.WAITTING) {
                            mOnUploadingQueue.add(taskInfo);
                            mUploadQueue.remove(taskInfo);
                        }
                    }
                    break;
            }

            // Only WAITTING tasks are started, so a task already UPLOADING in a slot is left alone
            // on repeated passes.
            for (UploadTaskInfo taskInfo : mOnUploadingQueue) {
                //启动上传任务
                if (taskInfo.getStatus() == UploadTaskInfo.WAITTING) {
                    final UploadFileInfo uploadItem = taskInfo.getUploadItem();
                    final ANObjectItem parentItem = taskInfo.getParentItem();
                    final String filePath = uploadItem.mFilePath;

                    final File uploadFile = new File(filePath);

                    // An unreadable file is reported as failed and the method returns at once; the
                    // handler's failure path calls startUpload again for the remaining tasks.
                    if (!uploadFile.canRead()) {
                        Message msgss = Message.obtain();
                        msgss.obj = taskInfo;
                        msgss.what = UPLOAD_STATUS_FAILED;
                        handler.sendMessage(msgss);
                        return;
                    }

                    try {
                        // The status is set before the transfer begins so that the next
                        // startUpload pass does not start this task a second time.
                        taskInfo.setStatus(UploadTaskInfo.UPLOADING);
                        taskInfo.getTransportClient().startUpload(parentItem.docid, uploadFile, new TransportClient.FileUploadCallBack() {

                            @Override
                            public void uploadOnUploading(int percent) {
                            }

                            @Override
                            public void uploadOnUploading(long uploaded, long fileSize, String speed) {
                                // Float division keeps the fraction before scaling. Example: 512
                                // of 2048 bytes gives 0.25 × 100 = 25.
                                int progress = (int) (((float) uploaded / fileSize) * 100);
                                taskInfo.setProgress(progress);
                                taskInfo.speed = speed;

                                String sizeprogress = String.format("%s / %s", SdcardFileUtil.FormetFileSize(uploaded), SdcardFileUtil.FormetFileSize(fileSize));
                                taskInfo.sizeprogress = sizeprogress;

                                // Only even percentages post an update, which roughly halves the
                                // list refreshes; repeated callbacks at the same even value each
                                // post again.
                                if (progress % 2 == 0) {
                                    handler.sendEmptyMessage(UPLOAD_STATUS_UPDATE);
                                }
                            }

                            @Override
                            public void uploadPause(Exception e, String msg) {
                                Message msgs = Message.obtain();
                                msgs.obj = taskInfo;
                                msgs.what = UPLOAD_PAUSE;
                                handler.sendMessage(msgs);
                            }

                            @Override
                            public void uploadComplete(String gns, String rev, long modified, String name) {
                                // FINISH is set on the callback's thread before the handler
                                // removes the task from its slot.
                                taskInfo.setStatus(UploadTaskInfo.FINISH);

                                Message msg = Message.obtain();

                                ANObjectItem item = new ANObjectItem();
                                item.docname = name;
                                item.size = uploadItem.mSize;
                                item.docid = gns;
                                item.otag = rev;
                                item.doctype = parentItem.doctype;
                                item.mModified = modified;
                                item.mIsDirectory = false;
                                item.attr = 268457300;
                                item.mParentPath = parentItem.docid;

                                ArrayList<Object> list = new ArrayList<Object>();
                                list.add(taskInfo);
                                list.add(item);
                                msg.obj = list;
                                msg.what = UPLOAD_STATUS_SUCCESS;
                                handler.sendMessage(msg);

                                // The history record is written on the callback's thread, after
                                // the success message has been queued.
                                _updateUploadFileData(item);
                            }

                            @Override
                            public void uploadFailure(ErrorInfo eInfo) {
                                // 网络断开时，停止传输
                                if (!SystemUtil.hasInternetConnected(mContext)) {
                                    // 取消上传
                                    taskInfo.getTransportClient().stopUpload();
                                } else {
                                    Message msgs = Message.obtain();
                                    msgs.obj = taskInfo;
                                    taskInfo.msg = "上传失败";
                                    // The quota-full code gets its own message; every other code
                                    // keeps the generic one.
                                    if (eInfo.errorCode == HttpErrorCode.ERROR_CODE_403001) {
                                        taskInfo.msg = "上传失败,配额已满";
                                    }
                                    msgs.what = UPLOAD_STATUS_FAILED;
                                    handler.sendMessage(msgs);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // 启动失败，按上传失败处理
                        Message msgs = Message.obtain();
                        msgs.obj = taskInfo;
                        taskInfo.msg = "上传失败";
                        msgs.what = UPLOAD_STATUS_FAILED;
                        handler.sendMessage(msgs);
                    }
                }
            }
        } else {
            // 发送全部上传完成消息
            handler.sendEmptyMessage(ALL_UPLOAD_SUCCESS);
        }
    }

    /**
     * 暂停上传
     */
    public void onPauseUploadTask(UploadTaskInfo taskinfo) {

        // A waiting task is only marked PAUSE in place, so startUpload skips it.
        if (mUploadQueue != null) {
            for (UploadTaskInfo temp : mUploadQueue) {
                if (temp.getTaskId().equals(taskinfo.getTaskId())) {
                    temp.setStatus(UploadTaskInfo.PAUSE);
                    break;
                }
            }
        }

        if (mOnUploadingQueue != null) {
            // An uploading task is stopped and moved to the end of the wait queue, which frees its
            // slot; the break right after remove keeps the for-each from continuing over the
            // changed list.
            for (UploadTaskInfo temp : mOnUploadingQueue) {
                if (temp.getTaskId().equals(taskinfo.getTaskId())) {
                    temp.getTransportClient().stopUpload();

                    temp.setStatus(UploadTaskInfo.PAUSE);
                    mOnUploadingQueue.remove(temp);
                    mUploadQueue.add(temp);
                    break;
                }
            }
        }

        EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));

        // Fills the slot that may have just been freed.
        startUpload();
    }

    /**
     * 开始上传
     */
    public void startPauseUploadTask(UploadTaskInfo taskinfo) {
        // Only tasks in the wait queue can be resumed. Moving the task to index 0 matters because,
        // with one slot busy, startUpload looks only at the head. The return right after
        // reordering stops the for-each on the modified list.
        if (mUploadQueue != null) {
            for (UploadTaskInfo temp : mUploadQueue) {
                if (temp.getTaskId().equals(taskinfo.getTaskId())) {
                    temp.setStatus(UploadTaskInfo.WAITTING);
                    mUploadQueue.remove(temp);
                    mUploadQueue.add(0, temp);

                    EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));

                    startUpload();
                    return;
                }
            }
        }
    }

    /**
     * 删除上传任务
     */
    public void deleteTask(UploadTaskInfo taskinfo) {
        // The iterator's remove is used because the list is being iterated. The
        // mOnUploadingQueue.remove call has no effect when the task is not in that list.
        if (mUploadQueue != null) {
            Iterator<UploadTaskInfo> it = mUploadQueue.iterator();
            while (it.hasNext()) {
                UploadTaskInfo temp = it.next();
                if (temp.getTaskId().equals(taskinfo.getTaskId())) {
                    mOnUploadingQueue.remove(temp);
                    it.remove();
                    break;
                }
            }
        }

        // A task in a slot is removed only while it is UPLOADING; its transfer is stopped and its
        // client is cleared.
        if (mOnUploadingQueue != null) {
            for (UploadTaskInfo temp : mOnUploadingQueue) {
                if (temp.getTaskId().equals(taskinfo.getTaskId()) && temp.getStatus() == UploadTaskInfo.UPLOADING) {
                    temp.getTransportClient().stopUpload();
                    temp.setTransportClient(null);
                    mOnUploadingQueue.remove(temp);
                    break;
                }
            }
        }

        EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));

        startUpload();
    }

    /**
     * 将上传中的任务标记为失败并移回任务队列
     *
     * @param taskinfo
     */
    public void deleteTaskInList(UploadTaskInfo taskinfo) {
        // The task keeps its progress, becomes FAILURE and goes to the end of the wait queue.
        // startUpload will not pick it again until startPauseUploadTask sets it back to WAITTING.
        if (mOnUploadingQueue != null) {
            for (UploadTaskInfo temp : mOnUploadingQueue) {
                if (temp.getTaskId().equals(taskinfo.getTaskId())) {
                    temp.status = UploadTaskInfo.FAILURE;
                    temp.getTransportClient().stopUpload();
                    mOnUploadingQueue.remove(temp);
                    mUploadQueue.add(temp);
                    break;
                }
            }

            EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));

            startUpload();
        }
    }

    /**
     * 无网络停止上传
     */
    public void stopAllUploadTaskForNoNetwork(boolean isWIFIonly) {
        // Waiting tasks are only flagged; uploading tasks are also stopped but keep their slot and
        // status for restartAllUploadTaskForHasNetwork.
        if (mUploadQueue != null) {
            for (UploadTaskInfo temp : mUploadQueue) {
                temp.netWorkIsConnect = false;
                temp.isWIFTOnly = isWIFIonly;
            }
        }

        if (mOnUploadingQueue != null) {
            for (UploadTaskInfo temp : mOnUploadingQueue) {
                temp.netWorkIsConnect = false;
                temp.isWIFTOnly = isWIFIonly;
                temp.getTransportClient().stopUpload();
            }
        }

        EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));
    }

    /**
     * 重启上传
     */
    public void restartAllUploadTaskForHasNetwork() {
        // Every task's client is stopped and replaced by a new TransportClient. Slot tasks are set
        // back to WAITTING so the startUpload call at the end starts them again, while waiting
        // tasks keep their status.
        if (mUploadQueue != null) {
            for (UploadTaskInfo temp : mUploadQueue) {
                temp.netWorkIsConnect = true;
                temp.getTransportClient().stopUpload();
                temp.setTransportClient(null);

                TransportClient transportClient = new TransportClient(mContext);
                temp.setTransportClient(transportClient);
            }
        }

        if (mOnUploadingQueue != null) {
            for (UploadTaskInfo temp : mOnUploadingQueue) {
                temp.getTransportClient().stopUpload();
                temp.setTransportClient(null);

                TransportClient transportClient = new TransportClient(mContext);
                temp.setTransportClient(transportClient);

                temp.setStatus(UploadTaskInfo.WAITTING);

                temp.netWorkIsConnect = true;
            }
        }

        EventBus.getDefault().post(new Events.UploadEvent(Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW));

        startUpload();
    }

    /**
     * Returns true if a slot holds an UPLOADING task or the wait queue holds a WAITTING one;
     * paused, failed and finished tasks are not counted, and a null queue is skipped.
     */
    public boolean hasUploadlingTask() {
        boolean hasTask = false;

        if (mOnUploadingQueue != null) {
            for (UploadTaskInfo info : mOnUploadingQueue) {
                if (info.status == UploadTaskInfo.UPLOADING || info.status == UploadTaskInfo.UPLOADING) {
                    hasTask = true;
                    return hasTask;
                }
            }

            if (mUploadQueue != null) {
                for (UploadTaskInfo info : mUploadQueue) {
                    if (info.status == UploadTaskInfo.WAITTING) {
                        hasTask = true;
                        return hasTask;
                    }
                }
            }
        } else {
            if (mUploadQueue != null) {
                for (UploadTaskInfo info : mUploadQueue) {
                    if (info.status == UploadTaskInfo.WAITTING) {
                        hasTask = true;
                        return hasTask;
                    }
                }
            }
        }
        return hasTask;
    }

    /**
     * 更新上传文件至数据库中
     */
    private void _updateUploadFileData(ANObjectItem item) {
        // A new history manager is created for each insert and replaces the field.
        uploadFileHistoryManager = new UploadFileHistoryManager(mContext);
        uploadFileHistoryManager.insert(item);
    }

}
