package app.ui.labels;

/**
 * ParagraphDialogStrings interface provides the UI strings and constants for
 * the bullets and numbering dialogs, including positions, fonts, alignment, symbols
 * and example texts.
 */
public interface ParagraphDialogStrings {
    /** Preview label, displays as "Preview" */
    String preview = "预览";

    /** Title for the bullets and numbering dialog, displays as "Bullets and Numbering" */
    String bulletAndNumbering = "项目符号和编号";

    /** Label for bullet list tab or option, displays as "Bullet" */
    String bulletLabel = "项目符号";

    /** Label for numbered list tab or option, displays as "Numbering" */
    String numberingLabel = "编号";

    /** Label for multilevel list tab or option, displays as "Multilevel" */
    String multiLevelLabel = "多级符号";

    /** Label for no list style option, displays as "None" */
    String noneLabel = "无";

    /** Label for reset button in bullets and numbering dialog, displays as "Reset(E)" */
    String resetLabel = "重新设置(E)";

    /** Label for custom button to open custom list dialog, displays as "Custom(T)..." */
    String customLabel = "自定义(T)...";

    /** Title for list numbering section, displays as "List Numbering" */
    String listNumbering = "列表编号";

    /** Label for restart numbering option, displays as "Restart Numbering(R)" */
    String restartNumbering = "重新开始编号(R)";

    /** Label for continue from previous list option, displays as "Continue from Previous List(C)" */
    String continuePrevious = "继续前一列表(C)";

    /** Label for size of list items, displays as "Size(S):" */
    String sizeLabel = "大小(S):";

    /** Suffix for font height percentage, displays as "% font height" */
    String percentHeight = "% 字高";

    /** Title for custom bullet list dialog section, displays as "Custom Bullet List" */
    String customBulletList = "自定义项目符号列表";

    /** Label for bullet character button, displays as "Bullet character(U)" */
    String bulletCharacter = "项目符号字符(U)";

    /** Label for font selection button, displays as "Font(F)..." */
    String fontButton = "字体(F)...";

    /** Label for character dialog button, displays as "Character(C)..." */
    String characterButton = "字符(C)...";

    /** Label for picture button, displays as "Picture(P)..." */
    String pictureButton = "图片(P)...";

    /** Title for the position section in list settings, displays as "Position" */
    String position = "位置";

    /** Title for indentation position subsection, displays as "Indentation Position" */
    String indentPosition = "缩进位置";

    /** Label for symbol indentation, displays as "Symbol indent(A):" */
    String symbolIndent = "符号缩进(A):";

    /** Title for text position section, displays as "Text Position" */
    String textPosition = "文字位置";

    /** Label for text indentation, displays as "Text indent(I):" */
    String textIndent = "文本缩进(I):";

    /** Label for tab stop add position, displays as "Tab stop add at position(B):" */
    String tabStopAddPosition = "制表位添加位置(B):";

    /** Label for tab character position, displays as "Tab character after" */
    String tabAfter = "制表符后于";

    /** Label following the tab character position, displays as "After symbol(W):" */
    String afterSymbol = "符号之后(W):";

    /** Title for list tab stop section, displays as "List Tab Stop" */
    String listTabStop = "列表制表位";

    /** Title for custom numbered list dialog section, displays as "Custom Numbered List" */
    String customNumberedList = "自定义编号列表";

    /** Label for number format style section, displays as "Number Format" */
    String numberFormat = "编号格式";

    /** Option for number format, displays as "Number Format(O)" */
    String numberFormatOption = "编号格式(O)";

    /** Label for number format with colon, displays as "Number Format(O):" */
    String numberFormatColon = "编号格式(O):";

    /** Title for number style section, displays as "Number Style" */
    String numberStyle = "编号样式";

    /** Label for number style with colon, displays as "Number Style(N):" */
    String numberStyleColon = "编号样式(N):";

