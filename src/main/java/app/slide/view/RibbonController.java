/*
 * Supplies ribbon values on demand and pushes the current slide, selection and animation state
 * into the ActionManager. resolve(id, doc) uses the low 16 bits of id to pick the kind of query
 * and the high 16 bits as a command number. For gallery requests it builds menu items: master and
 * caption thumbnails, color-scheme swatches, table-style buttons and layout groups. Deferred icons
 * are SlideIcon placeholders that ImageLoadTask fills later; renderThumbnail paints a layout from
 * the same packed master/layout index. refreshRibbon drives the static updates in order:
 * updateRibbonState, which first calls updateAnimationFlags and uses findMatchingEffect, then
 * updateZoomState, then updateTaskPaneState.
 */
package app.slide.view;

import game.commonkit.CellAttributes;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetKit;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.page.taskpane.ColorSchemePanel;
import emo.page.taskpane.CustomAnimationPane;
import emo.page.taskpane.SlideEffectPanel;
import emo.page.taskpane.SlideTaskPane;
import emo.system.ActionCommand;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ValueResolver;

import app.chart.style.ColorPalette;
import app.chart.style.PlaySettings;
import app.doc.Sheet;
import app.doc.fill.Background;
import app.doc.style.run.CharacterRun;
import app.doc.style.table.TableStyleView;
import app.jalsalio.JalsaLioData;
import app.editor.input.DocumentPane;
import app.gallery.style.table.AttrOps;
import app.gallery.style.table.StyleButton;
import app.gallery.style.table.TableStyles;
import app.dalsavia.AppState;
import app.media.play.Media;
import app.media.play.sound.SoundConst;
import app.preview.image.thumb.ThumbnailSize;
import app.res.media.play.PlayModes;
import app.animation.effect.names.ActionCommands;
import app.res.ribbon.caption.ResManager;
import app.res.ribbon.font.FontSizes;
import app.shape.edit.SplitHelper;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.layout4.JalsaLioUtil;
import app.doc.menu.AnimationUtil;
import app.slideshow.toolbar.MediaTextUtil;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.model.layout.AnimationList;
import app.slide.model.layout.ChartModel;
import app.slide.layout.GridKey;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.ui.button.SlideMenuItem;
import app.table.core.TableUtils;
import app.util.SlideKit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * 为功能区提供动态取值，并根据当前文档状态更新功能区
 */
public class RibbonController implements ValueResolver{
	/**
	 * Source of the active view, the action table and the application paths used by every instance
	 * method.
	 */
	AppContext2 appContext;
	/**
	 * Static, so it is shared by every controller; query 4195 reads it to see whether the previous
	 * command was 8414 before overwriting it with the current one.
	 */
	public static int lastCommand;
	/**
	 * Side length in pixels of one color swatch in the scheme icons, after DPI adjustment; each
	 * swatch is followed by a 2 pixel margin.
	 */
	private static final int iconPadding = UIConstants.DPIAdjust(13) ;
	
	/**
	 * Target size that master and caption thumbnails are scaled to after being painted at
	 * ThumbnailSize.
	 */
	public static final int thumbWidth = UIConstants.DPIAdjust(86);
	public static final int thumbHeight = UIConstants.DPIAdjust(48);
	/**
	 * Width and height basis for the layout preview icons and menu items built by
	 * createLayoutItems.
	 */
	public static final int previewWidth = UIConstants.DPIAdjust(141);
	public static final int previewHeight = UIConstants.DPIAdjust(150);
	
	public RibbonController(AppContext2 app){
		appContext = app;
	}
	
