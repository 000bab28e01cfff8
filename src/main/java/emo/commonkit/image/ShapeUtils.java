/*
 * Static helpers for picture shapes. They classify numeric shape type codes, dim images, and fit
 * rectangles to preset aspect ratios. They also keep the crop margins of a picture and its frame:
 * four percentages stored in the shadow size and offset fields of PictureObject. Each margin
 * method undoes rotation and flip before measuring one rectangle against another. Selection
 * helpers pair a selected picture with the mediator's picture object while the view is in
 * picture-clip mode.
 */
package emo.commonkit.image;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import game.commonkit.ShapeObjectUtils;

import app.format2.PictureObject;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.AttLibUtil;
import app.shape.ShapeUtil;
import app.shape.connector.PresetShape;
import sheet.edit.CompoundEdit;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.Arrays;

public class ShapeUtils {

	/**
	 * 判断是否是图形
	 * 
	 * @param shape
	 * @return 布尔值
	 */
	public static boolean isImageShape(IBaseShape shape) {
		// Only type codes 106, 61, 62 and 63 count, and a null shape gives false.
		if(shape != null && (shape.getType() == 106 || shape.getType() == 61 || shape.getType() == 62 || shape.getType() == 63)) {
			return true;
		}
		return false;
	}
	public static BufferedImage dimImage(BufferedImage image) {
		// Scale 0.6 with zero offset darkens each colour component; for example a red of 200
		// becomes 120.
		RescaleOp ro = new RescaleOp(0.6f, 0f, null);
		BufferedImage tn = null;
		// An image with alpha is first copied pixel by pixel into an opaque BGR image, so the
		// result has no transparency.
		if (image.getColorModel().hasAlpha()) {
			BufferedImage im = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_3BYTE_BGR);
			im.setRGB(0, 0, image.getWidth(), image.getHeight(),
					image.getRGB(0, 0, image.getWidth(), image.getHeight(),
							null, 0, image.getWidth()), 0, image.getWidth());
			tn = ro.filter(im, null);
		} else {
			tn = ro.filter(image, null);
		}
		return tn;
	}

	public static void changeObjectType(IShapeMediator sheetmgr,ISolidObject[] sels, int type){
		// With no explicit selection, the selected children of the mediator's current selection
		// are used.
		if(sels==null){
			sels=ShapeObjectUtils.getSelectedChildren(sheetmgr.getSelectedObjects());
		}
		final ISolidObject[] solids=ShapeObjectUtils.filterPlainObjects(sels);
		if(solids!=null){
			for(int i=0;i<solids.length;i++){
				solids[i].changeType(type);
			}
		}
		// pictureClip runs on the mediator even when the filter left no objects.
		sheetmgr.pictureClip();
	}

	/*
	 * 
	 * 得到某一长方形内符合指定宽高比的最大同心长方形
	 * 
	 * @param bounds:原矩形
	 * 
	 * @param info:宽高比情况
	 */
	public static Rectangle2D fitRectToRatio(Rectangle2D bounds, int info) {
		Rectangle2D rectangle = new Rectangle2D.Double();
		double x = bounds.getX();
		double y = bounds.getY();
		double boundsWidth = bounds.getWidth();
		double boundsHeight = bounds.getHeight();

		// 以center为中心缩放
		double centerX = x + boundsWidth / 2;
		double centerY = y + boundsHeight / 2;

		// A zero-height box returns a rectangle one unit high at the original corner, which avoids
		// dividing by zero.
		if (boundsHeight == 0) {
			rectangle.setRect(x, y, boundsWidth, 1);
			return rectangle;
		}
		double dTemp = boundsWidth / boundsHeight;
		// Each case keeps the side that already limits the fit and shrinks the other. For example,
		// a 400x200 box with info 6 (4:3) has ratio 2, which is not below 4/3, so width becomes
		// 4/3*200 = 266.67 and height stays 200. Unknown info values leave the size unchanged.
		switch (info) {
		case 0:// 1:1
			boundsWidth = boundsWidth < boundsHeight ? boundsWidth : boundsHeight;
			boundsHeight = boundsWidth;
			break;
		case 1:// 2:3纵向
			if (dTemp < 2f / 3) {
				boundsHeight = 3 * boundsWidth / 2;
			} else {
				boundsWidth = 2f / 3 * boundsHeight;
			}
			break;
		case 2:// 3:4纵向
			if (dTemp < 3.0 / 4.0) {
				boundsHeight = 4f / 3 * boundsWidth;
			} else {
				boundsWidth = 3 * boundsHeight / 4;
			}
			break;
		case 3:// 3:5纵向
			if (dTemp < 3f / 5) {
				boundsHeight = 5f / 3 * boundsWidth;
			} else {
				boundsWidth = 3f / 5 * boundsHeight;
			}
			break;
		case 4:// 4:5纵向
			if (dTemp < 4f / 5) {
				boundsHeight = 5 * boundsWidth / 4;
			} else {
				boundsWidth = 4f / 5 * boundsHeight;
			}
			break;
		case 5:// 3:2横向
			if (dTemp < 3.0 / 2.0) {
				boundsHeight = 2f / 3 * boundsWidth;
			} else {
				boundsWidth = 3 * boundsHeight / 2;
			}
			break;
		case 6:// 4:3横向
			if (dTemp < 4f / 3) {
				boundsHeight = 3 * boundsWidth / 4;
			} else {
				boundsWidth = 4f / 3 * boundsHeight;
			}
			break;
		case 7:// 5:3横向
			if (dTemp < 5f / 3) {
				boundsHeight = 3f / 5 * boundsWidth;
			} else {
				boundsWidth = 5f / 3 * boundsHeight;
			}
			break;
		case 8:// 5:4横向
			if (dTemp < 5.0 / 4.0) {
				boundsHeight = 4f / 5 * boundsWidth;
			} else {
				boundsWidth = 5 * boundsHeight / 4;
			}
			break;
		case 9:// 16:9横向
			if (dTemp < 16f / 9) {
				boundsHeight = 9 * boundsWidth / 16;
			} else {
				boundsWidth = 16f / 9 * boundsHeight;
			}
			break;
		case 10:// 16:10横向
			if (dTemp < 16f / 10) {
				boundsHeight = 10 * boundsWidth / 16;
			} else {
				boundsWidth = 16f / 10 * boundsHeight;
			}
			break;
		default:
			break;
		}
		// The new size is placed on the original centre; in the example above x = 200 - 133.33 =
		// 66.67 and y = 0.
		rectangle.setRect(centerX - boundsWidth / 2, centerY - boundsHeight / 2, boundsWidth, boundsHeight);
		return rectangle;
	}

	public static boolean isEditableType(int shapeType) {
		// Returns true for embedded types and for the listed codes; every other type is
		// non-editable.
		if(!ShapeUtil.isEmbeddedType(shapeType) && shapeType != 96 
				&& shapeType != 53 && shapeType != 54 
				&& shapeType != 97 && shapeType != 98 
				&& shapeType != 107 && shapeType != 108 
				&& shapeType != 84 && shapeType != 65 
				&& shapeType != 16 && shapeType != 22) {
			
			return false;
		}
		
		return true;
	}
	
	public static boolean isPictureType(int type) {
		// Every type that isFilledType accepts also counts, besides the explicit codes.
		if(type == 185 || type == 186 || type == 53 
				|| type == 54 || type == 97 || type == 98
				|| type==107||type==108||type == 19 || isFilledType(type)) {
			return true;
		}
		return false;
	}
	
	public static CompoundEdit buildCropEdit(ISolidObject object, ISolidObject picobj) {
		if (object != null && picobj != null) {
			// The old margins are read before anything changes, so each PropertyEdit can carry
			// both the old and the new value.
			PictureObject data=(PictureObject) object.getDataByPointer();
			CompoundEdit edit = new CompoundEdit();
			float oldSizeX = data.getShadowSizeX() ;
		    float oldSizeY = data.getShadowSizeY() ;
			float oldOffsetX = data.getShadowOffsetX();
			float oldOffsetY = data.getShadowOffsetY(); 

			// 记录要求修改的信息
			// 记录原图(bounds)
			java.awt.geom.Rectangle2D originalbounds = null;
			// The picture's own rectangle is taken the same way as in getObjectBounds: fill shape
			// for filled types, rect bounds for clip types, combined shape bounds otherwise.
			if (ShapeUtils.isFilledType(object.getShapeType())) {
				originalbounds = object.getShapeByPointer().getFillShape().getBounds2D();
			} else if (ShapeUtils.isClipType(object.getShapeType())) {
				originalbounds = object.getRectBounds(false);
			} else {
				originalbounds = ShapeCombiner.boundsOf(object.getShapeByPointer().getShape());
			}
			//记录画面位置和大小
			java.awt.geom.Rectangle2D bounds = picobj.getRectBounds(false);
			// 如果有旋转角度旋转图片和画面
			if (object.getRotateAngle() != 0) {
				java.awt.geom.Rectangle2D rect = bounds;
				// The transform is reset by setToRotation before each use, so any earlier state on
				// it does not matter.
				AffineTransform transform = ShapeObjectUtils.getSharedTransform();
				// 旋转图片回到0度
				transform.setToRotation(object.getTotalAngle() * Math.PI / 180,
						bounds.getCenterX(), bounds.getCenterY());
				java.awt.Shape shape = transform.createTransformedShape(rect);
				// 旋转画面回到0度
				float cx,cy;
				if(object.getShapeByPointer().getType() == 19) {
					cx = (object.getShapeByPointer().getStartX() + object.getShapeByPointer().getEndX())/2.0F;
					cy = (object.getShapeByPointer().getStartY() + object.getShapeByPointer().getEndY())/2.0F;
				} else {
					cx = object.getShapeByPointer().getCenterX();
					cy = object.getShapeByPointer().getCenterY();
				}
				transform.setToRotation(-object.getTotalAngle() * Math.PI
						/ 180, cx, cy);
				java.awt.Shape shape2 = transform.createTransformedShape(shape);
				bounds = shape2.getBounds2D();
			}

			// 如果有翻转有翻转 图片无角度
			int flip = object.getFlip();
			// Flip 0 and 2 mirror x, flip 1 and 2 mirror y, and any other value mirrors neither.
			// Both rectangles get the same mirror, so the margins are measured in flipped
			// coordinates.
			int dx = (flip == 0 || flip == 2) ? -1 : 1;
			int dy = (flip == 1 || flip == 2) ? -1 : 1;
			AffineTransform af = new AffineTransform(dx, 0, 0, dy, 0, 0);
			bounds = af.createTransformedShape(bounds).getBounds2D();
			originalbounds = af.createTransformedShape(originalbounds)
					.getBounds2D();

			// 计算出四边比例
			float width = (float) picobj.getShapeByPointer().getShape()
					.getBounds2D().getWidth();
			float height = (float) picobj.getShapeByPointer().getShape()
					.getBounds2D().getHeight();

			// The four values are edge gaps as a percent of picobj's shape width or height: sizeX
			// left, sizeY right, offsetX top, offsetY bottom. For example, picobj at x 0 with
			// width 200 and a picture at x 20 with width 150 give sizeX 20/200*100 = 10 and sizeY
			// 30/200*100 = 15.
			float newSizeX = (float) ((originalbounds.getX() - bounds.getX())
					/ width * 100);
			float newSizeY = (float) ((bounds.getX() + bounds.getWidth() - (originalbounds
					.getX() + originalbounds.getWidth()))
					/ width * 100);
			float newOffsetX = (float) ((originalbounds.getY() - bounds.getY())
					/ height * 100);
			float newOffsetY = (float) ((bounds.getY() + bounds.getHeight() - (originalbounds
					.getY() + originalbounds.getHeight()))
					/ height * 100);
			if (data != null) {
				data.setShadowSizeX(newSizeX);
				data.setShadowSizeY(newSizeY);
				data.setShadowOffsetX(newOffsetX);
				data.setShadowOffsetY(newOffsetY);
			}

			// Each edit pairs a property id with the field it mirrors: 16185 sizeX, 16186 sizeY,
			// 16183 offsetX, 16184 offsetY; end is called once all four are added.
			edit.addEdit(new PropertyEdit(object,
					16185, oldSizeX, newSizeX));
			edit.addEdit(new PropertyEdit(object,
					16186, oldSizeY, newSizeY));
			edit.addEdit(new PropertyEdit(object,
					16183, oldOffsetX, newOffsetX));
			edit.addEdit(new PropertyEdit(object,
					16184, oldOffsetY, newOffsetY));
			edit.end();
			return edit;
		}
		// If either argument is null, no edit is built.
		return null;
	}
	
	public static void updateCropMargins(ISolidObject picture, ISolidObject frame, PresetShape picobj) {
		if (picture != null && frame != null) {
			PictureObject data = (PictureObject) picture.getDataByPointer();
			// 记录画面位置和大小
			java.awt.geom.Rectangle2D bounds = data.computeShadowBounds(picture);

			// 如果有旋转角度旋转图片和画面
			if (picture.getRotateAngle() != 0) {
				java.awt.geom.Rectangle2D rect = bounds;
				AffineTransform transform = ShapeObjectUtils.getSharedTransform();
				// 旋转图片回到0度
				transform.setToRotation(picture.getTotalAngle() * Math.PI / 180,
						bounds.getCenterX(), bounds.getCenterY());
				java.awt.Shape shape = transform.createTransformedShape(rect);
				// 旋转画面回到0度
				transform.setToRotation(-picture.getTotalAngle() * Math.PI
						/ 180, picture.getShapeByPointer().getCenterX(), picture.getShapeByPointer().getCenterY());
				java.awt.Shape shape2 = transform.createTransformedShape(shape);
				bounds = shape2.getBounds2D();
			}

			// 如果有翻转有翻转 图片无角度
			int flip = picture.getFlip();
			int dx = (flip == 0 || flip == 2) ? -1 : 1;
			int dy = (flip == 1 || flip == 2) ? -1 : 1;
			AffineTransform af = new AffineTransform(dx, 0, 0, dy, 0, 0);
			bounds = af.createTransformedShape(bounds).getBounds2D();
			// picobj is the shape measured against that rectangle, and the results go into frame's
			// PictureObject, not picture's.
			java.awt.geom.Rectangle2D originalbounds = af.createTransformedShape(picobj.getShape())
					.getBounds2D();

			// 计算出四边比例
			float width = (float) bounds.getWidth();
			float height = (float) bounds.getHeight();

			float newSizeX = (float) ((originalbounds.getX() - bounds.getX())
					/ width * 100);
			float newSizeY = (float) ((bounds.getX() + bounds.getWidth() - (originalbounds
					.getX() + originalbounds.getWidth()))
					/ width * 100);
			float newOffsetX = (float) ((originalbounds.getY() - bounds.getY())
					/ height * 100);
			float newOffsetY = (float) ((bounds.getY() + bounds.getHeight() - (originalbounds
					.getY() + originalbounds.getHeight()))
					/ height * 100);
			data = (PictureObject) frame.getDataByPointer();
			data.setShadowSizeX(newSizeX);
			data.setShadowSizeY(newSizeY);
			data.setShadowOffsetX(newOffsetX);
			data.setShadowOffsetY(newOffsetY);
		}
	}

	/**
	 * 如果更换背景, 调整图片的左右上下边距, 使之在视觉上实际位置不变
	 * 
	 * @param picture
	 * @param oldFrame
	 * @param newFrame
	 */
	public static void adjustMarginsForFrame(ISolidObject picture, PresetShape oldFrame, PresetShape newFrame) {
		if (picture != null) {
			PictureObject data = (PictureObject) picture.getDataByPointer();
			Rectangle2D bounds = getShapeBounds(oldFrame);

			// 旧背景在0度, 无旋转时的大小
			double frameWidth = bounds.getWidth() / (1 - data.getShadowSizeX() / 100 - data.getShadowSizeY() / 100);
			double frameHeight = bounds.getHeight() / (1 - data.getShadowOffsetX() / 100 - data.getShadowOffsetY() / 100);

			// 重现设置边距
			int flip = picture.getFlip();
			// Because the margins are stored in mirrored coordinates, which stored margin lies on
			// the left or top depends on flip. Flip 0 mirrors x, so sizeY is on the left; flip 1
			// mirrors y, so offsetY is on top. Flip 2 mirrors both axes and any other value
			// mirrors neither.
			if(flip == 0) {
				bounds.setRect(
						bounds.getX() - frameWidth * data.getShadowSizeY() / 100,
						bounds.getY() - frameHeight * data.getShadowOffsetX() / 100, 
						frameWidth, frameHeight);
			}
			else if(flip == 1) {
				bounds.setRect(
						bounds.getX() - frameWidth * data.getShadowSizeX() / 100, 
						bounds.getY() - frameHeight * data.getShadowOffsetY() / 100, 
						frameWidth, frameHeight);
			}
			else if(flip == 2) {
				bounds.setRect(
						bounds.getX() - frameWidth * data.getShadowSizeY() / 100, 
						bounds.getY() - frameHeight * data.getShadowOffsetY() / 100, 
						frameWidth, frameHeight);
			}
			else {
				bounds.setRect(
						bounds.getX() - frameWidth * data.getShadowSizeX() / 100, 
						bounds.getY() - frameHeight * data.getShadowOffsetX() / 100, 
						frameWidth, frameHeight);
			}
			
			// 如果有旋转角度旋转图片和画面
			Shape shape = bounds;
			AffineTransform transform = ShapeObjectUtils.getSharedTransform();
			// 旋转图片回到0度
			double cx = oldFrame.getCenterX();
			double cy = oldFrame.getCenterY();
			double angle = picture.getTotalAngle() * Math.PI / 180;
			// The rebuilt frame is turned about the old frame's centre and back about the new
			// frame's centre, so it sits the same way relative to the new frame; a zero angle
			// skips both turns.
			if (angle != 0) {
				transform.setToRotation(angle, cx, cy);
				java.awt.Shape shape1 = transform.createTransformedShape(shape);
				// 旋转画面回到0度
				transform.setToRotation(-picture.getTotalAngle() * Math.PI / 180, newFrame.getCenterX(),
						newFrame.getCenterY());
				shape = transform.createTransformedShape(shape1);
			}
			bounds = shape.getBounds2D();

			// 如果有翻转有翻转 图片无角度
			int dx = (flip == 0 || flip == 2) ? -1 : 1;
			int dy = (flip == 1 || flip == 2) ? -1 : 1;
			AffineTransform af = new AffineTransform(dx, 0, 0, dy, 0, 0);
			bounds = af.createTransformedShape(bounds).getBounds2D();
			// New margins are measured as in updateCropMargins, with newFrame's shape against the
			// rebuilt rectangle, and stored back in the picture's own PictureObject.
			Rectangle2D originalbounds = af.createTransformedShape(newFrame.getShape()).getBounds2D();

			// 计算出四边比例
			float width = (float) bounds.getWidth();
			float height = (float) bounds.getHeight();

			float newSizeX = (float) ((originalbounds.getX() - bounds.getX()) / width * 100);
			float newSizeY = (float) ((bounds.getX() + bounds.getWidth()
					- (originalbounds.getX() + originalbounds.getWidth())) / width * 100);
			float newOffsetX = (float) ((originalbounds.getY() - bounds.getY()) / height * 100);
			float newOffsetY = (float) ((bounds.getY() + bounds.getHeight()
					- (originalbounds.getY() + originalbounds.getHeight())) / height * 100);

			data.setShadowSizeX(newSizeX);
			data.setShadowSizeY(newSizeY);
			data.setShadowOffsetX(newOffsetX);
			data.setShadowOffsetY(newOffsetY);
		}
	}
    public static boolean isFilledType(int type) {
	// Filled types are codes 41 to 52, codes 178 to 181, and the single codes listed.
	if ((type > 40 && type < 53)
		|| (type > 177 && type < 182)
		|| type == 115 || type == 185 || type == 186 || type == 65
		|| type == 96 || type == 19) {
	    return true;
	}
	return false;
    }
    
    public static ISolidObject[] addPictureObject(final ISolidObject[] sels, final ShapeView ssview) {
	    ISolidObject[] newobjs = sels;
	    // Only in picture-clip mode with exactly one selected picture does the result become
	    // [picture, mediator's picture object]; otherwise the input array itself is returned.
	    if(ssview.isPictureClip()) {
		if(newobjs != null && newobjs.length == 1) {
		    final ISolidObject solid = newobjs[0];
		    if(AttLibUtil.isPicture(solid)) {
			final ISolidObject pic = ssview.getMediator().getPicObj();
			final ISolidObject[] dest = new ISolidObject[2];
			if (null != pic) {
			    dest[0] = solid;
			    dest[1] = pic;
			    newobjs = dest;
			}
		    }
		}
	    }
	    return newobjs;
    }
    
    public static ISolidObject[] insertPictureObjects(final ISolidObject[] sels, final ShapeView ssview) {
	    ISolidObject[] newobjs = null;
	    // In clip mode each selected picture is followed by the mediator's picture object, pushing
	    // the later entries back by one; for example [a, p, b] with p a selected picture becomes
	    // [a, p, pic, b]. A null input gives null.
	    if(sels != null) {
		boolean hasInserted = false;
		final int len = sels.length;
		newobjs = new ISolidObject[len];
		for(int i = 0; i < len; i++) {
		    newobjs[hasInserted ? i + 1 : i] = sels[i];
		    if(ssview.isPictureClip() && sels[i].isSelected()) {
			if(AttLibUtil.isPicture(sels[i])) {
			    newobjs = Arrays.copyOf(newobjs, len + 1);
			    final ISolidObject pic = ssview.getMediator().getPicObj();
			    if (null != pic) {
				hasInserted = true;
				newobjs[i + 1] = pic;
			    }
			}
		    }
		}
	    }
	    return newobjs;
    }
    
    
    public static void syncPictureObjectPosition(final ISolidObject[] selobjs, final ShapeView ssview) {
	// Runs only for app types 1 and 2, in clip mode, with exactly one picture selected; the
	// picture object is then moved to the content's bounds origin.
	if(ssview != null && (ssview.getAppType() == 2 || ssview.getAppType() == 1)) {
		if(ssview.isPictureClip()) {
		    if(selobjs != null && selobjs.length == 1) {
		    final ISolidObject solid = selobjs[0];
		    if(AttLibUtil.isPicture(solid)) {
			    final ISolidObject pic = ssview.getMediator().getPicObj();
			    if (null != pic) {
				final PictureObject contentData = (PictureObject) solid.getDataByPointer();
				if(contentData != null) {
				    pic.setXY(contentData.getBoundsX(solid), contentData.getBoundsY(solid));
				}
			    }
			}
		    }
		}
	    }
    }
    public static boolean isClipType(int shapeType) {
		// Clip types are exactly the five codes below.
		switch(shapeType) {
		case 188:
		case 64:
		case 710:		
		case 131:
		case 728:
		    return true;		
		}
		return false;
	}
    
    /**
     * Filled types use the fill shape, so stroke width is left out; clip types use the object's
     * rect bounds; all others use the combined shape bounds.
     */
    public static Rectangle2D getObjectBounds(ISolidObject object) {
    	Rectangle2D bounds = null;
		if (ShapeUtils.isFilledType(object.getShapeType())) { // 填充的，不计算线宽
			bounds = object.getShapeByPointer().getFillShape().getBounds2D();
		} else if(ShapeUtils.isClipType(object.getShapeType())) {
			bounds = object.getRectBounds(false);
		} else {
			bounds = ShapeCombiner.boundsOf(object.getShapeByPointer().getShape());
		}
    	return bounds;
    }
    
    /**
     * Same three-way choice as getObjectBounds, applied to a PresetShape.
     */
    public static Rectangle2D getShapeBounds(PresetShape shape) {
    	Rectangle2D bounds = null;
    	if (ShapeUtils.isFilledType(shape.getType())) {
    		bounds = shape.getFillShape().getBounds2D();
		} else if(ShapeUtils.isClipType(shape.getType())) {
			bounds = shape.getRectBounds();
		} else {
			bounds = shape.getShape().getBounds2D();
		}
    	return bounds;
    }
    
    public static boolean isTransformableType(int type) {
		// Only the twelve listed codes count as transformable.
		if (type == 106 || type == 61
				|| type == 62 || type == 63
				|| type == 95 || type == 99
				|| type == 709 || type==710 
				|| type == 711 || type==74 
				|| type == 131 || type == 19) {
			return true;
		}
		return false;
	}
}
