/*
 * Builds the UOF XML tree for a presentation and streams it to a temporary file. export runs the
 * steps in a fixed order: paragraph styles, then the common rules (unit, page setup, last view,
 * display scale, show settings, headers and footers), then masters and slides under the body
 * element, then the base writer's shared sections, pruning of empty containers, and finally the
 * slide-show properties. The writers share mutable state (currentStyleSheet, currentCell,
 * writingStyles, styleId, objectWriter.context, layoutOverride and nameCounter), so a step sets
 * what it needs before writing and several reset it afterwards. writeMasters fills masterElements
 * and pageSettingId must already exist, so the order in export has to be kept.
 */
package emo.uof.handlers;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.style2.WpDocument;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.format2.IntList;
import app.format2.ItemList;
import app.chart.style.ColorPalette;
import app.chart.style.Item;
import app.chart.style.LayoutRecord;
import app.shape.draw.ShapeUtil;
import app.media.sound.preset.SoundPresets;
import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.ChartSelector;
import app.present.model.sheet.LayoutBase;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.shape.ShapeObject;
import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.doc.field.FormatUtils;
import app.office.color.BitFlags;
import app.drawing.reader.ObjectLayouter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.milato.Element;

/**
 * Presentation-specific subclass of the shared UOF writer. It relies on inherited members
 * (xmlWriter, documentRoot, styleElement, the media, font, theme, extra and reference-file
 * elements, objectWriter, recordSet, formatIndex and nameCounter), and every generated identifier
 * takes the next nameCounter value, so ids depend on the order in which the writers run.
 */
public class PresentationExporter extends UofWriterBase {

    /**
     * Source model that every writer reads from; release sets it to null, so the exporter cannot
     * run again after release.
     */
    private DocumentModel presentation;
    
    /**
     * Target of writeColorScheme. writeMaster replaces it with each new master's scheme set, and
     * writeColorScheme may swap it for the set registered under a style name, so schemes always go
     * into whichever set was assigned last.
     */
    private Element colorSchemeSet;
    /**
     * Container for the page-layout elements that writePageFormat adds while slides are written;
     * export creates it before writeSlides and detaches it when no slide produced a mapped layout
     * type.
     */
    private Element pageLayoutSet;
    /**
     * Parent element for the text style sets written by writeTextStyle; export creates it before
     * writeMasters runs.
     */
    private Element textStyleSet;
    /**
     * Id generated by writePageSetup and copied into every master element, so writePageSetup has
     * to run before writeMasters.
     */
    private String pageSettingId;
    /**
     * Palette returned by getStyleSheet; slides, notes pages, text styles and masters each switch
     * it before their content is written.
     */
    private ColorPalette currentStyleSheet;
    
    /**
     * Stream to the temporary object file, opened and closed within export.
     */
    private FileOutputStream outputStream;
    /**
     * Map from colour-scheme record index to generated id; getColorSchemeRef creates it on first
     * use and release clears it.
     */
    private HashMap colorSchemeIds;
    /**
     * Map from master id to that master's colour-scheme set element; writeMasters replaces it with
     * a new map on each call, and writeMaster registers each master in it.
     */
    private HashMap masterElements;
    
    /**
     * Passes 2 and the document charset to the base writer, then caches the document handle, the
     * attribute table used by every record lookup, and the document state with its format index.
     * The document state must be a WpDocument or the cast throws.
     */
    public PresentationExporter(DocumentModel presentation, AppContext2 app) {
        super(2, presentation.getSettings().getCharset(), app);        
        this.presentation = presentation;
        m_oDocHandle = this.presentation.getDocument();
        recordSet = presentation.getAttrTable();
        document = (WpDocument)this.presentation.getDocumentState();
        formatIndex = document.getFormatIndex();
    }
    
    /**
     * Calls the base release first, then drops this class's references and empties the
     * colour-scheme id map before nulling it.
     */
    @Override
    public void release() {
        super.release();
        presentation = null;
        colorSchemeSet = null;
        pageSettingId = null;
        outputStream = null;
        if(colorSchemeIds != null) {
            colorSchemeIds.clear();
            colorSchemeIds = null;
        }
        textStyleSet = null;
        pageLayoutSet = null;
        currentStyleSheet = null;
    }
    
    /**
     * Writes the whole presentation. The steps run in one try block, so the first exception ends
     * the export; it is logged through ObjectLayouter and not rethrown, so a caller cannot tell
     * success from failure by the return.
     */
    @Override
    public void export() {
        try {
            Element node;
            beginWrite();
            // The temporary path becomes the XML writer's destination and, when useRefFile is set,
            // is also recorded in the reference-file element with the "#RefFile@noEncode" prefix.
            String path = BitFlags.createTempFileName("object.xml");
            outputStream = new FileOutputStream(new File(path));
            xmlWriter.setOutputStream(outputStream);
            // The main paragraph styles go into the base style element before the presentation
            // element exists, so they do not depend on any master or slide state.
            writeParagraphStyles();
            Element node1 = UofXmlHelper.createElement(documentRoot, "演示文稿", "u0048");
            Element node2 = UofXmlHelper.createElement(node1, "公用处理规则", "p0000");
            node = UofXmlHelper.createElement(node2, "度量单位", "p0055");
            // The unit text is fixed to "pt" for every export.
            node.addText("pt");
            Element node3 = UofXmlHelper.createElement(node2, "页面设置集", "p0001");
            // Must precede writeMasters, because it sets pageSettingId, which every master
            // references.
            writePageSetup(node3);
            // Both containers start empty and are filled later: pageLayoutSet by writePageFormat
            // during writeSlides and textStyleSet by writeTextStyle during writeMasters, so they
            // must be created before those calls.
            pageLayoutSet = UofXmlHelper.createElement(node2, "页面版式集", "p0017");
            textStyleSet = UofXmlHelper.createElement(node2, "文本式样集", "p0131");
            writeLastView(node2);
            writeDisplayScale(node2);
            writeShowSettings(node2);
            writeHeaderFooter(node2);
            Element node4 = UofXmlHelper.createElement(node1, "主体", "p0034");
            // Masters are written before slides. writeMasters rebuilds masterElements, which
            // writeColorScheme reads whenever a style name is given.
            writeMasters(node4);
            writeSlides(node4);
            if(useRefFile) {
                refFileElement.addText("#RefFile@noEncode" + path);
            }
            writeCommon();
            writeReferences();
            // Each optional container is detached when it has no child elements, so the output
            // keeps no empty sections. The reference-file element is dropped whenever useRefFile
            // is false, even if it has content.
            if(mediaElement.elements().size() == 0) {
                mediaElement.detach();
            }
            if(!useRefFile) {
                refFileElement.detach();
            }
            if(fontElement.elements().size() == 0) {
                fontElement.detach();
            }
            if(themeElement.elements().size() == 0) {
                themeElement.detach();
            }
            if(extraElement.elements().size() == 0) {
                extraElement.detach();
            }
            if(pageLayoutSet.elements().size() == 0) {
                pageLayoutSet.detach();
            }
            // Runs after pruning; it finds the presentation element by path and decides whether
            // slidesElement is attached to the document root.
            writeSlideShow();
            outputStream.close();
            xmlWriter.close();
        }
        catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }
      
