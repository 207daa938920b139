/*
 * EntityList specialized for ChannelRequest elements, declaring nothing else.
 */
package app.core;

public class ValueHolder extends EntityList<ChannelRequest> {
}
