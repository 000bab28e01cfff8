package app.resource.common.text;

/**
 * Labels shared by the dialogs.
 */
public final class CommonLabels {

    /** Shown in place of a name that is empty. */
    public static final String blankName = "(空白)";

    private CommonLabels() {
    }
}
