/*
 * A Dialog that uses the given theme resource and sets the given view as its whole content once,
 * in the constructor.
 */
package com.renrilia.autocharge.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 显示指定视图的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View view, int themeResId) {
        super(context, themeResId);
        setContentView(view);
    }
}
