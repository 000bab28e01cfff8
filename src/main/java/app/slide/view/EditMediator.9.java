package app.slide.view;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.ShapeController;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import app.command2.AnimationEdit;
import app.command2.UndoManager2;
import app.attrs.ObjectChangeCommand;
import app.sheet.edit5.TextLayouts;
import app.clipboard.SelectionEvent;
import app.layout4.JalsaLioUtil;
import app.shape.draw.ShapeUtil;
import app.editor.input.TextContent;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import java.awt.Component;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps slide animations in step with shape edits: when objects are unlinked or deleted, their
 * object-level scheme entries and cell-level effects are removed and recorded as undoable edits.
 */
public final class EditMediator extends ShapeController implements
		PropertyChangeListener {

	private DocumentModel document;

	private boolean busy;

	public boolean isChanged() {
		return busy;
	}
	
	public void unlinkObjects(SheetModel sheet, Vector unlink) {
		unlinkObjectsWithFlag(sheet, unlink, false);
	}

	/**
	 * With animationChange true, every text-level effect of the given objects is removed.
	 * Otherwise a level is removed only when its text is null, or is one character long while the
	 * shape has content.
	 */
	public void unlinkObjectsWithFlag(SheetModel sheet, Vector unlink, boolean animationChange) {
		if (unlink == null || sheet == null)
			return;
		boolean changed = false;
		// Index the objects by id: their last text level and the object itself
		Hashtable ht = new Hashtable();
		Hashtable htSo = new Hashtable();
		int ulsize = unlink.size();
		for (int i = 0; i < ulsize; i++) {
			// The value is the last text level, one less than the line count, so 3 lines give 2. A
			// duplicate id in the list overwrites the earlier entry.
			ht.put(((ISolidObject) unlink.get(i)).getObjectID(), TextLayouts.getLineCount((ISolidObject) unlink.get(i)) - 1);
			htSo.put(((ISolidObject) unlink.get(i)).getObjectID(), (ISolidObject) unlink.get(i));
		}
		AnimationItemList itemList = sheet.getAnimationItemList();
		if (itemList != null) {
			AnimationScheme schemes = itemList.getScheme();
			UndoManager2 uMgr = document.getEditor().getUndoManager();
			// Walks the scheme backwards so remove(i) leaves the indexes still to be visited
			// unchanged.
			for (int i = schemes.size() - 1; i >= 0; i--) {
				Integer textLevel = (Integer) ht.get(schemes.getObjectId(i));
				AnimationEdit edit = null;
				ISolidObject so = (ISolidObject) htSo.get(schemes.getObjectId(i));
				if (textLevel != null) {
					AnimationEffect effect = schemes.getEffect(i);
					// Levels -1 and 0 are never removed here. The cell loop below skips only -1.
					if (effect.getTextLevel() != -1 && effect.getTextLevel() != 0) {
						String text = TextLayouts.getLevelText(so, effect.getTextLevel());
						if (animationChange || text == null || (text.length() == 1 && so.hasContent())) {
							if (edit == null) {
								edit = new AnimationEdit(itemList, document, 2);
								// The state is captured before remove(i) so the edit holds both
								// sides of the change.
								edit.setBefore(schemes.getObjectIds(), schemes.getEffects());
							}
							// Get animation object if any and remove it
							if (effect.getEffectType() == 3) {
								int pathAnimationType = effect.getPathId();
								edit.addAnimationPath(so.getAnimationPath(pathAnimationType));
								so.removeAnimationPath(pathAnimationType);
							}
							changed = true;
							schemes.remove(i);
							edit.setAfter(schemes.getObjectIds(), schemes.getEffects());
							uMgr.addEdit(new ObjectChangeCommand(so, edit));
							document.fireStateChangeEvent(SelectionEvent.create((FrameEdge) owner,
									new ISolidObject[] {so}, true));
						}
					}
				}
			}
			// check cell-level animations
			int[][] effects = itemList.getCellEffects();
			if (effects != null) {
				int size = effects.length;
				for (int i = 0; i < size; i++) {
					// Slot 0 of a row holds the owning object's id, so effect j-1 sits in slot j.
					// The loop runs backwards so removing slot j does not shift the slots still
					// ahead.
					for (int j = effects[i].length - 1; j > 0; j--) {
						AnimationEffect effect = itemList.getCellEffect(i, j - 1);
						if (effect != null && effect.getTextLevel() != -1) {
							ISolidObject so = (ISolidObject) htSo.get(effect.getObjectId());
							Integer textLevel = (Integer) ht.get(effect.getObjectId());
							if (textLevel != null) {
								String text = TextLayouts.getLevelText(so, effect.getTextLevel());
								if (animationChange || text == null || (text.length() == 1 && so.hasContent())) {
									ISolidObject lso = null;
									// Get animation object if any and remove it
									if (effect.getEffectType() == 3) {
										lso = so.getAnimationPath(effect.getPathId());
										so.removeAnimationPath(effect.getPathId());
									}
									ActionList actionList = itemList.removeCellEffect(effects[i][0],
											i, j);
									if (lso != null)
										((AnimationEdit) actionList).addAnimationPath(lso);
									changed = true;
									uMgr.addEdit(new ObjectChangeCommand(so, actionList));
								}
							}
						}
					}
				}
			}
			// Both actions run only when at least one effect was removed.
			if (changed) {
				document.getEditor().getFrame().actions.execute(516, 4, null);
				document.getEditor().getFrame().actions.execute(515, 4, null);
			}
		}
	}

	/**
	 * Object-level matches are returned as scheme indexes. Cell-level matches are encoded as ((row
	 * + 1) << 16) + n, so row 0, effect 2 gives 65538; the +1 keeps them above the plain indexes
	 * 0..65535. Returns null, not an empty vector, when nothing matches.
	 */
	public Vector findPositions(ISolidObject[] objs, AnimationItemList animationItem) {
		if (objs == null || animationItem == null)
			return null;
		Hashtable ht = new Hashtable();
		int size = objs.length;
		for (int i = 0; i < size; i++) {
			ht.put(objs[i].getObjectID(), i);
		}
		AnimationScheme schemes = animationItem.getScheme();
		Vector plist = new Vector();
		if (schemes != null) {
			int objSize = schemes.size();
			int[] listIds = schemes.getObjectIds();
			for (int m = 0; m < objSize; m++) {
				// has object-level animation
				if (ht.get(listIds[m]) != null)
					plist.add(Integer.valueOf(m));
			}
		}
		// check cell-level animation
		int[][] effects = animationItem.getCellEffects();
		if (effects != null) {
			int size2 = effects.length;
			for (int m = 0; m < size2; m++) {
				int len = effects[m].length - 1;
				for (int n = 0; n < len; n++) {
					AnimationEffect curEffect = animationItem.getCellEffect(m, n);
					if (ht.get(curEffect.getFlagBits16384()) != null)
						plist.add(Integer.valueOf(((m + 1) << 16) + n));
				}
			}
		}
		if (plist.size() > 0)
			return plist;
		return null;
	}

	/**
	 * Uses the same position encoding and null result as findPositions. With onlyCheckCell,
	 * objects are keyed by column number instead of id.
	 */
	public Vector findMatchingPositions(ISolidObject[] objs, boolean onlyCheckCell, AnimationItemList animationItem) {
		if (objs == null || animationItem == null)
			return null;
		Hashtable ht = new Hashtable();
		int nsize = objs.length;
		if (onlyCheckCell) {
			for (int i = 0; i < nsize; i++) {
				ht.put(objs[i].getColumnNumber(), i);
			}
		} else {
			for (int i = 0; i < nsize; i++) {
				if (objs[i].isJalsaLio()) {
					// A JalsaLio shape and its direct children all map to the same input index, so
					// an effect on any of them counts as a match.
					ISolidObject chart = JalsaLioUtil.jalsaLioOf(objs[i]);
					ISolidObject[] objects = chart.getDirectChild();
					ht.put(chart.getObjectID(), i);
					if (objects != null) {
						for (ISolidObject objectsi:objects)
							ht.put(objectsi.getObjectID(), i);
					}
				} else {
					ht.put(objs[i].getObjectID(), i);
				}
			}
		}
		AnimationScheme schemes = animationItem.getScheme();
		Vector plist = new Vector();
		if (schemes != null) {
			int nSize = schemes.size();
			int[] selectedIndexes = this.getSelectedIndexes();
			// While indexes are selected, an effect with text level -1 always matches. Any other
			// level matches only when it equals a selected index, once for each equal entry.
			if (selectedIndexes != null) {
				for (int m = 0; m < nSize; m++) {
					AnimationEffect curEffect = schemes.getEffect(m);
					if (ht.get(curEffect.getFlagBits16384()) != null) {
						int level = curEffect.getTextLevel();
						if (level != -1) {
							for (int n : selectedIndexes) {
								if (n == level)
									plist.add(Integer.valueOf(m));
							}
						} else {
							plist.add(Integer.valueOf(m));
						}
					}
				}
			} else if (!onlyCheckCell) {
				int[] listIds = schemes.getObjectIds();
				for (int m = 0; m < nSize; m++) {
					AnimationEffect curEffect = schemes.getEffect(m);
					// Without a selection, only scheme effects whose own object id is -1 are
					// matched by the scheme's id list.
					if (curEffect != null && curEffect.getObjectId() == -1)
						if (ht.get(listIds[m]) != null)
							plist.add(Integer.valueOf(m));
				}
			} else {
				for (int m = 0; m < nSize; m++) {
					AnimationEffect curEffect = schemes.getEffect(m);
					// In cell-only mode, type 3 effects are matched by path id.
					if (curEffect != null && curEffect.getEffectType() == 3)
						if (ht.get(curEffect.getPathId()) != null)
							plist.add(Integer.valueOf(m));
				}
			}
		}
		// check cell-level animation
		int[][] effects = animationItem.getCellEffects();
		if (effects != null) {
			int size2 = effects.length;
			int[] selectedIndexes = this.getSelectedIndexes();
			if (selectedIndexes != null) {
				for (int m = 0; m < size2; m++) {
					int len = effects[m].length - 1;
					for (int n = 0; n < len; n++) {
						AnimationEffect curEffect = animationItem.getCellEffect(m, n);
						if (ht.get(curEffect.getObjectId()) != null) {
							int level = curEffect.getTextLevel();
							if (level != -1) {
								for (int o : selectedIndexes) {
									if (o == level)
										plist.add(Integer.valueOf(((m + 1) << 16)
												+ n));
								}
							} else {
								plist.add(Integer.valueOf(((m + 1) << 16) + n));
							}
						}

					}
				}
			} else if (!onlyCheckCell) {
				int size = effects.length;
				for (int m = 0; m < size; m++) {
					int len = effects[m].length - 1;
					for (int n = 0; n < len; n++) {
						AnimationEffect curEffect = animationItem.getCellEffect(m, n);
						if (ht.get(curEffect.getObjectId()) != null)
							plist.add(Integer.valueOf(((m + 1) << 16) + n));
					}
				}
			} else {
				int size = effects.length;
				for (int m = 0; m < size; m++) {
					int len = effects[m].length - 1;
					for (int n = 0; n < len; n++) {
						AnimationEffect curEffect = animationItem.getCellEffect(m, n);
						if (ht.get(curEffect.getPathId()) != null)
							plist.add(Integer.valueOf(((m + 1) << 16) + n));
					}
				}
			}
		}
		if (plist.size() > 0)
			return plist;
		return null;
	}

	private void refreshPlaceHolder(ISolidObject so) {
		// Acts only when the sheet's x offset is above 1 and the shape is a title, body or one of
		// the listed placeholder types.
		if (document.getCurrentSheet().getOffsetX() > 1) {
			int phType = so.getPlaceHolderType();
			if (ShapeUtil.isTitleType(phType) || ShapeUtil.isBodyPlaceholder(so)
					|| phType == 1
					|| phType == 2 || phType == 3 || phType == 10) {
				document.getCurrentSheet().setOffset(1, -1);
				document.getEditor().getFrame().actions.execute(515, 4, null);
			}
		}
	}

	/**
	 * Merges the effects into a clone of the first, which must be non-null. A field that differs
	 * between any two effects is set to -32768. autoReverse, which has no such value, falls back
	 * to false. Text survives only if every effect has the same text.
	 */
	public AnimationEffect mergeCellFormats(AnimationEffect[] effects) {
		if (effects != null) {
			int len = effects.length;
			AnimationEffect curEffect = (AnimationEffect) effects[0].clone();
			short[] ids = curEffect.getCellFormats();
			int cfLen = ids.length;
			Hashtable htCell = new Hashtable(); // for currentEffect
			Hashtable htAdd = new Hashtable();
			Vector vRemove = new Vector();
			// Cell formats are triples (id, a, b): {5, 1, 2} gives 5 -> "1 2".
			for (int i = 0; i < cfLen; i += 3)
				htCell.put(ids[i], ids[i + 1] + " " + ids[i + 2]);

			String text = curEffect.getText();
			// Index 0 is compared with itself too. That pass only copies every entry into htAdd.
			for (int i = 0; i < len; i++) {
				if (text != null) {
					String str = effects[i].getText();
					if (str == null || !str.equals(text))
						text = null;
				}
				if (effects[i] != null) {
					if (curEffect.getEffectType() != -32768
							&& curEffect.getEffectType() != effects[i].getEffectType())
						curEffect.setEffectType(-32768);
					if (curEffect.getDirection() != -32768
							&& curEffect.getDirection() != effects[i].getDirection())
						curEffect.setDirection(-32768);
					if (curEffect.getTrigger() != -32768
							&& curEffect.getTrigger() != effects[i].getTrigger())
						curEffect.setTrigger(-32768);
					if (curEffect.getSpeed() != -32768
							&& curEffect.getSpeed() != effects[i].getSpeed())
						curEffect.setSpeed(-32768);
					if (curEffect.getDelay() != -32768.0F
							&& curEffect.getDelay() != effects[i].getDelay())
						curEffect.setDelay(-32768.0F);
					if (curEffect.isAutoReverse() != effects[i].isAutoReverse())
						curEffect.setAutoReverse(false);
					if (curEffect.getDuration() != -32768.0F
							&& curEffect.getDuration() != effects[i].getDuration())
						curEffect.setDuration(-32768.0F);
					if (curEffect.getRepeat() != -32768
							&& curEffect.getRepeat() != effects[i].getRepeat())
						curEffect.setRepeat(-32768);
					if (curEffect.getRestart() != -32768
							&& curEffect.getRestart() != effects[i].getRestart())
						curEffect.setRestart(-32768);
					if (curEffect.getSound() != -32768
							&& curEffect.getSound() != effects[i].getSound())
						curEffect.setSound(-32768);
					if (curEffect.getTextUnit() != -32768
							&& curEffect.getTextUnit() != effects[i].getTextUnit())
						curEffect.setTextUnit(-32768);

					// compare cell formats
					short[] otherIds = effects[i].getCellFormats();
					if (otherIds != null) {
						int otherLen = otherIds.length;
						for (int j = 0; j < otherLen; j += 3) {
							String str = (String) htCell.get(otherIds[j]);
							if (str != null) {
								// An id survives only if another effect has it with the same pair.
								// It is dropped if the pair differs, if it is missing from the
								// other effect, or if it is new there.
								if (str.equals(otherIds[j + 1] + " " + otherIds[j + 2]))
									htAdd.put(otherIds[j], str);
								else
									vRemove.add(otherIds[j]);
								htCell.remove(otherIds[j]);
							} else
								vRemove.add(otherIds[j]);
						}
						if (htCell.size() != 0) {
							vRemove.addAll(htCell.keySet());
							htCell.clear();
						}
						// The two tables are swapped so the survivors become the reference for the
						// next effect. The cleared table is reused as the empty collector.
						Hashtable tmp = htCell;
						htCell = htAdd;
						htAdd = tmp;
					} else {
						vRemove.addAll(htCell.keySet());
						htCell.clear();
					}
				}
			}
			int size = vRemove.size();
			// Each dropped id gets -32768, marking that format as differing.
			for (int i = 0; i < size; i++) {
				ids = DoorsUtil.setAttribute(ids,
						((Short) vRemove.get(i)).shortValue(),
						-32768, false);
			}
			curEffect.setCellFormats(ids);
			if (text != null)
				curEffect.setText(text);
			return curEffect;
		}
		return null;
	}

	/**
	 * Writes into a copy of the sheet data, except justSaveCurrentData, which saves into the
	 * sheet's own data. A null sheet means nothing is saved.
	 */
	public void saveChangedCells(SheetModel curSheet, Vector changedCells,
			boolean isChanged, boolean justSaveCurrentData) {
		DoorData dd = null;
		if (curSheet != null)
			dd = curSheet.getData().copy();
		if (dd == null)
			return;
		int dlen = changedCells == null ? 0 : changedCells.size();
		if (dlen > 0) {
			Hashtable ht = new Hashtable();
			for (int i = 0; i < dlen; i++) {
				AnimationEffect em = (AnimationEffect) changedCells.get(i);
				// Effects are keyed by hashCode so each effect is saved once even if it is listed
				// twice.
				int key = em.hashCode();
				if (ht.get(key) == null) {
					if (em != null && dd != null) {
						ht.put(key, 0);
						em.justSave(dd.getOwner().getSaveContext(), dd,
								76,
								em.getColumnNumber(), false, 0);
					}
				}
			}
		}
		if (isChanged) {
			AnimationScheme schemes = curSheet.getAnimationItemList().getScheme();
			if (schemes != null) {
				schemes.justSave(dd.getOwner().getSaveContext(), dd,
						curSheet.getAnimationRow(), 0, false, 0);
			}
		}
		if (justSaveCurrentData) {
			curSheet.justSave(dd.getOwner().getSaveContext(),
					curSheet.getData(), curSheet.getSaveRow(),
					curSheet.getSaveColumn(), false,
					1);
		}
	}

	public void saveObjectCells(Vector changedObjects) {
		int dlen = changedObjects == null ? 0 : changedObjects.size();
		if (dlen > 0) {
			DoorData dd = null;
			Hashtable ht = new Hashtable();
			for (int i = 0; i < dlen; i++) {
				ISolidObject so = (ISolidObject) changedObjects.get(i);
				if (so != null) {
					// The cell sheet of the first non-null object that provides one is used for
					// every later object.
					if (dd == null)
						dd = so.getCellObjectSheet();
					if (dd != null) {
						int key = so.hashCode();
						if (ht.get(key) == null) {
							ht.put(key, 0);
							so.justSave(dd.getOwner().getSaveContext(), dd,
									49,
									so.getColumnNumber(), false, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when there is no current sheet or no objects. Otherwise it returns an ended
	 * CompoundEdit, which may contain no edits. Objects whose first entry has type 20 skip all
	 * animation removal.
	 */
	public ActionList buildDeleteCommand(ISolidObject[] dos) {
		SheetModel ss = document.getCurrentSheet();
		if (ss == null)
			return null;

		if (dos == null || dos.length == 0)
			return null;
		int oCount = dos.length;
		CompoundEdit ce = new CompoundEdit();

		AnimationItemList itemList = document.getCurrentSheet().getAnimationItemList();
		if (itemList != null) {
			// delete object animations and schemes if the schemes available
			boolean changed = false;
			if (itemList.getSchemeCount() > 0) {
				AnimationScheme schemes = null;
				if (dos[0].getObjectType() != 20) {
					int[] soIds = new int[oCount];
					for (int i = 0; i < oCount; i++) {
						soIds[i] = dos[i].getObjectID();
					}
					schemes = itemList.getScheme();
					int objSize = schemes.size();
					// A single edit is created lazily. Its before state is captured at the first
					// match and its after state once all removals are done, so the whole scheme
					// change undoes as one step.
					AnimationEdit edit = null;
					for (int j = objSize - 1; j >= 0; j--) {
						AnimationEffect curEffect = schemes.getEffect(j);
						int objId = schemes.getObjectId(j);
						for (int i = 0; i < oCount; i++) {
							if (objId == soIds[i]) {
								if (edit == null) {
									edit = new AnimationEdit(itemList, document, 2);
									edit.setBefore(schemes.getObjectIds(), schemes.getEffects());
								}
								int nTextLines = -1;
								if (dos[i].hasContent() && dos[i].getDataByPointer() instanceof TextContent)
									nTextLines = TextLayouts.getLineCount(dos[i]);
								int textLevel = curEffect.getTextLevel();
								if (textLevel > -1 && nTextLines >= textLevel) {
									// Get animation object if any and remove it
									if (curEffect.getEffectType() == 3) {
										int pathAnimationType = curEffect
												.getPathId();
										edit.addAnimationPath(dos[i].getAnimationPath(pathAnimationType));
										dos[i].removeAnimationPath(pathAnimationType);
									}
									itemList.getScheme().remove(j);
									itemList.getScheme();
									changed = true;
									refreshPlaceHolder(dos[i]);
								} else {
									if (curEffect.getEffectType() == 3) {
										int pathAnimationType = curEffect.getPathId();
										edit.addAnimationPath(dos[i].getAnimationPath(pathAnimationType));
										dos[i].removeAnimationPath(pathAnimationType);
										((Component) getView()).repaint();
									}
									refreshPlaceHolder(dos[i]);
									schemes.remove(j);
									changed = true;
								}
							}
						}
					}
					if (edit != null) {
						edit.setAfter(schemes.getObjectIds(), schemes.getEffects());
						ce.add(edit);
					}
				}
				// The scheme is written back only when something was removed, which also means
				// schemes was assigned.
				if (changed) {
					schemes.justSave(schemes.getDoorData().getOwner().getSaveContext(),
							schemes.getDoorData(), itemList.getSaveRow(), 0,
							false, 0);
				}
			}

			// delete cell animations
			if (itemList.getCellEffects() != null && dos[0].getObjectType() != 20) {
				int[] soIds = new int[oCount];
				for (int i = 0; i < oCount; i++) {
					soIds[i] = dos[i].getObjectID();
				}
				int[][] effects = itemList.getCellEffects();
				int cSize = itemList.getCellEffectCount();
				// Rows are walked backwards because removing a row shifts the rows after it.
				for (int ii = cSize - 1; ii >= 0; ii--) {
					int objId = effects[ii][0];
					for (int i = 0; i < oCount; i++) {
						if (objId == soIds[i]) {
							Vector vobj = null;
							int max = ii;
							for (int m = effects[max].length - 1 - 1; m >= 0; m--) {
								AnimationEffect em = itemList.getCellEffect(max, m);
								// Effects in the deleted owner's row that belong to other objects
								// are not lost. A detached clone of each moves into the scheme as
								// an object-level effect, in its own edit.
								if (objId != em.getObjectId()) {
									AnimationEdit edit = new AnimationEdit(itemList, document, 1);
									edit.setBefore(itemList.getScheme().getObjectIds(), itemList.getScheme().getEffects());
									AnimationEffect ee = (AnimationEffect) em.clone();
									ee.setSheet(ss.getData());
									ee.detachFromCell();
									itemList.getScheme().setEffect(em.getObjectId(), ee);
									edit.setAfter(itemList.getScheme().getObjectIds(), itemList.getScheme().getEffects());
									ce.add(edit);
								} else {
									// Path objects of the owner's own effects are collected and
									// attached to the row-removal edit.
									if (em.getEffectType() == 3) {
										if (vobj == null)
											vobj = new Vector();
										ISolidObject so = ss.findChildById(em.getObjectId());
										vobj.add(so.getAnimationPath(em.getPathId()));
										so.removeAnimationPath(em.getPathId());
										((Component) getView()).repaint();
									}
								}
							}
							ActionList aList = itemList.removeCellEffect(objId, ii, -1);
							if (vobj != null) {
								int nSize = vobj.size();
								for (int ie = 0; ie < nSize; ie++)
									((AnimationEdit) aList).addAnimationPath((ISolidObject) vobj.get(ie));
							}
							ce.add(aList);
						} else {
							// The row belongs to another object, so only this object's effects are
							// removed from it. Effect m is in slot m + 1.
							int maxm = effects[ii].length - 1 - 1;
							for (int m = maxm; m >= 0; m--) {
								AnimationEffect em = itemList.getCellEffect(ii, m);
								if (em != null && em.getObjectId() == soIds[i]) {
									ISolidObject lso = null;
									if (em.getEffectType() == 3) {
										ISolidObject so = ss.findChildById(em.getObjectId());
										lso = so.getAnimationPath(em.getPathId());
										so.removeAnimationPath(em.getPathId());
										((Component) getView()).repaint();
									}
									ActionList aList = itemList.removeCellEffect(objId, ii, m+ 1);
									if (lso != null)
										((AnimationEdit) aList).addAnimationPath(lso);
									ce.add(aList);
								}
							}
						}
					}
				}

			}
		}
		ce.end();
		return ce;
	}

	private Rectangle getShapeBounds(ISolidObject selectedShape) {
		selectedShape.setShowBoundsChanged(true);
		Rectangle bound = selectedShape.getObjectShapeBounds().getBounds();
		selectedShape.setShowBoundsChanged(true);
		return bound;
	}

}
