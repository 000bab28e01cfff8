/*
 * Exposes a document's named fields, its document marker, its document type and a global
 * field-input mode to macro code. Each public method passes the matching ...Impl method name,
 * parameter types and arguments to the inherited invoke and then keeps the result only if it has
 * the expected type. The Impl methods do the work: all of them except the input-mode pair delegate
 * to the ActionTarget2 held in mDocumentFields. The input-mode pair instead switches a flag on
 * BookmarkManager and redraws every open document.
 */
package vba.word;

import app.doc.field.CellRange;
import app.doc.field.ActionTarget2;

import app.mark.BookmarkManager;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 公文域管理
 */
public class DocumentFields extends OfficeBaseImpl {
    private static final short clsid = 0x108;

    /**
     * Backing store for every field, marker and type operation in this class; set once by the
     * constructor.
     */
    private ActionTarget2 mDocumentFields;

    public DocumentFields(Object handle, Object parent, ActionTarget2 docFields) {
        super(handle, parent);
        mDocumentFields = docFields;
    }

    /**
     * Returns the backing object directly, so callers can bypass the name checks and type mapping
     * done here.
     */
    public ActionTarget2 getMDocumentFields() {
        writeLog("DocumentFields::getMDocumentFields");
        return mDocumentFields;
    }

    /**
     * 添加域
     * @param name
     * 		域名称
     * @param range
     * 		Range 对象
     */
    public DocumentField add(String name, Range range) {
        Object ret = invoke(this, "addImpl", new Class<?>[]{String.class, Range.class}, new Object[]{name, range});
        return ret instanceof DocumentField ? (DocumentField)ret : null;
    }

    /**
     * A null name throws before anything is added. A name that exists(name) already reports also
     * throws, so names stay unique. If addField returns null, this method returns null instead of
     * a wrapper.
     */
    public DocumentField addImpl(String name, Range range) {
        writeLog("DocumentFields::add(" + name + "," + range + ")");
        if (name == null) {
            throw new MacroRunException("参数不能为空:  name");
        } else if (exists(name)) {
            throw new MacroRunException("公文域名称已存在，请重新命名");
        } else {
            // The name is passed second here, after the underlying range taken from the Range
            // argument.
            CellRange dm = mDocumentFields.addField(range.getMRange(), name);
            if (dm != null) {
                return new DocumentField(getApplication(), getParent(), this, dm);
            }
        }
        return null;
    }

    /**
     * 按序号（从 1 开始）或名称获取文档域
     * @return
     * 		文档域，不存在时为 null
     */
    public DocumentField item(Object indexName) {
        Object ret = invoke(this, "itemImpl", new Class<?>[]{Object.class}, new Object[]{indexName});
        return ret instanceof DocumentField ? (DocumentField)ret : null;
    }

    /**
     * Only String and Number arguments are handled, and any other type yields null. For a Number,
     * intValue truncates, so 2.7 selects the second field.
     */
    public DocumentField itemImpl(Object indexName) {
        writeLog("DocumentFields::item(" + indexName + ")");
        if (indexName instanceof String) { // by name
            return getDocumentField((String)indexName);
        } else if (indexName instanceof Number) { //by index
            return getDocumentField(((Number)indexName).intValue());
        }
        return null;
    }

    /**
     * A null or all-blank name returns null without fetching any fields. Otherwise the match is an
     * exact, case-sensitive equals, and the first field whose name matches wins.
     */
    private DocumentField getDocumentField(String name) {
        if (name != null && name.trim().length() != 0) {
            DocumentField[] docFields = getAllDocumentFields();
            for (int i = 0; i < docFields.length; i++) {
                if (name.equals(docFields[i].getName())) {
                    return docFields[i];
                }
            }
        }
        return null;
    }

    /**
     * Indexes are 1-based. With three fields, 1 returns element 0, 3 returns element 2, and 0 or 4
     * return null.
     */
    private DocumentField getDocumentField(int index) {
        DocumentField[] allDocumentFields = getAllDocumentFields();
        if (index < 1 || index > allDocumentFields.length) {
            return null;
        }
        return allDocumentFields[index - 1];
    }

    public int getCount() {
        Object ret = invoke(this, "getCountImpl", null, null);
        return ret instanceof Integer ? (Integer)ret : null;
    }

    /**
     * Counts the underlying fields without building wrappers, and reports 0 when the field list is
     * null.
     */
    public int getCountImpl() {
        writeLog("DocumentFields::getCount");
        CellRange[] docTagLocs = mDocumentFields.getFields();
        if (docTagLocs == null) {
            return 0;
        }
        return docTagLocs.length;
    }