	@Override
	public Object resolve(int id, Object doc) {
		// editor stays null unless the active view is a SlideEditorPanel, so document-based
		// branches can return null early.
		CallbackHandler handler = appContext.getActiveView();
		SlideEditorPanel editor = null;
		
		if(handler instanceof SlideEditorPanel){
			editor = (SlideEditorPanel)appContext.getActiveView();
		}

		int cmd;
		
		switch((short)id){
			case 4106:
			{
				if (editor == null) {
					return null;
				}
				DocumentModel dm = editor.getDocument();
				
				cmd = id >> 16;
				
				if(cmd == 8553){
					if(dm == null){
						return null;
					}
					// The items of the document's input record are returned as they are.
					return dm.getInputRecord().getItems();
				}
				else if(cmd == 8329){ //颜色
					if (dm == null) {
						return null;
					}
					SheetModel sm = dm.getCurrentPage();
					if(sm == null)
						return null;
					// Needs a current page; without one the scheme gallery is null rather than
					// empty.
					return createColorSchemeItems(sm.getStylesCopy(), sm.getPalette(), sm.getColorMap());
				}
				else if(cmd == 8325 || cmd == 8603) {
					// 母版缩略图
					if (dm == null) {
						return null;
					}
					// One item per master id, stored as [icon, name] so the button loop below can
					// pair them.
					int[] ids = dm.getObjectIds();
					int count = ids.length;
					Object[] items = new Object[count];
					for (int i = 0; i < count; i++) {
						Object[] item = new Object[2];
						GridKey master = dm.getGroupById(ids[i]);
						// Layout type 101 of the master is preferred for the preview, and the
						// master itself is painted when it has no such layout.
						SlideLayout layout = dm.findLayout(master, 101);
						if (layout == null) {
							layout = master;
						}
						item[1] = SlideUtils.getMasterName(master, true, true);
						BufferedImage image = new BufferedImage(ThumbnailSize.WIDTH, ThumbnailSize.HEIGHT,
								BufferedImage.TYPE_INT_RGB);
						SlideUtils.paintMaster(layout, image);
						// The scale factors are target over source, e.g. thumbWidth /
						// ThumbnailSize.WIDTH, so the result is exactly thumbWidth by thumbHeight.
						BufferedImage scaled = ImageUtils.scale(image, thumbWidth * 1.0 / image.getWidth(null),
								thumbHeight * 1.0 / image.getHeight(null));
						item[0] = new ImageIcon(scaled);
						items[i] = item;
					}
					// Master buttons carry command numbers 100 + i, and the one equal to action
					// 296's selected index is shown selected. updateTaskPaneState sets that index
					// to indexOfFrame + 100, or to 199 for mixed backgrounds, which matches no
					// button while there are fewer than 100 masters.
					SlideMenuItem[] buttons = new SlideMenuItem[count];
					int flags = 1140850824;
					int style = 36896;
					ActionCommand ac = (ActionCommand)appContext.actionTable.getAction(296);
					int selected = ac.getSelectedIndex();
					for (int i = 0; i < count; i++) {
						Object[] item = (Object[]) items[i];
						buttons[i] = new SlideMenuItem((String) item[1], item[0], 100 + i, style, flags);
						buttons[i].setAction(ac);
						buttons[i].order = 100 + i;
						buttons[i].setSelected(100 + i == selected);
						// Each button is registered as its own mouse listener.
						buttons[i].addMouseListener(buttons[i]);
					}
					return buttons;
				}
				else if(cmd == 8326 || cmd == 8604) {
					// 字幕图片，延迟加载时先用占位图标
					ArrayList names = new ArrayList();
					ArrayList urls = new ArrayList();
					// When action 296 is deferred, no image conversion is done here: names are
					// collected without urls and icons are filled later by ImageLoadTask.
					boolean lazy = appContext.getActionManager().isDeferred(296);
					// In the deferred path no url list is passed, so collectImageFiles only
					// gathers names and converts nothing.
					if (lazy) {
						collectImageFiles(appContext, null, names, null);
					} else {
						collectImageFiles(appContext, null, names, urls);
					}
					Object[] items = new Object[names.size()];
					for (int i = 0, len = items.length; i < len; i++) {
						Object[] item = new Object[2];
						ImageIcon icon;
						if (lazy) {
							// A SlideIcon placeholder with the thumbnail size stands in until
							// ImageLoadTask supplies the image.
							icon = new SlideIcon(this);
							((SlideIcon) icon).setIconWidth(thumbWidth);
							((SlideIcon) icon).setIconHeight(thumbHeight);
						} else {
							// collectImageFiles skips a file before adding either a url or a name
							// when conversion fails, so urls.get(i) belongs to names.get(i).
							icon = new ImageIcon((String) urls.get(i));
							Image image = icon.getImage();
							icon.setImage(ImageUtils.scale(image, thumbWidth * 1.0 / image.getWidth(null),
									thumbHeight * 1.0 / image.getHeight(null)));
						}
						item[0] = icon;
						item[1] = names.get(i);
						items[i] = item;
					}
					if (lazy) {
						// Mode 0 hands the [icon, name] items to the loader; createLayoutItems
						// uses mode 1 with a plain icon array.
						new ImageLoadTask(this, items, 0);
					}
					SlideMenuItem[] buttons = new SlideMenuItem[names.size()];
					int flags = 1140850824;
					int style = 36896;
					ActionCommand ac = (ActionCommand)appContext.actionTable.getAction(296);
					int selected = ac.getSelectedIndex();
					for (int i = 0, len = buttons.length; i < len; i++) {
						Object[] item = (Object[]) items[i];
						// Caption buttons use 200 + i, so they share action 296 with the master
						// buttons (100 + i) without overlapping while there are fewer than 100
						// masters.
						buttons[i] = new SlideMenuItem((String) item[1], item[0], i + 200, style, flags);
						buttons[i].setAction(ac);
						buttons[i].order = 200 + i;
						buttons[i].setSelected(200 + i == selected);
						buttons[i].addMouseListener(buttons[i]);
					}
					return buttons;
				}
				else if(cmd == 8564){//幻灯片放映
					// A third monitor option is offered only when more than one screen device is
					// present.
					if (GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1) {
						return new String[] { "自动", "主要监视器", "监视器 2 默认监视器" };
					}else{
						return new String[] { "自动", "主要监视器" };
					}
				}
				else if(cmd == 8405){//声音
					if(dm == null)
						return null;
					Vector order = new Vector();
					Vector audioVec = new Vector();
					// order and audioVec are scratch vectors that buildSoundItems may fill; only
					// its returned array is used here.
					return SlideEffectPanel.buildSoundItems(dm.getStringProperties(), order, audioVec);
				}
				else if(cmd == 8407){
					return ActionCommands.styleOptions;
				}
				else if(cmd == 8251){
					return FontSizes.fontSizeLabels;
				}
				else if(cmd == 8707) {
					return PlayModes.playModeOptions;
				}
				else if(cmd == 8698){
					return ActionCommands.startOptions;
				}else if(id >> 16 == 8715){
					return SplitHelper.getItems(appContext);
				}else if(cmd == 8724 ||
						cmd == 8719 ||
						cmd == 8720 ||
						cmd == 8721 ||
						cmd == 8722){
					if(cmd == 8724){
						// Count 0 asks createThumbnailItems for every table style of the sheet;
						// the other commands take a fixed count starting at the given order, e.g.
						// 2 styles from 500.
						return createThumbnailItems(0, 1000);
					}else if(cmd == 8719){
						return createThumbnailItems(2, 500);
					}else if(cmd == 8720){
						return createThumbnailItems(21, 514);
					}else if(cmd == 8721){
						return createThumbnailItems(28, 535);
					}else if(cmd == 8722){
						return createThumbnailItems(11, 563);					
					}
				}
				// Reached for any 4106 command that no branch above returns for.
				return null;
			}

		case 4187:
			// Fixed resource paths and numbers returned for these query kinds, independent of the
			// document.
			return "/g/a1/pgRbData";
			
		case 4189:
			return 8193;
			
		case 4191:
			return 8192;
			
		case 4192:
		{
			cmd = id >> 16;
			
			// playState is -1 without a slide editor and 0 when the editor has no document, so the
			// first three commands answer TRUE in both cases.
			int playState = -1;
		
			if(editor!=null)
				playState = editor.getDocument()!=null?editor.getDocument().getViewMode():0;
			
			// Each command answers TRUE only when the view mode differs from its own mode; e.g.
			// cmd 8592 with view mode 5 gives null, any other mode gives TRUE.
			if(cmd == 8592){
				if(playState != 5)
					return Boolean.valueOf(true);
			}
			else if(cmd == 8609){
				if(playState != 7)
					return Boolean.valueOf(true);
			}
			else if(cmd == 8623){
				if(playState != 8)
					return Boolean.valueOf(true);
			}
			else if(cmd == 8316 || cmd == 8548) {
				if (playState == 8 || playState == 5 || playState == 7) {
					return Boolean.valueOf(true);
				}
			}
			else if((cmd == 8334 || cmd == 8414) && (playState == 8 || playState == 7)) {
				return Boolean.valueOf(true);
			}
			return null;
		}
		case 4193:
			{
				if (editor == null|| editor.getDocument() == null) {
					return null;
				}
				// Selected objects are expanded to their selected children before classification.
				ISolidObject[] tmpObjs = editor.getDocument().getMediator().getSelectedObjects();
				ISolidObject[] sobjs = ShapeObjectUtils.getSelectedChildren(tmpObjs);
				if (sobjs != null) {
					// Single-object cases are tested in order and the first match wins; a type 3
					// object only matches when the top-level selection is not type 22.
					if (sobjs.length == 1) {
						if (sobjs[0].isPGFreeTable()
								&& sobjs[0].hasContent()) {
							return new int[] { 3 };
						} else if (sobjs[0].getObjectType() == 25 || sobjs[0].getObjectType() == 26 || sobjs[0].getObjectType() == 27) {
							return new int[] { 4,1 };
						} else if (sobjs[0].getObjectType() == 2) {
							return new int[] { 6,1 };
						} else if (sobjs[0].getObjectType() == 15 ||sobjs[0].getObjectType() == 19) {
							return new int[] { 7,1 };
						} else if (sobjs[0].getObjectType() == 3&&tmpObjs[0].getObjectType() != 22) {
							return new int[] { 9,10 };
						}
						else if(sobjs[0].isJalsaLio() || (sobjs[0].isGroup() && appContext.getSelectionState().objectInfo.isSelectJalsaLio((GroupShape2)sobjs[0]))){
							return new int[] { 5 };
						}
					}
					// A JalsaLio type above 1000 is reduced by 1100, so 1101 and 1102 become 1 and
					// 2 and both give {5}.
					int smartType = appContext.getSelectionState().objectInfo.getContainJalsaLioType();
					if(smartType > 1000){
						smartType = smartType-1100;
					}
					if(smartType == 1 || smartType == 2){
						return new int[]{5};
					}
					
					// Editing a type 23 object suppresses the result entirely.
					ISolidObject object = editor.getDocument().getMediator().getView().getEditObject();
					if(object!=null&&object.getObjectType()==23){
						return null;
					}
					
					boolean isAllText = true;
					boolean isAnyText = false;
					boolean allType20 = true;
					boolean allType8 = true;
					boolean isMedia = false;
					boolean isFlash = false;
					boolean isOrgChart = false;
					boolean allType17 = true;
					boolean allType35 = true;
					boolean isGroup = false;
					// A single selected group is replaced by its members for the scan below, and
					// isGroup records that.
					if(sobjs.length==1&&sobjs[0].isGroup()){
						isGroup = true;
						sobjs = sobjs[0].getObjects();
					}
					
					// isAllText holds only if every object is type 0, 5 or 6 with content; the
					// allTypeN flags hold only if every object has that type.
					for (int i = 0, size = sobjs.length; i<size; i++) {
						int type = sobjs[i].getObjectType();
						if((type == 0 || type == 5
								|| type == 6) && sobjs[i].hasContent()){
							isAnyText = true;
						}else{
							isAllText = false;						
						}
						if(type != 17){
							allType17 = false;
						}
						if(type != 20){
							allType20 = false;
						}
						if(type != 8){
							allType8 = false;
						}
						if(type != 35){
							allType35 = false;
						}
						if(type == 2) {
							isMedia = true;
						}
						if(type == 15 || type == 19) {
							isFlash = true;
						}
						if(sobjs[0].isOrganization() || sobjs[0].getNodeType()!=0){
							isOrgChart = true;
						}
					}
					// Example: a text box with content plus a picture gives isAllText false and
					// isAnyText true, hence {1, 2}. A selection made only of type 20, 8 or 35
					// objects gives null. All text inside a group gives {1, 2}, and all text or
					// all type 17 otherwise gives {2}.
					if (!isAllText && !allType17) {
						if (isAnyText) {
							return new int[] { 1, 2 };
						}
						if (!allType20 && !allType8 && !allType35) {
							if (isMedia) {
								return new int[] { 6, 1 };
							}
							if (isFlash) {
								return new int[] { 7, 1 };
							}
							if (isOrgChart) {
								return new int[] { 8, 1 };
							}
							return new int[] { 1 };
						}
						return null;
					} else if (isAllText && isGroup) {
						return new int[] { 1, 2 };
					}
					else {
						return new int[] { 2 };
					}
				}				
				// A null child selection yields null.
				return null;
			}
			
		case 4194:
			return 8194;			
		case 4195:
		{
			cmd = id >> 16;
			// Repainting when either the current or the previous command is 8414 covers both
			// entering and leaving that command.
			if((cmd == 8414 || lastCommand == 8414) && editor != null){
				editor.repaint();				
			}
			lastCommand = cmd;
			return null;
		}
			
		case 4196:
			return 8591;
			
		case 4198: 
			return "/g/a1/pgTooltipData";
		}
		return null;
	}
	
	/**
	 * 生成表格样式缩略图按钮
	 */
	private StyleButton[] createThumbnailItems(int count, int type) {
		int[] special = null;
		ISolidObject tmptable = TableUtils.getSelectedTable(((SlideEditorPanel) appContext.getActiveView()).getDocument());
		if(tmptable!=null){
			TableStyleView view = TableUtils.getTableView(tmptable);
			if(view!=null){
				special = view.getStyle().getStyleFlags();
			}
		}
		 
		CharacterRun[] styles = null ;
		// The sheet owning the selected table is used when there is one, otherwise the active
		// sheet.
		Sheet sheet = tmptable != null ? SheetKit.getSheet(tmptable) : appContext.getActiveSheet();
		if (count == 0) {
			styles = TableStyles.getStyles(sheet) ;
			// A sheet with no styles leaves count 0, and the method returns null.
			count = styles == null ? 0 : styles.length;
		}
		if (count > 0) {
			AttrOps[] ops = new AttrOps[count];
			StyleButton[] thumbs = new StyleButton[count];
			int flags = 1140850824;
			int style = 32800;
		    for (int i = 0; i < count; i++) {
		    	int order = type == 500 && i == 1 ? 507 : i + type;
		    	// With an explicit count the style is looked up by order; with count 0 it comes
		    	// from the fetched array.
		    	CharacterRun run = (styles != null) ? styles[i] : TableStyles.getStyle(sheet, order);
	            ops[i] = new AttrOps(appContext,run);
		        thumbs[i] = new StyleButton(appContext, run, run == null ?  null : run.getLabel(), ops[i], style, flags);
				// updateRibbonState sets action 1133's selected index to the table's first style
				// flag, which is the same value compared with order here.
				thumbs[i].setAction(appContext.getActionManager().getAction(1133));
		        thumbs[i].exFlag |= 0x200000;
		        thumbs[i].order = order;
		        thumbs[i].addMouseListener(thumbs[i]);
		        if(special!=null && order == special[0]){
		        	thumbs[i].setSelected(true);
		        }
		    }
			return thumbs;
		}
		return null;
	}
	
