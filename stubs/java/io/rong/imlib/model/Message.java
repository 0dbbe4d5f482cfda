// Stands in for the RongCloud IM SDK (in-memory): one message of a conversation.
package io.rong.imlib.model;

/** A message as the connected user sees it: targetId is the other user of the conversation. */
public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageContent content;
    private int messageId;
    private String senderUserId;
    private MessageDirection messageDirection;

    private Message(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.content = content;
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(targetId, type, content);
    }

    /** Fills in what storing the message gave it. */
    public void setStored(int messageId, String senderUserId, MessageDirection direction) {
        this.messageId = messageId;
        this.senderUserId = senderUserId;
        this.messageDirection = direction;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }
}
