package app.style.model;

import app.attrs.AttributeSet2;
import app.numfmt.NumberParser;
import app.graphics.model.common.DefaultValues;
import app.export.html.ColorParser;
import app.format2.CellStyle2;
import app.office.layout.IdAllocator;
import app.office.ooxml.DrawingContext;
import app.drawing.reader.ObjectLayouter;
import app.style2.AttrStyleManager;
import app.format2.IntList;
import app.document.format.MathFont;
import emo.doors.AttrTable;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

/**
 * Builds math structures from math markup elements such as acc, f, rad, sSup, sSub, sSubSup, sPre
 * and nary. Each structure parser saves the enclosing anchor, currentElement and anchorIndex2,
 * collects its arguments into a fresh anchor list, and restores the saved state before returning.
 */
public class DrawingSink {
    public DrawingContext context;
    protected AttrStyleManager tableModel;
    protected AttrTable docModel2;
    protected long position;
    protected IdAllocator idAllocator = new IdAllocator();
    
    private Vector cellDrawStack = new Vector();
    private Vector cellDrawList;
    private CellStyle2 borderProps;
    private boolean dirty2;
    private boolean flagA1;
    private int argCount;
    protected int auxRunPos = defaultValue;
    private int blockIndex;
    private AttributeSet2 currentElement = new AttributeSet2(DefaultValues.DEFAULT);
    private IntList anchor = new IntList();
    private int anchorIndex2 = -1;
    private Vector boxStack = new Vector();
    private Vector elementStack = new Vector();
    private Vector annotations = new Vector();
    private Vector bookmarks = new Vector();
    private Hashtable attrMap2 = new Hashtable();
    private Vector footnoteParsers = new Vector();
    private Vector borderList = new Vector();
    private Vector endnotePositions = new Vector();
    private IntList cellBuffer2;
    private MathFont fontFactor;
    private XmlPullParser currentParser;
    
