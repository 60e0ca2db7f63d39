/*
 * Talks to a document server over HTTP to download files, upload files and fetch an install
 * package. Downloads and uploads first POST JSON to the v1 "file" API on mASDomain and
 * mPortForList, passing method, userid and tokenid as query parameters. The reply holds an
 * authrequest list: index 1 is the transfer URL and later entries are "Name: value" headers. An
 * upload needs three calls in order: osbeginupload, a PUT of the whole file, then osendupload to
 * commit docid and rev. Each transfer kind keeps its own HttpHandler, so a new request cancels an
 * unfinished one of the same kind and the stop methods can cancel it.
 */
package com.lanmeto.anysharecloud.client.opencloud;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lanmeto.anysharecloud.bean.download.OsDownloadInfo;
import com.lanmeto.anysharecloud.client.base.BaseClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.error.manager.ErrorAndExceptionManager;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.libcommon.util.LogUtils;
import com.lanmeto.libcommon.util.UUIDUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportClient extends BaseClient{
	public boolean mStop = false;
	public int mDownloadState = 0;
	public int mUploadState = 0;
	private static final String mPort = Config.mPort;
	private static final String mPortForList = Config.mPortForList;
	/**
	 * One handler per transfer kind, replaced on each new request of that kind: the authorized GET
	 * download, the downLoadNewApk download, the PUT of file content and the osbeginupload
	 * request.
	 */
	private HttpHandler<File> mDownloadHandler;
	private HttpHandler<File> mFileDownloadHandler;
	private HttpHandler<String> mUploadHandler;
	private HttpHandler<String> mStartUploadHandler;
	/**
	 * Framing pieces for the multipart body built by _setBody: every part opens with "--" plus a
	 * boundary, and the body ends with "--" boundary "--".
	 */
	private static final String STR_BOUNDARY_LINE					= "--"; // 分隔行
	private static final String STR_CONTENT_TYPE_START				= "multipart/form-data;boundary="; // 请求头
	/**
	 * Formatted with host, port and API name; every request here passes "file", so the begin, end
	 * and download control calls share one path and differ only in the method query parameter.
	 */
	private static final String API_EACP_URL 						= "http://%s:%s/v1/%s";
	private static final String STR_WRAP 							= "\r\n"; // 换行
	private static final int BLOCK_MAX_SIZE							= 1024*200;  // 一个数据块的大小，200KB
	public TransportClient(Context pContext){
		super(pContext);
		configHttps();
	}
	/**
	 * 获取鉴权信息
	 * @param docid		标示文件/文件夹的唯一id
	 * @param desFilePath	下载到本地的存储路径
	 */
	public HttpHandler<String> downloadNew(String docid, final String desFilePath, final FileDownloadCallBack mDownloadCallBack){
		// Step one of a download: osdownload asks for authorization to fetch docid, with body
		// {"docid": ...}; if building the body throws, the exception is only printed and no body
		// is set.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("method", "osdownload");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("tokenid", tokenid);
		// 设置header头参数
		params.addHeader("User-Agent", "Android");
		try {
			JSONObject object = new JSONObject();
			//参数
			object.put("docid", docid);
			params.setBodyEntity(new StringEntity(object.toString(),"utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = String.format(API_EACP_URL, mASDomain, mPortForList, "file");
		// The returned handler covers only this authorization request; the file GET starts later
		// from onSuccess and is stored in mDownloadHandler.
		return mHttpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 返回结果，并解析参数信息
				String result = responseInfo.result;

				Gson gson = new Gson();
				// The reply must carry an authrequest list, since size() is called on it;
				// startDownloadForGet reads the URL at index 1 and headers from index 2.
				OsDownloadInfo osdownloadinfo = gson.fromJson(result,  OsDownloadInfo.class);
				ArrayList<String> authrequest = osdownloadinfo.authrequest;
				// 鉴权信息含有签名和认证头，只记录条数
				LogUtils.i("文件下载鉴权信息：", String.valueOf(authrequest.size()));
				startDownloadForGet(authrequest,desFilePath, mDownloadCallBack);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// ErrorAndExceptionManager builds the ErrorInfo from the error's JSON body; with a
				// null callback the failure is dropped.
				if (mDownloadCallBack!=null) {
					ErrorInfo eInfo=ErrorAndExceptionManager.getInstance().analsyzeError(error.getErrorJSON(),error,mContext);
					mDownloadCallBack.downloadFailure(eInfo);
				}
			}
		});
	}

	/**
	 * 开始下载文件,去Get的方式
	 */
	private void startDownloadForGet(ArrayList<String> authrequest,String desFilePath, final FileDownloadCallBack mDownloadCallBack) {
		RequestParams params = new RequestParams();
		// 设置请求的URL
		String url=authrequest.get(1);
		// 设置请求头的参数
		for(int i=2;i<authrequest.size();i++){
			String param=authrequest.get(i);
			int index = param.indexOf(":");
			String key = param.substring(0, index);
			String value = param.substring(index + 1);
			params.addHeader(key.trim(), value.trim());
		}
		// Only one authorized download runs at a time: an earlier handler not in SUCCESS or
		// CANCELLED is cancelled before the field is overwritten.
		if (mDownloadHandler != null && mDownloadHandler.getState() != State.SUCCESS && mDownloadHandler.getState() != State.CANCELLED) {
			mDownloadHandler.cancel();
		}
		// In xUtils' download signature the two booleans are autoResume (true) and autoRename
		// (false).
		mDownloadHandler=mHttpUtils.download(HttpMethod.GET, url,desFilePath, params, true, false, new RequestCallBack<File>(){
			// Start of the current speed window; both values belong to this one request's
			// callback.
			long lasttime=System.currentTimeMillis();
			long lastdownloadsize=0;
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// On the first progress call the window starts at the current byte count, so bytes
				// reported before it are not counted toward speed.
				if(lastdownloadsize==0){
					lastdownloadsize=current;
				}
				String speed="0KB/s";
				long currenttime=System.currentTimeMillis();
				long D_value_time=currenttime-lasttime;
				long D_value_size=current-lastdownloadsize;
				// Speed is recomputed only after more than 1000 ms; between updates "0KB/s" is
				// sent. Example: 300000 bytes over 1500 ms gives 300000/1500 = 200, times 1000 =
				// 200000 bytes per second; the division is integer, so fewer bytes than
				// milliseconds gives 0.
				if(D_value_time>1000){
					long speeddefault=(D_value_size/D_value_time)*1000;
					speed=SdcardFileUtil.FormetFileSize(speeddefault)+"/s";
					lasttime=currenttime;
					lastdownloadsize=current;
				}
				if (mDownloadCallBack != null) {
					mDownloadCallBack.downloadOnDownloading(current,total,speed);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (mDownloadCallBack != null) {
					mDownloadCallBack.downloadComplete();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDownloadCallBack != null) {
					ErrorInfo eInfo=ErrorAndExceptionManager.getInstance().analsyzeError(error.getErrorJSON(),error,mContext);
					mDownloadCallBack.downloadFailure(eInfo);
				}
			}
		});
	}

	/**
	 * 开始上传文件
	 * @param parentDocid	目录参数的唯一id
	 * @param file			要上传的文件
	 */
	public void startUpload(String parentDocid,final File file,final FileUploadCallBack mUploadCallBack){
		//显示上传准备
		mUploadCallBack.uploadOnUploading(0,file.length(),"0kB/s");

		// Step one of an upload: osbeginupload reserves the file under parentDocid and returns
		// docid, rev, name and the authrequest for the PUT. The callback was already called above,
		// so it must not be null.
		String url = String.format(API_EACP_URL, mASDomain, mPortForList, "file");
		RequestParams params = new RequestParams();
		// 设置请求的URL参数
		params.addQueryStringParameter("method", "osbeginupload");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("tokenid", tokenid);
		// 设置header头参数
		params.addHeader("User-Agent", "Android");
		long mCurrnetUploadFileSize=file.length();
		try {
			JSONObject body=new JSONObject();
			body.put("docid",parentDocid);
			body.put("name",file.getName());
			body.put("length",mCurrnetUploadFileSize);
			// client_mtime is the current time in milliseconds, not the file's own modification
			// time.
			body.put("client_mtime",new Date().getTime());
			body.put("ondup",2);
			params.setBodyEntity(new StringEntity(body.toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}

		// Same single-request rule as downloads: an unfinished begin request is cancelled before a
		// new one replaces it.
		if (mStartUploadHandler != null && mStartUploadHandler.getState() != State.SUCCESS && mStartUploadHandler.getState() != State.CANCELLED) {
			mStartUploadHandler.cancel();
		}

		mStartUploadHandler=mHttpUtils.send(HttpMethod.POST, url, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mUploadCallBack != null) {
					ErrorInfo eInfo=ErrorAndExceptionManager.getInstance().analsyzeError(error.getErrorJSON(),error,mContext);
					mUploadCallBack.uploadFailure(eInfo);	
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Progress values 0 and then 1 against the file length mark the begin request as
				// sent and then answered, before any bytes move.
				mUploadCallBack.uploadOnUploading(1,file.length(),"0kb/s");
				ErrorInfo eInfo=new ErrorInfo();
				try {
					// A missing docid, rev, name or authrequest throws JSONException and is
					// reported as a generic failure.
					JSONObject response=new JSONObject(responseInfo.result);
					String docid=response.getString("docid");
					String rev=response.getString("rev");
					String name=response.getString("name");
					// authrequest is read as text with getString and re-parsed into a JSONArray.
					String authrequest=response.getString("authrequest");
					JSONArray array=new JSONArray(authrequest);
					try {
						// FileNotFoundException comes from opening the file for the PUT body; the
						// file may have been removed since its length was read.
						uploadFileForOpenCloud(array, file, docid, rev,name, mUploadCallBack);
					} catch (FileNotFoundException e1) {
						eInfo.errorMsg="文件找不到,可能已经被删除";
						mUploadCallBack.uploadFailure(eInfo);
					}
				} catch (JSONException e) {
					eInfo.errorMsg="出错了";
					mUploadCallBack.uploadFailure(eInfo);
				}
			}
		});

	}
	/**
	 * 上传文件的时候，用put方法上传
	 * @param authrequest 上传请求的鉴权信息
	 * @param file 上传的文件
	 * @param docid 上传文件的唯一id
	 * @param name 上传文件的名字
	 * @param mUploadCallBack 回调函数
	 * @throws FileNotFoundException
	 */
	public void uploadFileForOpenCloud(JSONArray authrequest, File file, final String docid,final String rev, final String name, final FileUploadCallBack mUploadCallBack) throws FileNotFoundException{
		// Step two: the whole file goes in a single PUT to the URL at authrequest index 1, with
		// headers from index 2 on, split at the first colon as in startDownloadForGet.
		String url 	= null;
		RequestParams params = new RequestParams();
		ErrorInfo eInfo=new ErrorInfo();
		try {
			// 设置请求的URL
			url=(String) authrequest.get(1);
			// 设置请求头的参数
			for(int i=2;i<authrequest.length();i++){
				String param=(String) authrequest.get(i);
				int index = param.indexOf(":");
				String key = param.substring(0, index);
				String value = param.substring(index + 1);
				params.addHeader(key.trim(), value.trim());
			}
		} catch (JSONException e) {
			eInfo.errorMsg="出错了";
			mUploadCallBack.uploadFailure(eInfo);
		}
		// The file is opened here and streamed with file.length() as its declared length; this is
		// the call that can throw FileNotFoundException back to startUpload.
		params.setBodyEntity(new InputStreamUploadEntity(new FileInputStream(file), file.length()));
		if (mUploadHandler != null && mUploadHandler.getState() != State.SUCCESS && mUploadHandler.getState() != State.CANCELLED) {
			mUploadHandler.cancel();
		}
		mUploadHandler=mHttpUtils.send(HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			// Same speed window as the download path: recomputed after more than 1000 ms, integer
			// bytes per millisecond times 1000.
			long lasttime=System.currentTimeMillis();
			long lastuploadsize=0;
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//上传文件完成,调用setUploadComplete
				setUploadComplete(docid,rev,name,mUploadCallBack);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(lastuploadsize==0){
					lastuploadsize=current;
				}
				String speed="0KB/s";
				long currenttime=System.currentTimeMillis();
				long D_value_time=currenttime-lasttime;
				long D_value_size=current-lastuploadsize;
				if(D_value_time>1000){
					long speeddefault=(D_value_size/D_value_time)*1000;
					speed=SdcardFileUtil.FormetFileSize(speeddefault)+"/s";
					lasttime=currenttime;
					lastuploadsize=current;
				}
				// The callback is called here without a null check, so it must be non-null.
				mUploadCallBack.uploadOnUploading(current,total,speed);
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mUploadCallBack != null) {
					ErrorInfo eInfo=ErrorAndExceptionManager.getInstance().analsyzeError(error.getErrorJSON(),error,mContext);
					mUploadCallBack.uploadFailure(eInfo);	
				}
			}
		});
	}
	/**
	 * Step three: osendupload commits docid and rev, and on success passes the reply's "modified"
	 * long to uploadComplete with the same docid, rev and name. A reply without "modified" throws
	 * JSONException, which is caught, so neither uploadComplete nor uploadFailure is called.
	 */
	public void setUploadComplete(final String docid,final String rev,final String name,final FileUploadCallBack mUploadCallBack){
		String url = String.format(API_EACP_URL, mASDomain, mPortForList, "file");
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("method", "osendupload");
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("tokenid", tokenid);
		// 设置header头参数
		params.addHeader("User-Agent", "Android");
		ErrorInfo eInfo=new ErrorInfo();
		try {
			JSONObject body=new JSONObject();
			body.put("docid",docid);
			body.put("rev",rev);
			params.setBodyEntity(new StringEntity(body.toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
			eInfo.errorMsg="";
			mUploadCallBack.uploadFailure(eInfo);
		}
		// This handler is not stored, so stopUpload cannot cancel the commit request.
		mHttpUtils.send(HttpMethod.POST, url, params,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					long time=json.getLong("modified");
					mUploadCallBack.uploadComplete(docid, rev, time,name);
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mUploadCallBack != null) {
					ErrorInfo eInfo=ErrorAndExceptionManager.getInstance().analsyzeError(error.getErrorJSON(),error,mContext);
					mUploadCallBack.uploadFailure(eInfo);
				}
			}
		});
	}
	///////////////////////////////////////////////////////////////////////
	///////////上传和下载的callback//////////////
	//////////////////////////////////////////////
	/**文件下载的callback*/
	public interface FileDownloadCallBack{
		/**
		 * Gets bytes so far, total bytes and a formatted speed; downLoadNewApk passes an empty
		 * speed.
		 */
		public void downloadOnDownloading(long pCurrentSize, long pTotalSize, String speed);
		public void downloadFailure(ErrorInfo errorInfo);
		public void downloadComplete();
	}
	public interface FileUploadCallBack{
		public void uploadOnUploading(int mcurrenttype);
		/**
		 * startUpload calls this with (0, length) and then (1, length) before the PUT, then with
		 * real byte counts during it.
		 */
		public void uploadOnUploading(long current,long total,String speed);
		public void uploadComplete(String docid,String rev,long time,String name);
		public void uploadFailure(ErrorInfo errorInfo);
		public void uploadPause(Exception e,String msg);
	}
	///////////////////////////////////////////////////////////////////////
	///////////分块上传函数//////////////
	//////////////////////////////////////////////
	/*** 检测最后一行，截取json */
	private static final int BYTEARRAY_STORAGE_SIZE = 4 * 1024; // 4K
	/**
	 * Walks backward from the last byte, decoding one byte at a time as UTF-8 and appending it,
	 * until it reads '{' or the index reaches 0; the text is then reversed, the boundary removed
	 * and the rest parsed as a JSONObject.
	 */
	private JSONObject _getJson(byte[] bytes, String boundary) throws IOException, JSONException {
		int position = bytes.length - 1; // 获得最后一个字节的索引
		StringBuffer iBuffer = new StringBuffer();
		while (position != 0) {
			Charset cs = Charset.forName("UTF-8"); // 按UTF-8解码
			ByteBuffer bb = ByteBuffer.allocate(1);
			byte [] ibytes = new byte[1];
			ibytes[0] = bytes[position--];
			bb.put(ibytes);
			bb.flip();
			CharBuffer cb = cs.decode(bb);
			String str = cb.toString();
			iBuffer.append(str);
			if (0 == str.compareTo("{")) break;
		}
		// Reversing restores the original order, so the text begins at the '{' found.
		String info = iBuffer.reverse().toString().replace(boundary, "");
		return new JSONObject(info);
	}
	/** 解析json项*/
	private int _getJsonIntItem(JSONObject json, String itemId) throws UnsupportedEncodingException, JSONException {
		// Throws JSONException if itemId is missing or not numeric.
		return json.getInt(itemId);
	}
	/** 校验是否是新行*/
	private boolean _isWrap(byte[] bytes) {
		// True only when the bytes decode, in the platform default charset, to exactly CR LF.
		String wrap = new String(bytes);
		return STR_WRAP.equals(wrap);
	}

	/** 计算百分比 */
	private int _calculatePersent(long molecular, long denominator) {
		// Float division avoids integer truncation: 50 of 200 gives 0.25 × 100 = 25; the cast
		// truncates, so 199 of 200 gives 99. With a zero denominator, 0/0 is NaN and casts to 0,
		// and x/0 is infinity and casts to Integer.MAX_VALUE.
		return (int) ((float) molecular / (float) denominator * 100);
	}
	/***
	 * 设置body 分块上传,httpPost
	 */
	@SuppressLint("UseValueOf")
	private RequestParams _setBody(RequestParams params, String fileName, String gns, boolean hasMore, String rev, int dataBlockSn,
			long bufferLength, byte[] bytes, int ondup) throws JSONException, UnsupportedEncodingException {
		// Metadata for one block: name, docid (from gns), the more flag, sequence number sn, block
		// length narrowed to int, rev and ondup.
		JSONObject object = new JSONObject();
		object.put("name", fileName);
		object.put("docid", gns);
		object.put("more", hasMore);
		object.put("sn", dataBlockSn);
		object.put("length", (int)bufferLength);
		object.put("rev",rev);
		object.put("ondup", ondup);

		// Each block gets a new random boundary, used in both the Content-Type header and the
		// body.
		String boundary = UUIDUtils.getRandomBundary();
		String content_type = STR_CONTENT_TYPE_START + boundary;
		// 字节数组
		byte [] boundry_line = STR_BOUNDARY_LINE.getBytes("UTF-8");
		byte [] boundry_byte = boundary.getBytes("UTF-8");
		byte [] wrap_byte = STR_WRAP.getBytes("UTF-8");
		byte [] object_byte = object.toString().getBytes("UTF-8");
		// 长度
		int boundry_line_length = boundry_line.length;
		int boundry_byte_length = boundry_byte.length;
		int wrap_byte_length = wrap_byte.length;
		int object_byte_length = object_byte.length;
		int bytes_length = bytes.length;

		// Exact size of the layout below: four "--" markers, three boundaries, six CRLFs, the JSON
		// and the data. Example with a 36-byte boundary, 100-byte JSON and 1000-byte block: 2·4 +
		// 36·3 + 2·6 + 100 + 1000 = 1228.
		int body_byte_len = boundry_line_length * 4 + boundry_byte_length * 3 + wrap_byte_length * 6 + object_byte_length + bytes_length;
		byte [] body_byte = new byte[body_byte_len];
		int desPos = 0;

		// 组装body，相同的直接拷贝字节
		System.arraycopy(boundry_line, 0, body_byte, desPos, boundry_line_length);
		desPos += boundry_line_length;
		System.arraycopy(boundry_byte, 0, body_byte, desPos, boundry_byte_length);
		desPos += boundry_byte_length;
		System.arraycopy(wrap_byte, 0, body_byte, desPos, wrap_byte_length);
		desPos += wrap_byte_length;
		System.arraycopy(wrap_byte, 0, body_byte, desPos, wrap_byte_length);
		desPos += wrap_byte_length;
		System.arraycopy(	bytes, 0, body_byte, desPos, bytes_length);
		desPos += bytes_length;
		System.arraycopy(wrap_byte, 0, body_byte, desPos, wrap_byte_length);
		desPos += wrap_byte_length;

		// Second part uses the same framing around the JSON metadata.
		System.arraycopy(boundry_line, 0, body_byte, desPos, boundry_line_length);
		desPos += boundry_line_length;
		System.arraycopy(boundry_byte, 0, body_byte, desPos, boundry_byte_length);
		desPos += boundry_byte_length;
		System.arraycopy(wrap_byte, 0, body_byte, desPos, wrap_byte_length);
		desPos += wrap_byte_length;
		System.arraycopy(wrap_byte, 0, body_byte, desPos, wrap_byte_length);
		desPos += wrap_byte_length;
		System.arraycopy(	object_byte, 0, body_byte, desPos, object_byte_length);
		desPos += object_byte_length;
		System.arraycopy(wrap_byte, 0, body_byte, desPos, wrap_byte_length);
		desPos += wrap_byte_length;

		// Closing delimiter "--" boundary "--"; the last copy needs no desPos update because it
		// fills the final bytes of body_byte.
		System.arraycopy(boundry_line, 0, body_byte, desPos, boundry_line_length);
		desPos += boundry_line_length;
		System.arraycopy(boundry_byte, 0, body_byte, desPos, boundry_byte_length);
		desPos += boundry_byte_length;

		System.arraycopy(boundry_line, 0, body_byte, desPos, boundry_line_length);

		// 设置body
		params.setContentType(content_type);
		// The body is an in-memory stream declared with its exact length, matching the
		// Content-Type boundary set just above.
		params.setBodyEntity(new InputStreamUploadEntity(new ByteArrayInputStream(body_byte), body_byte.length));
		return params;
	}
	///////////////////////////////////////////////////////////////////////
	///////////下载apk//////////////
	//////////////////////////////////////////////
	public void downLoadNewApk(String url,String path, final FileDownloadCallBack mDownloadCallBack){
		// Downloads an install package straight from the given URL with no authorization step; its
		// own handler keeps it apart from file downloads in both cancelling and stopping.
		if (mFileDownloadHandler != null && mFileDownloadHandler.getState() != State.SUCCESS && mFileDownloadHandler.getState() != State.CANCELLED) {
			mFileDownloadHandler.cancel();
		}
		// The false flag is autoResume in xUtils' download, so no resume is requested.
		mFileDownloadHandler=mHttpUtils.download(url,path, false, new RequestCallBack<File>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				if (mDownloadCallBack != null) {
					// No speed is computed here; an empty string is passed.
					mDownloadCallBack.downloadOnDownloading(current, total, "");
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (mDownloadCallBack != null) {
					mDownloadCallBack.downloadComplete();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDownloadCallBack!=null) {
					ErrorInfo eInfo=ErrorAndExceptionManager.getInstance().analsyzeError(error.getErrorJSON(),error,mContext);
					mDownloadCallBack.downloadFailure(eInfo);
				}
			}
		});
	}
	//下载暂停
	public void stopDownload(){
		// Cancels only the file GET; an osdownload request still in flight will still start a new
		// download when it succeeds.
		if (mDownloadHandler != null) {
			mDownloadHandler.cancel();
		}
	}

	//上传暂停
	public void stopUpload(){
		// Cancels only the PUT of file content; a begin request still in flight will start a new
		// PUT when it succeeds, and the commit request cannot be reached from here.
		if (mUploadHandler != null) {
			mUploadHandler.cancel();
		}
	}

	//apk下载暂停
	public void stopFileDownload(){
		// Affects only transfers started by downLoadNewApk.
		if (mFileDownloadHandler != null) {
			mFileDownloadHandler.cancel();
		}
	}
}
