package app.browser.event;

/**
 * Told of what a context announces to the parts that registered with it (addNotifier): a type
 * code, such as 2 when the document in front changes (with that document as data), and the data
 * that goes with it.
 */
public interface Notifier {

    void onNotify(int type, Object data);
}
