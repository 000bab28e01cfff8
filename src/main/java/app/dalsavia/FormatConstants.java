/*
 * Gathers shared constants in one interface, so classes that implement or reference it read them
 * as public static final fields. Most are small integer codes grouped by prefix, alongside sizes,
 * limits, long masks and magic values. Four fields are arrays or are computed when the interface
 * is initialized.
 */
package app.dalsavia;

import emo.system.AppConfig;

/**
 * 约定格式常量
 */
public interface FormatConstants {

    /**
     * Primitive fields set from literals are compile-time constants that are copied into the
     * classes using them, so a changed value takes effect there only after those classes are
     * recompiled.
     */
    int UNIT_TYPE_0 = 0;
    int UNIT_TYPE_1 = 1;
    int UNIT_TYPE_2 = 2;
    int UNIT_TYPE_3 = 3;
    int UNIT_TYPE_4 = 4;
    int UNIT_FIELD_1 = 1;
    int UNIT_FIELD_2 = 2;
    int OBJECT_TYPE_0 = 0;
    int OBJECT_TYPE_1 = 1;
    int OBJECT_TYPE_2 = 2;
    int DRAW_TYPE_0 = 0;
    int DRAW_TYPE_1 = 1;
    int VERSION_FLAG_1 = 1;
    int VERSION_FLAG_2 = 2;
    int VERSION_FLAG_4 = 4;
    int LIMIT_HIGH = 4;
    int LIMIT_LOW = 3;
    int CELL_KIND_1 = 1;
    int CELL_KIND_2 = 2;
    int CELL_KIND_3 = 3;
    int CELL_FIELD_1 = 1;
    int CELL_FIELD_2 = 2;
    int CELL_FIELD_3 = 3;
    int CELL_FIELD_4 = 4;
    int CELL_FIELD_5 = 5;
    int CELL_FIELD_6 = 6;
    int VIEW_FIELD_0 = 0;
    int VIEW_FIELD_1 = 1;
    int VIEW_FIELD_2 = 2;
    int VIEW_FIELD_3 = 3;
    int VIEW_FIELD_4 = 4;
    int VIEW_FIELD_5 = 5;
    int VIEW_FIELD_6 = 6;
    int VIEW_FIELD_7 = 7;
    int VIEW_FIELD_8 = 8;
    int SHEET_FIELD_0 = 0;
    int SHEET_FIELD_1 = 1;
    int SHEET_FIELD_2 = 2;
    int SHEET_FIELD_3 = 3;
    int SHEET_FIELD_4 = 4;
    int SHEET_FIELD_5 = 5;
    int SHEET_FIELD_6 = 6;
    int SHEET_FIELD_7 = 7;
    int SHEET_FIELD_8 = 8;
    int SHEET_FIELD_9 = 9;
    int BOOK_FIELD_0 = 0;
    int BOOK_FIELD_1 = 1;
    int BOOK_FIELD_2 = 2;
    int BOOK_FIELD_3 = 3;
    int BOOK_FIELD_4 = 4;
    int BOOK_FIELD_5 = 5;
    int BOOK_FIELD_6 = 6;
    int BOOK_FIELD_7 = 7;
    int BOOK_FIELD_8 = 8;
    int STEP_COUNT = 5;
    int STEP_LIMIT = 60;
    long RECORD_ID = 313L;
    int FIELD_INDEX_1 = 1;
    int FIELD_INDEX_2 = 2;
    int FIELD_INDEX_3 = 3;
    int FIELD_INDEX_4 = 4;
    int FIELD_INDEX_5 = 5;
    int FIELD_INDEX_6 = 6;
    int FIELD_INDEX_7 = 7;
    int FIELD_INDEX_8 = 8;
    int FIELD_INDEX_9 = 9;
    int FIELD_INDEX_10 = 10;
    int FIELD_INDEX_11 = 11;
    int FIELD_INDEX_12 = 12;
    int FIELD_INDEX_13 = 13;
    int FIELD_INDEX_14 = 14;
    int FIELD_INDEX_15 = 15;
    int FIELD_INDEX_16 = 16;
    int FIELD_INDEX_17 = 17;
    int FIELD_INDEX_18 = 18;
    int FIELD_INDEX_19 = 19;
    int FIELD_INDEX_20 = 20;
    int FIELD_INDEX_21 = 21;
    int FIELD_INDEX_22 = 22;
    int FIELD_INDEX_23 = 23;
    int FIELD_INDEX_24 = 24;
    int FIELD_INDEX_25 = 25;
    int FIELD_INDEX_26 = 26;
    int FIELD_INDEX_27 = 27;
    int FIELD_INDEX_28 = 28;
    int FIELD_INDEX_29 = 29;
    int FIELD_INDEX_30 = 30;
    int FIELD_INDEX_31 = 31;
    int FIELD_INDEX_32 = 32;
    int FIELD_INDEX_33 = 33;
    int FIELD_INDEX_34 = 34;
    int FIELD_INDEX_35 = 35;
    int FIELD_INDEX_36 = 36;
    int FIELD_INDEX_37 = 37;
    int FIELD_INDEX_38 = 38;
    int FIELD_INDEX_39 = 39;
    int FIELD_INDEX_40 = 40;
    int FIELD_INDEX_41 = 41;
    int FIELD_INDEX_42 = 42;
    int FIELD_INDEX_43 = 43;
    int FIELD_INDEX_44 = 44;
    int FIELD_INDEX_45 = 45;
    int FIELD_LENGTH_INDEX_1 = 1;
    int FIELD_LENGTH_INDEX_2 = 2;
    int FIELD_LENGTH_INDEX_3 = 3;
    int FIELD_LENGTH_INDEX_4 = 4;
    int FIELD_LENGTH_INDEX_5 = 5;
    int FIELD_LENGTH_INDEX_6 = 6;
    int FIELD_LENGTH_INDEX_7 = 7;
    int FIELD_LENGTH_INDEX_8 = 8;
    int FIELD_LENGTH_INDEX_9 = 9;
    int FIELD_LENGTH_INDEX_10 = 10;
    int FIELD_LENGTH_INDEX_11 = 11;
    int FIELD_LENGTH_INDEX_12 = 12;
    int FIELD_LENGTH_INDEX_13 = 13;
    int FIELD_LENGTH_INDEX_14 = 14;
    int FIELD_LENGTH_INDEX_15 = 15;
    int FIELD_LENGTH_INDEX_16 = 16;
    int FIELD_LENGTH_INDEX_17 = 17;
    int FIELD_LENGTH_INDEX_18 = 18;
    int FIELD_LENGTH_INDEX_19 = 19;
    int FIELD_LENGTH_INDEX_20 = 20;
    int FIELD_LENGTH_INDEX_21 = 21;
    int FIELD_LENGTH_INDEX_22 = 22;
    int FIELD_LENGTH_INDEX_23 = 23;
    int FIELD_LENGTH_INDEX_24 = 24;
    int FIELD_LENGTH_INDEX_25 = 25;
    int FIELD_LENGTH_INDEX_26 = 26;
    int FIELD_LENGTH_INDEX_27 = 27;
    int FIELD_LENGTH_INDEX_28 = 28;
    int FIELD_LENGTH_INDEX_29 = 29;
    int FIELD_LENGTH_INDEX_30 = 30;
    int FIELD_LENGTH_INDEX_31 = 31;
    int MAX_ARRAY_LENGTH = 600001;
    int READ_LENGTH = 7;
    int POINTER_TYPE = 1;
    /**
     * PICTURE_TYPE and WORDART_TYPE share the value 16, so a type code alone cannot tell them
     * apart.
     */
    int PICTURE_TYPE = 16;
    int WORDART_TYPE = 16;
    /**
     * The MARK fields are typed byte, so they can be assigned to byte variables without a cast.
     */
    byte MARK_1 = 1;
    byte MARK_2 = 2;
    byte MARK_3 = 3;
    byte MARK_4 = 4;
    byte MARK_5 = 5;
    byte MARK_6 = 6;
    byte MARK_7 = 7;
    byte MARK_8 = 8;
    byte MARK_9 = 9;
    byte MARK_10 = 10;
    byte MARK_11 = 11;
    byte MARK_12 = 12;
    int CODE_LENGTH_9 = 9;
    int CODE_LENGTH_10 = 10;
    int CODE_LENGTH_11 = 11;
    int COUNT_14 = 14;
    int COUNT_15 = 15;
    int COUNT_16 = 16;
    int COUNT_17 = 17;
    int COUNT_18 = 18;
    int COUNT_19 = 19;
    int COUNT_20 = 20;
    int SIZE_30 = 30;
    int SIZE_90 = 90;
    int SIZE_128 = 128;
    int SIZE_234 = 234;
    int SIZE_246 = 246;
    /**
     * BYTE_VALUE and DECIMAL_BASE fields are long, so expressions that use them are evaluated in
     * long arithmetic.
     */
    long BYTE_VALUE_130 = 130L;
    long BYTE_VALUE_252 = 252L;
    long BYTE_VALUE_191 = 191L;
    long DECIMAL_BASE = 10L;
    int PAGE_FORMAT = 15;
    int PAGE_FORMAT_COUNT = 40;
    /**
     * SMALL_BLOCK_SIZE is a quarter of BLOCK_SIZE; BUFFER_SIZE just below equals the 8192-byte
     * growth step that MemoryStream writes as a literal, so changing it does not change that
     * stream.
     */
    int SMALL_BLOCK_SIZE = 128;
    int BLOCK_SIZE = 512;
    /**
     * 缓冲区大小
     */
    int BUFFER_SIZE = 8192;
    long DATA_START = 10248L;
    long MEDIUM_SIZE_LIMIT = 512000L;
    int LARGE_SIZE_LIMIT = 2048000;
    long FIRST_MASK = -282578783371266L;
    long SECOND_MASK = -2158126927774613504L;
    long THIRD_MASK = -72057594054705409L;
    long FOURTH_MASK = 17592186044415L;
    long FIFTH_MASK = 1095199817727L;
    /**
     * MAGIC and CLASS_MAGIC hold the same value, so a comparison against either one also matches
     * the other.
     */
    long MAGIC = 3405695742L;
    long SIGNATURE = -1374461222305608468L;
    long SHORT_MAGIC = 51962L;
    short FILL_PATTERN = 26214;
    long CLASS_MAGIC = 3405695742L;
    long MARKER = 8213L;
    int SETTING_1 = 48;
    int SETTING_2 = 31;
    int SETTING_3 = 82;
    int SETTING_4 = 19;
    int SETTING_5 = 1;
    int SETTING_6 = 1;
    int SETTING_7 = 1;
    int SETTING_8 = 1;
    int SETTING_9 = 1;

    /**
     * 依次为 SETTING_1 至 SETTING_9
     */
    int[] DEFAULT_SETTINGS = {SETTING_1, SETTING_2, SETTING_3, SETTING_4, SETTING_5, SETTING_6, SETTING_7, SETTING_8, SETTING_9};

    /**
     * Not a compile-time constant: AppConfig.get(9) runs once, when the interface is first
     * initialized, and later configuration changes are not reflected here.
     */
    String configName = AppConfig.get(9);

    /**
     * Holds 0, 1 and 2, one entry for each of the three names in appNames.
     */
    int[] offsets = {0, 1, 2};

    /**
     * The three application names, in the order spreadsheet, word processing and presentation.
     */
    String[] appNames = {"电子表格", "文字处理", "简报制作"};
}
