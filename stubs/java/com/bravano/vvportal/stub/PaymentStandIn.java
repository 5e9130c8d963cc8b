package com.bravano.vvportal.stub;

import android.content.Intent;

import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.vip.event.PaySuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the billing service, which this app can't have: every purchase answers unpaid.
 * Only a test's own call to setPaidForTest makes it answer paid.
 */
public class PaymentStandIn {
    private static boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** Returns whether the VIP purchase was paid. */
    public static boolean buyVip() {
        if (!paid) return false;
        EventBus.getDefault().post(new PaySuccessEvent());
        return true;
    }

    /** Returns whether the book purchase was paid. */
    public static boolean buyBook(BookInfoBase book, PeriodGoods periodGoods) {
        if (!paid) return false;
        BroadcastTool.send(new Intent("book_pay_success").putExtra("KEY_DETAIL_ITEM_ID", book.id)
                .putExtra("KEY_DETAIL_ITEM_TYPE", book.type).putExtra("KEY_DETAIL_PERIOD_GOODS", periodGoods));
        return true;
    }
}
