package app.animation.effect2;

import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.interfaces.graphics.ISolidObject;
import app.export.html.ColorParser;
import app.fileio.uof.ContentLoader;
import animation.effect.AnimationEffect;
import app.slide.layout.SheetModel;
import java.util.List;

import org.milato.Element;

/**
 * Reads one animation sequence element into an AnimationEffect. The hasMasterLayout field carries
 * state from readTiming back to readObjectEffect, so one instance must not parse two elements at
 * once.
 */
public class AnimationEffectParser extends ContentLoader {

	// 定时中已按触发对象登记效果时置为 true，此时不再返回对象
	private boolean hasMasterLayout;

	/**
	 * 顺序实现（动画父节点） <p> 读取顺序实现元素，得到效果所属的 ISolidObject 对象并读取其定时、增强及效果。
	 *
	 * @param element
	 *            XML顺序实现元素
	 * @param effect
	 *            外部动画效果
	 * @param model
	 *            登记触发效果的外部对象
	 * @return 效果所属对象；无对象引用、无子节点或已按触发对象登记时为 null
	 */
	private ISolidObject readObjectEffect(Element element, AnimationEffect effect, SheetModel model)
			throws Exception {
		String rId = element.attributeValue("对象引用_6C28");
		if (!ColorParser.hasValue(rId)) {
			return null;
		}
		// Target index and max count are always set here. A paragraph found in the map gives that
		// index and a count of 2; a missing or unmapped paragraph gives -1 and 0.
		String paragraphId = element.attributeValue("段落引用_6C27");
		if (ColorParser.hasValue(paragraphId) && paragraphIndexMap != null) {
			Integer value = (Integer) paragraphIndexMap.get(paragraphId);
			if (value != null) {
				effect.setTargetIndex(value);
				effect.setMaxCount(2);
			} else {
				effect.setTargetIndex(-1);
				effect.setMaxCount(0);
			}
		} else {
			effect.setTargetIndex(-1);
			effect.setMaxCount(0);
		}
		// 状态复位
		hasMasterLayout = false;
		ISolidObject obj = null;
		// An unknown name leaves obj null. The method then returns null, but the target index and
		// max count set above stay on the effect.
		if (AttributeSet2.objectsByName != null) {
			obj = (ISolidObject) AttributeSet2.objectsByName.get(rId);
		}
		if (obj != null) {
			// Content types other than 7 override the paragraph result with a max count of -1.
			// Readers that run later, such as the text group in readAnimText, may overwrite it
			// again.
			if (obj.getDataByPointer() != null
					&& obj.getDataByPointer().getContentType() != 7) {
				effect.setMaxCount(-1);
			}
			// This must run before the child loop: readTiming copies this value into the effect's
			// order when it registers a trigger.
			effect.setFlagBits16384(obj.getColumnNumber());
			List children = element.elements();
			// With no child list the method returns null even though an object was found, and no
			// timing, enhancement or effect is read.
			if (children == null) {
				return null;
			}
			int size = children.size();
			// Children are handled in document order. When an element repeats, the later one
			// overwrites the fields set by the earlier one.
			for (int i = 0; i < size; i++) {
				Element child = (Element) children.get(i);
				if (child == null) {
					continue;
				}
				String tag = child.getName();
				if ("定时_6B2E".equals(tag)) {
					readTiming(child, effect, model);
				} else if ("增强_6B35".equals(tag)) {
					readEnhancement(child, effect);
				} else if ("效果_6B40".equals(tag)) {
					readEffectList(child, effect, obj);
				}
			}
		}
		// The flag is cleared before the child loop and set only by readTiming. When the timing
		// has already filed the effect under its trigger object's column, null is returned so the
		// caller does not attach it a second time to its own object.
		if (hasMasterLayout)
			return null;
		return obj;
	}

