/*
 * Vertical picker that keeps adapter items as TextViews in a LinearLayout that is never attached,
 * draws that layout shifted by the current scroll offset, and overlays a highlight around the
 * centre row. Touch events go to a WheelScroller, whose callbacks feed scrollByDelta. That method
 * turns the accumulated pixel offset into whole-item moves of currentItem and keeps the remainder
 * in scrollOffset. Each draw rebuilds the rows visible at the current offset, reusing views
 * through ViewRecycler, and styles each row by its distance from currentItem. Row height is
 * viewHeight / visibleItems, so setHeight must give at least visibleItems pixels before the wheel
 * can measure or scroll.
 */
package com.briravio.guoguo.babylib.widgets.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelChangedListener;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelClickedListener;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelScrollListener;

import java.util.LinkedList;
import java.util.List;

import app.resources.R;

public class WheelView extends View {

    /**
     * Gradient stops used for the top and bottom shadow drawables that initDrawables creates.
     */
    private static final int[] SHADOWS_COLORS;

    /**
     * Adapter index of the selected row; updateCurrentItem keeps it in [0, itemCount).
     */
    private int currentItem;
    private final int centerDrawableRes;
    private Drawable centerDrawable;
    /**
     * Set through setHeight. It fixes the row height and the wrap-content height used in
     * onMeasure.
     */
    int viewHeight;

    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    /**
     * True between the scroller's onStarted and onFinished; while it is set, releasing a touch is
     * not treated as a tap on a row.
     */
    private boolean isScrolling;

    private ViewRecycler recycler;

    private List<OnWheelChangedListener> changedListeners;

    private List<OnWheelScrollListener> scrollListeners;

    private List<OnWheelClickedListener> clickListeners;

    private WheelViewAdapter adapter;

    /**
     * Adapter index of the first child in itemsLayout, which may be negative or past the end.
     * drawItems uses it to put currentItem at the centre.
     */
    private int firstItem;

    /**
     * Holds one view per visible row and has no parent; only this view measures, lays out and
     * draws it.
     */
    private LinearLayout itemsLayout;

    /**
     * Pixel shift of the content from the rest position of currentItem, where positive moves the
     * content down. scrollByDelta moves whole rows into currentItem and leaves the rest here.
     */
    private int scrollOffset;

    /**
     * Number of rows that share viewHeight; the constructor sets it to 5.
     */
    private int visibleItems;

    private WheelScroller scroller;

    /**
     * When true, indexes outside [0, itemCount) wrap around instead of being rejected or clamped.
     */
    boolean cyclic;

    /**
     * Receives the WheelScroller callbacks. It must exist before init, which hands it to the
     * scroller.
     */
    WheelScroller.ScrollerListener scrollerListener;

