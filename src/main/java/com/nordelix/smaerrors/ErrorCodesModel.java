/*
 * Holds one error-code entry: a model name, a topic name, its rows as RecyclerModel items and a
 * key that is set separately. modelPosition and topicPosition each come with a has-flag. The
 * no-argument constructor leaves both flags false, both positions 0 and the list null.
 */
package com.nordelix.smaerrors;

import java.util.ArrayList;

public class ErrorCodesModel {

    public String model;
    public String topic;
    int modelPosition;
    int topicPosition;
    /**
     * An unset int position reads 0, so these flags are what tell an unset position apart from
     * index 0; check them before using the positions.
     */
    boolean hasModelPosition;
    boolean hasTopicPosition;
    ArrayList<RecyclerModel> recyclerData;
    /**
     * Neither constructor sets the key; only setKey does, so it stays null until then.
     */
    private String key;

    public ErrorCodesModel() {
    }

    public ErrorCodesModel(String model, String topic, ArrayList<RecyclerModel> recyclerData) {
        this.model = model;
        this.topic = topic;
        this.recyclerData = recyclerData;
    }

    public int getModelPosition() {
        return modelPosition;
    }

    public void setModelPosition(int modelPosition) {
        this.modelPosition = modelPosition;
    }

    public int getTopicPosition() {
        return topicPosition;
    }

    public void setTopicPosition(int topicPosition) {
        this.topicPosition = topicPosition;
    }

    public boolean isHasModelPosition() {
        return hasModelPosition;
    }

    public void setHasModelPosition(boolean hasModelPosition) {
        this.hasModelPosition = hasModelPosition;
    }

    public boolean isHasTopicPosition() {
        return hasTopicPosition;
    }

    public void setHasTopicPosition(boolean hasTopicPosition) {
        this.hasTopicPosition = hasTopicPosition;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
