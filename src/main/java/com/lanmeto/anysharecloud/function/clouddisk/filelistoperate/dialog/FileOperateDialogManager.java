/*
 * Drives the cloud disk's file actions: a "more options" popup anchored to a view, plus rename,
 * create-folder and delete dialogs. Each user choice is forwarded to one IFileOperateClickListner
 * that the caller sets as a public field or through the setter. showPopupWindow must run before
 * any menu row is tapped, because onClick dismisses the mPopupWindow it creates. The create-folder
 * row dismisses the popup and opens the folder dialog itself. The upload rows only call the
 * listener, and when no listener is set they leave the popup open.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

public class FileOperateDialogManager implements View.OnClickListener {

    public  FileOperateDialogManager(Context context)
    {
        mContext = context;
    }

    private Context mContext;

    /**
     * May be null; each dialog and menu path checks it before calling back, so choices made with
     * no listener set are dropped.
     */
    public IFileOperateClickListner fileOperateClickListner;

    /**
     * Replaced on every showPopupWindow call, so closePopupWindow and onClick only ever act on the
     * most recently shown popup.
     */
    private PopupWindow mPopupWindow;

    private LinearLayout ll_upload_for_camero;

    private LinearLayout ll_upload_pic;

    private LinearLayout ll_upload_video;
    private LinearLayout ll_upload_audio;
    private LinearLayout ll_upload_file;

    private LinearLayout ll_create_an_folder;

    /**
     * 弹出PopupWindow
     *
     * @param v
     */
    public void showPopupWindow(View v) {
        // A fresh layout is inflated on each call, and all six option rows are rebound with this
        // object as their click listener.
        View contentView = View.inflate(mContext,R.layout.popup_cloud_top_more_option,null);


        ll_upload_for_camero = (LinearLayout) contentView.findViewById(R.id.ll_upload_for_camero);
        ll_upload_for_camero.setOnClickListener(this);
        ll_upload_pic = (LinearLayout) contentView.findViewById(R.id.ll_upload_pic);
        ll_upload_pic.setOnClickListener(this);
        ll_upload_video  = (LinearLayout) contentView.findViewById(R.id.ll_upload_video);
        ll_upload_video.setOnClickListener(this);
        ll_upload_audio  = (LinearLayout) contentView.findViewById(R.id.ll_upload_audio);
        ll_upload_audio.setOnClickListener(this);
        ll_upload_file  = (LinearLayout) contentView.findViewById(R.id.ll_upload_file);
        ll_upload_file.setOnClickListener(this);
        ll_create_an_folder  = (LinearLayout) contentView.findViewById(R.id.ll_create_an_folder);
        ll_create_an_folder.setOnClickListener(this);

        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // Gives the popup a background drawable with no visible colour, so only the inflated
        // layout shows.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(dw);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The popup's top-left corner is placed at the anchor's bottom-right corner in screen
        // coordinates. An anchor at (900, 60) that is 80 wide and 100 high puts the popup at (980,
        // 160).
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth(), location[1]+v.getHeight());


        // Focus and outside-touch flags are set after the window is shown, and update() applies
        // them to the window already on screen.
        mPopupWindow .setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }

    public void closePopupWindow(){
        // The null check covers calls made before any popup has been shown.
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
    }

    /**
     * 重命名文件Dialog
     * @param info
     */
    public void alertRenameFileDialog(final ANObjectItem info, final int position){
        View openShareView = View.inflate(mContext, R.layout.create_file_view, null);
        final EditText et = (EditText) openShareView.findViewById(R.id.et_create_file_name);
        // The field is prefilled with the current name and the cursor goes to its end: for
        // "report.pdf", setSelection(10) puts it after the last character.
        et.setText(info.docname);
        et.setSelection((et.getText() + "").length());
        // Builds the dialog around the inflated input view, with blue as the colour argument; the
        // delete and create-folder dialogs pass red here instead.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext,-1, -1, mContext.getResources().getColor(R.color.blue_047AFF),-1, openShareView);
        builder.setMessage("");
        builder.setTitle(ValuesUtil.getString(R.string.file_rename, mContext));
        builder.setCancelButton(ValuesUtil.getString(R.string.cancel,mContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SystemUtil.hideInputMethodManager(et, mContext);
            }
        });
        builder.setSureButton(ValuesUtil.getString(R.string.ok,mContext), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed before it is checked, so "  notes  " becomes "notes" and input
                // of only spaces counts as empty.
                String foldername = (et.getText() + "").trim();
                if(foldername.isEmpty()){
                    // Neither rejection path calls dismiss, so the input stays in place for
                    // another try after the toast.
                    Toast.makeText(mContext,ValuesUtil.getString(R.string.clouddisk_file_ope_rename_name_empty,mContext),Toast.LENGTH_SHORT).show();
                }else if(info.docname.equals(foldername)){
                    Toast.makeText(mContext,ValuesUtil.getString(R.string.clouddisk_file_ope_rename_name_issame_oldname,mContext),Toast.LENGTH_SHORT).show();
                }else{
                    if (fileOperateClickListner !=null) {
                        // The position argument is handed back unchanged, so the caller can find
                        // which list row to update.
                        fileOperateClickListner.renameClick(foldername,info,position);
                    }
                    SystemUtil.hideInputMethodManager(et, mContext);
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }


    /**
     * start create folder
     */
    public void startCreateFolder() {
        View openShareView = View.inflate(mContext, R.layout.create_file_view, null);
        // Same input layout as rename, but it starts empty.
        final EditText et = (EditText) openShareView.findViewById(R.id.et_create_file_name);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, mContext.getResources().getColor(R.color.main_red),-1, openShareView);
        builder.setMessage("");
        builder.setTitle(ValuesUtil.getString(R.string.dialog_title_newfloder, mContext));
        builder.setCancelButton(ValuesUtil.getString(R.string.dialog_btn_cancel,mContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtil.hideInputMethodManager(et, mContext);
                dialog.dismiss();
            }
        });
        builder.setSureButton(ValuesUtil.getString(R.string.dialog_btn_confirm,mContext), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Same trimming and empty check as the rename dialog; there is no same-name check
                // here.
                String foldername = (et.getText() + "").trim();
                if(foldername.isEmpty()){
                    // Passes the string resource id straight to Toast, while rename looks the
                    // string up first.
                    Toast.makeText(mContext,R.string.toast_file_input_flodername,Toast.LENGTH_SHORT).show();
                }else{
                    if (fileOperateClickListner !=null) {
                        fileOperateClickListner.createDirClick(foldername);
                    }
                    SystemUtil.hideInputMethodManager(et, mContext);
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }
    public void alertdeleteDialog(final ANObjectItem info, final int position){
        // Passes null in place of a custom view, so the dialog shows only the resource title and
        // message.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext,-1, -1, mContext.getResources().getColor(R.color.main_red),-1, null);
        builder.setMessage(R.string.dialog_message_deletefile);
        builder.setTitle(R.string.dialog_title_deletefile);
        builder.setCancelButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setSureButton(R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses after confirming even when no listener is set, so the delete request
                // is dropped in that case.
                if (fileOperateClickListner!=null) fileOperateClickListner.deleteFileClick(info,position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_create_an_folder:
                // This row dismisses the popup unconditionally and opens the dialog itself; the
                // listener is called only after a name is confirmed.
                mPopupWindow.dismiss();
                startCreateFolder();
                break;
            case R.id.ll_upload_for_camero:
                // Upload rows dismiss the popup only after a listener has taken the call; with no
                // listener the tap leaves the popup showing. Ids not listed here are ignored.
                if (fileOperateClickListner !=null) {
                    fileOperateClickListner.uoloadCameraPic();
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ll_upload_pic:
                if (fileOperateClickListner!=null) {
                    fileOperateClickListner.uploadImage();
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ll_upload_video:
                if (fileOperateClickListner !=null) {
                    fileOperateClickListner.uploadVideo();
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ll_upload_audio:
                if (fileOperateClickListner!=null) {
                    fileOperateClickListner.uoloadAudio();
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ll_upload_file:
                if (fileOperateClickListner!=null) {
                    fileOperateClickListner.uploadFile();
                    mPopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Callbacks for every action the popup and dialogs can produce; the item and position come
     * straight from the caller of the matching dialog method.
     */
    public interface IFileOperateClickListner{
        public void uploadFile();
        public void uploadVideo();
        public void uoloadCameraPic();
        public void uoloadAudio();
        public void deleteFileClick(ANObjectItem objectItem,int postion);
        public void createDirClick(String diretoryName);
        public void renameClick(String newname, ANObjectItem objectItem,int postion);
        public void uploadImage();
    }

    public IFileOperateClickListner getFileOperateClickListner() {
        return fileOperateClickListner;
    }

    public void setFileOperateClickListner(IFileOperateClickListner fileOperateClickListner) {
        this.fileOperateClickListner = fileOperateClickListner;
    }
}
