package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.shape.ShapeUtil;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;
import emo.graphics.wordart.WordArtAttributes;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IFormula;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.ArrayList;
import java.util.HashMap;
import org.milato.Element;
import org.milato.QName;

public class BackgroundWriter {

    protected ChartSettings namespace;
    private PresentationExporter drawing;
    private HtmlTableExporter context2;
    private SheetModel2 sheet;
    private ISolidObject currentObject;

    private IntObjectTable elementCache;
    private HashMap attributeCache;
    private String unit = "pt";
    private int unitCount;
    /**
     * The exportMode field is only tested against 1 and 2. Mode 1 changes which objects pass the
     * filter and turns shape 1 into 202.
     */
    private int depth;
    private boolean pending;

    private int exportMode;

    /**
     * Writes the VML shapetype definition of the current object.
     */
    private void writeShape(Element element, boolean nested) {
        int objectType = this.currentObject.getObjectType();
        int shapeType = this.currentObject.getShapeType();
        // Object type 17 is forced to shape 75 before the filter runs. Because of this, its id
        // later becomes "_x0000_t75" whatever type the object reports.
        if (objectType == 17) {
            shapeType = 75;
        }
        // Only the object and shape combinations listed here reach the full SHAPETYPE output
        // below. Every other object either hands off to writeShapeTypeDefinition or writes
        // nothing, and in both cases returns early.
        if (!(objectType == 1 || objectType == 21 && shapeType != 75 || objectType == 7 || objectType == 28 || objectType == 2 || objectType == 17 && !nested || objectType == 10 && shapeType == 1 && this.exportMode == 1)) {
            // Nested objects, and objects other than 0 and 6 that have no layout kind and no image
            // data, never get the full output. Of these, only object type 21 writes a definition,
            // and only when nothing is pending.
            if (objectType != 0 && objectType != 6 && ObjectLayouter.getObjectKind(this.currentObject) == -1 && !this.hasImageData(this.currentObject) || nested) {
                if (objectType == 21 && !this.pending) {
                    this.writeShapeTypeDefinition(this.writeShapeType(element));
                }
                return;
            }
            boolean writeDefinition = true;
            if (this.exportMode != 1 && this.exportMode != 2) {
                int placeHolderType = this.currentObject.getPlaceHolderType();
                // Outside export modes 1 and 2, placeholders in the range 1 to 35 get no
                // definition. Two exceptions apply: placeholder 22, and object type 6.
                if (placeHolderType > 0 && placeHolderType < 36 && placeHolderType != 22 && objectType != 6) {
                    writeDefinition = false;
                }
            }
            if (writeDefinition && !this.pending) {
                AttrTable shareAttLib = this.currentObject.getShareAttLib();
                int fillAttRow = this.currentObject.getFillAttRow();
                // A definition is written only when one of the two attribute rows in the shared
                // table carries the flag.
                if (CellAttributes3.isFlag(shareAttLib, fillAttRow, this.currentObject.getLineOtherLib()) || CellAttributes3.isFlag(shareAttLib, fillAttRow, this.currentObject.getFillAttLib())) {
                    this.writeShapeTypeDefinition(this.writeShapeType(element));
                }
            }
            return;
        }
        // WordArt types map to fixed shape numbers. Any type without its own branch is offset from
        // 135; for example, type 5 becomes 140. If the shape is not WordArtAttributes, shapeType
        // keeps the object's own value.
        if (objectType == 2) {
            IBaseShape wordArtShape = this.currentObject.getShapeByPointer();
            if (wordArtShape instanceof WordArtAttributes) {
                int wordArtType = ((WordArtAttributes)wordArtShape).getWordArtType();
                if (wordArtType == 39) {
                    shapeType = 154;
                } else if (wordArtType == 40) {
                    shapeType = 155;
                } else if (wordArtType == 19) {
                    shapeType = 174;
                } else if (wordArtType == 20) {
                    shapeType = 175;
                } else if (wordArtType == 29) {
                    shapeType = 136;
                } else {
                    shapeType = 135 + wordArtType;
                }
            }
        }

        // This check runs before the element is added, so text boxes and types 0, 3, 19 and 20
        // leave no empty SHAPETYPE behind.
        if (this.isTextBoxShape(this.currentObject) || shapeType == 3 || shapeType == 19 || shapeType == 0 || shapeType == 20) {
            return;
        }
        Element shapeTypeElement = element.addElement(new QName("SHAPETYPE", this.namespace.vmlNamespace));
        // This remap happens after the SHAPETYPE element is added but before the id is set. As a
        // result, the id and every 202-specific branch below (path, stroke, text box rect and
        // connection type) see 202.
        if (this.exportMode == 1 && objectType == 10 && shapeType == 1) {
            shapeType = 202;
        }
        IBaseShape shapeByPointer = this.currentObject.getShapeByPointer();
        // When the type is a connector, the shape must be a ConnectorShape2; the cast fails
        // otherwise. The connector's own type then replaces shapeType for the id and for the path
        // switch.
        if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
            shapeType = ((ConnectorShape2)shapeByPointer).getType();
        }
        // The id is built from the final type; for example, 202 gives "_x0000_t202". Two objects
        // with the same final type get the same id.
        shapeTypeElement.addAttribute("id", "_x0000_t" + shapeType);
        // Type 100 uses the shape's own coordinate space. For example, a width of 1000 and a
        // height of 500 give coordsize "1000,500", and the origin is written the same way. All
        // other types use the fixed 21600 grid that the literal paths and formulas below assume.
        if (shapeType == 100) {
            IBaseShape shape = this.currentObject.getShapeByPointer();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(shape.getCoordWidth()).append(",").append(shape.getCoordHeight());
            shapeTypeElement.addAttribute("coordsize", stringBuffer.toString());
            stringBuffer.setLength(0);
            stringBuffer.append(shape.getOriginX()).append(",").append(shape.getOriginY());
            shapeTypeElement.addAttribute("coordorigin", stringBuffer.toString());
        } else {
            shapeTypeElement.addAttribute("coordsize", "21600,21600");
        }
        // The o:spt attribute goes only to WordArt objects, the listed types, linked types, and
        // the ranges 189 to 200 and 32 to 40.
        if (objectType == 2 || shapeType == 202 || shapeType == 67 || shapeType == 96 || shapeType == 16 || shapeType == 84 || shapeType == 65 || shapeType == 102 || shapeType == 103 || shapeType == 104 || shapeType == 105 || shapeType == 54 || shapeType == 53 || shapeType == 108 || shapeType == 107 || shapeType == 97 || shapeType == 98 || ShapeUtil.isLinkedShapeTypeFlagged(shapeType, false) || shapeType >= 189 && shapeType <= 200 || shapeType >= 32 && shapeType <= 40) {
            shapeTypeElement.addAttribute(new QName("spt", this.namespace.officeNamespace), String.valueOf(shapeType));
        }
        // The 163 and 136 branches can only be reached through a WordArt object, because the outer
        // test otherwise admits only 16 and 67.
        if (shapeType == 16 || objectType == 2 || shapeType == 67) {
            if (shapeType == 163) {
                shapeTypeElement.addAttribute("adj", "11475");
            } else if (shapeType == 136) {
                shapeTypeElement.addAttribute("adj", "10800");
            } else if (shapeType == 67) {
                // Type 67 takes this literal value, which has a space after the comma, and ignores
                // the shape's own adjust values.
                shapeTypeElement.addAttribute("adj", "16200, 5400");
            } else {
                // The shape is dereferenced here without a null check. A null adjust array writes
                // no adj attribute, while an empty array writes an empty one. For example, {10800,
                // 5400} becomes "10800,5400", with no trailing comma.
                int[] adj = shapeByPointer.getAdj();
                if (adj != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int length = adj.length;
                    for (int i = 0; i < length; ++i) {
                        stringBuffer.append(adj[i]);
                        if (i + 1 == length) continue;
                        stringBuffer.append(',');
                    }
                    shapeTypeElement.addAttribute("adj", stringBuffer.toString());
                }
            }
        }
        // Every connector case below relies on VML formula numbering: @n means the result of the
        // n-th F element, counted from 0 in document order. Reordering, adding or dropping an F
        // line moves every later @ reference in the path and handles. For 35, @2 is "mid #0
        // width"; with #0 = 10800 that is (10800 + 21600) / 2 = 16200.
        if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
            shapeTypeElement.addAttribute(new QName("oned", this.namespace.officeNamespace), "t");
            String path = null;
            switch (shapeType) {
                case 32: {
                    path = "m,l21600,21600e";
                    break;
                }
                case 33: {
                    path = "m,l21600,r,21600e";
                    break;
                }
                case 34: {
                    path = "m,l@0,0@0,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,center");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    break;
                }
                case 35: {
                    path = "m,l@0,0@0@1,21600@1,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@2,#1");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 width");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #1 1 2");
                    break;
                }
                case 36: {
                    path = "m,l@0,0@0@1@2@1@2,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@4,#1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2,@5");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #1 1 2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 height");
                    break;
                }
                // Type 37 is a fixed curve with no adjust values, so it needs no handles or
                // formulas.
                case 37: {
                    path = "m,c10800,,21600,10800,21600,21600e";
                    break;
                }
                case 38: {
                    path = "m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,center");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 21600");
                    break;
                }
                case 39: {
                    path = "m,c@0,0@1@6@1@5@1@7@3@8@2@8@4@8,21600@9,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@5");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@2,#1");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 @2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @2 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @5 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 @5");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 21600");
                    break;
                }
                case 40: {
                    path = "m,c@1,0@2@8@2@7@2@9@3@10@0@10@4@10@5@12@5@11@5@13@6,21600,21600,21600e";
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0,@7");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "@0,#1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2,@11");
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #0 @0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #2 @0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #2 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @7 0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @7 #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid #1 21600");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @11 #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid @11 21600");
                }
            }
            // The path is null only for a connector type outside 32 to 40. In that case no path is
            // written, but filled="f" still is.
            if (path != null) {
                shapeTypeElement.addAttribute("path", path);
            }
            shapeTypeElement.addAttribute("filled", "f");
        } else if (ShapeUtil.isLinkedShapeTypeFlagged(shapeType, false)) {
            switch (shapeType) {
                case 41: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 42: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 43: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 44: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 45: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 46: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 47: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 48: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 49: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 50: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 51: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 52: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 178: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 179: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe");
                    break;
                }
                case 180: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600xe");
                    break;
                }
                case 181: {
                    shapeTypeElement.addAttribute("path", "m@0@1l@2@3nfem,l21600,r,21600l,21600xe");
                }
            }
            // Each group writes exactly as many "val #n" formulas as the path above uses @ points,
            // so @n equals #n. Cases 41, 44, 47, 50 and 178 to 181 use @0 to @3 and get four
            // formulas and two handles. Cases 42, 45, 48 and 51 use @0 to @5 and get six formulas
            // and three handles. Cases 43, 46, 49 and 52 use @0 to @7 and get eight formulas and
            // four handles.
            switch (shapeType) {
                case 41:
                case 44:
                case 47:
                case 50:
                case 178:
                case 179:
                case 180:
                case 181: {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #3");
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0 #1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2 #3");
                    break;
                }
                case 42:
                case 45:
                case 48:
                case 51: {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #3");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #4");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #5");
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0 #1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2 #3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#4 #5");
                    break;
                }
                case 43:
                case 46:
                case 49:
                case 52: {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #1");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #2");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #3");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #4");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #5");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #6");
                    formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #7");
                    Element handles = shapeTypeElement.addElement(new QName("handles", this.namespace.vmlNamespace));
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#0 #1");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#2 #3");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#4 #5");
                    handles.addElement(new QName("h", this.namespace.vmlNamespace)).addAttribute("position", "#6 #7");
                }
            }
        } else {
            // Types 16, 84, 96, 150 and 202 use literal paths. Every other type requires the shape
            // to be a PresetShape, and a null result from buildPathString writes no path.
            switch (shapeType) {
                case 16: {
                    shapeTypeElement.addAttribute("path", "m@0,l0@0,,21600@1,21600,21600@2,21600,xem0@0nfl@1@0,21600,em@1@0nfl@1,21600e");
                    break;
                }
                case 84: {
                    shapeTypeElement.addAttribute("path", "m,l,21600r21600,l21600,xem@0@0nfl@0@2@1@2@1@0xem,nfl@0@0em,21600nfl@0@2em21600,21600nfl@1@2em21600,nfl@1@0e");
                    break;
                }
                case 96: {
                    shapeTypeElement.addAttribute("path", "m10800,qx,10800,10800,21600,21600,10800,10800,xem7340,6445qx6215,7570,7340,8695,8465,7570,7340,6445xnfem14260,6445qx13135,7570,14260,8695,15385,7570,14260,6445xnfem4960@0c8853@3,12747@3,16640@0nfe");
                    break;
                }
                case 150: {
                    shapeTypeElement.addAttribute("path", "al10800,10800,10800,10800@2@5al10800,10800@0@0@2@5e");
                    break;
                }
                case 202: {
                    shapeTypeElement.addAttribute("path", "m,l,21600r21600,l21600,xe");
                    break;
                }
                default: {
                    String path = ((PresetShape)shapeByPointer).buildPathString(shapeType);
                    if (path != null) {
                        shapeTypeElement.addAttribute("path", path);
                    }
                }
            }
            // VML sum a b c gives a + b - c, and prod a b c gives a * b / c. With #0 = 5400, @1 =
            // 21600 - 5400 = 16200, @5 = 2700, @6 = 8100 and @7 = 16200 + 2700 = 18900.
            if (shapeType == 84) {
                Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod width 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod height 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #0 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod #0 3 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum @1 @5 0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum @2 @5 0");
            } else if (shapeType == 16) {
                Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "val #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum width 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "sum height 0 #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid height #0");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod @1 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "prod @2 1 2");
                formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", "mid width #0");
            } else {
                // Formulas come from the shape. A null equation is skipped, not written as an
                // empty F, so every later equation gets an @ index one lower than its list
                // position. With no list or an empty list, no FORMULAS element is added.
                ArrayList formula = shapeByPointer.getFormula();
                if (formula != null && formula.size() > 0) {
                    Element formulas = shapeTypeElement.addElement(new QName("FORMULAS", this.namespace.vmlNamespace));
                    int size = formula.size();
                    for (int i = 0; i < size; ++i) {
                        String equation = ((IFormula)formula.get(i)).getFormula();
                        if (equation == null) continue;
                        formulas.addElement(new QName("F", this.namespace.vmlNamespace)).addAttribute("eqn", equation);
                    }
                }
            }
            // Every type in this branch gets handles from the shape except 176.
            if (shapeType != 176) {
                this.writeHandles(shapeByPointer, shapeTypeElement);
            }
            if (shapeType == 202 || shapeType == 67) {
                shapeTypeElement.addElement(new QName("STROKE", this.namespace.vmlNamespace)).addAttribute("joinstyle", "miter");
            }
            // The PATH element is always added in this branch, even when none of the attributes
            // below apply.
            Element pathElement = shapeTypeElement.addElement(new QName("PATH", this.namespace.vmlNamespace));
            if (objectType == 2) {
                pathElement.addAttribute("textpathok", "t");
            }
            // For these types, limo is fixed at the centre of the 21600 grid.
            if (shapeType == 2 || shapeType == 10 || shapeType == 11 || shapeType == 84 || shapeType == 185 || shapeType == 186 || shapeType == 21 || shapeType == 97 || shapeType == 98 || shapeType == 16 || shapeType == 176) {
                pathElement.addAttribute("limo", "10800,10800");
            }
            if (shapeByPointer.isSpecialGradient()) {
                pathElement.addAttribute("gradientshapeok", "t");
            }
            String connectorString = shapeByPointer.getConnectorString();
            if (connectorString != null) {
                pathElement.addAttribute(new QName("connecttype", this.namespace.officeNamespace), "custom");
                // Type 136 overrides both the connection locations and the connection angles. This
                // only happens when the shape supplies a non-null value; otherwise nothing is
                // written, even for 136. The four locations pair in order with the four angles.
                if (shapeType == 136) {
                    connectorString = "@9,0;@10,10800;@11,21600;@12,10800";
                }
                pathElement.addAttribute(new QName("connectlocs", this.namespace.officeNamespace), connectorString);
            }
            String connectorAngle = shapeByPointer.getConnectorAngle();
            if (connectorAngle != null) {
                if (shapeType == 136) {
                    connectorAngle = "270,180,90,0";
                }
                pathElement.addAttribute(new QName("connectangles", this.namespace.officeNamespace), connectorAngle);
            }
            if (shapeType == 16) {
                pathElement.addAttribute("textboxrect", "0,@0,@1,21600");
            } else if (shapeType == 202) {
                pathElement.addAttribute("gradientshapeok", "t");
                pathElement.addAttribute(new QName("connecttype", this.namespace.officeNamespace), "rect");
            } else {
                String textRectString = shapeByPointer.getTextRectString();
                // This test reads the object's stored shape type, not the local shapeType that may
                // have been remapped. Its six rectangles, separated by semicolons, take precedence
                // over the shape's own text rect.
                if (this.currentObject != null && this.currentObject.getShapeType() == 5) {
                    pathElement.addAttribute("textboxrect", "0,10800,10800,18000;5400,10800,16200,18000;10800,10800,21600,18000;0,7200,7200,21600;7200,7200,14400,21600;14400,7200,21600,21600");
                } else if (textRectString != null) {
                    pathElement.addAttribute("textboxrect", textRectString);
                }
            }
            // For WordArt, the text path is switched on and fitted to the shape. Only types 163
            // and 157 also scale text horizontally, and text and type are locked.
            if (objectType == 2) {
                Element textPath = shapeTypeElement.addElement(new QName("TEXTPATH", this.namespace.vmlNamespace));
                textPath.addAttribute("on", "t");
                textPath.addAttribute("fitshape", "t");
                if (shapeType == 163 || shapeType == 157) {
                    textPath.addAttribute("xscale", "t");
                }
                Element lock = shapeTypeElement.addElement(new QName("LOCK", this.namespace.officeNamespace));
                lock.addAttribute("text", "t");
                lock.addAttribute("SHAPETYPE", "t");
            }
        }
    }
}
