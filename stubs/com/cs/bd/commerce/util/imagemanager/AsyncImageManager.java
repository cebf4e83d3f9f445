// Stand-in for the maker's utility library AsyncImageManager: downloads an image on a background
// thread, decodes it within a size limit and hands it over on the main thread.
package com.cs.bd.commerce.util.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageManager {

    private static AsyncImageManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AsyncImageManager() {
    }

    public static synchronized AsyncImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageManager();
        }
        return sInstance;
    }

    /** On failure nothing is called. */
    public void loadImage(final String group, final String url,
                          final AsyncImageLoader.ImageScaleConfig config,
                          final AsyncImageLoader.AsyncNetBitmapOperator operator,
                          final AsyncImageLoader.SimpleImageLoadResultCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = decode(download(url), config);
                } catch (Exception e) {
                    return;
                }
                if (bitmap != null && operator != null) {
                    bitmap = operator.operateBitmap(bitmap);
                }
                if (bitmap == null || callBack == null) {
                    return;
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.imageLoadSuccess(url, result, group);
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decode(byte[] data, AsyncImageLoader.ImageScaleConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int maxWidth = (config != null) ? config.width : 0;
        int maxHeight = (config != null) ? config.height : 0;
        int sampleSize = 1;
        while ((maxWidth > 0 && options.outWidth > maxWidth * sampleSize)
                || (maxHeight > 0 && options.outHeight > maxHeight * sampleSize)) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
