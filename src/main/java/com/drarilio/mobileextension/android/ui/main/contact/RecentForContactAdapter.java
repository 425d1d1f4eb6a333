/*
 * Lists the recent calls for one number, grouped under sticky date headers. setList stamps each
 * Recent with the index of the first item in its date group before the base adapter stores the
 * list. StickyHeaderDecoration then treats rows with equal getHeaderId as one group. For each
 * group it creates a header with onCreateHeaderViewHolder and titles it with
 * onBindHeaderViewHolder.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.models.Recent;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

import java.util.ArrayList;

public class RecentForContactAdapter extends BaseRecyclerAdapter<Recent, RecentForContactAdapter.RecentViewHolder> implements StickyHeaderAdapter<RecentForContactAdapter.RecentHeaderViewHolder> {

    /**
     * Shows the caller name, the date and an icon resource chosen by the item's call type.
     */
    @Override
    protected void bind(RecentViewHolder holder, Recent item, int position) {
        holder.tvName.setText(item.getName());
        holder.tvDate.setText(item.getDate());
        holder.ivStatus.setImageResource(item.getTypeRes());
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_recent_for_contact;
    }

    @Override
    protected RecentViewHolder getViewHolder(View root) {
        return new RecentViewHolder(root);
    }

    /**
     * Returns the index of the first item in this row's date group, so all rows in a group share
     * one id.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getHeaderPosition();
    }

    @Override
    public RecentHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_header, parent, false);
        return new RecentHeaderViewHolder(view);

    }

    /**
     * Every row in a group has the same header date, so any position within the group yields the
     * same title.
     */
    @Override
    public void onBindHeaderViewHolder(RecentHeaderViewHolder viewholder, int position) {
        Recent recent = getItem(position);
        viewholder.tvTitle.setText(recent.getHeaderDate());
    }

    /**
     * Header positions are set before super.setList so they exist before the decoration asks for
     * header ids.
     */
    @Override
    public void setList(ArrayList<Recent> list) {
        initializeHeaderPosition(list);
        super.setList(list);
    }

    /**
     * Compares each item only with the previous date. For example, dates A, A, B, A give positions
     * 0, 0, 2, 3, so a repeated date that is not adjacent starts a new group. An empty list
     * changes nothing.
     */
    private void initializeHeaderPosition(ArrayList<Recent> list) {
        String previousHeaderDate = "";
        int headerPosition = 0;
        int listPosition = 0;

        for (Recent recent : list) {
            if (!previousHeaderDate.equals(recent.getHeaderDate())) {
                previousHeaderDate = recent.getHeaderDate();
                headerPosition = listPosition;
            }

            recent.setHeaderPosition(headerPosition);
            listPosition += 1;
        }
    }

    /**
     * Holds the date, name and status icon views of one row_recent_for_contact view.
     */
    public class RecentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_status)
        ImageView ivStatus;

        public RecentViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }

    /**
     * Holds the title view of one row_recent_header view created by onCreateHeaderViewHolder.
     */
    public class RecentHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;

        public RecentHeaderViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }
}