    /** Title for start number section, displays as "Start Number" */
    String startNumber = "起始编号";

    /** Label for start number with colon, displays as "Start Number(S):" */
    String startNumberColon = "起始编号(S):";

    /** Title for alignment section in numbering, displays as "Alignment" */
    String alignmentLabel = "对齐方式";

    /** Option for number position, displays as "Number Position(U)" */
    String numberPosition = "编号位置(U)";

    /** Label for alignment with colon, displays as "Alignment(U):" */
    String alignmentColon = "对齐方式(U):";

    /** Title for alignment position section, displays as "Alignment Position" */
    String alignPosition = "对齐位置";

    /** Label for align position, displays as "Align position(A):" */
    String alignPositionColon = "对齐位置(A):";

    /** Alignment option, displays as "Left" */
    String leftAlign = "左对齐";

    /** Alignment option, displays as "Centered" */
    String centerAlign = "居中";

    /** Alignment option, displays as "Right" */
    String rightAlign = "右对齐";

    /** Title for multilevel list customization dialog, displays as "Custom Multilevel List" */
    String customMultiLevelList = "自定义多级符号列表";

    /** Label for level selection in multilevel list, displays as "Level(V)" */
    String levelLabel = "级别(V)";

    /** Title for bullet symbol part in list customization, displays as "Bullet Symbol" */
    String bulletSymbol = "项目符号";

    /** Label for button to create a new bullet symbol, displays as "New Bullet..." */
    String newBulletButton = "新建项目符号...";

    /** Title for picture label in dialogs, displays as "Picture" */
    String pictureLabel = "图片";

    /** Label for button to create a new picture, displays as "New Picture..." */
    String newPictureButton = "新图片...";

    /** Label for previous level number, displays as "Previous level number(P):" */
    String previousLevelNumber = "前一级别编号(P):";

    /** Label for linked style combo, displays as "Link level to style(K):" */
    String linkLevelToStyle = "链接级别到样式(K):";

    /** Option for no style, displays as "(No Style)" */
    String noStyle = "(无样式)";

    /** Label for advanced mode button, displays as "Advanced(M)" */
    String advancedButton = "高级(M)";

    /** Label for general mode button, displays as "Normal(L)" */
    String generalButton = "常规(L)";

    /** Label for what follows the number, displays as "After Number(W):" */
    String afterNumber = "编号之后(W):";

    /** Label for legal style numbering, displays as "Legal Numbering Style(G)" */
    String legalNumbering = "正规样式编号(G)";

    /** Label for restart numbering after, displays as "Restart numbering after(R):" */
    String restartAfter = "在其后重新编号(R):";

    /** Prefix for level label, e.g. "Level X", displays as "Level " */
    String levelPrefix = "级别 ";

    /** Label for scope selection in applying list changes, displays as "Apply changes to(C):" */
    String applyChangeTo = "将变化应用于(C):";

    /** Option for a tab character after the number, displays as "Tab character" */
    String tabCharacter = "制表符";

    /** Option for a space after the number, displays as "Space" */
    String spaceLabel = "空格";

    /** Option for no special mark after the number, displays as "Nothing" */
    String noSpecialMark = "不特别标注";

    /** Scope option for the whole list, displays as "Whole list" */
    String wholeList = "整个列表";

    /** Scope option to apply after insertion point, displays as "After insertion point" */
    String afterInsertion = "插入点之后";

    /** Scope option for current paragraph only, displays as "Current paragraph" */
    String currentParagraph = "当前段落";

    /** Scope option for selected text, displays as "Selected text" */
    String selectedText = "所选文字";

    /** Dialog name, displays as "Dialog" */
    String dialogName = "Dialog";

    /** Option for none, displays as "(None)" */
    String noneParen = "(无)";

    /** Option for full-width ellipsis, displays as "Full Width ..." */
    String fullWidthEllipsis = "全角 …";

    /** Option for half-width ellipsis, displays as "Half Width ..." */
    String halfWidthEllipsis = "半角 …";