    /**
     * setViewAdapter registers this on the adapter. A change recycles the current rows; an
     * invalidation also drops recycled views and resets the offset.
     */
    private DataSetObserver dataObserver;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentItem = 0;
        visibleItems = 5;
        cyclic = false;
        recycler = new ViewRecycler(this);
        changedListeners = new LinkedList<>();
        scrollListeners = new LinkedList<>();
        clickListeners = new LinkedList<>();
        centerDrawableRes = R.drawable.ic_massage_item_check;
        scrollerListener = new WheelScroller.ScrollerListener() {

            @Override
            public void onFinished() {
                if (isScrolling) {
                    notifyScrollingFinished();
                    isScrolling = false;
                }
                scrollOffset = 0;
                invalidate();
            }

            @Override
            public void onScroll(int distance) {
                scrollByDelta(distance);
                int mHeight = getHeight();
                // The offset is capped at one view height in either direction, and reaching the
                // cap stops the scroller.
                if (scrollOffset > mHeight) {
                    scrollOffset = mHeight;
                    scroller.stopScrolling();
                } else {
                    int mHeight1 = -mHeight;
                    if (scrollOffset < mHeight1) {
                        scrollOffset = mHeight1;
                        scroller.stopScrolling();
                    }
                }
            }

            @Override
            public void onJustify() {
                // Remainders of one pixel or less stay as they are; larger ones are passed to the
                // scroller to animate away.
                if (Math.abs(scrollOffset) > 1) {
                    scroller.scroll(scrollOffset, 0);
                }
            }

            @Override
            public void onStarted() {
                isScrolling = true;
                notifyScrollingStarted();
            }
        };
        dataObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                rebuildItems(false);
            }

            @Override
            public void onInvalidated() {
                rebuildItems(true);
            }
        };
        // Runs last, because it hands the scrollerListener assigned above to the new scroller.
        init(context);
    }

    /**
     * Brings itemsLayout in line with getItemsRange and returns whether the rows changed, which
     * tells remeasureItems to measure and lay out again. If firstItem lies inside the range,
     * earlier rows are prepended; otherwise firstItem is reset to the start of the range. Missing
     * rows are then appended after the existing children.
     */
    private boolean updateItemViews() {
        ItemsRange itemsRange = getItemsRange();
        LinearLayout itemsLayout = this.itemsLayout;
        boolean flag;
        if (itemsLayout != null) {
            int i = recycler.recycleItems(this.itemsLayout, firstItem, itemsRange);
            flag = firstItem != i;
            firstItem = i;
        } else {
            ensureItemsLayout();
            flag = true;
        }
        if (!flag) {
            flag = firstItem != itemsRange.getFirst() || this.itemsLayout.getChildCount() != itemsRange.getCount();
        }
        if (firstItem <= itemsRange.getFirst() || firstItem > itemsRange.getLast()) {
            firstItem = itemsRange.getFirst();
        } else {
            for (int i = firstItem - 1; i >= itemsRange.getFirst() && addItemView(i, true); i--) {
                firstItem = i;
            }
        }
        int i = firstItem;
        for (int j = this.itemsLayout.getChildCount(); j < itemsRange.getCount(); j++) {
            // If an index gives no view while the layout is still empty, the start index moves on
            // by one, so firstItem names the first row actually shown.
            if (!addItemView(firstItem + j, false) && this.itemsLayout.getChildCount() == 0) {
                i++;
            }
        }
        firstItem = i;
        return flag;
    }

    private void remeasureItems() {
        if (updateItemViews()) {
            measureWidth(getWidth(), MeasureSpec.EXACTLY);
            layoutItems(getWidth(), getHeight());
        }
    }

    /**
     * Integer division: a viewHeight of 500 with 5 visible items gives 100-pixel rows, and a
     * viewHeight below visibleItems gives 0.
     */
    private int getItemHeight() {
        return viewHeight / visibleItems;
    }

    /**
     * Gives the indexes that need views: rows are added around currentItem two at a time until
     * they cover the height, plus the rows uncovered by scrollOffset. Example: height 500, row
     * 100, currentItem 10 gives count 1, 3, 5 and first 10, 9, 8, so [8, 12]. With scrollOffset
     * 250, first drops by one for the positive offset and by 250/100 = 2 more, and count becomes 5
     * + 1 + 2 = 8, so [5, 12].
     */
    private ItemsRange getItemsRange() {
        if (getItemHeight() == 0) {
            return null;
        }
        int first = currentItem;
        int count;
        for (count = 1; count * getItemHeight() < getHeight(); count += 2) {
            first--;
        }
        if (scrollOffset != 0) {
            if (scrollOffset > 0) {
                first--;
            }
            count++;
            int position = scrollOffset / getItemHeight();
            first -= position;
            count = count + Math.abs(position);
        }
        return new ItemsRange(first, count);
    }

    /**
     * Sizes the view to one row and styles it by its distance from currentItem. The selected row
     * is bold in the largest font, rows one step away get a smaller font, and rows two steps away
     * a smaller one again; farther rows get no colour or size here. Adapter views must be
     * TextViews, because they are cast. Returns false when there is no view.
     */
    private boolean addItemView(int index, boolean first) {
        View view = getItemView(index);
        if (view != null) {
            TextView textView = (TextView) view;
            textView.setHeight(getItemHeight());
            TextPaint tp = textView.getPaint();
            if (index == currentItem) {
                textView.setTextColor(Color.parseColor("#FF5676b8"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_16));
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tp.setFakeBoldText(true);
            } else {
                tp.setFakeBoldText(false);
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (index == currentItem - 1 || index == currentItem + 1) {
                    textView.setTextColor(Color.parseColor("#BF5676b8"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_14));
                } else if (index == currentItem - 2) {
                    textView.setTextColor(Color.parseColor("#7F5676b8"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_12));
                } else if (index == currentItem + 2) {
                    textView.setTextColor(Color.parseColor("#7F5676b8"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_12));
                }
            }

            // Prepending lets callers walking upward put each new row above the ones already
            // added.
            if (first) {
                itemsLayout.addView(view, 0);
            } else {
                itemsLayout.addView(view);
            }
            return true;
        }
        return false;
    }

    /**
     * Existing children go to the recycler first. Rows from currentItem + visibleItems/2 down to
     * currentItem - visibleItems/2 are each prepended, so they end up in top-to-bottom order. With
     * currentItem 7 and 5 visible items, it adds 9, 8, 7, 6 and 5, and firstItem ends at the last
     * index that gave a view.
     */
    private void buildItemsLayout() {
        if (itemsLayout != null) {
            recycler.recycleItems(itemsLayout, firstItem, new ItemsRange());
        } else {
            ensureItemsLayout();
        }
        int half = visibleItems / 2;
        for (int i = currentItem + half; i >= currentItem - half; i--) {
            if (addItemView(i, true)) {
                firstItem = i;
            }
        }
    }

    /**
     * Measures itemsLayout unconstrained to find its natural width, then chooses the view width.
     * Under EXACTLY it is maxWidth. Otherwise it is the natural width plus 40, at least the
     * suggested minimum, and capped by maxWidth under AT_MOST. itemsLayout is then measured at
     * exactly 40 less. Example: natural width 120 under AT_MOST 100 gives width 100 and an inner
     * width of 60.
     */
    private int measureWidth(int maxWidth, int mode) {
        // Creating the drawables here means centerDrawable exists once a measure has run, before
        // drawing.
        initDrawables();
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth();
        if (mode != MeasureSpec.EXACTLY) {
            width += 40;
            width = Math.max(width, getSuggestedMinimumWidth());
            if (mode == MeasureSpec.AT_MOST && maxWidth < width) {
                width = maxWidth;
            }
        } else {
            width = maxWidth;
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - 40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    private void ensureItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Adds delta to scrollOffset and turns whole rows of offset into a new currentItem, where a
     * positive offset moves the selection toward lower indexes. A remainder over half a row counts
     * as one more row in its direction. Example: row 100, currentItem 5, offset 260 gives
     * numdeltas 2 and a remainder of 60 > 50, so position becomes 2, numdeltas 3, and the offset
     * ends at -40.
     */
    private void scrollByDelta(int delta) {
        scrollOffset += delta;
        int itemHeight = getItemHeight();
        int numdeltas = scrollOffset / itemHeight;
        int position = currentItem - numdeltas;
        int itemCount = adapter.getItemsCount();
        int iHeight = scrollOffset % itemHeight;
        // less than half an item of remaining offset does not move the selection
        if (Math.abs(iHeight) <= itemHeight / 2) {
            iHeight = 0;
        }
        if (cyclic && itemCount > 0) {
            if (iHeight > 0) {
                position--;
                numdeltas++;
            } else if (iHeight < 0) {
                position++;
                numdeltas--;
            }
            // wrap position into [0, itemCount)
            while (position < 0) {
                position += itemCount;
            }
            position %= itemCount;
        } else {
            // Clamping at either end sets numdeltas to the rows actually moved, so the excess
            // stays in scrollOffset.
            if (position < 0) {
                numdeltas = currentItem;
                position = 0;
            } else if (position >= itemCount) {
                numdeltas = currentItem - itemCount + 1;
                position = itemCount - 1;
            } else if (position > 0 && iHeight > 0) {
                position--;
                numdeltas++;
            } else if (position < itemCount - 1 && iHeight < 0) {
                position++;
                numdeltas--;
            }
        }
        // Saved because updateCurrentItem sets scrollOffset to zero; the remainder is worked out
        // from this copy.
        int offset = scrollOffset;
        if (position != currentItem) {
            updateCurrentItem(position, false);
        } else {
            invalidate();
        }
        scrollOffset = offset - numdeltas * itemHeight;
        // An offset past the view height is cut down to the height plus its remainder: height 500
        // and offset 1200 give 700.
        if (scrollOffset > getHeight()) {
            scrollOffset = scrollOffset % getHeight() + getHeight();
        }
    }

    /**
     * The highlight spans the full width and 1.2 row heights around the centre: a 100-pixel row on
     * a 500-pixel view gives top 190 and bottom 310.
     */
    private void drawCenterDrawable(Canvas canvas) {
        int center = getHeight() / 2;
        int offset = 2;
        int top = center - (int) ((getItemHeight() / offset) * 1.2D);
        int bottom = center + (int) ((getItemHeight() / offset) * 1.2);

        centerDrawable.setBounds(0, top, getWidth(), bottom);
        centerDrawable.draw(canvas);
    }

    /**
     * Shifts the canvas so that currentItem's row sits at the vertical centre, then by
     * scrollOffset. Example: currentItem 10, firstItem 8, row 100, height 500 gives top = 200 +
     * (100 - 500)/2 = 0, so the third child fills 200 to 300, around the centre.
     */
    private void drawItems(Canvas canvas) {
        canvas.save();
        int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
        canvas.translate(0.0F, -top + scrollOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void init(Context context) {
        scroller = new WheelScroller(context, scrollerListener);
    }

    /**
     * Each drawable is created only on the first call, so calling this on every measure does not
     * reload them.
     */
    private void initDrawables() {
        if (centerDrawable == null) {
            centerDrawable = getContext().getResources().getDrawable(centerDrawableRes);
        }
        if (topShadow == null) {
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        }
        if (bottomShadow == null) {
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        }
        setBackgroundColor(0);
    }

    /**
     * Needs a non-empty adapter. Cyclic wheels accept any index; others accept only [0,
     * itemCount).
     */
    private boolean isItemValid(int itemIndex) {
        return adapter != null && adapter.getItemsCount() > 0 && (cyclic || itemIndex >= 0 && itemIndex < adapter.getItemsCount());
    }

    private void layoutItems(int width, int height) {
        itemsLayout.layout(0, 0, width, height);
    }

    /**
     * The distance is the rows' pixel height minus the current offset, so the scroll ends on a row
     * boundary: 2 rows of 100 with offset 30 scroll 170.
     */
    public void smoothScrollToItem(int itemsToScroll, int time) {
        int offset = itemsToScroll * getItemHeight() - scrollOffset;
        scroller.scroll(offset, time);
    }

    /**
     * Out-of-range indexes wrap on cyclic wheels and are ignored otherwise. An animated change
     * only starts a scroll, and currentItem then changes through scrollByDelta. A direct change
     * resets the offset and notifies listeners at once.
     */
    public void updateCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = adapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (cyclic) {
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            if (animated) {
                int itemsToScroll = index - currentItem;
                if (cyclic) {
                    // take the shorter way round when the wheel wraps
                    int value = itemCount + Math.min(index, currentItem) - Math.max(index, currentItem);
                    // Example: with 10 items, going from 1 to 8 is 7 steps directly but 10 + 1 - 8
                    // = 3 steps round the end, so itemsToScroll becomes -3.
                    if (value < Math.abs(itemsToScroll)) {
                        itemsToScroll = itemsToScroll < 0 ? value : -value;
                    }
                }
                smoothScrollToItem(itemsToScroll, 0);
            } else {
                scrollOffset = 0;
                int old = currentItem;
                currentItem = index;
                notifyChanged(old, currentItem);
                invalidate();
            }
        }
    }

    public void addChangedListener(OnWheelChangedListener changedListener) {
        changedListeners.add(changedListener);
    }

    /**
     * Same as addChangedListener; the dialogs use this name.
     */
    public void addChangingListener(OnWheelChangedListener changedListener) {
        addChangedListener(changedListener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void addScrollListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Same as addScrollListener; the dialogs use this name.
     */
    public void addScrollingListener(OnWheelScrollListener listener) {
        addScrollListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows are rebuilt on every draw, so scroll steps that only call invalidate show up
        // without a layout pass. Nothing is drawn for an empty or missing adapter.
        if (adapter != null && adapter.getItemsCount() > 0) {
            remeasureItems();
            drawItems(canvas);
            drawCenterDrawable(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // itemsLayout has no parent, so it is given the view's own size here and in
        // remeasureItems.
        layoutItems(r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        buildItemsLayout();
        int width = measureWidth(widthSize, modeWidth);
        int height;
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = viewHeight;
            if (modeHeight == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getViewAdapter() == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrolling) {
                    // Rounds the distance from the centre to whole rows: with 100-pixel rows on a
                    // 500-pixel view, releasing at y 420 gives 170 + 50 = 220, which is 2 rows
                    // below currentItem.
                    int distance = (int) event.getY() - getHeight() / 2;
                    if (distance > 0) {
                        distance += (getItemHeight()) / 2;
                    } else {
                        distance -= getItemHeight() / 2;
                    }
                    int items = distance / getItemHeight();
                    if (items != 0 && isItemValid(currentItem + items)) {
                        notifyClicked(currentItem + items);
                    }
                }
                break;
        }
        return scroller.onTouchEvent(event);
    }

    /**
     * Valid indexes are wrapped into [0, count) before the adapter is asked, so a cyclic -1 with
     * 10 items maps to 9. Invalid indexes get the adapter's empty item. Recycled views are offered
     * to the adapter for reuse.
     */
    public View getItemView(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return null;
        }
        int count = adapter.getItemsCount();
        View view;
        if (isItemValid(index)) {
            while (index < 0) {
                index += count;
            }
            int itemIndex = index % count;
            view = adapter.getItem(itemIndex, recycler.getItem(), itemsLayout);
        } else {
            view = adapter.getEmptyItem(recycler.getEmptyItem(), itemsLayout);
        }
        return view;
    }

    /**
     * With empty true, recycled views, children and the offset are all discarded; with false, the
     * children only go back to the recycler. Either way the next draw builds the rows again.
     */
    public void rebuildItems(boolean empty) {
        if (empty) {
            recycler.clearAll();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollOffset = 0;
        } else if (itemsLayout != null) {
            recycler.recycleItems(itemsLayout, firstItem, new ItemsRange());
        }

        invalidate();
    }

    public void setCurrentItem(int index) {
        updateCurrentItem(index, false);
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        // Rebuilt because whether out-of-range indexes are valid depends on cyclic.
        rebuildItems(false);
    }

    public void setHeight(int height) {
        // Only stores the value; it takes effect on the next measure or draw, and no new layout is
        // requested here.
        this.viewHeight = height;
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.setInterpolator(interpolator);
    }

    /**
     * Moves the observer from the old adapter to the new one and discards every view, so views
     * from the previous adapter are never reused.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems(true);
    }

    public void setVisibleItems(int count) {
        // Changes the row height from the next measure or draw on; nothing is invalidated here.
        this.visibleItems = count;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    protected void notifyChanged(int oldValue, int newValue) {
        // Listeners are called in the order they were added, on the thread that changed the item.
        for (OnWheelChangedListener changedListener : changedListeners) {
            changedListener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyClicked(int clicked) {
        for (OnWheelClickedListener listener : clickListeners) {
            listener.onItemClicked(this, clicked);
        }
    }

    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollListeners) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollListeners) {
            listener.onScrollingStarted(this);
        }
    }

    static {
        SHADOWS_COLORS = (new int[]{-1, 0xffffff, 0xffffff});
    }
}
