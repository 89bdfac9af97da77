/*
 * Shows the "messages" children through the adapter that ChatAdapterHelper builds, and lets the
 * user send, reply to and hide messages. Each snapshot is parsed into a FriendlyMessage whose id
 * is its key. The send control pushes a new child, and the adapter adds its row while listening
 * between onStart and onStop. The reply and hide controls read the selection in
 * ChatAdapterHelper.currentSelectedViews, then end selection mode through
 * hideSelectedMessageToolbar. A kept quote lives in quotedMessage from a reply tap until the next
 * non-empty send, and the static views are assigned in onCreate before the helper is built.
 */
package com.nordelix.smaerrors;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * The chat room: the messages under "messages", the input bar ln1, and lnSelectedMessage, which
 * replaces ln1 in selection mode. The views are static because ChatAdapterHelper drives them.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Ids of the messages that the adapter collapses. The hide control adds the selected ones.
     */
    public static ArrayList<String> hidedMessages = new ArrayList<>();
    public static Button iv_reply;
    public static LinearLayout ln1;
    public static LinearLayout lnSelectedMessage;
    public static RecyclerView mMessageRecyclerView;
    public static TextView tvSelectedMessageCount;

    private DatabaseReference messagesRef;
    private ChatAdapterHelper adapterHelper;
    private FirebaseRecyclerAdapter<FriendlyMessage, MessageViewHolder> mFirebaseAdapter;
    private EditText mMessageEditText;
    /**
     * The message that iv_reply kept, quoted by the next message sent; null when there is none.
     */
    private SelectedMessageModel quotedMessage;

    /**
     * Holds one row's views, looked up once per holder so that each bind only sets their contents;
     * the tests read these fields directly.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        View selectedView;
        TextView messageTextView;
        ImageView messageImageView;
        LinearLayout messageView;
        LinearLayout reply_layout;
        TextView txtQuotedMsg;
        TextView tvSender;
        ImageView ivQuotedMsg;
        TextView messengerTextView;
        ImageView messengerImageView;

        public MessageViewHolder(View v) {
            super(v);
            selectedView = itemView.findViewById(R.id.selectedView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
            messageImageView = itemView.findViewById(R.id.messageImageView);
            messageView = itemView.findViewById(R.id.messageView);
            reply_layout = itemView.findViewById(R.id.reply_layout);
            txtQuotedMsg = itemView.findViewById(R.id.txtQuotedMsg);
            tvSender = itemView.findViewById(R.id.tvSender);
            ivQuotedMsg = itemView.findViewById(R.id.ivQuotedMsg);
            messengerTextView = itemView.findViewById(R.id.messengerTextView);
            messengerImageView = itemView.findViewById(R.id.messengerImageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mMessageRecyclerView = findViewById(R.id.messageRecyclerView);
        ln1 = findViewById(R.id.ln1);
        lnSelectedMessage = findViewById(R.id.lnSelectedMessage);
        tvSelectedMessageCount = findViewById(R.id.tvSelectedMessageCount);
        iv_reply = findViewById(R.id.iv_reply);
        mMessageEditText = findViewById(R.id.messageEditText);

        // One reference both feeds the adapter and receives sends, so a pushed message comes back
        // into the list through the adapter's listener rather than being added locally.
        messagesRef = FirebaseDatabase.getInstance().getReference("messages");
        adapterHelper = new ChatAdapterHelper(this, messagesRef, new SnapshotParser<FriendlyMessage>() {
            @NonNull
            @Override
            public FriendlyMessage parseSnapshot(@NonNull DataSnapshot snapshot) {
                FriendlyMessage friendlyMessage = snapshot.getValue(FriendlyMessage.class);
                // The key is not among the stored fields, so it is copied in here; the hide
                // control records these ids.
                friendlyMessage.id = snapshot.getKey();
                return friendlyMessage;
            }
        });
        mFirebaseAdapter = adapterHelper.getFirebaseAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end lays the rows out from the bottom, so with 12 messages the newest,
        // position 11, shows at the bottom when the list opens.
        linearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(linearLayoutManager);
        mMessageRecyclerView.setAdapter(mFirebaseAdapter);

        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = mMessageEditText.getText().toString();
                // An empty field returns before anything is built, so a kept quote is not used up
                // and waits for the next non-empty send.
                if (text.isEmpty()) {
                    return;
                }
                // There is no sign-in: the sender's name is fixed and there is no photo.
                FriendlyMessage friendlyMessage = new FriendlyMessage(text, getString(R.string.sender_name), null, null);
                friendlyMessage.time = String.valueOf(System.currentTimeMillis());
                if (quotedMessage != null) {
                    FriendlyMessage quoted = quotedMessage.getFriendlyMessage();
                    friendlyMessage.forwardedMessage = quoted.getText();
                    friendlyMessage.forwardedImg = quoted.getImageUrl();
                    friendlyMessage.forwardedMessageSender = quoted.getName();
                    // The adapter position the quoted message had when it was selected, for
                    // example 9 for the tenth row.
                    friendlyMessage.forwardedMessagePosition = quotedMessage.getPosition();
                    // Cleared so that the quote goes only into this message; the next one goes out
                    // without it.
                    quotedMessage = null;
                }
                // push() makes a new key that sorts after the existing ones, so the message lands
                // at the end of the list.
                messagesRef.push().setValue(friendlyMessage);
                mMessageEditText.setText("");
            }
        });

        iv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A quote is kept only when exactly one message is selected; with two or more, the
                // tap keeps nothing but still ends selection mode.
                if (ChatAdapterHelper.currentSelectedViews.size() == 1) {
                    quotedMessage = ChatAdapterHelper.currentSelectedViews.get(0);
                }
                adapterHelper.hideSelectedMessageToolbar();
            }
        });

        findViewById(R.id.btnHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are read before hideSelectedMessageToolbar, because that call ends the
                // selection these rows come from.
                for (SelectedMessageModel model : ChatAdapterHelper.currentSelectedViews) {
                    hidedMessages.add(model.getFriendlyMessage().id);
                }
                adapterHelper.hideSelectedMessageToolbar();
                // Rebinds every row so that the adapter can collapse the ids just added.
                mFirebaseAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFirebaseAdapter.startListening();
    }

    @Override
    protected void onStop() {
        // stopListening runs before super.onStop, so no database update reaches the list once the
        // activity stops.
        mFirebaseAdapter.stopListening();
        super.onStop();
    }
}
