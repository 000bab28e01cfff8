package app.shape.edit;

import app.props.ColorScheme;
import app.shape.GroupShape2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * What the format tool bars and task panes show for the selected shapes. setSelectedObject takes
 * the selection and works out its kind, group and text-box state, its fill and line, and resets
 * the effect settings (shadow, glow, soft edge, reflection, 3-D) to "none" until a format pane
 * reads them from the shape.
 */
public class ShapeToolbarState implements IToolbarInfo {

	/** The 3-D type that means "no 3-D". */
	public static final int NO_3D = 20;

	private final AppContext2 app;
	private IShapeMediator mediator;
	private ISolidObject[] selection = new ISolidObject[0];

	private boolean sheetChart;
	private boolean textBoxEditing;
	private boolean inTextBox;
	private int cachedIndex = -1;

	private Object[] fillSettings;
	private float[] lineWidthSettings;
	private float[] reflectSettings;
	private Object[] patternSettings;
	private int shadowTypeIndex;
	private int shadowColorIndex;
	private int shadowSchemeIndex;
	private ColorScheme shadowColorScheme;
	private int threeDType;
	private int threeDStuffType;
	private int threeDDepthType;
	private float threeDDepth;
	private int lightDirection;
	private int threeDLightnessType;
	private int threeDDirection;
	private boolean perspective;
	private int threeDSchemeIndex;
	private Color threeDSideColor;
	private ColorScheme threeDSideScheme;
	private int patternIndex;

	public ShapeToolbarState(AppContext2 app) {
		this(app, null);
	}

	public ShapeToolbarState(IShapeMediator mediator) {
		this(mediator == null ? null : mediator.getMainControl(), mediator);
	}

	public ShapeToolbarState(AppContext2 app, IShapeMediator mediator) {
		this.app = app;
		this.mediator = mediator;
		reset();
	}

	public void setMediator(IShapeMediator mediator) {
		this.mediator = mediator;
	}

	// ------------------------------------------------------------ classification

	/** The style set a shape's format gallery shows: 1 for lines, 2 for text boxes, 0 otherwise. */
	public static int getStyleSetId(AppContext2 app, ISolidObject object) {
		if (object == null) {
			return -1;
		}
		int type = object.getObjectType();
		return type == 21 || type == 20 ? 1 : type == 1 || type == 2 ? 2 : 0;
	}

	/**
	 * Bit flags of what a shape is: 1 picture, 2 chart, 4 group, 8 smart art, 16 has text, 32 in a
	 * group.
	 */
	public static int getObjectCategoryFlags(AppContext2 app, ISolidObject object) {
		if (object == null) {
			return 0;
		}
		int flags = 0;
		int type = object.getObjectType();
		if (type == 5 || type == 6) {
			flags |= 1;
		}
		if (object.isChartType()) {
			flags |= 2;
		}
		if (object.isGroup()) {
			flags |= 4;
		}
		if (object.isJalsaLio()) {
			flags |= 8;
		}
		SolidContentInterface data = object.getDataByPointer();
		if (data != null && data.hasContent()) {
			flags |= 16;
		}
		if (object.getParentObject() instanceof ISolidObject) {
			flags |= 32;
		}
		return flags;
	}

	/** The tool bar tab for a shape: 0 drawing, 1 picture, 2 chart, 3 smart art. */
	public static int getToolbarIndex(AppContext2 app, ISolidObject object) {
		int flags = getObjectCategoryFlags(app, object);
		return (flags & 8) != 0 ? 3 : (flags & 2) != 0 ? 2 : (flags & 1) != 0 ? 1 : 0;
	}

	// ------------------------------------------------------------ IToolbarInfo

	@Override
	public void setSelectedObject(ISolidObject[] objects) {
		selection = objects == null ? new ISolidObject[0] : objects;
		refresh();
	}

	/** Works the state out again from the selection. */
	public void refresh() {
		reset();
		cachedIndex = -1;
	}

