/*
 * Builds one point of a diagram's data model from a pull parser positioned on its pt element, and
 * lets later code wire points to each other. The constructor maps the type attribute to a kind
 * from 1 to 6, then reads child elements up to the closing pt tag; which children are read depends
 * on the kind. The private helpers parse presLayoutVars, spPr and extLst in place and return with
 * the parser on their own end tag. The shared ThemeStyleCache singleton is reset per point, and
 * its fill and line suppression flags are switched on only around the matching reader calls. The
 * link, add and set methods store a related point only when the two kinds fit, and reset drops the
 * parsed attributes, links and lists.
 */
package jalsalio.layout;

import emo.doors.AttrTable;

import app.numfmt.NumberParser;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingUtils;
import app.docx.drawing.ThemeStyleCache;
import app.xml.nodes.NodeListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.kxml2.io.XmlPullParser;

/**
 * A point (dgm:pt element) of a diagram's data model.
 */
public class JalsaLioPoint implements DiagramConstants2 {

  /** The point type, taken from the "type" attribute. */
  public int kind = 2;

  /**
   * Taken from the pt element's modelId attribute; null when absent.
   */
  public String modelId;

  /**
   * Set only for kind 1 points, from the prSet attribute of the same name; null when absent.
   * loCatId, qsTypeId, qsCatId, csTypeId and csCatId below follow the same rule.
   */
  public String loTypeId;

  public String loCatId;

  public String qsTypeId;

  public String qsCatId;

  public String csTypeId;

  public String csCatId;

  /**
   * Becomes true only when prSet carries phldr exactly equal to "1" on a point of kind 1, 2 or 6;
   * kinds 3 to 5 never set it, and nothing in the constructor sets it back to false.
   */
  public boolean placeholder;

  public String placeholderType;

  /**
   * Runs taken from the renderer right after a t element is parsed; kinds 1 and 5 have no t
   * branch, so for them this and the four text fields below keep their defaults.
   */
  public Vector textParams;
  
  /**
   * Filled from positions 0 to 3 of the list parseBody returns, in this order; the casts throw
   * ClassCastException if those positions hold other types.
   */
  public int      textInt;
  public boolean  textBool;
  public boolean [] textFlags;
  public int      textCount;
  
  public String coherentOff;

  /**
   * These string attributes and custSzX and custSzY are read only for kind 5 points.
   */
  public String custAngle;
  public String custFlipHor;
  public String custFlipVert;
  /**
   * Read for kinds 3, 4 and 5; each stays 0 when its attribute is absent.
   */
  public int custLinFactNeighborX;
  public int custLinFactX;
  public int custLinFactNeighborY;
  public int custLinFactY;
  public int custRadScaleInc;
  public int custRadScaleRad;
  public int custScaleX;
  public int custScaleY;

  public String custSzX;

  public String custSzY;

  /**
   * Read from prSet for kinds 2, 6 and 5.
   */
  public String custT;

  /**
   * dir and the other layout-variable strings below hold the val attribute of the matching
   * presLayoutVars child, for kind 5 only; presAssocId comes from prSet and is spelled presAssocID
   * in the XML.
   */
  public String dir;
  public String presAssocId;

  public String hierBranch;

  public String orgChart;
  public String presName;

  public String presStyleLbl;

  public String presStyleIdx;

  public String presStyleCnt;

  public String animLvl;

  public String animOne;

  public String bulletEnabled;

  public String chMax;

  public String chPref;

  public String resizeHandles;
  /**
   * The last hlinkClick found inside an extLst of this point; each later one replaces the earlier.
   */
  public NodeListParser hyperlink;

