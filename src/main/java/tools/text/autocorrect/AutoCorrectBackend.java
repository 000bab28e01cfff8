/*
 * Keeps the autocorrect switches as plain boolean fields, each read and written only through its
 * own getter and setter, with no checks and no side effects. The entries and exception objects are
 * created once with each instance and never replaced, because their fields are final. Callers
 * therefore edit them in place through the returned references, and every caller of one instance
 * sees the same contents.
 */
package tools.text.autocorrect;

import tools.wp.autocorrect.ExceptionList;

/**
 * The autocorrect settings of the word processor: which corrections apply as text is typed, its
 * replacement entries and its exception lists. All corrections start switched on.
 */
public class AutoCorrectBackend {

    private boolean correctCapsLock = true;

    private boolean correctDays = true;

    private boolean correctInitialCaps = true;

    private boolean correctSentenceCaps = true;

    private boolean replaceText = true;

    /**
     * The three AutoAdd flags are separate from the correction flags above, and setting any one of
     * these fields changes no other.
     */
    private boolean firstLetterAutoAdd = true;

    private boolean otherCorrectionsAutoAdd = true;

    private boolean twoInitialCapsAutoAdd = true;

    /**
     * Final, so a new set of replacement entries has to be made by deleting and adding through
     * this one object.
     */
    private final AutoCorrectEntriesBackend entries = new AutoCorrectEntriesBackend();

    private final ExceptionList exceptions = new ExceptionList();

    public boolean isCorrectCapsLock() {
        return correctCapsLock;
    }

    /**
     * Only assigns the field, so nothing else is told of the change, and a reader must call the
     * getter again to see it.
     */
    public void setCorrectCapsLock(boolean correctCapsLock) {
        this.correctCapsLock = correctCapsLock;
    }

    public boolean isCorrectDays() {
        return correctDays;
    }

    public void setCorrectDays(boolean correctDays) {
        this.correctDays = correctDays;
    }

    public boolean isCorrectInitialCaps() {
        return correctInitialCaps;
    }

    public void setCorrectInitialCaps(boolean correctInitialCaps) {
        this.correctInitialCaps = correctInitialCaps;
    }

    public boolean isCorrectSentenceCaps() {
        return correctSentenceCaps;
    }

    public void setCorrectSentenceCaps(boolean correctSentenceCaps) {
        this.correctSentenceCaps = correctSentenceCaps;
    }

    public boolean isReplaceText() {
        return replaceText;
    }

    public void setReplaceText(boolean replaceText) {
        this.replaceText = replaceText;
    }

    public boolean isFirstLetterAutoAdd() {
        return firstLetterAutoAdd;
    }

    public void setFirstLetterAutoAdd(boolean firstLetterAutoAdd) {
        this.firstLetterAutoAdd = firstLetterAutoAdd;
    }

    public boolean isOtherCorrectionsAutoAdd() {
        return otherCorrectionsAutoAdd;
    }

    public void setOtherCorrectionsAutoAdd(boolean otherCorrectionsAutoAdd) {
        this.otherCorrectionsAutoAdd = otherCorrectionsAutoAdd;
    }

    public boolean isTwoInitialCapsAutoAdd() {
        return twoInitialCapsAutoAdd;
    }

    public void setTwoInitialCapsAutoAdd(boolean twoInitialCapsAutoAdd) {
        this.twoInitialCapsAutoAdd = twoInitialCapsAutoAdd;
    }

    /**
     * Returns the field itself, not a copy, so edits made through it change this backend's
     * entries.
     */
    public AutoCorrectEntriesBackend getEntries() {
        return entries;
    }

    /**
     * @return the exception lists, one object for the first-letter, two-initial-caps and other
     *         corrections exceptions
     */
    public ExceptionList getExceptions() {
        return exceptions;
    }
}
