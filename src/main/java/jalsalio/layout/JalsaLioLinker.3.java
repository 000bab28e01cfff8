package jalsalio.layout;

import emo.interfaces.graphics.ISolidObject;

import app.numfmt.NumberParser;
import app.shape.ShapeObject;
import app.office.ooxml.DrawingContext;
import app.docx.drawing.DrawingReader;
import app.docx.drawing.JalsaLioBuilder;
import app.xml.nodes.NodeListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.kxml2.io.XmlPullParser;

// Builds drawing shapes from JalsaLio layout points.
public class JalsaLioLinker {
   private String fileName;
   private ArrayList entries;
   private JalsaLioBuilder context;
   private LayoutDefinition diagram;
   public boolean dirty;
   public DrawingContext callback;
   private DrawingReader callback2;

   private void buildShapes(JalsaLioPoint node, ArrayList shapes) throws Exception {
      if (!JalsaLioUtils.isKnownShapeType(this.context.stage)) {
         ShapeObject shape = this.createShape(node);
         if (shape != null) {
            shape.setIsDefaultName(false);
            shapes.add(shape);
            if (this.context.objectNodes == null) {
               this.context.objectNodes = new HashMap<>();
            }

            this.context.objectNodes.put(shape, node);
            if (this.context.nodeTable != null) {
               this.context.nodeTable.put(node.modelId, shape);
            }

            JalsaLioTextBuilder converter = new JalsaLioTextBuilder(this.fileName);
            List dataList = new ArrayList<>();
            // Only jalsaLioType 28 hands the drawing reader to the text builder. Other types build
            // their paragraphs without it.
            if (this.context.jalsaLioType == 28) {
               converter.setLayoutHost(this.callback2);
            }

            Vector paragraphs = converter.buildParagraphs(node, shape, dataList, this.context.jalsaLioType, this.callback.getParagraphOptions());
            if (dataList.size() > 0) {
               shape.setDataList(dataList);
            }

            // Paragraphs are kept only for drawable nodes on this path. buildShapesAtDepth keeps
            // them whenever they are non-null.
            if (paragraphs != null && JalsaLioUtils.isDrawableNode(this.context.stage, node)) {
               if (this.context.objectVectors == null) {
                  this.context.objectVectors = new HashMap<>();
               }

               this.context.objectVectors.put(shape, paragraphs);
               // A shape of object type 1 that receives paragraphs is switched to type 7. Other
               // object types are left unchanged.
               if (shape.getObjectType() == 1) {
                  shape.setObjectType(7);
               }
            }

            // The neighbour and own linear factors are summed per axis before being passed on.
            // Radial and scale values pass through as they are.
            JalsaLioUtils.applyStyleFlags(
               shape,
               new int[]{
                  node.custLinFactNeighborX + node.custLinFactX,
                  node.custLinFactNeighborY + node.custLinFactY,
                  node.custRadScaleInc,
                  node.custRadScaleRad,
                  node.custScaleX,
                  node.custScaleY
               }
            );
            if (node.custAngle != null) {
               shape.setJalsaLioChangeRotateAngle(true);
               // custAngle is divided by 60000, so 5400000 becomes a rotation of 90. Unparsable
               // text falls back to 0.
               shape.setRotateAngle(NumberParser.parseFloat(node.custAngle, 0.0F) / 60000.0F);
            }

            if (node.custFlipVert != null) {
               // Only the exact integer 1 turns a flip on. Other values, or text that does not
               // parse, leave the shape unflipped.
               boolean isVertFlip = NumberParser.parseInt(node.custFlipVert, 0) == 1;
               if (isVertFlip) {
                  shape.setVerticalFlip(true);
                  // The flip is set on both the shape and its pointer shape so that the two stay
                  // consistent.
                  shape.getShapeByPointer().setVerticalFlip(true);
               }
            }

            if (node.custFlipHor != null) {
               boolean isHorFlip = NumberParser.parseInt(node.custFlipHor, 0) == 1;
               if (isHorFlip) {
                  shape.setHorizontalFlip(true);
                  shape.getShapeByPointer().setHorizonFlip(true);
               }
            }
         }

         // Checked only after createShape has already used node, so a null node fails there and
         // this guard never protects that call. It does stop the child walk.
         if (node == null) {
            return;
         }

         List children = node.childNodes;
         if (children != null && children.size() != 0) {
            if (this.isFlowContainerNode(node.presName)) {
               // A null entry is added to the shape list before the children of a flow container.
               // It marks where that container's children begin, so consumers of the list must
               // tolerate null elements.
               shapes.add(null);
            }

            int count = children.size();

            for (int idx = 0; idx < count; idx++) {
               JalsaLioPoint child = (JalsaLioPoint)children.get(idx);
               this.buildShapes(child, shapes);
            }

            return;
         }
      } else {
         // Known shape types take the depth-aware path. entries is reset here on each call, so it
         // holds only the placements from the most recent build.
         this.entries = new ArrayList<>();
         this.buildShapesAtDepth(node, shapes, 0);
      }
   }

