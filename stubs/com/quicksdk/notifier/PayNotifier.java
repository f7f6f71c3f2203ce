/*
 * Stand-in for the QuickSDK channel SDK (sign-in and billing, served by no registry and not
 * rebuilt here): the result of Payment.pay.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String orderID, String cpOrderID, String extention);

	void onFailed(String orderID, String error, String trace);

	void onCancel(String cpOrderID);
}
