package app.export.html;

import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.drawing.reader.ObjectLayouter;
import doc.parse.rtf.ResourceMap;
import app.export.util.BitFlags;
import app.export.util.DocUtil;
import app.attrs.FtRangeAttr;
import app.model.text.chars.CharInfo;
import g.a2.b.text.TextElement;
import app.render.text.cells.CellRef;
import app.render.text.cells.TextRun;
import app.fields.FieldManager;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;
import java.awt.Color;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

// Exports a word-processing document as Word-compatible HTML.
public class WordHtmlExporter {
    private WpDocument workbook;
    private DoorData content;
    private Document2 docContext2;
    private AttrStyleManager attrQuery;
    private ExportContext context;
    private String fileName;
    private String baseName;
    private FileOutputStream outputStream;
    private OutputFormat outputFormat;
    private int exportMode;
    private FontStyleWriter cssWriter;
    private IntList buffer;
    private IntList cellMap;
    private Vector bookmarks = new Vector<>();
    private boolean encodeText;
    private boolean inTable;
    private boolean inHyperlink;
    private boolean flagP;
    private boolean inList;
    private FtRangeAttr borderStyles;
    private Vector fieldRuns;
    private Vector elementStack;
    private Vector hiddenRows;
    private Vector bookmarks2;
    private Vector annotations;
    private IntList cellBorders;
    private boolean chartsEnabled;
    private Vector bookmarkStarts;
    private Vector bookmarkEnds;
    private Vector bookmarkNames;
    private Vector activeEnds;
    private Vector activeNames;
    private Vector extraList;
    private Vector pendingList = new Vector<>();
    private BorderState currentStyle;
    private boolean exportingNotes;
    private Hashtable annotationMap;
    private int columnIndex;
    private FieldState currentField;
    private Vector fieldStack;
    private IntList pageBounds;
    private Vector anchorIds = new Vector<>();
    private Vector colorStack = new Vector<>();
    private boolean hasComments;
    private TreeSet anchorPositions;
    private IntList commentIds;
    protected boolean compactMode2;
    private int elementCount;
    private String extraText;
    private Element bodyElement2;
    private Vector bookmarkNames2;

