package app.drawing.reader;

import game.commonkit.CellAttributes;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;

import app.style2.WpDocument;
import app.style2.TextEditUtil;
import app.wp.style.AttributeStore;
import app.style2.AttrStyleManager;
import app.office.color.BitFlags;
import app.office.ooxml.ColorParser;
import app.numfmt.NumberParser;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.tablestyle2.BulletState;
import app.export.biff.BiffWorkbookReader;
import app.drawing.export.biff.RichTextFormat;
import app.doc.field.FormatUtils;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.docx.drawing.DrawingUtils;
import app.list.format.CellFormatter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.milato.Node;

public class TextShapeAdapter {
    private List paragraphs;
    private Element fontRefElement;
    private boolean wrapSet = false;
    private boolean bodyPrApplied = false;
    private boolean verticalSet = false;
    private BulletState bulletState;
    private BiffWorkbookReader styleTable;
    public DrawingContext importContext;
    private ArrayList loadedTypefaces;
    public DoorData document;
    public DoorData docLayout;
    private CellFormat attrBuilder;
    private WpDocument textContext;
    public Relationships imageStore;
    private List styleIndexes;
    private Color defaultColor;
    public boolean centered;

    public Vector buildTextRuns() {
        Vector runs = new Vector();
        int paragraphStart = 0;
        int textLength = 0;
        int paragraphIndex = 0;
        int runIndex = 0;
        if (this.paragraphs == null) {
            return runs;
        }
        if (this.fontRefElement != null) {
            Node fontRef = ColorParser.findChild(this.fontRefElement, "fontRef");
            importContext.getModel().parseElement((Element) fontRef, null, -1);
            this.defaultColor = importContext.getModel().getColor();
        }
        for (int p = 0; p < this.paragraphs.size(); p++) {
            Element paragraph = (Element) this.paragraphs.get(p);
            List list = paragraph.content();
            String text = null;
            boolean hasEndProperties = false;
            AttributeSet2 endProperties = null;
            if (list != null) {
                int n = list.size();
                for (int i = 0; i < n; i++) {
                    Node node = (Node) list.get(i);
                    if (node.getNodeType() == (short) 1) {
                        Element child = (Element) node;
                        String name = child.getName();
                        if (!"r".equalsIgnoreCase(name) && !"fld".equalsIgnoreCase(name)) {
                            if ("br".equalsIgnoreCase(name)) {
                                // a line break inside the paragraph is stored as a vertical tab
                                runs.addElement(TextEditUtil.createTextRun(textContext, readRunProperties(child, runIndex), new char[]{'\u000b'}));
                                runIndex++;
                                textLength++;
                            } else if ("endParaRPr".equalsIgnoreCase(name)) {
                                hasEndProperties = true;
                                endProperties = readRunProperties(child, -1);
                            }
                        } else {
                            text = child.element("t").getText();
                            if (ColorParser.isNotEmpty(text)) {
                                runs.addElement(TextEditUtil.createTextRun(textContext, readRunProperties(child, runIndex), text.toCharArray()));
                                runIndex++;
                                textLength += text.length();
                            }
                        }
                    }
                }
            }
            if (paragraphStart != textLength || text == null && paragraphIndex < this.paragraphs.size()) {
                if (p != this.paragraphs.size()) {
                    if (hasEndProperties) {
                        runs.addElement(TextEditUtil.createTextRun(textContext, endProperties, "\n".toCharArray()));
                    } else {
                        runs.addElement(TextEditUtil.createTextRun(textContext, null, "\n".toCharArray()));
                    }
                    textLength++;
                }
                runs.addElement(TextEditUtil.createParagraph(textContext, readParagraphProperties(paragraph, paragraphIndex++), paragraphStart, textLength));
            }
            paragraphStart = textLength;
        }
        return runs;
    }

