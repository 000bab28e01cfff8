package app.api.frame;

/**
 * The application as the macro host classes of app.control take it: emo.system.AppContext2
 * implements it, and they cast it back to reach the application.
 */
public interface Menu {
}
