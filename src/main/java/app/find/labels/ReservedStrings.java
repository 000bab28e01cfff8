/*
 * Declares ten string constants that have only numbered names, and each value is written entirely
 * as Unicode escapes. The compiler turns these escapes into characters before it parses the
 * source.
 */
package app.find.labels;

/**
 * No member refers to another, so each constant stands alone and is read as
 * ReservedStrings.reservedText1 through reservedText10.
 */
public interface ReservedStrings {
    public static final String reservedText1 = "\u74ba\u3128\u79fa\u935a\u581d\u82df";
    public static final String reservedText2 = "\u935a\u581d\u82df\u93c2\u7470\u7d21";
    public static final String reservedText3 = "\u6d60\u546d\u608e\u9a9e\u8dfa\u5d1f\u934f\u51a9\u7278";
    public static final String reservedText4 = "\u935a\u581d\u82df\u9357\u66de\u5393\u93cd\u714e\u5f37\u9350\u546d\ue190";
    public static final String reservedText5 = "\u9352\u55db\u6ba7\u7ed7\ufffd";
    public static final String reservedText6 = "\u93c3\ufffd";
    public static final String reservedText7 = "\u7ecc\u70d8\u7278";
    public static final String reservedText8 = "\u95ab\u6940\u5f7f";
    public static final String reservedText9 = "\u9352\u55d7\u5f7f";
    public static final String reservedText10 = "\u934f\u6735\u7cac";
}
