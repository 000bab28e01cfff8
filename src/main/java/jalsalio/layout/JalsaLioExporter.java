/*
 * Turns one diagram-style composite shape into DrawingML diagram output: a dgm:dataModel document
 * of points, a copied layout definition, and relationship entries for both. build() first mirrors
 * the shape's employee, assistant, duty and connector objects into a DiagramNode tree under the
 * writer's root, and records each point's model id against its source object in objectsByKey. Text
 * that spans several paragraphs adds further child points, one per paragraph, placed by paragraph
 * level. writePresPoints then walks the tree and uses objectsByKey to write each point's
 * presentation attributes, transform, fill, line, text and extensions, while presIdMap collects
 * column-number-to-presentation-id pairs. Relationships created during that walk go into the
 * embedded relationPackage, which is saved before the data part; the data and layout parts get ids
 * from the caller's relationships, which end up on dgm:relIds.
 */
package jalsalio.layout;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.TextAttributes;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.docx.drawing.DrawingUtils;
import app.docx.drawing.ShapeWriter;
import app.docx.drawing.ShapeXmlWriter;
import app.docx.drawing.ShapeXmlWriter2;
import app.docx.drawing.ThemeStyleCache;
import app.drawing.reader.ObjectLayouter;
import app.editor.input.TextContent;
import app.export.html.ColorParser;
import app.hyperlink.dialog.BorderState;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioLayout2;
import app.listformat.ShapeAttributes;
import app.listformat.ShapeBorderAttributes;
import app.numfmt.NumberParser;
import app.office.color.BitFlags;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.sheet.filter3.ExportContext;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.connector.ConnectorShape2;
import app.style.model.WordExportContext;
import app.tablestyle2.SlideExportContext;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.core.io.DataStream;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Exports one JalsaLio shape to DrawingML diagram parts. The whole export runs inside the
 * constructor. Afterwards `dataModelElement`, `relIdsElement` and the presId map are filled in,
 * and the data and layout files are on disk.
 */
public class JalsaLioExporter {

    /**
     * Owns the point tree for one export. buildNodes attaches points under builder.root and takes
     * every new point from builder.newPoint(). build() calls builder.reset() once the tree has
     * been written, and release() resets and drops it again.
     */
    private JalsaLioWriter builder;
    /**
     * Maps each point's modelId to the source object it stands for. Every writer step looks the
     * point up here, so a point with no entry, such as an unfilled presentation slot, gets no
     * transform, fill, text or extension. One object may sit under several ids, for example an
     * item mapped both to its own node and to its sibTrans point.
     */
    protected HashMap objectsByKey = new HashMap<>();// key = String dgm id, value = ISolidObject
    /**
     * Layout URN that build() derives from the type code and layout name. It is only assigned in
     * this class, for callers to read after construction.
     */
    public String colorsDefId;

    /**
     * Root of the data part. The point tree is written into it first, then bg, whole and extLst
     * are appended. The owning document is disposed once saved, so afterwards only this element
     * reference survives.
     */
    public Element dataModelElement;
    /**
     * Receives the data and layout part relationships from saveDiagramPart. The ids it returns are
     * the values build() writes onto dgm:relIds.
     */
    private Relationships dataContext; // 数据、绘制文档关系

    /**
     * Relationship set that the fill, hyperlink and text writers are pointed at while the tree is
     * written, so the targets they create belong to the data part. It is saved as that part's rels
     * file only when it ends up non-empty.
     */
    private Relationships relationPackage; // 数据模型部件自身的关系
    /**
     * Layout type code read from the shape. It selects the tree shape in buildNodes, the presName
     * at depth 0, how writeTransform splits the neighbour factor, whether type-40 points get text,
     * and whether addSingleAssistTree adds paragraph points.
     */
    public int jalsaLioType;
    /**
     * Looked up from the type table by getLayoutName. It names both the layout URN and the bundled
     * layout resource copied into the layout part, and it is null for a type missing from the
     * table.
     */
    private String layoutName;// 样式名称
    /**
     * Category taken from LAYOUT_CATEGORIES by the shape's category index and written as loCatId
     * on the doc point.
     */
    private String quickStyleName;

    /**
     * Also decides the output kind: documentType 0, 1 and 2 map to app types 27, 28 and 29 and to
     * the xl, word and ppt diagram folders. Several casts below expect the context subclass that
     * matches that document type.
     */
    public DocumentContext host; // 当前的文档输出上下文

    /**
     * Source shape. The constructor casts to JalsaLioShape without a check, so only such shapes
     * can be passed in.
     */
    public JalsaLioShape jalsaLioObject;
    /**
     * dgm:relIds element created under the caller's parent before build() runs. build() sets its
     * dm, lo, cs and qs attributes as its last step, after the parts are saved.
     */
    public Element relIdsElement;

    /**
     * Diagram namespace shared by every dgm element this class creates. The dgm14 namespace is
     * built on the spot wherever its extensions are written.
     */
    public Namespace dgmNamespace = new Namespace("dgm", "http://schemas.openxmlformats.org/drawingml/2006/diagram");
    /**
     * Created lazily by whichever of writeTransform or writeNodeExtensions needs it first, then
     * reused. For document types 0 and 2 both paths create it with the same code, 27 or 29.
     */
    private ShapeWriter shapeWriter;
    /**
     * Starts from the writer's cache and is then filled during writePresPoints. A later put for
     * the same column replaces an earlier one, so the last visited presentation point for a column
     * wins.
     */
    private HashMap presIdMap; // key: 对象的列号，value: String modelId

    /**
     * The fields are set in this order because build() needs host, the shape, the caller's
     * relationships, relIdsElement and the embedded relationPackage all to be in place before it
     * starts.
     */
    public JalsaLioExporter(DocumentContext ctxt, Element parent, ISolidObject jalsaLioObj, Relationships rels) {
        host = ctxt;
        jalsaLioObject = (JalsaLioShape) jalsaLioObj;
        dataContext = rels;

        // Attached to the caller's parent right away; its attributes are filled in only after
        // build() has saved the parts.
        relIdsElement = parent.addElement(new QName("relIds", dgmNamespace));

        // Kept apart from dataContext: links and images found inside the diagram are added here
        // and written as the data part's own rels file, while dataContext holds the host part's
        // links to the diagram parts.
        relationPackage = new Relationships();
        relationPackage.setEmbedded(true);
        build();
    }

    /**
     * SmartArt构件对应数据模型，构建节点树并写出数据与布局部件。
     */
    private void build() {

        // Called before any shape value is read, so the type, category and layout values below
        // come from the prepared shape.
        LayoutRules.prepare(jalsaLioObject);

        jalsaLioType = jalsaLioObject.getJalsaLio_Type();
        // getLayoutName returns null for a type code missing from SMART_ART_TYPE_IDS; the URN
        // below and the layout resource name then carry that null.
        layoutName = getLayoutName(jalsaLioType);
        // The category index addresses LAYOUT_CATEGORIES directly; an index outside the table
        // throws ArrayIndexOutOfBoundsException before anything is written.
        quickStyleName = ColorNames.LAYOUT_CATEGORIES[jalsaLioObject.getLayoutCategoryIndex()];
        colorsDefId = DiagramUtil.buildLayoutUrn(jalsaLioType, layoutName);

        // 数据模型树构建
        Document document = DocumentHelper.createDocument();
        // The drawing and relationship namespaces are declared on the root so that elements
        // written deeper in the tree, such as a:xfrm, a:ln and r:id attributes, can use them.
        dataModelElement = document.addElement(new QName("dataModel", dgmNamespace));
        dataModelElement.add(host.drawingNs);
        dataModelElement.add(host.relationshipNs);

        // The writer is constructed with this exporter and must exist before buildNodes, which
        // takes builder.root and every new point from it.
        builder = new JalsaLioWriter(this);

        // Fills the point tree and objectsByKey. No point XML is written by this step; the writers
        // below depend on its result.
        buildNodes(); // 树节点

        // Runs only after the tree is complete; its cache then seeds presIdMap.
        builder.build();

        // 构造presId索引
        if (presIdMap == null)
            presIdMap = new HashMap<>();

        // Cached entries go in first, so the puts made while walking the tree win for any column
        // present in both.
        if (builder.getCache() != null)
            presIdMap.putAll(builder.getCache());

        // The walk starts at the root with depth 0. writePresAttributes gives presName only at
        // depth 0, except for type 1.
        writePresPoints(builder.root, 0);

        // bg and whole are appended after the points, and extLst comes last inside dataModel.
        writeBackground(dataModelElement.addElement(new QName("bg", dgmNamespace)), jalsaLioObject);
        writeWhole(dataModelElement.addElement(new QName("whole", dgmNamespace)), jalsaLioObject);
        Element extElemnt = dataModelElement.addElement(new QName("extLst", dgmNamespace));
        // The value comes from the shape's fill attribute row; only the value 1 adds the
        // recolorImg extension, any other value leaves extLst empty.
        int recolorImg = jalsaLioObject.getShareAttLib().getInt(jalsaLioObject.getFillAttRow(),
                jalsaLioObject.getFillAttLib(), -626);
        if (recolorImg == 1) {
            Element ext_R = extElemnt.addElement(new QName("ext", host.drawingNs));

            // The uri is a fixed extension identifier and is written as given.
            ext_R.addAttribute("uri", "{C62137D5-CB1D-491B-B009-E17868A290BF}");

            Namespace dgm14Namespace = new Namespace("dgm14", "http://schemas.microsoft.com/office/drawing/2010/diagram");

            Element value_R = ext_R.addElement(new QName("recolorImg", dgm14Namespace));

            value_R.addAttribute("val", "1");
        }

        // Reset once every step that needs the tree has run; the rest of build() only saves files
        // and sets relIds.
        builder.reset();

        int appType = this.getAppType();

        // These relationships were added while the points, background and line were written
        // through writers pointed at relationPackage.
        Vector rPackage = relationPackage.getItems();
        // 数据模型部件需要的关系列表
        if (rPackage != null && rPackage.size() > 0) {

            // The folder is chosen by app type; for 28 the Word context's temporary root is used,
            // for 27 and 29 the Excel and presentation output roots.
            String xPath = null;
            if (appType == 27)
                xPath = ((ExportContext) host).getXlPath() + File.separator + "diagrams";
            else if (appType == 28) {
                xPath = host.tempRootDir + File.separator + "diagrams";
            }
            else if (appType == 29) {
                xPath = ((SlideExportContext) host).getOutputDir() + File.separator + "diagrams";
            }

            // Written before the data part itself so it holds every relationship gathered above.
            // The file name takes DiagramUtil.idCounter as it stands before nextId() is called
            // below.
            host.writeRelationships(xPath, "data" + DiagramUtil.idCounter + ".xml", relationPackage);
        }

        // One id is shared by the data and layout parts: id 3 gives data3.xml and layout3.xml.
        int id = DiagramUtil.nextId();
        // Data goes first because this call writes and disposes the document; the layout call that
        // follows ignores the document and copies the bundled definition instead.
        String dm_rId = saveDiagramPart(document, "data", id);
        String lo_rId = saveDiagramPart(document, "layout", id);

        // dm and lo carry the relationship ids from dataContext; cs and qs are written empty,
        // since no colors or quick style part is saved here.
        relIdsElement.addAttribute(new QName("dm", host.relationshipNs), dm_rId);
        relIdsElement.addAttribute(new QName("lo", host.relationshipNs), lo_rId);
        relIdsElement.addAttribute(new QName("cs", host.relationshipNs), "");
        relIdsElement.addAttribute(new QName("qs", host.relationshipNs), "");
    }

