package com.google.android.apps.scout;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Target for a notification card's image; both outcomes update the owner's icon view, not only the
 * target view.
 */
final class ImageTarget extends v.d_2 {
    final NotificationCardHolder owner;

    ImageTarget(NotificationCardHolder holder2, ImageView view) {
        super(view);
        owner = holder2;
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
        // A failed load shows the load error drawable in the icon view.
        owner.iconView.setImageResource(AppResources.DrawableRes.load_error);
    }

    @Override
    public void a(p.b_2 resource, u.e_2<? super p.b_2> glideAnimation) {
        super.a(resource, glideAnimation);
        // A loaded image replaces the icon, so the icon view is hidden.
        owner.iconView.setVisibility(View.GONE);
    }
}
