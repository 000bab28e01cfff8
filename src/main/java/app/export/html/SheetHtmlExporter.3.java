package app.export.html;

import java.awt.Color;
import java.util.HashMap;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.attrs.CellFormat;
import app.drawing.reader.ObjectLayouter;
import app.export.biff.RichTextBuilder;
import app.format2.CellStyle2;
import app.render.kit.core.DocumentModel;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

public class SheetHtmlExporter {

    private String fileName;

    private int columnCount;

    private SheetFlags styleTable;

    protected SheetModel2 sheet;

    private emo.doors.DoorData currentSheet;

    private ExportContext xmlContext;

    private IntObjectTable cellCache;

    private HashMap objectMap;

    // reused buffer for building attribute values and script text
    private StringBuffer styleBuffer = new StringBuffer();

    private int rowCount;

    private DocumentModel colorMap;

    private CellFormat cellFormat;

    protected int currentColumn;

    protected int rowSpan;

    private int columnOffset;

    protected int currentRow;

    private int rowOffset;

    private CellRange[] ranges;

    private Color[] colors;

    private CellStyle2 defaultStyle;

    private boolean autoFit;

    private void addCommentScript(Element e) {

        // The script and its style element sit inside a conditional block, so only hosts that
        // match the condition run them.
        Element ie = e.addIFElement("[if !supportAnnotations]", (short) 15);
        Element style = ie.addElement("STYLE");
        style.addAttribute("id", "dynCom");
        style.addAttribute("type", "text/css");
        // An empty comment is added to give the STYLE element content. The script later adds rules
        // to this sheet through its id dynCom.
        style.addComment(" ");

        // styleBuffer is shared with writeHeader, so it must be cleared before each use.
        styleBuffer.setLength(0);

        styleBuffer.append("\n");
        styleBuffer.append("function msoCommentShow(com_id,anchor_id)\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   if(msoBrowserCheck())\n");
        styleBuffer.append("   {\n");
        styleBuffer.append("       c = document.all(com_id);\n"); // the comment
        styleBuffer.append("       a = document.all(anchor_id);\n"); // the anchor
        styleBuffer.append("       if (null != c)\n");
        styleBuffer.append("       {\n");
        styleBuffer.append("           var cw = c.offsetWidth;\n"); // comment width
        styleBuffer.append("           var ch = c.offsetHeight;\n"); // comment height

        styleBuffer.append("           var aw = a.offsetWidth;\n"); // anchor width
        styleBuffer.append("           var ah = a.offsetHeight;\n"); // anchor height
        styleBuffer.append("           var x = a.offsetLeft;\n");
        styleBuffer.append("           var y = a.offsetTop;\n");
        styleBuffer.append("           var el = a;\n");
        styleBuffer.append("           while (el.tagName != \"BODY\")\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               el = el.offsetParent;\n");
        styleBuffer.append("               x = x + el.offsetLeft;\n");
        styleBuffer.append("               y = y + el.offsetTop;\n");
        styleBuffer.append("           }\n");

        styleBuffer.append("           var bw = document.body.clientWidth;\n");
        styleBuffer.append("           var bh = document.body.clientHeight;\n");
        styleBuffer.append("           var bsl = document.body.scrollLeft;\n");
        styleBuffer.append("           var bst = document.body.scrollTop;\n");

        // The comment box is flipped to the anchor's left when it would overflow the right edge of
        // the visible area and the left side still fits. The same rule is applied vertically
        // below.
        styleBuffer.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.left = x + aw - ah / 2 - cw;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           else\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.left = x + ah/2;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.top = y + ah/2 - ch;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           else\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.top = y + ah/2;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           c.style.visibility = \"visible\";\n");
        styleBuffer.append("       }\n");
        styleBuffer.append("   }\n");

