/*
 * Answers a host framework's keyed queries through resolve, switching on the low 16 bits of the id
 * and, for several keys, reading a command number from the high 16 bits. One key builds arrays of
 * drop-down menu items for paper sizes, styles, mark lines, header and footer fields, watermarks,
 * tables of contents, border lines, table styles and circled numbers. Other keys report which
 * commands are disabled for the current selection and which context tabs apply to it, and the rest
 * return fixed resources. buildItemData pairs style names with LazyPageIcon objects, which hand
 * themselves to enqueue so that one background ThumbnailLoaderThread per factory loads them. The
 * static validate methods parse a spinner field, step or check its value between 0 and a maximum,
 * and write the result back as text.
 */
package app.editor.input;

import app.align.ColorHistory;
import app.align.ShapeAttrState;
import app.align.icon.IconScaler;
import app.border2.TableHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format.presets.BorderStyles;
import app.format.presets.WatermarkTexts;
import app.header.HeaderIcon;
import app.header.HeaderMenuItem;
import app.hyperlink.dialog.BorderState;
import app.layout.align.BorderApplier;
import app.layout.align.BinderImpl;
import app.layout.align.TableStyleMenuItem;
import app.layout.page.ShapeNode;
import app.measure.LengthParser;
import app.option.OptionIcon;
import app.option.OptionMenuItem;
import app.paper.style.StyleIcon;
import app.paper.style.StyleMenuItem;
import app.shape.GroupShape2;
import app.style.menu.StyleItem;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.symbol.CircledNumberMenu;
import app.symbol.LabelIcon;
import app.symbol.SymbolMenuItem;
import app.text.table.PrintFieldLabels;
import app.toc.TocIcon;
import app.toc.TocLevelMenuItem;
import app.ui.menu.LayoutMenuItem;
import app.graphics.common.PointSizes;
import office.formatting.FormatLabels;
import ui.IconMetrics;

import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.ValueResolver;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;

