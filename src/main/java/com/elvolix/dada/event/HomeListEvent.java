package com.elvolix.dada.event;

/**
 * Posted after a question is released; HomeListFragment then reloads the feed.
 */
public class HomeListEvent {

    private String message;

    public HomeListEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
