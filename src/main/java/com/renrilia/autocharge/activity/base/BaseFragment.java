/*
 * Gives each fragment a cached view built from getLayoutId and runs initView and then initData
 * once the host activity is created. Loading and error callbacks are forwarded to the host, which
 * is expected to be a BaseActivity. When the view is destroyed, requests tagged with the
 * fragment's toString are cancelled and ButterKnife is unbound.
 */
package com.renrilia.autocharge.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.RequestUtil;
import com.lgm.baseframe.ui.IBaseView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, IBaseView {
    private View contentView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A zero layout id returns a null view, so the fragment shows no UI.
        if (getLayoutId() != 0) {
            // Inflated once and reused whenever the view is recreated; it is removed from its
            // previous parent first, because adding a view that already has a parent throws.
            if (contentView == null) {
                contentView = inflater.inflate(getLayoutId(), null, false);
            }
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }

            view = contentView;
            // Rebinds on every call, since onDestroyView unbinds.
            ButterKnife.bind(this, view);
        }

        return view;
    }

    /**
     * 初始化的工作，主要是给Views types等赋值
     */
    protected void initView() {
    }

    /**
     * 请求服务器数据
     */
    protected void initData() {//在用获取数据的情况下，需要在子类创建自己的initData()方法，否则使用这里的空方法

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before initData, so data loading can rely on views being prepared.
        initView();
        initData();
    }

    public void showToast(String msg) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels by this instance's toString, so requests must use that same string as their tag.
        RequestUtil.getInstance().cancel(this.toString());
        ButterKnife.unbind(this);
    }

    @Override
    public void showLoading() {
        try {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showLoadingWithMessage(String message) {
        try {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showLoadingWithMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoading();
            }
        } catch (Exception e) {
            LogUtil.i("test", "hideLoadingerror");
            e.printStackTrace();
        }

    }

    @Override
    public void onError(int httpCode, String errorMsg) {
        // Unlike the loading methods, the error forwarders have no try block, so a host that is
        // not a BaseActivity throws here.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).onError(httpCode, errorMsg);
        }
    }

    @Override
    public void onConnectionFailed(Exception e) {
        LogUtil.i("result", "onConnectionFailed");
        // Unlike BaseActivity, the toast is shown whatever the exception message contains.
        showToast("网络连接异常");
        e.printStackTrace();
    }

    @Override
    public void onHttpStateError(String errorMsg, int httpCode) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).onHttpStateError(errorMsg, httpCode);
        }
    }

    @Override
    public void onResultParseError() {
        showToast("请求结果解析出错");
    }

    @Override
    public void showToastMsg(String msg) {
        showToast(msg);
    }
}
