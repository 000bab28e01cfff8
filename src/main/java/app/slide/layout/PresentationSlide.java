/*
 * Holds the per-slide state of a presentation: the layout the slide is bound to, the placeholders
 * derived from that layout, header and footer settings kept as attributes in attrBits, animation
 * bookkeeping for placeholders, and freehand ink strokes. The bound layout is cached in
 * slideModel, which only getLayout, setLayoutModel and clone assign; getLayout resolves it lazily
 * from the layout id attribute. The applyLayout variants build a LayoutRecord and let
 * fillPlaceholders and addPlaceholder create objects. relayoutPlaceholders and updateFromLayout
 * both go through relayoutObjects, which pairs existing placeholders with layout objects, records
 * each change into a CompoundEdit and brackets the work with LayoutLock and document batch
 * updates. Most header and footer getters look first at the slide's own attribute, then at the
 * document default, then at the layout.
 */
package app.slide.layout;

import game.commonkit.CellAttributes;
import emo.commonkit.image.ImageCropAction;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.common.FieldUpdater;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.doc.ImageContent;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import app.engine.layout.core.LayoutLock;
import app.script.slide.ChangeListener2;
import app.sheet.style.TableUtils;
import app.media.MediaObject2;
import app.render.table.cell.CellLayout;
import app.sheet.edit4.RangeEditor;
import app.shape.edit.ObjectBoundsAction;
import app.command2.ObjectPasteCommand;
import app.shape.edit.ShapeSnapshot;
import app.shape.connector.FrameEdge;
import app.shape.line.CurveLine;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.jalsalio.JalsaLioHelper;
import app.command2.AnimationEdit;
import app.command2.CellEditAction;
import app.slide.command.ObjectInsertAction;
import app.slide.command.ObjectOrderAction;
import app.slide.command.ObjectRemoveAction;
import app.command2.PropertyChangeAction;
import app.command2.RefreshAction;
import app.command2.ToggleAction;
import app.slide.command.UndoCaretState;
import app.imagecache.DocumentModel;
import app.shape.PlaceholderContent;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.event.ChangeListenerHelper;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.EditorHelper;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.slide.view.EditMediator;
import app.view.text.caret.CaretState;
import app.text.editor.model.Document;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.text.table.model.TableData;
import app.text.table.model.TableSelection;
import app.editor.input.TextContent;
import app.textmodel.element.DocumentChangeEvent;
import app.attrs.RowSpanElement;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 每个幻灯片单独存放的信息
 */
public final class PresentationSlide extends SheetModel {

  /**
   * Cached bound layout. getLayout fills it lazily from the layout id attribute, setLayoutModel
   * replaces it, and clone resets it to null so that a copy resolves its own.
   */
  private transient SlideLayout slideModel; // 使用的版式
  /**
   * Holds -1 until setLayoutIndex is called; getLayoutIndex returns it unchanged.
   */
  private transient int layoutIndex = -1;
  transient boolean layoutEnabled = true;
  private transient boolean initialized;
  /** 存放涂鸦路径 */
  private transient ArrayList pathList;
  /** 存放涂抹路径颜色 */
  private transient ArrayList colorList;
  /** 存放涂抹路径样式 */
  private transient ArrayList widthList;
  /** 存放幻灯片涂抹比例 */
  private transient ArrayList ratioList;
  private transient boolean resetFlag = false;
  /**
   * attach sets this to true each time the slide joins a document model.
   */
  public transient boolean contentChanged = false;
  public transient boolean showGuides = true;
  /** 应用版式后置为 true */
  public transient boolean layoutChanged = false;
  public transient boolean hidden = false;
  public transient boolean needsLayout = false;

  /**
   * Created on the first call to getLayoutHelperObject. Because the field is transient, Java
   * serialization skips it, and the getter recreates it when needed.
   */
  private transient ChangeListener2 layoutHelper;
  /**
   * addShapeWithStyle, removeShape and clearAllShapes set this to true. Only setShapesDirty resets
   * it, so whoever consumes the strokes must clear it after reading.
   */
  private transient boolean shapesDirty;

  /**
   * 应用版式, 创建占位符
   *
   * @param reset 是否要刷新布局
   */
  public void applyLayout(int idx, boolean reset) {

    // The record always comes from the currently bound layout; the idx argument plays no part
    // here, unlike in applyLayoutTo.
    LayoutRecord lRecord = SlideUtils.layoutRecordOf(getLayout());
    setLayoutRecord(lRecord);

    // A record with no placeholders takes the refresh variant of the break insertion and creates
    // no layout objects. Otherwise the break is inserted first, only when reset is set and the
    // record is not marked empty, and fillPlaceholders then builds the objects.
    if (lRecord.getCount() == 0) {
      if (reset)
        AttrApplier.insertBreakAndRefresh(document, this, document.getSlideIndex(this),
            false);

    } else {
      if (reset) {

        if (!lRecord.isEmptyRecord()) {
          AttrApplier.insertBreak(document, this, document.getSlideIndex(this));

        }

      }
      this.fillPlaceholders(reset);
    }
    // Runs in both branches, so date, slide number and footer placeholders are added even when the
    // record defines no placeholders of its own.
    addDefaultPlaceholders(this.getLayout());

    // Marks that a layout has been applied, as the field comment states; this method never clears
    // it.
    this.layoutChanged = true;
  }

  /**
   * 用于套用一个新版式
   */
  public void applyLayoutTo(int with, int idx, boolean reset) {

    // Prefers the cached layout and falls back to the document's layout record at index idx only
    // when no layout is bound yet.
    LayoutRecord lRecord = slideModel != null ? SlideUtils.layoutRecordOf(slideModel)
        : SlideUtils.layoutRecordAt(document, idx);
    setLayoutRecord(lRecord);

    // For a record of type 99 the placeholder count is taken from the number of layout children
    // instead of the record. For example, a layout with 5 children gives position 5 even if the
    // record reports 3.
    int position = (lRecord.getType() == 99 && slideModel.getChildren() != null)
        ? slideModel.getChildren().length
        : lRecord.getCount();
    // Zero means a blank layout, which needs no placeholders; the flag passed on is false here,
    // whereas applyLayoutWithOptions passes its isEmpty argument instead.
    if (position == 0) {
      // 空白版式
      if (reset)
        AttrApplier.insertBreakAndRefresh(document, this, document.getSlideIndex(this),
            false);
    } else {
      if (reset) {

        if (!lRecord.isEmptyRecord()) {
          AttrApplier.insertBreak(document, this, document.getSlideIndex(this));

        }

      }
      this.fillPlaceholders(reset);
    }

    // Runs after fillPlaceholders in both branches, so default field placeholders follow the
    // layout placeholders in child order.
    addDefaultPlaceholders(this.getLayout());
    this.layoutChanged = true;

  }

  /**
   * 用于套用一个新版式
   */
  public void applyLayoutWithOptions(int with, int idx, boolean reset, boolean isEmpty) {

    LayoutRecord lRecord = slideModel != null ? SlideUtils.layoutRecordOf(slideModel)
        : SlideUtils.layoutRecordAt(document, idx);
    setLayoutRecord(lRecord);

    // For type 99 the count is the highest layout position plus one, not the child count. For
    // layout positions 0, 1 and 4 this gives 5, although only three children exist.
    int position = (lRecord.getType() == 99 && slideModel.getChildren() != null)
        ? (SlideUtils.maxLayoutPosition(slideModel) + 1)
        : lRecord.getCount();
    if (position == 0) {
      // 空白版式
      if (reset)
        AttrApplier.insertBreakAndRefresh(document, this, document.getSlideIndex(this),
            isEmpty);
    } else {
      if (reset) {

        if (!lRecord.isEmptyRecord()) {
          // isEmpty reaches both insertBreakAndRefresh and insertBreakCore, which is the only
          // difference from applyLayoutTo.
          AttrApplier.insertBreakCore(document, this, document.getSlideIndex(this),
              isEmpty);

        }

      }
      this.fillPlaceholders(reset);
    }

    addDefaultPlaceholders(this.getLayout());
    this.layoutChanged = true;

  }

  /**
   * 按照版式记录创建占位符
   *
   * @param reset 是否要刷新位置和内容大小
   */
  public void fillPlaceholders(boolean reset) {

    // Uses the record stored on the slide, so one of the applyLayout variants or attach must have
    // set it before this runs.
    LayoutRecord mRecord = this.getLayoutRecord();
    int count = mRecord.getCount();
    int footerCount = 0;
    for (int i = 0; i < count; i++) {

      // By default position i is used as it stands. When the record carries an order table, i is
      // mapped through orderAt, so creation follows the record's order and every later call uses
      // the mapped value.
      int order = i;
      if (mRecord.hasOrder())
        order = mRecord.orderAt(i);
      // Inactive positions are skipped entirely, so no object is created or numbered for them.
      if (mRecord.isActive(order)) {
        int id = mRecord.getPlaceholderType(order);

        // 创建占位符
        ISolidObject sObject = SlideUtils.createObject(this, id, order, reset);
        // The object receives the mapped order, not the loop index, which keeps its layout
        // position in line with the record.
        sObject.setLayoutPosition(order);
        // Footer-like placeholders are numbered 1, 2, ... in visiting order. If footer-like types
        // sit at orders 5 and 7, they receive numbers 1 and 2.
        if (ShapeUtil.isFooterLike(id)) {
          footerCount++;
          AttrApplier.setSlideNumber(sObject, footerCount);
        }

        addChild2(sObject);
        SlideUtils.bindObject(document, this, sObject);
        // Objects of type 7 or 36 are flagged so that their content size is recomputed on the next
        // layout pass.
        if (sObject.getObjectType() == 7 || sObject.getObjectType() == 36)
          sObject.setWantResetContentSize();
        // The change event is fired only after the object has been added and bound, so listeners
        // see it in its final state.
        EditorHelper.fireCellChange(model, sObject);
      }
    }

  }

  // 创建默认的占位符: 日期, 页码, 页脚
  private void addDefaultPlaceholders(final SlideLayout layout) {

    // Creation is suppressed only when the layout hides header and footer and the document is not
    // showing all holders; otherwise each default field the layout asks for is added.
    boolean create = !(layout.isHeaderFooterHidden() && !document.isShowingAllHolders());

    // The three checks are independent, so a layout can yield date, slide number and footer
    // together, in that order.
    if (layout.isMaster() && create) {

      this.addPlaceholder(30);
    }

    if (layout.hasSlideNumber() && create) {

      this.addPlaceholder(32);
    }

    if (layout.hasFooter() && create) {

      this.addPlaceholder(31);

    }

  }

	/**
	 * 创建日期时间, 页脚, 页码占位符
	 * 
	 * @param type 类型=0x1E(日期时间) 0x1F(页脚),0x20(页码)
	 */
	public ISolidObject addPlaceholder (int type) {

		// Each case creates the object with layout position -1, binds it, adds it and then raises
		// the slide flag that relayoutObjects later tests through isMaster, hasFooter or
		// hasSlideNumber before aligning the object with the layout. When createObject returns
		// null nothing is added and null is returned; any other type returns null.
		ISolidObject obj = null;

		switch (type){
		case 0x1E: // 日期
			// The date object is bound before it is added, and setMaster(true) is what isMaster
			// later reports for this slide.
			obj = SlideUtils.createObject(this, type, -1, false);
			if (obj != null) {
				obj.setLayoutPosition(-1);
				SlideUtils.bindObject(document, this, obj);
				addChild2(obj);
				this.setMaster(true);
				EditorHelper.fireCellChange(model, obj);
			}
			break;

		case 0x1F: // 页脚
			// Unlike the other cases, the footer is added before binding, and removeUnusedObject
			// runs after the footer flag is set.
			obj = SlideUtils.createObject(this, type, -1, false);
			if (obj != null) {
				obj.setLayoutPosition(-1);
				SlideUtils.bindObject(document, this, obj);
				addChild2(obj);
				this.setFlag16066(true);
				SlideUtils.removeUnusedObject(document, this, obj);
				EditorHelper.fireCellChange(model, obj);
			}

			break;

		case 0x20: // 页码

			// The slide number flag raised below is the attribute that hasSlideNumber reads.
			obj = SlideUtils.createObject(this, type, -1, false);
			if (obj != null) {
				obj.setLayoutPosition(-1);
				SlideUtils.bindObject(document, this, obj);
				addChild2(obj);
				
				this.setFlag16065(true);
				EditorHelper.fireCellChange(model, obj);
			}
			break;

		default:
			break;
		}
		return obj;
	}

	@Override
	public void attach(DocumentModel me) {

		// The superclass attaches first, so the model and document are available before the record
		// lookup below.
		super.attach(me);

		this.contentChanged = true;

		// An existing layout record is kept; one is derived from the bound layout only when none
		// is set.
		if (this.getLayoutRecord() == null) {
			this.setLayoutRecord(SlideUtils.layoutRecordOf(this.getLayout()));
		}

	}

  /**
   * 指示该页面是否处于隐藏状态
   *
   * @return 是隐藏状态则返回true, 否则返回false.
   */
  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public void setLayoutIndex(int layoutIndex) {
    this.layoutIndex = layoutIndex;
  }

  public int getLayoutIndex() {
    return this.layoutIndex;
  }

