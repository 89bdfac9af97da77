/*
 * Builds a FirebaseRecyclerAdapter that binds every child of messagesRef, parsed by parser, into
 * ChatActivity's message rows: a text bubble or an image, a quote strip, the sender name and the
 * avatar. Selection state is shared through the static currentSelectedViews list and isLongClicked
 * flag, together with static views of ChatActivity. A long press opens the selection toolbar and
 * sets the flag. After that, taps add rows to the list or remove them, and
 * hideSelectedMessageToolbar undoes all of it. Tapping a quote strip scrolls to the quoted row and
 * stores it in highlightPosition, so that its next bind flashes the row's mark.
 */
package com.nordelix.smaerrors;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

import static com.nordelix.smaerrors.ChatActivity.hidedMessages;
import static com.nordelix.smaerrors.ChatActivity.iv_reply;
import static com.nordelix.smaerrors.ChatActivity.ln1;
import static com.nordelix.smaerrors.ChatActivity.lnSelectedMessage;
import static com.nordelix.smaerrors.ChatActivity.mMessageRecyclerView;
import static com.nordelix.smaerrors.ChatActivity.tvSelectedMessageCount;

public class ChatAdapterHelper {

    /**
     * Used for Glide loads, the avatar drawable and the image dialog; it must be able to host a
     * Dialog when an image row is tapped.
     */
    private Context context;
    /**
     * Turns each database snapshot into the FriendlyMessage that onBindViewHolder receives.
     */
    private SnapshotParser<FriendlyMessage> parser;
    private DatabaseReference messagesRef;
    /**
     * Adapter position to flash once after a jump to a quoted message. NO_POSITION means no
     * position is pending.
     */
    int highlightPosition = RecyclerView.NO_POSITION;
    /**
     * Assigned by getFirebaseAdapter before it returns. The bind code reads the item count and the
     * last item through it and calls notifyItemChanged on it, and each call to getFirebaseAdapter
     * replaces it.
     */
    private FirebaseRecyclerAdapter<FriendlyMessage, ChatActivity.MessageViewHolder> mFirebaseAdapter;

    /**
     * Static, so it is shared by every instance and outlives the activity's views. Each entry
     * holds a row's mark view, its message and its bind-time adapter position, and rows are
     * matched only by that position.
     */
    public static ArrayList<SelectedMessageModel> currentSelectedViews = new ArrayList<>();
    /**
     * True from a long press on any row until hideSelectedMessageToolbar runs. While it is true,
     * taps select and deselect rows; image rows then no longer open the viewer.
     */
    public static boolean isLongClicked = false;


    /**
     * Only stores the arguments; no query runs until getFirebaseAdapter builds the adapter.
     */
    public ChatAdapterHelper(Context context, DatabaseReference messagesRef, SnapshotParser<FriendlyMessage> parser) {
        this.context = context;
        this.messagesRef = messagesRef;
        this.parser = parser;
    }

