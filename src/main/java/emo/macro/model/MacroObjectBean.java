/*
 * Links a document or a sheet (source) to its macro text module, a MacroTextBean kept in the
 * inherited macroDocument field, and records the module kind and the sheet index. Kind 1 means a
 * document and kind 3 a sheet, as the constructors and getDocument treat them. The segment methods
 * write and read only type and index. Most other DoorsObject methods are empty or return zero or
 * null.
 */
package emo.macro.model;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.io.IOException;
import java.util.HashMap;

import app.dalsavia.RecordStream;
import app.view.control.CodeModule;

public class MacroObjectBean extends DelayTimer implements DoorsObject {

    /**
     * A Document2 for kind 1 or a SheetModel2 for kind 3; getDocument casts it accordingly.
     */
    Object source; //sheet or document
    int type; //module type
    /**
     * Stays -1 for document modules; sheet constructors take it from the sheet, and copies take it
     * from the old bean.
     */
    int index = -1; // for sheet， index of sheet
    /**
     * Command names from addCommand, each mapped to null; the no-argument and copy constructors do
     * not create it.
     */
    private HashMap attributes;

    @Override
    public long getCountOf(int level, int order, int wrapSize, int break2, long timestamp) {
        return 0L;
    }

    @Override
    public void adjustAfterOpen(DoorData target, int sheetType, int diff) {
    }

    @Override
    public void adjustAfterSave(DoorData target, int sheetType, int diff) {
    }

    @Override
    public void apply(DoorData sheetData, int begin, int end) {
    }

    @Override
    public void blend(DoorData sheetData, int level, DoorData target, int order, int othermode, int tc) {
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public DoorsObject clone(DoorData sourceSheetData, int othermode, DoorData target, int tc, int extraTc) {
        return null;
    }

    @Override
    public long getLongValue(int preciseEpsilon) {
        return 0L;
    }

    @Override
    public int getDoorsObjectType() {
        return 14;
    }

    @Override
    public int getInternalType() {
        return 14;
    }

    @Override
    public byte[] getBytes(DoorData pd, int flags) {
        return null;
    }

    @Override
    public long getSentinel() {
        return -10000L;
    }

    @Override
    public void setTimestamp(long timestamp) {
    }

    @Override
    public void adjustBeforeSave(DoorData target, int sheetType, int diff) {
    }

    public MacroObjectBean() {
    }

    /**
     * New object
     */
    public MacroObjectBean(AppContext2 ac, int moduleType, Object sourceModule) {
        this.type = moduleType;
        macroDocument = new MacroTextBean(ac, moduleType, sourceModule, this);
        this.source = sourceModule;
        attributes = new HashMap();
        // Only a sheet module captures its index here, so a sheet at index 2 gives index 2; a
        // document keeps -1.
        if (moduleType == 3) {
            index = ((SheetModel2) sourceModule).getIndex();
        }
        ((MacroTextBean) macroDocument).setMacroBean(this);
    }
    
    /**
     * Renames the module returned by getModule; does nothing when there is none.
     */
    public void setTitle(String newTitle) {
    	//获取当前模块
    	CodeModule currentModule = getModule();
    	//设置当前模块名称	
    	if (currentModule != null) {
    		currentModule.setLabel(newTitle);
    	}
    }

    /**
     * Copy from an old bean.
     */
    public MacroObjectBean(AppContext2 ac, int moduleType, Object oldSheetModule, Object oldModuleBook) {
        this.type = moduleType;
        // With no old bean, no text bean is made and index stays -1; otherwise only the index is
        // taken from the old bean.
        if (oldSheetModule != null) {
            index = ((MacroObjectBean) oldSheetModule).index;
            macroDocument = new MacroTextBean(ac, type, source, oldModuleBook, this);
        }
    }

    /**
     * Old object with new sheet
     */
    public MacroObjectBean(AppContext2 ac, Object sheet, Object oldSheet, Object oldModuleBook) {
        // An old bean keeps its kind, index and text (from oldModuleBook) but is pointed at the
        // new sheet.
        if (oldSheet != null) {
            this.source = sheet;
            MacroObjectBean old = ((MacroObjectBean) oldSheet);
            type = old.type;
            index = old.index;
            attributes = new HashMap();
            macroDocument = new MacroTextBean(ac, type, source, oldModuleBook, this);
        } else {
            // With no old bean, the kind comes from the class: a Document2 gives 1, a SheetModel2
            // gives 3, anything else 0.
            int mType = 0;
            if (sheet instanceof Document2) {
                mType = 1;
            } else if (sheet instanceof SheetModel2) {
                mType = 3;
            }
            macroDocument = new MacroTextBean(ac, mType, sheet, this);
            this.source = sheet;
            attributes = new HashMap();
            if (mType == 3) {
                index = ((SheetModel2) sheet).getIndex();
            }
        }
    }

    public int getType() {
        return type;
    }

    public String[] getCommands() {
        return ((MacroTextBean) macroDocument).getCommands();
    }

    /**
     * The name becomes the text bean's editor title and a key in attributes with a null value;
     * removeCommand drops that key again.
     */
    public void addCommand(String name) {
        macroDocument.setEditorTitle(name);
        attributes.put(name, null);
    }

    public void removeCommand(String name) {
        macroDocument.setFormName(name);
        attributes.remove(name);
    }

    public Object getSource() {
        return source;
    }

    /** The document or sheet whose module this is. */
    public Object getTarget() {
        return source;
    }

    @Override
    public Object getOwner() {
        return source;
    }

    /** The document of the module: the source itself, or the sheet's document. */
    public Document2 getDocument() {
        // A sheet yields the document it is bound to; any other source is cast, so a non-document
        // source throws ClassCastException.
        if (source instanceof SheetModel2) {
            return ((SheetModel2) source).getBinder();
        }
        return (Document2) source;
    }

    /** Names the module. */
    public void setName(String name) {
        macroDocument.setName(name);
    }

    /**
     * The kind of the source (1 a document, 3 a sheet); with the sheet index it keys the module in
     * the project ("T" kind "S" sheet).
     */
    public int getTargetIndex() {
        return type;
    }

    public int getSheetIndex() {
        return index;
    }

    @Override
    public long writeSegmentHeader(RecordStream out, DoorData d, int f, int options) throws IOException {
        // Writes kind then index, and writeSegment reads them back in the same order, so the two
        // methods must change together.
        out.writeInt(type);
        out.writeInt(index);
        return -1L;
    }

    @Override
    public long writeSegment(RecordStream in, long addi, DoorData d, int f, int options) throws IOException {
        type = in.readInt();
        index = in.readInt();
        return -1L;
    }

    public int getIndex() {
        return index;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void attachTextBean(DoorData d, int permission, Document2 id, int ob) {
    }

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}
}
