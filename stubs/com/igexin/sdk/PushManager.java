// Plain stand-in for the Getui push SDK's PushManager (the real SDK is a device push service
// talking to the vendor's servers, which can't run here): it assigns and keeps a client id, turns
// push on and off, and delivers to the app as the SDK does, by a broadcast with ACTION_MESSAGE.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    /** The broadcast action messages (action 10001) and the client id (action 10002) come with. */
    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
    }

    /** Assigns the client id the first time, turns push on and tells the app its client id. */
    public void initialize(Context context) {
        String clientId = getClientid(context);
        if (clientId == null) {
            // Made locally here; the Getui SDK gets the client id by registering with its servers.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs(context).edit().putString("clientid", clientId).putBoolean("turned_on", true).apply();
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("turned_on", false);
    }

    public void stopService(Context context) {
        // Only records the flag here; the Getui SDK stops its push service.
        prefs(context).edit().putBoolean("turned_on", false).apply();
    }
}
