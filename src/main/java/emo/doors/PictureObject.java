/*
 * Represents a picture element that keeps geometry, bit flags, a label, a file name, encoded
 * preview bytes and raw data, and serializes them in the same record layout as the embedded
 * object. The preview bytes are decoded lazily into a cached Image, and both paint and paintScaled
 * draw it through drawPicture, which applies zoom, rotation and mirroring. readFromStream
 * re-encodes an incoming image as JPEG into the preview bytes. An editor component and actions are
 * loaded by name from a class path that resolveClassPath works out through ContentHelper;
 * adjustBeforeSave turns it into storedClassPath and clears it, and adjustAfterOpen or the next
 * use resolves it again.
 */
package emo.doors;

import com.sun.imageio.plugins.jpeg.JPEGImageWriter;

import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ErrorLog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.JComponent;

import app.shape.draw.ShapeUtil;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.io.binary.ContentHelper;
import app.io.binary.DataStream;

/** 
 * 图片类 
 * */
public final class PictureObject extends DoorObject implements SolidContentInterface,DataObject, StreamContent{

	private int index;
	private int attrType;
	private String label;
	private int flags;
	private float offsetX,offsetY,width,height;
	
	private byte[] previewBytes,data;
	/**
	 * Built from previewBytes on the first getImage call, and reset when the preview changes, in
	 * clearContent and in dispose; being transient, it is never part of Java serialization.
	 */
	private transient Image cachedImage;
	private String fileName;
	private int[] extraData;
	/**
	 * Overwritten by each drawPicture call, so the values reflect the last paint only.
	 */
	private transient double zoomX,zoomY;
	private String editorClassName;
	/**
	 * Created on the first beginEdit and dropped by stopEdit.
	 */
	private transient JComponent editor;
	/**
	 * Resolved location used to build the class loader; it is null after adjustBeforeSave until
	 * resolveClassPath runs again.
	 */
	private String classPath;
	/**
	 * Value produced by ContentHelper.storePath during adjustBeforeSave and handed back to
	 * ContentHelper when the path is resolved.
	 */
	private String storedClassPath;
	/**
	 * getActionCount and getActionClassName read actionClassNames, while runAction loads its class
	 * names from actionNames.
	 */
	private String[] actionClassNames;
	private String[] actionNames;
	
	/**
	 * 执行某个动作
	 * */
	public void runAction(int paramInt)
	{
		// paramInt counts from 1: runAction(1) loads actionNames[0], creates it with its
		// no-argument constructor as an AbstractAction, and calls actionPerformed with a null
		// event.
		if (this.actionNames == null)
			return;
		if (this.actionNames.length == 0)
			return;
		Object localObject1 = null;
		Object localObject2 = null;
		try
		{
			localObject1 = this.actionNames[(paramInt - 1)];
			localObject2 = (AbstractAction)loadEditorClass((String)localObject1).newInstance();
		} 
		catch (Exception localException){
			ErrorLog.log(localException);
		}
		((AbstractAction)localObject2).actionPerformed(null);
	}
	
