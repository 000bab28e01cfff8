/*
 * Builds and holds one node of a diagram's layout tree. The node wraps an ISolidObject as its user
 * object, or none, which makes it a placeholder, and keeps a Hashtable of values keyed by small
 * ints. For kinds other than 0 and 2, loadAttributes fills that table with the object's fill,
 * line, effect, text-margin and type settings, read from the shared attribute table and the shape
 * of the root. For kind 2, bindObject2 drives loadFromRange, which copies the text of the object's
 * document range and may split it by list level into placeholder siblings and children through
 * insertBranch. Both loaders need the node to sit under a JalsaLioRoot already, and each
 * text-bearing node keeps a mark in the model's layout cache that isVisible reads and release
 * removes.
 */
package app.layout4;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;

import app.attrs.BitMaskUtil;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import app.shape.JalsaLioShape;
import app.shape.edit.AttLibUtil;

/**
 * TreeNode of layout framework. 布局框架的树结点
 *
 */
public class JalsaLioNode extends DefaultMutableTreeNode {
	
	private static final long serialVersionUID = 4549420829397183849L;
	
	/** 树节点中存储文本的 key */
	protected static final int KEY_TEXT = -1;
	/** 树节点中保存剪贴板内容的 key */
	protected static final int KEY_CLIP_ITEM = -2;
	/** 文本属性的 key，仅在对象有 JalsaLio 变更 6 时存储 */
	protected static final int KEY_TEXT_ATTR_1 = -3;
	/** 文本属性的 key，仅在对象有 JalsaLio 变更 7 时存储 */
	protected static final int KEY_TEXT_ATTR_2 = -4;
	/** 文本属性的 key */
	protected static final int KEY_TEXT_ATTR_3 = -5;
	/** 文本属性的 key */
	protected static final int KEY_TEXT_ATTR_4 = -6;
	/** 文本属性的 key */
	protected static final int KEY_TEXT_ATTR_5 = -7;
	/** 文本属性的 key */
	protected static final int KEY_TEXT_ATTR_6 = -8;
	/** 共享属性表中属性 -623 的值的 key */
	protected static final int KEY_TEXT_ATTR_7 = -9;
	/** 树节点中存储 JalsaLio 类型的 key */
	protected static final int KEY_TYPE = -10;
	/** 树节点中存储对象在 JalsaLio 中的路径数组的 key */
	protected static final int KEY_SHAPE_FLAGS = -11;
	/** 树节点中存储对象的改变标识值的 key */
	protected static final int KEY_CHANGE_FLAG = -12;
	/** 树节点中存储形状样式索引值的 key */
	protected static final int KEY_STYLE_INDEX = -13;
	/** 树节点中保存超链接的 key */
	protected static final int KEY_HYPERLINK = -14;

	/** 节点的类型 */
	private int nodeType;
	
	/** 节点的 JalsaLio 子元素类型 */
	private int jalsaLioNodeType;
	
	/** 结点属性对象 */
	private Hashtable attributes;
	
	/** 节点种类 */
	private int kind;
	
	/**
	 * Taken from the object when one is bound; only a null object makes setNodeObject use the
	 * column passed in.
	 */
	private int columnNumber;
	
	/**
	 * Compared with paragraph list levels in loadFromRange and insertBranch; the bind methods keep
	 * the current value when they are given -1.
	 */
	private int level;
	
	/**
	 * Cached visibility, written while text ranges load; isVisible falls back to it only when no
	 * model or no run is found.
	 */
	private boolean visible = true;
	
	/** 在文档位置跟踪器中登记的索引 */
	private int jalsaLioIndex;
	
	/**
	 * Set from the anchor argument; insertBranch passes true for nested branches, where preLevel
	 * differs from level.
	 */
	private boolean fromStyle;
	
	/** 是否是文本节点 */
	private boolean textNode;
	
	/** 是否已参与布局 */
	private boolean laidOut;

	/** Whether the node stands for an item of its own: false for the companion node of a shape's parent (container) object. */
	private boolean counted = true;

	/**
	 * Set only by loadFromRange; while it is non-null, jalsaLioIndex names a mark in its layout
	 * cache.
	 */
	private DocumentModel model;

	/**
	 * The default constructor
	 */
	public JalsaLioNode() {
		super();
	}
	
