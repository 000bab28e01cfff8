/*
 * Builds and caches the default attribute sets for leveled lists: one title set, four per-level
 * arrays (nine, nine, nine and eight entries) and, on request, fresh per-level arrays for a few
 * numeric list types. Each getter fills its own backing array only when that array is null, by
 * calling a private init method. The init method asks the document model's style manager to write
 * fonts, sizes, indents and other values into new AttributeSet2 objects. Setters replace the
 * cached arrays, and setting null makes the next get rebuild. All building goes through the
 * DocumentModel taken from the owner, so after releaseContext, ensureContext must run before any
 * uncached getter or createStyles.
 */
package app.sheet.edit5;

import app.attrs.AttributeSet2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.model.DocumentModel;
import app.shape.draw.TextFormatUtils;
import app.sheet.view.DocumentOwner;
import app.list.format.CellFormatter;
import app.style2.AttrStyleManager;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;

/**
 * Each get/set pair shares one field whose name differs from the pair's name: LevelStyles uses
 * indentStyles, NumberStyles uses levelStyles, IndentStyles uses tabStyles and TabStyles uses
 * numberStyles.
 */
public final class ListStyles implements Disposable {

    /**
     * Nine sets built by initNumberStyles, returned by getNumberStyles and replaced by
     * setNumberStyles.
     */
    private AttributeSet2[] levelStyles;
    /**
     * Nine sets built by initLevelStyles, returned by getLevelStyles and replaced by
     * setLevelStyles.
     */
    private AttributeSet2[] indentStyles;
    /**
     * Nine sets built by initIndentStyles, returned by getIndentStyles and replaced by
     * setIndentStyles.
     */
    private AttributeSet2[] tabStyles;
    /**
     * Eight sets built by initTabStyles, returned by getTabStyles and replaced by setTabStyles.
     */
    private AttributeSet2[] numberStyles;
    private AttributeSet2 titleStyle;
    /**
     * Source of the style manager for every init method and for createStyles; releaseContext and
     * dispose set it to null.
     */
    private DocumentModel context;
    /**
     * Kept only so ensureContext can fetch the document model again.
     */
    private DocumentOwner owner;

    /**
     * Read by initLevelStyles at the same index as the level, so level 3 gets a left indent of 72.
     * It is static and mutable, so a change affects every array built afterward in any instance.
     */
    static float[] levelOffsets = new float[] {
            0.0f, 0.0f, 36.0f, 72.0f, 108.0f, 144.0f, 175.0f, 209.0f, 240.0f
    };

    /**
     * Left indents for levels 1 to 7 of initIndentStyles, rising by 36 per entry, so level 5 gets
     * 180.
     */
    static float[] indentSteps = new float[] {
            0.0f, 36.0f, 72.0f, 108.0f, 144.0f, 180.0f, 216.0f, 252.0f
    };

    /**
     * Multiplied by the level index in initTabStyles: level 0 gets 0 and level 3 gets 54. It is
     * public and not final, so a change reaches only arrays built after it, not ones already
     * cached.
     */
    public static float tabStep = 18.0f;

    /**
     * Read only while a set is being built, so each cached array keeps the font names and sizes
     * chosen at its build time.
     */
    private boolean mongolianMode = false;

    /**
     * Takes the context at once, so owner must be non-null and able to supply a model here.
     */
    public ListStyles(DocumentOwner owner) {
        this.context = owner.getDocumentModel();
        this.owner = owner;
    }

    /**
     * Returns the cached array itself, so a caller writing into it changes what later callers get.
     */
    public AttributeSet2[] getLevelStyles() {
        if (indentStyles == null) {
            initLevelStyles();
        }
        return indentStyles;
    }

    /**
     * Stores the given array as is; passing null makes the next getLevelStyles rebuild from
     * defaults.
     */
    public void setLevelStyles(AttributeSet2[] levelStyles) {
        this.indentStyles = levelStyles;
    }

    public void setTabStyles(AttributeSet2[] tabStyles) {
        this.numberStyles = tabStyles;
    }

