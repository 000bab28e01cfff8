package app.api.slide;

/**
 * A saved state of a page that the page hands back to its restoreState.
 */
public interface PageSnapshot {
}
