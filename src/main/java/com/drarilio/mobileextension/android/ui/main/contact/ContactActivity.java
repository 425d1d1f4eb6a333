/*
 * Shows either one contact's phone numbers or the call history for one number, and hands a chosen
 * number back to the screen that started it. onCreate reads the intent extras. IS_RECENT picks
 * between a recents list with sticky date headers and a list of the contact's numbers. initContact
 * then fills the header views and the list from ContactsManager and RecentHelper. A picked number,
 * whether from a list row or the audio-call menu item, goes through call and is returned as the
 * activity result. Adding or editing the contact is done by the system contacts app; whenever a
 * started activity returns, the contacts are reloaded and initContact runs again.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.ContactsManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.RecentHelper;
import com.drarilio.mobileextension.android.sip.models.Contact;
import com.drarilio.mobileextension.android.sip.models.Recent;
import com.drarilio.mobileextension.android.ui.main.MainActivity;

import java.util.ArrayList;

public class ContactActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate: NUMBER is the number shown in recent mode, CONTACT_ID is
     * the contact row id, and IS_RECENT selects the mode.
     */
    public static final String NUMBER = "NUMBER";
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String IS_RECENT = "IS_RECENT";
    private RecentForContactAdapter recentAdapter;
    private ListNumbersAdapter numbersAdapter;
    private StickyHeaderDecoration stickyHeaderDecoration;

    private ContactsManager contactsManager;
    private RecentHelper recentHelper;
    /**
     * Contact row id, or -1 when none is known. initContact may fill it from a lookup by number or
     * reset it to -1, and the edit and add actions branch on it.
     */
    private long contactId;
    /**
     * Fixed in onCreate; only the adapter for this mode is created, so the other adapter field
     * stays null.
     */
    private boolean isRecent;
    /**
     * Set only in recent mode; it stays null in contact mode.
     */
    private String recentNumber;

    @BindView(R.id.toolbar_root)
    Toolbar toolbar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.recycle_view)
    RecyclerView recyclerView;
    @BindView(R.id.b_edit)
    ImageButton bEdit;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Binding must come before initToolbar, which reads the bound toolbar field.
        ButterKnife.bind(this);

        initToolbar();

        contactsManager = SipManager.getInstance().getContactsManager();
        recentHelper = new RecentHelper();
        // A missing extra gives -1, the same "no contact" value used everywhere below.
        contactId = getIntent().getLongExtra(CONTACT_ID, -1);
        isRecent = getIntent().getBooleanExtra(IS_RECENT, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (isRecent) {
            recentNumber = getIntent().getStringExtra(NUMBER);

            recentAdapter = new RecentForContactAdapter();
            // The decoration asks recentAdapter for header ids and header views to draw the date
            // groups.
            stickyHeaderDecoration = new StickyHeaderDecoration(recentAdapter);
            recyclerView.addItemDecoration(stickyHeaderDecoration);
            recyclerView.setAdapter(recentAdapter);
        } else {
            // Contact mode has no add or edit button; editing there goes through the menu.
            bEdit.setVisibility(View.GONE);
            numbersAdapter = new ListNumbersAdapter();
            // A tap on a number row's call button ends this screen with that number as the result.
            numbersAdapter.setOnClickContact(this::call);
            recyclerView.setAdapter(numbersAdapter);
        }

        // Runs after the adapters exist, because it fills whichever one this mode created.
        initContact();
    }

    /**
     * Does not dial. It returns the number under KEY_NUMBER with RESULT_OK and closes this
     * screen.
     */
    private void call(String number) {
        Intent intent = new Intent();
        intent.putExtra(MainActivity.KEY_NUMBER, number);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Looks the contact up by id when one is known, or by recentNumber in recent mode, then sets
     * the header views to match. In recent mode a match fills contactId, while a miss resets it to
     * -1 and shows the add-contact button, so onClickEdit inserts instead of editing. The recents
     * for the number are reloaded each time. In contact mode the numbers list is filled only when
     * the contact exists. onActivityResult calls this again, so the recent branch sets visibility
     * in both directions.
     */
    private void initContact() {
        Contact contact = null;
        if (isRecent) {
            if (contactId != -1) {
                contact = contactsManager.findContact(contactId);
            } else {
                contact = contactsManager.findContact(recentNumber);
            }
            tvNumber.setText(recentNumber);

            if (contact != null) {
                if (contactId == -1) {
                    contactId = contact.getId();
                }
                bEdit.setImageResource(R.drawable.ic_edit);
                tvName.setVisibility(View.VISIBLE);
                bEdit.setVisibility(View.GONE);
            } else {
                bEdit.setImageResource(R.drawable.ic_add_contact);
                bEdit.setVisibility(View.VISIBLE);
                contactId = -1;
                tvName.setVisibility(View.GONE);
            }

            ArrayList<Recent> list = recentHelper.getRecentsList(recentNumber);
            // Cached header views belong to the old positions; clearing them before the new list
            // keeps stale date titles from being drawn.
            stickyHeaderDecoration.clearHeaderCache();
            recentAdapter.setList(list);
        } else {
            contact = contactsManager.findContact(contactId);

            if (contact != null) {
                numbersAdapter.setList(contact.getNumbers());
                tvNumber.setVisibility(View.GONE);
            }
        }

        if (contact != null) {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(contact.getName());
            if (contact.getImage() != null) {
                // The bitmap comes back through a callback that sets the avatar. If the contact
                // has no image, the avatar keeps whatever it showed before.
                contactsManager.loadImageContactInfo(bitmap -> ivAvatar.setImageBitmap(bitmap), contact.getImage());
            }
        }
    }

    /**
     * Shows the home button as "up" and hides the title, so only the bound toolbar views show
     * contact details.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("");
    }

    /**
     * The menu resource follows the mode chosen in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (isRecent) {
            menuInflater.inflate(R.menu.menu_recent_info, menu);
        } else {
            menuInflater.inflate(R.menu.menu_contact_info, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like the back button.
                super.onBackPressed();
                return true;
            case R.id.edit:
                Intent intentEdit = new Intent(Intent.ACTION_EDIT);
                intentEdit.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                // Request code 1 is not checked; onActivityResult refreshes for any code.
                startActivityForResult(intentEdit, 1);
                return true;
            case R.id.audio_call:
                // recentNumber is passed through StringUtils.minifyNumber and then returned as the
                // result through call.
                call(StringUtils.minifyNumber(recentNumber));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inserts a new contact prefilled with recentNumber when contactId is -1; otherwise opens the
     * existing contact for editing.
     */
    @OnClick(R.id.b_edit)
    public void onClickEdit() {
        if (contactId == -1) {
            Intent intentAdd = new Intent(Intent.ACTION_INSERT);
            intentAdd.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intentAdd.putExtra(ContactsContract.Intents.Insert.PHONE, recentNumber);
            // A contacts-app extra that closes the editor once the save completes, so the user
            // lands back here.
            intentAdd.putExtra("finishActivityOnSaveCompleted", true);
            startActivityForResult(intentAdd, 1);
        } else {
            Intent intentEdit = new Intent(Intent.ACTION_EDIT);
            intentEdit.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            startActivityForResult(intentEdit, 1);
        }
    }

    /**
     * Reloads the contacts and redraws for every result, including a cancel, so edits made in the
     * contacts app show up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        contactsManager.initialize();
        initContact();
    }
}