    public ISolidObject applyBodyProperties(Element e, ISolidObject so) {
        if (e == null || so == null) {
            return so;
        }
        int mode = -1;
        if (so.getObjectType() != 7 && so.getShapeType() != 1) {
            return so;
        }
        String vert = e.attributeValue("vert");
        if (vert != null) {
            if (vert.equalsIgnoreCase("horz")) {
                mode = 0;
            } else if (vert.equalsIgnoreCase("eaVert")) {
                mode = 1;
            } else if (vert.equalsIgnoreCase("vert")) {
                mode = 3;
            } else if (vert.equalsIgnoreCase("vert270")) {
                mode = 2;
            } else if (vert.equalsIgnoreCase("mongolianVert")) {
                mode = 7;
            } else if (vert.equalsIgnoreCase("wordArtVert")) {
                mode = 5;
                so.setTextAttLib(CellAttributes.setWeight(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), 0));
            } else if (vert.equalsIgnoreCase("wordArtVertRtl")) {
                mode = 5;
                so.setTextAttLib(CellAttributes.setWeight(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), 1));
            } else {
                mode = 5;
            }
        }
        if (mode != -1) {
            this.verticalSet = true;
            so.setTextAttLib(CellAttributes.setMode(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), mode));
        }
        String wrap = e.attributeValue("wrap");
        if (wrap != null) {
            this.wrapSet = true;
            if ("none".equalsIgnoreCase(wrap)) {
                so.setTextAttLib(CellAttributes.setEnabled(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), false));
            } else {
                so.setTextAttLib(CellAttributes.setEnabled(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), true));
            }
        }
        int mode2 = 0;
        String vertOverflow = e.attributeValue("vertOverflow");
        String horzOverflow = e.attributeValue("horzOverflow");
        if ("overflow".equals(vertOverflow) && "overflow".equals(horzOverflow) || !ColorParser.isNotEmpty(vertOverflow) && !ColorParser.isNotEmpty(horzOverflow)) {
            mode2 = 3;
        } else if (!"overflow".equals(vertOverflow) && ColorParser.isNotEmpty(vertOverflow)) {
            mode2 = (!"overflow".equals(horzOverflow) && ColorParser.isNotEmpty(horzOverflow)) ? 0 : 1;
        } else {
            mode2 = 2;
        }
        if (mode2 > 0 && mode2 <= 3) {
            so.setTextAttLib(CellAttributes.setStyle(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), mode2));
        }
        if (e.element("spAutoFit") != null) {
            if (vert == null || !vert.equalsIgnoreCase("wordArtVertRtl")) {
                so.setTextAttLib(CellAttributes.setSelected(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), true));
            } else {
                so.setTextAttLib(CellAttributes.setSelected(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), false));
            }
        } else {
            so.setTextAttLib(CellAttributes.setSelected(so.getShareAttLib(), so.getTextAttRow(), so.getTextAttLib(), false));
        }
        this.bodyPrApplied = true;
        return so;
    }

    public AttributeSet2 readParagraphProperties(Element paragraph, int index) {
        AttrStyleManager attrStyle = new AttrStyleManager(36);
        if (attrStyle == null) {
            return null;
        }
        attrStyle.init(textContext, document.getBinder().getHandle(), docLayout.size(), 0);
        AttributeSet2 as = new AttributeSet2();
        if (paragraph == null) {
            return null;
        }
        Element pPr = paragraph.element("pPr");
        if (pPr != null) {
            String algn = pPr.attributeValue("algn");
            if (ColorParser.isNotEmpty(algn)) {
                int align = parseAlignment(algn);
                attrStyle.setAlignment(align);
                if (align == 1) {
                    this.centered = true;
                }
            }
            String marL = pPr.attributeValue("marL");
            String indent = pPr.attributeValue("indent");
            if (ColorParser.isNotEmpty(marL) || ColorParser.isNotEmpty(indent)) {
                float left = 0.0f;
                float indentValue = 0.0f;
                if (ColorParser.isNotEmpty(marL)) {
                    left = NumberParser.parseFloat(marL, 0.0f) / 12700.0f;
                }
                if (ColorParser.isNotEmpty(indent)) {
                    indentValue = NumberParser.parseFloat(indent, 0.0f) / 12700.0f;
                }
                float total = left + indentValue;
                if (indentValue > 0.0f) {
                    attrStyle.setLeftIndent(left);
                    attrStyle.setIndentType(1);
                    attrStyle.setSpecialIndent(indentValue);
                } else if (total >= 0.0f) {
                    attrStyle.setLeftIndent(total);
                    attrStyle.setIndentType(2);
                    attrStyle.setSpecialIndent(-indentValue);
                } else {
                    attrStyle.setLeftIndent(0.0f);
                    attrStyle.setIndentType(2);
                    attrStyle.setSpecialIndent(left);
                }
            }
            List list = pPr.content();
            if (list != null) {
                this.bulletState.clear();
                int n = list.size();
                int i = 0;
                while (i < n) {
                    Node node = (Node) list.get(i);
                    short nt = node.getNodeType();
                    String nm;
                    float space;
                    String val;
                    if (nt == (short) 1) {
                        Element e1 = (Element) node;
                        nm = e1.getName();
                        if ("lnSpc".equalsIgnoreCase(nm)) {
                            space = readSpacing(node);
                            if (!(space == Float.MIN_VALUE || space == 0.0f)) {
                                if (space > 0.0f) {
                                    if (space != 1.0f) {
                                        if (space != 1.5f) {
                                            if (space != 2.0f) {
                                                attrStyle.setLineSpacingType(5);
                                                attrStyle.setLineSpacing(space);
                                            } else {
                                                attrStyle.setLineSpacingType(2);
                                            }
                                        } else {
                                            attrStyle.setLineSpacingType(1);
                                        }
                                    } else {
                                        attrStyle.setLineSpacingType(0);
                                    }
                                } else {
                                    attrStyle.setLineSpacingType(4);
                                    attrStyle.setLineSpacing(Math.abs(space));
                                }
                            }
                        } else if ("spcBef".equalsIgnoreCase(nm)) {
                            space = readSpacing(node);
                            if (!(space == Float.MIN_VALUE || index == 0)) {
                                if (space > 0.0f) {
                                    attrStyle.setSpaceBeforeLines(space);
                                } else {
                                    attrStyle.setSpaceBeforePoints(Math.abs(space));
                                }
                            }
                        } else if ("spcAft".equalsIgnoreCase(nm)) {
                            space = readSpacing(node);
                            if (space != Float.MIN_VALUE) {
                                if (space > 0.0f) {
                                    attrStyle.setSpaceAfterLines(space);
                                } else {
                                    attrStyle.setSpaceAfterPoints(Math.abs(space));
                                }
                            }
                        } else if ("buAutoNum".equalsIgnoreCase(nm)) {
                            val = e1.attributeValue("type");
                            if (ColorParser.isNotEmpty(val)) {
                                this.bulletState.prepare(as);
                                FormatUtils.setNumberingType(this.bulletState.getParagraph(), val);
                                String start = e1.attributeValue("startAt");
                                int startValue = 1;
                                if (ColorParser.isNotEmpty(start)) {
                                    startValue = NumberParser.parseInt(start, 0);
                                }
                                this.bulletState.getParagraph().setStartAt(startValue);
                            }
                        } else if ("buChar".equalsIgnoreCase(nm)) {
                            val = e1.attributeValue("char");
                            if (ColorParser.isNotEmpty(val)) {
                                this.bulletState.prepare(as);
                                FormatUtils.setBulletChars(this.bulletState.getParagraph(), new char[]{val.charAt(0)});
                            }
                        } else if ("buBlip".equalsIgnoreCase(nm)) {
                            Node blip = ColorParser.findChild(node, "blip");
                            if (blip != null) {
                                val = ((Element) blip).attributeValue("embed");
                                if (ColorParser.isNotEmpty(val)) {
                                    val = DrawingUtils.resolveImagePath(importContext, val, imageStore);
                                    if (ColorParser.isNotEmpty(val)) {
                                        this.bulletState.prepare(as);
                                        FormatUtils.setBulletImage(this.bulletState.getParagraph(), val);
                                    }
                                }
                            }
                        } else if ("buClr".equalsIgnoreCase(nm)) {
                            this.bulletState.prepare(as);
                            importContext.getModel().parseElement(e1, null, -1);
                            if (importContext.getModel().getSchemeIndex() != -1) {
                                attrBuilder.setColorIndex(this.bulletState.getAttributes(), importContext.getModel().getSchemeIndex());
                                this.bulletState.getAttributes().setProperty(-303);
                            } else {
                                attrBuilder.setColor(this.bulletState.getAttributes(), importContext.getModel().getColor());
                                this.bulletState.getAttributes().setProperty(-7);
                            }
                        } else if ("buSzPct".equalsIgnoreCase(nm)) {
                            val = e1.attributeValue("val");
                            if (ColorParser.isNotEmpty(val)) {
                                this.bulletState.prepare(as);
                                this.bulletState.getParagraph().setSizePercent(NumberParser.parseInt(val, 100000) / 1000);
                            }
                        } else if ("buSzPts".equalsIgnoreCase(nm)) {
                            val = e1.attributeValue("val");
                            if (ColorParser.isNotEmpty(val)) {
                                this.bulletState.prepare(as);
                                if (this.bulletState.getParagraph().getSizePercent() != -1) {
                                    this.bulletState.getParagraph().setSizePercent(-1);
                                }
                                attrBuilder.setFontSize(this.bulletState.getAttributes(), NumberParser.parseInt(val, 2400) / 100.0f);
                            }
                        }
                    }
                    i++;
                }
                Node buFont = ColorParser.findChild(pPr, "buFont");
                if (!(buFont == null || buFont.getNodeType() != (short) 1)) {
                    String font = loadTypeface((Element) buFont);
                    if (ColorParser.isNotEmpty(font)) {
                        this.bulletState.prepare(as);
                        char[] ch = this.bulletState.getParagraph().getChars();
                        if (ch != null && ch.length > 0) {
                            FormatUtils.setBulletFont(ch[0], (AttributeStore) attrBuilder, font, this.bulletState.getAttributes());
                        }
                    }
                }
                if (this.bulletState.getParagraph() != null) {
                    if (!(this.bulletState.getParagraph().getType() == -1 || this.bulletState.getParagraph().getType() == 23)) {
                        this.bulletState.getParagraph().setFlag(false);
                        this.bulletState.getAttributes().setProperty(106);
                    }
                    applyParagraphStyle(as, this.bulletState.getParagraph(), this.bulletState.getAttributes(), attrStyle);
                }
            }
        }
        as.setValues(attrStyle.build());
        return as;
    }

    public AttributeSet2 readRunProperties(Element run, int runIndex) {
        float textSize;
        AttrStyleManager attrStyle = new AttrStyleManager(36);
        if (attrStyle != null) {
            attrStyle.init(textContext, document.getBinder().getHandle(), docLayout.size(), 0);
            AttributeSet2 as = new AttributeSet2();
            if (run == null || attrStyle == null) {
                return null;
            }
            Element rPr = run.element("rPr");
            if ("endParaRPr".equalsIgnoreCase(run.getName())) {
                rPr = run;
            }
            if (rPr != null) {
                String szString = rPr.attributeValue("sz");
                if (ColorParser.isNotEmpty(szString)) {
                    int size = NumberParser.parseInt(szString, -1);
                    if (size != -1) {
                        textSize = BitFlags.clamp(size, 100, 163800) / 100.0f;
                        attrStyle.setFontSize(textSize);
                        attrStyle.setSecondaryFontSize(textSize);
                    }
                }
                String strike = rPr.attributeValue("strike");
                if (ColorParser.isNotEmpty(strike)) {
                    int strikeValue = ColorMapReader.indexOfString(ColorNames.STRIKE_TYPES, strike, true);
                    if (strikeValue != -1) {
                        attrStyle.setStrike(strikeValue);
                    }
                }
                String bold = rPr.attributeValue("b");
                if (bold != null) {
                    if ("1".equals(bold)) {
                        attrStyle.setBold(true);
                    } else if ("0".equals(bold)) {
                        attrStyle.setBold(false);
                    }
                }
                String italic = rPr.attributeValue("i");
                if (italic != null) {
                    if ("1".equals(italic)) {
                        attrStyle.setItalic(true);
                    } else if ("0".equals(italic)) {
                        attrStyle.setItalic(false);
                    }
                }
                String underline = rPr.attributeValue("u");
                if (underline != null) {
                    int underValue = ColorMapReader.indexOfString(ColorNames.UNDERLINE_TYPES, underline, true);
                    if (underValue != -1) {
                        attrStyle.setUnderline(underValue);
                    }
                }
                String cap = rPr.attributeValue("cap");
                if (ColorParser.isNotEmpty(cap)) {
                    int capValue = ColorMapReader.indexOfString(ColorNames.CAP_TYPES, cap, true);
                    if (capValue != -1) {
                        attrStyle.setCaps(capValue);
                    }
                } else {
                    attrStyle.setCaps(0);
                }
                String baseline = rPr.attributeValue("baseline");
                if (baseline != null) {
                    int base = NumberParser.parseInt(baseline, 0);
                    if (base > 0) {
                        attrStyle.setScript(1);
                    } else if (base < 0) {
                        attrStyle.setScript(2);
                    } else {
                        attrStyle.setScript(0);
                    }
                }
                if (this.defaultColor != null) {
                    attrStyle.setColor(this.defaultColor);
                    attrBuilder.setColorIndex(as, -1);
                }
                List list = rPr.content();
                boolean needTest = false;
                boolean needTestEx = false;
                if (list != null) {
                    int n = list.size();
                    for (int i = 0; i < n; i++) {
                        Node node = (Node) list.get(i);
                        String nt_name = node.getName();
                        if (node.getNodeType() == (short) 1) {
                            Element nt_e = (Element) node;
                            if ("solidFill".equalsIgnoreCase(nt_name)) {
                                importContext.getModel().parseElement(nt_e, null, -1);
                                if (importContext.getModel().getSchemeIndex() >= 0) {
                                    needTest = true;
                                    attrBuilder.setColorIndex(as, importContext.getModel().getSchemeIndex());
                                } else {
                                    needTest = true;
                                    attrStyle.setColor(importContext.getModel().getColor());
                                    attrBuilder.setColorIndex(as, -1);
                                }
                            } else if ("uFill".equalsIgnoreCase(nt_name)) {
                                node = ColorParser.findChild(node, "solidFill");
                                if (node != null) {
                                    importContext.getModel().parseElement((Element) node, null, -1);
                                    if (importContext.getModel().getSchemeIndex() != -1) {
                                        attrBuilder.setUnderlineColorIndex(as, importContext.getModel().getSchemeIndex());
                                    } else {
                                        attrStyle.setUnderlineColor(importContext.getModel().getColor());
                                    }
                                }
                            } else if ("latin".equalsIgnoreCase(nt_name)) {
                                String str = loadTypeface(nt_e);
                                if (ColorParser.isNotEmpty(str)) {
                                    needTestEx = true;
                                    attrStyle.setLatinFont(str);
                                }
                            } else if ("ea".equalsIgnoreCase(nt_name)) {
                                String str = loadTypeface(nt_e);
                                if (ColorParser.isNotEmpty(str)) {
                                    needTestEx = true;
                                    attrStyle.setAsianFont(str);
                                }
                            }
                        }
                    }
                }
                if (!(this.styleTable == null || this.styleIndexes == null || runIndex >= this.styleIndexes.size() || runIndex < 0)) {
                    if (!(needTestEx || this.styleTable.fontNames == null)) {
                        String str = (String) this.styleTable.fontNames.elementAt(((Integer) this.styleIndexes.get(runIndex)).intValue());
                        if (RichTextFormat.isAsianFont(str)) {
                            attrStyle.setAsianFont(str);
                        }
                        attrStyle.setLatinFont(str);
                    }
                    if (!(needTest || this.styleTable.palette == null || this.styleTable.fontAttributes == null || ((Integer) this.styleIndexes.get(runIndex)).intValue() >= this.styleTable.fontAttributes.size())) {
                        int index = ((Integer) this.styleIndexes.get(runIndex)).intValue();
                        int color = ((int[]) this.styleTable.fontAttributes.elementAt(index))[3];
                        if (color > 7 && color < 64) {
                            attrStyle.setColor(this.styleTable.palette[color]);
                        } else if (color > 0 && color < 8) {
                            color += 8;
                            attrStyle.setColor(this.styleTable.palette[color]);
                        }
                    }
                }
            }
            as.setValues(attrStyle.build());
            return as;
        }
        return null;
    }

    private float readSpacing(Node lnSpc) {
        Node spcPct = ColorParser.findChild(lnSpc, "spcPct");
        String val;
        float pct;
        if (spcPct != null && spcPct.getNodeType() == (short) 1) {
            val = ((Element) spcPct).attributeValue("val");
            if (ColorParser.isNotEmpty(val)) {
                pct = NumberParser.parseFloat(val, 100000.0f) / 100000.0f;
            } else {
                return Float.MIN_VALUE;
            }
        } else {
            spcPct = ColorParser.findChild(lnSpc, "spcPts");
            if (spcPct == null || spcPct.getNodeType() != (short) 1) {
                return Float.MIN_VALUE;
            }
            val = ((Element) spcPct).attributeValue("val");
            if (ColorParser.isNotEmpty(val)) {
                pct = NumberParser.parseFloat(val, 4400.0f) / 100.0f;
                if (pct > 526.0f) {
                    pct = 526.0f;
                }
                return -Math.abs(pct);
            }
            return Float.MIN_VALUE;
        }
        return pct;
    }

    private String loadTypeface(Element latin) {
        String result = latin.attributeValue("typeface");
        if (ColorParser.isNotEmpty(result)) {
            if (result.startsWith("+")) {
                result = importContext.getTable().resolveFont(result);
            }
            if (ColorParser.isNotEmpty(result)) {
                int charset = 0;
                int pitch = 0;
                if (this.loadedTypefaces == null) {
                    this.loadedTypefaces = new ArrayList();
                }
                if (!this.loadedTypefaces.contains(result)) {
                    this.loadedTypefaces.add(result);
                    String charset_str = latin.attributeValue("charset");
                    if (ColorParser.isNotEmpty(charset_str)) {
                        charset = NumberParser.parseInt(charset_str, 0);
                    }
                    String pitch_str = latin.attributeValue("pitchFamily");
                    if (ColorParser.isNotEmpty(pitch_str)) {
                        pitch = NumberParser.parseInt(pitch_str, 0);
                    }
                    FormatUtils.registerFont(result, charset, 0, pitch, document);
                }
            }
        }
        return result;
    }

    private int parseAlignment(String align) {
        if ("r".equals(align)) {
            return 2;
        }
        if ("ctr".equals(align)) {
            return 1;
        }
        if ("just".equals(align) || "justlow".equals(align)) {
            return 3;
        }
        if ("dist".equals(align) || "thaidist".equals(align)) {
            return 4;
        }
        return 0;
    }

    public void addParagraph(Element p) {
        if (this.paragraphs == null) {
            this.paragraphs = new ArrayList();
        }
        this.paragraphs.add(p);
    }

    public void setTextStyleElement(Element fontRef) {
        this.fontRefElement = fontRef;
    }

    private void applyParagraphStyle(AttributeSet2 as, Paragraph p, AttributeSet2 attr, AttrStyleManager attrStyle) {
        if (p.getData() == null) {
            p.setData(new byte[9]);
        }
        p.setAttributes(attr.getRawAttributes(null));
        p.setKind((byte) 2);
        ParagraphStub ps = new ParagraphStub();
        ps.setFlagBit6(true);
        ps.setLowNibble((byte) 4);
        int index = this.docLayout.allocate(52, 52);
        CellFormatter.initStub(this.docLayout, ps);
        this.docLayout.setAt(52, index, ps);
        this.docLayout.setAt(53, index, p);
        attrStyle.setBulletKind((byte) 0);
        attrStyle.setBulletIndex(index);
    }

    public void initialize(DoorData document, DoorData docLayout, CellFormat attrBuilder, WpDocument textContext, BiffWorkbookReader styleTable) {
        this.importContext = new DrawingContext();
        this.importContext.setProperties(styleTable.getDrawingState().getProperties());
        this.styleTable = styleTable;
        this.document = document;
        this.docLayout = docLayout;
        this.attrBuilder = attrBuilder;
        this.textContext = textContext;
    }

    public void reset() {
        if (this.paragraphs != null) {
            this.paragraphs.clear();
        }
        this.wrapSet = false;
        this.bodyPrApplied = false;
        this.verticalSet = false;
        this.fontRefElement = null;
        this.defaultColor = null;
        this.centered = false;
    }

    public boolean isWrapped() {
        return this.wrapSet;
    }

    public boolean isBodyPrApplied() {
        return this.bodyPrApplied;
    }

    public boolean isVerticalSet() {
        return this.verticalSet;
    }

    public BulletState getBulletState() {
        return this.bulletState;
    }

    public void setBulletState(BulletState bulletState) {
        this.bulletState = bulletState;
    }

    public void setStyleIndexes(List styleIndexes) {
        this.styleIndexes = styleIndexes;
    }
}
