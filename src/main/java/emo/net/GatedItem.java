/*
 * A search-tree node that also carries a code, an optional label and an enabled flag, and ignores
 * any change to its checked state while disabled.
 */
package emo.net;

import app.filter.dialog.SearchTreeNode;

public class GatedItem extends SearchTreeNode {
	
	private String code;
	private String label;
	private boolean enabled;

	public GatedItem(Object obj, String code, boolean enable, int state, int layer, boolean check) {
		super(obj, layer, check, state);
		// The state is cast to byte when stored, so a value above 127 wraps; for example, 200
		// becomes -56.
		this.state = (byte) state;
		this.code = code;
		this.enabled = enable;
	}

	public GatedItem(Object obj, String code, String label, boolean enable, int state, int layer, boolean check) {
		super(obj, layer, check, state);
		this.state = (byte) state;
		this.code = code;
		this.label = label;
		this.enabled = enable;
	}
	

	public String getLabel() {
		return label;
	}

	public void setLabel( String label) {
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * While enabled is false, the call does nothing, so the checked state kept by the superclass
	 * stays as it was.
	 */
	@Override
	public void setChecked( boolean checked) {
		if(enabled){
			super.setChecked(checked);
		}
	}
	
}
