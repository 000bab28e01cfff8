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
import app.office.util.BitFlags;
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

public class ShapeWriter {
	protected DocumentContext context;
	protected boolean grouped;
	protected boolean copyMode;
	protected Relationships drawingContext;
	protected ShapeXmlWriter2 defaults;

	private int appType;
	private int currentIndex = -1;
	private HashMap cache;
	private ArrayList pendingElements;
	private ArrayList collectedItems;
	private ArrayList contentTypes;
	private PresentationExporter document;
	private ChartRelations chartRelations;
	private EditModel editModel;
	private HashMap lookup;

	private HashMap imageCache;
	private Namespace defaultNamespace;
	private Namespace extraNamespace;
	private Relationships extraRelationships;
	private Relationships currentRelationships;
	private Element rootElement;
	private TextModel textModel;
	private DataModel dataModel;
	private boolean active;
	private int count;
	public HashMap attributeMap;
	private HashMap colorMap;
	private boolean mongolianEnabled = false;
	private SheetModel canvasContext;
	private ISolidObject currentObject;
	private EXMLWriter xmlWriter;

	public ShapeWriter(int appType, DocumentContext context) {
		this.appType = appType;
		this.context = context;
		createWriter();
	}

	private void createWriter() {
		defaults = new ShapeXmlWriter2(context, appType);
	}

	private boolean isJalsaLioShape(ISolidObject object) {
		if (object.isJalsaLioCan()) {
			return object.getJalsaLio_Type() != -1;
		}
		return false;
	}

