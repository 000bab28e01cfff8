/*
 * Collects a name, a type and a value for each entry of a group and stores each finished entry as
 * a custom property of the owner's document. A start token flushes any pending entry and starts
 * collecting name text; a second token switches text collection to the value; a numeric token
 * picks the type from AttrOps.types by its parameter. flushCharset runs at each new entry and
 * again at onEndElement, so the last entry is written when the group closes. After onReset,
 * fontName is null, so flushCharset writes nothing until the next start token.
 */
package doc.parse.rtf;

import app.settings.DocumentPropertyUtils;
import tools.props.custom.ops.AttrOps;

class CharsetHandler implements ParseHandler {
    private String fontName;
    /**
     * Set only when the type parameter is 3; flushCharset uses it to rewrite negative values.
     */
    boolean signed;
    private String charsetName;
    private String fontValue;
    /**
     * 0 before any start token, 1 while text goes to fontName, 2 while text goes to fontValue; in
     * state 0, text is dropped.
     */
    private int state;

    final DocState owner;

    public CharsetHandler(DocState outer) {
        this.owner = outer;
    }

    @Override
    public void onText(String str) {
        if (str != null && str.length() > 0) {
            if (this.state == 1) {
                this.fontName = this.fontName.concat(str);
            } else if (this.state == 2) {
                this.fontValue = this.fontValue.concat(str);
            }
        }
    }

    @Override
    public boolean onNumber(int token, int param) {
        if (token == -992687843) {
            // Parameters 3 and 5 both select types[2], and only 3 marks the value as signed; any
            // parameter other than 3, 5, 64 or 11 falls back to types[0].
            if (param == 3 || param == 5) {
                this.charsetName = AttrOps.types[2];
                if (param == 3) {
                    this.signed = true;
                } else {
                    this.signed = false;
                }
            } else if (param == 64) {
                this.charsetName = AttrOps.types[1];
            } else if (param == 11) {
                this.charsetName = AttrOps.types[3];
            } else {
                this.charsetName = AttrOps.types[0];
            }
        }
        return true;
    }

    @Override
    public boolean onToken(int token) {
        if (token == -992889746) {
            // The previous entry is flushed before the fields are cleared, so it is saved with its
            // own name, type and value.
            flushCharset();
            this.fontName = "";
            this.charsetName = null;
            this.fontValue = "";
            this.signed = false;
            this.state = 1;
        } else if (token == -2081736205) {
            // The value restarts empty, while the name and type gathered so far are kept.
            this.state = 2;
            this.fontValue = "";
        }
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
        flushCharset();
    }

    private void flushCharset() {
        if (this.fontName != null) {
            // An entry with no type token is stored with types[0].
            if (this.charsetName == null) {
                this.charsetName = AttrOps.types[0];
            } else if (this.charsetName.equalsIgnoreCase(AttrOps.types[3]) && AttrOps.boolNames != null && AttrOps.boolNames.length > 1) {
                if ("1".equalsIgnoreCase(this.fontValue)) {
                    this.fontValue = AttrOps.boolNames[0];
                } else {
                    this.fontValue = AttrOps.boolNames[1];
                }
            }
            if (this.fontValue == null) {
                this.fontValue = "";
            } else {
                // charsetName only ever holds null or an entry of AttrOps.types, so this reference
                // comparison matches the chosen entry; types[0] values keep their surrounding
                // spaces.
                if (this.charsetName != AttrOps.types[0]) {
                    this.fontValue = this.fontValue.trim();
                }
                // a negative value read as signed is stored as its unsigned 32-bit form
                if (this.signed && this.charsetName == AttrOps.types[2] && this.fontValue.length() > 0 && this.fontValue.charAt(0) == '-') {
                    try {
                        long parsed = Long.parseLong(this.fontValue);
                        // Example: "-1" gives 4294967296 + (-1) = 4294967295, and "-4294967296"
                        // gives 0; anything below that is clamped to 4294967295.
                        if (parsed < -4294967296L) {
                            this.fontValue = "4294967295";
                        } else {
                            this.fontValue = Long.toString(4294967296L + parsed);
                        }
                    } catch (Exception e) {
                        // A value that does not parse as a long demotes the entry to types[0] and
                        // keeps its text unchanged.
                        this.charsetName = AttrOps.types[0];
                    }
                }
            }
            DocumentPropertyUtils.setCustomProperty(this.owner.document, this.fontName, null, this.charsetName, this.fontValue);
        }
    }

    @Override
    public void onReset() {
        this.fontName = null;
        this.charsetName = null;
        this.fontValue = null;
    }

    @Override
    public boolean isNested() {
        return false;
    }
}
