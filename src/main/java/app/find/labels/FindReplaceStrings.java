/*
 * Holds the constants for the style search and replace labels of the find and replace dialog.
 */
package app.find.labels;

/**
 * FindReplace 相关字符串常量。
 * 涉及查找/替换格式 tab 的标签和描述。
 */
public interface FindReplaceStrings {
    public static final String findStyle = "查找样式";
    public static final String searchStyleLabel = "搜索什么样式(F):";
    public static final String description = "描述";
    public static final String replaceStyle = "替换样式";
}
