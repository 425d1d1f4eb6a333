/*
 * Feeds Recent items to call-history rows and to the sticky date headers drawn by the decoration.
 * setList first stamps each recent with a header position, the index of the first item in its run
 * of equal header dates. getHeaderId returns that index, so the decoration draws one header per
 * run. onBindHeaderViewHolder takes the title from the row at the given position. Rows show a
 * photo loaded through ContactsManager, or a placeholder with initials when there is no image.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.recents;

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
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.ContactsManager;
import com.drarilio.mobileextension.android.sip.models.Recent;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

import java.util.ArrayList;

public class RecentsAdapter extends BaseRecyclerAdapter<Recent, RecentsAdapter.RecentViewHolder> implements StickyHeaderAdapter<RecentsAdapter.RecentHeaderViewHolder> {

    private final ContactsManager contactsManager;

    public RecentsAdapter() {
        // The contacts manager is looked up once per adapter and reused to load photos for every
        // row.
        contactsManager = SipManager.getInstance().getContactsManager();
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_recent;
    }

    @Override
    protected RecentViewHolder getViewHolder(View view) {
        return new RecentViewHolder(view);
    }

    @Override
    protected void bind(RecentViewHolder holder, Recent recent, int position) {
        holder.tvName.setText(recent.getName());
        holder.tvDate.setText(recent.getDate());
        holder.ivStatus.setImageResource(recent.getTypeRes());

        String image = recent.getImage();
        if (image != null) {
            // The bitmap arrives through the callback. The initials are cleared so a recycled row
            // keeps none from an earlier item.
            contactsManager.loadImage(bitmap -> holder.ivPhoto.setImageBitmap(bitmap), image);
            holder.tvIcon.setText("");
        } else {
            // Without an image, the placeholder drawable and the initials from the name stand in
            // for a photo.
            holder.ivPhoto.setImageResource(R.drawable.sh_empty_contact);
            holder.tvIcon.setText(StringUtils.getIconText(recent.getName()));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Rows in the same run of header dates share an id, so they group under one header.
        return getItem(position).getHeaderPosition();
    }

    @Override
    public RecentHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_recent_header, parent, false);
        return new RecentHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecentHeaderViewHolder viewholder, int position) {
        Recent recent = getItem(position);
        viewholder.tvTitle.setText(recent.getHeaderDate());
    }

    @Override
    public void setList(ArrayList<Recent> recents) {
        // Header positions must be set before super.setList takes the list, so getHeaderId reads
        // correct values.
        initializeHeaderPosition(recents);
        super.setList(recents);
    }

    // Each recent gets the index of the first item sharing its header date, used as its header id.
    private void initializeHeaderPosition(ArrayList<Recent> list) {
        String previousHeaderDate = "";
        int headerPosition = 0;
        // Example: header dates A, A, B, A give header positions 0, 0, 2, 3. Only the previous
        // date is compared, so a date that comes back after another one starts a new group.
        for (int i = 0; i < list.size(); i++) {
            Recent recent = list.get(i);
            if (!previousHeaderDate.equals(recent.getHeaderDate())) {
                previousHeaderDate = recent.getHeaderDate();
                headerPosition = i;
            }
            recent.setHeaderPosition(headerPosition);
        }
    }

    /**
     * Fields are package-private so RecentsAdapter$RecentViewHolder_ViewBinding can assign them.
     */
    public class RecentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_photo)
        ImageView ivPhoto;
        @BindView(R.id.iv_status)
        ImageView ivStatus;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_icon)
        TextView tvIcon;

        public RecentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class RecentHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Assigned by RecentsAdapter$RecentHeaderViewHolder_ViewBinding, then set by
         * onBindHeaderViewHolder to the header date.
         */
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public RecentHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
