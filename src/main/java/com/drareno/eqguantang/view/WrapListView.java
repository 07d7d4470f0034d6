/*
 * A ListView whose measured width is the widest measured child rather than the width its parent
 * offers, while its height stays what ListView computed. onMeasure runs the normal measure, keeps
 * that height, measures the attached children, raises mWidth to the largest child width, and
 * reports mWidth with the kept height.
 */
package com.drareno.eqguantang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 自定义listview
 * 作用是 宽度随着最宽的子项而变宽
 */
public class WrapListView extends ListView {

    /**
     * onMeasure only ever raises this value, so the view does not narrow on a later measure unless
     * setListWidth lowers it first.
     */
    private int mWidth=0;

    public WrapListView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
//		保留列表自身测量出的高度
        int r=getMeasuredHeight();
//		继续测量孩子的大小
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //求最大宽度
        for (int i=0; i<getChildCount(); i++) {
            View child=getChildAt(i);
            int w=child.getMeasuredWidth();
            mWidth=Math.max(mWidth, w);
        }
//		用最大宽度重新设置大小
        setMeasuredDimension(mWidth, r);
    }

    protected void setListWidth(int mWidth){
        this.mWidth=mWidth;
        System.out.println("setWidth");
    }
}
