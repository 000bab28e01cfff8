/*
 * Turns drawing objects into DrawingML elements for three app types: 27 writes into the
 * spreadsheet drawing namespace inside twoCellAnchor wrappers, 29 into the presentation namespace
 * with placeholder handling, and 28 gets a namespace only in copy mode. writeObjects walks the
 * top-level objects, handing groups to writeGroup and the rest to writeObject. writeObject picks
 * sp, cxnSp, pic or graphicFrame by object type and fills it through writeShapeProperties,
 * writeNonVisualProps, writeTransform and the text writers. copyMode and currentObject are set for
 * each object and cleared when writeObject returns, while cache and lookup record the ids written.
 * Relationships go to layout or drawingContext, which callers set first, and release drops all
 * held state.
 */
package app.docx.drawing;

import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageSaver;
import emo.interfaces.graphics.ISolidObject;

import app.data.core.DataModel;
import app.export.html.ColorParser;
import app.office.edit.core.EditModel;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.tablestyle2.PresentationExporter;
import app.sheet.filter3.ExportContext;
import app.office.color.BitFlags;
import app.render.text.core.TextModel;
import app.shape.connector.ConnectorShape2;
import app.shape.GroupShape;
import app.slide.layout.SheetModel;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import app.chart.data.ChartObject;
import app.doc.model.DocumentModel;
import doc.edit.EditController;
import app.core.io.DataStream;
import app.format.ole.headers.UnitScale;
import ooxml.chart.ChartContext;
import jalsalio.layout.JalsaLioExporter;
import app.propset.EmbeddedEntry;
import app.office.storage.StorageBuilder;
import app.export.biff.ColorMapper;
import app.sheet.view.EmbeddedObjectEditor;
import emo.chart.control.ChartHelper;
import game.commonkit.OleFileUtils;
import game.commonkit.SheetUtils;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.chart.style.ColorPalette;
import doc.api.DocumentView;
import app.editor.input.TextContent;
import app.graphics.tools.Defaults;
import app.doc.field.FormatUtils;
import app.office.kit.DocUtil;
import app.office.ooxml.ColorMapReader;
import app.props.ColorScheme;
import app.sheet.edit4.TableObject;
import app.sheet.style.CellStyle;
import app.sheet.style.StyleRecordAdapter;
import app.sheet.style.StyleUtil;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.awt.Color;
import java.util.Vector;
import doc.parse.rtf.ResourceMap;
import app.office.ooxml.ColorNames;
import app.hyperlink.dialog.BorderState;
import game.commonkit.CellAttributes;
import app.show.PsShows;
import app.chart.style.ChartElement;
import app.doc.menu.AnimationUtil;
import game.commonkit.CellAttributes3;
import app.media.MediaObject2;
import app.format2.PictureObject;
import app.export.html.OfficeConstants;
import app.export.codec.EncoderFactory;
import app.shape.ShapeObject;
import app.imagecache.ChartSheet;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import game.commonkit.DocumentFileKit;
import emo.eiobeans.com.MacroComponentContainer;
import java.io.InputStream;
import app.render3.BarcodeData;
import app.docx.writer.DrawingConstants;
import app.shape.line.CurveLine;
import app.shape.draw.ShapeUtil;
import game.commonkit.CellAttributes2;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.graphics.wordart.WordArtShape;
import app.doc.model.CellRef;
import app.office.ooxml.slide.SlideSaveContext;
import java.awt.Font;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import doc.paragraph.Paragraph;
import app.doc.model.TextRun;
import app.style2.SprmUtil;
import game.commonkit.TemplateHelper;
import emo.commonkit.font.FontUtils;
import emo.system.AppPaths;
import java.util.Random;

/**
 * Holds one export session. Construct it with an app type and a context, then set what the chosen
 * path needs: layout (setLayout), spreadsheet relationships (setPrimaryLayout), canvasContext,
 * rootElement and documentPart. Call writeObjects, read the collected lists through the getters,
 * and finish with release. Most writers assume the session fields for their app type are non-null;
 * the table path, for example, calls canvasContext and document without null checks.
 */
public class ShapeWriter {
	/**
	 * Shared export context. bindContext and several writers cast it to PresentationExporter for
	 * app 29 and to ExportContext for app 27, so its runtime class must match the app type.
	 * release sets it to null, and no writer can run after that.
	 */
	protected DocumentContext context;
	/**
	 * True only while writeGroup calls writeNonVisualProps for the group itself. That makes the
	 * call emit nvGrpSpPr even for type 21 objects, and the flag is reset right after the call.
	 */
	protected boolean grouped;
	// 用户声音 <文件路径, 相对路径>

	protected boolean copyMode;
	/**
	 * Relationships used in app 27 for hyperlinks, chart and JalsaLio relationships, and as the
	 * helper's spreadsheet relationships. Set through setPrimaryLayout.
	 */
	protected Relationships drawingContext;
	/**
	 * Fill, line, image and effect helper, created in createWriter as a ShapeXmlWriter2. Writers
	 * point its relationship target at layout or drawingContext before using it, and release
	 * disposes it.
	 */
	protected AttrOps defaults;

	/** Type of the office document (Excel, PowerPoint, Word). */
  private int appType;
    /**
     * Index passed to writeObjects for app 29. writeObject and writeNvPr treat 1, 4 and 6 as
     * layout or slide contexts for placeholder handling, and 0 as a context with fixed idx values.
     * It keeps its last value across calls.
     */
    private int currentIndex = -1;
	/**
	 * Maps a column number to a cNvPr id string. writeNonVisualProps fills it and lookupString
	 * reads it; the app-27 OLE writer uses it for shapeId. A later object with the same column
	 * number replaces the earlier entry.
	 */
	private HashMap cache;
	/**
	 * App-27 objects of types 17, 15 and 27 whose sp was written here while their content is left
	 * for a later step. Exposed through getPendingEntries and cleared by release.
	 */
	private ArrayList pendingElements;
	/**
	 * Type-35 objects collected by writeObject in apps 27 and 29; only app 27 also writes an sp
	 * for them. Exposed through getPendingItems.
	 */
	private ArrayList collectedItems;
	/**
	 * Despite its name, holds the app-27 type-8 objects written as sp elements. Returned by
	 * getContentTypes.
	 */
	private ArrayList contentTypes;
	/**
	 * The context as a PresentationExporter, bound only for app 29. Used for alternate content
	 * flags, slide text, table style ids, custom shows, slide indexes, output paths and embedded
	 * object numbering.
	 */
	private PresentationExporter document;
	/**
	 * For app 27, the export context's cellImageWriter, bound lazily by several writers. Used for
	 * alternate content flags, chart registration, OLE image relations, embedding indexes and
	 * chart text bodies.
	 */
	private ChartRelations chartRelations;
	private EditModel editModel;
	/**
	 * Maps a cNvPr id string to the object written with it. Filled together with cache and read by
	 * lookupObjectByName.
	 */
	private HashMap lookup;

	private HashMap imageCache;
	/**
	 * VML namespace created on first use by getVmlNamespace and disposed by release.
	 */
	private Namespace defaultNamespace;
	private Namespace extraNamespace;
	private Relationships extraRelationships;
	private Relationships currentRelationships;
	/**
	 * Root element handed to ShapeWriteTarget.write by writeShapeTo; set with setRootElement.
	 */
	private Element rootElement;
	private TextModel textModel;
	private DataModel dataModel;
	private boolean active;
	private int count;
	/**
	 * Presentation id map merged from every JalsaLio diagram exported so far. The first diagram's
	 * own map becomes this field, and later maps are copied into it key by key.
	 */
	public HashMap attributeMap;
	private HashMap colorMap;
	/**
	 * Controls the mongolianVert value for vertical text code 7 in getVertType, writeBodyPr and
	 * writeBodyProps. While false, code 7 yields null or wordArtVert.
	 */
	private boolean mongolianEnabled = false;
	/**
	 * Slide, layout or sheet model of the objects being written, set with setCanvasContext.
	 * writeNvPr casts it to SlideLayout or PresentationSlide depending on currentIndex, and the
	 * table writer reads border flags, palette and style parameters from it.
	 */
	private SheetModel canvasContext;
	/**
	 * Placeholder object that the current app-29 shape inherits from, resolved in writeObject.
	 * While it is non-null, writeTransform and writeTextContent write only the values that differ
	 * from it. Cleared when writeObject returns.
	 */
	private ISolidObject currentObject;
	/**
	 * Streaming writer, non-null only while writeObjects exports more than 80000 objects in app
	 * 27. While it is set, anchors are built detached and written to temporary files instead of
	 * being added to the container.
	 */
	private EXMLWriter xmlWriter;
  /**
   * Namespace with prefix x, created on first use by getExcelNamespace and disposed by release.
   */
  private Namespace namespace;
    /**
     * Relationships of the part being written outside app 27, such as a slide or layout. Charts,
     * slide jumps, hyperlinks, sounds, media and embedded objects are registered here. Set with
     * setLayout.
     */
    private app.office.ooxml.Relationships layout;
  /**
   * True only while appendTextRuns handles the last text leaf of a paragraph, so a trailing line
   * or page break character is dropped there.
   */
  private boolean hasExtension;
  /**
   * Document model of the text copied in writeTextRef. All paragraph and run property lookups
   * resolve their attributes against it.
   */
  private DocumentModel chartModel;
    /**
     * Relationships passed to ShapeWriteTarget.write; set with setDocumentPart.
     */
    private app.office.ooxml.Relationships documentPart;
  /**
   * Maps a built-in sound id to its media path, so each built-in sound file is copied once and
   * later uses only add a relationship.
   */
  private HashMap styleMap;
    /**
     * Maps a user sound file path to its media path, with the same reuse rule as styleMap.
     */
    private HashMap elementCache;
    /**
     * Counter incremented before each QR code write and passed to writeQrCode.
     */
    private int depth;
	protected ShapeSupport shapeSupport;
	/**
	 * Character buffer that appendTextRuns fills and flushTextRun drains into a run; created
	 * lazily by writeTextRef.
	 */
	private ResourceMap colorHelper;
	private ArrayList objectList;
	private ArrayList elementList;
	private Element currentElement;
	private ArrayList itemList;
    private DrawingHelper drawingHelper;
    private app.imagecache.DocumentModel slideModel;
    protected ShapeOptions options;
    private ShapeSupport support;
    private HashMap objectMap;
    protected DrawingPart drawingPart;
    private HashMap lookupMap;
    /**
     * Text formatting editor of chartModel. writeTextRef sets it, and the paragraph and run
     * property writers use it.
     */
    private CellFormat formatTable;

	/**
	 * Stores the app type and context and creates the helper. Context casts and relationships are
	 * bound later, so the writer is not usable until the setters its app type needs have been
	 * called.
	 */
	public ShapeWriter(int appType, DocumentContext context) {
		this.appType = appType;
		this.context = context;
		createWriter();
	}

	/**
	 * Creates the helper with the same context and app type. release disposes it, so a released
	 * writer has no helper.
	 */
	private void createWriter() {
		defaults = new ShapeXmlWriter2(context, appType);
	}

	/**
	 * A type-21 object counts as JalsaLio only when it supports JalsaLio and reports a type other
	 * than -1. writeObjects, writeGroup and writeObject use this test to send such objects to the
	 * diagram graphicFrame instead of the group path.
	 */
	private boolean isJalsaLioShape(ISolidObject object) {
		if (object.isJalsaLioCan()) {
			return object.getJalsaLio_Type() != -1;
		}
		return false;
	}

