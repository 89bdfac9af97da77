/*
 * Stand-in for Firebase Storage's StorageReference (not served here): a path under the folder that
 * the system property smaerrors.storage names.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path + "/" + name);
    }

    /** Completes with the file's Uri when it exists, and fails otherwise. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(System.getProperty("smaerrors.storage", "."), path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.<Uri>forException(new FileNotFoundException("Object does not exist at location " + path));
    }
}
