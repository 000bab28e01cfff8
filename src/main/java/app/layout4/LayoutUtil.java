package app.layout4;

import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.editor.input.ClipSession;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 *
 * SmartArt选择监听器，主要是处理对象大小变更和子对象偏移时，根据布局规则做出对应调整
 *
 */

public class LayoutUtil implements ShapeSelectionHandler, ActionListener {

	/**
	 * Neither list is read or written anywhere in this class.
	 */
	private static ArrayList sharedItems = new ArrayList();
	private static ArrayList sharedValues = new ArrayList();
	private static final float DEFAULT_NODE_HEIGHT = 3.76F;

	/**
	 * Each flag pairs a start callback with its finishing callback. onGroupStart sets moving and
	 * onGroupMove consumes it. onGroupEnd sets busy and onGroupCancel consumes it. A second start
	 * before the finish is ignored, so the first snapshot is kept.
	 */
	private boolean moving = false;
	private boolean busy = false;
	private boolean done = false;
	@Override
	public boolean isDone() {
	    return done;
    }

	public static void setDebug(boolean debug) {
		autoRelayout = debug;
	}

	/**
	 * Prints the subtree depth-first with one tab per level. The duty object comes first, then
	 * employees, then assists.
	 */
	private static void dumpTree(ISolidObject shape, int idx, int padding, String sign) {
		String blank = "";
		for (int i=0; i<padding; i++) {
			blank += "\t";
		}
		blank = blank + sign;
		System.out.println(blank+"("+idx+")" + "--- "+ shape.getName() + " " + shape.getJalsaLio_NodeType() + ", "
				+ shape.getObjectType() + ", " + shape.getShapeType() + ", " + shape.getJalsaLioLayoutType()
				+ ", (xScale " + getScaleX(shape) + ", yScale " + getScaleY(shape) + ")"
				+ ", (xNeigh " + getTranslateX(shape) + ", yNeigh " + getTranslateY(shape) + ")"
				+ ", (radScaleInc " + getShearX(shape) + ", radScaleRad " + getZoomFactor(shape) + ")"
				+ ", " + shape.hashCode());
		ISolidObject dutyObj = shape.getDutyObject();
		if (dutyObj != null)
			dumpTree(dutyObj, 0, padding + 1, "duty");
		ISolidObject[] eps = shape.getEmployeeObjects();
		if (eps != null && eps.length > 0) {
			for (int i=0; i<eps.length; i++) {
				dumpTree(eps[i], i, padding + 1, "employee");
			}
		}
		ISolidObject[] ast = shape.getAssistObjects();
		if (ast != null && ast.length > 0) {
			for (int i=0; i<ast.length; i++) {
				dumpTree(ast[i], i, padding + 1, "assist");
			}
		}
	}
	
	private static void dumpJalsaLio(ISolidObject jalsaLio) {
		System.out.println("SmartType: " + jalsaLio.getJalsaLio_Type());
		ISolidObject[] eps = jalsaLio.getEmployeeObjects();
		int count = eps == null ? 0 : eps.length;
		for (int i=0; i<count; i++) {
			dumpTree(eps[i], i, 1, "node");
		}
		ISolidObject[] ast = jalsaLio.getAssistObjects();
		if (ast != null && ast.length > 0) {
			for (int i=0; i<ast.length; i++) {
				dumpTree(ast[i], i, 1, "assist");
			}
		}
	}

	/**
	 * Flat list of triples (shape, first value, second value). onGroupStart stores width and
	 * height; onGroupEnd stores x and y. Every lookup steps by 3 and relies on this layout.
	 */
	private ArrayList listeners = new ArrayList();

