/*
 * Parses and validates a reference that is either a bare defined name or a sheet name and a
 * defined name joined by '!'. The constructor splits at the separator and strips the quotes around
 * a quoted sheet name. It checks the sheet name with SheetUtils and the address with
 * isValidDefinedName, and throws a bare Exception on any failure. The static validator and
 * trimTrailingUnderscores can also be used on their own.
 */
package app.sheet.edit2;

import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.Disposable;

public class SheetReference implements Anchored, Disposable {
    private static final char[] wildcards = new char[]{'?', '\uff1f', '\uffe5', '\u2026'};
    private String sheetName;
    private String address;

    public SheetReference(String reference) throws Exception {
        if (reference == null || reference.length() == 0) {
            throw new Exception();
        }
        int separator = -1;
        // The loop runs from the end and never breaks, so it keeps the first '!'. In "A!B!C" the
        // separator is 1 and the address part becomes "B!C".
        for (int i = reference.length() - 1; i >= 0; --i) {
            if (reference.charAt(i) != '!') continue;
            separator = i;
        }
        // A leading or trailing '!' is rejected, as is input without a sheet part that is not a
        // valid name.
        if (separator == 0 || separator == reference.length() - 1) {
            throw new Exception();
        }
        if (separator > 0) {
            this.sheetName = this.extractSheetName(reference, separator);
            if (this.sheetName == null || this.sheetName.length() == 0) {
                throw new Exception();
            }
            if (!this.isValidSheetName(this.sheetName)) {
                this.sheetName = null;
                throw new Exception();
            }
            this.address = this.extractAddress(reference, separator);
            if (this.address == null || this.address.length() == 0) {
                throw new Exception();
            }
            if (!SheetReference.isValidDefinedName(this.address)) {
                this.address = null;
                throw new Exception();
            }
        } else {
            if (!SheetReference.isValidDefinedName(reference)) {
                throw new Exception();
            }
            this.address = reference;
        }
    }

    public String getSheetName() {
        return this.sheetName;
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            // Returns this same instance when cloning is refused.
            return this;
        }
    }

    @Override
    public void dispose() {
        this.sheetName = null;
        this.address = null;
    }

    private String extractSheetName(String reference, int separator) {
        if (reference == null || reference.length() <= 0 || separator <= 0) {
            return null;
        }
        String name = reference.substring(0, separator);
        // 39 is the apostrophe. When one appears anywhere, the first and last characters are
        // dropped, so "'My Sheet'" gives "My Sheet". A name of two characters or fewer gives null.
        if (name.indexOf(39) < 0) {
            return name;
        }
        return name.length() > 2 ? name.substring(1, name.length() - 1) : null;
    }

    private String extractAddress(String reference, int separator) {
        if (reference == null || separator <= 0 || reference.length() <= separator + 1) {
            return null;
        }
        return reference.substring(separator + 1);
    }

    private boolean isValidSheetName(String name) {
        return SheetUtils.isValidName(name);
    }

    public static boolean isValidDefinedName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        int n = name.length();
        // Rejects a leading digit, a lone r or c in either case, TRUE or FALSE in any case after
        // trimming, and a leading dot.
        if (Character.isDigit(name.charAt(0))) {
            return false;
        }
        if (n == 1 && (name.charAt(0) == 'r' || name.charAt(0) == 'c' || name.charAt(0) == 'R' || name.charAt(0) == 'C')) {
            return false;
        }
        String upper = name.trim().toUpperCase();
        if (upper.equals("TRUE") || upper.equals("FALSE")) {
            return false;
        }
        if (name.charAt(0) == '.') {
            return false;
        }
        // hasNameChar becomes true at the first character that is neither '_' nor in
        // INVALID_NAME_CHARS. Until then every character is checked against that list. After that,
        // characters in wildcards skip the check, and a wildcard in last place returns true at
        // once. A name made only of underscores returns false, so "__" fails while "_a" passes if
        // 'a' is not listed.
        boolean hasNameChar = false;
        for (int i = 0; i < n; ++i) {
            char c = name.charAt(i);
            if (hasNameChar && SheetReference.isSpecialChar(c)) {
                if (i != n - 1) continue;
                return hasNameChar;
            }
            if (SheetReference.isInvalidNameChar(c)) {
                return false;
            }
            if (hasNameChar || c == '_') continue;
            hasNameChar = true;
        }
        return hasNameChar;
    }

    private static boolean isSpecialChar(char c) {
        for (int i = 0; i < wildcards.length; ++i) {
            if (c != wildcards[i]) continue;
            return true;
        }
        return false;
    }

    private static boolean isInvalidNameChar(char c) {
        for (int i = 0; i < SheetUtils.INVALID_NAME_CHARS.length; ++i) {
            if (c != SheetUtils.INVALID_NAME_CHARS[i]) continue;
            return true;
        }
        return false;
    }

    public static String trimTrailingUnderscores(String string) {
        // Strips every trailing underscore, so "a__" gives "a" and "___" gives an empty string. A
        // null input throws.
        while (string.length() > 0 && string.charAt(string.length() - 1) == '_') {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }
}
