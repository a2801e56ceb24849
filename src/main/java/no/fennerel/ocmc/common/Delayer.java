/*
 * Runs a callback once after a delay given in seconds. It uses an Android CountDownTimer whose
 * one-second ticks do nothing, so only onFinish matters.
 */
package no.fennerel.ocmc.common;

import android.os.CountDownTimer;

public class Delayer {
    public static void delay(int delayInSeconds, Callback cb) {
        new CountDownTimer((delayInSeconds * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The caller's action runs once, when the timer finishes.
                cb.execute();
            }
        }.start();
    }

    public static void delay(double delayInSeconds, Callback cb) {
        // The cast truncates to whole milliseconds, e.g. 1.2345 s gives 1234 ms.
        new CountDownTimer((int) (delayInSeconds * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cb.execute();
            }
        }.start();
    }

    public interface Callback {
        void execute();
    }
}
