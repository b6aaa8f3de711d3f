/*
 * Adds a numeric-symbol keyboard to an Activity by inflating R.layout.view_keyboardview into the
 * content view. It shifts the content up when the keyboard would cover the EditText. Touching the
 * field hides the system soft keyboard and calls show, which makes the keyboard visible and
 * applies a negative top margin equal to the overlap between the field's bottom edge and
 * keyboardTop. Touching any bound view calls hide, which resets that margin and sets the keyboard
 * GONE. The content view's layout params must be LinearLayout.LayoutParams for either step to
 * work.
 */
package com.prirator.mm.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prirator.mm_baseevent.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SymbolKeyboardHelper {

    private Activity activity;

    private Context context;

    private EditText editText;

    private Keyboard keyboard;

    public KeyboardView keyboardView;

    /**
     * Static, so each new instance overwrites it. It is the screen height minus the keyboard's
     * height, taken as the Y of the keyboard's top edge.
     */
    private static int keyboardTop = 0;

    /**
     * Screen Y of the EditText's bottom edge; -1 means not yet measured. It is measured once, on
     * the first show or the first touch of a bound view, and never re-measured.
     */
    private int anchorBottom = -1;

    private final int screenHeight;

    private View inflatedView;

    private ViewGroup contentView;

    /**
     * Everything happens at construction, so each new instance inflates and attaches another
     * keyboard layout into the content view.
     */
    public SymbolKeyboardHelper(final Activity activity, final Context context, final EditText et, final List<View> bindView) {
        this.activity = activity;
        this.context = context;
        this.editText = et;
        keyboard = new Keyboard(this.context, R.layout.symbols_num);
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // keyboardTop treats the keyboard as bottom-aligned on the display: with a 1920-pixel
        // display and a 600-pixel keyboard it is 1320.
        this.screenHeight = wm.getDefaultDisplay().getHeight();

        keyboardTop = this.screenHeight - keyboard.getHeight();
        this.contentView = (ViewGroup) this.activity.findViewById(android.R.id.content);
        // attachToRoot is true, so the layout is added to the content view and inflate returns the
        // content view itself, which is why keyboard_view is looked up inside it.
        this.inflatedView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_keyboardview,
                this.contentView, true);

        keyboardView = (KeyboardView) inflatedView.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
        // 为这两各按键添加功能
        for (Keyboard.Key k : keyboardView.getKeyboard().getKeys()) {
            // Keys whose first code is 88 or the delete code get onPressed() called once at setup,
            // before any touch.
            if (k.codes[0] == 88 || k.codes[0] == Keyboard.KEYCODE_DELETE) {
                k.onPressed();
            }
        }
        disableSoftInput(editText);
        bindTouchListeners(editText, bindView);

    }

    public void show() {
        final int visibility = keyboardView.getVisibility();
        // Acts only while the keyboard is hidden, so repeated touches on the field do not apply
        // the shift again.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
            // 键盘弹出时，若输入框被遮挡则把布局整体上移
            View view_root = ((Activity) activity).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            if (anchorBottom == -1) {
                int[] editTextPositionArray = new int[2];
                editText.getLocationOnScreen(editTextPositionArray);
                anchorBottom = editTextPositionArray[1] + editText.getHeight();
            }
            // With keyboardTop 1320 and the field's bottom at 1500, the top margin becomes -180
            // and lifts the content 180 pixels. A field ending above 1320 leaves the margin as it
            // is.
            if (anchorBottom > keyboardTop) {
                int anchorTopMargin = anchorBottom - keyboardTop;
                LinearLayout.LayoutParams params_root = (LinearLayout.LayoutParams) view_root
                        .getLayoutParams();
                params_root.topMargin = -anchorTopMargin;
                view_root.setLayoutParams(params_root);
            }
            view_root.invalidate();
            view_root.forceLayout();
            view_root.requestLayout();
        }

    }

    public void hide() {
        // 键盘隐藏时，把上移的布局拉回去
        if (keyboardView.getVisibility() == View.VISIBLE) {
            View view_root = activity.findViewById(android.R.id.content);
            LinearLayout.LayoutParams params_root = (LinearLayout.LayoutParams) view_root
                    .getLayoutParams();
            params_root.topMargin = 0;
            view_root.setLayoutParams(params_root);
            view_root.requestLayout();
            keyboardView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindTouchListeners(View view, List<View> activeView) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                show();
                return false;
            }
        });
        for (View iv : activeView) {
            iv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 首次记住输入框底部的Y坐标
                    if (anchorBottom == -1) {
                        int[] editTextPositionArray = new int[2];
                        editText.getLocationOnScreen(editTextPositionArray);
                        anchorBottom = editTextPositionArray[1]
                                + editText.getHeight();
                    }
                    hide();
                    return false;
                }
            });
        }

    }

    public void disableSoftInput(EditText mEditText) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        // Chooses the reflective method name by API level: 16+ and 14–15 use different names, and
        // older versions fall back to TYPE_NULL input.
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        }
        else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            mEditText.setInputType(InputType.TYPE_NULL);
        }
        else {
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;
            try {
                setSoftInputShownOnFocus = cls.getMethod(methodName, boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mEditText, false);
            }
            catch (NoSuchMethodException e) {
                mEditText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // 监听按键时，获取事件源，并进行相应的编辑操作
            Editable editable = editText.getText();
            // 获取光标所在的位置
            int start = editText.getSelectionStart();
            // 点击的是删除键时
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete is ignored on an empty field or at cursor 0. With "45" and the cursor at
                // 2, delete(1, 2) leaves "4".
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        // 删除光标前的字符
                        editable.delete(start - 1, start);
                    }
                }
            }
            // 其他输入字符时
            else {
                // 将点击的键值对应的字符，插入到光标处
                editable.insert(start, Character.toString((char) primaryCode));
            }

        }

        @Override
        public void onText(CharSequence text) {
        }
    };

}
