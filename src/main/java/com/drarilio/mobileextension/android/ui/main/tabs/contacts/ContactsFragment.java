/*
 * Connects the contacts list, its sticky headers and the search field. Every change of the search
 * text, and every resume, runs ContactsManager.search again with the current query and replaces
 * the adapter's list. The empty-state view shows whenever that search finds nothing.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.SearchWidget;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.ui.helpers.BaseFragment;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.ui.main.contact.ContactActivity;

/**
 * Contacts tab: the device's contacts under sticky letter headers, filtered by the search bar. A
 * tap opens the contact, whose chosen number comes back to MainActivity for the keypad.
 */
public class ContactsFragment extends BaseFragment {

    private RecyclerView rvContacts;
    private View tvEmpty;
    private SearchWidget searchWidget;
    private ContactsAdapter adapter;
    private StickyHeaderDecoration decoration;
    /**
     * The last search text; onResume reuses it, so returning to the tab keeps the filter.
     */
    private String query = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvContacts = view.findViewById(R.id.rv_contacts);
        tvEmpty = view.findViewById(R.id.tv_empty);
        searchWidget = view.findViewById(R.id.search_widget);
        // A new view starts with an empty search field.
        query = "";

        rvContacts.setHasFixedSize(true);
        rvContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContactsAdapter();
        // The decoration reads header ids and letters from this adapter, so it must be the same
        // instance that is set on the RecyclerView.
        decoration = new StickyHeaderDecoration(adapter);
        rvContacts.addItemDecoration(decoration);
        adapter.setOnItemClick(contact -> {
            searchWidget.hideKeyboard();
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            intent.putExtra(ContactActivity.CONTACT_ID, contact.getId());
            // Started from the activity rather than from the fragment, so the result reaches
            // MainActivity's onActivityResult under KEY_EDIT_NUMBER.
            getActivity().startActivityForResult(intent, MainActivity.KEY_EDIT_NUMBER);
        });
        rvContacts.setAdapter(adapter);

        searchWidget.setOnChange(text -> {
            query = text;
            updateList();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up contacts changed from ContactActivity, which reloads them after an edit.
        updateList();
    }

    private void updateList() {
        // Header ids are item indexes, so the cached headers are dropped before a new list.
        decoration.clearHeaderCache();
        adapter.setList(SipManager.getInstance().getContactsManager().search(query));
        // Checked after setList, so the empty view follows the filtered list, for example a query
        // that matches no name or number.
        tvEmpty.setVisibility(adapter.getList().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
