/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here): one JSON tree in
 * memory, loaded at first use from the file that the system property smaerrors.database names
 * (empty without it). Listeners are told on the main looper, children in key order.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    /** Integer keys first, by value, then the others as strings, as the database orders them. */
    private static final Comparator<String> KEY_ORDER = Comparator.comparing((String key) -> !isIndex(key))
            .thenComparingLong(key -> isIndex(key) ? Long.parseLong(key) : 0)
            .thenComparing(Comparator.naturalOrder());

    final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The listeners, in the order they were added. */
    private final List<Registration> registrations = new ArrayList<>();
    private JsonObject root = new JsonObject();
    private boolean referenceHandedOut;
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("smaerrors.database"));
        }
        return instance;
    }

    private FirebaseDatabase(String file) {
        if (file == null) {
            return;
        }
        try (Reader reader = new FileReader(file)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new DatabaseException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    /**
     * The enabled argument is ignored here: this stub only throws once a reference has been handed
     * out, and it keeps nothing on disk. The library instead turns on local disk persistence when
     * enabled is true.
     */
    public void setPersistenceEnabled(boolean enabled) {
        if (referenceHandedOut) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
    }

    public DatabaseReference getReference(String path) {
        referenceHandedOut = true;
        return new DatabaseReference(this, path);
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String pushKey() {
        // Each key here is a dash followed by the millisecond count, raised by one when the clock
        // has not moved on, so later pushes get larger numbers. The library's push keys are 20
        // characters instead: an encoded timestamp followed by random characters.
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return "-" + lastPushTime;
    }

    /** One listener of one path, told of its children or of its value. */
    private static final class Registration {
        final String path;
        final Object listener;
        final boolean children;

        Registration(String path, Object listener, boolean children) {
            this.path = path;
            this.listener = listener;
            this.children = children;
        }
    }

    void listen(String path, Object listener, boolean children) {
        Registration registration = new Registration(path, listener, children);
        registrations.add(registration);
        tell(registration, null, get(path));
    }

    void remove(Object listener, boolean children) {
        registrations.removeIf(registration -> registration.listener == listener && registration.children == children);
    }

    /** Stores value (null removes) at path and tells each listener whose data changed. */
    void set(String path, JsonElement value) {
        Map<Registration, JsonElement> before = new LinkedHashMap<>();
        for (Registration registration : registrations) {
            before.put(registration, get(registration.path));
        }
        JsonObject parent = root;
        String[] keys = keys(path);
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof JsonObject)) {
                parent.add(keys[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(keys[i]);
        }
        if (value == null) {
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.add(keys[keys.length - 1], value);
        }
        for (Map.Entry<Registration, JsonElement> entry : before.entrySet()) {
            JsonElement after = get(entry.getKey().path);
            if (!Objects.equals(entry.getValue(), after)) {
                tell(entry.getKey(), entry.getValue(), after);
            }
        }
    }

    /** A copy of the value at path, or null. */
    private JsonElement get(String path) {
        JsonElement node = root;
        for (String key : keys(path)) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        return node == null ? null : node.deepCopy();
    }

    private void tell(final Registration registration, final JsonElement before, final JsonElement after) {
        final String[] keys = keys(registration.path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!registrations.contains(registration)) {
                    return;
                }
                if (!registration.children) {
                    ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(keys[keys.length - 1], after, gson));
                    return;
                }
                ChildEventListener childListener = (ChildEventListener) registration.listener;
                JsonObject old = children(before);
                JsonObject now = children(after);
                for (String key : old.keySet()) {
                    if (!now.has(key)) {
                        childListener.onChildRemoved(new DataSnapshot(key, old.get(key), gson));
                    }
                }
                List<String> sorted = new ArrayList<>(now.keySet());
                sorted.sort(KEY_ORDER);
                String previous = null;
                for (String key : sorted) {
                    DataSnapshot child = new DataSnapshot(key, now.get(key), gson);
                    if (!old.has(key)) {
                        childListener.onChildAdded(child, previous);
                    } else if (!old.get(key).equals(now.get(key))) {
                        childListener.onChildChanged(child, previous);
                    }
                    previous = key;
                }
            }
        });
    }

    private static JsonObject children(JsonElement value) {
        return value instanceof JsonObject ? (JsonObject) value : new JsonObject();
    }

    private static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    private static boolean isIndex(String key) {
        return key.matches("-?\\d{1,9}");
    }
}
