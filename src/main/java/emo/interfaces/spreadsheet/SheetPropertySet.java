/*
 * Getter and setter pairs for the text formatting of a sheet. Font size, weight, alignment, indent
 * and color are ints; line spacing, scale and opacity are floats; bold, italic and underline are
 * booleans. Rotation and border width have only getters, so they are read-only through this
 * interface.
 */
package emo.interfaces.spreadsheet;

public abstract interface SheetPropertySet
{
  public abstract int getFontSize();
  
  public abstract void setFontSize(int paramInt);
  
  public abstract int getFontWeight();
  
  public abstract void setFontWeight(int paramInt);
  
  public abstract int getAlign();
  
  public abstract void setAlign(int paramInt);
  
  public abstract int getIndent();
  
  public abstract void setIndent(int paramInt);
  
  public abstract boolean isBold();
  
  public abstract void setBold(boolean paramBoolean);
  
  public abstract float getLineSpacing();
  
  public abstract void setLineSpacing(float paramFloat);
  
  public abstract float getScale();
  
  public abstract void setScale(float paramFloat);
  
  public abstract float getOpacity();
  
  public abstract void setOpacity(float paramFloat);
  
  public abstract boolean isItalic();
  
  public abstract void setItalic(boolean paramBoolean);
  
  public abstract int getColor();
  
  public abstract void setColor(int paramInt);
  
  public abstract boolean isUnderline();
  
  public abstract void setUnderline(boolean paramBoolean);
  
  public abstract int getRotation();
  
  public abstract int getBorderWidth();
}
