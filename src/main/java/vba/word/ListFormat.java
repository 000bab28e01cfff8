package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * ListFormat 对象由 Selection、Style、Range 或 Document 对象组成。 ListFormat 对象包含 List 对象的属性与方法。
 * <p/>
 * 若要将直接使用 List 对象的 Visual Basic 代码转换为使用 ListFormat 对象的代码，可使用下列准则：
 * <p/>
 * 使用编号或项目符号应用于段落范围的 List 对象属性和方法将取代为 ListFormat 属性和方法。例如，ApplyBulletDefault 方法取代 List 对象。
 * <p/>
 * 仅用于段落和样式的 List 方法、属性或对象将被 ListFormat 方法、属性或对象所取代。例如，ListTemplate 属性取代 ListTemplate 对象。
 * <p/>
 * 方法、属性和对象在 ListFormat 和 List 对象间返回。例如，GetListParagraphs 将返回 ListParagraph 对象的取代。
 * <p/>
 * 段居和样式属性和方法取代绝大多数的 List 属性
 * <p/>
 * 以下为代替 List 对象属性的一些 ListFormat 属性。
 * <p/>
 * 此 ListFormat 方法...    代替此 List 对象方法...
 * <p/>
 * ApplyBulletDefault  ApplyBulletDefault
 * ApplyListTemplate   ApplyListTemplate
 * CanContinuePreviousList CanContinuePreviousList
 * ConvertNumbersToText    ConvertNumbersToText
 * CountNumberedItems   CountNumberedItems
 * ListIndent  ListIndent
 * ListOutdent     ListOutdent
 * RemoveNumbers   RemoveNumbers
 * <p/>
 * 此 ListFormat 属性...    代替此 List 对象属性...
 * <p/>
 * ListLevelNumber ListLevel
 * ListPictureBullet   ListPictureBullet
 * ListString  ListString
 * ListTemplate    List Template
 * ListType    ListType
 * ListValue   ListValue
 * IsSingleList    ListType
 * IsSingleListTemplate    TemplateType
 */
public class ListFormat extends OfficeBaseImpl {
    /**
     * The inlineShape, list and listTemplate fields are not read by any getter here. Each getter
     * returns its Impl result instead.
     */
    private static final short clsid = 122;
    private InlineShape inlineShape;
    private List list;
    private ListTemplate listTemplate;

    /**
     * The parent is passed to the base class, and no list state is set at construction.
     */
    public ListFormat(Application app, Object parent) {
        super(app, parent);
    }

    /**
     * 获取基于 ListFormat 对象的 List 对象。
     * <p/>
     * List 属性。
     *
     * @return 返回基于 ListFormat 对象的 List 对象。
     */
    public List getList() {
        // Forwards by name to getListImpl; renaming either method breaks the lookup without a
        // compile error.
        return (List) invoke(this, "getListImpl", null, null);
    }

    /**
     * Always returns null, so getList gives callers no List to work with.
     */
    public List getListImpl() {
        writeLog("ListFormat::getList");
        return null;
    }

    /**
     * 从列表中获取项目的级别数。返回一个 long 型数字。
     * <p/>
     * ListLevelNumber 属性
     */
    public int getListLevelNumber() {
        // The result is unboxed to int, so a null from invoke would throw NullPointerException.
        return (Integer) invoke(this, "getListLevelNumberImpl", null, null);
    }

    /**
     * Always returns level 0, whatever the paragraph's state.
     */
    public int getListLevelNumberImpl() {
        writeLog("ListFormat::getListLevelNumber");
        return 0;
    }

    public void setListLevelNumber(int level) {
        // The int argument is autoboxed for invoke, so the type array must name int.class, not
        // Integer.class, to match setListLevelNumberImpl.
        invoke(this, "setListLevelNumberImpl", new Class[]{int.class}, new Object[]{level});
    }

    /**
     * Only logs; the level read back later is still 0.
     */
    public void setListLevelNumberImpl(int level) {
        writeLog("ListFormat::setListLevelNumber(" + level + ")");
    }

    /**
     * 图块序号（在样式中用作项目符号）。返回一个 InlineShape 对象。
     * <p/>
     * ListPictureBullet 属性
     */
    public InlineShape getListPictureBullet() {
        // Dispatches to the no-argument Impl, with null type and argument arrays.
        return (InlineShape) invoke(this, "getListPictureBulletImpl", null, null);
    }

    /**
     * Always null, whether or not a picture bullet exists.
     */
    public InlineShape getListPictureBulletImpl() {
        writeLog("ListFormat::getListPictureBullet");
        return null;
    }

    /**
     * 获取由字母和编号项目符号组成的字符串，显示在完成的文档中。返回一个 String 类型只读值。
     * 可读写 String 类型。返回完成列表的文本或者为具有底纹的段落创建的列表编号或编号项目符号的文本。
     * <p/>
     * ListString 属性
     */
    public String getListString() {
        // The cast assumes the Impl returns a String.
        return (String) invoke(this, "getListStringImpl", null, null);
    }

    /**
     * Returns an empty string rather than null.
     */
    public String getListStringImpl() {
        writeLog("ListFormat::getListString");
        return "";
    }

