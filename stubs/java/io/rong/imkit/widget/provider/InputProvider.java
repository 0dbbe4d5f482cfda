// Stands in for the RongCloud IM SDK (in-memory): extensions of the conversation screen's input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    public InputProvider(RongContext context) {
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
