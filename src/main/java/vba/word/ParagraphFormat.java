/*
 * Exposes paragraph formatting to macro code as a wrapper around one ParagraphAttributes object.
 * Each public property or action hands off by name, through the inherited invoke, to a matching
 * Impl method. The Impl method logs the call, translates between stored attribute codes and
 * macro-facing values, and writes the attribute. It then calls apply, which pushes the whole
 * attribute set onto the document span of the Host handle or, when there is no handle, hands this
 * object to its parent Style, Find, Replacement or Selection. Borders, shading, style and tab
 * stops are not kept in the attributes: they are read from and written to the parent object by its
 * runtime type. setFormat copies every property from another instance with apply switched off,
 * then applies once at the end.
 */
package vba.word;

import emo.doors.Document2;

import engine.edit.format.RangeOperations;
import app.macro.support.StyleUtils;
import engine.text.attr.ParagraphAttributes;
import tools.word.model.Host;

import java.math.BigDecimal;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Gets getApplication, getParent, invoke and writeLog from OfficeBaseImpl; the parent passed to
 * the constructor decides where borders, shading, style, tab stops and handle-less applies are
 * routed.
 */
public class ParagraphFormat extends OfficeBaseImpl {

        private static final short clsid = 0xA0;

        /**
         * Live attribute set that every accessor reads and writes and that apply hands to
         * RangeOperations.applyFrame or to the parent; resetImpl and the setters change it in
         * place.
         */
        private ParagraphAttributes mParaAttr;

        /**
         * Document span the attributes are applied to; may be null, in which case apply routes
         * through the parent instead, and setStyleImpl cannot resolve a style name or index.
         */
        private Host mRange;

        /**
         * When true, apply returns at once; setFormatImpl raises it for the span of its bulk copy
         * so each individual setter does not push the attributes again.
         */
        private boolean noApply;

        /**
         * Upper bound, in lines, for the before and after line-unit spacing checked by
         * checkMaxLine; a value of 400 is rejected while 316.8 passes.
         */
        private static final float MAX_CHAR = 316.8f;

        /**
         * Kept only in this wrapper: it is never written into mParaAttr, apply is not called when
         * it changes, and a copy made by getDuplicate starts again at 0.
         */
        private int readingOrder;

        /**
         * Keeps the given attribute object itself rather than a copy, so writes made here are seen
         * by whoever else holds that object.
         */
        public ParagraphFormat(Object application, Object parent, Host handle, ParagraphAttributes paraAttr) {
                super(application, parent);
                mParaAttr = paraAttr;
                mRange = handle;
        }

        /**
         * Hands out the live attribute object, not a copy, so callers that change it affect this
         * wrapper and the next apply.
         */
        protected ParagraphAttributes getMParagraphFormat() {
                return this.mParaAttr;
        }

        /**
         * Private so that only setFormatImpl can switch applying off and on around its bulk copy.
         */
        private void setNoApply(boolean param) {
                noApply = param;
        }

