/*
 * Applies three-dimensional effect changes (perspective, smoothing, tilt and rotation steps,
 * colour, stagger, alpha, depth, orientation, material and an on/off toggle) to selected solid
 * objects. Each build method first constructs a ShapeSnapshot of the shapes it is given. For every
 * eligible shape it then calls prepareShape, passes the shape's shared attribute table, 3D row and
 * current 3D lib to a CellAttributes setter, and stores the returned value with setThreeDAttLib.
 * It then flags the shape cache for recomputation, notifies ViewUpdater and returns the snapshot.
 * The public apply methods gather the selected children, wrap the builder's result in a
 * BarcodeEditCommand, end it, fire it as an undoable edit with a label, synchronize state and fire
 * a SelectionEvent. Chained setter calls re-read getThreeDAttLib, so each one works on the lib
 * stored by the one before.
 */
package app.shape.edit;

import app.listformat.ListFormatUtil;
import app.props.ColorScheme;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.macro.support.ui.ViewUpdater;
import app.clipboard.SelectionEvent;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import game.commonkit.CellAttributes2;
import game.commonkit.ShapeObjectUtils;

import java.awt.Color;
import java.util.ArrayList;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;

/*******************************************************************************
 * 三维方法 增加在这里<br>
 */
public class ThreeDActions {

	/**
	 * Maps a preset index to a perspective value: 0 gives 0, 1 to 4 give 36 doubled per step, 5
	 * gives 9600, 6 and 10 take the caller's perspective argument, and any other index leaves 0.
	 * The value is written to every eligible shape, then the view updater is told either the raw
	 * value or the index.
	 */
	public static final ActionList buildPerspective(IShapeMediator mediator,
			ISolidObject[] selection, int index, float perspective) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		float actual3dPerspective = 0f;

		switch (index) {
		case 0:
			actual3dPerspective = 0f;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			// 36 * 2^(index - 1): index 1 gives 36, 2 gives 72, 3 gives 144 and 4 gives 288.
			actual3dPerspective = (float) (36 * Math.pow(2, index - 1));
			break;
		case 5:
			actual3dPerspective = 9600f;
			break;
		default:
			break;
		}
		// Indexes 6 and 10 reach the switch's default and keep 0 until one of these checks
		// replaces it with the free value.
		if (index == 6) {
			actual3dPerspective = perspective;
		}