  /**
   * 解散含有类型 13 对象的组合, 并移除类型 13 的对象
   */
  public void ungroupPlaceholders() {

    for (int i = 0; i < this.getChildCount(); ++i) {
      ISolidObject oj = this.getObjectAt(i);

      if (oj.isGroup()) {
        boolean group = false;
        ISolidObject[] objs = ((GroupShape2) oj).getObjects();
        for (int j = 0; j < objs.length; ++j) {
          if (objs[j].getObjectType() == 13) {
            group = true;
            break;
          }
        }
        if (group) {
          this.removeChild(oj);

          for (int j = 0; j < objs.length; ++j) {
            if (objs[j].getObjectType() != 13) {
              this.addChild2(objs[j]);
            }
          }
        }
      } else if (oj.getObjectType() == 13) {
        this.removeChild(oj);
      }
    }
  }

  @Override
  public boolean isEditable() {
    // The slide counts as editable unless the attribute manager holds attribute 268435473 at this
    // slide's level with argument 19.
    return !attrManager.hasAttr(268435473, getLevel(), 19);
  }

  /**
   * @return 可以为空
   */
  @Override
  public SlideLayout getLayout() {

    // Lazy lookup: the layout id attribute selects an entry in model table 106, and the result is
    // cached. An unset id (-1) leaves slideModel null, so callers may receive null.
    if (slideModel == null) {

      int id = getLayoutId();
      if (id != -1)
        slideModel = (SlideLayout) model.getValue(106, id);
    }

    return slideModel;
  }

  public int getLayoutKind() {
    // Slide types 0 and 101 map to kind 1; every other type maps to 0.
    int state = this.getSlideType();
    return (state == 0 || state == 101) ? 1 : 0;
  }

  /**
   * 当设置了版式的页面获取配色
   */
  @Override
  public ColorPalette getPalette() {

    // 先看独有的, 若无就是用设置的版式
    ColorPalette palette = super.getPalette();
    // A palette of the slide's own wins. The layout's palette is used only when the slide has none
    // and a layout is bound.
    if (palette == null && this.getLayout() != null) {
      palette = getLayout().getPalette();
    }
    return palette;
  }

