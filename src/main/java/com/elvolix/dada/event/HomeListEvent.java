package com.elvolix.dada.event;

/**
 * Posted after a question is released; HomeListFragment then reloads the feed.
 */
public class HomeListEvent {

    public HomeListEvent(String message) {
    }
}
