/*
 * Builds the chat list and the open conversation from the SDK's message content provider and
 * exposes both as LiveData. updateChats turns getAllChats' one-message-per-peer result into Chat
 * rows, adding contact names and avatars. getMessagesLiveData opens a conversation whose messages
 * getMessages loads and marks as read. selectedNumber and messagesLiveData are shared state:
 * getMessagesLiveData sets them, removeMessagesLiveData clears them, and receivedMessage and
 * sendMessage read them to decide whether the open conversation must be reloaded as well as the
 * chat list.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.Chat;
import com.drarilio.mobileextension.android.sip.models.Contact;
import com.drarilio.mobileextension.android.sip.models.Message;

import java.util.ArrayList;
import java.util.HashSet;

import org.welrivel.api.SipMessage;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.utils.Log;

public class MessagesManager {

    /**
     * Filled only through postValue, so the refresh methods may run on any thread.
     */
    private MutableLiveData<ArrayList<Chat>> chatsLiveData = new MutableLiveData<>();
    /**
     * Both null until getMessagesLiveData is called and again after removeMessagesLiveData; a
     * non-null selectedNumber is what callers check before posting to messagesLiveData.
     */
    private MutableLiveData<ArrayList<Message>> messagesLiveData;
    private String selectedNumber;

    public LiveData<ArrayList<Chat>> getChatsLiveData() {
        return chatsLiveData;
    }

    public void updateChats() {
        ArrayList<SipMessage> messages = getAllChats(SipManager.getInstance().getAccountsManager().getAccounts());
        ContactsManager contactsManager = SipManager.getInstance().getContactsManager();
        String number;
        String name;
        String lastMessage;
        String date;
        String avatar;
        boolean isRead;

        ArrayList<Chat> list = new ArrayList<>();

        for (SipMessage message : messages) {
            // The chat's number is the minified remote number; it is also the display name unless
            // a contact matches it.
            name = number = StringUtils.minify(message.getRemoteNumber());
            avatar = null;
            Contact contact = contactsManager.findContact(number);
            if (contact != null) {
                name = contact.getName();
                avatar = contact.getImage();
            }
            lastMessage = message.getBody();
            date = StringUtils.formatMessageTime(message.getDate());
            isRead = message.isRead();

            Chat chat = new Chat(number, name, avatar, lastMessage, date, isRead);
            list.add(chat);
        }

        chatsLiveData.postValue(list);
    }

    /**
     * Returns one message per remote peer, the first the cursor yields for that peer, so the chat
     * preview depends on the provider's row order because the query passes no sort order. Messages
     * that no current account sent or received are skipped, so with no accounts the result is
     * empty.
     */
    public ArrayList<SipMessage> getAllChats(ArrayList<Account> accounts) {
        // The message URI is set up lazily before the first query.
        if (SipMessage.MESSAGE_URI == null) {
            SipMessage.initializeSipManagerAuthority(App.getApp());
        }

        ArrayList<SipMessage> messages = new ArrayList<>();
        HashSet<String> addedNumbers = new HashSet<>();
        Cursor mMessageCursor = App.getApp().getContentProvider().query(SipMessage.MESSAGE_URI, null,
                null, null, null);
        if (mMessageCursor != null) {
            try {
                if (mMessageCursor.getCount() > 0) {
                    mMessageCursor.moveToFirst();
                    do {
                        SipMessage message = new SipMessage(mMessageCursor);
                        // "SELF" marks an outgoing message: the account is matched on the sender
                        // and the peer is the recipient; for incoming messages the roles swap.
                        if (message.getFrom().equals("SELF")) {
                            for (Account account : accounts) {
                                if (message.getFullFrom().contains(account.getFullLogin())) {
                                    // Angle brackets are stripped so "<x>" and "x" count as the
                                    // same peer in addedNumbers.
                                    String to = message.getFullTo().replace("<", "").replace(">", "");
                                    if (!addedNumbers.contains(to)) {
                                        messages.add(message);
                                        addedNumbers.add(to);
                                    }
                                    // Stop at the first matching account so one message is never
                                    // added twice.
                                    break;
                                }
                            }
                        } else {
                            for (Account account : accounts) {
                                if (message.getFullTo().contains(account.getFullLogin())) {
                                    String from = message.getFullFrom().replace("<", "").replace(">", "");
                                    if (!addedNumbers.contains(from)) {
                                        messages.add(message);
                                        addedNumbers.add(from);
                                    }
                                    break;
                                }
                            }
                        }
                    } while (mMessageCursor.moveToNext());
                }
            } catch (Exception e) {
                // Any failure while reading rows ends the scan and keeps what was collected so
                // far; finally still closes the cursor.
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                mMessageCursor.close();
            }
        }
        return messages;
    }

    public void receivedMessage() {
        // Plays the default notification sound when one is available, then reloads the chat list
        // and, if a conversation is open, its messages.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(App.getApp(), ringtoneUri);
        if (ringtone != null) {
            ringtone.play();
        }

        updateChats();
        if (selectedNumber != null) {
            messagesLiveData.postValue(getMessages(selectedNumber));
        }
    }

    public LiveData<ArrayList<Message>> getMessagesLiveData(String number) {
        // Each call replaces the previous LiveData, so an observer of an earlier one stops getting
        // updates; only one conversation is tracked at a time.
        messagesLiveData = new MutableLiveData<>();
        selectedNumber = number;
        messagesLiveData.postValue(getMessages(number));
        return messagesLiveData;
    }

    public void removeMessagesLiveData() {
        selectedNumber = null;
        messagesLiveData = null;
    }

    /**
     * Unlike getAllChats, this compares the plain to and from values with number exactly, and
     * still requires the message to belong to a current account.
     */
    public ArrayList<Message> getMessages(String number) {
        if (SipMessage.MESSAGE_URI == null) {
            SipMessage.initializeSipManagerAuthority(App.getApp());
        }

        ArrayList<Account> accounts = SipManager.getInstance().getAccountsManager().getAccounts();

        ArrayList<SipMessage> messages = new ArrayList<>();
        Cursor mMessageCursor = App.getApp().getContentProvider().query(SipMessage.MESSAGE_URI, null,
                null, null, null);
        if (mMessageCursor != null) {
            try {
                if (mMessageCursor.getCount() > 0) {
                    mMessageCursor.moveToFirst();
                    do {
                        SipMessage message = new SipMessage(mMessageCursor);
                        if (message.getFrom().equals("SELF")) {
                            if (message.getTo().equals(number)) {
                                for (Account account : accounts) {
                                    if (message.getFullFrom().contains(account.getFullLogin())) {
                                        messages.add(message);
                                        break;
                                    }

                                }
                            }
                        } else if (message.getFrom().equals(number)) {
                            for (Account account : accounts) {
                                if (message.getFullTo().contains(account.getFullLogin())) {
                                    messages.add(message);
                                    break;
                                }
                            }
                        }
                    } while (mMessageCursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                mMessageCursor.close();
            }
        }

        ArrayList<Message> result = new ArrayList<>();
        AbtoPhone phone = App.getApp().getAbtoPhone();
        boolean anyMarkedAsRead = false;
        // Unread messages are marked read in the SDK as they are returned, so opening a
        // conversation clears its unread state.
        for (SipMessage message : messages) {
            if (!message.isRead()) {
                phone.setMessageRead(message, true);
                anyMarkedAsRead = true;
            }

            Message localMessage = new Message(message.getId(), message.isOutgoing(), message.getBodyContent(),
                    StringUtils.formatMessageTime(message.getDate()));
            result.add(localMessage);
        }

        // updateChats is posted rather than called, so the chat list refreshes after this method
        // returns; new Handler() binds to the calling thread's Looper and throws on a thread
        // without one.
        if (anyMarkedAsRead) {
            new Handler().post(this::updateChats);
        }
        return result;
    }

    public void sendMessage(long accountId, String message, String number) {
        try {
            // The number is normalized with minifyNumber before sending; a RemoteException is only
            // printed, and the delayed refresh below still runs.
            App.getApp().getAbtoPhone().sendTextMessage(accountId, message, StringUtils.minifyNumber(number));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The refresh runs 200 ms later on the calling thread's Looper; the open chat, if any, is
        // read at that moment.
        new Handler().postDelayed(() -> {
            updateChats();
            if (selectedNumber != null) {
                messagesLiveData.postValue(getMessages(selectedNumber));
            }
        }, 200);
    }

    public void deleteMessage(ArrayList<Message> messages) {
        AbtoPhone phone = App.getApp().getAbtoPhone();
        for (Message message : messages) {
            phone.removeMessage(message.getId());
        }
        // Only the chat list is refreshed here; the open conversation's LiveData keeps the deleted
        // messages until it is reloaded.
        updateChats();
    }
}
