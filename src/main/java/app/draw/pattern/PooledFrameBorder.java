/*
 * Extends the frame border with layout bookkeeping and object-pool support. Constructors and the
 * setLayout methods record fixed sizes, visibility and the stretch flag, then updateCache reads
 * each edge's total length and marks absent edges empty. The setXEmpty and getXSize methods work
 * from those cached lengths, while paintFrame drops every empty edge and its corners before
 * handing off to the inherited draw. reset and release clear all fields and give the object back
 * to the shared static pool once, guarded by the pooled flag that setInUse controls; getInstance
 * borrows from that pool.
 */
package app.draw.pattern;

import app.pool.ObjectPool;
import app.pool.Poolable;
import app.pool.Segment;

import java.awt.Graphics;
import java.awt.Shape;

public class PooledFrameBorder extends FrameBorder implements Poolable {

	// ------------------------------------------------------------------
	// Pooling and segment support
	// ------------------------------------------------------------------
	public static ObjectPool pool = new ObjectPool(512, 128);
	/**
	 * Lazily created prototype that getInstance passes to pool.borrow; one instance is shared by
	 * every caller.
	 */
	private static Poolable instance;

	// ------------------------------------------------------------------
	// Layout / geometry state
	// ------------------------------------------------------------------
	public boolean stretch;
	public float fixedTop = 0.0F;
	public float fixedLeft = 0.0F;
	public float fixedBottom = 0.0F;
	public float fixedRight = 0.0F;

	public int side = 1;

	public boolean topVisible = true;
	public boolean rightVisible = true;
	public boolean bottomVisible = true;
	public boolean leftVisible = true;

	// Edges dropped, with their corners, before painting
	private boolean topEmpty;
	private boolean leftEmpty;
	private boolean bottomEmpty;
	private boolean rightEmpty;

	public boolean hidden;

	// Cached edge thicknesses
	private float cachedLeft;
	private float cachedRight;
	private float cachedTop;
	private float cachedBottom;

	/**
	 * Names the side whose stretch doubling is suppressed: 0 top, 1 bottom, 2 left, 3 right; the
	 * initial -1 matches none.
	 */
	public int alignment = -1;
	public boolean dirty;
	public boolean locked;
	public boolean readyFlag;
	public boolean activeFlag;

	public float insetScale;
	public float offsetX;
	public float offsetY;
	public float offsetZ;
	public float marginTop;
	public float marginLeft;
	public float marginBottom;
	public float marginRight;
	private Segment owner;
	private int index;
	private boolean pooled = true;

	// ------------------------------------------------------------------
	// Constructors and factories
	// ------------------------------------------------------------------
	public PooledFrameBorder() {
	}

	/**
	 * updateCache runs last so the cached lengths and empty flags match the edges just assigned by
	 * the super constructor.
	 */
	public PooledFrameBorder(BorderStroke left, BorderStroke top, BorderStroke right, BorderStroke bottom,
			boolean stretchAll) {
		super(left, top, right, bottom, stretchAll);
		this.stretch = stretchAll;
		setAllSides(stretchAll);
		updateCache();
	}

	public PooledFrameBorder(BorderStroke left, BorderStroke top, BorderStroke right, BorderStroke bottom,
							 boolean stretchAll, float fixedTop, float fixedLeft, float fixedBottom,
							 float fixedRight) {
		super(left, top, right, bottom, stretchAll);
		this.fixedTop = fixedTop;
		this.fixedLeft = fixedLeft;
		this.fixedBottom = fixedBottom;
		this.fixedRight = fixedRight;
		this.stretch = stretchAll;
		setAllSides(stretchAll);
		updateCache();
	}

	public PooledFrameBorder(BorderStroke left, BorderStroke top, BorderStroke right, BorderStroke bottom,
							 boolean stretchAll, float fixedTop, float fixedLeft, float fixedBottom,
							 float fixedRight, int side, boolean topVisible, boolean rightVisible,
							 boolean bottomVisible, boolean leftVisible) {
		super(left, top, right, bottom, stretchAll);
		this.fixedTop = fixedTop;
		this.fixedLeft = fixedLeft;
		this.fixedBottom = fixedBottom;
		this.fixedRight = fixedRight;
		this.side = side;
		this.topVisible = topVisible;
		this.rightVisible = rightVisible;
		this.bottomVisible = bottomVisible;
		this.leftVisible = leftVisible;
		this.stretch = stretchAll;
		setAllSides(stretchAll);
		updateCache();
	}

