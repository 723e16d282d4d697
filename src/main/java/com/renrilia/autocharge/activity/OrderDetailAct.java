/*
 * Shows one work order passed in through the starting Intent and lets the user open its location
 * on a map, call the owner, mark arrival and then completion, or cancel with a reason. Layout,
 * view binding and data filling happen in onLoggedIn rather than onCreate, and initData also
 * starts a one-shot location request whose result showMap needs. Button presses are routed through
 * onClick by view id. State changes and cancellations are handed to an OrderPresenter, which
 * answers through the OrderPageView methods at the end of the class.
 */
package com.renrilia.autocharge.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.base.BaseActivity;
import com.renrilia.autocharge.notify.LocationHelper;
import com.renrilia.autocharge.notify.PushManager2;
import com.renrilia.autocharge.presenter.OrderPresenter;
import com.renrilia.autocharge.view.OrderPageView;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.widget.CustomDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 工单详情
 */
public class OrderDetailAct extends BaseActivity implements OrderPageView {
    @Bind(R.id.common_orderinfo_tv_order_id)
    TextView mOrderId;//工单id
    @Bind(R.id.common_orderinfo_tv_order_state)
    TextView mOrderState;//工单状态
    @Bind(R.id.common_orderinfo_ll_car_plate)
    RelativeLayout mrlCarPlate;
    @Bind(R.id.common_orderinfo_tv_car_plate)
    TextView mCarPlate;//车牌号
    @Bind(R.id.common_orderinfo_ll_car_own)
    LinearLayout mllCarOwn;
    @Bind(R.id.order_detail_tv_own_and_plate)
    TextView mOwnAndPlate;//车主和车牌号
    @Bind(R.id.common_orderinfo_tv_car_own)
    TextView mCarOwn;
    @Bind(R.id.common_orderinfo_tv_car_soc)
    TextView mCarSoc;//当前电量
    @Bind(R.id.common_orderinfo_tv_phone)
    TextView mPhone;
    @Bind(R.id.common_orderinfo_iv_ordertype)
    ImageView mIvOrderType;//工单类型
    @Bind(R.id.common_orderinfo_ll_pretime)
    LinearLayout mllPretime;
    @Bind(R.id.common_orderinfo_tv_pretime)
    TextView mPreTime;//预约时间
    @Bind(R.id.common_orderinfo_ll_dispatchtime)
    LinearLayout mllDispatchtime;
    @Bind(R.id.common_orderinfo_tv_dispatchtime)
    TextView mDispatchTime;//下单时间
    @Bind(R.id.common_orderinfo_ll_rushtime)
    LinearLayout mllRushtime;
    @Bind(R.id.common_orderinfo_tv_rushtime)
    TextView mRushTime;//要求时间
    @Bind(R.id.common_orderinfo_tv_address)
    TextView mAddress;//位置
    @Bind(R.id.common_orderinfo_tv_remark)
    TextView mRemark;//备注信息
    @Bind(R.id.order_detail_tv_showmap)
    TextView mShowmap;//显示地图
    @Bind(R.id.order_detail_tv_callphone)
    TextView mCallphone;//联系车主
    @Bind(R.id.order_detail_tv_arrive)
    TextView mArrive;//到达/完成工单
    @Bind(R.id.order_detail_tv_cancel)
    TextView mCancel;//取消工单
    /**
     * Deserialized from the Intent; stays null when the "orderdetail" bundle or its "order" entry
     * is missing, and every button handler checks it before acting.
     */
    private Order order;
    /**
     * Holds the most recently shown CustomDialog, either the reason list or the free-text reason
     * form; dismissDialog closes only this one.
     */
    private CustomDialog dialog;
    private OrderPresenter orderPresenter;//订单presenter
    private LocationHelper locationHelper;
    /**
     * Null until the first successful fix arrives from locationHelper; showMap will not open the
     * map while it is null.
     */
    private BDLocation location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * ButterKnife.bind must follow setContentView because it searches the current content view,
     * and initData must follow bind because it writes to the bound fields.
     */
    @Override
    protected void onLoggedIn() {
        setContentView(R.layout.activity_orderdetail);
        ButterKnife.bind(this);
        initTitleBar();
        initData();
    }

