/*
 * Builds an in-memory model of one diagram from its data, layout, style and color XML parts and
 * answers color-list and alignment queries against it. With a non-null context the constructor
 * builds a DiagramDataParser for the point tree, parses the layout part into a LayoutNode tree and
 * category priorities, parses the style part into styleLabels and the color part into
 * sibStyleLabels, and last reads the direction flag from the first point. resolveColorList walks
 * the LayoutNode tree and tests ConditionNode rules against that point tree through matchesRule.
 * release closes the NodeListParser objects held in the label maps and extension lists and drops
 * the collections.
 */
package jalsalio.layout;

import app.numfmt.NumberParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import app.xml.nodes.NodeListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.kxml2.io.XmlPullParser;

/**
 * Holds one JalsaLio diagram's parsed layout definition, style labels, color labels and data tree,
 * and resolves colors and alignment for data points.
 */
public class LayoutDefinition {
   private DrawingContext context;
   private Relationships loader;
   private DiagramDataParser layoutTree;
   private LayoutNode layoutNode;
   /**
    * Maps each category type attribute to its pri value as an Integer, read with 0 passed to
    * NumberParser as the fallback; a repeated type keeps the last pri.
    */
   private HashMap categories;
   private String defStyle;
   private String uniqueId;
   /**
    * Labels from the style part: each styleLbl name maps to a map from child element name to
    * NodeListParser, or to null when the label had none of the recognized children.
    */
   private HashMap styleLabels;
   /**
    * Same shape as styleLabels, filled from the color part instead.
    */
   private HashMap sibStyleLabels;
   private NodeListParser styleExtList;
   private NodeListParser sibExtList;
   private NodeListParser scene3d;
   /**
    * Only detectReversed sets this, and only to true, when the first point's first associated node
    * has dir "rev"; nothing resets it.
    */
   public boolean reversed;
   /**
    * parseShapes fills shapesById and shapeList together with the same NodeListParser objects, and
    * shapesLoaded turns true only after that loop finishes without an exception.
    */
   public HashMap shapesById;
   public List shapeList;
   private HashMap pointsById;
   public boolean shapesLoaded;

   /**
    * With a null context nothing is parsed and the parsed fields stay null, so methods that read
    * layoutTree, such as getFirstNode, throw a NullPointerException.
    */
   public LayoutDefinition(DrawingContext c, String dataPath, String layoutPath, String stylePath, String colorPath, String shapeListPath, Relationships loader) {
      this.context = c;
      this.loader = loader;
      if(c != null) {
         this.init(dataPath, layoutPath, stylePath, colorPath, shapeListPath);
      }

   }

   /**
    * The order matters because detectReversed reads the point tree through getFirstNode, so the
    * DiagramDataParser must exist first. Each parse method skips a null parser and logs its own
    * exceptions, so a missing or broken part leaves that part's fields null without stopping the
    * others.
    */
   private void init(String dataPath, String layoutPath, String stylePath, String colorPath, String shapeListPath) {
      this.layoutTree = new DiagramDataParser(this.context, dataPath, this.loader);
      this.parseLayout(this.context.openXmlParser(layoutPath));
      this.parseStyleLabels(this.context.openXmlParser(stylePath));
      this.parseSibStyleLabels(this.context.openXmlParser(colorPath));
      this.detectReversed();
   }

   /**
    * Precondition: the data tree holds a point of kind 1 whose assocNodes list is non-empty. Only
    * the dir of element 0 of that list is checked.
    */
   private void detectReversed() {
      JalsaLioPoint p = (JalsaLioPoint)this.getFirstNode().assocNodes.get(0);
      if("rev".equals(p.dir)) {
         this.reversed = true;
      }

   }

