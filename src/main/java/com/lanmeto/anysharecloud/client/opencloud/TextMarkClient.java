package com.lanmeto.anysharecloud.client.opencloud;

import android.content.Context;

import com.lanmeto.anysharecloud.client.base.BaseClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.error.manager.ErrorAndExceptionManager;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* @description 获取和设置文档打点信息。
*/
public class TextMarkClient extends BaseClient {

	/**
	 * One handler per kind of request. A new call overwrites its field, so the stop methods only
	 * reach the most recent request of that kind. getListHandler holds the getTextById request.
	 */
	private HttpHandler<String> saveMarkHandler;
	private HttpHandler<String> saveTextMarkHandler;
	private HttpHandler<String> saveAudioMarkHandler;
	private HttpHandler<String> getListHandler;
	private HttpHandler<String> deleteMarkHandler;
	private HttpHandler<String> deleteAudioMarkHandler;
	private HttpHandler<String> getAudioUrlHandler;
	/**
	 * Also read by downloadAudio, which cancels the previous download before it starts a new one.
	 */
	private HttpHandler<File> audioDownload;

	public TextMarkClient(Context context) {
		super(context);
	}

	/**
	 * mark并保存mark信息
	 * 
	 * @param docid
	 *            文档ID
	 * @param markinfo
	 *            显示信息
	 * @param markPos
	 *            mark位置
	 * @param pageStart
	 *            开始页
	 * @param pageEnd
	 *            结束页
	 * @param saveCallBack
	 *            成功/失败回调
	 * @return
	 */
	public HttpHandler<String> saveMark(String docid, String markinfo, String markPos, String pageStart, String pageEnd,
			final SAVEMarkCallBack saveCallBack) {
		// All values are sent as form body fields; the user ID goes under the key uuid and the
		// token under the key token.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", tokenid);
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("markinfo", markinfo);
		params.addBodyParameter("docid", docid);
		params.addBodyParameter("markpos", markPos);
		params.addBodyParameter("pageStart", pageStart);
		params.addBodyParameter("pageEnd", pageEnd);
		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "savedocmark");
		saveMarkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// Only the new mark's id is passed on; any other fields in the reply are
					// ignored.
					String id = new JSONObject(result).getString("id");
					if (null != saveCallBack) {
						saveCallBack.saveMarkInfoSuccess(id);
					}
				} catch (JSONException e) {
					if (null != saveCallBack) {
						// A reply that is not JSON, or that has no id, is treated as a failure
						// with no server JSON and no exception. The same pattern is used in every
						// success handler in this class.
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						saveCallBack.saveMarkInfoFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != saveCallBack) {
					// Transport and HTTP errors pass the server's error JSON and the exception on,
					// so the manager can build the message from them.
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					saveCallBack.saveMarkInfoFailure(errorMsg);
				}
			}
		});
		return saveMarkHandler;
	}

	/**
	 * 保存mark Text内容
	 * 
	 * @param content
	 *            文本内容
	 * @param markid
	 *            Mark的ID
	 * @param saveContentTextCallback
	 *            回调接口
	 * @return
	 */
	public HttpHandler<String> saveMarkTextContent(String content, String markid,
			final SAVEContentTextCallback saveContentTextCallback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", tokenid);
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("content", content);
		params.addBodyParameter("markid", markid);
		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "savedocmarktext");
		saveTextMarkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject datas = new JSONObject(result);
					String id = datas.getString("id");
					// The server's time is read as an int and widened to long before it reaches
					// the callback.
					long time = datas.getInt("time");
					if (null != saveContentTextCallback) {
						saveContentTextCallback.saveMarkContentSuccess(id, time);
					}
				} catch (JSONException e) {
					if (null != saveContentTextCallback) {
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						saveContentTextCallback.saveMarkContentFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != saveContentTextCallback) {
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					saveContentTextCallback.saveMarkContentFailure(errorMsg);
				}
			}
		});
		return saveTextMarkHandler;
	}

	/**
	 * 上传Mark录音文件
	 * 
	 * @param file
	 *            录音文件
	 * @param markid
	 *            Mark的ID
	 * @param time
	 *            录音长度时间
	 * @param audioUploadCallback
	 *            回调接口
	 * @return
	 */
	public HttpHandler<String> uploadAudioMark(File file, String markid, String time,
			final RecoederFileUploadCallBack audioUploadCallback) {
		RequestParams params = new RequestParams();
		/**
		 * 封装要上传的文件
		 */
		params.addBodyParameter("file", file, "audio/mpeg3");
		params.addBodyParameter("audioTime", time);
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("token", tokenid);
		params.addBodyParameter("markid", markid);

		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "upaudio");
		saveAudioMarkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// Start and progress events are ignored; callers only hear about success or failure.
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// The reply must have audioname, time and id; the numeric id and time are
					// widened from int to long.
					JSONObject object = new JSONObject(result);
					String audioname = object.getString("audioname");
					long time = object.getInt("time");
					long id = object.getInt("id");
					if (null != audioUploadCallback) {
						audioUploadCallback.uploadRdFileSuccess(id, audioname, time);
					}
				} catch (JSONException e) {
					if (null != audioUploadCallback) {
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						audioUploadCallback.uploadRdFileFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != audioUploadCallback) {
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					audioUploadCallback.uploadRdFileFailure(errorMsg);
				}
			}
		});
		return saveAudioMarkHandler;
	}

	/**
	 * Callback for saveMark; result is the new mark id from the server.
	 */
	public interface SAVEMarkCallBack {
		public void saveMarkInfoSuccess(String result);

		public void saveMarkInfoFailure(ErrorInfo errorMsg);

	}

	/**
	 * Callback for saveMarkTextContent, with the text record id and the server time.
	 */
	public interface SAVEContentTextCallback {
		public void saveMarkContentSuccess(String result, long time);

		public void saveMarkContentFailure(ErrorInfo errorMsg);
	}

	/**
	 * Callback for uploadAudioMark, with the record id, the stored audio name and the time.
	 */
	public interface RecoederFileUploadCallBack {
		public void uploadRdFileSuccess(long result, String audioname, long time);

		public void uploadRdFileFailure(ErrorInfo errorMsg);

	}

	/**
	 * 查询当前Mark Text内容
	 * 
	 * @param markid
	 *            Mark的ID
	 * @param onGetTextByIdListener
	 *            回调接口
	 * @return
	 */
	public HttpHandler<String> getTextById(String markid,
			final OnGetTextByIdListener onGetTextByIdListener) {
		// Returns every text record of one mark; its handler is stored in getListHandler, which
		// stopGetMarkListRes cancels.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("token", tokenid);
		params.addBodyParameter("markid", markid);

		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "gettextbyidnew");
		getListHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// Gson needs a TypeToken to keep the generic element type; it parses the reply
					// as a JSON array of TextMarkInfo.
					Type listType = new TypeToken<LinkedList<TextMarkInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<TextMarkInfo> textMarkInfos = gson.fromJson(result, listType);
					// The records are copied in order into an ArrayList, because the listener
					// takes an ArrayList.
					ArrayList<TextMarkInfo> textMarkInfoList = new ArrayList<TextMarkInfo>();
					Iterator<TextMarkInfo> iterator = textMarkInfos.iterator();
					while (iterator.hasNext()) {
						TextMarkInfo textMarkInfo = iterator.next();
						textMarkInfoList.add(textMarkInfo);
					}
					if (null != onGetTextByIdListener) {
						onGetTextByIdListener.onGetTextByIdSuccess(textMarkInfoList);
					}
				} catch (JsonSyntaxException e) {
					if (null != onGetTextByIdListener) {
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						onGetTextByIdListener.onGetTextByIdFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != onGetTextByIdListener) {
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					onGetTextByIdListener.onGetTextByIdFailure(errorMsg);
				}
			}
		});
		return getListHandler;
	}

	public interface OnGetTextByIdListener {
		public void onGetTextByIdSuccess(ArrayList<TextMarkInfo> list);

		public void onGetTextByIdFailure(ErrorInfo errorMsg);
	}

	/**
	 * 删除Mark Text
	 * 
	 * @param textid
	 *            Mark 文件文本的ID
	 * @param onDeleteMarkListener
	 *            回调接口
	 * @return
	 */
	public HttpHandler<String> deleteText(String textid, final OnDeleteMarkListener onDeleteMarkListener) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("token", tokenid);
		// 文件文本的ID
		params.addBodyParameter("textid", textid);

		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "deletetext");
		deleteMarkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject resultJSON = new JSONObject(result);
					// The server's success field is passed on as the number of deleted records.
					int deleteCount = resultJSON.getInt("success");
					if (null != onDeleteMarkListener) {
						onDeleteMarkListener.onDeleteMarkSuccess(deleteCount);
					}

				} catch (JSONException e) {
					if (null != onDeleteMarkListener) {
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						onDeleteMarkListener.onDeleteMarkFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != onDeleteMarkListener) {
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					onDeleteMarkListener.onDeleteMarkFailure(errorMsg);
				}
			}
		});
		return deleteMarkHandler;
	}

	/**
	 * Shared by deleteText and deleteMarkAudio. The int is the success count for the first and the
	 * id from the reply for the second, so read it according to which call was made.
	 */
	public interface OnDeleteMarkListener {
		public void onDeleteMarkSuccess(int successCount);

		public void onDeleteMarkFailure(ErrorInfo errorMsg);
	}

	/**
	 * Deletes one audio recording of a mark, named by markid and audioname; it reports through
	 * OnDeleteMarkListener like deleteText does.
	 */
	public HttpHandler<String> deleteMarkAudio(String markid, String audioname,
			final OnDeleteMarkListener onDeleteMarkListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("token", tokenid);
		params.addBodyParameter("markid", markid);
		params.addBodyParameter("audioname", audioname);

		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "deletemarkaudio");
		deleteAudioMarkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// For this call the reply's id field, not a count, becomes the success value.
					int id = new JSONObject(result).getInt("id");
					if (null != onDeleteMarkListener) {
						onDeleteMarkListener.onDeleteMarkSuccess(id);
					}

				} catch (JSONException e) {
					if (null != onDeleteMarkListener) {
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						onDeleteMarkListener.onDeleteMarkFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != onDeleteMarkListener) {
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					onDeleteMarkListener.onDeleteMarkFailure(errorMsg);
				}
			}
		});
		return deleteAudioMarkHandler;
	}

	/**
	 * Asks the server where a mark's recording is stored. The URL it reports is meant to be passed
	 * to downloadAudio.
	 */
	public HttpHandler<String> getAudio(String markid, String audioname,
			final OnGetAudioListener onGetAudioListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uuid", userid);
		params.addBodyParameter("token", tokenid);
		params.addBodyParameter("markid", markid);
		params.addBodyParameter("audioname", audioname);
		final String url = String.format("http://%s/%s/%s", mDomain, "docmark", "getaudio");
		getAudioUrlHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// This local url is the reply's download address, not the request URL built
					// above.
					String url = new JSONObject(result).getString("url");
					if (null != onGetAudioListener) {
						onGetAudioListener.onGetAudioSuccess(url);
					}

				} catch (JSONException e) {
					if (null != onGetAudioListener) {
						ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance().analsyzeErrorJSON(null, null,
								mContext);
						onGetAudioListener.onGetAudioFailure(errorMsg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != onGetAudioListener) {
					ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
							.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
					onGetAudioListener.onGetAudioFailure(errorMsg);
				}
			}
		});
		return getAudioUrlHandler;
	}

	/**
	 * 下载Mark录音文件
	 * 
	 * @param url
	 *            下载地址
	 * @param desFile
	 *            存储文件
	 * @param onDownloadAudioListener
	 *            回调接口
	 * @return
	 */
	public HttpHandler<File> downloadAudio(String url, final File desFile,
			final OnDownloadAudioListener onDownloadAudioListener) {
		// The target file must already exist. Otherwise the listener is called at once, on the
		// calling thread, and no request is made.
		if (!desFile.exists()) {

			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.errorCode = HttpErrorCode.ERROR_CODE_CUSTOM;
			errorInfo.errorMsg = "目的存储文件不存在(Object storage file does not exist)";
			onDownloadAudioListener.onDownloadAudioFailure(errorInfo);
			// Returns the previous download handler, which may be null, so a caller cannot tell
			// this early exit apart from a running request by the handler alone.
			return audioDownload;
		}
		RequestParams params = new RequestParams();
		// Only one audio download runs at a time. An earlier one that has neither succeeded nor
		// been cancelled is cancelled before the new one starts; a failed one is also cancelled
		// again.
		if (audioDownload != null && audioDownload.getState() != HttpHandler.State.SUCCESS
				&& audioDownload.getState() != HttpHandler.State.CANCELLED) {
			audioDownload.cancel(); // 取消掉之前的下载任务。
		}
		// Downloads straight into desFile's path with GET and empty params. Both flags are false,
		// so there is no resume from a partial file and no automatic renaming.
		audioDownload = mHttpUtils.download(HttpRequest.HttpMethod.GET, url, desFile.getAbsolutePath(), params, false,
				false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (null != onDownloadAudioListener) {
							ErrorInfo errorMsg = ErrorAndExceptionManager.getInstance()
									.analsyzeErrorJSON(error.getErrorJSON(), error, mContext);
							onDownloadAudioListener.onDownloadAudioFailure(errorMsg);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Reports the caller's desFile rather than the file in responseInfo; the
						// two point to the same path.
						if (null != onDownloadAudioListener) {
							onDownloadAudioListener.onDownloadAudioSuccess(desFile);
						}
					}
				});
		return audioDownload;
	}

	/**
	 * Callback for downloadAudio; the success value is the same File the caller supplied.
	 */
	public interface OnDownloadAudioListener {
		public void onDownloadAudioSuccess(File file);

		public void onDownloadAudioFailure(ErrorInfo errorMsg);
	}

	/**
	 * Callback for getAudio, with the download URL from the server.
	 */
	public interface OnGetAudioListener {
		public void onGetAudioSuccess(String url);

		public void onGetAudioFailure(ErrorInfo errorMsg);
	}

	/**
	 * stopRequest does nothing when no download has been started yet.
	 */
	public void stopDownload() {
		stopRequest(audioDownload);
	}

	public void stopGetMarkListRes() {
		stopRequest(getListHandler);
	}

	public void stopDeleteTextMark() {
		stopRequest(deleteMarkHandler);
	}

	public void stopDeleteAudioMark() {
		stopRequest(deleteAudioMarkHandler);
	}

	public void stopSaveMark() {
		stopRequest(saveMarkHandler);
	}

	public void stopSaveTextMark() {
		stopRequest(saveTextMarkHandler);
	}

	public void stopSaveAudioMark() {
		stopRequest(saveAudioMarkHandler);
	}

	public void stopGetAudioUrl() {
		stopRequest(getAudioUrlHandler);
	}

	/**
	 * Cancels the latest request of every kind; any handler that is still null is skipped.
	 */
	public void stopAllRequest() {
		stopDownload();
		stopGetMarkListRes();
		stopDeleteAudioMark();
		stopDeleteTextMark();
		stopGetAudioUrl();
		stopGetMarkListRes();
		stopSaveMark();
		stopSaveTextMark();
		stopSaveAudioMark();
	}

}
