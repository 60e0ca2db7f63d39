/*
 * Loads, adds and deletes the comments on one mark through TextMarkModel, and plays audio comments
 * through MediaManager using an on-disk cache from AudioCacheUtil. start() binds the view and
 * creates the model, list, player and cache, so it has to run before the other public methods that
 * use them. After each change the shared list commentDatas is handed back to the view.
 * currentPlayingPosition follows the playing row through those changes: an insert at the head
 * moves it up, deleting an earlier row moves it down, and stopPlayingVoice resets it to -1.
 * clearData cancels requests and nulls the list, so start() must run again before reuse.
 */
package com.lanmeto.anysharecloud.function.clouddisk.mark.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.client.opencloud.TextMarkClient;
import com.lanmeto.anysharecloud.common.AnyContentEnum;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;
import com.lanmeto.anysharecloud.function.clouddisk.mark.model.TextMarkModel;
import com.lanmeto.anysharecloud.function.clouddisk.mark.view.ITextMarkView;
import com.lanmeto.anysharecloud.manager.MediaManager;
import com.lanmeto.anysharecloud.util.AudioCacheUtil;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.io.File;
import java.util.ArrayList;

public class TextMarkPresenter extends BasePresenter<BaseView> {
	private Context mContext;
	private MediaManager mMediaManager;
	private ArrayList<TextMarkInfo> commentDatas;
	private TextMarkModel mTextMarkModel;
	private ITextMarkView mTextMarkView;
	private String userid;
	/**
	 * Set while a text comment request is in flight, so a second tap is refused with a toast
	 * instead of sending a duplicate.
	 */
	private boolean commenting = false;
	/**
	 * Same in-flight guard as commenting, but for audio uploads; the two guards are independent,
	 * so a text and an audio send can overlap.
	 */
	private boolean audioComming = false;
	private AudioCacheUtil mAudioCacheUtil;
	/**
	 * Index in commentDatas of the row whose audio is playing or being fetched, or -1 when none
	 * is.
	 */
	private int currentPlayingPosition=-1;
	
	public TextMarkPresenter(Context context) {
		super(context);
		mContext = context;
	}

	public void start() {
		mTextMarkView = (ITextMarkView) getView();
		mTextMarkModel = new TextMarkModel(mContext);

		// Existing instances are kept if start() runs again; after clearData the list is null and
		// a fresh one is made here.
		commentDatas = commentDatas == null ? new ArrayList<TextMarkInfo>() : commentDatas;
		mMediaManager = mMediaManager == null ? new MediaManager() : mMediaManager;
		mAudioCacheUtil = mAudioCacheUtil == null ? new AudioCacheUtil(mContext) : mAudioCacheUtil;
		userid = SharedPreference.getUserId(mContext);

		// Both an error and normal completion end playback the same way: the row's playing flag is
		// cleared, that row is redrawn and the index is reset.
		mMediaManager.setMediaManagerListener(new MediaManager.OnMediaManagerListener() {
			
			@Override
			public void onPlayStart() {
				
			}
			
			@Override
			public void onPlayPasue() {
				
			}
			
			@Override
			public void onPlayError() {
				stopPlayingVoice(true);
			}
			
			@Override
			public void onPlayContinue() {
				
			}
			
			@Override
			public void onPlayComplete() {
				stopPlayingVoice(true);
			}
		});
	}