    /** 按构件类型把各形状挂到 builder.root 下的节点树中 */
    private void buildNodes() {

        // Top-level employees drive every case. Sub-employees, assistants, duty objects and
        // connectors hang off them in type-specific ways, and each new point is recorded in
        // objectsByKey under its modelId.
        ISolidObject[] children = jalsaLioObject.getEmployeeObjects();
        // A shape with no employees exports an empty tree. No node is added, not even for types
        // that use the assistants on `jalsaLioObject`.
        if (children == null)
            return;

        // Rules shared by the cases. appendChild adds to items, many per node. addPresChild and
        // addPresChildren replace the whole children array. addSibTrans fills the parent slot and
        // addParTrans the previous slot, each only if empty. addPresChain adds paragraph points
        // when the object's text spans several rows. Cases ending in return finish here; 103 and
        // 121 break to the tail after the switch.
        switch (jalsaLioType) {
            // Each employee becomes one root item with its paragraph points; nothing below it is
            // examined.
            case 1: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, children[i]);
                    addPresChain(children[i], node, node);
                }
                return;
            }
            // The item gets no paragraph points. A first sub-object with data and node type 4
            // becomes a real child, otherwise it takes the item's sibTrans slot. A second
            // sub-object also asks for that slot; if the first already holds it, addSibTrans
            // leaves it, so the second point stays unattached though mapped. This case expects a
            // non-null sub-object array.
            case 2:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length > 0) {
                        if (childs[0].getDataByPointer() != null && childs[0].getJalsaLio_NodeType() == 4) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, childs[0]);
                            addPresChain(childs[0], child, child);
                        } else {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, childs[0]);
                        }
                        if (childs.length > 1) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, childs[1]);
                        }
                    }
                }
                return;
            // A single sub-object becomes the item's one presentation slot; with none or with two
            // or more, the item has no presentation slot.
            case 3:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length == 1) {
                        objectsByKey.put(addPresChild(node, builder.newPoint()).modelId, childs[0]);
                    }
                }
                return;
            // A single assistant becomes the item's presentation slot. Then addSingleAssistTree
            // adds the employee levels below recursively; for this type it adds no paragraph
            // points below the item.
            case 4:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    if (item.getAssistObjects() != null && item.getAssistObjects().length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, item.getAssistObjects()[0]);
                    }
                    addSingleAssistTree(item, node);
                }
                return;
            // Only an item with exactly one sub-object gets a child, which also gets paragraph
            // points. A null sub-object array is allowed.
            case 5:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs != null && childs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, childs[0]);
                        addPresChain(childs[0], child, child);
                    }
                }
                return;
            // A single sub-object is sorted by node type and data: not type 7 and with data gives
            // a real child, anything else a presentation slot. Both get paragraph points, so in
            // the second case they hang under the presentation point's items.
            case 6:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length == 1) {
                        if (childs[0].getJalsaLio_NodeType() != 7 && childs[0].getDataByPointer() != null) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, childs[0]);
                            addPresChain(childs[0], child, child);
                        } else {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, childs[0]);
                            addPresChain(childs[0], pres, pres);
                        }
                    }
                }
                return;
            // Same structure as type 5, but the sub-object array must not be null.
            case 7:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, childs[0]);
                        addPresChain(childs[0], child, child);
                    }
                }
                return;
            // The item gets no paragraph points. Exactly two assistants fill a two-slot
            // presentation array. Every sub-object becomes a child, and a child whose own
            // sub-object array has one entry gets that entry as its presentation slot.
            case 8:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] asts = item.getAssistObjects();
                    if (asts != null && asts.length == 2) {
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2});
                        objectsByKey.put(pres1.modelId, asts[0]);
                        objectsByKey.put(pres2.modelId, asts[1]);
                    }
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs != null) {
                        for (int i = 0; i < childs.length; i++) {
                            ISolidObject c = childs[i];
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            if (c.getEmployeeObjects().length == 1) {
                                objectsByKey.put(addPresChild(child, builder.newPoint()).modelId, c.getEmployeeObjects()[0]);
                            }
                        }
                    }
                }
                return;
            // Exactly two sub-objects: the second becomes the presentation slot and the first a
            // child with paragraph points. Any other count adds nothing below the item.
            case 9:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length == 2) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, childs[1]);
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, childs[0]);
                        addPresChain(childs[0], child, child);
                    }
                }
                return;
            // With exactly two sub-objects, a first one with data makes a child plus a one-slot
            // presentation for the second. Without data, both become a two-slot presentation in
            // their original order.
            case 10:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length == 2) {
                        if (childs[0].getDataByPointer() != null) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, childs[0]);
                            addPresChain(childs[0], child, child);
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, childs[1]);
                        } else {
                            DiagramNode pres1 = builder.newPoint();
                            DiagramNode pres2 = builder.newPoint();
                            addPresChildren(node, new DiagramNode[]{pres1, pres2});
                            objectsByKey.put(pres1.modelId, childs[0]);
                            objectsByKey.put(pres2.modelId, childs[1]);
                        }
                    }
                }
                return;
            // Every sub-object becomes a child with paragraph points, in order; the sub-object
            // array must not be null.
            case 11:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    int len = childs.length;
                    for (int i = 0; i < len; i++) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, childs[i]);
                        addPresChain(childs[i], child, child);
                    }
                }
                return;
            // The item is mapped twice, to its node and to its sibTrans point. With two or more
            // sub-objects the first two fill a two-slot presentation and a third, if present,
            // becomes a child; entries past the third are ignored.
            case 12:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    DiagramNode sibling = addSibTrans(node, builder.newPoint());
                    objectsByKey.put(sibling.modelId, item);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length > 1) {
                        if (childs.length > 2) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, childs[2]);
                            addPresChain(childs[2], child, child);
                        }
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2});
                        objectsByKey.put(pres1.modelId, childs[0]);
                        objectsByKey.put(pres2.modelId, childs[1]);
                    }
                }
                return;
            // Same as type 12 without the sibTrans point.
            case 13:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] childs = item.getEmployeeObjects();
                    if (childs.length > 1) {
                        if (childs.length > 2) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, childs[2]);
                            addPresChain(childs[2], child, child);
                        }
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2});
                        objectsByKey.put(pres1.modelId, childs[0]);
                        objectsByKey.put(pres2.modelId, childs[1]);
                    }
                }
                return;
            // Exactly two sub-objects give a child for the first and a sibTrans for the second.
            // Any other non-zero count uses only the first: node type 7 makes a presentation slot
            // without paragraph points, other node types a child with them.
            case 14:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        if (cs.length == 2) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[0]);
                            addPresChain(cs[0], child, child);
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[1]);
                        } else {
                            DiagramNode pres;
                            if (cs[0].getJalsaLio_NodeType() == 7) {
                                pres = addPresChild(node, builder.newPoint());
                            } else {
                                pres = appendChild(node, builder.newPoint());
                                addPresChain(cs[0], pres, pres);
                            }
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                }
                return;
            // Every sub-object becomes a child, as in type 11, but a null or empty sub-object
            // array is tolerated.
            case 15:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        int len = cs.length;
                        for (int i = 0; i < len; i++) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[i]);
                            addPresChain(cs[i], child, child);
                        }
                    }
                }
                return;
            // A single shape-level assistant becomes the root's presentation slot before the items
            // are added. Each item then gets paragraph points and, with exactly one sub-object,
            // its own presentation slot.
            case 16: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // Identical to type 16.
            case 17: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // Like type 19, but the item gets no paragraph points.
            case 18:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            // Paragraph points on the item and a presentation slot for a single sub-object.
            case 19:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            // Same as type 18.
            case 20:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            // Same as type 19.
            case 21:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            // Two levels with no paragraph points anywhere: each sub-object becomes a child, and a
            // child with exactly one sub-object of its own gets it as a presentation slot.
            case 22:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        int len = cs.length;
                        for (int i = 0; i < len; i++) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[i]);
                            ISolidObject[] cs2 = cs[i].getEmployeeObjects();
                            if (cs2.length == 1) {
                                DiagramNode pres = addPresChild(child, builder.newPoint());
                                objectsByKey.put(pres.modelId, cs2[0]);
                            }
                        }
                    }
                }
                return;
            // A single sub-object becomes a child with paragraph points; a null sub-object array
            // is tolerated.
            case 23:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            // Same as type 23, but the sub-object array must not be null.
            case 24:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            // Only items with at least seven sub-objects get structure below them. The first seven
            // fill a seven-slot presentation array and an eighth, if present, becomes a child.
            // With ten sub-objects, entries nine and ten are not mapped.
            case 25:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length > 6) {
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        DiagramNode pres3 = builder.newPoint();
                        DiagramNode pres4 = builder.newPoint();
                        DiagramNode pres5 = builder.newPoint();
                        DiagramNode pres6 = builder.newPoint();
                        DiagramNode pres7 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2, pres3, pres4, pres5, pres6, pres7});
                        objectsByKey.put(pres1.modelId, cs[0]);
                        objectsByKey.put(pres2.modelId, cs[1]);
                        objectsByKey.put(pres3.modelId, cs[2]);
                        objectsByKey.put(pres4.modelId, cs[3]);
                        objectsByKey.put(pres5.modelId, cs[4]);
                        objectsByKey.put(pres6.modelId, cs[5]);
                        objectsByKey.put(pres7.modelId, cs[6]);
                        if (cs.length > 7) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[7]);
                            addPresChain(cs[7], child, child);
                        }
                    }
                }
                return;
            // The item gets no paragraph points; a single sub-object becomes a child with them.
            case 26:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            // A flat list like type 1: one item per employee with its paragraph points.
            case 27: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, children[i]);
                    addPresChain(children[i], node, node);
                }
                return;
            }
            // Like type 26, with a null check on the sub-object array.
            case 28: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, children[i]);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            }
            // A single shape-level assistant goes on the root first. Items get no paragraph
            // points, and every sub-object becomes a child with them.
            case 29: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, children[i]);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    int count = cs.length;
                    for (int j = 0; j < count; j++) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[j]);
                        addPresChain(cs[j], child, child);
                    }
                }
                return;
            }
            // Same as type 29 without the shape-level assistant, and with a null check on the
            // sub-object array.
            case 30: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, children[i]);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null) {
                        int count = cs.length;
                        for (int j = 0; j < count; j++) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[j]);
                            addPresChain(cs[j], child, child);
                        }
                    }
                }
                return;
            }
            // Same as type 16, with a null check on each sub-object array.
            case 31: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // A shape-level assistant on the root, then a flat list with paragraph points;
            // sub-objects are not examined.
            case 32: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            }
            // The first sub-object always becomes the presentation slot, so each item needs at
            // least one. When there are exactly two, the second also becomes a child with
            // paragraph points.
            case 33:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs.length == 2) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[1]);
                        addPresChain(cs[1], child, child);
                    }
                    DiagramNode pres = addPresChild(node, builder.newPoint());
                    objectsByKey.put(pres.modelId, cs[0]);
                }
                return;
            // Each sub-object becomes a child with paragraph points. When findChildByTarget,
            // called with both flags false, finds a connector for it, that connector becomes the
            // child's parTrans.
            case 34:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            ISolidObject connector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, c, false, false);
                            if (connector != null) {
                                DiagramNode trans = addParTrans(child, builder.newPoint());
                                objectsByKey.put(trans.modelId, connector);
                            }
                        }
                    }
                }
                return;
            // No paragraph points at this level. With no sub-object array the first assistant is
            // the item's presentation slot; with sub-objects, exactly two assistants fill a
            // two-slot one. Each sub-object becomes a child, and its sub-objects become
            // grandchildren.
            case 35:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    ISolidObject[] as = item.getAssistObjects();
                    if (as != null) {
                        if (cs == null) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, as[0]);
                        } else if (as.length == 2) {
                            DiagramNode pres1 = builder.newPoint();
                            DiagramNode pres2 = builder.newPoint();
                            addPresChildren(node, new DiagramNode[]{pres1, pres2});
                            objectsByKey.put(pres1.modelId, as[0]);
                            objectsByKey.put(pres2.modelId, as[1]);
                        }
                    }
                    if (cs != null) {
                        int count = cs.length;
                        for (int i = 0; i < count; i++) {
                            ISolidObject c = cs[i];
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            // A child with an assist gets a sibTrans for its first assistant
                            // unless it is the last child with no sub-objects. With three
                            // children, the third qualifies only when its sub-object array is
                            // non-null.
                            if ((i != count - 1 || c.getEmployeeObjects() != null) && c.getAssist() != null) {
                                ISolidObject[] assts = c.getAssistObjects();
                                DiagramNode sibling = addSibTrans(child, builder.newPoint());
                                objectsByKey.put(sibling.modelId, assts[0]);
                            }
                            ISolidObject[] cs2 = c.getEmployeeObjects();
                            if (cs2 != null) {
                                int count1 = cs2.length;
                                for (int j = 0; j < count1; j++) {
                                    ISolidObject cj = cs2[j];
                                    DiagramNode grandChild = appendChild(child, builder.newPoint());
                                    objectsByKey.put(grandChild.modelId, cj);
                                    // A grandchild with an assist gets its first assistant as a
                                    // presentation slot, except the very last grandchild of the
                                    // last child. With three children, the third having two
                                    // grandchildren, only the grandchild at j = 1 under i = 2 is
                                    // skipped.
                                    if ((i != count - 1 || j != count1 - 1) && cj.getAssist() != null) {
                                        ISolidObject[] assts = cj.getAssistObjects();
                                        DiagramNode pres = addPresChild(grandChild, builder.newPoint());
                                        objectsByKey.put(pres.modelId, assts[0]);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            // The whole employee tree is added recursively as plain items, with no paragraph
            // points, presentation slots or transitions.
            case 36:
                addNodeList(children, builder.root);
                return;
            // A single sub-object takes the item's sibTrans slot.
            case 37:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            // Two sub-objects fill a two-slot presentation and one fills a one-slot presentation;
            // other counts add nothing.
            case 38:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    addPresChain(item, node, node);
                    if (cs != null) {
                        if (cs.length == 2) {
                            DiagramNode pres1 = builder.newPoint();
                            DiagramNode pres2 = builder.newPoint();
                            addPresChildren(node, new DiagramNode[]{pres1, pres2});
                            objectsByKey.put(pres1.modelId, cs[0]);
                            objectsByKey.put(pres2.modelId, cs[1]);
                        } else if (cs.length == 1) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                }
                return;
            // With two sub-objects, the first is the presentation slot and the second a child.
            // With one, its role depends on position: the last item gets it as a child with
            // paragraph points, every earlier item as a presentation slot.
            case 39: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null) {
                        if (cs.length == 2) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[1]);
                            addPresChain(cs[1], child, child);
                        } else if (cs.length == 1 && i != len - 1) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        } else if (cs.length == 1 && i == len - 1) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[0]);
                            addPresChain(cs[0], child, child);
                        }
                    }
                }
                return;
            }
            // The item gets no paragraph points. A non-null sub-object array must hold at least
            // one entry. The first always becomes a child with paragraph points; the second
            // becomes a sibTrans only when there are exactly two and this is not the last item.
            case 40: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null) {
                        if (cs.length == 2 && i != len - 1) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[1]);
                        }
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            }
            // The first sub-object is the presentation slot whenever the array is non-null. With
            // exactly two and not the last item, the second also becomes a sibTrans.
            case 41: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null) {
                        if (cs.length == 2 && i != len - 1) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[1]);
                        } else {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                }
                return;
            }
            // Type 40 with the roles swapped. The second sub-object always becomes the child, so a
            // non-null array needs two entries. The first becomes a sibTrans only when there are
            // exactly two and the item is not last.
            case 42: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null) {
                        if (cs.length == 2 && i != len - 1) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[0]);
                        }
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[1]);
                        addPresChain(cs[1], child, child);
                    }
                }
                return;
            }
            // Same as type 32.
            case 43: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            }
            // The item gets no paragraph points; a single sub-object becomes a child with them, as
            // in type 49.
            case 44:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            // A shape-level assistant goes on the root. Items, and a single sub-object child under
            // each, both get paragraph points.
            case 45: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            }
            // A single sub-object becomes a child only when it has data; the item itself gets no
            // paragraph points.
            case 46:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && cs[0].getDataByPointer() != null) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            // Three levels. A single item assistant is the item's presentation slot. Every
            // sub-object is a child, with its own single assistant as its presentation slot. A
            // grandchild is added only for a single sub-object that has data.
            case 47:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] asts = item.getAssistObjects();
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (asts != null && asts.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, asts[0]);
                    }
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            ISolidObject[] childAsts = c.getAssistObjects();
                            ISolidObject[] cs2 = c.getEmployeeObjects();
                            if (childAsts != null && childAsts.length == 1) {
                                DiagramNode pres = addPresChild(child, builder.newPoint());
                                objectsByKey.put(pres.modelId, childAsts[0]);
                            }
                            if (cs2 != null && cs2.length == 1 && cs2[0].getDataByPointer() != null) {
                                DiagramNode grandChild = appendChild(child, builder.newPoint());
                                objectsByKey.put(grandChild.modelId, cs2[0]);
                                addPresChain(cs2[0], grandChild, grandChild);
                            }
                        }
                    }
                }
                return;
            // Same as type 31.
            case 48: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // Same as type 44.
            case 49:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                return;
            // A flat list with paragraph points.
            case 50:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            // Items get no paragraph points; every sub-object becomes a child with them.
            case 51:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                        }
                    }
                }
                return;
            // Each child is shaped by its own sub-object count. Two give a parTrans for the first
            // and a presentation slot for the second. Four give a parTrans for the first and a
            // three-slot presentation for the rest. Other counts add nothing.
            case 52:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            ISolidObject[] cs2 = c.getEmployeeObjects();
                            if (cs2 != null && (cs2.length == 2 || cs2.length == 4)) {
                                if (cs2.length == 2) {
                                    DiagramNode trans = addParTrans(child, builder.newPoint());
                                    objectsByKey.put(trans.modelId, cs2[0]);
                                    DiagramNode pres = addPresChild(child, builder.newPoint());
                                    objectsByKey.put(pres.modelId, cs2[1]);
                                } else if (cs2.length == 4) {
                                    DiagramNode trans = addParTrans(child, builder.newPoint());
                                    objectsByKey.put(trans.modelId, cs2[0]);
                                    DiagramNode pres1 = builder.newPoint();
                                    DiagramNode pres2 = builder.newPoint();
                                    DiagramNode pres3 = builder.newPoint();
                                    addPresChildren(child, new DiagramNode[]{pres1, pres2, pres3});
                                    objectsByKey.put(pres1.modelId, cs2[1]);
                                    objectsByKey.put(pres2.modelId, cs2[2]);
                                    objectsByKey.put(pres3.modelId, cs2[3]);
                                }
                            }
                        }
                    }
                }
                return;
            // Structure depends on the item's position in the list. Any item except the last with
            // exactly two assistants gets them as a two-slot presentation.
            case 53: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    ISolidObject[] asts = item.getAssistObjects();
                    if (asts != null && asts.length == 2 && i != len - 1) {
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2});
                        objectsByKey.put(pres1.modelId, asts[0]);
                        objectsByKey.put(pres2.modelId, asts[1]);
                    }
                    if (cs != null && cs.length > 0) {
                        // First item: every sub-object becomes a child with paragraph points. The
                        // first child, when it has two sub-objects, gets a two-slot presentation
                        // mapped to the item's own two assistants rather than to its sub-objects.
                        // The second child gets its single sub-object as a presentation slot.
                        if (i == 0) {
                            int count = cs.length;
                            for (int j = 0; j < count; j++) {
                                ISolidObject c = cs[j];
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, c);
                                addPresChain(c, child, child);
                                if (c != null) {
                                    ISolidObject[] cs2 = c.getEmployeeObjects();
                                    if (j == 0) {
                                        if (cs2 != null && cs2.length == 2) {
                                            DiagramNode pres1 = builder.newPoint();
                                            DiagramNode pres2 = builder.newPoint();
                                            addPresChildren(child, new DiagramNode[]{pres1, pres2});
                                            objectsByKey.put(pres1.modelId, asts[0]);
                                            objectsByKey.put(pres2.modelId, asts[1]);
                                        }
                                    } else if (j == 1 && (cs2 != null && cs2.length == 1)) {
                                        DiagramNode pres = addPresChild(child, builder.newPoint());
                                        objectsByKey.put(pres.modelId, cs2[0]);
                                    }
                                }
                            }
                            continue;
                        }
                        // Second item: every sub-object becomes a child with paragraph points.
                        if (i == 1) {
                            for (ISolidObject c : cs) {
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, c);
                                addPresChain(c, child, child);
                            }
                            continue;
                        }
                        // Third item: only a single sub-object becomes a child; items from the
                        // fourth on get nothing below them.
                        if (i == 2 && cs.length == 1) {
                            ISolidObject c = cs[0];
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                        }
                    }
                }
                return;
            }
            // A first item with exactly 18 assistants takes special paths. Any other item, or a
            // first item without them, expects a non-null sub-object array: a first entry becomes
            // a child and a second a presentation slot.
            case 54: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    ISolidObject[] asts = item.getAssistObjects();
                    if (i == 0 && asts != null && asts.length == 18) {
                        // With a child count other than two, the first sub-object becomes a child
                        // unless its shape type is 55, and all 18 assistants fill the item's
                        // presentation array.
                        if (len != 2) {
                            if (cs != null && cs.length > 0 && cs[0].getShapeType() != 55) {
                                ISolidObject c = cs[0];
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, c);
                                addPresChain(c, child, child);
                            }
                            // The array size matches the 18 assistants required above, so the loop
                            // fills every slot.
                            DiagramNode[] presNodes = new DiagramNode[18];
                            int count = asts.length;
                            for (int j = 0; j < count; j++) {
                                DiagramNode pres = builder.newPoint();
                                objectsByKey.put(pres.modelId, asts[j]);
                                presNodes[j] = pres;
                            }
                            addPresChildren(node, presNodes);
                            continue;
                        }
                        // With exactly two items, the first item's two sub-objects split: the
                        // first becomes a child and the second becomes the root's presentation
                        // slot, replacing any earlier root presentation. The 18 assistants again
                        // fill the item's array; other sub-object counts add nothing.
                        if (cs != null && cs.length == 2) {
                            ISolidObject c = cs[0];
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            DiagramNode rootPres = addPresChild(builder.root, builder.newPoint());
                            objectsByKey.put(rootPres.modelId, cs[1]);
                            DiagramNode[] presNodes = new DiagramNode[18];
                            int count = asts.length;
                            for (int j = 0; j < count; j++) {
                                DiagramNode pres = builder.newPoint();
                                objectsByKey.put(pres.modelId, asts[j]);
                                presNodes[j] = pres;
                            }
                            addPresChildren(node, presNodes);
                        }
                    } else if (cs.length > 0) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                        if (cs.length > 1) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[1]);
                        }
                    }
                }
                return;
            }
            // A single sub-object becomes a sibTrans on every item except the last. Three items
            // with one sub-object each give sibTrans points on the first two only.
            case 55: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && i != len - 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // Same rule as type 55.
            case 56: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && i != len - 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // Each sub-object becomes a child with paragraph points. A child with exactly one
            // sub-object of its own gets it as a parTrans if it is the first child and as a
            // sibTrans otherwise.
            case 57:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        int count = cs.length;
                        for (int i = 0; i < count; i++) {
                            ISolidObject c = cs[i];
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            ISolidObject[] cs2 = c.getEmployeeObjects();
                            if (cs2 != null && cs2.length == 1) {
                                if (i == 0) {
                                    DiagramNode trans = addParTrans(child, builder.newPoint());
                                    objectsByKey.put(trans.modelId, cs2[0]);
                                } else {
                                    DiagramNode sibling = addSibTrans(child, builder.newPoint());
                                    objectsByKey.put(sibling.modelId, cs2[0]);
                                }
                            }
                        }
                    }
                }
                return;
            // The item gets no paragraph points. The first sub-object always becomes the
            // presentation slot; with exactly two, the second also becomes a child with paragraph
            // points.
            case 58:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        if (cs.length == 2) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[1]);
                            addPresChain(cs[1], child, child);
                        }
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            // Same rule as type 55: a single sub-object becomes a sibTrans on every item but the
            // last.
            case 59:
            case 60:
            case 61: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && i != len - 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // More than seven shape-level assistants all become root presentation slots, one each;
            // seven or fewer are not mapped. For each item, with exactly two sub-objects the
            // second becomes a child, and the first always takes the sibTrans slot.
            case 62: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length > 7) {
                    int count = asts.length;
                    DiagramNode[] presNodes = new DiagramNode[count];
                    for (int i = 0; i < count; i++) {
                        DiagramNode pres = builder.newPoint();
                        objectsByKey.put(pres.modelId, asts[i]);
                        presNodes[i] = pres;
                    }
                    addPresChildren(builder.root, presNodes);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        if (cs.length == 2) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[1]);
                            addPresChain(cs[1], child, child);
                        }
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // Same as type 31.
            case 63: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // A single sub-object becomes a presentation slot only on middle items. With four
            // items, indexes 1 and 2 qualify; the first and last do not.
            case 64: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && i != 0 && i != len - 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // Same rule as type 55.
            case 65:
            case 67: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && i != len - 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // Same rule as type 55.
            case 66: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && i != len - 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // Exactly three shape-level assistants fill a three-slot root presentation; items form
            // a flat list with paragraph points.
            case 68: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 3) {
                    DiagramNode pres1 = builder.newPoint();
                    DiagramNode pres2 = builder.newPoint();
                    DiagramNode pres3 = builder.newPoint();
                    addPresChildren(builder.root, new DiagramNode[]{pres1, pres2, pres3});
                    objectsByKey.put(pres1.modelId, asts[0]);
                    objectsByKey.put(pres2.modelId, asts[1]);
                    objectsByKey.put(pres3.modelId, asts[2]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            }
            // Two sub-objects give a child for the first and a sibTrans for the second; any other
            // non-zero count turns the first into a sibTrans.
            case 69:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        if (cs.length == 2) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, cs[0]);
                            addPresChain(cs[0], child, child);
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[1]);
                        } else {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[0]);
                        }
                    }
                }
                return;
            // Same as type 32.
            case 70: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            }
            // Same as type 19, with a null check on the sub-object array.
            case 71:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            // A flat list with paragraph points.
            case 72:
            case 73:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            // A single sub-object becomes a sibTrans on every item, the last included, as long as
            // there is more than one item; a lone item gets none.
            case 74:
            case 75:
            case 76:
            case 77:
            case 79: {
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1 && len != 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            }
            // The single shape-level assistant becomes the first item's sibTrans, and only when
            // there are at least two items.
            case 78: {
                int len = children.length;
                ISolidObject[] assist = jalsaLioObject.getAssistObjects();
                for (int i = 0; i < len; i++) {
                    ISolidObject item = children[i];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    if (i == 0 && assist != null && assist.length == 1 && len != 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, assist[0]);
                    }
                }
                return;
            }
            // A single sub-object becomes a sibTrans on every item, with no position condition.
            case 80:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, cs[0]);
                    }
                }
                return;
            // A flat list with paragraph points.
            case 81:
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                }
                return;
            // Handled only for exactly one item, which gets no paragraph points. Each sub-object
            // becomes a child with them, and a child's single sub-object takes its sibTrans slot.
            case 82:
                if (children != null && children.length == 1) {
                    ISolidObject item = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            ISolidObject[] cs2 = c.getEmployeeObjects();
                            if (cs2 != null && cs2.length == 1) {
                                DiagramNode sibling = addSibTrans(child, builder.newPoint());
                                objectsByKey.put(sibling.modelId, cs2[0]);
                            }
                        }
                        return;
                    }
                }
                return;
            // Only the first item is used; any further items are ignored. Each of its sub-objects
            // becomes a child, with the connector from getConnector, when one is found, as its
            // parTrans.
            case 83:
            case 84:
                if (children != null && children.length > 0) {
                    ISolidObject item = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            ISolidObject connector = JalsaLioLayout2.getConnector(jalsaLioObject, c);
                            if (connector != null) {
                                DiagramNode trans = addParTrans(child, builder.newPoint());
                                objectsByKey.put(trans.modelId, connector);
                            }
                        }
                        return;
                    }
                }
                return;
            // Only the first item is used; its sub-objects become children with paragraph points.
            case 85:
                if (children != null && children.length > 0) {
                    ISolidObject item = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                        }
                        return;
                    }
                }
                return;
            // Items, and a single sub-object child under each, both get paragraph points. Two
            // shape-level assistants are added as the root's two-slot presentation after the
            // items.
            case 86: {
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode child = appendChild(node, builder.newPoint());
                        objectsByKey.put(child.modelId, cs[0]);
                        addPresChain(cs[0], child, child);
                    }
                }
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 2) {
                    DiagramNode pres1 = builder.newPoint();
                    DiagramNode pres2 = builder.newPoint();
                    addPresChildren(builder.root, new DiagramNode[]{pres1, pres2});
                    objectsByKey.put(pres1.modelId, asts[0]);
                    objectsByKey.put(pres2.modelId, asts[1]);
                }
                return;
            }
            // Only a single item is handled. Its sub-objects become children without paragraph
            // points but with their connector as parTrans. Their own sub-objects become
            // grandchildren with paragraph points and their own connector as parTrans.
            case 87:
                if (children != null && children.length == 1) {
                    ISolidObject item = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            ISolidObject connector = JalsaLioLayout2.getConnector(jalsaLioObject, c);
                            if (connector != null) {
                                DiagramNode trans = addParTrans(child, builder.newPoint());
                                objectsByKey.put(trans.modelId, connector);
                            }
                            ISolidObject[] ccs = c.getEmployeeObjects();
                            if (ccs != null && ccs.length > 0) {
                                for (ISolidObject cc : ccs) {
                                    DiagramNode grandChild = appendChild(child, builder.newPoint());
                                    objectsByKey.put(grandChild.modelId, cc);
                                    addPresChain(cc, grandChild, grandChild);
                                    ISolidObject ccConnector = JalsaLioLayout2.getConnector(jalsaLioObject, cc);
                                    if (ccConnector != null) {
                                        DiagramNode trans = addParTrans(grandChild, builder.newPoint());
                                        objectsByKey.put(trans.modelId, ccConnector);
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
                return;
            // Hierarchy types. Each item gets paragraph points, a connector parTrans found with
            // the first flag true, its duty object as sibTrans and two assistants as a two-slot
            // presentation. addEmployeeSubtree then repeats this for every level below.
            case 88:
            case 89:
            case 90:
            case 94:
                if (children != null && children.length > 0) {
                    for (int i = 0; i < children.length; i++) {
                        ISolidObject item = children[i];
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject connector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, item, true, false);
                        if (connector != null) {
                            DiagramNode trans = addParTrans(node, builder.newPoint());
                            objectsByKey.put(trans.modelId, connector);
                        }
                        if (item.getDutyObject() != null) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, item.getDutyObject());
                        }
                        ISolidObject[] asts = item.getAssistObjects();
                        if (asts != null && asts.length == 2) {
                            DiagramNode pres1 = builder.newPoint();
                            DiagramNode pres2 = builder.newPoint();
                            addPresChildren(node, new DiagramNode[]{pres1, pres2});
                            objectsByKey.put(pres1.modelId, asts[0]);
                            objectsByKey.put(pres2.modelId, asts[1]);
                        }
                        addEmployeeSubtree(item, node);
                    }
                    return;
                }
                return;
            // A parTrans point mapped to the item itself is added first. The first assistant, when
            // there is any, becomes the presentation slot, and addAssistantTree builds the levels
            // below.
            case 91:
            case 92:
            case 96:
                if (children != null && children.length > 0) {
                    for (int i = 0; i < children.length; i++) {
                        ISolidObject item = children[i];
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        DiagramNode trans = addParTrans(node, builder.newPoint());
                        objectsByKey.put(trans.modelId, item);
                        addPresChain(item, node, node);
                        if (item.getAssistObjects() != null && item.getAssistObjects().length > 0) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, item.getAssistObjects()[0]);
                        }
                        addAssistantTree(item, node);
                    }
                    return;
                }
                return;
            // Paragraph points first, then a parTrans mapped to the item itself, then
            // addEmployeeOnlyTree for all lower levels.
            case 93:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        DiagramNode trans = addParTrans(node, builder.newPoint());
                        objectsByKey.put(trans.modelId, item);
                        addEmployeeOnlyTree(item, node);
                    }
                    return;
                }
                return;
            // Only a single item is handled, and it gets no paragraph points. Each sub-object
            // becomes a child with paragraph points and a connector parTrans, and
            // addEmployeePlainTree adds the levels below it.
            case 95:
                if (children != null && children.length == 1) {
                    ISolidObject item = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                            ISolidObject connector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, c, true, false);
                            if (connector != null) {
                                DiagramNode trans = addParTrans(child, builder.newPoint());
                                objectsByKey.put(trans.modelId, connector);
                            }
                            addEmployeePlainTree(c, child);
                        }
                        return;
                    }
                }
                return;
            // Same steps as type 93, using addEmployeePlainTree, whose body matches
            // addEmployeeOnlyTree.
            case 97:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        DiagramNode trans = addParTrans(node, builder.newPoint());
                        objectsByKey.put(trans.modelId, item);
                        addEmployeePlainTree(item, node);
                    }
                    return;
                }
                return;
            // Only exactly two items are handled. Both get paragraph points, and each of their
            // sub-objects becomes a child with them.
            case 98:
                if (children != null && children.length == 2) {
                    ISolidObject o = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, o);
                    addPresChain(o, node, node);
                    ISolidObject[] cs = o.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                        }
                    }
                    ISolidObject second = children[1];
                    DiagramNode secondNode = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(secondNode.modelId, second);
                    addPresChain(second, secondNode, secondNode);
                    ISolidObject[] cs2 = second.getEmployeeObjects();
                    if (cs2 != null && cs2.length > 0) {
                        for (ISolidObject c : cs2) {
                            DiagramNode child = appendChild(secondNode, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                        }
                        return;
                    }
                }
                return;
            // Only the first item is used, so the array must be non-empty. The item and each of
            // its sub-objects are mapped three times: to their own node, to a sibTrans point and
            // to a parTrans point.
            case 99:
                if (children != null) {
                    ISolidObject item = children[0];
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    DiagramNode sibling = addSibTrans(node, builder.newPoint());
                    objectsByKey.put(sibling.modelId, item);
                    DiagramNode trans = addParTrans(node, builder.newPoint());
                    objectsByKey.put(trans.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length > 0) {
                        for (ISolidObject c : cs) {
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            DiagramNode childSibling = addSibTrans(child, builder.newPoint());
                            objectsByKey.put(childSibling.modelId, c);
                            DiagramNode childTrans = addParTrans(child, builder.newPoint());
                            objectsByKey.put(childTrans.modelId, c);
                            addPresChain(c, child, child);
                        }
                        return;
                    }
                }
                return;
            // Each item with sub-objects maps the second one to its sibTrans slot and the first to
            // its presentation slot.
            case 100:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 0) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[1]);
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                    return;
                }
                return;
            // Two shape-level assistants fill the root's two-slot presentation. Items and their
            // sub-objects get no paragraph points; each one is mapped to its node, a sibTrans and
            // a parTrans.
            case 101:
                if (children != null && children.length > 0) {
                    ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                    if (asts != null && asts.length == 2) {
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(builder.root, new DiagramNode[]{pres1, pres2});
                        objectsByKey.put(pres1.modelId, asts[0]);
                        objectsByKey.put(pres2.modelId, asts[1]);
                    }
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, item);
                        DiagramNode trans = addParTrans(node, builder.newPoint());
                        objectsByKey.put(trans.modelId, item);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 0) {
                            for (ISolidObject c : cs) {
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, c);
                                DiagramNode childSibling = addSibTrans(child, builder.newPoint());
                                objectsByKey.put(childSibling.modelId, c);
                                DiagramNode childTrans = addParTrans(child, builder.newPoint());
                                objectsByKey.put(childTrans.modelId, c);
                            }
                        }
                    }
                    return;
                }
                return;
            // A flat list with paragraph points, then four shape-level assistants as the root's
            // four-slot presentation.
            case 102:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                    }
                    ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                    if (asts != null && asts.length == 4) {
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        DiagramNode pres3 = builder.newPoint();
                        DiagramNode pres4 = builder.newPoint();
                        addPresChildren(builder.root, new DiagramNode[]{pres1, pres2, pres3, pres4});
                        objectsByKey.put(pres1.modelId, asts[0]);
                        objectsByKey.put(pres2.modelId, asts[1]);
                        objectsByKey.put(pres3.modelId, asts[2]);
                        objectsByKey.put(pres4.modelId, asts[3]);
                    }
                    return;
                }
                return;
            // Leaves the switch; the shared tail after it builds this type.
            case 103:
                break;
            // Same as type 31.
            case 104: {
                ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                if (asts != null && asts.length == 1) {
                    DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                    objectsByKey.put(pres.modelId, asts[0]);
                }
                for (ISolidObject item : children) {
                    DiagramNode node = appendChild(builder.root, builder.newPoint());
                    objectsByKey.put(node.modelId, item);
                    addPresChain(item, node, node);
                    ISolidObject[] cs = item.getEmployeeObjects();
                    if (cs != null && cs.length == 1) {
                        DiagramNode pres = addPresChild(node, builder.newPoint());
                        objectsByKey.put(pres.modelId, cs[0]);
                    }
                }
                return;
            }
            // Every sub-object becomes a child with paragraph points and a parTrans point mapped
            // to the sub-object itself.
            case 105:
            case 107:
            case 111:
            case 112:
            case 113:
            case 114:
            case 116:
            case 117:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 0) {
                            for (ISolidObject c : cs) {
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, c);
                                addPresChain(c, child, child);
                                DiagramNode trans = addParTrans(child, builder.newPoint());
                                objectsByKey.put(trans.modelId, c);
                            }
                        }
                    }
                    return;
                }
                return;
            // As for type 105, but the extra point mapped to each sub-object is a sibTrans.
            case 106:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 0) {
                            for (ISolidObject c : cs) {
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, c);
                                addPresChain(c, child, child);
                                DiagramNode sibling = addSibTrans(child, builder.newPoint());
                                objectsByKey.put(sibling.modelId, c);
                            }
                        }
                    }
                    return;
                }
                return;
            // A shape-level assistant goes on the root. Each item gets a parTrans mapped to itself
            // and paragraph points. With two or more sub-objects only the second becomes a child;
            // the first is not mapped.
            case 108:
                if (children != null && children.length > 0) {
                    ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                    if (asts != null && asts.length == 1) {
                        DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                        objectsByKey.put(pres.modelId, asts[0]);
                    }
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        DiagramNode trans = addParTrans(node, builder.newPoint());
                        objectsByKey.put(trans.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 1) {
                            ISolidObject c = cs[1];
                            DiagramNode child = appendChild(node, builder.newPoint());
                            objectsByKey.put(child.modelId, c);
                            addPresChain(c, child, child);
                        }
                    }
                    return;
                }
                return;
            // A three-slot presentation is created on every item, even without sub-objects, and
            // the first three sub-objects fill it in order. Slots left empty have no objectsByKey
            // entry, so the writers that look up an object skip them.
            case 109:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        DiagramNode pres3 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2, pres3});
                        if (cs != null && cs.length > 0) {
                            int count = cs.length;
                            for (int i = 0; i < count; i++) {
                                ISolidObject c = cs[i];
                                if (i == 0) {
                                    objectsByKey.put(pres1.modelId, c);
                                }
                                if (i == 1) {
                                    objectsByKey.put(pres2.modelId, c);
                                }
                                if (i == 2) {
                                    objectsByKey.put(pres3.modelId, c);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            // Items get paragraph points and a single sub-object as presentation slot; the order
            // of the items depends on layout direction.
            case 110:
                if (children != null && children.length > 0) {
                    ISolidObject[] ordered;
                    if (!jalsaLioObject.isLayoutFromLeftToRight()) {
                        // 从右向左时保留首个节点，其余倒序
                        int len = children.length;
                        ordered = new ISolidObject[len];
                        ordered[0] = children[0];
                        int index = 1;
                        // Example: [A, B, C, D] becomes [A, D, C, B].
                        for (int from = len - 1; from > 0; from--) {
                            ordered[index++] = children[from];
                        }
                    } else {
                        ordered = children;
                    }
                    int len = ordered.length;
                    for (int i = 0; i < len; i++) {
                        ISolidObject item = ordered[i];
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length == 1) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                    return;
                }
                return;
            // A shape-level assistant on the root, then a flat list with paragraph points.
            case 115:
                if (children != null && children.length > 0) {
                    ISolidObject[] asts = jalsaLioObject.getAssistObjects();
                    if (asts != null && asts.length == 1) {
                        DiagramNode pres = addPresChild(builder.root, builder.newPoint());
                        objectsByKey.put(pres.modelId, asts[0]);
                    }
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                    }
                    return;
                }
                return;
            // A single sub-object becomes the sibTrans of the first item and the presentation slot
            // of every later item.
            case 118:
                if (children != null && children.length > 0) {
                    int len = children.length;
                    for (int i = 0; i < len; i++) {
                        ISolidObject item = children[i];
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length == 1) {
                            if (i == 0) {
                                DiagramNode sibling = addSibTrans(node, builder.newPoint());
                                objectsByKey.put(sibling.modelId, cs[0]);
                            } else {
                                DiagramNode pres = addPresChild(node, builder.newPoint());
                                objectsByKey.put(pres.modelId, cs[0]);
                            }
                        }
                    }
                    return;
                }
                return;
            // With two or more sub-objects, the second takes the sibTrans slot and the first the
            // presentation slot.
            case 119:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 1) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[1]);
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                    return;
                }
                return;
            // Three presentation slots are always created. Sub-objects 0 to 2 fill them, and
            // sub-object 3, if present, becomes a child with paragraph points; later entries are
            // ignored.
            case 120:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        DiagramNode pres3 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2, pres3});
                        if (cs != null && cs.length > 0) {
                            int count = cs.length;
                            for (int i = 0; i < count; i++) {
                                ISolidObject c = cs[i];
                                if (i == 3) {
                                    DiagramNode child = appendChild(node, builder.newPoint());
                                    objectsByKey.put(child.modelId, c);
                                    addPresChain(c, child, child);
                                }
                                if (i == 0) {
                                    objectsByKey.put(pres1.modelId, c);
                                }
                                if (i == 1) {
                                    objectsByKey.put(pres2.modelId, c);
                                }
                                if (i == 2) {
                                    objectsByKey.put(pres3.modelId, c);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            // A single sub-object is mapped to both the sibTrans slot and the presentation slot.
            // This case ends with break, so the shared tail after the switch also runs and appends
            // a second node for every item.
            case 121:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length == 1) {
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[0]);
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                }
                break;
            // The item is mapped to its node and to a sibTrans point. Two presentation slots are
            // always created for the first two sub-objects; a third becomes a child with paragraph
            // points and a sibTrans mapped to itself.
            case 122:
            case 131:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2});
                        if (cs != null && cs.length > 0) {
                            int count = cs.length;
                            for (int i = 0; i < count; i++) {
                                ISolidObject c = cs[i];
                                if (i == 2) {
                                    DiagramNode child = appendChild(node, builder.newPoint());
                                    objectsByKey.put(child.modelId, c);
                                    addPresChain(c, child, child);
                                    DiagramNode childSibling = addSibTrans(child, builder.newPoint());
                                    objectsByKey.put(childSibling.modelId, c);
                                }
                                if (i == 0) {
                                    objectsByKey.put(pres1.modelId, c);
                                } else if (i == 1) {
                                    objectsByKey.put(pres2.modelId, c);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            // A single sub-object becomes the presentation slot.
            case 123:
            case 124:
            case 125:
            case 126:
            case 129:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length == 1) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                    return;
                }
                return;
            // The item is mapped to its node and to a sibTrans point. The first sub-object becomes
            // the presentation slot and a second becomes a child with paragraph points.
            case 127:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        DiagramNode sibling = addSibTrans(node, builder.newPoint());
                        objectsByKey.put(sibling.modelId, item);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null) {
                            if (cs.length > 0) {
                                DiagramNode pres = addPresChild(node, builder.newPoint());
                                objectsByKey.put(pres.modelId, cs[0]);
                            }
                            if (cs.length > 1) {
                                DiagramNode child = appendChild(node, builder.newPoint());
                                objectsByKey.put(child.modelId, cs[1]);
                                addPresChain(cs[1], child, child);
                            }
                        }
                    }
                    return;
                }
                return;
            // The first of any sub-objects becomes the presentation slot; the rest are ignored.
            case 128:
            case 132:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 0) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                    return;
                }
                return;
            // Two presentation slots are always created. The first two sub-objects fill them and a
            // third takes the sibTrans slot.
            case 130:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        DiagramNode pres1 = builder.newPoint();
                        DiagramNode pres2 = builder.newPoint();
                        addPresChildren(node, new DiagramNode[]{pres1, pres2});
                        if (cs != null && cs.length > 0) {
                            objectsByKey.put(pres1.modelId, cs[0]);
                            if (cs.length > 1) {
                                objectsByKey.put(pres2.modelId, cs[1]);
                            }
                            if (cs.length > 2) {
                                DiagramNode sibling = addSibTrans(node, builder.newPoint());
                                objectsByKey.put(sibling.modelId, cs[2]);
                            }
                        }
                    }
                    return;
                }
                return;
            // Same as type 128.
            case 133:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 0) {
                            DiagramNode pres = addPresChild(node, builder.newPoint());
                            objectsByKey.put(pres.modelId, cs[0]);
                        }
                    }
                    return;
                }
                return;
            // Only with more than two sub-objects: the first two fill a two-slot presentation and
            // the third takes the sibTrans slot.
            case 134:
                if (children != null && children.length > 0) {
                    for (ISolidObject item : children) {
                        DiagramNode node = appendChild(builder.root, builder.newPoint());
                        objectsByKey.put(node.modelId, item);
                        addPresChain(item, node, node);
                        ISolidObject[] cs = item.getEmployeeObjects();
                        if (cs != null && cs.length > 2) {
                            DiagramNode pres1 = builder.newPoint();
                            DiagramNode pres2 = builder.newPoint();
                            addPresChildren(node, new DiagramNode[]{pres1, pres2});
                            objectsByKey.put(pres1.modelId, cs[0]);
                            objectsByKey.put(pres2.modelId, cs[1]);
                            DiagramNode sibling = addSibTrans(node, builder.newPoint());
                            objectsByKey.put(sibling.modelId, cs[2]);
                        }
                    }
                    return;
                }
                return;
            // Unlisted type codes leave the tree with only its root.
            default:
                return;
        }
        // 类型 103 与 121 继续执行以下通用结构
        if (children != null && children.length > 0) {
            // Each item gets paragraph points, and a single sub-object becomes its presentation
            // slot. For type 121 these nodes follow the ones its own case already added.
            for (ISolidObject item : children) {
                DiagramNode node = appendChild(builder.root, builder.newPoint());
                objectsByKey.put(node.modelId, item);
                addPresChain(item, node, node);
                ISolidObject[] cs = item.getEmployeeObjects();
                if (cs != null && cs.length == 1) {
                    DiagramNode pres = addPresChild(node, builder.newPoint());
                    objectsByKey.put(pres.modelId, cs[0]);
                }
            }
            return;
        }
    }

    /**
     * Recursively adds every lower level of a hierarchy. Each sub-object becomes a child with
     * paragraph points, a connector parTrans, a duty sibTrans and a two-slot assistant
     * presentation where present, then the method descends into it. The recursion stops at objects
     * whose sub-object array is null or empty.
     */
    private void addEmployeeSubtree(ISolidObject e, DiagramNode parentNode) {
        ISolidObject[] cs = e.getEmployeeObjects();
        if (cs != null && cs.length > 0) {
            for (ISolidObject c : cs) {

                // The point is typed before it is appended, so objects of node type 3 go in as
                // asst points.
                DiagramNode n = builder.newPoint();
                if (c.getNodeType() == 3 && c.getNodeType() == 3) {
                    n.type = "asst";
                }

                DiagramNode aChild = appendChild(parentNode, n);
                objectsByKey.put(aChild.modelId, c);
                addPresChain(c, aChild, aChild);

                ISolidObject aC = JalsaLioLayout2.findChildByTarget(jalsaLioObject, c, true, false);
                if (aC != null) {
                    DiagramNode trans = addParTrans(aChild, builder.newPoint());
                    objectsByKey.put(trans.modelId, aC);
                }

                if (c.getDutyObject() != null) {
                    DiagramNode aSibling = addSibTrans(aChild, builder.newPoint());
                    objectsByKey.put(aSibling.modelId, c.getDutyObject());
                }

                ISolidObject[] asts = c.getAssistObjects();
                if (asts != null && asts.length == 2) {
                    DiagramNode aChild1 = builder.newPoint();
                    DiagramNode aChild2 = builder.newPoint();
                    addPresChildren(aChild, new DiagramNode[] { aChild1, aChild2 });
                    objectsByKey.put(aChild1.modelId, asts[0]);
                    objectsByKey.put(aChild2.modelId, asts[1]);

                    // Fallback: when the sub-object itself has no connector, the connector
                    // targeting its first assistant fills the parTrans slot instead.
                    if (aC == null) {
                        ISolidObject assistConnector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, asts[0], true, false);
                        if (assistConnector != null) {
                            DiagramNode trans = addParTrans(aChild, builder.newPoint());
                            objectsByKey.put(trans.modelId, assistConnector);
                        }
                    }
                }

                addEmployeeSubtree(c, aChild);
            }
            return;
        }
    }

    /**
     * Recursive builder for types 91, 92 and 96. Each sub-object becomes a child with paragraph
     * points and a connector parTrans, and its first assistant becomes its presentation slot. The
     * assistant's connector is used when the sub-object has none.
     */
    private void addAssistantTree(ISolidObject e, DiagramNode parentNode) {
        ISolidObject[] cs = e.getEmployeeObjects();
        if (cs != null && cs.length > 0) {
            for (int i = 0; i < cs.length; i++) {
                DiagramNode aChild = appendChild(parentNode, builder.newPoint());
                objectsByKey.put(aChild.modelId, cs[i]);
                addPresChain(cs[i], aChild, aChild);

                ISolidObject connector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, cs[i], true, false);
                if (connector != null) {
                    DiagramNode trans = addParTrans(aChild, builder.newPoint());
                    objectsByKey.put(trans.modelId, connector);
                }

                if (cs[i].getAssistObjects() != null && cs[i].getAssistObjects().length > 0) {
                    DiagramNode aChild1 = addPresChild(aChild, builder.newPoint());
                    objectsByKey.put(aChild1.modelId, cs[i].getAssistObjects()[0]);

                    if (connector == null) {
                        ISolidObject assistConnector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, cs[i].getAssistObjects()[0], true, false);
                        if (assistConnector != null) {
                            DiagramNode trans = addParTrans(aChild, builder.newPoint());
                            objectsByKey.put(trans.modelId, assistConnector);
                        }
                    }
                }

                // Descends only into sub-objects with a non-null sub-object array; the callee also
                // returns at once on an empty one.
                if (cs[i].getEmployeeObjects() != null) {
                    addAssistantTree(cs[i], aChild);
                }
            }
            return;
        }
    }

    /**
     * Recursive builder used by type 93. Every descendant becomes a child with paragraph points
     * and, when findChildByTarget finds one, a connector parTrans; assistants and duty objects are
     * not visited.
     */
    private void addEmployeeOnlyTree(ISolidObject e, DiagramNode parentNode) {
        ISolidObject[] cs = e.getEmployeeObjects();
        if (cs != null && cs.length > 0) {
            for (int i = 0; i < cs.length; i++) {
                DiagramNode aChild = appendChild(parentNode, builder.newPoint());
                objectsByKey.put(aChild.modelId, cs[i]);
                addPresChain(cs[i], aChild, aChild);

                ISolidObject connector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, cs[i], true, false);
                if (connector != null) {
                    DiagramNode trans = addParTrans(aChild, builder.newPoint());
                    objectsByKey.put(trans.modelId, connector);
                }

                if (cs[i].getEmployeeObjects() != null) {
                    addEmployeeOnlyTree(cs[i], aChild);
                }
            }
            return;
        }
    }

    /**
     * Same walk as addEmployeeOnlyTree, used by types 95 and 97.
     */
    private void addEmployeePlainTree(ISolidObject e, DiagramNode parentNode) {
        ISolidObject[] cs = e.getEmployeeObjects();
        if (cs != null && cs.length > 0) {
            for (int i = 0; i < cs.length; i++) {
                DiagramNode aChild = appendChild(parentNode, builder.newPoint());
                objectsByKey.put(aChild.modelId, cs[i]);
                addPresChain(cs[i], aChild, aChild);

                ISolidObject connector = JalsaLioLayout2.findChildByTarget(jalsaLioObject, cs[i], true, false);
                if (connector != null) {
                    DiagramNode trans = addParTrans(aChild, builder.newPoint());
                    objectsByKey.put(trans.modelId, connector);
                }

                if (cs[i].getEmployeeObjects() != null) {
                    addEmployeePlainTree(cs[i], aChild);
                }
            }
            return;
        }
    }

    /**
     * Recursive builder for the levels under a type-4 item: each sub-object becomes a child, and a
     * single assistant becomes its presentation slot.
     */
    private void addSingleAssistTree(ISolidObject e, DiagramNode parentNode) {
        ISolidObject[] cs = e.getEmployeeObjects();
        if (cs != null && cs.length > 0) {
            for (int i = 0; i < cs.length; i++) {
                DiagramNode aChild = appendChild(parentNode, builder.newPoint());
                objectsByKey.put(aChild.modelId, cs[i]);

                // Paragraph points are added for any layout type except 4.
                if (jalsaLioType != 4)
                    addPresChain(cs[i], aChild, aChild);

                if (cs[i].getAssistObjects() != null && cs[i].getAssistObjects().length == 1) {
                    DiagramNode aChild1 = addPresChild(aChild, builder.newPoint());
                    objectsByKey.put(aChild1.modelId, cs[i].getAssistObjects()[0]);
                }

                if (cs[i].getEmployeeObjects() != null) {
                    addSingleAssistTree(cs[i], aChild);
                }
            }
            return;
        }
    }

    /** 按段落级别为形状中的多行文本建立子节点 */
    private void addPresChain(ISolidObject element, DiagramNode node, DiagramNode root) {
        // Objects without data get no paragraph points.
        JalsaLioData datas = (JalsaLioData) element.getDataByPointer();
        if (datas == null)
            return;

        RowSpanElement range = datas.getContent();
        DocumentModel cell = datas.getDocument().getBinder();
        // The row range is half-open: the loop below runs from the row after the start up to, but
        // not including, the end row.
        int fmlRowStart = range.getStartRow(cell);
        int frowEnd = range.getEndRow(cell);
        // A range of one row has no further paragraphs. Start 10 and end 11 return here; start 10
        // and end 12 process row 11.
        if (frowEnd - fmlRowStart <= 1)
            return;

        CellFormat formule = cell.getEditor();
        DoorData fles = range.getSheet();
        int rowidx = 0;

        // The first row's paragraph level sets the starting node's level, with negative values
        // clamped to 0. If the first row has no attributes, no paragraph points are added at all.
        Object[] attrs = fles.getAllAsArray(fmlRowStart);
        if (attrs != null && attrs[0] != null) {
            int level = formule.getLevelF((FtRangeAttr) attrs[0]);
            if (level > 0)
                node.level = level;
            else
                node.level = 0;

            // p0 walks paragraph by paragraph. Each row with attributes moves it to the end offset
            // of the paragraph at p0, and that offset is stored as the new point's timestamp,
            // which writeTextBody uses to find the paragraph.
            long p0 = datas.getStartOffset();

            for (int i = fmlRowStart + 1; i < frowEnd; i++) {
                Object[] rowAttrs = fles.getAllAsArray(i);
                if (rowAttrs != null && rowAttrs[0] != null) {
                    FtRangeAttr attr = (FtRangeAttr) rowAttrs[0];
                    p0 = cell.getParagraphElement(p0).getEndOffset(cell);

                    int lvl = formule.getLevelF(attr);
                    // Rows at level 0 or below still advance p0 but create no point.
                    if (lvl > 0) {
                        // 父节点级别必须比当前行小1
                        DiagramNode owner;
                        // The last point created is tried first; otherwise the owner chain is
                        // searched. For example, after a level-3 row, a level-2 row attaches to
                        // the nearest ancestor at level 1.
                        if (node.level + 1 == lvl) {
                            owner = node;
                        } else {
                            owner = findAncestorAtLevel(node, lvl);
                        }
                        // A level jump with no fitting ancestor, such as a level-3 row right after
                        // a level-1 row, ends the method, so later rows get no points.
                        if (owner == null) {
                            return;
                        }

                        // Paragraph points map to the same source object as the node they grow
                        // from.
                        DiagramNode aChild = appendChild(owner, builder.newPoint());
                        objectsByKey.put(aChild.modelId, element);
                        aChild.level = lvl;
                        rowidx++;
                        aChild.index = rowidx;
                        aChild.root = root;
                        aChild.timestamp = p0;
                        // Each row number is stored twice: as an attribute of the previous point
                        // and as a property of the new one. Rows 11 and 12 at levels 1 and 2 give
                        // the item (0, 11), the first point (11, 12) and the second (12, 0) when
                        // writeTextBody reads them.
                        putAttributeValue(node, Integer.toString(i));
                        // The new point becomes the reference for the next row's level comparison.
                        node = aChild;
                        putPropertyValue(aChild, Integer.toString(i));
                    }
                }
            }
            return;
        }
    }

    /**
     * 向上搜索 node->owner->owner...
     *
     * @param node
     *            当前节点
     * @param level
     *            当前处理的行的级别
     */
    private DiagramNode findAncestorAtLevel(DiagramNode node, int level) {
        // Checks owners only, never the given node itself. Returns null once the chain runs out
        // without an owner whose level is one below the requested level.
        if (node == null)
            return null;
        DiagramNode owner = node.owner;

        if (owner == null)
            return null;

        if (owner.level + 1 == level)
            return owner;

        return findAncestorAtLevel(owner, level);
    }

    /** 递归写出各节点的 dgm:prSet、spPr 与文本 */
    private void writePresPoints(DiagramNode node, int depth) {
        // Per point, the order is presentation attributes, transform and style, text body, then
        // extensions. After that the next, sibTrans (parent) and parTrans (previous) points are
        // visited at the same depth, then presentation children and appended items one level
        // deeper.
        if (node == null)
            return;

        writePresAttributes(node.prSet, node, depth);
        writeTransform(node);
        writeTextBody(node);
        writeNodeExtensions(node);

        // The next point stays at the same depth; when it is a presentation point its id is
        // recorded under the source object's column number.
        if (node.next != null) {
            ISolidObject child = (ISolidObject) objectsByKey.get(node.modelId);
            if (child != null) {
                if (presIdMap == null)
                    presIdMap = new HashMap<>();
                if (node.next.type == "pres")
                    presIdMap.put(child.getColumnNumber(), node.next.modelId);
            }
            writePresPoints(node.next, depth);
        }

        // sibTrans points are not passed to writePresPoints themselves, so they get only
        // transform, shape and text here, with no prSet attributes or extensions.
        if (node.parent != null) {
            writeTransform(node.parent);
            writeShape(node.parent);
            writeTextBody(node.parent);
        }

        // The sibTrans point's next point is walked at the current depth.
        if (node.parent != null && node.parent.next != null) {
            ISolidObject child = (ISolidObject) objectsByKey.get(node.parent.modelId);
            if (child != null) {
                if (presIdMap == null)
                    presIdMap = new HashMap<>();
                if (node.next.type == "pres")
                    presIdMap.put(child.getColumnNumber(), node.parent.next.modelId);
            }
            writePresPoints(node.parent.next, depth);
        }

        // parTrans points get only transform and shape here, no text.
        if (node.previous != null) {
            writeTransform(node.previous);
            writeShape(node.previous);
        }
        if (node.previous != null && node.previous.next != null) {
            ISolidObject child = (ISolidObject) objectsByKey.get(node.previous.modelId);
            if (child != null) {
                if (presIdMap == null)
                    presIdMap = new HashMap<>();
                if (node.next.type == "pres")
                    presIdMap.put(child.getColumnNumber(), node.previous.next.modelId);
            }
            writePresPoints(node.previous.next, depth);
        }

        // Presentation children without a next point record their own id for their column. Those
        // with one are recorded when their own visit handles next.
        if (node.children != null && node.children.length > 0) {
            for (DiagramNode a : node.children) {
                // 添加未处理的pres元素
                if ("pres".equals(a.type) && a.next == null) {
                    ISolidObject child = (ISolidObject) objectsByKey.get(a.modelId);
                    if (child != null) {
                        if (presIdMap == null)
                            presIdMap = new HashMap<>();
                        if (a.type == "pres")
                            presIdMap.put(child.getColumnNumber(), a.modelId);
                    }
                }
                writePresPoints(a, depth + 1);
            }
        }

        // Appended items come last, one level deeper, so a child's elements are written after its
        // parent's.
        if (node.items != null && node.items.size() > 0) {
            for (DiagramNode a : (ArrayList<DiagramNode>) node.items) {
                writePresPoints(a, depth + 1);
            }
            return;
        }
    }

    /** 写出 dgm:prSet 的属性
     *  @param depth 节点深度，0为首层
     **/
    private void writePresAttributes(Element prSet, DiagramNode n, int depth) {
        // A null prSet means the point has no presentation element, so nothing is written.
        if (prSet == null)
            return;
        String typeId = n.type;

        // The doc point carries the diagram-wide layout, quick style and color ids.
        if ("doc".equals(typeId)) {
            prSet.addAttribute("loCatId", this.quickStyleName);

            int jalsaLio_Style = jalsaLioObject.getJalsaLio_Style();
            String qsTypeId = "simple1";
            // The quick style id is found by linear search over the parallel id and name tables;
            // an unmatched style keeps simple1.
            for (int i = 0, j = ColorNames.QUICK_STYLE_IDS.length; i < j; i++) {
                if (ColorNames.QUICK_STYLE_IDS[i] == jalsaLio_Style) {
                    qsTypeId = ColorNames.QUICK_STYLE_NAMES[i];
                    break;
                }
            }

            prSet.addAttribute("qsTypeId", "urn:microsoft.com/office/officeart/2005/8/quickstyle/" + qsTypeId);
            // The category drops the id's last character, so simple1 gives simple.
            prSet.addAttribute("qsCatId", qsTypeId.substring(0, qsTypeId.length() - 1));

            // The color id lookup works the same way, with accent1_2 as default.
            int jalsaLio_ColorType = jalsaLioObject.getJalsaLio_ColorType();
            String csTypeId = "accent1_2";
            for (int i = 0, j = ColorNames.COLOR_TYPE_IDS.length; i < j; i++) {
                if (ColorNames.COLOR_TYPE_IDS[i] == jalsaLio_ColorType) {
                    csTypeId = ColorNames.COLOR_TYPE_NAMES[i];
                    break;
                }
            }

            prSet.addAttribute("csTypeId", "urn:microsoft.com/office/officeart/2005/8/colors/" + csTypeId);
            // Ids with an underscore give mainScheme when they start with accent0 and otherwise
            // the part before the underscore, so accent1_2 gives accent1. Ids without an
            // underscore give colorful.
            if (csTypeId.indexOf("_") != -1) {
                if (csTypeId.startsWith("accent0"))
                    prSet.addAttribute("csCatId", "mainScheme");
                else
                    prSet.addAttribute("csCatId", csTypeId.substring(0, csTypeId.indexOf("_")));
            } else
                prSet.addAttribute("csCatId", "colorful");

            prSet.addAttribute("phldr", "1");// 使用占位符
            return;
        }

        if ("pres".equals(typeId)) {
            // presAssocID links the presentation point to the point it was created for, whose id
            // addPresChild or addPresChildren stored in text; an existing value is kept.
            if (n.text != null && prSet.attribute("presAssocID") == null)
                prSet.addAttribute("presAssocID", n.text);

            // The reversed direction is added only at depth 0, for right-to-left layouts, and only
            // when the prSet arrived without presName; the check runs before presName is set
            // below.
            if (depth == 0 && !jalsaLioObject.isLayoutFromLeftToRight() && prSet.attribute("presName") == null) {
                prSet.addElement(new QName("presLayoutVars", dgmNamespace)).addElement(new QName("dir", dgmNamespace))
                        .addAttribute("val", "rev");
            }

            // Type 1 is the only type that also names deeper points.
            if (jalsaLioType == 1) {
                if (depth == 0)
                    prSet.addAttribute("presName", "diagram");
                else
                    prSet.addAttribute("presName", "node");
            } else if (depth == 0) {
                // At depth 0 each type maps to a fixed layout name. Some cases keep a name already
                // present, the others write theirs without checking, and unlisted types get Name0.
                switch (jalsaLioType) {
                    case 4:
                        prSet.addAttribute("presName", "vert0");
                        break;
                    case 5:
                    case 6:
                    case 19:
                        prSet.addAttribute("presName", "linear");
                        break;
                    case 8:
                    case 22:
                        prSet.addAttribute("presName", "layout");
                        break;
                    case 9:
                    case 20:
                    case 21:
                    case 24:
                    case 40:
                    case 55:
                    case 66:
                        prSet.addAttribute("presName", "linearFlow");
                        break;
                    case 10:
                    case 34:
                    case 59:
                    case 65:
                    case 72:
                    case 96:
                    case 114:
                    case 123:
                        prSet.addAttribute("presName", "diagram");
                        break;
                    case 11:
                        prSet.addAttribute("presName", "list");
                        break;
                    case 15:
                    case 46:
                        prSet.addAttribute("presName", "theList");
                        break;
                    case 16:
                    case 17:
                    case 45:
                    case 48:
                    case 54:
                    case 62:
                    case 64:
                    case 68:
                    case 78:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "Name0");
                        break;
                    case 29:
                    case 69:
                    case 85:
                    case 108:
                    case 109:
                        prSet.addAttribute("presName", "composite");
                        break;
                    case 32:
                    case 70:
                    case 71:
                    case 80:
                    case 81:
                    case 104:
                    case 105:
                    case 110:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "compositeShape");
                        break;
                    case 38:
                    case 39:
                        prSet.addAttribute("presName", "rootnode");
                        break;
                    case 43:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "CompostProcess");
                        break;
                    case 56:
                        prSet.addAttribute("presName", "outerComposite");
                        break;
                    case 63:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "arrowDiagram");
                        break;
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 83:
                        prSet.addAttribute("presName", "cycle");
                        break;
                    case 86:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "cycleMatrixDiagram");
                        break;
                    case 88:
                    case 89:
                    case 91:
                    case 92:
                    case 94:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "hierChild1");
                        break;
                    case 93:
                    case 97:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "mainComposite");
                        break;
                    case 98:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "outerComposite");
                        break;
                    case 107:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "cycle");
                        break;
                    case 113:
                    case 115:
                        if (prSet.attribute("presName") == null)
                            prSet.addAttribute("presName", "matrix");
                        break;
                    case 127:
                        prSet.addAttribute("presName", "rootNode");
                        break;
                    default:
                        prSet.addAttribute("presName", "Name0");
                        break;
                }
            }
        }
    }

    /** 写入节点对象自身属性 */
    private void writeShape(DiagramNode node) {
        // Used for sibTrans and parTrans points and needs both a mapped object and an spPr. Mask
        // flag 5 decides whether a fill is written, and a changed shape type adds its preset
        // geometry.
        ISolidObject a1 = (ISolidObject) objectsByKey.get(node.modelId);
        if (a1 != null && node.spPr != null) {
            ShapeObject aShape = (ShapeObject) a1;

            int approType = this.getAppType();
            final boolean[] cMask = ((ShapeObject) a1).cellMask;

            ShapeXmlWriter2 w = new ShapeXmlWriter2(host, approType);

            if (isFlagSet(cMask, 5)) {
                writeShapeFill(node, aShape, w);
            }
            if (a1.isChangeShapeTypeSM()) {
                addPresetGeometry(node.spPr, a1);
            }
        }
    }

    /** 写出节点的自定义变换、形状属性与样式 */
    private void writeTransform(DiagramNode node) {
        // Attributes and spPr go to the point's next point when it has one, so a data point's
        // transform lands on its presentation point; without a next point the point itself is the
        // target.
        ISolidObject a = (ISolidObject) objectsByKey.get(node.modelId);

        DiagramNode a2;
        if (node.next != null)
            a2 = node.next;
        else
            a2 = node;

        // Needs a mapped object and an spPr on the target; the target's prSet is expected to exist
        // as well.
        if (a != null && a2.spPr != null) {
            boolean isFlip = a.isHorizontalFlip();
            boolean isVert = a.isVerticalFlip();

            // Connectors keep their flips on the connector shape, which overrides the object's own
            // flags.
            if (ObjectRenderUtil.isConnectorType(a.getShapeType(), false)) {
                ConnectorShape2 cs = (ConnectorShape2) a.getShapeByPointer();
                isFlip = cs.isFlippedX();
                isVert = cs.isFlippedY();
            }

            // 反转
            if (isFlip)
                a2.prSet.addAttribute("custFlipHor", "1");

            if (isVert)
                a2.prSet.addAttribute("custFlipVert", "1");

            // custAng is the rotation beyond the normalized angle in 60000ths of a degree: 30
            // degrees more gives 1800000. The float result is truncated.
            if (a.hasJalsaLioChangeRotateAngle()) {
                float angle = a.getRotateAngle() - ((ShapeObject) a).getNormalizedAngle();
                a2.prSet.addAttribute("custAng", Integer.toString((int) (angle * 60000.0F)));
            }

            // Integer.MAX_VALUE is the no-value sentinel for all the custom values below; only
            // real values become attributes.
            int scaleX = getScaleX(a);
            int scaleY = getScaleY(a);

            if (scaleX != Integer.MAX_VALUE)
                a2.prSet.addAttribute("custScaleX", String.valueOf(scaleX));

            if (scaleY != Integer.MAX_VALUE)
                a2.prSet.addAttribute("custScaleY", String.valueOf(scaleY));

            int v = JalsaLioLayout2.getTertiaryAttr(a);
            if (v != Integer.MAX_VALUE) {
                // For type 27 a factor above 100000 is split: 130000 writes custLinFactNeighborX
                // 100000 and custLinFactX 30000. Other types write the value whole.
                if (jalsaLioType == 27 && v > 100000) {
                    a2.prSet.addAttribute("custLinFactNeighborX", "100000");
                    a2.prSet.addAttribute("custLinFactX", Integer.toString(v - 100000));
                } else {
                    a2.prSet.addAttribute("custLinFactNeighborX", Integer.toString(v));
                }
            }

            v = JalsaLioLayout2.getQuaternaryAttr(a);
            if (v != Integer.MAX_VALUE)
                a2.prSet.addAttribute("custLinFactNeighborY", Integer.toString(v));

            v = getRadScaleInc(a);
            if (v != Integer.MAX_VALUE)
                a2.prSet.addAttribute("custRadScaleInc", String.valueOf(v));

            v = getRadScaleRad(a);
            if (v != Integer.MAX_VALUE)
                a2.prSet.addAttribute("custRadScaleRad", String.valueOf(v));

            // Transform and geometry are added before fill, outline and effects, so they come
            // first among spPr's children.
            addTransform(a2.spPr, a);

            if (a.isChangeShapeTypeSM()) {
                addPresetGeometry(a2.spPr, a);
            }

            ShapeObject shape = (ShapeObject) a;

            int appType = getAppType();
            ShapeXmlWriter2 xml = new ShapeXmlWriter2(host, appType);
            // The writer and the host are pointed at relationPackage so any image or link
            // relationship they create goes to the data part.
            xml.setXlsRelations(relationPackage);
            xml.setPptRelations(relationPackage);
            host.currentRelationships = relationPackage;

            // Text objects whose own point has spPr and no type take fill and outline on that
            // point rather than on the next one; the custom attributes above stay on the next
            // point.
            if (shape != null && shape.getDataByPointer() instanceof TextContent && node.spPr != null && node.type == null)
                a2 = node;

            // Fill is skipped for points whose presName is img, unless the shape has a changed
            // smart fill.
            if (a2.prSet == null || !"img".equals(a2.prSet.attributeValue("presName"))
                    || shape.hasSmartChangeFill())
                writeShapeFill(a2, shape, xml);

            writeShapeOutline(a2, shape, xml);
            host.getTagHelper().writeContent(shape, a2.spPr);// 效果设置

            // Created lazily with 27 plus the document type, that is 27, 28 or 29, matching
            // getAppType.
            if (shapeWriter == null) {
                shapeWriter = new ShapeWriter(27 + host.documentType, host);
                shapeWriter.init();
            }

            shapeWriter.writeExtensions(a2.spPr, shape);

            // A theme style element for the shape's style index and type is appended to prSet when
            // the cache returns one.
            Element p = ThemeStyleCache.getInstance().createStyleElementByKind(a.getShapeStyleIndex(),
                    a.getShapeStyleType(), dgmNamespace);
            if (p != null && a2.prSet != null)
                a2.prSet.add(p);
        }
    }

    /**
     * Reads a keyed value from the shape's order data; an invalid value returns Integer.MAX_VALUE
     * so the caller skips custRadScaleRad.
     */
    protected int getRadScaleRad(ISolidObject a) {
        if (a != null) {
            int n = DoorsUtil.getValue(((ShapeObject) a).getOrder(), 16644);
            if (DoorsUtil.isValid(n)) {
                return n;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Same lookup with another key, feeding custRadScaleInc.
     */
    protected int getRadScaleInc(ISolidObject a) {
        if (a != null) {
            int n = DoorsUtil.getValue(((ShapeObject) a).getOrder(), 16643);
            if (DoorsUtil.isValid(n)) {
                return n;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Same lookup and sentinel, feeding custScaleX.
     */
    protected int getScaleX(ISolidObject a) {
        if (a != null) {
            int n = DoorsUtil.getValue(((ShapeObject) a).getOrder(), 16639);
            if (DoorsUtil.isValid(n)) {
                return n;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Same lookup and sentinel, feeding custScaleY; static, as it uses no instance state.
     */
    protected static int getScaleY(ISolidObject a) {
        if (a != null) {
            int n = DoorsUtil.getValue(((ShapeObject) a).getOrder(), 16640);
            if (DoorsUtil.isValid(n)) {
                return n;
            }
        }
        return Integer.MAX_VALUE;
    }

    /** 整体线条与倒影效果 */
    private void writeWhole(Element wEl, ShapeObject aShape) {
        // Fills dgm:whole. The overall line is always written; a reflection effect list is added
        // only when the reflection attributes belong to a group id above 0.
        int approType = getAppType();
        ShapeXmlWriter2 w = new ShapeXmlWriter2(host, approType);

        AttrTable share = aShape.getShareAttLib();

        writeShapeLine(wEl, aShape, w, share);

        if (ShapeAttributes.getGroupId(share, aShape.getReflectAttRow(), aShape.getReflectAttLib()) > 0) {
            Element a = wEl.addElement(new QName("effectLst", host.drawingNs));

            ShapeXmlWriter w2 = host.getTagHelper().getShapeWriter();

            // The shared shape writer gets this shape's attribute table only if it has none yet; a
            // table already set is left alone and used for the reflection.
            if (w2.shareAttLib == null)
                w2.shareAttLib = share;

            w2.writeReflection(a, aShape.getReflectAttRow(), aShape.getReflectAttLib(), false);
        }
    }

    /** 背景填充 */
    private void writeBackground(Element bg, ShapeObject aShape) {
        // Writes the shape's fill into dgm:bg, followed by its effect content. The writer and host
        // are pointed at relationPackage first, so picture fills register in the data part.
        int approType = getAppType();
        ShapeXmlWriter2 w = new ShapeXmlWriter2(host, approType);

        w.setXlsRelations(relationPackage);
        w.setPptRelations(relationPackage);
        host.currentRelationships = relationPackage;

        CellAttributes3.getFillType(aShape.getShareAttLib(), aShape.getFillAttRow(), aShape.getFillAttLib());

        w.writeFill(bg, aShape);

        host.getTagHelper().writeContent(aShape, bg);
    }

    /** 构件整体线条 */
    private void writeShapeLine(Element shapeEl, ShapeObject a1, ShapeXmlWriter2 w, AttrTable share) {
        // Builds the whole element's a:ln: width when positive, then compound type, cap and join
        // by mask flags, line fill, and a dash type that is always written.
        int lineOtherLib = a1.getLineOtherLib();
        int fillAttRow = a1.getFillAttRow();
        isFlagSet(a1.cellMask, 7);
        Element ln = null;

        int lineAttLib = a1.getLineAttLib();
        int lineAttRow = a1.getLineAttRow();
        float lw = ShapeBorderAttributes.getLineWidth(share, lineAttRow, lineAttLib);

        if (lw > 0.0f) {
            ln = shapeEl.addElement(new QName("ln", host.drawingNs));
            // Points become EMU at 12700 per point, truncated: 1.5 pt gives 19050.
            ln.addAttribute("w", Integer.toString((int) (lw * 12700f)));
        }

        int compound = ShapeBorderAttributes.getCompoundType(share, lineAttRow, lineAttLib);
        // A compound type outside 0 to 4 falls back to entry 0 of the table.
        if (compound < 0 || compound > 4)
            compound = 0;

        // From here on an ln element always exists, whatever the width.
        if (ln == null) {
            ln = shapeEl.addElement(new QName("ln", host.drawingNs));
        }

        ln.addAttribute("cmpd", ColorNames.COMPOUND_LINE_TYPES[compound]);

        if (isFlagSet(a1.cellMask, 2)) {
            int cap = ShapeBorderAttributes.getCapType(share, lineAttRow, lineAttLib);
            String ss = null;

            // Cap codes 2, 1 and 0 map to sq, rnd and flat; any other code writes no cap.
            if (cap == 2) {
                ss = "sq";
            } else if (cap == 1) {
                ss = "rnd";
            } else if (cap == 0) {
                ss = "flat";
            }

            if (ss != null) {
                if (ln == null)
                    ln = shapeEl.addElement(new QName("ln", host.drawingNs));

                ln.addAttribute("cap", ss);
            }
        }

        if (isFlagSet(a1.cellMask, 3)) {
            int join = ShapeBorderAttributes.getJoinType(share, lineAttRow, lineAttLib);
            String ss = null;

            // Join codes 1, 2 and 0 map to round, bevel and miter elements; other codes add
            // nothing.
            if (join == 1) {
                ss = "round";
            } else if (join == 2) {
                ss = "bevel";
            } else if (join == 0) {
                ss = "miter";
            }
            if (ss != null) {
                if (ln == null)
                    ln = shapeEl.addElement(new QName("ln", host.drawingNs));

                ln.addElement(new QName(ss, host.drawingNs));
            }
        }

        if (ln == null)
            ln = shapeEl.addElement(new QName("ln", host.drawingNs));

        // Line fill reads the line-other attribute lib on the fill row. A non-negative opacity
        // forces type 0, which goes to the tag helper; type -1 writes a picture fill and 2 a
        // gradient.
        if (CellAttributes3.isFillVisible(share, fillAttRow, lineOtherLib)) {
            int a2 = CellAttributes3.getFillType(share, fillAttRow, lineOtherLib);
            int fillOpacity = CellAttributes3.getFillOpacity(share, fillAttRow, lineOtherLib);

            if (fillOpacity >= 0)
                a2 = 0;

            if (a2 == -1) {
                w.writePictureFill(ln, share, fillAttRow, lineOtherLib, true, false);
            } else if (a2 == 2) {
                w.writeGradientFill(ln, share, fillAttRow, lineOtherLib);
            } else if (a2 == 2) {
                Color f = CellAttributes3.getFillColor(share, fillAttRow, lineOtherLib);
                ln.addElement(new QName("solidFill", host.drawingNs)).addElement(new QName("srgbClr", host.drawingNs))
                        .addAttribute("val", ColorMapReader.colorToHexOrAuto(f));
            } else if (a2 == 0) {
                host.getTagHelper().writeObject(a1, ln, null, 1);
            }
        } else {
            // An invisible line fill is written as noFill.
            ln.addElement(new QName("noFill", host.drawingNs));
        }

        int dash = ShapeBorderAttributes.getDashType(share, lineAttRow, lineAttLib);

        // A dash type outside 0 to 7 falls back to entry 0. Unlike writeShapeOutline, the dash
        // here does not depend on mask flag 1.
        if (dash < 0 || dash > 7)
            dash = 0;

        if (ln == null)
            ln = shapeEl.addElement(new QName("ln", host.drawingNs));

        Element ld = ln.addElement(new QName("prstDash", host.drawingNs));
        ld.addAttribute("val", ColorNames.DASH_TYPES[dash]);
    }

    /** 写入构件填充 */
    private void writeShapeFill(DiagramNode n, ISolidObject a1, ShapeXmlWriter2 w) {
        // A no-fill attribute writes noFill and stops; otherwise the writer produces the fill from
        // the object into the same spPr.
        AttrTable share = a1.getShareAttLib();
        int row = a1.getFillAttRow();
        int lib = a1.getFillAttLib();

        if (n.spPr != null && CellAttributes3.isNoFill(share, row, lib)) {
            n.spPr.addElement(new QName("noFill", host.drawingNs));
            return;
        }

        CellAttributes3.getFillType(share, row, lib);
        w.writeFill(n.spPr, a1);
    }

    /** 写入节点线条 */
    private void writeShapeOutline(DiagramNode n, ShapeObject aShape, ShapeXmlWriter2 w) {
        // Writes a point's a:ln, except when line and line fill are both style defaults for a
        // shape with a style; then nothing is written and the style supplies the line.
        AttrTable share = aShape.getShareAttLib();
        int lineOtherLib = aShape.getLineOtherLib();
        int fillAttRow = aShape.getFillAttRow();

        isFlagSet(aShape.cellMask, 7);

        Element ln = null;

        int lineAttLib = aShape.getLineAttLib();
        int lineAttRow = aShape.getLineAttRow();

        int styleIndex = aShape.getShapeStyleIndex();
        // All three checks are false when the style index is negative, so unstyled shapes always
        // get a line.
        boolean isDefLn = styleIndex >= 0 && AttrStyleApplier.isDefaultAttr(share, lineAttRow, lineAttLib); // 线
        boolean isDefFill = styleIndex >= 0 && AttrStyleApplier.isDefaultAttr(share, fillAttRow, lineOtherLib);
        boolean isInRange = styleIndex >= 0 && AttrStyleApplier.isInStyleRange(aShape.getShapeStyleType(), styleIndex);

        // 线型与填充均为样式默认值时不输出
        if (isDefLn && isDefFill) {
            return;
        }

        float lw = ShapeBorderAttributes.getLineWidth(share, lineAttRow, lineAttLib);
        // Unlike the whole line, a width of exactly 0 is still written.
        if (lw >= 0.0f) {
            ln = n.spPr.addElement(new QName("ln", host.drawingNs));
            ln.addAttribute("w", Integer.toString((int) (lw * 12700f)));
        }

        // The compound type is written only when mask flag 0 is set.
        if (isFlagSet(aShape.cellMask, 0)) {
            int compound = ShapeBorderAttributes.getCompoundType(share, lineAttRow, lineAttLib);

            if (compound < 0 || compound > 4)
                compound = 0;
            if (ln == null)
                ln = n.spPr.addElement(new QName("ln", host.drawingNs));

            ln.addAttribute("cmpd", ColorNames.COMPOUND_LINE_TYPES[compound]);
        }

        if (isFlagSet(aShape.cellMask, 2)) {
            int cap = ShapeBorderAttributes.getCapType(share, lineAttRow, lineAttLib);
            String ss = null;

            if (cap == 2) {
                ss = "sq";
            } else if (cap == 1) {
                ss = "rnd";
            } else if (cap == 0) {
                ss = "flat";
            }

            if (ss != null) {
                if (ln == null)
                    ln = n.spPr.addElement(new QName("ln", host.drawingNs));

                ln.addAttribute("cap", ss);
            }
        }

        if (ln == null)
            ln = n.spPr.addElement(new QName("ln", host.drawingNs));
        // Shapes whose style index is in the style range take their line fill from the theme
        // writer with the current theme colors, except in documentType 2. The rest use the same
        // fill rules as writeShapeLine.
        if (isInRange && this.host.documentType != 2) {
            this.host.getThemeWriter().writeLineFill(ln, share, fillAttRow, lineOtherLib,
                    AppContext2.findContext(null).getThemeColors(), null, relationPackage);
        } else if (CellAttributes3.isFillVisible(share, fillAttRow, lineOtherLib)) {

            int a2 = CellAttributes3.getFillType(share, fillAttRow, lineOtherLib);
            int fillOpacity = CellAttributes3.getFillOpacity(share, fillAttRow, lineOtherLib);

            if (fillOpacity >= 0)
                a2 = 0;

            if (a2 == -1) {
                w.writePictureFill(ln, share, fillAttRow, lineOtherLib, true, false);
            } else if (a2 == 2) {
                w.writeGradientFill(ln, share, fillAttRow, lineOtherLib);
            } else if (a2 == 2) {
                Color f = CellAttributes3.getFillColor(share, fillAttRow, lineOtherLib);
                ln.addElement(new QName("solidFill", host.drawingNs)).addElement(new QName("srgbClr", host.drawingNs))
                        .addAttribute("val", ColorMapReader.colorToHexOrAuto(f));
            } else if (a2 == 0) {
                host.getTagHelper().writeObject(aShape, ln, null, 1);
            }
        } else {
            ln.addElement(new QName("noFill", host.drawingNs));
        }

        if (isFlagSet(aShape.cellMask, 3)) {
            int join = ShapeBorderAttributes.getJoinType(share, lineAttRow, lineAttLib);
            String ss = null;

            if (join == 1) {
                ss = "round";
            } else if (join == 2) {
                ss = "bevel";
            } else if (join == 0) {
                ss = "miter";
            }

            if (ss != null) {
                if (ln == null)
                    ln = n.spPr.addElement(new QName("ln", host.drawingNs));

                ln.addElement(new QName(ss, host.drawingNs));
            }
        }

        // The dash is written only with mask flag 1. Here join and dash follow the fill.
        if (isFlagSet(aShape.cellMask, 1)) {
            int dash = ShapeBorderAttributes.getDashType(share, lineAttRow, lineAttLib);

            if (dash < 0 || dash > 7)
                dash = 0;

            if (ln == null)
                ln = n.spPr.addElement(new QName("ln", host.drawingNs));

            Element ld = ln.addElement(new QName("prstDash", host.drawingNs));
            ld.addAttribute("val", ColorNames.DASH_TYPES[dash]);
        }
    }

    /** 写出文本框属性 bodyPr */
    private void writeBodyPr(ISolidObject object, Element bodyPr) {
        // Text box properties are written only for node type 4 or for text nodes with data; each
        // property group is gated by its own change or mask flag.
        ShapeObject shape = (ShapeObject) object;
        JalsaLioData data = (JalsaLioData) shape.getDataByPointer();
        boolean isText = JalsaLioLayout2.isTextNode(jalsaLioObject, shape);
        if (shape.getJalsaLio_NodeType() == 4 || isText && data != null) {
            AttrTable share = shape.getShareAttLib();
            int textAttRow = shape.getTextAttRow();
            int textAttLib = shape.getTextAttLib();
            // upright and wrap are written only when the shape records a change for them, codes 6
            // and 7.
            if (shape.hasJalsaLioChange(6)) {
                if (TextAttributes.isNotUpright(share, textAttRow, textAttLib)) {
                    bodyPr.addAttribute("upright", "0");
                } else {
                    bodyPr.addAttribute("upright", "1");
                }
            }
            if (shape.hasJalsaLioChange(7)) {
                if (TextAttributes.isNoWrap(share, textAttRow, textAttLib)) {
                    bodyPr.addAttribute("wrap", ColorNames.WRAP_TYPES[1]);
                } else {
                    bodyPr.addAttribute("wrap", ColorNames.WRAP_TYPES[0]);
                }
            }
            if (isFlagSet(shape.cellMask, 9)) {
                int direction = TextAttributes.getDirection(share, textAttRow, textAttLib);
                // Directions 1 to 4 index VERT_TYPES and 5 writes wordArtVertRtl. 0, and anything
                // outside 1 to 5, writes no vert.
                if (direction > 0 && direction < 6) {
                    if (direction == 5) {
                        bodyPr.addAttribute("vert", "wordArtVertRtl");
                    } else {
                        bodyPr.addAttribute("vert", ColorNames.VERT_TYPES[direction]);
                    }
                }
            }
            if (isFlagSet(shape.cellMask, 4)) {
                int anchorType = TextAttributes.getAnchor(share, textAttRow, textAttLib);
                String anchorCtr = "0";
                String anchor;
                // Anchor codes 3 to 5 repeat 0 to 2 with anchorCtr 1, so code 4 writes
                // ANCHOR_TYPES[1] centered. Unknown codes fall back like code 0.
                switch (anchorType) {
                    case 0:
                        anchor = ColorNames.ANCHOR_TYPES[4];
                        break;
                    case 1:
                        anchor = ColorNames.ANCHOR_TYPES[1];
                        break;
                    case 2:
                        anchor = ColorNames.ANCHOR_TYPES[0];
                        break;
                    case 3:
                        anchor = ColorNames.ANCHOR_TYPES[4];
                        anchorCtr = "1";
                        break;
                    case 4:
                        anchor = ColorNames.ANCHOR_TYPES[1];
                        anchorCtr = "1";
                        break;
                    case 5:
                        anchor = ColorNames.ANCHOR_TYPES[0];
                        anchorCtr = "1";
                        break;
                    default:
                        anchor = ColorNames.ANCHOR_TYPES[4];
                        break;
                }
                bodyPr.addAttribute("anchor", anchor);
                bodyPr.addAttribute("anchorCtr", anchorCtr);
            }
            // Margins in points become EMU at 12700 per point: 5 pt gives 63500.
            if (isFlagSet(shape.cellMask, 11)) {
                int left = (int) (TextAttributes.getLeftMargin(share, textAttRow, textAttLib) * 12700.0F);
                int top = (int) (TextAttributes.getTopMargin(share, textAttRow, textAttLib) * 12700.0F);
                int right = (int) (TextAttributes.getRightMargin(share, textAttRow, textAttLib) * 12700.0F);
                int bottom = (int) (TextAttributes.getBottomMargin(share, textAttRow, textAttLib) * 12700.0F);
                bodyPr.addAttribute("lIns", Integer.toString(left));
                bodyPr.addAttribute("tIns", Integer.toString(top));
                bodyPr.addAttribute("rIns", Integer.toString(right));
                bodyPr.addAttribute("bIns", Integer.toString(bottom));
            }
        }
    }

    /**
     * Maps documentType 0 and 1 to app codes 27 and 28; every other value, 2 included, gives 29.
     */
    private int getAppType() {
        if (host.documentType == 0) {
            return 27;
        }
        if (host.documentType == 1) {
            return 28;
        }
        return 29;
    }

    /** 写出 a:xfrm，位置相对于父对象 */
    private void addTransform(Element spPr, ISolidObject object) {
        // Offsets are relative to the parent object and converted from pixels to EMU: divide by
        // POINT_TO_PIXEL, then multiply by 12700. Objects without a parent sit at 0, 0.
        Element xfrm = spPr.addElement(new QName("xfrm", host.drawingNs));
        Element off = host.addDrawingElement(xfrm, "off");
        if (object.getParentObject() != null) {
            float x = object.getX();
            float y = object.getY();
            // Connectors measure from their start point and bounds kind 2 from the shown bounds;
            // other objects use getX and getY.
            if (ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
                Point2D.Float start = ((ConnectorShape2) object.getShapeByPointer()).getStartPoint();
                if (start != null) {
                    x = start.x;
                    y = start.y;
                }
            } else if (getBoundsKind(object) == 2) {
                Rectangle2D.Float showBounds = object.getShowBounds();
                x = showBounds.x;
                y = showBounds.y;
            }
            float parentX = ((ISolidObject) object.getParentObject()).getX();
            float parentY = ((ISolidObject) object.getParentObject()).getY();
            off.addAttribute("x", Integer.toString((int) ((x - parentX) * 12700.0F / DlgUtility.POINT_TO_PIXEL)));
            off.addAttribute("y", Integer.toString((int) ((y - parentY) * 12700.0F / DlgUtility.POINT_TO_PIXEL)));
        } else {
            off.addAttribute("x", "0");
            off.addAttribute("y", "0");
        }
        // Size uses the same pixel-to-EMU conversion, truncated toward zero.
        int cx = (int) (object.getWidth() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
        int cy = (int) (object.getHeight() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
        Element ext = xfrm.addElement(new QName("ext", host.drawingNs));
        ext.addAttribute("cx", Integer.toString(cx));
        ext.addAttribute("cy", Integer.toString(cy));
    }

    /**
     * Returns 1 for object type 0, 17 or above 10000. Returns 2 for types 5, 6, 8, 9, 12, 27, for
     * 13 unless a free table, for 14 with data, and for shape types 189 to 200. Of the rest,
     * placeholders other than 4 and 11 and type 1 with shape 502 or 503 give 2, types 24 and 15
     * give 3, and everything else -1. addTransform only tests for 2.
     */
    protected byte getBoundsKind(ISolidObject object) {
        int objectType = object.getObjectType();
        int shapeType = object.getShapeType();
        if (objectType != 0 && objectType != 17 && objectType <= 10000) {
            if (objectType != 5 && objectType != 6 && objectType != 8 && objectType != 9 && objectType != 12
                    && (objectType != 13 || object.isPGFreeTable())
                    && (objectType != 14 || object.getDataByPointer() == null) && objectType != 27
                    && (shapeType < 189 || shapeType > 200)) {
                if (objectType == 11) {
                    int placeHolderType = object.getPlaceHolderType();
                    if (placeHolderType != 4 && placeHolderType != 11) {
                        return 2;
                    }
                } else {
                    if (objectType == 24 || objectType == 15) {
                        return 3;
                    }
                    if (objectType == 1 && (shapeType == 502 || shapeType == 503)) {
                        return 2;
                    }
                }
                return -1;
            }
            return 2;
        }
        return 1;
    }

    /** 按形状类型写出预设几何 prstGeom */
    private void addPresetGeometry(Element spPr, ISolidObject object) {
        // Maps shape type ranges to ColorNames presets: 0-23 basic (8 fixed to
        // flowChartManualOperation), 32-135 shape presets offset by 32, 176-188 extra, 189-200
        // special, 700 up extended, with 729 and 738 past that table's end. Type 40 reads
        // SHAPE_PRESETS[8]. Unmapped types, empty names and bentConnector3 add no prstGeom.
        int shapeType = object.getShapeType();
        String preset = null;
        if (shapeType >= 0 && shapeType < 24) {
            if (shapeType == 8) {
                preset = "flowChartManualOperation";
            } else {
                preset = ColorNames.BASIC_PRESETS[shapeType];
            }
        } else if (shapeType >= 32 && shapeType < 136) {
            preset = ColorNames.SHAPE_PRESETS[shapeType - 32];
        } else if (shapeType >= 176 && shapeType < 189) {
            preset = ColorNames.EXTRA_PRESETS[shapeType - 176];
        } else if (shapeType >= 700) {
            int index = shapeType - 700;
            if (index < ColorNames.EXTENDED_PRESETS.length) {
                preset = ColorNames.EXTENDED_PRESETS[index];
            } else if (shapeType == 729) {
                preset = "swooshArrow";
            } else if (shapeType == 738) {
                preset = ColorNames.SHAPE_PRESETS[67];
            }
        } else if (shapeType >= 189 && shapeType <= 200) {
            preset = ColorNames.SPECIAL_PRESETS[shapeType - 189];
        }
        if (ColorParser.hasText(preset)) {
            if (preset.equals("bentConnector3")) {
                return;
            }
            spPr.addElement(new QName("prstGeom", host.drawingNs)).addAttribute("prst", preset);
        }
    }

    /**
     * A missing mask reads as all flags off; the index must lie within the mask array.
     */
    private static boolean isFlagSet(boolean[] flags, int index) {
        if (flags == null) {
            return false;
        }
        return flags[index];
    }

    /**
     * 构件文本
     */
    private void writeTextBody(DiagramNode n) {
        // The doc point has no text.
        if ("doc".equals(n.type))
            return;
        ISolidObject a = (ISolidObject) objectsByKey.get(n.modelId);

        if (a != null && a.getDataByPointer() != null) {
            // Only node types 4 and 9 carry text, except that layout type 40 writes text for every
            // mapped object with data.
            if (a.getJalsaLio_NodeType() != 4 && a.getJalsaLio_NodeType() != 9 && jalsaLioType != 40)
                return;

            int a2 = 0;
            int a3 = 0;

            // The two row numbers stored by addPresChain, the point's own row and the next
            // paragraph's row, are read back under the point's own id; a missing value stays 0.
            if (n.properties != null && n.properties.size() > 0) {
                String s = (String) n.properties.get(n.modelId);
                if (s != null)
                    a2 = NumberParser.parseInt(s, 0);
            }

            if (n.attributes != null && n.attributes.size() > 0) {
                String s = (String) n.attributes.get(n.modelId);
                if (s != null)
                    a3 = NumberParser.parseInt(s, 0);
            }

            // dgm->t
            n.textBody = n.prSet.getParent().addElement(new QName("t", dgmNamespace));
            // The dgm:t just created sits beside prSet under the point element. It is added before
            // the content type is checked, so it exists even when no text is written.
            writeBodyPr(a, host.addDrawingElement(n.textBody, "bodyPr"));

            Element t = n.textBody;
            // Only content type 7 is written, as TextContent.
            if (a.getDataByPointer().getContentType() == 7) {
                TextContent attr = (TextContent) a.getDataByPointer();

                boolean b0 = a.hasChangeFontSize();

                if (this.host.styleSheet != null) {
                    DocumentModel docc = attr.getDocument().getBinder();
                    long position;
                    // The paragraph for the heading lookup comes from the point's timestamp when
                    // addPresChain set one, otherwise from the start of the text. A missing
                    // paragraph ends the method without writing text.
                    if (n.timestamp != 0L)
                        position = n.timestamp;
                    else
                        position = attr.getStartOffset();
                    TextRun model_id = docc.getParagraphElement(position);
                    if (model_id == null)
                        return;

                    int _level = this.host.styleSheet.getHeadingLevel(model_id);
                    // Heading levels 1 and 2 mark the point as placeholder text; other levels add
                    // custT only when the font size was changed.
                    if (_level != 1 && _level != 2) {
                        if (b0) {
                            Element shapeNode = t.getParent();
                            if (shapeNode != null) {
                                Element prSet = (Element) ColorParser.findChild(shapeNode, "prSet");
                                if (prSet != null)
                                    prSet.addAttribute("custT", "1");
                            }
                        }
                    } else {
                        Element shapeNode = t.getParent();
                        if (shapeNode != null) {
                            Element prSet = (Element) ColorParser.findChild(shapeNode, "prSet");
                            if (prSet != null) {
                                prSet.addAttribute("phldrT", "[\u6587\u672c]");
                                prSet.addAttribute("phldr", "1");
                            }
                        }
                    }
                }

                // The host kind picks the text writer. currentObject is set for the duration of
                // the call and cleared afterwards.
                if (host instanceof WordExportContext) {
                    ((WordExportContext) host).currentObject = a;
                    ((WordExportContext) host).writeText(t, attr.getContent(), a2, a3, b0);
                    ((WordExportContext) host).currentObject = null;
                } else if (host instanceof ExportContext) {
                    ((ExportContext) host).textWriter.currentObject = a;
                    ((ExportContext) host).textWriter.writeText(t, attr, a2, a3, b0, relationPackage);
                    ((ExportContext) host).textWriter.currentObject = null;
                } else {
                    ((SlideExportContext) host).currentObject = a;
                    ((SlideExportContext) host).writeText(t, attr, a2, a3, b0, relationPackage);
                    ((SlideExportContext) host).currentObject = null;
                }
            }
            return;
        }
    }

    /** 写出节点的 dgm14:cNvPr 扩展（名称、编号、超链接） */
    public void writeNodeExtensions(DiagramNode node) {
        if (node.prSet == null)
            return;
        ISolidObject child = (ISolidObject) objectsByKey.get(node.modelId);
        // Only points with a mapped object that has data, or whose presName is img, get the
        // extension.
        if (child != null && (child.getDataByPointer() != null || "img".equals(node.prSet.attributeValue("presName")))) {
            Element pen = node.prSet.getParent();
            if (pen == null)
                return;
            Element extList = pen.addElement(new QName("extLst", dgmNamespace));
            Element ext = extList.addElement(new QName("ext", host.drawingNs));

            ext.addAttribute("uri", "{E40237B7-FDA0-4F09-8148-C483321AD2D9}");

            Element eExt = ext.addElement(new QName("cNvPr",
                    new Namespace("dgm14", "http://schemas.microsoft.com/office/drawing/2010/diagram")));
            // The id is the object's column number plus 2.
            eExt.addAttribute("id", String.valueOf(child.getColumnNumber() + 2));
            eExt.addAttribute("name", child.getName());

            // Excel and presentation hosts hand hyperlinks to the shared shape writer, pointed at
            // relationPackage; for Word the hlinkClick is built here.
            if (host.documentType == 0) {
                if (shapeWriter == null) {
                    shapeWriter = new ShapeWriter(27, host);
                    shapeWriter.init();
                }
                shapeWriter.setPrimaryLayout(relationPackage);
                shapeWriter.writeHyperlinks(eExt, child, host.drawingNs);
            } else if (host.documentType == 2) {
                if (shapeWriter == null) {
                    shapeWriter = new ShapeWriter(29, host);
                    shapeWriter.init();
                }
                shapeWriter.setLayout(relationPackage);
                shapeWriter.writeHyperlinks(eExt, child, host.drawingNs);
            } else if (host.documentType == 1) {

                BorderState hl = (BorderState) child.getHyperLinkByPointer();
                // The object's own hyperlink wins; the Word context's map, keyed by object, is the
                // fallback.
                if (hl == null && ((WordExportContext) host).hyperlinks != null) {
                    hl = (BorderState) ((WordExportContext) host).hyperlinks.get(child);
                }

                if (hl != null) {
                    try {
                        Element e_link = eExt.addElement(new QName("hlinkClick", host.drawingNs));
                        String linkValue = hl.resolveTarget(hl.getAddress(), host.sourceDocument);

                        String rId = null;
                        int linkType = hl.getLinkType();
                        String tip = hl.getTooltip();
                        String newTip = null;
                        if (linkType == 0 || linkType == 2) {
                            if (DrawingUtils.startsWithIgnoreCase(linkValue, "http:")
                                    || DrawingUtils.startsWithIgnoreCase(linkValue, "https:")
                                    || DrawingUtils.startsWithIgnoreCase(linkValue, "www.")) {
                                int end = linkValue.indexOf(0);
                                if (end > 0)
                                    linkValue = linkValue.substring(0, end);
                            } else {
                                if (linkValue.indexOf('\\') != -1) {
                                    StringBuffer buf = new StringBuffer();
                                    for (int i = 0, len = linkValue.length(); i < len; i++) {
                                        char c = linkValue.charAt(i);
                                        if (c == '\\') {
                                            buf.append('\\');
                                        }
                                        buf.append(c);
                                    }
                                    linkValue = buf.toString();
                                }
                                linkValue = "file:///" + linkValue;
                            }
                            rId = relationPackage.addNewRelationship(
                                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                                    linkValue, "External");
                        } else if (linkType == 1) { // 书签
                            // Target type 1 uses the bookmark name, or _Top for an unnamed
                            // bookmark at position 0. Types 0 and 2 keep the resolved value; any
                            // other type, or an empty result, becomes a single space. The value is
                            // prefixed with # and stored without a target mode.
                            int docType = hl.getTargetType();
                            if (docType == 1) {
                                linkValue = hl.getBookmarkName();
                                if (linkValue == null && hl.getBookmarkPosition() == 0)
                                    linkValue = "_Top";
                            } else if (docType != 0 && docType != 2) {
                                linkValue = " ";
                            }

                            if (linkValue == null || linkValue.length() == 0)
                                linkValue = " ";

                            linkValue = new StringBuilder("#").append(linkValue).toString();

                            rId = relationPackage.addNewRelationship(
                                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                                    linkValue, null);
                        } else if (linkType == 3) {
                            // mailto: is prefixed only when it is not already present in any
                            // letter case.
                            if (linkValue.toLowerCase().indexOf("mailto:") < 0)
                                linkValue = "mailto:" + linkValue;
                            rId = relationPackage.addNewRelationship(
                                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                                    linkValue, "External");
                        }

                        // Curly and straight double quotes and backslashes get a backslash in
                        // front, so He said "hi" becomes He said \"hi\".
                        if (tip != null && tip.length() > 0) { // 转义引号与反斜杠
                            StringBuffer bf = new StringBuffer();
                            for (int i = 0, j = tip.length(); i < j; i++) {
                                char t = tip.charAt(i);
                                if (t == '\u201c' || t == '\u201d' || t == '"' || t == '\\') {
                                    bf.append('\\');
                                }
                                bf.append(t);
                            }
                            newTip = bf.toString();
                        }

                        e_link.addAttribute(new QName("id", this.host.relationshipNs), rId);

                        if (ColorParser.hasText(newTip))
                            e_link.addAttribute("tooltip", newTip);
                    } catch (Exception ex) {
                        // A failure while building the link is logged, and the extension built so
                        // far is kept.
                        ObjectLayouter.logException(ex);
                    }
                }
            }

            // The extension list is dropped again when cNvPr ended up with no content.
            if (!eExt.hasContent())
                pen.remove(extList);
            return;
        }
    }

    /** 添加子节点
     *  @param a0 node的父节点*/
    public DiagramNode appendChild(DiagramNode a0, DiagramNode node) {
        // Appended children keep insertion order in items, and owner points back to the parent;
        // this is the link findAncestorAtLevel climbs.
        if (a0.items == null) {
            a0.items = new ArrayList<>();
        }

        a0.items.add(node);
        node.owner = a0;
        return node;
    }

    /**
     * Stores the value under the point's own modelId, the key writeTextBody reads back; a second
     * put replaces the first.
     */
    private void putAttributeValue(DiagramNode node, String value) {
        if (node.attributes == null)
            node.attributes = new HashMap<>();

        node.attributes.put(node.modelId, value);
    }

    /**
     * Same storage in the properties map; writeTextBody reads it as the point's own row.
     */
    private void putPropertyValue(DiagramNode node, String value) {
        if (node.properties == null)
            node.properties = new HashMap<>();

        node.properties.put(node.modelId, value);
    }

    /**
     * 设置 parTrans 转换节点，已存在时不替换
     *
     * @return transNode
     */
    public DiagramNode addParTrans(DiagramNode aRef, DiagramNode transNode) {
        // The previous slot holds the parTrans point. When it is already taken, the new point is
        // returned unattached, yet callers still map it in objectsByKey.
        if (aRef.previous != null)
            return transNode;

        aRef.previous = transNode;
        transNode.type = "parTrans";
        transNode.owner = aRef;

        return transNode;
    }

    /**
     * Works like addParTrans for the slot named parent, which holds the sibTrans point;
     * writePresPoints reaches it through node.parent.
     */
    public DiagramNode addSibTrans(DiagramNode aRef, DiagramNode transNode) {
        if (aRef.parent != null)
            return transNode;

        aRef.parent = transNode;
        transNode.type = "sibTrans";
        transNode.owner = aRef;

        return transNode;
    }

    /** aParent->aChild=pres */
    public DiagramNode addPresChild(DiagramNode aParent, DiagramNode aChild) {
        // Replaces any existing children array with this one point, so a second call on the same
        // parent drops the first. text keeps the parent id for presAssocID.
        aParent.children = new DiagramNode[] { aChild };
        aChild.type = "pres";
        aChild.text = aParent.modelId;

        return aChild;
    }

    /** aParent->{aChild1,aChild2...}=pres */
    public void addPresChildren(DiagramNode aParent, DiagramNode[] aChildren) {
        // Uses the caller's array as the children array, replacing any earlier one. Every entry
        // must be non-null, since each one is typed and linked.
        aParent.children = aChildren;
        for (DiagramNode ac : aChildren) {
            ac.type = "pres";
            ac.text = aParent.modelId;
        }
    }

    // 平级关系
    private void addNodeList(ISolidObject[] childr, DiagramNode parentNode) {
        // Depth-first copy of the employee tree as plain items, in order, stopping at null
        // sub-object arrays.
        for (ISolidObject e : childr) {
            DiagramNode aChild = appendChild(parentNode, builder.newPoint());
            objectsByKey.put(aChild.modelId, e);

            ISolidObject[] leafs = e.getEmployeeObjects();
            if (leafs != null) {
                addNodeList(leafs, aChild);
            }
        }
    }

    /** 写出图表部件并注册内容类型，返回关系id */
    private String saveDiagramPart(Document node, String category, int id) {
        String root = null;
        String xPath = null;
        String relDir = null;
        // documentType picks the package folder for the content type, the target path relative to
        // the host part, and the local output root.
        switch (host.documentType) {
        case 0:
            xPath = "/xl/diagrams";
            relDir = "../diagrams";
            root = ((ExportContext) host).getXlPath();
            break;

        case 1:
            xPath = "/word/diagrams";
            relDir = "diagrams";
            root = ((WordExportContext) host).workDir;
            break;

        case 2:
            xPath = "/ppt/diagrams";
            relDir = "../diagrams";
            root = ((SlideExportContext) host).getOutputDir();
            break;

        default:
            break;
        }

        String diagramsPath = root + File.separator + "diagrams";

        File f = new File(diagramsPath);
        // mkdir creates only the last directory, so the root must already exist.
        if (!f.exists())
            f.mkdir();

        String xmlFileName = category + id + ".xml";
        String xmlPathName = diagramsPath + File.separator + xmlFileName;
        // The layout part ignores the document and copies the bundled definition. Any other
        // category writes the document and disposes it, so it must not be used afterwards.
        if (category.equals("layout")) {
            copyLayoutResource(xmlPathName);
        } else {
            host.writeXmlFile(xmlPathName, node);
            node.dispose();
        }

        // Quick style and color categories are mapped as well, though build() saves only data and
        // layout.
        String contentType = null;
        String relType = null;
        if ("data".equals(category)) {
            contentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml";
            relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramData";
        } else if ("layout".equals(category)) {
            contentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramLayout+xml";
            relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramLayout";
        } else if ("quickStyle".equals(category)) {
            contentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramStyle+xml";
            relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramQuickStyle";
        } else if ("color".equals(category)) {
            contentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramColors+xml";
            relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramColors";
        }

        // The part name, such as /xl/diagrams/data3.xml, is registered with its content type.
        host.contentTypes.addAltPair(xPath + "/" + xmlFileName, contentType);

        // The target is relative to the host part, for example ../diagrams/data3.xml for Excel and
        // PowerPoint or diagrams/data3.xml for Word; build() puts the returned id on relIds.
        return dataContext.addNewRelationship(relType, relDir + "/" + xmlFileName, null);
    }

    /** 把内置的布局定义资源复制到输出文件 */
    private void copyLayoutResource(String outputPathName) {
        // Copies the classpath resource named after layoutName in 4096-byte chunks. When the
        // resource is absent, nothing is copied into the opened output; any exception is logged
        // rather than thrown.
        try {
            DataStream fileStream = BitFlags.openStream(outputPathName, "rw", false);

            InputStream is = this.getClass().getResourceAsStream("/g/l/g/d/a/a/" + layoutName + ".xml");
            if (is != null) {
                byte[] data = new byte[4096];
                int len;
                int size = 0;
                while ((len = is.read(data)) != -1) {
                    fileStream.writeBytes(data, 0, len);
                    size += len;
                }
                fileStream.flushStream();
                return;
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Linear search over the parallel type and name tables. The first match wins, and an unknown
     * type gives null.
     */
    private String getLayoutName(int jalsaLio_Type_id) {
        for (int i = 0, j = ColorNames.SMART_ART_TYPE_IDS.length; i < j; i++) {
            if (ColorNames.SMART_ART_TYPE_IDS[i] == jalsaLio_Type_id)
                return ColorNames.LAYOUT_NAMES[i];
        }
        return null;
    }

    /**
     * Returns the map filled during build(), or null after release().
     */
    public HashMap getPresIdMap() {
        return presIdMap;
    }

    /** 释放构件导出用到的对象引用*/
    public void release() {
        // Drops the references held for the export; dataModelElement, relIdsElement and
        // colorsDefId stay readable afterwards. Each step checks for null first, so a second call
        // does no harm.
        if (builder != null) {
            builder.reset();
            builder = null;
        }

        if (objectsByKey != null) {
            objectsByKey.clear();
            objectsByKey = null;
        }

        if (presIdMap != null) {
            presIdMap.clear();
            presIdMap = null;
        }

        this.host = null;

        this.jalsaLioObject = null;

        this.relationPackage = null;
    }

}
