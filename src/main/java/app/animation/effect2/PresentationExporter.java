/*
 * Turns the presentation model into UOF XML elements: masters with text styles, slides with notes,
 * backgrounds, transitions and animation sequences, plus rule entries for page setup, views,
 * header/footers and show settings. export() is the only entry point and calls the writers in a
 * fixed order. Style and rule data go into trees held by the base exporter (stylesRoot, rulesRoot,
 * the colour scheme document). Element content goes under the root built in export(). Later
 * writers read references that earlier ones leave in fields: pageSetupRef, headerFooterRef,
 * notesRef and notesMasterRef. Ids for styles, layouts, colour schemes and header/footers come
 * from the single idCounter, so they never repeat within one export.
 */
package app.animation.effect2;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.uof.export.UofBaseExporter;
import app.drawing.animation.graphics.CachedLayoutEngine;
import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.doc.field.FormatUtils;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.format2.ItemList;
import app.chart.style.ColorPalette;
import app.chart.style.Item;
import app.chart.style.LayoutRecord;
import app.media.sound.preset.SoundList;
import app.shape.ShapeObject;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.model.layout.DefaultMaster;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.ShapeGroup;
import ui.CurveFlags;
import app.text.table.LocaleOptions;
import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;

/**
 * Writes a presentation as UOF XML: content.xml always, plus graphics.xml and objectdata.xml when
 * the layout engine produced them. One instance carries state across the whole export (idCounter,
 * styleContext, currentStyle, loadingStyles, and the references below), so the write methods depend
 * on being called in the order export() uses.
 */
public class PresentationExporter extends UofBaseExporter {

    /** 演示文稿对象 */
    private DocumentModel presentation;

    /** 标识符编号 */
    private int idCounter = 1;

    /**
     * Maps a colour palette index to the colour scheme id already issued for it, so every slide or
     * master using that palette points at one scheme entry; created on first use by colorSchemeRef
     * and cleared in release.
     */
    private HashMap colorSchemeIds;

    /** 当前处理演示文稿元素 */
    private Element presentationElement;

    /** 页面设置引用 */
    private String pageSetupRef;

    /** 页眉页脚集元素 */
    private Element headerFooterSet;

    /** 页面版式集元素 */
    private Element layoutSetElement;

    /** 页眉页脚引用 */
    private String headerFooterRef;

    /** 讲义和备注页眉页脚引用 */
    private String notesRef;

    /** 段落式样集 */
    private Element paragraphStyleSet;

    /** 句式样集 */
    private Element sentenceStyleSet;

    /** 文本式样集 */
    private Element textStyleSet;

    /** 备注母版引用 */
    private String notesMasterRef;

    /** The presentation's document: the store its slides and objects are kept in. */
    private DoorData host;

    /** Lays out the slides' shapes and collects the graphics and object data parts. */
    private CachedLayoutEngine engine;


    /**
     * Takes the attribute table, view info and style helper from the presentation before anything
     * else runs, because the inherited write helpers and the style methods here read attrSet,
     * viewInfo and styleHelper; the base class gets the session root rather than the presentation.
     */
    public PresentationExporter(AppContext2 root,
                                int view,
                                DocumentModel pres,
                                File out,
                                String outDirPath) {
        // The superclass constructor receives the root object of the presentation's session, while
        // the model itself is kept in the presentation field below.
        super(root, view, pres.getSession().getRoot(), out, outDirPath);
        this.presentation = pres;
        this.host = pres.getDocument();
        this.attrSet = pres.getAttrTable();
        this.viewInfo = pres.getViewInfo();
        this.styleHelper = viewInfo.getStyleHelper();

        // initExporter is called only after the presentation-derived fields are assigned, so it
        // already sees them.
        initExporter();
    }

    /**
     * Returns true when all parts were written and false when an exception reached this level;
     * per-slide failures and failures inside the paragraph-style and rule writers are caught lower
     * down, so true can still follow a partial export, while an exception from writeMasters or
     * from writing a file ends here.
     */
    @Override
    public boolean export() {
        try {
            // Base-class preparation runs before any element of this export is created.
            prepareExport();

            // The content document is built in memory and written to disk only at the end, after
            // the engine's own parts.
            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement(new QName("\u6f14\u793a\u6587\u7a3f\u6587\u6863_6C10", slideNs));
            root.add(uofNs);
            root.add(ruleNs);
            root.add(xsiNs);
            root.addAttribute(new QName("schemaLocation", xsiNs),
                    "http://schemas.uof.org/cn/2009/presentation D:\\UOF\\uof2_schema\\\u6f14.xsd");

            // A new engine is created for each export call and given this exporter; every master,
            // slide, background and animation writer below casts it and calls it, so it must exist
            // before writeMasters runs.
            engine = new CachedLayoutEngine(this);

            // Document-level paragraph styles are written in the style context of the first slide;
            // the slide, master and text style writers switch styleContext again later.
            styleContext = presentation.getSlide(0).getStyleRef();
            writeParagraphStyles();
            // The rules must come before masters and slides: writePresentationRules creates
            // layoutSetElement and headerFooterSet and sets pageSetupRef, headerFooterRef and
            // notesRef, and writeMasters then sets notesMasterRef, which writeSlide reads for each
            // notes element.
            writePresentationRules();
            writeMasters(root);
            writeSlides(root);
            finishStyles();
            finishContent();
            // The layout set receives entries only through writeLayout, which adds one only when a
            // slide's layout record maps to a named type; a presentation with no such slide would
            // otherwise leave an empty container, so it is detached.
            if (layoutSetElement.elements().size() == 0) {
                layoutSetElement.detach();
            }
            // The auxiliary set gets the same treatment: removed when nothing was added to it
            // during the export.
            if (auxiliarySetElement.elements().size() == 0) {
                auxiliarySetElement.detach();
            }

            // 输出内嵌数据
            engine.flush();

            // The engine builds its graphics and object data documents while shapes are written; a
            // null document means that part had no content and its file is not created.
            Document graphicsDoc = engine.getGraphicsDoc();
            if (graphicsDoc != null) {
                writeXml(outputDir + File.separator + "graphics.xml", graphicsDoc);
            }

            Document objectDataDoc = engine.getObjectDataDoc();
            if (objectDataDoc != null) {
                writeXml(outputDir + File.separator + "objectdata.xml", objectDataDoc);
            }

            // content.xml is written last; if writing graphics.xml or objectdata.xml throws,
            // content.xml is never written and the method returns false.
            writeXml(outputDir + File.separator + "content.xml", doc);

            return true;
        }
        catch (Exception ex) {
            // The exception is logged and reported as false; files written before the failure are
            // not removed here.
            ObjectLayouter.logException(ex);
            return false;
        }
    }

