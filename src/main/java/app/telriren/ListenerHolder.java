/*
 * Gets and sets the one TextListener an implementer holds.
 */
package app.telriren;

public interface ListenerHolder {
  void setListener(final TextListener listener);

  TextListener getListener();
}
