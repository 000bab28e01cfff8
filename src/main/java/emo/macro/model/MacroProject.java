/*
 * Keeps the bookkeeping of one document's macro project: name lists of forms, standard modules and
 * class modules, a map from names or synthetic keys to slot numbers in a DoorData container, and a
 * map from form names to code names. Creating methods pick free default names, take slot
 * nextIndex(), store objects in columns 1 and 2 of that slot and record the slot in indexByName.
 * Class modules are backed by files addressed by path. writeSegmentHeader writes this metadata and
 * writeSegment reads it back in the same order. Most DoorsObject callbacks do nothing.
 */
package emo.macro.model;

import app.desktop.code.editor.FormCodeEditor;
import app.macro.ide.core.MacroFileUtil;
import app.office.color.BitFlags;
import app.desktop.AppContext2;
import app.macro.util.StringUtils2;
import app.dalsavia.RecordStream;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.macro.modules.form.TitledForm;
import emo.system.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.Document;

/**
 * Holds names and slot numbers only; the forms, modules and sheet objects live in the container's
 * slots.
 */
public class MacroProject implements DoorsObject {

    /**
     * Storage whose slots, addressed by number and column 1 or 2, hold the project's objects;
     * nextIndex derives new slot numbers from its width.
     */
    private DoorData container;
    private Document2 document;

    // 工程名称
    private String projectName = "\u5de5\u7a0b";

    private String description = "";

    // 工程是否受保护
    private boolean protectedProject;

    // 工程帮助文件
    private String helpFile = "";

    // 工程是否已更改
    private boolean modified;

    // 对应宏工程的实际路径名称列表
    protected String[] nameParts = new String[0];

    // 宏工程的源文件路径
    private String sourcePath = "";

    // 保存编辑区的表单名称列表
    private Vector formNames;

    // 保存宏模块名称列表
    private Vector moduleNames;

    // 类模块名称列表
    private Vector classNames;

    // 文档组件名称索引和窗体文件索引
    protected HashMap indexByName;

    /**
     * Maps each form name to its code name; its keys must also be in formNames, since reading
     * drops any others.
     */
    private HashMap formCodeNames;

    /**
     * Returns null; copies are made with the three-argument constructor instead.
     */
    @Override
    public Object clone() {
        return null;
    }

    /**
     * These DoorsObject hooks do nothing; the project's state is saved and loaded only through
     * writeSegmentHeader and writeSegment.
     */
    @Override
    public void adjustAfterOpen(DoorData data, int i, int j) {
    }

    @Override
    public void adjustAfterSave(DoorData data, int i, int j) {
    }

    @Override
    public void adjustBeforeSave(DoorData data, int i, int j) {
    }

    @Override
    public long getCountOf(int i, int j, int k, int l, long l1) {
        return 0L;
    }

    @Override
    public void apply(DoorData data, int i, int j) {
    }

    @Override
    public DoorsObject clone(DoorData data, int i, DoorData data1, int j, int k) {
        return null;
    }

    @Override
    public long getSentinel() {
        return -10000;
    }

    @Override
    public long getLongValue(int i) {
        return 0L;
    }

