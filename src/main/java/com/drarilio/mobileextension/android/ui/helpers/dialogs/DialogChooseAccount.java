/*
 * Lets the user pick one SIP account and hands it to the supplied callback. The constructor reads
 * the account list from the SipManager singleton. With exactly one account it calls the callback
 * at once and never builds or shows the dialog; otherwise it inflates the layout, fills a
 * RecyclerView through ChooseAccAdapter and shows itself. Choosing a row calls the callback and
 * then dismisses, while the cancel button dismisses without calling it.
 */
package com.drarilio.mobileextension.android.ui.helpers.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.interfaces.OnItemClick;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * Dialog select account
 */
public class DialogChooseAccount extends Dialog {

    @BindView(R.id.rv_list)
    RecyclerView recyclerView;
    private OnItemClick<Account> onItemClick;

    public DialogChooseAccount(Context context, OnItemClick<Account> onItemClick) {
        super(context);
        this.onItemClick = onItemClick;

        ArrayList<Account> list = SipManager.getInstance().getAccountsManager().getAccounts();
        // An empty list also takes the else branch, so the dialog then shows with no rows and only
        // cancel closes it.
        if (list.size() == 1) {
            this.onItemClick.onClick(list.get(0));
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_choose_account);
            // Replacing the default window background with a transparent one leaves only the
            // layout's own drawing visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Binding must come after setContentView, since recyclerView is looked up in the
            // inflated content.
            ButterKnife.bind(this);
            ChooseAccAdapter adapter = new ChooseAccAdapter();
            adapter.setOnItemClick(item -> {
                this.onItemClick.onClick(item);
                dismiss();
            });
            adapter.setList(list);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            show();
        }
    }

    @OnClick(R.id.b_cancel)
    public void onClickCancel() {
        dismiss();
    }

    /**
     * Select account RecyclerView adapter
     */
    public class ChooseAccAdapter extends BaseRecyclerAdapter<Account, ChooseAccAdapter.AccViewHolder> {

        @Override
        protected void bind(AccViewHolder viewHolder, Account item, int position) {
            // Each row displays only the account's full login.
            viewHolder.tvName.setText(item.getFullLogin());
        }

        @Override
        protected AccViewHolder getViewHolder(View rowView) {
            return new AccViewHolder(rowView);
        }

        @Override
        protected int getRowLayoutId() {
            return R.layout.row_choose_acc;
        }

        public class AccViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_name)
            TextView tvName;

            private AccViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
