// Stand-in for Firebase Realtime Database (com.google.firebase.database): a location in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Replaces the value at this location (null removes it); listeners at, above and below this
     * location are told. Accepts a String, number, Boolean or Map of such values.
     */
    public void setValue(Object value) {
        database.setValue(path, value);
    }

    /** The listener gets the current value now (on the main thread) and after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
