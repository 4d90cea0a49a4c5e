/*
 * Horizontal strip of notification cards that also drives a ViewPager of full cards, a map
 * fragment and an overlay used for the expand transition. The position under a fixed probe point
 * picks the centre card: updateSelection expands it, and scrollToCenter highlights it and points
 * the map at it. showAt swaps the strip for the pager container, and hideStrip and showStrip swap
 * back. setPager, setContainer, setToolbar, setOverlay and setMapFragment must run before these,
 * since pager, container, overlay and map are used without null checks. Loading and error state
 * change both adapters together.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.LinearLayout;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ThumbnailCache;
import com.google.android.apps.scout.util.UrlUtil;
import com.google.common.collect.Lists;
import com.nianticproject.scout.R;

import java.util.List;

/**
 * Keeps two lists of notifications, pagerAdapter's for the pager and cardAdapter's for the
 * strip. Every add, replace and clear goes to both, because bounds are checked on one list and
 * items are read from the other.
 */
public class CardStrip extends CustomRecyclerView {
    /**
     * Static, so every strip shares one value; isExpanded and isAppendBlocked both read it, and it
     * is not set in this class.
     */
    static boolean expanded = false;
    /**
     * 52dp set at construction; setSlidingEnabled's argument of the same name does not change it.
     */
    int bottomMargin;
    int cardHeight;
    int cardLeft;
    int cardColor;
    int cardTop;
    /**
     * False on devices AppUtils reports as low-memory; fixed at construction.
     */
    boolean loadImages;
    RelativeLayout container;
    private CardStripListener listener;
    int maxCardHeight;
    int minCardWidth;
    SlideTouchController animator;
    Animation enterAnimation;
    Animation exitAnimation;
    Display display;
    CardAdapter cardAdapter;
    boolean loadMoreEnabled;
    /**
     * Changed through setLoading, which notifies both adapters only on a real change.
     */
    boolean loading = false;
    ScoutMapFragment mapFragment;
    NotificationPagerAdapter pagerAdapter;
    View overlay;
    ProviderUtils providerUtils;
    /**
     * Index of the expanded card, or -1 for none; kept apart from highlightedIndex, which tracks
     * the card whose overlay is shown and that the map follows.
     */
    int selectedIndex = -1;
    private int highlightedIndex = -1;
    int scrollPosition = 0;
    int gap;
    int loadingCardColor;
    int edgeMargin;
    private boolean cardShown;
    /**
     * Built anew by every showCard; updateOverlay retargets or disables it.
     */
    SlideBase transition;
    private boolean swiping = false;
    /**
     * When true the full card may not scroll, and map queries use the sliding form.
     */
    boolean sliding = false;
    /** The pager's scroll state (ViewPager.SCROLL_STATE_*). */
    int pageScrollState;
    /** Whether the last page failed to load, so the load-more card offers a retry. */
    boolean loadMoreError;
    /** Whether the strip holds the saved cards. */
    boolean savedMode;
    Toolbar toolbar;
    ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener = new StripPageListener(this);
    private RecyclerView.OnScrollListener scrollListener = new CardStripScrollListener(this);
    /**
     * Id of the last selected card; reset and an unselected state leave it unchanged.
     */
    private String selectedId;

    public CardStrip(Context context) {
        super(context);
        initialize();
    }

