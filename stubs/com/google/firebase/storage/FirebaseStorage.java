/*
 * Stand-in for Firebase Storage's FirebaseStorage (not served here): objects are files under the
 * folder that the system property smaerrors.storage names.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** A gs://bucket/path URL: the bucket is passed over, the path names the file. */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(Uri.parse(url).getPath());
    }
}