   private void buildShapesAtDepth(JalsaLioPoint node, ArrayList shapes, int level) throws Exception {
      ShapeObject shape = this.createShape(node);
      if (shape != null) {
         ShapePlacement pm = new ShapePlacement(this.context.stage, level, node, shape);
         this.entries.add(pm);
         shapes.add(shape);
         if (this.context.objectNodes == null) {
            this.context.objectNodes = new HashMap<>();
         }

         this.context.objectNodes.put(shape, node);
         if (this.context.nodeTable != null) {
            this.context.nodeTable.put(node.modelId, shape);
         }

         JalsaLioTextBuilder converter = new JalsaLioTextBuilder(this.fileName);
         List dataList = new ArrayList<>();
         Vector paragraphs = converter.buildParagraphs(node, shape, dataList, this.context.jalsaLioType, this.callback.getParagraphOptions());
         if (dataList.size() > 0) {
            shape.setDataList(dataList);
         }

         if (paragraphs != null) {
            if (this.context.objectVectors == null) {
               this.context.objectVectors = new HashMap<>();
            }

            this.context.objectVectors.put(shape, paragraphs);
            if (shape.getObjectType() == 1) {
               shape.setObjectType(7);
            }
         }

         JalsaLioUtils.applyStyleFlags(
            shape,
            new int[]{
               node.custLinFactNeighborX + node.custLinFactX,
               node.custLinFactNeighborY + node.custLinFactY,
               node.custRadScaleInc,
               node.custRadScaleRad,
               node.custScaleX,
               node.custScaleY
            }
         );
         if (node.custAngle != null) {
            shape.setJalsaLioChangeRotateAngle(true);
            shape.setRotateAngle(NumberParser.parseFloat(node.custAngle, 0.0F) / 60000.0F);
         }

         int layoutType = this.diagram.getAlignmentCode(node);
         if (layoutType != -1) {
            shape.setJalsaLioLayoutType(layoutType);
         }
      }

      if (node == null) {
         return;
      }

      List children = node.childNodes;
      if (children == null || children.size() == 0) {
         return;
      }

      // Children are one level deeper than their parent. The root starts at 0, so ShapePlacement
      // receives the tree depth of each node.
      level++;
      int count = children.size();

      for (int idx = 0; idx < count; idx++) {
         JalsaLioPoint child = (JalsaLioPoint)children.get(idx);
         this.buildShapesAtDepth(child, shapes, level);
      }
   }

   private boolean isFlowContainerNode(String preName) {
      switch (this.context.stage) {
         case 11:
            return "vertFlow".equals(preName);
         case 15:
            return "compNode".equals(preName);
         case 23:
            return "linNode".equals(preName);
         case 30:
            return "boxAndChildren".equals(preName) || "arrowAndChildren".equals(preName);
         default:
            return false;
      }
   }

