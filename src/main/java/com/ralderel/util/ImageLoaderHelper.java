/*
 * Lazily created process-wide singleton that owns one Volley RequestQueue and an ImageLoader
 * backed by a small in-memory bitmap cache.
 */
package com.ralderel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    /**
     * Only reached from getInstance with the application context, so the queue never holds on to a
     * screen.
     */
    private ImageLoaderHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        // LruCache counts entries, not bytes, since sizeOf is not overridden: it keeps the 20 most
        // recently used bitmaps whatever their size.
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two first callers on different threads cannot build two queues; only the
     * first caller's context is ever used.
     */
    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
