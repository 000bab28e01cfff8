/*
 * A color drop-down that reads and writes fill or line formatting in an attribute table and shows
 * it as a swatch. setDocument, setMode and setTextureLib prepare the box; loadEffect turns a
 * stored entry into the inherited none/auto/scheme/color fields and a cached image. paintTexture
 * draws the swatch from that entry, and actionPerformed either builds the popup panel or applies a
 * chosen menu item. Every change writes a new entry index into effectLib and fires an action
 * event, so listeners read the result through getEffectLib.
 */
package app.align;

import app.chart.style.ColorPalette;
import app.format.presets.PatternFills;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import emo.dialog.texture.PaintChooserDialog;
import emo.dialog.texture.TextureDialog;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.ColorPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

/**************************************
 * 设置颜色的填充框
 **************************************/
public class ColorFillBox extends ColorBox {
	   public static final int MODE_FILL = 0;
	   public static final int MODE_LINE = 1;
	   
	   /**
	    * MODE_FILL or MODE_LINE. It picks the texts, whether transparency is used and the paint
	    * kind passed to the attribute helpers (1 for fill, 2 for line).
	    */
	   private int mode;
	   
	   private String noneText;
	   private String noneTip;
	   
	   protected String effectText;
	   protected String effectTip;
	   protected char effectMnemonic;
	   
	   protected String backgroundText;
	   protected String backgroundTip;
	   protected char backgroundMnemonic;
	   
	   /**
	    * Index of the current entry in document. It stays -1 until loadEffect or a menu action
	    * assigns it, and clearSelected sets it back to -1.
	    */
	   private int effectLib = -1;
	   private ColorPalette textureLib;
	   private int[] themeIndexes;
	   private AttrTable document;
	   /**
	    * Key used for every attribute lookup and write in this box.
	    */
	   private int documentKey = 268435479;
	   /**
	    * Percentage from 0 to 100; -1 means unset, and paintTexture then ignores it.
	    */
	   private int transparency = -1;
	   /**
	    * Cached picture for texture (type 1) or picture (type 3) fills. paintTexture uses it in
	    * place of a resolved paint whenever it is non-null in fill mode.
	    */
	   private BufferedImage textureImage;
	   ColorPanel panel;
	   
	   private boolean effectDisabled;
	   private boolean backgroundDisabled;
	   /**
	    * True while the entry is a pattern fill; the swatch then shows a text label and the
	    * background menu item appears selected.
	    */
	   private boolean usesDefault;
	   
	   public ColorFillBox(int type, boolean hasAuto) {
		   super(type);
		   
		   this.hasAuto = hasAuto;
	   }
	   
	   /**
	    * When pictures can't be loaded, effectText is set to null so the popup has no effect item;
	    * noneText keeps whatever it held before.
	    */
	   public void setMode(int mode, boolean canLoadPicture) {
		   this.mode = mode;
		   if (canLoadPicture && mode == MODE_FILL) {
			   noneText = "无填充颜色";
			   noneTip = "无填充颜色";
			   setMore("其他填充颜色(M)...", "其他填充颜色", 'M');
			   
			   effectText = "填充效果(F)...";
			   effectTip = "填充效果";
			   effectMnemonic = 'F';
		   } else if (canLoadPicture && mode == MODE_LINE) {
			   noneText = "无线条颜色";
			   noneTip = "无线条颜色";
			   setMore("其他线条颜色(M)...", "其他线条颜色", 'M');
			   
			   effectText = "图案线条(P)...";
			   effectTip = "图案线条";
			   effectMnemonic = 'P';
		   } else {
			   effectText = null;
			   effectTip = null;
		   }
	   }
	   
	   /*
	    * (non-Javadoc)
	    * @see emo.ebeans.ColorBox#getNoneText()
	    */
	   @Override
	   protected String getNoneText() {
		   return noneText;
	   }

	   @Override
	   public boolean isNoFill() {
		   if (0 == CellAttributes3.getFillVisible(document, documentKey, effectLib)) {
			   return true;
		   }
		   return false;
	   }

	   @Override
	   public void setEffectColor(Color color, int scheme, ColorScheme schemeColors) {
		   if (mode == MODE_FILL) {
			   // Fill mode stores the current transparency with the new solid fill; line mode
			   // always stores 0. The returned index replaces effectLib.
			   effectLib = CellAttributes3.setSolidFillWithScheme(document, documentKey, -1, auto, scheme, schemeColors, color, transparency);
		   } else if (mode == MODE_LINE) {
			   effectLib = CellAttributes3.setSolidFillWithScheme(document, documentKey, -1, auto, scheme, schemeColors, color, 0);
		   }
		   // Dropping the image makes paintTexture resolve the new solid fill from the document
		   // instead of drawing the old picture.
		   textureImage = null;
	   }
	   
