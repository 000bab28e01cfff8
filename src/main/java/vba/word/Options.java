package vba.word;

import vba.office.AbstractOptions;

/**
 * The Word options that macros read and set: those of field input and of typing over a
 * selection, kept in the application context's settings.
 */
public class Options extends AbstractOptions {

    /**
     * The context value under which the field input mode is kept.
     */
    private static final String INPUT_MODE = "Options.inputModeForDocField";

    public Options(Application application, Object parent) {
        super(application, parent);
    }

    /**
     * @return whether typing at a field edits the field's code rather than its result
     */
    public boolean getInputModeForDocField() {
        writeLog("Options::getInputModeForDocField");
        return Boolean.TRUE.equals(mainControl.getAttribute(INPUT_MODE));
    }

    public void setInputMode(boolean fieldInput) {
        writeLog("Options::setInputMode(" + fieldInput + ")");
        mainControl.putProperty(INPUT_MODE, Boolean.valueOf(fieldInput));
    }

    /**
     * @return whether typed text replaces the selection
     */
    public boolean isReplaceSelection() {
        writeLog("Options::isReplaceSelection");
        return mainControl.getOptions().isReplaceSelection();
    }
}
