/*
 * Wraps a camera callback so that both outcomes are handled on the fragment's handler. a() posts
 * FinishCallbackRunnable and b() posts CancelCallbackRunnable. Each turns pan queries back on
 * before calling the wrapped callback, which may be null.
 */
package com.google.android.apps.scout;

import com.google.android.gms.maps.GoogleMap;

final class PostingCallback implements GoogleMap.CancelableCallback {
    final ScoutMapFragment fragment;
    GoogleMap.CancelableCallback callback;

    public PostingCallback(ScoutMapFragment fragment, GoogleMap.CancelableCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void a() {
        fragment.handler.post(new FinishCallbackRunnable(this));
    }

    @Override
    public void b() {
        fragment.handler.post(new CancelCallbackRunnable(this));
    }
}
