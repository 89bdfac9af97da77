/*
 * Stand-in for Firebase Realtime Database's DatabaseError (not served here). The in-memory tree
 * never cancels a listener, so nothing makes one; FirebaseUI names it.
 */
package com.google.firebase.database;

public class DatabaseError {

    public DatabaseException toException() {
        return new DatabaseException("Database error");
    }
}
