package emo.system;

/**
 * What a document window works on for its view: the window hands it requests and events by
 * number (shown, hidden, closing) with their argument, and gets its answer back.
 */
public interface ActionTarget {

    Object handle(int id, Object arg);
}