    /**
     * Builds a fresh DocumentField wrapper for every underlying field on each call, so two lookups
     * of the same field return different objects. Every item lookup pays for wrapping all fields.
     * A null field list gives an empty array.
     */
    private DocumentField[] getAllDocumentFields() {
        writeLog("DocumentFields::getAllDocumentFields");
        CellRange[] docTagLocs = mDocumentFields.getFields();
        if (docTagLocs == null) {
            return new DocumentField[0];
        }
        DocumentField[] docFields = new DocumentField[docTagLocs.length];
        for (int i = 0; i < docTagLocs.length; i++) {
            docFields[i] = new DocumentField(getApplication(), getParent(), this, docTagLocs[i]);
        }
        return docFields;
    }

    /**
     * 删除域
     * @param name
     * 		要删除的域的名称
     */
    public void delete(String name) {
        invoke(this, "deleteImpl", new Class<?>[]{String.class}, new Object[]{name});
    }

    /**
     * Forwards the name unchecked; this class does not test whether the field exists before asking
     * the backing object to delete it.
     */
    public void deleteImpl(String name) {
        writeLog("DocumentFields::delete(" + name + ")");
        mDocumentFields.deleteField(name);
    }


    /**
     * 指定域名称的域是否已经存在
     * @param name
     * 		公文域/文档域名称
     * @return true：已经存在，false：不存在
     */
    public boolean exists(String name) {
        Object ret = invoke(this, "existsImpl", new Class<?>[]{String.class}, new Object[]{name});
        return ret instanceof Boolean ? (Boolean)ret : null;
    }

    /**
     * The same check that addImpl uses, through exists, to reject duplicate names.
     */
    public boolean existsImpl(String name) {
        writeLog("DocumentFields::exists(" + name + ")");
        return mDocumentFields.hasField(name);
    }

    /**
     * 打开域输入模式
     * @param enable
     * 		true：打开，false：关闭
     */
    public void setInputMode(boolean enable) {
        invoke(this, "setInputModeImpl", new Class<?>[]{boolean.class}, new Object[]{Boolean.valueOf(enable)});
    }

    /**
     * The flag is global, set on BookmarkManager rather than on this document, so it changes the
     * mode for all documents. Each open document's editor is then refreshed so the change shows at
     * once.
     */
    public void setInputModeImpl(boolean enable) {
        writeLog("Options::setInputMode(" + enable + ")");
        BookmarkManager.setGlobalEnabled(enable);
        Documents docs = ((Application)getApplication()).getDocuments();
        if (docs != null) {
            // 刷新所有已打开文档的显示
            int count = docs.getCount();
            // The Documents collection is indexed from 1 to count inclusive.
            for (int i = 1; i <= count; i++) {
                Document doc = docs.item(i);
                doc.getMDocument().getEditor().refresh();
            }
        }
    }

    /**
     * Unlike the other getters, a result that is not a Boolean maps to false rather than null.
     */
    public boolean isInputMode() {
        Object ret = invoke(this, "isInputModeImpl", null, null);
        return ret instanceof Boolean ? ((Boolean)ret).booleanValue() : false;
    }

    public boolean isInputModeImpl() {
        writeLog("Options::isInputMode()");
        return BookmarkManager.isGlobalEnabled();
    }

    public void setDocMarker(String docMarker) {
        invoke(this, "setDocMarkerImpl", new Class<?>[]{String.class}, new Object[]{docMarker});
    }

    public void setDocMarkerImpl(String docMarker) {
        writeLog("DocumentFields::setDocMarker(" + docMarker + ")");
        mDocumentFields.setDocMarker(docMarker);
    }

    public String getDocMarker() {
        Object ret = invoke(this, "getDocMarkerImpl", null, null);
        return ret instanceof String ? (String)ret : null;
    }

    public String getDocMarkerImpl() {
        writeLog("DocumentFields::getDocMarker");
        return mDocumentFields.getDocMarker();
    }

    /**
     * Stores any string as given. Use setDocumentType to accept only the sixteen listed types.
     */
    public void setDocType(String docType) {
        invoke(this, "setDocTypeImpl", new Class<?>[]{String.class}, new Object[]{docType});
    }

    public void setDocTypeImpl(String docType) {
        writeLog("DocumentFields::setDocType(" + docType + ")");
        mDocumentFields.setDocType(docType);
    }

