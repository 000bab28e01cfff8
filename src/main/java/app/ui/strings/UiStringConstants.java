/*
 * Holds the Chinese display texts for an options dialog and the password, encryption, upgrade,
 * backup and file-type dialogs around it, plus a few integer size values. Every member is an
 * interface field, so each is implicitly public, static and final, and other classes read it
 * either by qualified name or by implementing the interface. There are no methods and no mutable
 * state. The only member computed at run time is the menu font size, which reads UIConstants.OS
 * once, when this interface is initialized.
 */
package app.ui.strings;

import emo.ebeans.UIConstants;

/**
 * 选项对话框等界面中显示的字符串及字号常量。
 */
public interface UiStringConstants {

    /**
     * A String field set from a literal is a compile-time constant, so javac copies its text into
     * every class that uses it. An edited text here reaches those classes only after they are
     * recompiled as well; rebuilding this interface alone leaves them showing the old string.
     */
    String options = "选项";
    String general = "常规";
    String view = "视图";
    String edit = "编辑";
    String print = "打印";
    String customList = "自定义列表";
    /**
     * The same text as recalculate further down. Equal string literals are interned to one String
     * object, so neither == nor equals can tell the two fields apart. Code that picks a page by
     * comparing its title with one of them matches the other too.
     */
    String recalc = "重运算";
    String file = "文件";
    String revise = "修订";
    String spelling = "拼写";
    String chart = "图表";
    String spellingOptions = "拼写选项";
    String settings = "设置";

    /**
     * Many labels end with a letter or digit in parentheses, such as (Y) here. Several fields
     * differ only in that suffix: colorC, colorO, colorL and colorR all read 颜色 with a different
     * letter. When reusing a label, choose the field whose suffix fits the dialog, because the
     * text before it gives no hint.
     */
    String r1c1Format = "R1C1 引用格式(Y)";
    String newWorkbookSheetCount = "新电子表格文档的工作表数目(H):";
    String countUnit = "个";
    String countUnitE = "个(E)";
    String recentFilesList = "最近使用文件列表(F):";
    String maxMediaSize = "保存多媒体文件最大为(K):";
    String kilobyte = "千字节";
    String autoCreateCanvas = "插入\u201c自选图形\u201d时自动创建绘图画布(A)";
    String showFloatingToolbar = "选择时显示浮动工具栏(O)";
    String measureUnit = "度量单位(M):";
    String startupDocType = "启动时新建文档类型(P):";
    String none = "无";

    /**
     * defaultOption and the two font sizes below are plain int literals, so they are inlined into
     * callers just like the strings. menuFontSize, by contrast, is read at run time.
     */
    int defaultOption = 1;
    /**
     * Evaluated once, during interface initialization: 11 when UIConstants.OS equals 1, otherwise
     * 9. For example, OS = 2 gives 9. The expression reads a field of another class, so it is not
     * a compile-time constant. Callers fetch it at run time, and their first access initializes
     * this interface, which in turn initializes UIConstants.
     */
    int menuFontSize = (UIConstants.OS == 1) ? 11 : 9;
    int fontSizeSmall = 12;
    int fontSizeLarge = 14;
    String fontSizeLabelZ = "字号(Z):";
    String menuFontLabel = "菜单字体(T):";
    String menuFont = "菜单字体";
    String userWesternFont = "用户标准西文字体";
    String userChineseFont = "用户标准中文字体";
    String userWesternFontLabel = "用户标准西文字体(A):";
    String fontSizeLabelS = "字号(S):";
    String userChineseFontLabel = "用户标准中文字体(N):";
    String userFontSize = "用户标准字型大小";
    String previewFontInList = "在字体列表中预览字体(V)";
    String smoothScroll = "启用平滑滚动(M)";
    String userInfo = "用户信息";
    String commAddress = "通讯地址(D):";
    String userName = "用户名(U):";
    String display = "显示";

