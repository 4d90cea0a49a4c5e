/*
 * Holds the title and icon views of one category row so CategoryAdapter can reuse them.
 */
package com.google.android.apps.scout;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryViewHolder {
    TextView title;
    ImageView icon;
    final CategoryAdapter owner;

    CategoryViewHolder(CategoryAdapter adapter) {
        owner = adapter;
    }
}
