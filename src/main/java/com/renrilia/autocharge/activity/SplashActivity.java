/*
 * Shows a full-screen splash and starts the push service, the HTTP client and the message store.
 * After two seconds it sends the user to MainActivity or LoginActivity, depending on a saved
 * session cookie. Permission checks run alongside that timer: the handler does not wait for the
 * permission result, and the granted and denied callbacks only log.
 */
package com.renrilia.autocharge.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.HttpClientManager;
import com.lgm.baseframe.common.http.PersistentCookieStore;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.database.PushMessageStore;
import com.renrilia.autocharge.notify.AppStateManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SplashActivity extends BaseActivity {
    /**
     * Holds the code of the latest permission request. checkAndRequestPermissions overwrites it,
     * and onRequestPermissionsResult ignores results that carry any other code.
     */
    private int permissionRequestCode = 153;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStateManager.getInstance().setState(2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        hideTitleLayout();
        // The push service, HTTP client and message store are set up with the application context,
        // so they are not tied to this short-lived activity.
        PushManager.getInstance().initialize(getApplicationContext());
        HttpClientManager.getInstance().initOkHttpClient(getApplicationContext());
        setContentView(R.layout.activity_splash);
        PushMessageStore.initHelper(getApplicationContext());
        applyFullScreenFlags();
        // After 2000 ms, a non-empty SessionKey cookie opens MainActivity, otherwise
        // LoginActivity. The splash finishes either way; leaving it earlier drops the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                PersistentCookieStore cookieStore = new PersistentCookieStore(SplashActivity.this);
                HttpUrl httpUrl = new HttpUrl.Builder().host("203.0.113.10").scheme("https").build();
                // Cookies are looked up for one fixed https host. An empty list, or a SessionKey
                // with an empty value, leaves isKeepLogin false and leads to the login screen.
                List<Cookie> cookies = cookieStore.get(httpUrl);
                boolean isKeepLogin = false;
                for (Cookie cookie : cookies) {
                    if ("SessionKey".equals(cookie.name()) && !TextUtils.isEmpty(cookie.value())) {
                        isKeepLogin = true;
                        break;
                    }
                }
                // 读取登陆信息失败则默认已注销
                if (isKeepLogin) {
                    openActivityNext(MainActivity.class);
                    finish();
                } else {
                    openActivityNext(LoginActivity.class);
                    finish();
                }
                super.handleMessage(msg);
            }

        };
        handler.sendEmptyMessageDelayed(0, 2000);
        // Three permissions are requested with code 0, which replaces the initial 153. The user's
        // answer can arrive after the two-second timer has already fired.
        checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE}, 0);
    }


    @SuppressWarnings("deprecation")
    protected void applyFullScreenFlags() {
        // From API 12 to 18 a single visibility value is set. From KitKat on, the status and
        // navigation bars are hidden, and IMMERSIVE_STICKY lets them show only briefly after a
        // swipe.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void checkAndRequestPermissions(String[] permissions, int requestCode) {
        permissionRequestCode = requestCode;
        // When every permission is already held, the granted callback runs at once and no dialog
        // appears.
        if (hasAllPermissions(permissions)) {
            onPermissionGranted(permissionRequestCode);
        } else {
            List<String> deniedPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), permissionRequestCode);
        }
    }

    public boolean hasAllPermissions(String[] permissions) {
        // Below Android M, permissions are granted at install time, so the check returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is requested again when it is not granted, or when the system says a
            // rationale should be shown.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result array passes the loop and counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that carry any other request code are ignored.
        if (requestCode == permissionRequestCode) {
            if (allGranted(grantResults)) {
                onPermissionGranted(permissionRequestCode);
            } else {
                onPermissionDenied(permissionRequestCode);
            }
        }
    }

    /**
     * Both outcome callbacks only write a log entry; the splash navigation does not depend on
     * them.
     */
    public void onPermissionGranted(int requestCode) {
        LogUtil.i("获取权限成功=" + requestCode);
    }

    public void onPermissionDenied(int requestCode) {
        LogUtil.i("获取权限失败=" + requestCode);
    }


}
