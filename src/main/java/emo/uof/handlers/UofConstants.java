package emo.uof.handlers;

/**
 * Attribute values of the UOF presentation part that the reader matches and the writer puts out.
 */
public interface UofConstants {
    /**
     * Directions of the wipe, slow entry, cut and fly-in effects, by the level the effect keeps:
     * the four sides 0 to 3, then the four corners 4 to 7 that only fly-in uses.
     */
    String[] DIRECTIONS = {
        "from-bottom", "from-left", "from-right", "from-top",
        "from-bottom-left", "from-bottom-right", "from-top-left", "from-top-right"
    };
}
