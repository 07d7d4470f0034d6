/*
 * Shows a form dialog for a repair part, with four read-only labels filled from constructor
 * strings and three editable fields (old serial, new serial, count), which the nine-argument
 * constructor prefills. Callers construct it, optionally call setPosition and setOnSave, then call
 * showdialog, which inflates the layout, fills the views and builds the AlertDialog. On save, the
 * current text of the three fields plus the stored pos and position values go to the OnSave
 * callback. These are read at click time, so the setters also take effect when called after
 * showdialog.
 */
package com.drareno.eqguantang.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drareno.eqguantang.R;

public class AddRepairPJDialog {
    private String stitle = "";
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private TextView tv_name, tv_bh, tv_gg, tv_number;
    private EditText ed_oldsn, ed_newsn, ed_num;
    private String sname = "", sbar = "", sgg = "", snum = "";
    private String soldsn, snewsn, sednum;
    /**
     * The default -1 reaches onSave unchanged if setPosition is never called; it is passed as the
     * callback's fourth argument, named type there.
     */
    private int pos = -1;
    private int position = 0;
    private OnSave mOnSave;

    public AddRepairPJDialog(Context context) {
        this.context = context;
    }

    public AddRepairPJDialog(Context context, String title) {
        this.context = context;
        this.stitle = title;
    }

    /**
     * s1 to s4 fill the name, bar, gg and number labels in that order; the editable fields are not
     * set by this constructor.
     */
    public AddRepairPJDialog(Context context, String title, String s1, String s2, String s3, String s4) {
        this.context = context;
        this.stitle = title;
        this.sname = s1;
        this.sbar = s2;
        this.sgg = s3;
        this.snum = s4;
    }

    /**
     * s5, s6 and s7 prefill the old serial, new serial and count fields in that order; s4 only
     * labels the number, while s7 is the editable count.
     */
    public AddRepairPJDialog(Context context, String title, String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
        this.context = context;
        this.stitle = title;
        this.sname = s1;
        this.sbar = s2;
        this.sgg = s3;
        this.snum = s4;
        this.soldsn = s5;
        this.sednum = s7;
        this.snewsn = s6;
    }

    public void showdialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.gteq_dialog_add_repair_pj, null);
        tv_name = (TextView) view.findViewById(R.id.itemname);
        tv_bh = (TextView) view.findViewById(R.id.itembar);
        tv_gg = (TextView) view.findViewById(R.id.itemgg);
        tv_number = (TextView) view.findViewById(R.id.itemnum);
        ed_oldsn = (EditText) view.findViewById(R.id.dialog_oldsn);
        ed_newsn = (EditText) view.findViewById(R.id.dialog_newsn);
        ed_num = (EditText) view.findViewById(R.id.dialog_number);
        // Must run after the findViewById calls above, since both helpers write straight into
        // those views.
        setTextView(sname, sbar, sgg, snum);
        setEditText(soldsn, snewsn, sednum);

        builder = new AlertDialog.Builder(context);
        builder.setTitle(stitle);
        builder.setView(view);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnSave != null) {
                    // Example: after setPosition(2, 5), saving passes 2 as type and 5 as pos.
                    // AlertDialog closes itself after this handler returns, so no dismiss call is
                    // needed here.
                    mOnSave.onSave(ed_oldsn.getText().toString(), ed_newsn.getText().toString(), ed_num.getText().toString(), pos, position);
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

    private void setTextView(String s1, String s2, String s3, String s4) {
        tv_name.setText(s1);
        tv_bh.setText(s2);
        tv_gg.setText(s3);
        tv_number.setText(s4);
    }

    private void setEditText(String s1, String s2, String s3) {
        ed_oldsn.setText(s1);
        ed_newsn.setText(s2);
        ed_num.setText(s3);
    }

    public void setPosition(int pos, int position) {
        this.pos = pos;
        this.position = position;
    }

    public void setOnSave(OnSave onSave) {
        mOnSave = onSave;
    }

    public interface OnSave {
        void onSave(String soldSn, String snewsn, String num, int type, int pos);
    }
}
