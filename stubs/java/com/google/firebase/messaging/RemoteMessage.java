// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a delivered data message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data payload, key to value. */
    public Map<String, String> getData() {
        return data;
    }
}
