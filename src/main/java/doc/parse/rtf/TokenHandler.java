package doc.parse.rtf;

/**
 * A handler that reads text as well as formatting: text goes into the paragraph being read,
 * paragraph, section and tab words write their marks, and formatting words that the handler
 * itself does not take are read as formatting. Handlers of groups that hold text extend it and
 * take their own words in handleToken and handleNumber first.
 */
class TokenHandler extends ChartModel {

    TokenHandler(DocState state) {
        super(state);
    }

    @Override
    public void onText(String text) {
        // Pending font and style numbers apply from this text on.
        flushParagraph();
        flushCharacter();
        handleText(text);
    }

    @Override
    public boolean onToken(int token) {
        return handleToken(token) || super.onToken(token);
    }

    @Override
    public boolean onNumber(int token, int value) {
        return handleNumber(token, value) || super.onNumber(token, value);
    }

    /** Writes the text still pending, so that it lands where the group sends it, then ends it. */
    @Override
    public void onEndElement() {
        super.onEndElement();
        this.docState.current.commit();
        endElement();
    }

    @Override
    public void onReset() {
        super.onReset();
        reset();
    }

    /** Adds text to the paragraph being read. */
    public void handleText(String text) {
        this.docState.current.append(text);
    }

    /**
     * Takes the words that write marks: the paragraph end, the section end and the tab. Returns
     * false for any other word.
     */
    public boolean handleToken(int token) {
        if (token == 110753) {
            flushParagraph();
            this.docState.current.commit();
            this.docState.appendParagraph(this.docState.paraAttrs);
            return true;
        }
        if (token == 3526211) {
            this.docState.current.commit();
            this.docState.applyAttrs(this.docState.currentValue.create());
            this.docState.finishSection();
            return true;
        }
        if (token == 114581) {
            handleText("\t");
            return true;
        }
        return false;
    }

    /** Takes numbered words of the group; returns false for those it does not know. */
    public boolean handleNumber(int token, int value) {
        return false;
    }

    /** Ends the group; handlers that file what their group read override it. */
    public void endElement() {
    }

    /** Drops what the handler holds once its group is closed. */
    public void reset() {
    }
}
