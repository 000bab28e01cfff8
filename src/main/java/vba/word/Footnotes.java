/*
 * Exposes the document's footnotes to scripts by extending Notes and adding a log entry to each
 * call. Reads such as getCount, getSeparator or getLocation log and return the Notes result
 * directly. Calls that change the document (add, convert, the setters, the reset methods and
 * swapWithEndnotes) instead go through invoke, naming a matching public ...Impl method that logs
 * and then calls the Notes version. The string and Class array in each call spell out that Impl
 * method's name and parameter types, so the two must be edited together.
 */
package vba.word;

public class Footnotes extends Notes
{
    private static final short clsid = 0x53;

    public Footnotes(Application application, Object parent, Range doc)
    {
        // Notes receives the fixed value 1 for every Footnotes instance.
        super(application, parent, doc, 1);
    }

    public Footnote add(Range range, Object reference, Object text2)
    {
        // Casts whatever invoke returns to Footnote; the Class array lists addImpl's three
        // parameter types in the same order as its signature.
        return (Footnote)invoke(this, "addImpl",
                new Class[] { Range.class, Object.class,
                Object.class}, new Object[] {
                range, reference, text2});
    }

    public Footnote addImpl(Range range, Object reference, Object text2)
    {
        writeLog("Footnotes::add(" + range + "," + reference + "," + text2 + ")");
        String lRef;
        String lRef2;
        // Only String values pass through as reference and text; any other object, including null,
        // becomes null before Notes.add. For example, add(r, 5, "x") passes null and "x".
        if(reference instanceof String)
            lRef = String.valueOf(reference);
        else
            lRef=null;

        if(text2 instanceof String)
            lRef2= String.valueOf(text2);
        else
            lRef2= null;

        Note note;
        // Notes.add returns a Note, but the caller gets a new Footnote built from that Note's
        // getMNote value, sharing this collection's application and parent.
        note = super.add(range, lRef,lRef2);
        return new Footnote((Application)getApplication(), getParent(),note.getMNote());
    }

    public Range getContinuationNotice()
    {
        writeLog("Footnotes::getContinuationNotice");
        return super.getContinuationNotice();
    }

    public Range getContinuationSeparator()
    {
        writeLog("Footnotes::getContinuationSeparator");
        return super.getContinuationSeparator();
    }

    public void convert()
    {
        // Both the types array and the arguments array are null here, as in every no-argument call
        // routed through invoke in this class.
        invoke(this, "convertImpl", null, null);
    }

    public void convertImpl()
    {
        writeLog("Footnotes::convert");
        super.convert();
    }

    public int getCount()
    {
        writeLog("Footnotes::getCount");
        return super.getCount();
    }

    public Footnote item(int index)
    {
        writeLog("Footnotes::item(" + index + ")");

        Object lItem;
        lItem=super.item(index);

        // A null result from Notes.item is returned as is; anything else is cast to Footnote, so
        // Notes.item must produce Footnote objects for this collection or the cast throws
        // ClassCastException.
        if(lItem ==null)
            return null;

        return (Footnote)lItem;
    }

    public int getLocation()
    {
        writeLog("Footnotes::getLocation");
        return super.getLocation();
    }

    public void setLocation(int value)
    {
        invoke(this, "setLocationImpl", new Class[] { int.class}, new Object[] {
                value});
    }

    public void setLocationImpl(int value)
    {
        writeLog("Footnotes::setLocation(" + value + ")");
        super.setLocation(value);
    }

    public int getNumberingRule()
    {
        writeLog("Footnotes::getNumberingRule");
        return super.getNumberingRule();
    }

    public void setNumberingRule(int value)
    {
        invoke(this, "setNumberingRuleImpl", new Class[] { int.class}, new Object[]
                {value});
    }

    public void setNumberingRuleImpl(int value)
    {
        writeLog("Footnotes::setNumberingRule(" + value + ")");
        super.setNumberingRule(value);
    }

    public int getNumberStyle()
    {
        writeLog("Footnotes::getNumberStyle");
        return super.getNumberStyle();
    }

    public void setNumberStyle(int value)
    {
        invoke(this, "setNumberStyleImpl", new Class[] { int.class}, new Object[]
                {value});
    }

    public void setNumberStyleImpl(int value)
    {
        writeLog("Footnotes::setNumberStyle(" + value + ")");
        super.setNumberStyle(value);
    }

    public void resetContinuationNotice()
    {
        invoke(this, "resetContinuationNoticeImpl", null, null);
    }

    public void resetContinuationNoticeImpl()
    {
        writeLog("Footnotes::resetContinuationNotice");
        super.resetContinuationNotice();
    }

    public void resetContinuationSeparator()
    {
        invoke(this, "resetContinuationSeparatorImpl", null, null);
    }

    public void resetContinuationSeparatorImpl()
    {
        writeLog("Footnotes::resetContinuationSeparator");
        super.resetContinuationSeparator();
    }

    public void resetSeparator()
    {
        invoke(this, "resetSeparatorImpl", null, null);
    }

    public void resetSeparatorImpl()
    {
        writeLog("Footnotes::resetSeparator");
        super.resetSeparator();
    }

    public Range getSeparator()
    {
        writeLog("Footnotes::getSeparator");
        return super.getSeparator();
    }

    public int getStartingNumber()
    {
        writeLog("Footnotes::getStartingNumber");
        return super.getStartingNumber();
    }

    public void setStartingNumber(int value)
    {
        // Boxes the value explicitly with Integer.valueOf; the other setters rely on autoboxing,
        // which yields the same Integer.
        invoke(this, "setStartingNumberImpl", new Class[] { int.class}, new Object[]
                {Integer.valueOf(value)});
    }

    public void setStartingNumberImpl(int value)
    {
        writeLog("Footnotes::setStartingNumber(" + value + ")");
        super.setStartingNumber(value);
    }

    public void swapWithEndnotes()
    {
        invoke(this, "swapWithEndnotesImpl", null, null);
    }

    public void swapWithEndnotesImpl()
    {
        writeLog("Footnotes::swapWithEndnotes");
        // The Impl name and the Notes method differ: this calls swapWithEndnotesAndFootnotes.
        super.swapWithEndnotesAndFootnotes();
    }
}
