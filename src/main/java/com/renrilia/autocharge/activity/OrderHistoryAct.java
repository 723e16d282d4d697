/*
 * Shows the order history as four pager pages with matching filter buttons, filtered by a day,
 * month or year chosen in a date picker. Setup runs in onLoggedIn rather than onCreate: it
 * inflates the layout, wires the filter buttons and pager, builds the picker and publishes today's
 * range. Each picked date becomes a start and end time string that is saved to user storage and
 * posted on the EventBus. The latest pair is kept in fields so a later Placeholder event can
 * reload the per-type counts through the presenter. Count results, connection failures and error
 * replies all end by writing the four buttons' count labels.
 */
package com.renrilia.autocharge.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.lgm.baseframe.common.LogUtil;
import com.renrilia.autocharge.Adapter.MainPagerAdapter;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.notify.Models;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.activity.fragment.HistoryAllOrder;
import com.renrilia.autocharge.activity.fragment.HistoryCancelOrder;
import com.renrilia.autocharge.activity.fragment.HistoryDoneOrder;
import com.renrilia.autocharge.activity.fragment.HistoryUndoneOrder;
import com.renrilia.autocharge.view.NoticeView;
import com.renrilia.autocharge.models.OrderCountBean;
import com.renrilia.autocharge.models.OrderTypeButton;
import com.renrilia.autocharge.models.TimeResult;
import com.renrilia.autocharge.presenter.OrderCountPresenter;
import com.renrilia.autocharge.widget.CustomViewPager;
import com.renrilia.autocharge.widget.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderHistoryAct extends BaseActivity implements NoticeView {
    @Bind(R.id.timepick_current_time)
    TextView mTvCurrentTime;
    @Bind(R.id.timepick_chose_date)
    ImageView mTvChoseDate;
    @Bind(R.id.view_pager)
    CustomViewPager mViewPager;
    private TimePickerView timePicker;
    private Calendar calendar;
    private String[] typeNames = new String[]{"全部工单", "已完成", "已取消", "未完成"};//0所有1已完成2已取消3未完成
    /**
     * Holds the type code last passed to selectOrderType; it starts at -1, the same code the first
     * button uses, so tapping that button first changes nothing, matching button 0 already drawn
     * selected at setup.
     */
    private int currentType = -1;
    private OrderCountPresenter orderCountPresenter;
    private Resources resources;
    private LinearLayout typeLayout;
    /**
     * Parallel by index to typeLayout's children; showMessage and resetButtonCounts address
     * entries 0 to 3 directly, so the layout must supply four children.
     */
    private ArrayList<OrderTypeButton> typeButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoggedIn() {
        // The layout and every field filled in initViews exist only once this callback has run.
        setContentView(R.layout.activity_orderhistory);
        initTitleBar();
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.remove("Android:support:fragments");
        }
    }

    private void initTitleBar() {
        setTitle("工单记录");
        setLeftText("返回");
        setLeftImageVisible(true);
    }

    private void initViews() {
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册EventBus事件监听
        }
        com.statusbar.tint.StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false);
        calendar = Calendar.getInstance();
        typeLayout = findViewById(R.id.ordertype_viewgroup);
        typeButtons = new ArrayList<>();
        // Each child is one filter button; typeNames has four entries, so a fifth child would
        // overrun that array. Only index 0 starts selected, and each child's clicks come back to
        // onClick by its id.
        for (int i = 0; i < typeLayout.getChildCount(); i++) {
            View typeView = typeLayout.getChildAt(i);
            typeView.setOnClickListener(this);
            OrderTypeButton button = new OrderTypeButton(
                    typeView.findViewById(R.id.order_type_name),
                    typeView.findViewById(R.id.order_type_ordercount),
                    (LinearLayout) typeView, this);
            button.setButton(typeNames[i], "0", (i == 0));
            typeButtons.add(button);
        }
        // resources must be set before initTimePicker, which reads colours from it; calendar, set
        // above, supplies the picker's year range and initial date.
        resources = getResources();
        orderCountPresenter = new OrderCountPresenter(this);
        initTimePicker();

        List<Fragment> fragmentList = new ArrayList<>();
        HistoryAllOrder allOrderFragment = new HistoryAllOrder();
        HistoryDoneOrder doneOrderFragment = new HistoryDoneOrder();
        HistoryCancelOrder cancelOrderFragment = new HistoryCancelOrder();
        HistoryUndoneOrder undoneOrderFragment = new HistoryUndoneOrder();

        // The list order fixes the pager indices 0 to 3 that onClick passes to setCurrentItem.
        fragmentList.add(allOrderFragment);
        fragmentList.add(doneOrderFragment);
        fragmentList.add(cancelOrderFragment);
        fragmentList.add(undoneOrderFragment);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        //设置缓存页面的个数
        mViewPager.setOffscreenPageLimit(3);
        // With four pages, the offscreen limit of 3 keeps every page retained whichever page is
        // shown.
        mViewPager.setAdapter(pagerAdapter);
        // Calendar.MONTH is zero-based, hence the +1; publishing today's date fills startTime and
        // endTime before any count reload.
        updateTimeRange(new TimeResult(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DAY_OF_MONTH)));

    }
    /**
     * 获取指定月的最大的天数
     */

    public int getMaxDayOfMonth(int year, int month) {
        // month is 1-based and shifted to Calendar's zero-based field; for example month 2 of a
        // non-leap year gives 28, month 12 gives 31.
        Calendar calendar = Calendar.getInstance();
        // from the 1st, so that today's day of month does not roll a short month into the next
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The picker offers the year before through the year after calendar's current year, preselects
     * the current date, and hands each confirmed choice to updateTimeRange.
     */
    private void initTimePicker() {
        //时间选择器
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimeResult time, View v) {
                updateTimeRange(time);
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(20)
                .setTitleSize(16)
                .setTitleText("请选择时间")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setTextColorCenter(resources.getColor(R.color.color33))//设置选中项文字颜色
                .setTitleColor(resources.getColor(R.color.color66))
                .setSubmitColor(resources.getColor(R.color.color33))
                .setCancelColor(resources.getColor(R.color.color66))
                .setRange(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.YEAR) + 1)
                .isCenterLabel(false)
                .build();
        timePicker.setDate(calendar);
    }

    @OnClick({R.id.timepick_chose_date, R.id.timepick_current_time})
    @Override
    public void onClick(View v) {
        // Both date views open the picker unless it is already showing. Each type id passes its
        // pager index plus a type code to selectOrderType, then switches the page even when the
        // type did not change.
        switch (v.getId()) {
            case R.id.timepick_chose_date://选择时间
            case R.id.timepick_current_time:
                if (timePicker != null && !timePicker.isShowing()) {
                    timePicker.show();
                }
                break;
            case R.id.type1://全部
                selectOrderType(0,-1);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.type2:
                selectOrderType(1,5);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.type3:
                selectOrderType(2,4);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.type4:
                selectOrderType(3,-2);
                mViewPager.setCurrentItem(3);
                break;
            default:
                super.onClick(v);
                break;
        }
    }
    private void selectOrderType(int selectIndex, int type) {
        if (currentType != type) {//如果选中类型变了才有下一步操作
            currentType = type;
            // Only the button at selectIndex is set on; all others are set off.
            for (int i = 0; i < typeLayout.getChildCount(); i++) {
                typeButtons.get(i).changeButtonState((i==selectIndex));
            }
        }
    }
    /**
     * Written by updateTimeRange and sent to the presenter by onOrderCountChange; they are empty
     * only until initViews publishes today's range.
     */
    String startTime = "";
    String endTime = "";

    /**
     * 更新查询时间范围
     */
    private void updateTimeRange(final TimeResult time) {
        LogUtil.i("time " + time.year + "年 " + time.month + "月 " + time.day + "日");
        // Month and day are zero-padded to two digits, so 3 becomes 03, for the yyyy-MM-dd strings
        // built below.
        String month = "";
        if (time.month < 10) {
            month = "0" + String.valueOf(time.month);
        } else {
            month = String.valueOf(time.month);
        }
        String day = "";
        if (time.day < 10) {
            day = "0" + String.valueOf(time.day);
        } else {
            day = String.valueOf(time.day);
        }
        // A zero day or month marks a coarser choice: month 0 selects the whole year, day 0 the
        // whole month. For example month 2, day 0 in a non-leap year yields 02-01 through 02-28
        // via getMaxDayOfMonth.
        if (time.day == 0 || time.month == 0) {
            if (time.month == 0) {
                mTvCurrentTime.setText(time.year + "");
                startTime = time.year + "-" + "01"  + "-" + "01";
                endTime = time.year + "-" + "12"  + "-" + "31";
            } else {
                mTvCurrentTime.setText(time.year + " . " + month + " . --");
                startTime = time.year + "-" + month  + "-01";
                endTime = time.year + "-" + month  + "-" + getMaxDayOfMonth(time.year,time.month) ;
            }
        } else {
            mTvCurrentTime.setText(time.year + " . " + month + " . " + day);
            startTime = time.year + "-" + month+ "-" + day;
            endTime = time.year + "-" + month+ "-" + day;
        }
        // Times are appended after the branch so every range runs from the first second of its
        // first day to the last second of its last day.
        startTime += " 00:00:00";
        endTime += " 23:59:59";
        // The pair is saved under start_time and end_time and posted as a StringPair, while the
        // fields keep it for the next count reload.
        putUserString("start_time",startTime);
        putUserString("end_time",endTime);
        EventBus.getDefault().post(new Models.StringPair(startTime, endTime));

    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    protected void onDestroy() {
        if (timePicker != null) {
            timePicker.dismiss();
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//注销EventBus事件监听
        }
    }

    @Override
    public void onConnectionFailed(Exception e) {
        super.onConnectionFailed(e);
        // A failed request zeroes all four counts instead of leaving those from the previous
        // range.
        resetButtonCounts();

    }

    @Override
    public void onHttpStateError(String result, int responseCode) {
        super.onHttpStateError(result, responseCode);
        resetButtonCounts();
    }

    @Override
    public void showMessage(String resultString) {
        LogUtil.i("count result " + resultString);
        // The reply is a JSON array whose first element carries the counts for all four buttons,
        // in typeNames order. A null parse leaves the buttons unchanged; an empty array zeroes
        // them and shows a toast.
        List<OrderCountBean> result = JSON.parseArray(resultString, OrderCountBean.class);
        if (result != null && !result.isEmpty()) {
            OrderCountBean orderCountBean = result.get(0);
            typeButtons.get(0).setButtonCount(orderCountBean.total);
            typeButtons.get(1).setButtonCount(orderCountBean.finish);
            typeButtons.get(2).setButtonCount(orderCountBean.cancel);
            typeButtons.get(3).setButtonCount(orderCountBean.unfinish);
        }
        if (result != null && result.isEmpty()) {
            resetButtonCounts();
            showToast("工单数为0");
        }
    }

    private void resetButtonCounts() {
        // Indexes 0 to 3 directly, so it relies on initViews having built four buttons.
        typeButtons.get(0).setButtonCount(0);
        typeButtons.get(1).setButtonCount(0);
        typeButtons.get(2).setButtonCount(0);
        typeButtons.get(3).setButtonCount(0);
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // The message is shown only when non-empty, but the counts are cleared either way.
        if (!TextUtils.isEmpty(errorMsg)) {
            showToastMsg(errorMsg);
        }
        resetButtonCounts();
    }

    /**
     * Runs on the main thread; each Placeholder event reloads counts for the range last stored by
     * updateTimeRange, through a presenter built with this activity as its NoticeView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCountChange(Models.Placeholder message) {
        orderCountPresenter.loadOrderCount(startTime, endTime);
        LogUtil.i("onOrderCountChange getOrderCount");
    }
}
