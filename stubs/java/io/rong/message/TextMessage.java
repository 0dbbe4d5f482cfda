// Stands in for the RongCloud IM SDK (in-memory): a plain text message, encoded as {"content":"..."}.
package io.rong.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(byte[] data) {
        JsonObject json = new JsonParser().parse(new String(data, UTF_8)).getAsJsonObject();
        content = json.has("content") ? json.get("content").getAsString() : "";
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        return json.toString().getBytes(UTF_8);
    }
}
