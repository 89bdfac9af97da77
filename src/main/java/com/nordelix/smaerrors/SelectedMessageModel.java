/*
 * Pairs a message View with its FriendlyMessage. Both are fixed at construction. The position is
 * set separately through setPosition and reads 0 until then.
 */
package com.nordelix.smaerrors;

import android.view.View;

public class SelectedMessageModel {
     private View selectedMessage;
     private FriendlyMessage friendlyMessage;
     int position;

    public SelectedMessageModel(View selectedMessage, FriendlyMessage friendlyMessage) {
        this.selectedMessage = selectedMessage;
        this.friendlyMessage = friendlyMessage;
    }

    public View getSelectedMessage() {
        return selectedMessage;
    }

    public FriendlyMessage getFriendlyMessage() {
        return friendlyMessage;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
