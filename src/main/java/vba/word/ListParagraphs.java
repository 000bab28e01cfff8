/*
 * Wraps the ParagraphList given at construction as the paragraphs of a list. getCount and item
 * reach getCountImpl and itemImpl through invoke, and those only log the call and return 0 and
 * null.
 */
package vba.word;

import tools.text.model.ParagraphList;

import vba.office.OfficeBaseImpl;

/**
 * ListParagraphs 集合是 ListParagraph 对象的集合，每个 ListParagraph 对象都由单个 Paragraph 对象和其关联列表格式组成。
 * ListParagraphs 集合返回指定列表中的段落总数。可手动删除列表中的段落。在将段落添加到列表时，必须自己设置列表值。
 */
public class ListParagraphs extends OfficeBaseImpl {
    private static final short clsid = 127;
    private ParagraphList mParagraphs;

    public ListParagraphs(Application app, Object parent, ParagraphList paragraphs) {
        super(app, parent);
        this.mParagraphs = paragraphs;
    }

    /**
     * 获取列表中的段落数。返回一个 Long 型只读值。
     */
    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("ListParagraphs::getCount");
        return 0;
    }

    /**
     * 作为 ListParagraph 对象在 ListParagraphs 中返回单个成员。Paragraph 。
     * 下标必须为 ListParagraphs 集合的有效索引。
     */
    public Paragraph item(int index) {
        // The index goes through int.class to itemImpl(int). The result is cast to Paragraph, not
        // to ListParagraph.
        return (Paragraph) invoke(this, "itemImpl", new Class[]{int.class}, new Object[]{index});
    }

    public Paragraph itemImpl(int index) {
        writeLog("ListParagraphs::item(" + index + ")");
        return null;
    }
}