   private ShapeObject createShape(JalsaLioPoint node) throws Exception {
      NodeListParser shapeNode = this.diagram.resolveColorList(node);
      if (shapeNode == null) {
         return null;
      } else if (!this.isShapeTypeValid(shapeNode, node)) {
         return null;
      } else {
         String rot = shapeNode.getAttributeValue("rot");
         String type = shapeNode.getAttributeValue("type");
         int stype = JalsaLioUtils.getShapeCodeByName(type, this.context.stage);
         // A type name that is not recognised falls back to shape code 1.
         if (stype == -1) {
            stype = 1;
         }

         ShapeObject shape = null;
         // A sibTrans node inherits each custom factor from its layout parent, but only where the
         // parent's value is non-zero. This writes into node itself, and the factors are later
         // read when style flags are applied.
         if ("sibTrans".equals(node.presName) && node.layoutParent != null) {
            if (node.layoutParent.custLinFactNeighborX != 0) {
               node.custLinFactNeighborX = node.layoutParent.custLinFactNeighborX;
            }

            if (node.layoutParent.custLinFactX != 0) {
               node.custLinFactX = node.layoutParent.custLinFactX;
            }

            if (node.layoutParent.custLinFactNeighborY != 0) {
               node.custLinFactNeighborY = node.layoutParent.custLinFactNeighborY;
            }

            if (node.layoutParent.custLinFactY != 0) {
               node.custLinFactY = node.layoutParent.custLinFactY;
            }

            if (node.layoutParent.custRadScaleInc != 0) {
               node.custRadScaleInc = node.layoutParent.custRadScaleInc;
            }

            if (node.layoutParent.custRadScaleRad != 0) {
               node.custRadScaleRad = node.layoutParent.custRadScaleRad;
            }

            if (node.layoutParent.custScaleX != 0) {
               node.custScaleX = node.layoutParent.custScaleX;
            }

            if (node.layoutParent.custScaleY != 0) {
               node.custScaleY = node.layoutParent.custScaleY;
            }
         }

         int autoShapeType = stype;
         // The node's own geometry takes priority, then the layout parent's geometry, then the
         // type from the shape element. A value of -1 means unset.
         if (node.geomType != -1) {
            autoShapeType = node.geomType;
         } else if (node.layoutParent != null && node.layoutParent.geomType != -1) {
            autoShapeType = node.layoutParent.geomType;
         }

         shape = new ShapeObject(this.context.document, 1, autoShapeType, null, null);
         shape.getShapeByPointer().setISheet(this.context.document);
         this.context.initShape(shape);
         // The JalsaLio shape code stays stype even when autoShapeType was overridden by a
         // geometry value.
         shape.setShapeTypeSM(stype);
         if (rot != null) {
            // The rot attribute is applied directly, without the /60000 scaling used for
            // custAngle. A later custAngle overrides this value.
            shape.setRotateAngle(NumberParser.parseFloat(rot, 0.0F));
         }

         // For auto shape types 189 through 200 inclusive, the first adjustment value is reset to
         // 0.
         if (autoShapeType <= 200 && autoShapeType >= 189) {
            shape.getShapeByPointer().setAdj(0, 0);
         }

         return shape;
      }
   }