	/**
	 * 绘制颜色方案菜单项
	 */
	private Object[] createColorSchemeItems(ColorPalette[] arr, 
			ColorPalette currentScheme, int[] scores) {
		int margin = 2 ;
		Object[] os = new Object[arr.length];
		int count = arr.length;
		for (int n = 0; n < count; n++) {
			Color[] cars = arr[n].getColors(scores) ;
			int columns = cars.length;
			// The strip is at most 8 swatches wide; each column takes iconPadding + margin pixels.
			if(columns >= 8){
				columns = 8;
			}
			BufferedImage bimg = new BufferedImage(columns * (iconPadding + margin), iconPadding + margin,
					BufferedImage.TYPE_INT_RGB);
			// Swatches start at color 2. With 10 or fewer colors, indices 2 to length-1 are drawn;
			// with more, k runs 2 to 9 and maps to indices 3, 2, 4, 5, 8, 9, 10, 11, which is
			// exactly 8 swatches.
			boolean beginEachColor = (cars.length <= 10);
			int end = beginEachColor ? cars.length : 10 ;
			int x = 1;
			Graphics g = bimg.getGraphics();
			g.setColor(Color.white);
			// The white fill gives the strip its background before the swatches are drawn.
			g.fillRect(0, 0, bimg.getWidth(), bimg.getHeight());
			for (int k = 2; k < end; k++) {
				// 颜色多于10种时调换第2、3种并跳过第6、7种
				int idx ;
				if(beginEachColor){
					idx = k;
				}else{
					if(k == 2){
						idx = 3 ;
					}else if(k == 3){
						idx = 2 ;
					}else if(k>=6){
						idx = k+2 ;
					}else{
						idx = k ;
					}
				}
				g.setColor(cars[idx]);
				// Each swatch is filled and then outlined in gray at the same rectangle, starting
				// 1 pixel in from the left and top.
				g.fillRect(x, 1, iconPadding, iconPadding);
				g.setColor(Color.gray);
				g.drawRect(x, 1, iconPadding, iconPadding);
				x = x + iconPadding + margin;
			}
			// Each entry is [icon, empty label, TRUE or null], and the third slot alone decides
			// the selected state below.
			os[n] = new Object[] { new ImageIcon(bimg), 
					"", arr[n].equals(currentScheme)? Boolean.TRUE: null };
		}
		int flags = 1140850824;
		int style = 32800;
		
		ActionCommand ac = (ActionCommand)appContext.actionTable.getAction(262) ;
		Object[] items = new Object[os.length];
		for (int i = 0, len = os.length; i < len; i++) {
			Object[] item = (Object[]) os[i];
			// 颜色方案命令号 = 1000 + 方案序号
			EMenuItem mi = EMenuItem.create((String) item[1], item[0], style, flags);
			mi.setAction(ac, i + 1000);
			mi.setSelected(item[2] != null);
			mi.setEnabled(true);
			items[i] = mi;
		}
		
		return items;
	}
	
	/**
	 * Builds the layout gallery: one MenuGroup per master, holding an EMenuItem with a SlideIcon
	 * for each of its layouts, bound to action 90 when resetLayout is set and to 147 otherwise.
	 * Icons are filled later by ImageLoadTask in mode 1. With resetLayout, three trailing entries
	 * are appended. It returns null when the active view yields no document.
	 */
	public Object[] createLayoutItems(boolean resetLayout){
		DocumentModel dm = appContext.getActiveView() == null ? null
				: (DocumentModel) appContext.getActiveView().queryValue(46,null);
		if (dm == null) {
			return null;
		}
		DoorData list = dm.getLayoutStore().getLayoutList();
		// A one-entry layout list is replaced by its duplicate, and the list's lock flag is read
		// so it can be cleared again at the end if it started unlocked.
		if(list.getCount() == 1){
			list = list.duplicate();
		}
		boolean bo = list.isLocked();
		
		// Layout groups are built only outside view modes 5, 7 and 8; otherwise os holds just the
		// optional trailing entries.
		boolean isTemplate = dm != null && dm.getViewMode() != 5 
				&& dm.getViewMode() != 7
				&& dm.getViewMode() != 8;
		int visibleThumbCount = 0;
		Object[] os;
		
		if (isTemplate) {
			// The width follows the document's row count over its page width plus 2, capped at
			// previewWidth * 16 / 11 + 2. With previewWidth 141, 960 rows and a page width of 720
			// this gives 188 + 2 = 190, under the cap of 207. The height uses the same ratio plus
			// 34.
			int templateThumbWidth = previewWidth * dm.getRowCount() / dm.getPageWidth() + 2;
			templateThumbWidth = Math.min(previewWidth * 16 / 11 + 2,templateThumbWidth);
			int thumbHeight = previewHeight * dm.getRowCount() / dm.getPageWidth() + 34;
			thumbHeight = Math.min(previewHeight * 16 / 11 + 34, thumbHeight);

			int[] ids = dm.getObjectIds();
			visibleThumbCount = ids.length;
			// Three extra slots are reserved for the resetLayout trailer filled after the loop.
			os = new Object[visibleThumbCount + (resetLayout? 3 : 0)];
			ArrayList list2 = new ArrayList();
			int flags = 1140851080;
			int style = resetLayout? 536903680: 536903712;
			ActionCommand ac = (ActionCommand)appContext.actionTable.getAction(resetLayout ? 90 : 147) ;
			int selected = ac.getSelectedIndex();
			for (int i = 0; i < visibleThumbCount; i++) {
				SlideLayout master = dm.getGroupById(ids[i]);
				SlideLayout[] ss = dm.getSubObjects(ids[i]);
				// A master without sub-layouts is skipped and its slot in os stays null.
				if (ss == null) {
					continue;
				}
				Object[] thumbGroup = new Object[ss.length + 2];
				// The first two slots of a group carry fixed Integer values ahead of the menu
				// items, which start at index 2.
				thumbGroup[0] = Integer.valueOf(0);
				thumbGroup[1] = Integer.valueOf(4);
				int len = ss.length;
				for (int j = 0; j < len; j++) {
					int eztype = ss[j].getLayoutType();
					boolean isStandard = SlideKit.isStandardLayout(eztype) || eztype == 99;
					// 标准版式以母版编号和版式类型组合成命令号
					int action = isStandard ? ids[i] << 16 | eztype : j + 1;
					SlideIcon si = new SlideIcon(this, action, previewWidth, templateThumbWidth);
					list2.add(si);
					EMenuItem mi = EMenuItem.create(ss[j].getName(), si, style, flags);
					mi.setAction(ac, action);
					if(!resetLayout){
						// In normal mode a standard layout is selected when its packed number
						// equals the action's selected index, and any other layout when its
						// position equals that index plus one.
						mi.setSelected(action == (isStandard ? selected : selected + 1));
					}
					mi.setPreferredSize(previewHeight, thumbHeight);
					mi.setEnabled(true);
					thumbGroup[j + 2] = mi;
				}
				MenuData md2 = new MenuData(thumbGroup);
				// Bit 0x8000 is always set on the group data, and bits 3 only when not resetting.
				md2.flag |= 0x8000;
				if(!resetLayout){
					md2.flag |= 3;
				}
				
				os[i] = new MenuGroup(master.getName(), md2, null);
			}
			if (list2.size() > 0) {
				ImageIcon[] icons = (ImageIcon[]) list2.toArray(new ImageIcon[list2.size()]);
				// All placeholders collected across masters are handed to one loader task.
				new ImageLoadTask(this, icons, 1);
			}
		} else {
			os = new Object[visibleThumbCount + (resetLayout? 3 : 0)];
		}
		if (resetLayout) {
			// In reset mode the entries after the groups are -1, 0x201e and 0x201f, in that order.
			os[visibleThumbCount] = Integer.valueOf(-1);
			os[visibleThumbCount + 1] = 0x201e;
			os[visibleThumbCount + 2] = 0x201f;
		}
		if(!bo){
			list.setLocked(false);
		}
		return os;
	}

