package app.animation.effect2;

import app.fileio.common.StringUtils;
import animation.effect.AnimationEffect;
import app.export.html.ColorParser;

import java.awt.Color;
import java.util.List;

import org.milato.Element;

/**
 * 动画效果解析器：根据动画节点的子节点名称，把对应的效果编号和属性设置到 AnimationEffect 对象上。
 */
public class AnimationEffectParser extends app.fileio.reader.ContentLoader {

	/**
	 * 将强调动画的属性设置到AnimationEffect对象
	 * 
	 * @param nd
	 *            强调动画节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealwithEmphasis(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		// With a null or empty child list, ae is returned exactly as it came in.
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取强调动画子类型名称
		int i = 0;
		// The last child decides here too. A later unknown child sets 26 again, but any stroke
		// colour, speed or speed mode set by earlier children stays on ae.
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();

			if ("爆炸_6BB9".equals(childName)) {
				// The ids 26 to 30 in this method are the same numbers dealWithMidAnimEffect gives
				// to 渐出 through 下沉, so the id alone does not tell an emphasis effect from a 温和型
				// one.
				ae.setEffectId(26);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
				String color = childEle.attributeValue("颜色_6B95");
				if (StringUtils.isNotEmpty(color)) {
					Color col = ColorParser.parseColor(color);
					if (col != null) {
						// getRGB packs alpha into the top byte, so an opaque colour is stored as a
						// negative int; pure red is 0xFFFF0000, which is -65536. A missing or
						// empty attribute, or a null parse result, leaves the earlier stroke value
						// untouched.
						ae.setStrokeId(col.getRGB());// 设置目标颜色
					}
				}
			} else if ("波浪形_6BBC".equals(childName)) {
				ae.setEffectId(27);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("加粗展示_6BBA".equals(childName)) {
				ae.setEffectId(28);
				// 加粗展示 reads no 速度 attribute. Its speed mode comes from 期间 through
				// parseRepeatCount, and it is left as it was when the attribute is empty or
				// missing.
				String kong = childEle.attributeValue("期间_6B98");
				if (StringUtils.isNotEmpty(kong)) {
					ae.setSpeedMode(parseRepeatCount(kong));
				}
			} else if ("闪烁_6BBD".equals(childName)) {
				ae.setEffectId(29);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("样式强调_6BBB".equals(childName)) {
				ae.setEffectId(30);
				String color = childEle.attributeValue("颜色_6B95");
				if (StringUtils.isNotEmpty(color)) {
					Color col = ColorParser.parseColor(color);
					if (col != null) {
						ae.setStrokeId(col.getRGB());// 设置目标颜色
					}
				}
				String kong = childEle.attributeValue("期间_6B98");
				if (StringUtils.isNotEmpty(kong)) {
					ae.setSpeedMode(parseRepeatCount(kong));
				}
			} else {
				// Unknown names fall back to 26, the same id 爆炸 uses, without reading speed or
				// colour.
				ae.setEffectId(26);
			}
		}
	}

	/**
	 * 按动画类别（基本型、细微型、温和型、华丽型）分派处理
	 * 
	 * @param nd
	 *            动画节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
    private void dealWithAnimationType(Element nd, AnimationEffect ae)
            throws Exception {
        List chList = nd.elements();
        if (chList == null) {
            return;
        }
        int len = chList.size();
        Element childEle = null;
        String childName = null;// 获取动画子类型名称
        int i = 0;
        // Only the four category names are handled. Any other child is skipped without touching
        // ae, unlike the per-category methods, which fall back to a default id.
        for (; i < len; i++) {
            childEle = (Element) chList.get(i);
            if (childEle == null) {
                continue;
            }
            childName = childEle.getName();
            // Category names are compared exactly and case-sensitively, while direction values in
            // the category methods are compared ignoring case.
            if ("基本型_6C23".equals(childName)) {
                dealWithBasicAnimEffect(childEle, ae);
            } else if ("细微型_6C24".equals(childName)) {
                dealWithSubtleAnimEffect(childEle, ae);
            } else if ("温和型_6C25".equals(childName)) {
                dealWithMidAnimEffect(childEle, ae);
            } else if ("华丽型_6C26".equals(childName)) {
                dealWithGorgeousAnimEffect(childEle, ae);
            }
        }
    }

	/**
	 * 将基本型的属性依次设置到 AnimationEffect 对象上
	 * 
	 * @param nd
	 *            基本型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithBasicAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		// Every child overwrites the effect id, so with several children the last one decides. A
		// later unrecognized child resets the id to 0 but keeps the speed and level3 set by
		// earlier children.
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();

			// The while (true) never makes a second pass, because every branch ends in break. It
			// only works as a block that stops at the first matching name. A name that matches
			// none of the earlier checks reaches the else of the 圆形扩展 test and resets the effect
			// id to 0 without reading speed.
			while (true) {
				if ("百叶窗_6B43".equals(childName)) {
					ae.setEffectId(0);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String strLevel3 = childEle.attributeValue("方向_6B45");
					// Anything other than "vertical", including a missing attribute, sets level3
					// to 0, so this effect always overwrites level3.
					if ("vertical".equalsIgnoreCase(strLevel3)) {
						ae.setLevel3(1);
						break;
					}
					ae.setLevel3(0);
					break;
				}
				if ("擦除_6B57".equals(childName)) {
					ae.setEffectId(1);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B58");
					// An empty or missing direction leaves level3 at whatever value ae already
					// had, as does an unrecognized value in the final else. The same rule holds
					// for every direction check in this method except 百叶窗 and 随机线条.
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("from-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("from-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("from-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("from-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}

				}
				if ("飞出_6BBF".equals(childName)) {
					ae.setEffectId(2);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BC0");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else if ("to-bottom-left".equalsIgnoreCase(value)) {
						ae.setLevel3(4);
						break;
					} else if ("to-bottom-right".equalsIgnoreCase(value)) {
						ae.setLevel3(5);
						break;
					} else if ("to-top-left".equalsIgnoreCase(value)) {
						ae.setLevel3(6);
						break;
					} else if ("to-top-right".equalsIgnoreCase(value)) {
						ae.setLevel3(7);
						break;
					} else {
						break;
					}

				}
				if ("盒状_6B47".equals(childName)) {
					ae.setEffectId(3);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("缓慢移出_6BC1".equals(childName)) {
					ae.setEffectId(4);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BC2");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("阶梯状_6B49".equals(childName)) {
					ae.setEffectId(5);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B4A");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("left-down".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("left-up".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("right-down".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("right-up".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("菱形_6B5D".equals(childName)) {
					ae.setEffectId(6);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					// 菱形 shares 方向_6B48 and its in/out numbering with 盒状, 十字形扩展 and 圆形扩展.
					String value = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("轮子_6B4B".equals(childName)) {
					ae.setEffectId(7);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("轮辐_6B4D");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// Spoke counts are compared as exact strings, so "8" maps to 4, while "5" or "
					// 4" leaves level3 unchanged.
					if ("1".equals(value)) {
						ae.setLevel3(0);
						break;
					} else if ("2".equals(value)) {
						ae.setLevel3(1);
						break;
					} else if ("3".equals(value)) {
						ae.setLevel3(2);
						break;
					} else if ("4".equals(value)) {
						ae.setLevel3(3);
						break;
					} else if ("8".equals(value)) {
						ae.setLevel3(4);
						break;
					} else {
						break;
					}
				}
				if ("劈裂_6B5E".equals(childName)) {
					ae.setEffectId(8);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B5F");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("horizontal-in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("vertical-in".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("horizontal-out".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("vertical-out".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("棋盘_6B4E".equals(childName)) {
					ae.setEffectId(9);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B50");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("across".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("up".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("切出_6BC4".equals(childName)) {
					ae.setEffectId(10);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					// 切出 reads the same 方向_6BC2 attribute as 缓慢移出 and maps it to the same 0 to 3
					// values.
					String value = childEle.attributeValue("方向_6BC2");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else {
						break;
					}
				}
				if ("闪烁一次_6B51".equals(childName)) {
					ae.setEffectId(11);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("扇形展开_6B61".equals(childName)) {
					ae.setEffectId(12);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("十字形扩展_6B53".equals(childName)) {
					ae.setEffectId(13);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String level3 = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(level3)) {
						break;
					}
					if ("in".equalsIgnoreCase(level3)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(level3)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				}
				if ("随机线条_6B62".equals(childName)) {
					ae.setEffectId(14);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					// Like 百叶窗, anything other than "vertical" gives 0, so level3 is always
					// overwritten.
					String level3 = childEle.attributeValue("方向_6B45");
					if ("vertical".equalsIgnoreCase(level3)) {
						ae.setLevel3(1);
						break;
					} else {
						ae.setLevel3(0);
						break;
					}
				}
				// 随机效果 and 消失 read no speed attribute, so the speed mode stays as it was before
				// this child.
				if ("随机效果_6B55".equals(childName)) {
					ae.setEffectId(15);
					break;
				}
				if ("向外溶解_6BC5".equals(childName)) {
					ae.setEffectId(16);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("消失_6BC7".equals(childName)) {
					ae.setEffectId(17);
					break;
				}
				if ("圆形扩展_6B56".equals(childName)) {
					ae.setEffectId(18);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6B48");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					if ("in".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("out".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else {
						break;
					}
				} else {
					ae.setEffectId(0);
					break;
				}
			}
		}
	}

	/**
	 * 将细微型的属性依次设置到 AnimationEffect 对象上。
	 * 
	 * @param nd
	 *            细微型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithSubtleAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();
			if ("渐变_6B67".equals(childName)) {
				ae.setEffectId(19);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("渐变式回旋_6B69".equals(childName)) {
				ae.setEffectId(20);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("渐变式缩放_6B6A".equals(childName)) {
				ae.setEffectId(21);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("收缩_6BC8".equals(childName)) {
				ae.setEffectId(22);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else {
				// Unknown names fall back to 19, the 渐变 id, without reading speed.
				ae.setEffectId(19);
			}
		}
	}

	/**
	 * 将温和型的属性依次设置到 AnimationEffect 对象上。
	 * 
	 * @param nd
	 *            温和型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithMidAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();
			while (true) {
				if ("层叠_6BC9".equals(childName)) {
					ae.setEffectId(23);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					String value = childEle.attributeValue("方向_6BCA");
					if (!StringUtils.isNotEmpty(value)) {
						break;
					}
					// This numbering puts across at 0, so to-bottom is 1 here but 0 for 擦除 and 飞出
					// in dealWithBasicAnimEffect.
					if ("across".equalsIgnoreCase(value)) {
						ae.setLevel3(0);
						break;
					} else if ("to-bottom".equalsIgnoreCase(value)) {
						ae.setLevel3(1);
						break;
					} else if ("to-left".equalsIgnoreCase(value)) {
						ae.setLevel3(2);
						break;
					} else if ("to-right".equalsIgnoreCase(value)) {
						ae.setLevel3(3);
						break;
					} else if ("to-top".equalsIgnoreCase(value)) {
						ae.setLevel3(4);
						break;
					} else {
						break;
					}
				}
				if ("翻转时由近及远_6BCB".equals(childName)) {
					ae.setEffectId(24);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("回旋_6B75".equals(childName)) {
					ae.setEffectId(25);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("渐出_6BCC".equals(childName)) {
					ae.setEffectId(26);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("上升_6B76".equals(childName)) {
					ae.setEffectId(27);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("伸缩_6BCD".equals(childName)) {
					ae.setEffectId(28);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("缩放_6B72".equals(childName)) {
					ae.setEffectId(29);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					// The zoom direction is read from 方向_E829. The three out values take 0 to 2
					// and the three in values take 3 to 5; anything else leaves level3 unchanged.
					String str29value = childEle.attributeValue("方向_E829");
					if (!StringUtils.isNotEmpty(str29value)) {
						break;
					}
					if ("out".equalsIgnoreCase(str29value)) {
						ae.setLevel3(0);
						break;
					} else if ("out-to-screen-center".equalsIgnoreCase(str29value)) {
						ae.setLevel3(1);
						break;
					} else if ("out-slightly".equalsIgnoreCase(str29value)) {
						ae.setLevel3(2);
						break;
					} else if ("in".equalsIgnoreCase(str29value)) {
						ae.setLevel3(3);
						break;
					} else if ("in-to-screen-bottom".equalsIgnoreCase(str29value)) {
						ae.setLevel3(4);
						break;
					} else if ("in-slightly".equalsIgnoreCase(str29value)) {
						ae.setLevel3(5);
						break;
					} else {
						break;
					}
				}
				if ("下沉_6BCE".equals(childName)) {
					ae.setEffectId(30);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("下降_6B78".equals(childName)) {
					ae.setEffectId(31);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("颜色打字机_6B79".equals(childName)) {
					ae.setEffectId(32);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("展开_6B6B".equals(childName)) {
					ae.setEffectId(33);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				}
				if ("中心旋转_6B7B".equals(childName)) {
					ae.setEffectId(34);
					dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
					break;
				} else {
					ae.setEffectId(23);
					break;
				}
			}
		}
	}

	/**
	 * 将华丽型的属性依次设置到 AnimationEffect 对象上。
	 * 
	 * @param nd
	 *            华丽型节点
	 * @param ae
	 *            设置动画属性的 AnimationEffect 对象
	 * @throws Exception
	 */
	private void dealWithGorgeousAnimEffect(Element nd, AnimationEffect ae)
			throws Exception {
		List chList = nd.elements();
		if (chList == null) {
			return;
		}
		int len = chList.size();
		Element childEle = null;
		String childName = null;// 获取动画子类型列表的节点名称
		int i = 0;
		for (; i < len; i++) {
			childEle = (Element) chList.get(i);
			if (childEle == null) {
				continue;
			}
			childName = childEle.getName();

			if ("弹跳_6B7D".equals(childName)) {
				ae.setEffectId(35);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("放大_6B89".equals(childName)) {
				ae.setEffectId(36);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("飞旋_6B7E".equals(childName)) {
				ae.setEffectId(37);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("浮动_6B8A".equals(childName)) {
				ae.setEffectId(38);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("光速_6B7F".equals(childName)) {
				ae.setEffectId(39);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("滑翔_6B8B".equals(childName)) {
				ae.setEffectId(40);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("挥鞭式_6B80".equals(childName)) {
				ae.setEffectId(41);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("挥舞_6B8C".equals(childName)) {
				ae.setEffectId(42);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("空翻_6B81".equals(childName)) {
				ae.setEffectId(43);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("螺旋飞出_6BCF".equals(childName)) {
				ae.setEffectId(44);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("投掷_6B8E".equals(childName)) {
				ae.setEffectId(45);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("玩具风车_6B83".equals(childName)) {
				ae.setEffectId(46);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("线形_6B8F".equals(childName)) {
				ae.setEffectId(47);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("向下曲线_6BD0".equals(childName)) {
				ae.setEffectId(48);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("旋转_6B84".equals(childName)) {
				ae.setEffectId(49);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
				// Anything other than "vertical", including a missing attribute, sets level3 to 0.
				String level3a = childEle.attributeValue("方向_6B45");
				if ("vertical".equalsIgnoreCase(level3a)) {
					ae.setLevel3(1);
				} else {
					ae.setLevel3(0);
				}
			} else if ("折叠_6B90".equals(childName)) {
				ae.setEffectId(50);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else if ("字幕式_6B87".equals(childName)) {
				ae.setEffectId(51);
				dealwithSpeed(childEle.attributeValue("速度_6B44"), ae);
			} else {
				// Unknown names fall back to 35, the 弹跳 id, without reading speed.
				ae.setEffectId(35);
			}
		}
	}
 }