    String customCurrencyFormat = "自定义货币格式(Y)...";
    /**
     * A spreadsheet number-format pattern with four sections separated by semicolons, applied to
     * positive, negative, zero and text values in that order. In it, "_ " reserves the width of a
     * space, "* " repeats a space to fill the cell, and "??" pads digit positions. A zero
     * therefore shows as the quoted dash, and text passes through unchanged via @. The section
     * order matters: moving a semicolon changes which values each part formats.
     */
    String accountingFormat = "_ ￥* #,##0.00_ ;_ ￥* -#,##0.00_ ;_ ￥* \"-\"??_ ;_ @_ ";
    String formulaBarLabel = "编辑栏(F):";
    String pageBreakOption = "分页符(K)";
    String sheetTabOption = "工作表标签(E)";
    String popupMenuButton = "弹出式菜单按钮(M)";
    String bookmark = "书签(O)";
    String gridlines = "网格线(G)";
    String statusBar = "状态栏(U)";
    String formulaOption = "公式(R)";
    String zeroValue = "零值(Z)";
    String blackSlideEnd = "以黑色幻灯片结尾(B)";
    String startTaskPane = "启动任务面板(1)";
    String horizontalScrollbar = "水平滚动条(H)";
    String verticalScrollbar = "垂直滚动条(V)";
    String iconInCell = "将新建应用的图标置于单元格内(W)";
    String rowColHeaders = "行头列标(O)";
    String rightClickMenu = "右击鼠标弹出快捷菜单(O)";
    String ruler = "标尺(R)";
    String comment = "批注";
    String noDisplay = "不显示(N)";
    String showIndicator = "显示指示符(D)";
    String indicatorAndComment = "显示指示符和批注(A)";
    String colorLabel = "颜色(C):";
    String object = "对象";
    String embedInCell = "嵌入单元格(L)";
    /**
     * These two entries use full-width parentheses, unlike most labels in this file. They carry no
     * mnemonic-style suffix, so text that looks for a trailing "(letter)" finds none here.
     */
    String embedInCellIcon = "嵌入单元格（显示图标）";
    String embedInCellObject = "嵌入单元格（显示对象）";
    String floatAbove = "浮于工作表上方";
    String formatMarks = "格式标记";
    String tabMark = "制表符(T)";
    String spaceMark = "空格(S)";
    String hiddenText = "隐藏文字(D)";
    String paragraphMark = "段落标记(P)";
    String allOption = "全部(L)";
    String controlChars = "控制字符(3)";
    String showControlChars = "显示控制字符(H)";
    String editCell = "编辑单元格";
    String editInCell = "直接在单元格内编辑(C)";
    String allowCellDrag = "允许单元格拖放(A)";
    String warnOverwrite = "覆盖内容前提出警告(B)";
    String autoPercentInput = "自动进行百分比输入(E)";
    String validateTimeSeries = "校验时间序列数据有效性(I)";
    String insertArrangeDirection = "插入多个对象后的排列方向(O)";
    String pictureInsertMode = "图片插入/粘贴方式(I):";
    String extendListFormat = "扩展列表格式(X)";
    /**
     * The four direction words that follow (down, right, up, left) read as a group under
     * directionLabel. The constants themselves carry no index or order.
     */
    String moveAfterEnter = "按 Enter 键后移动(M)";
    String directionLabel = "方向(D):";
    String down = "向下";
    String right = "向右";
    String up = "向上";
    String left = "向左";
    String autoDecimal = "自动设置小数点(F)";
    String digitsLabel = "位数(P):";
    String textEdit = "文本编辑";
    String typeReplaceSelection = "输入内容替换所选内容(T)";
    String dragDropText = "拖放式文本编辑(G)";
    String pasteWithIns = "使用 Ins 键粘贴(K)";
    String cutPasteOptions = "剪切和粘贴选项";
    String showPasteButton = "显示粘贴选项按钮(S)";
    String other = "其他";
    String formEdit = "表单编辑";
    String batchProcessing = "启动批量处理(H)";
    String autoCreateLabel = "从数据源添加节点时自动创建控件标签(R)";
    String controlInsertMode = "控件插入方式(O):";

    String loadOnStartup = "系统启动时载入启明Office(R)";
    String showSplash = "在程序启动时显示开始屏幕(H)";
    String openAllWithOffice = "用启明Office 打开 doc、docx、xls、xlsx 和 ppt、pptx 文件(N)";
    String openDocWithChinese = "用启明文字打开 doc 和 docx 文件(N)";
    String openXlsWithTable = "用启明表格打开 xls 和 xlsx 文件(N)";
    String openPptWithBrief = "用启明简报打开 ppt 和 pptx 文件(N)";
    String openDocWithOffice = "用启明Office 打开 doc 和 docx 文件(N)";
    String openXlsWithOffice = "用启明Office 打开 xls 和 xlsx 文件(X)";
    String openPptWithOffice = "用启明Office 打开 ppt 和 pptx 文件(P)";
    String openByClickInNav = "在导航面板中通过单击打开文档(L)";
    String undoCount = "可撤消次数(U):";
    String printOptions = "打印选项";
    String updateFields = "更新域(U)";
    String reversePageOrder = "逆页序打印(V)";
    String documentProperties = "文档属性(T)";
    String hiddenTextI = "隐藏文字(I)";
    String noPrintHidden = "不打印隐藏文字";
    String printHidden = "打印隐藏文字";
    String overprintHidden = "套打隐藏文字";
    String backgroundAndImage = "背景色和图像(K)";
    String docDefaultPrint = "文档默认打印设置";
    String useRecentPrintSettings = "使用最近用过的打印设置(R)";
    String usePrintSettings = "使用下列打印设置(P):";
    String duplexOptions = "双面打印选项";
    String paperFront = "纸张正面(S)";
    String paperBack = "纸张背面(A)";

