/*
 * Numbering-style codes declared as interface fields, which Java makes public, static and final,
 * so they are read as YwNumberStyle.name or inherited by implementing classes. Every code is
 * distinct, but the values are neither contiguous nor in numeric order. 8, 15 and 19 have no
 * constant, and nothing lies between 61 and 248. A high group sits at 249 and 253 to 255, and 60
 * is declared last. Code that maps a value back to a name must search by value, not index by
 * position.
 */
package vba.word.constants;

/**
 * 数字样式
 */
public interface YwNumberStyle
{
    int ywNumberStyleArabic                = 0;        // 使用阿拉伯数字
    int ywNumberStyleUppercaseRoman        = 1;        // 使用大写罗马数字 (即 Ⅰ、Ⅱ、Ⅲ)
    int ywNumberStyleLowercaseRoman        = 2;        // 使用小写罗马数字 (即 i、ⅱ、ⅲ)
    int ywNumberStyleUppercaseLetter       = 3;        // 使用大写名称 (即 A、B、C)
    int ywNumberStyleLowercaseLetter       = 4;        // 使用小写名称 (即 a、b、c)
    int ywNumberStyleOrdinal               = 5;        // 序数，适用于英语、意大利语、土耳其语、挪威语等等。
    int ywNumberStyleCardinalText          = 6;
    int ywNumberStyleOrdinalText           = 7;
    /**
     * The name begins ywNote rather than ywNumber, and code 8 is skipped between this entry and 7.
     */
    int ywNoteNumberStyleSymbol            = 9;        // 算符圆圈列表中的其中之一。使用列表末尾后将重复使用

    /**
     * Start of a second block, in which 15 is skipped before 16 and 19 before 20.
     */
    int ywNumberStyleKanji                 = 10;
    int ywNumberStyleKanjiDigit            = 11;
    int ywNumberStyleAiueoHalfWidth        = 12;
    int ywNumberStyleIrohaHalfWidth        = 13;
    int ywNumberStyleArabicFullWidth       = 14;
    int ywNumberStyleKanjiTraditional      = 16;
    int ywNumberStyleKanjiTraditional2     = 17;
    int ywNumberStyleNumberInCircle        = 18;
    int ywNumberStyleAiueo                 = 20;
    int ywNumberStyleIroha                 = 21;
    int ywNumberStyleArabicLZ              = 22;
    int ywNumberStyleBullet                = 23;
    int ywNumberStyleGanada                = 24;
    int ywNumberStyleChosung               = 25;
    int ywNumberStyleGBNum1                = 26;
    int ywNumberStyleGBNum2                = 27;
    int ywNumberStyleGBNum3                = 28;
    int ywNumberStyleGBNum4                = 29;
    int ywNumberStyleZodiac1               = 30;
    int ywNumberStyleZodiac2               = 31;
    int ywNumberStyleZodiac3               = 32;
    int ywNumberStyleTradChinNum1          = 33;
    int ywNumberStyleTradChinNum2          = 34;
    int ywNumberStyleTradChinNum3          = 35;
    int ywNumberStyleTradChinNum4          = 36;
    int ywNumberStyleSimpChinNum1          = 37;
    int ywNumberStyleSimpChinNum2          = 38;
    int ywNumberStyleSimpChinNum3          = 39;
    int ywNumberStyleSimpChinNum4          = 40;
    int ywNumberStyleHanjaRead             = 41;
    int ywNumberStyleHanjaReadDigit        = 42;
    int ywNumberStyleHangul                = 43;
    int ywNumberStyleHanja                 = 44;
    int ywNumberStyleHebrew1               = 45;
    int ywNumberStyleArabic1               = 46;
    int ywNumberStyleHebrew2               = 47;
    int ywNumberStyleArabic2               = 48;
    int ywNumberStyleHindiLetter1          = 49;
    int ywNumberStyleHindiLetter2          = 50;
    int ywNumberStyleHindiArabic           = 51;
    int ywNumberStyleHindiCardinalText     = 52;
    int ywNumberStyleThaiLetter            = 53;
    int ywNumberStyleThaiArabic            = 54;
    int ywNumberStyleThaiCardinalText      = 55;
    int ywNumberStyleVietCardinalText      = 56;
    int ywNumberStyleNumberInDash          = 57;
    int ywNumberStyleLowercaseRussian      = 58;
    int ywNumberStyleUppercaseRussian      = 59;
    /**
     * 249 and the special group below sit far above the main range, which ends at 60.
     */
    int	ywNumberStylePictureBullet         = 249;

    // special ones
    int ywNumberStyleLegal                 = 253;
    int ywNumberStyleLegalLZ               = 254;
    int ywNumberStyleNone                  = 255;

    /**
     * Declared after the 255 entry although its value, 60, continues the main run after 59.
     */
    int ywNumberStyleNumberInDash2         = 60;
}
