/*
 * A checkbox in the protection panel's user list that locks or unlocks document ranges for the
 * user it shows. applyLock and updateLockRanges take start/end offset pairs from the panel or a
 * caller and skip pairs whose start has either of two fixed type values or holds a comment. They
 * widen or replace each span to cover selected shapes, strip marks that wrap a whole JalsaLio
 * text, and pass each span to applyLockRange. applyLockRange compares the span with the type-7
 * marks from MarkManager and with the users in the panel list, then either adds lock marks or
 * removes them. It stores the refreshed mark list and count back on the panel.
 */
package app.comment.share;

import emo.ebeans.ECheckBox;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;
import app.attrs.BitMaskUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.GroupShape2;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.comment.nav.CommentSorter;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.style2.WpDocument;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 人员列表中的复选项
 */
public class LockRangeCheckBox extends ECheckBox {

	/**
	 * 审阅人员名
	 */
	String userName;

	/**
	 * 锁定索引
	 */
	private int lockIndex;

	/**
	 * 任务面板
	 */
	private ProtectionPanel taskPane;

	/**
	 * @param b 是否选中
	 * @param t 用户名
	 * @param index 锁定索引
	 */
	public LockRangeCheckBox(ProtectionPanel pp, String t, boolean b, int index) {
		taskPane = pp;
		userName = t;
		// The label and userName hold the same text; applyLockRange matches region owners and the
		// everyone entry against userName.
		setText(t);
		setSelected(b);
		// Passed unchanged to LockedTextHelper.addLockMarks whenever this box inserts a lock.
		lockIndex = index;
	}

	public void setUserName(String t) {
		userName = t;
		// Keeps the visible label in step with userName, which the lock logic compares against.
		super.setText(t);
	}