    /**
     * 获取用于构成列表的 ListTemplate 对象。返回一个 ListTemplate 对象。
     * <p/>
     * ListTemplate 属性
     */
    public ListTemplate getListTemplate() {
        // Forwards to getListTemplateImpl by name.
        return (ListTemplate) invoke(this, "getListTemplateImpl", null, null);
    }

    /**
     * Always returns null, so callers must check before using the template.
     */
    public ListTemplate getListTemplateImpl() {
        writeLog("ListFormat::getListTemplate");
        return null;
    }

    /**
     * 获取指定段落的 List 值。返回一个 Long 型。
     * <p/>
     * ListValue 属性
     */
    public int getListValue() {
        // Unboxing the Integer result requires a non-null value from invoke.
        return (Integer) invoke(this, "getListValueImpl", null, null);
    }

    /**
     * Always returns 0 as the list value.
     */
    public int getListValueImpl() {
        writeLog("ListFormat::getListValue");
        return 0;
    }

    /**
     * 获取指定段落样式的列表类型。返回一个 WdListType 常量。
     * <p/>
     * ListType 属性
     */
    public int getListType() {
        return (Integer) invoke(this, "getListTypeImpl", null, null);
    }

    /**
     * Always returns 0 as the list type constant.
     */
    public int getListTypeImpl() {
        writeLog("ListFormat::getListType");
        return 0;
    }

    /**
     * 如果具有所选内容的单个列表格式，则返回 True 。默认值为具有所选内容的多个列表格式。
     * <p/>
     * IsSingleList 属性
     */
    public boolean isSingleList() {
        // The Boolean result is unboxed, so null would throw here.
        return (Boolean) invoke(this, "isSingleListImpl", null, null);
    }

    /**
     * Always false, meaning the format is treated as not being a single list.
     */
    public boolean isSingleListImpl() {
        writeLog("ListFormat::isSingleList");
        return false;
    }

    /**
     * 如果列表中的所有项目符号和编号均共享相同的格式设置属性，则返回 True
     * <p/>
     * IsSingleListTemplate 属性
     */
    public boolean isSingleListTemplate() {
        return (Boolean) invoke(this, "isSingleListTemplateImpl", null, null);
    }

    /**
     * Always false, meaning items are treated as not sharing one template.
     */
    public boolean isSingleListTemplateImpl() {
        writeLog("ListFormat::isSingleListTemplate");
        return false;
    }

    /**
     * 应用默认项目符号样式列表。
     * <p/>
     * DefaultListBehavior  可选，默认：wdWord10ListBehavior 控制用于将段落格式设置为项目符号或编号列表的算法。可为下列 WdDefaultListBehavior 常量之一： WdWord9ListBehavior 或 WdWord10ListBehavior。
     * <p/>
     * ApplyBulletDefault 方法
     */
    public void applyBulletDefault(Object DefaultListBehavior) {
        // The optional behaviour argument is passed as Object so that an omitted value reaches the
        // Impl unchanged.
        invoke(this, "applyBulletDefaultImpl", new Class[]{Object.class}, new Object[]{DefaultListBehavior});
    }

    /**
     * Only logs; no bullets are applied.
     */
    public void applyBulletDefaultImpl(Object DefaultListBehavior) {
        writeLog("ListFormat::applyBulletDefault(" + DefaultListBehavior + ")");
    }

    /**
     * 将列表模板应用到 ListFormat 对象。
     * <p/>
     * ListTemplate 必选。ListTemplate 对象（通过 Application 对象的 ListGalleries 属性可以使用该模板）。
     * ContinuePreviousList  必选。如果继承前一列表继续编号，设置为 True
     * ApplyTo   必选。确定该方法影响所选段落或所选列表。可以为 WdListApplyTo 常量之一。 Long 型。
     * DefaultListBehavior   可选。控制用于将段落格式化为项目符号或编号列表的算法。可以为 WdDefaultListBehavior 常量之一：wdWord9ListBehavior 或 wdWord10ListBehavior。
     * <p/>
     * ApplyListTemplate 方法
     */
    public void applyListTemplate(ListTemplate ListTemplate, Object ContinuePreviousList, Object ApplyTo, Object DefaultListBehavior) {
        // The four-element Class array must match applyListTemplateImpl's parameter list in order
        // and type.
        invoke(this, "applyListTemplateImpl", new Class[]{ListTemplate.class, Object.class, Object.class, Object.class}, new Object[]{ListTemplate, ContinuePreviousList, ApplyTo, DefaultListBehavior});
    }

    /**
     * Only logs all four arguments; the formatting is left unchanged.
     */
    public void applyListTemplateImpl(ListTemplate ListTemplate, Object ContinuePreviousList, Object ApplyTo,
                                      Object DefaultListBehavior) {
        writeLog("ListFormat::applyListTemplate(" + ListTemplate + "," + ContinuePreviousList + "," + ApplyTo + "," + DefaultListBehavior + ")");
    }

