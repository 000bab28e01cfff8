/*
 * Holds shared numeric, bit-flag, file-extension and file-name constants as interface fields, so
 * each one is implicitly public, static and final and any class can read it by name or by
 * implementing the interface. Every field here is set from a literal, so each is a compile-time
 * constant that the compiler copies into each class reading it. After a value changes, every class
 * that uses it must be recompiled or it keeps the old value. Many names share one value, so code
 * that receives only the number cannot tell those names apart.
 */
package document.format;

/**
 * 文档相关常量定义
 * <p>Title: FormatConstants</p>
 */
public interface FormatConstants {

    int typeZero = 0;
    int typeOne = 1;
    int typeTwo = 2;
    int typeThree = 3;
    int typeFour = 4;

    int modeOne = 1;
    int modeTwo = 2;

    int levelZero = 0;
    int levelOne = 1;
    int levelTwo = 2;

    int kindZero = 0;
    /**
     * kindOne and kindOneAlt are both 1, so a switch cannot use both as case labels, because the
     * compiler rejects duplicate labels; maskFour and maskFourAlt below share 4 in the same way.
     */
    int kindOne = 1;
    int kindOneAlt = 1; // 同值定义
    int kindTwo = 2;

    int maskFour = 4;
    int maskFourAlt = 4;
    int maskThree = 3;

    int stepOne = 1;
    int stepTwo = 2;
    int stepThree = 3;

    int pageOne = 1;
    int pageTwo = 2;
    int pageThree = 3;
    int pageFour = 4;
    int pageFive = 5;
    int pageSix = 6;

    int indexZero = 0;
    int indexOne = 1;
    int indexTwo = 2;
    int indexThree = 3;
    int indexFour = 4;
    int indexFive = 5;
    int indexSix = 6;
    int indexSeven = 7;
    int indexEight = 8;

    int slotZero = 0;
    int slotOne = 1;
    int slotTwo = 2;
    int slotThree = 3;
    int slotFour = 4;
    int slotFive = 5;
    int slotSix = 6;
    int slotSeven = 7;
    int slotEight = 8;
    int slotNine = 9;

    int codeZero = 0;
    int codeOne = 1;
    int codeTwo = 2;
    int codeThree = 3;
    int codeFour = 4;
    int codeFive = 5;
    int codeSix = 6;
    int codeSeven = 7;
    int codeEight = 8;
    /**
     * codeFive2 holds 5, the same as codeFive, so the same duplicate-label rule applies to these
     * two.
     */
    int codeFive2 = 5;

    int timeoutSeconds = 60;
    long magicLong = 313L;

    int bitOne = 1;
    int bitTwo = 2;
    int bitThree = 3;
    int bitFour = 4;
    int bitFive = 5;
    int bitSix = 6;
    int bitSeven = 7;
    int bitEight = 8;
    int bitNine = 9;
    int bitTen = 10;
    int bitEleven = 11;
    int bitTwelve = 12;
    int bitThirteen = 13;
    int bitFourteen = 14;
    int bitFifteen = 15;
    int bitSixteen = 16;
    int bitSeventeen = 17;
    int bitEighteen = 18;
    int bitNineteen = 19;
    int bitTwenty = 20;
    int bitTwentyOne = 21;
    int bitTwentyTwo = 22;
    int bitTwentyThree = 23;
    int bitTwentyFour = 24;
    int bitTwentyFive = 25;
    int bitTwentySix = 26;
    int bitTwentySeven = 27;
    int bitTwentyEight = 28;
    int bitTwentyNine = 29;
    int bitThirty = 30;
    int bitThirtyOne = 31;
    int bitThirtyTwo = 32;
    int bitThirtyThree = 33;
    int bitThirtyFour = 34;
    int bitThirtyFive = 35;
    int bitThirtySix = 36;
    int bitThirtySeven = 37;
    int bitThirtyEight = 38;
    int bitThirtyNine = 39;
    int bitForty = 40;
    int bitFortyOne = 41;
    int bitFortyTwo = 42;
    int bitFortyThree = 43;
    int bitFortyFour = 44;
    int bitFortyFive = 45;
    int bitFortySix = 46;
    int bitFortySeven = 47;
    int bitFortyEight = 48;
    int bitFortyNine = 49;
    int bitFifty = 50;
    int bitFiftyOne = 51;
    int bitFiftyTwo = 52;
    /**
     * From here to bitEightyThree the values start again at 1 and climb to 31. So bitFiftyThree
     * equals bitOne, bitSixty equals bitEight and bitEightyThree equals bitThirtyOne. A switch
     * cannot list a name from each run as separate cases, and a stored value cannot show which of
     * the two names produced it.
     */
    int bitFiftyThree = 1;
    int bitFiftyFour = 2;
    int bitFiftyFive = 3;
    int bitFiftySix = 4;
    int bitFiftySeven = 5;
    int bitFiftyEight = 6;
    int bitFiftyNine = 7;
    int bitSixty = 8;
    int bitSixtyOne = 9;
    int bitSixtyTwo = 10;
    int bitSixtyThree = 11;
    int bitSixtyFour = 12;
    int bitSixtyFive = 13;
    int bitSixtySix = 14;
    int bitSixtySeven = 15;
    int bitSixtyEight = 16;
    int bitSixtyNine = 17;
    int bitSeventy = 18;
    int bitSeventyOne = 19;
    int bitSeventyTwo = 20;
    int bitSeventyThree = 21;
    int bitSeventyFour = 22;
    int bitSeventyFive = 23;
    int bitSeventySix = 24;
    int bitSeventySeven = 25;
    int bitSeventyEight = 26;
    int bitSeventyNine = 27;
    int bitEighty = 28;
    int bitEightyOne = 29;
    int bitEightyTwo = 30;
    int bitEightyThree = 31;

