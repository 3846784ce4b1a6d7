/*
 * Loads images from URLs off the UI thread and caches them at two levels: an in-memory map of soft
 * references, and one file per image under the app's image directory. loadDrawable answers from
 * memory at once; otherwise it queues loadpicFromUrl on a thread pool and returns null. The result
 * is then stored in memory and handed back through ImageCallback. loadpicFromUrl reads the disk
 * file if present, and otherwise downloads the image and writes it to disk through saveImage.
 * After shutDown the loader takes no more work.
 */
package com.bravavel.financialmanagement.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MAsyncImageLoader {
    final static String TAG = "AsyncImageLoader";
    private static final File PIC_PATH = new File(MConst.ROOT_FILE, "image");
    private static BitmapFactory.Options opts = new BitmapFactory.Options();
    /**
     * Four worker threads, so at most four loads run at once; further tasks wait in the pool's
     * queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);
    /**
     * Keys are the same hash strings used as cache file names. Values are soft references, so the
     * garbage collector may clear a drawable under memory pressure while its key stays in the map;
     * get() then yields null and the image is reloaded.
     */
    private ConcurrentHashMap<String, SoftReference<Drawable>> picCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

    public Drawable loadDrawable(final String imageUrl, final String imgKey,
                                 final ImageCallback imageCallback) {
        if (TextUtils.isEmpty(imageUrl))
            return null;
        final String picUrl = imageUrl;
        // The key is the decimal hashCode of imageUrl concatenated with imgKey, so the same URL
        // with two different keys is cached twice; the string is also the disk file name.
        final String fileName = "" + (imageUrl + imgKey).hashCode();
        /** 从缓存中加载 */
        if (picCache.containsKey(fileName)) {
            Drawable drawable = picCache.get(fileName).get();
            if (null != drawable) {
                return drawable;
            }
        }

        // new Handler() binds to the looper of the calling thread, so loadDrawable must be called
        // from a thread with a Looper, and imageCallback runs on that thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl, imgKey);
            }
        };

        executorService.submit(new Runnable() {
            public void run() {
                Drawable drawable = loadpicFromUrl(picUrl, fileName);
                // On failure nothing is cached and imageCallback is never invoked.
                if (null != drawable) {
                    picCache.put(fileName, new SoftReference<Drawable>(drawable));
                    Message msg = handler.obtainMessage(0, drawable);
                    handler.sendMessage(msg);
                }
            }
        });
        // Null means the image was not in memory; the drawable arrives later through
        // imageCallback.
        return null;
    }

    public static Drawable loadpicFromUrl(String url, String cacheImageName) {
        Drawable bitmapDrawable = null;

        if (!PIC_PATH.exists()) {
            PIC_PATH.mkdirs();
        }

        // The literal string "null" is treated like a missing URL.
        if (url == null || url.equals("") || url.equals("null")) {
            return null;
        }

        File cacheImage = new File(PIC_PATH, cacheImageName);
        // A cached file is decoded directly, with no network access.
        if (cacheImage.exists()) {
            return Drawable.createFromPath(cacheImage.getPath());
        }

        // The labeled do-while(false) is a single-pass block; break fail jumps to the final return
        // with whatever bitmapDrawable holds.
        fail:
        do {
            InputStream inputStream = null;
            try {
                URL netUrl = new URL(url);
                // getContent is called twice, opening two streams on the URL: the second is copied
                // to the cache file, and the first is decoded into the returned drawable.
                inputStream = new BufferedInputStream(
                        (InputStream) netUrl.getContent());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        (InputStream) netUrl.getContent());
                saveImage(cacheImage, bufferedInputStream);
            } catch (java.io.FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
                break fail;
            } catch (java.net.MalformedURLException malFormedE) {

                malFormedE.printStackTrace();
                break fail;
            } catch (java.io.IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                break fail;
            }
            try {
                bitmapDrawable = Drawable.createFromStream(inputStream, url);
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                if (bitmapDrawable != null) {
                    bitmapDrawable.setCallback(null);
                    if (((BitmapDrawable) bitmapDrawable).getBitmap() != null) {
                        ((BitmapDrawable) bitmapDrawable).getBitmap().recycle();
                    }
                    bitmapDrawable = null;
                }
            }

            break fail;

        } while (false);

        return bitmapDrawable;
    }

    private static void saveImage(File image, BufferedInputStream bis) {
        if (image != null && image.getParentFile() != null) {
            image.getParentFile().mkdirs();
        }
        // Copies the stream in 1024-byte chunks; bis is closed here after a full copy, so callers
        // do not reuse it.
        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int size;

        // 保存文件
        try {
            FileOutputStream fos = new FileOutputStream(image);

            while ((size = bis.read(buf)) != -1)
                fos.write(buf, 0, size);
            fos.close();
            bis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A download cut off midway must not stay behind as the cached image.
            image.delete();
        }

    }

    public interface ImageCallback {
        public void imageLoaded(Drawable drawable, String imageUrl, String imgKey);
    }

    public void shutDown() {
        // shutdownNow interrupts running loads and drops queued ones; afterwards, a loadDrawable
        // call that misses the memory cache throws RejectedExecutionException from submit.
        executorService.shutdownNow();
    }
}
