/*
 * Posted by PostingCallback.a(), it turns pan queries back on for the fragment and then passes a()
 * to the wrapped callback, if there is one.
 */
package com.google.android.apps.scout;

final class FinishCallbackRunnable implements Runnable {

    final PostingCallback wrapper;

    FinishCallbackRunnable(PostingCallback postingCallback) {
        this.wrapper = postingCallback;
    }

    @Override
    public void run() {
        wrapper.fragment.setPanQueryEnabled(true);
        if (wrapper.callback != null) {
            wrapper.callback.a();
        }
    }
}
