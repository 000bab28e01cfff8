package emo.interfaces.graphics;

import game.commonkit.ObjectRenderUtil;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.comment2.CommentManager;
import app.comment2.JalsaLioTextDialog;
import app.shape.edit.ShapeToolbarState;
import doc.edit.ToolbarListener;

/**
 * 插入自选图形/艺术字工具栏
 */
public class IAutoShapeManager {

	public int selectAutoShape = -1;
	public int selectTextArt = -1;
	public int selectControl = -1;
	public int selectChart = -1;
	public int selectPicture = -1;
	public int selectPlaceHolder = -1;
	public int selectSlide = -1;
	public int selectLinkedChart = -1;
	public int selectSeal = -1;
	public int selectOLEObject = -1;
	public int  selectDocField = -1;
	public boolean hasTextBox;
	public boolean groupObject;

	public IToolbarInfo objectInfo;

	/**
	 * Bit set of selected object kinds; tests below mask it with fixed bit patterns such as
	 * 0x400405, 1 << 6, 1 << 8, 1 << 16 and 1 << 20.
	 */
	public int totleSelect;
	private int totleSelectIndex = -1;
	private AppContext2 mainControl;

	/**
	 * Bit 5 (value 32). Passing this mask to setEnabledState marks an action disabled; passing its
	 * complement ~MASK_AUTOSHAPE marks it enabled, which is why conditions read "ok ?
	 * ~MASK_AUTOSHAPE : MASK_AUTOSHAPE".
	 */
	private int MASK_AUTOSHAPE = 0x00000020;

	/**
	 * 图表交互处
	 */
	public ToolbarListener chartInfo;

