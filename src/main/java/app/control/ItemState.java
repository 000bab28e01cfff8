/*
 * Holds the display state of one item as plain fields: a label, a tooltip and thirteen boolean
 * flags, each with its own getter and setter. Nothing is validated or linked, so setting one flag
 * never changes another; for example, editable and read-only can both be true. A new instance
 * starts with every flag false and both strings null. No listeners are told of changes, so callers
 * read the values back when they need them.
 */
package app.control;

import app.api.control.ItemStateHolder;

public class ItemState implements ItemStateHolder{
	/**
	 * Starts false, so a new item reads as disabled until setEnabled(true) is called.
	 */
	private boolean enabled;
	private String label;
	private String tooltip;
	private boolean checked;
	private boolean selected;
	
	private boolean editable;
	private boolean readOnly;
	
	/**
	 * Expanded and the text style flags are independent, so any combination of bold, italic and
	 * underlined is allowed.
	 */
	private boolean expanded;
	private boolean bold;
	private boolean italic;
	private boolean underlined;
	private boolean pinned;
	private boolean locked;
	private boolean important;
	private boolean dirty;	
	
	@Override
	public void setEnabled(boolean isEnable){
        enabled = isEnable;
    }

    @Override
    public boolean isEnabled(){
        return enabled;
    }

    @Override
    public void setLabel(String label){
        // Strings are stored as given, null included.
        this.label = label;
    }

    @Override
    public String getLabel(){
        return label;
    }

    @Override
    public void setTooltip(String tooltip){
        this.tooltip = tooltip;
    }

    @Override
    public String getTooltip(){
        return tooltip;
    }

    @Override
    public void setChecked(boolean value){
        checked = value;
    }

    @Override
    public boolean isChecked(){
        return checked;
    }

    @Override
    public void setSelected(boolean value){
        selected = value;
    }

    @Override
    public boolean isSelected(){
        return selected;
    }

    @Override
    public void setEditable(boolean editable){
        this.editable = editable;
    }

    @Override
    public boolean isEditable(){
        return editable;
    }

    @Override
    public void setReadOnly(boolean readOnly){
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly(){
        return readOnly;
    }

    @Override
    public void setExpanded(boolean expand){
        expanded = expand;
    }

    @Override
    public boolean isExpanded(){
        return expanded;
    }

    @Override
    public void setBold(boolean bold){
        this.bold = bold;
    }

    @Override
    public boolean isBold(){
        return bold;
    }

    @Override
    public void setItalic(boolean italic){
        this.italic = italic;
    }

    @Override
    public boolean isItalic(){
        return italic;
    }

    @Override
    public void setUnderlined(boolean underline){
        underlined = underline;
    }

    @Override
    public boolean isUnderlined(){
        return underlined;
    }

    @Override
    public void setPinned(boolean pinned){
        this.pinned = pinned;
    }

    @Override
    public boolean isPinned(){
        return pinned;
    }

    @Override
    public void setLocked(boolean locked){
        this.locked = locked;
    }

    @Override
    public boolean isLocked(){
        return locked;
    }

    @Override
    public void setImportant(boolean important){
        this.important = important;
    }

    @Override
    public boolean isImportant(){
        return important;
    }

    @Override
    public void setDirty(boolean dirty){
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty(){
        return dirty;
    }
	
}
