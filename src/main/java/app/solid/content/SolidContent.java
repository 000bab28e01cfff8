/*
 * Wraps a raw byte array as a DoorObject. ContentLoader decodes the bytes into a DrawingGroup,
 * syncCells writes them into the cell object sheet of the attached ISolidObject, and paint fits
 * the group's strokes into a target box. Path data comes from a CachedLayoutEngine, which is
 * either passed in or built lazily from the group. Editing, event and resize hooks are empty or
 * return fixed values.
 */
package app.solid.content;

import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * 内容对象，负责绘制组数据的加载、同步与绘制。
 */
public class SolidContent	extends DoorObject	implements SolidContentInterface
{
	private static final long serialVersionUID = 8194212993660999964L;

	/**
	 * Transient, so Java serialization leaves it out; setSolidObject reloads it from data when it
	 * is null.
	 */
	protected transient DrawingGroup group;
	
	protected transient CachedLayoutEngine cache;

	private transient ISolidObject solidObject;
	/**
	 * Not transient, unlike group and cache, which are both derived from it.
	 */
	private byte[] data;

	public SolidContent()
	{
	}

	public SolidContent(ISolidObject solidObject, byte[] value, CachedLayoutEngine layoutCache)
	{
		this.solidObject = solidObject;
		data = value;
		cache = layoutCache;
		group = ContentLoader.load(new AnimationListCell(data), false);
		syncCells();
	}
	
	/**
	 * Leaves solidObject unset and skips syncCells, which needs it; setSolidObject completes the
	 * setup.
	 */
	public SolidContent(byte[] value, CachedLayoutEngine layoutCache)
	{
		data = value;
		group = ContentLoader.load(new AnimationListCell(data), false);
		cache = layoutCache;
	}

	@Override
	public void setSolidObject(Object solidObject)
	{
		this.solidObject = (ISolidObject) solidObject;
		if(group == null)
			group = ContentLoader.load(new AnimationListCell(data), false);
		syncCells();
	}

	@Override
	public int getDoorsObjectType()
	{
		return 5701632;
	}

	@Override
	public boolean canEdit()
	{
		return false;
	}

	@Override
	public void fireAttrChange(int tp)
	{
	}

	@Override
	public int getClickMode()
	{
		return 0;
	}

	@Override
	public int getContentType()
	{
		return 1001;
	}

	@Override
	public JComponent getEditor()
	{
		return null;
	}

	@Override
	public Point2D getEditorOffset()
	{
		return null;
	}

	@Override
	public Object getSolidObject()
	{
		return this.solidObject;
	}
	

	
	@Override
	public boolean hasContent()
	{
		if(this.group == null || this.data == null)
			return false;
		return true;
	}

	@Override
	public boolean isEditing()
	{
		return false;
	}

	@Override
	public void resetSize(float orgWidth, float orgHeight)
	{
	}

	@Override
	public void resetSize(float x, float y, float w, float h, double angle)
	{
	}

	@Override
	public void dispatchEvent(MouseEvent event, JComponent component, float w, float h, float cont_w, float cont_h, double uAngle, float scaleX, float scaleY)
	{
	}

	@Override
	public void beginEdit(JComponent jc, float w, float h, float cont_w, float cont_h, double uAngle, float scaleX)
	{
	}

	@Override
	public void stopEdit(JComponent jc)
	{
	}

	@Override
	public void paint(Graphics g, float x, float y, float w, float h, float uAngle, int cont_h, float scaleX, float scaleY, boolean is_focus, int is_full_screen, boolean about_dialog)
	{
		// Uniform fit: with w 200 and h 100, a group 400 wide and 100 high gives factor min(0.5,
		// 1) = 0.5. The origin is then shifted so the group's top-left corner lands at (x, y).
		float factor = Math.min(w / this.group.getWidth(), h / this.group.getHeight());
		float tx = x - this.group.getX() * factor;
		float ty = y - this.group.getY() * factor;
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform tf_old = g2.getTransform();
		Object hint_old = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		// Translation and scale use the caller's scaleX and scaleY, and the rotation turns about
		// the box centre in group units after scaling.
		g2.translate(tx * scaleX, ty * scaleY);
		g2.scale(scaleX * factor, scaleY * factor);
		g2.rotate(uAngle, w / factor / 2f, h / factor / 2f);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		this.group.paintItems(g, null, scaleX, scaleY);
		
		// Restores antialiasing and the transform, leaving the caller's Graphics as it was.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint_old);
		g2.setTransform(tf_old);
	}

