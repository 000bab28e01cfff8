package vba.office;

import tools.word.model.Host;

/**
 * TextRange2.java
 */
public class TextRange2 extends OfficeBaseImpl {

    /**
     * The class id.
     */
    private static final short clsid = 10084;

    /**
     * Backing text model; every read, write and sub-range of this object goes through it, so it
     * must be non-null before any text call.
     */
    private Host range;
    /**
     * create
     * @param parent The parent object.
     */
    public TextRange2(Object app, Object parent, Host range) {
        super(app, parent);
        this.range = range;
    }

    /**
     * 设置文档、范围或选区的文本。
     * @param text 指定文档、范围或选区的文本。
     */
    public void setText(String text) {
        // Goes through invoke by method name, so renaming setTextImpl or changing its parameter
        // types breaks this call without a compile error.
        invoke(this,"setTextImpl",new Class[]{String.class},new Object[]{text});
    }
    public void setTextImpl(String text) {
        writeLog("TextRange2::setText(" + text + ")" );
        // Writes straight into the host text, so the change is visible to every other TextRange2
        // sharing the same host.
        this.range.setText(text);
    }

    /**
     * 返回文档、范围或选区的文本。
     * @return 文档、范围或选区文本。
     */
    public String getText() {
        // The cast assumes invoke hands back whatever getTextImpl returned, so a null text comes
        // back as null.
        return (String)invoke(this,"getTextImpl",null ,null);
    }
    public String getTextImpl() {
        writeLog("TextRange2::getText");
        return this.range.getText();
    }

    /**
     * 表示范围的字体。
      * @return Font2 - Font2 对象。
     */
    public Font2 getFont() {
        return (Font2)invoke(this,"getFontImpl",null ,null);
    }
    public Font2 getFontImpl() {
        writeLog("TextRange2::getFont");
        return null;
    }

    /**
     * 返回一个 Float 值 (以磅为单位)，该值表示形状或范围中的文本的高度。
     * @return 形状或范围中的文本的高度。
     */
    public float getBoundHeight() {
        // The result is unboxed to float, so a null coming back from invoke would throw a
        // NullPointerException here.
        return (Float)invoke(this,"getBoundHeightImpl",null ,null);
    }
    public float getBoundHeightImpl() {
        writeLog("TextRange2::getBoundHeight");
        return 0;
    }

    /**
     * 返回或设置一个 Float 值 (以磅为单位)，该值表示指定的文本框、文本范围中的文本的水平位置，或文本附着点相对于范围的左边。
     * @return 水平位置，或文本附着点相对于范围的左边。
     */
    public float getBoundLeft() {
        return (Float)invoke(this,"getBoundLeftImpl",null ,null);
    }
    public float getBoundLeftImpl() {
        writeLog("TextRange2::getBoundLeft");
        return 0;
    }

    /**
     * 返回或设置一个 Float 值 (以磅为单位)，该值表示并回指定的文本框、文本范围中的文本或文本附着点相对于范围的上边的垂直位置。
     * @return 文本框、文本范围中的文本或文本附着点相对于范围的上边的垂直位置。
     */
    public float getBoundTop() {
        return (Float)invoke(this,"getBoundTopImpl",null ,null);
    }
    public float getBoundTopImpl() {
        writeLog("TextRange2::getBoundTop");
        return 0;
    }

    /**
     * 返回一个 Float 值 (以磅为单位)，该值表示形状中的文本或指定的文本范围的边界矩形的宽度。
     * @return 文本的宽度。
     */
    public float getBoundWidth() {
        return (Float)invoke(this,"getBoundWidthImpl",null ,null);
    }
    public float getBoundWidthImpl() {
        writeLog("TextRange2::getBoundWidth");
        return 0;
    }