    /** Sample text for plain zero dot numbering style, displays as "0." */
    String sampleZeroDotA = "0.";

    /** Example text for parenthesized numbering, displays as "(0)" */
    String sampleZeroParenA = "(0)";

    /** Example text for numeral with pause mark, displays as "0、" */
    String sampleZeroChineseA = "0、";

    /** Second example for plain dot numbering, displays as "0." */
    String sampleZeroDotB = "0.";

    /** Second example for parenthesized numbering, displays as "(0)" */
    String sampleZeroParenB = "(0)";

    /** Example text for number with closing parenthesis, displays as "0)" */
    String sampleZeroCloseA = "0)";

    /** Third example for plain dot numbering, displays as "0." */
    String sampleZeroDotC = "0.";

    /** Byte value 0 */
    byte byteZeroA = 0;

    /** Byte value 0 */
    byte byteZeroB = 0;

    /** Byte value 39 */
    byte byteIndentA = 39;

    /** Byte value 3 */
    byte byteThreeA = 3;

    /** Byte value 39 */
    byte byteIndentB = 39;

    /** Byte value 4 */
    byte byteFourA = 4;

    /** Byte value 2 */
    byte byteTwoA = 2;

    /** Example text, displays as "1)" */
    String sampleOneParen = "1)";

    /** Example text, displays as "2." */
    String sampleTwoDot = "2.";

    /** Example text, displays as "3." */
    String sampleThreeDot = "3.";

    /** Example text, displays as "4)" */
    String sampleFourParen = "4)";

    /** Example text, displays as "5." */
    String sampleFiveDot = "5.";

    /** Example text, displays as "6." */
    String sampleSixDot = "6.";

    /** Example text, displays as "7)" */
    String sampleSevenParen = "7)";

    /** Example text, displays as "8." */
    String sampleEightDot = "8.";

    /** Byte value 4 */
    byte byteFourB = 4;

    /** Byte value 2 */
    byte byteTwoB = 2;

    /** Byte value 0 */
    byte byteZeroC = 0;

    /** Byte value 4 */
    byte byteFourC = 4;

    /** Byte value 2 */
    byte byteTwoC = 2;

    /** Byte value 0 */
    byte byteZeroD = 0;

    /** Byte value 4 */
    byte byteFourD = 4;

    /** Byte value 2 */
    byte byteTwoD = 2;

    /** Example text for plain dot numbering D, displays as "0." */
    String sampleZeroDotD = "0.";

    /** Example text for parenthesized numbering C, displays as "(0)" */
    String sampleZeroParenC = "(0)";

    /** Example text for numeral with pause mark B, displays as "0、" */
    String sampleZeroChineseB = "0、";

    /** Example text for plain dot numbering E, displays as "0." */
    String sampleZeroDotE = "0.";

    /** Example text for parenthesized numbering D, displays as "(0)" */
    String sampleZeroParenD = "(0)";

    /** Example text for number with closing parenthesis B, displays as "0)" */
    String sampleZeroCloseB = "0)";

    /** Example text for plain dot numbering F, displays as "0." */
    String sampleZeroDotF = "0.";

    /** Byte value 0 */
    byte byteZeroE = 0;

    /** Byte value 0 */
    byte byteZeroF = 0;

    /** Byte value 39 */
    byte byteIndentC = 39;

    /** Byte value 3 */
    byte byteThreeB = 3;

    /** Byte value 39 */
    byte byteIndentD = 39;

    /** Byte value 4 */
    byte byteFourE = 4;

    /** Byte value 2 */
    byte byteTwoE = 2;

    /** Sample display text for level zero, displays as "0" */
    String sampleZero = "0";

    /** Sample display text for level one, displays as "0.1" */
    String sampleLevelOne = "0.1";

    /** Sample display text for level two, displays as "0.1.2" */
    String sampleLevelTwo = "0.1.2";

