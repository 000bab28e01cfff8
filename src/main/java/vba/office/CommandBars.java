/*
 * Presents the application's command bars to macro code as one collection backed by an
 * ItemManager. Three methods cast that manager to MenuBarController, so it must be of that type.
 * Many public members are thin wrappers that pass the name of a matching Impl method, its
 * parameter types and its boxed arguments to the inherited invoke, and the Impl method does the
 * work. Counting and numeric lookup lay names out as a fixed table, then a type-specific special
 * table, then the manager's custom bar names; getAppType values 0 and 1 pick the tables, and type
 * 2 uses the manager's own count and positions. Name lookup asks the manager first and falls back
 * to the specialBars whitelist. The class also hands out sequential ids from three counters
 * starting at 0x7F00, keeps custom task panes by trimmed name, and bridges idMso strings and
 * ribbon objects to the application.
 */
package vba.office;

import emo.system.ErrorLog;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.command.Entry;
import app.api.frame.ItemManager;
import app.control.MenuBarController;
import vba.office.event.CommandBarListener;
import vba.office.ribbon.RibbonControl;
import vba.office.ribbon.RibbonFactory;
import vba.office.ribbon.RibbonTab;
import vba.office.ribbon.RibbonUI;

/**
 *  功能：  CommandBars集合对象类 <br>
 *  说明：  CommandBars 集合表示应用程序中的所有命令栏。 <br>
 */
public class CommandBars extends OfficeBaseImpl
{
    private static final short clsid = 10017;
    
    /**命令栏集合对象引用*/
    private ItemManager mbars;
    
    /**
     *  CommandBars 当前正被自定义的命令栏控件集的引用
     */
    public CommandBarControl actionControl;
    
    /** 功能区工厂，首次使用时创建 */
    private RibbonFactory ribbonFactory;
    
    /**
     *  功能： excel 内置命令栏数据 <br>
     *  说明：  <br>
     */
    private String[] excelBars = {"Menu Bar", "Chart Menu Bar", "Standard", "Formatting", "PivotTable", "Chart",
            "Reviewing", "Forms", "Stop Recording", "External Data", "Formula Auditing", "Full Screen",
            "Circular Reference", "Visual Basic", "Web", "Control Toolbox", "Exit Design Mode", "Refresh",
            "Watch Window", "PivotTable Field List", "Borders", "Protection", "Text To Speech", "List",
            "Compare Side by Side", "Drawing", "PivotChart Menu", "Workbook tabs", "Cell", "Column", "Row", "Cell",
            "Column", "Row", "Ply", "XLM Cell", "Document", "Desktop", "Nondefault Drag and Drop", "AutoFill", "Button",
            "Dialog", "Series", "Plot Area", "Floor and Walls", "Trendline", "Chart", "Format Data Series",
            "Format Axis", "Format Legend Entry", "Formula Bar", "PivotTable Context Menu", "Query", "Query Layout",
            "AutoCalculate", "Object/Plot", "Title Bar (Charting)", "Layout", "Pivot Chart Popup",
            "Phonetic Information", "Auto Sum", "Paste Special Dropdown", "Find Format", "Replace Format",
            "List Range Popup", "List Range Layout Popup", "XML Range Popup", "List Range Layout Popup", "WordArt",
            "Picture", "Shadow Settings", "3-D Settings", "Drawing Canvas", "Organization Chart", "Diagram",
            "Ink Drawing and Writing", "Ink Annotations", "Borders", "Borders", "Draw Border", "Chart Type", "Pattern",
            "Font Color", "Fill Color", "Line Color", "Drawing and Writing Pens", "Annotation Pens",
            "Drawing and Writing Pens", "Annotation Pens", "Order", "Nudge", "Align or Distribute", "Rotate or Flip",
            "Lines", "Connectors", "AutoShapes", "Callouts", "Flowchart", "Block Arrows", "Stars & Banners",
            "Basic Shapes", "Insert Shape", "Shapes", "Inactive Chart", "Excel Control", "Curve", "Curve Node",
            "Curve Segment", "Pictures Context Menu", "OLE Object", "ActiveX Control", "WordArt Context Menu",
            "Rotate Mode", "Connector", "Script Anchor Popup", "Canvas Popup", "Organization Chart Popup", "Diagram",
            "Select", "Layout", "iSignature", "\u7b26\u53f7\u680f", "Task Pane", "Add Command", "Built-in Menus",
            "Clipboard", "Envelope", "Online Meeting"};
    
    /**
     *  功能： word 内置命令栏的数据 <br>
     *  说明：<br>
     */
    private String[] wordBars  = {"Standard", "Formatting", "Tables and Borders", "Database", "Drawing", "Forms",
            "Full Screen", "Edit Picture", "Visual Basic", "Stop Recording", "Mail Merge", "Master Document",
            "Microsoft", "Header and Footer", "Outlining", "Print Preview", "Word for Macintosh 5.0", "Read Mail",
            "Send Mail", "Extended Formatting", "AutoText", "WordArt", "3-D Settings", "Shadow Settings", "Picture",
            "Drawing Canvas", "Organization Chart", "Diagram", "Reviewing", "Exit Design Mode", "Control Toolbox",
            "Text Box", "Outlook Read Mail", "Outlook Send Mail", "Function Key Display", "Web Tools", "Word Count",
            "Japanese Greetings", "Menu Bar", "Refresh", "Frames", "E-mail", "Full Screen Reading", "Document Layout",
            "Compare Side by Side", "Ink Drawing and Writing", "Ink Annotations", "Ink Comment", "Navigation",
            "Restrict Formatting and Editing", "Styles", "XML Structure", "Reveal Formatting", "Apply Styles", "Web",
            "&Legacy Keyboard Support", "Task Pane"};
    