    /**
     * Lazily builds the nine number-level sets, held in the levelStyles field.
     */
    public AttributeSet2[] getNumberStyles() {
        if (levelStyles == null) {
            initNumberStyles();
        }
        return levelStyles;
    }

    public void setNumberStyles(AttributeSet2[] numberStyles) {
        this.levelStyles = numberStyles;
    }

    /**
     * Lazily builds the nine indent sets, held in the tabStyles field.
     */
    public AttributeSet2[] getIndentStyles() {
        if (tabStyles == null) {
            initIndentStyles();
        }
        return tabStyles;
    }

    public void setIndentStyles(AttributeSet2[] indentStyles) {
        this.tabStyles = indentStyles;
    }

    /**
     * Lazily builds the eight tab sets, held in the numberStyles field.
     */
    public AttributeSet2[] getTabStyles() {
        if (numberStyles == null) {
            initTabStyles();
        }
        return numberStyles;
    }

    public AttributeSet2 getTitleStyle() {
        if (titleStyle == null) {
            initTitleStyle();
        }
        return titleStyle;
    }

    /**
     * Hands over to createStyles only when TextFormatUtils accepts the type pair, and returns null
     * otherwise. The result is built fresh on each call and never cached.
     */
    public AttributeSet2[] getStyles(int listType, int levelType) {
        return TextFormatUtils.isHeadingType(listType, levelType) ? createStyles(listType, levelType) : null;
    }

    public void setTitleStyle(AttributeSet2 titleStyle) {
        this.titleStyle = titleStyle;
    }

    /**
     * Builds the single title set with body fonts, shared indent defaults, size 18 and an
     * automatic spacing of 0.2.
     */
    private void initTitleStyle() {
        this.titleStyle = new AttributeSet2();
        AttrStyleManager styleManager = (AttrStyleManager) context.getStyleManager();
        styleManager.setFontName(titleStyle, mongolianMode ? "Menk Qagan Tig" : UIConstants.FONT_SCHEME[2]);
        styleManager.setAsianFontName(titleStyle, UIConstants.FONT_SCHEME[0]);
        // Outside mongolianMode a fixed symbol font is set; in that mode this set gets no symbol
        // font of its own.
        if (!mongolianMode) {
            styleManager.setSymbolFontName(titleStyle, "Times New Roman");
        }
        styleManager.setColorAndLineStyle(titleStyle, 1, null);
        styleManager.setIndentValue(titleStyle, 6);
        styleManager.setFirstLineIndent(titleStyle, 6);
        styleManager.setLeftIndent(titleStyle, 7);
        styleManager.setRightIndent(titleStyle, 7);
        styleManager.setFontSize(titleStyle, 18.0f);
        styleManager.setFontSizeCs(titleStyle, 18.0f);
        styleManager.setAutoSpacing(titleStyle, 0.2f);
    }