    /** Sample display text for level three, displays as "0.1.2.3" */
    String sampleLevelThree = "0.1.2.3";

    /** Sample display text for level four, displays as "0.1.2.3.4" */
    String sampleLevelFour = "0.1.2.3.4";

    /** Sample display text for level five, displays as "0.1.2.3.4.5" */
    String sampleLevelFive = "0.1.2.3.4.5";

    /** Sample display text for level six, displays as "0.1.2.3.4.5.6" */
    String sampleLevelSix = "0.1.2.3.4.5.6";

    /** Sample display text for level seven, displays as "0.1.2.3.4.5.6.7" */
    String sampleLevelSeven = "0.1.2.3.4.5.6.7";

    /** Sample display text for level eight, displays as "0.1.2.3.4.5.6.7.8" */
    String sampleLevelEight = "0.1.2.3.4.5.6.7.8";

    /** Sample text for level zero dot format, displays as "0." */
    String sampleZeroDotG = "0.";

    /** Sample text for level one, displays as "0.1." */
    String sampleOneDotA = "0.1.";

    /** Sample text for level two, displays as "0.1.2." */
    String sampleTwoDotA = "0.1.2.";

    /** Sample text for level three, displays as "0.1.2.3." */
    String sampleThreeDotA = "0.1.2.3.";

    /** Sample text for level four, displays as "0.1.2.3.4." */
    String sampleFourDotA = "0.1.2.3.4.";

    /** Sample text for level five, displays as "0.1.2.3.4.5." */
    String sampleFiveDotA = "0.1.2.3.4.5.";

    /** Sample text for level six, displays as "0.1.2.3.4.5.6." */
    String sampleSixDotA = "0.1.2.3.4.5.6.";

    /** Sample text for level seven, displays as "0.1.2.3.4.5.6.7." */
    String sampleSevenDotA = "0.1.2.3.4.5.6.7.";

    /** Sample text for level eight, displays as "0.1.2.3.4.5.6.7.8." */
    String sampleEightDotA = "0.1.2.3.4.5.6.7.8.";

    /** Sample text for level zero in dot format, displays as "0." */
    String sampleZeroDotH = "0.";

    /** Sample text for level one, displays as "1." */
    String sampleOneDot = "1.";

    /** Sample text for level two, displays as "2." */
    String sampleTwoDot2 = "2.";

    /** Sample text for level three, displays as "3." */
    String sampleThreeDot2 = "3.";

    /** Sample text for level four, displays as "4." */
    String sampleFourDot = "4.";

    /** Sample text for level five, displays as "5." */
    String sampleFiveDot2 = "5.";

    /** Sample text for level six, displays as "6." */
    String sampleSixDot2 = "6.";

    /** Sample text for level seven, displays as "7." */
    String sampleSevenDot = "7.";

    /** Sample text for level eight, displays as "8." */
    String sampleEightDot2 = "8.";

    /** Sample for article zero, displays as "第 0 条" */
    String chapterZeroArticle = "第 0 条";

    /** Sample for section zero-one, displays as "节 0.1" */
    String sectionZeroOneLabel = "节 0.1";

    /** Sample for parenthesized two, displays as "(2)" */
    String sampleTwoParen = "(2)";

    /** Sample for parenthesized three, displays as "(3)" */
    String sampleThreeParen = "(3)";

    /** Sample for four with close parenthesis, displays as "4)" */
    String sampleFourCloseParen = "4)";

    /** Sample for five with close parenthesis, displays as "5)" */
    String sampleFiveCloseParen = "5)";

    /** Sample for six with close parenthesis, displays as "6)" */
    String sampleSixCloseParen = "6)";

    /** Sample for seven dot, displays as "7." */
    String sampleSevenDotB = "7.";

    /** Sample for eight dot, displays as "8." */
    String sampleEightDotB = "8.";

    /** Plain sample zero, displays as "0" */
    String sampleZeroPlain = "0";