    /**
     * 表示同一文本的范围的变动选择。
     * @param Start 范围中第一个字符的位置。
     * @param Length 最初始范围中包含的字符数目。
     * @return 结果范围。
     */
    public TextRange2 getCharacters(int Start, int Length) {
        return (TextRange2) invoke(this,"getCharactersImpl",new Class[]{int.class, int.class},new Object[]{Start, Length});
    }
    public TextRange2 getCharactersImpl(int Start, int Length) {
        writeLog("TextRange2::getCharacters(" + Start + "," + Length + ")");
        // Both arguments at -1 mean "no sub-range asked for", and the same object is returned
        // instead of a copy.
        if(Start == -1 && Length == -1){
            return this;
        }
        // The host takes an end position, not a length: Start 2 with Length 3 asks for positions 2
        // to 5. A large Length can overflow int and give a negative end.
        Host newrange = this.range.subRange(Start, Start+Length);
        // The new range keeps this range's application and parent, so it reports the same owner as
        // the range it was cut from.
        return new TextRange2(this.getApplication(), this.getParent(), newrange);
    }

    /**
     * 指定范围中子对象的数目。
     * @return 子对象的数目。
     */
    public int getCount() {
        return (Integer)invoke(this,"getCountImpl",null ,null);
    }
    public int getCountImpl() {
        writeLog("TextRange2::getCount");
        // Always reports a single item, whatever the text holds.
        return 1;
    }

    /**
     * 返回或设置范围的语言 ID。
     * @return 语言 ID。
     */
    public int getLanguageID() {
        return (Integer)invoke(this,"getLanguageIDImpl",null ,null);
    }
    public int getLanguageIDImpl() {
        writeLog("TextRange2::getLanguageID");
        return 0;
    }
    /**
     * 返回或设置范围的语言 ID。
     * @param LanguageID 语言 ID。
     */
    public void setLanguageID(int LanguageID) {
        invoke(this,"setLanguageIDImpl",new Class[]{int.class},new Object[]{LanguageID});
    }
    public void setLanguageIDImpl(int LanguageID) {
        writeLog("TextRange2::setLanguageID(" + LanguageID + ")");
    }

    /**
     * 返回指定文本框、文本范围中的字符数或范围的长度。
     * @return 字符数。
     */
    public int getLength() {
        return (Integer)invoke(this,"getLengthImpl",null ,null);
    }
    public int getLengthImpl() {
        writeLog("TextRange2::getLength");
        // Reports 0 whatever the host text holds, so callers cannot size the range from it.
        return 0;
    }

    /**
     * 表示指定范围内的一个或多个段。行是单独显示的段。
     * @param Start 范围中第一行的索引号。
     * @param Count 最初范围中包含的行数。
     * @return 结果范围。
     */
    public TextRange2 getLines(int Start, int Count) {
        return (TextRange2) invoke(this,"getLinesImpl",new Class[]{int.class, int.class},new Object[]{Start, Count});
    }
    public TextRange2 getLinesImpl(int Start, int Count) {
        writeLog("TextRange2::getLines(" + Start + "," + Count + ")");
        // Returns null, so callers chaining further calls on the result will throw.
        return null;
    }

    /**
     * 表示范围中的数学域。
     * @param Start 范围中第一域的索引号。
     * @param Count 最初范围中包含的数学域数目。
     * @return The new range.
     */
    public TextRange2 getMathZones(int Start, int Count) {
        return (TextRange2) invoke(this,"getMathZonesImpl",new Class[]{int.class, int.class},new Object[]{Start, Count});
    }
    public TextRange2 getMathZonesImpl(int Start, int Count) {
        writeLog("TextRange2::getMathZones(" + Start + "," + Count + ")");
        return null;
    }

    /**
     * 表示指定范围的段落格式。
      * @return ParagraphFormat2 - ParagraphFormat2 对象。
     */
    public ParagraphFormat2 getParagraphFormat() {
        return (ParagraphFormat2)invoke(this,"getParagraphFormatImpl",null ,null);
    }
    public ParagraphFormat2 getParagraphFormatImpl() {
        writeLog("TextRange2::getParagraphFormat");
        return null;
    }

    /**
     * 表示范围内的指定文本段落。
     * @param Start 范围中第一段的索引号。
     * @param Count 最初范围中包含的段落数目。
     * @return 结果范围。
     */
    public TextRange2 getParagraphs(int Start, int Count) {
        return (TextRange2) invoke(this,"getParagraphsImpl",new Class[]{int.class, int.class},new Object[]{Start, Count});
    }
    public TextRange2 getParagraphsImpl(int Start, int Count) {
        writeLog("TextRange2::getParagraphs(" + Start + "," + Count + ")");
        return null;
    }

