/*
 * Declares what a text-mark screen's view must support: showing or hiding loading, loading-text
 * and error states, setting its list or refreshing one position, ending a refresh, toggling the
 * input panel, and setting its result intent and edit text.
 */
package com.lanmeto.anysharecloud.function.clouddisk.mark.view;

import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;

import java.util.ArrayList;

public interface ITextMarkView extends BaseView {

    void showLoadingPage(boolean isShow);

    void showLoadingText(boolean isShow);

    void showErrorPage(boolean isShow);

    void setListViewData(ArrayList<TextMarkInfo> markList);

    void refreshComplete();

    void listViewPartialRefresh(int position);

    void showInputManager(boolean showPanle);

    void setResultIntent();

    void setEditText(String s);
}
