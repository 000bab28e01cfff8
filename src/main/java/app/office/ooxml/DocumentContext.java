/*
 * Holds the shared state and helpers for writing a document as an OOXML package, either as a tree
 * of part files under a temporary folder or, when inlineParts is set, as pkg:part elements added
 * under partsRoot in a single XML package document. A subclass constructs the context and then
 * calls initialize(), which creates the temporary folders, the namespace objects, the content-type
 * table and the root and document relationship tables. Writers such as writeDocProps build XML
 * parts and register them in contentTypes and rootRelationships. writeContentTypes and
 * writeRelationships serialize those tables as they stand, so they belong after every part is
 * registered. Helpers for cell text and formulas escape text for XML, and release() deletes both
 * temporary folders and drops every reference.
 */
package app.office.ooxml;

import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import app.office.props.custom.CustomPropertyTypes;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.style2.WpDocument;
import app.base.model.config.DefaultValues;
import app.settings.DocumentPropertyUtils;
import app.export.html.ColorParser;
import doc.parse.rtf.ResourceMap;
import app.doc.util.ComponentState;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.control.MainControl;
import app.doc.model.DocumentModel;
import app.sheet.filter3.ExportContext;
import app.tablestyle2.PresentationExporter;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import app.export.codec.EncoderFactory;
import emo.uof.handlers.NameUtils;
import emo.commonkit.image.ImageSaver;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

/**
 * Base class for context of office document exporters.<br>
 * 说明：OOXML格式输出的基础类。
 */
public abstract class DocumentContext {

    public AppContext2 officeApp;
    /**
     * Kind of document being exported; the shown code casts by it: 0 treats this as an
     * ExportContext, 1 treats wpsDocument as a WpDocument, and 2 treats this as a
     * PresentationExporter and enables the disk-space check in writeXmlFile. Only 1 and 2 get a
     * thumbnail in writeDocProps.
     */
    public int documentType;
    public int writerMode;
    public String rootName;
    public String fileName;
    /**
     * Root folder of the package being written; [Content_Types].xml and the docProps, customUI and
     * _rels folders go beneath it. It is stored without a trailing separator, and
     * writeRelationships cuts this exact prefix off folder paths to build inline part names.
     */
    public String tempRootDir;
    /**
     * Second scratch folder, created next to tempRootDir in the same way but stored with a
     * trailing separator, so file names can be appended directly; release deletes both folders.
     */
    public String tempWriteDir;
    public String partRootPath;
    public Document2 documentSource;
    public DoorData sheetSource;
    public DoorData pageSource;
    public DocumentModel wpsDocument;
    public CellFormat textRange;
    public AttrTable settings;

    /** 0:ext, 1:content type */
    public StringPairTable contentTypes;

    /**
     * rootRelationships collects the package-level links that writeDocProps adds; they reach the
     * output only when writeRelationships is called with this table. partRelationships is not
     * created in initialize and may stay null.
     */
    public Relationships rootRelationships;
    public Relationships documentRelationships;
    public Relationships partRelationships;

    /**
     * All namespace fields stay null until initialize runs and are disposed in release, so the add
     * and create helpers below must not be used before initialize or after release.
     */
    public Namespace officeNs;
    public Namespace relationshipNs;
    public Namespace drawingNs;
    public Namespace mathNs;
    public Namespace vmlNs;
    public Namespace wordNs;
    public Namespace presentationNs;

    public Namespace spreadsheetDrawingNs;
    public Namespace wordprocessingShapeNs;
    public Namespace wordDrawingNs;
    public Namespace pictureNs;
    public Namespace markupCompatNs;
    public Namespace wordGroupNs;
    public Namespace wordCanvasNs;
    public Namespace word2010Ns;
    public Namespace word2010MlNs;
    public Namespace word2012MlNs;
    public Namespace powerPoint2010Ns;
    public Namespace chartDrawingNs;
    public Namespace wordDrawing2010Ns;

    protected AttributeSet2 localeSetting;
    public String languageTag;

    public Namespace drawing2010Ns;

    /**
     * Created on first use by getTagHelper and released in release.
     */
    private ImageExporter tagHelper;

    public Namespace packageNs;
    /**
     * When true, parts become pkg:part elements under partsRoot instead of files under
     * tempRootDir. initialize does not create partsRoot, so it must be assigned before any inline
     * part is added.
     */
    public boolean inlineParts;
    public Element partsRoot;
    public Namespace customDataNs;

    /**
     * Created on first use by getElementBuilder and kept for the life of the context, so the door
     * data it was built with is fixed from then on.
     */
    private ThemeLoader elementBuilder;

    /**
     * Two-level cache from Namespace to a map from local name to QName. Nothing here creates it;
     * while it is null, getCachedQName builds a new QName on every call.
     */
    public HashMap qNameCache;

    /**
     * Set by writeXmlFile after a failed presentation write when less than 100 MiB remains under
     * tempRootDir; once set, the space check is skipped, and only release clears it.
     */
    protected boolean diskFullFlag;

    protected SheetModel2 sheet;
    /** The data of the sheet being written; set with sheet, before the sheet is written. */
    protected DoorData doorData;
    /**
     * escapeBuffer and encoder are created on first use by escapeXmlText and reused afterwards;
     * the buffer is cleared at the start of each call, so a returned string must be taken before
     * the next call.
     */
    protected ResourceMap escapeBuffer;
    protected CharsetEncoder encoder;

    /**
     * Only records its inputs; sourceFile and docInstance must be non-null because getName and
     * getSettings are called on them here. Folders, namespaces and tables are built later by
     * initialize, which is not called from this constructor.
     */
    public DocumentContext(AppContext2 officeApp, int documentType, Document2 docInstance, File sourceFile, String rootEntryName, boolean inlineParts) {
        this.documentType = -1;

        this.officeApp = officeApp;
        this.documentType = documentType;
        this.documentSource = docInstance;
        this.fileName = sourceFile.getName();
        this.rootName = rootEntryName;
        this.settings = docInstance.getSettings();
        this.inlineParts = inlineParts;
    }

