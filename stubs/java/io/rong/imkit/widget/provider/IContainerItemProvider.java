// Stands in for the RongCloud IM SDK (in-memory): message templates of the conversation screen.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    /**
     * Draws the messages of one type (named by the @ProviderTag on the subclass): newView makes the view,
     * bindView fills it for a message, getContentSummary is the conversation list's line for it. The
     * conversation screen wires no clicks to onItemClick and onItemLongClick: the app's template overrides
     * them with empty bodies.
     */
    abstract class MessageProvider<T extends MessageContent> {

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);

        public void onItemClick(View view, int position, T content, UIMessage message) {
        }

        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }
    }
}
