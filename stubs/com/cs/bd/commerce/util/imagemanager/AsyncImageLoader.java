// Stand-in for the maker's utility library AsyncImageLoader: the size limit, bitmap operator and
// result callback types used with AsyncImageManager.loadImage.
package com.cs.bd.commerce.util.imagemanager;

import android.graphics.Bitmap;

public class AsyncImageLoader {

    /** The largest size to decode to; 0 means no limit. */
    public static class ImageScaleConfig {

        public int width;
        public int height;
        public boolean keepRatio;

        public ImageScaleConfig(int width, int height, boolean keepRatio) {
            this.width = width;
            this.height = height;
            this.keepRatio = keepRatio;
        }
    }

    /** Changes a downloaded bitmap before it is handed to the callback. */
    public interface AsyncNetBitmapOperator {
        Bitmap operateBitmap(Bitmap bitmap);
    }

    /** Told on the main thread when an image has loaded. */
    public abstract static class SimpleImageLoadResultCallBack {
        public abstract void imageLoadSuccess(String imgUrl, Bitmap bitmap, String group);
    }
}