    /**
     * Builds nine level sets. Every level shares the fonts and indent defaults; the per-level
     * calls that follow then set sizes and left indents, and for levels 1 to 8 also direction,
     * measure and spacing.
     */
    private void initLevelStyles() {
        this.indentStyles = new AttributeSet2[9];
        AttrStyleManager styleManager = (AttrStyleManager) this.context.getStyleManager();
        // Each rebuild calls createBulletStyle again, and the returned reference is shared by
        // levels 1 to 8.
        int styleRef = createBulletStyle(1, this.context);

        for (int index = 0; index < 9; ++index) {
            this.indentStyles[index] = new AttributeSet2();
            styleManager.setBorderStyleRef(indentStyles[index], index);
            // Level 0 gets no bullet reference; only levels 1 to 8 are linked to the bullet style.
            if (index != 0) {
                styleManager.setLength(indentStyles[index], styleRef);
            }

            styleManager.setFillType(indentStyles[index], (byte) 0);
            // Level 0 is the only expanded level and, in mongolianMode, the only one with the
            // alternate font.
            if (index == 0) {
                styleManager.setExpanded(indentStyles[index], true);
                styleManager.setFontName(indentStyles[index], mongolianMode ? "Menk Garqag Tig" : UIConstants.FONT_SCHEME[2]);
            }
            else {
                styleManager.setExpanded(indentStyles[index], false);
                styleManager.setFontName(indentStyles[index], mongolianMode ? "Menk Qagan Tig" : UIConstants.FONT_SCHEME[2]);
            }

            styleManager.setAsianFontName(indentStyles[index], UIConstants.FONT_SCHEME[0]);
            // In mongolianMode the symbol font follows the same level 0 versus other split as the
            // main font; otherwise every level gets the same fixed symbol font.
            styleManager.setSymbolFontName(indentStyles[index], mongolianMode ? index == 0 ? "Menk Garqag Tig" : "Menk Qagan Tig" : "Times New Roman");
            styleManager.setColorAndLineStyle(indentStyles[index], 1, null);
            // Shared indent defaults; the left indent of 7 is overwritten below for levels 2 to 8,
            // while levels 0 and 1 keep it.
            styleManager.setIndentValue(indentStyles[index], 6);
            styleManager.setFirstLineIndent(indentStyles[index], 6);
            styleManager.setLeftIndent(indentStyles[index], 7);
            styleManager.setRightIndent(indentStyles[index], 7);
        }

        // Level 0 sets only its size, 44, and skips the direction, measure and spacing given to
        // the other levels.
        styleManager.setFontSize(indentStyles[0], 44.0f);
        styleManager.setFontSizeCs(indentStyles[0], 44.0f);
        // Level 1 has no levelOffsets entry applied, so it keeps the left indent of 7.
        styleManager.setFontSize(indentStyles[1], mongolianMode ? 32 : 28);
        styleManager.setFontSizeCs(indentStyles[1], mongolianMode ? 32 : 28);
        styleManager.setDirection(indentStyles[1], 2);
        styleManager.setSignedMeasure(indentStyles[1], 18.19f);
        styleManager.setSpacing(indentStyles[1], 10.0f);
        styleManager.setFontSize(indentStyles[2], 24.0f);
        styleManager.setFontSizeCs(indentStyles[2], 24.0f);
        // Levels 2 to 8 take levelOffsets at their own index, so level 2 gets 36 and level 8 gets
        // 240.
        styleManager.setLeftIndent(indentStyles[2], levelOffsets[2]);
        styleManager.setDirection(indentStyles[2], 2);
        styleManager.setSignedMeasure(indentStyles[2], 18.19f);
        styleManager.setSpacing(indentStyles[2], 10.0f);
        styleManager.setFontSize(indentStyles[3], 20.0f);
        styleManager.setFontSizeCs(indentStyles[3], 20.0f);
        styleManager.setLeftIndent(indentStyles[3], levelOffsets[3]);
        styleManager.setDirection(indentStyles[3], 2);
        styleManager.setSignedMeasure(indentStyles[3], 18.19f);
        styleManager.setSpacing(indentStyles[3], 10.0f);
        styleManager.setFontSize(indentStyles[4], 18.0f);
        styleManager.setFontSizeCs(indentStyles[4], 18.0f);
        styleManager.setLeftIndent(indentStyles[4], levelOffsets[4]);
        styleManager.setDirection(indentStyles[4], 2);
        styleManager.setSignedMeasure(indentStyles[4], 18.19f);
        styleManager.setSpacing(this.indentStyles[4], 10.0f);
        styleManager.setFontSize(indentStyles[5], 18.0f);
        styleManager.setFontSizeCs(indentStyles[5], 18.0f);
        styleManager.setLeftIndent(indentStyles[5], levelOffsets[5]);
        styleManager.setDirection(indentStyles[5], 2);
        styleManager.setSignedMeasure(indentStyles[5], 18.19f);
        styleManager.setSpacing(this.indentStyles[5], 10.0f);
        styleManager.setFontSize(indentStyles[6], 18.0f);
        styleManager.setFontSizeCs(indentStyles[6], 18.0f);
        styleManager.setLeftIndent(indentStyles[6], levelOffsets[6]);
        styleManager.setDirection(indentStyles[6], 2);
        styleManager.setSignedMeasure(indentStyles[6], 18.19f);
        styleManager.setSpacing(this.indentStyles[6], 10.0f);
        styleManager.setFontSize(indentStyles[7], 18.0f);
        styleManager.setFontSizeCs(indentStyles[7], 18.0f);
        styleManager.setDirection(indentStyles[7], 2);
        styleManager.setSignedMeasure(indentStyles[7], 18.19f);
        styleManager.setLeftIndent(indentStyles[7], levelOffsets[7]);
        styleManager.setSpacing(indentStyles[7], 10.0f);
        styleManager.setFontSize(indentStyles[8], 18.0f);
        styleManager.setFontSizeCs(indentStyles[8], 18.0f);
        styleManager.setLeftIndent(indentStyles[8], levelOffsets[8]);
        styleManager.setDirection(indentStyles[8], 2);
        styleManager.setSignedMeasure(indentStyles[8], 18.19f);
        styleManager.setSpacing(indentStyles[8], 10.0f);
    }