	/**
	 * 获得动作的个数
	 * */
	public int getActionCount()
	{
		// Returns -1, not 0, when the array is absent, so a caller can tell "no array" from an
		// empty one.
		if (this.actionClassNames == null)
			return -1;
		return this.actionClassNames.length;
	}
	@Override
	public int getAttrType()
	{
		return this.attrType;
	}
	public String getLabel()
	{
		return this.label;
	}
	public boolean isFlag1()
	{
		if ((this.flags & 0x1) != 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean isFlag2()
	{
		if ((this.flags & 0x2) != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps bit 0x2 in step with whether a preview is present; setPreviewImage is its only caller.
	 */
	private void setFlag2(boolean flag){
		if(flag)
			this.flags |= 0x2;
		else
			this.flags &= 0xFFFFFFFD;
	}
	public boolean isFlag4()
	{
		if ((this.flags & 0x4) != 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * 设置是否有名称的标志4
	 * */
	private void setFlag4(boolean flag){
		// The clear branch masks with 0xFFFFFFFB, which removes only bit 0x4; for example, 0x07
		// becomes 0x03.
		if(flag)
			this.flags |= 0x4;
		else
			this.flags &= 0xFFFFFFFB;
	}
	
	public boolean isFlag8()
	{
		if ((this.flags & 0x8) != 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * 设置标志16
	 * */
	public void setFlag16(boolean flag)
	{
		if(flag)
			this.flags |= 0x10;
		else
			this.flags &= 0xFFFFFFEF;
	}
	public boolean isFlag16()
	{
		if ((this.flags & 0x10) != 0)
		{
			return true;
		}
		return false;
	}
	public byte[] getPreviewBytes(){
		return this.previewBytes;
	}
	public float getWidth(){
		return this.width;
	}
	public float getHeight(){
		return this.height;
	}
	public String getFileName(){
		return this.fileName;
	}
	/**
	 * Setting null clears bit 0x4, and any non-null name sets it.
	 */
	public void setFileName(String paramString)
	{
		this.fileName = paramString;
		setFlag4(paramString != null);
	}
	public int getIndex()
	{
		return this.index;
	}
	@Override
	public int getDoorsObjectType()
	{
		return 36865;
	}
	
	@Override
	public int getInternalType()
	{
		return 36865;
	}
	@Override
	public int getContentType()
	{
		return 29;
	}
	public void setZoom(double paramDouble1, double paramDouble2)
	{
		this.zoomX = paramDouble1;
		this.zoomY = paramDouble2;
	}
	/**
	 * The floats are cut to ints before drawing, so 10.9 becomes 10; without preview bytes nothing
	 * is painted.
	 */
	public void paintScaled(Graphics paramGraphics, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, int paramInt1, float paramFloat6, float paramFloat7, boolean paramBoolean, int paramInt2)
	{
		if (this.previewBytes != null)
			drawPicture(paramGraphics, (int)paramFloat1, (int)paramFloat2, (int)paramFloat3, (int)paramFloat4, paramFloat5, paramInt1, paramFloat6, paramFloat7, paramBoolean, paramInt2);
	}
	
	public void drawPicture(Graphics paramGraphics, int x,int y, int w, int h, float paramFloat3, int paramInt1, float zoomX, float zoomY, boolean paramBoolean, int paramInt2)
	{
		Graphics2D localGraphics2D1 = (Graphics2D)paramGraphics;
		// While printing, the given zoom is used as is; otherwise the method returns during
		// export, or multiplies the zoom by the graphics scale, with a scale of 0 treated as 1.
		if(emo.file.print.PrintState.printing)
			setZoom(zoomX, zoomY);
		else
		{
			if (ShapeUtil.isExporting())
				return;
			// The zoomX and zoomY parameters shadow the fields, so the drawing below scales by the
			// passed values, and the product is only stored through setZoom.
			AffineTransform localAffineTransform1 = ((Graphics2D)paramGraphics).getTransform();
			double d1 = localAffineTransform1.getScaleX();
			double d2 = localAffineTransform1.getScaleY();
			setZoom(zoomX * (d1 == 0 ? 1 : d1), zoomY * (d2 == 0 ? 1 : d2));
		}
		// Saved so that the rotation and mirroring applied below can be undone at the end.
		AffineTransform localAffineTransform2 = localGraphics2D1.getTransform();
		Image localImage = getImage();
		// Mode 3 draws the colour-inverted version of the image.
		if ((localImage != null) && (paramInt2 == 3))
			localImage = ShapeUtil.toInvertedImage(localImage);
		// An image that is missing or has no known size yet gets a placeholder; Toolkit images
		// load in the background and report -1 until then.
		if (localImage == null || localImage.getWidth(null) <= 0 || localImage.getHeight(null) <= 0)
		{
			localGraphics2D1.setColor(Color.gray);
			localGraphics2D1.draw3DRect((int)(x * zoomX), (int)(y * zoomY), (int)(w * zoomX), (int)(h * zoomY), false);
			// The icon is drawn unscaled at a 10-pixel inset, and only if it fits; for example, w
			// = 60 leaves 50, which fits a 32-pixel icon.
			if ((w - 10 >= ShapeUtil.getIcon().getIconWidth()) && (h - 10 >= ShapeUtil.getIcon().getIconHeight()))
			{
				ShapeUtil.getIcon().paintIcon(null, localGraphics2D1, x + 10, y + 10);
			}
		} 
		else{
			// The centre of the box in zoomed coordinates; w / 2 is integer division, so w = 101
			// gives 50.
			double d1 = (x + w / 2) * zoomX;	
			double d2 = (y + h / 2) * zoomY;
			if (paramFloat3 != 0.0F) {
				// Degrees become radians around the centre; for example, 90 gives π/2.
				localGraphics2D1.rotate(paramFloat3 * 3.141592653589793D / 180.0, d1, d2);
			}
			RenderingHints localRenderingHints = localGraphics2D1.getRenderingHints();
			// Bicubic interpolation is used when the box area is at least 14400, for example 120
			// by 120; the saved hints are restored after drawing.
			if (w * h >= 14400) {
				localGraphics2D1.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			}
			int i = 1;
			int j = 1;
			// Mirror mode 0 flips horizontally, 1 flips vertically, 2 flips both ways, and any
			// other value flips nothing.
			if ((paramInt1 == 0) || (paramInt1 == 2))
				i = -1;
			if ((paramInt1 == 1) || (paramInt1 == 2))
				j = -1;
			// Translating to the centre, scaling by -1 and translating back mirrors the image in
			// place rather than about the origin.
			if ((i != 1) || (j != 1)) {
				localGraphics2D1.translate(d1, d2);
				localGraphics2D1.scale(i, j);
				localGraphics2D1.translate(-d1, -d2);
			}
			Rectangle localRectangle = new Rectangle();
			// Turns the zoomed double box into integer pixel bounds for drawImage.
			localRectangle.setFrame(x * zoomX, y * zoomY, w * zoomX, h * zoomY);
			localGraphics2D1.drawImage(localImage, localRectangle.x, localRectangle.y, localRectangle.width, localRectangle.height, null);
			localGraphics2D1.setRenderingHints(localRenderingHints);
			localGraphics2D1.setTransform(localAffineTransform2);
		} 
			
	}
	@Override
	public boolean canEdit(){
		// This only reports that a class name is set; loading that class can still fail in
		// beginEdit.
		return this.editorClassName != null;
	}
	@Override
	public JComponent getEditor(){
		return this.editor;
	}
	@Override
	public void beginEdit(JComponent paramJComponent, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble, float paramFloat5)
	{
		try
		{
			// The editor instance is reused across beginEdit calls; if loading or construction
			// fails, the error is logged and nothing is added.
			if (this.editor == null)
				this.editor = ((JComponent)loadEditorClass(this.editorClassName).newInstance());
			this.editor.setBounds((int)paramFloat1, (int)paramFloat2, (int)paramFloat3, (int)paramFloat4);
			paramJComponent.add(this.editor);
			this.editor.validate();
		} 
		catch (Exception localException)
		{
			ErrorLog.log(localException);
		}
	}
	@Override
	public void stopEdit(JComponent paramJComponent)
	{
		// Dropping the reference means the next beginEdit builds a new editor instance.
		paramJComponent.remove(this.editor);
		this.editor = null;
	}
	@Override
	public boolean isEditing()
	{
		// Reports false whether or not an editor is attached.
		return false;
	}
	@Override
	public void clearContent()
	{
		this.cachedImage = null;
	}
	
	@Override
	public boolean hasContent()
	{
		return true;
	}
	@Override
	public void applyFormat(int paramInt)
	{
	}
	
	@Override
	public void setSolidObject(Object paramObject)
	{
	}
	@Override
	public Object getSolidObject()
	{
		return null;
	}
	
	/**
	 * 从预览字节数组中解析出图片
	 * */
	@Override
	public Image getImage()
	{
		// Decoded once and then cached, so later calls return the same Image until the cache is
		// cleared.
		if ((this.previewBytes != null) && (this.cachedImage == null))
			this.cachedImage = Toolkit.getDefaultToolkit().createImage(this.previewBytes);
		return this.cachedImage;
	}
	@Override
	public void fireAttrChange(int paramInt)
	{
	}
	
	@Override
	public void resetSize(float paramFloat1, float paramFloat2)
	{
	}
	@Override
	public void resetSize(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble)
	{
	}
	@Override
	public void dispose()
	{
		this.previewBytes = null;
		this.extraData = null;
		this.data = null;
		this.label = null;
		this.fileName = null;
		this.cachedImage = null;
	}
	@Override
	public Object clone()
	{
		return super.clone();
	}
	
	@Override
	public DoorsObject clone(DoorData paramDoorData1, int paramInt1, DoorData paramDoorData2, int paramInt2, int paramInt3)
	{
		// The copy shares cachedImage by reference, while the preview and data arrays are cloned;
		// extraData follows the same section-type-3 rule as the embedded object.
		PictureObject localPictureObject = (PictureObject)super.clone(paramDoorData1, paramInt1, paramDoorData2, paramInt2, paramInt3);
		if (localPictureObject == null)
			return null;
		localPictureObject.index = this.index;
		localPictureObject.attrType = this.attrType;
		localPictureObject.label = this.label;
		localPictureObject.flags = this.flags;
		localPictureObject.offsetX = this.offsetX;
		localPictureObject.offsetY = this.offsetY;
		localPictureObject.width = this.width;
		localPictureObject.height = this.height;
		localPictureObject.fileName = this.fileName;
		localPictureObject.zoomX = this.zoomX;
		localPictureObject.zoomY = this.zoomY;
		localPictureObject.cachedImage = this.cachedImage;
		if (this.previewBytes != null)
			localPictureObject.previewBytes = ((byte[])this.previewBytes.clone());
		if (this.data != null)
			localPictureObject.data = ((byte[])this.data.clone());
		if (DoorObject.getSectionType(paramInt3) == 3)
		{
			if (this.extraData != null)
				localPictureObject.extraData = ((int[])this.extraData.clone());
		} 
		else
			localPictureObject.extraData = null;
		return localPictureObject;
	}
	/**
	 * 将对象序列化为字节数组
	 * */
	@Override
	public byte[] getBytes(DoorData paramDoorData, int paramInt)
	{

		ByteWriter localByteWriter = new ByteWriter();
		// The overridden adjustBeforeSave here stores the class path and sets classPath to null,
		// so the path is resolved again when next needed.
		adjustBeforeSave(paramDoorData, -1, -1);
		byte[] arrayOfByte = super.getBytes(paramDoorData, paramInt);
		if (arrayOfByte != null)
			localByteWriter.write(arrayOfByte);
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, this.index);
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, this.attrType);
		if (this.label != null)
			localByteWriter.write(BinaryCodec.encodeString(this.label));
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, this.flags);
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.offsetX));
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.offsetY));
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.width));
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.height));
		if (this.previewBytes != null)
			localByteWriter.write(BinaryCodec.encodeBytes(this.previewBytes));
		if (this.fileName != null)
			localByteWriter.write(BinaryCodec.encodeString(this.fileName));
		if (this.extraData != null)
			localByteWriter.write(BinaryCodec.encodeInts(this.extraData));
		if (this.data != null)
			localByteWriter.write(BinaryCodec.encodeBytes(this.data));
		adjustAfterSave(paramDoorData, -1, -1);
		return localByteWriter.toByteArray();
	}
	
	@Override
	public void setData(byte[] paramArrayOfByte)
	{
		this.data = paramArrayOfByte;
	}
	@Override
	public byte[] getData()
	{
		return this.data;
	}
	/**
	 * 设置预览图数据，并清除缓存的图片
	 * */
	@Override
	public void setPreviewImage(byte[] paramArrayOfByte)
	{
		// Dropping the cached image makes the next getImage decode the new bytes.
		this.previewBytes = paramArrayOfByte;
		this.cachedImage = null;
		setFlag2(paramArrayOfByte != null);
	}
	@Override
	public void setRowLink(int paramInt)
	{
		// The row link is kept in the attributes under key 16371 through DoorsUtil.
		this.attributes = DoorsUtil.setValue(this.attributes, 16371, paramInt, false);
	}
	@Override
	public int getRowLink()
	{
		return DoorsUtil.getValue(this.attributes, 16371);
	}
	public void setEditorClassName(String paramString)
	{
		this.editorClassName = paramString;
	}
	public void setExtraData(byte[] paramArrayOfByte)
	{
	}
	public boolean canDrop(){
		return false;
	}
	public String getActionClassName(int paramInt)
	{
		if (this.actionClassNames == null)
			return null;
		if (this.actionClassNames.length == 0)
			return null;
		// The index counts from 0 here, unlike runAction, which counts from 1.
		return this.actionClassNames[paramInt];
	}
	public void setRemark(String paramString)
	{
	}
	public void setNote(String paramString)
	{
	}
	public void setTag(String paramString)
	{
	}
	@Override
	public int getClickMode()
	{
		return 2;
	}
	
	/**
	 * 绘制图片
	 * */
	@Override
	public void paint(Graphics paramGraphics, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, int paramInt, float paramFloat6, float paramFloat7, boolean paramBoolean1, int paramInt1, boolean paramBoolean2)
	{
		// Same path as paintScaled; the final boolean is not used.
		if (this.previewBytes != null) {
			drawPicture(paramGraphics, (int)paramFloat1, (int)paramFloat2, (int)paramFloat3, (int)paramFloat4, paramFloat5, paramInt, paramFloat6, paramFloat7, paramBoolean1, paramInt1);
		}
	}
	private String resolveClassPath()
	{
		// Resolves only when no path is cached: it asks ContentHelper.getPath, and falls back to
		// restorePath when isValid rejects the result.
		if (this.classPath == null) {
			this.classPath = ContentHelper.getPath(this.storedClassPath, this.classPath);
			if (!ContentHelper.isValid(this.storedClassPath, this.classPath)) {
				this.classPath = ContentHelper.restorePath(this.storedClassPath, this.classPath);
			}
		}
		return this.classPath;
	}
	@Override
	public void adjustAfterOpen(DoorData paramDoorData, int paramInt1, int paramInt2)
	{
		// The stored path is registered and attached to the document before it is resolved, so
		// resolveClassPath can find it.
		ContentHelper.register(this.storedClassPath, this.classPath);
		ContentHelper.attach(this.storedClassPath, paramDoorData);
		resolveClassPath();
	}
	@Override
	public void adjustBeforeSave(DoorData paramDoorData, int paramInt1, int paramInt2)
	{
		this.storedClassPath = ContentHelper.storePath(this.storedClassPath, resolveClassPath(), false, paramDoorData);
		this.classPath = null;
	}
	private Class loadEditorClass(String paramString)
			throws MalformedURLException, ClassNotFoundException
	{
		// A null result from resolveClassPath leaves classPath null, and the lookup below then
		// throws.
		if (classPath == null)
			resolveClassPath();
		Class localClass = null;
		if (classPath != null)
		{
			// A new URLClassLoader is created for each call, so classes loaded by separate calls
			// do not share static state.
			URL[] arrayOfURL = { new File(classPath).toURL() };
			URLClassLoader localURLClassLoader = new URLClassLoader(arrayOfURL);
			localClass = localURLClassLoader.loadClass(paramString);
		}
		// The exception carries the name that was asked for, so the logged error shows which class
		// could not be loaded.
		if (localClass == null)
			throw new ClassNotFoundException(paramString);
		return localClass;
	}
	@Override
	public void dispatchEvent(MouseEvent paramMouseEvent, JComponent paramJComponent, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble, float paramFloat5, float paramFloat6)
	{
	}
	@Override
	public Point2D getEditorOffset()
	{
		// The editor is always placed at the origin of its bounds.
		return new Point2D.Float(0.0F, 0.0F);
	}
	/*从数据流读取图片数据，并转存为jpeg*/
	@Override
	public void readFromStream(DataStream paramDataStream)
	{
		// attrType is set before the conversion, so it is kept even if the image step fails.
		this.attrType = paramDataStream.getAttrType();
		
		try{
			Image localImage = paramDataStream.getImage();
			BufferedImage localBufferedImage = null;

			if ((localImage instanceof BufferedImage)) {
				localBufferedImage = (BufferedImage)localImage;
			}  else {
				// Any image that is not already a BufferedImage is drawn into a TYPE_INT_ARGB
				// buffer of the same size, because the writer needs a rendered image.
				localBufferedImage = new BufferedImage(localImage.getWidth(null), localImage.getHeight(null), 2);

				localBufferedImage.getGraphics().drawImage(localImage, 0, 0, null);
			}
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

			ImageOutputStream localImageOutputStream = ImageIO.createImageOutputStream(localByteArrayOutputStream);
			// Uses the first writer that ImageIO returns for the "jpeg" suffix.
			JPEGImageWriter localJPEGImageWriter = (JPEGImageWriter)ImageIO.getImageWritersBySuffix("jpeg").next();

			localJPEGImageWriter.setOutput(localImageOutputStream);
			localJPEGImageWriter.write(new IIOImage(localBufferedImage, null, null));
		
			// Assigned only after the write succeeds; if any step throws, the previous preview
			// bytes stay.
			this.previewBytes = localByteArrayOutputStream.toByteArray();//使用jpeg数据
			localImageOutputStream.close();
			localJPEGImageWriter.dispose();
		}
		catch (Exception localException)
		{
		}
		// Read whatever the outcome of the image conversion.
		this.fileName = paramDataStream.getFileName();
		this.offsetX = paramDataStream.getOffsetX();
		this.offsetY = paramDataStream.getOffsetY();
		this.width = paramDataStream.getWidth();
		this.height = paramDataStream.getHeight();
	}
	@Override
	public void writeToStream(DataStream paramDataStream)
	{
		// Only the file name and geometry are exported; the image and attrType are not.
		paramDataStream.setFileName(this.fileName);
		paramDataStream.setOffsetX(this.offsetX);
		paramDataStream.setOffsetY(this.offsetY);
		paramDataStream.setWidth(this.width);
		paramDataStream.setHeight(this.height);
	}
}
