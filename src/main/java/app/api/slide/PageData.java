package app.api.slide;

/**
 * The data of a page that the page hands out and that can be applied to other pages.
 */
public interface PageData {
}
