// Stand-in for the RongCloud IM SDK (io.rong.imlib; not served): names a message type's object name
// and how the client keeps it (flag bits: PERSISTED = stored, COUNTED = stored and counted unread).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default ISCOUNTED;
}