		if (index == 10) {
			actual3dPerspective = perspective;
		}

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				// prepareShape returns true only when the shape already had 3D enabled, so the
				// bounds-changed flag is set only for those shapes; shapes it first enables get
				// setShapeChanged(2) inside prepareShape instead.
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				shape.setThreeDAttLib(CellAttributes2.setPerspective(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						actual3dPerspective));
				shape.setRecalPath(true);
				// After these three calls the cache's rebuild flag ends false and only the
				// view-changed flag stays set; the order of the two setNeedsRebuild calls decides
				// that outcome.
				ThreeDShape tds = ((ShapeObject) shape).getShapeCache();
				tds.setNeedsRebuild(true);
				tds.setViewChanged(true);
				tds.setNeedsRebuild(false);
			}
		}
		// Only index 6 reports the free value; index 10 also uses the free value but is reported
		// by its index, like the presets.
		if (index == 6) {
			ViewUpdater.onPerspectiveValueChanged(mediator.getMainControl(), perspective);
		} else {
			ViewUpdater.onPerspectiveChanged(mediator.getMainControl(), index);
		}
		return result;
	}

	/**
	 * Writes the smoothing flag to each eligible shape and then reads its perspective back, so the
	 * check below sees the value already stored for that shape.
	 */
	public static final ActionList buildSmoothing(IShapeMediator mediator,
			ISolidObject[] selection, boolean value) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				shape.setThreeDAttLib(CellAttributes2.setSmoothing(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(), value));
				float perspective = CellAttributes2.getPerspective(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib());
				// Turning smoothing off while the perspective holds the preset-5 value of 9600
				// replaces it with 12 * 24 = 288, the same value as preset index 4; with smoothing
				// on, or with any other perspective, the perspective is left as it is.
				if (perspective == 9600f
						&& !value) {
					shape.setThreeDAttLib(CellAttributes2.setPerspective(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 12 * 24));
				}

				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsGeometry(true);
			}
		}

		ViewUpdater.onSmoothingChanged(mediator.getMainControl(), value);
		return result;
	}

	/**
	 * Lowers each eligible shape's tilt by 5 degrees per call. A shape whose tilt is exactly -90
	 * is left unchanged, so from -85 one call gives -90 and later calls stop there.
	 */
	public static final ActionList decreaseTilt(IShapeMediator mediator,
			ISolidObject[] selection) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		float angle = 0;

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				angle = CellAttributes2.getTilt(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib());

				// The skip comes after prepareShape, so a shape at the limit may still have had
				// its 3D state prepared, but its path, geometry and fill are not flagged here.
				if (angle == -90f) {
					continue;
				}

				shape.setThreeDAttLib(CellAttributes2.setTilt(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						angle - 5f));
				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsGeometry(true);

				// The step builders invalidate the fill info in addition to flagging geometry; the
				// colour, stagger, alpha and depth builders do not.
				shape.getFillInfo().invalidate();
			}
		}

		ViewUpdater.onTiltDecreased(mediator.getMainControl());
		return result;
	}

	/**
	 * Same steps as decreaseTilt but on the rotation attribute: subtract 5 degrees unless the
	 * rotation is exactly -90.
	 */
	public static final ActionList decreaseRotation(IShapeMediator mediator,
			ISolidObject[] selection) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		float angle = 0;

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				angle = CellAttributes2.getRotation(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib());
				if (angle == -90f) {
					continue;
				}

				shape.setThreeDAttLib(CellAttributes2.setRotation(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						angle - 5f));
				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsGeometry(true);

				shape.getFillInfo().invalidate();
			}
		}

		ViewUpdater.onRotationDecreased(mediator.getMainControl());
		return result;
	}

	/**
	 * Adds 5 degrees to each eligible shape's rotation and leaves shapes at exactly 90 unchanged;
	 * from 85 one call reaches 90.
	 */
	public static final ActionList increaseRotation(IShapeMediator mediator,
			ISolidObject[] selection) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		float angle = 0;

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				angle = CellAttributes2.getRotation(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib());
				if (angle == 90f) {
					continue;
				}

				shape.setThreeDAttLib(CellAttributes2.setRotation(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						angle + 5f));
				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsGeometry(true);

				shape.getFillInfo().invalidate();
			}
		}

		ViewUpdater.onRotationIncreased(mediator.getMainControl());
		return result;
	}

	/**
	 * Adds 5 degrees to the tilt, with exactly 90 as the value that stops further steps.
	 */
	public static final ActionList increaseTilt(IShapeMediator mediator,
			ISolidObject[] selection) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		float angle = 0;

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				angle = CellAttributes2.getTilt(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib());
				if (angle == 90f) {
					continue;
				}

				shape.setThreeDAttLib(CellAttributes2.setTilt(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						angle + 5f));
				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsGeometry(true);

				shape.getFillInfo().invalidate();
			}
		}

		ViewUpdater.onTiltIncreased(mediator.getMainControl());
		return result;
	}

	/**
	 * Unlike the other builders, returns null instead of a snapshot when the selection is null or
	 * empty. With alpha -1 the given colour is written; any other alpha writes a scheme colour
	 * built from alpha and cs, and theColor is then used only in the view notification.
	 */
	public static final ActionList buildFillColor(IShapeMediator mediator,
			ISolidObject[] selection, Color theColor, int alpha, ColorScheme cs) {
		if (selection == null || selection.length == 0)
			return null;
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		int colorAttLib;
		boolean shouldPrepare = true;
		ISolidObject host = null;
		// One attribute table, taken from the first selected shape, is passed for every shape's
		// colour write, where the other builders pass each shape's own getShareAttLib.
		AttrTable att = selection[0].getShareAttLib();

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				int attRow = shape.getThreeDAttRow();
				int attLib = shape.getThreeDAttLib();

				if (alpha == -1) {
					colorAttLib = CellAttributes2.setColor(att, attRow, attLib,
							theColor);
				} else {
					colorAttLib = CellAttributes3.setSchemeColor(att, attRow, attLib, alpha,
							cs);
				}

				// The result of either branch becomes the shape's 3D lib; after it only the
				// cache's attribute flag is raised, not path or geometry.
				shape.setThreeDAttLib(colorAttLib);

				((ShapeObject) shape).getShapeCache().setNeedsAttributes(true);
			}
		}

		ViewUpdater.onFillColorChanged(mediator.getMainControl(), theColor, alpha);
		return result;
	}

	/**
	 * Treats indexOfStagger as a cell of a 3 by 3 grid, with column index % 3 and row index / 3,
	 * and writes an origin offset and a mirrored counter offset to each eligible shape.
	 */
	public static final ActionList buildStagger(IShapeMediator mediator,
			ISolidObject[] selection, int indexOfStagger) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				float[] oriOffset = new float[3];
				if (indexOfStagger == 4) {
					oriOffset[0] = 0;
					oriOffset[1] = 0;
				} else {
					// Each axis is (cell - 1) * 50000: index 0 gives (-50000, -50000), index 5
					// gives (50000, 0) and index 8 gives (50000, 50000). For index 4, the centre,
					// the formula would also give 0.
					oriOffset[0] = ((indexOfStagger % 3) - 1) * 50000f;
					oriOffset[1] = ((indexOfStagger / 3) - 1) * 50000f;
				}
				// Both offsets use a depth component of -10000.
				oriOffset[2] = -1 * 10 * 1000;
				shape.setThreeDAttLib(CellAttributes2.setOriginOffset(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						oriOffset));

				// mirrors the origin offset along one axis
				float[] counterOffset = new float[3];
				// The counter offset negates one axis of the origin offset and zeroes the other.
				// In the middle column (index % 3 == 1) it negates y, so index 7 with origin (0,
				// 50000) gets (0, -50000). In the other columns it negates x, so index 2 with
				// origin (50000, -50000) gets (-50000, 0).
				if (indexOfStagger == 4) {
					counterOffset[0] = 0;
					counterOffset[1] = 0;
				} else if ((indexOfStagger % 3) == 1) {
					counterOffset[0] = 0;
					counterOffset[1] = -oriOffset[1];
				} else {
					counterOffset[0] = -oriOffset[0];
					counterOffset[1] = 0;
				}
				counterOffset[2] = -1 * 10 * 1000;
				shape.setThreeDAttLib(CellAttributes2.setCounterOffset(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						counterOffset));

				((ShapeObject) shape).getShapeCache().setNeedsAttributes(true);
			}
		}

		ViewUpdater.onStaggerChanged(mediator.getMainControl(), indexOfStagger);
		return result;
	}

	/**
	 * Maps index 1 to alpha 0.7, index 2 to 0.4 and any other index, negatives included, to 1.0
	 * before writing it.
	 */
	public static final ActionList buildAlpha(IShapeMediator mediator,
			ISolidObject[] selection, int index) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				float alpha = 1.0f;
				if (index == 1) {
					alpha = 0.7f;
				} else if (index == 2) {
					alpha = 0.4f;
				}
				shape.setThreeDAttLib(CellAttributes2.setAlpha(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(), alpha));

				((ShapeObject) shape).getShapeCache().setNeedsAttributes(true);
			}
		}

		ViewUpdater.onAlphaChanged(mediator.getMainControl(), index);
		return result;
	}

	/**
	 * The index goes unchanged to CellAttributes.setDepth, from the CellAttributes class rather
	 * than the CellAttributes2 used elsewhere here; the view updater receives the same index.
	 */
	public static final ActionList buildDepth(IShapeMediator mediator,
			ISolidObject[] selection, int index) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}
				shape.setThreeDAttLib(CellAttributes.setDepth(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(), index));

				((ShapeObject) shape).getShapeCache().setNeedsAttributes(true);
			}
		}

		ViewUpdater.onDepthChanged(mediator.getMainControl(), index);
		return result;
	}

	/**
	 * Sets the orientation amount to 0.5 on every eligible shape, then picks an angle by index: 0
	 * gives 135, 1 gives 90, 2 gives 45, 3 gives 180, 5 gives -360, 6 gives -135, 7 gives -90 and
	 * 8 gives -45.
	 */
	public static final ActionList buildAngleOrientation(IShapeMediator mediator,
			ISolidObject[] selection, int index) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}// if

				shape.setThreeDAttLib(CellAttributes2.setOrientationAmount(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						0.5f));

				switch (index) {
				case 0:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 45 + 90));
					break;
				case 1:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 90f));
					break;
				case 2:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 45f));
					break;
				case 3:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 180f));
					break;
				case 4:
					// Index 4 overrides the amount written above with 0 and sets angle 0; it is
					// the only case that changes the amount a second time.
					shape.setThreeDAttLib(CellAttributes2.setOrientationAmount(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 0.0f));
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), 0f));
					break;
				case 5:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), -1 * 360f));

					break;
				case 6:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), -1 * (45 + 90)));
					break;
				case 7:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), -90f));
					break;

				case 8:
					shape.setThreeDAttLib(CellAttributes2.setOrientationAngle(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), -45f));
					break;
				// Other indexes keep the 0.5 amount and leave the stored angle as it was.
				default:
					break;

				}// switch

				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsGeometry(true);
			}
		}// for

		ViewUpdater.onAngleOrientationChanged(mediator.getMainControl(), index);
		return result;
	}

	/**
	 * Free table content is removed before the snapshot is taken, so the snapshot and the loop
	 * cover the same filtered shapes. The material source passed to setMaterial is computed per
	 * shape from its current 3D attributes, the application's shape helper and the current
	 * selection indexes.
	 */
	public static final ActionList buildMaterial(IShapeMediator mediator,
			ISolidObject[] selection, int materialIndex) {
		selection = ShapeObjectUtils.removeFreeTableContent(selection);
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);

		boolean shouldPrepare = true;
		ISolidObject host = null;

		for (ISolidObject shape : selection) {
			if (ShapeUtils.isEligible(shape)) {
				shouldPrepare = ThreeDActions.prepareShape(shape);
				if (shouldPrepare) {
					shape.setShowBoundsChanged(true);
				}// if

				AppContext2 appContext2 = mediator.getMainControl();
				shape.setThreeDAttLib(CellAttributes2.setMaterial(shape.getShareAttLib(),
						shape.getThreeDAttRow(), shape.getThreeDAttLib(),
						materialIndex, CellAttributes2.getMaterialSource(shape.getShareAttLib(),
								shape.getThreeDAttRow(), shape.getThreeDAttLib(),
								appContext2.getShapeHelper(),
								ShapeUtil.getSelectionIndexes(appContext2))

				));

				// A material change flags the cache for a full rebuild rather than for geometry
				// only, and it also invalidates the fill info.
				shape.setRecalPath(true);
				((ShapeObject) shape).getShapeCache().setNeedsRebuild(true);
				shape.getFillInfo().invalidate();
			}
		}

		ViewUpdater.onMaterialChanged(mediator.getMainControl(), materialIndex);
		return result;
	}

	/**
	 * Returns true and changes nothing when the shape's 3D attributes are already enabled.
	 * Otherwise it clears the list flag stored in the shadow attributes if that flag is set,
	 * writes the result of resolveIndex(..., true) as the 3D lib, marks the shape changed with
	 * code 2 and returns false, so callers skip the bounds-changed flag.
	 */
	private static final boolean prepareShape(ISolidObject canvas) {
		boolean wasThreeDShape = CellAttributes2.isThreeDEnabled(canvas.getShareAttLib(),
				canvas.getThreeDAttRow(), canvas.getThreeDAttLib());
		if (wasThreeDShape) {
			return true;
		}

		// The shadow row and lib are read here, and only the shadow lib is rewritten when the flag
		// is cleared.
		if (ListFormatUtil.isListEnabled(canvas.getShareAttLib(),
				canvas.getShadowAttRow(), canvas.getShadowAttLib())) {
			canvas.setShadowAttLib(ListFormatUtil.setListEnabled(
					canvas.getShareAttLib(), canvas.getShadowAttRow(),
					canvas.getShadowAttLib(), false));
		}

		canvas.setThreeDAttLib(CellAttributes2.resolveIndex(canvas.getShareAttLib(),
				canvas.getThreeDAttRow(), canvas.getThreeDAttLib(), true));
		canvas.setShapeChanged(2);
		return false;
	}

	/**
	 * The snapshot is built from the caller's array before the null check, so a null selection
	 * still returns a snapshot and changes nothing.
	 */
	public static final ActionList buildToggle3D(IShapeMediator mediator,
			ISolidObject[] selection) {
		ShapeSnapshot result = new ShapeSnapshot(mediator, selection, 0);
		if (selection == null)
			return result;

		boolean includeFreeGroup = false;
		boolean includeNonFreeGroup = false;
		int selLen = selection.length;
		ISolidObject host = null;
		ArrayList list = new ArrayList();
		// First pass: keeps only eligible shapes and records whether they include frames,
		// non-frames, or both; classification stops once both kinds have been seen.
		for (int i = 0; i < selLen; i++) {
			ISolidObject shape = selection[i];
			if (ShapeUtils.isEligible(shape)) {
				list.add(shape);

				if (includeFreeGroup && includeNonFreeGroup) {
					continue;
				}
				if (ShapeUtils.isFrame(shape)) {
					includeFreeGroup = true;
				} else {
					includeNonFreeGroup = true;
				}

			}
		}

		// The selection variable is replaced with the eligible shapes, so the second pass walks
		// only the list from the first pass; the snapshot still refers to the original array.
		for (ISolidObject shape : selection = (ISolidObject[]) list
				.toArray(new ISolidObject[0])) {
			if (ShapeUtils.isEligible(shape)) {
				// The condition reduces to "every eligible shape is a frame". In that case each
				// shape is prepared and its 3D lib is rewritten with resolveIndex(..., false),
				// after prepareShape may already have applied resolveIndex(..., true). Mixed
				// selections, or selections without frames, only go through prepareShape.
				if (!(includeFreeGroup && includeNonFreeGroup) && includeFreeGroup
						&& !includeNonFreeGroup) {
					boolean shouldPrepare = ThreeDActions.prepareShape(shape);
					if (shouldPrepare) {
						shape.setShowBoundsChanged(true);
					}
					shape.setThreeDAttLib(CellAttributes2.resolveIndex(
							shape.getShareAttLib(), shape.getThreeDAttRow(),
							shape.getThreeDAttLib(), false));

				} else {
					boolean shouldPrepare = ThreeDActions.prepareShape(shape);
					if (shouldPrepare) {
						shape.setShowBoundsChanged(true);
					}
				}
			} else {
				if (ListFormatUtil.isListEnabled(shape.getShareAttLib(),
						shape.getShadowAttRow(), shape.getShadowAttLib())) {
					shape.setShadowAttLib(ListFormatUtil.setListEnabled(
							shape.getShareAttLib(), shape.getShadowAttRow(),
							shape.getShadowAttLib(), false));
					shape.setShowBoundsChanged(true);
				}
			}
			// Every shape in the filtered list gets its path recalculation flag, whichever branch
			// it took.
			shape.setRecalPath(true);
		}

		ViewUpdater.onToggle3D(mediator.getMainControl());
		return result;
	}

	/**
	 * Applies a material code to the mediator's current selection through applyEffect.
	 */
	public static void apply3D(IShapeMediator mediator, int materialIndex) {
		ThreeDActions.applyEffect(mediator, materialIndex, mediator.getSelectedObjects());
	}

	/**
	 * 支持指定对象操作效果应用
	 *
	 * @param mediator 形状中介者
	 * @param materialIndex 效果码
	 * @param ts 指定的对象
	 */
	public static void applyEffect(IShapeMediator mediator, int materialIndex, ISolidObject[] ts) {
		// Codes outside 0 to 20 return before any undo entry, snapshot or event is created.
		if (materialIndex < 0
				|| materialIndex > 20) {
			return;
		}

		// The selected children are filtered of free table content before the BarcodeEditCommand
		// is built, and buildMaterial filters its flattened array again.
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(ts);
		selection = ShapeObjectUtils.removeFreeTableContent(selection);

		// Only this command passes true as the third constructor argument; the other apply methods
		// use the two-selection constructor.
		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection, true);
		undo.addEdit(ThreeDActions.buildMaterial(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), materialIndex));
		// The compound edit is ended after its one child edit is added and before it is fired.
		undo.end();

		// Code 20 gets its own undo label; every other accepted code shares one.
		String displayText = materialIndex == 20 ? "无三维效果"
				: "三维效果";

		mediator.fireUndoableEditUpdate(undo, displayText);
		// State synchronization is skipped when the main control's skipSync is set; the other
		// apply methods synchronize without that check.
		if (!mediator.getMainControl().skipSync) {
			mediator.synchronizeState(selection);
		}// if

		// The selection event flag is true here and in the rotation, toggle, perspective,
		// smoothing and orientation paths, and false in the colour, stagger, alpha and depth
		// paths.
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, true);
		mediator.getModel().fireStateChangeEvent(e);
	}

	/**
	 * mode is forwarded as buildFillColor's alpha argument, so mode -1 writes cl directly and
	 * other values write a scheme colour from cs.
	 */
	public static void applyColor3D(IShapeMediator mediator, Color cl, int mode, ColorScheme cs) {

		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());

		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);

		undo.addEdit(ThreeDActions.buildFillColor(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), cl, mode, cs));

		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维颜色");
		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, false);
		mediator.getModel().fireStateChangeEvent(e);
	}

	/**
	 * mode 1 increases rotation, 2 decreases rotation, 3 decreases tilt and 4 increases tilt, each
	 * by 5 degrees. Any other mode builds nothing, so no undo entry is fired and state is not
	 * synchronized, but the selection event still fires. A null selection fires nothing.
	 */
	public static void rotate3D(IShapeMediator mediator, int mode) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());
		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);
		ActionList builtCalculation = null;
		if (selection != null) {
			if (mode == 1) {
				builtCalculation = ThreeDActions.increaseRotation(mediator,
						ShapeObjectUtils.flattenGroupArray(selection));
			} else if (mode == 2) {
				builtCalculation = ThreeDActions.decreaseRotation(mediator,
						ShapeObjectUtils.flattenGroupArray(selection));
			} else if (mode == 4) {
				builtCalculation = ThreeDActions.increaseTilt(mediator,
						ShapeObjectUtils.flattenGroupArray(selection));
			} // if
			else if (mode == 3) {
				builtCalculation = ThreeDActions.decreaseTilt(mediator,
						ShapeObjectUtils.flattenGroupArray(selection));
			} // if

			if (builtCalculation != null) {
				undo.addEdit(builtCalculation);
				undo.end();
				mediator.fireUndoableEditUpdate(undo, "三维旋转");

				mediator.synchronizeState(selection);
			} // if
			SelectionEvent e = SelectionEvent.obtainMultiFlagged(
					mediator.getView(), selection, true);
			mediator.getModel().fireStateChangeEvent(e);
		} // if
	}

	/**
	 * Runs buildToggle3D on the flattened selected children and records it under the toggle label.
	 */
	public static void toggle3D(IShapeMediator mediator) {

		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());

		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);

		ActionList builtCalculation = ThreeDActions.buildToggle3D(mediator,
				ShapeObjectUtils.flattenGroupArray(selection));
		undo.addEdit(builtCalculation);
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "切换三维");

		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, true);
		mediator.getModel().fireStateChangeEvent(e);

	}

	/**
	 * selectedPers is the preset index for buildPerspective; floatPers is used only when that
	 * index is 6 or 10.
	 */
	public static void applyPerspective(IShapeMediator mediator, int selectedPers,
			float floatPers) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());

		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);

		undo.addEdit(ThreeDActions.buildPerspective(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), selectedPers, floatPers));
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维效果");

		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, true);
		mediator.getModel().fireStateChangeEvent(e);
	}

	/**
	 * isNormal becomes the smoothing value; passing false can also turn a 9600 perspective into
	 * 288, as buildSmoothing shows.
	 */
	public static void applySmoothing(IShapeMediator mediator, boolean isNormal) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());

		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);
		undo.addEdit(ThreeDActions.buildSmoothing(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), isNormal));
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维效果");

		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, true);
		mediator.getModel().fireStateChangeEvent(e);
	}

	/**
	 * selectedOri is the orientation index 0 to 8 handled by buildAngleOrientation, where 4 resets
	 * both amount and angle.
	 */
	public static void applyAngleOrientation(IShapeMediator mediator, int selectedOri) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());
		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);

		undo.addEdit(ThreeDActions.buildAngleOrientation(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), selectedOri));
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维效果");
		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, true);
		mediator.getModel().fireStateChangeEvent(e);

	}

	/**
	 * selectedPers is passed as the stagger grid cell index.
	 */
	public static void applyStagger(IShapeMediator mediator, int selectedPers) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());
		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);
		undo.addEdit(ThreeDActions.buildStagger(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), selectedPers));
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维效果");
		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, false);
		mediator.getModel().fireStateChangeEvent(e);
	}

	/**
	 * selectedPers is passed as the alpha index: 1 and 2 give 0.7 and 0.4, and anything else gives
	 * 1.0.
	 */
	public static void applyAlpha(IShapeMediator mediator, int selectedPers) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());
		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);
		undo.addEdit(ThreeDActions.buildAlpha(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), selectedPers));
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维效果");
		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, false);
		mediator.getModel().fireStateChangeEvent(e);
	}

	/**
	 * selectedPers is passed unchanged as the depth index.
	 */
	public static void applyDepth(IShapeMediator mediator, int selectedPers) {
		ISolidObject selection[] = ShapeObjectUtils
				.getSelectedChildren(mediator.getSelectedObjects());
		CompoundEdit undo = new BarcodeEditCommand(mediator, selection, selection);
		undo.addEdit(ThreeDActions.buildDepth(mediator, ShapeObjectUtils
				.flattenGroupArray(selection), selectedPers));
		undo.end();
		mediator.fireUndoableEditUpdate(undo, "三维效果");
		mediator.synchronizeState(selection);
		SelectionEvent e = SelectionEvent.obtainMultiFlagged(
				mediator.getView(), selection, false);
		mediator.getModel().fireStateChangeEvent(e);
	}
}
