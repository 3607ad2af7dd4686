// Stand-in for Google Play services (com.google.android.gms.common.api): a result that is worked
// out by await(); setResultCallback runs await() on a background thread and hands the result to
// the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {

    /** Works the result out, blocking the calling thread until it is known. */
    public abstract R await();

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = await();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }, "PendingResult").start();
    }
}
