/*
 * Writes a book view event as one info log line, with its five values joined by spaces in argument
 * order.
 */
package com.bravano.vvportal.statistic;

import android.util.Log;

public class StatisticLogger {
    public static void logBookView(int bookId, String identifier, int action, int bookType, int logType) {
        Log.i("StatisticLogger", "view " + bookId + " " + identifier + " " + action + " " + bookType + " " + logType);
    }
}
