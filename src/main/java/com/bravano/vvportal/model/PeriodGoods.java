/*
 * Holds a period price which, when present, replaces the book price in
 * CourseDisplayUtil.getSellPrice.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class PeriodGoods implements Serializable {
    public int price;
}
