/*
 * Shows a list of palette colours chosen by an index array, next to a list of labels. Each
 * constructor stores the palette and indices and pushes the mapped colours only when the palette
 * is non-null. Three constructors then install the labels from PatternFills.backgroundEffectNames,
 * and the fourth installs the caller's labels. setItems and getItems work on this class's own
 * label array, and reset clears the palette and indices before the base reset runs.
 */
package app.color.picker;

import app.chart.style.ColorPalette;
import app.format.presets.PatternFills;

/**
 * 带有颜色列表的 list item
 */
public class ColorPickerItem extends ListItemBase{
	//颜色源
	private ColorPalette colorSource;
	//颜色索引值宿主
	private int[] colorIndices;
	
	/**
	 * Holds the last non-null array given to setItems, and getItems returns it.
	 */
	String[] itemLabels;
	
	public ColorPickerItem(){
		// Delegates with preset 1 and null indices, so the shown colours come from whatever
		// getMappedColors returns for a null index array.
		this(ColorPalette.getPreset(1), null);
	}
	
	public ColorPickerItem(ColorPalette source, int[] indices){	
		super(1, false);
		if (source != null) {
			colorSource = source;
			colorIndices = indices;
			setColors(source.getMappedColors(indices));
		}
		setItems(PatternFills.backgroundEffectNames);
	}
	
	public ColorPickerItem(ColorPalette source, int[] indices, boolean flag){
		super(0, false);
		if (source != null) {
			colorSource = source;
			colorIndices = indices;
			// optionFlag is set only on the non-null path, so with a null palette the flag keeps
			// the base class value.
			optionFlag = flag;
			setColors(source.getMappedColors(indices));
		}
		setItems(PatternFills.backgroundEffectNames);
	}
	
	public ColorPickerItem(ColorPalette source, String[] labels, int[] indices){	
		super(0, false, 1);
		if (source != null) {
			colorSource = source;
			colorIndices = indices;
			setColors(source.getMappedColors(indices));
		}
		setItems(labels);
	}
	
	public void setColorSource(ColorPalette source, int[] indices) {
		// When the new palette equals the current one, the call does nothing, and the new indices
		// are dropped even if they differ.
		if (source != null && !source.equals(colorSource)) {
			colorSource = source;
			colorIndices = indices;
			setColors(source.getMappedColors(indices));
		}
	}

	public ColorPalette getColorSource() {
		return colorSource;
	}
	
	public int[] getColorIndices() {
	    return colorIndices;
	}
	
	@Override
	public void setItems(String[] items) {
		// A null array only clears hasItems and leaves itemLabels pointing at the previous labels.
		if(items == null) hasItems = false;
        else{
        	hasItems = true;
        	itemLabels = items;
        }
	}
	
	@Override
	public String[] getItems(){
		return itemLabels;
	}

	@Override
	public void reset() {
		// The palette fields are cleared first so that super.reset() runs with no palette
		// attached.
		colorSource = null;
		colorIndices = null;
		super.reset();
	}
}
