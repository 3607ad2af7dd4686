// Stand-in for Firebase Realtime Database (com.google.firebase.database): the listener of a
// location's value.
package com.google.firebase.database;

public interface ValueEventListener {

    /** The location's value, once when the listener is added and again after each change. */
    void onDataChange(DataSnapshot snapshot);

    /** The listener was refused and gets no further values. */
    void onCancelled(DatabaseError error);
}
