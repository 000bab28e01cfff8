package emo.enative;

/**
 * One property of an embedded (OLE) control as the property sheet shows and edits it: its name and
 * dispatch id, the variant type vt, and the value held in the field the type uses: val for whole
 * numbers and flags, fVal for numbers with a fraction, obj for text and objects, ve for lists of
 * choices.
 */
public class EProperty {

    public String name;
    public int dispID;
    public int vt;
    public long val;
    public double fVal;
    public Object obj;
    public Object[] ve;
}
