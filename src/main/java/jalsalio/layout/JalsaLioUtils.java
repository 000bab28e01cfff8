/*
 * Converts a DrawingML text body into WordprocessingML text box content and supplies the lookups
 * and tree edits that JalsaLio layout uses. buildTextBoxContent walks each paragraph and hands its
 * pPr, r and endParaRPr children to private converters. Those converters share
 * convertRunProperties for run formatting and copy elements they do not recognise straight
 * through. Most name lookups scan tables in ColorNames and fall back to a fixed value on a miss.
 * The node edits grow a parent's employee id array by one entry. applyLayoutRules picks an
 * alignment and a style index for each child by layout type and writes them through
 * setNodeTextStyle and applyTextMargins.
 */
package jalsalio.layout;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;

import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.attrs.AttributeSet2;
import app.docx.drawing.DrawingUtils;
import app.editor.input.SelectionUtil;
import app.export.html.ColorParser;
import app.layout4.JalsaLioLayout2;
import app.numfmt.NumberParser;
import app.office.ooxml.ColorNames;
import app.shape.ShapeObject;

import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;

import java.awt.geom.Rectangle2D;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.milato.Attribute;
import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.tree.DefaultAttribute;
import org.milato.tree.DefaultElement;

/**
 * Static helpers for JalsaLio layout: name-to-code lookups, preset rule matching, node tree edits,
 * and converting DrawingML text bodies into WordprocessingML text box content.
 */
public class JalsaLioUtils {