    int limitSixDigit = 600001;

    int groupSeven = 7;
    int singleValue = 1;

    int bandSixteen = 16;
    int rightInset = 16;

    // byte 常量
    byte smallOne = 1;
    byte smallTwo = 2;
    byte smallThree = 3;
    byte smallFour = 4;
    byte smallFive = 5;
    byte smallSix = 6;
    byte smallSeven = 7;
    byte smallEight = 8;
    byte smallNine = 9;
    byte smallTen = 10;
    byte smallEleven = 11;
    byte smallTwelve = 12;
    byte smallThirteen = 13;
    byte smallFourteen = 14;
    byte smallSixteen = 16;
    /**
     * 125 lies inside the byte range of -128 to 127, so it needs no cast; a literal such as 128
     * would not compile as a byte without one.
     */
    byte smallLimit = 125;

    // 位标志
    byte flagBitOne = 1;
    /**
     * flagBitOne through flagBitThirtyTwo each set a different single bit, so they combine with |
     * and are tested with &. For example, flagBitTwo | flagBitEight gives 10, (10 & flagBitEight)
     * is nonzero, and (10 & flagBitFour) is 0.
     */
    byte flagBitTwo = 2;
    byte flagBitFour = 4;
    byte flagBitEight = 8;
    byte flagBitSixteen = 16;
    byte flagBitThirtyTwo = 32;

    // 数字常量设置
    int intNine = 9;
    int intTen = 10;
    int intEleven = 11;
    int intFourteen = 14;
    int intFifteen = 15;
    int intSixteen = 16;
    int intSeventeen = 17;
    int intEighteen = 18;
    int intNineteen = 19;
    int intTwenty = 20;
    int intThirty = 30;
    int intNinety = 90;

    /**
     * 128 is one past the largest byte value of 127, so these fields are int or long; casting 128
     * into a byte would wrap it to -128.
     */
    int intOneTwentyEight = 128;  // 128
    int intTwoThirtyFour = 234;   // 234
    int intTwoFortySix = 246;     // 246
    long longOneThirty = 130L;    // 130
    long longTwoFiftyTwo = 252L;  // 252
    long longOneNinetyOne = 191L; // 191
    long longTen = 10L;           // 10

    int intFifteenAlt = 15;
    int intForty = 40;
    int intOneTwentyEightAlt = 128;
    int intFiveTwelve = 512;      // 512
    int intEightThousand = 8192;  // 8192

    long longTenThousandFortyEight = 10248L;
    long longFiveTwelveThousand = 512000L;
    int intTwoMillion = 2048000;

    // 长整型数值
    long longPattern = -282578783371266L;
    /**
     * Most of these literals lie outside the int range, which is why they need the L suffix; an
     * int literal beyond 2147483647 does not compile. longMaskC equals longMaskD, and longMaskF
     * equals longMaskI.
     */
    long longHighPattern = -2158126927774613504L;
    long longNegPattern = -72057594054705409L;
    long longMaskA = 17592186044415L;
    long longMaskB = 17592186044414L;
    long longMaskC = 17592186044413L;
    long longMaskD = 17592186044413L;
    long longMaskE = 1095199817727L;
    long longMaskF = 3405695742L;
    long longMaskG = -1374461222305608468L;
    long longMaskH = 51962L;
    /**
     * 26214 is below the short maximum of 32767, so the literal needs no cast.
     */
    short shortValue = 26214;
    long longMaskI = 3405695742L;
    long longMaskJ = 8213L;