    /**
     * Initialize FirebaseRecyclerAdapter.
     */
    @NonNull
    public FirebaseRecyclerAdapter<FriendlyMessage, ChatActivity.MessageViewHolder> getFirebaseAdapter() {
        // The query is messagesRef as a whole, so every child becomes one row, in the order the
        // reference returns them.
        FirebaseRecyclerOptions<FriendlyMessage> options =
                new FirebaseRecyclerOptions.Builder<FriendlyMessage>()
                        .setQuery(messagesRef, parser)
                        .build();
        mFirebaseAdapter = new FirebaseRecyclerAdapter<FriendlyMessage, ChatActivity.MessageViewHolder>(options) {
            @NonNull
            @Override
            public ChatActivity.MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // attachToRoot is false because the RecyclerView adds the row to the parent
                // itself.
                return new ChatActivity.MessageViewHolder(inflater.inflate(R.layout.item_message, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final ChatActivity.MessageViewHolder viewHolder,
                                            final int position,
                                            final FriendlyMessage friendlyMessage) {

                // Hidden messages are matched by message id. The row is made GONE and given 0x0
                // params so it takes no space. The else branch is needed because a recycled holder
                // could still carry a hidden message's 0x0 params.
                if (hidedMessages.contains(friendlyMessage.id)) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                }

                // The mark shows only when some selected entry has this position, for example
                // position 4 with an entry at 4. Setting it both ways keeps a recycled holder from
                // keeping another row's mark.
                boolean hide = true;
                for (SelectedMessageModel model :
                        currentSelectedViews) {
                    if (model.getPosition() == position) {
                        hide = false;
                    }
                }
                if (hide) {
                    viewHolder.selectedView.setVisibility(View.GONE);
                } else {
                    viewHolder.selectedView.setVisibility(View.VISIBLE);
                }

                // Shows the mark for 1000 ms, then hides it and resets highlightPosition to
                // NO_POSITION, so later binds of this position do not flash again.
                if (highlightPosition == position) {
                    viewHolder.selectedView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.selectedView.setVisibility(View.GONE);
                            // The mark comes back at full alpha, so that it still shows when this
                            // row is selected later.
                            viewHolder.selectedView.animate().alpha(0F).setDuration(500).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.selectedView.setAlpha(1F);
                                }
                            });
                            highlightPosition = RecyclerView.NO_POSITION;
                        }
                    }, 1000);
                }

                // Binding the last item stores that item's time under "lastMessage" through
                // MainActivity's shared editor. apply() writes asynchronously. For example, with
                // 10 items, binding position 9 stores getItem(9).time, which is this same
                // friendlyMessage.
                if (position == mFirebaseAdapter.getItemCount() - 1) {
                    MainActivity.editor.putString("lastMessage",
                            mFirebaseAdapter.getItem(mFirebaseAdapter.getItemCount() - 1).time);
                    MainActivity.editor.apply();
                }

                // Text takes precedence: a message with both text and an image URL is shown as
                // text, and its image is never loaded.
                if (friendlyMessage.getText() != null) {
                    viewHolder.messageTextView.setText(friendlyMessage.getText());
                    viewHolder.messageTextView.setVisibility(TextView.VISIBLE);
                    viewHolder.messageImageView.setVisibility(ImageView.GONE);
                    viewHolder.messageView.setVisibility(View.VISIBLE);

                    // Returning false leaves the press unconsumed, so the click listener also runs
                    // when the finger lifts. With isLongClicked now true, that click adds this row
                    // to the selection.
                    viewHolder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            viewHolder.selectedView.setVisibility(View.VISIBLE);
                            lnSelectedMessage.setVisibility(View.VISIBLE);
                            ln1.setVisibility(View.INVISIBLE);
                            isLongClicked = true;
                            return false;
                        }
                    });

                    // A tap on a selected row deselects it whatever the mode. A tap on an
                    // unselected row selects it only while isLongClicked is true and otherwise
                    // does nothing.
                    viewHolder.messageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean isSelected = false;
                            SelectedMessageModel selectedModelToDelete = null;
                            // The loop has no break, so with duplicate entries for one position
                            // the last match is the one removed.
                            for (SelectedMessageModel msg :
                                    currentSelectedViews) {
                                if (msg.getPosition() == position) {
                                    isSelected = true;
                                    selectedModelToDelete = msg;
                                }
                            }

                            if (isSelected) {
                                viewHolder.selectedView.setVisibility(View.GONE);
                                currentSelectedViews.remove(selectedModelToDelete);
                                // The reply icon shows for zero or one selected row and hides for
                                // two or more. Going from 3 selected to 2 keeps it hidden; going
                                // from 2 to 1 shows it again.
                                if (currentSelectedViews.size() > 1) {
                                    iv_reply.setVisibility(View.GONE);
                                } else {
                                    iv_reply.setVisibility(View.VISIBLE);
                                }
                                tvSelectedMessageCount.setText(String.valueOf(currentSelectedViews.size()));
                                // Removing the last entry closes the toolbar, which also clears
                                // isLongClicked and ends selection mode.
                                if (currentSelectedViews.isEmpty()) {
                                    hideSelectedMessageToolbar();
                                }
                            } else {
                                if (isLongClicked) {
                                    viewHolder.selectedView.setVisibility(View.VISIBLE);
                                    // The mark shows at once, but the entry, reply icon and
                                    // counter are updated in a runnable posted to this thread's
                                    // queue. They change only after this click handler returns.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored position is the one captured at bind
                                            // time, and later lookups compare against it.
                                            SelectedMessageModel model = new SelectedMessageModel(viewHolder.selectedView, friendlyMessage);
                                            model.setPosition(position);
                                            currentSelectedViews.add(model);
                                            if (currentSelectedViews.size() > 1) {
                                                iv_reply.setVisibility(View.GONE);
                                            } else {
                                                iv_reply.setVisibility(View.VISIBLE);
                                            }
                                            tvSelectedMessageCount.setText(String.valueOf(currentSelectedViews.size()));
                                        }
                                    });
                                }
                            }

                        }
                    });

                    // A text quote wins over an image quote. With neither set, the strip is
                    // hidden, which also resets a recycled holder that showed a quote before.
                    if (friendlyMessage.forwardedMessage != null) {
                        viewHolder.reply_layout.setVisibility(View.VISIBLE);
                        viewHolder.txtQuotedMsg.setText(friendlyMessage.forwardedMessage);
                        viewHolder.tvSender.setText(friendlyMessage.forwardedMessageSender);
                        viewHolder.ivQuotedMsg.setVisibility(View.GONE);
                        viewHolder.txtQuotedMsg.setVisibility(View.VISIBLE);
                    } else if (friendlyMessage.forwardedImg != null) {
                        viewHolder.reply_layout.setVisibility(View.VISIBLE);
                        viewHolder.tvSender.setText(friendlyMessage.forwardedMessageSender);
                        viewHolder.ivQuotedMsg.setVisibility(View.VISIBLE);
                        viewHolder.txtQuotedMsg.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(friendlyMessage.forwardedImg)
                                .into(viewHolder.ivQuotedMsg);
                    } else {
                        viewHolder.reply_layout.setVisibility(View.GONE);
                    }

                    // The listener is set even when the strip is hidden; it only fires for a
                    // visible strip.
                    viewHolder.reply_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // forwardedMessagePosition is used directly as an adapter position,
                            // both for the scroll and for the flash in the next bind.
                            mMessageRecyclerView.smoothScrollToPosition(friendlyMessage.forwardedMessagePosition);
                            highlightPosition = friendlyMessage.forwardedMessagePosition;
                            // A row already on screen is not bound again by the scroll.
                            mFirebaseAdapter.notifyItemChanged(highlightPosition);
                        }
                    });

                } else if (friendlyMessage.getImageUrl() != null) {
                    String imageUrl = friendlyMessage.getImageUrl();
                    if (imageUrl.startsWith("gs://")) {
                        StorageReference storageReference = FirebaseStorage.getInstance()
                                .getReferenceFromUrl(imageUrl);
                        storageReference.getDownloadUrl().addOnCompleteListener(
                                new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        // A holder bound to another message meanwhile is left as
                                        // that message set it.
                                        if (viewHolder.getBindingAdapterPosition() != position) {
                                            return;
                                        }
                                        // On success the placeholder shows until the load ends.
                                        // dontAnimate and dontTransform show the image without a
                                        // fade or a resize transform.
                                        if (task.isSuccessful()) {
                                            String downloadUrl = task.getResult().toString();
                                            Glide.with(viewHolder.messageImageView.getContext())
                                                    .load(downloadUrl)
                                                    .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate().dontTransform())
                                                    .into(viewHolder.messageImageView);
                                        } else {
                                            Log.w("GGG", "Getting download url was not successful.",
                                                    task.getException());
                                            // No image of the message that this holder showed
                                            // before stays in place.
                                            Glide.with(viewHolder.messageImageView.getContext()).clear(viewHolder.messageImageView);
                                            viewHolder.messageImageView.setImageDrawable(null);
                                        }
                                    }
                                });
                    } else {
                        // When the URL equals this fixed string, the local progress drawable is
                        // loaded instead of the URL. The placeholder is the same drawable, so the
                        // row shows it either way.
                        boolean isGif = friendlyMessage.getImageUrl().equals("https://www.google.com/images/spin-32.gif");
                        Glide.with(viewHolder.messageImageView.getContext())
                                .load(isGif ? R.drawable.progress_animation : friendlyMessage.getImageUrl())
                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate().dontTransform())
                                .into(viewHolder.messageImageView);
                    }
                    // Showing the image view and hiding both text views keeps a recycled text
                    // row's bubble from showing through.
                    viewHolder.messageImageView.setVisibility(ImageView.VISIBLE);
                    viewHolder.messageView.setVisibility(View.GONE);
                    viewHolder.messageTextView.setVisibility(TextView.GONE);

                    // Same behaviour as text rows: the click that follows the unconsumed long
                    // press selects this image row.
                    viewHolder.messageImageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            viewHolder.selectedView.setVisibility(View.VISIBLE);
                            lnSelectedMessage.setVisibility(View.VISIBLE);
                            ln1.setVisibility(View.INVISIBLE);
                            isLongClicked = true;
                            return false;
                        }
                    });

                    // Unlike text rows, both selecting and deselecting need isLongClicked here.
                    // Outside selection mode a tap opens the image in a zoomable dialog instead.
                    viewHolder.messageImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (isLongClicked) {
                                boolean isSelected = false;
                                SelectedMessageModel selectedModelToDelete = null;
                                for (SelectedMessageModel msg :
                                        currentSelectedViews) {
                                    if (msg.getPosition() == position) {
                                        isSelected = true;
                                        selectedModelToDelete = msg;
                                    }
                                }

                                if (isSelected) {
                                    viewHolder.selectedView.setVisibility(View.GONE);
                                    currentSelectedViews.remove(selectedModelToDelete);
                                    if (currentSelectedViews.size() > 1) {
                                        iv_reply.setVisibility(View.GONE);
                                    } else {
                                        iv_reply.setVisibility(View.VISIBLE);
                                    }
                                    tvSelectedMessageCount.setText(String.valueOf(currentSelectedViews.size()));
                                    if (currentSelectedViews.isEmpty()) {
                                        hideSelectedMessageToolbar();
                                    }
                                } else {
                                    viewHolder.selectedView.setVisibility(View.VISIBLE);
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SelectedMessageModel model = new SelectedMessageModel(viewHolder.selectedView, friendlyMessage);
                                            model.setPosition(position);
                                            currentSelectedViews.add(model);
                                            if (currentSelectedViews.size() > 1) {
                                                iv_reply.setVisibility(View.GONE);
                                            } else {
                                                iv_reply.setVisibility(View.VISIBLE);
                                            }
                                            tvSelectedMessageCount.setText(String.valueOf(currentSelectedViews.size()));
                                        }
                                    });

                                }
                            } else {
                                // Tapping the place layout cancels the dialog, and touches outside
                                // it cancel it too. It is recreated on every tap.
                                final Dialog dialog = new Dialog(context, R.style.edit_AlertDialog_style);
                                dialog.setContentView(R.layout.activity_start_dialog);
                                ImageViewTouch imageViewTouch = dialog.findViewById(R.id.start_img);
                                LinearLayout place = dialog.findViewById(R.id.place);
                                place.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });
                                // A gs:// URL is resolved through storage first, as in the list.
                                if (friendlyMessage.getImageUrl().startsWith("gs://")) {
                                    // Only a success listener is attached, so if the URL cannot be
                                    // resolved nothing is loaded into the dialog.
                                    FirebaseStorage.getInstance().getReferenceFromUrl(friendlyMessage.getImageUrl()).getDownloadUrl()
                                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    Glide.with(context)
                                                            .load(uri)
                                                            .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate().dontTransform())
                                                            .into(imageViewTouch);
                                                }
                                            });
                                } else {
                                    Glide.with(context)
                                            .load(friendlyMessage.getImageUrl())
                                            .apply(new RequestOptions().placeholder(R.drawable.progress_animation).dontAnimate().dontTransform())
                                            .into(imageViewTouch);
                                }
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(true);
                                // The window's attribute object is edited in place after show()
                                // and pushed back through onWindowAttributesChanged to move the
                                // dialog.
                                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                                wmlp.x = 0;   //x position
                                wmlp.y = 40;   //y position
                                dialog.onWindowAttributesChanged(wmlp);
                            }
                        }
                    });


                }

                // Name and avatar are set for every message type. A null photo URL gets the
                // default account drawable, so a recycled holder never keeps someone else's photo.
                viewHolder.messengerTextView.setText(friendlyMessage.getName());

                if (friendlyMessage.getPhotoUrl() == null) {
                    viewHolder.messengerImageView.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_account_circle_black_36dp));
                } else {
                    Glide.with(context)
                            .load(friendlyMessage.getPhotoUrl())
                            .into(viewHolder.messengerImageView);
                }

            }

        };
        return mFirebaseAdapter;
    }

    /**
     * Ends selection mode. It hides the mark of every selected row before clearing the list,
     * because the entries hold those views. It then swaps the toolbar back for ln1 and resets
     * isLongClicked so taps act normally again.
     */
    void hideSelectedMessageToolbar() {
        for (SelectedMessageModel model :
                currentSelectedViews) {
            model.getSelectedMessage().setVisibility(View.GONE);
        }
        lnSelectedMessage.setVisibility(View.GONE);
        ln1.setVisibility(View.VISIBLE);
        currentSelectedViews.clear();
        isLongClicked = false;
    }

}
