/*
 * Holds shared watermark presets: mark texts, font size and scale choices, and three font labels
 * written as Unicode escapes.
 */
package app.format.presets;

public interface WatermarkTexts {
    String[] fontNameLabels = new String[]{"\u1824\u1824\u182f \u1821\u182c\u1821", "\u1823\u1828\u1834\u1820 \u1828\u1822\u182d\u1824\u1834\u1820", "\u1828\u1822\u182d\u1824\u1834\u1820"};
    String[] secretMarkTexts = new String[]{"原件(蒙文)", "绝密(蒙文)", "机密(蒙文)", "公司绝密", "请勿复制", "机要文件", "样本", "原件", "紧急", "CONFIDENTIAL", "DO NOT COPY", "TOP SECRET", "SAMPLE", "ORIGINAL", "URGENT"};
    /**
     * Equals secretMarkTexts without its first three entries, the ones tagged (蒙文), so index i
     * here matches index i+3 there.
     */
    String[] confidentialMarkTexts = new String[]{"公司绝密", "请勿复制", "机要文件", "样本", "原件", "紧急", "CONFIDENTIAL", "DO NOT COPY", "TOP SECRET", "SAMPLE", "ORIGINAL", "URGENT"};
    String[] watermarkTexts = new String[]{"公司绝密", "部门绝密", "请勿带出", "保密", "草案", "试行草案", "传阅", "散发", "复印件", "样本", "原件", "原本", "样例", "拷贝", "请勿拷贝", "禁止拷贝", "请勿复制", "禁止复制", "机密", "机要文件", "紧急", "ASAP", "CONFIDENTIAL", "COPY", "DO NOT COPY", "DRAFT", "ORIGINAL", "PERSONAL", "SAMPLE", "TOP SECRET", "URGENT"};
    /**
     * Index 0 is the text 自动, not a number; the numeric sizes start at index 1.
     */
    String[] watermarkFontSizes = new String[]{"自动", "36", "40", "44", "48", "54", "60", "66", "72", "80", "90", "96", "105", "120", "144"};
    /**
     * As with the font sizes, index 0 is 自动, and the percentage scales run downward from index 1.
     */
    String[] watermarkScales = new String[]{"自动", "500%", "300%", "200%", "150%", "100%", "50%"};
}