  /** 属性 32748 未设置时返回 true */
  @Override
  public boolean usesLayoutStyle() {
    return !DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 32748));
  }

	@Override
	public boolean applyTextStyle(ColorPalette style) {
		// The slide tries first, and the bound layout is asked only when the slide did not apply
		// the style; that fallback calls getLayout without a null check.
		boolean apply = super.applyTextStyle(style);
		if (!apply) {
			apply = getLayout().applyTextStyle(style);
		}
		return apply;
	}

  @Override
  public boolean applyStyleWithFlag (ColorPalette style, boolean ObjFlag)
  {
  	// Same fallback as applyTextStyle: the layout is consulted only when the slide itself reports
  	// false.
  	boolean apply = super.applyStyleWithFlag (style, ObjFlag);
  	if (!apply)
  	{
  		apply = getLayout ().applyStyleWithFlag (style, ObjFlag);
  	}
  	return apply;
  }

  /**
   * 得到用于列出当前对象的名称
   */
  @Override
  public String getTitle() {
    // Equivalent to getSlideTitle(false), so the user-set name or the title text is preferred over
    // a numbered default.
    return getSlideTitle(false);
  }

  public String getSlideTitle(boolean force) {
    // Attribute 32741 holds an index into model table 24 where a user-chosen name is stored; an
    // invalid value means no name was set.
    int name_id = DoorsUtil.getValue(attrBits, 32741);
    String name = null;
    if (!DoorsUtil.isValid(name_id)) {
      // With force, the numbered label is returned at once, before any title text is looked at.
      // For slide index 2 and selection index 1 the result is "slide3".
      if (force) {
        // 强制时显示序号
        int pageIndex = document.getSlideIndex(this);
        return "slide" + (pageIndex + getDocument().getSelectionIndex());
      }
      // 如果没有由用户指定, 则取标题对象的第一行
      if (getDocument() != null) {
        ISolidObject obj = getDocumentObject();
        if (obj != null) {
          // The title object's text is cut at the first carriage return, or failing that at the
          // first line feed. "Intro\rPart" yields "Intro", and "A\nB" yields "A".
          name = TextFormatUtils.getContentText(model, (TextContent) obj.getDataByPointer());
          int index = name.indexOf('\r');
          if (index != -1)
            name = name.substring(0, index);
          else {
            index = name.indexOf('\n');
            if (index != -1)
              name = name.substring(0, index);
          }
        }

        // An empty or missing title falls back to a numbered default computed the same way as the
        // forced label.
        if (name == null || name.length() < 1) {
          // 找不到标题, 使用默认名称
          int pageIndex = document.getSlideIndex(this);
          name = "幻灯片 " + (pageIndex + getDocument().getSelectionIndex());
        }

      } else {
        // Reached only when the slide has no document.
        name = "此幻灯片没有插入Model";
      }
    } else {
      // 用户指定的名称
      name = (String) model.getEntry(24, name_id);
    }
    return name;
  }

  /**
   * 设置当前幻灯片标题
   *
   * @param s 为空时清除用户自定义的字串
   */
  public void setDisplayName(String s) {
    // A null argument removes both the stored table entry and the attribute, so getSlideTitle
    // falls back to the title text again.
    if (s == null) {
      int id = DoorsUtil.getValue(attrBits, 32741);
      if (DoorsUtil.isValid(id)) {
        model.setAt(24, id, null);
        attrBits = DoorsUtil.removeAttr(
            attrBits,
            32741
        );
      }
    } else {
      int name_id = DoorsUtil.getValue(attrBits, 32741);
      // An existing entry is overwritten in place, keeping the same index in table 24.
      if (DoorsUtil.isValid(name_id)) {
        // 存在用户自定义字串, 则设置新字串
        model.setAt(24, name_id, s);
      } else {
        // Without an entry, the index that indexOfValue reports for s in table 24 is stored in
        // attribute 32741.
        int index = model.indexOfValue(24, s);
        attrBits =
            DoorsUtil.setValue(attrBits, 32741, index, false);
      }
    }

  }

  public String getTitleText() {
    String title = null;
    ISolidObject obj = getDocumentObject();

    if (obj != null) {
      // Carriage returns become spaces, so a multi-paragraph title reads as one line.
      title = TextFormatUtils.getContentText(model, (TextContent) obj.getDataByPointer())
          .replace('\r', ' ');
    }

    // Titles shorter than two characters are discarded. A one-letter title "A" therefore yields
    // "", the same result as no title object at all.
    if (title == null || title.length() <= 1) {
      title = "";
    }

    return title;
  }

  public String getTitleOrDefault() {
    String title = null;
    ISolidObject obj = getDocumentObject();

    if (obj != null) {
      // Besides carriage returns, char 11 (vertical tab) is also turned into a space.
      title = TextFormatUtils.getContentText(model, (TextContent) obj.getDataByPointer())
          .replace('\r', ' ')
          .replace((char) 11, ' ');
    }

    // Same length rule as getTitleText, but the fallback is a fixed placeholder string instead of
    // "".
    if (title == null || title.length() <= 1) {
      title = "无标题";
    }

    return title;
  }

  public boolean supportsTextEdit() {
    return false;
  }

  /**
   * 按当前版式重新排版占位符, 并返回撤销单元
   */
  public ActionList relayoutPlaceholders() {

    // Lays the slide out again against its current record. Passing the same record as old and new
    // with keepData and updateSlide set routes relayoutObjects through its same-layout branch, and
    // all resulting edits are gathered in one compound edit returned to the caller.
    CompoundEdit edit = new CompoundEdit();
    LayoutRecord old = this.getLayoutRecord();
    this.relayoutObjects(old, old, this.getUndoIndex(), true, true, edit);

    int count = old.getCount();
    CaretState caretState = null;
    // The caret state is taken only when document, registry and caret are all present; a null
    // value later skips the edit bracketing around table relayout.
    if (getDocument() != null && getDocument().getEditorRegistry() != null
        && getDocument().getEditorRegistry().getCaretState() != null) {
      caretState = getDocument().getEditorRegistry().getCaretState();
    }
    // Walks record positions 0..count-1 directly without the order table used by fillPlaceholders,
    // and skips inactive positions.
    for (int i = 0; i < count; i++) {
      if (old.isActive(i)) {
        ISolidObject obj = findByPlaceHolder(old.getPlaceholderType(i), i);
        if (obj != null) {
          // Each found placeholder gets a content adjustment whose undo unit joins the compound
          // edit.
          edit.add(SlideUtils.adjustContent(obj, true));
          SolidContentInterface content = obj.getDataByPointer();
          if (content != null && obj.getObjectType() == 0 && content instanceof ImageContent) {
            // When the view reports a picture change, the mediator's picture object is moved to
            // the image's computed bounds so that it tracks the relaid placeholder.
            if (document.getMediator() != null && document.getMediator().getView() != null
                && document.getMediator().getView().isPCChange()) {
              ISolidObject picObj = document.getMediator().getPicObj();
              if (picObj != null && obj.getDataByPointer() instanceof ImageContent) {
                ImageContent image = (ImageContent) content;
                if (image != null) {
                  picObj.setBounds(image.getImageX(obj), image.getImageY(obj),
                      image.getImageWidth(obj), image.getImageHeight(obj));
                }
              }
            }
          }
        }
        // Tables with content have their cells relaid only over the current selection range. A
        // missing selection or a negative start index skips the cell pass, although the caret
        // bracket is still opened and closed.
        if (obj != null && obj.isPGFreeTable() && obj.hasContent()) {
          boolean inEdit = false;
          if (caretState != null) {
            caretState.beginEdit(2);
            inEdit = true;
          }
          TableData table = TableUtils.getTableData(obj);
          if (getTableContext() != null) {
            TableSelection selection = table.getSelection();
            int[] range = selection == null ? null : selection.getSelectedRange();
            if (range != null && range[0] >= 0) {
              CellLayout.relayoutCells(obj, table, range, false, getTableContext());
            }
          }
          if (inEdit) {
            edit.add(caretState.endEdit(2));
          }
        }
        // Media placeholders are forced back to zero rotation after relayout.
        if (obj != null && obj.getDataByPointer() instanceof MediaObject2) {
          obj.setRotateAngle(0.0F);
        }
      }
    }
    // Free objects, those outside the placeholder set, also get their content adjusted so that the
    // compound edit covers the whole slide.
    ISolidObject[] freeObjects = getFreeObjects();
    if (freeObjects != null) {
      for (int i = 0; i < freeObjects.length; i++) {
        edit.add(SlideUtils.adjustContent(freeObjects[i], true));
      }
    }
    // end closes the compound edit so that no later edit can be merged into it.
    edit.end();
    return edit;
  }

  /**
   * 按新的版式记录重新排版占位符
   */
  public void updateFromLayout(LayoutRecord n, CompoundEdit Edit) {

    // Does nothing unless a new record is given and a layout is bound. isLayoutChanged runs before
    // relayoutObjects and may rebind the layout as a side effect, so the relayout then works
    // against the new layout.
    if (n != null && this.slideModel != null) {
      LayoutRecord old = this.getLayoutRecord();

      this.relayoutObjects(n, old, this.getUndoIndex(), false,
          !this.isLayoutChanged(document, old, n), Edit);
      int count = n.getCount();
      for (int index = 0; index < count; index++) {
        // After relayout, each active table placeholder (direct type 13) with a data pointer and
        // text content has its table cells cleared from the start of its span. The change is
        // wrapped in caret edit 2 so it lands in Edit as one unit.
        if (n.isActive(index)) {
          int type = n.getPlaceholderType(index);
          ISolidObject sObject = this.findByPlaceHolder(type, index);
          if (sObject != null && sObject.getObjectTypeDirect() == 13
              && sObject.getDataPointer() != -1) {
            SolidContentInterface aObject = sObject.getDataByPointer();
            if (aObject != null && aObject instanceof TextContent) {
              TextContent sc = (TextContent) aObject;
              RowSpanElement span = sc.getModel();
              Document doc = sc.getDocument().getRootModel();
              long begin = span.getSpanAt(doc);
              CaretState caret_state = sc.getDocument().getCaret();
              caret_state.beginEdit(2);
              RangeEditor.clearTableCells(begin, doc);
              Edit.add(caret_state.endEdit(2));
            }
          }
        }
      }
      return;
    }
  }

  /**
   * 将现有占位符与版式中的占位符配对, 并调整其位置, 类型与属性
   *
   * @param keepData 为真时先绑定新的版式记录
   * @param updateSlide 版式未变化时为真
   * @param edit 为空时使用当前光标状态的撤销单元
   */
  private void relayoutObjects(LayoutRecord n, LayoutRecord old, int byUndo, boolean keepData,
      boolean updateSlide, CompoundEdit edit) {
    // The slide index is read once and reused for the refresh actions and the final change event.
    int slideIndex = document.getSlideIndex(this);
    SlideLayout layout = getLayout();
    // The lock stays held until the end of relayout, where it is released before the last cell
    // edit is recorded.
    LayoutLock.setLocked(true);
    UndoCaretState caretState = document.getEditorRegistry().getCaretState();
    // An explicit edit takes precedence; otherwise the caret's current edit collects the changes.
    // Recording is skipped when the caret is suspended for kind 1 or no edit exists, yet the slide
    // is still changed.
    CompoundEdit undo = edit == null ? (CompoundEdit) caretState.getCurrentEdit() : edit;
    boolean record = !caretState.isSuspended(1) && undo != null;
    if (record) {
      // The first recorded unit snapshots every child, so undo can restore the complete object set
      // before any individual change below.
      undo.add(new ObjectPasteCommand(getDocument().getMediator(), getChildren(), 0));
    }
    document.setBatchUpdate(true);
    if (keepData) {
      // With keepData the new record is bound first, so later lookups of the slide's record
      // already see n.
      setLayoutRecord(n);
    }
    if (record) {
      // Paired with the CellEditAction (true) recorded at the end, bracketing all changes between
      // the given undo index and the current one.
      undo.add(new CellEditAction(this, byUndo, getUndoIndex(), false));
    }
    ArrayList placeholders = getPlaceholderObjects();
    // Matched placeholders are moved into consecutive child slots starting where the first
    // placeholder currently sits, or at 0 when there is none.
    int insertIndex = placeholders != null && placeholders.size() > 0
        ? indexOfChild((ISolidObject) placeholders.get(0)) : 0;
    ArrayList emptyObjects = new ArrayList();
    ArrayList unmatched = new ArrayList();
    ArrayList outlineObjects = new ArrayList();
    // 版式占位符 -> 幻灯片占位符
    HashMap matches = new HashMap();
    ArrayList bodyHolders = null;
    ArrayList footerHolders = null;
    Document rootStore = document.getDocumentState();
    // This branch handles a real layout change: neither keepData nor updateSlide is set.
    if (!keepData && !updateSlide) {
      for (int i = 0; i < placeholders.size(); i++) {
        ISolidObject object = (ISolidObject) placeholders.get(i);
        int placeHolderType = object.getPlaceHolderType();
        object.removeAllConnector();
        // Empty non-title placeholders are deleted at once. Their animations are captured in an
        // AnimationEdit before and after removal, so undo restores both the object and its
        // effects.
        if (!object.hasContent() && !ShapeUtil.isTitleType(placeHolderType)) {
          // 删除空的占位符及其动画
          AnimationItemList items = getAnimationList();
          AnimationScheme scheme = items.getScheme();
          AnimationEdit animAction = new AnimationEdit(items, document, 2);
          animAction.setBefore(scheme.getColumnNumbers(), scheme.getEffects());
          int[] paths = object.getAnimationPathByPointer();
          for (int j = 0; paths != null && j < paths.length; j++) {
            animAction.addPath(object.getAnimationPath(paths[j]));
          }
          removeAnimationFor(object);
          object.setAnimationPathByPointer(null);
          animAction.setAfter(scheme.getColumnNumbers(), scheme.getEffects());
          if (record) {
            undo.add(animAction);
          }
          // Empty outline text (text content of object type 10) is queued so that its outline
          // formatting is cleared after this loop.
          if (object.getDataByPointer() != null && object.getDataByPointer() instanceof TextContent
              && ((TextContent) object.getDataByPointer()).getObjectType() == 10) {
            outlineObjects.add(object);
          }
          emptyObjects.add(object);
          int[] before = getChildColumnIds();
          removeChild(object);
          if (record) {
            undo.add(new PropertyChangeAction(object, 2, object.getLayoutPosition(), -1));
            undo.add(new ObjectRemoveAction(this, new ISolidObject[] {object}, before,
                getChildColumnIds(), 0));
          }
          object.setLayoutPosition(-1);
          placeholders.remove(object);
          // The removal shifts the list, so the index steps back to revisit the slot that now
          // holds the next object.
          i--;
        } else {
          int layoutPosition = object.getLayoutPosition();
          // Titles always pair with the layout's title placeholder when the layout has one.
          if (ShapeUtil.isTitleType(placeHolderType)) {
            ISolidObject layoutObject = layout.getTitlePlaceholder();
            if (layoutObject != null) {
              matches.put(layoutObject, object);
            }
          } else if (!ShapeUtil.isPositionUnmatched(old, layoutPosition)
              && !ShapeUtil.isUnboundObject(object)) {
            // Footer-like placeholders consume the layout's footer-like objects in order; the
            // queue is fetched once and shrinks with each match.
            if (ShapeUtil.isFooterLike(placeHolderType)) {
              if (footerHolders == null) {
                footerHolders = layout.findFooterLikeObjects(26);
              }
              if (footerHolders != null && footerHolders.size() > 0) {
                matches.put((ISolidObject) footerHolders.get(0), object);
                footerHolders.remove(0);
              } else {
                unmatched.add(object);
              }
            } else {
              // Other positioned placeholders take the first layout object of the same legacy type
              // that no earlier object has claimed.
              ArrayList candidates = layout.findObjectsOfType(ShapeUtil.toOldCode(placeHolderType));
              boolean found = false;
              if (candidates.size() > 0) {
                for (int j = 0; j < candidates.size(); j++) {
                  if (!matches.containsKey(candidates.get(j))) {
                    matches.put((ISolidObject) candidates.get(j), object);
                    found = true;
                    break;
                  }
                }
              }
              if (!found) {
                unmatched.add(object);
              }
            }
          } else {
            // Placeholders whose position the old record cannot place, or which are unbound, fall
            // back to the queue of layout objects of type 26, taken front first.
            if (bodyHolders == null) {
              bodyHolders = layout.findObjectsOfType(26);
            }
            if (bodyHolders != null && bodyHolders.size() > 0) {
              matches.put((ISolidObject) bodyHolders.get(0), object);
              bodyHolders.remove(0);
            } else {
              unmatched.add(object);
            }
          }
        }
      }
    } else {
      // Same-layout or keepData branch: both queues are filled up front, and objects are matched
      // by their current layout position rather than by type search.
      bodyHolders = layout.findObjectsOfType(26);
      footerHolders = layout.findFooterLikeObjects(26);
      for (int i = 0; i < placeholders.size(); i++) {
        ISolidObject object = (ISolidObject) placeholders.get(i);
        int placeHolderType = object.getPlaceHolderType();
        object.removeAllConnector();
        // With keepData, empty placeholders lose their animations before being matched or removed.
        if (keepData && !object.hasContent()) {
          removeAnimationFor(object);
        }
        if (ShapeUtil.isTitleType(placeHolderType)) {
          ISolidObject layoutObject = layout.getTitlePlaceholder();
          if (layoutObject != null) {
            matches.put(layoutObject, object);
          }
        } else {
          ISolidObject layoutObject = layout.getObjectAt(object.getLayoutPosition());
          // An object with content keeps its position only if the layout object there has the same
          // normalized placeholder type; otherwise it waits in unmatched for type-based fallback.
          if (object.hasContent()) {
            if (layoutObject != null
                && ShapeUtil.normalizeType(layoutObject.getPlaceHolderType()) == placeHolderType) {
              matches.put(layoutObject, object);
              bodyHolders.remove(layoutObject);
              footerHolders.remove(layoutObject);
            } else {
              unmatched.add(object);
            }
          } else {
            if (object.getDataByPointer() != null && object.getDataByPointer() instanceof TextContent
                && ((TextContent) object.getDataByPointer()).getObjectType() == 10) {
              outlineObjects.add(object);
            }
            emptyObjects.add(object);
          }
        }
      }
      // This drain empties outlineObjects, so the shared outline pass after this branch finds
      // nothing to do for this path.
      while (outlineObjects.size() > 0) {
        ISolidObject object = (ISolidObject) outlineObjects.get(0);
        CompoundEdit outlineEdit = AttrApplier.clearOutline(object, document);
        if (record) {
          undo.add(outlineEdit);
        }
        outlineObjects.remove(object);
      }
      // Unmatched objects of placeholder type 25 take the next free body holder, and footer-like
      // ones take the next footer holder; each removal steps the index back.
      if (unmatched.size() > 0) {
        for (int i = 0; i < unmatched.size(); i++) {
          ISolidObject object = (ISolidObject) unmatched.get(i);
          int placeHolderType = object.getPlaceHolderType();
          if (placeHolderType == 25) {
            if (bodyHolders != null && bodyHolders.size() > 0) {
              matches.put((ISolidObject) bodyHolders.get(0), object);
              bodyHolders.remove(0);
              unmatched.remove(object);
              i--;
            }
          } else if (ShapeUtil.isFooterLike(placeHolderType) && footerHolders != null
              && footerHolders.size() > 0) {
            matches.put((ISolidObject) footerHolders.get(0), object);
            footerHolders.remove(0);
            unmatched.remove(object);
            i--;
          }
        }
      }
      if (emptyObjects.size() > 0) {
        // An empty placeholder reclaims its own position only if that position exists in the
        // layout, holds the same normalized type and is still unclaimed. For example, an empty
        // body at position 1 stays paired when layout position 1 is also a free body.
        int maxPosition = SlideUtils.maxLayoutPosition(layout);
        for (int i = 0; i < emptyObjects.size(); i++) {
          ISolidObject object = (ISolidObject) emptyObjects.get(i);
          int layoutPosition = object.getLayoutPosition();
          if (layoutPosition <= maxPosition) {
            ISolidObject layoutObject = layout.getObjectAt(layoutPosition);
            if (layoutObject != null
                && ShapeUtil.normalizeType(layoutObject.getPlaceHolderType()) == object.getPlaceHolderType()
                && !matches.containsKey(layoutObject)) {
              matches.put(layoutObject, object);
              emptyObjects.remove(object);
              bodyHolders.remove(layoutObject);
              footerHolders.remove(layoutObject);
              i--;
            }
          }
        }
      }
      // Empty placeholders that found no partner are removed with their animations, each removal
      // recorded with child ids before and after.
      if (emptyObjects.size() > 0) {
        int size = emptyObjects.size();
        for (int i = 0; i < size; i++) {
          ISolidObject object = (ISolidObject) emptyObjects.get(i);
          removeAnimationFor(object);
          int[] before = getChildColumnIds();
          removeChild(object);
          if (record) {
            undo.add(new ObjectRemoveAction(this, new ISolidObject[] {object}, before,
                getChildColumnIds(), 0));
          }
        }
      }
    }
    // Clears outline formatting for the empty outline objects collected in the layout-change
    // branch.
    if (outlineObjects.size() > 0) {
      for (int i = 0; i < outlineObjects.size(); i++) {
        CompoundEdit outlineEdit =
            AttrApplier.clearOutline((ISolidObject) outlineObjects.get(i), document);
        if (record) {
          undo.add(outlineEdit);
        }
      }
    }
    if (record) {
      // Recorded before the per-object changes and paired with the second RefreshAction recorded
      // near the end.
      undo.add(new RefreshAction(document, slideIndex, true, true));
    }
    // Last matching stage for objects still unmatched: first a free layout object of the
    // placeholder type derived from the object type, then for text types or type 7 a body holder,
    // and for types 7 or 36 a footer-like holder. An object left over after all three stays
    // unmatched.
    if (unmatched.size() > 0) {
      for (int i = 0; i < unmatched.size(); i++) {
        ISolidObject object = (ISolidObject) unmatched.get(i);
        if (object != null) {
          int objectType = object.getObjectTypeDirect();
          ArrayList candidates = layout.findObjectsOfType(ShapeUtil.placeholderForObjectType(objectType));
          if (candidates.size() > 0) {
            boolean found = false;
            for (int j = 0; j < candidates.size(); j++) {
              if (!matches.containsKey(candidates.get(j))) {
                matches.put((ISolidObject) candidates.get(j), object);
                found = true;
                break;
              }
            }
            if (found) {
              continue;
            }
          }
          if (ShapeUtil.isTextObjectType(objectType) || objectType == 7) {
            if (bodyHolders == null) {
              bodyHolders = layout.findObjectsOfType(26);
            }
            if (bodyHolders != null && bodyHolders.size() > 0) {
              matches.put((ISolidObject) bodyHolders.get(0), object);
              bodyHolders.remove(0);
              continue;
            }
          }
          if (objectType == 7 || objectType == 36) {
            if (footerHolders == null) {
              footerHolders = layout.findFooterLikeObjects(26);
            }
            if (footerHolders != null && footerHolders.size() > 0) {
              matches.put((ISolidObject) footerHolders.get(0), object);
              footerHolders.remove(0);
            }
          }
        }
      }
    }
    // Walking layout children in order makes the slide's placeholder order follow the layout.
    // Every matched object is removed from placeholders, so what remains afterwards are the
    // leftovers renumbered below.
    ISolidObject[] layoutObjects = layout.getChildren();
    ArrayList unfilled = new ArrayList();
    int layoutCount = layoutObjects == null ? 0 : layoutObjects.length;
    for (int i = 0; i < layoutCount; i++) {
      int newType = ShapeUtil.normalizeType(layoutObjects[i].getPlaceHolderType());
      if (matches.containsKey(layoutObjects[i])) {
        ISolidObject object = (ISolidObject) matches.get(layoutObjects[i]);
        placeholders.remove(object);
        int placeHolderType = object.getPlaceHolderType();
        boolean isText = object.getDataByPointer() != null
            && object.getDataByPointer() instanceof TextContent
            && (object.getObjectTypeDirect() == 7 || object.getObjectTypeDirect() == 36);
        // An empty title that was hidden is shown again, since the layout now expects it.
        if (ShapeUtil.isTitleType(placeHolderType) && !object.hasContent()) {
          int hide = object.getHide();
          if (hide != 0) {
            object.setHide(0);
            if (record) {
              undo.add(new PropertyChangeAction(object, 6, hide, 0));
            }
          }
        }
        int index = indexOfChild(object);
        // Moves the matched object into the next consecutive slot. For example, with insertIndex
        // 1, a title found at child 3 moves to 1 and the next match goes to 2.
        if (index != insertIndex) {
          int[] before = getChildColumnIds();
          moveChildTo(getChildAt(index), insertIndex);
          if (record) {
            undo.add(new ObjectOrderAction(this, new ISolidObject[] {object}, before, getChildColumnIds()));
          }
        }
        insertIndex++;
        // Placeholder type 25 uses PlaceholderContent while the other types use TextContent, so a
        // change into or out of 25 also converts the content. The content is stored at a newly
        // allocated slot in table 48, and the pointer change is recorded as property 7.
        if (placeHolderType != newType) {
          if (placeHolderType != 25 && newType != 25) {
            object.setPlaceHolderType(newType);
            if (record) {
              undo.add(new PropertyChangeAction(object, 0, placeHolderType, newType));
            }
          } else if (placeHolderType == 25) {
            if (isText && object.getDataByPointer() instanceof PlaceholderContent) {
              int dataPointer = object.getDataPointer();
              TextContent content = AttrApplier.toTextContent(document,
                  (PlaceholderContent) object.getDataByPointer());
              int pointer = model.copy().allocate(48);
              model.copy().setAt(48, pointer, content);
              object.setDataPointer(pointer);
              if (record) {
                undo.add(new PropertyChangeAction(object, 7, dataPointer, pointer));
              }
            }
            object.setPlaceHolderType(newType);
            if (record) {
              undo.add(new PropertyChangeAction(object, 0, placeHolderType, newType));
            }
          } else if (newType == 25) {
            if (isText && !(object.getDataByPointer() instanceof PlaceholderContent)) {
              int dataPointer = object.getDataPointer();
              PlaceholderContent holder = AttrApplier.toPlaceholderContent(document,
                  (TextContent) object.getDataByPointer());
              int pointer = model.copy().allocate(48);
              model.copy().setAt(48, pointer, holder);
              object.setDataPointer(pointer);
              if (record) {
                undo.add(new PropertyChangeAction(object, 7, dataPointer, pointer));
              }
            }
            object.setPlaceHolderType(newType);
            if (record) {
              undo.add(new PropertyChangeAction(object, 0, placeHolderType, newType));
            }
          }
        }
        int layoutPosition = object.getLayoutPosition();
        int newPosition = layoutObjects[i].getLayoutPosition();
        // A new position is written to the object and, for text placeholders, to the text model as
        // well, so both stay consistent.
        if (layoutPosition != newPosition) {
          object.setLayoutPosition(newPosition);
          if (isText) {
            ((TextContent) object.getDataByPointer()).getModel().setPosition(newPosition);
          }
          if (record) {
            undo.add(new PropertyChangeAction(object, 2, layoutPosition, newPosition));
          }
        }
        IBaseShape layoutShape = layoutObjects[i].getShapeByPointer();
        if (layoutShape != null) {
          layoutShape.getShape();
        }
        // When either side uses shape type 0, the layout's frame edge is cloned onto the object
        // after a ShapeSnapshot is recorded. Otherwise a different shape type is passed to
        // createShapeTypeEdit, and that happens only while recording.
        if (layoutShape != null
            && (object.getShapeType() == 0 || layoutObjects[i].getShapeType() == 0)) {
          if (record) {
            undo.add(new ShapeSnapshot(new ISolidObject[] {object}));
          }
          object.setShapeByPointer((FrameEdge) ((FrameEdge) layoutShape)
              .clone(layoutObjects[i].getCellObjectSheet(), 26, model.copy(), 26, 3));
          object.changeParentPos();
        } else if (object.getShapeType() != layoutObjects[i].getShapeType() && record) {
          undo.add(document.getMediator().getUndoEditKit().createShapeTypeEdit(
              new ISolidObject[] {object}, layoutObjects[i].getShapeType(), false));
        }
        IBaseShape shape = object.getShapeByPointer();
        // Shapes with morph points take the layout shape's adjustment values.
        if (shape.getMorphPoint() != null) {
          int length = shape.getMorphPoint().length;
          for (int j = 0; j < length; j++) {
            shape.setAdj(layoutShape.getAdj());
          }
        }
        if (record) {
          undo.add(new PropertyChangeAction(object, 15, true));
          undo.add(new ObjectBoundsAction(document.getMediator(), new ISolidObject[] {object}));
        }
        // Tables with content keep their own height and follow only the layout's position. Under
        // keepData they keep their width too; otherwise they take the layout width. The size is
        // locked first.
        if (object.getObjectTypeDirect() == 13 && object.hasContent()) {
          CaretState tableCaret = getDocument().getEditorRegistry().getCaretState();
          ((ShapeObject) object).setSizeLocked(true);
          tableCaret.beginEdit(2);
          if (keepData) {
            object.setBounds(layoutObjects[i].getX(), layoutObjects[i].getY(), object.getWidth(),
                object.getHeight());
          } else {
            object.setBounds(layoutObjects[i].getX(), layoutObjects[i].getY(),
                layoutObjects[i].getWidth(), object.getHeight());
          }
          undo.add(tableCaret.endEdit(2));
        } else {
          SolidContentInterface content = object.getDataByPointer();
          // On a real layout change, picture placeholders lose any crop. The four old crop values
          // are recorded before being zeroed so that undo restores them.
          if (!keepData && object.getObjectTypeDirect() == 0 && content instanceof ImageContent) {
            // 清除图片裁剪
            ImageContent image = (ImageContent) content;
            if (record) {
              undo.add(new ImageCropAction(object, 16185, image.getCropTop(), 0.0F));
              undo.add(new ImageCropAction(object, 16186, image.getCropBottom(), 0.0F));
              undo.add(new ImageCropAction(object, 16183, image.getCropLeft(), 0.0F));
              undo.add(new ImageCropAction(object, 16184, image.getCropRight(), 0.0F));
            }
            image.setCropRight(0.0F);
            image.setCropTop(0.0F);
            image.setCropBottom(0.0F);
            image.setCropLeft(0.0F);
          }
          Rectangle2D bounds;
          // bounds come from the image-aware calculation when keepData applies to a picture,
          // otherwise from the content-based one; a null result means the layout object's own
          // rectangle is used.
          if (keepData && object.getObjectTypeDirect() == 0 && content instanceof ImageContent) {
            bounds = SlideUtils.imageBoundsOf(object, layoutObjects[i]);
          } else {
            bounds = SlideUtils.boundsOf(content, layoutObjects[i]);
          }
          if (bounds == null) {
            object.setBounds(layoutObjects[i].getX(), layoutObjects[i].getY(),
                layoutObjects[i].getWidth(), layoutObjects[i].getHeight());
          } else {
            object.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
                (float) bounds.getHeight());
          }
          object.setDefaultSize(true);
        }
        // Clearing the position-modified flag makes the object count as layout-positioned again,
        // which changeLayoutInternal checks before syncing bounds.
        if (object.isPositionModify()) {
          if (record) {
            undo.add(new PropertyChangeAction(object, 4, 1, 0));
          }
          object.setPositionModify(false);
        }
        int[] parentLib = SlideUtils.getLibraryFor(layout, newType, newPosition);
        // Tables with content keep their parent library; every other matched object is relinked to
        // the library of its new type and position.
        if (!object.isPGFreeTable() || !object.hasContent()) {
          object.setParentLib(parentLib, getDocument().getMediator());
        }
        int oldStyle = CellAttributes.getStyleIndex(getAttrTable(), object.getTextAttRow(),
            object.getTextAttLib());
        int newStyle = CellAttributes.getStyleIndex(getAttrTable(), layoutObjects[i].getTextAttRow(),
            layoutObjects[i].getTextAttLib());
        // Style and share indexes follow the layout only for empty placeholders; objects with
        // content keep their own text formatting.
        if (oldStyle != newStyle && !object.hasContent()) {
          object.setTextAttLib(CellAttributes.setStyleIndex(getAttrTable(), object.getTextAttRow(),
              object.getTextAttLib(), newStyle));
          if (record) {
            undo.add(new PropertyChangeAction(object, 5, oldStyle, newStyle));
          }
        }
        int oldShare = CellAttributes.getShareIndex(object.getShareAttLib(), object.getTextAttRow(),
            object.getTextAttLib());
        int newShare = CellAttributes.getShareIndex(layoutObjects[i].getShareAttLib(),
            layoutObjects[i].getTextAttRow(), layoutObjects[i].getTextAttLib());
        if (oldShare != newShare && !object.hasContent()) {
          object.setTextAttLib(CellAttributes.setShareIndex(object.getShareAttLib(),
              object.getTextAttRow(), object.getTextAttLib(), newShare));
          if (record) {
            undo.add(new PropertyChangeAction(object, 1, oldShare, newShare));
          }
        }
        if (isText) {
          TextContent content = (TextContent) object.getDataByPointer();
          // Text type becomes 0 for titles, 1 for placeholder type 16 and 2 otherwise, the same
          // values createTitleObject and createBodyObject use.
          content.setTextType((byte) (ShapeUtil.isTitleType(newType) ? 0 : newType == 16 ? 1 : 2));
          EditorHelper.adjustTextSizeToShape(content.getDocument().getRootModel(), object);
        }
        // Rotation follows the layout for rotatable objects other than PG free tables, but media
        // is reset to 0 afterwards regardless.
        if (object.getRotateAngle() != layoutObjects[i].getRotateAngle() && object.isCanRotate()
            && !object.isPGFreeTable()) {
          object.setRotateAngle(layoutObjects[i].getRotateAngle());
        }
        if (object.getDataByPointer() instanceof MediaObject2) {
          object.setRotateAngle(0.0F);
        }
        // An empty title under a real layout change gets its content adjusted to the new frame.
        if (ShapeUtil.isTitleType(placeHolderType) && !object.hasContent() && !keepData) {
          ActionList contentEdit = SlideUtils.adjustContent(object, false);
          if (record) {
            undo.add(contentEdit);
          }
        }
        if (document.getMediator() != null && document.getMediator().getView() != null
            && document.getMediator().getView().isPCChange()) {
          ISolidObject picObj = document.getMediator().getPicObj();
          if (picObj != null && object.getDataByPointer() instanceof ImageContent) {
            ImageContent image = (ImageContent) object.getDataByPointer();
            if (image != null) {
              picObj.setBounds(image.getImageX(object), image.getImageY(object),
                  image.getImageWidth(object), image.getImageHeight(object));
            }
          }
        }
        // These flags ask the next layout pass to redo the layout, text size and content size of
        // every matched object.
        object.setWantDoLayout();
        object.setWantRecalTextSize();
        object.setWantResetContentSize();
      } else {
        // 版式中没有配对的占位符, 新建一个
        int layoutPosition = layoutObjects[i].getLayoutPosition();
        ISolidObject object;
        if (ShapeUtil.isTitleType(newType)) {
          object = SlideUtils.createObject(this, newType, layoutPosition, false);
        } else {
          object = SlideUtils.createObject(this, newType, layoutPosition, true);
        }
        SlideUtils.bindObject(document, this, object);
        insertChild(insertIndex, object);
        // Animation handover from a removed empty placeholder: first one at the same position with
        // the same type, otherwise any of the same type. Only a predecessor with content passes
        // its animation on here; otherwise the new object waits in unfilled for the position-only
        // pass below.
        if (emptyObjects.size() > 0) {
          ISolidObject previous = null;
          for (ISolidObject candidate : (ArrayList<ISolidObject>) emptyObjects) {
            if (candidate.getLayoutPosition() == layoutPosition
                && candidate.getPlaceHolderType() == newType) {
              previous = candidate;
              emptyObjects.remove(candidate);
              break;
            }
          }
          if (previous == null) {
            for (Iterator it = emptyObjects.iterator(); it.hasNext(); ) {
              ISolidObject candidate = (ISolidObject) it.next();
              if (candidate.getPlaceHolderType() == newType) {
                previous = candidate;
                emptyObjects.remove(candidate);
                break;
              }
            }
          }
          if (previous != null && previous.getDataByPointer() != null
              && previous.getDataByPointer().hasContent()) {
            replaceAnimationTarget(previous, object);
          } else {
            unfilled.add(object);
          }
        }
        if (record) {
          undo.add(new ObjectInsertAction(this, object, insertIndex));
        }
        insertIndex++;
        // Footer-like objects get their field text filled at once, so a new date or number is not
        // shown blank.
        if (ShapeUtil.isFooterLike(newType)) {
          FieldUpdater.update(object, getDocument().getMediator().getView(), 0);
        }
      }
    }
    // 将删除对象的动画转给同位置的新占位符
    if (emptyObjects.size() > 0) {
      // Remaining removed objects hand their animations to newly created objects at the same
      // layout position; each new object takes at most one predecessor.
      for (ISolidObject object : (ArrayList<ISolidObject>) emptyObjects) {
        int layoutPosition = object.getLayoutPosition();
        if (unfilled.size() == 0) {
          break;
        }
        for (Iterator it = unfilled.iterator(); it.hasNext(); ) {
          ISolidObject created = (ISolidObject) it.next();
          if (created != null && created.getLayoutPosition() == layoutPosition) {
            replaceAnimationTarget(object, created);
            unfilled.remove(created);
            break;
          }
        }
      }
    }
    // 余下未配对的占位符按位置顺序重新编号
    int count = n.getCount();
    // Leftover placeholders are numbered from the end of the record in order of their old
    // positions. With count 3 and leftovers at old positions 5 and 2, the object at 2 becomes 3
    // and the one at 5 becomes 4. A title claims position 0 only if the record leaves 0 inactive.
    boolean titleMissing = !n.isActive(0);
    int size = placeholders.size();
    if (size > 0) {
      HashMap<Integer, ISolidObject> byPosition = new HashMap<>();
      int[] positions = new int[size];
      for (int i = 0; i < size; i++) {
        ISolidObject object = (ISolidObject) placeholders.get(i);
        int layoutPosition = object.getLayoutPosition();
        byPosition.put(layoutPosition, object);
        positions[i] = layoutPosition;
      }
      Arrays.sort(positions);
      for (int i = 0; i < size; i++) {
        ISolidObject object = byPosition.get(positions[i]);
        int newPosition;
        if (titleMissing && ShapeUtil.isTitleType(object.getPlaceHolderType())) {
          newPosition = 0;
          titleMissing = false;
          if (count == 0) {
            count++;
          }
        } else {
          // With an empty record, a non-title starts at 1 so that position 0 stays free for a
          // title.
          if (count == 0 && !ShapeUtil.isTitleType(object.getPlaceHolderType())) {
            count = 1;
          }
          newPosition = count;
          count++;
        }
        int index = indexOfChild(object);
        if (index != insertIndex) {
          int[] before = getChildColumnIds();
          moveChildTo(getChildAt(index), insertIndex);
          if (record) {
            undo.add(new ObjectOrderAction(this, new ISolidObject[] {object}, before, getChildColumnIds()));
          }
        }
        insertIndex++;
        int layoutPosition = object.getLayoutPosition();
        if (layoutPosition != newPosition) {
          object.setLayoutPosition(newPosition);
          if (ShapeUtil.isBodyPlaceholder(object)) {
            TextContent content = (TextContent) object.getDataByPointer();
            if (content != null && content.getModel() != null) {
              content.getModel().setPosition(newPosition);
            }
          }
          if (record) {
            undo.add(new PropertyChangeAction(object, 2, layoutPosition, newPosition));
          }
        }
        // A leftover title without content is removed together with its animations, and
        // insertIndex steps back because the slot it occupied is freed.
        if (ShapeUtil.isTitleType(object.getPlaceHolderType()) && !object.hasContent()) {
          AnimationItemList items = getAnimationList();
          AnimationScheme scheme = items.getScheme();
          AnimationEdit animAction = new AnimationEdit(items, document, 2);
          animAction.setBefore(scheme.getColumnNumbers(), scheme.getEffects());
          int[] paths = object.getAnimationPathByPointer();
          for (int j = 0; paths != null && j < paths.length; j++) {
            animAction.addPath(object.getAnimationPath(paths[j]));
          }
          removeAnimationFor(object);
          object.setAnimationPathByPointer(null);
          animAction.setAfter(scheme.getColumnNumbers(), scheme.getEffects());
          if (record) {
            undo.add(animAction);
          }
          int[] before = getChildColumnIds();
          removeChild(object);
          insertIndex--;
          if (record) {
            undo.add(new ObjectRemoveAction(this, new ISolidObject[] {object}, before,
                getChildColumnIds(), 0));
          }
        }
        // 靠近哪一边就贴到哪一边
        int pageWidth = getPageWidth();
        // Each leftover snaps to the nearer horizontal page edge. On a 960-wide page, an object at
        // x 600 with width 200 has centre 700, which is over 480, so it moves to x 760; an object
        // centred at 300 moves to x 0.
        float centerX = object.getX() + object.getWidth() / 2.0F;
        undo.add(new ObjectBoundsAction(document.getMediator(), new ISolidObject[] {object}));
        if (Math.round(centerX) > pageWidth * 1.0F / 2.0F) {
          object.setBounds(pageWidth - object.getWidth(), object.getY(), object.getWidth(),
              object.getHeight());
        } else {
          object.setBounds(0.0F, object.getY(), object.getWidth(), object.getHeight());
        }
      }
    }
    // The date, slide number and footer objects are realigned to layout children 6, 8 and 7. If
    // the slide's flag is set but the object is gone, the flag is cleared instead.
    if (isMaster()) {
      ISolidObject object = getChild(30);
      if (object == null) {
        setMaster(false);
      } else {
        ISolidObject layoutObject = getLayout().getChild(6);
        if (layoutObject != null) {
          if (record) {
            undo.add(new ObjectBoundsAction(document.getMediator(), new ISolidObject[] {object}));
          }
          object.setBounds(layoutObject.getX(), layoutObject.getY(), layoutObject.getWidth(),
              layoutObject.getHeight());
          if (object.getRotateAngle() != layoutObject.getRotateAngle()) {
            object.setRotateAngle(layoutObject.getRotateAngle());
          }
        }
      }
    }
    if (hasSlideNumber()) {
      ISolidObject object = getChild(32);
      if (object == null) {
        setFlag16065(false);
      } else {
        ISolidObject layoutObject = getLayout().getChild(8);
        if (layoutObject != null) {
          if (record) {
            undo.add(new ObjectBoundsAction(document.getMediator(), new ISolidObject[] {object}));
          }
          object.setBounds(layoutObject.getX(), layoutObject.getY(), layoutObject.getWidth(),
              layoutObject.getHeight());
          if (object.getRotateAngle() != layoutObject.getRotateAngle()) {
            object.setRotateAngle(layoutObject.getRotateAngle());
          }
        }
      }
    }
    if (hasFooter()) {
      ISolidObject object = getChild(31);
      if (object == null) {
        setFlag16066(false);
      } else {
        ISolidObject layoutObject = getLayout().getChild(7);
        if (layoutObject != null) {
          if (record) {
            undo.add(new ObjectBoundsAction(document.getMediator(), new ISolidObject[] {object}));
          }
          object.setBounds(layoutObject.getX(), layoutObject.getY(), layoutObject.getWidth(),
              layoutObject.getHeight());
          if (object.getRotateAngle() != layoutObject.getRotateAngle()) {
            object.setRotateAngle(layoutObject.getRotateAngle());
          }
        }
      }
    }
    if (record) {
      undo.add(new RefreshAction(document, slideIndex, true, false));
    }
    // The slide is refreshed while batch update is still on; field updating runs after batch mode
    // ends so that it sees the final layout.
    AttrApplier.refreshSlide(document, slideIndex);
    document.setBatchUpdate(false);
    CompoundEdit fieldEdit = AttrApplier.updateFields(slideIndex, document, false);
    if (record) {
      undo.add(fieldEdit);
    }
    // Text formatting is reset for non-table title, footer-like and field objects holding text.
    // This happens either when keepData applies and the object is a field or sits at an active
    // position, or when it is an empty title.
    ISolidObject[] objects = getChildren();
    if (objects != null && objects.length > 0) {
      for (int i = 0; i < objects.length; i++) {
        if (objects[i].getObjectTypeDirect() != 13) {
          int placeHolderType = objects[i].getPlaceHolderType();
          boolean active = n.isActive(objects[i].getLayoutPosition());
          boolean footerOrDate = ShapeUtil.isNonNumberField(placeHolderType);
          if (keepData && (footerOrDate || active)
              || ShapeUtil.isTitleType(placeHolderType) && !objects[i].hasContent()) {
            SolidContentInterface content = objects[i].getDataByPointer();
            if ((ShapeUtil.isTitleType(placeHolderType) || ShapeUtil.isFooterLike(placeHolderType)
                || ShapeUtil.isNonNumberField(placeHolderType)) && content instanceof TextContent) {
              CompoundEdit formatEdit = AttrApplier.resetTextFormat(objects[i]);
              if (record) {
                undo.add(formatEdit);
              }
            }
          }
        }
      }
    }
    boolean caretEdit = false;
    if (caretState != null) {
      caretState.beginEdit(2);
      caretEdit = true;
    }
    // The layout refresh is told whether the layout key changed between the two records and runs
    // inside its own caret edit when a caret exists.
    AttrApplier.refreshLayout(this, n.getLayoutKey() != old.getLayoutKey(), true, keepData, null);
    if (caretEdit) {
      undo.add(caretState.endEdit(2));
    }
    LayoutLock.setLocked(false);
    if (record) {
      undo.add(new CellEditAction(this, byUndo, getUndoIndex(), true));
    }
    // The change event spans this slide's range in the root document, so views over that range
    // repaint after the relayout.
    long[] range = AttrApplier.getSlideRange(rootStore, slideIndex, slideIndex);
    rootStore.fireChangedUpdate(
        new DocumentChangeEvent(rootStore, range[0], range[1] - range[0], 4, 131072));
    SlideEvent event = new SlideEvent(document, 119, this);
    document.setActionSink(event);
  }

  /**
   * 创建标题占位符
   */
  public ISolidObject createTitleObject(RowSpanElement span) {

    // Slide size is read once and used only for the fallback frame when neither layout nor master
    // defines position 0.
    int page_width = document.getSlideSize().width;
    int page_height = document.getSlideSize().height;

    int type = this.getSlideType();
    DoorData doorsData = document.getDocument();
    // The new text content uses style 10 and starts as text type 0, the title type in
    // relayoutObjects.
    TextContent sContent =
        new TextContent(
            span,
            null,
            doorsData.getBinder().getDocumentId(),
            doorsData,
            10,
            (byte) 0
        );

    SlideLayout slideLayout = this.getLayout();
    // 先从版式取位置 0 的占位符, 没有则到母版中查找
    ISolidObject last = slideLayout.getObjectAt(0);
    if (last == null)
      last = slideLayout.getMaster().getObjectAt(0);

    ISolidObject shape;

    // Fallback frame as fractions of the slide. On a 960 x 540 slide this gives x about 64.3, y
    // about 27.2, width about 833.0 and height about 108.3.
    if (last == null) {
      shape = new ShapeObject(
          document.getOwnerSheet(),
          sContent,
          1,
          slideLayout.getMaster().getDefaultAttrLib(),
          document.getMediator()
      );
      shape.setBounds(
          page_width * 0.06692914F,
          page_height * 0.0503937F,
          page_width * 0.8677166F,
          page_height * 0.20052494F
      );
    } else {
      shape = new ShapeObject(
          document.getOwnerSheet(),
          sContent,
          last.getShapeType(),
          last.getMasterAtt(),
          document.getMediator()
      );
      shape.setBounds(
          last.getX(), last.getY(), last.getWidth(), last.getHeight()
      );

    }
    sContent.setSolidObject(shape);
    sContent.setTextType((byte) 0);

    // Placeholder type is derived from the slide type, and position 0 ties the object to the
    // layout title slot.
    shape.setPlaceHolderType(ShapeUtil.toPlaceholderCode(type));
    shape.setRotateAngle(0.0F);
    shape.setLayoutPosition(0);
    shape.setApplicationType(2);
    shape.setDefaultText(true);
    this.addChild2(shape);
    EditorHelper.adjustTextSizeToShape(document.getDocumentState(), shape);

    // A DropEvent of kind 200 is handed to the document's shape listeners once the object has been
    // added.
    DropEvent action = new DropEvent(this, 200, shape);
    document.addShapeListener(action);

    return shape;
  }

  @Override
  public ISolidObject getDocumentObject() {
    // Looks up getChild(13), then 15, then 17, returning the first hit; the title-text methods
    // read their text from this object.
    ISolidObject obj = getChild(13);
    if (obj == null) {
      obj = getChild(15);
    }
    if (obj == null) {
      obj = getChild(17);
    }
    return obj;

  }

  /**
   * 取出有版式位置且非标题的占位符
   */
  public ArrayList getVisiblePlaceholders() {

    ISolidObject[] objs = getChildren();
    ArrayList spHolders = new ArrayList();
    if (objs != null) {
      for (int i = 0, len = objs.length; i < len; ++i) {
        // Keeps objects that have a layout position and are not titles. Returns null rather than
        // an empty list when none match.
        if (objs[i].getLayoutPosition() != -1
            && !ShapeUtil.isTitleType(objs[i].getPlaceHolderType())) {
          spHolders.add(objs[i]);
        }
      }
    }
    if (spHolders.size() > 0) {
      return spHolders;
    }
    return null;
  }

  /** 类型 99 或自定义版式中, 主体序号为 2 且占位类型为 14 的对象 */
  @Override
  public ISolidObject findCustomBodyObject() {

    if (getLayoutRecord() != null
        && (getLayoutRecord().getType() == 99 || getLayoutRecord().isCustom())) {
      for (int i = 0; i < getChildCount(); ++i) {
        ISolidObject oj = getObjectAt(i);
        if (oj.getBodyIndex() == 2 && oj.getPlaceHolderType() == 14) {
          return oj;
        }
      }
      return null;
    }
    return null;
  }

  public ISolidObject[] getJalsaLioObjects() {

    // Converts the list form to an array, keeping its null-for-none convention.
    ArrayList sArray = getJalsaLioList();
    if (sArray == null)
      return null;
    return (ISolidObject[]) sArray.toArray(new ISolidObject[sArray.size()]);
  }

  /**
   * @return 可以为空; 不为空时列表元素个数大于0
   */
  public ArrayList getJalsaLioList() {
    ISolidObject[] objs = getChildren();
    ArrayList sArray = new ArrayList();

    if (objs != null) {
      for (int i = 0, len = objs.length; i < len; ++i) {
        if (ShapeUtil.isBodyPlaceholder(objs[i])) {
          sArray.add(objs[i]);
        }
      }
    }

    if (sArray.size() == 0)
      return null;

    return sArray;
  }

  public boolean hasJalsaLio() {
    // Unlike getJalsaLioList, only placeholders with a layout position are examined, so a body
    // placeholder at position -1 is counted there but not here.
    ArrayList s = getPlaceholderObjects();
    if (s != null) {
      if (s.size() == 0)
        return false;

      for (Iterator it = s.iterator(); it.hasNext(); ) {
        if (ShapeUtil.isBodyPlaceholder((ISolidObject) it.next())) {
          return true;
        }
      }
    }
    return false;
  }

  public int countJalsaLio() {
    ISolidObject[] objs = getJalsaLioObjects();
    if (objs != null)
      return objs.length;
    return 0;
  }

  /**
   * Finds the main body text object
   */
  @Override
  public ISolidObject getBodyObject() {
    LayoutRecord layout = this.getLayoutRecord();
    ISolidObject oj;
    // Title slides use getChild(16). Custom layouts look for type 14 at position 1, then 2.
    // Layouts whose record puts type 18 at position 1 or 2 prefer 18, then 14, then 16. All others
    // try 14, 16, 18, then 25.
    if (this.isTitleSlide()) {
      oj = getChild(16);
    } else if (layout.isCustomLayout()) {
      oj = findByPlaceHolder(14, 1);
      if (oj == null) {
        oj = findByPlaceHolder(14, 2);
      }
    } else if (layout.getPlaceholderType(1) == 18 || layout.getPlaceholderType(2) == 18) {
      oj =
          getChild(18);
      if (oj == null) {
        oj = getChild(14);
      }
      if (oj == null) {
        oj = getChild(16);
      }
    } else {
      oj = getChild(14);
      if (oj == null) {
        oj = getChild(16);
      }
      if (oj == null) {
        oj = getChild(18);
      }
      if (oj == null) {
        oj = getChild(25);
      }
    }

    return oj;
  }

  /**
   * @param idx 1 或 2, 其余返回空
   */
  public ISolidObject findObjectByBody(int idx) {

    // Only body indexes 1 and 2 are searched; the first child in child order with that index and
    // object type 7 wins.
    if (idx != 1 && idx != 2)
      return null;
    for (int i = 0; i < getChildCount(); ++i) {
      ISolidObject oj = getObjectAt(i);
      if (oj.getBodyIndex() == idx && oj.getObjectType() == 7) {
        return oj;
      }
    }
    return null;
  }

  /**
   * 版式位置大于 pos 且最接近 pos 的占位符
   */
  public ISolidObject findNextObjectAfter(int pos, boolean filterTitle) {

    ISolidObject[] objs = getChildren();
    ISolidObject last = null;
    int lPos = -1;
    if (objs != null) {
      for (int i = 0, len = objs.length; i < len; ++i) {
        // Candidates are footer-like placeholders; with filterTitle set they must also be body
        // placeholders.
        if (ShapeUtil.isFooterLike(objs[i].getPlaceHolderType())
            && (!filterTitle || ShapeUtil.isBodyPlaceholder(objs[i]))) {
          int idx = objs[i].getLayoutPosition();
          // Keeps the smallest layout position strictly above pos. For pos 1 and candidates at 4,
          // 2 and 3 the result is the one at 2; on equal positions the earlier child wins.
          if (idx != -1 && idx > pos) {
            if (lPos == -1) {
              lPos = idx;
              last = objs[i];
            } else if (idx > pos && idx < lPos) {
              lPos = idx;
              last = objs[i];
            }
          }
        }
      }
      return last;
    }
    return null;
  }

  /** 版式位置小于 pos 的最后一个大纲占位符 */
  public ISolidObject findPreviousObject(int pos) {

    ISolidObject[] objs = getChildren();
    ISolidObject last = null;
    int lPos = -1;
    if (objs != null) {
      // Scans children backwards and keeps the largest position below pos among outline body
      // placeholders (text content of object type 10); for equal positions the later child wins.
      for (int i = objs.length - 1; i >= 0; --i) {
        if (ShapeUtil.isBodyPlaceholder(objs[i])) {
          int idx = objs[i].getLayoutPosition();
          if (idx != -1 && idx < pos
              && ((TextContent) objs[i].getDataByPointer()).getObjectType() == 10) {
            if (lPos == -1) {
              lPos = idx;
              last = objs[i];
            } else if (idx > lPos) {
              lPos = idx;
              last = objs[i];
            }
          }
        }
      }
      return last;
    }
    return null;
  }

  public ISolidObject findObjectAtLayout(int pos) {
    ISolidObject[] objs = getChildren();
    if (objs != null) {
      // Returns the first child in child order at exactly that layout position, or null.
      for (ISolidObject oj : objs) {
        if (oj.getLayoutPosition() == pos) {
          return oj;
        }
      }
      return null;
    }
    return null;
  }

  /** 返回有版式位置的占位符 */
  public ArrayList getPlaceholderObjects() {

    ISolidObject[] objs = getChildren();
    ArrayList spHolders = new ArrayList();
    if (objs != null) {
      for (int i = 0, len = objs.length; i < len; ++i) {
        // Returns an empty list, never null, which lets relayoutObjects call size() on the result
        // directly.
        if (ShapeUtil.isHeaderFooterType(objs[i].getPlaceHolderType())
            && objs[i].getLayoutPosition() != -1) {
          spHolders.add(objs[i]);
        }
      }
      return spHolders;
    }
    return spHolders;
  }

  /** 返回所有占位符, 包括没有版式位置的 */
  public ArrayList getAllPlaceholderObjects() {

    ISolidObject[] objs = getChildren();
    ArrayList spHolders = new ArrayList();

    if (objs != null) {
      for (int i = 0, len = objs.length; i < len; ++i) {
        // Same filter without the position test, so placeholders at position -1 are included too.
        if (ShapeUtil.isHeaderFooterType(objs[i].getPlaceHolderType()))
        {
          spHolders.add(objs[i]);
        }
      }
      return spHolders;
    }
    return spHolders;
  }

  /**
   * 创建主体占位符 (幻灯片类型为 0 时创建副标题)
   */
  public ISolidObject createBodyObject(RowSpanElement span, int idx) {

    int page_width = document.getSlideSize().width;
    int page_height = document.getSlideSize().height;

    int type = getSlideType();

    // The layout's shape ratios are passed to the mediator as padding when it builds the text
    // object.
    int[] padding = this.getLayout().getShapeRatios();
    DoorData doorsData = document.getDocument();
    TextContent sContent = new TextContent(
        span,
        null,
        doorsData.getBinder().getDocumentId(),
        doorsData,
        10,
        (byte) (type == 0 ? 1 : 2)
    );

    ISolidObject textObj = document.getMediator().getSolidObject(sContent, padding);
    sContent.setSolidObject(textObj);

    // Slide type 0 creates a subtitle (type 16) in the lower centre. On a 960 x 540 slide that is
    // about x 119.1, y 282.6, width 723.0 and height 133.2. Other types create a body (type 14) at
    // about x 64.3, y 141.7, width 833.0 and height 347.0.
    if (type == 0) {
      textObj.setPlaceHolderType(16);
      textObj.setBounds(
          page_width * 0.124015756F,
          page_height * 0.5233596F,
          page_width * 0.75314957F,
          page_height * 0.24671917F
      );

      EditorHelper.adjustTextSizeToShape(document.getDocumentState(), textObj);
    } else {
      textObj.setPlaceHolderType(14);
      textObj.setBounds(
          page_width * 0.06692914F,
          page_height * 0.2624672F,
          page_width * 0.8677166F,
          page_height * 0.6425197F
      );
      EditorHelper.adjustTextSizeToShape(document.getDocumentState(), textObj);
    }
    textObj.setRotateAngle(0.0F);
    // idx goes to the body index, while the layout position is always 1 whatever idx is.
    textObj.setBodyIndex(idx);
    textObj.setLayoutPosition(1);

    this.addChild2(textObj);

    DropEvent action = new DropEvent(this, 200, textObj);
    document.addShapeListener(action);
    sContent.setStyleId(10);
    return textObj;
  }

  public boolean isFlag16069Bit2() {
    // Reads bit 0x0002 of attribute 16069; an unset attribute counts as false.
    int val = DoorsUtil.getValue(attrBits, 16069);
    if (!DoorsUtil.isValid(val)) {
      return false;
    }
    return (val & 0x0002) != 0;
  }

  /** @see #isFlag16069Bit2() */
  public void setFlag16069Bit2(boolean value) {
    // With no stored value, the bit is set according to value. With a stored value, the bit is
    // toggled whatever value says, so a stored 2 followed by setFlag16069Bit2(true) leaves 0.
    int val = DoorsUtil.getValue(attrBits, 16069);
    if (!DoorsUtil.isValid(val)) {
      val = value ? 2 : 0;
    } else {
      // 已有值时翻转该位
      val = val ^ 0x0002;
    }
    attrBits = DoorsUtil.setValue(attrBits, 16069, val, false);

  }

  /**
   * Reads bit 0x8000 of attribute 16069; an unset attribute counts as false.
   */
  public boolean isFlag16069Bit15() {
    int val = DoorsUtil.getValue(attrBits, 16069);
    if (!DoorsUtil.isValid(val)) {
      return false;
    }
    return (val & 0x8000) != 0;
  }

  /**
   * Same rule as setFlag16069Bit2: value decides only when the attribute is unset, and an existing
   * value has bit 0x8000 toggled.
   */
  public void setFlag16069Bit15(boolean value) {
    int val = DoorsUtil.getValue(attrBits, 16069);
    if (!DoorsUtil.isValid(val)) {
      val = value ? 32768 : 0;
    } else {
      // 已有值时翻转该位
      val = val ^ 0x8000;
    }
    attrBits = DoorsUtil.setValue(attrBits, 16069, val, false);
  }

  /**
   * @return 总是 {@code null}
   */
  public ActionList bindObject(ISolidObject obj) {

    // For a non-null object the slide is marked changed and null is returned; for null nothing
    // happens.
    if (obj != null) {
      int idx = -1;
      if (idx == -1) {

        this.markChanged(true);
        return null;
      }
      this.markChanged(true);
      this.bindObjectAt(idx, obj);
      return null;
    }
    return null;
  }

  @Override
  public ShapeCollection getNotesNode() {

    // The notes collection lives in model table 105 at this slide's index; a slide that is not
    // attached yields null.
    if (document != null && model != null) {
      return (ShapeCollection) model.getValue(105, getIndex());
    }
    return null;

  }

  /** The first object on the slide that holds a title placeholder (title, centred or vertical), or null. */
  @Override
  public ISolidObject getTitleObject() {
    for (int i = 0; i < this.getChildCount(); i++) {
      if (ShapeUtil.isTitleType(getObjectAt(i).getPlaceHolderType())) {
        return getObjectAt(i);
      }
    }
    return null;
  }

  /** 返回第一个已完成的视频对象 */
  public ISolidObject findVideoObject() {

    for (int i = 0; i < this.getChildCount(); i++) {

      // Only video objects (object type 5) whose media reports done are returned; the first such
      // child wins.
      if (getObjectAt(i).getObjectType() == 5 && getObjectAt(i).getDataByPointer() != null
          && ((MediaObject2) getObjectAt(i).getDataByPointer()).isDone()) {
        return getObjectAt(i);
      }
    }
    return null;
  }

  public ActionList getAnimationEffect(AnimationEffect effect) {
    return null;
  }

  public int getAnimationCount() {
    return 0;
  }

  public ActionList getAnimationAt(int idx) {
    return null;
  }

  public int getEffectCount() {
    return 0;
  }

  public boolean hasAnimatedPlaceholder() {

    // Checks record positions 0 to 7 for a non-title placeholder code with a matching child on the
    // slide, and returns true at the first hit.
    for (int i = 0; i < 8; ++i) {
      int type = getLayoutRecord().getPlaceholderType(i);
      if (!ShapeUtil.isTitleType(type) && SlideUtils.isPlaceholderCode(type)
          && getChild(type) != null) {
        return true;
      }
    }
    return false;
  }

  public ActionList getStepAt(int idx) {
    return null;
  }

  public int getDefaultStep() {
    return 1;
  }

  public ActionList getStepOf(boolean fromProto, boolean flag1, int playType) {
    return null;
  }

  public void resetSlideState() {
  }

  public boolean isEmptySlide() {
    boolean contant = false;
    // Scanning stops at the first plain object (placeholder type 0) or at a placeholder with
    // content other than object types 7 and 36.
    for (int i = 0; i < this.getChildCount(); i++) {
      if (this.getObjectAt(i).getPlaceHolderType() == 0) {
        contant = true;
        break;
      }
      if (this.getObjectAt(i).getPlaceHolderType() > 0
          && this.getObjectAt(i).hasContent()
          && this.getObjectAt(i).getObjectTypeDirect() != 7
          && this.getObjectAt(i).getObjectTypeDirect() != 36) {
        contant = true;
        break;
      }
    }
    // Returns false only when no such object was found and the slide is linked to the master; in
    // every other case it returns true.
    if (!contant && this.isLinkedToMaster()) {
      return false;
    }
    return true;

  }

  public void setHiddenFlag(boolean b) {
    // Writes 1 or 0 into attribute 16102, the same attribute isLinkedToMaster reads, and reapplies
    // attributes for this slide's entry in table 104.
    attrBits = DoorsUtil.setValue(attrBits, 16102, (b ? 1 : 0), false);
    model.getBinder()
        .getAttrApplier()
        .apply(model, 104, getIndex(), false, 1);
  }

  @Override
  public boolean isLinkedToMaster() {
    // An unset attribute counts as linked; a stored 0 means not linked. So setHiddenFlag(false)
    // makes this return false.
    int val = DoorsUtil.getValue(attrBits, 16102);
    boolean linked;
    if (!DoorsUtil.isValid(val)) {
      linked = true;
    } else {
      linked = val != 0;
    }
    return linked;
  }

  public void setLayoutEnabled(boolean layoutEnabled) {
    this.layoutEnabled = layoutEnabled;
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * 设置版式对象
   */
  public void setLayoutModel(SlideLayout layoutModel) {

    // A null layout is ignored and leaves the current binding unchanged.
    if (layoutModel == null)
      return;

    this.slideModel = layoutModel;
    // The placeholder reference is resolved against the new layout's level before the id is
    // stored.
    setPlaceholderRef(attrManager.resolve(attrOwner, getLevel(), -32765, layoutModel.getLevel()));
    // slideModel is assigned before setLayoutId, so setLayoutId also copies the layout's template
    // id.
    this.setLayoutId(layoutModel.getDataId());
    LayoutRecord record = getLayoutRecord();
    // The record is replaced only when one exists and does not already contain the new layout; a
    // slide without a record keeps none.
    if (record != null && !record.containsLayout(layoutModel)) {
      this.setLayoutRecord(SlideUtils.layoutRecordOf(layoutModel));
    }

  }

  public void setLayoutAndReset(SlideLayout pageLayout) {

    this.setLayoutModel(pageLayout);

    // Text styles are reapplied from the layout only when the slide has no style of its own
    // (attribute 32748 unset).
    if (this.usesLayoutStyle()) {
      this.applyTextStyle(null);
    }
  }

  public void changeLayout(SlideLayout pageLayout) {
    // Shorthand that passes true as isUpdateCellGrid and syncs placeholder positions.
    changeLayoutOpt(pageLayout, true);
  }

  public void changeLayoutOpt(SlideLayout pageLayout, boolean keepAttr) {
    // keepAttr arrives in changeLayoutInternal as isUpdateCellGrid, with isUpdatePlaceHolder false
    // and position sync enabled.
    changeLayoutFull(pageLayout, keepAttr, false, null);
  }

  public void changeLayoutFull(
      SlideLayout pageLayout,
      boolean isUpdateCellGrid,
      boolean isUpdatePlaceHolder,
      long[] newSty) {
    changeLayoutInternal(pageLayout, isUpdateCellGrid, isUpdatePlaceHolder, true, newSty);
  }

  /**
   * 更换版式并更新相应的占位符
   *
   * @param isUpdateCellGrid 为真时, 标题幻灯片使用覆盖版式的父版式
   * @param isUpdatePlaceHolder 为真时不同步旋转角度
   * @param refreshObjectsFull 为真时同步占位符位置
   */
  public void changeLayoutInternal(
      SlideLayout pageLayout, boolean isUpdateCellGrid, boolean isUpdatePlaceHolder,
      boolean refreshObjectsFull, long[] newSty) {

    // Collected before the layout switch: placeholders still at default size, except tables with
    // content, plus content tables that can be relinked to the current layout. Only these get
    // their bounds synced later.
    List positionsToSynchronize = new ArrayList();

    for (int index = 0; index < this.getChildCount(); index++) {
      ISolidObject obj = this.getObjectAt(index);
      if (ShapeUtil.isHeaderFooterType(obj.getPlaceHolderType()) && obj.isDefaultSize()
          && (!obj.isPGFreeTable() || !obj.hasContent())) {
        positionsToSynchronize.add(obj);
      }
      if (obj.isPGFreeTable() && obj.hasContent() && SlideUtils.isRelinkable(obj, getLayout())) {
        positionsToSynchronize.add(obj);
      }
    }

    // Master data ids before and after the switch are compared to tell the refresh whether the
    // master group changed.
    int oldGroup = getLayout().getMaster().getDataId();

    int pos = getUndoIndex();
    if (isUpdateCellGrid) {
      if (isTitleSlide() && pageLayout.isOverride() && pageLayout.getParentLayout() != null)
        this.setLayoutModel(pageLayout.getParentLayout());
      else
        this.setLayoutModel(pageLayout);
    } else {
      this.setLayoutModel(pageLayout);
    }

    CompoundEdit compoundEdit = new CompoundEdit();
    // Both CellEditAction units are recorded after the layout switch, spanning the undo index
    // saved before it and the current one.
    compoundEdit.add(new CellEditAction(this, pos, this.getUndoIndex(), true));
    compoundEdit.add(new CellEditAction(this, pos, this.getUndoIndex(), false));

    final SlideLayout layout = this.getLayout();
    final EditMediator cEditor = getDocument().getMediator();
    int group = getLayout().getMaster().getDataId();

    final CaretState cState = document.getEditorRegistry().getCaretState();

    for (int idx = 0; idx < this.getChildCount(); ++idx) {
      ISolidObject obj = this.getObjectAt(idx);
      int position = obj.getLayoutPosition();
      int phType = obj.getPlaceHolderType();
      boolean holder = ShapeUtil.isNonNumberField(phType);

      // Objects outside the layout only have their smart graphics refreshed. For groups only the
      // direct children are checked, and the group itself is not.
      if (position == -1 && !holder) {
        // 不在版式中的对象只刷新智能图形
        if (obj.isGroup()) {
          ISolidObject[] children = obj.getDirectChild();
          for (int i = 0; i < children.length; i++) {
            ISolidObject child = children[i];
            if (child.isJalsaLioCan()) {
              JalsaLioHelper.refresh(cEditor, child);
            }
          }
          continue;
        }
        if (obj.isJalsaLioCan()) {
          JalsaLioHelper.refresh(cEditor, obj);
        }
      } else if (holder) {
        // Field placeholders relink to the layout child of their legacy type. Their position is
        // resynced only when sync is enabled, they were collected above, and they are unmoved or
        // are tables with content.
        ISolidObject layoutObj = layout.getChild(ShapeUtil.toOldCode(phType));
        if (layoutObj != null) {
          compoundEdit.add(
              new ObjectPasteCommand(document.getMediator(), new ISolidObject[] {obj}, 10));

          obj.setParentLib(layoutObj.getMasterAtt(), this.getDocument().getMediator());
          if (refreshObjectsFull
              && (!obj.isPositionModify() || obj.isPGFreeTable() && obj.hasContent())
              && positionsToSynchronize.contains(obj) && layoutObj != null) {
            compoundEdit.add(SlideUtils.bindObject(document, this, obj));
          }
        }
      } else {
        boolean inParent = false;
        compoundEdit.add(
            new ObjectPasteCommand(document.getMediator(), new ISolidObject[] {obj}, 10));
        // Tables with content are changed inside a caret edit so that their cell changes are
        // recorded as one unit.
        if (obj.isPGFreeTable() && obj.hasContent() && cState != null) {
          cState.beginEdit(2);
          inParent = true;
        }
        obj.setParentLib(SlideUtils.getLibraryFor(layout, phType, position), cEditor);

        // Rotation is read from pageLayout as passed, while bounds below use the bound layout;
        // these differ when a title slide was bound to the parent layout.
        ISolidObject layoutObj = pageLayout.getObjectAt(position);
        if (layoutObj != null && layoutObj.getRotateAngle() != obj.getRotateAngle()
            && obj.isCanRotate() && !obj.isPGFreeTable() && !isUpdatePlaceHolder) {
          obj.setRotateAngle(layoutObj.getRotateAngle());
        }
        if (refreshObjectsFull && obj.isSlideHolder()
            && (!obj.isPositionModify() || obj.isPGFreeTable() && obj.hasContent())
            && positionsToSynchronize.contains(obj)) {

          ISolidObject temp = layout.getObjectAt(position);
          if (temp != null) {
            SolidContentInterface aObject = obj.getDataByPointer();
            Rectangle2D ptr = null;
            // Non-text content gets content-specific bounds from the layout object. Text content,
            // or no content, is rebound instead, and that binding's undo unit joins the compound
            // edit.
            if (aObject != null && !(aObject instanceof TextContent)) {
              ptr = SlideUtils.boundsOf(aObject, temp);
            }

            if (ptr != null) {
              obj.setBounds(
                  (float) ptr.getX(),
                  (float) ptr.getY(),
                  (float) ptr.getWidth(),
                  (float) ptr.getHeight(),
                  cEditor
              );
            } else {
              compoundEdit.add(SlideUtils.bindObject(document, this, obj));
            }
          }
        }
        if (inParent)
          compoundEdit.add(cState.endEdit(2));

      }
    }

    compoundEdit.end();
    // The whole layout change is recorded as one edit before the objects are refreshed.
    document.recordEdit(compoundEdit);

    // isUpdatePlaceHolder selects the full refresh; otherwise the flag-based refresh runs. Both
    // receive whether the master group changed.
    if (isUpdatePlaceHolder) {
      AttrApplier.refreshObjectsFull(this, oldGroup != group, !isUpdatePlaceHolder);
    } else {
      AttrApplier.refreshObjectsFlag(this, oldGroup != group);
    }

    // 重新设置路径动画的路径
    ISolidObject[] objs = this.getChildren();
    if (objs != null && objs.length > 0) {
      AnimationItemList item = this.getAnimationList();
      AnimationScheme anim = item.getScheme();
      EditMediator mediator = getDocument().getMediator();

      for (int obIdx = 0; obIdx < objs.length; ++obIdx) {
        // For every child, each path effect (effect type 3) whose repeat type equals the child's
        // object id gets its path reattached through the mediator, since frames may have moved.
        for (int itemIdx = 0; itemIdx < item.getItemCount(); ++itemIdx) {

          AnimationEffect effect = anim.getEffect(itemIdx);

          if (effect != null && objs[obIdx] != null
              && objs[obIdx].getObjectID() == effect.getRepeatType()
              && effect.getEffectType() == 3) {
            ISolidObject path = objs[obIdx].getAnimationPath(effect.getSourceId());
            mediator.setAnimationPath(objs[obIdx], path, effect);
          }
        }
      }
      return;
    }
  }

  public int getLayoutId() {
    // An unset attribute yields -1, which getLayout treats as no layout.
    int id = DoorsUtil.getValue(this.attrBits, 16072);
    if (!DoorsUtil.isValid(id))
    {
      return -1;
    }
    return id;
  }

  public void setLayoutId(int layoutId) {
    attrBits = DoorsUtil.setValue(attrBits, 16072, layoutId, false);

    // Also copies the template id from the cached layout when one is bound; setLayoutIdRaw skips
    // this step.
    if (this.slideModel != null)
    {
      this.setTemplateId(slideModel.getTemplateId());
    }
  }

  public void setLayoutIdRaw(int layoutId) {
    attrBits = DoorsUtil.setValue(attrBits, 16072, layoutId, false);
  }

  public int getTemplateId() {
    int ref = DoorsUtil.getValue(attrBits, 32632);
    if (!DoorsUtil.isValid(ref)) {
      return -1;
    }
    return ref;
  }

  public void setTemplateId(int id) {
    attrBits = DoorsUtil.setValue(attrBits, 32632, id, false);
  }

  @Override
  public boolean isMaster() {
    int ref = DoorsUtil.getValue(attrBits, 16061);
    // Both -1 and an invalid value read as false, and any other non-zero value as true.
    if (ref == -1 || !DoorsUtil.isValid(ref))
      return false;
    return ref != 0;
  }

  /**
   * 本页未设置时依次取文档缺省值和版式的值
   */
  @Override
  public boolean isSlideNumberShown() {
    // Fallback order is the slide attribute, then document.getEditMode(), then the layout. A
    // document value of -1 counts as a stored setting and yields false, not the layout's value.
    int ref = DoorsUtil.getValue(attrBits, 16062);
    if (!DoorsUtil.isValid(ref)) {
      if (document != null)
        ref = document.getEditMode();
      if (!DoorsUtil.isValid(ref))
        return this.getLayout().isSlideNumberShown();
    }
    if (ref == -1 || !DoorsUtil.isValid(ref))
      return false;
    return ref != 0;
  }

  public boolean isDateShown() {
    // Attribute 16063 also holds the date format read by getDateFormat, so any valid value other
    // than -1, including 0, counts as shown.
    int ref = DoorsUtil.getValue(attrBits, 16063);
    if (!DoorsUtil.isValid(ref)) {
      return this.getLayout().isDateVisible();
    }
    if (ref == -1 || !DoorsUtil.isValid(ref))
      return false;
    return true;
  }

  @Override
  public int getDateFormat() {
    int ref = DoorsUtil.getValue(attrBits, 16063);
    if (!DoorsUtil.isValid(ref)) {
      if (document != null)
        ref = document.getDefaultDateFormat();
      if (!DoorsUtil.isValid(ref))
        return this.getLayout().getDateFormat();
    }
    // A stored -1 falls back to format 1.
    if (ref == -1 || !DoorsUtil.isValid(ref))
      return 1;
    return ref;
  }

  /**
   * @return 不为空, 没有时为空串
   */
  @Override
  public String getFooterText() {
    // Fallback order is the slide attribute, then the document default, then the layout's footer
    // text.
    int resId = DoorsUtil.getValue(attrBits, 32742);
    if (!DoorsUtil.isValid(resId)) {
      if (document != null)
        resId = document.getDefaultFooterRef();
      if (!DoorsUtil.isValid(resId))
        return this.getLayout().getFooterText();
    }
    if (resId == -1 || !DoorsUtil.isValid(resId))
      return "";
    String footer = (String) model.getEntry(24, resId);
    // An empty stored footer is replaced by a default name built from the slide kind and date
    // format, but only while slide numbers are shown.
    if ((footer == null || footer.length() == 0) && isSlideNumberShown()) {
      footer =
          SlideUtils.defaultSlideName(getSlideKind(), getDateFormat());
    }
    return footer;
  }

  @Override
  public boolean hasSlideNumber() {
    // Unlike isSlideNumberShown there is no document or layout fallback; an unset attribute means
    // false.
    int ref = DoorsUtil.getValue(attrBits, 16065);
    if (ref == -1 || !DoorsUtil.isValid(ref))
      return false;
    return ref != 0;
  }

  @Override
  public String getSlideName() {
    // Fallback order is the slide attribute, then the document default, then the layout name; a
    // resolved id reads its text from model table 24.
    int rid = DoorsUtil.getValue(attrBits, 32743);
    if (!DoorsUtil.isValid(rid)) {
      if (document != null)
        rid = document.getDefaultSlideName();
      if (!DoorsUtil.isValid(rid))
        return this.getLayout().getName();
    }
    if (rid == -1 || !DoorsUtil.isValid(rid))
      return "";
    return (String) model.getEntry(24, rid);
  }

  @Override
  public boolean hasFooter() {
    // Reads attribute 16066 only, with no fallback; addPlaceholder raises it when it creates a
    // footer.
    int ref = DoorsUtil.getValue(attrBits, 16066);
    if (ref == -1 || !DoorsUtil.isValid(ref))
      return false;
    return ref != 0;
  }

  @Override
  public int getSlideKind() {
    int ref = DoorsUtil.getValue(attrBits, 16067);
    if (!DoorsUtil.isValid(ref)) {
      if (document != null)
        ref = document.getDefaultSlideKind();
      if (!DoorsUtil.isValid(ref))
        return this.getLayout().getSlideKind();
    }
    // A stored kind outside 0..getMaxSlideKind() reads as 0.
    if (DoorsUtil.isValid(ref) && ref >= 0 && ref <= SlideUtils.getMaxSlideKind())
      return ref;
    return 0;
  }

  @Override
  public ColorPalette[] getStylesCopy() {
    // The assert takes effect only with assertions enabled; otherwise a missing layout fails at
    // the call below.
    assert getLayout() != null;
    return getLayout().getStylesCopy();
  }

  @Override
  public String toString() {
    // Needs both a document and a layout record; the slide number shown is 1-based.
    int pageIndex = getDocument().getSlideIndex(this) + 1;
    StringBuffer buf = new StringBuffer();
    buf.append("TestInfo: Slide ");
    buf.append(pageIndex);
    buf.append(",layoutType = ");
    buf.append(getLayoutRecord().getType());
    return buf.toString();
  }

  /**
   * 本页和文档都没有设置页眉页脚相关属性时返回 true
   */
  public boolean usesDefaultFields() {
    // Returns true only if none of these header and footer attributes is set, neither on the slide
    // nor as the matching document default. Attributes 16099 and 32744 are checked on the slide
    // alone.
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16061))
        || document != null && DoorsUtil.isValid(document.getDefaultTitleFlag()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16062))
        || document != null && DoorsUtil.isValid(document.getEditMode()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16063))
        || document != null && DoorsUtil.isValid(document.getDefaultDateFormat()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 32742))
        || document != null && DoorsUtil.isValid(document.getDefaultFooterRef()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16065))
        || document != null && DoorsUtil.isValid(document.getDefaultNotesFlag()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16066))
        || document != null && DoorsUtil.isValid(document.getDefaultHeaderFlag()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16067))
        || document != null && DoorsUtil.isValid(document.getDefaultSlideKind()))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 16099)))
      return false;
    if (DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 32744)))
      return false;
    return true;
  }

  @Override
  public int getDoorsObjectType() {
    return 3358720;
  }

  @Override
  public int getInternalType() {
    return 3358720;
  }

  @Override
  public void removeFromModel(DoorData doc, int pos, int index) {
    // The superclass removal runs first; then the notes collection at this slide's index in table
    // 105 is removed and disposed, and finally this slide is disposed.
    super.removeFromModel(doc, pos, index);
    ShapeCollection slideView = (ShapeCollection) this.model.getValue(105, this.getIndex());
    if (slideView != null) {
      slideView.removeFromModel(doc, 105, model.size());
      slideView.dispose();

    }
    dispose();
  }

  /** removeFromModel under the name app.command2 SelectionAction and RowLockCommand still call. */
  public void detachFromDocument(DoorData doc, int pos, int index) {
    removeFromModel(doc, pos, index);
  }

  /**
   * 版式记录是否不同; 版式或类型不同时同时切换版式
   */
  private boolean isLayoutChanged(DocumentModel doc, LayoutRecord o1, LayoutRecord o2) {
    boolean changed = false;
    // With the same layout key and type, the result depends only on record equality. Otherwise the
    // slide is rebound to the layout found by key and type, and the result is true.
    if (o1.getLayoutKey() == o2.getLayoutKey() && o1.getType() == o2.getType()) {
      if (!o1.equals(o2)) {
        changed = true;
      }
    } else {
      this.setLayoutModel(SlideUtils.layoutFor(doc.findLayout(o2.getLayoutKey()), o2.getType()));
      changed = true;
    }
    return changed;
  }

  public int countTopPlaceholders() {
    int count = 0;
    for (int i = 0; i < this.getChildCount(); ++i) {
      int pos = this.getObjectAt(i).getLayoutPosition();
      // Counts children at layout positions 0 to 7, the same range hasAnimatedPlaceholder checks.
      if (pos >= 0 && pos < 8) {
        ++count;
      }
    }
    return count;
  }

  public ActionList createToggleAction(boolean hide) {

    // Returns null when the state would not change. Otherwise the action is built while the old
    // state is still set, and the new state is applied afterwards.
    if (this.isHidden() != hide) {
      ToggleAction action = new ToggleAction(this, hide);
      this.setHidden(hide);
      return action;
    }
    return null;
  }

  @Override
  public Object clone() {
    PresentationSlide slide = (PresentationSlide) super.clone();
    // The copy drops the cached layout so that its own getLayout call resolves it from the layout
    // id attribute.
    slide.slideModel = null;
    return slide;
  }

  /**
   * 删除对象的所有动画及路径
   *
   * @param obj 要处理的对象
   */
  public void removeAnimationFor(ISolidObject obj) {

    AnimationItemList itemList = getAnimationList();
    AnimationScheme anim = itemList.getScheme();

    // Effects are tied to objects by column number, not by object reference.
    int colNum = obj.getColumnNumber();

    if (anim != null) {
      int effectCount = anim.getSize();
      int[] numbers = anim.getColumnNumbers();

      // Walks backwards so that removing an entry does not shift effects not yet visited; path
      // effects (type 3) also drop their path from the object.
      for (int effIdx = effectCount - 1; effIdx >= 0; --effIdx) {
        if (numbers[effIdx] == colNum) {
          AnimationEffect effect = anim.getEffect(effIdx);
          if (effect.getEffectType() == 3) { // 路径动画
            obj.removeAnimationPath(effect.getSourceId());
          }
          anim.remove(effIdx);
        }
      }
    }

    // 按触发器删除, 从下向上
    int[][] triggers = itemList.getMatrix();

    if (triggers != null) {
      int length = triggers.length;
      boolean flag = false;
      // Rows keyed by another object keep their effects, and only paths of effects targeting this
      // object are removed. A row keyed by this object shortens the matrix by one row, and a
      // single-row matrix becomes null.
      for (int rowIdx = length - 1; rowIdx >= 0; --rowIdx) {
        if (triggers[rowIdx][0] != colNum) {
          for (int j = triggers[rowIdx].length - 1; j >= 1; --j) {
            AnimationEffect effect = itemList.getEffect(rowIdx, j - 1);
            if (effect.getOrder2() == colNum) {
              if (effect.getEffectType() == 3) {
                obj.removeAnimationPath(effect.getSourceId());
              }
              flag = true;
            }
          }
        } else {
          flag = true;
          if (triggers.length == 1) {
            triggers = null;
            break;
          }

          int[][] deletionTriggers = new int[triggers.length - 1][];
          System.arraycopy(triggers, 0, deletionTriggers, 0, deletionTriggers.length);
          triggers = deletionTriggers;
        }
      }
      // The matrix is written back only when something touched this object.
      if (flag)
        itemList.setMatrix(triggers);
      return;
    }

  }

  /**
   * 把 initialElement 的动画转给 destementElement
   */
  public void replaceAnimationTarget(
      ISolidObject initialElement, ISolidObject destementElement) {
    AnimationItemList itemList = getAnimationList();
    AnimationScheme anim = itemList.getScheme();

    // Effects are matched by object id here, whereas removeAnimationFor matches by column number.
    int initID = initialElement.getObjectID();
    int destID = destementElement.getObjectID();

    boolean flag = false;

    if (anim != null) {
      int effectCount = anim.getSize();
      int[] numbers = anim.getColumnNumbers();

      // Scheme entries for the old object are retargeted in place: the effect's repeat type and
      // the column number both become the new id, and the changed array is set back once.
      for (int effIdx = effectCount - 1; effIdx >= 0; --effIdx) {
        if (numbers[effIdx] == initID)
        {
          flag = true;
          anim.getEffect(effIdx).setRepeatType(destID);
          numbers[effIdx] = destID;
        }
      }
      if (flag) {
        anim.setColumnNumbers(numbers);
        // The flag is reset so that the matrix below is written only if the triggers themselves
        // changed.
        flag = false;
      }
    }

    int[][] triggers = itemList.getMatrix();

    if (triggers != null) {
      // Trigger rows keyed by the old object get the new key; in other rows, effects ordered on
      // the old object are reordered onto the new one.
      for (int rowIdx = triggers.length - 1; rowIdx >= 0; --rowIdx) {
        if (triggers[rowIdx][0] != initID) {
          for (int j = triggers[rowIdx].length - 1; j >= 1; --j) {
            AnimationEffect effect = itemList.getEffect(rowIdx, j - 1);
            if (effect.getOrder2() == initID) {
              effect.setOrder(destID);
              flag = true;
            }
          }
        } else {
          flag = true;
          triggers[rowIdx][0] = destID;
        }
      }
      if (flag) itemList.setMatrix(triggers);
      return;
    }

  }

  public boolean isResetFlag() {
    return resetFlag;
  }

  public void setResetFlag(boolean resetFlag) {
    this.resetFlag = resetFlag;
  }

  /**
   * 给当前页面添加涂鸦路径
   */
  public void addShape(CurveLine currentShape, Color currentColor) {
    // Uses stroke style 0.
    addShapeWithStyle(currentShape, currentColor, 0);

  }

  /**
   * 给当前页面添加涂鸦路径及画笔的类型
   */
  public void addShapeWithStyle(CurveLine currentShape, Color currentColor, int currentStyle) {

    // Path, colour and style lists are created and grown together, so one index names one stroke
    // across all three.
    if (pathList == null) {
      pathList = new ArrayList();
      colorList = new ArrayList();
      widthList = new ArrayList();
    }

    pathList.add(currentShape);
    colorList.add(currentColor);
    widthList.add(currentStyle);

    shapesDirty = true;
  }

  public void addRatio(float ratio) {
    // Ratios live in their own list and are added separately, so their count can differ from the
    // stroke count.
    if (ratioList == null) {
      ratioList = new ArrayList();
    }
    ratioList.add(ratio);
  }

  /**
   * Removes index i from all four lists. If ratios were recorded, index i must also exist there,
   * or the ratio removal fails after the stroke itself is gone.
   */
  public void removeShape(int i) {
    if (pathList != null) {
      pathList.remove(i);
      colorList.remove(i);
      widthList.remove(i);
    }
    if (ratioList != null) {
      ratioList.remove(i);
    }
    shapesDirty = true;
  }

  /**
   * Empties the lists but keeps them allocated and leaves shapesDirty unchanged, unlike
   * clearAllShapes.
   */
  public void clearShapes() {
    if (pathList != null) {
      pathList.removeAll(pathList);
      colorList.removeAll(colorList);
      widthList.removeAll(widthList);
    }
    if (ratioList != null) {
      ratioList.removeAll(ratioList);
    }
  }

  public GeneralPath getShapePath(int i) {
    if (pathList == null)
      return null;
    // Returns the stroke's current geometry, not a stored copy.
    return ((CurveLine) pathList.get(i)).getShape();
  }

  public CurveLine getShapeAt(int i) {
    if (pathList == null)
      return null;
    return (CurveLine) pathList.get(i);
  }

  public Color getShapeColor(int i) {
    if (colorList == null)
      return null;
    return (Color) colorList.get(i);
  }

  public int getShapeStyle(int i) {
    if (widthList == null)
      return 0;
    // No strokes yet yields style 0, the same style addShape uses.
    return (Integer) widthList.get(i);
  }

  public Float getShapeRatio(int i) {
    if (ratioList == null)
      return null;
    return (Float) ratioList.get(i);
  }

  public int getShapeCount() {
    // Counts strokes from the path list only; ratios are counted separately by getRatioCount.
    if (pathList == null)
      return 0;
    return pathList.size();
  }

  public int getRatioCount() {
    if (ratioList == null)
      return 0;
    return ratioList.size();
  }

  public ChangeListener2 getLayoutHelperObject() {
    if (layoutHelper == null) {
      // The helper is bound to this slide and created once, on the first request.
      layoutHelper = new ChangeListenerHelper(this);
    }
    return layoutHelper;
  }

  public boolean isNeedsLayout() {
    return needsLayout;
  }

  public void setNeedsLayout(boolean needsLayout) {
    this.needsLayout = needsLayout;
  }

  /**
   * Drops all stroke lists so that the next addShapeWithStyle reallocates them, and marks the
   * strokes dirty.
   */
  public void clearAllShapes() {
    if (pathList != null) {
      pathList.clear();
      pathList = null;
      widthList.clear();
      widthList = null;
      colorList.clear();
      colorList = null;
    }
    if (ratioList != null) {
      ratioList.clear();
      ratioList = null;
    }
    shapesDirty = true;
  }

  public void setShapesDirty(boolean val) {
    shapesDirty = val;
  }

  public boolean isShapesDirty() {
    return shapesDirty;
  }

}
