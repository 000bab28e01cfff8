/*
 * Shows the current time rendered in each date/time pattern for a chosen locale group, and sends
 * the user's choice to a DocumentController. The constructor builds the widgets, reads the input
 * Vector, and only then attaches listeners, so every widget field must exist before loadParams
 * runs. Two pattern arrays sit side by side in formatStrings. savedPositions holds each array's
 * default entry, and localeCodes turns a locale combo index into the code sent out. OK and the
 * default button both rewrite the shared params Vector and pass it to host.execute with command 14
 * and subtype 0 or 1.
 */
package app.datetime;

import game.commonkit.DlgUtility;
import game.commonkit.Binder;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.text.table.LocaleOptions;
import app.layout.util.BorderUtil;

import ui.LayoutMetrics;
import ui.layout.LayoutPositions;

import app.doc.api.control.DocumentController;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;

public class DateTimeDialog extends EDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private AppContext2 mainControl;
	/**
	 * Sentinels compared with the format code read from params[0]: -1 selects locale index 0 and
	 * -2 selects index 1; any other code also falls back to index 0.
	 */
	private final int noneIndex = -1;
	private final int defaultIndex = -2;
	/**
	 * Computed in initComponents and handed to init; every widget coordinate is measured from
	 * these two values.
	 */
	private int dialogWidth;
	private int dialogHeight;
	private int dialogResult;

	private EList formatList;
	private DefaultListModel formatModel;
	private EComboBox localeCombo;
	private EComboBox calendarCombo;
	private ECheckBox updateCheck;
	private ECheckBox fullWidthCheck;
	/**
	 * 用来设置选中的日期时间格式为默认格式
	 */
	private EButton defaultButton;

	/**
	 * 对话框输入和输出参数值
	 * 输入时：[0] 格式代码，[1] 格式掩码，[2] 是否可以更新
	 * 输出时：[0] 语言代码，[1] 是否可以更新，[2] 选定的格式，[3] 是否使用全角字符，[4] 是否为日期时间类型
	 */
	private Vector params;

	// 宿主docengine
	private DocumentController host;

	private boolean allowUpdate = true;
	private int pendingValue;
	/**
	 * 传入的格式代码
	 */
	private int storedMode;
	/**
	 * 用来保存当前选中的地区索引
	 */
	private int currentIndex;
	/**
	 * Maps a locale combo index to the code written out; index 0 is set to 1 and index 1 keeps the
	 * array default 0.
	 */
	private int[] localeCodes;
	/**
	 * One pattern array per locale combo index; loadParams fills only entries 0 and 1.
	 */
	private String[][] formatStrings;
	/**
	 * Per locale index, the position of that locale's stored default pattern in formatStrings, or
	 * -1 when the stored default matches no entry, in which case row 0 is selected instead.
	 */
	private int[] savedPositions;
	/**
	 * Mask taken from params[1]; findIndex tests the bit numbered by its format flag to decide
	 * which of two stored options to read.
	 */
	private long flagBits;
	private DefaultComboBoxModel localeModel;

	public DateTimeDialog( Frame frame, boolean modal, Vector params,
			DocumentController host )
	{
		super( frame, modal );
		this.setTitle( "日期和时间" );
		this.params = params;
		this.host = host;
		this.mainControl = host.getIMainControl();
		initComponents();
		loadParams();
		addListeners();
		// The inherited init receives the computed size, and its result is kept in dialogResult.
		dialogResult = init( dialogResult, dialogWidth, dialogHeight );
		this.show();
	}

	/**
	 * Same setup as the other constructor, but the show flag lets a caller build and fill the
	 * dialog without displaying it.
	 */
	public DateTimeDialog( Frame frame, boolean modal, Vector params,
			DocumentController host, boolean show )
	{
		super( frame, modal );
		this.setTitle( "日期和时间" );
		this.params = params;
		this.host = host;
		this.mainControl = host.getIMainControl();
		initComponents();
		loadParams();
		addListeners();
		dialogResult = init( dialogResult, dialogWidth, dialogHeight );
		if( show )
			this.show();
	}

	private void initComponents()
	{
		// Width fits the format list plus the right-hand column of controls and their gaps; height
		// fits the list, one label row, the button row and the margins.
		dialogWidth = LayoutPositions.listWidth + LayoutMetrics.componentWidth
				+ 3*LayoutMetrics.vSpace + 2*LayoutMetrics.hSpace + 0 + 0;
		dialogHeight = LayoutPositions.listHeight + LayoutMetrics.buttonHeight
				+ LayoutMetrics.bottomSpace
				+ 3*LayoutMetrics.margin + LayoutMetrics.rowHeight;

		int compW = LayoutMetrics.componentWidth;
		int buttonH = LayoutMetrics.buttonHeight;
		int vSpace = LayoutMetrics.vSpace;
		int hSpace = LayoutMetrics.hSpace;

		// Left edge of the right-hand column; the combos, both check boxes and OK all align on
		// this x.
		int x = dialogWidth - 2*LayoutMetrics.hSpace - compW - 0 - 0;
		int y = 0;

		// (default)button
		FontMetrics fm = (TextFontMetrics)FontCache.getFontMetrics( UIConstants.FONT );
		// The default button is as wide as its caption plus vSpace on each side, but never
		// narrower than hSpace.
		int temp = 2*vSpace + fm.stringWidth( "设置为默认值(D)" );
		int dw = Math.max( temp, hSpace );
		defaultButton = new EButton( "设置为默认值(D)",  'D',
				panel, 0, dialogHeight - buttonH, dw, this );

		// (ok)button
		ok = new EButton( "确定", panel, x, defaultButton.getY(), this
				);
		// (cancel)button
		cancel = new EButton( "取消", panel, dialogWidth - hSpace,
				defaultButton.getY(), this );

		formatModel = new DefaultListModel();
		formatList = new EList( formatModel, LayoutPositions.listWidth, LayoutPositions.listHeight, true );
		formatList.added( panel, LayoutMetrics.margin, y,
				new ELabel( "有效格式(A):", 'A' ), -1, this );

		// checkbox
		updateCheck = new ECheckBox( "可以更新(U)", false, LocaleOptions.checkBoxKeys[0], this ); // 选项
		fullWidthCheck = new ECheckBox( "使用全角字符(W)", false, LocaleOptions.checkBoxKeys[1], this ); // 选项
		// Check boxes stack upward from the OK button: the update box sits vSpace above OK, and
		// the full-width box sits margin above the update box.
		updateCheck.added( panel, x, ok.getY() - vSpace - LayoutMetrics.checkBoxHeight );
		fullWidthCheck.added( panel, x, updateCheck.getY() - LayoutMetrics.margin - LayoutMetrics.checkBoxHeight );

		localeModel = new DefaultComboBoxModel();
		// Combo entries follow the order of LocaleOptions.localeNames, so a combo index is also
		// the index into formatStrings, savedPositions and localeCodes.
		for( int i = 0; i < LocaleOptions.localeNames.length; i++ )
		{
			localeModel.addElement( LocaleOptions.localeNames[i] );
		}
		localeCombo = new EComboBox( localeModel, LayoutPositions.comboWidth );
		localeCombo.added( panel, x, y, new ELabel( "语言(国家/地区)(L):", 'L' ), -1, this );
		calendarCombo = new EComboBox( LocaleOptions.calendarTypes, LayoutPositions.comboWidth );
		// The calendar combo sits two rows plus vSpace below the locale combo; loadParams hides it
		// right after setup.
		calendarCombo.added( panel, x, y + 2*LayoutMetrics.rowHeight + vSpace, new ELabel( "日历类型(C)",
				'C' ), -1, this );
	}

	private void addListeners()
	{
		defaultButton.addActionListener( this );
		ok.addActionListener( this );
		updateCheck.addActionListener( this );
		localeCombo.addActionListener( this );
		calendarCombo.addActionListener( this );
	}

	private void loadParams()
	{
		Object datew = null;
		// 从参数中获取数据
		if( params != null && params.size() > 0 )
		{
			// 日期时间格式代码
			datew = params.get( 0 );
			// Each non-null input must have exactly the type cast here (Integer, Long, Boolean),
			// or the cast throws. A null slot keeps the field default (0, 0, true). A non-empty
			// params must hold at least three slots, because slots 1 and 2 are read without a size
			// check.
			if( datew != null )
			{
				storedMode = ( (Integer)datew ).intValue();
			}

			// 日期时间格式掩码
			datew = params.get( 1 );
			if( datew != null )
			{
				flagBits = ( (Long)datew ).longValue();
			}

			// 是否可以更新
			datew = params.get( 2 );
			if( datew != null )
			{
				allowUpdate = ( (Boolean)datew ).booleanValue();
			}

			// System date formats are initialised before findIndex reads the stored default
			// patterns through getOptions.
			mainControl.getSystemSettings().initDateFormats();
			formatStrings = new String[2][];
			savedPositions = new int[2];

			// 根据语言模式选择格式列表
			int temp = mainControl.getLanguageMode();
			// Language modes 1 and 2 each get their own primary pattern list; any other mode uses
			// the generic one.
			if( temp == 1 )
				formatStrings[0] = DateFormatPatterns.primaryFormatsMode1;
			else if( temp == 2 )
				formatStrings[0] = DateFormatPatterns.primaryFormatsMode2;
			else
				formatStrings[0] = DateFormatPatterns.primaryFormats;

			// The primary list is matched using format flag 1 and the secondary list using flag 0,
			// so each list's default is read from a different option pair in findIndex.
			savedPositions[0] = findIndex( 1, formatStrings[0] );

			formatStrings[1] = DateFormatPatterns.secondaryFormats;
			savedPositions[1] = findIndex( 0, formatStrings[1] );

			// 语言索引值与语言编号相对应
			localeCodes = new int[2];
			localeCodes[0] = 1;

			// 根据格式代码决定当前语言索引
			if( storedMode == noneIndex )
				currentIndex = 0;
			else if( storedMode == defaultIndex )
				currentIndex = 1;
			else
				currentIndex = 0;
		}

		// 界面显示
		fillList( formatModel, formatStrings[currentIndex] );
		// Hidden unconditionally here, so the calendar branch of actionPerformed is skipped while
		// it stays hidden.
		calendarCombo.setVisible( false );

		// Combo selection is aligned with currentIndex before the list selection is applied.
		localeCombo.setSelectedIndex( currentIndex );

		// A missing default (-1) falls back to row 0. The list is scrolled only when the selected
		// row is past index 12: a default at row 15 scrolls into view, while one at row 8 does
		// not. The full-width option is then shown only while updating is off.
		formatList.setSelectedIndex( savedPositions[currentIndex] == -1 ? 0 : savedPositions[currentIndex] );

		// 滚动使选中项可见
		if( formatList.getSelectedIndex() > 12 )
			formatList.ensureIndexIsVisible( formatList.getSelectedIndex() );

		// 是否与内容更新
		updateCheck.setSelected( allowUpdate );

		// 使用全角
		fullWidthCheck.setVisible( !allowUpdate );

	}

	/**
	 * 查找默认格式在格式列表中的索引值
	 * 
	 * @param formatFlag 格式代码
	 * @param formats 格式列表
	 * @return 索引值，未找到时为 -1
	 */
	private int findIndex( int formatFlag, String[] formats )
	{
		// 按格式代码检查掩码位
		boolean preferNarrow = DlgUtility.isBitSet( flagBits, formatFlag );

		// Reads option (0, 36, key), where key is 2*formatFlag+2 when the mask bit is clear and
		// 2*formatFlag+3 when it is set. For example, flag 1 reads key 4 with the bit clear and
		// key 5 with it set. A flag outside 0..7 leaves temp null and yields -1.
		Object temp = null;
		switch( formatFlag )
		{
		case 0:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						2 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						3 );
			break;
		case 1:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						4 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						5 );
			break;
		case 2:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						6 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						7 );
			break;
		case 3:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						8 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						9 );
			break;
		case 4:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						10 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						11 );
			break;
		case 5:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						12 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						13 );
			break;
		case 6:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						14 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						15 );
			break;
		case 7:
			if( !preferNarrow )
				temp = mainControl.getOptions().getValue( 0, 36,
						16 );
			else
				temp = mainControl.getOptions().getValue( 0, 36,
						17 );
			break;
		}

		// Exact string match; the first match wins, so a duplicated pattern reports its lower
		// index. A missing or non-String option also gives -1.
		if( temp != null && temp instanceof String )
		{
			String format = (String)temp;
			for( int i = 0; i < formats.length; i++ )
			{
				if( format.equals( formats[i] ) )
				{
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * 生成日期时间数据列表内容
	 */
	private void fillList( DefaultListModel listModel, String[] formats )
	{
		// Clears the shared formatModel, then adds one row per pattern, so row i always
		// corresponds to formats[i] and list indices can be used directly with formatStrings.
		formatModel.clear();

		// The current time is converted once to a numeric date value, so every row shows the same
		// instant in a different pattern.
		double number = Binder.toDouble( mainControl.getSystemSettings().toDateValue(
				mainControl.getOptions().getCurrentTime() ) );
		for( int i = 0; i < formats.length; i++ )
		{
			String formatted = BorderUtil.format( number, formats[i] );
			formatModel.add( i, formatted );
		}
	}

	public void onListSelection( ListSelectionEvent e )
	{
	}

	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		if( source == ok )
		{
			// A row at or above dateTimeStart for the current locale code counts as date-time.
			// With a start of 10, rows 0..9 give 0 and row 12 gives 1.
			int formatCode = 0;

			int temporal = formatList.getSelectedIndex();
			if( temporal >= DateFormatPatterns.dateTimeStart[localeCodes[localeCombo.getSelectedIndex()]] )
				formatCode = 1; // dateTime

			// 更新传出的参数
			params.add( 0, localeCodes[localeCombo.getSelectedIndex()] );
			// Vector.add(index, value) inserts rather than replaces, so after these five calls the
			// outputs fill slots 0..4 and whatever params held before follows from slot 5 on.
			params.add( 1, updateCheck.isSelected() );
			// The pattern string itself is sent, not the sample text shown in the list row.
			params.add( 2, formatStrings[localeCombo.getSelectedIndex()][formatList.getSelectedIndex()] );
			params.add( 3, fullWidthCheck.isSelected() );
			params.add( 4, formatCode );

			// Subtype 0 applies the choice; the dialog closes whether or not a host is present.
			if( host != null )
			{
				host.execute( params, 14, 0 );
			}
			close();
		}
		else if( source == defaultButton )
		{
			// 是否为日期时间型，日期类型为0，日期时间类型为1
			int formatCode = 0;
			int selectedIndex = formatList.getSelectedIndex();
			// Uses the same date-time rule as OK. The prompt text key depends on formatCode, and
			// only a return value of 0 continues.
			if( selectedIndex >= DateFormatPatterns.dateTimeStart[localeCodes[localeCombo.getSelectedIndex()]] )
				formatCode = 1; // 时间日期类型

			// 弹出提示框进行设置
			if( MessageBox.prompt(
					this,
					formatCode == 0 ? "q50911" : "q50397" ) == 0 )
			{
				// Subtype 1 receives a three-value prefix (language code, pattern, date-time
				// flag), again inserted ahead of the existing contents.
				if( host != null )
				{
					// 更新传出的参数
					params.add( 0, localeCodes[localeCombo.getSelectedIndex()] );
					params.add( 1, formatStrings[localeCombo.getSelectedIndex()][formatList.getSelectedIndex()] );
					params.add( 2, formatCode );

					// 更新数据
					host.execute( params, 14, 1 );
				}
				// 更新默认值的选择框索引
				savedPositions[localeCombo.getSelectedIndex()] = formatList.getSelectedIndex();
				// savedPositions is updated even without a host, so switching away from this
				// locale and back reselects the new default.
				ok.requestFocus();
			}
		}
		else if( source == updateCheck )
		{
			// 是否与内容更新
			fullWidthCheck.setVisible( !updateCheck.isSelected() );
			return;
		}
		else if( source == localeCombo )
		{
			int selectedIndex = localeCombo.getSelectedIndex();
			// Refills only when the locale actually changes. It then selects that locale's default
			// row (row 0 when unknown) and always scrolls to it, unlike loadParams.
			if( this.currentIndex != selectedIndex )
			{
				currentIndex = selectedIndex;
				fillList( formatModel, formatStrings[selectedIndex] );
				formatList.setSelectedIndex( savedPositions[selectedIndex] == -1 ? 0 : savedPositions[selectedIndex] );
				formatList.ensureIndexIsVisible( formatList.getSelectedIndex() );
			}
		}
		else if( calendarCombo != null && calendarCombo.isVisible() )
		{
			// Reached only while the calendar combo is visible. Calendar index k shows
			// formatStrings[2 + k], but the selected row comes from the current locale's saved
			// position.
			if( source == calendarCombo )
			{
				fillList( formatModel, formatStrings[2
						+ calendarCombo.getSelectedIndex()] );
				int selectedIndex = localeCombo.getSelectedIndex();
				formatList.setSelectedIndex( savedPositions[selectedIndex] == -1 ? 0 : savedPositions[selectedIndex] );
				formatList.ensureIndexIsVisible( formatList.getSelectedIndex() );
			}
		}
	}

	protected void extraAction()
	{
		// Drops the dialog's references to its widgets, host and application context.
		formatList = null;
		localeCombo = null;
		updateCheck = null;
		fullWidthCheck = null;
		defaultButton = null;
		host = null;
		mainControl = null;
	}
}