    int intThirtyNine = 39;
    int intFortyAlt = 40;
    int intFortyOne = 41;
    int intFortyEightSame = 48;
    int intFortyEightSameAlt = 48;
    int intThree = 3;
    int intThirtyOne = 31;
    int intEightyTwo = 82;
    int intNineteenSameAlt = 19;

    int intOneA = 1;
    int intOneB = 1;
    int intOneC = 1;
    int intOneD = 1;
    int intOneE = 1;

    // 文件扩展名常量
    String EIO_EXT = ".eio";                   // EIO文档扩展名
    /**
     * Extensions come in two forms. The dotted form, such as EIT_EXT, suits String.endsWith on a
     * whole file name, so "a.eit" matches while a name ending in "xeit" does not. The undotted
     * form, such as EXT_EIT, suits comparison with the text after the last dot, where the bare
     * "et" of EXT_ET would otherwise match any name ending in those letters. Every extension
     * literal is lower case and String.equals is case sensitive, so "A.EIT" matches only if the
     * caller lowercases it first.
     */
    String EIT_EXT = ".eit";                   // EIT文档扩展名
    String EXT_EIO = "eio";
    String EXT_EIT = "eit";

    String PDF_EXT = ".pdf";
    String OFD_EXT = ".ofd";

    String EXT_EID = "eid";
    String EXT_EIP = "eip";
    String EXT_EIS = "eis";
    String EXT_EIG = "eig";

    String EXT_ET = "et";                       // ET文档扩展名
    String EXT_ETT = "ett";

    // 文档格式扩展名
    String XLSX_EXT = "xlsx";                   // XLSX扩展名
    String EXT_XLSM = "xlsm";
    String EXT_XLTM = "xltm";
    String DPS_EXT = "dps";
    String EXT_DPT = "dpt";
    String EXT_PPTX = "pptx";
    String EXT_PPSM = "ppsm";
    String EXT_PPTM = "pptm";
    String EXT_POTM = "potm";
    String DOCX_EXT = "docx";
    String EXT_DOTM = "dotm";
    String DOCM_EXT = "docm";

    String WPS_EXT = "wps";
    String EXT_WPT = "wpt";
    String EXT_UOF = "uof";                    // UOF扩展名
    String EXT_UOS = "uos";                    // UOF扩展名
    String EXT_UOT = "uot";                    // UOF扩展名
    String EXT_UOP = "uop";                    // UOF扩展名
    String EXT_XLS = "xls";
    String EXT_DOC = "doc";
    String EXT_PPT = "ppt";
    String EXT_PPS = "pps";
    String EXT_PPSX = "ppsx";
    String PDF_TYPE = "pdf";
    String OFD_TYPE = "ofd";
    String RTF_TYPE = "rtf";

    String XML_TYPE = "xml";

    String EXT_XLT = "xlt";
    String EXT_XLTX = "xltx";
    String EXT_DOT = "dot";
    String EXT_DOTX = "dotx";
    String EXT_POT = "pot";
    String EXT_POTX = "potx";
    String EXT_DBF = "dbf";

    String TXT_TYPE = "txt";
    String CSV_TYPE = "csv";
    String EXT_PRN = "prn";
    String EXT_HTM = "htm";
    String EXT_HTML = "html";

    /**
     * This holds the same text as EIT_EXT; identical string literals are interned, so both names
     * refer to one String object.
     */
    String EXT_EIT_DOT2 = ".eit";                      // 带点的EIT扩展名
    String EXT_EIG_DOT = ".eig";

