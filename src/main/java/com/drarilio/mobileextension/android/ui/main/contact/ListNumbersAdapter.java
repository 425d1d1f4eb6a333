/*
 * Lists a contact's phone numbers, one row per number, each with a call button. getRowLayoutId and
 * getViewHolder give BaseRecyclerAdapter the row_number layout and the holder type. bind shows
 * each number and hands it to the OnClickContact callback when its button is tapped.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.models.Contact;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

public class ListNumbersAdapter extends BaseRecyclerAdapter<Contact.Number, ListNumbersAdapter.ContactViewHolder> {

    /**
     * Read when a button is clicked, not at bind time, so it must be set before the user can tap;
     * ContactActivity sets it right after construction.
     */
    private OnClickContact onClickContact;

    public void setOnClickContact(OnClickContact onClickContact) {
        this.onClickContact = onClickContact;
    }

    @Override
    protected void bind(ContactViewHolder holder, Contact.Number item, int position) {
        String number = item.getNumber();
        holder.tvNumber.setText(number);
        // The listener captures this row's number; a recycled holder gets a fresh listener on each
        // bind, so taps never carry an old number.
        holder.ibAudioCall.setOnClickListener(v -> {
            onClickContact.onCall(number);
        });
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_number;
    }

    @Override
    protected ContactViewHolder getViewHolder(View root) {
        return new ContactViewHolder(root);
    }

    /**
     * Holds the number text and the call button for one row_number view, with both bound by id in
     * the constructor.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_number)
        TextView tvNumber;
        @BindView(R.id.b_audio_call)
        ImageButton ibAudioCall;

        public ContactViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }

    public interface OnClickContact {
        void onCall(String number);
    }
}
