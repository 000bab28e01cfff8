/*
 * Renders slide placeholder shapes, either by painting a fixed prompt string in simple-paint mode
 * or by laying out a text frame. One TextContent is kept per placeholder type in holders and
 * reused for every shape of that type, and text frames are cached per shape data in longCache.
 * getShapeBounds calls prepareContent to write the prompt into the type's row and bind a frame,
 * copies the bound paragraph's cell attributes onto that row, then sizes and aligns the frame.
 * drawShape paints that frame inside a lock on this renderer, because the per-type content is
 * shared and rewritten on each call. dispose releases every held content and detaches every cached
 * frame.
 */
package app.sheet.edit5;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.BitMaskUtil;
import app.attrs.IParaAttrsControl;
import app.attrs.RowSpanElement;
import app.attrs.AttributeSet2;
import app.attrs.TextLeaf;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.style2.CellLookup;
import app.text.layout3.TextFrame;
import app.text.run.FillStyle;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.view.layout.ShapeRenderer;
import app.jalsalio.JalsaLioData;
import app.geom.render.LayoutNode;
import app.attrs.TextDocument;
import app.doc.model.TextRun;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 占位类。
 * 占位符相关绘图与处理
 */

public final class PlaceholderRenderer implements ShapeRenderer {

	/** 保存不同类型的所需实体 */
	private Hashtable holders = new Hashtable();
	
	/** 占位符缓存 */
	private Hashtable longCache;
	
	/** 占位符类型数 */
	private static final int PAGE_TYPE_COUNT = 7;
	
	/** 母版默认英文提示文本 */
	private static final String MASTER_TITLE_PROMPT = "Click to edit Master title style\n";
	private static final String MASTER_SUBTITLE_PROMPT = "Click to edit Master subtitle style\n";

	/**
	 * 获得占位实体。
	 * [1]先获得占位，然后设置文本。
	 */
	@Override
	public LayoutNode getShapeBounds (final JalsaLioData smart, final TextDocument model,
			float mAreaW, float mAreaH) {
		
		// The same con is reused for every shape of this pageType, so its row and frame are
		// rebound on every call.
		final int pageType = smart.getPlaceholderType();
		final RowSpanElement row = smart.getContent();
		final boolean isMaster = smart.getSolidObject().isMasterHolder();
		int psType = smart.getLayoutMode();
		
		final ShapeObject shape = (ShapeObject)SlideUtils.findShape (smart, false);
		boolean isPart = false;
		if (shape != null && shape.getParent() != null) {
			isPart = shape.getParent().isGroup(); //当前占位所在的形状是否为组合中的形状。
		}
		TextContent con = (TextContent)holders.get(pageType);
		if(con == null){
			con = new TextContent(model.getDocument(), 14);
			holders.put(pageType, con);
		}
		
			
		//使用固定行列存放需要数据。
		this.prepareContent(con, shape, model, pageType, isMaster, isPart, smart.hashCode());
		
		//获得绑定段落的文本
		int rId = row.getRowId(model);
		TextRun oldrun = null;
		// A non-master title placeholder (type 0) or layout mode 10 reads its paragraph from the
		// layout doors instead of the main document.
		if((pageType == 0 && !isMaster) || psType==10){ //布局类标题
			oldrun = (TextRun)model.getLayoutDoors().getRun(rId, 0);
		}else {
			oldrun = (TextRun)model.getDocument().getRun(rId, 0);
		}
		
		// Cell 0 of the row holds the span and cell 1 holds the text run, matching what
		// initPlaceholders and prepareContent write, so attributes are copied cell by cell.
		int kRow = con.getRow().getRowId(model);
		TextRun run = CellLookup.findRun(model.getDocument(), kRow, 0);
		if (run != null && oldrun != null)
			run.setAttributes(oldrun.getCellRef(), model);
		
		//重新获得占位和与之绑定段落的文本 //设置文本。
		run = CellLookup.findRun(model.getDocument(), kRow, 1);
		if((pageType == 0 && !isMaster) || psType==10){ //布局类标题
			oldrun = (TextRun)model.getLayoutDoors().getRun(rId, 1);
		}else {
			oldrun = (TextRun)model.getDocument().getRun(rId, 1);
		}
		if (run != null && oldrun != null) {
			run.setAttributes(oldrun.getCellRef(), model);
		}
		
		// Row-level attributes come from the bound paragraph row, after both cells have been
		// updated.
		con.getRow().setAttributes (row.getCellRef());
		TextFrame textLay = con.getTextFrame();
		// Without a frame bound by prepareContent there is nothing to lay out, so callers get
		// null.
		if (textLay == null)
			return null;

		textLay.setDocument(model);
		textLay.setWidth(mAreaW);
		textLay.setHeight(mAreaH);

		if (smart != null && smart.getSolidObject() != null)
			textLay.setShape(smart.getSolidObject());
		textLay.setVAlign((short) smart.getVerticalAlign()); // 垂直对齐方式
		// Index 0 and index 1 of the returned array are passed as the two origin alignment values.
		short[] algin = smart.getAlignOrigin();	//0,1原点对齐位置
		textLay.setAlign(algin[0], algin[1]);

		textLay.refreshShape();
		
		return textLay;
	}
	