    /**
     * 应用默认数字样式列表。
     * <p/>
     * DefaultListBehavior   可选，默认：wdWord10ListBehavior 控制用于将段落格式设置为项目符号或编号列表的算法。必须为下列 WdDefaultListBehavior 常量之一： WdWord9ListBehavior 或 WdWord10ListBehavior。
     * <p/>
     * ApplyNumberDefault 方法
     */
    public void applyNumberDefault(Object DefaultListBehavior) {
        // Dispatches by name to applyNumberDefaultImpl.
        invoke(this, "applyNumberDefaultImpl", new Class[]{Object.class}, new Object[]{DefaultListBehavior});
    }

    /**
     * Only logs; no numbering is applied.
     */
    public void applyNumberDefaultImpl(Object DefaultListBehavior) {
        writeLog("ListFormat::applyNumberDefault(" + DefaultListBehavior + ")");
    }

    /**
     * 应用默认大纲编号样式列表。
     * <p/>
     * DefaultListBehavior   可选，默认：wdWord10ListBehavior 控制用于将段落格式设置为项目符号或编号列表的算法。必须为下列 WdDefaultListBehavior 常量之一： WdWord9ListBehavior 或 WdWord10ListBehavior。
     * <p/>
     * ApplyOutlineNumberDefault 方法
     */
    public void applyOutlineNumberDefault(Object DefaultListBehavior) {
        // Dispatches by name to applyOutlineNumberDefaultImpl.
        invoke(this, "applyOutlineNumberDefaultImpl", new Class[]{Object.class}, new Object[]{DefaultListBehavior});
    }

    /**
     * Only logs; no outline numbering is applied.
     */
    public void applyOutlineNumberDefaultImpl(Object DefaultListBehavior) {
        writeLog("ListFormat::applyOutlineNumberDefault(" + DefaultListBehavior + ")");
    }

    /**
     * 判断是否可以继续在列表上的编号，如果要修改的段落现在是列表成员的话。返回一个 WdContinue 常量。
     * <p/>
     * ListTemplate   必选。 ContinuePreviousList  必选。继续编号段落
     * <p/>
     * CanContinuePreviousList 方法
     */
    public int canContinuePreviousList(ListTemplate ListTemplate) {
        // The Integer result is unboxed, so invoke must not return null.
        return (Integer) invoke(this, "canContinuePreviousListImpl", new Class[]{ListTemplate.class}, new Object[]{ListTemplate});
    }

    /**
     * Always returns 0, whatever template is given.
     */
    public int canContinuePreviousListImpl(ListTemplate ListTemplate) {
        writeLog("ListFormat::canContinuePreviousList(" + ListTemplate + ")");
        return 0;
    }

    /**
     * 将列表中的编号或项目符号转换为与编号或项目符号关联的文本，并从列表中删除它们。
     * <p/>
     * NumberType   可选。应用到列表的 NumberType
     * <p/>
     * convertNumbersToText 方法
     */
    public void convertNumbersToText(Object NumberType) {
        invoke(this, "convertNumbersToTextImpl", new Class[]{Object.class}, new Object[]{NumberType});
    }

    /**
     * Only logs the number type.
     */
    public void convertNumbersToTextImpl(Object NumberType) {
        writeLog("ListFormat::convertNumbersToText(" + NumberType + ")");
    }

    /**
     * 统计列表中编号或项目符号项的编号。
     * <p/>
     * NumberType  可选。应用到列表的 NumberType
     * Level   可选。应用到列表的 Level
     * <p/>
     * countNumberedItems 方法
     */
    public int countNumberedItems(Object NumberType, Object Level) {
        // Arguments are passed in (NumberType, Level) order, matching the Impl parameters.
        return (Integer) invoke(this, "countNumberedItemsImpl", new Class[]{Object.class, Object.class}, new Object[]{NumberType, Level});
    }

    /**
     * Always counts 0 items.
     */
    public int countNumberedItemsImpl(Object NumberType, Object Level) {
        writeLog("ListFormat::countNumberedItems(" + NumberType + "," + Level + ")");
        return 0;
    }

    /**
     * 增加列表中段落的级别 1 。
     * <p/>
     * ListIndent 方法
     */
    public void listIndent() {
        // Forwards to the no-argument listIndentImpl.
        invoke(this, "listIndentImpl", null, null);
    }

    /**
     * Only logs; the level reported by getListLevelNumber stays 0.
     */
    public void listIndentImpl() {
        writeLog("ListFormat::listIndent");
    }

    /**
     * 减少列表中段落的级别 1 。
     * <p/>
     * ListOutdent 方法
     */
    public void listOutdent() {
        invoke(this, "listOutdentImpl", null, null);
    }

    /**
     * Only logs; the level is not reduced.
     */
    public void listOutdentImpl() {
        writeLog("ListFormat::listOutdent");
    }

    /**
     * 删除列表中的编号或项目符号。
     * <p/>
     * RemoveNumbers 方法
     */
    public void removeNumbers(Object NumberType) {
        invoke(this, "removeNumbersImpl", new Class[]{Object.class}, new Object[]{NumberType});
    }

    /**
     * Only logs; nothing is removed.
     */
    public void removeNumbersImpl(Object NumberType) {
        writeLog("ListFormat::removeNumbers(" + NumberType + ")");
    }
}