	@Override
	public void onGroupStart(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;
		
		if (! moving) {
			moving = true;
			listeners.clear();
			
			int layoutType = group.getJalsaLio_Type();
			for (ISolidObject ruler : selectedObjects) {
				int nodeType = ruler.getJalsaLio_NodeType();
				// A node type of 8 is only tracked in layout 84. The same filter is repeated in
				// onGroupMove, so both places must change together.
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84)) {
					listeners.add(ruler);
					listeners.add(new Float(ruler.getWidth()));
					listeners.add(new Float(ruler.getHeight()));
				}
			}
		}
	}

	@Override
	public void onGroupMove(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;


		if (moving) {
			moving = false;
			
			int layoutType = group.getJalsaLio_Type();
			Object[] arr = listeners.toArray();
			for (int j=0, len=selectedObjects.length; j<len; j++) {
				ShapeObject ruler = (ShapeObject)selectedObjects[j];
				int nodeType = ruler.getJalsaLio_NodeType();
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84)) {
					// Only shapes captured at start are adjusted; anything selected later is
					// skipped.
					int i=0, size = arr == null ? 0 : arr.length;
					for (; i<size; i+=3) {
						if (arr[i] == ruler)
							break;
					}
					if (i >= size)
						continue;
					ISolidObject linkedObj = ruler.getLeaderObject();
					if ((layoutType == 90 || layoutType == 92) && nodeType == 7
					|| layoutType == 108 && !(linkedObj instanceof JalsaLioShape)
					|| layoutType == 14 && ruler.getJalsaLio_NodeType() == 4 && linkedObj != group) {
						int linkIndex = 0;
						for (; linkIndex<size; linkIndex++) {
							if (arr[linkIndex] == linkedObj)
								break;
						}
						Float origWidth = (Float)arr[i + 1];
						Float origHeight = (Float)arr[i + 2];
						float scaleX = getScaleX(linkedObj);
						float scaleY = getScaleY(linkedObj);
						// The size ratio is stored in units of 100000 = 1.0, multiplied by the
						// leader's current scale. Example: width 2 grown to 3 at scale 1 gives
						// 150000.
						int primaryAttr = (int)Math.abs((ruler.getWidth() / origWidth.floatValue() * scaleX) * 100000);
						int secondaryAttr = (int)Math.abs((ruler.getHeight() / origHeight.floatValue() * scaleY) * 100000);
						JalsaLioLayout2.setPrimaryAttr(linkedObj, primaryAttr);
						JalsaLioLayout2.setSecondaryAttr(linkedObj, secondaryAttr);
					} else {
						Float origWidth = (Float)arr[i + 1];
						Float origHeight = (Float)arr[i + 2];
						float angle = ruler.getNormalizedAngle();
						angle = (angle + 360) % 360;
						// At 90 or 270 degrees the on-screen width is the node's height, so the
						// recorded sizes are swapped before the ratios are taken.
						if ((angle == 90 || angle == 270) && layoutType != 84) {
							float scaleX = getScaleX(ruler);
							float scaleY = getScaleY(ruler);
							// Dividing by the current scale gives the unscaled size. Example:
							// original height 4 at scale 2 gives width 2, and a current height of
							// 3 then stores 150000.
							float width = origHeight.floatValue() / scaleX;
							float height = origWidth.floatValue() / scaleY;
							int primaryAttr = (int)Math.abs(ruler.getHeight() / width * 100000);
							int secondaryAttr = (int)Math.abs(ruler.getWidth() / height * 100000);
							JalsaLioLayout2.setPrimaryAttr(ruler, primaryAttr);
							JalsaLioLayout2.setSecondaryAttr(ruler, secondaryAttr);
						} else {
							float scaleX = getScaleX(ruler);
							float scaleY = getScaleY(ruler);
							float width = origWidth.floatValue() / scaleX;
							float height = origHeight.floatValue() / scaleY;
							int primaryAttr = (int)Math.abs(ruler.getWidth() / width * 100000);
							int secondaryAttr = (int)Math.abs(ruler.getHeight() / height * 100000);
							// Both ratios rounding to zero means a degenerate size, so the
							// existing attributes are kept.
							if (primaryAttr != 0 || secondaryAttr != 0) {
								JalsaLioLayout2.setPrimaryAttr(ruler, primaryAttr);
								JalsaLioLayout2.setSecondaryAttr(ruler, secondaryAttr);
							}
						}
					}
				}
			}
			listeners.clear();
			
			ISolidObject[] arr1 = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
			// Relayout runs once for the whole selection. It runs when at most one child is
			// selected, or when the last selected child is the first shape handled here.
			boolean refresh = arr1 == null || arr1.length <= 1 || arr1[arr1.length - 1] == selectedObjects[0];
			if (refresh)
				LayoutRules.refreshJalsaLio(mediator, group);
		}
	}

	@Override
	public void onGroupEnd(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;
		
		if (! busy) {
			busy = true;
			listeners.clear();
			
			int layoutType = group.getJalsaLio_Type();
			for (ISolidObject ruler : selectedObjects) {
				int nodeType = ruler.getJalsaLio_NodeType();
				// Layout 52 also tracks node type 8 here. onGroupCancel must use the same filter.
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84 || layoutType == 52)) {
					listeners.add(ruler);
					listeners.add(new Float(ruler.getX()));
					listeners.add(new Float(ruler.getY()));
				}
			}
		}
	}
	
	/**
	 * Converts a move into an offset measured in node widths, in units of 100000. Example: neigh 4
	 * and a move of 2 adds 50000 to the stored offset. Integer.MAX_VALUE means unset and counts as
	 * 0.
	 */
	private int computeTrackOffset(ISolidObject group, ISolidObject ruler, float origX, float endX, float neigh) {
		
		int result;
		int layoutType = group.getJalsaLio_Type();
		int offsetX = JalsaLioLayout2.getTertiaryAttr(ruler);
		offsetX = offsetX == Integer.MAX_VALUE ? 0 : offsetX;
		if (layoutType == 27) {
			// Layout 27 places cells of width neigh separated by gaps of 7.5% of neigh, e.g. neigh
			// 4 gives a gap of 0.3. The stored offset is first walked back to find the base
			// position, then the new distance is re-expressed in the same units.
			float rectSpace = neigh * 0.075f;	// 实际间隙
			float space = offsetX / 100000f;
			float height = origX - (int)(space / 2) * (neigh + rectSpace);
			float gap = space % 2;
			if (gap > 1)
				height -= (rectSpace + (gap - 1) * neigh);
			else if (gap > -1)
				height -= rectSpace * gap;
			else
				height -= (-rectSpace + (gap + 1) * neigh);
			float diffY = endX - height;
			int segment = (int)(diffY / (neigh + rectSpace));
			gap = diffY - segment * rectSpace;	// 实际间隙
			float foo;
			if (gap >= 0) {
				if (gap >= rectSpace)
					foo = (1 + ((gap - rectSpace) / neigh));
				else
					foo = (gap / rectSpace);
			} else {
				if (gap <= -rectSpace)
					foo = (-1 + ((gap + rectSpace) / neigh));
				else
					foo = (gap / rectSpace);
			}
			result = (int)((foo + segment) * 100000);
		} else {
			result = offsetX + ((int)(100000 * ((endX - origX) / neigh)));
		}
		return result;
	}
	
	private int computeLinearOffset(ISolidObject group, ISolidObject ruler, float origY, float endY, float neigh) {

		// Same conversion as the other axis, but always linear. Integer.MAX_VALUE means unset.
		int offsetY = JalsaLioLayout2.getQuaternaryAttr(ruler);
		offsetY = offsetY == Integer.MAX_VALUE ? 0 : offsetY;
		return offsetY + ((int)(100000 * ((endY - origY) / neigh)));
	}

	private static int cachedIndices[] = new int[]{0, 0, 21600, 21600};

	@Override
	public void onGroupCancel(ISolidObject group, ISolidObject[] selectedObjects, IShapeMediator mediator) {
		if (group == null || selectedObjects == null || selectedObjects.length == 0)	return;
		
		if (busy) {
			busy = false;

			Object[] arr = listeners.toArray();
			int layoutType = group.getJalsaLio_Type();
			for (int j=0, len=selectedObjects.length; j<len; j++) {
				ShapeObject ruler = (ShapeObject)selectedObjects[j];
				int nodeType = ruler.getJalsaLio_NodeType();
				if (nodeType > 0 && (nodeType != 8 || layoutType == 84 || layoutType == 52)) {
					int i=0, size= arr == null ? 0 : arr.length;
					for (; i<size; i+=3) {
						if (arr[i] == ruler)
							break;
					}
					if (i >= size)
						continue;
					ISolidObject linkedObj = ruler.getLeaderObject();
					if ((layoutType == 90 || layoutType == 92) && nodeType == 7
					|| layoutType == 52 && nodeType == 8
					|| layoutType == 108 && !(linkedObj instanceof JalsaLioShape)
					|| layoutType == 14 && ruler.getJalsaLio_NodeType() == 4 && linkedObj != group) {
						// 领导对象也在移动列表中时跳过
						int linkIndex = 0;
						for (; linkIndex<size; linkIndex++) {
							if (arr[linkIndex] == linkedObj)
								break;
						}
						// When the leader was moved too, the offset is skipped here because the
						// leader's own move already carries the follower.
						if (linkIndex < size)
							continue;
						Float origX = (Float)arr[i + 1];
						Float origY = (Float)arr[i + 2];
						float endX = ruler.getX();
						float endY = ruler.getY();
						// These move the leader's offsets, measured in the leader's unscaled size,
						// not the dragged shape's.
						float neighX = linkedObj.getWidth() / getScaleX(linkedObj);
						float neighY = linkedObj.getHeight() / getScaleY(linkedObj);
						int offsetX = computeTrackOffset(group, linkedObj, origX, endX, neighX);
						int offsetY = computeLinearOffset(group, linkedObj, origY, endY, neighY);
						JalsaLioLayout2.setTertiaryAttr(linkedObj, offsetX);
						JalsaLioLayout2.setQuaternaryAttr(linkedObj, offsetY);
					} else {
						if ((layoutType == 72 || layoutType == 73 ||
								layoutType == 74 || layoutType == 75 ||
								layoutType == 76 || layoutType == 77 ||
								layoutType == 78 || layoutType == 79) &&
								ruler.getJalsaLio_NodeType() == 4) {
							float ox = group.getX();
							float oy = group.getY();
							float width = group.getWidth();
							float height = group.getHeight();
							float cenX = ox + width / 2;
							float cenY = oy + height / 2;
							int layoutCount = group.getEmployeeCount();
							// With a single node the centre is pushed down by one unscaled node
							// height before distances and angles are measured.
							if (layoutCount == 1) {
								cenY += ruler.getHeight() / getScaleY(ruler);
							}
							Float p1_x = (Float)arr[i + 1];
							Float p1_y = (Float)arr[i + 2];
							p1_x += ruler.getWidth() / 2;
							p1_y += ruler.getHeight() / 2;
							float p2_x = ruler.getX();
							float p2_y = ruler.getY();
							p2_x += ruler.getWidth() / 2;
							p2_y += ruler.getHeight() / 2;
							float line1 = (float)Math.sqrt((p1_x - cenX) * (p1_x - cenX)
									+ (p1_y - cenY) * (p1_y - cenY));
							float line2 = (float)Math.sqrt((p2_x - cenX) * (p2_x - cenX)
									+ (p2_y - cenY) * (p2_y - cenY));
							// The radius attribute is scaled by the distance ratio from the
							// centre, with 100000 when unset. Example: moving from 10 to 15 away
							// turns 100000 into 150000.
							if (line1 != line2) {
								int radialAttr = JalsaLioLayout2.getSenaryAttr(ruler);
								if (radialAttr == Integer.MAX_VALUE)
									radialAttr = 100000;
								radialAttr = (int)((line2 / line1 * radialAttr));
								JalsaLioLayout2.setSenaryAttr(ruler, radialAttr);
							}
							float rad1 = (float) angleBetween(cenX, cenY, p1_x, p1_y);
							if (rad1 < 0)
								rad1 += 360;
							float rad2 = (float) angleBetween(cenX, cenY, p2_x, p2_y);
							if (rad2 < 0)
								rad2 += 360;
							// For right-to-left layouts the angles are mirrored so a positive
							// delta keeps the layout's own direction.
							if (!group.isLayoutFromLeftToRight()) {
								rad1 = 360 - rad1;
								rad2 = 360 - rad2;
							}
							if (rad1 != rad2) {
								int radScaleInc = JalsaLioLayout2.getQuinaryAttr(ruler);
								radScaleInc = radScaleInc == Integer.MAX_VALUE ? 0 : radScaleInc;
								// 380 / layoutCount is integer division. A layoutCount of 0 would
								// throw.
								radScaleInc = radScaleInc + ((int)((rad2 - rad1) / (380 / layoutCount) * 100000));
								JalsaLioLayout2.setQuinaryAttr(ruler, radScaleInc);
							}
							continue;
						}
						if (layoutType == 82 ||
								layoutType == 83 ||
								layoutType == 84 ||
								layoutType == 85) {
							if (((ShapeObject)ruler).getLeaderObject() != group && nodeType == 4) {
								float ox = group.getX();
								float oy = group.getY();
								float width = group.getWidth();
								float height = group.getHeight();
								float cenX = ox + width / 2;
								float cenY = oy + height / 2;
								Float p1_x = (Float)arr[i + 1];
								Float p1_y = (Float)arr[i + 2];
								p1_x += ruler.getWidth() / 2;
								p1_y += ruler.getHeight() / 2;
								float p2_x = ruler.getX();
								float p2_y = ruler.getY();
								p2_x += ruler.getWidth() / 2;
								p2_y += ruler.getHeight() / 2;
								float line1 = (float)Math.sqrt((p1_x - cenX) * (p1_x - cenX) +
										(p1_y - cenY) * (p1_y - cenY));
								float line2 = (float)Math.sqrt((p2_x - cenX) * (p2_x - cenX) +
										(p2_y - cenY) * (p2_y - cenY));
								if (line1 != line2) {
									int radialAttr = JalsaLioLayout2.getSenaryAttr(ruler);
									if (radialAttr == Integer.MAX_VALUE)
										radialAttr = 100000;
									radialAttr = (int)((line2 / line1 * radialAttr));
									JalsaLioLayout2.setSenaryAttr(ruler, radialAttr);
								}
								float rad1 = (float) angleBetween(cenX, cenY, p1_x, p1_y);
								if (rad1 < 0)
									rad1 += 360;
								float rad2 = (float) angleBetween(cenX, cenY, p2_x, p2_y);
								if (rad2 < 0)
									rad2 += 360;
								if (rad1 != rad2) {
									int rotAttr = JalsaLioLayout2.getQuinaryAttr(ruler);
									rotAttr = rotAttr == Integer.MAX_VALUE ? 0 : rotAttr;
									int layoutNodeCount = ((ShapeObject) ruler).getLeaderObject().getEmployeeCount();
									// One node step is 360 / n degrees, or 180 / n for the
									// half-circle layouts 83 and 84. Example: 4 nodes and a 45
									// degree drag add 50000. The integer division means n = 0
									// throws.
									float base = 360 / layoutNodeCount;
									if (layoutType == 83 ||
											layoutType == 84) {
										base = 180 / layoutNodeCount;
									}
									rotAttr = rotAttr + ((int) ((rad2 - rad1) / base * 100000));
									JalsaLioLayout2.setQuinaryAttr(ruler, rotAttr);
								}
								continue;
							}
						}
						// In layout 83 only nodes of type 4 receive offsets.
						if (layoutType == 83 && nodeType != 4) {
						} else {
							Float origX = (Float)arr[i + 1];
							Float origY = (Float)arr[i + 2];
							float currentX = ruler.getX();
							float currentY = ruler.getY();
							float neighX = ruler.getWidth() / getScaleX(ruler);
							float height = ruler.getHeight();
							// 高度为0时使用默认高度
							if (height == 0 && layoutType != 82 && layoutType != 83
									&& layoutType != 84 && layoutType != 85)
								height = DEFAULT_NODE_HEIGHT;
							float neighY = height / getScaleY(ruler);
							float angle = ruler.getNormalizedAngle();
							angle = (angle + 360) % 360;
							// When rotated a quarter turn, the unit lengths are swapped to match
							// the screen axes.
							if (angle == 90 || angle == 270) {
								float foo = neighX;
								neighX = neighY;
								neighY = foo;
							}

							int offsetX = computeTrackOffset(group, ruler, origX, currentX, neighX);
							int offsetY = computeLinearOffset(group, ruler, origY, currentY, neighY);
							JalsaLioLayout2.setTertiaryAttr(ruler, offsetX);
							JalsaLioLayout2.setQuaternaryAttr(ruler, offsetY);
						}
					}
				}
			}
			listeners.clear();
			
			// These layouts always relay out. The next two groups relay out only when a selected
			// shape (or a selected shape of the listed node type) matches the leader test below.
			if (layoutType == 34 || layoutType == 42 || layoutType == 52 || layoutType == 57
					|| layoutType == 83 || layoutType == 84 || layoutType == 88 || layoutType == 108
					|| layoutType == 89 || layoutType == 90 || layoutType == 91 || layoutType == 87
					|| layoutType == 92 || layoutType == 93 || layoutType == 94 || layoutType == 95
					|| layoutType == 96 || layoutType == 97 || layoutType == 107) {
				LayoutRules.refreshJalsaLio(mediator, group);
			} else if (layoutType == 37 || layoutType == 40 || layoutType == 55 || layoutType == 59
					|| layoutType == 65 || layoutType == 67 || layoutType == 74 || layoutType == 75
					|| layoutType == 76 || layoutType == 77 || layoutType == 78 || layoutType == 79) {
				boolean refresh = false;
				int layoutCount = selectedObjects.length;
				for (int i=0; i<layoutCount; i++) {
					ShapeObject ruler = (ShapeObject) selectedObjects[i];
					if (ruler.getLeaderObject() == group) {
						refresh = true;
						break;
					}
				}
				if (refresh)
					LayoutRules.refreshJalsaLio(mediator, group);
			} else if (layoutType == 41
					|| layoutType == 82
					|| layoutType == 14) {
				int layoutCount = selectedObjects.length;
				boolean refresh = false;
				for (int i=0; i<layoutCount; i++) {
					ShapeObject ruler = (ShapeObject) selectedObjects[i];
					if (ruler.getLeaderObject() != group) {
						int nodeType = ruler.getJalsaLio_NodeType();
						if (layoutType == 41 && nodeType == 5) {
							refresh = true;
							break;
						}
						if (layoutType == 82 && nodeType == 4) {
							refresh = true;
							break;
						}
						if (layoutType == 14 && nodeType == 4) {
							refresh = true;
							break;
						}
					}
				}
				if (refresh)
					LayoutRules.refreshJalsaLio(mediator, group);
			}
		}
	}

	private ShapeAnimationTimer animator;
	@Override
	public synchronized void onSelect(ISolidObject shape, IShapeMediator mediator, boolean busy) {
		if (busy || ClipSession.INSTANCE.getDirty()) {
			layoutJalsaLio(shape, mediator, busy);
			return;
		}
		// 第一次动画要预处理
		if (animator == null) {
			// The first call lays out at once and then creates the timer.
			layoutJalsaLio(shape, mediator, busy);
			animator = new ShapeAnimationTimer(this, 200, this, shape);
			animator.setPaused(false);
			if (animator.isRunning()) animator.restart();
			else animator.start();
			return;
		}

		// On switching shapes, any pending layout for the previous shape is finished before the
		// new one is handled, so no update is lost.
		if (shape != animator.shape) {
			if (animator.isRunning()) {
				animator.stop();
				layoutJalsaLio(animator.shape, animator.mediator, animator.busy);
			}
			layoutJalsaLio(shape, mediator, busy);
			animator.setShape(shape);
			animator.setPaused(false);
			if (animator.isRunning()) animator.restart();
			else animator.start();
			return;
		}

		if (done)
			return;
		// For the same shape the parameters are only refreshed and the timer restarted. done stops
		// further scheduling.
		animator.setPaused(true);
		animator.setBusy(busy);
		animator.setMediator(mediator);
		if (animator.isRunning()) animator.restart();
		else animator.start();
	}

	private static boolean autoRelayout = false;

}
