package com.lanmeto.anysharecloud.appwidght.audiotextinput.base.impl;

/**
 * 文字输入功能的实现
 */
public interface ITextInput {
    //获取输入的文字
    public String getInputText();

    //设置输入的文字
    public void setInputText(String text);

    //发送按钮点击
    void textSend();

    //显示软键盘
    void showTheInputMethodManager();

    //隐藏软键盘
    void hideInputMethodManager();
}
