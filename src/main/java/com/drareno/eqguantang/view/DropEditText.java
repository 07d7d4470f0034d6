/*
 * Pairs an EditText with a ListPopupWindow anchored under it. The popup opens on a click or when
 * the field gains focus, but only when an adapter with items is set and the view is attached to a
 * window. Picking an item copies the text found in that item's row view into the field, moves the
 * cursor to the end, closes the popup and then calls the listener. The popup is closed when focus
 * is lost or the view is detached.
 */
package com.drareno.eqguantang.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * 带下拉选项的输入框
 * 可以直接输入，也可以点击（或获得焦点时）弹出 setAdapter 设置的选项列表，
 * 选中一项后把该项的文字填入输入框，并回调 OnMyItemClickListener
 */
public class DropEditText extends EditText {

    private ListPopupWindow mPopup;
    private ListAdapter mAdapter;
    private OnMyItemClickListener mListener;

    /**
     * 选中下拉项的回调，参数为选中项的文字
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(String strname);
    }

    public DropEditText(Context context) {
        this(context, null);
    }

    public DropEditText(Context context, AttributeSet attrs) {
        // Uses the platform editTextStyle as the default style, as EditText itself does.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DropEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text comes from the clicked row view rather than the adapter item, so any
                // adapter whose rows contain a TextView works.
                String str = getItemText(view);
                setText(str);
                // Puts the cursor after the inserted text.
                setSelection(getText().length());
                mPopup.dismiss();
                // The listener runs after the field is updated, so it already sees the new text.
                if (mListener != null) {
                    mListener.onMyItemClick(str);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /**
     * 设置下拉选项
     */
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mPopup.setAdapter(adapter);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 有选项时弹出下拉列表
     */
    public void showDropDown() {
        // Without a window token the popup cannot be shown, so a call made before the view is
        // attached simply returns. An empty adapter also shows nothing.
        if (mAdapter == null || mAdapter.getCount() == 0 || getWindowToken() == null) {
            return;
        }
        mPopup.show();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // 触摸模式下第一次点击只获得焦点，不触发点击，所以获得焦点时也弹出
        if (focused) {
            showDropDown();
        } else {
            mPopup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is dismissed before detaching so it does not outlive the window it is anchored
        // to.
        mPopup.dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * 选项的文字：选项本身或其中第一个TextView的文字
     */
    private String getItemText(View view) {
        TextView tv = findTextView(view);
        return tv == null ? "" : tv.getText().toString();
    }

    /**
     * Searches depth-first. It returns the row itself if it is a TextView, otherwise the first
     * TextView found in child order, recursing into nested groups. It returns null if there is
     * none, which getItemText turns into empty text.
     */
    private TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = findTextView(group.getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }
}
