package doc.parse.rtf;

import tools.core.model.values.DefaultValues;

import java.awt.Color;

/**
 * A handler that reads character and paragraph formatting words into the current attributes of
 * the reader. Font and style numbers are kept pending until text or the end of a definition needs
 * them, since the tables they refer to may still be incomplete.
 */
abstract class ChartModel implements ParseHandler {
    final DocState docState;
    /** Character formatting was read since the attributes were last reset. */
    boolean charPending;
    /** The font was given explicitly, so it is not replaced by the default font. */
    boolean charLocked;
    private int pendingFont = -1;
    private int pendingStyle = -1;

    ChartModel(DocState state) {
        this.docState = state;
    }

    @Override
    public boolean onToken(int token) {
        if (token == 106748362) {
            // plain: the character attributes go back to their defaults
            this.docState.current.commit();
            this.docState.charAttrs.reset(DefaultValues.DEFAULT);
            this.docState.resetCharState();
            this.charPending = false;
            this.charLocked = false;
            this.pendingFont = -1;
            return true;
        }
        if (token == 3433443) {
            // pard: the paragraph attributes go back to their defaults
            this.docState.paraAttrs.reset(DefaultValues.DEFAULT);
            this.docState.resetParaState();
            this.pendingStyle = -1;
            return true;
        }
        for (int i = 0; i < EncodingTables.levelCodes.length; i++) {
            if (token == EncodingTables.levelCodes[i]) {
                this.docState.model.setFormatId(this.docState.paraAttrs, i);
                return true;
            }
        }
        for (int i = 0; i < EncodingTables.charsetIds.length; i++) {
            if (token == EncodingTables.charsetIds[i]) {
                this.docState.current.commit();
                this.docState.model.setUnderline(this.docState.charAttrs, i);
                this.charPending = true;
                return true;
            }
        }
        if (token == 109801339 || token == 114240 || token == -578906714) {
            // superscript, subscript, back on the base line
            this.docState.current.commit();
            this.docState.model.setAttr297(this.docState.charAttrs, token == 109801339 ? 1 : token == 114240 ? 2 : 0);
            this.charPending = true;
            return true;
        }
        // bold, italic and hidden without a number switch the attribute on
        return (token == 98 || token == 105 || token == 118) && onNumber(token, 1);
    }

    @Override
    public boolean onNumber(int token, int value) {
        switch (token) {
            case 98:
                this.docState.current.commit();
                this.docState.model.setBold(this.docState.charAttrs, value != 0);
                break;
            case 105:
                this.docState.current.commit();
                this.docState.model.setItalic(this.docState.charAttrs, value != 0);
                break;
            case 118:
                this.docState.current.commit();
                this.docState.model.setHidden(this.docState.charAttrs, value != 0);
                break;
            case -1309099434:
                // character spacing in twips
                this.docState.current.commit();
                this.docState.model.setCharSpacing(this.docState.charAttrs, value / 20.0F);
                break;
            case -1451856766:
                // levels 0 to 8 are stored from 1; 0 in the attributes is body text
                this.docState.model.setBorderStyleRef(this.docState.paraAttrs, value >= 0 && value < 9 ? value + 1 : 0);
                return true;
            case 3277:
                this.docState.current.commit();
                this.docState.model.setFontSize(this.docState.charAttrs, value / 2.0F);
                break;
            case 102:
                this.docState.current.commit();
                this.pendingFont = value;
                this.charLocked = true;
                break;
            case 3171:
                this.docState.current.commit();
                Color color = this.docState.colorAt(value);
                if (color != null) {
                    this.docState.model.setColor(this.docState.charAttrs, color);
                }
                break;
            case 1760189252:
                this.docState.current.commit();
                this.docState.model.setFontScale(this.docState.charAttrs, value / 100.0F);
                break;
            case 115:
                this.pendingStyle = value;
                return true;
            case 3453:
                this.docState.model.setLeftIndent(this.docState.paraAttrs, value / 20.0F);
                return true;
            case 3639:
                this.docState.model.setRightIndent(this.docState.paraAttrs, value / 20.0F);
                return true;
            case 3267:
                this.docState.model.setFirstLineIndent(this.docState.paraAttrs, value / 20.0F);
                return true;
            case 3663:
                this.docState.model.setSpaceBefore(this.docState.paraAttrs, value / 20.0F);
                return true;
            case 3662:
                this.docState.model.setSpaceAfter(this.docState.paraAttrs, value / 20.0F);
                return true;
            default:
                // an underline word with a number: 0 switches underlining off
                for (int i = 0; i < EncodingTables.charsetIds.length; i++) {
                    if (token == EncodingTables.charsetIds[i]) {
                        this.docState.current.commit();
                        this.docState.model.setUnderline(this.docState.charAttrs, value != 0 ? i : 0);
                        this.charPending = true;
                        return true;
                    }
                }
                return false;
        }
        this.charPending = true;
        return true;
    }

    /** Gives the paragraph the style whose number was read, once the style table maps it. */
    void flushParagraph() {
        if (this.pendingStyle >= 0) {
            Integer index = (Integer) this.docState.styleIndexMap.get(this.pendingStyle);
            if (index != null) {
                this.docState.model.setStyleIndex(this.docState.paraAttrs, index);
            }
            this.pendingStyle = -1;
        }
    }

    /** Gives the characters the font whose number was read, and reads text in its encoding. */
    void flushCharacter() {
        if (this.pendingFont >= 0) {
            String name = (String) this.docState.fontIndexNames.get(this.pendingFont);
            if (name != null) {
                this.docState.model.setFontName(this.docState.charAttrs, name);
            }
            Integer code = (Integer) this.docState.fontIndexValues.get(this.pendingFont);
            this.docState.setFontFamily(code != null ? code : this.docState.fontCodeDefault);
            this.pendingFont = -1;
        }
    }

    @Override
    public void onBeginGroup() {
    }

    @Override
    public void onEndGroup() {
    }

    @Override
    public void onEndElement() {
        flushParagraph();
        flushCharacter();
    }

    @Override
    public void onReset() {
        this.pendingFont = -1;
        this.pendingStyle = -1;
        this.charPending = false;
        this.charLocked = false;
    }

    @Override
    public boolean isNested() {
        return false;
    }
}
