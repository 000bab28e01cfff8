/*
 * A container node holding an ordered array of children whose last entry is a newline character
 * node, which both constructors add. layout assigns parent and depth and lays the children out
 * back to back, so start and end come from the first and last child. Each group carries a state
 * code, and mapChar and getAttr pass codes through a fixed transition table before delegating
 * upward. The children array keeps spare slots, and childCount marks how many are in use.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.group.ContainerNode;
import app.doc.util.EquationUtil;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.io.IOException;
import java.util.ArrayList;

public class GroupNode2 implements Node2,TreeAccess
{
	static final int CHRCODE_POSITION_BASE= 100;
	static final int CHRCODE_POSITION_SUB = 101;
	static final int CHRCODE_NORMAL       = 102;
	static final int CHRCODE_STRIKE       = 103;
	
	Node2[] children;

	AttributeSet2 style;

	int depth;

	Node2 parent;
	int childCount;

	short state;

	boolean enabled;

	private static final char[] NEWLINE_CHARS = new char[]{'\r'};
	private static final int EXTRA_SLOTS = 5;
	
	GroupNode2(Node2[] ch)
	{
		// Capacity covers the given children, the trailing newline and spare slots for later
		// insertions.
		children = new Node2[ch.length + EXTRA_SLOTS];
		int len = 0;

		for(int i = 0;i < ch.length;i++)
		{
			children[i] = ch[i];
			len += children[i].getLength();
		}

		// 末尾追加一个换行字符节点
		Node2[] newChars = NodeFactory.createCharNodes(NEWLINE_CHARS, null);
		children[ch.length] = newChars[0];
		childCount = ch.length + 1;
		enabled = true;
		state = CHRCODE_POSITION_BASE;
	}
	GroupNode2()
	{
		Node2[] newChars = NodeFactory.createCharNodes(NEWLINE_CHARS, null);
		children = new Node2[EXTRA_SLOTS];
		children[0] = newChars[0];
		childCount = 1;
		enabled = true;
		state = CHRCODE_POSITION_BASE;
	}

	/**
	 * 得到当前结点的属性。
	 **/

	public final AttributeSet2 getStyle()
	{
		// A group without its own style reports LeaderResolver.SERIF_LATIN.
		return style == null ? LeaderResolver.SERIF_LATIN : style;
	}

	/**
	 * 得到当前结点的所包含的最大的文档位置索引，注意这个索引值不在结点的范围内。它可能是下一个结点的起始偏移量。
	 **/
	public final int getEnd()
	{
		// Both constructors leave at least the newline child, so index childCount - 1 exists.
		return children[ childCount - 1 ].getEnd();
	}

	public final int getDepth()
	{
		return depth;
	}

	public final int getType()
	{
		return 100;
	}

	public final int getStart()
	{
		return children[ 0 ].getStart();
	}

	public final int getChildCount()
	{
		return childCount;
	}

	public final int indexAt(int offset)
	{
		// Linear scan over half-open child ranges [start, end). An offset outside every child
		// raises an Error instead of returning -1.
		for(int i = 0;i < childCount;i++)
		{
			if(offset >= children[ i ].getStart() && offset < children[ i ].getEnd())
				return i;
		}
		throw new Error("offset not inside the node!!!"+offset);
	}

	public final Node2 childAt(int index)
	{
		if(index < 0 || index >= childCount)
			throw new Error("Invalid Node index!!!"+index);
		return children[ index ];
	}

	public MarkerList getCharStyle()
	{
		return parent == null ? null : parent.getCharStyle();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public TreeAccess asContainer()
	{
		return this;
	}

	public int layout(Node2 parent,int start)
	{
		// parent is assigned only here, so mapChar and getAttr depend on layout having run first.
		this.parent = parent;
		depth = parent.getDepth() + 1;
		return layoutChildren(start) - start;
	}

	private int layoutChildren(int start)
	{
		for(int i = 0;i < childCount;i++)
		{
			// Each child starts where the previous one ended. Example: children of lengths 3, 2
			// and 1 laid out at 10 start at 10, 13 and 15, and layout returns 6.
			start += children[ i ].layout(this,start);
		}
		return start;
	}

	/**
	 * 得到当前结点的实际长度。
	 **/
	public int getLength()
	{
		int len = 0;

		for(int i = 0;i < childCount;i++)
		{
			len += children[ i ].getLength();
		}
		return len;
	}

	/**
	 * 表示结点是否是原子结点。
	 */
	public boolean isAtomic()
	{
		return false;
	}

	public final Node2 read(AppContext2 ctx,RecordReader reader)
		throws IOException
	{
		this.enabled = reader.readBoolean();
		this.state = reader.readShort();
		int ccnt = reader.readInt();

		if(ccnt < 0)
			throw new IOException("Invalid child count: " + ccnt);

		ArrayList read = new ArrayList();

		for(int i = 0;i < ccnt;i++)
			read.add(NodeReader.readNode(ctx, reader));

		Node2[] c = ArrayPool.obtainNodes(read.size());
		read.toArray(c);
		// Read children are inserted at index 0, ahead of the newline child that the no-argument
		// constructor already placed.
		replaceChildren(0,0,c);
		ArrayPool.recycleNodes(c);
		return this;
	}

	private void replaceChildren(int index,int cnt,Node2[] n)
	{
		int a = (n == null ? 0 : n.length);
		int delta = a - cnt;

		// Example: one child, index 0, cnt 0 and three new nodes give delta 3. Five slots suffice,
		// so the newline moves from slot 0 to slot 3 and childCount becomes 4. Six new nodes would
		// need seven slots, so a twelve-slot array is obtained instead.
		if(children.length < delta + childCount)
		{
			Node2[] tmp = ArrayPool.obtainNodes(delta + childCount + EXTRA_SLOTS);
			System.arraycopy(children,0,tmp,0,index);
			System.arraycopy(children,index + cnt,tmp,index + a,childCount - index - cnt);
			ArrayPool.recycleNodes(children);
			children = tmp;
		}
		else
		{
			System.arraycopy(children,index + cnt,children,index + a,childCount - index - cnt);
		}
		if(a > 0)
		System.arraycopy(n,0,children,index,n.length);
		childCount += delta;
	}

	/**
	 * 进行字符的映射，考虑到上一级结点对当前结点的影响
	 */
	public short mapChar(short s)
	{
		return parent.mapChar(mapStateTransition(s));
	}

	/**
	 * 得到字符的属性
	 */
	public short getAttr(short s)
	{
		return parent.asContainer().getAttr(mapStateTransition(s));
	}

	private short mapStateTransition(short s)
	{
		// State BASE passes codes through. SUB, NORMAL and STRIKE each remap the four codes 100 to
		// 103, and any other code passes unchanged. Example: in state NORMAL, code 100 becomes 102
		// before the parent maps it.
		switch(state)
		{
		case CHRCODE_POSITION_BASE:
			return s;
		case CHRCODE_POSITION_SUB:
			switch(s)
			{
			case CHRCODE_POSITION_BASE:
				return CHRCODE_POSITION_SUB;
			case CHRCODE_POSITION_SUB:
				return CHRCODE_POSITION_SUB;
			case CHRCODE_NORMAL:
				return CHRCODE_POSITION_BASE;
			case CHRCODE_STRIKE:
				return CHRCODE_NORMAL;
			default:
				return s;
			}
		case CHRCODE_NORMAL:
			switch(s)
			{
			case CHRCODE_POSITION_BASE:
				return CHRCODE_NORMAL;
			case CHRCODE_POSITION_SUB:
				return CHRCODE_POSITION_BASE;
			case CHRCODE_NORMAL:
				return CHRCODE_STRIKE;
			case CHRCODE_STRIKE:
				return CHRCODE_STRIKE;
			default:
				return s;
			}

		case CHRCODE_STRIKE:
			switch(s)
			{
			case CHRCODE_POSITION_BASE:
				return CHRCODE_STRIKE;
			case CHRCODE_POSITION_SUB:
				return CHRCODE_NORMAL;
			case CHRCODE_NORMAL:
				return CHRCODE_STRIKE;
			case CHRCODE_STRIKE:
				return CHRCODE_STRIKE;
			default:
				return s;
			}
		default:
			return s;
		}
	}

	public GroupNode2 findNodeAt(int dp)
	{
		Node2 n = childAt(indexAt(dp));

		// NodeFactory gives CharNode the code 106, so a character child means the offset belongs
		// to this group. A container child is probed one level down, and the search recurses only
		// into a type 100 group; otherwise it returns null.
		if(n.getType() == 106)
			return this;
		else if(n instanceof TreeAccess)
		{
			TreeAccess ta = (TreeAccess)n;
			n = ta.childAt(ta.indexAt(dp));

			if(n.getType() == 100)
				return ((GroupNode2)n).findNodeAt(dp);
		}
		return null;
	}

	public final Node2 getParent()
	{
		return parent;
	}

	public ViewItem createView(DoorData ve)
	{
		ContainerNode vi = new ContainerNode(ve);

		AppContext2 appc = ve.getBinder().getApp();

		ShortPairBuffer buf = EquationUtil.resolveAttrTable(appc,ve).getPairBuffer();

		// The enabled flag and state are stored as attribute pairs and flushed to one attribute
		// id, which is applied at the current end of ve.
		buf.putPair(-99, enabled ? 1 : 0);
		buf.putPair(-97, state);

		int attrId = buf.flushTo(268435504,-1);
		int insert = ve.size();


		vi.changeAttributes(EquationUtil.resolveAttrTable(appc,ve),attrId,insert,insert);

		// 孩子节点
		ViewItem[] ch = new ViewItem[childCount];

		// Child views are created in child order.
		for(int i = 0; i < childCount; i++)
			ch[ i ] = childAt(i).createView(ve);
			vi.setChildren(ch);
		return vi;
	}
}
