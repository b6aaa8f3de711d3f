/*
 * Three static helpers for feedback pictures. One checks that a content uri decodes as an image,
 * one copies a picture into a named file on a background thread, and one shows a named picture at
 * a size derived from the screen width. Streams are closed through close, which ignores any
 * failure.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 反馈图片工具：判断、保存和展示反馈图片。图片按名称保存在友盟反馈的图片目录中。
 */
public class FeedbackImageUtils {

	/**
	 * uri所指的文件能否作为图片解码
	 */
	public static boolean isImageFile(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding reads the image header without allocating pixels; input that is
			// not an image leaves the width and height not positive.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			return options.outWidth > 0 && options.outHeight > 0;
		} catch (Exception e) {
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * 在后台把uri所指的图片保存为name，保存成功后把name作为msg.obj发给handler
	 */
	public static void saveImage(final Context context, final Uri uri, final String name, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = context.getContentResolver().openInputStream(uri);
					out = new FileOutputStream(com.umeng.fb.h.d.b(context, name));
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
					// The message has what 0 and the name as obj, and is sent only after the whole
					// copy succeeds. On any failure the exception is printed and the handler gets
					// no message.
					handler.obtainMessage(0, name).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					close(in);
					close(out);
				}
			}
		}).start();
	}

	/**
	 * 把名为name的反馈图片显示到view上，最长边约为屏幕宽度的四分之一
	 */
	public static void displayImage(Context context, String name, ImageView view) {
		// Example: a 1080 px wide screen gives a 270 px limit.
		int size = context.getResources().getDisplayMetrics().widthPixels / 4;
		FeedbackImageLoader.getInstance().display(com.umeng.fb.h.d.b(context, name), view, size);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
