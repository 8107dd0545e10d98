/*
 * Watches connectivity broadcasts and reports the type of the active network to a single listener.
 * The constructor registers the receiver immediately, so the owner must call unregister exactly
 * once when finished. The public listener field is read on every broadcast, and getNetworkType
 * gives -1 when there is no active network.
 */
package com.common.commontool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态监听器<br>
 */
public final class NetworkMonitor {

	/** 上下文对象 */
	Context context = null;

	/** 网络状态改变事件监听 */
	public NetworkChangeListener listener = null;

	/**
	 * 
	 * 构造方法<br>
	 * 
	 * @param context
	 *            上下文对象
	 */
	public NetworkMonitor(Context context) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.setPriority(1000);
		this.context.registerReceiver(receiver, intentFilter);
	}

	/** 网络状态改变事件监听器 */
	public interface NetworkChangeListener {
		
		/** 监听器被触发<br>
		 * @param networkType
		 * 	   网络类型
		 * 
		 */
		void onNetworkChanged(int networkType);
	}
	
    /**
     * 解除网络监听<br>
     * 
     */
	public final void unregister() {
		// Releases the single registration made in the constructor.
		context.unregisterReceiver(receiver);
	}

	/** 监听网络变化的广播接收器 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter also admits two Wi-Fi actions, but only CONNECTIVITY_ACTION reaches the
			// listener.
			if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (listener != null) {
					listener.onNetworkChanged(getNetworkType());
				}
			}
		}
	};

	/**
	 * 获取网络类型<br>
	 * 
	 * @return int 网络状态值
	 */
	private int getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.getType();
			}
		}
		// -1 means no connectivity manager or no active network; callers see it as an unknown
		// type.
		return -1;
	}
}
