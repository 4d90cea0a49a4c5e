package com.google.android.apps.scout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.nianticproject.scout.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A utility for scraping up the things we can share to - other
 * various apps on the phone that can receive textual data. We
 * whack off some apparently unhelpful results and rearrange the
 * list a bit into an order more likely to make sense to users
 * (Plus, Twitter, Facebook...).
 */
public class ShareUtil {
    private Context context;
    ShareCallbacks listener;
    List<ResolveInfo> targets;
    private boolean loaded;

    public ShareUtil(Context context) {
        this.context = context;
        this.loaded = false;
        this.targets = new LinkedList<ResolveInfo>();
    }

    /**
     * Ranks a share target; higher ranks are listed first.
     */
    private int rankOf(ResolveInfo resolveInfo) {
        // Worked ranks: Google+ 1000, Twitter 900, Facebook 800, Gmail 700, any package name
        // containing "email" 600, all others 0. Only the email rule is a substring match, and it
        // is case-sensitive.
        String pkgName = resolveInfo.activityInfo.packageName;

        if (pkgName.equals("com.google.android.apps.plus")) return 1000;
        if (pkgName.equals("com.twitter.android")) return 900;
        if (pkgName.equals("com.facebook.katana")) return 800;
        if (pkgName.equals("com.google.android.gm")) return 700;
        if (pkgName.contains("email")) return 600;

        return 0;
    }

    /**
     * Builds the text that we send to share, taking the listener's title
     * and text and adding a note about where it came from.
     */
    final void shareTo(ResolveInfo resolveInfo) {
        // Without a listener nothing is built or sent.
        if (listener == null) return;

        StringBuilder subject = new StringBuilder();
        StringBuilder text = new StringBuilder();
        // The branches are tested in order, so a package matching "twit" takes the first one even
        // if it also contains "facebook". In the first three branches getCardUrl() goes into the
        // body, and a null title is appended as "null" rather than "???".
        String cardUrl = listener.getCardUrl();

        // Twitter, Facebook and Google+ get only text; other apps also get a subject.
        if (resolveInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains("twit")) {
            text.append(listener.getTitle());
            text.append(" - ");
            text.append(cardUrl);
            text.append(" @examplehandle");
        } else if (resolveInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains("facebook")) {
            text.append('"');
            text.append(listener.getTitle());
            text.append("\" ");
            text.append(context.getString(R.string.share_text_format, "@examplehandle"));
            text.append(cardUrl);
        } else if (resolveInfo.activityInfo.packageName.equals("com.google.android.apps.plus")) {
            text.append('"');
            text.append(listener.getTitle());
            text.append("\" ");
            text.append(context.getString(R.string.share_text_format, "Example Page"));
            text.append(" ");
            text.append(cardUrl);
        } else {
            subject.append(context.getString(R.string.share_subject_prefix));
            subject.append(" ");
            String title = listener.getTitle();
            subject.append(title != null ? title : "???");

            text.append(listener.getDescription());

            text.append("\n\n");
            text.append(context.getString(R.string.share_signature));
            text.append("\n\n");
            text.append(context.getString(R.string.share_link_label));
            text.append(": ");
            text.append("http://share.example");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The intent names the chosen activity directly, so no chooser is shown.
        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        listener.onShare(intent);
    }

    /**
     * This method queries the system for apps that can accept plain text,
     * prunes out the ones that aren't helpful (Voice, Tag, Bluetooth,
     * Reader, Docs) and populates our list view.
     */
    public void loadTargets() {
        if (loaded) return;
        // The flag is set first, so a second call does nothing even if the first had no listener
        // or list view. Call setListener before this.
        loaded = true;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        List<String> blacklist = new LinkedList<String>();
        blacklist.add("com.google.android.apps.googlevoice");
        blacklist.add("com.google.android.tag");
        blacklist.add("com.android.bluetooth");
        blacklist.add("com.google.android.apps.reader");
        blacklist.add("com.google.android.apps.docs");

        // Query the system for applications that can receive text.
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo != null &&
                !blacklist.contains(resolveInfo.activityInfo.packageName))
            {
                // preferredOrder carries the rank into TargetComparator.
                resolveInfo.preferredOrder = rankOf(resolveInfo);
                targets.add(resolveInfo);
            }
        }

        Collections.sort(targets, new TargetComparator(this, pm));

        ListView listView = null;

        if (listener != null) {
            // The listener supplies the list view that shows the targets.
            listView = listener.getListView();
        }

        if (listView != null) {
            // The adapter and TargetClickListener share the targets list, so a clicked position
            // indexes the same entry. The context must be an Activity here.
            listView.setAdapter(new ResolveInfoAdapter((Activity) context, targets));
            listView.setOnItemClickListener(new TargetClickListener(this));
        }
    }

    public void setListener(ShareCallbacks listener) {
        this.listener = listener;
    }
}
