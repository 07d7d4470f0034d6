/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager registers an adapter observer
 * and a page listener. notifyDataSetChanged rebuilds one TextView per page inside a horizontal
 * LinearLayout. As the pages scroll, the page listener stores the position and offset that onDraw
 * uses to slide the indicator, and scrollToChild keeps the active tab in view. selectedPosition
 * only controls the text colours applied by updateTabStyles. The styling setters store a value and
 * then either restyle the tabs or just redraw.
 */
package com.drareno.eqguantang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的标签栏
 * 每页一个标签（文字为 PagerAdapter.getPageTitle），点击标签翻到该页；
 * 底部画一条下划线，当前页标签下画指示条，随滑动移动；标签之间画分隔线。
 * 适配器数据变化时（notifyDataSetChanged）标签随之重建。
 * 高度、字号等尺寸都以像素设置。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * This is the scroll view's single child. Tab i is always child i, which onDraw, scrollToChild
     * and updateTabStyles rely on.
     */
    private final LinearLayout tabsContainer;
    private final LinearLayout.LayoutParams defaultTabLayoutParams;
    /**
     * Zero width with weight 1, so with shouldExpand on the tabs share the container width
     * equally.
     */
    private final LinearLayout.LayoutParams expandedTabLayoutParams;
    private final Paint rectPaint;
    private final Paint dividerPaint;

    private ViewPager pager;
    private PagerAdapter observedAdapter;
    private final PageListener pageListener = new PageListener();
    /**
     * Any notifyDataSetChanged on the observed adapter reaches this observer and rebuilds the
     * tabs.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private int tabCount = 0;
    //指示条所在的页和偏移（滑动时）
    private int currentPosition = 0;
    /**
     * Runs from 0 up to just under 1 along the way from currentPosition to the next page, and is 0
     * when the pages are at rest.
     */
    private float currentPositionOffset = 0f;
    //选中的页
    private int selectedPosition = 0;

    /**
     * The colours are ARGB ints; an alpha of 0x1A makes the underline and dividers about 10%
     * opaque.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF666666;

    private boolean shouldExpand = false;

    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int scrollOffset;
    private int tabTextSize;
    private int tabBackgroundResId = 0;

    /**
     * Last x passed to scrollTo, so a repeated call with the same target is skipped.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setFillViewport stretches the tab row to at least the strip's width, so expanded tabs
        // can fill it.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The default sizes are converted from dp (sp for text) to pixels once here, while the
        // setters take pixels directly. Example: at density 2.0 the 3 dp indicator becomes 6 px
        // and the 52 dp scroll offset becomes 104 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // dividerPaint draws lines, so its stroke width sets the divider thickness; rectPaint
        // fills the underline and indicator rectangles.
        dividerPaint.setStrokeWidth(dividerWidth);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    /**
     * 绑定ViewPager（须已设置适配器），之后适配器数据变化时标签自动重建
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The adapter must already be set because its page count and titles build the tabs.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Unregistering the previous adapter stops an old pager's data changes from rebuilding
        // these tabs after a new pager is bound.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
        }
        observedAdapter = pager.getAdapter();
        observedAdapter.registerDataSetObserver(adapterObserver);
        // Removing before adding keeps the listener registered only once, even when the same pager
        // is bound again.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 按适配器重建标签
     */
    public void notifyDataSetChanged() {
        // Rebuilds from scratch. Both the indicator page and the selected page reset to the
        // pager's current item with no offset.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        selectedPosition = pager.getCurrentItem();
        updateTabStyles();
        // The scroll is posted because right after the rebuild the new tabs are not laid out yet,
        // and their getLeft would still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its own index, so a click pages to that tab; onPageSelected
                // then restyles the text colours.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // Expanded tabs share the row width by weight, while default tabs wrap their text.
            v.setLayoutParams(shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
            v.setBackgroundResource(tabBackgroundResId);
            v.setPadding(tabPadding, 0, tabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                // Only the selected tab gets selectedTabTextColor. Both defaults are the same
                // grey, so the difference shows only after setSelectedTextColor.
                tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            }
        }
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        // Ignores an empty strip and any index outside the current tabs.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest scrolls flush to 0. Every other case leaves the target
        // scrollOffset px in from the left edge, so part of the previous tab stays visible.
        // Example: tab 2 with left 300, offset 0 and scrollOffset 104 scrolls to 196.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, with no tabs, or when currentPosition points past
        // the tabs.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabCount) {
            return;
        }
        final int height = getHeight();

        //底部下划线
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        //当前页指示条，滑动时在当前页和下一页之间插值
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates linearly toward the next tab. Example: current tab 0..200, next tab
        // 200..320 and offset 0.25 give left 0.25*200 = 50 and right 0.25*320 + 0.75*200 = 230.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        //标签之间的分隔线
        dividerPaint.setColor(dividerColor);
        // Draws one line at the right edge of every tab except the last, inset by dividerPadding
        // at the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions outside the current tabs are ignored, so a pager with more pages than tabs
            // cannot index past the row.
            if (position < 0 || position >= tabCount) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The scroll target moves by the same fraction of the current tab's width, so the
            // strip slides in step with the pages.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, the strip snaps to the current page with zero offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection changes only the text colours; the indicator follows onPageScrolled
            // instead.
            selectedPosition = position;
            updateTabStyles();
        }
    }

    /**
     * 标签是否平分整行宽度
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
        // Switching between weighted and wrapping tabs changes their widths, so a new layout pass
        // is requested.
        requestLayout();
    }

    /**
     * Setters that only change what onDraw paints just invalidate; those that change the tab views
     * go through updateTabStyles.
     */
    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    /**
     * 下划线高度（像素）
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * 指示条高度（像素）
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * 标签文字大小（像素）
     */
    public void setTextSize(int textSizePx) {
        // Applied as raw pixels (COMPLEX_UNIT_PX), unlike the sp default converted in the
        // constructor.
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    /**
     * 选中标签的文字颜色
     */
    public void setSelectedTextColor(int color) {
        this.selectedTabTextColor = color;
        updateTabStyles();
    }

    /**
     * 标签背景资源，0 为无背景
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