	/**
	 * 定时（动画父节点） <p> <i>动画父节点的定时</i>
	 * <p> 定时包含定时节点及必选属性及节点。
	 *
	 * @param element
	 *            XML定时元素
	 * @param effect
	 *            外部动画效果
	 * @param model
	 *            登记触发效果的外部对象
	 */
	private void readTiming(Element element, AnimationEffect effect, SheetModel model) {
		// Any exception is printed and swallowed, so fields set before the failure stay on the
		// effect.
		String prop = "";
		try {
			prop = element.attributeValue("事件_6B2F");
			// Only indexes 1 and 2 of the event table set a direction. Index 0, an unknown value
			// or a missing attribute all give 0.
			if (UofConstants.TIMING_EVENTS[1].equalsIgnoreCase(prop)) {
				effect.setDirection(1);
			} else if (UofConstants.TIMING_EVENTS[2].equalsIgnoreCase(prop)) {
				effect.setDirection(2);
			} else {
				effect.setDirection(0);
			}
			// Without a delay attribute the start time keeps its current value.
			prop = element.attributeValue("延时_6B30");
			if (ColorParser.hasValue(prop)) {
				effect.setStartTime(NameUtils.parseTime(prop));
			}
			// Repeat indexes 1 to 7 map to the same number. Index 0, unknown values and a missing
			// attribute give 0.
			int state = 0;
			prop = element.attributeValue("重复_6B32");

			if (UofConstants.REPEAT_TYPES[1].equalsIgnoreCase(prop)) {
				state = 1;
			} else if (UofConstants.REPEAT_TYPES[2].equalsIgnoreCase(prop)) {
				state = 2;
			} else if (UofConstants.REPEAT_TYPES[3].equalsIgnoreCase(prop)) {
				state = 3;
			} else if (UofConstants.REPEAT_TYPES[4].equalsIgnoreCase(prop)) {
				state = 4;
			} else if (UofConstants.REPEAT_TYPES[5].equalsIgnoreCase(prop)) {
				state = 5;
			} else if (UofConstants.REPEAT_TYPES[6].equalsIgnoreCase(prop)) {
				state = 6;
			} else if (UofConstants.REPEAT_TYPES[7].equalsIgnoreCase(prop)) {
				state = 7;
			}

			effect.setEasing(state);
			prop = element.attributeValue("是否回卷_6B33");
			// Only the exact lowercase "true" enables this; "TRUE" reads as false.
			if ("true".equals(prop)) {
				effect.setReverse(true);
			} else {
				effect.setReverse(false);
			}
			// A trigger name that resolves to no object registers nothing and leaves the flag
			// false.
			prop = element.attributeValue("触发对象引用_6B34");
			if (ColorParser.hasValue(prop) && AttributeSet2.objectsByName != null) {
				ISolidObject obj = (ISolidObject) AttributeSet2.objectsByName.get(prop);
				if (obj != null) {
					int column = obj.getColumnNumber();
					effect.setOrder(effect.getFlagBits16384());
					model.addTriggerEffect(column, effect);
					hasMasterLayout = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增强（动画父节点） <p> <i>动画父节点的增强</i>
	 * <p> 包含增强节点下必选及选定的节点。
	 *
	 * @param element
	 *            XML增强元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readEnhancement(Element element, AnimationEffect effect) {
		try {
			List children = element.elements();
			if (children == null) {
				return;
			}
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) children.get(i);
				if (child == null) {
					continue;
				}
				String tag = child.getName();
				if ("动画播放后_6B36".equals(tag)) {
					readAfterPlay(child, effect);
				} else if ("动画文本_6B3A".equals(tag)) {
					readAnimText(child, effect);
				} else if ("声音_6B22".equals(tag)) {
					readSound(child, effect);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the first recognised child is used, because each branch breaks out of the loop even
	 * when its value is empty or not "true". Loop type 1 means a colour, 3 means hide after play,
	 * and 4 means hide on click.
	 */
	private void readAfterPlay(Element element, AnimationEffect effect) throws Exception {

		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			if ("颜色_6B37".equals(tag)) {
				String fillColor = child.getText();
				if (ColorParser.hasValue(fillColor)) {
					Integer rgb = NameUtils.parseColor(fillColor).getRGB();
					effect.setFrameColor(rgb.intValue());
					effect.setLoopType(1);
				}
				break;
			} else if ("是否播放后隐藏_6B38".equals(tag)) {
				if ("true".equalsIgnoreCase(child.getText())) {
					effect.setLoopType(3);
				}
				break;
			} else if ("是否单击后隐藏_6B39".equals(tag)) {
				if ("true".equalsIgnoreCase(child.getText())) {
					effect.setLoopType(4);
				}
				break;
			}
		}
	}

	/**
	 * 读取动画文本（增强节点下） <p> <i>包含增强下可选节点动画文本的实现</i>
	 *
	 * @param element
	 *            XML文本元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readAnimText(Element element, AnimationEffect effect) throws Exception {

		// Send types 0 to 2 map to split modes 0 to 2. Any other value leaves the split mode
		// unchanged.
		String value = element.attributeValue("发送_6B3B");
		if (ColorParser.hasValue(value)) {
			if (UofConstants.TEXT_SEND_TYPES[0].equalsIgnoreCase(value)) {
				effect.setSplitMode(0);

			} else if (UofConstants.TEXT_SEND_TYPES[1].equalsIgnoreCase(value)) {
				effect.setSplitMode(1);

			} else if (UofConstants.TEXT_SEND_TYPES[2].equalsIgnoreCase(value)) {
				effect.setSplitMode(2);
			}
		}
		// An interval turns on auto play together with its offset. Without one, both keep their
		// current values.
		value = element.attributeValue("间隔_6B3C");
		if (ColorParser.hasValue(value)) {
			effect.setAutoPlay(true);
			effect.setOffsetValue(NameUtils.parseTime(value));
		}
		value = element.attributeValue("是否使用动画形状_6B3D");
		if ("true".equalsIgnoreCase(value)) {
			effect.setHorizontal(true);
		} else {
			effect.setHorizontal(false);
		}
		value = element.attributeValue("是否使用相反顺序_6B3E");
		if ("true".equalsIgnoreCase(value)) {
			effect.setMirror(true);
		} else {
			effect.setMirror(false);
		}
		// This overwrites the max count set in readObjectEffect. The loop does not break, so if a
		// value occurs twice in the table, the last index wins.
		value = element.attributeValue("组合文本_6B3F");
		if (ColorParser.hasValue(value)) {
			int len = UofConstants.TEXT_GROUP_TYPES.length;
			for (int i = 0; i < len; i++) {
				if (UofConstants.TEXT_GROUP_TYPES[i].equalsIgnoreCase(value)) {
					effect.setMaxCount(i);
				}
			}
		}
	}

	/**
	 * 读取声音（增强节点下） <p> <i>包含增强下可选声音的实现</i>
	 *
	 * @param element
	 *            XML文本元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readSound(Element element, AnimationEffect effect) throws Exception {

		// A matching predefined sound stores its table index and returns, and any custom sound is
		// then ignored. An unmatched predefined name falls through to the custom sound.
		String str = element.attributeValue("预定义声音_C631");
		if (ColorParser.hasValue(str)) {
			for (int i = 0; i < UofConstants.PREDEFINED_SOUNDS.length; i++) {
				if (UofConstants.PREDEFINED_SOUNDS[i].equalsIgnoreCase(str)) {
					effect.setRepeatCount(i);
					return;
				}
			}
		}
		str = element.attributeValue("自定义声音_C632");
		if (!ColorParser.hasValue(str)) {
			effect.setRepeatCount(0);
			return;
		}
		// A registered custom sound is marked by a repeat count of -1, with its index in the link
		// id. A negative index, or no custom sound at all, gives 0.
		int index = registerSound(str);
		if (index >= 0) {
			effect.setLinkId(index);
			effect.setRepeatCount(-1);
		} else {
			effect.setRepeatCount(0);
		}
	}

	/**
	 * 效果（增强节点下） <p> <i>包含增强下可选效果的实现</i>
	 *
	 * @param element
	 *            XML文本元素
	 * @param effect
	 *            外部动画效果
	 * @param obj
	 *            外部ISolidObject对象，效果所属动画组实体
	 */
	private void readEffectList(Element element, AnimationEffect effect, ISolidObject obj) {

		try {
			List children = element.elements();
			if (children == null) {
				return;
			}
			// The value 4 stands for no recognised category and stays if none of the four tags
			// occurs. When several occur, the last one wins.
			int state = 4;
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) children.get(i);
				if (child == null) {
					continue;
				}
				String tag = child.getName();
				if ("进入_6B41".equals(tag)) {
					readEnterEffect(child, effect);
					state = 0;
				} else if ("强调_6B07".equals(tag)) {
					parseEffectCategory(child, effect);
					state = 1;
				} else if ("退出_6BBE".equals(tag)) {
					dispatchEffect(child, effect);
					state = 2;
				} else if ("动作路径_6BD1".equals(tag)) {
					readAnimationPath(child, effect, obj);
					state = 3;
				}
			}

			// This is set only after the loop. An exception inside a category reader skips this
			// line and leaves the effect type unchanged.
			effect.setEffectType(state);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 进入（效果下） <p> <i>包含增强-效果-可选节点进入的实现</i>
	 *
	 * @param element
	 *            XML效果元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readEnterEffect(Element element, AnimationEffect effect) throws Exception {

		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			if ("基本型_6B42".equals(tag)) {
				readBasicType(child, effect);
			} else if ("细微型_6B66".equals(tag)) {
				readSubtleType(child, effect);
			} else if ("温和型_6B6D".equals(tag)) {
				parseEntranceEffects(child, effect);
			} else if ("华丽型_6B7C".equals(tag)) {
				parseMotionEffects(child, effect);
			}
		}
	}

	/**
	 * 基本型（进入节点下） <p> <i>包含增强-效果-进入-可选节点基本型的实现</i>
	 *
	 * @param element
	 *            XML基本型元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readBasicType(Element element, AnimationEffect effect) throws Exception {

		// Basic entrance effects use ids 0 to 18. Level 3 holds the direction or variant; where a
		// value is not listed, level 3 keeps its current value unless the branch says otherwise.
		String prop = "";
		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			if ("百叶窗_6B43".equals(tag)) {
				effect.setEffectId(0);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				// Unlike the other directions, anything but "vertical", including a missing
				// attribute, sets 0 here.
				if ("vertical".equalsIgnoreCase(child.attributeValue("方向_6B45"))) {
					effect.setLevel3(1);
				} else {
					effect.setLevel3(0);
				}
			} else if ("擦除_6B57".equals(tag)) {
				effect.setEffectId(1);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B58");
				if (ColorParser.hasValue(prop)) {
					// Wipe, slow entry and cut-in accept direction indexes 0 to 3, while fly-in
					// accepts 0 to 7.
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("出现_6B46".equals(tag)) {
				// Appear and random effects read no speed, so the speed keeps its current value.
				effect.setEffectId(2);
			} else if ("飞入_6B59".equals(tag)) {
				effect.setEffectId(3);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B5A");
				if (ColorParser.hasValue(prop)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					} else if (UofConstants.DIRECTIONS[4].equalsIgnoreCase(prop)) {
						effect.setLevel3(4);
					} else if (UofConstants.DIRECTIONS[5].equalsIgnoreCase(prop)) {
						effect.setLevel3(5);
					} else if (UofConstants.DIRECTIONS[6].equalsIgnoreCase(prop)) {
						effect.setLevel3(6);
					} else if (UofConstants.DIRECTIONS[7].equalsIgnoreCase(prop)) {
						effect.setLevel3(7);
					}
				}
			} else if ("盒状_6B47".equals(tag)) {
				effect.setEffectId(4);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasValue(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					}else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("缓慢进入_6B5B".equals(tag)) {
				effect.setEffectId(5);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B58");
				if (ColorParser.hasValue(prop)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("阶梯状_6B49".equals(tag)) {
				effect.setEffectId(6);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B4A");
				if (ColorParser.hasValue(prop)) {
					if ("left-down".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("left-up".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if ("right-down".equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if ("right-up".equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("菱形_6B5D".equals(tag)) {
				effect.setEffectId(7);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasValue(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("轮子_6B4B".equals(tag)) {
				effect.setEffectId(8);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("轮辐_6B4D");
				if (ColorParser.hasValue(prop)) {
					// Spoke counts map to consecutive levels, so "1" gives 0 and "8" gives 4.
					// Other counts leave level 3 unchanged.
					if ("1".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("2".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if ("3".equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if ("4".equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					} else if ("8".equalsIgnoreCase(prop)) {
						effect.setLevel3(4);
					}
				}
			} else if ("劈裂_6B5E".equals(tag)) {
				effect.setEffectId(9);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B5F");
				if (ColorParser.hasValue(prop)) {
					if ("horizontal-in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("vertical-in".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if ("horizontal-out".equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if ("vertical-out".equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("棋盘_6B4E".equals(tag)) {
				effect.setEffectId(10);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B50");
				if (ColorParser.hasValue(prop)) {
					if ("across".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("down".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("切入_6B60".equals(tag)) {
				effect.setEffectId(11);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B58");
				if (ColorParser.hasValue(prop)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(prop)) {
						effect.setLevel3(2);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(prop)) {
						effect.setLevel3(3);
					}
				}
			} else if ("闪烁一次_6B51".equals(tag)) {
				effect.setEffectId(12);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("扇形展开_6B61".equals(tag)) {
				effect.setEffectId(13);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("十字形扩展_6B53".equals(tag)) {
				effect.setEffectId(14);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasValue(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else if ("随机线条_6B62".equals(tag)) {
				effect.setEffectId(15);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				if ("vertical".equalsIgnoreCase(child.attributeValue("方向_6B45"))) {
					effect.setLevel3(1);
				} else {
					effect.setLevel3(0);
				}
			} else if ("随机效果_6B55".equals(tag)) {
				effect.setEffectId(16);
			} else if ("向内溶解_6B64".equals(tag)) {
				effect.setEffectId(17);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("圆形扩展_6B56".equals(tag)) {
				effect.setEffectId(18);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
				prop = child.attributeValue("方向_6B48");
				if (ColorParser.hasValue(prop)) {
					if ("in".equalsIgnoreCase(prop)) {
						effect.setLevel3(0);
					} else if ("out".equalsIgnoreCase(prop)) {
						effect.setLevel3(1);
					}
				}
			} else {
				// Any unknown child resets the id to 0, including one that follows a recognised
				// child.
				effect.setEffectId(0);
				// 默认值
			}
		}
	}

	/**
	 * 细微型（进入节点下） <p> <i>包含增强-效果-进入-可选节点细微型的实现</i>
	 *
	 * @param element
	 *            XML细微型元素
	 * @param effect
	 *            外部动画效果
	 */
	private void readSubtleType(Element element, AnimationEffect effect) throws Exception {

		String prop = "";
		List children = element.elements();
		if (children == null) {
			return;
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			if (child == null) {
				continue;
			}
			String tag = child.getName();
			// Subtle entrance ids 19 to 22 follow the basic range. An unknown child resets the id
			// to 19.
			if ("渐变_6B67".equals(tag)) {
				effect.setEffectId(19);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("渐变式回旋_6B69".equals(tag)) {
				effect.setEffectId(20);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("渐变式缩放_6B6A".equals(tag)) {
				effect.setEffectId(21);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else if ("展开_6B6B".equals(tag)) {
				effect.setEffectId(22);
				prop = child.attributeValue("速度_6B44");
				applySpeed(prop, effect);
			} else {
				// 默认值
				effect.setEffectId(19);
			}
		}
	}
}