    /**
     * Linear search of LAYOUT_NAMES that returns the position of type. A name that is not in the
     * table returns 0, which a caller cannot tell apart from a match on the first entry.
     */
    public static int indexOfLayoutName(String type) {
        for (int i = 0; i < ColorNames.LAYOUT_NAMES.length; i++) {
            if (ColorNames.LAYOUT_NAMES[i].equals(type)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Moves the listed elements, and recursively their descendants, into the given namespace by
     * replacing each element with a renamed copy under the same parent. A null list does nothing
     * and null entries are skipped. Each element that is replaced must have a parent, because the
     * copy is attached through getParent().
     */
    public static void applyNamespace(List elements, Namespace namespace) {
        if (elements == null) {
            return;
        }

        Element element;
        for (Object el : elements) {
            if ((element = (Element) el) == null) {
                continue;
            }
            // Children are handled before their parent, so the copy made next already holds the
            // renamed children instead of the old ones.
            applyNamespace(element.elements(), namespace);

            // The copy keeps the local name and content but takes the new namespace through the
            // QName.
            Element newElement = (Element) element.createCopy(new QName(element.getName(), namespace));

            int attCount = newElement.attributeCount();
            // Attributes on the copy are swapped for DefaultAttribute objects built only from name
            // and value, so the rebuilt attributes carry no namespace of their own.
            for (int i = 0; i < attCount; i++) {
                Attribute attribute = newElement.attribute(i);
                Attribute newAttribute = new DefaultAttribute(attribute.getName(), attribute.getValue());
                newElement.remove(attribute);
                newElement.add(newAttribute);
            }

            // The new element is appended after the parent's current children, so it takes the
            // last position rather than the one the old element held.
            Element parentElement = element.getParent();
            parentElement.remove(element);
            parentElement.add(newElement);

            element.detach();
        }
    }

    /**
     * Tests one layout point attribute against a preset value. For the string attributes, a null
     * value on the point matches only a default name: norm for dir, none for animLvl, one for
     * animOne, std for hierBranch, and false or 0 for bulletEnabled and orgChart. fmla is read
     * only for chMax and chPref. An attrName with no branch here returns false.
     */
    public static boolean matchesPresetRule(JalsaLioPoint point, String attrName, String fmla,
            String presetName) {
        if ("dir".equals(attrName)) {
            if (point.dir == null && "norm".equals(presetName)) {
                return true;
            }
            if (point.dir != null && point.dir.equals(presetName)) {
                return true;
            }
        } else if ("animLvl".equals(attrName)) {
            if (point.animLvl == null && "none".equals(presetName)) {
                return true;
            }
            if (point.animLvl != null && point.animLvl.equals(presetName)) {
                return true;
            }
        } else if ("animOne".equals(attrName)) {
            if (point.animOne == null && "one".equals(presetName)) {
                return true;
            }
            if (point.animOne != null && point.animOne.equals(presetName)) {
                return true;
            }
        } else if ("bulletEnabled".equals(attrName)) {
            if (point.bulletEnabled == null && ("false".equals(presetName)
                    || "0".equals(presetName))) {
                return true;
            }
            if (point.bulletEnabled != null && point.bulletEnabled.equals(presetName)) {
                return true;
            }
        } else if ("chMax".equals(attrName)) {
            // chMax and chPref are compared as numbers with the fmla operator, and a missing value
            // counts as -1. Example: chMax null, fmla gte and presetName 0 give -1 >= 0, which is
            // false; chMax 3, fmla lt and presetName 5 give 3 < 5, which is true.
            if (point.chMax == null) {
                return compareByOperator(-1, fmla, NumberParser.parseInt(presetName));
            }
            return compareByOperator(NumberParser.parseInt(point.chMax), fmla, NumberParser.parseInt(presetName));
        } else if ("chPref".equals(attrName)) {
            if (point.chPref == null) {
                return compareByOperator(-1, fmla, NumberParser.parseInt(presetName));
            }
            return compareByOperator(NumberParser.parseInt(point.chPref), fmla, NumberParser.parseInt(presetName));
        } else if ("hierBranch".equals(attrName)) {
            if (point.hierBranch == null && "std".equals(presetName)) {
                return true;
            }
            if (point.hierBranch != null && point.hierBranch.equals(presetName)) {
                return true;
            }
        } else if ("orgChart".equals(attrName)) {
            if (point.orgChart == null && ("false".equals(presetName)
                    || "0".equals(presetName))) {
                return true;
            }
            if (point.orgChart != null && point.orgChart.equals(presetName)) {
                return true;
            }
        } else if ("exact".equals(attrName)) {
            // The rule name exact is matched against the point's resizeHandles field, and rel is
            // the value assumed when that field is null.
            if (point.resizeHandles == null && "rel".equals(presetName)) {
                return true;
            }
            if (point.resizeHandles != null && point.resizeHandles.equals(presetName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when operator is one of equ, gt, gte, lt, lte or neq and the relation
     * holds. A null or unknown operator gives false. Example: (4, gte, 4) is true and (4, neq, 4)
     * is false.
     */
    public static boolean compareByOperator(int num1, String operator, int num2) {
        if (("equ".equals(operator) && num1 == num2) || ("gt".equals(operator) && num1 > num2)
                || ("gte".equals(operator) && num1 >= num2)
                || ("lt".equals(operator) && num1 < num2)
                || ("lte".equals(operator) && num1 <= num2)
                || ("neq".equals(operator) && num1 != num2)) {
            return true;
        }
        return false;
    }

    /**
     * Recognises the six DrawingML fill element names by exact, case-sensitive local name. Any
     * other name, including null, gives false.
     */
    public static boolean isFillElement(String elementName) {
        if ("noFill".equals(elementName) || "solidFill".equals(elementName)
                || "gradFill".equals(elementName) || "blipFill".equals(elementName)
                || "pattFill".equals(elementName) || "grpFill".equals(elementName)) {
            return true;
        }

        return false;
    }

    /**
     * MAP_NAMES and MAP_CODES are parallel arrays, so the code at the matching index is returned;
     * MAP_CODES must be at least as long as MAP_NAMES. A miss returns -2.
     */
    public static int mapNameToCode(String mapName) {
        for (int i = 0, size = ColorNames.MAP_NAMES.length; i < size; i++) {
            if (ColorNames.MAP_NAMES[i].equals(mapName)) {
                return ColorNames.MAP_CODES[i];
            }
        }
        return -2;
    }

    /**
     * Turns fill visibility off in both the fill attribute record and the line-other record of the
     * shape and stores each result back on the shape. A null shape is ignored. Both results are
     * computed against the same shared table.
     */
    public static void refreshFillAndLineAttLib(ISolidObject so) {
        if (so == null) {
            return;
        }
        AttrTable shareTable = so.getShareAttLib();
        so.setFillAttLib(CellAttributes3.setFillVisible(shareTable, so.getFillAttRow(), so.getFillAttLib(), false));
        so.setLineOtherLib(CellAttributes3.setFillVisible(shareTable, so.getFillAttRow(), so.getLineOtherLib(), false));
    }

    public static int getShapeTypeFromPath(String path) {
        // Only the text after the last slash is compared. A path without a slash is used whole
        // because lastIndexOf gives -1. Example: a/b/name compares name.
        String shapeType = path.substring(path.lastIndexOf("/") + 1);
        // The name is looked up in the COLOR_TYPE tables and the id at the same index is returned.
        // A miss returns -1.
        for (int i = 0, size = ColorNames.COLOR_TYPE_NAMES.length; i < size; i++) {
            if (ColorNames.COLOR_TYPE_NAMES[i].equals(shapeType)) {
                return ColorNames.COLOR_TYPE_IDS[i];
            }
        }
        return -1;
    }

    public static int getShapeTypeFromUrl(String url) {
        // Splits the string the same way as getShapeTypeFromPath, but looks it up in the
        // QUICK_STYLE name and id tables. A miss returns -1.
        String shapeType = url.substring(url.lastIndexOf("/") + 1);
        for (int i = 0, size = ColorNames.QUICK_STYLE_NAMES.length; i < size; i++) {
            if (ColorNames.QUICK_STYLE_NAMES[i].equals(shapeType)) {
                return ColorNames.QUICK_STYLE_IDS[i];
            }
        }
        return -1;
    }

    /**
     * Linear scan of KNOWN_SHAPE_TYPES for an exact match.
     */
    public static boolean isKnownShapeType(int shapeType) {
        for (int i = 0; i < ColorNames.KNOWN_SHAPE_TYPES.length; i++) {
            if (shapeType == ColorNames.KNOWN_SHAPE_TYPES[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of the six slots drives one setter on JalsaLioLayout2, and a zero slot leaves that
     * attribute alone. The mapping does not follow slot order: slots 0 to 3 feed the tertiary,
     * quaternary, quinary and senary setters, slot 4 feeds the primary setter and slot 5 the
     * secondary. flags must hold at least six entries.
     */
    public static void applyStyleFlags(ISolidObject target, int[] flags) {
        if (flags[0] != 0) {
            JalsaLioLayout2.setTertiaryAttr(target, flags[0]);
        }
        if (flags[1] != 0) {
            JalsaLioLayout2.setQuaternaryAttr(target, flags[1]);
        }
        if (flags[2] != 0) {
            JalsaLioLayout2.setQuinaryAttr(target, flags[2]);
        }
        if (flags[3] != 0) {
            JalsaLioLayout2.setSenaryAttr(target, flags[3]);
        }
        if (flags[4] != 0) {
            JalsaLioLayout2.setPrimaryAttr(target, flags[4]);
        }
        if (flags[5] != 0) {
            JalsaLioLayout2.setSecondaryAttr(target, flags[5]);
        }
    }

    /**
     * Links child under parent by appending the child's column number to the parent's employee
     * array and pointing the child's leader at the parent's column number. Null arguments, or a
     * parent equal to the child, do nothing. Duplicates are not checked, so adding the same child
     * twice stores its number twice. Example: employees {4, 7} and child 9 give {4, 7, 9}.
     */
    public static void addChildNode(ISolidObject parent, ISolidObject child) {
        if (parent == null || child == null || parent == child) {
            return;
        }

        int[] nodes = parent.getEmployee();
        int size = nodes != null ? nodes.length : 0;
        // The ids are copied into a new array one slot longer rather than grown in place. A null
        // array is treated as empty.
        int[] newNodes = new int[size + 1];
        if (size != 0) {
            System.arraycopy(nodes, 0, newNodes, 0, size);
        }
        newNodes[size] = child.getColumnNumber();
        parent.setEmployee(newNodes);
        child.setLeader(parent.getColumnNumber());
    }

    /**
     * Adds the child's column number to the parent's employee array. Unlike addChildNode, it
     * leaves the child's leader unchanged. Node type 2, or pos -1, appends at the end. Node type 3
     * with another pos inserts at that pos. For any other node type the array is left as it was,
     * and the same happens for a type 3 pos greater than the array length.
     */
    public static void insertChildNode(ISolidObject parent, ISolidObject child, int pos) {
        if (parent == null || child == null || parent == child) {
            return;
        }
        int nodeType = child.getNodeType();
        if (nodeType != 2 && pos != -1) {
            if (nodeType == 3) {
                int[] nodes = parent.getEmployee();
                int size = nodes != null ? nodes.length : 0;
                int[] newNodes = new int[size + 1];

                if (size != 0) {
                    if (pos == 0) {
                        System.arraycopy(nodes, 0, newNodes, 1, size);
                        newNodes[0] = child.getColumnNumber();
                        parent.setEmployee(newNodes);
                    } else {
                        // A pos equal to the length appends. A larger pos matches no branch, and
                        // nothing is set.
                        if (pos == size) {
                            System.arraycopy(nodes, 0, newNodes, 0, size);
                            newNodes[size] = child.getColumnNumber();
                            parent.setEmployee(newNodes);
                        } else if (pos < size) {
                            // Copies the entries before pos, places the child, then shifts the
                            // rest one slot right. Example: {4, 7, 8} with pos 1 and child 9 gives
                            // {4, 9, 7, 8}.
                            System.arraycopy(nodes, 0, newNodes, 0, pos);
                            newNodes[pos] = child.getColumnNumber();
                            System.arraycopy(nodes, pos, newNodes, pos + 1, size - pos);
                            parent.setEmployee(newNodes);
                        }
                    }
                } else {
                    // An empty or null array makes the child the only entry, whatever pos was.
                    newNodes[size] = child.getColumnNumber();
                    parent.setEmployee(newNodes);
                }
            }
        } else {
            // Node type 2, or pos -1, appends at the end in the same way as addChildNode, but
            // without setting the leader.
            int[] chirldrens = parent.getEmployee();
            int size = chirldrens != null ? chirldrens.length : 0;
            int[] newChildrens = new int[size + 1];
            if (size != 0) {
                System.arraycopy(chirldrens, 0, newChildrens, 0, size);
            }
            newChildrens[size] = child.getColumnNumber();
            parent.setEmployee(newChildrens);
        }
    }

    /**
     * Decides from presName whether a layout point is drawn for a given shape type. The cases fall
     * through, so the excluded names add up. Type 69 rejects connector1 to connector3,
     * sibTransFirstNode and sibTrans. Type 78 rejects sibTransFirstNode and sibTrans. Types 74, 75
     * and 77 reject sibTrans only. Any other type, including -1, and a null presName, yield true.
     */
    public static boolean isDrawableNode(int shapeType, JalsaLioPoint point) {
        if (shapeType != -1) {
            switch (shapeType) {
                case 69:
                    if ("connector1".equals(point.presName) || "connector2".equals(point.presName)
                            || "connector3".equals(point.presName)) {
                        return false;
                    }
                    // falls through
                case 78:
                    if ("sibTransFirstNode".equals(point.presName)) {
                        return false;
                    }
                    // falls through
                case 74:
                case 75:
                case 77:
                    if ("sibTrans".equals(point.presName)) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Passing -1 as the code skips every code-dependent branch, so only the name table and
     * DrawingUtils.presetToShapeType can produce the result.
     */
    public static int getShapeCode(String shapeType) {
        return getShapeCodeByName(shapeType, -1);
    }

    /**
     * Maps a preset shape name, optionally refined by a layout code, to a shape code. The checks
     * run in order and the first hit wins: the conn switch, then code-and-name pairs, then the
     * local name table, then DrawingUtils.presetToShapeType. A null name returns -1. Example: conn
     * with code 31 returns 739, while conn with code -1 skips the switch and falls through to
     * presetToShapeType.
     */
    public static int getShapeCodeByName(String shapeType, int shapeCode) {
        if (shapeType != null) {
            // A conn name with a code not listed in this switch is not rejected; it drops out of
            // the switch and continues to the checks below.
            if (shapeCode != -1 && "conn".equals(shapeType)) {
                switch (shapeCode) {
                    case 31:
                        return 739;
                    case 67:
                    case 59:
                    case 40:
                    case 74:
                    case 55:
                    case 41:
                    case 57:
                    case 37:
                    case 84:
                        return 13;
                    case 93:
                    case 94:
                    case 95:
                    case 88:
                    case 96:
                    case 97:
                    case 89:
                    case 90:
                    case 91:
                    case 92:
                    case 34:
                    case 60:
                        return 34;
                    case 76:
                    case 77:
                        return 743;
                    case 52:
                    case 83:
                    case 87:
                        return 20;
                    case 108:
                        return 32;
                    case 107:
                        return 66;
                    case 42:
                    case 80:
                    case 69:
                    case 75:
                    case 78:
                        return 741;
                    case 79:
                        return 69;
                    case 82:
                        return 742;
                }
            }

            if (shapeCode == 39 && ("bentUpArrow".equals(shapeType)
                    || "bentArrow".equals(shapeType))) {
                return 740;
            }

            // These pairs run before the name table, which maps the same names to different codes.
            // Example: circularArrow with code 86 returns 741 here, while with code 0 it reaches
            // the table and returns 738.
            if ((shapeCode == 86 || shapeCode == 103) && "circularArrow".equals(shapeType)) {
                return 741;
            }

            if (shapeCode == 86 && "leftCircularArrow".equals(shapeType)) {
                return 741;
            }

            if (shapeCode == 90 && "arc".equals(shapeType)) {
                return 744;
            }

            if ((shapeCode == 117 || shapeCode == 116) && "nonIsoscelesTrapezoid".equals(shapeType)) {
                return 1;
            }

            if (shapeCode == 130 && "flowChartConnector".equals(shapeType)) {
                return 3;
            }

            // names and codes are parallel arrays and must stay the same length; the first
            // matching name decides the code.
            String[] names = {"swooshArrow", "pieWedge", "funnel", "gear6", "gear9",
                "leftRightRibbon", "blockArc", "circularArrow", "leftCircularArrow", "funnel"};
            int[] codes = {729, 730, 731, 732, 733, 734, 742, 738, 737, 731};

            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(shapeType)) {
                    return codes[i];
                }
            }

            // Names not found by any check above are resolved through the DrawingUtils preset
            // table.
            return DrawingUtils.presetToShapeType(shapeType);
        } else {
            return -1;
        }
    }

    public static void dumpToFile(Element element) {
        Document document = DocumentHelper.createDocument();
        document.add(element);
        try {
            FileWriter writer = new FileWriter("D:\\check.xml");
            document.write(writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {

        }
    }

    /**
     * Builds a w:txbxContent element from the children of txBody. Each p becomes a new w:p whose
     * pPr, r and endParaRPr children are converted. Other children of the p, and any non-p child
     * of txBody, are copied unchanged. bodyPr is used only to find a schemeClr child for the run
     * colour. An empty body returns an empty txbxContent.
     */
    public static Element buildTextBoxContent(Element txBody, Element bodyPr) {
        int i, j, size, childCount;
        String nodeName;
        Element sourceElement;
        // One namespace object with prefix w is shared by every element built during this
        // conversion.
        Namespace namespace = new Namespace("w", null);
        Element txbxContent = new DefaultElement("txbxContent", namespace);
        List paragraphs = txBody.elements();
        if (paragraphs == null || paragraphs.size() == 0) {
            return txbxContent;
        }
        // sourceElement is reused for the paragraph's children below; the paragraph itself is
        // needed only long enough to read its name and its children.
        for (i = 0, size = paragraphs.size(); i < size; i++) {
            sourceElement = (Element) paragraphs.get(i);
            nodeName = sourceElement.getName();
            // Children of the body that are not paragraphs are copied as they are, in their
            // original position in the sequence.
            if (!"p".equals(nodeName)) {
                txbxContent.add(sourceElement.createCopy());
                continue;
            }

            //<w:p/>
            Element targetPElement = new DefaultElement("p", namespace);
            // The w:p is added before its children are checked, so an empty source paragraph still
            // produces an empty paragraph.
            txbxContent.add(targetPElement);
            List children = sourceElement.elements();
            if (children == null || children.size() <= 0) {
                continue;
            }

            for (j = 0, childCount = children.size(); j < childCount; j++) {
                sourceElement = (Element) children.get(j);
                nodeName = sourceElement.getName();
                if ("pPr".equals(nodeName)) {
                    targetPElement.add(convertParagraphProperties(sourceElement, namespace));
                } else if ("r".equals(nodeName)) {
                    targetPElement.add(convertRunElement(sourceElement, namespace, bodyPr));
                } else if ("endParaRPr".equals(nodeName)) {
                    // The endParaRPr properties are placed inside a pPr. They go into the pPr
                    // already converted for this paragraph when one exists, which holds only when
                    // pPr came earlier in the source. Otherwise a fresh pPr is created and
                    // appended.
                    Element pPr = targetPElement.element("pPr");
                    if (pPr != null) {
                        convertEndParaRunProps(sourceElement, pPr,
                                namespace, bodyPr);
                    } else {
                        targetPElement.add(convertEndParaRunProps(sourceElement,
                                new DefaultElement("pPr", namespace), namespace, bodyPr));
                    }
                } else {
                    targetPElement.add(sourceElement.createCopy());
                }
            }
        }
        return txbxContent;
    }

    /**
     * Builds a w:pPr from a DrawingML pPr. Attributes come first: algn and fontAlgn become jc and
     * textAlignment, marL and indent are combined into a single ind, and any other attribute is
     * copied onto w:pPr as it is. Child elements then become numPr, spacing or unchanged copies.
     * The single spacing element is added last, after every other child.
     */
    private static Element convertParagraphProperties(Element sourcePPR, Namespace namespace) {
//		<w:pPr/>
//		<w:jc />
//		<w:textAlignment />
//		<w:numPr/>
//		<w:spacing/>
        Element bullet = null;
        float spSpcBefWidth = 0;
        float offsetWidth = 0;
        int i, size;
        Element element;
        Attribute attribute;
        String nodeName, attrValue;
        Element targetPPrElement = new DefaultElement("pPr", namespace);
        List attributes = sourcePPR.attributes();
        if (attributes != null && attributes.size() > 0) {
            for (i = 0, size = attributes.size(); i < size; i++) {
                attribute = (Attribute) attributes.get(i);
                nodeName = attribute.getName();
                attrValue = attribute.getValue();
                // Any algn value not listed falls back to center, and the same holds for fontAlgn
                // below.
                if ("algn".equals(nodeName)) {
                    element = new DefaultElement("jc", namespace);
                    if ("l".equals(attrValue)) {
                        element.addAttribute("val", "left");
                    } else if ("ctr".equals(attrValue)) {
                        element.addAttribute("val", "center");
                    } else if ("r".equals(attrValue)) {
                        element.addAttribute("val", "right");
                    } else if ("just".equals(attrValue)) {
                        element.addAttribute("val", "both");
                    } else if ("dist".equals(attrValue)) {
                        element.addAttribute("val", "distribute");
                    } else {
                        element.addAttribute("val", "center");
                    }
                    targetPPrElement.add(element);
                } else if ("fontAlgn".equals(nodeName)) {
                    element = new DefaultElement("textAlignment", namespace);
                    if ("ctr".equals(attrValue)) {
                        element.addAttribute("val", "center");
                    } else if ("t".equals(attrValue)) {
                        element.addAttribute("val", "top");
                    } else if ("base".equals(attrValue)) {
                        element.addAttribute("val", "baseline");
                    } else if ("b".equals(attrValue)) {
                        element.addAttribute("val", "bottom");
                    } else if ("auto".equals(attrValue)) {
                        element.addAttribute("val", "auto");
                    } else {
                        element.addAttribute("val", "center");
                    }
                    targetPPrElement.add(element);
                } else if ("marL".equals(nodeName)) {
                    spSpcBefWidth = NumberParser.parseFloat(attrValue, 0);
                } else if ("indent".equals(nodeName)) {
                    offsetWidth = NumberParser.parseFloat(attrValue, 0);
                } else {
                    targetPPrElement.addAttribute(nodeName, attrValue);
                }
            }

            // Both values are scaled by 567/360000 and rounded up. A negative indent becomes a
            // hanging value and is also added to the left margin. Example: marL 0 and indent
            // -180000 give hanging ceil(283.5) = 284 and left 284; indent 360000 gives firstLine
            // 567. No ind is made when both values are zero, or when the source pPr has no
            // attributes at all.
            if (spSpcBefWidth != 0 || offsetWidth != 0) {
                element = new DefaultElement("ind", namespace);
                if (offsetWidth > 0) {
                    element.addAttribute("firstLine", String.valueOf((int) Math.ceil((offsetWidth / 360000) * 567)));
                } else if (offsetWidth < 0) {
                    element.addAttribute("hanging", String.valueOf((int) Math.ceil((-offsetWidth / 360000) * 567)));
                    spSpcBefWidth += -offsetWidth;
                }
                if (spSpcBefWidth != 0) {
                    element.addAttribute("left", String.valueOf((int) Math.ceil((spSpcBefWidth / 360000) * 567)));
                }
                targetPPrElement.add(element);
            }
        }

        List children = sourcePPR.elements();
        if (children == null || children.size() <= 0) {
            return targetPPrElement;
        }

        // One spacing element collects line, before and after from lnSpc, spcBef and spcAft, so
        // the paragraph gets a single spacing child.
        Element lineSpacing = null;
        for (i = 0, size = children.size(); i < size; i++) {
            element = (Element) children.get(i);
            nodeName = element.getName();
            float value;
            if ("buChar".equals(nodeName)) {
                // Every buChar adds another numId to a single shared numPr. The numId carries only
                // the isJalsaLio marker, not a real list id.
                if (bullet == null) {
                    bullet = new DefaultElement("numPr", namespace);
                    targetPPrElement.add(bullet);
                }
                Element numId = new DefaultElement("numId", namespace);
                numId.addAttribute("isJalsaLio", "1");
                bullet.add(numId);
            } else if ("lnSpc".equals(nodeName)) {
                Element spcPct = element.element("spcPct");
                if (spcPct != null) {
                    attrValue = spcPct.attributeValue("val");
                    if (ColorParser.isValidNumber(attrValue)) {
                        value = NumberParser.parseFloat(attrValue, 100000);
                        value = (int) ((value / 100000) * 240);
                        if (lineSpacing == null) {
                            lineSpacing = new DefaultElement("spacing", namespace);
                        }
                        lineSpacing.addAttribute("line", String.valueOf((int) value));
                        lineSpacing.addAttribute("lineRule", "auto");
                    }
                }

                Element spcPts = element.element("spcPts");
                if (spcPts != null) {
                    attrValue = spcPts.attributeValue("val");
                    if (ColorParser.isValidNumber(attrValue)) {
                        value = NumberParser.parseFloat(attrValue, 0);
                        value = (value / 7000) * 1400;
                        if (lineSpacing == null) {
                            lineSpacing = new DefaultElement("spacing", namespace);
                        }
                        lineSpacing.addAttribute("line", String.valueOf((int) value));
                        lineSpacing.addAttribute("lineRule", "exact");
                    }
                }
            } else if ("spcBef".equals(nodeName)) {
                // Only the spcPts form of spcBef is converted, scaled by 120/600. Example: 600
                // gives before 120. Values that ColorParser rejects are skipped.
                Element spcPts = element.element("spcPts");
                if (spcPts != null) {
                    attrValue = spcPts.attributeValue("val");
                    if (ColorParser.isValidNumber(attrValue)) {
                        value = NumberParser.parseFloat(attrValue, 0);
                        value = (value / 600) * 120;
                        if (lineSpacing == null) {
                            lineSpacing = new DefaultElement("spacing", namespace);
                        }
                        lineSpacing.addAttribute("before", String.valueOf((int) value));
                    }
                }
            } else if ("spcAft".equals(nodeName)) {
                // Uses the same scaling as spcBef and stores the result as after.
                Element spcPts = element.element("spcPts");
                if (spcPts != null) {
                    attrValue = spcPts.attributeValue("val");
                    if (ColorParser.isValidNumber(attrValue)) {
                        value = NumberParser.parseFloat(attrValue, 0);
                        value = (value / 600) * 120;
                        if (lineSpacing == null) {
                            lineSpacing = new DefaultElement("spacing", namespace);
                        }
                        lineSpacing.addAttribute("after", String.valueOf((int) value));
                    }
                }
            } else {
                // Children without a rule here are copied into w:pPr as they are.
                targetPPrElement.add(element.createCopy());
            }
        }
        if (lineSpacing != null) {
            targetPPrElement.add(lineSpacing);
        }
        return targetPPrElement;
    }

    /**
     * Builds a w:r whose w:rPr starts with an optional colour, followed by the converted source
     * run properties and then a copy of the source t element. A run without its own rPr still gets
     * a w:rPr, which may be empty.
     */
    private static Element convertRunElement(Element runElement,
            Namespace namespace, Element bodyPr) {
//		<w:r/>
//		<w:rPr/>
//		<w:color/>
        Element color;
        Element rPr;
        Element runPr;
        Element schemeClr;
        Element newPr = new DefaultElement("r", namespace);
        rPr = new DefaultElement("rPr", namespace);
        newPr.add(rPr);
        runPr = runElement.element("rPr");
        // schemeClr is looked up only as a direct child of bodyPr. Its val becomes themeColor, and
        // a missing val gives a plain val of 000000.
        if (bodyPr != null && (schemeClr = bodyPr.element("schemeClr")) != null) {
            color = new DefaultElement("color", namespace);
            String val = schemeClr.attributeValue("val");
            if (val == null) {
                color.addAttribute("val", "000000");
            } else {
                color.addAttribute("themeColor", val);
            }
            rPr.add(color);
        }
        // runPr may be null here, and convertRunProperties then returns at once, so the rPr keeps
        // only the colour, if any.
        convertRunProperties(runPr, rPr, namespace);
        newPr.add(runElement.element("t").createCopy());
        return newPr;
    }

    /**
     * Uses the same colour rule as convertRunElement, but appends the resulting w:rPr into the
     * given pPr. It returns that pPr so the caller can add a newly made pPr to the paragraph.
     */
    private static Element convertEndParaRunProps(Element sourceRPR,
            Element pPr, Namespace namespace, Element bodyPr) {
//		<w:pPr/>
//		<w:rPr/>
//		<w:color/>
        Element color;
        Element runPr = new DefaultElement("rPr", namespace);
        Element schemeClr;
        if (bodyPr != null && (schemeClr = bodyPr.element("schemeClr")) != null) {
            color = new DefaultElement("color", namespace);
            String val = schemeClr.attributeValue("val");
            if (val == null) {
                color.addAttribute("val", "000000");
            } else {
                color.addAttribute("themeColor", val);
            }
            runPr.add(color);
        }
        convertRunProperties(sourceRPR, runPr, namespace);
        pPr.add(runPr);
        return pPr;
    }

    /**
     * Fills runPr from a DrawingML run property element; a null source or target does nothing.
     * Attributes are handled before child elements, and uFill relies on that order because it only
     * colours a u element already added from the u attribute. Unrecognised attributes are copied
     * onto runPr, and unrecognised children are copied under it.
     */
    public static void convertRunProperties(Element sourcePR, Element runPr, Namespace namespace) {
        if (sourcePR == null || runPr == null) {
            return;
        }

        int i, j, size, effectCount, fillCount;
        Attribute attribute;
        String attrValue, nodeName;
        Element element;
        List children = sourcePR.attributes();
        if (children != null && children.size() > 0) {
            for (i = 0, size = children.size(); i < size; i++) {
                float fontSize = -1;
                attribute = (Attribute) children.get(i);
                attrValue = attribute.getValue();
                nodeName = attribute.getName();
                // Font size is divided by 100, doubled and truncated. Example: sz 1800 gives 36
                // for both sz and szCs. kern below uses the same scale.
                if ("sz".equals(nodeName)) {
                    fontSize = NumberParser.parseFloat(attrValue, 2000);
                    fontSize = (fontSize / 100) * 2;
                    //再生成fontSize选项，设置字号
                    element = new DefaultElement("sz", namespace);
                    element.addAttribute("val", Integer.toString((int) fontSize));
                    runPr.add(element);
                    element = new DefaultElement("szCs", namespace);
                    element.addAttribute("val", Integer.toString((int) fontSize));
                    runPr.add(element);
                } else if ("kern".equals(nodeName)) {
                    fontSize = NumberParser.parseFloat(attrValue, 2000);
                    fontSize = (fontSize / 100) * 2;
                    element = new DefaultElement("kern", namespace);
                    element.addAttribute("val", Integer.toString((int) fontSize));
                    runPr.add(element);
                } else if ("b".equals(nodeName)) {
                    // Bold and italic are added only for the exact value 1, so any other value,
                    // such as 0, adds nothing.
                    if ("1".equals(attrValue)) {
                        element = new DefaultElement("b", namespace);
                        runPr.add(element);
                    }
                } else if ("i".equals(nodeName)) {
                    if ("1".equals(attrValue)) {
                        element = new DefaultElement("i", namespace);
                        runPr.add(element);
                    }
                } else if ("u".equals(nodeName)) {
                    // Only the listed underline names are renamed; any other value is passed
                    // through unchanged as the val.
                    element = new DefaultElement("u", namespace);
                    if ("sng".equals(attrValue)) {
                        element.addAttribute("val", "single");
                    } else if ("dotDotDashHeavy".equals(attrValue)) {
                        element.addAttribute("val", "dashDotDotHeavy");
                    } else if ("heavy".equals(attrValue)) {
                        element.addAttribute("val", "thick");
                    } else if ("wavyDbl".equals(attrValue)) {
                        element.addAttribute("val", "wavyDouble");
                    } else if ("dbl".equals(attrValue)) {
                        element.addAttribute("val", "double");
                    } else {
                        element.addAttribute("val", attrValue);
                    }
                    runPr.add(element);
                } else if ("strike".equals(nodeName)) {
                    // Strike names other than sngStrike and dblStrike add nothing, and cap values
                    // other than small and all add nothing either.
                    if ("sngStrike".equals(attrValue)) {
                        element = new DefaultElement("strike", namespace);
                        runPr.add(element);
                    } else if ("dblStrike".equals(attrValue)) {
                        element = new DefaultElement("dstrike", namespace);
                        runPr.add(element);
                    }
                } else if ("cap".equals(nodeName)) {
                    if ("small".equals(attrValue)) {
                        element = new DefaultElement("smallCaps", namespace);
                        runPr.add(element);
                    } else if ("all".equals(attrValue)) {
                        element = new DefaultElement("caps", namespace);
                        runPr.add(element);
                    }
                } else if ("baseline".equals(nodeName)) {
                    // Only the sign of baseline matters: a positive value gives superscript, a
                    // negative one subscript, and zero adds nothing.
                    if (NumberParser.parseInt(attrValue, 0) > 0) {
                        element = new DefaultElement("vertAlign", namespace);
                        element.addAttribute("val", "superscript");
                        runPr.add(element);
                    } else if (NumberParser.parseInt(attrValue, 0) < 0) {
                        element = new DefaultElement("vertAlign", namespace);
                        element.addAttribute("val", "subscript");
                        runPr.add(element);
                    }
                } else if ("spc".equals(nodeName)) {
                    element = new DefaultElement("spacing", namespace);
                    // Integer division by 5 truncates toward zero. Example: spc 100 gives 20 and
                    // spc -7 gives -1.
                    element.addAttribute("val", String.valueOf(NumberParser.parseInt(attrValue, 0) / 5));
                    runPr.add(element);
                } else {
                    // Attributes without a rule keep their DrawingML name and become attributes of
                    // w:rPr itself.
                    runPr.addAttribute(nodeName, attribute.getValue());
                }
            }
        }

        Element fontPr = null;
        Element fontFill = null;
        children = sourcePR.elements();
        if (children != null && children.size() > 0) {
            for (i = 0, size = children.size(); i < size; i++) {
                element = (Element) children.get(i);
                nodeName = element.getName();
                if ("latin".equals(nodeName)) {
                    // latin and ea share one rFonts element, which is created by whichever of them
                    // comes first.
                    if (fontPr == null) {
                        fontPr = new DefaultElement("rFonts", namespace);
                        runPr.add(fontPr);
                    }
                    fontPr.addAttribute("ascii", element.attributeValue("typeface"));
                } else if ("ea".equals(nodeName)) {
                    if (fontPr == null) {
                        fontPr = new DefaultElement("rFonts", namespace);
                        runPr.add(fontPr);
                    }
                    fontPr.addAttribute("eastAsia", element.attributeValue("typeface"));
                } else if ("solidFill".equals(nodeName)) {
                    // An srgbClr with no content becomes a plain w:color. Any other solidFill,
                    // such as one with a scheme colour or an srgbClr with modifiers, is copied
                    // under a single shared textFill.
                    Element srgbClr = element.element("srgbClr");
                    if (srgbClr != null && !srgbClr.hasContent()) {
                        Element color = new DefaultElement("color", namespace);
                        color.addAttribute("val", srgbClr.attributeValue("val"));
                        runPr.add(color);
                    } else {
                        if (fontFill == null) {
                            fontFill = new DefaultElement("textFill", namespace);
                            runPr.add(fontFill);
                        }
                        if (srgbClr != null) {
                            Element alpha = (Element) srgbClr.element("alpha");
                            if (alpha != null) {
                                Attribute alphaV = alpha.attribute("val");
                                if (alphaV != null) {
                                    int alphaValue = NumberParser.parseInt(alphaV.getValue(), -1);
                                    if (alphaValue != -1) {
                                        // The alpha is replaced by 100000 minus the old value on
                                        // the source srgbClr itself, before the fill is copied, so
                                        // the input tree changes as well. Example: alpha 30000 is
                                        // stored as 70000. A value read as -1 is left as it is.
                                        alpha.remove(alphaV);
                                        alpha.addAttribute("val", Integer.toString(100000 - alphaValue));
                                    }
                                }
                            }
                        }
                        // The whole solidFill, including the rewritten alpha, is copied under
                        // textFill.
                        fontFill.add(element.createCopy());
                    }
                } else if ("noFill".equals(nodeName) || "gradFill".equals(nodeName) || "blipFill".equals(nodeName)
                        || "pattFill".equals(nodeName) || "grpFill".equals(nodeName)) {
                    // Other fill kinds go under the same textFill as solidFill, so several fills
                    // can sit side by side in one element.
                    if (fontFill == null) {
                        fontFill = new DefaultElement("textFill", namespace);
                        runPr.add(fontFill);
                    }
                    fontFill.add(element.createCopy());
                } else if ("ln".equals(nodeName)) {
                    // The outline is a renamed copy that keeps the source namespace rather than w.
                    // It gets w 9525 and cap flat when those attributes are missing.
                    element = element.createCopy(new QName("textOutline", element.getNamespace()));
                    if (element.attribute("w") == null) {
                        element.addAttribute("w", "9525");
                    }
                    if (element.attribute("cap") == null) {
                        element.addAttribute("cap", "flat");
                    }
                    runPr.add(element);
                } else if ("effectLst".equals(nodeName)) {
                    List effects = element.elements();
                    Element el;
                    for (j = 0, effectCount = effects.size(); j < effectCount; j++) {
                        if ((el = (Element) effects.get(j)) == null) {
                            continue;
                        }
                        if ("outerShdw".equals(el.getName())) {
                            // outerShdw is renamed to shadow. Both shadow and glow are tagged
                            // isJalsaLio. All other effects are copied unchanged.
                            el = el.createCopy(new QName("shadow", el.getNamespace())).addAttribute("isJalsaLio", "1");
                        } else if ("glow".equals(el.getName())) {
                            el = el.createCopy().addAttribute("isJalsaLio", "1");
                        } else {
                            el = el.createCopy();
                        }
                        runPr.add(el);
                    }
                } else if ("uFill".equals(nodeName)) {
                    // uFill only takes effect when an underline was already added from the u
                    // attribute. It copies the srgbClr val of each solidFill child onto that
                    // underline as its color.
                    Element underline = runPr.element("u");
                    if (underline != null) {
                        List fillChildren = element.elements();
                        if (fillChildren != null) {
                            for (j = 0, fillCount = fillChildren.size(); j < fillCount; j++) {
                                Element fillChild = (Element) fillChildren.get(j);
                                if ("solidFill".equals(fillChild.getName())) {
                                    fillChild = fillChild.element("srgbClr");
                                    if (fillChild != null) {
                                        underline.addAttribute("color", fillChild.attributeValue("val"));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    runPr.add(element.createCopy());
                }
            }
        }
    }

    /**
     * 按SmartArt类型设置指定图元实体的子图元的文本样式和内容边距。
     *
     * @param shape 父图元实体
     */
    public static void applyLayoutRules(ISolidObject shape) {
        // The text alignment and style index for each child depend on the JalsaLio type. Flipped
        // nodes usually get alignment 0 and style 0 so text is not mirrored. Every child must be a
        // ShapeObject. Types not listed are left unchanged.
        int jalsaLioType = shape.getJalsaLio_Type();
        // The children are the shape's employee objects; when there are none, nothing is styled.
        ISolidObject[] objs = shape.getEmployeeObjects();
        if (objs == null || objs.length == 0) {
            return;
        }
        ShapeObject child, subNode;
        ISolidObject[] subObjs;
        int i, j, size, subSize;
        // In every branch setNodeTextStyle takes an alignment and then a style index, and each
        // applyTextMargins call passes zeros, setting all four text margins to 0.
        switch (jalsaLioType) {
            // A flipped child gets (0, 0); any other child gets (1, 1).
            case 1:
            case 50:
            case 60:
            case 61:
            case 72:
            case 73:
            case 115:
            case 126:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 0);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                }
                break;
            // Children get (1, 1). When a child has exactly two assist objects, the second gets
            // (1, 1) and the first alternates by child index and by the parent's direction.
            // Example, left to right: a non-flipped first assist of child 0 gets (0, 1) and of
            // child 1 gets (2, 1); right to left swaps these. A flipped first assist always gets
            // (0, 0).
            case 2:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length == 2) {
                        subNode = (ShapeObject) subObjs[0];
                        if (shape.isLayoutFromLeftToRight()) {
                            if (i % 2 == 0) {
                                if (subNode.isFlipped()) {
                                    setNodeTextStyle(subNode, 0, 0);
                                } else {
                                    setNodeTextStyle(subNode, 0, 1);
                                }
                            } else {
                                if (subNode.isFlipped()) {
                                    setNodeTextStyle(subNode, 0, 0);
                                } else {
                                    setNodeTextStyle(subNode, 2, 1);
                                }
                            }
                        } else {
                            if (i % 2 == 0) {
                                if (subNode.isFlipped()) {
                                    setNodeTextStyle(subNode, 0, 0);
                                } else {
                                    setNodeTextStyle(subNode, 2, 1);
                                }
                            } else {
                                if (subNode.isFlipped()) {
                                    setNodeTextStyle(subNode, 0, 0);
                                } else {
                                    setNodeTextStyle(subNode, 0, 1);
                                }
                            }
                        }
                        subNode = (ShapeObject) subObjs[1];
                        setNodeTextStyle(subNode, 1, 1);
                    }
                }
                break;
            // Every child uses style index 0; the alignment drops to 0 only for flipped children.
            case 3:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    int align = 1;
                    if (child.isFlipped()) {
                        align = 0;
                    }
                    setNodeTextStyle(child, align, 0);
                }
                break;
            // Children get (0, 1) and their first assist object gets (0, 0). Case 10 below applies
            // the same rules, and case 7 differs only in giving children (1, 1).
            case 5:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 0, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 0);
                    }
                }
                break;
            // Child alignment follows the parent's direction: 0 for left to right and 2 otherwise.
            case 6:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (shape.isLayoutFromLeftToRight()) {
                        setNodeTextStyle(child, 0, 1);
                    } else {
                        setNodeTextStyle(child, 2, 1);
                    }
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 0);
                    }
                }
                break;
            case 7:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 0);
                    }
                }
                break;
            // Left to right gives children (2, 0), otherwise (0, 1). Only the second of exactly
            // two assist objects is styled.
            case 9:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (shape.isLayoutFromLeftToRight()) {
                        setNodeTextStyle(child, 2, 0);
                    } else {
                        setNodeTextStyle(child, 0, 1);
                    }
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length == 2) {
                        setNodeTextStyle((ShapeObject) subObjs[1], 0, 0);
                    }
                }
                break;
            case 10:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 0, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 0);
                    }
                }
                break;
            // Children get (1, 1) and zero margins. Each assist object gets alignment 0, with
            // style 0 when flipped and 1 otherwise.
            case 11:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    applyTextMargins(child, 0, 0, 0, 0);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                            subNode = (ShapeObject) subObjs[j];
                            int styleIndex = 1;
                            if (subNode.isFlipped()) {
                                styleIndex = 0;
                            }
                            setNodeTextStyle(subNode, 0, styleIndex);
                        }
                    }
                }
                break;
            // This case reads the direction from each child rather than from the parent. It also
            // writes a text mode of 2 or 3 into the child's attribute record. The first assist
            // object is styled only when its node type is 4.
            case 14:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isLayoutFromLeftToRight()) {
                        setNodeTextStyle(child, 2, 0);
                        child.setTextAttLib(CellAttributes.setMode(
                                child.getShareAttLib(), child.getTextAttRow(), child.getTextAttLib(), 2));
                        applyTextMargins(child, 0, 0, 0, 0);
                    } else {
                        setNodeTextStyle(child, 0, 0);
                        child.setTextAttLib(CellAttributes.setMode(
                                child.getShareAttLib(), child.getTextAttRow(), child.getTextAttLib(), 3));
                        applyTextMargins(child, 0, 0, 0, 0);
                    }
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        subNode = (ShapeObject) subObjs[0];
                        if (subNode.getJalsaLio_NodeType() == 4) {
                            setNodeTextStyle(subNode, 0, 0);
                        }
                    }
                }
                break;
            // Children get (1, 1), and each assist object gets (0, 0) when flipped and (1, 1)
            // otherwise. Case 30 applies the same rules.
            case 15:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                            subNode = (ShapeObject) subObjs[j];
                            if (subNode.isFlipped()) {
                                setNodeTextStyle(subNode, 0, 0);
                            } else {
                                setNodeTextStyle(subNode, 1, 1);
                            }
                        }
                    }
                }
                break;
            case 16:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    int align = 1;
                    if (child.isFlipped()) {
                        align = 0;
                    }
                    setNodeTextStyle(child, align, 0);
                }
                break;
            // A flipped child gets style index 3 here instead of 0.
            case 17:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 3);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                }
                break;
            // The alignment is 0 in both branches; only the style index follows the flip.
            case 18:
            case 19:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 0);
                    } else {
                        setNodeTextStyle(child, 0, 1);
                    }
                }
                break;
            case 20:
            case 21:
            case 27:
            case 32:
            case 43:
            case 113:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 0);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                }
                break;
            // Children get (1, 1) and their first assist object gets (0, 1).
            case 23:
            case 24:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 1);
                    }
                }
                break;
            // Children get (1, 1) and their first assist object gets (0, 0).
            case 26:
            case 86:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 0);
                    }
                }
                break;
            // Each child gets (2, 1) and text mode 2, and its first assist object gets (0, 0).
            case 28:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 2, 1);
                    child.setTextAttLib(CellAttributes.setMode(
                            child.getShareAttLib(), child.getTextAttRow(), child.getTextAttLib(), 2));
                    subObjs = child.getAssistObjects();
                    if (subObjs != null && subObjs.length != 0) {
                        setNodeTextStyle((ShapeObject) subObjs[0], 0, 0);
                    }
                }
                break;
            // The nested level here is the child's employee objects rather than its assist
            // objects. Flipped ones get (0, 0), others (1, 1).
            case 29:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getEmployeeObjects()) != null && subObjs.length != 0) {
                        for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                            subNode = (ShapeObject) subObjs[j];
                            if (subNode.isFlipped()) {
                                setNodeTextStyle(subNode, 0, 0);
                            } else {
                                setNodeTextStyle(subNode, 1, 1);
                            }
                        }
                    }
                }
                break;
            case 30:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                            subNode = (ShapeObject) subObjs[j];
                            if (subNode.isFlipped()) {
                                setNodeTextStyle(subNode, 0, 0);
                            } else {
                                setNodeTextStyle(subNode, 1, 1);
                            }
                        }
                    }
                }
                break;
            // The first assist object gets (1, 1) and zero margins whether or not the child is
            // flipped.
            case 37:
            case 59:
            case 79:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 0);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        subNode = (ShapeObject) subObjs[0];
                        setNodeTextStyle(subNode, 1, 1);
                        applyTextMargins(subNode, 0, 0, 0, 0);
                    }
                }
                break;
            // Works like the case above but styles the second assist object, and only when at
            // least two exist.
            case 41:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 0);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length >= 2) {
                        subNode = (ShapeObject) subObjs[1];
                        setNodeTextStyle(subNode, 1, 1);
                        applyTextMargins(subNode, 0, 0, 0, 0);
                    }
                }
                break;
            // Before its style is set, the first assist object's shape gets adjust value 12000 at
            // index 0 and 3000 at index 1. Its style index stays 1, and its alignment drops to 0
            // when it is flipped.
            case 46:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    applyTextMargins(child, 0, 0, 0, 0);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        subNode = (ShapeObject) subObjs[0];
                        subNode.getShapeByPointer().setAdj(0, 12000);
                        subNode.getShapeByPointer().setAdj(1, 3000);
                        if (subNode.isFlipped()) {
                            setNodeTextStyle(subNode, 0, 1);
                        } else {
                            setNodeTextStyle(subNode, 1, 1);
                        }
                    }
                }
                break;
            // Styles two levels: the first assist object of each child, then the first two assist
            // objects of each of that child's employees. Any employee that has assist objects must
            // have at least two. A child without assist objects is skipped together with its
            // employees. Alignments 0 and 2 swap with the parent's direction.
            case 47:
                for (i = 0, size = objs.length; i < size; i++) {
                    subObjs = ((ShapeObject) objs[i]).getAssistObjects();
                    if (subObjs == null || subObjs.length == 0) {
                        continue;
                    }
                    child = (ShapeObject) subObjs[0];
                    if (shape.isLayoutFromLeftToRight()) {
                        setNodeTextStyle(child, 0, 1);
                    } else {
                        setNodeTextStyle(child, 2, 1);
                    }
                    ISolidObject[] members = ((ShapeObject) objs[i]).getEmployeeObjects();
                    if (members != null && members.length != 0) {
                        for (ISolidObject obj : members) {
                            ISolidObject[] memberAssists = ((ShapeObject) obj).getAssistObjects();
                            if (memberAssists != null && memberAssists.length != 0) {
                                subNode = (ShapeObject) memberAssists[0];
                                if (shape.isLayoutFromLeftToRight()) {
                                    setNodeTextStyle(subNode, 2, 1);
                                } else {
                                    setNodeTextStyle(subNode, 0, 1);
                                }

                                subNode = (ShapeObject) memberAssists[1];
                                if (shape.isLayoutFromLeftToRight()) {
                                    setNodeTextStyle(subNode, 0, 0);
                                } else {
                                    setNodeTextStyle(subNode, 2, 0);
                                }
                            }
                        }
                    }
                }
                break;
            // Even and odd children use different style indexes. An even child gets 2, or 5 when
            // flipped; an odd child gets 0, or 3 when flipped. Flipped children take alignment 0
            // and others 1. Example: child 2, not flipped, gets (1, 2).
            case 48:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (i % 2 == 0) {
                        if (child.isFlipped()) {
                            setNodeTextStyle(child, 0, 5);
                        } else {
                            setNodeTextStyle(child, 1, 2);
                        }
                    } else {
                        if (child.isFlipped()) {
                            setNodeTextStyle(child, 0, 3);
                        } else {
                            setNodeTextStyle(child, 1, 0);
                        }
                    }
                }
                break;
            // Both types share the loop but branch on the type. Type 71 only sets child alignment
            // from the parent's direction. Type 56 gives children (0, 1) and gives their first
            // assist object (1, 1) and zero margins.
            case 56:
            case 71:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (jalsaLioType == 71) {
                        if (shape.isLayoutFromLeftToRight()) {
                            setNodeTextStyle(child, 0, 1);
                        } else {
                            setNodeTextStyle(child, 2, 1);
                        }
                    } else {
                        setNodeTextStyle(child, 0, 1);
                        if ((subObjs = child.getAssistObjects()) != null && subObjs.length >= 1) {
                            subNode = (ShapeObject) subObjs[0];
                            setNodeTextStyle(subNode, 1, 1);
                            applyTextMargins(subNode, 0, 0, 0, 0);
                        }
                    }
                }
                break;
            // A flip changes only the child's alignment. The first assist object gets zero margins
            // before it is styled (1, 1).
            case 65:
            case 74:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 1);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        subNode = (ShapeObject) subObjs[0];
                        applyTextMargins(subNode, 0, 0, 0, 0);
                        setNodeTextStyle(subNode, 1, 1);
                    }
                }
                break;
            case 83:
            case 84:
            case 85:
                // objs holds at least one entry here, because an empty array returned earlier;
                // only this first child is styled.
                child = (ShapeObject) objs[0];
                setNodeTextStyle(child, 1, 1);
                // Each assist object of the first child is styled by its flip, and each passes (1,
                // 1) and zero margins on to its own first assist object.
                if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                    for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                        subNode = (ShapeObject) subObjs[j];
                        if (subNode.isFlipped()) {
                            setNodeTextStyle(subNode, 0, 1);
                        } else {
                            setNodeTextStyle(subNode, 1, 1);
                        }
                        ISolidObject[] innerObjs = subNode.getAssistObjects();
                        if (innerObjs != null && innerObjs.length != 0) {
                            ShapeObject inner = (ShapeObject) innerObjs[0];
                            applyTextMargins(inner, 0, 0, 0, 0);
                            setNodeTextStyle(inner, 1, 1);
                        }
                    }
                }
                break;
            // A flip changes only the alignment; the style index stays 1.
            case 105:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    if (child.isFlipped()) {
                        setNodeTextStyle(child, 0, 1);
                    } else {
                        setNodeTextStyle(child, 1, 1);
                    }
                }
                break;
            // If any assist object of a child is flipped, all of that child's assist objects get
            // (0, 0); otherwise all of them get (1, 1).
            case 114:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        boolean isFlipped = false;
                        for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                            subNode = (ShapeObject) subObjs[j];
                            if (subNode.isFlipped()) {
                                isFlipped = true;
                                break;
                            }
                        }
                        if (isFlipped) {
                            for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                                setNodeTextStyle((ShapeObject) subObjs[j], 0, 0);
                            }
                        } else {
                            for (j = 0, subSize = subObjs.length; j < subSize; j++) {
                                setNodeTextStyle((ShapeObject) subObjs[j], 1, 1);
                            }
                        }
                    }
                }
                break;
            // The two types differ only in the first assist object's style index: 1 for 116 and 0
            // for 117.
            case 116:
            case 117:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length != 0) {
                        subNode = (ShapeObject) subObjs[0];
                        if (116 == jalsaLioType) {
                            setNodeTextStyle(subNode, 0, 1);
                        } else if (117 == jalsaLioType) {
                            setNodeTextStyle(subNode, 0, 0);
                        }
                    }
                }
                break;
            // The child's first employee object, not an assist object, is styled, and a flip
            // changes only its alignment.
            case 122:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    if ((subObjs = child.getEmployeeObjects()) != null && subObjs.length != 0) {
                        subNode = (ShapeObject) subObjs[0];
                        if (subNode.isFlipped()) {
                            setNodeTextStyle(subNode, 0, 1);
                        } else {
                            setNodeTextStyle(subNode, 1, 1);
                        }
                    }
                }
                break;
            // A flip lowers the alignment to 0 while the style index stays 1.
            case 123:
            case 124:
            case 125:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    int align = 1;
                    if (child.isFlipped()) {
                        align = 0;
                    }
                    setNodeTextStyle(child, align, 1);
                }
                break;
            // Children get (1, 1) and zero margins. When at least two assist objects exist, the
            // second gets (0, 1).
            case 127:
                for (i = 0, size = objs.length; i < size; i++) {
                    child = (ShapeObject) objs[i];
                    setNodeTextStyle(child, 1, 1);
                    applyTextMargins(child, 0, 0, 0, 0);
                    if ((subObjs = child.getAssistObjects()) != null && subObjs.length >= 2) {
                        setNodeTextStyle((ShapeObject) subObjs[1], 0, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 向文档各相应部件登记指定图元实体的文本样式。
     *
     * @param target 目标图元实体
     * @param aligment 对齐方式
     * @param styleIndex 文本样式索引
     */
    private static void setNodeTextStyle(ISolidObject target, int aligment, int styleIndex) {
        // Writes the style index into the shared attribute table. For JalsaLioData content, it
        // also records the text box size and margins and writes a paragraph style built from the
        // alignment.
        target.setTextAttLib(CellAttributes.setIndex(
                target.getShareAttLib(), target.getTextAttRow(), target.getTextAttLib(), styleIndex));

        // Only content of type JalsaLioData gets the document-side updates; any other content
        // receives only the style index written above.
        SolidContentInterface objData = target.getDataByPointer();
        if (objData != null && objData instanceof JalsaLioData) {
            JalsaLioData data = (JalsaLioData) objData;
            // The model of the data's active editor receives both the layout metrics and the
            // paragraph style.
            DocumentModel model = data.activeEditor().getModel();
            // The current text box width and height, together with the data's four insets, are
            // registered under the data's layout id.
            Rectangle2D bounds = target.getTextSize();
            SelectionUtil.setLayoutMetrics(model, data.getLayoutId(),
                    (float) bounds.getWidth(), (float) bounds.getHeight(),
                    data.getLeftInset(), data.getTopInset(), data.getRightInset(), data.getBottomInset());
            // A fresh attribute set is filled by the style store from the alignment value alone
            // and written at the style index the model holds for the data id.
            AttributeSet2 attr = new AttributeSet2();
            model.getStyleStore().applyStyleType(attr, aligment);
            long fmtId = data.getDataId();
            // styleIndex0 is the model's own index for this data id and has nothing to do with the
            // styleIndex parameter written to the attribute table.
            long styleIndex0 = model.getStyleIndex(fmtId);
            model.writeStyle(fmtId, styleIndex0, attr);
        }
    }

    /**
     * 设置指定图元的内容边距。
     *
     * @param target 目标图元实体
     * @param right 内容区的右边距
     * @param bottom 内容区的下边距
     * @param left 内容区的左边距
     * @param top 内容区的上边距
     */
    private static void applyTextMargins(ISolidObject target, float right, float bottom, float left, float top) {
        // The four setters are nested, so each receives the record produced by the previous one.
        // Right is applied first, then bottom, left and top, and only the final record is stored
        // on the shape.
        AttrTable shareTable = target.getShareAttLib();
        // rows is the shape's text attribute row and is passed unchanged to each setter.
        int rows = target.getTextAttRow();
        target.setTextAttLib(CellAttributes.setTop(shareTable, rows, CellAttributes.setLeft(shareTable, rows,
                CellAttributes.setBottom(shareTable, rows, CellAttributes.setRight(shareTable, rows,
                                target.getTextAttLib(), right), bottom), left), top));
    }
}
