/*
 * Loads an Office Open XML package. It extracts the zip into a working directory, reads
 * [Content_Types].xml and the package relationships, and finds the main part. It then hands off to
 * a word-processing, presentation or workbook loader, first asking for a modify password when the
 * package declares one. The other methods serve those loaders: they turn relationship ids and
 * types into extracted part paths checked against declared content types, read core, extended and
 * custom document properties, guess the document type from zip entry names, and create shared
 * parsing helpers on first use. writeToSession or loadLight must run before the lookup and
 * property methods, because they fill extractDir, contentTypes, rels and mainPartPath, which those
 * methods read; flushSession later clears that state and releases the helpers.
 */
package app.office.ooxml;

import app.attrs.AttributeSet2;
import app.core.io.DataStream;
import app.core.io.FileSession;
import app.dalsavia.PasswordDialog2;
import app.office.props.custom.CustomPropertyTypes;
import app.format2.BufferedRandomAccessFile;
import app.numfmt.NumberParser;
import app.fileio.AsyncLoader;
import app.fileio.DocumentLoader;
import app.fileio.LoadHandle;
import app.export.html.ConnectorRules;
import app.office.common.ParseUtil;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ShapeContext;
import ooxml.chart.ChartLoader;
import app.sheet.filter3.PartContext;
import app.tablestyle2.SheetLoader;
import app.style.model.DrawingSink;
import app.office.color.BitFlags;
import app.settings.DocumentPropertyUtils;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.WorkbookDocument;
import emo.uof.handlers.NameUtils;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.milato.Attribute;
import org.milato.Element;
import org.milato.io.ESAXReader;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * One instance carries the state of one package load. The document loaders are built with this
 * instance, and the lazily created helpers stay cached in its fields until flushSession.
 */
public class DrawingContext implements FileSession, LoadHandle {
    public AppContext2 app;
    public String path;
    /**
     * Prefix to which part names are appended directly, e.g. extractDir + "word/document.xml", so
     * it is expected to end with a separator; readRelationships drops its last character to form a
     * relationship base path.
     */
    public String extractDir;
    private File tempFile;
    private Document2 result;
    /**
     * Default entries are stored by extension through addPair and Override entries by part name
     * without its leading slash through addAltPair; the part lookups in this class consult only
     * the override side, through findAltValue.
     */
    public StringPairTable contentTypes;
    /**
     * Package-level relationships read from _rels/.rels; null when that part is missing or cannot
     * be read, which makes hasMainPart return false.
     */
    public Relationships rels;
    /**
     * Absolute path of the extracted main part, set only by hasMainPart when it finds a candidate.
     */
    public String mainPartPath;
    public ChartTheme props;
    private ColorParser model;
    private ThemeFonts table;
    private SlideTextParser renderer;
    private ConnectorRules cache;
    private ShapeContext store;
    /**
     * 27 (workbook), 28 (word processing) or 29 (presentation) in the shown dispatch; getStatus
     * returns it, and it is passed to the helpers built by getModel, getRenderer and
     * getSecurityContext.
     */
    public int docType;
    private File file;
    private byte[] data;
    public ObjectLayouter packageFile;
    public boolean flag;
    public AttributeSet2 layout;
    public AttrStyleManager context;
    /**
     * When set, writeToSession skips the format gate that otherwise shows a message and stops for
     * word processing and workbook documents.
     */
    private boolean verified;
    private Document2 pendingResult;
    private ShapeWriter securityContext;
    /**
     * Outcome of a password check. -1 stops loading in writeToSession and loadLight, 1 means the
     * entered password matched, 2 comes from a skipped prompt, from dialog result 2 or from three
     * misses, and 0 means no protection data was found.
     */
    public int protectionState;
    /**
     * Password that passed verification; set only when a prompt method returns 1.
     */
    public String password;
    /**
     * Set from writeProtection recommended="1" or fileSharing readOnlyRecommended="1"; nothing in
     * this class clears it.
     */
    public boolean readOnlyRecommended;
    public DocumentLoader listener;
    private ThemeLoader propertiesLoader;
    /**
     * Set by readRelationships when any relationship type uses the strict namespace. getModel
     * reads it only when it first creates the color parser, so the relationships must be read
     * before that.
     */
    public boolean strictNamespace;
    public ShapeMaps shapeMaps = new ShapeMaps();
    public WpDocument helper;
    public String uiExtensibilityPath;
    private ChartLoader pipeline;
    public boolean checked;
    /**
     * Static, so all instances share it. checkEndOfCentralDir sets it when a file does not begin
     * with a local file header, and writeToSession uses it for one extraction to select the
     * alternative extractor and then resets it.
     */
    public static boolean bareZip = false;
    public boolean isWps;

    public DrawingContext() {
    }

    /**
     * Sets up loading from a file on disk; the extraction directory is derived from that file.
     */
    public DrawingContext(File file, int docType, DocumentLoader listener) {
        this.file = file;
        this.path = file.getPath();
        this.docType = docType;
        this.listener = listener;
        this.extractDir = BitFlags.getExtractDir(file);
    }

    /**
     * Sets up loading from bytes already in memory. file stays null, so getWorker returns null and
     * unzip reads from data instead of from path.
     */
    public DrawingContext(byte[] data, String path, int docType, DocumentLoader listener) {
        this.path = path;
        this.data = data;
        this.docType = docType;
        this.listener = listener;
        this.extractDir = BitFlags.getExtractDir((File)null);
    }

    @Override
    public AsyncLoader getWorker() {
        // Only file-based sessions get a background worker; in-memory sessions get null.
        return this.file == null ? null : AsyncLoader.create(this.extractDir, this.docType);
    }

    @Override
    public long getId() {
        return this.file.length();
    }

