/*
 * Shows each contact as a row with a photo or initials, its name and its first number, and gives
 * the sticky-header decoration one header per first letter. setList stamps each contact with the
 * index of the first row that shares its letter, and getHeaderId returns that index, so rows with
 * equal ids share one header. The grouping is only correct when names with the same first letter
 * are adjacent, as ContactsManager's case-insensitive sort leaves them.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.ContactsManager;
import com.drarilio.mobileextension.android.sip.models.Contact;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * Contact rows grouped by the first letter of the name. Each row's header id is the index of the
 * first row of its group.
 */
public class ContactsAdapter extends BaseRecyclerAdapter<Contact, ContactsAdapter.ContactViewHolder> implements StickyHeaderAdapter<ContactsAdapter.HeaderViewHolder> {

    /**
     * Taken once when the adapter is built; each bound row requests its photo through it.
     */
    private final ContactsManager contactsManager = SipManager.getInstance().getContactsManager();

    @Override
    protected int getRowLayoutId() {
        return R.layout.item_contact;
    }

    @Override
    protected ContactViewHolder getViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    @Override
    protected void bind(ContactViewHolder holder, Contact contact, int position) {
        holder.tvName.setText(contact.getName());
        // Only the first number is shown; ContactsManager never builds a contact without one.
        holder.tvNumber.setText(contact.getNumbers().get(0).getNumber());
        // The placeholder shows until a photo arrives, also on a recycled row.
        holder.ivPhoto.setImageResource(R.drawable.sh_empty_contact);
        if (contact.getImage() != null) {
            contactsManager.loadImage(bitmap -> holder.ivPhoto.setImageBitmap(bitmap), contact.getImage());
            // The initials are cleared when a photo is expected, so they do not draw over it.
            holder.tvIcon.setText("");
        } else {
            holder.tvIcon.setText(StringUtils.getIconText(contact.getName()));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Example: names Alex, anna and Bob at indexes 0, 1 and 2 give ids 0, 0 and 2, so Alex and
        // anna sit under an A header and Bob under B.
        return getItem(position).getHeaderPosition();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewholder, int position) {
        viewholder.tvTitle.setText(getLetter(getItem(position)));
    }

    @Override
    public void setList(ArrayList<Contact> list) {
        String previousLetter = "";
        int headerPosition = 0;
        for (int i = 0; i < list.size(); i++) {
            String letter = getLetter(list.get(i));
            if (!letter.equals(previousLetter)) {
                previousLetter = letter;
                headerPosition = i;
            }
            // The value is written on the shared Contact object, so it always reflects the latest
            // list passed here.
            list.get(i).setHeaderPosition(headerPosition);
        }
        super.setList(list);
    }

    private String getLetter(Contact contact) {
        // Trimmed and upper-cased, so " anna" and "Alex" both give A.
        return contact.getName().trim().substring(0, 1).toUpperCase();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvIcon;
        TextView tvName;
        TextView tvNumber;

        public ContactViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv_photo);
            tvIcon = view.findViewById(R.id.tv_icon);
            tvName = view.findViewById(R.id.tv_name);
            tvNumber = view.findViewById(R.id.tv_number);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }
}