  /**
   * Set by linkPresentation; sourceCxn3 and sourceCxn4 hold kind 3 and kind 4 points on a kind 2
   * or 6 point.
   */
  public JalsaLioPoint sourceNode;
  public JalsaLioPoint sourceCxn3;
  public JalsaLioPoint sourceCxn4;
  /**
   * Held only by kind 3 and 4 points, pointing at a kind 2 or 6 point.
   */
  public JalsaLioPoint sourceCxnOther;
  /**
   * These three lists are created on the first accepted add, are addressed by index, and can hold
   * null entries in gaps that nothing has filled.
   */
  public List childNodes;
  public List assocNodes;
  public List otherNodes;
  /**
   * Held only by kind 5 points, and never pointing at another kind 5 point.
   */
  public JalsaLioPoint layoutParent;

  /** Resolved style index, cache selector and style reference (-1 until resolved). */
  public int [] styleParams;

  /** Preset geometry code, -1 when none was given. */
  public int geomType = -1;

  /** Formulas of the preset geometry's guides. */
  public ArrayList geomGuides;

  /** Fill, line, effect and 3D attribute slots of the shape properties. */
  public int [] shapeParams;

  /**
   * Expects the parser on the pt start tag, since modelId and type are read from the current
   * event, and leaves it on the first pt end tag. An unmatched or missing type leaves kind at 2,
   * so such a point is parsed like a kind 2 point.
   */
  public JalsaLioPoint(XmlPullParser parser, DrawingContext context, Relationships rels) throws Exception {

	  modelId = parser.getAttributeValue("modelId");
	  
	  String type = parser.getAttributeValue("type");
	  
	  // The first six entries of ColorNames.pointTypes map in order to kinds 1 to 6.
	  if (ColorNames.pointTypes[0].equals(type)) {
	    kind = 1;
	  }
	  else if (ColorNames.pointTypes[1].equals(type)) {
	    kind = 2;
	  }
	  else if (ColorNames.pointTypes[2].equals(type)) {
	    kind = 3;
	  }
	  else if (ColorNames.pointTypes[3].equals(type)) {
	    kind = 4;
	  }
	  else if (ColorNames.pointTypes[4].equals(type)) {
	    kind = 5;
	  }
	  else if (ColorNames.pointTypes[5].equals(type)) {
	    kind = 6;
	  }
	  
	  ThemeStyleCache tsc = ThemeStyleCache.getInstance();
	  
	  // Reset before any style or spPr child of this point is read through the shared cache.
	  tsc.reset();
	  
	  if (kind == 1) {
	    
	    // Moves one event at a time and stops at the first end tag named pt; nested elements are
	    // visited as events of this loop, not skipped, so a prSet at any depth is read.
	    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("pt")) {
	      
	      if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("prSet")) {
	        
	        int attrs = parser.getAttributeCount();
	        
	        // Attributes are walked by index and matched by exact name; unknown names are ignored.
	        for (int i = 0; i < attrs; i++) {
	          
	          String name = parser.getAttributeName(i);
	          
	          if ("loTypeId".equals(name)) {
	            loTypeId = parser.getAttributeValue(i);
	          }
	          else if ("loCatId".equals(name)) {
	            loCatId = parser.getAttributeValue(i);
	          }
	          else if ("qsTypeId".equals(name)) {
	            qsTypeId = parser.getAttributeValue(i);
	          }
	          else if ("qsCatId".equals(name)) {
	            qsCatId = parser.getAttributeValue(i);
	          }
	          else if ("csTypeId".equals(name)) {
	            csTypeId = parser.getAttributeValue(i);
	          }
	          else if ("csCatId".equals(name)) {
	            csCatId = parser.getAttributeValue(i);
	          }
	          else if ("phldr".equals(name) && "1".equals(parser.getAttributeValue(i))) {
	            placeholder = true;
	          }
	        }
	      }
	    }
	  }
	  
	  else if (kind == 2 || kind == 6) {
	    
	    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("pt")) {
	      
	      if (parser.getEventType() == XmlPullParser.START_TAG) {
	        
	        if (parser.equalsName("prSet")) {
	          
	          // phldrT is kept as given, null when absent.
	          placeholderType = parser.getAttributeValue("phldrT");
	          
	          if ("1".equals(parser.getAttributeValue("phldr"))) {
	            placeholder = true;
	          }
	          
	          custT = parser.getAttributeValue("custT");
	        }
	        else if (parser.equalsName("style")) {
	          // resolveStyleIndex reads the style element through the cache. The local named kind
	          // shadows the field and holds the cache selector, so the point's own kind is not
	          // changed; the third slot starts at -1 and is filled only in parseShapeProperties.
	          int index = tsc.resolveStyleIndex(parser, context, context.strictNamespace);
	          int kind = tsc.getCacheSelector();
	          styleParams = new int [] {index, kind, -1};
	        }
	        else if (parser.equalsName("t")) {
	          
	          // getPendingRuns is read right after parseBody, so it reflects this t element's
	          // parse.
	          ArrayList result = context.getRenderer().parseBody(parser, null, rels, -1, -1);
	          
	          textParams = context.getRenderer().getPendingRuns();
	          textInt    = (Integer   ) result.get(0);
	          textBool   = (Boolean   ) result.get(1);
	          textFlags  = (boolean []) result.get(2);
	          textCount  = (Integer   ) result.get(3);
	        }
	        else if (parser.equalsName("spPr")) {
	          // The decision inside parseShapeProperties uses styleParams as it stands when spPr
	          // is reached, so a style element placed after spPr does not count there.
	          parseShapeProperties(parser, context, rels);
	        }
	        else if (parser.equalsName("extLst")) {
	          parseHyperlinks(parser);
	        }
	      }
	    }
	  }
	  
	  else if (kind == 3 || kind == 4) {
	    
	    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("pt")) {
	      
	      if (parser.getEventType() == XmlPullParser.START_TAG) {
	        
	        if (parser.equalsName("prSet")) {
	          
	          int attrs = parser.getAttributeCount();
	          
	          for (int i = 0; i < attrs; i++) {
	            
	            String name = parser.getAttributeName(i);
	            
	            // Kinds 3 and 4 read only these eight numeric factors from prSet.
	            if ("custLinFactNeighborX".equals(name)) {
	              custLinFactNeighborX = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custLinFactX".equals(name)) {
	              custLinFactX = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custLinFactNeighborY".equals(name)) {
	              custLinFactNeighborY = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custLinFactY".equals(name)) {
	              custLinFactY = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custRadScaleInc".equals(name)) {
	              custRadScaleInc = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custRadScaleRad".equals(name)) {
	              custRadScaleRad = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custScaleX".equals(name)) {
	              custScaleX = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custScaleY".equals(name)) {
	              custScaleY = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	          }
	        }
	        else if (parser.equalsName("style")) {
	          int index = tsc.resolveStyleIndex(parser, context, context.strictNamespace);
	          int kind = tsc.getCacheSelector();
	          styleParams = new int [] {index, kind, -1};
	        }
	        else if (parser.equalsName("t")) {
	          
	          ArrayList result = context.getRenderer().parseBody(parser, null, rels, -1, -1);
	          
	          textParams = context.getRenderer().getPendingRuns();
	          textInt    = (Integer   ) result.get(0);
	          textBool   = (Boolean   ) result.get(1);
	          textFlags  = (boolean []) result.get(2);
	          textCount  = (Integer   ) result.get(3);
	        }
	        else if (parser.equalsName("spPr")) {
	          parseShapeProperties(parser, context, rels);
	        }
	        else if (parser.equalsName("extLst")) {
	          parseHyperlinks(parser);
	        }
	      }
	    }
	  }
	  
	  else if (kind == 5) {
	    
	    // Kind 5 has no t branch and is the only kind that reads presLayoutVars.
	    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("pt")) {
	      
	      if (parser.getEventType() == XmlPullParser.START_TAG) {

	        if (parser.equalsName("prSet")) {
	          
	          int attrs = parser.getAttributeCount();
	          
	          for (int i = 0; i < attrs; i++) {
	            
	            String name = parser.getAttributeName(i);
	            
	            // The XML spells this attribute presAssocID, with a capital D.
	            if ("presAssocID".equals(name)) {
	              presAssocId = parser.getAttributeValue(i);
	            }
	            else if ("presName".equals(name)) {
	              presName = parser.getAttributeValue(i);
	            }
	            else if ("presStyleLbl".equals(name)) {
	              presStyleLbl = parser.getAttributeValue(i);
	            }
	            else if ("presStyleIdx".equals(name)) {
	              presStyleIdx = parser.getAttributeValue(i);
	            }
	            else if ("presStyleCnt".equals(name)) {
	              presStyleCnt = parser.getAttributeValue(i);
	            }
	            else if ("coherent3DOff".equals(name)) {
	              // The XML attribute coherent3DOff is stored in coherentOff.
	              coherentOff = parser.getAttributeValue(i);
	            }
	            else if ("custAng".equals(name)) {
	              custAngle = parser.getAttributeValue(i);
	            }
	            else if ("custFlipHor".equals(name)) {
	              custFlipHor = parser.getAttributeValue(i);
	            }
	            else if ("custFlipVert".equals(name)) {
	              custFlipVert = parser.getAttributeValue(i);
	            }
	            else if ("custLinFactNeighborX".equals(name)) {
	              custLinFactNeighborX = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custLinFactX".equals(name)) {
	              custLinFactX = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custLinFactNeighborY".equals(name)) {
	              custLinFactNeighborY = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custLinFactY".equals(name)) {
	              custLinFactY = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custRadScaleInc".equals(name)) {
	              custRadScaleInc = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custRadScaleRad".equals(name)) {
	              custRadScaleRad = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custScaleX".equals(name)) {
	              custScaleX = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custScaleY".equals(name)) {
	              custScaleY = NumberParser.parseInt(parser.getAttributeValue(i), 0);
	            }
	            else if ("custSzX".equals(name)) {
	              custSzX = parser.getAttributeValue(i);
	            }
	            else if ("custSzY".equals(name)) {
	              custSzY = parser.getAttributeValue(i);
	            }
	            else if ("custT".equals(name)) {
	              custT = parser.getAttributeValue(i);
	            }
	          }
	        }
	        else if (parser.equalsName("presLayoutVars")) {
	          parseLayoutVars(parser);
	        }
	        else if (parser.equalsName("style")) {
	          int index = tsc.resolveStyleIndex(parser, context, context.strictNamespace);
	          int kind = tsc.getCacheSelector();
	          styleParams = new int [] {index, kind, -1};
	        }
	        else if (parser.equalsName("spPr")) {
	          parseShapeProperties(parser, context, rels);
	        }
	        else if (parser.equalsName("extLst")) {
	          parseHyperlinks(parser);
	        }
	      }
	    }
	  }
	}
	  
  /**
   * Stores the val attribute of each known child of presLayoutVars and ignores other children; a
   * repeated element keeps its last value. Returns on the presLayoutVars end tag.
   */
  private void parseLayoutVars(XmlPullParser parser) throws Exception {
    
    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("presLayoutVars")) {
      
      if (parser.getEventType() == XmlPullParser.START_TAG) {

        if (parser.equalsName("orgChart")) {
          orgChart = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("chMax")) {
          chMax = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("chPref")) {
          chPref = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("bulletEnabled")) {
          bulletEnabled = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("dir")) {
          dir = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("hierBranch")) {
          hierBranch = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("animOne")) {
          animOne = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("animLvl")) {
          animLvl = parser.getAttributeValue("val");
        }
        else if (parser.equalsName("resizeHandles")) {
          resizeHandles = parser.getAttributeValue("val");
        }
      }
    }
  }

  /**
   * Reads one spPr element into shapeParams, geomType and geomGuides, then applies theme defaults
   * when the element gave explicit properties or the point already has a style index. Otherwise
   * shapeParams is left null.
   */
  private void parseShapeProperties(XmlPullParser parser, DrawingContext context, Relationships rels) throws Exception {
    
    // Nine slots: 0 fill, 1 and 2 line, 7 scene3d, 8 sp3d; the effect reader writes its own slots
    // in place. Each starts at -1, meaning not given.
    shapeParams = new int [] {-1, -1, -1, -1, -1, -1, -1, -1, -1}; 
    
    // Set by fill, line, effect and 3D children only; an spPr holding just prstGeom keeps geomType
    // and geomGuides but leaves shapeParams null unless a style index exists.
    boolean explicit = false;
    
    AttrTable at = context.getSessionInfo().getAttrTable();
    
    ThemeStyleCache tsc = ThemeStyleCache.getInstance();
    
    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("spPr")) {
      
      if (parser.getEventType() == XmlPullParser.START_TAG) {
        
        if (parser.equalsName("prstGeom")) {
          
          // Each prstGeom replaces geomGuides with a fresh list that holds the gd formulas in
          // document order.
          geomType = JalsaLioUtils.getShapeCode(parser.getAttributeValue("prst"));
          
          geomGuides = new ArrayList();
          
          while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("prstGeom")) {
            
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("gd")) {
              
              String fmla = parser.getAttributeValue("fmla");
              
              // A formula "val 50000" is stored as "50000"; formulas without that prefix are kept
              // whole, and a gd without fmla adds null.
              if (fmla != null && fmla.startsWith("val ")) {
                fmla = fmla.substring(4);
              }
              
              geomGuides.add(fmla);
            }
          }
        }
        
        // Fill
        
        else if (parser.equalsName("noFill") || parser.equalsName("solidFill") || parser.equalsName("gradFill") ||
        parser.equalsName("blipFill") || parser.equalsName("pattFill")) {
          
          explicit = true;
          
          // Fill suppression stays on only for the duration of readFill and is switched off right
          // after.
          tsc.setFillSuppressed(true);
          shapeParams[0] = DrawingUtils.readFill(at, 268435479, -1, context, parser, rels, null, null, -1, true, true);
          tsc.setFillSuppressed(false);
        }
        
        // Line
        
        else if (parser.equalsName("ln")) {
          
          explicit = true;
          
          tsc.setLineSuppressed(true);
          int [] result = DrawingUtils.readLine(parser, null, at, 268435483, -1, 268435479, -1, context, null, -1, true);
          
          // When readLine returns null, slots 1 and 2 stay at -1.
          if (result != null) {
            shapeParams[1] = result[0];
            shapeParams[2] = result[1];
          }
          
          tsc.setLineSuppressed(false);
        }
        
        // Effect list
        
        else if (parser.equalsName("effectLst")) {
          explicit = true;
          // The shape writer writes its results straight into shapeParams instead of returning a
          // value.
          context.getSecurityContext().getShapeWriter().readEffectsInto(parser, at, shapeParams, null, -1, true, false, false);
        }
        
        // 3D scene
        
        else if (parser.equalsName("scene3d")) {
          explicit = true;
          shapeParams[7] = DrawingUtils.readScene3d(parser, null, at, 268435480, -1);
        }
        else if (parser.equalsName("sp3d")) {
          explicit = true;
          shapeParams[8] = DrawingUtils.parseShape3d(parser, null, at, 268435480, -1, context, null, -1, true);
        }
      }
    }
    
    // Styles
    
    if (explicit || (styleParams != null && styleParams[0] != -1)) {
      
      // Theme defaults get the style index, or -1 when no style was read, together with the slots
      // filled above.
      tsc.applyThemeDefaults(context, at, rels, shapeParams, styleParams != null ? styleParams[0] : -1, false);
      
      if (styleParams != null) {
        
        // The limit depends on the cache selector: with selector 0 and index 45, 45 >= 42 so the
        // fill style is resolved; with selector 1 and index 30, 30 >= 21 so it is resolved; with
        // index 10 either way, styleParams[2] stays -1.
        int limit = styleParams[1] == 0 ? 42 : 21;
        
        if (styleParams[0] >= limit) {
          styleParams[2] = tsc.resolveFillStyle(context, styleParams[0]);
        }
      }
    }
    else {
      // A null shapeParams tells callers the spPr gave no properties and no style index applied.
      shapeParams = null;
    }
  }
  
  /**
   * Walks the extLst up to its end tag and keeps only the last hlinkClick found.
   */
  private void parseHyperlinks(XmlPullParser parser) throws Exception {
	    
	    while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("extLst")) {
	      
	      if (parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("hlinkClick")) {
	        hyperlink = new NodeListParser(parser, "hlinkClick");
	      }
	    }
	  }
  
  /**
   * A kind 2 or 6 point accepts a source of kind 1, 2 or 6; a kind 5 point accepts only kind 5.
   * Every other pairing leaves sourceNode as it was.
   */
  public void linkPresentation(JalsaLioPoint point) {
    
    int kind2 = point.kind;
    
    if (kind == 2 || kind == 6) {
      
      if (kind2 == 1 || kind2 == 2 || kind2 == 6) {
        sourceNode = point;
      }
    }
    else if (kind == 5) {
      
      if (kind2 == 5) {
        sourceNode = point;
      }
    }
  }
  
  /**
   * Kind 3 and 4 points take no children; kinds 1, 2 and 6 take only kind 2 or 6 children; kind 5
   * takes only kind 5 children.
   */
  public void addChildNode(JalsaLioPoint point, int index) {
    
    int kind2 = point.kind;
    
    if (kind == 3 || kind == 4 || kind == 0) {
      return;
    }
    else if (kind == 1 || kind == 2 || kind == 6) {
      
      if (kind2 != 2 && kind2 != 6) {
        return;
      }
    }
    else if (kind == 5 && kind2 != 5) {
      return;
    }
    
    // A negative index is ignored rather than thrown on.
    if (index < 0) {
      return;
    }
    
    if (childNodes == null) {
      childNodes = new ArrayList();
    }
    
    int count = childNodes.size();
    
    // For an empty list and index 3, nulls go into slots 0 to 2 and the point into slot 3, giving
    // size 4. An index equal to the size appends; a smaller index overwrites that slot, so a
    // repeated index replaces the earlier point.
    if (index > count) {
      
      // pad with nulls up to the requested index
      for (int i = count; i < index; i++) {
        childNodes.add(i, null);
      }
      
      childNodes.add(index, point);
    }
    else if (index == count) {
      childNodes.add(index, point);
    }
    else {
      childNodes.set(index, point);
    }
  }
  
  /**
   * Only a kind 5 point can be stored, and only on a point that is not kind 5; indexing follows
   * the same pad, append or overwrite rules as addChildNode.
   */
  public void addAssocNode(JalsaLioPoint point, int index) {
    
    if (point.kind != 5 || kind == 5) {
      return;
    }

    if (index < 0) {
      return;
    }
    
    if (assocNodes == null) {
      assocNodes = new ArrayList();
    }
    
    int count = assocNodes.size();
    
    if (index > count) {
      
      // pad with nulls up to the requested index
      for (int i = count; i < index; i++) {
        assocNodes.add(i, null);
      }
      
      assocNodes.add(index, point);
    }
    else if (index == count) {
      assocNodes.add(index, point);
    }
    else {
      assocNodes.set(index, point);
    }
  }
  
  /**
   * The reverse of addAssocNode: only a kind 5 point stores, and only points that are not kind 5.
   */
  public void addOtherNode(JalsaLioPoint point, int index) {
    
    if (kind != 5 || point.kind == 5) {
      return;
    }
    
    if (index < 0) {
      return;
    }

    if (otherNodes == null) {
      otherNodes = new ArrayList();
    }
    
    int count = otherNodes.size();
    
    if (index > count) {
      
      // pad with nulls up to the requested index
      for (int i = count; i < index; i++) {
        otherNodes.add(i, null);
      }
      
      otherNodes.add(index, point);
    }
    else if (index == count) {
      otherNodes.add(index, point);
    }
    else {
      otherNodes.set(index, point);
    }
  }
  
  /**
   * Only a kind 5 point takes a parent, and a null or kind 5 point leaves the current parent in
   * place.
   */
  public void setLayoutParent(JalsaLioPoint point) {
    
    if (kind != 5) {
      return;
    }
      
    if (point != null && point.kind != 5) {
      layoutParent = point;
    } 
  }

  /**
   * Stores only a kind 3 point on a kind 2 or 6 point; point must be non-null when this point is
   * kind 2 or 6, because its kind is read.
   */
  public void setSourceCxn3(JalsaLioPoint point) {
	    
    if (kind != 2 && kind != 6) {
      return;
    }
    
    int  kind2 = point.kind;
    
    if (kind2 == 3) {
        sourceCxn3 = point;
    } 
  }

  /**
   * Same rule as setSourceCxn3, for kind 4 points.
   */
  public void setSourceCxn4(JalsaLioPoint point) {
	    
    if (kind != 2 && kind != 6) {
      return;
    }
    
    int  kind2 = point.kind;
    
    if (kind2 == 4) {
        sourceCxn4 = point;
    } 
  }

  /**
   * point.kind is read before the check on this point's kind, so point must be non-null whatever
   * this point's kind is.
   */
  public void setSourceCxnOther(JalsaLioPoint point) {
	    
    int  kind1 = kind;
    
    int  kind2 = point.kind;
    
    if (kind1 != 3 && kind1 != 4) {
      return;
    }
        
    if (kind2 == 2 || kind2 == 6) {
        sourceCxnOther = point;
    } 
  }
  
  public String getPresName() {
    return presName;
  }
  
  /**
   * Each list is cleared before its reference is dropped, so any other holder of the same list
   * object sees it empty; the hyperlink parser is closed before being dropped.
   */
  public void reset() {
    
    animLvl = null;
    animOne = null;
   
    if (childNodes != null) {
      childNodes.clear();
      childNodes = null;
    }
   
    chMax = null;
    chPref = null;
    loCatId = null;
    csTypeId = null;
    custAngle = null;
    custScaleX = 0;
    custScaleY = 0;
    custT = null;
    dir = null;
    custSzY = null;
    hierBranch = null;
    coherentOff = null;
    custFlipHor = null;
    custFlipVert = null;
    loTypeId = null;
    csCatId = null;
    modelId = null;
    orgChart = null;
    sourceNode = null;
    sourceCxn3 = null;
    presAssocId = null;
    layoutParent = null;
    presName = null;
    
    if (assocNodes != null) {
      assocNodes.clear();
      assocNodes = null;
    }
    
    presStyleCnt = null;
    presStyleIdx = null;
    presStyleLbl = null;
    qsCatId = null;
    qsTypeId = null;
    resizeHandles = null;
    bulletEnabled = null;
    sourceCxn4 = null;
    shapeParams = null;
    sourceCxnOther = null;
    
    if (otherNodes != null) {
      otherNodes.clear();
      otherNodes = null;
    }
    
    styleParams = null;
    placeholderType = null;
    custSzX = null;
    custLinFactNeighborX = 0;
    custLinFactX = 0;
    custLinFactNeighborY = 0;
    custLinFactY = 0;
    custRadScaleInc = 0;
    custRadScaleRad = 0;
    
    if (geomGuides != null) {
      geomGuides.clear();
      geomGuides = null;
    }
    
    if (hyperlink != null) {
      hyperlink.close();
      hyperlink = null;
    }
  }
}