	@Override
	public void clearContent()
	{
	}

	@Override
	public void applyFormat(int color_type)
	{
	}

	@Override
	public Image getImage()
	{
		return null;
	}

	@Override
	public int getInternalType()
	{
		return 5701632;
	}
	
	public DrawingGroup getGroup()
	{
		return this.group;
	}
	
	/** 将原始数据同步到单元对象表，并在属性中记录其行号。 */
	private void syncCells()
	{
		// Integer.MAX_VALUE marks that no row is stored. With a group, a known row is overwritten
		// with data; otherwise the bytes are added to the sheet and the returned row is saved in
		// the attributes, so later calls overwrite instead of adding.
		int linear_row = Integer.MAX_VALUE;
		if(this.group != null)
			linear_row = DoorsUtil.getValue(this.attributes, 32656);

		if(this.group != null)
		{
			if(linear_row != Integer.MAX_VALUE)
				this.solidObject.getCellObjectSheet().setValue(94, linear_row, this.data);
			else
			{
				linear_row = this.solidObject.getCellObjectSheet().addObject(94, this.data);
				this.attributes = DoorsUtil.setValue(this.attributes, 32656, linear_row, false);
			}
		}
		else if(linear_row != Integer.MAX_VALUE)
			this.solidObject.getCellObjectSheet().setValue(94, linear_row, null);

		// Builds each stroke's cached path once the group is known.
		if(this.group != null)
			this.group.refresh();
	}
	
	/** 按当前对象的位置与大小更新缓存的区域。 */
	public void updateBounds()
	{
		getCache().setBounds(this.solidObject.getX(), this.solidObject.getY(), 
				this.solidObject.getWidth(), this.solidObject.getHeight());
	}
	
	/**
	 * Each path getter goes through getCache, so it needs an attached solidObject and a group with
	 * at least one point.
	 */
	public byte[] getPathBytes()
	{
		return getCache().getTypes();
	}
	
	public float[] getPathFloats()
	{
		return getCache().getPoints();
	}
	
	public int getPathCount()
	{
		return getCache().getCount();
	}
	
	public float getPathScale()
	{
		return getCache().getScale();
	}
	
	public int getPathTotal()
	{
		return getCache().getTotal();
	}
	
	public float getPathOffset()
	{
		return getCache().getOffset();
	}
	
	public float getPathLength()
	{
		return getCache().getLength();
	}
	
	public float getPathSpan()
	{
		return getCache().getSpan();
	}
	
	public float getPathHeight()
	{
		return getCache().getHeight();
	}
	
	/** 返回原始数据。 */
	public byte[] getData()
	{
		return this.data;
	}
	
	/** 获取缓存路径数据，首次调用时由绘制组生成。 */
	public CachedLayoutEngine getCache()
	{
		// Built once from the solidObject's current box, so later moves need updateBounds. It
		// stays null when the group holds no points and is attempted again on the next call.
		if(this.cache == null)
			this.cache = this.group.buildCache(this.solidObject.getX(), this.solidObject.getY(), 
				this.solidObject.getWidth(), this.solidObject.getHeight());
		return this.cache;
	}
	
	@Override
	public DoorsObject clone(DoorData src_data, int src_mark, DoorData aim_data, int aim_mark, int mark_num)
	{
		// The group copy shares PathShape objects with this one; see DrawingGroup.clone.
		SolidContent source = (SolidContent) super.clone(src_data, src_mark, aim_data, aim_mark, mark_num);
		if(this.group != null)
			source.group = this.group.clone();
		if(this.cache != null)
			source.cache = this.cache.clone();
		return source;
	}

	@Override
	public void dispose()
	{
		// Resets the group, releases the cache and drops all references.
		if(this.group != null)
		{
			this.group.reset();
			this.group = null;
		}
		if(this.cache != null)
		{
			this.cache.release();
			this.cache = null;
		}
		this.solidObject = null;
		this.data = null;
	}
}