	   public void setDocument(AttrTable document, boolean effectDisabled, boolean backgroundDisabled) {
		   this.document = document;
		   this.effectDisabled = effectDisabled;
		   this.backgroundDisabled = backgroundDisabled;
	   }
	   
	   /**
	    * The checks run in a fixed order: not visible, then pattern fill, then fill type -1
	    * (solid, auto or color), then types 1 and 3, which load an image.
	    */
	   public void loadEffect(int effectLib) {
		   this.effectLib = effectLib;
		   if (CellAttributes3.isFillVisible(document, documentKey, effectLib)) {
			   none = false;
			   if (CellAttributes3.isPatternFill(document, documentKey, effectLib)) {
				   usesDefault = true;
				   auto = false;
				   color = null;
				   scheme = -1;
				   extra = null;
			   } else {
				   usesDefault = false;
				   int nType = CellAttributes3.getFillType(document, documentKey, effectLib);
				   if (nType == -1) {
					   auto = CellAttributes3.isAutoFill(document, documentKey, effectLib);
					   if (!auto) {
						   if (textureLib != null) {
							   // The scheme index is read again only when a texture palette is
							   // set; otherwise scheme keeps its earlier value.
							   scheme = CellAttributes3.getSchemeColorIndex(document, documentKey, effectLib);
						   }
						   
						   if (scheme == -1) {
							   color = CellAttributes3.getFillColor(document, documentKey, effectLib);
							   extra = null;
						   } else {
							   // A scheme entry is mapped through themeIndexes, and the brush
							   // stored for it goes into extra.
							   scheme = ColorUtil2.resolveColorIndex(scheme, themeIndexes, true);
							   extra = AttrStyleApplier.getBrushAt(document, documentKey, effectLib);
						   } 
					   }
				   } else {
					   none = false;
					   scheme = -1;
					   color = null;
					   extra = null;
					   
					   if (nType == 1) {
						   textureImage = CellAttributes3.getCellImage(document, documentKey, effectLib, textureLib, themeIndexes);
					   } else if (nType == 3) {
						   // Picture fills are loaded through the owner's main control, together
						   // with the picture object and path stored in the entry.
						   textureImage = CellAttributes3.loadImageWithEffects(document.getOwner().getMainControl(), document, 
								   documentKey, effectLib, CellAttributes3.getPictureObject(document, documentKey, effectLib), 
								   CellAttributes3.getPicturePath(document, documentKey, effectLib), textureLib, themeIndexes, true);
					   }
				   }
			   }
		   } else {
			   usesDefault = false;
			   none = true;
			   auto = false;
			   scheme = -1;
			   color = null;
			   extra = null;
		   }
	   }
	   
	   @Override
	   public int getEffectLib(){
		   // A disabled box reports -1, so callers see no entry while it is off.
		   return isEnabled() ? effectLib : -1;
	   }
	   
	   public void setTextureLib(ColorPalette textureLib, int[] themeIndexes) {
		   this.textureLib = textureLib;
		   this.themeIndexes = themeIndexes;
		   if (textureLib != null) {
			   // The palette colors are mapped through themeIndexes before they become the scheme
			   // row of the popup.
			   setScheme(this.textureLib.getMappedColors(themeIndexes), PatternFills.backgroundEffectNames, scheme, extra);
		   }
		   // 填充模式下提供“背景”菜单项
		   if (mode == MODE_FILL) {
			   backgroundText = "背景(B)";
			   backgroundTip = "背景";
			   backgroundMnemonic = 'B';
		   } else {
			   backgroundText = null;
			   backgroundTip = null;
		   }
	   }
	   		   
		/**
		 * @return the textureLib
		 */
		public ColorPalette getTextureLib() {
			return textureLib;
		}
		
		/**
		 * @return the themeIndexes
		 */
		public int[] getThemeIndexes() {
			return themeIndexes;
		}
		
