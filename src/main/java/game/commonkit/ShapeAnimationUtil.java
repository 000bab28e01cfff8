/*
 * Normalizes the shape and animation data in DoorData records, which are keyed by a numeric type
 * and slot. processPageShapes walks the frame edges of a document and runs applyAnimationSettings
 * on a copy of each shape they reference. That method moves entries from key 201 to 113, blanks or
 * relinks the action targets under key 112, rewrites their placeholders and text, builds animator
 * models from attribute table 172, and records finished passes as bits of the value at (22, 6).
 * replaceIndexPlaceholders and linkShapeParents keep the two-way links between targets.
 */
package game.commonkit;

import app.action.model.ActionTarget;
import app.action.model.ChartModel;
import app.attrs.TextLeaf;
import app.shape.frame.FrameEdge;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;

import java.util.ArrayList;
import java.util.List;

public class ShapeAnimationUtil {

	public static final void processPageShapes(DoorData document) {
		int size = document.copy().getIndexAt(48);
		for (int i = 0; i < size; i++) {
			Object v = document.copy().getEntry(48, i);
			if (v != null && v instanceof FrameEdge) {
				FrameEdge pos = (FrameEdge) v;
				DoorData anim = document.getBinder().findShape(pos.getShapeId()).copy();
				applyAnimationSettings(anim);
			}
		}
	}

	public static final void applyAnimationSettings(DoorData door) {
		// Older data keeps the id list and the int array under key 201. Each one moves to 113 only
		// if its 113 slot is empty and it has the expected type.
		if (door.getEntry(113, 1) == null) {
			Object tmp = door.getEntry(201, 1);
			if (tmp != null) {
				if (tmp instanceof ArrayList) {
					door.replaceItem(113, 1, tmp);
					door.removeItem(201, 1);
				}
			}
		}
		if (door.getEntry(113, 0) == null) {
			Object tmp = door.getEntry(201, 0);
			if (tmp != null) {
				if (tmp instanceof int[]) {
					door.replaceItem(113, 0, tmp);
					door.removeItem(201, 0);
				}
			}

		}
		Object gv = door.getEntry(113, 1);
		if (gv == null)
			return;
		ArrayList g = (ArrayList) gv;
		int size = door.getFlags(112);
		boolean needToDoText = getFlagBit0(door) != 1;
		boolean needToDoAnimation = getFlagBit1(door) != 1;
		for (int i = 0; i < size; i++) {
			ActionTarget anim = (ActionTarget) door.getEntry(112, i);
			if (anim != null) {
				// A target whose id is missing from the list in (113, 1) is blanked out.
				if (g.indexOf(Integer.valueOf(anim.getId())) == -1) {
					door.replaceItem(112, i, null);
				} else {
					List<Integer> link = anim.getLinkedIds();
					if (link != null) {
						int size0 = link.size();
						for (int j = 0; j < size0; j++) {
							ActionTarget action = (ActionTarget) door.getEntry(112, link.get(j));
							if (action != null) {
								action.addLink(anim);
							} else {
								link.remove(j);
								if (link.size() == 0) {
									anim.clear();
									break;
								}
								j--;
								size0--;
							}
						}
					}
					if (needToDoText) {
						String primaryName = anim.getPrimaryName();
						if ((primaryName != null) && (anim.getType() != 458752)) {
							anim.setPrimaryName(replaceIndexPlaceholders(primaryName, anim, false));
						}
						String secondaryName = anim.getSecondaryName();
						if ((secondaryName != null) && (anim.getType() != 458752)) {
							anim.setSecondaryName(replaceIndexPlaceholders(secondaryName, anim, false));
						}
					}
					if (needToDoAnimation) {
						// Strips the literal markers (x), (y), (r) and (θ) from the text of
						// targets of type 458768 that are not special.
						if ((anim.getType() == 458768) && (!anim.isSpecial())) {

							TextLeaf text = anim.getTextLeaf();
							if (text != null) {
								String str = text.getText();
								if ((str != null) && (str.length() > 0)) {
									str = str.replaceAll("\\(x\\)|\\(y\\)|\\(r\\)|\\(θ\\)", "");
									text.setText(str.toCharArray());
									anim.setTextLeaf(text);
								}
							}
						}
					}
					if (anim.hasAnimation()) {
						int[] gg = anim.getAnimationIds();
						AttrTable table = door.getBinder().getAttrTable();
						for (int j = 0; j < gg.length; j++) {
							// A new model is made for each pair and is set up only when it is a
							// ChartModel; gg needs an even length, since gg[j + 1] is read.
							Object model = ReflectUtil.newInstance2("emo.sketchapp.model.Animator");
							if ((model instanceof ChartModel)) {
								ChartModel g0 = (ChartModel) model;

								// Absent attributes take defaults: start 0, delay 0, repeat count
								// 1, min -100, end 100, speed 1 and scale 1. repeat is on unless
								// its attribute is 1, and reverse is on only when its attribute is
								// 1.
								int start = table.getInt(172, gg[(j + 1)], -504);
								if (start == Integer.MAX_VALUE)
									start = 0;
								boolean reverse = table.getInt(172, gg[(j + 1)], -503) == 1;

								float min1 = table.getFloat(172, gg[(j + 1)], -497);
								float min2 = DoorsUtil.isValid(min1) ? min1 : -100.0F;

								float end1 = table.getFloat(172, gg[(j + 1)], -496);
								float end2 = DoorsUtil.isValid(end1) ? end1 : 100.0F;

								boolean repeat = table.getInt(172, gg[(j + 1)], -500) != 1;

								float speed1 = table.getFloat(172, gg[(j + 1)], -499);
								float speed2 = DoorsUtil.isValid(speed1) ? speed1 : 1.0F;

								float scale1 = table.getFloat(172, gg[(j + 1)], -498);
								float scale2 = DoorsUtil.isValid(scale1) ? scale1 : 1.0F;

								int delay0 = table.getInt(172, gg[(j + 1)], -502);
								int delay = delay0 == Integer.MAX_VALUE ? 0 : delay0;

								int repeatCount0 = table.getInt(172, gg[(j + 1)], -501);
								int repeatCount = repeatCount0 == Integer.MAX_VALUE ? 1 : repeatCount0;

								g0.setId(gg[j]);
								g0.setStart(door, start);
								g0.setEnd(door, end2);
								g0.setRepeat(door, repeat);
								g0.setReverse(door, reverse);
								g0.setScale(door, scale2);
								g0.setDelay(door, delay);
								g0.setRepeatCount(door, repeatCount);
								g0.setMin(door, min2);
								g0.setSpeed(door, speed2);
								anim.setAnimationRef(door.indexOfValue(114, g0));
								// ids come in pairs: animator id followed by its attribute key
								j++;
							}
						}
					}
				}
			}
		}
		if (needToDoText) {
			setFlagBits(door, 1);
		}
		if (needToDoAnimation) {
			setFlagBits(door, 2);
		}
		// Fills each empty slot from 1 to 23 of key 20 in the duplicate with the value from the
		// shape with id 600001.
		DoorData style0 = door.getBinder().findShape(600001);
		DoorData style = door.duplicate();
		for (int i = 1; i < 24; i++) {
			Object val = style.getValue(20, i);
			if (val != null) {
				continue;
			}
			val = style0.getValue(20, i);
			if (val != null) {
				style.putObject(20, i, val);
			}
		}
	}