    public CardStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        Context context = getContext();
        // In the layout editor the application object is not available, so providerUtils stays
        // null there.
        if (!isInEditMode()) {
            this.providerUtils = ScoutApplication.from(context).getProviderUtils();
        }
        this.loadImages = !AppUtils.isLowMemoryDevice(context);
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Sizes are given in dp and converted to pixels once, so they follow the screen density.
        this.minCardWidth = AppUtils.dpToPx(context, 150.0f);
        this.maxCardHeight = AppUtils.dpToPx(context, 233.0f);
        this.bottomMargin = AppUtils.dpToPx(context, 52.0f);
        this.cardHeight = AppUtils.dpToPx(context, 255.0f);
        this.edgeMargin = AppUtils.dpToPx(context, 15.0f);
        this.gap = AppUtils.dpToPx(context, 20.0f);
        this.enterAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        this.exitAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        this.cardAdapter = new CardAdapter(this);
        // Stable ids let RecyclerView match items across full data-set changes instead of
        // rebinding every view.
        this.cardAdapter.setHasStableIds(true);
        // The strip must be created with a FragmentActivity context, or this cast throws.
        this.pagerAdapter = new NotificationPagerAdapter(this, ((FragmentActivity) context).getSupportFragmentManager());
        setHasFixedSize(true);
        // 0 is RecyclerView's TOUCH_SLOP_DEFAULT.
        setScrollingTouchSlop(0);
        setOnScrollListener(this.scrollListener);
        // The list is horizontal, and it is not reversed.
        LinearLayoutManager manager = new StripLayoutManager(this, context, LinearLayoutManager.HORIZONTAL, false, context);
        manager.setSmoothScrollbarEnabled(true);
        setLayoutManager(manager);
        setAdapter(this.cardAdapter);
        // Unclipped children and padding let cards draw past the strip's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Leaves the strip visible, hides the full-card container and pager, hides card images and
     * reports onHide.
     */
    final void showStrip() {
        this.cardShown = false;
        setVisibility(View.VISIBLE);
        this.container.setVisibility(View.INVISIBLE);
        this.pager.setVisibility(View.INVISIBLE);
        this.cardAdapter.hideCardImages();
        if (this.listener != null) {
            this.listener.onHide();
        }
    }

    final void updateSelection() {
        // Smooth expand and collapse only while the strip itself is visible.
        updateFocus(getCenterPosition(), getVisibility() == View.VISIBLE);
    }

    final void scrollToCenter() {
        // Only the highlight and map follow the centre card here; the expanded card is unchanged.
        updateHighlight(getCenterPosition());
    }

    /**
     * Broadcast only; whatever loads the next page listens for this action elsewhere.
     */
    static void sendLoadMore(Context context) {
        Intent displayIntent = new Intent();
        displayIntent.setAction("com.google.android.apps.scout.LOAD_MORE");
        context.sendBroadcast(displayIntent);
    }

    private Notification findCard(String id) {
        // Linear search by id over the pager's list, returning the first match or null.
        for (int i = 0; i < this.pagerAdapter.notifications.size(); i++) {
            if (id.equals(this.pagerAdapter.notifications.get(i).getId())) {
                return this.pagerAdapter.notifications.get(i);
            }
        }
        return null;
    }

    private void updateFocus(int newSelection, boolean smooth) {
        int oldSelection = this.selectedIndex;
        // With 5 cards, 7 becomes -1 and -1 stays -1, so any out-of-range or empty case ends
        // unselected.
        if (newSelection >= this.cardAdapter.notifications.size() || this.cardAdapter.notifications.isEmpty()) {
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = newSelection;
        }
        if (oldSelection != this.selectedIndex) {
            // A holder exists only for cards still laid out, so an off-screen card is not
            // collapsed here.
            if (oldSelection >= 0 && oldSelection < this.cardAdapter.notifications.size()) {
                CardViewHolder oldCardHolder = (CardViewHolder) findViewHolderForAdapterPosition(oldSelection);
                if (oldCardHolder != null && (oldCardHolder instanceof NotificationCardHolder)) {
                    ((NotificationCardHolder) oldCardHolder).collapseCard(smooth);
                }
            }
            if (this.selectedIndex >= 0 && this.selectedIndex < this.cardAdapter.notifications.size()) {
                // The bounds were checked on the card adapter's list, but the id is read from the
                // pager's list.
                Notification selectedCard = this.pagerAdapter.notifications.get(this.selectedIndex);
                this.selectedId = selectedCard == null ? null : selectedCard.getId();
                CardViewHolder newCardHolder = (CardViewHolder) findViewHolderForAdapterPosition(this.selectedIndex);
                if (newCardHolder != null && (newCardHolder instanceof NotificationCardHolder)) {
                    ((NotificationCardHolder) newCardHolder).expandCard(smooth);
                }
            }
        }
    }

