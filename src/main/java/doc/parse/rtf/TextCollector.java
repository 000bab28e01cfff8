/*
 * Gathers all text of a group and, at onEndElement, passes it to the model as primary info when
 * mode is 0 or as secondary info when mode is 1, both on owner.infoTarget. Tokens and numbers are
 * accepted and ignored. Empty text stores nothing, and mode becomes -1 afterwards, so a second
 * onEndElement writes nothing.
 */
package doc.parse.rtf;

class TextCollector implements ParseHandler {
    private int mode;
    private String text;
    final DocState owner;

    public TextCollector(DocState state, int i) {
        this.owner = state;
        this.mode = -1;
        this.text = "";
        this.mode = i;
    }

    @Override
    public void onText(String str) {
        this.text += str;
    }

    @Override
    public boolean isNested() {
        return false;
    }

    @Override
    public void onReset() {
        this.text = null;
    }

    @Override
    public boolean onToken(int token) {
        return true;
    }

    @Override
    public boolean onNumber(int token, int param) {
        return true;
    }

    @Override
    public void onBeginGroup() {
    }

    @Override
    public void onEndGroup() {
    }

    @Override
    public void onEndElement() {
        // Example: a collector made with mode 1 that gathered "Draft" calls setSecondaryInfo with
        // "Draft".
        if (this.text.length() > 0) {
            if (this.mode == 0) {
                this.owner.model.setPrimaryInfo(this.owner.infoTarget, this.text);
            } else if (this.mode == 1) {
                this.owner.model.setSecondaryInfo(this.owner.infoTarget, this.text);
            }
        }
        this.mode = -1;
    }
}