	/**
	 * Rewrites each bracketed target index as that target's position in the linked ids of anim,
	 * linking the two first when the index is absent, or always when forceLink is set. With linked
	 * ids [5, 3], "Move [3]" becomes "Move [1]"; if the index is still absent after linking, -1 is
	 * written. Scanning resumes after the closing bracket of the rewritten text.
	 */
	public static String replaceIndexPlaceholders(String msg, ActionTarget anim, boolean forceLink) {
		int start = 0;
		int end = 0;
		int length = msg.length();
		for (int i = 0; i < length; i++) {
			if (msg.charAt(i) == '[') {
				start = i + 1;
				while (i < length) {
					if (msg.charAt(++i) == ']') {
						break;
					}
				}
				end = i;
				int index = Integer.parseInt(msg.substring(start, end));
				if (forceLink) {
					linkShapeParents((ActionTarget) (anim.getDoor().getEntry(112, index)), anim);
				}
				int value = anim.getLinkedIds().indexOf(index);
				if (value == -1) {
					linkShapeParents((ActionTarget) (anim.getDoor().getEntry(112, index)), anim);
					value = anim.getLinkedIds().indexOf(index);
				}
				String tmp = msg.substring(0, start) + value;
				i = tmp.length();
				msg = tmp + msg.substring(end);
				length = msg.length();
			}
		}
		return msg;
	}

	/**
	 * Bit 0 of the Integer at (22, 6) marks the text pass as done; the result is 0 when no value
	 * is stored.
	 */
	public static int getFlagBit0(DoorData data) {
		Object v = data.duplicate().getValue(22, 6);
		return v == null ? 0 : ((Integer) v).intValue() & 0x1;
	}

	public static int getFlagBit1(DoorData data) {
		Object v = data.duplicate().getValue(22, 6);
		return v == null ? 0 : ((Integer) v).intValue() >> 1 & 0x1;
	}

	public static void linkShapeParents(ActionTarget name, ActionTarget anim) {
		name.addLink(anim);
		anim.addBackLink(name);
	}

	/**
	 * ORs flag into the value at (22, 6), or uses flag alone when none is stored, then locks the
	 * duplicate; a stored 1 with flag 2 gives 3.
	 */
	public static void setFlagBits(DoorData anim, int flag) {
		DoorData thumbnailbase = anim.duplicate();
		Object v = thumbnailbase.getValue(22, 6);
		int f = v == null ? flag : ((Integer) v).intValue() | flag;
		thumbnailbase.putRef(22, 6, f);
		thumbnailbase.setLocked(true);
	}

}
