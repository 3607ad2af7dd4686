// Stand-in for Firebase Realtime Database (com.google.firebase.database): why a listener was
// cancelled. The in-memory stand-in refuses no listener itself; fromException lets a caller (e.g.
// a test) make one.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;
    private final Throwable cause;

    private DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public static DatabaseError fromException(Throwable cause) {
        return new DatabaseError(String.valueOf(cause.getMessage()), cause);
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
