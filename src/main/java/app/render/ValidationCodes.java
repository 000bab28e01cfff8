/*
 * Gathers validation constants: string keys, result codes, size limits, check item indexes,
 * defaults, table part bits and district codes. The RESULT codes do not rise with severity, since
 * FAIL is 2 and WARN is 3, so results should be compared for equality rather than ordered.
 */
package app.render;

public interface ValidationCodes
{

    String PROMPT_ENGINEER_SPELL = "w11392";
    String PROMPT_BUSINESS = "w10008";
    String PROMPT_PLATFORM = "w10013";
    String PROMPT_DESIGN_SOFTWARE = "w10203";
    String PROMPT_DEMO = "w10941";
    String TEMPLATE = "w10005";
    String REGISTE = "w10006";
    String SCOPE = "w10011";
    String BUILD_POINTER = "w10418";
    String BASIC_INFO_47 = "w10805";
    String BASIC_INFO_51 = "w10536";
    String BASIC_INFO_CODE_4258 = "w10547";
    String BASIC_INFO_CODE_4501 = "w10505";
    String FUNC_NAME_PROMPT = "CORRECT";
    int RESULT_NONE = 0;
    int RESULT_PASS = 1;
    int RESULT_WARN = 3;
    int RESULT_FAIL = 2;
    int RESULT_SKIP = 4;
    /**
     * MAX_DATA_SIZE is 2^20, the same as CellStyleFlags.MAX_BUFFER_SIZE, and MAX_TEXT_LENGTH is
     * 2^14.
     */
    int MAX_DATA_SIZE = 1048576;
    int MAX_TEXT_LENGTH = 16384;
    int CHECK_ITEM_0 = 0;
    int CHECK_ITEM_1 = 1;
    int CHECK_ITEM_2 = 2;
    int CHECK_ITEM_3 = 3;
    int CHECK_ITEM_4 = 4;
    int CHECK_ITEM_5 = 5;
    int CHECK_ITEM_6 = 6;
    int CHECK_ITEM_7 = 7;
    int CHECK_ITEM_8 = 8;
    int DEFAULT_INDEX = 0;
    boolean DEFAULT_ENABLED = false;
    char LETTER_A = 'a';
    char LETTER_B = 'b';
    String STRING_SHARP = "";
    /**
     * Because TEXT_STYLE is null, calling any method on it throws NullPointerException.
     */
    String TEXT_STYLE = null;
    String TABLE_TYPE = "TABLE_TYPE";
    String ARRAY_TYPE = "ARRAY_TYPE";
    /**
     * The table part types are distinct single bits from 1 to 32, so they fit together in one
     * byte; e.g. TAB_HEAD_TYPE | TAB_FOOT_TYPE is 10, and because the | produces an int, it needs
     * a cast back to byte.
     */
    byte TAB_TYPE = 1;
    byte TAB_HEAD_TYPE = 2;
    byte TAB_INNER_TYPE = 4;
    byte TAB_FOOT_TYPE = 8;
    byte ARRAY_HEAD_TYPE = 16;
    byte ARRAY_FOOT_TYPE = 32;

    /**
     * District codes count from 0 to 17, and PROMPT_EDIT_MODE, PROMPT_BUSINESS2 and ATTR_GALLERY
     * take 8, 18 and 19 in the same count; ATTR_GALLERY here is 19, not the 26 it has in
     * ConditionalFormatColors.
     */
    int DISTRICT_UNIFORM_BIG = 0;
    int DISTRICT_BIG = 1;
    int DISTRICT_MIDDLE = 2;
    int DISTRICT_UNIFORM_MIDDLE = 3;
    int DISTRICT_SMALL = 4;
    int DISTRICT_UNIFORM_SMALL = 5;
    int DISTRICT_TINY = 6;
    int DISTRICT_UNIFORM_TINY = 7;
    int PROMPT_EDIT_MODE = 8;
    int DISTRICT_TALL = 9;
    int DISTRICT_FAT = 10;
    int DISTRICT_36 = 11;
    int DISTRICT_72 = 12;
    int DISTRICT_144 = 13;
    int DISTRICT_360 = 14;
    int DISTRICT_720 = 15;
    int DISTRICT_360_360 = 16;
    int DISTRICT_INVALID = 17;
    int PROMPT_BUSINESS2 = 18;
    int ATTR_GALLERY = 19;

}
