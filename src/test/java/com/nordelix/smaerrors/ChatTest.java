/*
 * Seeds twelve messages after a reset, opens the chat through MainActivity's button and takes the
 * adapter from the static list. Message 2 is image-only and message 11 quotes m0. row scrolls to a
 * position and runs the looper so that its holder is laid out before it is read. send types text,
 * taps send and lets the push come back as a row. The tests cover the listed rows and the stored
 * last time, sending, the selection count, replying, jumping to a quote, hiding, zooming an image
 * and recycled rows.
 */
package com.nordelix.smaerrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat, opened from MainActivity, on messages put in the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private MainActivity main;
    private ChatActivity chat;
    private FirebaseRecyclerAdapter<FriendlyMessage, ChatActivity.MessageViewHolder> adapter;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Runs first, so that selection state, hidden ids and database contents from an earlier
        // test don't carry over.
        TestApp.reset();
        for (int i = 0; i < 12; i++) {
            FriendlyMessage message = new FriendlyMessage(i == 2 ? null : "m" + i, "user" + i, null,
                    i == 2 ? "gs://bucket/images/photo_panel.png" : null);
            // Times run from "t0" to "t11"; the last one is the value the first test expects to be
            // stored.
            message.time = "t" + i;
            if (i == 11) {
                message.forwardedMessage = "m0";
                message.forwardedMessageSender = "user0";
            }
            FirebaseDatabase.getInstance().getReference("messages").push().setValue(message);
        }
        // MainActivity is set up first because it creates MainActivity.editor, through which the
        // chat stores the last message's time.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnChat).performClick();
        chat = TestApp.next(main, ChatActivity.class);
        adapter = (FirebaseRecyclerAdapter<FriendlyMessage, ChatActivity.MessageViewHolder>) ChatActivity.mMessageRecyclerView.getAdapter();
    }

    private ChatActivity.MessageViewHolder row(int position) {
        ChatActivity.mMessageRecyclerView.scrollToPosition(position);
        TestApp.idle(100);
        // Without the scroll and the idle the holder may not be attached, and
        // findViewHolderForAdapterPosition would return null.
        return (ChatActivity.MessageViewHolder) ChatActivity.mMessageRecyclerView.findViewHolderForAdapterPosition(position);
    }

    /** A long press, then its release, which the adapter takes as a tap. */
    private void longPress(View view) {
        view.performLongClick();
        view.performClick();
        TestApp.idle(10);
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        // The idle lets the pushed child reach the adapter before any count is checked.
        TestApp.idle(100);
    }

    @Test
    public void chatListsTheMessagesAndStoresTheLastTime() {
        assertEquals(12, adapter.getItemCount());
        ChatActivity.MessageViewHolder reply = row(11);
        assertEquals("m11", reply.messageTextView.getText().toString());
        assertEquals("user11", reply.messengerTextView.getText().toString());
        // Message 11 has no photo URL, so its row shows the default account icon.
        assertEquals(R.drawable.ic_account_circle_black_36dp, shadowOf(reply.messengerImageView.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, reply.reply_layout.getVisibility());
        assertEquals("user0", reply.tvSender.getText().toString());
        assertEquals("m0", reply.txtQuotedMsg.getText().toString());
        assertEquals(View.GONE, row(10).reply_layout.getVisibility());
        // Message 2 has no text, so its text bubble is gone and its image shows.
        assertEquals(View.GONE, row(2).messageView.getVisibility());
        assertEquals(View.VISIBLE, row(2).messageImageView.getVisibility());
        // t11 is the time of the last seeded message, at position 11.
        assertEquals("t11", main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getString("lastMessage", null));
    }

    @Test
    public void sendPushesTheTypedMessageAndAnEmptyFieldSendsNothing() {
        send("hello");
        assertEquals(13, adapter.getItemCount());
        // Position 12 is the sent message, which comes after the twelve seeded ones.
        FriendlyMessage sent = adapter.getItem(12);
        assertEquals("hello", sent.getText());
        assertEquals(chat.getString(R.string.sender_name), sent.getName());
        assertNull(sent.getPhotoUrl());
        assertNull(sent.forwardedMessage);
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEditText)).getText().toString());
        // An empty field sends nothing, so the count stays at 13.
        send("");
        assertEquals(13, adapter.getItemCount());
    }

    @Test
    public void selectionCountsTogglesOffsReplyWithTwoAndLeavesWhenEmptied() {
        longPress(row(10).messageView);
        assertEquals(View.VISIBLE, ChatActivity.lnSelectedMessage.getVisibility());
        // ln1 turns INVISIBLE, not GONE, when the selection bar replaces it.
        assertEquals(View.INVISIBLE, ChatActivity.ln1.getVisibility());
        assertEquals("1", ChatActivity.tvSelectedMessageCount.getText().toString());
        assertEquals(View.VISIBLE, row(10).selectedView.getVisibility());
        // In selection mode a plain tap, here on an image, adds the row and the count goes to 2.
        row(2).messageImageView.performClick();
        TestApp.idle(10);
        assertEquals("2", ChatActivity.tvSelectedMessageCount.getText().toString());
        // With two rows selected the reply control hides, in line with the activity keeping a
        // quote only for a single selection.
        assertEquals(View.GONE, ChatActivity.iv_reply.getVisibility());
        // Tapping a selected row removes it, so the count drops back to 1 and its mark goes.
        row(10).messageView.performClick();
        assertEquals("1", ChatActivity.tvSelectedMessageCount.getText().toString());
        assertEquals(View.VISIBLE, ChatActivity.iv_reply.getVisibility());
        assertEquals(View.GONE, row(10).selectedView.getVisibility());
        // Removing the last selected row leaves selection mode and clears isLongClicked.
        row(2).messageImageView.performClick();
        assertEquals(View.GONE, ChatActivity.lnSelectedMessage.getVisibility());
        assertEquals(View.VISIBLE, ChatActivity.ln1.getVisibility());
        assertFalse(ChatAdapterHelper.isLongClicked);
        assertEquals(View.GONE, row(2).selectedView.getVisibility());
    }

    @Test
    public void replyQuotesTheSelectedMessageInTheNextOneSent() {
        longPress(row(9).messageView);
        ChatActivity.iv_reply.performClick();
        assertEquals(View.VISIBLE, ChatActivity.ln1.getVisibility());
        send("answer");
        FriendlyMessage sent = adapter.getItem(12);
        assertEquals("m9", sent.forwardedMessage);
        assertEquals("user9", sent.forwardedMessageSender);
        // The quote's position is 9, the adapter position row 9 had when it was selected.
        assertEquals(9, sent.forwardedMessagePosition);
        assertEquals("m9", row(12).txtQuotedMsg.getText().toString());
        send("plain");
        // The quote is used once, so the next message goes out without one.
        assertNull(adapter.getItem(13).forwardedMessage);
    }

    @Test
    public void tappingAQuoteJumpsToAndFlashesTheQuotedMessage() {
        // Message 11 was seeded with no forwardedMessagePosition, so its int default of 0 sends
        // the jump to position 0.
        row(11).reply_layout.performClick();
        TestApp.idle(500);
        View mark = ((ChatActivity.MessageViewHolder) ChatActivity.mMessageRecyclerView.findViewHolderForAdapterPosition(0)).selectedView;
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The mark shows 500 ms after the tap and is gone by 1700 ms.
        TestApp.idle(1200);
        assertEquals(View.GONE, mark.getVisibility());
        longPress(row(0).messageView);
        assertEquals(View.VISIBLE, row(0).selectedView.getVisibility());
        // A selection made after the flash shows the mark at full alpha, so the flash leaves no
        // fade behind.
        assertEquals(1F, row(0).selectedView.getAlpha(), 0F);
    }

    @Test
    public void hideCollapsesTheSelectedMessagesAndLeavesSelection() {
        longPress(row(9).messageView);
        row(10).messageView.performClick();
        TestApp.idle(10);
        chat.findViewById(R.id.btnHide).performClick();
        assertEquals(View.GONE, ChatActivity.lnSelectedMessage.getVisibility());
        // Both selected rows collapse to GONE, while row 11, which was not selected, stays
        // visible.
        assertEquals(View.GONE, row(9).itemView.getVisibility());
        assertEquals(View.GONE, row(10).itemView.getVisibility());
        assertEquals(View.VISIBLE, row(11).itemView.getVisibility());
    }

    @Test
    public void tappingAnImageMessageZoomsItsStoredImage() throws Exception {
        // Waits for the stored image to load before tapping, so the dialog opens from a loaded
        // row.
        TestApp.awaitStoredImage(row(2).messageImageView);
        row(2).messageImageView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestApp.awaitStoredImage(dialog.findViewById(R.id.start_img));
        // Tapping place dismisses the zoom dialog.
        dialog.findViewById(R.id.place).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecycledRowShowsNoImageOfAnotherMessage() throws Exception {
        // A thirteenth message, at position 12, with an image path other than message 2's.
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(new FriendlyMessage(null, "user12", null, "gs://bucket/images/photo_missing.png"));
        ChatActivity.MessageViewHolder image = row(2);
        TestApp.awaitStoredImage(image.messageImageView);
        ChatActivity.MessageViewHolder text = row(1);
        // Rebound before the lookups answer.
        TestApp.rebind(ChatActivity.mMessageRecyclerView, image, 12);
        TestApp.rebind(ChatActivity.mMessageRecyclerView, text, 2);
        TestApp.rebind(ChatActivity.mMessageRecyclerView, text, 1);
        TestApp.idle(0);
        assertNull(image.messageImageView.getDrawable());
        assertNull(text.messageImageView.getDrawable());
    }
}