    // Prepares the full card at the given position and starts its expand transition over the overlay.
    final void showCard(int position) {
        Notification notification = getNotification(position);
        CardFragment fragment = getCardFragment(position);
        if (notification != null && fragment != null) {
            fragment.showControls(false);
            // A feed is looked up by the notification's feed key; providerUtils must be set, so
            // this fails in edit mode.
            Feed feed = (Feed) this.providerUtils.getFeeds().get(notification.getFeed());
            if (feed != null) {
                // Without a matching feed, cardColor keeps its previous value.
                this.cardColor = feed.getColor();
            }
            // When the card is already shown, the fragment reloads its notification before the new
            // transition.
            if (isCardShown()) {
                fragment.refreshNotification(true, true);
            }
            fragment.setScrollEnabled(!this.sliding);
            // The transition starts from the strip card's stored left and top, using cardHeight
            // and the feed colour.
            this.transition = new ToolbarSlideController(this, this, this.toolbar, false, this.sliding, this.cardLeft, this.cardColor, this.cardTop, this.cardHeight, fragment);
            this.overlay.setVisibility(View.VISIBLE);
            this.overlay.setClickable(true);
            // Posting defers the start until the queued visibility and clickability changes of the
            // overlay are handled.
            post(new TransitionStartRunnable(this));
            // Touches on the overlay now go to the dispatcher for this fragment, replacing any
            // earlier listener.
            StripTouchDispatcher touchListener = new StripTouchDispatcher(this, fragment);
            this.overlay.setOnTouchListener(touchListener);
        }
    }

    /**
     * Uses the same bounds rules as updateFocus. When the highlight changes, the map query follows
     * the new card. If the map does not yet have that card, its animation stops and it is asked
     * for its location. The third argument of that request is true only when sliding is disabled and no
     * swipe is in progress.
     */
    private void updateHighlight(int newPosition) {
        boolean keepVisibleRegion = false;
        int oldPosition = this.highlightedIndex;
        if (newPosition >= this.cardAdapter.notifications.size() || this.cardAdapter.notifications.isEmpty()) {
            this.highlightedIndex = -1;
        } else {
            this.highlightedIndex = newPosition;
        }
        if (oldPosition != this.highlightedIndex) {
            CardViewHolder newCardHolder;
            if (oldPosition >= 0 && oldPosition < this.cardAdapter.notifications.size()) {
                CardViewHolder oldCardHolder = (CardViewHolder) findViewHolderForAdapterPosition(oldPosition);
                if (oldCardHolder != null && (oldCardHolder instanceof NotificationCardHolder)) {
                    ((NotificationCardHolder) oldCardHolder).hideOverlay();
                }
            }
            if (this.highlightedIndex >= 0 && this.highlightedIndex < this.cardAdapter.notifications.size()) {
                newCardHolder = (CardViewHolder) findViewHolderForAdapterPosition(this.highlightedIndex);
                if (newCardHolder != null && (newCardHolder instanceof NotificationCardHolder)) {
                    ((NotificationCardHolder) newCardHolder).showOverlay();
                }
                // While adapter changes are pending, positions may not match the lists, so the map
                // is left alone.
                if (this.mapFragment != null && !hasPendingAdapterUpdates()) {
                    Notification newCard = this.pagerAdapter.notifications.get(this.highlightedIndex);
                    String cardId = newCard != null ? newCard.getId() : null;
                    this.mapFragment.setQuery(cardId);
                    if (newCard != null && !this.mapFragment.hasCard(newCard.getId())) {
                        this.mapFragment.stopAnimation();
                        // Example: with sliding off and no swipe the call is (id, false, true);
                        // with a swipe in progress it is (id, false, false).
                        if (this.sliding) {
                            this.mapFragment.queryLocation(newCard.getId(), true, false, null);
                        } else {
                            if (!this.swiping) {
                                keepVisibleRegion = true;
                            }
                            this.mapFragment.queryLocation(cardId, false, keepVisibleRegion, null);
                        }
                    }
                }
            }
        }
    }

