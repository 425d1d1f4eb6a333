/*
 * Registers alice and drives MessagesManager through its public calls. A text to bob is checked as
 * the MESSAGE that reaches the peer, and a hand-built MESSAGE from carol must be answered 200, add
 * a second unread chat and start one notification sound player. Reading carol's messages marks
 * every chat read, deleting them removes her chat, and a text sent just before the messages
 * LiveData is removed must still be stored. The second test checks that a text to an empty number
 * sends nothing and leaves chats and stored messages as they were.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Chat;
import com.drarilio.mobileextension.android.sip.models.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Text messages through MessagesManager's public calls. */
public class MessagesManagerTest extends SipTestBase {

    @Test
    public void sendsReceivesListsReadsAndDeletes() throws Exception {
        registerFromLogin("alice");
        SipManager sip = SipManager.getInstance();
        MessagesManager messages = sip.getMessagesManager();
        AtomicReference<ArrayList<Chat>> chats = new AtomicReference<>();
        // observeForever keeps the latest chat list in the reference without a lifecycle owner.
        messages.getChatsLiveData().observeForever(chats::set);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Stream indexes 0 to 9 get volume 5, so none is at zero when the notification sound
        // plays.
        for (int stream = 0; stream < 10; stream++) audio.setStreamVolume(stream, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player's shadow is collected; exactly one is expected after carol's
        // message.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Media info with a duration of 500 ms and a preparation delay of 0 is registered for the
        // default notification sound, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));

        // Bob's messages LiveData is opened before the first send, as an open chat screen would
        // have it.
        messages.getMessagesLiveData("bob");
        messages.sendMessage(sip.getAccountsManager().getAccounts().get(0).getId(), "hello bob", "bob");
        String sent = peer.awaitRequest("MESSAGE", 2000);
        assertEquals("hello bob", SipPeer.body(sent));
        assertTrue(SipPeer.header(sent, "To").contains("sip:bob@" + peer.domain()));

        // Fixed branch, tag and Call-ID; the From user carol becomes the chat's number.
        String head = "MESSAGE sip:alice@127.0.0.1 SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + peer.domain() + ";branch=z9hG4bKmsg1\r\nMax-Forwards: 70\r\n"
                + "From: <sip:carol@" + peer.domain() + ">;tag=c1\r\nTo: <sip:alice@" + peer.domain() + ">\r\n"
                + "Call-ID: msg1@127.0.0.1\r\nCSeq: 1 MESSAGE\r\nContent-Type: text/plain\r\n";
        peer.send(SipPeer.content(head, "hi alice"), appAddress());
        assertTrue(peer.awaitResponse("MESSAGE", 2000).startsWith("SIP/2.0 200"));
        // Bob's chat from the sent text plus carol's make two.
        waitFor(() -> chats.get() != null && chats.get().size() == 2);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The order of chats is not fixed, so carol's chat is picked by its number.
        Chat carol = chats.get().get(chats.get().get(0).getNumber().equals("carol") ? 0 : 1);
        assertEquals("hi alice", carol.getLastMessage());
        assertFalse(carol.isRead());

        // This call is what marks carol's chat read, as the wait below checks.
        ArrayList<Message> read = messages.getMessages("carol");
        assertEquals(1, read.size());
        waitFor(() -> chats.get().stream().allMatch(Chat::isRead));

        // Deleting carol's only message removes her chat, leaving bob's.
        messages.deleteMessage(read);
        waitFor(() -> chats.get().size() == 1);
        assertEquals("bob", chats.get().get(0).getNumber());
        assertTrue(messages.getMessages("carol").isEmpty());

        // sent, and the chat left before the refresh 200 ms later
        messages.sendMessage(sip.getAccountsManager().getAccounts().get(0).getId(), "bye bob", "bob");
        messages.removeMessagesLiveData();
        idle(300);
        // Two: "hello bob" and "bye bob", so the send was kept although the chat was left.
        assertEquals(2, messages.getMessages("bob").size());
    }

    @Test
    public void textToEmptyNumberIsRefusedAndChatsStayAsTheyWere() throws Exception {
        registerFromLogin("alice");
        MessagesManager messages = SipManager.getInstance().getMessagesManager();
        AtomicReference<ArrayList<Chat>> chats = new AtomicReference<>();
        messages.getChatsLiveData().observeForever(chats::set);
        // The id of the only account, the one registered from the login form.
        long account = accounts().get(0).getId();
        messages.getMessagesLiveData("bob");
        messages.sendMessage(account, "hello bob", "bob");
        assertNotNull(peer.awaitRequest("MESSAGE", 2000));

        // An empty number is passed as the recipient.
        messages.sendMessage(account, "hello nobody", "");
        idle(300);
        // The 300 ms idle above plus a 500 ms wait must bring no MESSAGE to the peer.
        assertNull(peer.awaitRequest("MESSAGE", 500));
        // The chat list still holds only bob; no chat was made for the empty number.
        assertEquals(List.of("bob"), chats.get().stream().map(Chat::getNumber).collect(Collectors.toList()));
        assertEquals(1, messages.getMessages("bob").size());
    }
}
