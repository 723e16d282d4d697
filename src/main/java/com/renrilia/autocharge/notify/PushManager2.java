package com.renrilia.autocharge.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lgm.baseframe.common.LogUtil;
import com.lgm.baseframe.common.http.HttpClientManager;
import com.renrilia.autocharge.R;
import com.renrilia.autocharge.activity.MainActivity;
import com.renrilia.autocharge.database.PushMessageStore;
import com.renrilia.autocharge.models.Order;
import com.renrilia.autocharge.models.PushMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *
 * Handles push messages received while the app is running, shows notifications for them and forwards order events
 * to the registered OrderListener objects.
 */
public class PushManager2
{

	private List<OrderListener> listeners;
	/**
	 * Created lazily on the first getInstance call; every caller after that shares this one
	 * instance and its listener list.
	 */
	private static PushManager2 instance;
	private PushManager2()
	{
		// Create the list of listeners which should get informed of order events
		listeners = new ArrayList<OrderListener>();
	}
	public static PushManager2 getInstance()
	{
		if (instance == null){
			instance = new PushManager2();
		}
		return instance;
	}
	/**
	 * Registers a listener for order events; at most five listeners are kept.
	 *
	 * @param listener
	 *            The listener that should be notified
	 */
	public void addListener(OrderListener listener)
	{
		if (listeners != null){
			// A sixth or later registration is ignored without notice. No duplicate check is
			// made, so one listener added twice is called twice.
			if(listeners.size()<5){
				listeners.add(listener);

			}
		}
	}

	public void removeListener(OrderListener listener)
	{
		if (listeners != null){
			listeners.remove(listener);
		}
	}

	/**
	 * 通知客户端新任务到来
	 * @param order
     */
	public void dispatchOrderAssigned(Order order){
		if (listeners != null){
			// Listeners run in registration order on the caller's thread. A throwing listener
			// stops the rest, and a listener must not add or clear listeners from inside the
			// callback while this loop runs.
			for (OrderListener listener : listeners){
				listener.onOrderAssigned(order);
			}
		}
	}

	/**
	 * Parses a received push message and posts events, shows notifications or informs the listeners depending on its type.
	 *
	 * @param context
	 *            The current context
	 * @param message
	 *            The received push message as a JSON string.
	 */
	public void handlePushMessage(Context context, String message){
		// Runs for every message before parsing, including ones that later fail.
		HttpClientManager.getInstance().initOkHttpClient(context);
		// Any parse or handling failure lands in the catch below and is only printed, so the
		// caller never sees an exception.
		try {
			PushMessage pushMessage = JSON.parseObject(message,PushMessage.class);
			LogUtil.i("pushMessage:--"+pushMessage.toString());
			// The local receive time replaces any timestamp the payload carried.
			pushMessage.timeStamp = System.currentTimeMillis();
			// Type 3 informs listeners. Types 2, 4, 5 and 6 post an event and show a notification.
			// Types 5 and 6 embed content as an order number in the text, while 2 and 4 show it as
			// is. Any other type is dropped.
			switch (pushMessage.type){
				case 3:
					boolean saved = PushMessageStore.saveMessage(pushMessage);
					// Listeners are told only when saveMessage returns false, and content is used
					// as the order id.
					if(!saved) {
						// 以前没接收过
						Order order = new Order();
						order.orderId = pushMessage.content;
						dispatchOrderAssigned(order);
					}
					break;
				case 2:
					EventBus.getDefault().post(new Models.IntRef(2));
					showStatusNotification(context, pushMessage.content);
					break;
				case 4:
					EventBus.getDefault().post(new Models.ReceiveOrderStateChange());
					showStatusNotification(context, pushMessage.content);
					break;
				case 5:
					EventBus.getDefault().post(new Models.IntRef(5));
					showStatusNotification(context, "工单号为"+pushMessage.content+"已被后台完成");
					break;
				case 6:
					EventBus.getDefault().post(new Models.IntRef(6));
					showStatusNotification(context, "工单号为"+pushMessage.content+"已被取消");
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示通知栏消息--状态改变
	 * @param context
	 * @param content
     */
	public void showStatusNotification(Context context, String content) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
		builder
				.setContentTitle("状态改变")
				.setContentText(content)
				.setContentIntent(buildContentIntent(Notification.FLAG_AUTO_CANCEL, context))
				.setTicker("状态改变")
				.setWhen(System.currentTimeMillis())
				.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_HIGH)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(R.mipmap.ic_launcher);
		// A random id keeps each notification separate instead of replacing the previous one. Only
		// an equal random id would replace an earlier notification.
		nm.notify(new Random().nextInt(), builder.build());
	}

	/**
	 * 显示通知栏消息--显示新工单
	 * @param context
	 * @param content
     */
	public void showNewOrderNotification(Context context, String content) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
		builder
				.setContentTitle("新工单")
				.setContentText(content)
				.setContentIntent(buildContentIntent(Notification.FLAG_AUTO_CANCEL, context))
				.setTicker("新工单")
				.setWhen(System.currentTimeMillis())
				.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_HIGH)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_LIGHTS).setSmallIcon(R.mipmap.ic_launcher);
		// The sound is started before the notification is posted.
		SoundEffectPlayer.playRawResource(context, R.raw.neworder, null);
		nm.notify(new Random().nextInt(), builder.build());
	}

	/**
	 * 通知栏点击事件
	 * @param flags
	 * @return 打开主界面的PendingIntent
     */
	public PendingIntent buildContentIntent(int flags, Context context){
		//点击跳转到主界面
		Intent intent = new Intent(context,MainActivity.class);
		// Brings an existing MainActivity to the front instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 and an identical intent every time mean all notifications share one
		// PendingIntent.
		return PendingIntent.getActivity(context, 0, intent, flags);
	}
	/**
	 * 完成订单
	 *
	 * @param order
	 *            订单信息
	 */
	public void dispatchOrderCompleted(Order order)
	{
		if (listeners != null){
			for (OrderListener listener : listeners){
				listener.onOrderCompleted(order);
			}
		}
	}
	/**
	 * 取消订单
	 *
	 * @param order
	 *            订单信息
	 */
	public void dispatchOrderCancelled(Order order)
	{
		if (listeners != null){
			for (OrderListener listener : listeners){
				listener.onOrderCancelled(order);
			}
		}
	}
	/**
	 * Remove all listeners.
	 */
	public void clearListeners()
	{
		if (listeners != null){
			listeners.clear();
		}
	}

	/**
	 * Implemented by all classes that need to be informed about order events.
	 *
	 */
	public interface OrderListener
	{
		/**
		 * 新工单
		 *
		 * @param order
		 *            订单信息
		 */
		public void onOrderAssigned(Order order);
		/**
		 * 完成订单
		 * @param order
		 */
		public void onOrderCompleted(Order order);
		/**
		 * 取消订单
		 * @param order
		 */
		public void onOrderCancelled(Order order);

	}
}
