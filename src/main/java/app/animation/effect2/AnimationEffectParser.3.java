package app.animation.effect2;

import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.model.AttributeSet2;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import app.graphics.attr.constants.DefaultValues;
import app.shape.draw.ShapeUtil;
import app.show.io.ContentLoader;
import app.show.io.common.AttrOps;
import app.export.html.ColorParser;
import app.sheet.edit5.AttrApplier;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.ShapeGroup;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.editor.input.TextContent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.milato.Element;

// Reads slides, their notes, transitions and animation sequences.
public class AnimationEffectParser extends ContentLoader {
	protected DocumentModel pageSetup;
	private HashMap colorSchemes;
	private Vector colorSchemeList;
	private Hashtable footers;
	private Hashtable layoutTable;
	private int baseIndex;
	private HashMap fieldMap;
	private HashMap effectMap;
	private int frameCount;
	private HashMap referenceMap;
	private String[] fontNames;
	private int firstSlideIndex;
	private int endPos;
	private int objectCount;
	private Vector fontNameList;
	private HashMap shapeMap;

    private void loadSlides(Element root) {
		List list = root.elements();
		if(list == null) return;

		int l = list.size();
		Element e;
		String id;
		// Only child elements with the slide name and a non-empty identifier become slides. Others
		// do not advance frameCount, so a slide's index can be lower than its child position.
		for(int i = 0; i < l; i++){
			e = (Element)list.get(i);
			if(e == null || !"\u5e7b\u706f\u7247_6C0F".equals(e.getName()))
				continue;
			
			id = e.attributeValue("\u6807\u8bc6\u7b26_6B0A");
			if(ColorParser.isNotEmpty(id)){
				// fontNames[0] and fontNames[1] are identifiers whose slides record
				// firstSlideIndex and endPos. They are compared only when fontNames is set.
				if(fontNames != null){
					if(id.equals(fontNames[0]))
						firstSlideIndex = frameCount;
					if(id.equals(fontNames[1]))
						endPos = frameCount;
				}
				//缓存每张幻灯片的索引
				if(shapeMap == null)
					shapeMap = new HashMap();
				shapeMap.put(id, frameCount);
				
				PresentationSlide slide = new PresentationSlide();
				slide.setDocumentModel(pageSetup);
				slide.setDocProps(DocProps);
				slide.setIndex(frameCount);
				// The slide is registered and frameCount advanced even if buildSlide fails,
				// because buildSlide catches every exception. Slide indexes therefore stay
				// contiguous.
				objectRegistry.register(104, frameCount, slide);
				buildSlide(slide, e, frameCount);
				frameCount++;
				if(appContext != null)
					appContext.progressBar.setValue(50 + 40 * i / l);
			}
		}
	}
	/**
	 * 构建一张幻灯片，包括了动画的解析
	 * @param slide
	 * @param root
	 */
    private void buildSlide(PresentationSlide slide, Element root, int index) {
		try{
			//母版模板引用
			String temp = root.attributeValue("\u6bcd\u7248\u5f15\u7528_6B26");
			SlideLayout tmplate = null;
			if(fieldMap != null && ColorParser.isNotEmpty(temp))
				tmplate = (SlideLayout)fieldMap.get(temp);
			
			if(tmplate != null){
				slide.setLayoutModel(tmplate);
				// effectMap must hold an Integer for every template key that fieldMap resolves.
				// Without a template, the first slide layout and its base index are used.
				baseIndex = ((Integer)effectMap.get(temp)).intValue();
			}
			else{
				tmplate = pageSetup.getSlideLayout(0);
				slide.setLayoutModel(tmplate);
				SlideLayout temLayout = tmplate;
				baseIndex = temLayout.getBaseIndex();
			}
			
			
			//页版式引用
			temp = root.attributeValue("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27");
			
			if(ColorParser.isNotEmpty(temp) && layoutTable != null){
				LayoutRecord layout = (LayoutRecord)layoutTable.get(temp);
				if(layout != null){
					// Only layout type 0 with placeholders 15 and 16 in the first two positions
					// marks the slide as needing layout.
					if(layout.getLayoutType() == 0 && layout.getPlaceholderType(0) == 15 
							&& layout.getPlaceholderType(1) == 16){						
						slide.setNeedsLayout(true);
					}

					slide.setLayoutRecord(layout);
				}
			}
			
			//页眉页脚
			temp = root.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15");
			if(ColorParser.isNotEmpty(temp)){
				Element e = (Element)footers.get(temp);
				if(e != null)
					loadDateFooter(e, slide);
			} 
			
			//是否显示
			temp = root.attributeValue("\u662f\u5426\u663e\u793a_6B28");
			if("false".equalsIgnoreCase(temp))
				slide.setHidden(true);
			
			//是否显示背景对象
			temp = root.attributeValue("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A");
			if("false".equalsIgnoreCase(temp))
				slide.setHideBackgroundObjects(true);
			
			//配色
			temp = root.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12");
			if(ColorParser.isNotEmpty(temp)){
				applyColorScheme(slide, temp);
			}
			
			// The count returned here must go to applyPendingObjects at 213. Anchors read between
			// these two calls are collected for this slide.
			int oldNum = beginGroup(slide);
			
			//标题
			boolean existsTitle = false;
			//内容
			boolean existsBody = false;
			//对象
			boolean existsObject = false;
			
			
			boolean existsNotes = false;
			
			// The first pass reads only anchors. Animations, notes, background and transition wait
			// for the second pass at 218, so every object is already on the slide.
			List list = root.elements(); //写回时的顺序
			if(list == null)
				return;
			
			Element e;
			String name, type;
			Element e1;
			int l = list.size();
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				
				name = e.getName();
				if("\u951a\u70b9_C644".equals(name)){ //读取锚点
					e1 = e.element("\u5360\u4f4d\u7b26_C626");
					if(e1 != null){
						type = e1.attributeValue("\u7c7b\u578b_C627");
						// The first title placeholder is read with true. A body placeholder is
						// read with true only if no title came before it in document order. All
						// other anchors are read with false.
						if(UofConstants.placeholderTypes[0].equals(type)){
							existsTitle = true;
							((AttrOps)elementReader).readAnchor(e, slide, true);
						}
						else if(existsTitle == false && UofConstants.placeholderTypes[17].equals(type)){
							existsBody = true;
							((AttrOps)elementReader).readAnchor(e, slide, true);
						}
						else if(existsTitle == false && existsBody == false && UofConstants.placeholderTypes[0].equals(type)){
							existsObject = true;
							((AttrOps)elementReader).readAnchor(e, slide, true);
						}
						else
							((AttrOps)elementReader).readAnchor(e, slide, false);
					}
					else
						((AttrOps)elementReader).readAnchor(e, slide, false);
				}
			}
			
			//当前页没有标题及内容占位符时写入默认属性
			if(existsTitle == false && existsBody == false && existsObject == false){
				AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
				// Non-zero sheet types use the style nine places after baseIndex. For example,
				// baseIndex 3 gives 12.
				defaultStyles.applyDefaultStyle(attrs, slide.getSheetType() == 0 ? baseIndex : baseIndex + 9);
				appendSequenceNode(attrs);
			}
			
			applyPendingObjects(oldNum);
			
			
			//动画等需等所有对象加进幻灯片再解析
			int k = list.size();
			for(int i = 0; i < k; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				name = e.getName();
				if("\u52a8\u753b_6B1A".equals(name)){ //读取动画
					loadAnimations(e, slide);
				}
				else if("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D".equals(name)){//读取备注
					existsNotes = true;
					loadNotes(e, slide, index);
				}
				else if("\u80cc\u666f_6B2C".equals(name)){
					slide.setBackground(((AttrOps)elementReader).readBackground(e, documentRoot, 268435479, slide.getPageBounds()));
				}
				else if("\u5207\u6362_6B1F".equals(name)){//读取切换
					applyTransition(e, slide);
				}
			}
			
			//折叠显示大纲
			temp = root.attributeValue("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B");
			if("true".equalsIgnoreCase(temp)){
				AttrApplier.resetRangeStyle(pageSetup, slide.getOutlineRange(), 0);
			}
			
			// A slide without a notes element gets the hidden flag.
			if(existsNotes == false)
				slide.setHiddenFlag(true);
			// Placeholders that have no layout position yet (negative) are numbered in object
			// order. The first title-type placeholder gets 0 and every other one gets 1, 2, 3 and
			// so on. For example, objects body, title, body, title get 1, 0, 2, 3.
			ISolidObject[] objs = slide.getObjects();
			if(objs != null && objs.length > 0){
				int k1 = 1;
				boolean bt = false;
				for(int i = 0; i < objs.length; i++){
					if(objs[i].getPlaceHolderType() > 0 && objs[i].getLayoutPosition() < 0){
						if(ShapeUtil.isTitleType(objs[i].getPlaceHolderType()) && bt == false){
							objs[i].setLayoutPosition(0);
							bt = true;
						}
						else{
							objs[i].setLayoutPosition(k1);
							k1 ++;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 预设的12种配色方案
	 * @param group
	 */
	private void applyColorSchemes(ShapeGroup group){
		try {
			ColorPalette[] schemes = new ColorPalette[12];
			for(int i = 0; i < 12; i++)
				schemes[i] = ColorPalette.getPreset(i);
			
			//加上读取过程中增加的配色方案
			if(colorSchemeList != null){
				int size = colorSchemeList.size();
				Vector list = new Vector(size);
				boolean isum;
				Color[] cs, ccs;
				ColorPalette cp;
				for(int i = 0; i < size; i++){
					cp = (ColorPalette)colorSchemeList.elementAt(i);
					cs = cp.getColors();
					isum = false;
					
					for(int k = 0; k < 12; k++){
						ccs = schemes[k].getColors();
						// A read scheme counts as a duplicate when it has as many colors as a
						// preset and its first eight colors have the same RGB values. Read schemes
						// are not compared with each other.
						if(ccs.length == cs.length && cs[0].getRGB() == ccs[0].getRGB() 
								&& cs[1].getRGB() == ccs[1].getRGB() && cs[2].getRGB() == ccs[2].getRGB()
								&& cs[3].getRGB() == ccs[3].getRGB() && cs[4].getRGB() == ccs[4].getRGB() 
								&& cs[5].getRGB() == ccs[5].getRGB() && cs[6].getRGB() == ccs[6].getRGB() 
								&& cs[7].getRGB() == ccs[7].getRGB()){
							isum = true;
							break;
						}
					}
					
					if(isum == false)
						list.add(cp);
				}
				
				int k = list.size();
				if(k > 0){
					// The twelve presets always come first and new schemes follow. For example,
					// three read schemes with one matching a preset give 14 entries.
					ColorPalette[] sums = new ColorPalette[12+k];
					System.arraycopy(schemes, 0, sums, 0, 12);
					for(int i = 0; i < k; i++)
						sums[12+i] = (ColorPalette)list.elementAt(i);
					
					group.setColorSchemes(sums);
				}
				else
					group.setColorSchemes(schemes);
			}
			else
				group.setColorSchemes(schemes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 应用配色方案
	 * @param sheet
	 * @param value
	 */
	private void applyColorScheme(SheetModel sheet, String value){
		if(colorSchemes != null && ColorParser.isNotEmpty(value)){
			// An unknown or empty scheme reference falls back to preset 0.
			ColorPalette scheme = (ColorPalette)colorSchemes.get(value);
			if(scheme != null){
				sheet.assignStyle(scheme);
			}
			else
				sheet.assignStyle(ColorPalette.getPreset(0));
		}
		else
			sheet.assignStyle(ColorPalette.getPreset(0));
	}
	
	/**
	 * 读切换动画
	 * @param root 切换元素
	 * @param sheet 幻灯片
	 */
	private void applyTransition(Element root, SheetModel sheet){
		try {
			List list = root.elements();
			if(list == null)
				return;
			
			int l = list.size();
			Element e;
			String name, value;
			Element c;
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				
				name = e.getName();
				//效果
				if("\u6548\u679c_6B20".equals(name)){
					value = e.getText();
					//幻灯片效果设置
					setEffectPreset(sheet,value);
				}
				//速度
				else if("\u901f\u5ea6_6B21".equals(name)){
					value = e.getText();
					for(int k1= 0; k1 < UofConstants.transitionSpeeds.length; k1++){
						if(UofConstants.transitionSpeeds[k1].equals(value)){
							// The speed is stored as its table index and as milliseconds: index 0
							// gives 1000, index 1 gives 750 and any later index gives 500. An
							// unmatched value sets neither.
							sheet.setAttrF239(k1);
							if(k1 == 0)
								sheet.setAttrJ650(1000);
							else if(k1 == 1)
								sheet.setAttrJ650(750);
							else
								sheet.setAttrJ650(500);
							break;
						}
					}
				}
				//声音
				else if("\u58f0\u97f3_6B17".equals(name)){
					boolean loop = NameUtils.parseBoolean(e.attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));
					//预定义声音
					String defaultMedia = e.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
					boolean initsound = false;
					// Preset sound names match without regard to case. A match sets the loop flag
					// and skips the custom sound.
					if(ColorParser.isNotEmpty(defaultMedia))
						for(int k1= 0; k1 < UofConstants.presetSounds.length; k1++){
							if(UofConstants.presetSounds[k1].equalsIgnoreCase(defaultMedia)){
								sheet.setAttrE240(k1);
								sheet.setAttrG235(loop);
								initsound = true;
								break;
							}
						}
					
					if(initsound)
						continue;
					
					
					//自定义声音
					String customsound = e.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
					// A missing custom sound, or one whose embedded file name is empty, resets the
					// sound to index 0.
					if(!ColorParser.isNotEmpty(customsound)){ 
						sheet.setAttrE240(0);
						continue;
					}
					int fo = registerSound(customsound);
					if(fo >= 0){
						sheet.setAttrE240Offset(fo);
						sheet.setAttrG235(loop);
					}
					else
						sheet.setAttrE240(0);
					
					
					
				}
				//方式
				else if("\u65b9\u5f0f_6B23".equals(name)){
					c = e.element("\u5355\u51fb\u9f20\u6807_6B24");
					if(c != null){
						// Only an explicit "false" turns off advance on click. Any other text
						// leaves the current setting.
						if("false".equalsIgnoreCase(c.getText()))
							sheet.setAttrH234(false);
					}
					
					c = e.element("\u65f6\u95f4\u95f4\u9694_6B25");
					if(c != null){
						value = c.getText();
						if(ColorParser.isNotEmpty(value)){
							float sec = NameUtils.parseFloat(value);
							// Seconds are converted to whole milliseconds by truncation. For
							// example, 2.5 gives 2500 and 0.0015 gives 1.
							sheet.setAttrC242((int)(sec * 1000));
							sheet.setAttrD241(true);
						}
					}
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A name that matches no checked entry, including entry 0 and null, leaves id 0 and dir 0.
	 */
	private void setEffectPreset(SheetModel slide, String presetName){
		int id = 0;
		int dir = 0;
		
		if(UofConstants.transitionEffects[1].equals(presetName)){
			id = 14;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[2].equals(presetName)){
			id = 14;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[3].equals(presetName)){
			id = 8;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[4].equals(presetName)){
			id = 8;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[5].equals(presetName)){
			id = 13;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[6].equals(presetName)){
			id = 13;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[7].equals(presetName)){
			id = 17;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[8].equals(presetName)){
			id = 17;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[9].equals(presetName)){
			id = 10;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[10].equals(presetName)){
			id = 10;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[11].equals(presetName)){
			id = 10;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[12].equals(presetName)){
			id = 10;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[13].equals(presetName)){
			id = 10;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[14].equals(presetName)){
			id = 10;
			dir = 5;
		}
		else if(UofConstants.transitionEffects[15].equals(presetName)){
			id = 10;
			dir = 6;
		}
		else if(UofConstants.transitionEffects[16].equals(presetName)){
			id = 10;
			dir = 7;
		}
		else if(UofConstants.transitionEffects[17].equals(presetName)){
			id = 1;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[18].equals(presetName)){
			id = 1;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[19].equals(presetName)){
			id = 12;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[20].equals(presetName)){
			id = 2;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[21].equals(presetName)){
			id = 2;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[22].equals(presetName)){
			id = 18;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[23].equals(presetName)){
			id = 3;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[24].equals(presetName)){
			id = 3;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[25].equals(presetName)){
			id = 3;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[26].equals(presetName)){
			id = 3;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[27].equals(presetName)){
			id = 7;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[28].equals(presetName)){
			id = 7;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[29].equals(presetName)){
			id = 8;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[30].equals(presetName)){
			id = 8;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[31].equals(presetName)){
			id = 8;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[32].equals(presetName)){
			id = 5;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[33].equals(presetName)){
			id = 5;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[34].equals(presetName)){
			id = 5;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[35].equals(presetName)){
			id = 5;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[36].equals(presetName)){
			id = 4;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[37].equals(presetName)){
			id = 4;
			dir = 5;
		}
		else if(UofConstants.transitionEffects[38].equals(presetName)){
			id = 4;
			dir = 6;
		}
		else if(UofConstants.transitionEffects[39].equals(presetName)){
			id = 4;
			dir = 7;
		}
		else if(UofConstants.transitionEffects[40].equals(presetName)){
			id = 9;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[41].equals(presetName)){
			id = 9;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[42].equals(presetName)){
			id = 9;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[43].equals(presetName)){
			id = 9;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[44].equals(presetName)){
			id = 9;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[45].equals(presetName)){
			id = 9;
			dir = 5;
		}
		else if(UofConstants.transitionEffects[46].equals(presetName)){
			id = 9;
			dir = 6;
		}
		else if(UofConstants.transitionEffects[47].equals(presetName)){
			id = 9;
			dir = 7;
		}
		else if(UofConstants.transitionEffects[48].equals(presetName)){
			id = 15;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[49].equals(presetName)){
			id = 15;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[50].equals(presetName)){
			id = 16;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[51].equals(presetName)){
			id = 16;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[52].equals(presetName)){
			id = 16;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[53].equals(presetName)){
			id = 16;
			dir = 4;
		}
		else if(UofConstants.transitionEffects[54].equals(presetName)){
			id = 4;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[55].equals(presetName)){
			id = 4;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[56].equals(presetName)){
			id = 4;
			dir = 2;
		}
		else if(UofConstants.transitionEffects[57].equals(presetName)){
			id = 4;
			dir = 3;
		}
		else if(UofConstants.transitionEffects[58].equals(presetName)){
			id = 19;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[59].equals(presetName)){
			id = 6;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[60].equals(presetName)){
			id = 11;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[61].equals(presetName)){
			id = 15;
			dir = 1;
		}
		else if(UofConstants.transitionEffects[62].equals(presetName)){
			id = 18;
			dir = 0;
		}
		else if(UofConstants.transitionEffects[63].equals(presetName)){
			id = 18;
			dir = 1;
		}
		
		slide.setAttrB651(id);
		slide.setAttrI237(dir);
	}
	/**
	 * 读取当前幻灯片的备注
	 * @param root
	 * @param slide
	 */
    private void loadNotes(Element root, SheetModel slide, int index) {
		try {
			int l;
			// This overwrites the shared baseIndex field. Notes are read in the second pass of
			// buildSlide, after the slide's default style at 209 has already used baseIndex, so
			// the overwrite cannot change that slide's defaults. The next slide's buildSlide sets
			// baseIndex again before using it.
			baseIndex = 9;
			
			ShapeCollection shapes = new ShapeCollection();
			shapes.setDocumentModel(pageSetup);
			shapes.setDocProps(DocProps);
			shapes.setIndex(index);
			//获得引用的备注模板
			String temp = root.attributeValue("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D");
			// A missing reference attribute is looked up as a null key, which HashMap allows, and
			// simply leaves no template set.
			if(fieldMap != null && fieldMap.get(temp) != null)
				shapes.setTemplate((PageTemplate)fieldMap.get(temp));
			// The notes page is registered under key 105 with the same index as its slide, which
			// used key 104.
			objectRegistry.register(105, index, shapes);
			
			int oldNum = beginGroup(shapes);
			List list = root.elements();
			if(list == null)
				return;
			
			Element e;
			l = list.size();
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null){
					continue;
				}
				else{
					temp = e.getName();
					if("\u951a\u70b9_C644".equals(temp))
						((AttrOps)elementReader).readAnchor(e, shapes, false);
					else if("\u80cc\u666f_6B2C".equals(temp))
						shapes.setBackground(((AttrOps)elementReader).readBackground(e, shapes.getDocumentRoot(), 268435479, shapes.getPageBounds()));
				}
			}
			applyPendingObjects(oldNum);
			
			//加入备注
			ISolidObject shape = shapes.getPlaceholderObject(12);
			if(shape != null){
				TextContent tb = (TextContent)shape.getDataByPointer();
				if(tb != null){
					slide.setNotes(tb.getOrCreateModel());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int registerSound(String value){
		//获取真实嵌入声音文件名
		value = elementReader.getEmbeddedFileName(value);
		if(ColorParser.isNotEmpty(value)){
			// Returns the name's position in fontNameList. The same name always gets the same
			// index, and -1 means the embedded file name was empty.
			if(fontNameList == null)
				fontNameList = new Vector();
			if(!fontNameList.contains(value)){
				fontNameList.add(value);
				return fontNameList.size() - 1;
			}
			else
				return fontNameList.indexOf(value);
		}
		else
			return -1;
	}
	
	private void loadAnimations(Element root, SheetModel slide){
		try{
			List list = root.elements();
			if(list == null)
				return;
			Element e;
			int l;
			Vector vs = new Vector();
			AnimationScheme scheme;
			
			scheme = new AnimationScheme(DocProps);
			l = list.size();
			for(int i = 0; i < l; i++){
				e = (Element)list.get(i);
				if(e == null)
					continue;
				
				if("\u5e8f\u5217_6B1B".equals(e.getName())){
					AnimationEffect effect = new AnimationEffect(DocProps);
					ISolidObject obj = readObjectEffect(e, effect, slide);
					if(obj != null){
						// Each effect is appended at the current end of the scheme, so effects
						// keep their document order. A sequence whose object cannot be resolved is
						// dropped.
						scheme.addEffect(obj.getColumnNumber(), effect, scheme.getEffectCount(), false);
					}
				}
			}
			
			// A group index is used only when the slide has at least one effect, so slides without
			// animations leave groupIndex unchanged. vs always holds exactly this one scheme.
			if(scheme.getEffectCount() > 0){
				vs.add(scheme);
				Object[] effects = vs.toArray();
				DocProps.putAnimations(groupIndex, effects);
				slide.setAnimationIndex(groupIndex);
				groupIndex++;
				lastGroupIndex = (groupIndex);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
