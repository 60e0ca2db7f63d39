/*
 * Declares the operations a cloud file list screen exposes: filling and refreshing the list,
 * ending a pull refresh, switching between the list, loading and error pages, opening a preview,
 * prompting for rename or delete, and setting the title. Only method signatures are declared here;
 * implementers decide how each is shown.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.view;

import android.content.Intent;

import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;

import java.util.List;

public interface ICloudFileOperateView extends BaseView {


    /**
     * 为列表加载数据
     *
     * */
    public void setListViewData(List<ANObjectItem> listdata);

    /**
     * 列表数据变化刷新
     *
     * */
    public void listViewNotifyDataSetChanged();

    /**
     * 显示刷新结束
     *
     * */
    public void refreshComplete();

    /**
     * Takes the index of a single row in the loaded list, as opposed to the whole-list refresh
     * above.
     */
    public void listViewNotifyDataSetChangedForIndex(int index);

    /**
     * 是否显示加号
     *
     * */
    public void showPlusIcon(boolean show);

    public void showFileListPage(boolean show);


    /**
     * 跳转到预览界面
     *
     * */
    public void goToPreviewView(Intent intent,int position);


    /**
     * 重命名
     *
     * */
    public void reName(final ANObjectItem item,final int index);

    /**
     * 更新Title
     *
     * */
    public void setFileTitle(String title);


    /**
     * 删除警告dialog
     *
     * */
    void alertDeleteDialog(final ANObjectItem item);


    void showLoadingPage(String title);

    /**
     * 关闭loadingpage
     *
     * */
    void closeLoadingPage();


    void showErrorPage(String errorMsg);

}