	/**
	 * Running updateCache again recomputes the empty flags from the current edges, overriding any
	 * earlier setXEmpty calls.
	 */
	public void setLayout(boolean stretch, float top, float left, float bottom, float right) {
		this.fixedTop = top;
		this.fixedLeft = left;
		this.fixedBottom = bottom;
		this.fixedRight = right;
		this.stretch = stretch;
		setAllSides(stretch);
		updateCache();
	}

	public void setLayoutAll(boolean stretch, float top, float left, float bottom, float right, int side,
							 boolean topVisible, boolean rightVisible, boolean bottomVisible,
							 boolean leftVisible) {
		this.fixedTop = top;
		this.fixedLeft = left;
		this.fixedBottom = bottom;
		this.fixedRight = right;
		this.side = side;
		this.topVisible = topVisible;
		this.rightVisible = rightVisible;
		this.bottomVisible = bottomVisible;
		this.leftVisible = leftVisible;
		this.stretch = stretch;
		setAllSides(stretch);
		updateCache();
	}

	/**
	 * Dropping goes through the setters, so it lasts: once an empty edge is null,
	 * setTopEmpty(false) and its siblings read a null edge and cache 0. An empty side clears both
	 * of its corners even when the neighbouring side is still present. Drawing always passes
	 * hasCurves as false.
	 */
	public void paintFrame(Graphics g, float x, float y, float width, float height, float zoom,
						   Shape clip) {
		// Drop edges marked empty, together with their corners
		if (topEmpty) {
			setTop(null);
			setTopLeftCorner(null);
			setTopRightCorner(null);
		}
		if (bottomEmpty) {
			setBottom(null);
			setBottomLeftCorner(null);
			setBottomRightCorner(null);
		}
		if (leftEmpty) {
			setLeft(null);
			setTopLeftCorner(null);
			setBottomLeftCorner(null);
		}
		if (rightEmpty) {
			setRight(null);
			setTopRightCorner(null);
			setBottomRightCorner(null);
		}
		super.draw(g, x, y, width, height, zoom, clip, false);
	}

	/**
	 * Clearing the flag re-reads the edge's total length, so the cache follows any edge set since
	 * the last update; a null edge caches 0.
	 */
	public void setTopEmpty(boolean empty) {
		if (empty) {
			cachedTop = 0.0F;
		} else {
			cachedTop = (topEdge == null) ? 0.0F : topEdge.getTotalLength();
		}
		topEmpty = empty;
	}

	public boolean isTopEmpty() {
		return topEmpty;
	}

	public void setBottomEmpty(boolean empty) {
		if (empty) {
			cachedBottom = 0.0F;
		} else {
			cachedBottom = (bottomEdge == null) ? 0.0F : bottomEdge.getTotalLength();
		}
		bottomEmpty = empty;
	}

	public boolean isBottomEmpty() {
		return bottomEmpty;
	}

	public void setLeftEmpty(boolean empty) {
		if (empty) {
			cachedLeft = 0.0F;
		} else {
			cachedLeft = (leftEdge == null) ? 0.0F : leftEdge.getTotalLength();
		}
		leftEmpty = empty;
	}

	public boolean isLeftEmpty() {
		return leftEmpty;
	}

	public void setRightEmpty(boolean empty) {
		if (empty) {
			cachedRight = 0.0F;
		} else {
			cachedRight = (rightEdge == null) ? 0.0F : rightEdge.getTotalLength();
		}
		rightEmpty = empty;
	}

	public boolean isRightEmpty() {
		return rightEmpty;
	}

	/**
	 * With stretch on, stretchExtra is added, and callers pass the cached size itself unless
	 * alignment names that side. Example: a cached top of 3 with stretch gives 6, or 3 when
	 * alignment is 0; an empty side gives 0 either way.
	 */
	private float effectiveSize(boolean empty, float baseSize, float stretchExtra) {
		if (empty) {
			return 0.0F;
		}
		return stretch ? baseSize + stretchExtra : baseSize;
	}

	public float getTopSize() {
		return effectiveSize(topEmpty, cachedTop, (alignment == 0) ? 0.0F : cachedTop);
	}

