package app.api.slide;

/**
 * A page object of a presentation (a master, a layout or the current master) as its slide browser
 * hands it out.
 */
public interface PageHandle {
}
