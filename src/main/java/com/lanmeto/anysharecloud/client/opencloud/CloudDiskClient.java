/*
 * Wraps the document server's HTTP API for one signed-in user: listing entry documents and folder
 * contents, deleting, renaming and creating folders, reading quota, checking team membership and
 * producing an external share link. Each request method builds RequestParams and sends a POST
 * through the inherited mHttpUtils. Most calls put method, userid and tokenid in the query string
 * and a UTF-8 JSON body in the request. Each method stores the returned HttpHandler in a field for
 * its operation and returns it. Results arrive asynchronously through the nested callback
 * interfaces: transport failures become ErrorInfo via ErrorAndExceptionManager, and unparseable
 * bodies get a fixed message. The share-link flow chains requests (openLink, then getShareLinked,
 * then getSharePort), and each stop method passes the last stored handler of its kind to
 * stopRequest.
 */
package com.lanmeto.anysharecloud.client.opencloud;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.DocInfo;
import com.lanmeto.anysharecloud.bean.personal.QuotaInfo;
import com.lanmeto.anysharecloud.client.base.BaseClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.error.manager.ErrorAndExceptionManager;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * userid, tokenid, mASDomain, mHttpUtils and mContext are not declared here and come from
 * BaseClient. No request method checks them for null or empty before building a URL or query
 * string.
 */
public class CloudDiskClient extends BaseClient {

    /**
     * Both ports are copied from Config when the class is initialised, so later changes to
     * Config's values are not seen here. mPort serves the entrydoc, redirect and quota resources,
     * and mPortForList serves dir, file and link.
     */
    private static final String mPort = Config.mPort;
    private static final String mPortForList = Config.mPortForList;
    /**
     * These two handlers are the only ones checked before a new request. A still-running listing
     * of the same kind is cancelled rather than left alongside the new one.
     */
    private HttpHandler<String> mGetEntrydocListHandler;
    private HttpHandler<String> mGetFileListHandler;

    public CloudDiskClient(Context context) {
        super(context);
    }