    String customListLabel = "自定义列表(C):";
    String listItemsLabel = "列表项(L):";
    String enterSeparatesItems = "按 Enter 键分隔列表项";
    String importButton = "导入(P)";
    String importFromCells = "从单元格导入列表(I):";
    String importCustomList = "导入自定义列表";
    String importCustomListFrom = "导入自定义列表来自";
    String rowOption = "行(R)";
    String columnOption = "列(C)";
    String newList = "新列表";
    /**
     * The list strings from here down separate their items with a comma and a space. Splitting on
     * ", " gives 7 short day names starting with Sun, 7 long day names, and 12 short and 12 long
     * month names. Changing the separator or the item count changes what any such split returns.
     */
    String shortDayNames = "Sun, Mon, Tue, Wed, Thu, Fri, Sat";
    String longDayNames = "Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday";
    String shortMonthNames = "Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec";
    String longMonthNames = "January, February, March, April, May, June, July, August, September, October, November, December";
    /**
     * Both Chinese weekday lists start with 日 (Sunday), matching the English lists above. Each
     * yields 7 items when split on ", ".
     */
    String shortChineseDays = "日, 一, 二, 三, 四, 五, 六";
    String longChineseDays = "星期日, 星期一, 星期二, 星期三, 星期四, 星期五, 星期六";
    String chineseMonths = "一月, 二月, 三月, 四月, 五月, 六月, 七月, 八月, 九月, 十月, 十一月, 十二月";
    /**
     * Splitting on ", " yields 4 items.
     */
    String quarters = "第一季, 第二季, 第三季, 第四季";
    /**
     * Like chineseMonths, this gives 12 items, but the first and last differ: 正月 replaces 一月 and
     * 腊月 replaces 十二月. Items 2 to 11 are identical in both lists.
     */
    String chineseMonthsAlt = "正月, 二月, 三月, 四月, 五月, 六月, 七月, 八月, 九月, 十月, 十一月, 腊月";
    /**
     * Splitting on ", " yields 12 items.
     */
    String earthlyBranches = "子, 丑, 寅, 卯, 辰, 巳, 午, 未, 申, 酉, 戌, 亥";
    /**
     * Splitting on ", " yields 10 items, so this list cycles at a different length from the
     * 12-item list above.
     */
    String heavenlyStems = "甲, 乙, 丙, 丁, 戊, 己, 庚, 辛, 壬, 癸";

    String currentChart = "当前图表";
    String chartInfo = "图表信息";
    String emptyCellPlotMode = "空单元格的绘制方式为:";
    String notPlotted = "不绘制(留空距)(D)";
    String plotZero = "用零值表示(Z)";
    String plotInterpolate = "以内插值替换(I)";
    String plotVisibleOnly = "只绘制可见单元格内的数据(P)";
    String resizeWithWindow = "随窗口调整图表大小(C)";
    String showName = "显示名称(S)";
    String showValue = "显示值(H)";

    /**
     * The same text as recalc. Both fields are the same interned object.
     */
    String recalculate = "重运算";
    String autoRecalc = "自动重算(A)";
    String manualRecalc = "手动重算(M)";
    String autoRecalcExceptTable = "除模拟运算表外自动重算(T)";
    String recalcBeforeSave = "保存前自动重算(U)";
    /**
     * F9 in the parentheses is part of the visible text, while the trailing (N) is the usual
     * one-letter suffix. Code that strips a trailing parenthesized suffix leaves "(F9)" in place.
     */
    String recalcAllSheets = "重算所有工作表(F9)(N)";
    String recalcCurrentSheet = "重算当前工作表(S)";
    String iterativeCalc = "迭代计算(I)";
    String maxIterations = "最多迭代次数(E):";
    String maxError = "最大误差(C):";
    String spreadsheetOptions = "电子表格选项";
    String precisionAsDisplayed = "精确度以显示值为准(P)";
    String date1904 = "1904 年日期系统(D)";

    String saveOptions = "保存选项";
    String defaultFormat = "默认格式";
    String saveImmediately = "即时保存(L)";
    String autoSaveInterval = "定时保存时间间隔(I):";
    String minutes = "分钟(U)";
    String alwaysBackup = "总是创建备份文件(R)";
    String promptDocProperties = "提示保存文件属性(T)";
    String saveMacroFile = "保存宏运行文件(E)";
    String saveToLocation = "同时保存到指定位置(L)";
    String autoCompress = "自动进行文件压缩(A)";
    String eioFilter = "启明Office 格式(*.eio)(E)";
    String allMsFilter = "全部 Microsoft Office 格式(*.doc;*.xls;*.ppt)(A)";
    String msFilter = "Microsoft Office 格式(A)";
    String eioAndAllMs = "启明Office 格式和全部 Microsoft Office 格式(I)";
    String eioAndMs = "启明Office 格式和 Microsoft Office 格式(I)";
    String pdfFilter = "Adobe PDF 格式(*.pdf)(P)";
    String versionInfoMode = "版式信息方式(T)";
    String selectSendType = "请选择发送的文件类型:";
    String dontRemindMe = "不用再提示我(D)";
    String defaultSendType = "默认发送类型(Y):";
    String sendByUserChoice = "按照用户选择类型";
    String eioSpreadsheetFilter = "启明Office 格式(*.eio)(电子表格)(I)";
    String xmlFilter = "XML数据格式(*.xml)(X)";
    String csvFilter = "CSV(逗号分割)(*.csv)(C)";
    String eitFilter = "启明Office 模板格式(*.eit)(T)";
    /**
     * The value ends with a trailing space, which is part of the string. Trimming it changes
     * comparisons against this constant as well as the width of the label.
     */
    String fileSecurityManage = "文件安全管理 ";
    String fileType = "文件类型(F)";
    String changeLocation = "修改位置";
    String modifyButton = "修改(M)...";
    /**
     * Each of these hint strings ends with a newline character. When a caller appends further
     * text, that text starts on a new line. Removing the \n joins the pieces on one line.
     */
    String openFileHint = "打开文件\n";
    String userTemplateHint = "用户模板\n";
    String imageFileHint = "图片文件\n";
    String soundFileHint = "声音文件\n";
    String movieFileHint = "电影文件\n";
    String saveToLocationHint = "同时保存到指定位置\n";
    String saveFileHint = "保存文件\n";
    String modify = "修改";

