/*
 * Wait.until polls a condition every 20 ms, idling the Robolectric main looper before each check
 * so that work posted there runs. It throws AssertionError once 15 seconds pass without success.
 */
package com.belrovex.study;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the app's background threads and main looper run until the condition holds. */
final class Wait {
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
