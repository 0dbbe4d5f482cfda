package com.elvolix.dada.event;

/**
 * Posted on logout; MainActivity then shows the signed-out state.
 */
public class ExitEvent {

    public ExitEvent(String message) {
    }
}
