/*
 * display turns a request into a cache lookup, and on a miss calls load, which runs decode and
 * read on EXECUTOR and posts the Bitmap back through onMain to a Loaded callback. TARGETS records
 * each view's latest uri, so a result arriving for an older request is cached but not shown.
 * Full-size loads use a separate "original:" cache key and report to the caller's
 * BitmapLoadCallBack instead of touching the view. saveImage shares the executor and connect, but
 * streams straight to a file and reports through a RequestCallBack.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sylefen.saas_reconfiguration.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loading and saving. An image comes from a local path (or file://) or an http(s) URL; it
 * is read off the main thread, decoded, kept in a memory cache keyed by that path or URL, and
 * shown on the main thread. A view shows only the image it was last asked for.
 */
public class ImageUtils {

    /** Images other than originals are scaled down by powers of two to about this size. */
    private static final int MAX_SIZE = 1080;

    /**
     * Used as both the connect and the read timeout for every HTTP request made here.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * All loads and downloads share three worker threads; further tasks wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Capacity is one eighth of the maximum heap, counted in KB; a 256 MB heap gives 32768 KB.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sized in KB to match the capacity unit; the least recently used bitmaps are
                    // evicted once the total passes it.
                    return value.getByteCount() / 1024;
                }
            };

    /** The image each view was last asked to show (main thread only). */
    private static final Map<View, String> TARGETS = new WeakHashMap<View, String>();

    /** Downloads url to the file at path, then calls back on the main thread. */
    public static void saveImage(final String url, final String path, final RequestCallBack<File> callBack) {
        // The whole download runs on a worker thread; only the callbacks run on the main thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                HttpURLConnection conn = null;
                try {
                    conn = connect(url);
                    int code = conn.getResponseCode();
                    // Any status other than 200 fails with that code, before any file is created
                    // or touched.
                    if (code != HttpURLConnection.HTTP_OK) {
                        fail(callBack, code, "HTTP " + code, null);
                        return;
                    }
                    // Creates the missing parent folders of the target path.
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    // Success is posted only after both streams are closed, so the file is
                    // complete when the callback sees it.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    // A failed transfer removes any partly written file.
                    file.delete();
                    // I/O failures report code 0; valueOf turns a missing message into the text
                    // "null".
                    fail(callBack, 0, String.valueOf(e.getMessage()), e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Wraps the code, message and cause in an HttpException and delivers onFailure on the main
     * thread.
     */
    private static void fail(final RequestCallBack<File> callBack, int code, final String msg, Throwable cause) {
        final HttpException error = new HttpException(code, msg, cause);
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** Drops the cached image of a path or URL, so that the next load reads it again. */
    public static void clearCache(String path) {
        // A path may be cached under its scaled key and its full-size key, so both are removed.
        CACHE.remove(path);
        CACHE.remove(originalKey(path));
    }

    /** Shows the image as the view's picture (ImageView) or background; nothing on failure. */
    public static void LoadImgInSilence(View view, String uri) {
        // Zero resources mean no placeholder, and a failure leaves whatever the view already
        // showed.
        display(view, uri, 0, 0);
    }

    public static void LoadImgWithErr(ImageView view, String uri, int errRes) {
        display(view, uri, 0, errRes);
    }

    public static void LoadImgWithLoading(ImageView view, String uri, int loadingRes) {
        display(view, uri, loadingRes, 0);
    }

    public static void LoadImg(ImageView view, String uri) {
        display(view, uri, 0, 0);
    }

    /** Shows an avatar; the default head for the gender (2 female, else male) stands in. */
    public static void LoadAvatar(ImageView view, String uri, int gender) {
        // Any gender value other than 2, including 0 or unknown, gets the male head.
        int defRes = gender == 2 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male;
        // The same default shows while loading and stays when loading fails.
        display(view, uri, defRes, defRes);
    }

    public static void LoadAvatar(ImageView view, String uri) {
        display(view, uri, R.drawable.default_avatar_male, R.drawable.default_avatar_male);
    }

    /**
     * Loads the image at full size and hands it to the callback, which shows it: onPreLoad, then
     * onLoadCompleted or onLoadFailed.
     */
    public static void LoadOriginalImgWithCallBack(final ImageView view, final String uri,
                                                   final BitmapLoadCallBack<ImageView> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        // The prefix keeps full-size bitmaps apart from the scaled copies cached under the bare
        // uri.
        final String key = originalKey(uri);
        // An empty uri skips the cache and goes to load, which answers null at once, so
        // onLoadFailed follows.
        Bitmap cached = TextUtils.isEmpty(uri) ? null : CACHE.get(key);
        if (cached != null) {
            callBack.onLoadCompleted(view, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        // onPreLoad is called only on a cache miss; a hit goes straight to onLoadCompleted.
        callBack.onPreLoad(view, uri, config);
        // maxSize 0 decodes at full size, with no sampling.
        load(uri, 0, new Loaded() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    callBack.onLoadFailed(view, uri, null);
                } else {
                    // Failures are not cached, so the next request tries again.
                    CACHE.put(key, bitmap);
                    callBack.onLoadCompleted(view, uri, bitmap, config, BitmapLoadFrom.URI);
                }
            }
        });
    }

    private static void display(final View view, final String uri, int loadingRes, final int errRes) {
        // The view is registered before the cache check, so a hit also outdates any older load
        // still pending for this view.
        TARGETS.put(view, uri);
        // An empty uri is never looked up, and reaches load, which answers null at once.
        Bitmap cached = TextUtils.isEmpty(uri) ? null : CACHE.get(uri);
        if (cached != null) {
            show(view, cached);
            return;
        }
        // The placeholder is set only on a cache miss.
        if (loadingRes != 0) {
            ((ImageView) view).setImageResource(loadingRes);
        }
        load(uri, MAX_SIZE, new Loaded() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    // Cached even when the view has moved on, so a later request for the same uri
                    // hits memory.
                    CACHE.put(uri, bitmap);
                }
                // A result for anything but the view's latest uri is dropped, which stops recycled
                // list rows from showing an earlier image.
                if (!TextUtils.equals(uri, TARGETS.get(view))) {
                    return;
                }
                if (bitmap != null) {
                    show(view, bitmap);
                } else if (errRes != 0) {
                    ((ImageView) view).setImageResource(errRes);
                }
            }
        });
    }

