package com.cysazo.yexiu.takephoto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from local file paths into ImageViews, scaled down to the view (or the screen
 * width), on a pool of threadCount threads. With LIFO the latest request is decoded first, so a
 * scrolled grid fills in from what is on screen. Decoded pictures stay in a memory cache. The
 * first getInstance call fixes the pool and order; later calls return the same loader.
 */
public class ImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;
    private Type type;
    private int screenWidth;
    private ExecutorService pool;
    private LinkedList<Runnable> tasks = new LinkedList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The path each view should show now; a decode that ends after its view moved on is dropped.
     */
    private Map<ImageView, String> viewPaths = new WeakHashMap<>();
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader(int threadCount, Type type, Context context) {
        this.type = type;
        pool = Executors.newFixedThreadPool(threadCount);
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
    }

    public static synchronized ImageLoader getInstance(int threadCount, Type type, Context context) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type, context);
        }
        return instance;
    }

    public static ImageLoader getInstance() {
        return getInstance(1, Type.LIFO, null);
    }

    public void loadImage(final String path, final ImageView imageView) {
        viewPaths.put(imageView, path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : screenWidth;
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = decode(path, width);
                    if (decoded == null) {
                        return;
                    }
                    cache.put(path, decoded);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(viewPaths.get(imageView))) {
                                imageView.setImageBitmap(decoded);
                            }
                        }
                    });
                }
            });
        }
        // Each pool job takes one waiting task, the newest or the oldest as type says.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    task = type == Type.LIFO ? tasks.removeLast() : tasks.removeFirst();
                }
                task.run();
            }
        });
    }

    private static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
