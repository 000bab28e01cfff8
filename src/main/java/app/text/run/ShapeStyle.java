/*
 * Holds the drawing attributes of a shape and its text, with a pool of reusable instances and
 * three shared array pools for the boolean, CellRef and float arrays it may own. recycle runs
 * clearAll, which hands cachedPath, runs and the three masks back to their array pools and
 * recycles runList through TrackBuffer; it then pushes the instance onto the pool. obtain pops the
 * newest instance without clearing it again. clearReferences and resetDefaults also reset fields
 * but return nothing to any pool. copyFrom copies settings but leaves the pool-owned fields alone.
 */
package app.text.run;

import app.attrs.TextRunIndex;
import app.format2.CellStyle;
import app.pool.ArrayPool;
import app.doc.model.CellRef;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ShapeStyle implements Cloneable {
	/**
	 * These pools are static and shared by every ShapeStyle. clearAll passes maskA, clipMaskA and
	 * maskB to boolPool, runs to runPool, and cachedPath to floatPool.
	 */
	public static ArrayPool boolPool = new ArrayPool(14, 14, boolean.class);
	public static ArrayPool runPool = new ArrayPool(2, 2, CellRef.class);
	public static ArrayPool floatPool = new ArrayPool(2, 2, float.class);

	public float opacity;
	public boolean visible;
	public byte lineStyle;
	public byte fillStyle;
	public byte cap;
	public float lineWidth;
	public float miterLimit;
	public byte dashStyle;
	public float dashOffset;
	public float dashLength;

	public float scale;
	public boolean flipH;
	public boolean flipV;

	public byte arrowType;
	public float rotation;
	public boolean hasShadow;
	public boolean hasGlow;
	public boolean hasReflection;
	public boolean hasBevel;
	public boolean hasLine;
	public boolean hasFill;
	public boolean hasPattern;
	public boolean hasGradient;
	public int gradientIndex;

	public float[] dashPattern;

	public int[] pointsX;
	public int[] pointsY;
	public byte shapeType;
	public CellStyle textBody;
	public boolean locked;
	public boolean hiddenShape;
	public boolean selected;
	public boolean grouped;
	public boolean editable;
	public boolean printable;
	public boolean clipped;
	public boolean rounded;
	public long lastModified;
	public boolean dirty;

	public float[] cachedPath; // returned to floatPool on clearAll
	public boolean pathCached;
	public boolean active = true;


	public boolean zOrder;

	public boolean flagged;
	public long startTime;
	public long endTime;
	public ISolidObject solidObject;
	public boolean hasSolid;
	public short[] polygonIndices;
	public Color fillColor;
	public Color lineColor;
	public int layer;

	// text/line style
	public TextRunIndex textStyle;
	public TrackBuffer runList;
	/**
	 * Instance pool shared across threads. obtain and recycle lock on it and use its end as the
	 * top of a stack.
	 */
	private static List pool = new ArrayList(20);
	/**
	 * Set while the instance is in the pool. recycle checks it, so a second recycle of the same
	 * instance returns early.
	 */
	private boolean pooled;
	public CellRef[] runs;
	public boolean touched;
	/**
	 * Final two-element array. The clear and reset methods set only element 0 to -1 and leave
	 * element 1 alone.
	 */
	public final int[] bounds = new int[2];

	public char fillChar;
	public float fontScale;
	public boolean autoSize;
	public boolean[] maskA;
	public boolean[] clipMaskA;
	public boolean[] maskB;
	public float glyphScale;
	/**
	 * Initialised to 0.95, and clearAll and clearReferences restore that value rather than zero.
	 */
	public float alphaRatio = 0.95f;
	public boolean snapX;
	public boolean snapY;
	public boolean isRef;
	public boolean isLocked;
	public boolean ready;
	public float weight;
	public boolean dirtyFlag;

	@Override
	public Object clone() {
		Object result = null;
		try {
			result = super.clone();
			return result;
		} catch (CloneNotSupportedException cnse) {
		}
		return result;
	}

	/**
	 * Resets fields to their cleared state and hands pool-owned arrays back. Each reference is
	 * nulled right after it is given back, so a second clearAll does not give the same array back
	 * twice. solidObject is left as it is.
	 */
	public void clearAll() {
		// clear basic values
		opacity = 0;
		visible = false;
		lineStyle = 0;
		fillStyle = 0;
		cap = 0;
		lineWidth = 0;
		miterLimit = 0;
		dashStyle = 0;
		dashOffset = 0;
		dashLength = 0;
		scale = 0;
		flipH = false;
		flipV = false;
		arrowType = 0;
		rotation = 0;
		hasShadow = false;
		hasGlow = false;
		hasReflection = false;
		hasBevel = false;
		hasLine = false;
		hasFill = false;
		hasPattern = false;
		hasGradient = false;
		gradientIndex = 0;
		dashPattern = null;
		pointsX = null;
		pointsY = null;
		shapeType = 0;
		textBody = null;
		locked = false;
		hiddenShape = false;
		selected = false;
		grouped = false;
		editable = false;
		printable = false;
		clipped = false;
		rounded = false;
		lastModified = 0;
		dirty = false;

		// clear cache path
		if (cachedPath != null) {
			floatPool.giveBack(cachedPath);
			cachedPath = null;
		}
		pathCached = false;
		// Restores active to true, not false, matching its initializer.
		active = true;

		// clear other values
		this.zOrder = false;
		this.flagged = false;
		this.startTime = 0;
		this.endTime = 0;
		this.hasSolid = false;
		this.polygonIndices = null;
		this.fillColor = null;
		this.lineColor = null;
		this.layer = 0;

		// clear text/line values
		this.textStyle = null;
		if (this.runList != null) {
			// runList goes back through TrackBuffer.recycle rather than through an array pool.
			TrackBuffer.recycle(this.runList);
			this.runList = null;
		}
		if (this.runs != null) {
			runPool.giveBack(this.runs);
			this.runs = null;
		}
		this.fillChar = 0;
		this.fontScale = 0;
		this.autoSize = false;
		if (this.maskA != null) {
			boolPool.giveBack(this.maskA);
			this.maskA = null;
		}
		if (this.clipMaskA != null) {
			boolPool.giveBack(this.clipMaskA);
			this.clipMaskA = null;
		}
		if (this.maskB != null) {
			boolPool.giveBack(this.maskB);
			this.maskB = null;
		}

		this.glyphScale = 0;
		this.alphaRatio = 0.95f;
		this.snapX = false;
		this.snapY = false;
		this.isRef = false;
		this.isLocked = false;
		this.touched = false;
		this.bounds[0] = -1;
		this.ready = false;
		this.weight = 0;
		this.dirtyFlag = false;
	}

	/**
	 * Resets most settings as clearAll does, but opacity and lastModified become -1. Nothing is
	 * given back to a pool. cachedPath, runs, the masks, runList, textStyle and solidObject keep
	 * their references. flagged, startTime, endTime, touched, fillChar, fontScale, autoSize,
	 * glyphScale, alphaRatio, snapX, snapY, isLocked and pathCached also keep their values.
	 */
	public void resetDefaults() {
		opacity = -1;
		visible = false;
		lineStyle = 0;
		fillStyle = 0;
		cap = 0;
		lineWidth = 0;
		miterLimit = 0;
		dashStyle = 0;
		dashOffset = 0;
		dashLength = 0;
		scale = 0;
		flipH = false;
		flipV = false;
		arrowType = 0;
		rotation = 0;
		hasShadow = false;
		hasGlow = false;
		hasReflection = false;
		hasBevel = false;
		hasLine = false;
		hasFill = false;
		hasPattern = false;
		hasGradient = false;
		gradientIndex = 0;
		dashPattern = null;
		pointsX = null;
		pointsY = null;
		shapeType = 0;
		textBody = null;
		locked = false;
		hiddenShape = false;
		selected = false;
		grouped = false;
		editable = false;
		printable = false;
		clipped = false;
		rounded = false;
		lastModified = -1;
		dirty = false;
		active = true;
		zOrder = false;
		hasSolid = false;
		polygonIndices = null;
		fillColor = null;
		lineColor = null;
		layer = 0;
		isRef = false;
		bounds[0] = -1;
		ready = false;
		weight = 0;
		dirtyFlag = false;
	}

	/**
	 * Clears the same fields as clearAll, plus solidObject, and sets lastModified to -1 instead of
	 * 0. It only drops the references to cachedPath, runList, runs and the masks and does not give
	 * them back to any pool.
	 */
	public void clearReferences() {
		// clear basic values
		opacity = 0;
		visible = false;
		lineStyle = 0;
		fillStyle = 0;
		cap = 0;
		lineWidth = 0;
		miterLimit = 0;
		dashStyle = 0;
		dashOffset = 0;
		dashLength = 0;
		scale = 0;
		flipH = false;
		flipV = false;
		arrowType = 0;
		rotation = 0;
		hasShadow = false;
		hasGlow = false;
		hasReflection = false;
		hasBevel = false;
		hasLine = false;
		hasFill = false;
		hasPattern = false;
		hasGradient = false;
		gradientIndex = 0;
		dashPattern = null;
		pointsX = null;
		pointsY = null;
		shapeType = 0;
		textBody = null;
		locked = false;
		hiddenShape = false;
		selected = false;
		grouped = false;
		editable = false;
		printable = false;
		clipped = false;
		rounded = false;
		lastModified = -1;
		dirty = false;
		cachedPath = null;
		pathCached = false;
		active = true;

		// clear other values
		this.zOrder = false;
		this.flagged = false;
		this.startTime = 0;
		this.endTime = 0;
		this.hasSolid = false;
		this.polygonIndices = null;
		this.fillColor = null;
		this.lineColor = null;
		this.layer = 0;

		// clear text/line values
		this.textStyle = null;
		this.runList = null;
		this.runs = null;
		this.fillChar = 0;
		this.fontScale = 0;
		this.autoSize = false;
		this.maskA = null;
		this.clipMaskA = null;
		this.maskB = null;

		this.glyphScale = 0;
		this.alphaRatio = 0.95f;
		this.snapX = false;
		this.snapY = false;
		this.isRef = false;
		this.isLocked = false;
		this.solidObject = null;
		this.touched = false;
		this.bounds[0] = -1;
		this.ready = false;
		this.weight = 0;
		this.dirtyFlag = false;
	}

	/**
	 * source must be non-null. The arrays, textBody, the colours and solidObject are shared by
	 * reference. The pool-owned fields (cachedPath, runs, maskA, clipMaskA, maskB and runList) and
	 * text fields such as textStyle and fillChar are not copied, so each instance still gives back
	 * only its own arrays in clearAll.
	 */
	public void copyFrom(ShapeStyle source) {
		lastModified = source.lastModified;
		dashPattern = source.dashPattern;
		pointsX = source.pointsX;
		pointsY = source.pointsY;
		lineStyle = source.lineStyle;
		fillStyle = source.fillStyle;
		cap = source.cap;
		lineWidth = source.lineWidth;
		miterLimit = source.miterLimit;
		dashStyle = source.dashStyle;
		dashOffset = source.dashOffset;
		dashLength = source.dashLength;
		scale = source.scale;
		flipH = source.flipH;
		flipV = source.flipV;
		arrowType = source.arrowType;
		rotation = source.rotation;
		hasShadow = source.hasShadow;
		hasGlow = source.hasGlow;
		hasReflection = source.hasReflection;
		hasBevel = source.hasBevel;
		hasLine = source.hasLine;
		hasFill = source.hasFill;
		hasPattern = source.hasPattern;
		hasGradient = source.hasGradient;
		gradientIndex = source.gradientIndex;
		shapeType = source.shapeType;
		locked = source.locked;
		hiddenShape = source.hiddenShape;
		selected = source.selected;
		grouped = source.grouped;
		editable = source.editable;
		printable = source.printable;
		textBody = source.textBody;
		polygonIndices = source.polygonIndices;
		fillColor = source.fillColor;
		lineColor = source.lineColor;
		layer = source.layer;
		clipped = source.clipped;
		rounded = source.rounded;
		opacity = source.opacity;
		dirty = source.dirty;
		active = source.active;
		isRef = source.isRef;
		visible = source.visible;
		startTime = source.startTime;
		endTime = source.endTime;
		hasSolid = source.hasSolid;
		solidObject = source.solidObject;
		touched = source.touched;
		ready = source.ready;
		weight = source.weight;
		dirtyFlag = source.dirtyFlag;
	}

	/**
	 * Returns the most recently recycled instance as is, since recycle has already cleared it. It
	 * creates a new instance when the pool is empty or the popped slot is null. A new instance
	 * starts from its field initializers, so bounds[0] is 0 on a new one and -1 on a recycled one.
	 */
	public static ShapeStyle obtain() {
		synchronized (pool) {
			int size = pool.size();
			if (size > 0) {
				ShapeStyle ret = (ShapeStyle) pool.remove(size - 1);
				if (ret != null) {
					ret.pooled = false;
					return ret;
				}
			}
		}
		return new ShapeStyle(); // create a new one
	}

	public static void recycle(ShapeStyle cs) {
		if (cs == null || cs.pooled) {
			return;
		}
		// Clears before taking the lock, so the pooled arrays are handed back before obtain can
		// see the instance.
		cs.clearAll(); // need clean fields
		synchronized (pool) {
			pool.add(cs);
			cs.pooled = true;
		}
	}
}
