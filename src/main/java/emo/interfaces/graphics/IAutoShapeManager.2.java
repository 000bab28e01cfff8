package emo.interfaces.graphics;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.ActionManager;
import emo.system.AppContext2;
import doc.edit.ToolbarListener;

/**
 * Drives the enabled and selected state of shape-related actions when the edit state changes; the
 * pattern throughout is MASK_AUTOSHAPE to set the autoshape bit and ~MASK_AUTOSHAPE to pass every
 * other bit instead.
 */
public class IAutoShapeManager {

	private AppContext2 mainControl;

	/**
	 * Bit 32 (0x20); its complement ~32 has every bit set except this one, so the two values
	 * passed to setEnabledState never overlap.
	 */
	private int MASK_AUTOSHAPE = 32;

	public ToolbarListener chartInfo;
	public IToolbarInfo objectInfo;

	//编辑->退出编辑(无选定)
	private void _changeStateNoSelection() {
		// Without objectInfo none of the queries below can run, so the whole reset is skipped,
		// including setObjectMode, setSelectedShape and resetFuncCoordinates.
		if (objectInfo == null)
			return;
		ActionManager action = mainControl.getActionManager();
		action.setEnabledState(346, MASK_AUTOSHAPE);
		action.setEnabledState(347, MASK_AUTOSHAPE);
		action.setEnabledState(349, MASK_AUTOSHAPE);
		action.setEnabled3(350, false);

		action.setEnabledState(351, MASK_AUTOSHAPE);
		action.setEnabledState(352, MASK_AUTOSHAPE);

		// The state of 680 is set from the current index first, then its enabled state follows
		// whether that same index allows relative placement.
		int relativeToIndex = objectInfo.getRelativeToIndex();
		action.setState(680, relativeToIndex);
		boolean canPaste = objectInfo.getCanRelativeTo(relativeToIndex);
		action.setEnabledState(680, canPaste ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		action.setEnabledState(679, MASK_AUTOSHAPE);

		// The selected flag of 353 is cleared before the object mode changes to -3, and only then
		// is 353 given the mask.
		action.setSelectedFlag(353, false);
		mainControl.setObjectMode(-3);
		action.setEnabledState(353, MASK_AUTOSHAPE);
		action.setEnabledState(355, MASK_AUTOSHAPE);
		action.setEnabledState(354, MASK_AUTOSHAPE);

		action.setEnabledState(783, MASK_AUTOSHAPE);

		action.setEnabledState(289, objectInfo.canReorderConnector() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		action.setEnabledState(356, objectInfo.isAnimationPath() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

		setSelectedShape(-1);

		action.setEnabledState(357, MASK_AUTOSHAPE);
		action.setEnabledState(358, MASK_AUTOSHAPE);
		action.setEnabledState(359, MASK_AUTOSHAPE);
		action.setEnabledState(691, objectInfo.isShowAbsorb() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
		action.setEnabledState(690, MASK_AUTOSHAPE);
		// For docType 0 these three actions get the complement value; every other type gets the
		// mask.
		if (mainControl.docType == 0) {
			action.setEnabledState(320, ~MASK_AUTOSHAPE);
			action.setEnabledState(1132, ~MASK_AUTOSHAPE);
			action.setEnabledState(1096, ~MASK_AUTOSHAPE);
		} else {
			action.setEnabledState(320, MASK_AUTOSHAPE);
			action.setEnabledState(1132, MASK_AUTOSHAPE);
			action.setEnabledState(1096, MASK_AUTOSHAPE);
		}
		
		// Both the editor and its view are checked for null because the ink-mark state is read
		// from the view; with either missing, 366 and 367 fall back to the mask.
		if(mainControl.getActiveEditor() != null && mainControl.getActiveEditor().getView() != null){
			action.setEnabledState( 366, mainControl.getActiveEditor().getView().isInkMark()?~MASK_AUTOSHAPE:MASK_AUTOSHAPE);
			action.setEnabledState( 367, mainControl.getActiveEditor().getView().isInkMark()?~MASK_AUTOSHAPE:MASK_AUTOSHAPE);
		}else{
			action.setEnabledState( 366, MASK_AUTOSHAPE );
			action.setEnabledState( 367, MASK_AUTOSHAPE );
		}
		action.setEnabledState(368, MASK_AUTOSHAPE);
		action.setEnabledState(369, MASK_AUTOSHAPE);
		action.setEnabledState(1152, MASK_AUTOSHAPE);
		action.setEnabledState(374, MASK_AUTOSHAPE);

		action.setSelectedFlag(430, false);
		action.setEnabledState(430, MASK_AUTOSHAPE);
		action.setEnabledState(434, MASK_AUTOSHAPE);
		action.setEnabledState(433, MASK_AUTOSHAPE);
		action.setEnabledState(431, MASK_AUTOSHAPE);
		action.setEnabledState(432, MASK_AUTOSHAPE);
		action.setEnabledState(439, MASK_AUTOSHAPE);
		action.setEnabledState(438, MASK_AUTOSHAPE);
		action.setEnabledState(440, MASK_AUTOSHAPE);
		action.setEnabledState(442, MASK_AUTOSHAPE);
		action.setEnabledState(435, MASK_AUTOSHAPE);
		action.setEnabledState(436, MASK_AUTOSHAPE);
		action.setEnabledState(437, MASK_AUTOSHAPE);
		// Here MASK_AUTOSHAPE (32) is passed as a selected index, not as an enabled state.
		action.setSelectedIndex(441, MASK_AUTOSHAPE);
		action.setEnabledState(441, MASK_AUTOSHAPE);
		action.setEnabledState(370, MASK_AUTOSHAPE);
		action.setEnabledState(371, MASK_AUTOSHAPE);
		action.setEnabledState(372, MASK_AUTOSHAPE);
		action.setSelectedFlag(427, false);
		action.setEnabledState(427, MASK_AUTOSHAPE);
		action.setEnabledState(428, MASK_AUTOSHAPE);
		action.setEnabledState(429, MASK_AUTOSHAPE);
		action.setEnabledState(523, MASK_AUTOSHAPE);
		action.setEnabledState(524, MASK_AUTOSHAPE);
		action.setSelectedFlag(525, ObjectRenderUtil.isTrueColorInk());
		action.setEnabledState(525, MASK_AUTOSHAPE);

		// -1 clears the selection of 924 for every document type; only types other than 1 then
		// change its enabled state.
		action.setSelectedIndex(924, -1);

		if (mainControl.docType != 1) {
			action.setEnabledState(344, ~MASK_AUTOSHAPE);
			action.setEnabledState(345, ~MASK_AUTOSHAPE);
			action.setEnabledState(343, ~MASK_AUTOSHAPE);
			action.setEnabledState(924, ~MASK_AUTOSHAPE);
			action.setEnabledState(925, ~MASK_AUTOSHAPE);
		}

		action.setEnabledState(380, MASK_AUTOSHAPE);
		action.setEnabledState(381, MASK_AUTOSHAPE);
		action.setEnabledState(382, MASK_AUTOSHAPE);
		action.setEnabledState(383, MASK_AUTOSHAPE);
		action.setEnabledState(379, MASK_AUTOSHAPE);
		// 386 is unselected before its enabled state changes, as with the other toggles that have
		// their flag cleared first.
		action.unselect(386);
		action.setEnabledState(386, MASK_AUTOSHAPE);
		action.setEnabledState(387, MASK_AUTOSHAPE);
		action.setSelectedFlag(384, false);
		action.setEnabledState(384, MASK_AUTOSHAPE);
		action.setEnabledState(159, MASK_AUTOSHAPE);
		// -1 resets the text-box direction and text-art controls to no value.
		setTextBoxDirection(-1);
		setTextArt(-1);

		action.setEnabledState(416, MASK_AUTOSHAPE);
		action.setEnabledState(417, MASK_AUTOSHAPE);
		action.setEnabledState(418, MASK_AUTOSHAPE);
		action.setSelectedFlag(419, false);
		action.setEnabledState(419, MASK_AUTOSHAPE);
		action.setSelectedFlag(420, false);
		action.setEnabledState(420, MASK_AUTOSHAPE);
		action.setEnabledState(421, MASK_AUTOSHAPE);
		action.setEnabledState(422, MASK_AUTOSHAPE);
		action.setEnabledState(667, ~MASK_AUTOSHAPE);
		action.setEnabledState(677, MASK_AUTOSHAPE);
		action.setEnabledState(668, MASK_AUTOSHAPE);
		action.setEnabledState(669, MASK_AUTOSHAPE);
		action.setEnabledState(670, MASK_AUTOSHAPE);
		action.setEnabledState(671, MASK_AUTOSHAPE);
		action.setSelectedFlag(671, false);
		action.setEnabledState(672, MASK_AUTOSHAPE);
		action.setSelectedFlag(672, false);
		action.setEnabledState(673, MASK_AUTOSHAPE);
		action.setEnabledState(674, MASK_AUTOSHAPE);
		action.setEnabledState(675, MASK_AUTOSHAPE);
		action.setEnabledState(676, MASK_AUTOSHAPE);

		resetFuncCoordinates();
	}

	/**
	 * Runs the shared reset first, then adjusts the actions whose state depends on the mediator,
	 * the window context and the document type.
	 */
	private void changeStateNoSelection() {

		_changeStateNoSelection();
		ActionManager action = mainControl.getActionManager();
		ObjectMediatorHub mediator = mainControl.getMediator();
		// The block below runs when no mediator exists or property 36 is not Boolean.TRUE; the
		// identity comparison matches only that cached instance, so an equal Boolean held in
		// another object does not count.
		if (mediator == null || mediator.getProperty(36, null) != Boolean.TRUE) {
			action.setEnabledState(329, 2);
			// && binds tighter than ||, so 330 is disabled when a document exists and this context
			// is not the active one, or whenever the view mode is not 0.
			if (mainControl.getDocDescriptor().document != null && !mainControl.getWindowManager().isActiveContext(mainControl) || mainControl.getViewMode() != 0)
				action.setEnabled3(330, false);
			else {
				action.setEnabled3(330, true);
			}
			action.setEnabledState(328, 2);
			action.setEnabled3(331, false);

			// Each of 332 to 337 has its selection cleared to -1 before its enabled state is set
			// to 2.
			action.setSelectedIndex(332, -1);
			action.setEnabledState(332, 2);
			action.setSelectedIndex(333, -1);
			action.setEnabledState(333, 2);
			action.setSelectedIndex(334, -1);
			action.setEnabledState(334, 2);
			action.setSelectedIndex(335, -1);
			action.setEnabledState(335, 2);
			action.setSelectedIndex(336, -1);
			action.setEnabledState(336, 2);
			action.setSelectedIndex(337, -1);
			action.setEnabledState(337, 2);
			if (chartInfo != null) {
				chartInfo.clearToolbar();
			}
		}
		action.setEnabledState(294, ~MASK_AUTOSHAPE);
		action.setEnabledState(85, ~MASK_AUTOSHAPE);
		action.setEnabledState(784, ~MASK_AUTOSHAPE);
		action.setEnabledState(319, ~MASK_AUTOSHAPE);
		action.setEnabledState(154, ~MASK_AUTOSHAPE);
		action.setEnabledState(103, ~MASK_AUTOSHAPE);
		if (mainControl.docType != 2)
			action.setEnabledState(288, ~MASK_AUTOSHAPE);
		else
			action.setEnabledState(288, MASK_AUTOSHAPE);
		if (mainControl.docType != 1 && mainControl.docType != 3) {
			action.setEnabledState(277, ~MASK_AUTOSHAPE);
			action.setEnabledState(278, ~MASK_AUTOSHAPE);
			// Only in docType 0, and only while 360 is selected, is the selected flag of 288
			// cleared.
			if (mainControl.docType == 0 && action.isSelected(360))
				action.setSelectedFlag(288, false);
			action.setEnabledState(425, ~MASK_AUTOSHAPE);
		}
		if (mainControl.docType == 0) {
			action.setEnabledState(130, ~MASK_AUTOSHAPE);
			action.setEnabledState(131, ~MASK_AUTOSHAPE);
			action.setEnabledState(130, ~MASK_AUTOSHAPE);
			action.setEnabledState(132, ~MASK_AUTOSHAPE);
			action.setEnabledState(133, ~MASK_AUTOSHAPE);
			action.setEnabledState(25, ~MASK_AUTOSHAPE);
			action.setEnabledState(24, ~MASK_AUTOSHAPE);
			action.setEnabledState(285, ~MASK_AUTOSHAPE);
			action.setEnabledState(286, ~MASK_AUTOSHAPE);
			action.setEnabledState(822, ~MASK_AUTOSHAPE);
		}
	}
}