    /**
     * Extracts the package, reads content types and relationships, then loads by docType into
     * result. Every early return leaves result unset, so getSessionInfo reports no document. Only
     * mode 1 triggers the password checks.
     */
    @Override
    public void writeToSession(AppContext2 appContext, int mode) throws Exception {
        this.app = appContext;
        if(this.data == null) {
            // The extraction source is chosen in this order: a temporary copy when BitFlags
            // reports one; for an ordinary zip, tryExtract with unzip as the fallback; the Apache
            // extractor for zip64 archives or when bareZip is set.
            if(BitFlags.getTempCopyFlag(this.file) > 0) {
                // The temporary copy is found by the last segment of path, e.g. /home/u/a.docx
                // maps to the temp dir plus ooxml/a.docx. A missing or empty copy stops loading.
                this.tempFile = new File(BitFlags.getTempDir() + "ooxml" + File.separator + this.path.substring(this.path.lastIndexOf(File.separator) + 1));
                if(!this.tempFile.exists() || !this.tempFile.isFile() || this.tempFile.length() <= 0) {
                    return;
                }

                this.unzip(this.tempFile.getPath(), this.extractDir);
            }
            else if(!DrawingContext.isZip64(this.path) && !DrawingContext.bareZip) {
                if(!BitFlags.tryExtract(this.path, this.extractDir, this.docType)) {
                    this.unzip(this.path, this.extractDir);
                }
            }
            else {
                DrawingContext.extractZipEntries(this.path, this.extractDir);
                // Clearing the static flag here limits its effect to this one extraction.
                DrawingContext.bareZip = false;
            }
        }
        else {
            // For in-memory data the path argument is never opened, because unzip streams from
            // data.
            this.unzip(this.path, this.extractDir);
        }

        // Content types and relationships must be loaded before hasMainPart, which needs both and
        // sets mainPartPath for the parsers below.
        this.readContentTypes(this.extractDir);
        this.rels = this.readRelationships(this.extractDir, "");
        this.packageFile = new ObjectLayouter();
        this.readUiExtensibility();
        if(!this.hasMainPart()) {
            return;
        }

        // 28: word processing document
        if(this.docType == 28) {
            if(!this.verified && !DocumentFileKit.isCurrentFormat(1)) {
                MessageBox.show("w10418");
                return;
            }

            // Stays -1 unless the read-only question is asked; sink.load receives it either way.
            int answer = -1;
            if(mode == 1) {
                // Only mode 1 reads writeProtection from the settings part. A result of -1 from
                // the prompt stops loading before anything is opened.
                this.protectionState = this.readWriteProtection();
                if(this.protectionState == -1) {
                    return;
                }

                // The read-only question is skipped when the password step returned 2, and an
                // answer of 2 stops loading.
                if(this.readOnlyRecommended && this.protectionState != 2) {
                    answer = MessageBox.ask("q61122", this.path.substring(this.path.lastIndexOf(File.separator) + 1), "");
                    if(answer == 2) {
                        return;
                    }
                }
            }

            DrawingSink sink = new DrawingSink(this, this.path);
            // open sets result before load reads the content, so the document object already
            // exists while loading runs.
            this.result = sink.open(appContext, mode);
            sink.load(mode, answer);
            return;
        }

        // 29: presentation
        if(this.docType == 29) {
            // The modify verifier in the main part is checked only in mode 1 and only when no
            // listener was supplied.
            if(mode == 1 && this.listener == null) {
                XmlPullParser parser = this.openXmlParser(this.mainPartPath);
                if(parser != null) {
                    this.protectionState = this.readModifyVerifier(parser);
                    parser.close();
                }

                if(this.protectionState == -1) {
                    return;
                }
            }

            SheetLoader loader = new SheetLoader(this, this.path);
            this.result = loader.open(appContext, mode);
            // Passing null keeps the result set by open and only wakes one thread waiting on this
            // object, which can then fetch it through getSessionInfo before loader.read fills it.
            this.publishResult(((Document2)null));
            loader.read(mode);
            return;
        }

        // 27: workbook
        if(this.docType != 27) {
            return;
        }

        // Besides verified and the format check, BitFlags.canOpenWorkbook can also let a workbook
        // through.
        if(!this.verified && !BitFlags.canOpenWorkbook(appContext) && !DocumentFileKit.isCurrentFormat(0)) {
            MessageBox.show("w10418");
            return;
        }

        // The same parser goes on to loadWorkbook. In mode 1, readFileSharing has already moved it
        // to the first start tag after workbook and fileVersion, so the loader continues from
        // there.
        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(this.mainPartPath), "UTF-8");
        if(mode == 1) {
            this.protectionState = this.readFileSharing(parser);
            if(this.protectionState == -1) {
                return;
            }
        }

