// Stands in for the RongCloud IM SDK (in-memory): a conversation of the connected user with one partner.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), SYSTEM("system"), PUBLIC_SERVICE("public_service"),
        APP_PUBLIC_SERVICE("app_public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used in the kit's URIs and by the IM server. */
        public String getName() {
            return name;
        }

        /** The type with that name, or null. */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final Message latest;
    private final int unreadMessageCount;
    private final UserInfo sender;

    /** latest: the newest message; sender: what is known of its sender, or null. */
    public Conversation(ConversationType conversationType, String targetId, Message latest, int unreadMessageCount,
                        UserInfo sender) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latest = latest;
        this.unreadMessageCount = unreadMessageCount;
        this.sender = sender;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latest.getContent();
    }

    public String getSenderUserId() {
        return latest.getSenderUserId();
    }

    public String getSenderUserName() {
        return sender == null ? null : sender.getName();
    }

    public String getPortraitUrl() {
        return sender == null || sender.getPortraitUri() == null ? null : sender.getPortraitUri().toString();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