	/**
	 * @param kind
	 * @param obj
	 */
	public JalsaLioNode(int kind, ISolidObject obj) {
		// obj must be non-null here; its own column is used, with anchor false and level 0.
		this(kind, obj, obj.getColumnNumber(), false, 0, false);
	}
	
	/**
	 * @param kind
	 * @param obj
	 * @param anchor
	 * @param level
	 */
	public JalsaLioNode(int kind, ISolidObject obj, boolean anchor, int level) {
		// The only convenience constructor that accepts a null object; the column then becomes -1
		// and the node a placeholder.
		this(kind, obj, obj == null ? -1 : obj.getColumnNumber(), anchor, level, false);
	}

	/**
	 * @param kind
	 * @param obj
	 * @param anchor
	 * @param level
	 * @param isParent
	 */
	public JalsaLioNode(int kind, ISolidObject obj, boolean anchor, int level, boolean isParent) {
		this(kind, obj, obj.getColumnNumber(), anchor, level, isParent);
	}
	
	/**
	 * @param kind
	 * @param obj
	 * @param column
	 * @param anchor
	 * @param level
	 * @param isParent
	 */
	public JalsaLioNode(int kind, ISolidObject obj, int column, boolean anchor, int level, boolean isParent) {
		this.kind = kind;
		this.level = level;
		this.fromStyle = anchor;
		this.counted = !isParent;
		setNodeObject(obj, column);
		// Kind 0 gets no table, so setText and setClipItem are ignored and getText returns null.
		// Kind 2 gets an empty table that loadFromRange fills later. Other kinds try to load
		// attributes right away.
		if (kind != 0) {
			attributes = new Hashtable();
			if (kind != 2) {
				loadAttributes(obj);
			}
		}
	}

	/**
	 * A null object yields node type -1, JalsaLio type 4 (placeholder) and the given column;
	 * nodeType 3 or 4 marks a text node. Any rebinding clears laidOut.
	 */
	private void setNodeObject(ISolidObject obj, int c) {
		if (obj != null) {
			jalsaLioNodeType = obj.getJalsaLio_NodeType();
			nodeType = obj.getNodeType();
			columnNumber = obj.getColumnNumber();
		} else {
			jalsaLioNodeType = 4;
			nodeType = -1;
			columnNumber = c;
		}
		textNode = nodeType == 3 || nodeType == 4;
		setUserObject(obj);
		laidOut = false;
	}
	
	/**
	 * The JalsaLio type of the diagram whose tree holds this node (JalsaLioRoot answers it); -1
	 * outside such a tree.
	 */
	protected int getJalsaLioType() {
		JalsaLioNode root = (JalsaLioNode) getRoot();
		return root != this ? root.getJalsaLioType() : -1;
	}

