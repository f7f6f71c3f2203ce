/*
 * Checks that starting AppActivity registers it with Interaction_Bridge and that destroying it
 * releases it. Also checks that every lifecycle callback reaches the SDK's event record, in order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.Sdk;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start and lifecycle, with AppActivity started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Before
	public void clearRecords() {
		// Both records outlive a single test, so each test empties them first.
		Cocos2dxLuaJavaBridge.calls.clear();
		Sdk.getInstance().events.clear();
	}

	@Test
	public void startRegistersWithTheBridgeAndDestroyReleasesIt() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		Interaction_Bridge.getInstance().javaCallBackEasy(7, "hi");
		// One bridge call answers function 7 and then releases it.
		assertEquals(Arrays.asList("function 7 hi", "release 7"), Cocos2dxLuaJavaBridge.calls);

		controller.pause().stop().destroy();
		Interaction_Bridge.getInstance().javaCallBackEasy(8, "late");
		// After destroy the bridge has no activity, so the late call adds nothing.
		assertEquals(2, Cocos2dxLuaJavaBridge.calls.size());
	}

	@Test
	public void eachLifecycleStepReachesTheSdk() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.pause().stop().restart().resume();
		Intent request = new Intent("pick");
		controller.get().startActivityForResult(request, 3);
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
		controller.newIntent(new Intent("again"));
		controller.pause().stop().destroy();
		// setup yields onStart and onResume only, since onCreate sends nothing to the SDK; -1 is
		// RESULT_OK.
		assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onActivityResult 3 -1", "onNewIntent", "onPause", "onStop", "onDestroy"),
				Sdk.getInstance().events);
	}
}