    @Override
    public int getDoorsObjectType() {
        return 10;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 10;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void blend(DoorData data, int i, DoorData data1, int j, int k, int l) {
    }

    @Override
    public void setTimestamp(long l) {
    }

    @Override
    public byte[] getBytes(DoorData data, int i) {
        return null;
    }

    /**
     * Leaves container, document and every collection except nameParts null. writeSegment fills
     * the collections, but methods that use container or document need the other constructor.
     */
    public MacroProject() {
    }

    /**
     * When obj is a MacroProject its lists and maps are taken by reference, because its getters
     * return its own fields, so edits through either project show in both. Otherwise empty
     * collections are created. container and document always come from the arguments.
     */
    public MacroProject(DoorData data, Object obj, Document2 doc) {
        container = data;
        document = doc;
        if (obj != null && obj instanceof MacroProject) {
            MacroProject proj = (MacroProject) obj;
            formNames = proj.getFormNames();
            indexByName = proj.getIndexByName();
            moduleNames = proj.getModuleNames();
            projectName = proj.getProjectName();
            sourcePath = proj.getSourcePath();
            nameParts = proj.nameParts;
            sourcePath = StringUtils2.normalizePath(sourcePath);
            modified = proj.isModified();
            description = proj.getDescriptionText();
            formCodeNames = proj.getFormCodeNames();
            classNames = proj.getClassNames();
            protectedProject = proj.isProtected();
            helpFile = proj.getHelpFile();
        } else {
            formNames = new Vector();
            moduleNames = new Vector();
            indexByName = new HashMap();
            formCodeNames = new HashMap();
            classNames = new Vector();
        }
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String name) {
        projectName = name;
    }

    /**
     * Same field as getProjectName, so setName and setProjectName are interchangeable.
     */
    public String getName() {
        return projectName;
    }

    public void setName(String name) {
        projectName = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isProtected() {
        return protectedProject;
    }

    public void setProtected(boolean flag) {
        protectedProject = flag;
    }

    public String getHelpFile() {
        return helpFile;
    }

    public void setHelpFile(String file) {
        helpFile = file;
    }

    /** The folder of the project's class files, below the scripts' base folder. */
    public String getStorageDir() {
        return sourcePath;
    }

    public boolean isModified() {
        return modified;
    }

    // 设置修改标志
    public void setModified(boolean flag) {
        modified = flag;
    }

    public void adjustBeforeLoad(DoorData data, int i, Document2 doc, int j) {
    }

    // 创建新的表单
    protected FormModelRef createForm(String name) {
        // A null name becomes the lowest free UserForm<n> among indexByName keys, e.g. UserForm3
        // when UserForm1 and UserForm2 are taken.
        if (name == null) {
            name = newFormName();
        }
        FormModelRef form = new FormModelRef(name, document);
        MacroDesktop desktop = new MacroDesktop(document.getApp(), name, document, form);
        form.setDesktop(desktop);
        desktop.initialize();
        // The code name is stored first, so ensureCodeName below finds it and returns it
        // unchanged.
        formCodeNames.put(name, newFormCodeName());
        String codename = ensureCodeName(form);
        form.setCodeName(codename);
        desktop.setCodeName(codename);

        form.setForm(new TitledForm(name, AppContext2.getDesktopPane(), form));

        FormCodeEditor editor = new FormCodeEditor(name, document.getFileName(), form.getFormModel(), form);
        desktop.setEditor(editor);
        // The slot number is taken once so the form (column 1) and its code module (column 2) land
        // in the same slot; calling nextIndex again after the first putObject may give another
        // number.
        int index = nextIndex();
        container.putObject(index, 1, form);
        container.putObject(index, 2, form.codeModule);
        formNames.add(form.getName());
        indexByName.put(form.getName(), new Integer(index));

        // Each form editor gets its own undo manager, registered with AppContext2 and also kept on
        // the editor's text document.
        UndoRedoManager manager = new UndoRedoManager();
        AppContext2.registerUndo(editor, manager);
        Document doc = editor.getEditorPane().getDocument();
        doc.addUndoableEditListener(manager);
        // 把这个undo管理器放入到Document属性中
        doc.putProperty("undo-manager", manager);
        return form;
    }

    /**
     * Sheet objects are keyed as S<index>I<j>, e.g. index 2 and j 0 give S2I0. The holder goes in
     * column 1 and its owner in column 2 of a new slot.
     */
    protected void addSheet(int index, int j, BeanHolder userObject) {
        int k = nextIndex();
        container.putObject(k, 1, userObject);
        container.putObject(k, 2, userObject.getOwner());
        indexByName.put("S" + index + "I" + j, new Integer(k));
    }

    /**
     * An unknown sheet is ignored; for a known one the key is dropped and both columns of its slot
     * are set to null.
     */
    protected void removeSheet(int index, int j) {
        int k = findSheetIndex(index, j);
        if (k < 0) {
            return;
        }
        indexByName.remove("S" + index + "I" + j);
        container.putObject(k, 1, null);
        container.putObject(k, 2, null);
    }

    protected int findSheetIndex(int index, int j) {
        Integer integer = (Integer) indexByName.get("S" + index + "I" + j);
        if (integer != null) {
            return integer.intValue();
        }
        return -1;
    }

    /**
     * Clears the form's name from formNames, indexByName and formCodeNames; the container's slot
     * is not touched here.
     */
    protected void removeForm(FormModelRef ref) {
        String name = ref.getName();
        for (int i = 0; i < formNames.size(); i++) {
            if (((String) formNames.elementAt(i)).equals(name)) {
                formNames.removeElementAt(i);
                formNames.trimToSize();
            }
        }
        indexByName.remove(name);
        formCodeNames.remove(name);
    }

    /**
     * A name already in formNames makes ref take a fresh UserForm<n> name. Only a slot number is
     * recorded, under ref's current name; nothing is put into the container here.
     */
    protected FormModelRef addForm(FormModelRef ref) {
        String s1 = ref.getName();
        if (formNames.contains(s1)) {
            ref.setName(newFormName());
        } else {
            formNames.add(s1);
        }
        String s2 = s1;
        FormModelRef model = new FormModelRef(ref);
        formCodeNames.put(s2, newFormCodeName());
        int i = nextIndex();
        indexByName.put(ref.getName(), new Integer(i));
        return model;
    }

    /**
     * A duplicate module name makes comp rename itself to the lowest free Module<n> among
     * indexByName keys. The slot number is then recorded under comp's current name without storing
     * comp in the container.
     */
    protected MacroDocument addModule(MacroDocument comp) {
        String s1 = comp.getName();
        if (moduleNames.contains(s1)) {
            comp.rename(s1, newModuleName(), true);
        } else {
            moduleNames.add(s1);
        }
        int i = nextIndex();
        indexByName.put(comp.getName(), new Integer(i));
        return comp;
    }

    // 添加类模块
    protected MacroAttribute addClassModule(MacroAttribute comp) {
        String s1 = comp.getName();
        if (classNames.contains(s1)) {
            comp.rename(s1, newClassName(), true);
        } else {
            // classNames keeps the simple name, while indexByName below is keyed by comp's full
            // name.
            classNames.add(StringUtils2.getSimpleName(s1));
        }
        int i = nextIndex();
        indexByName.put(comp.getName(), new Integer(i));
        return comp;
    }

    /**
     * Same bookkeeping as addModule, without returning comp.
     */
    protected void registerModule(MacroDocument comp) {
        String s1 = comp.getName();
        if (moduleNames.contains(s1)) {
            comp.rename(s1, newModuleName(), true);
        } else {
            moduleNames.add(s1);
        }

        int i = nextIndex();
        indexByName.put(comp.getName(), new Integer(i));
    }

    /**
     * Stores a module under the next free Module<n> name in column 1 of a new slot and indexes it
     * by that name.
     */
    protected MacroDocument createDefaultModule() {
        String name = newModuleName();
        MacroDocument doc = new MacroDocument(document.getApp(), name, document);
        moduleNames.add(name);
        int i = nextIndex();
        container.putObject(i, 1, doc);
        indexByName.put(name, new Integer(i));
        return doc;
    }

    /**
     * Like createDefaultModule but with a given name; null falls back to a generated one, and a
     * given name is used as it is.
     */
    protected MacroDocument createModule(String name) {
        if (name == null) {
            name = newModuleName();
        }

        MacroDocument doc = new MacroDocument(document.getApp(), name, document);
        moduleNames.add(name);
        int i = nextIndex();
        container.putObject(i, 1, doc);
        indexByName.put(name, new Integer(i));
        return doc;
    }

    protected void removeModule(MacroDocument comp) {
        String s1 = comp.getName();
        for (int i = 0; i < moduleNames.size(); i++) {
            if (((String) moduleNames.elementAt(i)).equals(s1)) {
                moduleNames.removeElementAt(i);
                moduleNames.trimToSize();
            }
        }

        // s1 must be indexed, or unboxing the missing entry throws NullPointerException. Only
        // column 1 is cleared, the column createModule fills.
        int i = (Integer) indexByName.get(s1);
        container.putObject(i, 1, null);
        indexByName.remove(s1);
    }

    /**
     * The component name is a file path; the class name is the part between the last separator and
     * the last dot, e.g. scripts/Report.java gives Report where the separator is '/'. The path
     * needs a dot after its last separator or substring throws. Only the first matching entry is
     * removed, then the file or folder at the path is deleted recursively.
     */
    protected final void removeClass(MacroAttribute comp) {
        String s = comp.getName();
        String className = s.substring(s.lastIndexOf(File.separator) + 1, s.lastIndexOf("."));
        for (int i = 0; i < classNames.size(); i++) {
            if (className.equals((String) classNames.get(i))) {
                classNames.removeElementAt(i);
                classNames.trimToSize();
                break;
            }
        }

        BitFlags.deleteRecursively(new File(s));
    }

    /**
     * Wraps the file at path s in a MacroAttribute and writes the attribute's text back to that
     * path. A failure is logged, and the class is registered by its file name either way.
     */
    protected final MacroAttribute openClass(String s) {
        MacroAttribute attr = new MacroAttribute(document.getApp(), s, document);
        try {
            Document doc = attr.getDocument();
            MacroFileUtil.writeFile(s, doc.getText(0, doc.getLength()));
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        String name = s.substring(s.lastIndexOf(File.separator) + 1, s.lastIndexOf("."));
        classNames.add(name);
        return attr;
    }

    protected final MacroAttribute openClassAs(String s, String name) {
        MacroAttribute attr = new MacroAttribute(document.getApp(), s, name, document);
        try {
            Document doc = attr.getDocument();
            MacroFileUtil.writeFile(s, doc.getText(0, doc.getLength()));
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        // name is reassigned here, so classNames gets the name taken from the path, not the one
        // passed in.
        name = s.substring(s.lastIndexOf(File.separator) + 1, s.lastIndexOf("."));
        classNames.add(name);
        return attr;
    }

    /**
     * Strips the last extension from the document's file name: report.xls gives report, and a name
     * with no dot is returned unchanged.
     */
    protected String getBaseName() {
        String s1 = document.getFileName();
        int i = s1.lastIndexOf(".");
        if (i != -1) {
            s1 = s1.substring(0, i);
        }
        return s1;
    }

    // 返回宏窗体名称
    public Vector getFormNames() {
        // The list getters create an empty list when the field is null, so they never return null;
        // getIndexByName and getFormCodeNames do not.
        if (formNames == null) {
            formNames = new Vector();
        }
        return formNames;
    }

    // 返回模块名称
    public Vector getModuleNames() {
        if (moduleNames == null) {
            moduleNames = new Vector();
        }
        return moduleNames;
    }

    // 返回类模块名称
    public Vector getClassNames() {
        if (classNames == null) {
            classNames = new Vector();
        }
        return classNames;
    }

    // 返回名称索引列表
    public HashMap getIndexByName() {
        return indexByName;
    }

    /**
     * Returns -1 for a name with no slot.
     */
    protected int indexOfName(String s) {
        Integer integer = (Integer) indexByName.get(s);
        if (integer != null) {
            return integer.intValue();
        }
        return -1;
    }

    /**
     * Target keys have the form T<i>S<j>, e.g. i 3 and j 1 give T3S1.
     */
    protected int findTargetIndex(int i, int j) {
        Integer integer = (Integer) indexByName.get("T" + i + "S" + j);
        if (integer != null) {
            return integer.intValue();
        }
        return -1;
    }

    protected boolean hasTarget(int i, int j) {
        return indexByName.containsKey("T" + i + "S" + j);
    }

    // 重命名窗体名称
    protected void renameForm(String s1, String s2) {
        // s1 must be a key of formCodeNames or toString throws. The slot number and code name move
        // to the new key, and the first matching entry in formNames is replaced in place.
        Integer i = (Integer) indexByName.get(s1);
        indexByName.remove(s1);
        indexByName.put(s2, i);
        String s = formCodeNames.get(s1).toString();
        formCodeNames.remove(s1);
        formCodeNames.put(s2, s);
        for (int j = 0; j < formNames.size(); j++) {
            if (((String) formNames.elementAt(j)).equals(s1)) {
                formNames.setElementAt(s2, j);
                return;
            }
        }
    }

    // 重命名模块
    protected void renameModule(String s1, String s2) {
        // Moves the slot number to s2 and replaces the first matching entry in moduleNames.
        Integer i = (Integer) indexByName.get(s1);
        indexByName.put(s2, i);
        indexByName.remove(s1);
        for (int j = 0; j < moduleNames.size(); j++) {
            if (((String) moduleNames.elementAt(j)).equals(s1)) {
                moduleNames.setElementAt(s2, j);
                return;
            }
        }
    }

    // 重命名类模块
    protected final void renameClass(String s1, String s2) {
        // Removing and reinserting at the same position keeps the list order; only the first match
        // is renamed.
        for (int i = 0; i < classNames.size(); i++) {
            if (classNames.elementAt(i).equals(s1)) {
                classNames.removeElementAt(i);
                classNames.trimToSize();
                classNames.add(i, s2);
                return;
            }
        }
    }

    /**
     * Counts up from 1 until UserForm<n> is not a key of indexByName.
     */
    private String newFormName() {
        int i = 1;
        while (indexByName.containsKey("UserForm" + i)) {
            i++;
        }
        return "UserForm" + i;
    }

    /**
     * Same scheme against the keys of formCodeNames, which are form names, not code names.
     */
    private String newFormCodeName() {
        int i = 1;
        while (formCodeNames.containsKey("UserForm" + i)) {
            i++;
        }
        return "UserForm" + i;
    }

    /**
     * Records a slot number for the target key only if none exists yet; returns true just when a
     * key was added. Nothing is stored in the container.
     */
    protected boolean registerTarget(MacroObjectBean proxy) {
        boolean flag = false;
        String s = "T" + proxy.getTargetIndex() + "S" + proxy.getSheetIndex();
        if (!indexByName.containsKey(s)) {
            int i = nextIndex();
            indexByName.put(s, new Integer(i));
            flag = !flag;
        }
        return flag;
    }

    /**
     * Drops the target key only when the module's document is null or empty; a module with any
     * text keeps its slot.
     */
    protected void clearTargetIfEmpty(MacroObjectBean proxy) {
        String s = "T" + proxy.getTargetIndex() + "S" + proxy.getSheetIndex();
        if (!indexByName.containsKey(s)) {
            return;
        }
        MacroDocument module = proxy.getModule();
        Document doc = module.getDocument();
        if(doc != null) {
        	if(doc.getLength() > 0)
        		return;
        }
        indexByName.remove(s);
    }

    protected void removeTarget(int i, int j) {
        indexByName.remove("T" + i + "S" + j);
    }

    /**
     * Lowest free Module<n> among indexByName keys, starting at 1.
     */
    private String newModuleName() {
        int i = 1;
        while (indexByName.containsKey("Module" + i)) {
            i++;
        }
        return "Module" + i;
    }

    /**
     * Lowest free Class<n> among indexByName keys, starting at 1.
     */
    private String newClassName() {
        int i = 1;
        while (indexByName.containsKey("Class" + i)) {
            i++;
        }
        return "Class" + i;
    }

    // 返回下一个存储索引号
    public int nextIndex() {
        // Nothing is reserved: two calls without a putObject between them return the same number,
        // as happens when addModule or registerTarget record a number but store nothing.
        return container.getWidth() + 1;
    }

    // 返回宏工程的源文件路径
    public String getSourcePath() {
        return sourcePath;
    }

    // 设置对应宏工程的实际路径名称列表
    protected void setSourcePath(String s) {
        sourcePath = s;
        // nameParts is kept in step with the path here; setSourcePathOnly changes only the path.
        nameParts = StringUtils2.splitPath(s, 1);
    }

    protected String getDescriptionText() {
        return description;
    }

    // 返回窗体代号名称表
    public HashMap getFormCodeNames() {
        return formCodeNames;
    }

    // 获取宏表单的代号
    protected String ensureCodeName(FormModelRef form) {
        // A null form gives an empty code name. Otherwise the form's existing code name is
        // returned, or the next free one is stored and returned; e.g. with {UserForm1=UserForm1},
        // a form named Dialog gets UserForm2.
        String codeName = "";
        if (form != null) {
            String name = form.getName();
            if (formCodeNames.size() == 0) {
                codeName = newFormCodeName();
                formCodeNames.put(name, codeName);
            } else {
                Object obj = formCodeNames.get(name);
                if (obj != null) {
                    codeName = obj.toString();
                } else {
                    codeName = newFormCodeName();
                    formCodeNames.put(name, codeName);
                }
            }
        }

        return codeName;
    }

    @Override
    public long writeSegmentHeader(RecordStream out, DoorData data, int i, int j) throws IOException {
        // Layout: name, description and modified flag, then nameParts, formNames, moduleNames and
        // classNames each as a count and strings, then indexByName as a count and string-int
        // pairs, then formCodeNames as a count and string pairs. A null collection is written as
        // count -1. writeSegment reads in exactly this order, so the two must change together.
        out.writeString(projectName);
        out.writeString(description);
        out.writeBoolean(modified);
        if (nameParts != null) {
            out.writeInt(nameParts.length);
            for (int k = 0; k < nameParts.length; k++) {
                out.writeString(nameParts[k]);
            }

        } else {
            out.writeInt(-1);
        }
        if (formNames != null) {
            int l = formNames.size();
            out.writeInt(l);
            for (int i1 = 0; i1 < l; i1++) {
                out.writeString((String) formNames.get(i1));
            }

        } else {
            out.writeInt(-1);
        }
        if (moduleNames != null) {
            int i2 = moduleNames.size();
            out.writeInt(i2);
            for (int j1 = 0; j1 < i2; j1++) {
                out.writeString((String) moduleNames.get(j1));
            }

        } else {
            out.writeInt(-1);
        }

        if (classNames != null) {
            int i2 = classNames.size();
            out.writeInt(i2);
            for (int j1 = 0; j1 < i2; j1++) {
                out.writeString((String) classNames.get(j1));
            }

        } else {
            out.writeInt(-1);
        }

        if (indexByName != null) {
            Set set = indexByName.keySet();
            out.writeInt(set.size());
            String s;
            // The loop's update clause writes the slot number after the key written in the body,
            // so each entry is key then int; entries follow HashMap iteration order, which the
            // reader does not depend on.
            for (Iterator iterator = set.iterator(); iterator.hasNext(); out.writeInt(((Integer) indexByName.get(s)).intValue())) {
                s = (String) iterator.next();
                out.writeString(s);
            }

        } else {
            out.writeInt(-1);
        }
        if (formCodeNames != null) {
            out.writeInt(formCodeNames.size());
            Object aobj[] = formCodeNames.keySet().toArray();
            for (int k1 = 0; k1 < aobj.length; k1++) {
                out.writeString(aobj[k1].toString());
                String s1 = (String) formCodeNames.get(aobj[k1]);
                out.writeString(s1);
            }

        } else {
            out.writeInt(-1);
        }
        return -1;
    }

    @Override
    public long writeSegment(RecordStream in, long _long, DoorData data, int i, int j) throws IOException {
        projectName = in.readString();
        description = in.readString();
        modified = in.readBoolean();

        int k = in.readInt();
        // A count of -1 leaves the current nameParts and sourcePath in place; any count below -1
        // is rejected as a corrupt record.
        if (k < -1) {
            throw new IOException("Invalid path part count: " + k);
        }
        if (k != -1) {
            Vector parts = new Vector();
            for (int l = 0; l < k; l++) {
                parts.addElement(in.readString());
            }
            nameParts = (String[]) parts.toArray(new String[parts.size()]);
            // sourcePath is rebuilt from the first two parts only; with fewer than two parts it
            // keeps its value.
            if(nameParts.length > 1)
            	sourcePath = StringUtils2.joinPath(nameParts[0],
                    nameParts[1]);
        }

        // 读取窗体名称
        formNames = new Vector();
        // Unlike nameParts, a -1 count yields an empty list, so a null list written earlier comes
        // back empty; other negative counts read no entries either.
        int i1 = in.readInt();
        if (i1 != -1) {
            for (int i2 = 0; i2 < i1; i2++) {
                String s1 = in.readString();
                formNames.addElement(s1);
            }

        }

        moduleNames = new Vector();
        i1 = in.readInt();
        if (i1 != -1) {
            for (int j2 = 0; j2 < i1; j2++) {
                moduleNames.addElement(in.readString());
            }

        }

        classNames = new Vector();
        i1 = in.readInt();
        if (i1 != -1) {
            for (int j2 = 0; j2 < i1; j2++) {
                String s1 = in.readString();
                classNames.addElement(s1);
            }

        }

        indexByName = new HashMap();
        i1 = in.readInt();
        if (i1 != -1) {
            for (int k2 = 0; k2 < i1; k2++) {
                String s1 = in.readString();
                int l2 = in.readInt();
                indexByName.put(s1, new Integer(l2));
            }

        }

        formCodeNames = new HashMap();
        i1 = in.readInt();
        if (i1 != -1) {
            for (int i3 = 0; i3 < i1; i3++) {
                String s1 = in.readString();
                String s2 = in.readString();
                // Code names for forms missing from formNames are dropped, which is why formNames
                // has to be read first.
                if (formNames.contains(s1)) {
                    formCodeNames.put(s1, s2);
                }
            }
        }

        return -1;
    }

    /**
     * Changes only sourcePath; setSourcePath also updates nameParts.
     */
    public void setSourcePathOnly(String s) {
        sourcePath = s;
    }

    /**
     * These setters keep the given objects themselves, so caller and project share them.
     */
    public void setNameParts(String[] as) {
        nameParts = as;
    }

    public void setFormNamesList(Vector v) {
        formNames = v;
    }

    public void setModuleNamesList(Vector v) {
        moduleNames = v;
    }

    public void setIndexMap(HashMap map) {
        indexByName = map;
    }

    public void setFormCodeNamesMap(HashMap map) {
        formCodeNames = map;
    }

}
