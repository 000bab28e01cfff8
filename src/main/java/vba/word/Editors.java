/*
 * Exposes the list of revision authors as a collection: count, lookup by name or number, and
 * creation of new authors. Lookup and creation both store the author in the shared mEditor field
 * and then wrap it in a new Editor. Creation also repaints the document view reached through the
 * Range given at construction. Each public method goes through invoke to its Impl.
 */
package vba.word;

import tools.script.model.SelectionEditor;
import app.api.text.EditorList;

import java.net.InetAddress;
import java.net.UnknownHostException;

import vba.office.OfficeBaseImpl;

public class Editors extends OfficeBaseImpl {

	private static final short clsid = 58;
	private Range range;
	private EditorList mEditors;
	private SelectionEditor mEditor;

	public Editors(Application application, Object parent, EditorList editorList, Range range) {
		super(application, parent);
		this.range = range;
		this.mEditors = editorList;
	}
	
	public int getCount() {
		return (Integer)invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl() {
		writeLog("Editors::getCount");

		// A null author list counts as zero instead of failing.
		int count = 0;
		if (mEditors != null)
			count = mEditors.count();

		return count;
	}
	
	private Editor editor;

	public Editor item(Object index) {
		return (Editor)invoke(this, "itemImpl", 
				new Class[] {Object.class}, 
				new Object[] {index});
	}
	
	public Editor itemImpl(Object index) {
		writeLog("Editors::item(" + index + ")");

		if (index == null)
			return null;

		// Only String and Number keys are looked up; for any other non-null key, mEditor keeps
		// whatever the last lookup or add left there, and that editor is wrapped.
		if (index instanceof String || index instanceof Number) {
			mEditor = mEditors.find(index);
			if (mEditor == null) 
				return null;
		}
		
		writeLog("Editors::item()::mEditor=" + mEditor);

		editor = new Editor((Application)getApplication(), getParent(), mEditor);
		return editor;
	}

	public Editor add(Object index) {
		return (Editor)invoke(this, "addImpl", 
				new Class[] { Object.class }, 
				new Object[] { index });
	}
	
	public Editor addImpl(Object index) {
		writeLog("Editors::add(" + index + ")");
		
		if (index instanceof Number) {
			
			// wdEditorEveryone
			if ( ((Number)index).intValue() == -1) {
				mEditor = mEditors.create("每个人");
				if (mEditor == null)
					return null;
			} else 
				// 有可能是 {计算机名}\{用户名}
				if ( ((Number)index).intValue() == -6) {
					// If the local host lookup fails, the exception is printed and the name is
					// built with nothing before the backslash.
					String hostName = "";
					try {
						hostName = InetAddress.getLocalHost().getHostName();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					StringBuffer username = new StringBuffer(hostName);
					username.append("\\");
					username.append(System.getProperty("user.name"));
					if (username != null) {
						mEditor = mEditors.create(username.toString());
					}

					if (mEditor == null)
						return null;
				}
		}
		
		if (index instanceof String) {
			mEditor = mEditors.create((String)index);
			if (mEditor == null)
				return null;
		}
		
		editor = new Editor((Application)getApplication(), getParent(), mEditor);
		// The repaint goes through the Range passed to the constructor, so that Range must be
		// non-null whenever add is called.
		range.getDocument().getMDocument().getEditor().repaint();
		
		return editor;
	}
}
