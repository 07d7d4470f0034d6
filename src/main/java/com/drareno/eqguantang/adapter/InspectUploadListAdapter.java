/*
 * Backs a two-level checkable list: each group map and each child map holds a "name" shown in its
 * row and a Boolean "check" that mirrors its checkbox. setData installs the groups together with a
 * parallel list of child lists, where childArray.get(i) belongs to group i. Checking a child
 * writes only that child's flag; checking a group writes the group flag and all its children's
 * flags and refreshes the list, and setAllChecked does the same for every group. Callers read the
 * selection back through getGroupArray and getChildArray, which return the live lists.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectUploadListAdapter extends BaseExpandableListAdapter{
    Context mcontext;
    private LayoutInflater mInflater;
    /**
     * Starts empty so the group count is zero before setData is called.
     */
    private List<Map<String, Object>> groupArray = new ArrayList<Map<String, Object>>();
    /**
     * Must hold one list per group, in the same order as groupArray, because child lookups index
     * it by group position.
     */
    private List<List<Map<String, Object>>> childArray = new ArrayList<List<Map<String, Object>>>();
    /**
     * Scratch holders for the child row and the group row being bound; each is overwritten on
     * every call.
     */
    public HolderView holder = null;
    public HolderView holder2 = null;

    /**
     * 自定义控件集合
     */
    public class HolderView {
        public TextView name;
        public CheckBox ck;
    }

    public InspectUploadListAdapter(Context context) {
        mcontext = context;
        mInflater = LayoutInflater.from(mcontext);
    }

    /**
     * 为适配器填充数据
     */
    public void setData(List<Map<String, Object>> groupArray,
                        List<List<Map<String, Object>>> childArray) {
        // Both lists are kept by reference, so the flags written by the listeners and
        // setAllChecked land in the caller's maps.
        this.groupArray = groupArray;
        this.childArray = childArray;
        notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * 取得父类所拥有的子类观数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return childArray.get(groupPosition).size();
    }

    /**
     * 返回子菜单所拥有的数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArray.get(groupPosition).get(childPosition);
    }

    /**
     * 返回子菜单id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position serves as the id; hasStableIds returns false, so the list does not
        // count on ids staying fixed.
        return childPosition;
    }

    /**
     * 为每个子菜单设置视图
     */
    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Reused child rows get a fresh listener for their new position, and newly inflated rows
        // get one as well.
        View v = null;
        // 判断目前所在的子菜单状态
        if (convertView != null) {
            v = convertView;
            holder = (HolderView) v.getTag();
            // The listener is swapped before setChecked below; if the check state changes, the new
            // listener writes that same value back into this child's map, so no other row is
            // touched.
            holder.ck.setOnCheckedChangeListener(new Child_CheckBoxChangeListener(groupPosition, childPosition));
        } else {
            v = mInflater.inflate(R.layout.gteq_item_uploadlist_inspect, null);
            holder = new HolderView();
            holder.name = (TextView) v.findViewById(R.id.text_name);
            holder.ck = (CheckBox) v.findViewById(R.id.item_check);
            v.setTag(holder);
            holder.ck.setOnCheckedChangeListener(new Child_CheckBoxChangeListener(groupPosition, childPosition));
        }
        if ((childArray.get(groupPosition).get(childPosition)) != null) {
            holder.name.setText((String) childArray.get(groupPosition)
                    .get(childPosition).get("name"));// 名称
            // A child map without a Boolean "check" fails here when the value is unboxed.
            holder.ck.setChecked((Boolean) childArray.get(groupPosition)
                    .get(childPosition).get("check"));
        }
        return v;
    }

    /**
     * 取得主菜单所拥有的对象
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    /**
     * 取得主菜单的id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 取得主菜单的个数
     */
    @Override
    public int getGroupCount() {
        return groupArray.size();
    }


    /***
     * 为每个主菜单设置视图
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        View v = null;
        if (convertView != null) {
            v = convertView;
            holder2 = (HolderView) v.getTag();
            holder2.ck.setTag(groupPosition);
            // The old listener is removed so that setChecked below does not fire it; the listener
            // is attached again after binding.
            holder2.ck.setOnCheckedChangeListener(null);
        } else {
            v = mInflater.inflate(R.layout.gteq_item_group_check, null);
            holder2 = new HolderView();
            holder2.name = (TextView) v.findViewById(R.id.text_name);
            holder2.ck = (CheckBox) v.findViewById(R.id.item_check);
            v.setTag(holder2);
        }

        if ((groupArray.get(groupPosition)) != null) {
            holder2.name.setText((String) groupArray.get(groupPosition).get(
                    "name"));// 名称
            // For recycled rows the listener was cleared above, and new rows have none yet, so
            // this setChecked does not run Group_CheckBoxChangeListener, which would otherwise
            // rewrite the children and call notifyDataSetChanged while binding.
            holder2.ck.setChecked((Boolean) groupArray.get(groupPosition).get(
                    "check"));
        }
        // The tag carries the group position that the listener reads when the box is tapped.
        holder2.ck.setTag(groupPosition);
        holder2.ck.setOnCheckedChangeListener(new Group_CheckBoxChangeListener(holder2));


        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /*
     * 外部获取适配器数据集合
     */
    public List<Map<String, Object>> getGroupArray() {
        return groupArray;
    }

    public List<List<Map<String, Object>>> getChildArray() {
        return childArray;
    }

    /**
     * 全选与反选
     */
    public void setAllChecked(boolean ischecked) {
        // Example: with two groups holding three and zero children, setAllChecked(true) sets 2
        // group flags and 3 child flags, then redraws once; childArray needs at least as many
        // lists as groupArray.
        if (groupArray != null) {

            if (ischecked) {

                for (int i = 0; i < groupArray.size(); i++) {
                    groupArray.get(i).put("check", true);
                    for (int j = 0; j < childArray.get(i).size(); j++) {
                        childArray.get(i).get(j).put("check", true);
                    }

                }
            } else {
                for (int i = 0; i < groupArray.size(); i++) {
                    groupArray.get(i).put("check", false);
                    for (int j = 0; j < childArray.get(i).size(); j++) {
                        childArray.get(i).get(j).put("check", false);
                    }

                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Fixed to one child's positions when it is created; getChildView makes a new one on each
     * bind, so a recycled row writes to the child it now shows.
     */
    class Child_CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int groupPosition;
        private int childPosition;

        Child_CheckBoxChangeListener(int groupPosition, int childPosition) {

            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            childArray.get(groupPosition).get(childPosition).put("check", isChecked);

        }
    }


    /**
     * Reads the group position from the checkbox tag when the box is tapped instead of storing it,
     * so it follows the tag that getGroupView last set.
     */
    class Group_CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        HolderView holderView;

        Group_CheckBoxChangeListener(HolderView hd) {

            this.holderView = hd;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is an Integer set in getGroupView; unboxing it gives the group index.
            int tag = (Integer) holderView.ck.getTag();
            groupArray.get(tag).put("check", isChecked);

            int size = childArray.get(tag).size();
            for (int i = 0; i < size; i++) {
                childArray.get(tag).get(i).put("check", isChecked);
            }
            // Redraw so that expanded child rows show the new flags.
            notifyDataSetChanged();

        }
    }

}
