/*
 * Loads an unpacked presentation package into the application's document model. open() creates the
 * data objects, the paragraph editor and the shape, text-style and theme readers, and returns the
 * document. read() then walks the package parts in a fixed order: charts, presentation
 * relationships, view properties, table styles, comment authors, the presentation part with its
 * masters, layouts, slides, notes and custom shows, presentation properties, macros, document
 * properties, and finally slide and custom-show links. The steps share their loading state through
 * fields, mostly maps from parts, paths and relationship ids to indexes, and reset() drops that
 * state in a finally block, so one instance serves one open/read pair. The helpers that receive a
 * pull parser loop until the matching end tag, which leaves the caller's parser positioned there.
 */
package app.tablestyle2;

import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.graphics.model.common.DefaultAttrs;
import app.format2.IntList;
import app.chart.style.ChartElement;
import app.model.chart.ColorScheme;
import app.model.chart.FillInfo;
import app.chart.style.Item;
import app.shape.Comment2;
import app.shape.ShapeUtil;
import app.export.html.ColorParser;
import app.propset.ChartData;
import app.propset.ProjectPathResolver;
import app.fileio.DocumentFileHandler;
import app.doc.field.FormatUtils;
import app.office.color.BitFlags;
import app.office.kit.DocUtil;
import app.macro.MacroLoader;
import app.office.ooxml.ChartTheme;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.SlideTextParser;
import app.office.ooxml.ThemeFonts;
import app.office.ooxml.ThemeLoader;
import app.docx.drawing.SlideShapeReader;
import app.drawing.reader.ObjectLayouter;
import app.imagecache.DocumentModel;
import app.slide.layout.GridKey;
import app.show.model.slide.MasterPage;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.show.model.slide.SlidePart;
import app.sheet.edit5.AttrApplier;
import app.show.render.Defaults;
import app.sheet.edit5.PlaceholderRenderer;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.fields.CharInfo;
import app.props.TableObject;
import app.view.doc.SprmMerger;
import app.style2.WpDocument;

import game.commonkit.AttrUtility;
import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.uof.handlers.NameUtils;
import emo.file.print.PageSetup;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullException;
import org.kxml2.io.XmlPullParser;

public class SheetLoader {
    /**
     * Supplies parsers, relationship resolution, the extraction directory, the font table and the
     * color model. Only the two-argument constructor sets it, and every loading step reads through
     * it.
     */
    protected DrawingContext docContext;
    /**
     * Presentation-level settings object created in open(). presentation.xml, presProps.xml and
     * viewProps.xml all write into it, and getPresProps() still returns it after reset().
     */
    protected DocumentModel presProps;
    /**
     * Data object created or opened for partPath in open(). Every master, layout, slide and notes
     * object made by FormatUtils.createSheetObject is built against it.
     */
    protected DoorData slideDoc;
    /**
     * Copy of slideDoc used as an indexed store. This class writes text styles into slot 50,
     * color-table arrays into slot 75 and custom-show items into slot 81, and reads hyperlinks
     * from slot 64 and actions from slot 29.
     */
    protected DoorData docModel;
    /**
     * Distinct transition sound paths in first-seen order. A slide stores its sound as an index
     * into this list, so the order must not change once a slide refers to it.
     */
    public Vector soundPaths;
    /**
     * Part paths of slides that viewProps.xml marks with collapse="1". loadSlide() turns on the
     * text reader's visible flag only while it parses these slides.
     */
    protected Vector hiddenSlidePaths;
    private WpDocument shapeStore;
    private CellFormat paraProps;
    /**
     * Number of slides loaded so far; updateProgress() turns it into a percentage.
     */
    public int progress;
    /**
     * Relationships of the part that loadPart() parsed most recently. loadSlides() checks it right
     * after each slide for chart relationships.
     */
    public Relationships currentRels;
    private Document2 document;
    protected String partPath;
    private Relationships slideRels;
    /**
     * Layout types already used under the master that is loading. It is cleared whenever a new
     * slide master starts, so a layout type can repeat only across masters.
     */
    private IntList layoutIdList;
    /**
     * Ids of every layout created, across all masters, in creation order. loadSlideList() passes
     * them to presProps once all masters are loaded.
     */
    private IntList slideIdList = new IntList();
    /**
     * Maps a slide's relationship id to its zero-based position in the slide list. Custom shows
     * need it to turn their slide ids into indexes.
     */
    private HashMap slideIndexByRid;
    /**
     * Maps a slide part path to its zero-based position. resolveSlideLinks() needs it to resolve
     * jump-to-slide actions.
     */
    private HashMap slideIndexByPath;
    /**
     * Maps each parsed part to the color map it ended up with, whether read from clrMap or
     * overrideClrMapping or inherited through masterClrMapping. Child parts look up their parent's
     * entry.
     */
    private HashMap colorMaps;
    /**
     * Maps each layout object to its master. getOtherStyles() follows it from a slide or layout up
     * to the master that owns the styles.
     */
    private HashMap layoutOwners;
    /**
     * Maps a layout part path, or the key "default" for a generated layout, to the layout id that
     * slides store.
     */
    private HashMap layoutIdMap;
    /**
     * Maps a slide master or notes master to its vector of level styles, as built by
     * loadOtherStyles().
     */
    private HashMap otherStyles;
    /**
     * Maps a comment author id to a Comment2 that carries the author's name and initials. It is
     * filled before any slide loads so that loadComments() can look authors up.
     */
    private HashMap commentAuthors;
    /**
     * Maps a custom show id to its position in docModel slot 81. showPr and the custom-show
     * actions use it.
     */
    private HashMap customShowIndexes;
    private ThemeLoader themeLoader;
    private SlideTextParser textStyles;
    private SlideShapeReader presContext;
    /**
     * Created on first use, when a slide or AlternateContent holds a timing element, and released
     * in reset().
     */
    private TimingParser timingLoader;
    /**
     * Number of slide masters loaded so far. It also serves as the index for the next master
     * object, and it picks where text styles start: the first master uses a fixed base.
     */
    private int masterCount;
    /**
     * Number of slides loaded so far. While a slide is being parsed it equals that slide's
     * zero-based index, because loadSlide() increments it only afterwards.
     */
    private int slideCounter;
    /**
     * Id for the next layout. Each layout created takes the current value and then increments it,
     * so ids are unique across masters.
     */
    private int nextLayoutId;
    private TableStyleConverter tableStyleLoader;
    private AppContext2 app;
    /**
     * Ninth level style kept from the defaultTextStyle parse (startIndex 1). applyTheme() passes
     * it when it builds font maps.
     */
    private AttributeSet2 notesStyle;

    /**
     * Leaves docContext and partPath unset; open() and read() both dereference docContext.
     */
    public SheetLoader() {
    }

    /**
     * Stores the package context and the path of the data to create or open. Call open() next,
     * then read().
     */
    public SheetLoader(DrawingContext d, String s) {
        this.docContext = d;
        this.partPath = s;
    }

    /**
     * Runs the whole load after open(). Any exception is logged and skips the remaining steps,
     * while reset() always runs. Mode 1 also applies protection and reads a VBA project.
     */
    public void read(int i) {
        try {
            // Protection state 1 sets the password, and only when one is present. State 2 marks
            // the document protected with no password.
            if (i == 1) {
                if (this.docContext.protectionState == 1 && this.docContext.password != null) {
                    this.document.setPassword(this.docContext.password);
                } else if (this.docContext.protectionState == 2) {
                    this.document.setProtected(true);
                }
            }
            // Charts come first through the context's pipeline, which receives this loader as a
            // callback.
            this.docContext.getPipeline().loadCharts(this.docContext, this);
            // Masters, slides and the VBA project are all resolved by relationship id against
            // these relationships, so they must be read before loadSlideList().
            this.slideRels = this.docContext.readRelationshipsOf(this.docContext.mainPartPath);
            // viewProps goes first because it fills hiddenSlidePaths, which loadSlide() consults.
            // Comment authors must exist before slides load their comments.
            loadViewProps();
            loadTableStyles();
            loadCommentAuthors();
            loadSlideList();
            // presProps runs after the slide list because showPr needs customShowIndexes and the
            // slide count, and both exist only once slides and custom shows are loaded.
            loadPresProps();
            // Hands over the sound paths collected while transitions were parsed.
            FormatUtils.setStringArray(this.presProps, this.soundPaths);
            new MacroLoader(this.app, this.docContext, 1);
            // The VBA project is read only outside light mode and only in mode 1. It is located by
            // relationship type on the presentation part, and no relationship means no macro
            // handling.
            if (!AppContext2.lightMode && i == 1) {
                String vbaPath = this.docContext.resolveRelativePath(this.slideRels, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", null, 1);
                if (vbaPath != null) {
                    ChartData vbaData = new ChartData();
                    vbaData.load(this.app, new File(vbaPath), false);
                    this.document.setHasMacro(true);
                    ProjectPathResolver resolver = new ProjectPathResolver();
                    Document2 doc = this.document;
                    int level = this.docModel.getLevel();
                    // Registers the project data under the document, its level, a fixed tag and
                    // the project path. The custom UI path is attached only when the package had
                    // one.
                    resolver.register(doc, level, vbaData, "VBA_PPTX", vbaPath);
                    if (this.docContext.uiExtensibilityPath != null) {
                        resolver.setCustomUiPath(this.docContext.uiExtensibilityPath);
                    }
                }
            }
            // Finishes the chart pipeline before the package property parts are read into the
            // document.
            this.docContext.getPipeline().finish();
            this.docContext.readExtendedProperties(this.document);
            this.docContext.readCoreProperties(this.document);
            this.docContext.readCustomProperties(this.document);
            this.docContext.readThumbnail(this.document);
            // Runs last because it needs slideIndexByPath and customShowIndexes, which are
            // complete only after all slides and custom shows are loaded.
            resolveSlideLinks();
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        } finally {
            // Runs even after a failure, so loading state and the app's loading flag never outlive
            // read().
            reset();
        }
    }

    /**
     * Builds the models that read() fills and wires the readers to each other. Mode 1 creates new
     * data for partPath, any other mode opens existing data. read() and reset() both rely on the
     * state set here.
     */
    public Document2 open(AppContext2 app2, int i) {
        this.app = app2;
        // Set while loading; reset() clears it.
        this.app.loading = true;
        this.slideDoc = i == 1 ? app2.getDataManager().createData(this.partPath) : app2.getDataManager().openData(this.partPath);
        // docModel is a copy of slideDoc. Styles, custom shows and color tables go into the copy,
        // while slide objects are created against slideDoc.
        this.docModel = this.slideDoc.copy();
        this.document = this.slideDoc.getBinder();
        this.presProps = FormatUtils.createDocumentModel(this.slideDoc);
        // The new settings start clean (not modified, dirty or changed) and in loading mode.
        this.presProps.setPrintable(false);
        this.presProps.setModified(false);
        this.presProps.setDirty(false);
        this.presProps.setChanged(false);
        this.presProps.setLoading(true);
        this.shapeStore = FormatUtils.createFormulaBlock(this.slideDoc, this.presProps);
        if (AppContext2.lightMode) {
            this.presProps.enableLightMode();
        }
        // paraProps is the paragraph and character attribute editor that every style-building step
        // uses. reset() releases it.
        this.paraProps = this.shapeStore.getEditor();
        // The shape reader receives this loader, so it can call back into getOtherStyles() and
        // getLayoutOwners().
        this.presContext = new SlideShapeReader(this.docModel, this.shapeStore, this.docContext, this);
        // Fixed locale tags for the Latin, East Asian and complex-script font slots in the font
        // table.
        this.docContext.getTable().setAsciiFont("EN-US");
        this.docContext.getTable().setEastAsiaFont("ZH-CN");
        this.docContext.getTable().setComplexFont("ar-SA");
        this.textStyles = this.docContext.getRenderer();
        // The text-style reader shares the slide data and shape store, and reports styles back to
        // the shape reader through this callback.
        this.textStyles.init(this.slideDoc, this.shapeStore);
        this.textStyles.setStyleCallback(this.presContext);
        this.themeLoader = this.docContext.getPropertiesLoader();
        // Points the theme loader at docModel, the document's attribute table and the shape store.
        this.themeLoader.configure(2, this.docModel, this.document.getAttrTable(), this.shapeStore);
        this.docContext.getStore().setAttrTable(this.document.getAttrTable());
        return this.document;
    }

    /**
     * Resolves link targets once everything is loaded. Hyperlinks are gathered from slot 64 and
     * applied in one call. Actions in slot 29 of type 6 get the custom show's name, and actions of
     * type 7 get the slide index with the slide's title shown on their palette.
     */
    private void resolveSlideLinks() {
        int slideCount = this.docModel.getIndexAt(64);
        // Slot 64 may hold null entries; they are skipped, and nothing is applied when the count
        // is zero.
        if (slideCount > 0) {
            Vector hyperlinks = new Vector(slideCount);
            for (int i = 0; i < slideCount; i++) {
                CharInfo hlink = (CharInfo) this.docModel.getAt(64, i);
                if (hlink != null) {
                    hyperlinks.addElement(hlink);
                }
            }
            DocUtil.applyHyperlinks(hyperlinks, this.shapeStore);
        }
        int count = this.docModel.getFlags(29);
        for (int i = 0; i < count; i++) {
            ChartElement chart = (ChartElement) this.docModel.getAt(29, i);
            if (chart != null) {
                if (chart.getActionType() == 6) {
                    // The target id is the custom show id from the file; customShowIndexes turns
                    // it into the slot 81 position of the show's Item.
                    Integer idx = (Integer) this.customShowIndexes.get(chart.getTargetId());
                    if (idx != null) {
                        Item item = (Item) this.docModel.getAt(81, idx);
                        if (item != null) {
                            String name = item.getName();
                            chart.setTargetName(name);
                            BorderState dlgFlag = chart.getPalette();
                            if (dlgFlag != null) {
                                dlgFlag.setName(name);
                                dlgFlag.update(this.app, 1, name);
                            }
                        }
                    }
                } else if (chart.getActionType() == 7) {
                    // The target id of a slide jump is the slide part path, so this lookup needs
                    // slideIndexByPath from loadSlide().
                    Integer idx = (Integer) this.slideIndexByPath.get(chart.getTargetId());
                    if (idx != null) {
                        chart.setSlideIndex(idx);
                        // The index serves as the target name too. For example, the third slide
                        // gives index 2 and the name "2".
                        chart.setTargetName(idx.toString());
                        BorderState df = chart.getPalette();
                        if (df != null) {
                            df.setSlideIndex(idx);
                            df.update(this.app, 1, ((PresentationSlide) this.slideDoc.getAt(104, idx)).getTitle());
                        }
                    }
                }
            }
        }
        // Runs after both passes, so the layouter sees targets that have already been resolved.
        ObjectLayouter.updateLinks(this.docModel);
    }

    /**
     * Reads ppt/commentAuthors.xml when it exists and stores one Comment2 per cmAuthor under its
     * parsed id. Missing name or initials fall back to a fixed text that loadComments() also uses
     * for unknown authors. lastIdx becomes the author's index.
     */
    private void loadCommentAuthors() throws Exception {
        String s = new StringBuilder(String.valueOf(this.docContext.extractDir)).append("ppt/commentAuthors.xml").toString();
        if (DocumentFileKit.isExistingFile(s)) {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(s), "UTF-8");
            int eventType = parser.getEventType();
            // Event codes are the XmlPullParser constants: 1 is END_DOCUMENT, 2 START_TAG, 3
            // END_TAG and 4 TEXT.
            while (eventType != 1) {
                if (eventType == 2 && parser.equalsName("cmAuthor")) {
                    Comment2 comm = new Comment2();
                    String id = parser.getAttributeValue("id");
                    if (ColorParser.hasText(id)) {
                        // An author with no id is still built, but it is not stored, so no comment
                        // can refer to it.
                        if (this.commentAuthors == null) {
                            this.commentAuthors = new HashMap();
                        }
                        this.commentAuthors.put(NumberParser.parseInt(id, 1), comm);
                    }
                    String name = parser.getAttributeValue("name");
                    if (ColorParser.hasText(name)) {
                        comm.setTitle(name);
                    } else {
                        comm.setTitle("\u672a\u77e5\u7528\u6237");
                    }
                    name = parser.getAttributeValue("initials");
                    if (ColorParser.hasText(name)) {
                        comm.setLabelPrefix(name);
                    } else {
                        comm.setLabelPrefix("\u672a\u77e5\u7528\u6237");
                    }
                    name = parser.getAttributeValue("lastIdx");
                    if (ColorParser.hasText(name)) {
                        comm.setIndex(NumberParser.parseInt(name, 0));
                    }
                }
                eventType = parser.next();
            }
            parser.close();
        }
    }

