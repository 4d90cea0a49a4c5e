package com.google.android.apps.scout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nianticproject.scout.R;

import java.util.List;

/**
 * ListAdapter that shows the account name of each of its items.
 */
final class NamedItemAdapter extends ArrayAdapter<AccountItem> {
    private final static int layoutResId = R.layout.named_item;
    
    protected LayoutInflater inflater;

    public NamedItemAdapter(Context context, List<AccountItem> items) {
        super(context, layoutResId, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when no view is passed in. Reused rows carry their holder in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When account is null the text is cleared, so a reused row shows no earlier account.
        if (getItem(position).account != null)
            holder.text.setText(getItem(position).account.name);
        else
            holder.text.setText("");

        return convertView;
    }

    /** The views of one row, kept in the row's tag. */
    static final class ViewHolder {
        TextView text;
    }
}
