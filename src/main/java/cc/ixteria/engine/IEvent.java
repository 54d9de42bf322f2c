/*
 * Callback contract for results that EmojiEngine delivers from its background thread.
 */
package cc.ixteria.engine;

public interface IEvent {
    Object onEvent(Object object);
}
