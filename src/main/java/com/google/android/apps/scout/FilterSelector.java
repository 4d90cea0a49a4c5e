/*
 * A side panel that lists fixed filter entries (recommended, saved, recent, a browse toggle
 * switch, browse all, info) followed by category rows. initViews inflates the layout, builds each
 * entry with createItemView and wires the click and check listeners. It then starts background
 * tasks that fill categoryContainer. selectView keeps exactly one entry shown as selected and
 * bold. setFilter syncs the switch and its icon with an ExploreMode without echoing the change
 * back through the check listener.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.ProviderUtils;
import com.nianticproject.scout.R;

/**
 * A list of filters applied to the feed item view.
 */
public class FilterSelector extends LinearLayout {
  View recommendedView;
  View savedView;
  View recentView;
  View browseView;
  View infoView;

  LinearLayout categoryContainer;

  private View selectedView;
  private View filterToggleView;

  private CompoundButton filterSwitch;

  /**
   * Last mode passed to setFilter. It stays null until setFilter is called.
   */
  ExploreMode selectedFilter;

  FilterListener filterListener;
  ProviderUtils providerUtils;

  /**
   * Set only through markRefreshNeeded and never cleared in this class.
   */
  boolean refreshNeeded = false;

  public FilterSelector(final Context context) {
    super(context);
    initViews();
  }

  public FilterSelector(final Context context, final AttributeSet attributeSet) {
    super(context, attributeSet);
    initViews();
  }

  /**
   * Field initializers run after the LinearLayout constructor but before initViews, so both
   * listeners exist when initViews attaches them.
   */
  View.OnClickListener clickListener = new FilterClickListener(this);

  private CompoundButton.OnCheckedChangeListener checkedListener = new FilterCheckListener(this);

  private View createItemView(final ViewGroup parentView, final int iconId, final String label) {
    // Inflate layout.
    final Context context = getContext();
    // Every caller passes a null parent, so inflate returns the item view itself, unattached, and
    // the caller adds it to the layout.
    final View view = inflate(context, R.layout.filter_item, parentView);

    // Set label.
    final TextView labelView = (TextView) view.findViewById(android.R.id.text1);
    labelView.setText(label);

    // Set icon.
    if (!isInEditMode() && iconId > 0) {
      final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
      com.bumptech.glide.Glide.with(getContext()).load(Integer.valueOf(iconId)).into(iconView);
    }

    return view;
  }

  /**
   * Linear search over the category rows by feed id. It assumes every row carries a Feed tag and
   * returns null when no row matches.
   */
  private View findCategoryView(String categoryId)  {
    View categoryView;
    for (int i = 0; i < categoryContainer.getChildCount(); i++) {
      categoryView = categoryContainer.getChildAt(i);
      if (((Feed) categoryView.getTag()).getFeedId().equals(categoryId)) {
        return categoryView;
      }
    }
    return null;
  }

  void setSavedCount(long count) {
    // Update item count.
    TextView itemCount = (TextView) savedView.findViewById(R.id.count);
    itemCount.setText(Long.toString(count));
  }

  /**
   * Keeps a single selection: the previous view loses its selected state and bold label before the
   * new one gains them.
   */
  void selectView(View view) {
    // Reset current view appearance.
    if (selectedView != null) {
      selectedView.setSelected(false);
      ((TextView) selectedView.findViewById(android.R.id.text1)).setTypeface(null, Typeface.NORMAL);
    }
    // Apply appearance to selected view.
    view.setSelected(true);
    ((TextView) view.findViewById(android.R.id.text1)).setTypeface(null, Typeface.BOLD);
    selectedView = view;
  }

  void setRecentCount(long count) {
    // Update item count.
    TextView itemCount = (TextView) recentView.findViewById(R.id.count);
    itemCount.setText(Long.toString(count));
  }

  /**
   * The toggle icon reflects isBrowsable: filter_on when true, filter_off otherwise.
   */
  void updateToggle(ExploreMode filter) {
    ImageView image = (ImageView) filterToggleView.findViewById(R.id.icon);
    int resourceId = filter.isBrowsable()
        ? R.drawable.filter_on : R.drawable.filter_off;
    image.setImageResource(resourceId);
  }

