/*
 * Maps a toggle's checked state to an explore mode, NORMAL when checked and DISABLED otherwise,
 * stores it in the selector, refreshes the toggle and reports the new mode to the selector's
 * filter listener.
 */
package com.google.android.apps.scout;

import android.widget.CompoundButton;

final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FilterSelector selector;

    FilterCheckListener(FilterSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selector.selectedFilter = ExploreMode.NORMAL;
        } else {
            selector.selectedFilter = ExploreMode.DISABLED;
        }

        selector.updateToggle(selector.selectedFilter);
        selector.filterListener.onStateChanged(selector.selectedFilter);
    }
}
