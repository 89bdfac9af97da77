/*
 * Stand-in for Firebase Realtime Database's Query (not served here): the listeners of one path of
 * the in-memory tree that FirebaseDatabase keeps.
 */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener, false);
    }
}