    /**
     * Builds nine number-level sets that all carry format id 1, expanded, direction 2 and measure
     * 0, and differ only in size.
     */
    private void initNumberStyles() {
        AttrStyleManager styleManager = (AttrStyleManager) this.context.getStyleManager();
        this.levelStyles = new AttributeSet2[9];

        for (int index = 0; index < 9; ++index) {
            this.levelStyles[index] = new AttributeSet2();
            // The border reference equals the index, 0 to 8, unlike the indent and tab arrays,
            // which use index plus one.
            styleManager.setBorderStyleRef(levelStyles[index], index);
            styleManager.setFormatId(levelStyles[index], 1);
            styleManager.setExpanded(levelStyles[index], true);
            styleManager.setDirection(levelStyles[index], 2);
            styleManager.setSignedMeasure(levelStyles[index], 0.0f);
        }

        // Sizes fall from 60 to 24 to 20 outside mongolianMode, and from 44 to 18 in it.
        styleManager.setFontSize(levelStyles[0], mongolianMode ? 44 : 60);
        styleManager.setFontSizeCs(levelStyles[0], mongolianMode ? 44 : 60);
        styleManager.setFontSize(levelStyles[1], mongolianMode ? 18 : 24);
        styleManager.setFontSizeCs(levelStyles[1], mongolianMode ? 18 : 24);
        styleManager.setFontSize(levelStyles[2], mongolianMode ? 18 : 20);
        styleManager.setFontSizeCs(levelStyles[2], mongolianMode ? 18 : 20);
        // Levels 3 to 8 use 18 in both modes.
        styleManager.setFontSize(levelStyles[3], 18.0f);
        styleManager.setFontSizeCs(levelStyles[3], 18.0f);
        styleManager.setFontSize(levelStyles[4], 18.0f);
        styleManager.setFontSizeCs(levelStyles[4], 18.0f);
        styleManager.setFontSize(levelStyles[5], 18.0f);
        styleManager.setFontSizeCs(levelStyles[5], 18.0f);
        styleManager.setFontSize(levelStyles[6], 18.0f);
        styleManager.setFontSizeCs(levelStyles[6], 18.0f);
        styleManager.setFontSize(levelStyles[7], 18.0f);
        styleManager.setFontSizeCs(levelStyles[7], 18.0f);
        styleManager.setFontSize(levelStyles[8], 18.0f);
        styleManager.setFontSizeCs(levelStyles[8], 18.0f);
    }