    /**
     * ImageView gets the bitmap as its image; any other view gets it as a background drawable.
     */
    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private interface Loaded {
        void onLoaded(Bitmap bitmap);
    }

    /** Reads and decodes off the main thread; answers on the main thread, null on failure. */
    private static void load(final String uri, final int maxSize, final Loaded loaded) {
        // An empty uri answers null straight away on the calling thread, with no worker task.
        if (TextUtils.isEmpty(uri)) {
            loaded.onLoaded(null);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the worker thread; only the result crosses to the main thread.
                final Bitmap bitmap = decode(uri, maxSize);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        loaded.onLoaded(bitmap);
                    }
                });
            }
        });
    }

    /** Decodes the image, scaled down to about maxSize when it is not 0. */
    private static Bitmap decode(String uri, int maxSize) {
        byte[] data;
        try {
            data = read(uri);
        } catch (IOException e) {
            // A read failure, whether an HTTP status, a timeout or a missing file, becomes a null
            // bitmap.
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // The sample doubles while halving again still leaves the longest side at least
            // maxSize. A 4000x3000 image with maxSize 1080 gets sample 2, so it decodes at
            // 2000x1500. Unreadable bounds (-1) leave the sample at 1.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            // Fresh options clear inJustDecodeBounds, so the second pass decodes pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        // BitmapFactory returns null for data it cannot decode, which load passes on as a failure.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] read(String uri) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            conn = connect(uri);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // The connection is released before throwing, because the finally below is never
                // reached on this path.
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
        // The whole body is buffered in memory, because decode reads the bytes twice.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return out.toByteArray();
    }

    private static HttpURLConnection connect(String url) throws IOException {
        // Only http(s) URLs reach this method, so the cast holds.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read gives -1 at end of stream; each chunk of up to 8192 bytes is written as it arrives.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String originalKey(String uri) {
        // Full-size entries for a uri are stored under this prefixed key.
        return "original:" + uri;
    }

    private static void onMain(Runnable runnable) {
        // Callbacks always run on the main thread, after whatever it is doing now, even when the
        // caller is already on it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