	/**
	 * Collects caption files from the caption folder under application path 2 and any additional
	 * caption subfolders. It keeps .eit files whose format is recognized and fills the given lists
	 * for each kept file. When urlList is given, each file is converted to an image and renamed to
	 * <base name>.png in the directory of the first successful conversion. That directory, with a
	 * trailing separator, is returned, or null when nothing was converted or urlList is null.
	 */
	public static String collectImageFiles(AppContext2 appContext, ArrayList list, ArrayList nameList, ArrayList urlList){
		String outputPath = null;
		String path = new StringBuilder(String.valueOf(appContext.getPaths().getPath(2)))
		.append(File.separator).toString() ;
		ArrayList subPaths = new ArrayList() ;
		subPaths.add(new StringBuilder(String.valueOf(path)).append(ResManager.CAPTION_FOLDERS[2][0]).toString()) ;
		if(ResManager.ADDITIONAL_CAPTION_SUB_FOLDERS != null){
			int len = ResManager.ADDITIONAL_CAPTION_SUB_FOLDERS.length ;
			for(int i=0;i<len;i++){
				subPaths.add(new StringBuilder(String.valueOf(path)).append(ResManager.ADDITIONAL_CAPTION_SUB_FOLDERS[i]).toString()) ;
			}
		}
		File file ;
		int count = subPaths.size();
		for(int i=0;i<count;i++){
			file = new File((String)subPaths.get(i));
			// Folders that do not exist or are not directories are skipped.
			if(file == null|| !file.isDirectory()){
				continue ;
			}
			File[] subFiles = filterEitFiles( file.listFiles()) ;
			if(subFiles == null){
				continue ;
			}
			for(int j=0, jlen = subFiles.length; j<jlen ; j++){
				// Files that are missing or whose format is detected as -1 are skipped.
				if(subFiles[j]==null||!subFiles[j].exists()||DocumentFileKit.detectFileFormat( subFiles[j]) == -1){
					continue ;
				}
				File cFile = null ;
				if(urlList != null){
					String fileName = ImageUtils.getBaseName(subFiles[j].getPath()) ;
					File newFile ;
					// After the first conversion has fixed outputPath, an existing png of the same
					// base name is reused and no conversion runs.
					if(outputPath!=null){
						newFile = new File(new StringBuilder(String.valueOf(outputPath)).append(fileName).append(".png").toString()) ;
						if(!newFile.exists()){
							cFile = AppState.convertToImage(appContext, subFiles[j]) ;
							if(cFile == null){
								// A failed conversion skips the file before its url, name or File
								// is recorded, so the lists stay aligned.
								continue ;
							}
							cFile.renameTo(newFile) ;
						}
					}else{
						cFile = AppState.convertToImage(appContext, subFiles[j]) ;
						if(cFile == null){
							continue ;
						}
						String base = cFile.getParent() ;
						// The first converted file's parent directory becomes the output directory
						// for all later files.
						outputPath = new StringBuilder(String.valueOf(base)).append(File.separatorChar).toString() ;
						newFile = new File(new StringBuilder(String.valueOf(outputPath)).append(fileName).append(".png").toString()) ;
						cFile.renameTo(newFile) ;
					}
					if(newFile!=null){
						urlList.add(newFile.getAbsolutePath()) ;
					}
				}
				// Names are recorded for every accepted file whether or not urls are wanted, which
				// the deferred caption gallery relies on.
				if(nameList!=null){
					nameList.add(ImageUtils.getBaseName(subFiles[j].getPath())) ;
				}
				if(list!=null){
					list.add(subFiles[j]) ;
				}
				
			}
			
		}
		return outputPath;
	}
	
	/**
	 * Keeps only existing regular files whose name ends in .eit, ignoring case; the result array
	 * is empty when none match.
	 */
	private static File[] filterEitFiles(File[] files){
		int len = files.length ;
		Vector v = new Vector() ;
		for(int i=0; i<len; i++){
			if(files[i]!=null&&files[i].exists()&&files[i].isFile()){
				String path = files[i].getName() ;
				if(path.toLowerCase().endsWith(".eit")){
					// The name before the last dot is compared, case-insensitively, with the
					// blank-caption name.
					String n = path.substring(0, path.lastIndexOf(".")) ;
					// 空白字幕排在最前
					if(n.equalsIgnoreCase("空白")){
						v.add(0,files[i]) ;
					}else{
						v.add(files[i]) ;
					}
				}
			}
		}
		int size = v.size();
		File[] fs = new File[size];
		for(int i=0;i<size;i++){
			fs[i]= (File)v.get(i);
		}
		return fs;
	}