    String encryptOptions = "此文件加密选项";
    String openPassword = "文件打开密码(O):";
    String advanced = "高级(A)...";
    String encryptType = "加密类型";
    String selectEncryptType = "选择加密类型(C):";
    /**
     * The strings from here to rc4Strong are the choices offered under selectEncryptType. They are
     * text only; no encryption is done in this file.
     */
    String unreliableXor = "不可靠的加密 (XOR)";
    String office97Compat = "Office 97/2000 兼容";
    // Cryptographic provider type strings
    String rc4Base = "RC4, Microsoft Base Cryptographic Provider v1.0";
    /**
     * Every RC4 entry has the form "cipher name, provider name". The text before the first comma
     * is the same for all eight, so only the part after it tells them apart.
     */
    String rc4BaseDss = "RC4, Microsoft Base DSS and Diffie-Hellman Cryptographic Provider";
    String rc4DhSchannel = "RC4, Microsoft DH SChannel Cryptographic Provider";
    String rc4Enhanced = "RC4, Microsoft Enhanced Cryptographic Provider v1.0";
    String rc4EnhancedDss = "RC4, Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider";
    String rc4EnhancedRsaAes = "RC4, Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)";
    String rc4RsaSchannel = "RC4, Microsoft RSA SChannel Cryptographic Provider";
    String rc4Strong = "RC4, Microsoft Strong Cryptographic Provider";
    /**
     * The key length shown beside this label is not stored here. The label text holds no numbers.
     */
    String keyLengthLabel = "选择密钥长度(K):";
    String shareOptions = "此文件共享选项";
    String modifyPassword = "文件修改密码(M):";

    String contentProtectOptions = "此文件内容保护选项";
    String contentMasterPassword = "内容主控密码(C):";
    String formProtectOptions = "此文件中表单模板保护选项";
    String enableProtection = "启用保护(S)";
    String formProtectPassword = "表单保护密码(P):";
    String suggestReadOnly = "建议以只读方式打开文件(E)";

    String author = "作者";
    String modifyWord = "修改";
    String readOnly = "只读";

    String confirmPassword = "确认密码";
    String reenterOpenPassword = "请再次输入文件打开密码(R):";
    String reenterModifyPassword = "请再次输入文件修改密码(R):";
    String reenterMasterPassword = "请再次输入内容主控密码(R):";
    String reenterFormPassword = "请再次输入表单保护密码(R):";
    /**
     * This warning is display text only. Nothing in this file stores, checks or recovers
     * passwords.
     */
    String passwordWarning = "警告！密码若被遗忘或丢失，将无法恢复。建议将密码清单保存到安全位置。";

    String passwordVerify = "密码验证";
    String oldMasterPassword = "请输入内容主控旧密码(O):";
    String oldModifyPassword = "请输入文件修改旧密码(O):";
    String oldFormPassword = "请输入表单保护旧密码(O):";
    /**
     * The count of three wrong entries appears only in this text. Nothing here counts attempts, so
     * if the limit changes elsewhere, this message must be edited to match by hand.
     */
    String passwordAttemptWarning = "警告！输入三次错误后，将自动结束当前操作。";
    String password = "密码";

    String enterMasterPassword = "请输入内容主控密码(P):";

    /**
     * Uses ASCII parentheses around 无, unlike none above, which has no parentheses. The two are
     * distinct strings and compare as unequal.
     */
    String noneParen = "(无)";
    String colorOnly = "仅颜色";
    String strikethrough = "删除线";
    String hide = "隐藏";
    /**
     * These are one-character ASCII marker strings. Their meaning is not defined in this file.
     */
    String caret = "^";
    String hash = "#";
    String leftBorder = "左侧框线";
    String rightBorder = "右侧框线";
    String outerBorder = "外侧框线";
    String mark = "标记";
    String insertContent = "插入内容(I):";
    String deleteContent = "删除内容(D):";
    String formatLabel = "格式(F):";
    String revisionLine = "修订行(A):";
    /**
     * colorC is the same text as colorLabel above, so the two are one interned object.
     */
    String colorC = "颜色(C):";
    String colorO = "颜色(O):";
    String colorL = "颜色(L):";
    String colorR = "颜色(R):";

    String commentColor = "批注颜色(N):";
    String commentBox = "批注框";
    String useCommentBox = "使用\u201c批注框\u201d(打印视图)(B):";
    String specifyWidth = "指定宽度(W):";
    String measureUnitE = "度量单位(E):";
    String percent = "百分比";
    String marginLabel = "边距(M):";
    String showConnectLines = "显示与文字的连线(S)";
    String printWithCommentBox = "打印(包括批注框)";
    String paperOrientation = "纸张方向(P):";

    /**
     * always and never are plain words without suffixes, unlike most labels in this file.
     */
    String always = "总是";
    String never = "从不";
    String commentFormatOnly = "仅用于批注/格式";
    String alignLeft = "靠左";
    String alignRight = "靠右";
    String keep = "保留";
    String auto = "自动";
    String forceHorizontal = "强制横向";

