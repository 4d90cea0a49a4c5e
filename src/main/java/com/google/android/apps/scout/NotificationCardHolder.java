/*
 * Holds the views of one notification card and fills them from the adapter's notification list and
 * view-model map. bind does its work only when the position carries a different notification id
 * than last time; it then resets the image state and bumps bindCount. Card images come from
 * ThumbnailCache: register and loadImage reuse a cached bitmap, while onShow starts an
 * asynchronous load when the strip allows images. setExpansion resizes the card between collapsed
 * and expanded, either directly or through StripAnimation from expandCard and collapseCard, and
 * the overlay methods run the strip's shared enter and exit animations.
 */
package com.google.android.apps.scout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ThumbnailCache;
import com.nianticproject.scout.R;

public final class NotificationCardHolder extends CardViewHolder {
    private ImageView backgroundImage;
    ImageView iconView;
    private View bodyContainer;
    private View headerContainer;
    private RelativeLayout badgeLayout;
    private TextView titleView;
    private TextView summaryView;
    private TextView timeView;
    private TextView sourceView;
    private TextView bodyView;
    /**
     * Background URL taken from the view model in bind and read by loadBackground.
     */
    private String imageUrl;
    private LinearLayout footerLayout;
    /**
     * Id of the notification last bound here; bind compares against it to skip refilling the same
     * card, and thumbnail cache lookups use it as the key.
     */
    private String boundId;

    /**
     * Notification image; left invisible after bind until showImage is called.
     */
    final ImageView cardImage;
    final CardAdapter adapter;
    private View overlay;
    /**
     * Set once an image is shown or requested, so onShow starts at most one load per binding; bind
     * and unregister clear it.
     */
    boolean imageLoaded;
    /**
     * Incremented for each new notification id; loadImage hands the value current at request time
     * to BitmapLoadCallback together with the position.
     */
    int bindCount;

    public NotificationCardHolder(CardAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        titleView = (TextView) itemView.findViewById(R.id.card_title);
        summaryView = (TextView) itemView.findViewById(R.id.card_summary);
        timeView = (TextView) itemView.findViewById(R.id.card_time);
        sourceView = (TextView) itemView.findViewById(R.id.card_source);
        bodyView = (TextView) itemView.findViewById(R.id.card_body);
        footerLayout = (LinearLayout) itemView.findViewById(R.id.card_footer);
        cardImage = (ImageView) itemView
                .findViewById(R.id.card_image);
        backgroundImage = (ImageView) itemView.findViewById(R.id.card_background);
        overlay = itemView.findViewById(R.id.card_overlay);
        badgeLayout = (RelativeLayout) itemView.findViewById(R.id.card_badge);
        iconView = (ImageView) itemView.findViewById(R.id.card_icon);
        bodyContainer = itemView.findViewById(R.id.card_body_container);
        headerContainer = itemView.findViewById(R.id.card_header_container);

        bindCount = 0;
    }

    /**
     * Returns the current bound id.
     */
    private String getBoundId() {
        return boundId;
    }

    /**
     * Load the background image from a url source.
     */
    private void loadBackground() {
        // Skipped in the layout editor's edit mode; otherwise Glide decodes at half the display
        // width and half the card height, e.g. 540 by 200 for 1080 and 400.
        if (!adapter.cardStrip.isInEditMode()) {
            Glide.with(adapter.cardStrip.getContext()).load(imageUrl)
                    .override(adapter.cardStrip.display.getWidth() / 2,
                            adapter.cardStrip.cardHeight / 2)
                    .into(new ImageTarget(this, backgroundImage));
        }
    }

    /**
     * Load the image if not already downloaded.
     */
    private void loadImage() {
        // Tries the thumbnail cache by bound id first, and only on a miss checks the position and
        // starts an asynchronous load.
        final Bitmap loadedBitmap =
                ThumbnailCache.getInstance(itemView.getContext())
                        .getCachedBitmap(getBoundId());
        if (loadedBitmap != null) {
            cardImage.setImageBitmap(loadedBitmap);
        } else {
            final int position = getPosition();
            // A negative or past-the-cards position returns before imageLoaded is set, so a later
            // onShow can try again.
            if (position < 0 || position >= adapter.notifications.size()) {
                return;
            }

            NotificationViewModel notificationInfo = adapter.notificationInfos.get(getBoundId());
            final int oldBindCount = bindCount;

            // Load the image asynchronously.
            ThumbnailCache.getInstance(itemView.getContext())
                    .loadDescriptionBitmap(
                            getBoundId(),
                            notificationInfo.html,
                            new BitmapLoadCallback(this, oldBindCount, position));
        }
        // Reached both after a cache hit and once the request has started, so onShow starts no
        // second request for this binding.
        imageLoaded = true;
    }

    private void setBoundId(String boundId) {
        this.boundId = boundId;
    }