    /**
     *  功能： 一些自定义命令栏名称 <br>
     *  说明：会在 word 的命令栏集合和 excel 的命令栏集合里面出现<br>
     */
    private String[] specialBars = {"Draft", "Approve", "Template",
            "SOAESeal\u7535\u5b50\u5370\u7ae0\u5de5\u5177\u680f", "Track Changes", "Clipboard", "Standard",
            "Formatting", "Tables and Borders", "Database", "Drawing", "Forms", "Full Screen", "Edit Picture",
            "Visual Basic", "Stop Recording", "Mail Merge", "Master Document", "Microsoft", "Header and Footer",
            "Outlining", "Print Preview", "Word for Macintosh 5.0", "Read Mail", "Send Mail", "Extended Formatting",
            "AutoText", "Web", "WordArt", "3-D Settings", "Shadow Settings", "Picture", "Drawing Canvas",
            "Organization Chart", "Diagram", "Reviewing", "AutoSummarize", "Exit Design Mode", "Control Toolbox",
            "Text Box", "Outlook Read Mail", "Outlook Send Mail", "Function Key Display", "Web Tools", "Word Count",
            "Japanese Greetings", "Menu Bar", "Refresh", "Frames", "E-mail", "Full Screen Reading", "Reading Layout",
            "Document Layout", "Compare Side by Side", "Ink Drawing and Writing", "Ink Annotations", "Ink Comment",
            "Navigation", "Task Pane", "Chinese Translation", "Drop Caps", "Endnotes", "Fields", "Display Fields",
            "Field Display List Numbers", "Form Fields", "Footnotes", "Frames", "Headings", "Linked Headings",
            "Script Anchor Popup", "Lists", "Inline Picture", "Inline Canvas", "Horizontal Line Popup", "Tables",
            "Table Cells", "Table Headings", "Table Lists", "Table Pictures", "Table Text", "Whole Table",
            "Linked Table", "Text", "Linked Text", "Font Popup", "Font Paragraph",
            "Format Inspector Popup in Normal Mode", "Format Inspector Popup in Compare Mode", "Spelling", "Grammar",
            "Grammar (2)", "Format consistency", "Background Proofing Status Bar", "Frame Properties",
            "Hyperlink Context Menu", "AutoSignature Popup", "Field AutoText", "Document Map", "Shapes", "Curve",
            "Curve Node", "Curve Segment", "Floating Picture", "Canvas Popup", "OLE Object", "ActiveX Control",
            "WordArt Context Menu", "Rotate Mode", "Comment", "Organization Chart Popup", "Connector",
            "Track Changes Indicator", "Address Block Popup", "Greeting Line Popup", "Inline ActiveX Control",
            "XML Structure Node Popup", "XML Error Options", "AutoShapes", "Callouts", "Flowchart", "Block Arrows",
            "Stars & Banners", "Lines", "Basic Shapes", "Connectors", "Fill Color", "Insert Shape", "Line Color",
            "Drawing and Writing Pens", "Annotation Pens", "Align or Distribute", "Rotate or Flip", "Order", "Nudge",
            "Borders", "Font Color", "Shading Color", "Cell Alignment", "Text Wrapping", "Envelope", "System",
            "Online Meeting", "Restrict Formatting and Editing", "Styles", "XML Structure", "Reveal Formatting",
            "Apply Styles", "Web", "&Legacy Keyboard Support", "Task Pane", "Worksheet Menu Bar", "Chart Menu Bar",
            "PivotTable", "Chart", "External Data", "Formula Auditing", "Circular Reference", "Watch Window",
            "PivotTable Field List", "Protection", "Text To Speech", "List", "PivotChart Menu", "Workbook tabs", "Cell",
            "Column", "Row", "Cell", "Ply", "XLM Cell", "Document", "Desktop", "Nondefault Drag and Drop", "AutoFill",
            "Button", "Dialog", "Series", "Plot Area", "Floor and Walls", "Trendline", "Format Data Series",
            "Format Axis", "Format Legend Entry", "Formula Bar", "PivotTable Context Menu", "Query", "Query Layout",
            "AutoCalculate", "Object/Plot", "Title Bar (Charting)", "Layout", "Pivot Chart Popup",
            "Phonetic Information", "Auto Sum", "Paste Special Dropdown", "Find Format", "Replace Format",
            "List Range Popup", "List Range Layout Popup", "XML Range Popup", "List Range Layout Popup", "WordArt",
            "Picture", "Shadow Settings", "3-D Settings", "Drawing Canvas", "Borders", "Draw Border", "Chart Type",
            "Pattern", "Align or Distribute", "Basic Shapes", "Insert Shape", "Inactive Chart", "Excel Control",
            "Curve", "Curve Node", "Curve Segment", "Pictures Context Menu", "OLE Object", "ActiveX Control",
            "WordArt Context Menu", "Rotate Mode", "Canvas Popup", "Organization Chart Popup", "Select", "Layout",
            "iSignature", "\u7b26\u53f7\u680f", "Task Pane", "Add Command", "Built-in Menus", "Clipboard", "Envelope",
            "Online Meeting"};
    
    /**
     * 功能：word 自定义的命令栏名称 <br>
     * 说明：<br>
     */
    private String[] specialBarsForWord = {"Draft", "Approve", "Template",
            "SOAESeal\u7535\u5b50\u5370\u7ae0\u5de5\u5177\u680f", "Track Changes", "Clipboard", "Standard",
            "Formatting", "Tables and Borders", "Database", "Drawing", "Forms", "Full Screen", "Edit Picture",
            "Visual Basic", "Stop Recording", "Mail Merge", "Master Document", "Microsoft", "Header and Footer",
            "Outlining", "Print Preview", "Word for Macintosh 5.0", "Read Mail", "Send Mail", "Extended Formatting",
            "AutoText", "Web", "WordArt", "3-D Settings", "Shadow Settings", "Picture", "Drawing Canvas",
            "Organization Chart", "Diagram", "Reviewing", "AutoSummarize", "Exit Design Mode", "Control Toolbox",
            "Text Box", "Outlook Read Mail", "Outlook Send Mail", "Function Key Display", "Web Tools", "Word Count",
            "Japanese Greetings", "Menu Bar", "Refresh", "Frames", "E-mail", "Full Screen Reading", "Reading Layout",
            "Document Layout", "Compare Side by Side", "Ink Drawing and Writing", "Ink Annotations", "Ink Comment",
            "Navigation", "Task Pane", "Chinese Translation", "Drop Caps", "Endnotes", "Fields", "Display Fields",
            "Field Display List Numbers", "Form Fields", "Footnotes", "Frames", "Headings", "Linked Headings",
            "Script Anchor Popup", "Lists", "Inline Picture", "Inline Canvas", "Horizontal Line Popup", "Tables",
            "Table Cells", "Table Headings", "Table Lists", "Table Pictures", "Table Text", "Whole Table",
            "Linked Table", "Text", "Linked Text", "Font Popup", "Font Paragraph",
            "Format Inspector Popup in Normal Mode", "Format Inspector Popup in Compare Mode", "Spelling", "Grammar",
            "Grammar (2)", "Format consistency", "Background Proofing Status Bar", "Frame Properties",
            "Hyperlink Context Menu", "AutoSignature Popup", "Field AutoText", "Document Map", "Shapes", "Curve",
            "Curve Node", "Curve Segment", "Floating Picture", "Canvas Popup", "OLE Object", "ActiveX Control",
            "WordArt Context Menu", "Rotate Mode", "Comment", "Organization Chart Popup", "Connector",
            "Track Changes Indicator", "Address Block Popup", "Greeting Line Popup", "Inline ActiveX Control",
            "XML Structure Node Popup", "XML Error Options", "AutoShapes", "Callouts", "Flowchart", "Block Arrows",
            "Stars & Banners", "Lines", "Basic Shapes", "Connectors", "Fill Color", "Insert Shape", "Line Color",
            "Drawing and Writing Pens", "Annotation Pens", "Align or Distribute", "Rotate or Flip", "Order", "Nudge",
            "Borders", "Font Color", "Shading Color", "Cell Alignment", "Text Wrapping", "Envelope", "System",
            "Online Meeting", "Restrict Formatting and Editing", "Styles", "XML Structure", "Reveal Formatting",
            "Apply Styles", "Web", "&Legacy Keyboard Support", "Task Pane"};
    
