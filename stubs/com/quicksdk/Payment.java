/*
 * Stand-in for the QuickSDK channel SDK (sign-in and billing, served by no registry and not
 * rebuilt here): pay keeps the order and role it gets and answers unpaid through the pay
 * notifier. Nothing makes a payment succeed.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
	private static final Payment INSTANCE = new Payment();

	private OrderInfo orderInfo;
	private GameRoleInfo gameRoleInfo;

	public static Payment getInstance() {
		return INSTANCE;
	}

	public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
		this.orderInfo = orderInfo;
		this.gameRoleInfo = gameRoleInfo;
		QuickSDK.getInstance().getPayNotifier().onFailed("", "unpaid", "");
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}
}