    private Element startField(Element element, TextRun textRun, long position) {
        if (chartsEnabled) {
            writeEndBookmarks(element, position);
            writeBookmarkAnchors(element, position);
        }
        if (hasComments && exportMode == 0 && DocUtil.inRange(position, position, anchorPositions)) {
            // inRange has just matched this position, so the smallest pending anchor is consumed.
            // Each anchor position is therefore flushed at most once.
            anchorPositions.remove(anchorPositions.first());
            flushAnchors(element, textRun, position);
        }
        if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
            // In this state type 66 produces no field markup. It only sets exportingNotes, which
            // separateField and endField use to choose the link element and the element to return
            // to.
            if (cssWriter.inTable && currentField.type == 66) {
                exportingNotes = true;
            } else {
                if (currentField.type == 86) {
                    cssWriter.inTable = true;
                } else if (cssWriter.inTable && currentField.type == 71 && columnIndex == 3) {
                    cssWriter.hidden = true;
                }

                // Only the outermost field is wrapped in a "supportFields" conditional. Mode 5
                // uses a conditional element and the others use a comment. Nested fields write
                // into the wrapper already open.
                if (isTopLevelField()) {
                    element = exportMode == 5
                              ? element.addIFElement("[if supportFields]", (short) 15)
                              : element.addIFComment("[if supportFields]");
                }

                writeFieldBegin(writeCharRun(element, textRun.getCellRef(), false, false));
            }
        }
        return element;
    }

    private Element separateField(Element element, Element containerTemp, TextRun textRun, long position) {
        if (columnIndex > 0) {
            if (chartsEnabled) {
                writeEndBookmarks(element, position);
                writeBookmarkAnchors(element, position);
            }

            // The innermost open field is always the one at columnIndex - 1. With columnIndex 0
            // there is no open field, and the whole step is skipped.
            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);
            currentField.phase = 20;

            if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
                if (cssWriter.inTable && currentField.type == 66) {
                    element = addInternalLink(element);
                } else {
                    Element sepContainer = writeCharRun(element, textRun.getCellRef(), false, false);

                    if (currentField.type != 132 && currentField.type != 133) {
                        writeFieldSeparator(sepContainer);
                    }

                    if (isTopLevelField()) {
                        // For a top-level field, output after the separator returns to the normal
                        // container. When exportingNotes is set, it returns to the parent of the
                        // current element instead.
                        if (exportingNotes) {
                            element = element.getParent();
                        } else {
                            element = containerTemp;
                        }
                    }
                }
            }
        }

        return element;
    }

    private Element endField(Element element, Element containerTemp, TextRun textRun, long position) {
        if (columnIndex > 0) {
            if (chartsEnabled) {
                writeEndBookmarks(element, position);
                writeBookmarkAnchors(element, position);
            }
            if (hasComments && exportMode == 0 && DocUtil.inRange(position, position, anchorPositions)) {
                anchorPositions.remove(anchorPositions.first());
                flushAnchors(element, textRun, position);
            }

            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);

            if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
                if (cssWriter.inTable && currentField.type == 66) {
                    exportingNotes = false;
                    element = containerTemp;
                } else {
                    if (currentField.type == 86) {
                        cssWriter.inTable = false;
                    } else if (cssWriter.inTable && currentField.type == 71) {
                        cssWriter.hidden = false;
                    } else if (currentField.type == 131) {
                        writeObjectData(element, textRun, position);
                    } else if (currentField.type == 132) {
                        writeCheckBoxData(element, textRun, position);
                    } else if (currentField.type == 133) {
                        writeComboBoxData(element, textRun, position);
                    } else if (currentField.type == 134) {
                        writeBinaryData(element, textRun, position);
                    }

                    Element endContainer = null;

                    // The end marker needs its own conditional wrapper, because the one opened at
                    // the field begin was already left in separateField.
                    if (isTopLevelField()) {
                        endContainer = exportMode == 5
                                       ? element.addIFElement("[if supportFields]", (short) 15)
                                       : element.addIFComment("[if supportFields]");
                    } else {
                        endContainer = element;
                    }

                    writeFieldEnd(writeCharRun(endContainer, textRun.getCellRef(), false, false));
                }
            }

            // columnIndex is the depth of fieldStack. The pre-decrement pops the innermost field,
            // so the begin and end calls must stay balanced.
            fieldStack.removeElementAt(--columnIndex);
            currentField = null;
        }

        return element;
    }

    private void writeFieldText(AppContext2 app, Element element, TextRun textRun, long position, String text) throws Exception {

        if (columnIndex > 0) {
            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);
            long startPos = currentField.start;

            if (DocUtil.isFieldType(currentField.type) || DocUtil.isFormFieldType(currentField.type)) {
                if (currentField.phase == 19) {
                    if (DocUtil.isDateField(currentField.type)) {
                        // Only the text right after the field start is split. Its first word is
                        // written out, and the rest goes into code so flushFieldResult can
                        // reformat it later. Any later code text is only collected, never written
                        // directly.
                        if (position == startPos + 1 && text.length() > 0) {
                            text = BitFlags.trimField(text);

                            if (text.length() > 0) {
                                int spaceIndex = text.indexOf(" ");

                                if (spaceIndex > 0) {
                                    emitPlainText(app, element, textRun, position, " ".concat(text.substring(0, spaceIndex)));
                                    currentField.code = currentField.code.concat(text.substring(spaceIndex));
                                } else {
                                    emitPlainText(app, element, textRun, position, " ".concat(text.substring(0, 1)));
                                    currentField.code = currentField.code.concat(text.substring(1));
                                }

                                currentField.textRun = textRun;
                            }
                        } else {
                            currentField.code = currentField.code.concat(text);
                        }
                    } else if (currentField.type == 92) {
                        int pathIndex = text.toUpperCase().indexOf("FILENAMEPATH");

                        if (pathIndex >= 0) {
                            // 12 is the length of "FILENAMEPATH". The matched keyword is replaced
                            // while the rest of the code is kept.
                            text = "FileName \\p".concat(text.substring(pathIndex + 12));
                        }

                        emitPlainText(app, element, textRun, position, text);
                    } else if (currentField.type == 126) {
                        int keyIndex = text.toUpperCase().indexOf("CUSTOM");

                        if (keyIndex >= 0) {
                            // 6 is the length of "CUSTOM", so only the keyword is swapped for
                            // "QUOTE".
                            text = "QUOTE".concat(text.substring(keyIndex + 6));
                        }

                        emitPlainText(app, element, textRun, position, text);
                    } else if (currentField.type == 86) {
                        int linkIndex = text.toLowerCase().indexOf("\\l");

                        // Everything from the "\l" switch on is cut from the written code, and the
                        // target is re-appended only when it was quoted.
                        if (linkIndex >= 0) {
                            String target = text.substring(linkIndex + 2).trim();
                            text = text.substring(0, linkIndex);

                            if (target.startsWith("\"")) {
                                text = text.concat(target.substring(3).trim());
                            }
                        }

                        if (text.length() > 0) {
                            emitPlainText(app, element, textRun, position, text);
                        }
                    } else if (cssWriter.inTable && currentField.type == 66) {
                        currentField.code = currentField.code.concat(text);
                    } else {
                        emitPlainText(app, element, textRun, position, text);

                        if (currentField.type == 71 || currentField.type == 73) {
                            currentField.code = currentField.code.concat(text);
                        }
                    }
                } else if (currentField.phase == 20 && currentField.type != 132 && currentField.type != 133) {
                    emitPlainText(app, element, textRun, position, text);
                }
            } else {
                if (currentField.phase == 20) {
                    emitPlainText(app, element, textRun, position, text);
                } else if (currentField.phase == 19 && chartsEnabled) {
                    writeBookmarkAnchors(element, position);
                    writeEndBookmarks(element, position + text.length());
                }
            }
        } else if (!attrQuery.isFieldHidden(textRun.getCellRef())) {
            emitPlainText(app, element, textRun, position, text);
        }
    }

    private void flushFieldResult(AppContext2 app, Element element, TextRun textRun, long position) throws Exception {
        if (columnIndex > 0) {
            currentField = (FieldState) fieldStack.elementAt(columnIndex - 1);

            if (DocUtil.isDateField(currentField.type)) {
                String cachedResult = normalizeFieldCode(currentField.code);

                if (cachedResult.length() > 0) {
                    // The cached result is placed so that it ends at the current position. For
                    // example, position 50 with an 8-character result starts at 42.
                    long cachedPos = position - cachedResult.length();
                    // This prefers the run saved when the field code was first split, so the
                    // result keeps that run's formatting.
                    emitPlainText(app, element, currentField.textRun != null ? currentField.textRun : textRun, cachedPos, cachedResult);
                }
            }
        }
    }

    private String normalizeFieldCode(String code) {
        String normalized = code;

        try {
            normalized = code.trim();

            if (normalized.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                // 14 is the length of "\* MERGEFORMAT", so this strips exactly that suffix before
                // the date format is read.
                normalized = normalized.substring(0, normalized.length() - 14).trim();
            }

            StringBuffer xmlBuf = new StringBuffer();
            int atIndex = normalized.indexOf("\\@");

            // With no "\@" switch there is nothing to reformat, so the untouched original code is
            // returned rather than the trimmed one.
            if (atIndex < 0) {
                return code;
            }

            // A switch at the very start gets a leading space so the rebuilt code still separates
            // it from what came before.
            if (atIndex == 0) {
                xmlBuf.append(" ");
            }

            // The text up to and including "\@" is kept. The quoted format that follows is
            // unwrapped and handed to formatDateSwitch on its own.
            xmlBuf.append(normalized.substring(0, atIndex + 2) + " ");

            String format = normalized.substring(atIndex + 2).trim();

            if (format.startsWith("\"")) {
                format = format.substring(1);
            }

            if (format.endsWith("\"")) {
                format = format.substring(0, format.length() - 1);
            }

            format = format.trim();
            normalized = xmlBuf.toString();
            normalized = DocUtil.formatDateSwitch(normalized, format);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return code;
        }

        return normalized;
    }

    private void writeFieldBegin(Element element) {
        Element span = element.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-begin");
        span.add(new CompoundAttribute("style", style));
    }

    private void writeFieldSeparator(Element element) {
        Element span = element.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-separator");
        span.add(new CompoundAttribute("style", style));
    }

    private void writeFieldEnd(Element element) {
        Element span = element.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-end");
        span.add(new CompoundAttribute("style", style));
    }

    // Builds an in-document anchor from the field's "\l" switch.
    private Element addInternalLink(Element element) {
        String href = "#";
        String linkTarget = currentField.code;
        int linkIndex = linkTarget.indexOf("\\l");

        // A "\l" at index 0 is not taken as a switch, and the href stays "#".
        if (linkIndex > 0) {
            linkTarget = linkTarget.substring(linkIndex + 2).trim();

            if (linkTarget.startsWith("\"")) {
                linkTarget = linkTarget.substring(1);
            }

            if (linkTarget.endsWith("\"")) {
                linkTarget = linkTarget.substring(0, linkTarget.length() - 1);
            }

            href = href.concat(linkTarget);
        }

        Element linkElement = element.addElement("a");
        linkElement.addAttribute("href", href);
        return linkElement;
    }

    private Element addHyperlink(Element element) {
        Element linkElement = element;

        try {
            if (columnIndex > 0) {
                FieldState state = (FieldState) fieldStack.elementAt(columnIndex - 1);

                // No link is added while the innermost field is still in phase 19; the element is
                // returned unchanged.
                if (state.phase == 19) {
                    return element;
                }
            }

            String href = "";
            String title = "";
            BorderState hlInfo = currentStyle;

            if (hlInfo != null) {
                href = hlInfo.resolveAddress(hlInfo.getAddress(), baseName);

                // A missing address becomes a single space so the anchor still gets an href.
                if (href == null) {
                    href = " ";
                }

                String image = hlInfo.getScreenTip();

                if (image != null && image.length() > 0) {
                    title = image;
                }

                int type = hlInfo.getLinkType();

                if (type == 0 || type == 2) {
                    String fileLink = hlInfo.getFileLink();

                    // A "#name" file link without a dot is treated as an in-document reference,
                    // the same as type 1.
                    if (fileLink.startsWith("#") && fileLink.indexOf(".") < 0) {
                        type = 1;
                    }
                }

                if (type == 1) {
                    int refLoc = hlInfo.getRefLocation();

                    if (refLoc == 1) {
                        String location = hlInfo.getLocation();

                        // An unnamed location with index 0 points to the top of the document.
                        if (location == null && hlInfo.getLocationIndex() == 0) {
                            location = "_Top";
                        }

                        href = "#" + location;
                    } else if (refLoc == 0 || refLoc == 2) {
                        href = "#".concat(href);
                    } else {
                        href = "# ";
                    }
                } else if (type == 3) {
                    if (href.toLowerCase().indexOf("mailto:") < 0) {
                        href = "mailto:".concat(href);
                    }
                } else {
                    String sHref = href.toLowerCase();

                    if (sHref.indexOf('/') >= 0 || sHref.indexOf('\\') >= 0) {
                        if (!sHref.startsWith("http:") && !sHref.startsWith("https:") && !sHref.startsWith("javascript")) {
                            href = href.replaceAll(" ", "%20");

                            if (!href.startsWith(".") && !href.toLowerCase().startsWith("ftp:")) {
                                href = "file:///".concat(href);
                            }
                        }
                    }
                }

                if (href == null || href.length() == 0) {
                    href = " ";
                }
            }

            linkElement = element.addElement("a");

            if (href.length() > 0) {
                linkElement.addAttribute("href", href);
            }

            if (title.length() > 0) {
                linkElement.addAttribute("title", title);
            }

            // fullStyle records whether the anchor was created. It is reset on failure so later
            // styling does not assume a link element.
            cssWriter.fullStyle = true;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            cssWriter.fullStyle = false;
            return element;
        }

        return linkElement;
    }

    private void writeRuby(Element parent, CellRef cell, String rubyText) {
        try {
            AttrTable attr = CellLookup.getAttrTable(workbook);
            TextElement rubyInfo = attrQuery.getRubyInfo(cell);
            String foreText = rubyInfo.getText();
            int alignment = rubyInfo.getFlags();
            Color color = rubyInfo.readColor(attr);

            if (color == null) {
                if (cssWriter.baseCell != null) {
                    color = attrQuery.getColor303Of(cell, cssWriter.baseCell);
                } else {
                    color = attrQuery.getColor(cell);
                }
            }

            String fontName = rubyInfo.readFontName(attr);
            float fontSize = rubyInfo.readFontSize(attr);
            String sAlignment = "center";

            if (alignment == 1) {
                sAlignment = "left";
            } else if (alignment == 2) {
                sAlignment = "right";
            }

            Element spanElement = writeCharRun(parent, cell, true, false);

            if (cssWriter.flagSet) {
                spanElement.addAttribute("dir", "ltr");
            }

            Element rubyElement = spanElement.addElement("RUBY");
            DefaultIValue rubyStyle = new DefaultIValue();
            rubyStyle.addAttribute("ruby-align", sAlignment);
            rubyElement.add(new CompoundAttribute("style", rubyStyle));

            // With quoted-printable output, text and font names are encoded so that non-ASCII
            // characters survive the byte stream.
            if (BackgroundWriter.quotedPrintable) {
                rubyElement.addText(toQuotedPrintable(rubyText), false);
            } else {
                rubyElement.addText(rubyText);
            }

            // The "(" and ")" rp elements give a plain fallback for viewers that cannot lay out
            // ruby.
            rubyElement.addElement("rp").addText("(", false);

            Element textElement = rubyElement.addElement("rt");
            DefaultIValue textStyle = new DefaultIValue();

            textStyle.setQuoteStrategy(2);

            // The ruby size is written only when it differs from the base text size, so equal
            // sizes inherit.
            if (attrQuery.getFontSize(cell, cssWriter.baseCell) != fontSize) {
                textStyle.addAttribute("font-size", String.valueOf(fontSize) + "pt");
            }

            if (BackgroundWriter.quotedPrintable) {
                textStyle.addAttribute("font-family", encodeFontName(fontName));
            } else {
                textStyle.addAttribute("font-family", fontName);
            }

            // When the base text is bold, the annotation is explicitly forced to normal weight.
            if (attrQuery.isBold(cell, cssWriter.baseCell)) {
                textStyle.addAttribute("font-weight", "normal");
            }

            cssWriter.cacheFontName(fontName);

            if (color != null) {
                textStyle.addAttribute("color", ColorParser.toCssColor(color, "windowtext"));
            }

            textElement.add(new CompoundAttribute("style", textStyle));

            if (BackgroundWriter.quotedPrintable) {
                textElement.addText(toQuotedPrintable(foreText), false);
            } else {
                textElement.addText(foreText, false);
            }

            rubyElement.addElement("rp").addText(")", false);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // Encodes non-ASCII characters as "=XX=XX" using their GBK bytes.
    private String toQuotedPrintable(String value) {
        ResourceMap srcMap = new ResourceMap(value);
        int len = value.length();
        ResourceMap dstMap = new ResourceMap();
        char theChar = 0;

        for (int i = 0; i < len; i++) {
            theChar = srcMap.charAt(i);

            // ASCII passes through unchanged. A character whose GBK form is a single byte is also
            // kept as is.
            if (theChar >= 128) {
                try {
                    byte[] buf = String.valueOf(theChar).getBytes("GBK");

                    if (buf.length == 1) {
                        dstMap.append(theChar);
                    } else {
                        dstMap.append('=');
                        // Each byte becomes "=" plus two hex digits, high nibble first. Only the
                        // first two GBK bytes are written.
                        dstMap.append(toHexDigit((buf[0] & 240) >> 4));
                        dstMap.append(toHexDigit(buf[0] & 15));
                        dstMap.append('=');
                        dstMap.append(toHexDigit((buf[1] & 240) >> 4));
                        dstMap.append(toHexDigit(buf[1] & 15));
                    }
                } catch (UnsupportedEncodingException e) {
                    dstMap.append(theChar);
                }
            } else {
                dstMap.append(theChar);
            }
        }

        return dstMap.toString();
    }

    // Writes an EQ field: 0 encloses the characters, 1 combines them into two lines.
    private void writeEquation(Element parent, CellRef cell, String extra, int equation) {
        try {
            Element spanElement = exportMode == 5
                                  ? parent.addIFElement("[if supportFields]", (short) 15)
                                  : parent.addIFComment("[if supportFields]");
            Element fontSpanElement = writeCharRun(spanElement, cell, false, false);
            writeFieldBegin(fontSpanElement);

            String cellText = null;

            // The enclosed form writes "eq \o\ac(symbol,text)". The symbol span gets its own font,
            // and style 2 raises and scales it.
            if (equation == 0) {
                StringBuffer xmlBuf = new StringBuffer();
                String exp = attrQuery.getEncloseSymbol(cell);
                fontSpanElement.addText("eq \\o\\ac(", false);
                Element elem = fontSpanElement.addElement("SPAN");
                DefaultIValue v = new DefaultIValue();
                String fontName = attrQuery.getEncloseFontName(cell, cssWriter.baseCell);

                if (BackgroundWriter.quotedPrintable) {
                    v.addAttribute("font-family", encodeFontName(fontName));
                } else {
                    v.addAttribute("font-family", fontName);
                }

                if (attrQuery.getEncloseStyle(cell) == 2) {
                    String size = Float.toString(-2.0F);
                    v.addAttribute("mso-text-raise", size + "pt");
                    size = Float.toString(attrQuery.getFontSize(cell, cssWriter.baseCell) * attrQuery.getEncloseScale(cell));
                    v.addAttribute("font-size", size + "pt");
                }

                v.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", v));

                if (BackgroundWriter.quotedPrintable) {
                    elem.addText(toQuotedPrintable(exp), false);
                } else {
                    elem.addText(exp, false);
                }

                // Style 1 shrinks the enclosed text by the enclose scale, both in the field result
                // and in the fallback branch below.
                if (attrQuery.getEncloseStyle(cell) == 1) {
                    elem = fontSpanElement.addElement("SPAN");
                    v = new DefaultIValue();
                    String size = Float.toString(attrQuery.getFontSize(cell, cssWriter.baseCell) / attrQuery.getEncloseScale(cell));
                    v.addAttribute("font-size", size + "pt");
                    v.setQuoteStrategy(2);
                    elem.add(new CompoundAttribute("style", v));
                    fontSpanElement = elem;
                }

                xmlBuf.append(",");
                xmlBuf.append(extra);
                xmlBuf.append(")");

                if (BackgroundWriter.quotedPrintable) {
                    fontSpanElement.addText(toQuotedPrintable(xmlBuf.toString()), false);
                } else {
                    fontSpanElement.addText(xmlBuf.toString());
                }

                boolean zh = false;

                // Whether the first character counts as Asian uses the run's own language flag
                // when present, and otherwise the application default.
                if (SprmUtil.hasAttribute(cell, -58, workbook)) {
                    zh = attrQuery.isAsianText(cell);
                } else {
                    zh = FontUtils.isAsianDefault();
                }

                Element fontSpanEle = writeCharRun(parent, cell, FontUtils.isAsianFont(extra.charAt(0), zh), false);
                // The fallback copy inside "!supportFields" is what viewers without field support
                // display.
                fontSpanEle = fontSpanEle.addIFElement("[if !supportFields]", (short) 15);

                if (attrQuery.getEncloseStyle(cell) == 1) {
                    elem = fontSpanEle.addElement("SPAN");
                    v = new DefaultIValue();
                    String size = Float.toString(attrQuery.getFontSize(cell, cssWriter.baseCell) / attrQuery.getEncloseScale(cell));
                    v.addAttribute("font-size", size + "pt");
                    v.setQuoteStrategy(2);
                    elem.add(new CompoundAttribute("style", v));
                    fontSpanEle = elem;
                }

                if (BackgroundWriter.quotedPrintable) {
                    fontSpanEle.addText(toQuotedPrintable(extra), false);
                } else {
                    fontSpanEle.addText(extra);
                }
            } else if (equation == 1) {
                int up = (int) attrQuery.getCombineSplit(cell);
                String upper = null;
                String lower = null;

                // The split point has to fall strictly inside the text. Otherwise the whole text
                // goes on the upper line and an ideographic space fills the lower one, so both
                // lines are always non-empty.
                if (up < extra.length() && up > 0) {
                    upper = extra.substring(0, up);
                    lower = extra.substring(up);
                } else {
                    upper = extra;
                    lower = "\u3000";
                }

                float fontSize = attrQuery.getCombineFontSize(cell);
                int height = (int) fontSize;
                StringBuffer xmlBuf = new StringBuffer();
                xmlBuf.append("eq \\o(");
                xmlBuf.append("\\s\\up ");
                xmlBuf.append(height);
                xmlBuf.append("(");
                xmlBuf.append(upper);
                xmlBuf.append("),");
                xmlBuf.append("\\s\\do ");
                // The lower line's offset is the upper height divided by three, rounded up. For
                // example, 9 gives 3 and 10 gives 4.
                height = height % 3 == 0 ? height / 3 : height / 3 + 1;
                xmlBuf.append(height);
                xmlBuf.append("(");
                xmlBuf.append(lower);
                xmlBuf.append(")");
                xmlBuf.append(")");
                Element elem = fontSpanElement.addElement("SPAN");
                DefaultIValue v = new DefaultIValue();
                String size = Float.toString(fontSize);
                v.addAttribute("font-size", size + "pt");
                cellText = attrQuery.getCombineAsianFont(cell);

                // The Latin font replaces the Asian one when the upper text does not start with an
                // Asian character. The fallback below reuses this font.
                if (!FontUtils.isAsianChar(upper.charAt(0))) {
                    cellText = attrQuery.getCombineLatinFont(cell);
                }

                if (BackgroundWriter.quotedPrintable) {
                    v.addAttribute("font-family", encodeFontName(cellText));
                } else {
                    v.addAttribute("font-family", cellText);
                }

                cssWriter.cacheFontName(cellText);
                // The width ratio is turned into a whole percentage, so 0.8 becomes 80. The style
                // is written only when the ratio differs from 100.
                int scale = (int) (attrQuery.getCombineWidthScale(cell) * 100.0F);

                if (scale != 100) {
                    v.addAttribute("mso-font-width", Integer.toString(scale) + "%");
                }

                v.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", v));

                if (BackgroundWriter.quotedPrintable) {
                    elem.addText(toQuotedPrintable(xmlBuf.toString()), false);
                } else {
                    elem.addText(xmlBuf.toString());
                }
            }

            // The end marker is written in a separate conditional, after any fallback content of
            // the enclosed form.
            spanElement = exportMode == 5
                          ? parent.addIFElement("[if supportFields]", (short) 15)
                          : parent.addIFComment("[if supportFields]");
            writeFieldEnd(writeCharRun(spanElement, cell, false, false));

            if (equation == 1) {
                Element others2 = parent.addIFElement("[if !supportFields]", (short) 15);
                boolean zh = false;

                if (SprmUtil.hasAttribute(cell, -58, workbook)) {
                    zh = attrQuery.isAsianText(cell);
                } else {
                    zh = FontUtils.isAsianDefault();
                }

                Element fontSpanEle = writeCharRun(others2, cell, FontUtils.isAsianFont(extra.charAt(0), zh), false);
                Element elem = fontSpanEle.addElement("SPAN");
                DefaultIValue v = new DefaultIValue();
                String size = Float.toString(attrQuery.getCombineFontSize(cell));
                v.addAttribute("font-size", size + "pt");

                if (BackgroundWriter.quotedPrintable) {
                    v.addAttribute("font-family", encodeFontName(cellText));
                } else {
                    v.addAttribute("font-family", cellText);
                }

                v.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", v));

                if (BackgroundWriter.quotedPrintable) {
                    elem.addText(toQuotedPrintable(extra), false);
                } else {
                    elem.addText(extra);
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeBinaryData(Element element, TextRun textRun, long position) {
        try {
            CharInfo charInfo = (CharInfo) annotationMap.get(position);
            FieldManager fManager = (FieldManager) workbook.getManager(5);

            // Without annotation data at this position or a field manager, nothing is written.
            if (charInfo == null || fManager == null) {
                return;
            }

            String codeText = fManager.getHyperlinkTarget(charInfo);

            if (ColorParser.hasText(codeText)) {
                StringBuffer buf = new StringBuffer();
                int len = codeText.length();
                char theChar = 0;

                // Each character is written as its low byte then its high byte, in hex.
                for (int i = 0; i < len; i++) {
                    theChar = codeText.charAt(i);

                    String s = Integer.toHexString(theChar);
                    buf.append(padHexPair(s));
                    // The shift and the 255 mask keep the high byte in the range 0..255. For
                    // example, 0x4E2D gives 0x4E, written as "4e" before being upper-cased.
                    s = Integer.toHexString(theChar >> 8 & 255);
                    buf.append(padHexPair(s));
                }

                element = writeCharRun(element, textRun.getCellRef(), false, false);
                // The hex payload goes inside a conditional comment and an xml block, so it stays
                // hidden from ordinary HTML rendering. It is still there for readers that process
                // such blocks.
                element = element.addIFComment("[if gte mso 9]");
                element = element.addElement("xml");
                element = element.addElement(new QName("data", FieldState.namespace));
                element.addText(buf.toString().toUpperCase(), false);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }
}
