/*
 * Shows a single-line input dialog: showdialog inflates an EditText, attaches a CheckEditWatcher
 * to it and shows an AlertDialog with confirm and close buttons. setTitle must be called before
 * showdialog, because the title is read only while the dialog is built. On confirm, the field's
 * current text goes to OnClickPositiveButton if one is set.
 */
package com.drareno.eqguantang.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.CheckEditWatcher;

public class Dialog_Edit {
    Context context;
    AlertDialog dialog;
    AlertDialog.Builder builder;
    String title;

    DialogInterface.OnClickListener listener1;
    DialogInterface.OnClickListener listener2;
    /**
     * Public and null until showdialog inflates it; callers can prefill it or read it after
     * showing.
     */
    public EditText ed;
    private CheckEditWatcher cked=new CheckEditWatcher();
    OnClickPositiveButton onClickPositiveButton;

    public Dialog_Edit(Context con) {
        context = con;
    }

    public void showdialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.gteq_dialog_edit, null);
        ed = (EditText) view.findViewById(R.id.dialog_text);
        // The watcher sees every text change in ed.
        ed.addTextChangedListener(cked);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClickPositiveButton != null) {
                    // The text is read at click time, so edits made by callers through ed are
                    // included.
                    onClickPositiveButton.onClick(ed.getText().toString());
                }
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }


    public void setTitle(String s) {
        title = s;
    }

    public void setPositiveButton(DialogInterface.OnClickListener l) {

        listener1 = l;
    }

    public void setNegativeButton(DialogInterface.OnClickListener l) {
        listener2 = l;
    }

    /**
     * Requires showdialog to have run first, since dialog is assigned there.
     */
    public void dismiss() {
        dialog.dismiss();
    }


    public void setOnClickPositiveButton(OnClickPositiveButton l) {
        onClickPositiveButton = l;
    }

    public interface OnClickPositiveButton {
        void onClick(String text);
    }


}
