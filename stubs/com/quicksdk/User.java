/*
 * Stand-in for the QuickSDK channel SDK (sign-in and billing, served by no registry and not
 * rebuilt here): login signs in the account a test or run has set, or cancels with none set,
 * as the player closing the login screen; logout and setGameRoleInfo answer as the SDK would.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
	private static final User INSTANCE = new User();

	private UserInfo account;
	private GameRoleInfo gameRoleInfo;
	private boolean isCreate;

	public static User getInstance() {
		return INSTANCE;
	}

	/** The account the next login signs in; null makes the player close the login screen. */
	public void setAccount(UserInfo account) {
		this.account = account;
	}

	public void login(Activity activity) {
		if (!Sdk.getInstance().isInitialized()) {
			QuickSDK.getInstance().getLoginNotifier().onFailed("SDK is not initialized", "");
		} else if (account != null) {
			QuickSDK.getInstance().getLoginNotifier().onSuccess(account);
		} else {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void logout(Activity activity) {
		Sdk.getInstance().events.add("logout");
		QuickSDK.getInstance().getLogoutNotifier().onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate) {
		this.gameRoleInfo = gameRoleInfo;
		this.isCreate = isCreate;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}

	public boolean isCreate() {
		return isCreate;
	}
}