        /**
         * Each public getter follows this shape: it names the Impl method for invoke with no
         * parameter types or arguments, then casts the returned object to the property's boxed
         * type.
         */
        public int getAddSpaceBetweenFarEastAndAlpha() {
                Object obj = invoke(this, "getAddSpaceBetweenFarEastAndAlphaImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Reads a three-state byte: 1 is reported as 9999999, 2 as -1 and any other value as 0.
         * For example a stored 2 gives -1, a stored 0 gives 0.
         */
        public int getAddSpaceBetweenFarEastAndAlphaImpl() {
                writeLog("ParagraphFormat::getAddSpaceBetweenFarEastAndAlpha");
                byte val = mParaAttr.getAlphaSpaceState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        /**
         * Each public setter passes the Impl method name, the exact parameter types and the boxed
         * argument to invoke, so the Class array must match the Impl signature or the lookup by
         * name cannot find it.
         */
        public void setAddSpaceBetweenFarEastAndAlpha(int val) {
                invoke(this, "setAddSpaceBetweenFarEastAndAlphaImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Inverse of the getter: 9999999 leaves the attribute and the document untouched, -1
         * stores 2 and every other value stores 0, so the state 1 is never written by this setter.
         */
        public void setAddSpaceBetweenFarEastAndAlphaImpl(int val) {
                writeLog("ParagraphFormat::setAddSpaceBetweenFarEastAndAlpha(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                // The mapped value is always 0 or 2 here, so the byte cast cannot lose
                // information.
                mParaAttr.setAlphaSpaceState((byte) val);
                apply();
        }

        public int getAddSpaceBetweenFarEastAndDigit() {
                Object obj = invoke(this, "getAddSpaceBetweenFarEastAndDigitImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping as the alpha spacing getter, read from the digit spacing state.
         */
        public int getAddSpaceBetweenFarEastAndDigitImpl() {
                writeLog("ParagraphFormat::getAddSpaceBetweenFarEastAndDigit");
                byte val = mParaAttr.getDigitSpaceState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setAddSpaceBetweenFarEastAndDigit(int val) {
                invoke(this, "setAddSpaceBetweenFarEastAndDigitImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Same mapping as the alpha spacing setter: 9999999 returns early, -1 becomes 2, anything
         * else 0.
         */
        public void setAddSpaceBetweenFarEastAndDigitImpl(int val) {
                writeLog("ParagraphFormat::setAddSpaceBetweenFarEastAndDigit(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setDigitSpaceState((byte) val);
                apply();
        }

        public int getAlignment() {
                Object obj = invoke(this, "getAlignmentImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * A stored -1 is reported as 9999999; 0 to 4 are returned as they are, and any value
         * outside the listed cases falls through the switch unchanged.
         */
        public int getAlignmentImpl() {
                writeLog("ParagraphFormat::getAlignment");

                int align = mParaAttr.getAlignment();
                switch (align) {
                case -1:
                        align = 9999999;
                        break;
                case 0:
                        align = 0;
                        break;
                case 1:
                        align = 1;
                        break;
                case 2:
                        align = 2;
                        break;
                case 3:
                        align = 3;
                        break;
                case 4:
                        align = 4;
                        break;
                }
                return align;
        }

        public void setAlignment(int align) {
                invoke(this, "setAlignmentImpl", new Class[] { int.class }, new Object[] { align });
        }

        /**
         * Codes 3, 5, 7 and 8 all collapse to the stored value 3, so setting 7 and reading it back
         * yields 3; 0, 1, 2, 4 and any unlisted code are stored as given, with no range check.
         */
        public void setAlignmentImpl(int align) {
                writeLog("ParagraphFormat::setAlignment(" + align + ")");
                switch (align) {
                case 0:
                        align = 0;
                        break;
                case 1:
                        align = 1;
                        break;
                case 2:
                        align = 2;
                        break;
                case 3:
                case 5:
                case 7:
                case 8:
                        align = 3;
                        break;
                case 4:
                        align = 4;
                        break;
                }
                // The write happens even when the code was not one of the listed cases, and apply
                // then pushes it to the document.
                mParaAttr.setAlignment(align);
                apply();
        }

        public int getAutoAdjustRightIndent() {
                Object obj = invoke(this, "getAutoAdjustRightIndentImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping as the other boolean-like getters, read from the right-indent
         * automatic state.
         */
        public int getAutoAdjustRightIndentImpl() {
                writeLog("ParagraphFormat::getAutoAdjustRightIndent");
                byte val = mParaAttr.getRightIndentAutoState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setAutoAdjustRightIndent(int val) {
                invoke(this, "setAutoAdjustRightIndentImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2, every other value stores 0.
         */
        public void setAutoAdjustRightIndentImpl(int val) {
                writeLog("ParagraphFormat::setAutoAdjustRightIndent(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setRightIndentAutoState((byte) val);
                apply();
        }

        public int getBaseLineAlignment() {
                Object obj = invoke(this, "getBaseLineAlignmentImpl", null, null);
                return Integer.class.cast(obj);
        }

        public int getBaseLineAlignmentImpl() {
                writeLog("ParagraphFormat::getBaseLineAlignment");

                int align = mParaAttr.getAlignment();
                switch (align) {
                case -1:
                        align = 9999999;
                        break;
                case 0:
                        align = 0;
                        break;
                case 1:
                        align = 1;
                        break;
                case 2:
                        align = 2;
                        break;
                case 3:
                        align = 3;
                        break;
                case 4:
                        align = 4;
                        break;
                }
                return align;
        }

        public void setBaseLineAlignment(int align) {
                invoke(this, "setBaseLineAlignmentImpl", new Class[] { int.class }, new Object[] { align });
        }

        /**
         * Every case in the switch maps a code to itself and there is no default, so any integer
         * reaches setBaseAlignment unchanged.
         */
        public void setBaseLineAlignmentImpl(int align) {
                writeLog("ParagraphFormat::setBaseLineAlignment(" + align + ")");
                switch (align) {
                case 0:
                        align = 0;
                        break;
                case 1:
                        align = 1;
                        break;
                case 2:
                        align = 2;
                        break;
                case 3:
                        align = 3;
                        break;
                case 4:
                        align = 4;
                        break;
                }
                mParaAttr.setBaseAlignment(align);
                apply();
        }

        public Borders getBorders() {
                Object obj = invoke(this, "getBordersImpl", null, null);
                return Borders.class.cast(obj);
        }

        /**
         * Borders come from the parent object, not from mParaAttr; the chain of instanceof tests
         * picks the first matching parent type and asks it for its borders.
         */
        public Borders getBordersImpl() {
                writeLog("ParagraphFormat::getBorders");
                Object parent = getParent();
                if (parent instanceof Paragraph) {
                        return ((Paragraph) parent).getBorders();
                }
                else if (parent instanceof Paragraphs) {
                        return ((Paragraphs) parent).getBorders();
                }
                else if (parent instanceof Range) {
                        // A Range or Selection parent answers through its Paragraphs collection
                        // rather than directly.
                        return ((Range) parent).getParagraphs().getBorders();
                }
                else if (parent instanceof Selection) {
                        return ((Selection) parent).getParagraphs().getBorders();
                }
                else if (parent instanceof Cell) {
                        return ((Cell) parent).getBorders();
                }
                else if (parent instanceof Cells) {
                        return ((Cells) parent).getBorders();
                }
                else if (parent instanceof Column) {
                        return ((Column) parent).getBorders();
                }
                else if (parent instanceof Columns) {
                        return ((Columns) parent).getBorders();
                }
                else if (parent instanceof Row) {
                        return ((Row) parent).getBorders();
                }
                else if (parent instanceof Rows) {
                        return ((Rows) parent).getBorders();
                }
                else if (parent instanceof Font) {
                        return ((Font) parent).getBorders();
                }
                else if (parent instanceof Style) {
                        return ((Style) parent).getBorders();
                }
                else if (parent instanceof Table) {
                        return ((Table) parent).getBorders();
                }
                else if (parent instanceof TableStyle) {
                        return ((TableStyle) parent).getBorders();
                }
                else if (parent instanceof Frame) {
                        return ((Frame) parent).getBorders();
                }
                else if (parent instanceof ConditionalStyle) {
                        return ((ConditionalStyle) parent).getBorders();
                }
                // Any parent type not listed, including a null parent, yields null.
                return null;
        }

        public void setBorders(Borders val) {
                invoke(this, "setBordersImpl", new Class[] { Borders.class }, new Object[] { val });
        }

        /**
         * A null argument is ignored; otherwise the borders are handed to the parent, and only
         * Paragraph, Paragraphs, Range, Row, Rows, Font, Style, Table and TableStyle parents
         * receive them, so for other parents the call has no effect. Nothing is stored in
         * mParaAttr and apply is not called.
         */
        public void setBordersImpl(Borders val) {
                writeLog("ParagraphFormat::setBorders(" + val + ")");
                if (val == null)
                        return;
                Object parent = getParent();
                if (parent instanceof Paragraph) {
                        ((Paragraph) parent).setBorders(val);
                }
                else if (parent instanceof Paragraphs) {
                        ((Paragraphs) parent).setBorders(val);
                }
                else if (parent instanceof Range) {
                        ((Range) parent).setBorders(val);
                }
                else if (parent instanceof Row) {
                        ((Row) parent).setBorders(val);
                }
                else if (parent instanceof Rows) {
                        ((Rows) parent).setBorders(val);
                }
                else if (parent instanceof Font) {
                        ((Font) parent).setBorders(val);
                }
                else if (parent instanceof Style) {
                        ((Style) parent).setBorders(val);
                }
                else if (parent instanceof Table) {
                        ((Table) parent).setBorders(val);
                }
                else if (parent instanceof TableStyle) {
                        ((TableStyle) parent).setBorders(val);
                }
        }

        public float getCharacterUnitFirstLineIndent() {
                Object obj = invoke(this, "getCharacterUnitFirstLineIndentImpl", null, null);
                return Float.class.cast(obj);
        }

        /**
         * Reads the stored character-unit first-line value, which is kept as a magnitude, and
         * gives it a sign from the first-line mode: mode 0 reports 0, mode 1 the value as stored,
         * mode 2 its negation.
         */
        public float getCharacterUnitFirstLineIndentImpl() {
                writeLog("ParagraphFormat::getCharacterUnitFirstLineIndent");

                float val = mParaAttr.getCharUnitFirstLineIndent();
                // The sentinel test is made on the raw value before the mode adjustment, so a
                // stored 1585 is reported as 9999999 in every mode.
                boolean flag = (val == 1585.0F);
                int firstLineMode = mParaAttr.getFirstLineMode();
                if (firstLineMode == 0) {
                        val = 0;
                }
                else if (firstLineMode == 2) {
                        val = -val;
                }
                // Example: a stored 2.0 with mode 2 returns -2.0; a stored 2.0 with mode 0 returns
                // 0.
                return flag ? 9999999 : val;

        }

        public void setCharacterUnitFirstLineIndent(double val) {
                invoke(this, "setCharacterUnitFirstLineIndentImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * Splits the signed argument into a mode and a magnitude: 0 sets mode 0, a positive value
         * mode 1, a negative value mode 2, and the magnitude is stored in every case.
         */
        public void setCharacterUnitFirstLineIndentImpl(double val) {
                writeLog("ParagraphFormat::setCharacterUnitFirstLineIndent(" + val + ")");

                if (val >= 0) {

                        if (val == 0) {
                                mParaAttr.setFirstLineMode(0);
                        }
                        else if (val > 0) {
                                mParaAttr.setFirstLineMode(1);
                        }

                        mParaAttr.setCharUnitFirstLineIndent((float) val);

                }
                else {
                        // The mode is switched to 2 before the test below, so the getter negates
                        // whatever is already stored and reads 0 only when the stored magnitude is
                        // 0.
                        mParaAttr.setFirstLineMode(2);
                        if (getCharacterUnitFirstLineIndent() == 0) {
                                float value = mParaAttr.getCharUnitLeftIndent();
                                mParaAttr.setCharUnitLeftIndent(value + (float) val);
                        }
                        // Only the magnitude is kept; the sign lives in the first-line mode set
                        // above.
                        val = Math.abs(val);
                        mParaAttr.setCharUnitFirstLineIndent((float) val);
                }
                // Marks the first-line indent as given in character units; the point-based
                // setFirstLineIndentImpl clears this same flag.
                mParaAttr.setCharUnitFirstLineFlag(true);
                apply();

        }

        public double getCharacterUnitLeftIndent() {
                Object obj = invoke(this, "getCharacterUnitLeftIndentImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * A stored 1585 is reported as 9999999; any other value is widened to double unchanged.
         */
        public double getCharacterUnitLeftIndentImpl() {
                writeLog("ParagraphFormat::getCharacterUnitLeftIndent");

                float val = mParaAttr.getCharUnitLeftIndent();

                return (val == 1585.0F) ? 9999999 : val;
        }

        public void setCharacterUnitLeftIndent(double param) {
                invoke(this, "setCharacterUnitLeftIndentImpl", new Class[] { double.class }, new Object[] { param });
        }

        /**
         * Stores the value without a range or sentinel check and sets the character-unit left flag
         * before applying.
         */
        public void setCharacterUnitLeftIndentImpl(double param) {
                writeLog("ParagraphFormat::setCharacterUnitLeftIndent(" + param + ")");
                mParaAttr.setCharUnitLeftIndent((float) param);
                mParaAttr.setCharUnitLeftFlag(true);
                apply();

        }

        public double getCharacterUnitRightIndent() {
                Object obj = invoke(this, "getCharacterUnitRightIndentImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Same sentinel mapping as the left character-unit getter: 1585 becomes 9999999.
         */
        public double getCharacterUnitRightIndentImpl() {
                writeLog("ParagraphFormat::getCharacterUnitRightIndent");

                float val = mParaAttr.getCharUnitRightIndent();
                return (val == 1585.0F) ? 9999999 : val;
        }

        public void setCharacterUnitRightIndent(double val) {
                invoke(this, "setCharacterUnitRightIndentImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * Stores the value unchecked and sets the character-unit right flag before applying.
         */
        public void setCharacterUnitRightIndentImpl(double val) {
                writeLog("ParagraphFormat::setCharacterUnitRightIndent(" + val + ")");
                mParaAttr.setCharUnitRightIndent((float) val);
                mParaAttr.setCharUnitRightFlag(true);
                apply();

        }

        public int getDisableLineHeightGrid() {
                Object obj = invoke(this, "getDisableLineHeightGridImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the line-height grid state.
         */
        public int getDisableLineHeightGridImpl() {
                writeLog("ParagraphFormat::getDisableLineHeightGrid");
                byte val = mParaAttr.getLineHeightGridState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setDisableLineHeightGrid(int val) {
                invoke(this, "setDisableLineHeightGridImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setDisableLineHeightGridImpl(int val) {
                writeLog("ParagraphFormat::setDisableLineHeightGrid(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setLineHeightGridState((byte) val);
                apply();

        }

        /**
         * Runs directly rather than through invoke and writes no log. The copy shares the
         * application, parent and range handle with this object, so its own setters still push its
         * cloned attributes onto the same span through apply.
         */
        public ParagraphFormat getDuplicate() {
                Object obj = mParaAttr.clone();
                // If clone returns anything other than a ParagraphAttributes, no copy is made and
                // null is returned.
                if (obj instanceof ParagraphAttributes) {
                        return new ParagraphFormat(getApplication(), getParent(), mRange, (ParagraphAttributes) obj);
                }
                return null;
        }

        public int getFarEastLineBreakControl() {
                Object obj = invoke(this, "getFarEastLineBreakControlImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the line-break state.
         */
        public int getFarEastLineBreakControlImpl() {
                writeLog("ParagraphFormat::getFarEastLineBreakControl");
                byte val = mParaAttr.getLineBreakState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setFarEastLineBreakControl(int val) {
                invoke(this, "setFarEastLineBreakControlImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setFarEastLineBreakControlImpl(int val) {
                writeLog("ParagraphFormat::setFarEastLineBreakControl(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setLineBreakState((byte) val);
                apply();
        }

        public double getFirstLineIndent() {
                Object obj = invoke(this, "getFirstLineIndentImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Point-based counterpart of the character-unit first-line getter: the stored magnitude is
         * signed by the first-line mode, and the 1585 sentinel is tested before that, so it always
         * reports 9999999.
         */
        public double getFirstLineIndentImpl() {
                writeLog("ParagraphFormat::getFirstLineIndent");

                float val = mParaAttr.getFirstLineIndent();
                boolean flag = (val == 1585.0F);
                int firstLineMode = mParaAttr.getFirstLineMode();
                if (firstLineMode == 0) {
                        val = 0;
                }
                else if (firstLineMode == 2) {
                        val = -val;
                }
                return flag ? 9999999 : val;

        }

        public void setFirstLineIndent(double val) {
                invoke(this, "setFirstLineIndentImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * Positive values set mode 1 and zero sets mode 0; negative values set mode 2, and the
         * magnitude is stored. Every branch clears the character-unit first-line flag, so the
         * point value is the one marked as given.
         */
        public void setFirstLineIndentImpl(double val) {
                writeLog("ParagraphFormat::setFirstLineIndent(" + val + ")");
                if (val >= 0) {

                        if (val == 0) {
                                mParaAttr.setFirstLineMode(0);
                        }
                        else if (val > 0) {
                                mParaAttr.setFirstLineMode(1);
                        }

                        mParaAttr.setCharUnitFirstLineFlag(false);
                        mParaAttr.setFirstLineIndent((float) val);

                }
                else {

                        if (val == 0) {
                                mParaAttr.setFirstLineMode(0);
                        }
                        else {
                                mParaAttr.setFirstLineMode(2);
                        }

                        mParaAttr.setCharUnitFirstLineFlag(false);
                        // Same rule as the character-unit setter: with mode already 2, the getter
                        // reads 0 only when no magnitude is stored, and then the left indent in
                        // points is reduced. Example: left 36, stored 0, argument -18 gives left
                        // 18 and a reported first-line indent of -18.
                        if (getFirstLineIndent() == 0) {
                                float value = mParaAttr.getLeftIndent();
                                mParaAttr.setLeftIndent(value + (float) val);
                        }
                        // Only the magnitude is stored; the sign is carried by the first-line
                        // mode.
                        val = Math.abs(val);
                        mParaAttr.setFirstLineIndent((float) val);
                }
                apply();

        }

        public int getHalfWidthPunctuationOnTopOfLine() {
                Object obj = invoke(this, "getHalfWidthPunctuationOnTopOfLineImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the top-of-line punctuation state.
         */
        public int getHalfWidthPunctuationOnTopOfLineImpl() {
                writeLog("ParagraphFormat::getHalfWidthPunctuationOnTopOfLine");
                byte val = mParaAttr.getTopPunctuationState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setHalfWidthPunctuationOnTopOfLine(int val) {
                invoke(this, "setHalfWidthPunctuationOnTopOfLineImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setHalfWidthPunctuationOnTopOfLineImpl(int val) {
                writeLog("ParagraphFormat::setHalfWidthPunctuationOnTopOfLine(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setTopPunctuationState((byte) val);
                apply();
        }

        public int getHangingPunctuation() {
                Object obj = invoke(this, "getHangingPunctuationImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the hanging punctuation state.
         */
        public int getHangingPunctuationImpl() {
                writeLog("ParagraphFormat::getHangingPunctuation");
                byte val = mParaAttr.getHangingState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setHangingPunctuation(int val) {
                invoke(this, "setHangingPunctuationImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setHangingPunctuationImpl(int val) {
                writeLog("ParagraphFormat::setHangingPunctuation(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setHangingState((byte) val);
                apply();

        }

        public int getHyphenation() {
                Object obj = invoke(this, "getHyphenationImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the hyphenation state.
         */
        public int getHyphenationImpl() {
                writeLog("ParagraphFormat::getHyphenation");
                byte val = mParaAttr.getHyphenationState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setHyphenation(int val) {
                invoke(this, "setHyphenationImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setHyphenationImpl(int val) {
                writeLog("ParagraphFormat::setHyphenation(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setHyphenationState((byte) val);
                apply();
        }

        public int getKeepTogether() {
                Object obj = invoke(this, "getKeepTogetherImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the keep-together state.
         */
        public int getKeepTogetherImpl() {
                writeLog("ParagraphFormat::getKeepTogether");
                byte val = mParaAttr.getKeepTogetherState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setKeepTogether(int val) {
                invoke(this, "setKeepTogetherImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setKeepTogetherImpl(int val) {
                writeLog("ParagraphFormat::setKeepTogether(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setKeepTogetherState((byte) val);
                apply();

        }

        public int getKeepWithNext() {
                Object obj = invoke(this, "getKeepWithNextImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the keep-with-next state.
         */
        public int getKeepWithNextImpl() {
                writeLog("ParagraphFormat::getKeepWithNext");
                byte val = mParaAttr.getKeepNextState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setKeepWithNext(int val) {
                invoke(this, "setKeepWithNextImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setKeepWithNextImpl(int val) {
                writeLog("ParagraphFormat::setKeepWithNext(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setKeepNextState((byte) val);
                apply();
        }

        public double getLeftIndent() {
                Object obj = invoke(this, "getLeftIndentImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Left indent in points; a stored 1585 is reported as 9999999.
         */
        public double getLeftIndentImpl() {
                writeLog("ParagraphFormat::getLeftIndent");

                float val = mParaAttr.getLeftIndent();

                return (val == 1585.0F) ? 9999999 : val;
        }

        public void setLeftIndent(double val) {
                invoke(this, "setLeftIndentImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * 9999999 leaves the attribute untouched so that a value read back as 9999999 can be
         * passed through setFormat without effect; other values are stored with no range check.
         */
        public void setLeftIndentImpl(double val) {
                writeLog("ParagraphFormat::setLeftIndent(" + val + ")");

                if (val == 9999999)
                        return;

                mParaAttr.setLeftIndent((float) val);
                apply();

        }

        public double getLineSpacing() {
                Object obj = invoke(this, "getLineSpacingImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Derives points from the spacing rule: rules 0, 1 and 2 report fixed 12, 18 and 24 and
         * ignore the stored value; rule 5 treats the stored value as lines and converts it through
         * Application.linesToPoints; rules 3 and 4, and the 9999999 reported for an unset rule,
         * return the stored value as points.
         */
        public double getLineSpacingImpl() {
                writeLog("ParagraphFormat::getLineSpacing");

                // Goes through the public getter, so this re-enters invoke and receives the
                // already translated rule.
                int rule = getLineSpacingRule();
                float val = mParaAttr.getLineSpacingValue();
                if (rule == 0) {
                        val = 12;
                }
                else if (rule == 1) {
                        val = 18;
                }
                else if (rule == 2) {
                        val = 24;
                }
                else if (rule == 5) {
                        Application application = (Application) getApplication();
                        val = (float) application.linesToPoints(val);
                }

                return val;
        }

        public void setLineSpacing(double val) {
                invoke(this, "setLineSpacingImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * Only the magnitude is bounded here, at 1584 points, before the current rule decides how
         * the value is stored.
         */
        public void setLineSpacingImpl(double val) {
                writeLog("ParagraphFormat::setLineSpacing(" + val + ")");

                float value = (float) val;
                checkMaxPoint(value, value, 3, false);

                int lineSpacingRule = getLineSpacingRule();

                // Rules 3 and 4 keep the value in points, so it is stored as given.
                if (lineSpacingRule == 4 || lineSpacingRule == 3) {
                        mParaAttr.setLineSpacingValue(value);
                        apply();
                }
                else {
                        // Every other rule, including an unset one read as 9999999, converts the
                        // points to lines and picks a rule from the result.
                        float lines = (float) ((Application) getApplication()).pointsToLines(value);
                        // A result within 0.01 of 1, 1.5 or 2 lines selects rules 0, 1 or 2, each
                        // of which applies on its own; the stored spacing value is not changed in
                        // those cases.
                        if (Math.abs(lines - 1) < 0.01) {
                                setLineSpacingRule(0);
                        }
                        else if (Math.abs(lines - 1.5) < 0.01) {
                                setLineSpacingRule(1);
                        }
                        else if (Math.abs(lines - 2.0f) < 0.01) {
                                setLineSpacingRule(2);
                        }
                        else {
                                // Any other line count is rounded half-up to two decimals, e.g.
                                // 2.456 lines becomes 2.46, and stored as a multiple under rule 5.
                                BigDecimal bd = new BigDecimal(lines);
                                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

                                value = bd.floatValue();
                                // The rule is set and applied first, then the value is stored and
                                // applied again, so the document sees two updates.
                                setLineSpacingRule(5);
                                mParaAttr.setLineSpacingValue(value);
                                apply();
                        }
                }

        }

        public int getLineSpacingRule() {
                Object obj = invoke(this, "getLineSpacingRuleImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * A stored -1 is reported as 9999999; other rule codes are returned unchanged.
         */
        public int getLineSpacingRuleImpl() {
                writeLog("ParagraphFormat::getLineSpacingRule");
                int val = mParaAttr.getLineSpacingRule();
                return (val == -1) ? 9999999 : val;
        }

        public void setLineSpacingRule(int val) {
                invoke(this, "setLineSpacingRuleImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Only codes 0 to 5 are accepted; anything else throws a MacroRunException whose message
         * names lineSpacingRule, before the attributes are touched.
         */
        public void setLineSpacingRuleImpl(int val) {
                writeLog("ParagraphFormat::setLineSpacingRule(" + val + ")");

                if (val < 0 || val > 5) {
                        throw new MacroRunException("常量不存在: " + "lineSpacingRule");
                }

                // After the range check each case maps a code to itself, so the value reaches
                // setLineSpacingRule unchanged.
                switch (val) {
                case 0:
                        val = 0;
                        break;
                case 1:
                        val = 1;
                        break;
                case 2:
                        val = 2;
                        break;
                case 3:
                        val = 3;
                        break;
                case 4:
                        val = 4;
                        break;
                case 5:
                        val = 5;
                        break;
                default:
                        val = 0;
                        break;
                }

                mParaAttr.setLineSpacingRule(val);
                apply();

        }

        public double getLineUnitAfter() {
                Object obj = invoke(this, "getLineUnitAfterImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Returns the stored line-unit value with no sentinel translation.
         */
        public double getLineUnitAfterImpl() {
                writeLog("ParagraphFormat::getLineUnitAfter");
                return mParaAttr.getLineUnitAfter();
        }

        public void setLineUnitAfter(double val) {
                invoke(this, "setLineUnitAfterImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * A negative value throws before the bound check; a value above 316.8 then throws with a
         * range message. Only after both pass are the flag and value written, so a rejected call
         * changes nothing.
         */
        public void setLineUnitAfterImpl(double val) {
                writeLog("ParagraphFormat::setLineUnitAfter(" + val + ")");

                if (val < 0) {
                        throw new MacroRunException("参数越界: " + val);
                }
                else {
                        checkMaxLine((float) val, false);

                        // The line-unit after flag is set together with the value each time.
                        mParaAttr.setLineUnitAfterFlag(true);
                        mParaAttr.setLineUnitAfter((float) val);
                        apply();
                }

        }

        public double getLineUnitBefore() {
                Object obj = invoke(this, "getLineUnitBeforeImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Returns the stored line-unit value with no sentinel translation.
         */
        public double getLineUnitBeforeImpl() {
                writeLog("ParagraphFormat::getLineUnitBefore");
                return mParaAttr.getLineUnitBefore();
        }

        public void setLineUnitBefore(double val) {
                invoke(this, "setLineUnitBeforeImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * Same checks and order as setLineUnitAfterImpl: negative first, then the 316.8 bound,
         * then flag, value and apply.
         */
        public void setLineUnitBeforeImpl(double val) {
                writeLog("ParagraphFormat::setLineUnitBefore(" + val + ")");

                if (val < 0) {
                        throw new MacroRunException("参数越界: " + val);
                }
                else {
                        checkMaxLine((float) val, false);

                        mParaAttr.setLineUnitBeforeFlag(true);
                        mParaAttr.setLineUnitBefore((float) val);
                        apply();
                }
        }

        public int getNoLineNumber() {
                Object obj = invoke(this, "getNoLineNumberImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the line-number state.
         */
        public int getNoLineNumberImpl() {
                writeLog("ParagraphFormat::getNoLineNumber");
                byte val = mParaAttr.getLineNumberState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setNoLineNumber(int val) {
                invoke(this, "setNoLineNumberImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setNoLineNumberImpl(int val) {
                writeLog("ParagraphFormat::setNoLineNumber(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;
                mParaAttr.setLineNumberState((byte) val);
                apply();

        }

        public int getOutlineLevel() {
                Object obj = invoke(this, "getOutlineLevelImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * A stored level 0 is reported as 10, so levels read back as 1 to 10; other stored values
         * pass through.
         */
        public int getOutlineLevelImpl() {
                writeLog("ParagraphFormat::getOutlineLevel");
                int level = mParaAttr.getOutlineLevel();
                if (level == 0) {
                        level = 10;
                }
                return level;
        }

        public void setOutlineLevel(int val) {
                invoke(this, "setOutlineLevelImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Inverse of the getter: 1 to 9 are stored as given, 10 is stored as 0, and any other
         * value throws a MacroRunException that quotes the value the caller passed.
         */
        public void setOutlineLevelImpl(int val) {
                writeLog("ParagraphFormat::setOutlineLevel(" + val + ")");
                int tempLevel = val;
                if (val >= 1 && val <= 9) {

                }
                else if (val == 10) {
                        val = 0;
                }
                else {
                        throw new MacroRunException("常量不存在: " + tempLevel);
                }

                mParaAttr.setOutlineLevel(val);
                apply();

        }

        public int getPageBreakBefore() {
                Object obj = invoke(this, "getPageBreakBeforeImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the page-break state.
         */
        public int getPageBreakBeforeImpl() {
                writeLog("ParagraphFormat::getPageBreakBefore");
                byte val = mParaAttr.getPageBreakState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setPageBreakBefore(int val) {
                invoke(this, "setPageBreakBeforeImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setPageBreakBeforeImpl(int val) {
                writeLog("ParagraphFormat::setPageBreakBefore(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;
                mParaAttr.setPageBreakState((byte) val);
                apply();

        }

        public int getReadingOrder() {
                Object obj = invoke(this, "getReadingOrderImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Returns the value last set on this wrapper, 0 if it was never set; nothing is read from
         * the attributes.
         */
        public int getReadingOrderImpl() {
                writeLog("ParagraphFormat::getReadingOrder");
                return readingOrder;
        }

        public void setReadingOrder(int val) {
                invoke(this, "setReadingOrderImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Only the field changes, so the document and the attributes are unaffected and apply is
         * not called.
         */
        public void setReadingOrderImpl(int val) {
                writeLog("ParagraphFormat::setReadingOrder(" + val + ")");
                this.readingOrder = val;
        }

        public double getRightIndent() {
                Object obj = invoke(this, "getRightIndentImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Right indent in points; a stored 1585 is reported as 9999999.
         */
        public double getRightIndentImpl() {
                writeLog("ParagraphFormat::getRightIndent");

                float val = mParaAttr.getRightIndent();

                return (val == 1585.0F) ? 9999999 : val;
        }

        public void setRightIndent(double val) {
                invoke(this, "setRightIndentImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; other values are stored unchecked and applied.
         */
        public void setRightIndentImpl(double val) {
                writeLog("ParagraphFormat::setRightIndent(" + val + ")");

                if (val == 9999999)
                        return;

                mParaAttr.setRightIndent((float) val);
                apply();

        }

        public Shading getShading() {
                Object obj = invoke(this, "getShadingImpl", null, null);
                return Shading.class.cast(obj);
        }

        /**
         * Shading, like borders, is taken from the parent object by its runtime type; unlisted
         * parent types yield null.
         */
        public Shading getShadingImpl() {
                writeLog("ParagraphFormat::getShading");
                Object parent = getParent();
                if (parent instanceof Paragraph) {
                        return ((Paragraph) parent).getShading();
                }
                else if (parent instanceof Paragraphs) {
                        return ((Paragraphs) parent).getShading();
                }
                else if (parent instanceof Range) {
                        // For a Range parent the returned shading has setType(1) called on it
                        // before it is handed back, unless the range returned null.
                        Shading shading = ((Range) parent).getShading();
                        if (shading != null) {
                                shading.setType(1);
                        }
                        return shading;
                }
                else if (parent instanceof Cell) {
                        return ((Cell) parent).getShading();
                }
                else if (parent instanceof Cells) {
                        return ((Cells) parent).getShading();
                }
                else if (parent instanceof Column) {
                        return ((Column) parent).getShading();
                }
                else if (parent instanceof Columns) {
                        return ((Columns) parent).getShading();
                }
                else if (parent instanceof Row) {
                        return ((Row) parent).getShading();
                }
                else if (parent instanceof Rows) {
                        return ((Rows) parent).getShading();
                }
                else if (parent instanceof Font) {
                        return ((Font) parent).getShading();
                }
                else if (parent instanceof Style) {
                        return ((Style) parent).getShading();
                }
                else if (parent instanceof Table) {
                        return ((Table) parent).getShading();
                }
                else if (parent instanceof TableStyle) {
                        return ((TableStyle) parent).getShading();
                }
                else if (parent instanceof Frame) {
                        return ((Frame) parent).getShading();
                }
                else if (parent instanceof ConditionalStyle) {
                        return ((ConditionalStyle) parent).getShading();
                }
                return null;
        }

        public double getSpaceAfter() {
                Object obj = invoke(this, "getSpaceAfterImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Returns the stored space after in points, with no sentinel translation.
         */
        public double getSpaceAfterImpl() {
                writeLog("ParagraphFormat::getSpaceAfter");
                return mParaAttr.getSpaceAfter();
        }

        public void setSpaceAfter(double val) {
                invoke(this, "setSpaceAfterImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * A negative value throws; a value above 1584 points throws with a range message; only
         * then is it stored and applied.
         */
        public void setSpaceAfterImpl(double val) {
                writeLog("ParagraphFormat::setSpaceAfter(" + val + ")");

                if (val < 0) {
                        throw new MacroRunException("参数越界: " + val);
                }
                else {
                        checkMaxPoint((float) val, (float) val, 3, false);

                        mParaAttr.setSpaceAfter((float) val);
                        apply();
                }
        }

        public int getSpaceAfterAuto() {
                Object obj = invoke(this, "getSpaceAfterAutoImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Reads a plain boolean and reports true as -1 and false as 0.
         */
        public int getSpaceAfterAutoImpl() {
                writeLog("ParagraphFormat::getSpaceAfterAuto");
                boolean val = mParaAttr.isSpaceAfterAuto();
                return (val ? -1 : 0);
        }

        public void setSpaceAfterAuto(int val) {
                invoke(this, "setSpaceAfterAutoImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 turns the automatic spacing on and any other value turns it off.
         */
        public void setSpaceAfterAutoImpl(int val) {
                writeLog("ParagraphFormat::setSpaceAfterAuto(" + val + ")");
                if (val == 9999999)
                        return;
                mParaAttr.setSpaceAfterAuto(val == -1);
                apply();
        }

        public double getSpaceBefore() {
                Object obj = invoke(this, "getSpaceBeforeImpl", null, null);
                return Double.class.cast(obj);
        }

        /**
         * Returns the stored space before in points, with no sentinel translation.
         */
        public double getSpaceBeforeImpl() {
                writeLog("ParagraphFormat::getSpaceBefore");
                return mParaAttr.getSpaceBefore();
        }

        public void setSpaceBefore(double val) {
                invoke(this, "setSpaceBeforeImpl", new Class[] { double.class }, new Object[] { val });
        }

        /**
         * Same checks and order as setSpaceAfterImpl: negative rejected, then the 1584-point
         * bound, then store and apply.
         */
        public void setSpaceBeforeImpl(double val) {
                writeLog("ParagraphFormat::setSpaceBefore(" + val + ")");

                if (val < 0) {
                        throw new MacroRunException("参数越界: " + val);
                }
                else {
                        checkMaxPoint((float) val, (float) val, 3, false);

                        mParaAttr.setSpaceBefore((float) val);
                        apply();
                }
        }

        public int getSpaceBeforeAuto() {
                Object obj = invoke(this, "getSpaceBeforeAutoImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * true is reported as -1 and false as 0.
         */
        public int getSpaceBeforeAutoImpl() {
                writeLog("ParagraphFormat::getSpaceBeforeAuto");
                boolean val = mParaAttr.isSpaceBeforeAuto();
                return (val ? -1 : 0);
        }

        public void setSpaceBeforeAuto(int val) {
                invoke(this, "setSpaceBeforeAutoImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 turns the automatic spacing on and any other value turns it off.
         */
        public void setSpaceBeforeAutoImpl(int val) {
                writeLog("ParagraphFormat::setSpaceBeforeAuto(" + val + ")");
                if (val == 9999999)
                        return;
                mParaAttr.setSpaceBeforeAuto(val == -1);
                apply();
        }

        public Object getStyle() {
                Object obj = invoke(this, "getStyleImpl", null, null);
                return Object.class.cast(obj);
        }

        /**
         * The style comes from a Paragraph, Paragraphs or Range parent; for any other parent the
         * result is null.
         */
        public Object getStyleImpl() {
                writeLog("ParagraphFormat::getStyle");
                Object parent = getParent();
                if (parent instanceof Paragraph) {
                        return ((Paragraph) parent).getStyle();
                }
                else if (parent instanceof Paragraphs) {
                        return ((Paragraphs) parent).getStyle();
                }
                else if (parent instanceof Range) {
                        return ((Range) parent).getStyle();
                }

                return null;
        }

        public void setStyle(Object val) {
                invoke(this, "setStyleImpl", new Class[] { Object.class }, new Object[] { val });
        }

        /**
         * Resolves the argument to a Style and hands it to the parent; nothing is stored in
         * mParaAttr and apply is not called here.
         */
        public void setStyleImpl(Object val) {
                writeLog("ParagraphFormat::setStyle(" + val + ")");
                Style item = null;
                if (val instanceof Style) {
                        item = (Style) val;
                }
                else if (val instanceof String || val instanceof Integer) {

                        Document2 document = mRange.getOwner().getBook().getDocumentHolder().getDocument();
                        Application application = (Application) getApplication();

                        Documents documents = application.getDocuments();
                        // Maps the engine document back to the macro-level Document through the
                        // application's Documents collection before reading its Styles.
                        Document doc = documents.getDocument(document);
                        Styles styles = doc.getStyles();
                        item = styles.item(val);
                }
                // A null argument is ignored; otherwise only Paragraph, Paragraphs and Range
                // parents receive the resolved style.
                if (val != null) {
                        Object parent = getParent();
                        if (parent instanceof Paragraph) {
                                ((Paragraph) parent).setStyle(item);
                        }
                        else if (parent instanceof Paragraphs) {
                                ((Paragraphs) parent).setStyle(item);
                        }
                        else if (parent instanceof Range) {
                                ((Range) parent).setStyle(item);
                        }
                }

        }

        public TabStops getTabStops() {
                Object obj = invoke(this, "getTabStopsImpl", null, null);
                return TabStops.class.cast(obj);
        }

        /**
         * Tab stops come from a Paragraph, Paragraphs or Range parent; other parents yield null.
         */
        public TabStops getTabStopsImpl() {
                writeLog("ParagraphFormat::getTabStops");
                Object parent = getParent();
                if (parent instanceof Paragraph) {
                        return ((Paragraph) parent).getTabStops();
                }
                else if (parent instanceof Paragraphs) {
                        return ((Paragraphs) parent).getTabStops();
                }
                else if (parent instanceof Range) {
                        return ((Range) parent).getTabStops();
                }
                return null;
        }

        public void setTabStops(TabStops param) {
                invoke(this, "setTabStopsImpl", new Class[] { TabStops.class }, new Object[] { param });
        }

        /**
         * A null argument is ignored; otherwise only Paragraph, Paragraphs and Range parents
         * receive the tab stops.
         */
        public void setTabStopsImpl(TabStops param) {
                writeLog("ParagraphFormat::setTabStops(" + param + ")");
                if (param != null) {
                        Object parent = getParent();
                        if (parent instanceof Paragraph) {
                                ((Paragraph) parent).setTabStops(param);
                        }
                        else if (parent instanceof Paragraphs) {
                                ((Paragraphs) parent).setTabStops(param);
                        }
                        else if (parent instanceof Range) {
                                ((Range) parent).setTabStops(param);
                        }

                }

        }

        public int getTextboxTightWrap() {
                Object obj = invoke(this, "getTextboxTightWrapImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Always reports 0; nothing is stored for this property.
         */
        public int getTextboxTightWrapImpl() {
                writeLog("ParagraphFormat::getTextboxTightWrap");
                return 0;
        }

        public void setTextboxTightWrap(int val) {
                invoke(this, "setTextboxTightWrapImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Only logs the call; the value is not kept.
         */
        public void setTextboxTightWrapImpl(int val) {
                writeLog("ParagraphFormat::setTextboxTightWrap(" + val + ")");
        }

        public int getWidowControl() {
                Object obj = invoke(this, "getWidowControlImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * Same three-state mapping, read from the widow state.
         */
        public int getWidowControlImpl() {
                writeLog("ParagraphFormat::getWidowControl");
                byte val = mParaAttr.getWidowState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 2) ? -1 : 0;
                }
        }

        public void setWidowControl(int val) {
                invoke(this, "setWidowControlImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * 9999999 is ignored; -1 stores 2 and anything else 0.
         */
        public void setWidowControlImpl(int val) {
                writeLog("ParagraphFormat::setWidowControl(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 2 : 0;

                mParaAttr.setWidowState((byte) val);
                apply();
        }

        public int getWordWrap() {
                Object obj = invoke(this, "getWordWrapImpl", null, null);
                return Integer.class.cast(obj);
        }

        /**
         * The mapping here runs the other way from the other three-state getters: a stored 0 is
         * reported as -1, a stored 1 as 9999999, and any other value, including 2, as 0.
         */
        public int getWordWrapImpl() {
                writeLog("ParagraphFormat::getWordWrap");
                byte val = mParaAttr.getWordWrapState();
                if (val == 1) {
                        return 9999999;
                }
                else {
                        return (val == 0) ? -1 : 0;
                }
        }

        public void setWordWrap(int val) {
                invoke(this, "setWordWrapImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Mirrors the inverted getter: -1 stores 0 and any other value stores 2, so setting -1
         * reads back as -1 and setting 0 reads back as 0.
         */
        public void setWordWrapImpl(int val) {
                writeLog("ParagraphFormat::setWordWrap(" + val + ")");
                if (val == 9999999)
                        return;
                else
                        val = (val == -1) ? 0 : 2;

                mParaAttr.setWordWrapState((byte) val);
                apply();

        }

        public void closeUp() {
                invoke(this, "closeUpImpl", null, null);
        }

        /**
         * Goes through the public setter, so the zero value is still range-checked and applied.
         */
        public void closeUpImpl() {
                writeLog("ParagraphFormat::closeUp");
                setSpaceBefore(0);
        }

        public void indentCharWidth(int val) {
                invoke(this, "indentCharWidthImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Sets the character-unit left indent to the argument itself; the indent is replaced, not
         * increased.
         */
        public void indentCharWidthImpl(int val) {
                writeLog("ParagraphFormat::indentCharWidth(" + val + ")");
                setCharacterUnitLeftIndent(val);
        }

        public void indentFirstLineCharWidth(int val) {
                invoke(this, "indentFirstLineCharWidthImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Sets the character-unit first-line indent to the argument, so a negative value produces
         * a hanging indent and may reduce the left indent as described in that setter.
         */
        public void indentFirstLineCharWidthImpl(int val) {
                writeLog("ParagraphFormat::indentFirstLineCharWidth(" + val + ")");
                setCharacterUnitFirstLineIndent(val);
        }

        public void openOrCloseUp() {
                invoke(this, "openOrCloseUpImpl", null, null);
        }

        /**
         * Toggles the space before: any positive amount becomes 0, while 0 becomes 12 points.
         */
        public void openOrCloseUpImpl() {
                writeLog("ParagraphFormat::openOrCloseUp");
                if ((float) getSpaceBefore() > 0) {
                        setSpaceBefore(0);
                }
                else {
                        setSpaceBefore(12);
                }
        }

        public void openUp() {
                invoke(this, "openUpImpl", null, null);
        }

        /**
         * Sets the space before to 12 points through the checked public setter.
         */
        public void openUpImpl() {
                writeLog("ParagraphFormat::openUp");
                setSpaceBefore(12);
        }

        public void reset() {
                invoke(this, "resetImpl", null, null);
        }

        /**
         * Writes default values straight into the attributes without the per-property setters, so
         * none of their checks or intermediate applies run, then pushes everything once.
         */
        public void resetImpl() {
                writeLog("ParagraphFormat::reset");
                mParaAttr.setAlignment(3);
                // Stored level 0 is what getOutlineLevelImpl reports as 10.
                mParaAttr.setOutlineLevel(0);
                mParaAttr.setLeftIndent(0);
                mParaAttr.setRightIndent(0);
                mParaAttr.setCharUnitLeftIndent(0);
                mParaAttr.setCharUnitRightIndent(0);
                mParaAttr.setFirstLineMode(0);
                mParaAttr.setFirstLineIndent(0);
                mParaAttr.setCharUnitFirstLineIndent(0);
                mParaAttr.setLineUnitBefore(0);
                mParaAttr.setLineUnitAfter(0);
                mParaAttr.setLineSpacingRule(0);
                mParaAttr.setLineSpacingValue(0);

                mParaAttr.setMiscState((byte) 0);
                // State 2 reads back as -1 through the three-state getters, so after a reset the
                // line-height grid, line-break, hanging punctuation, alpha spacing and digit
                // spacing properties report -1, and the others written as 0 report 0.
                mParaAttr.setLineHeightGridState((byte) 2);
                mParaAttr.setWidowState((byte) 0);
                mParaAttr.setKeepNextState((byte) 0);
                mParaAttr.setKeepTogetherState((byte) 0);
                mParaAttr.setPageBreakState((byte) 0);
                mParaAttr.setLineNumberState((byte) 0);
                mParaAttr.setHyphenationState((byte) 0);
                mParaAttr.setLineBreakState((byte) 2);

                // Because word wrap is inverted, this stored 0 reads back as -1.
                mParaAttr.setWordWrapState((byte) 0);
                mParaAttr.setHangingState((byte) 2);
                mParaAttr.setTopPunctuationState((byte) 0);

                mParaAttr.setAlphaSpaceState((byte) 2);
                mParaAttr.setDigitSpaceState((byte) 2);
                mParaAttr.setBaseAlignment(4);
                apply();

        }

        public void setFormat(ParagraphFormat paraforMat) {
                invoke(this, "setFormatImpl", new Class[] { ParagraphFormat.class }, new Object[] { paraforMat });
        }

        /**
         * Copies each property from the given format through the public getters and setters, so
         * every value passes through both translations; setters skip the 9999999 values, which
         * leaves properties unset in the source as they are here.
         */
        public void setFormatImpl(ParagraphFormat paraformat) {
                writeLog("ParagraphFormat::setFormat(" + paraformat + ")");
                // Suppresses apply so the long series of setters only changes the attributes; the
                // single apply at the end pushes the result.
                this.setNoApply(true);
                // The style is copied first, before the explicit paragraph properties; it is
                // handed to the parent, which does not depend on noApply.
                this.setStyle((Object) paraformat.getStyle());
                this.setAddSpaceBetweenFarEastAndAlpha(paraformat.getAddSpaceBetweenFarEastAndAlpha());
                this.setAddSpaceBetweenFarEastAndDigit(paraformat.getAddSpaceBetweenFarEastAndDigit());
                this.setAlignment(paraformat.getAlignment());
                this.setAutoAdjustRightIndent(paraformat.getAutoAdjustRightIndent());
                this.setBaseLineAlignment(paraformat.getBaseLineAlignment());
                // Borders, like style and tab stops, go to the parent object rather than into the
                // attributes.
                this.setBorders(paraformat.getBorders());
                this.setCharacterUnitFirstLineIndent(paraformat.getCharacterUnitFirstLineIndent());
                this.setCharacterUnitLeftIndent(paraformat.getCharacterUnitLeftIndent());
                this.setCharacterUnitRightIndent(paraformat.getCharacterUnitRightIndent());
                this.setDisableLineHeightGrid(paraformat.getDisableLineHeightGrid());
                this.setFarEastLineBreakControl(paraformat.getFarEastLineBreakControl());
                this.setFirstLineIndent(paraformat.getFirstLineIndent());
                this.setHalfWidthPunctuationOnTopOfLine(paraformat.getHalfWidthPunctuationOnTopOfLine());
                this.setHangingPunctuation(paraformat.getHangingPunctuation());
                this.setHyphenation(paraformat.getHyphenation());
                this.setKeepTogether(paraformat.getKeepTogether());
                this.setKeepWithNext(paraformat.getKeepWithNext());
                this.setLeftIndent(paraformat.getLeftIndent());
                // setLineSpacing picks a rule from this object's current rule and may change it;
                // the rule copied on the next line then overrides whatever it chose.
                this.setLineSpacing(paraformat.getLineSpacing());
                this.setLineSpacingRule(paraformat.getLineSpacingRule());
                this.setLineUnitAfter(paraformat.getLineUnitAfter());
                this.setLineUnitBefore(paraformat.getLineUnitBefore());
                this.setNoLineNumber(paraformat.getNoLineNumber());
                this.setOutlineLevel(paraformat.getOutlineLevel());
                this.setPageBreakBefore(paraformat.getPageBreakBefore());
                this.setReadingOrder(paraformat.getReadingOrder());
                this.setRightIndent(paraformat.getRightIndent());
                this.setSpaceAfterAuto(paraformat.getSpaceAfterAuto());
                // The source's spacing is only copied when non-negative, because setSpaceAfter
                // throws on a negative value.
                float spaceAfter = (float) paraformat.getSpaceAfter();
                if (spaceAfter >= 0) {
                        this.setSpaceAfter(spaceAfter);
                }
                this.setSpaceBeforeAuto(paraformat.getSpaceBeforeAuto());
                float spaceBefore = (float) paraformat.getSpaceBefore();
                if (spaceBefore >= 0) {
                        this.setSpaceBefore(spaceBefore);
                }
                // A null tab stops value from an unsupported parent is ignored by the setter.
                this.setTabStops(paraformat.getTabStops());
                this.setTextboxTightWrap(paraformat.getTextboxTightWrap());
                this.setWidowControl(paraformat.getWidowControl());
                this.setWordWrap(paraformat.getWordWrap());
                // Re-enables apply before the final call; the flag must be false at that point or
                // the final apply would also return early.
                this.setNoApply(false);
                apply();
        }

        public void space1() {
                invoke(this, "space1Impl", null, null);
        }

        /**
         * Rule 0 is single spacing, which getLineSpacingImpl reports as 12 points.
         */
        public void space1Impl() {
                writeLog("ParagraphFormat::space1");
                setLineSpacingRule(0);
        }

        public void space15() {
                invoke(this, "space15Impl", null, null);
        }

        /**
         * Rule 1 is reported as 18 points by getLineSpacingImpl.
         */
        public void space15Impl() {
                writeLog("ParagraphFormat::space15");
                setLineSpacingRule(1);
        }

        public void space2() {
                invoke(this, "space2Impl", null, null);
        }

        /**
         * Rule 2 is reported as 24 points by getLineSpacingImpl.
         */
        public void space2Impl() {
                writeLog("ParagraphFormat::space2");
                setLineSpacingRule(2);
        }

        public void tabHangingIndent(int val) {
                invoke(this, "tabHangingIndentImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Moves a hanging indent by val character units: with a positive first-line indent the
         * whole left indent is shifted instead, otherwise the negative first-line value is made
         * deeper or shallower.
         */
        public void tabHangingIndentImpl(int val) {
                writeLog("ParagraphFormat::tabHangingIndent(" + val + ")");
                // A zero step changes nothing and skips every read and write.
                if (val == 0) {
                        return;
                }

                float firstLine = getCharacterUnitFirstLineIndent();
                // A positive first-line indent, and also the 9999999 sentinel, takes the
                // left-indent route through tabIndent.
                if (firstLine > 0) {
                        tabIndent(val);
                }
                else {
                        float indentValue;
                        // A negative step reduces the hang. Example: first-line -2 and val -1 give
                        // -1; first-line -2 and val -3 give 1, which the clamp below turns into 0.
                        if (val < 0) {
                                indentValue = firstLine + Math.abs(val);
                        }
                        else {
                                // A positive step deepens the hang. Example: first-line -2 and val
                                // 1 give -3, stored as magnitude 3 with mode 2.
                                indentValue = -(Math.abs(firstLine) + val);
                        }
                        // The result is never positive, so a hanging indent can be removed but
                        // never turned into a normal first-line indent here.
                        indentValue = (indentValue > 0) ? 0 : indentValue;
                        setCharacterUnitFirstLineIndent(indentValue);
                }
        }

        public void tabIndent(int val) {
                invoke(this, "tabIndentImpl", new Class[] { int.class }, new Object[] { val });
        }

        /**
         * Shifts the character-unit left indent by val and never lets it fall below 0. Example: 2
         * plus -3 gives -1, which is stored as 0.
         */
        public void tabIndentImpl(int val) {
                writeLog("ParagraphFormat::tabIndent(" + val + ")");
                float charUnit = (float) getCharacterUnitLeftIndent() + val;
                charUnit = (charUnit < 0) ? 0 : charUnit;
                setCharacterUnitLeftIndent(charUnit);
        }

        /**
         * Pushes the whole attribute set, not just the property that changed, so every setter that
         * calls it writes all current paragraph attributes.
         */
        protected void apply() {
                // During setFormatImpl this returns before anything is marked dirty or written.
                if (noApply)
                        return;
                // The attributes are marked dirty before being handed on, whichever route below is
                // taken.
                mParaAttr.setDirty(true);

                // Without a range handle the parent decides: a Style is told to modify itself,
                // while Find, Replacement and Selection receive this object; any other parent gets
                // nothing.
                if (mRange == null) {
                        Object param = getParent();
                        if (param instanceof Style) {
                                ((Style) param).modify();
                        }
                        else if (param instanceof Find) {
                                ((Find) param).setParagraphFormat(this);
                        }
                        else if (param instanceof Replacement) {
                                ((Replacement) param).setParagraphFormat(this);
                        }
                        else if (param instanceof Selection) {
                                ((Selection) param).setParagraphFormat(this);
                        }
                }
                else {
                        // The current start and end of the range are read on each call, so the
                        // span is taken as it stands at apply time.
                        long startPosition = mRange.getStart();
                        long endPosition = mRange.getEnd();
                        // Applies the attributes over the span from start to end of the range's
                        // handle; the final argument is passed as true on every call.
                        RangeOperations.applyFrame(mRange.getRangeHandle(), startPosition, endPosition, mParaAttr, true);
                }
        }

        /**
         * Rejects magnitudes above 316.8 with a range message; isSupportNegative only changes the
         * lower bound shown in the message, 0 or -316.8.
         */
        private void checkMaxLine(float value, boolean isSupportNegative) {
                if (Math.abs(value) > MAX_CHAR) {
                        float maxValue = MAX_CHAR;
                        float minValue = (isSupportNegative) ? 0 - maxValue : 0;
                        throw new MacroRunException("参数必须在 " + minValue + "～" + maxValue + " 范围内有效");
                }
        }

        /**
         * Rejects magnitudes above 1584 points; the bound shown in the message is 1584 converted
         * from unit 3 to toUnit and rounded to two decimals, and every caller passes 3 so it reads
         * 1584.0.
         */
        private void checkMaxPoint(float value, float value2, int toUnit, boolean isSupportNegative) {

                // Only the first value and the unit are used here; a magnitude of exactly 1584 is
                // accepted.
                if (Math.abs(value) > 1584.0F) {
                        float maxValue = StyleUtils.roundFloat(Utilities.changeUnit(1584, 3, toUnit), 2);
                        // With isSupportNegative false, as in every call here, the message gives 0
                        // as the lower bound; negatives are turned away by the callers before this
                        // check.
                        float minValue = (isSupportNegative) ? 0 - maxValue : 0;
                        throw new MacroRunException("参数必须在 " + (double) minValue + "～" + maxValue + " 范围内有效");
                }
        }
}