    String spellCheck = "拼写检查";
    /**
     * Each spelling-option label puts an example word in parentheses after the mnemonic letter,
     * for instance (如 Y2K) after (D). Code that reads only the last parenthesized part of the
     * label gets the example, not the letter.
     */
    String ignoreDigitWords = "忽略带数字的单词(D) (如 Y2K)";
    String ignoreCapitalWords = "忽略首字母大写的单词(P) (如 Shanghang)";
    String ignoreMixedCase = "忽略大小写混合的单词(M) (如 superBase)";
    String flagRepeated = "提醒重复的单词(R) (如 the the)";
    String flagCompound = "提醒复合词(T) (如 co-operation)";
    String ignoreAllCaps = "忽略所有字母都大写的单词(W) (如 ASAD)";
    String ignoreInternetAddr = "忽略 Internet 和文件地址(F)";
    String caseSensitive = "区分大小写(S)";

    String useCharUnits = "使用字符单位(H)";
    String htmlPixels = "为 HTML 功能显示像素(X)";
    String chineseLayout = "中文版式";
    String kerning = "字距调整";
    String westernOnly = "只用于西文(L)";
    String westernAndPunct = "用于西文和标点符号(P)";
    String controlCharSpacing = "控制字符间距";
    String noCompress = "不压缩(D)";
    String compressPunct = "只压缩标点符号(C)";
    String headTailChars = "首尾字符";
    String standard = "标准(S)";
    String custom = "自定义(M)";
    String trailingPunct = "后置标点(A):";
    String leadingPunct = "前置标点(O):";
    String setAsDefault = "设为新文档的默认值(T)";
    String spaceHandling = "空格处理";
    String halfFullWidth = "区分半角字符与全角字符(B)";

    String spellGrammar = "拼写和语法";
    String suggestMoreCorrections = "总提出更正建议(L)";
    String grammar = "语法";
    String checkGrammarWithSpell = "随拼写检查语法(H)";
    String grammarSettings = "语法设置(G)...";
    String proofingTools = "校对工具";
    String recheckDoc = "重新检查文档(K)";
    String checkDoc = "检查文档(K)";
    String checkChineseSimul = "同时检查中文(H)";
    String checkMongolian = "蒙古文拼写检查(G)";
    String checkEnglish = "英文拼写检查(N)";
    String spellGrammarOptions = "拼写和语法选项";
    String checkWhileTyping = "键入时检查拼写(C)";
    String hideSpellErrors = "隐藏文档中的拼写错误(E)";
    String onlineUpgradeOptions = "在线升级选项";
    String onlineUpgradeOptionsDots = "在线升级选项(U)...";

    String upgradeSettings = "升级设置";
    String autoUpgrade = "自动升级(U)";
    String disableAutoUpgrade = "关闭自动升级，我将手动升级(T)";
    String autoUpgradeSettings = "自动升级设置";
    String frequencyLabel = "频率(F):";
    String daily = "每天";
    String weekly = "每周";
    String monthly = "每月";
    String useCustomCloudServer = "使用自定义云服务器地址(D)";
    /**
     * This is only a hint shown next to the field. It is not a default value, and no address is
     * read or checked here.
     */
    String cloudServerExample = "例如：http://www.cloudserver.com 或者 http://IP 地址:端口";

    String security = "安全性";
    String compatibility = "兼容性";

    String compatibilityOptions = "兼容性选项";
    String noAutoHtmlSpacing = "不使用 HTML 段落自动调整间距(H)";
    String rowHeightToGrid = "在表格中将行高调整至网格高度(T)";
    String noWrapAroundTable = "不允许环绕表格跨页(W)";
    String splitPageBreakParagraph = "拆分分页符和段落标记(P)";
    /**
     * The product names and version numbers in these compatibility labels are display text only.
     */
    String word2003Punct = "使用 Word 2003 标点溢出规则(U)";
    String noHangingIndentTab = "不将悬挂缩进用作项目符号和编号的制表位(G)";
    String word97Arrange = "按 word 97 的方式安排自选图形(D)";
    String word2003Shapes = "以 word 2003 形式排版紧密型和穿越型图形(E)";

    String taskbarWindows = "任务栏中的窗口(2)";
    String showSlidePaneOnInsert = "插入新幻灯片时，显示幻灯片版式任务面板(2)";
    String pasteLinkShading = "粘贴链接底纹(3):";
    String fieldPasteLinkShading = "域和粘贴链接底纹(3):";
    String notShown = "不显示";
    String alwaysShown = "始终显示";
    String showOnSelect = "选取时显示";

    String showAll = "全部显示(L)";
    String hideAll = "全部隐藏(I)";
    String outlineAndNormal = "大纲视图和普通视图选项";
    String autoWrapInWindow = "窗口内自动换行(4)";

    String eioFileType = "启明Office 文件(*.eio)";
    /**
     * These file-type labels list extensions inside the text, separated by semicolons. They are
     * captions, not filters this file applies.
     */
    String msOffice2007FileType = "Microsoft Office 2007/2010 文件(*.docx;*.xlsx;*.pptx)";
    String msOfficeFileType = "Microsoft Office 文件(*.doc;*.xls;*.ppt)";
    String uofFileType = "中文办公软件格式(*.uof)";
    String uotFileType = "中文软件标准格式 2.0 (*.uot; *.uos; *.uop)";
    String defaultSaveType = "默认保存类型(D):";
    String promptSaveEio = "关闭文件时提示保存启明Office 文件(C)";
    String keepOriginalFormat = "读入 Microsoft Office 文件默认保存为原格式(S)";
    String openOptions = "打开选项";
    String batchInsertDirection = "批量插入对象的排列方向(O):";

