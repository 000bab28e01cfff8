/*
 * Maps a character or code point to a small integer script index by looking up its Java
 * UnicodeBlock in a static table. The static initializer fills blockIndex once at class load.
 * Related blocks, such as a base block and its supplements, share one index, and the indices run
 * from 0 to 122. Both lookups return -1 for a block not in the table, with extra fallbacks:
 * scriptOfCodePoint puts supplementary code points at 57 or 59, and scriptOfChar puts surrogate
 * chars at 57.
 */
package emo.commonkit.font;

import java.lang.Character.UnicodeBlock;
import java.util.HashMap;

public class UnicodeBlockScripts {
  
  /**
   * Keyed by UnicodeBlock with Integer values and written only in the static block below. Its 181
   * entries stay under the 192-entry resize threshold of capacity 256 at the default load factor,
   * so the map is never rehashed.
   */
  private static HashMap blockIndex = new HashMap(256);
  
  static {
    blockIndex.put(UnicodeBlock.BASIC_LATIN, 0);
    blockIndex.put(UnicodeBlock.LATIN_1_SUPPLEMENT, 1);
    blockIndex.put(UnicodeBlock.LATIN_EXTENDED_A, 2);
    blockIndex.put(UnicodeBlock.LATIN_EXTENDED_B, 3);
    blockIndex.put(UnicodeBlock.IPA_EXTENSIONS, 4);
    // IPA and both phonetic extension blocks share index 4; later lines follow the same pattern of
    // folding supplements into the base block's index.
    blockIndex.put(UnicodeBlock.PHONETIC_EXTENSIONS, 4);
    blockIndex.put(UnicodeBlock.PHONETIC_EXTENSIONS_SUPPLEMENT, 4);
    blockIndex.put(UnicodeBlock.SPACING_MODIFIER_LETTERS, 5);
    // Modifier tone letters join the spacing modifiers at 5.
    blockIndex.put(UnicodeBlock.MODIFIER_TONE_LETTERS, 5);
    blockIndex.put(UnicodeBlock.COMBINING_DIACRITICAL_MARKS, 6);
    blockIndex.put(UnicodeBlock.COMBINING_DIACRITICAL_MARKS_SUPPLEMENT, 6);
    blockIndex.put(UnicodeBlock.GREEK, 7);
    blockIndex.put(UnicodeBlock.COPTIC, 8);
    blockIndex.put(UnicodeBlock.CYRILLIC, 9);
    // All three Cyrillic supplements fold into Cyrillic's 9.
    blockIndex.put(UnicodeBlock.CYRILLIC_SUPPLEMENTARY, 9);
    blockIndex.put(UnicodeBlock.CYRILLIC_EXTENDED_A, 9);
    blockIndex.put(UnicodeBlock.CYRILLIC_EXTENDED_B, 9);
    blockIndex.put(UnicodeBlock.ARMENIAN, 10);
    blockIndex.put(UnicodeBlock.HEBREW, 11);
    blockIndex.put(UnicodeBlock.VAI, 12);
    blockIndex.put(UnicodeBlock.ARABIC, 13);
    blockIndex.put(UnicodeBlock.ARABIC_SUPPLEMENT, 13);
    blockIndex.put(UnicodeBlock.ARABIC_EXTENDED_A, 13);
    blockIndex.put(UnicodeBlock.NKO, 14);
    blockIndex.put(UnicodeBlock.DEVANAGARI, 15);
    blockIndex.put(UnicodeBlock.BENGALI, 16);
    blockIndex.put(UnicodeBlock.GURMUKHI, 17);
    blockIndex.put(UnicodeBlock.GUJARATI, 18);
    blockIndex.put(UnicodeBlock.ORIYA, 19);
    blockIndex.put(UnicodeBlock.TAMIL, 20);
    blockIndex.put(UnicodeBlock.TELUGU, 21);
    blockIndex.put(UnicodeBlock.KANNADA, 22);
    blockIndex.put(UnicodeBlock.MALAYALAM, 23);
    blockIndex.put(UnicodeBlock.THAI, 24);
    blockIndex.put(UnicodeBlock.LAO, 25);
    blockIndex.put(UnicodeBlock.GEORGIAN, 26);
    blockIndex.put(UnicodeBlock.GEORGIAN_SUPPLEMENT, 26);
    blockIndex.put(UnicodeBlock.BALINESE, 27);
    // Hangul Jamo (28), compatibility Jamo (52) and syllables (56) keep separate indices, but the
    // two extended Jamo blocks join the syllables at 56 rather than Jamo at 28.
    blockIndex.put(UnicodeBlock.HANGUL_JAMO, 28);
    blockIndex.put(UnicodeBlock.LATIN_EXTENDED_ADDITIONAL, 29);
    // Latin Extended C and D fold into 29 with Latin Extended Additional, not into the Extended A
    // or B indices 2 and 3.
    blockIndex.put(UnicodeBlock.LATIN_EXTENDED_C, 29);
    blockIndex.put(UnicodeBlock.LATIN_EXTENDED_D, 29);
    blockIndex.put(UnicodeBlock.GREEK_EXTENDED, 30);
    blockIndex.put(UnicodeBlock.GENERAL_PUNCTUATION, 31);
    blockIndex.put(UnicodeBlock.SUPPLEMENTAL_PUNCTUATION, 31);
    blockIndex.put(UnicodeBlock.SUPERSCRIPTS_AND_SUBSCRIPTS, 32);
    blockIndex.put(UnicodeBlock.CURRENCY_SYMBOLS, 33);
    blockIndex.put(UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS, 34);
    blockIndex.put(UnicodeBlock.LETTERLIKE_SYMBOLS, 35);
    blockIndex.put(UnicodeBlock.NUMBER_FORMS, 36);
    blockIndex.put(UnicodeBlock.ARROWS, 37);
    // Both supplemental arrow blocks and the mixed symbols-and-arrows block share 37 with Arrows.
    blockIndex.put(UnicodeBlock.SUPPLEMENTAL_ARROWS_A, 37);
    blockIndex.put(UnicodeBlock.SUPPLEMENTAL_ARROWS_B, 37);
    blockIndex.put(UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS, 37);
    blockIndex.put(UnicodeBlock.MATHEMATICAL_OPERATORS, 38);
    // The supplemental operator block and both miscellaneous math symbol blocks share 38 with the
    // main operators.
    blockIndex.put(UnicodeBlock.SUPPLEMENTAL_MATHEMATICAL_OPERATORS, 38);
    blockIndex.put(UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A, 38);
    blockIndex.put(UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B, 38);
    blockIndex.put(UnicodeBlock.MISCELLANEOUS_TECHNICAL, 39);
    blockIndex.put(UnicodeBlock.CONTROL_PICTURES, 40);
    blockIndex.put(UnicodeBlock.OPTICAL_CHARACTER_RECOGNITION, 41);
    blockIndex.put(UnicodeBlock.ENCLOSED_ALPHANUMERICS, 42);
    blockIndex.put(UnicodeBlock.BOX_DRAWING, 43);
    blockIndex.put(UnicodeBlock.BLOCK_ELEMENTS, 44);
    blockIndex.put(UnicodeBlock.GEOMETRIC_SHAPES, 45);
    blockIndex.put(UnicodeBlock.MISCELLANEOUS_SYMBOLS, 46);
    blockIndex.put(UnicodeBlock.DINGBATS, 47);
    blockIndex.put(UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, 48);
    blockIndex.put(UnicodeBlock.HIRAGANA, 49);
    blockIndex.put(UnicodeBlock.KATAKANA, 50);
    blockIndex.put(UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS, 50);
    blockIndex.put(UnicodeBlock.BOPOMOFO, 51);
    blockIndex.put(UnicodeBlock.BOPOMOFO_EXTENDED, 51);
    blockIndex.put(UnicodeBlock.HANGUL_COMPATIBILITY_JAMO, 52);
    blockIndex.put(UnicodeBlock.PHAGS_PA, 53);
    blockIndex.put(UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS, 54);
    blockIndex.put(UnicodeBlock.CJK_COMPATIBILITY, 55);
    blockIndex.put(UnicodeBlock.HANGUL_SYLLABLES, 56);
    blockIndex.put(UnicodeBlock.HANGUL_JAMO_EXTENDED_A, 56);
    blockIndex.put(UnicodeBlock.HANGUL_JAMO_EXTENDED_B, 56);
    // Index 57 gathers several unrelated supplementary blocks. It is also the fallback both lookup
    // methods return for unmapped supplementary code points and surrogate chars, so such results
    // cannot be told apart from these blocks by index alone.
    blockIndex.put(UnicodeBlock.IMPERIAL_ARAMAIC, 57);
    blockIndex.put(UnicodeBlock.MEROITIC_CURSIVE, 57);
    blockIndex.put(UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT, 57);
    blockIndex.put(UnicodeBlock.ENCLOSED_IDEOGRAPHIC_SUPPLEMENT, 57);
    blockIndex.put(UnicodeBlock.EMOTICONS, 57);
    blockIndex.put(UnicodeBlock.PHOENICIAN, 58);
    // Index 59 covers the CJK ideograph blocks, radicals, description characters and Kanbun;
    // scriptOfCodePoint also returns it for unmapped code points inside its CJK range.
    blockIndex.put(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, 59);
    blockIndex.put(UnicodeBlock.CJK_RADICALS_SUPPLEMENT, 59);
    blockIndex.put(UnicodeBlock.KANGXI_RADICALS, 59);
    blockIndex.put(UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS, 59);
    blockIndex.put(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A, 59);
    blockIndex.put(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B, 59);
    blockIndex.put(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C, 59);
    blockIndex.put(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D, 59);
    blockIndex.put(UnicodeBlock.KANBUN, 59);
    // Private use in the BMP is 60, while the two supplementary private use areas share 90.
    blockIndex.put(UnicodeBlock.PRIVATE_USE_AREA, 60);
    blockIndex.put(UnicodeBlock.CJK_STROKES, 61);
    blockIndex.put(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS, 61);
    blockIndex.put(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT, 61);
    blockIndex.put(UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS, 62);
    blockIndex.put(UnicodeBlock.ARABIC_PRESENTATION_FORMS_A, 63);
    blockIndex.put(UnicodeBlock.COMBINING_HALF_MARKS, 64);
    blockIndex.put(UnicodeBlock.VERTICAL_FORMS, 65);
    blockIndex.put(UnicodeBlock.CJK_COMPATIBILITY_FORMS, 65);
    blockIndex.put(UnicodeBlock.SMALL_FORM_VARIANTS, 66);
    blockIndex.put(UnicodeBlock.ARABIC_PRESENTATION_FORMS_B, 67);
    blockIndex.put(UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS, 68);
    blockIndex.put(UnicodeBlock.SPECIALS, 69);
    blockIndex.put(UnicodeBlock.TIBETAN, 70);
    blockIndex.put(UnicodeBlock.SYRIAC, 71);
    blockIndex.put(UnicodeBlock.THAANA, 72);
    blockIndex.put(UnicodeBlock.SINHALA, 73);
    blockIndex.put(UnicodeBlock.MYANMAR, 74);
    // Myanmar Extended-A shares 74 with Myanmar.
    blockIndex.put(UnicodeBlock.MYANMAR_EXTENDED_A, 74);
    blockIndex.put(UnicodeBlock.ETHIOPIC, 75);
    blockIndex.put(UnicodeBlock.ETHIOPIC_SUPPLEMENT, 75);
    blockIndex.put(UnicodeBlock.ETHIOPIC_EXTENDED, 75);
    // All four Ethiopic blocks share 75.
    blockIndex.put(UnicodeBlock.ETHIOPIC_EXTENDED_A, 75);
    blockIndex.put(UnicodeBlock.CHEROKEE, 76);
    blockIndex.put(UnicodeBlock.UNIFIED_CANADIAN_ABORIGINAL_SYLLABICS, 77);
    blockIndex.put(UnicodeBlock.OGHAM, 78);
    blockIndex.put(UnicodeBlock.RUNIC, 79);
    blockIndex.put(UnicodeBlock.KHMER, 80);
    blockIndex.put(UnicodeBlock.KHMER_SYMBOLS, 80);
    blockIndex.put(UnicodeBlock.MONGOLIAN, 81);
    blockIndex.put(UnicodeBlock.BRAILLE_PATTERNS, 82);
    blockIndex.put(UnicodeBlock.YI_SYLLABLES, 83);
    blockIndex.put(UnicodeBlock.YI_RADICALS, 83);
    blockIndex.put(UnicodeBlock.TAGALOG, 84);
    blockIndex.put(UnicodeBlock.HANUNOO, 84);
    blockIndex.put(UnicodeBlock.BUHID, 84);
    // The four Philippine-script blocks share 84.
    blockIndex.put(UnicodeBlock.TAGBANWA, 84);
    blockIndex.put(UnicodeBlock.OLD_ITALIC, 85);
    blockIndex.put(UnicodeBlock.GOTHIC, 86);
    blockIndex.put(UnicodeBlock.DESERET, 87);
    blockIndex.put(UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS, 88);
    blockIndex.put(UnicodeBlock.MUSICAL_SYMBOLS, 88);
    blockIndex.put(UnicodeBlock.ANCIENT_GREEK_MUSICAL_NOTATION, 88);
    blockIndex.put(UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS, 89);
    blockIndex.put(UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_A, 90);
    blockIndex.put(UnicodeBlock.SUPPLEMENTARY_PRIVATE_USE_AREA_B, 90);
    blockIndex.put(UnicodeBlock.VARIATION_SELECTORS, 91);
    blockIndex.put(UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT, 91);
    blockIndex.put(UnicodeBlock.TAGS, 92);
    blockIndex.put(UnicodeBlock.LIMBU, 93);
    blockIndex.put(UnicodeBlock.TAI_LE, 94);
    blockIndex.put(UnicodeBlock.NEW_TAI_LUE, 95);
    blockIndex.put(UnicodeBlock.BUGINESE, 96);
    blockIndex.put(UnicodeBlock.GLAGOLITIC, 97);
    blockIndex.put(UnicodeBlock.TIFINAGH, 98);
    blockIndex.put(UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS, 99);
    blockIndex.put(UnicodeBlock.SYLOTI_NAGRI, 100);
    blockIndex.put(UnicodeBlock.LINEAR_B_SYLLABARY, 101);
    // Linear B syllabary, Linear B ideograms and Aegean numbers share 101.
    blockIndex.put(UnicodeBlock.LINEAR_B_IDEOGRAMS, 101);
    blockIndex.put(UnicodeBlock.AEGEAN_NUMBERS, 101);
    blockIndex.put(UnicodeBlock.ANCIENT_GREEK_NUMBERS, 102);
    blockIndex.put(UnicodeBlock.UGARITIC, 103);
    blockIndex.put(UnicodeBlock.OLD_PERSIAN, 104);
    blockIndex.put(UnicodeBlock.SHAVIAN, 105);
    blockIndex.put(UnicodeBlock.OSMANYA, 106);
    blockIndex.put(UnicodeBlock.CYPRIOT_SYLLABARY, 107);
    blockIndex.put(UnicodeBlock.KHAROSHTHI, 108);
    blockIndex.put(UnicodeBlock.TAI_XUAN_JING_SYMBOLS, 109);
    blockIndex.put(UnicodeBlock.CUNEIFORM, 110);
    blockIndex.put(UnicodeBlock.CUNEIFORM_NUMBERS_AND_PUNCTUATION, 110);
    blockIndex.put(UnicodeBlock.COUNTING_ROD_NUMERALS, 111);
    blockIndex.put(UnicodeBlock.SUNDANESE, 112);
    blockIndex.put(UnicodeBlock.LEPCHA, 113);
    blockIndex.put(UnicodeBlock.OL_CHIKI, 114);
    // Vedic extensions share 114 with Ol Chiki.
    blockIndex.put(UnicodeBlock.VEDIC_EXTENSIONS, 114);
    blockIndex.put(UnicodeBlock.SAURASHTRA, 115);
    blockIndex.put(UnicodeBlock.KAYAH_LI, 116);
    blockIndex.put(UnicodeBlock.REJANG, 117);
    blockIndex.put(UnicodeBlock.CHAM, 118);
    blockIndex.put(UnicodeBlock.ANCIENT_SYMBOLS, 119);
    blockIndex.put(UnicodeBlock.PHAISTOS_DISC, 120);
    // Carian, Lycian and Lydian share 121, and the two tile blocks share 122, the highest index in
    // the table.
    blockIndex.put(UnicodeBlock.CARIAN, 121);
    blockIndex.put(UnicodeBlock.LYCIAN, 121);
    blockIndex.put(UnicodeBlock.LYDIAN, 121);
    blockIndex.put(UnicodeBlock.DOMINO_TILES, 122);
    blockIndex.put(UnicodeBlock.MAHJONG_TILES, 122);
  }
  
