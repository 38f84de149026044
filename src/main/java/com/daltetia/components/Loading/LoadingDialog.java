/*
 * A progress dialog with its own layout that shows one message line, which can be changed while it
 * is open.
 */
package com.daltetia.components.Loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.daltetia.R;

public class LoadingDialog extends ProgressDialog {

    private TextView mTitleTv;
    private String mMessage;

    public LoadingDialog(Context context, String message, boolean cancel) {

        super(context,R.style.Theme_Light_LoadingDialog);
        mMessage = message;
        setCanceledOnTouchOutside(cancel);// 是否点击其他部分取消Dialog

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        mTitleTv = findViewById(R.id.tv_loading_dialog);
        mTitleTv.setText(mMessage);

        // Runs when the dialog is first created, after the constructor's touch-outside setting, so
        // the back key cannot cancel it.
        setCancelable(false);
    }

    public void showButtom(){

    }

    /**
     * Valid only after the dialog has been shown, because mTitleTv is set in onCreate.
     */
    public void setTitle(String title) {
        mMessage = title;
        mTitleTv.setText(mMessage);
    }


}
