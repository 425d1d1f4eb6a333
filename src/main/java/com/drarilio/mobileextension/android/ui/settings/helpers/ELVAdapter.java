/*
 * Backs an expandable list with one header row whose children are checkboxes, one per label in
 * child. Each checkbox starts from the matching entry in state. Toggling it writes back into that
 * same array through onCheckedChanged, so state must be at least as long as child. Each row view
 * is inflated fresh on every call, and convertView is never reused.
 */
package com.drarilio.mobileextension.android.ui.settings.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarilio.mobileextension.android.R;

public class ELVAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {

	private String group;
	private String[] child;
	/**
	 * Public and stored by reference, so toggles write into the array the caller passed in; index
	 * i belongs to child[i].
	 */
	public boolean[] state;
	private LayoutInflater layoutInflater;
	

	public ELVAdapter(Context context, String group, String[] child, boolean[] state){
		this.group = group;
		this.child = child;
		this.state = state;
		layoutInflater = LayoutInflater.from(context);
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
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return child[childPosition];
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
		convertView = layoutInflater.inflate(R.layout.elv_group_item, null);
		TextView textView = convertView.findViewById(R.id.tv_title);
		textView.setText(getGroup(groupPosition));
		// The right-side drawable is ic_triangle_left while expanded and ic_triangle_down while
		// collapsed; the zeros leave the other three sides empty.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,  isExpanded ? R.drawable.ic_triangle_left : R.drawable.ic_triangle_down, 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.elv_item, null);
		CheckBox checkBox = convertView.findViewById(R.id.cb_item);
		checkBox.setText(getChild(groupPosition, childPosition));
		// The freshly inflated checkbox has no listener yet, so restoring its checked state here
		// does not write back into state.
		checkBox.setChecked(state[childPosition]);
		// Positions ride on the checkbox tags so the one shared listener can tell which row fired;
		// for example, the third row gets key2 = 2 and writes state[2].
		checkBox.setTag(R.id.key1, groupPosition);
		checkBox.setTag(R.id.key2, childPosition);
		checkBox.setOnCheckedChangeListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// The group tag is read but not needed: there is only one group
			((Integer)buttonView.getTag(R.id.key1)).intValue();
			int childNumber = (Integer) buttonView.getTag(R.id.key2);
			state[childNumber] = isChecked;
		} catch (Exception e) {
			// A missing or wrongly typed tag throws before the write, so state is left unchanged
			// and the error is only logged.
			e.printStackTrace();
		}
	}
}