  /**
   * UnicodeBlock.of returns null for a code point outside every block, and HashMap.get returns
   * null for an unlisted block. Unboxing that null throws, the catch swallows it, and script stays
   * -1. For example, 0x1F600 finds EMOTICONS and returns 57 from the table, while 0xD801 has an
   * unlisted block and stays -1. A code point outside 0 to 0x10FFFF makes UnicodeBlock.of throw
   * IllegalArgumentException before the try.
   */
  public static int scriptOfCodePoint(int code) {
    UnicodeBlock block = UnicodeBlock.of(code);
    int script = -1;
    try {
      script = (Integer) blockIndex.get(block);
    } catch (Exception e) { }
    // if we catch 'null' or cannot find the scriptID for a surrogate pair,
    // we return 57 for non-CJK scripts
    if (script == -1 && code > 0xFFFF) {
      // 57 is set first and replaced only for code points strictly between the two bounds. A code
      // point in that range whose block is unlisted or unknown to the runtime gets 59; one at or
      // past the upper bound gets 57.
      script = 57;
      // we return 59 for surrogate pairs which are present in CJK scripts
      if (code > 0x2B81F && code < 0x2EBF0)
        script = 59;
    }
    return script;
  }
  
  /**
   * Works on a single UTF-16 unit, so a supplementary character cannot be looked up here. Either
   * half of a surrogate pair returns 57 without using the table. Other chars take the same
   * null-to-minus-one path as scriptOfCodePoint; for example, 'A' gives 0 and U+00E9 gives 1.
   */
  public static int scriptOfChar(char code) {
    UnicodeBlock block = UnicodeBlock.of(code);
    // skip 'surrogate pairs' without any parent code point
    // e.g . 0xD801
    if (Character.isHighSurrogate(code) || Character.isLowSurrogate(code))
      return 57;
    int script = -1;
    try {
      // As in scriptOfCodePoint, the catch turns an unlisted or null block into -1.
      script = (Integer) blockIndex.get(block);
    } catch (Exception e) { }
    return script;
  }

}
