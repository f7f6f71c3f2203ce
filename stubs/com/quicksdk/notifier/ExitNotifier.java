/*
 * Stand-in for the QuickSDK channel SDK (sign-in and billing, served by no registry and not
 * rebuilt here): the result of Sdk.exit.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String error, String trace);
}
