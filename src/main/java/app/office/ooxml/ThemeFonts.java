/*
 * Holds three language tags for a text run (Latin, East Asian and complex script) and resolves
 * theme font references such as +mj-lt or minorEastAsia to font names from a ChartTheme scheme,
 * with fixed defaults when the scheme has none. resolveThemeFont maps a reference to a slot and a
 * script class, lookupFont normalizes the slot's tag to a script name, and fallbackFont queries
 * the scheme and fills gaps. Results are cached per reference in eight fields; setFontScheme,
 * setFonts and assignFont clear that cache, the single-slot setters and restoreFonts do not.
 * saveFonts and restoreFonts keep a one-level snapshot of the three slots.
 */
package app.office.ooxml;

import app.export.html.ColorParser;
import emo.ebeans.UIConstants;

public class ThemeFonts {

    /**
     * The three slots are read as language tags: assignFont classifies them as locales, and
     * normalizeLocale turns them into script names such as Hans or Arab.
     */
    private String asciiFont;
    private String eastAsiaFont;
    private String complexFont;
    /**
     * Cached resolutions; null means not yet resolved, so each is computed at most once between
     * cache clears.
     */
    private String resolvedMajorAscii;
    private String resolvedMinorAscii;
    private String resolvedMajorBidi;
    private String resolvedMinorBidi;
    private String resolvedMajorHAnsi;
    private String resolvedMinorHAnsi;
    private String resolvedMajorEastAsia;
    private String resolvedMinorEastAsia;
    /**
     * May be null, in which case every lookup ends in the fixed defaults in fallbackFont.
     */
    private ChartTheme fontScheme;
    /**
     * Snapshot written by saveFonts and read back by restoreFonts; a second saveFonts overwrites
     * the first.
     */
    private String savedAscii;
    private String savedEastAsia;
    private String savedComplex;

    /**
     * Cached names depend on the scheme, so the cache is cleared.
     */
    public void setFontScheme(ChartTheme scheme) {
        this.fontScheme = scheme;
        clearCache();
    }

    public void setFonts(String ascii, String eastAsia, String complex) {
        this.asciiFont = ascii;
        this.eastAsiaFont = eastAsia;
        this.complexFont = complex;
        clearCache();
    }

    /**
     * Puts first into the slot of its class (East Asian, complex, else Latin), then puts a
     * non-empty second into a slot of another class; slots not chosen keep their old values.
     * Example: ja-JP, ar-SA sets East Asian and complex; ja-JP, ko-KR stores ko-KR as Latin,
     * because it is not complex; en-US, fr-FR drops fr-FR, as it is neither East Asian nor
     * complex.
     */
    public void assignFont(String first, String second) {
        if (isEastAsiaLocale(first)) {
            this.eastAsiaFont = first;
            if (ColorParser.hasText(second)) {
                if (isComplexLocale(second)) {
                    this.complexFont = second;
                } else {
                    this.asciiFont = second;
                }
            }
        } else if (isComplexLocale(first)) {
            this.complexFont = first;
            if (ColorParser.hasText(second)) {
                if (isEastAsiaLocale(second)) {
                    this.eastAsiaFont = second;
                } else {
                    this.asciiFont = second;
                }
            }
        } else {
            this.asciiFont = first;
            if (ColorParser.hasText(second)) {
                if (isEastAsiaLocale(second)) {
                    this.eastAsiaFont = second;
                } else if (isComplexLocale(second)) {
                    this.complexFont = second;
                }
            }
        }
        clearCache();
    }

    public String getAsciiFont() {
        return this.asciiFont;
    }

