package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * <p/>
 * 此对象包含定义列表和项目符号的属性和方法。若要重复利用列表定义，可使用 ListTemplate 对象。 List 对象在表格单元格、文档页眉或页脚及脚注或尾注中均不起作用。在表格中，表格的所有单元格表现为单一 LISTedList 对象。 ListFormat 对象为段落、样式或文档范围取代 List 对象。
 * <p/>
 * ListFormat 对象由 Selection、Style、Range 或 Document 对象组成。 ListFormat 对象包含 List 对象的属性与方法。
 * <p/>
 * 若要将直接使用 List 对象的 Visual Basic 代码转换为使用 ListFormat 对象的代码，可使用下列准则：
 * <p/>
 * <p/>
 * <p/>
 * 使用编号或项目符号应用于段落范围的 List 对象属性和方法将取代为 ListFormat 属性和方法。例如， ApplyBulletDefault 方法 取代 List 对象。
 * <p/>
 * <p/>
 * <p/>
 * 仅用于段落和样式的 List 方法、属性或对象将被 ListFormat 方法、属性或对象所取代。例如， ListTemplate 属性取代 ListTemplate 对象。
 * <p/>
 * <p/>
 * 方法、属性和对象在 ListFormat 和 List 对象间返回。例如， GetListParagraphs would return 取代 ListParagraph 对象。
 * <p/>
 * <p/>
 * 段居和样式属性和方法取代绝大多数的 List 属性
 * 以下为一些用于代替 List 对象属性的 ListFormat 属性。
 * <p/>
 * <p/>
 * <p/>
 * 此 ListFormat 方法... 代替此 List 对象方法...  ApplyBulletDefault ApplyBulletDefault  ApplyListTemplate ApplyListTemplate  CanContinuePreviousList CanContinuePreviousList  ConvertNumbersToText ConvertNumbersToText  CountNumberedItems CountNumberedItems  ListIndent ListIndent  ListOutdent ListOutdent  RemoveNumbers RemoveNumbers
 * <p/>
 * <p/>
 * <p/>
 * 此 ListFormat 属性... 代替此 List 对象属性...  ListLevelNumber ListLevel  ListPictureBullet ListPictureBullet  ListString ListString  ListTemplateList Template  ListType ListType  ListValue ListValue  IsSingleList ListType  IsSingleListTemplate TemplateType
 */
public class List extends OfficeBaseImpl {
    private static final short clsid = 119;
    private ListParagraphs listParagraphs;
    private Range range;

    /**
     * Constructs a list wrapper; its listParagraphs and range fields are not set here, and the
     * getters below do not read them.
     */
    public List(Application app, Object parent) {
        super(app, parent);
    }

    /**
     * 获取 List 对象的一组 ListParagraph 对象。每个 ListParagraph 对象都由单个 Paragraph 对象和其列表格式设置属性组成。
     * <p/>
     * ListParagraphs 属性
     */
    public ListParagraphs getListParagraphs() {
        // Forwards to getListParagraphsImpl through invoke by method name, so renaming the Impl
        // method breaks this call without a compile error.
        return (ListParagraphs) invoke(this, "getListParagraphsImpl", null, null);
    }

    /**
     * Logs the call and always returns null, so callers of getListParagraphs must handle a null
     * collection.
     */
    public ListParagraphs getListParagraphsImpl() {
        writeLog("List::getListParagraphs");
        return null;
    }

    /**
     * 获取包含指定列表的范围。
     * <p/>
     * Range 属性
     */
    public Range getRange() {
        // Forwards to getRangeImpl by name through invoke; the null parameter-type and argument
        // arrays select the no-argument overload.
        return (Range) invoke(this, "getRangeImpl", null, null);
    }

    /**
     * Always returns null after logging, whatever the list holds.
     */
    public Range getRangeImpl() {
        writeLog("List::getRange");
        return null;
    }

    /**
     * 如果列表中的所有编号项目符号均共享同一组格式设置属性，则会返回 True 。
     * <p/>
     * IsSingleListTemplate 属性
     */
    public boolean isSingleListTemplate() {
        // The result is cast to Boolean and unboxed, so a null from invoke would throw
        // NullPointerException here.
        return (Boolean) invoke(this, "isSingleListTemplateImpl", null, null);
    }

    /**
     * Always reports false, meaning the list is treated as not sharing a single template.
     */
    public boolean isSingleListTemplateImpl() {
        writeLog("List::isSingleListTemplate");
        return false;
    }

