// Stand-in for the RongCloud IM SDK (io.rong.imlib; not served): base of every message body.
package io.rong.imlib.model;

/**
 * This base is empty here, while the SDK's MessageContent declares an abstract encode().
 */
public abstract class MessageContent {
}