    /**
     * Parses the main presentation part and then loads what it lists. Masters come first in
     * document order, or a default master when none is listed. Then come the notes master, the
     * handout master and the slides. Custom shows are built last, because they need slide indexes.
     * Exceptions are logged, not rethrown.
     */
    private void loadSlideList() {
        try {
            XmlPullParser xml = this.docContext.openXmlParser(this.docContext.mainPartPath);
            if (xml != null) {
                int eventType = xml.getEventType();
                HashMap customShows = null;
                Vector masterList = null;
                Vector slideRids = null;
                String notesRid = null;
                String handoutRid = null;
                while (eventType != 1) {
                    if (eventType == 2) {
                        String size;
                        int i;
                        if (xml.equalsName("presentation")) {
                            // firstSlideNum is clamped to 0..9999, so 12000 becomes 9999 and -3
                            // becomes 0. With no attribute the setting is left untouched.
                            size = xml.getAttributeValue("firstSlideNum");
                            if (ColorParser.hasText(size)) {
                                i = NumberParser.parseInt(size, 1);
                                if (i > 9999) {
                                    i = 9999;
                                } else if (i < 0) {
                                    i = 0;
                                }
                                this.presProps.setLevel4(i);
                            }
                            // Only an explicit "0" turns the setting off; a missing attribute
                            // keeps it on.
                            String showTitle = xml.getAttributeValue("showSpecialPlsOnTitleSld");
                            boolean autoFit = true;
                            if ("0".equals(showTitle)) {
                                autoFit = false;
                            }
                            this.presProps.setAutoFit(autoFit);
                        } else if (xml.equalsName("sldMasterId")) {
                            // Master relationship ids are queued rather than loaded here, because
                            // the rest of the part may still hold styles and settings that the
                            // masters depend on.
                            size = xml.getAttributeValue("r:id");
                            if (ColorParser.hasText(size)) {
                                if (masterList == null) {
                                    masterList = new Vector();
                                }
                                masterList.addElement(size);
                            }
                        } else if (xml.equalsName("notesMasterId")) {
                            size = xml.getAttributeValue("r:id");
                            if (ColorParser.hasText(size)) {
                                notesRid = size;
                            }
                        } else if (xml.equalsName("handoutMasterId")) {
                            size = xml.getAttributeValue("r:id");
                            if (ColorParser.hasText(size)) {
                                handoutRid = size;
                            }
                        } else if (xml.equalsName("sldSz")) {
                            // Slide size is converted from EMU to points (12700 EMU each) and
                            // stored times 1000. For example cx 9144000 gives 720 pt, stored as
                            // 720000, and cy 6858000 gives 540 pt, stored as 540000.
                            float w = NumberParser.parseFloat(xml.getAttributeValue("cx"), 9144000.0f) / 12700.0f;
                            this.presProps.setPageWidth((int) (w * 1000.0f));
                            float h = NumberParser.parseFloat(xml.getAttributeValue("cy"), 6858000.0f) / 12700.0f;
                            this.presProps.setPageHeight((int) (h * 1000.0f));
                            String sizeType = xml.getAttributeValue("type");
                            // The size type is matched case-insensitively against
                            // ColorNames.slideSizeTypes, and the matching position is stored as a
                            // byte on the page setup. If nothing matches, the page setup is not
                            // created at all.
                            if (ColorParser.hasText(sizeType)) {
                                i = 0;
                                while (true) {
                                    String[] slideSizeTypes = ColorNames.slideSizeTypes;
                                    if (i >= slideSizeTypes.length) {
                                        break;
                                    }
                                    if (slideSizeTypes[i].equalsIgnoreCase(sizeType)) {
                                        PageSetup.create(this.document, this.slideDoc, 2).setAlignmentMode((byte) i);
                                        break;
                                    }
                                    i++;
                                }
                            }
                        } else if (xml.equalsName("notesSz")) {
                            // Notes size uses the same EMU-to-points conversion. For example
                            // 6858000 by 9144000 gives 540 by 720 pt, and the extra flag is set
                            // only when the notes page is wider than it is tall.
                            float nw = NumberParser.parseInt(xml.getAttributeValue("cx"), 6858000) / 12700.0f;
                            float nh = NumberParser.parseInt(xml.getAttributeValue("cy"), 9144000) / 12700.0f;
                            this.presProps.setWidth((int) (nw * 1000.0f));
                            this.presProps.setHeight((int) (nh * 1000.0f));
                            if (nw > nh) {
                                this.presProps.setFlagBit16101(true);
                            }
                        } else if (xml.equalsName("sldId")) {
                            size = xml.getAttributeValue("r:id");
                            if (ColorParser.hasText(size)) {
                                if (slideRids == null) {
                                    slideRids = new Vector();
                                }
                                slideRids.addElement(size);
                            }
                        } else if (xml.equalsName("kinsoku")) {
                            String lang = xml.getAttributeValue("lang");
                            String invalStChars = xml.getAttributeValue("invalStChars");
                            String invalEndChars = xml.getAttributeValue("invalEndChars");
                            if (lang == null && invalStChars == null && invalEndChars == null) {
                                return;
                            }
                            // Builds kinsoku attributes from the shape store defaults. A missing
                            // start or end character list is stored as an empty string, so both
                            // values are always set.
                            AttributeSet2 attrs = new AttributeSet2(this.shapeStore.getDefaultAttrs(null));
                            this.paraProps.setKinsoku(attrs, true);
                            if (invalStChars != null) {
                                this.paraProps.setKinsokuStart(attrs, invalStChars);
                            } else {
                                this.paraProps.setKinsokuStart(attrs, "");
                            }
                            if (invalEndChars != null) {
                                this.paraProps.setKinsokuEnd(attrs, invalEndChars);
                            } else {
                                this.paraProps.setKinsokuEnd(attrs, "");
                            }
                            // Registers the attributes and shares the resulting index through slot
                            // 1 of slideDoc and through the shape store.
                            i = this.paraProps.register(attrs.getData(null), 268435467);
                            this.slideDoc.setAt(1, 0, new Integer(i));
                            this.shapeStore.setKinsokuIndex(i);
                        } else if (xml.equalsName("custShowLst")) {
                            // Custom shows are only collected here. Their slide relationship ids
                            // can become indexes only after loadSlides() has filled
                            // slideIndexByRid.
                            customShows = new HashMap();
                            loadCustomShows(xml, customShows);
                        } else if (xml.equalsName("defaultTextStyle")) {
                            // Advanced mode is on only for this parse. Start index 1 writes eight
                            // levels at indexes 1 to 8 and keeps level nine as notesStyle. A
                            // separate style at index 9 then gets border reference 1 and 18 pt.
                            this.textStyles.setAdvancedMode(true);
                            loadTextStyles(xml, 1, this.slideRels);
                            AttributeSet2 attrs = new AttributeSet2(DefaultAttrs.VALUES);
                            this.paraProps.setBorderStyleRef(attrs, 1);
                            this.paraProps.setFontSize(attrs, 18.0f);
                            FormatUtils.writeSheetName(this.docModel, 9, attrs);
                            this.textStyles.setAdvancedMode(false);
                        }
                    }
                    eventType = xml.next();
                }
                xml.close();
                // Masters load in the order they are listed. Each one adds its layouts to
                // slideIdList, which is complete once this branch ends.
                if (masterList != null && masterList.size() > 0) {
                    int size = masterList.size();
                    for (int i = 0; i < size; i++) {
                        loadMaster((String) masterList.get(i), 0);
                    }
                } else {
                    createDefaultMaster();
                }
                this.presProps.setSubObjectIds(this.slideIdList.toArray());
                // Notes and handout masters load after every slide master, using kinds 3 and 2 in
                // loadMaster().
                if (notesRid != null) {
                    loadMaster(notesRid, 3);
                }
                if (handoutRid != null) {
                    loadMaster(handoutRid, 2);
                }
                // Slides load after all masters because each slide looks up its layout id in
                // layoutIdMap, which the masters fill.
                if (slideRids != null) {
                    loadSlides(slideRids);
                }
                // The pen defaults to red with no palette index. A penClr in presProps.xml, read
                // later, can replace both.
                this.presProps.setFillColor(Color.red);
                this.presProps.setFillColorIndex(-1);
                // Positions in slot 81 follow the key order of the HashMap, not the order in the
                // file, so customShowIndexes is the only reliable way back from a show id to its
                // slot.
                if (customShows != null) {
                    this.customShowIndexes = new HashMap();
                    Set keys = customShows.keySet();
                    int customIdx = 0;
                    for (Object showId : keys) {
                        Vector slideIds = (Vector) customShows.get(showId);
                        if (slideIds != null) {
                            Item customShow = new Item();
                            customShow.setName((String) slideIds.get(0));
                            Vector slideIdxs = new Vector();
                            int len = slideIds.size();
                            // The first entry is the show name; the rest are slide relationship ids.
                            for (int j = 1; j < len; j++) {
                                // A relationship id without a loaded slide yields a null entry in
                                // the index list.
                                slideIdxs.add((Integer) this.slideIndexByRid.get(slideIds.get(j)));
                            }
                            customShow.setItems(slideIdxs);
                            this.docModel.setAt(81, customIdx, customShow);
                            this.customShowIndexes.put(showId, customIdx);
                            customIdx++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Reads ppt/presProps.xml when it opens. prnPr sets print options, showPr goes to
     * loadShowProps(), clrMru to loadRecentColors() and extLst to loadExtensions(). Exceptions are
     * logged.
     */
    private void loadPresProps() {
        try {
            String s = String.valueOf(this.docContext.extractDir) + "ppt/presProps.xml";
            XmlPullParser xml = this.docContext.openXmlParser(s);
            if (xml != null) {
                for (int eventType = xml.getEventType(); eventType != 1; eventType = xml.next()) {
                    String value;
                    String what;
                    if (eventType == 2) {
                        if (xml.equalsName("prnPr")) {
                            // Any prnPr marks print settings as present, even when none of its
                            // attributes is recognized.
                            this.presProps.setOption16108(true);
                            value = xml.getAttributeValue("prnWhat");
                            if (ColorParser.hasText(value)) {
                                // prnWhat maps handouts2, handouts3, handouts6, notes and outline
                                // to 1 through 5. Any other value, such as slides, leaves the
                                // option unset.
                                if ("handouts2".equalsIgnoreCase(value)) {
                                    this.presProps.setOption16109(1);
                                } else if ("handouts3".equalsIgnoreCase(value)) {
                                    this.presProps.setOption16109(2);
                                } else if ("handouts6".equalsIgnoreCase(value)) {
                                    this.presProps.setOption16109(3);
                                } else if ("notes".equalsIgnoreCase(value)) {
                                    this.presProps.setOption16109(4);
                                } else if ("outline".equalsIgnoreCase(value)) {
                                    this.presProps.setOption16109(5);
                                }
                            }
                            what = xml.getAttributeValue("clrMode");
                            if (ColorParser.hasText(what)) {
                                // Color mode gray gives 1 and bw gives 2; any other value leaves
                                // the option unset.
                                if ("gray".equalsIgnoreCase(what)) {
                                    this.presProps.setOption16110(1);
                                } else if ("bw".equalsIgnoreCase(what)) {
                                    this.presProps.setOption16110(2);
                                }
                            }
                            what = xml.getAttributeValue("hiddenSlides");
                            // The three flags below are set only by an exact "1"; anything else
                            // leaves them as they were.
                            if (ColorParser.hasText(what) && "1".equals(what)) {
                                this.presProps.setLocked(true);
                            }
                            what = xml.getAttributeValue("scaleToFitPaper");
                            if (ColorParser.hasText(what) && "1".equals(what)) {
                                this.presProps.setOption16111(true);
                            }
                            what = xml.getAttributeValue("frameSlides");
                            if (ColorParser.hasText(what) && "1".equals(what)) {
                                this.presProps.setOption16112(true);
                            }
                        } else if (xml.equalsName("showPr")) {
                            loadShowProps(xml);
                        } else if (xml.equalsName("clrMru")) {
                            loadRecentColors(xml);
                        } else if (xml.equalsName("extLst")) {
                            loadExtensions(xml);
                        }
                    }
                }
                xml.close();
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Walks an extLst until its end tag and remembers the uri of the latest ext. Math properties
     * are read only when mathPr sits in an ext whose uri equals the fixed identifier.
     */
    private void loadExtensions(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        String uri = null;
        while (eventType != 3 || !parser.equalsName("extLst")) {
            if (eventType == 2) {
                if (parser.equalsName("ext")) {
                    uri = parser.getAttributeValue("uri");
                } else if (parser.equalsName("mathPr") && "{4599F94E-CEE6-441E-89CC-EB005ECD8F06}".equals(uri)) {
                    loadMathProps(parser);
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Copies math line-break settings into the application's math properties until the mathPr end
     * tag. Each setting maps to 0, 1 or 2, and an unrecognized value leaves the current setting
     * unchanged.
     */
    private void loadMathProps(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        while (eventType != 3 || !parser.equalsName("mathPr")) {
            if (eventType == 2) {
                if (parser.equalsName("brkBin")) {
                    String attr = parser.getAttributeValue("val");
                    if ("before".equals(attr)) {
                        this.app.getMathProps().setBreakBinary(0);
                    } else if ("after".equals(attr)) {
                        this.app.getMathProps().setBreakBinary(1);
                    } else if (ColorNames.BREAK_BIN_NAMES[2].equals(attr)) {
                        this.app.getMathProps().setBreakBinary(2);
                    }
                } else if (parser.equalsName("brkBinSub")) {
                    String attr = parser.getAttributeValue("val");
                    if (ColorNames.BREAK_BIN_SUB_NAMES[0].equals(attr)) {
                        this.app.getMathProps().setBreakBinarySub(0);
                    } else if (ColorNames.BREAK_BIN_SUB_NAMES[1].equals(attr)) {
                        this.app.getMathProps().setBreakBinarySub(1);
                    } else if (ColorNames.BREAK_BIN_SUB_NAMES[2].equals(attr)) {
                        this.app.getMathProps().setBreakBinarySub(2);
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Collects the srgbClr values of clrMru into a ten-slot array of RGB ints in file order.
     * Unused slots stay 0, and the full array is always passed on.
     */
    private void loadRecentColors(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        int[] colors = new int[10];
        int index = 0;
        while (eventType != 3 || !parser.equalsName("clrMru")) {
            if (eventType == 2 && parser.equalsName("srgbClr")) {
                String value = parser.getAttributeValue("val");
                if (ColorParser.hasText(value)) {
                    colors[index] = this.docContext.parseColor(value).getRGB();
                    index++;
                }
            }
            eventType = parser.next();
        }
        this.presProps.setRecentColors(colors);
    }

    /**
     * Table styles are read only when tableStyles.xml opens; otherwise the converter is never
     * created here.
     */
    private void loadTableStyles() {
        String s = new StringBuilder(String.valueOf(this.docContext.extractDir)).append("ppt/tableStyles.xml").toString();
        XmlPullParser xml = this.docContext.openXmlParser(s);
        if (xml != null) {
            getTableStyleLoader().readTableStyles(xml);
            xml.close();
        }
    }

    /**
     * Handles mc:AlternateContent by reading only Choice branches, so Fallback content is ignored.
     * The element right after Choice decides: a transition or a timing is parsed into the slide.
     */
    private void loadAlternateContent(XmlPullParser parser, Relationships relations, SheetModel slide) throws Exception {
        int eventType = parser.getEventType();
        while (eventType != 3 || !parser.equalsName("AlternateContent")) {
            if (eventType == 2 && parser.equalsName("Choice")) {
                // Advances to the Choice's first child so that its name can be tested.
                parser.next();
                if (parser.equalsName("transition")) {
                    loadTransition(parser, relations, slide);
                } else if (parser.equalsName("timing")) {
                    if (this.timingLoader == null) {
                        this.timingLoader = new TimingParser(this.docContext, this, this.presContext, this.docModel, this.shapeStore, this.textStyles);
                    }
                    // Timing ids start at 251 at least. For example a row count of 40 gives 251,
                    // and a row count of 300 gives 300.
                    int slideId = this.docModel.getRowCount();
                    this.timingLoader.parse(slide, slideId < 251 ? 251 : slideId, parser);
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Reads a transition element and its children into the slide: speed and duration, click and
     * timed advance, sound, and the effect pair from mapTransition(). The loop ends on the
     * transition end tag.
     */
    private void loadTransition(XmlPullParser parser, Relationships relations, SheetModel slide) throws Exception {
        int i;
        int eventType = parser.getEventType();
        String value = parser.getAttributeValue("spd");
        // med gives level 1 and 750, slow gives level 0 and 1000, and a missing speed gives level
        // 2 and 500. A present value such as fast changes neither.
        if (ColorParser.hasText(value)) {
            if ("med".equalsIgnoreCase(value)) {
                slide.setBrightLevel(1);
                slide.setSharpen(750);
            } else if ("slow".equalsIgnoreCase(value)) {
                slide.setBrightLevel(0);
                slide.setSharpen(1000);
            }
        } else {
            slide.setBrightLevel(2);
            slide.setSharpen(500);
        }
        // An explicit duration replaces the value that the speed step set.
        value = parser.getAttributeValueINS("dur");
        if (ColorParser.hasText(value)) {
            slide.setSharpen(NumberParser.parseInt(value, 1));
        }
        value = parser.getAttributeValue("advClick");
        // Only the presence of advClick matters: present sets false, absent sets true.
        if (ColorParser.hasText(value)) {
            slide.setColorBrightTrans(false);
        } else {
            slide.setColorBrightTrans(true);
        }
        value = parser.getAttributeValue("advTm");
        // A present advTm turns on timed advance. Its value is stored only when it is not zero.
        if (ColorParser.hasText(value)) {
            slide.setGoboType(true);
            int time = NumberParser.parseInt(value, 0);
            if (time != 0) {
                slide.setGoboIndex(time);
            }
        } else {
            slide.setGoboType(false);
        }
        // Starts with no sound flag; sndAc may set it to 1 or give an index.
        slide.setShapeEffects(0);
        while (eventType != 3 || !parser.equalsName("transition")) {
            if (eventType == 2) {
                if (parser.equalsName("sndAc")) {
                    // Steps into sndAc to see whether it ends or starts a sound.
                    parser.next();
                    if (parser.equalsName("endSnd")) {
                        slide.setShapeEffects(1);
                    } else if (parser.equalsName("stSnd")) {
                        String loop = parser.getAttributeValue("loop");
                        parser.next();
                        if (parser.equalsName("snd")) {
                            String embed = parser.getAttributeValueINS("embed");
                            i = -1;
                            if (ColorParser.hasText(embed)) {
                                if (this.soundPaths == null) {
                                    this.soundPaths = new Vector();
                                }
                                // Relation targets are stored with backslashes. indexOf on the
                                // shared list makes a sound used by several slides share one
                                // index.
                                String soundPath = this.textStyles.resolveRelationTarget(this.app, relations, embed).replace('/', '\\');
                                i = this.soundPaths.indexOf(soundPath);
                                if (i == -1) {
                                    this.soundPaths.add(soundPath);
                                    i = this.soundPaths.size() - 1;
                                }
                            }
                            // -1 means the stSnd had no embed attribute.
                            slide.setShapeEffectsOffset(i);
                        }
                        if (ColorParser.hasText(loop) && loop.equals("1")) {
                            slide.setLuminance(true);
                        }
                    }
                } else {
                    // Every start tag apart from sndAc, including the transition element itself,
                    // goes through this lookup. An unmatched tag resets the effect to 0,0, so the
                    // last start tag inside the transition decides the result.
                    i = NameUtils.indexOf(ColorNames.transitionNames, parser.getNameINS());
                    if (i >= 0) {
                        int[] ints = mapTransition(i, parser);
                        slide.setWatermarkEffect(ints[0]);
                        slide.setColorOpacity(ints[1]);
                    } else {
                        slide.setWatermarkEffect(0);
                        slide.setColorOpacity(0);
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Turns a transition kind, its index in ColorNames.transitionNames, plus the element's
     * attributes into a pair: position 0 holds an effect code and position 1 a variant. Directions
     * are indexes into ColorNames.directionNames, and an unknown kind gives 0,0.
     */
    private int[] mapTransition(int kind, XmlPullParser parser) {
        int[] aInt = new int[2];
        int n = 0;
        // The labeled break leaves the block exactly as a plain break does, because nothing
        // follows the switch inside it.
        Label_0227:
        {
            switch (kind) {
                case 0:
                    aInt[0] = 2;
                    if ("1".equalsIgnoreCase(parser.getAttributeValue("thruBlk"))) {
                        aInt[1] = 1;
                        break Label_0227;
                    }
                    aInt[1] = 0;
                    break;
                case 1:
                    aInt[0] = 1;
                    if ("1".equals(parser.getAttributeValue("thruBlk"))) {
                        aInt[1] = 1;
                        break Label_0227;
                    }
                    aInt[1] = 0;
                    break;
                case 2:
                    aInt[0] = 12;
                    aInt[1] = 0;
                    break;
                case 3:
                    aInt[0] = 4;
                    // A missing or unknown dir gives variant 1. For example, a dir at position 3
                    // of the direction names gives the pair 4,3.
                    n = NameUtils.indexOf(ColorNames.directionNames, parser.getAttributeValue("dir"));
                    if (n == -1) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = n;
                    break;
                case 4:
                    aInt[0] = 15;
                    aInt[1] = 2;
                    break;
                case 5:
                    aInt[0] = 9;
                    n = NameUtils.indexOf(ColorNames.directionNames, parser.getAttributeValue("dir"));
                    if (n == -1) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = n;
                    break;
                case 6:
                    aInt[0] = 8;
                    // Only direction name 8 picks variant 3; any other or missing dir gives 4.
                    if (ColorNames.directionNames[8].equals(parser.getAttributeValue("dir"))) {
                        aInt[1] = 3;
                        break;
                    }
                    aInt[1] = 4;
                    break;
                case 7:
                    // Spokes 8, 3 and 2 give variants 4, 2 and 1. One spoke switches the effect to
                    // 15 with variant 0, and any other count, such as 4 or a missing attribute,
                    // gives 16 with variant 3.
                    n = NumberParser.parseInt(parser.getAttributeValue("spokes"), -1);
                    aInt[0] = 16;
                    switch (n) {
                        case 8:
                            aInt[1] = 4;
                            break Label_0227;
                        case 3:
                            aInt[1] = 2;
                            break Label_0227;
                        case 2:
                            aInt[1] = 1;
                            break Label_0227;
                        case 1:
                            aInt[0] = 15;
                            aInt[1] = 0;
                            break Label_0227;
                        default:
                            aInt[1] = 3;
                            break Label_0227;
                    }
                case 8:
                    aInt[0] = 5;
                    String orient = parser.getAttributeValue("orient");
                    // Direction name 8 with vertical orientation gives 2 and otherwise 0. Any
                    // other dir gives 3 when vertical and 1 otherwise.
                    if (ColorNames.directionNames[8].equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        if ("vert".equalsIgnoreCase(orient)) {
                            aInt[1] = 2;
                            break;
                        }
                        aInt[1] = 0;
                        break;
                    } else {
                        if ("vert".equalsIgnoreCase(orient)) {
                            aInt[1] = 3;
                            break;
                        }
                        aInt[1] = 1;
                        break;
                    }
                case 9:
                    aInt[0] = 4;
                    n = NameUtils.indexOf(ColorNames.directionNames, parser.getAttributeValue("dir"));
                    // This kind defaults to variant 5, not 1, when dir is missing or unknown.
                    if (n == -1) {
                        aInt[1] = 5;
                        break;
                    }
                    aInt[1] = n;
                    break;
                case 10:
                    aInt[0] = 8;
                    aInt[1] = 0;
                    break;
                case 11:
                    aInt[0] = 8;
                    aInt[1] = 1;
                    break;
                case 12:
                    aInt[0] = 8;
                    aInt[1] = 2;
                    break;
                case 13:
                    aInt[0] = 18;
                    aInt[1] = 2;
                    break;
                case 14:
                    aInt[0] = 3;
                    n = NameUtils.indexOf(ColorNames.directionNames, parser.getAttributeValue("dir"));
                    if (n == -1) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = n;
                    break;
                case 15:
                    aInt[0] = 10;
                    n = NameUtils.indexOf(ColorNames.directionNames, parser.getAttributeValue("dir"));
                    if (n == -1) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = n;
                    break;
                case 16:
                    aInt[0] = 14;
                    // The four kinds from here on test dir against "vert" only, and each has a
                    // fixed effect code.
                    if ("vert".equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        aInt[1] = 0;
                        break;
                    }
                    aInt[1] = 1;
                    break;
                case 17:
                    aInt[0] = 13;
                    if ("vert".equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = 0;
                    break;
                case 18:
                    aInt[0] = 17;
                    if ("vert".equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = 0;
                    break;
                case 19:
                    aInt[0] = 7;
                    if ("vert".equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        aInt[1] = 1;
                        break;
                    }
                    aInt[1] = 0;
                    break;
                case 20:
                    aInt[0] = 19;
                    aInt[1] = 0;
                    break;
                case 21:
                    aInt[0] = 6;
                    String thruBlk = parser.getAttributeValue("thruBlk");
                    // Direction name 2 gives 3 with thruBlk "1" and 1 without it. Other directions
                    // give 2 and 0.
                    if (ColorNames.directionNames[2].equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        if ("1".equalsIgnoreCase(thruBlk)) {
                            aInt[1] = 3;
                            break;
                        }
                        aInt[1] = 1;
                        break;
                    } else {
                        if ("1".equalsIgnoreCase(thruBlk)) {
                            aInt[1] = 2;
                            break;
                        }
                        aInt[1] = 0;
                        break;
                    }
                case 22:
                    aInt[0] = 11;
                    aInt[1] = 0;
                    break;
                case 23:
                    aInt[0] = 15;
                    // Only spokes "1" sets variant 1; otherwise it keeps the array's initial 0.
                    if ("1".equalsIgnoreCase(parser.getAttributeValue("spokes"))) {
                        aInt[1] = 1;
                        break;
                    }
                    break;
                case 24:
                    aInt[0] = 18;
                    if (ColorNames.directionNames[8].equalsIgnoreCase(parser.getAttributeValue("dir"))) {
                        aInt[1] = 0;
                        break;
                    }
                    aInt[1] = 1;
                    break;
                default:
                    aInt[0] = 0;
                    aInt[1] = 0;
                    break;
            }
        }
        return aInt;
    }

    /**
     * Reads showPr attributes and children into presProps. The four attributes are tested for
     * presence, not value. Children choose browse or kiosk mode, a custom show or a slide range,
     * and the pen and laser colors.
     */
    private void loadShowProps(XmlPullParser parser) throws Exception {
        if (ColorParser.hasText(parser.getAttributeValue("loop"))) {
            this.presProps.setUnderline(true);
        }
        if (!ColorParser.hasText(parser.getAttributeValue("showNarration"))) {
            this.presProps.setShadow(false);
        }
        if (ColorParser.hasText(parser.getAttributeValue("showAnimation"))) {
            this.presProps.setOutline(false);
        }
        if (ColorParser.hasText(parser.getAttributeValue("useTimings"))) {
            this.presProps.setGlow(true);
        }
        int eventType = parser.getEventType();
        while (eventType != 3 || !parser.equalsName("showPr")) {
            if (eventType == 2) {
                if (parser.equalsName("browse")) {
                    this.presProps.setDirection(0);
                } else if (parser.equalsName("kiosk")) {
                    this.presProps.setDirection(1);
                } else {
                    String value;
                    if (parser.equalsName("custShow")) {
                        value = parser.getAttributeValue("id");
                        // Needs customShowIndexes, which loadSlideList() builds earlier in read().
                        // An unknown show id falls back to index 0.
                        if (ColorParser.hasText(value) && this.customShowIndexes != null) {
                            this.presProps.setFillType(2);
                            Integer index = (Integer) this.customShowIndexes.get(value);
                            if (index != null) {
                                this.presProps.setShadowIndex(index);
                            } else {
                                this.presProps.setShadowIndex(0);
                            }
                        }
                    } else if (parser.equalsName("sldRg")) {
                        this.presProps.setFillType(1);
                        // The slide range is clamped against the number of loaded slides. Missing
                        // st or end values are parsed with 1 as the fallback argument.
                        FormatUtils.clampSelection(this.presProps, this.slideCounter, NumberParser.parseInt(parser.getAttributeValue("st"), 1), NumberParser.parseInt(parser.getAttributeValue("end"), 1));
                    } else if (parser.equalsName("penClr")) {
                        // The shared color model parses the element. Index -1 or a null color
                        // leave the defaults set in loadSlideList() as they are.
                        this.docContext.getModel().parseColor(parser, null, -1, false, false);
                        if (this.docContext.getModel().getParsedIndex() != -1) {
                            this.presProps.setFillColorIndex(this.docContext.getModel().getParsedIndex());
                        }
                        if (this.docContext.getModel().getColor() != null) {
                            this.presProps.setFillColor(this.docContext.getModel().getColor());
                        }
                    } else if (parser.equalsName("laserClr")) {
                        this.docContext.getModel().parseColor(parser, null, -1, false, false);
                        Color c = this.docContext.getModel().getColor();
                        if (c != null) {
                            // The laser color is compared by exact RGB, alpha included: pure green
                            // gives 0, pure blue gives 2, and any other color gives 1.
                            if (c.getRGB() == Color.GREEN.getRGB()) {
                                this.presProps.setLineColorIndex(0);
                            } else if (c.getRGB() == Color.BLUE.getRGB()) {
                                this.presProps.setLineColorIndex(2);
                            } else {
                                this.presProps.setLineColorIndex(1);
                            }
                        }
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Fills customShows with show id mapped to a Vector. Element 0 is the show name when present,
     * and the slide relationship ids follow in order. A show is stored at its end tag, and only
     * when it has an id.
     */
    private void loadCustomShows(XmlPullParser parser, HashMap customShows) throws Exception {
        int eventType = parser.getEventType();
        Vector slideIds = null;
        String id = null;
        while (eventType != 3 || !parser.equalsName("custShowLst")) {
            if (eventType == 2) {
                if (parser.equalsName("custShow")) {
                    slideIds = new Vector();
                    String name = parser.getAttributeValue("name");
                    if (ColorParser.hasText(name)) {
                        slideIds.addElement(name);
                    }
                    id = parser.getAttributeValue("id");
                } else if (parser.equalsName("sld")) {
                    String rid = parser.getAttributeValue("r:id");
                    if (ColorParser.hasText(rid)) {
                        slideIds.addElement(rid);
                    }
                }
            } else if (eventType == 3 && parser.equalsName("custShow") && ColorParser.hasText(id)) {
                customShows.put(id, slideIds);
            }
            eventType = parser.next();
        }
    }

    /**
     * Resolves a master relationship and loads it. Kind 0 is a slide master, 3 a notes master and
     * 2 a handout master. A missing slide-master file makes a default master instead, while
     * missing notes or handout masters are skipped.
     */
    private void loadMaster(String rid, int kind) throws Exception {
        String path = null;
        if (kind == 0) {
            path = this.docContext.resolveRelativePath(this.slideRels, rid, "application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml", 0);
        } else if (kind == 3) {
            path = this.docContext.resolveRelativePath(this.slideRels, rid, "application/vnd.openxmlformats-officedocument.presentationml.notesMaster+xml", 0);
        } else if (kind == 2) {
            path = this.docContext.resolveRelativePath(this.slideRels, rid, "application/vnd.openxmlformats-officedocument.presentationml.handoutMaster+xml", 0);
        }
        if (ObjectLayouter.isNonEmptyFile(path)) {
            loadPart(path, kind, null);
            // masterCount grows only after loadPart(), so the master being parsed uses the old
            // count as its index.
            if (kind == 0) {
                this.masterCount++;
            }
        } else if (kind == 0) {
            createDefaultMaster();
        }
    }

    /**
     * Creates and fills one part of the given type, then returns it. Type 0 is a slide master, 2
     * and 3 are handout and notes masters, 4 a slide, 5 a notes slide, and 6 a layout whose final
     * kind (1 or 6) depends on its root type. Parse errors are logged, and the part is returned
     * partly filled.
     */
    private SheetModel loadPart(String path, int type, SlidePart inheritedLayout) {
        Relationships relations = this.docContext.readRelationshipsOf(path);
        SheetModel part = null;
        if (type == 0) {
            part = FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.masterCount, 0, false, null);
            if (this.layoutIdList == null) {
                this.layoutIdList = new IntList();
            } else {
                this.layoutIdList.clear();
            }
            // The first master's text styles start at 36. Later masters start at
            // docModel.getFlags(50). Nine empty entries are reserved from there, so the first
            // master covers 36 to 44.
            int startIndex = this.masterCount == 0 ? 36 : this.docModel.getFlags(50);
            ((GridKey) part).setStyleBase(startIndex);
            for (int i = 0; i < 9; i++) {
                this.docModel.setAt(50, startIndex + i, new short[0]);
            }
        } else if (type == 3) {
            part = FormatUtils.createSheetObject(this.slideDoc, this.presProps, 0, 3, true, null);
        } else if (type == 2) {
            part = FormatUtils.createSheetObject(this.slideDoc, this.presProps, 1, 2, true, null);
        } else if (type == 4) {
            part = FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.slideCounter, 4, true, null);
            ((PresentationSlide) part).showGuides = false;
            // A slide finds its layout by relationship type. With no layout relationship it uses
            // the "default" entry, and an unknown path gives layout id 0.
            String layoutPath = this.docContext.resolveRelativePath(relations, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout", "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml", 1);
            if (this.layoutIdMap != null) {
                Integer layoutIdObj;
                if (layoutPath != null) {
                    layoutIdObj = (Integer) this.layoutIdMap.get(layoutPath);
                } else {
                    layoutIdObj = (Integer) this.layoutIdMap.get("default");
                }
                if (layoutIdObj != null) {
                    ((PresentationSlide) part).setLayoutId(layoutIdObj);
                } else {
                    ((PresentationSlide) part).setLayoutId(0);
                }
            }
            part.setAttrValue(-1);
            FillInfo fill = new FillInfo();
            // The slide's fill starts from the fill index of its layout when one is attached.
            SlideLayout layoutRef = ((PresentationSlide) part).getLayout();
            if (layoutRef != null) {
                fill.setFill(layoutRef.getFillIndex());
            }
            part.setFillStyle(fill);
        } else if (type == 5) {
            part = FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.slideCounter, 5, true, null);
            part.setFlag16066(false);
        }
        try {
            if (part != null) {
                // The theme must be applied before any shape is parsed, so that theme colors and
                // fonts resolve. Layouts (type 6) have no object yet, so they get their theme
                // after creation below.
                applyTheme(part, relations);
            }
            if (type == 0 || type == 3) {
                // Only slide and notes masters carry other styles. They are read before the body
                // so that shapes parsed below can use them.
                loadOtherStyles(path, part, type, relations);
            }
            XmlPullParser xml = this.docContext.openXmlParser(path);
            if (xml != null) {
                String flag;
                // Moves to the root element so that its attributes can be read.
                xml.next();
                if (type == 6) {
                    // The layout object is created only now, because its kind depends on the root
                    // type attribute. type is then reassigned, so the later branches use the real
                    // kind.
                    part = createLayoutFromType((GridKey) inheritedLayout, xml.getAttributeValue("type"));
                    applyTheme(part, relations);
                    type = part.getKind();
                }
                flag = xml.getAttributeValue("showMasterSp");
                // showMasterSp="0" sets flag A and show="0" sets flag C. Any other value, or none,
                // leaves them unset.
                if ("0".equals(flag)) {
                    part.setFlagA(true);
                }
                flag = xml.getAttributeValue("show");
                if ("0".equals(flag)) {
                    part.setFlagC(true);
                }
                if (type == 0) {
                    flag = xml.getAttributeValue("preserve");
                    if ("1".equals(flag)) {
                        ((GridKey) part).setPreserve(true);
                    }
                }
                if (type == 1 || type == 6) {
                    flag = xml.getAttributeValue("userDrawn");
                    if ("1".equalsIgnoreCase(flag)) {
                        ((SlideLayout) part).setBuiltIn(false);
                    }
                }
                flag = xml.getAttributeValue("showMasterPhAnim");
                if ("0".equalsIgnoreCase(flag)) {
                    part.setFlagB(true);
                }
                Vector layoutIds = null;
                HashMap colorMap = null;
                boolean[] styleFlags = new boolean[1];
                // The shape and text readers must be bound to this part's relationships and object
                // before cSld is read, so that embedded references resolve against this part.
                this.currentRels = relations;
                this.presContext.bindSlide(relations, part);
                this.textStyles.setContext(relations);
                this.textStyles.setSlide(part);
                while (true) {
                    int eventType = xml.next();
                    if (eventType == 1) {
                        break;
                    } else if (xml.getEventType() == 2) {
                        // A layout's name is stored with its line feeds removed.
                        if (xml.equalsName("cSld")) {
                            if (type == 6 || type == 1) {
                                String name = xml.getAttributeValue("name");
                                if (ColorParser.hasText(name)) {
                                    name = name.replace("\n", "");
                                    ((SlideLayout) part).setText32744(name);
                                }
                            }
                            this.presContext.readSlide(xml, 0, null, null);
                            this.presContext.applyLayoutColors();
                        } else if (!xml.equalsName("clrMap") && !xml.equalsName("overrideClrMapping")) {
                            if (xml.equalsName("masterClrMapping")) {
                                // With masterClrMapping the part takes its parent's stored map: a
                                // layout from its master, a slide from its layout or else that
                                // layout's master, and a notes slide from its notes master.
                                if (type == 6) {
                                    colorMap = this.colorMaps == null ? null : (HashMap) this.colorMaps.get(((SlideLayout) part).getParentSlide());
                                } else if (type == 4) {
                                    SlideLayout layout = ((PresentationSlide) part).getLayout();
                                    colorMap = this.colorMaps == null ? null : (HashMap) this.colorMaps.get(layout);
                                    if (colorMap == null) {
                                        GridKey master = layout.getMaster();
                                        colorMap = this.colorMaps == null ? null : (HashMap) this.colorMaps.get(master);
                                    }
                                } else if (type == 5) {
                                    MasterPage notesMaster = ((PageTemplate) part).getParent();
                                    colorMap = this.colorMaps == null ? null : (HashMap) this.colorMaps.get(notesMaster);
                                }
                                this.docContext.getModel().setColorMap(colorMap);
                            } else if (xml.equalsName("sldLayoutId")) {
                                if (layoutIds == null) {
                                    layoutIds = new Vector();
                                }
                                // Layout ids are only collected here; createSlideLayouts() loads
                                // them once the master itself is finished.
                                layoutIds.addElement(xml.getAttributeValue("r:id"));
                            } else if (xml.equalsName("txStyles")) {
                                // Marks that txStyles was found, which stops the default title and
                                // body styles from being written after the parse.
                                styleFlags[0] = true;
                                loadMasterTextStyles(xml, ((GridKey) part).getStyleBase(), relations, part);
                            } else if (xml.equalsName("notesStyle")) {
                                // The notes master's styles go in at fixed index 10.
                                loadTextStyles(xml, 10, relations);
                            } else if (xml.equalsName("transition")) {
                                loadTransition(xml, relations, part);
                            } else if (xml.equalsName("AlternateContent")) {
                                loadAlternateContent(xml, relations, part);
                            } else if (xml.equalsName("timing")) {
                                if (this.timingLoader == null) {
                                    this.timingLoader = new TimingParser(this.docContext, this, this.presContext, this.docModel, this.shapeStore, this.textStyles);
                                }
                                int slideId = this.docModel.getRowCount();
                                slideId = slideId < 251 ? 251 : slideId;
                                this.timingLoader.parse(part, slideId, xml);
                            } else if (xml.equalsName("hf")) {
                                // An hf element switches on all five header and footer flags. dt,
                                // ftr, sldNum or hdr set to "0" then switch their own flag back
                                // off.
                                part.setFlag16061(true);
                                part.setFlag16062(true);
                                part.setFlag16065(true);
                                part.setFlag16066(true);
                                part.setFlag16099(true);
                                flag = xml.getAttributeValue("dt");
                                if ("0".equalsIgnoreCase(flag)) {
                                    part.setFlag16061(false);
                                }
                                flag = xml.getAttributeValue("ftr");
                                if ("0".equalsIgnoreCase(flag)) {
                                    part.setFlag16065(false);
                                }
                                flag = xml.getAttributeValue("sldNum");
                                if ("0".equalsIgnoreCase(flag)) {
                                    part.setFlag16066(false);
                                }
                                flag = xml.getAttributeValue("hdr");
                                if ("0".equalsIgnoreCase(flag)) {
                                    part.setFlag16099(false);
                                }
                            }
                        } else {
                            // clrMap and overrideClrMapping are read as raw attributes. They
                            // become the part's theme color indexes and the color model's active
                            // map for the shapes that follow.
                            colorMap = this.docContext.attributesOf(xml);
                            part.setColorIndexes(FormatUtils.buildThemeColorIndexes(colorMap));
                            this.docContext.getModel().setColorMap(colorMap);
                        }
                    }
                }
                xml.close();
                // A master without txStyles still gets title and body styles from the defaults.
                if (type == 0 && !styleFlags[0]) {
                    fillDefaultTextStyles(((GridKey) part).getStyleBase(), true, true);
                }
                if (this.colorMaps == null) {
                    this.colorMaps = new HashMap();
                }
                // The map is stored even when null, so children of this part find either the map
                // or null.
                this.colorMaps.put(part, colorMap);
                this.presContext.finishSlide();
                // Layouts load only after the master is complete, so they can inherit its color
                // map and style base.
                if (type == 0) {
                    createSlideLayouts(layoutIds, relations, (GridKey) part);
                }
                if (type == 4) {
                    // Pending fonts are saved before the notes part is parsed, since notes parsing
                    // reuses the same text reader.
                    this.textStyles.savePendingFonts();
                    loadNotes((PresentationSlide) part, relations);
                }
            } else if (type == 6 && inheritedLayout != null) {
                // With no readable layout file, a built-in layout of the master's default type
                // stands in. Its type is recorded as used and its owner as the master, while part
                // stays null.
                int ns = ((GridKey) inheritedLayout).getDefaultLayoutType();
                SlideLayout placeholderShape = (SlideLayout) FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.nextLayoutId, 6, true, (GridKey) inheritedLayout);
                placeholderShape.setLayoutType(ns);
                placeholderShape.setBuiltIn(true);
                placeholderShape.setStyleBase(((GridKey) inheritedLayout).getStyleBase());
                this.layoutIdList.add(ns);
                if (this.layoutOwners == null) {
                    this.layoutOwners = new HashMap();
                }
                this.layoutOwners.put(placeholderShape, inheritedLayout);
            }
        } catch (Exception e) {
            // XmlPullException ends parsing without a log entry; any other exception is logged.
            if (!(e instanceof XmlPullException)) {
                ObjectLayouter.logException(e);
            }
        }
        return part;
    }

    /**
     * Sets the color table and font map of a part from its theme. Masters (kinds 0, 2 and 3) load
     * their own theme relationship or fall back to the default color scheme. Other parts use the
     * master's theme unless they have a theme override. The resulting theme then becomes the
     * context's current properties.
     */
    private void applyTheme(SheetModel slide, Relationships rels) {
        ChartTheme theme = null;
        int clrMapDepth = slide.getKind();
        if (clrMapDepth == 0 || clrMapDepth == 3 || clrMapDepth == 2) {
            String path = this.docContext.resolveRelativePath(rels, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "application/vnd.openxmlformats-officedocument.theme+xml", 1);
            if (path != null) {
                theme = this.themeLoader.load(slide, path);
            }
            if (theme != null) {
                ColorScheme table = theme.getColorScheme();
                slide.setColorTable(table);
                if (clrMapDepth == 0) {
                    GridKey master = (GridKey) slide;
                    master.setText32744(theme.getName());
                    // A slide master starts its list of color tables with its own theme table as
                    // the only entry.
                    slide.setColorTables(new ColorScheme[]{table});
                }
            } else {
                slide.setColorTable(ColorScheme.getDefault());
            }
        } else {
            ChartTheme masterTheme = this.themeLoader.getThemeFor(slide);
            String path = this.docContext.resolveRelativePath(rels, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride", "application/vnd.openxmlformats-officedocument.themeOverride+xml", 1);
            if (path != null) {
                theme = this.themeLoader.load(slide, path);
                // An override is chained to the master's theme, so whatever it omits is taken from
                // the master.
                theme.setParent(masterTheme);
                ColorScheme table = theme.getColorScheme();
                slide.setColorTable(table);
                boolean exists = false;
                // For slides and layouts, an override table that no existing table equals is
                // appended to the master's color tables in slot 75. A master with one table thus
                // gets an array of two.
                if (clrMapDepth == 4 || clrMapDepth == 1 || clrMapDepth == 6) {
                    GridKey master = clrMapDepth == 4 ? ((PresentationSlide) slide).getLayout().getMaster() : ((SlideLayout) slide).getMaster();
                    ColorScheme[] colors = master.getColorTables(false);
                    for (int i = 0; i < colors.length; i++) {
                        if (table.equals(colors[i])) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        int n = colors.length + 1;
                        ColorScheme[] sizes = new ColorScheme[n];
                        System.arraycopy(colors, 0, sizes, 0, colors.length);
                        sizes[n - 1] = table;
                        this.docModel.setAt(75, master.getStylesId(), sizes);
                    }
                }
            } else {
                theme = masterTheme;
            }
        }
        this.textStyles.buildFontMap(theme, this.notesStyle);
        this.docContext.setProperties(theme);
    }

    /**
     * Loads every layout a master lists, giving each one the next layout id, and records path to
     * id, the master's own id list and the global list. With no layout ids, a single built-in
     * layout of type 107 is created under the key "default".
     */
    private void createSlideLayouts(Vector rids, Relationships relations, GridKey master) throws Exception {
        String path;
        if (this.layoutIdMap == null) {
            this.layoutIdMap = new HashMap();
        }
        if (rids != null && rids.size() > 0) {
            IntList list = new IntList();
            int size = rids.size();
            for (int i = 0; i < size; i++) {
                path = this.docContext.resolveRelativePath(relations, (String) rids.get(i), "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml", 0);
                // Layout ids are recorded even when loadPart() returns null for a missing file.
                loadPart(path, 6, master);
                this.layoutIdMap.put(path, this.nextLayoutId);
                list.add(this.nextLayoutId);
                this.slideIdList.add(this.nextLayoutId++);
            }
            master.setLayoutIds(list.toArray());
        } else {
            // A later master that has no layouts replaces the "default" entry with its own layout
            // id.
            SlideLayout place = (SlideLayout) FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.nextLayoutId, 6, true, master);
            place.setLayoutType(107);
            place.setBuiltIn(true);
            this.layoutIdMap.put("default", this.nextLayoutId);
            if (this.layoutOwners == null) {
                this.layoutOwners = new HashMap();
            }
            this.layoutOwners.put(place, master);
            this.slideIdList.add(this.nextLayoutId);
            master.setLayoutIds(new int[]{this.nextLayoutId});
            this.nextLayoutId++;
        }
    }

    /**
     * Creates the object for a layout. The root type name is mapped through the parallel arrays
     * layoutTypeNames and layoutTypeIds. An unknown type, or one already used under this master,
     * takes the master's default type: two layouts typed alike give the second one the default.
     */
    private SlideLayout createLayoutFromType(GridKey inheritedLayout, String type) {
        int layoutType = -1;
        SlideLayout layout = null;
        if (type != null) {
            int length = ColorNames.layoutTypeNames.length;
            for (int r = 0; r < length; r++) {
                if (ColorNames.layoutTypeNames[r].equals(type)) {
                    layoutType = ColorNames.layoutTypeIds[r];
                    break;
                }
            }
        }
        if (layoutType < 0 || this.layoutIdList.indexOf(layoutType) >= 0) {
            layoutType = inheritedLayout.getDefaultLayoutType();
        }
        // Only the type at position 0 of layoutTypeIds makes a kind 1 object; every other type
        // makes kind 6.
        if (layoutType == ColorNames.layoutTypeIds[0]) {
            layout = (SlideLayout) FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.nextLayoutId, 1, true, inheritedLayout);
        } else {
            layout = (SlideLayout) FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.nextLayoutId, 6, true, inheritedLayout);
        }
        layout.setLayoutType(layoutType);
        layout.setBuiltIn(true);
        layout.setStyleBase(inheritedLayout.getStyleBase());
        this.layoutIdList.add(layoutType);
        if (inheritedLayout != null) {
            if (this.layoutOwners == null) {
                this.layoutOwners = new HashMap();
            }
            this.layoutOwners.put(layout, inheritedLayout);
        }
        return layout;
    }

    /**
     * Builds a master with no source file. It has default title and body attributes, a new empty
     * theme registered with the theme loader, the default color scheme and one built-in layout of
     * type 107 under "default". Afterwards it counts as a loaded master.
     */
    private void createDefaultMaster() {
        GridKey master = (GridKey) FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.masterCount, 0, false, null);
        AttrTable attrs = this.document.getAttrTable();
        // Both title and body defaults set the same flag on attribute slot 5. The title also sets
        // a value of 1 there.
        int[] defaults = ShapeUtil.createDefaultAttrIds(attrs);
        defaults[5] = AttrUtility.setValue(attrs, 201326602, defaults[5], 1);
        defaults[5] = AttrUtility.setFlag(attrs, 201326602, defaults[5], true);
        master.setTitleDefaults(defaults);
        int[] bodyDefaults = ShapeUtil.createDefaultAttrIds(attrs);
        bodyDefaults[5] = AttrUtility.setFlag(attrs, 201326602, bodyDefaults[5], true);
        master.setBodyDefaults(bodyDefaults);
        ChartTheme theme = new ChartTheme();
        TableObject table = new TableObject();
        table.setAttrTable(this.document.getAttrTable());
        table.setData(this.docModel);
        table.setName(theme.getName());
        table.setKind(2);
        table.setApp(this.docContext.app);
        table.init();
        theme.setThemeObject(table);
        master.setThemeObject(table);
        this.themeLoader.getThemeMap().put(master, theme);
        master.setColorTable(ColorScheme.getDefault());
        SlideLayout layout = (SlideLayout) FormatUtils.createSheetObject(this.slideDoc, this.presProps, this.nextLayoutId, 6, true, master);
        layout.setLayoutType(107);
        layout.setBuiltIn(true);
        this.layoutIdMap = new HashMap();
        this.layoutIdMap.put("default", this.nextLayoutId);
        this.layoutOwners = new HashMap();
        this.layoutOwners.put(layout, master);
        this.slideIdList.add(this.nextLayoutId);
        master.setLayoutIds(new int[]{this.nextLayoutId});
        this.masterCount++;
        this.nextLayoutId++;
    }

    /**
     * Loads the slides in order and reports progress. When the listener is in state 0, the view
     * type is not 9 and no stored thumbnail exists, it asks the listener to begin after each slide
     * and polls every 100 ms until the document asks for a repaint.
     */
    private void loadSlides(Vector rids) throws Exception {
        int size = rids.size();
        int viewType = this.presProps.getViewMode();
        // A slide count hint is given only in view 0 with open mode 1, or in view 3. Without a
        // listener the hint is -1.
        boolean needThumb = viewType == 0 && this.presProps.getOpenMode() == 1;
        if (needThumb || viewType == 3) {
            this.presProps.setSlideCountHint(this.docContext.listener == null ? -1 : size);
        }
        ((PlaceholderRenderer) this.presProps.getMediator()).prepare(this.presProps, this.shapeStore);
        boolean hasThumb = false;
        DocumentFileHandler docView = null;
        if (needThumb && size > 0) {
            docView = (DocumentFileHandler) ((WorkbookDocument) this.document).userObject;
            if (docView != null) {
                hasThumb = docView.hasThumbnail();
            }
        }
        for (int i = 0; i < size; i++) {
            updateProgress(size);
            loadSlide((String) rids.get(i));
            // A stored thumbnail makes the wait unnecessary, so hasThumb stays true for every
            // slide.
            if (!hasThumb && viewType != 9 && this.docContext.listener != null && this.docContext.listener.state == 0) {
                boolean isRenderReady = false;
                if (this.currentRels != null) {
                    isRenderReady = this.currentRels.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart") != null;
                }
                // Wait until the first slide has been painted before continuing.
                if (isRenderReady) {
                    // Slides with chart relationships wait while holding the lock on the shared
                    // context.
                    synchronized (this.docContext) {
                        this.docContext.listener.begin();
                        while (!((WorkbookDocument) this.document).repaintNeeded) {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    this.docContext.listener.begin();
                    while (!((WorkbookDocument) this.document).repaintNeeded) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            // Counts every slide loaded, across loaders.
            DocumentFileHandler.preOpenStat++;
        }
    }

    /**
     * Loads one slide by relationship id and records its index under both the id and the part
     * path. The index is slideCounter before the increment, so the first slide is 0.
     */
    private SheetModel loadSlide(String rid) throws Exception {
        String path = this.docContext.resolveRelativePath(this.slideRels, rid, "application/vnd.openxmlformats-officedocument.presentationml.slide+xml", 0);
        PresentationSlide slide = null;
        // Slides collapsed in the view properties are parsed with the visible flag on. The flag is
        // always turned off afterwards.
        if (this.hiddenSlidePaths != null && this.hiddenSlidePaths.contains(path)) {
            this.textStyles.setVisibleFlag(true);
        }
        slide = (PresentationSlide) loadPart(path, 4, null);
        this.textStyles.setVisibleFlag(false);
        // Comments are read from the slide's own relationships after the slide is built, and
        // before slideCounter moves on.
        loadComments(path);
        if (this.slideIndexByRid == null) {
            this.slideIndexByRid = new HashMap<>();
        }
        this.slideIndexByRid.put(rid, (this.slideCounter));
        if (this.slideIndexByPath == null) {
            this.slideIndexByPath = new HashMap<>();
        }
        HashMap hashMap = this.slideIndexByPath;
        int i = this.slideCounter;
        this.slideCounter = i + 1;
        hashMap.put(path, (i));
        // loadPart() creates slides with guides hidden; they are shown once loading ends.
        slide.showGuides = true;
        return slide;
    }

    /**
     * Loads the slide's notes part through its relationship. A slide without one gets no notes,
     * except the first slide, which gets a hidden flag and a placeholder note field with fixed
     * text.
     */
    private void loadNotes(PresentationSlide slide, Relationships relations) throws Exception {
        String notePath = null;
        notePath = this.docContext.resolveRelativePath(relations, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/notesSlide", "application/vnd.openxmlformats-officedocument.presentationml.notesSlide+xml", 1);
        if (notePath != null) {
            loadPart(notePath, 5, null);
        } else if (this.slideCounter == 0) {
            slide.setHiddenFlag(true);
            slide.setEditObjectRef(AttrApplier.createNoteField(11, this.shapeStore, "单击此处添加备注\r".toCharArray()));
        }
    }

    /**
     * Reads one slide's comments in file order. Each comment gets its author's name and initials,
     * a time, a zero-based index, a position, text and, for a reply, a link to its parent. The
     * slide position comes from slideCounter and the order within the file from a running counter.
     */
    private void loadComments(String xmlPath) throws Exception {
        Relationships slideRels = this.docContext.readRelationshipsOf(xmlPath);
        String commentPath = this.docContext.resolveRelativePath(slideRels, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments", "application/vnd.openxmlformats-officedocument.presentationml.comments+xml", 1);
        if (commentPath == null) {
            return;
        }
        int idx = 0;
        // Maps an author id to that author's comments, keyed by zero-based comment index, with the
        // serial as value. A reply can link only to a parent that appears earlier in the same
        // file.
        HashMap authorIdx = new HashMap();
        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(commentPath), "UTF-8");
        for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            if (eventType == 2 && parser.equalsName("cm")) {
                boolean hasAuthor = false;
                int authorId = NumberParser.toInt(parser.getAttributeValue("authorId"));
                Comment2 author = (Comment2) this.commentAuthors.get(authorId);
                Comment2 comm = new Comment2();
                comm.setDocument(this.slideDoc);
                comm.setTitle(author == null ? "未知用户" : author.getTitle());
                comm.setLabelPrefix(author == null ? "未知用户" : author.getLabelPrefix());
                String s = parser.getAttributeValue("dt");
                if (ColorParser.hasText(s)) {
                    comm.setCreatedTime(parseCommentDate(s));
                }
                s = parser.getAttributeValue("idx");
                if (ColorParser.hasText(s)) {
                    // File indexes start at 1 and are stored from 0: idx 3 becomes 2.
                    comm.setIndex(NumberParser.parseInt(s, 1) - 1);
                }
                for (; eventType != 3 || !parser.equalsName("cm"); eventType = parser.next()) {
                    if (eventType == 2) {
                        if (parser.equalsName("pos")) {
                            int cx = NumberParser.toInt(parser.getAttributeValue("x"));
                            int cy = NumberParser.toInt(parser.getAttributeValue("y"));
                            // Offsets are divided by 576 and scaled to pixels: x 1152 gives 2
                            // times DlgUtility.pixelScale.
                            comm.setOffset(cx / 576.0f * DlgUtility.pixelScale, cy / 576.0f * DlgUtility.pixelScale);
                        } else if (parser.equalsName("text")) {
                            // Text is taken only when the very next event is TEXT (4); otherwise
                            // the text is left unset.
                            if (parser.next() == 4) {
                                String attr = parser.getText();
                                if (attr == null) {
                                    attr = "";
                                }
                                comm.setText(attr);
                            }
                        } else if (parser.equalsName("parentCm")) {
                            int authorId2 = NumberParser.parseInt(parser.getAttributeValue("authorId"), 1);
                            int ridx = NumberParser.parseInt(parser.getAttributeValue("idx"), 0) - 1;
                            // A parent found under its author and zero-based index gives this
                            // comment a link to the parent's serial.
                            if (authorIdx.get(authorId2) != null && ((HashMap) authorIdx.get(authorId2)).get(ridx) != null) {
                                hasAuthor = true;
                                comm.setLinkIndex((Integer) ((HashMap) authorIdx.get(authorId2)).get(ridx));
                            }
                        }
                    }
                }
                comm.setOrder(this.slideCounter);
                comm.setSequence(idx++);
                comm.assignSerial();
                // Only comments that are not replies are registered as possible parents. They are
                // keyed by their own index and serial, and assignSerial() must run before this
                // step.
                if (!hasAuthor) {
                    if (authorIdx.get(authorId) == null) {
                        authorIdx.put(authorId, new HashMap());
                    }
                    ((HashMap) authorIdx.get(authorId)).put(comm.getIndex(), comm.getSerial());
                }
            }
        }
        parser.close();
    }

    /**
     * Parses a comment time with milliseconds in the default time zone. Empty text or text that
     * does not fit the pattern, such as one without fractional seconds, gives 0.
     */
    private long parseCommentDate(String s) {
        try {
            if (!ColorParser.hasText(s)) {
                return 0;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            return format.parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Reads the children of txStyles until its end tag. Title styles go to startIndex and body
     * styles to startIndex + 1. A non-empty ninth body level becomes the master's shape style, and
     * whichever of title or body is missing is filled from the defaults.
     */
    private void loadMasterTextStyles(XmlPullParser parser, int startIndex, Relationships relations, SheetModel master) throws Exception {
        boolean hasTitle = false;
        boolean hasBody = false;
        String styleTag = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(styleTag)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("titleStyle")) {
                    hasTitle = true;
                    loadTextStyles(parser, startIndex, relations);
                } else if (parser.equalsName("bodyStyle")) {
                    hasBody = true;
                    Vector list = loadTextStyles(parser, startIndex + 1, relations);
                    if (((AttributeSet2) list.get(8)).size() > 0) {
                        this.textStyles.putShapeStyle(master, (AttributeSet2) list.get(8));
                    }
                }
            }
        }
        if (!hasTitle || !hasBody) {
            fillDefaultTextStyles(startIndex, !hasTitle, !hasBody);
        }
    }

    /**
     * Builds nine level styles from fixed defaults, applies defPPr and lvl1pPr to lvl9pPr, writes
     * them into docModel and returns the list. Title writes level 0 at startIndex. Other styles
     * with startIndex 1 or more write eight levels from startIndex, and startIndex 1 also keeps
     * level nine as notesStyle. A negative startIndex writes nothing.
     */
    private Vector loadTextStyles(XmlPullParser parser, int startIndex, Relationships relations) throws Exception {
        this.textStyles.setContext(relations);
        String styleTag = parser.getNameINS();
        boolean isTitle = "titleStyle".equals(styleTag);
        boolean isBody = "bodyStyle".equals(styleTag);
        AttributeSet2 nextStyle = null;
        AttributeSet2 lvlStyle = null;
        Vector list = new Vector(9);
        for (int i = 0; i < 9; i++) {
            nextStyle = new AttributeSet2(DefaultAttrs.VALUES);
            this.paraProps.setIndentValue(nextStyle, 6);
            this.paraProps.setLeftIndent(nextStyle, 7);
            this.paraProps.setFontScale(nextStyle, 2);
            this.paraProps.setFontSize(nextStyle, 18.0f);
            this.paraProps.setFontSizeCs(nextStyle, 18.0f);
            this.paraProps.setFontAlignment(nextStyle, 4);
            if (isBody) {
                // Body defaults reference levels 1 to 8, and the ninth level repeats 8.
                this.paraProps.setBorderStyleRef(nextStyle, i < 8 ? i + 1 : i);
            }
            list.addElement(nextStyle);
        }
        // defPPr changes a copy of the ninth default. Every level element copies that copy when it
        // appears, so defPPr affects only the levels that come after it.
        AttributeSet2 defaultAttrs = nextStyle.copy();
        while (true) {
            if (parser.next() == 3 && parser.equalsName(styleTag)) {
                if (isTitle) {
                    FormatUtils.writeSheetName(this.docModel, startIndex, (AttributeSet2) list.get(0));
                } else if (startIndex >= 1) {
                    for (int i = 0; i < 8; i++) {
                        FormatUtils.writeSheetName(this.docModel, startIndex + i, (AttributeSet2) list.get(i));
                    }
                    if (startIndex == 1) {
                        this.notesStyle = (AttributeSet2) list.get(8);
                    }
                }
                return list;
            } else if (parser.getEventType() == 2) {
                if (parser.equalsName("defPPr")) {
                    this.textStyles.readParagraphProps(parser, defaultAttrs, true);
                    // For the default text style, a font name present in the defaults has its East
                    // Asian form resolved and added to the font table.
                    if (startIndex == 1 && StyleUtil.hasAttributeIn(defaultAttrs, -268)) {
                        String eastAsia = BitFlags.resolveFont(this.paraProps.getFontName(defaultAttrs), "ZH-CN");
                        if (eastAsia != null) {
                            this.docContext.getTable().addFont(eastAsia, null);
                        }
                    }
                } else {
                    if (parser.equalsName("lvl1pPr") || parser.equalsName("lvl2pPr") || parser.equalsName("lvl3pPr") || parser.equalsName("lvl4pPr") || parser.equalsName("lvl5pPr") || parser.equalsName("lvl6pPr") || parser.equalsName("lvl7pPr") || parser.equalsName("lvl8pPr") || parser.equalsName("lvl9pPr")) {
                        // The level comes from the fourth character of the name: lvl3pPr gives 3
                        // and index 2.
                        int lvl = NumberParser.parseInt(String.valueOf(parser.getNameINS().charAt(3)), 1) - 1;
                        lvlStyle = defaultAttrs.copy();
                        this.textStyles.readParagraphProps(parser, lvlStyle, true);
                        if (isTitle) {
                            this.paraProps.setBorderStyleRef(lvlStyle, lvl);
                        } else if (isBody) {
                            this.paraProps.setBorderStyleRef(lvlStyle, lvl + 1);
                        } else {
                            // For other style lists the reference is lvl when startIndex is a
                            // multiple of 9, else lvl + 1. For example startIndex 36 gives lvl,
                            // while 1, 10 and -1 give lvl + 1.
                            this.paraProps.setBorderStyleRef(lvlStyle, (startIndex % 9) == 0 ? lvl : lvl + 1);
                        }
                        list.set(lvl, lvlStyle);
                        if (startIndex == 1) {
                            this.textStyles.markLevel(lvl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes default title and body styles from Defaults. The title goes at startIndex, and the
     * eight body levels go at startIndex + 1 to startIndex + 8. Each copy takes the theme fonts
     * resolved from the fixed keys, and a font that does not resolve keeps its default.
     */
    private void fillDefaultTextStyles(int startIndex, boolean fillTitle, boolean fillBody) {
        int kind = startIndex;
        Defaults defaults = new Defaults(this.presProps);
        AttributeSet2[] lvlStyles = defaults.getLevelStyles();
        ThemeFonts fonts = this.docContext.getTable();
        if (fillTitle) {
            AttributeSet2 defaultStyle = lvlStyles[0].copy();
            String majorLatin = fonts.resolveThemeFont("+mj-lt");
            if (majorLatin != null) {
                this.paraProps.setFontName(defaultStyle, majorLatin);
            }
            String majorEast = fonts.resolveThemeFont("+mj-ea");
            if (majorEast != null) {
                this.paraProps.setAsianFontName(defaultStyle, majorEast);
            }
            String majorCs = fonts.resolveThemeFont("+mj-cs");
            if (majorCs != null) {
                this.paraProps.setComplexFontName(defaultStyle, majorCs);
            }
            FormatUtils.writeSheetName(this.docModel, kind, defaultStyle);
        }
        if (fillBody) {
            kind++;
            for (int i = 0; i < 8; i++) {
                AttributeSet2 defaultStyle2 = lvlStyles[i + 1].copy();
                String bodyLatin = fonts.resolveThemeFont("+mj-lt");
                if (bodyLatin != null) {
                    this.paraProps.setFontName(defaultStyle2, bodyLatin);
                }
                String bodyEast = fonts.resolveThemeFont("+mj-ea");
                if (bodyEast != null) {
                    this.paraProps.setAsianFontName(defaultStyle2, bodyEast);
                }
                String bodyCs = fonts.resolveThemeFont("+mj-cs");
                if (bodyCs != null) {
                    this.paraProps.setComplexFontName(defaultStyle2, bodyCs);
                }
                FormatUtils.writeSheetName(this.docModel, kind + i, defaultStyle2);
            }
        }
    }

    /**
     * Collects the level styles that a master keeps for other text and stores them under the part
     * in otherStyles. Slide masters get them from the otherStyle element. Notes masters get the
     * text reader's font map merged with the default text style levels.
     */
    private void loadOtherStyles(String xmlPath, SheetModel slide, int type, Relationships slideRels) throws Exception {
        Vector list = null;
        if (type == 0) {
            // Scan the master part backwards in 1 KB blocks to find the p:otherStyle element without parsing the whole file.
            RandomAccessFile file = new RandomAccessFile(xmlPath, "r");
            // The reading starts at the last 1024 bytes, or at 0 for a shorter file.
            long fileLength = file.length();
            StringBuffer stringBuffer = new StringBuffer();
            byte[] buf = new byte[1024];
            int read;
            long position = fileLength < buf.length ? 0 : fileLength - 1024L;
            file.seek(position);
            read = file.read(buf);
            boolean stop = false;
            long start = 0;
            long end = 0;
            boolean hasOtherStyle = false;
            while (position > 0 && !stop) {
                // Bytes are read backwards. Characters are collected between '>' and '<', so
                // reversing them gives the tag text that follows each '<'.
                int i = read - 1;
                while (i >= 0) {
                    byte b = buf[i];
                    if (b == '>') {
                        stringBuffer.setLength(0);
                    } else if (b == '<') {
                        String str = stringBuffer.reverse().toString();
                        // An opening otherStyle tag ends the scan and marks where the slice
                        // starts. A closing or self-closing one marks where it ends.
                        if (str.startsWith("p:otherStyle")) {
                            stop = true;
                            start = (position + i) - 1;
                            break;
                        } else if (str.startsWith("/p:otherStyle") || str.startsWith("p:otherStyle/")) {
                            hasOtherStyle = true;
                            end = position + i + 13;
                        } else if ((!hasOtherStyle && (str.contains("p:bodyStyle") || str.contains("p:titleStyle") || str.startsWith("p:txStyles") || str.contains("p:hf") || str.contains("p:timing") || str.contains("p:transition") || str.contains("p:sldLayoutIdLst") || str.contains("p:clrMap"))) || str.contains("p:csld")) {
                            stop = true;
                            break;
                        }
                    } else {
                        stringBuffer.append((char) b);
                    }
                    i--;
                }
                if (!stop) {
                    // Steps one block back, no lower than offset 0, and reads the next block.
                    position -= 1024;
                    if (position < 0L) {
                        position = 0;
                    }
                    file.seek(position);
                    read = file.read(buf);
                }
            }
            // Only a slice with both bounds found, the start before the end, is parsed, using a
            // fresh parser over the bytes.
            if (start > 0 && end > 0 && start < end) {
                file.seek(start);
                byte[] sub = new byte[(int) (end - start)];
                file.read(sub);
                KXmlParser parser = new KXmlParser();
                parser.setInput(new ByteArrayInputStream(sub), "UTF-8");
                while (parser.next() != 1) {
                    if (parser.getEventType() == 2 && parser.equalsName("otherStyle")) {
                        this.textStyles.setX(9);
                        // Start index -1 makes loadTextStyles() return the styles without writing
                        // any into docModel.
                        list = loadTextStyles(parser, -1, slideRels);
                    }
                }
                parser.close();
            }
            file.close();
        } else {
            Vector placeHolderStyles = this.textStyles.getFontMap(this.docContext.props);
            if (placeHolderStyles != null) {
                short[] orig;
                for (int i = 0; i < 8; i++) {
                    // Slots 1 to 8 of slot 50 hold the default text style levels. Each one that
                    // exists is merged with the matching placeholder style, and the result
                    // replaces that entry.
                    orig = (short[]) this.docModel.getAt(50, i + 1);
                    if (orig != null) {
                        orig = SprmMerger.merge(orig, ((AttributeSet2) placeHolderStyles.get(i)).getData(null));
                        placeHolderStyles.set(i, new AttributeSet2(orig));
                    }
                }
            }
            list = placeHolderStyles;
        }
        if (list != null) {
            if (this.otherStyles == null) {
                this.otherStyles = new HashMap();
            }
            this.otherStyles.put(slide, list);
        }
    }


    /**
     * Returns the other-styles list of the master that governs a part. A slide goes through its
     * layout to the layout's owner, a layout goes to its owner, slide and notes masters are used
     * directly, and a notes slide goes to its parent. Any other kind, or a call after reset(),
     * gives null.
     */
    public Vector getOtherStyles(SheetModel slide) {
        if (this.otherStyles != null) {
            SheetModel master = slide;
            int lvl = master.getKind();
            if (lvl == 4) {
                master = ((PresentationSlide) slide).getLayout();
                master = (SheetModel) this.layoutOwners.get(master);
            } else if (lvl == 6 || lvl == 1) {
                master = (SheetModel) this.layoutOwners.get(master);
            } else {
                if (lvl != 0 && lvl != 3) {
                    if (lvl == 5) {
                        master = ((PageTemplate) master).getParent();
                    } else {
                        return null;
                    }
                }
                return (Vector) this.otherStyles.get(master);
            }
            return (Vector) this.otherStyles.get(master);
        }
        return null;
    }

    /**
     * Reads ppt/viewProps.xml into presProps: the last view, splitter ratios, grid and guides,
     * snapping, zoom per view and collapsed slides. A cViewPr or guideLst applies to the view
     * element most recently opened before it. Exceptions are logged.
     */
    private void loadViewProps() {
        try {
            String s = new StringBuilder(String.valueOf(this.docContext.extractDir)).append("ppt/viewProps.xml").toString();
            XmlPullParser xml = this.docContext.openXmlParser(s);
            if (xml != null) {
                int viewType = 1;
                Relationships relations = null;
                for (int eventType = xml.getEventType(); eventType != 1; eventType = xml.next()) {
                    if (eventType == 2) {
                        String value;
                        if (xml.equalsName("viewPr")) {
                            value = xml.getAttributeValue("lastView");
                            int lastView = 0;
                            // View names 0 to 4 map to 3, 5, 7, 8 and 9; any other value stores 0.
                            if (ColorNames.viewNames[0].equals(value)) {
                                lastView = 3;
                            } else if (ColorNames.viewNames[1].equals(value)) {
                                lastView = 5;
                            } else if (ColorNames.viewNames[2].equals(value)) {
                                lastView = 7;
                            } else if (ColorNames.viewNames[3].equals(value)) {
                                lastView = 8;
                            } else if (ColorNames.viewNames[4].equals(value)) {
                                lastView = 9;
                            }
                            this.presProps.setLastView(lastView);
                        } else if (xml.equalsName("normalViewPr")) {
                            this.presProps.setOrderValue(1);
                            value = xml.getAttributeValue("vertBarState");
                            if (value != null) {
                                // A minimized vertical bar gives ratio 0 when snapped and 0.0573
                                // otherwise, and a maximized bar gives 0.26836.
                                if ("minimized".equalsIgnoreCase(value)) {
                                    value = xml.getAttributeValue("snapVertSplitter");
                                    if ("1".equals(value)) {
                                        this.presProps.setRatioY(0.0f);
                                    } else {
                                        this.presProps.setRatioY(0.0573f);
                                    }
                                } else if ("maximized".equalsIgnoreCase(value)) {
                                    this.presProps.setRatioY(0.26836f);
                                }
                            }
                            value = xml.getAttributeValue("horzBarState");
                            if (value != null) {
                                if ("minimized".equalsIgnoreCase(value)) {
                                    this.presProps.setLineScale(0.334459f);
                                } else if ("maximized".equalsIgnoreCase(value)) {
                                    this.presProps.setLineScale(0.995f);
                                }
                            }
                            value = xml.getAttributeValue("preferSingleView");
                            if ("1".equals(value)) {
                                this.presProps.setLockedFlag(true);
                            }
                        } else if (xml.equalsName("restoredLeft")) {
                            // A restored size ending in % is divided by 100, otherwise by 100000,
                            // and it overrides the ratio taken from the bar state. For example
                            // "15.6%" and "15600" both give 0.156.
                            value = xml.getAttributeValue("sz");
                            if (value == null) {
                                continue;
                            } else {
                                float f;
                                if (value.endsWith("%")) {
                                    f = NumberParser.parseFloat(value.substring(0, value.length() - 1), 0.0f) / 100.0f;
                                } else {
                                    f = NumberParser.parseInt(value, 0) / 100000.0f;
                                }
                                this.presProps.setRatioY(f);
                            }
                        } else if (xml.equalsName("restoredTop")) {
                            value = xml.getAttributeValue("sz");
                            if (value == null) {
                                continue;
                            } else {
                                float f;
                                if (value.endsWith("%")) {
                                    f = NumberParser.parseFloat(value.substring(0, value.length() - 1), 0.0f) / 100.0f;
                                } else {
                                    f = NumberParser.parseInt(value, 0) / 100000.0f;
                                }
                                this.presProps.setLineScale(f);
                            }
                        } else if (xml.equalsName("slideViewPr")) {
                            // viewType is set on each view element's start tag and not reset, so
                            // the nested cViewPr and guideLst use it.
                            viewType = 1;
                        } else if (xml.equalsName("outlineViewPr")) {
                            viewType = 0;
                        } else if (xml.equalsName("notesTextViewPr")) {
                            viewType = 2;
                        } else if (xml.equalsName("sorterViewPr")) {
                            viewType = 3;
                        } else if (xml.equalsName("notesViewPr")) {
                            viewType = 4;
                        } else if (xml.equalsName("cSldViewPr")) {
                            value = xml.getAttributeValue("snapToGrid");
                            // Grid snapping is on unless the value is "0", while object snapping
                            // is on only with "1".
                            this.presProps.setAutoFit2(!"0".equals(value));
                            value = xml.getAttributeValue("snapToObjects");
                            this.presProps.setShowBorder("1".equals(value));
                        } else if (xml.equalsName("sld")) {
                            value = xml.getAttributeValue("collapse");
                            if ("1".equals(value)) {
                                value = xml.getAttributeValue("r:id");
                                if (ColorParser.hasText(value)) {
                                    if (relations == null) {
                                        // Collapsed slides are resolved against viewProps.xml's
                                        // own relationships, which are read on first use.
                                        relations = this.docContext.readRelationshipsOf(s);
                                    }
                                    String path = this.docContext.resolveRelativePath(relations, value, "application/vnd.openxmlformats-officedocument.presentationml.slide+xml", 0);
                                    if (this.hiddenSlidePaths == null) {
                                        this.hiddenSlidePaths = new Vector();
                                    }
                                    this.hiddenSlidePaths.add(path);
                                }
                            }
                        } else if (xml.equalsName("cViewPr")) {
                            loadSlideViewProps(xml, viewType);
                        } else if (xml.equalsName("guideLst")) {
                            loadGuides(xml, viewType);
                        } else if (xml.equalsName("gridSpacing")) {
                            value = xml.getAttributeValue("cx");
                            // cx is used when present, otherwise cy, parsed with 72008 as the
                            // fallback argument. The value goes from EMU to points and is then
                            // divided by 28.346457: 72008 gives about 5.67, and then about 0.2.
                            if (value != null) {
                                int spacing = NumberParser.parseInt(value, 72008);
                                this.presProps.setGridSpacing(spacing / 12700.0f / 28.346457f);
                            } else {
                                int spacing = NumberParser.parseInt(xml.getAttributeValue("cy"), 72008);
                                this.presProps.setGridSpacing(spacing / 12700.0f / 28.346457f);
                            }
                        }
                    }
                }
                xml.close();
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Applies a view's scale settings. varScale is kept only for the slide view (1) and the notes
     * view (4). Each sx or sy fraction becomes a whole percentage for applyZoom().
     */
    private void loadSlideViewProps(XmlPullParser parser, int viewType) throws Exception {
        boolean autoFit;
        String value = parser.getAttributeValue("varScale");
        switch (viewType) {
            case 1:
                autoFit = "1".equals(value);
                this.presProps.setSlideVarScale(autoFit);
                break;
            case 4:
                autoFit = "1".equals(value);
                this.presProps.setNotesVarScale(autoFit);
                break;
            default:
                break;
        }

        for (int eventType = parser.getEventType(); eventType != 3 || !parser.equalsName("cViewPr"); eventType = parser.next()) {
            if (eventType == 2) {
                if (parser.equalsName("sx")) {
                    int n = NumberParser.parseInt(parser.getAttributeValue("n"), 0);
                    int d = NumberParser.parseInt(parser.getAttributeValue("d"), 0);
                    if (d != 0) {
                        // Integer percentage: n 2, d 3 gives 66. A zero denominator skips the
                        // fraction. When both sx and sy are present, the later one wins.
                        applyZoom(this.presProps, viewType, n * 100 / d);
                    }
                } else if (parser.equalsName("sy")) {
                    int n = NumberParser.parseInt(parser.getAttributeValue("n"), 0);
                    int d = NumberParser.parseInt(parser.getAttributeValue("d"), 0);
                    if (d != 0) {
                        applyZoom(this.presProps, viewType, n * 100 / d);
                    }
                }
            }
        }
    }

    /**
     * Collects guide positions until the guideLst end tag. Horizontal guides go to one list and
     * every other orientation, including none, to the other. A position of -1 or an unparseable
     * one is skipped.
     */
    private void loadGuides(XmlPullParser parser, int viewType) throws Exception {
        IntList keepX = null;
        IntList keepY = null;
        int eventType = parser.getEventType();

        while (eventType != 3 || !parser.equalsName("guideLst")) {
            if (eventType == 2 && parser.equalsName("guide")) {
                int pos = NumberParser.parseInt(parser.getAttributeValue("pos"), -1);
                if (pos != -1) {
                    if ("horz".equalsIgnoreCase(parser.getAttributeValue("orient"))) {
                        if (keepX == null) {
                            keepX = new IntList();
                        }
                        keepX.add(pos);
                    } else {
                        if (keepY == null) {
                            keepY = new IntList();
                        }
                        keepY.add(pos);
                    }
                }
            }
            eventType = parser.next();
        }

        // Guides are kept only for the slide view (target 0) and the notes view (target 1); lists
        // with no guides are passed as null.
        if (viewType == 1) {
            FormatUtils.applyColumnWidths(this.presProps, 0, keepX, keepY);
        } else if (viewType == 4) {
            FormatUtils.applyColumnWidths(this.presProps, 1, keepX, keepY);
        }
    }

    /**
     * Clamps a zoom percentage to the range allowed for its view and stores it. Outline is 20 to
     * 100, slide at least 10, notes text at least 20, sorter 30 to 100 and notes 10 to 200. Other
     * view types store nothing, so a sorter zoom of 150 becomes 100.
     */
    private void applyZoom(DocumentModel docModel, int viewType, int zoom) {
        switch (viewType) {
            case 0:
                if (zoom < 20) {
                    zoom = 20;
                } else if (zoom > 100) {
                    zoom = 100;
                }
                docModel.setOutlineZoom(zoom);
                break;
            case 1:
                if (zoom < 10) {
                    zoom = 10;
                }
                docModel.setSlideZoom(zoom);
                break;
            case 2:
                if (zoom < 20) {
                    zoom = 20;
                }
                docModel.setNotesTextZoom(zoom);
                break;
            case 3:
                if (zoom < 30) {
                    zoom = 30;
                } else if (zoom > 100) {
                    zoom = 100;
                }
                docModel.setSorterZoom(zoom);
                break;
            case 4:
                if (zoom < 10) {
                    zoom = 10;
                } else if (zoom > 200) {
                    zoom = 200;
                }
                docModel.setNotesZoom(zoom);
                break;
        }
    }

    /**
     * Gives out the live map, which is null after reset().
     */
    public HashMap getLayoutOwners() {
        return this.layoutOwners;
    }

    /**
     * Maps slides loaded onto 0 to 90 percent: 3 of 10 gives 27. The cap keeps the bar at 90 until
     * loading ends.
     */
    private void updateProgress(int totalSlides) {
        this.progress++;
        int percent = 90 * this.progress / totalSlides;
        if (percent > 90) {
            percent = 90;
        }
        this.app.progress.setValue(percent);
    }

    public DocumentModel getPresProps() {
        return this.presProps;
    }

    public Relationships getRelations() {
        return this.slideRels;
    }

    /**
     * Created on first use and released by reset(), so it exists only during a load.
     */
    public TableStyleConverter getTableStyleLoader() {
        if (this.tableStyleLoader == null) {
            this.tableStyleLoader = new TableStyleConverter(this.presProps, this.docContext);
        }
        return this.tableStyleLoader;
    }

    /**
     * Releases the state of one load. A load with no slides still moves the progress bar to 90.
     * The readers and maps are released, and the app leaves loading mode. It uses paraProps and
     * app, so open() must have run. docContext, document and presProps stay set, while notesStyle
     * is only emptied.
     */
    private void reset() {
        if (this.progress == 0) {
            updateProgress(1);
        } else {
            this.progress = 0;
        }
        this.paraProps.inUse = false;
        this.paraProps = null;
        this.partPath = null;
        this.slideRels = null;
        if (this.slideIndexByRid != null) {
            this.slideIndexByRid.clear();
            this.slideIndexByRid = null;
        }
        if (this.slideIndexByPath != null) {
            this.slideIndexByPath.clear();
            this.slideIndexByPath = null;
        }
        if (this.presContext != null) {
            this.presContext.release();
            this.presContext = null;
        }
        if (this.soundPaths != null) {
            this.soundPaths.clear();
            this.soundPaths = null;
        }
        if (this.colorMaps != null) {
            this.colorMaps.clear();
            this.colorMaps = null;
        }
        if (this.layoutOwners != null) {
            this.layoutOwners.clear();
            this.layoutOwners = null;
        }
        if (this.hiddenSlidePaths != null) {
            this.hiddenSlidePaths.clear();
            this.hiddenSlidePaths = null;
        }
        if (this.otherStyles != null) {
            this.otherStyles.clear();
            this.otherStyles = null;
        }
        if (this.layoutIdList != null) {
            this.layoutIdList.clear();
            this.layoutIdList = null;
        }
        if (this.timingLoader != null) {
            this.timingLoader.release();
            this.timingLoader = null;
        }
        if (this.commentAuthors != null) {
            this.commentAuthors.clear();
            this.commentAuthors = null;
        }
        this.app.loading = false;
        if (this.tableStyleLoader != null) {
            this.tableStyleLoader.release();
            this.tableStyleLoader = null;
        }
        if (this.notesStyle != null) {
            this.notesStyle.clear();
        }
    }
}
