package app.style.model;

import app.attrs.AttributeSet2;
import app.format2.IntList;
import app.math.attr.Style2Sheet;
import app.style.index.IdAllocator;
import app.drawing.reader.ObjectLayouter;
import app.tools.model.config.DefaultValues;
import emo.doors.AttrTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class DrawingSink{
    protected Style2Sheet tableModel;

    protected AttrTable attrTable;

    protected long position;

    private Vector elementList;
    private int itemCount;

    private Hashtable boxPrBuilders = new Hashtable();
    private Hashtable commentStarts = new Hashtable();
    private Hashtable commentEnds = new Hashtable();
    private Vector commentIds = new Vector();
    private boolean stateFlag;
    private int commentCount;
    private String commentHeader;
    private int tableDepth;

    private Vector deferredParsers = new Vector();
    private Vector deferredContainers = new Vector();

    private int argCount;

    public Vector dropItems = new Vector();
    private Vector cellList2 = new Vector();

    protected int auxRunPos = defaultRunPos;

    protected IdAllocator idAllocator = new IdAllocator();

    private int columnIndex;

    private AttributeSet2 currentElement = new AttributeSet2(DefaultValues.DEFAULT);

    /**
     * element indexes
     */
    private int anchorIndex2 = -1;
    private IntList anchor = new IntList();
    private Vector boxStack = new Vector();
    private Vector elementStack = new Vector();

    private IntList anchorLevels = new IntList();

    /**
     * Used as the source of an argument slot whenever a structure lacks its own e, fName or lim
     * child.
     */
    private XmlPullParser currentParser;

    /**
     * Process function elements. Parses function name and argument.
     * Parser event types: 2 is a start tag, 3 is an end tag.
     *
     * @param parser XmlPullParser
     */
    private void parseFunction(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            // The parent's anchor list and currentElement go onto boxStack and elementStack, and
            // anchorIndex2 is kept in a local. A nested structure reached through parseArgument
            // then collects children into its own fresh lists. Each push is undone by the matching
            // removal at the end.
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            // The id is allocated before any child is parsed, so every child is read while
            // anchorIndex2 names this element.
            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            // Every structure parsed here starts as the same element type. setObjectKind then
            // tells the structures apart.
            tableModel.initElement(attrs, 10002);

            tableModel.setObjectKind(attrs, 10);
            addText(attrs, String.valueOf('\u0012'));

            // function name
            boolean eventHandled = false;
            // argument
            boolean fArgument = false;
            String patternName = parser.getNameINS();

            // Reads events until the end tag that has this element's name. Only start tags are
            // acted on, and children that no branch handles are walked through event by event.
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("funcPr")){
                        // Inside funcPr only ctrlPr is acted on. The loop reads on to the closing
                        // funcPr so that its children are not taken as fName or e.
                        while ((parser.next() != 3 || !parser.equalsName("funcPr"))){
                            if(parser.getEventType() == 2){
                                if(parser.equalsName("ctrlPr")){
                                    parseRevisions(parser);
                                }
                            }
                        }
                    }else if (parser.equalsName("fName")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    } else if (parser.equalsName("e")) {
                        // a missing function name gets an argument from the stored parser
                        if(eventHandled == false){
                            this.parseArgument(currentParser, 0);
                        }
                        this.parseArgument(parser, 0);
                        fArgument = true;
                    }
                }
            }

            // no argument element: add one from the stored parser
            if(fArgument == false){
                if(eventHandled == false){
                    this.parseArgument(currentParser, 0);
                }
                this.parseArgument(currentParser, 0);
            }

            // Runs only after the loop and the fallbacks, so the child list holds every slot added
            // while this element's anchor was current, including the ones taken from
            // currentParser.
            tableModel.setChildList(attrs, anchor.toArray());

            // Called before the saved state is restored, so it still runs while this element's
            // anchor, currentElement and anchorIndex2 are current.
            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            // Pops in the reverse order of the pushes at the start. Leaving out either removal
            // would leave boxStack and elementStack out of step with the nesting.
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Process box function elements. Parses box properties.
     *
     * @param parser XmlPullParser
     */
    private void parseBox(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 1);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("boxPr")) {
                        // Changes the kind set above or sets the break and alignment on attrs.
                        // These take effect because attrs is stored only after the loop.
                        this.readBoxProps(parser, attrs);
                    } else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            // Stores the children only after the loop and the fallback, so an element without e
            // still ends up with its one argument slot.
            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads box properties (operator kind, break, alignment) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the box
     */
    private void readBoxProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                 if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                } else if (parser.equalsName("diff")) {
                    String val = parser.getAttributeValueINS("val");
                    // The flag is off only for "0" or "off". Any other value, and also a missing
                    // attribute, turns it on.
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    // If both diff and opEmu are switched on, the later one in the document
                    // decides the kind, since each overwrites the kind given in parseBox.
                    tableModel.setObjectKind(attributeSet2, 18);
                } else if (parser.equalsName("opEmu")) {
                    String val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setObjectKind(attributeSet2, 19);
                } else if (parser.equalsName("brk")) {
                    // Unlike the other flags, brk sets the break whatever its val is.
                    tableModel.setBreak(attributeSet2, true);
                } else if (parser.equalsName("aln")) {
                    String val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    } else {
                        tableModel.setAlign(attributeSet2, true);
                    }
                }
            }
        }
    }

    /**
     * Process bar function elements. Parses overline/underline properties.
     *
     * @param parser XmlPullParser
     */
    private void parseBar(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 16);
            // The default position is 1. readBarProps changes it to 0 only for pos="top", and any
            // other value keeps 1.
            tableModel.setPosition(attrs, 1);

            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("barPr")){
                        this.readBarProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads bar properties (overline position) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the bar
     */
    private void readBarProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                 if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                } else if(parser.equalsName("pos")){
                    String val = parser.getAttributeValueINS("val");
                    // Only the exact value "top" changes the position. "bot", a missing value or
                    // any other value keeps the default set in parseBar.
                    if("top".equals(val)){
                        tableModel.setPosition(attributeSet2, 0);
                    }
                }
            }
        }
    }

    /**
     * Process borderBox function elements. Parses border sides visibility.
     *
     * @param parser XmlPullParser
     */
    private void parseBorderBox(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 15);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("borderBoxPr")){
                        this.readBorderBoxProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads border box properties (hidden sides and strike lines) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the border box
     */
    private void readBorderBoxProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                String val = null;
                if(parser.equalsName("hideTop")){
                    val = parser.getAttributeValueINS("val");
                    // Each side or strike flag stays unset unless its element appears. Once
                    // present, it is set for any val except "0" or "off", including when val is
                    // missing.
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideTop(attributeSet2, true);
                } else if(parser.equalsName("hideBot")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideBot(attributeSet2, true);
                } else if(parser.equalsName("hideLeft")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideLeft(attributeSet2, true);
                } else if(parser.equalsName("hideRight")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideRight(attributeSet2, true);
                } else if(parser.equalsName("strikeH")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeH(attributeSet2, true);
                } else if(parser.equalsName("strikeV")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeV(attributeSet2, true);
                } else if(parser.equalsName("strikeBLTR")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeBLTR(attributeSet2, true);
                } else if(parser.equalsName("strikeTLBR")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeTLBR(attributeSet2, true);
                } else if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Process group character elements.
     * Parses character, position, vertical justification.
     *
     * @param parser XmlPullParser
     */
    private void parseGroupChar(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 12);
            // Defaults are position 1 and vertical justification 0. readGroupCharProps changes
            // them only for pos="top" and vertJc="bot".
            tableModel.setPosition(attrs, 1);
            tableModel.setVertJc(attrs, 0);

            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("groupChrPr")){
                        this.readGroupCharProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildList(attrs, anchor.toArray());
            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads group character properties from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the group character
     */
    private void readGroupCharProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                if(parser.equalsName("chr")){
                    String val = parser.getAttributeValueINS("val");
                    // A chr without val keeps any character already set. An empty val gives '\0',
                    // and a longer one keeps only its first character, e.g. "ab" gives 'a'.
                    if (val != null) {
                        tableModel.setChar(attributeSet2, firstChar(val));
                    }
                }else if(parser.equalsName("pos")){
                    String val = parser.getAttributeValueINS("val");
                    if("top".equals(val)){
                        tableModel.setPosition(attributeSet2, 0);
                    }
                }else if(parser.equalsName("vertJc")){
                    String val = parser.getAttributeValueINS("val");
                    if("bot".equals(val)){
                        tableModel.setVertJc(attributeSet2, 1);
                    }
                }else if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Process upper limit elements.
     *
     * @param parser XmlPullParser
     */
    private void parseLimUpp(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 13);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            boolean eventHandled2 = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("limUppPr")){
                        while ((parser.next() != 3 || !parser.equalsName("limUppPr"))){
                            if(parser.getEventType() == 2){
                                if(parser.equalsName("ctrlPr")){
                                    parseRevisions(parser);
                                }
                            }
                        }
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }else if (parser.equalsName("lim")) {
                        // A lim met before any e first gets its base from currentParser, keeping
                        // the base ahead of the limit in the child list.
                        if (eventHandled == false) {
                            this.parseArgument(currentParser, 0);
                        }
                        this.parseArgument(parser, 3);
                        eventHandled2=true;
                    }
                }
            }

            // no limit element: add base and limit from the stored parser
            if (eventHandled2 == false) {
                if (eventHandled == false) {
                    this.parseArgument(currentParser, 0);
                }
                this.parseArgument(currentParser, 3);
            }
            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Process lower limit elements.
     *
     * @param parser XmlPullParser
     */
    private void parseLimLow(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 14);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            boolean eventHandled2 = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("limLowPr")){
                        while ((parser.next() != 3 || !parser.equalsName("limLowPr"))){
                            if(parser.getEventType() == 2){
                                if (parser.equalsName("ctrlPr")) {
                                    parseRevisions(parser);
                                }
                            }
                        }
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }else if (parser.equalsName("lim")) {
                        // As in parseLimUpp, a lim that precedes any e is given a base from
                        // currentParser first, so the order stays base then limit.
                        if (eventHandled == false) {
                            this.parseArgument(currentParser, 0);
                        }
                        this.parseArgument(parser, 3);
                        eventHandled2=true;
                    }
                }
            }

            // no limit element: add base and limit from the stored parser
            if (eventHandled2 == false) {
                if (eventHandled == false) {
                    this.parseArgument(currentParser, 0);
                }
                this.parseArgument(currentParser, 3);
            }
            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Process delimiter/bracket elements (parentheses, braces, etc.).
     * Parses begin/end characters, grow, shape properties.
     *
     * @param parser XmlPullParser
     */
    private void parseDelimiter(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);

            tableModel.setObjectKind(attrs, 8);
            // Grow starts switched on. readDelimiterProps turns it off only for an explicit grow
            // val of "0" or "off", so a grow element without val keeps it on.
            tableModel.setGrow(attrs, true);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("dPr")){
                        this.readDelimiterProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }

            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);

        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads delimiter properties (characters, grow, shape) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the delimiter
     */
    private void readDelimiterProps(XmlPullParser parser,
                                    AttributeSet2 attributeSet2) throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                if(parser.equalsName("begChr")){
                    String val = parser.getAttributeValueINS("val");
                    // A missing val keeps the current begin character. Only the first character of
                    // the value is used, e.g. "((" gives '('.
                    if (val != null) {
                        tableModel.setBegChar(attributeSet2, firstChar(val));
                    }
                }else if(parser.equalsName("endChr")){
                    String val = parser.getAttributeValueINS("val");
                    if (val != null) {
                        tableModel.setEndChar(attributeSet2, firstChar(val));
                    }
                }else if(parser.equalsName("grow")){
                    String val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        tableModel.setGrow(attributeSet2, false);
                    }
                }else if(parser.equalsName("shp")){
                    String val = parser.getAttributeValueINS("val");
                    // Only the exact value "match" sets shape matching. Any other value leaves the
                    // setting as it was.
                    if ("match".equals(val)) {
                        tableModel.setShapeMatch(attributeSet2, true);
                    }
                } else if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                }
            }
        }
    }

    // an empty string gives the null character, otherwise the first character
    private char firstChar(String val) {
        return "".equals(val) ? '\0' : val.charAt(0);
    }

    /**
     * Process matrix elements. Parses rows, columns, alignment.
     *
     * @param parser XmlPullParser
     */
    private void parseMatrix(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.initElement(attrs, 10002);
            tableModel.setObjectKind(attrs, 17);
            addText(attrs, String.valueOf('\u0012'));

            int maxRows = 0;
            int maxCols = 0;

            ArrayList alignList = new ArrayList();
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("mPr")){
                        // Fills alignList with the column alignments that are applied after all
                        // rows are counted.
                        this.parseParagraphProps(parser, attrs, alignList);
                    }else if (parser.equalsName("mr")) {
                        // Rows are counted by mr elements, even a row with no cells.
                        ++maxRows;

                        // Cells are counted only from e start tags seen inside this row. Each one
                        // adds one child through parseArgument.
                        int col = 0;
                        while (parser.next() != 3 || !parser.equalsName("mr")) {
                            if (parser.getEventType() == 2 && parser.equalsName("e")) {
                                this.parseArgument(parser, 0);
                                ++col;
                            }
                        }
                        // The column count is the widest row. Shorter rows are not padded, so the
                        // child list holds exactly the cells that were present.
                        if (maxCols < col) {
                            maxCols = col;
                        }
                    }
                }
            }

            // A matrix without mr rows keeps the model's default row and column counts and gets no
            // alignment array.
            if (maxRows > 0) {
                tableModel.setRowCount(attrs, maxRows);
            }

            if (maxCols > 0) {
                tableModel.setColCount(attrs, maxCols);
                // One alignment byte per column. Values come from mPr in order, and columns past
                // the end of alignList get 1, e.g. three columns with alignList [0] give {0, 1,
                // 1]. Entries past maxCols are dropped.
                byte[] align = new byte[maxCols];
                int alignSize = alignList.size();
                for (int i = 0; i < maxCols; i++) {
                    if (i < alignSize) {
                        // Entries of alignList must be Byte objects. Any other type throws here,
                        // and the exception is logged by the catch below.
                        align[i] = ((Byte) alignList.get(i)).byteValue();
                    }else{
                        align[i] = 1;
                    }
                }
                tableModel.setMatrixAlign(attrs, align);
            }

            tableModel.setChildList(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;

            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

}