	/**
	 * 得到用户名
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 对当前选区加锁或解锁
	 * 
	 * @param type singleUser：单用户，anyoneUser：每个人
	 */
	protected void applyLock(String type) {
		// Two fixed type values; a pair whose start has either type is left untouched.
		long pos1 = 3458764513820540928L, pos2 = 4611686018427387904L;

		// With no active editor nothing happens and no edit is opened.
		TextEditor te = EditorHelper.getActiveEditor(this.taskPane.context);

		if (te != null) {
			te.beginEdit();
			DocumentModel cp = te.getDocument();

			// 得到选区
			long[] ra = this.taskPane.getSelectedRange();
			// ra holds start/end pairs, so the loop steps by two and reads the end at i + 1; an
			// odd length would overrun on the last pair.
			int len = ra.length;

			// 遍历选区
			for (int i = 0; i < len; i += 2) {
				long posType = BitMaskUtil.getTypeBits(ra[i]);

				// 跳过特殊位置
				if (posType == pos1 || posType == pos2 || ((CommentSorter) cp.getHandler(3)).isCommentAt(ra[i]))
					continue;

				// A copy of the pair, so it can be widened to cover shapes without changing ra.
				long[] range = new long[] { ra[i], ra[i + 1] };

				// 得到选中图形
				ISolidObject[] selectedObj = ((ShapeEditor) te.getShapeEditor()).getSelectedObjects();

				ArrayList<Long> positionList = new ArrayList<Long>();
				MarkManager markManager = (MarkManager) cp.getHandler(0);

				// No selection gives -1, and an empty array gives 0; both take the no-shape branch
				// below.
				int s = selectedObj == null ? -1 : selectedObj.length;
				if (s > 0) {
					SolidContentInterface cont = null;
					// Several shapes, a canvas or a group: the lock covers the span of their
					// positions instead of the text selection.
					if ( s > 1 || selectedObj[0].isCanvasObject() || selectedObj[0].isGroup() ) {// 多选、画布或组合对象
						for (int j = 0; j < selectedObj.length; j++) {
							if( selectedObj[j] instanceof GroupShape2 || selectedObj[j].isCanvasObject() ){
								ISolidObject[] objects = selectedObj[j].getObjects();
									positionList.add(cp.getLayoutCache().getPosition(selectedObj[0].getPositionID()));
									for( int k = 0; k < objects.length; k++ ){
										cont = objects[k].getDataByPointer();
										if(cont instanceof JalsaLioData){
											long start = ((TextContent) cont).getStartOffset();
											long end = ((TextContent) cont).getEndOffset();
											
											// Checks the first and last character of the shape's
											// text, e.g. text 100 to 120 checks 100 and 119; one
											// mark holding both is removed.
											ShapeElement mark1 = markManager.findMarkAt(start);
											ShapeElement mark2 = markManager.findMarkAt(end - 1);

											// 首尾为同一标记时删除该标记
											if (mark1 != null && mark2 != null && mark2.equals(mark1))
												markManager.removeMarkObject(mark1);
										}
									}
							}
							
							// Every selected object adds its own position here, so positionList is
							// never empty when min and max are taken.
							positionList.add(cp.getLayoutCache().getPosition(selectedObj[j].getPositionID()));
							cont = selectedObj[j].getDataByPointer();
							if (cont instanceof TextContent) {
								long start = ((TextContent) cont).getStartOffset();
								long end = ((TextContent) cont).getEndOffset();

								ShapeElement mark1 = markManager.findMarkAt(start);
								ShapeElement mark2 = markManager.findMarkAt(end - 1);

								// 首尾为同一标记时删除该标记
								if (mark1 != null && mark2 != null && mark2.equals(mark1))
									markManager.removeMarkObject(mark1);
							}
						}

						// E.g. shapes at positions 40, 12 and 25 give range {12, 40}; the original
						// text selection for this pair is dropped.
						long min = Collections.min(positionList);
						long max = Collections.max(positionList);
						range[0] = min;
						range[1] = max;

						// refresh is false in every call in this class, so the beginEdit/endEdit
						// of the calling method bracket all the mark changes.
						applyLockRange(range, false, type);

						// After the span is locked, any JalsaLio strictly between min and max that
						// is wrapped by one whole mark has that mark removed. Shapes at min or max
						// themselves are not checked.
						ISolidObject[] all = ShapeLayoutUtil.getAllObjects(cp);
						for (int i1 = 0; i1 < all.length; i1++) {
							long temp = cp.getLayoutCache().getPosition(all[i1].getPositionID());
							if (min < temp && temp < max) {
								if (all[i1].getDataByPointer() instanceof JalsaLioData) {
									cont = all[i1].getDataByPointer();
									long start = ((TextContent) cont).getStartOffset();
									long end = ((TextContent) cont).getEndOffset();

									ShapeElement mark1 = markManager.findMarkAt(start);
									ShapeElement mark2 = markManager.findMarkAt(end - 1);

									// 首尾为同一标记时删除该标记
									if (mark1 != null && mark2 != null && mark2.equals(mark1))
										markManager.removeMarkObject(mark1);

								}
							}
						}
					} else if (s == 1) {
						// Reached only for a single plain shape, since every other case with s > 0
						// was taken above.
						SolidContentInterface contentS = selectedObj[0].getDataByPointer();
						if (contentS instanceof JalsaLioData) {

							// If the caret is on a special marker, the selection range is locked
							// and the JalsaLio mark is kept.
							if (EditorHelper.isInTextBox(te.getCaret().getDot())) 
								applyLockRange(range, false, type);
							else {
								// With the caret outside a text box, no lock is applied here; only
								// a mark wrapping the whole JalsaLio text is removed.
								long start = ((TextContent) contentS).getStartOffset();
								long end = ((TextContent) contentS).getEndOffset();

								ShapeElement mark1 = markManager.findMarkAt(start);
								ShapeElement mark2 = markManager.findMarkAt(end - 1);

								// 首尾为同一标记时删除该标记
								if (mark1 != null && mark2 != null && mark2.equals(mark1))
									markManager.removeMarkObject(mark1);
							}
						} else {
							// The shape occupies one position, e.g. 50, so {50, 51} is locked
							// first and then the selection itself.
							long pos = cp.getLayoutCache()
									.getPosition(selectedObj[0].getPositionID());
							applyLockRange(new long[] { pos, pos + 1 }, false,
									type);
							applyLockRange(range, false, type);

						}
					}
				} else {// 如果没有选中图形

					// 选区起点有图形时先锁定该图形所占的一个位置
					ISolidObject shape = ShapeLayoutUtil.getObjectAt(te.getDocument(), range[0]);
					// Shapes of layout type 6 get no one-position lock and leave range as
					// selected.
					if (shape != null && shape.getLayoutType() != 6) {
						range[1] = range[0] + 1;
						applyLockRange(range, false, type);

						// 图形含文本内容时改为锁定其文本范围
						SolidContentInterface contentS = shape.getDataByPointer();
						if (contentS instanceof TextContent) {
							// range is now replaced by the shape's own text offsets, so the final
							// call locks that text instead of the selection.
							range[0] = ((TextContent) contentS).getStartOffset();
							range[1] = ((TextContent) contentS).getEndOffset();
						}
					}

					// Locks the selection when no qualifying shape is at its start; otherwise
					// range holds the shape's text offsets or its one-position span.
					applyLockRange(range, false, type);
				}

				// Closes the edit under the label 插入锁定文本 and redraws; this runs inside the loop,
				// once for each pair that is not skipped.
				te.endEdit("插入锁定文本");
				te.refresh();
				te.repaint();
			}

		}
	}

