package emo.page.taskpane;

import app.chart.style.PlaySettings;
import app.resource.text.presentation.ActionCommands;
import app.shape.edit.ArrowHelper;
import app.layout4.JalsaLioUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.animation.listener.AnimationModelListener;
import app.transition.AnimationUtils;
import app.slide.view.EditMediator;
import app.view.layout.listener.AnimationPaneListener;
import game.commonkit.ColorUtil2;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.ImageLoader;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements ActionListener ,FocusListener,ICellRenderer,ITaskPanel,KeyListener ,AnimationPaneListener,AnimationModelListener, ShapeChangeListener ,MouseMotionListener, MouseListener

{
	private ETPAnimationList list;
	private ItemCaptionCell animationComp;
	private ImageIcon mouseIcon;
	private ImageIcon timeIcon;
	private EMenu enterMenu;
	private EMenu stressMenu;
	private EMenu exitMenu;
	private EMenu pathMenu;
	private ETPComboBox startCombo;
	private ETPComboBox attributeCombo;
	private ETPComboBox speedCombo;
	private Vector enter;
	private Vector stress;
	private Vector exit;
	private Vector path;
	private EMenuItem enterOtherItem;
	private EMenuItem stressOtherItem;
	private EMenuItem exitOtherItem;
	private EMenuItem pathOtherItem;
	private EMenu customMenu;
	private EMenuItem lineItem;
	private EMenuItem curveItem;
	private EMenuItem freeItem;
	private EMenuItem freecurveItem;
	private DocumentModel model;
	private AnimationItemList animationList;
	private static int[] enterIconConst;
	private static int[] stressIconConst;
	private static int[] exitIconConst;
	private static int[] pathIconConst;
	private static int[] mediaIconConst;
	private Vector listVector;
	private AnimationScheme item;
	private int number;
	public static ImageIcon[][] menuIcon;
	public static int[][] stressState;
	private boolean isAttributeEnable;
	private boolean isSpeedEnable;
	private int speedCount;
	private int[] selectState;
	private ColorComboBox colorCombo;
	private int colorIndex = -1;
	private boolean[] fontStyle = new boolean[3];
	public int value;
	private EditMediator mediator;
	private ArrayList tipList;
	private float emphCustomScaleSize;
	private Vector aniPath;
	
   	private void createAnimationComp(ISolidObject so, boolean same,String str,int type, int id,AnimationEffect effect, boolean flag ) {
   		String fullName = same ?"" : model.getDocument().getObjectName(so.getObjectID());
   		String imgname = same ? str :animationList.getObjectText(so) ;
   		animationComp = new ItemCaptionCell(list);
   		ImageIcon mouseimg = null;
   		 int index = startCombo.getIndex((String)startCombo.getSelectedItem());
   	   	 switch(index){
   	   	 case 0:
   	   		mouseimg = mouseIcon;
   	   		break;
   	   	case 1:
   	   		mouseimg = null;
   	   		break;
   	   	case 2:
   			mouseimg = timeIcon;
   			break;
   	   	 }
   	 
   	  
   	    String itemInfo = "";
   	    if(imgname != null) {
   	    	 // Text made only of whitespace that starts with a line break shows just the object
   	    	 // name. An empty string would throw at charAt(0), because trim() leaves it empty and
   	    	 // the charAt check still runs.
   	    	 if(imgname.trim().length() == 0 && (imgname.charAt(0) == '\r' || imgname.charAt(0) == '\n'))
   	    		itemInfo =fullName;
   	    	 else
   	    		 itemInfo =same ? imgname :fullName.concat(" :  ").concat(imgname);
   	    }
   	    else
   	    	itemInfo = fullName;
   	    
   	    // the sequence number only counts items started on click; -1 marks an item without its own number
   	    int tmp = number;
   	    // When the counter is still 0, an item not started on click gets 0; otherwise it gets -1
   	    // so it shows no number. Example: counter 2, start index 0 gives 3; start index 1 gives -1
   	    // and the counter is restored to 2 after the cell is built.
   	    if(number == 0)
   	    	number = ( index == 0) ? number + 1 : 0;
   	    else
   	    	number = (index == 0) ? number + 1 : -1;
   	    
   		animationComp.setItem(number, mouseimg, getImageIcon(type, id), itemInfo);
   		listVector.add(animationComp);
   		tipList.add(new String[]{getStartTip(index),AnimationUtils.getAnimationName(effect).concat(" : ").concat(itemInfo)});
   		// Restore the counter so a -1 item does not break the click sequence for the next item.
   		if(number == -1)
   			number = tmp;

   		Vector effects = new Vector();
   		Vector sos = new Vector();
   		if(type == 3){
   			Dimension dim	= model.getSlideSize();
   			int width	= (int)dim.getWidth();
   			int height	= (int)dim.getHeight();
   			
   			// The path shape is fitted into a 4:3 box inside the slide. Example: a 1000x600 slide
   			// gives width 800, height 600; a 600x1000 slide gives width 600, height 450.
   			if (width >= height)
   				width =  height * 4 / 3;
   			else
   				height = width * 3 / 4;
   			
   			ISolidObject aniSO = ArrowHelper.createShape(model.getDocument().getShapeManager().getSheet(), AnimationUtils.getAnimationPathName(id), width, height);
   			// Path ids 17 to 47 get path info 1; every other id gets 9.
   			if (id >= 17 && id <= 47)
   				aniSO.setPathObjectInfo(1);
   			else
   				aniSO.setPathObjectInfo(9);
   			
   			// For JalsaLio the path is attached to the JalsaLio root rather than to the clicked
   			// part, and the root is the object that gets refreshed.
   			if(so.isJalsaLio()){
   				ISolidObject sa = JalsaLioUtil.getJalsaLioRoot(so);
   				sa.addAnimationPath(aniSO);
   				// The path index must be set from the new shape before the mediator links the
   				// shape, effect and owner.
   				effect.setPathIndex( aniSO.getColumnNumber());
   				addAnimationPath(aniSO);
   				mediator.attachAnimationPath(sa, aniSO, effect);
   				sos.add(sa);
   			}else{
   				so.addAnimationPath(aniSO);
   				effect.setPathIndex( aniSO.getColumnNumber());
   				addAnimationPath(aniSO);
   				mediator.attachAnimationPath(so, aniSO, effect);
   				sos.add(so);
   			}
   			// The path shape is refreshed too, so both owner and path repaint.
   			sos.add(aniSO);
   		}

   		effect.setEffectType(type , id);
   		effect.setStartType(startCombo.getIndex((String)startCombo.getSelectedItem()));
   		if(isAttributeEnable){
   			if(type == 1){
   				// stressState[id][0] selects how the attribute combo is read for an emphasis: 0
   				// for size, direction or font style, 1 for color, 2 for font name.
   				switch(stressState[id][0]){
       			case 0 :
       				int fx = attributeCombo.getIndex(attributeCombo.getSelectedItem());
       				if(id == 0){
       					// Combo entry 4 stands for a custom size, stored as scale type -1 with the
       					// size held in emphCustomScaleSize.
       					effect.setScaleType(fx == 4 ? -1 : fx);
       					if (fx == 4)
       						effect.setScaleSize(emphCustomScaleSize);
       					else
       						effect.setScaleSize(getSize(fx, id));
       					// The direction is stored as selectState[1] minus 5, so selectState[1] is
       					// expected to start at 5 for this effect.
       					effect.setScaleDirection(selectState[1] - 5);
       				}else if(id == 3 || id == 7){
       					effect.setScaleType(fx);
       					effect.setScaleSize(getSize(fx, id));
       				}else if(id == 6){
       					// These setters build the font style bits in value, which is read on the
       					// next line, so they must run first.
       					setBold(fontStyle[0]);
       					setItalic(fontStyle[1]);
       					setUnline(fontStyle[2]);
       					effect.setFontStyle(value);
       				}else if(id == 8){
       					effect.setScaleType(fx == 4 ? -1 : fx);
       					if (fx == 4)
       						effect.setScaleSize(emphCustomScaleSize);
       					else
       						effect.setScaleSize(getSize(fx, id));
       					// The rotate direction is stored as selectState[1] minus 4.
       					effect.setRotateDirection(selectState[1] - 4);
       				}
       				break;
       			case 1:
       				// Color indexes 0 to 11 are kept as palette indexes; 64 and above, or -1, are
       				// stored as RGB with index -1. Values 12 to 63 leave the effect's color
       				// unchanged.
       				if(colorIndex >= 0 && colorIndex <= 11)
       					effect.setColorIndex( colorIndex);
       				else if( colorIndex >= 64){
       					effect.setColorIndex( -1);
       					effect.setColorRGB( ColorUtil2.paletteColor(colorIndex).getRGB());
       				}
       				else if(colorIndex == -1){
       					effect.setColorIndex( -1);
       					if(colorCombo != null)
       						effect.setColorRGB( colorCombo.getSelectedColor().getRGB());
       				}
       	
       				break;
       			case 2:
       				effect.setFontName(((String)attributeCombo.getSelectedItem()));
       				break;
       			}
   			}else{
   					
   				effect.setDirection(attributeCombo.getIndex(attributeCombo.getSelectedItem()));
   			}
   				
   		}
   			
   		if(isSpeedEnable){
   			int speed = speedCombo.getIndex(speedCombo.getSelectedItem());
   			if(type == 1 && (id == 4 || id == 6 || id == 7 || id == 28 || id == 30)){
    			// With exactly 7 speed entries the combo index is used as is; otherwise entry 0
    			// holds an extra time entry and the index is shifted down by one.
    			effect.setEmphasisSpeed(speedCount == 7 ? speed : speed - 1);
    			if(speedCount > 7){
    				// Entry 0 is read as a number followed by a space and sets the end time to
    				// begin plus that number. Example: "2.5 ..." with begin 1.0 gives end 3.5. A
    				// first token that is not a number throws NumberFormatException.
    				if(speed == 0){
    					String text = (String)speedCombo.getSelectedItem();
    					int tInt = text.indexOf(" ");
    					if(tInt != -1){
    						float timeTmp = Float.parseFloat(text.substring(0,tInt));
    						effect.setTime( effect.getBeginTime(),effect.getBeginTime() + timeTmp);
    					}
    				}
    			}
    		}else{
    				
    				// Same rule as for emphasis, with 5 as the plain count of speed entries.
    				effect.setSpeed(speedCount ==5 ? speed :speed - 1);
    				if(speedCount > 5){
    					if(speed == 0){
    						String text = (String)speedCombo.getSelectedItem();
    						int tInt = text.indexOf(" ");
    						if(tInt != -1){
    							float timeTmp = Float.parseFloat(text.substring(0,tInt));
    							effect.setTime( effect.getBeginTime(),effect.getBeginTime() + timeTmp);
    						}
    					}
    				}
   			}
   		}
   			
   		// Only when flag is set is the effect added to the scheme; the mediator is told about it
   		// either way.
   		if(flag){
   			item.addEffect( so.getObjectID(), effect);
   		}
   		effects.add(effect);
   		mediator.addEffects(model.getDocument(), effects, true, false);
   		mediator.refreshObjects(sos);
   	}
   	
   	/**
   	 * Maps the start combo index to tooltip text; any other index gives an empty string.
   	 */
   	private String getStartTip(int i){
   		switch(i){
   		case 0:
   			return ActionCommands.startNames[0];
   		case 1:
   			return "与上一动画同时";
   		case 2:
   			return "上一动画之后";
   		}
   		return "";
   	}
   	
   	
   	public void addAnimationPath(ISolidObject path) {
		
   		// The path list is created on first use and set back to null by clearTempAnimationPaths,
   		// so getAnimationPaths can return null.
   		if(aniPath == null)
   			aniPath = new Vector();
   		aniPath.add(path);
   	}
   	

   	public Vector getAnimationPaths() {
   		return aniPath;
   	}
   	
   	
   	public void clearTempAnimationPaths() {
   		if( aniPath != null) {
   			aniPath.clear();
   			aniPath = null;
   		}
   	}
 

   /**
    * Builds the four effect menus from the configured type names, or from the first five built-in
    * names when no configuration is returned.
    */
   private void initMenuItem(){
	   
		//默认的进入、退出、强调、路径
		int i=0,j=0,k=0;
				   
		String[] type = null;
		type = PlaySettings.getEnterTypes();
		enter = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.enterNames.length;
			   
			// each configured name is looked up among the known names; unknown names are skipped
			for (int t = 0;t < i; t++){
				// Configured names are matched ignoring case; when nothing matches, k ends at j
				// and the name is skipped. Each entry keeps its index in the full name list, so
				// the icon and effect id stay in step.
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.enterNames[k]))
						break;
				}
				if(k < j)
					enter.add(new Object[]{ImageLoader.getIcon(enterIconConst[k]), ActionCommands.enterNames[k], Integer.valueOf(k)});
			}	   
		}else{   
			enter.add(new Object[]{ImageLoader.getIcon(1721), ActionCommands.enterNames[0], Integer.valueOf(0)});
			enter.add(new Object[]{ImageLoader.getIcon(1722), ActionCommands.enterNames[1], Integer.valueOf(1)});
				   
			enter.add(new Object[]{ImageLoader.getIcon(1723), ActionCommands.enterNames[2], Integer.valueOf(2)});
			enter.add(new Object[]{ImageLoader.getIcon(1724), ActionCommands.enterNames[3], Integer.valueOf(3)});
			enter.add(new Object[]{ImageLoader.getIcon(1725), ActionCommands.enterNames[4], Integer.valueOf(4)});
		}

		
		type = PlaySettings.getEmphasisTypes();
		stress = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.emphasisNames.length;
			   
			for (int t = 0;t < i; t++){
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.emphasisNames[k]))
						break;
				}
				if(k < j)
					stress.add(new Object[]{ImageLoader.getIcon(stressIconConst[k]), ActionCommands.emphasisNames[k],Integer.valueOf(k)});
			}	   
		}else{   
			stress.add(new Object[]{ImageLoader.getIcon(1773), ActionCommands.emphasisNames[0], Integer.valueOf(0)});
			stress.add(new Object[]{ImageLoader.getIcon(1774), ActionCommands.emphasisNames[1], Integer.valueOf(1)});
				   
			stress.add(new Object[]{ImageLoader.getIcon(1775), ActionCommands.emphasisNames[2], Integer.valueOf(2)});
			stress.add(new Object[]{ImageLoader.getIcon(1776), ActionCommands.emphasisNames[3], Integer.valueOf(3)});
			stress.add(new Object[]{ImageLoader.getIcon(1777), ActionCommands.emphasisNames[4], Integer.valueOf(4)});
		}

		
		type = PlaySettings.getExitTypes();
		exit = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.exitNames.length;
			   
			for (int t = 0;t < i; t++){
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.exitNames[k]))
						break;
				}
				if(k < j)
					exit.add(new Object[]{ImageLoader.getIcon(exitIconConst[k]), ActionCommands.exitNames[k],Integer.valueOf(k)});
			}	   
		}else{   
			exit.add(new Object[]{ImageLoader.getIcon(1804), ActionCommands.exitNames[0], Integer.valueOf(0)});
			exit.add(new Object[]{ImageLoader.getIcon(1805), ActionCommands.exitNames[1], Integer.valueOf(1)});
				   
			exit.add(new Object[]{ImageLoader.getIcon(1806), ActionCommands.exitNames[2], Integer.valueOf(2)});
			exit.add(new Object[]{ImageLoader.getIcon(1807), ActionCommands.exitNames[3], Integer.valueOf(3)});
			exit.add(new Object[]{ImageLoader.getIcon(1808), ActionCommands.exitNames[4], Integer.valueOf(4)});
		}

		type = PlaySettings.getPathTypes();
		path = new Vector();
		if(type != null){
			i = type.length;
			j = ActionCommands.pathNames.length;
			   
			for (int t = 0;t < i; t++){
				for(k = 0;k < j; k++){
					if (type[t] != null && type[t].equalsIgnoreCase(ActionCommands.pathNames[k]))
						break;
				}
				if(k < j)
					path.add(new Object[]{ImageLoader.getIcon(pathIconConst[k]), ActionCommands.pathNames[k], Integer.valueOf(k)});
			}	   
		}else{   
			path.add(new Object[]{ImageLoader.getIcon(1856), ActionCommands.pathNames[0], Integer.valueOf(0)});
			path.add(new Object[]{ImageLoader.getIcon(1857), ActionCommands.pathNames[1], Integer.valueOf(1)});
			path.add(new Object[]{ImageLoader.getIcon(1858), ActionCommands.pathNames[2], Integer.valueOf(2)});
			path.add(new Object[]{ImageLoader.getIcon(1859), ActionCommands.pathNames[3], Integer.valueOf(3)});
			path.add(new Object[]{ImageLoader.getIcon(1860), ActionCommands.pathNames[4], Integer.valueOf(4)});
		}

		enterMenu = new EMenu(ActionCommands.menuNames[0], ImageLoader.getIcon(1707), 'E');
		setIconText(enter, enterMenu);
		enterMenu.addSeparator();
		// The "other" item gets the count of listed entries as its id, one past the ids 0 to
		// size-1 given to the listed items.
		enterOtherItem = EMenuItem.create(ActionCommands.otherNames[0], 'M', enter.size(), this);
		enterMenu.add(enterOtherItem);
			   
		stressMenu = new EMenu(ActionCommands.menuNames[1], ImageLoader.getIcon(1708), 'M');
		setIconText(stress, stressMenu);
		stressMenu.addSeparator();
		stressOtherItem = EMenuItem.create(ActionCommands.otherNames[0], 'M', stress.size(), this);
		stressMenu.add(stressOtherItem);

		exitMenu = new EMenu(ActionCommands.menuNames[2], ImageLoader.getIcon(1711), 'X');
		setIconText(exit, exitMenu);
		exitMenu.addSeparator();
		exitOtherItem = EMenuItem.create(ActionCommands.otherNames[0], 'M', exit.size(), this);
		exitMenu.add(exitOtherItem);
		
		pathMenu = new EMenu(ActionCommands.menuNames[3], ImageLoader.getIcon(1706), 'P');
		setIconText(path, pathMenu);
		pathMenu.addSeparator();
			
		customMenu = new EMenu(ActionCommands.otherNames[1], ImageLoader.getIcon(1921), 'D');
		lineItem = EMenuItem.create(ActionCommands.customPathNames[0], 'L', 0, this);
		lineItem.setIcon(ImageLoader.getIcon(1463));
		customMenu.add(lineItem);
		
		curveItem = EMenuItem.create(ActionCommands.customPathNames[1], 'C', 1, this);
		curveItem.setIcon(ImageLoader.getIcon(1466));
		customMenu.add(curveItem);
		
		freeItem = EMenuItem.create(ActionCommands.customPathNames[2], 'F', 2, this);
		freeItem.setIcon(ImageLoader.getIcon(1467));
		customMenu.add(freeItem);
		
		freecurveItem = EMenuItem.create(ActionCommands.customPathNames[3], 'S', 3, this);
		freecurveItem.setIcon(ImageLoader.getIcon(1468));
		customMenu.add(freecurveItem);
		
		pathMenu.add(customMenu);
		
		// path.size() + 1 keeps this id clear of the listed path ids and of the custom path
		// submenu.
		pathOtherItem = EMenuItem.create(ActionCommands.otherNames[2], 'M', path.size() + 1, this);
		pathMenu.add(pathOtherItem);
			   
	}
	
	//添加菜单
