package app.field.dialog;

/**
 * 域表: the fixed tables of the field dialog and of the dialogs that insert page number and
 * numbering fields.
 * <p>
 * The per-code tables are indexed by the field type id minus 50 (PAGE, type 55, is entry 5), and
 * hold null where no field has that id. Type ids are those of the document's fields: 55 PAGE,
 * 88 AUTHOR, 91 FILENAME, 98 NUMPAGES and so on.
 */
public final class FieldTables {

    /** The lowest field type id of the per-code tables. */
    private static final int FIRST_CODE = 50;

    /** The number of entries of the per-code tables: type ids 50 to 126. */
    private static final int CODE_COUNT = 77;

    /** Field code keywords ("PAGE", "AUTHOR"), by type id minus 50. */
    public static final String[] codes = new String[CODE_COUNT];

    /** Field names shown in the name list of the field dialog, by type id minus 50. */
    public static final String[] fieldNames = new String[CODE_COUNT];

    /** What each field shows, for the description area of the field dialog, by type id minus 50. */
    public static final String[] descriptionsByCode = new String[CODE_COUNT];

    /** Entries of the format list of the field dialog, by type id minus 50. */
    public static final String[][] formatItemsByCode = new String[CODE_COUNT][];

    /**
     * Switch text for each entry of the format list (or of the format combo), by type id minus 50.
     * Entry 0 is the no-format choice and holds "".
     */
    public static final String[][] optionsByCode = new String[CODE_COUNT][];

    /** The switches that the option check boxes of a field add, in check box order, by type id minus 50. */
    public static final String[][] switchNamesByCode = new String[CODE_COUNT][];

    /** Field categories, Chinese names. Same order as {@link #typeNamesEn} and {@link #switchCodesByType}. */
    public static final String[] typeNamesCn = {
        "全部", "编号", "等式和公式", "日期和时间", "链接和引用", "索引和目录", "文档信息",
        "文档自动化", "用户信息", "邮件合并"
    };

    /** Field categories, English names. */
    public static final String[] typeNamesEn = {
        "(All)", "Numbering", "Equations and Formulas", "Date and Time", "Links and References",
        "Index and Tables", "Document Information", "Document Automation", "User Information",
        "Mail Merge"
    };

    /** The field type ids of each category, in the order of the name list; category 0 holds all. */
    public static final int[][] switchCodesByType = {
        {60, 88, 64, 124, 125, 89, 75, 126, 76, 90, 77, 91, 93, 81, 94, 95, 96, 117, 70, 97, 98, 99,
            55, 71, 78, 73, 56, 79, 57, 58, 59, 74, 100, 86, 101, 80, 102, 109, 110, 111, 87},
        {55, 56, 57, 58, 59},
        {60},
        {75, 76, 77, 78, 79, 80},
        {64, 70, 71, 73, 74},
        {81, 86, 87},
        {88, 89, 90, 91, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102},
        {124, 125, 126},
        {109, 110, 111},
        {117}
    };

    /** Number pictures of the {@code \#} switch. */
    public static final String[] NUMBER_FORMATS = {
        "0", "#,##0", "#,##0.00", "¥#,##0.00;(¥#,##0.00)", "0%", "0.00", "0.00%"
    };

    /** The {@code \#} switch for each entry of {@link #NUMBER_FORMATS}. */
    public static final String[] numberFormatSwitches = {
        "\\# \"0\"", "\\# \"#,##0\"", "\\# \"#,##0.00\"", "\\# \"¥#,##0.00;(¥#,##0.00)\"", "\\# \"0%\"",
        "\\# \"0.00\"", "\\# \"0.00%\""
    };

    /** Number styles of the page reference format combo; entry 0 is none. */
    public static final String[] secondFormatItems = {
        "(无)", "1, 2, 3, …", "a, b, c, …", "A, B, C, …", "i, ii, iii, …", "I, II, III, …",
        "1st, 2nd, 3rd, …", "One, Two, Three, …", "First, Second, Third, …", "一, 二, 三 …",
        "壹, 贰, 叁 …", "甲, 乙, 丙 …", "子, 丑, 寅 …"
    };

    /** Case formats of the reference and information format combos; entry 0 is none. */
    public static final String[] thirdFormatItems = {
        "(无)", "大写", "小写", "首字母大写", "标题"
    };

    /** Page number formats of the page number format dialog. */
    public static final String[] formatNames = {
        "1, 2, 3, …", "- 1 -, - 2 -, - 3 -, …", "a, b, c, …", "A, B, C, …", "i, ii, iii, …",
        "I, II, III, …", "一, 二, 三 …", "壹, 贰, 叁 …", "⒈, ⒉, ⒊ …", "⑴, ⑵, ⑶ …", "①, ②, ③ …",
        "㈠, ㈡, ㈢ …", "甲, 乙, 丙 …", "子, 丑, 寅 …", "１, ２, ３ …"
    };

