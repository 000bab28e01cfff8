package app.slide.view;
import emo.ebeans.EDialog;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.commonkit.image.ImageSaver;
import app.dalsavia.AppState;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.chart.style.ColorPalette;
import app.chart.style.ClipAssistant;
import app.dispatch.Handler2;
import app.editor.input.TextContent;
import app.editor.input.ClipHelper;
import app.slide.model.DocumentModel;
import app.imagecache.SlideUtils;
import app.layout4.JalsaLioUtil;
import app.paste.PasteHandler2;
import app.paste.ShapeClipHelper;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.TextLayouts;
import app.shape.JalsaLioShape;
import app.shape.GroupShape;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import app.view.control.ControlEditor;
import app.view.layout.ContentEditor;
import app.view.text.doc.TextDocument;
import animation.effect.AnimationEffect;
import sheet.edit.ActionList;

import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 编辑调解器
 */
public final class EditMediator extends ShapeController implements PropertyChangeListener {

	private EDialog dialog;

	private DocumentModel document;

	private boolean busy = false;




	/**
	 * Records how the objects in newObjs and exsitObjs match up, and copies the animation entries
	 * of the matched objects into data. The two arrays are read in parallel by index. The sub and
	 * path arrays from exsitObjs must be at least as long as those from newObjs.
	 */
	public void mapCloneReferences(ClipAssistant clip, SheetModel sh, ISolidObject[] newObjs, ISolidObject[] exsitObjs,
			DoorData data) {

		if (sh == null || newObjs == null)
			return;

		Hashtable relations = null;

		AnimationItemList aiList = sh.getBindings();
		if (aiList == null)
			return;
		int length = newObjs.length;
		Hashtable list = new Hashtable();

		for (int i = 0; i < length; i++) {

			if(relations == null){
				relations = new Hashtable();
			}

			int oid = newObjs[i].getColumnNumber();

			if (!newObjs[i].isJalsaLioCan() || !(newObjs[i] instanceof GroupShape)) {
				Integer key = exsitObjs[i].getColumnNumber();
				// relations is keyed by the column number from exsitObjs. list holds the ids from
				// newObjs that animation effects are matched against.
				relations.put(key, oid);
				list.put(oid, oid);
			} else {
				Integer key = exsitObjs[i].getColumnNumber();
				relations.put(key, oid);
				list.put(oid, oid);
				int[] oldsub = newObjs[i].getSubByPointer();
				if(oldsub != null && oldsub.length > 0){
					int[] newsub = exsitObjs[i].getSubByPointer();
					if (newsub != null && newsub.length > 0){
						int sn = oldsub.length;
						for(int j = 0; j < sn; j++){
							// Sub-object numbers are paired by position. The loop length comes
							// from oldsub, so a shorter newsub would overrun.
							relations.put(newsub[j], oldsub[j]);
							list.put(oldsub[j], oldsub[j]);
						}
					}
				}
			}
			int[] otids = newObjs[i].getAnimationPathByPointer();
			int[] ntids = exsitObjs[i].getAnimationPathByPointer();
			if(otids != null){
				int sn = otids.length;
				for(int j = 0; j < sn; j++){
					relations.put(ntids[j], otids[j]);
				}
			}
		}


		AnimationScheme scheme = aiList.getScheme();
		int animCount = scheme.getEffectCount();
		int[] arr_id = scheme.getObjectIds();
		int[] arr_pointer = scheme.getEffectPointers();
		Vector v = null;
		DoorData sdf = sh.getDoorData();
		for (int i = 0; i < animCount; i++) {
			Integer temp = (Integer)list.get(arr_id[i]);
			if(temp != null){
				if(v == null){
					v = new Vector();
				}
				AnimationEffect effect = scheme.getEffect(i);
				// The object id is written on the effect before its entry is copied into data. v
				// collects the new entry numbers in data.
				effect.setFlagBits16384(temp.intValue());
				int newPointer = DoorsUtil.copyEntry(sdf, 76, arr_pointer[i], data, 76, -1, 0x10000000);
				v.add(Integer.valueOf(newPointer));

			}
		}
		int[][] fxNameData = aiList.getTriggerPointers();
		if (fxNameData != null) {
			int len = fxNameData.length;
			for (int i = 0; i < len; i++) {
				int s = aiList.getTriggerEffectCount(i);
				for (int j = 0; j < s; j++) {

					AnimationEffect effect = aiList.getTriggerEffect(i, j);
					int id = effect.getOrder2();
					Integer temp = (Integer)list.get(id);
					if(temp != null){
						if(v == null){
							v = new Vector();
						}
						effect.setFlagBits16384(id);
						// Column 0 of each trigger row holds the trigger object, and its effect
						// entries start at column 1. This is why j + 1 is used here.
						int newno = DoorsUtil.copyEntry(sdf, 76, fxNameData[i][j + 1], data, 76, -1, 0x10000000);
						v.add(Integer.valueOf(newno));
					}
				}
			}
		}

		// If newObjs is empty, relations and v are both still null here. v is also null when no
		// effect matched.
		if (clip != null)
			clip.setReferences(v, relations);
	}

