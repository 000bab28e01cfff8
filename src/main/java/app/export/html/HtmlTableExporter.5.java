package app.export.html;

import app.api.text.model.CellRef;
import app.api.text.model.TextRun;
import doc.parse.rtf.ResourceMap;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.layout.text.chars.CharInfo;
import g.a2.b.text.TextElement;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import g.a9.e.fieldformat.FieldHandler;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Color;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class HtmlTableExporter {
    private WpDocument document;
    private DoorData context;
    private Document2 context2;
    private AttrStyleManager cellAttributes;
    protected AttrTable fontContext;
    private ExportContext docInfo;
    private String basePath;
    private int currentState;
    private FontStyleWriter context3;
    private Vector annotations;
    private Vector bookmarkEnds;
    private Vector bookmarkNames;
    private boolean hasPendingText;
    private Vector activeStarts;
    private Vector activeEnds;
    private Vector lineList;
    private Vector markerEnds;
    private Vector activeNames;
    private BorderState currentFont;
    private Vector fieldPositionList;
    private IntList fieldValues;
    private int fieldDepth;
    private FieldState currentField;
    private Hashtable bookmarkMap;
    private Vector fieldList;
    private boolean emitted;
    private Vector anchorList = new Vector<>();
    private Vector linkList = new Vector<>();
    private Vector hyperLinkList = new Vector<>();
    private Vector bookmarkList = new Vector<>();
    private Vector pendingList = new Vector<>();
    private Vector blockRows;
    private Vector blockStates = new Vector<>();
    private BorderState currentLink;
    private boolean enabled;
    private boolean clipFlag;
    private boolean commentsWritten;
    private Vector openSdts;

    private void writeFormData(org.milato.Element paramElement1, TextRun paramTextRun, long paramLong) {
        try {
            CharInfo localCharInfo = (CharInfo) this.bookmarkMap.get(paramLong);
            FieldHandler localFieldHandler = (FieldHandler) this.document.getFieldHandler(24);
            if ((localCharInfo != null) && (localFieldHandler != null)) {
                StringBuffer localStringBuffer = new StringBuffer();
                localStringBuffer.append("FFFFFFFF");
                int i = 49152;
                i = localFieldHandler.isCRC(localCharInfo) ? i & 0xFDFF : i | 0x200;
                i = localFieldHandler.isHidden(localCharInfo) ? i | 0x4000 : i & 0xBFFF;
                i = i | (localFieldHandler.getIFFieldType(localCharInfo) * 4 + 130 & 0xFF);
                String str1 = localFieldHandler.getTipText(localCharInfo);
                if (ColorNames.isNotEmpty(str1)) {
                    i |= 256;
                }
                localStringBuffer.append(hexPair(Integer.toHexString(i)));
                localStringBuffer.append(hexPair(Integer.toHexString(i >> 8 & 0xFF)));
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                String str2 = localFieldHandler.getFieldName(localCharInfo);
                if (str2 == null) {
                    str2 = "";
                }
                int j = str2.length();
                localStringBuffer.append(hexPair(Integer.toHexString(j)));
                localStringBuffer.append(hexPair(Integer.toHexString(j >> 8 & 0xFF)));
                for (int m = 0; m < j; m++) {
                    int n = str2.charAt(m);
                    localStringBuffer.append(hexPair(Integer.toHexString(n)));
                    localStringBuffer.append(hexPair(Integer.toHexString(n >> 8 & 0xFF)));
                }
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                if (ColorNames.isNotEmpty(str1)) {
                    int m = str1.length();
                    localStringBuffer.append(hexPair(Integer.toHexString(m)));
                    localStringBuffer.append(hexPair(Integer.toHexString(m >> 8 & 0xFF)));
                    for (int n = 0; n < m; n++) {
                        int i1 = str1.charAt(n);
                        localStringBuffer.append(hexPair(Integer.toHexString(i1)));
                        localStringBuffer.append(hexPair(Integer.toHexString(i1 >> 8 & 0xFF)));
                    }
                    localStringBuffer.append("0000");
                } else {
                    localStringBuffer.append("0000");
                    localStringBuffer.append("0000");
                }
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                localStringBuffer.append("0000");
                String[] arrayOfString = localFieldHandler.getOptions(localCharInfo);
                int k = 0;
                if (arrayOfString != null) {
                    k = arrayOfString.length;
                }
                localStringBuffer.append("FFFF");
                localStringBuffer.append(hexPair(Integer.toHexString(k)));
                localStringBuffer.append("00");
                localStringBuffer.append("0000");
                String str3;
                for (int i2 = 0; i2 < k; i2++) {
                    str3 = arrayOfString[i2];
                    if (str3 == null) {
                        str3 = " ";
                    }
                    int i3 = str3.length();
                    if (i3 > 0) {
                        localStringBuffer.append(hexPair(Integer.toHexString(i3)));
                        localStringBuffer.append(hexPair(Integer.toHexString(i3 >> 8 & 0xFF)));
                        for (int i4 = 0; i4 < i3; i4++) {
                            char c2 = str3.charAt(i4);
                            localStringBuffer.append(hexPair(Integer.toHexString(c2)));
                            localStringBuffer.append(hexPair(Integer.toHexString(c2 >> 8 & 0xFF)));
                        }
                    } else {
                        localStringBuffer.append("0000");
                    }
                }
                str3 = "[if gte mso 9]";
                applyCharacterFormatting(paramElement1, paramTextRun.getCellRef(), false).addIFComment(str3).addElement("xml").addElement(new org.milato.QName("data", this.docInfo.namespace)).addText(localStringBuffer.toString().toUpperCase(), false);
            }
        } catch (Exception localException) {
        }
    }

    private String hexPair(String paramString) {
        try {
            int i = paramString.length();
            if (i == 1) {
                paramString = "0" + paramString;
            } else if (i > 2) {
                paramString = paramString.substring(i - 2);
            }
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
        return paramString;
    }

    private org.milato.Element addAnchor(org.milato.Element paramElement) {
        String str1 = "#";
        String str2 = this.currentField.instruction;
        int i = str2.indexOf("\\l");
        if (i > 0) {
            String str3 = str2.substring(i + 2).trim();
            if (str3.startsWith("\"")) {
                str3 = str3.substring(1);
            }
            if (str3.endsWith("\"")) {
                str3 = str3.substring(0, str3.length() - 1);
            }
            str1 = str1.concat(str3);
        }
        org.milato.Element localElement = paramElement.addElement("a");
        localElement.addAttribute("href", str1);
        return localElement;
    }

    private org.milato.Element addHyperLink(org.milato.Element paramElement) {
        try {
            if ((this.fieldDepth > 0) && (((FieldState) this.fieldList.elementAt(this.fieldDepth - 1)).kind == 19)) {
                return paramElement;
            }
            String str1 = "";
            String str2 = "";
            if (this.currentFont != null) {
                str1 = this.currentFont.resolveAddress(this.currentFont.getAddress(), this.basePath);
                if (str1 == null) {
                    str1 = " ";
                }
                String str3 = this.currentFont.getTitle();
                if ((str3 != null) && (str3.length() > 0)) {
                    str2 = str3;
                }
                int i = this.currentFont.getLinkType();
                if ((i == 0) || (i == 2)) {
                    String str4 = this.currentFont.getSubAddress();
                    if ((str4.startsWith("#")) && (str4.indexOf(".") < 0)) {
                        i = 1;
                    } else if ((str1.indexOf(":") < 0) && (str4.indexOf(":") > 0)) {
                        str1 = str4;
                    }
                }
                if (i == 1) {
                    int j = this.currentFont.getSubType();
                    if (j == 1) {
                        str1 = "#" + this.currentFont.getBookmarkName();
                    } else if ((j == 0) || (j == 2)) {
                        str1 = "#" + str1;
                    } else {
                        str1 = "# ";
                    }
                } else if (i == 3) {
                    if (str1.toLowerCase().indexOf("mailto:") < 0) {
                        str1 = "mailto:".concat(str1);
                    }
                } else {
                    String str5 = str1.toLowerCase();
                    if (((str5.indexOf('/') >= 0) || (str5.indexOf('\\') >= 0)) && (!str5.startsWith("http:")) && (!str5.startsWith("https:")) && (!str5.startsWith("javascript"))) {
                        str1 = str1.replaceAll(" ", "%20");
                        if ((str1.startsWith(".")) || (str1.toLowerCase().startsWith("ftp:"))) {
                            if (str1.startsWith("./")) {
                                int j = this.basePath.lastIndexOf(File.separator);
                                if (j > 0) {
                                    str1 = "file:///" + this.basePath.substring(0, j + 1) + str1.substring(2);
                                }
                            } else if (str1.startsWith("../")) {
                                str1 = str1.substring(3);
                                int k = 1;
                                while (str1.startsWith("../")) {
                                    str1 = str1.substring(3);
                                    k++;
                                }
                                String str6 = this.basePath;
                                int m = str6.lastIndexOf(File.separator);
                                if (m > 0) {
                                    String str7 = str6.substring(0, m);
                                    for (int n = k; --n >= 0; ) {
                                        m = str7.lastIndexOf(File.separator);
                                        if (m <= 0) {
                                            break;
                                        }
                                        str7 = str7.substring(0, m);
                                        if (n == 0) {
                                            str1 = "file:///" + str7 + File.separator + str1;
                                        }
                                    }
                                }
                            }
                        } else {
                            str1 = "file:///".concat(str1);
                        }
                    }
                }
                if ((str1 == null) || (str1.length() == 0)) {
                    str1 = " ";
                }
            }
            org.milato.Element localElement = paramElement.addElement("a");
            if (str1.length() > 0) {
                localElement.addAttribute("href", str1);
            }
            if (str2.length() > 0) {
                localElement.addAttribute("title", str2);
            }
            this.context3.fullStyle = true;
            return localElement;
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
        this.context3.fullStyle = false;
        return paramElement;
    }

    private BorderState getHyperLink(CellRef paramCellRef) {
        try {
            int j = this.cellAttributes.getTextIndex(paramCellRef);
            if (j == -2) {
                return null;
            }
            ISolidObject localObject = (ISolidObject) this.context.getAt(49, j);
            if ((localObject == null) || (localObject.getLayoutType() != 6)) {
                return null;
            }
            switch (localObject.getObjectType()) {
                case 1:
                    if (localObject.getRotateAngle() == 0.0F) {
                        if (ObjectLayouter.getObjectKind(localObject) != 3) {
                            return null;
                        }
                        return (BorderState) localObject.getHyperLinkByPointer();
                    }
                    return null;
                case 0:
                case 8:
                case 24:
                    if ((localObject.getRotateAngle() != 0.0F) && (
                            (this.currentState == 0) || (this.currentState == 1) || (this.currentState == 2))) {
                        return null;
                    }
                    break;
                case 2:
                    break;
                case 7:
                case 18:
                case 21:
                case 22:
                case 28:
                    return null;
                case 15:
                case 27:
                    if (localObject.getRotateAngle() != 0.0F) {
                        return null;
                    }
            }
            return (BorderState) localObject.getHyperLinkByPointer();
        } catch (Exception localException) {
        }
        return null;
    }

    private void addRuby(org.milato.Element paramElement, CellRef paramCellRef, String paramString) {
        try {
            TextElement localObject1 = this.cellAttributes.getSpanObject(paramCellRef);
            String localIValue = localObject1.getText();
            int i = localObject1.getFlags();
            Color localObject2 = localObject1.readColor(this.fontContext);
            if (localObject2 == null) {
                if (this.context3.baseCell != null) {
                    localObject2 = this.cellAttributes.getColor303Of(paramCellRef, this.context3.baseCell);
                } else {
                    localObject2 = this.cellAttributes.getColor303(paramCellRef);
                }
            }
            String localObject3 = localObject1.readFontName(this.fontContext);
            float f = localObject1.readFontSize(this.fontContext);
            String str = "center";
            if (i == 1) {
                str = "left";
            } else if (i == 2) {
                str = "right";
            }
            org.milato.Element localElement = applyCharacterFormatting(paramElement, paramCellRef, true);
            if (this.context3.flagSet) {
                localElement.addAttribute("dir", "ltr");
            }
            org.milato.Element localObject4 = localElement.addElement("RUBY");
            DefaultIValue localIValue1 = new DefaultIValue();

            localIValue1.addAttribute("ruby-align", str);
            localObject4.add(new CompoundAttribute("style", localIValue1));
            if (Config.escapeGbk) {
                localObject4.addText(encodeGbk(paramString), false);
            } else {
                localObject4.addText(paramString);
            }
            org.milato.Element localRp = localObject4.addElement("rp");
            localRp.addText("(", false);
            localRp = localObject4.addElement("rt");
            DefaultIValue localIValue2 = new DefaultIValue();
            localIValue2.setQuoteStrategy(2);
            localIValue2.addAttribute("font-size", String.valueOf(String.valueOf(f)) + "pt");
            if (Config.escapeGbk) {
                localIValue2.addAttribute("font-family", escapeFont(localObject3));
            } else {
                localIValue2.addAttribute("font-family", localObject3);
            }
            localIValue2.addAttribute("color", ColorNames.toColorName(localObject2, "windowtext"));

            localRp.add(new CompoundAttribute("style", localIValue2));
            if (Config.escapeGbk) {
                localRp.addText(encodeGbk(localIValue), false);
            } else {
                localRp.addText(localIValue, false);
            }
            localRp = localObject4.addElement("rp");
            localRp.addText(")", false);
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
    }

    private String encodeGbk(String paramString) {
        ResourceMap localResourceMap1 = new ResourceMap(paramString);
        int l = paramString.length();
        ResourceMap localResourceMap2 = new ResourceMap();
        for (int k = 0; k < l; k++) {
            char i = localResourceMap1.charAt(k);
            if (i < 128) {
                localResourceMap2.append(i);
            } else {
                try {
                    byte[] arrayOfByte = String.valueOf(i).getBytes("GBK");
                    if (arrayOfByte.length == 1) {
                        localResourceMap2.append(i);
                    } else {
                        localResourceMap2.append('=');
                        localResourceMap2.append(toHexDigit((arrayOfByte[0] & 0xF0) >> 4));
                        localResourceMap2.append(toHexDigit(arrayOfByte[0] & 0xF));
                        localResourceMap2.append('=');
                        localResourceMap2.append(toHexDigit((arrayOfByte[1] & 0xF0) >> 4));
                        localResourceMap2.append(toHexDigit(arrayOfByte[1] & 0xF));
                    }
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                    localResourceMap2.append(i);
                }
            }
        }
        return localResourceMap2.toString();
    }

    protected String escapeFont(String paramString) {
        return escapeText(paramString, false);
    }

    protected String escapeText(String paramString, boolean paramBoolean) {
        StringBuffer localStringBuffer = new StringBuffer();
        int j = paramString.length();
        for (int k = 0; k < j; k++) {
            char i = paramString.charAt(k);
            if (i < 128) {
                localStringBuffer.append(i);
            } else {
                try {
                    byte[] arrayOfByte = String.valueOf(i).getBytes("GBK");
                    if (arrayOfByte.length == 1) {
                        localStringBuffer.append(i);
                    } else {
                        if (!paramBoolean) {
                            localStringBuffer.append('=');
                        }
                        localStringBuffer.append(toHexDigit((arrayOfByte[0] & 0xF0) >> 4));
                        localStringBuffer.append(toHexDigit(arrayOfByte[0] & 0xF));
                        if (!paramBoolean) {
                            localStringBuffer.append('=');
                        }
                        localStringBuffer.append(toHexDigit((arrayOfByte[1] & 0xF0) >> 4));
                        localStringBuffer.append(toHexDigit(arrayOfByte[1] & 0xF));
                    }
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                    localStringBuffer.append(i);
                }
            }
        }
        return localStringBuffer.toString();
    }

    private void writeField(org.milato.Element paramElement, CellRef paramCellRef, String paramString, int paramInt) {
        try {
            String localObject5 = "[if supportFields]";

            org.milato.Element localElement1 = applyCharacterFormatting(paramElement.addIFComment(localObject5), paramCellRef, false);
            addFieldBeginSpan(localElement1);
            String localObject4 = null;
            Object localObject1;
            Object localObject2;
            int k;
            StringBuffer localStringBuffer;
            org.milato.Element localElement2;
            DefaultIValue localIValue3;
            if (paramInt == 0) {
                localStringBuffer = new StringBuffer();
                localObject1 = this.cellAttributes.getString152(paramCellRef);
                localElement1.addText("eq \\o\\ac(", false);
                localElement2 = localElement1.addElement("span");
                localIValue3 = new DefaultIValue();
                String localObject7 = this.cellAttributes.getAsianNameWithDefaultInherited(paramCellRef, this.context3.baseCell);
                if (Config.escapeGbk) {
                    localIValue3.addAttribute("font-family", escapeFont((String) localObject7));
                } else {
                    localIValue3.addAttribute("font-family", (String) localObject7);
                }
                if (this.cellAttributes.getAttr282(paramCellRef) == 2) {
                    String localObject8 = Float.toString(-2.0F);
                    localIValue3.addAttribute("mso-text-raise", localObject8 + "pt");
                    String localObject9 = Float.toString(this.cellAttributes.getAttr304Of(paramCellRef, this.context3.baseCell) * this.cellAttributes.getLineHeight(paramCellRef));
                    localIValue3.addAttribute("font-size", localObject9 + "pt");
                }
                localIValue3.setQuoteStrategy(2);
                localElement2.add(new CompoundAttribute("style", localIValue3));
                if (Config.escapeGbk) {
                    localElement2.addText(encodeGbk((String) localObject1), false);
                } else {
                    localElement2.addText((String) localObject1, false);
                }
                if (this.cellAttributes.getAttr282(paramCellRef) == 1) {
                    org.milato.Element localObject9 = localElement1.addElement("span");
                    DefaultIValue localIValue4 = new DefaultIValue();
                    String localObject10 = Float.toString(this.cellAttributes.getAttr304Of(paramCellRef, this.context3.baseCell) / this.cellAttributes.getLineHeight(paramCellRef));
                    localIValue4.addAttribute("font-size", localObject10 + "pt");
                    localIValue4.setQuoteStrategy(2);
                    ((org.milato.Element) localObject9).add(new CompoundAttribute("style", localIValue4));
                    localElement1 = localObject9;
                }
                localStringBuffer.append(",");
                localStringBuffer.append(paramString);
                localStringBuffer.append(")");
                if (Config.escapeGbk) {
                    localElement1.addText(encodeGbk(localStringBuffer.toString()), false);
                } else {
                    localElement1.addText(localStringBuffer.toString());
                }
                localObject2 = "[if !supportFields]";

                boolean l = false;
                if (SprmUtil.isSprmEnabled(paramCellRef, -58, this.document)) {
                    l = this.cellAttributes.isFlag58(paramCellRef);
                } else if (FontUtils.isAsianDefault()) {
                    l = true;
                }
                boolean c1 = FontUtils.isAsianChar(paramString.charAt(0), l);
                org.milato.Element localObject11 = applyCharacterFormatting(paramElement, paramCellRef, c1).addIFElement((String) localObject2, (short) 15);
                int c2 = this.cellAttributes.getAttr282(paramCellRef);
                if (c2 == 1) {
                    org.milato.Element localObject12 = ((org.milato.Element) localObject11).addElement("span");
                    DefaultIValue localIValue5 = new DefaultIValue();
                    String localObject13 = Float.toString(this.cellAttributes.getAttr304Of(paramCellRef, this.context3.baseCell) / this.cellAttributes.getLineHeight(paramCellRef));
                    localIValue5.addAttribute("font-size", localObject13 + "pt");
                    localIValue5.setQuoteStrategy(2);
                    localObject12.add(new CompoundAttribute("style", localIValue5));
                    localObject11 = localObject12;
                }
                if (Config.escapeGbk) {
                    ((org.milato.Element) localObject11).addText(encodeGbk(paramString), false);
                } else {
                    ((org.milato.Element) localObject11).addText(paramString);
                }
            } else if (paramInt == 1) {
                k = (int) this.cellAttributes.getOpacity(paramCellRef);
                String localObject6;
                String localObject7;
                if ((k < paramString.length()) && (k > 0)) {
                    localObject6 = paramString.substring(0, k);
                    localObject7 = paramString.substring(k);
                } else {
                    localObject6 = paramString;
                    localObject7 = "\u3000";
                }
                float localObject8 = this.cellAttributes.getFontScale(paramCellRef);
                int localObject9 = (int) localObject8;
                localStringBuffer = new StringBuffer();
                localStringBuffer.append("eq \\o(\\s\\up ");
                localStringBuffer.append(localObject9);
                localStringBuffer.append("(");
                localStringBuffer.append((String) localObject6);
                localStringBuffer.append("),\\s\\do ");
                localStringBuffer.append(localObject9 % 3 == 0 ? localObject9 / 3 : localObject9 / 3 + 1);
                localStringBuffer.append("(");
                localStringBuffer.append((String) localObject7);
                localStringBuffer.append(")");
                localStringBuffer.append(")");
                localElement2 = localElement1.addElement("span");
                localIValue3 = new DefaultIValue();
                String localObject10 = Float.toString(localObject8);
                localIValue3.addAttribute("font-size", localObject10 + "pt");
                localObject4 = this.cellAttributes.getFallbackFontName(paramCellRef);
                if (!FontUtils.isWideChar(((String) localObject6).charAt(0))) {
                    localObject4 = this.cellAttributes.getPrimaryFontName(paramCellRef);
                }
                if (Config.escapeGbk) {
                    localIValue3.addAttribute("font-family", escapeFont((String) localObject4));
                } else {
                    localIValue3.addAttribute("font-family", (String) localObject4);
                }
                this.context3.cacheFontName((String) localObject4);
                int n = (int) (this.cellAttributes.getSpacingRatio(paramCellRef) * 100.0F);
                if (n != 100) {
                    String localObject12 = Integer.toString(n);
                    localIValue3.addAttribute("mso-font-width", localObject12 + "%");
                }
                localIValue3.setQuoteStrategy(2);
                localElement2.add(new CompoundAttribute("style", localIValue3));
                if (Config.escapeGbk) {
                    localElement2.addText(encodeGbk(localStringBuffer.toString()), false);
                } else {
                    localElement2.addText(localStringBuffer.toString());
                }
            }

            org.milato.Element localObject6 = paramElement.addIFComment(localObject5);
            localObject6 = applyCharacterFormatting((org.milato.Element) localObject6, paramCellRef, false);
            addFieldEndSpan((org.milato.Element) localObject6);
            if (paramInt == 1) {
                localObject1 = "[if !supportFields]";

                localObject2 = paramElement.addIFElement((String) localObject1, (short) 15);
                boolean l = false;
                if (SprmUtil.isSprmEnabled(paramCellRef, -58, this.document)) {
                    l = this.cellAttributes.isFlag58(paramCellRef);
                } else if (FontUtils.isAsianDefault()) {
                    l = true;
                }
                boolean c1 = FontUtils.isAsianChar(paramString.charAt(0), l);
                org.milato.Element localElement3 = applyCharacterFormatting((org.milato.Element) localObject2, paramCellRef, c1);
                localElement3 = localElement3.addElement("span");
                DefaultIValue localIValue1 = new DefaultIValue();
                String c3 = Float.toString(this.cellAttributes.getFontScale(paramCellRef));
                localIValue1.addAttribute("font-size", c3 + "pt");
                if (Config.escapeGbk) {
                    localIValue1.addAttribute("font-family", escapeFont((String) localObject4));
                } else {
                    localIValue1.addAttribute("font-family", (String) localObject4);
                }
                localIValue1.setQuoteStrategy(2);
                localElement3.add(new CompoundAttribute("style", localIValue1));
                if (Config.escapeGbk) {
                    localElement3.addText(encodeGbk(paramString), false);
                } else {
                    localElement3.addText(paramString);
                }
            }
        } catch (Exception localException) {
            ObjectLayouter.logException(localException);
        }
    }

    private void reset() {
        this.annotations = new Vector();
        this.bookmarkEnds = new Vector();
        this.bookmarkNames = new Vector();
        this.activeStarts = new Vector();
        this.activeEnds = new Vector();
        this.activeNames = new Vector();
        this.lineList = new Vector();
        this.markerEnds = new Vector();
        collectBookmarks(63);
    }
}
