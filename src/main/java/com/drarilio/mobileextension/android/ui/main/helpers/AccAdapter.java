/*
 * Feeds a RecyclerView with account rows plus, while there is room, one trailing add-account row.
 * setList appends a placeholder Account with id -1 when the list holds fewer than
 * SipManager.MAX_ACCOUNTS entries. getViewType tells the placeholder from real accounts by that
 * id, and onCreateViewHolder and onBindViewHolder pick the layout and click handler from it.
 * Clicks on account rows go to the OnItemClick listener with the bound Account, and clicks on the
 * placeholder go to the OnSimpleClick listener. Either listener may be unset, in which case the
 * click does nothing.
 */
package com.drarilio.mobileextension.android.ui.main.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.interfaces.OnItemClick;
import com.drarilio.mobileextension.android.helpers.interfaces.OnSimpleClick;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;

import java.util.ArrayList;
import java.util.List;

public class AccAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ACC = 1;
    private final int VIEW_TYPE_ADD_ACC = 2;

    /**
     * Id that marks the placeholder row. Any Account with this id is drawn as the add row.
     */
    private final int ID_NONE = -1;

    private List<Account> list = new ArrayList<>();

    private OnSimpleClick onAddAccClick;
    private OnItemClick<Account> onItemClick;

    public void setList(List<Account> list) {
        // The placeholder is added to the caller's list itself, which then becomes the adapter's
        // list, so the list must accept add. For example, a list of two accounts below the limit
        // becomes three items, the last being the add row. A list already at the limit gets no add
        // row.
        if (list.size() < SipManager.MAX_ACCOUNTS)
            list.add(new Account(ID_NONE));

        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnAddAccClick(OnSimpleClick onAddAccClick) {
        this.onAddAccClick = onAddAccClick;
    }

    public void setOnItemClick(OnItemClick<Account> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        Account item = list.get(position);
        return getViewType(item);
    }

    private int getViewType(Account obj) {
        return obj.getId() != ID_NONE ? VIEW_TYPE_ACC : VIEW_TYPE_ADD_ACC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ACC gets the add-account layout.
        if (viewType == VIEW_TYPE_ACC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_acc, parent, false);
            return new AccViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_acc, parent, false);
            return new AddAccViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The click lambdas capture this Account, so a click reports the account bound at that
        // time rather than looking the row up again.
        final Account refAccount = list.get(position);

        if (getViewType(refAccount) == VIEW_TYPE_ACC) {
            AccViewHolder h = (AccViewHolder) holder;
            String fullLogin = refAccount.getFullLogin();

            // Logins longer than 30 characters get a line break after each '@' so they wrap there.
            // A 35-character 'name@host' shows 'name@' on one line and the host below, while a
            // 30-character login stays on one line.
            String text = fullLogin.length() > 30 ? fullLogin.replace("@", "@\n") : fullLogin;
            h.tvName.setText(text);
            h.tvStatus.setText(SipStatus.getDescription(refAccount.getStatus()));
            // Only REGISTERED gets the green dot. Every other value, including unknown ones, shows
            // red.
            int img = refAccount.getStatus() == SipStatus.REGISTERED ? R.drawable.sh_circle_green : R.drawable.sh_circle_red;
            h.status.setBackgroundResource(img);
            h.itemView.setOnClickListener(view -> {
                if (onItemClick != null)
                    onItemClick.onClick(refAccount);
            });
        } else {
            // The placeholder row has no fields to fill; it only needs its click listener set on
            // each bind.
            holder.itemView.setOnClickListener(view -> {
                if (onAddAccClick != null)
                    onAddAccClick.onClick();
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class AddAccViewHolder extends RecyclerView.ViewHolder {

        private AddAccViewHolder(View view) {
            super(view);
        }
    }

    public class AccViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_status)
        View status;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_status)
        TextView tvStatus;

        /**
         * Fills status, tvName and tvStatus through AccAdapter$AccViewHolder_ViewBinding. The
         * returned Unbinder is not kept.
         */
        private AccViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