	/**
	 * Empties the subtree below this node, deepest nodes first, so that no detached node keeps
	 * its descendants.
	 */
	public void removeAllNodes() {
		// Recursing first empties each nested subtree before its parent is cut loose.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			((JalsaLioNode) getChildAt(i)).removeAllNodes();
		}
		removeAllChildren();
	}

	protected int getRootKind() {
		// Casts the root, so it throws ClassCastException when the node is not under a
		// JalsaLioRoot; loadFromRange uses it to detect root type 87.
		return ((JalsaLioRoot) getRoot()).getJalsaLioType();
	}
	
	public int getColumn() {
		return columnNumber;
	}

	protected void markLaidOut() {
		laidOut = true;
	}
	
	public int getLevel() {
		return level;
	}
	
	public boolean isVisible() {
		// When bound to a model, the node's mark is resolved to its current position and the leaf
		// run there is checked, so the answer follows later edits; a visible level above 0 counts
		// as visible.
		if (model != null) {
			int idx = getJalsaLioIndex();
			long pos = model.getLayoutCache().getPosition(idx);
			TextRun run = model.getLeafElement(pos);
			if (run != null) {
				boolean v = model.getEditor().getVisibleLevel(run) > 0;
				return v;
			}
		}
		return visible;
	}
	
	public boolean isFromStyle() {
		return fromStyle;
	}
	
	public boolean isTextNode() {
		return textNode;
	}

	public void setTextNode(boolean textNode) {
		this.textNode = textNode;
	}

	public boolean isLaidOut() {
		return laidOut;
	}
	
	public int getJalsaLioIndex() {
		return jalsaLioIndex;
	}

	/**
	 * The index of the node's entry in the model's position tracker (the mark of its text start),
	 * -1 or 0 when the node has none.
	 */
	public int getMark() {
		return jalsaLioIndex;
	}

	/**
	 * Whether the node is counted as an item of the tree (the text list): companion nodes made for
	 * a parent object are not.
	 */
	public boolean isCounted() {
		return counted;
	}
	
	private void setJalsaLioIndex(int index) {
		this.jalsaLioIndex = index;
	}

	/**
	 * A node without text, including a kind-0 node, has length 0.
	 */
	protected int getLength() {
		String t = getText();
		if (t == null) {
			return 0;
		}
		return t.length();
	}
	
	public String getText() {
		if (attributes != null) {
			Object obj = attributes.get(KEY_TEXT);
			if (obj != null) {
				return (String) obj;
			}
		}
		return null;
	}

	public void setText(String text) {
		if (attributes != null) {
			attributes.put(KEY_TEXT, text);
		}
	}

	public void setClipItem(ClipItem clip) {
		if (attributes != null) {
			attributes.put(KEY_CLIP_ITEM, clip);
		}
	}
	
	protected int getJalsaLioNodeType() {
		return jalsaLioNodeType;
	}
	
	protected int getNodeType() {
		return nodeType;
	}
	
	protected boolean isPlaceholder() {
		// Type 4 is what setNodeObject assigns to a null object.
		if (jalsaLioNodeType == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Whether has Text.
	 *
	 * @return
	 */
	protected boolean hasText() {
		// Only placeholder nodes report text, even when a bound node also has a KEY_TEXT entry.
		if (jalsaLioNodeType == 4 && attributes.get(KEY_TEXT) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the live table: insertBranch writes text and clip items into a branch's table
	 * through it. It is null for kind 0.
	 */
	protected Hashtable getAttributes() {
		return attributes;
	}
	
	/**
	 * obj must be non-null. Only kind 2 reloads anything: its text, clip item and branches, split
	 * only when anchor is true or the node is level 2 under root type 87.
	 */
	protected void bindObject2(ISolidObject obj, boolean anchor, int level) {
		if(level != -1) {
			this.level = level;
		}

		boolean isTextNode = false;
		setNodeObject(obj, obj.getColumnNumber());
		if (kind == 2) {
			this.fromStyle = anchor;
			loadFromRange(obj, anchor, isTextNode);
		}
	}
	
	/**
	 * Meant for when the node already sits in a tree, so the loadAttributes root check can pass;
	 * kinds 0 and 2 just rebind the object.
	 */
	protected void bindObject(ISolidObject obj, int level) {
		if (level != -1) {
			this.level = level;
		}
		setNodeObject(obj, obj.getColumnNumber());
		if (kind != 0 && kind != 2) {
			loadAttributes(obj);
		}
	}
	
	private void loadAttributes(ISolidObject obj) {
		// During construction the node has no parent, so getRoot() is the node itself. Attributes
		// then load only if the node is itself a JalsaLioRoot. bindObject() reloads them once the node
		// is in a tree.
		if (!(((JalsaLioNode) getRoot()) instanceof JalsaLioRoot)) {
			return;
		}
		// The helper locates obj within the root's shape; a null path yields 16 false flags, so
		// only the unconditional entries below are stored.
		JalsaLioShape shape = ((JalsaLioRoot) getRoot()).getShape();
		JalsaLioLayoutHelper guide = new JalsaLioLayoutHelper(shape);
		int[] path = guide.findObjectPath(obj);
		boolean myItem[] = path == null ? new boolean[16] : guide.getMismatchFlags(path, obj);
		
		// Clearing drops entries left by an earlier bind, including KEY_TEXT and KEY_CLIP_ITEM.
		attributes.clear();
		// Each true flag i stores the matching value under key i; keys 0 to 15 never collide with
		// the negative KEY_ constants.
		if (myItem[5]) {attributes.put(5, obj.getFillAttLib());}
		
		AttrTable at = obj.getShareAttLib();
		if (myItem[7]) { attributes.put(7, AttLibUtil.getCommonFloatAttr(at, new ISolidObject[]{obj})); }
		if (myItem[0]) { attributes.put(0, AttLibUtil.getCommonArrowType(at, new ISolidObject[]{obj})); }
		if (myItem[1]) { attributes.put(1, AttLibUtil.getCommonLineType(at, new ISolidObject[]{obj})); }
		if (myItem[2]) { attributes.put(2, AttLibUtil.getCommonLineAttribute(at, new ISolidObject[]{obj})); }
		if (myItem[3]) { attributes.put(3, AttLibUtil.getCommonLineAttributeH(at, new ISolidObject[]{obj})); }
		if (myItem[6]) { attributes.put(6, obj.getLineOtherLib()); }
		if (myItem[8]) { attributes.put(8, obj.getShadowAttLib()); }
		if (myItem[12]) { attributes.put(12, obj.getReflectAttLib()); }
		if (myItem[13]) { attributes.put(13, obj.getShineAttLib()); }
		if (myItem[14]) { attributes.put(14, obj.getThreeDAttLib()); }
		// When the returned picture path is empty, a gradient variant is also stored under key 15.
		if (myItem[10]) { 
			String ss = CellAttributes3.getPicturePath(at, obj.getFillAttRow(), obj.getPaintFillLib());
			attributes.put(10, ss); 
			if (ss != null && ss.length() == 0) {
				int v = CellAttributes3.getGradientVariant(at, obj.getFillAttRow(), obj.getPaintFillLib());
				attributes.put(15, v);
			}
		}
		
		// The text attribute row and library select the entries read from the shared table for
		// keys 4, 9 and the negative text keys.
		int tat1 = obj.getTextAttRow(), tat2 = obj.getTextAttLib();
		if (myItem[4]) { attributes.put(4, CellAttributes.getIndex(at, tat1, obj.getTextAttLib())); }
		if (myItem[9]) { attributes.put(9, CellAttributes.getMode(at, tat1, obj.getTextAttLib())); }
		
		if (obj.hasJalsaLioChange(6)) {
			attributes.put(KEY_TEXT_ATTR_1, CellAttributes.isChecked(at, tat1, tat2));
		}
		if (obj.hasJalsaLioChange(7)) {
			attributes.put(KEY_TEXT_ATTR_2, CellAttributes.isEnabled(at, tat1, tat2));
		}
		// The four margins are stored on every load, with or without flags.
		attributes.put(KEY_TEXT_ATTR_3, CellAttributes.getRight(at, tat1, tat2));
		attributes.put(KEY_TEXT_ATTR_4, CellAttributes.getBottom(at, tat1, tat2));
		attributes.put(KEY_TEXT_ATTR_5, CellAttributes.getLeft(at, tat1, tat2));
		attributes.put(KEY_TEXT_ATTR_6, CellAttributes.getTop(at, tat1, tat2));
		
		int fr = at.getInt(tat1, tat2, -623);
		attributes.put(KEY_TEXT_ATTR_7, fr);
		// The type comes from the root's shape, not from obj.
		attributes.put(KEY_TYPE, shape.getJalsaLio_Type());
		attributes.put(KEY_CHANGE_FLAG, obj.getSmartChangeFlag());
		
		attributes.put(KEY_STYLE_INDEX, obj.getShapeStyleIndex());
		
		if(obj.getHyperLinkByPointer() != null){
			attributes.put(KEY_HYPERLINK, obj.getHyperLinkByPointer());
		}
		// The path is kept only when the object was found in the shape.
		if (path != null) {
			attributes.put(KEY_SHAPE_FLAGS, path);
		}
	}

	/**
	 * Acts only when the object's data is JalsaLioData; it then remembers the document model, so
	 * isVisible and release work with this node's mark.
	 */
	private void loadFromRange(ISolidObject obj, boolean isAnchor, boolean isTextNode) {
		 SolidContentInterface data = obj.getDataByPointer();
		if (data instanceof JalsaLioData) {
			// Root type 87 at level 2 splits the range just as an anchor does.
			boolean secondLevel = getRootKind() == 87 && level == 2;
			JalsaLioData real = (JalsaLioData) data;
			final TextEditor doc = real.getEditor();
			DocumentModel model = doc.getDocument();
			this.model = model;
			long start = real.getStartOffset();
			long end = real.getEndOffset();
			CellFormat format = model.getEditor();
			if(isAnchor || secondLevel) {
				// Removes following placeholder siblings and all children from an earlier split,
				// so the split below rebuilds them.
				removeSiblings();
				long temp = start;
				CellCursor cursorGuide = model.createCursor(start);
				CellCursor cg = cursorGuide;
				TextRun rpg = cursorGuide.getRun();
				format.getListLevel(rpg);
				long e = rpg.getEnd(model);
				// 第一阶段：确定本节点自身的文本范围
				while (cursorGuide != null) {
					// Runs whose list level is negative continue the current item, so e grows to
					// their end; the first run with level 0 or above starts the next item.
					// Example: A[0,10) level 0, B[10,20) level -1, C[20,30) level 1 gives this
					// node [0,20) and leaves temp at 20.
					cursorGuide = cursorGuide.next();
					cg = cursorGuide == null ? cg : cursorGuide;
					boolean after = cursorGuide == null;
					if (!after) {
						TextRun next = cursorGuide.getRun();
						// A run that is missing or lies past the range ends the scan without
						// assigning text, so temp stays at start.
						if (next == null || cursorGuide.getOffset() >= end) {
							break;
						} else {
							int v = format.getListLevel(next);
							if (v >= 0) {
								after = true;
								e = next.getStart(model);
							} else {
								e = next.getEnd(model);
							}
						}
					}
					if (after) {
						ClipItem item = ClipHelper.copy(doc, new long[]{temp, e});
						if (item != null) {
							DecodedText text = BitMaskUtil.getText(model, temp, e - temp);
							String ctext = text == null ? null : text.toString();
							attributes.put(KEY_TEXT, ctext);
							attributes.put(KEY_CLIP_ITEM, item);
							visible = format.getVisibleLevel(rpg) > 0;
							// Moves this node's mark to the start of its own text.
							refreshBinding(model, temp, this);
							setTextNode(format.isTextParagraph(rpg));
						}
						temp = e;
						break;
					}
				}
				// No further items in the range means there are no branches to build.
				if (temp >= end) {
					CellCursor.release(cg);
					return;
                }
				/* 如果文本内容中有子级，那么需要分支 */
				TextRun rp;
				CellCursor cg1 = null;
				JalsaLioNode parent = (JalsaLioNode) getParent();
				// index tracks the last sibling placed, so same-level items go after it; levels
				// keeps per-depth child counters for insertBranch.
				int index = parent.getIndex(this), preLevel;
				ArrayList<int[]> levels = new ArrayList<int[]>();
				CellCursor.release(cg);
				cg = cg1 = model.createCursor(temp);
				rpg = rp = cg1.getRun();
				preLevel = format.getListLevel(rpg);
				while (cg != null) {
					// rp keeps the last run of the pending item, which begins at temp with level
					// preLevel. A new item flushes the pending one, and the end of the document
					// flushes the last one.
					cg = cg.next();
					cg1 = cg == null ? cg1 : cg;
					if (cg == null) {
						index = insertBranch(obj, preLevel, level, index, parent, levels, doc, rp, temp);
						break;
					} else {
						rpg = cg.getRun();
						if (rpg == null || cg.getOffset() >= end) {
							break;
						} else {
							int v = format.getListLevel(rpg);
							if (v >= 0) {
								long first = rpg.getStart(model);
								if (preLevel < level) {
									// 层级低于本节点时结束
									break;
								} else {
									index = insertBranch(obj, preLevel, level, index, parent, levels, doc, rp, temp);
								}
								// 为下次查找分支做准备
								temp = first;
								preLevel = v;
							}
							rp = rpg;
						}
					}
				}
				CellCursor.release(cg1);
				return;
            } else {
				/* 不分支：整个范围作为一个节点 */
            	ClipItem item = ClipHelper.copy(doc, new long[]{start, end});
				DecodedText text = BitMaskUtil.getText(model, start, end - start);
				String ctext = text == null ? null : text.toString();
				if (ctext != null) {
					attributes.put(KEY_TEXT, ctext);
				}
				if (item != null) {
					attributes.put(KEY_CLIP_ITEM, item);
				}

            	TextRun run = model.getLeafElement(start);
            	if (run != null) {
					visible = format.getVisibleLevel(run) > 0;
					refreshBinding(model, start, this);
					setTextNode(format.isTextParagraph(run));
				}
            }
		}
	}

	/**
	 * Places one item [temp, end of rp) in the tree. An item at this node's level becomes the next
	 * sibling; a deeper item goes under the sibling at index, nested preLevel - level deep; a
	 * shallower item gets no node. It returns the updated sibling index.
	 */
	private int insertBranch(ISolidObject obj, int preLevel, int level, int index, JalsaLioNode parent, ArrayList<int[]> levels, TextEditor doc, TextRun rp, long temp) {
		DocumentModel model = doc.getDocument();
		JalsaLioNode curBranch = null;
		if (preLevel == level) {
			JalsaLioNode cand = index + 1 < parent.getChildCount() ? (JalsaLioNode) parent.getChildAt(index + 1) : null;
			// An existing next sibling is reused only when it is a placeholder; otherwise a new
			// placeholder with no object is made.
			if (cand == null || cand.getUserObject() != null) {
				curBranch = new JalsaLioNode(kind, null, obj.getColumnNumber(), false, preLevel, false);
			} else {
				curBranch = cand;
				curBranch.removeAllChildren(); // 重复使用，清除原有孩子
			}
			// Moving index forward keeps later same-level items in document order.
			index++;
			parent.insert(curBranch, index);
		} else if (preLevel > level) {
			// Counters deeper than the current depth are dropped, so a later deeper item starts
			// fresh below a new parent.
			for (int i = levels.size() - 1; i > preLevel - level - 1; i--) {
				levels.remove(i);
			}
			JalsaLioNode last = (JalsaLioNode) parent.getChildAt(index), preBranch = null;
			// Walks down depth-1 levels using the stored child index, clamped to the last child.
			// Example: level 1, item level 2 adds child 0 of the sibling; a following level-3 item
			// descends to that child and adds its first grandchild.
			for (int j = 0; j <= preLevel - 1 - level; j++) {
				if (levels.size() <= preLevel - 1 - level) {
					levels.add(new int[2]);
				}
				int totalChildren = last.getChildCount();
				if (j < preLevel - 1 - level && totalChildren > 0) {
					int l = levels.get(j)[0];
					l = l < totalChildren ? l : totalChildren - 1;
					last = (JalsaLioNode) last.getChildAt(l);
				}
			}
			int totalChildren = last.getChildCount();
			int[] indexes = levels.get(preLevel - 1 - level);
			// A new child is appended once the counter reaches the existing child count; otherwise
			// the child at the counter is reused.
			if (totalChildren == 0 || indexes[1] >= totalChildren) {
				preBranch = new JalsaLioNode(kind, null, obj.getColumnNumber(), preLevel != level, preLevel, false);
				last.add(preBranch);
			} else {
				preBranch = (JalsaLioNode) last.getChildAt(indexes[1] < totalChildren ? indexes[1] : indexes[0]);
			}
			// indexes[1] counts items placed at this depth, and indexes[0] stays at least
			// indexes[1]-1, so deeper items attach to the most recent one.
			indexes[1]++;
			if (indexes[0] > 0 && indexes[0] < totalChildren - 1) {
				indexes[0]++;
			}
			indexes[0] = Math.max(indexes[0], indexes[1] - 1);
			curBranch = preBranch;
		}
		long end = rp.getEnd(model);
		// The clip item is copied even when no branch receives it.
		ClipItem item = ClipHelper.copy(doc, new long[]{temp, end});
		if (curBranch != null) {
			DecodedText text = BitMaskUtil.getText(model, temp, end - temp);
			String ctext = text == null ? null : text.toString();
			curBranch.getAttributes().put(KEY_TEXT, ctext);
			curBranch.getAttributes().put(KEY_CLIP_ITEM, item);
			curBranch.visible = model.getEditor().getVisibleLevel(rp) > 0;
			refreshBinding(model, temp, curBranch);
			curBranch.setTextNode(model.getEditor().isTextParagraph(rp));
		}
		return index;
	}

	/**
	 * Any old index other than -1 is removed from the layout cache before a new mark at pos is
	 * inserted and stored on the branch.
	 */
	private void refreshBinding(DocumentModel model, long pos, JalsaLioNode branch) {
		final int old = branch.getJalsaLioIndex();
		if (old != -1) {
			model.getLayoutCache().removeMark(old);
		}
		branch.setJalsaLioIndex(model.getLayoutCache().insert(pos, false));
	}
	
	/**
	 * Only placeholder siblings directly after this node are removed; the first sibling that has
	 * an object stops the scan.
	 */
	private void removeSiblings() {
		JalsaLioNode next = null;
		while ((next = (JalsaLioNode) getNextSibling()) != null && next.getUserObject() == null) {
			next.removeFromParent();
		}
		removeAllChildren();
	}
	
	/**
	 * Removes only this node's own mark and drops the model, so isVisible falls back to the cached
	 * flag.
	 */
	public void release() {
		if (model != null) {
			model.getLayoutCache().removeMark(jalsaLioIndex);
			model = null;
		}
	}
	
}