	public void writeObjects(ISolidObject objs[], Element container, int layoutIndex) {
		if (container == null || objs == null || objs.length < 1) {
			return;
		}

		try {
			// 设置上下文
			bindContext();

			// layoutIndex is only used for the app type that binds a PresentationExporter. It
			// later limits placeholder resolution.
			if (appType == 29) {
				currentIndex = layoutIndex;
				writeGroupProperties(container);
			}

			// 对象很多时分批写入临时文件
			File refFile = null;
			// Above 80000 objects a fresh QName cache is installed and, for the app type that
			// binds an ExportContext, elements are streamed to temp files instead of kept in
			// memory. The cache is dropped again after the loop.
			if (objs.length > 80000) {
				context.qNameCache = new HashMap();
				if (appType == 27) {
					refFile = BitFlags.createTempFile(context.tempWriteDir,".tmp");
					xmlWriter = new EXMLWriter(new FileOutputStream(refFile), "UTF-8");
				}
			}
			int lineNumber = 0;

			for (ISolidObject object: objs) {
				// Only top-level objects are written here; children are written by writeGroup.
				if (object != null && object.getParentObject() == null) {
					ObjectLayouter.setFlagForObject(object, true);
					Element ele = null;
					int objectType = object.getObjectType();
					if (objectType == 22 ||
							(objectType == 21 && !isJalsaLioShape(object))) {
						ele = writeGroup((GroupShape)object,container, false);
					} else {
						ele = writeShape(object, container, false);
					}
					if (appType == 27 ) {
						if (null != ele) {
							Element ele_cline = ele.addElement(new QName("clientData", context.spreadsheetDrawingNs));
							if (object.getPrintMode() == 0) ele_cline.addAttribute("fPrintsWithSheet", "0");
						}
					}
					ObjectLayouter.setFlagForObject(object, true);

					if (xmlWriter != null) {
						xmlWriter.write(ele);
						xmlWriter.flush();
						lineNumber++;
						// Each temp file holds at most 10000 elements. When one fills, a
						// "#RefFile@noEncode" marker with its path goes into the container and a
						// new file starts. For example, 25000 elements give markers after 10000
						// and 20000, and a final one for the last 5000.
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
			if (xmlWriter != null) {
				// If the last rollover left an empty file, no marker is added for it.
				if (lineNumber > 0) {
					container.addText("#RefFile@noEncode"+refFile.getPath());
				}
				xmlWriter.flush();
				xmlWriter.close();
				xmlWriter = null;
			}
			if (context.qNameCache != null) {
				context.qNameCache.clear();
				context.qNameCache = null;
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	public void bindContext() {
		if (context != null) {
			if (appType == 29) {
				document = (PresentationExporter) context;
			} else if (appType == 27) {
				chartRelations = ((ExportContext) context).cellImageWriter;
			}
		}
	}

	protected void writeGroupProperties(Element parent) {
		Namespace ns = context.presentationNs;

		// nvGrpSpPr
		Element nvGrpSpPr = parent.addElement(new QName("nvGrpSpPr", ns));

		// cNvPr
		Element cNvPr = nvGrpSpPr.addElement(new QName("cNvPr", ns));
		// The root group always gets id 1, an empty name and a zero transform.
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

	public Element writeShape(ISolidObject object, Element parent, boolean isGroup) {
		return writeObject(object, parent, isGroup, false);
	}

	public Element writeObject(ISolidObject object, Element parent, boolean isInGroup, boolean isInSlide) {
		if (object == null)
			return null;

		// copyMode is true only for the length of this call and is reset before returning.
		this.copyMode = isInSlide;
		int type = object.getObjectType();
		Namespace ns = null;

		// 处理连接线类型的几何信息
		if (ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
			ConnectorShape2 connector = (ConnectorShape2) object.getShapeByPointer();
			ISolidObject startObject = connector.getStartAim();
			// When the start aim has object type 1, it is detached while the transform is computed
			// and then restored. The geometry is then computed as if unattached at the start.
			if (null != startObject && startObject.getObjectType() == 1) {
				connector.setStartAim(object, null, false);
				connector.computeTransform(object);
				connector.setStartAim(object, startObject, false);
			}
			else connector.computeTransform(object);
		}
		// 处理不同应用类型的命名空间
		if (appType == 29) {
			ns = (isInSlide ? context.chartDrawingNs : context.presentationNs);
			int placeHoder = object.getPlaceHolderType();
			// Placeholders are resolved only when canvasContext is set and currentIndex is 1, 4 or
			// 6. currentObject is cleared again at the end of the call.
			if (placeHoder > 0 && canvasContext != null
					&& (currentIndex == 4 || currentIndex == 1 || currentIndex == 6)) {
				this.currentObject = resolvePlaceholder(object, placeHoder, canvasContext);
			}
		} else if (appType == 27) {
			ns = context.spreadsheetDrawingNs;
			if (type == 17 || type == 15 || type == 27 || type == 9
			|| type == 8 || type == 35) {
				// From here on, parent is the mc:Choice element, so the anchor and shape nest
				// inside it. The Fallback is left empty.
				parent = addAlternateChoice(parent, object);
			}
			if (isInSlide)
				ns = context.chartDrawingNs;
			else if (!isInGroup) {
				// While streaming to a temp file, the anchor is created detached so it reaches
				// only the file, not the container.
				if (xmlWriter == null) {
					parent = parent.addElement(new QName("twoCellAnchor", ns));
				} else {
					parent = DocumentHelper.createElement(new QName("twoCellAnchor", ns));
				}
				startTwoCellAnchor(parent, object, ns);
			}
		} else if (appType == 28) {
			if (isInSlide) ns = context.chartDrawingNs;
		}

		if (appType == 29) {
			if (type == 17) {
				// A type-17 object whose data has content type 0 is handled as type 0, so it is
				// written as a picture.
				if (object.getDataByPointer() != null && object.getDataByPointer().getContentType() == 0)
					type = 0;
			}
		}
		if (type == 1 || type == 2 || (type == 7 && !object.isPGFreeTable()) ||
				(object.isPGFreeTable() && object.getDataByPointer() == null) || (appType == 29 && isEmptyPlaceholder(object)) || (appType == 29 && isEmptyDateField(object)) || (appType == 29 && isEmptyChartPlaceholder(object)) || (appType == 29 && type == 36) || (appType == 29 && type == 11) || (appType == 29 && type == 13 && object.getParent() != null && object.getPlaceHolderType() == 21)) {
			// 处理自选图形
			int shapeType = object.getShapeType();
			Element spElement = null;
			boolean createdNewElement = false;

			// Connectors are attached right away. Other shapes stay detached until it is known
			// whether they go into mc:Choice or straight into parent.
			if (ObjectRenderUtil.isConnectorType(shapeType, false)) {
				spElement = parent.addElement(new QName("cxnSp", ns));
			} else {
				spElement = DocumentHelper.createElement(new QName("sp", ns));
				createdNewElement = true;
			}
			writeShapeProperties(object, spElement, false);
			// When a flag is set, the shape goes into a Choice requiring a14, and a copy is built
			// as the Fallback. Both flags are cleared afterwards, so this applies to one shape
			// only.
			if (chartRelations != null && chartRelations.needsAlternateContent || document != null && document.needsAlternateContent) {
				Element alternateContent = parent.addElement(new QName("AlternateContent", context.markupCompatNs));
				Element alternate = alternateContent.addElement(new QName("Choice", context.markupCompatNs));
				alternate.add(context.mathNs);
				alternate.add(context.drawing2010Ns);
				alternate.addAttribute("Requires", "a14");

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
						spElement2.add(ele.createCopy());
						if ("nvSpPr".equals(name) && document != null) {
							Element element = spElement2.element("nvSpPr");
							Element cNvSpPr = element.element("cNvSpPr");
							if (cNvSpPr == null) {
								cNvSpPr = element.addElement(new QName("cNvSpPr", context.drawingNs));
							}
							// Any existing spLocks is removed first, so the lock attributes are
							// never duplicated.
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
							// The picture fill replaces the first child whose name ends in "Fill",
							// at its position. If there is none, index 2 is used.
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
							String fileName = BitFlags.getTempFileName(".png");
							ImageSaver.saveToFileName(object.getViewImage(), fileName);
							String rId = defaults.getImageRelationId(null, fileName, document.relationships);
							if (ColorParser.isNotEmpty(rId)) {
								// blipFill is inserted only if the index is still inside the child
								// list. Otherwise no fill is added.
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
			// The lists are created on first use.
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
		return parent;
	}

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
	 * The return value is ele's parent: the new twoCellAnchor for a top-level group of that app
	 * type, otherwise the given parent.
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
		// grouped is true only while the non-visual properties are written.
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

		// With exactly one flip, the rotation is mirrored. For example, 30 degrees becomes 330.
		if (flipH ^ flipV) {
			angle = 360 - angle;
		}

		if (angle != 0.0f) {
			// The angle is written in 60000ths of a degree, so 30 degrees gives "1800000".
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

	private Element addOrganizationChoice(Element parent) {
		Element alternate = parent.addElement(new QName("AlternateContent", context.markupCompatNs));
		alternate.addNamespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
		Element choice = alternate.addElement(new QName("Choice", context.markupCompatNs));
		choice.addNamespace("yozoCustomData", "http://www.office.example/officeDocument/2016/customData");
		choice.addAttribute("Requires", "yozoCustomData");
		return choice.addElement(new QName("organization", context.customDataNs));
	}

	private void startTwoCellAnchor(Element parent, ISolidObject object, Namespace ns) {
		writeAnchor(parent, object, ns, false);
	}
}
