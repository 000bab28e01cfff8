package app.export.html;
import game.commonkit.FileKit;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageSaver;
import app.attrs.AttributeSet2;
import app.contentcontrol.ShapeElement;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.system.AppPaths;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class WordHtmlExporter {

    private int sdtDepth;
    private DoorData cellRange;
    private Document2 docContext2;
    private AttrStyleManager attrQuery;
    private Element docRoot;
    private ExportContext context;

    private FontStyleWriter cssWriter;

    private Element currentElement2;

    private Vector bookmarks2;

    private Vector annotations;
    private IntList cellBorders;
    private Hashtable annotationMap;
    private IntList bounds;
    private boolean hasComments;

    private Vector cellStyles;
    private Vector cellValues;
    private Vector cellFormulas;

    private Vector anchorStarts;
    private IntList anchorIds2;
    private java.util.TreeSet anchorPositions;

    private IntList cellFormats;

    private IntList commentIds;
    private Vector comments;

    protected boolean compactMode2;
    private boolean exportFlag;

    private Vector extraCells;

    private boolean hasBlockControls;
    private boolean hasInlineControls;

    private Vector openInlineControls;
    private Vector extraStyles;

    private IntList clipBounds;
    private Vector bookmarkNames2;
    private java.util.Vector docPartValues;
    private long carryOffset;
    private Vector extraRows;
    private int pendingLevelShift;
    private OutputFormat outputFormat;
    private String fileName;

    private WpDocument docContext;

    private void exportListDefinitions() {
        int size = cellRange.getFlags(52);
        if (size <= 0) {
            return;
        }

        // Maps a list index to the list ids already seen for it, so each reuse of a template gets
        // the next "lfo" suffix. It is rebuilt on every call.
        this.cssWriter.attributeCache = new Hashtable();
        Element currentList = null;
        for (int i = 0; i < size; i++) {
            ParagraphStub macdataEx = (ParagraphStub) this.cellRange.getAt(52, i);
            if (macdataEx != null) {
                int rsID2 = macdataEx.getListIndex();
                String name = null;
                Object id = null;
                // A negative list index marks a template. It gets "@list l<i>" together with its
                // id, type and template ids. Any other entry is an override of template rsID2.
                if (rsID2 < 0) {
                    // List template
                    String macDataEx = "@list l" + i;
                    name = macDataEx + ":" + "level";
                    currentList = this.currentElement2.addSpeicalElement(macDataEx, (short) 20);
                    currentList.addAttribute("mso-list-id", Integer.toString(macdataEx.getListId()));
                    if (macdataEx.getListType() != 0) {
                        currentList.addAttribute("mso-list-type", "hybrid");
                    }
                    currentList.addAttribute("mso-list-template-ids", Integer.toString(macdataEx.getTemplateId()));
                } else {
                    name = "@list l" + rsID2 + ":" + "level";

                    Object value = null;
                    if (this.cssWriter.attributeCache.containsKey(rsID2)) {
                        value = (IntList) this.cssWriter.attributeCache.get(rsID2);
                    } else {
                        value = new IntList();
                    }
                    IntList id2 = (IntList) value;
                    id2.append(macdataEx.getListId());
                    // The suffix counts the entries after this append, plus one. The first
                    // override of a template gets " lfo2", the second " lfo3".
                    id = " lfo" + (id2.size() + 1);
                    this.cssWriter.attributeCache.put(rsID2, value);
                }

                // Single-level lists write only level 1. All others write all nine levels, one
                // slot each from 53 to 61.
                int lengthEx = macdataEx.isSingleLevel() ? 1 : 9;
                for (int j = 0; j < lengthEx; j++) {
                    Paragraph macdata = (Paragraph) this.cellRange.getAt(53 + j, i);
                    if (macdata != null) {
                        String tName = name + (j + 1);
                        if (rsID2 >= 0) {
                            tName += id;
                        }

                        // currentList is replaced for every level, so the style added in the
                        // finally block goes on that level's rule.
                        currentList = this.currentElement2.addSpeicalElement(tName, (short) 20);

                        String ruleValue = null;
                        DefaultIValue sb;
                        sb = new DefaultIValue(true);
                        sb.setEscapeText(false);
                        sb.setQuoteStrategy(2);
                        // A failure while reading one level is logged and not rethrown. The
                        // finally block still attaches whatever was collected, so the rule is
                        // never left without a style.
                        try {
                            int iStartAt = macdata.getStartAt();
                            // Start-at values of -1 and 1 are both left out.
                            if (iStartAt != -1) {
                                if (iStartAt != 1) {
                                    sb.addAttribute("mso-level-start-at", Integer.toString(iStartAt));
                                }
                            }
                            // Only overrides write "continue", and only when they do not restart
                            // numbering.
                            if ((rsID2 > -1) && !macdataEx.restartsNumbering()) {
                                sb.addAttribute("mso-level-numbering", "continue");
                            }
                            if (macdata.isPictureBullet()) {
                                sb.addAttribute("mso-level-number-format", "image");
                                String cls2 = macdata.getPicturePath();
                                String isUseStream =  cls2;
                                // A relative picture path is resolved against the application base
                                // directory. If the file still does not exist, a resolved picture
                                // is used in its place.
                                if ((cls2 != null) && (cls2.length() > 0)) {
                                    if (!macdata.isAbsolutePath()) {
                                        cls2 = AppPaths.getBaseDir().concat(cls2);
                                    }

                                    if (!FileKit.exists(cls2)) {
                                        cls2 = FileKit.resolvePicture(macdata, 2);
                                    }
                                    // Nothing about the picture is written unless copying the
                                    // resource returned a non-empty name.
                                    ruleValue = this.context.copyResource(cls2, false);
                                    if ((ruleValue != null) && (ruleValue.length() > 0)) {
                                        context.addFile(ruleValue);
                                        String url = this.context.folderPrefix.concat(ruleValue);
                                        StringBuffer oldu16 = new StringBuffer(url);
                                        // Doubles each single path separator
                                        for (int k = 0; k + 2 < oldu16.length(); k++) {
                                            if ((File.separator.equalsIgnoreCase(oldu16.substring(k, k + 1))) 
                                                    && (!File.separator.equalsIgnoreCase(oldu16.substring(k + 1, k + 2)))) {
                                                oldu16.insert(k + 1, File.separator);
                                                k++;
                                            }
                                        }
                                        url = oldu16.toString();
                                        sb.addAttribute("list-style-image", "url(\"" + url + "\")");
                                        if (this.cssWriter.borderCache == null) {
                                            this.cssWriter.borderCache = new Hashtable();
                                        }
                                        // When the picture is PNG it is re-encoded as a ".jpg"
                                        // file. The cached URL then points to that copy. The
                                        // list-style-image written above still points to the
                                        // original.
                                        ImageOptions imageInfo = CachedImageLoader.getInstance().getImageInfo(cls2);
                                        if (imageInfo != null) {
                                            if ("png".equalsIgnoreCase(imageInfo.getNames()[0])) {
                                                Image image = ListNumbering.loadImage(isUseStream, macdata.isAbsolutePath());
                                                if (image != null) {
                                                    String separator = this.context.createTempFile(this.context.folderPath, ".jpg");
                                                    if (ImageSaver.writeImage(image, separator, 0)) {
                                                        int index = separator.lastIndexOf(File.separator);
                                                        separator = separator.substring(index + 1);
                                                        this.context.addFile(separator);
                                                        url = this.context.folderPrefix.concat(separator);
                                                    }
                                                }
                                            }
                                        }
                                        // The cache is keyed by the picture path as stored, before
                                        // base-dir or fallback resolution. That lets later lookups
                                        // use the same raw value.
                                        this.cssWriter.borderCache.put(isUseStream, url);
                                    }
                                }
                            } else {
                                byte bullet = macdata.getNumberFormat();
                                // Negative values and 127 both mean no number.
                                if ((bullet >= 0) && (bullet != 127)) {
                                    sb.addAttribute("mso-level-number-format", this.cssWriter.getNumberFormatName(bullet));
                                } else {
                                    sb.addAttribute("mso-level-number-format", "none");
                                }
                            }
                            // An explicit reset level is written only when it refers to a higher
                            // level (p_byte < j). A level with no reset, other than the first,
                            // resets on level 1.
                            if (macdata.hasResetLevel()) {
                                byte p_byte = macdata.getResetLevel();
                                if (p_byte < j) {
                                    sb.addAttribute("mso-level-reset-level", "level" + (p_byte + 1));
                                }
                            } else if (j != 0) {
                                sb.addAttribute("mso-level-reset-level", "level1");
                            }
                            int p_int = macdata.getStyleIndex();
                            if (p_int != -1) {
                                String cls1 = this.attrQuery.getStyleName(p_int);
                                if (cls1 != null) {
                                    sb.addAttribute("mso-level-style-link", "\"" + cls1 + "\"");
                                }
                            }
                            if (macdata.isLegal()) {
                                sb.addAttribute("mso-level-legal-format", "yes");
                            }
                            byte aByte = macdata.getSuffix();
                            if (aByte != 0) {
                                // A suffix of 1 means a space and any other non-zero value means
                                // none. Zero writes nothing.
                                sb.addAttribute("mso-level-suffix", aByte == 1 ? "space" : "none");
                            }
                            char[] oldchar = macdata.getLevelText();
                            if (oldchar != null) {
                                StringBuffer buff = new StringBuffer();
                                int char_count = oldchar.length;
                                // Codes 0..8 in the level text become "%1".."%9", so 0x00 refers
                                // to level 1. All other characters are copied as they are, and the
                                // result is escaped for the attribute.
                                for (int char_ind = 0; char_ind < char_count; char_ind++) {
                                    // Characters 0..8 are placeholders for the level numbers
                                    if ((oldchar[char_ind] >= 0x00) && (oldchar[char_ind] <= 0x08)) {
                                        buff.append("%" + (oldchar[char_ind] + 1));
                                    } else {
                                        buff.append(oldchar[char_ind]);
                                    }
                                }
                                sb.addAttribute("mso-level-text", "\"" + DefaultIValue.escapeAttributeEntities(buff.toString(), true, this.cssWriter.encoder) + "\"");
                            }
                            if (!macdata.isLegacy()) {
                                sb.addAttribute("mso-level-tab-stop", Float.toString(macdata.getTabStop()) + "pt");
                            } else {
                                sb.addAttribute("mso-level-tab-stop", "none");
                                sb.addAttribute("mso-level-legacy", "yes");
                                sb.addAttribute("mso-level-legacy-space", "0");
                                // The legacy indent is the distance between the left indent and
                                // the first-line position, taken as an absolute value.
                                sb.addAttribute("mso-level-legacy-indent", Float.toString(Math.abs(macdata.getLeftIndent() - macdata.getFirstLinePosition())) + "pt");
                            }
                            byte align = macdata.getAlignment();
                            sb.addAttribute("mso-level-number-position", align == 0 ? "left" : align == 1 ? "center" : "right");
                            sb.addAttribute("margin-left", Float.toString(macdata.getLeftIndent()) + "pt");
                            // The text indent is relative to margin-left and is negative for
                            // hanging indents. For example, a first line at 0 with a left indent
                            // of 21 gives -21pt.
                            sb.addAttribute("text-indent", Float.toString(macdata.getFirstLinePosition() - macdata.getLeftIndent()) + "pt");

                            short[] attrs = macdata.getAttributes();
                            if (attrs != null && attrs.length > 0) {
                                AttributeSet2 attrSet = new AttributeSet2(attrs);
                                boolean isCJKFlag = false;
                                // The first level-text character decides whether the text style is
                                // written in CJK form.
                                if (oldchar != null && oldchar.length > 0) {
                                    isCJKFlag = FontUtils.isCJK(oldchar[0]);
                                }
                                this.cssWriter.appendTextStyle(attrSet, null, sb, true,
                                        true, isCJKFlag, false, "", false);
                            }
                        } catch (Exception e) {
                            ObjectLayouter.logError(e);
                        } finally {
                            currentList.add(new CompoundAttribute("style", sb));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the content controls from slot 123. Block controls go to extraCells and inline ones
     * to extraRows. The state vectors stay null when there are none, and the has-flags stay false.
     */
    private void loadContentControls() {
        int deep = cellRange.getFlags(123);
        
        if (deep <= 0) {
            return;
        }
        this.extraRows = new Vector();
        this.extraCells = new Vector();
        this.openInlineControls = new Vector();
        this.extraStyles = new Vector();
        this.clipBounds = new IntList();
        this.bookmarkNames2 = new Vector();
                        
        this.docPartValues = new Vector();
        
        Object[] sdth = cellRange.getAllAsArray(123);
        
        // Block-level controls go to extraCells, inline ones to extraRows
        ShapeElement target;
        for (int i = 0; i < deep; i++) {
            target = (ShapeElement) sdth[i];
            if (target == null) {
                continue;
            }
            
            if (target.isFlag10()) {
                this.extraCells.addElement(target);
            } else {
                this.extraRows.addElement(target);
            }
        }
        this.hasBlockControls = this.extraCells.size() > 0;
        this.hasInlineControls = this.extraRows.size() > 0;
    }
    
    /**
     * Opens every pending block control whose start lies in [v1, v2), nesting each inside the one
     * before. After each match the search restarts at v1 one past that start. i is not advanced
     * because the removal shifts the next item into position i.
     */
    private Element openBlockControlsAt(Element elem, long v1, long v2) {
        if (this.hasBlockControls) {
            ShapeElement temp;
            long curElemPos;
            int i = 0;
            while ((v1 < v2) && (i < this.extraCells.size())) {
                temp = (ShapeElement) this.extraCells.get(i);
                
                curElemPos = temp.getSizeAttr(docContext);
                if ((curElemPos >= v1) && (curElemPos < v2)) {
                    elem = createSdtElement(elem, temp);
                    this.extraStyles.addElement(temp);
                    this.extraCells.remove(i);

                    v1 = curElemPos + 1;
                    continue;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * Closes open block controls in last-opened order while the innermost one ends at v1+1 and
     * elem is still an Sdt. It stops at the first one that does not match.
     */
    private Element closeBlockControlsAt(Element elem, long v1, long v2) {
        if (this.hasBlockControls) {
            ShapeElement temp;
            while (v1 < v2) {
                if (this.extraStyles.size() > 0) {
                    temp = (ShapeElement) this.extraStyles.lastElement();
                    if ((temp.getPosAttr(docContext)== v1 + 1) && elem.getName().equals("Sdt")) {
                        elem = exitSdt(elem);
                        this.extraStyles.remove(this.extraStyles.size() - 1);
                        v1++;
                        // Block handling is turned off only once nothing is pending and nothing is
                        // open.
                        if ((this.extraCells.size() == 0) && (this.extraStyles.size() == 0)) {
                            this.hasBlockControls = false;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        return elem;
    }

    /**
     * Every Sdt created raises sdtDepth. This must run once for each Sdt closed so the depth stays
     * in balance.
     */
    private Element exitSdt(Element elem) {
        elem = elem.getParent();
        this.sdtDepth--;
        return elem;
    }

    private Element openInlineControlsAt(Element elem, long v1) {
        if (this.hasInlineControls) {
            ShapeElement temp;
            boolean escHreft = false;
            int i = 0;
            // Opens the controls starting at consecutive positions; stops after the first gap
            while (i < this.extraRows.size()) {
                temp = (ShapeElement) this.extraRows.get(i);
                if (temp.getSizeAttr(docContext) == v1) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;

                    v1 += 1;
                    continue;
                }
                if (escHreft) {
                    break;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * Walks the open inline controls from innermost outward, shortening v2 by one for each that
     * strictly encloses v1 and ends no later than v2. It stops at the first one that does not
     * enclose v1 or that runs past v2.
     */
    private long adjustEndPosition(long v1, long v2) {
        if (this.hasInlineControls) {
            ShapeElement temp;
            long v3;
            long v4;
            int i;
            // Moves the end back by one for each open control enclosing v1 and ending within v2
            for (i = this.openInlineControls.size() - 1; i >= 0; i--) {
                temp = (ShapeElement) this.openInlineControls.get(i);
                v3 = temp.getSizeAttr(docContext);
                v4 = temp.getPosAttr(docContext);
                if ((v3 < v1) && (v4 > v1)) {
                    if (v4 > v2) {
                        return v2;
                    }
                    v2--;
                    continue;
                }
                return v2;
            }
        }
        return v2;
    }

    /**
     * Opens mode-0 controls that start at v1 and end after v2, and mode-1 controls that span
     * exactly v1..v2. Each match moves v1 past its start and records it in carryOffset. A mode-1
     * match also pulls v2 in by one and counts a pending level shift.
     */
    private Element openLevelBlocks(Element elem, long v1, long v2) {
        if (this.hasInlineControls) {
            ShapeElement temp;
            long tmpSize, tmpPos;
            boolean escHreft = false;
            int mode;
            int i = 0;
            while (i < this.extraRows.size()) {
                temp = (ShapeElement) this.extraRows.get(i);
                mode = temp.getMode();
                tmpSize = temp.getSizeAttr(docContext);
                tmpPos = temp.getPosAttr(docContext);
                if ((mode == 0) && (tmpSize == v1) &&(tmpPos > v2)) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;

                    v1 += 1;
                    this.carryOffset = v1;
                    continue;
                }
                if ((mode == 1) && (tmpSize == v1) && (tmpPos == v2)) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;
                    this.pendingLevelShift++;
                    
                    v1 += 1;
                    this.carryOffset = v1;
                    v2--;
                    continue;
                }
                if (escHreft) {
                    break;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * The same as openLevelBlocks, but for mode-2 controls that start at v1 and end at or after
     * v2.
     */
    private Element openRangeBlocks(Element elem, long v1, long v2) {
        if (this.hasInlineControls) {
            ShapeElement temp;
            long tmpSize, tmpPos;
            boolean escHreft = false;
            int mode;
            int i = 0;
            while (i < this.extraRows.size()) {
                temp = (ShapeElement) this.extraRows.get(i);
                mode = temp.getMode();
                tmpSize = temp.getSizeAttr(docContext);
                tmpPos = temp.getPosAttr(docContext);
                if ((mode == 2) && (tmpSize == v1) && (tmpPos >= v2)) {
                    elem = createSdtElement(elem, temp);
                    this.openInlineControls.addElement(temp);
                    this.extraRows.remove(i);
                    escHreft = true;

                    v1 += 1;
                    this.carryOffset = v1;
                    v2--;
                    continue;
                }
                if (escHreft) {
                    break;
                }
                i++;
            }
        }
        return elem;
    }

    /**
     * Closes open inline controls, innermost first, while one ends at or before v1 and elem's
     * parent is an Sdt. sdtDepth > 0 stops the loop from climbing past the outermost control.
     */
    private Element closeInlineControlsAt(Element elem, long v1) {
        if (this.hasInlineControls) {
            ShapeElement temp;
            while (this.sdtDepth > 0) {
                if (this.openInlineControls.size() > 0) {
                    temp = (ShapeElement) this.openInlineControls.lastElement();
                    if ((temp.getPosAttr(docContext) <= v1) && elem.getParent().getName().equals("Sdt")) {
                        elem = exitSdt(elem);
                        this.openInlineControls.remove(this.openInlineControls.size() - 1);
                        // Returns as soon as no inline control is pending or open, and turns
                        // inline handling off.
                        if ((this.extraRows.size() == 0) && (this.openInlineControls.size() == 0)) {
                            this.hasInlineControls = false;
                            return elem;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        return elem;
    }

    /**
     * Appends an Sdt element under elem, fills it from the control's type and flags, and returns
     * it as the new current element. The caller must later close it with exitSdt.
     */
    private Element createSdtElement(Element elem, ShapeElement temp) {
        Element defElem = elem.addElement(new QName("Sdt", context.wordNamespace));
        String s = temp.getText();
        if (ColorNames.hasText(s)) {
            defElem.addAttribute("Title", s);
        }
        s = temp.getNote();
        if (ColorNames.hasText(s)) {
            defElem.addAttribute("SdtTag", s);
        }
        
        // Generate 32-digit GUID
        String guid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        // The ID is the hash of a fresh random GUID, so it differs on every export and can be
        // negative.
        defElem.addAttribute("ID", Integer.toString(guid.hashCode()));  
        
        if (temp.isFlag1()) {
            defElem.addAttribute("SdtLocked", "t");
        }
        if (temp.isContentLocked()) {
            defElem.addAttribute("ContentLocked", "t");
        }
        
        int type = temp.getType();
        if (temp.isFlag9()) {
            s = temp.getFormat();
            if (ColorNames.hasText(s)) {
                // One placeholder entry per control type
                int index = this.clipBounds.indexOf(type);
                if (index == -1) {
                    this.clipBounds.add(type);
                    this.bookmarkNames2.addElement(guid);
                    this.docPartValues.addElement(s);   
                } else {
                    guid = (String) this.bookmarkNames2.get(index);
                }
                defElem.addAttribute("DocPart", guid);
            }
        }
        if (temp.isFlag0()) {
            defElem.addAttribute("Temporary", "t");
        }
        if (temp.isFlag8()) {
            defElem.addAttribute("ShowingPlcHdr", "t");
        }

        if (type == 2) {
            defElem.addAttribute("Text", "t");
            if (temp.isFlag4()) {
                defElem.addAttribute("MultiLine", "t");
            }
        } 
        else if (type == 3) {
            defElem.addAttribute("DisplayAsPicture", "t");
        } 
        else if (type == 4) {
            boolean hasDocPart = temp.isFlag7();
            defElem.addAttribute(hasDocPart ? "SdtDocPart" : "SdtDocPartList", "t");
            s = temp.getHint();
            defElem.addAttribute("DocPartType", s);
            s = temp.getTooltip();
            if (ColorNames.hasText(s)) {
                defElem.addAttribute("DocPartCategory", s);
            }
            if (hasDocPart) {
                defElem.addAttribute("DocPartUnique", "t");
            }
        } 
        else if (type == 5) {
            defElem.addAttribute("CheckBox", "t");
            defElem.addAttribute("CheckBoxIsChecked", temp.isFlag5() ? "t" : "f");
            char mark = temp.getAlignH();
            // The checked and unchecked marks are written as numeric character references, "&#"
            // plus the code plus ";".
            defElem.addAttribute("CheckBoxValueChecked", "&#"+Integer.toString(mark)+";");
            s = temp.getLabel();
            defElem.addAttribute("CheckBoxFontChecked", s);
            char unMark = temp.getAlignV();
            defElem.addAttribute("CheckBoxValueUnchecked", "&#"+Integer.toString((int)unMark)+";");
            s = temp.getCaption();
            defElem.addAttribute("CheckBoxFontUnchecked", s);
        } 
        else if ((type == 6) || (type == 7)) {
            defElem.addAttribute((type == 6) ? "ComboBox"
                : "DropDown", "t");
            // Pairs of list text and data value
            String[] items = temp.getPairs();
            if (items != null) {
                // Items come in pairs of display text and data value. If the count is odd, the
                // last item is ignored.
                int cnt = items.length / 2;
                for (int i = 0; i < cnt; i++) {
                    Element item = defElem.addElement(new QName("ListItem",
                            context.wordNamespace));
                    item.addAttribute("ListValue", items[i * 2]);
                    item.addAttribute("DataValue",
                            items[(i * 2) + 1]);
                }
            }
        } 
        else if (type == 8) {
            defElem.addAttribute("Calendar", "t");
            long stamp = temp.getStamp();
            if (stamp > 0) {
                defElem.addAttribute("Date",
                        ColorNames.formatDate(stamp));
            }
            defElem.addAttribute("DateFormat", temp.getAuthor());
            defElem.addAttribute("Lang", temp.getOwner().toUpperCase());
            s = temp.getSource();
            if ("dateTime".equals(s)) {
                defElem.addAttribute("MapToDateTime", "t");
            } 
            else if ("date".equals(s)) {
                defElem.addAttribute("MapToDate", "t");
            }
            defElem.addAttribute("CalendarType", "Gregorian");
        } 
        else if (type == 9) {
            defElem.addAttribute("SdtRepeatingSection", "t");
        } 
        else if (type == 10) {
            defElem.addAttribute("SdtRepeatingItem", "t");
        } 
        else if (type == 11) {
            defElem.addAttribute("SdtGroup", "t");
        }
        this.sdtDepth++;
        return defElem;
    }    
    /**
     * Writes plchdr.htm, with one placeholder div per GUID recorded in createSdtElement, then
     * links it from the main document. It expects bookmarkNames2 and docPartValues to be the same
     * length. fileName must contain a dot for the link to be built.
     */
    private void writePlaceholderHtml() throws Exception {
        this.context.prepare();
        Document document = DocumentHelper.createDocument();
        Element wpElem = document.addElement(new QName("html", this.context.htmlNamespace));
        this.context.declareNamespaces(wpElem);
        
        Element wpHead = wpElem.addElement("head");
        addMetaTags(wpHead);
        
        Element wpLink = wpHead.addElement("link");
        wpLink.addAttribute("id", "Main-File");
        // The "rel" link points one directory up, to the main file, because plchdr.htm is saved
        // inside the resource folder.
        wpLink.addAttribute("rel", "../".concat(fileName));
        
        Element wpBody = wpElem.addElement("body");
        int count = this.bookmarkNames2.size();
        for (int i = 0; i < count; i++) {
            Element div = wpBody.addElement("div");
            DefaultIValue divStyle = new DefaultIValue();
            divStyle.addAttribute("mso-element", "placeholder-text");
            div.add(new CompoundAttribute("style", divStyle));
            div.addAttribute("id", (String) this.bookmarkNames2.get(i));
            Element span = div.addElement("p").addElement("SPAN");
            DefaultIValue doc = new DefaultIValue();
            doc.addAttribute("font-size", "10.5pt");
            doc.addAttribute("font-family", "\u5b8b\u4f53");
            doc.addAttribute("mso-ascii-font-family", "Times New Roman");
            doc.addAttribute("color", "gray");
            span.add(new CompoundAttribute("style", doc));
            span.addText((String) docPartValues.get(i));
        }
        // The file is written before it is registered and linked. If the write throws, the main
        // document gets no plchdr link.
        FileOutputStream out = new FileOutputStream(new File(this.context.folderPath + File.separator + "plchdr.htm"));
        HTMLWriter outFile = new HTMLWriter(out, this.outputFormat);
        outFile.write(document);
        outFile.dispose();
        out.close();
        context.addFile("plchdr.htm");
        
        Element placeholderlink = docRoot.addElement("link");
        placeholderlink.addAttribute("rel", "plchdr");
        placeholderlink.addAttribute("href",
                DefaultIValue.escapeAttributeEntities(fileName.substring(0, fileName.lastIndexOf(".")), 
                        true, this.cssWriter.encoder) + ".files" + "/plchdr.htm");
    }

}
