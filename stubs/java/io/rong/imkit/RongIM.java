// Stands in for the RongCloud IM SDK (in-memory): the IM kit's entry point.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * The IM kit over RongIMClient: message templates, user info for names and portraits, the unread count
 * listener, the conversation behaviour listener, and opening a conversation screen. Callbacks run on
 * the main thread.
 */
public class RongIM {

    public interface UserInfoProvider {
        /** The user's info, or null when it is not at hand yet (then hand it over by refreshUserInfoCache). */
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        /** A tap on a sender's portrait or name in a conversation; true when handled. */
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user,
                                    String targetId);
    }

    private static final RongIM instance = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private static final List<Runnable> observers = new ArrayList<>();
    private static final Set<String> askedUsers = new HashSet<>();
    private static Handler handler;
    private static ConversationBehaviorListener behaviorListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static OnReceiveUnreadCountChangedListener unreadListener;
    private static Conversation.ConversationType[] unreadTypes;
    private static int lastUnreadCount;

    public static RongIM getInstance() {
        return instance;
    }

    /** Starts the kit afresh: nobody connected, no listeners, only the text template. */
    public static void init(Context context) {
        RongContext.init(context);
        handler = new Handler(Looper.getMainLooper());
        templates.clear();
        observers.clear();
        askedUsers.clear();
        behaviorListener = null;
        userInfoProvider = null;
        unreadListener = null;
        RongIMClient.init(new Runnable() {
            @Override
            public void run() {
                changed();
            }
        });
        registerMessageTemplate(new TextMessageItemProvider());
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The template draws the message type named by its @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
        askedUsers.clear();
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type,
                                                   InputProvider.ExtendProvider[] providers) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongIMClient.getInstance().cacheUserInfo(userInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                changed();
            }
        });
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    /** Calls the listener with the unread count of these conversation types now and whenever it changes. */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       final Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
        lastUnreadCount = RongIMClient.getInstance().getUnreadCount(types);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unreadListener == listener) {
                    listener.onMessageIncreased(RongIMClient.getInstance().getUnreadCount(types));
                }
            }
        });
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            RongIMClient.SendMessageCallback sendCallback,
                            RongIMClient.ResultCallback<Message> resultCallback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, sendCallback, resultCallback);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, RongIMClient.SendMessageCallback sendCallback,
                            RongIMClient.ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, sendCallback, resultCallback);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, callback);
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.. (the conversation screen). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** For the kit's screens: the cached user info, else the provider's answer; null when unknown. */
    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = RongIMClient.getInstance().getCachedUserInfo(userId);
        if (userInfo == null && userInfoProvider != null && !askedUsers.contains(userId)) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo == null) {
                askedUsers.add(userId);
            } else if (cacheUserInfo) {
                RongIMClient.getInstance().cacheUserInfo(userInfo);
            }
        }
        return userInfo;
    }

    /** For the kit's screens: the template drawing this message type, or null. */
    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> type) {
        return templates.get(type);
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /** For the kit's screens: the observer runs on the main thread after every change of messages or user info. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    private static void changed() {
        if (unreadListener != null) {
            int count = RongIMClient.getInstance().getUnreadCount(unreadTypes);
            if (count != lastUnreadCount) {
                lastUnreadCount = count;
                unreadListener.onMessageIncreased(count);
            }
        }
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }
}