public class MenuItemFactory implements ValueResolver {
AppContext2 app;
/**
 * Shared by every icon queued from this factory; created lazily in enqueue while holding the lock
 * on ThumbnailLoaderThread.class.
 */
protected ThumbnailLoaderThread worker;
/**
 * Stores the application context and the toolbar state; the bridge field is declared further down.
 */
public MenuItemFactory(AppContext2 w,InkToolbarState b){
	app=w; bridge=b;
}
@Override
public Object resolve(int id, Object arg){
	switch((short)id){
	case 0x100A: { // drop-down menu items, the command is in the high half of id
		TextEditor editor=EditorHelper.getActiveEditor(app);
		// No items are built without an active editor or outside view mode 1.
		if(editor==null) return null;
		if(app.getViewMode()!=1) return null;
		int value=id>>16;
		if(value==4211){ // paper sizes
			String[] names=PageSetup.paperNames;
			String current=PaperHelper.getPaperName(editor);
			int count=names.length;
			LayoutMenuItem[] results=new LayoutMenuItem[count];
			int vt=0x8000;
			int id2=0x44000080;
			// A single scaled icon is shared by every paper-size item.
			ImageIcon icon=IconScaler.scale(ImageLoader.getIcon(6524), IconMetrics.menuWidth, IconMetrics.menuHeight);
			for(int i=0;i<count;i++){
				results[i]=new LayoutMenuItem(app, null, icon, names[i], vt, id2);
				// order is the index into PageSetup.paperNames. An item is selected only when its
				// name equals the current paper name, so a null current name selects nothing.
				results[i].order=i;
				results[i].addActionListener(results[i]);
				results[i].addMouseListener(results[i]);
				results[i].setSelected(names[i].equals(current));
			}
			return results;
		}
		// Both command values get the same list, taken from listStyleNames(true).
		if(value==8230 || value==8517){
			AttrStyleManager m=(AttrStyleManager)editor.getDocument().getStyleManager();
			String[] spec=m.listStyleNames(true);
			Object[] items=buildItemData(editor, spec);
			int count=items.length;
			StyleItem[] results=new StyleItem[count];
			int id2=0x44000088;
			int vt=0x8020;
			int plainVt=0x8000;
			TextEditor editor2=EditorHelper.getActiveEditor(app);
			String current=app.getStyleState().selectedName;
			// on a visited link the visited hyperlink style counts as current
			if(current!=null && current.equals("\u8d85\u94fe\u63a5")){
				long start=editor2.getSelectionStart();
				BorderState link=m.getLinkState(editor2.getDocument().getCellAt(start));
				if(link!=null && link.isVisited()){
					current="\u5df2\u8bbf\u95ee\u7684\u8d85\u94fe\u63a5";
				}
			}
			for(int i=0;i<count;i++){
				Object[] item=(Object[])items[i];
				// The style index comes from the style manager. The item whose index is 10 gets
				// the plain flag value instead of vt.
				int index=m.indexOf(spec[i]);
				results[i]=new StyleItem(editor2, (String)item[1], item[0], index, index==10 ? plainVt : vt, id2);
				results[i].setAction(app.getCommands().getAction(153));
				results[i].exFlag|=0x200000;
				// Style items are ordered from 1000 upward.
				results[i].order=1000+i;
				results[i].addMouseListener(results[i]);
				// After the substitution above, the visited variant of the style is the one that
				// gets selected.
				results[i].setSelected(spec[i].equals(current));
			}
			return results;
		}
		// Unlike the branch above, this one lists every name from getStyleNames, uses one flag
		// value for all items and does no visited-link substitution.
		if(value==8676){
			AttrStyleManager m=(AttrStyleManager)editor.getDocument().getStyleManager();
			String[] spec=m.getStyleNames();
			Object[] items=buildItemData(editor, spec);
			int count=items.length;
			StyleItem[] results=new StyleItem[count];
			int id2=0x44000088;
			int vt=0x8020;
			editor=EditorHelper.getActiveEditor(app);
			String current=app.getStyleState().selectedName;
			for(int i=0;i<count;i++){
				Object[] item=(Object[])items[i];
				int index=m.indexOf(spec[i]);
				results[i]=new StyleItem(editor, (String)item[1], item[0], index, vt, id2);
				results[i].setAction(app.getCommands().getAction(153));
				results[i].exFlag|=0x200000;
				results[i].order=1000+i;
				results[i].addMouseListener(results[i]);
				results[i].setSelected(spec[i].equals(current));
			}
			return results;
		}else if(value==4817){ // mark line styles
			int w=UIConstants.DPIAdjust(60);
			int h=UIConstants.DPIAdjust(40);
			ColorHistory[] icons=new ColorHistory[3];
			EMenuItem[] results=new EMenuItem[3];
			int id2=0x44000088;
			int vt=0x8020;
			IShapeMediator mediator=app.getShapeMediator();
			int markLineStyle=mediator.getMarkLineStyle();
			// Updates the selected index held by ColorHistory from the mediator's pen type and
			// line style. The loop then compares each index against that stored value.
			ColorHistory.updateSelectedIndex(mediator.getMarkPenType(), markLineStyle);
			for(int i=0;i<3;i++){
				icons[i]=new ColorHistory(w, h, i);
				// The index shifted left by 8 is passed to create, giving 0, 256 and 512 for the
				// three items.
				results[i]=EMenuItem.create(null, icons[i], "", i<<8, vt, id2);
				results[i].setAction(app.getCommands().getAction(959));
				results[i].order=100+i;
				if(i==ColorHistory.getSelectedIndex()){
					results[i].setSelected(true);
				}
			}
			return results;
		}else if(value==8553){
			int w=UIConstants.DPIAdjust(380);
			int h=UIConstants.DPIAdjust(100);
			OptionIcon[] icons=new OptionIcon[8];
			OptionMenuItem[] results=new OptionMenuItem[icons.length];
			int id2=0x44000088;
			int vt=0x8020;
			int kind=ActionTarget.getSelectionKind(EditorHelper.getActiveEditor(app).getDocument());
			// Selection kinds 6, 2 and 4 disable every item, and command 964 is set to the same
			// enabled state.
			boolean disabled=kind==6 || kind==2 || kind==4;
			for(int i=0;i<icons.length;i++){
				icons[i]=new OptionIcon(app, w, h, i);
				results[i]=new OptionMenuItem(app, i, null, icons[i], vt, id2);
				results[i].setToolTipText(PrintFieldLabels.names[i]);
				results[i].setEnabled(!disabled);
				results[i].order=i;
				app.getCommands().setEnabled(964, !disabled);
			}
			return results;
		}else if(value==8552){
			int w=UIConstants.DPIAdjust(380);
			int h=UIConstants.DPIAdjust(100);
			EMenuItem[] results=new EMenuItem[8];
			HeaderIcon[] icons=new HeaderIcon[8];
			int id2=0x44000088;
			int vt=0x8020;
			int kind=ActionTarget.getSelectionKind(EditorHelper.getActiveEditor(app).getDocument());
			boolean disabled=kind==6 || kind==2 || kind==4;
			for(int i=0;i<8;i++){
				// PrintFieldLabels.names must have at least eight entries, since each of the eight
				// icons takes its label from it.
				icons[i]=new HeaderIcon(app, PrintFieldLabels.names[i], w, h);
				icons[i].setIndex(i);
				results[i]=new HeaderMenuItem(app, null, icons[i], PrintFieldLabels.names[i], i, vt, id2);
				results[i].setToolTipText(PrintFieldLabels.names[i]);
				results[i].setEnabled(!disabled);
				results[i].order=i;
				app.getCommands().setEnabled(962, !disabled);
			}
			return results;
		}else if(value==8614){ // watermarks
			editor=EditorHelper.getActiveEditor(app);
			// With no editor, type stays 1, which gives the portrait size. Only style type 0 gives
			// landscape, which swaps the 106 by 150 size to 150 by 106.
			int type = 1;
			if(editor != null) {
				DocumentModel model = editor.getDocument();
				AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
				type = manager.getStyleType(manager.getStyleCode(ActionTarget.findCell(editor, model.getFirstCell(0)).getCellIndex()));
			}
			
			boolean landscape = (type == 0);
			// The item count comes from confidentialMarkTexts. WatermarkMenuItem.iconIds and
			// getItemData are indexed with the same i, so each needs at least that many entries.
			int length=WatermarkTexts.confidentialMarkTexts.length;
			WatermarkIcon[] icons=new WatermarkIcon[length];
			WatermarkMenuItem[] itms=new WatermarkMenuItem[length];
			int id2=0x44000088;
			int vt=0x8020;
			Object[] items = WatermarkMenuItem.getItemData();
			
			for(int i=0;i<itms.length;i++){
				int w = landscape ? UIConstants.DPIAdjust(150) : UIConstants.DPIAdjust(106);
				int h = landscape ? UIConstants.DPIAdjust(106) : UIConstants.DPIAdjust(150);
				
				Image scaled = ImageLoader.getIcon(WatermarkMenuItem.iconIds[i]).getImage().getScaledInstance(w, h, Image.SCALE_DEFAULT);
				ImageIcon icon2 = new ImageIcon(scaled);
				
				icons[i]=new WatermarkIcon(app, (Object[])items[i], landscape);
				icons[i].setIcon(icon2);
				itms[i]=new WatermarkMenuItem(app, null, icons[i], vt, id2);
				itms[i].order=i;
			}
			
			return itms;
		}else if(value==8554){ // table of contents styles
			int w=UIConstants.DPIAdjust(300);
			int h=UIConstants.DPIAdjust(130);
			String[] names={"\u6765\u81ea\u6a21\u677f", "\u72ec\u7279", "\u6b63\u5f0f"};
			TocIcon[] icons=new TocIcon[3];
			TocLevelMenuItem[] results=new TocLevelMenuItem[icons.length];
			int id2=0x44000088;
			int vt=0x8020;
			int kind=ActionTarget.getSelectionKind(EditorHelper.getActiveEditor(app).getDocument());
			// Here kinds 3 and 2 disable the items, and no command's enabled state is changed.
			boolean disabled=kind==3 || kind==2;
			// name and two level numbers per entry
			String[] levels=new String[9];
			// Each level takes three slots: a heading name from the first three
			// FormatLabels.headingNames, then its number twice.
			levels[0]=FormatLabels.headingNames[0];
			levels[2]="1";
			levels[1]="1";
			levels[3]=FormatLabels.headingNames[1];
			levels[5]="2";
			levels[4]="2";
			levels[6]=FormatLabels.headingNames[2];
			levels[8]="3";
			levels[7]="3";
			for(int i=0;i<icons.length;i++){
				icons[i]=new TocIcon(names[i], w, h);
				icons[i].setLevels(levels);
				icons[i].setShowPageNumbers(true);
				// All three previews are right-aligned with page numbers. They differ only in
				// leader (1, 3, 1) and style (0, 2, 5).
				if(i==0){
					icons[i].setRightAligned(true);
					icons[i].setLeader(1);
					icons[i].setStyle(0);
				}else if(i==1){
					icons[i].setRightAligned(true);
					icons[i].setLeader(3);
					icons[i].setStyle(2);
				}else if(i==2){
					icons[i].setRightAligned(true);
					icons[i].setLeader(1);
					icons[i].setStyle(5);
				}
				results[i]=new TocLevelMenuItem(app, i, null, icons[i], vt, id2);
				results[i].setToolTipText(names[i]);
				results[i].setEnabled(!disabled);
				results[i].order=i;
			}
			return results;
		}else if(value==8615){
			editor=EditorHelper.getActiveEditor(app);
			DocumentModel model = editor.getDocument();
			long h = model.getRecordAt(0);
			// The depth of the first record decides the icon set: 0 or 4 uses the "on" icons, and
			// any other depth uses the "off" icons.
			int depth = model.getStyleManager().getStyleDepth(h);
			boolean disabled = false;
			
			int length=BorderStyles.solidBorderLines.length;
			StyleIcon[] itms =new StyleIcon[length];
			StyleMenuItem[] pane =new StyleMenuItem[length];
			int id2=0x44000088;
			int vt=0x8020;
			Object[] items = StyleMenuItem.buildFirstItems();
			AppContext2 w = app;
			int cp = ActionTarget.resolveKind(EditorHelper.getActiveEditor(app).getLayoutSelection().getCellType());
			// Cell kinds 1 to 4 disable the whole menu. Each icon is then replaced by its disabled
			// image before it is set.
			if(cp == 1 || cp == 2 || cp == 3 || cp == 4) disabled = true;
			for(int i=0;i<length;i++){
				
				itms[i]=new StyleIcon(w, (Object[])items[i], depth);
				pane[i]=new StyleMenuItem(w, null, itms[i], vt, id2);
				pane[i].setToolTipText(BorderStyles.solidBorderLines[i]);
				ImageIcon icon;
				if (depth != 0 && depth != 4) {
					icon = ImageLoader.getIcon(StyleMenuItem.styleIdsOff[i]);
				} else {
					icon = ImageLoader.getIcon(StyleMenuItem.styleIdsOn[i]);
				}
				
				if (disabled) {
					icon = (ImageIcon)EBeanUtilities.createDisabledImage(pane[i], icon);
					pane[i].setEnabled(false);
				}
				itms[i].setIcon(icon);
				pane[i].order=i;
			}
			return pane;
		}else if(value==8616){
			editor=EditorHelper.getActiveEditor(app);
			DocumentModel model = editor.getDocument();
			long h = model.getRecordAt(0);
			int depth = model.getStyleManager().getStyleDepth(h);
			boolean disabled = false;
			
			int length=BorderStyles.doubleBorderLines.length;
			StyleIcon[] itms =new StyleIcon[length];
			StyleMenuItem[] pane =new StyleMenuItem[length];
			int id2=0x44000088;
			int vt=0x8020;
			Object[] items = StyleMenuItem.buildSecondItems();
			AppContext2 w = app;
			int cp = ActionTarget.resolveKind(EditorHelper.getActiveEditor(app).getLayoutSelection().getCellType());
			if(cp == 1 || cp == 2 || cp == 3 || cp == 4) disabled = true;
			
			for(int i=0;i<length;i++){
				itms[i]=new StyleIcon(w, (Object[])items[i], depth);
				pane[i]=new StyleMenuItem(w, null, itms[i], vt, id2);
				pane[i].setToolTipText(BorderStyles.doubleBorderLines[i]);
				ImageIcon icon;
				if (depth != 0 && depth != 4) {
					icon = ImageLoader.getIcon(StyleMenuItem.styleIdsAltOff[i]);
				} else {
					icon = ImageLoader.getIcon(StyleMenuItem.styleIdsAlt[i]);
				}
				
				
				if (disabled) {
					icon = (ImageIcon)EBeanUtilities.createDisabledImage(pane[i], icon);
					pane[i].setEnabled(false);
				}
				itms[i].setIcon(icon);
				// Double-line items are ordered from 2 upward, while solid-line items start at 0.
				pane[i].order=i+2;
			}
			return pane;
		}else if(value==8740){
			editor=EditorHelper.getActiveEditor(app);
			DocumentModel m= editor.getDocument();
			// gState[0] holds the current table format index. The item whose index matches it is
			// the one selected.
			int[] gState = BorderApplier.getDefaultFormat(editor);
			AppContext2 w = app;

			BinderImpl[] icons =new BinderImpl[7];
			TableStyleMenuItem[] results=new TableStyleMenuItem[7];
			int id2=0x44000088;
			int vt=0x8020;
			for(int i=0;i<icons.length;i++){
				icons[i]=new BinderImpl(w, null, m, i, editor);
				results[i]=new TableStyleMenuItem(w, i, null, icons[i], vt, id2,editor);
				results[i].setAction(w.getCommands().getAction(1130));
				results[i].exFlag|=0x200000;
				results[i].order=i;
				results[i].addMouseListener(results[i]);
				if(i == gState[0])
					results[i].setSelected(true);
			}
			return results;
		}else if(value==8741){
			editor=EditorHelper.getActiveEditor(app);
			DocumentModel m= editor.getDocument();
			int[] gState = BorderApplier.getDefaultFormat(editor);
			AppContext2 w = app;
			
			// The array is sized 56, but only indices 7 to 55 are filled. Entries 0 to 6 stay
			// null, so an array index equals its table style index.
			BinderImpl[] icons =new BinderImpl[56];
			TableStyleMenuItem[] results=new TableStyleMenuItem[56];
			int id2=0x44000088;
			int vt=0x8020;
			for(int i=7;i <icons.length;i++){
				icons[i]=new BinderImpl(w, null, m, i, editor);
				results[i]=new TableStyleMenuItem(w, i, null, icons[i], vt, id2,editor);
				results[i].setAction(w.getCommands().getAction(1130));
				results[i].exFlag|=0x200000;
				results[i].order=i;
				results[i].addMouseListener(results[i]);
				if(i == gState[0])
					results[i].setSelected(true);
			}
			return results;
		}else if(value==8742){
			editor=EditorHelper.getActiveEditor(app);
			DocumentModel m= editor.getDocument();
			int[] gState = BorderApplier.getDefaultFormat(editor);
			AppContext2 w = app;
			
			// Same scheme as above: only indices 56 to 104 are filled and lower entries stay null.
			BinderImpl[] icons =new BinderImpl[105];
			TableStyleMenuItem[] results=new TableStyleMenuItem[105];
			int id2=0x44000088;
			int vt=0x8020;
			for(int i=56;i <icons.length;i++){
				icons[i]=new BinderImpl(w, null, m, i, editor);
				results[i]=new TableStyleMenuItem(w, i, null, icons[i], vt, id2,editor);
				results[i].setAction(w.getCommands().getAction(1130));
				results[i].exFlag|=0x200000;
				results[i].order=i;
				results[i].addMouseListener(results[i]);
				if(i == gState[0])
					results[i].setSelected(true);
			}
			return results;
		}else if(value == 8685) {
			// pairs of strings per entry
			Vector vector = CircledNumberMenu.defaultTable(app);
			// The table must hold at least 20 strings, because item i reads entries 2i and 2i+1.
			LabelIcon[] icons=new LabelIcon[10];
			SymbolMenuItem[] results=new SymbolMenuItem[10];
			int id2=0x44000088;
			int vt=0x8020;
			for(int i=0;i<10;i++){
				icons[i]=new LabelIcon((String)vector.get(2*i), (String)vector.get(2*i+1), app, true);
				// Icon order counts from 1, while item order counts from 0.
				icons[i].order=i+1;
				results[i]=new SymbolMenuItem(app, null, icons[i], vt, id2);
				results[i].order=i;
			}
			return results;
		}
		// Null for any drop-down command value not listed above.
		return null;
	}
	case 0x105B: return "/g/a1/wpRbData";
	case 0x105D: return 8196;
	case 0x105F:
		// View modes -1, 1 and 2 map to 8194, 8193 and 8195, and any other mode maps to 8192.
		switch(app.getViewState().mode){
		case -1: return 8194;
		case 1: return 8193;
		case 2: return 8195;
		default: return 8192;
		}
	// Returns Boolean true when command value id>>16 should be disabled, and null otherwise. With
	// no editor the selection type is taken as 0.
	case 0x1060: { // commands that are disabled for the current selection
		TextEditor editor=EditorHelper.getActiveEditor(app);
		int type = ( editor != null) ? editor.getSelectionType() : 0;
		int value=id>>16;
		// 8428 is disabled unless the selection type is 25. If the type is 25, execution falls
		// through to the document checks below, as it does for other values.
		if(value == 8428){
			if(type != 25) return true;
		}else if(value == 8421 && type != 1){
			return true;
		}
		// In document type 1 with the flag attribute set, a set of eight commands is disabled. In
		// every other case, the set of six commands is disabled instead.
		if(editor!=null && app.getDocumentType() == 1){
			DocumentModel p = editor.getDocument();
			AttrStyleManager m = (AttrStyleManager)p.getStyleManager();
			if(m.getFlagAttr((CellRef)p)){
				if(value == 8198 || value == 8238 || value == 8265 || value == 8331 || value == 8351
						|| value == 8369 || value == 8401 || value == 8529) {
					return true;
				}
			}else if(value == 8619 || value == 8629 || value == 8642 || value == 8644 || value == 8716
					|| value == 8717){
				return true;
			}
		}else if(value == 8619 || value == 8629 || value == 8642 || value == 8644 || value == 8716
				|| value == 8717){
			return true;
		}
		return null;
	}
	// Returns the context tab codes as an int array in the order they were added, or null when
	// none apply.
	case 0x1061: { // context tabs for the current selection
		TextEditor p = EditorHelper.getActiveEditor(app);
		if(p==null) return null;
		// An ink mark view returns tabs 5 and 1 immediately, skipping every check below.
		if(app.getShapeMediator().getView().isInkMark()){
			return new int[]{5, 1};
		}
		ArrayList<Integer> v=new ArrayList<Integer>();
		if(p.hasSelectionMark()){
			v.add(3);
		}
		ISolidObject[] o=p.getShapeMediator().getSelectedObjects();
		if(o!=null){
			// The first object seeds each flag. The loop then can only clear allText, allShape and
			// allTable, so those need every object to match, but it can only set allChart and
			// allImage, so any single matching object turns those on.
			int t=o[0].getObjectType();
			boolean allText=(t==0 || t==17);
			boolean allTable=(t==5 || t==6 || t==12);
			boolean allChart=t==2;
			boolean allImage=(t==15 || t==19);
			boolean allShape=(t==25 || t==26 || t==27);
			boolean isOrg= o[0].isOrganization() || o[0].getNodeType()!=0;
			// The JalsaLio test looks only at the first object, or at the group it belongs to.
			boolean isJalsaLio = o[0].isJalsaLio() || o[0].isGroup() && app.getSelectionState().objectInfo.isSelectJalsaLio((GroupShape2)o[0]);
			boolean isChart = o[0].isChartType() && o.length==1;
			for(int i=1;i<o.length;i++){
				t=o[i].getObjectType();
				if(!(t==0 || t==17)){
					allText=false;
				}
				if(!(t==25 || t==26 || t==27)){
					allShape=false;
				}
				if(!(t==5 || t==6 || t==12)){
					allTable=false;
				}
				if(t==2){
					allChart=true;
				}
				if(t==15 || t==19){
					allImage=true;
				}
				if(o[i].isOrganization() || o[i].getNodeType()!=0) isOrg=true;
			}
			int containJalsaLioType = app.getSelectionState().objectInfo.getContainJalsaLioType();
			// Values above 1000 are shifted down by 1100; for example, 1101 becomes 1 and 1102
			// becomes 2.
			if(containJalsaLioType > 1000) containJalsaLioType -= 1100;
			// Because && binds tighter than ||, this reads ((single JalsaLio) or type 1 or type
			// 2), and that whole result must also be locked text.
			if((o.length==1 && isJalsaLio || containJalsaLioType == 1 || containJalsaLioType == 2) && LockedTextHelper.isLockedText(p)) {
				v.add(7);
			}else if(allText || allTable){
				v.add(2);
			}else if(allShape){
				v.add(6);
				v.add(1);
			}else if(allChart){
				v.add(8);
				v.add(1);
			}else if(allImage){
				v.add(9);
				v.add(1);
			}else if(isOrg){
				v.add(10);
				v.add(1);
			}else if(isChart){
				if(LockedTextHelper.isLockedText(p)){
					v.add(11);
					v.add(12);
				}
			}else if(t!=35){
				v.add(1);
				boolean containGroup= t==22;
				
				// For a group (type 22), the first object's selected children are scanned; for
				// several objects, a copy of the selection is scanned. Tab 2 is added at most
				// once, as soon as any text or table object is found.
				if(containGroup || o.length>1){
					ISolidObject[] children=(containGroup?o[0].getSelectedObjects():((ISolidObject[])o.clone()));
					if(children!=null){
						for(int i=0;i<children.length;i++){
							t=children[i].getObjectType();
							if(t==0 || t==17 || t==5 || t==6 || t==12){
								v.add(2);
								break;
							}
						}
					}else{
						// This fallback runs only for a group whose selected children are null; it
						// scans all of the group's objects instead.
						children=o[0].getObjects();
						if(children!=null && children.length>0){
							for(int i=0;i<children.length;i++){
								t=children[i].getObjectType();
								if(t==0 || t==17 || t==5 || t==6 || t==12){
									v.add(2);
									break;
								}
							}
						}
					}
				}
			}
		}
		long start= p.getSelectionStart();
		long end= p.getSelectionEnd();
		ShapeNode n=TableHelper.findTopTable(start, p.getDocument());
		ShapeNode n2=TableHelper.findTopTable(end, p.getDocument());
		// Tab 4 is added when the selection starts inside a top-level table and ends either in
		// that same table or exactly at its end offset.
		if(n!=null && (n==n2 || n.getEndOffset()==end))
			v.add(4);
		int count=v.size();
		if(count>0){
			int[] spec=new int[count];
			for(int i=0;i<spec.length;i++){
				spec[i]=v.get(i);
			}
			return spec;
		}
		return null;
	}
	case 0x1062: return 8197;
	case 0x1066: return "/g/a1/wpTooltipData";
	default: return null;
	}
}
/**
 * Returns one Object[]{LazyPageIcon, display name} for each entry of spec, in the same order.
 */
private Object[] buildItemData(TextEditor editor, String[] spec){
	Object[] items=new Object[spec.length];
	DocumentModel model = editor.getDocument();
	Image icon = null;
	Object[] sample=new Object[model.getCellTable().getRowCount(50)-2];
	for(int i=0;i<sample.length;i++){
		sample[i]=CellLookup.getCell(model.getCellTable(), 50, i+2);
	}
	AttrStyleManager manager=(AttrStyleManager)model.getStyleManager();
	int[] ids=new int[spec.length];
	// Style indexes are resolved first, so each LazyPageIcon gets the index that matches its name.
	for(int i=0;i<ids.length;i++){
		ids[i]=manager.indexOf(spec[i]);
	}
	for(int i=0;i<spec.length;i++){
		String name = spec[i];
		// A name longer than 64 characters is cut to 61 characters plus "...". For example, a
		// 70-character name becomes 64 characters. Null names are kept as null.
		if(name != null && name.length() > 64) 
			name = name.substring(0, 61) + "...";
		items[i] = new Object[]{new LazyPageIcon(this, model, ids[i]), name};
	}
	return items;
}

/**
 * The worker and its pending list are created under the class lock, so concurrent callers share
 * one thread and one list.
 */
final void enqueue(LazyPageIcon image) {
	synchronized(ThumbnailLoaderThread.class) {
		if(worker == null)
			worker = new ThumbnailLoaderThread(this);
		if(worker.pendingIcons == null)
			worker.pendingIcons = new ArrayList<LazyPageIcon>();
		worker.pendingIcons.add(image);
	}
	// start is called only while the thread is still NEW, because Thread.start throws
	// IllegalThreadStateException on a thread that has already started.
	if(worker.getState() == Thread.State.NEW)
		worker.start();
}
private InkToolbarState bridge;
static final int itemWidth = UIConstants.DPIAdjust(70);
static final int itemHeight = UIConstants.DPIAdjust(50);

/**
 * The maximum is 1584 converted into the current measure unit, and the single-table step scaling
 * is never used.
 */
public static double validateWithLimit(AppContext2 w, int actionCode, EMenuItem bar, int eventID, int clickType) {
	return applyValueChange(w, actionCode, bar, eventID, clickType, DlgUtility.toUnit(1584.0F, w.getOptions().getMeasureUnit()), false);
}
public static double validateWithSelection(AppContext2 w, int actionCode, EMenuItem bar, int eventID, int clickType) {
	ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(w.getShapeMediator().getSelectedObjects());
	boolean allType14 = ShapeAttrState.allObjectType14(objects);
	// The maximum uses maxAltSize when ShapeAttrState reports every selected child as type 14, and
	// maxSize otherwise. It is scaled by 100 before unit conversion and back after. The extra step
	// scaling applies only when exactly one PG-free table is selected.
	return applyValueChange(w, actionCode, bar, eventID, clickType,
			DlgUtility.convertToUnit(w.getOptions().getMeasureUnit(), (allType14 ? PointSizes.maxAltSize : PointSizes.maxSize) * 100.0F, false) / 100.0F,
			objects!=null && objects.length==1 && objects[0].isPGFreeTable());
}
/**
 * Returns the new value, or NaN to reject. Most rejections also clear property 114 on the field.
 */
private static double applyValueChange(AppContext2 w, int actionCode, EMenuItem bar, int eventID, int clickType, float max, boolean hasNode) {
	int unit = w.getOptions().getMeasureUnit();
	// Unit 1 steps by 0.1 and the others by 1. With hasNode, any unit except 0 steps ten times
	// larger; for example, unit 1 then steps by 1.0 and unit 2 by 10.
	float step = (unit == 1) ? 0.1f : 1.f;
	if(hasNode && unit!=0) step*=10f;
	String content=(String)bar.getProperty(7);
	// Style 1 is used for unit 2 and style 2 for every other unit. The same style is used for
	// parsing and for formatting the result.
	int style = unit == 2 ? 1 : 2;
	String unitStr = DlgUtility.getUnitName(unit);
	boolean empty=content==null ||content.length()==0;
	// An empty or null field is read as 0.
	double defaultValue = content==null || content.equals("") ? 0 : LengthParser.parse(content, unit, unitStr, style);
	if (String.valueOf(defaultValue).trim().equals("NaN")) {
		bar.setProperty(114, null);
		return Double.NaN;
	}
	float value =(float)defaultValue;
	boolean changed=false;
	// 38 and 40 step the value up and down
	if(clickType == 38) {
		if(value>=max) {
			bar.setProperty(114, null);
			return Double.NaN;
		} else if(value + step > max) {
			value = max;
		} else {
			value += step;
		}
		changed=true;
	}else if(clickType == 40) {
		// Stepping down from 0 is rejected only for a non-empty field. An empty field instead
		// clamps to 0 and counts as changed.
		if(value<=0 && !empty) {
			bar.setProperty(114, null);
			return Double.NaN;
		} else if(value - step < 0) {
			value = 0;
		} else {
			value -= step;
		}
		changed=true;
	}else if(clickType == 115){
		changed=true;
	} else if(clickType == 0){
		if(value > max) {
			bar.setProperty(114, null);
			return (!hasNode && actionCode == 1122) ? (double) max : Double.NaN;
		} else if(value < 0) {
			bar.setProperty(114, null);
			return Double.NaN;
		}
	}
	// Any other click type is rejected without clearing property 114.
	if(!(changed || clickType == 0)) return Double.NaN;
	IShapeMediator shape = w.getShapeMediator();
	ISolidObject[] selectedArray = null;
	if(shape!=null){
		selectedArray=shape.getSelectedObjects();
	}
	if(changed){
		// Only the first selected object is checked for JalsaLio here; stepping down from an empty
		// field is refused for it.
		if(selectedArray!=null && selectedArray[0].isJalsaLio() && clickType == 40 && empty) {
			bar.setProperty(114, null);
			return Double.NaN;
		}
		// The action text is rewritten as the formatted value followed by the unit name.
		w.getCommands().setActionText(actionCode, 7, eventID, ESpinner.toString(style, value) + unitStr);
	}
	// For action 798 a zero value is refused if any selected JalsaLio object reports
	// isJalsaLioCan() as false.
	if(value == 0 && selectedArray!=null && actionCode==798){
		for(int i=0;i<selectedArray.length;i++){
			if(selectedArray[i].isJalsaLio() && !selectedArray[i].isJalsaLioCan()){
				bar.setProperty(114, null);
				return Double.NaN;
			}
		}
	}
	// The float result is widened to double, so a step such as 0.1 may carry float rounding.
	return value;
}
}
