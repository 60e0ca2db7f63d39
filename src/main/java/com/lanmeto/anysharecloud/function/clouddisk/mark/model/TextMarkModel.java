/*
 * Wraps a TextMarkClient to fetch, save, delete and download the comments of a mark, passing each
 * caller's listener straight through so results arrive through the client's callbacks. It also
 * holds commentDatas, a public list for callers to fill and share. stopAllRequest cancels whatever
 * the client has in flight.
 */
package com.lanmeto.anysharecloud.function.clouddisk.mark.model;

import android.content.Context;

import com.lanmeto.anysharecloud.base.model.BaseModel;
import com.lanmeto.anysharecloud.client.opencloud.TextMarkClient;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;

public class TextMarkModel extends BaseModel {


    private TextMarkClient mTextMarkClient;
    public ArrayList<TextMarkInfo> commentDatas;


    public TextMarkModel(Context c) {
        super(c);
        // Both fields are still null at this point in the constructor, so a new client and an
        // empty list are always created.
        this.mTextMarkClient=mTextMarkClient==null? new TextMarkClient(c):mTextMarkClient;

        this.commentDatas=this.commentDatas==null?new ArrayList<TextMarkInfo>():commentDatas;

    }


    /**
     * Returns the client's HttpHandler so the caller can cancel this one fetch.
     */
    public HttpHandler<String> getTextMarkComment(String markid,TextMarkClient.OnGetTextByIdListener onGetTextByIdListener){
        return mTextMarkClient.getTextById(markid,onGetTextByIdListener);
    }

    /**
     * Text comments are deleted by id, audio comments by markid and audioName; any other type
     * sends no request and the listener is never called.
     */
    public void deleteMarkComment(TextMarkInfo textMarkInfo,TextMarkClient.OnDeleteMarkListener onDeleteMarkListener) {
        if (TextMarkInfo.TYPE_TEXT.equals(textMarkInfo.type)) {
            mTextMarkClient.deleteText(textMarkInfo.id, onDeleteMarkListener);
        } else if (TextMarkInfo.TYPE_AUDIO.equals(textMarkInfo.type)) {
            mTextMarkClient.deleteMarkAudio(textMarkInfo.markid, textMarkInfo.audioName, onDeleteMarkListener);
        }
    }

    public void saveMarkTextComment(String content,String markid,TextMarkClient.SAVEContentTextCallback saveContentTextCallback){
        mTextMarkClient.saveMarkTextContent(content,markid,saveContentTextCallback);
    }

    /**
     * Uploads the recorded file together with its duration string under the given mark.
     */
    public void saveMarkAudioComment(File file, String markid, String audiotime, TextMarkClient.RecoederFileUploadCallBack audioUploadCallback){
        mTextMarkClient.uploadAudioMark(file,markid,audiotime,audioUploadCallback);
    }
    public void getAudio(String markid,String audioname,TextMarkClient.OnGetAudioListener onGetAudioListener){
        mTextMarkClient.getAudio(markid,audioname,onGetAudioListener);
    }
    public void downloadAudio(String url,File desFile,TextMarkClient.OnDownloadAudioListener onDownloadAudioListener){
        mTextMarkClient.downloadAudio(url,desFile,onDownloadAudioListener);
    }
    /**
     * Guards against a null client before cancelling its requests.
     */
    public void stopAllRequest(){
        if (mTextMarkClient!=null){
            mTextMarkClient.stopAllRequest();
        }
    }
}
