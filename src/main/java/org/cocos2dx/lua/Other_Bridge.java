/*
 * Shows two dialogs that the Lua layer asks for: an HTML notice dialog built from a layout
 * resource, and a full-screen text input dialog built in code. Each takes the Lua JSON argument
 * string and a Lua callback id, and reports back through Interaction_Bridge once the user closes
 * the dialog. The input dialog keeps its dialog, edit box, counter view and length limit in
 * instance fields of the single shared instance. Each openInputBox call therefore overwrites what
 * the previous call set, and the TextWatcher reads these same fields.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Other_Bridge {
	/**
	 * The holder class is initialized on the first getInstance call, which creates the single
	 * instance at that point.
	 */
	private static class SingletonHolder {
		public static final Other_Bridge INSTANCE = new Other_Bridge();
	}

	public static Other_Bridge getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static class Key {
		public static final int OPEN_ADV = 0;// 打开广告
		public static final int OPEN_INPUT_BOX = 1;// 打开输入框
	}

	private Other_Bridge(){
	}

	/**
	 * 打开广告
	 * @param activity
	 * @param luaJsonString lua层传递的数据
	 * @param luaFunId		lua层注册的回调Id
	 */
	public void openAdv(final Cocos2dxActivity activity, final String luaJsonString,
				  	    final int luaFunId) {
		String[] oldKeys = {"webUrl"};
		String[] newKeys = {"htmlString"};
		// The parsed map is passed to OtherUtil.adaptationDatas with the webUrl and htmlString key
		// lists. Only the htmlString entry of the result is read, and a missing entry becomes the
		// text "null".
		Map<String, Object> datas = OtherUtil.adaptationDatas(JsonUtil.jsonToMap(luaJsonString),
				oldKeys, newKeys);
		final String htmlString = String.valueOf(datas.get("htmlString"));
		// 获取自定义style的id
		int advStyle = OtherUtil.getResources(activity,"AdvDialog", "style");
		// 弹出的提示框
		final Dialog dialog = new Dialog(activity, advStyle);
		// The no-title feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取自定义layout的id
		int advLayout = OtherUtil.getResources(activity, "layout_dialog", "layout");
		dialog.setContentView(advLayout);
		// 设置窗口的宽和高
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The window is 80% of the display in each direction, so a 1920x1080 display gives
		// 1536x864.
		int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
		int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8);
		params.width = width;
		params.height = height;
		dialog.getWindow().setAttributes(params);
		// 设置Dialog的属性
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 关闭按钮
		int advBtnCloseId = OtherUtil.getResources(activity, "dialog_close", "id");
		ImageButton btnClose = dialog.findViewById(advBtnCloseId);
		// Both buttons dismiss the dialog and report success with a fixed message. Outside touches
		// cannot close the dialog; the back key closes it as the close button does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Interaction_Bridge.getInstance().javaCallBackEasySuccess(luaFunId,
                        "玩家点击关闭按钮");
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 回调到lua层
				Interaction_Bridge.getInstance().javaCallBackEasySuccess(luaFunId,
                        "玩家点击关闭按钮");
			}
		});
		// 确定按钮
		int advBtnOkId = OtherUtil.getResources(activity, "dialog_ok", "id");
		ImageButton btnOk = dialog.findViewById(advBtnOkId);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 回调到lua层
				Interaction_Bridge.getInstance().javaCallBackEasySuccess(luaFunId,
                        "玩家点击确定按钮");
			}
		});
        // 滚动视图
        int advSVTextId = OtherUtil.getResources(activity, "id_sv_Text", "id");
        ScrollView svText = dialog.findViewById(advSVTextId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The scroll area is sized from the dialog window. With 1536x864 it is 1228 wide and 466
        // high, starts 216 pixels down and is centered horizontally.
        lp.width = (int) (width * 0.8);
        lp.height = (int) (height * 0.54);
        lp.setMargins(0, (int) (height * 0.25), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        svText.setLayoutParams(lp);
        // 提示文本
		int advTVTipsId = OtherUtil.getResources(activity, "id_tv_Tips", "id");
		TextView tvTips = dialog.findViewById(advTVTipsId);
		// The string is parsed as HTML, so tags in the Lua data render as formatting.
		tvTips.setText(Html.fromHtml(htmlString));
	}

	/**
	 * Holds the open input dialog. The close handlers set it to null, and a new openInputBox call
	 * replaces it.
	 */
	private Dialog mDialog = null;
	/**
	 * 打开输入框
	 * @param activity
	 * @param luaJsonString lua层传递的数据
	 * @param luaFunId		lua层注册的回调Id
	 */
	public void openInputBox(final Cocos2dxActivity activity, final String luaJsonString,
							 final int luaFunId) {
		Map<String, Object> map = JsonUtil.jsonToMap(luaJsonString);
		// length must be set before getInputBoxView runs, because the counter text is built from
		// it. A missing or non-numeric "length" makes parseInt throw NumberFormatException before
		// any dialog is created.
		length = Integer.parseInt(String.valueOf(map.get("length")));
		final String text = String.valueOf(map.get("message"));
		// 获取自定义style的id
		int loginDialogStyle = OtherUtil.getResources(activity, "loginDialog", "style");
		mDialog = new Dialog(activity, loginDialogStyle) {
			/**
			 * 处理屏幕适配问题
			 */
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				// This runs on the first show and sets the fullscreen flag before super.onCreate,
				// on API 19 and above.
				applyCompat(); // 处理屏幕适配问题
				super.onCreate(savedInstanceState);
			}
			/**
			 * 屏幕适配
			 */
			private void applyCompat() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										 WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		mDialog.setCanceledOnTouchOutside(false);
		// mEditText is created inside getInputBoxView, so the initial message can only be set
		// after this call. Setting it fires the TextWatcher, which updates the counter.
		mDialog.setContentView(getInputBoxView(activity));
		if (!OtherUtil.isEmptyOfString(text)) {
			mEditText.setText(text);
		}
		// 设置窗口的宽和高
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		setParams(activity, params);
		mDialog.show();
		// The ids 111, 222 and 333 are the ones getInputBoxView assigns. This lookup returns the
		// same view as mEditText.
		final EditText etInputBox = mDialog.findViewById(333);
		// 返回按钮
		Button btnBack = mDialog.findViewById(111);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the cancel listener, so this path and the back key each
				// report the text once.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				String text = etInputBox.getText().toString();
				Interaction_Bridge.getInstance().javaCallBackEasy(luaFunId, text);
			}
		});
		// The back key closes the dialog as 返回 does.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling also dismisses the dialog, so only the field is cleared here.
				mDialog = null;
				String text = etInputBox.getText().toString();
				Interaction_Bridge.getInstance().javaCallBackEasy(luaFunId, text);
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
				String text = etInputBox.getText().toString();
				Interaction_Bridge.getInstance().javaCallBackEasy(luaFunId, text);
			}
		});
	}

	/**
	 * Maximum character count for the input dialog, taken from the Lua "length" value. It stays -1
	 * until the first openInputBox call.
	 */
	private int length = -1;
	private EditText mEditText = null;
	/**
	 * Shows the remaining character count below the edit box.
	 */
	private TextView mTextView = null;

	/**
	 * 获取输入框的视图
	 *
	 * @param activity
	 * @return
	 */
	private View getInputBoxView(final Cocos2dxActivity activity) {
		//总布局
		LinearLayout linearLayout = new LinearLayout(activity);
		// Builds a vertical column with a blue title bar holding 返回 on the left and 确认 on the
		// right. Below it come a ten-line edit box, a one-pixel divider and a right-aligned
		// counter.
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearParams);
		linearLayout.setBackgroundColor(Color.WHITE);

		//title标题栏
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(relativeParams);
		relativeLayout.setBackgroundColor(Color.parseColor("#66ccff"));
		relativeLayout.setPadding(10, 10, 10, 10);

		//返回按钮
		Button btnBack = new Button(activity);
		RelativeLayout.LayoutParams btnBackParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btnBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBack.setLayoutParams(btnBackParams);
		btnBack.setText("返回");
		btnBack.setTextColor(Color.WHITE);
		// sp2px already returns pixels, so the unit passed is COMPLEX_UNIT_PX to keep the size
		// from being scaled a second time.
		btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherUtil.sp2px(activity, 8));
		btnBack.setBackgroundColor(Color.TRANSPARENT);
		// Fixed ids let openInputBox find these views with findViewById, so they must match the
		// numbers used there.
		btnBack.setId(111);

		//确认按钮
		Button btnConfirm = new Button(activity);
		RelativeLayout.LayoutParams btnConfirmParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnConfirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnConfirm.setLayoutParams(btnConfirmParams);
		btnConfirm.setText("确认");
		btnConfirm.setTextColor(Color.WHITE);
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherUtil.sp2px(activity, 8));
		btnConfirm.setBackgroundColor(Color.TRANSPARENT);
		btnConfirm.setId(222);

		//EditText输入行
		mEditText = new EditText(activity);
		mEditText.setBackgroundColor(Color.WHITE);
		mEditText.setHint("请输入信息...");
		mEditText.setMinLines(10);
		mEditText.setId(333);
		mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
		// mTextView is only created further down. The watcher first fires when openInputBox sets
		// the message, after this method has returned and mTextView exists.
		mEditText.addTextChangedListener(mTextWatcher);
		//自动获取焦点
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// The keyboard request waits 500 ms because the dialog is not yet shown while this view is
		// built. The task runs on the UI thread.
		mEditText.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}

		}, 500);
		//分割线
		View view = new View(activity);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.parseColor("#eaeaea"));

		//提示信息
		mTextView = new TextView(activity);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mTextView.setLayoutParams(textViewParams);
		mTextView.setPadding(0, 10, 10, 0);
		mTextView.setGravity(Gravity.RIGHT);
		// The counter starts at the full limit, so a length of 20 shows 还能输入20字符.
		mTextView.setText("还能输入"+length+"字符");

		//组装
		relativeLayout.addView(btnBack);
		relativeLayout.addView(btnConfirm);

		linearLayout.addView(relativeLayout);
		linearLayout.addView(mEditText);
		linearLayout.addView(view);
		linearLayout.addView(mTextView);

		return linearLayout;
	}

	/**
	 * 输入框的参数
	 *
	 * @param activity
	 * @param lay
	 */
	private void setParams(Cocos2dxActivity activity, WindowManager.LayoutParams lay) {
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		int widthPixels = OtherUtil.getScreenWidth(activity);
		int heightPixels = OtherUtil.getScreenHeight(activity);
		// The height leaves out the area above the visible frame, so a screen height of 1920 with
		// rect.top 72 gives 1848. The width is the full screen width.
		lay.height = heightPixels - rect.top;
		lay.width = widthPixels;
		LogUtil.i("[控制输入框宽高时获取的屏幕宽高：%s]",
				"dm.heightPixels = " + heightPixels + "; dm.widthPixels = " + widthPixels
						+ "; lay.height = " + lay.height + "; lay.width = " + lay.width + "; rect.top = "
						+ rect.top);
	}

	/**
	 * Keeps the counter and the length limit in step with the edit box of the current input
	 * dialog.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The remaining count is length minus the current text length, so a limit of 20 with 7
			// characters typed shows 13.
			mTextView.setText("还能输入" + (length - s.length()) + "字符");
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEditText.getSelectionStart();
			editEnd = mEditText.getSelectionEnd();
			// When over the limit, the characters from one before the cursor up to the selection
			// end are removed. With a limit of 10, typing an 11th character at the end deletes the
			// range 10 to 11. setText then runs this watcher again on the shortened text.
			if (temp.length() > length) {
				s.delete(editStart - 1, editEnd);
				// 光标位置不能超出删除后的文本长度
				int tempSelection = Math.min(editEnd, s.length());
				mEditText.setText(s);
				mEditText.setSelection(tempSelection);
			}
		}
	};
}
