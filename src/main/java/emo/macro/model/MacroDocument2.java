/*
 * Holds the macro code of one control as a MacroDocument that builds its Swing text document on
 * demand and listens to its own edits. The constructor either starts with empty maps or takes
 * code, blocks and saved name offsets from a backup. getRawDocument then creates a CodeDocument,
 * loads the code and turns each saved offset into a live Position. Only after that does it
 * register itself as listener, so loading is not reported as an edit. Edits set modified and are
 * passed on to the target document's controller and to the superclass.
 */
package emo.macro.model;

import app.script.engine.editor.CodeDocument;
import app.script.engine.editor.SyntaxStyle;

import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class MacroDocument2 extends MacroDocument implements DocumentListener {
    
    private boolean modified = true;
    
    private int index;
    
    private BeanHolder binding;
    
    /**
     * Drops the holder and the text document after the superclass cleanup.
     */
    public void dispose(){
        super.dispose();
        binding = null;
        document = null;
    }
    
    public MacroDocument2(){
    }
    
    public MacroDocument2(AppContext2 app, String name, Document2 parent, int index, BeanHolder binding, Object backup){
        this.owner = app;
        this.name = name;
        this.target = parent;
        this.index = index;
        this.binding = binding;
        
        // getModuleIndex reports this kind.
        this.docKind = 19;
        // With no backup, all maps start empty and getRawDocument still takes the savedOffsets branch.
        if (backup == null) {
            blocks = new HashMap();
            positions = new HashMap();
            savedOffsets = new HashMap();
        } else {
            MacroDocument macro = (MacroDocument) backup;
            blocks = macro.getMap();
            savedOffsets = macro.getLocalsMap();
            positions = new HashMap();
            savedText = macro.getCode();
            ensureDefaults();
        }
    }
    
    public Document getRawDocument() {
        // A new CodeDocument replaces the field on every call; positions entries are overwritten
        // by name against it, so earlier Position objects belong to the old document.
        document = new CodeDocument(SyntaxStyle.class);
        Object[] globalVariableNames;
        if (savedOffsets != null){
            globalVariableNames = savedOffsets.keySet().toArray();
            try{
                document.insertString(0, savedText, null);
            }catch(Exception ex){
                ErrorLog.log(ex);
            }

            for (int i=0; i<globalVariableNames.length; i++){
                try{
                    // Each savedOffsets value must be an Integer offset into code. A bad entry is
                    // logged and skipped, and the other names still get their positions.
                    positions.put(globalVariableNames[i], document.createPosition(((Integer)savedOffsets.get(globalVariableNames[i])).intValue()));
                }catch(Exception ex){
                    ErrorLog.log(ex);
                }
            }

            super.applyGuards();
        }
        else{
            onInit();
        }
        // Added after loading, so the insertString above and any text onInit adds do not fire
        // insertUpdate or removeUpdate.
        document.addDocumentListener(this);
        return document;
    }
    
    public void changedUpdate(DocumentEvent e) {
        modified = true;
    }

    public void insertUpdate(DocumentEvent e) {
        modified = true;
        // Looks up the controller registered for target in the desktop controller's map; nothing
        // is done there when the controller or target is null.
        MacroController rtf = app.desktop.AppContext2.getController();
        if(rtf != null && target != null){
            DocumentController dc = (DocumentController)rtf.getDocumentControllers().get(target);
            if(dc.isChanged()){
                dc.setChanged(true);
            }
        }
        super.insertUpdate(e);
    }
    
    public void removeUpdate(DocumentEvent e) {
        modified = true;
        MacroController rtf = app.desktop.AppContext2.getController();
        if(rtf != null && target != null){
            DocumentController dc = (DocumentController)rtf.getDocumentControllers().get(target);
            if(!dc.isChanged()){
                dc.setChanged(false);
            }
        }
        super.removeUpdate(e);
    }

    /**
     * Seeds a new document with a one-line comment template; reached only when savedOffsets is
     * null.
     */
    protected void onInit() {
        String template = "//请不要在方法体外添加任何语句。\n";
        appendRaw(new FileChooserDialog(template, false));
    }

    /**
     * Only block keys with the "Gen27$" prefix count, returned with the prefix stripped, so
     * "Gen27$actionPerformed" gives "actionPerformed"; the order follows the HashMap key set and
     * is unspecified.
     */
    public String[] getNames() {
        Vector v = new Vector();
        Object keys[] = blocks.keySet().toArray();
        for(int i=0; i<keys.length; i++){
            String key = (String)keys[i];
            if(key.startsWith("Gen27$")){
                v.add(key.substring("Gen27$".length()));
            }
        }
        Iterator it = v.iterator();
        String[] res = new String[v.size()];
        for (int i=0; i<res.length; i++){
            res[i] = (String)it.next();
        }
        return res;
    }

    /**
     * Fills in whatever the backup left null, so getRawDocument always finds maps to read and code
     * to insert.
     */
    private void ensureDefaults(){
        if(savedOffsets == null){
            savedOffsets = new HashMap();
        }
        if(positions == null){
            positions = new HashMap();
        }
        if(blocks == null){
            blocks = new HashMap();
        }
        if(savedText == null){
            savedText = "";
        }
    }    
    
    public int getModuleIndex(){
        return this.docKind;
    }
    
    public int getDoorsObjectType() {
        return 9;
    }

    public int getInternalType() {
        return 9;
    }

}