    private void parseSpacingPr(final XmlPullParser xmlPullParser, final AttributeSet2 attributeSet2) throws Exception {
        // Remembers the last accepted rSpRule value, and stays 0 if none was accepted, so that rSp
        // below can be range-checked against it.
        int n = 0;
        final String nameINS = xmlPullParser.getNameINS();
        // Reads events until the END_TAG with the starting element's name. Event 2 is START_TAG
        // and event 3 is END_TAG. A nested element with the same name must be consumed by its own
        // handler, or this loop stops early.
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("ctrlPr")) {
                    this.parseRevisions(xmlPullParser);
                }
                else if (xmlPullParser.equalsName("baseJc")) {
                    final String attributeValueINS = xmlPullParser.getAttributeValueINS("val");
                    // Only top (0) and bottom (2) are stored. Any other value, including a missing
                    // one, leaves the base justification untouched.
                    if ("top".equals(attributeValueINS)) {
                        this.tableModel.setBaseJustification(attributeSet2, 0);
                    }
                    else {
                        if (!"bottom".equals(attributeValueINS)) {
                            continue;
                        }
                        this.tableModel.setBaseJustification(attributeSet2, 2);
                    }
                }
                else if (xmlPullParser.equalsName("maxDist")) {
                    final String attributeValueINS2 = xmlPullParser.getAttributeValueINS("val");
                    // Only "0" and "off" count as false. Any other value, including a missing val
                    // attribute (null), turns the flag on.
                    if ("0".equals(attributeValueINS2) || "off".equals(attributeValueINS2)) {
                        continue;
                    }
                    this.tableModel.setMaxDistance(attributeSet2, true);
                }
                else if (xmlPullParser.equalsName("objDist")) {
                    final String attributeValueINS3 = xmlPullParser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS3) || "off".equals(attributeValueINS3)) {
                        continue;
                    }
                    this.tableModel.setObjectDistance(attributeSet2, true);
                }
                else if (xmlPullParser.equalsName("rSpRule")) {
                    final String attributeValueINS4 = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.isNotEmpty(attributeValueINS4)) {
                        continue;
                    }
                    final int c = NumberParser.parseInt(attributeValueINS4, 0);
                    // Rules outside 1..4, or values that parse to 0 or less, are ignored and leave
                    // n unchanged.
                    if (c <= 0 || c > 4) {
                        continue;
                    }
                    n = c;
                    this.tableModel.setRowSpacingRule(attributeSet2, c);
                }
                else {
                    if (!xmlPullParser.equalsName("rSp")) {
                        continue;
                    }
                    final String attributeValueINS5 = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.isNotEmpty(attributeValueINS5)) {
                        continue;
                    }
                    final int c2 = NumberParser.parseInt(attributeValueINS5, 0);
                    // rSp is kept only when a rule was read earlier in this element. With rule 3
                    // it must be 0..31680, and with rule 4 it must be 0..264. Under rules 1 or 2,
                    // or when rSp comes before rSpRule, it is dropped. For example, rule 3 keeps
                    // 31680 but drops 31681, and rule 4 drops 300.
                    if ((n != 3 || c2 < 0 || c2 > 31680) && (n != 4 || c2 < 0 || c2 > 264)) {
                        continue;
                    }
                    this.tableModel.setRowSpacing(attributeSet2, c2);
                }
            }
        }
    }
    
    /**
     * Appends one argument slot to the current anchor. It writes an opening run, then the content
     * read from parser, then a closing run of math type 10005. boxStyle is stored as the argument
     * role: the callers use 0 for a base, 1 for a superscript, 2 for a subscript and 4 for a
     * radical degree.
     */
    private void parseArgument(final XmlPullParser parser, final int boxStyle) throws Exception {
        // The start id is allocated before any content is read. The id's position in anchor is
        // therefore the argument's slot order inside the parent structure.
        this.anchor.add(this.idAllocator.allocate(this.position, true));
        final AttributeSet2 elem = new AttributeSet2(DefaultValues.DEFAULT);
        this.tableModel.setMathType(elem, 10003);
        this.tableModel.setArgumentRole(elem, boxStyle);
        // anchorIndex2 here is the id allocated by the enclosing structure parser, which links
        // this argument to it.
        this.tableModel.setParentIndex(elem, this.anchorIndex2);
        this.addText(elem, String.valueOf('\u0013'));
        // parser 为 null 时只生成空参数
        if (parser != null) {
            final String nameINS = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(nameINS)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("argPr")) {
                        // Scans argPr up to its own end tag, looking only at argSz.
                        while (parser.next() != 3 || !parser.equalsName("argPr")) {
                            if (parser.getEventType() != 2 || !parser.equalsName("argSz")) {
                                continue;
                            }
                            final int c = NumberParser.parseInt(parser.getAttributeValueINS("val"), 0);
                            // Sizes outside -2..2 are ignored, which keeps the default.
                            if (c < -2 || c > 2) {
                                continue;
                            }
                            this.tableModel.setArgumentSize(elem, c);
                        }
                    }
                    else if (parser.equalsName("ctrlPr")) {
                        // Inside an argument, ctrlPr is skipped whole rather than read through
                        // parseRevisions as in the property elements.
                        parser.skipSubTree();
                    }
                    else {
                        // Every other child goes to handleElement, which may start nested
                        // structures. Those are read before this argument's end id is allocated.
                        this.handleElement(parser);
                    }
                }
            }
        }
        // Pending run properties are applied after the content is read, so they reflect what the
        // content left behind.
        this.applyPendingRunProps(elem);
        final AttributeSet2 elem2 = new AttributeSet2(DefaultValues.DEFAULT);
        this.tableModel.setMathType(elem2, 10005);
        this.applyPendingRunProps(elem2);
        this.addText(elem2, String.valueOf('\u0010'));
        // The end id is allocated only after the closing run. Anything nested inside this argument
        // is therefore allocated between the start and end ids.
        this.tableModel.setEndIndex(elem, this.idAllocator.allocate(this.position, false));
    }
    
    /**
     * Reads an acc element into an accent structure (type 11) with a single base argument. Errors
     * are logged and not rethrown.
     */
    private void parseAccent(final XmlPullParser xmlPullParser) {
        try {
            // Saved locally because nested structures read through parseArgument overwrite
            // anchorIndex2.
            final int anchorIndex2 = this.anchorIndex2;
            this.boxStack.addElement(this.anchor);
            this.elementStack.addElement(this.currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            // This id becomes the parent index of every argument added while this structure is
            // open.
            this.anchorIndex2 = this.idAllocator.allocate(this.position, true);
            boolean b = false;
            final AttributeSet2 elem = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(elem, 10002);
            this.tableModel.setStructureType(elem, 11);
            this.addText(elem, String.valueOf('\u0012'));
            final String nameINS = xmlPullParser.getNameINS();
            while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
                if (xmlPullParser.getEventType() == 2) {
                    if (xmlPullParser.equalsName("accPr")) {
                        // Reads the accent character and control properties into the structure's
                        // own attribute set.
                        this.parseAccentChar(xmlPullParser, elem);
                    }
                    else {
                        if (!xmlPullParser.equalsName("e")) {
                            continue;
                        }
                        this.parseArgument(xmlPullParser, 0);
                        b = true;
                    }
                }
            }
            // With no e child, an empty base is still added, so an accent always has one argument.
            if (!b) {
                this.parseArgument(this.currentParser, 0);
            }
            // The child ids must be read from anchor before the saved anchor is popped back below.
            this.tableModel.setChildIndices(elem, this.anchor.toArray());
            this.applyPendingRunProps(elem);
            // Restores in the reverse order of the saves at the top of the method, so the boxStack
            // and elementStack stay paired.
            this.anchorIndex2 = anchorIndex2;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    private void parseAccentChar(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("chr")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    // A chr with no val leaves the accent character unchanged.
                    if (attributeValueINS == null) {
                        continue;
                    }
                    this.tableModel.setAccentChar(elem, this.firstChar(attributeValueINS));
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }
    
    /**
     * Reads an f element into a fraction structure. It always produces exactly two arguments,
     * numerator then denominator, with placeholders for any that are missing.
     */
    private void parseFraction(final XmlPullParser xmlPullParser) {
        try {
            final int anchorIndex2 = this.anchorIndex2;
            this.boxStack.addElement(this.anchor);
            this.elementStack.addElement(this.currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(this.position, true);
            boolean b = false;
            boolean b2 = false;
            final AttributeSet2 elem = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(elem, 10002);
            this.tableModel.setStructureType(elem, 0);
            // Starts at type 0. fPr can change it to 1, 2 or 3.
            this.tableModel.setFractionType(elem, 0);
            this.addText(elem, String.valueOf('\u0012'));
            final String nameINS = xmlPullParser.getNameINS();
            while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
                if (xmlPullParser.getEventType() == 2) {
                    if (xmlPullParser.equalsName("fPr")) {
                        this.parseFractionType(xmlPullParser, elem);
                    }
                    else if (xmlPullParser.equalsName("num")) {
                        this.parseArgument(xmlPullParser, 0);
                        b = true;
                    }
                    else {
                        if (!xmlPullParser.equalsName("den")) {
                            continue;
                        }
                        // A den with no num before it first gets an empty numerator, so the
                        // denominator stays in the second slot.
                        if (!b) {
                            this.parseArgument(this.currentParser, 0);
                        }
                        this.parseArgument(xmlPullParser, 0);
                        b2 = true;
                    }
                }
            }
            // With no den, a placeholder is added for each missing part, numerator first, so the
            // two-slot layout holds.
            if (!b2) {
                if (!b) {
                    this.parseArgument(this.currentParser, 0);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(elem, this.anchor.toArray());
            this.applyPendingRunProps(elem);
            this.anchorIndex2 = anchorIndex2;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Maps skw to 1, lin to 2 and noBar to 3. Any other value, including bar, keeps the 0 set by
     * parseFraction.
     */
    private void parseFractionType(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("type")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    if ("skw".equals(attributeValueINS)) {
                        this.tableModel.setFractionType(elem, 1);
                    }
                    else if ("lin".equals(attributeValueINS)) {
                        this.tableModel.setFractionType(elem, 2);
                    }
                    else {
                        if (!"noBar".equals(attributeValueINS)) {
                            continue;
                        }
                        this.tableModel.setFractionType(elem, 3);
                    }
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }
    
    /**
     * Reads a rad element into a radical structure (type 6) with two arguments: the degree (role
     * 4) first, then the base (role 0). Missing parts are filled in as empty arguments.
     */
    private void parseRadical(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            // degHidden and baseHidden only record that a deg or e child has already been read.
            // They are not read from radPr.
            boolean degHidden = false;
            boolean baseHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 6);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("radPr")) {
                    this.parseRadicalPr(xp, attr);
                } else if (xp.equalsName("deg")) {
                    this.parseArgument(xp, 4);
                    degHidden = true;
                } else if (xp.equalsName("e")) {
                    // An e that arrives before any deg gets an empty degree in front of it, so the
                    // degree always occupies the first slot.
                    if (!degHidden) {
                        this.parseArgument(this.currentParser, 4);
                    }
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                }
            }
            // Fills in whichever of degree and base was never read, keeping the degree-then-base
            // order.
            if (!baseHidden) {
                if (!degHidden) {
                    this.parseArgument(this.currentParser, 4);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Reads degHide with the same on/off rule: only "0" or "off" leaves the flag off.
     */
    private void parseRadicalPr(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("degHide")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS) || "off".equals(attributeValueINS)) {
                        continue;
                    }
                    this.tableModel.setDegreeHidden(elem, true);
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }
    
    /**
     * Reads an sSup element into a structure of type 2 with a base (role 0) followed by a
     * superscript (role 1).
     */
    private void parseSuperscript(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 2);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sSupPr")) {
                    // The sSupPr loop ends at its own end tag and acts only on ctrlPr children.
                    while (xp.next() != 3 || !xp.equalsName("sSupPr")) {
                        if (xp.getEventType() != 2 || !xp.equalsName("ctrlPr")) {
                            continue;
                        }
                        this.parseRevisions(xp);
                    }
                } else if (xp.equalsName("e")) {
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup that arrives before e gets an empty base inserted first, so the base
                    // stays in slot 0.
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                }
            }
            // If sup never came, the missing base and superscript are filled in, in slot order.
            if (!supHidden) {
                if (!baseHidden) {
                    this.parseArgument(this.currentParser, 0);
                }
                this.parseArgument(this.currentParser, 1);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Reads an sSub element into a structure of type 3 with a base (role 0) followed by a
     * subscript (role 2). Placeholders follow the same rules as parseSuperscript.
     */
    private void parseSubscript(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 3);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sSubPr")) {
                    while (xp.next() != 3 || !xp.equalsName("sSubPr")) {
                        if (xp.getEventType() != 2 || !xp.equalsName("ctrlPr")) {
                            continue;
                        }
                        this.parseRevisions(xp);
                    }
                } else if (xp.equalsName("e")) {
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                } else if (xp.equalsName("sub")) {
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(xp, 2);
                    subHidden = true;
                }
            }
            if (!subHidden) {
                if (!baseHidden) {
                    this.parseArgument(this.currentParser, 0);
                }
                this.parseArgument(this.currentParser, 2);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Reads an sSubSup element into a structure of type 4 with three slots in the fixed order
     * base, subscript, superscript. Every slot that was not read before a later one gets an empty
     * argument.
     */
    private void parseSubSup(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 4);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sSubSupPr")) {
                    this.parseSubSupPr(xp, attr);
                } else if (xp.equalsName("e")) {
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                } else if (xp.equalsName("sub")) {
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(xp, 2);
                    subHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup with no sub before it first fills the base (if needed) and the
                    // subscript. For example, a lone sup produces the slots empty base, empty
                    // subscript, then sup.
                    if (!subHidden) {
                        if (!baseHidden) {
                            this.parseArgument(this.currentParser, 0);
                        }
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                }
            }
            // The after-loop fill uses the same cascade, so a structure with no children still
            // ends with three empty arguments.
            if (!supHidden) {
                if (!subHidden) {
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(this.currentParser, 2);
                }
                this.parseArgument(this.currentParser, 1);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Reads ctrlPr and alnScr. alnScr is on unless its val is "0" or "off".
     */
    private void parseSubSupPr(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("ctrlPr")) {
                    this.parseRevisions(parser);
                }
                else {
                    if (!parser.equalsName("alnScr")) {
                        continue;
                    }
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS) || "off".equals(attributeValueINS)) {
                        continue;
                    }
                    this.tableModel.setAlignScripts(elem, true);
                }
            }
        }
    }
    
    /**
     * Reads an sPre element into a structure of type 5. Here the slot order is subscript,
     * superscript, base, because the scripts come before the base.
     */
    private void parsePreSubSup(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 5);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sPrePr")) {
                    while (xp.next() != 3 || !xp.equalsName("sPrePr")) {
                        if (xp.getEventType() != 2 || !xp.equalsName("ctrlPr")) {
                            continue;
                        }
                        this.parseRevisions(xp);
                    }
                } else if (xp.equalsName("sub")) {
                    this.parseArgument(xp, 2);
                    subHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup that arrives first gets an empty subscript ahead of it.
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                } else if (xp.equalsName("e")) {
                    // An e that arrives first gets empty subscript and superscript slots, so the
                    // base lands in the third slot.
                    if (!supHidden) {
                        if (!subHidden) {
                            this.parseArgument(this.currentParser, 2);
                        }
                        this.parseArgument(this.currentParser, 1);
                    }
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                }
            }
            // When no e was read, every missing slot is filled, so there are always three
            // arguments.
            if (!baseHidden) {
                if (!supHidden) {
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(this.currentParser, 1);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Reads a nary element into a structure of type 7 with slots in the order subscript (role 2),
     * superscript (role 1), base (role 0), filling each missing slot like parsePreSubSup.
     */
    private void parseNary(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 7);
            // Limit location starts at 1. This default must be set before naryPr is read, since
            // the chr and limLoc entries there overwrite it.
            this.tableModel.setLimitLocation(attr, 1);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("naryPr")) {
                    this.parseNaryPr(xp, attr);
                } else if (xp.equalsName("sub")) {
                    this.parseArgument(xp, 2);
                    subHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup with no sub before it gets an empty subscript in the first slot.
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                } else if (xp.equalsName("e")) {
                    // An e that arrives first gets empty subscript and superscript slots before
                    // it.
                    if (!supHidden) {
                        if (!subHidden) {
                            this.parseArgument(this.currentParser, 2);
                        }
                        this.parseArgument(this.currentParser, 1);
                    }
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                }
            }
            // Always leaves three arguments, even when the element has no children.
            if (!baseHidden) {
                if (!supHidden) {
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(this.currentParser, 1);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    
    /**
     * Reads nary properties. chr and limLoc both set the limit location, so whichever of them
     * appears later in the element wins.
     */
    private void parseNaryPr(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("chr")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    // A chr with no val keeps both the n-ary character and the default limit
                    // location.
                    if (attributeValueINS == null) {
                        continue;
                    }
                    final char firstChar = this.firstChar(attributeValueINS);
                    this.tableModel.setNaryChar(elem, firstChar);
                    // 积分号保留上下标位置
                    if (firstChar >= '\u222b' && firstChar <= '\u2233') {
                        continue;
                    }
                    // For example, U+2211 lies outside U+222B..U+2233, so the limit location
                    // becomes 0.
                    this.tableModel.setLimitLocation(elem, 0);
                }
                else if (parser.equalsName("limLoc")) {
                    final String attributeValueINS2 = parser.getAttributeValueINS("val");
                    // Values rejected by ColorParser.isNotEmpty, and values other than undOvr (0)
                    // or subSup (1), leave the limit location as it was.
                    if (!ColorParser.isNotEmpty(attributeValueINS2)) {
                        continue;
                    }
                    if ("undOvr".equals(attributeValueINS2)) {
                        this.tableModel.setLimitLocation(elem, 0);
                    }
                    else {
                        if (!"subSup".equals(attributeValueINS2)) {
                            continue;
                        }
                        this.tableModel.setLimitLocation(elem, 1);
                    }
                }
                else if (parser.equalsName("subHide")) {
                    final String attributeValueINS3 = parser.getAttributeValueINS("val");
                    // subHide, supHide and grow share the on/off rule: only "0" or "off" keeps the
                    // flag off, and a missing val turns it on.
                    if ("0".equals(attributeValueINS3) || "off".equals(attributeValueINS3)) {
                        continue;
                    }
                    this.tableModel.setSubscriptHidden(elem, true);
                }
                else if (parser.equalsName("supHide")) {
                    final String attributeValueINS4 = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS4) || "off".equals(attributeValueINS4)) {
                        continue;
                    }
                    this.tableModel.setSuperscriptHidden(elem, true);
                }
                else if (parser.equalsName("grow")) {
                    final String attributeValueINS5 = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS5) || "off".equals(attributeValueINS5)) {
                        continue;
                    }
                    this.tableModel.setGrow(elem, true);
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }
}
