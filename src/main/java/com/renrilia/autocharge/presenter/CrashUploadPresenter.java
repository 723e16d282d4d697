/*
 * Sends every file in a local crash directory to an upload endpoint in one JSON POST, then deletes
 * those files once the server replies with success. Each file's text is Base64-encoded under its
 * own key and passed through wrapParams. When the request fails the files are kept, so the next
 * call sends them again together with any newer ones.
 */
package com.renrilia.autocharge.presenter;

import android.util.Base64;

import com.lgm.baseframe.common.http.HttpCallbackListener;
import com.lgm.baseframe.common.http.HttpUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.renrilia.autocharge.notify.FileUtil;
import com.renrilia.autocharge.view.MessageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CrashUploadPresenter extends BasePresenter<MessageView> {
    private final MessageView view;

    public CrashUploadPresenter(MessageView view) {
        super(view);
        this.view = view;
    }

    public void uploadCrashLogs() {
        Map<String, Object> params = new HashMap<>();
        // With no directory there is nothing to send, so no request is made.
        final File dir = new File("/sdcard/autochargecrash");
        if (!dir.exists()) {
            return;
        }
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated like an empty directory.
        final File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String content = FileUtil.readFile(files[i].getPath());
            // Keys follow the array index, so three files give file0, file1 and file2. Text uses
            // the platform default charset before encoding.
            params.put("file" + i, Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
        }
        RequestUtil.url("http://203.0.113.1:8087/upload")
                .injectView(getView())
                .requestType(HttpUtil.RequestBodyType.JSON)
                .params(wrapParams(params))
                .callback(new HttpCallbackListener() {
                    @Override
                    public void onRequestSuccess(String responseStr, Object extras) {
                        // uploaded logs are removed once the server accepted them; newer ones stay
                        if (dir.exists()) {
                            // Only the files in the array captured before the request are deleted,
                            // so a log written while the upload ran survives.
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                file.delete();
                            }
                        }
                        // The view passed to the constructor is held directly for this message.
                        if (view != null)
                            view.showMessage("信息上传成功");
                    }

                    @Override
                    public boolean onRequestFailed(int errorCode, String msg) {
                        // Returning false keeps the crash files on disk for a later attempt.
                        return false;
                    }
                })
                .post();
    }
}
