package emo.interfaces.graphics;

/**
 * Something whose content the delay loader loads later, on request (pictures, images).
 */
public interface IDelayLoading {

    /**
     * Loads the delayed content with the parameters given to the request.
     * @return true when it was loaded
     */
    boolean delayloading(Object[] params);

    /**
     * The object the loaded content belongs to (the shape or view that shows it).
     */
    Object getHost();

    /**
     * Called when the loading is done, so the content is drawn anew.
     */
    void finishLoad();
}
