package app.constants2;

/**
 * Mixed-width masks and constants; the trailing hex comments give the bit pattern of each value.
 */
public interface BitMasks {
    int MASK_NONE = 0; // 0x0
    int MASK_BIT_ONE = 1; // 0x1
    int MASK_LOW_16 = 65535; // 0xffff
    /**
     * Negative as an int because bit 31 is set; it is the complement of MASK_LOW_16, so (x &
     * MASK_HIGH_16) | (x & MASK_LOW_16) == x.
     */
    int MASK_HIGH_16 = -65536; // 0xffff0000
    int BIT_ONE = 1; // 0x1
    int BIT_TWO = 2; // 0x2
    int BIT_FOUR = 4; // 0x4
    int BIT_EIGHT = 8; // 0x8
    int BIT_SIXTEEN = 16; // 0x10
    int BIT_THIRTY_TWO = 32; // 0x20
    int BIT_SIXTY_FOUR = 64; // 0x40
    int BIT_ONE_TWENTY_EIGHT = 128; // 0x80
    int BIT_TWO_FIFTY_SIX = 256; // 0x100
    int BIT_FIVE_TWELVE = 512; // 0x200
    int BIT_ONE_K = 1024; // 0x400
    int BIT_TWO_K = 2048; // 0x800
    int BIT_FOUR_K = 4096; // 0x1000
    int BIT_EIGHT_K = 8192; // 0x2000
    int BIT_SIXTEEN_K = 16384; // 0x4000
    int BIT_THIRTY_TWO_K = 32768; // 0x8000
    int BIT_SIXTY_FOUR_K = 65536; // 0x10000
    int BIT_ONE_TWENTY_EIGHT_K = 131072; // 0x20000
    int BIT_TWO_FIFTY_SIX_K = 262144; // 0x40000
    int BIT_FIVE_TWELVE_K = 524288; // 0x80000
    int BIT_ONE_M = 1048576; // 0x100000
    int BIT_TWO_M = 2097152; // 0x200000
    int BIT_FOUR_M = 4194304; // 0x400000
    int BIT_EIGHT_M = 8388608; // 0x800000
    int BIT_SIXTEEN_M = 16777216; // 0x1000000
    int MASK_TWO = 2; // 0x2
    int MASK_ZERO = 0; // 0x0
    short SHORT_ONE = 1; // 0x1
    short SHORT_101 = 101; // 0x65
    short SHORT_111 = 111; // 0x6f
    short SHORT_102 = 102; // 0x66
    short SHORT_103 = 103; // 0x67
    short SHORT_104 = 104; // 0x68
    short SHORT_105 = 105; // 0x69
    short SHORT_350 = 350; // 0x15e
    short SHORT_90 = 90; // 0x5a
    short SHORT_10001 = 10001; // 0x2711
    short SHORT_10000 = 10000; // 0x2710
    /**
     * Keeps the upper 32 bits of a long; LONG_LOW_32 keeps the lower 32. For 0x1234_5678_9ABC_DEF0
     * they give 0x1234_5678_0000_0000 and 0x9ABC_DEF0.
     */
    long LONG_NEG_HIGH_32 = -4294967296L; // 0xffffffff00000000
    /**
     * Top nibble of a long. The LONG_2_6x values below (0x1…, 0x2…, 0x3…, 0x4…, 0x5…) fill only
     * that nibble, so they can be placed there while LONG_2_60_MINUS_1 keeps the lower 60 bits.
     * LONG_2_61_ALT and LONG_2_62_ALT are not powers of two despite their names.
     */
    long LONG_NEG_2_60 = -1152921504606846976L; // 0xf000000000000000
    long LONG_2_60_MINUS_1 = 1152921504606846975L; // 0xfffffffffffffff
    long LONG_LOW_32 = 4294967295L; // 0xffffffff
    long LONG_ZERO = 0; // 0x0
    long LONG_2_60 = 1152921504606846976L; // 0x1000000000000000
    long LONG_2_61 = 2305843009213693952L; // 0x2000000000000000
    long LONG_2_61_ALT = 3458764513820540928L; // 0x3000000000000000
    long LONG_2_62 = 4611686018427387904L; // 0x4000000000000000
    long LONG_2_62_ALT = 5764607523034234880L; // 0x5000000000000000
    /**
     * Bits 32 to 59 only; LONG_MIXED_B is its exact complement, so together they split a long into
     * a middle field and the rest.
     */
    long LONG_MIXED_A = 1152921500311879680L; // 0xfffffff00000000
    long LONG_MIXED_B = -1152921500311879681L; // 0xf0000000ffffffff
    /**
     * 32 and 60 match the shift distances at the boundaries of the masks above: (v >>> 60) gives
     * the top nibble, (v >>> 32) the upper half.
     */
    int INT_THIRTY_TWO = 32; // 0x20
    int INT_SIXTY = 60; // 0x3c
    long LONG_2_60_ALT = 1152921504606846976L; // 0x1000000000000000
    int INT_ONE_HUNDRED = 100; // 0x64
    char CHAR_U0001 = 1; // 0x1
    char CHAR_U0003 = 3; // 0x3
    char CHAR_U0002 = 2; // 0x2
    char CHAR_U0002_ALT = 2; // 0x2
    char CHAR_U0005 = 5; // 0x5
    char CHAR_U0006 = 6; // 0x6
    char CHAR_U0007 = 7; // 0x7
    char CHAR_BACKSPACE = '\b'; // 0x8
    char CHAR_LINE_FEED = '\n'; // 0xa
    char CHAR_VERTICAL_TAB = 11; // 0xb
    char CHAR_FORM_FEED = '\f'; // 0xc
    char CHAR_CARRIAGE_RETURN = '\r'; // 0xd
    char CHAR_U000E = 14; // 0xe
    char CHAR_U000F = 15; // 0xf
    char CHAR_U0010 = 16; // 0x10
    char CHAR_U0011 = 17; // 0x11
    char CHAR_U0012 = 18; // 0x12
    char CHAR_U0013 = 19; // 0x13
    char CHAR_U0014 = 20; // 0x14
    /**
     * Declared as a char from its numeric value; comparing it with a string's characters uses the
     * UTF-16 code unit.
     */
    char CHAR_ARABIC_TATWEEL = 1600; // 0x640
    /**
     * Highest char value; as an int it equals MASK_LOW_16.
     */
    char CHAR_MAX = 65535; // 0xffff
    char CHAR_SPACE = ' '; // 0x20
    char CHAR_EN_SPACE = 8194; // 0x2002
    char CHAR_EM_SPACE = 8195; // 0x2003
    byte BYTE_ZERO = 0; // 0x0
    byte BYTE_ONE = 1; // 0x1
    int INT_ZERO = 0; // 0x0
    int INT_ONE = 1; // 0x1
    int INT_ZERO_ALT = 0; // 0x0
    int INT_ONE_ALT = 1; // 0x1
    int INT_ZERO_ALT2 = 0; // 0x0
    int INT_ONE_ALT2 = 1; // 0x1
    int INT_TWO = 2; // 0x2
    int INT_THREE = 3; // 0x3
    int INT_ZERO_ALT3 = 0; // 0x0
    int INT_ONE_ALT3 = 1; // 0x1
    int INT_TWO_ALT = 2; // 0x2
    int INT_THREE_ALT = 3; // 0x3
    int INT_FOUR = 4; // 0x4
    int INT_THREE_ALT2 = 3; // 0x3
    int INT_TWO_ALT2 = 2; // 0x2
    int INT_ONE_ALT4 = 1; // 0x1
    int INT_ZERO_ALT4 = 0; // 0x0
    int INT_ZERO_ALT5 = 0; // 0x0
    int INT_ONE_ALT5 = 1; // 0x1
    int INT_TWO_ALT3 = 2; // 0x2
    int INT_THREE_ALT3 = 3; // 0x3
    int INT_FOUR_ALT = 4; // 0x4
    int INT_FIVE = 5; // 0x5
    int INT_SIX = 6; // 0x6
    int INT_SEVEN = 7; // 0x7
    int INT_EIGHT = 8; // 0x8
    int INT_NINE = 9; // 0x9
    int INT_TEN = 10; // 0xa
    int INT_ELEVEN = 11; // 0xb
    int INT_TWELVE = 12; // 0xc
    int INT_THIRTEEN = 13; // 0xd
    int INT_FOURTEEN = 14; // 0xe
    byte BYTE_ZERO_ALT = 0; // 0x0
    byte BYTE_ONE_ALT = 1; // 0x1
    byte BYTE_ZERO_ALT2 = 0; // 0x0
    byte BYTE_ONE_ALT2 = 1; // 0x1
    byte BYTE_TWO = 2; // 0x2
    byte BYTE_THREE = 3; // 0x3
    byte BYTE_FOUR = 4; // 0x4
    byte BYTE_FIVE = 5; // 0x5
    int INT_THIRTY_TWO_ALT = 32; // 0x20
    int INT_LCID_ONE = 1; // 0x1
    int INT_LCID_TWO = 2; // 0x2
    int INT_LCID_THREE = 3; // 0x3
    int INT_LCID_ZERO = 0; // 0x0
    int INT_LCID_ONE_ALT = 1; // 0x1
    int INT_LCID_TWO_ALT = 2; // 0x2
    int INT_LCID_THREE_ALT = 3; // 0x3
    int INT_LCID_FOUR = 4; // 0x4
    int INT_LCID_FIVE = 5; // 0x5
    int INT_LCID_SIX = 6; // 0x6
    int INT_LCID_SEVEN = 7; // 0x7
    int INT_LCID_EIGHT = 8; // 0x8
    int INT_LCID_NINE = 9; // 0x9
    int INT_LCID_TEN = 10; // 0xa
    int INT_LCID_ELEVEN = 11; // 0xb
    int INT_LCID_TWELVE = 12; // 0xc
    /**
     * Declared as plain ints; a lookup keyed on them treats equal values as one key whatever the
     * constant name.
     */
    int LCID_1104 = 1104; // 0x450
    int LCID_1036 = 1036; // 0x40c
    int LCID_3082 = 3082; // 0xc0a
    int LCID_1033 = 1033; // 0x409
    int LCID_1028 = 1028; // 0x404
    int LCID_1041 = 1041; // 0x411
    int LCID_2052 = 2052; // 0x804
    int LCID_2128 = 2128; // 0x850
    int LCID_1152 = 1152; // 0x480
    int LCID_1025 = 1025; // 0x401
}