    /** The {@code \*} switch of each entry of {@link #formatNames}. */
    public static final String[] formatCodes = {
        "\\* Arabic", "\\* ArabicDash", "\\* alphabetic", "\\* ALPHABETIC", "\\* roman", "\\* ROMAN",
        "\\* CHINESENUM3", "\\* CHINESENUM2", "\\* GB1", "\\* GB2", "\\* GB3", "\\* GB4", "\\* ZODIAC1",
        "\\* ZODIAC2", "\\* DBCHAR"
    };

    /** Number types of the numbering dialog, in list order. */
    public static final String[] typeNames = {
        "1,2,3,…", "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…", "⒈,⒉,⒊ …", "⑴,⑵,⑶ …",
        "①,②,③ …", "一,二,三(简) …", "壹,贰,叁 …", "甲,乙,丙 …", "子,丑,寅 …", "㈠,㈡,㈢ …"
    };

    /**
     * The {@code \*} switch of each entry of {@link #typeNames}; the last entry, "", stands for the
     * list's closing "use the default numbering" row.
     */
    public static final String[] typeValues = {
        "\\* Arabic", "\\* alphabetic", "\\* ALPHABETIC", "\\* roman", "\\* ROMAN", "\\* GB1", "\\* GB2",
        "\\* GB3", "\\* CHINESENUM3", "\\* CHINESENUM2", "\\* ZODIAC1", "\\* ZODIAC2", "\\* GB4", ""
    };

    /** Positions of the page number dialog; from entry 3 on the number is mirrored on facing pages. */
    public static final String[] POSITIONS = {
        "页面顶端(页眉)", "页面底端(页脚)", "页面纵向中心", "纵向, 外侧", "纵向, 内侧"
    };

    /** Alignments of the page number dialog; entries 3 and 4 are mirrored on facing pages. */
    public static final String[] ALIGNMENTS = {
        "左侧", "居中", "右侧", "内侧", "外侧"
    };

    /** Chapter separators: hyphen, period, colon, em dash, en dash. */
    public static final String[] SEPARATORS = {
        "-", ".", ":", "\u2014", "\u2013"
    };

    /** Switches of the case formats of {@link #thirdFormatItems}. */
    private static final String[] CASE_SWITCHES = {
        "", "\\* Upper", "\\* Lower", "\\* FirstCap", "\\* Caps"
    };

    /** Switches of the number styles of {@link #secondFormatItems}. */
    private static final String[] NUMBER_SWITCHES = {
        "", "\\* Arabic", "\\* alphabetic", "\\* ALPHABETIC", "\\* roman", "\\* ROMAN", "\\* Ordinal",
        "\\* CardText", "\\* OrdText", "\\* CHINESENUM3", "\\* CHINESENUM2", "\\* ZODIAC1", "\\* ZODIAC2"
    };

    /** Document properties of the DOCPROPERTY field. */
    private static final String[] PROPERTY_NAMES = {
        "Author", "Bytes", "Category", "Characters", "CharactersWithSpaces", "Comments", "Company",
        "CreateTime", "HyperlinkBase", "Keywords", "LastPrinted", "LastSavedBy", "LastSavedTime",
        "Lines", "Manager", "NameofApplication", "Pages", "Paragraphs", "RevisionNumber", "Security",
        "Subject", "Template", "Title", "TotalEditingTime", "Words"
    };

    /** Information categories of the INFO field. */
    private static final String[] INFO_NAMES = {
        "Author", "Comments", "CreateDate", "EditTime", "FileName", "FileSize", "Keywords",
        "LastSavedBy", "NumChars", "NumPages", "NumWords", "PrintDate", "RevNum", "SaveDate",
        "Subject", "Template", "Title"
    };

    private static final String[] NO_SWITCHES = {};

