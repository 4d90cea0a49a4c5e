/*
 * Each row's label and icon are loaded from the package manager when the row is drawn.
 */
package com.google.android.apps.scout.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of share targets: each app's icon and label.
 */
final class ResolveInfoAdapter extends ArrayAdapter<ResolveInfo> {
  private final PackageManager packageManager;
  private final int iconSize;

  ResolveInfoAdapter(Activity activity, List<ResolveInfo> targets) {
    super(activity, android.R.layout.simple_list_item_1, targets);
    packageManager = activity.getPackageManager();
    iconSize = AppUtils.dpToPx(activity, 32);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // simple_list_item_1 is a single TextView, which the cast relies on; its default toString text
    // is replaced by the app label.
    TextView row = (TextView) super.getView(position, convertView, parent);
    ResolveInfo target = getItem(position);
    row.setText(target.loadLabel(packageManager));
    Drawable icon = target.loadIcon(packageManager);
    // setCompoundDrawables draws with the drawable's own bounds, so they are first set to 32 dp
    // square, with half of that as the gap before the text.
    icon.setBounds(0, 0, iconSize, iconSize);
    row.setCompoundDrawables(icon, null, null, null);
    row.setCompoundDrawablePadding(iconSize / 2);
    return row;
  }
}
