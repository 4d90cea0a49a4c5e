/*
 * Callbacks for filter actions: editing, explore-mode changes, category selection with an optional
 * feed ID, and managing.
 */
package com.google.android.apps.scout;

import com.google.android.apps.scout.content.FilterType;

public interface FilterListener {
    void onEdit();

    void onStateChanged(ExploreMode state);

    void onCategorySelected(FilterType filter, String feedId);

    void onManage();
}