    /**
     * 获取根入口文档方法
     *
     * @param getEntryDoclistner 获取根入口文档的回调
     * @return
     */
    public HttpHandler<String> getEntryDoc(final IGetAnyshareEntryDocListner getEntryDoclistner) {
        String url = String.format(API_EACP_URL, mASDomain, mPort, "entrydoc");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "get");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        // 网络请求
        if (mGetEntrydocListHandler != null
                && mGetEntrydocListHandler.getState() != HttpHandler.State.FAILURE
                && mGetEntrydocListHandler.getState() != HttpHandler.State.SUCCESS
                && mGetEntrydocListHandler.getState() != HttpHandler.State.CANCELLED) {
            mGetEntrydocListHandler.cancel();
        }
        mGetEntrydocListHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // docinfos is read as a raw JSON string. Gson turns it into
                            // ANObjectItem objects, and the same unmodified string is passed to
                            // getEntryDocSuccess as its second argument. A body without docinfos,
                            // or one that is not a JSON object, throws JSONException and ends in
                            // getEntryDocFailure with the fixed message below.
                            String array = json.getString("docinfos");
                            // 解析数据
                            Type listType = new TypeToken<LinkedList<ANObjectItem>>() {
                            }.getType();
                            Gson gson = new Gson();
                            LinkedList<ANObjectItem> entryDocInfos = gson
                                    .fromJson(array, listType);
                            // 设置根入口文档的属性
                            ArrayList<ANObjectItem> userDocLists = new ArrayList<ANObjectItem>();
                            // setAttrState runs on every entry before the caller sees it. Items
                            // are copied from Gson's LinkedList into the ArrayList the callback
                            // expects, keeping the server's order.
                            for (ANObjectItem docInfo : entryDocInfos) {
                                docInfo.setAttrState();
                                userDocLists.add(docInfo);
                            }
                            // 回调
                            if (getEntryDoclistner != null) {
                                getEntryDoclistner.getEntryDocSuccess(userDocLists, array);
                            }
                        } catch (JSONException e) {
                            if (getEntryDoclistner != null) {
                                ErrorInfo eInfo = new ErrorInfo();
                                eInfo.errorMsg = "获取文档出错了";
                                getEntryDoclistner.getEntryDocFailure(eInfo);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 回调
                        if (getEntryDoclistner != null) {
                            // A null callback means the error is dropped. Otherwise the manager
                            // analyses the error's JSON body together with the exception, and
                            // whatever ErrorInfo it returns is passed on unchanged.
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            getEntryDoclistner.getEntryDocFailure(eInfo);
                        }
                    }
                });
        return mGetEntrydocListHandler;
    }

    /**
     * @param docid        docid
     * @param getDocListner 获取文档列表的回调
     * @return
     */
    public HttpHandler<String> getAnyDocList(final String docid, final String doctype, String sort, String sortBy,
                                             final IGetAnyshareDocListner getDocListner) {
        // The listing goes to the dir resource on mPortForList. docid is the only caller value
        // placed in the body; doctype is used only when converting the returned entries.
        String url = String.format(API_EACP_URL, mASDomain, mPortForList, "dir");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "list");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject obj = new JSONObject();
            // Body example: {"docid":"<docid>","by":"name","sort":"asc","attr":true}, encoded as
            // UTF-8. The server is asked for name-ascending order with attributes, and the client
            // then regroups the entries itself.
            obj.put("docid", docid);
            obj.put("by", "name");// 名称排序
            obj.put("sort", "asc");// 升序
            obj.put("attr", true);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {

        } catch (JSONException e1) {

        }

        // 网络请求
        if (mGetFileListHandler != null
                && mGetFileListHandler.getState() != HttpHandler.State.FAILURE
                && mGetFileListHandler.getState() != HttpHandler.State.SUCCESS
                && mGetFileListHandler.getState() != HttpHandler.State.CANCELLED) {
            mGetFileListHandler.cancel();
        }
        mGetFileListHandler = mHttpUtils.send(
                HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response must contain both a dirs and a files array. If either is
                        // missing, getJSONArray throws and the whole listing fails with the fixed
                        // message, even if the other array was present. Directories always come
                        // before files in the result.
                        try {
                            ArrayList<ANObjectItem> itemInfos = new ArrayList<ANObjectItem>();
                            JSONObject object = new JSONObject(responseInfo.result);
                            JSONArray dirs = object.getJSONArray("dirs");
                            JSONArray files = object.getJSONArray("files");
                            int arrayLength = dirs.length();
                            ArrayList<ANObjectItem> dirEnglish = new ArrayList<ANObjectItem>();
                            ArrayList<ANObjectItem> dirSpecialChar = new ArrayList<ANObjectItem>();
                            for (int index = 0; index < arrayLength; index++) {
                                // Each raw entry is wrapped in DocInfo and converted using the
                                // caller's doctype and the parent docid passed to this method.
                                DocInfo anDocInfo = new DocInfo(dirs.getJSONObject(index));
                                ANObjectItem objectItem = anDocInfo.toANObjectItem(doctype, docid);
                                // Entries are bucketed by the first character of display. A single
                                // ASCII letter matches the first pattern (English). The second
                                // pattern matches a character that is neither \w nor whitespace;
                                // Java's \w is ASCII-only by default, so '#' and also CJK
                                // characters land in the special bucket. Digits, underscore,
                                // leading whitespace and null or empty names stay in itemInfos in
                                // server order.
                                if (!TextUtils.isEmpty(objectItem.display) && String.valueOf(objectItem.display.charAt(0)).matches("^[a-zA-Z]*")) {
                                    dirEnglish.add(objectItem);
                                } else if (!TextUtils.isEmpty(objectItem.display) && String.valueOf(objectItem.display.charAt(0)).matches("[^\\w\\s]+")) {
                                    dirSpecialChar.add(objectItem);
                                } else {
                                    itemInfos.add(objectItem);
                                }
                            }

                            if (!dirSpecialChar.isEmpty()) {
                                // The special bucket is ordered by first character descending,
                                // because rhs is compared to lhs. Collections.sort is stable, so
                                // entries sharing a first character keep the server's order.
                                // display is non-empty here, so charAt(0) cannot throw.
                                Collections.sort(dirSpecialChar, new Comparator<ANObjectItem>() {
                                    @Override
                                    public int compare(ANObjectItem lhs, ANObjectItem rhs) {
                                        return String.valueOf(rhs.display.charAt(0)).compareTo(String.valueOf(lhs.display.charAt(0)));
                                    }
                                });
                                // Inserting at index 0 puts the special bucket ahead of the other
                                // directories already in itemInfos, and English names are appended
                                // after them. Example: dirs b, #x, 1a, a, !y give special [#x, !y]
                                // ('#' sorts above '!'), other [1a] and English [b, a]. The final
                                // order is #x, !y, 1a, b, a.
                                itemInfos.addAll(0, dirSpecialChar);
                            }
                            if (!dirEnglish.isEmpty()) {
                                itemInfos.addAll(dirEnglish);
                            }

                            // Files go through the same three buckets in their own list. This
                            // keeps them apart from the directories until they are appended after
                            // all of them.
                            int arrayLength1 = files.length();
                            ArrayList<ANObjectItem> file = new ArrayList<ANObjectItem>();
                            ArrayList<ANObjectItem> fileEnglish = new ArrayList<ANObjectItem>();
                            ArrayList<ANObjectItem> fileSpecialChar = new ArrayList<ANObjectItem>();
                            for (int index = 0; index < arrayLength1; index++) {
                                DocInfo anDocInfo = new DocInfo(files.getJSONObject(index));
                                ANObjectItem objectItem = anDocInfo.toANObjectItem(doctype, docid);
                                if (!TextUtils.isEmpty(objectItem.display) && String.valueOf(objectItem.display.charAt(0)).matches("^[a-zA-Z]*")) {
                                    fileEnglish.add(objectItem);
                                } else if (!TextUtils.isEmpty(objectItem.display) && String.valueOf(objectItem.display.charAt(0)).matches("[^\\w\\s]+")) {
                                    fileSpecialChar.add(objectItem);
                                } else {
                                    file.add(objectItem);
                                }
                            }

                            if (!fileSpecialChar.isEmpty()) {
                                Collections.sort(fileSpecialChar, new Comparator<ANObjectItem>() {
                                    @Override
                                    public int compare(ANObjectItem lhs, ANObjectItem rhs) {
                                        return String.valueOf(rhs.display.charAt(0)).compareTo(String.valueOf(lhs.display.charAt(0)));
                                    }
                                });
                                // The sorted special files go in front of the other files,
                                // mirroring the directory case.
                                file.addAll(0, fileSpecialChar);
                            }
                            if (!fileEnglish.isEmpty()) {
                                file.addAll(fileEnglish);
                            }
                            // Files are only ever appended after every directory, so a file never
                            // appears ahead of a folder whatever its name.
                            if (!file.isEmpty()) {
                                itemInfos.addAll(file);
                            }

                            // An empty folder, with both arrays empty, yields an empty list
                            // through the success callback rather than a failure.
                            if (getDocListner != null) {
                                getDocListner.getAnyDocSuccess(itemInfos);
                            }
                        } catch (JSONException e) {
                            if (getDocListner != null) {
                                ErrorInfo eInfo = new ErrorInfo();
                                eInfo.errorMsg = "获取入口文档出错了";
                                getDocListner.getAnyDocFailure(eInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A null listener means the failure is dropped silently; otherwise the
                        // analysed ErrorInfo is passed on as is.
                        if (getDocListner != null) {
                            getDocListner
                                    .getAnyDocFailure(ErrorAndExceptionManager
                                            .getInstance()
                                            .analsyzeError(error.getErrorJSON(),
                                                    error, mContext));
                        }
                    }
                });
        return mGetFileListHandler;
    }

    /**
     * Holds only the newest delete request. Earlier deletes are not cancelled when a new one
     * starts, and stopDeleteFile cannot reach them.
     */
    private HttpHandler<String> mDeleteFileHandler;

    /**
     * 删除文档
     *
     * @param docid
     * @param mDeleteCallBack
     * @return
     */
    public HttpHandler<String> deleteFile(String docid,
                                          final FileDeleteCallBack mDeleteCallBack) {
        // Delete posts method=delete to the file resource with a body holding only docid, e.g.
        // {"docid":"<docid>"}.
        String url = String.format(API_EACP_URL, mASDomain, mPortForList, "file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "delete");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");

        try {
            JSONObject obj = new JSONObject();
            obj.put("docid", docid);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
        } catch (JSONException e1) {
        }

        // 网络请求
        mDeleteFileHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    // Any successful HTTP response counts as a completed delete; the body is not
                    // read.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回调
                        if (mDeleteCallBack != null) {
                            mDeleteCallBack.deleteSuccess();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (mDeleteCallBack != null) {
                            // Failures are analysed the same way as in the listing calls, so the
                            // caller gets the manager's ErrorInfo rather than the raw message.
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            mDeleteCallBack.deleteFailure(eInfo);
                        }
                    }
                });
        return mDeleteFileHandler;

    }

    /**
     * Like the delete handler, this is overwritten by every rename without cancelling the previous
     * one.
     */
    private HttpHandler<String> mRenameFileHandler;

    /**
     * 重命名文件
     *
     * @param docid
     * @param newName
     * @param mRenameCallBack
     * @return
     */
    public HttpHandler<String> renameFile(final String docid, final String newName,
                                          final FileRenameCallBack mRenameCallBack) {
        // Rename posts docid, the new name and ondup set to 2 to the file resource; the value 2 is
        // passed through as is.
        String url = String.format(API_EACP_URL, mASDomain, mPortForList, "file");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "rename");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject obj = new JSONObject();
            obj.put("docid", docid);
            obj.put("name", newName);
            obj.put("ondup", 2);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {

        } catch (JSONException e1) {

        }

        // 网络请求
        mRenameFileHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // The name given to renameSuccess comes from the response body, not
                            // from newName, so callers see whatever name the server returns. If
                            // the response has no name field, it is reported as a failure with the
                            // generic message even though the request succeeded.
                            String renameName = json.getString("name");
                            // 回调
                            if (mRenameCallBack != null) {
                                mRenameCallBack.renameSuccess(renameName);
                            }
                        } catch (JSONException e) {

                            if (mRenameCallBack != null) {
                                ErrorInfo eInfo = new ErrorInfo();
                                eInfo.errorMsg = "出错啦";
                                mRenameCallBack.renameFailure(eInfo);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (mRenameCallBack != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            mRenameCallBack.renameFailure(eInfo);
                        }

                    }
                });
        return mRenameFileHandler;
    }

    /**
     * Overwritten by each createDir call; stopCreateForder reaches only the most recent one.
     */
    private HttpHandler<String> mCreateForderHandler;

    /**
     * 新建文件夹
     *
     * @param docid
     * @param newName
     * @param mCreateDirCallBack
     * @return
     */
    public HttpHandler<String> createDir(String docid, final String newName,
                                         final CreateDirCallBack mCreateDirCallBack) {
        // Folder creation posts docid and the new name, with the same ondup value of 2, to the dir
        // resource with method=create.
        String url = String.format(API_EACP_URL, mASDomain, mPortForList, "dir");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "create");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject obj = new JSONObject();
            obj.put("docid", docid);
            obj.put("name", newName);
            obj.put("ondup", 2);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {

        } catch (JSONException e1) {

        }

        // 网络请求
        mCreateForderHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mCreateDirCallBack != null) {
                            // The raw response body is passed on unparsed; interpreting it is left
                            // to the callback.
                            String result = responseInfo.result;
                            mCreateDirCallBack.createDirSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (mCreateDirCallBack != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            mCreateDirCallBack.createDirFailure(eInfo);
                        }

                    }
                });
        return mCreateForderHandler;
    }

    /**
     * Set by getUserop and stopped through stopGetUserHasPowerClouddisk.
     */
    private HttpHandler<String> getUserIsInClouddiskGroupHandler;

    /**
     * Unlike the other calls, this one goes to Config.mDomainIp over http at path user/getuserop.
     * It sends uuid and token as form body parameters instead of query values and sets no
     * User-Agent header. A successful HTTP response can still carry an error message in its JSON,
     * which the catch block reads.
     */
    public HttpHandler<String> getUserop(final GetUserRopCallBack getUserRopCallBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uuid", userid);
        params.addBodyParameter("token", tokenid);
        String url = String.format("http://%s/%s/%s", Config.mDomainIp, "user",
                "getuserop");
        getUserIsInClouddiskGroupHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject datas = null;
                        try {
                            datas = new JSONObject(result);
                            // Only the exact string "false" reports false. "true", any other text,
                            // or a non-string value coerced by getString all report true. A
                            // missing isBelongTeam key throws and is handled in the catch block.
                            String isBelongTeam = datas
                                    .getString("isBelongTeam");
                            if ("false".equals(isBelongTeam)) {
                                if (getUserRopCallBack != null) {
                                    getUserRopCallBack.getUserRopSuccess(false);
                                }

                            } else {
                                if (getUserRopCallBack != null) {
                                    getUserRopCallBack.getUserRopSuccess(true);
                                }
                            }
                        } catch (JSONException e) {
                            // There are two failure paths. If the body was not JSON, datas is
                            // still null, and the original exception is rethrown into the inner
                            // catch, which reports the generic request-failure text. If the body
                            // was JSON but lacked isBelongTeam, its errorMessage is reported; when
                            // that key is missing too, the generic text is used.
                            try {
                                // 响应不是 JSON 时直接走通用错误
                                if (datas == null) {
                                    throw e;
                                }
                                String errorMsg = datas.getString("errorMessage");
                                if (getUserRopCallBack != null) {
                                    ErrorInfo eInfo = new ErrorInfo();
                                    eInfo.errorMsg = errorMsg;
                                    getUserRopCallBack.getUserRopFailure(eInfo);
                                }
                            } catch (JSONException e1) {
                                if (getUserRopCallBack != null) {
                                    ErrorInfo eInfo = new ErrorInfo();
                                    eInfo.errorMsg = ValuesUtil.getString(R.string.error_request_failure, mContext);
                                    getUserRopCallBack.getUserRopFailure(eInfo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getUserRopCallBack != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            getUserRopCallBack.getUserRopFailure(eInfo);
                        }
                    }
                });
        return getUserIsInClouddiskGroupHandler;
    }

    /**
     * Covers only the link/getdetail request; the follow-up host lookup started from its callback
     * is tracked separately in getSharePortHandler.
     */
    private HttpHandler<String> getShareLinkHandler;

    /**
     * 获取文档的外链信息
     *
     * @param docid
     * @param openLinkCallBack
     * @return
     */
    public HttpHandler<String> getShareLinked(final String docid,
                                              final IOpenLinkCallBack openLinkCallBack) {
        // Link details come from link/getdetail for docid. An empty link field ends the flow with
        // the fixed message below, and a non-empty one starts the host lookup in getSharePort.
        String url = String.format(API_EACP_URL, mASDomain, mPortForList, "link");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "getdetail");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject obj = new JSONObject();
            obj.put("docid", docid);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {

        } catch (JSONException e1) {

        }

        // 网络请求
        getShareLinkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String link = json.getString("link");
                            if (TextUtils.isEmpty(link)) {
                                if (openLinkCallBack != null) {
                                    ErrorInfo eInfo = new ErrorInfo();
                                    eInfo.errorMsg = "没有开启外链 (No open outside the chain)";
                                    openLinkCallBack.getLinkFilure(eInfo);
                                }
                            } else {
                                // Success is not reported here. The callback hears back only after
                                // getSharePort has turned the link id into a full URL, and
                                // stopGetShareLink no longer affects that second request.
                                getSharePort(link, openLinkCallBack);
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            if (openLinkCallBack != null) {
                                ErrorInfo eInfo = new ErrorInfo();
                                eInfo.errorMsg = ValuesUtil.getString(R.string.error_request_failure, mContext);
                                openLinkCallBack.getLinkFilure(eInfo);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (openLinkCallBack != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            openLinkCallBack.getLinkFilure(eInfo);
                        }

                    }
                });
        return getShareLinkHandler;
    }

    /***
     * 获取开发出的外链地址
     *
     * @param link
     * @param getLickCallback
     * @return
     */
    private HttpHandler<String> getSharePortHandler;

    public HttpHandler<String> getSharePort(final String link,
                                            final IOpenLinkCallBack getLickCallback) {
        String url = String.format(API_EACP_URL, mASDomain, mPort, "redirect");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "gethostinfo");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        // 网络请求
        getSharePortHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject oj;
                        try {
                            oj = new JSONObject(responseInfo.result);
                            // getString coerces numbers to text, so a numeric https_port is
                            // accepted. A missing host or https_port fails with the generic
                            // request-failure text.
                            String ip = oj.getString("host");
                            String port_https = oj.getString("https_port");
                            String shareLink = "https://" + ip + ":" + port_https
                                    + "/link/" + link;
                            if (getLickCallback != null) {
                                getLickCallback.getLinkSuccess(shareLink);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (getLickCallback != null) {
                                ErrorInfo eInfo = new ErrorInfo();
                                eInfo.errorMsg = ValuesUtil.getString(R.string.error_request_failure, mContext);
                                getLickCallback.getLinkFilure(eInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getLickCallback != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            getLickCallback.getLinkFilure(eInfo);
                        }

                    }
                });
        return getSharePortHandler;
    }

    /**
     * 开启外链
     *
     * @param docid
     * @param openLinkCallBack
     * @return
     */
    private HttpHandler<String> openLinkHandler;

    /**
     * Posts link/open for docid. On success it fetches the details through getShareLinked, so the
     * final outcome reaches the callback as getLinkSuccess or getLinkFilure. openLinkFilure is
     * used only when the open request itself fails.
     */
    public HttpHandler<String> openLink(final String docid,
                                        final IOpenLinkCallBack openLinkCallBack) {
        String url = String.format(API_EACP_URL, mASDomain, mPortForList, "link");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "open");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        try {
            JSONObject obj = new JSONObject();
            obj.put("docid", docid);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {

        } catch (JSONException e1) {

        }

        // 网络请求
        openLinkHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The open response body is ignored; only getShareLinked's response
                        // decides what the caller receives.
                        getShareLinked(docid, openLinkCallBack);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // With a null callback the error is dropped, including the 403013 case, so
                        // no details request is made.
                        if (openLinkCallBack != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            // This error code is treated like success and continues to
                            // getShareLinked for the existing link; every other code ends the
                            // chain with openLinkFilure.
                            if (eInfo.errorCode == HttpErrorCode.ERROR_CODE_403013) {// 如果说已经开启了，在错误吗里面
                                getShareLinked(docid, openLinkCallBack);
                            } else {
                                openLinkCallBack.openLinkFilure(eInfo);
                            }
                        }

                    }
                });
        return openLinkHandler;

    }

    private HttpHandler<String> mGetUserQuoteHandler;

    /**
     * 获取用户的空间信息方法
     *
     * @param userid
     * @param tokenid
     * @param onGetQuotaCallBack
     * @return
     */
    public HttpHandler<String> getUserQuota(String userid, String tokenid,
                                            final GetQuotaCallBack onGetQuotaCallBack) {
        // The query uses the userid and tokenid arguments, not the client's own fields of the same
        // name. The quota is requested for whatever credentials the caller passes.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("method", "getuserquota");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("tokenid", tokenid);
        params.addHeader("User-Agent", "Android");
        String url = String.format(API_EACP_URL, mASDomain, mPort, "quota");
        // 网络请求
        mGetUserQuoteHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // QuotaInfo parses the body itself. A JSONException it throws is
                            // reported with the fixed quota message rather than through the error
                            // manager.
                            QuotaInfo info = new QuotaInfo(responseInfo.result);
                            // 回调
                            if (onGetQuotaCallBack != null) {
                                onGetQuotaCallBack.getQuotaSuccess(info);
                            }
                        } catch (JSONException e) {
                            if (onGetQuotaCallBack != null) {
                                ErrorInfo eInfo = new ErrorInfo();
                                eInfo.errorMsg = "获取用户配额信息失败";
                                onGetQuotaCallBack.getQuotaFailure(eInfo);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 回调
                        if (onGetQuotaCallBack != null) {
                            ErrorInfo eInfo = ErrorAndExceptionManager
                                    .getInstance()
                                    .analsyzeError(error.getErrorJSON(), error, mContext);
                            onGetQuotaCallBack.getQuotaFailure(eInfo);
                        }

                    }
                });
        return mGetUserQuoteHandler;
    }

    /**
     * 结束获取文档列表
     */
    public void stopGetEntryDocList() {
        // Reaches only the last entry-doc handler, which is the only one that can still be running
        // because getEntryDoc cancels earlier ones.
        stopRequest(mGetEntrydocListHandler);
    }

    /**
     * 结束获取文档列表
     */
    public void stopGetFileList() {
        // Likewise for listings: getAnyDocList keeps at most one running, and this stops it.
        stopRequest(mGetFileListHandler);
    }

    /**
     * 结束删除文档
     */
    public void stopDeleteFile() {
        // Stops only the newest delete; earlier deletes whose handlers were overwritten keep
        // running.
        stopRequest(mDeleteFileHandler);
    }

    /**
     * 结束重命名
     */
    public void stopRenameFile() {
        // Stops only the newest rename; earlier renames whose handlers were overwritten keep
        // running.
        stopRequest(mRenameFileHandler);
    }

    /**
     * 结束新建文件夹
     */
    public void stopCreateForder() {
        // Stops only the handler stored by the latest createDir call.
        stopRequest(mCreateForderHandler);
    }

    /**
     * 结束获取用户配额信息
     */
    public void stopGetUserQuote() {
        // Stops the quota request stored by the latest getUserQuota call.
        stopRequest(mGetUserQuoteHandler);
    }

    /**
     * 结束开启外链
     */
    public void stopOpenLink() {
        // Stops only the link/open request. Once it has succeeded, the follow-up requests have to
        // be stopped with stopGetShareLink and stopGetShareLinkPort.
        stopRequest(openLinkHandler);
    }

    /**
     * 结束获取文档外链信息
     */
    public void stopGetShareLink() {
        // Stops the link/getdetail request. A host lookup it has already started is unaffected.
        stopRequest(getShareLinkHandler);
    }


    /**
     * 结束获取分享端口信息
     */
    public void stopGetShareLinkPort() {
        // Stops the redirect/gethostinfo request that builds the final https share URL.
        stopRequest(getSharePortHandler);
    }


    /**
     * 停止获取用户是否是团队成员
     */
    public void stopGetUserHasPowerClouddisk() {
        // Stops the user/getuserop request stored by getUserop.
        stopRequest(getUserIsInClouddiskGroupHandler);
    }

    /**
     * Shared by openLink, getShareLinked and getSharePort. getLinkSuccess receives the assembled
     * https URL, and getLinkFilure covers every failure after the open step.
     */
    public interface IOpenLinkCallBack {

        void openLinkSuccess(String linkUrl);

        void openLinkFilure(ErrorInfo error);

        void getLinkSuccess(String linkUrl);

        void getLinkFilure(ErrorInfo error);
    }

    /**
     * renameSuccess receives the name read from the server's response.
     */
    public interface FileRenameCallBack {

        void renameSuccess(String renameName);

        void renameFailure(ErrorInfo error);
    }

    /**
     * deleteSuccess takes no arguments because the response body is not inspected.
     */
    public interface FileDeleteCallBack {

        void deleteSuccess();

        void deleteFailure(ErrorInfo error);
    }

    /**
     * createDirSuccess receives the unparsed response body as a string.
     */
    public interface CreateDirCallBack {

        void createDirSuccess(String result);

        void createDirFailure(ErrorInfo error);
    }

    /**
     * isbelongTeam is false only when the server sent the string "false" for isBelongTeam.
     */
    public interface GetUserRopCallBack {

        void getUserRopSuccess(boolean isbelongTeam);

        void getUserRopFailure(ErrorInfo error);
    }

    /**
     * getQuotaSuccess receives a QuotaInfo built directly from the response text.
     */
    public interface GetQuotaCallBack {

        void getQuotaSuccess(QuotaInfo info);

        void getQuotaFailure(ErrorInfo error);
    }

    /**
     * getAnyDocSuccess receives directories before files, each grouped as special, other, then
     * English, as arranged in getAnyDocList.
     */
    public interface IGetAnyshareDocListner {

        void getAnyDocSuccess(ArrayList<ANObjectItem> docItems);

        void getAnyDocFailure(ErrorInfo error);

    }

    /**
     * getEntryDocSuccess gets the items after setAttrState, plus the raw docinfos JSON text they
     * were parsed from.
     */
    public interface IGetAnyshareEntryDocListner {

        void getEntryDocSuccess(ArrayList<ANObjectItem> entryDocs, String json);

        void getEntryDocFailure(ErrorInfo error);

    }

    private static final String API_EACP_URL = "http://%s:%s/v1/%s";

}
