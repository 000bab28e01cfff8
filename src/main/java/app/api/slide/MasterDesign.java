package app.api.slide;

/**
 * A master design of a presentation as its slide browser adds and finds it.
 */
public interface MasterDesign {
}
