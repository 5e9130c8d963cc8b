/*
 * Resolves book cover addresses and loads cover bitmaps through the app's shared Volley request
 * queue, putting the same bitmap into a foreground view and a background view at once.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.network.BookApi;

public class ImageLoadUtil {
    /** The cover's address, relative ones taken from the API base. */
    public static String getCoverUrl(BookInfoBase book) {
        // An empty or absolute cover comes back unchanged; a relative one such as "img/1.png" gets
        // the API base prepended with no separator added, so any joining slash has to come from
        // the base or the cover.
        if (TextUtils.isEmpty(book.cover) || Uri.parse(book.cover).isAbsolute()) return book.cover;
        return BookApi.getBaseUrl() + book.cover;
    }

    /** Loads the cover into both views; style 1 crops it to fill them. */
    public static void loadCover(ImageView imageView, ImageView bgView, String url, int imageStyle) {
        if (TextUtils.isEmpty(url)) return;
        ImageView.ScaleType scaleType = imageStyle == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        BaseApplication.instance.requestQueue.add(new ImageRequest(url, bitmap -> {
            imageView.setImageBitmap(bitmap);
            bgView.setImageBitmap(bitmap);
        }, 0, 0, scaleType, Bitmap.Config.ARGB_8888, null));
    }
}
