package g.a1.a.insert;

import app.find.labels.UiStrings;

/**
 * 提供可插入对象名称列表。
 */
public interface InsertObjectNames extends UiStrings {
    /**
     * 可插入的对象名称数组
     */
    String[] insertObjectNames = {
        "\u793a\u4f8b\u529e\u516c\u56fe\u8868", 
        "\u793a\u4f8b\u529e\u516c\u5de5\u4f5c\u8868", 
        "\u793a\u4f8b\u529e\u516c\u6587\u5b57\u5904\u7406\u56fe\u7247", 
        "\u793a\u4f8b\u529e\u516c\u6587\u5b57\u5904\u7406\u8868\u683c", 
        "\u793a\u4f8b\u529e\u516c\u516c\u5f0f", 
        "\u793a\u4f8b\u529e\u516c\u79d1\u6559\u7d20\u6750", 
        "\u6ce2\u5f62\u58f0\u97f3", 
        "\u5a92\u4f53\u526a\u8f91"
    };
}
