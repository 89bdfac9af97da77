/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path of the
 * in-memory tree that FirebaseDatabase keeps.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** A new child with a time-ordered key. */
    public DatabaseReference push() {
        return new DatabaseReference(database, path + "/" + database.pushKey());
    }

    /** Stores value, mapped to JSON, or removes this path when value is null. */
    public void setValue(Object value) {
        database.set(path, value == null ? null : database.gson.toJsonTree(value));
    }
}