private void setIconText(Vector iconText, EMenu menu){
		
		ImageIcon img = null;
		String text = "";
		Number index = null;
		
		int k = iconText.size();
		Object[] obj;
		Object b;
		for(int i = 0;i < k; i++){
			obj = (Object[])iconText.get(i);
				b =  obj[0];
				if(b instanceof ImageIcon)
					img = (ImageIcon)obj[0];
				
				b = obj[1];
				if(b instanceof String)
					text = (String)obj[1];
				
				createMenuItem(menu, i + 1, img, text);
		}
	}
	
private void createMenuItem(EMenu pMenu, int itemId, ImageIcon img, String text){
		
		// The mnemonic is the item number as a digit, so it only works for items 1 to 9; the
		// command id is zero-based.
		EMenuItem menuitem = EMenuItem.create(String.valueOf(itemId).concat(". ").concat(text), (char)(itemId + '0'), itemId - 1, this);
		menuitem.setIcon(img);
		pMenu.add(menuitem, itemId - 1);
}
	
	private void initIcon() {
		mouseIcon = ImageLoader.getIcon(1705);
		timeIcon = ImageLoader.getIcon(1712);
		
		// Rows of icons used elsewhere by index; the null slots keep positions aligned with their
		// combo entries.
		ImageIcon img[][] = new ImageIcon[7][];
		
		img[0] = new ImageIcon[]{
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1716),
				ImageLoader.getIcon(1717),
				ImageLoader.getIcon(1718),
				ImageLoader.getIcon(1719),
				ImageLoader.getIcon(1720)
		};
		
		img[1] = new ImageIcon[]{
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1716),
		};
		
		img[2] = new ImageIcon[]{
				null,
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1716),
		};
		
		img[3] = new ImageIcon[]{
				null,
				null,
				ImageLoader.getIcon(551),
				ImageLoader.getIcon(1922),
		};
		img[4] = new ImageIcon[]{
				ImageLoader.getIcon(182),
				ImageLoader.getIcon(211),
				ImageLoader.getIcon(221),
		};
		img[5] = new ImageIcon[]{
				ImageLoader.getIcon(1716),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1713),
				ImageLoader.getIcon(1720),
				ImageLoader.getIcon(1719),
				ImageLoader.getIcon(1718),
				ImageLoader.getIcon(1717),
		};
		img[6] = new ImageIcon[]{
				ImageLoader.getIcon(1716),
				ImageLoader.getIcon(1715),
				ImageLoader.getIcon(1714),
				ImageLoader.getIcon(1713),
		};
		menuIcon = img;
		
		
		// Icon ids are indexed by effect id and must keep the same length and order as the
		// matching name lists in ActionCommands.
		enterIconConst = new int[]{
				1721, 1722, 1723, 1724, 1725, 1726, 1727, 1728, 1729, 1730,
				1731, 1732, 1733, 1734, 1735, 1736, 1737, 1738, 1739, 1740,
				1741, 1742, 1743, 1744, 1745, 1746, 1747, 1748, 1749, 1750,
				1751, 1752, 1753, 1754, 1755, 1756, 1757, 1758, 1759, 1760,
				1761, 1762, 1763, 1764, 1765, 1766, 1767, 1768, 1769, 1770,
				1771, 1772
		};
		stressIconConst = new int[]{
				1773, 1774, 1775, 1776, 1777, 1778, 1779, 1780, 1781, 1782,
				1783, 1784, 1785, 1786, 1787, 1788, 1789, 1790, 1791, 1792,
				1793, 1794, 1795, 1796, 1797, 1798, 1799, 1800, 1801, 1802, 1803
		};
		exitIconConst = new int[]{
				1804, 1805, 1806, 1807, 1808, 1809, 1810, 1811, 1812, 1813,
				1814, 1815, 1816, 1817, 1818, 1819, 1820, 1821, 1822, 1823,
				1824, 1825, 1826, 1827, 1828, 1829, 1830, 1831, 1832, 1833,
				1834, 1835, 1836, 1837, 1838, 1839, 1840, 1841, 1842, 1843,
				1844, 1845, 1846, 1847, 1848, 1849, 1850, 1851, 1852, 1853,
				1854, 1855
		};
		pathIconConst = new int[]{
				1856, 1857, 1858, 1859, 1860, 1861, 1862, 1863, 1864, 1865,
				1866, 1867, 1868, 1869, 1870, 1871, 1872, 1873, 1874, 1875,
				1876, 1877, 1878, 1879, 1880, 1881, 1882, 1883, 1884, 1885,
				1886, 1887, 1888, 1889, 1890, 1891, 1892, 1893, 1894, 1895,
				1896, 1897, 1898, 1899, 1900, 1901, 1902, 1903, 1904, 1905,
				1906, 1907, 1908, 1909, 1910, 1911, 1912, 1913, 1914, 1915,
				1916, 1917, 1918, 1919, 1921
		};
		mediaIconConst = new int[]{
				1584, 1582, 1587
		};
	}
	
	/**
	 * Before initIcon runs, the tables are null and every type from 0 to 4 throws; an unknown type
	 * returns null, and an id out of range throws.
	 */
	public static ImageIcon getImageIcon(int type, int id){
		int index = -1;
		switch(type){
		case 0:
			index = enterIconConst[id];
			break;
		case 1:
			index = stressIconConst[id];
			break;
		case 2:
			index = exitIconConst[id];
			break;
		case 3:
			index =  pathIconConst[id];
			break;
		case 4:
			index =  mediaIconConst[id];
			break;
		}
		return index != -1 ? ImageLoader.getIcon(index) : null;
	}
	
	@Override
	public void doLayout() {
		checkLayout(getWidth(),true);
	}
}