    /**
     * Matching is case-insensitive, and typeface must not be null. The Ascii references use the
     * fixed script latin and ignore the slots; EastAsia and bare major/minor use the East Asian
     * slot; HAnsi and +mj-cs/+mn-cs use the Latin slot; Bidi uses the complex slot. Unknown
     * references return null and are not cached.
     */
    public String resolveThemeFont(String typeface) {
        if (typeface.equalsIgnoreCase("majorAscii") || typeface.equalsIgnoreCase("+mj-lt")) {
            if (this.resolvedMajorAscii == null) {
                this.resolvedMajorAscii = lookupFont("latin", -1, true);
            }
            return this.resolvedMajorAscii;
        }
        // The minorAscii and +mn-lt case falls through this negated test and is handled at the end
        // of the method.
        if (!typeface.equalsIgnoreCase("minorAscii") && !typeface.equalsIgnoreCase("+mn-lt")) {
            if (typeface.equalsIgnoreCase("majorEastAsia") || typeface.equalsIgnoreCase("+mj-ea")
                    || typeface.equalsIgnoreCase("major")) {
                if (this.resolvedMajorEastAsia == null) {
                    this.resolvedMajorEastAsia = lookupFont(this.eastAsiaFont, 1, true);
                }
                return this.resolvedMajorEastAsia;
            }
            if (typeface.equalsIgnoreCase("minorEastAsia") || typeface.equalsIgnoreCase("+mn-ea")
                    || typeface.equalsIgnoreCase("minor")) {
                if (this.resolvedMinorEastAsia == null) {
                    this.resolvedMinorEastAsia = lookupFont(this.eastAsiaFont, 1, false);
                }
                return this.resolvedMinorEastAsia;
            }
            if (typeface.equalsIgnoreCase("majorHAnsi") || typeface.equalsIgnoreCase("+mj-cs")) {
                if (this.resolvedMajorHAnsi == null) {
                    this.resolvedMajorHAnsi = lookupFont(this.asciiFont, 0, true);
                }
                return this.resolvedMajorHAnsi;
            }
            if (typeface.equalsIgnoreCase("minorHAnsi") || typeface.equalsIgnoreCase("+mn-cs")) {
                if (this.resolvedMinorHAnsi == null) {
                    this.resolvedMinorHAnsi = lookupFont(this.asciiFont, 0, false);
                }
                return this.resolvedMinorHAnsi;
            }
            if (typeface.equalsIgnoreCase("majorBidi")) {
                if (this.resolvedMajorBidi == null) {
                    this.resolvedMajorBidi = lookupFont(this.complexFont, 2, true);
                }
                return this.resolvedMajorBidi;
            }
            if (typeface.equalsIgnoreCase("minorBidi")) {
                if (this.resolvedMinorBidi == null) {
                    this.resolvedMinorBidi = lookupFont(this.complexFont, 2, false);
                }
                return this.resolvedMinorBidi;
            }
            return null;
        }
        if (this.resolvedMinorAscii == null) {
            this.resolvedMinorAscii = lookupFont("latin", -1, false);
        }
        return this.resolvedMinorAscii;
    }

    /**
     * theme is the script class: -1 fixed script, 0 Latin, 1 East Asian, 2 complex. A null slot
     * gets a default script (Hans for class 1, Arab for class 2); for class 0 it gets
     * FONT_SCHEME[2] directly, without asking the scheme.
     */
    private String lookupFont(String typeface, int theme, boolean major) {
        String typefaceFont;

        if (theme == -1) {
            typefaceFont = fallbackFont(typeface, theme, major);
        } else if (typeface == null) {
            if (theme == 1) {
                typefaceFont = fallbackFont("Hans", theme, major);
            } else if (theme == 2) {
                typefaceFont = fallbackFont("Arab", theme, major);
            } else {
                typefaceFont = UIConstants.FONT_SCHEME[2];
            }
        } else {
            typeface = normalizeLocale(typeface, theme);
            typefaceFont = fallbackFont(typeface, theme, major);
        }
        return typefaceFont;
    }

    /**
     * Asks the scheme for the script, then retries class 1 under ea and class 0 under latin;
     * classes 2 and -1 get no retry. A null result is replaced by the class default. Example:
     * class 1 with Jpan missing and no ea entry gives the fixed literal below.
     */
    private String fallbackFont(String typeface, int theme, boolean major) {
        String fallback = null;
        if (this.fontScheme != null) {
            fallback = this.fontScheme.getFont(typeface, major);
            if (fallback == null) {
                if (theme == 1) {
                    fallback = this.fontScheme.getFont("ea", major);
                } else if (theme == 0) {
                    fallback = this.fontScheme.getFont("latin", major);
                }
            }
        }
        if (fallback == null || this.fontScheme == null) {
            if (theme == 1) {
                fallback = "\u5b8b\u4f53";
            } else if (theme == 2) {
                fallback = UIConstants.FONT_SCHEME[1];
            } else {
                fallback = UIConstants.FONT_SCHEME[2];
            }
        }
        return fallback;
    }

    private String normalizeLocale(String typeface, int theme) {
        // Tags are matched case-insensitively. EN-US becomes latin except in the East Asian class,
        // where it is passed on unchanged; unlisted tags such as ko-KR are looked up in the scheme
        // as they are.
        if (theme != 1 && "EN-US".equalsIgnoreCase(typeface)) {
            typeface = "latin";
        } else if ("ZH-CN".equalsIgnoreCase(typeface)) {
            typeface = "Hans";
        } else if ("ZH-TW".equalsIgnoreCase(typeface)) {
            typeface = "Hant";
        } else if ("ja-JP".equalsIgnoreCase(typeface)) {
            typeface = "Jpan";
        } else if ("ar-SA".equalsIgnoreCase(typeface)) {
            typeface = "Arab";
        } else if ("mn-Mong-CN".equalsIgnoreCase(typeface)) {
            typeface = "Mong";
        }
        return typeface;
    }