    /**
     *  功能： excel 自定义命令栏名称 <br>
     */
    private String[] specialBarsForExcel = {"Draft", "Approve", "Template",
            "SOAESeal\u7535\u5b50\u5370\u7ae0\u5de5\u5177\u680f", "Worksheet Menu Bar", "Chart Menu Bar", "PivotTable",
            "Chart", "External Data", "Formula Auditing", "Circular Reference", "Watch Window", "PivotTable Field List",
            "Protection", "Text To Speech", "List", "PivotChart Menu", "Workbook tabs", "Cell", "Column", "Row", "Cell",
            "Ply", "XLM Cell", "Document", "Desktop", "Nondefault Drag and Drop", "AutoFill", "Button", "Dialog",
            "Series", "Plot Area", "Floor and Walls", "Trendline", "Format Data Series", "Format Axis",
            "Format Legend Entry", "Formula Bar", "PivotTable Context Menu", "Query", "Query Layout", "AutoCalculate",
            "Object/Plot", "Title Bar (Charting)", "Layout", "Pivot Chart Popup", "Phonetic Information", "Auto Sum",
            "Paste Special Dropdown", "Find Format", "Replace Format", "List Range Popup", "List Range Layout Popup",
            "XML Range Popup", "List Range Layout Popup", "WordArt", "Picture", "Shadow Settings", "3-D Settings",
            "Drawing Canvas", "Borders", "Draw Border", "Chart Type", "Pattern", "Align or Distribute", "Basic Shapes",
            "Insert Shape", "Inactive Chart", "Excel Control", "Curve", "Curve Node", "Curve Segment",
            "Pictures Context Menu", "OLE Object", "ActiveX Control", "WordArt Context Menu", "Rotate Mode",
            "Canvas Popup", "Organization Chart Popup", "Select", "Layout", "iSignature", "\u7b26\u53f7\u680f",
            "Task Pane", "Add Command", "Built-in Menus", "Clipboard", "Envelope", "Online Meeting"};
    
    /**
     *  Map 里面的对象是 CustomTaskPane 对象，以自定义窗格名称为键 <br>
     */
    private HashMap customTaskPanes = new HashMap();
    
    /**
     *  功能： 自定义函数 action id <br>
     */
    private int actionID = 0x7F00;
    
    /**
     *  功能： 自定义图标可用ID起始值 <br>
     */
    private int iconID = 0x7F00;
    
    /**
     *  功能： 自定义菜单可用ID起始值 <br>
     */    
    private int menuID = 0x7F00;
    
    /**
     *  CommandBars构造方法
     *  初始化命令栏集合对象
     */
    public CommandBars(Object app, ItemManager mbars)
    {
        // The application object is passed to the superclass twice. mbars is kept as given, and
        // getCount, name listing and custom-name generation cast it to MenuBarController, so it
        // must be non-null and of that type.
        super(app, app);
        this.mbars = mbars;
    }
    
    /**
     *  获取CommandBarControl实例
     */
    public CommandBarControl getActionControl()
    {
        // This is the wrapper shape shared by the public accessors: the Impl method is named by
        // string and reached through invoke with null parameter types and arguments, and the
        // returned object is cast back to the declared type.
        return (CommandBarControl)invoke(this, "getActionControlImpl",
                                             null, null);
    }
    
    public CommandBarControl getActionControlImpl()
    {
        writeLog("CommandBars::getActionControl");
        // Returns the public actionControl field as it stands; no method in this class assigns it,
        // so its value depends on code that writes the field directly.
        return this.actionControl;
    }
    
    /**
     * 功能 返回当前主菜单栏的引用 <br>
     */
    public CommandBar getActiveMenuBar()
    {
        return (CommandBar)invoke(this, "getActiveMenuBarImpl",
                                             null, null);
    }
    
    public CommandBar getActiveMenuBarImpl()
    {
        writeLog("CommandBars::getActiveMenuBar");
        // Goes back through getItem with the lowercase name "menu bar", so the full getItemImpl
        // path applies. The manager is asked for that title first; if it has none, specialBars,
        // which holds "Menu Bar", matches case-insensitively and a name-only CommandBar is
        // returned.
        return getItem("menu bar");
    }
    
