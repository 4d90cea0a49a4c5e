package com.google.android.apps.scout;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.apps.scout.util.ScreenUtil;
import com.nianticproject.scout.R;

public class CardStack extends RelativeLayout {
  private int position = -1;  // Position of fragment inside card stack.

  // Object pointers for references to master set of fragment cards in stack.
  private Fragment topCard;
  private Fragment bottomCard;
  private Fragment nextCard;

  // State variables for tracking the touch input to coordinate card scrolling.
  private boolean dragging;  // Whether the user is dragging cards.
  private int lastY;  // The last known Y coordinate of the last touch event.
  private int startY;  // The first recorded Y coordinate of a series of touch events.
  private int touchSlop;  // If Y delta is above this, assume the user intends to drag cards.

  Handler handler = new Handler();

  // Used during smooth scrolling of card stack.
  Runnable scrollRunnable = null;

  private FragmentPagerAdapter pagerAdapter;
  private CardStackCallback callback;
  private ScrollGuard scrollGuard;

  private TranslateAnimation topAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 0.0F);

  private RelativeLayout backLayout;
  private RelativeLayout frontLayout;
  private RelativeLayout topLayout;
  private RelativeLayout spareLayout;  // Used for off-screen content storage only.

  public CardStack(Context context, AttributeSet attrset){
    super(context, attrset);

    ViewConfiguration viewconfiguration = ViewConfiguration.get(context);
    touchSlop = viewconfiguration.getScaledTouchSlop();

    View view = inflate(context, R.layout.card_stack, this);
    spareLayout = (RelativeLayout) view.findViewById(R.id.card_stack_spare);
    topLayout = (RelativeLayout) view.findViewById(R.id.card_stack_top);
    backLayout = (RelativeLayout) findViewById(R.id.card_stack_back);
    frontLayout = (RelativeLayout) findViewById(R.id.card_stack_front);

    backLayout.bringToFront();
    topLayout.bringToFront();
  }

  /**
   * Offset is applied to the top card, and the front card follows directly beneath it; the back
   * card stays at rest. For example, height 800 and f -200 put the top at -200 and the front at
   * 600.
   */
  private void moveCards(float f){
    // Order sets the z-order: top above front, and both above back.
    frontLayout.bringToFront();
    topLayout.bringToFront();
    int i = Math.round(f);

    // setTranslationY exists only from API 11. Older devices get the same static offset from a
    // fill-after animation whose start and end are equal.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
      if(backLayout.getTranslationY() != 0.0F)
        backLayout.setTranslationY(0.0F);

      topLayout.setTranslationY(i);

      // Front card sits directly below the top card.
      frontLayout.setTranslationY(i + topLayout.getHeight());

    } else {
      TranslateAnimation animation;

      animation = new TranslateAnimation(0.0F, 0.0F, i, i); // fromXDelta, toXDelta, fromYDelta, toYDelta
      animation.setFillAfter(true);
      topLayout.startAnimation(animation);  // Place anim on top rl.

      i += (int)topLayout.getHeight();

      animation = new TranslateAnimation(0.0F, 0.0F, i, i); // fromXDelta, toXDelta, fromYDelta, toYDelta
      animation.setFillAfter(true);
      frontLayout.startAnimation(animation);  // Move front rl into position.

      // Reset back rl.
      topAnimation.setFillAfter(true);
      // Zero-offset animation, so the back card is held at rest.
      backLayout.startAnimation(topAnimation);
    }
  }

  private void scrollToIndex(int delta, int index, boolean smooth, Runnable runnable){
    // Cancel any pending smooth scroll first so two scrolls never run against each other.
    if(scrollRunnable != null){
      handler.removeCallbacks(scrollRunnable);
      scrollRunnable = null;
    }

    int height = topLayout.getHeight();

    if(smooth){
      DebugLog.log("cardstack", "Starting smooth scroll to index " + index +
              " position " + (index * height));
      // Target offset is one card height per index. Index 1 moves down one card, -1 up one, and 0
      // returns to rest.
      scrollRunnable = new SmoothScrollRunnable(this, delta, height * index, runnable);
      handler.post(scrollRunnable);
    } else {
      DebugLog.log("cardstack","Hard scroll to index " + index +
              " position " + (index * height));
      moveCards((float) (height * index));
    }
  }

  // Rejigger cards based on whether the user scrolled below, or above top. Also refreshing
  // previous and next cards as part of the process.
  private void cycleCards(boolean goingPrevious){
    DebugLog.log("cardstack", "Cycling cards, removeAtTop " + goingPrevious);
    Fragment oldTopCard;
    Fragment discardedCard;

    if(goingPrevious){
      // Reset references back one index (top becomes next, and bottom becomes top).
      oldTopCard = topCard;
      topCard = bottomCard;
      discardedCard = nextCard;
      nextCard = oldTopCard;

      // Rotate rl (top rl becomes front, back rl becomes top).
      RelativeLayout holder = topLayout;
      topLayout = backLayout;
      backLayout = frontLayout;
      frontLayout = holder;

      position--;
      // Rotation is done, so offsets are reset: the new top sits at rest with the new front below
      // it.
      moveCards(0.0F);

      // Kept hidden while its fragment is swapped, so a half-built card is never shown.
      backLayout.setVisibility(View.GONE);  // Hide content until its ready.
      // Destroy and instantiate are bracketed by startUpdate and finishUpdate, so the adapter
      // applies them as one transaction.
      pagerAdapter.startUpdate(backLayout);
      if(discardedCard != null)
        pagerAdapter.destroyItem(backLayout, position, discardedCard);  // Destroy old next.

      if(position > 0){  // Create new previous card.
        bottomCard = (Fragment) pagerAdapter.instantiateItem(backLayout, position - 1);
      } else {  // No more.
        bottomCard = null;
      }

      pagerAdapter.finishUpdate(backLayout);
      backLayout.setVisibility(View.VISIBLE);  // Show again, now that its ready.

    } else {
      // Reset references forward one index (next becomes top, top becomes bottom).
      oldTopCard = topCard;
      topCard = nextCard;
      discardedCard = bottomCard;
      bottomCard = oldTopCard;

      // Rotate rl (front rl becomes top).
      RelativeLayout holder = topLayout;
      topLayout = frontLayout;
      frontLayout = backLayout;
      backLayout = holder;

      position++;
      moveCards(0.0F);

      pagerAdapter.startUpdate(frontLayout);
      if(discardedCard != null)
        pagerAdapter.destroyItem(frontLayout, position + 1, discardedCard);  // Destroy old previous.

      if((position + 1) < pagerAdapter.getCount()){  // Create new next card.
        nextCard = (Fragment) pagerAdapter.instantiateItem(frontLayout, position + 1);
      } else {  // No more.
        nextCard = null;
      }

      pagerAdapter.finishUpdate(frontLayout);
    }

    // Marks the new top as the adapter's primary item before listeners are told of the change.
    pagerAdapter.setPrimaryItem(topLayout, position, topCard);
    if(callback != null)
      callback.onTopCardChanged(position);

    // Drops any fill-after animation left on the layout now on top. Its resting offset is zero
    // anyway.
    topLayout.clearAnimation();
    topLayout.bringToFront();
  }

  // When a finger is lifted, glide what's left of the card offscreen so that its replaced
  // by the next card or snap it back into its resting position so the current card is still displayed.
  private void settle(){
    // Positive delta means the finger moved down, toward the previous card.
    int delta = lastY - startY;
    // If the card is scrolled past a threshold (150dp) then scroll past one card in the
    // appropriate direction.
    if(Math.abs(delta) > ScreenUtil.dpToPx(getContext(), 150)){
      scrollToIndex(delta, (delta > 0) ? 1 : -1, true, new SettleRunnable(this, delta));
    } else {
      scrollToIndex(delta, 0, true, null);  // Snap back to resting state.

      // Position is unchanged here, but listeners are still told, so they can restore their
      // top-card state.
      if(callback != null)
        callback.onTopCardChanged(position);
    }
  }

  public Fragment getTopCard(){
    return topCard;
  }

  public void setTopPosition(int position){
    DebugLog.log("cardstack", "Setting top card to position " + position);

    this.position = position;

    pagerAdapter.startUpdate(topLayout);  // Top position in frame.
    topCard = (Fragment) pagerAdapter.instantiateItem(topLayout, position);  // Top fragment.
    pagerAdapter.setPrimaryItem(topLayout, position, topCard);
    pagerAdapter.finishUpdate(topLayout);

    if(callback != null)
      callback.onTopCardChanged(position);
  }

  public void setPagerAdapter(FragmentPagerAdapter pagerAdapter){
    this.pagerAdapter = pagerAdapter;
  }

  public void setCallback(CardStackCallback callback){
    this.callback = callback;
  }

  public void setScrollGuard(ScrollGuard scrollGuard){
    this.scrollGuard = scrollGuard;
  }

  // Non-visible bottom card is exposed with specific getters.
  public Fragment getBottomCard(){
    return bottomCard;
  }

  // Non-visible next card is exposed with specific getters.
  public Fragment getNextCard(){
    return nextCard;
  }

  // Method for forcing the previous (bottom) card to load.
  public void loadBottomCard(){
    DebugLog.log("cardstack", "Creating off screen bottom card.");

    // Loads only once, and only when the adapter has more than one card. At position 0 nothing is
    // created.
    if (pagerAdapter.getCount() > 1 && bottomCard == null){
      pagerAdapter.startUpdate(spareLayout);

      if ((position - 1) >= 0)
        bottomCard = (Fragment) pagerAdapter.instantiateItem(backLayout, position - 1);

      pagerAdapter.finishUpdate(spareLayout);
    }
  }

  // Method for forcing card below top to load.
  public void loadNextCard(){
    DebugLog.log("cardstack", "Creating off screen next card.");

    if(pagerAdapter.getCount() > 1 && nextCard == null){
      pagerAdapter.startUpdate(spareLayout);
      if ((position + 1) < pagerAdapter.getCount())
        nextCard = (Fragment) pagerAdapter.instantiateItem(frontLayout, position + 1);
      pagerAdapter.finishUpdate(spareLayout);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionevent){
    boolean flag = true;

    int action = motionevent.getAction();
    if(action != 2 || !dragging){
      int y = 0;
      // Masking with 255 drops the pointer index bits so multi-touch actions match the plain
      // codes.
      switch(action & 255){
        default:
          break;

        case 0:
          lastY = (int)motionevent.getY();
          startY = lastY;
          break;

        case 3:
        case 1:
          dragging = false;
          break;

        case 2:
          y = (int)motionevent.getY();
          // lastY only changes once a drag starts, so this measures distance from the down point.
          // A drag starts only past the slop, when the guard allows it, and when a card exists
          // that way: down needs a previous card (position > 0), up needs a next one.
          if(Math.abs(y - lastY) > touchSlop && scrollGuard.canScroll(y - startY) && ((y - startY > 0 && position > 0) || ((y - startY < 0) && (position + 1) < pagerAdapter.getCount()))){
            dragging = true;
            lastY = y;

            if(callback != null)
              callback.onDragStarted();

            frontLayout.requestLayout();
          }
          break;
      }
      flag = dragging;
    }

    return flag;
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionevent){
    switch(motionevent.getAction() & 255){
      case 0:
        startY = (int)motionevent.getY();
        lastY = startY;
        break;

      case 1:
      case 3:
        if(dragging){
          dragging = false;
          settle();
        }
        break;

      case 2:
        int y = (int)motionevent.getY();
        // Used only for the slop check. Card offset below is measured from startY.
        int delta = lastY - y;

        if(!dragging && Math.abs(delta) > touchSlop)
          dragging = true;

        if(dragging){
          lastY = y;

          if(callback != null)
            callback.onDragStarted();

          // Cards follow the finger's total travel. For example, startY 500 and y 380 give -120.
          int resultingCardPosition = y - startY;
          moveCards(resultingCardPosition);
        }
        break;
    }

    // Always consumes the event so the rest of the gesture keeps arriving here.
    return true;
  }
}
