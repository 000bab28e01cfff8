/*
 * Static helpers that classify shape and object type codes by fixed numeric ranges, fill a shape
 * outline with a paint, build default attribute index arrays, copy one row of attribute settings
 * from a DoorData table onto shape objects, and give a new object a numbered name. paintShape is
 * reached through three shorter fillShape overloads, each of which supplies a default for one more
 * flag. applyShapeAttributes reads seventeen optional attribute ids from columns of one row and
 * flattens groups. For each leaf object it rebuilds fill, line, other-line, shadow, 3D, text,
 * reflect and shine entries in the shared AttrTable, then updates pictures, WordArt, arrows and
 * the shape type. No state is kept between calls apart from the emptyBounds rectangle.
 */
package app.shape;

import game.commonkit.AttrStyleApplier;
import app.jalsalio.JalsaLioData;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.PooledGraphics;

import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.PatternFactory;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.file.print.PrintUtil;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.attrs.StyleUtil;
import app.style2.SprmUtil;
import app.editor.input.StyleDefaults;
import app.barcode.ShapeEditor;
import app.format2.PictureObject;
import app.shape.draw.ShapeLayoutUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.WordArtUtil;
import app.listformat.ListFormatUtil;
import app.clipboard.ClipSession;
import g.x.b.OfdExporter;
import layout.border.BorderUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

public class ShapeUtil 
{
	/**
	 * Zero-size rectangle shared by every caller; Rectangle is mutable, so writing to it would
	 * change it for all users.
	 */
	public static final transient Rectangle emptyBounds = new Rectangle(0,0,0,0);
	
	/**
	 * Same as isLinkedShapeTypeFlagged(type, true), which adds 61 to 63 and 106 to the base
	 * ranges.
	 */
	public static boolean isLinkedShapeType(int type) {
		 return isLinkedShapeTypeFlagged(type, true);
	}
	
	/**
	 * includeGroup is passed as false, so 502 and 503 never count here; includeSpecial only adds
	 * 61 to 63 and 106.
	 */
	public static boolean isLinkedShapeTypeFlagged(int type, boolean includeSpecial)
	  {
	     return checkShapeTypeFlags(type, includeSpecial, false);
	  }
	
	/**
	 * The base ranges 41 to 52 and 178 to 181 match whatever the flags are. With both flags, 61 to
	 * 63, 106, 502 and 503 also match; with only includeSpecial, 61 to 63 and 106; with only
	 * includeGroup, 502 and 503. Example: type 502 with (true, false) fails every branch and
	 * returns false.
	 */
	public static boolean checkShapeTypeFlags(int type, boolean includeSpecial, boolean includeGroup)
	  {
	     if (((type >= 41) && (type <= 52)) || ((type >= 178) && (type <= 181)))
	      return true;
	     if ((includeSpecial) && (includeGroup) && (
	       (
	       (type >= 61) && (type <= 63)) || 
	       (type == 106) || 
	       (type == 502) || 
	       (type == 503)))
	       return true;
	     if ((includeSpecial) && (!includeGroup) && (((type >= 61) && (type <= 63)) || (type == 106)))
	      return true;
	     if ((!includeSpecial) && (includeGroup) && ((type == 502) || (type == 503)))
	       return true;
	     return false;
	  }
	
	  /**
	   * Delegates to ObjectRenderUtil.isConnectorType with true as the second argument; the result
	   * depends entirely on that call.
	   */
	  public static boolean isTextureShapeType(int type)
	  {
		  return ObjectRenderUtil.isConnectorType(type, true);
	  }
	  
	  /**
	   * Compares the int with the char code of a space (32); no other whitespace character
	   * matches.
	   */
	  public static boolean isSpaceCharType(int type)
	  {
		  if (type == ' ') {
		      return true;
		  }
		  return false;
	  }
	  
	  /**
	   * Returns true when the object's shape type is a line type or a connector type (checked with
	   * false as the flag), and false otherwise.
	   */
	  public static final boolean isBitmapShape(ISolidObject shapeObj) {
		  if ((!ObjectRenderUtil.isLineShapeType(shapeObj.getShapeType())) && (!ObjectRenderUtil.isConnectorType(shapeObj.getShapeType(), false))) {
			  return false;
		  } else {
			  return true;
		  }
	  }
	  
	  /**
	   * With flag set only type 20 matches; without it only type 0 matches, so each call tests
	   * exactly one code.
	   */
	  public static boolean isContentTypeCode(int shapeType, boolean flag) {
		  if (flag) {
			  if(shapeType == 20){
				  return true;
			  }
		  } else if(shapeType == 0){
			  return true;
		  }
		  return false;
		}
	  
	/**
	 * 是否是箭头
	 * @param obj
	 * @return
	 */
	  public static boolean isArrowShape(ISolidObject obj){
		// Matches six fixed codes: 85 to 88 plus 185 and 186; getShapeType is called again for
		// each comparison.
		if(obj.getShapeType() == 85 ||obj.getShapeType() == 86 ||obj.getShapeType() == 87 ||obj.getShapeType() == 88|| obj.getShapeType()==185 || obj.getShapeType()==186){
			return true;
		}
		return false;
	}
   /**
    * 判断是否是嵌入式对象
    */
	public static boolean isEmbeddedType(int type) { 
		// Inclusive range check, so both 189 and 200 count.
		if (type >= 189 && type <= 200) return true;
		return false;
	}

	/**
	 * Default entry point: flag true clips to the shape before the image path draws.
	 */
	public static void fillShape(Graphics2D g2d, int shapeType,
			Paint fillPaint, Shape shape, boolean aaflag, boolean scalefitFlag)
	{
		fillShapeWithPaint(g2d, shapeType, fillPaint, shape, aaflag, scalefitFlag, true);
	}
	