	/** Puts every effect setting back to "none". */
	public void reset() {
		fillSettings = new Object[] { null, new float[] { -1f, 0f } };
		lineWidthSettings = new float[] { -1f, 0f };
		reflectSettings = new float[] { -1f, 0f };
		patternSettings = new Object[] { Integer.valueOf(-1), null, null };
		shadowTypeIndex = -1;
		shadowColorIndex = -1;
		shadowSchemeIndex = -1;
		shadowColorScheme = null;
		threeDType = NO_3D;
		threeDStuffType = 0;
		threeDDepthType = 0;
		threeDDepth = 0f;
		lightDirection = 0;
		threeDLightnessType = 0;
		threeDDirection = 0;
		perspective = false;
		threeDSchemeIndex = -1;
		threeDSideColor = null;
		threeDSideScheme = null;
		patternIndex = -1;
	}

	/** Puts the tool bar state back: no selection. */
	public void resetToolbarStates() {
		selection = new ISolidObject[0];
		cachedIndex = -1;
		reset();
	}

	private ISolidObject first() {
		return selection.length > 0 ? selection[0] : null;
	}

	@Override
	public void setSheetChart(boolean sheetChart) {
		this.sheetChart = sheetChart;
	}

	@Override
	public void setIsSSPGTextBoxEditing(boolean editing) {
		this.textBoxEditing = editing;
	}

	@Override
	public void setInTextBox(boolean inTextBox) {
		this.inTextBox = inTextBox;
	}

	@Override
	public Object getLineStyleIndex() {
		ISolidObject o = first();
		return o == null ? null : Integer.valueOf(o.getLineAttLib());
	}

	/** Line formats apply to anything selected but pictures inside a text box being edited. */
	@Override
	public boolean canEnable4Line() {
		return selection.length > 0 && !(textBoxEditing && inTextBox);
	}

	@Override
	public Object getLineDash() {
		ISolidObject o = first();
		return o == null ? null : Integer.valueOf(o.getLineOtherLib());
	}

	@Override
	public Object getArrowType() {
		ISolidObject o = first();
		if (o == null || o.getShapeByPointer() == null) {
			return null;
		}
		return new int[] { o.getShapeByPointer().getBeginArrowStyle(), o.getShapeByPointer().getEndArrowStyle() };
	}

	@Override
	public boolean isEditing() {
		return textBoxEditing || (mediator != null && mediator.getView() != null && mediator.getView().isEditing());
	}

	@Override
	public int getType() {
		ISolidObject o = first();
		return o == null ? -1 : o.getObjectType();
	}

	@Override
	public int getWordartStyle() {
		ISolidObject o = first();
		return o == null ? -1 : o.getShapeStyleIndex();
	}

	@Override
	public boolean isHolderHasContent() {
		ISolidObject o = first();
		return o != null && o.getDataByPointer() != null && o.getDataByPointer().hasContent();
	}

	@Override
	public int getContainJalsaLioType() {
		for (ISolidObject o : selection) {
			if (o.isJalsaLio()) {
				return o.getJalsaLio_Type();
			}
		}
		return -1;
	}

	@Override
	public boolean isInGroup() {
		ISolidObject o = first();
		return o != null && o.getParentObject() instanceof ISolidObject;
	}

	@Override
	public Object getFillInfo() {
		ISolidObject o = first();
		return o == null ? null : o.getFillInfo();
	}

	@Override
	public Object getLineInfo() {
		ISolidObject o = first();
		return o == null ? null : o.getLineInfo();
	}

	@Override
	public boolean isPerspective() {
		return perspective;
	}

	/** 3-D applies to drawn shapes, not to pictures, charts or smart art. */
	@Override
	public boolean canMake3D() {
		for (ISolidObject o : selection) {
			if ((getObjectCategoryFlags(app, o) & (1 | 2 | 8)) != 0) {
				return false;
			}
		}
		return selection.length > 0;
	}

