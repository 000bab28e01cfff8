package app.shape.edit;

import app.props.ColorScheme;
import app.shape.GroupShape2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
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

	private AppContext2 app;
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
	private Color shadowColor;
	private boolean shadowSemiTransparent;
	private int shadowXOff;
	private int shadowYOff;
	private int relativeToIndex = -1;
	private int wordartAlignType;
	private int wordartPitchType;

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

	@Override
	public void setMediator(IShapeMediator mediator) {
		this.mediator = mediator;
	}

	@Override
	public void setMainControl(AppContext2 app) {
		this.app = app;
	}

	@Override
	public IShapeMediator getShapeMediator() {
		return mediator;
	}

	/** Lets go of the selection and the mediator. */
	@Override
	public void dispose() {
		selection = new ISolidObject[0];
		mediator = null;
		cachedIndex = -1;
		reset();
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
		shadowColor = null;
		shadowSemiTransparent = false;
		shadowXOff = 0;
		shadowYOff = 0;
		relativeToIndex = -1;
		wordartAlignType = -1;
		wordartPitchType = -1;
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

	// ------------------------------------------------------------ what the selection is

	private ShapeView view() {
		return mediator == null ? null : mediator.getView();
	}

	private static ISolidObject parentOf(ISolidObject o) {
		Object parent = o.getParentObject();
		return parent instanceof ISolidObject ? (ISolidObject) parent : null;
	}

	/** The preset shape type of an object, -1 when it has no shape. */
	private static int shapeType(ISolidObject o) {
		return o.getShapeByPointer() == null ? -1 : o.getShapeType();
	}

	/** Straight lines (20) and connectors (32 to 40). */
	private static boolean isLineType(int type) {
		return type == 20 || type >= 32 && type <= 40;
	}

	private static boolean isPicture(ISolidObject o) {
		return o.getObjectType() == 5 || o.getObjectType() == 6;
	}

	@Override
	public boolean isSheetChart() {
		return sheetChart;
	}

	@Override
	public boolean isChart() {
		for (ISolidObject o : selection) {
			if (o.isChartType()) {
				return true;
			}
		}
		return false;
	}

	/** One chart, selected as an object (not the chart of a sheet). */
	@Override
	public boolean isObjectChart() {
		return !sheetChart && selection.length == 1 && selection[0].isChartType();
	}

	/** A selected chart is being edited. */
	@Override
	public boolean isChartEdit() {
		ShapeView view = view();
		for (ISolidObject o : selection) {
			if (o.isChartType() && (o.isEditing() || view != null && view.isEditing())) {
				return true;
			}
		}
		return sheetChart && textBoxEditing;
	}

	/** A selected chart holds no data yet. */
	@Override
	public boolean isChartNull() {
		for (ISolidObject o : selection) {
			if (o.isChartType() && (o.isNullType() || o.getDataByPointer() == null)) {
				return true;
			}
		}
		return false;
	}

	/** A shape drawn inside a chart is selected. */
	@Override
	public boolean isChartShapeSelected() {
		for (ISolidObject o : selection) {
			ISolidObject parent = parentOf(o);
			if (parent != null && parent.isChartType()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isChartHasShadow() {
		for (ISolidObject o : selection) {
			if (o.isChartType() && o.getShadowAttLib() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsChartAndPlugIn() {
		for (ISolidObject o : selection) {
			if (o.isChartType() || o.getPlugID() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isInCANVAS() {
		for (ISolidObject o : selection) {
			ISolidObject parent = parentOf(o);
			if (parent != null && parent.isCanvasObject()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasCanvas() {
		for (ISolidObject o : selection) {
			if (o.isCanvasObject()) {
				return true;
			}
		}
		return false;
	}

	/** The selection stands in the text flow, or inside a text box being edited. */
	@Override
	public boolean isInText() {
		return textBoxEditing && inTextBox || isWPEmbedLayout();
	}

	/** A comment (object type 23), or a shape inside one, is selected. */
	@Override
	public boolean isInCommentObject() {
		for (ISolidObject o : selection) {
			ISolidObject parent = parentOf(o);
			if (o.getObjectType() == 23 || parent != null && parent.getObjectType() == 23) {
				return true;
			}
		}
		return false;
	}

	/** A comment of a text document is selected. */
	@Override
	public boolean isWpComment() {
		for (ISolidObject o : selection) {
			if (o.getObjectType() == 23 && o.getApplicationType() == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isInkMark() {
		for (ISolidObject o : selection) {
			if (o.isInkMark()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEseal() {
		for (ISolidObject o : selection) {
			if (o.isSeal()) {
				return true;
			}
		}
		return false;
	}

	/** An animation path (a path that belongs to another object) is selected. */
	@Override
	public boolean isAnimationPath() {
		for (ISolidObject o : selection) {
			if (o.getAnimationParentObjectColumn() >= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isAllPGFreeTable() {
		for (ISolidObject o : selection) {
			if (!o.isPGFreeTable()) {
				return false;
			}
		}
		return selection.length > 0;
	}

	/** Every selected object is a free table or a chart, and both kinds are there. */
	@Override
	public boolean isAllPGFreeTableAndChart() {
		boolean table = false;
		boolean chart = false;
		for (ISolidObject o : selection) {
			if (o.isPGFreeTable()) {
				table = true;
			} else if (o.isChartType()) {
				chart = true;
			} else {
				return false;
			}
		}
		return table && chart;
	}

	@Override
	public boolean hasPGFreeTable() {
		for (ISolidObject o : selection) {
			if (o.isPGFreeTable()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasHolder() {
		for (ISolidObject o : selection) {
			if (o.isHolder()) {
				return true;
			}
		}
		return false;
	}

	/** A control (plug-in object) is selected. */
	@Override
	public boolean hasActiveXObject() {
		for (ISolidObject o : selection) {
			if (o.getPlugID() > 0 && !o.isChartType()) {
				return true;
			}
		}
		return false;
	}

	/** A function graph, whose coordinate axes the tool bar shows, is selected. */
	@Override
	public boolean hasFuncCoordinates() {
		ISolidObject o = first();
		return o != null && o.getPlugID() > 0 && o.getPlugSubID() > 0 && !o.isChartType();
	}

	/** An object embedded in the text flow of a document. */
	@Override
	public boolean isEmbedObject() {
		ISolidObject o = first();
		return o != null && o.getApplicationType() == 0 && o.getParentObject() == null && !o.isGroup();
	}

	@Override
	public boolean isPicOb() {
		return selectPicCount() > 0;
	}

	@Override
	public int selectPicCount() {
		int count = 0;
		for (ISolidObject o : selection) {
			if (isPicture(o)) {
				count++;
			}
		}
		return count;
	}

	/** An equation object is being edited. */
	@Override
	public boolean isEquEdit() {
		ShapeView view = view();
		return isEquationSingle() && (selection[0].isEditing() || view != null && view.isEditing());
	}

	/** One equation object (a plug-in with content) is selected alone. */
	@Override
	public boolean isEquationSingle() {
		if (selection.length != 1) {
			return false;
		}
		ISolidObject o = selection[0];
		return o.getPlugID() > 0 && !o.isChartType() && o.getDataByPointer() != null;
	}

	/** Every selected object is a straight line or a connector. */
	@Override
	public boolean isStraightLine() {
		for (ISolidObject o : selection) {
			if (!isLineType(shapeType(o))) {
				return false;
			}
		}
		return selection.length > 0;
	}

	/** The first selection is a line whose points can be edited as straight segments. */
	@Override
	public boolean isLineStraight() {
		ISolidObject o = first();
		return o != null && (shapeType(o) == 0 || isLineType(shapeType(o)));
	}

	/** The free-form path of the first selection is closed. */
	@Override
	public boolean isLineClose() {
		ISolidObject o = first();
		return o != null && !o.isOpen();
	}

	@Override
	public boolean isConnector() {
		for (ISolidObject o : selection) {
			int type = shapeType(o);
			if (type >= 32 && type <= 40) {
				return true;
			}
		}
		return false;
	}

	/** A callout whose pointer is a line (41 to 52, 178 to 180). */
	@Override
	public boolean isConnectCallout() {
		for (ISolidObject o : selection) {
			int type = shapeType(o);
			if (type >= 41 && type <= 52 || type >= 178 && type <= 180) {
				return true;
			}
		}
		return false;
	}

	/** One organization chart node stands alone, without leader or staff. */
	@Override
	public boolean isSingleStruct() {
		ISolidObject o = first();
		return selection.length == 1 && o.isOrganization() && o.getLeaderObject() == null
				&& o.getEmployeeCount() == 0 && o.getAssistCount() == 0;
	}

	@Override
	public boolean isSelectJalsaLio(GroupShape2 group) {
		return getSelectJalsaLioCanvas(group) != null;
	}

	/** Picture cropping is on in the view. */
	@Override
	public boolean isSelectInPictureClip() {
		ShapeView view = view();
		return view != null && view.isPictureClip();
	}

	@Override
	public boolean isSelectObjectInTextBox() {
		return inTextBox;
	}

	@Override
	public boolean isSelectObjectInFreeTable() {
		for (ISolidObject o : selection) {
			ISolidObject parent = parentOf(o);
			if (parent != null && parent.isPGFreeTable()) {
				return true;
			}
		}
		return false;
	}

	/** Every selected object lies on the page (slide, sheet) of the first one. */
	@Override
	public boolean isSelectedInSamePage() {
		if (selection.length == 0) {
			return false;
		}
		Object page = selection[0].getParent();
		for (ISolidObject o : selection) {
			if (o.getParent() != page) {
				return false;
			}
		}
		return true;
	}

	/** A text box of a sheet or a slide is being edited. */
	@Override
	public boolean isSSCommondEditing() {
		return textBoxEditing;
	}

	/** A document field object whose position or size is locked. */
	@Override
	public boolean isDocFieldLocked() {
		for (ISolidObject o : selection) {
			if (o.isShapeField() && (o.getPositionLock() != 0 || o.getSizeLock() != 0)) {
				return true;
			}
		}
		return false;
	}

	/** A document field object whose content is locked. */
	@Override
	public boolean docFieldContentLocked() {
		for (ISolidObject o : selection) {
			if (o.isShapeField() && o.getContentLock() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Flags over the selection: 0 all are organization nodes, 1 all are in one group, 2 all are
	 * top-level objects.
	 */
	@Override
	public boolean getObjectsFlag(int kind) {
		if (selection.length == 0) {
			return false;
		}
		Object parent = selection[0].getParentObject();
		for (ISolidObject o : selection) {
			switch (kind) {
				case 0:
					if (!o.isOrganization()) {
						return false;
					}
					break;
				case 1:
					if (o.getParentObject() == null || o.getParentObject() != parent) {
						return false;
					}
					break;
				default:
					if (o.getParentObject() instanceof ISolidObject) {
						return false;
					}
			}
		}
		return true;
	}

	// ------------------------------------------------------------ organization charts

	@Override
	public boolean hasOrgElement() {
		for (ISolidObject o : selection) {
			if (o.isOrganization()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isInOrgnization() {
		for (ISolidObject o : selection) {
			ISolidObject parent = parentOf(o);
			if (o.isOrganization() || parent != null && parent.isOrganization()) {
				return true;
			}
		}
		return false;
	}

	/** The selected node leads staff of its own. */
	@Override
	public boolean isLeaderWithChild() {
		ISolidObject o = first();
		return o != null && o.isOrganization() && o.getEmployeeCount() + o.getAssistCount() > 0;
	}

	private ISolidObject orgNode() {
		ISolidObject o = first();
		return selection.length == 1 && o.isOrganization() ? o : null;
	}

	@Override
	public boolean canInsertOrgnization() {
		return orgNode() != null || selection.length == 0;
	}

	/** A boss can be put over a node that has none. */
	@Override
	public boolean canInsertBoss() {
		ISolidObject o = orgNode();
		return o != null && o.getBossObject() == null;
	}

	@Override
	public boolean canInsertUnderOrAsst() {
		return orgNode() != null;
	}

	/** A colleague needs a leader the node works under. */
	@Override
	public boolean canInsertColleague() {
		ISolidObject o = orgNode();
		return o != null && o.getLeaderObject() != null;
	}

	@Override
	public boolean canFormatOrgnization() {
		return isLeaderWithChild() && selection.length == 1;
	}

	/** The layout of the selected node's staff, -1 when no node is selected. */
	@Override
	public int getFormatOrgnizationType() {
		ISolidObject o = orgNode();
		return o == null ? -1 : o.getFormatType();
	}

	/** Bit 1: the chart can lay itself out; bit 2: it does. */
	@Override
	public int canAutoFormatOrgnization() {
		for (ISolidObject o : selection) {
			ISolidObject chart = o.isOrganization() ? o : parentOf(o);
			if (chart != null && chart.isOrganization()) {
				return 1 | (chart.isAutoLayout() ? 2 : 0);
			}
		}
		return 0;
	}

	@Override
	public boolean canSelectLevelOrFiliation() {
		return orgNode() != null;
	}

	/** Bit 1: the node has assistants to select; bit 2: it has staff (connected nodes). */
	@Override
	public int canSelectAllAssistantAndConnect() {
		ISolidObject o = orgNode();
		if (o == null) {
			return 0;
		}
		return (o.getAssistCount() > 0 ? 1 : 0) | (o.getEmployeeCount() > 0 ? 2 : 0);
	}

	// ------------------------------------------------------------ what may be done

	/** Fill applies to closed shapes, not to lines, pictures or ink. */
	@Override
	public boolean canFill() {
		for (ISolidObject o : selection) {
			if (isLineType(shapeType(o)) || o.isInkMark() || !o.isCanFormat()) {
				return false;
			}
		}
		return selection.length > 0;
	}

	@Override
	public boolean canLine() {
		for (ISolidObject o : selection) {
			if (!o.isCanFormat() || o.isChartType() && !isChartEdit()) {
				return false;
			}
		}
		return canEnable4Line();
	}

	@Override
	public boolean canLineDashed() {
		return canLine() && !isInkMark();
	}

	@Override
	public boolean canPatternLine() {
		return canLine() && !isInkMark() && !isChart();
	}

	/** The points of one free-form or line shape can be edited. */
	@Override
	public boolean canLineEdit() {
		ISolidObject o = first();
		return selection.length == 1 && !o.isGroup() && o.getShapeByPointer() != null
				&& (shapeType(o) == 0 || isLineType(shapeType(o)));
	}

	/** Arrow heads go on open lines. */
	@Override
	public boolean isArrowEnabled() {
		for (ISolidObject o : selection) {
			if (o.getShapeByPointer() == null || !o.getShapeByPointer().isArrowOK()) {
				return false;
			}
		}
		return selection.length > 0;
	}

	@Override
	public boolean canShapeStyle() {
		for (ISolidObject o : selection) {
			if (!o.isCanFormat() || o.isChartType() || isPicture(o) || o.isPGFreeTable()) {
				return false;
			}
		}
		return selection.length > 0;
	}

	@Override
	public boolean canSetDefaultShape() {
		ISolidObject o = first();
		return selection.length == 1 && !o.isGroup() && !o.isChartType() && !isPicture(o)
				&& o.getShapeByPointer() != null;
	}

	/** One shape that holds (or can hold) text. */
	@Override
	public boolean canEditText() {
		ISolidObject o = first();
		return selection.length == 1 && !o.isGroup() && !o.isChartType() && !isPicture(o)
				&& !isLineType(shapeType(o)) && o.getContentLock() == 0;
	}

	@Override
	public boolean canAddHyperLink() {
		return selection.length == 1 && !isAnimationPath();
	}

	/** A caption goes under one picture, chart or shape of a text document. */
	@Override
	public boolean canInsertCaption() {
		ISolidObject o = first();
		return selection.length == 1 && o.getApplicationType() == 0 && !o.isInkMark()
				&& o.getObjectType() != 23;
	}

	@Override
	public boolean canRotate() {
		for (ISolidObject o : selection) {
			if (!o.isCanRotate()) {
				return false;
			}
		}
		return selection.length > 0;
	}

	/** Rotation inside a content control: none of the selection is content-locked. */
	@Override
	public boolean canRotateInSdt() {
		for (ISolidObject o : selection) {
			if (o.getContentLock() != 0 || o.getPositionLock() != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canChangeSize() {
		for (ISolidObject o : selection) {
			if (o.isLockSize() || o.getSizeLock() != 0) {
				return false;
			}
		}
		return selection.length > 0;
	}

	@Override
	public boolean canGroup() {
		if (selection.length < 2) {
			return false;
		}
		for (ISolidObject o : selection) {
			if (!o.isCanGroup()) {
				return false;
			}
		}
		return true;
	}

	/** In a text document only floating objects group. */
	@Override
	public boolean canGroupInWP() {
		for (ISolidObject o : selection) {
			if (o.getApplicationType() == 0 && o.getLayoutType() == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canUnGroup() {
		for (ISolidObject o : selection) {
			if (o.isGroup() && !o.isJalsaLio() && !o.isOrganization()) {
				return true;
			}
		}
		return false;
	}

	/** Two or more plain shapes can be merged into one outline. */
	@Override
	public boolean canMergeShape() {
		if (selection.length < 2) {
			return false;
		}
		for (ISolidObject o : selection) {
			if (o.isGroup() || o.isChartType() || isPicture(o) || o.getShapeByPointer() == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canMakeTemplate() {
		return selection.length > 0 && !isInkMark() && !isAnimationPath();
	}

	@Override
	public boolean canAlignment() {
		return selection.length > 1 || oneCanAlignment();
	}

	/** One object aligns against its page, unless it stands in the text flow. */
	@Override
	public boolean oneCanAlignment() {
		return selection.length > 0 && !isWPEmbedLayout() && !isLocked();
	}

	@Override
	public boolean canHVAlign() {
		return canAlignment() && !isInText();
	}

	@Override
	public boolean canFitCANVAS() {
		return hasCanvas() && selection.length == 1;
	}

	@Override
	public boolean canClipPicture() {
		return selectPicCount() == 1 && selection.length == 1;
	}

	@Override
	public boolean canTransparent() {
		for (ISolidObject o : selection) {
			if (isPicture(o)) {
				return true;
			}
		}
		return false;
	}

	/** Reroutes a connector attached at both ends. */
	@Override
	public boolean canReorderConnector() {
		return selection.length == 1 && isConnector();
	}

	@Override
	public boolean canInsertAbsorbPoint() {
		ISolidObject o = first();
		return selection.length == 1 && !isConnector() && o.getShapeByPointer() != null;
	}

	/** The view draws the connection points of the shapes. */
	@Override
	public boolean isShowAbsorb() {
		ShapeView view = view();
		return view != null && view.isDrawAbsorb();
	}

	/**
	 * What the alignment refers to: 0 the selected objects, 1 the page (slide), 2 the group,
	 * 3 the organization chart; -1 with nothing selected.
	 */
	@Override
	public int getRelativeToIndex() {
		if (relativeToIndex >= 0 || selection.length == 0) {
			return relativeToIndex;
		}
		return isInOrgnization() ? 3 : isInGroup() ? 2 : selection.length > 1 ? 0 : 1;
	}

	@Override
	public boolean getCanRelativeTo(int index) {
		switch (index) {
			case 0:
				return selection.length > 1;
			case 1:
				return selection.length > 0;
			case 2:
				return isInGroup();
			case 3:
				return isInOrgnization();
			default:
				return false;
		}
	}

	// ------------------------------------------------------------ formats

	@Override
	public int getTextDirection() {
		ISolidObject o = first();
		return o == null ? -1 : o.getDirection();
	}

	/** Picture colour mode: 0 automatic, 1 gray. */
	@Override
	public int getPictureMode() {
		ISolidObject o = first();
		return o != null && isPicture(o) && o.getGrayFlag() ? 1 : 0;
	}

	/** Each set bit disables one picture action (1, 2, 4, 8): all off without one picture. */
	@Override
	public int getPictureEnabledValue() {
		return selectPicCount() == 1 ? 0 : 15;
	}

	/** Word art text set vertically. */
	@Override
	public boolean isWordartVertical() {
		ISolidObject o = first();
		return o != null && getWordartStyle() >= 0 && o.getDirection() != 0;
	}

	/** Word art letters of one height: the word art style's own text shape. */
	@Override
	public boolean isWordartHomoHeight() {
		ISolidObject o = first();
		return o != null && getWordartStyle() >= 0 && o.getShapeStyleType() != 0;
	}

	@Override
	public int getWordartAlignType() {
		return wordartAlignType;
	}

	@Override
	public int getWordartPitchType() {
		return wordartPitchType;
	}

	@Override
	public boolean isShowMajorTick(boolean horizontal) {
		return hasFuncCoordinates();
	}

	@Override
	public boolean isShowLabel(boolean horizontal) {
		return hasFuncCoordinates();
	}

	@Override
	public boolean isShadowOn() {
		return getShadowCount() > 0;
	}

	@Override
	public int getShadowType() {
		return shadowTypeIndex;
	}

	/** How many selected objects have a shadow; -1 when none can. */
	@Override
	public int getShadowCount() {
		if (selection.length == 0) {
			return -1;
		}
		int count = 0;
		for (ISolidObject o : selection) {
			if (o.getShadowAttLib() > 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Color getShadowColor() {
		return shadowColor;
	}

	@Override
	public boolean isSemiTransparent() {
		return shadowSemiTransparent;
	}

	@Override
	public int getXOff() {
		return shadowXOff;
	}

	@Override
	public int getYOff() {
		return shadowYOff;
	}

	@Override
	public boolean isShow3DOn() {
		for (ISolidObject o : selection) {
			if (o.getThreeDAttLib() > 0) {
				return true;
			}
		}
		return threeDType != NO_3D;
	}

	/** Each set bit disables one 3-D action (1, 2, 4, 8): all off without 3-D. */
	@Override
	public int get3DEnabledValue() {
		return isShow3DOn() ? 0 : 15;
	}

	@Override
	public void set3DSideColor(Color color) {
		threeDSideColor = color;
	}
}
