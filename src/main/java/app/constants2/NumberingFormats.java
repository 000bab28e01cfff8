/*
 * Holds numeric codes, float sizes and sample-text strings for numbering styles, all as constants
 * that classes read or inherit by implementing the interface. The INT_SEQ and INT_FMT groups are
 * small int code sets, each counting up from zero. The byte codes from 0 to 127 are interleaved
 * with FORMAT_ strings that show the first few items of a numbering style. Every field is a
 * compile-time constant except FLOAT_SCALED_EIGHT, which is computed when the interface is
 * initialized.
 */
package app.constants2;

import emo.ebeans.UIConstants;

/**
 * Interface fields are implicitly public static final. Constant-valued ones are inlined into
 * callers at compile time, so after changing a value, the classes that use it must be recompiled.
 */
public interface NumberingFormats {
    /**
     * INT_SEQ_TYPE_A equals INT_SEQ_TYPE_F (2), and INT_SEQ_TYPE_B equals INT_SEQ_TYPE_H (4). A
     * switch cannot use both names of a pair as separate cases, and equality tests cannot tell
     * them apart.
     */
    int INT_SEQ_TYPE_A = 2; // 0x2
    int INT_SEQ_TYPE_B = 4; // 0x4
    int INT_SEQ_TYPE_C = 7; // 0x7
    int INT_SEQ_NONE = 0; // 0x0
    int INT_SEQ_ARABIC = 1; // 0x1
    int INT_SEQ_TYPE_F = 2; // 0x2
    int INT_SEQ_TYPE_G = 3; // 0x3
    int INT_SEQ_TYPE_H = 4; // 0x4
    int INT_SEQ_TYPE_I = 5; // 0x5
    /**
     * Being negative, this value lies outside the 0 to 5 range of the other INT_SEQ codes, so it
     * cannot collide with any of them.
     */
    int INT_SEQ_INVALID = -1; // 0xffffffff
    int INT_FMT_ZERO = 0; // 0x0
    int INT_FMT_ONE = 1; // 0x1
    int INT_FMT_TWO = 2; // 0x2
    int INT_FMT_THREE = 3; // 0x3
    /**
     * The INT_FMT codes restart at zero three times, so 0, 1 and 2 each appear under several
     * names. The number alone does not show which group it came from.
     */
    int INT_FMT_NONE = 0; // 0x0
    int INT_FMT_ONE_ALT = 1; // 0x1
    int INT_FMT_TWO_ALT = 2; // 0x2
    int INT_FMT_ZERO_ALT = 0; // 0x0
    int INT_FMT_ONE_ALT2 = 1; // 0x1
    int INT_FMT_TWO_ALT2 = 2; // 0x2
    int INT_FMT_THREE_ALT = 3; // 0x3
    int INT_FMT_FOUR = 4; // 0x4
    int INT_FMT_FIVE = 5; // 0x5
    int INT_FMT_SIX = 6; // 0x6
    /**
     * FLOAT_NINE and FLOAT_NINE_ALT are both 9.0f, and FLOAT_EIGHT and FLOAT_EIGHT_ALT are both
     * 8.0f.
     */
    float FLOAT_LARGE = 13.0f;
    float FLOAT_NINE = 9.0f;
    float FLOAT_EIGHT = 8.0f;
    float FLOAT_SEVEN = 7.0f;
    float FLOAT_NINE_ALT = 9.0f;
    /**
     * This is not a compile-time constant, so it is not inlined. Reading it triggers
     * initialization of this interface, which calls UIConstants.DPIAdjust(8) once. Multiplying by
     * 1.0f leaves the value unchanged and makes the result a float.
     */
    float FLOAT_SCALED_EIGHT = ((float) 1) * UIConstants.DPIAdjust(8);
    float FLOAT_TWELVE = 12.0f;
    float FLOAT_EIGHT_ALT = 8.0f;
    int INT_FIVE = 5; // 0x5
    int INT_FORTY = 40; // 0x28
    byte BYTE_ZERO = 0; // 0x0
    byte BYTE_FOUR = 4; // 0x4
    byte BYTE_ZERO_ALT = 0; // 0x0
    byte BYTE_ONE = 1; // 0x1
    byte BYTE_TWO = 2; // 0x2
    byte BYTE_SIX = 6; // 0x6
    byte BYTE_ZERO_ALT2 = 0; // 0x0
    /**
     * The value 1.225 has no exact binary float form, so the stored value is only the nearest
     * float.
     */
    float FLOAT_PRICE_RATIO = 1.225f;
    /**
     * This matches the separator inside the FORMAT_ samples. Splitting FORMAT_DECIMAL_SEQ on it
     * gives "1", "2", "3" and "…". Where the ellipsis follows a space, as in FORMAT_ORDINAL_EN,
     * the last piece is "3rd …".
     */
    String LIST_SEPARATOR = ",";
    byte BYTE_ZERO_ALT3 = 0; // 0x0
    String FORMAT_DECIMAL_SEQ = "1,2,3,…";
    byte BYTE_ONE_ALT = 1; // 0x1
    String FORMAT_ROMAN_UPPER = "I,II,III,…";
    byte BYTE_TWO_ALT = 2; // 0x2
    String FORMAT_ROMAN_LOWER = "i,ii,iii,…";
    byte BYTE_THREE = 3; // 0x3
    String FORMAT_ALPHA_UPPER = "A,B,C,…";
    byte BYTE_FOUR_ALT = 4; // 0x4
    /**
     * This has the same text as FORMAT_LOWER_LATIN. Equal string literals are interned, so the two
     * fields hold the same reference and compare equal even with ==.
     */
    String FORMAT_ALPHA_LOWER = "a,b,c,…";
    byte BYTE_FIVE = 5; // 0x5
    String FORMAT_ORDINAL_EN = "1st,2nd,3rd …";
    String FORMAT_ORDINAL_MASC = "1º,2º,3º …";
    String FORMAT_ORDINAL_FR = "1er,2e,3e …";
    byte BYTE_SIX_ALT = 6; // 0x6
    String FORMAT_WORDS_EN = "One,Two,Three …";
    String FORMAT_WORDS_ES = "Uno,Dos,Tres …";
    String FORMAT_WORDS_FR = "Un,Deux,Trois …";
    byte BYTE_SEVEN = 7; // 0x7
    String FORMAT_ORDINAL_WORDS_EN = "First,Second,Third …";
    String FORMAT_ORDINAL_WORDS_ES = "Primero,Segundo,Tercero …";
    String FORMAT_ORDINAL_WORDS_FR = "Premier,Deuxième,Troisième …";
    byte BYTE_EIGHT = 8; // 0x8
    String FORMAT_HEX = "hex …";
    String FORMAT_HEX_LONG = "hexadecimal …";
    byte BYTE_NINE = 9; // 0x9
    String FORMAT_SYMBOLS = "*,†,‡,§,…";
    byte BYTE_TEN = 10; // 0xa
    String FORMAT_CJK_NUMERALS = "一,二,三 …";
    byte BYTE_ELEVEN = 11; // 0xb
    String FORMAT_CJK_FINANCIAL = "一,十,百 …";
    byte BYTE_TWELVE = 12; // 0xc
    String FORMAT_HALFWIDTH_KATAKANA = "ｱ,ｲ,ｳ …";
    byte BYTE_THIRTEEN = 13; // 0xd
    String FORMAT_HALFWIDTH_KATAKANA_ALT = "ｲ,ﾛ,ﾊ …";
    byte BYTE_FOURTEEN = 14; // 0xe
    String FORMAT_FULLWIDTH_CJK = "全角 …";
    String FORMAT_FULLWIDTH_DIGITS = "１,２,３,…";
    byte BYTE_FIFTEEN = 15; // 0xf
    byte BYTE_SIXTEEN = 16; // 0x10
    String FORMAT_JAPANESE_LEGAL = "壱,弐,参 …";
    byte BYTE_SEVENTEEN = 17; // 0x11
    byte BYTE_EIGHTEEN = 18; // 0x12
    String FORMAT_CIRCLED_DIGITS = "①,②,③ …";
    byte BYTE_NINETEEN = 19; // 0x13
    byte BYTE_TWENTY = 20; // 0x14
    String FORMAT_KATAKANA_IROHA = "ア,イ,ウ …";
    byte BYTE_TWENTY_ONE = 21; // 0x15
    String FORMAT_KATAKANA_IROHA_ALT = "イ,ロ,ハ …";
    byte BYTE_TWENTY_TWO = 22; // 0x16
    /**
     * The zero-padded samples here and at FORMAT_ZERO_PADDED_3 to _5 differ only in width, from
     * two digits up to five.
     */
    String FORMAT_ZERO_PADDED_2 = "01,02,03,…";
    byte BYTE_TWENTY_THREE = 23; // 0x17
    byte BYTE_TWENTY_FOUR = 24; // 0x18
    byte BYTE_TWENTY_FIVE = 25; // 0x19
    byte BYTE_TWENTY_SIX = 26; // 0x1a
    String FORMAT_CIRCLED_DIGITS_ALT = "⒈,⒉,⒊ …";
    byte BYTE_TWENTY_SEVEN = 27; // 0x1b
    String FORMAT_PARENTHESIZED_DIGITS = "⑴,⑵,⑶ …";
    byte BYTE_TWENTY_EIGHT = 28; // 0x1c
    byte BYTE_TWENTY_NINE = 29; // 0x1d
    String FORMAT_SQUARED_DIGITS = "㈠,㈡,㈢ …";
    byte BYTE_THIRTY = 30; // 0x1e
    String FORMAT_HEAVENLY_STEMS = "甲,乙,丙 …";
    byte BYTE_THIRTY_ONE = 31; // 0x1f
    String FORMAT_EARTHLY_BRANCHES = "子,丑,寅 …";
    byte BYTE_THIRTY_TWO = 32; // 0x20
    String FORMAT_STEMS_BRANCHES = "甲子,乙丑,丙寅 …";
    byte BYTE_THIRTY_THREE = 33; // 0x21
    byte BYTE_THIRTY_FOUR = 34; // 0x22
    String FORMAT_CJK_FORMAL_ALT = "壹,貳,參 …";
    byte BYTE_THIRTY_FIVE = 35; // 0x23
    String FORMAT_CJK_TRAD = "一,二,三(繁) …";
    byte BYTE_THIRTY_SIX = 36; // 0x24
    String FORMAT_CJK_TEN_THOUSAND = "一,二,三, 万…";
    byte BYTE_THIRTY_SEVEN = 37; // 0x25
    byte BYTE_THIRTY_EIGHT = 38; // 0x26
    String FORMAT_CJK_FORMAL_TRAD = "\u58f9,\u8d30,\u53c1 …";
    byte BYTE_THIRTY_NINE = 39; // 0x27
    String FORMAT_CJK_SIMPLIFIED = "一,二,三(简) …";
    byte BYTE_FORTY = 40; // 0x28
    byte BYTE_FORTY_ONE = 41; // 0x29
    byte BYTE_FORTY_TWO = 42; // 0x2a
    byte BYTE_FORTY_THREE = 43; // 0x2b
    byte BYTE_FORTY_FOUR = 44; // 0x2c
    byte BYTE_FORTY_FIVE = 45; // 0x2d
    byte BYTE_FORTY_SIX = 46; // 0x2e
    byte BYTE_FORTY_SEVEN = 47; // 0x2f
    byte BYTE_FORTY_EIGHT = 48; // 0x30
    byte BYTE_FORTY_NINE = 49; // 0x31
    byte BYTE_FIFTY = 50; // 0x32
    byte BYTE_FIFTY_ONE = 51; // 0x33
    byte BYTE_FIFTY_TWO = 52; // 0x34
    byte BYTE_FIFTY_THREE = 53; // 0x35
    byte BYTE_FIFTY_FOUR = 54; // 0x36
    byte BYTE_FIFTY_FIVE = 55; // 0x37
    byte BYTE_FIFTY_SIX = 56; // 0x38
    byte BYTE_FIFTY_SEVEN = 57; // 0x39
    String FORMAT_DASHED_DIGITS = "- 1 -,- 2 -,- 3 - …";
    byte BYTE_FIFTY_EIGHT = 58; // 0x3a
    byte BYTE_FIFTY_NINE = 59; // 0x3b
    byte BYTE_SIXTY = 60; // 0x3c
    byte BYTE_SIXTY_ONE = 61; // 0x3d
    byte BYTE_SIXTY_TWO = 62; // 0x3e
    String FORMAT_ZERO_PADDED_3 = "001,002,003,…";
    byte BYTE_SIXTY_THREE = 63; // 0x3f
    String FORMAT_ZERO_PADDED_4 = "0001,0002,0003,…";
    byte BYTE_SIXTY_FOUR = 64; // 0x40
    String FORMAT_ZERO_PADDED_5 = "00001,00002,00003,…";
    byte BYTE_SIXTY_FIVE = 65; // 0x41
    String FORMAT_LOWER_LATIN = "a,b,c,…";
    byte BYTE_SIXTY_SIX = 66; // 0x42
    String FORMAT_UPPER_LATIN = "A,B,C,…";
    byte BYTE_SIXTY_SEVEN = 67; // 0x43
    String FORMAT_CYRILLIC_LOWER = "a,\u0431,\u0432,…";
    byte BYTE_SIXTY_EIGHT = 68; // 0x44
    String FORMAT_CYRILLIC_UPPER = "A,\u0411,\u0412,…";
    /**
     * The byte sequence jumps from 68 to 97 here, so the values 69 through 96 are not defined.
     */
    byte BYTE_NINETY_SEVEN = 97; // 0x61
    String FORMAT_EM_DASH = "— 1 —,— 2 —,— 3 — …";
    byte BYTE_NINETY_EIGHT = 98; // 0x62
    String FORMAT_ARABIC_ALPHABET = "\u0628\u0649\u0631,\u0626\u0649\u0643\u0643\u0649,\u0626\u06c8\u0686, \u2026";
    byte BYTE_NINETY_NINE = 99; // 0x63
    String FORMAT_ARABIC_PRESENTATION = "\ufbea,\ufbec,\ufe8f, \u2026";
    byte BYTE_ONE_HUNDRED = 100; // 0x64
    String FORMAT_PRIVATE_USE = "\ue245,\ue246,\ue247,\u2026";
    byte BYTE_ONE_HUNDRED_ONE = 101; // 0x65
    String FORMAT_MONGOLIAN = "\u1811,\u1812,\u1813, \u2026";
    /**
     * 127 is Byte.MAX_VALUE, the largest value a byte can hold. A code of 128 or more would need
     * an int or a narrowing cast.
     */
    byte BYTE_MAX = 127; // 0x7f
}
