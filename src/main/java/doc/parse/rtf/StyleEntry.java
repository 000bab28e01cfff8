/*
 * One style's collected name, attributes, two numeric links and two flags. A value of -1 in
 * fromIndex or toIndex means no link was read. reset returns the entry to the constructor's state
 * and reuses the same attrs object instead of creating a new one.
 */
package doc.parse.rtf;

import app.attrs.AttributeSet2;
import tools.core.model.values.DefaultValues;

public class StyleEntry {
    public String text;
    public AttributeSet2 attrs;
    public int fromIndex;
    public int toIndex;
    public boolean isFirst;
    public boolean isLast;

    public StyleEntry() {
        this.text = "";
        this.fromIndex = -1;
        this.toIndex = -1;
        this.attrs = new AttributeSet2(DefaultValues.DEFAULT);
    }

    public void reset() {
        this.fromIndex = -1;
        this.toIndex = -1;
        this.isFirst = false;
        this.isLast = false;
        this.text = "";
        this.attrs.reset(DefaultValues.DEFAULT);
    }
}
