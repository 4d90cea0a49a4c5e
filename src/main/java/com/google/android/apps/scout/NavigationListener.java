/*
 * Reacts to choices in the navigation drawer by closing the drawer and routing each choice to the
 * main activity: opening settings, changing the notification mode, filtering by category, or
 * opening the help page.
 */
package com.google.android.apps.scout;

import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.QueryFilter;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

final class NavigationListener implements FilterListener {
    final MainActivity activity;

    NavigationListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onEdit() {
        activity.drawerLayout.closeDrawers();
        activity.openSettings();
    }

    @Override
    public void onStateChanged(ExploreMode state) {
        // While the stored mode is PROMPT, the prompt is shown instead and the chosen state is not
        // applied here.
        if (ExploreMode.PROMPT.equals(ScoutPreferences.getNotificationMode(activity))) {
            activity.drawerLayout.closeDrawers();
            activity.showNotificationsPrompt();
        } else {
            activity.applyPreference(state);
        }
    }

    @Override
    public void onCategorySelected(FilterType filterType, String category) {
        // clear any previous cards
        activity.cardIds.clear();

        activity.drawerLayout.closeDrawers();

        // The filter UI is updated before the reload starts; each call gets its own filter built
        // from the same type and category.
        activity.applyFilterUi(new QueryFilter(filterType, category));
        activity.reload(new QueryFilter(filterType, category), true, true);
    }

    @Override
    public void onManage() {
        activity.drawerLayout.closeDrawers();
        WebViewActivity.launch(activity, "http://help.example/guide",
                activity.getString(R.string.help_title));
    }

}
