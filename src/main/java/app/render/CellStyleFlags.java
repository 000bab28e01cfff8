/*
 * Declares cell style constants as interface fields: byte lookup codes, single-bit style flags,
 * buffer and ratio defaults, fill and unit string modes, and string keys. Some fields are defined
 * from others, so changing LOOKUP_POLICY_TOP_BOTTOM also changes ENCLOSE0_POLICY_SINGLE, and
 * changing IPICT_WIDTH also changes IPICT_HALF_WIDTH.
 */
package app.render;

public interface CellStyleFlags
{

    int LOOKUP_POLICY_TOP = 0;
    /**
     * A byte widens to int when compared, so LOOKUP_POLICY_V == LOOKUP_POLICY_TOP is true even
     * though the two types differ.
     */
    byte LOOKUP_POLICY_V = 0;
    byte LOOKUP_POLICY_BOTTOM = 1;
    byte LOOKUP_POLICY_H = 2;
    byte LOOKUP_POLICY_TOP_BOTTOM = 3;

    byte LOOKUP_POLICY_BYTO3 = 4;
    byte LOOKUP_POLICY_BYTO4 = 5;
    byte LOOKUP_POLICY_BYTO5 = 6;
    int LOOKUP_POLICY_UPPER = 512;
    int LOOKUP_POLICY_GB = 1024;

    int CONVERSE_POLICY_NUM = 1;
    int CONVERSE_POLICY_METER = 2;
    /**
     * STYLE_BIT_n is 1 << n, so flags are combined with | and tested with (flags & STYLE_BIT_n) !=
     * 0.
     */
    int STYLE_BIT_3 = 8;
    int STYLE_BIT_4 = 16;
    int STYLE_BIT_8 = 256;
    int STYLE_BIT_9 = 512;
    int STYLE_BIT_10 = 1024;
    int STYLE_BIT_11 = 2048;
    int STYLE_BIT_12 = 4096;
    int STYLE_BIT_13 = 8192;
    int STYLE_BIT_14 = 16384;
    int STYLE_BIT_15 = 32768;
    int STYLE_BIT_16 = 65536;
    // STYLE_BIT_10 through STYLE_BIT_13 combined
    int STYLE_BITS_10_TO_13 = 15360;
    int DEFAULT_BLOCK_SIZE = 1024;
    double DEFAULT_RATIO = 0.3;
    int DEFAULT_COUNT = 13;
    /**
     * 1048576 is 2^20, which is 1024 blocks of DEFAULT_BLOCK_SIZE.
     */
    int MAX_BUFFER_SIZE = 1048576;

    int ENCLOSE0_POLICY_SINGLE = LOOKUP_POLICY_TOP_BOTTOM;
    int ENCLOSE0_POLICY_DOUBLE = 3;

    String PROMPT_NUM = "0";
    int FILL_POLICY_NULL = 0;
    int FILL_POLICY_RIGHT = 1;
    int FILL_POLICY_LEFT = 2;
    /**
     * After NULL, each mode is a distinct power of two from 1 to 128, so modes can be ORed into
     * one int; NULL, which is 0, has no bit set.
     */
    int UNIT_STRING_MODE_NULL = 0;
    int UNIT_STRING_MODE_EMPTY = 1;
    int UNIT_STRING_MODE_NORMAL = 2;
    int UNIT_STRING_MODE_TRUNCATE = 4;
    int UNIT_STRING_MODE_ONLY_UNIT = 8;
    int UNIT_STRING_MODE_CHINESE = 16;
    int UNIT_STRING_MODE_THIN = 32;

    int UNIT_STRING_MODE_1 = 64;
    int UNIT_STRING_MODE_2 = 128;
    int UNIT_FROM_BRACKET_NO = 0;
    int UNIT_FROM_BRACKET_YES = 1;

    String IPICT_TABLE_PAREN = "w11053";
    String IPICT_TABLE_BRACKET = "w11052";
    String IPICT_REF_POINTER = "w10284";
    String IPICT_KEY = "w11058";
    String IPICT_TARGET = "w10285";
    String IPICT_TRANSPORT = "w11057";

    int IPICT_WIDTH = 21;
    /**
     * Because it is computed from IPICT_WIDTH, it is 20 while the width is 21.
     */
    int IPICT_HALF_WIDTH = IPICT_WIDTH - 1;

    int IPICT_ACCUM_ROUND = 15;

    int KEY_CROSS_WIDTH = 0xFF;
}