    String abbreviation = "缩写(I):";
    /**
     * inline and floatAboveText are the two choices that go with pictureInsertMode and
     * controlInsertMode. The pairing shows only in the wording.
     */
    String inline = "嵌入型";
    String floatAboveText = "浮于文字上方";

    String textBorder = "正文边框(X)";
    String fontReplace = "字体替换(S)...";
    String international = "国际";
    String language = "语言";
    String defaultDocLanguage = "默认文档语言(D):";
    String chineseSimplified = "中文(简体)";
    String arabic = "阿拉伯语";
    String uyghur = "维吾尔语";
    String chineseTraditional = "中文(繁体)";
    String japanese = "日语";
    String english = "英语";
    String french = "法语";
    String spanish = "西班牙语";
    String russian = "俄语";
    String korean = "朝鲜语";
    String tibetan = "藏语";
    String kazakh = "哈萨克语";
    String kyrgyz = "柯尔克孜族语";
    String swahili = "斯瓦希里语";
    String turkish = "土耳其语";
    String hausa = "豪撒语";
    String mongolianCyrillic = "蒙古语(西里尔文)";
    String lao = "老挝语";
    String burmese = "缅甸语";
    String thai = "泰语";
    String indonesian = "印度尼西亚语";
    String vietnamese = "越南语";
    String mongolianTraditional = "蒙古语(传统蒙古文)";
    /**
     * hindi and hindiLang hold the same text, so they are one interned object.
     */
    String hindi = "印地语";
    String complexScriptCursor = "复杂文种的光标控制";
    String move = "移动";
    String logical = "逻辑(G)";
    String visual = "直观(V)";
    String viewDirection = "查看方向";
    String defaultDir = "默认";
    String leftToRight = "从左向右(L)";
    String rightToLeft = "从右向左(R)";
    String viewSheetRightToLeft = "从右向左查看当前工作表(W)";
    String digitsN = "数字(N):";
    String hindiLang = "印地语";
    String wordFileType = "Word 格式(*.doc)(W)";
    String eioAndWord = "启明Office 格式和 Word 格式(*.doc)(I)";
    String emptyString = "";
    String newTypeContextMenu = "系统右键新建类型(W):";
    String integratedFile = "集成文件";
    String spreadsheet = "电子表格";
    String wordProcessing = "文字处理";
    String presentation = "简报制作";
    String formProcessing = "表单处理";
    String showRevisionUserInfo = "显示修订用户信息(H)";
    String autoComplete = "记忆式键入(T)";
    String copyFormattedExternal = "数据带格式复制到外部(N)";
    /**
     * These repeat notShown and alwaysShown above. Each pair is the same String object.
     */
    String notShownG = "不显示";
    String alwaysShownG = "始终显示";
    String autoShow = "自动显示";
    String sendCurrentDocOnly = "仅发送当前文档(O)";
    String openOleWithEio = "用启明Office 打开 OLE 对象(J)";
    String alignTableRowsIndependently = "独立对齐表格行(A)";
    String openRtfWithEio = "用启明Office 打开 rtf 文件(Z)";
    String openRtfWithChinese = "用启明文字打开 rtf 文件(Z)";
    String pictureDisplay = "图片显示";
    String clearLargePictures = "大图片清晰显示(U)";
    String imageSmoothing = "图像平滑处理(H)";
    String formulaAutoInput = "公式记忆式输入(R)";
    String officialFieldMark = "公文域标记(2)";
    String largeScreenUi = "大屏操作界面";
    String normalOfficeUi = "普通 Office 界面";
    String defaultStartupUi = "默认启动界面(I):";
    /**
     * The four *Alt fields repeat spreadsheet, wordProcessing, presentation and formProcessing.
     * Changing one of them does not change its twin, even though the two currently compare equal.
     */
    String spreadsheetAlt = "电子表格";
    String wordProcessingAlt = "文字处理";
    String presentationAlt = "简报制作";
    String formProcessingAlt = "表单处理";
    String addButton = "添加(A)";
    String removeButton = "删除(D)";
    String compressUof = "自动进行 uof 文件压缩(P)";
    String chineseWordSelect = "鼠标双击选中文本时，中文进行分词选取(H)";
    String securityControlButton = "安全控制(N)...";
    String upgradeAddress = "升级地址(A):";
    String saveAsDelimitedText = "将窗体数据保存为带分隔符的文本文件(V)";
    String officeTheme = "Office 主题(T):";
    String white = "白色";
    String lightGray2 = "浅灰色";
    String darkGray2 = "深灰色";
    String historyLabel = "历史记录(H):";
    String settingsDots = "设置(G)...";
    String history = "历史记录";
    String diskSpaceUsed = "使用的磁盘空间(D):";
    String historyDays = "保存在历史记录中的天数(K):";
    String viewFiles = "查看文件(V)...";
    String moveFolder = "移动文件夹(M)...";
    String clearHistory = "清除历史记录(H)";
    String saveIntervalTime = "保存间隔时间(T):";
    String minutesWord = "分钟";
    String currentPath = "当前路径:";
    String autoRenameSaveAs = "另存时自动改名(L)";
    /**
     * The *Alt page titles here repeat earlier texts: generalAlt equals general, and customListAlt
     * equals customList. Keep this in mind before matching pages by title.
     */
    String generalAlt = "常规";
    String formulaAlt = "公式";
    String proofAlt = "校对";
    String saveAlt = "保存";
    String languageAlt = "语言";
    String customListAlt = "自定义列表";
    /**
     * Unlike advanced, this has no "(A)..." suffix, so the two do not compare equal.
     */
    String advanced2 = "高级";
    String displayAlt = "显示";
    String layout = "版式";
    String uiOptions = "用户界面选项";
    String showFloatingToolbarM = "选择时显示浮动工具栏(M)";
    String onNewWorkbook = "新建工作簿时";
    String sheetCount = "包含的工作表数(S)";
    String personalizeSettings = "个性化设置";
    String startupOptions = "启动选项";
    String calcOptions = "计算选项";
    String workbookCalc = "工作簿计算";
    String recalcBeforeSaveW = "保存工作簿前重新计算(W)";
    String enableIterative = "启用迭代计算(I)";
    String maxIterationsX = "最多迭代次数(X):";
    String useFormulas = "使用公式";
    String autoRecalcExceptTableD = "除模拟运算表外,自动重算(D)";
    String r1c1Style = "R1C1 引用样式(R)";
    String formulaAutoEntry = "公式记忆式键入(F)";
    String errorCheckSettings = "错误检查设置";
    String backgroundErrorCheck = "允许后台错误检查(B)";
    String errorCheckRules = "错误检查规则";
    String formulaErrorCells = "所含公式导致错误的单元格(L)";
    String omittedFormulaCells = "遗漏了区域中的单元格的公式(O)";
    String inconsistentCalcFormula = "表中不一致的计算列公式(G)";
    String unlockedFormulaCells = "包含公式的解锁单元格(K)";
    String twoDigitYearCells = "包含以两位数表示的年份的单元格(Y)";
    String refEmptyCellFormula = "引用空单元格的公式(U)";
    String numberAsText = "数字以文本形式存储(H)";
    String invalidNumberInput = "表中输入的无效数字(V)";
    String inconsistentRegionFormula = "与区域中的其它公式不一致的公式(T)";
    String emptyStringAround = "单元格内容前后有空字符串(E)";
    String spellFixWord = "在启明Office程序中更正拼写时";
    String spellFixTextProc = "在文字处理中更正拼写和语法时";
    String exceptions = "例外项";
    String saveFile = "保存文件";
    String defaultSaveTypeD = "默认保存文件类型(D):";
    String saveMsOfficeSettings = "保存 Microsoft Office 文件设置";
    String cloudSaveOptions = "云服务器保存选项";
    String useCustomCloudMany = "使用自定义云服务器地址(M)";
    /**
     * customListX also equals customList and customListAlt, giving three fields for one interned
     * string.
     */
    String customListX = "自定义列表";
    String editOptions = "编辑选项";
    String cutCopyPaste = "剪切、复制和粘贴";
    String graphicObjectOptions = "图形对象选项";
    String displayB = "显示";
    String slideShow = "幻灯片放映";
    String printB = "打印";
    String saveB = "保存";
    String keepFidelityOnShare = "共享该文档时保留保真度";
    String integratedFileOptions = "集成文件选项";

