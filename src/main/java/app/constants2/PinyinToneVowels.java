package app.constants2;

/**
 * Characters given as code points. Lookups compare UTF-16 units exactly, so a decomposed letter
 * (base vowel plus a combining mark) will not match these.
 */
public interface PinyinToneVowels {
    char VOWEL_A_MACRON = 257; // 0x101
    char VOWEL_A_ACUTE = 225; // 0xe1
    char VOWEL_A_CARON = 462; // 0x1ce
    char VOWEL_A_GRAVE = 224; // 0xe0
    char VOWEL_E_MACRON = 275; // 0x113
    char VOWEL_E_ACUTE = 233; // 0xe9
    char VOWEL_E_CARON = 283; // 0x11b
    char VOWEL_E_GRAVE = 232; // 0xe8
    /**
     * 333 is U+014D, which is o with macron, not an i; VOWEL_I_MACRON_ALT holds U+012B.
     */
    char VOWEL_I_MACRON = 333; // 0x14d
    char VOWEL_O_ACUTE = 243; // 0xf3
    char VOWEL_O_CARON = 466; // 0x1d2
    char VOWEL_O_GRAVE = 242; // 0xf2
    char VOWEL_U_MACRON = 363; // 0x16b
    char VOWEL_U_ACUTE = 250; // 0xfa
    char VOWEL_U_CARON = 468; // 0x1d4
    char VOWEL_U_GRAVE = 249; // 0xf9
    char VOWEL_I_MACRON_ALT = 299; // 0x12b
    char VOWEL_I_ACUTE = 237; // 0xed
    char VOWEL_I_CARON = 464; // 0x1d0
    char VOWEL_I_GRAVE = 236; // 0xec
    /**
     * The four following values continue with u-diaeresis carrying a tone mark; all of them fit in
     * one char.
     */
    char VOWEL_U_DIAERESIS = 252; // 0xfc
    char VOWEL_U_CARON_ALT = 470; // 0x1d6
    char VOWEL_U_CARON_ALT2 = 472; // 0x1d8
    char VOWEL_U_CARON_ALT3 = 474; // 0x1da
    char VOWEL_U_CARON_ALT4 = 476; // 0x1dc
}
