/*
 * Stacks two rating bars inside this frame and shows only one at a time. One shows a secondary
 * rating as secondary progress while the user has no rating. The other shows the user's own rating
 * of 1 to 5. onFinishInflate creates both bars, so it must run before setRatings. A user touch on
 * either bar is rounded to a whole star, decides which bar is shown, and is passed to the
 * listener.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.nianticproject.scout.R;

public class CustomRatingBar extends FrameLayout implements RatingBar.OnRatingBarChangeListener {
    /** Told when the user picks a rating (0 clears it). */
    public interface RatingListener {
        void onRatingSelected(int rating);
    }

    protected RatingBar progressBar;
    protected RatingBar ratingBar;
    private RatingListener listener;
    private Float secondaryRating;

    public CustomRatingBar(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public CustomRatingBar(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
    }

    private void showProgressBar() {
        ratingBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showRatingBar() {
        progressBar.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    /**
     * A null secondary rating becomes 0 progress and a null user rating becomes 0 stars. A user
     * rating of 0 or less keeps the secondary bar visible. For example, (3.6, null) shows the
     * secondary bar with a progress of 4.
     */
    public void setRatings(Float secondary, Integer user) {
        secondaryRating = secondary;
        progressBar.setSecondaryProgress(secondary != null ? Math.round(secondary) : 0);
        ratingBar.setRating(user != null ? user : 0.0F);
        if (user != null && user > 0) {
            showRatingBar();
        } else {
            showProgressBar();
        }
    }

    @Override
    protected void onFinishInflate () {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        progressBar = (RatingBar)inflater.inflate(R.layout.interest_progress, this, false);
        addView(progressBar);
        progressBar.setOnRatingBarChangeListener(this);

        ratingBar = (RatingBar)inflater.inflate(R.layout.interest_ratings, this, false);
        addView(ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar changedBar, float rating, boolean fromUser) {
        // Only user touches are handled, so the setRating call below, which is not from the user,
        // does not re-enter this branch. A touch at 3.4 rounds to 3 and shows the user bar. A
        // rating that rounds to 0 brings back the secondary bar with its stored rating restored.
        if (fromUser) {
            int newRating = Math.round(rating);
            if (newRating > 0 && newRating <= 5) {
                showRatingBar();
                ratingBar.setRating(newRating);
            } else{
                showProgressBar();
                if (secondaryRating != null) {
                    progressBar.setSecondaryProgress(Math.round(secondaryRating));
                }
            }

            // The listener gets the rounded value from both branches, including values outside 1
            // to 5.
            if (listener != null) {
                listener.onRatingSelected(newRating);
            }
        }
    }
}