        this.result = new PartContext(this, this.path).loadWorkbook(appContext, mode, parser);
    }

    /**
     * Workbook-only variant of writeToSession. It has no bareZip branch, extracts nothing when
     * data is set, skips the UI extensibility lookup and the format gate, and always finishes
     * through parseWorkbook with its last argument true, whatever docType holds.
     */
    public void loadLight(AppContext2 appContext, int mode) throws Exception {
        this.app = appContext;
        if(this.data == null) {
            if(BitFlags.getTempCopyFlag(this.file) > 0) {
                this.tempFile = new File(BitFlags.getTempDir() + "ooxml" + File.separator + this.path.substring(this.path.lastIndexOf(File.separator) + 1));
                if(!this.tempFile.exists() || !this.tempFile.isFile() || this.tempFile.length() <= 0) {
                    return;
                }

                this.unzip(this.tempFile.getPath(), this.extractDir);
            }
            else if(DrawingContext.isZip64(this.path)) {
                DrawingContext.extractZipEntries(this.path, this.extractDir);
            }
            else if(!BitFlags.tryExtract(this.path, this.extractDir, this.docType)) {
                this.unzip(this.path, this.extractDir);
            }
        }

        this.readContentTypes(this.extractDir);
        this.rels = this.readRelationships(this.extractDir, "");
        this.packageFile = new ObjectLayouter();
        if(!this.hasMainPart()) {
            return;
        }

        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(this.mainPartPath), "UTF-8");
        if(mode == 1) {
            // Same file-sharing step as the workbook branch of writeToSession; -1 stops before
            // parsing.
            this.protectionState = this.readFileSharing(parser);
            if(this.protectionState == -1) {
                return;
            }
        }

        this.result = new PartContext(this, this.path).parseWorkbook(appContext, mode, parser, true);
    }

    /**
     * A failure is logged and may leave contentTypes null or partly filled. A null table makes
     * hasMainPart return false and every part lookup return null.
     */
    private void readContentTypes(String dir) {
        try {
            String contentTypesPath = dir + "[Content_Types].xml";
            // Falls back to the all-lowercase file name when the exact name is missing or empty.
            if(!ObjectLayouter.isNonEmptyFile(contentTypesPath)) {
                contentTypesPath = dir + "[Content_Types].xml".toLowerCase();
            }

            if(ObjectLayouter.isNonEmptyFile(contentTypesPath)) {
                KXmlParser parser = new KXmlParser();
                parser.setInput(new FileInputStream(contentTypesPath), "UTF-8");
                this.contentTypes = new StringPairTable();
                int eventType = parser.getEventType();
                while(true) {
                    // 1: end of document
                    if(eventType == 1) {
                        break;
                    }

                    // 2: start tag
                    if(eventType == 2) {
                        if(parser.equalsName("Default")) {
                            this.contentTypes.addPair(parser.getAttributeValue("Extension"), parser.getAttributeValue("ContentType"));
                        }
                        else if(parser.equalsName("Override")) {
                            // substring(1) drops the leading slash so keys match paths relative to
                            // extractDir, e.g. PartName /word/document.xml becomes
                            // word/document.xml.
                            this.contentTypes.addAltPair(parser.getAttributeValue("PartName").substring(1), parser.getAttributeValue("ContentType"));
                        }
                    }

                    eventType = parser.next();
                }

                parser.close();
            }
        }
        catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Reads dir + "_rels/" + partName + ".rels"; with partName "" this is the package-level
     * _rels/.rels. Returns null when that file is missing, empty or fails to parse.
     */
    public Relationships readRelationships(String dir, String partName) {
        try {
            XmlPullParser parser = this.openXmlParser(dir + "_rels" + File.separator + partName + ".rels");
            if(parser == null) {
                return null;
            }

            Relationships relationships = new Relationships();
            // The base path is dir without its final separator; resolveRelativePath later treats
            // it as the folder of the source part.
            relationships.setPath(dir.substring(0, dir.length() - 1));
            int eventType = parser.getEventType();
            int count = 0;
            while(true) {
                if(eventType == 1) {
                    break;
                }

                if(eventType == 2) {
                    if(parser.equalsName("Relationship")) {
                        String id = parser.getAttributeValue("Id");
                        String type = parser.getAttributeValue("Type");
                        // strict OOXML namespaces are mapped to the transitional ones
                        if(type.startsWith("http://purl.oclc.org/ooxml/officeDocument")) {
                            this.strictNamespace = true;
                            type = type.replace("http://purl.oclc.org/ooxml/officeDocument", "http://schemas.openxmlformats.org/officeDocument/2006");
                        }

                        String target = parser.getAttributeValue("Target");
                        // Relationships lacking Id, Type or Target are skipped; TargetMode is
                        // optional and passed on as read.
                        if(ParseUtil.hasText(id) && ParseUtil.hasText(type) && ParseUtil.hasText(target)) {
                            relationships.addRelationship(id, type, target, parser.getAttributeValue("TargetMode"));
                        }

                        ++count;
                    }
                }

                eventType = parser.next();
            }

            parser.close();
            return relationships;
        }
        catch(Exception e) {
            ObjectLayouter.logException(e);
        }

        return null;
    }

    /**
     * Finds the officeDocument relationship in the package relationships and looks up the override
     * content type of its target. When that type is a recognised main type, or the name fits
     * docType, it stores mainPartPath and reports whether that file exists and is non-empty.
     */
    public boolean hasMainPart() {
        if(this.contentTypes != null && this.rels != null) {
            String target = this.rels.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
            if(target != null) {
                // The leading slash is removed so the name matches both the contentTypes keys and
                // the paths under extractDir.
                String partName = target.startsWith("/") ? target.substring(1) : target;
                String contentType = this.contentTypes.findAltValue(partName);
                // The accepted list covers word processing, spreadsheet and presentation main
                // types together; docType is consulted only by the name-based fallback below.
                if(contentType != null && (contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml") || contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-word.document.macroEnabled.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-word.template.macroEnabledTemplate.main+xml") || contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml") || contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-excel.sheet.macroEnabled.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-excel.template.macroEnabled.main+xml") || contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml") || contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-powerpoint.template.macroEnabled.main+xml") || contentType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow.main+xml") || contentType.equalsIgnoreCase("application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml"))) {
                    this.mainPartPath = this.extractDir + partName;
                    return ObjectLayouter.isNonEmptyFile(this.mainPartPath);
                }

                // fall back to the usual part names when the content type is not declared
                if(this.docType != 28 || !partName.endsWith("document.xml")) {
                    // The outer test sends docType 28 with a name ending in document.xml to the
                    // else branch. Otherwise 27 needs workbook.xml and 29 needs presentation.xml,
                    // and any other combination falls through to false.
                    if(this.docType == 27 && partName.endsWith("workbook.xml")) {
                        this.mainPartPath = this.extractDir + partName;
                        return ObjectLayouter.isNonEmptyFile(this.mainPartPath);
                    }

                    if(this.docType == 29 && partName.endsWith("presentation.xml")) {
                        this.mainPartPath = this.extractDir + partName;
                        return ObjectLayouter.isNonEmptyFile(this.mainPartPath);
                    }
                }
                else {
                    this.mainPartPath = this.extractDir + partName;
                    return ObjectLayouter.isNonEmptyFile(this.mainPartPath);
                }
            }
        }

        return false;
    }

    /**
     * Turns a relationship id into an extracted part path under prefix. The first try uses prefix
     * + target; if that fails and the target contains prefix, everything up to its last occurrence
     * is cut off before retrying. Example: prefix word/ and target /word/media/a.png first give
     * word//word/media/a.png, then lastIndexOf finds index 1 and the retry uses word/media/a.png.
     */
    public String findPart(Relationships relationships, String id, String prefix) {
        if(this.contentTypes != null && relationships != null) {
            String target = relationships.getTargetById(id);
            if(target != null) {
                String partPath = this.resolvePart(prefix + target, null);
                if(partPath != null) {
                    return partPath;
                }

                int index = target.lastIndexOf(prefix);
                if(index >= 0) {
                    return this.resolvePart(prefix + target.substring(index + prefix.length()), null);
                }
            }
        }

        return null;
    }

    /**
     * Same two tries as findPart, but the target is chosen by relationship type and the part must
     * also carry the given content type.
     */
    public String findPartByTarget(Relationships relationships, String type, String contentType, String prefix) {
        if(this.contentTypes != null && relationships != null) {
            String target = relationships.findTargetsByType(type);
            if(target != null) {
                String partPath = this.resolvePart(prefix + target, contentType);
                if(partPath != null) {
                    return partPath;
                }

                int index = target.lastIndexOf(prefix);
                if(index >= 0) {
                    return this.resolvePart(prefix + target.substring(index + prefix.length()), contentType);
                }
            }
        }

        return null;
    }

    /**
     * Needs an override entry for partName. A non-null contentType must match it ignoring case,
     * while null skips that check. The file is looked for under the exact name and then in
     * lowercase, and null is returned when neither exists with content.
     */
    private String resolvePart(String partName, String contentType) {
        String actualType = this.contentTypes.findAltValue(partName);
        if(actualType == null) {
            return null;
        }
        if(contentType != null && !actualType.equalsIgnoreCase(contentType)) {
            return null;
        }

        String partPath = this.extractDir + partName;
        if(!ObjectLayouter.isNonEmptyFile(partPath)) {
            partPath = this.extractDir + partName.toLowerCase();
        }

        if(ObjectLayouter.isNonEmptyFile(partPath)) {
            return partPath;
        }

        return null;
    }

    /**
     * Single-try lookup: the target, with prefix added when one is given, must itself be an
     * override key whose type equals contentType ignoring case, and its file must be non-empty.
     * There is no lowercase or trimmed retry, and a null contentType never matches.
     */
    public String findPartWithType(Relationships relationships, String type, String contentType, String prefix) {
        if(this.contentTypes != null && relationships != null) {
            String target = relationships.findTargetsByType(type);
            if(target != null) {
                if(prefix != null) {
                    target = prefix + target;
                }

                String actualType = this.contentTypes.findAltValue(target);
                if(actualType != null && actualType.equalsIgnoreCase(contentType)) {
                    String partPath = this.extractDir + target;
                    if(ObjectLayouter.isNonEmptyFile(partPath)) {
                        return partPath;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Splits at the last '/' (character 47), so /x/word/document.xml reads
     * /x/word/_rels/document.xml.rels; null is returned when there is no slash or only a leading
     * one.
     */
    public Relationships readRelationshipsOf(String partPath) {
        int slash = partPath.lastIndexOf(47);
        if(slash > 0) {
            return this.readRelationships(partPath.substring(0, slash + 1), partPath.substring(slash + 1));
        }

        return null;
    }

    /**
     * Builds an absolute path for a relationship target, relative to the folder stored in
     * relationships. Each leading ../ removes one folder from the base, and a rooted target under
     * the docType's top folder is made relative to that folder. The content type is checked only
     * when contentTypes and contentType are both non-null, and an undeclared part is still
     * returned.
     */
    public String resolveRelativePath(Relationships relationships, String key, String contentType, int lookup) {
        if(relationships == null) {
            return null;
        }

        // lookup 0 resolves by relationship id, otherwise by relationship type
        String target = lookup == 0 ? relationships.getTargetById(key) : relationships.findTargetsByType(key);
        if(target != null) {
            String base = relationships.getPath();
            // Base paths may use the platform separator; switching to '/' keeps the
            // lastIndexOf('/') steps working. The length does not change, which the extractDir
            // trim at the end relies on.
            if(base.indexOf(File.separatorChar) != -1) {
                base = base.replace(File.separatorChar, '/');
            }

            // Example: base /d/xl/worksheets and target ../media/i.png give base /d/xl and target
            // media/i.png, resolving to /d/xl/media/i.png.
            while(target.startsWith("../")) {
                target = target.substring(3);
                int slash = base.lastIndexOf(47);
                if(slash != -1) {
                    base = base.substring(0, slash);
                }
            }

            // Presentation example: base /d/ppt/slides and target /ppt/media/i.png give target
            // media/i.png. Since the base does not end in ppt it becomes /d/ppt, so the result is
            // /d/ppt/media/i.png. The word branch strips /word/ but leaves the base as it is.
            if(this.docType == 29 && target.startsWith("/ppt/")) {
                target = target.substring(5);
                if(!base.endsWith("ppt")) {
                    int slash = base.lastIndexOf(47);
                    if(slash != -1) {
                        base = base.substring(0, slash);
                    }
                }
            }
            else if(this.docType == 28 && target.startsWith("/word/")) {
                target = target.substring(6);
            }
            else if(this.docType == 27 && target.startsWith("/xl/")) {
                target = target.substring(4);
                if(!base.endsWith("xl")) {
                    int slash = base.lastIndexOf(47);
                    if(slash != -1) {
                        base = base.substring(0, slash);
                    }
                }
            }

            String resolved = base + '/' + target;
            if(this.contentTypes == null) {
                return resolved;
            }
            if(contentType == null) {
                return resolved;
            }

            // The declared type is looked up by the path relative to extractDir. A declared,
            // different type rejects the part, while no declaration lets it through.
            String actualType = this.contentTypes.findAltValue(resolved.substring(this.extractDir.length()));
            if(actualType != null && !contentType.equalsIgnoreCase(actualType)) {
                return null;
            }

            return resolved;
        }

        return null;
    }

    /**
     * Starts a fresh theme, has the theme loader load themePath, then passes whatever props then
     * holds to the color and font helpers through setProperties.
     */
    public void initProperties(String themePath) {
        this.props = new ChartTheme();
        this.getPropertiesLoader().loadThemeFromPath(themePath);
        this.setProperties(this.props);
    }

    /**
     * Creates the color parser and font table if needed, so the theme reaches both even before any
     * other helper exists.
     */
    public void setProperties(ChartTheme theme) {
        this.props = theme;
        this.getModel().setColorScheme(theme);
        this.getTable().setFontScheme(theme);
    }

    /**
     * Scans the extended-properties part for a few elements. A value is taken only when the event
     * right after the start tag is text, so empty elements and ones with child markup are skipped.
     * Exceptions are swallowed, keeping whatever was already set.
     */
    public void readExtendedProperties(Document2 document) {
        try {
            XmlPullParser parser = this.openXmlParser(this.findPartWithType(this.rels, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties", "application/vnd.openxmlformats-officedocument.extended-properties+xml", null));
            if(parser != null) {
                int eventType = parser.getEventType();
                while(true) {
                    if(eventType == 1) {
                        break;
                    }

                    if(eventType == 2) {
                        // 4: text content
                        if(parser.equalsName("Manager")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setManager(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("Company")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setCompany(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("TotalTime")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    // TotalTime is read as minutes and stored as seconds, e.g. 12
                                    // becomes 720; values at or below zero are ignored.
                                    long minutes = NumberParser.parseInt(text, 0);
                                    if(minutes > 0) {
                                        DocumentPropertyUtils.setEditTime(document, minutes * 60);
                                    }
                                }
                            }
                        }
                        else if(parser.equalsName("Application")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                // Only sets isWps; no other use of the application name is made
                                // here.
                                if(ParseUtil.hasText(text) && text.startsWith("WPS")) {
                                    this.isWps = true;
                                }
                            }
                        }
                    }

                    eventType = parser.next();
                }

                parser.close();
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Only records that a thumbnail part exists. The target is appended to extractDir as written,
     * with no leading-slash removal or content-type check.
     */
    public void readThumbnail(Document2 document) {
        if(this.rels != null) {
            String target = this.rels.findTargetsByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
            if(target != null && ObjectLayouter.isNonEmptyFile(this.extractDir + target)) {
                DocumentPropertyUtils.setSavePreviewPicture(document, true);
            }
        }
    }

    /**
     * Uses the same single-text-event pattern as readExtendedProperties to copy each core property
     * element into a document setting; errors are swallowed.
     */
    public void readCoreProperties(Document2 document) {
        try {
            XmlPullParser parser = this.openXmlParser(this.findPartWithType(this.rels, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties", "application/vnd.openxmlformats-package.core-properties+xml", null));
            if(parser != null) {
                int eventType = parser.getEventType();
                while(true) {
                    if(eventType == 1) {
                        break;
                    }

                    if(eventType == 2) {
                        if(parser.equalsName("title")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setTitle(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("subject")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setSubject(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("creator")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setAuthor(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("keywords")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setKeywords(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("description")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setComments(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("lastModifiedBy")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setLastAuthor(document, text);
                                }
                            }
                        }
                        else if(parser.equalsName("revision")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    // Only positive revision numbers are stored.
                                    int revision = NumberParser.parseInt(text, 0);
                                    if(revision > 0) {
                                        DocumentPropertyUtils.setRevision(document, revision);
                                    }
                                }
                            }
                        }
                        else if(parser.equalsName("lastPrinted")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    // A date is stored only when parseDate gives a positive value;
                                    // created and modified below get the same offset.
                                    long time = ParseUtil.parseDate(text);
                                    if(time > 0) {
                                        // shifted by eight hours
                                        time = (time + 28800000);
                                        document.setCellData(600001, 1, 7, time);
                                    }
                                }
                            }
                        }
                        else if(parser.equalsName("created")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    long time = ParseUtil.parseDate(text);
                                    if(time > 0) {
                                        time = (time + 28800000);
                                        DocumentPropertyUtils.setCreated(document, time);
                                    }
                                }
                            }
                        }
                        else if(parser.equalsName("modified")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    long time = ParseUtil.parseDate(text);
                                    if(time > 0) {
                                        time = (time + 28800000);
                                        DocumentPropertyUtils.setModified(document, time);
                                    }
                                }
                            }
                        }
                        else if(parser.equalsName("category")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                String text = parser.getText();
                                if(ParseUtil.hasText(text)) {
                                    DocumentPropertyUtils.setCategory(document, text);
                                }
                            }
                        }
                    }

                    eventType = parser.next();
                }

                parser.close();
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Handles one property at a time: its start tag records name, linkTarget and depth, a child
     * element supplies value and type, and its end tag stores the result and resets the state.
     * Properties whose value is empty are dropped, and errors are swallowed.
     */
    public void readCustomProperties(Document2 document) {
        try {
            XmlPullParser parser = this.openXmlParser(this.findPartWithType(this.rels, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties", "application/vnd.openxmlformats-officedocument.custom-properties+xml", null));
            if(parser != null) {
                int eventType = parser.getEventType();
                String name = null;
                String linkTarget = null;
                // -1 means no property is open, which turns off the generic child-text branch.
                int depth = -1;
                String value = null;
                // Index into CustomPropertyTypes.typeNames: 0 for plain text, 1 from the date
                // branch, 2 from the number branch and 3 from the bool branch.
                int type = 0;
                while(eventType != 1) {
                    if(eventType != 2) {
                        // 3: end tag
                        if(eventType == 3) {
                            if(parser.equalsName("property")) {
                                if(ParseUtil.hasText(value)) {
                                    if(ParseUtil.hasText(name)) {
                                        DocumentPropertyUtils.setCustomProperty(document, name, null, CustomPropertyTypes.typeNames[type], value);
                                    }

                                    // linkTarget is stored only together with a value, under the
                                    // name plus ".link", and the cast requires document to be a
                                    // WorkbookDocument.
                                    if(ParseUtil.hasText(linkTarget)) {
                                        ((WorkbookDocument)document).setCustomProperty(name.concat(".link"), linkTarget);
                                    }
                                }

                                // Resetting after each property stops one property's value or type
                                // from carrying into the next.
                                name = null;
                                linkTarget = null;
                                value = null;
                                type = 0;
                                depth = -1;
                            }
                        }
                    }
                    else {
                        if(parser.equalsName("property")) {
                            name = parser.getAttributeValue("name");
                            linkTarget = parser.getAttributeValue("linkTarget");
                            depth = parser.getDepth();
                        }
                        else if(parser.equalsName("bool")) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                type = 3;
                                // The value is one of the two booleanNames entries: index 0 for
                                // the exact text "true" and 1 for anything else.
                                value = "true".equals(parser.getText()) ? CustomPropertyTypes.booleanNames[0] : CustomPropertyTypes.booleanNames[1];
                            }
                        }
                        else if(NameUtils.indexOf(ColorNames.DATE_TYPES, parser.getNameINS()) != -1) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                value = parser.getText();
                                if(ParseUtil.hasText(value)) {
                                    type = 1;
                                    long time = ParseUtil.parseDate(value);
                                    if(time > 0) {
                                        // A date that parses is rewritten as yyyy-MM-dd after the
                                        // eight-hour offset; one that does not parse keeps its raw
                                        // text with type 0.
                                        value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time + 28800000));
                                    }
                                    else {
                                        type = 0;
                                    }
                                }
                            }
                        }
                        else if(NameUtils.indexOf(ColorNames.NUMBER_TYPES, parser.getNameINS()) != -1) {
                            eventType = parser.next();
                            if(eventType == 4) {
                                value = parser.getText();
                                try {
                                    // The number is only validated here. The original text stays
                                    // the value, with type 2 when it parses and 0 otherwise.
                                    Double.parseDouble(value);
                                    type = 2;
                                }
                                catch(NumberFormatException e) {
                                    type = 0;
                                }
                            }
                        }
                        else if(depth != -1 && parser.getDepth() == depth + 1 && (eventType = parser.next()) == 4) {
                            value = parser.getText();
                        }
                    }

                    eventType = parser.next();
                }

                parser.close();
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Finds the settings part through the main part's relationships and scans it for
     * writeProtection. Its recommended flag is recorded, and when all four hashing attributes are
     * present the user is prompted and the prompt's result returned; otherwise the result is 0.
     */
    public int readWriteProtection() throws Exception {
        Relationships mainRels = this.readRelationshipsOf(this.mainPartPath);
        if(mainRels != null && mainRels.hasRelationships()) {
            String settingsPath = this.findPartWithType(mainRels, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml", "word/");
            if(settingsPath != null) {
                XmlPullParser parser = this.openXmlParser(settingsPath);
                if(parser != null) {
                    while(parser.next() != 1) {
                        if(parser.getEventType() == 2 && parser.equalsName("writeProtection")) {
                            if("1".equals(parser.getAttributeValueINS("recommended"))) {
                                this.readOnlyRecommended = true;
                            }

                            String spinCount = parser.getAttributeValueINS("cryptSpinCount");
                            String hash = parser.getAttributeValueINS("hash");
                            String salt = parser.getAttributeValueINS("salt");
                            String algorithm = parser.getAttributeValueINS("cryptAlgorithmSid");
                            if(ParseUtil.hasText(spinCount) && ParseUtil.hasText(hash) && ParseUtil.hasText(salt) && ParseUtil.hasText(algorithm)) {
                                parser.close();
                                return this.promptAndVerify(-1, spinCount, hash, salt, null, algorithm);
                            }
                        }
                    }
                }

                parser.close();
            }
        }

        return 0;
    }

    /**
     * Skips to the first start tag other than workbook and fileVersion, and reads protection only
     * if that tag is fileSharing; the parser stays there for the caller. A reservationPassword
     * without algorithmName is treated as a legacy hash, while algorithmName selects salted
     * verification through promptAndVerifyAlt.
     */
    private int readFileSharing(KXmlParser parser) throws Exception {
        while(parser.getEventType() != 2 || parser.equalsName("workbook") || parser.equalsName("fileVersion")) {
            parser.next();
        }

        if(parser.equalsName("fileSharing")) {
            if("1".equals(parser.getAttributeValue("readOnlyRecommended"))) {
                this.readOnlyRecommended = true;
            }

            String userName = parser.getAttributeValue("userName");
            String reservationPassword = parser.getAttributeValue("reservationPassword");
            String algorithm = parser.getAttributeValue("algorithmName");
            if(algorithm == null) {
                if(ParseUtil.hasText(reservationPassword)) {
                    // The legacy value is prefixed with 0x and parsed with fallback 0; only a
                    // positive result leads to the prompt.
                    int legacyHash = NumberParser.parseInt("0x" + reservationPassword, 0);
                    if(legacyHash > 0) {
                        return this.promptAndVerify(legacyHash, null, null, null, userName, null);
                    }
                }
            }
            else {
                String spinCount = parser.getAttributeValue("spinCount");
                String hash = parser.getAttributeValue("hashValue");
                String salt = parser.getAttributeValue("saltValue");
                // Here the three attributes only need to be present, not non-empty as in the other
                // readers.
                if(spinCount != null && hash != null && salt != null) {
                    return this.promptAndVerifyAlt(-1, spinCount, hash, salt, userName, algorithm);
                }
            }
        }

        return 0;
    }

    /**
     * The first modifyVerifier with all four attributes decides the result. When none exists the
     * parser is read to the end and 0 is returned.
     */
    private int readModifyVerifier(XmlPullParser parser) throws Exception {
        while(parser.next() != 1) {
            if(parser.getEventType() == 2 && parser.equalsName("modifyVerifier")) {
                String spinCount = parser.getAttributeValue("spinCount");
                String hash = parser.getAttributeValue("hashData");
                String salt = parser.getAttributeValue("saltData");
                String algorithm = parser.getAttributeValue("cryptAlgorithmSid");
                if(ParseUtil.hasText(spinCount) && ParseUtil.hasText(hash) && ParseUtil.hasText(salt) && ParseUtil.hasText(algorithm)) {
                    return this.promptAndVerify(-1, spinCount, hash, salt, null, algorithm);
                }
            }
        }

        return 0;
    }

    /**
     * Reads ppt/presentation.xml straight from the zip through BitFlags, without extracting it,
     * and runs the same modify verifier check. A missing entry returns protectionState unchanged,
     * and any exception returns 0.
     */
    public int readPptProtection(File file) {
        try {
            DataStream stream = new BufferedRandomAccessFile(file, "r");
            Vector entry = (Vector) BitFlags.readZipEntries(stream, stream.readVarInt()).get("ppt/presentation.xml");
            if(entry != null) {
                InputStream input = BitFlags.openZipEntry(stream, entry);
                if(input != null) {
                    KXmlParser parser = new KXmlParser();
                    parser.setInput(input, "UTF-8");
                    this.protectionState = this.readModifyVerifier(parser);
                    parser.close();
                }
            }

            stream.flushStream();
            return this.protectionState;
        }
        catch(Exception e) {
            return 0;
        }
    }

    /**
     * Shows the password dialog up to three times and verifies each entry. legacyHash -1 selects
     * salted verification with spinCount (falling back to 100000) and a numeric algorithm id
     * (falling back to 4); any other value is compared with BitFlags.hashPassword of the entry.
     * Returns 1 and keeps the password on a match, -1 for dialog result 0, and 2 in silent mode,
     * for dialog result 2 or after the third miss.
     */
    private int promptAndVerify(int legacyHash, String spinCount, String hash, String salt, String userName, String algorithm) {
        if(AppContext2.silentMode) {
            return 2;
        }

        String displayName = this.app.getOptions().getUserName();
        // A non-empty user name from the file takes precedence over the user name in the
        // application options.
        displayName = userName != null && userName.length() > 0 ? userName : displayName;
        String entered = null;
        int attempts = 0;
        while(true) {
            // A new dialog is built each round; in-memory sessions show path because they have no
            // file.
            PasswordDialog2 dialog = new PasswordDialog2(this.app.getFrame(), true, this.file == null ? this.path : this.file.getName(), displayName);
            dialog.show();
            int choice = dialog.getResult();
            if(choice == 0) {
                return -1;
            }

            if(choice == 2) {
                return 2;
            }

            entered = dialog.getPassword();
            if(entered != null) {
                if(legacyHash == -1) {
                    int spins = NumberParser.parseInt(spinCount, 100000);
                    if(spins > 0 && BitFlags.verifyHashedPassword(salt, hash, entered, spins, NumberParser.parseInt(algorithm, 4))) {
                        break;
                    }
                }
                else if(BitFlags.hashPassword(entered) == legacyHash) {
                    break;
                }
            }

            // A null password counts as a miss. Example: three wrong entries show the error after
            // the first and second tries and return 2 after the third without showing it.
            ++attempts;
            if(attempts >= 3) {
                return 2;
            }

            MessageBox.showMessage(this.app.getFrame(), "e10053");
        }

        // Reached only by a break, that is, after a successful match.
        this.password = entered;
        return 1;
    }

    /**
     * Same prompt loop as promptAndVerify, except that the salted check receives the algorithm
     * name string read from fileSharing rather than a parsed number.
     */
    private int promptAndVerifyAlt(int legacyHash, String spinCount, String hash, String salt, String userName, String algorithm) {
        if(AppContext2.silentMode) {
            return 2;
        }

        String displayName = this.app.getOptions().getUserName();
        displayName = userName != null && userName.length() > 0 ? userName : displayName;
        String entered = null;
        int attempts = 0;
        while(true) {
            PasswordDialog2 dialog = new PasswordDialog2(this.app.getFrame(), true, this.file == null ? this.path : this.file.getName(), displayName);
            dialog.show();
            int choice = dialog.getResult();
            if(choice == 0) {
                return -1;
            }

            if(choice == 2) {
                return 2;
            }

            entered = dialog.getPassword();
            if(entered != null) {
                if(legacyHash == -1) {
                    int spins = NumberParser.parseInt(spinCount, 100000);
                    if(spins > 0 && BitFlags.verifyHashedPassword(salt, hash, entered, spins, algorithm)) {
                        break;
                    }
                }
                else if(BitFlags.hashPassword(entered) == legacyHash) {
                    break;
                }
            }

            ++attempts;
            if(attempts >= 3) {
                return 2;
            }

            MessageBox.showMessage(this.app.getFrame(), "e10053");
        }

        this.password = entered;
        return 1;
    }

    /**
     * Null, empty and auto give null. Text from the first space on is dropped, e.g. "Red 50%"
     * becomes "Red" and then "red" after lowercasing. A name found in ColorNames.COLOR_NAMES is
     * replaced by the entry at the same index in COLOR_VALUES before BitFlags.parseColorText
     * parses it; other text is parsed as it is.
     */
    public Color parseColor(String value) {
        if(value == null || value.length() == 0 || "auto".equalsIgnoreCase(value)) {
            return null;
        }

        int space = value.indexOf(32);
        if(space < value.length() && space > 0) {
            value = value.substring(0, space);
        }

        String name = value.toLowerCase();
        int index = NameUtils.indexOf(ColorNames.COLOR_NAMES, name);
        if(index == -1) {
            return BitFlags.parseColorText(name);
        }

        return BitFlags.parseColorText(ColorNames.COLOR_VALUES[index]);
    }

    @Override
    public void openSession() {
    }

    /**
     * Drops all per-load state and releases the helpers that hold resources, after which part
     * lookups no longer work because extractDir, contentTypes and rels are null. The temporary
     * copy is deleted; the extraction directory is not touched here.
     */
    @Override
    public void flushSession() {
        this.file = null;
        if(this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
            this.tempFile = null;
        }

        this.result = null;
        this.path = null;
        this.data = null;
        this.extractDir = null;
        this.mainPartPath = null;
        if(this.props != null) {
            this.props.clear();
            this.props = null;
        }

        if(this.contentTypes != null) {
            this.contentTypes.clear();
            this.contentTypes = null;
        }

        if(this.rels != null) {
            this.rels.release();
            this.rels = null;
        }

        if(this.model != null) {
            this.model.dispose();
            this.model = null;
        }

        if(this.table != null) {
            this.table.reset();
            this.table = null;
        }

        if(this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }

        if(this.store != null) {
            this.store.clearAll();
            this.store = null;
        }

        if(this.packageFile != null) {
            this.packageFile.dispose();
            this.packageFile = null;
        }

        if(this.securityContext != null) {
            this.securityContext.release();
            this.securityContext = null;
        }

        this.layout = null;
        this.context = null;
        this.password = null;
        if(this.propertiesLoader != null) {
            this.propertiesLoader.release();
            this.propertiesLoader = null;
        }

        this.helper = null;
        this.uiExtensibilityPath = null;
        this.pendingResult = null;
    }

    @Override
    public void closeSession() {
    }

    /**
     * null when writeToSession or loadLight stopped early, or before they set result.
     */
    @Override
    public Document2 getSessionInfo() {
        return this.result;
    }

    /**
     * Synchronized because notify requires holding this object's monitor. A null argument keeps
     * the current result but still wakes one waiting thread.
     */
    public synchronized void publishResult(Document2 document) {
        if(document != null) {
            this.result = document;
        }

        this.notify();
    }

    /**
     * Reports docType, the same value passed to ColorParser, SlideTextParser and ShapeWriter.
     */
    @Override
    public int getStatus() {
        return this.docType;
    }

    @Override
    public DoorData[] getSessionFiles() {
        return null;
    }

    /**
     * Guesses 28, 27 or 29 from zip entry names, returning -1 when nothing matches. When the
     * stream starts with a local file header, the entry table from BitFlags is tried first. If
     * that finds nothing or fails, the file is streamed with ZipInputStream. The first matching
     * name wins, in the iteration order of each source.
     */
    public int detectTypeFromStream(File file, DataStream dataStream) {
        int mode = -1;
        try {
            dataStream.seekTo(0);
            int header = dataStream.readCount();

            // local file header signature "PK\3\4"
            if(header == 67324752) {
                // Rewinds because reading the header moved the position, so readZipEntries starts
                // from the beginning.
                dataStream.seekTo(0);

                Set keySet = BitFlags.readZipEntries(dataStream, dataStream.readVarInt()).keySet();
                Iterator iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String entryName = (String) iterator.next();

                    // Besides the exact name with either slash, any word/document*.xml entry
                    // counts, so word/document2.xml also selects 28.
                    if ("word/document.xml".equalsIgnoreCase(entryName) ||
                            "word\\document.xml".equalsIgnoreCase(entryName) ||
                            (entryName.startsWith("word/document") && entryName.endsWith(".xml"))) {
                        mode = 28;
                        break;
                    } else if ("xl/workbook.xml".equalsIgnoreCase(entryName) ||
                            "xl\\workbook.xml".equalsIgnoreCase(entryName)) {
                        mode = 27;
                        break;
                    } else if ("ppt/presentation.xml".equalsIgnoreCase(entryName) ||
                            "ppt\\presentation.xml".equalsIgnoreCase(entryName)) {
                        mode = 29;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            if (mode == -1) {
                // Runs only when the first stage found no match or failed; this pass accepts only
                // the forward-slash presentation name.
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
                for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                    String name = entry.getName();
                    if ("word/document.xml".equalsIgnoreCase(name) || "word\\document.xml".equalsIgnoreCase(name) || (name.startsWith("word/document") && name.endsWith(".xml"))) {
                        mode = 28;
                        break;
                    } else if ("xl/workbook.xml".equalsIgnoreCase(name) || "xl\\workbook.xml".equalsIgnoreCase(name)) {
                        mode = 27;
                        break;
                    } else if ("ppt/presentation.xml".equalsIgnoreCase(name)) {
                        mode = 29;
                        break;
                    }
                    zipInputStream.closeEntry();
                }
                zipInputStream.close();
            }
        } catch (Exception e) {
        }

        return mode;

    }

    /**
     * Collects entry names from the central directory, using the readVarInt value as the stream
     * length. It first expects the end record at length - 22, its size with no comment, and
     * otherwise scans back one byte at a time for the P K 5 6 signature.
     */
    private Vector readCentralDirectory(DataStream stream) throws Exception {
        int length = stream.readVarInt();
        int offset = length - 22;
        stream.seekTo(offset);
        int signature = stream.readCount();
        // scan backwards for the end of central directory record "PK\5\6"
        if(signature != 101010256) {
            do {
                --offset;
                stream.seekTo(offset);
            } while(stream.readByte() != 80 || stream.readByte() != 75
                    || stream.readByte() != 5 || stream.readByte() != 6);
        }

        // After the 4-byte signature, 12 bytes (disk numbers, entry counts, directory size) lead
        // to the 4-byte central directory offset.
        stream.skipBytes(12);
        int directoryOffset = stream.readCount();
        stream.seekTo(directoryOffset);
        Vector names = new Vector();
        while(true) {
            signature = stream.readCount();
            // central directory file header signature "PK\1\2"
            if(signature != 33639248) {
                break;
            }

            // In each central directory header, 4 + 24 bytes reach the name length at offset 28,
            // followed by the extra and comment lengths; 12 more bytes reach the name at offset
            // 46. The extra and comment bytes are then skipped together.
            stream.skipBytes(24);
            short nameLength = stream.readShort();
            int extraLength = stream.readShort() + stream.readShort();
            stream.skipBytes(12);
            byte[] nameBytes = new byte[nameLength];
            stream.readBytes(nameBytes, 0, nameLength);
            stream.skipBytes(extraLength);
            // Names are decoded with the platform default charset.
            names.add(new String(nameBytes));
        }

        return names;
    }

    /**
     * True when any entry has both sizes equal to 4294967295 (0xFFFFFFFF, the largest unsigned
     * 32-bit value) and an extra field; any failure to open or read the archive gives false.
     */
    public static boolean isZip64(String path){
        try {
            boolean result = false;
            ZipFile zipFile = new ZipFile(new File(path));
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry nextElement = entries.nextElement();

                boolean condition = nextElement.getSize() == 4294967295L && nextElement.getCompressedSize() == 4294967295L && nextElement.getExtra() != null;

                if(condition){
                    result = true;
                    break;
                }

            }
            zipFile.close();
            return result;
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * Looks for an end of central directory record, scanning back from length - 22 for up to 65535
     * positions. It accepts a record whose on-disk and total entry counts agree and whose comment
     * fits in the bytes after it. As a side effect bareZip is set when the file does not start
     * with a local file header, stays set when a record is found, and is cleared when none is.
     */
    public boolean checkEndOfCentralDir(File file) throws IOException {
        if (file.length() < 22L) {
            return false;
        }
        long maxScan = 0xFFFFL;
        long recordStart = file.length() - 22L;
        long available = file.length() - 22L;

        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");){
            randomAccessFile.seek(0L);
            // the file does not start with a local file header "PK\3\4"
            if (randomAccessFile.readInt() != 1347093252) {
                DrawingContext.bareZip = true;
            }
            int distance = 0;
            while ((long)distance < Math.min(available, maxScan)) {
                randomAccessFile.seek(recordStart - (long)distance);
                int signature = randomAccessFile.readInt();
                // end of central directory record "PK\5\6"
                if (signature == 1347093766) {
                    // Skips the two 2-byte disk numbers to reach the entry counts.
                    randomAccessFile.skipBytes(4);
                    int entriesOnDisk = randomAccessFile.readUnsignedShort();
                    int totalEntries = randomAccessFile.readUnsignedShort();
                    if (entriesOnDisk == totalEntries) {
                        // Skips the 4-byte directory size and 4-byte offset to reach the comment
                        // length. Example: a record found at distance 10 is accepted with a
                        // comment of up to 10 bytes.
                        randomAccessFile.skipBytes(8);
                        int commentLength = randomAccessFile.readUnsignedShort();
                        if (commentLength <= distance) {
                            return true;
                        }
                    }
                }
                ++distance;
            }
            DrawingContext.bareZip = false;
            return false;
        }
    }
    /**
     * Same entry-table test as the first stage of detectTypeFromStream, without the header check
     * or the ZipInputStream fallback; it returns on the first match.
     */
    public int detectTypeFromEntries(File file, DataStream source) {
        int mode = -1;

        try {
            source.seekTo(0);
            Set keySet = BitFlags.readZipEntries(source, source.readVarInt()).keySet();

            for (Object key : keySet) {
                String name = (String) key;
                if("word/document.xml".equalsIgnoreCase(name) ||
                        "word\\document.xml".equalsIgnoreCase(name)||
                        (name.startsWith("word/document") && name.endsWith(".xml"))){
                    mode = 28;
                    return mode;
                }else if("xl/workbook.xml".equalsIgnoreCase(name) ||
                        "xl\\workbook.xml".equalsIgnoreCase(name)){
                    mode = 27;
                    return mode;
                }else if("ppt/presentation.xml".equalsIgnoreCase(name) ||
                        "ppt\\presentation.xml".equalsIgnoreCase(name)){
                    mode = 29;
                    return mode;
                }
            }
        } catch (Exception e) {
        }

        return mode;
    }

    /**
     * Uses java.util.zip.ZipFile. Only the exact forward-slash word/document.xml selects 28, while
     * the workbook name is also accepted with a backslash.
     */
    public int detectTypeFromZip(File file) {
        int mode = -1;
        try {
            ZipFile zipFile = new ZipFile(file);
            Enumeration entries = zipFile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                String name = entry.getName();
                if("word/document.xml".equalsIgnoreCase(name)) {
                    mode = 28;
                    break;
                } else if("xl/workbook.xml".equalsIgnoreCase(name) || "xl\\workbook.xml".equalsIgnoreCase(name)) {
                    mode = 27;
                    break;
                } else if("ppt/presentation.xml".equalsIgnoreCase(name)) {
                    mode = 29;
                    break;
                }
            }

            zipFile.close();
        } catch (Exception e) {
        }

        return mode;
    }

    /**
     * Checks the header through source, then streams the byte array with ZipInputStream; the
     * backslash form is accepted only for the word document name.
     */
    public int detectTypeFromBytes(byte[] bytes, DataStream source) {
        int mode = -1;
        try {
            source.seekTo(0);
            int header = source.readCount();
            if(header == 67324752) {
                ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bytes));
                for(ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                    String name = entry.getName();
                    if("word/document.xml".equalsIgnoreCase(name) || "word\\document.xml".equalsIgnoreCase(name)) {
                        mode = 28;
                        break;
                    }

                    if("xl/workbook.xml".equalsIgnoreCase(name)) {
                        mode = 27;
                        break;
                    }

                    if("ppt/presentation.xml".equalsIgnoreCase(name)) {
                        mode = 29;
                        break;
                    }

                    zipInputStream.closeEntry();
                }

                zipInputStream.close();
            }
        } catch (Exception e) {
        }

        return mode;
    }

    /**
     * Extracts every entry of the file at zipFilePath, or of data when it is set, into
     * destFilePath. Backslashes in names become '/', entries whose canonical target lies outside
     * destFilePath are skipped, folder entries only create folders, and existing files are left
     * untouched. An exception silently ends extraction, possibly with only some parts written.
     */
    public void unzip(String zipFilePath, String destFilePath) {
        try {
            File outputDirectory = null;
            InputStream inputStream = null;
            if(this.data == null) {
                inputStream = new FileInputStream(zipFilePath);
            }
            else {
                inputStream = new ByteArrayInputStream(this.data);
            }
            ZipInputStream decompressionStream = new ZipInputStream(inputStream);
            DocumentFileKit.ensureDirectory(destFilePath);
            byte[] compressedData = new byte[1024];

            for(ZipEntry zipEntry = decompressionStream.getNextEntry(); zipEntry != null; zipEntry = decompressionStream.getNextEntry()) {
                String decompressedFileName = zipEntry.getName();
                if(decompressedFileName.indexOf("\\") >= 0) {
                    decompressedFileName = decompressedFileName.replace('\\', '/');
                }

                // isInsideDirectory compares canonical paths, so a name such as ../x that resolves
                // above destFilePath is never written.
                if(!DrawingContext.isInsideDirectory(destFilePath, new File(destFilePath + decompressedFileName))) {
                    decompressionStream.closeEntry();
                    continue;
                }

                int lastIndexOfSlash = decompressedFileName.lastIndexOf("/");
                if(lastIndexOfSlash > 0) {
                    DocumentFileKit.ensureDirectory(destFilePath + decompressedFileName.substring(0, lastIndexOfSlash));
                    // A name ending in '/' is a folder entry; its folder was just created, so
                    // there is nothing to write.
                    if(lastIndexOfSlash == decompressedFileName.length() - 1) {
                        decompressionStream.closeEntry();
                        continue;
                    }
                }

                outputDirectory = new File(destFilePath + decompressedFileName);
                // Existing files are not overwritten, so a file already in the folder takes
                // precedence over the archive entry.
                if(!outputDirectory.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(outputDirectory);
                    int byteCount = 1024;
                    while((byteCount = decompressionStream.read(compressedData)) != -1) {
                        fileOutputStream.write(compressedData, 0, byteCount);
                        byteCount = 1024;
                    }

                    fileOutputStream.close();
                }

                decompressionStream.closeEntry();
            }

            decompressionStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the value of the first attribute whose qualified name, prefix included, equals
     * qualifiedName exactly; null when there is none.
     */
    public String attributeByQName(Element element, String qualifiedName) {
        int count = element.attributeCount();
        if(count == 0) {
            return null;
        } else {
            Attribute found = null;
            for(int index = 0; index < count; ++index) {
                Attribute attribute = element.attribute(index);
                String name = attribute.getQualifiedName();
                if(qualifiedName.equals(name)) {
                    found = attribute;
                    break;
                }
            }

            if(found == null) {
                return null;
            } else {
                return found.getValue();
            }
        }
    }

    /**
     * Parses the whole file into a tree and returns its root element, or null on any failure.
     */
    public Element readDom4j(String path) {
        try {
            ESAXReader reader = new ESAXReader();
            FileInputStream fileInputStream = new FileInputStream(path);
            org.milato.Document document = reader.read(fileInputStream);
            return document.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the part is missing, empty or cannot be opened; the
     * caller owns the returned parser and closes it.
     */
    public XmlPullParser openXmlParser(String partPath) {
        try {
            if (!ObjectLayouter.isNonEmptyFile(partPath)) {
                return null;
            }
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(partPath), StandardCharsets.UTF_8.name());
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keys by the name getName reports; when two attributes share that name, the later value wins.
     */
    public HashMap elementAttributes(Element element) {
        HashMap attributes = new HashMap();
        int count = element.attributeCount();

        for(int index = 0; index < count; ++index) {
            String name = element.attribute(index).getName();
            String value = element.attribute(index).getValue();
            attributes.put(name, value);
        }

        return attributes;
    }

    /**
     * Keys by local name, keeping the part after the split index, e.g. r:id becomes id. So a:id
     * and r:id would share one key, and the later value wins.
     */
    public HashMap attributesOf(XmlPullParser parser) {
        HashMap attributes = new HashMap();
        int count = parser.getAttributeCount();
        for(int index = 0; index < count; ++index) {
            int split = parser.getAttributeNameSplit(index);
            String name = parser.getAttributeName(index);
            // drop the namespace prefix
            if(split != -1) {
                name = name.substring(split + 1);
            }

            String value = parser.getAttributeValue(index);
            attributes.put(name, value);
        }

        return attributes;
    }

    /**
     * strictNamespace is read only here, when the parser is created, so later changes do not reach
     * an existing parser.
     */
    public ColorParser getModel() {
        if(this.model == null) {
            this.model = new ColorParser(this.getStatus());
            this.model.setPercentMode(this.strictNamespace);
        }

        return this.model;
    }

    public ThemeFonts getTable() {
        if(this.table == null) {
            this.table = new ThemeFonts();
        }

        return this.table;
    }

    /**
     * Creating the renderer also creates the color parser and the font table, in that order, so
     * all three share the same instances.
     */
    public SlideTextParser getRenderer() {
        if(this.renderer == null) {
            this.renderer = new SlideTextParser(this.getStatus(), this.getModel(), this.getTable(), this);
        }

        return this.renderer;
    }

    public void setRenderer(SlideTextParser renderer) {
        this.renderer = renderer;
    }

    /**
     * Created on first use with docType and this instance; flushSession releases it.
     */
    public ShapeWriter getSecurityContext() {
        if(this.securityContext == null) {
            this.securityContext = new ShapeWriter(this.getStatus(), this);
        }

        return this.securityContext;
    }

    /**
     * Created on first use; clearCache and flushSession drop it, so the next call makes a new one.
     */
    public ConnectorRules getCache() {
        if(this.cache == null) {
            this.cache = new ConnectorRules();
        }

        return this.cache;
    }

    /**
     * Assumes getCache has created the cache since the last clear.
     */
    public void clearCache() {
        this.cache.clear();
        this.cache = null;
    }

    public ShapeContext getStore() {
        if(this.store == null) {
            this.store = new ShapeContext();
        }

        return this.store;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setPendingResult(Document2 pendingResult) {
        this.pendingResult = pendingResult;
    }

    public Document2 getPendingResult() {
        return this.pendingResult;
    }

    /**
     * Extracts through the Apache Ant zip classes and is used for zip64 or bareZip archives. Each
     * entry is checked with isInsideDirectory, folders are created, existing files are kept, and
     * any exception silently stops the remaining entries.
     */
    public static void extractZipEntries(String zipPath, String destDir) {
        byte[] buffer = new byte[1024];

        try {
            File zipFile = new File(zipPath);
            org.apache.tools.zip.ZipFile archive = new org.apache.tools.zip.ZipFile(zipFile);
            Enumeration entries = archive.getEntries();
            OutputStream output = null;

            while(entries.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry entry = (org.apache.tools.zip.ZipEntry)entries.nextElement();
                String name = entry.getName();
                name = destDir + name;
                File target = new File(name);
                if(!DrawingContext.isInsideDirectory(destDir, target)) {
                    continue;
                }
                if(entry.isDirectory()) {
                    DocumentFileKit.ensureDirectory(name);
                } else {
                    DocumentFileKit.ensureDirectory(target.getParent());
                    if(!target.exists()) {
                        output = new FileOutputStream(target);
                        InputStream input = archive.getInputStream(entry);

                        int read;
                        while((read = input.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }

                        input.close();
                        output.close();
                    }
                }
            }

            archive.close();
        } catch (Exception e) {
        }
    }

    /**
     * Canonical paths resolve .. and links. The prefix ends with a separator, so a sibling such as
     * /tmp/out2 does not count as inside /tmp/out, while the base itself does.
     */
    private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String resolved = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return resolved.equals(base) || resolved.startsWith(prefix);
    }

    public ThemeLoader getPropertiesLoader() {
        if(this.propertiesLoader == null) {
            this.propertiesLoader = new ThemeLoader(this);
        }

        return this.propertiesLoader;
    }

    /**
     * Tries the newer UI extensibility relationship type first and the older one only when the
     * first is missing or points to an empty file; the target is appended to extractDir as
     * written.
     */
    private void readUiExtensibility() {
        if(this.rels != null) {
            boolean missing = true;
            String target = this.rels.findTargetsByType("http://schemas.microsoft.com/office/2007/relationships/ui/extensibility");
            if(target != null) {
                target = this.extractDir + target;
                if(ObjectLayouter.isNonEmptyFile(target)) {
                    this.uiExtensibilityPath = target;
                    missing = false;
                }
            }

            if(missing) {
                target = this.rels.findTargetsByType("http://schemas.microsoft.com/office/2006/relationships/ui/extensibility");
                if(target != null) {
                    target = this.extractDir + target;
                    if(ObjectLayouter.isNonEmptyFile(target)) {
                        this.uiExtensibilityPath = target;
                    }
                }
            }
        }
    }

    /**
     * Created on first use and then reused.
     */
    public ChartLoader getPipeline() {
        if(this.pipeline == null) {
            this.pipeline = new ChartLoader();
        }

        return this.pipeline;
    }
}
