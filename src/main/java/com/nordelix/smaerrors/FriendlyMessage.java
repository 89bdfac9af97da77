package com.nordelix.smaerrors;

/**
 * One chat message under "messages": text or an image URL, the sender's name and photo, and for a
 * reply the quoted message (its text or image, sender and adapter position). id is the database
 * key, set when the message is read.
 */
public class FriendlyMessage {

    public String id;
    public String time;
    public String forwardedMessage;
    public String forwardedMessageSender;
    public String forwardedImg;
    public int forwardedMessagePosition;
    private String text;
    private String name;
    private String photoUrl;
    private String imageUrl;

    public FriendlyMessage() {
    }

    public FriendlyMessage(String text, String name, String photoUrl, String imageUrl) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