    public String getDocType() {
        Object ret = invoke(this, "getDocTypeImpl", null, null);
        return ret instanceof String ? (String)ret : null;
    }

    public String getDocTypeImpl() {
        writeLog("DocumentFields::getDocType");
        return mDocumentFields.getDocType();
    }

    /**
     * 设置公文类型
     * 公文类型分别为：
     * 1  决议
     * 2  决定
     * 3  命令(令)
     * 4  公报
     * 5  公告
     * 6  通告
     * 7  意见
     * 8  通知
     * 9  通报
     * 10 报告
     * 11 请示
     * 12 批复
     * 13 议案
     * 14 函
     * 15 纪要
     * 16 其它
     * @param docType
     *      公文类型
     * @see #getDocumentType()
     */
    public void setDocumentType(String docType) {
        invoke(this, "setDocumentTypeImpl", new Class<?>[]{String.class}, new Object[]{docType});
    }

    /**
     * Null or blank input leaves the stored type unchanged.
     */
    public void setDocumentTypeImpl(String docType) {
        writeLog("DocumentFields::setDocumentType(" + docType + ")");
        if (docType == null || docType.trim().length() == 0) {
            return;
        }
        // 接受类型名称或两位数字编号
        String newDocType = null;
        if (docType.equals("决议") || docType.equals("01")) {
            newDocType = "决议";
        } else if (docType.equals("决定") || docType.equals("02")) {
            newDocType = "决定";
        } else if (docType.equals("命令(令)") || docType.equals("03")) {
            newDocType = "命令(令)";
        } else if (docType.equals("公报") || docType.equals("04")) {
            newDocType = "公报";
        } else if (docType.equals("公告") || docType.equals("05")) {
            newDocType = "公告";
        } else if (docType.equals("通告") || docType.equals("06")) {
            newDocType = "通告";
        } else if (docType.equals("意见") || docType.equals("07")) {
            newDocType = "意见";
        } else if (docType.equals("通知") || docType.equals("08")) {
            newDocType = "通知";
        } else if (docType.equals("通报") || docType.equals("09")) {
            newDocType = "通报";
        } else if (docType.equals("报告") || docType.equals("10")) {
            newDocType = "报告";
        } else if (docType.equals("请示") || docType.equals("11")) {
            newDocType = "请示";
        } else if (docType.equals("批复") || docType.equals("12")) {
            newDocType = "批复";
        } else if (docType.equals("议案") || docType.equals("13")) {
            newDocType = "议案";
        } else if (docType.equals("函") || docType.equals("14")) {
            newDocType = "函";
        } else if (docType.equals("纪要") || docType.equals("15")) {
            newDocType = "纪要";
        } else if (docType.equals("其它") || docType.equals("16")) {
            newDocType = "其它";
        }
        // Unrecognised input is ignored silently, so the previous type stays in place.
        if (newDocType != null) {
            mDocumentFields.setDocType(newDocType);
        }
    }

    /**
     * 获取公文类型
     * @see #setDocumentType(String)
     */
    public String getDocumentType() {
        Object ret = invoke(this, "getDocumentTypeImpl", null, null);
        return ret instanceof String ? (String)ret : null;
    }

    /**
     * Reverses the mapping in setDocumentTypeImpl: a stored name becomes its two-digit code, for
     * example 报告 gives "10".
     */
    public String getDocumentTypeImpl() {
        writeLog("DocumentFields::getDocumentType");
        String docType = mDocumentFields.getDocType();
        if (docType.equals("决议")) {
            return "01";
        } else if (docType.equals("决定")) {
            return "02";
        } else if (docType.equals("命令(令)")) {
            return "03";
        } else if (docType.equals("公报")) {
            return "04";
        } else if (docType.equals("公告")) {
            return "05";
        } else if (docType.equals("通告")) {
            return "06";
        } else if (docType.equals("意见")) {
            return "07";
        } else if (docType.equals("通知")) {
            return "08";
        } else if (docType.equals("通报")) {
            return "09";
        } else if (docType.equals("报告")) {
            return "10";
        } else if (docType.equals("请示")) {
            return "11";
        } else if (docType.equals("批复")) {
            return "12";
        } else if (docType.equals("议案")) {
            return "13";
        } else if (docType.equals("函")) {
            return "14";
        } else if (docType.equals("纪要")) {
            return "15";
        } else if (docType.equals("其它")) {
            return "16";
        }
        // Reached when the stored type is none of the sixteen names, for example a value written
        // through setDocType. The caller then gets null.
        return null;
    }

}