	/**
	 * 根据对象id号，重建动画关系
	 */
	public void relinkReferences(SheetModel m, Vector v1, Hashtable relations, DoorData la_document) {
		applyReferenceRelink(m, v1, relations, la_document, -1, null);
	}




	/**
	 * 根据对象id号，重建动画关系
	 */
	public void applyReferenceRelink(SheetModel m, Vector v1, Hashtable relations, DoorData la_document, int sheetNo, BarcodeEditCommand bec) {
		// v1 holds entry numbers in la_document's table 76, as produced by mapCloneReferences.
		// Each one is copied back into this sheet's data, and its flag value is remapped through
		// relations.
		if (m != null && la_document != null) {
			if (v1 == null || relations == null) {
				return;
			}
			AnimationItemList aiList = m.getBindings();
			DoorData sdf = m.getDoorData();
			AnimationScheme scheme = aiList.getScheme();
			int size = v1.size();
			Vector v2 = new Vector();
			for (int i = 0; i < size; i++) {
				boolean isUse = false;
				int messageNo = ((Integer) v1.get(i)).intValue();
				int newno1 = DoorsUtil.copyEntry(la_document, 76, messageNo, sdf, 76, -1, 0x10000000);
				AnimationEffect ani = (AnimationEffect) sdf.getValue(76, newno1);
				Integer temp = (Integer) relations.get(ani.getFlagBits16384());
				if (temp != null) {
					// 处理效果为路径的情况
					if (ani.getEffectType() == 3) {
						ISolidObject is = m.findChildById(temp);
						// A shape inside a JalsaLio that is not the JalsaLio container is replaced
						// by its JalsaLio owner, so the path key uses the owner's column number.
						if (is.isJalsaLio() && !is.isJalsaLioCan()) {
							is = JalsaLioUtil.jalsaLioOf(is);
						}
						// 路径的键为所属对象号 * 10000 + 路径号
						int aid = (is.getColumnNumber() * 10000) + ani.getSourceId();
						aid = ((Integer) relations.get(aid)).intValue();
						ani.setSourceId(aid);
						ISolidObject ani_object = is.getAnimationPath(ani.getSourceId());
						if (ani_object != null) {
							ani_object.setParentObject(is);
						}
					}
					ani.setFlagBits16384(temp.intValue());
					int aniorder = ani.getOrder2();
					boolean hasrelation = false;
					ISolidObject[] sb = getSelectedObjects();
					if (aniorder != -1) {

						// Each row in table 84 starts with a trigger object key, followed by the
						// effect extras bound to that trigger. The effect is rebound to a trigger
						// only when a pasted trigger object maps onto a selected object.
						int[][] pastes = (int[][]) la_document.getValue(84, sheetNo);
						if (pastes != null) {
							for (int k = 0; k < pastes.length; k++) {
								for (int n = 0; n < sb.length; n++) {
									if (relations.get(pastes[k][0]) != null && sb[n].getObjectID() == ((Integer) relations.get(Integer.valueOf(pastes[k][0]))).intValue()) {
										hasrelation = true;
										break;
									}
								}
							}
							if (hasrelation) {
								ani.setOrder((Integer) relations.get(aniorder));
								for (int k = 0; k < pastes.length; k++) {
									Integer intKey = (Integer) relations.get(pastes[k][0]);
									if (intKey != null) {
										for (int n = 1; n < pastes[k].length; n++) {
											if (ani.getExtra() == pastes[k][n]) {
												isUse = true;
												bec.addEdit(aiList.createTriggerEdit(intKey, ani));
												break;
											}
										}
									}
								}
							}
						}
					}
					// An effect not taken by a trigger joins the main sequence. Its extra is set
					// to its new entry, and it is registered under the mapped object id.
					if (!isUse) {
						ani.setExtra(newno1);
						ani.setDocument(sdf);
						scheme.putEffectPointer(temp, newno1);
					}
					v2.add(ani);
				}
			}

			saveChangedCells(m, v2, size > 0 , false);
		}
		// This also runs when m or la_document is null. It does not run after the early return on
		// a null v1 or relations.
		synchronizeState(getSelectedObjects());
	}