    /**
     * Builds nine indent sets sharing fonts, a size scaled by UIConstants.DPIAdjust and format id
     * 0.
     */
    private void initIndentStyles() {
        this.tabStyles = new AttributeSet2[9];
        AttrStyleManager styleManager = (AttrStyleManager) this.context.getStyleManager();

        for (int index = 0; index < 9; ++index) {
            this.tabStyles[index] = new AttributeSet2();
            styleManager.setColorAndLineStyle(tabStyles[index], 1, null);
            styleManager.setIndentValue(tabStyles[index], 6);
            styleManager.setFirstLineIndent(tabStyles[index], 6);
            // Overwritten below for levels 1 to 7; levels 0 and 8 keep 7.
            styleManager.setLeftIndent(tabStyles[index], 7);
            styleManager.setRightIndent(tabStyles[index], 7);
            styleManager.setFontName(tabStyles[index], mongolianMode ? "Menk Qagan Tig" : UIConstants.FONT_SCHEME[2]);
            styleManager.setAsianFontName(tabStyles[index], UIConstants.FONT_SCHEME[0]);
            if (!mongolianMode) {
                styleManager.setSymbolFontName(tabStyles[index], "Times New Roman");
            }
            // DPIAdjust is evaluated at build time, so a cached array keeps the size scaled for
            // the settings in force then.
            styleManager.setFontSize(tabStyles[index], UIConstants.DPIAdjust(12));
            styleManager.setFontSizeCs(tabStyles[index], UIConstants.DPIAdjust(12));
            // References run from 1 to 9.
            styleManager.setBorderStyleRef(tabStyles[index], index + 1);
            styleManager.setFormatId(tabStyles[index], 0);
        }

        // Takes the matching indentSteps entry, so level 4 gets 144.
        styleManager.setLeftIndent(tabStyles[1], indentSteps[1]);
        styleManager.setLeftIndent(tabStyles[2], indentSteps[2]);
        styleManager.setLeftIndent(tabStyles[3], indentSteps[3]);
        styleManager.setLeftIndent(tabStyles[4], indentSteps[4]);
        styleManager.setLeftIndent(tabStyles[5], indentSteps[5]);
        styleManager.setLeftIndent(tabStyles[6], indentSteps[6]);
        styleManager.setLeftIndent(tabStyles[7], indentSteps[7]);
    }

    /**
     * Builds eight tab sets whose left indent grows by tabStep per level.
     */
    private void initTabStyles() {
        this.numberStyles = new AttributeSet2[8];
        AttrStyleManager styleManager = (AttrStyleManager) this.context.getStyleManager();
        // The manager's dirty flag is saved and forced true while the sets are built, then
        // restored, so the caller sees the flag it had before.
        boolean isDirty = styleManager.isDirty();
        styleManager.setDirty(true);

        for (int index = 0; index < 8; ++index) {
            this.numberStyles[index] = new AttributeSet2();
            styleManager.setColorAndLineStyle(numberStyles[index], 1, null);
            styleManager.setIndentValue(numberStyles[index], 6);
            styleManager.setFirstLineIndent(numberStyles[index], 6);
            styleManager.setLeftIndent(numberStyles[index], 7);
            styleManager.setRightIndent(numberStyles[index], 7);
            styleManager.setFontName(numberStyles[index], mongolianMode ? "Menk Qagan Tig" : UIConstants.FONT_SCHEME[2]);
            styleManager.setAsianFontName(numberStyles[index], UIConstants.FONT_SCHEME[0]);
            if (!mongolianMode) {
                styleManager.setSymbolFontName(numberStyles[index], "Times New Roman");
            }
            styleManager.setFontSize(numberStyles[index], 18.0f);
            styleManager.setFontSizeCs(numberStyles[index], 18.0f);
            // References run from 1 to 8.
            styleManager.setBorderStyleRef(numberStyles[index], index + 1);
            // Replaces the indent of 7 set above: index 0 gives 0 and index 7 gives 126 with the
            // default tabStep.
            styleManager.setLeftIndent(numberStyles[index], tabStep * (float) index);
            styleManager.setFormatId(numberStyles[index], 0);
        }

        styleManager.setDirty(isDirty);
    }