	/**
	 * The SlideIcon index is the packed number from createLayoutItems: the high 16 bits select the
	 * master and the low 16 bits, read as a short, the layout type. The layout is painted into a
	 * new image of the icon's size.
	 */
	static Image renderThumbnail(AppContext2 appContext, SlideIcon si) {
		DocumentModel dm = ((SlideEditorPanel)appContext.getActiveView()).getDocument();
		int index = si.getIndex();
		SlideLayout slide = dm.findLayout(index >> 16, (short)index);
		BufferedImage image = new BufferedImage(si.getIconWidth(),
                si.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        SlideUtils.paintLayout(slide, image);
		return image;
	}

	/**
	 * 根据所选对象更新功能区（文字效果、动画、表格样式等）
	 */
	public static void updateRibbonState(DocumentModel dmodel,
			ISolidObject[] objs) {
		if(!dmodel.getSystemContext().ribbonMode  && !dmodel.getSystemContext().getTaskPaneManager().hasPanel(516)){
			return;
		}
		dmodel.getSystemContext().ribbon.update();
		
		ActionManager am66 = dmodel.getSystemContext().getActionManager();
		am66.setEnabled3(786, CustomAnimationPane.getPreviewState(dmodel));

		// -1 表示尚未取值，-2 表示所选对象取值不一致
		int effect = -1;
		int trigger = -1;
		int type = -1;	
		boolean timingEnabled = false;		
		boolean isTable = false;
		boolean isPicture = false;
		boolean isAutoShape = false;
		boolean isType17 = false;
		// View modes 9 and 3 disable editing from the start; type 8 or 35 objects and members of a
		// non-JalsaLio type 21 parent disable it during the scan.
		boolean canEdit = dmodel.getViewMode() != 9 && dmodel.getViewMode() != 3;
		
		updateAnimationFlags(dmodel, objs);
		if(objs!=null){
			boolean isAllSingleLayer = true;
			boolean isPasteEnable = true;
			ShapeView sv = dmodel.getMediator().getView() ;
			ISolidObject tempObj = sv == null ? null : sv.getEditObject();
			// While a type 23 object is being edited, paste is disabled.
			if(tempObj!=null&&tempObj.getObjectType()==23){
				isPasteEnable = false;
			}
			
			// For a single table, action 1133 gets the style number sty[0], and flags 1124 to 1129
			// are on when sty[1] to sty[6] equal 2.
			if(objs.length==1&&objs[0].isPGFreeTable()){
				am66.setSelectedState(798, 10, objs[0].getLockRatio() == 1);
				TableStyleView view = TableUtils.getTableView(objs[0]);
				if (view != null) {
					int[] sty = view.getStyle().getStyleFlags();
					am66.setSelectedIndex(1133, sty[0]);
					am66.setSelectedFlag(1124, sty[1] == 2);
					am66.setSelectedFlag(1125, sty[2] == 2);
					am66.setSelectedFlag(1126, sty[3] == 2);
					am66.setSelectedFlag(1127, sty[4] == 2);
					am66.setSelectedFlag(1128, sty[5] == 2);
					am66.setSelectedFlag(1129, sty[6] == 2);
					if (dmodel.getSelection() != null&& !dmodel.getSelection().isEmpty()) {
						am66.setProperty(1133, -3, -1, null);
					}					
				}
			}
			
			ISolidObject[] objs2 = ShapeObjectUtils.getSelectedChildren(objs);
			am66.setEnabled3(801, objs2 != null && objs2.length == 1 && objs2[0].getObjectType() == 0);
			SheetModel ws = dmodel.getCurrentPage();
			Vector actions = new Vector();
			ChartModel cs = ws != null ? ws.getBindings() : null;
			AnimationList animationHolder = cs != null ? cs.getAnimationList() : null;
			// infos holds the page's effects, or an empty vector when there is no animation list,
			// followed by groups[p].length - 1 group effects for each group p.
			Vector infos = animationHolder != null ? animationHolder
					.getEffects() : actions;
			int[][] groups = cs != null ? cs.getGroups() : null;
			if (groups != null && groups.length > 0) {
				int size3 = groups.length;
				for (int p = 0; p < size3; p++) {
					int lengt = groups[p].length - 1;
					for (int q = 0; q < lengt; q++) {
						infos.add( cs
								.getGroupEffect(p, q));
					}
				}
			}
			boolean isAllInGroup = false;
			// A single group with no selected members is treated as a whole (JalsaLio children
			// excluded) and marks isAllInGroup; otherwise its selected members replace the
			// selection.
			if (objs.length == 1 && objs[0] != null && objs[0].isGroup()) {
				ISolidObject[] children = ((GroupShape)objs[0]).getSelectedObjects();
				if (children == null) {
					isAllInGroup = true;
					objs = ShapeObjectUtils.excludeJalsaLioChildren(objs);
				} else {
					objs = children;
				}
			}
			int cnt = objs == null ? 0 : objs.length;
			for (int k = 0; k < cnt; k++) {
				ISolidObject obj = objs[k];
				// A type 20 object is inspected through its parent.
				if(obj.getObjectType() == 20){
					obj = (ISolidObject)obj.getParentObject();
				}
				SolidContentInterface rtext = obj
						.getDataByPointer();
				// An object without type-7 content, or a table, or a group member, stops
				// single-layer editing and paste unless its JalsaLio type is -2.
				if ((rtext == null || rtext.getContentType() != 7 || obj.isPGFreeTable() || isAllInGroup)
						&& obj.getJalsaLio_Type() != -2) {
					isAllSingleLayer = false;
					isPasteEnable = false;
				}
				if (obj.isJalsaLio()) {
					isAllSingleLayer = false;
				}
				if(objs.length == 1 &&obj != null && !obj.isSelected()){
					isPasteEnable = false;
				}
				// Text data whose content is empty or a single line break stops single-layer
				// editing, unless the placeholder type is 32 or 8.
				if(rtext != null && (rtext instanceof JalsaLioData) && obj != null
						&& obj.getPlaceHolderType() != 32 && obj.getPlaceHolderType() != 8){
					String str = ((JalsaLioData)rtext).getContentText();
					if(str == null || str.length() == 0
							|| "\r".equals(str) || "\n".equals(str)){
						isAllSingleLayer = false;
					}
				}
				if(obj.getObjectType()==8||obj.getObjectType()==35){
					canEdit = false ;
				}
				Object tempP = obj.getParentObject() ;
				if(tempP!= null && ((ISolidObject) tempP).getObjectType() == 21
						&& !((ISolidObject) tempP).isJalsaLio()){
					canEdit = false ;
				}
				// Any object with a group parent counts as inside a group, which also blocks
				// action 811.
				if(tempP!= null && ((ISolidObject) tempP).isGroup()){
					isAllSingleLayer = false ;
					isAllInGroup = true ;
				}
				if(obj.isPGFreeTable() || obj.getObjectType() == 13){
					isTable = true ;
				}
				if(obj.getObjectType() == 3 || obj.getObjectType() == 14){
					isPicture = true ;
				}
				if(obj.getObjectType() == 6){
					isAutoShape = true ;
				}
				if(obj.getObjectType() == 17){
					isType17 = true ;
				}
				AttrTable table = obj.getShareAttLib();
				int index = obj.getTextAttRow();
				int libId = obj.getTextAttLib();
				int mode = CellAttributes.getMode(table, index, libId);
				// The first object sets the value and any later difference makes it -2; e.g. modes
				// 1, 1, 3 end as -2.
				if (effect == -1) {
					effect = mode;
				} else if (effect != mode) {
					effect = -2;
				}
				int type1 = CellAttributes.getIndex(table, index, libId);
				if (trigger == -1) {
					trigger = type1;
				} else if (trigger != type1) {
					trigger = -2;
				}
				// For the first object, no matching effect (-1) gives -2 with timing still off,
				// conflicting effects (-2) give -2 with timing on, and a match gives its effect
				// index. If that lookup gives -2 for effect type 3 subtype 64, 50 is used instead.
				if (type == -1) {
					int idx = findMatchingEffect(infos, obj);
					if (idx == -1) {
						type = -2;
					} else if (idx == -2) {
						type = -2;
						timingEnabled = true;
					} else {
						AnimationEffect anim = (AnimationEffect) infos.get(idx);
						type = AnimationUtil.lookupEffectIndex(
								anim.getEffectType(), anim.getEffectSubtype(), 1);
						if (type == -2 && anim.getEffectType() == 3 && anim.getEffectSubtype() == 64) {
							type = 50;
						}
						timingEnabled = true;
					}
				} else if (type != -2 || !timingEnabled) {
					int idx = findMatchingEffect(infos, obj);
					if (idx == -1) {
						type = -2;
					} else if (idx == -2) {
						type = -2;
						timingEnabled = true;
					} else {
						AnimationEffect anim = (AnimationEffect) infos.get(idx);
						int type2 = AnimationUtil.lookupEffectIndex(
								anim.getEffectType(), anim.getEffectSubtype(), 1);
						timingEnabled = true;
						if (type != type2) {
							type = -2;
						}
					}
				}
			}
			
			// 正在编辑的对象按所选段落取动画
			if (tempObj != null) {
				int selObject = tempObj.getObjectID() ;
				int[] tmp = dmodel.getMediator().getSelectedParagraphIds();
				if(tmp != null){
					type=-1;
					// Only the first infos.size() minus groups.length effects are scanned, and
					// each is fetched from the animation list by position.
					int effectCount = infos.size() - (groups != null ? groups.length : 0);
					for(int k1=0;k1<effectCount && type != -2;k1++){
						AnimationEffect animation = animationHolder
								.getEffect(k1);
						if (animation != null && selObject == animation.getTargetId()) {
							int anim_value =  AnimationUtil.lookupEffectIndex(animation.getEffectType(), animation.getEffectSubtype(), 1);
						    int selId = animation.getParagraphId();
						    // An effect tied to a paragraph counts only when that paragraph is
						    // among the selected ones; an effect without a paragraph counts for
						    // the whole object. Any mismatch ends the scan with -2.
						    if(selId != -1){
								for(int paragraphId : tmp){
									if(paragraphId == selId){
										if(type == -1){
											type = anim_value;
										}else if(type != anim_value){
											type = -2;
											break;
										}
									}
								}
								continue;
						    }
					    	if(type == -1){
								type = anim_value;
							}else if(type != anim_value){
								type = -2;
								break;
							}
						}
					}
				}
			}
		
			// Timing actions 1019 and 1020 need both an animated selection and editability; 811 is
			// further blocked by tables, pictures, type 6 and type 17 objects and group members.
			am66.setEnabled3(263, canEdit);
			am66.setEnabled3(771, canEdit && isAllSingleLayer);
			am66.setEnabled3(811, canEdit && !isTable && !isPicture && !isAutoShape
					&& !isAllInGroup && !isType17);
			am66.setEnabled3(789, isPasteEnable);
			am66.setEnabled3(1019, timingEnabled && canEdit);
			am66.setEnabled3(1020, timingEnabled && canEdit);
		} else {
			effect = -2;
			trigger = -2;
			type = -2;
			timingEnabled = true;
			am66.setEnabled3(263, false);
			am66.setEnabled3(771, false);
			am66.setEnabled3(811, false);
			am66.setEnabled3(789, false);
			am66.setEnabled3(1019, false);
			am66.setEnabled3(1020, false);
		}

		if(dmodel.getSelection() != null&& !dmodel.getSelection().isEmpty()){
			// Modes 2 and 3 are swapped before being shown, and modes 4 and above or mixed fall
			// back to index 0.
			if(effect != -2 && effect < 4){
				if(effect == 2){
					effect = 3;
				}else if(effect == 3){
					effect = 2;
				}
				am66.setSelectedIndex(789, effect);
			}else{
				am66.setSelectedIndex(789, 0);
			}
			if(trigger == -2){
				// Example: trigger 3 gives index 53, and a mixed trigger gives 57.
				am66.setSelectedIndex(789, 57);
			} else {
				am66.setSelectedIndex(789, trigger + 50);
			}
			if (effect == -2) {
				am66.setSelectedIndex(160, -1);
			} else if (!isTable){
				// The 160 index is the mode plus 17, and is left unchanged for tables.
				am66.setSelectedIndex(160, effect + 17);
			}	
		}

		// A mixed or missing type clears the animation galleries. Action 772 is disabled when pane
		// 516 is closed, or when it is open with nothing selected in it.
		if(type == -2){
			if (timingEnabled) {
				am66.setSelectedIndex(263, -1);
			} else {
				am66.setSelectedIndex(263, 1);
			}
			am66.setSelectedIndex(771, -1);
			am66.setSelectedIndex(811, -1);
			if (!dmodel.getSystemContext().getTaskPaneManager().hasPanel(516)) {
				am66.setEnabled3(772, false);
			} else if (dmodel.getSystemContext().getTaskPaneManager().hasPanel(516)
					&& (CustomAnimationPane) dmodel.getSystemContext().getTaskPaneManager().getTaskPanel(516) != null
					&& ((CustomAnimationPane) dmodel.getSystemContext().getTaskPaneManager().getTaskPanel(516)).getSelected() == null) {
				am66.setEnabled3(772, false);
			}
		} else {
			// The lookup index is shifted by 2 and routed to one gallery. Indexes 16, 20 to 22 and
			// 24 to 27 go to 811, indexes 28 to 33 go to 771, and everything else goes to 263;
			// e.g. type 26 gives 28 and selects it in 771.
			int index = type + 2;
			if(index == 16 || (index >= 20 && index <= 22) || (index >= 24 && index <= 27)){
				am66.setSelectedIndex(263, -1);
				am66.setSelectedIndex(811, index);
				am66.setSelectedIndex(771, -1);
			}else if(index >= 28 && index <= 33){
				am66.setSelectedIndex(263, -1);
				am66.setSelectedIndex(811, -1);
				am66.setSelectedIndex(771, index);
			}else{
				am66.setSelectedIndex(263, index);
				am66.setSelectedIndex(811, -1);
				am66.setSelectedIndex(771, -1);
			}
			am66.setProperty(263, -3, index, null);
			if (!dmodel.getSystemContext().getTaskPaneManager().hasPanel(516)) {
				am66.setEnabled3(772, timingEnabled);
			}
		}
		if(dmodel.getSystemContext().getAppType() == 2 && dmodel.getSystemContext().getActiveView() instanceof SlideEditorPanel){
			int transition = -1;
			float time = -1.0F;
			CustomAnimationPane aes = (CustomAnimationPane) dmodel.getSystemContext().getTaskPaneManager()
					.getTaskPanel(516);
			AnimationEffect[] animations = null;
			// Without the animation pane, the page effects and then the group effects are gathered
			// in list order, and those whose target is a selected object are picked out.
			if(aes == null){
				boolean isTrue = true;
				boolean previousEnable = false;
				boolean nextEnable = false;
				ISolidObject[] selObjs = dmodel.getMediator().getSelectedObjects();
				if(selObjs == null || selObjs.length == 0){
					isTrue = false;
				}
				if(isTrue){
					SheetModel ws = dmodel.getCurrentPage();
					ChartModel cs = ws != null ? ws.getBindings() : null;
					if(cs != null){
						List animatList = new ArrayList();
						AnimationList animationHolder66 = cs.getAnimationList();
						int count = animationHolder66.getCount();
						for(int i = 0; i<count; i++){
							animatList.add(animationHolder66.getEffect(i));
						}
						
						int[][] groups66 = cs.getGroups();
						if (groups66 != null && groups66.length > 0) {
							int size = groups66.length;
							for (int k = 0; k < size; k++) {
								int[] is = groups66[k];
								if (is != null && is.length > 0) {
									int leng = is.length;
									for (int p = 1; p < leng; p++) {
										animatList
												.add( cs
														.getGroupEffect(k, p - 1));
									}
								}
							}
						}
						
						int size = animatList.size();
						if(size <= 0){
							isTrue = false;
						}
					
						if(isTrue){
							ArrayList objsID = new ArrayList();
							int len = selObjs.length;
							for(int i = 0; i<len; i++){
								if(selObjs[i] != null){
									objsID.add(Integer.valueOf(selObjs[i].getObjectID()));
								}
							}
							
							ArrayList idxList = new ArrayList();			
							ArrayList aniList = new ArrayList();
							for(int i = 0; i<size; i++){
								AnimationEffect animation = (AnimationEffect) animatList.get(i);
								if(objsID.contains(animation.getTargetId())){
									idxList.add(Integer.valueOf(i));
									aniList.add(animation);
								}
							}
							int listSize = idxList.size();
							if(listSize>0){
								int[] indexs = new int[listSize];
								for(int i = 0; i<listSize; i++){
									indexs[i] = ((Integer) idxList.get(i)).intValue();
								}
								
								animations = (AnimationEffect[]) aniList.toArray(new AnimationEffect[listSize]);
								
								// 所选动画必须在列表中连续
								for(int i = 0; i<listSize; i++){
									if(i + 1<listSize){
										if(indexs[i] != indexs[i + 1] && indexs[i] != indexs[i + 1] - 1){
											isTrue = false;
											break;
										}
									}
								}
								
								if(isTrue){
									previousEnable = indexs[0] > 0;
									nextEnable = indexs[listSize - 1] < size - 1;
								}
							}
						}
					}
				}
				
				dmodel.getSystemContext().getActionManager().setEnabled3(1021, previousEnable);
				dmodel.getSystemContext().getActionManager().setEnabled3(1022, nextEnable);
				
			}else{
				// With the pane open, the animations are the pane's selected ones.
				ETPAnimationList list = aes.getList();
				if(list != null && list.getSelectedIndex() != null){
					animations = new AnimationEffect[list.getSelectedIndex().length];
					for(int i = 0, len = list.getSelectedIndex().length; i<len; i++){
						animations[i] = aes.getSelectedAnimation(list.getSelectedIndex()[i]);
					}
				}
			}
			// The start and delay fields are reset to the first start option and 0 before the
			// early return, so an empty selection shows these defaults.
			am66.setProperty(1019, 7, 0, ActionCommands.startOptions[0]);
			am66.setProperty(1020, 7, 0, Double.valueOf(0));
			if(animations == null || animations.length == 0 || animations[0] == null){
				return;
			}
			
			// For several animations, transition and time keep a shared direction and delay, or -1
			// when any neighbouring pair differs. A single animation with a delay outside 0 to 60
			// gets -2.
			if(animations.length>1){
				for(int i = 1, len = animations.length; i<len; i++){
					if(animations[i] != null && animations[i - 1] != null
							&& animations[i].getDirection() != animations[i - 1].getDirection()){
						transition = -1;
						break;
					}else{
						transition = animations[0].getDirection();
					}
				}
				for(int i = 1, len = animations.length; i<len; i++){
					if(animations[i] != null && animations[i - 1] != null
							&& animations[i].getDelay() != animations[i - 1].getDelay()){
						time = -1.0F;
						break;
					}else{
						time = animations[0].getDelay();
					}
				}
			}else{
				transition = animations[0].getDirection();
				time = animations[0].getDelay();
				if(time>60.0F||time<0.0F){
					time = -2.0F;
				}
			}
			
			if(transition<0){
				am66.setProperty(1019, 7, 0, "");
			}else{
				am66.setProperty(1019, 7, 0, ActionCommands.startOptions[transition]);
			}
			// -1 shows the second mixed label and -2 the first; other values are shown as the
			// delay itself.
			if(time == -1.0F){
				am66.setProperty(1020, 7, 0, ActionCommands.mixedLabels[1]);
			}else if(time == -2.0F){
				am66.setProperty(1020, 7, 0, ActionCommands.mixedLabels[0]);
			}else{
				am66.setProperty(1020, 7, 0, time);
			}
		}
	}
	
	/**
	 * 查找对象对应的动画下标；-1 表示没有，-2 表示多个动画不一致
	 */
	private static int findMatchingEffect(Vector effects, ISolidObject obj) {
		int result = -1;
		int type = -1;
		int t = -1;
		// For JalsaLio the root, its outer parent and its direct children are all checked as
		// animation targets.
		if(obj.isJalsaLio()){
			List list66 = new ArrayList();
			ISolidObject pgGroup = JalsaLioUtil.jalsaLioOf(obj);
			// A JalsaLio object without a resolvable JalsaLio group yields -1.
			if (pgGroup == null) {
				return result;
			}
			if ( ShapeObjectUtils
					.getRootParent(pgGroup) != null) {
				list66.add( ShapeObjectUtils
						.getRootParent( pgGroup));
			}
			list66.add(pgGroup);
			ISolidObject[] sobjs = pgGroup.getDirectChild();
			if (sobjs != null) {
				for (ISolidObject so : sobjs) {
					list66.add(so);
				}
			}
			
			int size = effects.size();
			for (int i = 0; i < size; i++) {
				int cnt = list66.size();
				for (int j = 0; j < cnt; j++) {
					if (((AnimationEffect) effects.get(i))
							.getTargetId() == ((ISolidObject) list66.get(j)).getObjectID()) {
						if (type == -1) {
							type = ((AnimationEffect) effects.get(i)).getEffectType();
							t = ((AnimationEffect) effects.get(i)).getEffectSubtype();
							result = i;
						} else {
							int tType = ((AnimationEffect) effects.get(i)).getEffectType();
							int tTime = ((AnimationEffect) effects.get(i)).getEffectSubtype();
							if (tType != type || tTime != t) {
								return -2;
							}
						}
					}
				}
			}
		}else{
			// An object inside a GroupShape is matched through its root parent, or through the
			// group when there is no root.
			Object parent = obj.getParentObject();
			if(parent != null && parent instanceof GroupShape){
				obj = (ISolidObject) parent;
				if (ShapeObjectUtils
						.getRootParent(obj) != null) {
					obj = ShapeObjectUtils
							.getRootParent(obj);
				}
			}
			for (int i = 0, size = effects.size(); i < size; i++) {
				if (((AnimationEffect) effects
						.get(i)).getTargetId() == obj.getObjectID()) {
					if (type == -1) {
						type = ((AnimationEffect) effects.get(i)).getEffectType();
						t = ((AnimationEffect) effects.get(i)).getEffectSubtype();
						result = i;
					} else {
						int tType = ((AnimationEffect) effects.get(i)).getEffectType();
						int tTime = ((AnimationEffect) effects.get(i)).getEffectSubtype();
						if (tType != type || tTime != t) {
							return -2;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 更新切换、版式、背景与配色相关的功能区状态
	 */
	public static void updateTaskPaneState(DocumentModel dmodel) {
		if(!dmodel.getSystemContext().ribbonMode || dmodel.getSystemContext().suspended){
			return;
		}
		ActionManager auditor = dmodel.getSystemContext().getActionManager();
		int vmode = dmodel.getViewMode();
		if(AppContext2.liteEdition && vmode == 5){
			vmode = 0;
		}
		boolean isFunctionEnabled = SlideEffectPanel.isEffectAllowed(dmodel.getViewport(), vmode);
		auditor.setEnabled3(264, isFunctionEnabled);
		auditor.setEnabled3(785, isFunctionEnabled);
		boolean mainState = isFunctionEnabled && vmode != 5;
		// The list action is enabled when effects are allowed or, in mode 9, when there are flat
		// entries, and in both cases only while the document is editable.
		boolean listState = (isFunctionEnabled || vmode == 9 && dmodel.getFlatCount()>0) && dmodel.isEditable();
		auditor.setEnabled3(790, mainState);
		auditor.setEnabled3(1007, mainState);
		auditor.setEnabled3(296, listState);
		boolean schemeState = ColorSchemePanel.isApplicable(dmodel.getViewport(), vmode);
		auditor.setEnabled3(262, schemeState);
		auditor.setEnabled3(786, CustomAnimationPane.getPreviewState(dmodel));
		auditor.setEnabled3(1014, isFunctionEnabled&&SlideEffectPanel.hasAnimatedSlide(dmodel));
		auditor.setEnabled3(787, vmode!=9&&vmode != 3);
		if(vmode != 8 && vmode != 7){
			if(vmode == 3){
				auditor.setEnabled3(788, false);
			}else{
				auditor.setEnabled3(788, true);
			}
			if(vmode == 5){
				auditor.setProperty(90, 10, 1, Boolean.TRUE);
			}else{
				auditor.setProperty(90, 10, 1, null);
			}	

			boolean useSlide = false;
			SheetModel[] ss;
			// Modes 0, 3 and 9 read the selected shapes' pages; the other modes read the selected
			// master pages and set useSlide.
			if(vmode != 0 && vmode != 3 && vmode != 9){
				useSlide = true;
				ss = dmodel.getSelectedMasterPages();
			}else{			
				ss = dmodel.getSelectedShapes();	
			}
			boolean isEmpty = ss == null || ss.length<1;
			auditor.setEnabled3(895, !isEmpty);
			// With nothing selected, everything after disabling 895 is skipped.
			if(isEmpty){
				return;
			}
			if(useSlide){
				auditor.setEnabled3(1008, !ss[0].isTitleMaster());
			}
			int bgIndex = -1;
			Background background = null;
			
			int nextPlayState = -1;
			int icon = -1;
			int animation = -1;
			int duration = 0;
			int image = -1;
			int sound = -1;
			int pause = -1;
			// Each setting uses -1 for not yet read and -2 for mixed, except duration, where 0
			// means both.
			for(int i = 0, len = ss.length; i<len; i++){
				SheetModel slide = ss[i];
				// A null page aborts the whole update.
				if(slide == null){
					return;
				}
				if(!useSlide){
					int layout = SlideTaskPane.getLayoutIndex( slide.getLayout()) ;
					Background slideBackground = slide.getBackground();
					int lyot = ((SlideLayout) slideBackground).getId();
					if(bgIndex == -1){
						// bgIndex packs the background's layout id in the high 16 bits and the
						// layout index in the low 16 bits.
						bgIndex = lyot <<16 |layout;
					}else if(layout != bgIndex){
						bgIndex = -2;
					}
					
					if(background == null){
						background = slideBackground;
					}else if(!background.equals(slideBackground)){
						background = null;
					}
				}
				boolean nextState = slide.isHideBackground();
				if(nextPlayState == -1){
					nextPlayState = nextState? 1: 0;
				}else if(nextPlayState != (nextState? 1: 0)){
					nextPlayState = -2;
				}
				
				int localIcon = slide.getTransition();
				if(icon == -1){
					icon = localIcon;
				}else if(localIcon != icon){					
					icon = -2;
				}
				
				int localSound = slide.getTransitionDuration();
				// A missing duration is derived from the bright level (0 gives 1000, 1 gives 750,
				// otherwise 500), or 2000 when the transition so far is 0. It is written back to
				// the page, so the update also changes the model.
				if(localSound <= 0){
					switch(slide.getBrightLevel()){
					case 0:
						localSound = 1000;
						break;
					case 1:
						localSound = 750;
						break;
					default:
						localSound = 500;
						break;
					}
					if(icon == 0){
						localSound = 2000;
					}
					slide.setTransitionDuration(localSound);
				}
				
				if(duration == 0){
					duration = localSound;
				}else if(localSound != duration){
					duration = 0;
				}
				
				int localAnimation = slide.getTransitionSound();
				if(animation == -1){
					animation = localAnimation;
				}else if(localAnimation != animation){					
					animation = -2;
				}
				
				boolean isAuto = slide.isAdvanceOnClick();
				if(image == -1){
					image = isAuto? 1: 0;
				}else if(image != (isAuto ? 1 : 0)){
					image = -2;
				}
				
				boolean isLoop = slide.isLoopSound();
				if(sound == -1){
					sound = isLoop ? 1 : 0;
				}else if(sound != (isLoop ? 1 : 0)){
					sound = -2;
				}
				
				int localPause = slide.getAdvanceTime();
				if(pause == -1){
					pause = localPause;
				}else if(pause != localPause){					
					pause = -2;
				}
			}
			
			if(bgIndex == -2){
				auditor.setSelectedIndex(147, 22);
			}else if(!useSlide){
				// The low 16 bits, the layout index, decide whether the preset index or the full
				// packed value is selected.
				if(SlideKit.isPresetLayout((short)bgIndex)){
					auditor.setSelectedIndex(147, (short)bgIndex);
				}else{
					auditor.setSelectedIndex(147, bgIndex);
					auditor.setEnabled3(147, true);
				}
			}else{
				auditor.setEnabled3(147, ss[0].isTitleMaster());
			}
			
			if(background == null){
				// 199 marks mixed backgrounds; otherwise the frame index plus 100 matches the
				// master button numbers built in resolve.
				auditor.setSelectedIndex(296, 199);
			}else{
				auditor.setSelectedIndex(296, dmodel.indexOfFrame((SlideLayout) background) + 100);
			}
			SheetModel ms = dmodel.getCurrentPage();
			ColorPalette[] scheme_list = ms.getStylesCopy();
			// Action 262 gets the matching palette's position plus one, and is left unchanged when
			// no palette matches.
			for(int i = 0, schemeSize = scheme_list.length; i<schemeSize; i++){
				if(scheme_list[i].equals(ms.getPalette())){
					auditor.setSelectedIndex(262, i + 1);
					break;
				}
			}
			boolean supportTemplate = SheetKit.hasTemplate( ms);
			boolean isTemplate = ms.isTitleMaster()||ms.isFlagKind()
					|| ms.isGroupKind();
			auditor.setSelectedIndex(1102, supportTemplate?  ms.getTemplateIndex(): -1);
			auditor.setEnabled3(1102, schemeState);
			auditor.setEnabled3(1103, schemeState && !isTemplate && 
					(!SlideKit.isCustomSlide(ms) || !ms.isLayoutLocked()));
			
			if(vmode==9){
				// In mode 9 the hide-background state is taken from the current page rather than
				// the combined value.
				nextPlayState = dmodel.getCurrentPage().isHideBackground() ? 1 :0;
			}
			if(isTemplate){
				auditor.setEnabled3(1104, false);
			}else{
				auditor.setEnabled3(1104, true);
				if(nextPlayState == -2){
					auditor.setSelectedState(1104, 1, false);
				}else{
					auditor.setSelectedState(1104, 1, nextPlayState == 1);
				}
			}
			if(animation == -2){
				auditor.setProperty(264, 7, 61, "");
			}else{
				//设置声音列表
				Vector order = new Vector();
				Vector audioVec = new Vector();
				String[] diySounds = SlideEffectPanel.buildSoundItems(dmodel.getStringProperties(), order, audioVec);
				String[] customSounds = dmodel.getStringProperties();
				int len = customSounds == null ? 0 : customSounds.length;
				// The stored sound number is shifted by the number of custom sounds, and a result
				// outside diySounds leaves the sound label unchanged.
				if(len!=0&&animation>1&&animation>=SoundConst.SOUND_ARRAY_SLIDE.length){
					animation = len-(animation-SoundConst.SOUND_ARRAY_SLIDE.length+2-2)+1;
				}else if(animation>1){
					animation+=len;
				}
				if(animation>=0&&animation<diySounds.length){
					auditor.setProperty(264, 7, 61, diySounds[animation]);
				}
			}
			if(duration>0){
				// The duration is rounded to tens, rounding up only when the last digit exceeds 5;
				// e.g. 1257 becomes 1260 and 1255 becomes 1250.
				auditor.setProperty(264, 7, 62, MediaTextUtil.formatSecondsFixed(duration%10>5?(duration/10*10+10):duration/10*10));
			}else{
				auditor.setProperty(264, 7, 62, null);
			}

			if(image==-2){
				auditor.setSelectedState(785, 64, false);
			}else{
				auditor.setSelectedState(785, 64, image==1);
			}
			if(sound==-2){
				auditor.setSelectedState(785, 65, false);
			}else{
				auditor.setSelectedState(785, 65, sound==1);
			}
			if(pause==-2){
				auditor.setProperty(785, 7, 66, null);
			}else{
				// The advance time is divided by 1000 into whole seconds; e.g. 90500 becomes 90,
				// shown as 00:01:30.
				auditor.setProperty(785, 7, 66, formatTime(pause/1000));
			}
			if(icon == -2){
				auditor.setSelectedIndex(264, -1);
			}else if(icon == 0){
				auditor.setSelectedIndex(264, 0);
			}else{
				// A specific transition is both selected and set as property -3; transition 0 is
				// only selected.
				auditor.setSelectedIndex(264, icon);
				auditor.setProperty(264, -3, icon, null);
			}
			return;
		}
		auditor.setEnabled3(1008, false);
		auditor.setEnabled3(1104, false);
		auditor.setEnabled3(1103, false);
		SheetModel ms = dmodel.getCurrentPage();
		boolean supportTemplate = SheetKit.hasTemplate(ms);
		boolean isTemplate = ms.isTitleMaster() || ms.isFlagKind() || ms.isGroupKind();
		auditor.setEnabled3(1102, schemeState);
		auditor.setSelectedIndex(1102, supportTemplate ? ms.getTemplateIndex() : -1);
		auditor.setEnabled3(1103, schemeState && !isTemplate
				&& (!SlideKit.isCustomSlide(ms) || !ms.isLayoutLocked()));
	}
	
	/**
	 * Truncates to whole seconds and splits them into hours, minutes and seconds, each padded to
	 * two digits; e.g. 3725.9 gives 01:02:05. Hours above 99 keep all their digits.
	 */
	public static String formatTime(double dtime){
		String shour;
		String sminute;
		String smiao;
		int lhour;
		int lminute;
		int lmiao;
		lhour = (int)dtime/3600;   
		shour = Integer.toString(lhour);
		if(shour.length()==1) {
			shour = "0"+shour;
		}
		lminute = ((int)dtime -(lhour*3600))/60;
		sminute = Integer.toString(lminute);
		if(sminute.length()==1) {
			sminute = "0"+sminute;
		}
		lmiao = (int)dtime -(lhour*3600)-(lminute*60);
		smiao = Integer.toString(lmiao);
		if(smiao.length()==1) {
			smiao = "0"+smiao;
		}
		return shour+":"+sminute+":"+smiao;
	}
	
	/**
	 * 更新页面比例、显示比例及放映设置的功能区状态
	 */
	public static void updateZoomState(DocumentModel dmodel) {
		if(!dmodel.getSystemContext().ribbonMode || AppContext2.liteEdition){
			return;
		}
			
		ActionManager au = dmodel.getSystemContext().getActionManager();
		
		boolean horizontal = dmodel.getColumnIndex() > dmodel.getRowCount();
		au.setSelectedState(9, 1, !horizontal);
		au.setSelectedState(9, 2, horizontal);
		int width1 = horizontal ? 3 : 4;
		int height1 = horizontal ? 4 : 3;
		au.setSelectedState(871, 0, (dmodel.getColumnIndex() * width1 - dmodel.getRowCount()
					* height1) / 10 == 0);
		width1 = horizontal? 16: 9;
		height1 = horizontal? 9 : 16;
		au.setSelectedState(871, 1, (dmodel.getRowCount() * width1 - dmodel.getColumnIndex()
					* height1) / 100 == 0);
		boolean isA3 = dmodel.isFitMode();
		au.setSelectedState(9, 3, !isA3);
		au.setSelectedState(9, 4, isA3);
		
		au.setSelectedState(756, 58, PlaySettings.isShowMediaControls());
		au.setSelectedState(260, 1, dmodel.isGridVisible());
		au.setSelectedState(260, 2, !dmodel.isGuidesHidden());
		// No screens gives the automatic label. More than one screen with native screen mode 0
		// gives the second-monitor label, and any other count gives the primary-monitor label;
		// updateScreenMenu uses the same rule.
		int screens = SlideKit.getScreenCount();
		au.setProperty(776, 7, 5, 
		screens > 0 ? ( screens > 1 && ENativeMethods.getScreenMode() == 0 ? 
				"监视器 2 默认监视器" : "主要监视器" ) : "自动");
		au.setEnabled3(776, true);
		au.setSelectedState(776, 4, PlaySettings.isPresenterView());
		au.setSelectedState(80, 1, PlaySettings.isShowNarration());
		au.setSelectedState(80, 2, PlaySettings.isUseTimings());
	}
	
	/**
	 * In ribbon mode, pushes the selection into the mediator, fires its change event, refreshes
	 * the editing pane if it is a DocumentPane, then runs the three updates in order. Outside
	 * ribbon mode it re-enables the main actions and clears 80, and in view mode 3 with a nonzero
	 * version type it hides ribbon entry 34. In both modes any playing media and progress
	 * listeners are stopped when a view exists.
	 */
	public static void refreshRibbon(SlideEditorPanel editor){
		AppContext2 appContext = editor.getApp();
		DocumentModel dmodel = editor.getDocument();
		IShapeMediator smedi = editor.getMediator();
		if(appContext.ribbonMode){
			ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(smedi.getSelectedObjects());
			smedi.setRibbonObjectData();
			smedi.fireChangeEvent();
			if (smedi.getView() != null && smedi.getView().getEditor() instanceof DocumentPane) {
				((DocumentPane) smedi.getView().getEditor())
				.refreshEditState();
			}
			
			updateRibbonState(dmodel, objs);
			updateZoomState(dmodel);
			updateTaskPaneState(dmodel);
		}else{
			appContext.getActionManager().setEnabled3(264, true);
			appContext.getActionManager().setEnabled3(263, true);
			appContext.getActionManager().setEnabled3(296, true);
			appContext.getActionManager().setEnabled3(262, true);
			appContext.getActionManager().setEnabled3(801, true);
			appContext.getActionManager().setSelectedFlag(80, false);
			
			if(AppContext2.versionType!=0 && dmodel.getViewMode()==3) {
				appContext.ribbon.setVisible(34, false);
				appContext.getActionManager().setSelectedState(66, 34, false);
			}
		}
		ShapeView sv = smedi.getView();
		if (sv != null) {
			sv.stopMedia(true);
			ProgressListener.stopAll();
		}
	}
	
	/**
	 * 更新幻灯片放映的显示器菜单
	 * @param dmodel
	 */
	public static void updateScreenMenu(DocumentModel dmodel){
		// Only the monitor label of action 776 is refreshed here, using the same screen-count rule
		// as updateZoomState.
		ActionManager am = dmodel.getSystemContext().getActionManager();
		int screens = SlideKit.getScreenCount();
		am.setProperty(776, 7, 5, 
		screens > 0 ? ( screens > 1 && ENativeMethods.getScreenMode() == 0 ? 
				"监视器 2 默认监视器" : "主要监视器" ) : "自动");
	}
	
	
	/**
	 * Both flags hold only when there is a selection and every selected child is type 6. Then the
	 * loop state of 1093 is on when no Media content has looping off. For 1092, the first type 4
	 * effect of each Media object is collected. The first play option is shown when every object
	 * has one and none has direction 0, the second when a single object is selected or all
	 * collected directions are 0, and no label otherwise.
	 */
	public static void updateAnimationFlags(DocumentModel doc66, ISolidObject[] selectedObjs){
		boolean isAllMedia = true;
		boolean isAllListen = true;
		ISolidObject[] subObjs = ShapeObjectUtils
				.getSelectedChildren(selectedObjs);
		if(subObjs != null){
			for(ISolidObject so : subObjs){
				if(so.getObjectType()!=6){
					isAllMedia = false;
					isAllListen = false;
					break;
				}
			}
		}else{
			isAllMedia = false;
			isAllListen = false;
		}
		if(isAllMedia){
			boolean isAllLoop = true;
			for(ISolidObject so : subObjs){
				if(so != null && so.getDataByPointer() instanceof Media && !((Media)so.getDataByPointer()).isLoop()){
					isAllLoop = false;
					break;
				}
			}
			ActionManager am = doc66.getSystemContext().getActionManager();
			am.setEnabled3(1093, isAllMedia);
			am.setSelectedState(1093, 0, isAllLoop);
		}else{
			ActionManager am = doc66.getSystemContext().getActionManager();
			am.setSelectedState(1093, 0, false);
			am.setEnabled3(1093, isAllMedia);
		}
		
		if(isAllListen){
			// The current page is assumed to have bindings here, since the animation list is
			// reached without null checks on the page or bindings.
			AnimationList animationHolder = doc66
					.getCurrentPage().getBindings().getAnimationList();
			ArrayList flashAnis = new ArrayList();
			for(int k = 0; k<subObjs.length; k++){
				SolidContentInterface content = subObjs[k].getDataByPointer();
				if(content != null && content instanceof Media){
					int objId = subObjs[k].getObjectID();
					if(animationHolder != null){
						for(int i = 0; i<animationHolder.getCount(); i++){
							AnimationEffect a = animationHolder
									.getEffect(i);
							// Only the first type 4 effect per object is taken, so isAllFlash
							// compares one effect per object with the object count.
							if(a != null && a.getTargetId() == objId && a.getEffectType() == 4){
								flashAnis.add(a);
								break;
							}
						}
					}
				}
			}
				
			boolean isAllFlash = flashAnis == null ? false : flashAnis.size() == subObjs.length;
			boolean isAuto = false;
			Iterator iter = flashAnis.iterator();
			while(iter.hasNext()){
				AnimationEffect flashAni = (AnimationEffect) iter.next();
				if(flashAni != null && flashAni.getDirection() == 0){
					isAuto = true;
					break;
				}
			}
			ActionManager am = doc66.getSystemContext().getActionManager();
			am.setEnabled3(1092, isAllListen);
			if(isAllFlash && !isAuto){
				am.setProperty(1092, 7, 0, PlayModes.playModeOptions[0]);
			}else if(subObjs.length==1){
				am.setProperty(1092, 7, 0, PlayModes.playModeOptions[1]);
			}else{
				boolean isAllAuto = true;
				iter = flashAnis.iterator();
				while(iter.hasNext()){
					AnimationEffect flashAni = (AnimationEffect) iter.next();
					if(flashAni != null && flashAni.getDirection() != 0){
						isAllAuto = false;
						break;
					}
				}
				if(flashAnis == null || !isAllAuto){
					am.setProperty(1092, 7, 0, null);
				}else{
					am.setProperty(1092, 7, 0, PlayModes.playModeOptions[1]);
				}
			}
			
		}else{
			ActionManager am = doc66.getSystemContext().getActionManager();
			am.setProperty(1092, 7, 0, null);
			am.setEnabled3(1092, isAllListen);
		}
	}
}