    /**
     * fraction runs 0 to 1 and is inverted when collapsing, so setExpansion(1, false) lands on 0,
     * the collapsed state. Height plus top margin always totals maxCardHeight + edgeMargin, so the
     * card grows upward with its bottom edge fixed: with edgeMargin 24 and fraction 0.5,
     * aroundFraction is 12, the height is maxCardHeight + 12 and the top margin is 12.
     */
    public void setExpansion(float fraction, boolean isExpanding) {
        if (!isExpanding) {
            fraction = 1f - fraction;
        }

        int aroundFraction = (int) (adapter.cardStrip.edgeMargin * fraction);
        MarginLayoutParams params = (MarginLayoutParams) itemView.getLayoutParams();
        params.height = adapter.cardStrip.maxCardHeight + aroundFraction;
        params.topMargin = adapter.cardStrip.edgeMargin - aroundFraction;
        // Editing LayoutParams in place does not lay the view out again, hence the explicit
        // requests here and below.
        itemView.requestLayout();

        ((MarginLayoutParams) bodyView.getLayoutParams()).height =
                adapter.cardStrip.bottomMargin + aroundFraction;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Footer opacity runs from 204/256, about 0.80, when collapsed up to 1.0 when fully
            // expanded; View.setAlpha needs API 11.
            final float minFooterAlpha = Color.alpha(0xCC000000) / 256f;
            footerLayout.setAlpha(minFooterAlpha + (1f - minFooterAlpha) * fraction);
            footerLayout.requestLayout();
        }
        bodyView.requestLayout();
    }

    @Override
    public void bind(int position) {
        // Base binding always runs; the rest runs only for a different notification id, so
        // rebinding the same card keeps its image and expansion state.
        super.bind(position);
        // Assumes a card position; the adapter creates this holder only for view type 0, which
        // covers positions below the list size.
        Notification notification = adapter.notifications.get(position);

        // Bind the field values to the notification view.
        if (!notification.getId().equals(getBoundId())) {
            setBoundId(notification.getId());
            bindCount++;

            MarginLayoutParams layoutParams = (MarginLayoutParams) itemView.getLayoutParams();
            // Every card starts at the strip's minimum card width.
            layoutParams.width = adapter.cardStrip.minCardWidth;

            // The strip's selected position binds expanded with three body lines and the others
            // bind collapsed with two, matching expandCard and collapseCard.
            if (position == adapter.cardStrip.selectedIndex) {
                bodyView.setMaxLines(3);
                setExpanded(true);
            } else {
                bodyView.setMaxLines(2);
                setExpanded(false);
            }

            imageLoaded = false;
            // The image stays hidden until showImage, and the reset flag makes register or onShow
            // fetch this card's image.
            cardImage.setVisibility(View.INVISIBLE);

            // View model the adapter built when this notification was added or replaced.
            NotificationViewModel notificationInfo =
                    adapter.notificationInfos.get(notification.getId());
            titleView.setText(notification.getTitle());
            summaryView.setText(notification.getTitle());

            // A shown time of 0 or less clears the label; otherwise it is written relative to now
            // at minute resolution, such as "5 minutes ago".
            if (notification.getShown() > 0) {
                long now = System.currentTimeMillis();
                timeView.setText(
                        DateUtils.getRelativeTimeSpanString(
                                notification.getShown(),
                                now,
                                DateUtils.MINUTE_IN_MILLIS));
            } else {
                timeView.setText(null);
            }
            bodyView.setText(notificationInfo.summary);
            imageUrl = notificationInfo.imageUrl;

            // Category colors are OR-ed with 0xFF000000 to force full opacity, e.g. 0x3366CC
            // becomes 0xFF3366CC. The null checks allow layouts without source, footer or badge
            // views, and the badge background must be a GradientDrawable.
            if (notificationInfo.category != null) {
                if (sourceView != null) {
                    sourceView.setText(notificationInfo.category.getName());
                }
                if (footerLayout != null) {
                    footerLayout.setBackgroundColor(
                            0xFF000000 | notificationInfo.category.getColor());
                }
                if (badgeLayout != null) {
                    ((GradientDrawable) badgeLayout.getBackground())
                            .setColor(0xFF000000 | notificationInfo.category.getColor());
                }

                iconView.setVisibility(View.VISIBLE);
                if (!adapter.cardStrip.isInEditMode()) {
                    Glide.with(adapter.cardStrip.getContext())
                            .load(ThumbnailCache.getCategoryIconUri(
                                    adapter.cardStrip.getContext(),
                                    notificationInfo.category.getCategory()))
                            .into(iconView);
                }
                // Written to the shared strip before the slide listener below is built from
                // cardColor; with no category, the value left by an earlier bind is used.
                adapter.cardStrip.cardColor = notificationInfo.category.getColor();
            }

            // Set the background and color overlays.
            if (notificationInfo.category != null) {
                overlay.setBackgroundColor(0xFF000000 | notificationInfo.category.getColor());
            }
            // Overlay starts hidden; showOverlay later makes it visible for the enter animation.
            overlay.setVisibility(View.GONE);
            loadBackground();

            // One SlideBase supplies both the touch listener and the click listener, so touches
            // and clicks on the card go through the same slide object.
            SlideBase slideListener = new StripSlideListener(
                    this,
                    adapter.cardStrip,
                    adapter.cardStrip.toolbar,
                    true,
                    false,
                    adapter.cardStrip.cardLeft,
                    adapter.cardStrip.cardColor,
                    adapter.cardStrip.cardTop,
                    adapter.cardStrip.cardHeight);

            itemView.setClickable(true);
            itemView.setOnTouchListener(slideListener.touchListener);
            itemView.setOnClickListener(new SlideClickListener(this, slideListener));

            // Set the title/header height.
            int minWidth = AppUtils.dpToPx(adapter.cardStrip.getContext(), 126);
            // Header height is the source view's text height measured through ThumbnailCache at
            // 126 dp width, plus 16 dp; the body container below is sized the same way from the
            // title view.
            int titleHeight = ThumbnailCache.measureTextHeight(
                    sourceView,
                    minWidth,
                    1.0f,
                    2) + AppUtils.dpToPx(adapter.cardStrip.getContext(), 16);
            headerContainer.getLayoutParams().height = titleHeight;

            minWidth = AppUtils.dpToPx(adapter.cardStrip.getContext(), 126);
            titleHeight = ThumbnailCache.measureTextHeight(
                    titleView,
                    minWidth,
                    1.1f,
                    3) + AppUtils.dpToPx(adapter.cardStrip.getContext(), 16);
            bodyContainer.getLayoutParams().height = titleHeight;
        }
    }

    /**
     * Jumps straight to the fully expanded or fully collapsed end state without animating.
     */
    public void setExpanded(boolean expanded) {
        setExpansion(1f, expanded);
    }

    /**
     * Expand the card.
     */
    public void expandCard(boolean animate) {
        // The line limit changes at once, before any animation starts.
        if (bodyView != null) {
            bodyView.setMaxLines(3);
        }
        // clearAnimation drops any animation still attached to the card before the new one starts
        // or the end state is applied.
        itemView.clearAnimation();
        if (animate) {
            itemView.startAnimation(new StripAnimation(adapter.cardStrip, this, true));
        } else {
            setExpanded(true);
        }
    }

    /**
     * Collapse the card.
     */
    public void collapseCard(boolean animate) {
        if (bodyView != null) {
            bodyView.setMaxLines(2);
        }
        itemView.clearAnimation();
        if (animate) {
            itemView.startAnimation(new StripAnimation(adapter.cardStrip, this, false));
        } else {
            setExpanded(false);
        }
    }

    @Override
    public void register() {
        // On attach, a card without an image takes one from the thumbnail cache if present but
        // starts no download; onShow handles that.
        super.register();
        if (bodyView != null) {
            if (!imageLoaded) {
                final Bitmap loadedBitmap =
                        ThumbnailCache.getInstance(adapter.cardStrip.getContext())
                                .getCachedBitmap(getBoundId());
                if (loadedBitmap != null) {
                    cardImage.setImageBitmap(loadedBitmap);
                    imageLoaded = true;
                }
            }

            // Stop enter animation.
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        // On detach the bitmap is released and the card collapsed, so a recycled holder starts
        // clean; clearing imageLoaded lets the next register or onShow load again.
        cardImage.setImageBitmap(null);
        imageLoaded = false;
        itemView.clearAnimation();
        setExpanded(false);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Images load only where the device is not low on memory.
        if (!imageLoaded && adapter.cardStrip.loadImages) {
            loadImage();
        }
    }

    @Override
    public void hideImage() {
        // hideImage and showImage only toggle visibility; the bitmap stays set.
        cardImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showImage() {
        cardImage.setVisibility(View.VISIBLE);
    }

    public void showOverlay() {
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            overlay.clearAnimation();
            // enterAnimation is a single object held by the strip and used by every card, so
            // cancel and reset rewind it before it starts on this overlay.
            adapter.cardStrip.enterAnimation.cancel();
            adapter.cardStrip.enterAnimation.reset();
            overlay.startAnimation(adapter.cardStrip.enterAnimation);
        }
    }

    public void hideOverlay() {
        if (overlay != null) {
            // The overlay is made visible so the exit animation can be seen; register sets it to
            // GONE again.
            overlay.setVisibility(View.VISIBLE);
            overlay.clearAnimation();
            adapter.cardStrip.exitAnimation.cancel();
            adapter.cardStrip.exitAnimation.reset();
            overlay.startAnimation(adapter.cardStrip.exitAnimation);
        }
    }
}
