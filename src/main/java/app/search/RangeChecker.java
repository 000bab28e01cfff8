package app.search;

/**
 * A search target outside the sheets that the find and replace dialog works on (a text frame or
 * a slide, say). While one is given, the dialog searches it instead of the active sheet and marks
 * itself modified on each change of the target's document.
 */
public interface RangeChecker {

    /**
     * @return the application context whose document is searched
     */
    emo.system.AppContext2 getActionResult();
}
