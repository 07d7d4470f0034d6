/*
 * Shows a drop-down menu of four buttons (add, edit, add bug, NFC) anchored under a view. ShowWin
 * inflates the layout and wires the buttons once. Every call reapplies focus, outside touch and
 * background, and shows the window 10 px up over the anchor at half the given width. Each button
 * first dismisses the menu and then calls its own OnPopuClickListener if one is set, so a callback
 * that opens another dialog starts with the menu already closed. Listeners may be set before or
 * after showing, because they are read at click time.
 */
package com.drareno.eqguantang.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drareno.eqguantang.R;

public class EqInfoOpPopuWindow {
    private PopupWindow popupWindow;
    private Context mcontext;
    private Button bt_add, bt_edit, bt_add_eqbug, bt_nfc;
    private int width = 0;
    private View view;
    private View parent;
    /**
     * One listener slot per button; a null slot makes that button only close the menu.
     */
    private OnPopuClickListener mOnClickListenerAdd = null;
    private OnPopuClickListener mOnClickListenerEdit = null;
    private OnPopuClickListener mOnClickListenerAddBug = null;

    public EqInfoOpPopuWindow(View parent, Context context, int width) {
        this.parent = parent;
        this.mcontext = context;
        this.width = width;
    }

    private OnPopuClickListener mOnClickListenerNFC = null;


    public void ShowWin() {
        if (popupWindow == null) {
            view = LayoutInflater.from(mcontext).inflate(R.layout.gteq_popu_eqinfo_op, null);
            bt_add = (Button) view.findViewById(R.id.bt_add);
            bt_edit = (Button) view.findViewById(R.id.bt_edit);
            bt_add_eqbug = (Button) view.findViewById(R.id.bt_add_eqbug);
            bt_nfc = (Button) view.findViewById(R.id.bt_nfc);
            // The width is halved, so 1080 yields 540; the height wraps the four buttons, and the
            // true argument makes the window focusable.
            popupWindow = new PopupWindow(view, width / 2, LayoutParams.WRAP_CONTENT, true);
            bt_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismiss comes first so the menu is gone before the callback runs.
                    dismiss();
                    if (mOnClickListenerAdd != null) {
                        mOnClickListenerAdd.onClick();
                    }

                }
            });
            bt_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnClickListenerEdit != null) {
                        mOnClickListenerEdit.onClick();
                    }

                }
            });
            bt_add_eqbug.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnClickListenerAddBug != null) {
                        mOnClickListenerAddBug.onClick();
                    }
                }
            });
            bt_nfc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnClickListenerNFC != null) {
                        mOnClickListenerNFC.onClick();
                    }

                }
            });
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is needed for the outside-touch setting to close the menu.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent, 0, -10);

    }

    /**
     * Valid only after the first ShowWin, which creates popupWindow; every button handler also
     * calls it.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnClickListenerAdd(OnPopuClickListener l) {
        mOnClickListenerAdd = l;
    }

    public void setOnClickListenerEdit(OnPopuClickListener l) {
        mOnClickListenerEdit = l;
    }

    public void setOnClickListenerAddBug(OnPopuClickListener l) {
        mOnClickListenerAddBug = l;
    }

    public void setOnClickListenerNFC(OnPopuClickListener l) {
        mOnClickListenerNFC = l;
    }

    public interface OnPopuClickListener {
        void onClick();
    }
}
