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
}
