/*
 * Stand-in for the QuickSDK channel SDK (sign-in and billing, served by no registry and not
 * rebuilt here): init answers through the init notifier, the lifecycle calls are kept by name
 * in events, and exit answers through the exit notifier.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
	private static final Sdk INSTANCE = new Sdk();

	public final List<String> events = new ArrayList<String>();
	private boolean initialized = false;

	public static Sdk getInstance() {
		return INSTANCE;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void init(Activity activity, String productCode, String productKey) {
		events.add("init " + productCode + " " + productKey);
		initialized = productCode != null && productCode.length() > 0 && productKey != null
				&& productKey.length() > 0;
		if (initialized) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		} else {
			QuickSDK.getInstance().getInitNotifier().onFailed("productCode or productKey is empty", "");
		}
	}

	public void onCreate(Activity activity) {
		events.add("onCreate");
	}

	public void onStart(Activity activity) {
		events.add("onStart");
	}

	public void onRestart(Activity activity) {
		events.add("onRestart");
	}

	public void onPause(Activity activity) {
		events.add("onPause");
	}

	public void onResume(Activity activity) {
		events.add("onResume");
	}

	public void onStop(Activity activity) {
		events.add("onStop");
	}

	public void onDestroy(Activity activity) {
		events.add("onDestroy");
	}

	public void onNewIntent(Intent intent) {
		events.add("onNewIntent");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		events.add("onActivityResult " + requestCode + " " + resultCode);
	}

	public void exit(Activity activity) {
		events.add("exit");
		QuickSDK.getInstance().getExitNotifier().onSuccess();
	}
}