    /**
     * generalH is a third copy of 常规, and keepFidelityOnShare2 below repeats keepFidelityOnShare.
     * Identical texts always compare equal, whichever field is used.
     */
    String generalH = "常规";
    String securityOptions = "安全选项";
    String compatOptionsJ = "兼容性选项";
    String workbookDisplayOptions = "工作簿显示选项";
    String sheetDisplayOptions = "工作表显示选项";
    String whenCalcWorkbook = "计算此工作簿时";
    String showDocContent = "显示文档内容";
    String keepFidelityOnShare2 = "共享该文档时保留保真度";
    String moveAfterEnterSel = "按 Enter 键后移动所选内容(M)";
    String autoInsertDecimal = "自动插入小数点(F)";
    String enableFillHandle = "启用填充柄和单元格拖放功能(A)";
    String warnOverwriteB = "覆盖单元格内容前发出警告(B)";
    String allowEditInCellC = "允许直接在单元格内编辑(C)";
    String extendDataFormat = "扩展数据区域格式及公式(X)";
    String allowAutoPercent = "允许自动百分比输入(E)";
    String enableAutoCompleteCells = "为单元格值启用记忆式键入(T)";
    String autoRevisionMode = "启动时自动进入修订模式(T)";
    String allowCopyFormattedExternal = "允许数据带格式复制到外部(N)";
    String showPasteOptionsOnPaste = "粘贴内容时显示粘贴选项按钮(S)";
    String printHiddenTextColon = "打印隐藏文字(I)：";
    String showRecentFilesCount = "显示此数目的最近使用文件列表(F):";
    String typeReplaceText = "键入内容替换所选文字(T)";
    String allowDragDropText = "允许拖放式文本编辑(D)";
    String pasteWithInsertU = "用 Insert 键粘贴(U)";
    String fontReplaceF = "字体替换(F)...";
    String rightClickShowMenu = "鼠标右键单击时显示菜单(E)";
    String endWithBlackSlide = "以黑幻灯片结束(B)";
    String showFormulaBarF = "显示编辑栏(F):";
    String commentDisplay = "对于带批注的单元格，显示：";
    /**
     * The three comment-display choices here (no comment, indicator only, indicator and comment)
     * come from different fields than the earlier noDisplay, showIndicator and
     * indicatorAndComment. Only showIndicatorAndComment has the same text as its earlier
     * counterpart.
     */
    String noCommentOrIndicator = "无批注或标识符(L)";
    String indicatorOnlyHover = "仅显示标识符，悬停时加显示批注(D)";
    String showIndicatorAndComment = "显示指示符和批注(A)";
    String pasteLinkShadingH = "粘贴链接底纹(H):";
    String showTaskPane = "显示任务面板(N)";
    String showHorizontalScroll = "显示水平滚动条(H)";
    String showVerticalScroll = "显示垂直滚动条(V)";
    String showStatusBar = "显示状态栏(U)";
    String showSheetTabs = "显示工作表标签(E)";
    String forObjectsShow = "对于对象，显示：";
    String allL = "全部(L)";
    String noContentHideObjects = "无内容(隐藏对象)(I)";
    String showRowColHeaders = "显示行和列标题(O)";
    String showFormulasInCells = "在单元格中显示公式而非其计算结果(R)";
    String showPageBreaks = "显示分页符(K)";
    String showZeroInZeroCells = "在具有零值的单元格中显示零(Z)";
    String showGridlines = "显示网格线(G)";
    String networkLineColor = "网络线颜色(C):";
    String showSlideLayoutPane = "插入幻灯片时，显示幻灯片版式任务面板(S)";
    String showTaskPaneB = "显示任务面板(N)";
    String showStatusBarB = "显示状态栏(U)";
    String showRuler = "显示标尺(R)";
    String wrapTextInWindow = "文档窗口内显示文字自动换行(W)";
    String charWidthUnit = "以字符宽度为度量单位(W)";
    String showTextBorder = "显示正文边框(X)";
    String showBookmarks = "显示书签(K)";
    String showRulerB = "显示标尺(R)";
    String showOfficialFieldMark = "显示公文域标记(F)";
    String chineseLayoutOptions = "中文版式选项";
    String headTailSetting = "首尾字符设置:";
    String charSpacingControl = "字符间距控制:";
    String alwaysShowFormatMarks = "始终在屏幕上显示这些格式标记";
    String paragraphMarkM = "段落标记(M)";
    String showAllFormatMarks = "显示所有格式标记(A)";
    String printBgImage = "打印背景色和图像(B)";
    String updateFieldsBeforePrint = "打印前更新域(F)";
    String printDocProps = "打印文档属性(P)";
    String printHiddenX = "打印隐藏文字(X)";
    String paperFrontR = "纸张正面(R)";
    String paperBackC = "纸张背面(C)";