	/**
	 * Adds scaleFlag false to the call chain.
	 */
	public static void fillShapeWithPaint(Graphics2D g2d,int shapeType, Paint fillPaint, Shape shape, boolean aaflag, boolean scalefitFlag, boolean flag)
	{
		fillShapeWithPaintOptions(g2d, shapeType, fillPaint, shape, aaflag, scalefitFlag, flag, false);
	}
	/**
	 * Adds fwFlag false; only paintShape reads every flag.
	 */
	public static void fillShapeWithPaintOptions(Graphics2D g2d, int shapeType, Paint fillPaint, Shape shape, boolean aaflag, boolean scalefitFlag, boolean flag, boolean scaleFlag)
	{
		paintShape(g2d, shapeType, fillPaint, shape, aaflag, scalefitFlag, flag, scaleFlag, false);
	}

	/**
	 * Fills shape with fillPaint, either by drawing a prepared image inside the shape's bounds or,
	 * when the image path is not chosen, by a plain g2d.fill. The image path puts back the clip,
	 * and the composite and rendering hints it changes, before returning. A null fillPaint draws
	 * nothing in either path.
	 */
	public static void paintShape(Graphics2D g2d, int shapeType, Paint fillPaint,
			Shape shape, boolean aaflag, boolean scalefitFlag, boolean flag,
			boolean scaleFlag, boolean fwFlag) {
		// For OFD graphics outside page mode 0, a MultiStopGradientPaint whose own shape type is 0
		// turns aaflag off, which forces the plain fill branch below.
		if (OfdExporter.isOfdGraphics(g2d) && fillPaint != null && AppContext2.findContext(null).getPageMode() != 0 && fillPaint instanceof MultiStopGradientPaint && ((MultiStopGradientPaint)fillPaint).getShapeType() == 0) {
			aaflag = false;
		}
		
		// draw through an intermediate image; otherwise fill the shape directly
		if (aaflag && fillPaint != null 
				&& (!aaflag || ShapeLayoutUtil.pageCount != 2
						&& (!(fillPaint instanceof Color) || (((Color)fillPaint).getAlpha() != 255 
								|| ((g2d.getComposite() instanceof AlphaComposite) && ((AlphaComposite)g2d.getComposite()).getAlpha() != 1.0F))
								&& (!(g2d instanceof PooledGraphics) || !OfdExporter.isOfdGraphics(g2d))))){
			// The image path needs aaflag, a non-null paint and ShapeLayoutUtil.pageCount other
			// than 2. A non-Color paint then always takes it, while a Color also needs
			// translucency (its own alpha below 255 or an AlphaComposite below 1.0) and g2d must
			// not be a PooledGraphics that is also OFD graphics. Example: opaque red under a
			// full-alpha AlphaComposite takes the plain fill branch. The clip is saved first so
			// the optional clipping below can be undone.
			Shape oldShape = g2d.getClip();
			// Clipping is optional; with flag false the image is drawn over its whole bounds
			// rather than being limited to the outline.
			if(flag){
				g2d.clip(shape);
			}
			// Shape type 2 hands only the bounds to LineChain.fill and skips every paint-specific
			// branch.
			if (shapeType == 2) {
				emo.file.print.LineChain.fill(g2d, shape.getBounds());
			} else if ((shapeType >= -1) && (shapeType <= 3)) {
				// Only shape types -1 to 3 reach the paint branches; any other type takes the
				// image path but draws nothing before the clip is restored.
				Rectangle bounds = shape.getBounds();
				// On OS code 0 with fwFlag set and a known pixelRatio, the bounds are replaced by
				// a rectangle at the origin whose size is the ratio rounded to the nearest int;
				// for example, a ratio of {2.4, 1.6} gives 2 by 2.
				if (aaflag && fwFlag && UIConstants.OS == 0 && PrintUtil.pixelRatio != null) {
					bounds.setBounds(0, 0, (int)(PrintUtil.pixelRatio[0] + 0.5F), (int)(PrintUtil.pixelRatio[1] + 0.5F));
				}

				if ((fillPaint instanceof Color)) {
					Color fillColor = (Color)fillPaint;
					// rule stays null unless the current composite is an AlphaComposite;
					// PatternFactory receives it together with the colour and the bounds.
					AlphaComposite rule = null;
					if ((g2d.getComposite() instanceof AlphaComposite)) {
						rule = (AlphaComposite)g2d.getComposite();
						if (aaflag && rule == null 
								&& fillColor.getAlpha() < 255 
								&& UIConstants.OS == 0) {
							rule = AlphaComposite.getInstance(3, 1.0F);
						}

					}
					BufferedImage colorImage = PatternFactory.createPatternImage(rule, fillColor ,bounds);
					// The caller's composite is saved, the image is drawn with SrcOver, and the
					// saved composite is restored so later drawing on g2d is unaffected.
					Composite c2 = g2d.getComposite();
					g2d.setComposite(AlphaComposite.SrcOver);
					g2d.drawImage(colorImage, bounds.x, bounds.y,
							bounds.width, bounds.height, null);
					g2d.setComposite(c2);
				} else if ((shapeType == 0) && (fillPaint instanceof GradientFillPaint)) {
					// Gradient and multi-stop paints are drawn only for shape type 0; for the
					// other types in range they fall through and nothing is drawn.
					ObjectRenderUtil.paintTextureFillImage(g2d, (GradientFillPaint)fillPaint, bounds, scaleFlag);
				} else if ((shapeType == 0) && (fillPaint instanceof MultiStopGradientPaint)) {
					ObjectRenderUtil.paintGradientFill(g2d, (MultiStopGradientPaint)fillPaint, bounds, scaleFlag);
				} else if ((fillPaint instanceof TexturePaint)) {
					// For a TexturePaint, type 1 renders the tiled paint into a new ARGB image the
					// size of the bounds, while types 3 and 0 take the texture's single tile image
					// and stretch it to the bounds.
					BufferedImage image = null;
					if (shapeType == 1) {
						// A zero width or height would make the BufferedImage constructor throw,
						// so such bounds leave image null and nothing is drawn.
						if ((bounds.width != 0) && (bounds.height != 0)) {
							image = new BufferedImage(bounds.width, bounds.height, 2);

							Graphics2D tg = (Graphics2D)image.getGraphics();
							// Copying the composite carries the caller's alpha into the
							// pre-rendered tile image.
							if (g2d.getComposite() != null) {
								tg.setComposite(g2d.getComposite());
							}
							tg.setPaint(fillPaint);
							tg.fillRect(0, 0, bounds.width, bounds.height);
						}
					} else if ((shapeType == 3) || (shapeType == 0)) {
						image = ((TexturePaint)fillPaint).getImage();
					}
					if (image != null) {
						// With scalefitFlag, CellAttributes3.fitRectangleToImage replaces the
						// bounds before the draw.
						if (scalefitFlag) {
							bounds = CellAttributes3.fitRectangleToImage(bounds, image);
						}

						// Bicubic interpolation is set only for this scaled draw; the full hint
						// set is saved first and restored afterwards.
						RenderingHints oldrh = g2d.getRenderingHints();
						g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
								RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						g2d.drawImage(image, bounds.x, bounds.y,
								bounds.width, bounds.height, null);
						g2d.setRenderingHints(oldrh);
					}
				}
			}
			// Restores the clip saved before any clipping, so the caller's clip is back in place
			// even when flag was false.
			g2d.setClip(oldShape);
		} else {
			// Any exception from fill is swallowed, so this branch never throws, and a failed fill
			// just leaves nothing drawn.
			try{
				if(fillPaint != null){
					g2d.fill(shape);
				}
			}catch(Exception e){}
		}
	}
	
	
  /**
   * Objects of type 1, 2, 7, 10, 18 or 26 count; every other type, including 0, does not.
   */
  public static boolean isGraphicObjectType(ISolidObject object)
  {
	  int type = object.getObjectType();
	  if ((type == 1) || (type == 7) || (type == 10) || 
	      (type == 18) || (type == 2) || (type == 26)) {
	    return true;
	  }
	  return false;
  }
  