	/**
	 * Pre-creates a content, a row and a placeholder id for each type 0 to 6 that has no holder
	 * yet. Each new row gets an empty span from 0 to 1 and a text run holding only '\r', so later
	 * lookups of cells 0 and 1 find a value. Types already in holders are skipped, so repeated
	 * calls add nothing.
	 */
	public void initPlaceholders (final DocumentModel model, final TextDocument master) {
		DoorData doors = model.getDoors();
		int size = PAGE_TYPE_COUNT; // 母版中有七种类型位置占位符
		for (int i = 0; i < size; i++) {

			TextContent con = (TextContent) holders.get(i);

			if (con == null) {
				con = new TextContent(doors, 14);

				RowSpanElement row = (RowSpanElement)TextEditUtil.createRow(master, doors);
				int kRow = row.getRowId(master);

				CellLookup.setValue(master, doors, kRow, 0, TextEditUtil.createSpan(master, new AttributeSet2(), 0L, 1L));
				CellLookup.setValue(master, doors, kRow, 1, TextEditUtil.createTextRun(master, new AttributeSet2(), new char[]{'\r'}));
				row.attach(master, doors);
				// Registers the new row's id under type i; prepareContent looks rows up again
				// through getPlaceholderId.
				model.setPlaceholderId(row.getId(), i);
				holders.put(i, con);
			}

		}

	}
	
	
	/**
	 * 不同占位符的绘图处理	
	 * [1]占位符在母版视图是占位背景，在打印和幻灯片上都应是可视点、
	 */
	@Override
	public void drawShape (JalsaLioData smart, TextDocument model, float mAreaW, float mAreaH,
			int flag, Graphics2D g2d, float x, float y, float zoom) {
				
		Graphics2D g = g2d;
		
		// Simple-paint mode draws only the prompt characters in a fixed font and skips text
		// layout.
		if(((DocumentModel)ShapeUtil.getDocumentOf(model)).getMediator().isSimplePaint()){
			
			int pageType = smart.getPlaceholderType();
			String m_font_name = UIConstants.ASIAN_FONT_NAME;
			float size = pageType == 0 ? 44 : 32;
			// Worked example: a title (44 pt) at zoom 1 gives 44 plus 0.3 divided by
			// POINT_TO_PIXEL; content uses 32 pt instead.
			float pointSize = size * zoom + 0.3f / DlgUtility.POINT_TO_PIXEL;
			Font font = FontCache.getPointFont(m_font_name, Font.PLAIN, pointSize);
			RenderingHints rh = null;
			// Anti-aliasing is switched on only for large text, and the old hints are saved so
			// they can be restored below under the same condition.
			if (pointSize >= 18) {
				rh = g.getRenderingHints();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			Font oldFont = g.getFont();
			Color oldColor = g.getColor();
			g.setFont(font);
			g.setColor(ColorUtil.getColor(0, 0, 0));
			
			final ShapeObject shape = (ShapeObject)SlideUtils.findShape (smart, true);
			boolean isPart = false;
			if (shape != null && shape.getParent() != null) {
				isPart = shape.getParent().isGroup();
			}
			
			char[] prompt = null;
			
			prompt = this.getPromptText (shape, pageType, smart.getSolidObject() != null ? smart.getSolidObject().isMasterHolder() : false, isPart);
			
			float cx, cy;

			// The text origin is a fixed offset from the shape's x and y, in points converted to
			// pixels and scaled by zoom, and differs only between title and other types.
			if (pageType == 0) {
				// title
				cx = x + 123.73767f * DlgUtility.POINT_TO_PIXEL * zoom;
				cy = y + 41.293144f * DlgUtility.POINT_TO_PIXEL * zoom;
			} else {
				// content
				cx = x + 101.83718f * DlgUtility.POINT_TO_PIXEL * zoom;
				cy = y + 30.06343f * DlgUtility.POINT_TO_PIXEL * zoom;
			}
			
			// Metrics are taken from the unzoomed font and the advance is then multiplied by zoom,
			// while g keeps the zoomed font set above.
			font = FontCache.getPointFont(m_font_name, Font.PLAIN, pageType == 0 ? 44 : 32);
			TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(font);
			// Every character is placed one step apart using the advance of the first character,
			// rather than each character's own width.
			float adv_x = fm.getGlyphAdvance(prompt[0], FillStyle.DEFAULT, true, 0) * zoom;
			for (int i = 0; i < prompt.length; i++) {
				g.drawChars(prompt, i, 1 , (int)cx, (int)cy);
				cx += adv_x;
			}
			
			if(pointSize >= 18)
				g.setRenderingHints(rh);
			g.setFont(oldFont);
			g.setColor(oldColor);
			return;
		}
				
		TextFrame textLay = null;
		
		// Locked because getShapeBounds rewrites the shared per-type content and frame, so two
		// paints of the same type must not interleave.
		synchronized (this) {
			textLay = (TextFrame) getShapeBounds(smart, model, mAreaW, mAreaH);
			textLay.setRenderMode(flag);
			textLay.setVisibleFlag(false);
			textLay.paintAt(g, x, y, zoom);	
		}
		
	}
	
	/**
	 * 将提示文本写入占位符对应的行，并为其绑定（或复用缓存中的）文本布局。
	 */
	private void prepareContent (final TextContent con, final ShapeObject shape,
			final TextDocument model, final int pageType, final boolean isMaster, final boolean isPart, final long key) {
		// The editor is looked up for the model's document and gets a PlaceholderEditHandler the
		// first time, when it has no action handler yet.
		TextEditor editor = EditorHelper.getNavigationService().getEditor (model.getDocument(), 14);
		TextDocument editModel = editor.getTextDocument();
		if (editor.getActionHandler() == null) {
			editor.setEditHandler(new PlaceholderEditHandler(editor, 14));
		}
		char[] prompt = getPromptText(shape, pageType, isMaster, isPart);
		DocumentModel doc = (DocumentModel) ShapeUtil.getDocumentOf(editModel);
		int holderId = doc.getPlaceholderId(pageType);
		DoorData doors = editModel.getDocument();
		RowSpanElement row = null;
		// A holderId of -1 means no row is registered for this type yet.
		if (holderId != -1) {
			row = (RowSpanElement) CellLookup.getValueAt(doors, 23, holderId);
		}
		long start = 0L;
		if (row == null) {
			// 尚无该类型的占位行，新建一行
			row = (RowSpanElement) TextEditUtil.createRow(editModel, doors);
			// Forcing -1 here makes the new row get attached and registered below, even if an id
			// existed but its row could not be found.
			holderId = -1;
		} else {
			start = row.getStartOffset(editModel);
		}
		int kRow = row.getRowId(editModel);
		// The span covers exactly the prompt characters, starting at the row's current start
		// offset, or at 0 for a new row.
		CellLookup.setValue(editModel, doors, kRow, 0, TextEditUtil.createSpan(editModel, new AttributeSet2(), start, start + prompt.length));
		CellLookup.setValue(editModel, doors, kRow, 1, TextEditUtil.createTextRun(editModel, new AttributeSet2(), prompt));
		if (holderId == -1) {
			row.attach(editModel, doors);
			doc.setPlaceholderId(row.getId(), pageType);
		}
		// The key is the hashCode of the JalsaLioData. A cached frame is reused only while it
		// still wraps this same row; otherwise it is detached and replaced.
		TextFrame frame = getCachedLayout(key);
		// The key is the hashCode of the JalsaLioData, widened to long by the caller.
		if (frame != null && frame.getRowElement() == row) {
			con.bind(row, frame);
		} else {
			if (frame != null) {
				removeCachedLayout(key);
			}
			TextFrame newFrame = new TextFrame(row, editor.getEditorUI().getContext(), (short) 0, (short) 2);
			con.bind(row, newFrame);
			putCachedLayout(key, newFrame);
		}
	}

	/**
	 * 获取占位符的默认提示文字
	 * @param shape
	 * @param pageType
	 * @param isMaster
	 * @param isPart
	 * @return
	 */
	public char[] getPromptText (ShapeObject shape, final int pageType, final boolean isMaster, final boolean isPart) {
		
		char[] prompt = null;

		if (pageType > 2 && pageType < 7) {
			
			switch (pageType) {
				//时间日期
				case 3:
					prompt = "日期\r".toCharArray();
					break;
				case 4:
					prompt ="幻灯片编号\r".toCharArray();
					break;
				case 5:
					prompt ="页脚\r".toCharArray();
					break;
				case 6:
					prompt ="页眉\r".toCharArray();
					break;
			}
			
			return prompt;
		}
		
		if (shape != null && !isMaster) {
			SolidContentInterface data = shape.getDataByPointer();
			// Only shapes whose data is a TextContent contribute their own text; any other data
			// leaves prompt null and falls to the defaults.
			if (data != null && data instanceof TextContent) {
				TextContent rowData = (TextContent) data;				
				TextDocument pptModel = rowData.getEditor().getTextDocument();		
				
				RowSpanElement row = rowData.getRow();
				if (row != null) {
					long rid = row.getStartOffset(pptModel);
					IParaAttrsControl attr = (IParaAttrsControl) pptModel.getParagraphAt(rid);
					
					// Picture-like placeholders take the prompt range up to the end of the whole
					// row, others only up to the end of the paragraph found at the row start.
					String defaultPrompt = rowData.getPromptString(attr.getStartOffset(pptModel),
							ShapeUtil.isPictureLike(shape.getPlaceHolderType()) // 图片类型
									? row.getEndOffset(pptModel)
									: attr.getEndOffset(pptModel));
					
					TextLeaf item = (TextLeaf) CellLookup.getValueAt(pptModel.getDocument(), row.getRowId(pptModel), 1);
					if (item != null) {
						if (defaultPrompt != null) {
							prompt = defaultPrompt.toCharArray();
						} else {
							prompt = item.getChars(pptModel);						
						}
					}
				}
			}
		}
		
		if (prompt == null 
				|| prompt.length == 1
				|| (!isMaster && isDefaultPrompt (BitMaskUtil.extractText (0, prompt.length, false, prompt), pageType))) {
			
			switch (pageType) {
			// title
			case 0:
				prompt = "单击此处添加标题\r".toCharArray();
				break;
			// subTitle
			case 1:
				prompt = "单击此处添加副标题\r".toCharArray();
				break;
			// body
			case 2:
				if (isMaster && !isPart) {
					prompt = "对象\r".toCharArray();
				} else {
					prompt = "单击此处添加文本\r".toCharArray();
				}
				break;
			// Reached by any pageType other than 0, 1 or 2, since types 3 to 6 returned earlier.
			default:
				prompt = "单击此处添加备注\r".toCharArray();
				break;
			}
		}
		
		return prompt;
		
	}
	
	/**
	 * Compares the text with the known master default prompts for types 0 to 2; any other type
	 * always yields false. A trailing "\n" is appended when missing so texts with and without it
	 * compare the same.
	 */
	private boolean isDefaultPrompt (final char[] defaultPrompt, final int pageType) {
		
		boolean isDefault = false;
		String defaultText = new String(defaultPrompt);
		if (!defaultText.endsWith("\n")) {
			defaultText += "\n";
		}
		
		switch (pageType) {
		case 0:
			isDefault =  defaultText.equals("单击此处编辑母版标题样式\n") 
				   	     || defaultText.equals(MASTER_TITLE_PROMPT);
			break;
		case 1:
			isDefault = defaultText.equals("单击此处编辑母版副标题样式\n")
			         || defaultText.equals("单击以编辑母版副标题样式\n") 
					 || defaultText.equals("单击此处编辑母版文本样式\n")
					 || defaultText.equals("单击此处编辑母版样式\n")
					 || defaultText.equals("编辑母版文本样式\n")
					 || defaultText.equals(MASTER_SUBTITLE_PROMPT);
			break;
		case 2:
			isDefault = defaultText.equals("单击此处编辑母版文本样式\n")
					 || defaultText.equals("单击此处编辑母版样式\n")
					 || defaultText.equals("编辑母版文本样式\n");
			break;
		}
		
		return isDefault;
	}
	
	/**
	 * Each held content is released before the map is dropped, then every cached frame is
	 * detached. The holders field is null after this call.
	 */
	public void dispose() {
		
		if (holders != null) {
			Enumeration keys = holders.keys();
			
			while (keys.hasMoreElements()) {
				int type = (Integer)keys.nextElement();
				TextContent con = (TextContent)holders.get(type);
				if (con != null) {
					con.release (false);
				}
			}
			
			holders.clear();
			holders = null;
		}
		
		this.clearCache();
		
	}

	private TextFrame getCachedLayout(long key) {
		return (longCache != null && longCache.containsKey(key)) ? (TextFrame)longCache
						.get(key)
						: null;
	}

	private void putCachedLayout(long key, TextFrame layout) {
		if (longCache == null) longCache = new Hashtable();
		longCache.put(key, layout);
	}

	/**
	 * Detaches the frame stored under key; the map entry itself is left in place.
	 */
	private void removeCachedLayout(long key) {
		if (longCache != null) {
			if (longCache.containsKey(key)) {
				TextFrame l = (TextFrame)longCache.get(key);
				if (l != null) {
					l.detach();
					l = null;
				}
			}
		}
	}

	/**
	 * Detaches every cached frame, then drops the whole map so the next putCachedLayout starts a
	 * new one.
	 */
	private void clearCache() {
		if (longCache != null) {
			for (Enumeration e = longCache.keys(); e.hasMoreElements();) {
				long key = ((Long)e.nextElement()).longValue();
				TextFrame l = (TextFrame)longCache.get(key);
				if (l != null) {
					l.detach();
					l = null;
				}
			}
			longCache = null;
		}
	}

}
