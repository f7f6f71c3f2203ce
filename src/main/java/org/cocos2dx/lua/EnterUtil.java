/*
 * Shows a full-screen text-input dialog for the Lua side and hands the entered text back through
 * AppActivity.javacalllua. showInputBox reads the character limit from a JSON string, builds the
 * view tree in getInputBoxView, sizes the window with setParams, and wires the two buttons by the
 * numeric ids set while building. The fields mDialog, mEditText, mTextView and length are written
 * by showInputBox and getInputBoxView and then read by the click listeners and mTextWatcher, so
 * the watcher only works once a box has been built. sp2px sizes the button text, and getScreenSize
 * is a separate helper.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterUtil {
	private Dialog mDialog = null;
	private EditText mEditText = null;
	private TextView mTextView = null;
	/**
	 * Character limit taken from the "length" JSON key; it is -1 until showInputBox runs, and it
	 * is read both for the counter label and by mTextWatcher.
	 */
	private int length = -1;

	public static class Key {
		public static final int INPUT_BOX_SHOW = 0;
	}

	private static class EnterUtilHolder {
		private static final EnterUtil INSTANCE = new EnterUtil();
	}

	private EnterUtil() {
	}

	/**
	 * Returns the one shared instance, which the holder class creates lazily and thread-safely on
	 * first use.
	 */
	public static final EnterUtil getInstance() {
		return EnterUtilHolder.INSTANCE;
	}

	public void showInputBox(Activity context, String javaJsonString,
			final int luaCallbackFunction) {
		Map<String, Object> datas = jsonToMap(javaJsonString);
		// String.valueOf lets the value arrive as either a JSON number or a string, so 50 and "50"
		// both give 50. This must run before getInputBoxView, which prints the limit into the
		// counter.
		length = Integer.parseInt(String.valueOf(datas.get("length")));

		// The style is looked up by name at runtime, so a style called loginDialog must exist in
		// the app package, or getIdentifier yields 0.
		mDialog = new Dialog(context, getResources(context, "style",
				"loginDialog")) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				// Fullscreen is set on the window before super.onCreate, and only on API 19 and
				// later.
				applyCompat();
				super.onCreate(savedInstanceState);
			}

			private void applyCompat() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					this.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		mDialog.setCanceledOnTouchOutside(false);
		// Builds the view tree; the ids 111, 222 and 333 set there are the ones looked up below,
		// so both places must change together.
		mDialog.setContentView(this.getInputBoxView(context));
		WindowManager.LayoutParams params = mDialog.getWindow()
				.getAttributes();
		// Overwrites the window's width and height in place before show, so the dialog covers the
		// screen below the status bar.
		setParams(context, params);
		mDialog.show();

		// Looked up after setContentView; the confirm listener captures this local, so it stays
		// usable after mDialog is set to null.
		final EditText etInputBox = mDialog.findViewById(333);
		// 返回按钮
		Button btnBack = mDialog.findViewById(111);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		// 确定按钮
		Button btnConfirm = mDialog.findViewById(222);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				// The text is read after dismissal, since the EditText keeps its content, and is
				// passed along with the luaCallbackFunction handle given by the caller.
				String text = etInputBox.getText().toString();

				AppActivity.javacalllua(luaCallbackFunction, text);
			}
		});
	}

	// 获取资源视图
	private View getInputBoxView(Context context) {
		// Vertical stack, top to bottom: header row with the two buttons, input area, 1 px
		// divider, counter.
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearParams);

		// 头部布局 --开始--
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(relativeParams);
		relativeLayout.setBackgroundColor(Color.parseColor("#66ccff"));
		relativeLayout.setPadding(10, 10, 10, 10);

		// 返回按钮
		Button btnBack = new Button(context);
		RelativeLayout.LayoutParams btnBackParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBack.setLayoutParams(btnBackParams);
		btnBack.setText("返回");
		btnBack.setTextColor(Color.WHITE);
		// The size is given in pixels from sp2px, so it follows the user's font scale; for
		// example, 8 sp at scaledDensity 2.0 gives 16 px.
		btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(context, 8));
		btnBack.setBackgroundColor(Color.TRANSPARENT);
		btnBack.setId(111);

		// 确定按钮
		Button btnConfirm = new Button(context);
		RelativeLayout.LayoutParams btnConfirmParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnConfirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnConfirm.setLayoutParams(btnConfirmParams);
		btnConfirm.setText("确认");
		btnConfirm.setTextColor(Color.WHITE);
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(context, 8));
		btnConfirm.setBackgroundColor(Color.TRANSPARENT);
		btnConfirm.setId(222);

		// 头部布局 --结束--

		// 输入框
		mEditText = new EditText(context);
		mEditText.setBackgroundColor(Color.WHITE);
		mEditText.setHint("请输入信息...");
		mEditText.setMinLines(10);
		mEditText.setId(333);
		mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
		// The watcher writes to mTextView, which is only assigned further down; no text change
		// happens before this method returns, so the field is set by the time the watcher fires.
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// The keyboard request is delayed 500 ms because at this point the dialog is not yet shown
		// and the EditText has no window. run() executes on the UI thread.
		mEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}

		}, 500);

		// 输入框之下的装饰。。。。。
		View view = new View(context);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.parseColor("#cccccc"));

		// 计数器
		mTextView = new TextView(context);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTextView.setLayoutParams(textViewParams);
		mTextView.setPadding(0, 10, 10, 0);
		mTextView.setGravity(Gravity.RIGHT);
		// The initial label shows the full limit; for example, length 50 gives 还能输入50字符.
		mTextView.setText("还能输入" + length + "字符");

		// 填充头部布局
		relativeLayout.addView(btnBack);
		relativeLayout.addView(btnConfirm);

		// 填充输入框布局
		linearLayout.addView(relativeLayout);
		linearLayout.addView(mEditText);
		linearLayout.addView(view);
		linearLayout.addView(mTextView);

		return linearLayout;
	}

	// 获取指定名称资源id
	private int getResources(Context context, String type, String resName) {
		// Resolves a resource by type and name in the app's own package, and returns 0 when no
		// such resource exists.
		return context.getResources().getIdentifier(resName, type,
				context.getPackageName());
	}

	// 设置对话框尺寸
	private void setParams(Activity context, WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = context.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		// The height subtracts the top of the visible frame, which is the status bar height when
		// one is shown; for example, a 1920 px display with rect.top 72 gives 1848. The width is
		// the full display width.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;

		Log.e("Ellen", "dm.heightPixels = " + dm.heightPixels
				+ "; dm.widthPixels = " + dm.widthPixels + "; lay.height = "
				+ lay.height + "; lay.width = " + lay.width + "; rect.top = "
				+ rect.top);
	}

	// sp转换px
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to nearest instead of truncating: 8 × 2.0 + 0.5 =
		// 16.5 gives 16, and 8 × 2.625 + 0.5 = 21.5 gives 21.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Returns {width, height} in pixels. It starts from getMetrics and replaces those values with
	 * the raw size wherever reflection can read it.
	 */
	public int[] getScreenSize(Context context) {
		int screenHeight = 0;
		int screenWidth = 0;
		int[] screenSize = new int[2];
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();

		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// API 14 to 16 use getRawWidth and getRawHeight, and API 17 and up use getRealSize. If a
		// reflective call throws, the error is logged and the getMetrics values are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				screenWidth = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(display);
				screenHeight = (Integer) Display.class.getMethod("getRawHeight")
						.invoke(display);
			} catch (Exception e) {
				Log.e("screen error", "GET SCREEN ERROR(14-16)：" + e.toString());
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(
						display, realSize);
				screenWidth = realSize.x;
				screenHeight = realSize.y;
			} catch (Exception e) {
				Log.e("screen error", "GET SCREEN ERROR(>=17)：" + e.toString());
			}
		}

		screenSize[0] = screenWidth;
		screenSize[1] = screenHeight;
		return screenSize;
	}

	// json => map
	public static Map<String, Object> jsonToMap(String jsonString) {
		// Returns null for null, empty or malformed JSON, and a HashMap otherwise. Values keep the
		// types JSONObject gives them, such as Integer, String or a nested JSONObject, without
		// unwrapping; for example, {"length":50} gives {length=50}.
		Map<String, Object> mapHashMap = null;
		if (jsonString != null && !"".equals(jsonString)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				Iterator<String> is = jsonObj.keys();
				mapHashMap = new HashMap<String, Object>();
				String key = null;
				Object value = null;
				while (is.hasNext()) {
					key = String.valueOf(is.next());
					value = jsonObj.get(key);
					mapHashMap.put(key, value);
				}
			} catch (JSONException e) {
				Log.e("JsonUtil", "error:json");
			}
		}
		return mapHashMap;
	}

	/**
	 * Keeps the counter label in step with the text and trims input that goes past length.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp; // 监听前的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The remaining count can briefly go negative when input exceeds the limit; for
			// example, length 10 with 11 characters shows -1 until afterTextChanged trims.
			mTextView.setText("还能输入" + (length - s.length()) + "字符");
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();

			// temp is the sequence that beforeTextChanged received. When its length exceeds the
			// limit, the character just before the cursor is removed; for example, with length 10
			// and the cursor at 11 after typing at the end, delete(10, 11) runs.
			if (temp.length() > length) {

				s.delete(editStart - 1, editEnd); // 删除多余输入的字（不会显示出来）
				int tempSelection = editEnd;
				// setText with the trimmed text fires the watcher again. The cursor is then
				// restored, clamped to the new text length so setSelection never gets an index
				// past the end.
				mEditText.setText(s);
				mEditText.setSelection(Math.min(tempSelection, mEditText.getText().length())); // 设置光标在最后
			}
		}
	};
}
