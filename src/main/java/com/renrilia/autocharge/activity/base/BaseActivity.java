/*
 * Provides a shared activity shell that wraps each subclass's layout in a common frame with a
 * title bar, and turns the IBaseView network callbacks into toasts, a loading dialog and a
 * redirect to the login screen. onCreate must run first: it inflates the frame, looks up the title
 * views, builds the dialog and opens two private preference stores. The setContentView overrides
 * then put subclass content into the frame's container and bind ButterKnife. Each instance
 * registers with AppManager on creation, and on destroy it unregisters and cancels pending
 * requests tagged with its class name.
 */
package com.renrilia.autocharge.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.lgm.baseframe.ui.IBaseView;
import com.lgm.baseframe.view.LoadingDialog;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.LoginActivity;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.notify.AppManager;
import com.renrilia.autocharge.notify.AppStateManager;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, IBaseView {
    private static String TAG = BaseActivity.class.getSimpleName();

    private LinearLayout mainLayout;
    protected RelativeLayout titleLayout;
    protected TextView titleView;
    public ImageView leftImage;
    protected ImageView rightImage;
    protected TextView leftText;
    protected TextView rightText;
    public RadioGroup titleRadioGroup;
    private LoadingDialog loadingDialog;
    /**
     * Container inside the frame that receives subclass content; while it is null, the
     * setContentView overrides fall back to the platform behaviour.
     */
    private ViewGroup contentContainer;
    private SharedPreferences loginPrefs;
    private SharedPreferences userPrefs;
    protected Context context;

    /**
     * 从桌面图标再次进入时，若本Activity不是任务的根Activity，则直接关闭，回到已有的任务
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // A launcher intent (MAIN action with LAUNCHER category) reaching an activity that is not
        // the task root makes it finish before registering, inflating or opening preferences;
        // onDestroy still runs afterwards, which is why hideLoading checks the dialog for null.
        if (!this.isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        AppManager.getInstance().addActivity(this);
        context = this;

        // Calls the platform method directly so the frame becomes the window content without going
        // through this class's override and its ButterKnife bind.
        super.setContentView(R.layout.activity_base);
        contentContainer = findViewById(R.id.container);
        titleLayout = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.txt_title);
        leftImage = findViewById(R.id.img_left);
        leftText = findViewById(R.id.txt_left);
        rightImage = findViewById(R.id.img_r);
        rightText = findViewById(R.id.txt_r);
        titleRadioGroup = findViewById(R.id.title_radiogp);
        loadingDialog = new LoadingDialog(context);
        // Not cancelable, so back does not close it while a request runs; hideLoading dismisses
        // it.
        loadingDialog.setCancelable(false);
        mainLayout = findViewById(R.id.main_layout);
        // The get/put preference helpers below read these two stores, so they work only after
        // onCreate has passed this point.
        if (loginPrefs == null) {
            loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        }
        if (userPrefs == null) {
            userPrefs = getSharedPreferences("user_data", MODE_PRIVATE);
        }
        // Checked after the frame is ready: state -1 opens the home screen on top of this
        // activity, state 2 calls the subclass hook onLoggedIn, and any other value does nothing.
        switch (AppStateManager.getInstance().getState()) {
            case -1:
                openHomeActivity();
                break;
            case 2:
                onLoggedIn();
                break;

            default:
                break;
        }
    }

    /**
     * 打开首页
     */
    protected void openHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives key_home_action = 1 as an extra.
        intent.putExtra("key_home_action", 1);
        startActivity(intent);
    }

    /**
     * onCreate中状态值为2时回调
     */
    protected abstract void onLoggedIn();

    /**
     * Sets the background of the outer frame, behind both the title bar and the content.
     */
    protected void setMainBackground(int res) {
        mainLayout.setBackgroundResource(res);
    }

    public void setLoadingMessage(String message) {
        loadingDialog.setMessage(message);
    }


    /**
     * Both setTitle overloads write to the custom title bar text rather than the action bar title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }


    public void hideTitleLayout() {
        titleLayout.setVisibility(View.GONE);
    }


    public void setLeftImageVisible(boolean visible) {
        leftImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting text also makes the view visible; hideLeftText hides it again.
     */
    public void setLeftText(String title) {
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(title);
    }

    public void hideLeftText() {
        leftText.setVisibility(View.GONE);
    }

    public void setTitleRadioGroupVisible(boolean visible) {
        titleRadioGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int resID) {
        // The layout is inflated with no parent and appended to the container, so its root layout
        // params are not applied; binding runs after insertion so ButterKnife can find the
        // subclass's views.
        if (contentContainer != null) {
            contentContainer.addView(View.inflate(context, resID, null));
        } else {
            super.setContentView(resID);
        }
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        if (contentContainer != null) {
            contentContainer.addView(view);
        } else {
            super.setContentView(view);
        }
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentContainer != null) {
            contentContainer.addView(view, params);
        } else {
            super.setContentView(view, params);
        }
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        // Only requests tagged with this activity's fully qualified class name are cancelled here.
        RequestUtil.getInstance().cancel(this.getClass().getName());
        ButterKnife.unbind(this);
        AppManager.getInstance().removeActivity(this);
        // Dismisses the dialog so it does not outlive the window.
        hideLoading();
        LogUtil.i("ondestroy " + this.getClass().getSimpleName());
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The back arrow always finishes; the left text finishes only when it reads the back label
        // "返回", so any other left-text label needs its own handling in the subclass.
        if (v.getId() == R.id.img_left) {
            finish();
        } else if (v.getId() == R.id.txt_left) {
            if ("返回".equals(leftText.getText().toString())) {
                finish();
            }
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A soft keyboard can only be hidden through a window token, so nothing happens unless a
        // focused view is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    protected void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The upper 16 bits are read as a one-based fragment position and the lower 16 bits as the
        // fragment's own code. Example: requestCode 0x20005 gives groupIndex 2, fragmentIndex 1,
        // and the fragment at index 1 receives 5. A groupIndex of 0 means no fragment started the
        // request, and nothing is dispatched.
        FragmentManager supportFM = getSupportFragmentManager();
        int groupIndex = (requestCode >> 16);
        int fragmentIndex = groupIndex - 1;
        if (groupIndex != 0) {
            if (supportFM.getFragments() == null) return;
            if (fragmentIndex >= 0 && fragmentIndex < supportFM.getFragments()
                    .size()) {
                Fragment fragment = supportFM.getFragments().get(fragmentIndex);
                if (fragment != null) dispatchActivityResult(fragment, requestCode, resultCode, data);
            }
        }
    }


    /**
     * 分发Activity result
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode,
                                        int resultCode, Intent data) {
        // Masks off the upper bits so each fragment sees its own 16-bit code, then recurses into
        // child fragments with the unmasked code, so every nested fragment gets the same masked
        // value.
        fragment.onActivityResult(0xffff & requestCode, resultCode, data);
        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment child : fragments) {
                if (child != null) {
                    dispatchActivityResult(child, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void showLoadingWithMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.show(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToastMsg(String msg) {
        showToast(msg);
    }

    /**
     * 401、10019 时提示未登录并跳转登录
     */
    @Override
    public void onError(int httpCode, String errorMsg) {
        // Both codes mean not logged in: the login screen opens with the forward animation, then
        // AppManager's finishAllActivity is called; exceptions are printed instead of thrown.
        // Other codes do nothing here.
        if (httpCode == 401 || httpCode == 10019) {
            showToast("账号未登录");
            try {
                openActivityNext(LoginActivity.class);//跳转到登录界面
                AppManager.getInstance().finishAllActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onHttpStateError(String errorMsg, int httpCode) {
        // The two codes onError handles are left out so they do not also show the server-error
        // toast; status and message are logged for every code.
        if ((httpCode != 401) && (httpCode != 10019)) {
            showToast("服务器异常");
        }

        LogUtil.i(TAG, "statusCode=" + httpCode + "result=" + errorMsg);
    }

    @Override
    public void onConnectionFailed(Exception e) {
        LogUtil.i(TAG, "onConnectionFailed");
        try {
            //如果包含指定的ip地址，则不提示Toast
            if (!e.getMessage().matches("(?s).*\\b203\\.0\\.113\\.1\\b.*")) {
                showToast("网络连接异常");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        e.printStackTrace();
    }

    @Override
    public void onResultParseError() {
        showToast("请求结果解析出错");
    }

    public void openActivity(Class clz) {
        final Intent intent = new Intent(this, clz);
        startActivity(intent);
    }

    /**
     * 下一个界面动画（进入和退出动画）
     */

    public void openActivityNext(Class clz) {
        openActivity(clz);
        // Must follow startActivity for the transition to apply to this launch.
        overridePendingTransition(R.anim.next_enter_anim, R.anim.next_exit_anim);
    }

    /**
     * 上一个界面动画（进入和退出动画）
     */

    public void openActivityPrevious(Class clz) {
        openActivity(clz);
        overridePendingTransition(R.anim.pre_enter_anim, R.anim.pre_exit_anim);
    }

    public String getLoginString(String key, String def) {
        return loginPrefs.getString(key, def);
    }

    public String getUserString(String key, String def) {
        return userPrefs.getString(key, def);
    }

    public boolean getUserBoolean(String key, boolean def) {
        return userPrefs.getBoolean(key, def);
    }

    public void putLoginString(String key, String value) {
        // apply writes asynchronously, whereas clearUserData uses commit, which blocks until the
        // cleared store is written.
        loginPrefs.edit().putString(key, value).apply();
    }

    public void putUserString(String key, String value) {
        userPrefs.edit().putString(key, value).apply();
    }

    public void putUserBoolean(String key, boolean value) {
        userPrefs.edit().putBoolean(key, value).apply();
    }

    public void clearUserData() {
        userPrefs.edit().clear().commit();
    }
}