    private void initTitleBar() {
        setTitle("工单详情");
        setLeftText("返回");
        setLeftImageVisible(true);
        com.statusbar.tint.StatusBarTint.setColor(this, getResources().getColor(R.color.color_wtm_main_green), false);
    }

    /**
     * Fills the views from the order, then starts locating the device and creates the presenter;
     * both are set up even when there is no order.
     */
    private void initData() {
        Bundle bundleExtra = getIntent().getBundleExtra("orderdetail");
        if (bundleExtra != null) {
            order = (Order) bundleExtra.getSerializable("order");
            if (order != null) {
                mOrderId.setText(order.orderId);
                // Owner and plate are joined with three spaces on one line, which is why the
                // separate plate and owner rows below are hidden.
                mOwnAndPlate.setText(order.owner +"   "+ order.plateNumber);
                mrlCarPlate.setVisibility(View.GONE);
                mllCarOwn.setVisibility(View.GONE);
                // curbattery gets a percent sign appended, so 80 shows as "80%".
                mCarSoc.setText(order.curbattery + "%");
                mPhone.setText(order.ownerMobile);
                mPreTime.setText(order.prebookTime);
                mDispatchTime.setText(order.orderTime);
                mRushTime.setText(order.rushTime);
                mAddress.setText(order.address);
                mRemark.setText(order.remark);
            }
        }
        locationHelper = new LocationHelper(this);
        // Each callback stops the helper so only one result is taken per start; a failure leaves
        // location unchanged, and showMap calls start again while it is still null.
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLocationReceived(BDLocation location) {
                OrderDetailAct.this.location = location;
                locationHelper.stop();
            }
            @Override
            public void onLocationFailed(BDLocation location) {
                locationHelper.stop();
            }
        });
        locationHelper.start();
        orderPresenter = new OrderPresenter(this);
    }


    @OnClick({R.id.order_detail_tv_showmap, R.id.order_detail_tv_callphone, R.id.order_detail_tv_arrive, R.id.order_detail_tv_cancel})
    @Override
    public void onClick(View v) {
        // Each action needs the order, so a null order turns every press into the same error
        // toast; ids not listed here fall through to the base class handler.
        switch (v.getId()) {
            case R.id.order_detail_tv_showmap://显示地图
                if(order != null) {
                    showMap(order);
                }else{
                    showToast("工单信息异常");
                }
                break;
            case R.id.order_detail_tv_callphone://联系车主
                if(order != null){
                    callOwner(order, this);
                }else{
                    showToast("工单信息异常");
                }
                break;
            case R.id.order_detail_tv_arrive://到达/完成工单
                if(order != null){
                    // The arrive button's own label holds the step: a confirmed "到达目的地" only
                    // relabels it to "完成工单", and a confirmed "完成工单" asks the presenter to move the
                    // order to state 5. Any other label makes the press do nothing.
                    if ("到达目的地".equals(mArrive.getText().toString())) {
                        showConfirmDialog("是否到达目的地?", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mArrive.setText("完成工单");
                            }
                        });

                    } else if ("完成工单".equals(mArrive.getText().toString())) {
                        showConfirmDialog("是否完成工单?", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderPresenter.changeOrderState(5, order);
                            }
                        });
                    }
                }else{
                    showToast("工单信息异常");
                }
                break;
            case R.id.order_detail_tv_cancel://取消工单
                if(order != null){
                    showCancelReasonList(order);
                }else{
                    showToast("工单信息异常");
                }
                break;
            default:
                super.onClick(v);
        }
    }
    /**
     * 确认对话框
     *
     * @param title
     * @param msg
     * @param listener
     */
    private void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null);
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.create().show();
    }
    /**
     * 其他取消原因对话框
     *
     * @param order
     */
    private void showCancelReasonDialog(final Order order) {
        View content = View.inflate(this, R.layout.dialog_editother_cancelreason, null);
        final CheckBox checkBox = content.findViewById(R.id.edit_reason_cb);
        View commitView = content.findViewById(R.id.edit_reason_tv_commit);
        View cancelView = content.findViewById(R.id.edit_reason_tv_cancel);
        LinearLayout isChangeCarLl = content.findViewById(R.id.edit_reason_ischangecar_ll);
        final EditText reasonEdit = content.findViewById(R.id.edit_reason_et_reason);
        isChangeCarLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//切换状态
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                checkBox.isChecked();
                orderPresenter.cancelOrder(order, reasonEdit.getText().toString().trim(), 4);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog = new CustomDialog(this, content, R.style.dialog);
        dialog.show();

    }
    /**
     * 取消工单列表对话框
     *
     * @param order
     */
    private void showCancelReasonList(final Order order) {
        View content = View.inflate(this, R.layout.dialog_chose_cancelreason, null);
        ListView reasonListview = content.findViewById(R.id.chose_reason_listview);
        final String[] reasons = getResources().getStringArray(R.array.cancel_order_reasons);
        reasonListview.setAdapter(new ArrayAdapter<String>(this, R.layout.item_chose_reason, Arrays.asList(reasons)));
        reasonListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The list dialog is closed before any branch so that showCancelReasonDialog can
                // replace the dialog field without leaving the list on screen.
                dismissDialog();
                // The outcome depends only on position counted from the end of the array. The last
                // entry just closes the list, the second-to-last opens the free-text form, and any
                // earlier entry asks for confirmation and then cancels with that entry's text and
                // position + 1. With five entries, positions 0 to 2 send 1 to 3, position 3 opens
                // the form (which sends 4) and position 4 only closes.
                if (reasons.length - 1 == position) {
                    //最后一项只关闭对话框
                } else if (reasons.length - 2 == position) {//其他原因
                    showCancelReasonDialog(OrderDetailAct.this.order);
                } else {
                    // The cast holds because an ArrayAdapter built from a layout id alone requires
                    // that layout to be a TextView.
                    showConfirmDialog("是否取消工单?", "取消原因:" + ((TextView) view).getText().toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            orderPresenter.cancelOrder(order, ((TextView) view).getText().toString(), position + 1);
                        }
                    });

                }
            }
        });
        dialog = new CustomDialog(this, content, R.style.dialog);
        dialog.show();
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * 显示地图位置
     *
     * @param order
     */
    private void showMap(Order order) {
        if(location == null ){
            showToast("暂无定位信息,请稍后重试");
            locationHelper.start();
        }else {
            Intent intent = new Intent(this, PoiSearchActivity.class);
            LatLng latLng = new LatLng(order.latitude, order.longitude);
            intent.putExtra(PoiSearchActivity.class.getSimpleName(), latLng);
            intent.putExtra("address", order.address);
            intent.putExtra("curbdLocation", location);
            startActivity(intent);
        }
    }

    /**
     * 拨打电话
     *
     * @param order
     */
    private void callOwner(final Order order, final Context context) {
        final Intent intent = new Intent();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("将要拨打电话：" + order.ownerMobile);
            builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + order.ownerMobile));
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else {
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + order.ownerMobile));
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.destroy();
        locationHelper = null;
        dismissDialog();
    }

    @Override
    public void showOrderCancelled(Order order) {
        PushManager2.getInstance().dispatchOrderCancelled(order);
        showToast("工单已取消");
    }

    @Override
    public void showOrders(List<Order> orders, int state) {

    }

    @Override
    public void showOrderStateChanged(Order order, int oldState, int newState) {
        PushManager2.getInstance().dispatchOrderCompleted(order);
        showToast("工单已完成");
    }

    @Override
    public void showError(int errorCode, String msg) {
        // A null or empty msg shows nothing.
        if(!TextUtils.isEmpty(msg)){
            showToast(msg);
        }
    }

}
