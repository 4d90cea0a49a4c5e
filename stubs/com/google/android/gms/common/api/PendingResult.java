// Stand-in for Google Play services' PendingResult. The stand-in's calls finish at once, so the
// result is ready when it is made and a callback set on it runs right away.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    /**
     * Time limit ignored; Play services delivers a timeout status instead.
     */
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
