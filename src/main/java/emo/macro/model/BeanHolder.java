/*
 * Wraps a UI control (the bean) taken from a ControlEditor so the document model can store it and
 * route its events to macros. On construction, initialize, setValue or applyDescriptor,
 * bindListeners walks the recorded listener type names. It looks up an EventSetDescriptor for each
 * name in a static table built from sample components, and hands every listener method to
 * bindEvent, which records the type in attachedListeners and attaches it through EventDispatcher.
 * attachedListeners is the state shared by binding, unbinding, findMethod and the stream methods:
 * writeSegmentHeader writes index, name and that set, and writeSegment reads them back in the same
 * order. Many DoorsObject methods are empty or return constants.
 */
package emo.macro.model;

import app.macro.util.StringUtils2;
import app.dalsavia.RecordStream;
import app.macro.support.CacheKey;
import app.macro.support.DocumentSnapshot;
import app.view.control.ControlEditor;
import app.view.control.DoorsElement;

import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * Carries a control together with its name, its id inside its container (index) and the
 * container's index (level); the editor it came from is disposed in destroy.
 */
public class BeanHolder extends ElementModelBase implements DoorsObject, DoorsElement{

    /**
     * The control component from editor.getComponent2(); while it is null, isLocked and
     * isInitialized return false and getObjectName returns a placeholder.
     */
    private Object bean;
    
    private ControlEditor editor;
    
    private boolean bound;
    
    /**
     * Index of the host sheet or slide; getCode combines it with index and getHostIndex returns
     * it.
     */
    protected int level;
    
    protected String name;

    /** The name of the sheet the control sits on. */
    private String sheetName;

    /** The name of the node the control's node was placed under. */
    private String parentName;

    /** The key of the parent tree node. */
    private String nodeKey;

    /**
     * Full names of the listener interfaces already attached; bindEvent checks it so each type is
     * attached once, and the stream methods write and read it.
     */
    private HashSet attachedListeners = new HashSet();

    /**
     * Full names of the listener interfaces to attach in bindListeners, taken from the editor's
     * element or from the old holder's attached set.
     */
    private HashSet listenerTypes = new HashSet();

    /**
     * Static map shared by all holders, from a listener interface's full name to its
     * EventSetDescriptor.
     */
    private static Hashtable descriptorsByListener = new Hashtable();