    /** Sample for zero-one format, displays as "0.1" */
    String sampleZeroOneA = "0.1";

    /** Sample for zero-one-two, displays as "0.1.2" */
    String sampleZeroOneTwoA = "0.1.2";

    /** Sample for zero to three, displays as "0.1.2.3" */
    String sampleZeroOneTwoThreeA = "0.1.2.3";

    /** Sample for zero to four, displays as "0.1.2.3.4" */
    String sampleZeroToFourA = "0.1.2.3.4";

    /** Sample for zero to five, displays as "0.1.2.3.4.5" */
    String sampleZeroToFiveA = "0.1.2.3.4.5";

    /** Sample for zero to six, displays as "0.1.2.3.4.5.6" */
    String sampleZeroToSixA = "0.1.2.3.4.5.6";

    /** Sample for zero to seven, displays as "0.1.2.3.4.5.6.7" */
    String sampleZeroToSevenA = "0.1.2.3.4.5.6.7";

    /** Sample for zero to eight, displays as "0.1.2.3.4.5.6.7.8" */
    String sampleZeroToEightA = "0.1.2.3.4.5.6.7.8";

    /** Sample for level zero I, displays as "0." */
    String sampleZeroDotI = "0.";

    /** Sample for level one B, displays as "1." */
    String sampleOneDotB = "1.";

    /** Sample for level two B, displays as "2." */
    String sampleTwoDotB = "2.";

    /** Sample for three with close parenthesis, displays as "3)" */
    String sampleThreeCloseParen = "3)";

    /** Sample for four in parenthesis, displays as "(4)" */
    String sampleFourParenB = "(4)";

    /** Sample for five in parenthesis, displays as "(5)" */
    String sampleFiveParen = "(5)";

    /** Sample for six in parenthesis, displays as "(6)" */
    String sampleSixParen = "(6)";

    /** Sample for seven in parenthesis, displays as "(7)" */
    String sampleSevenParenB = "(7)";

    /** Sample for eight in parenthesis, displays as "(8)" */
    String sampleEightParen = "(8)";

    /** Sample for chapter zero label, displays as "第 0 章" */
    String chapterZeroLabel = "第 0 章";

    /** Empty string placeholder A */
    String emptyA = "";

    /** Empty string placeholder B */
    String emptyB = "";

    /** Empty string placeholder C */
    String emptyC = "";

    /** Empty string placeholder D */
    String emptyD = "";

    /** Empty string placeholder E */
    String emptyE = "";

    /** Empty string placeholder F */
    String emptyF = "";

    /** Empty string placeholder G */
    String emptyG = "";

    /** Empty string placeholder H */
    String emptyH = "";

    /** Label for level one, displays as "1 级" */
    String levelOneLabel = "1 级";

    /** Label for level two, displays as "2 级" */
    String levelTwoLabel = "2 级";

    /** Label for level three, displays as "3 级" */
    String levelThreeLabel = "3 级";

    /** Label for level four, displays as "4 级" */
    String levelFourLabel = "4 级";

    /** Label for level five, displays as "5 级" */
    String levelFiveLabel = "5 级";

    /** Label for level six, displays as "6 级" */
    String levelSixLabel = "6 级";

    /** Label for level seven, displays as "7 级" */
    String levelSevenLabel = "7 级";

    /** Label for level eight, displays as "8 级" */
    String levelEightLabel = "8 级";

    /** Label for level nine, displays as "9 级" */
    String levelNineLabel = "9 级";

    /** Title for adjusting symbol indentation, displays as "Adjust Symbol Indentation" */
    String adjustSymbolIndent = "调整符号缩进";

    /** Title for adjusting number indentation, displays as "Adjust Number Indentation" */
    String adjustNumberIndent = "调整编号缩进";

    /** Label for number indentation, displays as "Number Indentation(A):" */
    String numberIndentLabel = "编号缩进(A):";
}