    /**
     * 包含定义为样式的列表的名称。只读 String 。
     * <p/>
     * StyleName 属性
     */
    public String getStyleName() {
        // Dispatches by name to getStyleNameImpl; the cast assumes invoke hands back that method's
        // String.
        return (String) invoke(this, "getStyleNameImpl", null, null);
    }

    /**
     * Returns an empty string, not null, so callers can use the name without a null check.
     */
    public String getStyleNameImpl() {
        writeLog("List::getStyleName");
        return "";
    }

    /**
     * 将列表模板应用于 List 对象。
     * <p/>
     * applyListTemplate 方法
     *
     * @param listTemplate            根据 ListTemplate 对象定义列表格式的必选对象
     * @param continuePreviousList    必选 Object 。 True 延续前一列表上的编号。 False 从 StartAt 属性指定的级别开始新列表。默认为 False
     * @param defaultListBehaviorWord 指定默认列表行为的可选 Object
     */
    public void applyListTemplate(ListTemplate listTemplate, Object continuePreviousList, Object defaultListBehaviorWord) {
        // The Class array must match applyListTemplateImpl's declared parameters exactly, or the
        // name-based lookup in invoke cannot find it.
        invoke(this, "applyListTemplateImpl", new Class[]{ListTemplate.class, Object.class, Object.class}, new Object[]{listTemplate, continuePreviousList, defaultListBehaviorWord});
    }

    /**
     * Only logs the three arguments; the list is not changed.
     */
    public void applyListTemplateImpl(ListTemplate listTemplate, Object continuePreviousList, Object defaultListBehaviorWord) {
        writeLog("List::applyListTemplate(" + listTemplate + "," + continuePreviousList + "," + defaultListBehaviorWord + ")");
    }

    /**
     * 返回 WdContinue 常量。
     * <p/>
     * canContinuePreviousList 方法
     *
     * @param listTemplate 必要。指定要检查编号延续性的列表模板。
     */
    public int canContinuePreviousList(ListTemplate listTemplate) {
        // The Integer result is unboxed into int, so invoke must never yield null for this method.
        return (Integer) invoke(this, "canContinuePreviousListImpl", new Class[]{ListTemplate.class}, new Object[]{listTemplate});
    }

    /**
     * Always returns 0 after logging, whatever template is passed.
     */
    public int canContinuePreviousListImpl(ListTemplate listTemplate) {
        writeLog("List::canContinuePreviousList(" + listTemplate + ")");
        return 0;
    }

    /**
     * 将与列表相关联的编号或编号项目符号转换为静态文本，并从列表中删除它们。
     * <p/>
     * NumberType   必选。默认为 wdNumberParagraph 常量。
     * <p/>
     * convertNumbersToText 方法
     */
    public void convertNumbersToText(Object numberType) {
        // The argument is declared as Object so an omitted optional value can pass through
        // unchanged.
        invoke(this, "convertNumbersToTextImpl", new Class[]{Object.class}, new Object[]{numberType});
    }

    /**
     * Only logs; no numbers are converted.
     */
    public void convertNumbersToTextImpl(Object numberType) {
        writeLog("List::convertNumbersToText(" + numberType + ")");
    }

    /**
     * 计算列表中的编号或编号项目符号项目数。
     * <p/>
     * Level        可选。适用于查看在该级别发生的编号项目数。
     * NumberType   可选。默认为 wdListNumberParagraph 常量。
     * <p/>
     * countNumberedItems 方法
     */
    public int countNumberedItems(Object numberType, Object level) {
        // Arguments are passed in (numberType, level) order and must match the Impl signature
        // order.
        return (Integer) invoke(this, "countNumberedItemsImpl", new Class[]{Object.class, Object.class}, new Object[]{numberType, level});
    }

    /**
     * Always counts 0 items.
     */
    public int countNumberedItemsImpl(Object numberType, Object level) {
        writeLog("List::countNumberedItems(" + numberType + "," + level + ")");
        return 0;
    }

    /**
     * 删除列表中的编号或编号项目符号。
     * <p/>
     * NumberType   必选。默认为 wdListNumberParagraph 常量。
     * <p/>
     * RemoveNumbers 方法
     */
    public void removeNumbers(Object numberType) {
        invoke(this, "removeNumbersImpl", new Class[]{Object.class}, new Object[]{numberType});
    }

    /**
     * Only logs the requested number type; nothing is removed.
     */
    public void removeNumbersImpl(Object numberType) {
        writeLog("List::removeNumbers(" + numberType + ")");
    }
}