    /**
     * 表示范围内的指定运行段。运行指的是由同一语言和字符集格式化的字符集合。
      * @param Start 范围中第一个运行的索引。
      * @param Count 最初范围中包含的运行数目。
     * @return 结果范围。
     */
    public TextRange2 getRuns(int Start, int Count) {
        return (TextRange2) invoke(this,"getRunsImpl",new Class[]{int.class, int.class},new Object[]{Start, Count});
    }
    public TextRange2 getRunsImpl(int Start, int Count) {
        writeLog("TextRange2::getRuns(" + Start + "," + Count + ")");
        return null;
    }

    /**
     * 表示范围内的句子。
     * @param Start 范围中第一个句子的索引号。
     * @param Count 最初范围中包含的句子数目。
     * @return The new range.
     */
    public TextRange2 getSentences(int Start, int Count) {
        return (TextRange2) invoke(this,"getSentencesImpl",new Class[]{int.class, int.class},new Object[]{Start, Count});
    }
    public TextRange2 getSentencesImpl(int Start, int Count) {
        writeLog("TextRange2::getSentences(" + Start + "," + Count + ")");
        return null;
    }

    /**
     * 返回或设置以字符为单位的文档、文本框或范围的起始位置。
     * @return 起始位置。
     */
    public int getStart() {
        return (Integer)invoke(this,"getStartImpl",null ,null);
    }
    public int getStartImpl() {
        writeLog("TextRange2::getStart");
        return 0;
    }

    /**
     * 表示范围内的单词。
     * @param Start 范围中第一个单词的索引号。
     * @param Count 最初范围中包含的单词数目。
     * @return The new range.
     */
    public TextRange2 getWords(int Start, int Count) {
        return (TextRange2) invoke(this,"getWordsImpl",new Class[]{int.class, int.class},new Object[]{Start, Count});
    }
    public TextRange2 getWordsImpl(int Start, int Count) {
        writeLog("TextRange2::getWords(" + Start + "," + Count + ")");
        return null;
    }

    /**
     * 在范围内的每个缩写之后，添加一个句点。
     */
    public void addPeriods() {
        invoke(this,"addPeriodsImpl",null ,null);
    }
    public void addPeriodsImpl() {
        writeLog("TextRange2::addPeriods");
    }

    /**
     * 更改范围中文本的大小写。
     * @param ChangeCase Type 枚举型。
     */
    public void changeCase(int ChangeCase) {
        invoke(this,"changeCaseImpl",new Class[]{int.class},new Object[]{ChangeCase});
    }
    public void changeCaseImpl(int ChangeCase) {
        writeLog("TextRange2::changeCase(" + ChangeCase + ")");
    }

    /**
     * 将指定文本复制到剪贴板。
     */
    public void copy() {
        invoke(this,"copyImpl",null ,null);
    }
    public void copyImpl() {
        writeLog("TextRange2::copy");
    }

    /**
     * 将选区或指定范围的文本移到剪贴板。
     */
    public void cut() {
        invoke(this,"cutImpl",null ,null);
    }
    public void cutImpl() {
        writeLog("TextRange2::cut");
    }

    /**
     * 从文档中删除选区或指定范围的文本。
     */
    public void delete() {
        invoke(this,"deleteImpl",null ,null);
    }
    public void deleteImpl() {
        writeLog("TextRange2::delete");
    }

    /**
     * 搜索范围中指定的文本，并返回一个 Range 表示第一次出现该文本的位置。如果找到搜索文本，则指定范围扩展到搜索到的文本；否则，不更改范围。
     * @param FindText 搜索文本。
     * @param MatchCase 如果为 True，则搜索区分大小写的文本。
     * @param MatchWholeWord 如果为 True，则只搜索与 FindText 中全部字符匹配的文本。
     * @param MatchWildcards 如果为 True，则搜索通配符。
     * @return The new range.
     */
    public TextRange2 find(String FindText,int MatchCase, int MatchWholeWord, int MatchWildcards) {
        return (TextRange2) invoke(this,"findImpl",new Class[]{String.class, int.class, int.class, int.class},new Object[]{FindText, MatchCase, MatchWholeWord, MatchWildcards});
    }
    public TextRange2 findImpl(String FindText,int MatchCase, int MatchWholeWord, int MatchWildcards) {
        writeLog("TextRange2::find(" + FindText + "," + MatchCase + "," + MatchWholeWord + "," + MatchWildcards + ")");
        // Always returns null and never touches the range, whether or not the text would match.
        return null;
    }