	/**
	 * LOAD_BEGIN and REFRESH replace the list with the server result; any other type appends the
	 * result to the rows already held.
	 */
	public void getTextMarkComment(final String markid, final int type) {
		if (type == AnyContentEnum.LOAD_BEGIN) {

		} else if (type == AnyContentEnum.REFRESH) {

		}
		mTextMarkModel.getTextMarkComment(markid, new TextMarkClient.OnGetTextByIdListener() {
			@Override
			public void onGetTextByIdSuccess(ArrayList<TextMarkInfo> textMarkInfoList) {
				if (type == AnyContentEnum.LOAD_BEGIN || type == AnyContentEnum.REFRESH) {
					commentDatas.clear();
				}
				for (TextMarkInfo textMarkInfo : textMarkInfoList) {
					commentDatas.add(textMarkInfo);
				}
				mTextMarkView.setListViewData(commentDatas);
				if (type == AnyContentEnum.LOAD_BEGIN) {
					mTextMarkView.showLoadingPage(false);
				} else if (type == AnyContentEnum.REFRESH) {
					mTextMarkView.refreshComplete();
					// The rows were just rebuilt, so the old index no longer names the playing
					// row; playback stops and the index resets without a row redraw.
					stopPlayingVoice(false);
				}
			}

			@Override
			public void onGetTextByIdFailure(ErrorInfo errInfo) {
				// For a type other than LOAD_BEGIN or REFRESH a failure gives no feedback at all.
				if (type == AnyContentEnum.LOAD_BEGIN) {
					mTextMarkView.showErrorPage(true);
				} else if (type == AnyContentEnum.REFRESH) {
					mTextMarkView.refreshComplete();
					// Code 100001 shows a message looked up by the resource name "NRJ_ERROR_CODE_"
					// plus the code; every other code gets the generic failure toast.
					switch (errInfo.errorCode) {
						case HttpErrorCode.ERROR_CODE_100001:
							Toast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext,
									"NRJ_ERROR_CODE_" + errInfo.errorCode), Toast.LENGTH_SHORT).show();
							break;
						default:
							CustomToast.makeText(mContext, R.string.toast_request_fail, CustomToast.LENGTH_SHORT);
							break;
					}
				}
			}
		});
	}

	/**
	 * position is the row index the caller saw when the delete was asked for; the list may have
	 * changed before the server answers.
	 */
	public void deleteMarkComment(final TextMarkInfo textMarkInfo, final int position) {
		mTextMarkView.showLoadingText(false);
		mTextMarkView.showLoadingPage(true);
		mTextMarkModel.deleteMarkComment(textMarkInfo, new TextMarkClient.OnDeleteMarkListener() {
			@Override
			public void onDeleteMarkSuccess(int msg) {
				mTextMarkView.showLoadingPage(false);
				CustomToast.makeText(mContext, R.string.toast_delete_success, CustomToast.LENGTH_SHORT);

				// The bounds check keeps a stale position from throwing, for example when a
				// refresh shrank the list meanwhile.
				if (commentDatas.size() > position) {
					commentDatas.remove(position);
					mTextMarkView.setListViewData(commentDatas);
					// An audio comment may have a cached file on disk.
					if (TextMarkInfo.TYPE_AUDIO.equals(textMarkInfo.type)) {
						File cacheFile = mAudioCacheUtil.getCacheFile(textMarkInfo);
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
					}
				}

				// The order matters. If row 3 is deleted while row 3 plays, stopping sets the
				// index to -1, so the shift below is skipped. If row 1 is deleted while row 3
				// plays, playback continues and the index drops to 2.
				if (position == currentPlayingPosition) {
					stopPlayingVoice(false);
				}
				// 删除的条目在正在播放的条目之前，播放位置前移
				if (currentPlayingPosition >= 0 && position < currentPlayingPosition) {
					currentPlayingPosition--;
				}

				// Deleting the last comment lets the view set a result for its caller.
				if(commentDatas.size()==0){
					mTextMarkView.setResultIntent();
				}
			}

			@Override
			public void onDeleteMarkFailure(ErrorInfo errInfo) {
				mTextMarkView.showLoadingPage(false);
				switch (errInfo.errorCode) {
					case HttpErrorCode.ERROR_CODE_100001:
						Toast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext,
								"NRJ_ERROR_CODE_" + errInfo.errorCode), Toast.LENGTH_SHORT).show();
						break;
					default:
						CustomToast.makeText(mContext, R.string.toast_delete_failure, CustomToast.LENGTH_SHORT);
						break;
				}
			}
		});
	}

	public void saveMarkTextComment(final String content, final String markid) {
		if (commenting) {
			Toast.makeText(mContext, R.string.toast_doing_request, Toast.LENGTH_SHORT).show();
		} else {
			// Cleared in both callbacks, so the next send is allowed whether this one succeeds or
			// fails.
			commenting = true;
			mTextMarkModel.saveMarkTextComment(content, markid, new TextMarkClient.SAVEContentTextCallback() {
				@Override
				public void saveMarkContentSuccess(String msg, long time) {
					commenting = false;

					CustomToast.makeText(mContext, R.string.toast_send_success, CustomToast.LENGTH_SHORT);
					mTextMarkView.setEditText("");
					mTextMarkView.showInputManager(false);

					// The new row is built locally from the returned id and time instead of
					// reloading the list; the author name falls back to the "myself" string when
					// no username is stored.
					TextMarkInfo textmarkinfo = new TextMarkInfo();
					textmarkinfo.id = msg;
					textmarkinfo.content = content;
					textmarkinfo.markid = markid;
					textmarkinfo.time = String.valueOf(time);
					textmarkinfo.uuid = userid;
					textmarkinfo.type = TextMarkInfo.TYPE_TEXT;
					textmarkinfo.audioName = "";
					textmarkinfo.audioTime = "";
					textmarkinfo.displayName = SharedPreference.getString("username",
							ValuesUtil.getString(R.string.textmark_list_myself, mContext), mContext);
					// New comments go to the head, so every existing row shifts down by one; a
					// playing row 2 becomes row 3.
					commentDatas.add(0, textmarkinfo);
					if (currentPlayingPosition >= 0) {
						currentPlayingPosition++;
					}

					mTextMarkView.showLoadingPage(false);
					mTextMarkView.setListViewData(commentDatas);

				}

				@Override
				public void saveMarkContentFailure(ErrorInfo errInfo) {
					commenting = false;

					switch (errInfo.errorCode) {
						case HttpErrorCode.ERROR_CODE_100001:
							Toast.makeText(mContext,
									ResourceIdGetUtil.getStringId(mContext,
											"NRJ_ERROR_CODE_" + errInfo.errorCode),
									Toast.LENGTH_SHORT).show();
							break;
						default:
							CustomToast.makeText(mContext, R.string.toast_send_failed, CustomToast.LENGTH_SHORT);
							break;
					}
				}
			});
		}
	}

	
	/**
	 * audiotime comes from the caller, not from the server, and is stored as given on the new row.
	 */
	public void saveMarkAudioComment(final File file, final String markid, final String audiotime) {
		if (audioComming) {
			CustomToast.makeText(mContext, R.string.toast_doing_request, CustomToast.LENGTH_SHORT);
		} else {
			audioComming = true;
			mTextMarkModel.saveMarkAudioComment(file, markid, audiotime, new TextMarkClient.RecoederFileUploadCallBack() {
				@Override
				public void uploadRdFileSuccess(long id, String audioname, long time) {
					audioComming = false;
					TextMarkInfo textmarkinfo = new TextMarkInfo();
					textmarkinfo.id = String.valueOf(id);
					textmarkinfo.content = "";
					textmarkinfo.markid = markid;
					textmarkinfo.time = String.valueOf(time);
					textmarkinfo.uuid = userid;
					textmarkinfo.type = TextMarkInfo.TYPE_AUDIO;
					// A missing audio name from the server becomes an empty string rather than
					// null.
					textmarkinfo.audioName = TextUtils.isEmpty(audioname) ? "" : audioname;
					textmarkinfo.audioTime = audiotime;
					textmarkinfo.displayName = SharedPreference.getString("username",
							ValuesUtil.getString(R.string.textmark_list_myself, mContext), mContext);
					// Same head insert and index shift as for text comments.
					commentDatas.add(0, textmarkinfo);
					if (currentPlayingPosition >= 0) {
						currentPlayingPosition++;
					}

					mTextMarkView.showLoadingPage(false);
					mTextMarkView.setListViewData(commentDatas);
				}

				@Override
				public void uploadRdFileFailure(ErrorInfo errInfo) {
					audioComming = false;
					switch (errInfo.errorCode) {
						case HttpErrorCode.ERROR_CODE_100001:
							Toast.makeText(mContext,
									ResourceIdGetUtil.getStringId(mContext,
											"NRJ_ERROR_CODE_" + errInfo.errorCode),
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(mContext, R.string.toast_send_failed, Toast.LENGTH_SHORT).show();
							break;
					}
				}

			});
		}
	}

	/**
	 * refreshUI false is for callers that rebuild or redraw the list themselves.
	 */
	public void stopPlayingVoice(boolean refreshUI) {
		// 停止播放音频
		if (mMediaManager != null && mMediaManager.isPlaying()) {
			mMediaManager.stop();
		}

		if (refreshUI) {
			// 将列表中该音频的状态置为不可播放
			if (currentPlayingPosition >= 0 && !commentDatas.isEmpty() && commentDatas.size() > currentPlayingPosition) {
				commentDatas.get(currentPlayingPosition).isPlaying = false;
			}
			mTextMarkView.listViewPartialRefresh(currentPlayingPosition);
		}
		currentPlayingPosition = -1;

	}

	/**
	 * True while the comment's row is still the one being played: no other row tapped, no stop,
	 * refresh or delete since its voice was asked for.
	 */
	private boolean isPlayingRow(TextMarkInfo textMarkInfo) {
		return currentPlayingPosition >= 0 && commentDatas.indexOf(textMarkInfo) == currentPlayingPosition;
	}

	/**
	 * Playback is single: any current voice is stopped and its row redrawn first, then this row
	 * becomes the playing one. A cached file plays at once; otherwise the URL is fetched, the file
	 * is downloaded into the cache, and it plays only if this row is still current.
	 */
	public void startPlayingVoice(final TextMarkInfo textMarkInfo, final int position) {

		stopPlayingVoice(true);

		currentPlayingPosition = position;

		File cacheFile = mAudioCacheUtil.getCacheFile(textMarkInfo);
		if (cacheFile.exists()) {
			mMediaManager.play(mAudioCacheUtil.getCacheFilePath(textMarkInfo));
		} else {
			mTextMarkModel.getAudio(textMarkInfo.markid, textMarkInfo.audioName, new TextMarkClient.OnGetAudioListener() {
				@Override
				public void onGetAudioSuccess(String url) {
					// The cache file is created before the download, and the existence check above
					// treats any file at that path as complete.
					final File desFile = mAudioCacheUtil.createCacheFile(textMarkInfo);
					mTextMarkModel.downloadAudio(url, desFile, new TextMarkClient.OnDownloadAudioListener() {
						@Override
						public void onDownloadAudioSuccess(File desFile) {
							// If the user tapped another row or stopped playback during the
							// download, the file stays cached but is not played.
							if (isPlayingRow(textMarkInfo)) {
								mMediaManager.play(desFile.getAbsolutePath());
							}
						}

						@Override
						public void onDownloadAudioFailure(ErrorInfo errInfo) {
							switch (errInfo.errorCode) {
								case HttpErrorCode.ERROR_CODE_100001:
									Toast.makeText(mContext,
											ResourceIdGetUtil.getStringId(mContext,
													"NRJ_ERROR_CODE_" + errInfo.errorCode),
											Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(mContext, R.string.toast_audio_getfail, Toast.LENGTH_SHORT).show();
									break;
							}

							// 删除已经创建的缓存文件
							if (desFile.exists()) {
								// A failed download must not leave a file behind, or the next tap
								// would find it and try to play it as cached.
								desFile.delete();
							}

							// Only this row's own state is reset; if another row has started
							// since, its playback is left alone.
							if (isPlayingRow(textMarkInfo)) {
								stopPlayingVoice(true);
							}

						}
					});
				}

				@Override
				public void onGetAudioFailure(ErrorInfo errInfo) {
					switch (errInfo.errorCode) {
						case HttpErrorCode.ERROR_CODE_100001:
							Toast.makeText(mContext,
									ResourceIdGetUtil.getStringId(mContext,
											"NRJ_ERROR_CODE_" + errInfo.errorCode),
									Toast.LENGTH_SHORT).show();
							break;
						default:
							CustomToast.makeText(mContext, ValuesUtil.getString(R.string.toast_audio_getfail, mContext), CustomToast.LENGTH_SHORT);
							break;
					}
					if (isPlayingRow(textMarkInfo)) {
						stopPlayingVoice(true);
					}
				}
			});
		}
	}

	/**
	 * Stops the player when there are no rows or when no row carries the playing flag, so sound
	 * cannot outlive the row that shows it.
	 */
	public void checkPlayState(){
		if(commentDatas==null || commentDatas.isEmpty()){
			if(mMediaManager != null){
				mMediaManager.stop();
			}
			return;
		}
		
		boolean isPlaying = false;
		for(TextMarkInfo textMarkInfo : commentDatas ){
			if(textMarkInfo.isPlaying){
				isPlaying = true;
			}
		}
		
		if(!isPlaying && mMediaManager != null){
			mMediaManager.stop();
		}
	}
	/**
	 * After this the list is null and methods that read commentDatas need start() again.
	 */
	public void clearData() {
		// 停止所有请求
		mTextMarkModel.stopAllRequest();
		//删除列表数据
		if (commentDatas != null) {
			commentDatas.clear();
			commentDatas = null;
		}

	}

}
