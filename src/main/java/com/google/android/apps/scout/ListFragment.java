/*
 * Shows a list of notification cards, either the saved ones (listType 0) or the recently shown
 * ones, and lets the user open, save or unsave them. reload queues a ReloadTask on this fragment's
 * single-thread executor; the task queries the store off the UI thread and then, on the UI thread,
 * fills ids and swaps in a new FeedPreviewCards adapter. onTagsChanged does the same work
 * synchronously with a tag-filtered query, so ids follows whichever list was last shown. Scroll
 * position is saved under keys that include the fragment id and is restored once the view is
 * built.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.tags.TagSelectionListener;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListFragment extends Fragment implements
    AdapterView.OnItemClickListener, TagSelectionListener {

  /**
   * One worker thread per fragment, so reloads run one at a time in submission order; after
   * shutdown in onDestroy, submit rejects new tasks.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Notification ids in adapter order, refilled each time a list is shown and handed out by
   * getIds.
   */
  private String[] ids;
  /**
   * 0 selects the saved list and any other value the shown list; 1 also adds the save item to the
   * context menu.
   */
  int listType;
  ListView listView;
  ProviderUtils store;
  private Set<String> tags;
  ImageLoader loader;
  FragmentActivity activity;

  private void restoreScrollPosition(Bundle savedInstanceState) {
    // There is nothing to restore on a first start, or before onCreateView has set listView.
    if (savedInstanceState == null || listView == null) {
      return;
    }

    // The keys carry the fragment id so several list fragments keep separate positions in one
    // bundle; for id 5 they are position_5 and listtop_5. A missing position reads as -1 and skips
    // the scroll.
    int position = savedInstanceState.getInt("position_" + getId(), -1);
    int top = savedInstanceState.getInt("listtop_" + getId(), 0);
    if (position >= 0) {
      listView.setSelectionFromTop(position, top);
    }
  }

  private void cacheIds(List<Notification> notifications) {
    ids = new String[notifications.size()];
    for (int i = 0; i < notifications.size(); i++) {
      ids[i] = notifications.get(i).getId();
    }
  }

  public void reload() {
    // Before onAttach there is no activity for the task to post its result back to.
    if(activity == null) {
      return;
    }
    executor.submit(new ReloadTask(this));
  }

  @Override
  public void onTagsChanged(Set<String> t) {
    DebugLog.debug("tag selection changed count: " + t.size());
    tags = t;

    // Unlike reload, this query runs on the calling thread.
    List<Notification> notifications = store.getNotifications(tags);
    cacheIds(notifications);

    FeedPreviewCards newListAdapter = new FeedPreviewCards(activity, loader, ListType.SAVED);
    newListAdapter.setNotifications(notifications);

    // Set the adapter
    listView.setAdapter(newListAdapter);
  }

  public String[] getIds() {
    // Fills ids lazily from a query filtered by the current tags when no list has been shown yet
    // or the last one was empty.
    if (ids == null || ids.length == 0) {
      cacheIds(store.getNotifications(tags));
    }
    return ids;
  }

  @Override
  public void onAttach(Activity a) {
    super.onAttach(a);
    // The host must be a FragmentActivity, or this cast throws.
    this.activity = (FragmentActivity) a;
    loader = new ImageLoader(a, ScoutApplication.from(a).getBitmapCache());
    store = ScoutApplication.from(a).getProviderUtils();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = null;
    try {
      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    } catch (ClassCastException cce) {
      DebugLog.errorWithThrowable("bad menuInfo", cce);
      return false;
    }
    // A menu opened on another fragment's list is left to that fragment.
    if (info.targetView.getParent() != listView) {
      return false;
    }
    // Rejects positions outside the current adapter, such as one left over after a reload shrank
    // the list.
    if (info.position < 0 || info.position >= listView.getAdapter().getCount()) {
      DebugLog.warn("invalid index " + info.position);
      return false;
    }
    Notification notification = (Notification) listView.getAdapter().getItem(info.position);
    ProviderUtils store = ScoutApplication.from(activity).getProviderUtils();

    Intent i;

    // The ids match those added in onCreateContextMenu: 1 unsaves, 2 saves, 3 opens the card as an
    // alert with force_lock, and 4 opens it as an alert without it.
    switch (item.getItemId()) {
      case 1:
        ContentValues unlistCv = new ContentValues();
        // Unsaving clears both the saved flag and the saved time, set to 0, in a single update.
        store.putSaved(unlistCv, false);
        store.putSavedTime(unlistCv, 0L);
        store.updateNotification(notification.getId(), unlistCv);
        ScoutPreferences.notifySavedChanged(activity);
        break;
      case 2:
        ContentValues listCv = new ContentValues();
        store.markSaved(listCv);
        store.updateNotification(notification.getId(), listCv);
        break;
      case 3:
        i = new Intent(activity, CardActivity.class);
        i.putExtra("ID", notification.getId());
        i.putExtra("alert", true);
        i.putExtra("force_lock", true);
        startActivity(i);
        break;
      case 4:
        i = new Intent(activity, CardActivity.class);
        i.putExtra("ID", notification.getId());
        i.putExtra("alert", true);
        startActivity(i);
        break;
      default:
        // Items this fragment did not add are left to normal menu dispatch.
        return false;
    }
    // A handled item ends menu dispatch, so no other fragment acts on it too.
    return true;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    restoreScrollPosition(savedInstanceState);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {
    AdapterView.AdapterContextMenuInfo info;
    try {
      info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    } catch (ClassCastException cce) {
      DebugLog.errorWithThrowable("Bad menuInfo", cce);
      return;
    }
    ListAdapter adapter = listView.getAdapter();
    Notification notification = (Notification) adapter.getItem(info.position);
    if (notification != null) {
      menu.setHeaderTitle(notification.getTitle());

      // Remove and both alert items are offered only when the alert menu preference is on; save is
      // offered only for list type 1 and, with order 1, sorts after them.
      if (ScoutPreferences.isAlertMenuEnabled(activity)) {
        menu.add(0, 1, 0, R.string.menu_remove);
        menu.add(0, 3, 0, R.string.menu_alert_locked);
        menu.add(0, 4, 0, R.string.menu_alert);
      }
      if (listType == 1) {
        menu.add(0, 2, 1, R.string.menu_save);
      }
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.list_fragment, container, false);

    listView = (ListView) root.findViewById(R.id.list);
    // The fragment must be created with an arguments bundle; a missing key reads as 0, the saved
    // list.
    listType = getArguments().getInt("listType");

    // Each list type has its own empty view, and the other one is hidden so only one can ever
    // show.
    if (listType == 0) {
      listView.setEmptyView(root.findViewById(R.id.list_empty));
      root.findViewById(R.id.list_empty_alt).setVisibility(View.GONE);
    } else {
      listView.setEmptyView(root.findViewById(R.id.list_empty_alt));
      root.findViewById(R.id.list_empty).setVisibility(View.GONE);
    }
    listView.setOnItemClickListener(this);
    listView.setOnCreateContextMenuListener(this);

    restoreScrollPosition(savedInstanceState);

    // The adapter is filled later, on the UI thread, once the task's query returns.
    reload();

    return root;
  }

  public void onDestroy() {
    // Reloads already queued may still finish after this; shutdown only stops new ones being
    // accepted.
    executor.shutdown();
    super.onDestroy();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (activity != null) {
      // The cast holds because every adapter this fragment sets is a FeedPreviewCards.
      FeedPreviewCards adapter = (FeedPreviewCards) parent.getAdapter();
      Notification item = (Notification) adapter.getItem(position);
      MainActivity.showNotification(activity, item);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (listView != null) {
      // Records the first visible row and its top offset in pixels, which is negative when the row
      // is partly scrolled off; row 7 with 30 px hidden is saved as 7 and -30, and
      // setSelectionFromTop puts it back the same way.
      int firstVisible = listView.getFirstVisiblePosition();
      View firstView = listView.getChildAt(0);
      int top = 0;
      // With no child views, as for an empty list, nothing is saved and the restore later skips
      // the scroll.
      if (firstView != null) {
        top = firstView != null ? firstView.getTop() : 0;
        outState.putInt("position_" + getId(), firstVisible);
        outState.putInt("listtop_" + getId(), top);
      }
    }
  }

  /**
   * Loads the list's cards (saved ones for list type 0, recently shown ones otherwise) and shows
   * them on the UI thread.
   */
  static final class ReloadTask implements Runnable {
    final ListFragment fragment;

    ReloadTask(ListFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      // The store query runs on the executor thread; only the adapter swap is sent to the UI
      // thread, since views may only be touched there.
      final List<Notification> notifications = fragment.listType == 0
          ? fragment.store.getSavedNotifications() : fragment.store.getShownNotifications();
      fragment.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // ids and the adapter are replaced together on the UI thread so getIds matches what is
          // on screen.
          fragment.cacheIds(notifications);
          FeedPreviewCards adapter =
              new FeedPreviewCards(fragment.activity, fragment.loader, ListType.SAVED);
          adapter.setNotifications(notifications);
          fragment.listView.setAdapter(adapter);
        }
      });
    }
  }
}
