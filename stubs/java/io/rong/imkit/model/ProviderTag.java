// Stands in for the RongCloud IM SDK (in-memory): how the conversation screen draws one message type.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

/**
 * On a message template: the message type it draws; whether the sender's portrait and name are shown
 * beside it; whether it sits in the middle instead of on the sender's side. showProgress is accepted
 * only: a send here completes at once.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    boolean showProgress() default true;

    boolean showPortrait() default true;

    boolean centerInHorizontal() default false;
}
