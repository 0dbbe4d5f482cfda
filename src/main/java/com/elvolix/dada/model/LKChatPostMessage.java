/*
 * Custom chat message that carries three strings and turns them into UTF-8 JSON bytes and back.
 * obtain builds one for sending. encode() writes the three keys, and the byte[] constructor reads
 * the same keys back. getExtra hands the stored extra to the code that displays the message.
 */
package com.elvolix.dada.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;

/**
 * 问题卡片消息: extra 里是问题(PostBean)的 JSON, 由 LKChatPostMessageItemProvider 显示.
 * Encoded as {"content":..,"extra":..,"url":..}.
 */
@MessageTag(value = "LK:ChatPostMsg", flag = MessageTag.ISCOUNTED)
public class LKChatPostMessage extends MessageContent {

    /**
     * Used in both directions, so encoding and decoding agree on the charset whatever the platform
     * default is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;
    private String extra;
    private String url;

    private LKChatPostMessage(String content, String extra, String url) {
        this.content = content;
        this.extra = extra;
        this.url = url;
    }

    public LKChatPostMessage(byte[] data) {
        // Throws if the bytes are not JSON or if the top level is not an object.
        JsonObject json = new JsonParser().parse(new String(data, UTF_8)).getAsJsonObject();
        content = stringOf(json, "content");
        extra = stringOf(json, "extra");
        url = stringOf(json, "url");
    }

    public static LKChatPostMessage obtain(String content, String extra, String url) {
        return new LKChatPostMessage(content, extra, url);
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        json.addProperty("extra", extra);
        json.addProperty("url", url);
        return json.toString().getBytes(UTF_8);
    }

    private static String stringOf(JsonObject json, String name) {
        // A missing key or a JSON null gives null instead of throwing.
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }
}
