package app.text.table;

/**
 * The texts that the header and footer gallery icons show: the names of the footer presets and
 * the sample content of the header presets.
 */
public final class ColorNames {

    private ColorNames() {
    }

    /**
     * The names of the footer presets, by the footer icon's mode (0 to 7).
     */
    public static final String[] headerFooterOptions = {
        "页码(居中)",
        "页码(居右)",
        "页码和总页数",
        "文件名称和页码",
        "文件名称，页码和总页数",
        "机密，文件名称和页码",
        "文件名称，页码和作者名",
        "作者名，页码和创建日期"
    };

    /**
     * The sample content of the header presets: [0] the page number (centred or on the right),
     * [1] page number and page count, and from [2] on the zones of the presets that fill left and
     * right (two parts) or left, centre and right (three parts), split by ";".
     */
    public static final String[] headerFooterFormats = {
        "[页码]",
        "[页码]/[总页数]",
        "[文件名称];[页码]",
        "[文件名称];[页码]/[总页数]",
        "机密;[文件名称];[页码]",
        "[文件名称];[页码];[作者名]",
        "[作者名];[页码];[创建日期]"
    };
}
