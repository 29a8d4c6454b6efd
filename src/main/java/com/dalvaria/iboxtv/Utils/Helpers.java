package com.dalvaria.iboxtv.Utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helpers {

    private static final Pattern STYLE_URL = Pattern.compile("url\\(\\s*['\"]?(.*?)['\"]?\\s*\\)");

    /**
     * The address inside url(...) of a CSS style, without its quotes: "background-image:
     * url('https://x/y.jpg');" gives "https://x/y.jpg". Null when the style has none.
     */
    public static String extractImageUrlFromStyle(String style) {
        if (style == null) {
            return null;
        }
        Matcher matcher = STYLE_URL.matcher(style);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The title without surrounding white space, inner runs of it made one space. */
    public static String cleanTitle(String title) {
        return title.trim().replaceAll("\\s+", " ");
    }

    /** The image address trimmed; null stays null. */
    public static String cleanedImage(String image) {
        return image == null ? null : image.trim();
    }

    /** Hands url to Android's DownloadManager, saving it in the public Downloads folder. */
    public static void performDownload(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
