/*
 * Shows the call history in a list with sticky date headers, reloading it on each resume so newly
 * logged calls appear. Every reload also clears missed-call notifications and the missed-call
 * count, hides the delete menu item when the list is empty, and shows a placeholder instead.
 * Tapping a row opens the contact screen for that number. The delete item asks for confirmation,
 * removes all call logs and reloads. onViewCreated must build the adapter and decoration before
 * onResume calls updateList, and the menu and list may be created in either order.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.recents;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.RecentHelper;
import com.drarilio.mobileextension.android.ui.helpers.BaseFragment;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.ui.main.contact.ContactActivity;

public class RecentFragment extends BaseFragment {

    /**
     * Both views are assigned by RecentFragment_ViewBinding, so they stay package-private rather
     * than private.
     */
    @BindView(R.id.rv_recent)
    RecyclerView rvRecent;
    @BindView(R.id.l_empty_list)
    LinearLayout lEmptyList;
    private RecentsAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs; updateList and onCreateOptionsMenu each set its
     * visibility, because either may run first.
     */
    private MenuItem menuDelete;
    private RecentHelper recentHelper;
    /**
     * Kept so updateList can drop cached header views: header ids are list indexes, so after a
     * reload a cached id could otherwise show an old date.
     */
    private StickyHeaderDecoration decoration;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recentHelper = new RecentHelper();
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    private void initAdapter() {
        rvRecent.setHasFixedSize(true);
        rvRecent.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecentsAdapter();
        // The decoration takes its header ids and header views from the same adapter that holds
        // the rows.
        decoration = new StickyHeaderDecoration(adapter);
        rvRecent.addItemDecoration(decoration);
        adapter.setOnItemClick(recent -> {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            intent.putExtra(ContactActivity.CONTACT_ID, recent.getContactId());
            intent.putExtra(ContactActivity.NUMBER, recent.getNumber());
            intent.putExtra(ContactActivity.IS_RECENT, true);
            // Started on the activity, not the fragment, so the result goes to the activity's
            // onActivityResult under KEY_EDIT_NUMBER.
            getActivity().startActivityForResult(intent, MainActivity.KEY_EDIT_NUMBER);
        });
        rvRecent.setAdapter(adapter);
    }

    private void updateList() {
        // Cleared before the new list is set, so headers are rebuilt from the new items.
        decoration.clearHeaderCache();
        adapter.setList(recentHelper.getRecentsList());
        boolean empty = adapter.getList().isEmpty();
        if (menuDelete != null)
            menuDelete.setVisible(!empty);
        lEmptyList.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Any reload of this tab counts as seeing missed calls, so both the notification and the
        // manager's count are reset.
        NotifManager.getManager().clearMissedCalls();
        SipManager.getInstance().getMissedCallsManager().clearMissedCalls();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recents, menu);
        menuDelete = menu.findItem(R.id.menu_delete);
        // The adapter is null if the menu is built before onViewCreated; updateList will then set
        // visibility later.
        if (adapter != null)
            menuDelete.setVisible(!adapter.getList().isEmpty());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_delete)
            return super.onOptionsItemSelected(item);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_all_call_logs)
                .setPositiveButton(R.string.yes, (dialog1, which) -> deleteRecent())
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    private void deleteRecent() {
        // The reload afterwards shows the empty placeholder and hides the delete item.
        App.getApp().getAbtoPhone().removeAllCallLogs();
        updateList();
    }

}
