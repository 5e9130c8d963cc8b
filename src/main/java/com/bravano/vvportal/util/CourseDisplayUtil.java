/*
 * Formats and picks book prices, all kept in hundredths of the currency unit. showPrice fills the
 * two price views, while getSellPrice and getFinalPrice choose the amount.
 */
package com.bravano.vvportal.util;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.model.PeriodGoods;
import com.publish.arcM5f4.R;

public class CourseDisplayUtil {
    public static void showPrice(BookInfoBase book, TextView oriPriceText, TextView curPriceText) {
        curPriceText.setText(book.price > 0 ? formatPrice(book.price) : StringUtils.getString(R.string.price_free));
        // When the prices differ, the original price is shown struck through, for example 29.99
        // above 19.99; when they are equal its view is hidden.
        if (book.originalPrice != book.price) {
            oriPriceText.setText(formatPrice(book.originalPrice));
            oriPriceText.setPaintFlags(oriPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            oriPriceText.setVisibility(View.GONE);
        }
    }

    private static String formatPrice(int price) {
        // Divides by 100 as a float, so 1999 becomes 19.99 before the price_format resource
        // formats it.
        return StringUtils.getString(R.string.price_format, price / 100f);
    }

    public static int getSellPrice(BookInfoBase book, PeriodGoods periodGoods, int price) {
        return periodGoods != null ? periodGoods.price : price;
    }

    public static int getFinalPrice(int sellPrice, BookInfoBase book) {
        // A VIP user gets 0 on a VIP-applicable book, whatever the sell price is.
        if (book.isVipApplicable() && BaseApplication.instance.getAppUser().isVip()) return 0;
        return sellPrice;
    }
}
