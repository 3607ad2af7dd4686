// Stand-in for Firebase Realtime Database (com.google.firebase.database): the value of a location
// at one moment.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The value: null when the location holds nothing, a String, Long, Double, Boolean, or a
     * Map of child keys to such values.
     */
    public Object getValue() {
        return value;
    }
}
