/*
 * Hosts the navigation SDK's guidance view once the user is logged in. It forwards the activity's
 * resume, pause, destroy and back key to BNRouteGuideManager. The SDK's view becomes the whole
 * content, and the activity finishes when guidance ends or back is pressed.
 */
package com.renrilia.autocharge.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.lgm.baseframe.common.LogUtil;
import com.renrilia.autocharge.activity.base.BaseActivity;

/**
 * 导航界面：显示导航SDK为已规划路线给出的诱导视图
 */
public class BNGuideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        hideTitleLayout();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The start node is only logged here; it is not passed on to the guide manager.
            BNRoutePlanNode startNode = (BNRoutePlanNode) extras.getSerializable("routePlanNode");
            LogUtil.i("导航起点 " + startNode);
        }
        View guideView = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                finish();
            }
        });
        // If the SDK returns no view, setContentView is skipped.
        if (guideView != null) {
            setContentView(guideView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BNRouteGuideManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before super.onDestroy, while onResume and onPause call super
        // first.
        BNRouteGuideManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BNRouteGuideManager.getInstance().onBackPressed(false);
        // finish runs whatever the SDK does with the back press, so back always leaves this
        // screen.
        finish();
    }
}
