/*
 * Holds layout numbers in one interface: runs of plain integer codes, a set of single-bit flags,
 * and sizes passed through UIConstants.DPIAdjust. The plain literals are compile-time constants
 * that the compiler copies into each class using them, so changing one takes effect only after
 * those classes are recompiled. The DPIAdjust values are computed once, when the interface is
 * first initialized, and are read at run time.
 */
package app.constants2;

import emo.ebeans.UIConstants;

public interface LayoutMetrics {
    /**
     * METRIC_1 to METRIC_35 count from 0 to 34 with no gaps, and every value is written as its own
     * literal.
     */
    public static final int METRIC_1 = 0;
    public static final int METRIC_2 = 1;
    public static final int METRIC_3 = 2;
    public static final int METRIC_4 = 3;
    public static final int METRIC_5 = 4;
    public static final int METRIC_6 = 5;
    public static final int METRIC_7 = 6;
    public static final int METRIC_8 = 7;
    public static final int METRIC_9 = 8;
    public static final int METRIC_10 = 9;
    public static final int METRIC_11 = 10;
    public static final int METRIC_12 = 11;
    public static final int METRIC_13 = 12;
    public static final int METRIC_14 = 13;
    public static final int METRIC_15 = 14;
    public static final int METRIC_16 = 15;
    public static final int METRIC_17 = 16;
    public static final int METRIC_18 = 17;
    public static final int METRIC_19 = 18;
    public static final int METRIC_20 = 19;
    public static final int METRIC_21 = 20;
    public static final int METRIC_22 = 21;
    public static final int METRIC_23 = 22;
    public static final int METRIC_24 = 23;
    public static final int METRIC_25 = 24;
    public static final int METRIC_26 = 25;
    public static final int METRIC_27 = 26;
    public static final int METRIC_28 = 27;
    public static final int METRIC_29 = 28;
    public static final int METRIC_30 = 29;
    public static final int METRIC_31 = 30;
    public static final int METRIC_32 = 31;
    public static final int METRIC_33 = 32;
    public static final int METRIC_34 = 33;
    public static final int METRIC_35 = 34;
    /**
     * A second run starts again at 0 and reaches 5 in METRIC_41, so its values overlap the first
     * run; METRIC_42 then jumps to 10.
     */
    public static final int METRIC_36 = 0;
    public static final int METRIC_37 = 1;
    public static final int METRIC_38 = 2;
    public static final int METRIC_39 = 3;
    public static final int METRIC_40 = 4;
    public static final int METRIC_41 = 5;
    public static final int METRIC_42 = 10;
    /**
     * Each size from here is whatever UIConstants.DPIAdjust returns for a small base number, fixed
     * when the interface is initialized; a method call is not a constant expression, so these
     * fields cannot be switch case labels.
     */
    public static final int METRIC_43 = UIConstants.DPIAdjust(4);
    public static final int METRIC_44 = UIConstants.DPIAdjust(23);
    public static final int METRIC_45 = UIConstants.DPIAdjust(24);
    public static final int METRIC_46 = UIConstants.DPIAdjust(12);
    public static final int METRIC_47 = UIConstants.DPIAdjust(5);
    public static final int METRIC_48 = UIConstants.DPIAdjust(12);
    public static final int METRIC_49 = UIConstants.DPIAdjust(6);
    /**
     * Fields such as METRIC_50 copy an earlier field instead of calling DPIAdjust again, so they
     * always equal it; interface fields are set in the order written, so each must stay below the
     * field it copies.
     */
    public static final int METRIC_50 = METRIC_48;
    public static final int METRIC_51 = METRIC_49;
    public static final int METRIC_52 = METRIC_47;
    public static final int METRIC_53 = METRIC_48;
    public static final int METRIC_54 = UIConstants.DPIAdjust(14);
    public static final int METRIC_55 = UIConstants.DPIAdjust(12);
    public static final int METRIC_56 = UIConstants.DPIAdjust(5);
    public static final int METRIC_57 = UIConstants.DPIAdjust(25);
    public static final int METRIC_58 = UIConstants.DPIAdjust(5);
    public static final int METRIC_59 = UIConstants.DPIAdjust(15);
    public static final int METRIC_60 = METRIC_58;
    public static final int METRIC_61 = METRIC_59;
    public static final int METRIC_62 = METRIC_47;
    public static final int METRIC_63 = METRIC_48;
    public static final int METRIC_64 = METRIC_58;
    public static final int METRIC_65 = METRIC_59;
    public static final int METRIC_66 = UIConstants.DPIAdjust(12);
    public static final int METRIC_67 = UIConstants.DPIAdjust(13);
    public static final int METRIC_68 = UIConstants.DPIAdjust(20);
    public static final int METRIC_69 = UIConstants.DPIAdjust(3);
    public static final int METRIC_70 = METRIC_69;
    /**
     * METRIC_71 to METRIC_78 are the eight powers of two from 1 to 128, each a distinct single
     * bit, so they can be ORed together and tested with AND; for example 2 | 8 gives 10, 10 & 8 is
     * nonzero and 10 & 4 is zero.
     */
    public static final int METRIC_71 = 1;
    public static final int METRIC_72 = 2;
    public static final int METRIC_73 = 4;
    public static final int METRIC_74 = 8;
    public static final int METRIC_75 = 16;
    public static final int METRIC_76 = 32;
    public static final int METRIC_77 = 64;
    public static final int METRIC_78 = 128;
    /**
     * METRIC_79 to METRIC_82 hold 0 to 3, and METRIC_92, declared next despite its number, holds
     * 4.
     */
    public static final int METRIC_79 = 0;
    public static final int METRIC_80 = 1;
    public static final int METRIC_81 = 2;
    public static final int METRIC_82 = 3;
    public static final int METRIC_92 = 4;
    public static final int METRIC_83 = UIConstants.DPIAdjust(4);
    public static final int METRIC_84 = 0;
    public static final int METRIC_85 = 1;
    public static final int METRIC_86 = 2;
    public static final int METRIC_87 = 3;
    public static final int METRIC_88 = 4;
    /**
     * These give -1, 1 and 0 in that order, not ascending like the runs above.
     */
    public static final int METRIC_89 = -1;
    public static final int METRIC_90 = 1;
    public static final int METRIC_91 = 0;
    /**
     * The rulers: the vertical ruler's width and the horizontal one's height, and the table bars
     * on the horizontal ruler (their top, height and least width).
     */
    public static final int RULER_WIDTH = UIConstants.DPIAdjust(20);
    public static final int RULER_HEIGHT = UIConstants.DPIAdjust(20);
    public static final int HORIZONTAL_POS_TOP = UIConstants.DPIAdjust(4);
    /**
     * BAR_TOP uses the same base as HORIZONTAL_POS_TOP but makes its own DPIAdjust call, so
     * changing one base leaves the other unchanged.
     */
    public static final int BAR_TOP = UIConstants.DPIAdjust(4);
    public static final int BAR_HEIGHT = UIConstants.DPIAdjust(13);
    public static final int MIN_BAR_SIZE = UIConstants.DPIAdjust(8);
}
