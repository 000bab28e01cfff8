/*
 * Stands in for a shape's shadow settings. Each public getter or setter calls its matching Impl
 * method directly, and that Impl method hands writeLog a string naming the class and member, with
 * any argument in parentheses. No value is stored, so getters return 0 for numbers and null for
 * the colour whatever was set before; for example, setOffsetX(4f) followed by getOffsetX() yields
 * 0. A subclass that overrides an Impl method changes what the matching public method does,
 * because each public method only delegates.
 */
package vba.office;

public class ShadowFormat extends OfficeBaseImpl {
    /**
     * Both arguments go unchanged to the OfficeBaseImpl constructor; math is not read anywhere in
     * this class.
     */
    public ShadowFormat(Object parent, Object math){super(parent, math); }

    /**
     * The float cast changes nothing; the result is whatever getBlurImpl returns, which is 0 here.
     */
    public float getBlur(){return (float)getBlurImpl(); }
    public float getBlurImpl(){writeLog("ShadowFormat::getBlur"); return 0; }

    public void setBlur(float blur){setBlurImpl(blur); }
    /**
     * The float is concatenated into the log text, so setBlur(2.5f) sends
     * "ShadowFormat::setBlur(2.5)"; the value itself is not kept.
     */
    public void setBlurImpl(float blur){writeLog("ShadowFormat::setBlur("+blur+")");}

    public ColorFormat getForeColor(){return getForeColorImpl(); }
    /**
     * Returns null, so a caller that chains getForeColor() into a ColorFormat call gets a
     * NullPointerException unless a subclass overrides this.
     */
    public ColorFormat getForeColorImpl(){writeLog("ShadowFormat::getForeColor"); return null; }

    public void setForeColor(ColorFormat foreColor){setForeColorImpl(foreColor); }
    /**
     * String concatenation renders a null foreColor as "null" and otherwise uses its toString, so
     * a null argument does not throw here.
     */
    public void setForeColorImpl(ColorFormat foreColor){writeLog("ShadowFormat::setForeColor("+foreColor+")");}

    /**
     * Obscured, RotateWithShape and Visible are exposed as int rather than boolean, and each of
     * their getters reports 0.
     */
    public int getObscured(){return (int)getObscuredImpl(); }
    public int getObscuredImpl(){writeLog("ShadowFormat::getObscured"); return 0; }

    public void setObscured(int obscured){setObscuredImpl(obscured); }
    public void setObscuredImpl(int obscured){writeLog("ShadowFormat::setObscured("+obscured+")");}

    public float getOffsetX(){return (float)getOffsetXImpl(); }
    public float getOffsetXImpl(){writeLog("ShadowFormat::getOffsetX"); return 0; }

    public void setOffsetX(float offsetX){setOffsetXImpl(offsetX); }
    public void setOffsetXImpl(float offsetX){writeLog("ShadowFormat::setOffsetX("+offsetX+")");}

    public float getOffsetY(){return (float)getOffsetYImpl(); }
    public float getOffsetYImpl(){writeLog("ShadowFormat::getOffsetY"); return 0; }

    public void setOffsetY(float offsetY){setOffsetYImpl(offsetY); }
    public void setOffsetYImpl(float offsetY){writeLog("ShadowFormat::setOffsetY("+offsetY+")");}

    public int getRotateWithShape(){return (int)getRotateWithShapeImpl(); }
    public int getRotateWithShapeImpl(){writeLog("ShadowFormat::getRotateWithShape"); return 0; }

    public void setRotateWithShape(int rotateWithShape){setRotateWithShapeImpl(rotateWithShape); }
    public void setRotateWithShapeImpl(int rotateWithShape){writeLog("ShadowFormat::setRotateWithShape("+rotateWithShape+")");}

    public float getSize(){return (float)getSizeImpl(); }
    public float getSizeImpl(){writeLog("ShadowFormat::getSize"); return 0; }

    public void setSize(float size){setSizeImpl(size); }
    public void setSizeImpl(float size){writeLog("ShadowFormat::setSize("+size+")");}

    public int getStyle(){return (int)getStyleImpl(); }
    public int getStyleImpl(){writeLog("ShadowFormat::getStyle"); return 0; }

    public void setStyle(int style){setStyleImpl(style); }
    public void setStyleImpl(int style){writeLog("ShadowFormat::setStyle("+style+")");}

    public float getTransparency(){return (float)getTransparencyImpl(); }
    public float getTransparencyImpl(){writeLog("ShadowFormat::getTransparency"); return 0; }

    public void setTransparency(float transparency){setTransparencyImpl(transparency); }
    public void setTransparencyImpl(float transparency){writeLog("ShadowFormat::setTransparency("+transparency+")");}

    public int getType(){return (int)getTypeImpl(); }
    public int getTypeImpl(){writeLog("ShadowFormat::getType"); return 0; }

    public void setType(int type){setTypeImpl(type); }
    public void setTypeImpl(int type){writeLog("ShadowFormat::setType("+type+")");}

    public int getVisible(){return (int)getVisibleImpl(); }
    public int getVisibleImpl(){writeLog("ShadowFormat::getVisible"); return 0; }

    public void setVisible(int visible){setVisibleImpl(visible); }
    public void setVisibleImpl(int visible){writeLog("ShadowFormat::setVisible("+visible+")");}

    /**
     * Only the increment is logged; there is no stored offset to add it to, so getOffsetX still
     * returns 0 afterwards.
     */
    public void incrementOffsetX(float increment){incrementOffsetXImpl(increment);}
    public void incrementOffsetXImpl(float increment){writeLog("ShadowFormat::incrementOffsetX("+increment+")");}

    public void incrementOffsetY(float increment){incrementOffsetYImpl(increment);}
    public void incrementOffsetYImpl(float increment){writeLog("ShadowFormat::incrementOffsetY("+increment+")");}
}