    String EXT_XLSX_DOT = ".xlsx";
    String EXT_PPTX_DOT = ".pptx";
    String EXT_DOCX_DOT = ".docx";
    String EXT_XLTM_DOT = ".xltm";
    String EXT_POTM_DOT = ".potm";
    String EXT_DOTM_DOT = ".dotm";
    String EXT_UOF_DOT = ".uof";
    String EXT_UOS_DOT = ".uos";
    String EXT_UOT_DOT = ".uot";
    String EXT_UOP_DOT = ".uop";
    String EXT_XLS_DOT = ".xls";
    String EXT_DOC_DOT = ".doc";
    String EXT_PPT_DOT = ".ppt";
    String EXT_PPS_DOT = ".pps";
    String EXT_PPSX_DOT = ".ppsx";
    String EXT_RTF_DOT = ".rtf";
    String EXT_XLT_DOT = ".xlt";
    String EXT_XLTX_DOT = ".xltx";
    String EXT_DOT_DOT = ".dot";
    String EXT_DOTX_DOT = ".dotx";
    String EXT_POT_DOT = ".pot";
    String EXT_POTX_DOT = ".potx";
    String EXT_DBF_DOT = ".dbf";
    String EXT_CSV_DOT = ".csv";
    String EXT_PRN_DOT = ".prn";
    String EXT_HTM_DOT = ".htm";
    String EXT_HTML_DOT = ".html";

    // JDB扩展
    String JDB_EXT = ".jdb";                   // JDB扩展名
    String EXT_JDB = "jdb";
    String EXT_JDX = "jdx";
    String EXT_JDW = "jdw";
    String EXT_JDP = "jdp";
    String EXT_JDBT_DOT = ".jdbt";
    String EXT_JDBT = "jdbt";
    String EXT_JDXT = "jdxt";
    String EXT_JDWT = "jdwt";
    String EXT_JDPT = "jdpt";

    // 文件扩展名扩展
    String BAK_EXT = ".bak";                   // 备份文件扩展名
    String EXT_ATR = ".atr";
    String EXT_ETS = ".ets";
    String EMPTY_TEXT = "";
    String EXT_IMP = ".imp";

    String EXT_TXT_DOT = ".txt";
    String EXT_XML_DOT = ".xml";
    String EXT_MHT = ".mht";
    String EXT_MHTML = ".mhtml";

    // 名称常量
    String TEMP_DIR_NAME = "Temp";
    String SYSTEM_DIR_NAME = "System";
    String FILE_FILTER_DESC = "EIO 文件 (*.eio)"; // 文件过滤器描述
    String UPLOAD_TEMP_DIR_NAME = "UploadTemp";
    String EMAIL_TEMP_DIR_NAME = "EmailTemp";

    // 模板文件名
    String TEMPLATE_FILE_NAME = "Template.tem"; // 模板文件名
    /**
     * These template names end with the EIT_EXT text, so an endsWith(EIT_EXT) check accepts them.
     */
    String SS_NORMAL_TEMPLATE = "SSNormal.eit";
    String WORD_NORMAL_TEMPLATE = "wordNormal.eit";
    String PG_NORMAL_TEMPLATE = "PGNormal.eit";
    String NORMAL_TEMPLATE = "Normal.eit";

    String RESERVED_NAME = "RESERVED";         // 保留名称
    /**
     * This is the standard system property key: System.getProperty with it returns the running
     * Java runtime's version string.
     */
    String JAVA_VERSION_PROPERTY = "java.version"; // Java版本属性名
    String PRODUCT_VERSION = "1.2-0000-100";
    String VENDOR_NAME = "SAMPLE VENDOR LTD."; // 供应商名称
    String RESTORE_INI_NAME = "restore.ini";

    int zeroFlag = 0;
    String PACKAGE_GUID = "{45494F-50415448-434C4950415254}";
    String BACKUP_DIR_NAME = "Backup";

    int stateZero = 0;
    int stateOne = 1;
    int stateTwo = 2;
    int stateThree = 3;
    int stateFour = 4;
    int stateFive = 5;
    int stateSix = 6;

    int roleZero = 0;
    int roleOne = 1;
    int roleTwo = 2;

    long magicOne = 529831982182L;
    long magicTwo = -3400479537158350111L;
    long magicThree = 66419327593534L;
    long magicFour = 88283103368192L;

    /**
     * permFourAlt and permEightAlt equal permFour and permEight. OR-ing a bit that is already set
     * changes nothing, so permFour | permFourAlt is still 4.
     */
    int permOne = 1;
    int permTwo = 2;
    int permFour = 4;
    int permEight = 8;
    int permSixteen = 16;
    int permFourAlt = 4;
    int permEightAlt = 8;
    int permThirtyTwo = 32;

    /**
     * 1 << 30 is the highest single bit that keeps an int positive. One more shift gives 1 << 31,
     * which is Integer.MIN_VALUE and negative.
     */
    int flagHighBit = 1073741824;  // 1 << 30
    String WO_PASSWORD_KEY = "WO_PASSWORD"; // 密码键
    String WO_RESULT_KEY = "WO_RESULT";     // 结果键
}
