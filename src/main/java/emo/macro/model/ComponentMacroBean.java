/*
 * Event-binding bean for a form control. Each constructor that takes arguments creates a Binder
 * tracker for this bean, and two of them also build the macro document and set level to the same
 * position. addHandler and removeHandler keep three places in step: the tracker, the macro
 * document and the superclass event wiring. Failures in that wiring are only logged.
 */
package emo.macro.model;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.beans.EventSetDescriptor;
import java.lang.reflect.Method;

import app.view.control.ControlEditor;

/**
 * 用于控件的一个bean
 * 
 */
public class ComponentMacroBean extends BeanHolder {
    /**
     * Null after the no-argument constructor, so addHandler and removeHandler need a bean made by
     * one of the other constructors.
     */
    private Binder tracker;

    /** The id of the binding the tracker made last. */
    private int bindingId;

    @Override
    public int getDoorsObjectType() {
	return 3;
    }

    @Override
    public int getInternalType() {
        return 3;
    }

    public ComponentMacroBean() {
    }

    /**
     * The position is data.size(), taken at construction, and the macro document, the tracker and
     * level all use it.
     */
    public ComponentMacroBean(AppContext2 owner, DoorData data, int i, ControlEditor info) {
        super(owner, info, i);
            macro = new MacroDocument2(owner, getObjectName(), data.getBinder(), data.size(), this, null);

	tracker = new Binder(this, data.size());
	level = data.size();
    }

    public ComponentMacroBean(AppContext2 owner, int index, Document2 d, int pm, ControlEditor editor) {
        super(owner, editor, pm);
            macro = new MacroDocument2(owner, getObjectName(), d, index, this, null);

	tracker = new Binder(this, index);
	level = index;
    }

    public ComponentMacroBean(AppContext2 owner, DoorData data, Object control, Object label, ControlEditor editor) {
	super(owner, data, control, label, editor);
	tracker = new Binder(this, data.size());
    }

    public ComponentMacroBean(AppContext2 owner, Document2 d, int stamp, Object control, Object label, ControlEditor editor) {
	super(owner, d, stamp, control, label, editor);
	tracker = new Binder(this, stamp);
    }
    
    /**
	 * 将控件的事件与处理程序的方法关联起来
	 */
    @Override
    public void addHandler(EventSetDescriptor eventSet, Method currentMethod) {
    	
    	// Bind first: getBindingId on the next line reads the id this call produced.
    	tracker.bind(eventSet,currentMethod);
	bindingId = tracker.getBindingId();
	macro.bindHandler(currentMethod,"");
	// A failure here is only logged, and the tracker and macro document stay bound.
	try {
	    super.bindEvent(eventSet, currentMethod.getName());
	} catch (Exception e) {
	    ErrorLog.log(e);
	}
    }
    
    @Override
    public void removeHandler(EventSetDescriptor eventSet, Method currentMethod) {
    	
    	// Reverses addHandler; a failed handler removal is likewise only logged.
    	tracker.unbind(eventSet);
    	macro.attachElement(this,currentMethod);
    	
        try {
    	    super.unbindEvent(eventSet, currentMethod.getName());
    	} catch (Exception e) {
    	    ErrorLog.log(e);
    	}
    }

}
