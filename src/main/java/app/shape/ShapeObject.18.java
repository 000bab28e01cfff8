package app.shape;

import app.doors.model.AppOptions;
import app.doors.model.LinkData;
import app.shape.draw.ShapeUtil;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import app.render.PaintInfo;
import app.shape.connector.PresetShape;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.ThreeDShape;
import app.sheet.edit5.AttrApplier;
import app.style.cache.AttrCache;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.doors.WorkbookDocument;
import emo.ebeans.data.IPluginObject;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Drawable shape object stored in a document.
 *
 * <p>Geometry is described by an {@link IBaseShape} delegate, and appearance by
 * indexed fill, line, shadow, 3D, text, reflect and shine attributes held in the
 * owning attribute table.</p>
 */
public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable{

	protected String objectName;
	protected byte drawFlag;
	protected float offsetX;
	protected float offsetY;
	protected int refIndex = -1;
	protected byte placeholderKind = -1;
	protected int layoutIndex = -1;
	public transient int fillAttIndex;
	public transient int lineAttLib;
	public transient int threeDAttIndex;
	public transient int shadowAttIndex;
	public transient int lineOtherIndex;
	public transient int textAttIndex;
	public transient int reflectAttIndex;
	public transient int shineAttIndex;
	protected transient boolean cachedFlag;
	protected transient boolean enabledFlag = true;
	protected transient boolean pathDirty = true;
	transient double zoom = 1.0;
	public transient GeneralPath path;
	protected transient Rectangle2D.Float bounds2D;
	protected transient Rectangle2D textBounds;
	protected transient BufferedImage cachedImage;
	public transient Point2D anchorPoint;
	protected transient ThreeDShape boundsHelper;
	private transient int[] attrIndexBackup;
	transient AttrCache attrCache;
	transient Object userData;
	transient boolean showFlag = true;
	transient boolean selectedFlag;
	transient Rectangle2D clipBounds;
	protected transient boolean lockedFlag;
	protected transient boolean editingFlag;
	transient double cachedAngle;
	private transient Point2D[] handles;
	private transient GeneralPath cachedPath;
	protected static transient boolean drawingFlag;
	private transient int drawCount;
	protected transient float[] dashPattern;
	protected transient float[] dashPattern2;
	transient Rectangle2D dirtyBounds;
	private transient BasicStroke stroke;
	private transient int paintState;
	protected transient boolean visibleFlag = true;
	private transient PaintInfo fillInfo;
	private transient PaintInfo lineInfo;
	private transient Vector children;
	protected transient Color fillColor;
	protected transient Color backColor;
	private transient boolean changedFlag;
	private transient long oldOffset = -1L;
	private transient SolidContentInterface content;
	private transient LinkData dataSource;
	private transient int groupId = -1;
	private transient int groupLevel;
	transient boolean hiddenFlag;
	private transient boolean cacheValid = true;
	transient double[] coordinates;
	transient BufferedImage[] effectImages;
	private transient ISolidObject parentObject;
	protected transient ISolidObject[] groupMembers;
	protected transient ArrayList absorbPoints;
	protected transient int[] absorbPointsXY;
	private transient float strokeWidth;
	
	/**
	 * Returns the shape unchanged when the view angle is 0. Otherwise it rotates about the shape's
	 * centre, with the angle converted from degrees to radians.
	 */
	private final Shape rotateShape(ISolidObject obj, Shape sh) {
		
		Shape retSh = sh;
		
		float rotateAngle = obj.getViewRotateAngle();
		
		if(rotateAngle != 0f) {
			Point2D pt;
			IBaseShape baseShape = obj.getShapeByPointer();
			pt = baseShape.getCenterPoint();
			float angle = (float) (rotateAngle * (Math.PI / 180));
			// For object type 20 without a cached centre, the centre is taken relative to the
			// parent, so the parent's final centre at scale 1 is added to it.
			if(obj.getObjectType() == 20 &&
					 !baseShape.isCacheCenter()) {
				
				Point2D tempPt = (Point2D) ((ISolidObject)obj.getParentObject()).getFinalCenterPoint(1.0, 1.0, null);
				retSh = ShapeObjectUtils.rotateShape(pt.getX() + tempPt.getX(), pt.getY() + tempPt.getY(), angle, sh);
			}else{
				retSh = ShapeObjectUtils.rotateShape(pt.getX(), pt.getY(), angle, sh);
			}
		}
		
		return retSh;
	}

	@Override
	public int getFlip() {
		int flip = 0;
		IBaseShape bs = getShapeByPointer();
		
		boolean flipX = bs.isHorizonFlip();
		boolean flipY = bs.isVerticalFlip();
		
		if(flipX && flipY) {
			flip = 2;
		}
		else {
	        if(flipX) {
	        	flip = 0;
	        }else if(flipY) {
	        	flip = 1;
	        }else {
	        	flip = -1;
	        }
		}
		return flip;
	}
	
	/**
	 * The helper is created lazily and refilled only when it reports that a rebuild is needed. The
	 * geometry delegate must be a PresetShape, or the cast fails. JalsaLio outlines get the
	 * transformed shape; all others get the final shape.
	 */
	public ThreeDShape getShapeCache() {
		
		if(boundsHelper == null) {
			boundsHelper = new ThreeDShape();
		}
		
		if(boundsHelper.getNeedsRebuild()) {
			ShapeObject so = this;
			IBaseShape shape = so.getShapeByPointer();
			PresetShape ps = (PresetShape)shape;
			Shape orignalShape = ps.getOutlinePath(so);
			if(so.isJalsaLio()){
				orignalShape = so.getTransformedShape(orignalShape);
			}else{
				orignalShape = so.getFinalShape(orignalShape);
			}
			boundsHelper.setShape(orignalShape, this);
		}
		
		return boundsHelper;
	}
	
	@Override
	public DoorsObject clone(DoorData srcData,int srcKey, DoorData dstData, int key, int mode) {
		// Shapes whose data object has doors type 1712128 are never copied; every clone entry
		// point returns null for them. Callers must accept a null result.
		SolidContentInterface aiFrame = this.getDataByPointer();
		if(aiFrame != null && aiFrame instanceof DoorsObject){
			// component data is never copied
			if(((DoorsObject) aiFrame).getDoorsObjectType() == 1712128){
				return null;
			}
		}
		DoorsObject pObj = clone(srcData, dstData, mode, false);
		return pObj;
	}

	@Override
    public Object clone(){
        // Clearing the absorb-point edit target first means no editing session still refers to the
        // source while the copy is made.
        AbsorbPointTool.setEditTarget(false, null, null, false);
        SolidContentInterface aiFrame = this.getDataByPointer();
		if(aiFrame != null && aiFrame instanceof DoorsObject){
			if(((DoorsObject) aiFrame).getDoorsObjectType() == 1712128){
				return null;
			}
		}
		// Attribute indices are reset to 0 and the paint info is dropped, so the copy does not
		// share the source's attribute slots until the caller assigns new ones. The absorb point
		// list is copied shallowly, and the derived XY array is left for rebuilding.
		ShapeObject obj = (ShapeObject) super.clone();
		obj.fillAttIndex = 0;
		obj.lineAttLib = 0;
		obj.lineOtherIndex = 0;
		obj.shadowAttIndex = 0;
		obj.threeDAttIndex = 0;
		obj.textAttIndex = 0;
		obj.reflectAttIndex = 0;
		obj.shineAttIndex = 0;
		obj.fillInfo = null;
		obj.lineInfo = null;
		obj.setMsId(-1);
		if (absorbPoints != null) {
			obj.absorbPoints = (ArrayList) absorbPoints.clone();
		}
		obj.absorbPointsXY = null;
		return obj;
    }
    
	@Override
    public final void setFillAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getFillAttRow();
		// A row of 0 or less means this shape has no such attribute row, and the index is left
		// unchanged.
		if(fillAndRow > 0){
			fillAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, fillAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}
	public final void setLineAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getLineAttRow();
		if(fillAndRow > 0){
			lineAttLib = emo.doors.AttrTable.transferAttr(fillAndRow, lineAttLib, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}
	
	@Override
	public final void setLineOtherAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getFillAttRow();
		if(fillAndRow > 0){
			lineOtherIndex = emo.doors.AttrTable.transferAttr(fillAndRow, lineOtherIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}
	
	@Override
	public final void setShadowAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getShadowAttRow();
		if(fillAndRow > 0){
			shadowAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, shadowAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}
	@Override
	public final void setThreeDAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getThreeDAttRow();
		if(fillAndRow > 0){
			threeDAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, threeDAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}
	@Override
	public final void setTextAttrIndex(AttrTable source,AttrTable desc,int srcIndex,int descIndex,int slotCount){
		int fillAndRow = getTextAttRow();
		if(fillAndRow > 0){
			textAttIndex = emo.doors.AttrTable.transferAttr(fillAndRow, textAttIndex, descIndex, source,
					fillAndRow, srcIndex, slotCount, desc);
		}
	}
	
	@Override
    public DoorsObject clone(DoorData srcData, DoorData dstData, int srcChange, boolean sameData) {  
        SolidContentInterface aiFrame = this.getDataByPointer();
        if(aiFrame != null && aiFrame instanceof DoorsObject){
			if(((DoorsObject) aiFrame).getDoorsObjectType() == 1712128){
				return null;
			}
		}
        if(!isCanCopy() && !sameData){
			return null;
		}
        // Section type 1 keeps the source id on placeholder copies. Type 2 is the hold mode, which
        // resets the default style column unless the destination has exactly two slots.
        boolean preserveIds=(getSectionType(srcChange)==1);
		boolean holdFlag=getSectionType(srcChange) == 2;
		ShapeObject obj;
		// With sameData, the attribute indices are left as they are, since source and destination
		// share one attribute table. Only the geometry, the flags and the per-object arrays are
		// duplicated.
		if(sameData){
			obj = (ShapeObject) super.clone();
			obj.setObjectType(this.getObjectType());
			obj.setDataPointer(-1);			
			obj.attributes = attributes;
			if(obj.attributes != null){
				obj.attributes = (short[]) attributes.clone();
			}

			obj.setAnimationPathPointer(-1);
			obj.setCellObjectSheet(dstData.copy());
			obj.setShapeByPointer((IBaseShape)((DoorsObject)getShapeByPointer()).clone(srcData,
					26,dstData,26,srcChange));
			// The geometry clone is completed here with the word-art text, font, style, effect,
			// layout and adjust values taken from the source. Its render cache is reset to state 0
			// so it is rebuilt with the new values.
			if(obj.getShapeByPointer() instanceof WordArtShape){
				WordArtShape wsOld = (WordArtShape)(obj.getShapeByPointer());
				WordArtShape wsNew = (WordArtShape)getShapeByPointer();
				wsOld.setTextContent(wsNew.getTextContent());
				wsOld.setFontInfo(wsNew.getFontInfo());
				wsOld.setStyleInfo(wsNew.getStyleInfo());
				wsOld.setEffectInfo(wsNew.getEffectInfo());
				wsOld.setLayoutInfo(wsNew.getLayoutInfo());
				
				int[] adj = wsNew.getAdj();
				if(adj != null){
					int size = adj.length;
					// Adjust values are written from the last index down to 0.
					for(int i=size-1;i>=0;i--)
						wsOld.setAdj(i, adj[i]);;
				}
				wsOld.getRenderCache().setState(0);
			}
			
			obj.boundsHelper = null;
			obj.children = null;
			
			obj.setRotateAngle(getRotateAngle());
			obj.setLockRatio(getLockRatio());
			obj.setHorizontalFlip(isHorizontalFlip());
			obj.setVerticalFlip(isVerticalFlip());
			Vector i = getConnectorsByPointer();
			if (i != null) {
				i = (Vector) i.clone();
				obj.setConnectorsByPointer(i);
			}
			obj.bounds2D = null;
			
			// When links are unsupported, a link row of 80 is cleared to 0 so the copy carries no
			// link.
			if(AppOptions.isLinkSupported() == false){
				int linkRow = getLinkRow();
				if(linkRow == 80){
					obj.setLinkRow(0);
				}
			}
			
			if (absorbPoints != null) {
				obj.absorbPoints = (ArrayList) absorbPoints.clone();
			}
			obj.absorbPointsXY = null;
			
			if(holdFlag&&dstData.getSlotCount()!=2){
			    obj.setHoldDefaultStypeCol(-1);
			}
			// Ids are kept only for holder shapes in preserve mode, and never for object types
			// that use default names. Every other copy gets -1.
			if(!preserveIds || !this.isHolder() || ObjectRenderUtil.isDefaultNameType(this.getObjectType())){
				obj.setMsId(-1);
			}
			else{
				obj.setMsId(this.getMsId());
			}
		}
		else{
			obj = (ShapeObject) clone();
			obj.oldOffset = -1;

			int att = this.getAttrType();
			
            AttrTable source = srcData.getData().getAttrTable();
            AttrTable desc = dstData.getData().getAttrTable();
            
            if(this.isMasterHolder() && (!holdFlag || dstData.getSlotCount()==2)){
            	WorkbookDocument wb = (WorkbookDocument) dstData.getData();
            	boolean sameDoc = wb == (WorkbookDocument) srcData.getData();
                // 如果是占位符，则需要将 attrIndex 到具体的值存起来
	            if(att > 0){
	            	if(!sameDoc){
		    			int level = AttrTable.resolveIndex(source, desc, att,this.getLevel(), srcChange);
		    			obj.updateLevel(srcData.getData().getAttrTable(), dstData.getData().getAttrTable(), level, srcChange, srcChange);
	            	}else{
	            		obj.setLevel(getLevel());
	            	}
	            }
	            
				//FillAttr
				int fillAttr = wb.getNested("fill",this.fillAttIndex);
				// A result of -1 means no mapping exists yet. Only in that case, and only across
				// documents, is the attribute transferred and the new index recorded.
				if (fillAttr == -1 && !sameDoc) {// 如果不存在
					obj.setFillAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
							getFillAttRow(), this.fillAttIndex, srcChange), srcChange, srcChange);
   					fillAttr = obj.getFillAttLib();
   					wb.putNested("fill",this.fillAttIndex, fillAttr);
				}else{
					obj.setFillAttLib(fillAttr == -1 ? this.fillAttIndex:fillAttr, false);
				}
				//lineAttr
				int lineAttr = wb.getNested("line",this.lineAttLib);
				if (lineAttr == -1 && !sameDoc) {// 如果不存在
					obj.setLineAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
							getLineAttRow(), this.lineAttLib, srcChange), srcChange, srcChange);
   					lineAttr = obj.getLineAttLib();
   					wb.putNested("line",this.lineAttLib, lineAttr);
				}else{
					obj.setLineAttLib(lineAttr == -1 ? this.lineAttLib:lineAttr, false);
				}   				

				//LineOtherAttr
				lineAttr = wb.getNested("lineOther",this.lineOtherIndex);
				if (lineAttr == -1 && !sameDoc) {// 如果不存在
					obj.setLineOtherAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
							getFillAttRow(), this.lineOtherIndex, srcChange), srcChange, srcChange);
   					lineAttr = obj.getLineOtherLib();
   					wb.putNested("lineOther",this.lineOtherIndex, lineAttr);
				}else{
					obj.setLineOtherLib(lineAttr == -1 ? this.lineOtherIndex:lineAttr, false);
				}    
				
				//shadowAttr
				int shadowAttr = wb.getNested("shadow",this.shadowAttIndex);
				if (shadowAttr == -1 && !sameDoc) {// 如果不存在
					obj.setShadowAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
							getShadowAttRow(), this.shadowAttIndex, srcChange), srcChange, srcChange);
   					shadowAttr = obj.getShadowAttLib();
   					wb.putNested("shadow",this.shadowAttIndex, shadowAttr);
				}else{
					obj.setShadowAttLib(shadowAttr == -1 ? this.shadowAttIndex:shadowAttr, false);
				} 
				
				// 3D
				int threeDAttr = wb.getNested("threeD",this.threeDAttIndex);
				if (threeDAttr == -1 && !sameDoc) {// 如果不存在
					obj.setThreeDAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
							getThreeDAttRow(), this.threeDAttIndex, srcChange), srcChange, srcChange);
					threeDAttr = obj.getThreeDAttLib();
					wb.putNested("threeD",this.threeDAttIndex, threeDAttr);
				} else {
					obj.setThreeDAttLib(threeDAttr == -1 ? this.threeDAttIndex : threeDAttr, false);
				}
				
				// Text
				int textAtt = wb.getNested("text",this.textAttIndex);
				if (textAtt == -1 && !sameDoc) {// 如果不存在
					obj.setTextAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
							getTextAttRow(), this.textAttIndex, srcChange), srcChange, srcChange);
					textAtt = obj.getTextAttLib();
					wb.putNested("text",this.textAttIndex, textAtt);
				} else {
					obj.setTextAttLib(textAtt == -1 ? this.textAttIndex : textAtt, false);
				}
				
				// Reflect
				int reflectLib = wb.getNested("reflect",this.reflectAttIndex);
				if (reflectLib == -1 && !sameDoc) {// 如果不存在
					obj.remapReflectAtt(source, desc, emo.doors.AttrTable.resolveIndex(source, desc, 
							getReflectAttRow(), reflectAttIndex, srcChange), srcChange, srcChange);
					reflectLib = obj.getReflectAttLib();
					wb.putNested("reflect",this.reflectAttIndex, reflectLib);
				} else {
					obj.applyReflectAtt(reflectLib == -1 ? this.reflectAttIndex : reflectLib, false);
				}
				
				// Shine
				int shineLib = wb.getNested("shine", this.shineAttIndex);
				if (shineLib == -1 && !sameDoc) {// 如果不存在
					obj.remapShineAtt(source, desc, emo.doors.AttrTable.resolveIndex(source, desc, 
							getShineAttRow(), shineAttIndex, srcChange), srcChange, srcChange);
					shineLib = obj.getShineAttLib();
					wb.putNested("shine",this.shineAttIndex, shineLib);
				} else {
					obj.applyShineAtt(shineLib == -1 ? this.shineAttIndex : shineLib, false);
				}
            }else{
            	if(att > 0){
            		int level = AttrTable.resolveIndex(source, desc, att,this.getLevel(), srcChange);
            		obj.updateLevel(srcData.getData().getAttrTable(), dstData.getData().getAttrTable(), level, srcChange, srcChange);
            	}
            	
            	obj.setFillAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
            			getFillAttRow(), this.fillAttIndex, srcChange), srcChange, srcChange);
            	obj.setLineAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
            			getLineAttRow(), this.lineAttLib, srcChange), srcChange, srcChange);
            	obj.setLineOtherAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
            			getFillAttRow(), this.lineOtherIndex, srcChange), srcChange, srcChange);
            	
            	obj.setShadowAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
            			getShadowAttRow(), this.shadowAttIndex, srcChange), srcChange, srcChange);
            	obj.setThreeDAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
            			getThreeDAttRow(), this.threeDAttIndex, srcChange), srcChange, srcChange);
            	obj.setTextAttrIndex(source, desc, emo.doors.AttrTable.resolveIndex(source, desc,
            			getTextAttRow(), this.textAttIndex, srcChange), srcChange, srcChange);

            	obj.remapReflectAtt(source, desc, emo.doors.AttrTable.resolveIndex(source, desc, 
            			getReflectAttRow(), this.reflectAttIndex, srcChange), srcChange, srcChange);
               	obj.remapShineAtt(source, desc, emo.doors.AttrTable.resolveIndex(source, desc, 
            			getShineAttRow(), this.shineAttIndex, srcChange), srcChange, srcChange);
            }
            
			obj.setCellObjectSheet(dstData.copy());
			obj.setLinkObj(dataSource);
			
			obj.path = null;
			obj.pathDirty = true;
			obj.visibleFlag=true;
			obj.bounds2D = null;
			obj.textBounds = textBounds != null ? (Rectangle2D) textBounds.clone() : null;
			obj.cachedImage = null;
			obj.anchorPoint = anchorPoint != null ? (Point2D) anchorPoint.clone() : null;
			obj.boundsHelper = null;
			obj.attrIndexBackup = null;
			obj.attrCache = null;
			obj.cachedFlag = false;
			obj.userData = null;
			obj.clipBounds = null;
			obj.handles = null;
			obj.dashPattern = null;
			obj.dashPattern2 = null;
			obj.dirtyBounds = null;
			obj.stroke = null;
			obj.children = null;
			obj.fillInfo = null;
			obj.lineInfo = null;
			obj.fillColor = null;
			obj.backColor = null;
			obj.cacheValid = true;
			obj.coordinates = null;
			obj.effectImages = null;
			obj.parentObject = null;
			obj.groupId = -1;
			obj.cachedPath = null;
			if(!preserveIds || !this.isHolder()){
				obj.setMsId(-1);
			}
			else{
				obj.setMsId(this.getMsId());
			}
			if(attributes != null){
				obj.attributes = (short[]) attributes.clone();
			}
			
			// Section type 3 returns right after the attribute and id handling. Shape geometry,
			// content data, animation paths and style columns are then not copied, and the copy
			// keeps whatever the plain clone left in them.
			if(getSectionType(srcChange) == 3){
				if(AppOptions.isLinkSupported() == false){
					int linkRow = getLinkRow();
					if(linkRow == 80){
						obj.setLinkRow(0);
					}
				}
				return obj;
			}
			
			if(getShapeByPointer() != null){
			    obj.setShapeByPointer((IBaseShape)((DoorsObject)getShapeByPointer()).clone(srcData,
			    		26,dstData,26,srcChange));
			}
			
			// detach the cached content while the data is cloned
			SolidContentInterface oldContent = content;
			// The shape's own cached content is set to null while the data object is cloned and
			// restored afterwards, so the content clone cannot reach the source shape's cached
			// content through it. The restore has to run on every path that gets past this point.
			content = null;
			SolidContentInterface ai = null;
			if(aiFrame != null){
				if(aiFrame instanceof DoorsObject){
					ai = (SolidContentInterface)((DoorsObject)aiFrame).clone(
							srcData, 48, dstData, 48, srcChange);
					obj.setDataByPointer(ai);
					obj.groupId = -1;
					ai.setSolidObject(obj);
				}else if(aiFrame instanceof IPluginObject){
					IPluginObject plugin = (IPluginObject)aiFrame;
					Object val= plugin.clonePluginObject();
					// If the plugin clone yields null or a non-plugin value, a fresh ColorNames is
					// attached so the copy never ends up without data.
					if(val==null || !(val instanceof IPluginObject)){
						val = new ColorNames();
					}
					obj.setDataByPointer((SolidContentInterface)val);
				}
			}
			else{
				obj.setDataByPointer(null);
			}
			content = oldContent;

			// The attribute array is replaced here with the remapped copy for the destination
			// data, overriding the plain array copy made above.
			obj.attributes = (short[]) DoorsUtil.remapAttributes(attributes, getSourceKey(srcData), dstData.copy(), srcChange);
			
			if(holdFlag&&dstData.getSlotCount()!=2){
			    obj.setHoldDefaultStypeCol(-1);
			}
			
	        int[]animatPath = getAnimationPathByPointer();
	        if(animatPath != null){
	        	 // Animation paths are deep-copied only when the destination has two slots. Each
	        	 // entry of kind 49 is cloned, stored, re-parented to the new shape and saved; in
	        	 // any other destination the copy has no animation path.
	        	 if(dstData.getSlotCount() == 2){
	        		 int len = animatPath.length;
	        		 int[] newList = obj.getAnimationPathByPointer();
	        		 // When the clone already has a path array, it is overwritten in place by
	        		 // position and is assumed to be at least as long as the source array.
	        		 if(newList == null)
	        			  newList = new int[len];
	        		 ISolidObject copy;
	        		 for(int i=0;i<len;i++){
	        			 copy = (ISolidObject)srcData.getEntry(49, animatPath[i]);
	        			 copy = (ISolidObject) copy.clone(srcData, dstData, srcChange, false);
	        			 newList[i] = dstData.indexOfValue(49, copy);
	        			 copy.setParentObject(obj);
	        			 copy.setColumnNumber(newList[i]);
						 copy.justSave(dstData.getData().getSaveTarget(), 
							dstData, 49, newList[i], false, 0);
	        		 }
	        		 obj.setAnimationPathByPointer(newList);
	        	 }
	        	 else
	        		 obj.setAnimationPathByPointer(null);
	         }
	    	
    		if (srcChange == 0 && ShapeUtil.isEditingLocked(dstData) && ai != null && (aiFrame instanceof TextContent)) {
				AttrApplier.copyAnnotations(srcData.copy(), dstData.copy(), (TextContent) aiFrame,
						(TextContent) ai, srcChange);
			}
			
			int col = getHoldDefaultStypeCol();
			int newcol = obj.getHoldDefaultStypeCol();
			if((isMasterHolder()) && col != -1 && newcol != -1 && (aiFrame instanceof TextContent)){
				WorkbookDocument sourceSheet = (WorkbookDocument) srcData.getData();
				WorkbookDocument desSheet = (WorkbookDocument) dstData.getData();
				// When ids are kept, the source style column number is reused. Otherwise the next
				// free column of kind 50 in the destination is taken, raised to at least 36 by the
				// following check.
				int styleCol = preserveIds ? col : CellLookup.nextStyleColumn(dstData.copy(), 50);
				if(styleCol < 36)
					styleCol = 36;
				// A placeholder with a layout position that is not a footer or date owns eight
				// consecutive style columns; every other holder owns one. For example, with
				// styleCol 40 and l 8, columns 40 to 47 are filled and result starts at 48.
				int l = 1;
				int type = getLayoutPosition();
				if(type != 0 && !ShapeUtil.isFooterOrDate(getPlaceHolderType()))
					l = 8;
				int result = styleCol + l;
				// Within one document, style cells are copied as fresh short arrays so the two
				// holders never share an array. Footer and date holders keep pointing at the
				// source column instead.
				if(sourceSheet == desSheet){ // same document: copy the style cells directly
					if(!ShapeUtil.isFooterOrDate(getPlaceHolderType())){
						for (int i = 0; i < l;i++) {
							short[] d = (short[]) srcData.getEntry(50, col + i);
							if (d != null) {
								short[] nd = new short[d.length];
								System.arraycopy(d, 0, nd, 0, nd.length);
								dstData.insertItem(50, styleCol + i,nd);
							}
						}
					}
					else{
						styleCol = col;
					}
				}
				else{ // different document: reuse a mapped column or copy with styles
					// A non-negative pair means this source column was already mapped into the
					// destination document, so that mapping is reused and nothing is copied again.
					int ii = desSheet.getPair(col);
					if(ii == -1){     
						Hashtable hashSet = new Hashtable<>();
						// Each copy returns the next free column, which is passed into the
						// following call. The shared hash set is filled by those calls across the
						// l columns.
						for (int i = 0; i < l; i++) {
							result = AttrApplier.copyCellWithStyle(
									desSheet, srcData.copy(), dstData.copy(), col + i, styleCol + i, 
											    hashSet, result, preserveIds);
						}
					}
					else 
						styleCol = ii;
				}
				
				obj.setHoldDefaultStypeCol(styleCol);
			}
			
			// The backup holds the seven resolved indices in this fixed order: fill, line, shadow,
			// 3D, level, text, line-other. Code reading attrIndexBackup depends on these
			// positions.
			if(ShapeUtil.isPlaceholderOfMaster(obj)){
				obj.setIsMasterHolder(true);
				obj.attrIndexBackup = new int[7];
				obj.attrIndexBackup[0] = obj.fillAttIndex;
				obj.attrIndexBackup[1] = obj.lineAttLib;
				obj.attrIndexBackup[2] = obj.shadowAttIndex;
				obj.attrIndexBackup[3] = obj.threeDAttIndex;
				obj.attrIndexBackup[4] = obj.getLevel();
				obj.attrIndexBackup[5] = obj.textAttIndex;
				obj.attrIndexBackup[6] = obj.lineOtherIndex;
			}
			
			if(AttrOps.listeners.size() == 0)
				obj.setRegroupIDPointer(-1);
			
			if(getSectionType(srcChange)==2){
				if(obj.getObjectType()==3){
				    obj.setLinkRow(0);
				}
			}

		}
		return obj;
	}

}