	public void copyAnimationState(SheetModel source, SheetModel target) {
		copyContentState(source, target, false);
	}

	/**
	 * 将一个对象的动画状态复制到另外一个对象上
	 * @param source 　源对象
	 * @param target　 目标对象
	 */
	public void copyContentState(SheetModel source, SheetModel target, boolean shapesVisible) {
		if(source == null || target == null)
			return;
		AnimationItemList ai_slist = source.getBindings();
		AnimationScheme anischeme = ai_slist.getScheme();
		int animation1total = anischeme.getEffectCount();
		int fxnumber = ai_slist.getTriggerMaxIndex();
		// When there are no effects and getTriggerMaxIndex is below 0, there is nothing to copy.
		if (animation1total < 1 && fxnumber < 0)
			return;
		ISolidObject[] preObjects0 = source.getSolidObjects();
		if(preObjects0 == null)
			return;
		Vector tempVector = new Vector();
		// JalsaLio children are listed right after their container on both sides, so that index i
		// pairs a source object with its target.
		for(ISolidObject so: preObjects0) {
			tempVector.add(so);
			if(so instanceof JalsaLioShape) {
				if(so.isJalsaLio()) {
					ISolidObject[] sao = so.getDirectChild();
					if(sao != null) {
						for(ISolidObject so1: sao) {
							tempVector.add(so1);
						}
					}
				}
			}
		}
		ISolidObject[] preObjects = new ISolidObject[tempVector.size()];
		for(int i = 0; i < preObjects.length; i++) {
			preObjects[i] = (ISolidObject)tempVector.get(i);
		}
		AnimationItemList ai_stlist = target.getBindings();
		ISolidObject[] newObjects0 = target.getSolidObjects();
		tempVector.clear();
		for(ISolidObject so: newObjects0) {
			tempVector.add(so);
			if(so instanceof JalsaLioShape) {
				if(so.isJalsaLio()) {
					ISolidObject[] sao = so.getDirectChild();
					if(sao != null) {
						for(ISolidObject so1: sao) {
							tempVector.add(so1);
						}
					}
				}
			}
		}
		ISolidObject[] newObjects = new ISolidObject[tempVector.size()];
		for(int i = 0; i < newObjects.length; i++) {
			newObjects[i] = (ISolidObject)tempVector.get(i);
		}
		int n = preObjects.length;
		Hashtable relations = new Hashtable();
		Hashtable table = null;
		Hashtable subTable = null;
		// If the source and target object counts differ, nothing is copied.
		if(n != newObjects.length)
			return;
		for (int i = 0; i < n; i++) {
			int newid = newObjects[i].getObjectID();
			int oldid = preObjects[i].getObjectID();
			relations.put(oldid, newid);
			if(shapesVisible) {
				if(table == null) {
					table = new Hashtable();
				}
				table.put(newid, TextLayouts.getLineCount(newObjects[i]));
			}
			int[] otids = preObjects[i].getAnimationPathByPointer();
			int[] ntids = newObjects[i].getAnimationPathByPointer();
			if(otids != null && ntids != null) {
				if(subTable == null) {
					subTable = new Hashtable();
				}
				int sn2 = otids.length;
				for(int j = 0; j < sn2; j++) {
					subTable.put(otids[j], ntids[j]);
				}
			}
		}
		DoorData newData = source.getDoorData();
		DoorData newData1 = target.getDoorData();
		boolean hasEffects = animation1total > 0;
		boolean hasTriggers = false;
		Vector hasanivector = new Vector();
		if(animation1total > 0){
			AnimationScheme scheme = ai_stlist.getScheme();
			AppState as_text = newData1.getData().getAppState();
			int[] info = anischeme.getObjectIds();
			int[] arr_id = new int[animation1total];
			int[] arr_pointer = new int[animation1total];
			int c = 0;
			// 处理SmartArt效果路径
			for (int i = 0; i < animation1total; i++) {
				AnimationEffect effect = anischeme.getEffect(i);
				// An empty effect slot ends the copy before the scheme or triggers are written.
				if (effect == null)
					return;
				// With shapesVisible, an effect whose paragraph index is past the target's line
				// count is dropped as -1 and its motion path is removed. If the target has 3
				// lines, indices 0 to 2 are kept and index 3 is dropped.
				if (shapesVisible && effect.getTargetIndex() > ((Integer) table.get(relations.get(info[i]))).intValue() - 1) {
					arr_id[i] = -1;
					if(effect.getEffectType() == 3) {
						Integer pathid = null;
						if(subTable != null) {
							pathid = (Integer)subTable.get(effect.getSourceId());
						}
						if(pathid != null) {
							target.findChildById((Integer)relations.get(info[i])).removeAnimationPath(pathid);
						}
					}
					continue;
				}
				c++;
				effect = (AnimationEffect)effect.clone(newData, 76, newData1, 76, 0x10000000);
				effect.setDocument(newData1);
				if(effect.getEffectType() == 3) {
					Integer pathid = null;
					if(subTable != null) {
						pathid = (Integer)subTable.get(effect.getSourceId());
					}
					if(pathid == null)
						return;
					effect.setSourceId(pathid);
					ISolidObject is = target.findChildById((Integer)relations.get(info[i]));
					ISolidObject so = is.getAnimationPath(effect.getSourceId());
					if(so != null)
						so.setParentObject(is);
					
				}
				arr_pointer[i] = newData1.getEntry(76, effect);
				arr_id[i] = relations.get(Integer.valueOf(info[i])) == null ? -1
						: ((Integer) relations.get(Integer.valueOf(info[i]))).intValue();
				effect.setFlagBits16384(arr_id[i]);
				effect.setExtra(arr_pointer[i]);
				hasanivector.add(effect);
			}
			// This packs out the -1 slots left by dropped effects. Ids [5, -1, 7] with c = 2
			// become [5, 7], and the pointers are packed the same way.
			if (c > 0) {
					if(c < animation1total ) {
						int[] temp_arr_id = new int[c];
						int[] temp_arr_pointer = new int[c];
						int t = 0;
						for(int j = 0; j < animation1total; j++) {
							if(arr_id[j] != -1) {
								temp_arr_id[t] = arr_id[j];
								temp_arr_pointer[t] = arr_pointer[j];
								t++;
							}
						}
						arr_id = temp_arr_id;
						arr_pointer = temp_arr_pointer;
					}
					scheme.setObjectIds(arr_id);
					scheme.setEffectPointers(arr_pointer);
					scheme.justSave(as_text, scheme.getSaveType(), ai_stlist.getIndex(), 0, false, 0);
			}
		}
		int[][] smil = ai_slist.getTriggerPointers();

		if (smil != null) {
			int smilLength = smil.length;
			int[][] newPairs = new int[smilLength][];
			hasTriggers = smilLength > 0;
			for (int l = 0; l < smilLength; l++) {
				int secondLength = ai_slist.getTriggerEffectCount(l);
				newPairs[l] = new int[secondLength + 1];
				// Column 0 of each trigger row is the trigger object's id. If it has no mapping,
				// the copy stops here, but any main-sequence effects already saved above stay
				// saved.
				Integer pointerObj = (Integer) relations.get(smil[l][0]);
				if(pointerObj == null) {
					return;
				}
				newPairs[l][0] = pointerObj.intValue();

				for (int j = 0; j < secondLength; j++) {
					AnimationEffect srcEffect = ai_slist.getTriggerEffect(l, j);
					AnimationEffect effect = (AnimationEffect)srcEffect.clone(newData, 76, newData1, 76, 0x30000000);
					effect.setDocument(newData1);
					// 处理SmartArt效果路径
					if(effect.getEffectType() == 3) {
						Integer pathid = null;
						if(subTable != null) {
							pathid = (Integer)subTable.get(srcEffect.getSourceId());
						}
						if(pathid == null)
							return;
						effect.setSourceId(pathid);
						ISolidObject ss = target.findChildById((Integer)relations.get(srcEffect.getOrder2()));
						ISolidObject ss1 = ss.getAnimationPath(effect.getSourceId());
						ss1.setParentObject(ss);
					}
					newPairs[l][j + 1] = newData1.getEntry(76, effect);
					int messageNo = srcEffect.getOrder2();
					effect.setExtra(newPairs[l][j + 1]);
					int newno = ((Integer) relations.get(messageNo)).intValue();
					effect.setOrder(newno);
					effect.setFlagBits16384(newno);
					hasanivector.add(effect);
				}

			}
			// This replaces the target's trigger table with the remapped rows.
			ai_stlist.setTriggerPointers(newPairs);
		}
		saveChangedCells(target, hasanivector, hasEffects , hasTriggers);

	}