    /**
     * Writes the document-level paragraph styles. loadingStyles is set for the duration and reset on
     * failure too. A failure is printed and swallowed, so the export carries on with whatever
     * styles were added.
     */
    private void writeParagraphStyles() {
        try {
            loadingStyles = true;

            // currentStyle is set to noStyle so these document-level records are written with no
            // paired style in effect, unlike the second run of a master text style.
            currentStyle = noStyle;

            // The paragraph style set is created once per export here; writeStyle appends every
            // document-level style to it.
            paragraphStyleSet = stylesRoot.addElement(new QName("\u6bb5\u843d\u5f0f\u6837\u96c6_9911", styleNs));
            // First group: records 10 to 17 (i + 9 for i = 1..8) are written under paragraph style
            // type 1 at levels 1..8; for i = 3 the record is 12 at level 3.
            for (int i = 1; i < 9; i++) {
                AttributeSet2 attrs = loadStyle(i + 9);
                writeStyle(paragraphStyleSet, attrs, UofConstants.paragraphStyleTypes[1], i + 9, false, i);
            }

            // Second group: records 1 to 9 under paragraph style type 2; the level equals i except
            // for record 9, which is written at level 0, so i = 4 gives record 4 at level 4 and i
            // = 9 gives record 9 at level 0.
            for (int i = 1; i <= 9; i++) {
                AttributeSet2 attrs = loadStyle(i);
                writeStyle(paragraphStyleSet, attrs, UofConstants.paragraphStyleTypes[2], i, false, i == 9 ? 0 : i);
            }

            // Reset on the normal path; the catch below resets it too, so loadingStyles never
            // stays true after this method.
            loadingStyles = false;
        }
        catch (Exception ex) {
            loadingStyles = false;
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the short array that getAttrs(50, styleId) returns for this record; a missing record
     * yields an empty AttributeSet2 instead of null, so every caller can pass the result straight
     * to writeStyle.
     */
    public AttributeSet2 loadStyle(int styleId) throws Exception {
        short[] buffer = (short[]) attrSet.getAttrs(50, styleId);
        AttributeSet2 attrs;
        // A null buffer means the table has no attributes for this id; the empty set still
        // produces a style element with id, name and type.
        if (buffer != null) {
            attrs = new AttributeSet2(buffer);
        }
        else {
            attrs = new AttributeSet2();
        }
        return attrs;
    }

    /**
     * Appends one paragraph style element to parent, choosing between two element names by
     * isTextStyle, with an id built from styleId and the prefix at index 5, the given name and
     * style type 0. writeAttrs writes the attributes. styleHelper then looks for an existing
     * document style with equal attributes, and a match becomes the base style reference.
     * writeTextFormat0 always runs with the level, receiving that reference or null.
     */
    private void writeStyle(Element parent,
                            AttributeSet2 attrs,
                            String name,
                            int styleId,
                            boolean isTextStyle,
                            int level) throws Exception {
        Element elem;
        if (isTextStyle) {
            elem = parent.addElement(new QName("\u6bb5\u843d\u5f0f\u6837_9905", styleNs));
        }
        else {
            elem = parent.addElement(new QName("\u6bb5\u843d\u5f0f\u6837_9912", styleNs));
        }
        // The id depends only on styleId, so writing the same record twice, as the text style
        // writers can, produces two elements with the same id.
        elem.addAttribute("\u6807\u8bc6\u7b26_4100", NameUtils.formatId(UofConstants.idPrefixes[5], styleId));
        elem.addAttribute("\u540d\u79f0_4101", name);
        elem.addAttribute("\u7c7b\u578b_4102", UofConstants.styleTypeNames[0]);
        // writeAttrs receives null for its third argument and true for its fourth on every
        // paragraph style written here.
        writeAttrs(elem, attrs, null, true);
        // 从文档已有式样中找与该式样属性相同的式样作为基式样
        int index = styleHelper.indexOfStyle(attrs);
        // A negative index and Integer.MAX_VALUE both mean no equal style was found; with a valid
        // index, e.g. 4, the base reference is formatted like the style ids with the same prefix.
        if (index >= 0 && index != Integer.MAX_VALUE) {
            String styleRef = NameUtils.formatId(UofConstants.idPrefixes[5], index);
            if (styleRef != null) {
                elem.addAttribute("\u57fa\u5f0f\u6837\u5f15\u7528_4104", styleRef);
            }
            // The base reference goes to writeTextFormat0 even if formatId returned null, in which
            // case the attribute above was skipped.
            writeTextFormat0(elem, attrs, styleRef, level);
        } else {
            writeTextFormat0(elem, attrs, null, level);
        }
    }

    /**
     * Writes one text style for a master and returns its generated id, or null when any step
     * throws. Each call appends a new text style element with a fresh id; the enclosing set
     * element is created once and reused. The first run writes nine records from styleBegin. The
     * second run depends on whether the key is generic and on whether the presentation has a
     * layout marked for the key's id.
     */
    private String writeTextStyle(GridKey gk) {
        try {
            // loadingStyles and styleContext change for the whole method; styleContext is not put
            // back at the end, and writeMaster sets it again before writing shapes.
            loadingStyles = true;
            styleContext = gk.getStyleRef();

            int baseIndex = gk.getBaseIndex();

            // generic is false only when the layout type is a system type and the key is not
            // customized; a customized system type, or any non-system type, gives true.
            boolean generic = ShapeUtil.isSystemType(gk.getLayoutType()) && !gk.isCustomized() ? false : true;
            // Generic keys read their first run nine records past the base index: baseIndex 20
            // gives styleBegin 29 when generic and 20 otherwise.
            int styleBegin = generic ? baseIndex + 9 : baseIndex;

            // The text style set is created on the first master and shared by all later ones.
            if (textStyleSet == null) {
                textStyleSet = stylesRoot.addElement(new QName("\u6587\u672c\u5f0f\u6837\u96c6_9913", styleNs));
            }
            Element es = textStyleSet.addElement(new QName("\u6587\u672c\u5f0f\u6837_9914", styleNs));
            // The id is taken before any record is written, so a call that fails later still uses
            // up one counter value and returns null.
            String str = NameUtils.makeId(idCounter++);
            es.addAttribute("\u6807\u8bc6\u7b26_9909", str);

            // First run: nine consecutive records from styleBegin at levels 0..8, e.g. styleBegin
            // 29 writes records 29 to 37.
            for (int i = 0; i < 9; ++i) {
                int styleId = styleBegin + i;
                AttributeSet2 attrs = loadStyle(styleId);
                writeStyle(es, attrs, UofConstants.paragraphStyleTypes[0], styleId, true, i);
            }

            // The second run is written in the layout's style context when the key has a layout;
            // otherwise the key's own context stays.
            SlideLayout layout = gk.getLayout();
            if (layout != null) {
                styleContext = layout.getStyleRef();
            }
            if (generic) {
                // Each second-group style at level i is written while currentStyle holds the
                // first-group style of the same level, styleBegin + i.
                for (int i = 0; i < 9; i++) {
                    currentStyle = loadStyle(styleBegin + i);
                    int styleId = baseIndex + i;
                    AttributeSet2 attrs = loadStyle(styleId);
                    writeStyle(es, attrs, UofConstants.paragraphStyleTypes[3], styleId, true, i);
                }
            } else {
                // Non-generic path. Without a matching layout, records 18..26 are written at
                // levels 0..8, each paired with currentStyle styleBegin + level.
                SlideLayout flayout = presentation.findMarkerIn(gk.getId());
                if (flayout == null) {
                    // Level 0 is written before the loop: record 18 paired with styleBegin; the
                    // loop then covers records 19 to 26 at levels 1..8.
                    currentStyle = loadStyle(styleBegin);
                    AttributeSet2 attrs = loadStyle(18);
                    writeStyle(es, attrs, UofConstants.paragraphStyleTypes[3], 18, true, 0);
                    for (int i = 1; i < 9; i++) {
                        currentStyle = loadStyle(styleBegin + i);
                        attrs = loadStyle(18 + i);
                        writeStyle(es, attrs, UofConstants.paragraphStyleTypes[3], 18 + i, true, i);
                    }
                } else {
                    ((CachedLayoutEngine) engine).currentSource = flayout;
                    // With a matching layout, its placeholder children decide the second run; a
                    // layout with no children writes no second run at all.
                    ISolidObject[] objs = flayout.getChildren();
                    if (objs != null) {
                        // Children are visited in array order, and each qualifying placeholder
                        // appends its own records, so two text placeholders without their own
                        // start record both write the same nine records.
                        for (int i = 0; i < objs.length; i++) {
                            ISolidObject so = objs[i];
                            int type = so.getPlaceHolderType();
                            int hsc = so.getHoldDefaultStypeCol();
                            // Only placeholders are considered, meaning a positive placeholder
                            // type, and field-type placeholders are skipped.
                            if (type > 0 && !ShapeUtil.isFieldType(type)) {
                                if (!ShapeUtil.isPictureLike(type)) {
                                    // An hsc of -1 means the placeholder names no start record, so
                                    // baseIndex + 1 is used: baseIndex 20 and hsc -1 write records
                                    // 21 to 28 at levels 1..8, each paired with currentStyle
                                    // styleBegin + level.
                                    int first = hsc == -1 ? baseIndex + 1 : hsc;
                                    for (int j = 1; j < 9; j++) {
                                        int styleId = first + j - 1;
                                        currentStyle = loadStyle(styleBegin + j);
                                        AttributeSet2 attrs = loadStyle(styleId);
                                        writeStyle(es, attrs, UofConstants.paragraphStyleTypes[3], styleId, true, j);
                                    }
                                } else {
                                    currentStyle = loadStyle(styleBegin);
                                    // Picture-like placeholders write one record at level 0,
                                    // paired with styleBegin: hsc itself, or baseIndex when hsc is
                                    // -1.
                                    int styleId = hsc == -1 ? baseIndex : hsc;
                                    AttributeSet2 attrs = loadStyle(styleId);
                                    writeStyle(es, attrs, UofConstants.paragraphStyleTypes[3], styleId, true, 0);
                                }
                            }
                        }
                    }
                }
            }
            // currentStyle and loadingStyles are restored on both the normal and the failing path. A
            // failure is swallowed and returns null, so writeMaster then omits the text style
            // reference.
            currentStyle = noStyle;
            // Both flags are reset before returning, so the master writer that follows starts
            // outside style loading.
            loadingStyles = false;
            return str;
        }
        catch (Exception ex) {
            currentStyle = noStyle;
            loadingStyles = false;
            return null;
        }
    }

    /**
     * Adds the slide set element and writes the slides in array order, passing each one's
     * position; a null slide array leaves the set empty.
     */
    private void writeSlides(Element parent) {
        Element slidesElement = parent.addElement(new QName("\u5e7b\u706f\u7247\u96c6_6C0E", slideNs));

        PresentationSlide[] slides = presentation.getSlides();
        if (slides != null) {
            for (int i = 0; i < slides.length; i++) {
                // A failing slide is logged and skipped, and the loop moves on; elements that
                // slide had already added stay in the output.
                try {
                    writeSlide(slidesElement, slides[i], i);
                }
                catch (Exception ex) {
                    ObjectLayouter.logException(ex);
                }
            }
        }
    }

    /**
     * Writes one slide element, in this order: identity, layout and header/footer references,
     * display flags, colour scheme, shapes, animations, notes, background and transition. pos is
     * the slide's index in the array; it selects the view range and the notes shape collection. It
     * relies on the references set by writePresentationRules and writeMasters.
     */
    private void writeSlide(Element parent,
                            PresentationSlide slide,
                            int pos) throws Exception {
        // styleContext follows the slide for its shapes; the notes branch below switches it to the
        // notes collection and then restores the slide's.
        this.styleContext = slide.getStyleRef();
        Element slideElement = parent.addElement(new QName("\u5e7b\u706f\u7247_6C0F", slideNs));
        // The name comes from the slide title and the id from the slide id with the prefix at
        // index 0; the master reference uses the prefix at index 1, the same one writeMasters uses
        // for master ids.
        slideElement.addAttribute("\u540d\u79f0_6B0B", slide.getTitle());
        slideElement.addAttribute("\u6807\u8bc6\u7b26_6B0A", NameUtils.formatId(UofConstants.idPrefixes[0], slide.getId()));
        // 内容页关联版式
        slideElement.addAttribute("\u6bcd\u7248\u5f15\u7528_6B26", NameUtils.formatId(UofConstants.idPrefixes[1], slide.getLayoutId()));
        // writeLayout adds an entry to the shared layout set only when the slide's layout record
        // maps to a named type, so the reference is optional.
        String layoutRef = writeLayout(slide);
        if (layoutRef != null) {
            slideElement.addAttribute("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27", layoutRef);
        }

        // A slide reporting customized fields reuses the presentation-wide header/footer
        // reference; any other slide gets its own entry through writeSlideHeaderFooter, which
        // falls back to that shared reference only if it throws.
        if (slide.hasCustomizedFields()) {
            if (headerFooterRef != null) {
                slideElement.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15", headerFooterRef);
            }
        } else {
            String slideHeaderFooterRef = writeSlideHeaderFooter(slide);
            if (slideHeaderFooterRef != null) {
                slideElement.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15", slideHeaderFooterRef);
            }
        }

        // Both values are inverted from the model: a hidden slide writes false for the first flag
        // and a hidden background writes false for the second.
        slideElement.addAttribute("\u662f\u5426\u663e\u793a_6B28", slide.isHidden() ? Boolean.FALSE.toString() : Boolean.TRUE.toString());
        slideElement.addAttribute("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A", slide.isBackgroundHidden() ? Boolean.FALSE.toString() : Boolean.TRUE.toString());

        // The view range for this position is found through CurveFlags.rangeIndex; its attribute
        // is written, always as true, only when the range exists and styleHelper reports it
        // visible.
        FtRangeAttr range = (FtRangeAttr) viewInfo.getAttr(CurveFlags.rangeIndex(pos, this.viewInfo));
        if (range != null) {
            if (styleHelper.isOutlineVisible(range)) {
                slideElement.addAttribute("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B", Boolean.TRUE.toString());
            }
        }

        // colorSchemeRef returns null for an unset palette index or an unknown palette, and then
        // the attribute is left out.
        String colorSchemeRef = colorSchemeRef(slide.getStyleIndex(), slide.getColorMap());
        if (colorSchemeRef != null) {
            slideElement.addAttribute("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12", colorSchemeRef);
        }

        ((CachedLayoutEngine) engine).writeShapeInfo(slide, slideElement);

        // Animations are written only when bindings exist and their scheme has at least one effect
        // or any trigger groups are present.
        AnimationItemList items = slide.getBindings();
        if (items != null && (items.getScheme().getEffectCount() > 0 || items.getTriggerGroups() != null)) {
            writeAnimations(slideElement, slide, items);
        }

        // Notes: a shape collection at this position is written as the slide's notes page; without
        // one, a notes element is made only when needsRefresh holds.
        ShapeCollection sc = presentation.getObjectAtIndex(pos);
        if (sc != null) {
            styleContext = sc.getStyleRef();
            // If the collection holds no object of type 12 and needsRefresh is true, the
            // collection's flag is set again to its own current value before the notes are
            // written.
            ISolidObject object = FormatUtils.findFirstObjectOfType(sc, 12, false);
            if (object == null && FormatUtils.needsRefresh(slide, host)) {
                sc.setFlag(sc.getFlagValue());
            }
            // animating is raised around the notes writing only for slides that report
            // isAnimating, and lowered right after.
            if (slide.isAnimating()) {
                animating = true;
            }
            writeSlideNote(slideElement, sc);
            if (slide.isAnimating()) {
                animating = false;
            }
            // The slide's style context is restored after the notes, because background and
            // transition follow.
            styleContext = slide.getStyleRef();
        } else {
            // Without a notes collection, a notes element with a placeholder text box is written
            // when needsRefresh holds; otherwise the slide gets no notes element.
            if (FormatUtils.needsRefresh(slide, host)) {
                Element notesElement = slideElement.addElement(new QName("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D", slideNs));
                // notesMasterRef exists only when a notes template was written as a master, and
                // notesRef only when the notes header/footer entry was created, so either
                // attribute may be absent.
                if (notesMasterRef != null) {
                    notesElement.addAttribute("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D", notesMasterRef);
                }
                if (notesRef != null) {
                    notesElement.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C17", notesRef);
                }
                // A new placeholder is built from the slide's edit object, sized 528 by 432,
                // placed at (96.00001, 456), and written as a text box against the active page
                // template.
                ISolidObject obj = FormatUtils.createPlaceholderObject(slide.getEditObject2(), presentation);
                obj.setSize(528.0F, 432.0F);
                obj.setXY(96.00001F, 456.0F);

                if (slide.isAnimating()) {
                    animating = true;
                }
                ((CachedLayoutEngine) engine).writeTextBox(presentation.getActiveObject(), obj, notesElement);
                if (slide.isAnimating()) {
                    animating = false;
                }
            }
        }

        // 内容页处理背景
        writeBackground(slideElement, slide);

        writeTransition(slideElement, slide);
    }

    /**
     * Writes the notes element for a slide's notes collection: references first, then the
     * collection's shapes, then its background.
     */
    private void writeSlideNote(Element slideElement, ShapeCollection sc) {
        Element notesElement = slideElement.addElement(new QName("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D", slideNs));

        // The notes master reference needs both a layout on the collection and a written notes
        // master; the header/footer reference needs only notesRef.
        if (sc.getLayout() != null && notesMasterRef != null) {
            notesElement.addAttribute("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D", notesMasterRef);
        }
        if (notesRef != null) {
            notesElement.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C17", notesRef);
        }
        ((CachedLayoutEngine) engine).writeShapeInfo(sc, notesElement);
        // 备注页处理背景
        writeBackground(notesElement, sc);
    }

    /**
     * Adds a background element, lets the engine fill it from the sheet's attributes and
     * background index using the fixed constant shown, and removes the element again when the
     * engine added no children, so sheets without a fill leave nothing behind.
     */
    protected void writeBackground(Element e, SheetModel sm) {
        Element bk = e.addElement(new QName("\u80cc\u666f_6B2C", slideNs));
        ((CachedLayoutEngine) engine).writeBackgroundFill(sm, bk, sm.getAttributes(), 268435479, sm.getBackgroundIndex());
        // The null check covers an elements() result of null as well as an empty list.
        if (bk.elements() == null || bk.elements().size() == 0) {
            bk.detach();
        }
    }

    /**
     * Adds a page layout entry to the shared layout set when layoutTypeName can name the sheet's
     * layout record, with a fresh id and a layout-type child holding that name, then lets the
     * engine add the layout's attributes. Returns the id, or null when the record is missing or
     * its code is unmapped; in that case nothing is added and idCounter does not move.
     */
    protected String writeLayout(SheetModel sm) {
        LayoutRecord lr = sm.getLayoutRecord();
        String type = layoutTypeName(lr);
        // layoutSetElement comes from writePresentationRules, so this must run after it.
        if (type != null) {
            Element layoutElement = layoutSetElement.addElement(new QName("\u9875\u9762\u7248\u5f0f_B652", ruleNs));
            String str = NameUtils.makeId(idCounter++);
            layoutElement.addAttribute("\u6807\u8bc6\u7b26_6B0D", str);
            layoutElement.addElement(new QName("\u5e03\u5c40\u7c7b\u578b_6BE2", slideNs)).addText(type);

            ((CachedLayoutEngine) engine).writeLayoutAttrs(layoutElement, lr);

            return str;
        }

        return null;
    }

    /**
     * Maps a layout record code to an entry of layoutTypeNames. A null record returns null. Any
     * code above 102 gives entry 6. 0 and 101 share entry 0, 1 and 102 share entry 2, 7 gives 1, 8
     * gives 3, and 16 gives 6 again. Codes 9, 10, 11, 13, 14 and 15 all give entry 20, 17 gives 5
     * and 18 gives 18. Codes 2 to 6, 12, 19 to 100 and negatives fall to the default and return
     * null.
     */
    public String layoutTypeName(LayoutRecord lr) {
        if (lr == null) {
            return null;
        }
        int code = lr.getCode();
        // The range test runs before the switch, so 103 and above never reach a case; 101 and 102
        // are the only codes above 18 that the switch names.
        if (code > 102) {
            return UofConstants.layoutTypeNames[6];
        }
        switch (code) {
            case 0:
            case 101:
                return UofConstants.layoutTypeNames[0];
            case 1:
            case 102:
                return UofConstants.layoutTypeNames[2];
            case 7:
                return UofConstants.layoutTypeNames[1];
            case 8:
                return UofConstants.layoutTypeNames[3];
            case 9:
                return UofConstants.layoutTypeNames[20];
            case 10:
                return UofConstants.layoutTypeNames[20];
            case 11:
                return UofConstants.layoutTypeNames[20];
            case 13:
                return UofConstants.layoutTypeNames[20];
            case 14:
                return UofConstants.layoutTypeNames[20];
            case 15:
                return UofConstants.layoutTypeNames[20];
            case 16:
                return UofConstants.layoutTypeNames[6];
            case 17:
                return UofConstants.layoutTypeNames[5];
            case 18:
                return UofConstants.layoutTypeNames[18];
            // A null here makes writeLayout skip the slide's layout entry, e.g. code 12 or code
            // 50.
            default:
                return null;
        }
    }

    /**
     * Writes the master set. For each grid key it writes a text style, points the engine at the
     * key, and registers object links for the key's free-standing objects. It then writes the key
     * itself as a master when there are no slides, or else one master per linked layout. The
     * default master and the notes page template follow, each with an id from idCounter.
     * notesMasterRef is set here for the slides written afterwards.
     */
    private void writeMasters(Element parent) {
        Element masterSet = parent.addElement(new QName("\u6bcd\u7248\u96c6_6C0C", slideNs));

        // The count and the id array are fetched separately; the loop reads ids[i] for i below the
        // count.
        int c = presentation.getObjectCount();
        int ids[] = presentation.getObjectIds();
        PresentationSlide[] slides = presentation.getSlides();
        for (int i = 0; i < c; i++) {
            GridKey gk = presentation.getGridKey(ids[i]);
            ((CachedLayoutEngine) engine).currentSource = gk;
            // The key's name is reused as the name of every master written for this key, including
            // each linked layout.
            String layoutName = gk.getName();
            // 写母版文本样式
            String styleRef = writeTextStyle(gk);

            ((CachedLayoutEngine) engine).currentIndex = gk.getBaseIndex();

            // Same generic test as writeTextStyle; a generic key moves the engine's current index
            // nine past the base index, matching where its text style's first run starts, e.g.
            // baseIndex 20 becomes 29.
            boolean generic = ShapeUtil.isSystemType(gk.getLayoutType()) && !gk.isCustomized() ? false : true;
            if (generic) {
                ((CachedLayoutEngine) engine).currentIndex += 9;
            }

            // currentSource was already set to this key above and is set again before the links,
            // since writeTextStyle may have pointed the engine at a layout in between.
            ISolidObject objs[] = gk.getChildren();
            if (objs != null) {
                ((CachedLayoutEngine) engine).currentSource = gk;

                for (int j = 0; j < objs.length; j++) {
                    ISolidObject obj = objs[j];
                    // Only top-level objects that are not placeholders get an object link; grouped
                    // children and placeholders are skipped.
                    if (obj.getParentObject() == null && !obj.isHolder()) {
                        ((CachedLayoutEngine) engine).writeObjectLink(obj);
                    }
                }
            }

            // With no slides, the key itself becomes the master under its own id; otherwise only
            // the groups linked to the key are written, and the key is not written on its own.
            if (slides == null || slides.length <= 0) {
                // 写母版信息
                writeMaster(masterSet,
                            gk,
                            NameUtils.formatId(UofConstants.idPrefixes[1], gk.getId()),
                            UofConstants.layoutKinds[0],
                            layoutName,
                            styleRef);
            } else {
                // Each linked id is resolved to a group and cast to SlideLayout; groups reporting
                // supportsTextEdit are skipped, the rest become masters sharing this key's name
                // and text style reference.
                int[] refIds = gk.getLinkedIds();
                for (int j = 0; j < refIds.length; j++) {
                    ShapeGroup group = presentation.getGroup(refIds[j]);
                    if (!((SlideLayout) group).supportsTextEdit()) {
                        writeMaster(masterSet,
                                    group,
                                    NameUtils.formatId(UofConstants.idPrefixes[1], group.getId()),
                                    UofConstants.layoutKinds[0],
                                    layoutName,
                                    styleRef);
                    }
                }
            }
        }

        {
            // The default master gets a generated id instead of a prefixed one, layout kind 2, and
            // no name or text style.
            DefaultMaster defaultMaster = presentation.getDefaultMaster();
            if (defaultMaster != null) {
                writeMaster(masterSet, defaultMaster, NameUtils.makeId(idCounter++), UofConstants.layoutKinds[2], null, null);
            }
        }

        {
            // The notes page template becomes a master of kind 3; its id is kept in notesMasterRef
            // so each notes element can point to it. Without a template the field stays null.
            PageTemplate pt = presentation.getActiveObject();
            if (pt != null) {
                notesMasterRef = NameUtils.makeId(idCounter++);
                writeMaster(masterSet, pt, notesMasterRef, UofConstants.layoutKinds[3], null, null);
            }
        }
    }

    /**
     * Writes one master element: id, optional name, kind, page setup reference, colour scheme,
     * text style reference and header/footer reference, then shapes, backgrounds and animations.
     * styleContext is switched to the master's style reference before the shapes and left there
     * for the next writer.
     */
    private void writeMaster(Element masterSet,
                             ShapeGroup master,
                             String id,
                             String kind,
                             String layoutName,
                             String styleRef) {
        Element masterElement = masterSet.addElement(new QName("\u6bcd\u7248_6C0D", slideNs));
        masterElement.addAttribute("\u6807\u8bc6\u7b26_6BE8", id);
        // Default and notes masters are passed a null name, so the attribute is left out for them.
        if (layoutName != null) {
            masterElement.addAttribute("\u540d\u79f0_6BE9", layoutName);
        }
        masterElement.addAttribute("\u7c7b\u578b_6BEA", kind);
        // 页面设置引用
        masterElement.addAttribute("\u9875\u9762\u8bbe\u7f6e\u5f15\u7528_6C18", pageSetupRef);

        // 配色方案引用
        String colorSchemeRef = colorSchemeRef(master.getStyleIndex(), master.getColorMap());
        // As for slides, the colour scheme attribute appears only when colorSchemeRef returns an
        // id.
        if (colorSchemeRef != null) {
            masterElement.addAttribute("\u914d\u8272\u65b9\u6848\u5f15\u7528_6BEB", colorSchemeRef);
        }
        // A null styleRef, either from a failed writeTextStyle or from the default and notes
        // masters, leaves out the text style reference.
        this.styleContext = master.getStyleRef();
        if (styleRef != null) {
            masterElement.addAttribute("\u6587\u672c\u5f0f\u6837\u5f15\u7528_6BED", styleRef);
        }
        // 讲义和备注页眉页脚引用
        if (!UofConstants.layoutKinds[2].equals(kind) && !UofConstants.layoutKinds[3].equals(kind)) {
            if (headerFooterRef != null) {
                masterElement.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16", headerFooterRef);
            }
        } else if (notesRef != null) {
            masterElement.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16", notesRef);
        }
        ((CachedLayoutEngine) engine).writeShapeInfo(master, masterElement);

        // Linked layouts or masters first get the background of the master they link to, then
        // their own, so such a master may carry two background elements; each is dropped if the
        // engine fills nothing into it.
        if (master.isLinkedLayout() || master.isLinkedMaster()) {
            writeBackground(masterElement, ((SlideLayout) master).getMaster());
        }
        writeBackground(masterElement, master);

        // An unlinked master writes animations only when its own bindings have effects or trigger
        // groups.
        if (!master.isLinkedLayout() && !master.isLinkedMaster()) {
            AnimationItemList items = master.getBindings();
            if (items != null && (items.getScheme().getEffectCount() > 0 || items.getTriggerGroups() != null)) {
                writeAnimations(masterElement, master, items);
            }
        } else {
            // A linked master is animated when either its own bindings or the linked master's
            // bindings are active; its own bindings are passed even when null, and writeAnimations
            // then writes only what its linked-sheet branch finds.
            boolean animated = false;
            AnimationItemList bindings, sourceBindings;
            bindings = master.getBindings();
            sourceBindings = ((SlideLayout) master).getMaster().getBindings();
            animated = bindings != null && (bindings.getScheme().getEffectCount() > 0 || bindings.getTriggerGroups() != null);
            animated = animated || sourceBindings != null && (sourceBindings.getScheme().getEffectCount() > 0 || sourceBindings.getTriggerGroups() != null);
            if (animated) {
                writeAnimations(masterElement, master, bindings);
            }
        }
    }

    /**
     * Returns the colour scheme id for a palette index. The first time an index is seen, a new id
     * is issued and the scheme is written; later calls return the cached id. A negative index or
     * Integer.MAX_VALUE returns null, as does a palette that getObject(36, index) cannot find;
     * such misses are not cached and are looked up again on the next call. The colour map given at
     * first use decides the written colours; a later call with the same index and another map
     * still gets that id.
     */
    private String colorSchemeRef(int index, int[] colorIndexes) {
        if (index < 0 || index == Integer.MAX_VALUE) {
            return null;
        }
        String id = null;
        // The cache is created on the first call with a usable index; both branches then issue ids
        // the same way.
        if (colorSchemeIds == null) {
            colorSchemeIds = new HashMap();
            ColorPalette info = (ColorPalette) attrSet.getObject(36, index);
            if (info != null) {
                Color colors[] = info.getMappedColors(colorIndexes);
                id = NameUtils.formatId(UofConstants.idPrefixes[4], idCounter++);
                // Only palettes that map to 8 or 12 colours produce a scheme element; the id is
                // issued and cached either way.
                if (colors.length == 8 || colors.length == 12) {
                    writeColorScheme(id, colors);
                }
                // The id is stored under the palette index, e.g. index 3 first seen with idCounter
                // at 7 gets the id formatted from 7, and a later call for index 3 returns it
                // without changing idCounter.
                colorSchemeIds.put(index, id);
            }
        } else {
            id = (String) colorSchemeIds.get(index);
            if (id == null) {
                ColorPalette info = (ColorPalette) attrSet.getObject(36, index);
                if (info != null) {
                    Color colors[] = info.getMappedColors(colorIndexes);
                    id = NameUtils.formatId(UofConstants.idPrefixes[4], idCounter++);
                    if (colors.length == 8 || colors.length == 12) {
                        writeColorScheme(id, colors);
                    }
                    colorSchemeIds.put(index, id);
                }
            }
        }
        return id;
    }

    /**
     * Appends one colour scheme element to the separate colour scheme document, creating that
     * document and its root on first use. The root declares the xsi namespace and a fixed
     * schemaLocation. The eight colours are written as hex text in a fixed child order. A failure
     * is logged and swallowed, and any part of the element already added stays.
     */
    private void writeColorScheme(String id, Color[] colors) {
        try {
            // colorDocument and colorRoot belong to the base exporter; they are created only when
            // a first scheme is written.
            if (colorDocument == null) {
                colorDocument = DocumentHelper.createDocument();
                colorRoot = colorDocument.addElement(new QName("\u914d\u8272\u65b9\u6848\u96c6_6C11", ruleNs));
                colorRoot.add(xsiNs);
                colorRoot.addAttribute(new QName("schemaLocation", xsiNs),
                        "http://schemas.uof.org/cn/2009/rules D:\\UOF\\uof2_schema\\\u914d\u8272\u65b9\u6848\u96c6.xsd");
            }

            Element colorSchemeElement = colorRoot.addElement(new QName("\u914d\u8272\u65b9\u6848_6BE4", ruleNs));
            colorSchemeElement.addAttribute("\u6807\u8bc6\u7b26_6B0A", id);
            // Only indexes 0 to 7 are read, so a 12-colour palette contributes just its first
            // eight colours.
            colorSchemeElement.addElement(new QName("\u80cc\u666f\u8272_6B02", ruleNs)).addText(NameUtils.toHexColor(colors[0]));
            colorSchemeElement.addElement(new QName("\u6587\u672c\u548c\u7ebf\u6761_6B03", ruleNs)).addText(NameUtils.toHexColor(colors[1]));
            colorSchemeElement.addElement(new QName("\u9634\u5f71_6B04", ruleNs)).addText(NameUtils.toHexColor(colors[2]));
            colorSchemeElement.addElement(new QName("\u6807\u9898\u6587\u672c_6B05", ruleNs)).addText(NameUtils.toHexColor(colors[3]));
            colorSchemeElement.addElement(new QName("\u586b\u5145_6B06", ruleNs)).addText(NameUtils.toHexColor(colors[4]));
            colorSchemeElement.addElement(new QName("\u5f3a\u8c03_6B07", ruleNs)).addText(NameUtils.toHexColor(colors[5]));
            colorSchemeElement.addElement(new QName("\u5f3a\u8c03\u548c\u8d85\u7ea7\u94fe\u63a5_6B08", ruleNs)).addText(NameUtils.toHexColor(colors[6]));
            colorSchemeElement.addElement(new QName("\u5f3a\u8c03\u548c\u5c3e\u968f\u8d85\u7ea7\u94fe\u63a5_6B09", ruleNs)).addText(NameUtils.toHexColor(colors[7]));
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Writes a sheet's transition: the effect when a transition type is set, the speed, an
     * optional sound, and the advance settings.
     */
    private void writeTransition(Element elem, SheetModel sm) throws Exception {
        Element transition = elem.addElement(new QName("\u5207\u6362_6B1F", slideNs));
        // A transition type of 0 or below writes no effect element, but the speed and advance
        // parts follow anyway.
        if (sm.getTransition() > 0) {
            writeTransitionEffect(sm, transition);
        }
        // The stored speed level is used unless a positive custom duration overrides it.
        int speed = sm.getBrightLevel();
        int customTime = sm.getTransitionDuration();
        // 自定义时长换算为速度档
        if (customTime > 0) {
            // Durations up to 500 map to speed 2, up to 750 to speed 1, and longer ones to speed
            // 0; e.g. 600 gives 1 and 1000 gives 0.
            if (customTime <= 500) {
                speed = 2;
            }
            else if (customTime <= 750) {
                speed = 1;
            }
            else {
                speed = 0;
            }
        }
        // A speed outside the transitionSpeeds table, including a negative stored level, writes no
        // speed element.
        if (speed >= 0 && speed < UofConstants.transitionSpeeds.length) {
            transition.addElement(new QName("\u901f\u5ea6_6B21", slideNs)).addText(UofConstants.transitionSpeeds[speed]);
        }

        // A non-negative sound index gets a sound element: writePresetSound adds the preset name
        // when the index is a preset, and writeSound adds the file reference, with the loop flag
        // taken from this sheet.
        int soundId = sm.getTransitionSound();
        if (soundId >= 0) {
            Element e2 = transition.addElement(new QName("\u58f0\u97f3_6B17", slideNs));
            writePresetSound(e2, soundId);
            writeSound(presentation, e2, soundId, sm);
        }

        // The advance element is always present and always holds the click flag.
        Element advanceElement = transition.addElement(new QName("\u65b9\u5f0f_6B23", slideNs));

        advanceElement.addElement(new QName("\u5355\u51fb\u9f20\u6807_6B24", slideNs)).addText(sm.isAdvanceOnClick() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        // The timed-advance child is written only when isGoboType holds, with the advance time
        // divided by 1000 before conversion, e.g. 3000 becomes 3.
        if (sm.isGoboType()) {
            advanceElement.addElement(new QName("\u65f6\u95f4\u95f4\u9694_6B25", slideNs)).addText(NameUtils.toTimeText(sm.getAdvanceTime() / 1000));
        }
    }

    /**
     * Maps the transition type and its option to an effect name through two nested switches. Types
     * 6, 11, 12 and 19 ignore the option. For the others, an option that is not listed keeps the
     * default entry 0, as does any unlisted type; e.g. type 3 with option 2 gives entry 25 and
     * type 3 with option 5 gives entry 0.
     */
    private void writeTransitionEffect(SheetModel sm, Element parent) {
        int type = sm.getTransition();
        int option = sm.getColorOpacity();
        // Entry 0 is the fallback for every unmatched type or option, so the effect element is
        // never left empty.
        String effect = UofConstants.effectTypeNames[0];
        switch (type) {
            case 1:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[17];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[18];
                        break;
                }
                break;
            case 2:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[20];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[21];
                        break;
                }
                break;
            case 3:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[23];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[24];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[25];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[26];
                        break;
                }
                break;
            // Type 4 uses options 0 to 7: 0 to 3 map to entries 54 to 57 and 4 to 7 map to entries
            // 36 to 39.
            case 4:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[54];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[55];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[56];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[57];
                        break;
                    case 4:
                        effect = UofConstants.effectTypeNames[36];
                        break;
                    case 5:
                        effect = UofConstants.effectTypeNames[37];
                        break;
                    case 6:
                        effect = UofConstants.effectTypeNames[38];
                        break;
                    case 7:
                        effect = UofConstants.effectTypeNames[39];
                        break;
                }
                break;
            case 5:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[32];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[33];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[34];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[35];
                        break;
                }
                break;
            // Type 6 writes entry 59 for any option.
            case 6:
                effect = UofConstants.effectTypeNames[59];
                break;
            case 7:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[27];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[28];
                        break;
                }
                break;
            // Type 8 options 0 to 2 map to entries 29 to 31, and options 3 and 4 map to entries 3
            // and 4.
            case 8:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[29];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[30];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[31];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[3];
                        break;
                    case 4:
                        effect = UofConstants.effectTypeNames[4];
                        break;
                }
                break;
            // Type 9 options 0 to 7 map to the consecutive entries 40 to 47; type 10 below maps
            // options 0 to 7 to entries 9 to 16.
            case 9:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[40];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[41];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[42];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[43];
                        break;
                    case 4:
                        effect = UofConstants.effectTypeNames[44];
                        break;
                    case 5:
                        effect = UofConstants.effectTypeNames[45];
                        break;
                    case 6:
                        effect = UofConstants.effectTypeNames[46];
                        break;
                    case 7:
                        effect = UofConstants.effectTypeNames[47];
                        break;
                }
                break;
            case 10:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[9];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[10];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[11];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[12];
                        break;
                    case 4:
                        effect = UofConstants.effectTypeNames[13];
                        break;
                    case 5:
                        effect = UofConstants.effectTypeNames[14];
                        break;
                    case 6:
                        effect = UofConstants.effectTypeNames[15];
                        break;
                    case 7:
                        effect = UofConstants.effectTypeNames[16];
                        break;
                }
                break;
            case 11:
                effect = UofConstants.effectTypeNames[60];
                break;
            case 12:
                effect = UofConstants.effectTypeNames[19];
                break;
            case 13:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[5];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[6];
                        break;
                }
                break;
            case 14:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[2];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[1];
                        break;
                }
                break;
            // Types 15 and 16 both map option 0 to entry 49; type 15 then uses 61 and 48 for
            // options 1 and 2.
            case 15:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[49];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[61];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[48];
                        break;
                }
                break;
            case 16:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[49];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[50];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[51];
                        break;
                    case 3:
                        effect = UofConstants.effectTypeNames[52];
                        break;
                    case 4:
                        effect = UofConstants.effectTypeNames[53];
                        break;
                }
                break;
            case 17:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[7];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[8];
                        break;
                }
                break;
            case 18:
                switch (option) {
                    case 0:
                        effect = UofConstants.effectTypeNames[62];
                        break;
                    case 1:
                        effect = UofConstants.effectTypeNames[63];
                        break;
                    case 2:
                        effect = UofConstants.effectTypeNames[22];
                        break;
                }
                break;
            case 19:
                effect = UofConstants.effectTypeNames[58];
                break;
        }
        // The effect element is always added, holding either a mapped entry or the default.
        parent.addElement(new QName("\u6548\u679c_6B20", slideNs)).addText(effect);
    }

    /**
     * Builds the presentation rules element in a fixed order: page setup, last view, grid, zoom,
     * header/footers, the page layout set, show settings and the slide show type. The layout set
     * starts empty and is filled later by writeLayout during slide writing. A failure is printed
     * and swallowed, and elements already added stay.
     */
    private void writePresentationRules() {
        try {
            startRules();
            startRuleSets();

            // startRules and startRuleSets run first so that rulesRoot exists before this element
            // is added to it.
            presentationElement = rulesRoot.addElement(new QName("\u6f14\u793a\u6587\u7a3f_B66D", ruleNs));
            writePageSetup();
            writeLastView();
            writeDrawingGrid();
            writeZoom();
            writeHeaderFooters();
            // The layout set element is created here and kept in a field, because writeLayout
            // appends to it while slides are written and export() detaches it if it stays empty.
            layoutSetElement = presentationElement.addElement(new QName("\u9875\u9762\u7248\u5f0f\u96c6_B651", ruleNs));
            writeShowSettings();
            // Direction 1 selects show type 1; every other value selects show type 0.
            String type = presentation.getDirection() == 1 ?
                          UofConstants.slideShowTypes[1] : UofConstants.slideShowTypes[0];
            presentationElement.addElement(new QName("\u5e7b\u706f\u7247\u64ad\u653e\u7c7b\u578b_B663", ruleNs)).addText(type);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the single page setup entry and stores its id in pageSetupRef, which every master
     * element references; then the paper size, the page number format and the orientation.
     */
    private void writePageSetup() throws Exception {
        Element elem1 = presentationElement.addElement(new QName("\u9875\u9762\u8bbe\u7f6e\u96c6_B670", ruleNs));
        Element elem2 = elem1.addElement(new QName("\u9875\u9762\u8bbe\u7f6e_B638", ruleNs));
        elem2.addAttribute("\u6807\u8bc6\u7b26_B671", pageSetupRef = NameUtils.makeId(idCounter++));
        elem2.addAttribute("\u540d\u79f0_B672", presentation.getName());
        Element elem3 = elem2.addElement(new QName("\u7eb8\u5f20_6BDD", slideNs));
        // Both paper values are divided by 1000 before writing, so 25400 is written as 25.4.
        elem3.addAttribute("\u957f_C604", Float.toString(presentation.getPageWidth() / 1000f));
        elem3.addAttribute("\u5bbd_C605", Float.toString(presentation.getRowCount() / 1000f));
        Element elem4 = elem2.addElement(new QName("\u9875\u7801\u683c\u5f0f_6BDF", slideNs));
        // The starting number comes from getSelectionIndex, the same value writeShowSequences
        // subtracts to turn stored positions into slide indexes.
        elem4.addAttribute("\u8d77\u59cb\u7f16\u53f7_6BE0", Integer.toString(presentation.getSelectionIndex()));
        // If converting the page number format throws, the format text is left out and the rest of
        // the page setup is still written; an empty conversion writes the first default text
        // instead.
        try {
            String format = NameUtils.toPageNumberFormat(presentation.getPageNumberFormat());
            if (ColorParser.hasText(format)) {
                elem4.addText(format);
            } else {
                elem4.addText(UofConstants.defaultText[0]);
            }
        }
        catch (Exception ex) {
        }
        // The orientation is written as the literal landscape or portrait.
        String pageOrientationValue = presentation.isLandscape() ? "landscape" : "portrait";
        elem2.addElement(new QName("\u7eb8\u5f20\u65b9\u5411_6BE1", slideNs)).addText(pageOrientationValue);
    }

    /**
     * Writes the last-view entry: a view name, the thumbnail flag and two split-bar values. Page
     * mode decides which scale sources feed the split bar.
     */
    private void writeLastView() throws Exception {
        Element lastViewElement = presentationElement.addElement(new QName("\u6700\u540e\u89c6\u56fe_B639", ruleNs));

        int viewType = presentation.getViewMode();
        int pageMode = presentation.getPageMode();
        String name = UofConstants.lastViewNames[0];
        // View mode 0 picks entry 6 in page mode 0 and entry 0 otherwise; modes 3, 5, 7, 8 and 9
        // pick entries 1 to 5; any other mode keeps entry 0.
        switch (viewType) {
            case 0:
                name = pageMode == 0 ? UofConstants.lastViewNames[6] : UofConstants.lastViewNames[0];
                break;
            case 3:
                name = UofConstants.lastViewNames[1];
                break;
            case 5:
                name = UofConstants.lastViewNames[2];
                break;
            case 7:
                name = UofConstants.lastViewNames[3];
                break;
            case 8:
                name = UofConstants.lastViewNames[4];
                break;
            case 9:
                name = UofConstants.lastViewNames[5];
                break;
        }
        lastViewElement.addElement(new QName("\u7c7b\u578b_B63A", ruleNs)).addText(name);
        lastViewElement.addElement(new QName("\u662f\u5426\u4e3a\u7f29\u7565\u56fe_B63B", ruleNs)).addText(presentation.isThumbnail() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());

        Element splitBarPositionElement = lastViewElement.addElement(new QName("\u5206\u9694\u680f\u4f4d\u7f6e_B63C", ruleNs));
        // Page mode 0 reads the x scale, other modes the y ratio; the value is multiplied by 100
        // and truncated, so 0.456 is written as 45.
        double ratio = pageMode == 0 ? presentation.getScaleXAsDouble() : presentation.getRatioY();
        splitBarPositionElement.addAttribute("\u5782\u76f4_B63D", Integer.toString((int) (ratio * 100.0)));
        // The second value is multiplied by 100 as a float and written with Float.toString, so 0.5
        // becomes 50.0.
        float ratio2 = (float) (pageMode == 0 ? presentation.getZoomAsDouble() : presentation.getLineScale());
        splitBarPositionElement.addAttribute("\u6c34\u5e73_B63E", Float.toString(ratio2 * 100f));
    }

    /**
     * Writes three grid flags as literal true or false strings and the grid spacing converted by
     * NameUtils.toUnit with the unit cm, then narrowed to float.
     */
    private void writeDrawingGrid() throws Exception {
        Element drawingElement = presentationElement.addElement(new QName("\u7ed8\u56fe\u7f51\u683c\u4e0e\u53c2\u8003\u7ebf_B602", ruleNs));
        drawingElement.addAttribute("\u662f\u5426\u663e\u793a\u53c2\u8003\u7ebf_C600", presentation.isTextFlag() ? "true" : "false");
        drawingElement.addAttribute("\u5bf9\u8c61\u662f\u5426\u5bf9\u9f50\u7ed8\u56fe\u7f51\u683c_C601", presentation.isAutoFit() ? "true" : "false");
        drawingElement.addAttribute("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_C602", presentation.isPreviewFlag() ? "true" : "false");
        drawingElement.addAttribute("\u7ed8\u56fe\u7f51\u683c\u95f4\u8ddd_C603", Float.toString((float) NameUtils.toUnit(presentation.getTransitionRatio(), "cm")));
    }

    /**
     * Writes the zoom value only when isShowGrid is false and the value lies in 10..200 inclusive;
     * 5 or 250 write nothing.
     */
    private void writeZoom() throws Exception {
        int zoom = presentation.getRowCount2();
        if (!presentation.isShowGrid()) {
            if (zoom >= 10 && zoom <= 200) {
                presentationElement.addElement(new QName("\u663e\u793a\u6bd4\u4f8b_B63F", ruleNs)).addText(Integer.toString(zoom));
            }
        }
    }

    /**
     * Creates the header/footer set and its presentation-wide slide entry, whose id becomes
     * headerFooterRef. A notes entry is added only when the active page template has exactly three
     * children, and its id becomes notesRef. In both entries, dates shown with auto-update on
     * write a format chosen by format kind; with auto-update off, the fixed date text is written
     * when non-empty. A format index out of range writes no format.
     */
    private void writeHeaderFooters() throws Exception {
        headerFooterSet = presentationElement.addElement(new QName("\u9875\u7709\u9875\u811a\u96c6_B640", ruleNs));
        Element hfElement = headerFooterSet.addElement(new QName("\u5e7b\u706f\u7247_B641", ruleNs));
        hfElement.addAttribute("\u7c7b\u578b_B645", UofConstants.headerFooterTypes[0]);
        // headerFooterRef is set here and read by writeSlide, writeMaster and
        // writeSlideHeaderFooter's fallback.
        hfElement.addAttribute("\u6807\u8bc6\u7b26_B646", headerFooterRef = NameUtils.makeId(idCounter++));

        // The five flags of this entry are written as literal true or false, whatever the date and
        // footer content below turns out to be.
        boolean dateEnabled = presentation.isPrintable();
        hfElement.addAttribute("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647", dateEnabled ? "true" : "false");

        boolean footerEnabled = presentation.isVisible2();
        hfElement.addAttribute("\u662f\u5426\u663e\u793a\u9875\u811a_B648", footerEnabled ? "true" : "false");

        boolean updated = presentation.isEditable2();
        hfElement.addAttribute("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649", updated ? "true" : "false");
        hfElement.addAttribute("\u662f\u5426\u663e\u793a\u5e7b\u706f\u7247\u7f16\u53f7_B64A", presentation.isGrouped() ? "true" : "false");
        hfElement.addAttribute("\u6807\u9898\u5e7b\u706f\u7247\u4e2d\u662f\u5426\u663e\u793a_B64B", presentation.getAutoFit() ? "true" : "false");

        // Format kind 0 writes a weekday format through writeDateFormat and kind 1 a plain format;
        // any other kind writes no format at all.
        if (dateEnabled) {
            if (updated) {
                int type = presentation.getPageIndex();
                int dateFmt = presentation.getLayer2();
                if (type == 0) {
                    if (dateFmt >= 0 && dateFmt < LocaleOptions.weekdayDateFormats.length) {
                        writeDateFormat(hfElement, LocaleOptions.weekdayDateFormats[dateFmt]);
                    }
                }
                else if (type == 1) {
                    // Plain formats accept indexes 0 to 22 only, a fixed bound rather than the
                    // table length used for weekday formats.
                    if (dateFmt >= 0 && dateFmt < 23) {
                        hfElement.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642", ruleNs)).addText(LocaleOptions.plainDateFormats[dateFmt]);
                    }
                }
            }
            else {
                // With auto-update off, the fixed date text is written only when it is non-null
                // and non-empty.
                String dateText = presentation.getTitle2();
                if (dateText != null && dateText.length() > 0) {
                    hfElement.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643", ruleNs)).addText(dateText);
                }
            }
        }
        // The footer text is written only when the footer is shown and the text is non-empty.
        if (footerEnabled) {
            String footerText = presentation.getDescription();
            if (footerText != null && footerText.length() > 0) {
                hfElement.addElement(new QName("\u9875\u811a_B644", ruleNs)).addText(footerText);
            }
        }

        SheetModel notesSlide = presentation.getActiveObject();
        // A null template, or one whose child count is not three, gets no notes entry; notesRef
        // then stays null and masters and notes pages leave out that reference.
        if (notesSlide != null && notesSlide.getChildCount() == 3) {
            Element notesHFElement = headerFooterSet.addElement(new QName("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C", ruleNs));
            // The notes entry gets its own id from idCounter, which is why notesRef is assigned
            // only here.
            notesHFElement.addAttribute("\u6807\u8bc6\u7b26_B66F", notesRef = NameUtils.makeId(idCounter++));

            boolean fe = notesSlide.isFooterShown();
            notesHFElement.addAttribute("\u662f\u5426\u663e\u793a\u9875\u811a_B648", fe ? "true" : "false");
            boolean he = notesSlide.isHeaderShown();
            notesHFElement.addAttribute("\u662f\u5426\u663e\u793a\u9875\u7709_B64F", he ? "true" : "false");
            boolean pe = notesSlide.isPageNumberShown();
            notesHFElement.addAttribute("\u662f\u5426\u663e\u793a\u9875\u7801_B650", pe ? "true" : "false");
            boolean de = notesSlide.isDateShown();
            notesHFElement.addAttribute("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647", de ? "true" : "false");
            boolean ue = notesSlide.isDateAutoUpdated();
            notesHFElement.addAttribute("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649", ue ? "true" : "false");
            // Header and footer text follow the same rule: written only when shown and non-empty;
            // the date part below repeats the kind rules of the slide entry.
            if (he) {
                String ht = notesSlide.getHeaderText();
                if (ht != null && ht.length() > 0) {
                    notesHFElement.addElement(new QName("\u9875\u7709_B64D", ruleNs)).addText(ht);
                }
            }
            if (fe) {
                String ft = notesSlide.getFooterText();
                if (ft != null && ft.length() > 0) {
                    notesHFElement.addElement(new QName("\u9875\u811a_B644", ruleNs)).addText(ft);
                }
            }
            if (de) {
                if (ue) {
                    int type = notesSlide.getDateFormatKind();
                    int dateFmt = notesSlide.getDateFormat();
                    if (type == 0) {
                        if (dateFmt >= 0 && dateFmt < LocaleOptions.weekdayDateFormats.length) {
                            writeDateFormat(notesHFElement, LocaleOptions.weekdayDateFormats[dateFmt]);
                        }
                    }
                    else if (type == 1) {
                        if (dateFmt >= 0 && dateFmt < 23) {
                            notesHFElement.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642", ruleNs)).addText(LocaleOptions.plainDateFormats[dateFmt]);
                        }
                    }
                }
                else {
                    String dateText = notesSlide.getDateText();
                    if (dateText != null && dateText.length() > 0) {
                        notesHFElement.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643", ruleNs)).addText(dateText);
                    }
                }
            }
        }
    }

    /**
     * Adds a per-slide header/footer entry with header/footer type 1 and a fresh id, filling it
     * from the slide's own flags with the same date and footer rules as writeHeaderFooters. On any
     * exception it returns the presentation-wide headerFooterRef instead, and the partly built
     * entry stays in the set.
     */
    private String writeSlideHeaderFooter(PresentationSlide slide) {
        try {
            Element slideHFElement = headerFooterSet.addElement(new QName("\u5e7b\u706f\u7247_B641", ruleNs));

            slideHFElement.addAttribute("\u7c7b\u578b_B645", UofConstants.headerFooterTypes[1]);
            // The id is taken before any flag is read, so every call advances idCounter once, even
            // one that fails.
            String idStr = NameUtils.makeId(idCounter++);
            slideHFElement.addAttribute("\u6807\u8bc6\u7b26_B646", idStr);
            boolean dateEnabled = slide.isDateShown();
            slideHFElement.addAttribute("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647", dateEnabled ? "true" : "false");
            boolean footerEnabled = slide.isFooterShown();
            slideHFElement.addAttribute("\u662f\u5426\u663e\u793a\u9875\u811a_B648", footerEnabled ? "true" : "false");
            boolean updated = slide.isDateAutoUpdated();
            slideHFElement.addAttribute("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649", updated ? "true" : "false");
            slideHFElement.addAttribute("\u662f\u5426\u663e\u793a\u5e7b\u706f\u7247\u7f16\u53f7_B64A", slide.isPageNumberShown() ? "true" : "false");
            // Same rules as the presentation entry: kind 0 or 1 with auto-update, otherwise the
            // fixed date text when non-empty.
            if (dateEnabled) {
                if (updated) {
                    int type = slide.getDateFormatKind();
                    int dateFmt = slide.getDateFormat();
                    if (type == 0) {
                        if (dateFmt >= 0 && dateFmt < LocaleOptions.weekdayDateFormats.length) {
                            writeDateFormat(slideHFElement, LocaleOptions.weekdayDateFormats[dateFmt]);
                        }
                    }
                    else if (type == 1) {
                        if (dateFmt >= 0 && dateFmt < 23) {
                            slideHFElement.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642", ruleNs)).addText(LocaleOptions.plainDateFormats[dateFmt]);
                        }
                    }
                }
                else {
                    String dateText = slide.getDateText();
                    if (dateText != null && dateText.length() > 0) {
                        slideHFElement.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643", ruleNs)).addText(dateText);
                    }
                }
            }
            if (footerEnabled) {
                String footerText = slide.getFooterText();
                if (footerText != null && footerText.length() > 0) {
                    slideHFElement.addElement(new QName("\u9875\u811a_B644", ruleNs)).addText(footerText);
                }
            }
            // The slide element references this id, so each slide without customized fields points
            // at its own entry.
            return idStr;
        }
        catch (Exception ex) {
            // The fallback reference may be null if the presentation entry was never created.
            return headerFooterRef;
        }
    }

    /**
     * Adds a date format element after the substitution described below.
     */
    private void writeDateFormat(Element elem1, String dateFormat) throws Exception {
        // 星期占位符 aaaa 转换为 星期W
        int index = dateFormat.indexOf("aaaa");
        // indexOf finds only the first placeholder, so a format containing it twice keeps the
        // second one unchanged.
        if (index >= 0) {
            dateFormat = dateFormat.substring(0, index) + "\u661f\u671fW" + dateFormat.substring(index + 4);
        }
        elem1.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642", ruleNs)).addText(dateFormat);
    }

    /**
     * Writes the show settings: custom sequences first, then a full-screen flag that is always
     * true. The loop flag is written as true for show types 1 and 2, or for other types when
     * isUnderline holds, and is left out otherwise. The isGlow flag is written only when true. The
     * isOutline and isShadow flags are always written, true or false, and the pen colour is
     * written only for show type 0.
     */
    private void writeShowSettings() throws Exception {
        Element element1 = presentationElement.addElement(new QName("\u653e\u6620\u8bbe\u7f6e_B653", ruleNs));
        writeShowSequences(element1);
        // The full-screen flag is written as true unconditionally.
        element1.addElement(new QName("\u662f\u5426\u5168\u5c4f\u653e\u6620_B659", ruleNs)).addText(Boolean.TRUE.toString());
        int showType = presentation.getDirection();
        // Show types 1 and 2 always loop; other types loop only when isUnderline is set, and
        // nothing is written when neither holds.
        if (showType == 1 || showType == 2) {
            element1.addElement(new QName("\u662f\u5426\u5faa\u73af\u653e\u6620_B65A", ruleNs)).addText(Boolean.TRUE.toString());
        } else {
            if (presentation.isUnderline()) {
                element1.addElement(new QName("\u662f\u5426\u5faa\u73af\u653e\u6620_B65A", ruleNs)).addText(Boolean.TRUE.toString());
            }
        }
        if (presentation.isGlow()) {
            element1.addElement(new QName("\u662f\u5426\u624b\u52a8\u65b9\u5f0f_B65C", ruleNs)).addText(Boolean.TRUE.toString());
        }
        if (!presentation.isOutline()) {
            element1.addElement(new QName("\u662f\u5426\u653e\u6620\u52a8\u753b_B65E", ruleNs)).addText(Boolean.FALSE.toString());
        } else {
            element1.addElement(new QName("\u662f\u5426\u653e\u6620\u52a8\u753b_B65E", ruleNs)).addText(Boolean.TRUE.toString());
        }
        // This flag is true only for direction 1, the same test that picks the slide show type in
        // writePresentationRules.
        element1.addElement(new QName("\u662f\u5426\u524d\u7aef\u663e\u793a_B65F", ruleNs)).addText(presentation.getDirection() == 1 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        // The pen colour comes from getFillColor and is written only for show type 0.
        if (showType == 0) {
            element1.addElement(new QName("\u7ed8\u56fe\u7b14\u989c\u8272_B661", ruleNs)).addText(NameUtils.toHexColor(presentation.getFillColor()));
        }
        if (!presentation.isShadow()) {
            element1.addElement(new QName("\u662f\u5426\u4f7f\u7528\u58f0\u97f3\u65c1\u767d_B662", ruleNs)).addText(Boolean.FALSE.toString());
        } else {
            element1.addElement(new QName("\u662f\u5426\u4f7f\u7528\u58f0\u97f3\u65c1\u767d_B662", ruleNs)).addText(Boolean.TRUE.toString());
        }
    }

    /**
     * Writes each custom show from the item list as a sequence. A show's id is formatted from its
     * position with the prefix at index 3, and slide ids no longer in the presentation are
     * dropped. A show left with no slides is not written. The show at getShadowIndex has its id
     * remembered. Fill type 1 then writes a range sequence and selects it; fill type 2 selects the
     * remembered custom show; other values select nothing.
     */
    private void writeShowSequences(Element je) throws Exception {
        String alterStr = null;
        ItemList list = presentation.getItemList();
        if (list != null && list.getCount() > 0) {
            Item[] slideIds = list.getItems();
            int alterIndex = presentation.getShadowIndex();
            Object info = null;
            int num = slideIds.length;
            for (int i = 0; i < num; ++i) {
                // The id depends on the show's position in the list, e.g. position 2 is formatted
                // from 2 with prefix 3.
                String xs = NameUtils.formatId(UofConstants.idPrefixes[3], i);
                String name = slideIds[i].getName();
                if (alterIndex == i) {
                    alterStr = xs;
                }
                int[] ids = slideIds[i].getSlideIds();
                // 只保留仍存在的幻灯片
                IntList list1 = new IntList();
                for (int j = 0; j < ids.length; j++) {
                    if (presentation.indexOfId(ids[j]) != -1) {
                        list1.add(ids[j]);
                    }
                }
                int[] newIds = list1.toArray();

                // A show whose slides were all deleted produces no sequence element.
                if (newIds != null && newIds.length > 0) {
                    writeSequence(je, newIds, xs, name, true);
                }
            }
        }

        // Fill type 1 means a slide range, 2 means a custom show, and any other value writes no
        // order element.
        int value = presentation.getFillType();

        if (value == 1) {
            String xs = UofConstants.idPrefixes[7];
            int base = presentation.getSelectionIndex();
            int minIndex = presentation.getOffsetX();
            int maxIndex = presentation.getOffsetY();
            // Stored offsets are turned into slide positions by subtracting the starting page
            // number: base 1 with offsets 2 and 5 picks the slides at positions 1 and 4.
            PresentationSlide minSlide = presentation.getSlide(minIndex - base);
            PresentationSlide maxSlide = presentation.getSlide(maxIndex - base);

            // The range sequence is written only when minIndex is above 0, maxIndex above 1 and
            // both slides exist; it holds just the first and last slide ids.
            if (minIndex > 0 && maxIndex > 1 && minSlide != null && maxSlide != null) {
                writeSequence(je, new int[]{minSlide.getId(), maxSlide.getId()}, xs, null, false);
            }
            je.addElement(new QName("\u653e\u6620\u987a\u5e8f_B658", ruleNs)).addText(xs);
        } else if (value == 2 && alterStr != null) {
            je.addElement(new QName("\u653e\u6620\u987a\u5e8f_B658", ruleNs)).addText(alterStr);
        }
    }

    /**
     * Writes one sequence element with its id, name and custom flag, and text listing slide
     * references formatted with the slide id prefix and separated by spaces. Every caller passes
     * at least one id, since ids[0] is read unconditionally.
     */
    private void writeSequence(Element je, int[] ids, String refid, String name, boolean defined) throws Exception {
        Element xlElem = je.addElement(new QName("\u5e7b\u706f\u7247\u5e8f\u5217_B654", ruleNs));
        xlElem.addAttribute("\u6807\u8bc6\u7b26_B655", refid);
        xlElem.addAttribute("\u540d\u79f0_B656", name);
        xlElem.addAttribute("\u662f\u5426\u81ea\u5b9a\u4e49_B657", Boolean.toString(defined));
        StringBuilder ret = new StringBuilder();
        // The first reference is formatted from the id itself.
        ret.append(NameUtils.formatId(UofConstants.idPrefixes[0], ids[0]));
        // Each later entry is formatted from the position indexOfId returns for its id.
        for (int k = 1, size = ids.length; k < size; ++k) {
            ret.append(" " + NameUtils.formatId(UofConstants.idPrefixes[0], presentation.indexOfId(ids[k])));
        }
        // trim removes any whitespace at either end of the joined list.
        xlElem.addText(ret.toString().trim());
    }

    /**
     * Collects sequence items for a sheet into one animation element. Sheets linked to a master
     * first emit the items of the master's bindings, skipping placeholder targets. The sheet's own
     * items follow without that filter. Each scheme effect targets the object at getObjectId(i);
     * trigger groups add effects looked up by id, with the group's first entry as the trigger
     * index. Target references come from the engine's refIds, keyed by the object's column number.
     * An element left empty is detached.
     */
    private void writeAnimations(Element animationsParent,
                                 SheetModel sheet,
                                 AnimationItemList sds) {
        Element elem1 = animationsParent.addElement(new QName("\u52a8\u753b_6B1A", slideNs));

        // 关联版式先输出其母版上的动画
        if (sheet.hasLinkedSource() || sheet.hasLinkedTarget()) {
            // The sheet is cast to SlideLayout to reach its master, whose bindings are written
            // before the sheet's own.
            GridKey gk = ((SlideLayout) sheet).getMaster();
            AnimationItemList items = gk.getBindings();

            if (items != null) {
                AnimationScheme ads = items.getScheme();
                Vector infos = ads.getEffects();
                int n = infos.size();

                // Scheme effects and object ids are paired by position: effect i targets the
                // object with id getObjectId(i).
                for (int i = 0; i < n; i++) {
                    ShapeObject obj = (ShapeObject) attrSet.getObject(49, ads.getObjectId(i));
                    // Placeholders on the master are skipped here, while the sheet's own items
                    // below are written whatever their target.
                    if (!obj.isHolder()) {
                        writeSequenceItem(elem1, (AnimationEffect) infos.get(i), (String) engine.refIds.get(obj.getColumnNumber()), gk, -1);
                    }
                }

                int[][] lists = items.getTriggerGroups();
                if (lists != null) {
                    for (int i = 0, length = lists.length; i < length; ++i) {
                        // Each trigger group row is [trigger index, effect id, effect id, ...] and
                        // k starts at 1 to skip the trigger; e.g. {5, 12, 13} writes effects 12
                        // and 13 triggered by 5. A row starting with -1 is skipped entirely.
                        if (lists[i][0] != -1) {
                            for (int k = 1, len = lists[i].length; k < len; ++k) {
                                AnimationEffect info = (AnimationEffect) attrSet.getObject(76, lists[i][k]);
                                if (info != null) {
                                    // The effect's getRepeatType value serves as the id of its
                                    // target object, and an effect id that finds nothing is
                                    // skipped.
                                    ShapeObject obj = (ShapeObject) attrSet.getObject(49, info.getRepeatType());
                                    if (!obj.isHolder()) {
                                        writeSequenceItem(elem1, info, (String) engine.refIds.get(obj.getColumnNumber()), gk, lists[i][0]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The sheet's own bindings may be null for linked masters; then only the master's items
        // above can fill the element.
        if (sds != null) {
            AnimationScheme ads = sds.getScheme();
            Vector infos = ads.getEffects();
            int n = infos.size();
            for (int i = 0; i < n; i++) {
                ShapeObject obj = (ShapeObject) attrSet.getObject(49, ads.getObjectId(i));
                // A target without an entry in refIds yields a null reference, and
                // writeSequenceItem then leaves out both reference attributes.
                writeSequenceItem(elem1, (AnimationEffect) infos.get(i), (String) engine.refIds.get(obj.getColumnNumber()), sheet, -1);
            }

            int lists[][] = sds.getTriggerGroups();
            if (lists != null) {
                for (int i = 0, length = lists.length; i < length; ++i) {
                    if (lists[i][0] != -1) {
                        for (int k = 1, len = lists[i].length; k < len; ++k) {
                            AnimationEffect info = (AnimationEffect) attrSet.getObject(76, lists[i][k]);
                            if (info != null) {
                                ShapeObject obj = (ShapeObject) attrSet.getObject(49, info.getRepeatType());
                                writeSequenceItem(elem1, info, (String) engine.refIds.get(obj.getColumnNumber()), sheet, lists[i][0]);
                            }
                        }
                    }
                }
            }
        }

        // An animation element with no items, e.g. when every linked master item targets a
        // placeholder, is removed.
        if (elem1.elements().size() == 0) {
            elem1.detach();
        }
    }

    /**
     * Writes one sequence item with its references, timing, enhancements and effect, in that
     * order. A failure is printed, and the partly written item stays in the parent.
     */
    private void writeSequenceItem(Element parent,
                                   AnimationEffect aei,
                                   String refId,
                                   SheetModel sm,
                                   int triggerIndex) {
        try {
            Element itemElem = parent.addElement(new QName("\u5e8f\u5217_6B1B", slideNs));
            int sourceId = aei.getTargetIndex();
            // A paragraph reference is written only when the effect targets a paragraph and the
            // object reference is known; it is refId, then p, then the index, so refId X with
            // index 2 gives Xp2.
            if (sourceId != -1 && refId != null) {
                StringBuffer buf = new StringBuffer(refId);
                buf.append("p");
                buf.append(sourceId);
                itemElem.addAttribute("\u6bb5\u843d\u5f15\u7528_6C27", buf.toString());
            }
            // The object reference is left out when the target had no entry in refIds.
            if (refId != null) {
                itemElem.addAttribute("\u5bf9\u8c61\u5f15\u7528_6C28", refId);
            }
            // The order timing, enhancement, effect is fixed, so the children always appear in
            // that sequence.
            writeTrigger(itemElem, aei, triggerIndex);
            writeAnimationEnhancement(itemElem, aei, sm);

            writeEffect(itemElem, aei, sm);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the timing element. Directions 1 and 2 select trigger events 1 and 2, and any other
     * value keeps event 0. Easing values 1 to 7 select the matching repeat mode, and others keep
     * mode 0. The reverse flag is always written.
     */
    private void writeTrigger(Element parent,
                              AnimationEffect aei,
                              int triggerIndex) throws Exception {
        Element triggerElem = parent.addElement(new QName("\u5b9a\u65f6_6B2E", slideNs));

        int dir = aei.getDirection();

        String event = UofConstants.triggerEvents[0];
        if (dir == 1) {
            event = UofConstants.triggerEvents[1];
        }
        else if (dir == 2) {
            event = UofConstants.triggerEvents[2];
        }

        triggerElem.addAttribute("\u4e8b\u4ef6_6B2F", event);
        // The start time is converted with NameUtils.toTimeText as is.
        int delay = aei.getStartTime();
        triggerElem.addAttribute("\u5ef6\u65f6_6B30", NameUtils.toTimeText(delay));
        int type = aei.getEasing();
        String rt = UofConstants.repeatModes[0];
        switch (type) {
            case 1:
                rt = UofConstants.repeatModes[1];
                break;
            case 2:
                rt = UofConstants.repeatModes[2];
                break;
            case 3:
                rt = UofConstants.repeatModes[3];
                break;
            case 4:
                rt = UofConstants.repeatModes[4];
                break;
            case 5:
                rt = UofConstants.repeatModes[5];
                break;
            case 6:
                rt = UofConstants.repeatModes[6];
                break;
            case 7:
                rt = UofConstants.repeatModes[7];
                break;
        }
        triggerElem.addAttribute("\u91cd\u590d_6B32", rt);
        // String.valueOf writes the flag as true or false.
        boolean reverse = aei.isReverse();
        triggerElem.addAttribute("\u662f\u5426\u56de\u5377_6B33", String.valueOf(reverse));
        // 如果存在触发对象就写触发
        if (engine.refIds != null && triggerIndex != -1 && engine.refIds.get(triggerIndex) != null) {
            // The trigger object reference is written only when refIds exists and has an entry for
            // triggerIndex, so the -1 passed for untriggered items never produces one.
            triggerElem.addAttribute("\u89e6\u53d1\u5bf9\u8c61\u5f15\u7528_6B34", (String) engine.refIds.get(Integer.valueOf(triggerIndex)));
        }
    }

    /**
     * Writes the enhancement element: after-play behaviour, text animation settings and an
     * optional sound.
     */
    private void writeAnimationEnhancement(Element parent,
                                           AnimationEffect aei,
                                           SheetModel sm) throws Exception {
        Element animationEnhancementElem = parent.addElement(new QName("\u589e\u5f3a_6B35", slideNs));
        // Loop type 2 writes no after-play element at all; 0 and 1 write a dim colour, 3 and 4
        // write one of two hide flags as true, and any other value adds the element and then
        // detaches it.
        int actionAfterPlay = aei.getLoopType();
        if (actionAfterPlay != 2) {
            Element pae = animationEnhancementElem.addElement(new QName("\u52a8\u753b\u64ad\u653e\u540e_6B36", slideNs));
            // Types 0 and 1 both use dimColorName, which picks a scheme colour or a direct colour.
            if (actionAfterPlay == 0 || actionAfterPlay == 1) {
                String anchor = dimColorName(aei, sm);
                pae.addElement(new QName("\u989c\u8272_6B37", slideNs)).addText(anchor);
            }
            else if (actionAfterPlay == 3) {
                pae.addElement(new QName("\u662f\u5426\u64ad\u653e\u540e\u9690\u85cf_6B38", slideNs)).addText(Boolean.TRUE.toString());
            }
            else if (actionAfterPlay == 4) {
                pae.addElement(new QName("\u662f\u5426\u5355\u51fb\u540e\u9690\u85cf_6B39", slideNs)).addText(Boolean.TRUE.toString());
            }
            else {
                // For an unrecognised type the element is removed again, so no empty after-play
                // element remains.
                pae.detach();
            }
        }

        Element textEnhancementSetElement = animationEnhancementElem.addElement(new QName("\u52a8\u753b\u6587\u672c_6B3A", slideNs));
        // Split modes 1 and 2 select send modes 1 and 2; any other value keeps send mode 0.
        int sendMode = aei.getSplitMode();
        String send = UofConstants.sendModes[0];
        if (sendMode == 1) {
            send = UofConstants.sendModes[1];
        }
        else if (sendMode == 2) {
            send = UofConstants.sendModes[2];
        }

        textEnhancementSetElement.addAttribute("\u53d1\u9001_6B3B", send);
        // The interval is written only when auto play is on, and the auto play value is also
        // written as the next flag.
        if (aei.isAutoPlay()) {
            int interval = aei.getDelayTime();
            textEnhancementSetElement.addAttribute("\u95f4\u9694_6B3C", NameUtils.toTimeText(interval));
        }
        // The same isAutoPlay value drives both the interval above and this flag.
        textEnhancementSetElement.addAttribute("\u662f\u5426\u4f7f\u7528\u52a8\u753b\u5f62\u72b6_6B3D", String.valueOf(aei.isAutoPlay()));
        textEnhancementSetElement.addAttribute("\u662f\u5426\u4f7f\u7528\u76f8\u53cd\u987a\u5e8f_6B3E", String.valueOf(aei.isLooping()));

        // Group text modes are looked up only for 0 to 9; other values write no attribute.
        int grouped = aei.getShapeTarget();
        if (grouped >= 0 && grouped <= 9) {
            textEnhancementSetElement.addAttribute("\u7ec4\u5408\u6587\u672c_6B3F", UofConstants.groupTextModes[grouped]);
        }

        // 自定义声音排在预定义声音之后
        int soundIdx = aei.getSoundIndex();
        // Example: with N preset sounds, an after index of 2 becomes N + 2, which writeSound reads
        // as custom sound 2. An after index of -1 leaves the sound index at -1, and no sound is
        // written.
        if (soundIdx == -1) {
            int soundRef = aei.getAfterIndex();
            if (soundRef != -1) {
                soundIdx = soundRef + SoundList.sounds.length;
            }
        }

        // Any non-negative index writes a sound element, even if writeSound then finds no file; no
        // sheet is passed, so no loop flag is written.
        if (soundIdx >= 0) {
            Element be = animationEnhancementElem.addElement(new QName("\u58f0\u97f3_6B22", slideNs));

            writePresetSound(be, soundIdx);
            writeSound(presentation, be, soundIdx, null);
        }
    }

    /**
     * Adds the preset sound name only for indexes below the preset count, and only when that name
     * has text; custom sound indexes add nothing here.
     */
    private void writePresetSound(Element be, int index) throws Exception {
        if (index < SoundList.sounds.length) {
            String presetSound = UofConstants.presetSoundNames[index];
            if (ColorParser.hasText(presetSound)) {
                be.addAttribute("\u9884\u5b9a\u4e49\u58f0\u97f3_C631", presetSound);
            }
        }
    }

    /**
     * Resolves a sound index to a file reference on elem1. Indexes 0 and 1 write nothing and
     * return false. Indexes from 2 up to the preset count go to writeSoundFile as presets. Larger
     * ones are custom sounds at position sound minus the preset count in the model's string
     * properties. They are passed with the fixed index 21, so writeSoundFile uses the file name.
     * Returns false when there is no custom list or the position is past its end.
     */
    private boolean writeSound(DocumentModel model, Element elem1, int sound, SheetModel sim) throws Exception {
        // The custom list is read before the preset check, but it is used only for indexes past
        // the presets.
        if (sound > 1) {
            String customSounds[] = model.getStringProperties();
            if (sound < SoundList.sounds.length) {
                return writeSoundFile(sim, elem1, sound, null);
            }
            // A null or empty custom list means no custom sound can match.
            if (customSounds == null || customSounds.length == 0) {
                return false;
            }
            // E.g. with N presets and three custom names, index N + 2 picks the third name and N +
            // 3 returns false.
            if (sound - SoundList.sounds.length < customSounds.length) {
                return writeSoundFile(sim, elem1, 21, customSounds[sound - SoundList.sounds.length]);
            }
        }
        return false;
    }

    /**
     * Writes the custom sound attribute for a resolved id and returns whether one was written.
     */
    private boolean writeSoundFile(SheetModel sim, Element be, int sound, String fileName) {
        try {
            // A negative index returns false before anything is added.
            if (sound < 0) {
                return false;
            }
            String id = null;
            // With no file name or an index of 19 or less: below 2 the id is a default sound name,
            // otherwise the file name is replaced by a path built from a fixed directory and the
            // office sound name for that index.
            if (fileName == null || sound <= 19) {
                if (sound < 2) {
                    id = UofConstants.defaultSoundNames[sound];
                }
                else {
                    fileName = "/g/z/k/a/".concat(OfficeConstants.soundNames[sound]);
                }
            }
            // Any file name still set is resolved through engine.getSoundFile, and that result
            // replaces a default id set just above.
            if (fileName != null) {
                id = engine.getSoundFile(fileName);
            }
            // An index with no default and a file the engine cannot resolve returns false and adds
            // nothing.
            if (id == null) {
                return false;
            }
            be.addAttribute("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632", id);
            // The loop flag is written only for transition sounds, where a sheet is passed;
            // animation sounds pass null.
            if (sim != null) {
                be.addAttribute("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633", Boolean.toString(sim.isLuminance()));
            }
            return true;
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
            return false;
        }
    }

    /**
     * Adds the effect element and one child by effect type: 0 entrance, 1 emphasis, 2 exit, 3
     * motion path. Any other type leaves the effect element empty.
     */
    private void writeEffect(Element aeiElement,
                             AnimationEffect aei,
                             SheetModel sm) throws Exception {
        Element element = aeiElement.addElement(new QName("\u6548\u679c_6B40", slideNs));
        int effecttype = aei.getEffectType();
        // 进入式效果
        if (effecttype == 0) {
            Element entrance = element.addElement(new QName("\u8fdb\u5165_6B41", slideNs));
            writeEntrance(entrance, aei);
        }
        // 强调式效果
        else if (effecttype == 1) {
            Element emphasis = element.addElement(new QName("\u5f3a\u8c03_6B07", slideNs));
            writeEmphasis(emphasis, aei, sm);
        }
        // 退出式效果
        else if (effecttype == 2) {
            Element exit = element.addElement(new QName("\u9000\u51fa_6BBE", slideNs));
            writeExit(exit, aei);
        }
        // 动作路径式效果
        else if (effecttype == 3) {
            Element motionPathElement = element.addElement(new QName("\u52a8\u4f5c\u8def\u5f84_6BD1", slideNs));
            // The motion path shape is looked up by the effect's source id; if it is missing, the
            // path element stays empty.
            ShapeObject pathObj = (ShapeObject) attrSet.getObject(49, aei.getSourceId());
            if (pathObj != null) {
                writeMotionPath(motionPathElement, aei, pathObj);
            }
        }
    }

    /**
     * Writes an entrance effect. Effect ids pick one of four category elements by range: below 19,
     * 19 to 22, 23 to 34, and 35 up. The switch then adds the specific effect with its speed and,
     * for directional effects, a direction. A direction value a case does not list leaves d at
     * horizontal, e.g. a wipe with direction 6. An unknown id leaves the category element empty.
     */
    private void writeEntrance(Element entrance, AnimationEffect aei) throws Exception {
        int effectId = aei.getEffectId();
        // 进入式方向
        int ed = aei.getEffectDirection();
        // d starts as horizontal and keeps that value whenever a case does not match the
        // direction.
        String d = "horizontal";
        Element parent;
        // The ranges are the same ones writeExit uses, e.g. id 20 falls in the second category and
        // id 35 in the fourth.
        if (effectId < 19) {
            parent = entrance.addElement(new QName("\u57fa\u672c\u578b_6B42", slideNs));
        }
        else if (effectId < 23) {
            parent = entrance.addElement(new QName("\u7ec6\u5fae\u578b_6B66", slideNs));
        }
        else if (effectId < 35) {
            parent = entrance.addElement(new QName("\u6e29\u548c\u578b_6B6D", slideNs));
        }
        else {
            parent = entrance.addElement(new QName("\u534e\u4e3d\u578b_6B7C", slideNs));
        }
        switch (effectId) {
            case 0: {
                Element element = parent.addElement(new QName("\u767e\u53f6\u7a97_6B43", slideNs));
                // Most cases take their speed from speedName, which uses a named timing 0 to 4
                // when set and otherwise the end duration.
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal";
                } else if (ed == 1) {
                    d = "vertical";
                }
                element.addAttribute("\u65b9\u5411_6B45", d);
                break;
            }
            case 1: {
                Element element = parent.addElement(new QName("\u64e6\u9664_6B57", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // Cases 1, 5 and 11 use the first four shared DIRECTIONS entries, while case 3
                // uses all eight.
                if (ed == 0) {
                    d = UofConstants.DIRECTIONS[0];
                } else if (ed == 1) {
                    d = UofConstants.DIRECTIONS[1];
                } else if (ed == 2) {
                    d = UofConstants.DIRECTIONS[2];
                } else if (ed == 3) {
                    d = UofConstants.DIRECTIONS[3];
                }
                element.addAttribute("\u65b9\u5411_6B58", d);
                break;
            }
            case 2: {
                // Case 2 writes a bare element with no speed or direction.
                parent.addElement(new QName("\u51fa\u73b0_6B46", slideNs));
                break;
            }
            case 3: {
                Element element = parent.addElement(new QName("\u98de\u5165_6B59", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = UofConstants.DIRECTIONS[0];
                } else if (ed == 1) {
                    d = UofConstants.DIRECTIONS[1];
                } else if (ed == 2) {
                    d = UofConstants.DIRECTIONS[2];
                } else if (ed == 3) {
                    d = UofConstants.DIRECTIONS[3];
                } else if (ed == 4) {
                    d = UofConstants.DIRECTIONS[4];
                } else if (ed == 5) {
                    d = UofConstants.DIRECTIONS[5];
                } else if (ed == 6) {
                    d = UofConstants.DIRECTIONS[6];
                } else if (ed == 7) {
                    d = UofConstants.DIRECTIONS[7];
                }
                element.addAttribute("\u65b9\u5411_6B5A", d);
                break;
            }
            case 4: {
                Element element = parent.addElement(new QName("\u76d2\u72b6_6B47", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 5: {
                Element element = parent.addElement(new QName("\u7f13\u6162\u8fdb\u5165_6B5B", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = UofConstants.DIRECTIONS[0];
                } else if (ed == 1) {
                    d = UofConstants.DIRECTIONS[1];
                } else if (ed == 2) {
                    d = UofConstants.DIRECTIONS[2];
                } else if (ed == 3) {
                    d = UofConstants.DIRECTIONS[3];
                }
                element.addAttribute("\u65b9\u5411_6B58", d);
                break;
            }
            case 6: {
                Element element = parent.addElement(new QName("\u9636\u68af\u72b6_6B49", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "left-down";
                } else if (ed == 1) {
                    d = "left-up";
                } else if (ed == 2) {
                    d = "right-down";
                } else if (ed == 3) {
                    d = "right-up";
                }
                element.addAttribute("\u65b9\u5411_6B4A", d);
                break;
            }
            case 7: {
                Element element = parent.addElement(new QName("\u83f1\u5f62_6B5D", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 8: {
                Element element = parent.addElement(new QName("\u8f6e\u5b50_6B4B", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // Direction values 0 to 4 map to the values 1, 2, 3, 4 and 8; any other value
                // writes horizontal.
                if (ed == 0) {
                    d = "1";
                } else if (ed == 1) {
                    d = "2";
                } else if (ed == 2) {
                    d = "3";
                } else if (ed == 3) {
                    d = "4";
                } else if (ed == 4) {
                    d = "8";
                }
                element.addAttribute("\u8f6e\u8f90_6B4D", d);
                break;
            }
            case 9: {
                Element element = parent.addElement(new QName("\u5288\u88c2_6B5E", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal-in";
                } else if (ed == 1) {
                    d = "vertical-in";
                } else if (ed == 2) {
                    d = "horizontal-out";
                } else if (ed == 3) {
                    d = "vertical-out";
                }
                element.addAttribute("\u65b9\u5411_6B5F", d);
                break;
            }
            case 10: {
                Element element = parent.addElement(new QName("\u68cb\u76d8_6B4E", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "across";
                } else if (ed == 1) {
                    d = "down";
                }
                element.addAttribute("\u65b9\u5411_6B50", d);
                break;
            }
            case 11: {
                Element element = parent.addElement(new QName("\u5207\u5165_6B60", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = UofConstants.DIRECTIONS[0];
                } else if (ed == 1) {
                    d = UofConstants.DIRECTIONS[1];
                } else if (ed == 2) {
                    d = UofConstants.DIRECTIONS[2];
                } else if (ed == 3) {
                    d = UofConstants.DIRECTIONS[3];
                }
                element.addAttribute("\u65b9\u5411_6B58", d);
                break;
            }
            case 12: {
                parent.addElement(new QName("\u95ea\u70c1\u4e00\u6b21_6B51", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 13: {
                parent.addElement(new QName("\u6247\u5f62\u5c55\u5f00_6B61", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 14: {
                Element element = parent.addElement(new QName("\u5341\u5b57\u5f62\u6269\u5c55_6B53", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 15: {
                Element element = parent.addElement(new QName("\u968f\u673a\u7ebf\u6761_6B62", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal";
                } else if (ed == 1) {
                    d = "vertical";
                }
                element.addAttribute("\u65b9\u5411_6B45", d);
                break;
            }
            case 16: {
                // Case 16 writes a bare element with no attributes.
                parent.addElement(new QName("\u968f\u673a\u6548\u679c_6B55", slideNs));
                break;
            }
            case 17: {
                parent.addElement(new QName("\u5411\u5185\u6eb6\u89e3_6B64", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 18: {
                Element element = parent.addElement(new QName("\u5706\u5f62\u6269\u5c55_6B56", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 19: {
                parent.addElement(new QName("\u6e10\u53d8_6B67", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 20: {
                parent.addElement(new QName("\u6e10\u53d8\u5f0f\u56de\u65cb_6B69", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 21: {
                parent.addElement(new QName("\u6e10\u53d8\u5f0f\u7f29\u653e_6B6A", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            // Ids 22 and 33 write the same element name, but 22 sits in the second category and 33
            // in the third.
            case 22: {
                parent.addElement(new QName("\u5c55\u5f00_6B6B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 23: {
                parent.addElement(new QName("\u7ffb\u8f6c\u65f6\u7531\u8fdc\u53ca\u8fd1_6B6E", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 24: {
                parent.addElement(new QName("\u56de\u65cb_6B75", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 25: {
                parent.addElement(new QName("\u6e10\u5165_6B6F", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 26: {
                parent.addElement(new QName("\u4e0a\u5347_6B76", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 27: {
                Element element = parent.addElement(new QName("\u4f38\u5c55_6B70", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "across";
                } else if (ed == 1) {
                    d = "from-bottom";
                } else if (ed == 2) {
                    d = "from-left";
                } else if (ed == 3) {
                    d = "from-right";
                } else if (ed == 4) {
                    d = "from-top";
                }
                element.addAttribute("\u65b9\u5411_6B71", d);
                break;
            }
            case 28: {
                parent.addElement(new QName("\u5347\u8d77_6B77", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 29: {
                Element element = parent.addElement(new QName("\u7f29\u653e_6B72", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "in-from-screen-center";
                } else if (ed == 2) {
                    d = "in-slightly";
                } else if (ed == 3) {
                    d = "out";
                } else if (ed == 4) {
                    d = "out-from-screen-bottom";
                } else if (ed == 5) {
                    d = "out-slightly";
                }
                element.addAttribute("\u65b9\u5411_6B73", d);
                break;
            }
            case 30: {
                parent.addElement(new QName("\u4e0b\u964d_6B78", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 31: {
                parent.addElement(new QName("\u538b\u7f29_6B74", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 32: {
                Element element = parent.addElement(new QName("\u989c\u8272\u6253\u5b57\u673a_6B79", slideNs));
                // Case 32 writes the literal 0.08s only for timing -1 and an end of exactly 0.08;
                // speedName would turn the same values into very-fast.
                if (aei.getTiming() == -1 && aei.getEnd() == 0.08F) {
                    element.addAttribute("\u901f\u5ea6_6B44", "0.08s");
                    break;
                }
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            // Same element as case 22 above, placed under the third category.
            case 33: {
                parent.addElement(new QName("\u5c55\u5f00_6B6B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 34: {
                parent.addElement(new QName("\u4e2d\u5fc3\u65cb\u8f6c_6B7B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 35: {
                parent.addElement(new QName("\u5f39\u8df3_6B7D", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 36: {
                parent.addElement(new QName("\u653e\u5927_6B89", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 37: {
                parent.addElement(new QName("\u98de\u65cb_6B7E", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 38: {
                parent.addElement(new QName("\u6d6e\u52a8_6B8A", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 39: {
                parent.addElement(new QName("\u5149\u901f_6B7F", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 40: {
                parent.addElement(new QName("\u6ed1\u7fd4_6B8B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 41: {
                parent.addElement(new QName("\u6325\u97ad\u5f0f_6B80", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 42: {
                parent.addElement(new QName("\u6325\u821e_6B8C", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 43: {
                parent.addElement(new QName("\u7a7a\u7ffb_6B81", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 44: {
                parent.addElement(new QName("\u87ba\u65cb\u98de\u5165_6B8D", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 45: {
                parent.addElement(new QName("\u66f2\u7ebf\u5411\u4e0a_6B82", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 46: {
                parent.addElement(new QName("\u6295\u63b7_6B8E", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 47: {
                parent.addElement(new QName("\u73a9\u5177\u98ce\u8f66_6B83", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 48: {
                parent.addElement(new QName("\u7ebf\u5f62_6B8F", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 49: {
                Element element = parent.addElement(new QName("\u65cb\u8f6c_6B84", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal";
                } else if (ed == 1) {
                    d = "vertical";
                }
                element.addAttribute("\u65b9\u5411_6B45", d);
                break;
            }
            case 50: {
                parent.addElement(new QName("\u6298\u53e0_6B90", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 51: {
                Element element = parent.addElement(new QName("\u5b57\u5e55\u5f0f_6B87", slideNs));
                // Case 51 writes the literal 15.0s for timing -1 and an end of exactly 15;
                // speedName would give very-slow for those values.
                if (aei.getTiming() == -1 && aei.getEnd() == 15.0F) {
                    element.addAttribute("\u901f\u5ea6_6B44", "15.0s");
                    break;
                }
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes an emphasis effect in one of four categories, by id: below 9, 9 to 21, 22 to 25, and
     * 26 up. Size-like cases treat getFillType as a preset index from 0 to 3. A value of -1
     * switches them to a custom value from getOpacityScale, and any other value writes the default
     * preset. Colour cases use colorName.
     */
    private void writeEmphasis(Element emphasis,
                               AnimationEffect aei,
                               SheetModel sm) throws Exception {
        int effectId = aei.getEffectId();
        Element parent;
        // Unlike entrance and exit, the emphasis ranges are 9, 22 and 26.
        if (effectId < 9) {
            parent = emphasis.addElement(new QName("\u57fa\u672c\u578b_6C19", slideNs));
        }
        else if (effectId < 22) {
            parent = emphasis.addElement(new QName("\u7ec6\u5fae\u578b_6C20", slideNs));
        }
        else if (effectId < 26) {
            parent = emphasis.addElement(new QName("\u6e29\u548c\u578b_6C21", slideNs));
        }
        else {
            parent = emphasis.addElement(new QName("\u534e\u4e3d\u578b_6C22", slideNs));
        }
        // 强调式类型
        switch (effectId) {
            case 0: {
                Element pulse = parent.addElement(new QName("\u7f29\u653e_6B72", slideNs));
                pulse.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // Case 0 takes its direction from getColorMode: 0 horizontal, 1 vertical, 2 both,
                // and any other value horizontal.
                int colorMode = aei.getColorMode();
                String direction = "horizontal";
                if (colorMode == 0) {
                    direction = "horizontal";
                }
                else if (colorMode == 1) {
                    direction = "vertical";
                }
                else if (colorMode == 2) {
                    direction = "both";
                }
                pulse.addAttribute("\u65b9\u5411_6B91", direction);
                // A fill type other than -1 writes a preset size and stops there; -1 writes the
                // custom size instead, so only one of the two attributes appears.
                int format = aei.getFillType();
                if (format != -1) {
                    String zoom = UofConstants.presetSizes[0];
                    if (format == 0) {
                        zoom = UofConstants.presetSizes[0];
                    }
                    else if (format == 1) {
                        zoom = UofConstants.presetSizes[1];
                    }
                    else if (format == 2) {
                        zoom = UofConstants.presetSizes[2];
                    }
                    else if (format == 3) {
                        zoom = UofConstants.presetSizes[3];
                    }
                    pulse.addAttribute("\u9884\u5b9a\u4e49\u5c3a\u5bf8_6B92", zoom);
                    break;
                }
                pulse.addAttribute("\u81ea\u5b9a\u4e49\u5c3a\u5bf8_6B93", Float.toString(aei.getOpacityScale()));
                break;
            }
            case 1: {
                Element fill = parent.addElement(new QName("\u66f4\u6539\u586b\u5145\u989c\u8272_6B9F", slideNs));
                fill.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                fill.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 2: {
                Element stroke = parent.addElement(new QName("\u66f4\u6539\u7ebf\u6761\u989c\u8272_6B94", slideNs));
                stroke.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                stroke.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 3: {
                Element size = parent.addElement(new QName("\u66f4\u6539\u5b57\u53f7_6BA0", slideNs));
                size.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                int format = aei.getFillType();
                if (format != -1) {
                    String zoom = UofConstants.presetSizes[0];
                    if (format == 0) {
                        zoom = UofConstants.presetSizes[0];
                    }
                    else if (format == 1) {
                        zoom = UofConstants.presetSizes[1];
                    }
                    else if (format == 2) {
                        zoom = UofConstants.presetSizes[2];
                    }
                    else if (format == 3) {
                        zoom = UofConstants.presetSizes[3];
                    }
                    size.addAttribute("\u9884\u5b9a\u4e49\u5c3a\u5bf8_6B92", zoom);
                    break;
                }
                size.addAttribute("\u81ea\u5b9a\u4e49\u5c3a\u5bf8_6B93", String.valueOf(aei.getOpacityScale()));
                break;
            }
            case 4: {
                // Case 4 writes only the font name from getText, with no speed.
                parent.addElement(new QName("\u66f4\u6539\u5b57\u4f53_6B99", slideNs))
                        .addAttribute("\u5b57\u4f53_6B9A", aei.getText());
                break;
            }
            case 5: {
                Element fontColor = parent.addElement(new QName("\u66f4\u6539\u5b57\u4f53\u989c\u8272_6BA2", slideNs));
                fontColor.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                fontColor.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 6: {
                Element shape = parent.addElement(new QName("\u66f4\u6539\u5b57\u5f62_6B96", slideNs));
                // Case 6 turns the raw flag bits into a new sentence style through writeTextFormat
                // and references it; its duration comes from getEasing, while cases 7, 28 and 30
                // take theirs from getTiming.
                String st = writeTextFormat(aei.getFlagsRaw());
                if (st != null) {
                    shape.addAttribute("\u5b57\u5f62_6B97", st);
                }
                shape.addAttribute("\u671f\u95f4_6B98", durationName(aei.getEasing()));
                break;
            }
            case 7: {
                Element transparency = parent.addElement(new QName("\u900f\u660e_6BA3", slideNs));
                int format = aei.getFillType();
                // Presets 0 to 3 map to 25, 50, 75 and 100; any other value except -1 writes 50,
                // and -1 writes the custom value instead.
                if (format != -1) {
                    String opacity = "50";
                    if (format == 0) {
                        opacity = "25";
                    }
                    else if (format == 1) {
                        opacity = "50";
                    }
                    else if (format == 2) {
                        opacity = "75";
                    }
                    else if (format == 3) {
                        opacity = "100";
                    }
                    transparency.addAttribute("\u9884\u5b9a\u4e49\u900f\u660e\u5ea6_6BA4", opacity);
                }
                else {
                    transparency.addAttribute("\u81ea\u5b9a\u4e49\u900f\u660e\u5ea6_6BA5", String.valueOf(aei.getOpacityScale()));
                }
                // Case 7 writes a duration through durationName and no speed.
                transparency.addAttribute("\u671f\u95f4_6BA6", durationName(aei.getTiming()));
                break;
            }
            case 8: {
                Element spin = parent.addElement(new QName("\u9640\u87ba\u65cb_6B9B", slideNs));
                spin.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // The direction flag is true exactly when getGroupId is 0.
                spin.addAttribute("\u662f\u5426\u987a\u65f6\u9488\u65b9\u5411_6B9C", String.valueOf(aei.getGroupId() == 0));
                // The fill type is compared as a float: 1, 2 and 3 pick half-spin, full-spin and
                // two-spins, any other value except -1 picks quarter-spin, and -1 writes the
                // custom angle.
                float format = aei.getFillType();
                if (format != -1.0F) {
                    String angle = "quarter-spin";
                    if (format == 1.0F) {
                        angle = "half-spin";
                    }
                    else if (format == 2.0F) {
                        angle = "full-spin";
                    }
                    else if (format == 3.0F) {
                        angle = "two-spins";
                    }
                    spin.addAttribute("\u9884\u5b9a\u4e49\u89d2\u5ea6_6B9D", angle);
                    break;
                }
                // The custom angle is truncated to a whole number, so 270.9 is written as 270.
                spin.addAttribute("\u81ea\u5b9a\u4e49\u89d2\u5ea6_6B9E", Integer.toString((int) aei.getOpacityScale()));
                break;
            }
            case 9: {
                parent.addElement(new QName("\u53d8\u6de1_6BA7", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 10: {
                parent.addElement(new QName("\u8865\u8272_6BAE", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 11: {
                parent.addElement(new QName("\u8865\u82722_6BA8", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 12: {
                parent.addElement(new QName("\u4e0d\u9971\u548c_6BAF", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 13: {
                Element element = parent.addElement(new QName("\u5f69\u8272\u6ce2\u7eb9_6BA9", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 14: {
                Element element = parent.addElement(new QName("\u5782\u76f4\u7a81\u51fa\u663e\u793a_6BB0", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 15: {
                parent.addElement(new QName("\u5bf9\u6bd4\u8272_6BAA", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 16: {
                parent.addElement(new QName("\u5ffd\u660e\u5ffd\u6697_6BB2", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 17: {
                Element element = parent.addElement(new QName("\u6df7\u8272_6BAB", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 18: {
                parent.addElement(new QName("\u52a0\u7c97\u95ea\u70c1_6BB3", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 19: {
                parent.addElement(new QName("\u52a0\u6df1_6BAC", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 20: {
                parent.addElement(new QName("\u6dfb\u52a0\u4e0b\u5212\u7ebf_6BB4", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 21: {
                Element element = parent.addElement(new QName("\u7740\u8272_6BAD", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 22: {
                Element element = parent.addElement(new QName("\u5f69\u8272\u5ef6\u4f38_6BB5", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 23: {
                Element element = parent.addElement(new QName("\u8df7\u8df7\u677f_6BB7", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 24: {
                Element element = parent.addElement(new QName("\u95ea\u52a8_6BB6", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 25: {
                parent.addElement(new QName("\u95ea\u73b0_6BB8", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 26: {
                Element element = parent.addElement(new QName("\u7206\u70b8_6BB9", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                break;
            }
            case 27: {
                parent.addElement(new QName("\u6ce2\u6d6a\u5f62_6BBC", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 28: {
                // Case 28 writes a duration and no speed, as case 30 does below.
                parent.addElement(new QName("\u52a0\u7c97\u5c55\u793a_6BBA", slideNs))
                        .addAttribute("\u671f\u95f4_6B98", durationName(aei.getTiming()));
                break;
            }
            case 29: {
                parent.addElement(new QName("\u95ea\u70c1_6BBD", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 30: {
                // Case 30 writes a colour and a duration but no speed.
                Element element = parent.addElement(new QName("\u6837\u5f0f\u5f3a\u8c03_6BBB", slideNs));
                element.addAttribute("\u989c\u8272_6B95", colorName(aei, sm));
                element.addAttribute("\u671f\u95f4_6B98", durationName(aei.getTiming()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes an exit effect with the same category ranges as writeEntrance: below 19, 19 to 22, 23
     * to 34, and 35 up. Ids often differ from the entrance numbering for similar elements; e.g.
     * box is case 4 on entry and case 3 here. Most exit directions are literal strings rather than
     * DIRECTIONS entries. An unmatched direction again leaves horizontal.
     */
    private void writeExit(Element exit,
                           AnimationEffect aei) throws Exception {
        int effectId = aei.getEffectId();
        // 退出式方向
        int ed = aei.getEffectDirection();
        String d = "horizontal";
        Element parent;
        // An unknown id, such as 60, leaves the fourth category element empty.
        if (effectId < 19) {
            parent = exit.addElement(new QName("\u57fa\u672c\u578b_6C23", slideNs));
        }
        else if (effectId < 23) {
            parent = exit.addElement(new QName("\u7ec6\u5fae\u578b_6C24", slideNs));
        }
        else if (effectId < 35) {
            parent = exit.addElement(new QName("\u6e29\u548c\u578b_6C25", slideNs));
        }
        else {
            parent = exit.addElement(new QName("\u534e\u4e3d\u578b_6C26", slideNs));
        }
        switch (effectId) {
            case 0: {
                Element element = parent.addElement(new QName("\u767e\u53f6\u7a97_6B43", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal";
                } else if (ed == 1) {
                    d = "vertical";
                }
                element.addAttribute("\u65b9\u5411_6B45", d);
                break;
            }
            case 1: {
                Element element = parent.addElement(new QName("\u64e6\u9664_6B57", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // Exit wipe uses literal from- names, while entrance wipe reads DIRECTIONS
                // entries.
                if (ed == 0) {
                    d = "from-bottom";
                } else if (ed == 1) {
                    d = "from-left";
                } else if (ed == 2) {
                    d = "from-right";
                } else if (ed == 3) {
                    d = "from-top";
                }
                element.addAttribute("\u65b9\u5411_6B58", d);
                break;
            }
            case 2: {
                Element element = parent.addElement(new QName("\u98de\u51fa_6BBF", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // Fly-out maps directions 0 to 7 to eight literal to- names; any other value
                // writes horizontal.
                if (ed == 0) {
                    d = "to-bottom";
                } else if (ed == 1) {
                    d = "to-left";
                } else if (ed == 2) {
                    d = "to-right";
                } else if (ed == 3) {
                    d = "to-top";
                } else if (ed == 4) {
                    d = "to-bottom-left";
                } else if (ed == 5) {
                    d = "to-bottom-right";
                } else if (ed == 6) {
                    d = "to-top-left";
                } else if (ed == 7) {
                    d = "to-top-right";
                }
                element.addAttribute("\u65b9\u5411_6BC0", d);
                break;
            }
            case 3: {
                Element element = parent.addElement(new QName("\u76d2\u72b6_6B47", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 4: {
                Element element = parent.addElement(new QName("\u7f13\u6162\u79fb\u51fa_6BC1", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "to-bottom";
                } else if (ed == 1) {
                    d = "to-left";
                } else if (ed == 2) {
                    d = "to-right";
                } else if (ed == 3) {
                    d = "to-top";
                }
                element.addAttribute("\u65b9\u5411_6BC2", d);
                break;
            }
            case 5: {
                Element element = parent.addElement(new QName("\u9636\u68af\u72b6_6B49", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "left-down";
                } else if (ed == 1) {
                    d = "left-up";
                } else if (ed == 2) {
                    d = "right-down";
                } else if (ed == 3) {
                    d = "right-up";
                }
                element.addAttribute("\u65b9\u5411_6B4A", d);
                break;
            }
            case 6: {
                Element element = parent.addElement(new QName("\u83f1\u5f62_6B5D", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 7: {
                Element element = parent.addElement(new QName("\u8f6e\u5b50_6B4B", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "1";
                } else if (ed == 1) {
                    d = "2";
                } else if (ed == 2) {
                    d = "3";
                } else if (ed == 3) {
                    d = "4";
                } else if (ed == 4) {
                    d = "8";
                }
                element.addAttribute("\u8f6e\u8f90_6B4D", d);
                break;
            }
            case 8: {
                Element element = parent.addElement(new QName("\u5288\u88c2_6B5E", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal-in";
                } else if (ed == 1) {
                    d = "vertical-in";
                } else if (ed == 2) {
                    d = "horizontal-out";
                } else if (ed == 3) {
                    d = "vertical-out";
                }
                element.addAttribute("\u65b9\u5411_6B5F", d);
                break;
            }
            case 9: {
                Element element = parent.addElement(new QName("\u68cb\u76d8_6B4E", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                // Exit checkerboard writes up for direction 1, where entrance writes down.
                if (ed == 0) {
                    d = "across";
                } else if (ed == 1) {
                    d = "up";
                }
                element.addAttribute("\u65b9\u5411_6B50", d);
                break;
            }
            case 10: {
                Element element = parent.addElement(new QName("\u5207\u51fa_6BC4", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "to-bottom";
                } else if (ed == 1) {
                    d = "to-left";
                } else if (ed == 2) {
                    d = "to-right";
                } else if (ed == 3) {
                    d = "to-top";
                }
                element.addAttribute("\u65b9\u5411_6BC2", d);
                break;
            }
            case 11: {
                parent.addElement(new QName("\u95ea\u70c1\u4e00\u6b21_6B51", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 12: {
                parent.addElement(new QName("\u6247\u5f62\u5c55\u5f00_6B61", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 13: {
                Element element = parent.addElement(new QName("\u5341\u5b57\u5f62\u6269\u5c55_6B53", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 14: {
                Element element = parent.addElement(new QName("\u968f\u673a\u7ebf\u6761_6B62", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal";
                } else if (ed == 1) {
                    d = "vertical";
                }
                element.addAttribute("\u65b9\u5411_6B45", d);
                break;
            }
            case 15: {
                // Case 15 writes a bare element, and case 17 below does too.
                parent.addElement(new QName("\u968f\u673a\u6548\u679c_6B55", slideNs));
                break;
            }
            case 16: {
                parent.addElement(new QName("\u5411\u5916\u6eb6\u89e3_6BC5", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 17: {
                parent.addElement(new QName("\u6d88\u5931_6BC7", slideNs));
                break;
            }
            case 18: {
                Element element = parent.addElement(new QName("\u5706\u5f62\u6269\u5c55_6B56", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "in";
                } else if (ed == 1) {
                    d = "out";
                }
                element.addAttribute("\u65b9\u5411_6B48", d);
                break;
            }
            case 19: {
                parent.addElement(new QName("\u6e10\u53d8_6B67", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 20: {
                parent.addElement(new QName("\u6e10\u53d8\u5f0f\u56de\u65cb_6B69", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 21: {
                parent.addElement(new QName("\u6e10\u53d8\u5f0f\u7f29\u653e_6B6A", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 22: {
                parent.addElement(new QName("\u6536\u7f29_6BC8", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 23: {
                Element element = parent.addElement(new QName("\u5c42\u53e0_6BC9", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "across";
                } else if (ed == 1) {
                    d = "to-bottom";
                } else if (ed == 2) {
                    d = "to-left";
                } else if (ed == 3) {
                    d = "to-right";
                } else if (ed == 4) {
                    d = "to-top";
                }
                element.addAttribute("\u65b9\u5411_6BCA", d);
                break;
            }
            case 24: {
                parent.addElement(new QName("\u7ffb\u8f6c\u65f6\u7531\u8fd1\u53ca\u8fdc_6BCB", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 25: {
                parent.addElement(new QName("\u56de\u65cb_6B75", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 26: {
                parent.addElement(new QName("\u6e10\u51fa_6BCC", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 27: {
                parent.addElement(new QName("\u4e0a\u5347_6B76", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 28: {
                parent.addElement(new QName("\u4f38\u7f29_6BCD", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 29: {
                Element element = parent.addElement(new QName("\u7f29\u653e_6B72", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "out";
                } else if (ed == 1) {
                    d = "out-to-screen-center";
                } else if (ed == 2) {
                    d = "out-slightly";
                } else if (ed == 3) {
                    d = "in";
                } else if (ed == 4) {
                    d = "in-to-screen-bottom";
                } else if (ed == 5) {
                    d = "in-slightly";
                }
                // Exit zoom writes its direction under a different attribute name than entrance
                // zoom, with the in and out values swapped relative to the entrance mapping.
                element.addAttribute("\u65b9\u5411_E829", d);
                break;
            }
            case 30: {
                parent.addElement(new QName("\u4e0b\u6c89_6BCE", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 31: {
                parent.addElement(new QName("\u4e0b\u964d_6B78", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 32: {
                Element element = parent.addElement(new QName("\u989c\u8272\u6253\u5b57\u673a_6B79", slideNs));
                // Same fixed 0.08s literal as the entrance case 32.
                if (aei.getTiming() == -1 && aei.getEnd() == 0.08F) {
                    element.addAttribute("\u901f\u5ea6_6B44", "0.08s");
                    break;
                }
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 33: {
                parent.addElement(new QName("\u5c55\u5f00_6B6B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 34: {
                parent.addElement(new QName("\u4e2d\u5fc3\u65cb\u8f6c_6B7B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 35: {
                parent.addElement(new QName("\u5f39\u8df3_6B7D", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 36: {
                parent.addElement(new QName("\u653e\u5927_6B89", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 37: {
                parent.addElement(new QName("\u98de\u65cb_6B7E", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 38: {
                parent.addElement(new QName("\u6d6e\u52a8_6B8A", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 39: {
                parent.addElement(new QName("\u5149\u901f_6B7F", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 40: {
                parent.addElement(new QName("\u6ed1\u7fd4_6B8B", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 41: {
                parent.addElement(new QName("\u6325\u97ad\u5f0f_6B80", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 42: {
                parent.addElement(new QName("\u6325\u821e_6B8C", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 43: {
                parent.addElement(new QName("\u7a7a\u7ffb_6B81", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 44: {
                parent.addElement(new QName("\u87ba\u65cb\u98de\u51fa_6BCF", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 45: {
                parent.addElement(new QName("\u6295\u63b7_6B8E", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 46: {
                parent.addElement(new QName("\u73a9\u5177\u98ce\u8f66_6B83", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 47: {
                parent.addElement(new QName("\u7ebf\u5f62_6B8F", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 48: {
                parent.addElement(new QName("\u5411\u4e0b\u66f2\u7ebf_6BD0", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 49: {
                Element element = parent.addElement(new QName("\u65cb\u8f6c_6B84", slideNs));
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                if (ed == 0) {
                    d = "horizontal";
                } else if (ed == 1) {
                    d = "vertical";
                }
                element.addAttribute("\u65b9\u5411_6B45", d);
                break;
            }
            case 50: {
                parent.addElement(new QName("\u6298\u53e0_6B90", slideNs))
                        .addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            case 51: {
                Element element = parent.addElement(new QName("\u5b57\u5e55\u5f0f_6B87", slideNs));
                if (aei.getTiming() == -1 && aei.getEnd() == 15.0F) {
                    element.addAttribute("\u901f\u5ea6_6B44", "15.0s");
                    break;
                }
                element.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Writes a motion path. The speed comes first, then the engine adds the path attributes. The
     * lock and reverse flags come from the path object, and three flags come from the effect. The
     * shape name follows, under one of three categories: below 18, 18 to 47, and 48 up. An unknown
     * index writes vertical-figure-8 inside whichever category its range picked, e.g. -1 lands in
     * the first and 70 in the third.
     */
    private void writeMotionPath(Element motionPathElement,
                                 AnimationEffect aei,
                                 ISolidObject pathObj) throws Exception {
        // The speed uses the same speedName rule as the other effects.
        motionPathElement.addAttribute("\u901f\u5ea6_6B44", speedName(aei.getTiming(), aei.getEnd()));

        ((CachedLayoutEngine) engine).writePathAttrs(motionPathElement, pathObj);

        // Lock and reverse come from the path object; the three flags in between come from the
        // effect.
        motionPathElement.addAttribute("\u662f\u5426\u9501\u5b9a_6BD7", Boolean.toString(pathObj.isPathLock()));
        motionPathElement.addAttribute("\u662f\u5426\u5e73\u7a33\u5f00\u59cb_6BD8", Boolean.toString(aei.isVisible()));
        motionPathElement.addAttribute("\u662f\u5426\u5e73\u7a33\u7ed3\u675f_6BD9", Boolean.toString(aei.isEnabled()));
        motionPathElement.addAttribute("\u662f\u5426\u81ea\u52a8\u7ffb\u8f6c_6BDA", Boolean.toString(aei.isShrinking()));
        motionPathElement.addAttribute("\u662f\u5426\u53cd\u8f6c\u8def\u5f84\u65b9\u5411_6BDC", Boolean.toString(pathObj.isPathReverse()));

        // The shape element always gets exactly one category child holding one name.
        Element shapeElement = motionPathElement.addElement(new QName("\u5f62\u72b6_6BD2", slideNs));
        int shapeIndex = aei.getEffectId();
        Element parent;
        // Index 48 is both the first special-category case and the default name.
        if (shapeIndex < 18) {
            parent = shapeElement.addElement(new QName("\u57fa\u672c_6BD3", slideNs));
        }
        else if (shapeIndex < 48) {
            parent = shapeElement.addElement(new QName("\u76f4\u7ebf\u548c\u66f2\u7ebf_6BD4", slideNs));
        }
        else {
            parent = shapeElement.addElement(new QName("\u7279\u6b8a_6BD5", slideNs));
        }
        switch (shapeIndex) {
            case 0:
                parent.addText("octagon");
                break;
            case 1:
                parent.addText("8-point-star");
                break;
            case 2:
                parent.addText("equal-triangle");
                break;
            case 3:
                parent.addText("football");
                break;
            case 4:
                parent.addText("teardrop");
                break;
            case 5:
                parent.addText("diamond");
                break;
            case 6:
                parent.addText("hexagon");
                break;
            case 7:
                parent.addText("6-point-star");
                break;
            case 8:
                parent.addText("parallelogram");
                break;
            case 9:
                parent.addText("4-point-star");
                break;
            case 10:
                parent.addText("trapezoid");
                break;
            case 11:
                parent.addText("pentagon");
                break;
            case 12:
                parent.addText("5-point-star");
                break;
            case 13:
                parent.addText("heart");
                break;
            case 14:
                parent.addText("crescent-moon");
                break;
            case 15:
                parent.addText("circle");
                break;
            case 16:
                parent.addText("square");
                break;
            case 17:
                parent.addText("right-triangle");
                break;
            case 18:
                parent.addText("s-curve-1");
                break;
            case 19:
                parent.addText("s-curve-2");
                break;
            case 20:
                parent.addText("wave");
                break;
            case 21:
                parent.addText("spring");
                break;
            case 22:
                parent.addText("diagonal-up-right");
                break;
            case 23:
                parent.addText("diagonal-down-right");
                break;
            case 24:
                parent.addText("funnel");
                break;
            case 25:
                parent.addText("spiral-right");
                break;
            case 26:
                parent.addText("spiral-left");
                break;
            case 27:
                parent.addText("decaying-wave");
                break;
            case 28:
                parent.addText("zigzag");
                break;
            case 29:
                parent.addText("up");
                break;
            case 30:
                parent.addText("arc-up");
                break;
            case 31:
                parent.addText("turn-up");
                break;
            case 32:
                parent.addText("down");
                break;
            case 33:
                parent.addText("arc-down");
                break;
            case 34:
                parent.addText("stairs-down");
                break;
            case 35:
                parent.addText("turn-down");
                break;
            case 36:
                parent.addText("right");
                break;
            case 37:
                parent.addText("bounce-right");
                break;
            case 38:
                parent.addText("arc-right");
                break;
            case 39:
                parent.addText("turn-up-right");
                break;
            case 40:
                parent.addText("curvy-right");
                break;
            case 41:
                parent.addText("turn-down-right");
                break;
            case 42:
                parent.addText("left");
                break;
            case 43:
                parent.addText("bounce-left");
                break;
            case 44:
                parent.addText("arc-left");
                break;
            case 45:
                parent.addText("curvy-left");
                break;
            case 46:
                parent.addText("heartbeat");
                break;
            case 47:
                parent.addText("sine-wave");
                break;
            case 48:
                parent.addText("vertical-figure-8");
                break;
            case 49:
                parent.addText("bean");
                break;
            case 50:
                parent.addText("peanut");
                break;
            case 51:
                parent.addText("pointy-star");
                break;
            case 52:
                parent.addText("swoosh");
                break;
            case 53:
                parent.addText("loop-de-loop");
                break;
            case 54:
                parent.addText("inverted-triangle");
                break;
            case 55:
                parent.addText("plus");
                break;
            case 56:
                parent.addText("figure-8-four");
                break;
            case 57:
                parent.addText("horizontal-figure-8");
                break;
            case 58:
                parent.addText("curved-x");
                break;
            case 59:
                parent.addText("curvy-star");
                break;
            case 60:
                parent.addText("curved-square");
                break;
            case 61:
                parent.addText("buzz-saw");
                break;
            case 62:
                parent.addText("inverted-square");
                break;
            case 63:
                parent.addText("neutron");
                break;
            // The default writes the same name as case 48, so unknown and special index 48 produce
            // the same text.
            default:
                parent.addText("vertical-figure-8");
                break;
        }
    }

    /**
     * Returns the after-play dim colour as hex text. Anchor ids 0 to 11, tested after narrowing to
     * short, are scheme colour indexes resolved against the sheet's style and optionally adjusted
     * by the outline paint. Any other value is written as a direct colour from getAnchorRgb.
     */
    private String dimColorName(AnimationEffect aei,
                                SheetModel sim) {
        int index = aei.getAnchorId();
        // Only the range test uses the short value; the style lookup below receives the original
        // int.
        short st = (short) index;
        // 0~11 为配色方案中的颜色索引
        if (st > -1 && st < 12) {
            Color color = ObjectLayouter.getColorFromStyle(sim, index);
            ColorScheme cf = aei.getOutlinePaint();
            if (cf != null) {
                color = cf.applyColor(color, 0);
            }
            return NameUtils.toHexColor(color);
        }
        // Negative ids and ids of 12 or more take this direct-colour path.
        return NameUtils.toColorString(aei.getAnchorRgb());
    }

    /**
     * Returns an emphasis colour as hex text by the same scheme-or-direct rule. The range test
     * narrows getClipId to short, scheme colours are adjusted by the fill paint, and direct
     * colours come from getStrokeId.
     */
    private String colorName(AnimationEffect aei,
                             SheetModel sm) {
        // Here the narrowed short is used for both the range test and the style lookup.
        short st = (short) aei.getClipId();
        if (st > -1 && st < 12) {
            ColorScheme cf = aei.getFillPaint();
            Color color = ObjectLayouter.getColorFromStyle(sm, st);
            if (cf != null) {
                color = cf.applyColor(color, 0);
            }
            return NameUtils.toHexColor(color);
        }
        return NameUtils.toColorString(aei.getStrokeId());
    }

    /**
     * Maps timing and end duration to a speed name. Timings 0 to 4 pick very-slow, slow, medium,
     * fast and very-fast directly. Any other timing uses the end duration: 5 or more is very-slow,
     * 0.5 or less very-fast, up to 1 fast, up to 2 medium, and below 5 slow. E.g. timing -1 with
     * end 1.5 or 2.0 gives medium and 2.1 gives slow.
     */
    private String speedName(int timing, float end) {
        // The start value is also the result when no branch matches, which happens only for a NaN
        // end, since every comparison with NaN fails.
        String speed = "very-fast";
        if (timing == 0) {
            speed = "very-slow";
        }
        else if (timing == 1) {
            speed = "slow";
        }
        else if (timing == 2) {
            speed = "medium";
        }
        else if (timing == 3) {
            speed = "fast";
        }
        else if (timing == 4) {
            speed = "very-fast";
        }
        else if (end >= 5.0f) {
            speed = "very-slow";
        }
        else if (end <= 0.5f) {
            speed = "very-fast";
        }
        else if (end <= 1.0f && end > 0.5f) {
            speed = "fast";
        }
        else if (end <= 2.0f && end > 1.0f) {
            speed = "medium";
        }
        else if (end < 5.0f && end > 2.0f) {
            speed = "slow";
        }
        return speed;
    }

    /**
     * Maps 0 to 4 to the second counts 5.0, 3.0, 2.0, 1.0 and 0.5, and 5 to until-next-click; any
     * other value, negatives included, gives until-end-of-slide.
     */
    private String durationName(int value) {
        String duration;
        switch (value) {
            case 0:
                duration = "5.0";
                break;
            case 1:
                duration = "3.0";
                break;
            case 2:
                duration = "2.0";
                break;
            case 3:
                duration = "1.0";
                break;
            case 4:
                duration = "0.5";
                break;
            case 5:
                duration = "until-next-click";
                break;
            default:
                duration = "until-end-of-slide";
                break;
        }
        return duration;
    }

    /**
     * Creates a sentence style from flag bits and returns its id, which also serves as its name;
     * the sentence style set is created on first use. Each call adds a new style with a fresh id,
     * even for bits already seen, e.g. style 5 (binary 101) sets bits 0 and 2 and adds two
     * children. Style 0 gives a style with only id, name and type.
     */
    private String writeTextFormat(int style) {
        // The set is created lazily because only emphasis case 6 calls this, and many
        // presentations never reach it.
        if (sentenceStyleSet == null) {
            sentenceStyleSet = stylesRoot.addElement(new QName("\u53e5\u5f0f\u6837\u96c6_990F", styleNs));
        }

        Element es = sentenceStyleSet.addElement(new QName("\u53e5\u5f0f\u6837_9910", styleNs));

        // The same generated string is used as both id and name.
        String str = NameUtils.makeId(idCounter++);
        es.addAttribute("\u6807\u8bc6\u7b26_4100", str);
        es.addAttribute("\u540d\u79f0_4101", str);
        es.addAttribute("\u7c7b\u578b_4102", UofConstants.styleTypeNames[1]);

        // 位0 粗体，位1 斜体，位2 下划线
        if ((style & 0x01) == 0x01) {
            es.addElement(new QName("\u662f\u5426\u7c97\u4f53_4130", wordNs)).addText("true");
        }
        // Each bit is tested on its own, so any combination of the three children can appear;
        // higher bits are ignored.
        if (((style >> 0x01) & 0x01) == 0x01) {
            es.addElement(new QName("\u662f\u5426\u659c\u4f53_4131", wordNs)).addText("true");
        }
        if (((style >> 0x02) & 0x01) == 0x01) {
            es.addElement(new QName("\u4e0b\u5212\u7ebf_4136", wordNs)).addAttribute("\u7ebf\u578b_4137", UofConstants.lineStyleNames[1]);
        }
        return str;
    }

    /**
     * Calls the base release first, then drops the presentation reference, clears the colour
     * scheme cache and disposes every element field this class holds, setting each to null. A
     * repeated call skips the fields already cleared. The engine and host fields are left as they
     * are.
     */
    @Override
    public void release() {
        super.release();
        this.presentation = null;
        // The cache is cleared before it is dropped, so any other holder of the same map also sees
        // it empty.
        if (colorSchemeIds != null) {
            colorSchemeIds.clear();
            colorSchemeIds = null;
        }
        // Elements are disposed only when present, since a failed or partial export can leave any
        // of them null.
        if (presentationElement != null) {
            presentationElement.dispose();
            presentationElement = null;
        }
        pageSetupRef = null;
        if (headerFooterSet != null) {
            headerFooterSet.dispose();
            headerFooterSet = null;
        }
        if (layoutSetElement != null) {
            layoutSetElement.dispose();
            layoutSetElement = null;
        }
        headerFooterRef = null;
        notesRef = null;
        if (paragraphStyleSet != null) {
            paragraphStyleSet.dispose();
            paragraphStyleSet = null;
        }
        if (sentenceStyleSet != null) {
            sentenceStyleSet.dispose();
            sentenceStyleSet = null;
        }
        if (textStyleSet != null) {
            textStyleSet.dispose();
            textStyleSet = null;
        }
        notesMasterRef = null;
    }
}
