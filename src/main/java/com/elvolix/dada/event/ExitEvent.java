package com.elvolix.dada.event;

/**
 * Posted on logout; MainActivity then shows the signed-out state.
 */
public class ExitEvent {

    private String message;

    public ExitEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
