/*
 * A same-named subclass of the design library's BottomSheetDialog that takes only a context and
 * adds no behaviour.
 */
package com.renrilia.autocharge.widget;

import android.content.Context;

/**
 * 底部弹出的对话框（design库的BottomSheetDialog）。
 */
public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {

    public BottomSheetDialog(Context context) {
        super(context);
    }
}
