/*
 * Replays a text script against AppActivity under Robolectric. play starts the activity, hands
 * each script line to step, then runs the main looper, prints the texts of any showing dialog, and
 * stops once the activity is finishing. step turns a line into a static AppActivity call, an SDK
 * account, a tap or typed text. Taps and typing work on the view tree of the latest showing
 * dialog, so they only work after an earlier step has opened one.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the Lua scripts' part: starts AppActivity as Android does, then runs the steps of a text
 * file of calls (-Dcalls, example/calls.txt by default). The engine stand-in prints what reaches
 * Lua. Run: mvn -q test -Dtest=LuaExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class LuaExample {
	private AppActivity activity;

	@Test
	public void play() throws Exception {
		// Going through onCreate sets AppActivity's static activity, which every static call made
		// in step needs.
		activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
		File calls = new File(System.getProperty("calls", "example/calls.txt"));
		for (String line : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				// split stops at four words, so a call's JSON keeps its spaces in words[3]; rest
				// is everything after the first space, so "type hi there" types "hi there".
				step(line.split(" ", 4), line.substring(line.indexOf(' ') + 1));
			} catch (Exception e) {
				// A failing step is printed and the script goes on with the next line.
				System.out.println("  error: " + e);
			}
			// Running the queued main-looper work first lets posted UI work, such as the answer to
			// a back press, finish before the dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = dialog();
			if (dialog != null) {
				System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
			}
			// app_exit finishes the activity, so the script stops here instead of driving a game
			// that has closed.
			if (activity.isFinishing()) {
				System.out.println("  the game has exited");
				return;
			}
		}
	}

	private void step(String[] words, String rest) {
		String command = words[0];
		if (command.equals("callQuickSDK") || command.equals("callOther") || command.equals("callEnterUtil")) {
			int key = Integer.parseInt(words[1]);
			int luaFunId = Integer.parseInt(words[2]);
			String json = words.length > 3 ? words[3] : "";
			if (command.equals("callQuickSDK")) {
				AppActivity.callQuickSDK(key, json, luaFunId);
			} else if (command.equals("callOther")) {
				AppActivity.callOther(key, json, luaFunId);
			} else {
				AppActivity.callEnterUtil(key, json, luaFunId);
			}
		} else if (command.equals("account")) {
			UserInfo account = new UserInfo();
			account.setUID(words[1]);
			account.setUserName(words[2]);
			account.setToken(words[3]);
			User.getInstance().setAccount(account);
		} else if (command.equals("click")) {
			// With no showing dialog, dialog() returns null and this throws NullPointerException,
			// which play prints.
			View view = find(dialog().getWindow().getDecorView(), words[1]);
			if (view == null) {
				throw new IllegalArgumentException("no button " + words[1] + " on screen");
			}
			tap(view);
		} else if (command.equals("type")) {
			EditText input = (EditText) find(dialog().getWindow().getDecorView(), EditText.class.getName());
			// The cursor goes to the end and characters are inserted one at a time, so a length
			// limit cuts the text as it does for a player.
			input.setSelection(input.length());
			for (char c : rest.toCharArray()) {
				input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
			}
		} else {
			throw new IllegalArgumentException("unknown step " + command);
		}
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null once the latest dialog has been dismissed, so no step acts on a closed
		// dialog.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The view with that text, resource id name or class name. */
	private View find(View view, String word) {
		// Searches depth-first and returns the first match in child order. The resource-name test
		// runs only for positive ids that pass the 0x7f top-byte check; other views are matched by
		// class name or text.
		boolean named = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				&& word.equals(activity.getResources().getResourceEntryName(view.getId()));
		if (named || view.getClass().getName().equals(word)
				|| (view instanceof TextView && word.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the middle of the view, so a label over a button hands the tap to the button. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The tap point is the view's centre in window coordinates: a view at (100, 40) that is 80
		// by 30 px is tapped at (140, 55).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long now = SystemClock.uptimeMillis();
		// Down and up both go to the root view, so the normal hit test picks whichever view lies
		// under the point.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static List<String> texts(View view, List<String> texts) {
		// Only the view's own visibility is checked, so text under a hidden parent is still
		// listed; empty texts are skipped.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView
				&& ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
