package ooxml.chart;

import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.interfaces.graphics.ISolidObject;

import app.chart.data.ChartUtil;
import chart.render.BitFields;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.editor.input.TextContent;
import app.export.html.ColorParser;
import doc.parse.rtf.ResourceMap;
import app.office.kit.BitFlags;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.sheet.filter3.ExportContext;
import app.office.ooxml.model.ChartBackground;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;

import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

// Writes the chart part of an OOXML document.
public class ChartContext {

    private int chartId;

    private DoorData chartModel;

    private ExportContext exportContext;

    private ChartBackground bgFill;

    private ISolidObject chartObject;

    private Namespace chartNamespace;

    private Namespace drawingNamespace;

    private Document document;

    private ChartControl chartControl;

    private int chartType;

    private int chartSubType;

    private int colorScheme2;

    private int[] offsets;

    private HashMap cache;

    private int[] pointIndexes;

    private int[] axisSubIds;

    private int fillType;

    private boolean autoColor;

    private int fillMode;

    private int borderMode;

    private int colorScheme;

    private String chartTitle;

    /**
     * Writes a title for the given title type if the model holds one; otherwise nothing is added.
     * bodyPr is created first, but its attributes are filled in at the end because they depend on
     * the format attr read last.
     */
    private void writeTitle(Element chartElement, int titleType) {
        DoorObject titleObj = ChartUtil.findObject(chartModel, chartId, 786432, titleType);
        if (titleObj == null) {
            return;
        }

        Element titleElement = addChildElement(chartElement, "title"); //$NON-NLS-1$
        Element txEle = addChildElement(titleElement, "tx"); //$NON-NLS-1$
        Element richEle = addChildElement(txEle, "rich"); //$NON-NLS-1$
        Element bodyPr = richEle.addElement(new QName("bodyPr", drawingNamespace)); //$NON-NLS-1$
        richEle.addElement(new QName("lstStyle", drawingNamespace)); //$NON-NLS-1$

        // The font attr falls back in this order: the item's own attr, then colorScheme, then a
        // palette index when autoColor is on (7 for title type 0, 9 otherwise), then the document
        // default font. Both -1 and Integer.MAX_VALUE count as unset.
        int attrId = CommonKit.getItemAttr(chartModel, chartId, 786432, titleType, 10);
        if (attrId == -1) {
            attrId = colorScheme;
            if (autoColor && attrId == -1) {
                attrId = findColorIndex(titleType == 0 ? 7 : 9, null);
            }
        }
        if (attrId == -1 || attrId == Integer.MAX_VALUE) {
            attrId = CommonKit.getDefaultFontAttr(chartModel);
        }
        

        if (titleObj instanceof TextLeaf) {
            String titleStr = ((TextLeaf) titleObj).getText();
            // Without this, a trailing newline would become an empty last line in the title.
            if (titleStr.endsWith("\n")) { //$NON-NLS-1$
                titleStr = titleStr.substring(0, titleStr.length() - 1);
            }
            writeParagraph(richEle, attrId, "title", titleStr); //$NON-NLS-1$
        } else if (titleObj instanceof TextContent) {
            AttrStyleManager tm = new AttrStyleManager(null, -1);
            AttrTable attrTable = chartModel.getDocument().getAttrTable();
            tm.setAttrTable(attrTable);
            AttributeSet2 pAttrs = new AttributeSet2(attrTable.getAttrs(268435470, attrId));
            RowSpanElement model = ((TextContent) titleObj).getOrCreateModel();

            // Each row becomes one a:p; the end row is exclusive.
            int startRow = model.getStartRow(null);
            int endRow = model.getEndRow(null);
            for (int row = startRow; row < endRow; row++) {
                Element pEle = richEle.addElement(new QName("p", drawingNamespace)); //$NON-NLS-1$
                Element pPrEle = pEle.addElement(new QName("pPr", drawingNamespace)); //$NON-NLS-1$
                Element defRPrEle = pPrEle.addElement(new QName("defRPr", drawingNamespace)); //$NON-NLS-1$
                writeCharFormat(defRPrEle, pAttrs, tm);
                Object o = null;
                int colCount = chartModel.rangeStart(row, row);
                // Leaves are read from column 1 on. Null leaves are dropped, and so are skipped
                // leaves unless they carry attr 16370.
                for (int col = 1; col < colCount; col++) {
                    TextLeaf ct = (TextLeaf) chartModel.getAt(row, col);
                    if (ct != null && (!tm.isSkippedLeaf(ct) || SprmUtil.hasAttr(ct.getAttrs(), 16370))) {
                        String r = ct.getText();
                        // Only the last leaf of a row loses its trailing newline, since that
                        // newline ends the row's paragraph.
                        if ((col == colCount - 1) && r.endsWith("\n")) { //$NON-NLS-1$
                            r = r.substring(0, r.length() - 1);
                        }
                        if (ColorParser.hasText(r)) {
                            AttributeSet2 attrs = new AttributeSet2(attrTable.getAttrs(268435470, ct.getAttrValue()));
                            ResourceMap sb = new ResourceMap();
                            int len = r.length();
                            for (int a = 0; a < len; a++) {
                                char c = r.charAt(a);
                                // Characters 11, 14 and 15 close the pending run and emit an a:br,
                                // so one leaf can span several lines. Consecutive breaks give
                                // consecutive a:br elements with no empty runs between them.
                                if (c == 11 || c == 14 || c == 15) {
                                    if (sb.length() > 0) {
                                        Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$
                                        writeRun(pRunEle, sb.toString(), pAttrs, attrs, tm, "rPr");
                                    }
                                    writeRun(pEle.addElement(new QName("br", drawingNamespace)), null, pAttrs, attrs, tm, "rPr");
                                    sb.clear();
                                } else {
                                    sb.append(c);
                                }
                            }
                            if (sb.length() > 0) {
                                Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$
                                writeRun(pRunEle, sb.toString(), pAttrs, attrs, tm, "rPr");
                            }
                        }
                    }

                }
                // Every paragraph except the last gets an endParaRPr that carries only lang.
                if (row < endRow - 1) {
                    Element endParaRPr = pEle.addElement(new QName("endParaRPr", drawingNamespace)); //$NON-NLS-1$
                    endParaRPr.addAttribute("lang", chartTitle); //$NON-NLS-1$
                }
            }
        }

        // Title layouts are keyed by titleType + 100, so type 2 uses 102; the legend uses 1.
        Element layoutEle = addChildElement(titleElement, "layout"); //$NON-NLS-1$
        writeManualLayout(layoutEle, titleType + 100);

        Element overlayEle = addChildElement(titleElement, "overlay"); //$NON-NLS-1$
        // Overlay is true only for title type 0, and only when attr 16606 equals 1.
        if (titleType == 0 && CommonKit.getIntAttr(chartModel, chartId, 196608, 16606) == 1) {
            overlayEle.addAttribute("val", ColorNames.BOOL_VALUES[1]); //$NON-NLS-1$
        } else {
            overlayEle.addAttribute("val", ColorNames.BOOL_VALUES[0]); //$NON-NLS-1$
        }

        int lineAttr = CommonKit.lookupItemAttr(chartModel, chartId, 786432, titleType, 19, false);
        writeFillIndex(titleElement, lineAttr);

        lineAttr = CommonKit.getItemAttr(chartModel, chartId, 786432, titleType, 27);
        // An unset line attr writes an explicit none line. A set one is written unless autoColor
        // is on and its -155 value is 0.
        if (lineAttr == -1 || lineAttr == Integer.MAX_VALUE) {
           
                writeLineProperties(titleElement, "none");
        } else {
            int value = CommonKit.getTableAttr(chartModel, 268435487, lineAttr, -155);
            if(!autoColor||value!=0){ 
            	writeDefaultLine(titleElement, lineAttr);
            }
            
        }

        // Flag 2 of the -187 attr turns on a title shadow.
        if (BitFlags.isSet(CommonKit.getItemAttr(chartModel, chartId, 786432, titleType, -187), 2)) {
            writeShadow(titleElement,true);
        }

        int attr = CommonKit.getItemAttr(chartModel, chartId, 786432, titleType, 26);
        
        int align = CommonKit.getTableAttr(chartModel, 268435486, attr, -259);
        int anchor = CommonKit.getTableAttr(chartModel, 268435486, attr, -258);
        int vert = CommonKit.getTableAttr(chartModel, 268435486, attr, -256);
        int rot = CommonKit.getTableAttr(chartModel, 268435486, attr, -255);
        
        // DrawingML angles are in 60000ths of a degree and the sign is flipped, so rot 90 becomes
        // "-5400000". With anchor 1 and vert 0, vert is written for title types 2 and 4. It is
        // also written for title type 1 when the chart type is 1, or the type is 10 to 12 with sub
        // type 3 to 5. Other titles get rot only when it is nonzero.
        if (anchor ==1 && vert == 0){
        	if ((titleType == 2 || titleType == 4 || ((this.chartType == 1 || (this.chartType > 9)&& 
        	        (this.chartType < 13)&& (this.chartSubType > 2)&& 
        	        (this.chartSubType < 6)) && (titleType == 1)))){
        		bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
        		bodyPr.addAttribute("vert", ColorNames.VERT_TYPES[vert]);
        	} else if (rot != 0){
        		bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
        	}
        } else if ((anchor ==1 && vert==1)){
			bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
			bodyPr.addAttribute("vert", ColorNames.VERT_TYPES[vert]);
			if (align ==0){
				bodyPr.addAttribute("anchor",ColorNames.ANCHOR_TYPES[2]);
				bodyPr.addAttribute("anchorCtr", "1");
			} else if (align ==2){
				bodyPr.addAttribute("anchor",ColorNames.ANCHOR_TYPES[0]);
				bodyPr.addAttribute("anchorCtr", "1");
			}	
        } else {
                // Here vert 1 is written as wordArtVertRtl instead of its table entry. Anchor
                // indexes ANCHOR_TYPES directly, so it must be a valid index.
                bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
                bodyPr.addAttribute("vert", (vert == 1 ? "wordArtVertRtl":ColorNames.VERT_TYPES[vert]));
                bodyPr.addAttribute("anchor", ColorNames.ANCHOR_TYPES[anchor]);
                bodyPr.addAttribute("anchorCtr", ColorNames.BOOL_VALUES[0]);
            
        }
        
        Element pEle = richEle.element("p"); //$NON-NLS-1$
        // Alignment goes on the first paragraph only, and an algn already present is kept. The 0
        // to 4 check keeps the ALIGN_TYPES index in range.
        if (align >= 0 && align <= 4 && pEle != null) {
            Element pPrEle = pEle.element("pPr"); //$NON-NLS-1$
            if (pPrEle != null) {
                if (pPrEle.attribute("algn") == null) //$NON-NLS-1$
                    pPrEle.addAttribute("algn", ColorNames.ALIGN_TYPES[align]); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes run properties into an element named rPrName under pRunEle, then the text. A null or
     * textless r writes properties only; this is how a:br elements are written.
     */
    private void writeRun(Element pRunEle, String r, AttributeSet2 attrs, AttributeSet2 attrs2, AttrStyleManager tm, String rPrName) {
        Element rPrEle = pRunEle.addElement(new QName(rPrName, drawingNamespace)); //$NON-NLS-1$
        // When attr -58 is set, the locale check decides whether chartTitle or EN-US is the
        // primary lang. Otherwise chartTitle alone is written.
        if (SprmUtil.isAttrSet(attrs2, -58)) {
            if (tm.isLocaleLanguage(attrs2)) {
                rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
            } else {
                rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
            }
        } else
            rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

        writeCharFormat(rPrEle, attrs2, tm);

        if (ColorParser.hasText(r)) {
            Element tEle = pRunEle.addElement(new QName("t", drawingNamespace)); //$NON-NLS-1$
            tEle.setText(r);
        }
    }
    
    /**
     * Writes text properties for a label when either attr is set; with both unset nothing is
     * added. A label with text goes into tx/rich, otherwise into txPr.
     */
    public void writeLabelProps(Element ele, int attrId, int attrId2, String label) {
        if(!(attrId == -1 || attrId == Integer.MAX_VALUE) || attrId2 != -1 && attrId2 != Integer.MAX_VALUE) {
            Element txPrEle;
            if(ColorParser.hasText(label)) {
                Element bodyPr = this.addChildElement(ele, "tx");
                txPrEle = this.addChildElement(bodyPr, "rich");
            } else {
                txPrEle = this.addChildElement(ele, "txPr");
            }

            Element bodyPr1 = txPrEle.addElement(new QName("bodyPr", this.drawingNamespace));
            txPrEle.addElement(new QName("lstStyle", this.drawingNamespace));
            if(!(attrId2 == -1 || attrId2 == Integer.MAX_VALUE)) {
                int rot = CommonKit.getTableAttr(this.chartModel, 268435486, attrId2, -255);
                if(rot != 0) {
                    // The char literal widens to 60000, the same factor used for titles, so rot 45
                    // gives "-2700000".
                    bodyPr1.addAttribute("rot", String.valueOf(-rot * '\uea60'));
                }

                int vert = CommonKit.getTableAttr(this.chartModel, 268435486, attrId2, -256);
                // Any vert other than 1 is written as horz.
                bodyPr1.addAttribute("vert", vert == 1?"wordArtVertRtl":"horz");
                int anchor = CommonKit.getTableAttr(this.chartModel, 268435486, attrId2, -258);
                if(anchor >= 0 && anchor <= 4) {
                    bodyPr1.addAttribute("anchor", ColorNames.ANCHOR_TYPES[anchor]);
                }
            }

            // Without a font attr, a bare paragraph is written: the label as a single run, or only
            // an endParaRPr when there is no label.
            if(attrId == -1 || attrId == Integer.MAX_VALUE) {
                Element attrStyle = txPrEle.addElement(new QName("p", this.drawingNamespace));
                Element align = attrStyle.addElement(new QName("pPr", this.drawingNamespace));
                align.addElement(new QName("defRPr", this.drawingNamespace));
                if(ColorParser.hasText(label)) {
                    Element i = attrStyle.addElement(new QName("r", this.drawingNamespace));
                    i.addElement(new QName("rPr", this.drawingNamespace)).addAttribute("lang", this.chartTitle);
                    i.addElement(new QName("t", this.drawingNamespace)).setText(label);
                } else {
                    attrStyle.addElement(new QName("endParaRPr", this.drawingNamespace)).addAttribute("lang", this.chartTitle);
                }
            } else {
                this.writeParagraph(txPrEle, attrId, "", label);
            }

            // The 0 to 4 check keeps the ALIGN_TYPES index in range, and an existing algn wins.
            int align1 = CommonKit.getTableAttr(this.chartModel, 268435486, attrId2, -259);
            if(align1 >= 0 && align1 <= 4) {
                Element pEle = txPrEle.element("p");
                if(pEle != null) {
                    Element pPrEle = pEle.element("pPr");
                    if(pPrEle != null && pPrEle.attribute("algn") == null) {
                        pPrEle.addAttribute("algn", ColorNames.ALIGN_TYPES[align1]);
                    }
                }
            }

        }
    }

    /**
     * Writes fill, border, effects, rounded corners and default text properties for the element.
     * Any exception ends the method without notice, and elements already added stay in the tree.
     */
    private void writeChartFormat(Element plotEle) {
        try {
            int attrId = CommonKit.getAttr(chartModel, chartId, 196608, 19);
            int val = CommonKit.getTableAttr(chartModel, 268435479, attrId, -210);
            // With autoColor on and no explicit fill value (-1 or 0), the palette fill for
            // fillType is used. A pure white palette fill is dropped when a background fill
            // exists. The mask ignores alpha, so 0xFFFFFFFF and 0x00FFFFFF both match.
            if (autoColor && (val == -1 || val == 0)) {
                Object[] params = new Object[3];
                Paint paint = BitFields.getFill(fillType, 0, null, params);
                
                if ((bgFill != null && (paint instanceof Color) && (((Color)paint).getRGB() & 0xFFFFFF) == 0xFFFFFF)){
                	writeFillProperties(plotEle,null);
                } else {                                       
                	writeFill(plotEle, paint, params);
                }
            } else if(attrId == -1 && bgFill != null){
            	writeFillProperties(plotEle, "#FFFFFF");
            } else {
                writeFillIndex(plotEle, attrId);
            }
            attrId = CommonKit.getAttr(chartModel, chartId, 196608, 27);
            val = CommonKit.getTableAttr(chartModel, 268435487, attrId, -155);
            
            if (autoColor && (val == -1 || val == 0)) {
                Color bc = BitFields.getBorderColor(fillType, 0);
                writeBorder(plotEle, 0, bc, BitFields.getBorderWidth(fillType, 0));
            } else if(val > -1){
                writeDefaultLine(plotEle, attrId);
            }

            attrId = CommonKit.getAttr(chartModel, chartId, 196608, -199);
            int attr = -1;
            // The shadow attr on chartObject wins over attr 21. Either one writes full effects and
            // suppresses the plain shadow from flag 1.
            if (chartObject != null) {
                attr = chartObject.getShadowAttLib();
            }
            if (attr == -1) {
                attr = CommonKit.getAttr(chartModel, chartId, 196608, 21);
            }
            if (attr != -1) {
                writeEffects(plotEle, attr);
            } else if (BitFlags.isSet(attrId, 1)) {
                writeShadow(plotEle, false);
            }
            if (BitFlags.isSet(attrId, 2)) {
                // Expects plotEle to already hold a roundedCorners child with a val attribute.
                plotEle.element("roundedCorners").attribute("val").setText(ColorNames.BOOL_VALUES[1]); //$NON-NLS-1$
            }

            // Default text falls back from colorScheme to the document default font. With neither,
            // no txPr is written.
            attrId = colorScheme;
            if (attrId == -1 || attrId == Integer.MAX_VALUE) {
                attrId = CommonKit.getDefaultFontAttr(chartModel);
            }
            if (attrId == -1) {
                return;
            }
            Element dataTxPr = addChildElement(plotEle, "txPr"); //$NON-NLS-1$
            dataTxPr.addElement(new QName("bodyPr", drawingNamespace)); //$NON-NLS-1$
            dataTxPr.addElement(new QName("lstStyle", drawingNamespace)); //$NON-NLS-1$
            if (!writeParagraph(dataTxPr, attrId, "chart", null)) { //$NON-NLS-1$
                // remove it if no paragraph was written
                plotEle.remove(dataTxPr);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one a:p built from the paragraph attrs of attrId, splitting r at characters 11, 14
     * and 15 into runs and a:br elements. Returns false and adds nothing for an unset attr. An
     * exception after the p is added also returns false but leaves the partial p in place; the
     * callers that check the result remove the whole container.
     */
    private boolean writeParagraph(Element textBodyEle, int attrId, String rpname, String r) {
        if (attrId == -1 || attrId == Integer.MAX_VALUE){
            return false;
        }
        try {
            AttrStyleManager tm = new AttrStyleManager(null, -1);
            AttrTable attrTable = chartModel.getDocument().getAttrTable();
            tm.setAttrTable(attrTable);
            AttributeSet2 pAttrs = new AttributeSet2(attrTable.getAttrs(268435470, attrId));
            Element pEle = textBodyEle.addElement(new QName("p", drawingNamespace)); //$NON-NLS-1$

            Element pPrEle = pEle.addElement(new QName("pPr", drawingNamespace)); //$NON-NLS-1$
            // Only rpname "datatable" changes the output; any other name is ignored.
            if (rpname.equals("datatable")) {
                pPrEle.addAttribute("rtl", ColorNames.BOOL_VALUES[0]);
            }
            Element endParaRPr = pPrEle.addElement(new QName("defRPr", drawingNamespace)); //$NON-NLS-1$
            writeCharFormat(endParaRPr, pAttrs, tm);

            if (ColorParser.hasText(r)) {
                ResourceMap sb = new ResourceMap();
                int len = r.length();
                for (int a = 0; a < len; a++) {
                    char c = r.charAt(a);
                    if (c == 11 || c == 14 || c == 15) {
                        if (sb.length() > 0) {
                            Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$
                            Element rPrEle = pRunEle.addElement(new QName("rPr", drawingNamespace)); //$NON-NLS-1$

                            if (SprmUtil.isAttrSet(pAttrs, -58)) {
                                if (tm.isLocaleLanguage(pAttrs)) {
                                    rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                                    rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                                } else {
                                    rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                                    rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                                }
                            } else
                                rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

                            Element tEle = pRunEle.addElement(new QName("t", drawingNamespace)); //$NON-NLS-1$
                            tEle.setText(sb.toString());
                            sb.clear();
                        }
                        Element brEle = pEle.addElement(new QName("br", drawingNamespace)); //$NON-NLS-1$

                        Element rPrEle = brEle.addElement(new QName("rPr", drawingNamespace)); //$NON-NLS-1$
                        if (SprmUtil.isAttrSet(pAttrs, -58)) {
                            if (tm.isLocaleLanguage(pAttrs)) {
                                rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                                rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                            } else {
                                rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                                rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                            }
                        } else
                            rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

                    } else {
                        sb.append(c);
                    }
                }
                if (sb.length() > 0) {
                    Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$

                    Element rPrEle = pRunEle.addElement(new QName("rPr", drawingNamespace)); //$NON-NLS-1$
                    if (SprmUtil.isAttrSet(pAttrs, -58)) {
                        if (tm.isLocaleLanguage(pAttrs)) {
                            rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                            rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                        } else {
                            rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                            rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                        }
                    } else
                        rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

                    Element tEle = pRunEle.addElement(new QName("t", drawingNamespace)); //$NON-NLS-1$
                    tEle.setText(sb.toString());
                }
            } else {
                // With no text, the paragraph ends with an endParaRPr that carries the same lang
                // pair a run would.
                Element endParaRPr = pEle.addElement(new QName("endParaRPr", drawingNamespace)); //$NON-NLS-1$
                if (SprmUtil.isAttrSet(pAttrs, -58)) {
                    if (tm.isLocaleLanguage(pAttrs)) {
                        endParaRPr.addAttribute("lang", chartTitle); //$NON-NLS-1$
                        endParaRPr.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                    } else {
                        endParaRPr.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                        endParaRPr.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                    }
                } else
                    endParaRPr.addAttribute("lang", chartTitle); //$NON-NLS-1$

            }
            return true;
        } catch (Exception e) {
        }
        return false;
    } 

    /**
     * Writes font size, style, colour and typefaces as DrawingML run attributes.
     */
    private void writeCharFormat(Element rPrEle, AttributeSet2 pAttrs, AttrStyleManager tm) {
        float sz = tm.getFontSize(pAttrs);
        // Size is snapped to whole or half points and written in hundredths: 10.2 gives "1000",
        // 10.3 gives "1050" and 10.8 gives "1100".
        float d = sz - (int) sz;
        if (d >= 0.0f && d <= 0.224) {
            sz = (int) sz;
        } else if (d > 0.224 && d <= 0.724) {
            sz = (int) sz + 0.5f;
        } else if (d > 0.724 && d <= 1.0f) {
            sz = (int) (sz + 0.5);
        }
        rPrEle.addAttribute("sz", Integer.toString((int) (sz * 100))); //$NON-NLS-1$
        if (tm.isBold(pAttrs))
            rPrEle.addAttribute("b", "1"); //$NON-NLS-1$
        else
            rPrEle.addAttribute("b", "0"); //$NON-NLS-1$
        if (tm.isItalic(pAttrs))
            rPrEle.addAttribute("i", "1"); //$NON-NLS-1$
        else
            rPrEle.addAttribute("i", "0"); //$NON-NLS-1$

        boolean isUnderline = false;
        int val = tm.getUnderline(pAttrs);
        // Underline values 1 to 17 index UNDERLINE_TYPES; anything else writes entry 0.
        if (val > 0 && val < 18) {
            rPrEle.addAttribute("u", ColorNames.UNDERLINE_TYPES[val]); //$NON-NLS-1$
            isUnderline = true;
        } else {
            rPrEle.addAttribute("u", ColorNames.UNDERLINE_TYPES[0]); //$NON-NLS-1$
        }

        val = tm.getStrike(pAttrs);
        // Strike values outside 0 to 2 fall back to entry 0.
        if (val >= 0 && val < 3) {
            rPrEle.addAttribute("strike", ColorNames.STRIKE_TYPES[val]); //$NON-NLS-1$
        } else {
            rPrEle.addAttribute("strike", ColorNames.STRIKE_TYPES[0]); //$NON-NLS-1$
        }

        val = tm.getCaps(pAttrs);
        // Caps values other than 1 and 2 write no cap attribute.
        if (val > 0 && val < 3) {
            rPrEle.addAttribute("cap", ColorNames.CAP_TYPES[val]); //$NON-NLS-1$
        }

        val = tm.getScript(pAttrs);
        // Baseline is in thousandths of a percent: 30000 raises text 30% and -25000 lowers it 25%.
        // Other script values write 0.
        if (val == 1)
            rPrEle.addAttribute("baseline", "30000");
        else if (val == 2)
            rPrEle.addAttribute("baseline", "-25000");
        else
            rPrEle.addAttribute("baseline", "0"); //$NON-NLS-1$

        Color color = tm.getFontColor(pAttrs);
        String hex = ColorMapReader.colorToHexOrAuto(color);
        // A null hex writes no fill, and "auto" is written as black.
        if (hex != null) {
            Element fillEle = rPrEle.addElement(new QName("solidFill", drawingNamespace)); //$NON-NLS-1$
            Element srgbEle = fillEle.addElement(new QName("srgbClr", drawingNamespace)); //$NON-NLS-1$
            if (!hex.equals("auto"))
                srgbEle.addAttribute("val", ColorMapReader.colorToHexOrAuto(color)); //$NON-NLS-1$
            else
                srgbEle.addAttribute("val", "000000"); //$NON-NLS-1$
        }

        // Underline colour is written only for a real underline with a non-auto colour.
        if (isUnderline) {
            Color uColor = tm.getUnderlineColor(pAttrs);
            String uHex = ColorMapReader.colorToHexOrAuto(uColor);
            if (uHex != null && !"auto".equals(uHex)) {
                Element fillEle = rPrEle.addElement(new QName("uFill", drawingNamespace)); //$NON-NLS-1$
                Element s = fillEle.addElement(new QName("solidFill", drawingNamespace)); //$NON-NLS-1$
                Element srgbEle = s.addElement(new QName("srgbClr", drawingNamespace)); //$NON-NLS-1$
                if (!uHex.equals("auto"))
                    srgbEle.addAttribute("val", ColorMapReader.colorToHexOrAuto(uColor)); //$NON-NLS-1$
                else if (!hex.equals("auto"))
                    srgbEle.addAttribute("val", hex); //$NON-NLS-1$
                else
                    srgbEle.addAttribute("val", "000000"); //$NON-NLS-1$
            }
        }

        // All three typefaces are always written, exactly as returned.
        Element latinEle = rPrEle.addElement(new QName("latin", drawingNamespace)); //$NON-NLS-1$
        String fontName = tm.getLatinFont(pAttrs);
        latinEle.addAttribute("typeface", fontName); //$NON-NLS-1$

        Element eaEle = rPrEle.addElement(new QName("ea", drawingNamespace)); //$NON-NLS-1$
        fontName = tm.getEastAsianFont(pAttrs);
        eaEle.addAttribute("typeface", fontName); //$NON-NLS-1$

        Element csEle = rPrEle.addElement(new QName("cs", drawingNamespace)); //$NON-NLS-1$
        fontName = tm.getComplexFont(pAttrs);
        csEle.addAttribute("typeface", fontName); //$NON-NLS-1$

    }

    /**
     * Writes plotVisOnly, dispBlanksAs and showDLblsOverMax; the last is always false.
     */
    private void writeDisplayOptions(Element chartEle) {
        Element plotVisOnlyEle = addChildElement(chartEle, "plotVisOnly"); //$NON-NLS-1$
        int hidden = isPlotVisOnly(chartModel) ? 1 : 0;
        setElementValue(plotVisOnlyEle, ColorNames.BOOL_VALUES[hidden]);

        Element dispBlanksAsEle = addChildElement(chartEle, "dispBlanksAs"); //$NON-NLS-1$
        // The -196 attr indexes BLANK_DISPLAY_TYPES directly and must be a valid index.
        int val = CommonKit.getAttr(chartModel, chartId, 196608, -196);
        setElementValue(dispBlanksAsEle, ColorNames.BLANK_DISPLAY_TYPES[val]);

        Element showDLblsOverMaxEle = addChildElement(chartEle, "showDLblsOverMax"); //$NON-NLS-1$
        setElementValue(showDLblsOverMaxEle, ColorNames.BOOL_VALUES[0]);
    }

    /**
     * True when bit 0 of the -197 attr is set; false for a null model.
     */
    private boolean isPlotVisOnly(DoorData model) {
        if (model != null) {
            int ptVal = CommonKit.getAttr(model, chartId, 196608, -197);
            if ((ptVal & 0x01) == 0x01) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Writes a legend only when flag 3 of the -197 attr is set.
     */
    private void writeLegend(Element chartEl) {
        int val = CommonKit.getAttr(chartModel, chartId, 196608, -197);
        if (!BitFlags.isSet(val, 3)){
            return;
        }

        Element legendEle = addChildElement(chartEl, "legend"); //$NON-NLS-1$
        Element legendPosEle = addChildElement(legendEle, "legendPos"); //$NON-NLS-1$
        // Position codes: 1 is bottom, 2 top right, 3 top and 5 left; 4 and unknown codes give
        // right. Code -1 picks right when the 16221 value exceeds 0.5, otherwise bottom.
        val = CommonKit.getIntAttr(chartModel, chartId, 458752, 16220);
        String legendPos = "r"; //$NON-NLS-1$
        if (val == 1) {
            legendPos = "b"; //$NON-NLS-1$
        } else if (val == 3) {
            legendPos = "t"; //$NON-NLS-1$
        } else if (val == 2) {
            legendPos = "tr"; //$NON-NLS-1$
        } else if (val == 4){
        	legendPos = "r";
        } else if (val == 5){
        	legendPos = "l";
        } else if (val == -1){
        	if (CommonKit.getFloatAttr(chartModel, chartId, 458752, 16221) > 0.5f){
        		legendPos = "r";
        	} else {
        		legendPos = "b";
        	}
        }
        setElementValue(legendPosEle, legendPos);

        Element layoutEle = addChildElement(legendEle, "layout"); //$NON-NLS-1$
        writeManualLayout(layoutEle, 1);

        Element overlayEle = addChildElement(legendEle, "overlay"); //$NON-NLS-1$
        val = CommonKit.getIntAttr(chartModel, chartId, 458752, 16628);
        setElementValue(overlayEle, val == 1 ? "1" : "0"); //$NON-NLS-1$
        int attrId = CommonKit.getAttr(chartModel, chartId, 458752, 19);
        val = CommonKit.getTableAttr(chartModel, 268435479, attrId, -210);
        // Fill follows the plot-area rules using palette slot 2. An unset fill attr gives white
        // only when borderMode is -1.
        if (autoColor && (val == -1 || val == 0)) {
            Object[] params = new Object[3];
            Paint paint = BitFields.getFill(fillType, 2, null, params);
            writeFill(legendEle, paint, params);
        } else if (attrId == -1 && borderMode == -1) {
            writeFillProperties(legendEle, "#FFFFFF");
        } else {
            writeFillIndex(legendEle, attrId);
        }
        attrId = CommonKit.getAttr(chartModel, chartId, 458752, 27);
        val = CommonKit.getTableAttr(chartModel, 268435487, attrId, -155);
        if (autoColor && (val == -1 || val == 0)) {
            Color color = BitFields.getBorderColor(fillType, 2);
            writeBorder(legendEle, 0, color, BitFields.getBorderWidth(fillType, 2));
        } else if(fillMode == 0 && borderMode == -1 && attrId == -1 && val == -1){
        	writeSolidLine(legendEle, new Color(0));
        }else if (val > 0){
            writeDefaultLine(legendEle, attrId);
        }

        // Flag 1 of the -185 attr turns on a legend shadow.
        if (BitFlags.isSet(CommonKit.getAttr(chartModel, chartId, 458752, -185), 1)) {
            writeShadow(legendEle,false);
        }

        // Font fallback matches the title's, but with palette index 2.
        int fontAttr = CommonKit.getAttr(chartModel, chartId, 458752, 10);
        if (fontAttr == -1) {
            fontAttr = colorScheme;
            if (autoColor && fontAttr == -1) {
                fontAttr = findColorIndex(2, null);
            }
        }
        Element txPrEle = addChildElement(legendEle, "txPr"); //$NON-NLS-1$
        txPrEle.addElement(new QName("bodyPr", drawingNamespace)); //$NON-NLS-1$
        txPrEle.addElement(new QName("lstStyle", drawingNamespace)); //$NON-NLS-1$
        // A txPr with no paragraph is removed.
        if (!writeParagraph(txPrEle, fontAttr, "legend", null)) { //$NON-NLS-1$
            legendEle.remove(txPrEle);
        }
        writeLegendEntries(legendEle);
    }

    
 }