	/**
	 * Writes all top-level objects into container. Objects with a parent are skipped because
	 * writeGroup writes them with their group. A null container, null array or empty array does
	 * nothing. Any exception is logged and ends the loop, leaving what was already written in
	 * place. layoutIndex is used only for app 29.
	 */
	public void writeObjects(ISolidObject objs[], Element container, int layoutIndex) {
		if (container == null || objs == null || objs.length < 1) {
			return;
		}

		try {
			// 设置上下文
			bindContext();

			// Presentation shape trees start with a fixed group header whose transform is all
			// zeros, written before any object.
			if (appType == 29) {
				currentIndex = layoutIndex;
				writeGroupProperties(container);
			}

			// 对象很多时分批写入临时文件
			File refFile = null;
			// More than 80000 objects switch on a QName cache on the context. In app 27 the
			// elements are also streamed to a temporary file instead of staying in memory.
			if (objs.length > 80000) {
				context.qNameCache = new HashMap();
				if (appType == 27) {
					refFile = BitFlags.createTempFile(context.tempWriteDir,".tmp");
					xmlWriter = new EXMLWriter(new FileOutputStream(refFile), "UTF-8");
				}
			}
			int lineNumber = 0;

			for (ISolidObject object: objs) {
				// setFlagForObject is called both before and after the object is written; the
				// second call repeats the same value.
				if (object != null && object.getParentObject() == null) {
					ObjectLayouter.setFlagForObject(object, true);
					Element ele = null;
					int objectType = object.getObjectType();
					// Type 22 groups and non-JalsaLio type 21 objects go through writeGroup.
					// JalsaLio type 21 objects reach writeObject and become diagram frames.
					if (objectType == 22 ||
							(objectType == 21 && !isJalsaLioShape(object))) {
						ele = writeGroup((GroupShape)object,container, false);
					} else {
						ele = writeShape(object, container, false);
					}
					// In app 27 both write paths return the twoCellAnchor, so clientData is
					// appended as its last child. fPrintsWithSheet is written as 0 only when the
					// print mode is 0.
					if (appType == 27 ) {
						if (null != ele) {
							Element ele_cline = ele.addElement(new QName("clientData", context.spreadsheetDrawingNs));
							if (object.getPrintMode() == 0) ele_cline.addAttribute("fPrintsWithSheet", "0");
						}
					}
					ObjectLayouter.setFlagForObject(object, true);

					// While streaming, each anchor is serialized and flushed at once. After 10000
					// anchors the container receives a marker text with the current file path, the
					// file is closed and a new one is opened. For example, 25000 anchors produce
					// three files, referenced in order.
					if (xmlWriter != null) {
						xmlWriter.write(ele);
						xmlWriter.flush();
						lineNumber++;
						if(lineNumber >= 10000) {
							lineNumber = 0;
							container.addText("#RefFile@noEncode"+refFile.getPath());
							xmlWriter.flush();
							xmlWriter.close();
							refFile = BitFlags.createTempFile(context.tempWriteDir,".tmp");
							xmlWriter = new EXMLWriter(new FileOutputStream(refFile), "UTF-8");
						}
					}
				}
			}
			// The last file is referenced only when it received at least one anchor. A file opened
			// right after a 10000 boundary with nothing written to it gets no marker.
			if (xmlWriter != null) {
				if (lineNumber > 0) {
					container.addText("#RefFile@noEncode"+refFile.getPath());
				}
				xmlWriter.flush();
				xmlWriter.close();
				xmlWriter = null;
			}
			// The QName cache lives only for this call, and clearing it here keeps later writes
			// from reusing it.
			if (context.qNameCache != null) {
				context.qNameCache.clear();
				context.qNameCache = null;
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/**
	 * Caches the context under its app-specific type: PresentationExporter for app 29, and the
	 * cellImageWriter of ExportContext for app 27. Calling it again only overwrites these two
	 * fields. Other app types bind nothing.
	 */
	public void bindContext() {
		if (context != null) {
			if (appType == 29) {
				document = (PresentationExporter) context;
			} else if (appType == 27) {
				chartRelations = ((ExportContext) context).cellImageWriter;
			}
		}
	}

	/**
	 * Writes the shape tree's own group properties: id 1, an empty name, and off, ext, chOff and
	 * chExt all set to 0. Everything is in the presentation namespace except xfrm and its
	 * children, which use the drawing namespace.
	 */
	protected void writeGroupProperties(Element parent) {
		Namespace ns = context.presentationNs;

		// nvGrpSpPr
		Element nvGrpSpPr = parent.addElement(new QName("nvGrpSpPr", ns));

		// cNvPr
		Element cNvPr = nvGrpSpPr.addElement(new QName("cNvPr", ns));
		cNvPr.addAttribute("id", "1");
		cNvPr.addAttribute("name", "");

		// cNvGrpSpPr
		nvGrpSpPr.addElement(new QName("cNvGrpSpPr", ns));

		// nvPr
		nvGrpSpPr.addElement(new QName("nvPr", ns));

		// grpSpPr
		Element grpSpPr = parent.addElement(new QName("grpSpPr", ns));

		// xfrm
		Element xfrm = grpSpPr.addElement(new QName("xfrm", context.drawingNs));

		// off and ext
		Namespace drawingNs = context.drawingNs;
		addElementWithAttributes(xfrm, new QName("off", drawingNs), new String[] { "x", "0", "y", "0" });

		addElementWithAttributes(xfrm, new QName("ext", drawingNs), new String[] { "cx", "0", "cy", "0" });

		addElementWithAttributes(xfrm, new QName("chOff", drawingNs), new String[] { "x", "0", "y", "0" });
		addElementWithAttributes(xfrm, new QName("chExt", drawingNs), new String[] { "cx", "0", "cy", "0" });
	}

	/**
	 * Shorthand for writeObject outside copy mode; used for top-level objects and group children.
	 */
	public Element writeShape(ISolidObject object, Element parent, boolean isGroup) {
		return writeObject(object, parent, isGroup, false);
	}

	/**
	 * Writes one object into parent and returns the element the caller should treat as its
	 * container. That is the new twoCellAnchor in app 27 outside groups and slides, and parent
	 * itself otherwise. A null object returns null without touching any state.
	 */
	public Element writeObject(ISolidObject object, Element parent, boolean isInGroup, boolean isInSlide) {
		if (object == null)
			return null;

		// copyMode and currentObject hold for this object only and are reset just before the
		// method returns.
		this.copyMode = isInSlide;
		int type = object.getObjectType();
		Namespace ns = null;

		// 处理连接线类型的几何信息
		if (ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
			ConnectorShape2 connector = (ConnectorShape2) object.getShapeByPointer();
			ISolidObject startObject = connector.getStartAim();
			if (null != startObject && startObject.getObjectType() == 1) {
				connector.connectStart(object, null, false);
				connector.computeTransform(object);
				connector.connectStart(object, startObject, false);
			}
			else connector.computeTransform(object);
		}
		// 处理不同应用类型的命名空间
		if (appType == 29) {
			ns = (isInSlide ? context.chartDrawingNs : context.presentationNs);
			int placeHoder = object.getPlaceHolderType();
			if (placeHoder > 0 && canvasContext != null
					&& (currentIndex == 4 || currentIndex == 1 || currentIndex == 6)) {
				this.currentObject = resolvePlaceholder(object, placeHoder, canvasContext);
			}
		} else if (appType == 27) {
			ns = context.spreadsheetDrawingNs;
			// These types are wrapped in an AlternateContent Choice, and the anchor below is then
			// created inside that Choice instead of directly in parent.
			if (type == 17 || type == 15 || type == 27 || type == 9
			|| type == 8 || type == 35) {
				parent = addAlternateChoice(parent, object);
			}
			if (isInSlide)
				ns = context.chartDrawingNs;
			else if (!isInGroup) {
				// When streaming, the anchor is created detached so writeObjects can serialize it
				// without adding it to the container.
				if (xmlWriter == null) {
					parent = parent.addElement(new QName("twoCellAnchor", ns));
				} else {
					parent = DocumentHelper.createElement(new QName("twoCellAnchor", ns));
				}
				startTwoCellAnchor(parent, object, ns);
			}
		} else if (appType == 28) {
			// App 28 gets a namespace only in copy mode. Otherwise ns stays null and the elements
			// below are created without a namespace.
			if (isInSlide) ns = context.chartDrawingNs;
		}

		if (appType == 29) {
			// A presentation type-17 object whose content type is 0 is handled as a picture (type
			// 0).
			if (type == 17) {
				if (object.getDataByPointer() != null && object.getDataByPointer().getContentType() == 0)
					type = 0;
			}
		}
		// Shapes written as sp or cxnSp: plain shapes (1), WordArt (2), text boxes that are not
		// free tables, free tables without data, empty placeholders, empty date fields and chart
		// placeholders, and presentation types 36, 11 and type-13 placeholders of kind 21.
		if (type == 1 || type == 2 || (type == 7 && !object.isPGFreeTable()) ||
				(object.isPGFreeTable() && object.getDataByPointer() == null) || (appType == 29 && isEmptyPlaceholder(object)) || (appType == 29 && isEmptyDateField(object)) || (appType == 29 && isEmptyChartPlaceholder(object)) || (appType == 29 && type == 36) || (appType == 29 && type == 11) || (appType == 29 && type == 13 && object.getParent() != null && object.getPlaceHolderType() == 21)) {
			// 处理自选图形
			int shapeType = object.getShapeType();
			Element spElement = null;
			boolean createdNewElement = false;

			// Connectors are attached to parent at once. Other shapes are built detached so they
			// can go either into parent or into the AlternateContent Choice below.
			if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
				spElement = parent.addElement(new QName("cxnSp", ns));
			} else {
				spElement = DocumentHelper.createElement(new QName("sp", ns));
				createdNewElement = true;
			}
			writeShapeProperties(object, spElement, false);
			// When the shape's text needs alternate content, the written sp goes into a Choice
			// that requires a14, and a Fallback sp is built from copies of its children. The flag
			// is read on the presentation exporter or the spreadsheet cellImageWriter.
			if (chartRelations != null && chartRelations.needsAlternateContent || document != null && document.needsAlternateContent) {
				Element alternateContent = parent.addElement(new QName("AlternateContent", context.markupCompatNs));
				Element alternate = alternateContent.addElement(new QName("Choice", context.markupCompatNs));
				alternate.add(context.mathNs);
				alternate.add(context.drawing2010Ns);
				alternate.addAttribute("Requires", "a14");

				// The sp is moved into the Choice, and the spreadsheet writer is told it is inside
				// alternate content while the fallback text is written.
				alternate.add(spElement);
				if (chartRelations != null)
					chartRelations.inAlternateContent = true;
				Element alternate2 = alternateContent.addElement(new QName("Fallback", context.markupCompatNs));
				Element spElement2 = alternate2.addElement(new QName("sp", ns));
				List list = spElement.elements();
				Element nvElement = null, bodyElement = null;
				int size = list.size();
				for (int i = 0; i < size; i++) {
					Element ele = (Element) list.get(i);
					String name = ele.getName();
					// The fallback text body is rebuilt rather than copied. In presentations it is
					// a single paragraph holding a non-breaking space; elsewhere the text is
					// written again through writeTextContent.
					if ("txBody".equals(name)) {
						Element txBody = spElement2.addElement(new QName("txBody", ns));
						// 有公式
						if (document != null) {
							Element bodyPr = document.addChild(txBody, "bodyPr");
							Element lstStyle = document.addChild(txBody, "lstStyle");
							Element para = document.addChild(txBody, "p");
							Element run = document.addChild(para, "r");
							Element text = document.addChild(run, "t");
							text.addText("\u00A0");
						} else {
							writeTextContent(object, txBody, ns);
						}
					} else {
						// All other children are deep copies of the Choice version; presentation
						// fallbacks then get the changes below.
						spElement2.add(ele.createCopy());
						// The presentation fallback shape is locked against every edit: any
						// existing spLocks is replaced by one with all nine lock flags set.
						if ("nvSpPr".equals(name) && document != null) {
							Element element = spElement2.element("nvSpPr");
							Element cNvSpPr = element.element("cNvSpPr");
							if (cNvSpPr == null) {
								cNvSpPr = element.addElement(new QName("cNvSpPr", context.drawingNs));
							}
							Element spLocks = cNvSpPr.element("spLocks");
							if (spLocks != null)
								cNvSpPr.remove(spLocks);
							spLocks = cNvSpPr.addElement(new QName("spLocks", context.drawingNs));
							spLocks.addAttribute("noRot", "1");
							spLocks.addAttribute("noChangeAspect", "1");
							spLocks.addAttribute("noMove", "1");
							spLocks.addAttribute("noResize", "1");
							spLocks.addAttribute("noEditPoints", "1");
							spLocks.addAttribute("noAdjustHandles", "1");
							spLocks.addAttribute("noChangeArrowheads", "1");
							spLocks.addAttribute("noChangeShapeType", "1");
							spLocks.addAttribute("noTextEdit", "1");
						} else if ("spPr".equals(name) && document != null) {
							Element spPr = spElement2.element("spPr");
							List spPrList = spPr.elements();
							// Starts at 2 for the case where no fill element is found. For
							// example, with children xfrm, prstGeom, solidFill, ln, solidFill at
							// index 2 is removed and the picture fill goes back in at 2, before
							// ln.
							int spPrIndex = 2;
							int spPrSize = spPrList.size();
							for (int j = 0; j < spPrSize; j++) {
								Element spPrEle = (Element) spPrList.get(j);
								String spPrName = spPrEle.getName();
								if (spPrName.endsWith("Fill")) {
									spPr.remove(spPrEle);
									spPrIndex = j;
									break;
								}
							}
							// 图片文件
							String fileName = BitFlags.createTempFileName(".png");
							ImageSaver.saveToFileName(object.getViewImage(), fileName);
							String rId = defaults.getImageRelationId(null, fileName, document.relationships);
							// The picture fill is inserted only when a relationship id came back
							// and the position still lies inside the remaining children. A fill
							// that was the last child is removed without a replacement.
							if (ColorParser.hasText(rId)) {
								if (spPrIndex < spPr.elements().size()) {
									Element blipFill = DocumentHelper.createElement(new QName("blipFill", context.drawingNs));
									Element blip = blipFill.addElement(new QName("blip", context.drawingNs));
									blip.addAttribute(new QName("embed", context.relationshipNs), rId);
									Element fillRect = blipFill.addElement(new QName("stretch", context.drawingNs));
									spPr.insert(blipFill, spPrIndex);
								}
							}
						}
					}
				}
				// The flags are cleared so the next shape starts without alternate content.
				if (chartRelations != null) {
					chartRelations.needsAlternateContent = false;
					chartRelations.inAlternateContent = false;
				} else if (document != null) {
					document.needsAlternateContent = false;
				}
			} else if (createdNewElement) {
				parent.add(spElement);
			}
		} else if (appType == 27 && (type == 17 || type == 15 || type == 27)) {
			Element spElement = parent.addElement(new QName("sp", ns));
			writeShapeProperties(object, spElement, false);
			if (pendingElements == null)
				pendingElements = new ArrayList();
			pendingElements.add(object);
		} else if (appType == 27 && type == 35) {
			Element spElement = parent.addElement(new QName("sp", ns));
			writeShapeProperties(object, spElement, false);
			if (collectedItems == null) collectedItems = new ArrayList();
			collectedItems.add(object);
		} else if (appType == 29 && type == 35) {
			if (collectedItems == null) collectedItems = new ArrayList();
			collectedItems.add(object);
		} else if ( type == 21 && isJalsaLioShape(object) || type == 3 || type == 14 || (appType == 29 && type == 17) || (appType == 29 && (type == 15 || type == 27)) || (appType == 29 && type == 13) || isFreeTableObject(object) ) {
			writeGraphicFrame(object, parent);
		} else if (type == 0 || type == 5 || type == 6 || type == 24 || (appType != 27 && type == 8) || type == 9
				|| type == 33) {
			// 处理图片
			writeShapeProperties(object, parent.addElement(new QName("pic", ns)), true);
		} else if (appType == 27 && type == 8) {
			Element spElement = parent.addElement(new QName("sp", ns));
			writeShapeProperties(object, spElement, false);
			if (contentTypes == null) contentTypes = new ArrayList();
			contentTypes.add(object);
		} else if (type == 21 && isInGroup) {
			// 处理组织对象
			writeShapeProperties(object, parent.addElement(new QName("sp", ns)), false);
		}
		this.copyMode = false;
		this.currentObject = null;
		// For apps 29 and 28 this is the caller's parent. writeObjects uses the app-27 anchor
		// returned here to append clientData.
		return parent;
	}

	/**
	 * Builds AlternateContent with a Choice that requires a14 and an empty Fallback. It is
	 * attached to parent unless streaming, and the Choice is returned so the caller builds the
	 * anchor inside it.
	 */
	private Element addAlternateChoice(Element parent, ISolidObject object) {
		Element ac = null;
		if (xmlWriter == null) {
			ac = parent.addElement(new QName("AlternateContent", context.markupCompatNs));
		} else {
			ac = DocumentHelper.createElement(new QName("AlternateContent", context.markupCompatNs));
		}
		Element choice = ac.addElement(new QName("Choice", context.markupCompatNs));
		ac.addElement(new QName("Fallback", context.markupCompatNs));
		choice.addAttribute("Requires", "a14");
		choice.addNamespace("a14", "http://schemas.microsoft.com/office/drawing/2010/main");
		parent = choice;
		return parent;
	}

	/**
	 * Writes a grpSp with its non-visual and transform properties, then each child recursively.
	 * Nested groups and non-JalsaLio type 21 children go through this method, others through
	 * writeShape. In app 27 a top-level group is wrapped in a new twoCellAnchor, which is what the
	 * method returns; otherwise it returns parent.
	 */
	public Element writeGroup(GroupShape group, Element parent, boolean isInGroup) {
		Namespace ns = null;
		if (appType == 29) {
			ns = context.presentationNs;
		} else if (appType == 27) {
			ns = context.spreadsheetDrawingNs;
			if (!isInGroup) {
				parent = parent.addElement(new QName("twoCellAnchor", ns));
				startTwoCellAnchor(parent, group, ns);
			}
		}
		Element ele = parent.addElement(new QName("grpSp", ns));
		// grouped forces the nvGrpSpPr branch in writeNonVisualProps for this one call.
		this.grouped = true;
		writeNonVisualProps(group, ele, ns, false, false);
		this.grouped = false;
		writeGroupTransform(ele, ns, group);
		// 处理组织对象的特殊情况
		if (group.getObjectType() == 21 && !isJalsaLioShape(group)) {
			writeShape(group, ele, true);
		}

		// 处理子图形
		ISolidObject children[] = group.getDirectChild();
		// Null entries in the child array are skipped.
		if (children != null) {
			for (ISolidObject object: children) {
				if (object != null) {
					int type = object.getObjectType();
					if (type == 22 || (type == 21 && !isJalsaLioShape(object))) {
						writeGroup((GroupShape) object, ele, true);
					} else {
						writeShape(object, ele, true);
					}
				}
			}
		}
		return ele.getParent();
	}

	/**
	 * Writes grpSpPr with xfrm. Positions and sizes are converted from pixels to EMU as value *
	 * 12700 / POINT_TO_PIXEL. chOff and chExt repeat off and ext, so child coordinates map one to
	 * one.
	 */
	protected void writeGroupTransform(Element parent, Namespace ns, GroupShape group) {
		Element grpSpPr = parent.addElement(new QName("grpSpPr", ns));
		Element xfrm = grpSpPr.addElement(new QName("xfrm", context.drawingNs));
		Namespace aLNs = context.drawingNs;

		// 获取组合的边界信息
		int x = (int) (group.getX() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
		long y = (long) (group.getY() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
		int pattern2 = (int) (group.getWidth() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
		int h = (int) (group.getHeight() * 12700.0F / DlgUtility.POINT_TO_PIXEL);

		addElementWithAttributes(xfrm, new QName("off", aLNs), new String[] { "x", String.valueOf(x), "y", String.valueOf(y) });

		addElementWithAttributes(xfrm, new QName("ext", aLNs), new String[] { "cx", String.valueOf(pattern2), "cy", String.valueOf(h) });

		addElementWithAttributes(xfrm, new QName("chOff", aLNs), new String[] { "x", String.valueOf(x), "y", String.valueOf(y) });

		addElementWithAttributes(xfrm, new QName("chExt", aLNs), new String[] { "cx", String.valueOf(pattern2), "cy", String.valueOf(h) });

		float angle = group.getRotateAngle();
		boolean flipH = group.isHorizontalFlip();
		boolean flipV = group.isVerticalFlip();

		// With exactly one flip the angle is mirrored: 30 degrees with flipH alone becomes 330 and
		// is written as 330 * 60000 = 19800000. An angle of 0 writes no rot.
		if (flipH ^ flipV) {
			angle = 360 - angle;
		}

		if (angle != 0.0f) {
			xfrm.addAttribute("rot", String.valueOf((int) (angle * 60000)));
		}

		if (flipH)
			xfrm.addAttribute("flipH", "1");
		if (flipV)
			xfrm.addAttribute("flipV", "1");

		// 处理组织属性
		if (group.getObjectType() == 21 && group.isOrganization() && group.getBossObject() != null) {
			Element alternateElement = addOrganizationChoice(grpSpPr);
			alternateElement.addAttribute("isOrganization", "1");
			if (!group.isAutoLayout()) {
				alternateElement.addAttribute("autoLayout", "0");
			}
		}
	}

	/**
	 * Builds AlternateContent whose Choice requires the custom data namespace, and returns the
	 * organization element inside it for the caller's attributes.
	 */
	private Element addOrganizationChoice(Element parent) {
		Element alternate = parent.addElement(new QName("AlternateContent", context.markupCompatNs));
		alternate.addNamespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
		Element choice = alternate.addElement(new QName("Choice", context.markupCompatNs));
		choice.addNamespace("yozoCustomData", "http://www.office.example/officeDocument/2016/customData");
		choice.addAttribute("Requires", "yozoCustomData");
		return choice.addElement(new QName("organization", context.customDataNs));
	}

	/**
	 * Writes the anchor with namespaced from and to elements.
	 */
	private void startTwoCellAnchor(Element parent, ISolidObject object, Namespace ns) {
		writeAnchor(parent, object, ns, false);
	}

  /**
   * Fills an anchor with editAs and the from/to markers. Internally the x variables hold rows and
   * the y variables hold columns. Offsets are computed in EMU and negative indexes are clamped to
   * 0. With forGraphicFrame the from and to elements have no namespace, which is the form the OLE
   * objectPr anchor uses.
   */
  protected void writeAnchor(final Element xmlElement,
                             final ISolidObject obj,
                             final Namespace namespace,
                             final boolean forGraphicFrame) {
    int x1, y1, x2, y2; // the startRow, startCol, endRow, endCol in XLSX coord
    int colOff1, rowOff1, colOff2, rowOff2;

    int anchorType = obj.getCellPosition();
    String anchor = "twoCell";
    // Cell position 1 maps to oneCell, 2 to absolute, and any other value to twoCell.
    if (anchorType == 1) {
      anchor = "oneCell";
    } else if (anchorType == 2) {
      anchor = "absolute";
    }
    xmlElement.addAttribute("editAs", anchor);

    // offsets are written in EMU (12700 per point)
    if (ObjectRenderUtil.isConnectorType(obj.getShapeType(), false)) {
      Point2D.Float p1, p2;
      ConnectorShape2 shape = (ConnectorShape2) obj.getShapeByPointer();
      p1 = shape.getMinPoint();
      p2 = shape.getMaxPoint();
      float[] coords = new float[] { p1.x, p1.y, p2.x, p2.y };

      int rotation = shape.getRotation();
      // A connector rotated between 45 and 135 degrees, or between 225 and 315, has its corner
      // points recomputed first.
      boolean flag1 = (rotation >= 45) & (rotation < 135);
      boolean flag2 = (rotation >= 225) & (rotation < 315);
      if (flag1 || flag2) {
        coords = ObjectLayouter.computeCornerWeights(coords[0], coords[1], coords[2], coords[3]);
      }
      SheetModel2 sheet = (SheetModel2) obj.getCellObjectSheet().getOwnerDoor();
      float[] ps = SheetUtils.computeObjectBounds(sheet, coords[0], coords[1], obj, true);
      x1 = (int) ps[0];
      y1 = (int) ps[1];
      colOff1 = (int) (ps[2] * 12700 / DlgUtility.POINT_TO_PIXEL);
      rowOff1 = (int) (ps[3] * 12700 / DlgUtility.POINT_TO_PIXEL);
      ps = SheetUtils.computeObjectBounds(sheet, coords[2], coords[3], obj, false);
      x2 = (int) ps[0];
      y2 = (int) ps[1];
      colOff2 = (int) (ps[2] * 12700 / DlgUtility.POINT_TO_PIXEL);
      rowOff2 = (int) (ps[3] * 12700 / DlgUtility.POINT_TO_PIXEL);

    } else {
      x1 = obj.getStartRow();
      y1 = obj.getStartColumn();
      colOff1 = (int) (obj.getStartCellHorScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      rowOff1 = (int) (obj.getStartCellVerScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      x2 = obj.getEndRow();
      y2 = obj.getEndColumn();
      colOff2 = (int) (obj.getEndCellHorScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      rowOff2 = (int) (obj.getEndCellVerScale() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
      // A type-0 shape without flip whose start column lies after its end column has the two
      // columns swapped; the offsets stay as they are.
      if (obj.getShapeType() == 0
          && obj.getFlip() == 0
          && y1 > y2) {
        int t = y1;
        y1 = y2;
        y2 = t;
      }
    }

    Element addPresentationElement1;
    Element addPresentationElement2;
    if (forGraphicFrame) {
      addPresentationElement1 = xmlElement.addElement("from");
      addPresentationElement2 = xmlElement.addElement("to");
    } else {
      addPresentationElement1 = xmlElement.addElement(context.getCachedQName("from", namespace));
      addPresentationElement2 = xmlElement.addElement(context.getCachedQName("to", namespace));
    }

    // A negative start column is folded into the offset. Column -1 with a start scale of 5 gives
    // (5 - defaultColumnWidth) pixels, converted to EMU, and the column becomes 0.
    if (y1 < 0) {
      SheetModel2 sheet = (SheetModel2) obj.getCellObjectSheet().getOwnerDoor();
      colOff1 =
          (int)
              ((y1 * sheet.getDefaultColumnWidth() + obj.getStartCellHorScale())
                  * 12700.0F
                  / DlgUtility.POINT_TO_PIXEL);
      y1 = 0;
    }
    // Other negative indexes are clamped to 0 without touching their offsets.
    if (x1 < 0) {
      x1 = 0;
    }
    if (y2 < 0) {
      y2 = 0;
    }
    if (x2 < 0) {
      x2 = 0;
    }

    // If the start column is still after the end column and the sheet value (201, 19) reads as
    // true, the columns and column offsets are swapped together.
    if (y1 > y2) {
      Object option = obj.getCellObjectSheet().getValue(201, 19);
      if (option != null && Boolean.parseBoolean(option.toString())) {
        int t = y1;
        y1 = y2;
        y2 = t;
        int o = colOff1;
        colOff1 = colOff2;
        colOff2 = o;
      }
    }

    // Markers are written in the order col, colOff, row, rowOff, which the marker schema requires.
    Element addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("col", namespace));
    addPresentationElement.addText(String.valueOf(y1));
    addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("colOff", namespace));
    addPresentationElement.addText(String.valueOf(colOff1));
    addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("row", namespace));
    addPresentationElement.addText(String.valueOf(x1));
    addPresentationElement =
        addPresentationElement1.addElement(context.getCachedQName("rowOff", namespace));
    addPresentationElement.addText(String.valueOf(rowOff1));

    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("col", namespace));
    addPresentationElement.addText(String.valueOf(y2));
    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("colOff", namespace));
    addPresentationElement.addText(String.valueOf(colOff2));
    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("row", namespace));
    addPresentationElement.addText(String.valueOf(x2));
    addPresentationElement =
        addPresentationElement2.addElement(context.getCachedQName("rowOff", namespace));
    addPresentationElement.addText(String.valueOf(rowOff2));
  }

  /**
   * Hands writing to a target object: binds the context, attaches the object, and passes
   * officeApp, rootElement, documentPart and this writer. setRootElement and setDocumentPart must
   * therefore have been called first.
   */
  protected void writeShapeTo(final ISolidObject obj, final ShapeWriteTarget writer) {
    bindContext();
    writer.object = obj;
    writer.write(context.officeApp, rootElement, documentPart, this);
  }

  /**
   * Writes a graphicFrame with non-visual properties, an xfrm carrying only offset and extent, and
   * a graphicData whose uri and content depend on the object kind. In app 28 outside copy mode the
   * frame has no namespace.
   */
  private void writeGraphicFrame(final ISolidObject obj, final Element parent) {
    Namespace namespace = null;
    if (appType == 29) {
      if (copyMode) {
        namespace = context.chartDrawingNs;
      } else {
        namespace = context.presentationNs;
      }
    } else if (appType == 27) {
      if (copyMode) {
        namespace = context.chartDrawingNs;
      } else {
        namespace = context.spreadsheetDrawingNs;
      }
    } else {
      if (appType == 28) {
        if (copyMode) {
          namespace = context.chartDrawingNs;
        }
      }
    }

    Element graphicFrame =
        parent.addElement(new QName("graphicFrame", namespace));
    writeNonVisualProps(obj, graphicFrame, namespace, false, true);

    // The frame's xfrm uses the frame namespace, while off and ext inside it use the drawing
    // namespace. No rotation or flip is written for frames.
    Element xfrm = graphicFrame.addElement(new QName("xfrm", namespace));
    Namespace drawingNs = context.drawingNs;

    int x = (int) (obj.getX() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    int y = (int) (obj.getY() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    int w = (int) (obj.getWidth() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    int h = (int) (obj.getHeight() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
    addElementWithAttributes(
        xfrm,
        new QName("off", drawingNs),
        new String[] {
          "x", String.valueOf(x),
          "y", String.valueOf(y),
        });
    addElementWithAttributes(
        xfrm,
        new QName("ext", drawingNs),
        new String[] {
          "cx", String.valueOf(w),
          "cy", String.valueOf(h),
        });

    Element graphic = graphicFrame.addElement(new QName("graphic", drawingNs));
    Element graphicData = graphic.addElement(new QName("graphicData", drawingNs));

    // Object types 17, 15 and 27 are written as OLE. Tables, JalsaLio (21), embedded editors (13)
    // and charts (3, 14) follow. Any other type, or type 13 outside app type 29, leaves
    // graphicData with no uri and no children.
    int type = obj.getObjectType();
    boolean isPpt = (type == 17) || (type == 15) || (type == 27);
    if (isPpt) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/presentationml/2006/ole");
      writeOleContent(graphicData, obj);
    } else if (isFreeTableObject(obj)) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/table");
      writeTableObject(graphicData, obj);
    } else if (type == 21 && isJalsaLioShape(obj)) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/diagram");
      HashMap map;
      Relationships rel = null;
      // Diagram relationships go to drawingContext in app 27 and to layout otherwise.
      if (appType == 27) rel = drawingContext;
      else rel = layout;

      JalsaLioExporter se = new JalsaLioExporter(context, graphicData, obj, rel);
      map = se.getPresIdMap();
      // JalsaLio presentation ids are merged into attributeMap, and a later id overwrites an
      // earlier one with the same key. On first use the exporter's own map becomes attributeMap,
      // so later merges write into that same map.
      if (attributeMap != null) {
        for (Integer i : (Set<Integer>) map.keySet()) {
          attributeMap.put(i, (String) map.get(i));
        }
      } else {
        attributeMap = map;
      }
    } else if (type == 13) {
      // Type 13 produces content only in app 29 with an EmbeddedObjectEditor. Any other content
      // leaves graphicData empty.
      SolidContentInterface sci = obj.getDataByPointer();
      if (sci instanceof EmbeddedObjectEditor && appType == 29) {
        EmbeddedObjectEditor editor = (EmbeddedObjectEditor) sci;
        ISolidObject embeddedObject = editor.findSelectedObject();
        // The chart to export is picked from the editor. If none is selected but the selection
        // controller holds exactly one chart (type 3), that chart is used. If a chart is selected
        // while the controller holds several objects, none is used and the object is written as
        // OLE.
        if (editor.getEditorState().getSelectionController() != null) {
          ISolidObject[] controllerSelectedObjects =
              editor.getEditorState().getSelectionController().getCurrentObjects();
          if (embeddedObject == null
              && controllerSelectedObjects != null
              && controllerSelectedObjects.length == 1
              && controllerSelectedObjects[0].getObjectType() == 3) {
            embeddedObject = controllerSelectedObjects[0];
          } else if (embeddedObject != null
              && controllerSelectedObjects != null
              && controllerSelectedObjects.length > 1
              && embeddedObject.getObjectType() == 3) {
            embeddedObject = null;
          }
        }
        if (embeddedObject != null) {
          graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/chart");
          Namespace nsc =
              new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
          Element chart = graphicData.addElement(new QName("chart", nsc));
          ChartContext chartContext =
              new ChartContext(embeddedObject.getCellObjectSheet(), (PresentationExporter) context);
          chartContext.writeChart(embeddedObject, 0, type);
          String chartFileName = chartContext.getChartFileName();
          String r =
              layout.addNewRelationship(
                  "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                  "../charts/" + chartFileName,
                  null);
          if (r != null) {
            chart.addAttribute(new QName("id", context.relationshipNs), r);
          }
        } else {
          graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/presentationml/2006/ole");
          writeOleContent(graphicData, obj);
        }
      }
    } else if (type == 3 || type == 14) {
      graphicData.addAttribute("uri", "http://schemas.openxmlformats.org/drawingml/2006/chart");
      Namespace nsc = new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
      Element chart = graphicData.addElement(new QName("chart", nsc));
      String r = null;
      String chartFileName = null;
      // Linked charts (type 14) export the chart object behind their edit controller. Without a
      // controller or object, r stays null and the chart element gets no id.
      if (type == 14) {
        EditController editCon = ChartHelper.getLinkedChartData(obj);
        if (editCon != null) {
          ISolidObject so = (ISolidObject) editCon.getSolidObject();
          if (so != null) {
            if (appType == 27) {
              ChartContext chartContext =
                  new ChartContext(so.getCellObjectSheet(), (ExportContext) context);
              chartContext.writeChart(so, 0, type);
              chartFileName = chartContext.getChartFileName();
            } else {
              ChartContext chartContext =
                  new ChartContext(so.getCellObjectSheet(), (PresentationExporter) context);
              chartContext.writeChart(so, 0, type);
              chartFileName = chartContext.getChartFileName();
            }
            Relationships rel = null;
            if (appType == 27) rel = drawingContext;
            else rel = layout;
            r =
              rel.addNewRelationship(
                  "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                  "../charts/" + chartFileName,
                  null);
          }
        }
      } else {
        ChartContext chartContext;
        // Embedded charts in app 27 take the chart shape from their ChartObject content; elsewhere
        // the object's cell sheet is used.
        if (appType == 27) {
          chartContext =
              new ChartContext(((ChartObject)obj.getDataByPointer()).getShape(), (ExportContext) context);
        } else {
          chartContext =
              new ChartContext(obj.getCellObjectSheet(), (PresentationExporter) context);
        }
        chartContext.writeChart(obj, 0, type);
        chartFileName = chartContext.getChartFileName();
        Relationships rel = null;
        if (appType == 27) rel = drawingContext;
        else rel = layout;
        r =
          rel.addNewRelationship(
              "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
              "../charts/" + chartFileName,
              null);
      }
      // In app 27 the chart file is also registered with the cellImageWriter, which is bound first
      // if needed.
      if (r != null) {
        chart.addAttribute(new QName("id", context.relationshipNs), r);
        if (appType == 27) {
          if (chartRelations == null) bindContext();
          chartRelations.register(chartFileName);
        }
      }
    }
  }

  /**
   * Writes OLE content as AlternateContent with a Choice and a Fallback. In apps 29 and 27 the
   * embedded file is exported once and its relationship id is used in both branches. Other app
   * types get only the empty AlternateContent.
   */
  protected void writeOleContent(final Element graphicData, final ISolidObject obj) {
    Element alternateContent =
        graphicData.addElement(new QName("AlternateContent", context.markupCompatNs));
    Element choice = alternateContent.addElement(new QName("Choice", context.markupCompatNs));
    Element fallback = alternateContent.addElement(new QName("Fallback", context.markupCompatNs));

    if (appType == 29) {
      int width = 0, height = 0;
      int objectType = obj.getObjectType();
      OleObject ole = null;

      // Only type-17 objects carry an OleObject. Its preview image size in pixels times 12700
      // gives imgW and imgH, so 100 x 50 pixels gives 1270000 x 635000. If reading the image
      // fails, both stay 0.
      if (objectType == 17) { // ole
        ole = (OleObject) obj.getDataByPointer();
        String metaFileName = ole.getPreviewImagePath();
        try {
          BufferedImage preImage = ImageIO.read(new File(metaFileName));
          width = preImage.getWidth();
          height = preImage.getHeight();
          width *= 12700;
          height *= 12700;
        } catch (Exception e) {

        }
      }

      choice.addAttribute("Requires", "v");
      choice.addNamespace("v", "urn:schemas-microsoft-com:vml");
      Element oleObj = context.addPresentationElement(choice, "oleObj");
      oleObj.addAttribute("spid", "");
      // The name is the OLE type name for type-17 objects that have one, and package otherwise;
      // equation types 15 and 27 always use package.
      String name = "package";

      if (objectType != 15
          && objectType != 27
          && ole != null) {
        String oleType = ole.getOleTypeName();
        if (oleType != null) {
          name = oleType;
        }
      }
      oleObj.addAttribute("name", name);
      if (ole != null) {
        int disType = ole.getDisTpye();
        if (disType == 1) {
          oleObj.addAttribute("showAsIcon", "1");
        }
      }
      // The same relationship id serves both the Choice and the Fallback objects.
      String r = exportObjectFile(obj);
      oleObj.addAttribute(new QName("id", context.relationshipNs), r);
      oleObj.addAttribute("imgW", String.valueOf(width));
      oleObj.addAttribute("imgH", String.valueOf(height));

      // Equation types write a fixed progId. Other objects use the OLE prog id when present, and
      // package otherwise.
      String progId = "package";
      if (objectType == 15
          || objectType == 27) {
        oleObj.addAttribute("progId", "YozoEqu");
      } else {
        if (ole != null) {
          String oleName = ole.getOleProgID();
          if (oleName != null) progId = oleName;
        }
        oleObj.addAttribute("progId", progId);
      }
      context.addPresentationElement(oleObj, "embed");

      Element oleObj2 = context.addPresentationElement(fallback, "oleObj");
      oleObj2.addAttribute("name", name);

      if (ole != null) {
        int disType = ole.getDisTpye();
        if (disType == 1) {
          oleObj2.addAttribute("showAsIcon", "1");
        }
      }
      oleObj2.addAttribute(new QName("id", context.relationshipNs), r);
      oleObj2.addAttribute("imgW", String.valueOf(width));
      oleObj2.addAttribute("imgH", String.valueOf(height));

      if (objectType == 15
          || objectType == 27) {
        oleObj2.addAttribute("progId", "YozoEqu");
      } else {
        oleObj2.addAttribute("progId", progId);
      }
      context.addPresentationElement(oleObj2, "embed");

      // Only the Fallback object carries a picture, written as a pic with image handling on.
      Element pic = context.addPresentationElement(oleObj2, "pic");

      writeShapeProperties(obj, pic, true);
    } else if (appType == 27) {
      choice.addAttribute("Requires", "x14");
      Element oleObject = choice.addElement("oleObject");
      int objectType = obj.getObjectType();
      if (objectType == 15
          || objectType == 27) {
        oleObject.addAttribute("progId", "YozoEqu");
      } else {
        oleObject.addAttribute("progId", "Package");
      }

      OleObject ole = null;
      if (objectType == 17) { // ole
        ole = (OleObject) obj.getDataByPointer();
        if (ole != null) {
          int disType = ole.getDisTpye();
          if (disType == 1) {
            oleObject.addAttribute("dvAspect", "DVASPECT_ICON");
          }
        }
      }

      // shapeId comes from the cNvPr id cached by column number, but types 17, 15 and 27 use their
      // own msId instead. The cache therefore matters only for other types such as 13.
      String shapeId =
          lookupString(obj.getColumnNumber());
      if (objectType == 17
          || objectType == 15
          || objectType == 27) {
        shapeId = String.valueOf(obj.getMsId());
      }
      oleObject.addAttribute("shapeId", shapeId);
      String r = exportObjectFile(obj);
      oleObject.addAttribute(new QName("id", context.relationshipNs), r);

      Element objectPr = oleObject.addElement("objectPr");
      objectPr.addAttribute("defaultSize", "0");
      // The preview image relationship must go to the cellImageWriter's relationships. They are
      // swapped into the helper for one call and the previous ones are restored afterwards.
      Relationships prevRels = defaults.getXlsRelations();
      defaults.setXlsRelations(chartRelations.relations);
      String rid = defaults.getImageRelationId(obj, null, null);
      defaults.setXlsRelations(prevRels);
      objectPr.addAttribute(new QName("id", context.relationshipNs), rid);

      // The anchor under objectPr uses unqualified from and to elements.
      Element anchor = objectPr.addElement("anchor");
      writeAnchor(anchor, obj, context.spreadsheetDrawingNs, true);

      // The Fallback object repeats progId, display aspect, shapeId and relationship id, but has
      // no objectPr.
      Element oleObj2 = fallback.addElement("oleObject");
      if (objectType == 15
          || objectType == 27) {
        oleObj2.addAttribute("progId", "YozoEqu");
      } else {
        oleObj2.addAttribute("progId", "Package");
      }
      if (ole != null) {
        int disType = ole.getDisTpye();
        if (disType == 1) {
          oleObj2.addAttribute("dvAspect", "DVASPECT_ICON");
        }
      }
      oleObj2.addAttribute("shapeId", shapeId);
      oleObj2.addAttribute(new QName("id", context.relationshipNs), r);
    }
  }

  /**
   * Stores the object's binary form as an embedded part and returns its relationship id. It
   * returns an empty string when there is nothing to store or storage fails. Type 17 uses its OLE
   * file, type 13 builds a compound storage from the content, and types 15 and 27 wrap the
   * equation file.
   */
  private String exportObjectFile(final ISolidObject obj) {
    String fileName = "";
    int objectType = obj.getObjectType();
    SolidContentInterface sci = obj.getDataByPointer();
    if (objectType == 17 && sci != null && sci instanceof OleObject) { // ole
      OleObject ole = (OleObject) sci;

      String metaFileName = ole.getMetaFile();
      // Files ending in .ezf are extracted first; if extraction fails, the original path is used.
      if (metaFileName != null && metaFileName.endsWith(".ezf")) {
        try {
          metaFileName = OleFileUtils.extract(metaFileName);
        } catch (Exception ex) {
        }
      }
      if (metaFileName != null) {
        fileName = addEmbeddedFile(metaFileName);
      }
    } else if (objectType == 13) {
      // No content means no embedding and an empty id.
      try {
        if (sci == null) return "";
        ColorMapper mapper = new ColorMapper(context.officeApp);
        mapper.oleMode = true;
        StorageBuilder wd = new StorageBuilder();
        // The storage root holds fixed Ole and CompObj streams, taken from header byte tables,
        // before the object's own node.
        DefaultMutableTreeNode root = wd.addEntry("Root Entry", 5, null, -1, 1);
        DataStream wr =
            BitFlags.openStream(
                BitFlags.createTempFileName(".ole"), "rw", UnitScale.oleHeader.length, false);
        wr.writeByteArray(UnitScale.oleHeader);
        root.add(wd.addEntry("\001Ole", 2, wr, -1, 0));
        wr =
            BitFlags.openStream(
                BitFlags.createTempFileName(".compobj"), "rw", UnitScale.compObjHeader.length, false);
        wr.writeByteArray(UnitScale.compObjHeader);
        DefaultMutableTreeNode catalog = wd.addEntry("\001CompObj", 2, wr, -1, 0);
        root.add(catalog);

        DefaultMutableTreeNode objectChildNode = mapper.buildNode(sci, root, wd);
        if (objectChildNode == null) return "";
        // The object node goes at index 2, right after the two fixed streams, when root already
        // has three or more children. Otherwise it is appended, which with exactly two children
        // also puts it third.
        if (root.getChildCount() >= 3) root.insert(objectChildNode, 2);
        else root.add(objectChildNode);
        mapper.finish();
        File fl = BitFlags.createTempFile(BitFlags.getTempDir(), "ole");
        wd.saveStorage(root, fl, false, context.officeApp.getStorageOptions());
        String path = fl.getPath();
        if (path == null) return "";
        fileName = addEmbeddedFile(path);
      } catch (Exception ex) {
        ObjectLayouter.logException(ex);
        fileName = "";
      }
    } else if (objectType == 15 || objectType == 27) { // formula editor
      // The equation file is read into memory with a single read call, so its size must fit an
      // int.
      String path = ObjectLayouter.getObjectAddress(obj);
      if (path != null) {
        try {
          File file = new File(path);
          int length = (int) file.length();
          byte[] buffer = new byte[length];

          FileInputStream fis = new FileInputStream(path);
          fis.read(buffer);
          fis.close();

          EmbeddedEntry entry = new EmbeddedEntry();
          entry.setName("Root Entry");
          entry.setType(5);
          entry.setModifyTime(-1);
          DefaultMutableTreeNode root = new DefaultMutableTreeNode(entry);

          StorageBuilder builder = new StorageBuilder();
          // App 27 stores the bytes in a stream named equ_embed, and app 29 in an Ole10Native
          // stream. For other app types the storage has only its root entry.
          if (appType == 27) {
            entry = new EmbeddedEntry();
            entry.setName("equ_embed");
            entry.setType(2);
            entry.setModifyTime(-1);
            DataStream s =
                BitFlags.openStream(BitFlags.createTempFileName(".ole"), "rw", length, false);

            s.writeBytes(buffer, 0, length);
            entry.setContentStream(s);
            root.add(new DefaultMutableTreeNode(entry));
          } else if (appType == 29) {
            DataStream wr = BitFlags.openStream(BitFlags.createTempFileName(".ole"), "rw", length, false);
            wr.writeBytes(buffer, 0, length);

            DefaultMutableTreeNode catalog = builder.addEntry("\001Ole10Native", 2, wr, -1, 0);
            root.add(catalog);
          }

          String tmpFolder = BitFlags.createTempFileName(".bin");
          File tmpFile = new File(tmpFolder);
          builder.writeStorage(root, tmpFile, false);

          // The source equation file is deleted once the storage is written, and the new .bin path
          // is embedded instead. If any step throws, the original path is embedded.
          new File(path).delete();
          path = tmpFolder;
        } catch (Exception ex) {
        }
        fileName = addEmbeddedFile(path);
      }
    }

    return fileName;
  }

    /**
     * Writes the tbl element, then finds the table's index through the attribute at the text
     * model's start row. With no range attribute the tbl stays empty. An index below 0 or above
     * the sheet's flag 89 also leaves it empty. Exceptions are logged.
     */
    private void writeTableObject(Element tblElement, ISolidObject object) {
        try {
            Element body = context.addDrawingElement(tblElement, "tbl");
            TextContent textContent = (TextContent) object.getDataByPointer();
            int tableIndex = -1;
            DoorData sheet = object.getCellObjectSheet();
            if (textContent != null) {
                RowSpanElement rowSpan = textContent.getOrCreateModel();
                if (rowSpan != null) {
                    FtRangeAttr rangeAttr = (FtRangeAttr) sheet.getAt(rowSpan.getStartRow(null), 0);
                    if (rangeAttr != null) {
                        // The range attribute's pair key is looked up with 16048 to obtain the
                        // table index.
                        tableIndex = ShortPairTable.lookup(rangeAttr.getPairKey(), 16048);
                        if (tableIndex < 0 || tableIndex > sheet.getFlags(89)) {
                            return;
                        }
                    }
                }
            }
            if (tableIndex != -1) {
                writeTableBody(tableIndex, sheet, body, textContent, object.getHeight());
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes tblPr, tblGrid and the rows for the table at tableIndex. Returns with the tbl still
     * empty if the table, its sheet or the sheet data is missing. Needs canvasContext and, for the
     * style id, document.
     */
    private void writeTableBody(int tableIndex, DoorData sheet, Element body, TextContent textContent, float height) {
        TableObject table = (TableObject) sheet.getAt(89, tableIndex);
        if (table == null) {
            return;
        }
        // The table's cells live on a sheet found through the view by the table's sheet index.
        SpreadsheetView view = sheet.getBinder().getView();
        SheetModel2 sheetModel = view.getSheetByIndex(table.getSheetIndex());
        if (sheetModel == null) {
            return;
        }
        DoorData tableData = sheetModel.getDoorData();
        if (tableData == null) {
            return;
        }
        int rowCount = table.getRowCount();
        // One fewer column than the table reports is written, so a table reporting 4 columns
        // writes 3 grid columns and 3 cells per row.
        int colCount = table.getColumnCount() - 1;
        float[] rowHeights = new float[rowCount];
        float[] colWidths = new float[colCount];
        for (int i = 0; i < colCount; i++) {
            colWidths[i] = table.getColumnWidth(i);
        }
        for (int i = 0; i < rowCount; i++) {
            rowHeights[i] = table.getRowHeight(i);
        }
        // Images and fills written below use the layout relationships.
        defaults.setPptRelations(layout);
        ISolidObject solidObject = textContent.getSolidObject();
        Element tblPr = context.addDrawingElement(body, "tblPr");
        int[] borderFlags = canvasContext.getBorderFlags();
        ColorPalette palette = canvasContext.getPalette();
        int[] styleFlags = table.getStyleData().getSettings();
        AttrTable shareAttLib = solidObject.getShareAttLib();
        // Table fill and effects are written only when their attribute lists contain an entry
        // other than the six keys hasOnlyNoneBorders accepts.
        if (!hasOnlyNoneBorders(shareAttLib, solidObject.getFillAttRow(), solidObject.getFillAttLib(), styleFlags[0])) {
            defaults.writeFill(tblPr, solidObject);
        }
        if (!hasOnlyNoneBorders(shareAttLib, solidObject.getShadowAttRow(), solidObject.getShadowAttLib(), styleFlags[0])
                || !hasOnlyNoneBorders(shareAttLib, solidObject.getReflectAttRow(), solidObject.getReflectAttLib(), styleFlags[0])
                || !hasOnlyNoneBorders(shareAttLib, solidObject.getShineAttRow(), solidObject.getShineAttLib(), styleFlags[0])) {
            context.getTagHelper().writeContent(solidObject, tblPr);
        }
        // The style options return the table style index, which later decides whether inherited
        // borders are drawn (only below 500).
        int styleIndex = writeTableStyleOptions(tblPr, styleFlags, canvasContext.getParam());
        Element tblGrid = context.addDrawingElement(body, "tblGrid");
        for (int i = 0; i < colCount; i++) {
            Element gridCol = context.addDrawingElement(tblGrid, "gridCol");
            gridCol.addAttribute("w", String.valueOf((int) (colWidths[i] * 12700.0f / DlgUtility.POINT_TO_PIXEL)));
        }
        writeTableCells(body, view, rowHeights, rowCount, colCount, sheetModel, tableData, palette, borderFlags, styleIndex);
    }

    /**
     * Returns true when the attribute array is null, shorter than 3, or every triple starts with
     * one of the six listed keys. It returns false at the first triple that starts with another
     * key. For example, {195, a, b} is true, while {195, a, b, 7, c, d} stops at 7 and is false.
     */
    private boolean hasOnlyNoneBorders(AttrTable share, int att, int library, int styleIndex) {
        short[] attributes = share.getAttrs(att, library);
        if (attributes == null || attributes.length < 3) {
            return true;
        }
        for (int i = 0, length = attributes.length; i < length; i += 3) {
            short borderX = attributes[i];
            if (borderX != 195 && borderX != -32766 && borderX != -32765 && borderX != -32767 && borderX != -229 && borderX != -104) {
                return false;
            }
        }
        return true;
    }

    /**
     * A flag value of 2 turns an option on: index 1 firstRow, 2 lastRow, 3 bandRow, 4 firstCol, 5
     * lastCol, 6 bandCol. Index 0 is the style index, which is mapped to tableStyleId through the
     * presentation exporter and returned.
     */
    private int writeTableStyleOptions(Element tblPr, int[] styleFlags, DocumentView sheet) {
        int indx = styleFlags[0];
        if (styleFlags[1] == 2) {
            tblPr.addAttribute("firstRow", "1");
        }
        if (styleFlags[4] == 2) {
            tblPr.addAttribute("firstCol", "1");
        }
        if (styleFlags[2] == 2) {
            tblPr.addAttribute("lastRow", "1");
        }
        if (styleFlags[5] == 2) {
            tblPr.addAttribute("lastCol", "1");
        }
        if (styleFlags[3] == 2) {
            tblPr.addAttribute("bandRow", "1");
        }
        if (styleFlags[6] == 2) {
            tblPr.addAttribute("bandCol", "1");
        }
        // document is bound only for app 29, so this call needs a presentation context. The
        // resolved id is written only when it has text.
        String tableStyleId = document.getHelper().resolveTableStyleId(sheet, indx);
        if (ColorParser.hasText(tableStyleId)) {
            context.addDrawingElement(tblPr, "tableStyleId").addText(tableStyleId);
        }
        return indx;
    }

    /**
     * Writes one tr per row and one tc per written column, each with txBody and then tcPr holding
     * margins, text direction, borders and fill. Merged ranges come from the sheet and are written
     * with rowSpan, gridSpan, hMerge and vMerge.
     */
    private void writeTableCells(Element body, SpreadsheetView view, float[] rowHeights, int rowCount, int colCount, SheetModel2 sheet, DoorData table, ColorPalette palette, int[] borders, int tableStyle) {
        StyleRecordAdapter styleRecord = StyleUtil.getStyleTable(sheet);
        CellStyle defaultStyle = styleRecord.getCellStyle(sheet.getActiveIndex());
        int[] borderIndexes = DocUtil.getCellBorderFlags(table);
        // Default margins, indexed 0 left, 1 top, 2 right, 3 bottom. They come from the default
        // cell style, or else from defaultLineWidth * 1000 for left and right and 0 for top and
        // bottom. writeBodyProperties reads them in that order.
        int[] defaultWidths = new int[4];
        CellStyle defaultCellStyle = defaultStyle;
        if (defaultCellStyle != null && defaultCellStyle.hasWidth0) {
            defaultWidths[0] = defaultCellStyle.width0;
        } else {
            defaultWidths[0] = (int) (1000.0f * Defaults.defaultLineWidth);
        }
        if (defaultCellStyle != null && defaultCellStyle.hasWidth1) {
            defaultWidths[1] = defaultCellStyle.width1;
        } else {
            defaultWidths[1] = 0;
        }
        if (defaultCellStyle != null && defaultCellStyle.hasWidth2) {
            defaultWidths[2] = defaultCellStyle.width2;
        } else {
            defaultWidths[2] = (int) (1000.0f * Defaults.defaultLineWidth);
        }
        if (defaultCellStyle != null && defaultCellStyle.hasWidth3) {
            defaultWidths[3] = defaultCellStyle.width3;
        } else {
            defaultWidths[3] = 0;
        }
        Vector mergedRanges;
        if (sheet.getMergedRanges() != null) {
            // The loop works on a copy of the merged range vector, or on an empty vector when the
            // sheet has none.
            mergedRanges = (Vector) sheet.getMergedRanges().clone();
        } else {
            mergedRanges = new Vector();
        }
        // Table-wide lines: the (203, 18..20) values are used later for cell top and bottom edges,
        // and (203, 21..23) for left and right edges. A missing style or a style of -2 leaves it
        // at -1, which writes nothing.
        Integer topBorderItem = (Integer) table.getAt(203, 18);
        Color topBorderColor = null;
        float topBorderWidth = 0.0f;
        int topBorderStyle = -1;
        if (topBorderItem != null && topBorderItem != -2) {
            topBorderStyle = topBorderItem;
            topBorderItem = (Integer) table.getAt(203, 19);
            if (topBorderItem != null) {
                topBorderColor = TableHelper.toColor(topBorderItem);
            }
            Float topBorderWidthObj = (Float) table.getAt(203, 20);
            if (topBorderWidthObj != null) {
                topBorderWidth = topBorderWidthObj;
            }
        }
        Integer bottomBorderItem = (Integer) table.getAt(203, 21);
        int bottomBorderStyle = -1;
        float bottomBorderWidth = 0.0f;
        Color bottomBorderColor = null;
        if (bottomBorderItem != null && bottomBorderItem != -2) {
            bottomBorderStyle = bottomBorderItem;
            bottomBorderItem = (Integer) table.getAt(203, 22);
            if (bottomBorderItem != null) {
                bottomBorderColor = TableHelper.toColor(bottomBorderItem);
            }
            Float bottomBorderWidthObj = (Float) table.getAt(203, 23);
            if (bottomBorderWidthObj != null) {
                bottomBorderWidth = bottomBorderWidthObj;
            }
        }
        for (int i = 0; i < rowCount; i++) {
            Element tr = context.addDrawingElement(body, "tr");
            tr.addAttribute("h", String.valueOf((int) (rowHeights[i] * 12700.0f / DlgUtility.POINT_TO_PIXEL)));
            // Cells at or beyond the merged row count for this row are written without cell data.
            int max = DocUtil.getMergedRowCount(i, colCount, sheet);
            for (int j = 0; j < colCount; j++) {
                Element tc = context.addDrawingElement(tr, "tc");
                CellData cell = null;
                // txBody must come before tcPr inside tc.
                Element txBody = context.addDrawingElement(tc, "txBody");
                Element tcPr = context.addDrawingElement(tc, "tcPr");
                if (max > j) {
                    cell = sheet.getCellObject(i, j);
                }
                CellStyle style = null;
                if (cell != null) {
                    style = styleRecord.getCellStyle(cell.getStyleIndex());
                }
                // A cell without its own style gets a fresh CellStyle built from the table data.
                if (style == null) {
                    style = new CellStyle(table);
                }
                boolean mainCell = false;
                CellRange copyMainRange = null;
                // Merge markup is applied only when the style allows merging and carries merge
                // info; otherwise the cell is written as a main cell.
                if (style.isMergeable && style.hasMergeInfo) {
                    boolean isSet = false;
                    boolean isInRange = false;
                    // Each range is checked against (i, j). For a range over rows 1-2 and columns
                    // 0-1: (1,0) is the main cell with rowSpan 2 and gridSpan 2; (1,1) gets hMerge
                    // with rowSpan 2; (2,0) gets vMerge with gridSpan 2; (2,1) finds no exact
                    // match, so after the loop it gets both hMerge and vMerge.
                    for (int size = mergedRanges.size(), k = 0; k < size; k++) {
                        CellRange range = (CellRange) mergedRanges.get(k);
                        if (range != null) {
                            int startRow = range.getStartRow();
                            int endRow = range.getEndRow();
                            int startCol = range.getStartCol();
                            int endCol = range.getEndCol();
                            if (j == startCol) {
                                if (i == startRow) {
                                    mainCell = true;
                                    copyMainRange = range;
                                    int rSize = endRow - startRow;
                                    if (rSize > 0) {
                                        tc.addAttribute("rowSpan", String.valueOf(rSize + 1));
                                    }
                                    int cSize = endCol - startCol;
                                    if (cSize > 0) {
                                        tc.addAttribute("gridSpan", String.valueOf(cSize + 1));
                                    }
                                    isSet = true;
                                    break;
                                }
                                if (i > startRow && i < endRow) {
                                    int cSize = endCol - startCol;
                                    if (cSize > 0) {
                                        tc.addAttribute("gridSpan", String.valueOf(cSize + 1));
                                    }
                                    tc.addAttribute("vMerge", "1");
                                    isSet = true;
                                    break;
                                }
                                if (i == endRow) {
                                    int cSize = endCol - startCol;
                                    if (cSize > 0) {
                                        tc.addAttribute("gridSpan", String.valueOf(cSize + 1));
                                    }
                                    tc.addAttribute("vMerge", "1");
                                    isSet = true;
                                    break;
                                }
                            } else {
                                if (i == startRow) {
                                    if (j > startCol && j <= endCol) {
                                        int rSize = endRow - startRow;
                                        if (rSize > 0) {
                                            tc.addAttribute("rowSpan", String.valueOf(rSize + 1));
                                        }
                                        tc.addAttribute("hMerge", "1");
                                        isSet = true;
                                        break;
                                    }
                                    continue;
                                }
                                if (i < startRow || i > endRow || j < startCol || j > endCol) {
                                    continue;
                                }
                                // The cell lies inside the range but not in its first row or first
                                // column. The search continues in case another range matches it
                                // exactly.
                                isInRange = true;
                            }
                        }
                    }
                    // A cell inside no range is a main cell and gets its text.
                    if (!isSet) {
                        if (isInRange) {
                            tc.addAttribute("hMerge", "1");
                            tc.addAttribute("vMerge", "1");
                        } else {
                            mainCell = true;
                        }
                    }
                    // Only main cells write rich text; covered cells get an empty paragraph.
                    writeTextBody(txBody, cell, mainCell, sheet, i, j);
                } else {
                    writeTextBody(txBody, cell, true, sheet, i, j);
                }
                // The cell border flags are passed as the cell-specific margins, and the default
                // margins come from the default style.
                writeBodyProperties(tcPr, style, i, j, sheet, borderIndexes, defaultWidths, defaultCellStyle);
                CellStyle backStyle = style;
                // For the first cell of a merged range, borders come from the style of the range's
                // top-left cell. That style is patched here so the merged cell's bottom and right
                // edges match what lies past the range. The returned CellStyle object is modified
                // in place.
                if (mainCell && copyMainRange != null) {
                    int copyStartRow = copyMainRange.getStartRow();
                    int copyStartCol = copyMainRange.getStartCol();
                    CellData mainCellData = sheet.getCellObject(copyStartRow, copyStartCol);
                    if (mainCellData != null) {
                        CellStyle mainCellStyle = styleRecord.getCellStyle(mainCellData.getStyleIndex());
                        if (mainCellStyle != null) {
                            backStyle = mainCellStyle;
                        }
                        int endRow = copyMainRange.getEndRow();
                        int endCol = copyMainRange.getEndCol();
                        CellStyle tmpStyle = null;
                        // On the last table row, an unset (-1) bottom line takes the current
                        // cell's bottom line. When the range ends above the last row, the bottom
                        // line instead copies the top line of the cell just below the range:
                        // always when endRow is not 0, and only over a -2 style when it is 0.
                        if (i == rowCount - 1) {
                            if (mainCellStyle.bottomLineStyle == -1) {
                                mainCellStyle.bottomLineWidth = style.bottomLineWidth;
                                mainCellStyle.bottomLineStyle = style.bottomLineStyle;
                                mainCellStyle.bottomColor = style.bottomColor;
                            }
                        } else if (endRow != rowCount - 1) {
                            tmpStyle = styleRecord.getCellStyle(sheet.getCellObject(endRow + 1, j).getStyleIndex());
                            if (tmpStyle != null) {
                                if (endRow != 0) {
                                    mainCellStyle.bottomColor = tmpStyle.topColor;
                                    mainCellStyle.bottomLineWidth = tmpStyle.topLineWidth;
                                    mainCellStyle.bottomLineStyle = tmpStyle.topLineStyle;
                                } else if (mainCellStyle.bottomLineStyle != tmpStyle.topLineStyle && mainCellStyle.bottomLineStyle == -2) {
                                    mainCellStyle.bottomColor = tmpStyle.topColor;
                                    mainCellStyle.bottomLineWidth = tmpStyle.topLineWidth;
                                    mainCellStyle.bottomLineStyle = tmpStyle.topLineStyle;
                                }
                            }
                        }
                        // Right edges follow the same rule along columns, using the cell just
                        // right of the range.
                        if (j == colCount - 1) {
                            if (mainCellStyle.rightLineStyle == -1) {
                                mainCellStyle.rightLineWidth = style.rightLineWidth;
                                mainCellStyle.rightLineStyle = style.rightLineStyle;
                                mainCellStyle.rightColor = style.rightColor;
                            }
                        } else if (endCol != colCount - 1) {
                            tmpStyle = styleRecord.getCellStyle(sheet.getCellObject(i, endCol + 1).getStyleIndex());
                            if (tmpStyle != null) {
                                if (endCol != 0) {
                                    mainCellStyle.rightColor = tmpStyle.leftColor;
                                    mainCellStyle.rightLineWidth = tmpStyle.leftLineWidth;
                                    mainCellStyle.rightLineStyle = tmpStyle.leftLineStyle;
                                } else if (mainCellStyle.rightLineStyle != tmpStyle.leftLineStyle && mainCellStyle.rightLineStyle == -2) {
                                    mainCellStyle.rightColor = tmpStyle.leftColor;
                                    mainCellStyle.rightLineWidth = tmpStyle.leftLineWidth;
                                    mainCellStyle.rightLineStyle = tmpStyle.leftLineStyle;
                                }
                            }
                        }
                    }
                }
                // Borders use the possibly patched main-cell style, while the fill uses the cell's
                // own style.
                writeCellBorders(backStyle, tcPr, defaultCellStyle, i, j, rowCount, colCount, topBorderColor, topBorderWidth, topBorderStyle, bottomBorderColor, bottomBorderWidth, bottomBorderStyle, tableStyle);
                writeFill(styleRecord, tcPr, style, sheet, i, j, palette, borders);
                // Cell flag 16270 with a value from 1 to 7 is written as an extension element
                // carrying that value.
                int idValue = sheet.getCellFlag(i, j, 16270);
                if (idValue > 0 && idValue <= 7) {
                    Element extLst = context.addDrawingElement(tcPr, "extLst");
                    Element ext = context.addDrawingElement(extLst, "ext");
                    ext.addAttribute("uri", "{0D108BD9-81ED-4DB2-BD59-A6C34878D82A}");
                    Element tcDH = context.addDrawingElement(ext, "tcDH");
                    tcDH.addAttribute("val", Integer.toString(idValue));
                }
            }
        }
    }

    /**
     * Writes left, right, top and bottom lines (types 0 to 3) and both diagonals. A side style of
     * -1 means inherited. Inner edges take the table-wide line (bottom values for left and right,
     * top values for top and bottom), and outer edges take the default cell style's line if it has
     * one.
     */
    private void writeCellBorders(CellStyle cellStyle, Element tcPr, CellStyle mergeStyle, int i, int j, int rowCount, int colCount, Color topBorderColor, float topBorderWidth, int topBorderStyle, Color bottomBorderColor, float bottomBorderWidth, int bottomBorderStyle, int tableStyle) {
        if (cellStyle.hasLeftLine) {
            if (cellStyle.leftLineStyle == -1) {
                if (j != 0) {
                    writeBorderLine(tcPr, 0, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasLeftLine) {
                    writeBorderLine(tcPr, 0, mergeStyle.leftLineStyle, mergeStyle.leftLineWidth, mergeStyle.leftColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 0, cellStyle.leftLineStyle, cellStyle.leftLineWidth, cellStyle.leftColor, cellStyle);
            }
        } else if (cellStyle.leftLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (j != 0 && bottomBorderStyle != -1) {
                    writeBorderLine(tcPr, 0, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                } else if (j == 0 && mergeStyle != null && mergeStyle.hasLeftLine) {
                    writeBorderLine(tcPr, 0, mergeStyle.leftLineStyle, mergeStyle.leftLineWidth, mergeStyle.leftColor, mergeStyle);
                }
            }
        }
        if (cellStyle.hasRightLine) {
            if (cellStyle.rightLineStyle == -1) {
                if (j != colCount - 1) {
                    writeBorderLine(tcPr, 1, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasRightLine) {
                    writeBorderLine(tcPr, 1, mergeStyle.rightLineStyle, mergeStyle.rightLineWidth, mergeStyle.rightColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 1, cellStyle.rightLineStyle, cellStyle.rightLineWidth, cellStyle.rightColor, cellStyle);
            }
        } else if (cellStyle.rightLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (j == colCount - 1 && mergeStyle != null && mergeStyle.hasRightLine) {
                    writeBorderLine(tcPr, 1, mergeStyle.rightLineStyle, mergeStyle.rightLineWidth, mergeStyle.rightColor, mergeStyle);
                } else if (j != colCount - 1 && bottomBorderStyle != -1) {
                    writeBorderLine(tcPr, 1, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                }
            }
        }
        if (cellStyle.hasTopLine) {
            if (cellStyle.topLineStyle == -1) {
                if (i != 0) {
                    writeBorderLine(tcPr, 2, topBorderStyle, topBorderWidth, topBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasTopLine) {
                    writeBorderLine(tcPr, 2, mergeStyle.topLineStyle, mergeStyle.topLineWidth, mergeStyle.topColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 2, cellStyle.topLineStyle, cellStyle.topLineWidth, cellStyle.topColor, cellStyle);
            }
        } else if (cellStyle.topLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (i == 0 && mergeStyle != null && mergeStyle.hasTopLine) {
                    writeBorderLine(tcPr, 2, mergeStyle.topLineStyle, mergeStyle.topLineWidth, mergeStyle.topColor, mergeStyle);
                } else if (i != 0 && topBorderStyle != -1) {
                    writeBorderLine(tcPr, 2, topBorderStyle, topBorderWidth, topBorderColor, null);
                }
            }
        }
        if (cellStyle.hasBottomLine) {
            if (cellStyle.bottomLineStyle == -1) {
                if (i != rowCount - 1) {
                    writeBorderLine(tcPr, 3, topBorderStyle, topBorderWidth, topBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasBottomLine) {
                    writeBorderLine(tcPr, 3, mergeStyle.bottomLineStyle, mergeStyle.bottomLineWidth, mergeStyle.bottomColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 3, cellStyle.bottomLineStyle, cellStyle.bottomLineWidth, cellStyle.bottomColor, cellStyle);
            }
        } else if (cellStyle.bottomLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (i == rowCount - 1 && mergeStyle != null && mergeStyle.hasBottomLine) {
                    writeBorderLine(tcPr, 3, mergeStyle.bottomLineStyle, mergeStyle.bottomLineWidth, mergeStyle.bottomColor, mergeStyle);
                } else if (i != rowCount - 1 && topBorderStyle != -1) {
                    writeBorderLine(tcPr, 3, topBorderStyle, topBorderWidth, topBorderColor, null);
                }
            }
        }
        // Diagonals are written only with an explicit style that is neither -2 nor -1.
        if (cellStyle.hasDiagonalDown && cellStyle.diagonalDownStyle != -2 && cellStyle.diagonalDownStyle != -1) {
            writeBorderLine(tcPr, 4, cellStyle.diagonalDownStyle, cellStyle.diagonalDownWidth, cellStyle.diagonalDownColor, cellStyle);
        }
        if (cellStyle.hasDiagonalUp && cellStyle.diagonalUpStyle != -2 && cellStyle.diagonalUpStyle != -1) {
            writeBorderLine(tcPr, 5, cellStyle.diagonalUpStyle, cellStyle.diagonalUpWidth, cellStyle.diagonalUpColor, cellStyle);
        }
    }

    /**
     * Writes one border element: 0 lnL, 1 lnR, 2 lnT, 3 lnB, 4 lnTlToBr, 5 lnBlToTr. Style -1
     * writes nothing. Style -2, or a diagonal with zero width, writes an ln containing only
     * noFill.
     */
    private void writeBorderLine(Element tcPr, int type, int style, float lineWidth, Color color, CellStyle cellStyle) {
        if (style == -1) {
            return;
        }
        Element ln = null;
        switch (type) {
            case 0:
                ln = context.addDrawingElement(tcPr, "lnL");
                break;
            case 1:
                ln = context.addDrawingElement(tcPr, "lnR");
                break;
            case 2:
                ln = context.addDrawingElement(tcPr, "lnT");
                break;
            case 3:
                ln = context.addDrawingElement(tcPr, "lnB");
                break;
            case 4:
                ln = context.addDrawingElement(tcPr, "lnTlToBr");
                break;
            case 5:
                ln = context.addDrawingElement(tcPr, "lnBlToTr");
                break;
        }
        if (ln == null) {
            return;
        }
        if ((type == 4 || type == 5) && lineWidth == 0.0f || style == -2) {
            context.addDrawingElement(ln, "noFill");
            return;
        }
        // Widths are points converted to EMU, so 0.75 gives 9525. Fill, dash and the head and tail
        // ends follow in schema order.
        ln.addAttribute("w", String.valueOf((int) (12700.0f * lineWidth)));
        writeBorderFill(ln, type, color, cellStyle);
        Element prstDash = context.addDrawingElement(ln, "prstDash");
        prstDash.addAttribute("val", toDashType(style));
        Element headEnd = context.addDrawingElement(ln, "headEnd");
        headEnd.addAttribute("type", "none");
        headEnd.addAttribute("w", "med");
        headEnd.addAttribute("len", "med");
        Element tailEnd = context.addDrawingElement(ln, "tailEnd");
        tailEnd.addAttribute("type", "none");
        tailEnd.addAttribute("w", "med");
        tailEnd.addAttribute("len", "med");
    }

    /**
     * With a cell style, the color and theme index are taken from the style for that side and the
     * color argument is ignored; only table-wide lines (cellStyle null) use the argument. A valid
     * non-negative theme index writes schemeClr with the style's scheme modifiers. Anything else
     * writes srgbClr, with null colors written as black.
     */
    private void writeBorderFill(Element ln, int type, Color color, CellStyle cellStyle) {
        ColorScheme blipImage = null;
        int theme = -1;
        if (cellStyle != null) {
            switch (type) {
                case 0:
                    blipImage = cellStyle.leftColorScheme;
                    theme = cellStyle.leftSchemeIndex;
                    color = cellStyle.leftColor;
                    break;
                case 1:
                    blipImage = cellStyle.rightColorScheme;
                    theme = cellStyle.rightSchemeIndex;
                    color = cellStyle.rightColor;
                    break;
                case 2:
                    blipImage = cellStyle.topColorScheme;
                    theme = cellStyle.topSchemeIndex;
                    color = cellStyle.topColor;
                    break;
                case 3:
                    blipImage = cellStyle.bottomColorScheme;
                    theme = cellStyle.bottomSchemeIndex;
                    color = cellStyle.bottomColor;
                    break;
                case 4:
                    blipImage = cellStyle.diagonalDownColorScheme;
                    theme = cellStyle.diagonalDownSchemeIndex;
                    color = cellStyle.diagonalDownColor;
                    break;
                case 5:
                    blipImage = cellStyle.diagonalUpColorScheme;
                    theme = cellStyle.diagonalUpSchemeIndex;
                    color = cellStyle.diagonalUpColor;
                    break;
            }
        }
        if (color == null) {
            color = Color.BLACK;
        }
        if (DoorsUtil.isValid(theme) && theme >= 0) {
            Element solidFill = context.addDrawingElement(ln, "solidFill");
            Element schemeClr = context.addDrawingElement(solidFill, "schemeClr");
            schemeClr.addAttribute("val", FormatUtils.getThemeColorName(theme));
            if (blipImage != null) {
                context.getElementBuilder().applyBlipImage(blipImage, schemeClr);
            }
        } else {
            Element solidFill2 = context.addDrawingElement(ln, "solidFill");
            Element srgbClr = context.addDrawingElement(solidFill2, "srgbClr");
            srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
        }
    }

    /**
     * Maps dash codes 1 to 5; any other code, including 0, gives solid.
     */
    private String toDashType(int n) {
        String dashType = "solid";
        switch (n) {
            case 1:
                dashType = "sysDot";
                break;
            case 2:
                dashType = "sysDash";
                break;
            case 3:
                dashType = "dash";
                break;
            case 4:
                dashType = "dashDot";
                break;
            case 5:
                dashType = "lgDash";
                break;
        }
        return dashType;
    }

	/**
	 * Writes bodyPr, lstStyle and a paragraph. Rich text is used only for a main cell with data in
	 * app 29 whose row span attribute is a RowSpanElement. Every other case gets the empty
	 * paragraph.
	 */
	private void writeTextBody(Element textBody, CellData cellData,
			boolean prefersRichText, SheetModel2 canvas, int rowIndex,
			int colIndex) {
		/**
		 * Add three empty children:
		 * 
		 * <a:bodyPr/>
		 * 
		 * <a:lstStyle/>
		 * 
		 * <a:p> <a:endParaRPr lang = "zh-CN" altLang = "en-US"/> </a:p>
		 */
		context.addDrawingElement(textBody, "bodyPr");
		context.addDrawingElement(textBody, "lstStyle");
		if (cellData != null && prefersRichText) {
			Object rowSpan = CellAttributes.getRowSpan(canvas, rowIndex,
					colIndex);
			if (this.appType == 29 && rowSpan != null
					&& rowSpan instanceof RowSpanElement)
				this.document.writeRowSpanText(textBody, (RowSpanElement) rowSpan, 0x0, -1, null);
			else {
				Element paragraph = context.addDrawingElement(textBody, "p");

				Element paragraphFontProperties = context.addDrawingElement(paragraph,
						"endParaRPr");
				paragraphFontProperties.addAttribute("lang", "zh-CN");
				paragraphFontProperties.addAttribute("altLang", "en-US");
			}
		} else {
			Element paragraph = context.addDrawingElement(textBody, "p");
			Element paragraphFontProperties = context.addDrawingElement(paragraph,
					"endParaRPr");
			paragraphFontProperties.addAttribute("lang", "zh-CN");
			paragraphFontProperties.addAttribute("altLang", "en-US");
		}
	}

	/**
	 * Writes marL, marT, marR, marB, vert and anchor on tcPr. Margins are in thousandths of a
	 * point and are written in EMU only when they differ from the defaults 720 (left and right)
	 * and 360 (top and bottom). For example, 1000 becomes 12700.
	 */
	private void writeBodyProperties(Element drawingElement,
			CellStyle cellStyle, int rowIndex, int colIndex,
			SheetModel2 canvas, int[] cellMargins, int[] defaultMargins,
			CellStyle cellStyle2) {
		int defaultLeftMargin = 0x2d0, defaultTopMargin = 0x168, defaultRightMargin = 0x2d0, defaultBottomMargin = 0x168;

		int leftMargin, topMargin, rightMargin, bottomMargin;

		// When the cell has index 16267 set, margins come from cellMargins in top, left, bottom,
		// right order. Otherwise each side uses the style's margin or the default array.
		boolean cellMarginNonEmpty = canvas.findCellIndex(rowIndex, colIndex, 16267) != 0;

		if (cellMarginNonEmpty) {
			topMargin = cellMargins[0];
			leftMargin = cellMargins[1];
			bottomMargin = cellMargins[2];
			rightMargin = cellMargins[3];
		} else {
			if (cellStyle.hasMarginLeft)
				leftMargin = cellStyle.marginLeft;
			else
				leftMargin = defaultMargins[0];

			if (cellStyle.hasMarginTop)
				topMargin = cellStyle.marginTop;
			else
				topMargin = defaultMargins[1];

			if (cellStyle.hasMarginRight)
				rightMargin = cellStyle.marginRight;
			else
				rightMargin = defaultMargins[2];

			if (cellStyle.hasMarginBottom)
				bottomMargin = cellStyle.marginBottom;
			else
				bottomMargin = defaultMargins[3];
		}

		if (leftMargin != defaultLeftMargin)
			drawingElement.addAttribute("marL", String
					.valueOf((int) (leftMargin * 12700.0f / 1000.0f)));
		if (topMargin != defaultTopMargin)
			drawingElement.addAttribute("marT", String
					.valueOf((int) (topMargin * 12700.0f / 1000.0f)));
		if (rightMargin != defaultRightMargin)
			drawingElement.addAttribute("marR", String
					.valueOf((int) (rightMargin * 12700.0f / 1000.0f)));
		if (bottomMargin != defaultBottomMargin)
			drawingElement.addAttribute("marB", String
					.valueOf((int) (bottomMargin * 12700.0f / 1000.0f)));

		String vertType = null;
		if (cellStyle.hasVertical)
			vertType = getVertType(cellStyle.vertical);
		if (vertType != null)
			drawingElement.addAttribute("vert", vertType);

		// Anchor codes 0, 1 and 2 map to t, ctr and b. If the cell style has none, the default
		// style's anchor is used.
		String anchorType = null;
		if (cellStyle.hasAnchor) {
			if (cellStyle.anchor == 0)
				anchorType = "t";
			else if (cellStyle.anchor == 1)
				anchorType = "ctr";
			else if (cellStyle.anchor == 2)
				anchorType = "b";
		}
		if (anchorType == null && cellStyle2 != null && cellStyle2.hasAnchor) {
			if (cellStyle2.anchor == 0)
				anchorType = "t";
			else if (cellStyle2.anchor == 1)
				anchorType = "ctr";
			else if (cellStyle2.anchor == 2)
				anchorType = "b";
		}
		if (anchorType != null)
			drawingElement.addAttribute("anchor", anchorType);
	}

	/**
	 * Maps text direction codes to vert values. Code 7 yields mongolianVert only when enabled;
	 * unlisted codes such as 4 and 6 give null, so no vert is written.
	 */
	private String getVertType(int vert) {
		switch (vert) {
		case 0:
			return "horz";
		case 1:
			return "eaVert";
		case 2:
			return "vert270";
		case 3:
			return "vert";
		case 5:
			return "wordArtVertRtl";
		case 7:
			if (this.mongolianEnabled)
				return "mongolianVert";
			break;

		default:
			break;
		}
		return null;
	}

	/**
	 * <a:solidFill>
	 * <a:srgbClr val = ""/>
	 * </a:solidFill>
	 */
	private void writeFill(StyleRecordAdapter styleAdapter,
			Element drawingElement, CellStyle cellStyle,
			SheetModel2 canvas, int rowIndex, int colIndex,
			ColorPalette palette, int[] packedColorArray) {
		// Writes a cell fill on tcPr. The fill index comes from the cell style, or, for a style
		// with neither color nor flag, from the active default style; with neither source, nothing
		// is written. Picture-mode fills of type 2 are written here, and everything else goes to
		// the context's fill writer.
		int fillIndex = -1;
		if (cellStyle.hasColor) {
			fillIndex = cellStyle.colorIndex;
		} else {
			if (!cellStyle.hasFlag) {
				CellStyle corporateStyle = styleAdapter.getCellStyle(canvas
						.getActiveIndex());
				if (corporateStyle != null && corporateStyle.hasColor)
					fillIndex = corporateStyle.colorIndex;
				else
					return;
			}
		}
		if (fillIndex < 0)
			return;

		int fillFormaSID = 0x10000017;

		AttrTable attrTable = canvas.getSheet().getDocContext();
		// Handled locally only when the fill is visible, of type 2, with a mode up to 60: mode 0
		// uses the secondary color, 1 the fill color, 2 to 60 a pattern, and a negative mode
		// noFill.
		if (CellAttributes3.isFillVisible(attrTable, fillFormaSID, fillIndex)
				&& CellAttributes3.getFillType(attrTable, fillFormaSID, fillIndex) == 0x2) {
			int fillType = CellAttributes3.getPictureMode(attrTable,
					fillFormaSID, fillIndex);
			if (fillType <= 0x3c) {
				fillType = CellAttributes3.getPictureMode(attrTable,
						fillFormaSID, fillIndex);

				// Cell flag 16609 equal to 1 makes every color in this fill 50% transparent (alpha
				// 50000).
				boolean fillTransparent = canvas.findCellIndex(rowIndex, colIndex,
						16609) == 1;
				if (fillType == 0x0) {
					Color color = CellAttributes3.getSecondaryColor(attrTable,
							fillFormaSID, fillIndex);
					if (color != null) {
						Element solidFillElement = context.addDrawingElement(
								drawingElement, "solidFill");
						Element colorElement = context.addDrawingElement(
								solidFillElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(color));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}
				} else if (fillType == 0x1) {
					Color color = CellAttributes3.getFillColor(attrTable,
							fillFormaSID, fillIndex);
					if (color != null) {
						Element solidFillElement = context.addDrawingElement(
								drawingElement, "solidFill");
						Element colorElement = context.addDrawingElement(
								solidFillElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(color));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}
				} else if (fillType > 0x1 && fillType <= 0x3c) {
					Element pattFillElement = context.addDrawingElement(drawingElement,
							"pattFill");
					// Duplicate pattern types share one preset name
					if (fillType == 0x4 || fillType == 0x5)
						fillType = 0x3;
					else if (fillType == 0x9 || fillType == 0xa)
						fillType = 0x8;
					else if (fillType == 0xc)
						fillType = 0xb;
					else if (fillType == 0xe)
						fillType = 0xd;
					else if (fillType == 0x10 || fillType == 0x11)
						fillType = 0xf;
					else if (fillType == 0x15 || fillType == 0x16)
						fillType = 0x14;
					else if (fillType == 0x18)
						fillType = 0x17;

					String patternName = ColorNames.patternNames[fillType];
					// An empty preset name leaves prst off.
					if (!"".equals(patternName))
						pattFillElement.addAttribute("prst", patternName);

					Color foregroundColor = CellAttributes3.getFillColor(
							attrTable, fillFormaSID, fillIndex);
					if (foregroundColor != null) {
						Element foregroundColorElement = context.addDrawingElement(
								pattFillElement, "fgClr");
						Element colorElement = context.addDrawingElement(
								foregroundColorElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(foregroundColor));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}

					Color backColor = CellAttributes3.getSecondaryColor(
							attrTable, fillFormaSID, fillIndex);
					if (backColor != null) {
						Element backColorElement = context.addDrawingElement(
								pattFillElement, "bgClr");
						Element colorElement = context.addDrawingElement(
								backColorElement, "srgbClr");
						colorElement.addAttribute("val", ColorMapReader
								.colorToHexOrAuto(backColor));
						if (fillTransparent)
							colorElement.addElement(
									new QName("alpha", context.drawingNs))
									.addAttribute("val", "50000");
					}
				} else {
					context.addDrawingElement(drawingElement, "noFill");
				}
				return;
			}
		}

		// Fills not handled above, including invisible ones and non-picture types, go to the
		// shared writer with the layout relationships.
		context.getFillWriter().writeFillStyle(drawingElement, attrTable, fillFormaSID, fillIndex,
				palette, packedColorArray, this.layout);
	}

	/**
	 * attributes holds name/value pairs, so its length must be even; { "x", "0", "y", "0" } writes
	 * x=0 and y=0.
	 */
	public void addElementWithAttributes(Element parent, QName qName,
			String[] attributes) {
		Element element = parent.addElement(qName);
		for (int i = 0, n = attributes.length; i < n;) {
			String name = attributes[i++], value = attributes[i++];
			element.addAttribute(name, value);
		}
	}

	/**
	 * Adds click hyperlinks and actions to a cNvPr element. App 27 writes a plain hlinkClick with
	 * a relationship in drawingContext. App 29 writes click and hover actions through
	 * writeHyperlinkAction. Other app types write nothing.
	 */
	public void writeHyperlinks(Element drawingElement,
			ISolidObject currentObject, Namespace drawingNs) {
		if (this.appType == 27
				&& currentObject.getHyperLinkByPointer() != null) {
			Element hlinkClickElement = drawingElement.addElement(new QName(
					"hlinkClick", drawingNs));
			BorderState emoHyperLink = (BorderState) currentObject
					.getHyperLinkByPointer();
			String linkAddress = emoHyperLink.resolveAddress(emoHyperLink.getAddress(),
					context.hyperlinkContext);
			String address = null;
			String targetMode = "External";
			String tooltip = null;
			int linkType = emoHyperLink.getLinkType();
			String temp = emoHyperLink.getTooltip();
			if (temp != null)
				tooltip = temp;
			if (linkType == 0 || linkType == 0x2) {
				if (startsWithIgnoreCase(linkAddress, "http:")
						|| startsWithIgnoreCase(linkAddress, "www."))
					address = linkAddress;
				else {
					if (linkAddress.indexOf('\\') != -1) {
						StringBuffer subBuffer = new StringBuffer();
						int len = linkAddress.length();
						for (int j = 0; j < len; ++j) {
							char ch = linkAddress.charAt(j);
							if (ch == '\\')
								subBuffer.append('\\');
							subBuffer.append(ch);
						}
						linkAddress = subBuffer.toString();
					}
					address = "file:///" + linkAddress;
				}
			} else if (linkType == 0x1) {
				if (linkAddress == null || linkAddress.length() == 0)
					linkAddress = " ";
				address = "#" + linkAddress;
				targetMode = null;
			} else if (linkType == 0x3) {
				if (linkAddress.toLowerCase().indexOf("mailto:") < 0)
					address = "mailto:" + linkAddress;
				else
					address = linkAddress;
			}

			// The relationship always goes to drawingContext; internal links pass a null target
			// mode.
			String rId = drawingContext.addNewRelationship(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
					address, targetMode);
			hlinkClickElement.addAttribute(new QName("id",
					context.relationshipNs), rId);

			// The tooltip escapes straight and curly double quotes and backslashes with a
			// backslash, so say "hi" becomes say \"hi\".
			if (tooltip != null && tooltip.length() > 0) {
				StringBuffer sBuffer = new StringBuffer();
				int len = tooltip.length();
				for (int i = 0; i < len; i++) {
					char ch = tooltip.charAt(i);
					if (ch == '\u201C' || ch == '\u201D' || ch == '"' || ch == '\\')
						sBuffer.append('\\');
					sBuffer.append(ch);
				}
				String toolTipStr = sBuffer.toString();
				if (ColorParser.hasText(toolTipStr))
					hlinkClickElement.addAttribute("tooltip",
							toolTipStr);
			}
		}

		if (this.appType == 29) {
			try {
				// A missing click action (pointer MAX_VALUE or negative) falls back to the
				// object's hyperlink, which AnimationUtil turns into an action. Either way an
				// action is written only when it does something: a non-zero type, a sound, or
				// highlighting.
				int pendingActionClick = currentObject.getActionClickPointer();
				if (pendingActionClick == Integer.MAX_VALUE
						|| pendingActionClick < 0) {
					int pendingHyperLink = currentObject.getHyperLinkPointer();
					if (pendingHyperLink != Integer.MAX_VALUE
							&& pendingHyperLink >= 0) {
						BorderState emoHyperLink = (BorderState) currentObject
								.getHyperLinkByPointer();
						ChartElement emoActionSetting = AnimationUtil
								.createActionFromLink(context.documentModel,
										emoHyperLink);

						if (emoHyperLink != null
								&& emoActionSetting != null
								&& (emoActionSetting.getActionType() != 0
										|| emoActionSetting.hasSound() || emoActionSetting
										.isHighlightClick())) {
							writeHyperlinkAction(drawingElement, 0x0,
									emoActionSetting, emoHyperLink,
									currentObject);
						}
					}
				} else {
					ChartElement emoActionSetting = currentObject
							.getActionClickByPointer();
					if (emoActionSetting != null
							&& (emoActionSetting.getActionType() != 0
									|| emoActionSetting.hasSound() || emoActionSetting
									.isHighlightClick())) {
						writeHyperlinkAction(drawingElement, 0x0,
								emoActionSetting, emoActionSetting.getHyperLink(),
								currentObject);
					}
				}

				// The mouse-over action is written as hlinkHover under the same rule.
				int pendingActionMove = currentObject.getActionMovePointer();
				if (pendingActionMove != Integer.MAX_VALUE
						&& pendingActionMove >= 0) {
					ChartElement emoActionSetting = currentObject
							.getActionMoveByPointer();
					if (emoActionSetting != null
							&& (emoActionSetting.getActionType() != 0
									|| emoActionSetting.hasSound() || emoActionSetting
									.isHighlightClick())) {
						writeHyperlinkAction(drawingElement, 0x1,
								emoActionSetting, emoActionSetting.getHyperLink(),
								currentObject);
					}
				}
			} catch (Exception e) {
				ObjectLayouter.logException(e);
			}
		}
	}

	/**
	 * Writes hlinkClick (n 0) or hlinkHover (n 1) from an action and its optional hyperlink.
	 * Sounds, slide jumps, custom shows, programs, media and external links each set action and id
	 * attributes. Slide jumps return early; all other cases end by writing highlight and tooltip.
	 */
	private void writeHyperlinkAction(Element drawingElement, int n,
			ChartElement emoActionSetting, BorderState emoHyperLink,
			ISolidObject currentObject) {
		Element hlinkClickElement = null;
		if (n == 0x0)
			hlinkClickElement = drawingElement.addElement(new QName(
					"hlinkClick", context.drawingNs));
		else
			hlinkClickElement = drawingElement.addElement(new QName(
					"hlinkHover", context.drawingNs));

		boolean addNoAction = false;

		// Sound index 1 writes endSnd, and any other index writes a snd child. A sound makes
		// noaction the default until an action type clears it.
		if (emoActionSetting.hasSound()) {
			int sndIdx = emoActionSetting.getSoundIndex();
			if (sndIdx == 0x1)
				hlinkClickElement.addAttribute("endSnd", "1");
			else
				addSoundElement(hlinkClickElement, sndIdx, emoActionSetting
						.getSoundName());

			addNoAction = true;
		}

		String linkAddress = null;
		boolean addRelationship = true;
		int linkType = emoActionSetting.getActionType();
		// The address is the action's target when there is no hyperlink or for type 8. Otherwise
		// it is the hyperlink's resolved address, falling back to the target when that is empty.
		if (emoHyperLink == null || linkType == 0x8) {
			linkAddress = emoActionSetting.getTarget();
		} else {
			linkAddress = emoHyperLink.resolveAddress(emoHyperLink.getAddress(),
					context.hyperlinkContext);
			if (!ColorParser.hasText(linkAddress))
				linkAddress = emoActionSetting.getTarget();
		}

		if (linkType == 0x1) {
			String action = null;
			int jumpType = emoActionSetting.getJumpType();
			int linkSubType = -1;

			// Jump types 8 and 11 backed by a type-1 hyperlink with sub type 2 are remapped by
			// jump mode: 2 uses the link type, 0 becomes a slide jump (7), and 1 a custom show
			// (6).
			if ((jumpType == 0x8 || jumpType == 0xb) && emoHyperLink != null) {
				linkSubType = emoHyperLink.getLinkType();
				int h = emoHyperLink.getSubType();
				if (linkSubType == 0x1 && h == 0x2) {
					int mPointer = emoHyperLink.getJumpMode();
					if (mPointer == 0x2)
						jumpType = emoHyperLink.getLinkType();
					else if (mPointer == 0x0)
						jumpType = 0x7;
					else if (mPointer == 0x1)
						jumpType = 0x6;
				}
			}
			switch (jumpType) {
			// Jump types 0 to 5 are fixed show navigation actions that need no relationship.
			case 0x0:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=nextslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x1:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=previousslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x2:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=firstslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x3:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=lastslide");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x4:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=lastslideviewed");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x5:
				hlinkClickElement.addAttribute("action", "ppaction://hlinkshowjump?jump=endshow");
				addNoAction = false;
				addRelationship = false;
				break;

			case 0x6:
				// The custom show index is the position of the show whose name equals the address.
				// If several match, the last one wins; if none match, the action value is null.
				PsShows items = this.document.getPresentation().getCustomShows();
				if (ColorParser.hasText(linkAddress)) {
					int itemCount = items.getCount();
					for (int i = 0; i < itemCount; ++i) {
						if (linkAddress.equals(items.getItem(i).getName())) {
							action = "ppaction://customshow?id="
									+ Integer.toString(i);
						}
					}
				}
				hlinkClickElement.addAttribute("action", action);

				addNoAction = false;
				addRelationship = false;
				break;

			case 0x7:
				// The target slide id comes from the action, then the hyperlink, and is 0
				// otherwise. Its index plus one names the file, so index 2 gives slide3.xml,
				// prefixed with ../slides/ when layout is external or embedded.
				int slideId = emoActionSetting.getSlideId();
				if (slideId == -1 && emoHyperLink != null)
					slideId = emoHyperLink.getSlideId();
				if (slideId == -1)
					slideId = 0;

				int slideIndex = this.document.getPresentation().getSlideIndex(
						slideId) + 1;
				action = "ppaction://hlinksldjump";

				String slidePath = null;
				if (this.layout.isExternal() || this.layout.isEmbedded()) {
					slidePath = "../slides/slide" + slideIndex + ".xml";
				} else {
					slidePath = "slide" + slideIndex + ".xml";
				}
				String rId = this.layout.addNewRelationship(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide",
						slidePath, null);

				hlinkClickElement.addAttribute(new QName("id",
						context.relationshipNs), rId);
				hlinkClickElement.addAttribute("action", action);

				// Slide jumps return here, so highlightClick and tooltip are not written for them.
				return;
			case 0x8:
				if (linkSubType == 0x3 && !linkAddress.startsWith("mailto:"))
					linkAddress = "mailto:" + linkAddress;
				break;

			case 0x9:
			case 0xa:
			case 0xb:
				if (linkSubType == 0x3) {
					if (!linkAddress.startsWith("mailto:"))
						linkAddress = "mailto:" + linkAddress;
				} else {
					// For jump type 10, anything after the last .eio is cut off, so
					// report.eio#page becomes report.eio.
					if (jumpType == 0xa) {
						// Remove extra text (if any) after ".eio".
						int index = linkAddress.lastIndexOf(".eio");
						if (index != -1) {
							linkAddress = linkAddress.substring(0, index
									+ ".eio".length());
						}
					}

					if (!startsWithIgnoreCase(linkAddress, "http:")
							&& !startsWithIgnoreCase(linkAddress, "www.")
							&& !startsWithIgnoreCase(linkAddress, "ftp:")) {

						if (linkAddress.indexOf('\\') != -1) {
							StringBuffer subBuffer = new StringBuffer();
							int len = linkAddress.length();
							for (int j = 0; j < len; ++j) {
								char ch = linkAddress.charAt(j);
								if (ch == '\\')
									subBuffer.append('\\');
								subBuffer.append(ch);
							}
							linkAddress = subBuffer.toString();
						}

						linkAddress = "file:///" + linkAddress;
					}
				}
				break;
			}
		} else if (linkType == 0x2) {
			addNoAction = false;
			hlinkClickElement.addAttribute("action", "ppaction://program");
			if (linkAddress.indexOf("\\") >= 0 || linkAddress.indexOf("/") >= 0) {
				linkAddress = "file:///" + linkAddress;
			}
		} else if (linkType == 0x4) {
			hlinkClickElement.addAttribute(new QName("id",
					context.relationshipNs), "");
			if (currentObject != null
					&& currentObject.getObjectType() == 17)
				hlinkClickElement.addAttribute("action", "ppaction://ole?verb=0");
			else
				hlinkClickElement.addAttribute("action", "ppaction://media");

			addRelationship = false;
			addNoAction = false;
		} else if (linkType == 0x0) {
			addNoAction = true;
		}

		// An external relationship is added only when relationships are allowed and the address
		// has text. Otherwise a pending noaction is written.
		String rId = null;
		if (addRelationship && ColorParser.hasText(linkAddress)) {
			rId = this.layout.addNewRelationship(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
					linkAddress, "External");
		} else if (addNoAction)
			hlinkClickElement.addAttribute("action", "ppaction://"
					+ "noaction");
		if (emoActionSetting.isHighlightClick())
			hlinkClickElement.addAttribute("highlightClick", "1");
		if (ColorParser.hasText(rId))
			hlinkClickElement.addAttribute(new QName("id",
					context.relationshipNs), rId);
		if (emoHyperLink != null) {
			String temp = emoHyperLink.getTooltip();
			String tooltip = null;
			if (temp != null && temp.length() > 0) {
				StringBuffer sBuffer = new StringBuffer();
				int len = temp.length();
				for (int i = 0; i < len; i++) {
					char ch = temp.charAt(i);
					if (ch == '\u201C' || ch == '\u201D' || ch == '"'
							|| ch == '\\')
						sBuffer.append('\\');
					sBuffer.append(ch);
				}
				tooltip = sBuffer.toString();
			} else
				tooltip = temp;

			if (ColorParser.hasText(tooltip))
				hlinkClickElement
						.addAttribute("tooltip", tooltip);
		}
	}

	/**
	 * Case-insensitive prefix test that compares lowercase characters one by one. A shorter s1
	 * returns false, and s1 must not be null.
	 */
	private boolean startsWithIgnoreCase(String s1, String s2) {
		if (s1.length() < s2.length())
			return false;
		int len = s2.length();
		int i = 0;
		int j = 0;
		char ss1;
		char ss2;
		while (--len >= 0) {
			ss1 = (char) Character.toLowerCase(s1.charAt(i));
			ss2 = (char) Character.toLowerCase(s2.charAt(j));
			if (ss1 != ss2)
				return false;
			i++;
			j++;
		}

		return true;
	}

	// 写入声音对象 snd 标签
	private void addSoundElement(Element tagElement, int soundId, String path) {
		// Built-in sounds are used when there is no path and the id is at most 19; everything else
		// is treated as a user file.
		try {
			String resPath = null;
			String fileName = null;
			String extension = null;
			String cachedPath = null;
			File mediaDir;

			if (!ColorParser.hasText(path) && soundId <= 19) {
				// 插入系统自带声音资源
				if (styleMap == null) {
					styleMap = new HashMap();
				}
				// A built-in sound is copied into the media folder once and then cached by id. Ids
				// below 2 that are not yet cached write nothing.
				String soundPath = (String) styleMap.get(soundId);
				if (soundPath == null) {
					if (soundId < 2) {
						return;
					}
					resPath = ((PresentationExporter) context).getOutputDir() + File.separator + "media";
					if (!new File(resPath).exists()) {
						new File(resPath).mkdir();
					}
					// Sound files are named with the helper's next image number and a .wav
					// extension, and are read from the classpath resource named in soundNames.
					fileName = defaults.nextImageNumber() + ".wav";
					resPath += File.separator + fileName;
					DataStream ds = BitFlags.openStream(resPath, "rw", false);
					InputStream is = this.getClass().getResourceAsStream("/g/z/k/a/".concat(OfficeConstants.soundNames[soundId]));
					int chunk;
					byte[] bytes = new byte[4096];
					int sumRead = 0;
					while ((chunk = is.read(bytes)) != -1) {
						ds.writeBytes(bytes, 0, chunk);
						sumRead += chunk;
					}
					ds.flushStream();
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					soundPath = "../media/" + fileName;
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", soundPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", OfficeConstants.soundNames[soundId]);
					styleMap.put(soundId, soundPath);
				} else {
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", soundPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", OfficeConstants.soundNames[soundId]);
				}
			} else {
				// User sounds are cached by path. The name attribute is the file name after the
				// last separator, or the whole path when there is no separator.
				if (elementCache == null) {
					elementCache = new HashMap();
				}
				if (elementCache.containsKey(path)) {
					cachedPath = (String) elementCache.get(path);
				}
				int index = path.lastIndexOf(File.separatorChar);
				// 插入用户自定义声音
				if (cachedPath != null) { // 资源声音对象已存在
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", cachedPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", index < 0 ? path : path.substring(path.lastIndexOf(File.separatorChar) + 1));
				} else {
					File src = new File(path);
					// A missing source file writes nothing.
					if (!src.exists()) {
						return;
					}
					resPath = ((PresentationExporter) context).getOutputDir() + File.separator + "media";
					mediaDir = new File(resPath);
					if (!mediaDir.exists()) {
						mediaDir.mkdir();
					}
					fileName = defaults.nextImageNumber() + ".wav";
					resPath += File.separator + fileName;
					// 将用户资源 拷贝至 /ppt/media/
					DataStream src_ds = BitFlags.openStream(path, "r", false);
					DataStream format_dst = BitFlags.openStream(resPath, "rw", false);
					DocumentFileKit.copyBytesChunk(src_ds, format_dst, src_ds.readVarInt());
					src_ds.flushStream();
					format_dst.flushStream();
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					String soundPath = "../media/" + fileName;
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", soundPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", index < 0 ? path : path.substring(path.lastIndexOf(File.separatorChar) + 1));
					elementCache.put(path, soundPath);
				}
			}

			// fileName is set only when a new file was copied, so cached sounds skip the part and
			// content type steps below.
			if (ColorParser.hasText(fileName)) {
				extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
			}
			if (context.inlineParts && ColorParser.hasText(resPath)) {
				// 将媒体文件写入内容管理文件
				String partName = "/ppt/media/" + fileName;
				if (!ColorParser.hasText(extension)) extension = "unknow";
				Element fileElement = context.addBinaryPart(partName, "audio/" + extension, null);
				try {
					String tempPath = BitFlags.createTempFileName(".tmp");
					FileInputStream fis = new FileInputStream(resPath);
					FileOutputStream fos = new FileOutputStream(tempPath);
					EncoderFactory.getInstance().encode(fis, fos); // 使用编码存储
					fis = null;
					fos = null;
					fileElement.addText("#RefFile@noEncode" + tempPath);
				} catch (Exception e1) {
					ObjectLayouter.logException(e1);
				}
				return;
			}
			// Otherwise the extension is registered once as an audio content type.
			if (ColorParser.hasText(extension) && !context.contentTypes.getKeys().contains(extension)) {
				context.contentTypes.addPair(extension, "audio/" + extension);
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	// 创建非可视属性 nvPr
	private void writeNvPr(Element tagElement, ISolidObject graph, Namespace ns) {
		// Writes nvPr under the non-visual element: a ph element for placeholders with type,
		// orient and idx, then media links or a table extension, and userDrawn.
		Element nvPr = tagElement.addElement(new QName("nvPr", ns));
		int groupIndex = graph.getPlaceHolderType();
		// Placeholder 19 in a container of type 0 or 3 gets an empty nvPr and nothing else.
		if (groupIndex == 19 && graph.getParent() != null && (graph.getParent().getContainerType() == 0 || graph.getParent().getContainerType() == 3)) {
			return;
		}

		if (groupIndex > 0) {
			Element ph = nvPr.addElement(new QName("ph", ns));
			// Placeholder 14 holding a ChartSheet gets no type. In a container of type 0,
			// placeholders 22, 20, 21, 24 and 10 use the second type name, and 3 uses the first.
			if (!(groupIndex == 14 && graph.getDataByPointer() instanceof ChartSheet)) {
				String value = getPlaceholderTypeName(groupIndex);
				if (value != null) { // 避免写入空值type
					if ((groupIndex == 22 || groupIndex == 20 || groupIndex == 21 || groupIndex == 24 || groupIndex == 10)
							&& graph.getParent() != null && graph.getParent().getContainerType() == 0) {
						value = ColorNames.placeholderTypes[1];
					} else if (groupIndex == 3 && graph.getParent() != null && graph.getParent().getContainerType() == 0) {
						value = ColorNames.placeholderTypes[0];
					}
					ph.addAttribute("type", value);
				}
			}
			// Placeholders 17, 18, 27 and 28 are marked vertical.
			if (groupIndex == 17 || groupIndex == 18 || groupIndex == 27 || groupIndex == 28) {
				ph.addAttribute("orient", "vert");
			}

			// idx starts from the layout position. On layouts (currentIndex 1 or 6) it becomes the
			// slot on that layout. On slides (4) it becomes the slot on the slide's layout when
			// the layout type is not 99, the position is within the layout's range, and the
			// position is either negative or filled on the layout. Otherwise a fixed idx is
			// written and index becomes -2, so no other idx follows.
			int index = graph.getLayoutPosition();
			if (canvasContext != null) {
				if (currentIndex == 6 || currentIndex == 1) {
					index = ((SlideLayout) canvasContext).getSlotIndex(graph);
				} else if (currentIndex == 4) {
					SlideLayout slideLayout = ((PresentationSlide) canvasContext).getLayout();
					if (slideLayout.getLayoutType() != 99 && index <= SlideUtils.maxLayoutPosition(slideLayout)
							&& (index < 0 || slideLayout.getPlaceholder(graph.getLayoutPosition()) != null)) {
						index = slideLayout.getSlotIndex(graph);
					} else {
						ph.addAttribute("idx", "4294967295");
						index = -2;
					}
				}
			}
			// Positive indexes are written directly, and 0 writes no idx. For an index of -1,
			// chart placeholders in container type 4 get the fixed value. Kinds 6, 8 and 7 get 2,
			// 3 and 4 when currentIndex is 0. Kinds 6 or 30, 8 or 32, and 7 or 31 get 10, 11 and
			// 12 when currentIndex is 1, 4 or 6.
			if (index > 0) {
				ph.addAttribute("idx", String.valueOf(index));
			} else if (index == -1 && groupIndex == 14 && graph.getParent().getContainerType() == 4) {
				ph.addAttribute("idx", "4294967295");
			} else if (index == -1) {
				if (currentIndex == 0) {
					if (groupIndex == 6) {
						ph.addAttribute("idx", "2");
					} else if (groupIndex == 8) {
						ph.addAttribute("idx", "3");
					} else if (groupIndex == 7) {
						ph.addAttribute("idx", "4");
					}
				} else if (currentIndex == 1 || currentIndex == 6 || currentIndex == 4) {
					if (groupIndex == 6 || groupIndex == 30) {
						ph.addAttribute("idx", "10");
					} else if (groupIndex == 8 || groupIndex == 32) {
						ph.addAttribute("idx", "11");
					} else if (groupIndex == 7 || groupIndex == 31) {
						ph.addAttribute("idx", "12");
					}
				}
			}
		}
		int objType = graph.getObjectType();
		SolidContentInterface scs = graph.getDataByPointer();
		// Audio and video objects (5, 6, 33) with media content get media links, unless
		// isEmptyDateField holds. Free tables get an extension marker instead.
		if (!isEmptyDateField(graph) && scs instanceof MediaObject2 && (objType == 5 || objType == 6 || objType == 33)) {
			writeMediaElement(nvPr, (MediaObject2) scs, graph);
		} else if (isFreeTableObject(graph)) {
			nvPr.addElement(new QName("extLst", ns)).addElement(new QName("ext", ns)).addAttribute("uri", "{D42A27DB-BD31-4B8C-83A1-F6EECF244321}");
		}
		// userDrawn marks non-template objects on a user-drawn canvas.
		if (canvasContext != null && canvasContext.isUserDrawn() && !graph.isTemplateObj()) {
			nvPr.addAttribute("userDrawn", "1");
		}
	}

	private void writeMediaElement(Element tagElement, MediaObject2 scs, ISolidObject graph) {
		String relationshipType = null;
		String relativePath = null;
		int objType = graph.getObjectType();
		Element video = null;
		if (objType == 5) {
			video = tagElement.addElement(new QName("audioFile", context.drawingNs));
			relationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio";
		} else if (objType == 6 || objType == 33) {
			video = tagElement.addElement(new QName("videoFile", context.drawingNs));
			relationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/video";
		}
		if (video != null) {
			relativePath = scs.getFilePath();
			if (ColorParser.hasText(relativePath)) {
				// The limit defaults to 15360000 bytes and is otherwise the document's maximum
				// media size option times 1024. A failure while reading the option keeps the
				// default.
				int mediaThreshold = 15360000; // 默认媒体文件大小上限
				try {
					// 获得文档用户配置的导出时媒体资源容量限制
					mediaThreshold = graph.getCellObjectSheet().getBinder().getApp().getOptions().getMaxMediaSize() * 1024;
				} catch (Exception e) {
				}

				File mediaFile = new File(relativePath);
				String tmpPath = new File(BitFlags.getTempDir()).getPath();
				if (relativePath != null && mediaFile.exists() && (mediaFile.getPath().contains(tmpPath) || mediaFile.length() < mediaThreshold)) {
					try {
						// The embedded name is the helper's next number plus the original
						// extension, so movie.mp4 might become 7.mp4.
						String path = defaults.nextImageNumber() + relativePath.substring(relativePath.lastIndexOf('.'));
						// Inline parts store the file encoded in a temporary file under
						// /ppt/media, with an audio content type even for video. Otherwise the
						// file is copied into the output media folder.
						if (context.inlineParts) {
							// 通过编码写入 PKG 文件, 拷贝文件至临时目录
							String tempPath = BitFlags.createTempFileName(".tmp");
							Element fileElement = context.addBinaryPart("/ppt/media/" + path, "audio" + "/" + "unknow", null);

							FileInputStream fis = new FileInputStream(relativePath);
							FileOutputStream fos = new FileOutputStream(tempPath);
							EncoderFactory.getInstance().encode(fis, fos); // 使用编码存储
							fis = null;
							fos = null;
							fileElement.addText("#RefFile@noEncode" + tempPath);
						} else {
							String mediaDirPath = ((PresentationExporter) context).getOutputDir() + File.separator + "media";
							File mediaDir = new File(mediaDirPath);
							if (!mediaDir.exists()) {
								mediaDir.mkdir();
							}
							String targetPath = mediaDirPath + File.separator + path;
							// 将用户资源 拷贝至 /ppt/media/
							DataStream src_ds = BitFlags.openStream(relativePath, "r", false);
							DataStream format_dst = BitFlags.openStream(targetPath, "rw", false);
							DocumentFileKit.copyBytesChunk(src_ds, format_dst, src_ds.readVarInt());
							src_ds.flushStream();
							format_dst.flushStream();
						}
						String mediaPath = "../media/" + path;
						// The same media path gets two relationships: the link on the media
						// element and the embed on the extension's media element.
						String id = layout.addNewRelationship(relationshipType, mediaPath, null);
						video.addAttribute(new QName("link", context.relationshipNs), id);
						String extension = path.substring(path.lastIndexOf('.') + 1);
						if (ColorParser.hasText(extension)) { // 添加扩展名记录
							extension = extension.toLowerCase();
							// The lowercase extension is registered once, with an audio or video
							// content type depending on the object type.
							if (!context.contentTypes.getKeys().contains(extension)) {
								context.contentTypes.addPair(extension, objType == 5 ? "audio/unknow" : "video/unknow");
							}
						}

						Element ext = tagElement.addElement(new QName("extLst", context.presentationNs)).addElement(new QName("ext", context.presentationNs));
						ext.addAttribute("uri", "{DAA4B4D4-6D71-4841-9C94-3DE7FCFB9230}");
						Element mediaElement = ext.addElement(new QName("media", context.powerPoint2010Ns));
						mediaElement.addNamespace("p14", "http://schemas.microsoft.com/office/powerpoint/2010/main");
						mediaElement.addAttribute(new QName("embed", context.relationshipNs),
								layout.addNewRelationship("http://schemas.microsoft.com/office/2007/relationships/media", mediaPath, null));
					} catch (Exception e) {
						ObjectLayouter.logException(e);
					}
				} else { // 超过容量或不存在的文件，直接写外部引用。
					relativePath = "file:///" + relativePath;
					String id = layout.addNewRelationship(relationshipType, relativePath, "External");
					video.addAttribute(new QName("link", context.relationshipNs), id);
				}
			}
		}
	}

	/**
	 * Column number plus 2 as text, so column 3 gives "5".
	 */
	private String getColumnIndexString(ISolidObject graph) {
		int columnIndex = graph.getColumnNumber();
		return String.valueOf(columnIndex + 2);
	}

	/*
	 * Maps a placeholder type to its type name.
	 * @param int type placeholder type.
	 * @return String, or null for an unknown type.
	 */
	private String getPlaceholderTypeName(int type) {
		// Several kinds share a name. Kinds 1, 13, 17 and 27 give entry 0; 2, 5, 12, 14, 18 and 28
		// give entry 1; 4 and 11 give entry 14; 22 and 29 give entry 15. Kinds such as 25 and 26
		// are not listed and give null, so ph gets no type.
		switch (type) {
		case 1:
		case 27:
			return ColorNames.placeholderTypes[0];
		case 2:
		case 28:
			return ColorNames.placeholderTypes[1];
		case 3:
			return ColorNames.placeholderTypes[2];
		case 4:
			return ColorNames.placeholderTypes[14];
		case 5:
			return ColorNames.placeholderTypes[1];
		case 6:
		case 30:
			return ColorNames.placeholderTypes[4];
		case 7:
		case 31:
			return ColorNames.placeholderTypes[5];
		case 8:
		case 32:
			return ColorNames.placeholderTypes[6];
		case 9:
		case 33:
			return ColorNames.placeholderTypes[7];
		case 10:
			return ColorNames.placeholderTypes[3];
		case 11:
			return ColorNames.placeholderTypes[14];
		case 12:
			return ColorNames.placeholderTypes[1];
		case 13:
		case 17:
			return ColorNames.placeholderTypes[0];
		case 14:
		case 18:
			return ColorNames.placeholderTypes[1];
		case 15:
			return ColorNames.placeholderTypes[2];
		case 16:
			return ColorNames.placeholderTypes[3];
		case 19:
			return ColorNames.placeholderTypes[8];
		case 20:
			return ColorNames.placeholderTypes[9];
		case 21:
			return ColorNames.placeholderTypes[10];
		case 22:
			return ColorNames.placeholderTypes[15];
		case 23:
			return ColorNames.placeholderTypes[12];
		case 24:
			return ColorNames.placeholderTypes[13];
		case 29:
			return ColorNames.placeholderTypes[15];
		}
		return null;
	}

	/**
	 * Writes the content of an sp or pic element: macro name, non-visual properties for the kinds
	 * listed below, blipFill for images, spPr, and a text body when the object has text.
	 */
	private void writeShapeProperties(ISolidObject graph, Element tagEle, boolean isImage) {
		Namespace ns = null;
		// Copy mode uses the plain drawing namespace; app 28 outside copy mode has no namespace.
		if (appType == 29) {
			if (copyMode) {
				ns = context.drawingNs;
			} else {
				ns = context.presentationNs;
			}
		} else if (appType == 27) {
			if (copyMode) {
				ns = context.drawingNs;
			} else {
				ns = context.spreadsheetDrawingNs;
			}
		} else if (appType == 28) {
			if (copyMode) {
				ns = context.drawingNs;
			}
		}
		// Images and fills resolve their relationships against drawingContext in app 27 and
		// against layout in app 29.
		if (appType == 27) {
			defaults.setXlsRelations(drawingContext);
		} else if (appType == 29) {
			defaults.setPptRelations(layout);
		}

		int graType = graph.getObjectType();
		// Shapes and text boxes with display text get a macro attribute of [0]! followed by that
		// text.
		if (graType == 1 || graType == 7) {
			String objName = ((ShapeObject) graph).getDisplayText();
			if (ColorParser.hasText(objName)) {
				tagEle.addAttribute("macro", "[0]!" + objName);
			}
		}
		// writeNonVisualProps
		if (graType == 1 || graType == 2 || graType == 7 || isImage
				|| graType == 21 || (appType == 27 && graType == 8)
				|| (graph.isPGFreeTable() && graph.getDataByPointer() == null) || (appType == 29 && isEmptyPlaceholder(graph))
				|| (appType == 29 && isEmptyDateField(graph)) || (appType == 29 && isEmptyChartPlaceholder(graph))
				|| (appType == 29 && graType == 36)
				|| (appType == 27 && (graType == 17 || graType == 15
						|| graType == 27))
				|| (appType == 27 && graType == 35)
				|| (appType == 29 && graType == 11)
				|| (appType == 29 && graType == 13 && graph.getParent() != null
						&& graph.getPlaceHolderType() == 21)) {

			this.writeNonVisualProps(graph, tagEle, ns, isImage, false);
		}

		// blipFill must come before spPr inside a pic.
		if (isImage) {
			Element tagBlip = tagEle.addElement(new QName("blipFill", ns));
			writeBlipFill(tagBlip, graph);
		}
		this.writeShapeProperties(graph, tagEle, ns, defaults);

		boolean isConnectorShape = ObjectRenderUtil.isConnectorType(graph.getShapeType(), false);
		// Text is written for non-image, non-connector objects whose content type is 7, for
		// WordArt, and for app-27 type 8 controls. Controls whose component type is 5, 6, 7 or 8
		// are the exception.
		if ((!isImage && !isConnectorShape && graph.getDataByPointer() != null && graph.getDataByPointer().getContentType() == 7)
				|| (graType == 2) || (appType == 27 && graType == 8)) {
			int viewingkitType = -1;
			if (graph.getDataByPointer() != null && graph.getDataByPointer() instanceof MacroComponentContainer) {
				MacroComponentContainer baseMZ = (MacroComponentContainer) graph.getDataByPointer();
				if (baseMZ != null) {
					viewingkitType = baseMZ.getComponentType();
				}
			}

			if (viewingkitType == -1 || (viewingkitType != 6 && viewingkitType != 5 && viewingkitType != 7 && viewingkitType != 8)) {
				Element txBody = tagEle.addElement(new QName("txBody", ns));
				writeTextContent(graph, txBody, ns);
			}
			// 空的占位符，写入空的段落。
		} else if (appType == 29 && isEmptyPlaceholder(graph) && graph.getParent() != null && graph.getParent().getContainerType() == 6) {
			Element txBody = tagEle.addElement(new QName("txBody", ns));
			context.addDrawingElement(txBody, "bodyPr");
			context.addDrawingElement(txBody, "p");
			// 形状不填充文本，txBody 只写成空的方式
		} else if (appType == 29 && graType == 1 && graph.getDataByPointer() == null && !isConnectorShape
				&& !(ObjectRenderUtil.isLineShapeType(graph.getShapeType()))) {
			Element txBody = tagEle.addElement(new QName("txBody", ns));
			Element pr = context.addDrawingElement(txBody, "bodyPr");
			pr.addAttribute("rtlCol", "0");
			pr.addAttribute("anchor", "ctr");
			context.addDrawingElement(txBody, "lstStyle");
			pr = context.addDrawingElement(txBody, "p");

			pr = context.addDrawingElement(pr, "pPr");
			pr.addAttribute("algn", "ctr");
		}
	}

	/**
	 * Writes blip with the image relationship, picture effects for PictureObject content, then
	 * stretch with fillRect. Without a relationship id, only an empty blip is written.
	 */
	protected void writeBlipFill(Element parent, ISolidObject graph) {
		Element child = context.addDrawingElement(parent, "blip");

		String rId = defaults.getImageRelationId(graph, null, null);
		if (rId == null) {
			return;
		}
		child.addAttribute(new QName("embed", context.relationshipNs), rId);
		child.addAttribute("cstate", "print");

		SolidContentInterface contentInt = graph.getDataByPointer();
		if (contentInt != null && contentInt instanceof PictureObject) {
			context.getTagHelper().writeBlipEffects((PictureObject) contentInt, parent, child, defaults);
		}
		child = context.addDrawingElement(parent, "stretch");
		context.addDrawingElement(child, "fillRect");
	}

    /**
     * Writes the non-visual block. It chooses nvCxnSpPr for connectors, nvPicPr for images,
     * nvGraphicFramePr for frames, nvGrpSpPr for groups (type 22 or the grouped flag), and nvSpPr
     * otherwise. Each block holds cNvPr with msId, name, description, title, hidden and
     * hyperlinks, plus its own locks element.
     */
    protected void writeNonVisualProps(ISolidObject source, Element decl,
            Namespace ns, boolean isImage, boolean isShapeGroup) {
        if (this.appType == 29) {
            AttrTable predicate = source.getShareAttLib();
            int fillRow = source.getFillAttRow();
            int fillCol = source.getFillAttLib();
            // In presentations, a pattern fill on a plain shape is written as useBgFill.
            if (CellAttributes3.isPatternFill(predicate, fillRow, fillCol)
                    && !this.isFreeTableObject(source)
                    && !isImage
                    && !isShapeGroup) {
                decl.addAttribute("useBgFill", "1");
            }
        }
        String idVal = String.valueOf(source.getMsId());
        Element group;
        Element conditionFlag;
        Namespace drawingNs;
        if (ObjectRenderUtil.isConnectorType(source.getShapeType(), false)) {
            group = decl.addElement(this.context.getCachedQName("nvCxnSpPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            drawingNs = this.context.drawingNs;
            this.writeHyperlinks(conditionFlag, source, drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvCxnSpPr",
                    ns));
            this.writeLocks(group2.addElement(this.context.getCachedQName("cxnSpLocks",
                    drawingNs)), source);
            ConnectorShape2 shape = (ConnectorShape2) source.getShapeByPointer();
            ISolidObject target = shape.getStartAim();
            // Connection ends reference the connected shapes' msIds and their connection site
            // indexes.
            if (target != null) {
                group2.addElement(this.context.getCachedQName("stCxn", 
                        drawingNs)).addAttribute("id", 
                        String.valueOf(target.getMsId())).addAttribute(
                        "idx", String.valueOf(shape.getStartIndex()));
            }
            target = shape.getEndAim();
            if (target != null) {
                group2.addElement(this.context.getCachedQName("endCxn",
                        drawingNs)).addAttribute("id", 
                        String.valueOf(target.getMsId())).addAttribute(
                        "idx", String.valueOf(shape.getEndIndex()));
            }
        } else if (isImage) {
            group = decl.addElement(this.context.getCachedQName("nvPicPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            String altTitle = source.getAlternativeTextTitle();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            if (altTitle != null)
                conditionFlag.addAttribute("title", altTitle);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvPicPr",
                    ns));
            this.writeLocks(group2.addElement(this.context.getCachedQName("picLocks",
                    this.context.drawingNs)), source);
            // Type-9 images over a SheetViewport get a camera tool extension holding the viewed
            // cell range text. The range is prefixed by the sheet name and !, and the name is
            // quoted when the view's sheet index differs from the owner's size.
            if (source.getObjectType() == 9) {
                SolidContentInterface content = source.getDataByPointer();
                if (content != null && content instanceof SheetViewport) {
                    SheetViewport view = (SheetViewport) content;
                    int firstColumn = view.getFirstColumn();
                    int firstRow = view.getFirstRow();
                    int lastColumn = view.getLastColumn();
                    String refText = SheetUtils.getRefText(0, 0, 
                            firstRow, firstColumn, view.getLastRow() - firstRow + 
                            1, lastColumn - firstColumn + 1, true, false);
                    SheetModel2 model = view.getSheet();
                    if (model != null) {
                        String pageFile = model.getSheetName();
                        if (ColorParser.hasText(pageFile)) {
                            if (source.getCellObjectSheet() != null && source.getCellObjectSheet().getOwnerDoor() != null && view.getSheetIndex() != source.getCellObjectSheet().getOwnerDoor().size()) {
                                pageFile = "'" + pageFile + "'";
                            }
                            refText = pageFile + "!" + refText;
                        }
                    }
                    Element extLst = group2.addElement(this.context.getCachedQName("extLst",
                            this.context.drawingNs));
                    Element arg14 = extLst.addElement(this.context.getCachedQName("ext",
                            this.context.drawingNs));
                    arg14.addAttribute("uri", 
                            "{84589F7E-364E-4C9E-8A38-B11213B215E9}");
                    Element camera = arg14.addElement(this.context.getCachedQName("cameraTool",
                            this.context.drawing2010Ns));
                    camera.addAttribute("cellRange", refText);
                }
            }
            // Barcode objects with a tag type above 0 get QR code data under cNvPr, with depth
            // advanced first.
            if (source.getObjectType() == 24) {
                BarcodeData data = (BarcodeData) source.getDataByPointer();
                if (data.getTagType() > 0) {
                    Element attributeName = group.element("cNvPr");
                    this.defaults.writeQrCode(source, 
                            attributeName, ns, ++depth);
                }
            }
        } else if (isShapeGroup) {
            group = decl.addElement(this.context.getCachedQName("nvGraphicFramePr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            String altTitle = source.getAlternativeTextTitle();
            if (altTitle != null)
                conditionFlag.addAttribute("title", altTitle);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvGraphicFramePr",
                    ns));
            // Chart frames (type 3) get no graphicFrameLocks.
            if (source.getObjectType() != 3)
                this.writeLocks(group2.addElement(this.context.getCachedQName("graphicFrameLocks",
                        this.context.drawingNs)), source);
        } else if (source.getObjectType() == 22 || this.grouped) {
            group = decl.addElement(this.context.getCachedQName("nvGrpSpPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String altText = source.getAlternativeText();
            if (altText != null)
                conditionFlag.addAttribute("descr", altText);
            String altTitle = source.getAlternativeTextTitle();
            if (altTitle != null)
                conditionFlag.addAttribute("title", altTitle);
            if (source.getHide() == 1)
                conditionFlag.addAttribute("hidden", "1");
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvGrpSpPr",
                    ns));
            this.writeLocks(group2.addElement(this.context.getCachedQName("grpSpLocks",
                    this.context.drawingNs)), source);
        } else {
            group = decl.addElement(this.context.getCachedQName("nvSpPr",
                    ns));
            conditionFlag = group.addElement(this.context.getCachedQName("cNvPr",
                    ns));
            int rmCol = source.getObjectType();
            conditionFlag.addAttribute("id", idVal);
            conditionFlag.addAttribute("name", source.getShowText());
            String recLiteral = source.getAlternativeText();
            String locationName = source.getAlternativeTextTitle();
            if (recLiteral != null)
                conditionFlag.addAttribute("descr", recLiteral);
            if (locationName != null)
                conditionFlag.addAttribute("title", locationName);
            // In app 27, types 17, 15, 27 and 8 are always hidden, and type 35 only when its hide
            // flag is set. The first four also get a compatibility extension with a legacy shape
            // id.
            if (source.getHide() == 1 || this.appType == 27 && (rmCol == 17 || rmCol == 35 || rmCol == 15 || rmCol == 27 || rmCol == 8)) {
                if (!(rmCol == 35 && this.appType == 27 && source.getHide() == 0)) {
                    conditionFlag.addAttribute("hidden", "1");
                }
                if (this.appType == 27 && (rmCol == 17 || rmCol == 15 || rmCol == 27 || rmCol == 8)) {
                    Element extLst = conditionFlag.addElement(this.context.getCachedQName("extLst",
                            this.context.drawingNs));
                    Element arg14 = extLst.addElement(this.context.getCachedQName("ext",
                            this.context.drawingNs));
                    arg14.addAttribute("uri", 
                            "{63B3BB69-23CF-44E3-9099-C40C66FF867C}");
                    Element compatExt = arg14.addElement(this.context.getCachedQName("compatExt",
                            this.context.drawing2010Ns));
                    // shape ids are offset by 1024 per sheet index
                    int objectId = Integer.valueOf(idVal).intValue()
                            + source.getCellObjectSheet().getOwnerDoor().size() * 1024;
                    // Example: id 3 with an owner size of 2 gives _x0000_s2051.
                    compatExt.addAttribute("spid", 
                            "_x0000_s" + objectId);
                }
            }
            this.writeHyperlinks(conditionFlag, source, this.context.drawingNs);
            Element group2 = group.addElement(this.context.getCachedQName("cNvSpPr",
                    ns));
            // Text boxes that are not placeholders are marked txBox.
            if (source.getObjectType() == 7 && source.getPlaceHolderType() < 1
                    )
                group2.addAttribute("txBox", "1");
            this.writeLocks(group2.addElement(this.context.getCachedQName("spLocks",
                    this.context.drawingNs)), source);
        }
        // idVal is never null here, so every written object is registered in cache and lookup.
        if (idVal != null) {
            if (this.cache == null)
                this.cache = new HashMap();
            this.cache.put(source.getColumnNumber(), idVal);
            if (this.lookup == null)
                this.lookup = new HashMap();
            this.lookup.put(idVal, source);
        }
        // nvPr is written under the same non-visual element, and only in presentations.
        if (this.appType == 29)
            this.writeNvPr(group, source, ns);
    }

    /**
     * Writes spPr with transform, geometry, fill, line, effects, 3D and organization data, then
     * appends the theme style element after spPr.
     */
    protected void writeShapeProperties(ISolidObject source, Element group,
            Namespace ns, ShapeXmlWriter2 helper) {
        Element sp = group.addElement(this.context.getCachedQName("spPr", ns));
        this.writeTransform(sp, source);
        int rmCol = source.getObjectType();
        // App-27 OLE and control objects, and WordArt, use a plain rectangle. WordArt gets no fill
        // or line here.
        if ((this.appType == 27 && rmCol == 17) || (this.appType == 27 && rmCol == 8) || rmCol == 2) {
            Element prstGeom = sp.addElement(this.context.getCachedQName("prstGeom",
                    this.context.drawingNs));
            prstGeom.addAttribute("prst", "rect");
            this.context.addDrawingElement(prstGeom, "avLst");
            if (source.getObjectType() != 2) {
                helper.writeFill(sp, source);
                helper.writeLine(sp, source);
            }
        } else {
            int shapeType = source.getShapeType();
            // Shape types 189 to 200 have a preset name; others are written as custom geometry.
            String rmRow = this.getPresetGeometryName(shapeType);
            if (rmRow != null) {
                sp.addElement(this.context.getCachedQName("prstGeom", 
                        this.context.drawingNs)).addAttribute("prst", rmRow);
            } else {
                helper.writeGeometry(sp, source);
            }
            // Placeholder shapes and presentation equations get no fill.
            if (!helper.isPlaceholderShape(source)
                    && !(rmCol == 15 && this.appType != 27))
                helper.writeFill(sp, source);
            int rmCol2 = source.getThreeDAttRow();
            int locationName = source.getThreeDAttLib();
            // Outside presentation equations, the line is written when any of these holds: the 3D
            // entry is off or has line style 0; the shape has no visible fill and no 3D color; the
            // object is type 1 with shape type 0; or it is a connector.
            if ((rmCol != 15 || this.appType == 27) && (!CellAttributes2.isEnabledAt(this.context.settings,
                    rmCol2, locationName)
                    || CellAttributes2.getLineStyle(this.context.settings,
                            rmCol2, locationName) == 0
                    || (!CellAttributes3.isFillVisible(this.context.settings,
                            source.getFillAttRow(), source.getFillAttLib()) && CellAttributes2.getColor(
                            this.context.settings, rmCol2, locationName) == null)
                    || (source.getObjectType() == 1 && shapeType == 0) || ObjectRenderUtil.isConnectorType(shapeType, false)))
                helper.writeLine(sp, source);
            // The tag helper's effect content takes precedence; the shadow is written only when
            // the helper writes nothing.
            if (!this.context.getTagHelper().writeContent(source, sp))
                helper.writeShadow(sp, source);
            boolean handwrittenInk = false;
            IBaseShape baseShape = source.getShapeByPointer();
            if (baseShape instanceof CurveLine
                    && ((CurveLine) baseShape).isFreehand())
                handwrittenInk = true;
            // scene3d is skipped for freehand ink and for type-0 objects.
            if (!(handwrittenInk)
                    && rmCol != 0)
                this.writeScene3d(sp, source);
        }
        // Children of an organization chart record their node type and any non-zero format type;
        // an organization root records isOrganization.
        if (source.getParentObject() != null && source.getParentObject() instanceof ISolidObject
                && ((ISolidObject) source.getParentObject()).isOrganization()
                && source.getNodeType() != 0
                && !ObjectRenderUtil.isConnectorType(source.getShapeType(), false)) {
            Element specialNode = this.addOrganizationChoice(sp);
            String typeText = String.valueOf(source.getNodeType());
            specialNode.addAttribute("nodeType", typeText);
            int formatType = source.getFormatType();
            if (formatType != 0) {
                specialNode.addAttribute("formatType", 
                        String.valueOf(formatType));
            }
        } else if (rmCol == 21 && source.isOrganization()
                && source.getBossObject() != null) {
            Element specialNode = this.addOrganizationChoice(sp);
            specialNode.addAttribute("isOrganization", "1");
        }
        Element shapeStyle = ThemeStyleCache.getInstance().createStyleElementByKind(
                source.getShapeStyleIndex(), 
                source.getShapeStyleType(), ns);
        if (shapeStyle != null) {
            group.add(shapeStyle);
        }
    }

    /**
     * Finds the placeholder an object inherits from. On slides, header and footer kinds 30, 33, 32
     * and 31 map to placeholders 6, 9, 8 and 7 on the slide's layout, and other kinds match by
     * layout position. On layouts, field kinds keep their type, picture-like kinds use 1, and the
     * rest use 2.
     */
    private ISolidObject resolveLayoutObject(ISolidObject object,
            int objectType, app.imagecache.DocumentModel author) {
        ISolidObject result = null;
        Object rm = null;
        if (author.isSlideType()) {
            if (ShapeUtil.isHeaderFooterType(objectType)) {
                int type = -1;
                if (objectType == 30) {
                    type = 6;
                } else if (objectType == 33) {
                    type = 9;
                } else if (objectType == 32) {
                    type = 8;
                } else if (objectType == 31) {
                    type = 7;
                }
                result = ((PresentationSlide) author).getLayout().findPlaceholder(
                        type);
            } else {
                result = ((PresentationSlide) author).getLayout().findByLayoutPosition(object.getLayoutPosition());
            }
        } else {
            int type2;
            if (ShapeUtil.isFieldType(objectType)) {
                type2 = objectType;
            } else if (ShapeUtil.isPictureLike(objectType)) {
                type2 = 1;
            } else {
                type2 = 2;
            }
            result = ((SlideLayout) author).getPlaceholders().findPlaceholder(type2);
        }
        return result;
    }

    /**
     * Maps shape types 189 to 200 onto the preset table, so 190 uses entry 1. Other types return
     * null.
     */
    private String getPresetGeometryName(int shapeType) {
        if (shapeType < 189 || shapeType > 200) {
            return null;
        } else {
            return DrawingConstants.PRESET_GEOMETRY_NAMES[shapeType - 189];
        }
    }

    /**
     * Connectors use their own geometry, and shapes with a placeholder write only differences.
     * Otherwise xfrm always carries rot (0 included), the flips, and offset and extent in EMU,
     * with negative sizes clamped to 0.
     */
    protected void writeTransform(Element sp, ISolidObject source) {
        if (ObjectRenderUtil.isConnectorType(source.getShapeType(), false)) {
            this.writeConnectorTransform(sp, source);
            return;
        }
        if (this.currentObject != null) {
            this.writeTransformDiff(sp, source);
            return;
        } else {
            Namespace a = this.context.drawingNs;
            Element xFrm = sp.addElement(this.context.getCachedQName("xfrm",
                    a));
            boolean flipH = source.isHorizontalFlip();
            boolean flipV = source.isVerticalFlip();
            float rot = source.getRotateAngle();
            // With one flip the angle is mirrored: 90 with flipV gives 270, written as 16200000.
            if (flipH ^ flipV) {
                rot = 360 - rot;
            }
            if (flipH) {
                xFrm.addAttribute("flipH", "1");
            }
            if (flipV) {
                xFrm.addAttribute("flipV", "1");
            }
            xFrm.addAttribute("rot", String.valueOf((int)(rot * 60000)));
            float srcX = source.getX();
            float srcY = source.getY();
            float srcW = source.getWidth();
            float srcH = source.getHeight();
            if(srcW < 0) {
                srcW = 0;
            }
            if(srcH < 0) {
                srcH = 0;
            }
            int localW = (int)(srcX * 12700 / DlgUtility.POINT_TO_PIXEL);
            long globalH = (long)(srcY * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("off", a), new String[] {
                            "x", 
                            String.valueOf(localW), "y",
                             String.valueOf(globalH) });
            localW = (int)(srcW * 12700 / DlgUtility.POINT_TO_PIXEL);
            globalH = (int)(srcH * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("ext", a), new String[] {
                            "cx", 
                            String.valueOf(localW), "cy",
                             String.valueOf(globalH) });
        }
    }

    /**
     * Writes an xfrm with only the values that differ from the placeholder in currentObject, and
     * removes the xfrm when none differ so the placeholder's transform applies. Flips and rotation
     * are compared only when the attribute row or the level differs.
     */
    private void writeTransformDiff(Element group, ISolidObject source) {
        int flipRot = source.getSolidAttRow();
        int rotLib = ((ShapeObject) source).getLevel();
        int localFlipRot = this.currentObject.getSolidAttRow();
        int localRotLib = ((ShapeObject) this.currentObject).getLevel();
        Namespace a = this.context.drawingNs;
        Element xFrm = group.addElement(this.context.getCachedQName("xfrm",
                a));
        boolean flag = false;
        int dir = localFlipRot;
        if (rotLib != localRotLib || flipRot != dir) {
            boolean flipH = source.isHorizontalFlip();
            boolean flipV = source.isVerticalFlip();
            float rot = source.getRotateAngle();
            if (flipH ^ flipV) {
                rot = 360 - rot;
            }
            // A flip that differs from the placeholder is written as 1.
            if (flipH != this.currentObject.isHorizontalFlip()) {
                flag = true;
                xFrm.addAttribute("flipH", "1");
            }
            if (flipV != this.currentObject.isVerticalFlip()) {
                flag = true;
                xFrm.addAttribute("flipV", "1");
            }
            // Rotation is written when it differs or when the object reports a rotation change.
            if (rot != this.currentObject.getRotateAngle() || source.isRotateModify()) {
                flag = true;
                xFrm.addAttribute("rot", String.valueOf((int)(rot * 60000)));
            }
        }
        float srcX = source.getX();
        float srcY = source.getY();
        float srcW = source.getWidth();
        float srcH = source.getHeight();
        boolean superFlag = true;
        if ((srcX != this.currentObject.getX())
                || (srcY != this.currentObject.getY())
                || (srcW != this.currentObject.getWidth())
                || (srcH != this.currentObject.getHeight()))
            superFlag = false;
        // Offset and extent are written together when the object reports a position change or any
        // bound differs.
        if (source.isPositionModify() || !(superFlag)) {
            flag = true;
            if (srcW < 0) {
                srcW = 0;
            }
            if (srcH < 0) {
                srcH = 0;
            }
            int localW = (int)(srcX * 12700 / DlgUtility.POINT_TO_PIXEL);
            long globalH = (long)(srcY * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("off", a), new String[] {
                            "x", 
                            String.valueOf(localW), "y",
                             String.valueOf(globalH) });
            localW = (int)(srcW * 12700 / DlgUtility.POINT_TO_PIXEL);
            globalH = (int)(srcH * 12700 / DlgUtility.POINT_TO_PIXEL);
            this.addElementWithAttributes(xFrm, 
                    this.context.getCachedQName("ext", a), new String[] {
                            "cx", 
                            String.valueOf(localW), "cy",
                             String.valueOf(globalH) });
        }
        if (!(flag)) {
            xFrm.detach();
        }
    }

    /**
     * Writes a connector's xfrm from its own flip and rotation and the bounding box of its min and
     * max points. A box thinner than the app's minimum is widened by moving the max point, which
     * modifies the point object returned by the connector.
     */
    private void writeConnectorTransform(Element sp, ISolidObject source) {
        Namespace a = this.context.drawingNs;
        QName name = new QName("xfrm", a);
        Element xFrm = sp.addElement(name);
        ConnectorShape2 link = (ConnectorShape2) source.getShapeByPointer();
        boolean flipH = link.isFlippedX();
        boolean flipV = link.isFlippedY();
        float rot = link.getRotation();
        if (flipH) {
            xFrm.addAttribute("flipH", "1");
        }
        if (flipV) {
            xFrm.addAttribute("flipV", "1");
        }
        if (flipH ^ flipV) {
            rot = 360 - rot;
        }
        xFrm.addAttribute("rot", String.valueOf((int) (rot * 60000)));
        Point2D.Float pointB = link.getMinPoint();
        Point2D.Float pointE = link.getMaxPoint();
        // minimum connector extent, depending on the application type
        float ratio = -1;
        if (this.appType == 29) {
            ratio = 0.125f * DlgUtility.POINT_TO_PIXEL;
        } else if(this.appType == 27) {
            ratio = 1.0f;
        } else if(this.appType == 28) {
            ratio = 0.05f * DlgUtility.POINT_TO_PIXEL;
        }
        // Example in app 27 (minimum 1): min (10, 10) and max (10, 40) give width 0, so max x
        // becomes 11 and cx is one pixel in EMU.
        if (ratio != -1) {
            if (pointE.x - pointB.x <= ratio) {
                pointE.setLocation(pointB.x + ratio, pointE.y);
            }
            if (pointE.y - pointB.y <= ratio) {
                pointE.setLocation(pointE.x, pointB.y + ratio);
            }
        }
        float x = pointB.x;
        float y = pointB.y;
        float w = pointE.x - x;
        float h = pointE.y - y;
        int xPoint = (int)(x * 12700 / DlgUtility.POINT_TO_PIXEL);
        int yPoint = (int)(y * 12700 / DlgUtility.POINT_TO_PIXEL);
        this.addElementWithAttributes(xFrm, new QName("off", a),
                new String[] { "x",
                        String.valueOf(xPoint), "y",
                         String.valueOf(yPoint) });
        xPoint = (int)(w * 12700 / DlgUtility.POINT_TO_PIXEL);
        yPoint = (int)(h * 12700 / DlgUtility.POINT_TO_PIXEL);
        this.addElementWithAttributes(xFrm, new QName("ext", a),
                new String[] { "cx",
                        String.valueOf(xPoint), "cy",
                         String.valueOf(yPoint) });
    }

    /**
     * Presentation placeholders (kinds 1 to 103) and free tables get noGrp. A locked ratio gives
     * noChangeAspect. WordArt also locks arrowheads, shape type and text editing.
     */
    private void writeLocks(Element source, ISolidObject object) {
        if (this.appType == 29) {
            int type = object.getPlaceHolderType();
            if (type > 0 && type < 104) {
                source.addAttribute("noGrp", "1");
            } else {
                if (this.isFreeTableObject(object)) {
                    source.addAttribute("noGrp", "1");
                }
            }
        }
        if (object.getLockRatio() == 1) {
            source.addAttribute("noChangeAspect", "1");
        }
        if (object.getObjectType() == 2) {
            source.addAttribute("noChangeArrowheads", "1");
            source.addAttribute("noChangeShapeType", "1");
            source.addAttribute("noTextEdit", "1");
        }
    }

    /**
     * Writes scene3d (camera and light rig) and the 3D shape properties when the object's 3D entry
     * is enabled. For app-28 WordArt inside rPr, only the shape properties are written, in the
     * word namespace.
     */
    public void writeScene3d(Element parent, ISolidObject obj) {
        boolean isTextState = false;
        Namespace dns;
        if (obj.getObjectType() == 2 && appType == 28 && "rPr".equals(parent.getName())) {
            dns = context.wordNs;
            isTextState = true;
        } else {
            dns = context.drawingNs;
        }
        AttrTable attrTable = obj.getCellObjectSheet().getBinder().getAttrTable();
        int threeDAttLib = obj.getThreeDAttLib();
        int threeDAttRow = obj.getThreeDAttRow();
        if (!CellAttributes2.isEnabledAt(attrTable, threeDAttRow, threeDAttLib)) {
            return;
        }
        if (!isTextState) {
            QName qName = new QName("scene3d", dns);
            Element scene3dEl = parent.addElement(qName);
            qName = new QName("camera", dns);
            Element cameraEl = scene3dEl.addElement(qName);
            qName = new QName("lightRig", dns);
            Element lightRigEl = scene3dEl.addElement(qName);
            this.writeCamera(cameraEl, attrTable, threeDAttRow, threeDAttLib);
            this.writeLightRig(lightRigEl, attrTable, threeDAttRow, threeDAttLib);
        }
        this.writeShape3dProps(parent, attrTable, threeDAttRow, threeDAttLib, isTextState, obj);
    }

    /**
     * Writes sp3d, or props3d for WordArt text, with extrusion height, contour width, material,
     * two fixed bevels, a contour color and an extrusion color. Lengths are points times 12700.
     */
    private void writeShape3dProps(Element parent, AttrTable attrTable, int ri, int attLib, boolean isWordArt, ISolidObject obj) {
        String color;
        Color fillColor;
        Namespace dns = isWordArt ? context.wordNs : context.drawingNs;
        Element sp3dEl;
        if (isWordArt) {
            QName qName = new QName("props3d", dns);
            sp3dEl = parent.addElement(qName);
        } else {
            sp3dEl = context.addDrawingElement(parent, "sp3d");
        }
        float spaceLevel = CellAttributes2.getScale(attrTable, ri, attLib);
        int lineStyle;
        lineStyle = (int) (spaceLevel * 12700);
        // Extrusion height is written when non-negative, including 0; contour width is written
        // only when positive.
        if (lineStyle >= 0) {
            this.defaults.setAttributeValue(sp3dEl, "extrusionH", String.valueOf(lineStyle), isWordArt);
        }
        float thickness = CellAttributes2.getThickness(attrTable, ri, attLib);
        lineStyle = (int) (thickness * 12700);
        if (lineStyle > 0) {
            this.defaults.setAttributeValue(sp3dEl, "contourW", String.valueOf(lineStyle), isWordArt);
        }
        lineStyle = CellAttributes2.getMaterialType(attrTable, ri, attLib);
        String materialName = this.materialPresetName(lineStyle);
        if (materialName != null) {
            this.defaults.setAttributeValue(sp3dEl, "prstMaterial", materialName, isWordArt);
        }
        QName qName = new QName("bevelT", dns);
        Element bevelT = sp3dEl.addElement(qName);
        this.writeBevel(bevelT, isWordArt);
        qName = new QName("bevelB", dns);
        Element bevelB = sp3dEl.addElement(qName);
        this.writeBevel(bevelB, isWordArt);
        // The wireframe material (0) takes its contour color from the shape's line fill when that
        // fill has no index, and sets contourW to 12700, replacing any earlier value. Other
        // materials use the alternate color.
        lineStyle = CellAttributes2.getMaterialType(attrTable, ri, attLib);
        if (lineStyle == 0) {
            // Wireframe material: the contour takes the shape's line color
            int lineOtherLib = obj.getLineOtherLib();
            int fillAttRow = obj.getFillAttRow();
            if (CellAttributes3.getFillIndex(attrTable, fillAttRow, lineOtherLib) == -1) {
                fillColor = CellAttributes3.getFillColor(attrTable, fillAttRow, lineOtherLib);
                if (fillColor != null) {
                    Element contourEl = context.addDrawingElement(sp3dEl, "contourClr");
                    Element srgbEl = context.addDrawingElement(contourEl, "srgbClr");
                    srgbEl.addAttribute("val", ColorMapReader.colorToHexOrAuto(fillColor));
                    String contourW = String.valueOf(12700);
                    sp3dEl.addAttribute("contourW", contourW);
                }
            }
        } else {
            fillColor = CellAttributes2.getAltColor(attrTable, ri, attLib);
            if (fillColor != null) {
                Element contourEl = context.addDrawingElement(sp3dEl, "contourClr");
                Element srgbEl = context.addDrawingElement(contourEl, "srgbClr");
                srgbEl.addAttribute("val", ColorMapReader.colorToHexOrAuto(fillColor));
            }
        }
        int schemeIndex = CellAttributes2.getPatternIndex(attrTable, ri, attLib);
        Color extrusionColor = CellAttributes2.getColor(attrTable, ri, attLib);
        // Presentations map scheme indexes 0 to 7 to a scheme color name. Otherwise an explicit
        // extrusion color is used when present.
        if (schemeIndex >= 0 && schemeIndex <= 7 && appType == 29) {
            SlideSaveContext fd = (SlideSaveContext) context;
            color = fd.schemeColorName(schemeIndex);
            if (color != null) {
                qName = new QName("extrusionClr", context.drawingNs);
                sp3dEl = sp3dEl.addElement(qName);
                qName = new QName("schemeClr", context.drawingNs);
                Element schemeEl = sp3dEl.addElement(qName);
                schemeEl.addAttribute("val", color);
            }
        } else if (extrusionColor != null) {
            qName = new QName("extrusionClr", dns);
            Element extrusionClrEl = sp3dEl.addElement(qName);
            qName = new QName("srgbClr", dns);
            Element srgbEl = extrusionClrEl.addElement(qName);
            this.defaults.setAttributeValue(srgbEl, "val", ColorMapReader.colorToHexOrAuto(extrusionColor), isWordArt);
        }
    }

    /**
     * Material codes 0 to 3 have names; other codes give null and no prstMaterial.
     */
    private String materialPresetName(int presetIndex) {
        String result = null;
        switch (presetIndex) {
            case 0:
                result = "legacyWireframe";
                break;
            case 1:
                result = "legacyMatte";
                break;
            case 2:
                result = "legacyPlastic";
                break;
            case 3:
                result = "legacyMetal";
                break;
        }
        return result;
    }

    /**
     * Both bevels get a fixed 13500 by 13500 angle bevel, with namespaced attributes for WordArt.
     */
    private void writeBevel(Element parent, boolean isWordArt) {
        if (parent == null) {
            return;
        }
        if (isWordArt) {
            Namespace dns = context.wordNs;
            parent.addAttribute(new QName("w", dns), "13500");
            parent.addAttribute(new QName("h", dns), "13500");
            parent.addAttribute(new QName("prst", dns), "angle");
        } else {
            parent.addAttribute("w", "13500");
            parent.addAttribute("h", "13500");
            parent.addAttribute("prst", "angle");
        }
    }

    /**
     * Writes the camera preset and, when either angle is non-zero, a rot element. lat comes from
     * the X offset and lon from the Y offset, with negatives turned positive: an X offset of -30
     * becomes 330 and lat 19800000.
     */
    private void writeCamera(Element cameraEl, AttrTable attrTable, int ri, int attLib) {
        String preset = this.cameraPresetName(attrTable, ri, attLib);
        if (preset != null) {
            cameraEl.addAttribute("prst", preset);
        }
        float rotX = CellAttributes2.getOffsetY(attrTable, ri, attLib);
        if (rotX < 0.0f) {
            rotX += 360.0f;
        }
        float rotY = CellAttributes2.getOffsetX(attrTable, ri, attLib);
        if (rotY < 0.0f) {
            rotY += 360.0f;
        }
        int rotXVal = (int) (rotX * 60000);
        int rotYVal = (int) (rotY * 60000);
        if (rotXVal != 0 || rotYVal != 0) {
            Element rotEl = context.addDrawingElement(cameraEl, "rot");
            if (rotYVal != 0) {
                rotEl.addAttribute("lat", String.valueOf(rotYVal));
            } else {
                rotEl.addAttribute("lat", "0");
            }
            if (rotXVal != 0) {
                rotEl.addAttribute("lon", String.valueOf(rotXVal));
            } else {
                rotEl.addAttribute("lon", "0");
            }
            rotEl.addAttribute("rev", "0");
        }
    }

    /**
     * Maps the whole-degree start angle to a camera preset, using the alternate table when
     * hatched. Unlisted angles give null.
     */
    private String cameraPresetName(AttrTable attrTable, int ri, int attLib) {
        String result = null;
        boolean isOblique = CellAttributes2.isHatched(attrTable, ri, attLib);
        float angle = CellAttributes2.getAngleStart(attrTable, ri, attLib);
        switch ((int) angle) {
            case -360:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[6] : ColorNames.cameraPresetNames[6];
                break;
            case -135:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[0] : ColorNames.cameraPresetNames[0];
                break;
            case -90:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[7] : ColorNames.cameraPresetNames[7];
                break;
            case -45:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[8] : ColorNames.cameraPresetNames[8];
                break;
            case 0:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[5] : ColorNames.cameraPresetNames[5];
                break;
            case 45:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[3] : ColorNames.cameraPresetNames[3];
                break;
            case 90:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[2] : ColorNames.cameraPresetNames[2];
                break;
            case 135:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[1] : ColorNames.cameraPresetNames[1];
                break;
            case 180:
                result = isOblique ? ColorNames.cameraPresetNamesAlt[4] : ColorNames.cameraPresetNames[4];
                break;
        }
        return result;
    }

    /**
     * Picks the rig from the light level and the direction from the fill and stroke offsets.
     * Levels are compared exactly. An unmatched level falls back to legacyNormal4, and unmatched
     * offsets to direction b.
     */
    private void writeLightRig(Element lightRigEl, AttrTable attrTable, int ri, int attLib) {
        String rigType = null;
        float adjVal = CellAttributes2.getLightLevel(attrTable, ri, attLib);
        if (adjVal == 1.0f) {
            rigType = "legacyFlat4";
        }
        if (adjVal == 0.7f) {
            rigType = "legacyNormal4";
        } else if (adjVal == 0.4f) {
            rigType = "legacyHarsh4";
        }
        float[] fillRect = CellAttributes2.getFillOffsets(attrTable, ri, attLib);
        int l = (int) fillRect[0];
        int t = (int) fillRect[1];
        float[] strokeRect = CellAttributes2.getStrokeOffsets(attrTable, ri, attLib);
        int r = (int) strokeRect[0];
        int b = (int) strokeRect[1];
        String dir = "b";
        if (l == -50000 && t == -50000 && r == 50000 && b == 0) {
            dir = "tr";
        } else if (l == 0 && t == -50000 && r == 0 && b == 50000) {
            dir = "r";
        } else if (l == 0 && t == -50000) {
            dir = "br";
        } else if (l == -50000 && t == 0 && r == 50000 && b == 0) {
            dir = "t";
        } else if (l == 0 && t == 0 && r == 0 && b == 0) {
            dir = "t";
            if (adjVal == 1.0f) {
                rigType = "legacyFlat1";
            }
        } else if (l == -50000 && t == 50000 && r == 50000 && b == 0) {
            dir = "tl";
        } else if (l == 0 && t == 50000 && r == 0 && b == -50000) {
            dir = "l";
        } else if (l == 0 && t == 50000) {
            dir = "bl";
        }
        if (rigType != null) {
            lightRigEl.addAttribute("rig", rigType);
        } else {
            lightRigEl.addAttribute("rig", "legacyNormal4");
        }
        lightRigEl.addAttribute("dir", dir);
        // Offsets (50000, 0, -50000, 0) keep direction b and add a zero rotation.
        if (l == 50000 && t == 0 && r == -50000 && b == 0) {
            Element rotEl = context.addDrawingElement(lightRigEl, "rot");
            rotEl.addAttribute("lat", "0");
            rotEl.addAttribute("lon", "0");
            rotEl.addAttribute("rev", "0");
        }
    }

    /**
     * Writes bodyPr, lstStyle and the paragraphs. Presentation shapes with a placeholder write
     * only the body properties that differ. WordArt, app-27 controls and other text each take a
     * separate path.
     */
    protected void writeTextContent(ISolidObject obj, Element txBody, Namespace ns) {
        if (appType == 29 && currentObject != null) {
            this.writeBodyProps(txBody, obj, obj.getPlaceHolderType());
        } else {
            this.writeBodyPr(txBody, obj);
        }
        QName qName = new QName("lstStyle", context.drawingNs);
        txBody.addElement(qName);
        if (obj.getObjectType() == 2) {
            this.writeWordArtText(txBody, obj);
        } else if (appType == 27 && obj.getObjectType() == 8) {
            MacroComponentContainer cmp = (MacroComponentContainer) obj.getDataByPointer();
            if (cmp != null) {
                int type = cmp.getComponentType();
                Element bodyPr = txBody.element("bodyPr");
                if (bodyPr != null) {
                    bodyPr.removeAttribute("anchor", true);
                    if (type != 11) {
                        bodyPr.addAttribute("anchor", "ctr");
                    }
                }
                HashMap attrs = cmp.getProperties();
                if (attrs != null) {
                    QName pQName = new QName("p", context.drawingNs);
                    Element p = txBody.addElement(pQName);
                    pQName = new QName("pPr", context.drawingNs);
                    Element pPr = p.addElement(pQName);
                    if (type == 3) {
                        pPr.addAttribute("algn", "ctr");
                    } else if (type == 11) {
                        int horizontalAlignment = -1;
                        Object obj2 = attrs.get("horizontalAlignment");
                        if (obj2 != null) {
                            horizontalAlignment = Integer.parseInt(String.valueOf(obj2));
                        }
                        switch (horizontalAlignment) {
                            case 0:
                                pPr.addAttribute("algn", "ctr");
                                break;
                            case 2:
                                pPr.addAttribute("algn", "l");
                                break;
                            case 4:
                                pPr.addAttribute("algn", "r");
                                break;
                            default:
                                pPr.addAttribute("algn", "l");
                                break;
                        }
                        int verticalAlignment = -1;
                        obj2 = attrs.get("verticalAlignment");
                        if (obj2 != null) {
                            verticalAlignment = Integer.parseInt(String.valueOf(obj2));
                        }
                        switch (verticalAlignment) {
                            case 0:
                                bodyPr.addAttribute("anchor", "ctr");
                                break;
                            case 1:
                                bodyPr.addAttribute("anchor", "t");
                                break;
                            case 3:
                                bodyPr.addAttribute("anchor", "b");
                                break;
                            default:
                                bodyPr.addAttribute("anchor", "ctr");
                                break;
                        }
                    } else {
                        pPr.addAttribute("algn", "l");
                    }
                    pPr.addAttribute("rtl", "0");
                    pQName = new QName("r", context.drawingNs);
                    Element r = p.addElement(pQName);
                    pQName = new QName("rPr", context.drawingNs);
                    Element rPr = r.addElement(pQName);
                    Object obj2 = attrs.get("font");
                    // The run's size is the font size times 100, and its color is the foreground
                    // or black. The same font name is used for Latin and East Asian text.
                    if (obj2 != null && obj2 instanceof Font) {
                        rPr.addAttribute("sz", String.valueOf(((Font) obj2).getSize() * 100));
                        if (((Font) obj2).isBold()) {
                            rPr.addAttribute("b", "1");
                        }
                        if (((Font) obj2).isItalic()) {
                            rPr.addAttribute("i", "1");
                        }
                        Object foreground = attrs.get("foreground");
                        if (foreground != null && foreground instanceof Color) {
                            QName solidFillQName = new QName("solidFill", context.drawingNs);
                            Element solidFill = rPr.addElement(solidFillQName);
                            QName srgbQName = new QName("srgbClr", context.drawingNs);
                            Element srgbClr = solidFill.addElement(srgbQName);
                            srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color) foreground));
                        } else {
                            QName solidFillQName = new QName("solidFill", context.drawingNs);
                            Element solidFill = rPr.addElement(solidFillQName);
                            QName srgbQName = new QName("srgbClr", context.drawingNs);
                            Element srgbClr = solidFill.addElement(srgbQName);
                            srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto(Color.BLACK));
                        }
                        String fontName = ((Font) obj2).getName();
                        QName latinQName = new QName("latin", context.drawingNs);
                        Element latin = rPr.addElement(latinQName);
                        latin.addAttribute("typeface", fontName);
                        latinQName = new QName("ea", context.drawingNs);
                        Element ea = rPr.addElement(latinQName);
                        ea.addAttribute("typeface", fontName);
                    }
                    obj2 = attrs.get("text");
                    if (obj2 != null) {
                        String text = String.valueOf(obj2);
                        QName tQName = new QName("t", context.drawingNs);
                        Element t = r.addElement(tQName);
                        t.setText(text);
                    }
                }
            }
        } else {
            // Other text comes from TextContent. In copy mode, apps 29 and 28 stream it through
            // writeTextRef; presentations otherwise use the exporter, and app 27 uses the
            // cellImageWriter. App 28 outside copy mode writes no paragraphs.
            TextContent tc = (TextContent) obj.getDataByPointer();
            if (appType == 29) {
                if (copyMode) {
                    writeTextRef(txBody, tc);
                } else {
                    document.writeSlideTextBody(txBody, tc.getOrCreateModel(), 0, obj.getPlaceHolderType(), obj);
                }
            } else if (appType == 27) {
                if (chartRelations == null) {
                    this.bindContext();
                }
                this.chartRelations.writeChartTextBody(txBody, tc);
            } else if (appType == 28 && copyMode) {
                writeTextRef(txBody, tc);
            }
        }
    }

    /**
     * Writes a complete bodyPr: overflow (app 27), direction, wrap, insets and anchor, upright,
     * text warp, autofit and, for presentations, a text contour.
     */
    private void writeBodyPr(Element txBody, ISolidObject obj) {
        Namespace dns = context.drawingNs;
        QName qName = new QName("bodyPr", dns);
        Element bodyPr = txBody.addElement(qName);
        AttrTable attrTable = obj.getShareAttLib();
        int ri = obj.getTextAttRow();
        int attLib = obj.getTextAttLib();
        boolean isWordArt = obj.getObjectType() == 2;
        if (!isWordArt && appType == 27) {
            int style = CellAttributes.getStyle(attrTable, ri, attLib);
            // Overflow style 1 clips vertically only, 2 horizontally only, and 3 neither; 0 and
            // unknown styles clip both.
            switch (style) {
                case 0:
                    bodyPr.addAttribute("vertOverflow", "clip");
                    bodyPr.addAttribute("horzOverflow", "clip");
                    break;
                case 1:
                    bodyPr.addAttribute("vertOverflow", "clip");
                    bodyPr.addAttribute("horzOverflow", "overflow");
                    break;
                case 2:
                    bodyPr.addAttribute("vertOverflow", "overflow");
                    bodyPr.addAttribute("horzOverflow", "clip");
                    break;
                case 3:
                    bodyPr.addAttribute("vertOverflow", "overflow");
                    bodyPr.addAttribute("horzOverflow", "overflow");
                    break;
                default:
                    bodyPr.addAttribute("vertOverflow", "clip");
                    bodyPr.addAttribute("horzOverflow", "clip");
                    break;
            }
        }
        if (isWordArt) {
            WordArtShape waa = (WordArtShape) obj.getShapeByPointer();
            if (waa.isWordArtVertical()) {
                bodyPr.addAttribute("vert", "wordArtVert");
            }
        } else {
            String vertVal = null;
            int vertDir = CellAttributes.getMode(attrTable, ri, attLib);
            int horizontalFlag = CellAttributes.getWeight(attrTable, ri, attLib);
            switch (vertDir) {
                case 0:
                    vertVal = "horz";
                    break;
                case 1:
                    vertVal = "eaVert";
                    break;
                case 2:
                    vertVal = "vert270";
                    break;
                case 3:
                    vertVal = "vert";
                    break;
                // Mode 5 depends on the weight value: 1 gives wordArtVertRtl, 0 gives wordArtVert,
                // and other values give nothing.
                case 5:
                    if (horizontalFlag == 1) {
                        vertVal = "wordArtVertRtl";
                    } else if (horizontalFlag == 0) {
                        vertVal = "wordArtVert";
                    }
                    break;
                case 7:
                    if (mongolianEnabled && appType == 29) {
                        vertVal = "mongolianVert";
                    } else {
                        vertVal = "wordArtVert";
                    }
                    break;
            }
            if (vertVal != null) {
                bodyPr.addAttribute("vert", vertVal);
            }
        }
        // WordArt never wraps.
        if (!isWordArt && CellAttributes.isEnabled(attrTable, ri, attLib)) {
            bodyPr.addAttribute("wrap", "square");
        } else {
            bodyPr.addAttribute("wrap", "none");
        }
        if (isWordArt) {
            bodyPr.addAttribute("fromWordArt", "1");
        }
        writeInsetsAndAnchor(attrTable, ri, attLib, bodyPr, obj);
        if (!isWordArt && !CellAttributes.isChecked(attrTable, ri, attLib)) {
            bodyPr.addAttribute("upright", "1");
        }
        QName wrapQName = new QName("prstTxWarp", dns);
        Element warpEl = bodyPr.addElement(wrapQName);
        int warpType;
        // WordArt takes its warp preset and guides from the WordArt shape, autofits, and writes
        // its 3D settings into bodyPr.
        if (isWordArt) {
            writePresetGeometry(obj, warpEl, dns);
            QName autoFitQName = new QName("spAutoFit", dns);
            bodyPr.addElement(autoFitQName);
            writeScene3d(bodyPr, obj);
        } else {
            warpType = CellAttributes.getAlignment(attrTable, ri, attLib);
            // Warp types are 1-based into presetNames, so type 1 uses index 0. Zero or a
            // negative value means no warp and is written as textNoShape.
            if (warpType > 0) {
                warpEl.addAttribute("prst", ColorNames.presetNames[warpType - 1]);
                float[] featel = CellAttributes.getPoints(attrTable, ri, attLib);
                if (featel != null && featel.length > 0) {
                    writeFloatAvList(warpEl, featel, warpType, dns);
                }
            } else {
                warpEl.addAttribute("prst", "textNoShape");
            }
        }
        // Selected means spAutoFit. Bold means normAutofit, with fontScale when it is not 100000
        // and lnSpcReduction when it is non-zero. With neither, noAutofit is written.
        if (CellAttributes.isSelected(attrTable, ri, attLib) && !isWordArt) {
            context.addDrawingElement(bodyPr, "spAutoFit");
        }
        if (CellAttributes.isBold(attrTable, ri, attLib) && !isWordArt) {
            Element autofitEl = context.addDrawingElement(bodyPr, "normAutofit");
            warpType = CellAttributes.getSpacing(attrTable, ri, attLib);
            int scale = CellAttributes.getPadding(attrTable, ri, attLib);
            if (warpType != 100000) {
                autofitEl.addAttribute("fontScale", Integer.toString(warpType));
            }
            if (scale != 0) {
                autofitEl.addAttribute("lnSpcReduction", Integer.toString(scale));
            }
        }
        if (!CellAttributes.isSelected(attrTable, ri, attLib) && !CellAttributes.isBold(attrTable, ri, attLib) && !isWordArt) {
            context.addDrawingElement(bodyPr, "noAutofit");
        }
        // Presentation text whose range starts after row 0 and has a positive contour distance
        // gets sp3d, with contourW in EMU and an optional contour color.
        if (!isWordArt && appType == 29) {
            TextContent textContent = (TextContent) obj.getDataByPointer();
            RowSpanElement rowSpan = textContent.getOrCreateModel();
            if (rowSpan != null) {
                int row = rowSpan.getStartRow(null);
                if (row > 0) {
                    FtRangeAttr refRecord = (FtRangeAttr) rowSpan.getSheet().getAt(row, 0);
                    if (refRecord != null) {
                        CellRef cell = refRecord.getCellRef();
                        float sp3dDistance = CellAttributes3.getFloat525(context.attrTable, null, cell);
                        if (sp3dDistance > 0.0f) {
                            Color sp3dColor = CellAttributes3.getColor524(context.attrTable, null, cell);
                            Element sp3dEl = context.addDrawingElement(bodyPr, "sp3d");
                            sp3dEl.addAttribute("contourW", String.valueOf((int) (sp3dDistance * 12700.0f)));
                            if (sp3dColor != null) {
                                Element contourEl = context.addDrawingElement(sp3dEl, "contourClr");
                                Element srgbEl = context.addDrawingElement(contourEl, "srgbClr");
                                srgbEl.addAttribute("val", ColorMapReader.colorToHexOrAuto(sp3dColor));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes text body properties into the given parent element. Only values that
     * differ from those of the current object are written.
     */
    private void writeBodyProps(Element parent, ISolidObject shape, int outTextFormatObjId) {
        // Writes a bodyPr that lists only the values differing from currentObject's text
        // attributes. When both use the same attribute row and library, the bodyPr stays empty.
        Namespace a = this.context.drawingNs;
        Element bodyPr = parent.addElement(new QName("bodyPr", a));

        AttrTable attrs = shape.getShareAttLib();
        int objParent = shape.getTextAttRow();
        int objChild = shape.getTextAttLib();
        int fmtParent = this.currentObject.getTextAttRow();
        int fmtChild = this.currentObject.getTextAttLib();

        if ((objChild == fmtChild) && (objParent == fmtParent)) {
            return;
        }

        if (CellAttributes.getMode(attrs, objParent, objChild) !=
                CellAttributes.getMode(attrs, fmtParent, fmtChild)) {
            String orientation = null;
            int tfo = CellAttributes.getMode(attrs, objParent, objChild);
            int vide = CellAttributes.getWeight(attrs, objParent, objChild);

            switch (tfo) {
                case 0:
                    orientation = "horz";
                    break;
                case 1:
                    orientation = "eaVert";
                    break;
                case 2:
                    orientation = "vert270";
                    break;
                case 3:
                    orientation = "vert";
                    break;
                case 7:
                    if (this.mongolianEnabled) {
                        orientation = "mongolianVert";
                    } else {
                        orientation = "wordArtVert";
                    }
                    break;
                case 5:
                    if (vide == 1) {
                        orientation = "wordArtVertRtl";
                    } else if (vide == 0) {
                        orientation = "wordArtVert";
                    }
                    break;
            }
            if (orientation != null) {
                bodyPr.addAttribute("vert", orientation);
            }
        }

        boolean withArt = CellAttributes.isEnabled(attrs, objParent, objChild);
        if (withArt != CellAttributes.isEnabled(attrs, fmtParent, fmtChild)) {
            bodyPr.addAttribute("wrap", withArt ? "square" : "none");
        }

        int ia = (int)(CellAttributes.getLeft(attrs, objParent, objChild) * 12700f);
        int ib = (int)(CellAttributes.getTop(attrs, objParent, objChild) * 12700f);
        int ic = (int)(CellAttributes.getRight(attrs, objParent, objChild) * 12700f);
        int id = (int)(CellAttributes.getBottom(attrs, objParent, objChild) * 12700f);

        if (ia != (int)(CellAttributes.getLeft(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("lIns", String.valueOf(ia));
        }
        if (ib != (int)(CellAttributes.getTop(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("tIns", String.valueOf(ib));
        }
        if (ic != (int)(CellAttributes.getRight(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("rIns", String.valueOf(ic));
        }
        if (id != (int)(CellAttributes.getBottom(attrs, fmtParent, fmtChild) * 12700f)) {
            bodyPr.addAttribute("bIns", String.valueOf(id));
        }

        // Anchor codes: 1 ctr, 2 b, 3 t centered, 4 ctr centered, 5 b centered, others t. anchor
        // and anchorCtr are always written together.
        int ii = CellAttributes.getVerticalAnchor(attrs, objParent, objChild);
        if (ii != CellAttributes.getVerticalAnchor(attrs, fmtParent, fmtChild)) {
            String ss = "t";
            String f = "0";
            switch (ii) {
                case 1:
                    ss = "ctr";
                    break;
                case 2:
                    ss = "b";
                    break;
                case 4:
                    ss = "ctr";
                    f = "1";
                    break;
                case 3:
                    f = "1";
                    break;
                case 5:
                    ss = "b";
                    f = "1";
                    break;
            }
            bodyPr.addAttribute("anchor", ss);
            bodyPr.addAttribute("anchorCtr", f);
        }

        // upright is written only when the text is not rotatable and the placeholder's text is.
        boolean ig = CellAttributes.isTextRotatable(attrs, objParent, objChild);
        if (!ig && ig != CellAttributes.isTextRotatable(attrs, fmtParent, fmtChild)) {
            bodyPr.addAttribute("upright", "1");
        }

        // The warp element is written every time, even when it matches the placeholder.
        Element preTxWrp = bodyPr.addElement(new QName("prstTxWarp", a));
        int prst = CellAttributes.getTextWarpPreset(attrs, objParent, objChild);
        if (prst > 0) {
            preTxWrp.addAttribute("prst", ColorNames.presetNames[prst - 1]);
            float[] points = CellAttributes.getPoints(attrs, objParent, objChild);
            if (points != null && points.length > 0) {
                writeFloatAvList(preTxWrp, points, prst, a);
            }
        } else {
            preTxWrp.addAttribute("prst", "textNoShape");
        }

        boolean ajust = CellAttributes.isSelected(attrs, objParent, objChild);
        if (ajust && ajust != CellAttributes.isSelected(attrs, fmtParent, fmtChild)) {
            this.context.addDrawingElement(bodyPr, "spAutoFit");
        }

        boolean shrkTxOn = CellAttributes.isNormAutoFit(attrs, objParent, objChild);
        int shrksc = CellAttributes.getFontScale(attrs, objParent, objChild);
        int al = CellAttributes.getLineSpacingReduction(attrs, objParent, objChild);
        // normAutofit appears when it is on and either the placeholder differs or the scale or
        // reduction is not the default. noAutofit is written without comparing to the placeholder.
        if (shrkTxOn && ((shrkTxOn!= CellAttributes.isNormAutoFit(attrs, fmtParent, fmtChild)) ||
                             (shrksc != 100000) || (al != 0))) {
            Element guex = this.context.addDrawingElement(bodyPr, "normAutofit");
            if (shrksc != 100000) {
                guex.addAttribute("fontScale", Integer.toString(shrksc));
            }
            if (al != 0) {
                guex.addAttribute("lnSpcReduction", Integer.toString(al));
            }
        }

        if (!CellAttributes.isSelected(attrs, objParent, objChild) && !CellAttributes.isNormAutoFit(attrs, objParent, objChild)) {
            this.context.addDrawingElement(bodyPr, "noAutofit");
        }
    }

    /**
     * Writes text body property insets (and anchor) for creating a new text body.
     * @param table the attribute table
     * @param row the row index
     * @param col the column index
     * @param parent where the properties are written
     * @param objGD the shape whose customized text rectangle shifts the insets, or null
     */
    private void writeInsetsAndAnchor(AttrTable table, int row, int col, Element parent, ISolidObject objGD) {
        // Insets in EMU.
        int shIdParent = (int) (CellAttributes.getLeft(table, row, col) * 12700f);
        int objChild = (int) (CellAttributes.getTop(table, row, col) * 12700f);
        int fmtParent = (int) (CellAttributes.getRight(table, row, col) * 12700f);
        int fmtChild = (int) (CellAttributes.getBottom(table, row, col) * 12700f);

        // A customized text rectangle moves the left and top insets.
        if (objGD != null && objGD.getShapeByPointer() != null) {
            // A customized text rectangle is given on a 21600 scale of the shape, so a left value
            // of 2160 adds a tenth of the width to the left inset.
            int[] textRect = objGD.getShapeByPointer().getCustomizedTextRect();
            if (textRect != null) {
                shIdParent += (int) (textRect[0] / 21600f * objGD.getWidth() / DlgUtility.POINT_TO_PIXEL * 12700f);
                objChild   += (int) (textRect[1] / 21600f * objGD.getHeight() / DlgUtility.POINT_TO_PIXEL * 12700f);
            }
        }

        // Write the text box insets.
        parent.addAttribute("lIns", String.valueOf(shIdParent));
        parent.addAttribute("tIns", String.valueOf(objChild));
        parent.addAttribute("rIns", String.valueOf(fmtParent));
        parent.addAttribute("bIns", String.valueOf(fmtChild));

        // Write the vertical text anchor (text box vertical alignment).
        int tbVertAlignType = CellAttributes.getVerticalAnchor(table, row, col);
        // Anchor code 3 centers horizontally at the top, 4 centers both ways, and 5 centers at the
        // bottom. Unlisted codes give t without centering.
        String anchor = "t";
        String anchorCtr = "0";
        switch (tbVertAlignType) {
        default:
            break;
        case 1: // Centered Vertically
            anchor = "ctr";
            break;
        case 2: // Bottom Aligned
            anchor = "b";
            break;
        case 3: // Top Centered
            anchorCtr = "1";
            break;
        case 4: // Centered both ways
            anchor = "ctr";
            anchorCtr = "1";
            break;
        case 5: // Bottom Centered
            anchor = "b";
            anchorCtr = "1";
            break;
        }
        parent.addAttribute("anchor", anchor);
        parent.addAttribute("anchorCtr", anchorCtr);
    }

    /**
     * Writes text reference.
     */
    private void writeTextRef(Element parent, TextContent supplier) {
        // Streams the copied text's paragraphs into a temporary file and leaves a marker with its
        // path in parent. It sets chartModel and formatTable, which the paragraph and run writers
        // depend on, so it must run before them.
        try {
            RowSpanElement oElem = supplier.getOrCreateModel();
            if (oElem == null) {
                return;
            }

            if (this.colorHelper == null) {
                this.colorHelper = new ResourceMap();
            }

            // Get the sub doc model.
            this.chartModel = supplier.getLayer().getDocument();
            this.formatTable = this.chartModel.getEditor();

            // Create temporary file.
            File temp = BitFlags.createTempFile(this.context.tempWriteDir, ".tmp");
            EXMLWriter r = new EXMLWriter(new FileOutputStream(temp), "UTF-8");
            int row = oElem.getStartRow(this.chartModel);
            int endRow = oElem.getEndRow(this.chartModel);
            DoorData doors = oElem.getSheet();

            // Write the sub doc model into target Element.
            Object[] av;
            int pushAt;
            // Rows from the start row up to, but not including, the end row are written as
            // paragraphs.
            for (int i = row; i < endRow; i++) {
                av = doors.getAllAsArray(i);
                pushAt = doors.getIndexAt(i);
                writeParagraph(parent, av, pushAt, r);
            }

            // Adds reference element.
            parent.addText("#RefFile@noEncode" + temp.getPath());
            r.flush();
            r.close();
        } catch (Exception ex) {
            // Log exception
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Writes the paragraph.
     */
    private void writeParagraph(Element parent, Object[] dataObjs, int len, EXMLWriter r) throws Exception {
        // dataObjs[0] is the paragraph range, and entries 1 to len-1 are text leaves, ending at
        // the first null.
        if (dataObjs == null || dataObjs[0] == null) {
            return;
        }

        // Create the 'a:p' element.
        Element paraElem = this.context.addDrawingElement(parent, "p");

        // Write paragraph properties.
        TextRun fr = (FtRangeAttr)dataObjs[0]; // Paragraph range
        writeParagraphProps(paraElem, fr.getCellRef());

        // Write text data.
        TextLeaf data;
        long pos = fr.getStartPosition(this.chartModel);
        CellRef lastRef = null;
        for (int i = 1; i < len && dataObjs[i] != null; i++) {
            data = (TextLeaf)dataObjs[i];
            // Marks the last leaf so its trailing line break is dropped.
            if (i == len - 1 || dataObjs[i + 1] == null) {
                this.hasExtension = true; // Marks the last run of the paragraph.
                lastRef = data.getCellRef();
            }
            appendTextRuns(paraElem, data, pos, data.getText());
            pos += data.getLength();
        }

        // Write default run properties.
        writeRunProperties(this.context.addDrawingElement(paraElem, "endParaRPr"), lastRef, false);
        this.hasExtension = false;

        // Write out the 'a:p' node and detach it from its parent.
        if (r != null) {
            r.write(paraElem);
            r.flush();
            paraElem.detach();
        }
    }

    /**
     * Writes paragraph properties.
     */
    private void writeParagraphProps(Element buf, CellRef ref) {
        // Builds pPr detached and adds it to buf only when some value was written. Each property
        // is read only when its attribute key is present, and exceptions are logged.
        try {
            boolean written = false; // Indicate whether some attributes are found.
            Element pPr = DocumentHelper.createElement(new QName("pPr", this.context.drawingNs));

            short[] av = ref.getRawAttributes(this.chartModel);
            if (SprmUtil.contains(av, -328)) {
                // Outline level.
                int level = this.formatTable.getBorderStyleRef(ref);
                // Outline levels 2 to 9 are written one lower, so level 3 gives lvl 2.
                if (level > 1 && level <= 9) {
                    written = true;
                    pPr.addAttribute("lvl", Integer.toString(level - 1));
                }
            }

            // Left margin.
            boolean hasMarL = false;
            float marL = 0.0f;
            if (SprmUtil.contains(av, -327)) {
                hasMarL = true;
                marL = this.formatTable.getMeasure(ref);
            }

            // Indent. A hanging indent (direction 2) is added to the left margin and
            // written as a negative indent.
            if (SprmUtil.contains(av, -325)) {
                written = true;
                float flIndt = this.formatTable.getIndentAmount(ref);
                int indent = (int)(flIndt*12700f);
                if (this.formatTable.getDirection(ref) == 2) { // Hanging.
                    if (hasMarL) {
                        float ml = marL + flIndt;
                        if (ml > 0) {
                            pPr.addAttribute("marL", Integer.toString((int)(ml*12700f)));
                        } else {
                            pPr.addAttribute("marL", "0");
                        }
                    } else {
                        float ml = this.formatTable.getMeasure(ref) + flIndt;
                        if (ml > 0) {
                            pPr.addAttribute("marL", Integer.toString((int)(ml*12700f)));
                        } else {
                            pPr.addAttribute("marL", "0");
                        }
                    }
                    pPr.addAttribute("indent", Integer.toString(-indent));
                } else {
                    if (hasMarL) {
                        if (marL > 0) {
                            pPr.addAttribute("marL", Integer.toString((int)(marL*12700f)));
                        } else {
                            pPr.addAttribute("marL", "0");
                        }
                    }
                    pPr.addAttribute("indent", Integer.toString(indent));
                }
            } else if (hasMarL) { // No indent, so just handle the left margin.
                written = true;
                float ml = marL;
                if (this.formatTable.getDirection(ref) == 2) { // Hanging.
                    ml += this.formatTable.getIndentAmount(ref);
                }
                if (ml > 0) {
                    pPr.addAttribute("marL", Integer.toString((int)(ml*12700f)));
                } else {
                    pPr.addAttribute("marL", "0");
                }
            }

            // Alignment.
            if (SprmUtil.contains(av, -329)) {
                int alignItem = this.formatTable.getFormatId(ref);
                if (alignItem >= 0 && alignItem <= 4) {
                    written = true;
                    pPr.addAttribute("algn", ColorNames.ALIGN_TYPES[alignItem]);
                }
            }

            // Default tab size.
            float flDefaultTabSize = this.formatTable.getLineSpacing(ref);
            // getLineSpacing is used as the default tab size, written only when non-negative and
            // not 72.
            if (flDefaultTabSize >= 0.0f && flDefaultTabSize != 72.0f) {
                written = true;
                pPr.addAttribute("defTabSz", Integer.toString((int)(flDefaultTabSize*12700f)));
            }

            // Detect right-to-left flow.
            if (SprmUtil.contains(av, -8)) {
                written = true;
                if (this.formatTable.getDirection(ref) == 1) { // R2L
                    pPr.addAttribute("rtl", "1");
                } else {
                    pPr.addAttribute("rtl", "0");
                }
            }

            // East Asian line break.
            if (SprmUtil.hasFlag(av, -318, 0x40)) {
                written = true;
                if (this.formatTable.isKinsoku(ref)) {
                    pPr.addAttribute("eaLnBrk", "1");
                } else {
                    pPr.addAttribute("eaLnBrk", "0");
                }
            }

            // Font alignment.
            if (SprmUtil.contains(av, -317)) {
                int width = this.formatTable.getFontAlignment(ref);
                if (width >= 0 && width <= 4) {
                    written = true;
                    pPr.addAttribute("fontAlgn", ColorNames.fontAlignNames[width]);
                }
            }

            // Latin line break.
            if (SprmUtil.hasFlag(av, -318, 0x80)) {
                written = true;
                if (this.formatTable.isEmboss(ref)) {
                    pPr.addAttribute("latinLnBrk", "1");
                } else {
                    pPr.addAttribute("latinLnBrk", "0");
                }
            }

            // hangingPunct 0 is written whenever isEngrave is false, without an attribute key
            // check.
            if (!this.formatTable.isEngrave(ref)) { // No hanging punctuation
                written = true;
                pPr.addAttribute("hangingPunct", "0");
            }

            // Line spacing.
            if (SprmUtil.contains(av, -322) ||
                    SprmUtil.contains(av, -321)) {
                written = true;

                Element lnSpc = this.context.addDrawingElement(pPr, "lnSpc");
                int spLevel = this.formatTable.getLineSpacingRule(ref); // line_spacing_level
                float ratio = this.formatTable.getLineSpacing(ref);
                if (spLevel == 1) {// space_one_point_five_lines
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString(150000));
                } else if (spLevel == 2) {// space_two_lines
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString(200000));
                } else if (spLevel == 3 || spLevel == 4) {// space_exactly and space_at_least
                    this.context.addDrawingElement(lnSpc, "spcPts").addAttribute("val", Integer.toString((int)(ratio*100f)));
                } else if (spLevel == 5) { // space_multiple
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString((int)(ratio*100000f)));
                } else { // Single line spacing.
                    this.context.addDrawingElement(lnSpc, "spcPct").addAttribute("val", Integer.toString(100000));
                }
            }

            // Space before paragraph.
            if (SprmUtil.contains(av, -324)) {
                written = true;
                Element spcBef = this.context.addDrawingElement(pPr, "spcBef");
                float sp = this.formatTable.getSpaceBefore(ref); // 'space_before'
                if (sp < 0.0f) sp = 0.0f;
                if (this.formatTable.isSpaceBeforeRelative(ref)) {
                    this.context.addDrawingElement(spcBef, "spcPct").addAttribute("val", Integer.toString((int)(sp*100000f)));
                } else {
                    this.context.addDrawingElement(spcBef, "spcPts").addAttribute("val", Integer.toString((int)(sp*100f)));
                }
            }

            // Space after paragraph
            if (SprmUtil.contains(av, -323)) {
                written = true;
                Element spcAft = this.context.addDrawingElement(pPr, "spcAft");
                float sa = this.formatTable.getSpaceAfter(ref); // 'space_after'
                if (sa < 0.0f) sa = 0.0f;
                if (this.formatTable.isSpaceAfterRelative(ref)) {
                    this.context.addDrawingElement(spcAft, "spcPct").addAttribute("val", Integer.toString((int)(sa*100000f)));
                } else {
                    this.context.addDrawingElement(spcAft, "spcPts").addAttribute("val", Integer.toString((int)(sa*100f)));
                }
            }

            // Bullet type
            if (SprmUtil.contains(av, -312) && this.formatTable.isListRemoved(av)) { // has no bullets
                written = true;
                this.context.addDrawingElement(pPr, "buNone");
            } else if (SprmUtil.contains(av, -10) ||
                           SprmUtil.contains(av, -54)) {
                written = true;

                boolean isMissed = true;
                int level = this.formatTable.getListIndex(ref);
                byte typeId = this.formatTable.getListLevel(av);
                if (level >= 0 && typeId >= 0) {
                    DocumentModel model = this.chartModel;
                    Paragraph paraAttrs =
                        (Paragraph)model.getRegistry().getEntry(53+typeId, level);
                    if (paraAttrs != null) {
                        isMissed = false;

                        // Bullet character.
                        char[] bullets = paraAttrs.getText();
                        // The bullet character defaults to U+2022 when the entry has no text.
                        char buClr = '\u2022';
                        if (bullets != null && bullets.length > 0) {
                            buClr = bullets[0];
                        }

                        // <a:buClr> and <a:buSize>
                        short[] sprms = paraAttrs.getBulletProps();
                        if (sprms != null && sprms.length > 0) {
                            AttributeSet2 attrs = new AttributeSet2(sprms);

                            // Bullets color
                            if (SprmUtil.contains(sprms, -303)) {
                                Element buClr_e = this.context.addDrawingElement(pPr, "buClr");
                                this.context.addDrawingElement(buClr_e, "srgbClr").
                                    addAttribute("val", ColorMapReader.colorToHexOrAuto(this.formatTable.getColor303(attrs)));
                            }

                            // Bullets size
                            if (SprmUtil.contains(sprms, -304)) {
                                // Bullet size is points times 100 when set, and otherwise the
                                // entry's percent times 1000.
                                this.context.addDrawingElement(pPr, "buSzPts").addAttribute("val", Integer.toString(
                                    (int)(this.formatTable.getFontSize(attrs) * 100)));
                            } else {
                                int size = paraAttrs.getBulletSizePct();
                                if (size > 0) {
                                    this.context.addDrawingElement(pPr, "buSzPct").addAttribute("val", Integer.toString(size * 1000));
                                }
                            }

                            // <a:buFont>
                            String asianFontName = null;
                            // The bullet font is the East Asian font for CJK bullets, the symbol
                            // font for symbol characters, or the run font when attribute 106 is
                            // present.
                            if (FontUtils.isCjkChar(buClr, false, 65)) {
                                asianFontName = this.formatTable.getAsianFontName(attrs);
                            } else if (FontUtils.isSymbolChar(buClr)) {
                                asianFontName = this.formatTable.getSymbolFontName(attrs);
                            } else if (SprmUtil.hasSprmInDocument(attrs, 106, this.chartModel)) {
                                asianFontName = this.formatTable.getFontName(attrs);
                            }

                            if (asianFontName != null) {
                                this.context.addDrawingElement(pPr, "buFont").
                                    addAttribute("typeface", asianFontName);
                            }
                        }

                        // <a:buChar> or <a:buAutoNum>
                        byte buAutoNum = paraAttrs.getBulletType();
                        // Bullet type 23 is a picture or character bullet. Other types write
                        // buAutoNum, with startAt only when it is above 1.
                        if (bullets != null && bullets.length > 0) {
                            if (buAutoNum == 23) {
                                // For image-based bullets.
                                if (paraAttrs.isWrapped()) {
                                    String picPath = paraAttrs.getPicturePath();
                                    if (ColorParser.isNotBlank(picPath)) {
                                        if (!paraAttrs.isAutoPicture()) {
                                            picPath = AppPaths.getBasePath().concat(picPath);
                                        }

                                        if (!TemplateHelper.exists(picPath)) {
                                            TemplateHelper.ensureLoaded(paraAttrs, 2);
                                        }

                                        String resId = null;

                                        if (ColorParser.isNotBlank(resId)) {
                                            // Write the <a:blip> into current Element builder.
                                            this.context.addRelationshipAttribute(this.context.addDrawingElement(pPr, "blip"), "embed", resId);
                                        }
                                    }
                                } else {
                                    this.context.addDrawingElement(pPr, "buChar").addAttribute("char", String.valueOf(bullets));
                                }

                            } else {
                                Element buAutoNum_e = this.context.addDrawingElement(pPr, "buAutoNum");
                                String type = ColorMapReader.getFormatTemplate(buAutoNum, bullets);
                                buAutoNum_e.addAttribute("type", type);

                                // Write out the starting number
                                int startAt = paraAttrs.getStartNumber();
                                if (startAt > 1) {
                                    buAutoNum_e.addAttribute("startAt", Integer.toString(startAt));
                                }
                            }
                        }
                    }
                }

                if (isMissed) { // No registered bullet found.
                    this.context.addDrawingElement(pPr, "buNone");
                }
            }

            // Tab list.
            if (SprmUtil.contains(av, 145)) {
                short[] tabStops = this.formatTable.getTabs(ref);
                if (tabStops != null) {
                    written = true;
                    Element tabLst = this.context.addDrawingElement(pPr, "tabLst");
                    int tabStopCount = app.attrs.StyleUtil.getAttrTripleCount(tabStops);
                    for (int i = 0; i < tabStopCount; i++) {
                        Element tab = this.context.addDrawingElement(tabLst, "tab");
                        tab.addAttribute("pos", Integer.toString((int)(app.attrs.StyleUtil.getFloatValue(tabStops, i)*12700f)));
                        int tabAlign = app.attrs.StyleUtil.getLowByte(tabStops, i);
                        if (tabAlign < 0 || tabAlign > 3) {
                            tabAlign = 0;
                        }
                        tab.addAttribute("algn", ColorNames.tabAlignNames[tabAlign]);
                    }
                }
            }

            // Write the paragraph properties.
            if (written) {
                buf.add(pPr);
            }
        } catch (Exception ex) {
            // Log exception
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Splits one text leaf into runs and breaks. Field and hidden runs write nothing. Control
     * characters 0 to 8, 12 and 16 to 31 are dropped, and 11, 14 and 15 become br elements. A
     * trailing line or page break on the last leaf is dropped. For example, ab, char 11, cd gives
     * run ab, br, run cd.
     */
    private void appendTextRuns(Element e, TextRun run, long offset, String s) throws Exception{
        CellRef r =run.getCellRef();
        if (!(this.formatTable.getFieldType(r) < 0 && !this.formatTable.isHidden(r))) return;
        int l = s.length();
        if (l == 1) {
            char a = s.charAt(0);
            if (this.hasExtension && (a == 10 || a == 13 || a == 12) || a == 7)
                return;
        }
        // Leaves with an image style are styled as links: blue and underlined unless set
        // otherwise.
        boolean hasLink = this.formatTable.getImageStyle(r) != null;
        for (int i = 0; i < l; i++) {
            char a = s.charAt(i);
            if (this.hasExtension && i == l - 1 && (a == 10 || a == 13 || a == 12))
                break;
            if ((a >= 0 && a <= 8) || a == 12 || (a >= 16 && a <= 31)) continue;
            if (a == 11 || a == 14 || a == 15) {
                flushTextRun(e, r, hasLink);
                writeRunProperties(this.context.addDrawingElement(this.context.addDrawingElement(e, "br"), "rPr"), r, hasLink);
                continue;
            }
            this.colorHelper.append(a);
        }
        flushTextRun(e, r, hasLink);
    }

    /**
     * Writes the buffered characters as one run with its properties and clears the buffer. An
     * empty buffer writes nothing.
     */
    private void flushTextRun(Element parent, CellRef cellRef, boolean hasLink) {
        if (this.colorHelper.length() > 0) {
            Element identifier = this.context.addDrawingElement(parent,"r");
            writeRunProperties(this.context.addDrawingElement(identifier, "rPr"), cellRef, hasLink);
            this.context.addDrawingElement(identifier, "t").addText(this.colorHelper.toString());
            this.colorHelper.clear();
        }
    }

    /**
     * Writes the rPr attributes, then its children: fill, effects, underline fill and fonts.
     * Optional values are written only when their attribute key is present, and out-of-range codes
     * use table entry 0. Exceptions are logged.
     */
    private void writeRunProperties(Element runProperties, CellRef cellRef, boolean hasLink) {
        try {
            short[] s = cellRef.getRawAttributes(this.chartModel);

            // East Asian runs use the context's language tag as lang and en-US as altLang; other
            // runs use the reverse.
            if (this.formatTable.isEastAsian(cellRef)) {
                runProperties.addAttribute("lang", this.context.languageTag);
                runProperties.addAttribute("altLang", "en-US");
            } else {
                runProperties.addAttribute("lang", "en-US");
                runProperties.addAttribute("altLang", this.context.languageTag);
            }

            // Size is points times 100, so 10.5 gives 1050.
            runProperties.addAttribute("sz", Integer.toString(
                    (int)(100.0F * this.formatTable.getFontSize(cellRef))));
            if (SprmUtil.contains(s, -306)) {
                if (this.formatTable.isBold(cellRef))
                    runProperties.addAttribute("b", "1");
                else
                    runProperties.addAttribute("b", "0");
            }
            if (SprmUtil.contains(s, -305)) {
                if (this.formatTable.isItalic(cellRef))
                    runProperties.addAttribute("i", "1");
                else
                    runProperties.addAttribute("i", "0");
            }
            // An explicit color is written only when there is no theme color. Link runs otherwise
            // fall back to blue.
            if (! this.context.getWriterHelper().hasThemeColor(this.formatTable, cellRef) && SprmUtil.contains(s, -303)) {
                Color color = this.formatTable.getColor303(cellRef);
                Element solidFillElement = this.context.addDrawingElement(runProperties, "solidFill");
                Element srgbElement = this.context.addDrawingElement(solidFillElement, "srgbClr");
                srgbElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
            } else if (hasLink) {
                Element solidFillElement = this.context.addDrawingElement(runProperties, "solidFill");
                Element srgbElement = this.context.addDrawingElement(solidFillElement, "srgbClr");
                srgbElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(Color.BLUE));
            }
            if (SprmUtil.contains(s, -301)) {
                int underline = this.formatTable.getUnderlineType(cellRef);
                // Underline codes 0 to 17 index the table and other codes use entry 0. Link runs
                // without an underline attribute use entry 2.
                if (underline < 0 || underline >= 18) {
                    runProperties.addAttribute("u", ColorNames.UNDERLINE_TYPES[0]);
                } else {
                    runProperties.addAttribute("u", ColorNames.UNDERLINE_TYPES[underline]);
                }
            } else if (hasLink) {
                runProperties.addAttribute("u", ColorNames.UNDERLINE_TYPES[2]);
            }

            if (SprmUtil.contains(s, -298)) {
                int strike = this.formatTable.getAttr298(cellRef);
                if (strike < 0 || strike >= 3) {
                    runProperties.addAttribute("strike", ColorNames.STRIKE_TYPES[0]);
                } else {
                    runProperties.addAttribute("strike", ColorNames.STRIKE_TYPES[strike]);
                }
            }
            // Kerning is points times 100; spc is the raw attribute value.
            if (SprmUtil.contains(s, -288)) {
                runProperties.addAttribute("kern", Integer.toString(
                        (int)(this.formatTable.getFloat288(cellRef) * 100.0F)));
            }

            if (SprmUtil.contains(s, -295)) {
                int icap = this.formatTable.getAttr295(cellRef);
                if (icap < 0 || icap >= 3) {
                    runProperties.addAttribute("cap", ColorNames.CAP_TYPES[0]);
                } else {
                    runProperties.addAttribute("cap", ColorNames.CAP_TYPES[icap]);
                }
            }
            if (SprmUtil.contains(s, -293)) {
                runProperties.addAttribute("spc", Integer.toString(
                        this.formatTable.getAttrValue(s, -293)));
            }

            // Superscript (1) raises by 30000, subscript (2) lowers by 25000, and anything else
            // writes 0.
            if (SprmUtil.contains(s, -297)) {
                int sup = this.formatTable.getAttr297(cellRef);
                if (sup == 1) {
                    runProperties.addAttribute("baseline", "30000");
                } else if (sup == 2) {
                    runProperties.addAttribute("baseline", "-25000");
                } else {
                    runProperties.addAttribute("baseline", "0");
                }

            }
            // Effect relationships come from a different helper relationship set for each app
            // type.
            Relationships dc = null;
            if (this.appType == 27) {
                dc = this.defaults.getDocumentRelationships();
            } else if (this.appType == 29) {
                dc = this.defaults.getSpreadsheetRelationships();
            } else if (this.appType == 28) {
                dc = this.defaults.getPresentationRelationships();
            }
            this.context.getWriterHelper().getEffectWriter().writeEffects(runProperties, this.formatTable, cellRef, dc);
            if (SprmUtil.contains(s, -299)) {

                Element ulfillElement = this.context.addDrawingElement(runProperties, "uFill");
                Element srgbElement = this.context.addDrawingElement(this.context.addDrawingElement(ulfillElement, "solidFill"), "srgbClr");
                srgbElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(
                        this.formatTable.getColor299(cellRef)));
            }

            this.context.addDrawingElement(runProperties, "latin").addAttribute("typeface",
                    this.formatTable.getFontName(cellRef));
            this.context.addDrawingElement(runProperties,"ea").addAttribute("typeface",
                    this.formatTable.getAsianFontName(cellRef));

            if (SprmUtil.contains(s, 108)) {
                this.context.addDrawingElement(runProperties, "cs").addAttribute("typeface",
                        this.formatTable.getComplexFontName(cellRef));
            }

            if (SprmUtil.contains(s, 109)) {
                this.context.addDrawingElement(runProperties, "sym").addAttribute("typeface",
                        this.formatTable.getSymbolFontName(cellRef));
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * WordArt types 1 to 40 get a preset name (type 3 uses entry 2). avLst is always written, with
     * guides when the shape has adjust values.
     */
    protected void writePresetGeometry(ISolidObject imageObj, Element spPr, Namespace ns) {
        int shapeType = ((WordArtShape) imageObj.getShapeByPointer()).getShapeType();
        if (shapeType > 0 && shapeType <= 40) {
            spPr.addAttribute("prst", ColorNames.PRESET_SHAPES[shapeType - 1]);
        }
        Element avLst = spPr.addElement(new QName("avLst", ns));
        int[] adj = imageObj.getShapeByPointer().getAdj();
        if (adj != null) writeIntGuides(adj, shapeType, avLst, ns);

    }

    /**
     * Writes one paragraph per carriage-return-separated segment, or one paragraph for the whole
     * text when there are fewer than two segments. endParaRPr is appended to the last paragraph.
     * For abc with a trailing CR there is one segment, so the whole text is written and
     * writeParagraph drops the CR.
     */
    protected void writeWordArtText(Element spPr, ISolidObject imageObj) {
        WordArtShape attr = (WordArtShape) imageObj.getShapeByPointer();
        Element element = null;
        String str = attr.getText();
        String[] strs = splitParagraphs(str);
        if (strs != null && strs.length > 1) {
            for (String s1 : strs) {
                element = writeParagraph(spPr, imageObj, attr, s1);
            }
        } else {
            element = writeParagraph(spPr, imageObj, attr, str);
        }
        Element endParaRPr = this.context.addDrawingElement(element, "endParaRPr");
        writeWordArtRunProperties(endParaRPr, imageObj, attr, null);
    }

    /**
     * Splits on CR: a, CR, b gives [a, b]. A trailing CR adds no empty segment, but two CRs in a
     * row keep an empty one. Empty input returns null.
     */
    private String[] splitParagraphs(String str) {
        if (str.length() <= 0) {
            return null;
        }
        List<String> contents = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) != '\r') {
                buffer.append(str.charAt(i));
                if (i + 1 == length) {
                    contents.add(buffer.toString());
                }
            } else {
                contents.add(buffer.toString());
                buffer = new StringBuffer();
            }
        }
        if (contents.size() > 0) {
            return contents.toArray(new String[contents.size()]);
        }
        return null;
    }

    /**
     * Writes a paragraph with alignment (1 l, 2 ctr, 3 r, 4 just), the app-27 extras, and one run.
     */
    private Element writeParagraph(Element spPr, ISolidObject imageObj, WordArtShape attr,
                                   String text) {
        Element paragraph = this.context.addDrawingElement(spPr, "p");
        Element pPr = this.context.addDrawingElement(paragraph, "pPr");
        int hAlign = attr.getAlignment();
        switch (hAlign) {
            case 1:
                pPr.addAttribute("algn", "l");
                break;

            case 2:
                pPr.addAttribute("algn", "ctr");
                break;

            case 3:
                pPr.addAttribute("algn", "r");
                break;

            case 4:
                pPr.addAttribute("algn", "just");
                break;
        }
        if (this.appType == 27)
            pPr.addAttribute("rtl", "0");
        if (attr.isAutoFontAlign()) {
            pPr.addAttribute("fontAlgn", "auto");
        }

        if (this.appType == 27) {
            this.context.addDrawingElement(pPr, "buNone");
        }

        Element r = this.context.addDrawingElement(paragraph, "r");
        Element rPr = this.context.addDrawingElement(r, "rPr");
        writeWordArtRunProperties(rPr, imageObj, attr, text);
        Element t = this.context.addDrawingElement(r, "t");
        // For symbol fonts, characters between space and U+00FF are shifted by 61440, so A (0x41)
        // becomes U+F041.
        if (FontUtils.isSymbolFont(attr.getTextFont().getFamily())) {
            StringBuffer buffer = new StringBuffer();
            int len = text.length();
            for (int k = 0; k < len; k++) {
                char character = text.charAt(k);
                // symbol fonts map their glyphs into the U+F000 private-use range
                if (character > ' ' && character < '\u00ff') {
                    character += 61440;
                }
                buffer.append((char) character);
            }
            text = buffer.toString();
        }
        // A trailing CR or LF, detected on the last byte of the default-charset encoding, is
        // removed from the text.
        if (text.length() > 0) {
            byte[] buffer = text.getBytes();
            if (buffer[buffer.length - 1] == 13 || buffer[buffer.length - 1] == 10) {
                text = text.substring(0, text.length() - 1);
            }
        }
        t.addText(text);
        return paragraph;
    }

    /**
     * Writes integer adjust values as guides. For one value, types 9 to 12 are angles in 1/65536
     * degree, made positive and multiplied by 60000; other types are fractions of 21600 times
     * 100000, so 10800 gives 50000. Several values are named adj1, adj2 and so on.
     */
    private void writeIntGuides(int[] adj, int shapeType, Element avLst, Namespace ns) {
        int total = 0;
        if (adj.length == 1) {
            if (shapeType == 9 || shapeType == 10 || shapeType == 11 || shapeType == 12) {
                float total_temp = adj[0] / 65536.0F;
                if (total_temp < 0.0F) {
                    total_temp += 360.0F;
                }
                total = (int) (total_temp * 60000.0F);
            } else {
                total = (int) (adj[0] / 21600.0F * 100000.0F);
            }
            Element gd = avLst.addElement(new QName("gd", ns));
            gd.addAttribute("name", "adj");
            gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
        } else {
            for (int i = 0; i < adj.length; i++) {
                total = 0;
                // Types 13 to 16: index 0 is an angle, index 1 a fraction of 10800, and any
                // further index 0. Other types scale by 21600, with index 1 of types 21 to 24
                // shifted down by 50000.
                if (shapeType == 13 || shapeType == 14 || shapeType == 15 || shapeType == 16) {
                    if (i == 0) {
                        float total_temp = adj[0] / 65536.0F;
                        if (total_temp < 0.0F) {
                            total_temp += 360.0F;
                        }
                        total = (int) (total_temp * 60000.0F);
                    } else if (i == 1) {
                        total = (int) (adj[1] / 10800.0F * 100000.0F);
                    }
                } else {
                    total = (int) (adj[i] * 100000L / 21600.0F);
                    if ((shapeType == 21 || shapeType == 22 || shapeType == 23
                            || shapeType == 24) && i == 1) {
                        total -= 50000;
                    }
                }
                Element gd = avLst.addElement(new QName("gd", ns));
                gd.addAttribute("name", new StringBuilder().append("adj").append(i + 1).toString());
                gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
            }
        }

    }

    /**
     * Float version used for text warps. Null or empty input, or type -1, writes nothing. Angles
     * (a single value for types 9 to 12, the first value for 13 to 16) are multiplied by 60000,
     * and other values by 100000, so 0.5 gives 50000. Index 1 of types 21 to 24 is shifted down by
     * 50000.
     */
    public void writeFloatAvList(Element spPr, float[] adj, int shapeType, Namespace ns) {
        if (adj == null || adj.length == 0 || shapeType == -1) {
            return;
        }
        int total = 0;
        Element avLst = spPr.addElement(new QName("avLst", ns));

        if (adj.length == 1) {
            if (shapeType >= 9 && shapeType <= 12) {
                total = (int) (adj[0] * 60000.0F);
            } else {
                total = (int) (adj[0] * 100000.0F);
            }
            Element gd = avLst.addElement(new QName("gd", ns));
            gd.addAttribute("name", "adj");
            gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
        } else {
            int len = adj.length;
            for (int i = 0; i < len; i++) {

                if (shapeType >= 13 && shapeType <= 16 && i == 0) {
                    total = (int) (adj[i] * 60000.0F);
                } else if (shapeType >= 21 && shapeType <= 24 && i == 1) {
                    total = (int) (adj[i] * 100000.0F) - 50000;
                } else {
                    total = (int) (adj[i] * 100000.0F);
                }
                Element gd = avLst.addElement(new QName("gd", ns));
                gd.addAttribute("name", new StringBuilder().append("adj").append(i + 1).toString());
                gd.addAttribute("fmla", new StringBuilder().append("val ").append(total).toString());
            }
        }
    }

    /**
     * A Chinese first character sets lang to zh-CN, anything else en-US. Size is rounded half up,
     * then multiplied by 100, so 10.5 gives 1100.
     */
    private void writeWordArtRunProperties(Element rPr, ISolidObject imageObj, WordArtShape attr,
                                           String text) {
        if (text != null && text.length() > 0 && FontUtils.isInCharset(text.charAt(0), FontUtils.CHINESE_CHARSET)) {
            rPr.addAttribute("lang", "zh-CN");
            rPr.addAttribute("altLang", "en-US");
        } else {
            rPr.addAttribute("lang", "en-US");
            rPr.addAttribute("altLang", "zh-CN");
        }

        rPr.addAttribute("sz", String.valueOf((int) (attr.getFontSize() + 0.5D) * 100));
        if (attr.isBold()) {
            rPr.addAttribute("b", "1");
        }
        if (attr.isItalic()) {
            rPr.addAttribute("i", "1");
        }
        if (attr.isKerned()) {
            rPr.addAttribute("kern", "10");
        }

        int value = getSpacingValue(attr);
        if (value != -1) {
            rPr.addAttribute("spc", String.valueOf(value));
        }
        if (attr.isNormalizeHeight()) {
            rPr.addAttribute("normalizeH", "1");
        }
        // Outline and effects come from the helper. The WordArt fill writer takes precedence, with
        // a solid fill as the fallback.
        this.defaults.writeTextOutline(rPr, imageObj);
        this.defaults.writeTextEffects(rPr, imageObj);


        if (!this.context.getWriterHelper().writeWordArtFill(imageObj, rPr))
            this.defaults.writeSolidTextFill(rPr, imageObj);

        String fontName = attr.getTextFont().getName();
        this.context.addDrawingElement(rPr, "latin").addAttribute("typeface", fontName);
        this.context.addDrawingElement(rPr, "ea").addAttribute("typeface", fontName);
    }

    /**
     * Exact float matches only: 0.8 gives -360, 0.9 gives -180, 1.2 gives 720, 1.5 gives 1800. 1.0
     * and any other value give -1, meaning no spc.
     */
    private int getSpacingValue(WordArtShape attr) {
        float spaing = attr.getSpacing();
        int value = -1;
        if (spaing == 0.8F) {
            value = -360;
        } else if (spaing == 0.9F) {
            value = -180;
        } else if (spaing == 1.0F) {
            value = -1;
        } else if (spaing == 1.2F){
             value = 720;
        }else if (spaing == 1.5F) {
            value = 1800;
        }

        return value;
    }

    /**
     * Free tables are type-7 objects flagged as free tables.
     */
    protected boolean isFreeTableObject(ISolidObject imageObj) {
        return (imageObj.getObjectType() == 7) && (imageObj.isPGFreeTable());
    }

    /**
     * Returns the id cached for a column number, or null before any object is written.
     */
    protected String lookupString(int key) {
        if (this.cache == null) {
            return null;
        }
        return (String) this.cache.get(key);
    }

    protected ISolidObject lookupObjectByName(String key) {
        if (this.lookup == null) {
            return null;
        }
        return (ISolidObject) this.lookup.get(key);
    }

    /**
     * Looks up value 49 for the id in the context's page source; returns null without a context or
     * source.
     */
    protected ISolidObject lookupObjectById(int lid) {
        if (this.context == null || this.context.pageSource == null) return null;

        return (ISolidObject) (this.context.pageSource.getValue(49, lid));
    }

    /**
     * Writes an extLst holding a creationId. An empty id is replaced by a random non-negative int.
     */
    protected void writeCreationId(Element targetElement, String id) {
        if (targetElement == null) return;
        Element extLst = this.context.addDrawingElement(targetElement, "extLst");
        Element ext = this.context.addDrawingElement(extLst,"ext");
        ext.addAttribute("uri", "{BB962C8B-B14F-4D97-AF65-F5344CB8AC3E}");
        Element element = ext.addElement(new QName("creationId", this.context.powerPoint2010Ns));
        // no id given: generate one
        if (("".equals(id))) {
            id = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        }

        element.addAttribute("val", id);
    }

    /**
     * Writes a VML shape layout with idmap 1 and one shape type definition (_x0000_t202) with its
     * stroke and path.
     */
    protected void writeShapeDefaults(Element documentRoot) {
        Element layout = documentRoot.addElement(new QName("shapelayout", this.context.officeNs));
        layout.addAttribute(new QName("ext", getVmlNamespace()), "edit");
        Element idmap = layout.addElement(new QName("idmap", this.context.officeNs));
        idmap.addAttribute(new QName("ext", getVmlNamespace()), "edit");
        idmap.addAttribute("data", "1");
        Element type = documentRoot.addElement(new QName("shapetype", getVmlNamespace()));
        type.addAttribute("id", "_x0000_t202");
        type.addAttribute("coordsize", "21600, 21600");
        type.addAttribute(new QName("spt", this.context.officeNs), "202");
        type.addAttribute("path", "m,l,21600r21600,l21600,xe");
        Element stroke = type.addElement(new QName("stroke", getVmlNamespace()));
        stroke.addAttribute("joinstyle", "miter");
        Element path = type.addElement(new QName("path", getVmlNamespace()));
        path.addAttribute("gradientshapeok", "t");
        path.addAttribute(new QName("connecttype", this.context.officeNs), "rect");
    }

    /**
     * Created once and reused; release disposes it.
     */
    protected Namespace getVmlNamespace() {
        if (this.defaultNamespace == null) {
            this.defaultNamespace = new Namespace("v", "urn:schemas-microsoft-com:vml");
        }
        return this.defaultNamespace;
    }

    protected Namespace getExcelNamespace() {
        if (this.namespace == null) {
            this.namespace = new Namespace("x", "urn:schemas-microsoft-com:office:excel");
        }
        return this.namespace;
    }

    /**
     * Relationships used in app 27, stored as drawingContext.
     */
    public void setPrimaryLayout(Relationships layout) {
        this.drawingContext = layout;
    }

    /**
     * Relationships of the current part for apps other than 27, stored as layout.
     */
    public void setLayout(Relationships layout) {
        this.layout = layout;
    }

    public Relationships getLayout() {
        return this.layout;
    }

    /**
     * Type-0 placeholders of kind 22 or 29 count as empty when they have no content or a picture
     * without image data.
     */
    private boolean isEmptyPlaceholder(ISolidObject imageObj) {
        if (imageObj.getObjectType() == 0 && (imageObj.getPlaceHolderType() == 22
                || imageObj.getPlaceHolderType() == 29)) {
            SolidContentInterface content = imageObj.getDataByPointer();
            if (content == null) {
                return true;
            }
            if ((content instanceof PictureObject)
                    && ((PictureObject) content).getImageData() == null)
                return true;
        }
        return false;
    }

    /**
     * Audio or video objects (5, 6) in placeholder kind 24 without content.
     */
    private boolean isEmptyDateField(ISolidObject imageObj) {
        int type = imageObj.getObjectType();
        if (((type == 5) || (type == 6)) && (imageObj.getPlaceHolderType() == 24)
                && (!imageObj.hasContent())) {
            return true;
        }
        return false;
    }

    /**
     * Chart objects in placeholder kind 20 without content.
     */
    private boolean isEmptyChartPlaceholder(ISolidObject imageObj) {
        if ((imageObj.getObjectType() == 14)
                && (imageObj.getPlaceHolderType() == 20) && (!imageObj.hasContent())) {
            return true;
        }
        return false;
    }

    /**
     * Copies fn into the package's embeddings folder and returns its relationship id, or null.
     * Inline parts use addPptEmbeddedFile instead. OOXML package files with a known extension keep
     * that extension and get a package relationship; other files become oleObjectN.bin with an
     * oleObject relationship.
     */
    private String addEmbeddedFile(String fn) {
        if ((context.inlineParts))
            return addPptEmbeddedFile(fn);

        String relID = null;
        File f = new File(fn);
        if (f.exists()) {
            // Presentation: names use the theme writer's object counter, and each extension's
            // default content type is registered once.
            if (appType == 29) {
                String path = document.getOutputDir() + File.separator
                        + "embeddings";
                app.office.color.BitFlags.ensureDir(path);
                // ole对象
                if (app.office.color.BitFlags.getPackageType(new File(fn)) > -1) {
                    int index = fn.lastIndexOf(".");
                    String ext = null;
                    if (index != -1) {
                        ext = fn.substring(index + 1);
                    }

                    if ((ext == null))
                        return relID;

                    // Example: a package file a.docx becomes oleObject3.docx, linked as
                    // ../embeddings/oleObject3.docx.
                    if ("xlsx".equalsIgnoreCase(ext) || "xlsm".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext) || "docm".equalsIgnoreCase(ext) ||
                            "dotx".equalsIgnoreCase(ext) || "dotm".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext) || "pptm".equalsIgnoreCase(ext)) {
                        String tmpID = "oleObject" + document.themeWriter.nextObjectIndex() + "." + ext;
                        app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                        relID = layout.addNewRelationship(
                                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/package", "../embeddings/" + tmpID, null);
                        ArrayList list = document.contentTypes.getExtensions();
                        if (!list.contains(ext)) {
                            if ("xlsx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            } else if ("xlsm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-excel.sheet.macroEnabled.12");
                            } else if ("docx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            } else if ("docm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-word.document.macroEnabled.12");
                            } else if ("dotx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
                            } else if ("dotm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-word.template.macroEnabled.12");
                            } else if ("pptx".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            } else if ("pptm".equalsIgnoreCase(ext)) {
                                document.contentTypes.addDefault(ext, "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
                            }
                        }
                    }
                } else {
                    String tmpID = "oleObject" + document.themeWriter.nextObjectIndex() + ".bin";
                    app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                    relID = layout.addNewRelationship(
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "../embeddings/" + tmpID, null);

                    ArrayList list = document.contentTypes.getExtensions();
                    if (!list.contains("bin")) {
                        document.contentTypes.addDefault("bin", "application/vnd.openxmlformats-officedocument.oleObject");
                    }
                }
            } else if (appType == 27) {
                app.sheet.filter3.ExportContext context = (app.sheet.filter3.ExportContext) this.context;
                String path = context.getXlPath() + File.separator + "embeddings";
                app.office.color.BitFlags.ensureDir(path);
                if (fn != null && (new File(fn)).exists() && app.office.color.BitFlags.getPackageType(new File(fn)) > -1) {
                    int index = fn.lastIndexOf(".");
                    String ext = null;
                    if (index != -1) {
                        ext = fn.substring(index + 1);
                    }

                    if (ext != null && ("xlsx".equalsIgnoreCase(ext) || "xlsm".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext) || "docm".equalsIgnoreCase(ext) ||
                            "dotx".equalsIgnoreCase(ext) || "dotm".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext) || "pptm".equalsIgnoreCase(ext))) {
                        String tmpID = "oleObject" + context.cellImageWriter.nextOleIndex() + "." + ext;
                        app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                        relID = context.cellImageWriter.relationships.addNewRelationship(
                                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/package", "../embeddings/" + tmpID, null);
                        Vector list = context.contentTypes.getKeys();
                        if (!list.contains(ext)) {
                            if ("xlsx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                            } else if ("xlsm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.ms-excel.sheet.macroEnabled.12");
                            } else if ("docx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                            } else if ("docm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.ms-word.document.macroEnabled.12");
                            } else if ("dotx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
                            } else if ("dotm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.ms-word.template.macroEnabled.12");
                            } else if ("pptx".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                            } else if ("pptm".equalsIgnoreCase(ext)) {
                                context.contentTypes.addPair(ext, "application/vnd.ms-powerpoint.presentation.macroEnabled.12");
                            }
                        }
                        return relID;
                    }

                } else if (fn != null && (new File(fn)).exists()) {
                    if (fn.endsWith("xls") || fn.endsWith("doc") || fn.endsWith("ppt")) {
                        int index = fn.lastIndexOf(".");
                        String ext = null;
                        if (index != -1) {
                            ext = fn.substring(index + 1);
                        }

                        if (ext != null) {
                            String tmpID = "oleObject" + context.cellImageWriter.nextOleIndex() + "." + ext;
                            app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                            relID = context.cellImageWriter.relationships.addNewRelationship(
                                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "../embeddings/" + tmpID, null);
                            Vector list = context.contentTypes.getKeys();
                            if (!list.contains(ext)) {
                                if ("xls".equalsIgnoreCase(ext)) {
                                    context.contentTypes.addPair(ext, "application/vnd.ms-excel");
                                } else if ("doc".equalsIgnoreCase(ext)) {
                                    context.contentTypes.addPair(ext, "application/msword");
                                } else if ("ppt".equalsIgnoreCase(ext)) {
                                    context.contentTypes.addPair(ext, "application/vnd.ms-powerpoint");
                                }
                            }
                            return relID;
                        }
                    }
                }
                // 其余对象按二进制ole对象写出
                String tmpID = "oleObject" + context.cellImageWriter.nextOleIndex() + ".bin";

                app.export.html.ColorParser.copyFile(fn, path + File.separator + tmpID, false);
                relID = context.cellImageWriter.relationships.addNewRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "../embeddings/" + tmpID, null);
                context.contentTypes.addAltPair("/xl/embeddings/" + tmpID, "application/vnd.openxmlformats-officedocument.oleObject");
            }
        } else if (appType == 29) {
            // 外部链接的对象
            if (fn != null && fn.indexOf("file:///") != -1) {
                int index = fn.indexOf("file:///");
                fn = fn.substring(index);
                relID = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", fn, "External");
            }
        }
        return relID;
    }

    /**
     * Inline variant: adds a binary part /ppt/embeddings/oleObjectN.bin holding an encoded copy,
     * referenced by marker text. Only app 29 and existing files are handled. The relationship is
     * added before copying, so it is returned even when the copy fails.
     */
    private String addPptEmbeddedFile(String fn) {
        String relID = null;
        File f = new File(fn);
        if (f.exists() && appType == 29) {
            String tmpID = "oleObject" + document.themeWriter.nextObjectIndex() + ".bin";
            relID = layout.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",
                    "../embeddings/" + tmpID, null);
            Element element = context
                    .addBinaryPart("/ppt/embeddings/" + tmpID,
                            "application/vnd.openxmlformats-officedocument.oleObject", null);
            try {
                String path = app.office.color.BitFlags.createTempFileName(".tmp");
                FileInputStream fis = new FileInputStream(fn);
                FileOutputStream fos = new FileOutputStream(path);
                EncoderFactory.getInstance().encode(fis, fos);
                fis = null;
                fos = null;
                element.addText("#RefFile@noEncode" + path);
            } catch (Exception e) {
                app.drawing.reader.ObjectLayouter.logException(e);
            }
        }
        return relID;
    }

    /**
     * Writes a spreadsheet patternFill with the first pattern type, fgColor as FF plus the
     * six-digit RGB, and bgColor indexed 64. Returns false when there is no fill color.
     */
    protected boolean writeSolidFill(AttrTable attr, int level, int pos, Element filefrag) {

        Color cFore = game.commonkit.CellAttributes3.getFillColor(attr, level, pos);
        if (cFore == null) {
            return false;
        }

        Element p = filefrag.addElement("patternFill");
        p.addAttribute("patternType", app.office.ooxml.ColorNames.PATTERN_TYPES[0]);
        Element fgColor = p.addElement("fgColor");
        fgColor.addAttribute("rgb", "FF" + app.office.ooxml.ColorMapReader.rgbToHex6(cFore.getRGB()));
        p.addElement("bgColor").addAttribute("indexed", "64");
        return true;
    }

    /**
     * Writes a patternFill for the modes listed in toPatternType, with a black default foreground
     * and a background only when one is set. Unlisted modes return false; a null pattern name
     * returns true without writing.
     */
    protected boolean writePatternFill(AttrTable attr, int level, int pos, Element filefrag) {
        int pt = toPatternType(game.commonkit.CellAttributes3.getPictureMode(attr, level, pos));
        if (pt == -1) {
            return false;
        }
        String value = app.office.ooxml.ColorNames.PATTERN_TYPES[pt];
        if (value != null) {
            Element p = filefrag.addElement("patternFill");
            p.addAttribute("patternType", value);
            Color cFore = game.commonkit.CellAttributes3.getFillColor(attr, level, pos);
            if (cFore == null) {
                cFore = Color.BLACK;
            }
            Element fgColor = p.addElement("fgColor");
            fgColor
                    .addAttribute("rgb", "FF" + app.office.ooxml.ColorMapReader.rgbToHex6(cFore.getRGB()));
            Color cBack = game.commonkit.CellAttributes3.getSecondaryColor(attr, level, pos);
            if (cBack != null) {
                Element bgColor = p.addElement("bgColor");
                bgColor.addAttribute("rgb", "FF"
                        + app.office.ooxml.ColorMapReader.rgbToHex6(cBack.getRGB()));

            }
        }
        return true;
    }

    /**
     * Maps fill modes to pattern type indexes; 8 gives 5, and unlisted modes give -1.
     */
    private int toPatternType(int pt) {
        switch (pt) {
            case 1:
                return 2;

            case 2:
                return 14;

            case 3:
                return 13;

            case 7:
                return 16;

            case 8:
                return 5;
            case 10:
                return 15;
            case 11:
                return 12;
            case 16:
                return 4;
            case 17:
                return 1;
            case 18:
                return 8;
            case 23:
                return 10;

            case 24:
                return 3;
            case 26:
                return 9;
            case 32:
                return 17;
            case 35:
                return 7;
            case 38:
                return 11;
            case 43:
                return 6;
        }
        return -1;
    }

    protected boolean writeGradientFill(AttrTable attr, int level, int pos, Element filefrag) {

        int grad = game.commonkit.CellAttributes3.getFillKind(attr, level, pos);
        if (grad == 0 || grad == 2) {
            return false;
        }

        int type = game.commonkit.CellAttributes3.getGradientAngle(attr, level, pos);
        int subtype = game.commonkit.CellAttributes3.getGradientVariant(attr, level, pos);
        Color c1 = game.commonkit.CellAttributes3.getForeColor(attr, level, pos);
        if (c1 == null) {
            c1 = Color.WHITE;
        }
        Color c2 = game.commonkit.CellAttributes3.getBackColor(attr, level, pos);
        if (c2 == null) {
            c2 = Color.BLACK;
        }
        int angle = -1;
        int nstops = 2;
        if ((type >= 0 && type < 4)) {
            if (type == 0) { // 水平
                if (subtype == 0) {
                    angle = 90;
                } else if (subtype == 1) {
                    angle = 270;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 90;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            } else if (type == 1) { // 垂直
                if (subtype == 0) {
                    angle = 0;
                } else if (subtype == 1) {
                    angle = 180;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 0;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            } else if (type == 2) { // 水平向右下
                if (subtype == 0) {
                    angle = 45;
                } else if (subtype == 1) {
                    angle = 225;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 45;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            } else if (type == 3) { // 水平向右上
                if (subtype == 0) {
                    angle = 135;
                } else if (subtype == 1) {
                    angle = 315;
                } else if (subtype == 2 || subtype == 3) {
                    angle = 135;
                    nstops = 3;
                    if (subtype == 3) {
                        Color c = c1;
                        c1 = c2;
                        c2 = c;
                    }
                }
            }
            if (angle != -1) {
                Element p = filefrag.addElement("gradientFill");
                p.addAttribute("degree", String.valueOf(angle));
                if (nstops == 2) {
                    writeGradientStop(p, "0", c1);
                    writeGradientStop(p, "1", c2);
                    return true;
                } else if (nstops == 3) {
                    writeGradientStop(p, "0", c1);
                    writeGradientStop(p, "0.5", c2);
                    writeGradientStop(p, "1", c1);
                    return true;
                }

            }
        }
        if (type == 4 || type == 5) { // 从角落,放射状渐变
            Element p = filefrag.addElement("gradientFill");
            p.addAttribute("type", "path");

            if (type == 4) { // 从角落
                if (subtype == 1) {
                    p.addAttribute("left", "1");
                    p.addAttribute("right", "1");
                } else if (subtype == 2) {
                    p.addAttribute("top", "1");
                    p.addAttribute("bottom", "1");
                } else if (subtype == 3) {
                    p.addAttribute("left", "1");
                    p.addAttribute("right", "1");
                    p.addAttribute("top", "1");
                    p.addAttribute("bottom", "1");
                }
                writeGradientStop(p, "0", c1);
                writeGradientStop(p, "1", c2);
            } else if (type == 5) { // 放射状
                p.addAttribute("left", "0.5");
                p.addAttribute("right", "0.5");
                p.addAttribute("top", "0.5");
                p.addAttribute("bottom", "0.5");
                if (subtype == 1) {
                    Color c = c1;
                    c1 = c2;
                    c2 = c;
                }
                writeGradientStop(p, "0", c1);
                writeGradientStop(p, "1", c2);
            }
            return true;
        }

        return false;
    }

    private void writeGradientStop(Element gradientStopLst, String pos, Color c) {
        Element gStop = gradientStopLst.addElement("stop");
        gStop.addAttribute("position", pos);
        Element color = gStop.addElement("color");
        color.addAttribute("rgb", "FF" + app.office.ooxml.ColorMapReader.rgbToHex6(c.getRGB()));
    }

    protected ArrayList getPendingEntries() {
        return pendingElements;
    }

    public ArrayList getContentTypes() {
        return contentTypes;
    }

    protected ArrayList getPendingItems() {
        return collectedItems;
    }

    public app.office.ooxml.Relationships getDocumentPart() {
        return documentPart;
    }

    public void setDocumentPart(app.office.ooxml.Relationships documentPart) {
        this.documentPart = documentPart;
    }

    public void setRootElement(Element rootElement) {
        this.rootElement = rootElement;
    }

    public AttrOps getRenderer() {
        return defaults;
    }

    public void setCanvasContext(SheetModel canvasContext) {
        this.canvasContext = canvasContext;
    }

    public void release() {
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        if (this.lookup != null) {
            this.lookup.clear();
            this.lookup = null;
        }
        this.context = null;
        this.document = null;
        this.chartRelations = null;
        if (this.defaultNamespace != null) {
            this.defaultNamespace.dispose();
            this.defaultNamespace = null;
        }
        if (this.namespace != null) {
            this.namespace.dispose();
            this.namespace = null;
        }
        this.drawingContext = null;
        this.layout = null;
        if (this.defaults != null) {
            this.defaults.dispose();
            this.defaults = null;
        }
        if (this.styleMap != null) {
            this.styleMap.clear();
            this.styleMap = null;
        }
        if (this.elementCache != null) {
            this.elementCache.clear();
            this.elementCache = null;
        }
        if (this.pendingElements != null) {
            this.pendingElements.clear();
            this.pendingElements = null;
        }
        if (this.collectedItems != null) {
            this.collectedItems.clear();
            this.collectedItems = null;
        }
        if (this.attributeMap != null) {
            this.attributeMap.clear();
            this.attributeMap = null;
        }
        this.documentPart = null;
        this.rootElement = null;
        this.chartModel = null;
        this.formatTable = null;
        this.colorHelper = null;
        this.canvasContext = null;
        this.currentObject = null;
        this.xmlWriter = null;
    }
}
