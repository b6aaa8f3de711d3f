/*
 * Static helpers for string checks, package version lookup, display metrics, soft-keyboard and
 * clipboard access, a BMI calculation and a view id generator. Each method reads what it needs
 * from the Context passed in. The only shared state is the atomic counter behind generateViewId,
 * which lets that method be called from several threads.
 */
package com.prirator.mm.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、屏幕尺寸、版本号及检查网络连接状态工具类
 */
public class StringUtils {

    /**
     * Next id to hand out; it runs from 1 up to 0x00FFFFFF and then wraps.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * 判断字符串是否为空（null或长度为0）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断字符串是否为空白（null或只含空白字符）
     */
    public static boolean isBlank(String str) {
        // trim removes only chars up to U+0020, so full-width spaces do not count as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 判断字符串是否全为数字
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否含有非法字符（汉字、字母、数字、下划线以外的字符）
     */
    public static boolean hasIllegalChar(String str) {
        if (isEmpty(str)) {
            return false;
        }
        Pattern pat = Pattern.compile("[^\u4e00-\u9fa5a-zA-Z0-9_]");
        Matcher mat = pat.matcher(str);
        return mat.find();
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * 版本名称，取不到时为""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号，取不到时为""
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int; it is turned into a string so both version getters share the same
        // empty fallback.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕尺寸 {宽, 高}
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 状态栏高度，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context) {
        // An Activity is needed to find the focused view whose window token closes the keyboard;
        // other contexts do nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 粘贴板中的文字，没有时为null
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /**
     * 清空粘贴板，以text（为null时为""）代替原内容
     */
    public static void clearClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Replacing the primary clip is how this API clears it; the label is null.
            cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    /**
     * 由"170cm"、"65kg"这样的身高体重算出体重指数，保留一位小数；任一项缺少时为""
     */
    public static String calculateBmi(String height, String weight) {
        // Everything except digits and dots is stripped, so "170cm" becomes "170" and "65kg"
        // becomes "65".
        String h = height == null ? "" : height.replaceAll("[^0-9.]", "");
        String w = weight == null ? "" : weight.replaceAll("[^0-9.]", "");
        if (isEmpty(h) || isEmpty(w)) {
            return "";
        }
        // Height is read as centimetres: 170 gives 1.7 m. A zero height returns "" below instead
        // of dividing by zero.
        double meter = Double.parseDouble(h) / 100;
        if (meter <= 0) {
            return "";
        }
        // For example, 65 / (1.7 * 1.7) = 22.49..., which is formatted as "22.5".
        return String.format("%.1f", Double.parseDouble(w) / (meter * meter));
    }

    /**
     * 生成不与aapt所给id冲突的view id
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread moves the counter between get and compareAndSet,
        // the loop retries with the fresh value, so no id is handed out twice in one cycle.
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            // After 0x00FFFFFF is returned, the counter wraps to 1, so ids never reach 0 or the
            // higher ranges.
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

}