    /**
     * 在范围内指定部分的后面插入文本。
     * @param text 要插入的文本。
     * @return 结果范围。
     */
    public TextRange2 insertAfter(String text) {
        return (TextRange2) invoke(this,"insertAfterImpl",new Class[]{String.class},new Object[]{text});
    }
    public TextRange2 insertAfterImpl(String text) {
        writeLog("TextRange2::insertAfter(" + text + ")");
        return null;
    }

    /**
     * 在范围内指定部分之前插入文本。
     * @param text 要插入的文本。
     * @return 结果范围。
     */
    public TextRange2 insertBefore(String text) {
        return (TextRange2) invoke(this,"insertBeforeImpl",new Class[]{String.class},new Object[]{text});
    }
    public TextRange2 insertBeforeImpl(String text) {
        writeLog("TextRange2::insertBefore(" + text + ")");
        return null;
    }

    /**
     * 在范围内指定的位置插入一个域。
     * @param ChartType 域类型。
     * @param DocumentType 域中关联对象的应用程序标识符。
     * @param UseActiveWorkbook ChartType 枚举型。
     * @return The new range.
     */
    public TextRange2 insertChartField(int ChartType, String DocumentType, int UseActiveWorkbook) {
        return (TextRange2) invoke(this,"insertChartFieldImpl",new Class[]{int.class, String.class, int.class},new Object[]{ChartType, DocumentType, UseActiveWorkbook});
    }
    public TextRange2 insertChartFieldImpl(int ChartType, String DocumentType, int UseActiveWorkbook) {
        writeLog("TextRange2::insertChartField(" + ChartType + "," + DocumentType + "," + UseActiveWorkbook + ")");
        return null;
    }

    /**
     * 在范围的起点或面板位置处插入符号。
     * @param Font 符号的字体。
     * @param CharacterNumber 字符的 Unicode 或 ASCII 值。
     * @param Unicode 如果为 True 则该符号被插入为 Unicode 字符而不是 Ascii 字符。
     * @return The new range.
     */
    public TextRange2 insertSymbol(String Font,int CharacterNumber, int Unicode) {
        return (TextRange2) invoke(this,"insertSymbolImpl",new Class[]{String.class, int.class, int.class},new Object[]{Font, CharacterNumber, Unicode });
    }
    public TextRange2 insertSymbolImpl(String Font,int CharacterNumber, int Unicode) {
        writeLog("TextRange2::insertSymbol(" + Font + "," + CharacterNumber + "," + Unicode + ")");
        return null;
    }

    /**
     * 表示 集合中的一个指定对象。
     * @param IndexOrName 要返回的对象索引号或名称。
      * @return TextRange2 - 一个指定 TextRange2 对象。
     */
    public TextRange2 item(final Object IndexOrName) {
        return (TextRange2)invoke(this,"itemImpl",new Class[]{Object.class}, new Object[]{IndexOrName});
    }
    public TextRange2 itemImpl(final Object IndexOrName) {
        writeLog("TextRange2::item(" + IndexOrName + ")");
        return null;
    }

    /**
     * 指示范围的逻辑文本由左到右的语言格式。
     */
    public void ltrRun() {
        invoke(this,"ltrRunImpl",null ,null);
    }
    public void ltrRunImpl() {
        writeLog("TextRange2::ltrRun");
    }

    /**
     * 指示范围的逻辑文本由右到左的语言格式。
     */
    public void rtlRun() {
        invoke(this,"rtlRunImpl",null ,null);
    }
    public void rtlRunImpl() {
        writeLog("TextRange2::rtlRun");
    }

    /**
     * 将剪贴板的内容插入选区或指定范围中。
     * @return 结果范围。
     */
    public TextRange2 paste() {
        return (TextRange2) invoke(this,"pasteImpl",null ,null);
    }
    public TextRange2 pasteImpl() {
        writeLog("TextRange2::paste");
        return null;
    }