    /**
     * Builds new arrays on each call and keeps none of them. levelType picks between a one-entry
     * result and an eight-entry result for types 103, 108 and 109, and is ignored for 105.
     */
    public AttributeSet2[] createStyles(int listType, int levelType) {
        AttributeSet2[] result = null;
        AttrStyleManager styleManager = (AttrStyleManager) this.context.getStyleManager();
        switch (listType) {
            case 103:
                // Level type 0 yields a single expanded set sized 60, or 44 in mongolianMode.
                if (levelType == 0) {
                    result = new AttributeSet2[1];
                    result[0] = new AttributeSet2();
                    styleManager.setDirection(result[0], 2);
                    styleManager.setSignedMeasure(result[0], 0.0f);
                    styleManager.setExpanded(result[0], true);
                    styleManager.setFontSize(result[0], mongolianMode ? 44 : 60);
                    styleManager.setFontSizeCs(result[0], mongolianMode ? 44 : 60);
                    break;
                }
                // Any other level type yields eight sets with the same direction, measure and
                // expanded flag, sized from 24 down to 16 (18 throughout in mongolianMode).
                result = new AttributeSet2[8];

                for (int index = 0; index < 8; ++index) {
                    result[index] = new AttributeSet2();
                    styleManager.setDirection(result[index], 2);
                    styleManager.setSignedMeasure(result[index], 0.0f);
                    styleManager.setExpanded(result[index], true);
                }

                styleManager.setFontSize(result[0], mongolianMode ? 18 : 24);
                styleManager.setFontSizeCs(result[0], mongolianMode ? 18 : 24);
                styleManager.setFontSize(result[1], mongolianMode ? 18 : 20);
                styleManager.setFontSizeCs(result[1], mongolianMode ? 18 : 20);
                styleManager.setFontSize(result[2], 18.0f);
                styleManager.setFontSizeCs(result[2], 18.0f);
                styleManager.setFontSize(result[3], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[3], mongolianMode ? 18 : 16);
                styleManager.setFontSize(result[4], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[4], mongolianMode ? 18 : 16);
                styleManager.setFontSize(result[5], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[5], mongolianMode ? 18 : 16);
                styleManager.setFontSize(result[6], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[6], mongolianMode ? 18 : 16);
                styleManager.setFontSize(result[7], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[7], mongolianMode ? 18 : 16);
                break;
            // Type 105 always returns eight bold sets, sized 24, 20 and 18, then 16 for the rest,
            // in both modes.
            case 105:
                result = new AttributeSet2[8];

                for (int index = 0; index < 8; ++index) {
                    result[index] = new AttributeSet2();
                    styleManager.setDirection(result[index], 2);
                    styleManager.setSignedMeasure(result[index], 0.0f);
                    styleManager.setExpanded(result[index], true);
                    styleManager.setBold(result[index], true);
                }

                styleManager.setFontSize(result[0], 24.0f);
                styleManager.setFontSizeCs(result[0], 24.0f);
                styleManager.setFontSize(result[1], 20.0f);
                styleManager.setFontSizeCs(result[1], 20.0f);
                styleManager.setFontSize(result[2], 18.0f);
                styleManager.setFontSizeCs(result[2], 18.0f);
                styleManager.setFontSize(result[3], 16.0f);
                styleManager.setFontSizeCs(result[3], 16.0f);
                styleManager.setFontSize(result[4], 16.0f);
                styleManager.setFontSizeCs(result[4], 16.0f);
                styleManager.setFontSize(result[5], 16.0f);
                styleManager.setFontSizeCs(result[5], 16.0f);
                styleManager.setFontSize(result[6], 16.0f);
                styleManager.setFontSizeCs(result[6], 16.0f);
                styleManager.setFontSize(result[7], 16.0f);
                styleManager.setFontSizeCs(result[7], 16.0f);
                break;
            // Type 108 has three shapes: one set for level type 0, bare sized sets for level type
            // 1 and direction-marked sets for every other value.
            case 108:
                if (levelType == 0) {
                    result = new AttributeSet2[1];
                    result[0] = new AttributeSet2();
                    styleManager.setDirection(result[0], 2);
                    styleManager.setSignedMeasure(result[0], 0.0f);
                    styleManager.setExpanded(result[0], true);
                    styleManager.setFontSize(result[0], mongolianMode ? 44 : 32);
                    styleManager.setFontSizeCs(result[0], mongolianMode ? 44 : 32);
                    break;
                }
                // These eight sets carry only sizes (32, 28, 24, then 20) and none of the
                // direction, measure or expanded values the other branches add.
                if (levelType == 1) {
                    result = new AttributeSet2[8];

                    for (int index = 0; index < 8; ++index) {
                        result[index] = new AttributeSet2();
                    }

                    styleManager.setFontSize(result[0], 32.0f);
                    styleManager.setFontSizeCs(result[0], 32.0f);
                    styleManager.setFontSize(result[1], 28.0f);
                    styleManager.setFontSizeCs(result[1], 28.0f);
                    styleManager.setFontSize(result[2], 24.0f);
                    styleManager.setFontSizeCs(result[2], 24.0f);
                    styleManager.setFontSize(result[3], 20.0f);
                    styleManager.setFontSizeCs(result[3], 20.0f);
                    styleManager.setFontSize(result[4], 20.0f);
                    styleManager.setFontSizeCs(result[4], 20.0f);
                    styleManager.setFontSize(result[5], 20.0f);
                    styleManager.setFontSizeCs(result[5], 20.0f);
                    styleManager.setFontSize(result[6], 20.0f);
                    styleManager.setFontSizeCs(result[6], 20.0f);
                    styleManager.setFontSize(result[7], 20.0f);
                    styleManager.setFontSizeCs(result[7], 20.0f);
                    break;
                }
                // Sizes go 16 (18 in mongolianMode), 14, 12, then 10 for the rest.
                result = new AttributeSet2[8];

                for (int index = 0; index < 8; ++index) {
                    result[index] = new AttributeSet2();
                    styleManager.setDirection(result[index], 2);
                    styleManager.setSignedMeasure(result[index], 0.0f);
                    styleManager.setExpanded(result[index], true);
                }

                styleManager.setFontSize(result[0], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[0], mongolianMode ? 18 : 16);
                styleManager.setFontSize(result[1], 14.0f);
                styleManager.setFontSizeCs(result[1], 14.0f);
                styleManager.setFontSize(result[2], 12.0f);
                styleManager.setFontSizeCs(result[2], 12.0f);
                styleManager.setFontSize(result[3], 10.0f);
                styleManager.setFontSizeCs(result[3], 10.0f);
                styleManager.setFontSize(result[4], 10.0f);
                styleManager.setFontSizeCs(result[4], 10.0f);
                styleManager.setFontSize(result[5], 10.0f);
                styleManager.setFontSizeCs(result[5], 10.0f);
                styleManager.setFontSize(result[6], 10.0f);
                styleManager.setFontSizeCs(result[6], 10.0f);
                styleManager.setFontSize(result[7], 10.0f);
                styleManager.setFontSizeCs(result[7], 10.0f);
                break;
            // Type 109 matches type 108's level type 0 branch and its last branch, but has no
            // special case for level type 1.
            case 109:
                if (levelType == 0) {
                    result = new AttributeSet2[1];
                    result[0] = new AttributeSet2();
                    styleManager.setDirection(result[0], 2);
                    styleManager.setSignedMeasure(result[0], 0.0f);
                    styleManager.setExpanded(result[0], true);
                    styleManager.setFontSize(result[0], mongolianMode ? 44 : 32);
                    styleManager.setFontSizeCs(result[0], mongolianMode ? 44 : 32);
                    break;
                }
                result = new AttributeSet2[8];

                for (int index = 0; index < 8; ++index) {
                    result[index] = new AttributeSet2();
                    styleManager.setDirection(result[index], 2);
                    styleManager.setSignedMeasure(result[index], 0.0f);
                    styleManager.setExpanded(result[index], true);
                }

                styleManager.setFontSize(result[0], mongolianMode ? 18 : 16);
                styleManager.setFontSizeCs(result[0], mongolianMode ? 18 : 16);
                styleManager.setFontSize(result[1], 14.0f);
                styleManager.setFontSizeCs(result[1], 14.0f);
                styleManager.setFontSize(result[2], 12.0f);
                styleManager.setFontSizeCs(result[2], 12.0f);
                styleManager.setFontSize(result[3], 10.0f);
                styleManager.setFontSizeCs(result[3], 10.0f);
                styleManager.setFontSize(result[4], 10.0f);
                styleManager.setFontSizeCs(result[4], 10.0f);
                styleManager.setFontSize(result[5], 10.0f);
                styleManager.setFontSizeCs(result[5], 10.0f);
                styleManager.setFontSize(result[6], 10.0f);
                styleManager.setFontSizeCs(result[6], 10.0f);
                styleManager.setFontSize(result[7], 10.0f);
                styleManager.setFontSizeCs(result[7], 10.0f);
                break;
            // Unknown list types give null, the same value getStyles returns for pairs it rejects.
            default:
                result = null;
        }
        return result;
    }

