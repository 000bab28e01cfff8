package app.font.chooser;

import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import app.chart.style2.NumberUtils2;
import app.format.presets.FontOptions;
import tools.render.text.StringUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

/**
 * A PropertyEditor that is used to provide an editing capability for 
 * the Font Properties.
 *
 */
public final class FontDialog implements PropertyEditor {

	static final String[] familyNames = NumberUtils2.getFontNames();

	static final Integer[] sizeValues = {new Integer(3),new Integer(5),new Integer(8),
    									new Integer(10),new Integer(12),new Integer(14),
    									new Integer(18),new Integer(24),new Integer(36),
    									new Integer(48),new Integer(72)};
	
	static final String[] styleNames = FontOptions.fontStyleNames;
	
   /**
    * The current the value.
    */
	Font font;
	private String fontName;
 
	private String styleName;
	
   /**
    * The support object for change events.
    */
	private final PropertyChangeSupport changeSupport  = new PropertyChangeSupport (this);
   
	public ETextField sizeField;
	
	ETextField nameField;
	
	ETextField styleField;
	
	EList nameList;
	
	EList styleList;
	
	EList sizeList;
	
	EPanel previewPanel;
	
	int nameIndex;
	
	/**
	 * Style list index used when the style list has no usable selection. Only 0..3 yield a style.
	 */
	int defaultStyleIndex;
	
	private FontChooserPanel customEditor;
	
 /**
    * Report the currently set Font.
    * @return The Font.
    */
    
   public final Object getValue () {
      return font;
   }

   
 /**
    * Store the value providing internal normalization to ensure that only legal Fonts
    * are handled.
    * @param value The value to store.
    */
   public final void setValue (final Object value) {
	   
	  // Any value that is not a Font, null included, becomes a plain 10-point font with the first
	  // listed name. So font is never null after this call.
	  if ( (value instanceof Font) == false ) {
	     font = new Font ( familyNames[0], Font.PLAIN, 10 );
	  } else {
	     font = (Font) value;
	  }
	  
	  // The face name, not the family name, is the text that paintValue draws.
	  fontName=font.getFontName();
	  
	  // Cached alongside the name so both always describe the font stored above.
	  styleName=styleNameOf(font);	  
	  
	  // PropertyChangeSupport skips an event only when old and new are equal and non-null. With
	  // null values this event always reaches listeners.
	  changeSupport.firePropertyChange ("", null, null);
   }

   
 /**
    * Report if a Custom Editor is provided. In this case the method 
    * <CODE>getCustomEditor</CODE> does provide a custom Editor.
    * @return <CODE>true</CODE> to indicate that a Custom Editor is provided.
    */
   public final boolean supportsCustomEditor() {
      return true;
   }

   
 /**
    * Return the Custom Editor for this Property Editor after resetting its fields.
    */
   public final Component getCustomEditor() {

	   // The panel is built once and reused. Its fields are reset on every call so they reflect
	   // the current value.
	   if ( customEditor == null ) {
		   customEditor = new FontChooserPanel(this );
      }  
 
      customEditor.resetFields();
      
      return customEditor;
   
   }   
   
 /**
    * Add a change listener to the editor. This adds internally
    * the provided listener to the objects change event supporter.
    * @param listener A change listener to be called after a value change.
    */
   public final void addPropertyChangeListener (final PropertyChangeListener listener) {
      changeSupport.addPropertyChangeListener (listener);
   }

   
 /**
    * Remove a change listener from the editor. This removes internally
    * the provided listener from the objects change event supporter.
    * @param listener A change listener to be removed.
    */
   public final void removePropertyChangeListener (final PropertyChangeListener listener) {
      changeSupport.removePropertyChangeListener (listener);
   }

  
       
   
   /**
    * No textual representation is supported; always returns <CODE>null</CODE>.
    */
   public final String getAsText() {
      return null;
   }

   
 /**
    * As we do not support a textual representation of the value, we must not
    * react on calls to this method.
    */
   public final void setAsText (final String text) {
   }

   
   /**
    * Produce a string representing the Font.
    * @return The representation of the Font as a source code snippet.
    */
   public final String getJavaInitializationString() {
      // Style and size are written as int literals, e.g. a bold 12-point Serif font gives new
      // java.awt.Font ("Serif", 1, 12).
      return "new java.awt.Font (\"" + font.getName() + "\", " + font.getStyle() + ", " + font.getSize() + ")";
   }

   /**
    * Return the possible values for Tag purposes.
    * As we do not have a discrete set of Tags, we always return
    * <CODE>null<CODE>.
    * @return <CODE>null</CODE> because we cannot return a discrete set of values.
    */
   public final String [] getTags() {
      return null;
   }

   
 /**
    * Indicate if the property can be presented and painted in the property sheet. Yes, we do support
    * this painting.
    * @return <CODE>true</CODE>, always.
    */
   public final boolean isPaintable() {
      return true;
   }

   
 /**
    * Paint the Font representation in the property sheet. This is done by
    * drawing the name of the Font with the Font itself.
    * @param gfx The graphics  on which painting should be performed.
    * @param box The bounding rectangle for the drawing area.
    */
  public final void paintValue (final Graphics gfx, final Rectangle box) {

      // The caller's color and font are saved and restored below, so the Graphics is returned as
      // it came.
      Color orgclr = gfx.getColor();
     
	   Font orgfnt = gfx.getFont();     
     
      gfx.setColor (Color.black);
      
      // Metrics are taken from a near-zero-size copy of the font, so the offset terms are tiny and
      // the baseline falls near the box's vertical centre.
      FontMetrics fm= gfx.getFontMetrics(font.deriveFont(0.0001f));
      
         StringUtils2.drawString((Graphics2D)gfx, font ,fontName, fontName, box.x + UIConstants.DPIAdjust(4), box.y + (box.height + fm.getHeight()) / 2 + fm.getAscent() - fm.getDescent());

      gfx.setColor ( orgclr );
      
      gfx.setFont ( orgfnt );
   }
   
	/**
	 * Maps style bits to FontOptions names at indexes 0..3 (plain, bold, italic, bold italic), the
	 * same order the key handler uses.
	 */
	private static String styleNameOf(Font f) {
		
		if (f.isBold())
			return f.isItalic() ? FontOptions.fontStyleNames[3] : FontOptions.fontStyleNames[1];
		else if (f.isItalic())
			return FontOptions.fontStyleNames[2];
		else if (f.isPlain())
			return FontOptions.fontStyleNames[0];
		return null;
	}

}
