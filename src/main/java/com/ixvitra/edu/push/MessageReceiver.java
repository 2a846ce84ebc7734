/*
 * Receives push SDK callbacks and turns them into app effects. Pass-through messages carrying JSON
 * are either saved as XGNotification records through NotificationService or force a logout. Shown
 * notifications and tag and account results are rebroadcast as intents: UPDATE_LISTVIEW_ACTION
 * signals that the stored message list changed, and TEST_ACTION carries a "step" extra from
 * Constants naming the operation that finished. Every handler logs a summary string and passes it
 * to show.
 */
package com.ixvitra.edu.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.ixvitra.edu.LoginManager;
import com.ixvitra.edu.push.common.NotificationService;
import com.ixvitra.edu.ui.LoginByOtherDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	// 自定义的action名称
	public static final String TEST_ACTION = "com.qq.xgdemo.activity.TEST_ACTION";
	/**
	 * Sent after a notification is saved or shown so that listeners can reload the message list.
	 */
	public static final String UPDATE_LISTVIEW_ACTION = "com.ixvitra.edut.UPDATE_MSG";

	public static final String LogTag = "MessageReceiver";

	/**
	 * 透传消息的处理方法
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		String customContent = message.getContent();
		// Content is parsed as JSON with type and data. Type 0 with a data object stores a
		// notification; type 1 logs out a logged-in user and shows LoginByOtherDialog. Other
		// types, missing fields or malformed JSON store nothing, and a parse error is only
		// printed.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				//通知类型 0：推送通知,1：被踢下线
				if (!obj.isNull("type")) {
					int type = obj.getInt("type");
					if (type == 0){
						if (!obj.isNull("data")) {
							JSONObject dataJson = obj.getJSONObject("data");
							// Title, message and send_time are each optional; any that are absent
							// leave that field unset.
							XGNotification notification = new XGNotification();
							if (!dataJson.isNull("title")){
								notification.setTitle(dataJson.getString("title"));
							}
							if (!dataJson.isNull("message")){
								notification.setContent(dataJson.getString("message"));
							}
							if (!dataJson.isNull("send_time")) {
								// send_time serves both as the message id and, formatted in the
								// device time zone, as the update time; format treats the long as
								// epoch milliseconds.
								long send_time = dataJson.getLong("send_time");
								notification.setMsg_id(send_time);
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								notification.setUpdate_time(format.format(send_time));
							}
							// A user id is attached only when someone is logged in.
							if (LoginManager.isLogin()){
								notification.setUser_id(LoginManager.getUserId());
							}
							NotificationService.getInstance(context).save(notification);
							// Sent after the save, so a list that reloads on it sees the new
							// record.
							context.sendBroadcast(new Intent(UPDATE_LISTVIEW_ACTION));
						}
					}else if (type == 1){
						if (LoginManager.isLogin()){
							// Logout runs before the dialog appears, and only while logged in, so
							// a repeated kick message after logout does nothing.
							LoginManager.logOut(null);
							LoginByOtherDialog.getInstance().showDialog();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	/**
	 * 收到通知的回调
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            收到的通知
	 */
	@Override
	public void onNotificationShowedResult(Context context, XGPushShowedResult message) {
		if (context == null || message == null) {
			return;
		}
		XGNotification notification = new XGNotification();
		notification.setMsg_id(message.getMsgId());
		notification.setTitle(message.getTitle());
		notification.setContent(message.getContent());
		notification.setNotificationActionType(message.getNotificationActionType());
		notification.setActivity(message.getActivity());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		notification.setUpdate_time(format.format(Calendar.getInstance().getTime()));
		String text = null;
		Intent intent = new Intent(TEST_ACTION);
		// A title equal to LOCAL_NOTIFICATION_TITLE reports step TEST_LOCAL_NOTIFICATION; any
		// other title reports TEST_NOTIFICATION.
		if (message.getTitle().equals(Constants.LOCAL_NOTIFICATION_TITLE)) {
			intent.putExtra("step", Constants.TEST_LOCAL_NOTIFICATION);
		} else {
			intent.putExtra("step", Constants.TEST_NOTIFICATION);
		}

		context.sendBroadcast(intent);

		// The list-update broadcast goes out for every shown notification, after the step
		// broadcast.
		Intent updateListViewIntent = new Intent(UPDATE_LISTVIEW_ACTION);
		context.sendBroadcast(updateListViewIntent);

		text = "您有1条新消息, " + "通知被展示 ， " + message.toString();
		show(context, text);
		Log.d(LogTag, text + ", PushChannel:" + message.getPushChannel());
	}

	/**
	 * 注册的回调
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示注册成功，其它注册失败
	 * @param message
	 *            注册结果
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		String text = "";
		if (context == null || message == null) {
			return;
		}
		// errorCode 0 means success, and the text then carries the device token; any other code is
		// logged together with the result object.
		if (errorCode == 0) {
			text = "注册成功1. token：" + message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * 反注册的回调
	 *
	 * @param context 上下文
	 * @param errorCode 错误码。0表示反注册成功，其它反注册失败
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * 设置标签的回调
	 *
	 * @param context  上下文
	 * @param errorCode 错误码。0表示操作成功，其它表示操作失败
	 * @param tagName 设置的标签名
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// The tag name is quoted in the text, and TEST_SET_TAG is broadcast whether the operation
		// succeeded or failed.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";

		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
		// 通知单元测试结果
		Intent intent = new Intent(TEST_ACTION);
		intent.putExtra("step", Constants.TEST_SET_TAG);
		context.sendBroadcast(intent);
	}

	/**
	 * 删除标签的回调
	 *
	 * @param context 上下文
	 * @param errorCode 错误码。0表示操作成功，其它表示操作失败
	 * @param tagName 删除的标签名
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
		// 通知单元测试结果
		Intent intent = new Intent(TEST_ACTION);
		// As with setting a tag, TEST_DEL_TAG goes out on success and failure alike.
		intent.putExtra("step", Constants.TEST_DEL_TAG);
		context.sendBroadcast(intent);
	}

	/**
	 * 设置账号的回调
	 *
	 * @param context 上下文
	 * @param errorCode 错误码。0表示某项操作成功，其它表示操作失败。
	 * @param account 设置的账号名
	 */
	@Override
	public void onSetAccountResult(Context context, int errorCode,
			String account) {
		// TEST_SET_ACCOUNT is broadcast regardless of errorCode, so success shows only in the log.
		Log.d(LogTag, "onSetAccountResult errorCode:" + errorCode
				+ " account:" + account);
		// 通知单元测试结果
		Intent intent = new Intent(TEST_ACTION);
		intent.putExtra("step", Constants.TEST_SET_ACCOUNT);
		context.sendBroadcast(intent);
	}

	/**
	 * 删除账号的回调
	 *
	 * @param context 上下文
	 * @param errorCode 错误码。0表示某项操作成功，其它表示操作失败。
	 * @param account 账号名
	 */
	@Override
	public void onDeleteAccountResult(Context context, int errorCode,
			String account) {
		// Same pattern as the set-account callback, with step TEST_DEL_ACCOUNT.
		Log.d(LogTag, "onDeleteAccountResult errorCode:" + errorCode
				+ " account:" + account);
		// 通知单元测试结果
		Intent intent = new Intent(TEST_ACTION);
		intent.putExtra("step", Constants.TEST_DEL_ACCOUNT);
		context.sendBroadcast(intent);
	}

	/**
	 * 通知被点击后的回调
	 * @param context
	 * @param message
	 */
	@Override
	public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only the clicked and delete action types produce text; any other type leaves it empty,
		// but it is still logged and shown.
		if (message.getActionType() == NotificationAction.clicked.getType()) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;

		} else if (message.getActionType() == NotificationAction.delete.getType()) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// Only the "key" entry of the custom JSON is read, and only for logging; malformed
				// JSON is printed and ignored.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * Attribute set and delete results are accepted and ignored.
	 */
	@Override
	public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {
	}

	@Override
	public void onSetAttributeResult(Context context, int errorCode, String attribute) {
	}

	private void show(Context context, String text) {
	}

}
