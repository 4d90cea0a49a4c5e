/*
 * Supplies the info-window views for the map's markers. a() builds a tiny LinearLayout holding one
 * TextView with a single space, and b() returns null. MapController.setUpMap installs it.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    final MapController controller;
    /**
     * Used only to build the views in a(); a new layout and text view are made on every call.
     */
    private Context context;

    public InfoWindowAdapter(MapController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public View a(Marker marker) {
        // Returns a small, almost empty view so that no real info window is shown.
        ViewGroup ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        TextView view = new TextView(context);
        view.setText(" ");
        ll.addView(view);
        return ll;
    }

    @Override
    public View b(Marker marker) {
        return null;
    }

}