  /**
   * The same pair, 502 and 503, that checkShapeTypeFlags adds when includeGroup is set.
   */
  public static boolean isGroupShapeType(int shapeType)
  {
	  if ((shapeType == 502) || (shapeType == 503)) {
		    return true;
		  }
		     return false;
  }
  
  /**
   * Only 500 and 501 match.
   */
  public static final boolean isSpecialMarkType(int shapeType)
  {
	  if ((shapeType == 500) || (shapeType == 501)) {
		 return true;
		  }
	  return false;
  }
  
  /**
   * Inverted test: returns false for any type in the listed set and true for everything else,
   * including negative values and types above 186. Example: 22 falls in the run 21 to 23 that
   * excludes 21, so it returns false, while 21 returns true; 106 is cut out of the run 102 to 108
   * and so returns true.
   */
  public static boolean isPlainShapeType(int shapeType)
  {
	     if ((shapeType == 16) || (shapeType == 19) || 
			       ((shapeType > 20) && (shapeType < 24) && (shapeType != 21)) || 
			       ((shapeType > 52) && (shapeType < 58) && (shapeType != 55) && 
			       (shapeType != 56)) || (shapeType == 65) || 
			       ((shapeType > 83) && (shapeType < 89)) || (shapeType == 93) || 
			       ((shapeType > 95) && (shapeType < 99)) || 
			       ((shapeType > 101) && (shapeType < 109) && (shapeType != 106)) || 
			       ((shapeType > 111) && (shapeType < 116) && (shapeType != 114)) || 
			       ((shapeType > 121) && (shapeType < 127) && (shapeType != 125)) || 
			       ((shapeType > 131) && (shapeType < 134)) || 
			       ((shapeType > 182) && (shapeType < 187))) {
		       return false;
			  }
		     return true;
		 }
  
  /**
   * Creates seven entries in row 201326602, each starting from no existing entry (-1) and setting
   * key -32767 to 1, 2, 4, 3, 5, 8 and 2 in that order. Each setAttribute result replaces the
   * stored index, so the second pass has to run after the first and builds on its output.
   */
  public static int[] createDefaultAttrIds(AttrTable attrTable)
  {
	     int[] ids = new int[7];
	     ids[0] = attrTable.setAttribute(201326602, -1, -32767, 1);
	     ids[1] = attrTable.setAttribute(201326602, -1, -32767, 2);
	     ids[2] = attrTable.setAttribute(201326602, -1, -32767, 4);
	     ids[3] = attrTable.setAttribute(201326602, -1, -32767, 3);
	     ids[4] = attrTable.setAttribute(201326602, -1, -32767, 5);
	     ids[5] = attrTable.setAttribute(201326602, -1, -32767, 8);
	     ids[6] = attrTable.setAttribute(201326602, -1, -32767, 2);
	
	     ids[0] = attrTable.setAttribute(201326602, ids[0], -233, 0);
	     ids[1] = attrTable.setAttribute(201326602, ids[1], -233, 0);
	     ids[5] = attrTable.setAttribute(201326602, ids[5], -424, 1);
	     // Entry 6 is updated in a chain, first with key -104 and then with key -233, with each
	     // call taking the index that the one before it returned.
	     ids[6] = attrTable.setAttribute(201326602, ids[6], -104, 1);
	     ids[6] = attrTable.setAttribute(201326602, ids[6], -233, 0);
	     return ids;
   }
 