    /**
     *  功能：  指定命令栏在显示全部菜单和个性化菜单之间切换 <br>
     *  参数： Value 若True，则该命令栏将显示常用命令。<br>
     *             若False，则将显示所有命令。 [show only frequently-used commands]  [自适应菜单]
     */
    public boolean isAdaptiveMenus()
    {
        // The object returned by invoke is cast to Boolean and unboxed, so invoke must hand back
        // the Impl result as a boxed Boolean for this call to succeed.
        return ((Boolean)invoke(this, "isAdaptiveMenusImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isAdaptiveMenusImpl()
    {
        writeLog("CommandBars::isAdaptiveMenus");
        // Adaptive menus are read from and written to the ItemManager, so this pair reflects the
        // manager's state rather than a value held here.
        return this.mbars.isAdaptiveMenus();
    }
    
    /**
     *  功能：     
     *  说明：  设置 true 时，仅在菜单上显示最近请求的命令
     *  参数：  
     */
    public void   setAdaptiveMenus ( boolean value )
    {
        // The argument is boxed with Boolean.valueOf, and the parameter type is given as
        // boolean.class so the Class array matches the primitive signature of
        // setAdaptiveMenusImpl.
        invoke(this, "setAdaptiveMenusImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setAdaptiveMenusImpl ( boolean value )
    {
        writeLog("CommandBars::setAdaptiveMenus("+value+")");
        this.mbars.setAdaptiveMenus(value);
    }
    
    /**
     *  功能： 返回命令栏中的 CommandBar 对象的个数<br>
     */
    public int getCount()
    {
        return ((Integer)invoke(this, "getCountImpl", 
                                    null, null)).intValue();
    }
    
    public int getCountImpl()
    {
        writeLog("CommandBars::getCount");
        int count = 0;
        // getAppType selects the layout. Types 0 and 1 count two fixed name tables plus the
        // manager's custom bars, type 2 uses the manager's own item count, and any other value
        // leaves count at 0.
        int type = getAppType();
        int custom_count = ((MenuBarController)mbars).countItems();
        if (type == 0) {
            // For example, with three custom bars the type 0 total is excelBars.length plus
            // specialBarsForExcel.length plus 3. getAllBarsName sizes its array from this exact
            // sum, and getItemImpl uses it as the upper bound for numeric indexes.
            count = excelBars.length + specialBarsForExcel.length + custom_count;
        } else if (type == 1) {
            //  word 里面包含 自定义的命令栏
            count = wordBars.length + specialBarsForWord.length + custom_count;
        } else if (type == 2) {
            count = this.mbars.getItemCount();
        }
        return count;
    }
    
    /**
     *  功能： 获取是否禁用“询问问题”下拉框的值 <br>
     *  参数： Value 若 True，则“询问问题”下拉框将不显示在应用程序窗口的右上角  [Ask A Question]<br>
     */
    public boolean isDisableAskAQuestionDropdown()
    {
        return ((Boolean)invoke(this, "isDisableAskAQuestionDropdownImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isDisableAskAQuestionDropdownImpl()
    {
        writeLog("CommandBars::isDisableAskAQuestionDropdown");
        return false;
    }
    
    /**
     *  设置禁用 ”询问问题“ 下拉框 
     */
    public void   setDisableAskAQuestionDropdown ( boolean value )
    {
        invoke(this, "setDisableAskAQuestionDropdownImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setDisableAskAQuestionDropdownImpl ( boolean value )
    {
        writeLog("CommandBars::setDisableAskAQuestionDropdown("+value+")");
    }
    
    /**
     *  功能：  获取禁用或启用自定义命令栏的值  [Disable Customization] <br>
     *  
     */
    public boolean isDisableCustomize()
    {
        return ((Boolean)invoke(this, "isDisableCustomizeImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isDisableCustomizeImpl()
    {
        writeLog("CommandBars::isDisableCustomize");
        return false;
    }
    
    /**
     *  功能： 设置禁用或启用自定义命令栏  [Disable Customization]<br>
     */
    public void   setDisableCustomize ( boolean value )
    {
        invoke(this, "setDisableCustomizeImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setDisableCustomizeImpl ( boolean value )
    {
        writeLog("CommandBars::setDisableCustomize("+value+")");
    }
    
    /**
     *  功能：  获取在自定义命令栏时控制命令的文字显示为默认字体的值  [Display fonts in their format] <br>
     */
    public boolean isDisplayFonts()
    {
        return ((Boolean)invoke(this, "isDisplayFontsImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isDisplayFontsImpl()
    {
        writeLog("CommandBars::isDisplayFonts");
        return false;
    }
    
    /**
     *  功能： 设置在自定义命令栏时控制命令的文字显示为默认字体 [Display fonts in their format] <br>
     */
    public void   setDisplayFonts ( boolean value )
    {
        invoke(this, "setDisplayFontsImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setDisplayFontsImpl( boolean value )
    {
        writeLog("CommandBars::setDisplayFonts("+value+")");
    }
    
    /**
     *  功能： 获取控制命令栏和控件的工具提示是否显示快捷键的值 [Show shortcut keys in ScreenTips]  <br>
     */
    public boolean isDisplayKeysInTooltips()
    {
        return ((Boolean)invoke(this, "isDisplayKeysInTooltipsImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isDisplayKeysInTooltipsImpl()
    {
        writeLog("CommandBars::isDisplayKeysInTooltips");
        return false;
    }
    
    /**
     *  功能： 设置控制命令栏和控件的工具提示是否显示快捷键 [Show shortcut keys in ScreenTips] <br>
     */
    public void   setDisplayKeysInTooltips(boolean value)
    {
        invoke(this, "setDisplayKeysInTooltipsImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setDisplayKeysInTooltipsImpl(boolean value)
    {
        writeLog("CommandBars::setDisplayKeysInTooltips("+value+")");
    }
    
    /**
     *  功能：  获取显示或隐藏所有屏幕工具提示(ScreenTip)的值 <br>
     */
    public boolean isDisplayTooltips()
    {
        return ((Boolean)invoke(this, "isDisplayTooltipsImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isDisplayTooltipsImpl()
    {
        writeLog("CommandBars::isDisplayTooltips");
        return false;
    }
    
    /**
     *  功能： 指定显示或隐藏所有屏幕工具提示(ScreenTip) <br>
     */
    public void   setDisplayTooltips( boolean value )
    {
        invoke(this, "setDisplayTooltipsImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setDisplayTooltipsImpl( boolean value )
    {
        writeLog("CommandBars::setDisplayTooltips("+value+")");
    }
    
    /**
     *  功能：  获取显示或隐藏所有大按钮的值 <br>
     */
    public boolean isLargeButtons()
    {
        return ((Boolean)invoke(this, "isLargeButtonsImpl",
                                             null, null)).booleanValue();
    }
    
    public boolean isLargeButtonsImpl()
    {
        writeLog("CommandBars::isLargeButtons");
        return false;
    }
    
    /**
     *  功能： 设置显示或隐藏所有大按钮 <br>
     */
    public void   setLargeButtons  ( boolean value )
    {
        invoke(this, "setLargeButtonsImpl",
                                new Class[]{boolean.class}, 
                                new Object[]{Boolean.valueOf(value)});            
    }
    
    public void   setLargeButtonsImpl  ( boolean value )
    {
        writeLog("CommandBars::setLargeButtons("+value+")");
    }
    
    /**
     * 功能：获取 MenuAnimationStyle 属性 <br>
     * 菜单和命令栏的动画样式。<br>
     */
    public int getMenuAnimationStyle()
    {
        return ((Integer)invoke(this, "getMenuAnimationStyleImpl",
                                        null, null)).intValue();
    }
    
    public int getMenuAnimationStyleImpl()
    {
        writeLog("CommandBars::getMenuAnimationStyle");
        return 0;
    }
    
    /**
     * 功能： 设置 MenuAnimationStyle 属性 <br>
     */
    public void   setMenuAnimationStyle ( int value )
    {
        invoke(this, "setMenuAnimationStyleImpl",
                            new Class[]{int.class}, 
                            new Object[]{Integer.valueOf(value)});            
    }
    
    public void   setMenuAnimationStyleImpl ( int value )
    {
        writeLog("CommandBars::setMenuAnimationStyle(" + value + ")");
    }
    
    /**
     *  功能： 添加一个指定名称、位置或受保护状态的新 CommandBar 对象 <br>
     */
    public CommandBar add(Object name, Object position, Object menubar, Object temporary)
    {
        return (CommandBar)invoke(this, "addImpl",
                                    new Class[]{Object.class, Object.class, Object.class, Object.class},
                                    new Object[]{name, position, menubar, temporary});            
    }
    
    public CommandBar addImpl(Object name, Object position, Object menubar, Object temporary)
    {
        writeLog("CommandBars::add("+name+","+position+","+menubar+","+temporary+")");
        // Only a String name is used. Any other type, including null or an omitted optional
        // argument, becomes an empty string and so gets a generated name below.
        String cmd_name = name instanceof String ? String.valueOf(name) : "";
        // A Number position is truncated to int. Anything else becomes Integer.MAX_VALUE, which is
        // handed to createItemEntry as the index.
        int index = (position instanceof Number) ? ((Number)position).intValue() : Integer.MAX_VALUE;
        // cmd_name cannot be null here, so the trim test is the one that matters: a name of only
        // spaces counts as blank and is replaced by the next free "Custom n" name.
        if (cmd_name == null || cmd_name.trim().equals("")) {
            cmd_name = getCustomBarName();
        }
        // menubar and temporary are only logged. Only the name and index reach createItemEntry,
        // and the entry it returns backs the new CommandBar.
        Entry entry = this.mbars.createItemEntry(cmd_name, index);
        return new CommandBar(getApplication(), getApplication(), entry);
    }
    
    public CommandBar item(Object bar)
    {
        // Routes to getItemImpl, the same target as getItem, so item and getItem behave
        // identically; itemImpl2 is not reached from either.
        return(CommandBar)invoke(this, "getItemImpl",
                                 new Class[]{Object.class},
                                 new Object[]{bar});
    }
    
    /**
     *  功能： 返回单个 CommandBar 对象的引用 <br>
     */
    public CommandBar getItem(Object bar)
    {
        return(CommandBar)invoke(this, "getItemImpl",
                new Class[]{Object.class},
                new Object[]{bar});
    }
    
    /**
     *  功能： 返回单个 CommandBar 对象的引用 <br>
     */
    public CommandBar getItemImpl(Object bar)
    {
        writeLog("CommandBars::item("+bar+")");
        
        Entry entry = null;
        
        // A Number is first turned into a name or an entry, so the String branch below can serve
        // numeric and textual lookups alike. A Number that is not resolved keeps bar as a Number,
        // entry stays null, and the method returns null.
        if (bar instanceof Number) {
            // For example, with type 0, item(1) gives index 0, which becomes all_bars[0], "Menu
            // Bar", and is then looked up by name below. item(0), or an index past getCount(),
            // leaves bar as a Number.
            int index = ((Number)bar).intValue() - 1;//index 起始值为1
            int type = this.getAppType();
            int len = this.getCount();
            String[] all_bars = this.getAllBarsName();
            // The type 0 and type 1 branches differ only in the tables that getAllBarsName chose,
            // so the same 1-based position names different bars in the two types.
            if (type == 0 && all_bars != null) {
                if (index >= 0 && index < len) {
                    bar = all_bars[index];
                }
            }
            else if (type == 1 && all_bars != null) {
                if (index >= 0 && index < len) {
                    bar = all_bars[index];
                }
            }
            else if (type == 2) {
                // For type 2 the zero-based index goes straight to the manager. Because bar is
                // still a Number, it skips the String branch, and the final line wraps the entry
                // or returns null.
                entry = this.mbars.getItemAt(index);
            }
        }
        if (bar instanceof String) {
            String sztitle = (String)bar;
            
            //功能区 
            if ("ribbon".equalsIgnoreCase(sztitle) && ((AbstractApplication)getApplication()).isRibbonView()){
                return new CommandBar(getApplication(), getApplication(), (String)bar);
            }
            
            //工作表菜单栏  => 菜单栏
            if ("Worksheet Menu Bar".equalsIgnoreCase(sztitle)) {
                sztitle = "menu bar";
            }
            // The manager is asked with the possibly remapped title, so "Worksheet Menu Bar"
            // resolves to whatever entry is registered as "menu bar".
            entry = this.mbars.findItem(sztitle);
            if (entry == null) {
                //判断是否为内置命令栏名称
                boolean flag = false;
                // When the manager has no such bar, specialBars serves as a case-insensitive
                // whitelist of known names: a listed name gets a CommandBar built from the name
                // alone, and any other name yields null.
                for (int i = 0, len = this.specialBars.length; i < len; i++) {
                    if (this.specialBars[i].equalsIgnoreCase(sztitle)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // The caller's original string is passed, not sztitle, so a "Worksheet Menu
                    // Bar" request that missed in the manager keeps its full name in the returned
                    // bar.
                    return new CommandBar(getApplication(), getApplication(), (String)bar);
                } else {
                    return null;
                }
            }
        }
        // Reached with a manager entry from either branch, or with null when a Number index was
        // out of range or bar was neither a Number nor a String.
        return entry != null ? new CommandBar(getApplication(), getApplication(), entry) : null;
    }
    
    /**
     *  功能：  获取所有命令栏名称 <br>
     */
    private String[] getAllBarsName()
    {
        String[] bars = null;
        
        int type = this.getAppType();
        // Custom names come from the manager in its order and are appended after the two fixed
        // tables. Positions up to the combined table length therefore name built-in bars, and
        // higher positions name custom ones.
        String[] custom_bars = ((MenuBarController)this.mbars).getItemNames();
        int len = this.getCount();
        
        if (type == 0) {
            // The array is sized by getCount, which for this type is the sum of the three lengths
            // copied below. The last copy relies on getItemNames returning as many names as
            // countItems counted.
            bars = new String[len];
            System.arraycopy(this.excelBars, 0, bars, 0, this.excelBars.length);
            System.arraycopy(this.specialBarsForExcel, 0, bars, this.excelBars.length, this.specialBarsForExcel.length);
            System.arraycopy(custom_bars, 0, bars, this.excelBars.length + this.specialBarsForExcel.length, custom_bars.length);
        }
        else if (type == 1) {
            bars = new String[len];
            System.arraycopy(this.wordBars,    0, bars, 0, this.wordBars.length);
            System.arraycopy(this.specialBarsForWord, 0, bars, this.wordBars.length, this.specialBarsForWord.length);
            System.arraycopy(custom_bars, 0, bars, this.wordBars.length + this.specialBarsForWord.length, custom_bars.length);
        }
        
        // Stays null for any type other than 0 or 1; getItemImpl checks for null before indexing.
        return bars;
    }
    
    /**
     *  功能： 返回单个 CommandBar 对象的引用 <br>
     */
    public CommandBar itemImpl2(Object bar)
    {
        writeLog("CommandBars::item("+bar+")");
        
        Entry entry = null;
        
        // Differs from getItemImpl in three ways: only an Integer counts as an index, numeric
        // lookup for types 0 and 1 covers just excelBars or wordBars without the special or custom
        // names, and there is no ribbon check.
        if (bar instanceof Integer) {
            int index = ((Integer)bar).intValue() - 1;
            int type = getAppType();
            if (type == 0) {
                if (index >= 0 && index < this.excelBars.length) {
                    bar = this.excelBars[index];
                }
            }
            else if (type == 1) {
                // For example, with type 1, itemImpl2(2) maps to wordBars[1], "Formatting". An
                // index beyond wordBars.length leaves bar as an Integer, and the method returns
                // null.
                if (index >= 0 && index < this.wordBars.length) {
                    bar = this.wordBars[index];
                }
            }
            else if (type == 2) {
                entry = this.mbars.getItemAt(index);
            }
        }
        if (bar instanceof String) {
            String sztitle = (String)bar;
            //工作表菜单栏  => 菜单栏
            if ("Worksheet Menu Bar".equalsIgnoreCase(sztitle)) {
                sztitle = "menu bar";
            }
            entry = this.mbars.findItem(sztitle);
            if (entry == null) {
                //判断是否为内置命令栏名称
                boolean flag = false;
                for (int i = 0, len = this.specialBars.length; i < len; i++) {
                    if (this.specialBars[i].equalsIgnoreCase(sztitle)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // As in getItemImpl, the original string rather than the remapped title names
                    // a bar that is only found in specialBars.
                    return new CommandBar(getApplication(), getApplication(), (String)bar);
                } else {
                    return null;
                }
            }
        }
        return entry != null ? new CommandBar(getApplication(), getApplication(), entry) : null;
    }
    
    /**
     *  功能： 返回对与此集合中满足指定条件的第一个 CommandBarControl 对象的引用  <br>
     */
    public CommandBarControl findControl(Object type, Object id, Object tag, Object visible)
    {
        return (CommandBarControl) invoke(this, "findControlImpl",
                                    new Class[]{Object.class, Object.class, Object.class, Object.class},
                                    new Object[]{type, id, tag, visible});
    }
    
    public CommandBarControl findControlImpl(Object type, Object id, Object tag, Object visible)
    {
        writeLog("CommandBars::findControl("
         +type + "," + id + "," + tag + "," + visible + ")");
        
        // 遍历所有命令栏查找控件，第一个出现即返回
        int len = this.getCount();
        // Bars are visited in 1-based collection order up to getCount, each resolved through
        // getItem, so for types 0 and 1 the fixed-table names come before custom bars. Each bar's
        // own findControl is called with Boolean false as the fifth argument, and the first
        // non-null match ends the search.
        for (int i = 1; i <= len; i++) {
            CommandBarControl cons = this.getItem(i).findControl(type,id,tag,visible,Boolean.valueOf(false));
            
            if (cons != null) {
                return cons;
            }
        }
        // Returned when no bar in the collection yields a matching control.
        return null;
    }
    
    /**
     *  使用此方法可在此 CommandBars 集合中查找并返回满足指定条件的 <br>
     *  CommandBarControl 对象的 Collection 对象。 <br>
     *  功能： FindControls <br>
     * 参数 Type 指定要查找的控件的类型。可以为任何 MsoControlType 常量。<br>
     * 参数 Id 可选。要查找的控件的标识符。 <br>
     *  Tag 可选。要查找的控件的 Tag 属性。 <br>
     * Visible 可选。若要进行返回，则控件必须是可见的，请指定 True；<br>
     *     若要进行返回，则控件必须是不可见的，请指定 False。<br>
     */
    public CommandBarControls FindControls (int Type, int Id, String Tag, boolean Visible)
    {
        return (CommandBarControls) invoke(this, "FindControlsImpl",
                new Class[]{int.class, int.class, String.class,boolean.class},
                new Object[]{Integer.valueOf(Type),Integer.valueOf(Id),Tag,Boolean.valueOf(Visible)});
    }
    
    public CommandBarControls FindControlsImpl(int Type, int Id, String Tag, boolean Visible)
    {
        writeLog("CommandBars::FindControls("
         + Type + "," + Id + "," + Tag + "," + Visible + ")");
        
        return null;
    }
    
    /**
     *  在不显示工具栏的情况下重设工具栏的状态。 <br>
     *  使用 ReleaseFocus 方法来重设工具栏对象模型的状态。 [ReleaseFocus Method]<br>
     */
    public void releaseFocus()
    {
        invoke(this, "releaseFocusImpl", null, null);
    }
    
    public void releaseFocusImpl()
    {
        writeLog("CommandBars::releaseFocus");
    }
    
    /**
     * 功能：添加事件监听器 <br>
     */
    public void addCommandBarListener(CommandBarListener listener)
    {
        invoke(this, "addCommandBarListenerImpl",
               new Class[]{CommandBarListener.class},
               new Object[]{listener});
    }
    
    public void addCommandBarListenerImpl(CommandBarListener listener)
    {
        writeLog("CommandBars::addCommandBarListener("+listener+")");
    }
    
    /**
     * 功能：删除事件监听器 <br>
     */
    public void removeCommandBarListener(CommandBarListener listener)
    {
        invoke(this, "removeCommandBarListenerImpl",
               new Class[]{CommandBarListener.class},
               new Object[]{listener});
    }
    
    public void removeCommandBarListenerImpl(CommandBarListener listener)
    {
        writeLog("CommandBars::removeCommandBarListener("+listener+")");
    }
    
    /**
     * 功能：切换工具栏 <br>
     */    
    public void toolBarToggle()
    {
        invoke(this, "toolBarToggleImpl", null, null);
    }
    
    public void toolBarToggleImpl()
    {
        writeLog("CommandBars::toolBarToggle");
        // Delegates entirely to the manager's toggleBars; this class keeps no toggle state of its
        // own.
        this.mbars.toggleBars();
    }
    
    /**
     *  功能：  注册命令栏自定义命令  [RegisterResource] <br>
     *  参数： Action action 常量 <br>
     *          Id id 数目 <br>
     *          Resource 可选。 <br>
     *  返回值： int 此函数的返回用于标识注册的Idx <br>
     */
    public int registerResource(int action, int id, Object resource)
    {
        return ((Integer)invoke(this, "registerResourceImpl",
                            new Class[]{int.class, int.class, Object.class},
                                    new Object[]{Integer.valueOf(action),Integer.valueOf(id),resource})).intValue();
    }
    
    public int registerResourceImpl(int action, int id, Object resource)
    {
        // Ids are normalized into the band 0x7F00 to 0x7FFE. An id from 0 to 0xFE gets 0x7F00
        // added, an id already in the band is kept, and negatives, 0xFF to 0x7EFF, and anything
        // above 0x7FFE throw. For example, 5 becomes 0x7F05 (32517), 0x7F10 stays 32528, and 300
        // throws.
        if (id < 0x7F00) {
            if (id < 0 || id > 0xFE) {
                throw new MacroRunException("参数必须在 0 ~ 254 范围内有效");
            }
            id += 0x7F00; //自动加上厂商前缀号
        } else if (id > 0x7FFE) {
            
            throw new MacroRunException("参数必须在 0x7F00 ~ 32766 范围内有效");
        }
        // Only actions 0, 1 and 9 are accepted. Any other constant throws before the manager is
        // touched, so a rejected call registers nothing.
        switch (action) {
            case 0:
            case 1:
                break;
            
            case 9:
                // For action 9, a CommandBarControl resource is cast to CommandBarControlInfo
                // before being passed on; other resource values pass through unchanged.
                if (resource instanceof CommandBarControl) {
                    resource = (CommandBarControlInfo)resource;
                }
                break;
            
            default:
                throw new MacroRunException("常量不存在: " + action);
        }
        // The normalized id, not the caller's, is both registered and returned, so a caller that
        // passes 5 gets 0x7F05 back and should use that value afterwards.
        this.mbars.applyItem(action, id, resource);
        return id;
    }
    
    /** 获取可用的 action id */
    public synchronized int getActionID()
    {
        // Returns the current value, then advances it, so successive calls give 0x7F00, 0x7F01,
        // 0x7F02. Synchronization keeps two threads from receiving the same action id.
        int id = this.actionID;
        this.actionID++;
        return id;
    }
    
    /** 获取可用的 icon id */
    public synchronized int getIconID()
    {
        // Uses the same scheme as getActionID on a separate counter, so icon ids run through the
        // same numbers already handed out as action ids.
        int id = this.iconID;
        this.iconID++;
        return id;
    }
    
    /** 获取可用的 menu id */
    public synchronized int getMenuID()
    {
        // Uses its own counter with the same start and step as the action and icon counters.
        int id = this.menuID;
        this.menuID++;
        return id;
    }
    
    /** 
     *  根据 id 获取弹出菜单栏，找不到时返回 null
     *  @param id 要查找的菜单栏的标识符。
     */
    public CommandBar getPopMenuBarID(int id)
    {
        // Not routed through invoke and not logged. The manager matches the id, and a found entry
        // is wrapped in a new CommandBar on every call, so repeated calls return distinct wrapper
        // objects.
        Entry entry = this.mbars.findItemById(id);
        
        return entry != null ? new CommandBar(getApplication(), getApplication(), entry) : null;
    }
    
    /** 获取命令栏集合对象 */
    public ItemManager getMCommandBars()
    {
        // Returns the backing manager itself, so callers can act on the collection without going
        // through the logging wrappers.
        return this.mbars;
    }
    
    /**
     * 功能：根据 xml 创建功能区 <br>
     */
    public void createRibbonFromXML(String xml, long ribbonId)
    {
        invoke(this, "createRibbonFromXMLImpl",
                new Class[]{String.class, long.class}, new Object[]{xml, Long.valueOf(ribbonId)});
    }
    
    public void createRibbonFromXMLImpl(String xml, long ribbonId)
    {
        writeLog("CommandBars::createRibbonFromXML(xml=" + xml + ")");
        writeLog("CommandBars::createRibbonFromXML(ribbonId=" + ribbonId + ")");
        Object app = getApplication();
        // When the application is not an AbstractApplication, the call only logs, and the XML and
        // ribbonId go nowhere.
        if (app instanceof AbstractApplication) {
            ((AbstractApplication)app).createRibbonFromXML(xml, ribbonId);
        }
    }
    
    /**
     * 功能：返回功能区工厂 <br>
     */
    public RibbonFactory getRibbonFactory()
    {
        return (RibbonFactory)invoke(this, "getRibbonFactoryImpl", null, null);
    }
    
    public RibbonFactory getRibbonFactoryImpl()
    {
        writeLog("CommandBars::getRibbonFactory");
        // The factory is created on first request, with this collection as its owner, and the same
        // instance is returned on later calls.
        if (this.ribbonFactory == null) {
            this.ribbonFactory = new RibbonFactory(getApplication(), this);
        }
        return this.ribbonFactory;
    }
    
    /**
     * 功能：添加功能区选项卡 <br>
     */
    public void addTab(RibbonTab tab)
    {
        invoke(this, "addTabImpl", new Class[]{RibbonTab.class}, new Object[]{tab});
    }
    
    public void addTabImpl(RibbonTab tab)
    {
        writeLog("CommandBars::addTab");
        // Tabs of any other control id type are appended to the end of the ribbon view's tab list.
        // This requires the application to be an AbstractApplication with a ribbon view.
        int controlIdType = tab.getControlId().getControlIdType();
        writeLog("CommandBars::addTab()::controlIdType=" + controlIdType);
        // 类型为 1 的选项卡不添加
        if (controlIdType == 1) {
            return;
        }
        ((AbstractApplication)getApplication()).getRibbonView().getTabs().appendTab(tab);
    }
    
    /**
     *  功能：  获取系统中所有命令栏 <br>
     */
    private CommandBar[] getAllCommandBars()
    {
        // listItems(true) supplies the manager's entries. A null result becomes an empty array, so
        // findControl(Object) can loop without a null check.
        Entry[] entries = this.mbars.listItems(true);
        if (entries == null) {
            return new CommandBar[0];
        }
        
        CommandBar[] bars = new CommandBar[entries.length];
        
        for (int i = 0; i < bars.length; i++) {
            // These wrappers receive this collection as their second constructor argument, whereas
            // the other lookups pass the application twice.
            bars[i] = new CommandBar(getApplication(), this, entries[i]);
        }
        return bars;
    }
    
    /**
     *  功能： 获取自定义命令栏的名称 <br>
     */
    private String getCustomBarName()
    {
        String barName = null;
        //获取同一系列 编号 当前值 进行检测
        ArrayList list = new ArrayList(0);
        // Every manager name is scanned, but only those that start with "Custom " after trimming
        // are considered; null names are treated as empty and skipped.
        String[] names = ((MenuBarController)this.mbars).getItemNames();
        int len = names.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String name = names[i];
                name = name == null ? "" : name.trim();
                if (name.startsWith("Custom ")) {
                    // The text after the seven characters of "Custom " must parse as an Integer.
                    // "Custom A" throws NumberFormatException, which is logged, and the name is
                    // ignored. Signs and leading zeros are accepted, so "Custom 007" counts as 7.
                    if (name.length() > 7) {
                        name = name.substring(7);
                        try {
                            list.add(Integer.valueOf(name));
                        } catch (Exception ex) {
                            writeLog("CommandBars::getCustomBarName()::Exception=" + ex.getMessage());
                            ErrorLog.log(ex);
                        }
                    }
                }//end if
            }//end for
            list.trimToSize();
            len = list.size();
            if (len > 0) {
                // Sorting ascending puts the largest number last, and the new name is one past it,
                // so gaps are not reused. With "Custom 2" and "Custom 7" present the result is
                // "Custom 8"; with no parsable names it is "Custom 1".
                list.sort(null);
                Integer cur = (Integer)list.get(len - 1);//当前最大编号
                int lastID = cur.intValue();
                lastID++;
                barName = "Custom " + lastID;
            } else {
                barName = "Custom 1";
            }
        } else {
            barName = "Custom 1";
        }
        writeLog("CommandBars::getCustomBarName()::list=" + list);
        return barName;
    }
    
    /**
     * 功能：执行 ribbon 内置命令 <br>
     */
    public boolean executeMso(String idMso)
    {
        return ((Boolean)invoke(this, "executeMsoImpl",
                new Class[]{String.class}, new Object[]{idMso})).booleanValue();
    }
    
    public boolean executeMsoImpl(String idMso)
    {
        writeLog("CommandBars::executeMso(" + idMso + ")");
        
        // The cast requires the application to be an AbstractApplication; its main control
        // supplies the action manager used below.
        AbstractApplication app = (AbstractApplication)getApplication();
        AppContext2 app0 = app.getMainControl();
        // The same idMso is translated twice: once into an action id, and once, with the
        // application, into a control id. Both go to perform2, whose boolean becomes the result of
        // executeMso.
        int actionId = ConstantsTransferToolKit.getToolKit().getYozoActionIDFromIdMso(idMso);
        int p = ConstantsTransferToolKit.getToolKit().getControlIDFromIdMso(app, idMso);
        return app0.getActionManager().perform2(actionId, p);
    }
    
    /**
     * 功能：根据命名获取自定义工作区，不存在时创建 <br>
     */
    public CustomTaskPane getCustomPane(String name)
    {
        // Keys are trimmed and null becomes empty, so " Pane1 " and "Pane1" share one pane, and
        // null and blank names share one pane.
        name = (name == null ? "" : name.trim());
        // Both branches end the same way: an existing pane for the key is returned as is, and
        // otherwise a new one is stored and returned. Each trimmed name therefore maps to one
        // CustomTaskPane until removeCustomPane drops it.
        if (this.customTaskPanes.isEmpty()) {
            this.customTaskPanes.put(name, new CustomTaskPane(getApplication(), getApplication(), name));
            return (CustomTaskPane)this.customTaskPanes.get(name);
        } else {
            //如果已经存在,直接返回
            if (this.customTaskPanes.containsKey(name)) {
                return (CustomTaskPane)this.customTaskPanes.get(name);
            }
            
            this.customTaskPanes.put(name, new CustomTaskPane(getApplication(), getApplication(), name));
            return (CustomTaskPane)this.customTaskPanes.get(name);
        }
    }
    
    /**
     * 功能：自定义命名窗格 需要从自定义工作区集合里移除<br>
     */
    boolean removeCustomPane(final String customPaneName)
    {
        writeLog("CommandBars::removeCustomPane("+customPaneName+")");
        // The key is matched exactly, with no trimming, so removal must use the trimmed name the
        // pane was stored under. The result reports whether a pane was removed.
        if (this.customTaskPanes.containsKey(customPaneName)) {
            this.customTaskPanes.remove(customPaneName);
            return true;
        }
        return false;
    }
    
    /**
     * 功能： 返回 RibbonUI 对象引用 <br>
     * 说明：相同id保持一个唯一实例 <br>
     */
    public RibbonUI getRibbonUI(long id)
    {
        writeLog("CommandBars::getRibbonUI("+id+")");
        RibbonUI ui = null;
        AbstractApplication app = (AbstractApplication)this.getApplication();
        HashMap map = app.getRibbonUiMap();
        // The cache belongs to the application and is keyed by the decimal text of id, so id 42
        // uses the key "42". Later calls with 42 return the same RibbonUI.
        String key = String.valueOf(id);
        if (map.containsKey(key)) {
            ui = (RibbonUI)map.get(key);
        } else {
            // The map key keeps the full long, while the RibbonUI receives id cast to int. For
            // example, 4294967301 gets its own key but passes 5 to the constructor.
            ui = new RibbonUI(getApplication(), (int)id);
            map.put(key, ui);
        }
        
        return ui;
    }
    
    /**
     * 功能：设置指定控件的可用状态
     * @param idMso 控件的 idMso
     * @param Enable 是否可用
     * @return 设置成功返回 true
     */
    public boolean setEnabledMso(String idMso, boolean Enable)
    {
        return ((Boolean)invoke(this, "setEnabledMsoImpl",
                new Class[]{String.class, boolean.class}, new Object[]{idMso, Boolean.valueOf(Enable)})).booleanValue();
    }
    
    public boolean setEnabledMsoImpl(String idMso, boolean enable)
    {
        writeLog("CommandBars::setEnabledMso("+idMso+","+enable+")");
    	int id = ConstantsTransferToolKit.getToolKit().getYozoActionIDFromIdMso(idMso);
    	// A result of -1 means the idMso has no action id; the method then returns false without
    	// touching the application.
    	if(id == -1){
    		return false;
    	}
    	else{
    		AbstractApplication app = (AbstractApplication)this.getApplication();
    		app.setActionEnabledWithYozoID(id, enable);
    		// Success is judged by reading the state back: the result is true only when
    		// isActionEnabledWithYozoID now reports the requested value.
    		boolean enabled_set_success = app.isActionEnabledWithYozoID(id) == enable;
    		return enabled_set_success == true ? true : false;
    	}
    }
    
    /**
     * 功能：设置指定控件的显示状态 <br>
     * 参数：@param idMso 控件的 idMso
     * 参数：@param visible 是否显示
     * 参数：@return 设置成功返回 true
     */
    public boolean setVisibleMso(String idMso, boolean visible)
    {
        return ((Boolean)invoke(this, "setVisibleMsoImpl",
                new Class[]{String.class, boolean.class}, new Object[]{idMso, Boolean.valueOf(visible)})).booleanValue();
    }
    
    public boolean setVisibleMsoImpl(String idMso, boolean visible)
    {
        writeLog("CommandBars::setVisibleMso("+idMso+","+visible+")");
    	boolean visible_set_success = false;
        AbstractApplication app = (AbstractApplication)this.getApplication();
        boolean isRibbon = app.isRibbonView();
        // This translates idMso to a control id rather than an action id; -1 means no match, and
        // false is returned at once.
        int id = ConstantsTransferToolKit.getToolKit().getControlIDFromIdMso(app, idMso);
        if(id == -1){
        	return visible_set_success;
        }else{
            // Command bar controls are searched first. The ribbon tabs are consulted only when no
            // command bar holds the id and the application is in ribbon view.
            CommandBarControl control = this.findControl(Integer.valueOf(id));
            if(control != null){
                control.setVisible(visible);
                // Success is read back from the control after setting it; the ribbon branch below
                // uses the same check.
                visible_set_success = control.isVisible() == visible;
                return visible_set_success;
            }else{
            	if(isRibbon){
            		final RibbonControl ctrl = app.getRibbonView().getTabs().findControl(id);
            		if(ctrl != null){
                        ctrl.setVisible(visible);
                        visible_set_success = ctrl.isVisible() == visible;
                        return visible_set_success;
                	}
            	}
            }
            		
        }
        // Reached when neither search finds the control, including any case outside ribbon view
        // where no command bar holds it, and returns false.
        return visible_set_success;
    }
    /**
     * 功能：根据控件id 在所有命令栏中查找控件 <br>
     * 参数：@param id 控件id
     */
    public CommandBarControl findControl(Object id)
    {
        // Walks the manager's listed bars in order and returns the first control with this id, or
        // null when no bar has it. id is cast to Integer, so it must be an Integer.
        CommandBar[] bars = getAllCommandBars();
        for (int i = 0; i < bars.length; i++) {
            CommandBarControl cons = bars[i].findControl((Integer)id);
            if(cons != null){
            	return cons;
            }
        }
        return null;
    }
}
