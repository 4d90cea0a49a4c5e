/*
 * An ImageView whose image changes do not trigger a layout pass. Each image setter raises
 * suppressLayout, delegates to ImageView, then lowers it, and requestLayout drops any request made
 * in between.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlockingImageView extends ImageView {
    // Set while the image changes so the resulting layout requests are skipped.
    private boolean suppressLayout;

    public BlockingImageView(Context context) {
        super(context);
    }

    public BlockingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestLayout() {
        // Requests dropped here are not replayed, so an image of a new size keeps the view's
        // previous bounds until something else asks for layout.
        if (!this.suppressLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.suppressLayout = true;
        super.setImageDrawable(drawable);
        this.suppressLayout = false;
    }

    @Override
    public void setImageResource(int resId) {
        this.suppressLayout = true;
        super.setImageResource(resId);
        this.suppressLayout = false;
    }

    @Override
    public void setImageURI(Uri uri) {
        this.suppressLayout = true;
        super.setImageURI(uri);
        this.suppressLayout = false;
    }
}