    public abstract boolean isReady();

    /**
     * Exceptions are logged rather than thrown, so a failure partway leaves the later fields null
     * and the context only partly set up.
     */
    protected void initialize() {
        try {
            // The base temp folder is looked up once and cached in a static field, so every
            // context after the first reuses it.
            if (BitFlags.tempDir == null)
                BitFlags.tempDir = BitFlags.getTempDir();

            // Each folder name joins a random integer below 1,000,000,000 with the current
            // millisecond time, which makes two contexts very unlikely to pick the same folder.
            this.tempRootDir = BitFlags.tempDir + "write"
                    + File.separator + (int) (Math.random() * 1000000000)
                    + System.currentTimeMillis();
            BitFlags.ensureDir(this.tempRootDir);

            this.tempWriteDir = BitFlags.tempDir + "write"
                    + File.separator + (int) (Math.random() * 1000000000)
                    + System.currentTimeMillis();
            BitFlags.ensureDir(this.tempWriteDir);
            // The separator is appended only after the folder is created, so tempWriteDir ends
            // with a separator while tempRootDir does not.
            this.tempWriteDir = this.tempWriteDir.concat(File.separator);

            this.officeNs = new Namespace("o",
                    "urn:schemas-microsoft-com:office:office");
            this.relationshipNs = new Namespace(
                    "r",
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            this.drawingNs = new Namespace("a",
                    "http://schemas.openxmlformats.org/drawingml/2006/main");
            this.mathNs = new Namespace(
                    "m",
                    "http://schemas.openxmlformats.org/officeDocument/2006/math");
            this.vmlNs = new Namespace("v",
                    "urn:schemas-microsoft-com:vml");
            this.wordNs = new Namespace(
                    "w",
                    "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
            this.presentationNs = new Namespace(
                    "p",
                    "http://schemas.openxmlformats.org/presentationml/2006/main");
            this.wordprocessingShapeNs = new Namespace(
                    "wps",
                    "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
            this.wordDrawingNs = new Namespace(
                    "wp",
                    "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
            this.pictureNs = new Namespace(
                    "pic",
                    "http://schemas.openxmlformats.org/drawingml/2006/picture");
            this.markupCompatNs = new Namespace(
                    "mc",
                    "http://schemas.openxmlformats.org/markup-compatibility/2006");
            this.spreadsheetDrawingNs = new Namespace(
                    "xdr",
                    "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing");
            this.wordGroupNs = new Namespace(
                    "wpg",
                    "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
            this.wordCanvasNs = new Namespace(
                    "wpc",
                    "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
            this.word2010Ns = new Namespace(
                    "w10",
                    "urn:schemas-microsoft-com:office:word");
            this.word2010MlNs = new Namespace(
                    "w14",
                    "http://schemas.microsoft.com/office/word/2010/wordml");
            this.word2012MlNs = new Namespace(
                    "w15",
                    "http://schemas.microsoft.com/office/word/2012/wordml");
            this.chartDrawingNs = new Namespace(
                    "cdr",
                    "http://schemas.openxmlformats.org/drawingml/2006/chartDrawing");
            this.drawing2010Ns = new Namespace(
                    "a14",
                    "http://schemas.microsoft.com/office/drawing/2010/main");
            this.powerPoint2010Ns = new Namespace(
                    "p14",
                    "http://schemas.microsoft.com/office/powerpoint/2010/main");
            this.packageNs = new Namespace(
                    "pkg",
                    "http://schemas.microsoft.com/office/2006/xmlPackage");
            this.customDataNs = new Namespace(
                    "acmeCustomData",
                    "http://www.acme.example/officeDocument/2016/customData");
            this.wordDrawing2010Ns = new Namespace(
                    "wp14",
                    "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing");

            // Every package starts with Default content types for the rels and xml extensions;
            // other writers add further extensions with addPair and per-part Override entries with
            // addAltPair.
            this.contentTypes = new StringPairTable();
            this.contentTypes
                    .addPair("rels",
                            "application/vnd.openxmlformats-package.relationships+xml");
            this.contentTypes.addPair("xml", "application/xml");
            this.rootRelationships = new Relationships();
            this.documentRelationships = new Relationships();

            // Locale attributes start from DefaultValues.DEFAULTS, and the language tag starts as
            // "zh-CN".
            this.localeSetting = new AttributeSet2(DefaultValues.DEFAULTS);
            this.languageTag = "zh-CN";
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Returns outlinePr when it already exists; otherwise adds a new child with the given name
     * under sheetPr and returns that. Callers can therefore pass the result of a lookup that may
     * have failed and always get a usable element back.
     */
    protected Element ensureChild(Element sheetPr, Element outlinePr, String name) {
        if (outlinePr == null) {
            outlinePr = sheetPr.addElement(name);
        }
        return outlinePr;
    }

    /**
     * These add and create helpers build a new QName on each call in the matching namespace field,
     * unlike getCachedQName, which can reuse one.
     */
    public Element addWordElement(Element parent, String elementName) {
        return parent.addElement(new QName(elementName, this.wordNs));
    }

    public Element addDrawingElement(Element parent, String elementName) {
        return parent.addElement(new QName(elementName, this.drawingNs));
    }

    public Element addPresentationElement(Element parent, String elementName) {
        return parent.addElement(new QName(elementName, this.presentationNs));
    }

    public Element addMathElement(Element parent, String elementName) {
        return parent.addElement(new QName(elementName, this.mathNs));
    }

    public Element createWordElement(String elementName) {
        return DocumentHelper.createElement(new QName(elementName, this.wordNs));
    }

    public Element createMathElement(String elementName) {
        return DocumentHelper.createElement(new QName(elementName, this.mathNs));
    }

    public void addWordAttribute(Element element, String attrName, String attrValue) {
        element.addAttribute(new QName(attrName, this.wordNs), attrValue);
    }

    public void addRelationshipAttribute(Element element, String attrName, String attrValue) {
        element.addAttribute(new QName(attrName, this.relationshipNs), attrValue);
    }

    public void addMathAttribute(Element element, String attrName, String attrValue) {
        element.addAttribute(new QName(attrName, this.mathNs), attrValue);
    }

    /**
     * Drops every character below U+0020, tab, line feed and carriage return included, and keeps
     * everything from the space upward; for example "A\tB" becomes "AB". A null value throws
     * NullPointerException at value.length().
     */
    public String stripInvalidChars(String value) {
        ResourceMap builder = new ResourceMap();

        int length = value.length();
        for (int i = 0; i < length; ++i) {
            char ch = value.charAt(i);
            if (ch >= ' ') {
                builder.append(ch);
            }
        }

        return builder.toString();
    }

    /**
     * Same as addXmlPart with no padding attribute.
     */
    public Element addPart(String name, String contentType) {
        return addXmlPart(name, contentType, null);
    }

    /**
     * Works only once partsRoot is set. It appends a pkg:part carrying pkg:name and
     * pkg:contentType, adds pkg:padding only when padding has text, and returns the new
     * pkg:xmlData child; the caller adds the part's root element to that child.
     */
    public Element addXmlPart(String name, String contentType, String padding) {
        Element root = this.partsRoot.addElement(new QName("part", this.packageNs));
        root.addAttribute(new QName("name", this.packageNs), name);
        root.addAttribute(new QName("contentType", this.packageNs), contentType);
        if (ColorParser.hasText(padding)) {
            root.addAttribute(new QName("padding", this.packageNs), padding);
        }

        return root.addElement(new QName("xmlData", this.packageNs));
    }

    /**
     * Binary counterpart of addXmlPart: pkg:compression is added only when given with text, and
     * the returned pkg:binaryData element receives the part's data as text.
     */
    public Element addBinaryPart(String name, String contentType, String compression) {
        Element root = this.partsRoot.addElement(new QName("part", this.packageNs));
        root.addAttribute(new QName("name", this.packageNs), name);
        root.addAttribute(new QName("contentType", this.packageNs), contentType);
        if (ColorParser.hasText(compression)) {
            root.addAttribute(new QName("compression", this.packageNs), compression);
        }

        return root.addElement(new QName("binaryData", this.packageNs));
    }

    /**
     * Builds the core and extended property parts, a custom property part when names exist, an
     * optional thumbnail and a copied ribbon file, and links each one from rootRelationships. In
     * folder mode it also writes the files under docProps and adds an Override content type for
     * each XML part. One exception anywhere is logged and ends the method, so no later part is
     * produced.
     */
    public void writeDocProps() {
        try {
            ConfigStore.ensureLoaded(this.documentSource);

            Namespace cpNs = new Namespace(
                    "cp",
                    "http://schemas.openxmlformats.org/package/2006/metadata/core-properties");
            Namespace dcNs = new Namespace("dc",
                    "http://purl.org/dc/elements/1.1/");
            Namespace dctermsNs = new Namespace("dcterms",
                    "http://purl.org/dc/terms/");
            Namespace xsiNs = new Namespace("xsi",
                    "http://www.w3.org/2001/XMLSchema-instance");

            // propsDir stays null in inline mode, where nothing is written to disk for these
            // parts.
            String propsDir = null;
            if (!this.inlineParts) {
                propsDir = this.tempRootDir + File.separator + "docProps";
                BitFlags.ensureDir(propsDir);
            }

            Element root = DocumentHelper.createElement(new QName(
                    "coreProperties", cpNs));
            root.add(dcNs);
            root.add(dctermsNs);
            root.add(xsiNs);

            // Only the title is stripped of control characters. It is checked for text a second
            // time because a title made only of such characters becomes empty.
            String title = DocumentPropertyUtils.getTitle(this.documentSource);
            if (ColorParser.hasText(title)) {
                title = stripInvalidChars(title);
                if (ColorParser.hasText(title)) {
                    root.addElement(new QName("title", dcNs)).addText(title);
                }
            }

            String subject = DocumentPropertyUtils.getSubject(this.documentSource);
            if (ColorParser.hasText(subject)) {
                root.addElement(new QName("subject", dcNs)).addText(subject);
            }

            String creator = DocumentPropertyUtils.getAuthor(this.documentSource);
            if (ColorParser.hasText(creator)) {
                root.addElement(new QName("creator", dcNs)).addText(creator);
            }

            String keywords = DocumentPropertyUtils.getKeywords(this.documentSource);
            if (ColorParser.hasText(keywords)) {
                root.addElement(new QName("keywords", cpNs)).addText(keywords);
            }

            String comments = DocumentPropertyUtils.getComments(this.documentSource);
            if (ColorParser.hasText(comments)) {
                root.addElement(new QName("description", dcNs)).addText(comments);
            }

            String lastModifiedBy = DocumentPropertyUtils.getLastAuthor(this.documentSource);
            if (ColorParser.hasText(lastModifiedBy)) {
                root.addElement(new QName("lastModifiedBy", cpNs))
                        .addText(lastModifiedBy);
            }

            // Unlike the text properties, the revision is always written, even when it is zero.
            int revision = DocumentPropertyUtils.getRevision(this.documentSource);
            root.addElement(new QName("revision", cpNs)).addText(
                    Integer.toString(revision));

            long lastPrintedTime = DocumentPropertyUtils.getPrintTime(this.documentSource);
            // A time of zero or below counts as unset and is omitted. A set time has the fixed
            // 28800000 ms subtracted before formatting, and the created and modified times and
            // custom date values below get the same offset.
            if (lastPrintedTime > 0L) {
                String value = ColorParser.formatDateTime(lastPrintedTime
                        - 28800000L);
                if (ColorParser.hasText(value)) {
                    root.addElement(new QName("lastPrinted", cpNs))
                            .addText(value);
                }
            }

            long createdTime = DocumentPropertyUtils.getCreated(this.documentSource);
            if (createdTime > 0L) {
                String time = ColorParser.formatDateTime(createdTime - 28800000L);
                if (ColorParser.hasText(time)) {
                    Element created = root.addElement(new QName("created",
                            dctermsNs));
                    created.addAttribute(new QName("type", xsiNs),
                            "dcterms:W3CDTF");
                    created.addText(time);
                }
            }

            long modifiedTime = DocumentPropertyUtils.getModified(this.documentSource);
            if (modifiedTime > 0L) {
                String time = ColorParser.formatDateTime(modifiedTime - 28800000L);
                if (ColorParser.hasText(time)) {
                    Element modified = root.addElement(new QName("modified",
                            dctermsNs));
                    modified.addAttribute(new QName("type", xsiNs),
                            "dcterms:W3CDTF");
                    modified.addText(time);
                }
            }

            String category = DocumentPropertyUtils.getCategory(this.documentSource);
            if (ColorParser.hasText(category)) {
                root.addElement(new QName("category", cpNs)).addText(category);
            }

            // Inline mode adds the element to a pkg:part with padding "256"; folder mode writes
            // core.xml under docProps and registers an Override for the part name. The
            // relationship below is added in both modes.
            if (this.inlineParts) {
                Element elem = addXmlPart("/docProps/core.xml",
                        "application/vnd.openxmlformats-package.core-properties+xml", "256");
                elem.add(root);
            } else {
                Document docProps = DocumentHelper.createDocument();
                docProps.add(root);
                writeXmlFile(propsDir + File.separator + "core.xml", docProps);
                this.contentTypes
                        .addAltPair("/docProps/core.xml",
                                "application/vnd.openxmlformats-package.core-properties+xml");
            }
            // The relationship target is relative to the package root and has no leading slash,
            // while the part and override names use a leading slash.
            this.rootRelationships
                    .addNewRelationship(
                            "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties",
                            "docProps/core.xml", null);

            // The default namespace is set as a plain xmlns attribute, so child elements added by
            // name carry no namespace of their own.
            Element appRoot = DocumentHelper.createElement("Properties");
            appRoot.addAttribute(
                    "xmlns",
                    "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
            appRoot.addElement("Template").addText("Normal.eit");

            // Negative edit times are clamped to zero, and the value is divided by 60 with integer
            // division; for example, 125 gives TotalTime 2.
            long editTime = DocumentPropertyUtils.getEditTime(this.documentSource);
            if (editTime < 0L) {
                editTime = 0L;
            }
            appRoot.addElement("TotalTime").addText(
                    Integer.toString((int) (editTime / 60L)));

            String appName = "Acme_Suite" + AppConfig.get(7);
            // For document type 1 the application name gets the WPS_ prefix when the document
            // reports so, and page, word, line and paragraph counts are added.
            if (this.documentType == 1) {
                if (((WpDocument) this.wpsDocument).isWpsDocument()) {
                    appName = "WPS_" + appName;
                }
                appRoot.addElement("Application").addText(appName);

                // Layout statistics come from the open editor; if there is no editor or component
                // state, only Application is written.
                TextEditor editor = EditorHelper.getNavigationService().getEditor(this.wpsDocument);
                if (editor != null) {
                    ComponentState state = editor.getRootComponent().getComponent();
                    if (state != null) {
                        appRoot.addElement("Pages").addText(
                                String.valueOf(state.getPageCount()));
                        int words = state.getWordCount();
                        long characters = this.wpsDocument.countCharacters(0L);
                        appRoot.addElement("Words").addText(
                                String.valueOf(words));
                        // Characters counts words in full and three quarters of the remaining
                        // characters, using integer arithmetic; for example, 10 words and 50
                        // characters give 10 + 40 * 3 / 4 = 40. CharactersWithSpaces gets the raw
                        // character count.
                        appRoot.addElement("Characters").addText(
                                String.valueOf(words + (characters - words) * 3L / 4L));
                        appRoot.addElement("Lines").addText(
                                String.valueOf(state.getLineCount()));
                        appRoot.addElement("Paragraphs").addText(
                                String.valueOf(this.wpsDocument
                                .getParagraphCount(0L)));
                        appRoot.addElement("CharactersWithSpaces").addText(
                                String.valueOf(characters));
                    }
                }
            } else {
                appRoot.addElement("Application").addText(appName);
            }

            String manager = DocumentPropertyUtils.getManager(this.documentSource);
            if (ColorParser.hasText(manager)) {
                appRoot.addElement("Manager").addText(manager);
            }

            String company = DocumentPropertyUtils.getCompany(this.documentSource);
            if (ColorParser.hasText(company)) {
                appRoot.addElement("Company").addText(company);
            }

            if (this.inlineParts) {
                Element appPart = addXmlPart("/docProps/app.xml",
                        "application/vnd.openxmlformats-officedocument.extended-properties+xml", "256");
                appPart.add(appRoot);
            } else {
                Document appDoc = DocumentHelper.createDocument();
                appDoc.add(appRoot);
                writeXmlFile(propsDir + File.separator + "app.xml", appDoc);
                this.contentTypes
                        .addAltPair("/docProps/app.xml",
                                "application/vnd.openxmlformats-officedocument.extended-properties+xml");
            }
            this.rootRelationships
                    .addNewRelationship(
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties",
                            "docProps/app.xml", null);

            // The custom part is written whenever at least one name exists, even if every value
            // turns out empty and no property element is added.
            String[] customNames = this.documentSource.getCustomPropertyNames();
            if ((customNames != null) && (customNames.length > 0)) {
                Element customRoot = DocumentHelper.createElement("Properties");
                customRoot
                        .addAttribute(
                                "xmlns",
                                "http://schemas.openxmlformats.org/officeDocument/2006/custom-properties");

                Namespace vtNs = new Namespace(
                        "vt",
                        "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
                customRoot.add(vtNs);

                SimpleDateFormat dateFormat = null;
                int index = 0;
                // pid is the name's position plus 2, and skipped names still use up their number;
                // with names a, b and c where b has no value, a gets pid 2 and c gets pid 4.
                for (int count = customNames.length; index < count; index++) {
                    String type = (String) this.documentSource
                            .getCustomProperty(customNames[index] + ".type");
                    String value = (String) this.documentSource
                            .getCustomProperty(customNames[index] + ".value");
                    // The value is trimmed before the text check, so a value of only spaces is
                    // skipped.
                    value = value.trim();
                    String link = (String) this.documentSource
                            .getCustomProperty(customNames[index] + ".link");
                    if (ColorParser.hasText(value)) {
                        Element property = customRoot.addElement("property");
                        property.addAttribute("fmtid",
                                "{D5CDD505-2E9C-101B-9397-08002B2CF9AE}");
                        property.addAttribute("pid",
                                Integer.toString(index + 2));
                        property.addAttribute("name", customNames[index]);

                        // The type name's position in CustomPropertyTypes.typeNames selects the
                        // branch; a type that matches none of 1, 2 or 3 keeps the default text
                        // type and the value is written unchanged.
                        int typeId = NameUtils.indexOf(CustomPropertyTypes.typeNames, type);
                        String typeValue = ColorNames.STRING_TYPES[1];
                        if (typeId == 1) {
                            if (dateFormat == null) {
                                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            }
                            // Date values must match yyyy-MM-dd; a value that does not parse
                            // throws, the outer catch logs it, and the remaining properties, the
                            // custom part, the thumbnail and the ribbon are not written.
                            Date date = dateFormat.parse(value);
                            value = ColorParser.formatDateTime(date.getTime() - 28800000L);
                            typeValue = ColorNames.DATE_TYPES[1];
                        } else if (typeId == 2) {
                            // Any value containing a period takes NUMBER_TYPES[11] and any other
                            // takes NUMBER_TYPES[2]; for example, "3.5" goes to the first and "42"
                            // to the second.
                            if (value.indexOf(".") >= 0) {
                                typeValue = ColorNames.NUMBER_TYPES[11];
                            } else {
                                typeValue = ColorNames.NUMBER_TYPES[2];
                            }
                        } else if (typeId == 3) {
                            // Only a value equal to CustomPropertyTypes.booleanNames[0] becomes "true".
                            // Every other value is written as "false".
                            value = Boolean.toString(value.equals(CustomPropertyTypes.booleanNames[0]));
                            typeValue = "bool";
                        }

                        property.addElement(new QName(typeValue, vtNs)).addText(value);

                        if (ColorParser.hasText(link)) {
                            property.addAttribute("linkTarget", link);
                        }
                    }
                }

                // The custom part follows the same inline-or-file rule as core.xml and app.xml,
                // with padding "256" in inline mode.
                if (this.inlineParts) {
                    Element customPart = addXmlPart("/docProps/custom.xml",
                            "application/vnd.openxmlformats-officedocument.custom-properties+xml", "256");
                    customPart.add(customRoot);
                } else {
                    Document customDoc = DocumentHelper.createDocument();
                    customDoc.add(customRoot);
                    writeXmlFile(propsDir + File.separator + "custom.xml", customDoc);
                    this.contentTypes
                            .addAltPair("/docProps/custom.xml",
                                    "application/vnd.openxmlformats-officedocument.custom-properties+xml");
                }
                this.rootRelationships
                        .addNewRelationship(
                                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties",
                                "docProps/custom.xml", null);
            }

            // A preview is made only when the document asks for one and the type is 1 or 2. The
            // render source is the editor for type 1 and this context's presentation for type 2.
            if ((DocumentPropertyUtils.isSavePreviewPicture(this.documentSource))
                    && ((this.documentType == 1) || (this.documentType == 2))) {
                Object header = this.documentType == 1 ? EditorHelper.getNavigationService().getEditor(this.wpsDocument)
                        : ((PresentationExporter) this).getPresentation();
                Image image = this.documentSource.getRenderer().renderImage(header);
                if (image != null) {
                    // Inline mode first saves the image to one temporary file, then encodes it
                    // into a second temporary file. The binary part's text is that second path
                    // behind the marker "#RefFile@noEncode", not the image data itself.
                    if (this.inlineParts) {
                        String reference = BitFlags.createTempFileName(".tmp");
                        ImageSaver.writeImage(image, reference, 1);
                        Element thumbnailPart = addBinaryPart("/docProps/thumbnail.jpeg", "image/jpeg", null);
                        FileInputStream fis = new FileInputStream(reference);
                        reference = BitFlags.createTempFileName(".tmp");
                        FileOutputStream fos = new FileOutputStream(reference);
                        EncoderFactory.getInstance().encode(fis, fos);
                        fis = null;
                        fos = null;
                        reference = "#RefFile@noEncode".concat(reference);
                        thumbnailPart.addText(reference);
                    } else {
                        // Folder mode writes thumbnail.jpeg beside the other property files and
                        // registers the jpeg extension as a Default content type only if it is not
                        // already there.
                        ImageSaver.writeImage(image,
                                propsDir + File.separator + "thumbnail.jpeg", 1);
                        if (!this.contentTypes.getKeys().contains("jpeg")) {
                            this.contentTypes.addPair("jpeg", "image/jpeg");
                        }
                    }
                    // The thumbnail relationship is added in both modes, but only when rendering
                    // produced an image.
                    this.rootRelationships
                            .addNewRelationship(
                                    "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail",
                                    "docProps/thumbnail.jpeg", null);
                }
            }

            // When the application has a custom ribbon and a file path for this document, that
            // file is copied unchanged to customUI/customUI.xml under tempRootDir and linked from
            // the root relationships.
            if (this.officeApp.getApp().hasCustomRibbon()) {
                String ribbonName = ((MainControl) this.officeApp.getApp()).getRibbonFilePath(this.documentSource);
                if (ribbonName != null) {
                    File customUIFolder = new File(this.tempRootDir
                            + File.separator + "customUI");
                    if (!customUIFolder.exists()) {
                        customUIFolder.mkdirs();
                    }
                    FileInputStream fileReader = new FileInputStream(ribbonName);
                    BufferedInputStream reader = new BufferedInputStream(
                            fileReader);
                    String customUIPath = customUIFolder.getPath()
                            + File.separator + "customUI.xml";
                    FileOutputStream fileWriter = new FileOutputStream(new File(customUIPath));
                    BufferedOutputStream writer = new BufferedOutputStream(fileWriter);
                    // The copy loop moves up to 2048 bytes at a time until read returns -1 at end
                    // of file.
                    byte[] buffer = new byte[2048];
                    int bytes = 0;
                    while ((bytes = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, bytes);
                    }

                    writer.flush();
                    writer.close();
                    fileWriter.close();
                    reader.close();
                    fileReader.close();

                    this.rootRelationships
                            .addNewRelationship(
                                    "http://schemas.microsoft.com/office/2006/relationships/ui/extensibility",
                                    "customUI/customUI.xml", null);
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Serializes contentTypes as it stands, so it belongs after every part has been registered.
     * Each pair becomes a Default element keyed by extension and each alt pair an Override element
     * keyed by part name, with keys and values read as parallel vectors over the values' size. The
     * file is always written to tempRootDir, in inline mode too.
     */
    public void writeContentTypes() {
        try {
            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement("Types");
            root.addAttribute("xmlns",
                    "http://schemas.openxmlformats.org/package/2006/content-types");

            Vector values = this.contentTypes.getValues();
            Vector keys = this.contentTypes.getKeys();
            int i = 0;
            for (int count = values.size(); i < count; i++) {
                Element amount = root.addElement("Default");
                amount.addAttribute("Extension", (String) keys.get(i));
                amount.addAttribute("ContentType", (String) values.get(i));
            }

            values = this.contentTypes.getAltValues();
            keys = this.contentTypes.getAltKeys();
            i = 0;
            for (int count = values.size(); i < count; i++) {
                Element node = root.addElement("Override");
                node.addAttribute("PartName", (String) keys.get(i));
                node.addAttribute("ContentType", (String) values.get(i));
            }
            writeXmlFile(this.tempRootDir
                    + File.separator + "[Content_Types].xml", doc);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes one Relationship element per item in table order, adding TargetMode only when the
     * item has one. In inline mode parentFolder must start with tempRootDir, because that prefix
     * is cut off to form the part name. Errors are logged, not thrown.
     */
    public void writeRelationships(String parentFolder, String documentName, Relationships relationships) {
        try {
            Element relRoot = DocumentHelper.createElement("Relationships");
            relRoot.addAttribute("xmlns",
                    "http://schemas.openxmlformats.org/package/2006/relationships");
            Vector items = relationships.getItems();
            int i = 0;
            for (int count = items.size(); i < count; i++) {
                Relationship relationship = (Relationship) items.get(i);
                Element line = relRoot.addElement("Relationship");
                line.addAttribute("Id", relationship.getId());
                line.addAttribute("Type", relationship.getType());
                line.addAttribute("Target", relationship.getTarget());
                if (ColorParser.hasText(relationship.getTargetMode())) {
                    line.addAttribute("TargetMode", relationship.getTargetMode());
                }
            }

            // For example, parentFolder equal to tempRootDir with an empty documentName gives the
            // part "/_rels/.rels", and tempRootDir plus separator plus "word" with "document.xml"
            // gives "/word/_rels/document.xml.rels". Replacing separators with "/" keeps the names
            // valid on every platform.
            if (this.inlineParts) {
                String partName = parentFolder.substring(this.tempRootDir
                        .length());
                partName = partName.replace(File.separator, "/");
                Element elem = addPart(partName + "/_rels/" + documentName + ".rels",
                        "application/vnd.openxmlformats-package.relationships+xml");
                elem.add(relRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(relRoot);
                // Folder mode creates the _rels subfolder on demand and writes documentName plus
                // ".rels" into it.
                parentFolder = parentFolder + File.separator + "_rels";
                BitFlags.ensureDir(parentFolder);
                writeXmlFile(parentFolder + File.separator + documentName + ".rels",
                        doc);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Returns silently when the path or the document is null. Output is UTF-8 with no added
     * newlines and untrimmed text, in the writer's OOXML mode, so whitespace in text nodes is kept
     * as built.
     */
    public void writeXmlFile(String absoluteName, Document document) {
        try {
            if ((absoluteName == null) || (document == null)) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(new File(absoluteName));
            EXMLWriter writer = new EXMLWriter(fos, "UTF-8");
            OutputFormat format = writer.getOutputFormat();
            format.setNewlines(false);
            format.setTrimText(false);
            format.setOOXML(true);
            writer.write(document);
            writer.close();
            writer = null;
        } catch (Exception e) {
            // After an IOException on a type 2 document, usable space under tempRootDir is
            // measured in MiB (bytes / 1048576), and diskFullFlag is set below 100; for example,
            // 83,886,080 free bytes give 80 and set the flag. The exception is then logged and not
            // rethrown.
            if ((!this.diskFullFlag) && (this.documentType == 2) && ((e instanceof IOException))) {
                long availableSpace = new File(this.tempRootDir)
                        .getUsableSpace() / 1048576L;
                if (availableSpace < 100L) {
                    this.diskFullFlag = true;
                }
            }
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Created once, on first call, with this context and its current documentType.
     */
    public ImageExporter getTagHelper() {
        if (this.tagHelper == null) {
            this.tagHelper = new ImageExporter(this.documentType, this);
        }
        return this.tagHelper;
    }

    /**
     * For type 0 the builder gets a copy of the view's door set, so later changes to the view do
     * not reach it; other types pass pageSource, which must be set before the first call because
     * the builder is cached.
     */
    public ThemeLoader getElementBuilder() {
        if (this.elementBuilder == null) {
            DoorData doorSet = this.documentType == 0 ? ((ExportContext) this).getView().getDoorSet().copy() : this.pageSource;
            this.elementBuilder = new ThemeLoader(this, doorSet);
        }
        return this.elementBuilder;
    }

    /**
     * Without a cache every call returns a new QName; with one, the first call for a namespace
     * creates its inner map, and repeated calls with the same name and namespace return the same
     * instance.
     */
    public QName getCachedQName(String name, Namespace ns) {
        QName qName = null;
        if (this.qNameCache == null) {
            qName = new QName(name, ns);
        } else {
            HashMap nameCache = (HashMap) this.qNameCache.get(ns);
            if (nameCache == null) {
                nameCache = new HashMap();
                this.qNameCache.put(ns, nameCache);
            }

            qName = (QName) nameCache.get(name);
            if (qName == null) {
                qName = new QName(name, ns);
                nameCache.put(name, qName);
            }
        }

        return qName;
    }

    /**
     * Null or empty text adds nothing, not even the xml:space attribute.
     */
    protected void setCellText(Element e, String text) {
        if (!(text == null || text.length() == 0)) {
            // If the text holds any "\n\r" pair, each such pair becomes "\n" and any other "\r" is
            // left as it is; only when no such pair exists is every "\r" turned into "\n".
            if (text.indexOf("\n\r") >= 0) {
                text = text.replace("\n\r", "\n");
            } else if (text.indexOf("\r") >= 0) {
                text = text.replace("\r", "\n");
            }
            // Escaping runs before the edge check, so a leading or trailing control character has
            // already become an "_x" sequence and does not by itself trigger xml:space="preserve".
            text = escapeXmlText(text);
            char start = text.charAt(0);
            char end = text.charAt(text.length() - 1);
            if (isXmlWhitespace(start) || isXmlWhitespace(end)) {
                e.addAttribute("xml:space", "preserve");
            }
            e.addText(text);
        }
    }

    // Writes control and unencodable characters in the _xHHHH_ form
    protected String escapeXmlText(String text) {
        // Line feed and carriage return pass through, but tab and every other code below U+0020 is
        // escaped, as are U+FFFE and U+FFFF and any character the UTF-8 encoder reports it cannot
        // encode.
        if (this.escapeBuffer == null) {
            this.escapeBuffer = new ResourceMap();
        } else {
            this.escapeBuffer.clear();
        }
        if (this.encoder == null) {
            this.encoder = Charset.forName("UTF-8").newEncoder();
        }
        int length = text.length();
        for (int n = 0; n < length; n++) {
            char c = text.charAt(n);
            if (c >= '\0' && c <= '\u001f' && c != '\n' && c != '\r' || c > '\ufffd'
                    || !this.encoder.canEncode(c)) {
                this.escapeBuffer.append("_x");
                this.escapeBuffer.append(ColorMapReader.intToHex4(c));
                this.escapeBuffer.append("_");
            } else {
                this.escapeBuffer.append(c);
            }
        }
        return this.escapeBuffer.toString();
    }

    /**
     * Space, line feed, carriage return and form feed count as edge whitespace; tab is not
     * included.
     */
    protected boolean isXmlWhitespace(char aChar) {
        return aChar == ' ' || aChar == '\n' || aChar == '\r' || aChar == '\f';
    }

    /**
     * Empty results and a bare "=" add no text, so the cell element is left without a formula.
     */
    protected void addFormulaText(Element cellEl, Object formula) {
        String openXMLFormula = this.toFormulaString(formula);
        // replaceFirst takes a regular expression, so only the first match is removed, and the dot
        // in "_xlfn." matches any single character.
        openXMLFormula = openXMLFormula.replaceFirst("_xlfn.", "");
        if (openXMLFormula.length() > 0 && !openXMLFormula.equals("=")) {
            this.setCellText(cellEl, openXMLFormula);
        }
    }

    protected String toFormulaString(Object formula) {
        return this.formulaTextAt(formula, 0, 0);
    }

    protected String formulaTextAt(Object object, int row, int col) {
        return this.formulaToText(object, row, col, false);
    }

    /**
     * Null gives an empty string, and an object that is not a SheetStorage gives its toString(). A
     * SheetStorage is rendered through sheet at the given row and column, so sheet must be set
     * first.
     */
    protected String formulaToText(Object object, int row, int col, boolean keepEquals) {
        if (object == null) {
            return "";
        } else if (object instanceof SheetStorage) {
            // The formula is cloned so that forcing every mode other than 1 to 0 changes only the
            // copy and not the stored formula.
            SheetStorage formula = (SheetStorage)((DoorsObject)object).clone();
            if (formula.getMode() != 1) {
                formula.setMode(0);
            }

            String result = this.sheet.getStorageTextWith(formula, row, col, true, false);
            // Only text that starts with "=" goes through ColorMapReader.convertFormula; the
            // leading "=" is dropped before conversion unless keepEquals is true.
            if (result.startsWith("=")) {
                if (!keepEquals) {
                    result = result.substring(1);
                }

                result = ColorMapReader.convertFormula(result);
            }

            // Any result containing "EDATE()" is replaced as a whole by "#N/A".
            if (result.indexOf("EDATE()") != -1) {
                result = "#N/A";
            }

            return result;
        } else {
            return object.toString();
        }
    }

    /**
     * Maps styles 0 to 19 to icon set names, for example 12 to "4RedToBlack"; any other value
     * returns null.
     */
    protected String getIconSetName(int style) {
        String s = null;
        switch (style) {
            case 0:
                s = "3Arrows";
                break;
            case 1:
                s = "3ArrowsGray";
                break;
            case 2:
                s = "3Flags";
                break;
            case 3:
                s = "3TrafficLights1";
                break;
            case 4:
                s = "3TrafficLights2";
                break;
            case 5:
                s = "3Signs";
                break;
            case 6:
                s = "3Symbols";
                break;
            case 7:
                s = "3Symbols2";
                break;
            case 8:
                s = "3Stars";
                break;
            case 9:
                s = "3Triangles";
                break;
            case 10:
                s = "4Arrows";
                break;
            case 11:
                s = "4ArrowsGray";
                break;
            case 12:
                s = "4RedToBlack";
                break;
            case 13:
                s = "4Rating";
                break;
            case 14:
                s = "4TrafficLights";
                break;
            case 15:
                s = "5Arrows";
                break;
            case 16:
                s = "5ArrowsGray";
                break;
            case 17:
                s = "5Rating";
                break;
            case 18:
                s = "5Quarters";
                break;
            case 19:
                s = "5Boxes";
                break;
        }
        return s;
    }

    /**
     * Deletes both temporary folders and everything in them, then drops or releases every table,
     * namespace and helper. After this the context cannot write again; diskFullFlag is reset at
     * the end.
     */
    public void release() {
        this.officeApp = null;

        if (this.tempRootDir != null) {
            BitFlags.deleteRecursively(new File(this.tempRootDir));
        }
        if (this.tempWriteDir != null) {
            BitFlags.deleteRecursively(new File(this.tempWriteDir));
        }
        this.rootName = null;
        this.fileName = null;
        this.tempRootDir = null;
        this.tempWriteDir = null;
        this.partRootPath = null;
        this.documentSource = null;
        this.sheetSource = null;
        this.pageSource = null;
        this.wpsDocument = null;
        this.textRange = null;
        this.settings = null;
        this.localeSetting = null;
        this.languageTag = null;

        if (this.contentTypes != null) {
            this.contentTypes.clear();
            this.contentTypes = null;
        }
        if (this.rootRelationships != null) {
            this.rootRelationships.release();
            this.rootRelationships = null;
        }
        if (this.documentRelationships != null) {
            this.documentRelationships.release();
            this.documentRelationships = null;
        }
        if (this.partRelationships != null) {
            this.partRelationships.release();
            this.partRelationships = null;
        }
        if (this.officeNs != null) {
            this.officeNs.dispose();
            this.officeNs = null;
        }
        if (this.relationshipNs != null) {
            this.relationshipNs.dispose();
            this.relationshipNs = null;
        }
        if (this.drawingNs != null) {
            this.drawingNs.dispose();
            this.drawingNs = null;
        }
        if (this.mathNs != null) {
            this.mathNs.dispose();
            this.mathNs = null;
        }
        if (this.vmlNs != null) {
            this.vmlNs.dispose();
            this.vmlNs = null;
        }
        if (this.wordNs != null) {
            this.wordNs.dispose();
            this.wordNs = null;
        }
        if (this.presentationNs != null) {
            this.presentationNs.dispose();
            this.presentationNs = null;
        }
        if (this.wordprocessingShapeNs != null) {
            this.wordprocessingShapeNs.dispose();
            this.wordprocessingShapeNs = null;
        }
        if (this.wordDrawingNs != null) {
            this.wordDrawingNs.dispose();
            this.wordDrawingNs = null;
        }
        if (this.pictureNs != null) {
            this.pictureNs.dispose();
            this.pictureNs = null;
        }
        if (this.markupCompatNs != null) {
            this.markupCompatNs.dispose();
            this.markupCompatNs = null;
        }
        if (this.spreadsheetDrawingNs != null) {
            this.spreadsheetDrawingNs.dispose();
            this.spreadsheetDrawingNs = null;
        }
        if (this.wordGroupNs != null) {
            this.wordGroupNs.dispose();
            this.wordGroupNs = null;
        }
        if (this.wordCanvasNs != null) {
            this.wordCanvasNs.dispose();
            this.wordCanvasNs = null;
        }
        if (this.word2010Ns != null) {
            this.word2010Ns.dispose();
            this.word2010Ns = null;
        }
        if (this.word2010MlNs != null) {
            this.word2010MlNs.dispose();
            this.word2010MlNs = null;
        }
        if (this.word2012MlNs != null) {
            this.word2012MlNs.dispose();
            this.word2012MlNs = null;
        }
        if (this.chartDrawingNs != null) {
            this.chartDrawingNs.dispose();
            this.chartDrawingNs = null;
        }
        if (this.drawing2010Ns != null) {
            this.drawing2010Ns.dispose();
            this.drawing2010Ns = null;
        }
        if (this.powerPoint2010Ns != null) {
            this.powerPoint2010Ns.dispose();
            this.powerPoint2010Ns = null;
        }
        if (this.tagHelper != null) {
            this.tagHelper.release();
            this.tagHelper = null;
        }
        if (this.packageNs != null) {
            this.packageNs.dispose();
            this.packageNs = null;
        }
        if (this.wordDrawing2010Ns != null) {
            this.wordDrawing2010Ns.dispose();
            this.wordDrawing2010Ns = null;
        }
        if (this.partsRoot != null) {
            this.partsRoot.dispose();
            this.partsRoot = null;
        }
        if (this.elementBuilder != null) {
            this.elementBuilder.release();
            this.elementBuilder = null;
        }
        if (this.qNameCache != null) {
            this.qNameCache.clear();
            this.qNameCache = null;
        }
        this.diskFullFlag = false;
    }
}
