// Stand-in for the com.lgm.baseframe library's HttpClientManager: holds the one OkHttpClient, with
// PersistentCookieStore as cookie jar and a Dns that follows the host setting.
//
// Host setting: system property "autocharge.hosts" (else environment variable AUTOCHARGE_HOSTS), a
// comma list of host=address, e.g. "203.0.113.10=127.0.0.1,203.0.113.1=127.0.0.1". A listed host
// resolves to that address with its own name kept; any other host goes to the system resolver.
package com.lgm.baseframe.common.http;

import android.content.Context;

import com.lgm.baseframe.common.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class HttpClientManager {
    private static final String TAG = "HttpClientManager";
    private static final HttpClientManager INSTANCE = new HttpClientManager();

    private OkHttpClient okHttpClient;
    // Used until initOkHttpClient has run and no context is at hand: no cookies.
    private OkHttpClient plainClient;

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * 创建唯一的OkHttpClient，已创建时不再重复创建
     */
    public synchronized void initOkHttpClient(Context context) {
        if (okHttpClient != null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        okHttpClient = newBuilder()
                .cookieJar(new PersistentCookieStore(appContext))
                .build();
        LogUtil.i(TAG, "OkHttpClient created");
    }

    /**
     * The shared client; created from context when not yet done, or a client without cookie
     * jar when no context is given.
     */
    synchronized OkHttpClient getClient(Context context) {
        if (okHttpClient == null && context != null) {
            initOkHttpClient(context);
        }
        if (okHttpClient != null) {
            return okHttpClient;
        }
        if (plainClient == null) {
            plainClient = newBuilder().build();
        }
        return plainClient;
    }

    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .dns(new HostSettingDns());
    }

    private static class HostSettingDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            String setting = System.getProperty("autocharge.hosts");
            if (setting == null || setting.trim().isEmpty()) {
                setting = System.getenv("AUTOCHARGE_HOSTS");
            }
            if (setting != null) {
                for (String item : setting.split(",")) {
                    int eq = item.indexOf('=');
                    if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(hostname)) {
                        byte[] address = InetAddress.getByName(item.substring(eq + 1).trim()).getAddress();
                        return Collections.singletonList(InetAddress.getByAddress(hostname, address));
                    }
                }
            }
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