        styleBuffer.append("}\n");
        styleBuffer.append("\n");
        styleBuffer.append("function msoCommentHide(com_id)\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   if(msoBrowserCheck())\n");
        styleBuffer.append("   {\n");
        styleBuffer.append("       c = document.all(com_id)\n");
        styleBuffer.append("       if (null != c)\n");
        styleBuffer.append("       {\n");
        styleBuffer.append("           c.style.visibility = \"hidden\";\n");
        // Hidden comments are moved far off-screen as well as hidden, matching the msocomtxt rules
        // added further down.
        styleBuffer.append("           c.style.left = \"-10000\";\n");
        styleBuffer.append("           c.style.top = \"-10000\";\n");
        styleBuffer.append("       }\n");
        styleBuffer.append("   }\n");
        styleBuffer.append("}\n");
        styleBuffer.append("\n");
        styleBuffer.append("function msoBrowserCheck()\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n");
        // Reads only the single character after "MSIE ", so the major version is taken as one
        // digit.
        styleBuffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n");
        styleBuffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n");
        styleBuffer.append("   return ie4;\n");
        styleBuffer.append("}\n");
        styleBuffer.append("\n");
        styleBuffer.append("if (msoBrowserCheck())\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n");
        styleBuffer.append("}\n");

        Element script = ie.addElement("script");
        script.addAttribute("language", "JavaScript");
        // The script text is written as a comment inside the script element.
        script.addComment(styleBuffer.toString());
    }

    private void writeHeader(Element parent, int sheetIdx, int objectIdx, RichTextBuilder rtb) {
        // <meta name=ProgId content="Excel.Sheet">
        Element meta = parent.addElement("meta");
        meta.addAttribute("Name", "ProgId");
        meta.addAttribute("content", "Excel.Sheet");

        Element xmlLink;
        // <link rel=Stylesheet href="stylesheet.css">
        xmlLink = parent.addElement("link");
        xmlLink.addAttribute("rel", "Stylesheet");
        xmlLink.addAttribute("href", "stylesheet".concat(".css"));

        xmlLink = parent.addElement("link");
        xmlLink.addAttribute("id", "Main-File");
        xmlLink.addAttribute("rel", "Main-File");
        styleBuffer.setLength(0);
        styleBuffer.append("../");
        // The main-file link points one directory up to fileName.
        styleBuffer.append(fileName);
        xmlLink.addAttribute("href", styleBuffer.toString());

        // These VML behavior rules are placed in a block that non-mso hosts read.
        Element ie = parent.addIFComment("[if !mso]");
        Element style = ie.addElement("STYLE");
        style.addText("v\\:* {behavior:url(#default#VML);}", false);
        style.addText("o\\:* {behavior:url(#default#VML);}", false);
        style.addText("w\\:* {behavior:url(#default#VML);}", false);
        style.addText("x\\:* {behavior:url(#default#VML);}", false);
        style.addText(".shape {behavior:url(#default#VML);}", false);

        // v: elements are hidden from non-mso hosts only when autoFit is off.
        if (!autoFit) {
            ie = parent.addIFComment("[if !mso]");
            style = ie.addElement("style");
            StringBuffer sb = new StringBuffer();
            sb.append("v\\:* {display:none;}");
            style.addText(sb.toString());
        }

        // writeScript and this conditional comment are created before the optional style element.
        // The xml element goes inside the conditional comment, while the style element is added to
        // parent directly.
        writeScript(parent, sheetIdx);
        ie = parent.addIFComment("[if gte mso 9]");

        // When the global noInlineStyles flag is set, no page layout style is written.
        if (!emo.system.AppContext2.noInlineStyles) {
            style = parent.addElement("style");
            writePageLayout(style, rtb, sheetIdx);
        }

        Element xml = ie.addElement("xml");
        writeExtensions(xml, objectIdx, rtb);
    }

    private void writeExtensions(Element parent, int objectIdx, RichTextBuilder rtb) {
        writeWorksheetOptions(parent, currentSheet, objectIdx, rtb);
        writePageBreaks(parent, currentSheet);
        // Group 210 holds the sheet's data-table, conditional-format and validation id lists at
        // indices 14, 7 and 10.
        int[] dTable = (int[]) currentSheet.getAt(210, 14);
        if (dTable != null && dTable.length > 0) {
            writeDataTables(currentSheet, parent, dTable);
        }

        int[] cfId = (int[]) currentSheet.getAt(210, 7);
        // Unlike the other two lists, an empty conditional-format array still calls into
        // writeConditionalFormats, which then writes nothing.
        if (cfId != null) {
            writeConditionalFormats(parent, cfId);
        }

        int[] dvId = (int[]) currentSheet.getAt(210, 10);
        if (dvId != null && dvId.length > 0) {
            writeDataValidations(parent, dvId);
        }
    }

    private void writeDataTables(emo.doors.DoorData sheet, Element xe, int[] list) {
        if (list == null || list.length == 0) {
            return;
        }
        int len = list.length;
        Object[] o;
        int[] dTable;
        QName xb = new QName("DataTable", xmlContext.namespace);
        QName xr = new QName("Range", xmlContext.namespace);
        QName xi = new QName("RowInputCell", xmlContext.namespace);
        QName xc = new QName("ColumnInputCell", xmlContext.namespace);
        for (int i = 0; i < len; i++) {
            o = sheet.getAllAsArray(list[i]);
            if (o == null)
                continue;
            dTable = (int[]) o[0];
            // Entries shorter than nine ints are skipped because indices 0 through 8 are read
            // below; a null row from getAllAsArray is skipped the same way.
            if (dTable.length < 9) {
                continue;
            }

            Element xbe = xe.addElement(xb);
            // Range text is built from a 1-based start and a width and height, taken as end minus
            // start. For example, dTable[1..4] = 2,3,5,7 gives a start of column 4, row 3, with
            // width 4 and height 3.
            String cs = SheetUtils.getRangeText(dTable[2] + 1, dTable[1] + 1, dTable[4] - dTable[2], dTable[3] - dTable[1]);
            xbe.addElement(xr).addText(cs);
            // dTable[0] picks which input cells exist. 0 writes only a row input cell from indices
            // 5 and 6, and 1 writes only a column input cell from those same indices. Any other
            // value writes both, with the column cell taken from indices 7 and 8.
            if (dTable[0] == 0) {
                // The -1 width and height passed to getRangeText ask for a single cell reference,
                // not a range.
                cs = SheetUtils.getRangeText(dTable[6], dTable[5], -1, -1);
                xbe.addElement(xi).addText(cs);
            } else if (dTable[0] == 1) {
                cs = SheetUtils.getRangeText(dTable[6], dTable[5], -1, -1);
                xbe.addElement(xc).addText(cs);
            } else {
                cs = SheetUtils.getRangeText(dTable[6], dTable[5], -1, -1);
                xbe.addElement(xi).addText(cs);

                cs = SheetUtils.getRangeText(dTable[8], dTable[7], -1, -1);
                xbe.addElement(xc).addText(cs);
            }

        }
    }

    private void writeConditionalFormats(Element e, int[] cfId) {
        int len = cfId.length;
        int[] c;
        emo.doors.DoorData sheet = this.currentSheet;
        QName xcg = new QName("ConditionalFormatting", xmlContext.namespace);
        QName xr = new QName("Range", xmlContext.namespace);
        QName xc = new QName("Condition", xmlContext.namespace);
        QName xq = new QName("Qualifier", xmlContext.namespace);
        QName xv1 = new QName("Value1", xmlContext.namespace);
        for (int i = 0; i < len; i++) {
            Object[] cf = sheet.getRow(cfId[i]);

            int sc = Integer.parseInt(cf[1].toString());

            int sr = Integer.parseInt(cf[3].toString());
            // Unlike the data-table and validation ranges, the third and fourth arguments here are
            // the raw stored values cf[2] and cf[4], with no +1 or difference applied.
            String cs = SheetUtils.getRangeText(Integer.parseInt(cf[2].toString()), sc, Integer.parseInt(cf[4].toString()), sr);
            // A null range text ends the whole method, not just this entry, so any conditional
            // formats after it are not written.
            if (cs == null) {
                return;
            }
            Element xcge = e.addElement(xcg);
            xcge.addElement(xr).addText(cs);

            // cf[5] holds row ids of the individual conditions. cf is reused from here on for each
            // condition row.
            c = (int[]) cf[5];
            int clen = c.length;
            for (int j = 0; j < clen; j++) {
                cf = sheet.getRow(c[j]);
                // Rows that fail the filter are skipped, so a ConditionalFormatting element may be
                // left with a Range and no Condition children.
                if (!isExportableCondition(cf)) {
                    continue;
                }
                writeCondition(xcge.addElement(xc), cf, xq, xv1);
            }
        }
    }

    /**
     * Returns true when cf[8] is missing or the row is too short to hold it. Kinds 0 to 3 and 5 to
     * 8 are always rejected. Kind 4 is accepted unless cf[1] is 3 through 7, or cf[1] is 2 and
     * cf[2] is 22 through 25. Values the switch does not list are accepted.
     */
    private boolean isExportableCondition(Object[] cf) {
        if (cf == null || cf.length <= 8 || cf[8] == null) {
            return true;
        }
        // cf[8], cf[1] and cf[2] are cast to Integer, so a non-Integer value throws
        // ClassCastException here and is not caught in this method.
        switch (((Integer) cf[8]).intValue()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                return false;

            case 4:
                if (((Integer) cf[1]).intValue() == 6) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 7) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 4) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 5) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 3) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 2) {
                    if (((Integer) cf[2]).intValue() == 22) {
                        return false;
                    }
                    if (((Integer) cf[2]).intValue() == 23) {
                        return false;
                    }
                    if (((Integer) cf[2]).intValue() == 24) {
                        return false;
                    }
                    if (((Integer) cf[2]).intValue() == 25) {
                        return false;
                    }
                }
                return true;

            default:
                return true;
        }

    }

    /**
     * Everything here is wrapped in a single try block. A bad value logs the exception and leaves
     * this Condition element partly filled, with no rollback.
     */
    private void writeCondition(Element ce, Object[] cf, QName xq, QName xv1) {
        try {
            Object o = cf[1];
            // A missing cf[1] becomes -1, which is then treated as a non-zero type when the values
            // are quoted below.
            int type = o != null ? ((Integer) o).intValue() : -1;
            if (type == 0) {
                o = cf[2];
                if (o != null) {
                    int op = ((Integer) o).intValue();
                    // Only operators 0 through 7 have names. Others are dropped instead of writing
                    // a null Qualifier.
                    if (op >= 0 && op <= 7) {
                        ce.addElement(xq).addText(operatorName(op));
                    }
                }
            }
            o = cf[3];
            if (o != null) {
                String vs;
                if (o instanceof SheetStorage) {
                    // The storage is cloned and its size set to 0 before formatting, so the stored
                    // condition object is left as it was.
                    SheetStorage ss = (SheetStorage) ((DoorsObject) o).clone();
                    ss.setSize(0);
                    vs = this.sheet.getStringValue(ss, 0, 0);
                } else {
                    if (type == 0) {
                        vs = o.toString();
                    } else {
                        // Non-SheetStorage values of a non-zero type are written as a quoted
                        // string formula. For example, the value abc becomes ="abc".
                        vs = new StringBuilder().append("=\"").append(o.toString()).append('"').toString();
                    }
                }
                ce.addElement(xv1).addText(vs);
            }

            o = cf[4];
            if (o != null) {
                String vs;
                if (o instanceof SheetStorage) {
                    SheetStorage ss = (SheetStorage) ((DoorsObject) o).clone();
                    ss.setSize(0);
                    vs = this.sheet.getStringValue(ss, 0, 0);
                } else {
                    if (type == 0) {
                        vs = o.toString();
                    } else {
                        vs = new StringBuilder().append("=\"").append(o.toString()).append('"').toString();
                    }
                }
                ce.addElement(new QName("Value2", xmlContext.namespace)).addText(vs);
            }

            o = cf[5];
            int sid = o != null ? ((Integer) o).intValue() : -1;
            // A missing style id gives -1. Whatever getCellStyle returns for it, no Format element
            // is written when the result is null.
            CellStyle2 cs = styleTable.getCellStyle(sid);
            if (cs != null) {
                DefaultIValue cfmt = createCellStyle(cs, false, true);
                ce.addElement(new QName("Format", xmlContext.namespace)).add(new CompoundAttribute("Style", cfmt));
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

    }

    private void writeDataValidations(Element e, int[] dvId) {
        int len = dvId.length;
        emo.doors.DoorData sheet = this.currentSheet;
        QName xdv = new QName("DataValidation", xmlContext.namespace);
        QName xr = new QName("Range", xmlContext.namespace);
        String cs;
        for (int i = 0; i < len; i++) {
            Object[] dv = sheet.getRow(dvId[i]);
            // The rule row is looked up through dv[5] before dv is checked for null, so a null dv
            // throws NullPointerException here.
            Object[] t = sheet.getRow(Integer.parseInt(dv[5].toString()));
            // An empty or null validation row ends the whole method. This return and the break
            // below stop all later validations, not just the current one.
            if (dv == null || dv.length == 0) {
                return;
            }

            int ec = Integer.parseInt(dv[4].toString());
            int sc = Integer.parseInt(dv[2].toString());
            int er = Integer.parseInt(dv[3].toString());
            int sr = Integer.parseInt(dv[1].toString());
            // The stored bounds are inclusive, so the size is end minus start plus 1. For example,
            // columns 2 to 4 give a width of 3.
            cs = SheetUtils.getRangeText(sc, sr, ec - sc + 1, er - sr + 1);
            if (cs == null || cs.length() == 0) {
                break;
            }
            Object f1 = t[3];
            Element xdve = e.addElement(xdv);
            xdve.addElement(xr).addText(cs);

            // A missing t[1] keeps type 0. Type 0 writes no Type element and does not get
            // list-style quoting.
            int type = 0;
            try {
                Object o = t[1];
                if (o != null) {
                    type = Integer.parseInt(o.toString());
                    // Unnamed types make validationTypeName return null, which is passed to
                    // addText unchanged.
                    if (type != 0) {
                        xdve.addElement(new QName("Type", xmlContext.namespace)).addText(validationTypeName(type));
                    }
                }
                o = t[2];
                if (o != null) {
                    int op = ((Integer) o).intValue();
                    // Operator 0 (Between) is omitted, so no Qualifier element is taken to mean
                    // Between.
                    if (op != 0) {
                        xdve.addElement(new QName("Qualifier", xmlContext.namespace)).addText(operatorName(op));
                    }
                }

                o = t[5];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("UseBlank", xmlContext.namespace));
                    }
                }
                o = t[6];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("ComboHide", xmlContext.namespace));
                    }
                }
                Object f2 = t[4];
                // One formula writes a single Value, and two formulas write Min and Max. If only
                // the second formula is set, nothing is written.
                if (f1 != null && f2 == null) {
                    String vs = f1 instanceof SheetStorage ? this.sheet.getStringValue((SheetStorage) f1, 0, 0) : f1.toString();
                    // Types 3 and 7 wrap the value in double quotes. For example, the list a,b is
                    // written as "a,b".
                    if (type == 3 || type == 7) {
                        vs = new StringBuilder().append("\"").append(vs).append("\"").toString();
                    }
                    xdve.addElement(new QName("Value", xmlContext.namespace)).addText(vs);
                } else if (f1 != null && f2 != null) {
                    String vs = f1 instanceof SheetStorage ? this.sheet.getStringValue((SheetStorage) f1, 0, 0) : f1.toString();
                    xdve.addElement(new QName("Min", xmlContext.namespace)).addText(vs);
                    vs = f2 instanceof SheetStorage ? this.sheet.getStringValue((SheetStorage) f2, 0, 0) : f2.toString();
                    xdve.addElement(new QName("Max", xmlContext.namespace)).addText(vs);
                }

                o = t[7];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("InputHide", xmlContext.namespace));
                    }
                }
                if (t[8] != null && t[8].toString().length() != 0) {
                    xdve.addElement(new QName("InputTitle", xmlContext.namespace)).addText(t[8].toString());
                }

                if (t[9] != null && t[9].toString().length() != 0) {
                    xdve.addElement(new QName("InputMessage", xmlContext.namespace)).addText(t[9].toString());
                }

                o = t[10];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("ErrorHide", xmlContext.namespace));
                    }
                }
                if (t[11] != null) {
                    int es = ((Integer) t[11]).intValue();
                    // Only 1 and 2 are written. Any other value writes no ErrorStyle element.
                    if (es == 1 || es == 2) {
                        xdve.addElement(new QName("ErrorStyle", xmlContext.namespace)).addText(errorStyleName(es));
                    }
                }
                // ErrorMessage is written before ErrorTitle, so t[13] comes before t[12] in the
                // output order.
                if (t[13] != null && t[13].toString().length() != 0) {
                    xdve.addElement(new QName("ErrorMessage", xmlContext.namespace)).addText(t[13].toString());
                }

                if (t[12] != null && t[12].toString().length() != 0) {
                    xdve.addElement(new QName("ErrorTitle", xmlContext.namespace)).addText(t[12].toString());
                }

            } catch (Exception e2) {
                ObjectLayouter.logException(e2);
            }
        }
    }

    /**
     * Returns null for 0 and for any value outside 1 to 7.
     */
    private String validationTypeName(int type) {
        switch (type) {
            case 1:
                return "Whole";
            case 2:
                return "Decimal";
            case 3:
                return "List";
            case 4:
                return "Date";
            case 5:
                return "Time";
            case 6:
                return "TextLength";
            case 7:
                return "Custom";
        }
        return null;
    }

    /**
     * Returns null outside 0 to 7. writeDataValidations does not check this range before calling.
     */
    private String operatorName(int op) {
        String s = null;
        switch (op) {
            case 0:
                s = "Between";
                break;

            case 1:
                s = "NotBetween";
                break;

            case 2:
                s = "Equal";
                break;

            case 3:
                s = "NotEqual";
                break;

            case 4:
                s = "Greater";
                break;

            case 5:
                s = "Less";
                break;

            case 6:
                s = "GreaterOrEqual";
                break;

            case 7:
                s = "LessOrEqual";
                break;
        }
        return s;
    }

    /**
     * Returns null for any value other than 1 or 2.
     */
    private String errorStyleName(int type) {
        String s = null;
        switch (type) {
            case 1:
                s = "Warn";
                break;

            case 2:
                s = "Info";
                break;
        }
        return s;
    }

    /**
     * Unlisted pattern codes, including 0, fall back to "none".
     */
    private String patternName(int p) {
        String s = "none";
        switch (p) {
            case 1:
                s = "gray-50";
                break;

            case 2:
                s = "thin-reverse-diag-stripe";
                break;

            case 3:
                s = "thin-vert-stripe";
                break;

            case 7:
                s = "thin-horz-cross";
                break;

            case 8:
                s = "gray-0625";
                break;

            case 10:
                s = "thin-diag-stripe";
                break;

            case 11:
                s = "thin-horz-stripe";
                break;

            case 16:
                s = "gray-125";
                break;

            case 17:
                s = "gray-75";
                break;

            case 18:
                s = "reverse-diag-stripe";
                break;

            case 23:
                s = "diag-cross";
                break;

            case 24:
                s = "gray-25";
                break;

            case 26:
                s = "diag-stripe";
                break;

            case 32:
                s = "thin-diag-cross";
                break;

            case 35:
                s = "vert-stripe";
                break;

            case 38:
                s = "thick-diag-cross";
                break;

            case 43:
                s = "horz-stripe";
                break;

        }
        return s;
    }

}