    /**
     * Adds the narration-sound flag, the play type, the starting slide number and a fold marker
     * for each qualifying slide to the presentation element, then attaches slidesElement to the
     * root or disposes of it.
     */
    public void writeSlideShow() {
        Element node = findElement("uof/演示文稿");
        // The narration element is always written, with "true" or "false" from isSoundOn.
        UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "旁白声音", "up001"), presentation.isSoundOn()?"true":"false");
        int mode = presentation.getDirection();
        // Only direction 1 produces a play-type element, with playTypes[1]; any other value writes
        // nothing.
        if(mode==1) {
            UofXmlHelper.addAttributeIfNotEmpty(UofXmlHelper.createElementWithAttr(node, "播放类型", "up002", "类型"), "up002", "类型", UofConstants.playTypes[1]);
        }
        int num = presentation.getSelectionIndex();
        // The start number is written only when it is not 1. For example, a selection index of 3
        // writes the text "3".
        if(num!=1) {
            UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "幻灯片起始编号", "up003"), Integer.toString(num));
        }
        PresentationSlide[] slides = presentation.getSlides();
        if(slides!=null) {
            FtRangeAttr attr;
            // Slide i is matched to line i of the document. A fold marker referencing the slide id
            // is written only when that line's first range attribute exists and the format index
            // knows it.
            for(int i=0; i<slides.length; ++i) {
                int offset = EditorHelper.getLineStart(i, document);
                attr = (FtRangeAttr)document.getRangeAttrAt(offset);
                if(attr!=null && formatIndex.hasFormat(attr)) {
                    UofXmlHelper.addAttributeIfNotEmpty(UofXmlHelper.createElementWithAttr(node, "幻灯片折叠", "up004", "幻灯片引用"), "up004", "幻灯片引用", NameUtils.makeRef(UofConstants.refPrefixes[0], slides[i].getId()));
                }
            }
        }
        // When the presentation element has no child elements, the last entry of slidesElement's
        // element list is removed.
        if(node.elements().size() <= 0) {
            List list = slidesElement.elements();
            list.remove(list.size()-1);
        }
        // slidesElement is added to the root only when it still has children; otherwise it is
        // disposed of and nulled, so no later code may use it.
        if(slidesElement.elements().size() > 0) {
            documentRoot.add(slidesElement);
        }
        else {
            slidesElement.dispose();
            slidesElement = null;
        }
    }
    
    /**
     * Writes the document's main paragraph styles into the base style element. writingStyles stays
     * true and currentCell is set to the defaults, so every style is expressed against
     * defaultAttrs. Records 10 to 17 are written with styleLevels[1] and records 1 to 8 with
     * styleLevels[2]; for example, i = 1 writes record 10 and then record 1. Records 0, 9 and 18
     * are not written here.
     */
    private void writeParagraphStyles() {
        writingStyles = true;
        currentCell = defaultAttrs;

        for (int i=1; i<9; ++i) {
            AttributeSet2 attrs = loadStyleRecord(i+9);
            writeParagraphStyle(styleElement, attrs, UofConstants.styleLevels[1], i+9, true);
        }
        for (int i=1; i<9; ++i) {
            AttributeSet2 attrs = loadStyleRecord(i);
            writeParagraphStyle(styleElement, attrs, UofConstants.styleLevels[2], i, true);
        }
        
        // Clearing the flag and the shared styleId keeps later object writing from treating its
        // output as style content.
        writingStyles = false;
        styleId = null;
    }
    
    /**
     * Writes one text style set for a master grid and returns its generated id. First, nine base
     * styles are written starting at defaultStyleBase. Then the level styles are written, each
     * using a base record as currentCell so that only the differences against that base are
     * expressed.
     */
    private String writeTextStyle(GridKey grid) {
        writingStyles = true;
        // The grid's palette is used for the nine base styles; when the grid has a layout, the
        // level styles below use the layout's palette instead.
        currentStyleSheet = grid.getPalette();
        
        int index = grid.getBaseIndex();

        int type = grid.getTypeCode();
        // The same rule decides the slot offset in writeMasters. When it is true, base styles
        // start 9 records after the grid's base index. For example, base index 20 gives base
        // records 29 to 37 and level records 20 to 28; when it is false, base and level records
        // both start at 20.
        boolean osTitleStyle = !ShapeUtil.isSystemType(type) || grid.isCustomSlot();
        int defaultStyleBase = !osTitleStyle?index:index+9;
        
        Element node = UofXmlHelper.createElementWithAttr(textStyleSet, "文本式样", "p0132", "标识符 名称");
        // Each call consumes one nameCounter value, and the returned id is what masters put in
        // their text-style reference.
        String id = NameUtils.makeId(nameCounter++);
        UofXmlHelper.addAttributeIfNotEmpty(node, "p", "标识符", id);
        
        // currentCell is still what the previous caller left, either defaultAttrs from
        // writeParagraphStyles or the reset at the end of an earlier call, so the base styles are
        // written against the defaults.
        for(int i=0; i<9; ++i) {
            AttributeSet2 attrs = loadStyleRecord(defaultStyleBase+i);
            writeParagraphStyle(node, attrs, UofConstants.styleLevels[0], defaultStyleBase+i, false);
        }
        
        SlideLayout layout = grid.getLayout();
        if (layout != null) {
            currentStyleSheet = layout.getPalette();
        }
        
        if (osTitleStyle) {
            for (int i=0; i<9; ++i) {
                // Each level is paired with the base record at the same offset. currentCell must
                // be set before writeParagraphStyle so that the level style is written relative to
                // it.
                AttributeSet2 attrs = loadStyleRecord(defaultStyleBase + i);
                currentCell = attrs;
                AttributeSet2 styleAttrs = loadStyleRecord(index + i);
                writeParagraphStyle(node, styleAttrs, UofConstants.styleLevels[3], index + i, false);
            }
        } else {
            // A grid that is not an OS title style looks up a marker layout by its id; the
            // marker's placeholders, when present, decide which records become level styles.
            SlideLayout sl = presentation.findMarkerIn(grid.getId());
            // Without a marker, the level styles are fixed records 18 to 26, each paired with the
            // base record at the same offset. For example, defaultStyleBase 0 pairs base 0 with
            // record 18, base 1 with 19, and so on up to base 8 with 26.
            if (sl == null) {
                AttributeSet2 attrs = loadStyleRecord(defaultStyleBase);
                currentCell = attrs;
                AttributeSet2 styleAttrs = loadStyleRecord(18);
                writeParagraphStyle(node, styleAttrs, UofConstants.styleLevels[3], 18, false);
                
                for (int i=1; i<9; ++i) {
                    AttributeSet2 attrs2 = loadStyleRecord(defaultStyleBase + i);
                    currentCell = attrs2;
                    AttributeSet2 styleAttrs2 = loadStyleRecord(18 + i);
                    writeParagraphStyle(node, styleAttrs2, UofConstants.styleLevels[3], 18 + i, false);
                }
            } else {
                // The object writer's context is switched to the marker so that any lookups it
                // makes during style writing resolve against that layout.
                objectWriter.context = sl;
                ISolidObject[] shapes = sl.getChildren();
                if (shapes != null) {
                    for (int index1=0; index1<shapes.length; ++index1) {
                        ISolidObject shape = shapes[index1];
                        int pType = shape.getPlaceHolderType();
                        int holdStyle = shape.getHoldDefaultStypeCol();
                        // Shapes that are not placeholders (type 0 or below) and field
                        // placeholders contribute no styles.
                        if(pType <= 0 || ShapeUtil.isFieldType(pType)){
                            continue;
                        }
                        // A picture-like placeholder writes a single style against the first base
                        // record. Its hold-style column selects the record, falling back to the
                        // grid's base index when it is -1.
                        if (ShapeUtil.isPictureLike(pType)) {
                            AttributeSet2 attrs = loadStyleRecord(defaultStyleBase);
                            currentCell = attrs;
                            if (holdStyle == -1) {
                                holdStyle = index;
                            }
                            AttributeSet2 styleAttrs = loadStyleRecord(holdStyle);
                            writeParagraphStyle(node, styleAttrs, UofConstants.styleLevels[3], holdStyle, false);
                        } else {
                            // Other placeholders write eight levels. When the hold style is -1 it
                            // becomes index + 1; for example, index 5 gives records 6 to 13, each
                            // written against base records 6 to 13, because defaultStyleBase
                            // equals index on this branch.
                            if (holdStyle == -1) {
                                holdStyle = index + 1;
                            }
                            for (int j=1; j<9; ++j) {
                                AttributeSet2 attrs = loadStyleRecord(defaultStyleBase + j);
                                currentCell = attrs;
                                AttributeSet2 styleAttrs = loadStyleRecord(holdStyle + j - 1);
                                writeParagraphStyle(node, styleAttrs, UofConstants.styleLevels[3], holdStyle + j - 1, false);
                            }
                        }
                    }
                }
            }
        }
        
        // Restoring currentCell and writingStyles and clearing styleId lets the next style writer
        // start from the defaults.
        currentCell = defaultAttrs;
        writingStyles = false;
        styleId = null;
        return id;
    }
    
    /**
     * Writes one paragraph style element. para selects the tag used for the main style list (true)
     * or for a text style set (false). The shared styleId is set from the record index and left
     * set after the call, so callers clear it when they finish.
     */
    private void writeParagraphStyle(Element parent, AttributeSet2 attrs, String str, int index, boolean para) {
        Element node;
        if(para) {
            node = UofXmlHelper.createElementWithAttr(parent, "段落式样", "u0044", "标识符 名称 类型 别名 基式样引用 后继式样引用");
        }
        else {
            node = UofXmlHelper.createElementWithAttr(parent, "段落式样", "p0135", "标识符 名称 类型 别名 基式样引用 后继式样引用");
        }
        styleId = NameUtils.makeRef(UofConstants.refPrefixes[5], index);
        UofXmlHelper.addAttributeIfNotEmpty(node, "t", "标识符", styleId);
        UofXmlHelper.addAttributeIfNotEmpty(node, "t", "名称", str);
        UofXmlHelper.addAttributeIfNotEmpty(node, "t", "类型", UofConstants.styleTypes[0]);

        // The format index decides whether a base reference is written. A negative result or
        // Integer.MAX_VALUE means the attributes have no indexed format, and they are written
        // without a base; otherwise the base reference is added as an attribute and passed to
        // writeStyleAttrs.
        int baseStyleIndex = formatIndex.indexOfFormat(attrs);
        
        if(baseStyleIndex <0 || baseStyleIndex == Integer.MAX_VALUE) {
            writeStyleAttrs(node, attrs, null);
        }
        else {
            String baseStyleRef = NameUtils.makeRef(UofConstants.refPrefixes[5], baseStyleIndex);
            UofXmlHelper.addAttributeIfNotEmpty(node, "t", "基式样引用", baseStyleRef);
            writeStyleAttrs(node, attrs, baseStyleRef);
        }

        // Style flags are written after the attributes for both branches.
        writeStyleFlags(node, attrs);
    }
    
    /**
     * Reads the short array stored for key 50 at index i in the attribute table. A missing record
     * yields an empty AttributeSet2, so callers never receive null.
     */
    public AttributeSet2 loadStyleRecord(int i) {
        short[] data = (short[])recordSet.getAttrs(50, i);
        return data != null ? new AttributeSet2(data) : new AttributeSet2();
    }
    
    /**
     * Each slide is written in its own try block, so an exception on one slide is logged and the
     * loop continues with the next.
     */
    protected void writeSlides(Element node) {
        Element node1 = UofXmlHelper.createElement(node, "幻灯片集", "p0039");
        PresentationSlide[] slides = presentation.getSlides();
        if(slides != null) {
            for(int i = 0; i < slides.length; ++i) {
                try {
                    writeSlide(node1, slides[i], i);
                }
                catch(Exception e) {
                    ObjectLayouter.logException(e);
                }
            }
        }
    }
    
    /**
     * Writes one slide element. index is the slide's position, used to fetch its notes page. The
     * order matters: the palette is set first, the page layout is created through writePageFormat,
     * the notes switch the palette and object context temporarily, and the context is set back to
     * the slide before the background and transition are written.
     */
    protected void writeSlide(Element node, PresentationSlide slide, int index) {
        currentStyleSheet = slide.getPalette();
        Element node1 = UofXmlHelper.createElementWithAttr(node, "幻灯片", "p0040", "名称 标识符 母版引用 页面版式引用 显示 显示背景 显示背景对象");
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0040", "标识符", NameUtils.makeRef(UofConstants.refPrefixes[0], slide.getId()));
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0040", "名称", slide.getTitle());
        // The master reference uses refPrefixes[1] with the slide's layout id, the same form
        // writeMasters gives each child layout.
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0040", "母版引用", NameUtils.makeRef(UofConstants.refPrefixes[1], slide.getLayoutId()));

        // writePageFormat returns null for layout codes with no mapping, and then the slide
        // carries no page-layout reference.
        String formatRef = writePageFormat(slide);
        if(formatRef != null) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0040", "页面版式引用", formatRef);
        }
        // Both visibility attributes are written only in their non-visible state, with the value
        // "false".
        if(slide.isHidden()) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0040", "显示", "false");
        }
        if(slide.isBackgroundHidden()) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0040", "显示背景对象", "false");
        }
        objectWriter.writeObjectStyle(slide, 2, node1);
        if(slide.getAnimationList() != null)  {
            writeAnimations(node1, slide);
        }
        // While the notes page is written its palette is current, and the slide palette is
        // restored afterwards. A notes page with no object of type 12 that needs a refresh first
        // has its current layout index set again.
        ShapeCollection notes = presentation.getObjectAtIndex(index);
        if(notes != null)  {
            currentStyleSheet = notes.getPalette();
            if(FormatUtils.findFirstObjectOfType(notes, 12, false) == null && FormatUtils.needsRefresh(slide, m_oDocHandle)) {
                notes.setLayoutIndex(notes.getLayoutIndex());
            }
            // layoutOverride is true only around writeNotes for slides linked to their master, and
            // is set back to false right after, so it does not carry over to the next slide.
            if(slide.isLinkedToMaster()) {
                layoutOverride = true;
            }
            writeNotes(node1, notes);
            if(slide.isLinkedToMaster()) {
                layoutOverride = false;
            }
            currentStyleSheet = slide.getPalette();
        } else if(FormatUtils.needsRefresh(slide, m_oDocHandle)) {
            Element node2 = UofXmlHelper.createElementWithAttr(node1, "幻灯片备注", "p0054", "备注母版引用");
            ISolidObject shape = FormatUtils.createPlaceholderObject(slide.getEditObject2(), presentation);
            shape.setSize(528F, 432F);
            shape.setXY(96.00001F, 456F);
            if(slide.isLinkedToMaster()) {
                layoutOverride = true;
            }
            objectWriter.context = presentation.getActiveObject();
            objectWriter.writeObject(shape, 2, node2);
            if(slide.isLinkedToMaster()) {
                layoutOverride = false;
            }
        }
        // Notes writing changed the object context, so it is set back to the slide before the
        // background and transition are written.
        objectWriter.context = slide;
        Element node3 = UofXmlHelper.createElement(node1, "背景", "p0057");
        writeBackground(node3, slide);
        writeTransition(node1, slide);
    }
    
    /**
     * Creates a page-layout element only when getLayoutType maps the slide's layout record. Each
     * mapped slide gets its own element and a fresh id, even when several slides share a type;
     * null is returned otherwise.
     */
    protected String writePageFormat(PresentationSlide slide) {
        String s = getLayoutType(slide.getLayoutRecord());
        if(s != null) {
            Element node = UofXmlHelper.createElementWithAttr(pageLayoutSet, "页面版式", "p0018", "标识符 名称");
            String id = NameUtils.makeId(nameCounter++);
            UofXmlHelper.addAttributeIfNotEmpty(node, "p0018", "标识符", id);
            Element layoutNode = UofXmlHelper.createElementWithAttr(node, "布局", "p0129", "类型");
            UofXmlHelper.addAttributeIfNotEmpty(layoutNode, "p0129", "类型", s);
            objectWriter.writeLayoutStyle(presentation, slide, 2, node);
            return id;
        } else {
            return null;
        }
    }
    
    /**
     * The caller creates the background element first; when writeBackgroundFill reports that it
     * wrote nothing, the element is detached so that no empty background remains.
     */
    protected void writeBackground(Element node, SheetModel sheet) {
        if(!objectWriter.writeBackgroundFill(sheet.getFillId(), 268435479, sheet.getFillRef(), node)) {
            node.detach();
        }
    }
    
    /**
     * Writes the transition element, which is always created. The speed starts from the brightness
     * level and is replaced when a duration is set: 500 or less gives 2, 501 to 750 gives 1, and
     * longer gives 0. For example, 600 selects speedNames[1]. An index outside speedNames writes
     * no speed attribute.
     */
    protected void writeTransition(Element node, SheetModel sheet) {
        Element node1 = UofXmlHelper.createElementWithAttr(node, "切换", "p0058", "效果 速度");
        if(sheet.getTransition() > 0) {
            writeTransitionEffect(sheet, node1);
        }
        int i = sheet.getBrightLevel();
        int speed = sheet.getTransitionDuration();
        if(speed > 0) {
            if(speed <= 500) {
                i = 2;
            } else if(speed <= 750) {
                i = 1;
            } else {
                i = 0;
            }
        }
        if(i >= 0 && i < UofConstants.speedNames.length) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0058", "速度", UofConstants.speedNames[i]);
        }
        // A sound element is written only for a sound index above 0. The index goes both to the
        // preset lookup and to writeSound, which writes the custom sound attributes.
        i = sheet.getTransitionSound();
        if(i > 0) {
            Element node2 = UofXmlHelper.createElementWithAttr(node1, "声音", "p0061", "预定义声音 自定义声音 是否循环播放");
            writeSoundPreset(node2, i);
            writeSound(presentation, node2, i, sheet);
        }
        Element node3 = UofXmlHelper.createElement(node1, "方式", "p0062");
        Element node4 = UofXmlHelper.createElement(node3, "单击鼠标", "p0065");
        // The click flag is always written. The interval element appears only for auto-advance,
        // and the advance time is divided by 1000 with integer division, so 2500 becomes 2.
        node4.addText(sheet.isAdvanceOnClick() ? "true" : "false");
        if(sheet.isAutoAdvance()) {
            node4 = UofXmlHelper.createElement(node3, "时间间隔", "p0066");
            node4.addText(NameUtils.toTimeText(sheet.getAdvanceTime() / 1000));
        }
    }
    
    /**
     * Chooses the transition effect name from the transition type and a direction read from
     * getColorOpacity, using nested switches that give an index into transitionEffects. Types 6,
     * 11, 12 and 19 ignore direction. Any pair that is not listed keeps transitionEffects[0]; for
     * example, type 4 with direction 5 gives index 37, and type 3 with direction 7 falls back to
     * index 0.
     */
    private void writeTransitionEffect(SheetModel sheet, Element node1) {
        int type = sheet.getTransition();
        int direction = sheet.getColorOpacity();
        
        String effectName = UofConstants.transitionEffects[0];
        switch(type) {
            case 1:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[17]; break;
                    case 1: effectName = UofConstants.transitionEffects[18]; break;
                }
            break;
            case 2:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[20]; break;
                    case 1: effectName = UofConstants.transitionEffects[21]; break;
                }
            break;
            case 3:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[23]; break;
                    case 1: effectName = UofConstants.transitionEffects[24]; break;
                    case 2: effectName = UofConstants.transitionEffects[25]; break;
                    case 3: effectName = UofConstants.transitionEffects[26]; break;
                }
            break;
            case 4:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[54]; break;
                    case 1: effectName = UofConstants.transitionEffects[55]; break;
                    case 2: effectName = UofConstants.transitionEffects[56]; break;
                    case 3: effectName = UofConstants.transitionEffects[57]; break;
                    case 4: effectName = UofConstants.transitionEffects[36]; break;
                    case 5: effectName = UofConstants.transitionEffects[37]; break;
                    case 6: effectName = UofConstants.transitionEffects[38]; break;
                    case 7: effectName = UofConstants.transitionEffects[39]; break;
                }
            break;
            case 5:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[32]; break;
                    case 1: effectName = UofConstants.transitionEffects[33]; break;
                    case 2: effectName = UofConstants.transitionEffects[34]; break;
                    case 3: effectName = UofConstants.transitionEffects[35]; break;

                }
            break;
            case 6:
                effectName = UofConstants.transitionEffects[59];
            break;
            case 7:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[27]; break;
                    case 1: effectName = UofConstants.transitionEffects[28]; break;

                }
            break;
            case 8:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[29]; break;
                    case 1: effectName = UofConstants.transitionEffects[30]; break;
                    case 2: effectName = UofConstants.transitionEffects[31]; break;
                    case 3: effectName = UofConstants.transitionEffects[3]; break;
                    case 4: effectName = UofConstants.transitionEffects[4]; break;
                }
            break;
            case 9:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[40]; break;
                    case 1: effectName = UofConstants.transitionEffects[41]; break;
                    case 2: effectName = UofConstants.transitionEffects[42]; break;
                    case 3: effectName = UofConstants.transitionEffects[43]; break;
                    case 4: effectName = UofConstants.transitionEffects[44]; break;
                    case 5: effectName = UofConstants.transitionEffects[45]; break;
                    case 6: effectName = UofConstants.transitionEffects[46]; break;
                    case 7: effectName = UofConstants.transitionEffects[47]; break;
                }
            break;
            case 10:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[9]; break;
                    case 1: effectName = UofConstants.transitionEffects[10]; break;
                    case 2: effectName = UofConstants.transitionEffects[11]; break;
                    case 3: effectName = UofConstants.transitionEffects[12]; break;
                    case 4: effectName = UofConstants.transitionEffects[13]; break;
                    case 5: effectName = UofConstants.transitionEffects[14]; break;
                    case 6: effectName = UofConstants.transitionEffects[15]; break;
                    case 7: effectName = UofConstants.transitionEffects[16]; break;
                }
            break;
            case 11:
                effectName = UofConstants.transitionEffects[60];
            break;
            case 12:
                effectName = UofConstants.transitionEffects[19];
            break;
            case 13:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[5]; break;
                    case 1: effectName = UofConstants.transitionEffects[6]; break;

                }
            break;
            case 14:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[2]; break;
                    case 1: effectName = UofConstants.transitionEffects[1]; break;
                }
            break;
            case 15:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[49]; break;
                    case 1: effectName = UofConstants.transitionEffects[61]; break;
                    case 2: effectName = UofConstants.transitionEffects[48]; break;
                }
            break;
            case 16:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[49]; break;
                    case 1: effectName = UofConstants.transitionEffects[50]; break;
                    case 2: effectName = UofConstants.transitionEffects[51]; break;
                    case 3: effectName = UofConstants.transitionEffects[52]; break;
                    case 4: effectName = UofConstants.transitionEffects[53]; break;
                }
            break;
            case 17:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[7]; break;
                    case 1: effectName = UofConstants.transitionEffects[8]; break;
                }
            break;
            case 18:
                switch(direction) {
                    case 0: effectName = UofConstants.transitionEffects[62]; break;
                    case 1: effectName = UofConstants.transitionEffects[63]; break;
                    case 2: effectName = UofConstants.transitionEffects[22]; break;
                }
            break;
            case 19:
                effectName = UofConstants.transitionEffects[58];
            break;
       }

        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0058", "效果", effectName);
    }

    /**
     * Returns null for a negative index or 0x7fffffff. Otherwise it fetches colour-scheme record
     * 36 at that index, writes it with colorSchemeTypes[1] under a new id and returns that id.
     * When the map already holds an id for the index, that id is returned with nothing written,
     * and a missing record yields null.
     */
    protected String getColorSchemeRef(int i, String styleName, int[] ai) {
        if(i >= 0 && i != 0x7fffffff) {
            String id = null;
            if(colorSchemeIds == null) {
                colorSchemeIds = new HashMap<>();
                ColorPalette sheet = (ColorPalette)this.recordSet.getObject(36, i);
                if(sheet != null) {
                    id = NameUtils.makeId(nameCounter++);
                    writeColorScheme(sheet, id, UofConstants.colorSchemeTypes[1], null, styleName, ai);
                }
            } else {
                id = (String)colorSchemeIds.get(i);
                if(id == null) {
                    ColorPalette sheet = (ColorPalette)this.recordSet.getObject(36, i);
                    if(sheet != null) {
                        id = NameUtils.makeId(nameCounter++);
                        writeColorScheme(sheet, id, UofConstants.colorSchemeTypes[1], null, styleName, ai);
                    }
                }
            }
            return id;
        } else {
            return null;
        }
    }
    
    /**
     * getMappedColors must return at least eight entries. Each non-null entry from 0 to 7 becomes
     * its own child element in hex form, and null entries are skipped. A non-null styleName makes
     * the set registered under that name in masterElements the current colorSchemeSet, which
     * persists for later calls.
     */
    protected void writeColorScheme(ColorPalette sheet, String id, String type, String nodeName, String styleName, int[] ai) {
        Color[] colors = sheet.getMappedColors(ai);
        if(styleName != null) {
            colorSchemeSet = (Element)masterElements.get(styleName);
        }
        Element node = UofXmlHelper.createElementWithAttr(colorSchemeSet, "配色方案", "p0008", "标识符 名称 类型");
        UofXmlHelper.addAttributeIfNotEmpty(node, "p0008", "标识符", id);
        // The name attribute is added only when a name is given; all current callers pass null.
        if(nodeName != null) {
        UofXmlHelper.addAttributeIfNotEmpty(node, "p0008", "名称", nodeName);
        }
        UofXmlHelper.addAttributeIfNotEmpty(node, "p0008", "类型", type);
        Element node1;
        if(colors[0] != null) {
            node1 = UofXmlHelper.createElement(node, "背景色", "p0009");
            node1.addText(NameUtils.toHexColor(colors[0]));
        }
        if(colors[1] != null) {
            node1 = UofXmlHelper.createElement(node, "文本和线条", "p0010");
            node1.addText(NameUtils.toHexColor(colors[1]));
        }
        if(colors[2] != null) {
            node1 = UofXmlHelper.createElement(node, "阴影", "p0011");
            node1.addText(NameUtils.toHexColor(colors[2]));
        }
        if(colors[3] != null) {
            node1 = UofXmlHelper.createElement(node, "标题文本", "p0012");
            node1.addText(NameUtils.toHexColor(colors[3]));
        }
        if(colors[4] != null) {
            node1 = UofXmlHelper.createElement(node, "填充", "p0013");
            node1.addText(NameUtils.toHexColor(colors[4]));
        }
        if(colors[5] != null) {
            node1 = UofXmlHelper.createElement(node, "强调", "p0014");
            node1.addText(NameUtils.toHexColor(colors[5]));
        }
        if(colors[6] != null) {
            node1 = UofXmlHelper.createElement(node, "强调和超级链接", "p0015");
            node1.addText(NameUtils.toHexColor(colors[6]));
        }
        if(colors[7] != null) {
            node1 = UofXmlHelper.createElement(node, "强调和尾随超级链接", "p0016");
            node1.addText(NameUtils.toHexColor(colors[7]));
        }
    }
    
    /**
     * Writes a notes element with the notes page's object styles and a background, which
     * writeBackground removes if nothing was filled.
     */
    protected void writeNotes(Element node, ShapeCollection notesShapes) {
        Element node1 = UofXmlHelper.createElementWithAttr(node, "幻灯片备注", "p0054", "备注母版引用");
        objectWriter.writeObjectStyle(notesShapes, 2, node1);
        Element node2 = UofXmlHelper.createElement(node1, "背景", "p0057");
        writeBackground(node2, notesShapes);
    }
    
    /**
     * Writes the master set. For each master grid it sets the object writer's slot index, using
     * the same base + 9 rule as writeTextStyle so that object styles and text styles point at the
     * same records. It then writes the grid's text style, writes free-standing non-placeholder
     * shapes, and emits master elements. The handout and notes masters follow, each with a newly
     * generated id.
     */
    protected void writeMasters(Element node) {
        Element node1 = UofXmlHelper.createElement(node, "母版集", "p0035");
        // A new map is created here, so writeMaster and writeColorScheme calls are valid only
        // after this point.
        masterElements = new HashMap<>();
        int count = presentation.getObjectCount();
        int masters[] = presentation.getObjectIds();
        PresentationSlide[] slides = presentation.getSlides();
        for(int i = 0; i < count; ++i) {
            GridKey grid = presentation.getGridKey(masters[i]);
            objectWriter.slotIndex = grid.getBaseIndex();
            int key = grid.getTypeCode();
            boolean osTitleStyle = !ShapeUtil.isSystemType(key) || grid.isCustomSlot();
            if(osTitleStyle) {
                objectWriter.slotIndex += 9;
            }
            String layoutName = grid.getName();
            objectWriter.context = grid;
            String styleRef = writeTextStyle(grid);
            ISolidObject[] objects = grid.getChildren();
            if(objects != null)  {
                ISolidObject shape;
                objectWriter.context = grid;
                for(int j = 0; j < objects.length; ++j) {
                    shape = objects[j];
                    // Only top-level shapes that are not placeholders are written here. Object
                    // types 22 and 21 go through the text-shape writer; a null result from either
                    // writer is not finished.
                    if(shape.getParentObject() == null && !shape.isHolder()) {
                        objectWriter.writeShapeHeader(shapeTag, node1);
                        Element node2;
                        int key1 = shape.getObjectType();
                        if(key1 == 22 || key1 == 21)  {
                            node2 = objectWriter.writeTextShape(shape);
                        } else {
                            node2 = objectWriter.writeShape(shape);
                        }
                        if(node2 != null)  {
                            objectWriter.finishShape(node2);
                        }
                    }
                }
            }
            // With slides present, each child layout that does not support text editing becomes a
            // master element carrying the grid's name and text style. For example, a grid with
            // three children, one of which supports text editing, yields two master elements.
            // Without slides, the grid itself is written once.
            if(slides != null && slides.length > 0) {
                int childIds[] = grid.getChildIds();
                for(int k = 0; k < childIds.length; ++k) {
                    LayoutBase layout = presentation.getFlatObject(childIds[k]);
                    if(!((SlideLayout)layout).supportsTextEdit()) {
                        writeMaster(node1, layout, NameUtils.makeRef(UofConstants.refPrefixes[1], layout.getId()), UofConstants.masterTypes[0], layoutName, styleRef);
                    }
                }
            } else {
                writeMaster(node1, grid, NameUtils.makeRef(UofConstants.refPrefixes[1], grid.getId()), UofConstants.masterTypes[0], layoutName, styleRef);
            }
        }

        // The handout and notes masters receive generated ids instead of refPrefixes[1]
        // references, and they have no name or text style.
        ChartSelector handoutMaster = presentation.getCurrentObject();
        if(handoutMaster != null)  {
            writeMaster(node1, handoutMaster, NameUtils.makeId(nameCounter++), UofConstants.masterTypes[2], null, null);
        }
        PageTemplate notesMaster = presentation.getActiveObject();
        if(notesMaster != null) {
            writeMaster(node1, notesMaster, NameUtils.makeId(nameCounter++), UofConstants.masterTypes[3], null, null);
        }
    }

    /**
     * Creates one master element and its own colour-scheme set, registers that set in
     * masterElements under the master id, and makes it current so the schemes written next land
     * inside it. The layout's palettes are written as colorSchemeTypes[0] first. Its selected
     * scheme is then written through getColorSchemeRef, and the layout's palette becomes current
     * only after that, before the object styles are written.
     */
    protected void writeMaster(Element node, LayoutBase layout, String id, String type, String name, String textStyleRef) {
        Element node1 = UofXmlHelper.createElementWithAttr(node, "母版", "p0036", "标识符 名称 类型 页面设置引用 配色方案引用 页面版式引用 文本式样引用");
        colorSchemeSet = UofXmlHelper.createElement(node1, "配色方案集", "p0007");
        masterElements.put(id, colorSchemeSet);
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0036", "标识符", id);
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0036", "名称", name);
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0036", "类型", type);
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0036", "页面设置引用", pageSettingId);
        writeColorSchemes(layout);
        String colorSchemeId = getColorSchemeRef(layout.getColorSchemeIndex(), null, layout.getColorValues());
        currentStyleSheet = layout.getPalette();
        if(colorSchemeId != null) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0036", "配色方案引用", colorSchemeId);
        }
        if(textStyleRef != null) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0036", "文本式样引用", textStyleRef);
        }
        objectWriter.writeObjectStyle(layout, 2, node1);
        Element node2;
        // For slide and title layouts, the parent master's background is written first, with the
        // object context switched to the master and then back to the layout. Such layouts
        // therefore produce two background elements, each dropped if empty.
        if(layout.isSlideLayout() || layout.isTitleSlideLayout()) {
            GridKey sheet = ((SlideLayout)layout).getMaster();
            objectWriter.context = sheet;
            node2 = UofXmlHelper.createElement(node1, "背景", "p0057");
            writeBackground(node2, sheet);
            objectWriter.context = layout;
        }
        node2 = UofXmlHelper.createElement(node1, "背景", "p0057");
        writeBackground(node2, layout);
        // Plain layouts write animations only when they have their own timeline. Slide and title
        // layouts also write them when their master has an animation list, because writeAnimations
        // includes the master's effects for them.
        if(!layout.isSlideLayout() && !layout.isTitleSlideLayout()) {
            if(layout.getTimeline() != null) {
                writeAnimations(node1, layout);
            }
        } else if(layout.getTimeline() != null || ((SlideLayout)layout).getMaster().getAnimationList() != null) {
            writeAnimations(node1, layout);
        }
    }

    /**
     * Generates pageSettingId and writes the paper size as the page width and the row count, each
     * divided by 1000 with integer division; for example, 960000 becomes "960". The page number
     * format is written unless it is empty or equals "decimal-in-dash", and any exception from
     * that lookup is ignored, leaving the paper element in place.
     */
    protected void writePageSetup(Element node) {
        Element pageSetup = UofXmlHelper.createElementWithAttr(node, "页面设置", "p0002", "标识符 名称");
        pageSettingId = NameUtils.makeId(nameCounter++);
        UofXmlHelper.addAttributeIfNotEmpty(pageSetup, "p0002", "标识符", pageSettingId);
        Element paper = UofXmlHelper.createElementWithAttr(pageSetup, "纸张", "p0003", "宽度 高度 纸型");
        UofXmlHelper.addAttributeIfNotEmpty(paper, "u", "宽度", Integer.toString(presentation.getPageWidth() / 1000));
        UofXmlHelper.addAttributeIfNotEmpty(paper, "u", "高度", Integer.toString(presentation.getRowCount() / 1000));
        try {
            String s = NameUtils.getPageNumberFormat(presentation.getPageFormatCode());
            if(ColorParser.hasText(s) && !"decimal-in-dash".equals(s)) {
                Element node2 = UofXmlHelper.createElement(pageSetup, "页码格式", "p0005");
                UofXmlHelper.addTextIfNotEmpty(node2, s);
            }
        }
        catch(Exception e) {}
    }
    
    /**
     * Writes every palette of the layout, each with a new id and colorSchemeTypes[0], into the
     * current colorSchemeSet. The palette array must not be null.
     */
    protected void writeColorSchemes(LayoutBase layout) {
        ColorPalette palettes[] = layout.getColorPalettes();
        for(int i = 0; i < palettes.length; ++i) {
            String id = NameUtils.makeId(nameCounter++);
            writeColorScheme(palettes[i], id, UofConstants.colorSchemeTypes[0], null, null, null);
        }
    }
    
    /**
     * View modes 0, 3, 5, 7, 8 and 9 map in order to lastViewTypes[0] to [5]. Every other mode
     * shares the default branch with mode 0.
     */
    protected void writeLastView(Element node) {
        Element node1 = UofXmlHelper.createElementWithAttr(node, "最后视图", "p0136", "类型");
        switch(presentation.getViewMode()) {
        default:
        case 0:
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p", "类型", UofConstants.lastViewTypes[0]);
            break;

        case 3:
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p", "类型", UofConstants.lastViewTypes[1]);
            break;

        case 5:
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p", "类型", UofConstants.lastViewTypes[2]);
            break;

        case 7:
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p", "类型", UofConstants.lastViewTypes[3]);
            break;

        case 8:
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p", "类型", UofConstants.lastViewTypes[4]);
            break;

        case 9:
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p", "类型", UofConstants.lastViewTypes[5]);
            break;
        }
    }
    
    /**
     * Writes the display scale only when the grid is hidden and the value lies between 10 and 200
     * inclusive. For example, 75 is written as "75", and 5 writes nothing.
     */
    protected void writeDisplayScale(Element node) {
        int i = presentation.getRowCount2();
        if(!presentation.isShowGrid() && i >= 10 && i <= 200) {
            Element node1 = UofXmlHelper.createElement(node, "显示比例", "p0020");
            UofXmlHelper.addTextIfNotEmpty(node1, Integer.toString(i));
        }
    }
    
    /**
     * Writes the show settings. Each custom show j gets a reference built from refPrefixes[3] and
     * j, and the show at the shadow index becomes the selected reference. A show keeps only the
     * slide ids the presentation still contains; a show with none left is not written but still
     * uses its position j.
     */
    protected void writeShowSettings(Element node) {
        Element node1 = UofXmlHelper.createElement(node, "放映设置", "p0021");
        ItemList list = presentation.getItemList();
        String ref = null;
        if(list != null && list.getCount() > 0) {
            Item items[] = list.getItems();
            int i = presentation.getShadowIndex();
            for(int j = 0; j < items.length; ++j) {
                String seqRef = NameUtils.makeRef(UofConstants.refPrefixes[3], j);
                String name = items[j].getName();
                if(i == j) {
                    ref = seqRef;
                }
                int[] slides = items[j].getSlideIds();
                IntList slideIds = new IntList();
                for(int k = 0; k < slides.length; ++k) {
                    if(presentation.indexOfId(slides[k]) != - 1) {
                        slideIds.add(slides[k]);
                    }
                }
                
                int[] ids = slideIds.toArray();
                if(ids != null && ids.length > 0)  {
                    writeSlideSequence(node1, ids, seqRef, name, true);
                }
            }
        }
        // Fill type 1 selects a range. The first and last positions come from the offsets minus
        // the selection index; for example, start number 1 with offsets 2 and 5 gives slides 1 and
        // 4. The range sequence is written only when both offsets are positive and both slides
        // exist, yet the reference becomes refPrefixes[7] either way. Fill type 0 clears the
        // reference, and other values keep the custom-show reference.
        int rangeMode = presentation.getFillType();
        if(rangeMode == 1) {
            int offset = presentation.getSelectionIndex();
            int firstIndex = presentation.getOffsetX();
            int lastIndex = presentation.getOffsetY();
            PresentationSlide slide = presentation.getSlide(firstIndex - offset);
            PresentationSlide lastSlide = presentation.getSlide(lastIndex - offset);
            if(firstIndex > 0 && lastIndex > 0 && slide != null && lastSlide != null)  {
                writeSlideSequence(node1, new int[] {
                    slide.getId(), lastSlide.getId()
                }, UofConstants.refPrefixes[7], null, false);
            }
            ref = UofConstants.refPrefixes[7];
        } else if(rangeMode == 0) {
            ref = null;
        }
        writeShowOptions(node1, ref, null);
    }

    /**
     * The order element appears only when a reference is given. The loop, manual, animation,
     * on-top and pen-colour elements are always written, in that order.
     */
    protected void writeShowOptions(Element node, String ref, String name) {
        if(ref != null) {
            Element node1 = UofXmlHelper.createElementWithAttr(node, "放映顺序", "p0023", "名称 序列引用");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0023", "名称", name);
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0023", "序列引用", ref);
        }
        Element node2 = UofXmlHelper.createElement(node, "循环放映", "p0025");
        UofXmlHelper.addTextIfNotEmpty(node2, presentation.isUnderline() ? "true" : "false");
        node2 = UofXmlHelper.createElement(node, "手动方式", "p0027");
        UofXmlHelper.addTextIfNotEmpty(node2, presentation.isGlow() ? "true" : "false");
        node2 = UofXmlHelper.createElement(node, "放映动画", "p0030");
        UofXmlHelper.addTextIfNotEmpty(node2, presentation.isOutline() ? "true" : "false");
        node2 = UofXmlHelper.createElement(node, "前端显示", "p0031");
        UofXmlHelper.addTextIfNotEmpty(node2, presentation.getDirection() == 1 ? "true" : "false");
        node2 = UofXmlHelper.createElement(node, "绘图笔颜色", "p0139");
        UofXmlHelper.addTextIfNotEmpty(node2, NameUtils.toHexColor(presentation.getFillColor()));
    }

    /**
     * Writes a sequence whose text joins the slide references with single spaces and no trailing
     * space. Each id is turned into its current position through indexOfId before the
     * refPrefixes[0] prefix is applied, so two ids at positions 0 and 3 give two references
     * separated by one space.
     */
    protected void writeSlideSequence(Element node, int[] ids, String ref, String name, boolean custom) {
        Element node1 = UofXmlHelper.createElementWithAttr(node, "幻灯片序列", "p0022", "标识符 名称 自定义");
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0022", "标识符", ref);
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0022", "名称", name);
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0022", "自定义", Boolean.toString(custom));

        int count = ids.length;
        for(int i = 0; i < count; ++i) {
            if(i < count - 1) {
                UofXmlHelper.addTextIfNotEmpty(node1, NameUtils.makeRef(UofConstants.refPrefixes[0], presentation.indexOfId(ids[i])) + " ");
            } else {
                UofXmlHelper.addTextIfNotEmpty(node1, NameUtils.makeRef(UofConstants.refPrefixes[0], presentation.indexOfId(ids[i])));
            }
        }
    }
    
    /**
     * Codes above 102 all map to layoutTypesExt[6]. Listed codes map to layoutTypes, with 0 and
     * 101 sharing an entry and 1 and 102 sharing another. Code 16 and any unlisted code return
     * null, which makes writePageFormat write nothing.
     */
    public String getLayoutType(LayoutRecord layout) {
        int type = layout.getCode();
        if(type > 102) {
            return UofConstants.layoutTypesExt[6];
        }
        switch(type) {
        default:
            return null;

        case 16:
            return null;

        case 7:
            return UofConstants.layoutTypes[0];

        case 0:
        case 101:
            return UofConstants.layoutTypes[1];

        case 1:
        case 102:
            return UofConstants.layoutTypes[2];

        case 8:
            return UofConstants.layoutTypes[3];

        case 18:
            return UofConstants.layoutTypes[4];

        case 17:
            return UofConstants.layoutTypes[5];

        case 15:
            return UofConstants.layoutTypes[6];

        case 9:
            return UofConstants.layoutTypes[7];

        case 10:
            return UofConstants.layoutTypes[8];

        case 11:
            return UofConstants.layoutTypes[9];

        case 13:
            return UofConstants.layoutTypes[10];

        case 14:
            return UofConstants.layoutTypes[11];
        }
    }

    /**
     * Lets base-class writing use whichever palette the current step selected; it returns null
     * until the first palette is assigned.
     */
    @Override
    protected ColorPalette getStyleSheet() {
        return currentStyleSheet;
    }

    /**
     * The slide-level header and footer element is always written. The handout and notes element
     * is added only when a notes master exists, and its flags come from that master.
     */
    private void writeHeaderFooter(Element node) {
        Element hfs = UofXmlHelper.createElement(node, "页眉页脚集", "p0140");
        Element hf = UofXmlHelper.createElementWithAttr(hfs, "幻灯片页眉页脚", "p0141", "是否显示日期和时间 是否显示页脚 是否自动更新日期和时间 是否显示幻灯片编号 标题幻灯片中不显示");
        writeHeaderFooterItem(hf, null);
        if(presentation.getActiveObject() != null) {
            hf = UofXmlHelper.createElementWithAttr(hfs, "讲义和备注页眉页脚", "p0142", "是否显示日期和时间 是否显示页脚 是否自动更新日期和时间 是否显示页眉 是否显示页码");
            writeHeaderFooterItem(hf, presentation.getActiveObject());
        }
    }

    /**
     * With no sheet, the flags come from the presentation, and each attribute is added only when
     * it is true; the title-slide exclusion is written when getAutoFit is false. The date text and
     * footer text elements appear only for non-empty strings.
     */
    private void writeHeaderFooterItem(Element element, SheetModel sheet) {
        Element ele;
        if(sheet == null) {
            if(presentation.isPrintable()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0141", "是否显示日期和时间", "true");
            }
            if(presentation.showFooter()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0141", "是否显示页脚", "true");
            }
            if(presentation.autoUpdateDateTime()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0141", "是否自动更新日期和时间", "true");
            }
            if(presentation.isGrouped()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0141", "是否显示幻灯片编号", "true");
            }
            if(!presentation.getAutoFit()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0141", "标题幻灯片中不显示", "true");
            }
            String dateText = presentation.getDateTimeText();
            if(dateText != null && dateText.length() > 0) {
                ele = UofXmlHelper.createElement(element, "日期和时间字符串", "p0161");
                UofXmlHelper.addTextIfNotEmpty(ele, dateText);
            }
            String footerText = presentation.getDescription();
            if(footerText != null && footerText.length() > 0) {
                ele = UofXmlHelper.createElement(element, "页脚", "p0162");
                UofXmlHelper.addTextIfNotEmpty(ele, footerText);
            }
        }
        else {
            // Sheets of any category other than 3 return here, leaving the element without
            // attributes or children.
            if(sheet.getCategory() != 3) {
                return;
            }
            if(sheet.isFooterVisible()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0142", "是否显示页脚", "true");
            }
            if(sheet.isFooterVisible()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0142", "是否显示页眉", "true");
            }
            if(sheet.isPageNumberShown()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0142", "是否显示页码", "true");
            }
            if(sheet.isDateShown()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0142", "是否显示日期和时间", "true");
            }
            if(sheet.isAutoUpdateDate()) {
                UofXmlHelper.addAttributeIfNotEmpty(element, "p0142", "是否自动更新日期和时间", "true");
            }
            String footerText = sheet.getHeaderText();
            if(footerText != null && footerText.length() > 0) {
                ele = UofXmlHelper.createElement(element, "页眉", "p0163");
                UofXmlHelper.addTextIfNotEmpty(ele, footerText);
            }
            footerText = sheet.getFooterText();
            if(footerText != null && footerText.length() > 0) {
                ele = UofXmlHelper.createElement(element, "页脚", "p0164");
                UofXmlHelper.addTextIfNotEmpty(ele, footerText);
            }
        }
    }

    /**
     * Collects a sheet's animation effects under a new element. Slide and title layouts first add
     * their master's effects, skipping those whose shape is a placeholder, and then every sheet
     * adds its own effects with no such filter. Shape names come from objectWriter.nameMap by
     * object id, so the objects need names there before this runs. The element is removed when it
     * ends up empty.
     */
    private void writeAnimations(Element node, SheetModel sheet) {
        Element node1 = UofXmlHelper.createElement(node, "动画", "p0042");
        if(sheet.isSlideLayout() || sheet.isTitleSlideLayout()) {
            AnimationScheme scheme = ((SlideLayout)sheet).getMaster().getAnimationList().getScheme();
            Vector effects = scheme.getEffects();
            int count = effects.size();
            for(int i = 0; i < count; ++i) {
                ISolidObject shape = (ShapeObject)recordSet.getObject(49, scheme.getObjectId(i));
                if(!shape.isHolder()) {
                    writeAnimation(node1, (AnimationEffect)effects.get(i), (String)objectWriter.nameMap.get(scheme.getObjectId(i)), shape);
                }
            }
        }

        AnimationScheme scheme = sheet.getAnimationList().getScheme();
        Vector effects = scheme.getEffects();
        for(int i=0; i<effects.size(); ++i) {
            ShapeObject shape = (ShapeObject)recordSet.getObject(49, scheme.getObjectId(i));
            writeAnimation(node1, (AnimationEffect)effects.get(i), (String)objectWriter.nameMap.get(scheme.getObjectId(i)), shape);
        }
        if(node1.elements().size() == 0) {
            node.remove(node1);
        }
    }

    /**
     * Writes one animation sequence. The paragraph reference is the shape name followed by
     * "graphc" and the target index, written only when the index is not -1 and the shape exists;
     * for example, name "obj3" with index 2 gives "obj3graphc2". Direction 1 means "with
     * previous", 2 means "after previous" and anything else means "on click".
     */
    private void writeAnimation(Element node, AnimationEffect effect, String name, ISolidObject shape) {
        Element node1 = UofXmlHelper.createElementWithAttr(node, "序列", "p0043", "段落引用 动画对象");
        
        int id = effect.getTargetIndex();
        if(id != -1 && shape != null) {
            StringBuffer buf = new StringBuffer(name);
            buf.append("graphc");
            buf.append(id);
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0043", "段落引用", buf.toString());
        }
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0043", "动画对象", name);
        Element timingNode = UofXmlHelper.createElementWithAttr(node1, "定时", "p0067", "事件 延时 速度 重复 回卷 触发器");
        int type = effect.getDirection();
        String timing = "on click";
        if(type == 1) {
            timing = "with previous";
        } else if(type == 2) {
            timing = "after previous";
        }
        UofXmlHelper.addAttributeIfNotEmpty(timingNode, "p0067", "事件", timing);
        UofXmlHelper.addAttributeIfNotEmpty(timingNode, "p0067", "延时", NameUtils.toTimeText(effect.getStartTime()));
        UofXmlHelper.addAttributeIfNotEmpty(timingNode, "p0067", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        // Easing values 1 to 5 map to repeat counts 2, 3, 4, 5 and 10, values 6 and 7 to the two
        // "until" texts, and any other value to "none".
        type = effect.getEasing();
        timing = "none";
        switch(type) {
        case 1:
            timing = "2";
            break;

        case 2:
            timing = "3";
            break;

        case 3:
            timing = "4";
            break;

        case 4:
            timing = "5";
            break;

        case 5:
            timing = "10";
            break;

        case 6:
            timing = "until next click";
            break;

        case 7:
            timing = "until end of slide";
            break;
        }
        UofXmlHelper.addAttributeIfNotEmpty(timingNode, "p0067", "重复", timing);
        UofXmlHelper.addAttributeIfNotEmpty(timingNode, "p0067", "回卷", String.valueOf(effect.isReverse()));
        // The enhancement, effect and special-attribute elements are always created, even when
        // their writers add nothing to them.
        Element node2 = UofXmlHelper.createElement(node1, "增强", "p0068");
        writeAnimationText(node2, effect);
        
        node2 = UofXmlHelper.createElement(node1, "效果", "p0069");
        writeEffectByType(node2, effect);
        
        node2 = UofXmlHelper.createElement(node1, "特殊动画属性", "p0143");
        writeSpecialAttributes(node2, effect);
    }
    
    /**
     * Loop types 0 and 1 write a colour from the anchor RGB, where the Color(int) constructor
     * ignores the top byte. Type 3 writes hide after play, type 4 writes hide on click, and every
     * other value writes the dim flag.
     */
    private void writeAnimationText(Element node, AnimationEffect effect) {
        Element node1 = UofXmlHelper.createElement(node, "动画播放后", "p0070");
        int data1 = effect.getLoopType();
        if(data1 == 0 || data1 == 1) {
            Element node2 = UofXmlHelper.createElement(node1, "颜色", "p0165");
            UofXmlHelper.addTextIfNotEmpty(node2, NameUtils.toHexColor(new Color(effect.getAnchorRgb())));
        } else if(data1 == 3) {
            Element node2 = UofXmlHelper.createElement(node1, "播放后隐藏", "p0137");
            UofXmlHelper.addTextIfNotEmpty(node2, "true");
        } else if(data1 == 4) {
            Element node2 = UofXmlHelper.createElement(node1, "单击后隐藏", "p0138");
            UofXmlHelper.addTextIfNotEmpty(node2, "true");
        } else {
            Element node2 = UofXmlHelper.createElement(node1, "变暗", "p0166");
            UofXmlHelper.addTextIfNotEmpty(node2, "true");
        }
        node1 = UofXmlHelper.createElementWithAttr(node, "动画文本", "p0071", "发送 间隔 动画形状 相反顺序 组合文本");
        // Split mode 1 means by word, 2 means by letter and any other value means all at once. The
        // interval is written only when autoplay is on.
        int data = effect.getSplitMode();
        String split = "all at once";
        if(data == 1) {
            split = "by word";
        } else if(data == 2) {
            split = "by letter";
        }
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0071", "发送", split);
        if(effect.isAutoPlay()) {
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0071", "间隔", NameUtils.toTimeText(effect.getDelayTime()));
        }
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0071", "动画形状", String.valueOf(effect.isAutoPlay()));
        UofXmlHelper.addAttributeIfNotEmpty(node1, "p0071", "相反顺序", String.valueOf(effect.isLooping()));
        
        // When no sound index is set, a set after-index is moved past the preset range; for
        // example, with N presets, after-index 2 becomes N + 2, which writeSound reads as the
        // third document sound. A final index of 0 or below writes no sound element.
        int sndIndex = effect.getSoundIndex();
        if(sndIndex == -1) {
            int masterIndex = effect.getAfterIndex();
            if(masterIndex != -1) {
                sndIndex = masterIndex + SoundPresets.names.length;
            }
        }
        if(sndIndex > 0) {
            Element node3 = UofXmlHelper.createElementWithAttr(node, "声音", "p0061", "预定义声音 自定义声音 是否循环播放");
            writeSoundPreset(node3, sndIndex);
            writeSound(presentation, node3, sndIndex, null);
        }
    }
    
    /**
     * Only indices below the preset count are looked up in soundPresetNames, so that table must be
     * at least as long as SoundPresets.names. Empty names are not written.
     */
    private void writeSoundPreset(Element node, int index) {
        if(index < SoundPresets.names.length) {
            String s = UofConstants.soundPresetNames[index];
            if(ColorParser.hasText(s)) {
                UofXmlHelper.addAttributeIfNotEmpty(node, "p0061", "预定义声音", s);
            }
        }
    }

    /**
     * Indices 0 and 1 write nothing and return false. Indices below the preset count go to
     * writeCustomSound unchanged. Higher indices select a document sound string at index minus the
     * preset count; for example, N + 1 selects soundNames[1], passed with index 21. A missing
     * array or an out-of-range index returns false.
     */
    private boolean writeSound(DocumentModel doc, Element node, int index, SheetModel sheet) {
        if(index > 1) {
            String[] soundNames = doc.getStringProperties();
            if(index < SoundPresets.names.length) {
                return writeCustomSound(sheet, node, index, null);
            }
            if(null == soundNames || soundNames.length == 0) {
                return false;
            }
            if(index - SoundPresets.names.length < soundNames.length) {
                return writeCustomSound(sheet, node, 21, soundNames[index - SoundPresets.names.length]);
            }
        }
        return false;
    }
    
    /**
     * Negative indices return false. Without a linked name, or for an index of 19 or less, indices
     * 0 and 1 use their preset name as the path, and others build a linked name from
     * OfficeConstants.soundNames. Because writeSound passes 21 together with a name, that name is
     * resolved unchanged. An unresolved path returns false, and the loop flag is written only when
     * a sheet is given, as for transitions. Exceptions are logged and return false.
     */
    private boolean writeCustomSound(SheetModel sheet, Element node, int index, String linkedName) {
        try {
            if(index < 0) { return false; }
            String path = null;
            if(linkedName == null || index <= 19) {
                if(index < 2) {
                    path = UofConstants.soundPresetNames[index];
                } else {
                    linkedName = "/g/z/k/a/".concat(OfficeConstants.soundNames[index]);
                }
            }
            if(linkedName != null) {
                path = objectWriter.resolveSoundPath(null, linkedName, false);
            }
            if(path == null) {
                return false;
            }
            UofXmlHelper.addAttributeIfNotEmpty(node, "p0061", "自定义声音", path);
            if(sheet != null) {
                UofXmlHelper.addAttributeIfNotEmpty(node, "p0061", "是否循环播放", Boolean.toString(sheet.isLuminance()));
            }
            return true;
        }
        catch(Exception e) {
            ObjectLayouter.logException(e);
        }
        return false;
    }
    
    /**
     * Effect types 0, 2 and 1 delegate to the entrance, exit and emphasis writers. Type 3 writes a
     * motion path taken from the shape stored under key 49 at the effect's repeat type, omitted
     * when no shape is found. Any other type leaves the effect element empty.
     */
    private void writeEffectByType(Element node, AnimationEffect effect) {
        Element node1;
        int effectType = effect.getEffectType();
        if(effectType == 0)  {
            node1 = UofXmlHelper.createElement(node, "进入", "p0073");
            writeEntranceEffect(node1, effect);
        } else if(effectType == 2)  {
            node1 = UofXmlHelper.createElement(node, "退出", "p0074");
            writeExitEffect(node1, effect);
        } else if(effectType == 1)  {
            node1 = UofXmlHelper.createElement(node, "强调", "p0075");
            writeEmphasisEffect(node1, effect);
        } else if(effectType == 3) {
            node1 = UofXmlHelper.createElementWithAttr(node, "动作路径", "p0133", "路径");
            ISolidObject shape = (ShapeObject)recordSet.getObject(49, effect.getRepeatType());
            if(shape != null) {
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0133", "路径", objectWriter.getPathString(shape.getShapeByPointer(), true));
            }
        }
    }

    private void writeSpecialAttributes(Element node, AnimationEffect effect) {
        //尺寸
        int sizeType = effect.getFillType();
        // Only fill types 0 to 3 have a size preset; other values write no size element. The three
        // smoothing and flip flags below are always written.
        if(sizeType >= 0 && sizeType <=3) {
            UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "尺寸", "p0144"), UofConstants.sizePresets[sizeType]);
        }

        //是否平稳开始
        UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "是否平稳开始", "p0145"), Boolean.toString(effect.isVisible()));
        //是否平稳结束
        UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "是否平稳结束", "p0146"), Boolean.toString(effect.isEnabled()));
        //是否自动翻转
        UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "是否自动翻转", "p0147"), Boolean.toString(effect.isShrinking()));
        
        // The path-lock, reverse and close flags come from the motion-path shape, so they are
        // written only when one exists for the effect's repeat type.
        ShapeObject shapeObj = (ShapeObject)recordSet.getObject(49, effect.getRepeatType());
        if(shapeObj != null) {
            //路径是否锁定
            UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "路径是否锁定", "p0158"), Boolean.toString(shapeObj.isPathLock()));
            //是否反转路径方向
            UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "是否反转路径方向", "p0159"), Boolean.toString(shapeObj.isPathReverse()));
            //路径是否关闭
            UofXmlHelper.addTextIfNotEmpty(UofXmlHelper.createElement(node, "路径是否关闭", "p0160"), Boolean.toString(shapeObj.isPathClose()));
        }

    }

    /**
     * Writes one entrance effect. Ids above 18 are treated as 0, and negative ids match no case
     * and write nothing. The direction stays "horizontal" when level9 has no listed value; for
     * example, a wipe with level9 5 is written as "horizontal". Cases 2 and 16 carry no speed or
     * direction.
     */
    private void writeEntranceEffect(Element node, AnimationEffect effect) {
        Element node1;
        int effectType = effect.getEffectId();
        int level9 = effect.getLevel9();
        String direction = "horizontal";
        
        if(effectType > 18) {
            effectType = 0;
        }

        switch(effectType) {
        case 0:
            node1 = UofXmlHelper.createElementWithAttr(node, "百叶窗", "p0080", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0080", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "horizontal";
            } else if(level9 == 1) {
                direction = "vertical";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0080", "方向", direction);
            break;

        case 1:
            node1 = UofXmlHelper.createElementWithAttr(node, "擦除", "p0090", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0090", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "from bottom";
            } else if(level9 == 1) {
                direction = "from left";
            } else if(level9 == 2) {
                direction = "from right";
            } else if(level9 == 3) {
                direction = "from top";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0090", "方向", direction);
        break;

        case 2:
            node1 = UofXmlHelper.createElement(node, "出现", "p0081");
        break;

        case 3:
            node1 = UofXmlHelper.createElementWithAttr(node, "飞入", "p0091", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0091", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "from bottom";
            } else if(level9 == 1) {
                direction = "from left";
            } else if(level9 == 2) {
                direction = "from right";
            } else if(level9 == 3) {
                direction = "from top";
            } else if(level9 == 4) {
                direction = "from bottom-left";
            } else if(level9 == 5) {
                direction = "from bottom-right";
            } else if(level9 == 6) {
                direction = "from top-left";
            } else if(level9 == 7) {
                direction = "from top-right";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0091", "方向", direction);
        break;

        case 4:
            node1 = UofXmlHelper.createElementWithAttr(node, "盒状", "p0082", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0082", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0082", "方向", direction);
        break;

        case 5:
            node1 = UofXmlHelper.createElementWithAttr(node, "缓慢进入", "p0092", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0092", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "from bottom";
            } else if(level9 == 1) {
                direction = "from left";
            } else if(level9 == 2) {
                direction = "from right";
            } else if(level9 == 3) {
                direction = "from top";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0092", "方向", direction);
        break;

        case 6:
            node1 = UofXmlHelper.createElementWithAttr(node, "阶梯状", "p0083", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0083", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "left down";
            } else if(level9 == 1) {
                direction = "left up";
            } else if(level9 == 2) {
                direction = "right down";
            } else if(level9 == 3) {
                direction = "right up";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0083", "方向", direction);
        break;

        case 7:
            node1 = UofXmlHelper.createElementWithAttr(node, "菱形", "p0093", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0093", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0093", "方向", direction);
        break;

        case 8:
            // The wheel effect maps level9 0 to 4 to spoke counts 1, 2, 3, 4 and 8, with any other
            // value falling back to the "horizontal" default.
            node1 = UofXmlHelper.createElementWithAttr(node, "轮子", "p0084", "速度 辐射状");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0084", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "1";
            } else if(level9 == 1) {
                direction = "2";
            } else if(level9 == 2) {
                direction = "3";
            } else if(level9 == 3) {
                direction = "4";
            } else if(level9 == 4) {
                direction = "8";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0084", "辐射状", direction);
        break;

        case 9:
            node1 = UofXmlHelper.createElementWithAttr(node, "劈裂", "p0094", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0094", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "horizontal in";
            } else if(level9 == 1) {
                direction = "vertical in";
            } else if(level9 == 2) {
                direction = "horizontal out";
            } else if(level9 == 3) {
                direction = "vertical out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0094", "方向", direction);
        break;

        case 10:
            node1 = UofXmlHelper.createElementWithAttr(node, "棋盘", "p0085", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0085", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "across";
            } else if(level9 == 1) {
                direction = "down";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0085", "方向", direction);
        break;

        case 11:
            node1 = UofXmlHelper.createElementWithAttr(node, "切入", "p0095", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0095", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "from bottom";
            } else if(level9 == 1) {
                direction = "from left";
            } else if(level9 == 2) {
                direction = "from right";
            } else if(level9 == 3) {
                direction = "from top";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0095", "方向", direction);
        break;

        case 12:
            node1 = UofXmlHelper.createElementWithAttr(node, "闪烁一次", "p0086", "速度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0086", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        break;

        case 13:
            node1 = UofXmlHelper.createElementWithAttr(node, "扇形展开", "p0096", "速度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0096", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        break;

        case 14:
            node1 = UofXmlHelper.createElementWithAttr(node, "十字形扩展", "p0087", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0087", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0087", "方向", direction);
        break;

        case 15:
            node1 = UofXmlHelper.createElementWithAttr(node, "随机线条", "p0097", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0097", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "horizontal";
            } else if(level9 == 1) {
                direction = "vertical";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0097", "方向", direction);
        break;

        case 16:
            node1 = UofXmlHelper.createElement(node, "随机效果", "p0088");
        break;

        case 17:
            node1 = UofXmlHelper.createElementWithAttr(node, "向内溶解", "p0098", "速度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0098", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        break;

        case 18:
            node1 = UofXmlHelper.createElementWithAttr(node, "圆形扩展", "p0089", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0089", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0089", "方向", direction);
        break;
        }
    }

    /**
     * Writes one exit effect with the same clamping rules as entrance effects: ids above 18 become
     * 0 and negative ids write nothing. Each case uses its own exit tag, and cases 15 and 17 carry
     * no attributes.
     */
    private void writeExitEffect(Element node, AnimationEffect effect) {
        Element node1;
        int effectType = effect.getEffectId();
        int level9 = effect.getLevel9();
        String direction = "horizontal";

        if(effectType > 18) {
            effectType = 0;
        }

        switch(effectType) {
        case 0:
            node1 = UofXmlHelper.createElementWithAttr(node, "百叶窗", "p0100", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0100", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "horizontal";
            } else if(level9 == 1) {
                direction = "vertical";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0100", "方向", direction);
        break;

        case 1:
            node1 = UofXmlHelper.createElementWithAttr(node, "擦除", "p0110", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0110", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "from bottom";
            } else if(level9 == 1) {
                direction = "from left";
            } else if(level9 == 2) {
                direction = "from right";
            } else if(level9 == 3) {
                direction = "from top";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0110", "方向", direction);
        break;

        case 2:
            // Level9 values 0 to 7 map to the four edge directions followed by the four corner
            // directions.
            node1 = UofXmlHelper.createElementWithAttr(node, "百叶窗", "p0101", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0101", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "to bottom";
            } else if(level9 == 1) {
                direction = "to left";
            } else if(level9 == 2) {
                direction = "to right";
            } else if(level9 == 3) {
                direction = "to top";
            } else if(level9 == 4) {
                direction = "to bottom-left";
            } else if(level9 == 5) {
                direction = "to bottom-right";
            } else if(level9 == 6) {
                direction = "to top-left";
            } else if(level9 == 7) {
                direction = "to top-right";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0101", "方向", direction);
        break;

        case 3:
            node1 = UofXmlHelper.createElementWithAttr(node, "盒状", "p0111", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0111", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0111", "方向", direction);
        break;

        case 4:
            node1 = UofXmlHelper.createElementWithAttr(node, "缓慢移出", "p0102", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0102", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "to bottom";
            } else if(level9 == 1) {
                direction = "to left";
            } else if(level9 == 2) {
                direction = "to right";
            } else if(level9 == 3) {
                direction = "to top";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0102", "方向", direction);
        break;

        case 5:
            node1 = UofXmlHelper.createElementWithAttr(node, "阶梯状", "p0112", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0112", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "left down";
            } else if(level9 == 1) {
                direction = "left up";
            } else if(level9 == 2) {
                direction = "right down";
            } else if(level9 == 3) {
                direction = "right up";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0112", "方向", direction);
        break;

        case 6:
            node1 = UofXmlHelper.createElementWithAttr(node, "菱形", "p0103", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0103", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0103", "方向", direction);
        break;

        case 7:
            node1 = UofXmlHelper.createElementWithAttr(node, "轮子", "p0113", "速度 辐射状");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0113", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "1";
            } else if(level9 == 1) {
                direction = "2";
            } else if(level9 == 2) {
                direction = "3";
            } else if(level9 == 3) {
                direction = "4";
            } else if(level9 == 4) {
                direction = "8";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0113", "辐射状", direction);
        break;

        case 8:
            node1 = UofXmlHelper.createElementWithAttr(node, "劈裂", "p0104", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0104", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "horizontal in";
            } else if(level9 == 1) {
                direction = "vertical in";
            } else if(level9 == 2) {
                direction = "horizontal out";
            } else if(level9 == 3) {
                direction = "vertical out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0104", "方向", direction);
        break;

        case 9:
            node1 = UofXmlHelper.createElementWithAttr(node, "棋盘", "p0114", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0114", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "across";
            } else if(level9 == 1) {
                direction = "down";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0114", "方向", direction);
        break;

        case 10:
            node1 = UofXmlHelper.createElementWithAttr(node, "切出", "p0105", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0105", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "to bottom";
            } else if(level9 == 1) {
                direction = "to left";
            } else if(level9 == 2) {
                direction = "to right";
            } else if(level9 == 3) {
                direction = "to top";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0105", "方向", direction);
        break;

        case 11:
            node1 = UofXmlHelper.createElementWithAttr(node, "闪烁一次", "p0115", "速度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0115", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        break;

        case 12:
            node1 = UofXmlHelper.createElementWithAttr(node, "扇形展开", "p0106", "速度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0106", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        break;

        case 13:
            node1 = UofXmlHelper.createElementWithAttr(node, "十字形扩展", "p0116", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0116", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0116", "方向", direction);
        break;

        case 14:
            node1 = UofXmlHelper.createElementWithAttr(node, "随机线条", "p0107", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0107", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "horizontal";
            } else if(level9 == 1) {
                direction = "vertical";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0107", "方向", direction);
        break;

        case 15:
            node1 = UofXmlHelper.createElement(node, "随机效果", "p0117");
        break;

        case 16:
            node1 = UofXmlHelper.createElementWithAttr(node, "向内溶解", "p0108", "速度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0108", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
        break;

        case 17:
            node1 = UofXmlHelper.createElement(node, "消失", "p0118");
        break;

        case 18:
            node1 = UofXmlHelper.createElementWithAttr(node, "圆形扩展", "p0109", "速度 方向");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0109", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            if(level9 == 0) {
                direction = "in";
            } else if(level9 == 1) {
                direction = "out";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0109", "方向", direction);
        break;
        }
    }

    /**
     * Writes one emphasis effect. Ids above 8, and id 4, are handled as case 0, while negative ids
     * write nothing. Where a case offers preset and custom values, fill type -1 writes the custom
     * value from getOpacityScale and any other fill type writes a preset.
     */
    private void writeEmphasisEffect(Element node, AnimationEffect effect) {
        Element node1;
        int data;
        int effectType = effect.getEffectId();

        if(effectType > 8) {
            effectType = 0;
        } else if(effectType == 4) {
            effectType = 0;
        }

        switch(effectType) {
        case 0:
            node1 = UofXmlHelper.createElementWithAttr(node, "缩放", "p0120", "速度 方向 预定义尺寸 自定义尺寸");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0120", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            // The zoom direction comes from the colour mode: 0 gives horizontal, 1 vertical and 2
            // both. Fill types 0 to 3 pick sizePresets directly, and other non-negative values
            // fall back to sizePresets[0].
            data = effect.getColorMode();
            String direction = "horizontal";
            if(data == 0) {
                direction = "horizontal";
            } else if(data == 1) {
                direction = "vertical";
            } else if(data == 2) {
                direction = "both";
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0120", "方向", direction);
            
            data = effect.getFillType();
            if(data != -1) {
                String sizeStr = UofConstants.sizePresets[0];
                if(data == 0) {
                    sizeStr = UofConstants.sizePresets[0];
                } else if(data == 1) {
                    sizeStr = UofConstants.sizePresets[1];
                } else if(data == 2) {
                    sizeStr = UofConstants.sizePresets[2];
                } else if(data == 3) {
                    sizeStr = UofConstants.sizePresets[3];
                }
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0120", "预定义尺寸", sizeStr);
            } else {
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0120", "自定义尺寸", String.valueOf(effect.getOpacityScale()));
            }
        break;

        case 2:
            node1 = UofXmlHelper.createElementWithAttr(node, "更改线条颜色", "p0121", "速度 颜色");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0121", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            // Both colour-change cases read the colour from getStrokeId as an RGB integer.
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0121", "颜色", NameUtils.toHexColor(new Color(effect.getStrokeId())));
        break;

        case 1:
            node1 = UofXmlHelper.createElementWithAttr(node, "更改填充颜色", "p0124", "速度 颜色");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0124", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0124", "颜色", NameUtils.toHexColor(new Color(effect.getStrokeId())));
        break;

        case 3:
            node1 = UofXmlHelper.createElementWithAttr(node, "更改字号", "p0125", "速度 预定义尺寸 自定义尺寸");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0125", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            
            data = effect.getFillType();
            if(data != -1) {
                String sizeStr = UofConstants.sizePresets[0];
                if(data == 0) {
                    sizeStr = UofConstants.sizePresets[0];
                } else if(data == 1) {
                    sizeStr = UofConstants.sizePresets[1];
                } else if(data == 2) {
                    sizeStr = UofConstants.sizePresets[2];
                } else if(data == 3) {
                    sizeStr = UofConstants.sizePresets[3];
                }
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0125", "预定义尺寸", sizeStr);
            } else {
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0125", "自定义尺寸", String.valueOf(effect.getOpacityScale()));
            }
        break;

        case 5:
            node1 = UofXmlHelper.createElementWithAttr(node, "更改字体颜色", "p0126", "速度 颜色");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0126", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0126", "颜色", NameUtils.toHexColor(new Color(effect.getStrokeId())));
        break;

        case 6:
            node1 = UofXmlHelper.createElementWithAttr(node, "更改字形", "p0122", "字形 期间");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0122", "字形", effect.getText());
            // The font-style case takes its period from the easing value through getDurationText,
            // while the transparency case below uses the timing value.
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0122", "期间", getDurationText(effect.getEasing()));
        break;

        case 7:
            node1 = UofXmlHelper.createElementWithAttr(node, "透明", "p0127", "预定义透明度 自定义透明度 期间");
            data = effect.getFillType();
            // Fill types 0 to 3 become 25, 50, 75 and 100, and any other value except -1 becomes
            // 50.
            if(data != -1) {
                String sizeStr = "50";
                if(data == 0) {
                    sizeStr = "25";
                } else if(data == 1) {
                    sizeStr = "50";
                } else if(data == 2) {
                    sizeStr = "75";
                } else if(data == 3) {
                    sizeStr = "100";
                }
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0127", "预定义透明度", sizeStr);
            } else {
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0127", "自定义透明度", String.valueOf(effect.getOpacityScale()));
            }
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0127", "期间", getDurationText(effect.getTiming()));
        break;

        case 8:
            node1 = UofXmlHelper.createElementWithAttr(node, "陀螺形", "p0123", "速度 顺时针方向 预定义角度 自定义角度");
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0123", "速度", getSpeedText(effect.getTiming(), effect.getEnd()));
            // The spin is clockwise exactly when the group id is 0. The fill type is compared as a
            // float, so 1, 2 and 3 give half, full and two spins, and every other value except -1
            // gives a quarter spin.
            UofXmlHelper.addAttributeIfNotEmpty(node1, "p0123", "顺时针方向", String.valueOf(effect.getGroupId() == 0));
            
            float spin = effect.getFillType();
            if(spin != -1) {
                String angle = "quarter spin";
                if(spin == 1.0f) {
                    angle = "half spin";
                } else if(spin == 2.0f) {
                    angle = "full spin";
                } else if(spin == 3.0f) {
                    angle = "two spins";
                }
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0123", "预定义角度", angle);
            } else {
                UofXmlHelper.addAttributeIfNotEmpty(node1, "p0123", "自定义角度", String.valueOf(effect.getOpacityScale()));
            }
        } 
    }
    
    /**
     * Modes 0 to 4 map to 5.0, 3.0, 2.0, 1.0 and 0.5, mode 5 means until the next click, and 6 or
     * any other value means until the end of the slide.
     */
    private String getDurationText(int durationMode) {
        String durationStr = "until end of slide";
        switch(durationMode) {
        default:
        case 6:
            durationStr = "until end of slide";
        break;
        
        case 5:
            durationStr = "until next click";
        break;
    
        case 0:
            durationStr = "5.0";
        break;
            
        case 1:
            durationStr = "3.0";
        break;
        case 2:
            durationStr = "2.0";
        break;
        case 3:
            durationStr = "1.0";
        break;    
        case 4:
            durationStr = "0.5";
        break;    
        }
        return durationStr;
    }
    
    /**
     * Modes 0 to 4 map straight to the five speed words. Any other mode derives the word from
     * speed: 5 or more is very slow, 0.5 or less is very fast, up to 1 is fast, up to 2 is medium,
     * and below 5 is slow. For example, 1.5 gives "medium". A NaN speed matches no branch and
     * stays "very fast".
     */
    private String getSpeedText(int speedMode, float speed) {
        String speedStr = "very fast";
        if(speedMode == 0) {
            speedStr = "very slow";
        } else if(speedMode == 1) {
            speedStr = "slow";
        } else if(speedMode == 2) {
            speedStr = "medium";
        } else if(speedMode == 3) {
            speedStr = "fast";
        } else if(speedMode == 4) {
            speedStr = "very fast";
        } else {
            if(speed >= 5.0f) {
                speedStr = "very slow";
            } else if(speed <= 0.5f) {
                speedStr = "very fast";
            } else if(speed <= 1.0f && speed > 0.5f) {
                speedStr = "fast";
            } else if(speed <= 2.0f && speed > 1.0f) {
                speedStr = "medium";
            } else if(speed <5.0f && speed > 2.0f) {
                speedStr = "slow";
            }
        }
        return speedStr;
    }
}