    // Index the event set descriptors of sample components by listener type name.
    static{
        // Order matters: put replaces, so when several sample classes expose the same listener
        // type, the class processed last supplies its descriptor. An exception is swallowed and
        // leaves the table only partly filled, so later lookups for the missing types return null.
        try{
            EventSetDescriptor[] descriptors = Introspector.getBeanInfo(new HyperlinkTextPane().getClass()).getEventSetDescriptors();
            for(int i=0; i<descriptors.length; i++){
                descriptorsByListener.put(descriptors[i].getListenerType().getName(), descriptors[i]);
            }
            descriptors = Introspector.getBeanInfo(new AdjustingScrollBar().getClass()).getEventSetDescriptors();
            for(int i=0; i<descriptors.length; i++){
                descriptorsByListener.put(descriptors[i].getListenerType().getName(), descriptors[i]);
            }
            descriptors = Introspector.getBeanInfo(new ListeningTextField().getClass()).getEventSetDescriptors();
            for(int i=0; i<descriptors.length; i++){
                descriptorsByListener.put(descriptors[i].getListenerType().getName(), descriptors[i]);
            }
            descriptors = Introspector.getBeanInfo(new ListeningCheckBox().getClass()).getEventSetDescriptors();
            for(int i=0; i<descriptors.length; i++){
                descriptorsByListener.put(descriptors[i].getListenerType().getName(), descriptors[i]);
            }
            descriptors = Introspector.getBeanInfo(new ListeningButton().getClass()).getEventSetDescriptors();
            for(int i=0; i<descriptors.length; i++){
                descriptorsByListener.put(descriptors[i].getListenerType().getName(), descriptors[i]);
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Id of the control; getCount and getObjectId return it, setLocked sets it, and
     * writeSegmentHeader writes it first.
     */
    protected int index;
    
    public Object clone(){
        return null;
    }
    
    public void adjustAfterOpen(DoorData grid, int gridIndex, int h){
    }
    
    public void adjustAfterSave(DoorData grid, int gridIndex, int h){
    }
    
    public void adjustBeforeSave(DoorData grid, int gridIndex, int h){
    }
    
    public long getCountOf(int i1, int i2, int i3, int i4, long l) {
        return 0;
    }
    
    public void apply(DoorData sg, int gridIndex, int h){
    }
    
    public DoorsObject clone(DoorData sg, int gridIndex, DoorData dstGrid, int dstIndex, int h){
        return null;
    }
    
    public long getSentinel() {
        return -10000;
    }
    
    public long getLongValue(int h) {
        return -1;
    }
    
    public int getDoorsObjectType() {
        // Same constant as getInternalType.
        return 2;
    }
    
    public void blend(DoorData grid, int index, DoorData black, int blackIndex, int segmenCount, int relative){
    }
    
    public void setTimestamp(long timestamp) {
    }
    
    public byte[] getBytes(DoorData sg, int h){
        return null;
    }
    
    public BeanHolder(){
    }
    
    /**
     * Fetches the control from the editor and copies the name, listener types and owning document
     * from the editor's current element. Any binding failure is swallowed so construction
     * continues, and the holder then registers itself as the editor's element.
     */
    public BeanHolder(AppContext2 app, ControlEditor editor, int index){
        this.app = app;
        this.editor = editor;
        this.bean = editor == null ? null : editor.getComponent2();
        this.index = index;
        
        if(editor != null){
            DoorsElement element = editor.getElement();
            if(element != null){
                this.name = element.getName();
                this.listenerTypes = element.getListeners();
                this.macro = (MacroDocument)element.getOwner();
                if(bean != null){
                    try{
                        bindListeners();
                    }catch(Exception ex){
                    }
                }
            }
        }
        editor.setElement(this);
    }
    
    /**
     * Rebuilds a holder on a sheet from an old one: name and index come from the old holder, level
     * from the sheet's index. The old holder's attached set becomes the set of types to attach,
     * and a new MacroDocument2 is created for the sheet's binder.
     */
    public BeanHolder(AppContext2 app, SheetModel2 sm, Object backup, Object old, ControlEditor editor){
        this.app = app;
        this.editor = editor;
        this.bean = editor == null ? null : editor.getComponent2();
        BeanHolder holder = (BeanHolder)old;
        this.name = holder.name;
        this.level = sm.getIndex();
        this.index = holder.index;
        this.listenerTypes = holder.attachedListeners;
        
        macro = new MacroDocument2(app, getObjectName(), sm.getBinder(), sm.getIndex(), this, backup);
        if(bean != null){
            try{
                bindListeners();
            }catch(Exception ex){
            }
        }
        editor.setElement(this);
    }
    
    /**
     * Grid variant: level is grid.size(), so a grid with 4 entries gives level 4 and a code of
     * 4000 plus index.
     */
    public BeanHolder(AppContext2 app, DoorData grid, Object backup, Object old, ControlEditor editor){
        this.app = app;
        this.editor = editor;
        this.bean = editor == null ? null : editor.getComponent2();
        BeanHolder holder = (BeanHolder)old;
        this.name = holder.name;
        this.index = holder.index;
        this.level = grid.size();
        this.listenerTypes = holder.attachedListeners;
        
        macro = new MacroDocument2(app, getObjectName(), grid.getBinder(), grid.size(), this, backup);
        if(bean != null){
            try{
                bindListeners();
            }catch(Exception ex){
            }
        }
        editor.setElement(this);
    }
    
    /**
     * Document variant in which the caller supplies the level directly.
     */
    public BeanHolder(AppContext2 app, Document2 doc, int level, Object backup, Object old, ControlEditor editor){
        this.app = app;
        this.editor = editor;
        this.bean = editor == null ? null : editor.getComponent2();
        BeanHolder holder = (BeanHolder)old;
        this.name = holder.name;
        this.index = holder.index;
        this.level = level;
        this.listenerTypes = holder.attachedListeners;
        
        macro = new MacroDocument2(app, getObjectName(), doc, level, this, backup);
        if(bean != null){
            try{
                bindListeners();
            }catch(Exception ex){
            }
        }
        editor.setElement(this);
    }
    
    public Object getBean(){
        return bean;
    }

    /**
     * Whether the holder has its control: a holder without one names itself "Not initialized!"
     * (getObjectName) until initialize finds it.
     */
    public boolean isInitialized(){
        return bean != null;
    }

    /**
     * Takes the control from the editor, as the constructors do, and attaches the listener types
     * recorded for it.
     */
    public void initialize(){
        if(editor == null){
            return;
        }
        bean = editor.getComponent2();
        if(bean != null){
            try{
                bindListeners();
            }catch(Exception ex){
            }
        }
    }

    /** The control itself, as the tree and the property sheet show it. */
    public Object getComponent(){
        return bean;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * The code of the control: the index of its sheet or slide in the thousands, its id below
     * them (control 7 of container 3 gives 3007).
     */
    public int getCode(){
        return level * 1000 + index;
    }

    /** The id of the control among the objects of its sheet or slide. */
    public int getObjectId(){
        return index;
    }

    /**
     * The method of an attached listener type that is named so, such as "itemStateChanged" of
     * ItemListener; null when no attached type has it.
     */
    public Method findMethod(String methodName){
        // Iterates in HashSet order, so when two attached types share a method name, the one found
        // first is not fixed; types missing from the table are skipped.
        Iterator it = attachedListeners.iterator();
        while(it.hasNext()){
            EventSetDescriptor descriptor = (EventSetDescriptor)descriptorsByListener.get(it.next());
            if(descriptor == null){
                continue;
            }
            Method[] methods = descriptor.getListenerMethods();
            for(int i=0; i<methods.length; i++){
                if(methods[i].getName().equals(methodName)){
                    return methods[i];
                }
            }
        }
        return null;
    }

    public ControlEditor getParent(){
        return editor;
    }
    
    /**
     * Applies the given editor's pending format snapshot to the owning document and then clears it
     * on that editor, so a later call finds null and applies nothing.
     */
    public void setParent(ControlEditor editor){
        MacroDocument macroLoc = getOwner();
        if(macroLoc != null){
            applyDescriptor(macroLoc, editor.getFormat());
            editor.setFormat(null);
        }
    }
    
    /**
     * Replaces the name and the attached set with the snapshot's title and locked names, restores
     * the document state from the snapshot, then rebinds the control.
     */
    protected void applyDescriptor(MacroDocument macroLoc, DocumentSnapshot descriptor){
        if(descriptor == null){
            return;
        }
        this.name = descriptor.getTitle();
        this.attachedListeners = descriptor.getLockedNames();
        
        macroLoc.restoreState(descriptor);
        if(bean != null){
            try{
                bindListeners();
            }catch(Exception ex){
            }
        }
    }
    
    /**
     * Releases the control's dispatcher hooks while the reference still exists, then drops it and
     * disposes the editor.
     */
    public void destroy(){
        super.destroy();
        name = null;
        attachedListeners = null;
        name = null;
        EventDispatcher.release(bean);
        bean = null;
        if(editor != null){
            editor.dispose();
        }
        editor = null;
    }
    
    public void setNameValue(String name){
        getOwner().setSourceName(name);
    }
    
    public void setCaption(String name){
        getOwner().setModuleName(name);
    }
    
    public void setTag(String name){
        getOwner().setLabel(name);
    }
    
    /**
     * With no control the result is a placeholder. With no macro document it is the control's own
     * getName result, or a fallback when that fails or returns null. Otherwise it is the
     * document's display name.
     */
    public String getObjectName() {
        String value = null;
        
        if(bean == null){
            return "Not initialized!";
        }
        
        if(macro == null){
            try{
                value = (String) StringUtils2.invoke(bean, "getName", null);
            }catch(Exception ex){
                ErrorLog.log(ex);
            }
            if(value != null){
                return value;
            }
            else{
                return "name_not_setted";
            }
        }else{
            value = macro.getDisplayName();
        }        
        
        return value;
    }
    
    public int getHostIndex() {
        return level;
    }
    
    public void addHandler(EventSetDescriptor es, Method method) {
    }
    
    public void removeHandler(EventSetDescriptor es, Method method) {
    }
    
    /**
     * Refreshes the document view, then assigns the formula to the control's default method.
     */
    public void setFormula(String formula) {
        this.macro.updateView();
        macro.assignMacro(StringUtils2.getDefaultMethod(bean), formula);
    }
    
    /**
     * A name equal to the control's type name gets the document's editor entry; any other name
     * gets a macro view.
     */
    public CacheKey getMethod(String name) {
        CacheKey dec = null;
        if(StringUtils2.typeOf(bean).getName().equals(name)){
            dec = macro.getEditor(name);
        }
        else{
            dec = macro.getMacroView(name);
        }
        return dec;
    }
    
    /**
     * Any failure, such as a name with no descriptor in the table, is caught per type, so the loop
     * goes on with the remaining names.
     */
    public void bindListeners() throws Exception {
        Iterator it = listenerTypes.iterator();
        while(it.hasNext()){
            try{
                String interfaceName = (String)it.next();
                EventSetDescriptor descriptor = null;
                if(interfaceName.equals("java.awt.event.ItemListener")){
                    // Combo boxes take the item listener descriptor of a combo box bean.
                    if(bean instanceof JComboBox){
                        // The combo box sample's bean info is searched for the first descriptor
                        // whose listener type matches.
                        EventSetDescriptor[] descriptors = Introspector.getBeanInfo(new ItemNotifyComboBox().getClass()).getEventSetDescriptors();
                        for(int i=0; i<descriptors.length; i++){
                            if(descriptors[i].getListenerType().getName().equals(interfaceName)){
                                descriptor = descriptors[i];
                                break;
                            }
                        }
                    }
                    else{
                        descriptor = (EventSetDescriptor)descriptorsByListener.get(interfaceName);
                    }
                }
                else{
                    descriptor = (EventSetDescriptor)descriptorsByListener.get(interfaceName);
                }
                // Every method of the type is passed to bindEvent, but only the first call
                // attaches, because bindEvent records the type name before attaching.
                Method[] ml = descriptor.getListenerMethods();
                
                if((ml != null)){
                    for(int i=0; i<ml.length; i++){
                        bindEvent(descriptor, ml[i].getName());
                    }
                }
            }catch(Exception ex){
            }
        }
    }
    
    /**
     * An empty or null method name does nothing; otherwise the listener type is attached through
     * EventDispatcher only the first time its name enters attachedListeners.
     */
    public void bindEvent(EventSetDescriptor es, String text) throws Exception {
        if((text == null) || (text.equals(""))){
            return;
        }
        
        String name = es.getListenerType().getName();
        if(!attachedListeners.contains(name)){
            attachedListeners.add(name);
            EventDispatcher.attach(macro, bean, this, es, text);
        }
    }
    
    /**
     * Detaches only when none of the document's names matches a method of this listener type. For
     * example, a name "actionPerformed" keeps an ActionListener attached.
     */
    public void unbindEvent(EventSetDescriptor es, String n) throws Exception {
        if((n == null) || (n.equals(""))){
            return;
        }
        
        boolean remained = false;
        String[] names = macro.getNames();
        Method[] ml = es.getListenerMethods();
        
        if((names != null) && (names.length > 0)){
            // The labelled break leaves both loops at the first match.
            loop: for(int i=0, nsl=names.length; i<nsl; i++){
                for(int j=0; j<ml.length; j++){
                    if (ml[j].getName().equals(names[i])){
                        remained = true;
                        break loop;
                    }
                }
            }
        }
        if(!remained){
            String name = es.getListenerType().getName();
            if(attachedListeners.contains(name)){
                attachedListeners.remove(name);
            }
            EventDispatcher.detach(bean, es, n);
        }
    }
    
    public int getAttrType(){
        return 0;
    }
    
    public Object getValue(){
        return bean;
    }
    
    /**
     * Replaces the control and rebinds; unlike the constructors, a binding error here is logged.
     */
    public void setValue(Object value){
        this.bean = value;
        try{
            bindListeners();
        }catch(Exception ex){
            ErrorLog.log(ex);
        }
    }
    
    public int getCount() {
        return index;
    }
    
    /**
     * Layout is int index, string name, int count, then count strings; writeSegment reads the same
     * order. Returns -1.
     */
    public long writeSegmentHeader(RecordStream sg, DoorData grid, int gridIndex, int c) throws IOException {
        sg.writeInt(index);
        sg.writeString(name);
        sg.writeInt(attachedListeners.size());
        Iterator it = attachedListeners.iterator();
        while(it.hasNext()){
            sg.writeString((String)it.next());
        }
        return -1;
    }
    
    /**
     * Reads the header layout back; listener names are added to the existing set rather than
     * replacing it, and a count of zero or less reads no strings.
     */
    public long writeSegment(RecordStream sg, long len, DoorData grid, int gridIndex, int c) throws IOException {
        index = sg.readInt();
        name = sg.readString();
        int listenerCount = sg.readInt();
        if(listenerCount > 0){
            for(int i=0; i<listenerCount; i++){
                String listener = sg.readString();
                attachedListeners.add(listener);
            }
            return -1;
        }
        else{
            return -1;
        }
    }
    
    /**
     * True exactly when a control is held.
     */
    public boolean isLocked() {
        if(bean != null){
            return true;
        }
        else{
             return false;
        }
    }
    
    /**
     * Sets the control's id, not a lock flag.
     */
    public void setLocked(int i) {
        this.index = i;
    }
    
    public String getName() {
        return name;
    }
    
    public void setDescription(String name) {
        this.name = name;
    }
    
    public HashSet getListeners(){
        return attachedListeners;
    }
    
    public void setListeners(HashSet listeners){
        this.attachedListeners = listeners;
    }
    
    /**
     * Returns 0 whatever the level field holds; getHostIndex returns that field.
     */
    public int getLevel(){
        return 0;
    }
    
    public void applyStyle(DoorData sg, int gridIndex, Document2 doc, int h){
    }
    
    public int getInternalType() {
        return 2;
    }

    /** Keeps the holder's copy of the name of the sheet it sits on. */
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    /** Keeps the name of the tree node the holder was placed under. */
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /** Keeps the key of the tree node that holds this holder's node. */
    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

}
