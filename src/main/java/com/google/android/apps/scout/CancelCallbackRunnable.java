/*
 * Posted by PostingCallback.b(), it turns pan queries back on for the fragment and then passes b()
 * to the wrapped callback, if there is one.
 */
package com.google.android.apps.scout;

final class CancelCallbackRunnable implements Runnable {

    final PostingCallback wrapper;

    CancelCallbackRunnable(PostingCallback postingCallback) {
        this.wrapper = postingCallback;
    }

    @Override
    public void run() {
        wrapper.fragment.setPanQueryEnabled(true);
        if (wrapper.callback != null) {
            wrapper.callback.b();
        }
    }
}
