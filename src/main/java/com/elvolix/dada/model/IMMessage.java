/*
 * Holds one message content string in a public field.
 */
package com.elvolix.dada.model;

public class IMMessage {

    public String content;

}