    /**
     * Unlike setFonts, these single-slot setters keep the cache, so references already resolved
     * keep their earlier names until a clearing call.
     */
    public void setAsciiFont(String ascii) {
        this.asciiFont = ascii;
    }

    public String getAsciiTypeface() {
        return this.asciiFont;
    }

    public void setEastAsiaFont(String eastAsia) {
        this.eastAsiaFont = eastAsia;
    }

    public String getEastAsiaFont() {
        return this.eastAsiaFont;
    }

    public void setComplexFont(String complex) {
        this.complexFont = complex;
    }

    public String getComplexFont() {
        return this.complexFont;
    }

    /**
     * Exact, case-sensitive comparison; null and differently cased tags such as ZH-CN return
     * false.
     */
    private boolean isEastAsiaLocale(String locale) {
        if ("zh-CN".equals(locale) || "zh-TW".equals(locale) || "ja-JP".equals(locale)
                || "ko-KR".equals(locale) || "zh-HK".equals(locale) || "zh-MO".equals(locale)
                || "zh-SG".equals(locale) || "ii-CN".equals(locale)) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison, as in isEastAsiaLocale; an unlisted tag counts as Latin in
     * assignFont.
     */
    private boolean isComplexLocale(String locale) {
        if ("ar-DZ".equals(locale) || "ar-AE".equals(locale) || "ar-OM".equals(locale)
                || "ar-EG".equals(locale) || "ar-BH".equals(locale) || "ar-QA".equals(locale)
                || "ar-KW".equals(locale) || "ar-LB".equals(locale) || "ar-LY".equals(locale)
                || "ar-MA".equals(locale) || "ar-SA".equals(locale) || "ar-TN".equals(locale)
                || "ar-SY".equals(locale) || "ar-YE".equals(locale) || "ar-IQ".equals(locale)
                || "ar-JO".equals(locale) || "as-IN".equals(locale) || "or-IN".equals(locale)
                || "tzm-Arab-MA".equals(locale) || "fa-IR".equals(locale) || "bo-CN".equals(locale)
                || "prs-AF".equals(locale) || "sa-IN".equals(locale) || "km-KH".equals(locale)
                || "syr-SY".equals(locale) || "ks-Deva".equals(locale) || "ks-Arab".equals(locale)
                || "kok-IN".equals(locale) || "lo-LA".equals(locale) || "dv-MV".equals(locale)
                || "mr-IN".equals(locale) || "ml-IN".equals(locale) || "mni-IN".equals(locale)
                || "mn-Mong-CN".equals(locale) || "bn-BD".equals(locale) || "bn-IN".equals(locale)
                || "my-MM".equals(locale) || "ne-NP".equals(locale) || "ne-IN".equals(locale)
                || ("pa-IN".equals(locale) | "pa-PK".equals(locale)) || "ps-AF".equals(locale)
                || "si-LK".equals(locale) || "te-IN".equals(locale) || "ta-IN".equals(locale)
                || "th-TH".equals(locale) || "ug-CN".equals(locale) || "ur-PK".equals(locale)
                || "he-IL".equals(locale) || "sd-Arab-PK".equals(locale)
                || "sd-Deva-IN".equals(locale) || "yi-Hebr".equals(locale)
                || "hi-IN".equals(locale)) {
            return true;
        }
        return false;
    }

    public void saveFonts() {
        this.savedAscii = this.asciiFont;
        this.savedEastAsia = this.eastAsiaFont;
        this.savedComplex = this.complexFont;
    }

    /**
     * The cache is not cleared, so cached names may still reflect the fonts set before the
     * restore.
     */
    public void restoreFonts() {
        this.asciiFont = this.savedAscii;
        this.eastAsiaFont = this.savedEastAsia;
        this.complexFont = this.savedComplex;
    }

    private void clearCache() {
        this.resolvedMajorAscii = null;
        this.resolvedMinorAscii = null;
        this.resolvedMajorBidi = null;
        this.resolvedMinorBidi = null;
        this.resolvedMajorHAnsi = null;
        this.resolvedMinorHAnsi = null;
        this.resolvedMajorEastAsia = null;
        this.resolvedMinorEastAsia = null;
    }

    /**
     * Clears slots, cache and snapshot, but keeps fontScheme.
     */
    public void reset() {
        this.asciiFont = null;
        this.eastAsiaFont = null;
        this.complexFont = null;
        this.resolvedMajorAscii = null;
        this.resolvedMinorAscii = null;
        this.resolvedMajorBidi = null;
        this.resolvedMinorBidi = null;
        this.resolvedMajorHAnsi = null;
        this.resolvedMinorHAnsi = null;
        this.resolvedMajorEastAsia = null;
        this.resolvedMinorEastAsia = null;
        this.savedAscii = null;
        this.savedEastAsia = null;
        this.savedComplex = null;
    }
}
