// Stands in for the RongCloud IM SDK (in-memory): the "take a photo" input extension (kept, not shown).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {

    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
