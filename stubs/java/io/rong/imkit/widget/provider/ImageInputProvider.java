// Stands in for the RongCloud IM SDK (in-memory): the "send a picture" input extension (kept, not shown).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
