/*
 * Opens dialogs through AppActivity's static entry points, works their views as a player would,
 * and checks both the screen and the answers recorded for Lua. The announcement comes from
 * OPEN_ADV. The input box comes from OPEN_INPUT_BOX or from the older EnterUtil INPUT_BOX_SHOW;
 * both use view ids 111, 222 and 333, but button 111 sends the text only in the first.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.QuickSDKAPITest.answer;
import static org.cocos2dx.lua.QuickSDKAPITest.pairs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Lua opens a dialog through AppActivity, the player taps its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	private static final List<String> lua = Cocos2dxLuaJavaBridge.calls;
	private AppActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		lua.clear();
	}

	private View view(Dialog dialog, String idName) {
		// Looks the id up by resource name, for layout views such as id_tv_Tips.
		return dialog.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	/** Types the text one character at a time at the cursor, as the player would. */
	private static void type(EditText input, String text) {
		for (char c : text.toCharArray()) {
			// Each character is inserted at the cursor on its own, so a length limit acts on every
			// character as it arrives, as it would for a player typing.
			input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** The input box's counter, the last view of its layout. */
	private static String counter(Dialog dialog) {
		// The cast fails if the layout ever ends with something other than a TextView.
		View input = dialog.findViewById(333);
		ViewGroup layout = (ViewGroup) input.getParent();
		return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void announcementShowsTheHtmlAndCloseAnswersLua() throws Exception {
		AppActivity.callOther(Other_Bridge.Key.OPEN_ADV, "{\"htmlString\":\"<b>News</b> today\"}", 80);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The window is 80% of the display in each direction, truncated: a display 480 px wide
		// gives 384.
		assertEquals((int) (width * 0.8), dialog.getWindow().getAttributes().width);
		assertEquals((int) (height * 0.8), dialog.getWindow().getAttributes().height);
		CharSequence tips = ((TextView) view(dialog, "id_tv_Tips")).getText();
		assertEquals("News today", tips.toString());
		// The HTML is rendered rather than shown as markup: the tags vanish from the text, and <b>
		// leaves one StyleSpan.
		assertEquals(1, ((Spanned) tips).getSpans(0, tips.length(), StyleSpan.class).length);

		view(dialog, "dialog_close").performClick();
		assertFalse(dialog.isShowing());
		// Closing answers success with the close reason, then frees 80 at record 1.
		assertEquals(pairs("result", "success", "reason", "玩家点击关闭按钮"), answer(0, 80));
		assertEquals("release 80", lua.get(1));
	}

	@Test
	public void announcementTakesTheOlderWebUrlKeyAndOkAnswersLua() throws Exception {
		AppActivity.callOther(Other_Bridge.Key.OPEN_ADV, "{\"webUrl\":\"<i>Old</i> key\"}", 81);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The older webUrl key is copied to htmlString, so its HTML renders the same way.
		assertEquals("Old key", ((TextView) view(dialog, "id_tv_Tips")).getText().toString());
		view(dialog, "dialog_ok").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(pairs("result", "success", "reason", "玩家点击确定按钮"), answer(0, 81));

		AppActivity.callOther(Other_Bridge.Key.OPEN_ADV, "{\"htmlString\":\"back\"}", 82);
		ShadowDialog.getLatestDialog().onBackPressed();
		// A back press answers like the close button, but only after the main looper runs; its
		// answer is record 2, after the OK answer and its release.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pairs("result", "success", "reason", "玩家点击关闭按钮"), answer(2, 82));
	}

	@Test
	public void inputBoxStartsWithTheMessageCountsDownAndCutsAtTheLength() {
		AppActivity.callOther(Other_Bridge.Key.OPEN_INPUT_BOX, "{\"length\":5,\"message\":\"hi\"}", 90);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(333);
		assertEquals("hi", input.getText().toString());
		// The counter shows length minus text: 5 - 2 for "hi" leaves 3.
		assertEquals("还能输入3字符", counter(dialog));
		// Moves the cursor past "hi" so the typing appends.
		input.setSelection(input.length());
		type(input, "abcdef");
		// Only three of the six characters fit: "hi" plus "abc" reaches 5.
		assertEquals("hiabc", input.getText().toString());
		assertEquals("还能输入0字符", counter(dialog));

		dialog.findViewById(222).performClick();
		assertFalse(dialog.isShowing());
		// Button 222 sends the text to function 90 and frees it.
		assertEquals(Arrays.asList("function 90 hiabc", "release 90"), lua);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void inputBoxWithoutMessageIsEmptyAndBackSendsTheText() {
		AppActivity.callOther(Other_Bridge.Key.OPEN_INPUT_BOX, "{\"length\":8}", 91);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(333);
		assertEquals("", input.getText().toString());
		// No message means an empty box and all 8 characters left.
		assertEquals("还能输入8字符", counter(dialog));
		type(input, "ok");
		// hdpi: 8 sp is 12 px.
		assertEquals(12f, ((TextView) dialog.findViewById(111)).getTextSize(), 0);
		dialog.findViewById(111).performClick();
		assertFalse(dialog.isShowing());
		// In this box, 111 also sends the typed text, then frees 91.
		assertEquals(Arrays.asList("function 91 ok", "release 91"), lua);

		AppActivity.callOther(Other_Bridge.Key.OPEN_INPUT_BOX, "{\"length\":8}", 92);
		dialog = ShadowDialog.getLatestDialog();
		type((EditText) dialog.findViewById(333), "key");
		dialog.onBackPressed();
		// The back press sends the text too, once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("function 91 ok", "release 91", "function 92 key", "release 92"), lua);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void olderInputBoxConfirmSendsTheTextThroughJavacallluaAndBackSendsNothing() {
		AppActivity.callEnterUtil(EnterUtil.Key.INPUT_BOX_SHOW, "{\"length\":4}", 95);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(333);
		assertEquals("", input.getText().toString());
		type(input, "abcdef");
		// A length of 4 cuts "abcdef" to "abcd" here as well.
		assertEquals("abcd", input.getText().toString());
		assertEquals(12f, ((TextView) dialog.findViewById(222)).getTextSize(), 0);
		assertEquals("还能输入0字符", counter(dialog));
		dialog.findViewById(222).performClick();
		assertFalse(dialog.isShowing());
		// In the older box, the confirm answer goes through javacalllua, which always frees the
		// function.
		assertEquals(Arrays.asList("function 95 abcd", "release 95"), lua);

		AppActivity.callEnterUtil(EnterUtil.Key.INPUT_BOX_SHOW, "{\"length\":4}", 96);
		dialog = ShadowDialog.getLatestDialog();
		type((EditText) dialog.findViewById(333), "no");
		dialog.findViewById(111).performClick();
		assertFalse(dialog.isShowing());
		// Button 111 closes the box without sending; the record still holds only the two entries
		// for id 95.
		assertEquals(2, lua.size());
	}
}