	/**
	 * 对指定区域加锁
	 */
	final void updateLockRanges(long[] ran) {
		// A null array returns before any edit is opened.
		if (ran == null)
			return;
		TextEditor te = EditorHelper.getActiveEditor(this.taskPane.context);
		DocumentModel cp = te.getDocument();
		te.beginEdit();
		long[] range = ran;
		// Set once any span is passed on; only then is the edit closed and the view redrawn.
		boolean applyLock = false;

		ISolidObject[] selectedObj = ((ShapeEditor) te.getShapeEditor()).getSelectedObjects();
		int s = selectedObj == null ? -1 : selectedObj.length;
		long[] sel = te.getCurrentSelectionInfo();
		long pos1 = 3458764513820540928L, pos2 = 4611686018427387904L;

		// && binds before ||: the text branch runs when nothing is selected, or when selection
		// info exists and the first shape is not a canvas or sel[3] - sel[2] is not 1. A canvas
		// with a difference of exactly 1 goes to the shape branch.
		if (selectedObj == null
				|| sel != null
				&& (!selectedObj[0].isCanvasObject() || sel[3] - sel[2] != 1))
			for (int i = 0; i < ran.length; i += 2) {
				long posType = BitMaskUtil.getTypeBits(ran[i]);
				if (posType == pos1 || posType == pos2 || ((CommentSorter) cp.getHandler(3)).isCommentAt(ran[i]))
					continue;

				applyLock = true;
				// Each pair is locked as given, with no widening to shapes and no type, so
				// applyLockRange can only add or remove the span.
				range = new long[] { ran[i], ran[i + 1] };
				applyLockRange(range, false, null);
			}
		else if (selectedObj != null && s > 0) {
			applyLock = true;
			ArrayList<Long> positionList = new ArrayList<Long>();
			if (s != 1 || selectedObj[0] instanceof GroupShape2
					|| selectedObj[0].isCanvasObject()) {// 多选、组合或画布图形
				range = new long[2];
				TextContent sa = null;
				for (int i = 0; i < s; i++) {
					if(selectedObj[i] instanceof GroupShape2 || selectedObj[0].isCanvasObject()){
						ISolidObject[] objects = selectedObj[i].getObjects();
						positionList.add(cp.getLayoutCache().getPosition(selectedObj[0].getPositionID()));
						for( int j = 0; j < objects.length; j++ ){
							if(objects[j].getDataByPointer() instanceof JalsaLioData){
								sa = (TextContent) objects[j].getDataByPointer();
								range[0] = sa.getStartOffset();
								range[1] = sa.getEndOffset();
								applyLockRange(range, false, null);
							}
						}
					}else{
						positionList.add(cp.getLayoutCache().getPosition(selectedObj[i].getPositionID()));
						if( selectedObj[0].getDataByPointer() instanceof JalsaLioData ){
							sa = (TextContent) selectedObj[i].getDataByPointer();
							range[0] = sa.getStartOffset();
							range[1] = sa.getEndOffset();
							applyLockRange(range, false, null);
						}
					}
				}

				long min = Collections.min(positionList);
				long max = Collections.max(positionList);
				// The whole span from the lowest to the highest shape position, e.g. shapes at 12
				// and 40 give {12, 40}.
				range = new long[] { min, max };
				// 从最大位置起找到第一个没有图形的位置加锁
				boolean f = false;
				// Walks up from max to the first position with no shape and locks an empty span
				// there; e.g. shapes at 40 and 41 lock {42, 42}. The loop ends only when such a
				// position is found.
				for (long i = max; !f; i++) {
					f = true;
					ISolidObject so = ShapeLayoutUtil.getObjectAt(cp, i);
					if (so != null) {
						f = false;
					} else {
						applyLockRange(new long[] { i, i }, false, null);
						break;
					}
				}
				applyLockRange(range, false, null);

				ISolidObject[] all = ShapeLayoutUtil
						.getAllObjects(cp);
				// Every shape in the document is scanned, but only those strictly between min and
				// max are considered; the end positions are handled by the code above.
				for (int i = 0; i < all.length; i++) {
					long temp = cp.getLayoutCache().getPosition(all[i].getPositionID());
					if (min < temp && temp < max) {
						if (selectedObj[0].getDataByPointer() instanceof JalsaLioData) {
							 sa = (TextContent) all[i]
									.getDataByPointer();
							range[0] = sa.getStartOffset();
							range[1] = sa.getEndOffset();
							applyLockRange(range, false, null);
						}
					}
				}
			} else {// 单个图形
				if( selectedObj[0].getDataByPointer() instanceof JalsaLioData ){
					TextContent sa = (TextContent) selectedObj[0].getDataByPointer();
					long start = sa.getStartOffset();
					long end = sa.getEndOffset();
					range = new long[] { start, end };
					
					// When the caret is at a marker position, only an empty span at the caret is
					// locked; otherwise the whole text of the shape is locked.
					long posType = te.getCaret().getDot();
					if( SelectionUtil.isMarkerPosition(posType) ){
						applyLockRange(new long[]{posType, posType}, false,null);
					}else{
						applyLockRange(range, false, null);
					}
					
				}else{
					// Caret outside a text box: lock an empty span at the shape, then at the first
					// position from pos upward with no shape, e.g. shape at 50 and nothing at 51
					// locks {50, 50} then {51, 51}.
					if ( !EditorHelper.isInTextBox(te.getCaret().getDot()) ){
						long pos = cp.getLayoutCache().getPosition(selectedObj[0].getPositionID());
						applyLockRange(new long[] { pos, pos }, false, null);
						// 找到第一个没有图形的位置加锁
						boolean f = false;
						for (long i = pos; !f; i++) {
							f = true;
							ISolidObject so = ShapeLayoutUtil.getObjectAt(cp, i);
							if (so != null) {
								f = false;
							} else {
								applyLockRange(new long[] { i, i }, false,
										null);
								break;
							}
						}
					}else {
						// Caret inside a text box: the span passed in is locked as is.
						applyLockRange(range, false, null);
					}
					
				}
			}
		}
		if (applyLock) {
			te.endEdit("插入锁定文本");
			te.refresh();
			te.repaint();
		}
	}