   private int findChildIndex(ISolidObject parent, ISolidObject child) {
      if (parent != null && child != null) {
         int ndType = child.getNodeType();
         // Node type 2 has no index. Type 3 looks one up through the other-node lists, and every
         // other type returns -1.
         if (ndType == 2) {
            return -1;
         } else if (ndType == 3) {
            // Both parent and child must already be in objectNodes, and the child must have a
            // non-null otherNodes list.
            JalsaLioPoint parentNode = (JalsaLioPoint)this.context.objectNodes.get(parent);
            List otherNodes = parentNode.otherNodes;
            if (otherNodes == null) {
               return -1;
            } else {
               JalsaLioPoint point = null;
               List childOtherNodes = ((JalsaLioPoint)this.context.objectNodes.get(child)).otherNodes;
               String srcModelId = null;
               int idxO = 0;

               for (int countO = childOtherNodes.size(); idxO < countO; idxO++) {
                  point = (JalsaLioPoint)childOtherNodes.get(idxO);
                  // The first kind-6 point gives the model id to match. If there is none,
                  // srcModelId stays null and no child id can equal it.
                  if (point != null && point.kind == 6) {
                     srcModelId = point.modelId;
                     break;
                  }
               }

               int countOther = otherNodes.size();

               for (int idxOther = 0; idxOther < countOther; idxOther++) {
                  point = (JalsaLioPoint)otherNodes.get(idxOther);
                  if (point != null) {
                     List children = point.childNodes;
                     if (children != null) {
                        int countC = children.size();

                        for (int idxC = 0; idxC < countC; idxC++) {
                           JalsaLioPoint childPoint = (JalsaLioPoint)children.get(idxC);
                           if (childPoint != null && childPoint.modelId.equals(srcModelId)) {
                              // The returned index is the position within the first matching other
                              // node's child list, not across all of the lists.
                              return idxC;
                           }
                        }
                     }
                  }
               }

               return -1;
            }
         }
      }

      return -1;
   }

   private boolean isShapeTypeValid(XmlPullParser shapeNode, JalsaLioPoint node) {
      String type = shapeNode.getAttributeValue("type");
      if (type != null && !"none".equals(type)) {
         // A missing type or "none" gives no shape. hideGeom="1" hides the geometry unless the
         // node is a child text node for the current stage, in which case the shape is still
         // created.
         return !this.isChildTextNode(node) && "1".equals(shapeNode.getAttributeValue("hideGeom")) ? false : true;
      } else {
         return false;
      }
   }

   private boolean isChildTextNode(JalsaLioPoint node) {
      String preName = node.presName;
      switch (this.context.stage) {
         case 12:
            return "Child".equals(preName);
         case 14:
            return "childNode".equals(preName);
         case 28:
            if (!"childText_1".equals(preName)
               && !"childText_2".equals(preName)
               && !"childText_3".equals(preName)
               && !"childText_4".equals(preName)
               && !"childText_5".equals(preName)
               && !"childText_6".equals(preName)
               && !"childText_7".equals(preName)) {
               // Stage 28 falls through to the shared rect*ChTx check below, as does stage 33. For
               // these stages, names outside the childText list still need otherNodes to be
               // present.
               break;
            }

            return true;
         case 33:
            break;
         case 52:
            if (!"desTx1".equals(preName)
               && !"desTx2".equals(preName)
               && !"desTx3".equals(preName)
               && !"desTx4".equals(preName)
               && !"desTx5".equals(preName)
               && !"desTx6".equals(preName)
               && !"desTx7".equals(preName)) {
               return false;
            }

            return true;
         case 70:
            if (!"leftArrowText".equals(preName) && !"rightArrowText".equals(preName)) {
               return false;
            }

            return true;
         case 90:
            if (!"rootText1".equals(preName) && !"rootText2".equals(preName) && !"rootText3".equals(preName)) {
               return false;
            }

            return true;
         case 101:
            if (!"ChildText1".equals(preName) && !"ChildText2".equals(preName)) {
               return false;
            }

            return true;
         case 110:
            if (!"circ1Tx".equals(preName)
               && !"circ2Tx".equals(preName)
               && !"circ3Tx".equals(preName)
               && !"circ4Tx".equals(preName)
               && !"circ5Tx".equals(preName)
               && !"circ6Tx".equals(preName)
               && !"circ7Tx".equals(preName)) {
               return false;
            }

            return true;
         case 118:
            if ("text_1".equals(preName)) {
               return true;
            }

            return false;
         case 119:
            if ("text_1".equals(preName)) {
               return true;
            }

            return false;
         default:
            return false;
      }

      List otherNodes = node.otherNodes;
      // This path is reached only for stages 28 and 33. It requires at least one entry in
      // otherNodes and a name from rect1ChTx through rect7ChTx.
      return otherNodes != null
            && otherNodes.size() > 0
            && (
               "rect1ChTx".equals(preName)
                  || "rect2ChTx".equals(preName)
                  || "rect3ChTx".equals(preName)
                  || "rect4ChTx".equals(preName)
                  || "rect5ChTx".equals(preName)
                  || "rect6ChTx".equals(preName)
                  || "rect7ChTx".equals(preName)
            )
         ? true
         : false;
   }