  /**
   * Applies the attribute ids stored in one DoorData row to every leaf of objects. Columns
   * dataBase+0 to +13 and +15 to +17 hold optional Integer ids, and a null value leaves the
   * default of -1. Column +20 must be non-null or nothing is applied, and +21 can pack a style.
   * Each per-category block clones the source attributes, merges or references the style's entry,
   * adds a new AttrTable entry and sets its index on the object.
   */
  public static void applyShapeAttributes(
			  IShapeMediator mediator, 
			  ISolidObject[] objects, 
			  DoorData doorData, 
			  int row, 
			  int dataBase, 
			  boolean mergeText)
	  {
		// -1 marks a category the row leaves unchanged; each later block is skipped while its id
		// stays -1 and the style map lacks its key.
		int shareAtt = -1;
		int fillAtt = -1;
		int lineAtt = -1;
		int lineOtherAtt = -1;
		int shadowAtt = -1;
		int threeDAtt = -1;
		int textAtt = -1;
		int pictureAtt = -1;
		int wordArtAtt = -1;
		int beginArrowSize = -1;
		int beginArrowStyle = -1;
		int endArrowSize = -1;
		int endArrowStyle = -1;
		int cellPosition = -1;
		int reflectAtt = -1;
		int shineAtt = -1;
		int newShapeType = -1;
		// Each column is read twice, once for the null test and once for the value; a value that
		// is not an Integer throws ClassCastException.
		if (doorData.getValue(row, dataBase) != null) {
			shareAtt = ((Integer)doorData.getValue(row, dataBase)).intValue();
		}
		if (doorData.getValue(row, dataBase + 1) != null) {
			fillAtt = ((Integer)doorData.getValue(row, dataBase + 1)).intValue();
		}
		if (doorData.getValue(row, dataBase + 2) != null) {
			lineAtt = ((Integer)doorData.getValue(row, dataBase + 2)).intValue();
		}
		if (doorData.getValue(row, dataBase + 3) != null) {
			lineOtherAtt = ((Integer)doorData.getValue(row, dataBase + 3)).intValue();
		}
		if (doorData.getValue(row, dataBase + 4) != null) {
			shadowAtt = ((Integer)doorData.getValue(row, dataBase + 4)).intValue();
		}
		if (doorData.getValue(row, dataBase + 5) != null) {
			threeDAtt = ((Integer)doorData.getValue(row, dataBase + 5)).intValue();
		}
		if (doorData.getValue(row, dataBase + 6) != null) {
			textAtt = ((Integer)doorData.getValue(row, dataBase + 6)).intValue();
		}
		if (doorData.getValue(row, dataBase + 7) != null) {
			pictureAtt = ((Integer)doorData.getValue(row, dataBase + 7)).intValue();
		}
		if (doorData.getValue(row, dataBase + 8) != null) {
			wordArtAtt = ((Integer)doorData.getValue(row, dataBase + 8)).intValue();
		}
		if (doorData.getValue(row, dataBase + 9) != null) {
			beginArrowSize = ((Integer)doorData.getValue(row, dataBase + 9)).intValue();
		}
		if (doorData.getValue(row, dataBase + 10) != null) {
			beginArrowStyle = ((Integer)doorData.getValue(row, dataBase + 10)).intValue();
		}
		if (doorData.getValue(row, dataBase + 11) != null) {
			endArrowSize = ((Integer)doorData.getValue(row, dataBase + 11)).intValue();
		}
		if (doorData.getValue(row, dataBase + 12) != null) {
			endArrowStyle = ((Integer)doorData.getValue(row, dataBase + 12)).intValue();
		}
		if (doorData.getValue(row, dataBase + 13) != null) {
			cellPosition = ((Integer)doorData.getValue(row, dataBase + 13)).intValue();
		}
		if (doorData.getValue(row, dataBase + 15) != null) {
			reflectAtt = ((Integer)doorData.getValue(row, dataBase + 15)).intValue();
		}
		if (doorData.getValue(row, dataBase + 16) != null) {
			shineAtt = ((Integer)doorData.getValue(row, dataBase + 16)).intValue();
		}
		if (doorData.getValue(row, dataBase + 17) != null) {
			newShapeType = ((Integer)doorData.getValue(row, dataBase + 17)).intValue();
		}
		// Attribute table taken from the document binder; every new entry below is added to it.
		AttrTable attrTab = doorData.getBinder().getAttrTable();

		// Groups are flattened, so attributes land on the leaf objects; a null result leaves count
		// at 0, and the loop then does nothing.
		ISolidObject[] newObjects = ShapeObjectUtils.flattenGroupArray(objects);

		// Returns before any object changes when column +20 is null, even if other columns are
		// set.
		if (doorData.getValue(row, dataBase + 20) == null) {
			return;
		}
		// A value of 1 makes row 201326602 the source for the share entry and for every category's
		// attributes; any other value uses each category's own row.
		boolean fromDefaults = ((Integer)doorData.getValue(row, dataBase + 20)).intValue() == 1;
		HashMap styleMap = null;
		int styleType;
		short styleIndex;
		if (doorData.getValue(row, dataBase + 21) != null) {
			// high 16 bits hold the style type, low 16 bits the style index
			int styleValue = ((Integer)doorData.getValue(row, dataBase + 21)).intValue();
			// The arithmetic shift keeps the sign and the short cast keeps only the low 16 bits;
			// for example, 0x00030005 gives type 3 and index 5, while a low half of 0xFFFF gives
			// index -1 and no style map.
			styleType = styleValue >> 16;
			styleIndex = (short)styleValue;
			// A negative index leaves styleMap null, so no style key can trigger a block, yet the
			// style type and index are still written to the objects below.
			if (styleIndex >= 0) {
				styleMap = AttrStyleApplier.buildAttrMap(mediator.getMainControl().getAttrSource(), styleType, styleIndex);
			}
		}
		else {
			// Without a style column the default style id is used with index -1, and styleMap
			// stays null.
			styleType = StyleDefaults.getDefaultStyleId();
			styleIndex = -1;
		}

		// Created lazily; it collects the owners of linked JalsaLio text so each gets one update
		// after the loop.
		Vector<JalsaLioData> linkedData = null;
		// Read once, so every object in this call sees the same paste state.
		boolean pasting = ClipSession.isPasting();
		int count = newObjects != null ? newObjects.length : 0;
		for (int index = 0; index < count; index++) {
			boolean effectsAllowed = true;
			// Object type 27 skips shadow, 3D, reflect and shine but still receives the fill,
			// line, text and later steps.
			if (newObjects[index].getObjectType() == 27) {
				effectsAllowed = false;
			}

			ISolidObject object = newObjects[index];
			// Free tables with content, and charts, are skipped completely; no attribute or type
			// change reaches them.
			if ((object.isPGFreeTable() && object.hasContent()) || object.isChartType())
				continue;
			int objectType = object.getObjectType();
			SolidContentInterface content = object.getDataByPointer();

			boolean isPicture = content instanceof PictureObject;
			// keepExisting holds when exactly one of picture and pasting is true: a picture
			// outside a paste, or a non-picture while pasting. Example: pasting a picture gives
			// true ^ true = false, so the style is applied as it would be for an ordinary shape.
			boolean keepExisting = isPicture ^ pasting;

			// Rotation, locks and flips are read before setShareAttLib and written back after it,
			// so replacing the share entry leaves them as they were.
			float rotateAngle = object.getRotateAngle();
			int contentLock = object.getContentLock();
			int positionLock = object.getPositionLock();

			boolean horizontalFlip = object.isHorizontalFlip();
			boolean verticalFlip = object.isVerticalFlip();

			// The new share entry is built from the object's current row and level, with the
			// source row chosen by fromDefaults.
			if (shareAtt != -1) {
				object.setShareAttLib(attrTab.setAttribute(object.getSolidAttRow(), ((DoorsObject)object).getLevel(),
						fromDefaults ? 201326602 : 268435471, shareAtt));
			}

			object.setRotateAngle(rotateAngle);
			object.setContentLock(contentLock);
			object.setPositionLock(positionLock);
			object.setHorizontalFlip(horizontalFlip);
			object.setVerticalFlip(verticalFlip);

			boolean masterHolder = object.isMasterHolder();
			IBaseShape shape = object.getShapeByPointer();
			// Read before any change so the shape-type step at the end can compare against it.
			int oldType = shape.getType();
			boolean styleOutOfRange = false;
			// A non-master object takes the row's style only when it is not keeping existing
			// attributes, and styleOutOfRange then decides whether style attributes are referenced
			// or merged. A master holder only has its style cleared, and only when styleType is
			// -1.
			if (!masterHolder) {
				if (!keepExisting) {
					object.setShapeStyleType(styleType);
					object.setShapeStyleIndex(styleIndex);
					styleOutOfRange = !AttrStyleApplier.isInStyleRange(styleType, styleIndex);
				}
			}
			else if (styleType == -1) {
				object.setShapeStyleType(-1);
				object.setShapeStyleIndex(-1);
			}

			// Fill block: runs when the row sets a fill id or the style map has a fill entry. The
			// same steps repeat below for line, other-line, shadow, 3D, text, reflect and shine,
			// each with its own rows and style key.
			if ((fillAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.FILL_ATT))))
			{
				// The array passed to applyLayoutAtt is the same one given to syncMasterAttLibs
				// after the new entry is set.
				int[] updated = new int[1];
				ShapeLayoutUtil.applyLayoutAtt(object, updated);
				int fillAttLib = object.getFillAttLib();
				int sourceRow = fromDefaults ? 201326602 : 268435479;
				int fillAttRow = object.getFillAttRow();
				short[] source = attrTab.getAttrs(sourceRow, fillAtt);
				// Cloned so the edits below work on a copy rather than on the array the table
				// returned.
				short[] attrs = source != null ? (short[])source.clone() : null;
				// When not keeping existing attributes, a style fill entry is either referenced
				// through key 195 or merged with attrs; with no style fill entry, any key 195
				// reference is removed.
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.FILL_ATT)))
					{
						if (!masterHolder && styleOutOfRange) {
							// reference the style's attributes instead of merging them in
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.FILL_ATT), 268435531), false);
						}
						else
						{
							// Style values are passed first and attrs second to the merge.
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.FILL_ATT), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					// When the object's fill row is the defaults row, the entry is added to row
					// 268435479 and converted into the defaults row, passing fillAttLib > 0 as the
					// last flag; otherwise the entry is added directly to the object's own row.
					if (fillAttRow == 201326602) {
						// resolve the base entry before storing in the default row
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435479, attrTab.addAttrs(attrs, 268435479), 201326602, fillAttLib, fillAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							// Checked before the keepExisting edits, so it reflects the source
							// attributes only.
							boolean hadFlag = StyleUtil.containsAttr(attrs, -229);
							short[] existing = attrTab.getAttrs(fillAttRow, fillAttLib);
							// Keys -32766 and 195 found in the object's current entry are copied
							// onto the new attributes, so keeping existing attributes keeps those
							// references.
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
							if (isPicture) {
								attrs = DoorsUtil.setValue(attrs, -233, 0, false);
							}
							// While pasting, a source without key -229 makes the object's current
							// entry the array that is added again; a source with -229 gets key
							// -233 set to 1 instead.
							if (pasting && !hadFlag) {
								attrs = existing;
							} else if (pasting) {
								attrs = DoorsUtil.setValue(attrs, -233, 1, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, fillAttRow);
					}
				} else {
					// With no attributes at all, the object's fill index becomes -1.
					attLib = -1;
				}
				object.setFillAttLib(attLib);

				// Fill info is invalidated only after setFillAttLib, so it is not left based on
				// the old entry.
				object.getFillInfo().invalidate();

				AttLibUtil.syncMasterAttLibs(object, updated);
			}

			if ((lineAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_LINE_ATTR))))
			{
				// Line block: the same steps with row 268435483 and KEY_LINE_ATTR; after the new
				// entry is set, setArrowChange is also called on the shape.
				int[] updated = { 1 };
				ShapeLayoutUtil.applyLayoutAtt(object, new int[] { 1 });
				int lineAttLib = object.getLineAttLib();
				int sourceRow = fromDefaults ? 201326602 : 268435483;
				int lineAttRow = object.getLineAttRow();
				short[] source = attrTab.getAttrs(sourceRow, lineAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_LINE_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_LINE_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_LINE_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					if (lineAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435483, attrTab.addAttrs(attrs, 268435483), 201326602, lineAttLib, lineAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(lineAttRow, lineAttLib);
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, lineAttRow);
					}
				} else {
					attLib = -1;
				}
				object.setLineAttLib(attLib);
				object.getShapeByPointer().setArrowChange();

				AttLibUtil.syncMasterAttLibs(object, updated);
			}

			// Other-line block: sources from row 268435479, stores in the object's fill row and
			// keeps the index in lineOtherLib. A picture that keeps its existing attributes gets
			// key -233 set to 0 only when the source lacks that key.
			if ((lineOtherAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_LINE_OTHER_ATTR))))
			{
				int[] updated = { 6 };
				ShapeLayoutUtil.applyLayoutAtt(object, updated);
				int lineOtherLib = object.getLineOtherLib();
				int sourceRow = fromDefaults ? 201326602 : 268435479;
				int fillAttRow = object.getFillAttRow();
				short[] source = attrTab.getAttrs(sourceRow, lineOtherAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_LINE_OTHER_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_LINE_OTHER_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_LINE_OTHER_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					if (fillAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435479, attrTab.addAttrs(attrs, 268435479), 201326602, lineOtherLib, lineOtherLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(fillAttRow, lineOtherLib);
							if ((!StyleUtil.containsAttr(attrs, -233)) && 
								(isPicture)) {
								attrs = DoorsUtil.setValue(attrs, -233, 0, false);
							}

							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, fillAttRow);
					}
				} else {
					attLib = -1;
				}
				object.setLineOtherLib(attLib);

				// Line info, not fill info, is invalidated for this entry.
				object.getLineInfo().invalidate();

				AttLibUtil.syncMasterAttLibs(object, updated);
			}

			// Shadow block, skipped for object type 27, using row 268435481.
			if (((shadowAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_SHADOW_ATTR)))) && (effectsAllowed))
			{
				int[] updated = { 2 };
				ShapeLayoutUtil.applyLayoutAtt(object, updated);
				int sourceRow = fromDefaults ? 201326602 : 268435481;
				int shadowAttRow = object.getShadowAttRow();
				int shadowAttLib = object.getShadowAttLib();
				short[] source = attrTab.getAttrs(sourceRow, shadowAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_SHADOW_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_SHADOW_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_SHADOW_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					if (shadowAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435481, attrTab.addAttrs(attrs, 268435481), 201326602, shadowAttLib, shadowAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(shadowAttRow, shadowAttLib);
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, shadowAttRow);
					}
				} else {
					attLib = -1;
				}
				object.setShadowAttLib(attLib);

				AttLibUtil.syncMasterAttLibs(object, updated);
			}

			// 3D block, skipped for pictures and for object type 27, using row 268435480.
			if (((threeDAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_THREED_ATTR)))) && (!isPicture) && (effectsAllowed))
			{
				int[] updated = { 3 };
				ShapeLayoutUtil.applyLayoutAtt(object, new int[] { 3 });
				int threeDAttLib = object.getThreeDAttLib();
				int sourceRow = fromDefaults ? 201326602 : 268435480;
				int threeDAttRow = object.getThreeDAttRow();
				short[] source = attrTab.getAttrs(sourceRow, threeDAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_THREED_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_THREED_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_THREED_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}

				// When ListFormatUtil reports the list as enabled for the object's shadow entry
				// and indexOfAttr on key -454 returns 1, key -454 is set to 0 before the entry is
				// stored.
				if (ListFormatUtil.isListEnabled(attrTab, object.getShadowAttRow(), object.getShadowAttLib())
						&& DoorsUtil.indexOfAttr(attrs, -454) == 1) {
					attrs = DoorsUtil.setValue(attrs, -454, 0, false);
				}

				int attLib;
				if (attrs != null) {
					if (threeDAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435480, attrTab.addAttrs(attrs, 268435480), 201326602, threeDAttLib, threeDAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(threeDAttRow, threeDAttLib);
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, threeDAttRow);
					}
				} else {
					attLib = -1;
				}
				object.setThreeDAttLib(attLib);

				AttLibUtil.syncMasterAttLibs(object, updated);
			}

			// Text block, applied only to objects that ShapeObjectUtils.isSupportedObject accepts,
			// using row 268435474.
			if (ShapeObjectUtils.isSupportedObject(object)
					&& ((textAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_TEXT_ATTR)))))
			{
				int[] updated = { 5 };
				ShapeLayoutUtil.applyLayoutAtt(object, updated);
				int textAttLib = object.getTextAttLib();
				int sourceRow = fromDefaults ? 201326602 : 268435474;
				int textAttRow = object.getTextAttRow();
				short[] source = attrTab.getAttrs(sourceRow, textAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_TEXT_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_TEXT_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_TEXT_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					if (textAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435474, attrTab.addAttrs(attrs, 268435474), 201326602, textAttLib, textAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(textAttRow, textAttLib);
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, textAttRow);
					}

					// With mergeText, the new entry goes through three CellAttributes steps in
					// order, each taking the previous result plus a flag read from the object's
					// current text entry; the object still holds its old text index here because
					// setTextAttLib runs afterwards.
					if (mergeText)
					{
						int merged = CellAttributes.mergeValue(object.getShareAttLib(), object.getTextAttRow(), attLib,
								CellAttributes.isEnabled(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib()));

						int mergedAlt = CellAttributes.mergeAlt(object.getShareAttLib(), object.getTextAttRow(), merged,
								CellAttributes.isChecked(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib()));

						attLib = CellAttributes.mergeFinal(object.getShareAttLib(), object.getTextAttRow(), mergedAlt,
								CellAttributes.isSelected(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib()));
					}
				}
				else
				{
					attLib = -1;
				}

				object.setTextAttLib(attLib);

				// JalsaLio in a linked application-type-1 object is unlocked, and its border owner
				// is queued for a single update after the loop. Any other JalsaLio updates
				// immediately.
				if (content != null && content instanceof JalsaLioData) {
					if ((object.getApplicationType() == 1) && (ObjectRenderUtil.isLinked(object))) {
						if (linkedData == null) {
							linkedData = new Vector<>();
						}
						((JalsaLioData)content).setLocked(false);
						// The border owner's data is cast to JalsaLioData, and the contains check
						// queues each owner only once even when several children share it.
						JalsaLioData ownerData = (JalsaLioData)BorderUtil.findBorderOwner(object).getDataByPointer();

						if (!linkedData.contains(ownerData))
							linkedData.add(ownerData);
					}
					else {
						((JalsaLioData)content).update();
					}
				}

				AttLibUtil.syncMasterAttLibs(object, updated);
			}

			// Pictures take their adjustment from pictureAtt regardless of the blocks above; an id
			// of 0 or below sets the attribute value to 0.
			if ((content instanceof PictureObject)) {
				PictureObject picture = (PictureObject)content;
				if (pictureAtt <= 0) {
					picture.setAttributeValue(0);
				} else {
					short[] source = attrTab.getAttrs(268435475, pictureAtt);
					short[] current = attrTab.getAttrArray(268435475, picture.getImageIndex());
					// Three values from the source are written in sequence into the picture's
					// current array, each setValue feeding the next. A missing red value falls
					// back to -1; the white and contrast values also fall back, to -1 and 0, when
					// they are missing or negative.
					int redLumValue = DoorsUtil.indexOfAttr(source, -608);
					int whiteLumValue = DoorsUtil.indexOfAttr(source, -607);
					int contrastValue = DoorsUtil.indexOfAttr(source, -438);
					short[] redLum;
					if (DoorsUtil.isFoundIndex(redLumValue))
						redLum = DoorsUtil.setValue(current, -608, redLumValue, true);
					else
						redLum = DoorsUtil.setValue(current, -608, -1, true);
					short[] whiteLum;
					if (DoorsUtil.isFoundIndex(whiteLumValue) && whiteLumValue >= 0)
						whiteLum = DoorsUtil.setValue(redLum, -607, whiteLumValue, true);
					else
						whiteLum = DoorsUtil.setValue(redLum, -607, -1, true);
					short[] contrast;
					if (DoorsUtil.isFoundIndex(contrastValue) && contrastValue >= 0)
						contrast = DoorsUtil.setValue(whiteLum, -438, contrastValue, true);
					else
						contrast = DoorsUtil.setValue(whiteLum, -438, 0, true);
					// The final array is added as a new entry in row 268435475, and its index is
					// stored on the picture.
					picture.setAttributeValue(attrTab.addAttrs(contrast, 268435475));
				}
			}

			// WordArt: the align and vertical modes are saved before applyAttributes so they can
			// be reapplied afterwards.
			if (((shape instanceof WordArtShape)) && (wordArtAtt != -1))
			{
				int alignMode = ((WordArtShape)shape).getAlignMode();
				int verticalMode = ((WordArtShape)shape).getVerticalMode();
				((WordArtShape)shape).applyAttributes(object.getShareAttLib(),
						attrTab.setAttribute(268435476, ((WordArtShape)shape).getAttLib(), 268435476, wordArtAtt),
						object.getCellObjectSheet().size(), object.getCellObjectSheet().size());

				((WordArtShape)shape).setAlignMode(alignMode, false);
				// Compares the saved vertical mode with the one after applyAttributes; if they
				// differ, the saved mode is restored (1 means vertical) and refreshWordArt runs
				// for this single object.
				if (verticalMode != ((WordArtShape)shape).getVerticalMode()) {
					((WordArtShape)shape).setVerticalMode(verticalMode == 1);
					WordArtUtil.refreshWordArt(mediator, new ISolidObject[] { object }, ((WordArtShape)shape).getVerticalMode() == 1);
				}
			}

			// Once any of the four arrow values is set, all four are written, so an unset one is
			// written as -1 too.
			if (shape.isArrowOK()
					&& ((beginArrowSize != -1) || (beginArrowStyle != -1) || (endArrowSize != -1) || (endArrowStyle != -1)))
			{
				shape.setBeginArrowSize(beginArrowSize);
				shape.setBeginArrowStyle(beginArrowStyle);
				shape.setEndArrowSize(endArrowSize);
				shape.setEndArrowStyle(endArrowStyle);
			}

			if (cellPosition != -1) {
				object.setCellPosition(cellPosition);
			}

			// Reflect block, skipped for object type 27; unlike the earlier blocks it calls
			// neither applyLayoutAtt nor syncMasterAttLibs.
			if (((reflectAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_REFLECT_ATTR)))) && (effectsAllowed))
			{
				int reflectAttLib = object.getReflectAttLib();
				int sourceRow = fromDefaults ? 201326602 : 268435528;
				int reflectAttRow = object.getReflectAttRow();
				short[] source = attrTab.getAttrs(sourceRow, reflectAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_REFLECT_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_REFLECT_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_REFLECT_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					if (reflectAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435528, attrTab.addAttrs(attrs, 268435528), 201326602, reflectAttLib, reflectAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(reflectAttRow, reflectAttLib);
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, reflectAttRow);
					}
				} else {
					attLib = -1;
				}

				object.setReflectAttLib(attLib);
			}

			// Shine block: the same steps as reflect, with row 268435528 and KEY_SHINE_ATTR.
			if (((shineAtt != -1) || ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_SHINE_ATTR)))) && (effectsAllowed))
			{
				int shineAttLib = object.getShineAttLib();
				int sourceRow = fromDefaults ? 201326602 : 268435528;
				int shineAttRow = object.getShineAttRow();
				short[] source = attrTab.getAttrs(sourceRow, shineAtt);
				short[] attrs = source != null ? (short[])source.clone() : null;
				if (!keepExisting) {
					if ((styleMap != null) && (styleMap.containsKey(AttrStyleApplier.KEY_SHINE_ATTR)))
					{
						if (!masterHolder && styleOutOfRange) {
							attrs = DoorsUtil.setValue(attrs, 195, attrTab.addAttrs((short[])styleMap.get(AttrStyleApplier.KEY_SHINE_ATTR), 268435531), false);
						}
						else
						{
							attrs = SprmUtil.merge((short[])styleMap.get(AttrStyleApplier.KEY_SHINE_ATTR), attrs);
						}
					}
					else
					{
						attrs = DoorsUtil.removeAttr(attrs, 195);
					}
				}
				int attLib;
				if (attrs != null) {
					if (shineAttRow == 201326602) {
						int baseIndex = DoorsUtil.indexOfAttr(attrs, -32765);
						if (DoorsUtil.isFoundIndex(baseIndex)) {
							short[] rest = DoorsUtil.removeAttr(attrs, -32765);
							attrs = SprmUtil.merge(attrTab.getAttrs(201326602, baseIndex), rest);
						}
						attLib = attrTab.convertAttributes(268435528, attrTab.addAttrs(attrs, 268435528), 201326602, shineAttLib, shineAttLib > 0);
					}
					else
					{
						if (keepExisting) {
							short[] existing = attrTab.getAttrs(shineAttRow, shineAttLib);
							int ownerIndex = DoorsUtil.indexOfAttr(existing, -32766);
							if (DoorsUtil.isFoundIndex(ownerIndex)) {
								attrs = DoorsUtil.setValue(attrs, -32766, ownerIndex, false);
							}
							int styleRef = DoorsUtil.indexOfAttr(existing, 195);
							if (DoorsUtil.isFoundIndex(styleRef)) {
								attrs = DoorsUtil.setValue(attrs, 195, styleRef, false);
							}
						}

						attLib = attrTab.addAttrs(attrs, shineAttRow);
					}
				} else {
					attLib = -1;
				}
				object.setShineAttLib(attLib);
			}

			// The shape type changes only for object type 0, and only when the new type differs
			// from the one read before the blocks; the change goes through the undo edit kit with
			// false as the last argument.
			if ((newShapeType != -1) && (objectType == 0) && (newShapeType != oldType)) {
				mediator.getUndoEditKit().changeShapeType(new ISolidObject[] { object }, newShapeType, false);
			}

		}

		// Queued JalsaLio owners are updated once, after all objects have their text attributes.
		// Updating earlier would run before later children are changed.
		if (linkedData != null) {
			int size = linkedData.size();
			for (int index = 0; index < size; index++)
				linkedData.get(index).update();
		}
	}
	  
	  /**
	   * Matches 1, 2, 3, 5 and 7; 4 and 6 do not.
	   */
	  public static boolean isSpecialShape(int shapeType)
	  {
	     if ((shapeType == 1) || (shapeType == 2) || 
	       (shapeType == 5) || (shapeType == 3) || 
	       (shapeType == 7)) {
	       return true;
	  }
	     return false;
    }
	  
	  /**
	   * Creates eight entries in row 67108873, each starting from no existing entry (-1) and
	   * setting key -32767 to 1, 2, 4, 3, 5, 8, 7 and 6 in that order, and returns their indexes.
	   */
	  public static int[] createAttrIndexes(AttrTable attrTab)
	  {
	     int[] indexes = new int[8];
	     indexes[0] = attrTab.setAttribute(67108873, -1, -32767, 1);
	     indexes[1] = attrTab.setAttribute(67108873, -1, -32767, 2);
	     indexes[2] = attrTab.setAttribute(67108873, -1, -32767, 4);
	     indexes[3] = attrTab.setAttribute(67108873, -1, -32767, 3);
	     indexes[4] = attrTab.setAttribute(67108873, -1, -32767, 5);
	     indexes[5] = attrTab.setAttribute(67108873, -1, -32767, 8);
	     indexes[6] = attrTab.setAttribute(67108873, -1, -32767, 7);
	     indexes[7] = attrTab.setAttribute(67108873, -1, -32767, 6);
	     return indexes;
	  }
	  
	  /**
	   * Names the object with a fixed prefix followed by the next document field count, then
	   * raises the count; this happens only for a ShapeEditor mediator, and other or null
	   * mediators return with nothing changed.
	   */
	  public static void assignDefaultDocName(IShapeMediator mediator, ISolidObject object){
			if(mediator == null || !(mediator instanceof ShapeEditor)){
				return;
			}
			// The default-name flag is cleared before the first name is set, and stays cleared
			// through any later renaming.
			object.setIsDefaultName(false);
			object.setName("\u516c\u6587\u57df".concat(String.valueOf(mediator.getDocFieldCount() + 1)));
			((ShapeEditor)mediator).setDocFieldCount(mediator.getDocFieldCount() + 1);
			
			AppContext2 mainControl = mediator.getMainControl();
			// With no text objects, the first name stands without a duplicate check.
			ISolidObject[] obj = AttLibUtil.getTextObjects(mainControl);
			if(obj == null){
				return;
			}
			
			// Each pass that finds another object with the same name takes the next number, and
			// the first pass that finds none sets i to the current array length to end the loop,
			// so there are at most obj.length renames. Example: with count 2 and an existing name
			// ending in 3, the first name uses 3, the next pass moves to 4, and the loop then
			// ends.
			for(int i = 0, max = obj.length; i < max; i++){
				if(AttLibUtil.hasOtherObjectWithSameName(mainControl, object)){
					object.setName("\u516c\u6587\u57df".concat(String.valueOf(mediator.getDocFieldCount() + 1)));
					((ShapeEditor)mediator).setDocFieldCount(mediator.getDocFieldCount() + 1);
				}else{
					i = AttLibUtil.getTextObjects(mainControl).length;
				}
			}			
		}
}
