// Stand-in for Firebase Realtime Database (com.google.firebase.database): one in-memory tree for
// the whole process instead of the cloud database. A reference's location is the path of the URL
// it was made from; the host is not checked, so every URL reaches the same tree. Value listeners
// get the location's current value on the main thread right after they are added and again after
// each setValue at that location, above it or below it, until they are removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The root node: child key to value (String, Long, Double, Boolean or a nested map). */
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The location named by the URL's path, e.g. https://any.host/Notifications/7 → Notifications/7. */
    public DatabaseReference getReferenceFromUrl(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException | NullPointerException e) {
            throw new DatabaseException("Invalid database URL: " + url, e);
        }
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new DatabaseException("Invalid database URL: " + url);
        }
        List<String> path = new ArrayList<>();
        if (uri.getPath() != null) {
            for (String segment : uri.getPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(segment);
                }
            }
        }
        return new DatabaseReference(this, path);
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, snapshot(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    synchronized void setValue(List<String> path, Object value) {
        Object stored = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll(asMap(stored));
            } else if (stored != null) {
                throw new DatabaseException("The root holds only children");
            }
        } else {
            Map<String, Object> parent = root;
            List<Map<String, Object>> parents = new ArrayList<>();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object child = parent.get(key);
                if (!(child instanceof Map)) {
                    if (stored == null) {
                        return;
                    }
                    child = new LinkedHashMap<String, Object>();
                    parent.put(key, child);
                }
                parent = asMap(child);
            }
            String last = path.get(path.size() - 1);
            if (stored == null) {
                parent.remove(last);
                // Nodes left without children disappear, as in the real database.
                for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    parent = parents.get(i);
                }
            } else {
                parent.put(last, stored);
            }
        }
        for (Registration registration : registrations) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                deliver(registration, snapshot(registration.path));
            }
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private DataSnapshot snapshot(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? asMap(node).get(key) : null;
        }
        if (node instanceof Map && asMap(node).isEmpty()) {
            node = null;
        }
        return new DataSnapshot(copy(node));
    }

    /** Posts the snapshot to the listener on the main thread, unless it was removed meanwhile. */
    private void deliver(final Registration registration, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    /** The value as the tree keeps it: whole numbers as Long, other numbers as Double, maps copied. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        throw new DatabaseException("Cannot store " + value.getClass().getName()
                + "; use a String, number, Boolean or Map");
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }
}
