/*
 * Backs an ExpandableListView with one group header and a checkbox for each child string, using
 * the caller's boolean array as each child's checked state. getChildView sets a checkbox from
 * state and tags it with its group and child positions. onCheckedChanged reads the child tag back
 * and writes the new value into the same array, so the caller sees changes through state. Group
 * and child rows are inflated anew on every call rather than by reusing convertView.
 */
package kr.dorretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import kr.dorretix.R;

public class ELVAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {

    private String group;
    private String[] child;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied. It must be at least as long as child, because getChildView
     * indexes it by child position.
     */
    public boolean[] state;

    public ELVAdapter(Context context, String group, String[] child, boolean[] state) {
        this.group = group;
        this.child = child;
        this.state = state;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // A single group, so the group positions passed to the methods below are 0.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return group;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return child[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.elv_group_item, null);
        TextView tGroup = (TextView) v.findViewById(R.id.tv);
        tGroup.setText(getGroup(groupPosition));
        // The right-side drawable follows expansion: ic_triangle_left while expanded,
        // ic_triangle_down while collapsed.
        tGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isExpanded ? R.drawable.ic_triangle_left : R.drawable.ic_triangle_down, 0);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.elv_item, null);

        CheckBox ch = (CheckBox) v.findViewById(R.id.cb);

        ch.setText(getChild(groupPosition, childPosition));
        // The checked state is set before the listener is attached, so this initial value does not
        // reach onCheckedChanged.
        ch.setChecked(state[childPosition]);
        // The tags carry the positions to the shared listener, which has no other way to tell
        // which child changed.
        ch.setTag(R.id.key1, new Integer(groupPosition));
        ch.setTag(R.id.key2, new Integer(childPosition));

        ch.setOnCheckedChangeListener(this);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // If a tag is missing, unboxing null throws; the exception is printed and state stays
        // unchanged.
        try {
            int gr = (Integer) buttonView.getTag(R.id.key1);
            int ch = (Integer) buttonView.getTag(R.id.key2);
            state[ch] = isChecked;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
