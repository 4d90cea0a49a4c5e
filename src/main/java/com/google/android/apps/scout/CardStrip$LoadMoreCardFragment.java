package com.google.android.apps.scout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class CardStrip$LoadMoreCardFragment extends Fragment {
    private boolean isError;
    private ProgressBar progressBar;
    private LinearLayout retryView;

    /**
     * Arguments go in a Bundle so the flag survives when the framework recreates the fragment.
     */
    static CardStrip$LoadMoreCardFragment newInstance(boolean isError) {
        CardStrip$LoadMoreCardFragment f = new CardStrip$LoadMoreCardFragment();
        Bundle args = new Bundle();
        args.putBoolean("error", isError);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of false covers only a missing key. Without arguments, as when the fragment
        // is built without newInstance, getArguments() is null.
        this.isError = getArguments().getBoolean("error", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.loadMoreCard, container, false);
        this.progressBar = (ProgressBar) view.findViewById(AppResources.IdResources.loadMoreProgress);
        this.retryView = (LinearLayout) view.findViewById(AppResources.IdResources.retryView);
        // The error state shows the retry view and removes the progress bar (GONE). Otherwise only
        // the progress bar is shown.
        if (this.isError) {
            this.progressBar.setVisibility(8);
            this.retryView.setVisibility(0);
            this.retryView.setOnClickListener(new LoadMoreClickListener(this));
        } else {
            this.progressBar.setVisibility(0);
            this.retryView.setVisibility(8);
        }
        return view;
    }
}