	public float getBottomSize() {
		return effectiveSize(bottomEmpty, cachedBottom, (alignment == 1) ? 0.0F : cachedBottom);
	}

	public float getLeftSize() {
		return effectiveSize(leftEmpty, cachedLeft, (alignment == 2) ? 0.0F : cachedLeft);
	}

	public float getRightSize() {
		return effectiveSize(rightEmpty, cachedRight, (alignment == 3) ? 0.0F : cachedRight);
	}

	/**
	 * Emptiness here is derived only from null edges, overwriting any earlier setXEmpty choice.
	 */
	private void updateCache() {
		cachedLeft = (leftEdge == null) ? 0.0F : leftEdge.getTotalLength();
		cachedTop = (topEdge == null) ? 0.0F : topEdge.getTotalLength();
		cachedRight = (rightEdge == null) ? 0.0F : rightEdge.getTotalLength();
		cachedBottom = (bottomEdge == null) ? 0.0F : bottomEdge.getTotalLength();

		leftEmpty = (leftEdge == null);
		rightEmpty = (rightEdge == null);
		topEmpty = (topEdge == null);
		bottomEmpty = (bottomEdge == null);
	}

	public void setHidden(boolean value) {
		hidden = value;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Side numbers here are 0 left, 1 right, 2 top, 3 bottom, a different order from alignment's.
	 * The result is the edge's pixel length at zoom, not the cached total length, and 0 for an
	 * empty or absent edge or an unknown side.
	 */
	public float getSideSize(int side, float zoom) {
		float size = 0.0F;
		switch (side) {
		case 0: // left
			size = (leftEmpty || leftEdge == null) ? 0.0F : leftEdge.getPixelLength(zoom);
			break;
		case 1: // right
			size = ((rightEmpty) || (rightEdge == null)) ? 0.0F : rightEdge.getPixelLength(zoom);
			break;
		case 2: // top
			size = (topEmpty || topEdge == null) ? 0.0F : topEdge.getPixelLength(zoom);
			break;
		case 3: // bottom
			size = (bottomEmpty || bottomEdge == null) ? 0.0F : bottomEdge.getPixelLength(zoom);
			break;
		default:
			break;
		}
		return size;
	}

	// ------------------------------------------------------------------
	// Pooled/cloning lifecycle
	// ------------------------------------------------------------------
	public void returnToPool() {
		// The pooled flag stops the same object being recycled twice. A new instance starts as
		// pooled, so this does nothing until setInUse(false) has been called.
		if (!pooled) {
			pool.giveBack(this);
			pooled = true;
		}
	}

	@Override
	public void setInUse(boolean value) {
		pooled = value;
	}

	@Override
	public Object copy() {
		// Edges are cloned first so the copy does not share strokes with this object.
		BorderStroke topCopy = (topEdge == null) ? null : (BorderStroke) topEdge.clone();
		BorderStroke leftCopy = (leftEdge == null) ? null : (BorderStroke) leftEdge.clone();
		BorderStroke rightCopy = (rightEdge == null) ? null : (BorderStroke) rightEdge.clone();
		BorderStroke bottomCopy = (bottomEdge == null) ? null : (BorderStroke) bottomEdge.clone();

		// The constructor's updateCache derives the copy's empty flags from which cloned edges are
		// null; the cached lengths it computes are then overwritten with this object's values.
		// barBits follows stretch alone, while alignment, hidden and enabledSides keep the copy's
		// defaults.
		PooledFrameBorder copy = new PooledFrameBorder(leftCopy, topCopy, rightCopy, bottomCopy, stretch);

		// Copy cached layout values and flags
		copy.cachedLeft = cachedLeft;
		copy.cachedRight = cachedRight;
		copy.cachedTop = cachedTop;
		copy.cachedBottom = cachedBottom;

		copy.fixedTop = fixedTop;
		copy.fixedLeft = fixedLeft;
		copy.fixedBottom = fixedBottom;
		copy.fixedRight = fixedRight;

		copy.side = side;

		copy.topVisible = topVisible;
		copy.rightVisible = rightVisible;
		copy.bottomVisible = bottomVisible;
		copy.leftVisible = leftVisible;
		copy.stretch = stretch;

		copy.topInset = topInset;
		copy.leftInset = leftInset;
		copy.bottomInset = bottomInset;
		copy.rightInset = rightInset;

		// Clone corner painters if present
		BorderPainter corner;

		// Corners are attached through the setters after construction, each cloned so the copy
		// owns its own painters.
		corner = getBottomLeftCorner();
		if (null != corner) {
			copy.setBottomLeftCorner((BorderPainter) corner.clone());
		}

		corner = getTopLeftCorner();
		if (null != corner) {
			copy.setTopLeftCorner((BorderPainter) corner.clone());
		}

		corner = getBottomRightCorner();
		if (null != corner) {
			copy.setBottomRightCorner((BorderPainter) corner.clone());
		}

		corner = getTopRightCorner();
		if (null != corner) {
			copy.setTopRightCorner((BorderPainter) corner.clone());
		}

		return copy;
	}

	// ------------------------------------------------------------------
	// Segment and segment helpers
	// ------------------------------------------------------------------
	@Override
	public Segment getSegment() {
		// Segment and slot are plain values stored by setSegment and setSlot; nothing in this
		// class interprets them.
		return owner;
	}

	@Override
	public int getSlot() {
		return index;
	}

	@Override
	public void setSlot(int i) {
		index = i;
	}

	@Override
	public void setSegment(Segment o) {
		owner = o;
	}

	// ------------------------------------------------------------------
	// Reset / release
	// ------------------------------------------------------------------

	@Override
	public void reset() {
		// super.reset() resets and drops every edge and corner before the fields here are cleared,
		// and returnToPool runs last so the object enters the pool fully cleared. Visibility ends
		// false and side 0, unlike a new object's true and 1.
		super.reset();
		stretch = false;
		fixedTop = 0.0F;
		fixedLeft = 0.0F;
		fixedBottom = 0.0F;
		fixedRight = 0.0F;
		side = 0;
		topVisible = false;
		rightVisible = false;
		bottomVisible = false;
		leftVisible = false;
		topEmpty = false;
		leftEmpty = false;
		bottomEmpty = false;
		rightEmpty = false;
		hidden = false;
		cachedLeft = 0.0F;
		cachedRight = 0.0F;
		cachedTop = 0.0F;
		cachedBottom = 0.0F;
		// alignment ends at 0 rather than the initial -1, so after reset a stretched top size is
		// no longer doubled.
		alignment = 0;
		dirty = false;
		locked = false;
		readyFlag = false;
		activeFlag = false;
		insetScale = 0.0F;
		offsetX = 0.0F;
		offsetY = 0.0F;
		offsetZ = 0.0F;
		marginTop = 0.0F;
		marginLeft = 0.0F;
		marginBottom = 0.0F;
		marginRight = 0.0F;
		// Return to the pool unless already there
		returnToPool();
	}

	@Override
	public void release() {
		// Calls super.reset(), not super.release(), so this performs the same steps as reset,
		// including resetting the held parts; barBits and enabledSides are left as they were.
		super.reset();
		stretch = false;
		fixedTop = 0.0F;
		fixedLeft = 0.0F;
		fixedBottom = 0.0F;
		fixedRight = 0.0F;
		side = 0;
		topVisible = false;
		rightVisible = false;
		bottomVisible = false;
		leftVisible = false;
		topEmpty = false;
		leftEmpty = false;
		bottomEmpty = false;
		rightEmpty = false;
		hidden = false;
		cachedLeft = 0.0F;
		cachedRight = 0.0F;
		cachedTop = 0.0F;
		cachedBottom = 0.0F;
		alignment = 0;
		dirty = false;
		locked = false;
		readyFlag = false;
		activeFlag = false;
		insetScale = 0.0F;
		offsetX = 0.0F;
		offsetY = 0.0F;
		offsetZ = 0.0F;
		marginTop = 0.0F;
		marginLeft = 0.0F;
		marginBottom = 0.0F;
		marginRight = 0.0F;
		// Return to the pool unless already there
		returnToPool();
	}

	// ------------------------------------------------------------------
	// Pool accessor
	// ------------------------------------------------------------------
	public static PooledFrameBorder getInstance() {
		// The prototype is created on the first call and reused afterwards; whatever borrow
		// returns for it is cast to this class.
		if (instance == null) {
			instance = new PooledFrameBorder();
		}
		return (PooledFrameBorder) pool.borrow(instance);
	}
}
