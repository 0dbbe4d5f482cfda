// Stands in for the RongCloud IM SDK (in-memory): the IM cloud itself, in this process.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The IM service: issues tokens for users and keeps the messages, one store shared by both users of a
 * conversation, with the receiver's read state. Plain Java, so the backend stand-in can call it too.
 */
public class IMServer {

    /** Told after every change to the store (new message, messages read, reset). Called outside the lock. */
    public interface Listener {
        void onChange();
    }

    /** One stored message. A message is seen by its sender and its receiver, or only by owner when set. */
    public static class Record {
        public final int id;
        public final String type;
        public final String senderId;
        public final String receiverId;
        public final String objectName;
        public final byte[] content;
        public final String owner;
        private boolean read;

        Record(int id, String type, String senderId, String receiverId, String objectName, byte[] content,
               String owner, boolean read) {
            this.id = id;
            this.type = type;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.objectName = objectName;
            this.content = content;
            this.owner = owner;
            this.read = read;
        }

        /** The other user of this message's conversation, seen by userId. */
        public String partnerOf(String userId) {
            return senderId.equals(userId) ? receiverId : senderId;
        }

        /** Whether userId received this message and has not read it yet. */
        public boolean isUnreadFor(String userId) {
            synchronized (IMServer.class) {
                return !read && receiverId.equals(userId) && !senderId.equals(userId);
            }
        }
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final List<Record> records = new ArrayList<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static int nextId = 1;

    /** Issues a fresh token for the user; every token issued stays valid until reset(). */
    public static synchronized String getToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user a token was issued for, or null for a token this server never issued. */
    public static synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Forgets all tokens and messages. */
    public static void reset() {
        synchronized (IMServer.class) {
            tokens.clear();
            records.clear();
            nextId = 1;
        }
        notifyListeners();
    }

    /**
     * Stores a message. unread: whether it counts as unread for the receiver. owner: null for a message
     * both users see, or the only user who sees it (a message inserted locally).
     */
    public static Record store(String type, String senderId, String receiverId, String objectName, byte[] content,
                               boolean unread, String owner) {
        Record record;
        synchronized (IMServer.class) {
            record = new Record(nextId++, type, senderId, receiverId, objectName, content,
                    owner, !unread);
            records.add(record);
        }
        notifyListeners();
        return record;
    }

    /** The messages userId sees, oldest first. */
    public static synchronized List<Record> messagesOf(String userId) {
        List<Record> result = new ArrayList<>();
        for (Record record : records) {
            boolean mine = record.senderId.equals(userId) || record.receiverId.equals(userId);
            if (mine && (record.owner == null || record.owner.equals(userId))) {
                result.add(record);
            }
        }
        return result;
    }

    /** Marks what userId received from partnerId in a conversation of that type as read. */
    public static void markRead(String userId, String type, String partnerId) {
        boolean changed = false;
        synchronized (IMServer.class) {
            for (Record record : records) {
                if (record.type.equals(type) && record.senderId.equals(partnerId) && record.receiverId.equals(userId)
                        && !record.read) {
                    record.read = true;
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    public static synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private static void notifyListeners() {
        List<Listener> copy;
        synchronized (IMServer.class) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onChange();
        }
    }
}
