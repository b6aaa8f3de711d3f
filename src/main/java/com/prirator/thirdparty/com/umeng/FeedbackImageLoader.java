/*
 * Loads feedback images into ImageViews through one shared instance and keeps decoded bitmaps in
 * an in-memory LRU cache keyed by url. display tags the view with the url, then either takes the
 * bitmap from the cache or decodes it on a new worker thread. Every result, hit or miss, goes to a
 * Handler, which sets it on the view only if the view's tag still equals that url. The cache and
 * the handler are built once in the constructor and are shared by all callers.
 */
package com.prirator.thirdparty.com.umeng;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * 反馈图片加载器，带内存缓存。
 */
public class FeedbackImageLoader {
	private LruCache<String, Bitmap> bitmapCache;
	private Handler mainHandler;
	private static FeedbackImageLoader instance;

	private static final String TAG = LoadResult.class.getName();

	private FeedbackImageLoader() {
		this.initCache();
	}

	/**
	 * Creates the instance lazily with a double check. The Handler inside is bound to the looper
	 * of whichever thread makes the first call.
	 */
	public static FeedbackImageLoader getInstance() {
		if (instance == null) {
			synchronized (LoadResult.class) {
				if (instance == null) {
					instance = new FeedbackImageLoader();
				}
			}
		}
		return instance;
	}

	private void initCache() {
		final int maxMemory = (int)Runtime.getRuntime().maxMemory();
		// The cache budget is one eighth of the maximum heap in bytes; for example, a 256 MB heap
		// gives a 32 MB cache.
		bitmapCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each entry by its pixel bytes, so a 100x100 ARGB_8888 bitmap (400 bytes
				// per row) uses 40,000 bytes of the budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
		// 在主线程中把图片设置到仍对应该url的控件上
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LoadResult result = (LoadResult)msg.obj;
				Bitmap bitmap = result.bitmap;
				ImageView view = result.view;
				String url = result.url;
				// A reused view may have been retagged with another url while this one decoded;
				// this comparison drops the stale bitmap.
				if (view.getTag().toString().equals(url)) {
					view.setImageBitmap(bitmap);
				}
			}
		};
	}

	/**
	 * 展示图片
	 * 
	 * @param url 图片的url地址
	 * @param view 要显示的控件
	 * @param size 图片尺寸的最大边长度
	 */
	public void display(String url, ImageView view, int size) {
		// 预处理
		if (url == null || !com.umeng.fb.h.d.c(url)) {
			return;
		}
		if (view == null) {
			return;
		}
		String urlName = url;
		// The tag must be set before any load starts, because the handler compares against it.
		view.setTag(urlName);
		Bitmap bitmap = null;
		// 1.查找内存缓存是否存在
		bitmap = getCachedBitmap(urlName);
		if (bitmap != null) {
			// Even a cache hit goes through the handler, so the image appears on a later message
			// rather than inside this call.
			postBitmap(url, view, bitmap);
			return;
		}
		// 2.内存缓存不存在时异步加载
		loadAsync(url, view, size);
	}

	private void loadAsync(final String url, final ImageView view, final int size) {
		new Thread(new Runnable() {
			public void run() {
				// A null decode leaves the view unchanged and caches nothing.
				Bitmap bitmap = decodeBitmap(url, size);
				if (bitmap != null) {
					cacheBitmap(url, bitmap);
					postBitmap(url, view, bitmap);
				}
			}
		}).start();
	}

	private Bitmap decodeBitmap(String url, int size) {
		// 调取工具类方法，加载
		return com.umeng.fb.c.b.a(url, size);
	}

	/**
	 * 将返回结果（包括加载的图片和url）传递给Handler，交由主线程处理
	 */
	private void postBitmap(String url, ImageView view, Bitmap bitmap) {
		Message msg = Message.obtain();
		LoadResult result = new LoadResult();
		result.bitmap = bitmap;
		result.url = url;
		result.view = view;
		msg.obj = result;
		mainHandler.sendMessage(msg);
	}

	private void cacheBitmap(String url, Bitmap bitmap) {
		// Two threads may decode the same url at once; whichever finishes first keeps its bitmap
		// in the cache.
		if (getCachedBitmap(url) == null && bitmap != null) {
			bitmapCache.put(url, bitmap);
		}
	}

	private Bitmap getCachedBitmap(String url) {
		return bitmapCache.get(url);
	}

	private class LoadResult {
		Bitmap bitmap;
		ImageView view;
		String url;
	}
}
