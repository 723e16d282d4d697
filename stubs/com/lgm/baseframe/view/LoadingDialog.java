// Stand-in for the com.lgm.baseframe library's LoadingDialog: a dialog with a progress indicator and
// a message, built in code (no layout resource).
package com.lgm.baseframe.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final Context ownerContext;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        this.ownerContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setText("加载中...");
        layout.addView(messageView);

        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        if (isOwnerGone() || isShowing()) {
            return;
        }
        super.show();
    }

    public void show(String message) {
        setMessage(message);
        show();
    }

    @Override
    public void dismiss() {
        if (!isShowing() || isOwnerDestroyed()) {
            return;
        }
        super.dismiss();
    }

    private boolean isOwnerGone() {
        return ownerContext instanceof Activity
                && (((Activity) ownerContext).isFinishing() || isOwnerDestroyed());
    }

    private boolean isOwnerDestroyed() {
        return ownerContext instanceof Activity && ((Activity) ownerContext).isDestroyed();
    }
}