	final void onPositionChanged(int arg, int size) {
	}

	/**
	 * 对指定范围加锁或解锁
	 * 
	 * @param range
	 *            选区
	 * @param refresh
	 *            是否刷新
	 * @param type
	 *            单用户还是每个人
	 */
	private void applyLockRange(long[] range, boolean refresh, String type) {

		// A name with a comma after its first character, e.g. "A,B", is never locked or unlocked;
		// ",A" still passes.
		if (userName.indexOf(",") > 0)
			return;

		TextEditor te = EditorHelper.getActiveEditor(this.taskPane.context);

		if (refresh)
			te.beginEdit();

		boolean applySuccess = false;
		boolean lock = false;

		LockRangeCheckBox[] items = this.taskPane.userList.getAllItems();
		DocumentModel cp = te.getDocument();
		MarkManager markManager = (MarkManager) te.getDocument().getHandler(0);
		// 取得锁定区域标记
		ArrayList<ShapeElement> rgns = taskPane.regions = markManager
				.getMarkListOfType(7);
		long end = 0;// 标志范围
		boolean sameself = false;
		boolean sameother = false;

		WpDocument wp = (WpDocument) te.getDocument();
		String defaultName1 = "每个人";
		// 得到选中图形
		ISolidObject[] selectedObj = ((ShapeEditor) te.getShapeEditor()).getSelectedObjects();

		int s = selectedObj == null ? -1 : selectedObj.length;
		boolean multiSelect = false;

		// Overlap with existing regions is checked only when no shape is selected.
		if (selectedObj == null && rgns != null) { // 仅在没有选中图形时检查
			if (taskPane.regions == null)
				return;

			int m = taskPane.regions.size();
			// For the everyone entry: sameself when one of its own regions contains the whole
			// range; sameother when the paragraph at range[0] starts at a region's start, is not a
			// marker, and ends one past that region's end, e.g. paragraph 100 to 121 against
			// region 100 to 120.
			if (userName.equals(defaultName1)) { // 如果选中每个人
				for (int i = 0; i < m; i++) {// 遍历rgns锁定region集合

					long start = rgns.get(i).readStart(cp);
					long end1 = rgns.get(i).readEnd(cp);
					String s1 = rgns.get(i).getName();
					// Region names must contain '^'; the owner is the text before the first one,
					// e.g. "Ann^3" gives "Ann", and a name without it makes substring throw.
					String user1 = s1.substring(0, s1.indexOf('^'));
					// 选区已在该用户的锁定范围内
					if (start <= range[0] && end1 >= range[1]
							&& user1.equals(userName)) {
						sameself = true;
						break;
					} else {
						long singleStart = wp.getParagraphStart(range[0]);
						long singleEnd = wp.getParagraphEnd(range[0]);
						if (!SelectionUtil.isMarkerPosition(singleStart)
								&& singleStart == start
								&& singleEnd - 1 == end1) {
							sameother = true;
							break;
						}
					}
				}
			} else {// 选中其他用户
				// For any other user, sameother is set when one of this user's regions spans
				// exactly its own paragraph, whatever the range passed in.
				for (int j = 0; j < m; j++) {// 遍历rgns
					long start = rgns.get(j).readStart(cp);
					long end1 = rgns.get(j).readEnd(cp);
					String s1 = rgns.get(j).getName();
					String user1 = s1.substring(0, s1.indexOf('^'));
					long singleStart = wp.getParagraphStart(start);
					long singleEnd = wp.getParagraphEnd(start);
					if (singleStart == start
							&& singleEnd - 1 == end1
							&& user1.equals(userName)) {
						sameother = true;
						break;
					}
				}
			}
		} else if (selectedObj != null && rgns != null && type != null) {// 有选中图形时判断是否为多选
			// One shape counts as a multi-selection only when a mark at its position is non-empty;
			// several shapes always do.
			if (s == 1) {
				ShapeElement m = markManager.findMarkAt(cp.getLayoutCache()
						.getPosition(selectedObj[0].getPositionID()));
				if (m != null && m.readStart(cp) != m.readEnd(cp))
					multiSelect = true;
			} else
				multiSelect = true;
		}

		// lock becomes true as soon as any listed user, this one included, already holds a lock
		// covering the range.
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				lock = this.taskPane.isUserInRanges(te,
						items[i].getUserName(), range);
				if (lock)
					break;
			}
		}

		boolean eachIsChecked = false;
		if (type != null) {
			// Only "singleUserAll" blocks insertion; "anyoneUserAll" leaves this flag false.
			eachIsChecked = type.equals("singleUserAll");
		}

		// Paragraph end at range[0]; insertion in the sameself case needs the range not to end
		// exactly there.
		end = wp.getParagraphEnd(range[0]); // 此位置的段落结束位置
		// 插入
		if (!LockedTextHelper.isLocked(wp, range, userName)
				&& !sameother
				&& !eachIsChecked // 组合重复项已选中时不插入
				&& range != null
				&& (!lock && !userName.equals(defaultName1)
				|| lock && range[0] != range[1] && !userName.equals(defaultName1)
				|| !sameself && type == null
				|| sameself && range[0] != range[1] && end != range[1]
				|| range[0] == range[1] && multiSelect
				|| multiSelect)
		) {
			// Insert needs the range unlocked for this user, no sameother and no singleUserAll,
			// plus one of: a non-everyone user with no lock found or a non-empty range; no
			// sameself with null type; sameself with a non-empty range not ending at the paragraph
			// end; or multiSelect. Otherwise null, singleUser and anyoneUser remove the lock on
			// the range, both *All types remove all of this user's marks, and any other type
			// changes nothing.
			applySuccess = LockedTextHelper.addLockMarks(te, userName, range,
					this.taskPane.regions, lockIndex);
		} else {// 取消锁定
			// 单用户和所有人都能取消锁定
			if (type == null)
				applySuccess = LockedTextHelper.removeLock(te, userName, range);
			else if (type.equals("singleUser") || type.equals("anyoneUser"))
				applySuccess = LockedTextHelper.removeLock(te, userName, range);
			else if (type.equals("singleUserAll") || type.equals("anyoneUserAll"))
				applySuccess = LockedTextHelper.removeUserMarks(te, userName);
		}

		// 刷新regions同步文档
		if (applySuccess) {
			this.taskPane.regions = markManager
					.getMarkListOfType(7);
			// The count is -1 when MarkManager returns no list; both values change only after a
			// successful add or remove.
			this.taskPane.regionCount = this.taskPane.regions != null ? this.taskPane.regions
					.size() : -1;
		}

		if (refresh) {
			// Reached only when the caller asked for refresh, matching the beginEdit at the top.
			te.endEdit("插入锁定文本");
			te.refresh();
			te.repaint();
		}
	}
}
