// Stand-in for the com.lgm.baseframe library's PersistentCookieStore: an OkHttp CookieJar that keeps
// every cookie (session cookies too) in SharedPreferences, so a login survives a restart of the app.
package com.lgm.baseframe.common.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lgm.baseframe.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {
    private static final String TAG = "PersistentCookieStore";
    private static final String PREFS_NAME = "baseframe_cookies";

    // Every instance reads and writes the same preferences, so removeAll through a new
    // instance also empties the jar of the shared client.
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        add(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return get(url);
    }

    /**
     * 未过期且与url匹配的cookie
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = null;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() < now) {
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (editor != null) {
            editor.commit();
        }
        return result;
    }

    /**
     * 清除全部cookie（退出登录）
     */
    public synchronized void removeAll() {
        prefs.edit().clear().commit();
    }

    private synchronized void add(List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            String key = cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
            if (cookie.expiresAt() < now) {
                editor.remove(key);
            } else {
                editor.putString(key, encode(cookie));
            }
        }
        editor.commit();
    }

    private static String encode(Cookie cookie) {
        JSONObject obj = new JSONObject();
        obj.put("name", cookie.name());
        obj.put("value", cookie.value());
        obj.put("domain", cookie.domain());
        obj.put("path", cookie.path());
        obj.put("expiresAt", cookie.expiresAt());
        obj.put("secure", cookie.secure());
        obj.put("httpOnly", cookie.httpOnly());
        obj.put("hostOnly", cookie.hostOnly());
        obj.put("persistent", cookie.persistent());
        return obj.toJSONString();
    }

    private static Cookie decode(String text) {
        try {
            JSONObject obj = JSON.parseObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(obj.getString("name"))
                    .value(obj.getString("value"))
                    .path(obj.getString("path"));
            String domain = obj.getString("domain");
            if (obj.getBooleanValue("hostOnly")) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            // A session cookie keeps no expiry of its own.
            if (obj.getBooleanValue("persistent")) {
                builder.expiresAt(obj.getLongValue("expiresAt"));
            }
            if (obj.getBooleanValue("secure")) {
                builder.secure();
            }
            if (obj.getBooleanValue("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (Exception e) {
            LogUtil.e(TAG, "bad stored cookie " + text);
            return null;
        }
    }
}
