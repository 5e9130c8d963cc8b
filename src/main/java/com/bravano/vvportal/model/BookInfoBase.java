/*
 * Serializable book record that Gson fills when it parses detail responses and that is passed
 * between screens in bundles; the detail, playback, price and sheet code all read its public
 * fields directly.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.multimedia.model.PlaybackItem;
import com.bravano.vvportal.util.BookUtils;

import java.io.Serializable;
import java.util.List;

public class BookInfoBase implements Serializable {
    public int id;
    public String identifier;
    public int type;
    public String name;
    public String author;
    public String cover;
    public String url;
    public int imageStyle;
    public int chargeType;
    // 价格, 单位分
    public int price;
    /**
     * CourseDisplayUtil.showPrice compares this with price, in the same unit, to decide whether a
     * struck-through original price is shown.
     */
    public int originalPrice;
    public int readAuthority;
    public int downloadState;
    public int readRecordIndex;
    public int companyId;
    public String companyIdentifier;
    public PeriodGoods periodInfo;
    public List<PlaybackItem> mediaList;
    public boolean priceHidden;
    public boolean shareable;
    public boolean vipApplicable;

    public boolean isPriceHidden() {
        return priceHidden;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isVipApplicable() {
        return vipApplicable;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns 2 for type 4, the course type, and 1 for every other type, unknown values included.
     */
    public int getLogType() {
        return BookUtils.isCourseType(type) ? 2 : 1;
    }
}
