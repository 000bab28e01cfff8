package emo.interfaces.graphics;

import doc.edit.ShapeEditor;
import app.shape.edit.ShapeToolbarState;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import emo.system.ActionManager;
import emo.system.AppContext2;

public class IAutoShapeManager {

	public boolean hasTextBox;

	public boolean groupObject;

	public int selectAutoShape = -1;

	public int selectTextArt = -1;

	public int selectChart = -1;

	public int selectPicture = -1;

	public int selectSlide = -1;

	public int selectLinkedChart = -1;

	public int selectOLEObject = -1;

	public int selectSize;

	public IToolbarInfo objectInfo;

	public int totleSelect;

	private int totleSelectIndex = -1;

	private int MASK_AUTOSHAPE = 32;

	private AppContext2 mainControl;

	private void _changeStateOneSelection() {
		ActionManager actionManager = mainControl.getActionManager();
		actionManager.setEnabledState(346,	MASK_AUTOSHAPE);
		check(347, (groupObject || this.objectInfo.isInGroup()) && this.objectInfo.canUnGroup());

		boolean setFlag;

		setFlag = this.objectInfo.isSheetChart() || this.objectInfo.isWPEmbedLayout();

		boolean inputFalg = false;
		IShapeMediator shapeMediator = mainControl.getShapeMediator();
		// When a chart editor has a fill mode of -1 or more, its preview mediator replaces the
		// main mediator, so "objects" comes from the chart being edited. Code further down that
		// needs the document selection uses mainMediator instead.
		ShapeEditor editor = ChartUtils.getSelectedChart(mainControl);
		if (editor!=null && editor.getFillMode()>=-1)
			shapeMediator = editor.getPreviewMediator();
		ISolidObject[] objects = shapeMediator!=null ? shapeMediator.getModel().getCurrentObjects() : null;
		// inputFalg starts true only for exactly one selected object. With zero or several, or a
		// null mediator, it stays false unless the fill-mode check below sets it.
		if (objects != null && objects.length == 1) {
			inputFalg = true;
			if (mainControl.mode == 0 && objects[0].getObjectType() == 17)
				inputFalg = false;
			// When a group-like shape itself is selected and any of its children is also selected,
			// the child selection counts instead, so inputFalg is cleared. The cast to GroupShape
			// assumes both GroupShape2 and JalsaLioShape extend it.
			if(objects[0] instanceof GroupShape2 || objects[0] instanceof JalsaLioShape){
				ISolidObject obs[] =((GroupShape)objects[0]).getObjects();
				for(int i=0; i<obs.length; i++){
					if(obs[i].isSelected()){
						inputFalg=false;
						break;
					}
				}
			}
		}

		// A fill mode above 0 forces inputFalg true no matter what the selection check found.
		if (editor!=null && editor.getFillMode()>0)
			inputFalg = true;

		// 349 is enabled (~MASK_AUTOSHAPE) only when neither setFlag nor inputFalg holds.
		actionManager.setEnabledState(349, !setFlag && !inputFalg ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		actionManager.setEnabled(350, (!this.objectInfo.isInCANVAS()
				|| this.objectInfo.getObjectsFlag(0) && !this.objectInfo.isInGroup())
				&& !this.objectInfo.isWPEmbedLayout());

		actionManager.setEnabledState(351,
				setFlag || (this.objectInfo.canAutoFormatOrgnization() & 2) != 0 && this.objectInfo.getFormatOrgnizationType() != -1
						? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		// In mode 1 with a single object, this overrides the 349 state set above, so the line must
		// stay after it.
		if (mainControl.mode == 1 && objects != null && objects.length == 1) {
			actionManager.setEnabledState(349,
					this.objectInfo.isEmbedPicture() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		}

		actionManager.setEnabledState(798, ((this.objectInfo.isSheetChart() || (editor != null) && (editor.getFillMode()!=0)) || !this.objectInfo.canChangeSize()) ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

		boolean flag_Volume_Image = selectPicture != -1 && (selectSize == 1);
		actionManager.setEnabledState(801, flag_Volume_Image ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(801, flag_Volume_Image ? 0xfffffffe : 1);

		int shape_relative = this.objectInfo.getRelativeToIndex();
		// In mode 2, relative index 1 always selects 680. Indices 2 and 3 select it only when the
		// cached index is set, which needs objectInfo to be a ShapeToolbarState. Other modes leave
		// the flag as it was.
		if (mainControl.mode == 2) {
			actionManager.setEnabledState(1094, MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(1094, false);
			if (shape_relative == 1){
				actionManager.setSelectedFlag(680, true);
			}else if (shape_relative == 2 || shape_relative == 3){
				ShapeToolbarState objectInfo = (ShapeToolbarState)this.objectInfo;
				actionManager.setSelectedFlag(680, objectInfo.getCachedIndex()!=-1);
			}
		}
		actionManager.setState(680, shape_relative);
		actionManager.setEnabledState(680,
				this.objectInfo.getCanRelativeTo(shape_relative) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(352, this.objectInfo.oneCanAlignment() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		actionManager.setEnabledState(679,
				this.objectInfo.canHVAlign() && ((shape_relative != 3) || ((this.objectInfo.canAutoFormatOrgnization() & 2) == 0))
						? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		actionManager.setSelectedFlag(353, ObjectRenderUtil.hasFlag2(mainControl));

		check(353, this.objectInfo.canRotate() && this.objectInfo.isEmbedObject());
		check(355, this.objectInfo.canRotate());
		check(354, this.objectInfo.canRotate() && this.objectInfo.canRotateInSdt());
		check(783, this.objectInfo.canRotate() || this.objectInfo.isInCANVAS());
		actionManager.setEnabledState(289,
				this.objectInfo.canReorderConnector() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		// the main mediator, not the chart editor's preview mediator chosen above
		IShapeMediator mainMediator = mainControl.getShapeMediator();
		// selectAutoShape packs two values: the high bits (>> 8) give a category, the low byte (&
		// 0xff) a subtype. For example 0x1403 gives autoType 20 and subtype 3. -1 means nothing is
		// selected, and -1 >> 8 stays -1.
		int autoType = selectAutoShape >> 8;
		actionManager.setEnabledState(356,
				!groupObject && selectAutoShape != -1 && (autoType == 0||autoType==20) && objectInfo.canLineEdit() && !this.objectInfo.isInGroup() && !mainControl.isReadOnly() ? ~MASK_AUTOSHAPE
						: MASK_AUTOSHAPE);
		if(mainMediator.getView()!=null){
			actionManager.setSelectedFlag(356, mainMediator.getView().isLineEdit());
		}
		boolean shapeCell = this.objectInfo.canFill();
		// 357 and 358 are disabled when no selection-type bit in 0x2485 is set and either no
		// autoshape is selected or the shape cannot be filled. Otherwise each is decided
		// separately below.
		if ((totleSelect & 0x2485) == 0 && (selectAutoShape == -1 || !shapeCell)) {
			actionManager.setEnabledState(357, MASK_AUTOSHAPE);
			actionManager.setEnabledState(358, MASK_AUTOSHAPE);
			setSelectedShape(-1);
		} else {
			if (mainControl.mode != 1 && mainControl.mode != 0 && !groupObject
					&& (!this.objectInfo.isInOrgnization() || (selectAutoShape != -1))) {
				actionManager.setEnabledState(358, ~MASK_AUTOSHAPE);
			} else {
				actionManager.setEnabledState(358, MASK_AUTOSHAPE);
			}

			if (this.objectInfo.isInOrgnization() && this.objectInfo.getObjectsFlag(0)) {
				actionManager.setEnabledState(357, MASK_AUTOSHAPE);
			} else if (groupObject){
				// Only the first selected object is inspected, and it is cast to GroupShape. This
				// assumes groupObject implies the selected object is a group.
				ISolidObject obs[] =((GroupShape)objectInfo.getShapeMediator().getSelectedObjects()[0]).getObjects();
				boolean isJalsaLio=true;
				for(int i=0; i<obs.length; i++){
					if(!obs[i].isJalsaLio()){
						isJalsaLio=false;
						break;
					}
				}
				// Bit 0x40 of totleSelect forces the JalsaLio result, so 357 stays disabled even
				// when the group's children are not all JalsaLio.
				if((totleSelect & 0x40)!=0){
					isJalsaLio = true;
				}
				actionManager.setEnabledState(357, isJalsaLio ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			}else {
				actionManager.setEnabledState(357, ~MASK_AUTOSHAPE);
			}
			setSelectedShape(totleSelectIndex);
		}
		// This runs after the branch above and can re-enable 357 and 358 that the branch disabled.
		if (!this.objectInfo.hasOrgElement() && (totleSelect & 0x40) != 0
				&& this.objectInfo.canClipPicture() && !this.objectInfo.isInGroup()) {
			actionManager.setEnabledState(357, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(358, ~MASK_AUTOSHAPE);
		}

		actionManager.setEnabledState(359, this.objectInfo.canSetDefaultShape() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		boolean beConnect = this.objectInfo.isShowAbsorb();
		actionManager.setEnabledState(691, beConnect ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(690,
				beConnect && this.objectInfo.canInsertAbsorbPoint() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		int autoShapeType = selectAutoShape & 0xff;
		if (((!hasTextBox && (selectAutoShape == -1 || this.objectInfo.isConnector())
				&& selectChart == -1
				&& (selectLinkedChart == -1 || (autoType >= 0 && autoType <= 1 && (autoType != 0 || autoShapeType <= 2 || autoShapeType >= 6)))
				&& (totleSelect & 0x9deb7ec) == 0)
				|| this.objectInfo.isInkMark() || (selectChart != -1 && !this.objectInfo.isChartEdit()) || !this.objectInfo.canFill() || this.objectInfo.isEseal() || this.objectInfo.isStraightLine() || this.objectInfo.isConnectCallout() || this.objectInfo.isWpComment())
				&& (selectChart == -1 || mainMediator.isObjectSelect() || this.objectInfo.isInGroup()) && selectSlide == -1 ) {
			actionManager.setEnabledState(320, MASK_AUTOSHAPE);
			actionManager.setEnabledState(1132, MASK_AUTOSHAPE);
			actionManager.setEnabledState(1096, MASK_AUTOSHAPE);
			actionManager.setEnabledState(832, this.objectInfo.isInkMark() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(320, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(1132, this.objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			actionManager.setEnabledState(1096, this.objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		}

		if ( ( ( (totleSelect & 0xbdfbfce) != 0 && !this.objectInfo.isShow3DOn() ) ||
				(selectAutoShape != -1  && (autoType == 0||autoType == 1||autoType==20)) || this.objectInfo.isInkMark()) && !this.objectInfo.isSheetChart() && !this.objectInfo.isWpComment() && !((ShapeToolbarState) this.objectInfo).hasChartObject()) {
			actionManager.setEnabledState(366, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(367, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(368, this.objectInfo.isInkMark() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(366, this.objectInfo.canLine() && !this.objectInfo.isEseal() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			actionManager.setEnabledState(367, MASK_AUTOSHAPE);
			actionManager.setEnabledState(368, MASK_AUTOSHAPE);
		}

		check(369, this.objectInfo.isArrowEnabled());

		check(1152, this.objectInfo.canMergeShape());

		// The 3D controls are skipped while previewing or printing, so they keep their earlier
		// state.
		if (!mainControl.previewing && !mainControl.printing) {
			boolean flag = this.objectInfo.canMake3D();
			int nValue = this.objectInfo.get3DEnabledValue();
			actionManager.setSelectedFlag(430, this.objectInfo.isShow3DOn());
			check(430,flag);
			// Each bit of get3DEnabledValue, when set, disables one of 434, 433, 431 and 432 (bits
			// 1, 2, 4, 8 in that order).
			check(434,flag && (nValue & 1)==0);
			check(433,flag && (nValue & 2)==0);
			check(431,flag && (nValue & 4)==0);
			check(432,flag && (nValue & 8)==0);

			check(438,flag);
			check(439,flag);

			check(441,flag);

			check(440,flag);


			check(442,flag && objectInfo.get3DType() != 3 && objectInfo.get3DStuffType() !=0);
			check(435,flag);
			check(436,flag);
			check(437,flag);
			actionManager.setSelectedIndex(441, objectInfo.get3DStuffType());

		}

		// A shadow count of -1 means shadows do not apply. The shadow toggle is then cleared as
		// well as disabled.
		if (objectInfo.getShadowCount() != -1) {
			actionManager.setEnabledState(427, ~MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(427, objectInfo.isShadowOn());
			actionManager.setEnabledState(428,	~MASK_AUTOSHAPE);
			actionManager.setEnabledState(429,	~MASK_AUTOSHAPE);
		} else {
			actionManager.setSelectedFlag(427, false);
			actionManager.setEnabledState(427,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(428,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(429,	MASK_AUTOSHAPE);
		}

		if (this.objectInfo.isInCANVAS()) {
			actionManager.setEnabledState(523,	this.objectInfo.canFitCANVAS() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			actionManager.setEnabledState(524,	~MASK_AUTOSHAPE);
			actionManager.setEnabledState(525,	~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(523,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(524,	MASK_AUTOSHAPE);
			actionManager.setEnabledState(525,	MASK_AUTOSHAPE);
		}
		actionManager.setSelectedFlag(525, ObjectRenderUtil.getEnabledFlag());

		if ((mainControl.mode != 1) && ((this.objectInfo.isSheetChart()) || (selectChart != -1 && !groupObject && !this.objectInfo.isInGroup())
				|| this.objectInfo.isChartShapeSelected())) {
			actionManager.setEnabledState(344, MASK_AUTOSHAPE);
			actionManager.setEnabledState(345, MASK_AUTOSHAPE);
			actionManager.setEnabledState(343, MASK_AUTOSHAPE);
			actionManager.setEnabledState(924, MASK_AUTOSHAPE);
			actionManager.setEnabledState(925, MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(344, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(345, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(343, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(924, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(925, ~MASK_AUTOSHAPE);
		}

		boolean flag_Picture = (selectPicture != -1) || (selectOLEObject != -1) || this.objectInfo.isPicOb();

		int nPicEnable = this.objectInfo.getPictureEnabledValue();

		// The picture-enable bits work like the 3D ones: a set bit disables the matching control
		// among 380 to 383.
		check(380,flag_Picture && (nPicEnable & 1)==0);
		check(381,flag_Picture && (nPicEnable & 2)==0);
		check(382,flag_Picture && (nPicEnable & 4)==0);
		check(383,flag_Picture && (nPicEnable & 8)==0);

		check(379,flag_Picture);
		check(386,flag_Picture && this.objectInfo.canTransparent());
		check(387,flag_Picture);


		if(this.objectInfo.getShapeMediator() != null && this.objectInfo.getShapeMediator().getView() != null){
			boolean  flag = this.objectInfo.getShapeMediator().getView().isPictureClip();
			actionManager.setSelectedFlag(384, flag);
			actionManager.setProperty(384,8,0,flag);
		}
		actionManager.setEnabledState(384 ,  this.objectInfo.canClipPicture() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);



		int count = this.objectInfo.selectPicCount();
		// The 966 to 969 states are changed only when exactly one picture is selected. For any
		// other count they keep whatever state they already had.
		if (count == 1) {
			actionManager.setEnabledState(966, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(967, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(968, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(969, ~MASK_AUTOSHAPE);
		}
		setTextArt(selectTextArt);


		if (selectTextArt != -1) {
			actionManager.setEnabledState(416, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(417, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(418, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(419, ~MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(419, this.objectInfo.isWordartHomoHeight());
			actionManager.setEnabledState(420,this.objectInfo.isInGroup() ? MASK_AUTOSHAPE:~MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(420, this.objectInfo.isWordartVertical());
			actionManager.setEnabledState(421, ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(422, ~MASK_AUTOSHAPE);
		} else {
			actionManager.setEnabledState(416, MASK_AUTOSHAPE);
			actionManager.setEnabledState(417, MASK_AUTOSHAPE);
			actionManager.setEnabledState(418, MASK_AUTOSHAPE);
			actionManager.setEnabledState(419, MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(419, false);
			actionManager.setEnabledState(420, MASK_AUTOSHAPE);
			actionManager.setSelectedFlag(420, false);
			actionManager.setEnabledState(421, MASK_AUTOSHAPE);
			actionManager.setEnabledState(422, MASK_AUTOSHAPE);
		}


		actionManager.setEnabledState(667,	this.objectInfo.canInsertOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		boolean canAdLv = this.objectInfo.canInsertUnderOrAsst();
		actionManager.setEnabledState(677,
				!this.objectInfo.canInsertBoss() && !canAdLv ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
		actionManager.setEnabledState(668, canAdLv ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(669, this.objectInfo.canInsertColleague() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(670, canAdLv ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(671, this.objectInfo.canFormatOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setSelectedFlag(671, false);
		int nLayout = this.objectInfo.getFormatOrgnizationType();
		// Layout indexes start at 0, while the selection index is shifted by one. For example,
		// layout 0 selects index 1. A negative layout leaves the index unchanged.
		if (nLayout >= 0)
			actionManager.setSelectedIndex(671, nLayout + 1);
		int nAuto = this.objectInfo.canAutoFormatOrgnization();
		// Bit 1 of canAutoFormatOrgnization enables 672, and bit 2 sets its selected flag. Bit 2
		// is also used for 351 and 679 above.
		actionManager.setEnabledState(672, (nAuto & 1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setSelectedFlag(672, (nAuto & 2) != 0);
		boolean canNumber = this.objectInfo.canSelectLevelOrFiliation();
		actionManager.setEnabledState(673, canNumber ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(674, canNumber ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		int nSelect = this.objectInfo.canSelectAllAssistantAndConnect();
		actionManager.setEnabledState(675,  (nSelect&1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		actionManager.setEnabledState(676, (nSelect&2)!=0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		dealRibbonObjectState();

		if(this.objectInfo.hasFuncCoordinates()){
			actionManager.setEnabledState(545, this.objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(546, this.objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			actionManager.setEnabledState(547, this.objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
			actionManager.setSelectedState(545, 0, this.objectInfo.isShowMajorTick(true));
			actionManager.setSelectedState(545, 1, this.objectInfo.isShowMajorTick(false));
			actionManager.setSelectedState(546, 0, this.objectInfo.isShowLabel(true));
			actionManager.setSelectedState(546, 1, this.objectInfo.isShowLabel(false));
		}else{
			resetFuncCoordinates();
		}
		updateJalsaLioToolState();
	}

	/**
	 * Updates the ribbon's shadow, 3D and picture-mode selections for the current selection.
	 */
	private void dealRibbonObjectState(){
		if(mainControl.ribbonEnabled){
			ActionManager actionManager = mainControl.getActionManager();
			setShadowState();
			// With nothing selected (selectSize 0) the shadow and 3D types are treated as -1, so
			// only the reset index 100 stays selected.
			int shadowType = selectSize>0 ? this.objectInfo.getShadowType() : -1;
			actionManager.setSelectedIndex(370,100);
			actionManager.setSelectedIndex(372,100);
			actionManager.setSelectedIndex(371,100);
			// The null checks on objectInfo here do not protect the isShadowOn call in the next
			// condition, which reads objectInfo without a check.
			int xOff = objectInfo==null ? 0 : this.objectInfo.getXOff() ;
			int yOff = objectInfo==null ? 0 : this.objectInfo.getYOff() ;

			// Selection index 100 is first written to 370, 371 and 372 as a reset. Then only the
			// one combo that owns this shadow type gets the real value: for example type 12 goes
			// to 372 and type 7 to 370. Shadows with an offset other than zero get no selection.
			// When shadow is off, type 20 still goes to 371.
			if((objectInfo.isShadowOn() && shadowType != -1) && (xOff==0&&yOff==0)){
				if (shadowType== 0 || shadowType==1 || shadowType==4 || shadowType==5 ||  shadowType== 13){
					actionManager.setSelectedIndex(371, shadowType);
				}else if(shadowType==12 || shadowType==16 || shadowType==17){
					actionManager.setSelectedIndex(372, shadowType);
				}else if((shadowType ==2 ) || (shadowType ==3) || (shadowType>=6 && shadowType<=11) || shadowType==14 || shadowType== 15 || shadowType== 18 || shadowType== 19){
					actionManager.setSelectedIndex(370, shadowType);
				}
			}else if(shadowType==20){
				actionManager.setSelectedIndex(371, shadowType);
			}


			set3DState();
			int type3D = selectSize >0 ? this.objectInfo.get3DType() :-1;
			actionManager.setSelectedIndex(374,100);
			if(type3D != -1){
				actionManager.setSelectedIndex(374,type3D);
			}
			actionManager.setSelectedIndex(379,this.objectInfo.getPictureMode());
		}
	}


}