	@Override
	public void processContentBeforeClone(ClipItem ev, ISolidObject[] scope, int editMode) {
		super.processContentBeforeClone(ev, scope, editMode);
		for(int i=0;i<scope.length;i++){
			if(scope[i].getObjectType() == 11){
				SolidContentInterface con=scope[i].getDataByPointer();
				if(con != null){
					String s=ImageSaver.saveAsPng(((ContentEditor)con).getPreviewImage());
					ev.setData(DataFlavor.imageFlavor, s);
				}
			}
		}
		ev.setSourceApplicationType(2);

	}

	@Override
	public ActionList processContentAfterClone(ClipItem item, ISolidObject[]
		target, int editType, ColorPalette fillData, int[] indices) {
		DocumentModel model = getDocument();
		// The pasting flag is cleared again only at the end of the method.
		ClipHelper.setPasting(editType == 1);
		boolean inLayoutMode = model.getEditorPanel().getViewMode() == 5;
		Handler2[] objs_node=item.getTextObjectNodes();
		//文本节点数组索引
		int k = 0;
		int layoutpos = SlideUtils.getMaxLayoutPosition(model.getCurrentSheet()) + 1;
		int n=target.length;
		for (int i = 0; i < n; i++) {
			// A master placeholder that sits on a regular sheet, not on a master or notes sheet.
			boolean isHolder = target[i].isMasterHolder() && !target[i].getParent().isMasterSheet() && !target[i].getParent().isNotesSheet();
			boolean islayout = target[i].getParent().getSheetKind()==1;
			boolean iind = ShapeUtil.isFooterOrDate(target[i].getPlaceHolderType());
			if (isHolder) {
				// The placeholder is detached into a standalone shape with its own attributes when
				// not in layout mode, when the target is a layout sheet, or when it is a footer or
				// date.
				if ((!inLayoutMode || islayout || iind)) {
					target[i].setIsMasterHolder(false);
					ShapeUtils.setStandalone(target[i],true);
					ShapeClipHelper.applyCustomLibs(target[i],document.getCustomLibs());
					AttrApplier.writeAttrs(target[i].getShareAttLib(), SlideUtils.getAttrPointer(target[i]), target[i].getAttrType(), false);
				}
			}
			if (!(isHolder && inLayoutMode && !islayout && !iind)) {
				boolean isJalsaLio = false;
				ISolidObject[] array = null;
				if (target[i].isComposite()) {
					array = target[i].getObjects();
					isJalsaLio = target[i].isJalsaLioCan();
				} else {
					array = new ISolidObject[] { target[i] };
				}

				int len = array.length;
				for (int j = 0; j < len; j++) {
					if (item.getSourceApplicationType() != 2){
						ShapeClipHelper.applyShapeStyleDetail(array[j], 1, this, fillData, indices);
					}
					array[j].setApplicationType(2);
					array[j].setPlaceHolderType(-1);
					array[j].setLayoutPosition(-1);
					SolidContentInterface item2 = array[j].getDataByPointer();
					if (item2 != null && item2 instanceof TextContent) {
						TextContent textEditor =(TextContent)item2;
						textEditor.setState(14);
						textEditor.setFlags((byte)-1);
						RowSpanElement attrText = textEditor.getTextElement();
						TextDocument lib = textEditor.getEditor().getDocument();
						// The loading flag covers the node import and style mapping, and is
						// cleared after the style manager flush.
						lib.setLoading(1, true);
						//对SmartArt内的形状处理其段落样式节点
						if(isJalsaLio && objs_node[k] != null){
							((ObjectNode)objs_node[k]).setInJalsaLio(true);
						}
						((WpDocument)lib).importNode(objs_node[k], attrText);
						if(isJalsaLio && objs_node[k] != null){
							((ObjectNode)objs_node[k]).setInJalsaLio(false);
						}
						k++;
						int t = attrText.getCachedAttr();
						int styleNo = document.getStyleMapper().mapStyle(268435468, t, -330);
						// If mapping the style yields no style, a new one is added.
						if (styleNo < 0)
							styleNo = lib.getStyleManager().addStyle(-1, 268435468);
						attrText.setStyle(styleNo, lib);
						lib.getStyleManager().flush();
						lib.setLoading(1, false);
						ArrayList v = ShapeClipHelper.collectParagraphStyles(textEditor,objs_node[k-1]);
						// Text from source format 1 gets a 10.5 pt font size and color -1 as
						// defaults.
						if(((ObjectNode)objs_node[k-1]).getSourceFormat() == 1){
							AttributeSet2 as2 = new AttributeSet2();
							AttrStyleManager asm = (AttrStyleManager)lib.getStyleManager();
							asm.setFontSize(as2, 10.5f);
							asm.setAsianFontSize(as2, 10.5f);
							asm.setFontColor(as2, -1, null);
							ShapeClipHelper.applyDefaultAttributes(textEditor, as2, 2);
						}
						ShapeClipHelper.restoreParagraphStyles(model, textEditor, v);
						if (item.getSourceObjectType() == 1){
							EditorHelper.fixImportedText(textEditor);
						}
						textEditor.refresh();
						TextAutoFitter.fit(array[j], getView(), 2);
					}

					int phtype = array[j].getPlaceHolderType();
					if (((phtype == 20 || phtype == 21 || phtype == 22
						|| phtype == 24) && !array[j].hasContent())
						|| phtype == 11 || phtype == 4) {
						PasteHandler2.getInstance().resetPlaceholder(document, array[j]);
					}

					if (array[j].getObjectType() == 8
						&& item.getSourceApplicationType() != 2) {
						SolidContentInterface con = array[j].getDataByPointer();
						if (con instanceof ControlEditor) {
							((ControlEditor) con).setPasted(true);
							((ControlEditor) con).attach(document.getContainer(),array[j]);
							((ControlEditor) con).refresh();
						}
					}
				}

				if (target[i].getObjectType() == 13)
					target[i].setObjectType(7);
			} else {
				// A placeholder that stays bound gets a position after the sheet's highest one.
				// With a current maximum of 4, target i gets 5 + i.
				target[i].setLayoutPosition(layoutpos + i);
				SolidContentInterface con = target[i].getDataByPointer();
				if (con != null && con instanceof TextContent) {
					target[i].setWantResetContentSize();
				}
			}
		}
		SlideUtils.updateObjects(target);
		ClipHelper.setPasting(false);
		return null;
	}