    /**
     * 将剪贴板的内容插入选区或指定范围中。
     * @param DataType 为一个 TypeString 常量。
     * @return 指定选区或指定范围。
     */
    public TextRange2 pasteSpecial(int DataType ) {
        return (TextRange2) invoke(this,"pasteSpecialImpl",new Class[]{int.class},new Object[]{DataType});
    }
    public TextRange2 pasteSpecialImpl(int DataType ) {
        // Unlike the other log lines, DataType is not written to the log.
        writeLog("TextRange2::pasteSpecial");
        return null;
    }

    /**
     * 删除范围内所有的句点。
     */
    public void removePeriods() {
        invoke(this,"removePeriodsImpl",null ,null);
    }
    public void removePeriodsImpl() {
        writeLog("TextRange2::removePeriods");
    }

    /**
     * 在给定范围中查找指定文本的所有实例，并将其替换为其他指定文本。可以使用方法参数指定搜索条件和替换选项。
     * @param FindText 要查找的文本。
     * @param ReplaceWith 替换文本。
     * @param MatchCase 如果为 True，则返回区分大小写的匹配项。
     * @param MatchWholeWord 如果为 True，则对与 findText 参数中所有字符都匹配的文本进行返回。
     * @param MatchWildcards 当为 True 时，则该经过扩展版本的查找功能允许用户使用操作符进行更复杂的搜索修改。
     * @return 结果范围。
     */
    public TextRange2 replace(String FindText,String ReplaceWith,int MatchCase,int MatchWholeWord,int MatchWildcards) {
        return (TextRange2) invoke(this,"replaceImpl",new Class[]{String.class, String.class, int.class, int.class, int.class},
                new Object[]{FindText, ReplaceWith, MatchCase, MatchWholeWord, MatchWildcards});
    }
    public TextRange2 replaceImpl(String FindText,String ReplaceWith,int MatchCase,int MatchWholeWord,int MatchWildcards) {
        writeLog("TextRange2::replace(" + FindText + "," + ReplaceWith + "," + MatchCase + "," + MatchWholeWord + "," + MatchWildcards + ")");
        return null;
    }

    /**
     * 返回几何形状旋转时的边界矩形。
     * @param xLeft 几何形状左侧的 x 坐标。
     * @param yTop 几何形状顶部的 y 坐标。
     * @param cx 几何形状边界矩形的宽度。
     * @param cy 几何形状边界矩形的高度。
     * @param xLeftNew 旋转几何形状的左边。
     * @param yTopNew 旋转几何形状的顶部。
     * @param cxNew 旋转几何形状的右边界矩形的宽度。
     * @param cyNew 旋转几何形状的边界矩形的高度。
     */
    public void rotatedBounds(float xLeft,float yTop,float cx,float cy,float xLeftNew,float yTopNew,float cxNew,float cyNew) {
        // The last four arguments are passed by value, so no rotated bounds can reach the caller
        // through them.
        invoke(this,"rotatedBoundsImpl",new Class[]{float.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class},
                new Object[]{xLeft, yTop, cx, cy, xLeftNew, yTopNew, cxNew, cyNew});
    }
    public void rotatedBoundsImpl(float xLeft,float yTop,float cx,float cy,float xLeftNew,float yTopNew,float cxNew,float cyNew) {
        writeLog("TextRange2::rotatedBounds(" + xLeft + "," + yTop + "," + cx + "," + cy + "," + xLeftNew + "," + yTopNew + "," + cxNew + "," + cyNew + ")");
    }

    /**
     * 选择指定范围对象。
     */
    public void select() {
        invoke(this,"selectImpl",null ,null);
    }
    public void selectImpl() {
        writeLog("TextRange2::select");
    }

    /**
     * 从要删除的范围结尾处删除所有尾随标记字符（包括分节符、段落标记和制表符）。
     * @return A range with trailing marks detected.
     */
    public TextRange2 trimText() {
        return (TextRange2) invoke(this,"trimTextImpl",null ,null);
    }
    public TextRange2 trimTextImpl() {
        writeLog("TextRange2::trimText");
        return null;
    }


}
