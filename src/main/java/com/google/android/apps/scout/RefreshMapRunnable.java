/*
 * Turns the fragment's pan queries off first, then asks the fragment to reload(true).
 */
package com.google.android.apps.scout;

final class RefreshMapRunnable implements Runnable {
    final ScoutMapFragment fragment;

    RefreshMapRunnable(ScoutMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setPanQueryEnabled(false);
        fragment.reload(true);
    }
}
