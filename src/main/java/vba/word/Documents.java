/*
 * Exposes the scripting-level collection of open documents: it creates, opens, looks up, saves and
 * closes documents through the document manager reached from the AppContext2 kept in mainControl.
 * Scripts get Document wrappers in place of the platform's Document2 and DocumentBody objects.
 * Most public entry points forward by method name through invoke to a matching Impl method, and
 * the add and open forms then set the returned document's active window to state 2. Lookups and
 * new documents build their wrappers through createDocument, which keeps one wrapper per
 * DocumentBody in docMap, so repeated lookups return the same Document until closeImpl clears the
 * map. Opening a file resolves the name with checkFile, opens with message boxes silenced, applies
 * the write password and the recent-file rule, and registers a project for the opened document.
 */
package vba.word;

import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import app.bridge.DocumentActions;
import ofd.export.OfdDocument;
import app.api.office.WorkbookManager;
import tools.word.model.DocumentBody;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import vba.office.AbstractApplication;
import vba.office.COMAPIUtil;
import vba.office.OfficeBaseImpl;
import vba.office.RecentFile;
import vba.office.Utilities;

/**
 * 文档集合。<p>
 */
public class Documents extends OfficeBaseImpl {
    /**
     * 标识此类
     */
    private static final short clsid = 54;

    /**
     * 平台主控制类
     */
    private AppContext2 mainControl;

    /**
     * this map maintains one-to-one mapping between
     * a document body and its VBA wrapper (Document).
     */
    protected HashMap docMap;

    /**
     * 提示关闭文档时的返回值
     */
    private transient Object result;

    /**
     * 构造器
     * @param application
     * @param main
     */
    public Documents(Object application, AppContext2 main) {
        super(application, application);
        this.mainControl = main;
        // Starts empty; createDocument adds one Document per DocumentBody, and closeImpl empties
        // it after each document it closes.
        docMap = new java.util.HashMap();
    }

    /**
     * Wraps the first body of a workbook. The workbook is cast to Document2, so a Workbook2 that
     * is not a Document2 fails here with ClassCastException. A null workbook or a null first body
     * gives null.
     */
    public Document getDocument(Workbook2 main) {
        writeLog("Documents::getDocument(" + ((main == null) ? "null" : main.getLocation()) + ")");

        if (main == null) {
            return null;
        } else {
            DocumentBody docBody = main.getBodyManager().getBodies()[0];
            if (docBody != null) {
                return createDocument((Document2) main, docBody);
            } else {
                return null;
            }
        }
    }

