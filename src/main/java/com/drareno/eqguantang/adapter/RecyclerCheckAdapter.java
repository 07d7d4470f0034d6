/*
 * Binds a list of check-item maps to rows whose single layout holds four input sections (a
 * two-choice radio group, a pick list, a numeric field and free text), showing only the section
 * chosen by the item's ItemLogMode. Each row shows the saved ItemTextValue, or else the
 * DefaulValue. User edits flow through per-row watchers and listeners straight back into the same
 * maps, setting ItemTextValue and FaultTag and raising a shared modified flag. Callers read that
 * flag with isMod and the edited maps with getData. Each bind detaches the previous bind's
 * watchers before it sets any text.
 */
package com.drareno.eqguantang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class RecyclerCheckAdapter extends RecyclerView.Adapter<RecyclerCheckAdapter.HolderView> {
    private LayoutInflater mInflater;
    private Context mcontext;
    /**
     * Owned by the caller and edited in place; each map is one check item with keys such as
     * ItemName, ItemLogMode, SelItems, ItemTextValue, DefaulValue, FaultTag, ItemMax, ItemMin and
     * Unit.
     */
    private List<Map<String, Object>> mData;
    /**
     * Set to true by any user edit or choice, and never cleared in this class.
     */
    private boolean ismod = false;
    private DataBaseMethod dm;
    private SimpleDateFormat formatter, formatter2;

    public RecyclerCheckAdapter(Context mcontext, List<Map<String, Object>> mData) {
        mInflater = LayoutInflater.from(mcontext);
        this.mcontext = mcontext;
        this.mData = mData;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        dm = new DataBaseMethod(mcontext);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(HolderView h, final int position) {
        // Detaches the watcher left by the previous bind of this recycled holder; otherwise the
        // setText calls below would fire it and write this row's text into the map at the old
        // position.
        if (h.ed_text.getTag() instanceof TextWatcher) {
            h.ed_text.removeTextChangedListener((TextWatcher) h.ed_text.getTag());
        }
        if (h.ed.getTag() instanceof TextWatcher) {
            h.ed.removeTextChangedListener((TextWatcher) h.ed.getTag());
        }
        // Removed for the same reason, so the clearCheck and setChecked calls below store nothing.
        // A default shown as checked is therefore not written to the map until the user picks.
        h.gp.setOnCheckedChangeListener(null);

        // The mode string is trimmed and then parsed, so it must hold an integer. Mode 2 and codes
        // without a case leave the sections as the previous bind of this holder set them.
        switch (Integer.parseInt(((String) mData.get(position).get("ItemLogMode")).trim())) {//0正常异常,1下拉列表,3数值,4文字
            case 0://0正常异常
                //显示单选
                h.layout_ed.setVisibility(View.GONE);//数值
                h.layout_gp.setVisibility(View.VISIBLE);//是否
                h.layout_ed_text.setVisibility(View.GONE);//文字
                h.layout_list.setVisibility(View.GONE);//列表
                h.text_gp.setText((String) mData.get(position).get("ItemName"));

                // The saved value wins over the default; null, empty and the literal string "null"
                // all count as no value, and the other modes use the same order.
                String szx = (String) mData.get(position).get("ItemTextValue");
                String szg = (String) mData.get(position).get("DefaulValue");

                // SelItems is split on "/" into the two button labels. With fewer than two parts
                // the built-in pair is used, and any parts after the second are ignored, so
                // "On/Off/Other" gives On and Off.
                String[] selItems1 = ((String) mData.get(position).get("SelItems")).split("/");
                if (selItems1.length < 2) {
                    selItems1 = new String[]{"正常", "异常"};
                }
                h.b1.setText(selItems1[0]);
                h.b2.setText(selItems1[1]);

                // Resets the group so a recycled holder drops the previous row's choice; a value
                // matching neither label leaves both buttons unchecked.
                h.gp.clearCheck();
                if (szx != null && !szx.equals("") && !szx.equals("null")) {
                    if (selItems1[0].equals(szx)) {//0正常
                        h.b1.setChecked(true);
                    }
                    if (selItems1[1].equals(szx)) {//1故障
                        h.b2.setChecked(true);
                    }
                } else if (szg != null && !szg.equals("") && !szg.equals("null")) {
                    if (h.b1.getText().toString().equals(szg)) {//默认0正常
                        h.b1.setChecked(true);
                    }
                    if (h.b2.getText().toString().equals(szg)) {//默认1故障
                        h.b2.setChecked(true);//默认
                    }
                } else {
                    h.gp.clearCheck();
                }
                break;
            case 1:
                //显示下拉列表
                h.layout_ed.setVisibility(View.GONE);
                h.layout_gp.setVisibility(View.GONE);
                h.layout_ed_text.setVisibility(View.GONE);
                h.layout_list.setVisibility(View.VISIBLE);
                h.text_list.setText((String) mData.get(position).get("ItemName"));
                String szxlist = (String) mData.get(position).get("ItemTextValue");
                String szglist = (String) mData.get(position).get("DefaulValue");
                //显示值
                if (szxlist != null && !szxlist.equals("") && !szxlist.equals("null")) {// 已经选择的
                    h.bt_list.setText(szxlist);
                } else if (szglist != null && !szglist.equals("") && !szglist.equals("null")) {//默认的
                    h.bt_list.setText(szglist);
                } else {
                    h.bt_list.setText("");
                }
                // Split once per bind and captured by the click listener, so the dialog lists this
                // bind's options.
                final String selItems[] = ((String) mData.get(position).get("SelItems")).split("/");

                //显示下拉列表，并可选择
                h.bt_list.setTag(position);
                // The row position travels in the view's tag and is read back on click, so the
                // choice goes to the row this view was last bound to.
                h.bt_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = (int) v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                        // No option is preselected (-1). Picking one stores it, sets FaultTag,
                        // recolours the text and closes the dialog.
                        builder.setSingleChoiceItems(selItems, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //*开头的选项表示有故障
                                        TextView ted = (TextView) v.findViewById(R.id.item_check_list);
                                        mData.get(position).put("ItemTextValue", selItems[which]);
                                        // The stored value keeps its leading star, and the colour
                                        // shows the outcome: grey for a starred choice, orange for
                                        // any other.
                                        if (selItems[which].substring(0, 1).equals("*")) {
                                            mData.get(position).put("FaultTag", 1);
                                            ted.setTextColor(mcontext.getResources().
                                                    getColor(R.color.grey_mid));
                                        } else {
                                            mData.get(position).put("FaultTag", 0);
                                            ted.setTextColor(mcontext.getResources().
                                                    getColor(R.color.orange));
                                        }
                                        ted.setText(selItems[which]);
                                        ismod = true;
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });
                break;
            case 2:
                break;
            case 3://显示数值
                h.layout_ed.setVisibility(View.VISIBLE);
                h.layout_gp.setVisibility(View.GONE);
                h.layout_ed_text.setVisibility(View.GONE);
                h.layout_list.setVisibility(View.GONE);
                // Both bounds are trimmed without a null check, so numeric items need both keys.
                // They build the label: name Pressure, min 0, max 10 and unit MPa give
                // "Pressure(0~10) MPa".
                String itemmax1 = (String) mData.get(position).get("ItemMax");
                String itemmin1 = (String) mData.get(position).get("ItemMin");
                String danwei = (String) mData.get(position).get("Unit");
                String max = itemmax1.trim();
                String min = itemmin1.trim();
                // A missing unit or the literal "null" shows as nothing after the range.
                if (danwei==null||danwei.equals("null"))
                    danwei="";
                h.text_ed.setText((String) mData.get(position).get("ItemName") + "(" + min + "~" + max + ") " + danwei);

                String sz1 = (String) mData.get(position).get("ItemTextValue");
                String sz2 = (String) mData.get(position).get("DefaulValue");

                // Only the saved value is trimmed before display; the default is shown as stored.
                if (sz1 != null && !sz1.equals("") && !sz1.equals("null")) {
                    h.ed.setText(sz1.trim());
                } else if (sz2 != null && !sz2.equals("") && !sz2.equals("null")) {
                    h.ed.setText(sz2);
                } else {
                    h.ed.setText("");
                }
                break;
            case 4://显示文本
                h.layout_ed.setVisibility(View.GONE);
                h.layout_gp.setVisibility(View.GONE);
                h.layout_list.setVisibility(View.GONE);
                h.layout_ed_text.setVisibility(View.VISIBLE);
                h.text_ed_text.setText((String) mData.get(position).get("ItemName"));

                String sz3 = (String) mData.get(position).get("ItemTextValue");
                String sz4 = (String) mData.get(position).get("DefaulValue");
                if (sz3 != null && !sz3.equals("") && !sz3.equals("null")) {
                    h.ed_text.setText(sz3);
                } else if (sz4 != null && !sz4.equals("null")) {
                    h.ed_text.setText(sz4);
                } else {
                    h.ed_text.setText("");
                }
                break;
        }
        // Fresh watchers get this bind's position and are kept in the tags, which the next bind
        // uses to remove them. They are attached after the texts are set, so binding neither
        // writes to the map nor sets the modified flag. Both fields and the group get listeners
        // whatever the mode.
        MyEdTextWatcher textWatcher = new MyEdTextWatcher(h, position);
        h.ed_text.addTextChangedListener(textWatcher);
        h.ed_text.setTag(textWatcher);

        MyTextWatcher textWatcher2 = new MyTextWatcher(h, position);
        h.ed.addTextChangedListener(textWatcher2);
        h.ed.setTag(textWatcher2);

        h.gp.setOnCheckedChangeListener(new MyCheckedChangeListener(h, position));
    }

    //判断是否有修改
    public boolean isMod() {
        // True once the user has changed any row since this adapter was made.
        return ismod;
    }

    //获取改过的数据
    public List<Map<String, Object>> getData() {
        // Returns the list the adapter edits, so later edits show up in it too.
        return mData;
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, and binding picks the visible section, so viewType plays no
        // part.
        return new HolderView(mInflater.inflate(R.layout.gteq_item_check, parent, false));
    }

    /**
     * Looks up all four sections' views once per inflated row, so binding only toggles visibility
     * and sets text.
     */
    class HolderView extends RecyclerView.ViewHolder {

        public TextView text_gp;
        public TextView text_ed;
        public TextView text_ed_text;
        public TextView text_list;

        public LinearLayout layout_ed;
        public LinearLayout layout_gp;
        public LinearLayout layout_ed_text;
        public LinearLayout layout_list;
        public TextView bt_list;
        public EditText ed;
        public EditText ed_text;

        public RadioGroup gp;
        public RadioButton b1;
        public RadioButton b2;

        public HolderView(View view) {
            super(view);
            text_gp = (TextView) view.findViewById(R.id.text_gp);
            text_ed = (TextView) view.findViewById(R.id.text_ed);
            text_ed_text = (TextView) view.findViewById(R.id.text_ed_text);
            text_list = (TextView) view.findViewById(R.id.text_list);

            layout_ed = (LinearLayout) view.findViewById(R.id.layout_ed);
            layout_ed_text = (LinearLayout) view.findViewById(R.id.layout_ed_text);
            layout_gp = (LinearLayout) view.findViewById(R.id.layout_gp);
            layout_list = (LinearLayout) view.findViewById(R.id.layout_list);
            bt_list = (TextView) view.findViewById(R.id.item_check_list);
            ed = (EditText) view.findViewById(R.id.item_check_ed);
            ed_text = (EditText) view.findViewById(R.id.item_check_ed_text);
            gp = (RadioGroup) view.findViewById(R.id.item_check_gp);
            b1 = (RadioButton) view.findViewById(R.id.item_check_gp_bt1);
            b2 = (RadioButton) view.findViewById(R.id.item_check_gp_bt2);
        }

    }

    /**
     * 数值监听修改事件
     */
    class MyTextWatcher implements TextWatcher {
        /**
         * Fixed at bind time. The watcher is removed before its holder is rebound, so it keeps
         * writing to the row it was made for.
         */
        private int position = 0;// 适配器的页标
        HolderView h;

        public MyTextWatcher(HolderView h, int position) {
            this.h = h;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // The bounds are re-read from the map on every change and, as in binding, must be
            // non-null.
            String itemmax1 = (String) mData.get(position).get("ItemMax");
            String itemmin1 = (String) mData.get(position).get("ItemMin");
            String max = itemmax1.trim();
            String min = itemmin1.trim();

            // Below min gives FaultTag 2 and red, above max FaultTag 3 and red, otherwise FaultTag
            // 0 and black, with min tested first. With min 0 and max 10, 12 gives 3, -1 gives 2
            // and 5 gives 0. A bound counts only if it is non-empty and DecimalsHelper.isNumeric
            // accepts it, and text is parsed only against such a bound, so with no usable bound
            // any text is stored with FaultTag 0.
            try {
                //数值超出范围时标记故障
                if (min != null && !min.equals("") && !s.toString().equals("") && DecimalsHelper.isNumeric(min)
                        && Double.parseDouble(s.toString()) < Double.parseDouble(min)) {
                    mData.get(position).put("FaultTag", 2);
                    h.ed.setTextColor(Color.RED);
                } else if (max != null && !max.equals("") && !s.toString().equals("") && DecimalsHelper.isNumeric(max)
                        && Double.parseDouble(s.toString()) > Double.parseDouble(max)) {
                    h.ed.setTextColor(Color.RED);
                    mData.get(position).put("FaultTag", 3);
                } else {
                    mData.get(position).put("FaultTag", 0);
                    h.ed.setTextColor(Color.BLACK);
                }
            } catch (NumberFormatException e) {
                // Text that cannot be parsed as a number, other than a lone sign or point, is
                // cleared. This re-enters the watcher with empty text, which then stores "" below.
                if (!s.toString().matches("-?\\.?")) {
                    h.ed.setText("");
                    return;
                }
            }
            // Reached for numbers, for empty text and, via the catch, for a lone "-", "." or "-.";
            // those partial entries are stored as typed, with FaultTag unchanged.
            mData.get(position).put("ItemTextValue", s.toString());
            ismod = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Input containing a single quote drops that quote. The text change repeats this
            // for each further quote.
            int index = s.toString().indexOf("'");
            if (index > -1) {
                s.delete(index,index+1);
                return;
            }

        }
    }

    /**
     * 文本监听修改事件
     */
    class MyEdTextWatcher implements TextWatcher {
        HolderView h;
        int position;

        public MyEdTextWatcher(HolderView h, int position) {
            this.h = h;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        /**
         * The text is stored trimmed; clearing the field clears the value in the map.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Deleting a quote edits s and re-enters this method, so the value is stored only on
            // the pass that finds no quote left.
            int index = s.toString().indexOf("'");
            if (index > -1) {
                s.delete(index,index+1);
                return;
            }
            mData.get(position).put("ItemTextValue", s.toString().trim());
            ismod = true;
        }
    }

    /**
     * 是否选择查检
     */
    class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        HolderView h;
        int position;

        public MyCheckedChangeListener(HolderView h, int position) {
            this.h = h;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the two buttons are handled; a cleared group reports -1, which matches neither
            // case and writes nothing.
            switch (checkedId) {
                case R.id.item_check_gp_bt1://正常
                    ismod = true;
                    mData.get(position).put("FaultTag", 0);
                    // The stored value is the button label taken from SelItems, so the next bind
                    // of this row matches it and checks the same button.
                    mData.get(position).put("ItemTextValue", h.b1.getText().toString());
                    break;
                case R.id.item_check_gp_bt2://异常
                    ismod = true;
                    mData.get(position).put("FaultTag", 1);
                    mData.get(position).put("ItemTextValue", h.b2.getText().toString());
                    break;
            }
        }
    }
}