		/*
		 * (non-Javadoc)
		 * @see emo.ebeans.ColorBox#paintTexture(java.awt.Graphics, java.awt.Rectangle)
		 */
		@Override
		protected void paintTexture(Graphics g, Rectangle rect) {
			Graphics2D gc = (Graphics2D)g;
			// Pattern fills draw the text 背景 instead of a paint. For example, if DPIAdjust returns
			// its argument, then with width 60 and height 24 the arrow takes 20, w is 38, and a
			// text 24 wide starts at sx 7.
			if(mode == MODE_FILL && CellAttributes3.isFillVisible(document, documentKey, effectLib) && CellAttributes3.isPatternFill(document, documentKey, effectLib)) {
				int width = getWidth();
				int height = getHeight();
				int arrowW = height - UIConstants.DPIAdjust(4);
				int w = width - arrowW - UIConstants.DPIAdjust(2);
				String text = "背景";
				Font font = gc.getFont();
				int sw = EBeanUtilities.getTextWidth(text, font, 0, 0);
				g.setColor(UIConstants.WINDOW_FONTCOLOR);
				int sx = (w - sw) / 2;
				int sy = (height-font.getSize()) >> 1;
				EBeanUtilities.paintText(g, null, sx, sy, font, 768);
				return;
			}
			Paint paint = null;
			// The entry is unlocked for the transparency write below, and the lock is put back
			// afterwards only if it was set before.
			boolean locked = document.isLocked(documentKey, effectLib);
			document.setLocked(documentKey, effectLib, false);
			int newLib = effectLib;
			if (mode == MODE_FILL && transparency != -1 && CellAttributes3.isFillVisible(document, documentKey, newLib) && !CellAttributes3.isPatternFill(document, documentKey, newLib)) {
				// Type 0 fills get a new entry that holds the transparency. Other types fade
				// through the graphics composite instead: transparency 30 gives alpha (100-30)/100
				// = 0.7.
				if (CellAttributes3.getFillType(document, documentKey, newLib) == 0) {
					newLib = CellAttributes3.setTransparency(document, documentKey, newLib, transparency);
				} else {
					if (transparency > 0 && transparency <= 100) {
						float t = (100f - transparency)/100f;
						gc.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, t));
					}
				}
			}
			if (mode == MODE_FILL && textureImage != null) {
				int nType = CellAttributes3.getFillType(document, documentKey, newLib);
				if (nType == 1) {
					// Texture fills tile the image at its own size.
					paint = new TexturePaint(textureImage, new Rectangle(0, 0, textureImage.getWidth(), textureImage.getHeight()));
				} else if (nType == 3) {
					// In tile mode 2 the rectangle is fitted to the image; otherwise one copy of
					// the image is stretched over the swatch.
					if (CellAttributes3.getTileMode(document, documentKey, newLib) == 2) {
						Rectangle r = CellAttributes3.fitRectangleToImage(new Rectangle(rect.x, rect.y,
		            			rect.width, rect.height), textureImage);
						paint = new TexturePaint(textureImage, r);
					} else {
						paint = new TexturePaint(textureImage, rect);
					}
				}
			} else {
				paint = CellAttributes3.resolvePaintOptions(document, documentKey, newLib, rect, false, textureLib, 0, false, mode == MODE_FILL ? 1 : 2, themeIndexes);
			}
			
			
			if (locked) {
				document.setLocked(documentKey, effectLib, true);
			}
			
			int dx = UIConstants.DPIAdjust(6);
			if (paint != null) {
				gc.setPaint(paint);
				gc.fillRoundRect(rect.x, rect.y, rect.width, rect.height, dx, dx);
			}
			// The composite is reset so the gray border is drawn opaque even after a faded fill.
			gc.setComposite(AlphaComposite.SrcOver);
			gc.setColor(Color.gray);
			gc.drawRoundRect(rect.x, rect.y, rect.width, rect.height, dx, dx);
		}
		
		   @Override
		   public void actionPerformed(ActionEvent ev) {
			   Object obj = ev.getSource();
			   Color tempColor = null;
			   int tempScheme = -1;
			   boolean tempAuto = false;
			   if (obj == this) {
				   // An event from the box itself with ID 0 only goes to checkRecycle; any other
				   // ID from the box falls through and builds the popup.
				   if (ev.getID() == 0) {
					   checkRecycle(this);
					   return;
				   }
			   } else {
				   int order = ((EMenuItem)obj).order;
				   // Every menu choice clears the pattern state; order 39 sets it again.
				   usesDefault = false;
				   if (order == 42) {
					   Component parent = getParent();
					   // Walks up the parent chain to find the owning EDialog, which becomes the
					   // owner of the effect dialog.
					   while (!(parent instanceof EDialog) &&parent != null) {
						   parent = parent.getParent();
					   }
					   document.setLocked(268435479, effectLib, false);
					   int newLib = effectLib;
					   if (mode == ColorFillBox.MODE_FILL) {
						   clearPopup();
						   int nType = CellAttributes3.getFillType(document, documentKey, effectLib);
						   // Only the image that matches the current fill type is passed in:
						   // texture images for type 1 and picture images for type 3.
						   TextureDialog dlg = new TextureDialog(document.getOwner().getMainControl(), document, "填充效果", newLib, textureLib, (EDialog)parent, 0, nType == 1 ? textureImage : null, nType == 3 ? textureImage : null, themeIndexes);
						   int lib = dlg.showTextureDialog();
						   document.setLocked(268435479, effectLib, true);
						   // On cancel effectLib and textureImage stay as they were and no event
						   // is fired.
						   if (!dlg.isOK) {
							   return;
						   }
						   newLib = lib;
						   textureImage = dlg.getImage();
					   } else {
						   clearPopup();
						   PaintChooserDialog dlg = new PaintChooserDialog("图案线条", newLib, textureLib, (EDialog)parent, themeIndexes);
						   dlg.setDocument(document);
						   int lib = dlg.showDialog("图案线条", newLib);
						   document.setLocked(268435479, effectLib, true);
						   if (!dlg.confirmed) {
							   return;
						   }
						   newLib = lib;
					   }
					   effectLib = newLib;
				   } else if (order == 59 || ((order == 40) && ShapeUtil.isSlideViewActive() )) {
					   // Orders 59 and 40 (40 only while the slide view is active) write an entry
					   // with no visible fill and clear the color and image.
					   effectLib = CellAttributes3.setFillVisible(document, documentKey, -1, false);
					   setColor(null);
					   textureImage = null;
					   tempColor = null;
					   tempAuto = false;
					   none = true;
					   tempScheme = -1;
					   extra = null;
				   } else if (order == 41) {
					   clearPopup();
					   // Opens the custom color chooser, which starts from the entry's current
					   // color. A null result means it was cancelled, and nothing changes.
					   tempColor = (Color)EShortcut.checkObject(null, 26, new Object[]{EBeanUtilities.getWindow(this), CellAttributes3.getColor(document, documentKey, effectLib, textureLib, 0, mode == ColorFillBox.MODE_FILL ? 1 : 2, themeIndexes)});
					   if(tempColor == null) {
						   return;
					   }
					   none = false;
					   auto = false;
					   scheme = -1;
					   extra = null;
					   color = tempColor;
					   setEffectColor(tempColor, -1, null);
				   } else if (order == 39) {
					   usesDefault = true;
					   // Stores a pattern fill, which paintTexture shows as the 背景 label.
					   effectLib = CellAttributes3.setPatternFill(document, documentKey, -1, true);
					   tempAuto = false;
					   none = false;
					   tempColor = null;
					   textureImage = null;
					   tempScheme = -1;
					   extra = null;
				   } else {
					   // Any other order, such as a scheme swatch, goes to the base ColorBox.
					   super.actionPerformed(ev);
					   return;
				   }
				   // Common tail for handled items: copy the temporary values into the shared
				   // fields, repaint, then fire ACTION_PERFORMED so listeners read the new
				   // effectLib.
				   scheme = tempScheme;
				   auto = tempAuto;
				   color = tempColor;
				   none = false;
				   repaint();
				   fireSuperActionPerformed(new ActionEvent(this, 1001, ""));
				   return; 
			   }
			   EMenuItem moreItem = null;
			   if (moreText != null) {
				   if (ShapeUtil.isSlideViewActive()){
					   // Only the slide view gives the more-colors item an icon.
					   moreItem = EMenuItem.create(moreText, ImageLoader.getIcon(6309), moreTip, 0x2900 | moreMnemonic, 0x8000, 0x100);
				   } else {
					   moreItem = EMenuItem.create(moreText, null, moreTip, 0x2900 | moreMnemonic, 0x8000, 0x120);
				   }
				   moreItem.addActionListener(this);
			   }
			   EMenuItem effectItem = null;
			   if (effectText != null) {
				   effectItem = EMenuItem.create(effectText, null, effectTip, 0x2a00 | effectMnemonic, 0x8000, 0x120);
				   effectItem.addActionListener(this);
				   effectItem.setEnabled(!effectDisabled);
			   }
			   EMenuItem backgroundItem = null;
			   if (backgroundText != null) {
				   backgroundItem = EMenuItem.create(backgroundText, null, backgroundTip, 0x2700 | backgroundMnemonic, 0x8000, 0x120);
				   backgroundItem.addActionListener(this);
			   }
			   // Extra rows are built by count: the effect item alone with no more item; then
			   // more; more and effect; or all three when the background item exists too.
			   Object extOptions = effectItem;
			   if (moreItem != null) {
				   extOptions = moreItem;
				   if (effectItem != null) {
					   if (backgroundItem != null) {
						   extOptions = new Object[]{moreItem, effectItem, backgroundItem};
						   backgroundItem.setEnabled(!backgroundDisabled);
						   if (!backgroundDisabled) {
							   // The background item is marked selected only while it is enabled.
							   backgroundItem.setSelected(usesDefault);
						   }
					   } else {
						   extOptions = new Object[]{moreItem, effectItem};
					   }
				   }
			   }
			   // Counts the title rows above the colors, one for none and one for auto. With both
			   // rows it is 2, so the colors start 2 × DPIAdjust(24) down.
			   int specialCnt = (noneText != null ? 1 : 0) + (hasAuto ? 1 : 0);
			   Color selectedColor = null;
			   // Only a plain custom color is highlighted; pattern, scheme, auto and none states
			   // highlight no swatch.
			   if (!usesDefault && scheme < 0 && !auto && !none) {
				   selectedColor = color;
			   }
			   if(ShapeUtil.isSlideViewActive()) {
			         panel = ColorPanel.getColorPanel2020(this, schemeColors, ShapeUtil.getSelectionIndexes(AppContext2.findContext(null)), 
			            getAction() != null ? getAction() : this, new Object[]{selectedColor, scheme, extra, autoColor, hasAuto & auto, auto ? false : isNoFill()}, 
			            extOptions, hasAuto? 3 : 2, 
			                  mode == MODE_FILL ? 0 : (mode == MODE_LINE ? 1 : -1));
			   } else {
				   panel = ColorPanel.getPanel(this, null, null, null, this, selectedColor, 
						   extOptions, specialCnt << 8 | (schemeColors == null? 0 : (scheme < 0? 0xFF : 1)), 0, 0);
				   if (noneText != null) {
					   panel.addTitleMenu(noneText, noneTip, null, this, !auto && isNoFill(), 0, 59);
				   }
				   if (hasAuto) {
					   // The auto row moves down one row when a none row is above it, and it is
					   // sent with order 40.
					   panel.addTitleMenu("自动", "自动颜色", autoColor, this, auto, noneText == null? 0 : UIConstants.DPIAdjust(24), 40);
				   }
				   if (schemeColors != null) {
					   panel.addColors(this, specialCnt * UIConstants.DPIAdjust(24), schemeColors, schemeTips, scheme);
				   }
			   }   
		   }
		   
		   public void setTransparency(int transparency) {
			   this.transparency = transparency;
			   repaint();
		   }

		   /**
		    * Besides the base reset, both transparency and the entry index go back to their unset
		    * value -1.
		    */
		   @Override
		   public void clearSelected() {
			   super.clearSelected();
			   transparency = -1;
			   effectLib = -1;
		   }

		   @Override
		   public void clearReference() {
			   // Drops the model, UI, popup, texts, palette, document and image that this box
			   // holds.
			   setModel(null);
			   super.clearReference();
			   if (panel != null) {
				   clearPopup();
				   panel = null;
			   }
			   setUI(null);
			   noneText = null;
			   noneTip = null;
			   effectText = null;
			   effectTip = null;
			   textureLib = null;
			   themeIndexes = null;
			   document = null;
			   textureImage = null;
		   }
		   
	   @Override
	   protected void open(int type) {
		   // A type 0 open first empties the old panel, so the new popup is built from scratch.
		   if (type == 0 && panel != null) {
			   clearPopup();
		   }
		   super.open(type);
	   }
	   
	   /**
	    * panel must be non-null. Listeners and icons are taken off every menu item in the panel
	    * and in its parent before both are emptied, so old items keep no reference to this box.
	    */
	   private void clearPopup() {
		   for (int i = panel.getComponentCount() -1; i >= 0; i--) {
			   Component child = panel.getComponent(i);
			   if (child instanceof EMenuItem) {
				   EMenuItem item = (EMenuItem)child;
				   item.setIcon(null);
				   item.removeActionListener(this);
			   }
		   }
		   panel.removeAll();
		   Container parent = panel.getParent();
		   if (parent != null) {
			   for (int i = parent.getComponentCount() - 1; i >= 0; i--) {
				   Component child = parent.getComponent(i);
				   if (child instanceof EMenuItem) {
					   EMenuItem item = (EMenuItem)child;
					   item.removeActionListener(this);
					   item.setIcon(null);
				   }
			   }
			   parent.removeAll();
		   }
	   }
	}
