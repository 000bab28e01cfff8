/*
 * Receives text messages, either plain through write or tagged with a key through send.
 */
package emo.interfaces.spreadsheet;

public abstract interface MessageSink 
{
 public abstract void write(String msg);
 public abstract void send(String key, String msg);
}