	/**
	 * Recomputes every drawing-related action's enabled and selected state for a multi-object
	 * selection. Needs mainControl and objectInfo set; both are dereferenced without null checks.
	 */
	private void _changeStateMultiSelection() {
		ActionManager action = mainControl.getActionManager();
		int mode = mainControl.appMode;
		{
			// Mode 1 and the other modes use different grouping rules; check(346, ...) receives
			// one combined result either way.
			if (mode == 1) {
				boolean canGroup = selectControl == -1 && selectSeal == -1 && objectInfo.canGroupInWP()
						&& !objectInfo.isInGroup() && objectInfo.canGroup() && !objectInfo.hasOrgElement()
						&& !objectInfo.hasActiveXObject();
				if (canGroup) {
					// Clears the sign bit and bit 20 before testing, so a doc field blocks
					// grouping only when some other kind of object (a bit other than 20) is also
					// selected.
					if (selectDocField != -1 && (totleSelect & 0x7fffffff & ~(1 << 20)) != 0) {
						canGroup = false;
					}
				}
				check(346, canGroup);
			} else {
				boolean notDoc = selectPlaceHolder == -1 && selectSlide == -1 && selectSeal == -1
						&& !objectInfo.isInGroup() && objectInfo.canGroup() && !objectInfo.hasOrgElement()
						&& (mode != 2 || selectControl == -1) && !objectInfo.hasPGFreeTable() && !objectInfo.isChart()
						&& !objectInfo.isSelectInPictureClip() && !objectInfo.hasActiveXObject()
						&& !objectInfo.hasHolder();
				check(346, notDoc);
			}
		}

		{
			// Ungroup applies when the selection is a group or sits inside one, but never while
			// editing text.
			boolean group = (groupObject || objectInfo.isInGroup()) && !objectInfo.isInText();
			check(347, group);

			boolean notInText = !objectInfo.isInText();
			// Ternary results of the form "x ? false : true" below are inverted flags: true means
			// the action gets disabled.
			action.setEnabledState(349, notInText ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			boolean notInCanvas = objectInfo.isInCANVAS() ? false : true;
			action.setEnabled3(350, notInCanvas);

			boolean organization = !objectInfo.isInText()
					&& (objectInfo.getObjectsFlag(2) || (objectInfo.canAutoFormatOrgnization() & 2) == 0) ? false
							: true;
			action.setEnabledState(351, organization ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

			boolean setSize = objectInfo.canChangeSize() ? false : true;

			// While size is frozen or locked, action 798 keeps whatever state it had before.
			boolean notPageBody = mainControl.freezeSizeState || mainControl.lockSizeState;

			if (!notPageBody)
				action.setEnabledState(798, setSize ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

			action.setEnabledState(801, MASK_AUTOSHAPE);
			if (objectInfo.selectPicCount() > 1) {
				action.setEnabledState(966, MASK_AUTOSHAPE);
				action.setEnabledState(967, MASK_AUTOSHAPE);
				action.setEnabledState(968, MASK_AUTOSHAPE);
				action.setEnabledState(969, MASK_AUTOSHAPE);
			} else {
				action.setEnabledState(966, ~MASK_AUTOSHAPE);
				action.setEnabledState(967, ~MASK_AUTOSHAPE);
				action.setEnabledState(968, ~MASK_AUTOSHAPE);
				action.setEnabledState(969, ~MASK_AUTOSHAPE);
			}
			int index = objectInfo.getRelativeToIndex();
			// Only mode 2 recomputes the relative-to selection. A cached index of 0 forces index
			// to 1, so the state set after this block reflects that override. The casts assume
			// objectInfo is a ShapeToolbarState in this mode and throw ClassCastException
			// otherwise.
			if (mainControl.appMode == 2) {
				boolean relObject = index != 2
						&& index != 3
						&& !objectInfo.isInGroup() ? false : true;
				action.setEnabledState(1094,
						relObject ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
				if (index == 1
						|| ((ShapeToolbarState) objectInfo).getCachedIndex() == 0) {
					action.setSelectedFlag(680, true);
					action.setSelectedFlag(1094, false);
					index = 1;
				} else if (index == 0) {
					action.setSelectedFlag(680, false);
					action.setSelectedFlag(1094, true);
				} else if (index == 2
						|| index == 3) {
					action.setSelectedFlag(680,
							((ShapeToolbarState) objectInfo).getCachedIndex() != -1 ? true : false);
					action.setSelectedFlag(1094, false);
				}
			}

			// Runs in every mode; outside mode 2 the raw getRelativeToIndex value is stored
			// unchanged.
			action.setState(680, index);

			action.setEnabledState(680,
					objectInfo.getCanRelativeTo(index) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			boolean erAlign = objectInfo.isSelectedInSamePage() ? true : false;
			boolean withoutFT = objectInfo.isSelectObjectInFreeTable() ? true : false;

			int alignFlag = objectInfo.canAlignment() && erAlign && !withoutFT && (objectInfo.getObjectsFlag(2)
					|| (objectInfo.canAutoFormatOrgnization() & 2) == 0) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
			action.setEnabledState(352, alignFlag);

			// Reads the state of 352 set just above, so the two steps must stay in this order.
			int alignV = (action.isEnabled3(352) && objectInfo.canHVAlign()
					&& erAlign && !withoutFT && (index != 3
							|| (objectInfo.canAutoFormatOrgnization() & 2) == 0)) ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
			action.setEnabledState(679, alignV);

			boolean align2 = ObjectRenderUtil.getSelectedFlag(mainControl);
			action.setSelectedFlag(353, align2);

			// align2 is reused here: it first holds the selected flag for 353, then the rotate
			// capability.
			align2 = objectInfo.canRotate() && !objectInfo.isInText();
			boolean align3 = align2 && objectInfo.isEmbedObject();
			check(353, align3);
			check(354, align2);
			check(355, align2);
			check(783, align2);
			{
				// {{ 连接线样式
				action.setEnabledState(289,
						objectInfo.canReorderConnector() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			}
			{
				action.setEnabledState(356, MASK_AUTOSHAPE);
			}

			int containSArt = mainControl.getAutoShapeManager().objectInfo.getContainJalsaLioType();
			// Values above 1000 carry a 1100 offset, so 1102 becomes 2; the checks below compare
			// the reduced value against 1.
			if (containSArt > 1000) {
				containSArt -= 1100;
			}

			int type2 = selectAutoShape;
			// The major kind is the high part of selectAutoShape, for example 0x0105 >> 8 = 1.
			// Type 3 and "no shape" (-1 >> 8 = -1) both end up outside majors 0, 1 and 20.
			int major = type2 != 3 ? (type2 >> 8) : -1;
			int selectSArt;
			if (((totleSelect & 0x400405) != 0) || (selectAutoShape != -1
					&& major != 0 && major != 1 && major != 20)) {

				if (mode == 2 && !objectInfo.hasOrgElement() && containSArt < 1)
					action.setEnabledState(358, ~MASK_AUTOSHAPE);
				else
					action.setEnabledState(358, MASK_AUTOSHAPE);

				if (containSArt > 1)
					action.setEnabledState(357, MASK_AUTOSHAPE);
				else
					action.setEnabledState(357, ~MASK_AUTOSHAPE);

				selectSArt = totleSelectIndex;

				// Applies totleSelectIndex as the chosen shape; the else branch passes -1 to clear
				// it.
				setSelectedShape(selectSArt);

				// Selection bits 6 and 8 disable 357 and 358 again, overriding the containSArt
				// result above unless an org element is present.
				if (!objectInfo.hasOrgElement() && ((totleSelect & (1 << 6)) != 0 || (totleSelect & (1 << 8)) != 0)) {
					action.setEnabledState(357, MASK_AUTOSHAPE);
					action.setEnabledState(358, MASK_AUTOSHAPE);
				}

			} else {
				if (!objectInfo.isSelectInPictureClip()) {
					action.setEnabledState(357, MASK_AUTOSHAPE);
					action.setEnabledState(358, MASK_AUTOSHAPE);
				}
				setSelectedShape(-1);

			}

			action.setEnabledState(359, objectInfo.canSetDefaultShape() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			int traceAbsorb = objectInfo.isShowAbsorb() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
			action.setEnabledState(691, traceAbsorb);

			int traceAddIn = MASK_AUTOSHAPE;
			action.setEnabledState(690, traceAddIn);

			int autoShape = selectAutoShape & 0xff;

			// canChart is reused below as a general flag, first for 3D and then for picture state.
			// Here a linked chart with major 0 is allowed only for shape low-byte values up to 2
			// or from 6 upward.
			boolean canChart = !hasTextBox && (selectAutoShape == -1
					|| objectInfo.isConnector()) && selectChart == -1
					&& (selectLinkedChart == -1
							|| (major >= 0 && major <= 1
									&& (major != 0 || autoShape <= 2 || autoShape >= 6)))
					&& (totleSelect & 0x9deb7cc) == 0;

			boolean notEfix = !objectInfo.canFill() || objectInfo.isEseal() || objectInfo.isInkMark()
					|| objectInfo.isStraightLine() || objectInfo.isConnectCallout() || objectInfo.isAllPGFreeTable()
					|| objectInfo.isAllPGFreeTableAndChart();

			// Fill and style actions stay disabled when the selection can't take a fill. The
			// ink-mark action 832 remains available only in that case.
			if (canChart || notEfix) {
				action.setEnabledState(320, MASK_AUTOSHAPE);
				action.setEnabledState(1132, MASK_AUTOSHAPE);
				action.setEnabledState(1096, MASK_AUTOSHAPE);

				int mark = objectInfo.isInkMark()? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE;
				action.setEnabledState(832, mark);
			} else {
				action.setEnabledState(320, ~MASK_AUTOSHAPE);

				int stype = (objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
				action.setEnabledState(1132, stype);
				action.setEnabledState(1096, objectInfo.canShapeStyle() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
				
			}

			// When true, line style and dash actions are enabled. Otherwise only 366 can be
			// enabled, and only for line-capable non-seal objects.
			boolean arrString = (((totleSelect & 0xb5ebfce) != 0
					&& !objectInfo.isEmbedPicture())
					|| (selectAutoShape != -1 && (major == 0
							|| major == 1 || major == 20))
					|| ((totleSelect & (1 << 16)) != 0)) && !objectInfo.isShow3DOn() && !objectInfo.isAllPGFreeTable()
					&& !objectInfo.isAllPGFreeTableAndChart();

			if (arrString) {
				action.setEnabledState(366, ~MASK_AUTOSHAPE);
				action.setEnabledState(367, ~MASK_AUTOSHAPE);
				action.setEnabledState(368,
						objectInfo.canLineDashed() || objectInfo.isEseal() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			} else {
				int backWard = objectInfo.canLine() && !objectInfo.isEseal() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;
				action.setEnabledState(366, backWard);

				action.setEnabledState(367, MASK_AUTOSHAPE);

				int forward = MASK_AUTOSHAPE;
				action.setEnabledState(368,forward);
			}

			check(369, objectInfo.isArrowEnabled());
			check(1152, objectInfo.canMergeShape());

			canChart = (objectInfo.canMake3D() && !objectInfo.isAllPGFreeTable());

			int type = objectInfo.get3DEnabledValue();

			action.setSelectedFlag(430, objectInfo.isShow3DOn());
			check(430, canChart);
			// Bits 1, 2, 4 and 8 of the 3D value each disable one 3D action; a set bit means that
			// action is off.
			check(434, canChart && (type & 1) == 0);
			check(433, canChart && (type & 2) == 0);
			check(431, canChart && (type & 4) == 0);
			check(432, canChart && (type & 8) == 0);

			check(438, canChart);
			check(440, canChart);
			check(439, canChart);
			check(441, canChart);

			check(442, canChart
					&& (objectInfo.get3DType() != 3 && objectInfo.get3DStuffType() != 0));

			check(435, canChart);
			check(436, canChart);
			check(437, canChart);


			action.setSelectedIndex(441, objectInfo.get3DStuffType());

			// A shadow count of -1 means the selection has no shadow support, so the shadow flag
			// is cleared along with disabling the actions.
			if (objectInfo.getShadowCount() != -1) {
				action.setEnabledState(427, ~MASK_AUTOSHAPE);
				action.setSelectedFlag(427, objectInfo.isShadowOn());
				action.setEnabledState(428, ~MASK_AUTOSHAPE);
				action.setEnabledState(429, ~MASK_AUTOSHAPE);
			} else {
				action.setSelectedFlag(427, false);
				action.setEnabledState(427, MASK_AUTOSHAPE);
				action.setEnabledState(428, MASK_AUTOSHAPE);
				action.setEnabledState(429, MASK_AUTOSHAPE);
			}

			if (objectInfo.isInCANVAS()) {
				int canvasZoom = objectInfo.canFitCANVAS() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE;

				action.setEnabledState(523, canvasZoom);
				action.setEnabledState(524, ~MASK_AUTOSHAPE);
				action.setEnabledState(525, ~MASK_AUTOSHAPE);
			} else {
				action.setEnabledState(523, MASK_AUTOSHAPE);
				action.setEnabledState(524, MASK_AUTOSHAPE);
				action.setEnabledState(525, MASK_AUTOSHAPE);
			}
			boolean angle = ObjectRenderUtil.getEnabledFlag();
			action.setSelectedFlag(525, angle);

			// Mode 0 enables these five actions unconditionally; other modes leave them untouched
			// here.
			if (mode == 0) {
				action.setEnabledState(344, ~MASK_AUTOSHAPE);
				action.setEnabledState(345, ~MASK_AUTOSHAPE);
				action.setEnabledState(343, ~MASK_AUTOSHAPE);
				action.setEnabledState(924, ~MASK_AUTOSHAPE);
				action.setEnabledState(925, ~MASK_AUTOSHAPE);
			}

			canChart = (selectPicture != -1 && objectInfo.isPicOb()) || selectOLEObject != -1;

			type = objectInfo.getPictureEnabledValue();

			// Same bit scheme as the 3D value: a set bit in the picture value disables the
			// matching picture action.
			check(380, canChart && (type & 1) == 0);
			check(381, canChart && (type & 2) == 0);
			check(382, canChart && (type & 4) == 0);
			check(383, canChart && (type & 8) == 0);
			check(379, canChart);
			action.setEnabledState(386, MASK_AUTOSHAPE);
			action.setEnabledState(387, canChart ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			boolean enbedPic = false;
			// The view may be null, in which case the clip flag of 384 is left as it was.
			if (mainControl.getActiveEditor().getView() != null) {
				enbedPic = mainControl.getActiveEditor().getView().isPictureClip();
				action.setSelectedFlag(384, enbedPic);
				action.setProperty(384, 8, 0, enbedPic);
			}
			if (!objectInfo.isSelectInPictureClip()) {
				action.setEnabledState(384, MASK_AUTOSHAPE);
			}

			// Always called, including with -1 when no text art is selected.
			setTextArt(selectTextArt);

			action.setEnabledState(416, MASK_AUTOSHAPE);
			if (selectTextArt != -1) {
				action.setEnabledState(417, ~MASK_AUTOSHAPE);
				action.setEnabledState(418, ~MASK_AUTOSHAPE);

				action.setEnabledState(419, ~MASK_AUTOSHAPE);
				action.setSelectedFlag(419, objectInfo.isWordartHomoHeight());

				action.setEnabledState(420, objectInfo.isInGroup() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);

				action.setSelectedFlag(420, objectInfo.isWordartVertical());

				action.setEnabledState(421, ~MASK_AUTOSHAPE);
				action.setEnabledState(422, ~MASK_AUTOSHAPE);
			} else {
				action.setEnabledState(417, MASK_AUTOSHAPE);
				action.setEnabledState(418, MASK_AUTOSHAPE);

				action.setEnabledState(419, MASK_AUTOSHAPE);
				action.setSelectedFlag(419, false);

				action.setEnabledState(420, MASK_AUTOSHAPE);
				action.setSelectedFlag(420, false);

				action.setEnabledState(421, MASK_AUTOSHAPE);
				action.setEnabledState(422, MASK_AUTOSHAPE);
			}

			action.setEnabledState(667,
					objectInfo.canInsertOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			action.setEnabledState(677, MASK_AUTOSHAPE);

			boolean upBelow = objectInfo.canInsertUnderOrAsst();
			action.setEnabledState(668,
					upBelow ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setEnabledState(669,
					objectInfo.canInsertColleague() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setEnabledState(670,
					upBelow ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			action.setEnabledState(671,
					objectInfo.canFormatOrgnization() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setSelectedFlag(671, false);
			int formatOrgnization = objectInfo.getFormatOrgnizationType();
			// A negative type leaves the previous index in place. Otherwise the index is shifted
			// by one, so type 0 selects index 1.
			if (formatOrgnization >= 0)
				action.setSelectedIndex(671, formatOrgnization + 1);

			int autoFormatOrgnization = objectInfo.canAutoFormatOrgnization();
			action.setEnabledState(672,
					(autoFormatOrgnization & 1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setSelectedFlag(672, (autoFormatOrgnization & 2) != 0 ? true : false);

			boolean levelSelect = objectInfo.canSelectLevelOrFiliation();
			if(levelSelect){
				action.setEnabledState(673, ~MASK_AUTOSHAPE);
			}else{
				action.setEnabledState(673, MASK_AUTOSHAPE);
			}

			action.setEnabledState(674, levelSelect  ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

			int assistantSelect = objectInfo.canSelectAllAssistantAndConnect();
			action.setEnabledState(675,
					(assistantSelect & 1) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
			action.setEnabledState(676,
					(assistantSelect & 2) != 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		}
		// Runs after all states above are set, so ribbon state is derived from their final values.
		dealRibbonObjectState();
		{
			resetFuncCoordinates();

		}
		// Chart selection in mode 2 disables 103 after everything else has run, overriding any
		// earlier state.
		if (mainControl.appMode == 2 && selectChart != -1) {
			action.setEnabledState(103, MASK_AUTOSHAPE);
		}
	}

	/**
	 * 多选时的工具条更新
	 */
	private void changeStateMultiSelection() {

		ActionManager action = mainControl.getActionManager();
		_changeStateMultiSelection();
		action.setEnabledState(319, MASK_AUTOSHAPE);
		// Action 288 is enabled only while the smart art text dialog is open and the comment mode
		// is 1.
		if(JalsaLioTextDialog.current != null && CommentManager.mode == 1){
			action.setEnabledState(288, ~MASK_AUTOSHAPE);
		}else{
			action.setEnabledState(288, MASK_AUTOSHAPE);
		}
		action.setEnabledState(159, MASK_AUTOSHAPE);
		action.setEnabledState(154, ~MASK_AUTOSHAPE);

		if (mainControl.appMode == 0) {
			action.setEnabledState(277,
					~MASK_AUTOSHAPE);
			action.setEnabledState(278,
					~MASK_AUTOSHAPE);
			action.setEnabledState(425, ~MASK_AUTOSHAPE);
			if (objectInfo.isChartEdit()) {
				action.setEnabledState(822, MASK_AUTOSHAPE);
			}else{
				action.setEnabledState(822, ~MASK_AUTOSHAPE);
			}
		}

		setTextBoxDirection(-1);
		if (objectInfo.isChartShapeSelected()) {
			action.setEnabledState(294, MASK_AUTOSHAPE);
			action.setEnabledState(85, MASK_AUTOSHAPE);
			action.setEnabledState(784, MASK_AUTOSHAPE);
		} else {
			action.setEnabledState(294, ~MASK_AUTOSHAPE);
			action.setEnabledState(85, ~MASK_AUTOSHAPE);
			action.setEnabledState(784, ~MASK_AUTOSHAPE);
		}

		// These paragraph and font actions receive a plain state value of 2 or 8 rather than the
		// mask, and 328's label is cleared, because they don't apply to a multi-selection.
		action.setEnabledState(329, 2);
		action.setEnabledState(328, 2);
		action.setEnabled3(330, false);
		action.setEnabled3(331, false);
		action.setEnabledState(332, 2);
		action.setEnabledState(333, 2);
		action.setEnabledState(334, 2);
		action.setEnabledState(335, 2);
		action.setEnabledState(336, 2);
		action.setEnabledState(337, 2);

		action.setLabel(328, null);
		action.setEnabledState(308, 8);
		action.setEnabledState(307, 8);
		action.setEnabledState(309, 8);

		if (chartInfo != null)
			chartInfo.clearToolbar();
		action.setEnabled3(136, objectInfo.canAddHyperLink());


		action.setEnabledState(564, objectInfo.canEditText() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		action.setEnabledState(38, ~MASK_AUTOSHAPE);

		// Runs last, so smart art states can override the ones set above.
		updateJalsaLioToolState();
	}



}
