/*
 * Turns a layout definition into one grouped diagram shape (a JalsaLioShape) that holds the real
 * shapes produced by a JalsaLioLinker. layout() makes the linker, which fills a list of real
 * shapes. applyStyles then builds the group through createJalsaLio, where arrangeObjects adds the
 * shapes in a style-specific order and processObject or applyAttributes prepare their text runs.
 * It then sets per-shape fills and hyperlinks, and finally group-level attributes taken from the
 * layout tree. Three maps are shared throughout: objectNodes (shape to its JalsaLioPoint),
 * objectVectors (shape to its Vector of ShapeNode text runs) and objectIdMap (assigned id to
 * shape); the first two must be filled before building.
 */
package app.docx.drawing;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.chart.style.ChartElement;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;

import app.hyperlink.dialog.BorderState;
import app.doc.field.FormatUtils;
import app.export.html.CellStyle;
import app.drawing.reader.ObjectLayouter;
import app.layout4.LayoutRules;
import app.layout4.LayoutUtil;
import app.style2.SprmUtil;
import app.attrs.AttributeSet2;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.xml.nodes.NodeListParser;
import doc.parse.rtf.ShapeNode;

import jalsalio.layout.DiagramDataParser;
import jalsalio.layout.LayoutDefinition;
import jalsalio.layout.JalsaLioLinker;
import jalsalio.layout.JalsaLioPoint;
import jalsalio.layout.JalsaLioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class JalsaLioBuilder {
   /**
    * Created in layout(); createJalsaLio, the style-110 branch of arrangeObjects, isReady and
    * release all dereference it, so layout must have run with a non-null definition first.
    */
   private JalsaLioLinker layoutHelper;
   /**
    * The definition given to layout(); applyStyles reads its layout tree for group-level
    * attributes after every shape is styled.
    */
   private LayoutDefinition layoutData;
   public DrawingContext context;
   /**
    * Passed to hyperlink and chart-element lookups in applyStyles when resolving a shape's link
    * data.
    */
   public Relationships resources;
   /**
    * The group built by createJalsaLio; layout sets it to null when building fails, and release
    * clears it too.
    */
   public JalsaLioShape jalsaLio;
   public DoorData document;
   /**
    * Its callback is handed to the linker, and its textBinder binds text runs for type 28, so it
    * must be set before layout.
    */
   private BinderImpl host;
   public LineChain callback;
   /**
    * Maps each assigned object id (the shape's column number, boxed as Integer) to its shape;
    * created lazily in arrangeObjects, and a later shape with an equal id replaces the earlier
    * entry.
    */
   public HashMap objectIdMap;
   /**
    * Maps each real shape to its JalsaLioPoint; several arrange branches read the point's presName
    * without a null check, so those styles need an entry for every shape.
    */
   public HashMap objectNodes;
   /**
    * Maps a shape to its Vector of ShapeNode text runs; processObject and applyAttributes read it,
    * and detachChildren releases the vectors it finds.
    */
   public HashMap objectVectors;
   public HashMap nodeTable;
   /**
    * Picks the text handling: 27 packs styles in applyAttributes, 28 binds runs through the host's
    * textBinder, 29 packs styles in processObject and resolves hyperlinks as chart elements; 27
    * and 29 also detach children after layout.
    */
   public int jalsaLioType;
   /**
    * Ids returned by arrangeObjects; Integer.MIN_VALUE marks a null shape slot, and the array is
    * null for an empty list or when a branch builds nothing.
    */
   public int[] layoutIndexes;
   /**
    * Used as the style number handed to createJalsaLio; applyStyles compares it with 70 and
    * processObject with 1. Its default is -1.
    */
   public int stage = -1;

   /**
    * Stores only the document and type; context, maps and host are supplied later through layout,
    * the public fields and the setters.
    */
   public JalsaLioBuilder(DoorData doc, int jalsaLioType) {
      this.document = doc;
      this.jalsaLioType = jalsaLioType;
   }

   /**
    * A null layout leaves jalsaLio untouched; any failure during linking or styling sets jalsaLio
    * to null and logs the exception.
    */
   public void layout(DrawingContext context, LayoutDefinition layout) {
      try {
         // Context and layout are stored before the null check, so a null layout still replaces
         // layoutData with null.
         this.context = context;
         this.layoutData = layout;
         if (layout == null) {
            return;
         }

         // The linker receives this builder as well as the layout; the setCallback call below
         // passes it the host.
         this.layoutHelper = new JalsaLioLinker(this, layout);
         this.layoutHelper.setCallback(this.host);
         ArrayList<ISolidObject> realShapes = new ArrayList<ISolidObject>();
         // linkNodes fills realShapes; the order of that list is what the index arithmetic in
         // arrangeObjects relies on.
         this.layoutHelper.linkNodes(realShapes, context);
         this.applyStyles(realShapes);
      } catch (Exception e) {
         // A null group is how failure reaches callers of getJalsaLio; the exception itself only
         // goes to the log.
         this.jalsaLio = null;
         ObjectLayouter.logException(e);
      }

   }

   /**
    * Builds the JalsaLio group first, then styles each real shape from its point in objectNodes;
    * shapes without a point are left unstyled.
    */
   public void applyStyles(ArrayList nodes) throws Exception {
      // The group must exist first: arrangeObjects adds the shapes into it, and the group-level
      // settings at the end of this method write to it. An empty list still yields an empty group.
      this.createJalsaLio(this.stage, nodes);
      if (nodes != null && nodes.size() > 0) {
         int size = nodes.size();

         for(int i = 0; i < size; ++i) {
            ISolidObject shape = (ISolidObject)nodes.get(i);
            // Lookup is by the shape object itself; a shape the linker made without a point is
            // skipped entirely.
            JalsaLioPoint pointNode = (JalsaLioPoint)this.objectNodes.get(shape);
            if (pointNode != null) {
               int[] style = pointNode.styleParams;
               int[] ms = null;
               // The point's own fill and style params; mf, ms and hyperlink below come from the
               // first related node instead.
               int[] fill = pointNode.shapeParams;
               int[] mf = null;
               NodeListParser hyperlink = null;
               // At stage 70 only points named "ribbon" borrow data from related nodes; at any
               // other stage every point does. For example, a stage-70 point named "txLvl1" keeps
               // mf, ms and hyperlink null, so only its own params apply.
               if (this.stage != 70 || pointNode.presName.equals("ribbon")) {
                  List otherNodes = pointNode.otherNodes;
                  if (otherNodes != null && otherNodes.size() > 0) {
                     // Only the first entry of otherNodes is used; any further related nodes are
                     // ignored here.
                     mf = ((JalsaLioPoint)otherNodes.get(0)).shapeParams;
                     ms = ((JalsaLioPoint)otherNodes.get(0)).styleParams;
                     hyperlink = ((JalsaLioPoint)otherNodes.get(0)).hyperlink;
                  }

                  // An "img" point's own hyperlink takes precedence over one borrowed from a
                  // related node.
                  if ("img".equals(pointNode.presName) && pointNode.hyperlink != null) {
                     hyperlink = pointNode.hyperlink;
                  }
               }

               BorderState link;
               if (hyperlink != null) {
                  // Type 29 resolves the hyperlink data as a chart element and sets action
                  // pointers on the shape, rather than reading a BorderState link.
                  if (this.jalsaLioType == 29) {
                     ChartElement chart_comps = this.context.getDrawingSink().getChartElement(hyperlink, 0, this.resources);
                     if (chart_comps != null) {
                        FormatUtils.updateActionPointers((ShapeObject)shape, true, chart_comps);
                     }
                  } else {
                     link = DrawingUtils.readHyperlink(hyperlink, this.jalsaLioType, this.resources, this.document);
                     if (link != null) {
                        shape.setHyperLinkByPointer(link);
                     }
                  }
               }

               // The related node's params (mf, ms) go in as shapeFill and shapeLine and are
               // applied first; the point's own params are applied second, so where both set the
               // same reference the point's own wins.
               this.applyFills(fill, mf, style, ms, (ShapeObject)shape);
            }
         }
      }

      // Group-level attribute indexes; -1 means unset and leaves the value the group got from
      // initShape and refreshFillAndLineAttLib.
      DiagramDataParser layoutTree = this.layoutData.getLayoutTree();
      int attLib;
      if (layoutTree.bgFillIndex != -1) {
         this.jalsaLio.setFillAttLib(layoutTree.bgFillIndex);
      }

      if (layoutTree.lineWidth != -1) {
         this.jalsaLio.setLineAttLib(layoutTree.lineWidth);
      }

      if (layoutTree.lineColorIndex != -1) {
         this.jalsaLio.setLineOtherLib(layoutTree.lineColorIndex);
      }

      // Shadow prefers the background index and falls back to the whole-diagram index.
      attLib = layoutTree.bgShadowIndex != -1 ? layoutTree.bgShadowIndex : layoutTree.wholeShadowIndex;
      if (attLib != -1) {
         this.jalsaLio.setShadowAttLib(attLib);
      }

      // Reflection prefers the whole-diagram index over the background one, the reverse of the
      // shadow and glow choices.
      attLib = layoutTree.wholeReflectionIndex != -1 ? layoutTree.wholeReflectionIndex : layoutTree.bgReflectionIndex;
      if (attLib != -1) {
         this.jalsaLio.setReflectAttLib(attLib);
      }

      // Glow prefers the background index and falls back to the whole-diagram index.
      attLib = layoutTree.bgGlowIndex != -1 ? layoutTree.bgGlowIndex : layoutTree.wholeGlowIndex;
      if (attLib != -1) {
         this.jalsaLio.setShineAttLib(attLib);
      }

      if (layoutTree.recolorImage) {
         int shapeFillIndex = this.jalsaLio.getFillAttLib();
         // setAttribute returns a fill attribute-library index holding attribute -626 set to 1;
         // the next line stores that index back on the group.
         shapeFillIndex = this.jalsaLio.getShareAttLib().setAttribute(this.jalsaLio.getFillAttRow(), shapeFillIndex, -626, 1);
         this.jalsaLio.setFillAttLib(shapeFillIndex);
         ISolidObject[] directChildren = this.jalsaLio.getDirectChild();
         if (directChildren != null) {
            ISolidObject childShape = null;
            ISolidObject[] childList = directChildren;
            int childCount = directChildren.length;

            for(int j = 0; j < childCount; ++j) {
               childShape = childList[j];
               if (childShape != null) {
                  // findAttribute reports an absent -607 as -1 or Integer.MAX_VALUE; only children
                  // without it are changed, so a fill already set on a child is kept.
                  int fillValue = childShape.getShareAttLib().findAttribute(childShape.getFillAttRow(), childShape.getFillAttLib(), -607);
                  if (fillValue == -1 || fillValue == Integer.MAX_VALUE) {
                     fillValue = childShape.getShareAttLib().setAttribute(childShape.getFillAttRow(), childShape.getFillAttLib(), -607, 0);
                     // The second write chains on the index returned by the first, so both -607
                     // and -608 end up in the child's new fill entry.
                     fillValue = childShape.getShareAttLib().setAttribute(childShape.getFillAttRow(), fillValue, -608, -2693388);
                     childShape.setFillAttLib(fillValue);
                  }
               }
            }

         }
      }
   }

   /**
    * Builds the group in a fixed order: style and base attributes, then children via
    * arrangeObjects, then linkByType, style id, text attributes, layout and finally detaching.
    * linkByType and applyAttributes run after the children are added because they work on the
    * group's contents.
    */
   private void createJalsaLio(int jalsalioStyle, ArrayList realShapes) {
      this.jalsaLio = new JalsaLioShape(this.document);
      this.jalsaLio.setDefaultText(false);
      this.jalsaLio.setJalsaLio_Type(jalsalioStyle);
      this.jalsaLio.setLayoutFlag(this.layoutHelper.getColumnCount());
      this.jalsaLio.setOrganization(2);
      this.initShape(this.jalsaLio);
      JalsaLioUtils.refreshFillAndLineAttLib(this.jalsaLio);
      // The same linker flag also decides, in the style-110 branch of arrangeObjects, whether the
      // shapes after the first are added in reverse.
      this.jalsaLio.setLayoutFromLeftToRight(this.layoutHelper.isVisible());
      this.layoutIndexes = this.arrangeObjects(jalsalioStyle, realShapes);
      this.layoutHelper.linkByType();
      this.jalsaLio.setJalsaLio_ColorType(this.layoutHelper.getPointCount());
      // The child count becomes the style id, except for the remaps below. For example, style 23
      // with 5 children gets style id 1, while style 23 with 4 children keeps 4.
      int styleId = this.layoutHelper.getChildCount();
      if ((jalsalioStyle == 23 || jalsalioStyle == 1) && styleId == 5) {
         styleId = 1;
      } else if (jalsalioStyle == 27 && styleId == 14) {
         styleId = 1;
      }

      this.jalsaLio.setJalsaLio_Style(styleId);
      // Does work only for types 27 and 28.
      this.applyAttributes();
      LayoutRules.applyLayout(this.jalsaLio, AppContext2.findContext(null));
      // Runs after layout so that layout still sees every child.
      this.detachChildren();
   }

   /**
    * For types 27 and 29 only, each direct child that has text runs in objectVectors gets its
    * vector released and is detached from the drawing sink. Children without a vector stay, and
    * the map entries are not removed.
    */
   private void detachChildren() {
      if (this.jalsaLio != null && this.jalsaLio.getDirectChild() != null) {
         if (this.jalsaLioType == 27 || this.jalsaLioType == 29) {
            ISolidObject[] children = this.jalsaLio.getDirectChild();
            if (children != null) {
               for(int i = 0; i < children.length; ++i) {
                  Vector v = (Vector)this.objectVectors.get(children[i]);
                  if (v != null) {
                     this.context.getDrawingSink().releaseVector(v);
                     this.context.getDrawingSink().detachShape((ShapeObject)children[i]);
                  }
               }

            }
         }
      }
   }

   /**
    * Adds each real shape to the group in a style-dependent order. Each shape gets its column
    * number as object id, is recorded in objectIdMap and is passed through processObject. The
    * result usually keeps list positions (indexes[i] is the id of shapes[i]), so the add order
    * differs from the array order. A null or empty list returns null without touching the group.
    */
   private int[] arrangeObjects(int jalsalioStyle, ArrayList realShapes) {
      int[] indexes = null;
      if (realShapes != null && realShapes.size() != 0) {
         ISolidObject[] shapes = (ISolidObject[])realShapes.toArray(new ISolidObject[0]);
         // These five styles build their own result arrays. For 35 with one shape, 134 with three
         // or fewer, and 110 with an unusable level, that array stays null and no shape is added.
         if (jalsalioStyle != 134 && jalsalioStyle != 110 && jalsalioStyle != 35 && jalsalioStyle != 42 && jalsalioStyle != 130) {
            indexes = new int[shapes.length];
         }

         if (this.objectIdMap == null) {
            this.objectIdMap = new HashMap();
         }

         int i;
         ISolidObject shape;
         int len;
         ISolidObject shape2;
         ISolidObject node;
         JalsaLioPoint point;
         int count;

         // adjust handles stay hidden on every real shape of the JalsaLio
         for(i = 0; i < shapes.length; ++i) {
            if (shapes[i] != null) {
               shapes[i].setSmartHideAdj(true);
            }
         }

         switch(jalsalioStyle) {
         // Adds the shapes in list order; a null slot gets Integer.MIN_VALUE and is not added.
         default:
            count = indexes.length;

            for(i = 0; i < count; ++i) {
               shape = shapes[i];
               if (shape == null) {
                  indexes[i] = Integer.MIN_VALUE;
               } else {
                  this.jalsaLio.addObject(shape);
                  indexes[i] = shape.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape);
                  shape.setObjectID(indexes[i]);
                  this.processObject(shape);
               }
            }

            return indexes;
         // Adds each pair with its second shape first; with 4 shapes the order is 1, 0, 3, 2. An
         // odd count adds nothing and returns all zeros.
         case 6:
            if (indexes.length % 2 == 0) {
               for(i = 0; i < indexes.length; i += 2) {
                  shape2 = shapes[i + 1];
                  this.jalsaLio.addObject(shape2);
                  indexes[i + 1] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i + 1], shape2);
                  shape2.setObjectID(indexes[i + 1]);
                  this.processObject(shape2);
                  shape2 = shapes[i];
                  this.jalsaLio.addObject(shape2);
                  indexes[i] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape2);
                  shape2.setObjectID(indexes[i]);
                  this.processObject(shape2);
               }
            }

            return indexes;
         // Defers every third position (0, 3, 6 and so on) until the others are in; with 7 shapes
         // the order is 1, 2, 4, 5, then 0, 3, 6.
         case 9:
            ArrayList<ISolidObject> combineList1 = new ArrayList();
            ArrayList<Integer> combineIndex1 = new ArrayList();

            for(count = 0; count < shapes.length; ++count) {
               shape2 = shapes[count];
               if (shape2 == null) {
                  indexes[count] = Integer.MIN_VALUE;
               } else if (count % 3 == 0) {
                  combineList1.add(shape2);
                  combineIndex1.add(count);
               } else {
                  this.jalsaLio.addObject(shape2);
                  indexes[count] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[count], shape2);
                  shape2.setObjectID(indexes[count]);
                  this.processObject(shape2);
               }
            }

            count = combineList1.size();

            for(i = 0; i < count; ++i) {
               node = (ISolidObject)combineList1.get(i);
               this.jalsaLio.addObject(node);
               len = (Integer)combineIndex1.get(i);
               indexes[len] = node.getColumnNumber();
               this.objectIdMap.put(indexes[len], node);
               node.setObjectID(indexes[len]);
               this.processObject(node);
            }

            return indexes;
         // Shapes whose point is named "simulatedConn" are deferred to the end in their original
         // relative order; every non-null shape needs a point here.
         case 14:
            ArrayList<ISolidObject> combineList = new ArrayList();
            ArrayList<Integer> combineIndex = new ArrayList();
            count = shapes.length;

            for(i = 0; i < count; ++i) {
               shape2 = shapes[i];
               if (shape2 == null) {
                  indexes[i] = Integer.MIN_VALUE;
               } else {
                  point = (JalsaLioPoint)this.objectNodes.get(shapes[i]);
                  if ("simulatedConn".equals(point.presName)) {
                     combineList.add(shape2);
                     combineIndex.add(i);
                  } else {
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                  }
               }
            }

            count = combineList.size();

            for(i = 0; i < count; ++i) {
               shape2 = (ISolidObject)combineList.get(i);
               this.jalsaLio.addObject(shape2);
               len = (Integer)combineIndex.get(i);
               indexes[len] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[len], shape2);
               shape2.setObjectID(indexes[len]);
               this.processObject(shape2);
            }

            return indexes;
         // Adds the first shape, then swaps each following pair; with 5 shapes the order is 0, 2,
         // 1, 4, 3.
         case 16:
            shape = shapes[0];
            this.jalsaLio.addObject(shape);
            indexes[0] = shape.getColumnNumber();
            this.objectIdMap.put(indexes[0], shape);
            shape.setObjectID(indexes[0]);
            this.processObject(shape);
            count = shapes.length;

            for(i = 1; i < count; i += 2) {
               shape2 = shapes[i + 1];
               this.jalsaLio.addObject(shape2);
               indexes[i + 1] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[i + 1], shape2);
               shape2.setObjectID(indexes[i + 1]);
               this.processObject(shape2);
               shape2 = shapes[i];
               this.jalsaLio.addObject(shape2);
               indexes[i] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[i], shape2);
               shape2.setObjectID(indexes[i]);
               this.processObject(shape2);
            }

            return indexes;
         // Adds every shape after the first in order, skipping nulls, then the first one last;
         // shapes[0] is used without a null check, so it must be present.
         case 17:
         case 83:
         case 87:
         case 108:
            count = shapes.length;

            for(i = 1; i < count; ++i) {
               shape2 = shapes[i];
               if (shape2 == null) {
                  indexes[i] = Integer.MIN_VALUE;
               } else {
                  this.jalsaLio.addObject(shape2);
                  indexes[i] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape2);
                  shape2.setObjectID(indexes[i]);
                  this.processObject(shape2);
               }
            }

            shape = shapes[0];
            this.jalsaLio.addObject(shape);
            indexes[0] = shape.getColumnNumber();
            this.objectIdMap.put(indexes[0], shape);
            shape.setObjectID(indexes[0]);
            this.processObject(shape);
            return indexes;
         // Defers even positions; with 5 shapes the order is 1, 3, then 0, 2, 4.
         case 21:
         case 28:
         case 61:
            ArrayList<ISolidObject> combineList2 = new ArrayList();
            ArrayList<Integer> combineIndex2 = new ArrayList();
            count = shapes.length;

            for(i = 0; i < count; ++i) {
               shape2 = shapes[i];
               if (shape2 == null) {
                  indexes[i] = Integer.MIN_VALUE;
               } else if (i % 2 == 0) {
                  combineList2.add(shape2);
                  combineIndex2.add(i);
               } else {
                  this.jalsaLio.addObject(shape2);
                  indexes[i] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape2);
                  shape2.setObjectID(indexes[i]);
                  this.processObject(shape2);
               }
            }

            count = combineList2.size();

            for(i = 0; i < count; ++i) {
               shape2 = (ISolidObject)combineList2.get(i);
               this.jalsaLio.addObject(shape2);
               len = (Integer)combineIndex2.get(i);
               indexes[len] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[len], shape2);
               shape2.setObjectID(indexes[len]);
               this.processObject(shape2);
            }

            return indexes;
         // Swaps adjacent pairs when the next shape exists and adds a shape alone when it is last.
         // For 5 shapes with shapes[2] null: 1, 0, then slot 2 gets MIN_VALUE, then 4, 3.
         case 23:
            count = indexes.length;

            for(i = 0; i < count; ++i) {
               shape2 = shapes[i];
               if (shape2 == null) {
                  indexes[i] = Integer.MIN_VALUE;
               } else if (i != count - 1 && shapes[i + 1] != null) {
                  shape2 = shapes[i + 1];
                  this.jalsaLio.addObject(shape2);
                  indexes[i + 1] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i + 1], shape2);
                  shape2.setObjectID(indexes[i + 1]);
                  this.processObject(shape2);
                  shape2 = shapes[i];
                  this.jalsaLio.addObject(shape2);
                  indexes[i] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape2);
                  shape2.setObjectID(indexes[i]);
                  this.processObject(shape2);
                  ++i;
               } else {
                  this.jalsaLio.addObject(shape2);
                  indexes[i] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape2);
                  shape2.setObjectID(indexes[i]);
                  this.processObject(shape2);
               }
            }

            return indexes;
         // After each "txLvl" shape other than "txLvl1" that is last or not followed by an
         // "smCircle" shape, a new kind-3 ShapeObject is inserted. The result lists ids in add
         // order, so it can be longer than the list: names txLvl1, txLvl2, smCircle1, txLvl2 give
         // 5 ids.
         case 35:
            if (shapes.length > 1) {
               ArrayList<Integer> list = new ArrayList();
               count = shapes.length;

               for(i = 0; i < count; ++i) {
                  shape = shapes[i];
                  this.jalsaLio.addObject(shape);
                  len = shape.getColumnNumber();
                  list.add(len);
                  this.objectIdMap.put(len, shape);
                  shape.setObjectID(len);
                  this.processObject(shape);
                  String presId = ((JalsaLioPoint)this.objectNodes.get(shape)).presName;
                  if (!presId.equals("txLvl1") && presId.startsWith("txLvl") && (i + 1 >= count || !((JalsaLioPoint)this.objectNodes.get(shapes[i + 1])).presName.startsWith("smCircle"))) {
                     shape2 = new ShapeObject(this.document, 1, 3, null, null);
                     this.jalsaLio.addObject(shape2);
                     len = shape2.getColumnNumber();
                     list.add(len);
                     this.objectIdMap.put(len, shape2);
                     shape2.setObjectID(len);
                     this.processObject(shape2);
                  }
               }

               len = list.size();
               indexes = new int[len];

               for(i = 0; i < len; ++i) {
                  indexes[i] = (Integer)list.get(i);
               }
            }

            return indexes;
         // The result has one extra slot, for an inserted kind-741 shape. With 5 shapes the full
         // triple is added as 0, 2, 1, then 3, the new shape (its id in slot 5), then 4; with 2
         // shapes the triple loop is skipped.
         case 42:
            indexes = new int[shapes.length + 1];
            int longSide;
            if (shapes.length > 2) {
               longSide = shapes.length / 3 * 3;

               for(i = 0; i < longSide; i += 3) {
                  shape2 = shapes[i];
                  this.jalsaLio.addObject(shape2);
                  indexes[i] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i], shape2);
                  shape2.setObjectID(indexes[i]);
                  this.processObject(shape2);
                  node = shapes[i + 2];
                  this.jalsaLio.addObject(node);
                  indexes[i + 2] = node.getColumnNumber();
                  this.objectIdMap.put(indexes[i + 2], node);
                  node.setObjectID(indexes[i + 2]);
                  this.processObject(node);
                  shape2 = shapes[i + 1];
                  this.jalsaLio.addObject(shape2);
                  indexes[i + 1] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[i + 1], shape2);
                  shape2.setObjectID(indexes[i + 1]);
                  this.processObject(shape2);
               }
            }

            shape2 = shapes[shapes.length - 2];
            this.jalsaLio.addObject(shape2);
            indexes[shapes.length - 2] = shape2.getColumnNumber();
            this.objectIdMap.put(indexes[shapes.length - 2], shape2);
            shape2.setObjectID(indexes[shapes.length - 2]);
            this.processObject(shape2);
            shape2 = new ShapeObject(this.document, 1, 741, null, null);
            this.jalsaLio.addObject(shape2);
            indexes[shapes.length] = shape2.getColumnNumber();
            this.objectIdMap.put(indexes[shapes.length], shape2);
            shape2.setObjectID(indexes[shapes.length]);
            this.processObject(shape2);
            shape2 = shapes[shapes.length - 1];
            this.jalsaLio.addObject(shape2);
            indexes[shapes.length - 1] = shape2.getColumnNumber();
            this.objectIdMap.put(indexes[shapes.length - 1], shape2);
            shape2.setObjectID(indexes[shapes.length - 1]);
            this.processObject(shape2);
            return indexes;
         // The last shape is added first, then the rest in order with null slots marked.
         case 45:
            if (indexes.length > 0) {
               shape = shapes[indexes.length - 1];
               this.jalsaLio.addObject(shape);
               indexes[indexes.length - 1] = shape.getColumnNumber();
               this.objectIdMap.put(indexes[indexes.length - 1], shape);
               shape.setObjectID(indexes[indexes.length - 1]);
               this.processObject(shape);

               for(i = 0; i < indexes.length - 1; ++i) {
                  shape = shapes[i];
                  if (shape == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else {
                     this.jalsaLio.addObject(shape);
                     indexes[i] = shape.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape);
                     shape.setObjectID(indexes[i]);
                     this.processObject(shape);
                  }
               }
            }

            return indexes;
         // shapes[1] is added first, without a null check, then all others in order.
         case 78:
            if (indexes.length > 1) {
               shape2 = shapes[1];
               this.jalsaLio.addObject(shape2);
               indexes[1] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[1], shape2);
               shape2.setObjectID(indexes[1]);
               this.processObject(shape2);
            }

            count = indexes.length;

            for(i = 0; i < count; ++i) {
               if (i != 1) {
                  shape2 = shapes[i];
                  if (shape2 == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else {
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                  }
               }
            }

            return indexes;
         // Shapes named "sibTrans" or "singleconn" are added first and all others deferred, so the
         // connectors go in ahead of the remaining shapes.
         case 82:
            if (indexes.length > 0) {
               ArrayList<ISolidObject> combineList0 = new ArrayList();
               ArrayList<Integer> combineIndex0 = new ArrayList();
               count = indexes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  point = (JalsaLioPoint)this.objectNodes.get(shape2);
                  if (!point.presName.equals("sibTrans") && !point.presName.equals("singleconn")) {
                     combineList0.add(shape2);
                     combineIndex0.add(i);
                  } else {
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                  }
               }

               if (combineList0.size() > 0) {
                  len = combineList0.size();

                  for(i = 0; i < len; ++i) {
                     shape2 = (ISolidObject)combineList0.get(i);
                     this.jalsaLio.addObject(shape2);
                     int idx = (Integer)combineIndex0.get(i);
                     indexes[idx] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[idx], shape2);
                     shape2.setObjectID(indexes[idx]);
                     this.processObject(shape2);
                  }
               }
            }

            return indexes;
         // Two passes add "bgRect" shapes first and everything else second, so the backgrounds are
         // in the group before the shapes that sit on them.
         case 93:
         case 97:
            if (indexes.length > 0) {
               count = indexes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  point = (JalsaLioPoint)this.objectNodes.get(shape2);
                  if (point.presName.equals("bgRect")) {
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                  }
               }

               count = indexes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  point = (JalsaLioPoint)this.objectNodes.get(shape2);
                  if (!point.presName.equals("bgRect")) {
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                  }
               }
            }

            return indexes;
         // With more than three shapes, positions 0, 4, 8 and so on are added first in reverse
         // order, then every shape whose name does not start with "circle"; with 8 shapes, 4 and 0
         // lead. Three or fewer shapes add nothing and return zeros.
         case 109:
            if (indexes.length > 3) {
               ArrayList<ISolidObject> combineList3 = new ArrayList();
               ArrayList<Integer> combineIndex3 = new ArrayList();
               count = shapes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  if (shape2 == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else if (i % 4 == 0) {
                     combineList3.add(shape2);
                     combineIndex3.add(i);
                  }
               }

               for(i = combineList3.size() - 1; i >= 0; --i) {
                  shape2 = (ISolidObject)combineList3.get(i);
                  this.jalsaLio.addObject(shape2);
                  len = (Integer)combineIndex3.get(i);
                  indexes[len] = shape2.getColumnNumber();
                  this.objectIdMap.put(indexes[len], shape2);
                  shape2.setObjectID(indexes[len]);
                  this.processObject(shape2);
               }

               count = shapes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  if (shape2 == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else {
                     point = (JalsaLioPoint)this.objectNodes.get(shape2);
                     if (!point.presName.startsWith("circle")) {
                        this.jalsaLio.addObject(shape2);
                        indexes[i] = shape2.getColumnNumber();
                        this.objectIdMap.put(indexes[i], shape2);
                        shape2.setObjectID(indexes[i]);
                        this.processObject(shape2);
                     }
                  }
               }
            }

            return indexes;
         case 110:
            if (shapes.length > 0) {
               count = shapes.length;
               if (count == 1) {
                  indexes = new int[count];
                  shape = shapes[0];
                  this.jalsaLio.addObject(shape);
                  indexes[0] = shape.getColumnNumber();
                  this.objectIdMap.put(indexes[0], shape);
                  shape.setObjectID(indexes[0]);
                  this.processObject(shape);
                  return indexes;
               }

               shape2 = shapes[count - 1];
               if (shape2 != null) {
                  // The level is the character at position 4 of the last shape's presName, parsed
                  // as a digit; a name without a digit there throws, and the exception reaches
                  // layout().
                  int level = Integer.parseInt(((JalsaLioPoint)this.objectNodes.get(shape2)).presName.substring(4, 5));
                  int arrangeStyle;
                  // For levels 2 to 4 only even positions are added, and the result holds just
                  // those ids; 5 shapes give 0, 2, 4 and a 3-element array.
                  if (level >= 2 && level <= 4) {
                     ArrayList<Integer> list = new ArrayList();

                     for(arrangeStyle = 0; arrangeStyle < shapes.length; arrangeStyle += 2) {
                        shape2 = shapes[arrangeStyle];
                        this.jalsaLio.addObject(shape2);
                        len = shape2.getColumnNumber();
                        list.add(len);
                        this.objectIdMap.put(len, shape2);
                        shape2.setObjectID(len);
                        this.processObject(shape2);
                     }

                     int listSize = list.size();
                     indexes = new int[listSize];

                     for(arrangeStyle = 0; arrangeStyle < listSize; ++arrangeStyle) {
                        indexes[arrangeStyle] = (Integer)list.get(arrangeStyle);
                     }

                     return indexes;
                  }

                  if (level > 4 && level <= 7) {
                     indexes = new int[count];
                     // For levels 5 to 7, when the linker's flag is false the first shape is
                     // added, then the rest from last down to index 1. Other levels add nothing
                     // and return null.
                     if (!this.layoutHelper.isVisible()) {
                        shape2 = shapes[0];
                        this.jalsaLio.addObject(shape2);
                        indexes[0] = shape2.getColumnNumber();
                        this.objectIdMap.put(indexes[0], shape2);
                        shape2.setObjectID(indexes[0]);
                        this.processObject(shape2);

                        for(i = count - 1; i > 0; --i) {
                           shape2 = shapes[i];
                           this.jalsaLio.addObject(shape2);
                           indexes[i] = shape2.getColumnNumber();
                           this.objectIdMap.put(indexes[i], shape2);
                           shape2.setObjectID(indexes[i]);
                           this.processObject(shape2);
                        }

                        return indexes;
                     }

                     for(arrangeStyle = 0; arrangeStyle < count; ++arrangeStyle) {
                        shape2 = shapes[arrangeStyle];
                        this.jalsaLio.addObject(shape2);
                        indexes[arrangeStyle] = shape2.getColumnNumber();
                        this.objectIdMap.put(indexes[arrangeStyle], shape2);
                        shape2.setObjectID(indexes[arrangeStyle]);
                        this.processObject(shape2);
                     }
                  }
               }
            }

            return indexes;
         case 119:
            // Only a count that leaves remainder 2 when divided by 3 is arranged; others add
            // nothing and return zeros. With 5 shapes, positions 0 and 1 wait, 3, 2, 4 go in as a
            // triple, then 0 and 1 last.
            if (shapes.length % 3 == 2) {
               for(i = 0; i < indexes.length; ++i) {
                  if (shapes[i] == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else if (i > 1) {
                     shape2 = shapes[i + 1];
                     this.jalsaLio.addObject(shape2);
                     indexes[i + 1] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i + 1], shape2);
                     shape2.setObjectID(indexes[i + 1]);
                     this.processObject(shape2);
                     shape2 = shapes[i];
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                     shape2 = shapes[i + 2];
                     this.jalsaLio.addObject(shape2);
                     indexes[i + 2] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i + 2], shape2);
                     shape2.setObjectID(indexes[i + 2]);
                     this.processObject(shape2);
                     i += 2;
                  }
               }

               shape2 = shapes[0];
               this.jalsaLio.addObject(shape2);
               indexes[0] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[0], shape2);
               shape2.setObjectID(indexes[0]);
               this.processObject(shape2);
               shape2 = shapes[1];
               this.jalsaLio.addObject(shape2);
               indexes[1] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[1], shape2);
               shape2.setObjectID(indexes[1]);
               this.processObject(shape2);
            }

            return indexes;
         case 130:
            // All shapes are added in order, then one new kind-3 ShapeObject whose id fills the
            // extra last slot.
            if (shapes.length > 0) {
               indexes = new int[shapes.length + 1];
               count = shapes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  if (shape2 == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else {
                     this.jalsaLio.addObject(shape2);
                     indexes[i] = shape2.getColumnNumber();
                     this.objectIdMap.put(indexes[i], shape2);
                     shape2.setObjectID(indexes[i]);
                     this.processObject(shape2);
                  }
               }

               i = indexes.length - 1;
               shape2 = new ShapeObject(this.document, 1, 3, null, null);
               this.jalsaLio.addObject(shape2);
               indexes[i] = shape2.getColumnNumber();
               this.objectIdMap.put(indexes[i], shape2);
               shape2.setObjectID(indexes[i]);
               this.processObject(shape2);
            }

            return indexes;
         case 134:
            // With more than three shapes, a new kind-23 ShapeObject is inserted after
            // "parent_text_5" and "parent_text_8", after "parent_text_2" only when there are 7
            // shapes, and after "parent_text_7" only when there are 29; ids come back in add
            // order.
            if (shapes.length > 3) {
               ArrayList<Integer> list2 = new ArrayList();
               count = shapes.length;

               for(i = 0; i < count; ++i) {
                  shape2 = shapes[i];
                  if (shape2 == null) {
                     indexes[i] = Integer.MIN_VALUE;
                  } else {
                     this.jalsaLio.addObject(shape2);
                     len = shape2.getColumnNumber();
                     list2.add(len);
                     this.objectIdMap.put(len, shape2);
                     shape2.setObjectID(len);
                     this.processObject(shape2);
                     point = (JalsaLioPoint)this.objectNodes.get(shape2);
                     String presId = point.presName;
                     if (presId.equals("parent_text_2") && count == 7 || presId.equals("parent_text_5") || presId.equals("parent_text_7") && count == 29 || presId.equals("parent_text_8")) {
                        shape2 = new ShapeObject(this.document, 1, 23, null, null);
                        this.jalsaLio.addObject(shape2);
                        len = shape2.getColumnNumber();
                        list2.add(len);
                        this.objectIdMap.put(len, shape2);
                        shape2.setObjectID(len);
                        this.processObject(shape2);
                     }
                  }
               }

               len = list2.size();
               indexes = new int[len];

               for(i = 0; i < len; ++i) {
                  indexes[i] = (Integer)list2.get(i);
               }
            }

            return indexes;
         }
      } else {
         return null;
      }
   }

   /**
    * Type 27 text styling, run once every child is in the group. For each object other than the
    * group itself that has a text vector, it packs the point's style into each run and updates
    * paragraph flags. For type 28 the loop finds nothing to do, and an exception on one object is
    * printed without stopping the rest.
    */
   private void applyAttributes() {
      if ((this.jalsaLioType == 27 || this.jalsaLioType == 28) && this.context != null) {
         ISolidObject[] objects = this.jalsaLio.getObjects();
         if (objects != null && objects.length > 0) {
            ISolidObject[] items;
            int length = (items = objects).length;

            for(int index = 0; index < length; ++index) {
               ISolidObject object = items[index];
               if (object != this.jalsaLio) {
                  Vector vector = null;
                  if (this.objectVectors != null) {
                     vector = (Vector)this.objectVectors.get(object);
                  }

                  try {
                     JalsaLioPoint node;
                     int[] style;
                     if (vector != null && this.jalsaLioType == 27 && this.context != null) {
                        node = (JalsaLioPoint)this.objectNodes.get(object);
                        if (node != null) {
                           style = node.styleParams;
                           if (style != null) {
                              // The first style entry is the style id and the second the colour
                              // id; a style id of zero or less skips packing, but the paragraph
                              // flags below still apply.
                              int styleId = style[0];
                              int colorId = style[1];
                              if (styleId > 0) {
                                 int count = vector.size();

                                 for(int i = 0; i < count; ++i) {
                                    // color id in the high half, style id in the low half
                                    this.context.getDrawingSink().sprmSink.applyPackedValue(((ShapeNode)vector.get(i)).attrSet, colorId << 16 | styleId);
                                 }
                              }
                           }
                        }

                        this.applyParagraphStyles(vector, (ShapeObject)object);
                        // Stores the same vector under the same key; the runs were modified in
                        // place.
                        this.objectVectors.put(object, vector);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

         }
      }
   }

   /**
    * Runs for each shape as arrangeObjects adds it. Type 29 packs the style into the runs, and
    * type 28 with a text binder sets paragraph flags and binds the runs. Type 27 is left to
    * applyAttributes, which runs once every child is present.
    */
   private void processObject(ISolidObject object) {
      Vector vector = null;
      if (this.objectVectors != null) {
         vector = (Vector)this.objectVectors.get(object);
      }

      if (vector != null) {
         try {
            JalsaLioPoint node;
            int count;
            if (this.jalsaLioType == 29 && this.context != null && this.context.getDrawingSink() != null) {
               node = (JalsaLioPoint)this.objectNodes.get(object);
               if (node != null) {
                  int[] style = node.styleParams;
                  if (style != null) {
                     int styleId = style[0];
                     // Here count holds the colour id, the second style entry, and is packed into
                     // the high half the same way applyAttributes does.
                     count = style[1];
                     if (styleId > 0) {
                        int size = vector.size();

                        for(int i = 0; i < size; ++i) {
                           this.context.getDrawingSink().sprmSink.applyPackedValue(((ShapeNode)vector.get(i)).attrSet, count << 16 | styleId);
                        }
                     }
                  }
               }

               this.applyParagraphStyles(vector, (ShapeObject)object);
               this.objectVectors.put(object, vector);
            } else if (this.jalsaLioType == 28 && this.host != null && this.host.textBinder != null) {
               this.applyParagraphStyles(vector, (ShapeObject)object);
               this.host.textBinder.bindRuns((ShapeObject)object, vector);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (this.jalsaLioType == 28 && object != null && vector == null && this.stage == 1) {
         // an empty paragraph for shapes that have no text runs
         vector = new Vector();
         ShapeNode shapnode = null;
         shapnode = new ShapeNode();
         AttributeSet2 attrSet = new AttributeSet2(new short[]{-268, 0, 2052, -58, 0, 1});
         shapnode.attrSets.addElement(attrSet);
         shapnode.texts.addElement(String.valueOf('\n'));
         // Keeps the node's count consistent with the single text just added, so the node holds
         // exactly one run.
         ++shapnode.count;
         vector.add(shapnode);
         this.host.textBinder.bindRuns((ShapeObject)object, vector);
      }

   }

   /**
    * Scans every run's attribute set for paragraph sprm codes: -327 or -325 mark a changed indent,
    * -322 or -321 changed line spacing, -323 changed space after. Flags are only ever set here,
    * never cleared.
    */
   private void applyParagraphStyles(Vector styles, ShapeObject shape) {
      if (styles != null && styles.size() != 0) {
         if (shape != null) {
            for(int i = 0; i < styles.size(); ++i) {
               AttributeSet2 attrSet = ((ShapeNode)styles.get(i)).attrSet;
               if (SprmUtil.contains(attrSet, -327) || SprmUtil.contains(attrSet, -325)) {
                  shape.setSmartChangeParaIndent();
               }

               if (SprmUtil.contains(attrSet, -322) || SprmUtil.contains(attrSet, -321)) {
                  shape.setSmartChangeLineSpacing();
               }

               if (SprmUtil.contains(attrSet, -323)) {
                  shape.setSmartChangeParaAfter();
               }
            }

         }
      }
   }

   /**
    * Does nothing when both fill arrays are null. Each line array supplies entries 0, 1 and 2 as
    * colour, index and label, and a fill counts as changed when its first entry is not -1.
    */
   private void applyFills(int[] styleFill, int[] shapeFill, int[] styleLine, int[] shapeLine, ShapeObject shape) throws Exception {
      if (styleFill != null || shapeFill != null) {
         int fillColor = -1;
         int fillIndex = -1;
         int fillStyleLabel = -1;
         if (shapeFill != null) {
            if (shapeLine != null) {
               fillColor = shapeLine[0];
               fillIndex = shapeLine[1];
               fillStyleLabel = shapeLine[2];
            }

            DrawingUtils.applyStyleRefs(this.context, shape, fillIndex, fillColor, fillStyleLabel, shapeFill);
            if (shapeFill[0] != -1) {
               shape.setSmartChangeFill(true);
            }
         }

         // The three values are not reset between the two passes. If shapeLine is {5, 2, 1},
         // styleLine is null and both fills are set, the second pass also gets colour 5, index 2
         // and label 1.
         if (styleFill != null) {
            if (styleLine != null) {
               fillColor = styleLine[0];
               fillIndex = styleLine[1];
               fillStyleLabel = styleLine[2];
            }

            DrawingUtils.applyStyleRefs(this.context, shape, fillIndex, fillColor, fillStyleLabel, styleFill);
            if (styleFill[0] != -1) {
               shape.setSmartChangeFill(true);
            }
         }

      }
   }

   /**
    * Returns null before layout, after a failed layout, and after release.
    */
   public ShapeObject getJalsaLio() {
      return this.jalsaLio;
   }

   public void setCallback(LineChain callback) {
      this.callback = callback;
   }

   public void setNodeTable(HashMap table) {
      this.nodeTable = table;
   }

   public void setHost(BinderImpl binder) {
      this.host = binder;
   }

   /**
    * Only shapes for which isJalsaLioCan holds are refreshed. Leaders are assigned before the
    * layout rules rerun with the app of the shape's sheet binder, and the busy flag set here is
    * not cleared in this method.
    */
   public static void refreshJalsaLio(ISolidObject s) {
      if (s.isJalsaLioCan()) {
         assignLeaders(s);
         LayoutUtil.setBusy(true);
         AppContext2 ac = s.getCellObjectSheet().getBinder().getApp();
         LayoutRules.refreshLayout((JalsaLioShape)s, ac);
      }
   }

   /**
    * Uses the shape's column number as the leader id and only when it is above zero. Employees and
    * assistants still at -1 receive it, and those with a leader keep theirs: with column 12, a
    * leader of -1 becomes 12 while 4 stays 4.
    */
   public static void assignLeaders(ISolidObject s) {
      int leader = s.getColumnNumber();
      if (leader > 0) {
         ISolidObject[] emps = s.getEmployeeObjects();
         ISolidObject[] assist = s.getAssistObjects();
         if (emps != null) {
            ISolidObject[] empList = emps;
            int empCount = emps.length;

            int j;
            for(j = 0; j < empCount; ++j) {
               ISolidObject emp = empList[j];
               if (emp.getLeader() == -1) {
                  emp.setLeader(leader);
               }
            }
         }

         if (assist != null) {
            ISolidObject[] assistList = assist;
            int assistCount = assist.length;

            for(int k = 0; k < assistCount; ++k) {
               ISolidObject vo = assistList[k];
               if (vo.getLeader() == -1) {
                  vo.setLeader(leader);
               }
            }
         }

      }
   }

   /**
    * Reports the linker's dirty field, so layout must have created the linker first.
    */
   public boolean isReady() {
      return this.layoutHelper.dirty;
   }

   /**
    * Needs the context set by layout, since the style sheet comes from it; extendShapeData runs
    * after the style is applied.
    */
   public void initShape(ShapeObject shape) {
      CellStyle.applyStyle(shape, this.context.getStyleSheet());
      ObjectLayouter.extendShapeData(shape);
      shape.setFirstPaint(true);
      shape.setFcNeedBool(true);
   }

   /**
    * True for any type of zero or more and for exactly -2; null, -1 and other negatives give
    * false.
    */
   public static boolean isValidJalsaLio(ISolidObject shape) {
      return shape == null ? false : shape.getJalsaLio_Type() > -1 || shape.getJalsaLio_Type() == -2;
   }

   /**
    * Releases the linker, empties and drops the id map, and clears the document, group, callback
    * and host. objectNodes, objectVectors, nodeTable, context and the linker reference itself are
    * kept.
    */
   public void release() {
      if (this.layoutHelper != null) {
         this.layoutHelper.release();
      }

      if (this.objectIdMap != null) {
         this.objectIdMap.clear();
         this.objectIdMap = null;
      }

      this.document = null;
      this.jalsaLio = null;
      this.callback = null;
      this.host = null;
   }
}
