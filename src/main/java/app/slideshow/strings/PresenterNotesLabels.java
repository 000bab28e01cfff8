package app.slideshow.strings;

/**
 * Simplified Chinese strings for the presenter notes view.
 */
public interface PresenterNotesLabels {
    /**
     * The trailing space is part of the value; the slide number is appended directly after it.
     */
    String SLIDE_LABEL = "\u5e7b\u706f\u7247(S): ";
    /**
     * Heading text; no colon or mnemonic.
     */
    String SPEAKER_NOTES = "\u6f14\u8bb2\u8005\u5907\u6ce8";
}