	/**
	 * 刷新面板
	 * @param obj
	 * 		对象
	 */
	public void refreshParentPanel(ISolidObject obj) {
		// The dirty flag is cleared even when the method returns early below.
		SlideUtils.setDirty(false);
		if (obj == null) return;
		if (document == null) return;
		SlideEditorPanel panel = document.getEditorPanel();
		if (panel == null) return;
		SheetModel slide = (SheetModel)obj.getParent();
		if (slide == null) return;
		if (slide.isSlide()) {
			if (panel.getSlidePane() != null) {
				// Only slides and layouts have a thumbnail list entry to refresh.
				int index = document.getSlideIndex(slide);
				panel.getSlidePane().getList().refreshItem(index);
			}
		} else if (slide instanceof SlideLayout){
			if (panel.getLayoutPane() != null) {
				int index = document.getLayoutIndex((SlideLayout)slide);
				panel.getLayoutPane().getList().refreshItem(index);
			}
		}
	}

	@Override
	public void insertBarCode(Object msg) {
		super.insertBarCode(msg);
		SlideEditorPanel panel = document.getEditorPanel();
		if (panel != null) {
			// The active object is cleared after the barcode is inserted, then zoom is set by view
			// mode.
			document.setActiveObject(null);
			if (panel.getViewMode() == 1 || panel.getViewMode() == 3
				|| panel.getViewMode() == 0) {
				panel.setModeZoom(2);
			} else if (panel.getViewMode() == 6) {
				panel
					.setModeZoom(5);
			}
		}
	}

	public void setSuppressUpdates(boolean b) {
		busy = b;
	}


}
