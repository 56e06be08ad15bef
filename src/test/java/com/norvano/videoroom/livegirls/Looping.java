/*
 * Pumps Robolectric's paused main looper between short sleeps. This lets callbacks posted from
 * network threads and timers run on the test thread until a condition holds or twenty seconds
 * pass.
 */
package com.norvano.videoroom.livegirls;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while callbacks from other threads and timers come in. */
public final class Looping {

    /** Until done holds, for at most twenty seconds; returns whether it holds. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 5 ms sleep gives other threads time to post work before the next idle.
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    /** For a fixed time, when nothing tells that a callback has come. */
    public static void forMillis(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // This reuses until with a clock condition, so it is also bounded by the twenty-second
        // cap.
        until(() -> System.currentTimeMillis() > end);
    }
}
