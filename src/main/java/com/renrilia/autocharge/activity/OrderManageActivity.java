/*
 * Shows work orders in three tabs, each a fragment filtered by an OrderStatus value. The tabs sit
 * in a pager that only the tab bar can switch. The undone tab also gets a listener that turns a
 * chosen cancel reason into a cancel request. The title bar's right text opens settings.
 */
package com.renrilia.autocharge.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.renrilia.autocharge.Adapter.MainPagerAdapter;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.fragment.CancelOrderFragment;
import com.renrilia.autocharge.activity.fragment.FinishOrderFragment;
import com.renrilia.autocharge.activity.fragment.UndoneOrderFragment;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.models.TabModel;
import com.renrilia.autocharge.widget.CustomViewPager;
import com.statusbar.tint.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单管理：未完成、已完成、已取消三个列表
 */
public class OrderManageActivity extends BaseActivity {

    /**
     * 工单列表的筛选状态，数值即请求中的orderState
     */
    public enum OrderStatus {
        /**
         * The numbers are handed to the fragments as their filter; DONE and CANCELED are the same
         * codes as the finished and canceled orderState values noted on Order.
         */
        UNDONE(-2), DONE(5), CANCELED(4);

        private final int status;

        OrderStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Tab titles in page order. Index i here must match fragment i added in initViews, because
     * selecting a tab sets the pager to the same position.
     */
    private String[] tabNames = {"未完成", "已完成", "已取消"};
    private CustomViewPager mViewPager;
    private CommonTabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        setContentView(R.layout.activity_order_manage);
        StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false); //设置状态栏的颜色
        mViewPager = findViewById(R.id.order_manage_view_pager);
        mTabLayout = findViewById(R.id.order_manage_tab_layout);
        setTitle("工单管理");
        // rightText comes from BaseActivity; here it becomes a settings button, handled in
        // onClick.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("设置");
        rightText.setOnClickListener(this);
        initViews();
    }

    private void initViews() {
        ArrayList<CustomTabEntity> tabEntity = new ArrayList<>();
        for (String tabName : tabNames) {
            tabEntity.add(new TabModel(tabName, 0, 0));
        }
        mTabLayout.setTabData(tabEntity);
        // Tabs drive the pager in one direction only. CustomViewPager ignores swipes, so the pager
        // never changes page by itself and needs no listener back to the tab bar.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        final UndoneOrderFragment undoneFragment = new UndoneOrderFragment();
        undoneFragment.setOrderTab(OrderStatus.UNDONE);
        // 选中的取消原因：原因文字和序号+1随取消请求发送；最后一项只关闭列表
        undoneFragment.setCancelReasonListener(new UndoneOrderFragment.CancelReasonListener() {
            @Override
            public void onCancelReasonSelected(Order order, int position) {
                String[] reasons = getResources().getStringArray(R.array.cancel_order_reasons);
                // Example: with five reasons, position 4 returns without a request, and position 2
                // sends reasons[2] with the number 3.
                if (position == reasons.length - 1) {
                    return;
                }
                undoneFragment.cancelOrder(order, reasons[position], position + 1);
            }
        });
        FinishOrderFragment finishFragment = new FinishOrderFragment();
        finishFragment.setOrderFilter(OrderStatus.DONE);
        CancelOrderFragment cancelFragment = new CancelOrderFragment();
        cancelFragment.setOrderFilter(OrderStatus.CANCELED);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(undoneFragment);
        fragments.add(finishFragment);
        fragments.add(cancelFragment);
        // A limit of 2 keeps both other pages alive, so all three fragments stay created and
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        // The support fragment manager is used because the pages are support-library fragments.
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_r) {
            // 与设置界面的返回对应，两者互相打开
            openActivityNext(SettingActivity.class);
            // Finishing here means settings replaces this screen instead of stacking on top of it.
            finish();
        } else {
            super.onClick(v);
        }
    }
}
