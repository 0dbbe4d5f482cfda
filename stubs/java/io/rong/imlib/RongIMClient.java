// Stands in for the RongCloud IM SDK (in-memory): the IM client of the connected user, over IMServer.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Connects a user by token, sends and stores messages through IMServer, and reads them back as this
 * user sees them. Every callback runs on the main thread.
 */
public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED,
        PARAMETER_ERROR;

        /** Logged by the app: the code's name. */
        public String getMessage() {
            return name();
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token is not one the IM server issued. */
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private static Handler handler;
    private static IMServer.Listener serverListener;
    private static String currentUserId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Starts the client afresh: nobody connected, only TextMessage known, no user info; onChange runs on
     * the main thread after every change of the IM server's store and after every connect.
     */
    public static void init(final Runnable onChange) {
        handler = new Handler(Looper.getMainLooper());
        currentUserId = null;
        messageTypes.clear();
        userInfoCache.clear();
        registerMessageType(TextMessage.class);
        if (serverListener != null) {
            IMServer.removeListener(serverListener);
        }
        serverListener = new IMServer.Listener() {
            @Override
            public void onChange() {
                handler.post(onChange);
            }
        };
        IMServer.addListener(serverListener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /** Connects the user the token was issued for: onSuccess(userId), or onTokenIncorrect. */
    public static void connect(String token, final ConnectCallback callback) {
        final String userId = IMServer.userOf(token);
        if (userId != null) {
            currentUserId = userId;
            serverListener.onChange();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    public void cacheUserInfo(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getCachedUserInfo(String userId) {
        return userInfoCache.get(userId);
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final ErrorCode error = store(message, currentUserId, true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onError(message, error);
                } else {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            }
        });
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final SendMessageCallback sendCallback, final ResultCallback<Message> resultCallback) {
        final ErrorCode error = store(message, currentUserId, true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (resultCallback != null) {
                        resultCallback.onError(error);
                    }
                    if (sendCallback != null) {
                        sendCallback.onError(message.getMessageId(), error);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(message);
                    }
                    if (sendCallback != null) {
                        sendCallback.onSuccess(message.getMessageId());
                    }
                }
            }
        });
    }

    /** Stores a message in the connected user's own copy of the conversation only; the partner never sees it. */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, final ResultCallback<Message> callback) {
        final Message message = Message.obtain(targetId, type, content);
        final ErrorCode error = store(message, senderUserId, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /** The connected user's conversations, newest first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final String userId = currentUserId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onError(ErrorCode.NOT_CONNECTED);
                    return;
                }
                Map<String, Message> latest = new LinkedHashMap<>();
                Map<String, Integer> unread = new HashMap<>();
                for (IMServer.Record record : IMServer.messagesOf(userId)) {
                    Message message = toMessage(record, userId);
                    if (message == null) {
                        continue;
                    }
                    String key = record.type + "/" + message.getTargetId();
                    latest.remove(key);
                    latest.put(key, message);
                    Integer count = unread.get(key);
                    unread.put(key, (count == null ? 0 : count) + (record.isUnreadFor(userId) ? 1 : 0));
                }
                List<Conversation> conversations = new ArrayList<>();
                for (Map.Entry<String, Message> entry : latest.entrySet()) {
                    Message message = entry.getValue();
                    conversations.add(0, new Conversation(message.getConversationType(), message.getTargetId(), message,
                            unread.get(entry.getKey()), userInfoCache.get(message.getSenderUserId())));
                }
                callback.onSuccess(conversations);
            }
        });
    }

    /** The messages of one conversation of the connected user, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = new ArrayList<>();
        if (currentUserId == null) {
            return messages;
        }
        for (IMServer.Record record : IMServer.messagesOf(currentUserId)) {
            if (record.type.equals(type.getName()) && record.partnerOf(currentUserId).equals(targetId)) {
                Message message = toMessage(record, currentUserId);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    /** How many received messages of these conversation types the connected user has not read. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        if (currentUserId == null) {
            return count;
        }
        for (IMServer.Record record : IMServer.messagesOf(currentUserId)) {
            for (Conversation.ConversationType type : types) {
                if (record.type.equals(type.getName()) && record.isUnreadFor(currentUserId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        if (currentUserId != null) {
            IMServer.markRead(currentUserId, type.getName(), targetId);
        }
    }

    /** Stores the message from senderId; shared with the target, or kept for the connected user only. */
    private static ErrorCode store(Message message, String senderId, boolean shared) {
        if (currentUserId == null) {
            return ErrorCode.NOT_CONNECTED;
        }
        MessageContent content = message.getContent();
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        if (tag == null || message.getTargetId() == null || message.getConversationType() == null || senderId == null) {
            return ErrorCode.PARAMETER_ERROR;
        }
        String receiverId = senderId.equals(currentUserId) ? message.getTargetId() : currentUserId;
        boolean unread = shared && (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
        IMServer.Record record = IMServer.store(message.getConversationType().getName(), senderId, receiverId,
                tag.value(), content.encode(), unread, shared ? null : currentUserId);
        message.setStored(record.id, senderId, senderId.equals(currentUserId)
                ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        return null;
    }

    /** The record as userId sees it, or null when its type is not registered. */
    private static Message toMessage(IMServer.Record record, String userId) {
        Class<? extends MessageContent> type = messageTypes.get(record.objectName);
        if (type == null) {
            return null;
        }
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance((Object) record.content);
        } catch (Exception e) {
            return null;
        }
        Message message = Message.obtain(record.partnerOf(userId),
                Conversation.ConversationType.fromName(record.type), content);
        message.setStored(record.id, record.senderId, record.senderId.equals(userId)
                ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        return message;
    }
}
