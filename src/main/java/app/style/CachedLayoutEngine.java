/*
 * Maps an integer style id to fixed table-formatting settings through ten static switch tables
 * that share no state, since the class has no fields. Three methods return a style code from
 * CellStyles.computeStyleCode or the Integer.MIN_VALUE sentinel. Three return a three-element
 * Vector of two Booleans and a Color. Four write border or line fields into the caller's CellStyle
 * and return that same object, or null from applyStyle when nothing matches. Ids come in runs of
 * seven, and an id's position within its run picks its colour. Where two writers touch the same
 * field, the later call wins, so callers decide the outcome by the order in which they combine
 * these methods.
 */
package app.style;

import java.awt.Color;
import java.util.Vector;
import app.format2.CellStyle;
import app.doc.model.DocumentModel;

/**
 * Static lookup tables keyed by an integer table-style tag, spread over three switches:
 * resolveStyle2 for a style code, getFormatFlags for text formatting and applyCellStyle for
 * borders. One tag's settings live in all three, so renumbering or adding a tag means editing each
 * of them.
 *
 * Static lookups keyed by one integer table-style number. The three tables must stay in step.
 * Styles 35-41 and 84-90 share one seven-colour sequence in pickCellStyle, and 84-90 reuse it as
 * line colours in applyStyle. getStyleFlags2 gives exactly those fourteen styles white bold text.
 */
public class CachedLayoutEngine {