   private int[] toIntArray(ArrayList aryLst) {
      int size = aryLst.size();
      int[] ivs = new int[size];

      for (int i = 0; i < size; i++) {
         // Every element must be an Integer. A null element fails on unboxing.
         ivs[i] = (Integer)aryLst.get(i);
      }

      return ivs;
   }

   private void setAssistIndices(int node, int[] aryAssist) {
      // These methods do nothing when objectIdMap is null or has no shape registered under the
      // given id.
      if (this.context.objectIdMap != null) {
         ISolidObject shape = (ISolidObject)this.context.objectIdMap.get(node);
         if (shape != null) {
            shape.setAssist(aryAssist);
         }
      }
   }

   private void setEmployeeIndices(int node, int[] aryEmployee) {
      if (this.context.objectIdMap != null) {
         ISolidObject shape = (ISolidObject)this.context.objectIdMap.get(node);
         if (shape != null) {
            shape.setEmployee(aryEmployee);
         }
      }
   }

   // Each Integer.MIN_VALUE starts a group that runs up to the next marker or the end of the array.
   private ArrayList splitGroups(int[] aryIds) {
      // An empty input and an input with no marker both return null rather than an empty list, so
      // callers must check for null.
      if (aryIds.length <= 0) {
         return null;
      } else {
         ArrayList groups = new ArrayList<>();
         int lastGroupIdx = -1;
         int idx = 0;
         int count = aryIds.length;

         while (idx < count) {
            if (aryIds[idx] == Integer.MIN_VALUE) {
               // Scans forward to the next Integer.MIN_VALUE marker, or stops at count itself, so
               // the final group runs to the end of the array. The bound is <= count so that the
               // end case is reached.
               for (int jdx = idx + 1; jdx <= count; jdx++) {
                  if (jdx == count || aryIds[jdx] == Integer.MIN_VALUE) {
                     lastGroupIdx = jdx;
                     break;
                  }
               }

               // Group length excludes the marker itself. Example: {MIN, 4, 5, MIN, 7} gives {4,
               // 5} and then {7}. A marker right before another marker, or a marker at the end,
               // gives an empty array.
               int[] ivs = new int[lastGroupIdx - idx - 1];
               System.arraycopy(aryIds, idx + 1, ivs, 0, ivs.length);
               groups.add(ivs);
               // Jumps straight to the next marker (or to count), so values inside a group are
               // never rescanned. Values before the first marker belong to no group and are
               // skipped one at a time.
               idx = lastGroupIdx;
               continue;
            }

            idx++;
         }

         return groups.size() > 0 ? groups : null;
      }
   }

   public void setCallback(DrawingReader t) {
      this.callback2 = t;
   }

   public int getChildCount() {
      LayoutPartDefinition layoutTree = this.diagram.getLayoutTree();
      return JalsaLioUtils.getShapeTypeFromUrl(layoutTree.shapesLoaded);
   }

   public int getPointCount() {
      LayoutPartDefinition layoutTree = this.diagram.getLayoutTree();
      return JalsaLioUtils.getShapeTypeFromPath(layoutTree.pointsById);
   }

   public boolean isVisible() {
      // Visibility is the inverse of the diagram's reversed flag.
      return !this.diagram.reversed;
   }

   public int getColumnCount() {
      LayoutPartDefinition layoutTree = this.diagram.getLayoutTree();
      return JalsaLioUtils.indexOfLayoutName(layoutTree.columnIndexes);
   }

   public String getLayoutId() {
      return this.fileName;
   }

   public void release() {
      // The diagram is set to null after release, so a second call does nothing. Methods that use
      // the diagram will then fail.
      if (this.diagram != null) {
         this.diagram.release();
         this.diagram = null;
      }
   }
}
