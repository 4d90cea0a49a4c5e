/*
 * Builds category rows from Feed objects for the filter selector, each a title and an icon,
 * reusing a row's CategoryViewHolder through the view tag. Icons are loaded with Glide from the
 * thumbnail cache URI of each feed ID, but not while the selector is in edit mode.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.util.ThumbnailCache;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.Collection;

final class CategoryAdapter extends ArrayAdapter<Feed> {
    final FilterSelector selector;
    protected LayoutInflater inflater;

    public CategoryAdapter(FilterSelector filterSelector, Context context, Collection<Feed> objects) {
        // The collection is copied into a new list, so the adapter's contents do not follow later
        // changes to the caller's collection.
        super(context, R.layout.category_item, new ArrayList(objects));
        selector = filterSelector;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // A row is inflated only when no recycled view is passed in, and the holder stored as its
        // tag avoids repeating findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_item, null);
            holder = new CategoryViewHolder(this);
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        Feed category = this.getItem(position);
        holder.title.setText(category.getName());
        if (!selector.isInEditMode()) {
            com.bumptech.glide.Glide.with(this.getContext()).load(ThumbnailCache.getCategoryIconUri(this.getContext(), category.getFeedId())).into(holder.icon);
        }

        // View.setAlpha(float) needs API 11, so on older devices the icon stays fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            holder.icon.setAlpha(0.6f);
        }

        return convertView;
    }
}
