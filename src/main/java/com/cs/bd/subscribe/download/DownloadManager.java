/*
 * Singleton that downloads video URLs into Subscribe/video under the app's private files
 * directory. addDownloadTask queues one task per URL on a single background thread, so downloads
 * run one after another in order, and each task skips URLs whose file already exists. A download
 * writes to a ".tmp" file and renames it only after the whole body has arrived. getFilePath checks
 * only for the final file, so it never returns a partial download. Each outcome is reported to
 * statistics as "1" for success or "2" for failure.
 */
package com.cs.bd.subscribe.download;

import android.content.Context;

import com.cs.bd.subscribe.statistic.Statistics;
import com.cs.bd.subscribe.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频下载: 逐个在后台线程下载到应用的files目录, 已下载的不再下载
 */
public class DownloadManager {

    private static DownloadManager sInstance;

    private final Context mContext;
    private final File mDir;
    /**
     * With one thread, tasks run strictly in submission order, and each existence check sees the
     * files finished by earlier tasks. A URL listed twice is therefore fetched only once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mDir = new File(mContext.getFilesDir(), "Subscribe" + File.separator + "video");
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void addDownloadTask(List<String> urls) {
        for (final String url : urls) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!getFile(url).exists()) {
                        download(url);
                    }
                }
            });
        }
    }

    /**
     * @return 已下载视频的本地路径, 未下载时为null
     */
    public String getFilePath(String url) {
        File file = getFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    private File getFile(String url) {
        // The name is the URL's String.hashCode in hex: a hash of 255 gives "ff.mp4", and a
        // negative hash such as -1 gives "ffffffff.mp4".
        return new File(mDir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    private void download(String url) {
        File file = getFile(url);
        File tmp = new File(mDir, file.getName() + ".tmp");
        try {
            // Creates the folder on first use; the result is not checked, and a failure surfaces
            // when the output stream opens.
            mDir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 takes the failure path below.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("http status " + conn.getResponseCode());
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // The rename publishes the file only after both streams have been closed.
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("can't save " + file);
            }
            Logger.i("video downloaded: " + url);
            Statistics.upVideoDownload(mContext, "1", url);
        } catch (Exception e) {
            // Deletes the partial temp file. The final file was never created, so a later
            // addDownloadTask call will try this URL again.
            tmp.delete();
            Logger.e("video download failed: " + url + " " + e);
            Statistics.upVideoDownload(mContext, "2", url);
        }
    }
}
