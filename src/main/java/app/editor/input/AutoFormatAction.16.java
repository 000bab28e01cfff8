package app.editor.input;

import emo.ebeans.EAction;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import app.model.document.api.DocumentController;
import app.model.document.element.DocumentModel;
import app.model.document.element.TextRun;
import app.model.document.element.CellRef;
import app.model.document.layout.LayoutNode;
import app.layout.page.PageLayout;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.core.shape.BorderUtil;
import app.core.text.TextUtil;
import app.style2.TextEditUtil;
import app.ui.text3.PageFieldInserter;
import app.contentcontrol.ContentControls;
import app.barcode.ShapeEditor;
import app.text.layout3.TextFrame;
import app.text.layout3.LayoutUtils;
import app.border2.TableHelper;

public class AutoFormatAction extends EAction implements DocumentController, Runnable {
	
	/**
	 * 将范围内各段的段前间距对齐到网格
	 */
	private static boolean alignRange(final DocumentModel model, final long pos, final long end) {

		float space, absSpace;
		final TextRun rts = model.getParagraph(pos);
		CellRef fms = rts.getAttributes();
		float gfct = TextUtil.getFontSize(model, pos);
		CellFormat ac = model.getFormat();
		float dst = ac.getGridPitch((CellRef) model);

		absSpace = ac.getLineSpacing(fms);
		if (ac.isLineSpacingRelative(fms)) {// 相对
			absSpace *= gfct;
		}

		space = ac.getSpaceBefore(fms);
		if (ac.isSpaceBeforeRelative(fms)) {// 相对
			space *= gfct;
		}

		// 计算空间
		float dif = snapToGrid(space, dst);
		if (dif >= 0) {
			final float delta = space - dif;
			AttributeSet2 sa = new AttributeSet2();
			
			long p = rts.getEndOffset(model);
			/* 第一个记录空间是正常空间 */
			ac.setSpaceBefore(sa, dif);
			// The first paragraph is written over its whole length, and the following ones are
			// written with length 1 at their start offset.
			model.setParagraphAttributes(pos, p - pos, sa);
			/* 判断是否有下一个记录 */

			final long end0 = DocumentViewUtils.getElementEnd(model, pos);
			// Stops at the element end or at the first paragraph ending at or after end, whichever
			// comes first.
			while (p < end0) {
				TextRun ts = model.getParagraph(p);
				fms = ts.getAttributes();
				space = ac.getSpaceBefore(fms);
				if (ac.isSpaceBeforeRelative(fms)) { // 相对空间
					space *= gfct;
				}

				// A paragraph whose space before is smaller than delta keeps its old value rather
				// than going negative.
				if ((space - delta) >= 0) {
					ac.setSpaceBefore(sa, space - delta);
					model.setParagraphAttributes(p, 1, sa);
				}

				p = ts.getEndOffset(model);
				if (p >= end) {
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 调整字符和段前段后<br>
	 * 用于自动调整 字符前后间距
	 */
	public static boolean roundToGrid(final DocumentModel model, final long pos) {
		float space, absSpace, dif;
		boolean al = false;

		float gfct = TextUtil.getFontSize(model, pos);
		CellFormat ac = model.getFormat();
		final TextRun rts = model.getParagraph(pos);
		CellRef fms = rts.getAttributes();
		int rank = ac.getLineSpacingRule(fms);

		absSpace = ac.getLineSpacing(fms);
		if (ac.isLineSpacingRelative(fms)) {// 相对
			absSpace *= gfct;
		}

		space = ac.getSpaceBefore(fms);
		if (ac.isSpaceBeforeRelative(fms)) {// 相对
			space *= gfct;
		}

		float dst = ac.getGridPitch((CellRef) model);

		AttributeSet2 sa = new AttributeSet2();
		// Rule 0 snaps the space before down to the grid. A space at or below one pitch has no
		// positive grid line under it, so it is reset to 0 instead.
		if (rank == 0) {
			dif = snapToGrid(space, dst);
			if (dif > 0) {
				al = true;
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			} else if (space != 0) {
				al = true;
				dif = 0;
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			}

		} else if (rank == 1) {
			// Rule 1 snaps the sum of line spacing and space before, then stores only the part
			// above the space before as the new line spacing. If the sum does not exceed the space
			// before, the rule falls back to 0.
			dif = absSpace + space;
			if (dif > 0) {
				dif = snapToGrid(dif, dst);
				if (dif > space) {// 数据和段前段后计算结果分为两部分
					// 数据部分。
					al = true;
					ac.setLineSpacingRule(sa, 1);
					ac.setLineSpacing(sa, dif - space);
				} else {
					al = true;
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
				}
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			} else if (dif < 0) {
				al = true;
				ac.setLineSpacingRule(sa, 1);
				ac.setLineSpacing(sa, space);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			}
		} else {
			if (space < 0) {
				al = true;
				dif = 0;
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			} else if (space > 0) {
				al = true;
				dif = snapToGrid(space, dst);
				ac.setSpaceBefore(sa, dif);
				DocumentViewUtils.caretMoveFlag = true;
				DocumentViewUtils.blockFlagN = false;
				model.setParagraphAttributes(pos, 1, sa);
			}
		}

		return al;
	}

	/**
	 * 该函数为向上取整函数
	 * 
	 * @param model
	 * @param pos
	 * @return
	 */
	private boolean roundUpToGrid(final DocumentModel model, final long pos) {
		float space, absSpace, dif, derivert = 0f;
		boolean revalue = false;

		float gfct = TextUtil.getFontSize(model, pos);
		CellFormat ac = model.getFormat();
		final TextRun rts = model.getParagraph(pos);
		CellRef fms = rts.getAttributes();
		int rank = ac.getLineSpacingRule(fms);

		absSpace = ac.getLineSpacing(fms);
		if (ac.isLineSpacingRelative(fms)) {// 相对
			absSpace *= gfct;
		}

		space = ac.getSpaceBefore(fms);
		if (ac.isSpaceBeforeRelative(fms)) {// 相对
			space *= gfct;
		}

		float dst = ac.getGridPitch((CellRef) model);

		AttributeSet2 sa = new AttributeSet2();
		if (rank == 0) {
			if (space > 0) {
				revalue = true;
				dif = snapToGrid(space, dst);
				ac.setSpaceBefore(sa, dif);
				model.setParagraphAttributes(pos, 1, sa);
				setRelayoutFlag(true);
			} else if (space < 0) {
				revalue = true;
				dif = 0;
				ac.setSpaceBefore(sa, dif);
				setRelayoutFlag(true);
				model.setParagraphAttributes(pos, 1, sa);
			}

		} else if (rank == 1) {
			// With a negative space before, it is cleared only when the line spacing is large
			// enough to keep the total positive. Otherwise nothing is written and the method
			// returns false.
			if (space < 0) {
				if (space + absSpace > 0) {
					revalue = true;
					dif = 0;
					ac.setSpaceBefore(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				}

			} else if (space == 0) {
				dif = snapToGrid(absSpace, dst);
				if (dif > 0) {
					revalue = true;
					ac.setLineSpacingRule(sa, 1);
					ac.setLineSpacing(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				} else {
					revalue = true;
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);

				}
			} else {
				dif = snapToGrid(space, dst);
				if (dif >= 0) {
					revalue = true;
					ac.setSpaceBefore(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				}
			}

		} else {
			if (space > 0) {
				// The sum of space before and line spacing is snapped, and the whole overshoot is
				// taken from the space before. If the space before is smaller than the overshoot,
				// it is set to 0 instead.
				dif = snapToGrid(space + absSpace, dst);
				derivert = space + absSpace - dif;
				if (space >= derivert) {
					revalue = true;
					dif = space - derivert;
					ac.setSpaceBefore(sa, dif);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				} else {
					revalue = true;
					ac.setSpaceBefore(sa, 0);
					model.setParagraphAttributes(pos, 1, sa);
					setRelayoutFlag(true);
				}
			}
		}

		return revalue;
	}

	/**
	 * 自动套用格式, 按照以前的规则进行套用
	 */
	private boolean autoApplyFormat(TextEditor te) {
		// Read-only documents, list paragraphs, table content and a line spacing of 0 are all left
		// untouched.
		if (te.getDocument().getOwner().getSettings().isReadOnly())
			return false;

		final DocumentModel d = te.getDocument();
		final long pos = te.getCaret().getOffset();
		TextRun rts = d.getParagraph(pos);
		if (rts == null)
			return false;

		CellFormat ac = d.getFormat();
		if (ac.getListLevel(rts.getAttributes()) >= 0) {
			return false;
		}

		if (TableHelper.isInTable(d, pos)) {
			return false;
		}

		final CellRef fms = rts.getAttributes();// 得到当前位置属性信息
		int rank = ac.getLineSpacingRule(fms); // 等级，重新得到关键属性值
		float space = ac.getLineSpacing(fms); // 绝对值， 调整的数据值就是在此基础上进行调整的。
		if (space == 0) {
			return false;
		}

		float gfct = 0;

		float dic = 0;
		AttributeSet2 sa = new AttributeSet2();

		if (rank == 0) {
			space = ac.getSpaceBefore(fms);
			if (space > 0) {
				dic = 0f;
				ac.setSpaceBefore(sa, dic);
				te.beginEdit();
				d.setParagraphAttributes(pos, 1, sa);
				te.endEdit("自动套用格式");
				te.getViewManager().fireUpdate(te, 1);
				return true;
			}

			return false;
		}
		gfct = TextUtil.getFontSize(d, pos); // 得到字号
		// The line spacing is reduced by half the font size, or by 0.5 in relative units. When
		// that would reach or pass zero, the rule resets to 0.
		if (space > gfct * 0.5f) {
			ac.setLineSpacingRule(sa, rank);
			if (ac.isLineSpacingRelative(fms)) {
				dic = space - 0.5f;
				ac.setRelativeLineSpacing(sa, dic);
			} else {
				dic = space - gfct * 0.5f;
				ac.setLineSpacing(sa, dic);
			}

		} else {
			ac.setLineSpacingRule(sa, 0);
			dic = 0;
			if (ac.isLineSpacingRelative(fms)) {
				ac.setRelativeLineSpacing(sa, dic);
			} else {
				ac.setLineSpacing(sa, dic);
			}
		}
		te.beginEdit();
		d.setParagraphAttributes(pos, 1, sa);
		te.endEdit("自动套用格式");
		te.getViewManager().fireUpdate(te, 1);
		return true;
	}

	
	private boolean adjustRangeSpacing(TextEditor te) {
		if (te.getDocument().getOwner().getSettings().isReadOnly())
			return false;
		final DocumentModel d = te.getDocument();
		final CellFormat ac = d.getFormat();
		final float dst = ac.getGridPitch((CellRef) d); // dst为网格
		long pos = te.getSelectionStart();
		final long end = te.getSelectionEnd();
		boolean modification = false;

		final TextRun rts = d.getParagraph(pos);
		if (rts == null)
			return false;
		CellRef dfms = rts.getAttributes();
		int drank = ac.getLineSpacingRule(dfms);
		float dspa = ac.getSpaceBefore(dfms);
		float dsps = ac.getLineSpacing(dfms);

		AttributeSet2 sa = new AttributeSet2();
		// 进行细节判断
		if (DocumentViewUtils.blockFlagN == true || rts.getEndOffset(d) < end) {
			// 表示段落时
			// 如果有选择范围
			long pos2 = te.getSelectionStart();
			long end2 = te.getSelectionEnd();
			if (pos2 != end2) {
				if (d.getParagraph(pos2) != d.getParagraph(end2 - 1)) {
					float fontSize = TextUtil.getFontSize(d, pos2);
					long elementEndPos = DocumentViewUtils.getElementEnd(d, pos2);
					CellRef scf = d.getParagraph(pos2).getAttributes();
					float sps = ac.getSpaceBefore(scf);
					if (ac.isSpaceBeforeRelative(scf)) {
						sps *= fontSize;
					}
					// When the first paragraph has no space before, there is no delta to propagate
					// and nothing is changed.
					if (sps == 0) {
						return false;
					}

					/* 正在处理的是段前,该数值为标准。 */
					float delta = sps - snapToGrid(sps, dst);
					float sps_local;
					while (true) {
						TextRun pts = d.getParagraph(pos2);
						if (pts == null) {
							break;
						}
						long ttpos = pts.getStartOffset(d);
						long tendPos = pts.getEndOffset(d);
						CellRef fs = pts.getAttributes();
						int trank = ac.getLineSpacingRule(fs);

						// 另外两个值。
						sps_local = ac.getSpaceBefore(fs);
						if (ac.isSpaceBeforeRelative(fs)) {
							sps_local *= fontSize;
						}
						if (trank == 0) {
							// Every paragraph loses the same delta taken from the first one,
							// clamped at 0.
							if (sps_local - delta > 0) {
								ac.setSpaceBefore(sa, sps_local - delta);
							}else{
								ac.setSpaceBefore(sa, 0);
							}
						} else {
							if ((sps_local - delta) >= 0) {
								ac.setSpaceBefore(sa, sps_local - delta);
							}else{
								ac.setSpaceBefore(sa, 0);
							}
						}
						d.setParagraphAttributes(ttpos, 1, sa);
						modification = true;

						// The walk stops at the selection end or at the element end taken from the
						// first paragraph.
						if (tendPos < end2 && tendPos < elementEndPos) {
							pos2 = tendPos;
						} else {
							break;
						}
					}
					modification = true;

					return modification;
				}
			}
		}

		if (drank == 0) {
			if (dspa == 0.0f) {
				return modification;
			} else if (dspa < 0) {
				ac.setLineSpacingRule(sa, 0);
				ac.setSpaceBefore(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);
				modification = true;

				return modification;
			} else {// 向上圆整
				ac.setLineSpacingRule(sa, 0);
				ac.setSpaceBefore(sa, snapToGrid(dspa, dst));
				d.setParagraphAttributes(pos, 1, sa);

				modification = true;
			}
		} else if (drank == 1) {
			// When the space before and its sum with the line spacing fall in one grid cell, the
			// line spacing adds no grid line, so it is dropped.
			if (spansSameGrid(dspa, dspa + dsps, dst)) {
				if (dspa < 0) {
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
					ac.setSpaceBefore(sa, 0);
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				}
				ac.setLineSpacingRule(sa, 0);
				ac.setLineSpacing(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);
				modification = true;
			} else {
				float res = snapToGrid(dspa + dsps, dst);

				// The rule is set to 1 with the line spacing equal to the snapped total minus the
				// space before. A total that snaps to exactly the space before leaves nothing, so
				// the rule goes to 0 instead.
				if (dspa < 0 && res < 0) {// 向上圆整
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);
					ac.setSpaceBefore(sa, 0);
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				}
				// 总值已经有网格数值了。
				if (res == dspa) {
					ac.setLineSpacingRule(sa, 0);
					ac.setLineSpacing(sa, 0);// 无变化
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				} else {
					// 拥有小数据。
					ac.setLineSpacingRule(sa, 1);
					ac.setLineSpacing(sa, res - dspa);
					d.setParagraphAttributes(pos, 1, sa);
					modification = true;

					return modification;
				}
			}
		} else {
			if (dspa == 0) {
				ac.setLineSpacingRule(sa, 0);
				ac.setLineSpacing(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);

				modification = true;
				return modification;
			} else if (dspa < 0) {
				ac.setLineSpacingRule(sa, 0);
				ac.setLineSpacing(sa, 0);
				ac.setSpaceBefore(sa, 0);
				d.setParagraphAttributes(pos, 1, sa);
				modification = true;
			} else {
				// The space before is snapped down, and the amount removed is added to the line
				// spacing, so space before plus line spacing keeps its old total.
				float res = snapToGrid(dspa, dst);
				ac.setLineSpacingRule(sa, 2);
				ac.setLineSpacing(sa, dsps + dspa - res);
				ac.setSpaceBefore(sa, res);

				d.setParagraphAttributes(pos, 1, sa);
				modification = true;
				return modification;
			}
		}
		return modification;
	}

	/**
	 * 返回大于 value 的下一个 ur 的整数倍。
	 */
	private static float ceilToMultiple(float value, float ur) {
		// The int cast truncates toward zero, so this gives the next multiple strictly above value
		// for non-negative input: value 10, ur 4 gives (int)3.5 * 4 = 12, and value 8 gives 12.
		// For value -5 it gives 0.
		return (int) (value / ur + 1) * ur;
	}

	/**
	 * value 为 ur 的整数倍时返回 value - ur，否则返回不大于 value 的最大整数倍。
	 */
	private static float snapToGrid(float value, float ur) {
		if (isMultiple(value, ur)) {
			return value - ur;
		} else {
			return ceilToMultiple(value, ur) - ur;
		}
	}

	/**
	 * value 是否是ur 的整数倍<br>
	 */
	private static boolean isMultiple(float value, float ur) {
		// The exact float comparison only holds when value / ur lands exactly on an integer, so a
		// fractional grid pitch can make a visually exact multiple count as not a multiple.
		float sub = (int) (value / ur);
		sub *= ur;
		if (sub == value)
			return true;
		return false;
	}

	/**
	 * 两个点 是否属于同一个网格里。<br>
	 */
	private static boolean sameGridCell(float p1, float p2, float ur) {
		if (p2 - p1 < ur) {
			float value1 = ceilToMultiple(p1, ur);
			float value2 = ceilToMultiple(p2, ur);
			if (value1 == value2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike sameGridCell, a range whose end lies exactly on a grid line still counts as one cell:
	 * p1 5, p2 8, ur 4 gives pre 8 and post 12, and because 8 is a multiple, pre + ur equals post,
	 * so the result is true.
	 */
	private static boolean spansSameGrid(float p1, float p2, float ur) {
		if (p2 - p1 < ur) {
			float pre = ceilToMultiple(p1, ur);
			float post = ceilToMultiple(p2, ur);
			if (pre == post) {
				return true;
			} else {
				if (isMultiple(p2, ur)) {
					pre += ur;
					if (pre == post)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * These are static flags shared with the view utilities, so every caller that writes them
	 * affects the next caret move and relayout.
	 */
	private static void setRelayoutFlag(boolean blockNUsing) {
		DocumentViewUtils.caretMoveFlag = true;

		DocumentViewUtils.blockFlagN = blockNUsing;
	}

	private static float computeFreeSpace(TextEditor te, long pos, float zerox) {
		float sp = 0;
		// Only text of type 0 or 2 at this position type measures against the page or the column.
		// Everything else is measured against its layout entity.
		if (TextEditUtil.getPositionType(pos) != 5764607523034234880L
				&& (te.getTextType() == 2 || te.getTextType() == 0)) {
			DocumentModel d = te.getDocument();
			CellRef fms = d.getLeaf(pos).getAttributes();
			CellFormat ac = d.getFormat();
			float[] dsa = ac.getColumnWidths(fms);
			// Without column widths, the available space is the page height for vertical text or
			// the page width otherwise, minus both margins and zerox.
			if (dsa == null) {
				short[] dda = ac.getPageMargins(fms);
				short[] ddr = ac.getPageSize(fms);
				if (SelectionUtil.isVerticalText(te, pos)) {
					sp = ac.getPageHeight(ddr) - ac.getTopMargin(dda)
							- ac.getBottomMargin(dda) - zerox;
				} else {
					sp = ac.getPageWidth(ddr) - ac.getLeftMargin(dda)
							- ac.getRightMargin(dda) - zerox;
				}
			} else {
				// 从entity中获得数据。
				int index = LayoutUtils.getColumnIndex(te,
						pos, false);
				// A column index beyond the width array leaves sp at 0.
				if (index < dsa.length) {
					sp = dsa[index]-zerox;
				}
			}
			return sp;
		}
		// 为浮动数据
		final LayoutNode le = LayoutUtils.getLayoutNode(te, pos, false);
		if (le != null) {

			short type = le.getEntity().getType();
			float size;
			// Entity types 2 and 3 are measured by width, and all other types by height.
			if (type != 2 && type != 3) {
				if (TextEditUtil.getPositionType(pos) == 5764607523034234880L
						&& le.getEntity() instanceof TextFrame) {
					TextFrame tf = (TextFrame) le.getEntity();
					if (tf.getGrowMode((byte) 1) == 2) {
						// 根据网格线
						float space = te.getDocument().getFormat().getGridPitch((CellRef) te.getDocument());
						// A frame growing along the grid returns 0 when less than one grid pitch
						// of room remains. These early returns do not subtract zerox.
						if (MathUtil.toPoints(tf.getContentHeight()) + space > MathUtil.toPoints(tf.getFrameHeight()))
							return 0;
						return MathUtil.toPoints(Math.min(tf.getContentHeight(), tf.getFrameHeight()));
					}
				}
				size = le.getEntity().getHeight();
			} else {
				if (TextEditUtil.getPositionType(pos) == 5764607523034234880L
						&& le.getEntity() instanceof TextFrame) {
					TextFrame tf = (TextFrame) le.getEntity();
					if (tf.getGrowMode((byte) 0) == 2) {
						// 根据网格线
						float space = te.getDocument().getFormat().getGridPitch((CellRef) te.getDocument());
						if (MathUtil.toPoints(tf.getContentWidth()) + space > MathUtil.toPoints(tf.getFrameWidth()))
							return 0;
						return MathUtil.toPoints(Math.min(tf.getContentWidth(), tf.getFrameWidth()));
					}
				}
				size = le.getEntity().getWidth();
			}
			sp = MathUtil.toPoints(size);
		}
		return sp - zerox;
	}

	/**
	 * 记忆式输入
	 */
	public static void memoryKeyInput(TextEditor te, AppContext2 context) {

		te.beginEdit();
		te.disableRefresh();
		long insertionPos = te.getCaret().getOffset();
		DocumentModel d = te.getDocument();
		// With a controller, the replaced range starts at the typed text length back from the
		// caret, but never before the paragraph start. Otherwise it starts at the start of the
		// word before the caret.
		PageFieldInserter dep = (context == null) ? null : (PageFieldInserter) d
				.getController(12);
		long selStart = (dep != null) ? Math.max(d.getParagraphStart(insertionPos),
				insertionPos - dep.getTypedText().length())
				: TextEditUtil.getWordStart(te,
				insertionPos - 1);
		ReplacableDialog dd = (ReplacableDialog) EditorHelper.getInputDialog();
		// The selected word is read before the dialogs are closed and released.
		String loadWord = dd.getSelectedWord();
		EditorHelper.getInputDialog().close();
		EditorHelper.getTipDialog().close();
		EditorHelper.releaseDialogs();

		if (loadWord == null)
			loadWord = PageFieldInserter.findWord(te, true);
		if (loadWord == null)
			return;

		// 删除选择范围内所有内容
		te.delete(selStart, insertionPos - selStart);

		CellRef fms = te.getInputAttributes();

		// 替换新内容
		long oldFieldPos = ((PageFieldInserter) d
				.getController(12))
				.insertWord(selStart, loadWord, fms);

		// oldFieldPos已经改变，使用后要更新
		if (EditorHelper.isShapePosition(oldFieldPos)) {
			ISolidObject oso = BorderUtil.getSolidObjectAt(te, oldFieldPos);
			if (oso != null) {
				SolidContentInterface scm = oso.getDataByPointer();
				if (scm != null) {
					if (scm instanceof TextContent) {
						ShapeEditor se = (ShapeEditor) te.getMediator();
						ShapeView sv = se.getView();
						sv.beginEdit(oso);
						oso.setSelected(sv, true);
					}
				}
			}
		}

		// The position is tracked because refreshing the content control can move offsets. The
		// tracker entry is removed right after it is read.
		int linc = d.getPositionTracker().addPosition(oldFieldPos, false);
		ContentControls.refreshControl(d, oldFieldPos);
		long newFieldPos = d.getPositionTracker().getPosition(linc);
		d.getPositionTracker().removePosition(linc);
		
		// Refresh is turned back on before selecting, so the new caret position is laid out. The
		// edit closes last, after relayout.
		te.enableRefresh();
		SelectionUtil.select(te, newFieldPos, newFieldPos,
				true);

		DocumentViewUtils.triggerRelayout(te);
		te.endEdit("记忆式键入");
	}

	/**
	 * 判断从段首到当前位置的范围是否一致。
	 * 
	 * @param te 工作对象
	 * @param pos 当前位置。
	 * @return 一致返回true，否则返回false。
	 */
	private static boolean isRangeAligned(TextEditor te, long pos) {
		DocumentModel d = te.getDocument();
		TextRun tps = d.getParagraph(pos);
		if (tps == null)
			return false;

		long p = tps.getStartOffset(d);
		if (pos != p) {
			if (!DocumentViewUtils.isRangeUniform(d, p, pos))// 两个数据不一致。
				return false;
		}
		return true;
	}
	
	private void updateSelection(TextEditor te, PageLayout elementLayout, long pos) {
		IShapeMediator sm = te.getMediator();
		ISolidObject[] oos = (sm == null) ? null : sm.getSelectedObjects();

		// A selected object of layout type 6 is deselected whenever its view is not in editing
		// mode.
		if (oos != null
				&& (!sm.getView().isEditing()
						&& oos[0] != null 
						&& oos[0].getLayoutType() == 6) ) {
			sm.deSelect(oos[0]);
		}

		if (te.getEditMode() != 14
				&& TextEditUtil.getPositionType(pos) == 5764607523034234880L) {
			// 如果需要，将旧有选择信息清除。
			if (oos != null && oos.length == 1) {
				oos[0].setSelected(sm.getView(), false);
			}

			ISolidObject part = findSolidObject(elementLayout);
			if (part == null) {
				// Falls back to the active shape when the layout does not map to one object.
				part = te.getActiveShape().getSolidObject();
			}
			part.setSelected(sm.getView(), true);
			sm.synchronizeState(part);

		}
	}
	
	/**
	 * 通过当前布局 查询 图形 对象
	 */
	private static ISolidObject findSolidObject(PageLayout pl) {
		// Only a one-line layout of at most two characters is treated as holding a single object.
		// An index of -2 means there is none.
		if (pl.getLineCount() > 1 || pl.getEndOffset() - pl.getStartOffset() > 2) {
			return null;
		}

		int index = pl.getDocument().getFormat().getSolidObjectIndex(
				pl.getDocument().getLeafAttributes(pl.getStartOffset()));

		if (index == -2) {
			return null;
		} else {
			return BorderUtil.getSolidObjectByIndex(pl.getDocument(),
					index);
		}
	}

}
