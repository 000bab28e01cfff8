/*
 * Ribbon interface object that forwards each public call through iapp.invoke, naming a matching
 * Impl method as a string along with its parameter types and arguments. The Impl methods log the
 * call. For the non-Mso tab and invalidate operations they also pass it to the JsRibbonAddin when
 * one is present, while the Mso variants and activateTabQImpl only log. Because invoke finds
 * targets by name, renaming an Impl method or changing its parameters breaks the forwarding
 * without a compile error.
 */
package vba.office.ribbon;

import vba.jsapi.JsRibbonAddin;
import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

public class JsRibbonUI extends OfficeBaseImpl{
	private static final short clsid = (short)0x278F;
	
	private AbstractApplication iapp;
	public String pluginName;
	private JsRibbonAddin jsRibbonAddin;
	
	/**
	 * app must be an AbstractApplication or the cast throws; with a null addin, pluginName stays
	 * null and every Impl call only logs.
	 */
	public JsRibbonUI(Object app, Object parent, JsRibbonAddin jsRibbonAddin){
		super(app,parent);
		iapp=(AbstractApplication) app;
		this.jsRibbonAddin = jsRibbonAddin;
		if( jsRibbonAddin != null )
		    pluginName = jsRibbonAddin.pluginName;
		iapp.writeLog( "JsRibbonUI::JsRibbonUI()::pluginName=" + pluginName );
		iapp.writeLog( "JsRibbonUI::JsRibbonUI()::jsRibbonAddin=" + jsRibbonAddin );
	}
	
	public void invalidate() {
		// Passes null for both the parameter types and the arguments because invalidateImpl takes
		// none.
		iapp.invoke(this, "invalidateImpl", null, null);
	}

	public void invalidateImpl() {
		iapp.writeLog( "JsRibbonUI::invalidate" );
		if( jsRibbonAddin != null )
		    jsRibbonAddin.invalidate();
	}
	
	public void invalidateControl(String controlID) {
		iapp.invoke(this, "invalidateControlImpl", new Class[] { String.class }, new Object[] {controlID});
	}
	
	public void invalidateControlImpl(String controlID) {
		iapp.writeLog( "JsRibbonUI::invalidateControl(" + controlID + ")" );
		if( jsRibbonAddin != null )
		    jsRibbonAddin.invalidateControl(controlID);
	}
	
	public void invalidateControlMso(String controlID) {
		iapp.invoke(this, "invalidateControlMsoImpl", new Class[] { String.class }, new Object[] {controlID});
	}
	
	public void invalidateControlMsoImpl(String controlID) {
		iapp.writeLog( "JsRibbonUI::invalidateControlMso(" + controlID + ")" );
	}
	
	public void activateTab(String tabID) {
		iapp.invoke(this, "activateTabImpl", new Class[] { String.class }, new Object[] {tabID});
	}
	
	public void activateTabImpl(String tabID) {
		iapp.writeLog( "JsRibbonUI::activateTab(" + tabID + ")" );
		if( jsRibbonAddin != null )
		    jsRibbonAddin.activateTab(tabID);
	}
	
	public void activateTabMso(String tabID) {
		iapp.invoke(this, "activateTabMsoImpl", new Class[] { String.class }, new Object[] {tabID});
	}
	
	public void activateTabMsoImpl(String tabID) {
		iapp.writeLog( "JsRibbonUI::activateTabMso(" + tabID + ")" );
	}
	
	public void activateTabQ(String idQ, String context) {
		iapp.invoke(this, "activateTabQImpl", new Class[] { String.class, String.class }, new Object[] {idQ, context});
	}
	
	public void activateTabQImpl(String idQ, String context) {
		iapp.writeLog( "JsRibbonUI::activateTabQ(" + idQ + "," + context + ")" );
	}
	
	public JsRibbonAddin getRibbonAddin() {
		return this.jsRibbonAddin;
	}
}