    String selectDocLanguage = "选择文档语言";
    /**
     * Ends with a full-width stop. The earlier enterSeparatesItems has no stop and slightly
     * different wording, so the two are unequal.
     */
    String enterSeparatesEntries = "按 Enter 分隔列表条目。";

    String ignoreAllUpper = "忽略全部大写的单词(U)";
    String ignoreWithDigits = "忽略包含数字的单词(B)";
    String ignoreInitialCap = "忽略首字母大写的单词(P)";
    String ignoreMixedCaseM = "忽略大小写混合的单词(M)";
    String markRepeated = "标记重复单词(R)";
    String remindCompound = "提醒复合词(T)";
    String underlineSpacing = "为下划线添加间距(S)";
    String fileBackup = "文件备份";
    String enableFileBackup = "启用文件备份(B)";
    String saveIntervalT = "保存间隔(T):";
    /**
     * The unit for these backup values sits in separate words, days and minutesWord. The labels do
     * not include the unit, so a caller shows the unit next to the field.
     */
    String saveTimeK = "保存时间(K):";
    String days = "天";
    String spaceSize = "空间大小(S):";
    String backupDir = "备份目录:";
    String changeLocationM = "修改位置(M)...";
    String viewBackupFiles = "查看备份文件(V)...";

    String viewBackupFilesTitle = "查看备份文件";

    String pasteFilteredDefault = "往筛选隐藏区域粘贴时，默认为";
    String ask = "询问";
    String pasteValuesVisible = "只粘贴值到可见单元格";
    String pasteContiguous = "粘贴到连续区域";
    String autoSyncDoc = "文档自动同步";

    String systemSettings = "系统设置";
    String viewBackupV = "查看备份(V)...";

    String proxyOptions = "代理服务选项";
    String useProxy = "使用代理服务(P)";
    String proxyExample = "例如：127.0.0.1: 8080";
    String upgrade = "升级";
    String upgradeOptions = "升级选项";
    String disableAutoUpgradeText = "关闭自动升级，我将手动升级";
    String autoUpgradeText = "自动升级";
    String upgradeAddressColon = "升级地址:";
    String upgradeFrequency = "升级频率:";
    /**
     * dailyB, weeklyB and monthlyB repeat daily, weekly and monthly, and each pair is one interned
     * object.
     */
    String dailyB = "每天";
    String weeklyB = "每周";
    String monthlyB = "每月";
    String upgradeNow = "立即升级";
    /**
     * The function name inside this label is part of the display text. It is not evaluated or
     * looked up here.
     */
    String useGetPivotData = "使用 GetPivotData 函数获取数据透视表引用(G)";
}