    /**
     * Builds a one-paragraph style sheet holding bullet text and bullet fonts, and returns the int
     * that CellFormatter.addStyleToSheet gives for it. initLevelStyles uses that int as the bullet
     * reference.
     */
    private int createBulletStyle(int listType, DocumentModel context) {
        AttrStyleManager styleManager = (AttrStyleManager) context.getStyleManager();
        ParagraphStub styleSheet = new ParagraphStub();
        styleSheet.setLowNibble((byte) 4);
        styleSheet.setFlagBit6(true);
        Paragraph[] paragraphList = new Paragraph[1];
        Paragraph paragraph = new Paragraph();
        // Type 0 gets a dash; any other value gets a round bullet, as for the 1 passed by
        // initLevelStyles.
        if (listType == 0) {
            paragraph.setBulletText("–".toCharArray());
        }
        else {
            paragraph.setBulletText("•".toCharArray());
        }

        AttributeSet2 attributes = new AttributeSet2();
        // When OS is 0, both arms set the same font name in all three slots, so listType does not
        // change the fonts here.
        if (UIConstants.OS == 0) {
            String fontName = "宋体";
            if (listType == 0) {
                styleManager.setFontName(attributes, fontName);
                styleManager.setAsianFontName(attributes, fontName);
                styleManager.setSymbolFontName(attributes, fontName);
            }
            else {
                styleManager.setFontName(attributes, fontName);
                styleManager.setAsianFontName(attributes, fontName);
                styleManager.setSymbolFontName(attributes, fontName);
            }
        }
        else {
            styleManager.setFontName(attributes, "Lucida Sans");
            styleManager.setAsianFontName(attributes, "Lucida Sans");
            styleManager.setSymbolFontName(attributes, "Lucida Sans");
        }

        // The paragraph holds what register returns for the context, not the local set itself.
        paragraph.setAttributes(attributes.register(context));
        paragraph.setRawBytes(new byte[9]);
        paragraph.setKind((byte) 23);
        paragraphList[0] = paragraph;
        // The sheet is built against the context passed in, not necessarily the field.
        return CellFormatter.addStyleToSheet(context, styleSheet, paragraphList);
    }

    /**
     * Cached arrays stay usable, but any uncached getter, getStyles or createStyles would
     * dereference the null context until ensureContext runs.
     */
    public void releaseContext() {
        this.context = null;
    }

    /**
     * Fetches the model again only when none is held; owner must still be set, so this cannot
     * recover after dispose.
     */
    public void ensureContext() {
        if (this.context == null) {
            this.context = this.owner.getDocumentModel();
        }
    }

    /**
     * May return null after releaseContext or dispose.
     */
    public DocumentModel getContext() {
        return this.context;
    }

    /**
     * Drops both references but keeps the cached arrays; later building fails because neither a
     * context nor an owner is left.
     */
    @Override
    public void dispose() {
        this.context = null;
        this.owner = null;
    }
}