   /**
    * uniqueId and defStyle are read before the first next(), so the parser must already sit on the
    * root element. The scan runs until next() returns 1: desc subtrees are skipped, catLst goes to
    * parseCategories, and each layoutNode the loop reaches builds a new root LayoutNode, so the
    * last one wins.
    */
   public void parseLayout(XmlPullParser parser) {
      if(parser != null) {
         try {
            this.uniqueId = parser.getAttributeValue("uniqueId");
            this.defStyle = parser.getAttributeValue("defStyle");

            while(parser.next() != 1) {
               if(parser.getEventType() == 2) {
                  if(parser.equalsName("desc")) {
                     parser.skipSubTree();
                  } else if(parser.equalsName("catLst")) {
                     this.parseCategories(parser);
                  } else if(parser.equalsName("layoutNode")) {
                     this.layoutNode = new LayoutNode(parser, (LayoutNode)null);
                  }
               }
            }

            parser.close();
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

   }

   /**
    * A duplicate styleLbl name overwrites the earlier entry. parseStyleLabel advances this same
    * parser to the closing styleLbl, so an extLst inside a label goes into that label's map. Only
    * an extLst outside every label reaches styleExtList, and a later one replaces an earlier one.
    */
   private void parseStyleLabels(XmlPullParser parser) {
      if(parser != null) {
         try {
            if(this.styleLabels == null) {
               this.styleLabels = new HashMap();
            }

            while(parser.next() != 1) {
               if(parser.getEventType() == 2) {
                  if(parser.equalsName("styleLbl")) {
                     this.styleLabels.put(parser.getAttributeValue("name"), this.parseStyleLabel(parser));
                  } else if(parser.equalsName("extLst")) {
                     this.styleExtList = new NodeListParser(parser, "extLst");
                  }
               }
            }

            parser.close();
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

   }

   /**
    * Works like parseStyleLabels on the color part and also keeps the last top-level scene3d. The
    * labels go into sibStyleLabels.
    */
   private void parseSibStyleLabels(XmlPullParser parser) {
      if(parser != null) {
         try {
            if(this.sibStyleLabels == null) {
               this.sibStyleLabels = new HashMap();
            }

            while(parser.next() != 1) {
               if(parser.getEventType() == 2) {
                  if(parser.equalsName("styleLbl")) {
                     this.sibStyleLabels.put(parser.getAttributeValue("name"), this.parseStyleLabel(parser));
                  } else if(parser.equalsName("scene3d")) {
                     this.scene3d = new NodeListParser(parser, "scene3d");
                  } else if(parser.equalsName("extLst")) {
                     this.sibExtList = new NodeListParser(parser, "extLst");
                  }
               }
            }

            parser.close();
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

   }

   /**
    * Each sp element is stored in shapeList in document order and in shapesById under its modelId.
    * A repeated modelId replaces the map entry but leaves both objects in the list.
    */
   private void parseShapes(XmlPullParser parser) {
      if(parser != null) {
         try {
            if(this.shapesById == null) {
               this.shapesById = new HashMap();
            }

            if(this.shapeList == null) {
               this.shapeList = new ArrayList();
            }

            while(parser.next() != 1) {
               if(parser.getEventType() == 2 && parser.equalsName("sp")) {
                  String modelId = parser.getAttributeValue("modelId");
                  NodeListParser node = new NodeListParser(parser, "sp");
                  this.shapesById.put(modelId, node);
                  this.shapeList.add(node);
               }
            }

            this.shapesLoaded = true;
            parser.close();
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

   }

   /**
    * Consumes events until next() returns 3 on an element named styleLbl, so the parser ends on
    * this label's closing tag. Each recognized child is stored under its own element name, unknown
    * children are ignored, and a repeated child replaces the earlier entry. An empty result
    * becomes null, so callers cannot tell a label without recognized children from a missing
    * label.
    */
   private HashMap parseStyleLabel(XmlPullParser parser) throws Exception {
      HashMap labels = new HashMap();

      while(parser.next() != 3 || !parser.equalsName("styleLbl")) {
         if(parser.getEventType() == 2) {
            if(parser.equalsName("fillClrLst")) {
               labels.put("fillClrLst", new NodeListParser(parser, "fillClrLst"));
            } else if(parser.equalsName("linClrLst")) {
               labels.put("linClrLst", new NodeListParser(parser, "linClrLst"));
            } else if(parser.equalsName("effectClrLst")) {
               labels.put("effectClrLst", new NodeListParser(parser, "effectClrLst"));
            } else if(parser.equalsName("txLinClrLst")) {
               labels.put("txLinClrLst", new NodeListParser(parser, "txLinClrLst"));
            } else if(parser.equalsName("txFillClrLst")) {
               labels.put("txFillClrLst", new NodeListParser(parser, "txFillClrLst"));
            } else if(parser.equalsName("txEffectClrLst")) {
               labels.put("txEffectClrLst", new NodeListParser(parser, "txEffectClrLst"));
            } else if(parser.equalsName("scene3d")) {
               labels.put("scene3d", new NodeListParser(parser, "scene3d"));
            } else if(parser.equalsName("sp3d")) {
               labels.put("sp3d", new NodeListParser(parser, "sp3d"));
            } else if(parser.equalsName("style")) {
               labels.put("style", new NodeListParser(parser, "style"));
            } else if(parser.equalsName("txPr")) {
               labels.put("txPr", new NodeListParser(parser, "txPr"));
            } else if(parser.equalsName("extLst")) {
               labels.put("extLst", new NodeListParser(parser, "extLst"));
            }
         }
      }

      if(labels.isEmpty()) {
         labels = null;
      }

      return labels;
   }

   /**
    * Reads until next() returns 3 on catLst, storing only cat start tags.
    */
   private void parseCategories(XmlPullParser parser) throws Exception {
      if(this.categories == null) {
         this.categories = new HashMap();
      }

      while(parser.next() != 3 || !parser.equalsName("catLst")) {
         if(parser.getEventType() == 2 && parser.equalsName("cat")) {
            this.categories.put(parser.getAttributeValue("type"), NumberParser.parseInt(parser.getAttributeValue("pri"), 0));
         }
      }

   }

   /**
    * Only points of kind 5 are resolved. The search starts at the layout node named by the point's
    * presName and returns its shape if set. Otherwise, for each child with hasShape,
    * findMatchingChild picks the branch for this point: that branch's shape is returned if set,
    * else its grandchildren of aspectRatio 2 with hasShape are searched depth-first by
    * findColorListIn. A matching branch with no grandchildren ends the whole search with null
    * rather than moving on to the next child.
    */
   public NodeListParser resolveColorList(JalsaLioPoint node) {
      NodeListParser list = null;
      if(node != null && node.kind == 5) {
         LayoutNode layoutNode = this.findLayoutNode(node.presName);
         if(layoutNode == null) {
            return null;
         } else {
            list = layoutNode.shape;
            if(list != null) {
               return list;
            } else {
               List children = layoutNode.children;
               if(children != null && children.size() != 0) {
                  int fromNodeType = children.size();

                  for(int shapeNodeType = 0; shapeNodeType < fromNodeType; ++shapeNodeType) {
                     LayoutNode shapeParent = (LayoutNode)children.get(shapeNodeType);
                     if(shapeParent.hasShape) {
                        LayoutNode matchingChild = this.findMatchingChild(shapeParent, node);
                        if(matchingChild != null) {
                           list = matchingChild.shape;
                           if(list != null) {
                              return list;
                           }

                           List grandChildren = matchingChild.children;
                           if(grandChildren == null || grandChildren.size() == 0) {
                              return null;
                           }

                           int size = grandChildren.size();

                           for(int i = 0; i < size; ++i) {
                              LayoutNode child = (LayoutNode)grandChildren.get(i);
                              if(child.aspectRatio == 2 && child.hasShape) {
                                 list = this.findColorListIn(child, node);
                                 if(list != null) {
                                    return list;
                                 }
                              }
                           }
                        }
                     }
                  }

                  return null;
               } else {
                  return null;
               }
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Climbs sourceNode links from fromNode to the first point that has a hierBranch. "hang" gives
    * 1, "l" gives 2, "r" gives 3 and any other value gives 0. "init", or reaching the top without
    * a branch, gives -1. For example, a point with no branch whose parent has "r" gives 3.
    */
   public int getAlignmentCode(JalsaLioPoint fromNode) {
      JalsaLioPoint node;
      // walk up to the nearest node that defines a hierarchy branch
      for(node = fromNode; node != null && node.hierBranch == null; node = node.sourceNode) {
         ;
      }

      if(node != null) {
         String branch = node.hierBranch;
         if("init".equals(branch)) {
            return -1;
         } else {
            return "hang".equals(branch)?1:("l".equals(branch)?2:("r".equals(branch)?3:0));
         }
      } else {
         return -1;
      }
   }

   /**
    * Searches depth-first in child order and descends only into children flagged
    * hasLayoutDescendant or isLayoutNode, so the first node named presName in document order wins.
    * Returns null when there is no tree or no name.
    */
   private LayoutNode findLayoutNode(String presName) {
      if(this.layoutNode != null && presName != null) {
         if(presName.equals(this.layoutNode.name)) {
            return this.layoutNode;
         } else {
            List children = this.layoutNode.children;
            int size = children.size();

            for(int i = 0; i < size; ++i) {
               LayoutNode child = (LayoutNode)children.get(i);
               if(child.hasLayoutDescendant || child.isLayoutNode) {
                  LayoutNode ret = this.findLayoutNodeIn(child, presName);
                  if(ret != null) {
                     return ret;
                  }
               }
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Recursive step of findLayoutNode with the same pruning; a node with a null or empty children
    * list ends its branch.
    */
   private LayoutNode findLayoutNodeIn(LayoutNode parent, String presName) {
      if(presName.equals(parent.name)) {
         return parent;
      } else {
         List children = parent.children;
         if(children != null && children.size() != 0) {
            int size = children.size();

            for(int i = 0; i < size; ++i) {
               LayoutNode child = (LayoutNode)children.get(i);
               if(child.hasLayoutDescendant || child.isLayoutNode) {
                  LayoutNode ret = this.findLayoutNodeIn(child, presName);
                  if(ret != null) {
                     return ret;
                  }
               }
            }

            return null;
         } else {
            return null;
         }
      }
   }

   /**
    * Precondition: findMatchingChild must find a child of parent for this point, since its result
    * is dereferenced at once. That child's shape wins; otherwise its children of aspectRatio 2
    * with hasShape are searched recursively and the first non-null shape is returned.
    */
   private NodeListParser findColorListIn(LayoutNode parent, JalsaLioPoint point) {
      LayoutNode layoutNode = this.findMatchingChild(parent, point);
      NodeListParser shape = layoutNode.shape;
      if(shape == null) {
         List children = layoutNode.children;
         if(children != null && children.size() != 0) {
            int size = children.size();

            for(int i = 0; i < size; ++i) {
               LayoutNode child = (LayoutNode)children.get(i);
               if(child.aspectRatio == 2 && child.hasShape) {
                  shape = this.findColorListIn(child, point);
                  if(shape != null) {
                     return shape;
                  }
               }
            }

            return shape;
         } else {
            return null;
         }
      } else {
         return shape;
      }
   }

   /**
    * Only nodes of aspectRatio 2 are searched. Children are checked in list order: a child of
    * aspectRatio 3 is treated as a ConditionNode and returned when its rule matches the point,
    * while the first child of aspectRatio 4 is returned unconditionally. So an aspectRatio 4 child
    * wins over any condition listed after it.
    */
   private LayoutNode findMatchingChild(LayoutNode node, JalsaLioPoint point) {
      if(node != null && node.aspectRatio == 2 && point != null) {
         List children = node.children;
         if(children != null && children.size() != 0) {
            int size = children.size();

            for(int i = 0; i < size; ++i) {
               LayoutNode child = (LayoutNode)children.get(i);
               if(child.aspectRatio == 3) {
                  if(this.matchesRule((ConditionNode)child, point)) {
                     return child;
                  }
               } else if(child.aspectRatio == 4) {
                  return child;
               }
            }

            return null;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * The rule is evaluated against a source point: layoutParent for kind 5, sourceCxnOther for
    * kinds 3 and 4, and the point itself otherwise. Sibling positions come from the childNodes of
    * the source point's sourceNode. For the third of five children, precedSib counts 2, followSib
    * counts 2 and pos gives 3. Any func, axis or ptType combination not handled below yields
    * false.
    */
   private boolean matchesRule(ConditionNode rule, JalsaLioPoint node) {
      String func = rule.func;
      String arg = rule.arg;
      String op = rule.op;
      String val = rule.value;
      String axis = rule.axis3;
      String ptType = rule.ptType3;
      JalsaLioPoint sourcePoint;
      if(node.kind == 5) {
         sourcePoint = node.layoutParent;
      } else if(node.kind != 3 && node.kind != 4) {
         sourcePoint = node;
      } else {
         sourcePoint = node.sourceCxnOther;
      }

      if("cnt".equals(func)) {
         if("ch".equals(axis) && "node".equals(ptType)) {
            List siblings = sourcePoint.childNodes;
            // A null child list counts as 0 children.
            int count = siblings == null?0:siblings.size();
            return JalsaLioUtils.compareByOperator(count, op, NumberParser.parseNumber(val));
         } else if("precedSib".equals(axis) && "node".equals(ptType)) {
            List precedingSiblings = sourcePoint.sourceNode.childNodes;
            int size = precedingSiblings.size();

            for(int i = 0; i < size; ++i) {
               if(sourcePoint == precedingSiblings.get(i)) {
                  return JalsaLioUtils.compareByOperator(i, op, NumberParser.parseNumber(val));
               }
            }

            return false;
         } else if("followSib".equals(axis) && "node".equals(ptType)) {
            List followingSiblings = sourcePoint.sourceNode.childNodes;
            int size = followingSiblings.size();

            for(int i1 = 0; i1 < size; ++i1) {
               if(sourcePoint == followingSiblings.get(i1)) {
                  return JalsaLioUtils.compareByOperator(size - 1 - i1, op, NumberParser.parseNumber(val));
               }
            }

            return false;
         } else {
            return false;
         }
      } else if("var".equals(func)) {
         // var rules ignore the given point and test the first point's first associated node, the
         // same node detectReversed reads.
         JalsaLioPoint firstPoint = (JalsaLioPoint)this.getFirstNode().assocNodes.get(0);
         return JalsaLioUtils.matchesPresetRule(firstPoint, arg, op, val);
      } else {
         if("pos".equals(func)) {
            if("self".equals(axis) && "node".equals(ptType)) {
               int ret = -1;
               List siblings1 = sourcePoint.sourceNode.childNodes;
               int size = siblings1.size();

               for(int i2 = 0; i2 < size; ++i2) {
                  JalsaLioPoint sibling = (JalsaLioPoint)siblings1.get(i2);
                  if(sibling == sourcePoint) {
                     // pos is one-based, unlike the zero-based precedSib count.
                     ret = i2 + 1;
                     break;
                  }
               }

               if(ret == -1) {
                  return false;
               }

               return JalsaLioUtils.compareByOperator(ret, op, NumberParser.parseNumber(val));
            }
         }

         return false;
      }
   }

   /**
    * Scans the point list in order and returns the first point of kind 1, or null when there is
    * none.
    */
   public JalsaLioPoint getFirstNode() {
      int size = this.layoutTree.points.size();

      for(int i = 0; i < size; ++i) {
         JalsaLioPoint point = (JalsaLioPoint)this.layoutTree.points.get(i);
         if(point.kind == 1) {
            return point;
         }
      }

      return null;
   }

   /**
    * Returns null when the color part was not parsed, when the name is absent, or when that label
    * held no recognized children.
    */
   public HashMap getSibStyles(String nodeType) {
      if(this.sibStyleLabels == null) {
         return null;
      } else {
         return this.sibStyleLabels.containsKey(nodeType)?(HashMap)this.sibStyleLabels.get(nodeType):null;
      }
   }

   /**
    * Same lookup as getSibStyles, applied to the style part labels.
    */
   public HashMap getStyles(String nodeType) {
      if(this.styleLabels == null) {
         return null;
      } else {
         return this.styleLabels.containsKey(nodeType)?(HashMap)this.styleLabels.get(nodeType):null;
      }
   }

   public DiagramDataParser getLayoutTree() {
      return this.layoutTree;
   }

   /**
    * Each NodeListParser inside the two label maps is closed before the maps are cleared, and the
    * three extension and scene lists are closed as well. The shape collections and the category
    * map are only cleared. Afterwards getStyles and getSibStyles return null.
    */
   public void release() {
      if(this.layoutTree != null) {
         this.layoutTree.release();
      }

      if(this.layoutNode != null) {
         this.layoutNode.release();
         this.layoutNode = null;
      }

      if(this.categories != null) {
         this.categories.clear();
         this.categories = null;
      }

      this.defStyle = null;
      this.uniqueId = null;
      if(this.styleLabels != null) {
         Set key = this.styleLabels.keySet();
         Iterator it = key.iterator();

         while(it.hasNext()) {
            HashMap v = (HashMap)this.styleLabels.get(it.next());
            Set key2 = v.keySet();
            Iterator it2 = key2.iterator();

            while(it2.hasNext()) {
               NodeListParser v1 = (NodeListParser)v.get(it2.next());
               if(v1 != null) {
                  v1.close();
               }
            }

            v.clear();
            key2.clear();
         }

         key.clear();
         this.styleLabels.clear();
         this.styleLabels = null;
      }

      if(this.sibStyleLabels != null) {
         Set key3 = this.sibStyleLabels.keySet();
         Iterator it3 = key3.iterator();

         while(it3.hasNext()) {
            HashMap v2 = (HashMap)this.sibStyleLabels.get(it3.next());
            Set key4 = v2.keySet();
            Iterator it4 = key4.iterator();

            while(it4.hasNext()) {
               NodeListParser v3 = (NodeListParser)v2.get(it4.next());
               if(v3 != null) {
                  v3.close();
               }
            }

            v2.clear();
            key4.clear();
         }

         key3.clear();
         this.sibStyleLabels.clear();
         this.sibStyleLabels = null;
      }

      if(this.shapesById != null) {
         this.shapesById.clear();
         this.shapesById = null;
      }

      if(this.shapeList != null) {
         this.shapeList.clear();
         this.shapeList = null;
      }

      if(this.pointsById != null) {
         this.pointsById.clear();
         this.pointsById = null;
      }

      if(this.styleExtList != null) {
         this.styleExtList.close();
         this.styleExtList = null;
      }

      if(this.sibExtList != null) {
         this.sibExtList.close();
         this.sibExtList = null;
      }

      if(this.scene3d != null) {
         this.scene3d.close();
         this.scene3d = null;
      }

   }
}
