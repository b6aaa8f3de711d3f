// Stand-in for xUtils' BitmapUtils: display(view, uri) loads the image from an http(s) URL or a file
// path on a pool thread and sets it on the main thread (ImageView image, else the view's background),
// with the loading and load-failed images while loading and on failure. The cache settings are
// recorded; nothing is cached.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    /**
     * Stored but never read: this stub writes nothing to disk, whereas xUtils keeps loaded images
     * in a disk cache under this directory.
     */
    private final String diskCachePath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The uri each view waits for; a view rebound to another uri ignores the older load. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * This flag and diskCacheEnabled are only recorded, so each display call loads the uri again;
     * xUtils serves repeated uris from its memory and disk caches.
     */
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCachePath = diskCachePath;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    /** Memory cache on or off; recorded. */
    public void a(boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
    }

    /** Disk cache on or off; recorded. */
    public void b(boolean diskCacheEnabled) {
        this.diskCacheEnabled = diskCacheEnabled;
    }

    /** Drawable resource shown while an image loads. */
    public void a(int loadingImageResId) {
        this.loadingImage = loadingImageResId;
    }

    /** Drawable resource shown when an image cannot be loaded. */
    public void b(int loadFailedImageResId) {
        this.loadFailedImage = loadFailedImageResId;
    }

    public void display(final View container, final String uri) {
        if (container == null) {
            return;
        }
        pending.put(container, uri);
        if (loadingImage != 0) {
            show(container, context.getResources().getDrawable(loadingImage));
        }
        if (uri == null || uri.length() == 0) {
            pending.remove(container);
            if (loadFailedImage != 0) {
                show(container, context.getResources().getDrawable(loadFailedImage));
            }
            return;
        }
        final Bitmap.Config config = bitmapConfig;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, config);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(pending.get(container))) {
                            return;
                        }
                        pending.remove(container);
                        if (bitmap != null) {
                            show(container, new BitmapDrawable(context.getResources(), bitmap));
                        } else if (loadFailedImage != 0) {
                            show(container, context.getResources().getDrawable(loadFailedImage));
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                try {
                    if (conn.getResponseCode() >= 300) {
                        return null;
                    }
                    InputStream in = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static void show(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}