  private void initViews() {
    Context context = getContext();

    // Inflate layout.
    View rootView = inflate(context, R.layout.filter_selector, this);
    LinearLayout itemsView = (LinearLayout) rootView.findViewById(R.id.items_container);

    Resources resources = context.getResources();

    // Recommendations.
    recommendedView = createItemView(null, R.drawable.icon_recommended,
        resources.getString(R.string.filter_recommended));
    recommendedView.setOnClickListener(this.clickListener);
    recommendedView.setSelected(true);
    // The saved, recent and toggle entries are inserted at getChildCount() - 1, that is, before
    // the last existing child. If the layout supplies one child X, the order becomes recommended,
    // saved, recent, toggle, X, then browse and info are appended after X.
    itemsView.addView(recommendedView, 0);
    // The view was already marked selected above, but selectView is still needed to make its label
    // bold and record it as selectedView.
    selectView(recommendedView);

    // Saved items.
    savedView = createItemView(null, R.drawable.icon_saved,
        resources.getString(R.string.filter_saved));
    savedView.setOnClickListener(this.clickListener);
    itemsView.addView(savedView, itemsView.getChildCount() - 1);

    // Recent items.
    recentView = createItemView(null, R.drawable.icon_recent,
        resources.getString(R.string.filter_recent));
    recentView.setOnClickListener(this.clickListener);
    itemsView.addView(recentView, itemsView.getChildCount() - 1);

    // Category toggle.
    filterToggleView = createItemView(null, R.drawable.icon_recent,
        resources.getString(R.string.filter_switch));
    // The toggle row has no click listener; its switch, made visible here, drives changes through
    // checkedListener.
    itemsView.addView(filterToggleView, itemsView.getChildCount() - 1);
    filterSwitch = (CompoundButton) filterToggleView.findViewById(R.id.filter_switch);
    filterSwitch.setVisibility(View.VISIBLE);
    filterSwitch.setOnCheckedChangeListener(this.checkedListener);

    // Browse all.
    browseView = createItemView(null, R.drawable.icon_browse,
        resources.getString(R.string.filter_browse));
    browseView.setOnClickListener(this.clickListener);
    itemsView.addView(browseView);

    // Help.
    infoView = createItemView(null, R.drawable.icon_info,
        resources.getString(R.string.filter_info));
    infoView.setOnClickListener(this.clickListener);
    itemsView.addView(infoView);

    categoryContainer = (LinearLayout) rootView.findViewById(R.id.category_container);

    // The provider and the background task need the running application, so both are skipped in
    // the layout editor.
    if (!isInEditMode()) {
      providerUtils = ScoutApplication.from(this.getContext()).getProviderUtils();
      loadCategories();
    }
  }

  /**
   * Marks that a refresh of the selector is needed.
   */
  public void markRefreshNeeded() {
    this.refreshNeeded = true;
  }

  /**
   * Assign the listener to take action on selector changes.
   */
  public void setFilterListener(FilterListener listener) {
    filterListener = listener;
  }

  /**
   * Sets the current filter and updates the toggle to match it.
   */
  public void setFilter(ExploreMode filterOption) {
    selectedFilter = filterOption;
    // Update UI.
    filterSwitch.setOnCheckedChangeListener(null);
    filterSwitch.setChecked(filterOption.isBrowsable());
    filterSwitch.setOnCheckedChangeListener(this.checkedListener);
    updateToggle(filterOption);
  }

  public void selectCategory(FilterType filterType, String categoryId) {
    View view;

    // A CATEGORY with an unknown id, and any filter type not listed, leave the current selection
    // unchanged.
    switch (filterType) {
      case CATEGORY:
        view = findCategoryView(categoryId);
        if (view != null) {
          selectView(view);
        }
        break;
      case RECOMMENDED:
        selectView(recommendedView);
        break;
      case SAVED:
        selectView(savedView);
        break;
      case RECENT:
        selectView(recentView);
        break;
    }
  }

  public View getToggleView() {
    return filterToggleView.findViewById(R.id.filter_switch);
  }

  /**
   * Loads the category titles in the background.
   */
  public void loadCategories() {
    // Each call starts a new task; earlier tasks are not cancelled.
    new LoadCategoriesTask(this).execute();
  }

  /**
   * Loads the item counts in the background.
   */
  public void loadRecentCounts() {
    new CountsTask(this).execute();
  }
}
