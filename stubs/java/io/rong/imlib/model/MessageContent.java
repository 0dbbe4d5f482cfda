// Stands in for the RongCloud IM SDK (in-memory): the base of every message body.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * A message body. A subclass carries @MessageTag, encodes itself to bytes with encode() and has a public
 * constructor taking those bytes back; it is Parcelable (writeToParcel, describeContents and a CREATOR).
 */
public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();
}
