/*
 * Presents one category of cloud-disk documents as a navigable folder tree and handles file
 * operations from the list. getEntryDocList loads every top-level entry, or falls back to the
 * per-user JSON cached in EntryDao, then AnalyzeEntryDoc splits each entry's id path into
 * synthetic intermediate folders held in fileListMap. Moving into a folder pushes it onto
 * clickItemList and backPressed pops it. Real folders are fetched through getFileList and cached
 * in DocumentDao for offline fallback. initData must run first, because it creates the client,
 * DAOs and lists that every other method uses without null checks.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.client.opencloud.CloudDiskClient;
import com.lanmeto.anysharecloud.common.AnyContentEnum;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.EntryFileCacheInfo;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.db.DocumentDao;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.db.EntryDao;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.view.ICloudFileOperateView;
import com.lanmeto.anysharecloud.popupwindow.appthirdshare.AppSharePopupWindow;
import com.lanmeto.anysharecloud.popupwindow.appthirdshare.bean.ShareInfo;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.FileDownloadActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.AudioPlayActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.PicturePreviewActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.VideoPlayActivity;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.CustomViewToast;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudFileOperatePresenter extends BasePresenter<BaseView> {

	/**
	 * View cast from getView() in initData; every UI update goes through it.
	 */
	private ICloudFileOperateView fileView;
	private CloudDiskClient mFileClient;
	/**
	 * Synthetic folder tree: the key is a parent path ("root" or a synthesized folder docid) and
	 * the value is that folder's children, kept free of duplicate docids by addFileObjToMap.
	 */
	private HashMap<String, ArrayList<ANObjectItem>> fileListMap = null;
	private ArrayList<ANObjectItem> mEntryList = null;
	/**
	 * Navigation stack: the last element is the folder now shown and an empty stack means the
	 * category's top level.
	 */
	private ArrayList<ANObjectItem> clickItemList;
	/**
	 * The same instance is handed to the view, so editing it in place and then calling
	 * listViewNotifyDataSetChanged updates the list on screen.
	 */
	private ArrayList<ANObjectItem> currentList = null;
	private HttpHandler<String> getFileListHandler, getDocEntryHandler;
	/**
	 * Doctype that entries must match to be shown, such as "sharedoc"; it must be set before
	 * initData.
	 */
	private String fileType;
	private DownloadFileHistoryManager mDownloadFileManager;
	private CacheUtil mCacheUtil;
	private EntryDao entryDao = null;
	private DocumentDao documentDao = null;

	public CloudFileOperatePresenter(Context context) {
		super(context);
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Each collaborator is created only if still null, so repeated calls, including after
	 * cancelRequest, reuse existing instances and keep the navigation stack.
	 */
	public void initData() {
		this.fileView = (ICloudFileOperateView) this.getView();
		mFileClient = mFileClient == null ? new CloudDiskClient(mContext)
				: mFileClient;
		mCacheUtil = mCacheUtil == null ? new CacheUtil(mContext) : mCacheUtil;
		mDownloadFileManager = mDownloadFileManager == null ? new DownloadFileHistoryManager(
				mContext) : mDownloadFileManager;
		clickItemList = clickItemList == null ? new ArrayList<ANObjectItem>()
				: clickItemList;
		currentList = currentList == null ? new ArrayList<ANObjectItem>()
				: currentList;
		entryDao = entryDao == null ? new EntryDao(mContext) : entryDao;
		documentDao = documentDao == null ? new DocumentDao(mContext)
				: documentDao;

		fileView.setFileTitle(getFileTypeName(fileType));
		fileView.showPlusIcon(false);
		// LOAD_BEGIN makes getEntryDocList show the loading page before the request starts.
		getEntryDocList(fileType, AnyContentEnum.LOAD_BEGIN);
	}

	/**
	 * Returns the top of the navigation stack, or null at the category's top level.
	 */
	public ANObjectItem getCurrentParentItem() {
		ANObjectItem item = null;
		if (clickItemList.size() > 0) {
			item = clickItemList.get(clickItemList.size() - 1);
		}
		return item;
	}

	public void removeCurrentParentItem() {
		if (clickItemList.size() > 0) {
			clickItemList.remove(clickItemList.size() - 1);
		}
	}

	/**
	 * 获取标题栏的显示名称
	 * 
	 * @param type
	 *            当前的列表类型
	 * @return 列表类型名称
	 */
	public String getFileTypeName(String type) {
		// The personal title is the default, so any type other than the three below, including
		// "userdoc", gets it; type must not be null because equals is called on it.
		String fileName = ValuesUtil.getString(R.string.clouddisk_personal_document, mContext);
		if (type.equals("sharedoc")) {
			fileName = ValuesUtil.getString(R.string.clouddisk_share_document, mContext);
		} else if (type.equals("groupdoc")) {
			fileName = ValuesUtil.getString(R.string.clouddisk_group_document, mContext);
		} else if (type.equals("customdoc")) {
			fileName = ValuesUtil.getString(R.string.clouddisk_library_document, mContext);
		}

		return fileName;
	}

	/**
	 * 获取当前列表的所有层级文件
	 * 
	 * @param fileType
	 *            列表类型
	 */
	public void getEntryDocList(final String fileType, int loadType) {
		// A REFRESH load skips the loading page because the pull-to-refresh indicator is already
		// visible.
		if (loadType == AnyContentEnum.LOAD_BEGIN) {
			fileView.showLoadingPage(ValuesUtil.getString(R.string.toast_is_loading,
					mContext));
		}
		// Both callbacks end the same way: filter entries by fileType, then either show the
		// empty-category page or build the tree with AnalyzeEntryDoc.
		getDocEntryHandler = mFileClient.getEntryDoc(
				new CloudDiskClient.IGetAnyshareEntryDocListner() {

					@Override
					public void getEntryDocSuccess(
							ArrayList<ANObjectItem> entryList, String DocStrs) {
						// 存储数据库
						entryDao.add(new EntryFileCacheInfo(SharedPreference
								.getUserId(mContext), DocStrs));
						// Fresh entries can change every folder below them, so all per-folder
						// listings cached by getFileList are dropped.
						documentDao.deleteAllData();
						mEntryList = entryList;

						if (fileListMap != null) {
							// 在清除前先释放旧的hashmap
							fileListMap.clear();
							fileListMap = null;
						}
						// The map is rebuilt from scratch so folders from an earlier load or
						// another category don't linger.
						fileListMap = new HashMap<String, ArrayList<ANObjectItem>>();
						ArrayList<ANObjectItem> entyrListForType = new ArrayList<ANObjectItem>();

						for (ANObjectItem item : entryList) {
							// Backslashes become slashes so that AnalyzeEntryDoc can split names
							// on "/" level by level.
							item.docname = item.docname.replace("\\", "/");
							if (fileType.equals(item.doctype)) {
								entyrListForType.add(item);
							}
						}
						if (entyrListForType.size() == 0) {
							fileView.closeLoadingPage();
							fileView.showErrorPage(String.format(ValuesUtil
									.getString(R.string.clouddisk_file_folder_isempty,
											mContext), getFileTypeName(fileType)));
						} else {
							AnalyzeEntryDoc(entyrListForType);
						}
					}

					@Override
					public void getEntryDocFailure(ErrorInfo info) {
						// Shows the server error, then tries the cached JSON; only when no cache
						// exists for this user does the error replace the list.
						CustomToast.makeText(mContext, info.errorMsg, 0);
						// 加载数据库中的文档信息
						EntryFileCacheInfo result = entryDao
								.find(SharedPreference.getUserId(mContext));
						ArrayList<ANObjectItem> userDocLists = new ArrayList<ANObjectItem>();
						// 将数据库中存储的json字符串再封装成ANObjectItem的LinkedList
						if (entryDao.find(SharedPreference.getUserId(mContext)) != null
								&& result.docinfos != null
								&& !result.docinfos.equals("")) {
							String array = result.docinfos;

							// The anonymous TypeToken subclass keeps the generic
							// LinkedList<ANObjectItem> type, which Gson needs to build the right
							// element class.
							Type listType = new TypeToken<LinkedList<ANObjectItem>>() {
							}.getType();
							Gson gson = new Gson();
							LinkedList<ANObjectItem> entryDocInfos = gson
									.fromJson(array, listType);
							// 转化为ANObjectItem的ArrayList
							for (ANObjectItem docInfo : entryDocInfos) {
								// 重新设置权限位
								docInfo.setAttrState();
								userDocLists.add(docInfo);
							}
							mEntryList = userDocLists;

							if (fileListMap != null) {
								// 在清除前先释放旧的hashmap
								fileListMap.clear();
								fileListMap = null;
							}
							fileListMap = new HashMap<String, ArrayList<ANObjectItem>>();
							ArrayList<ANObjectItem> entyrListForType = new ArrayList<ANObjectItem>();

							for (ANObjectItem item : userDocLists) {
								item.docname = item.docname.replace("\\", "/");
								if (fileType.equals(item.doctype)) {
									entyrListForType.add(item);
								}
							}
							if (entyrListForType.size() == 0) {
								fileView.closeLoadingPage();
								fileView.showErrorPage(String.format(ValuesUtil
										.getString(R.string.clouddisk_file_folder_isempty,
												mContext), getFileTypeName(fileType)));
							} else {
								AnalyzeEntryDoc(entyrListForType);
							}
						} else {
							fileView.closeLoadingPage();
							fileView.showErrorPage(info.errorMsg);
						}
					}
				});

	}

	/**
	 * 根据返回的全部层级文件进行文件夹整理汇总
	 * 
	 * @param entryList
	 *            当前的层级文件
	 */
	public HashMap<String, ArrayList<ANObjectItem>> AnalyzeEntryDoc(
			ArrayList<ANObjectItem> entryList) {
		for (ANObjectItem item : entryList) {
			// An entry whose docid has no "//" makes index 1 throw, so ids are expected in the
			// scheme-like form shown above.
			String[] idArray = item.docid.split("//")[1].split("/");
			for (int i = 0; i < idArray.length; i++) {
				ANObjectItem mItem = new ANObjectItem();
				// 处理在i为最后一个时，要将最后一个元素的名字解析，不然显示全id
				if (i == idArray.length - 1) {
					mItem = item;
					mItem.docname = item.docname.split("/")[i];
					// A size of -1 marks a directory, and the synthetic folders below follow the
					// same rule.
					if (item.size == -1) {
						mItem.mIsDirectory = true;
					}
				} else {
					// 用于判断是否是根目录下第一级目录、获取所有层级文件的时候标识不是真实存在的可操作文件
					mItem.isTrueFolder = false;
					// 中间层级目录的权限，先不考虑
					mItem.attr = 0;
					mItem.size = -1;
					mItem.mIsDirectory = true;
					mItem.doctype = item.doctype;
					// Takes the docid text before this level's id and appends the id again, giving
					// the path prefix up to this level; split treats the id as a regular
					// expression.
					mItem.docid = item.docid.split(idArray[i])[0] + idArray[i];
					mItem.docname = item.docname.split("/")[i];
				}

				if (i == 0) {// 当处理的层级为0级时，上一层为"root"
					mItem.mParentPath = "root";
				} else if (i > 0) {// 当处理的层级大于0级时，上一层就为出现它的上一层级的索引
					// The parent is the path prefix that ends at the previous level's id, which
					// equals the docid given to that level's synthetic folder, so keys and docids
					// line up.
					mItem.mParentPath = item.docid.split(idArray[i - 1])[0]
							+ idArray[i - 1];
				}
				addFileObjToMap(mItem);
			}
		}
		// Once the whole tree is built, the top level is shown from the "root" key.
		setListViewData("root");
		return fileListMap;
	}

	/**
	 * 将数据存入数据库
	 * 
	 * @param tempList
	 */
	public void addDataToDb(final ArrayList<ANObjectItem> tempList) {
		// The write runs on its own thread so the database work stays off the UI thread; nothing
		// is reported back when it finishes.
		new Thread() {
			public void run() {
				documentDao.addLists(tempList);
			};
		}.start();
	}

	/**
	 * fileListMap的具体数据填充实现
	 * 
	 * @param mItem
	 */
	public void addFileObjToMap(ANObjectItem mItem) {
		// Creates the map lazily so this works even when it is called outside AnalyzeEntryDoc.
		if (fileListMap == null) {
			fileListMap = new HashMap<String, ArrayList<ANObjectItem>>();
		}
		// Many entries share ancestors, so a synthetic folder is added to its parent's list only
		// the first time its docid appears there.
		if (fileListMap.containsKey(mItem.mParentPath)) {
			ArrayList<ANObjectItem> lists = fileListMap.get(mItem.mParentPath);
			boolean hasFile = false;
			for (ANObjectItem info : lists) {
				String id = info.docid;
				if (id.equals(mItem.docid)) {
					hasFile = true;
				}
			}
			if (!hasFile) {
				fileListMap.get(mItem.mParentPath).add(mItem);
			}
		} else {
			ArrayList<ANObjectItem> newItems = new ArrayList<ANObjectItem>();
			newItems.add(mItem);
			fileListMap.put(mItem.mParentPath, newItems);
		}
	}

	/**
	 * 获取当前层级文件
	 * 
	 * @param item
	 */
	public void setListViewData(ANObjectItem item) {
		// Pushes the folder before anything is loaded, so getCurrentParentItem already returns it
		// and the plus icon is shown.
		clickItemList.add(item);

		fileView.setFileTitle(item.docname);
		fileView.showPlusIcon(getCurrentParentItem() != null);

		// Real folders are listed by the server, while synthetic ones are read from the tree; a
		// key with no entry leaves the list unchanged.
		if (item.isTrueFolder) {
			getFileList(item.docid);
		} else {
			if (fileListMap != null) {
				if (fileListMap.containsKey(item.docid)) {
					ArrayList<ANObjectItem> tempList = fileListMap.get(item.docid);
					currentList.clear();
					currentList.addAll(tempList);
					fileView.setListViewData(currentList);
				}
			}
		}
	}

	/**
	 * 获取层级文件
	 * 
	 * @param parentId
	 */
	public void setListViewData(String parentId) {
		// Shows the cached children of parentId without touching the navigation stack; backPressed
		// and refreshListData rely on that.
		if (fileListMap != null) {
			if (fileListMap.containsKey(parentId)) {
				ArrayList<ANObjectItem> tempList = fileListMap.get(parentId);
				currentList.clear();
				currentList.addAll(tempList);
				fileView.setListViewData(currentList);
			}
		}
	}

	/**
	 * 刷新文件列表
	 */
	public void refreshListData() {
		// The offline toast is only a warning and the request is still made, so the failure
		// callbacks can fall back to cached data.
		if (!SystemUtil.hasInternetConnected(mContext)) {
			CustomToast.makeText(mContext, ValuesUtil.getString(R.string.error_msg_network_off,
					mContext), 0);
		}
		// Three cases: at the top level the entries are reloaded, a real folder is fetched again,
		// and a synthetic folder is redrawn from the tree and the refresh indicator is stopped
		// right away.
		if (getCurrentParentItem() == null) {
			getEntryDocList(fileType, AnyContentEnum.REFRESH);
		} else if (getCurrentParentItem().isTrueFolder) {
			getFileList(getCurrentParentItem().docid);
		} else {
			setListViewData(getCurrentParentItem().docid);
			fileView.refreshComplete();
		}
	}

	/**
	 * 获取当前层级或者子文件
	 * 
	 * @param docid
	 *            当前层级文件夹的id
	 */
	public void getFileList(final String docid) {
		getFileListHandler = mFileClient.getAnyDocList(docid, fileType, null,
				null, new CloudDiskClient.IGetAnyshareDocListner() {

					@Override
					public void getAnyDocSuccess(ArrayList<ANObjectItem> entryList) {
						// currentList can be null after cancelRequest, so it is recreated here
						// rather than assumed.
						if (currentList != null) {
							currentList.clear();
						} else {
							currentList = new ArrayList<ANObjectItem>();
						}
						// An empty folder still pushes the cleared list to the view so stale rows
						// disappear before the empty page shows.
						if (entryList.isEmpty()) {
							fileView.setListViewData(currentList);
							fileView.refreshComplete();
							fileView.showErrorPage(ValuesUtil.getString(R.string.text_nodoc, mContext));
						} else {
							currentList.addAll(entryList);
							fileView.setListViewData(currentList);
							fileView.refreshComplete();
							// Only non-empty results are cached for offline use by
							// getAnyDocFailure.
							addDataToDb(entryList);
						}
					}

					@Override
					public void getAnyDocFailure(ErrorInfo errInfo) {
						CustomToast.makeText(mContext, errInfo.errorMsg, 0);
						// On failure the listing last cached for this docid is shown; if there is
						// none, the error page replaces the list.
						List<ANObjectItem> tempList = documentDao
								.find(docid);
						if (currentList != null) {
							currentList.clear();
							currentList.addAll(tempList);
						}
						fileView.refreshComplete();

						if (currentList != null && currentList.size() > 0) {
							fileView.setListViewData(currentList);
						} else {
							fileView.showErrorPage(errInfo.errorMsg);
						}
					}
				});
	}

	/**
	 * 当文件上传成功调用该方法实现列表的实时更新
	 * 
	 * @param parentItem
	 *            父层级文件
	 * @param item
	 *            需要添加的文件
	 */
	public void refreshListViewUploadSuccess(ANObjectItem parentItem,
			ANObjectItem item) {
		// When the upload went into the folder on screen, the item is added at the top locally; an
		// empty list is fetched again instead so the server's listing replaces the empty page.
		if (getCurrentParentItem().docid.equals(parentItem.docid)) {
			fileView.closeLoadingPage();
			if (currentList == null) {
				getFileList(parentItem.docid);
			} else if (currentList.size() == 0) {
				getFileList(parentItem.docid);
			} else {
				currentList.add(0, item);
				fileView.listViewNotifyDataSetChanged();
			}
		} else {
			fileView.closeLoadingPage();
			getFileList(parentItem.docid);
		}
	}

	/**
	 * 判断当前文件是否有上传权限
	 * 
	 * @return
	 */
	public boolean getItemUploadAuto() {
		boolean isUploadEnable = false;
		// At the top level no folder is current, so uploading stays disabled.
		if (getCurrentParentItem() != null) {
			ANObjectItem info = getCurrentParentItem();
			// Personal documents are always uploadable. Other types depend on the current
			// folder's create right.
			if (info.doctype.equals("userdoc")) {
				isUploadEnable = true;
			} else {
				isUploadEnable = info
						.getAutorite(ANObjectItem.CREATE_ALLOW);
			}
		}

		return isUploadEnable;
	}

	/**
	 * 实现回退文件夹更新列表
	 */
	public void backPressed() {
		// With an empty stack, back leaves the category: the list is cleared and the file list
		// page hidden.
		if (getCurrentParentItem() == null) {
			// 清空已有listview的数据
			currentList.clear();
			fileView.listViewNotifyDataSetChanged();
			fileView.showFileListPage(false);
		} else {
			// The target is the current folder's parent; a real folder's parent is read from the
			// tree when it was synthesized, and from the server otherwise.
			if (getCurrentParentItem().isTrueFolder) {
				if (fileListMap.containsKey(getCurrentParentItem().mParentPath)) {
					setListViewData(getCurrentParentItem().mParentPath);
				} else {
					getFileList(getCurrentParentItem().mParentPath);
				}
			} else {
				setListViewData(getCurrentParentItem().mParentPath);
			}
		}
		// The pop happens only after the parent listing has been requested or shown, and the title
		// and plus icon then follow the new top of the stack.
		removeCurrentParentItem();
		if (getCurrentParentItem() == null) {
			fileView.setFileTitle(getFileTypeName(fileType));
			// 隐藏新建文件夹
			fileView.showPlusIcon(false);
		} else {
			fileView.setFileTitle(getCurrentParentItem().docname);
			// 显示新建文件夹
			fileView.showPlusIcon(true);
		}
	}

	/**
	 * 删除文件或文件夹网络请求
	 * 
	 * @param position
	 *            文件在list的索引
	 * @param info
	 */
	public void deleteFile(final int position, final ANObjectItem info) {
		// The item is removed by object identity, so the same instance held in currentList must be
		// passed in.
		mFileClient.deleteFile(info.docid, new CloudDiskClient.FileDeleteCallBack() {

			@Override
			public void deleteSuccess() {
				CustomViewToast.toastCenter(mContext, mContext.getResources().getString(R.string.toast_delete_success),
						R.drawable.img_complete_gou);
				currentList.remove(info);
				fileView.listViewNotifyDataSetChanged();
				fileView.closeLoadingPage();
				// Once the last item is gone the empty-folder page is shown.
				if (currentList.size() <= 0) {
					fileView.showErrorPage(ValuesUtil.getString(R.string.text_nodoc, mContext));
				}
			}

			@Override
			public void deleteFailure(ErrorInfo info) {
				Toast.makeText(mContext, info.errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 重命名网络请求
	 * 
	 * @param info
	 *            需要重命名的文件
	 * @param newName
	 *            新的名字
	 * @param pos
	 */
	public void renameFile(final ANObjectItem info, final String newName,
			final int pos) {
		mFileClient.renameFile(info.docid, newName, new CloudDiskClient.FileRenameCallBack() {

			@Override
			public void renameSuccess(final String reanameName) {
				// For a file already downloaded, the local cache file and the download history are
				// renamed too, and listeners get a RenameEvent; an IOException shows a toast but
				// the success path still runs.
				if (info.isCache) {
					try {
						mCacheUtil.renameCacheFile(info, reanameName);
						mDownloadFileManager
								.update(info.docid, reanameName);
						EventBus.getDefault().post(new Events.RenameEvent());
					} catch (IOException e) {
						Toast.makeText(mContext, "重命名出错了", Toast.LENGTH_SHORT)
								.show();
					}
				}

				CustomViewToast.toastCenter(mContext, ValuesUtil.getString(R.string.toast_rename_success,
						mContext), R.drawable.img_complete_gou);
				// Uses the name the server returned, falling back to the name that was requested
				// when none came back.
				info.docname = reanameName == null ? newName : reanameName;
				fileView.listViewNotifyDataSetChanged();
			}

			@Override
			public void renameFailure(ErrorInfo errInfo) {
				// Three known error codes get their own message and any other code shows the
				// server text.
				if (errInfo.errorCode == HttpErrorCode.ERROR_CODE_403002) {
					Toast.makeText(
							mContext,
							String.format(ValuesUtil.getString(R.string.clouddisk_file_ope_rename_failure_no_attr, mContext),
									info.docname), Toast.LENGTH_SHORT).show();
				} else if (errInfo.errorCode == HttpErrorCode.ERROR_CODE_403039) {
					Toast.makeText(mContext, ValuesUtil.getString(R.string.clouddisk_file_ope_rename_failure_has_file,
									mContext), Toast.LENGTH_SHORT).show();
				} else if (errInfo.errorCode == HttpErrorCode.ERROR_CODE_404006) {
					Toast.makeText(mContext, ValuesUtil.getString(R.string.clouddisk_file_ope_rename_failure_no_file,
									mContext), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, errInfo.errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 新建文件夹的网络请求
	 * 
	 * @param name
	 *            新建的文件名
	 */
	public void createForder(final String name) {
		// Folders cannot be created at the category's top level, since there is no parent docid.
		if (getCurrentParentItem() == null) {
			Toast.makeText(
					mContext,
					ValuesUtil.getString(R.string.clouddisk_file_ope_create_file_failure_noattr, mContext),
					Toast.LENGTH_SHORT).show();
		} else {
			mFileClient.createDir(getCurrentParentItem().docid, name,
					new CloudDiskClient.CreateDirCallBack() {

						@Override
						public void createDirSuccess(String response) {
							// The stack is read again when the response arrives, so the folder
							// refreshed is whichever one is current at that time.
							getFileList(getCurrentParentItem().docid);
						}

						@Override
						public void createDirFailure(ErrorInfo errInfo) {
							if (errInfo.errorCode == HttpErrorCode.ERROR_CODE_403002) {
								Toast.makeText(
										mContext,
										String.format(ValuesUtil.getString(R.string.clouddisk_file_ope_create_folder_noattr,
														mContext),
														getCurrentParentItem().docname),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, ValuesUtil.getString(R.string.clouddisk_file_ope_create_folder_failure,
										mContext) + errInfo.errorMsg,
										Toast.LENGTH_SHORT).show();
							}

						}
					});
		}
	}

	/**
	 * 获取分享链接地址的网络请求
	 * 
	 * @param item
	 *            需要获取服务器端分享链接的文件
	 * @param v
	 */
	public void getShareUrl(final ANObjectItem item, final View v) {
		// The link result comes back through getLinkSuccess, where the share board is built.
		mFileClient.openLink(item.docid, new CloudDiskClient.IOpenLinkCallBack() {

			@Override
			public void openLinkSuccess(String link) {
			}

			@Override
			public void getLinkSuccess(String link) {
				ShareInfo info = new ShareInfo();
				info.imageUrl = "";
				// Only pictures and videos, recognised by their list icon, get a thumbnail URL
				// made with the user's token and id; every other file shares with an empty image
				// URL.
				if (item.getDrawable() == R.drawable.picture_normal) {
					info.imageUrl = item.getImageUrl(
							SharedPreference.getTokenId(mContext),
							SharedPreference.getUserId(mContext), 200, 200, 50);
				} else if (item.getDrawable() == R.drawable.video_normal) {
					info.imageUrl = item
							.getVideoImageUrl(
									SharedPreference.getTokenId(mContext),
									SharedPreference.getUserId(mContext));
				}
				info.shareUrl = link;
				info.shareTitle = ValuesUtil.getString(R.string.clouddisk_share_comfrom_neirongjia, mContext);
				info.shareDesc = item.docname;
				info.resorceImage = item.getDrawable();
				new AppSharePopupWindow(info, mContext,
						R.layout.custom_shareboard_file_url)
						.setAnimation(false, 0).showDialogForGrayvity(v,
								Gravity.BOTTOM);
			}

			@Override
			public void openLinkFilure(ErrorInfo info) {
				Toast.makeText(mContext, info.errorMsg, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void getLinkFilure(ErrorInfo info) {
				Toast.makeText(mContext, info.errorMsg, Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * 下载文件
	 * 
	 * @param info
	 */
	public void downloadFile(ANObjectItem info) {
		// 判断缓存中是否存在此文件，如果存在，弹框确认是否打开
		if (mDownloadFileManager.isFileExist(info.getDocid())
				&& mCacheUtil.isCacheFileExist(info)) {
			alertConfirmReadDialog(info);
		} else {
			if (!SystemUtil.hasInternetConnected(mContext)) {
				Toast.makeText(mContext, R.string.toast_check_net_first,
						Toast.LENGTH_SHORT).show();
			} else {
				if (!SdcardFileUtil.isSDCardAvailable()) {
					Toast.makeText(mContext, R.string.toast_sdcard_disable,
							Toast.LENGTH_SHORT).show();
				} else {
					// Free external storage is compared with the file's size, and a shortfall
					// shows an informational dialog only.
					if (SdcardFileUtil.getExternalStorageAvailSize() < info
							.getSize()) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								mContext, -1, -1, -1, -1, null);
						builder.setMessage(R.string.dialog_message_clear);
						builder.setTitle(R.string.dialog_title_operationtips);
						builder.setSinglePositiveButton(
								R.string.dialog_btn_know,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						// The Wi-Fi-only preference defaults to true, so on mobile data a download
						// is blocked until the user turns it off.
						boolean wifi_only = SharedPreference.getBoolean(
								"wifi_only", true, mContext);
						if (!SystemUtil.isWifiConnected(mContext) && wifi_only) {
							CustomDialog.Builder builder = new CustomDialog.Builder(
									mContext, -1, -1, -1, -1, null);
							builder.setMessage(R.string.dialog_message_setnetwork_wifi);
							builder.setTitle(R.string.dialog_title_operationtips);
							builder.setSureButton(R.string.dialog_btn_set,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											((MainActivity) mContext)
													.setNavigationCurrentItem(1);
										}
									});
							builder.setCancelButton(R.string.dialog_btn_cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {
							// 开启服务，添加任务执行下载操作
							StartDownLoadService(info);
						}
					}
				}
			}
		}
	}

	/**
	 * 点击已缓存的文件弹框确认是否打开
	 */
	private void alertConfirmReadDialog(final ANObjectItem info) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1,
				-1, mContext.getResources().getColor(R.color.main_red), -1, null);
		builder.setMessage(R.string.dialog_message_readfile);
		builder.setTitle(R.string.commit);
		builder.setCancelButton(R.string.dialog_btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setSureButton(R.string.dialog_btn_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent;
						// The viewer is chosen by the icon derived from the file name, and
						// anything not picture, audio or video opens FileDownloadActivity.
						int drawable = SdcardFileUtil.getFileDrawable(info.docname);
						if (drawable == R.drawable.picture_normal) {
							intent = new Intent(mContext, PicturePreviewActivity.class);
						} else if (drawable == R.drawable.music_normal) {
							intent = new Intent(mContext, AudioPlayActivity.class);
						} else if (drawable == R.drawable.video_normal) {
							intent = new Intent(mContext, VideoPlayActivity.class);
						} else {
							// 打开文件
							intent = new Intent(mContext, FileDownloadActivity.class);
						}
						Bundle bundle = new Bundle();
						// The viewers receive the whole item serialized under the "file" key.
						bundle.putSerializable("file", info);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
						if (mContext instanceof MainActivity) {
							((MainActivity) mContext).openActivityAnimation();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 开启服务
	 */
	public void StartDownLoadService(ANObjectItem info) {
		DownLoadTaskInfo downLoadTaskInfo = new DownLoadTaskInfo();
		downLoadTaskInfo.objectItem = info;
		downLoadTaskInfo.progress = 0;
		// The initial progress text pairs "0KB" with the formatted file size, so a task reads as
		// 0KB out of the full size before any bytes arrive.
		downLoadTaskInfo.sizeprogress = String.format("%s / %s", "0KB",
				SdcardFileUtil.FormetFileSize(info.size));
		downLoadTaskInfo.status = DownLoadTaskInfo.WAITTING;
		// Keyed by docid, so the download service can match the task to the file.
		downLoadTaskInfo.taskId = info.docid;
		downLoadTaskInfo.speed = "0KB/s";

		// The context must be a MainActivity; when its download service is not bound, the task is
		// dropped and no toast appears.
		if (((MainActivity) mContext).mDownLoadService != null) {
			((MainActivity) mContext).mDownLoadService
					.addTaskInQueue(downLoadTaskInfo);
			Toast.makeText(mContext, R.string.toast_file_add_transport,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 取消所有正在执行的操作网络请求
	 */
	public void cancelRequest() {
		// Stops each kind of request the client can run, so no callback updates the view after
		// this.
		if (mFileClient != null) {
			mFileClient.stopCreateForder();
			mFileClient.stopDeleteFile();
			mFileClient.stopGetFileList();
			mFileClient.stopGetShareLink();
			mFileClient.stopGetEntryDocList();
			mFileClient.stopOpenLink();
			mFileClient.stopRenameFile();
			mFileClient.stopGetShareLinkPort();
		}

		// Lists and the tree are emptied as well as nulled so that anything still holding them
		// sees no stale rows; clickItemList is left as it is.
		if (currentList != null) {
			currentList.clear();
			currentList = null;
		}
		if (mEntryList != null) {
			mEntryList.clear();
			mEntryList = null;
		}
		if (fileListMap != null) {
			fileListMap.clear();
			fileListMap = null;
		}
		// The client is dropped, so initData must run again before any further request.
		mFileClient = null;
	}
}