	@Override
	public int get3DType() {
		return threeDType;
	}

	@Override
	public int get3DStuffType() {
		return threeDStuffType;
	}

	@Override
	public boolean isEmbedPicture() {
		ISolidObject o = first();
		return o != null && (o.getObjectType() == 5 || o.getObjectType() == 6) && o.getParentObject() == null
				&& o.getApplicationType() == 0;
	}

	@Override
	public boolean isWPEmbedLayout() {
		ISolidObject o = first();
		return o != null && o.getApplicationType() == 0 && o.getLayoutType() == 0;
	}

	// ------------------------------------------------------------ further state

	/** A shape whose outline can be turned into a free-form path. */
	public boolean canConvert() {
		ISolidObject o = first();
		return o != null && !o.isGroup() && !o.isChartType() && !o.isJalsaLio()
				&& o.getShapeByPointer() != null;
	}

	public boolean hasChartObject() {
		for (ISolidObject o : selection) {
			if (o.isChartType()) {
				return true;
			}
		}
		return sheetChart;
	}

	/** Whether a selected shape has its position locked. */
	public boolean isLocked() {
		for (ISolidObject o : selection) {
			if (o.getPositionLock() != 0) {
				return true;
			}
		}
		return false;
	}

	/** The index of the shape the relative position refers to, -1 for none. */
	public int getCachedIndex() {
		return cachedIndex;
	}

	/** The smart-art canvas of the selection (or of the group given). */
	public ISolidObject getSelectJalsaLioCanvas(GroupShape2 group) {
		if (group != null && group.isJalsaLio()) {
			return group;
		}
		for (ISolidObject o : selection) {
			if (o.isJalsaLio()) {
				return o;
			}
			Object parent = o.getParentObject();
			if (parent instanceof ISolidObject && ((ISolidObject) parent).isJalsaLio()) {
				return (ISolidObject) parent;
			}
		}
		return null;
	}

	/** Glow: [0] its colour, [1] {size, transparency}; size -1 is no glow. */
	public Object[] getFillSettings() {
		return fillSettings;
	}

	/** Soft edge: {kind, size}; kind -1 is none. */
	public float[] getLineWidthSettings() {
		return lineWidthSettings;
	}

	/** Reflection: {kind, distance}; kind -1 is none. */
	public float[] getReflectSettings() {
		return reflectSettings;
	}

	/** Pattern fill: [0] the pattern index (-1 none), [1] fore and [2] back colour. */
	public Object[] getPatternSettings() {
		return patternSettings;
	}

	public Object[] getFillState() {
		return new Object[] { getFillInfo(), fillSettings };
	}

	public Object[] getLineState() {
		return new Object[] { getLineInfo(), getLineDash(), getArrowType() };
	}

	public float[] getShadowState() {
		return new float[] { shadowTypeIndex, shadowColorIndex, shadowSchemeIndex };
	}

	public float[] getGlowState() {
		return (float[]) fillSettings[1];
	}

	public int getShadowTypeIndex() {
		return shadowTypeIndex;
	}

	public int getShadowColorIndex() {
		return shadowColorIndex;
	}

	public ColorScheme getShadowColorScheme() {
		return shadowColorScheme;
	}

	public int getShadowSchemeIndex() {
		return shadowSchemeIndex;
	}

	public int getPatternIndex() {
		return patternIndex;
	}

	public int get3DDepthType() {
		return threeDDepthType;
	}

	public float get3DDepth() {
		return threeDDepth;
	}

	public int getLightDirection() {
		return lightDirection;
	}

	public int get3DLightnessType() {
		return threeDLightnessType;
	}

	public int get3DDirection() {
		return threeDDirection;
	}

	public int get3DSchemeIndex() {
		return threeDSchemeIndex;
	}

	public Color get3DSideColor() {
		return threeDSideColor;
	}

	public ColorScheme get3DSideScheme() {
		return threeDSideScheme;
	}
}
