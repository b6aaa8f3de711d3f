/*
 * Attaches a numeric-symbol keyboard, loaded from R.layout.symbols_num, to a KeyboardView inside a
 * dialog and routes its key presses into one EditText. The constructor loads the keyboard,
 * installs the key listener, suppresses the system soft keyboard for the field and binds touch
 * listeners, in that order. Touching the field hides any soft input and makes the custom keyboard
 * visible. Delete removes the character before the cursor, and every other key code is inserted as
 * a character at the cursor.
 */
package com.prirator.mm.common.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prirator.mm_baseevent.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 这里进行自定义键盘的初始化和监听
 */
public class DialogKeyboardHelper {
    //打开dialog
    private Dialog dialog;

    private Context context;

    private EditText editText;

    private Keyboard keyboard; // 键盘

    public KeyboardView keyboardView; // 键盘视图

    //打开dialog时传递过来dialog
    public DialogKeyboardHelper(final Dialog dialog, final Context context, final EditText et, final List<View> bindView) {
        this.dialog = dialog;
        this.context = context;
        this.editText = et;
        keyboard = new Keyboard(this.context, R.layout.symbols_num); // 加载键盘布局文件
        // The dialog must already contain a view with R.id.keyboard_view; findViewById returns
        // null otherwise, and the next call then throws.
        keyboardView = (KeyboardView) dialog.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(keyboard); // 加载键盘
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false); // 预览不使能
        // 设置被监听的键盘
        keyboardView.setOnKeyboardActionListener(keyListener);
        // 为这两各按键添加功能
        for (Keyboard.Key k : keyboardView.getKeyboard().getKeys()) {
            // Keys whose first code is 88 or the delete code get onPressed() called once here, at
            // setup, before any touch.
            if (k.codes[0] == 88 || k.codes[0] == Keyboard.KEYCODE_DELETE) {
                k.onPressed();
            }
        }
        disableSoftInput(editText);
        bindTouchListeners(editText, bindView);

    }

    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void checkVisibility() {
        final int visibility = keyboardView.getVisibility();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindTouchListeners(View view, List<View> activeViews) {
        // 触摸输入框时隐藏系统软键盘并显示自定义键盘
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通过输入发放管理器，获取服务，并强制隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                show();
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // and can place its cursor.
                return false;
            }
        });
        for (View tv : activeViews) {
            tv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    checkVisibility();
                    return false;
                }
            });
        }

    }

    // 禁止输入框获得焦点时弹出系统软键盘
    public void disableSoftInput(EditText mEditText) {
        // The window-level flag keeps the system keyboard hidden when the dialog gains focus. The
        // per-field switch below stops it from appearing when this EditText is focused.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and above use setShowSoftInputOnFocus and API 14–15 use setSoftInputShownOnFocus,
        // both called through reflection by name. Below 14 the field falls back to TYPE_NULL
        // input.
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

    // 按键被按下时调用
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

        // 短按某个键执行这里的逻辑
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // 监听按键时，获取事件源，并进行相应的编辑操作
            Editable editable = editText.getText();
            // 获取光标所在的位置
            int start = editText.getSelectionStart();

            // 点击的是删除键时
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete does nothing on an empty field or with the cursor at 0. With text "123"
                // and the cursor at 2, delete(1, 2) removes "2" and leaves "13".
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