    /**
     * Writes a top border of style 0 into comp for ids 4, 14-20 and 42-48, and leaves comp
     * untouched for every other id. Only id 4 gets width 0.5; the rest get 1.5. The object is
     * changed in place and the same reference is returned. An unlisted id therefore passes a null
     * comp straight back, while a listed id dereferences it and throws NullPointerException.
     */
    public static CellStyle applyLineStyle(int buttonId, CellStyle comp) {
        
        // There is no default branch, so an id such as 5 or 49 falls out of the switch with every
        // field of comp as the caller left it.
        switch (buttonId) {
            // Width 0.5 and grey 0x7F (127) match the fourth border that applyCellStyle writes for
            // tags 4 and 6, so the thin grey line of id 4 looks alike whichever of the two methods
            // a caller uses.
            case 4:
                comp.topStyle = 0;
                comp.topWidth = 0.5f;
                comp.topColor = new Color(0x7F, 0x7F, 0x7F);  // #7f7f7f
                break;
            // From here on every case uses width 1.5 and differs only in colour; id 14 opens its
            // run of seven with 0x66 grey, as id 42 does below.
            case 14:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0x66, 0x66, 0x66);
                break;
            case 15:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0x9C, 0xC2, 0xE5);
                break;
            case 16:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xF4, 0xB0, 0x83);
                break;
            case 17:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xC9, 0xC9, 0xC9);
                break;
            case 18:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xFF, 0xD9, 0x66);
                break;
            case 19:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0x8E, 0xAA, 0xDB);
                break;
            case 20:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xA8, 0xD0, 0x8D);
                break;
            // Ids 42-48 repeat the seven colours of 14-20 in the same order, so id 44 and id 16
            // both get (0xF4,0xB0,0x83). A colour changed in one run has to be copied to the other
            // to keep the two runs alike.
            case 42:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0x66, 0x66, 0x66);
                break;
            case 43:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0x9C, 0xC2, 0xE5);
                break;
            case 44:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xF4, 0xB0, 0x83);
                break;
            case 45:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xC9, 0xC9, 0xC9);
                break;
            case 46:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xFF, 0xD9, 0x66);
                break;
            case 47:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0x8E, 0xAA, 0xDB);
                break;
            case 48:
                comp.topStyle = 0;
                comp.topWidth = 1.5f;
                comp.topColor = new Color(0xA8, 0xD0, 0x8D);
                break;
        }
        
        // comp comes back even when no case matched, so callers can chain this call with
        // clearOffsets or applyCellStyle without checking for null.
        return comp;
    }

    /**
     * Sets all four side styles to -2 for ids 4 and 14-20 and returns comp. Ids 42-48 get a top
     * line from applyLineStyle but nothing here, so for them any earlier side styles survive. As
     * in applyLineStyle, an unlisted id returns comp untouched, including a null one.
     */
    public static CellStyle clearOffsets(int buttonId, CellStyle comp) {
        // The eight labels fall through to one shared body, so a new id needs only an extra label
        // above the assignments, not a separate block.
        switch (buttonId) {
            case 4:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                // These four -2 values overwrite any offsets set before, including the topStyle
                // of 0 that applyLineStyle writes. Order matters: calling applyLineStyle after
                // this for id 4 puts topStyle back to 0 while left, right and bottom stay at -2.
                comp.topStyle = -2;
                comp.rightStyle = -2;
                comp.leftStyle = -2;
                comp.bottomStyle = -2;
                break;
        }
        // The same reference is returned whether or not a label matched; callers cannot tell from
        // the result whether anything was written.
        return comp;
    }

    /** Returns the style code for the given button, or Integer.MIN_VALUE when it has none. */
    public static int computeFontValue(DocumentModel model,int buttonId) {
        
        // Each matching case returns CellStyles.computeStyleCode with second argument 1 and a
        // white fourth argument; only the third argument varies. Ids 6, 14-27, 49-55 and 98-104
        // pass white. Ids 28-41 and 70-90 pass the seven-colour sequence (0,0,0), (91,155,213),
        // (237,125,49), (165,165,165), (255,192,0), (68,114,196), (112,173,71) by position. Ids
        // 2-5, 7-13, 42-48, 56-69 and 91-97 have no case. Nothing is stored, so each call invokes
        // computeStyleCode afresh.
        switch (buttonId) {
            case 6:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 14:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 15:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 16:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 17:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 18:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 19:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 20:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 21:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 22:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 23:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 24:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 25:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 26:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 27:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 28:
                // Id 28 opens the first coloured run. Id 30 is third in 28-34 and so passes
                // (237,125,49), the same third argument as ids 37, 72, 79 and 86.
                return CellStyles.computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 29:
                return CellStyles.computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 30:
                return CellStyles.computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 31:
                return CellStyles.computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 32:
                return CellStyles.computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 33:
                return CellStyles.computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 34:
                return CellStyles.computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 35:
                return CellStyles.computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 36:
                return CellStyles.computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 37:
                return CellStyles.computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 38:
                return CellStyles.computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 39:
                return CellStyles.computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 40:
                return CellStyles.computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 41:
                return CellStyles.computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 49:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 50:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 51:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 52:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 53:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 54:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 55:
                return CellStyles.computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            // Ids 70-83 pass coloured third arguments here, whereas resolveStyle2 and
            // pickCellStyle pass white for the same ids. The three code methods therefore give
            // these ids different arguments and possibly different codes.
            case 70:
                return CellStyles.computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 71:
                return CellStyles.computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 72:
                return CellStyles.computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 73:
                return CellStyles.computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 74:
                return CellStyles.computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 75:
                return CellStyles.computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 76:
                return CellStyles.computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 77:
                return CellStyles.computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 78:
                return CellStyles.computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 79:
                return CellStyles.computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 80:
                return CellStyles.computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 81:
                return CellStyles.computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 82:
                return CellStyles.computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 83:
                return CellStyles.computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            // Id 84 is the first of the last coloured run. For ids 84-90 this method,
            // resolveStyle2 and pickCellStyle pass identical arguments.
            case 84:
                return CellStyles.computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 85:
                return CellStyles.computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 86:
                return CellStyles.computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 87:
                return CellStyles.computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 88:
                return CellStyles.computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 89:
                return CellStyles.computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 90:
                return CellStyles.computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            // Ids 98-104 pass white here even though applyCellStyle gives them a coloured fourth
            // border, so the code does not carry that colour.
            case 98:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 99:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 100:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 101:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 102:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 103:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 104:
                return CellStyles.computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));

            // The default arm only breaks, so control reaches the return below with no code
            // computed.
            default:
                break;
        }
        // Reached for ids such as 42, 60 or 95, which resolveStyle2 or pickCellStyle do map. A
        // caller that moves between these methods can therefore get the sentinel for an id the
        // others accept, and must compare against Integer.MIN_VALUE before using the value as a
        // code.
        return Integer.MIN_VALUE;

    }

    /**
     * Starts with both flags false and the colour black; the matched case raises exactly one flag
     * and may replace the colour, so at most one flag is ever true. Ids 6 and 98-104 raise the
     * table flag, and every id from 2 to 97 except 6 raises the cell flag. For example, id 3
     * yields [true, false, black] and id 100 yields [false, true, (196,89,17)].
     */
    public static Vector getStyleFlags(int buttonId) {
        boolean hasCellProperties=false;
        boolean hasTableProperties=false;
        // This black default stays for every case that assigns no colour, which covers ids 2-27
        // and 56-69 as well as unmatched ids.
        Color c = new Color(0,0,0);
        switch (buttonId) {
            case 2:
                hasCellProperties=true;
                break;
            case 3:
                hasCellProperties=true;
                break;
            case 4:
                hasCellProperties=true;
                break;
            case 5:
                hasCellProperties=true;
                break;
            // Id 6 is the only id below 98 that sets the table flag, and it keeps the black
            // default.
            case 6:
                hasTableProperties=true;
                break;
            case 7:
                hasCellProperties=true;
                break;
            case 8:
                hasCellProperties=true;
                break;
            case 9:
                hasCellProperties=true;
                break;
            case 10:
                hasCellProperties=true;
                break;
            case 11:
                hasCellProperties=true;
                break;
            case 12:
                hasCellProperties=true;
                break;
            case 13:
                hasCellProperties=true;
                break;
            case 14:
                hasCellProperties=true;
                break;
            case 15:
                hasCellProperties=true;
                break;
            case 16:
                hasCellProperties=true;
                break;
            case 17:
                hasCellProperties=true;
                break;
            case 18:
                hasCellProperties=true;
                break;
            case 19:
                hasCellProperties=true;
                break;
            case 20:
                hasCellProperties=true;
                break;
            case 21:
                hasCellProperties=true;
                break;
            case 22:
                hasCellProperties=true;
                break;
            case 23:
                hasCellProperties=true;
                break;
            case 24:
                hasCellProperties=true;
                break;
            case 25:
                hasCellProperties=true;
                break;
            case 26:
                hasCellProperties=true;
                break;
            case 27:
                hasCellProperties=true;
                break;
            // Ids 28-41 and 70-90 turn the colour white. These are exactly the ids for which
            // computeFontValue passes a non-white third argument, so the white colour here pairs
            // with a coloured code there.
            case 28:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 29:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 30:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 31:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 32:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 33:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 34:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 35:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 36:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 37:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 38:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 39:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 40:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 41:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            // Ids 42-48, 49-55, 91-97 and 98-104 each carry the darker sequence (0,0,0),
            // (46,116,181), (196,89,17), (123,123,123), (191,143,0), (47,84,150), (83,129,53) by
            // position. Ids 44, 51, 93 and 100 all sit third in their run and all get (196,89,17).
            case 42:
                hasCellProperties = true;
                c = new Color(0,0,0);
                break;
            case 43:
                hasCellProperties = true;
                c = new Color(46,116,181);
                break;
            case 44:
                hasCellProperties = true;
                c = new Color(196,89,17);
                break;
            case 45:
                hasCellProperties = true;
                c = new Color(123,123,123);
                break;
            case 46:
                hasCellProperties = true;
                c = new Color(191,143,0);
                break;
            case 47:
                hasCellProperties = true;
                c = new Color(47,84,150);
                break;
            case 48:
                hasCellProperties = true;
                c = new Color(83,129,53);
                break;
            case 49:
                hasCellProperties = true;
                c = new Color(0,0,0);
                break;
            case 50:
                hasCellProperties = true;
                c = new Color(46,116,181);
                break;
            case 51:
                hasCellProperties = true;
                c = new Color(196,89,17);
                break;
            case 52:
                hasCellProperties = true;
                c = new Color(123,123,123);
                break;
            case 53:
                hasCellProperties = true;
                c = new Color(191,143,0);
                break;
            case 54:
                hasCellProperties = true;
                c = new Color(47,84,150);
                break;
            case 55:
                hasCellProperties = true;
                c = new Color(83,129,53);
                break;
            // Ids 56-69 raise only the cell flag and keep the black default colour.
            case 56:
                hasCellProperties = true;
                break;
            case 57:
                hasCellProperties = true;
                break;
            case 58:
                hasCellProperties = true;
                break;
            case 59:
                hasCellProperties = true;
                break;
            case 60:
                hasCellProperties = true;
                break;
            case 61:
                hasCellProperties = true;
                break;
            case 62:
                hasCellProperties = true;
                break;
            case 63:
                hasCellProperties = true;
                break;
            case 64:
                hasCellProperties = true;
                break;
            case 65:
                hasCellProperties = true;
                break;
            case 66:
                hasCellProperties = true;
                break;
            case 67:
                hasCellProperties = true;
                break;
            case 68:
                hasCellProperties = true;
                break;
            case 69:
                hasCellProperties = true;
                break;
            case 70:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 71:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 72:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 73:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 74:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 75:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 76:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 77:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 78:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 79:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 80:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 81:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 82:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 83:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            // Assigning the colour before the flag, as these seven cases do, changes nothing,
            // because the two locals are independent until the Vector is built.
            case 84:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 85:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 86:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 87:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 88:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 89:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 90:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 91:
                hasCellProperties = true;
                c = new Color(0, 0, 0);
                break;
            case 92:
                hasCellProperties = true;
                c = new Color(46, 116, 181);
                break;
            case 93:
                hasCellProperties = true;
                c = new Color(196, 89, 17);
                break;
            case 94:
                hasCellProperties = true;
                c = new Color(123, 123, 123);
                break;
            case 95:
                hasCellProperties = true;
                c = new Color(191, 143, 0);
                break;
            case 96:
                hasCellProperties = true;
                c = new Color(47, 84, 150);
                break;
            case 97:
                hasCellProperties = true;
                c = new Color(83, 129, 53);
                break;
            // The last seven ids swap the cell flag for the table flag but keep the darker
            // sequence by position, so id 98 gets black and id 104 gets (83,129,53).
            case 98:
                hasTableProperties = true;
                c = new Color(0, 0, 0);
                break;
            case 99:
                hasTableProperties = true;
                c = new Color(46, 116, 181);
                break;
            case 100:
                hasTableProperties = true;
                c = new Color(196, 89, 17);
                break;
            case 101:
                hasTableProperties = true;
                c = new Color(123, 123, 123);
                break;
            case 102:
                hasTableProperties = true;
                c = new Color(191, 143, 0);
                break;
            case 103:
                hasTableProperties = true;
                c = new Color(47, 84, 150);
                break;
            case 104:
                hasTableProperties = true;
                c = new Color(83, 129, 53);
                break;
            // An unmatched id leaves [false, false, black]. A Vector is still built and returned,
            // so the result is never null.
            default:
                break;
        }

        // [cell flag, table flag, color]
        Vector res=new Vector();
        // Boolean.valueOf hands back the shared Boolean.TRUE or Boolean.FALSE instance. Callers
        // read indexes 0 and 1 as Boolean and index 2 as Color, so the order of these three adds
        // is what they depend on.
        res.add(Boolean.valueOf(hasCellProperties));
        res.add(Boolean.valueOf(hasTableProperties));
        res.add(c);
        return res;
    }

	// Style code for the given table style; Integer.MIN_VALUE when the style has none.
	public static int resolveStyle2(DocumentModel model, int tag){ int s = Integer.MIN_VALUE;
		// s keeps the MIN_VALUE it was declared with unless a case assigns it; cases break rather
		// than return, so the single return below covers both outcomes. Coloured third arguments
		// occur only at 35-41 and 84-90. Ids 6, 14-27, 42-55, 63-83 and 98-104 pass white. Ids
		// 2-5, 7-13, 28-34, 56-62 and 91-97 are not listed at all.
		switch (tag) {
			case 6:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 14:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 15:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 16:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 17:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 18:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 19:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 20:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 21:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 22:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 23:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 24:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 25:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 26:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 27:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			// Id 37 is third in 35-41 and passes (237,125,49), the same third argument as id 86,
			// which is third in 84-90.
			case 35:
				s = CellStyles.computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
				break;
			case 36:
				s = CellStyles.computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
				break;
			case 37:
				s = CellStyles.computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
				break;
			case 38:
				s = CellStyles.computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
				break;
			case 39:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
				break;
			case 40:
				s = CellStyles.computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
				break;
			case 41:
				s = CellStyles.computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
				break;
			case 42:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 43:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 44:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 45:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 46:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 47:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 48:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 49:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 50:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 51:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 52:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 53:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 54:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 55:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			// The white run here starts at 63, partway into 56-69. Ids 56-62 get no code from this
			// method, though pickCellStyle gives them one.
			case 63:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 64:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 65:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 66:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 67:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 68:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 69:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 70:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 71:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 72:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 73:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 74:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 75:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 76:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 77:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 78:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 79:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 80:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 81:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 82:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 83:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 84:
				s = CellStyles.computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
				break;
			case 85:
				s = CellStyles.computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
				break;
			case 86:
				s = CellStyles.computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
				break;
			case 87:
				s = CellStyles.computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
				break;
			case 88:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
				break;
			case 89:
				s = CellStyles.computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
				break;
			case 90:
				s = CellStyles.computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
				break;
			case 98:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 99:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 100:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 101:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 102:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 103:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 104:
				s = CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
		}
		// Still MIN_VALUE when no case matched. For example, tag 30 returns the sentinel here
		// while computeFontValue(model, 30) returns a code built with (237,125,49).
		return s;
	}

	// Returns [bold, italic, text colour] for the given table style.
	public static Vector getFormatFlags(int tag) {
		// Both flags start false and the colour black. Each listed case sets exactly one of bold
		// or italic, so no tag yields both. Italic is set only for 6 and 98-104; every other tag
		// from 2 to 97 is bold.
		boolean bold = false;
		boolean italic = false;
		Color color = new Color(0, 0, 0);
		// Tag 6 and tags 98-104 are the italic ones here, and they are also the ids getStyleFlags
		// marks with its table flag, so the two methods divide the ids the same way.
		switch (tag) {
			case 2:
				bold = true;
				break;
			case 3:
				bold = true;
				break;
			case 4:
				bold = true;
				break;
			case 5:
				bold = true;
				break;
			case 6:
				italic = true;
				break;
			case 7:
				bold = true;
				break;
			case 8:
				bold = true;
				break;
			case 9:
				bold = true;
				break;
			case 10:
				bold = true;
				break;
			case 11:
				bold = true;
				break;
			case 12:
				bold = true;
				break;
			case 13:
				bold = true;
				break;
			case 14:
				bold = true;
				break;
			case 15:
				bold = true;
				break;
			case 16:
				bold = true;
				break;
			case 17:
				bold = true;
				break;
			case 18:
				bold = true;
				break;
			case 19:
				bold = true;
				break;
			case 20:
				bold = true;
				break;
			case 21:
				bold = true;
				break;
			case 22:
				bold = true;
				break;
			case 23:
				bold = true;
				break;
			case 24:
				bold = true;
				break;
			case 25:
				bold = true;
				break;
			case 26:
				bold = true;
				break;
			case 27:
				bold = true;
				break;
			case 28:
				bold = true;
				break;
			case 29:
				bold = true;
				break;
			case 30:
				bold = true;
				break;
			case 31:
				bold = true;
				break;
			case 32:
				bold = true;
				break;
			case 33:
				bold = true;
				break;
			case 34:
				bold = true;
				break;
			// White text for 35-41 and 84-90 only. Tags 28-34 and 70-83 keep black here, whereas
			// getStyleFlags returns white for them.
			case 35:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			case 36:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			case 37:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			case 38:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			case 39:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			case 40:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			case 41:
				bold = true;
				color = new Color(255, 255, 255);
				break;
			// Tags 42-48, 49-55, 91-97 and 98-104 take the darker colour sequence by position. Tag
			// 47 is sixth in its run and gets (47,84,150), and so do tags 54, 96 and 103.
			case 42:
				bold = true;
				color = new Color(0, 0, 0);
				break;
			case 43:
				bold = true;
				color = new Color(46, 116, 181);
				break;
			case 44:
				bold = true;
				color = new Color(196, 89, 17);
				break;
			case 45:
				bold = true;
				color = new Color(123, 123, 123);
				break;
			case 46:
				bold = true;
				color = new Color(191, 143, 0);
				break;
			case 47:
				bold = true;
				color = new Color(47, 84, 150);
				break;
			case 48:
				bold = true;
				color = new Color(83, 129, 53);
				break;
			case 49:
				bold = true;
				color = new Color(0, 0, 0);
				break;
			case 50:
				bold = true;
				color = new Color(46, 116, 181);
				break;
			case 51:
				bold = true;
				color = new Color(196, 89, 17);
				break;
			case 52:
				bold = true;
				color = new Color(123, 123, 123);
				break;
			case 53:
				bold = true;
				color = new Color(191, 143, 0);
				break;
			case 54:
				bold = true;
				color = new Color(47, 84, 150);
				break;
			case 55:
				bold = true;
				color = new Color(83, 129, 53);
				break;
			// Tags 56-83 are bold and keep the black default; none of them changes the colour.
			case 56:
				bold = true;
				break;
			case 57:
				bold = true;
				break;
			case 58:
				bold = true;
				break;
			case 59:
				bold = true;
				break;
			case 60:
				bold = true;
				break;
			case 61:
				bold = true;
				break;
			case 62:
				bold = true;
				break;
			case 63:
				bold = true;
				break;
			case 64:
				bold = true;
				break;
			case 65:
				bold = true;
				break;
			case 66:
				bold = true;
				break;
			case 67:
				bold = true;
				break;
			case 68:
				bold = true;
				break;
			case 69:
				bold = true;
				break;
			case 70:
				bold = true;
				break;
			case 71:
				bold = true;
				break;
			case 72:
				bold = true;
				break;
			case 73:
				bold = true;
				break;
			case 74:
				bold = true;
				break;
			case 75:
				bold = true;
				break;
			case 76:
				bold = true;
				break;
			case 77:
				bold = true;
				break;
			case 78:
				bold = true;
				break;
			case 79:
				bold = true;
				break;
			case 80:
				bold = true;
				break;
			case 81:
				bold = true;
				break;
			case 82:
				bold = true;
				break;
			case 83:
				bold = true;
				break;
			case 84:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 85:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 86:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 87:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 88:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 89:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 90:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 91:
				bold = true;
				color = new Color(0, 0, 0);
				break;
			case 92:
				bold = true;
				color = new Color(46, 116, 181);
				break;
			case 93:
				bold = true;
				color = new Color(196, 89, 17);
				break;
			case 94:
				bold = true;
				color = new Color(123, 123, 123);
				break;
			case 95:
				bold = true;
				color = new Color(191, 143, 0);
				break;
			case 96:
				bold = true;
				color = new Color(47, 84, 150);
				break;
			case 97:
				bold = true;
				color = new Color(83, 129, 53);
				break;
			case 98:
				italic = true;
				color = new Color(0, 0, 0);
				break;
			case 99:
				italic = true;
				color = new Color(46, 116, 181);
				break;
			case 100:
				italic = true;
				color = new Color(196, 89, 17);
				break;
			case 101:
				italic = true;
				color = new Color(123, 123, 123);
				break;
			case 102:
				italic = true;
				color = new Color(191, 143, 0);
				break;
			case 103:
				italic = true;
				color = new Color(47, 84, 150);
				break;
			case 104:
				italic = true;
				color = new Color(83, 129, 53);
				break;
		}
		// The diamond against a raw declared type still gives an untyped Vector, as in the other
		// two flag methods. Callers cast by index in the order bold, italic, colour.
		Vector v = new Vector<>();
		v.add(Boolean.valueOf(bold));
		v.add(Boolean.valueOf(italic));
		v.add(color);
		return v;
	}

	// Applies the border settings of the given table style to the cell style.
	public static CellStyle applyCellStyle(int tag, CellStyle s) {
		// Writes to the first, second, third or fourth border fields of s depending on the tag,
		// and leaves every field a case does not name as the caller set it. Tags 4, 6, 84-90 and
		// 98-104 write only the fourth border, with style 0 and width 0.5. Tags 35-41 write the
		// first three borders white at 0.5. Tags 21-27 and 49-55 set the first three styles to -2
		// without touching widths or colours. Any other tag, including 14-20, returns s unchanged.
		switch (tag) {
			// Grey 127 equals the 0x7F top colour that applyLineStyle gives id 4; tag 6 reuses the
			// same thin grey fourth border.
			case 4:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(127, 127, 127);
				break;
			case 6:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(127, 127, 127);
				break;
			// Only style fields are written here, so widths and colours already on s stay as they
			// were alongside the -2 styles.
			case 21:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 22:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 23:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 24:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 25:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 26:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 27:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			// Tags 35-41 write identical white borders whatever their position in the run, so
			// these seven cases differ only in their label.
			case 35:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 36:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 37:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 38:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 39:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 40:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 41:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			// Tags 49-55 repeat the -2 writes of 21-27, assigning first, second and third in a
			// different order with the same result.
			case 49:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 50:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 51:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 52:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 53:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 54:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 55:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			// Tags 84-90 take a white fourth border, the same white these tags get as text colour
			// from getFormatFlags.
			case 84:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 85:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 86:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 87:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 88:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 89:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 90:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			// Tags 98-104 take the lighter sequence as fourth border colour, not the darker
			// sequence getFormatFlags returns as their text colour. Tag 100, for example, gets a
			// (237,125,49) border with (196,89,17) text.
			case 98:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(0, 0, 0);
				break;
			case 99:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(91, 155, 213);
				break;
			case 100:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(237, 125, 49);
				break;
			case 101:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(165, 165, 165);
				break;
			case 102:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 192, 0);
				break;
			case 103:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(68, 114, 196);
				break;
			case 104:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(112, 173, 71);
				break;
		}
		// The same object is returned. A null s with an unlisted tag comes back as null, while a
		// listed tag dereferences it first.
		return s;
	}

	/** Computes the style code for a table style; returns Integer.MIN_VALUE for unknown styles. */
	public static int pickCellStyle(DocumentModel model, int style) {
		// The switch expression gives a value on every arm: each listed style calls
		// computeStyleCode, and the default arm supplies the sentinel. Listed styles are 6 and
		// every value from 14 through 104, so this method maps more styles than computeFontValue
		// or resolveStyle2. Style 89 is sixth in 84-90 and passes (68,114,196).
		return switch (style) {
		case 6 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 14 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 15 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 16 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 17 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 18 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 19 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 20 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 21 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 22 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 23 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 24 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 25 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 26 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 27 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 28 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 29 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 30 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 31 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 32 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 33 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 34 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		// For 35-41 the arguments here are identical to those of resolveStyle2 and
		// computeFontValue. Those three methods differ only for styles such as 28-34 and 70-83.
		case 35 -> CellStyles.computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
		case 36 -> CellStyles.computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
		case 37 -> CellStyles.computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
		case 38 -> CellStyles.computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
		case 39 -> CellStyles.computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
		case 40 -> CellStyles.computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
		case 41 -> CellStyles.computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
		case 42 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 43 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 44 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 45 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 46 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 47 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 48 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 49 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 50 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 51 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 52 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 53 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 54 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 55 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		// Styles 56-62 are white here and have no case in either of the other code methods, so
		// only this method returns a code for them.
		case 56 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 57 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 58 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 59 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 60 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 61 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 62 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 63 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 64 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 65 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 66 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 67 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 68 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 69 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 70 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 71 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 72 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 73 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 74 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 75 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 76 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 77 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 78 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 79 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 80 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 81 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 82 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 83 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 84 -> CellStyles.computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
		case 85 -> CellStyles.computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
		case 86 -> CellStyles.computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
		case 87 -> CellStyles.computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
		case 88 -> CellStyles.computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
		case 89 -> CellStyles.computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
		case 90 -> CellStyles.computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
		// Styles 91-97 likewise appear only in this method's table; both computeFontValue and
		// resolveStyle2 return the sentinel for them.
		case 91 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 92 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 93 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 94 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 95 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 96 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 97 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 98 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 99 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 100 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 101 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 102 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 103 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 104 -> CellStyles.computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		// Taken by 0-5, 7-13, negative values and anything above 104.
		default -> Integer.MIN_VALUE;
		};
	}

	/** Returns a vector holding two flags and a text colour for the given table style. */
	public static Vector getStyleFlags2(int style) {
		// Matches getFormatFlags case by case except for tags 21-27 and 49-55, which are italic
		// here rather than bold. Their colours are the same in both methods: black for 21-27 and
		// the darker sequence for 49-55.
		boolean bold = false;
		boolean italic = false;

		// Black stays for tags 2-34, 56-83 and any unmatched tag, since only the coloured cases
		// below overwrite it.
		Color color = new Color(0, 0, 0);
		switch (style) {
		case 2:
			bold = true; break;
		case 3:
			bold = true; break;
		case 4:
			bold = true; break;
		case 5:
			bold = true; break;
		case 6:
			italic = true; break;
		case 7:
			bold = true; break;
		case 8:
			bold = true; break;
		case 9:
			bold = true; break;
		case 10:
			bold = true; break;
		case 11:
			bold = true; break;
		case 12:
			bold = true; break;
		case 13:
			bold = true; break;
		case 14:
			bold = true; break;
		case 15:
			bold = true; break;
		case 16:
			bold = true; break;
		case 17:
			bold = true; break;
		case 18:
			bold = true; break;
		case 19:
			bold = true; break;
		case 20:
			bold = true; break;
		// Italic for 21-27. These tags, and 49-55 below, are exactly the ones for which
		// applyCellStyle sets three border styles to -2.
		case 21:
			italic = true; break;
		case 22:
			italic = true; break;
		case 23:
			italic = true; break;
		case 24:
			italic = true; break;
		case 25:
			italic = true; break;
		case 26:
			italic = true; break;
		case 27:
			italic = true; break;
		case 28:
			bold = true; break;
		case 29:
			bold = true; break;
		case 30:
			bold = true; break;
		case 31:
			bold = true; break;
		case 32:
			bold = true; break;
		case 33:
			bold = true; break;
		case 34:
			bold = true; break;
		case 35:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 36:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 37:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 38:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 39:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 40:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 41:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 42:
			bold = true;
			color = new Color(0, 0, 0);
			break;
		case 43:
			bold = true;
			color = new Color(46, 116, 181);
			break;
		case 44:
			bold = true;
			color = new Color(196, 89, 17);
			break;
		case 45:
			bold = true;
			color = new Color(123, 123, 123);
			break;
		case 46:
			bold = true;
			color = new Color(191, 143, 0);
			break;
		case 47:
			bold = true;
			color = new Color(47, 84, 150);
			break;
		case 48:
			bold = true;
			color = new Color(83, 129, 53);
			break;
		// Tags 49-55 are italic with the darker sequence by position. Tag 52 is fourth and gets
		// (123,123,123), the same colour getFormatFlags gives it with bold instead.
		case 49:
			italic = true;
			color = new Color(0, 0, 0);
			break;
		case 50:
			italic = true;
			color = new Color(46, 116, 181);
			break;
		case 51:
			italic = true;
			color = new Color(196, 89, 17);
			break;
		case 52:
			italic = true;
			color = new Color(123, 123, 123);
			break;
		case 53:
			italic = true;
			color = new Color(191, 143, 0);
			break;
		case 54:
			italic = true;
			color = new Color(47, 84, 150);
			break;
		case 55:
			italic = true;
			color = new Color(83, 129, 53);
			break;
		case 56:
			bold = true; break;
		case 57:
			bold = true; break;
		case 58:
			bold = true; break;
		case 59:
			bold = true; break;
		case 60:
			bold = true; break;
		case 61:
			bold = true; break;
		case 62:
			bold = true; break;
		case 63:
			bold = true; break;
		case 64:
			bold = true; break;
		case 65:
			bold = true; break;
		case 66:
			bold = true; break;
		case 67:
			bold = true; break;
		case 68:
			bold = true; break;
		case 69:
			bold = true; break;
		case 70:
			bold = true; break;
		case 71:
			bold = true; break;
		case 72:
			bold = true; break;
		case 73:
			bold = true; break;
		case 74:
			bold = true; break;
		case 75:
			bold = true; break;
		case 76:
			bold = true; break;
		case 77:
			bold = true; break;
		case 78:
			bold = true; break;
		case 79:
			bold = true; break;
		case 80:
			bold = true; break;
		case 81:
			bold = true; break;
		case 82:
			bold = true; break;
		case 83:
			bold = true; break;
		case 84:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 85:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 86:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 87:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 88:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 89:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 90:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 91:
			bold = true;
			color = new Color(0, 0, 0);
			break;
		case 92:
			bold = true;
			color = new Color(46, 116, 181);
			break;
		case 93:
			bold = true;
			color = new Color(196, 89, 17);
			break;
		case 94:
			bold = true;
			color = new Color(123, 123, 123);
			break;
		case 95:
			bold = true;
			color = new Color(191, 143, 0);
			break;
		case 96:
			bold = true;
			color = new Color(47, 84, 150);
			break;
		case 97:
			bold = true;
			color = new Color(83, 129, 53);
			break;
		// Tags 98-104 are italic with the darker sequence, identical here and in getFormatFlags.
		case 98:
			italic = true;
			color = new Color(0, 0, 0);
			break;
		case 99:
			italic = true;
			color = new Color(46, 116, 181);
			break;
		case 100:
			italic = true;
			color = new Color(196, 89, 17);
			break;
		case 101:
			italic = true;
			color = new Color(123, 123, 123);
			break;
		case 102:
			italic = true;
			color = new Color(191, 143, 0);
			break;
		case 103:
			italic = true;
			color = new Color(47, 84, 150);
			break;
		case 104:
			italic = true;
			color = new Color(83, 129, 53);
			break;
		}

		// A style with no case yields [false, false, black]; like the other flag methods, this one
		// never returns null.
		Vector v = new Vector();
		v.add(Boolean.valueOf(bold));
		v.add(Boolean.valueOf(italic));
		v.add(color);
		return v;
	}

	/** Applies the line settings of a table style to a cell of the given row; null if the style sets none. */
	public static CellStyle applyStyle(int style, CellStyle cs, int rowIndex) {
		// Picks a branch by rowIndex % 2, and in Java that result keeps the sign of rowIndex. Row
		// 3 gives 1 and takes this first branch; row 2 gives 0 and row -3 gives -1, so both go to
		// the second. Only styles 84-90 and 98-104 are listed in either branch. For 84-90 this
		// branch also writes lineType -2; for 98-104 both branches do the same.
		if (rowIndex % 2 == 1) {
			switch (style) {
			// Width 1.5 and style 0 for each of 84-90, with the colour chosen by position. Style
			// 87 is fourth and gets (165,165,165).
			case 84:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(0, 0, 0);
				return cs;
			case 85:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(91, 155, 213);
				return cs;
			case 86:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(237, 125, 49);
				return cs;
			case 87:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(165, 165, 165);
				return cs;
			case 88:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(255, 192, 0);
				return cs;
			case 89:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(68, 114, 196);
				return cs;
			case 90:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(112, 173, 71);
				return cs;
			// Styles 98-104 only set lineStyle to -2 and leave lineType, width and colour as they
			// were on cs.
			case 98:
				cs.lineStyle = -2;
				return cs;
			case 99:
				cs.lineStyle = -2;
				return cs;
			case 100:
				cs.lineStyle = -2;
				return cs;
			case 101:
				cs.lineStyle = -2;
				return cs;
			case 102:
				cs.lineStyle = -2;
				return cs;
			case 103:
				cs.lineStyle = -2;
				return cs;
			case 104:
				cs.lineStyle = -2;
				return cs;
			}

		} else {
			// Same styles, widths and colours as the first branch, but lineType is not written. A
			// value left on the same cs by an earlier odd-row call therefore survives here.
			switch (style) {
			case 84:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(0, 0, 0);
				return cs;
			case 85:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(91, 155, 213);
				return cs;
			case 86:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(237, 125, 49);
				return cs;
			case 87:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(165, 165, 165);
				return cs;
			case 88:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(255, 192, 0);
				return cs;
			case 89:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(68, 114, 196);
				return cs;
			case 90:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(112, 173, 71);
				return cs;
			case 98:
				cs.lineStyle = -2;
				return cs;
			case 99:
				cs.lineStyle = -2;
				return cs;
			case 100:
				cs.lineStyle = -2;
				return cs;
			case 101:
				cs.lineStyle = -2;
				return cs;
			case 102:
				cs.lineStyle = -2;
				return cs;
			case 103:
				cs.lineStyle = -2;
				return cs;
			case 104:
				cs.lineStyle = -2;
				return cs;
			}

		}

		// Reached for any style other than 84-90 and 98-104 in either branch, with cs left
		// unchanged. The other CellStyle methods here always return their argument, but this one
		// returns null, so callers must check the result before using it.
		return null;

	}
}