    static {
        field(55, "PAGE", "Page", "插入当前页的页码", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(56, "REVNUM", "RevNum", "插入文档的保存次数", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(57, "SECTION", "Section", "插入当前节的编号", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(58, "SECTIONPAGES", "SectionPages", "插入本节的总页数", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(59, "SEQ", "Seq", "插入自动序列号", null, null, NO_SWITCHES);
        field(60, "=", "=(Formula)", "计算表达式的结果", null, null, NO_SWITCHES);
        field(64, "AUTOTEXT", "AutoText", "插入“自动图文集”词条", null, null, NO_SWITCHES);
        field(70, "NOTEREF", "NoteRef", "插入脚注或尾注的标记", null, null,
                new String[] {"\\f", "\\h", "\\p"});
        field(71, "PAGEREF", "PageRef", "插入包含指定书签的页码", null, NUMBER_SWITCHES,
                new String[] {"\\h", "\\p"});
        field(73, "REF", "Ref", "插入用书签标记的文本", null, CASE_SWITCHES,
                new String[] {"\\f", "\\h", "\\n", "\\p", "\\r", "\\t", "\\w"});
        field(74, "STYLEREF", "StyleRef", "插入具有类似样式的段落中的文本", null, null,
                new String[] {"\\l", "\\n", "\\p", "\\r", "\\t", "\\w"});
        field(75, "CREATEDATE", "CreateDate", "文档的创建日期", null, null, NO_SWITCHES);
        field(76, "DATE", "Date", "当前日期", null, null, new String[] {"\\l"});
        field(77, "EDITTIME", "EditTime", "文档编辑的总时间", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(78, "PRINTDATE", "PrintDate", "上次打印文档的日期", null, null, NO_SWITCHES);
        field(79, "SAVEDATE", "SaveDate", "上次保存文档的日期", null, null, NO_SWITCHES);
        field(80, "TIME", "Time", "当前时间", null, null, NO_SWITCHES);
        field(81, "INDEX", "Index", "创建索引", null, null, NO_SWITCHES);
        field(86, "TOC", "TOC", "创建目录", null, null, NO_SWITCHES);
        field(87, "XE", "XE", "标记索引项", null, null, NO_SWITCHES);
        field(88, "AUTHOR", "Author", "文档属性中的作者姓名", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(89, "COMMENTS", "Comments", "文档属性中的备注", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(90, "DOCPROPERTY", "DocProperty", "插入所选文档属性的值", PROPERTY_NAMES, null, NO_SWITCHES);
        field(91, "FILENAME", "FileName", "文档的文件名", thirdFormatItems, CASE_SWITCHES, new String[] {"\\p"});
        field(92, "FILENAME \\p", "FileName \\p", "文档的文件名及其完整路径", thirdFormatItems, CASE_SWITCHES,
                NO_SWITCHES);
        field(93, "FILESIZE", "FileSize", "文档的磁盘占用量", secondFormatItems, NUMBER_SWITCHES,
                new String[] {"\\k", "\\m"});
        field(94, "INFO", "Info", "文档属性中的信息", INFO_NAMES, CASE_SWITCHES, NO_SWITCHES);
        field(95, "KEYWORDS", "Keywords", "文档属性中的关键词", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(96, "LASTSAVEDBY", "LastSavedBy", "最后更改并保存文档的用户的名字", thirdFormatItems, CASE_SWITCHES,
                NO_SWITCHES);
        field(97, "NUMCHARS", "NumChars", "文档的字符数", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(98, "NUMPAGES", "NumPages", "文档的页数", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(99, "NUMWORDS", "NumWords", "文档的字数", secondFormatItems, NUMBER_SWITCHES, NO_SWITCHES);
        field(100, "SUBJECT", "Subject", "文档属性中的主题", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(101, "TEMPLATE", "Template", "文档所用模板的文件名", thirdFormatItems, CASE_SWITCHES,
                new String[] {"\\p"});
        field(102, "TITLE", "Title", "文档属性中的标题", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(109, "USERADDRESS", "UserAddress", "用户信息中的通讯地址", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(110, "USERINITIALS", "UserInitials", "用户信息中的姓名缩写", thirdFormatItems, CASE_SWITCHES,
                NO_SWITCHES);
        field(111, "USERNAME", "UserName", "用户信息中的姓名", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(117, "MERGEFIELD", "MergeField", "插入邮件合并域", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
        field(124, "CHECKBOX", "CheckBox", "插入可单击选中或取消的复选框", new String[] {"未选中", "选中"},
                new String[] {"\\& unselected", "\\& selecte"}, NO_SWITCHES);
        field(125, "CHECKMARK", "CheckMark", "插入可单击切换的对错符号", new String[] {"对", "错"},
                new String[] {"\\& positive", "\\& negative"}, NO_SWITCHES);
        field(126, "CUSTOM", "Custom", "插入提示信息文本", thirdFormatItems, CASE_SWITCHES, NO_SWITCHES);
    }

    private FieldTables() {
    }

    private static void field(int code, String keyword, String name, String description, String[] items,
            String[] options, String[] switches) {
        int i = code - FIRST_CODE;
        codes[i] = keyword;
        fieldNames[i] = name;
        descriptionsByCode[i] = description;
        formatItemsByCode[i] = items;
        optionsByCode[i] = options;
        switchNamesByCode[i] = switches;
    }
}