    public View getContainer() {
        return this.container;
    }

    public CardFragment getCurrentFragment() {
        // Follows the pager's current page, not the strip's selection.
        return getCardFragment(this.pager.getCurrentItem());
    }

    public void playCurrentCard() {
        CardFragment card = getCurrentFragment();
        if (card != null) {
            // The interaction is started before the card is marked read; a missing fragment only
            // logs a warning.
            card.startInteraction(OpenSource.DEFAULT.name(), (Float) null);
            card.markAsRead();
            return;
        }
        DebugLog.warnWithTag("strip", "Card not found.");
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isCardShown() {
        return this.cardShown;
    }

    public void updateOverlay() {
        // Without a transition nothing happens; the transition is disabled if the strip card or
        // the fragment view is gone, for example when the card has scrolled off the strip.
        if (this.transition != null) {
            View viewAt = getViewAt(this.pager.getCurrentItem());
            if (viewAt == null || getCurrentFragment() == null || getCurrentFragment().getView() == null) {
                this.transition.setEnabled(false);
                return;
            }
            View fragmentView = getCurrentFragment().getView();
            this.transition.setTargets(viewAt, (View) fragmentView.getParent());
            this.transition.reset();
        }
    }

    public void hideStrip() {
        this.cardShown = false;
        this.container.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        this.overlay.setVisibility(View.GONE);
        this.cardAdapter.showCardImages();
        if (!this.sliding && this.listener != null) {
            this.listener.onShow();
        }
    }

    public Notification selectCard(int index, boolean smooth, boolean scrollPager) {
        DebugLog.debugWithTag("strip", "Selecting card at position " + index + " smooth: " + smooth);
        // Bounds come from the pager's list; an out-of-range index changes nothing and returns
        // null.
        if (index < 0 || index >= this.pagerAdapter.notifications.size()) {
            return null;
        }
        if (smooth) {
            smoothScrollToPosition(index);
        } else {
            scrollToPosition(index);
        }
        Notification card = getNotification(index);
        this.selectedId = card.getId();
        // The selection is re-derived from the card under the probe point, which after a smooth
        // scroll may still be the previous card.
        updateSelection();
        if (scrollPager) {
            this.pager.setCurrentItem(index);
        }
        return card;
    }

    public Notification selectCardById(String id, boolean smooth, boolean scrollPager) {
        // The result depends on the index indexOfId returns; only an index outside the list gives
        // null.
        return selectCard(this.pagerAdapter.indexOfId(id), smooth, scrollPager);
    }

    public String getCardImageUrl(Notification notification, Feed feed) {
        // Half the display width by half the card height; for a 1080px display with a 510px card
        // height this asks for 540x255.
        int width = this.display.getWidth() / 2;
        int height = this.cardHeight / 2;
        String url = ThumbnailCache.findImageUrl(notification.getMedia(), feed);
        return url != null ? UrlUtil.buildSizedImageUrl(url, width, height) : null;
    }

    public void setPager(ViewPager p) {
        this.pager = p;
        // The pager takes the shared pager adapter and this strip's page listener, so it must be
        // set before anything reads pager.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this.pageListener);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setContainer(RelativeLayout c) {
        this.container = c;
        // The container starts hidden until showAt or beginSlide shows it.
        this.container.setVisibility(View.INVISIBLE);
    }

    public void setMapFragment(ScoutMapFragment map) {
        this.mapFragment = map;
    }

    public void setListener(CardStripListener l) {
        this.listener = l;
    }

    public void updateCard(Notification n) {
        DebugLog.debugWithTag("strip", "Updating card " + n.getTitle());
        this.pagerAdapter.replaceNotification(n);
        this.cardAdapter.replaceNotification(n);
    }

    public void addCards(List<Notification> newNotifications) {
        // Ids already present are skipped, but two entries with the same id in one batch are both
        // kept, since the check only sees existing cards.
        List<Notification> toAdd = Lists.newArrayListWithCapacity(newNotifications.size());
        for (Notification n : newNotifications) {
            if (findCard(n.getId()) == null) {
                toAdd.add(n);
            }
        }
        this.pagerAdapter.addNotifications(toAdd);
        this.cardAdapter.addNotifications(toAdd);
        // Only the new cards go to the map, and mapFragment must already be set.
        this.mapFragment.setNotifications(toAdd);
    }

    /**
     * Sets sliding. Turning it on creates a StripSlideController and stops the current card
     * from scrolling; turning it off drops the controller.
     */
    public void setSlidingEnabled(boolean enabled, int bottomMargin) {
        // The bottomMargin argument only reaches the slide controller.
        this.sliding = enabled;
        if (this.sliding) {
            CardFragment f = getCurrentFragment();
            if (f != null) {
                f.setScrollEnabled(false);
            }
            this.animator = new StripSlideController(this, this.container, this.toolbar, bottomMargin);
            return;
        }
        this.animator = null;
    }

    public void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    public void onCardsLoaded(boolean moreCardsAvailable) {
        this.loading = false;
        this.loadMoreEnabled = moreCardsAvailable;
        this.pagerAdapter.notifyDataSetChanged();
        // Loading ends and the position just past the last notification is refreshed; both
        // adapters are notified.
        this.cardAdapter.notifyItemRangeChanged(this.cardAdapter.notifications.size(), this.cardAdapter.notifications.size() + 1);
    }

    public void setLoading(boolean loading) {
        // Repeating the same value triggers no adapter refresh.
        if (loading != this.loading) {
            this.loading = loading;
            this.pagerAdapter.notifyDataSetChanged();
            this.cardAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingCardColor(int color) {
        this.loadingCardColor = color;
    }

    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }

    public View getViewAt(int position) {
        RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public void setCardPosition(int left, int top) {
        this.cardLeft = left;
        this.cardTop = top;
    }

    public Notification getNotification(int index) {
        if (index < 0 || index >= this.pagerAdapter.notifications.size()) {
            return null;
        }
        return this.pagerAdapter.notifications.get(index);
    }

    public CardFragment getCardFragment(int position) {
        if (position < 0 || position >= this.pagerAdapter.getCount()) {
            return null;
        }
        // The fragment at that position is obtained from the pager adapter with the container as
        // parent; any other page type yields null.
        Object f = this.pagerAdapter.instantiateItem(this.container, position);
        return f instanceof CardFragment ? (CardFragment) f : null;
    }

    public void showAt(int selectedIndex) {
        this.cardShown = true;
        setVisibility(View.INVISIBLE);
        this.container.setVisibility(View.VISIBLE);
        this.pager.setVisibility(View.VISIBLE);
        if (selectedIndex >= 0) {
            showCard(selectedIndex);
        }
        if (this.listener != null) {
            // The listener's loading flag is set to the sliding state.
            this.listener.setLoading(this.sliding);
        }
    }

    // Looks for the child just left of the strip's probe point, falling back to the probe point itself.
    public View findCenterView() {
        // Example at density 2: the first probe is at x = 300 - 20 = 280px, y = 466 / 2 = 233px,
        // and the fallback is at x = 300px.
        View centerView = findChildViewUnder(this.minCardWidth - AppUtils.dpToPx(getContext(), 10.0f), this.maxCardHeight / 2);
        return centerView == null ? findChildViewUnder(this.minCardWidth, this.maxCardHeight / 2) : centerView;
    }

    public int getCenterPosition() {
        View centerView = findCenterView();
        // -1 when no child is under either probe point, which updateFocus and updateHighlight
        // treat as no card.
        return centerView == null ? -1 : getLayoutManager().getPosition(centerView);
    }

    public String getSelectedId() {
        return this.selectedId;
    }

    public int getCount() {
        return this.pagerAdapter.notifications.size();
    }

    public void refresh() {
        // getHandler() is null until the view is attached, so this needs an attached strip.
        getHandler().post(new StripUpdater(this));
    }

    public void sendReload() {
        Intent displayIntent = new Intent();
        displayIntent.setAction("com.google.android.apps.scout.RELOAD");
        // The flag allowExpandRadius is sent as true with every reload.
        displayIntent.putExtra("allowExpandRadius", true);
        getContext().sendBroadcast(displayIntent);
    }

    public void reset() {
        // selectedId and the loading flags survive the reset; only indexes, load-more state, both
        // lists and the map markers are cleared.
        this.selectedIndex = -1;
        this.highlightedIndex = -1;
        this.loadMoreEnabled = false;
        this.pagerAdapter.clearNotifications();
        this.cardAdapter.reset();
        this.mapFragment.refreshMarkers();
    }

    public ViewPager getPager() {
        return this.pager;
    }

    /**
     * Starts the strip once it is laid out: centres, selects and loads the images of its cards.
     */
    public void start() {
        // The work runs later, in the runnable that refresh posts.
        refresh();
    }

    /**
     * Readies the full card container for a slide out of the strip.
     */
    public void beginSlide() {
        this.container.setVisibility(View.VISIBLE);
        this.pager.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the last page as failed (the load-more card then offers a retry) or as loading again.
     */
    public void setError(boolean error) {
        this.loadMoreError = error;
        // Setting an error forces loadMoreEnabled on so the retry page stays available; clearing
        // it leaves loadMoreEnabled as it was.
        if (error) {
            this.loadMoreEnabled = true;
        }
        this.pagerAdapter.notifyDataSetChanged();
        this.cardAdapter.notifyDataSetChanged();
    }

    /**
     * Pages arriving while a card slides are not appended.
     */
    public boolean isAppendBlocked() {
        return expanded;
    }

    public void setSavedMode(boolean savedMode) {
        this.savedMode = savedMode;
    }

    public void runPendingAnimations() {
        // Without an item animator there is nothing to run.
        if (getItemAnimator() != null) {
            getItemAnimator().runPendingAnimations();
        }
    }

    public void resetScroll() {
        scrollToPosition(0);
    }

    /**
     * The last page of the pager while more cards may load: a spinner, or after an error a retry
     * button that asks for the page again.
     */
    public static class LoadMoreCardFragment extends Fragment {
        private boolean isError;
        private ProgressBar progressBar;
        private LinearLayout retryView;

        /**
         * The flag travels in the arguments, which the fragment manager keeps when it recreates
         * the fragment.
         */
        static LoadMoreCardFragment newInstance(boolean isError) {
            LoadMoreCardFragment f = new LoadMoreCardFragment();
            Bundle args = new Bundle();
            args.putBoolean("error", isError);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment created without the flag shows the spinner.
            this.isError = getArguments().getBoolean("error", false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.load_more_card, container, false);
            this.progressBar = (ProgressBar) view.findViewById(R.id.load_more_progress);
            this.retryView = (LinearLayout) view.findViewById(R.id.retry_view);
            // Exactly one of the spinner and the retry view is visible; only the retry view gets a
            // click listener.
            if (this.isError) {
                this.progressBar.setVisibility(View.GONE);
                this.retryView.setVisibility(View.VISIBLE);
                this.retryView.setOnClickListener(new LoadMoreClickListener(this));
            } else {
                this.progressBar.setVisibility(View.VISIBLE);
                this.retryView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
