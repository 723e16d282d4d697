/*
 * Handles broadcasts from the push service and dispatches them by the int "action" extra. The
 * message store is set up from the application context before anything else runs. A payload
 * delivery passes the decoded text to PushManager2. A client-id event is only logged.
 */
package com.renrilia.autocharge.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lgm.baseframe.common.LogUtil;
import com.renrilia.autocharge.database.PushMessageStore;
import com.renrilia.autocharge.notify.PushManager2;

public class GetuiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("action", intent.getAction());
        Bundle extras = intent.getExtras();
        // Uses the application context so the store does not keep a reference to the short-lived
        // receiver context.
        PushMessageStore.initHelper(context.getApplicationContext());

        switch (extras.getInt("action")) {
            // message payload delivered
            case 10001:
                String taskId = extras.getString("taskid");
                String messageId = extras.getString("messageid");
                byte[] payload = extras.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset. A missing payload
                    // is skipped without error.
                    String data = new String(payload);
                    LogUtil.e("msg", data);
                    PushManager2.getInstance().handlePushMessage(context, data);
                }
                break;

            // client id assigned
            case 10002:
                LogUtil.e("clientid", extras.getString("clientid"));
                break;
            default:
                break;
        }
    }
}
