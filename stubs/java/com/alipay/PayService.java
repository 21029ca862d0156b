// Stand-in for the Alipay payment SDK, which cannot be had here: a billing stand-in
// that pays nothing. It answers unpaid unless a test's own call sets it to paid.
package com.alipay;

public class PayService {
    private static boolean paid = false;

    /** Only for a test's own call: makes the next payments answer paid (or unpaid again). */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    public boolean pay(String order, String title, String fee) {
        return paid;
    }
}
