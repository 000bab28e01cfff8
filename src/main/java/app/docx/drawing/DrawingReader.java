/*
 * Reads word-processing drawing markup from an XML pull parser and turns each drawing, VML
 * picture, group, canvas, chart, diagram, ink part, OLE object or control into a ShapeObject
 * registered with the document's object table. readObject dispatches on the current element.
 * readDrawing gathers anchor or inline layout values and hands the graphic content to
 * readGraphicData, which recurses through groups and canvases into readPicture and readShape; both
 * use readShapeProperties, which calls readTransform and a geometry reader, then assignColumn and
 * applyPosition. The readers pass the current transform, flips, rotation, anchor position, extent
 * and docPrId through instance fields rather than arguments, so the order in which elements are
 * parsed matters. resetState clears the per-drawing fields when a drawing ends, while the used
 * ids, z-order table and text box maps carry across drawings until release.
 */
package app.docx.drawing;

import app.cloud.account.CloudAccount;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.editor.view.shape.ObjectListEditor;
import app.format2.PictureObject;
import app.shape.ole.OleObject2;
import app.export.html.ColorParser;
import app.sydarex.DocxImporter;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationship;
import app.office.ooxml.Relationships;
import app.style.model.DrawingSink;
import app.drawing.reader.AnchorGeometry;
import app.drawing.reader.ObjectLayouter;
import app.xml.nodes.NodeListParser;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import app.shape.edit.ShapeEditor;
import app.shape.edit.ShapeTransforms;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.file.ole.OleObject;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class DrawingReader {
	public DoorData document;
	public WpDocument context;
	private String basePath;
	private Relationships relations;
	/**
	 * Id from the current drawing's docPr element, made unique. Top-level shapes, groups and
	 * diagrams read in mode 1 or kind 2 take it as their object id; resetState sets it back to -1.
	 */
	private int docPrId;
	public DrawingContext packageLoader;
	protected DrawingSink drawingSink;
	private ShapeContext shapeContext;
	private List pendingShapes;
	public DocxImporter partSource;
	/**
	 * Hidden value from docPr, where a missing attribute reads as 0; -1 means no drawing is open.
	 * Groups with no hidden value of their own fall back to it.
	 */
	private int hiddenFlag = -1;
	/**
	 * relativeHeight attribute of the open anchor or inline element. When it is set, readDrawing
	 * gives the shape a z-order slot, and assignColumn skips adding the object id to the object
	 * list editor.
	 */
	private String relativeHeight;
	/**
	 * Set by readContentPart when an ink part has no pressure data. While it is true, readDrawing
	 * returns null and readAlternateContent reads the Fallback branch instead of skipping it.
	 */
	public boolean skipFallback = false;
	/**
	 * True only for readers built from a part source; readOleObject then takes the OLE path from
	 * the cached VML node's src attribute instead of a relationship.
	 */
	private boolean fromPartSource = false;
	/**
	 * True only while readLockedCanvas runs; pictures and shapes read meanwhile are locked and get
	 * groupScale as their adjust value.
	 */
	private boolean inCanvas = false;
	/**
	 * The simple position, offset and extent fields hold pixels. applyPosition adds the offsets
	 * into simpleX and simpleY in place, so each drawing must be reset before the next one is
	 * read.
	 */
	private float simpleY = 0.0F;
	private float simpleX = 0.0F;
	private float extentWidth = 0.0F;
	private float extentHeight = 0.0F;
	private float horizontalOffset = 0.0F;
	private float verticalOffset = 0.0F;
	/**
	 * Maps each connector shape of the open drawing to {start id, start index, end id, end index};
	 * applyConnections resolves it when the drawing closes.
	 */
	private Hashtable connectorLinks;
	/**
	 * Z-order values kept in ascending order; idMap maps each of these values to the object id
	 * that holds it.
	 */
	private ArrayList zOrderList;
	private IntObjectTable idMap;
	/**
	 * Width of the locked canvas group's xfrm divided by the anchor extent width, rounded half up
	 * to one decimal; e.g. 300 px over 200 px gives 1.5.
	 */
	private float groupScale;
	/**
	 * Object id to shape for the open drawing, so applyConnections can find connector ends;
	 * resetState discards it.
	 */
	private Hashtable shapesById;
	/**
	 * True while a cxnSp element is read or once readPresetGeometry meets a preset in the range 32
	 * to 40.
	 */
	private boolean connector;
	/**
	 * txbx id to the shape holding that text box.
	 */
	private Hashtable textBoxShapes;
	/**
	 * linkedTxbx id to a table of sequence number to shape, e.g. id 5 and seq 1 give
	 * linkedTextBoxes[5][1].
	 */
	private Hashtable linkedTextBoxes = new Hashtable();
	/**
	 * Last xfrm as {offX, offY, cx, cy} in EMU. Each shape reader sets it to null on entry so one
	 * shape never inherits another's geometry.
	 */
	private int[] transform;
	/**
	 * {horizontal, vertical} flips from the last xfrm.
	 */
	private boolean[] flips;
	/**
	 * Rotation from the last xfrm in 60000ths of a degree; e.g. 5400000 is 90 degrees.
	 */
	private int rotation;
	/**
	 * Coordinate space of the custom path: its w and h, or the largest point coordinates when the
	 * path gives neither.
	 */
	private float pathWidth;
	private float pathHeight;
	private int[] adjustValues;
	/**
	 * Guide formulas of the last preset geometry with any leading "val " removed; used for shape
	 * type 19 and cleared by resetState.
	 */
	private ArrayList guideFormulas;
	private int maxObjectId;
	/**
	 * Ids already handed out, checked by uniqueObjectId; shared with shapeContext while VML is
	 * read so both readers draw ids from one set.
	 */
	protected ArrayList usedIds = new ArrayList();
	/**
	 * Evaluated once when the reader is built and passed to toSecureUrl for linked http or https
	 * images.
	 */
	private boolean compatFlag = CloudAccount.isServerReachable();

	/**
	 * Reader backed by a package loader and relationships; partSource stays null, so readPict
	 * builds its shape context from the loader.
	 */
	public DrawingReader(String basePath, DoorData document, WpDocument context, Relationships relations, DrawingSink drawingSink, DrawingContext packageLoader) {
		this.document = document;
		this.context = context;
		this.basePath = basePath;
		this.relations = relations;
		this.drawingSink = drawingSink;
		this.packageLoader = packageLoader;
	}

	/**
	 * Reader backed by a part source; packageLoader, relations and drawingSink remain unset unless
	 * assigned later, and fromPartSource routes OLE path lookup through the shape context.
	 */
	public DrawingReader(String basePath, DoorData document, WpDocument context, DocxImporter partSource) {
		this.document = document;
		this.context = context;
		this.basePath = basePath;
		this.fromPartSource = true;
		this.partSource = partSource;
	}

	/**
	 * Dispatches on the start tag the parser stands on: drawing goes to readDrawing, while pict
	 * and object go to readPict. A background element is parsed for its side effects and its
	 * result dropped, and AlternateContent yields null. Any exception is logged and the method
	 * then returns null.
	 */
	public ShapeObject readObject(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;

		try {
			if (!parser.equalsName("AlternateContent")) {
				if (parser.equalsName("drawing")) {
					shape = this.readDrawing(parser);
				} else if (parser.equalsName("pict")) {
					shape = this.readPict(parser);
				} else if (parser.equalsName("object")) {
					shape = this.readPict(parser);
				} else if (parser.equalsName("background")) {
					this.readPict(parser);
				}
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

		if (shape == null) {
			return null;
		} else {
			return shape;
		}
	}

	/**
	 * Consumes an AlternateContent element up to its end tag; event 3 is END_TAG and 2 is
	 * START_TAG. Choice is always read, while Fallback is read only after skipFallback was set; a
	 * later branch's result replaces an earlier one.
	 */
	private ShapeObject readAlternateContent(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;

		while (true) {
			if (parser.next() == 3 && parser.equalsName("AlternateContent")) {
				return shape;
			}

			if (parser.getEventType() == 2) {
				if (parser.equalsName("Choice")) {
					shape = this.readChoice(parser);
				} else if (parser.equalsName("Fallback")) {
					if (this.skipFallback) {
						shape = this.readFallback(parser);
					} else {
						parser.skipSubTree();
					}
				}
			}
		}
	}

	/**
	 * Reads only drawing children of a Choice element and returns the last shape built, or null.
	 */
	private ShapeObject readChoice(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;

		while (true) {
			if (parser.next() != 3 || !parser.equalsName("Choice")) {
				if (parser.getEventType() != 2 || !parser.equalsName("drawing")) {
					continue;
				}

				shape = this.readDrawing(parser);
				continue;
			}

			return shape;
		}
	}

	/**
	 * Accepts both VML pict and DrawingML drawing children of a Fallback element; the last one
	 * read wins.
	 */
	private ShapeObject readFallback(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;

		while (true) {
			if (parser.next() == 3 && parser.equalsName("Fallback")) {
				return shape;
			}

			if (parser.getEventType() == 2) {
				if (parser.equalsName("pict")) {
					shape = this.readPict(parser);
				} else if (parser.equalsName("drawing")) {
					shape = this.readDrawing(parser);
				}
			}
		}
	}

	/**
	 * Gathers layout values from the anchor or inline element and its children into locals, builds
	 * the shape through readGraphicData, and applies everything when the drawing end tag arrives,
	 * because the shape only exists once graphicData has been read. Values still at -1 were never
	 * given and leave the shape's defaults alone.
	 */
	private ShapeObject readDrawing(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;
		// Wrap codes set below: 0 square, 1 tight, 2 through, 3 top and bottom, 4 none behind
		// text, 5 none in front of text, 6 inline.
		int wrapType = -1;
		byte wrapText = -1;
		String distTop = null;
		String distBottom = null;
		String distLeft = null;
		String distRight = null;
		boolean allowOverlap = true;
		boolean locked = false;
		boolean layoutInCell = true;
		boolean simplePosEnabled = false;
		int behindDoc = -1;
		String descr = null;
		String title = null;
		String name = null;
		BorderState hyperlink = null;
		// 1 after positionH and 0 after positionV; tells the align, posOffset and pctPos elements
		// which axis they belong to.
		int posAxis = 0;
		// Default 2 is what readHorizontalRelativeFrom and readVerticalRelativeFrom return for
		// column, paragraph or a missing value.
		byte horAlignTo = 2;
		byte verAlignTo = 2;
		byte horAlign = -1;
		byte verAlign = -1;
		float horPercent = 0.0F;
		float verPercent = 0.0F;
		int lockAspect = -1;
		float[] wrapPoints = null;
		float effectLeft = -1.0F;
		float effectTop = -1.0F;
		float effectRight = -1.0F;
		float effectBottom = -1.0F;

		while (true) {
			if (parser.next() == 3 && parser.equalsName("drawing")) {
				// Nothing is applied when graphicData produced no shape.
				if (shape != null) {
					if (descr != null && descr.length() > 0) {
						shape.setAlternativeText(descr);
					}

					if (title != null && title.length() > 0) {
						shape.setAlternativeTextTitle(title);
					}

					shape.setLayoutType((byte) wrapType);
					if (wrapText != -1) {
						shape.setWrapTextType(wrapText);
					}

					// Code 5 is set only by a pctPos offset and switches the shape to percentage
					// placement with the stored percent.
					if (horAlign == 5) {
						shape.setHorAlignNewType(horAlign);
						shape.setHorPercentValue(horPercent);
					} else {
						shape.setHorAlignType(horAlign);
					}

					// Codes 4 to 7 come from leftMargin, rightMargin, insideMargin and
					// outsideMargin and use the newer setter; 0 to 3 use the older one.
					if (horAlignTo >= 4 && horAlignTo <= 7) {
						shape.setNewHorAlignTo(horAlignTo);
					} else {
						shape.setHorAlignTo(horAlignTo);
					}

					if (verAlign == 5) {
						shape.setVerAlignNewType(verAlign);
						shape.setVerPercentValue(verPercent);
					} else {
						shape.setVerAlignType(verAlign);
					}

					if (verAlignTo >= 4 && verAlignTo <= 7) {
						shape.setNewVerAlignTo(verAlignTo);
					} else {
						shape.setVerAlignTo(verAlignTo);
					}

					if (distTop != null) {
						// Wrap distance from EMU to pixels, e.g. distT 114300 is 9 points, then
						// scaled by POINT_TO_PIXEL.
						shape.setLevelUp(NumberParser.parseFloat(distTop, 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
					}

					if (distBottom != null) {
						shape.setLevelDown(NumberParser.parseFloat(distBottom, 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
					}

					if (distLeft != null) {
						shape.setLevelLeft(NumberParser.parseFloat(distLeft, 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
					} else {
						// A missing distL or distR sets a fixed 12.0, unlike top and bottom, which
						// keep the shape's value.
						shape.setLevelLeft(12.0F);
					}

					if (distRight != null) {
						shape.setLevelRight(NumberParser.parseFloat(distRight, 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
					} else {
						shape.setLevelRight(12.0F);
					}

					if (effectLeft != -1.0F) {
						shape.setTextMarginRight(effectLeft);
					}

					if (effectTop != -1.0F) {
						shape.setTextMarginLeft(effectTop);
					}

					if (effectRight != -1.0F) {
						shape.setTextMarginBottom(effectRight);
					}

					if (effectBottom != -1.0F) {
						shape.setTextMarginTop(effectBottom);
					}

					// Shape readers that left the id at -1 fall back to the drawing's docPrId,
					// which is then recorded as used.
					if (shape.getObjectID() == -1) {
						shape.setObjectID(this.docPrId);
						shape.setMsId(this.docPrId);
						this.usedIds.add(Integer.valueOf(this.docPrId));
					}

					if (hyperlink != null) {
						shape.setHyperLinkByPointer(hyperlink);
					}

					if (lockAspect == 1) {
						shape.setLockRatio(1);
					}

					if (this.hiddenFlag != -1) {
						shape.setHide(this.hiddenFlag);
					}

					// A name equal to the type display name, a space and docPrId, e.g. "Picture 3"
					// for docPrId 3, only marks the shape as default named, unless its object type
					// counts as a default-name type; any other name is stored as a custom name.
					if (ColorParser.hasText(name)) {
						if (name.equals(shape.getTypeDisplayName(true) + " " + this.docPrId) && !ObjectRenderUtil.isDefaultNameType(shape.getObjectType())) {
							shape.setIsDefaultName(true);
						} else {
							shape.setName(name);
							shape.setIsDefaultName(false);
							shape.setCustomName(name);
						}
					}

					// Only paragraph (2) and line (3) relative vertical anchors make the shape
					// move with text.
					if (verAlignTo != 2) {
						if (verAlignTo == 3) {
							shape.setMovedByText(true);
						} else {
							shape.setMovedByText(false);
						}
					} else {
						shape.setMovedByText(true);
					}

					shape.setAllowOverlap(allowOverlap);
					shape.setAnchorLock(locked);
					shape.setTableLayout(layoutInCell);
					// Connectors are resolved here because every shape of this drawing is now in
					// shapesById; the map is then dropped so the next drawing starts empty.
					if (this.connectorLinks != null) {
						this.applyConnections();
						this.connectorLinks = null;
					}

					// Z-order and chart registration happen only when the anchor gave
					// relativeHeight, and use the shape's final object id.
					if (this.relativeHeight != null) {
						this.assignZOrder(this.relativeHeight, shape);
						this.packageLoader.getChartRegistry().registerShape(shape.getObjectID(), shape);
					}

					// Wrap polygon points are applied to every object type except 22, and the wrap
					// path is then not recalculated.
					if (wrapPoints != null && shape.getObjectType() != 22) {
						shape.setSurroundPointsXByPointer(wrapPoints);
						shape.setRecalPath(false);
					}

					if (this.maxObjectId < shape.getObjectID()) {
						this.maxObjectId = shape.getObjectID();
					}

					// Must run after everything above has read the anchor fields, since it zeroes
					// them and clears docPrId.
					this.resetState();
				}

				// With skipFallback set, the drawing returns null even when a shape was built.
				if (this.skipFallback) {
					return null;
				}

				return shape;
			}

			if (parser.getEventType() == 2) {
				if (!parser.equalsName("anchor") && !parser.equalsName("inline")) {
					// Offsets and sizes are in EMU (12700 per point).
					if (parser.equalsName("simplePos")) {
						// simplePos coordinates count only when the anchor's simplePos attribute
						// is true.
						if (simplePosEnabled) {
							this.simpleX = NumberParser.parseFloat(parser.getAttributeValue("x"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
							this.simpleY = NumberParser.parseFloat(parser.getAttributeValue("y"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
						}
					} else if (parser.equalsName("positionH")) {
						horAlignTo = this.readHorizontalRelativeFrom(parser.getAttributeValue("relativeFrom"));
						posAxis = 1;
					} else if (parser.equalsName("positionV")) {
						verAlignTo = this.readVerticalRelativeFrom(parser.getAttributeValue("relativeFrom"));
						posAxis = 0;
					} else if (parser.equalsName("align")) {
						// Event 4 is TEXT; the alignment keyword is the element's text content.
						if (parser.next() == 4) {
							String text = parser.getText();
							if (posAxis != 0) {
								horAlign = this.readHorizontalAlign(text);
							} else {
								verAlign = this.readVerticalAlign(text);
							}
						}
					} else if (parser.equalsName("posOffset")) {
						if (parser.next() == 4) {
							String text = parser.getText();
							if (posAxis != 0) {
								// An offset clears any alignment on that axis, so the later of
								// align and posOffset wins; e.g. 635000 EMU is 50 points.
								this.horizontalOffset = (float) NumberParser.parseInt(text, 0) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
								horAlign = -1;
							} else {
								this.verticalOffset = (float) NumberParser.parseInt(text, 0) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
								verAlign = -1;
							}
						}
					} else if (parser.equalsName("extent")) {
						this.extentWidth = NumberParser.parseFloat(parser.getAttributeValue("cx"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
						this.extentHeight = NumberParser.parseFloat(parser.getAttributeValue("cy"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					} else if (parser.equalsName("effectExtent")) {
						effectLeft = NumberParser.parseFloat(parser.getAttributeValue("l"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
						effectTop = NumberParser.parseFloat(parser.getAttributeValue("t"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
						effectRight = NumberParser.parseFloat(parser.getAttributeValue("r"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
						effectBottom = NumberParser.parseFloat(parser.getAttributeValue("b"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					} else if (parser.equalsName("wrapSquare")) {
						wrapType = 0;
						wrapText = this.readWrapType(parser);
					} else if (parser.equalsName("wrapThrough")) {
						wrapType = 2;
						wrapText = this.readWrapType(parser);
					} else if (parser.equalsName("wrapTight")) {
						wrapType = 1;
						wrapText = this.readWrapType(parser);
					} else if (parser.equalsName("wrapPolygon")) {
						// Every start tag inside the polygon (start point and line points) adds
						// its x and y divided by 216, giving a flat x0, y0, x1, y1 array.
						ArrayList polygon = new ArrayList();

						while (parser.next() != 3 || !parser.equalsName("wrapPolygon")) {
							if (parser.getEventType() == 2) {
								polygon.add(new Float(NumberParser.parseFloatValue(parser.getAttributeValue("x")) / 216.0F));
								polygon.add(new Float(NumberParser.parseFloatValue(parser.getAttributeValue("y")) / 216.0F));
							}
						}

						int count = polygon.size();
						if (count > 0) {
							wrapPoints = new float[count];

							for (int i = 0; i < count; ++i) {
								wrapPoints[i] = ((Float) polygon.get(i)).floatValue();
							}
						}
					} else if (parser.equalsName("wrapTopAndBottom")) {
						wrapType = 3;
					} else if (parser.equalsName("wrapNone")) {
						// wrapNone relies on behindDoc from the enclosing anchor, which is parsed
						// earlier; 1 gives behind text and 0 in front.
						if (behindDoc == 1) {
							wrapType = 4;
						} else if (behindDoc == 0) {
							wrapType = 5;
						}
					} else if (parser.equalsName("docPr")) {
						// docPr id goes through uniqueObjectId, so an id already used earlier in
						// the document is moved; a missing id starts from 1.
						this.docPrId = this.uniqueObjectId(NumberParser.parseInt(parser.getAttributeValue("id"), -1));
						descr = parser.getAttributeValue("descr");
						title = parser.getAttributeValue("title");
						name = parser.getAttributeValue("name");
						this.hiddenFlag = NumberParser.parseInt(parser.getAttributeValue("hidden"), 0);
					} else if (parser.equalsName("hlinkClick")) {
						hyperlink = DrawingUtils.readHyperlink(parser, 28, this.relations, this.document);
					} else if (parser.equalsName("graphicFrameLocks")) {
						if ("1".equals(parser.getAttributeValue("noChangeAspect"))) {
							lockAspect = 1;
						}
					} else if (parser.equalsName("graphicData")) {
						shape = this.readGraphicData(parser);
					} else if (parser.equalsName("AlternateContent")) {
						// Inside an inline drawing a nested AlternateContent is skipped whole;
						// otherwise parsing continues into its children.
						if (wrapType == 6) {
							parser.skipSubTree();
						}
					} else if (parser.equalsName("Fallback")) {
						parser.skipSubTree();
					} else if (parser.equalsName("pctPosHOffset")) {
						if (parser.next() == 4) {
							String text = parser.getText();
							if (posAxis != 0) {
								// The text is divided by 1000, e.g. 25000 becomes 25.0, and
								// horAlign 5 marks percentage placement; the value is ignored
								// unless positionH came last.
								horPercent = (float) NumberParser.parseInt(text, 0) / 1000.0F;
								horAlign = 5;
							}
						}
					} else if (parser.equalsName("pctPosVOffset")) {
						if (parser.next() == 4) {
							String text = parser.getText();
							if (posAxis == 0) {
								verPercent = (float) NumberParser.parseInt(text, 0) / 1000.0F;
								verAlign = 5;
							}
						}
					}
				} else {
					if (parser.equalsName("inline")) {
						// Both anchor and inline reach this branch; only inline sets wrap code 6
						// here, and anchors get theirs from the wrap child elements.
						wrapType = 6;
					}

					this.relativeHeight = parser.getAttributeValue("relativeHeight");
					// A numeric behindDoc is used as is; otherwise "true" gives 1 and anything
					// else, including a missing attribute, gives 0.
					behindDoc = NumberParser.parseInt(parser.getAttributeValue("behindDoc"), -1);
					if (behindDoc == -1) {
						if ("true".equals(parser.getAttributeValue("behindDoc"))) {
							behindDoc = 1;
						} else {
							behindDoc = 0;
						}
					}

					distTop = parser.getAttributeValue("distT");
					distBottom = parser.getAttributeValue("distB");
					distLeft = parser.getAttributeValue("distL");
					distRight = parser.getAttributeValue("distR");
					allowOverlap = this.readBooleanAttribute(parser, "allowOverlap", true);
					locked = this.readBooleanAttribute(parser, "locked", false);
					layoutInCell = this.readBooleanAttribute(parser, "layoutInCell", true);
					simplePosEnabled = this.readBooleanAttribute(parser, "simplePos", false);
				}
			}
		}
	}

	/**
	 * Reads a VML pict, object or background element through a ShapeContext built on the first
	 * call and reused afterwards. It shares this reader's id map, z-order list and used ids,
	 * copying them back after each shape so both readers keep one set.
	 */
	private ShapeObject readPict(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;
		int hasContent = 0;
		if (this.shapeContext == null) {
			if (this.packageLoader != null && this.partSource == null) {
				this.shapeContext = new ShapeContext(this.basePath, this.packageLoader);
			} else if (this.partSource != null) {
				this.shapeContext = new ShapeContext(this.basePath, this.partSource);
			}

			this.shapeContext.bindDocument(this.document, this.context);
			this.shapeContext.bindDrawingSink(this.drawingSink);
			this.shapeContext.bindRelations(this.relations);
			if (this.idMap == null) {
				this.idMap = new IntObjectTable(11);
			}

			if (this.zOrderList == null) {
				this.zOrderList = new ArrayList();
			}

			this.shapeContext.setHolder(this.idMap);
			this.shapeContext.setEntries(this.zOrderList);
		}

		// Element name saved so the loop ends at the matching end tag whichever of pict, object or
		// background started it.
		String name = parser.getNameINS();
		this.shapeContext.nodeName = name;

		while (true) {
			if (parser.next() == 3 && parser.equalsName(name)) {
				// A background element with no child elements only records that a background was
				// seen.
				if ("background".equals(name) && hasContent == 0) {
					this.drawingSink.backgroundSeen = true;
				}

				// Node and binding caches hold one element's data and are dropped when it ends.
				if (this.shapeContext.nodeMap != null) {
					this.shapeContext.nodeMap.clear();
					this.shapeContext.nodeMap = null;
				}

				if (this.shapeContext.pendingBinds != null) {
					this.shapeContext.pendingBinds.clear();
					this.shapeContext.pendingBinds = null;
				}

				this.shapeContext.nodeName = null;
				return shape;
			}

			if (parser.getEventType() == 2) {
				hasContent = 1;
				// Relations, base path and used ids are pushed before each shape, since
				// setRelations may have changed them since the context was built.
				if (ShapeContext.isShapeTag(parser.getNameINS(), true)) {
					this.shapeContext.bindRelations(this.relations);
					this.shapeContext.setBasePath(this.basePath);
					this.shapeContext.usedIds = this.usedIds;
					shape = this.shapeContext.readShape(parser, false, 28, false);
					this.idMap = this.shapeContext.getHolder();
					this.zOrderList = this.shapeContext.getEntries();
					this.usedIds = this.shapeContext.usedIds;
				} else if (parser.equalsName("OLEObject")) {
					this.readOleObject(parser);
				} else if (parser.equalsName("control")) {
					// Receives the last shape read in this element, so a control must follow its
					// shape.
					this.readControl(parser, shape);
				} else if (parser.equalsName("binData")) {
					// binData entries are cached as replayable subtrees under their name so later
					// VML shapes in the element can look them up.
					if (this.shapeContext.binDataMap == null) {
						this.shapeContext.binDataMap = new HashMap();
					}

					String key = parser.getAttributeValueINS("name");
					if (ColorParser.hasText(key)) {
						NodeListParser node = new NodeListParser(parser, parser.getNameINS());
						this.shapeContext.binDataMap.put(key, node);
					}
				}
			}
		}
	}

	/**
	 * Builds one shape from the graphicData children; the uri attribute decides whether relIds
	 * means a diagram and contentPart means ink. If several children match, the last one wins.
	 */
	private ShapeObject readGraphicData(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;
		String uri = parser.getAttributeValue("uri");

		while (true) {
			if (parser.next() == 3 && parser.equalsName("graphicData")) {
				return shape;
			}

			if (parser.getEventType() == 2) {
				if (parser.equalsName("wgp")) {
					// Kind 2 marks a top-level group; all other top-level objects use mode 1,
					// which positions them from the anchor fields.
					shape = this.readGroup(parser, 2, null);
				} else if (parser.equalsName("wpc")) {
					shape = this.readCanvas(parser);
				} else if (parser.equalsName("lockedCanvas")) {
					shape = this.readLockedCanvas(parser);
				} else if (parser.equalsName("chart")) {
					shape = this.readChart(parser, 1);
				} else if (parser.equalsName("relIds")) {
					if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri) || "http://purl.oclc.org/ooxml/drawingml/diagram".equals(uri)) {
						shape = this.readDiagram(parser, 1, -1);
					}
				} else if (parser.equalsName("contentPart")) {
					if ("http://schemas.microsoft.com/office/word/2010/wordprocessingInk".equals(uri)) {
						shape = this.readContentPart(parser, 1);
					}
				} else if (parser.equalsName("pic")) {
					shape = this.readPicture(parser, 1, null);
				} else if (parser.equalsName("wsp") || parser.equalsName("sp") || parser.equalsName("cxnSp")) {
					shape = this.readShape(parser, 1, null);
				}
			}
		}
	}

	/**
	 * Reads a group recursively, with kind 2 for top level and 4 for nested. Children are built
	 * first and the group wraps them. The flags array carries fill in slot 0, line in slots 1 and
	 * 2, effects written by readEffectsInto, scene3d in slot 7 and sp3d in slot 8, where -1 means
	 * unset. Nested groups and children inherit from it through parentFlags.
	 */
	private GroupShape readGroup(XmlPullParser parser, int kind, int[] parentFlags) throws Exception {
		AnchorGeometry geometry = new AnchorGeometry();
		ArrayList children = new ArrayList();
		int groupId = -1;
		BorderState hyperlink = null;
		String name = null;
		String descr = null;
		String title = null;
		int hidden = -1;
		int lockAspect = -1;
		// Cleared so the group's geometry comes only from its own grpSpPr xfrm.
		this.rotation = 0;
		this.flips = null;
		this.transform = null;
		int[] flags = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		String nameINS = parser.getNameINS();

		while (parser.next() != 3 || !parser.equalsName(nameINS)) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("cNvPr")) {
					groupId = this.uniqueObjectId(NumberParser.parseInt(parser.getAttributeValue("id"), -1));
					name = parser.getAttributeValue("name");
					descr = parser.getAttributeValue("descr");
					title = parser.getAttributeValue("title");
					hidden = NumberParser.parseInt(parser.getAttributeValue("hidden"), 0);
				} else if (parser.equalsName("hlinkClick")) {
					hyperlink = DrawingUtils.readHyperlink(parser, 28, this.relations, this.document);
				} else if (parser.equalsName("grpSpLocks")) {
					if ("1".equals(parser.getAttributeValue("noChangeAspect"))) {
						lockAspect = 1;
					}
				} else if (parser.equalsName("grpSpPr")) {
					while (parser.next() != 3 || !parser.equalsName("grpSpPr")) {
						if (parser.getEventType() == 2) {
							if (parser.equalsName("xfrm")) {
								// Fills geometry in pixels, including the child coordinate space
								// used by applyPosition in modes 2 and 4.
								this.readTransform(parser, geometry);
								// Only the top group of a locked canvas computes the scale later
								// handed to its pictures and shapes.
								if (this.inCanvas && kind == 2) {
									float width = (float) this.transform[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
									this.groupScale = (new BigDecimal(width / this.extentWidth)).setScale(1, 4).floatValue();
								}
							} else if (parser.equalsName("grpFill")) {
								// grpFill copies the parent group's fill slot, or leaves it unset
								// at top level.
								if (parentFlags != null) {
									flags[0] = parentFlags[0];
								}
							} else if (parser.equalsName("noFill") || parser.equalsName("solidFill") || parser.equalsName("gradFill") || parser.equalsName("blipFill") || parser.equalsName("pattFill")) {
								flags[0] = DrawingUtils.readFill(this.document.getBinder().getAttrTable(), 268435479, -1, this.packageLoader, parser, this.relations, null, null, -1, true, true);
							} else if (parser.equalsName("ln")) {
								parser.skipSubTree();
							} else if (parser.equalsName("effectLst")) {
								this.packageLoader.getSecurityContext().getShapeWriter().readEffectsInto(parser, this.document.getBinder().getAttrTable(), flags, null, -1, true, false, false);
							} else if (parser.equalsName("scene3d")) {
								flags[7] = DrawingUtils.readScene3d(parser, null, this.document.getBinder().getAttrTable(), 268435480, -1);
							} else if (parser.equalsName("sp3d")) {
								flags[8] = DrawingUtils.parseShape3d(parser, null, this.document.getBinder().getAttrTable(), 268435480, -1, this.packageLoader, null, -1, true);
							}
						}
					}

					// Inherit the effect and 3D settings the group did not set itself.
					if (parentFlags != null) {
						int length = parentFlags.length;

						for (int i = 3; i < length; ++i) {
							if (flags[i] == -1) {
								flags[i] = parentFlags[i];
							}
						}
					}
				} else if (parser.equalsName("grpSp")) {
					// Nested groups are kept only when they ended up with direct children.
					GroupShape group = this.readGroup(parser, 4, flags);
					if (group != null && group.getDirectChild() != null) {
						children.add(group);
					}
				} else if (parser.equalsName("contentPart")) {
					ShapeObject child = this.readContentPart(parser, 3);
					if (child != null) {
						children.add(child);
					}
				} else if (parser.equalsName("pic")) {
					ShapeObject child = this.readPicture(parser, 3, flags);
					if (child != null) {
						children.add(child);
					}
				} else if (parser.equalsName("wsp") || parser.equalsName("sp") || parser.equalsName("cxnSp")) {
					ShapeObject child = this.readShape(parser, 3, flags);
					if (child != null) {
						children.add(child);
					}
				} else if (parser.equalsName("graphicFrame")) {
					ShapeObject child = this.readGraphicFrame(parser);
					if (child != null) {
						children.add(child);
					}
				}
			}
		}

		// An empty group returns null so every caller drops it.
		int size = children.size();
		if (size == 0) {
			return null;
		} else {
			GroupShape group = new GroupShape2(this.document, size, null);
			group.setFCReadFlag(true);
			int[] arr = group.getSubByPointer();
			// All children share one regroup id taken from the global counter, which is then
			// bumped so the next group gets a different id.
			int regroupId = ObjectRenderUtil.maxMsId;

			for (int i = 0; i < size; ++i) {
				ISolidObject child = (ISolidObject) children.get(i);
				ShapeEditor.addRegroupId(child, regroupId, false);
				// Children were given column numbers by their own readers, so the group's sub
				// array can list them now.
				arr[i] = child.getColumnNumber();
			}

			ObjectRenderUtil.maxMsId++;
			if (kind == 2) {
				DrawingUtils.initDrawingObject(group, this.packageLoader, true);
				ObjectLayouter.extendShapeData(group);
			}

			if (lockAspect == 1) {
				group.setLockRatio(1);
			}

			// A group without its own hidden value falls back to the drawing-level value, and a
			// hidden group hides every child.
			if (hidden == -1) {
				hidden = this.hiddenFlag;
			}

			if (hidden != -1) {
				group.setHide(hidden);
			}

			if (hyperlink != null) {
				group.setHyperLinkByPointer(hyperlink);
			}

			if (name != null) {
				group.setIsDefaultName(false);
				group.setName(name);
			}

			if (descr != null && descr.length() > 0 && group != null) {
				group.setAlternativeText(descr);
			}

			if (title != null && title.length() > 0 && group != null) {
				group.setAlternativeTextTitle(title);
			}

			// Top-level groups take docPrId and nested groups their own cNvPr id.
			if (kind == 2) {
				group.setObjectID(this.docPrId);
				this.usedIds.add(Integer.valueOf(this.docPrId));
			} else {
				group.setObjectID(groupId);
				this.usedIds.add(Integer.valueOf(groupId));
			}

			// The group gets a column only after its children, so its column number is higher than
			// theirs.
			this.assignColumn(group, kind);

			for (int i = 0; i < size; ++i) {
				ISolidObject child = (ISolidObject) children.get(i);
				child.setParentObject(group);
				if (hidden == 1) {
					child.setHide(1);
				}
			}

			// kind doubles as the applyPosition mode: 2 places the group from the anchor and 4
			// from its own xfrm inside the parent.
			this.applyPosition(group, kind, geometry);
			return group;
		}
	}

	/**
	 * Builds a drawing canvas as a container of type 75 whose children can move. Fill, effect and
	 * line elements style the canvas itself, and other recognized elements become children.
	 * Positioning uses mode 2 with no geometry, which in applyPosition only places objects of type
	 * 21.
	 */
	private GroupShape readCanvas(XmlPullParser parser) throws Exception {
		GroupShape group = new JalsaLioShape(this.document);
		group.setFCReadFlag(true);
		group.setApplicationType(1);
		DrawingUtils.initDrawingObject(group, this.packageLoader, false);
		ObjectLayouter.extendShapeData(group);
		ArrayList children = new ArrayList();

		while (true) {
			if (parser.next() == 3 && parser.equalsName("wpc")) {
				int size = children.size();

				int i;
				for (i = 0; i < size; ++i) {
					group.addChild((ISolidObject) children.get(i), false);
				}

				group.changeType(75);
				group.setChildrenMovable(true);
				group.setDefaultText(false);
				this.assignColumn(group, 1);

				size = children.size();

				for (i = 0; i < size; ++i) {
					((ISolidObject) children.get(i)).setParentObject(group);
				}

				this.applyPosition(group, 2, null);
				return group;
			}

			if (parser.getEventType() == 2) {
				// Every element whose name ends in Fill sets the canvas fill, including ones
				// nested deeper in the canvas markup.
				if (parser.getName().endsWith("Fill")) {
					group.setFillAttLib(DrawingUtils.readFill(group.getShareAttLib(), group.getFillAttRow(), -1, this.packageLoader, parser, this.relations, null, null, -1, true, true));
				} else if (parser.equalsName("effectLst")) {
					this.packageLoader.getSecurityContext().writeParsedSimple(group, parser);
				} else if (parser.equalsName("ln")) {
					DrawingUtils.readLineProps(parser, group, this.packageLoader, null, -1, false);
				} else {
					ShapeObject child;
					if (parser.equalsName("contentPart")) {
						child = this.readContentPart(parser, 3);
						if (child != null) {
							children.add(child);
						}
					} else if (parser.equalsName("pic")) {
						child = this.readPicture(parser, 3, null);
						if (child != null) {
							children.add(child);
						}
					} else if (parser.equalsName("wsp") || parser.equalsName("sp")) {
						child = this.readShape(parser, 3, null);
						if (child != null) {
							children.add(child);
						}
					} else if (parser.equalsName("wgp")) {
						GroupShape nested = this.readGroup(parser, 4, null);
						if (nested != null) {
							children.add(nested);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads a locked canvas as a top-level group with inCanvas set, then makes every direct object
	 * unselectable and its text content read-only.
	 */
	private GroupShape readLockedCanvas(XmlPullParser parser) throws Exception {
		this.inCanvas = true;
		GroupShape group = this.readGroup(parser, 2, null);
		ISolidObject[] objects = group.getObjects();
		if (objects != null) {
			for (ISolidObject object : objects) {
				object.setCanSelect(false);
				SolidContentInterface data = object.getDataByPointer();
				if (data != null && data instanceof TextContent) {
					((TextContent) data).setEditable(false);
				}
			}
		}

		this.inCanvas = false;
		return group;
	}

	/**
	 * Mode 1 clears the transform state; mode 3 keeps the xfrm that readGraphicFrame read just
	 * before, so the chart is placed in its group. A chart is built only when the relationship
	 * resolves, and it is registered with the chart registry under that part path for later
	 * loading.
	 */
	private ShapeObject readChart(XmlPullParser parser, int mode) throws Exception {
		ShapeObject shape = null;
		String path = null;
		String relId = parser.getAttributeValue("r:id");
		if (mode == 1) {
			this.rotation = 0;
			this.flips = null;
			this.transform = null;
		}

		if (this.packageLoader != null) {
			path = this.packageLoader.resolveRelativePath(this.relations, relId, null, 0);
		}

		if (path != null) {
			if (this.packageLoader != null) {
				shape = new ShapeObject(this.document, 3, 1, null, null);
				this.packageLoader.getChartRegistry().registerChart(shape, path);
			}

			DrawingUtils.initDrawingObject(shape, this.packageLoader, true);
			ObjectLayouter.extendShapeData(shape);
			this.assignColumn(shape, mode);
			this.applyPosition(shape, mode, null);
		}

		return shape;
	}

	/**
	 * Loads a diagram through JalsaLioParser. When it has a drawing part, its shapes are finished
	 * now and the id comes from docPrId in mode 1 or from the frame id in mode 3; otherwise it is
	 * queued in pendingShapes, which getChildren exposes. It is positioned only when the builder
	 * accepts it as valid.
	 */
	private ShapeObject readDiagram(XmlPullParser parser, int mode, int shapeId) throws Exception {
		JalsaLioParser jalsaLio = new JalsaLioParser(this.packageLoader, this.document, 28);
		jalsaLio.setStyleSource(this);
		ShapeObject shape = jalsaLio.loadDiagram(parser, this.relations);
		if (shape != null) {
			this.assignColumn(shape, mode);
			if (JalsaLioBuilder.isValidJalsaLio(shape)) {
				this.applyPosition(shape, mode, null);
			}

			if (jalsaLio.hasDrawingFile) {
				jalsaLio.setSheetBuilder(this.drawingSink);
				jalsaLio.finishShapes((JalsaLioShape) shape);
				if (mode == 1) {
					shape.setObjectID(this.docPrId);
					this.usedIds.add(Integer.valueOf(this.docPrId));
				} else {
					shape.setObjectID(shapeId);
					this.usedIds.add(Integer.valueOf(shapeId));
				}
			} else {
				if (this.docPrId != -1 && mode == 1) {
					shape.setObjectID(this.docPrId);
					this.usedIds.add(Integer.valueOf(this.docPrId));
				}

				if (this.pendingShapes == null) {
					this.pendingShapes = new ArrayList();
				}

				this.pendingShapes.add(shape);
			}

			shape.setApplicationType(1);
		}

		return shape;
	}

	/**
	 * Reads a graphicFrame inside a group: cNvPr and xfrm come before the chart or diagram, so
	 * both are read in mode 3 using that transform. The frame's id, name, lock, hidden flag and
	 * hyperlink are applied to the resulting shape at the end tag.
	 */
	private ShapeObject readGraphicFrame(XmlPullParser parser) throws Exception {
		ShapeObject shape = null;
		int hidden = -1;
		BorderState hyperlink = null;
		int lockAspect = -1;
		int frameId = -1;
		String name = null;
		String uri = null;
		this.rotation = 0;
		this.flips = null;
		this.transform = null;

		while (true) {
			if (parser.next() == 3 && parser.equalsName("graphicFrame")) {
				if (shape != null) {
					this.assignColumn(shape, 3);
					if (lockAspect == 1) {
						shape.setLockRatio(1);
					}

					if (hidden != -1) {
						shape.setHide(hidden);
					}

					if (frameId != -1) {
						shape.setObjectID(frameId);
						this.usedIds.add(Integer.valueOf(frameId));
					}

					if (name != null) {
						shape.setIsDefaultName(false);
						shape.setName(name);
					}

					if (hyperlink != null) {
						shape.setHyperLinkByPointer(hyperlink);
					}
				}

				return shape;
			}

			if (parser.getEventType() == 2) {
				if (parser.equalsName("cNvPr")) {
					frameId = this.uniqueObjectId(NumberParser.parseInt(parser.getAttributeValue("id"), 0));
					hidden = NumberParser.parseInt(parser.getAttributeValue("hidden"), 0);
					name = parser.getAttributeValue("name");
				} else if (parser.equalsName("hlinkClick")) {
					hyperlink = DrawingUtils.readHyperlink(parser, 28, this.relations, this.document);
				} else if (parser.equalsName("xfrm")) {
					this.readTransform(parser, null);
				} else if (parser.equalsName("graphicFrameLocks")) {
					if ("1".equals(parser.getAttributeValue("noChangeAspect"))) {
						lockAspect = 1;
					}
				} else if (parser.equalsName("graphicData")) {
					// The uri must be read before relIds, because it decides whether relIds is a
					// diagram.
					uri = parser.getAttributeValue("uri");
				} else if (parser.equalsName("relIds")) {
					if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri) || "http://purl.oclc.org/ooxml/drawingml/diagram".equals(uri)) {
						shape = this.readDiagram(parser, 3, frameId);
					}
				} else if (parser.equalsName("chart")) {
					shape = this.readChart(parser, 3);
				}
			}
		}
	}

	/**
	 * Builds an ink shape from the related part. Ink without pressure data is dropped and sets
	 * skipFallback so the Fallback branch of an enclosing AlternateContent can be used. The rest
	 * of the element is still consumed so that xfrm is read before applyPosition uses it.
	 */
	private ShapeObject readContentPart(XmlPullParser parser, int mode) throws Exception {
		ShapeObject shape = null;
		String relId = parser.getAttributeValue("r:id");
		String path = this.packageLoader.resolveRelativePath(this.relations, relId, null, 0);
		if (path != null) {
			shape = new ShapeObject(this.document, 1, 0, null, null);
			DrawingUtils.loadInk(path, this.packageLoader, shape);
			CurveLine curve = (CurveLine) shape.getShapeByPointer();
			double[] points = curve.loadPressures();
			if (!curve.hasPressure() || points == null || points.length <= 0) {
				this.skipFallback = true;
				shape = null;
			}
		}

		while (parser.next() != 3 || !parser.equalsName("contentPart")) {
			if (parser.getEventType() == 2 && parser.equalsName("xfrm")) {
				this.readTransform(parser, null);
			}
		}

		if (shape != null) {
			ObjectLayouter.extendShapeData(shape);
			shape.setFcNeedBool(true);
			shape.setFirstPaint(true);
			this.assignColumn(shape, mode);
			this.applyPosition(shape, mode, null);
		}

		return shape;
	}

	/**
	 * Reads a pic element in mode 1 (top level) or 3 (inside a group or canvas). spPr builds the
	 * shape, and blipFill yields the image path applied at the end tag. Any exception is logged
	 * and the shape built so far, possibly null, is returned.
	 */
	private ShapeObject readPicture(XmlPullParser parser, int mode, int[] parentFlags) {
		ShapeObject shape = null;

		try {
			// The blip parser comes from the security context and is reset with initProps so
			// earlier pictures' ids do not leak into this one.
			BlipFillParser blipParser = this.packageLoader.getSecurityContext().getTextWriter();
			blipParser.initProps();
			int pictureId = -1;
			int hidden = -1;
			String name = null;
			String descr = null;
			BorderState hyperlink = null;
			String qrTarget = null;
			String imagePath = null;
			String picLock = null;
			this.rotation = 0;
			this.flips = null;
			this.transform = null;
			int[] flags = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };

			while (true) {
				if (parser.next() == 3 && parser.equalsName("pic")) {
					if (shape != null) {
						if (this.inCanvas) {
							shape.setLockedFlag(true);
							shape.setAdjustValue(this.groupScale);
						}

						// Pictures inside groups take their cNvPr id and top-level pictures the
						// drawing's docPrId.
						if (mode == 3) {
							shape.setObjectID(pictureId);
							this.usedIds.add(Integer.valueOf(pictureId));
						} else {
							shape.setObjectID(this.docPrId);
							this.usedIds.add(Integer.valueOf(this.docPrId));
						}

						if (hidden != -1) {
							shape.setHide(hidden);
						}

						if (name != null) {
							shape.setIsDefaultName(false);
							shape.setName(name);
							shape.setCustomName(name);
						}

						if (descr != null && descr.length() > 0) {
							shape.setAlternativeText(descr);
						}

						if (hyperlink != null) {
							shape.setHyperLinkByPointer(hyperlink);
						}

						if ("1".equals(picLock)) {
							shape.setLockRatio(1);
						}

						// A QR code part's own relationships are read so its target can be applied
						// to the picture.
						if (qrTarget != null) {
							Relationships qrRels = this.packageLoader.readRelationshipsOf(qrTarget);
							DrawingUtils.applyQrCode(shape, this.packageLoader, qrRels, qrTarget);
						}

						SolidContentInterface data = shape.getDataByPointer();
						if (data instanceof PictureObject) {
							PictureObject picture = (PictureObject) data;
							picture.setSheet(this.document);
							picture.setPathAndFlag(imagePath, true);
						}

						if (flags != null) {
							DrawingUtils.applyStyleRefs(this.packageLoader, shape, -1, -1, -1, flags);
						}
					}

					return shape;
				}

				if (parser.getEventType() == 2) {
					if (parser.equalsName("cNvPr")) {
						pictureId = this.uniqueObjectId(NumberParser.parseInt(parser.getAttributeValue("id"), -1));
						name = parser.getAttributeValue("name");
						descr = parser.getAttributeValue("descr");
						hidden = NumberParser.parseInt(parser.getAttributeValue("hidden"), 0);
					} else if (parser.equalsName("hlinkClick")) {
						hyperlink = DrawingUtils.readHyperlink(parser, 28, this.relations, this.document);
					} else if (parser.equalsName("qrCode")) {
						String relId = parser.getAttributeValue("r:id");
						if (ColorParser.hasText(relId)) {
							qrTarget = this.packageLoader.resolveRelativePath(this.relations, relId, null, 0);
						}
					} else if (parser.equalsName("picLocks")) {
						picLock = parser.getAttributeValue("noChangeAspect");
					} else if (parser.equalsName("blipFill")) {
						blipParser.readBlipFillStream(parser, null, -1, false);
						String embed = blipParser.getProps().embedId;
						String link = blipParser.getProps().linkId;

						// An embedded image id is preferred; a linked one is used only when there
						// is no embed.
						if (embed == null) {
							embed = link;
						}
						if (embed != null && this.relations != null) {
							Relationship rel = this.relations.findRelationship(embed);
							if (rel != null) {
								imagePath = rel.getTarget();
								if (imagePath != null) {
									String base = this.basePath;
									// A "#" in the base path would be read as a URL fragment, so
									// it is escaped before resolving; e.g. "/tmp/a#1/word" becomes
									// "/tmp/a%231/word".
									if (base.contains("#")) {
										base = base.replace("#", "%23");
									}
									// An absolute target is resolved against the parent of the base path.
									if (imagePath.startsWith("/")) {
										imagePath = imagePath.substring(1);
										int lastIndexOf = base.lastIndexOf('/');
										if (lastIndexOf > 0) {
											base = base.substring(0, lastIndexOf);
										}
									}
									URL url = ColorParser.resolveUrl(base, imagePath, false);
									// Only linked images whose resolved URL is http or https go
									// through toSecureUrl.
									if (link != null && url != null) {
										String urlText = url.toString();
										if (urlText != null && (urlText.startsWith("http:") || urlText.startsWith("https:"))) {
											url = DrawingUtils.toSecureUrl(url, this.compatFlag);
										}
									}
									if (url != null) {
										imagePath = ImageUtils.normalizePath(url.getPath());
									}
									// Linked targets get encoded spaces turned back into spaces;
									// embedded targets keep the path as resolved.
									if (link != null && imagePath.contains("%20")) {
										imagePath = imagePath.replace("%20", " ");
									}
								}
							}
						}
					} else if (parser.equalsName("spPr")) {
						// Kind 0 makes readShapeProperties build a picture whose data is a
						// PictureObject.
						shape = this.readShapeProperties(parser, 0, mode, parentFlags, flags);
					}
				}
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
			return shape;
		}
	}

	/**
	 * Reads a shape, text box or connector element in mode 1 or 3. spPr builds the shape; style,
	 * text box and body elements add theme styles, text and links. The end of the method registers
	 * the shape for connectors, text box maps and the drawing sink, and applies style references
	 * last, once all flag slots are filled.
	 */
	private ShapeObject readShape(XmlPullParser parser, int mode, int[] parentFlags) throws Exception {
		ShapeObject shape = null;
		String nodeName = parser.getNameINS();
		if (nodeName == "cxnSp") {
			this.connector = true;
		} else {
			this.connector = false;
		}

		String eastAsianFlow = parser.getAttributeValue("normalEastAsianFlow");
		int txBoxType = -1;
		int cNvId = -1;
		int hidden = -1;
		int stCxnId = -1;
		int endCxnId = -1;
		int stCxnIdx = 0;
		int endCxnIdx = 0;
		int hasTextBox = 0;
		int textBoxId = -1;
		int linkedFlag = 0;
		int linkedId = -1;
		int linkedSeq = -1;
		String name = null;
		BorderState hyperlink = null;
		String lockAspectAttr = null;
		XmlPullParser txbxParser = null;
		NodeListParser txBody = null;
		int styleType = -1;
		int styleIndex = -1;
		int fillStyleIndex = -1;
		int noLinkFlag = 0;
		boolean renderableText = false;
		this.rotation = 0;
		this.flips = null;
		this.transform = null;
		int[] flags = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		// The theme style cache is a shared instance and is reset so the previous shape's resolved
		// style does not carry over.
		ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
		styleCache.reset();
		ParagraphTextReader paragraphReader = null;

		while (parser.next() != 3 || !parser.equalsName(nodeName)) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("cNvPr")) {
					cNvId = this.uniqueObjectId(NumberParser.parseInt(parser.getAttributeValue("id"), -1));
					name = parser.getAttributeValue("name");
					hidden = NumberParser.parseInt(parser.getAttributeValue("hidden"), 0);
				} else if (parser.equalsName("hlinkClick")) {
					hyperlink = DrawingUtils.readHyperlink(parser, 28, this.relations, this.document);
				} else if (parser.equalsName("cNvSpPr")) {
					// A text box flag changes the kind passed to readShapeProperties, so it only
					// applies when cNvSpPr comes before spPr.
					if (this.readBooleanAttribute(parser, "txBox", false)) {
						txBoxType = 7;
					}
				} else if (parser.equalsName("spLocks")) {
					lockAspectAttr = parser.getAttributeValue("noChangeAspect");
				} else if (parser.equalsName("stCxn")) {
					// A missing idx reads as -1 here, not the initial 0.
					stCxnId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
					stCxnIdx = NumberParser.parseInt(parser.getAttributeValue("idx"), -1);
				} else if (parser.equalsName("endCxn")) {
					endCxnId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
					endCxnIdx = NumberParser.parseInt(parser.getAttributeValue("idx"), -1);
				} else if (parser.equalsName("spPr")) {
					shape = this.readShapeProperties(parser, txBoxType, mode, parentFlags, flags);
				} else if (parser.equalsName("style")) {
					styleIndex = styleCache.resolveStyleIndex(parser, this.packageLoader, this.packageLoader.strictNamespace);
					styleType = styleCache.getCacheSelector();
					styleCache.applyThemeDefaults(this.packageLoader, this.document.getBinder().getAttrTable(), this.relations, flags, styleIndex, false);
					// Style indexes at or above 42, or 21 depending on the cache selector, also
					// resolve a separate fill style.
					int highIndex = styleType == 0 ? 42 : 21;
					if (styleIndex >= highIndex) {
						fillStyleIndex = ThemeStyleCache.getInstance().resolveFillStyle(this.packageLoader, styleIndex);
					}
				} else if (parser.equalsName("txbx")) {
					hasTextBox = 1;
					textBoxId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
				} else if (parser.equalsName("txbxContent")) {
					// txbxContent is cached as a replayable subtree so parsing of the shape
					// continues; the copy is replayed for paragraphs or queued to the sink below.
					if (parser instanceof KXmlParser) {
						txbxParser = ((KXmlParser) parser).cacheSubTree();
					} else if (parser instanceof NodeListParser) {
						txbxParser = new NodeListParser(parser, "txbxContent");
					}
				} else if (parser.equalsName("txBody")) {
					// hasTextBody consumes the candidate, so it is rewound before the text box
					// builder reads it.
					NodeListParser candidate = new NodeListParser(parser, "txBody");
					if (this.hasTextBody(candidate)) {
						txBody = candidate;
					}
				} else if (parser.equalsName("linkedTxbx")) {
					hasTextBox = 1;
					linkedFlag = 1;
					linkedId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
					linkedSeq = NumberParser.parseInt(parser.getAttributeValue("seq"), -1);
					if (parser instanceof KXmlParser) {
						txbxParser = ((KXmlParser) parser).cacheSubTree();
					} else if (parser instanceof NodeListParser) {
						txbxParser = new NodeListParser(parser, "linkedTxbx");
					}
				} else if (parser.equalsName("bodyPr")) {
					paragraphReader = new ParagraphTextReader((byte) 1);
					int textAttLibIndex = DrawingUtils.readBodyProperties(shape, parser, 28, false, this.packageLoader, null, null, paragraphReader, eastAsianFlow);
					if (paragraphReader != null) {
						renderableText = paragraphReader.hasRenderableShape();
					}
					// The body text attributes are stored only when the paragraph reader has no
					// renderable text shape.
					if (!renderableText) {
						shape.setTextAttLib(textAttLibIndex);
					}
				}
			}
		}

		if (shape != null) {
			// A text box whose data is not yet text content gets a fresh TextContent and becomes
			// object type 7, except for type 28.
			if (hasTextBox != 0 && !renderableText && !(shape.getDataByPointer() instanceof TextContent)) {
				shape.setDataByPointer(new TextContent(this.document, 13));
				if (shape.getObjectType() != 28) {
					shape.setObjectType(7);
				}
			}

			if (this.inCanvas) {
				shape.setLockedFlag(true);
				shape.setAdjustValue(this.groupScale);
			}

			if (mode == 3) {
				shape.setObjectID(cNvId);
				shape.setMsId(cNvId);
				this.usedIds.add(Integer.valueOf(cNvId));
			} else {
				shape.setObjectID(this.docPrId);
				shape.setMsId(this.docPrId);
				this.usedIds.add(Integer.valueOf(this.docPrId));
			}

			if (hidden != -1) {
				shape.setHide(hidden);
			}

			if (name != null) {
				shape.setIsDefaultName(false);
				shape.setName(name);
				shape.setCustomName(name);
			}

			if (hyperlink != null) {
				shape.setHyperLinkByPointer(hyperlink);
			}

			if ("1".equals(lockAspectAttr)) {
				shape.setLockRatio(1);
			}

			if (this.shapesById == null) {
				this.shapesById = new Hashtable();
			}

			// Registered under the final object id, which is what stCxn and endCxn refer to.
			this.shapesById.put(shape.getObjectID(), shape);
			// For renderable text, the cached txbxContent is replayed paragraph by paragraph into
			// the reader, which then fills the text shape it created.
			if (paragraphReader != null && paragraphReader.hasRenderableShape() && txbxParser != null) {
				ShapeObject textShape = paragraphReader.createShape(this.document, shape);
				if (textShape != null) {
					while (txbxParser.next() != 3 || !txbxParser.equalsName("txbxContent")) {
						if (txbxParser.getEventType() == 2 && txbxParser.equalsName("p")) {
							paragraphReader.readParagraph(txbxParser);
						}
					}

					paragraphReader.applyToShape(textShape, this.packageLoader, this.relations);
				}
			}

			// Connectors other than shape type 20 record their end ids and site indexes for
			// applyConnections.
			if (shape != null && this.connector && shape.getShapeType() != 20) {
				if (this.connectorLinks == null) {
					this.connectorLinks = new Hashtable();
				}

				this.connectorLinks.put(shape, new int[] { stCxnId, stCxnIdx, endCxnId, endCxnIdx });
			}

			// txBody text is built into a text box only inside a locked canvas.
			if (txBody != null && this.inCanvas && noLinkFlag == 0) {
				txBody.setPosition(0);
				this.packageLoader.getTextBoxBuilder().build(txBody, shape, this.relations, styleIndex, styleType, paragraphReader);
				Vector linkedShapes = this.packageLoader.getTextBoxBuilder().getLinkedShapes();
				this.drawingSink.attachTextBoxes(shape, linkedShapes);
			}

			if (textBoxId != -1) {
				if (this.textBoxShapes == null) {
					this.textBoxShapes = new Hashtable();
				}

				this.textBoxShapes.put(textBoxId, shape);
			}

			if (linkedFlag != 0) {
				Hashtable row = (Hashtable) this.linkedTextBoxes.get(linkedId);
				if (row == null) {
					row = new Hashtable();
				}

				row.put(linkedSeq, shape);
				this.linkedTextBoxes.put(linkedId, row);
			}

			if (txbxParser != null) {
				int objectType = shape.getObjectType();
				// The cached text box content is queued to the sink for every object type except
				// 0, 17, 2, 3 and 14, and only with a package loader.
				if (objectType != 0 && objectType != 17 && objectType != 2 && objectType != 3 && objectType != 14 && this.packageLoader != null) {
					shape.setShapeStyleIndex(styleIndex);
					shape.setShapeStyleType(styleType);
					this.drawingSink.queueSolidInContainer(shape, txbxParser);
				}
			}

			DrawingUtils.applyStyleRefs(this.packageLoader, shape, styleType, styleIndex, fillStyleIndex, flags);
		}

		return shape;
	}

	/**
	 * Builds the shape from prstGeom or custGeom and collects fill, line, effect and 3D settings
	 * into flags. Once extLst is met, later properties in spPr are ignored. At the end tag it
	 * inherits unset parent slots from index 3 on, initializes the shape, assigns its column and
	 * positions it. xfrm must come before the geometry because geometry reads the transform.
	 */
	private ShapeObject readShapeProperties(XmlPullParser parser, int kind, int mode, int[] parentFlags, int[] flags) throws Exception {
		ShapeObject shape = null;
		ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
		int skipExt = 0;

		while (true) {
			if (parser.next() == 3 && parser.equalsName("spPr")) {
				if (parentFlags != null) {
					int length = parentFlags.length;

					for (int i = 3; i < length; ++i) {
						if (flags[i] == -1) {
							flags[i] = parentFlags[i];
						}
					}
				}

				if (shape != null) {
					DrawingUtils.initDrawingObject(shape, this.packageLoader, false);
					ObjectLayouter.extendShapeData(shape);
					shape.setFcNeedBool(true);
					shape.setFirstPaint(true);
					this.assignColumn(shape, mode);
					this.applyPosition(shape, mode, null);
					// Shape type 19 takes the guide formulas, and types 32 to 40 get connector
					// geometry built from the adjust values.
					if (shape.getShapeType() == 19) {
						DrawingUtils.applyGuides(this.guideFormulas, shape);
					} else if (shape.getShapeType() >= 32 && shape.getShapeType() <= 40) {
						this.applyConnectorGeometry(shape.getShapeType(), shape, this.adjustValues, mode);
					}
				}

				return shape;
			}

			if (parser.getEventType() == 2) {
				if (parser.equalsName("xfrm")) {
					this.readTransform(parser, null);
				} else if (parser.equalsName("prstGeom")) {
					shape = this.readPresetGeometry(parser, kind);
					// Pictures (kind 0) get the blip fill collected earlier applied to their
					// PictureObject.
					if (kind == 0) {
						PictureObject dataByPointer = (PictureObject) shape.getDataByPointer();
						dataByPointer.setSheet(this.document);
						this.packageLoader.getSecurityContext().getTextWriter().applyFill(this.relations, dataByPointer);
					}
				} else if (parser.equalsName("custGeom")) {
					shape = this.readCustomGeometry(parser, kind);
					if (kind == 0) {
						PictureObject dataByPointer = (PictureObject) shape.getDataByPointer();
						dataByPointer.setSheet(this.document);
						this.packageLoader.getSecurityContext().getTextWriter().applyFill(this.relations, dataByPointer);
					}
				} else if (!parser.equalsName("noFill") && !parser.equalsName("solidFill") && !parser.equalsName("gradFill") && !parser.equalsName("blipFill") && !parser.equalsName("pattFill")) {
					if (parser.equalsName("grpFill")) {
						if (skipExt == 0) {
							// grpFill takes the parent's fill when one is set; a top-level shape
							// with no parent fill gets a fill entry made not visible.
							if (parentFlags != null && parentFlags[0] != -1) {
								flags[0] = parentFlags[0];
							} else if (mode == 1) {
								flags[0] = CellAttributes3.setFillVisible(this.document.getBinder().getAttrTable(), 268435479, 0, false);
							}
						}
					} else if (parser.equalsName("ln")) {
						if (skipExt == 0) {
							// For kind -1 and 7 the shared cache suppresses fill while a line is
							// read, and line while a fill is read, each restored right after.
							if (kind == -1 || kind == 7) {
								styleCache.setFillSuppressed(true);
							}

							int[] lineFlags = DrawingUtils.readLine(parser, shape, this.document.getBinder().getAttrTable(), 268435483, -1, 268435479, -1, this.packageLoader, null, -1, true);
							if (lineFlags != null) {
								flags[1] = lineFlags[0];
								flags[2] = lineFlags[1];
							}

							if (kind == -1 || kind == 7) {
								styleCache.setFillSuppressed(false);
							}
						}
					} else if (parser.equalsName("effectLst")) {
						if (skipExt == 0) {
							this.packageLoader.getSecurityContext().getShapeWriter().readEffectsInto(parser, this.document.getBinder().getAttrTable(), flags, null, -1, true, false, false);
						}
					} else if (parser.equalsName("scene3d")) {
						if (skipExt == 0) {
							flags[7] = DrawingUtils.readScene3d(parser, null, this.document.getBinder().getAttrTable(), 268435480, -1);
						}
					} else if (parser.equalsName("sp3d")) {
						if (skipExt == 0) {
							flags[8] = DrawingUtils.parseShape3d(parser, null, this.document.getBinder().getAttrTable(), 268435480, -1, this.packageLoader, null, -1, true);
						}
					} else if (parser.equalsName("extLst")) {
						// Properties after the extension list are ignored.
						skipExt = 1;
					}
				} else {
					if (skipExt == 0) {
						if (kind == -1 || kind == 7) {
							styleCache.setLineSuppressed(true);
						}

						flags[0] = DrawingUtils.readFill(this.document.getBinder().getAttrTable(), 268435479, -1, this.packageLoader, parser, this.relations, null, null, -1, true, true);
						if (kind == -1 || kind == 7) {
							styleCache.setLineSuppressed(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads flips, rotation, offset and size from an xfrm. When a geometry is given, it also
	 * yields pixel bounds, flips and rotation in degrees. chOff and chExt reuse the offset and
	 * size already read, so they rely on off and ext coming first.
	 */
	private void readTransform(XmlPullParser parser, AnchorGeometry geometry) throws Exception {
		this.flips = new boolean[2];
		String flipH = parser.getAttributeValue("flipH");
		// A flip counts when written as 1 or true; any other value is false.
		this.flips[0] = NumberParser.parseInt(flipH, 0) == 1;
		if ("true".equals(flipH)) {
			this.flips[0] = true;
		}

		String flipV = parser.getAttributeValue("flipV");
		this.flips[1] = NumberParser.parseInt(flipV, 0) == 1;
		if ("true".equals(flipV)) {
			this.flips[1] = true;
		}

		this.rotation = NumberParser.parseInt(parser.getAttributeValue("rot"), 0);

		while (true) {
			if (parser.next() == 3 && parser.equalsName("xfrm")) {
				if (geometry != null) {
					geometry.left = (float) this.transform[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.top = (float) this.transform[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.right = (float) (this.transform[0] + this.transform[2]) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.bottom = (float) (this.transform[1] + this.transform[3]) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.flipHorizontal = this.flips[0];
					geometry.flipVertical = this.flips[1];
					// With exactly one flip, the rotation is mirrored against a full turn of
					// 21600000; e.g. 5400000 (90 degrees) with flipH becomes 16200000 (270
					// degrees).
					if (this.flips[0] ^ this.flips[1]) {
						this.rotation = 21600000 - this.rotation;
					}

					geometry.rotation = (float) this.rotation / 60000.0F;
				}

				return;
			}

			if (parser.getEventType() == 2) {
				if (parser.equalsName("off")) {
					// off creates a new array, so its x and y replace the previous transform; ext
					// reuses it when present.
					this.transform = new int[4];
					this.transform[0] = NumberParser.parseInt(parser.getAttributeValue("x"), 0);
					this.transform[1] = NumberParser.parseInt(parser.getAttributeValue("y"), 0);
				} else if (parser.equalsName("ext")) {
					if (this.transform == null) {
						this.transform = new int[4];
					}

					this.transform[2] = NumberParser.parseInt(parser.getAttributeValue("cx"), 0);
					this.transform[3] = NumberParser.parseInt(parser.getAttributeValue("cy"), 0);
				} else if (parser.equalsName("chOff")) {
					if (geometry == null) {
						geometry = new AnchorGeometry();
					}

					geometry.chLeft = (float) NumberParser.parseInt(parser.getAttributeValue("x"), 0) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.chTop = NumberParser.parseFloat(parser.getAttributeValue("y"), 0.0F) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.left = (float) this.transform[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.top = (float) this.transform[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
				} else if (parser.equalsName("chExt")) {
					if (geometry == null) {
						geometry = new AnchorGeometry();
					}

					geometry.chRight = geometry.chLeft + (float) NumberParser.parseInt(parser.getAttributeValue("cx"), 0) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.chBottom = geometry.chTop + (float) NumberParser.parseInt(parser.getAttributeValue("cy"), 0) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.right = (float) (this.transform[0] + this.transform[2]) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
					geometry.bottom = (float) (this.transform[1] + this.transform[3]) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
				}
			}
		}
	}

	/**
	 * Maps the prst name to a shape type and builds the matching shape: WordArt, text box or
	 * preset shape. Guide formulas are collected, and adjust values are computed from the
	 * transform's width and height, so xfrm must have been read first.
	 */
	private ShapeObject readPresetGeometry(XmlPullParser parser, int shapeKind) throws Exception {
		ShapeObject shape = null;
		this.adjustValues = null;
		int textCapable = 0;
		int lineCapable = 0;
		int presetId = DrawingUtils.presetToShapeType(parser.getAttributeValue("prst"));
		// A straight line inside a cxnSp becomes connector type 32; types 32 to 40 mark the shape
		// as a connector.
		if (presetId == 20 && this.connector) {
			presetId = 32;
		}

		if (presetId >= 32 && presetId <= 40) {
			this.connector = true;
		}

		// Presets 61 to 63 and 106 take the text adjust path, and 41 to 52 the line adjust path.
		if ((presetId < 61 || presetId > 63) && presetId != 106) {
			if (presetId >= 41 && presetId <= 52) {
				lineCapable = 1;
			}
		} else {
			textCapable = 1;
		}

		if (shapeKind == -1) {
			shapeKind = ObjectLayouter.classifyRecord(presetId, 28);
		}

		if (shapeKind == 2) {
			// WordArt kinds are the preset id minus 135, e.g. 140 gives 5, with four presets
			// mapped to fixed kinds.
			int wordArtKind = presetId - 135;
			if (presetId == 154) {
				wordArtKind = 39;
			} else if (presetId == 155) {
				wordArtKind = 40;
			} else if (presetId == 174) {
				wordArtKind = 19;
			} else if (presetId == 175) {
				wordArtKind = 20;
			}

			WordArtShape wordArt = new WordArtShape(null, this.document, wordArtKind);
			shape = new ShapeObject(this.document, shapeKind, wordArt, null, null);
		} else if (shapeKind == 7) {
			shape = new ShapeObject(this.document, new TextContent(this.document, 13), presetId, null, null);
			shape.setObjectType(shapeKind);
		} else {
			shape = new ShapeObject(this.document, shapeKind, presetId, null, null);
		}

		this.guideFormulas = new ArrayList();

		while (parser.next() != 3 || !parser.equalsName("prstGeom")) {
			if (parser.getEventType() == 2 && parser.equalsName("gd")) {
				String formula = parser.getAttributeValue("fmla");
				// "val 50000" is stored as "50000"; other formulas are stored unchanged, including
				// null.
				if (formula != null && formula.startsWith("val ")) {
					formula = formula.substring(4);
				}

				this.guideFormulas.add(formula);
			}
		}

		if (textCapable != 0 || lineCapable != 0) {
			this.adjustValues = DrawingUtils.computeSpecialAdjust(shape, this.guideFormulas, this.transform[2], this.transform[3]);
		} else if (shapeKind == 2) {
			DrawingUtils.applyWordArtGuides((WordArtShape) shape.getShapeByPointer(), this.guideFormulas);
		} else if (this.transform != null) {
			this.adjustValues = DrawingUtils.computeAdjustValues((PresetShape) shape.getShapeByPointer(), presetId, this.transform[2], this.transform[3], this.guideFormulas);
		}

		if (shape.getShapeByPointer() instanceof WordArtShape) {
			DrawingUtils.applyWordArtAdjust(this.adjustValues, (WordArtShape) shape.getShapeByPointer());
		}

		return shape;
	}

	/**
	 * Builds a freeform shape (kind 1 when none is given), reads its path, and scales the path
	 * from its own coordinate space to the transform size.
	 */
	private ShapeObject readCustomGeometry(XmlPullParser parser, int shapeKind) throws Exception {
		ShapeObject shape = null;
		if (shapeKind == -1) {
			shape = new ShapeObject(this.document, 1, 0, null, null);
		} else {
			shape = new ShapeObject(this.document, shapeKind, 0, null, null);
		}

		CurveLine curve = (CurveLine) shape.getShapeByPointer();

		while (parser.next() != 3 || !parser.equalsName("custGeom")) {
			if (parser.getEventType() == 2 && parser.equalsName("pathLst")) {
				this.readPath(parser, curve);
			}
		}

		DrawingUtils.scalePath((CurveLine) shape.getShapeByPointer(), this.transform, this.pathWidth, this.pathHeight);
		ShapeUtils.setPathClipping((CurveLine) shape.getShapeByPointer(), false);
		return shape;
	}

	/**
	 * Turns a pathLst into an opcode list and a flat coordinate list. pointIndex counts floats,
	 * two per point: moveTo and lnTo add 2, quadBezTo 4, cubicBezTo 6, and the curves encode the
	 * offset of their last point. Paths with stroke="0" contribute nothing.
	 */
	private void readPath(XmlPullParser parser, CurveLine curve) throws Exception {
		int pathIndex = 0;
		int pointIndex = 0;
		int closedFlag = 0;
		int closedPending = 0;
		int strokeFlag = 0;
		int moveFlag = 0;
		int sizeFlag = 0;
		ArrayList coordValues = new ArrayList();
		ArrayList opcodes = new ArrayList();
		HashMap moveCache = null;

		while (parser.next() != 3 || !parser.equalsName("pathLst")) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("path")) {
					sizeFlag = 0;
					// A closed previous path gets a line back to its start point.
					if (closedPending != 0 && moveCache != null) {
						float[] cached = (float[]) moveCache.get(pathIndex - 1);
						if (cached != null) {
							opcodes.add(CurveLine.encodePoint(pointIndex, 0, 1));
							pointIndex += 2;
							coordValues.add(cached[0]);
							coordValues.add(cached[1]);
						}
					}

					closedPending = 0;
					++pathIndex;
					String stroke = parser.getAttributeValue("stroke");
					strokeFlag = !"0".equals(stroke) ? 1 : 0;
					if (strokeFlag != 0) {
						String wAttr = parser.getAttributeValue("w");
						String hAttr = parser.getAttributeValue("h");
						// With neither w nor h, the path's size grows to the largest x and y of
						// its points.
						if (wAttr == null && hAttr == null) {
							sizeFlag = 1;
						}

						this.pathWidth = NumberParser.parseFloat(wAttr, 0.0F);
						this.pathHeight = NumberParser.parseFloat(hAttr, 0.0F);
					}
				} else if (strokeFlag != 0) {
					if (parser.equalsName("moveTo")) {
						moveFlag = 1;
						opcodes.add(CurveLine.encodePoint(pointIndex, 0, 2));
						pointIndex += 2;
					} else if (parser.equalsName("lnTo")) {
						moveFlag = 0;
						opcodes.add(CurveLine.encodePoint(pointIndex, 0, 1));
						pointIndex += 2;
					} else if (parser.equalsName("quadBezTo")) {
						moveFlag = 0;
						opcodes.add(CurveLine.encodePoint(pointIndex + 2, 0, 3));
						pointIndex += 4;
					} else if (parser.equalsName("cubicBezTo")) {
						moveFlag = 0;
						opcodes.add(CurveLine.encodePoint(pointIndex + 4, 3, 0));
						pointIndex += 6;
					} else if (parser.equalsName("pt")) {
						String xAttr = parser.getAttributeValue("x");
						String yAttr = parser.getAttributeValue("y");
						// A "f" or "gd" prefix is stripped before parsing, e.g. "gd12" gives 12
						// and "f3" gives 3.
						if (xAttr != null && xAttr.length() >= 2 && xAttr.startsWith("f")) {
							xAttr = xAttr.substring(1);
						}

						if (xAttr != null && xAttr.length() >= 3 && xAttr.startsWith("gd")) {
							xAttr = xAttr.substring(2);
						}

						if (yAttr != null && yAttr.length() >= 2 && yAttr.startsWith("f")) {
							yAttr = yAttr.substring(1);
						}

						if (yAttr != null && yAttr.length() >= 3 && yAttr.startsWith("gd")) {
							yAttr = yAttr.substring(2);
						}

						float xVal = NumberParser.parseFloat(xAttr, 0.0F);
						float yVal = NumberParser.parseFloat(yAttr, 0.0F);
						coordValues.add(new Float(xVal));
						coordValues.add(new Float(yVal));
						if (sizeFlag != 0) {
							if (xVal > this.pathWidth) {
								this.pathWidth = xVal;
							}

							if (yVal > this.pathHeight) {
								this.pathHeight = yVal;
							}
						}

						if (moveFlag != 0) {
							float[] point = new float[] { xVal, yVal };
							if (moveCache == null) {
								moveCache = new HashMap();
							}

							moveCache.put(pathIndex - 1, point);
						}
					} else if (parser.equalsName("close")) {
						// One close marks the whole curve closed, in addition to the return line
						// added at the next path.
						closedFlag = 1;
						closedPending = 1;
					}
				}
			} else if (parser.getEventType() == 3 && parser.equalsName("path")) {
				// Drop a trailing moveTo that starts no segment.
				if (moveFlag != 0) {
					opcodes.remove(opcodes.size() - 1);
					coordValues.remove(coordValues.size() - 1);
					coordValues.remove(coordValues.size() - 1);
					pointIndex -= 2;
				}

				moveFlag = 0;
			}
		}

		int size = opcodes.size();
		int[] opcodeArray = new int[size];

		int idx;
		for (idx = 0; idx < size; ++idx) {
			opcodeArray[idx] = ((Integer) opcodes.get(idx)).intValue();
		}

		int size1 = coordValues.size();
		float[] floats = new float[coordValues.size()];

		for (idx = 0; idx < size1; ++idx) {
			floats[idx] = ((Float) coordValues.get(idx)).floatValue();
		}

		curve.setRawArrays(opcodeArray, floats);
		if (closedFlag != 0) {
			curve.setClosed(true);
		}

		curve.setLineType(0);
		curve.setType(0);
	}

	/**
	 * Sets flips, rotation and bounds by mode. Mode 3 uses the transform inside the parent, mode 1
	 * the anchor position plus offset and extent, mode 4 the nested group's geometry, and mode 2
	 * the top group's geometry with the anchor position and extent as outer bounds. Modes 1 and 3
	 * mirror the rotation field when exactly one flip is set.
	 */
	private void applyPosition(ShapeObject shape, int mode, AnchorGeometry geometry) {
		if (shape != null) {
			shape.setFCReadFlag(true);
			boolean flipH = false;
			boolean flipV = false;
			if (this.flips != null) {
				flipH = this.flips[0];
				flipV = this.flips[1];
			}

			float offX = 0.0F;
			float offY = 0.0F;
			float extW = 0.0F;
			float extH = 0.0F;
			if (this.transform != null) {
				offX = (float) this.transform[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
				offY = (float) this.transform[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
				extW = (float) this.transform[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
				extH = (float) this.transform[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
			}

			if (mode == 3) {
				if (flipH) {
					shape.setHorizontalFlip(true);
				}

				if (flipV) {
					shape.setVerticalFlip(true);
				}

				if (flipH ^ flipV) {
					this.rotation = 21600000 - this.rotation;
				}

				// Shape type 34 gets a negative rotation moved into the positive range by adding a
				// full turn.
				if (this.rotation < 0 && shape.getShapeType() == 34) {
					this.rotation += 21600000;
				}

				shape.setRotateAngle((float) this.rotation / 60000.0F);
				shape.setStartRow(0);
				shape.setStartColumn(0);
				// Object type 14 uses the overload without the trailing flag.
				if (shape.getObjectType() == 14) {
					shape.setStartEnd(offX, offY, offX + extW, offY + extH);
				} else {
					shape.setStartEnd(offX, offY, offX + extW, offY + extH, true);
				}
			} else if (mode == 1) {
				if (flipH) {
					shape.setHorizontalFlip(true);
				}

				if (flipV) {
					shape.setVerticalFlip(true);
				}

				if (flipH ^ flipV) {
					this.rotation = 21600000 - this.rotation;
				}

				if (this.rotation < 0 && shape.getShapeType() == 34) {
					this.rotation += 21600000;
				}

				shape.setRotateAngle((float) this.rotation / 60000.0F);
				if (shape.getObjectType() == 14) {
					// Offsets are added into the simple position fields, e.g. simpleX 0 plus
					// offset 40 px gives start 40 and end 40 plus extent width.
					this.simpleY += this.verticalOffset;
					this.simpleX += this.horizontalOffset;
					shape.setStartEnd(this.simpleX, this.simpleY, this.simpleX + this.extentWidth, this.simpleY + this.extentHeight);
				} else {
					this.simpleY += this.verticalOffset;
					this.simpleX += this.horizontalOffset;
					shape.setStartEnd(this.simpleX, this.simpleY, this.simpleX + this.extentWidth, this.simpleY + this.extentHeight, true);
				}
			} else if (mode == 4) {
				if (geometry == null) {
					return;
				}

				if (geometry.flipHorizontal) {
					shape.setHorizontalFlip(true);
				}

				if (geometry.flipVertical) {
					shape.setVerticalFlip(true);
				}

				shape.setRotateAngle(geometry.rotation);
				// When the group declares a child coordinate space, its children's coordinates are
				// used as start and end; otherwise the outer rectangle is.
				if (geometry.chLeft == 0.0F && geometry.chTop == 0.0F && geometry.chRight == 0.0F && geometry.chBottom == 0.0F) {
					shape.setStartEnd(geometry.left, geometry.top, geometry.right, geometry.bottom, true);
				} else {
					shape.setStartEnd(geometry.chLeft, geometry.chTop, geometry.chRight, geometry.chBottom, true);
				}

				shape.setBounds(geometry.left, geometry.top, geometry.right - geometry.left, geometry.bottom - geometry.top);
				if (geometry.flipHorizontal || geometry.flipVertical) {
					ShapeTransforms.flipAboutCenter(shape, geometry.flipHorizontal, geometry.flipVertical);
				}
			} else if (mode == 2) {
				if (shape.getObjectType() == 21) {
					// Object type 21 receives the extent as width and height, not as end
					// coordinates.
					shape.setStartEnd(this.simpleX, this.simpleY, this.extentWidth, this.extentHeight, true);
					shape.setBounds(this.simpleX + this.horizontalOffset, this.simpleY + this.verticalOffset, this.extentWidth, this.extentHeight);
				} else {
					if (geometry == null) {
						return;
					}

					if (geometry.flipHorizontal) {
						shape.setHorizontalFlip(true);
					}

					if (geometry.flipVertical) {
						shape.setVerticalFlip(true);
					}

					shape.setRotateAngle(geometry.rotation);
					if (geometry.chLeft == 0.0F && geometry.chTop == 0.0F && geometry.chRight == 0.0F && geometry.chBottom == 0.0F) {
						shape.setStartEnd(geometry.left, geometry.top, geometry.right, geometry.bottom, true);
					} else {
						shape.setStartEnd(geometry.chLeft, geometry.chTop, geometry.chRight, geometry.chBottom, true);
					}

					this.simpleY += this.verticalOffset;
					this.simpleX += this.horizontalOffset;
					ISolidObject[] directChild = shape.getDirectChild();
					if (directChild != null) {
						// CurveLine children of a top-level group have collapsing enabled.
						for (int i = 0; i < directChild.length; ++i) {
							if (directChild[i].getShapeByPointer() != null && directChild[i].getShapeByPointer() instanceof CurveLine) {
								((CurveLine) directChild[i].getShapeByPointer()).setCollapseEnabled(true);
							}
						}
					}

					shape.setBounds(this.simpleX, this.simpleY, this.extentWidth, this.extentHeight);
					if (geometry.flipHorizontal || geometry.flipVertical) {
						ShapeTransforms.flipAboutCenter(shape, geometry.flipHorizontal, geometry.flipVertical);
					}
				}
			}
		}
	}

	private void readOleObject(XmlPullParser parser) throws Exception {
		String type = parser.getAttributeValue("Type");
		String shapeId = parser.getAttributeValue("ShapeID");
		String relId = parser.getAttributeValue("r:id");
		String progId = parser.getAttributeValue("ProgID");
		String objectId = parser.getAttributeValue("ObjectID");
		String localPath = null;
		if (this.fromPartSource) {
			if (this.shapeContext.nodeMap != null) {
				NodeListParser cached = (NodeListParser) this.shapeContext.nodeMap.get(shapeId);
				cached.setPosition(0);
				String srcPath = cached.getAttributeValue("src");
				localPath = this.shapeContext.resolveOlePath(srcPath);
			}
		} else {
			localPath = this.packageLoader.resolveRelativePath(this.relations, relId, null, 0);
		}

		if ("Link".equals(type) && localPath != null) {
			int indexOf = localPath.indexOf("file:///");
			if (indexOf > -1 && indexOf + 8 < localPath.length()) {
				localPath = localPath.substring(localPath.indexOf("file:///") + 8);
			}
		}

		String aspect = parser.getAttributeValue("dvAspect");
		if (aspect == null) {
			aspect = parser.getAttributeValue("DrawAspect");
		}

		int iconFlag = 0;
		if (aspect != null) {
			if (aspect.equalsIgnoreCase("DVASPECT_ICON")) {
				iconFlag = 1;
			} else if (aspect.equalsIgnoreCase("Icon")) {
				iconFlag = 1;
			}
		}

		Object[] args = new Object[] { localPath, Integer.valueOf(iconFlag), type, progId, objectId };
		if (this.shapeContext.shapesById != null && localPath != null) {
			ShapeObject shape = (ShapeObject) this.shapeContext.shapesById.get(shapeId);
			shape.setDataByPointer(new OleObject());
			shape.setObjectType(17);
			this.shapeContext.applyObjectData(shape, args);
			if (this.shapeContext.nodeMap != null) {
				this.shapeContext.applyPictureAttributes((XmlPullParser) this.shapeContext.nodeMap.get(shapeId), shape);
			}
		}

	}

	/**
	 * Builds an ActiveX control for the given shape. It opens the related part as a file and scans
	 * for the first ocx element with an r:id that resolves through that part's relationships, then
	 * wraps the class id, binary path and the shape's image path into the control object of type
	 * 35. Nothing changes when the part file does not exist.
	 */
	private void readControl(XmlPullParser parser, ShapeObject shape) throws FileNotFoundException, Exception {
		String relId = parser.getAttributeValue("r:id");
		String name = parser.getAttributeValueINS("name");
		if (relId != null && relId.length() > 0) {
			String path = this.packageLoader.resolveRelativePath(this.relations, relId, null, 0);
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					KXmlParser controlParser = new KXmlParser();
					controlParser.setInput(new FileInputStream(path), "UTF-8");

					// Event 1 is END_DOCUMENT; the scan stops there or at the first usable ocx.
					while (controlParser.next() != 1) {
						if (controlParser.getEventType() != 2 || !controlParser.equalsName("ocx")) {
							continue;
						}

						String ocxRelId = controlParser.getAttributeValue("r:id");
						if (ocxRelId == null || ocxRelId.length() <= 0) {
							continue;
						}

						Relationships ocxRels = this.packageLoader.readRelationshipsOf(path);
						if (ocxRels == null) {
							continue;
						}

						String target = this.packageLoader.resolveRelativePath(ocxRels, ocxRelId, null, 0);
						OleObject2 oleObject = new OleObject2(this.document, shape, null, null);
						oleObject.setData(controlParser.getAttributeValueINS("classid"));
						oleObject.setFilePath(target);
						oleObject.setImagePath(((PictureObject) shape.getDataByPointer()).resolveImagePath());
						if (name != null) {
							oleObject.setName(name);
						}

						oleObject.setFlags(2048);
						oleObject.resetSize(shape.getWidth(), shape.getHeight());
						shape.setObjectType(35);
						shape.setDataByPointer(oleObject);
						break;
					}

					controlParser.close();
					return;
				}
			}
		}

	}

	// Registers the shape under a free z-order value and keeps zOrderList sorted ascending.
	private void assignZOrder(String text, ISolidObject object) {
		// A result of 1 may be the parsed value or the fallback, so the text is read again as a
		// long; a value other than 1 is narrowed to int, and a negative result is remapped by
		// keeping its low bits and setting fixed high bits.
		int zId = NumberParser.parseInt(text, 1);
		if (zId == 1 && text != null) {
			long parsed = Long.parseLong(text);
			if (parsed != 1L) {
				zId = (int) parsed;
				if (zId < 0 && zId >> 31 == -1) {
					zId = zId & 268435455 | 1879048192;
				}
			}
		}

		if (this.idMap == null) {
			this.idMap = new IntObjectTable(11);
		}

		if (this.zOrderList == null) {
			this.zOrderList = new ArrayList();
		}

		int[] keys = this.idMap.keys();
		if (keys != null && keys.length > 0) {
			// A taken value moves up to the next free one, e.g. with 5 and 6 taken, 5 becomes 7.
			while (this.idMap.containsKey(zId)) {
				++zId;
			}
		}

		// Insertion keeps the list ascending, e.g. [3, 7] with 5 becomes [3, 5, 7]; the value is
		// unique because of the step above.
		this.idMap.put(zId, object.getObjectID());
		if (this.zOrderList.size() == 0) {
			this.zOrderList.add(Integer.valueOf(zId));
		} else {
			int index = 0;
			int size = this.zOrderList.size();
			if (index < size) {
				if (zId < ((Integer) this.zOrderList.get(0)).intValue()) {
					this.zOrderList.add(0, Integer.valueOf(zId));
				} else {
					while (index < size && zId > ((Integer) this.zOrderList.get(index)).intValue()) {
						++index;
					}

					if (index == size) {
						this.zOrderList.add(Integer.valueOf(zId));
					} else {
						this.zOrderList.add(index, Integer.valueOf(zId));
					}
				}
			}
		}

	}

	/**
	 * For each connector, finds its start and end shapes by object id in shapesById and fetches
	 * the objects registered under their column numbers in table 49, the table assignColumn fills.
	 * An id with no shape in this drawing leaves that end unattached, and the site indexes are
	 * copied as read.
	 */
	private void applyConnections() {
		Enumeration keys = this.connectorLinks.keys();
		if (keys != null) {
			while (keys.hasMoreElements()) {
				ShapeObject shape = (ShapeObject) keys.nextElement();
				ConnectorShape2 connectorShape = (ConnectorShape2) shape.getShapeByPointer();
				int[] endpoints = (int[]) this.connectorLinks.get(shape);
				int[] indices = new int[] { this.shapesById.get(Integer.valueOf(endpoints[0])) == null ? -1 : ((ShapeObject) this.shapesById.get(Integer.valueOf(endpoints[0]))).getColumnNumber(),
						this.shapesById.get(Integer.valueOf(endpoints[2])) == null ? -1 : ((ShapeObject) this.shapesById.get(Integer.valueOf(endpoints[2]))).getColumnNumber(), endpoints[1], endpoints[3] };
				connectorShape.setStartShape(shape, indices[0] == -1 ? null : (ShapeObject) this.document.copy().getEntry(49, indices[0]), false);
				connectorShape.setEndShape(shape, indices[1] == -1 ? null : (ShapeObject) this.document.copy().getEntry(49, indices[1]), false);
				connectorShape.setStartIndex(indices[2]);
				connectorShape.setEndIndex(indices[3]);
			}

		}
	}

	/**
	 * Takes the next free column number of object table 49, registers the shape under it and
	 * stores it on the shape. Only modes 1 and 2 without a relativeHeight add the column to the
	 * object list editor.
	 */
	private void assignColumn(ShapeObject shape, int mode) {
		int column = CellLookup.nextColumnNumber(this.document, 49);
		CellLookup.registerObject(this.context, this.document, 49, column, shape);
		shape.setColumnNumber(column);
		shape.setApplicationType(1);
		if ((mode == 1 || mode == 2) && this.relativeHeight == null) {
			((ObjectListEditor) this.context.getSubEditor(2)).addObjectId(column);
		}

	}

	/**
	 * Copies rotation, flips and the shape's start and end points into its connector, then lets
	 * ObjectLayouter place the bend points from the adjust values and commits the result back to
	 * the shape.
	 */
	private void applyConnectorGeometry(int shapeType, ShapeObject shape, int[] adjust, int mode) {
		ConnectorShape2 connectorShape = (ConnectorShape2) shape.getShapeByPointer();
		connectorShape.setRotated(true);
		connectorShape.setAngle(shape.getRotateAngle());
		connectorShape.setHorizonFlip(shape.isHorizontalFlip());
		connectorShape.setVerticalFlip(shape.isVerticalFlip());
		float startX = shape.getX();
		float startY = shape.getY();
		float endX = shape.getX2();
		float endY = shape.getY2();
		if (mode != 3) {
			// Give zero-length connectors a minimal extent.
			float minSpan = 0.05F * DlgUtility.POINT_TO_PIXEL;
			if (startX == endX) {
				endX += minSpan;
			}

			if (startY == endY) {
				endY += minSpan;
			}
		}

		connectorShape.setStartPoint(startX, startY);
		connectorShape.setEndPoint(endX, endY);
		ObjectLayouter.applyMorphPoints(connectorShape, shapeType, adjust, startX, startY, endX, endY);
		connectorShape.commitTo(shape);
	}

	/**
	 * "1" or "true" in any case gives true, any other present value false, and a missing attribute
	 * the default; e.g. "TRUE" is true and "on" is false.
	 */
	private boolean readBooleanAttribute(XmlPullParser parser, String attributeName, boolean defaultValue) {
		String attributeValue = parser.getAttributeValue(attributeName);
		if (attributeValue != null) {
			String lower = attributeValue.toLowerCase();
			if ("1".equals(lower) || "true".equals(lower)) {
				return true;
			}

			return false;
		}

		return defaultValue;
	}

	/**
	 * Consumes the parser up to the txBody end tag and reports whether any t element was seen, so
	 * the caller must rewind a cached parser before reading it again.
	 */
	private boolean hasTextBody(XmlPullParser parser) throws Exception {
		boolean found = false;

		while (parser.next() != 3 || !parser.equalsName("txBody")) {
			if (parser.getEventType() == 2 && parser.equalsName("t")) {
				found = true;
			}
		}

		return found;
	}

	/**
	 * bothSides, a missing value and unknown values give 0; left gives 1, right 2 and largest 3.
	 */
	private byte readWrapType(XmlPullParser parser) {
		String wrapText = parser.getAttributeValue("wrapText");
		if (wrapText == null) {
			return 0;
		} else if (wrapText.equalsIgnoreCase("bothSides")) {
			return 0;
		} else if (wrapText.equalsIgnoreCase("left")) {
			return 1;
		} else if (wrapText.equalsIgnoreCase("right")) {
			return 2;
		} else {
			return (byte) (wrapText.equalsIgnoreCase("largest") ? 3 : 0);
		}
	}

	/**
	 * column, a missing value and unknown values give 2; character 3, margin 0, page 1, and the
	 * four margin kinds 4 to 7.
	 */
	private byte readHorizontalRelativeFrom(String value) {
		if (value == null) {
			return 2;
		} else if (value.equalsIgnoreCase("column")) {
			return 2;
		} else if (value.equalsIgnoreCase("character")) {
			return 3;
		} else if (value.equalsIgnoreCase("margin")) {
			return 0;
		} else if (value.equalsIgnoreCase("page")) {
			return 1;
		} else if (value.equalsIgnoreCase("leftMargin")) {
			return 4;
		} else if (value.equalsIgnoreCase("rightMargin")) {
			return 5;
		} else if (value.equalsIgnoreCase("insideMargin")) {
			return 6;
		} else {
			return (byte) (value.equalsIgnoreCase("outsideMargin") ? 7 : 2);
		}
	}

	/**
	 * left 0, center 1, right 2, inside 3, outside 4; anything else, including null, gives -1,
	 * which leaves the shape's alignment unset.
	 */
	private byte readHorizontalAlign(String value) {
		if (value == null) {
			return -1;
		} else if (value.equalsIgnoreCase("left")) {
			return 0;
		} else if (value.equalsIgnoreCase("center")) {
			return 1;
		} else if (value.equalsIgnoreCase("right")) {
			return 2;
		} else if (value.equalsIgnoreCase("inside")) {
			return 3;
		} else {
			return (byte) (value.equalsIgnoreCase("outside") ? 4 : -1);
		}
	}

	private byte readVerticalRelativeFrom(String value) {
		if (value == null) {
			return 2;
		} else if (value.equalsIgnoreCase("paragraph")) {
			return 2;
		} else if (value.equalsIgnoreCase("line")) {
			return 3;
		} else if (value.equalsIgnoreCase("margin")) {
			return 0;
		} else if (value.equalsIgnoreCase("page")) {
			return 1;
		} else if (value.equalsIgnoreCase("topMargin")) {
			return 4;
		} else if (value.equalsIgnoreCase("bottomMargin")) {
			return 5;
		} else if (value.equalsIgnoreCase("insideMargin")) {
			return 6;
		} else {
			return (byte) (value.equalsIgnoreCase("outsideMargin") ? 7 : 2);
		}
	}

	/**
	 * top 0, center 1, bottom 2, inside 3, outside 4; other values give -1.
	 */
	private byte readVerticalAlign(String value) {
		if (value == null) {
			return -1;
		} else if (value.equalsIgnoreCase("top")) {
			return 0;
		} else if (value.equalsIgnoreCase("center")) {
			return 1;
		} else if (value.equalsIgnoreCase("bottom")) {
			return 2;
		} else if (value.equalsIgnoreCase("inside")) {
			return 3;
		} else {
			return (byte) (value.equalsIgnoreCase("outside") ? 4 : -1);
		}
	}

	// Steps the id forward until it is not used yet.
	private int uniqueObjectId(int id) {
		// A missing id (-1) starts at 1. A taken id moves by the current count of used ids until
		// free, e.g. used {1, 2, 3} and id 2 give 5. The result is not recorded here; callers add
		// it when they assign it.
		if (id == -1) {
			id = 1;
		}

		for (boolean taken = this.usedIds.contains(id); taken; taken = this.usedIds.contains(id)) {
			id += this.usedIds.size();
		}

		return id;
	}

	/**
	 * Clears the state of one drawing. The transform, flips and rotation are reset by each shape
	 * reader instead, while used ids, the z-order table and the text box maps span drawings.
	 */
	private void resetState() {
		this.hiddenFlag = -1;
		this.simpleX = this.simpleY = 0.0F;
		this.horizontalOffset = this.verticalOffset = 0.0F;
		this.extentHeight = this.extentWidth = 0.0F;
		this.docPrId = -1;
		this.relativeHeight = null;
		if (this.shapesById != null) {
			this.shapesById.clear();
			this.shapesById = null;
		}

		if (this.guideFormulas != null) {
			this.guideFormulas.clear();
			this.guideFormulas = null;
		}

	}

	public void setRelations(Relationships relations) {
		this.relations = relations;
	}

	public Hashtable getTextBoxes() {
		return this.textBoxShapes;
	}

	public Hashtable getLinkedTextBoxes() {
		return this.linkedTextBoxes;
	}

	public IntObjectTable getIdMap() {
		return this.idMap != null ? this.idMap : null;
	}

	public ArrayList getZOrderList() {
		return this.zOrderList != null ? this.zOrderList : null;
	}

	/**
	 * The three part maps come from the shape context, so they stay null until readPict has run
	 * once.
	 */
	public Hashtable getPartMapOne() {
		return this.shapeContext != null ? this.shapeContext.getFontCache() : null;
	}

	public Hashtable getPartMapTwo() {
		return this.shapeContext != null ? this.shapeContext.getColorCache() : null;
	}

	public Hashtable getPartMapThree() {
		return this.shapeContext != null ? this.shapeContext.getImageCache() : null;
	}

	/**
	 * Diagrams without a drawing part, queued for later finishing.
	 */
	public List getChildren() {
		return this.pendingShapes;
	}

	public void setChildren(List children) {
		this.pendingShapes = children;
	}

	public DrawingSink getDrawingSink() {
		return this.drawingSink;
	}

	/**
	 * Drops references and clears the shared tables. usedIds becomes null, so the reader cannot be
	 * used again after this call.
	 */
	public void release() {
		this.document = null;
		this.context = null;
		this.basePath = null;
		this.relations = null;
		this.packageLoader = null;
		this.partSource = null;
		if (this.idMap != null) {
			this.idMap.clear();
			this.idMap = null;
		}

		if (this.zOrderList != null) {
			this.zOrderList.clear();
			this.zOrderList = null;
		}

		if (this.linkedTextBoxes != null) {
			this.linkedTextBoxes.clear();
			this.linkedTextBoxes = null;
		}

		if (this.textBoxShapes != null) {
			this.textBoxShapes.clear();
			this.textBoxShapes = null;
		}

		if (this.shapeContext != null) {
			this.shapeContext.release();
			this.shapeContext = null;
		}

		if (this.pendingShapes != null) {
			this.pendingShapes.clear();
			this.pendingShapes = null;
		}

		this.usedIds.clear();
		this.usedIds = null;
	}
}