    /**
     * Finds the owning workbook through the body's editor and returns a wrapper only if that exact
     * body object, compared with ==, is among the workbook's bodies. A null body, a null body
     * array or a body that is not found all yield null.
     */
    public Document getDocument(DocumentBody body) {
        writeLog("Documents::getDocument(" + ((body == null) ? "null" : body.getDocumentInfo().getName()) + ")");

        if (body == null) {
            return null;
        } else {
            Workbook2 wb = body.getEditor().getOwner().getWorkbook();
            DocumentBody[]  bodys = wb.getBodyManager().getBodies();
            if (bodys != null){

                boolean issame = false;
                for (int ii = 0; ii < bodys.length; ii++){
                    if (bodys[ii] == body){
                        issame = true;
                        break;
                    }
                }
                if (issame){
                    return createDocument((Document2) wb, body);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * 获取活动文档
     *
     * @return Document 活动文档
     */
    public Document getActiveDocument() {
        writeLog("Documents::getActiveDocument");

        // Uses the manager's current document and that document's active body; if either is
        // missing the result is null.
        Document2 wb = mainControl.getDocumentManager().getCurrent();
        if (wb != null) {
            DocumentBody docBody = wb.getBodyManager().getActiveBody();
            if (docBody != null) {
                return createDocument(wb, docBody);
            }
        }

        return null;
    }

//-------------------------------------------- function ------------------------------------------------------------//
    /**
     * 增加一个新的空文档
     * @return Document 新建的文档
     */
    public Document add() {
        // Goes through invoke to the no-argument addImpl, which calls the typed four-argument add,
        // so the window state is still set on this path.
        return (Document) invoke(this, "addImpl", null, null);
    }

    /**
     * 增加一个新的空文档
     * @return Document 新建的文档
     */
    public Document addImpl() {
        writeLog("Documents::add");

        // Defaults: no template name (a blank document from newFromTemplate), asTemplate false,
        // documentType -1, visible true.
        return add(null, false, -1, true);
    }

    /**
     * 增加一个新的空文档
     * @param docName 所使用的模板文件名
     * @param asTemplate 标志是否同时打开模板文件
     * @param documentType 文档类型
     * @param visible  标志是否使文档可见
     * @return Document 新建的文档
     */
    public Document add(String docName, boolean asTemplate, int documentType, boolean visible) {
        // Boxes the primitives so that invoke can match the four Object parameters of addImpl.
        Document doc = (Document)invoke(this, "addImpl", new Class[] {Object.class, Object.class, Object.class,
                                                                      Object.class},
                                        new Object[] {docName, Boolean.valueOf(asTemplate),
                                        new Integer(documentType), Boolean.valueOf(visible)});

        // The state is set only when a document came back and it has an active window; a null
        // result is returned unchanged.
        Window w = (doc != null) ? doc.getActiveWindow() : null;
        if (w != null) {
            w.setState(2);
        }

        return doc;
    }

    /**
     * 增加一个新的空文档
     * @param docName 所使用的模板文件名
     * @param asTemplate 标志是否同时打开模板文件
     * @param documentType 文档类型
     * @param visible  标志是否使文档可见
     * @return Document 新建的文档
     */
    public Document add(Object docName, Object asTemplate, Object documentType, Object visible) {
        // Passes the arguments on as given; addImpl does the type checks and applies the defaults.
        Document doc = (Document)invoke(this, "addImpl", new Class[] {Object.class, Object.class, Object.class,
                                                                      Object.class},
                                        new Object[] {docName, asTemplate, documentType, visible});


        Window w = (doc != null) ? doc.getActiveWindow() : null;
        if (w != null) {
            w.setState(2);
        }
        return doc;
    }

    /**
     * 增加一个新的空文档
     * @param docName 所使用的模板文件名
     * @param asTemplate 标志是否同时打开模板文件
     * @param documentType 文档类型
     * @param visible 标志是否使文档可见
     * @return Document 新建的文档
     */
    public Document addImpl(Object docName, Object asTemplate, Object documentType,
                            Object visible) {

        writeLog("Documents::add(" + docName + "," + asTemplate + "," + documentType + "," + visible + ")");

        // Any non-null name is converted with String.valueOf, so a non-string argument is used in
        // its toString form.
        String tem = (docName != null) ? String.valueOf(docName) : null;

        // Arguments of an unexpected type fall back to defaults: asTemplate false, type 0, visible
        // true. Example: visible passed as Integer -1 is not a Boolean, so it counts as true, and
        // so does 0.
        boolean temb = asTemplate instanceof Boolean ? ((Boolean) asTemplate).booleanValue() : false;
        int type = documentType instanceof Number ? ((Number) documentType).intValue() : 0;
        boolean vis = visible instanceof Boolean ? ((Boolean) visible).booleanValue() : true;

        Document doc = null;

        Workbook2 wb = null;
        // A blank or whitespace-only name skips the template step and falls through to a new blank
        // document below.
        if (tem != null && tem.trim().length() > 0 ) {
            // The name is looked up first among the application's templates; only when no template
            // matches is it treated as a file location.
            Template template = ((Application)getApplication()).getTemplates().getItem(tem);
            if (template != null) {
                // With asTemplate false the template's own openAsDocument result is returned
                // directly, which skips the wrapping, refresh and focus steps at the end of this
                // method.
                if (!temb) {
                    return template.openAsDocument();
                } else {
                    try {
                        // With asTemplate true the template file itself is opened by its full
                        // name; any exception returns null, with no fallback to a blank document.
                        wb = mainControl.getDocumentManager().open(template.getFullName(), 0, 1);
                    } catch (Exception e) {
                        return null;
                    }
                }
            } else {

                // An unknown name is treated as a location: Utilities.download resolves it to a
                // local path, and that path is then opened as a template.
                String docAbsoluteName = Utilities.download( String.valueOf(tem) );
                wb = mainControl.getDocumentManager().openTemplateAs(docAbsoluteName, 1);
            }
        }

        // Reached when no name was given or an open above returned null, so a null result from the
        // template opens still produces a blank document.
        if (wb == null) {
            wb = mainControl.getDocumentManager().newFromTemplate(1);
        }

        if (wb == null) {
            return null;
        } else {

            // Only the first body is wrapped; a null or empty body array leaves doc null, and the
            // method returns null.
            DocumentBody[] bodys = wb.getBodyManager().getBodies();

            if (bodys != null && bodys.length > 0) {
                DocumentBody docBody = bodys[0];
                if (docBody != null) {
                    doc = createDocument((Document2) wb, docBody);
                }
            }

            if (doc != null) {
                doc.refresh();
            }

            // Refresh runs for every wrapped document, but focus is requested only when visible
            // resolved to true.
            if (doc != null && vis) {
                doc.requestFocus();
            }

            return doc;
        }
    }

    /**
     * 保存集合中的所有文档
     * @param saveChanges 标志是否允许对文档所作的更改
     * @param originalFormat 文档已有的保存格式
     */
    public void save(Object saveChanges, Object originalFormat) {
        invoke(this, "saveImpl",
               new Class[] {Object.class, Object.class},
               new Object[] {saveChanges, originalFormat});
    }

    /**
     * 保存集合中的所有文档
     * @param saveChanges 标志是否允许对文档所作的更改
     * @param originalFormat 文档已有的保存格式
     */
    public void saveImpl(Object saveChanges, Object originalFormat) {
        writeLog("Documents::save(" + saveChanges + "," + originalFormat + ")");

        int origination = originalFormat instanceof Number ? ((Number) originalFormat).intValue() : 0;
        // saveChanges counts only as a Boolean; anything else, including numeric VBA constants,
        // gives false, and that flag is passed to every document's save.
        boolean asPrompt = saveChanges instanceof Boolean ? ((Boolean) saveChanges).booleanValue() : false;

        try {
            // Saves each document the manager holds, in array order. An exception from any
            // document stops the loop, leaves the remaining documents unsaved, and is not reported
            // to the caller.
            Document2[] bws = mainControl.getDocumentManager().getAll();
            for (int i = 0; i < bws.length; i++) {
                bws[i].save(asPrompt);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 关闭集合中的所有文档
     * @param saveChanges 指定关闭文档时是否保存更改
     * @param originalFormat 文档的保存格式
     * @param routeDocument 标志是否在关闭之前邮寄文档
     */
    public void close(Object saveChanges, Object originalFormat, Object routeDocument) {
        invoke(this, "closeImpl",
               new Class[] {Object.class, Object.class, Object.class},
               new Object[] {saveChanges, originalFormat, routeDocument});
    }

    /**
     * 关闭集合中的所有文档
     * @param saveChanges 指定关闭文档时是否保存更改
     * @param originalFormat 文档的保存格式
     * @param routeDocument 标志是否在关闭之前邮寄文档
     */
    public void closeImpl(Object saveChanges, Object originalFormat, Object routeDocument) {

        writeLog("Documents::close(" + saveChanges + "," + originalFormat + "," + routeDocument + ")");

        // A missing or non-numeric saveChanges defaults to -1, so it behaves like -1: changed
        // documents are saved before closing.
        int saveOption = saveChanges instanceof Number ? ((Number) saveChanges).intValue() : -1;
        int origination = originalFormat instanceof Number ? ((Number) originalFormat).intValue() : 0;
        boolean asPrompt = routeDocument instanceof Boolean ? ((Boolean) routeDocument).booleanValue() : false;

        // Only 0 turns off all saving: check is false, and every document goes straight to the
        // plain close without being saved.
        boolean check = saveOption != 0;

        Document2[] bws = mainControl.getDocumentManager().getAll();
        for (int i = 0; i < bws.length; i++) {
            if (check) {
                try {
                    // -1 saves modified documents, other non-zero values close with a prompt
                    if (saveOption != -1) {
                        // For these values the document's closeWithPrompt does the closing, so the
                        // loop moves on without reaching the plain close below; result holds only
                        // the return value from the last such document.
                        result = bws[i].closeWithPrompt(true);
                        continue;
                    }
                    // With -1, a changed document whose save(true) returns false is left open,
                    // while an unchanged or successfully saved one goes on to close. Example:
                    // three documents where only the second is changed and its save fails; the
                    // first and third close and the second stays open.
                    if (bws[i].isChanged() && !bws[i].save(true)) {
                        continue;
                    }
                } catch (Exception e) {
                    // After an exception the trace is printed and the document still falls through
                    // to the plain close below, without being saved.
                    e.printStackTrace();
                }
            }

            bws[i].close(false, true);
            // The whole wrapper cache is emptied after each close, so wrappers for documents that
            // remain open are dropped too, and later lookups build new Document objects for them.
            docMap.clear();
        }
    }

    /**
     * 判断是否可签出文档
     * @param fileName 文档编号
     * @return boolean 是否可签出
     */
    public boolean canCheckOut(String fileName) {
        // Unboxes the Boolean that comes back from invoke; canCheckOutImpl as written always
        // answers false.
        return ((Boolean) invoke(this, "canCheckOutImpl", new Class[] {String.class}, new Object[] {fileName})).booleanValue();
    }

    /**
     * 判断是否可签出文档
     * @param fileName 文档编号
     * @return boolean 是否可签出
     */
    public boolean canCheckOutImpl(String fileName) {
        writeLog("Documents::canCheckOut(" + fileName + ")");

        return false;
    }

    /**
     * 签出文档
     * @param fileName 文档编号
     */
    public void checkOut(String fileName) {
        invoke(this, "checkOutImpl", new Class[] {String.class}, new Object[] {fileName});
    }

    /**
     * 签出文档
     * @param fileName 文档编号
     */
    public void checkOutImpl(String fileName) {
        writeLog("Documents::checkOut(" + fileName + ")");
    }

    /**
     * 获取集合中的文档数目
     *
     * @return int 集合中的文档数目
     */
    public int getCount() {
        writeLog("Documents::getCount");

        // Counts every document the manager holds, while item clamps a numeric index against the
        // visible binders list instead.
        return mainControl.getDocumentManager().getCount();
    }

    /**
     * 通过指定文档的名称或序号来返回集合中的文档
     * @param index 文档的名称或序号
     * @return Document 此文档
     */
    public Document item(Object index) {

        writeLog("Documents::item(" + index + ")");

        // A null index returns null before the document manager is consulted.
        if (index == null) {
            return null;
        }

        ConfigStore main = mainControl.getDocumentManager();
        if (main != null) {

            Document2 w = null;
            if (index instanceof Number) {
                int pos = ((Number) index).intValue();

                int wbcount = main.getVisibleBinders().size();

                // The position is clamped into 1..wbcount and counted from the end of the visible
                // list. With 3 visible binders, index 1 picks element 2, index 3 picks element 0,
                // index 7 is clamped to 3 and also picks element 0, and index 0 is raised to 1 and
                // picks element 2.
                if (pos < 1) {
                    pos = 1;
                } else if (pos > wbcount) {
                    pos = wbcount;
                }

                w = (Document2) main.getVisibleBinders().get(Integer.valueOf(wbcount - pos).intValue());

            } else
                if (index instanceof String) {
                    // Each document in getAll order is tested on its title, then on its location;
                    // the first document matching either one wins, and the comparison is exact and
                    // case-sensitive.
                    String n = (String) index;

                    Document2[] doces = main.getAll();
                    for (int i = 0; i < doces.length; i++) {
                        if (((Document2)doces[i]).getTitle().equals(n)) {
                            w = (Document2) doces[i];

                            break;

                        } else if (((Document2)doces[i]).getTitle().equals(n)){
                            w = (Document2) doces[i];

                            break;
                        } else if (((Document2)doces[i]).getLocation().equals(n)){
                            w = (Document2) doces[i];

                            break;
                        }
                    }
                } else
                    if (index instanceof Document2) {
                        // A Document2 argument is returned only if that same object is in the
                        // visible binders list; otherwise the result stays null.
                        Document2 wb = (Document2) index;
                        Vector bodys = main.getVisibleBinders();
                        for (int i = 0; i < bodys.size(); i++) {
                            Document2 temp = (Document2) bodys.get(i);
                            if (wb == temp) { //判断这个文档是不是在当前的文档集合里面，如果在，才返回
                                w = (Document2) temp;
                            }
                        }
                    }
            if (w != null) {
                // The first body is wrapped through createDocument, so repeated calls for the same
                // document return the cached wrapper while docMap still holds it.
                DocumentBody[] docBodys = w.getBodyManager().getBodies();
                if (docBodys != null && docBodys.length > 0){
                    DocumentBody docBody = docBodys[0];
                    return createDocument(w, docBody);
                }
            }

        }

        return null;
    }

    /**
     * 打开指定的文档
     * @param filePath 文件绝对路径
     * @return Document 集合中新增加的文档
     */
    public Document open(String filePath) {
        // Reaches openImpl(String), which calls the typed sixteen-argument open; that method in
        // turn goes back through invoke to the Object form of openImpl.
        return (Document) invoke(this, "openImpl", new Class[] {String.class}, new Object[] {filePath});
    }

    /**
     * 打开指定的文档
     * @param filePath 文件绝对路径
     * @return Document 集合中新增加的文档
     */
    public Document openImpl(String filePath) {

        writeLog("Documents::open(" + filePath + ")");

        // Defaults: visible false (open operation 0), addToRecent false (so the matching recent
        // entry is removed), no passwords, format 1, confirmConversion 1, and origination true, so
        // the opened document is given focus.
        return open(filePath,
                    false,
                    false,
                    false,
                    null,
                    null,
                    false,
                    null,
                    null,
                    1,
                    1,
                    true,
                    false,
                    1,
                    false,
                    false);
    }

    /**
     * 打开指定的文档
     * @param filePath 文件路径
     * @param readOnly 未使用
     * @param visible  标志文件是否在只读状态下打开
     * @param readOnlyRecommended 标志是否将此文档保留在最近使用过的文件列表
     * @param passwordDocument 包含打开文档时必需输入的密码
     * @param passwordTemplate 包含附加的模板时必需输入的密码
     * @param revert 标志是否打开模板的一个新副本
     * @param writePasswordDocument 文档的写保护密码
     * @param writePasswordTemplate 模板的写保护密码
     * @param format 标识要打开的文档的格式的常量
     * @param confirmConversion 标志是否显示确定文档转换格式的对话框
     * @param origination 标志文档是否可见
     * @param openConflictDocument 标志是否要打开包含解决冲突所需信息的文档
     * @param openAndRepair 标志是否以修复方式打开
     * @param documentDirection 文档方向
     * @param noEncodingDialog 标志是否显示对话框
     * @return Document 集合中新增加的文档
     */
    public Document open(String filePath, boolean readOnly, boolean visible, boolean readOnlyRecommended,
                         String passwordDocument,
                         String passwordTemplate, boolean revert, String writePasswordDocument, String writePasswordTemplate,
                         int format, int confirmConversion, boolean origination,
                         boolean openConflictDocument, int openAndRepair, boolean documentDirection, boolean noEncodingDialog) {

        // Boxes all sixteen values so that invoke can match the Object form of openImpl; the
        // window state is set afterwards as in add.
        Document doc = (Document) invoke(this, "openImpl", new Class[] {Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class},
                                         new Object[] {filePath, Boolean.valueOf(readOnly), Boolean.valueOf(visible),
                                                       Boolean.valueOf(readOnlyRecommended),
                                                       passwordDocument, passwordTemplate, Boolean.valueOf(revert),
                                                       writePasswordDocument, writePasswordTemplate, new Integer(format),
                                                       new Integer(confirmConversion),
                                                       Boolean.valueOf(origination),
                                                       Boolean.valueOf(openConflictDocument),
                                                       new Integer(openAndRepair), Boolean.valueOf(documentDirection),
                                                       Boolean.valueOf(noEncodingDialog)});

        Window w = (doc != null) ? doc.getActiveWindow() : null;
        if (w != null) {
            w.setState(2);
        }

        return doc;
    }

    /**
     * 打开指定的文档
     * @param filePath 文件路径
     * @param readOnly 未使用
     * @param visible  标志文件是否在只读状态下打开
     * @param addToRecent 标志是否将此文档保留在最近使用过的文件列表
     * @param passwordDocument 包含打开文档时必需输入的密码
     * @param passwordTemplate 包含附加的模板时必需输入的密码
     * @param revert 标志是否打开模板的一个新副本
     * @param writePasswordDocument 文档的写保护密码
     * @param writePasswordTemplate 模板的写保护密码
     * @param format 标识要打开的文档的格式的常量
     * @param confirmConversion 标志是否显示确定文档转换格式的对话框
     * @param origination 标志文档是否可见
     * @param openConflictDocument 标志是否要打开包含解决冲突所需信息的文档
     * @param openAndRepair 标志是否以修复方式打开
     * @param documentDirection 文档方向
     * @param noEncodingDialog 标志是否显示对话框
     * @return Document 集合中新增加的文档
     */
    public Document open(Object filePath, Object readOnly, Object visible, Object addToRecent, Object passwordDocument,
                         Object passwordTemplate, Object revert, Object writePasswordDocument, Object writePasswordTemplate,
                         Object format, Object confirmConversion, Object origination,
                         Object openConflictDocument, Object openAndRepair, Object documentDirection, Object noEncodingDialog) {

        // Forwards the arguments as given; the Object openImpl accepts both Boolean and numeric
        // forms for the flag arguments.
        Document doc = (Document) invoke(this, "openImpl", new Class[] {Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class, Object.class, Object.class,
                                                                        Object.class},
                                         new Object[] {filePath, readOnly, visible, addToRecent, passwordDocument,
                                                       passwordTemplate, revert, writePasswordDocument,
                                                       writePasswordTemplate, format, confirmConversion,
                                                       origination, openConflictDocument, openAndRepair,
                                                       documentDirection, noEncodingDialog});

        Window w = (doc != null) ? doc.getActiveWindow() : null;
        if (w != null) {
            w.setState(2);
        }

        return doc;
    }

    /**
     * 打开指定的文档
     * @param filePath 文件路径
     * @param readOnly 未使用
     * @param visible  标志文件是否在只读状态下打开
     * @param addToRecent 标志是否将此文档保留在最近使用过的文件列表
     * @param passwordDocument 包含打开文档时必需输入的密码
     * @param passwordTemplate 包含附加的模板时必需输入的密码
     * @param revert 标志是否打开模板的一个新副本
     * @param writePasswordDocument 文档的写保护密码
     * @param writePasswordTemplate 模板的写保护密码
     * @param format 标识要打开的文档的格式的常量
     * @param confirmConversion 标志是否显示确定文档转换格式的对话框
     * @param origination 标志文档是否可见
     * @param openConflictDocument 标志是否要打开包含解决冲突所需信息的文档
     * @param openAndRepair 标志是否以修复方式打开
     * @param documentDirection 文档方向
     * @param noEncodingDialog 标志是否显示对话框
     * @return Document 集合中新增加的文档
     */
    public Document openImpl(Object filePath, Object readOnly, Object visible, Object addToRecent,
                             Object passwordDocument, Object passwordTemplate,
                             Object revert, Object writePasswordDocument, Object writePasswordTemplate, Object format,
                             Object confirmConversion, Object origination, Object openConflictDocument,
                             Object openAndRepair, Object documentDirection, Object noEncodingDialog) {

        writeLog("Documents::open(" + filePath + "," + readOnly + "," + visible + "," + addToRecent + "," +
                 passwordDocument +
                 "," + passwordTemplate + "," + revert + "," + writePasswordDocument + "," +
                 writePasswordTemplate +
                 "," + format + "," + confirmConversion + "," + origination + "," + openConflictDocument + "," +
                 openAndRepair +
                 "," + documentDirection + "," + noEncodingDialog + ")");

        // A non-String path becomes null and is still passed on to checkFile and to the manager's
        // open.
        String fileName = (filePath instanceof String) ? String.valueOf(filePath) : null;

        boolean readOnlyv = (readOnly instanceof Boolean) ? ((Boolean) readOnly).booleanValue() : false;
        // visible accepts a Boolean or a Number, where both 1 and -1 (the VBA True value) mean
        // true; 0, null or any other type means false.
        boolean isvisable = false;
        if (visible instanceof Boolean){
            isvisable = ((Boolean)visible).booleanValue();
        } else if(visible instanceof Number){
            isvisable = (((Number)visible).intValue() == 1 || ((Number)visible).intValue() == -1) ? true : false;
        }

        // addToRecent follows the same rule and also defaults to false, so leaving it out removes
        // the recent-file entry below.
        boolean isAddToRecent = false;
        if (addToRecent instanceof Boolean){
            isAddToRecent = ((Boolean)addToRecent).booleanValue();
        } else if(addToRecent instanceof Number){
            isAddToRecent = (((Number)addToRecent).intValue() == 1 || ((Number)addToRecent).intValue() == -1) ? true : false;
        }

        String pd = (passwordDocument instanceof String) ? String.valueOf(passwordDocument) : null;
        String pt = (passwordTemplate instanceof String) ? String.valueOf(passwordTemplate) : null;
        String wpd = (writePasswordDocument instanceof String) ? String.valueOf(writePasswordDocument) : null;
        String wpt = (writePasswordTemplate instanceof String) ? String.valueOf(writePasswordTemplate) : null;

        int formatType = 0;
        if (revert instanceof Boolean){
            ((Boolean)revert).booleanValue();
        } else if(revert instanceof Number){
            int revertValue = (((Number)revert).intValue() != 1 && ((Number)revert).intValue() != -1) ? 0 : 1;
        }

        // origination follows the same Boolean or 1/-1 rule but defaults to true. True leads to
        // focusing the opened document; false hides its window and restores the earlier active
        // window.
        boolean noShow = true;
        if (origination instanceof Boolean){
            noShow = ((Boolean)origination).booleanValue();
        } else if(origination instanceof Number){
            noShow = (((Number)origination).intValue() == 1 || ((Number)origination).intValue() == -1) ? true : false;
        }
        // visible selects the operation code passed to the manager's open: 2 when true, 0
        // otherwise.
        int openOperation = isvisable ? 2 : 0;

        Document doc = null;

        // Resolves the name to a local path before opening; when no file is found, a path under
        // the file-open directory or the original name is used.
        fileName = checkFile(fileName);

        // Remembered before opening so it can be reactivated if the new document is hidden.
        Window oldActiveWindow = ((Application)getApplication()).getActiveWindow();

        try {
            // Message boxes are switched to silent for the manager's open call and set back to
            // their earlier state right after it.
            boolean oldFlag = MessageBox.isSilent();
            MessageBox.setSilent(true);
            writeLog("Documents::open()::openWorkbook()::start");
            Document2 iWorkbook = mainControl.getDocumentManager().open(fileName, openOperation, 1);
            writeLog("Documents::open()::openWorkbook()::binder=" + iWorkbook);
            MessageBox.setSilent(oldFlag);

            // create document
            if(iWorkbook != null){
                writeLog("Documents::open()::createDocument()::start");
                // The wrapper is built for the first body of the opened document and then gets the
                // write password, if one was given as a String.
                doc = createDocument(iWorkbook, (iWorkbook.getBodyManager().getBodies()[0]));
                writeLog("Documents::open()::createDocument()::doc=" + doc);
                if (wpd != null){
                    doc.setWritePassword(wpd);
                }
            }

            // RecentFile
            if(!isAddToRecent){
                // When addToRecent is false, the first entry of the recent-file list is deleted if
                // the opened path ends with that entry's name.
                RecentFile file = ((Application)getApplication()).getRecentFiles().getItem(1);

                if(file != null && fileName.endsWith(file.getName())){
                    file.delete();
                }
            }
            // project
            if(iWorkbook != null){
                writeLog("Documents::open()::createProject()::start");
                // A project is created through the environment's project manager under the opened
                // document's project name.
                mainControl.getEnvironment().getProjectManager().createProject(iWorkbook.getProjectName(), iWorkbook);
                writeLog("Documents::open()::createProject()::end");
            }

            // With origination false the new window is hidden and the document marked saved; the
            // earlier active window is reactivated even if the new document had no active window.
            if (doc != null && !noShow ) {
                Window w = doc.getActiveWindow();
                if (w != null) {
                    w.setVisible(false);
                    doc.setSaved(true);
                }
                if(oldActiveWindow != null){
                    oldActiveWindow.activate();
                }
            }

            if (doc != null && noShow) {
                doc.requestFocus();
            }

        } catch (Exception e) {
            // Any exception is logged, and the method returns whatever doc held at that point,
            // which can already be a wrapper if the failure came after createDocument.
            writeLog("Documents::open()::Exception");
            ErrorLog.log(e);
        }

        writeLog("Documents::open()::doc=" + doc);

        return doc;
    }

    /**
     * 检查文件是否存在，若存在则返回绝对路径，否则返回文件打开目录下的路径
     * @param filePath 文件绝对路径
     * @return String filePath 文件绝对路径
     */

    private String checkFile(String filePath) {
        try {
            // downloadToTemp turns the given location into a local path; a null result or an
            // exception leaves the input unchanged as the return value.
            String absPath = DocumentActions.downloadToTemp(filePath, true);
            if (absPath != null) {
                //file is existence, return absolute path
                File f = new File(absPath);
                // An existing file yields its absolute path.
                if (f.exists()) {
                    return f.getAbsolutePath();

                }else {
                    // Otherwise the name is placed under the application's file-open directory,
                    // adding a separator only when the directory lacks a trailing one. Example:
                    // directory docs and name a.doc give docs/a.doc where the separator is /. With
                    // no such directory the original argument is returned.
                    File ff = ((Application)getApplication()).getFileOpenDirectory();
                    if (ff == null) {
                        return filePath;
                    } else {
                        String dir = ff.getPath();
                        if (dir.endsWith(File.separator)) {
                            return dir + absPath;
                        } else {
                            return dir + File.separator + absPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * 移除所有文档的监听器
     */
    public void removeAllDocumentListeners(){
        invoke(this, "removeAllDocumentListenersImpl", null, null);
    }

    /**
     * 移除所有文档的监听器
     */
    public void removeAllDocumentListenersImpl(){
        // The int position is boxed to an Integer, so item takes its numeric branch, and positions
        // above the visible count are clamped to the last one.
        int count = this.getCount();
        for(int i = 1; i <= count; i++){
            Document doc = this.item(i);
            if(doc != null){
                doc.removeAllListeners();
            }
        }

    }

    /**
     * Cache doBody-doc pair.
     * @param iWorkbook The workbook owning the doc body.
     * @param doBody The passed-in doc body.
     */
    private synchronized Document createDocument(Document2 iWorkbook, DocumentBody doBody) {
        // A null body returns null and nothing is cached.
        if (doBody == null) {
            return null;
        }

        // The body object is the map key, so each body keeps one wrapper while it stays in the
        // map. The method is synchronized, so two threads cannot build separate wrappers for the
        // same body.
        Document doc = (Document) docMap.get(doBody);
        if (doc == null) {
            Application app = (Application) getApplication();
            doc = new Document(getApplication(), this, iWorkbook, doBody);
            // The wrapper's ID is the current time in milliseconds at the moment it is built.
            doc.setID(java.lang.System.currentTimeMillis());
            // When the COM API is enabled, a native handle is created and stored on both the
            // wrapper and the platform document. A failure is logged, and the wrapper is still
            // cached, without a handle.
            if (app.getMainControl().getEnvironment().isComApiEnabled()) {
                try {
                    int nHandle = COMAPIUtil.createHandle(app.getMainControl(),
                                                          1,
                                                          1,
                                                          -1,
                                                          app.getGlobalInfo(),
                                                          doc);
                    doc.setNativeHandle(nHandle);
                    iWorkbook.setHandleId(nHandle);
                } catch (Exception e) {
                    writeLog("Documents::createDocument()::Exception");
                    ErrorLog.log(e);
                }
            }
            // in any cases, put the doc into cache.
            docMap.put(doBody, doc);
        }
        return doc;
    }

    /**
     * 根据传入的文件URL 地址打开文件，形成文档
     * @param url 文件的网络地址
     * @param type 文档名称，为空时使用当前时间
     * @return 成功返回true，失败返回false
     */
    public boolean openFileFromURL(String url,String type){
        // Fetches the bytes and hands them to openFileFromByteArray; a null array from the fetch
        // is passed along as is.
        byte[] buf = ((Application) getApplication()).getByteArrayFromURL(url);
        return openFileFromByteArray(buf,type);
    }


    /**
     * 根据传入的byte[]实例打开文件，形成文档
     * @param buf 文件内容
     * @param type 文档名称，为空时使用当前时间
     * @return 成功返回true，失败返回false
     */
    public boolean openFileFromByteArray(byte[] buf,String type){
        try{
            Application app = (Application) getApplication();
            AppContext2 main = app.getMainControl();

            if (buf != null) {
                // The bytes are checked for OFD content: a check result of 38 sets the
                // WorkbookType property to 8, and any other result sets it to null. A null buffer
                // leaves the property untouched.
                int bType = OfdDocument.checkOfdBytes(buf);
                main.putProperty("WorkbookType", bType == 38 ? Integer.valueOf(8) : null);
            }

            WorkbookManager configMgr = main.getDocumentManager();

            // A null or empty name is replaced by the current time in milliseconds, so every
            // byte-array open gets a name.
            if (type == null || type.equals("")) {
                type = String.valueOf(java.lang.System.currentTimeMillis());
            }
            // Success means a wrapper could be made from the opened workbook's first body; any
            // exception is logged and reported as false.
            Workbook2 wb = configMgr.openBytes(buf,type);
            app.getMainFrame().requestFocus();
            return getDocument(wb) != null;

        } catch(Exception e) {
            ErrorLog.log(e);
            return false;
        }
    }

    /**
     * 打开在HTTP 地址中指定的文档。
     * @param url 文档地址
     * @param id 文档标识
     * @param type 打开文档的格式
     * @return 成功返回打开后的活动文档，失败返回null
     */
    public Document openFromUrl(String url, String id, String type){

        return (Document)invoke(this,"openFromUrlImpl",
                                new Class[]{String.class, String.class, String.class},
                                new Object[]{url, id, type});
    }

    /**
     * 打开在HTTP 地址中指定的文档。
     * @param url 文档地址
     * @param id 文档标识
     * @param type 打开文档的格式
     * @return 成功返回打开后的活动文档，失败返回null
     */
    public Document openFromUrlImpl(String url, String id, String type){
        writeLog("Documents::openFromUrl(" + url + "," + id + "," + type + ")");
        // The common plugin object does the opening. On success the result is whatever
        // getActiveDocument reports afterwards; otherwise it is null.
        boolean result =  ((AbstractApplication) this.getApplication()).getCommonPluginObject().openFromUrl( url,  id,
                                                                               type);
        writeLog("Documents::openFromUrl()::value=" + result);
        if(result){
             return this.getActiveDocument();
        } else {
            return null;
        }

    }
}
