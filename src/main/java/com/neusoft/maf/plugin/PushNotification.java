/*
 * Cordova plugin that connects JPushInterface push messaging to JavaScript. registerMsgCallback
 * stores one callback and registers a BroadcastReceiver for registration-id and received-message
 * intents. It keeps that callback open with NO_RESULT, and each received message is sent to it as
 * a JSON object with title, msg and extras. stopPush, onReset and onDestroy unregister the
 * receiver; stopPush and onReset also drop the callback so a later registerMsgCallback can set a
 * new one. Tag and alias calls validate their input and show a toast instead of calling the push
 * API when it is invalid.
 */
package com.neusoft.maf.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.neusoft.maf.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends CordovaPlugin 
{
	private final String TAG = PushNotification.class.getName();
	
	/** 停止推送服务 */
	private final String STOP_PUSH="stopPush";
	
	/** 恢复推送服务 */
	private final String RESUME_PUSH = "resumePush";
	
	/** 注册标签 */
	private final String REGISTER_TAGS = "registerTags";
	
	/** 注册别名 */
	private final String REGISTER_ALIAS = "registerAlias";
	
	/** 注册消息接受回调 */
	private final String REGISTER_MSG_CALLBACK = "registerMsgCallback";
	
	/** 收到消息的类型为map,标题为title */
	private final String PUSH_MSG_TITLE = "title";
	
	/** 收到消息的类型为map,内容为msg */
	private final String PUSH_MSG_CONTENT = "msg";
	
	/** 收到消息的类型为map,额外信息为extras */
	private final String PUSH_MSG_EXTRAS = "extras";
	
	/**
	 * Application context cached on the first execute; all later methods use it, so execute must
	 * run before them.
	 */
	private Context context;
	
	/**
	 * The long-lived callback for pushed messages; while it is set, further registerMsgCallback
	 * calls are ignored and left unanswered.
	 */
	private CallbackContext pushCallbackContext;
	

	/**
	 * 执行 jsBridge 调用插件
	 * 
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		boolean result = false;

		if (context == null) 
		{
			context = this.cordova.getActivity().getApplicationContext();
		}
		if (STOP_PUSH.equals(action))
		{
			this.stopPush(callbackContext);
		}
		else if (RESUME_PUSH.equals(action)) 
		{
			this.resumePush(callbackContext);
		}
		else if (REGISTER_TAGS.equals(action)) 
		{
			String tags = args.getString(0);
			// Tag and alias actions answer neither success nor error; problems surface only as
			// toasts.
			this.registerTags(tags);
		}
		else if (REGISTER_ALIAS.equals(action)) 
		{
			String alias = args.getString(0);
			this.registerAlias(alias);
		}
		else if (REGISTER_MSG_CALLBACK.equals(action)) 
		{
			if (pushCallbackContext == null) 
			{
				pushCallbackContext = callbackContext;
				registerPushService();
				// NO_RESULT with keepCallback leaves the JavaScript callback pending for later
				// messages.
				PluginResult rs = new PluginResult(PluginResult.Status.NO_RESULT);
				rs.setKeepCallback(true);
				pushCallbackContext.sendPluginResult(rs);
			}
		}		
		else 
		{
			return result;
		}

		result = true;
		return result;
	}
	

	public void stopPush(CallbackContext callbackContext) 
	{
		//执行调用极光PUSH API stopPush，并停止服务
		JPushInterface.stopPush(context);
		//去除插件内部PUSH消息接收器
		removePushListener();
		//更新对WEB回调
		sendUpdate(new JSONObject(), false);
		// The empty result just sent with keepCallback false closes the JavaScript callback before
		// the reference is cleared.
		pushCallbackContext = null;
		callbackContext.success();
	}

	public void resumePush(CallbackContext callbackContext) 
	{
		//执行调用极光PUSH API resume，并恢复服务
		JPushInterface.resumePush(context);
		callbackContext.success();
	}

	public void registerTags(String tags) 
	{
		if (!isEmpty(tags)) 
		{
			// Splits on commas with surrounding whitespace, e.g. " a , b,a " gives a, b, a; the
			// LinkedHashSet drops the duplicate and keeps first-seen order.
			String[] sArray = tags.trim().split("\\s*,\\s*");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray)
			{
				if (isValidTagAndAlias(sTagItme)) 
				{
					tagSet.add(sTagItme);
				}
			}
			// If every tag fails validation, nothing is registered.
			if (tagSet.size() == 0)
			{
				Toast.makeText(context, R.string.push_tag_hint,Toast.LENGTH_SHORT).show();
				return;
			}
			//执行调用极光PUSH API 注册标签
			JPushInterface.setAliasAndTags(context, null, tagSet);
		} 
		else
		{
			Toast.makeText(context, R.string.push_tag_null_hint, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void registerAlias(String alias) 
	{
		// Null, empty or invalid aliases show a toast and are not sent.
		if (isEmpty(alias) || !isValidTagAndAlias(alias)) 
		{
			//如果无效
			Toast.makeText(context, R.string.push_alias_hint,Toast.LENGTH_SHORT).show();
			return;
		}
		//执行调用极光PUSH API 注册别名
		JPushInterface.setAliasAndTags(context, alias, null);
	}
	
	/**
	 * APP退出时移除PUSH监听
	 */
	public void onDestroy() 
	{
		removePushListener();
	}
	
	/**
	 * 执行APP的刷新操作时，调用此方法，移除PUSH监听
	 */
	public void onReset()
	{
		removePushListener();
		// Unlike onDestroy, this also forgets the callback so the reloaded page can register
		// again.
		pushCallbackContext = null;
	}
	
	// ----------------------------------------------------------------------
	// LOCAL Push Plugin METHODS
	// ----------------------------------------------------------------------
	
	/** 注册Push相关的服务 */
	
	private void registerPushService() 
	{
		// Registers at most one receiver until removePushListener clears it.
		if(receiver == null)
		{
			//接收实体，过滤器，来接收相对应的Action,通用参数中的包名为Category
			IntentFilter filter = new IntentFilter();
			filter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
			filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);	
			// Only intents carrying the app's package name as a category match.
			filter.addCategory(context.getPackageName());
			Log.d(TAG,"action为:"+JPushInterface.ACTION_MESSAGE_RECEIVED);
			
			/**	接收Action,和相关通知参数的内部类，当接收到对应的Action后，会根据参数发送PUSH消息给WEB端进行处理 */
			receiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					//获取得到ACTION
					if(intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)){
						String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
						// The registration id is only logged, not passed to JavaScript.
						Log.d(TAG, "或得到的注册id为:" + regId);
					}
					else{
						// Every other action that passes the filter is a received message and is
						// forwarded with keepCallback true.
						JSONObject pushObject = getPushObject(intent);
						sendUpdate(pushObject, true);
					}
				}
			};
			context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 更新对WEB回调
	 * 
	 * @param pushObject JSON对象
	 * @param keepCallback 保持回调继续有效 
	 */
	private void sendUpdate(JSONObject pushObject, boolean keepCallback) 
	{
		// Updates are dropped when no callback is registered.
		if (pushCallbackContext != null) 
		{
			PluginResult result = new PluginResult(PluginResult.Status.OK, pushObject);
			result.setKeepCallback(keepCallback);
			pushCallbackContext.sendPluginResult(result);
		}
	}
	
	/**
	 * 从Intent中取得消息并存入JSON
	 * @param intent
	 * @return
	 */
	private JSONObject getPushObject(Intent intent) 
	{
		String title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
		String msg = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		JSONObject pushObject = new JSONObject();
		try 
		{
			// A missing extra is null, and JSONObject.put with a null value leaves that key out.
			pushObject.put(PUSH_MSG_TITLE, title);
			pushObject.put(PUSH_MSG_CONTENT, msg);
			pushObject.put(PUSH_MSG_EXTRAS, extras);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return pushObject;
	}
	
	private BroadcastReceiver receiver = null;
	private void removePushListener() 
	{
		if (receiver != null) 
		{
			try 
			{
				context.unregisterReceiver(receiver);
				// Cleared only after a successful unregister; if it throws, receiver stays set.
				receiver = null;
			} 
			catch (Exception e)
			{
				Log.e(TAG, "移除Push监听器发生异常: " + e.getMessage(), e);
			}
		}
	}
	
	private boolean isValidTagAndAlias(String s)
	{
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{1,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	private boolean isEmpty(CharSequence str) 
	{
		// A string of only spaces is not empty here.
		return str == null || str.length() == 0;
	}
}
