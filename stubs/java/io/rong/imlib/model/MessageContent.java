// Stands in for the RongCloud IM SDK (in-memory): the base of every message body.
package io.rong.imlib.model;

/**
 * A message body. A subclass carries @MessageTag, encodes itself to bytes with encode() and has a public
 * constructor taking those bytes back.
 */
public abstract class MessageContent {

    public MessageContent() {
    }

    public abstract byte[] encode();
}
