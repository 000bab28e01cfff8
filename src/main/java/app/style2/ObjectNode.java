package app.style2;

import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsCopier;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;

import app.dispatch.Handler2;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.dalsavia.RecordStream;
import app.model.base.ListChecker;
import app.fields.CharInfo;
import g.a2.b.text.TextElement;
import app.doc.util.EditorHelper;
import app.attrs.CellHelper;
import app.attrs.RowSpanElement;
import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import app.text.run.CharStyle;
import app.editor.input.ClipSession;
import app.editor.input.SelectionUtil;
import g.a9.e.fieldformat.FieldHandler;
import app.list.format.ListNumbering;
import app.ui.shape.ShapeElement;
import app.clip.paste.CellGrid;
import text.lookup.ShortPairTable;
import app.border2.TableHelper;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ObjectNode implements DoorsObject, Serializable, ViewFilter, Handler2
{
	private static final long serialVersionUID = -8933283491388494226L;
	private static final boolean ENABLED_DEFAULT = false;
	private static final int FLAG_0 = 0;
	private static final int FLAG_1 = 1;
	private static final int FLAG_1B = 1;
	private static final int FLAG_2 = 2;
	private static final int FLAG_3 = 3;
	private static final int FLAG_4 = 4;
	private static final int FLAG_5 = 5;
	private static final int FLAG_6 = 6;
	private static final int FLAG_7 = 7;
	private static final int FLAG_8 = 8;
	private static final int FLAG_9 = 9;
	private static final int FLAG_10 = 10;
	private static final int FLAG_11 = 11;
	private static final int INITIAL_CAPACITY = 1024;

	
	private transient DocumentModel owner;
	private int[][] primaryRecords;
	private int[][] styleRecords;
	private short kind;
	private int identityHash;
	private ArrayList dataItems;
	private long[] startOffsets;
	private long[] endOffsets;
	private int layoutMode;
	private ArrayList listC;
	private ArrayList listD;
	private ArrayList listE;
	private ArrayList listF;
	private ArrayList listG;
	private ArrayList listH;
	private ArrayList listI;
	private transient ArrayList listJ;
	private transient ArrayList listK;
	private transient ArrayList listL;
	private long[][] longGrid;
	private int index = -1;
	private int startPos;
	private int endPos;
	private String text;
	private byte[] styleBytes = null;
	private boolean flagT;
	private transient ArrayList listU;
	private transient ArrayList listV;
	private transient ArrayList listW;
	private int x = -1;
	private int y = -1;
	private int z = -1;
	private int w = -1;
	private int[] aux1;
	private int[] aux2;
	private Vector pendingAttrs;
	private boolean readOnly;
	private float floatValue = -1.0f;
	private transient long[] timeList;
	private long lengthA;
	private long lengthB;
	private long[] rangeArray;
	private int[] indexArray;
	public long[] timeArray;
	private Vector extraVector;
	private String[] namesE;
	private String[] namesF;
	private long[][] longPairs;
	public int[] intsH;
	public int[] intsI;
	private long[][] longTable;
	private ArrayList sortList;
	private ArrayList auxList;
	private int countA;
	private boolean option1;
	private boolean option2;
	private boolean option3;
	private boolean option4;
	private transient ArrayList collectedList;
	private int docCount;
	private transient boolean dirtyFlag;
	private transient long timeStamp;
	private boolean stateFlag;
	private int rangeStart = -1;
	private int extraCount;
	private int flagBits;
	private int styleBits;
	private transient FlagState paragraphFlags;
	private Hashtable propTable;
	private Hashtable attrTable;
	public int[] dataIds;
	private ArrayList baseList;
	private ArrayList jointList;
	private boolean extraFlag;
	private int listKind;
	private transient int countAdjust;
	public boolean keepFlag;
	private ArrayList ignoreList;
	private HashMap mapTable;
	private long[][] longPairsB;
	private boolean pairFlag;
	private ArrayList otherList;
	private HashMap flavorMap;
	private ObjectNode[] childNodes;
	private ObjectNode[] extraNodes;
	private transient Document2 dataBinder;
	private ObjectNode parent;
	private ObjectNode firstChild;
	private ObjectNode nextSibling;
	public transient ISolidObject solidObject;
	private transient Vector shapeVector;
	private transient int[] pairValues;
	public String label;
	private transient int[] attrIndexes;
	private transient boolean transientFlag;
	private transient long timeOffset;
	private transient boolean activeFlag;
	private ArrayList pending = new ArrayList();
	private transient int countExtra;
	private transient long cachedTime = -1L;
	private transient long timeDelta;
	private int maxLength = 100000;
	private int limit = -1;
	private ArrayList tailList1;
	private ArrayList tailList2;
	private boolean finalFlag;
	private transient ShapeElement formatDef;
	private transient boolean hidden;
	
	public ObjectNode()
	{
	}

	public ObjectNode(DocumentModel h1)
	{
		this.owner = h1;
	}
	
	public ObjectNode(Document2 z1)
	{
		dataBinder = z1;
		kind = 111;
	}
	
	public ObjectNode(short kind, Document2 z1, DocumentModel h1)
	{
		dataBinder = z1;
		this.kind = kind;
		this.owner = h1;

		startPos = h1.getStartDoors().getId();
		endPos = h1.getEndDoors().getId();
		text = h1.getStartDoors().getBinder().getName();
		int j = h1.getEditType();

		if (EditorHelper.isSheetType(j))
			layoutMode = 2;
		else if (SelectionUtil.isTextType(j) || j == 12)
			layoutMode = 1;
		else
			layoutMode = 0;
		
		identityHash = System.identityHashCode(h1);
		flagT = h1.isTrackChanges();
		listKind = j;
		docCount = h1.getStartDoors().getCount();
	}

	public void setAttrTable(Hashtable ht)
	{
		attrTable = ht;
	}
	
	public Hashtable getAttrTable()
	{
		return attrTable;
	}
	
	@Override
	public void setPropTable(Hashtable cT)
	{
		propTable = cT;
	}
	
	@Override
	public Hashtable getPropTable()
	{
		return propTable == null ? null : (Hashtable)propTable.clone();
	}
	
	@Override
	public void setParagraphFlags(boolean a2, boolean b2, boolean c, boolean d1)
	{
		if (paragraphFlags == null)
		{
			paragraphFlags = new FlagState();
		}
		
		paragraphFlags.first = a2;
		paragraphFlags.second = b2;
		paragraphFlags.third = c;
		paragraphFlags.fourth = d1;
	}
	
	@Override
	public Object resolve(int i1, int i2, int total, int index)
	{
		DoorData list = dataBinder.getObject(i1);
		switch (i2)
		{
		case 0:
			return list.getRow(total, index);
		case 1:
			return list.getValue(total, index);
		case 2:
			return list.getItem(total);
		}
		
		return null;
	}
	
	@Override
	public Object getBinderObject(Document2 z1, int i1, int i2, int total, int index)
	{
		DoorData list = z1.getObject(i1);
		switch (i2)
		{
		case 0:
			return list.getRow(total, index);
		case 1:
			return list.getValue(total, index);
		case 2:
			return list.getItem(total);
		}
		
		return null;
	}
	
	public void setNext(ObjectNode other)
	{
		this.nextSibling = other;
	}
	
	public ObjectNode getNext()
	{
		return nextSibling;
	}
	
	public void setFirstChild(ObjectNode other)
	{
		this.firstChild = other;
	}
	
	public ObjectNode getFirstChild()
	{
		return firstChild;
	}

	public void setParent(ObjectNode next)
	{
		this.parent = next;
	}

	@Override
	public ObjectNode getParent()
	{
		return parent;
	}

	// Returns the last child.
	private ViewFilter findRoot()
	{
		ObjectNode child = getFirstChild();

		while (child != null && child.getNext() != null)
			child = child.getNext();

		return child;
	}

	@Override
	public int getChildCount()
	{
		int n = 0;
		ObjectNode child = firstChild;

		while 	(child != null)
		{
			n++;
			child = child.getNext();
		}

		return n;
	}
	
	@Override
	public ViewFilter findChild(short type)
	{
		ObjectNode child = getFirstChild();

		while (child != null)
		{
			if (child.kind == type)
				return child;
			child = child.getNext();
		}

		return null;
	}
	
	// Find the idx-th child.
	@Override
	public ViewFilter getChild(int idx)
	{
		ObjectNode child = getFirstChild();

		int n = 0;
		while (child != null)
		{
			if (idx == n)
				return child;
			child = child.getNext();
			n++;
		}

		return null;
	}
	
	@Override
	public void addChild(ViewFilter child)
	{
		ObjectNode tail;
		ObjectNode em;

		em = (ObjectNode)child;
		if (em == null
			|| (em.primaryRecords == null
			&& em.styleRecords == null
			&& em.dataItems == null
			&& em.getChildCount() == 0))
		{
			return;
		}
		em.setParent(this);
		tail = (ObjectNode)findRoot();
		if (tail == null)
			setFirstChild(em);
		else
			tail.setNext(em);
		em.setNext(null);
	}
	
	@Override
	public long getTextLength()
	{
		ObjectNode child;
		long ret;
		
		if (kind == 0)
		{
			ret = 0;
			for (child = firstChild; child != null; child = child.getNext())
				if (child.kind == 111)
				{
					ret += child.lengthA;
					if (child.dirtyFlag)
						ret += 1;
					ret = ret - child.timeStamp - child.timeOffset - child.timeDelta + child.countAdjust + child.countExtra;
				}
				
		}
		else if (kind == 111)
		{
			ret = lengthA;
			if (dirtyFlag)
				ret += 1;
			
			ret = ret - timeStamp - timeOffset - timeDelta + countAdjust + countExtra;
		}
		else
		{
			ret = lengthA;
		
		}
	
		return ret;
	}

	@Override
	public void setRecords(int[][] list, int type)
	{
		styleRecords = insertRecords(styleRecords, list, type);
	}
	
	@Override
	public int[][] getRecords(int type)
	{
		return sliceRecords(styleRecords, type);
	}
	
	@Override
	public void setRanges(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, FLAG_5);
	}
	
	@Override
	public int[][] getRanges()
	{
		return sliceRecords(styleRecords, FLAG_5);
	}
	
	@Override
	public int[][] getType4Records()
	{
		return sliceRecords(styleRecords, FLAG_4);
	}
	
	@Override
	public void setType4Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, FLAG_4);
	}
	
	@Override
	public void setType2Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, FLAG_2);
	}
	
	@Override
	public int[][] getType2Records()
	{
		return sliceRecords(styleRecords, FLAG_2);
	}
	
	@Override
	public void setType0Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, FLAG_0);
	}
	
	@Override
	public int[][] getType0Records()
	{
		return sliceRecords(styleRecords, FLAG_0);
	}
	
	@Override
	public void setType3Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, FLAG_3);
	}
	
	@Override
	public int[][] getType3Records()
	{
		return sliceRecords(styleRecords, FLAG_3);
	}
	
	@Override
	public void setType6Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, FLAG_6);
	}
	
	@Override
	public int[][] getType6Records()
	{
		return sliceRecords(styleRecords, FLAG_6);
	}

	@Override
	public void setType25Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, 25);
	}
	
	@Override
	public int[][] getType25Records()
	{
		return sliceRecords(styleRecords, 25);
	}

	@Override
	public long[][] getLongTable()
	{
		return longTable;
	}
	
	@Override
	public void setLongTable(long[][] list)
	{
		setStyleBit(true, 25);
		longTable = list;
	}
	
	@Override
	public ArrayList getSortList()
	{
		return sortList;
	}
	
	@Override
	public void setSortList(ArrayList list)
	{
		sortList = list;
	}

	@Override
	public ArrayList getAuxList()
	{
		return auxList;
	}
	
	@Override
	public void setAuxList(ArrayList list)
	{
		auxList = list;
	}

	@Override
	public int getCount()
	{
		return countA;
	}
	
	@Override
	public void setCount(int j)
	{
		countA = j;
	}

	@Override
	public boolean getOption1()
	{
		return option1;
	}
	
	@Override
	public void setOption1(boolean flag)
	{
		option1 = flag;
	}

	@Override
	public boolean getOption2()
	{
		return option2;
	}
	
	@Override
	public void setOption2(boolean flag)
	{
		option2 = flag;
	}
	
	@Override
	public boolean getOption3()
	{
		return option3;
	}
	
	@Override
	public void setOption3(boolean flag)
	{
		option3 = flag;
	}

	@Override
	public boolean getOption4()
	{
		return option4;
	}
	
	@Override
	public void setOption4(boolean flag)
	{
		option4 = flag;
	}
	
	@Override
	public void setType20Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, 20);
	}
	
	@Override
	public int[][] getType20Records()
	{
		return sliceRecords(styleRecords, 20);
	}
	
	@Override
	public int[][] collectRecords()
	{
		Object obj;
		int[][] list = null;
		int max = dataItems.size();

		for (int i = 0; i < max; i++)
		{
			obj = dataItems.get(i);
			if (obj instanceof int[][])
				list = concatRecords(list, (int[][])obj);
		}

		return list;
	}

	protected void reportError(int[][] list)
	{
		ErrorLog.log(new Exception("error method"));
	}
	
	@Override
	public void setPrimaryRecords(int[][] list)
	{
		if (list != null)
			setFlag(FLAG_8, true);
		primaryRecords = list;
	}
	
	@Override
	public int[][] getPrimaryRecordArray()
	{
		return primaryRecords;
	}
	
	protected int[][] peekPrimary()
	{
		return primaryRecords;
	}
	
	protected void setPrimary(int[][] value)
	{
		primaryRecords = value;
	}
	
	protected int[][] getPrimaryAlt()
	{
		return primaryRecords;
	}
	
	protected void setPrimaryAlt(int[][] value)
	{
		primaryRecords = value;
	}
	
	public long getEndOffset(int i)
	{
		if (i >= endOffsets.length || i < 0)
			ErrorLog.log(new Exception("Illegimate index"));
		return endOffsets[i];
	}
	
	void appendEndOffset(long t)
	{
		endOffsets = appendLong(endOffsets);
		endOffsets[endOffsets.length - 1] = t;
	}
	
	long getStartOffset(int i)
	{
		if (i >= startOffsets.length || i < 0)
			ErrorLog.log(new Exception("Illegimate index"));
		return startOffsets[i];
	}

	void appendStartOffset(long t)
	{
		startOffsets = appendLong(startOffsets);
		startOffsets[startOffsets.length - 1] = t;
	}
	
	int kindAt(int i)
	{
		if (dataItems == null)
			ErrorLog.log(new Exception("copy error"));
		if (i >= dataItems.size() || i < 0)
			ErrorLog.log(new Exception("Illegimate index"));
		if (dataItems.get(i) instanceof int[][])
			return 0;
		return 1;
	}
	
	@Override
	public Object getItem(int i)
	{
		if (dataItems == null)
			ErrorLog.log(new Exception("copy error"));
		if (i >= dataItems.size() || i < 0)
			ErrorLog.log(new Exception("Illegimate index"));
		return dataItems.get(i);
	}

	public int itemCount()
	{
		return dataItems == null ? 0 : dataItems.size();
	}
	
	@Override
	public void addItem(Object obj)
	{
		if (dataItems == null)
			dataItems = new ArrayList();
		dataItems.add(obj);
		dataItems.trimToSize();
	}

	void appendRecord(int[][] list)
	{
		if (dataItems == null)
			dataItems = new ArrayList();
		dataItems.add(list);
		dataItems.trimToSize();
	}
	
	@Override
	public long getLength()
	{
		long ret;
		
		if (kind == 0)
		{
			ret = 0;
			for (ObjectNode child = firstChild; child != null; child = child.getNext())
				if (child.kind == 111)
					ret += child.lengthA;
		}
		else
			ret = lengthA;
		
		return ret;
	}

	void setLengthA(long len)
	{
		this.lengthA = len;
	}
	
	@Override
	public long getLengthB()
	{
		return lengthB;
	}

	void setLengthB(long len)
	{
		this.lengthB = len;
	}
	
	@Override
	public long getCachedTime()
	{
		return cachedTime;
	}
	
	void setCachedTime(long t)
	{
		this.cachedTime = t;
	}

	void setTransientFlag(boolean flag)
	{
		transientFlag = flag;
	}
	
	boolean isTransientFlag()
	{
		return transientFlag;
	}
	
	@Override
	public int getLayoutMode()
	{
		return layoutMode;
	}
	
	@Override
	public void setLayoutMode(int j)
	{
		layoutMode = j;
	}
	
	@Override
	public short getType()
	{
		return kind;
	}
	
	void setKind(short value)
	{
		this.kind = value;
	}

	protected final int[][] getPrimaryRecords()
	{
		return primaryRecords;
	}
	
	@Override
	public Document2 getDataBinder()
	{
		return dataBinder;
	}
	
	@Override
	public void setDataBinder(Document2 z1)
	{
		dataBinder = z1;

		if (firstChild != null)
			firstChild.setDataBinder(z1);
		if (nextSibling != null)
			nextSibling.setDataBinder(z1);
			
		if (childNodes != null)
			for (int i = 0; i < childNodes.length; i++)
				childNodes[i].setDataBinder(z1);

		if (extraNodes != null)
			for (int i = 0; i < extraNodes.length; i++)
				extraNodes[i].setDataBinder(z1);
	}
	
	final int[][] getStyleRecords()
	{
		return styleRecords;
	}
	
	@Override
	public boolean hasFlag3Or4()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(FLAG_3) || child.hasFlag(FLAG_4))
					return true;
			return false;
		}
		else if (hasFlag(FLAG_3) || hasFlag(FLAG_4))
			flag = true;
		else
			flag = false;
			
		return flag;
	}
	
	@Override
	public boolean isGroupFlag1()
	{
		boolean flag;
		
		if (kind == 0)
			flag = hasFlag(FLAG_1);
		else
			flag = false;

		return flag;
	}

	@Override
	public boolean isGroupFlag9()
	{
		boolean flag;
		
		if (kind == 0)
			flag = hasFlag(FLAG_9);
		else
			flag = false;
		
		return flag;
	}
	
	public boolean isPlain() {
		return !isGroupFlag0() 
				&& !isGroupFlag1()
				&& !isGroupFlag9();
	}
	
	public void setBoldFlag(boolean bold) {
		setFlag(FLAG_0, true);
	}
	
	@Override
	public boolean isGroupFlag0()
	{
		boolean flag;
		
		if (kind == 0)
		{
			flag = hasFlag(FLAG_0);
			if (!flag)
				return false;
			if (getChildCount() == 1 && ((ObjectNode)getChild(0)).getType2Records() == null)
				return false;
		}
		else
			flag = false;
		
		return flag;
	}
	
	public void setItalicFlag(boolean italic) {
		setFlag(19, true);
	}
	
	@Override
	public boolean isGroupFlag19()
	{
		boolean flag;
		
		if (kind == 0)
		{
			flag = hasFlag(19);
			if (!flag)
				return false;
			if (getChildCount() == 1 && ((ObjectNode)getChild(0)).getType2Records() == null)
				return false;
		}
		else
			flag = false;
		
		return flag;
	}
	
	@Override
	public boolean isGroupFlag0And2()
	{
		boolean flag;
		
		if (kind == 0)
			flag = hasFlag(FLAG_0) && hasFlag(FLAG_2);
		else
			flag = false;
		
		return flag;
	}
	
	@Override
	public boolean isGroupFlag4()
	{
		boolean flag;
		
		if (kind == 0)
			flag = hasFlag(FLAG_4);
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean isGroupFlag7()
	{
		boolean flag;
		
		if (kind == 0)
			flag = hasFlag(FLAG_7);
		else
			flag = false;
		
		return flag;
	}
	
	@Override
	public boolean hasFlag8()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(FLAG_8) && (child.primaryRecords.length != 1 || !child.readOnly))
					return true;
			return false;
		}
		else if (hasFlag(FLAG_8) && (primaryRecords.length != 1 || !readOnly))
			flag = true;
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean hasFlag10()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(FLAG_10))
					return true;
			return false;
		}
		else if (hasFlag(FLAG_10))
			flag = true;
		else
			flag = false;

		return flag;
	}

	@Override
	public boolean hasFlag12()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(12))
					return true;
			return false;
		}
		else if (hasFlag(12))
			flag = true;
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean hasFlag20()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(20))
					return true;
			return false;
		}
		else if (hasFlag(20))
			flag = true;
		else
			flag = false;
		
		return flag;
	}
	
	public boolean isFlag21() 
	{
		boolean flag = false;
		if (kind == 0) 
		{
			flag = hasFlag(21);
		}
		return flag;
	}

	@Override
	public boolean hasFlag17Or18()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(17) || child.hasFlag(18))
					return true;
			return false;
		}
		else if (hasFlag(17) || hasFlag(18))
			flag = true;
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean hasFlag13()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(13))
					return true;
			return false;
		}
		else if (hasFlag(13))
			flag = true;
		else
			flag = false;
		
		return flag;
	}
		
	@Override
	public boolean hasType2Records()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.getType2Records() != null)
					return true;
			return false;
		}
		else if (getType2Records() != null)
			flag = true;
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean hasFlag11()
	{
		boolean flag;
		
		if (hasFlag(FLAG_11))
			return true;
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean hasFlag14()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(14))
					return true;
			return false;
		}
		else if (hasFlag(14))
			flag = true;
		else
			flag = false;
		
		return flag;
	}

	@Override
	public boolean hasFlag15()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(15))
					return true;
			return false;
		}
		else if (hasFlag(15))
			flag = true;
		else
			flag = false;
		
		return flag;
	}
	
	@Override
	public boolean hasFlag16()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.hasFlag(16))
					return true;
			return false;
		}
		else if (hasFlag(16))
			flag = true;
		else
			flag = false;
		
		return flag;
	}
	
	private boolean hasFlag(int i)
	{
		boolean flag;
		
		if (flagBits == (flagBits | 1 << i))
			flag = true;
		else
			flag = false;
	
		return flag;
	}
	
	@Override
	public void setFlag(int i, boolean flag)
	{
		if (flag)
			flagBits |= (1 << i);
		else
			flagBits &= ~(1 << i);
	}

	private long[] appendLong(long[] list)
	{
		long[] ret;
		
		if (list == null)
		{
			ret = new long[1];
			return ret;
		}
		
		ret = new long[list.length + 1];
		System.arraycopy(list, 0, ret, 0, list.length);
		
		return ret;
	}
	
	private int[][] concatRecords(int[][] a, int[][] b)
	{
		int[][] ret;
		
		if (a == null)
			return b;
		if (b == null)
			return a;
		
		ret = new int[a.length + b.length][];
		System.arraycopy(a, 0, ret, 0, a.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		
		return ret;
	}
	
	// Drops the section whose header (a short record) has the given type.
	private int[][] filterRecords(int[][] list, int type)
	{
		if (list == null)
			return null;
		
		int[][] ret = new int[0][0];
		ArrayList result = new ArrayList();
		boolean flag;
		int max = list.length;
		
		flag = false;	
		for (int i = 0; i < max; i++)
		{
			if (list[i].length < 7 && list[i][0] == type)
				flag = true;
			else if (list[i].length < 7)
				flag = false;
			if (flag)
				continue;
			result.add(list[i]);
		}

		ret = (int[][])result.toArray(ret);
		
		return ret;
	}

	@Override
	public TextRun[] buildTextRuns(DocumentModel h1, int[][] list)
	{
		if (list == null || list.length == 0)
			return null;
		
		int len = list.length;
		TextRun[] ret = new TextRun[len];
		DoorData aqDoorData = h1.getStartDoors();
		Document2 z1Document2 = this.getDataBinder();
		for (int i = 0; i < len; i++)
		{
			int[] order = null;
			ret[i] = (TextRun)this.resolve(list[i][2], list[i][0], list[i][3], list[i][4]);
			if (ret[i] instanceof TextLeaf)
			{
				int pos = h1.getAttrStyle().findAttr(ret[i].getStyles(), 16042);
				if (pos >= 0)
				{
					Object tem = dataBinder.getAttrTable().getObject(536870967, pos);
					if (tem instanceof int[])
						order = (int[])tem;
				}
			}
			int family = z1Document2.getFamily(list[i][2]);
			ret[i] = (TextRun)DoorsCopier.copy(ret[i], family, -1, aqDoorData, -1, 536870912);
			
			if (order != null)
			{
				family = h1.getRegistry().register(order, 536870967);
				SprmUtil.setAttribute(ret[i].getStyles(), 16042, family);
			}

			if (ret[i] != null && ret[i].getLinkState(h1) == 0)
			{
				ShapeNode shape = TableHelper.findTableContaining(h1, ret[i]);
				if (shape != null)
				{
					if (shape.getContainer() == null)
						shape.setContainer(h1, ret[i]);
				}
			}
		}

		return ret;
	}
	
	@Override
	public int[][] getMergedRecords()
	{
		Object obj;
		ArrayList list0;
		int[][] list1;
		
		if (kind != 111)
			return null;
		
		list0 = new ArrayList();
		list1 = filterRecords(styleRecords, FLAG_3);
		for (int i = 0; list1 != null && i < list1.length; i++)
			if (list1[i].length == 7)
				list0.add(list1[i]);
		if (primaryRecords == null && itemCount() == 0)
		{
			list1 = new int[list0.size()][];
			list0.toArray(list1);
			return list1;
		}

		list1 = null;
		int max = dataItems.size();
		for (int i = 0; i < max; i++)
		{
			obj = dataItems.get(i);
			if (obj instanceof int[][])
				list1 = concatRecords(list1, (int[][])obj);
		}

		if (list1 == null)
			return null;
		
		int[][] ret = new int[list1.length + list0.size()][];
		System.arraycopy(list1, 0, ret, 0, list1.length);
		if (list0.size() != 0)
		{
			int[][] list2 = new int[list0.size()][];
			list0.toArray(list2);
			System.arraycopy(list2, 0, ret, list1.length, list2.length);
		}
		
		return ret;
	}
	
	@Override
	public ObjectNode[] getAllChildNodes()
	{
		ObjectNode[] ret;
		ObjectNode child;
		int len;
		int i;
		
		if (kind != 0)
			return null;
		
		len = 0;
		for (child = firstChild; child != null; child = child.getNext())
			if (child.childNodes != null)
				len += child.childNodes.length;
		
		ret = new ObjectNode[len];
		i = 0;
		for (child = firstChild; child != null; child = child.getNext())
			if (child.childNodes != null)
			{
				System.arraycopy(child.childNodes, 0, ret, i, child.childNodes.length);
				i += child.childNodes.length;
			}
		
		return ret;
	}

	// Returns the records following the header {type} up to the next header.
	private int[][] sliceRecords(int[][] list, int type)
	{
		int[][] ret;
		int start;
		int n;
		int count;
		int i;
		int j;
		
		if (list == null)
			return null;
		
		start = 0;
		n = -1;
		for (int index = 0; index < list.length; index++)
			if (list[index].length == 1 && list[index][0] == type)
				n = index;
			else if (n >= 0
				&& (list[index].length == 1
				|| index == list.length - 1
				|| list[index].length == 2))
			{
				start = index;
				break;
			}
			
		count = start - n - (start == list.length - 1 ? 0 : 1);
		if (count <= 0)
			return null;
		
		ret = new int[count][];
		i = 0;
		j = n + 1;
		while (i < ret.length)
		{
			ret[i] = list[j];
			i++;
			j++;
		}

		return ret;
	}

	// Appends a header {type} followed by the given records.
	private int[][] insertRecords(int[][] list, int[][] line, int type)
	{
		int start;
		int[][] ret;
		int i;

		setStyleBit(true, type);
		
		if (line == null || line.length == 0)
			return list;
		
		start = list == null ? 0 : list.length;
		ret = new int[start + 1 + line.length][];
		
		i = 0;
		while (list != null && i < list.length)
		{
			ret[i] = list[i];
			i++;
		}
		ret[i++] = new int[] {type};
	
		while (i < ret.length)
		{
			ret[i] = line[i - 1 - start];
			i++;
		}
		
		return ret;
	}
	
	public static int[][] buildRecords(ArrayList list, int i1, int i2)
	{
		int[][] ret;
		int i;
		int j;
		int k;
		
		if (list.size() < 1)
			return null;
		
		ret = new int[list.size() / 3][7];
		i = 0;
		for (j = 0; j < ret.length; j++)
			for (k = 0; k < ret[j].length; k++)
				switch (k)
				{
				case 0:
					ret[j][k] = i2;
					break;
				case 1:
				case 3:
				case 4:
					if (i < list.size())
						ret[j][k] = ((Integer)list.get(i++)).intValue();
					else
						ret[j][k] = -1;
					break;
				case 2:
					ret[j][k] = i1;
					break;
				default:
					ret[j][k] = -1;
					break;	
				}

		return ret;
	}

	@Override
	public ArrayList getListC()
	{
		if (listC == null)
			listC = new ArrayList();
		return listC;
	}
	
	@Override
	public void setListC(ArrayList list)
	{
		listC = list;
	}

	@Override
	public ArrayList getListH()
	{
		if (listH == null)
			listH = new ArrayList();
		return listH;
	}
	
	@Override
	public void setListH(ArrayList list)
	{
		listH = list;
	}
	
	public ArrayList getListI()
	{
		if (listI == null)
			listI = new ArrayList();
		return listI;
	}
	
	public void setListI(ArrayList list)
	{
		listI = list;
	}

	@Override
	public ArrayList getListD()
	{
		if (listD == null)
			listD = new ArrayList();
		return listD;
	}
	
	@Override
	public void setListD(ArrayList list)
	{
		listD = list;
	}
	
	@Override
	public ArrayList getListE()
	{
		if (listE == null)
			listE = new ArrayList();
		return listE;
	}
	
	@Override
	public void setListE(ArrayList list)
	{
		listE = list;
	}

	@Override
	public ArrayList getListF()
	{
		if (listF == null)
			listF = new ArrayList();
		return listF;
	}
	
	@Override
	public void setListF(ArrayList list)
	{
		listF = list;
	}
	
	@Override
	public ArrayList getListG()
	{
		if (listG == null)
			listG = new ArrayList();
		return listG;
	}
	
	@Override
	public void setListG(ArrayList list)
	{
		listG = list;
	}

	@Override
	public int getMaxLength()
	{
		return maxLength;
	}

	@Override
	public void setMaxLength(int i)
	{
		maxLength = i;
	}

	@Override
	public ArrayList getTailList1()
	{
		if (tailList1 == null)
			tailList1 = new ArrayList();
		return tailList1;
	}
	
	@Override
	public void setTailList1(ArrayList list)
	{
		tailList1 = list;
	}
	
	@Override
	public ArrayList getTailList2()
	{
		if (tailList2 == null)
			tailList2 = new ArrayList();
		return tailList2;
	}
	
	@Override
	public void setTailList2(ArrayList list)
	{
		tailList2 = list;
	}

	@Override
	public void setCollectedList(ArrayList list)
	{
		collectedList = list;
	}

	@Override
	public ArrayList getCollectedList()
	{
		if (kind == 0)
		{
			ArrayList list = new ArrayList();
			ObjectNode child = firstChild;
			
			while (child != null)
			{
				if (child.kind == 111 && child.collectedList != null)
					list.addAll(child.collectedList);
				child = child.getNext();
			}
			
			return list;
		}
		
		return collectedList;
	}
	
	@Override
	public int getStartPos()
	{
		return startPos;
	}
	
	@Override
	public int getEndPos()
	{
		return endPos;
	}

	@Override
	public String getText()
	{
		return text;
	}
	
	@Override
	public void setText(String arg)
	{
		text = arg;
	}
	
	@Override
	public ObjectNode[] getExtraNodes()
	{
		return extraNodes;
	}
	
	@Override
	public void setExtraNodes(ViewFilter[] list)
	{
		for (int i = 0; list != null && i < list.length; i++)
			((ObjectNode)list[i]).setParent(this);
		extraNodes = (ObjectNode[])list;
	}
	
	@Override
	public ObjectNode[] getChildNodes()
	{
		return childNodes;
	}
	
	@Override
	public void setChildNodes(Handler2[] list)
	{
		if (list != null && list.length > 0)
			childNodes = new ObjectNode[list.length];
		for (int i = 0; list != null && i < list.length; i++)
		{
			((ObjectNode)list[i]).setParent(this);
			childNodes[i] = (ObjectNode)list[i];
		}
	}

	protected boolean isFlag6()
	{
		return hasFlag(FLAG_6);
	}
	
	protected void setFlag6(boolean flag)
	{
		setFlag(FLAG_6, flag);
	}
	
	@Override
	public void setTypeMinus17Records(int[][] list)
	{
		styleRecords = insertRecords(styleRecords, list, -17);
	}
	
	@Override
	public int[][] getTypeMinus17Records()
	{
		return sliceRecords(styleRecords, -17);
	}
	
	boolean getDirtyFlag()
	{
		return dirtyFlag;
	}
	
	void setDirtyFlag(boolean flag)
	{
		dirtyFlag = flag;
	}

	@Override
	public String[] getNamesE()
	{
		return namesE;
	}
	
	@Override
	public String[] getNamesF()
	{
		return namesF;
	}

	@Override
	public void setNamesE(String[] list)
	{
		namesE = list;
	}
	
	@Override
	public void setNamesF(String[] list)
	{
		namesF = list;
	}

	@Override
	public void setStyleBit(boolean flag, int index)
	{
		if (index < 0)
			return;
		if (flag)
			styleBits |= (1 << index);
		else
			styleBits &= ~(1 << index);
	}
	
	@Override
	public boolean hasStyleBit(int index)
	{
		if (styleBits == (styleBits | 1 << index))
			return true;
		else
			return false;
	}

	@Override
	public int getIndex()
	{
		return index;
	}

	@Override
	public void setIndex(int arg)
	{
		index = arg;
	}

	@Override
	public int getIdentityHash()
	{
		return identityHash;
	}

	@Override
	public boolean getStateFlag()
	{
		return stateFlag;
	}
	
	protected void setStateFlag(boolean value)
	{
		stateFlag = value;
	}
	
	@Override
	public int[] getAttrIndexes()
	{
		return attrIndexes;
	}

	@Override
	public void setAttrIndexes(int[] list)
	{
		attrIndexes = list;
	}

	@Override
	public boolean isFirstFlag()
	{
		return paragraphFlags == null ? false : paragraphFlags.first;
	}
	
	@Override
	public void setFirstFlag(boolean arg)
	{
		if (paragraphFlags == null)
			paragraphFlags = new FlagState();
		paragraphFlags.first = arg;
	}
	
	@Override
	public ArrayList getFlagList()
	{
		return paragraphFlags == null ? null : paragraphFlags.items;
	}
	
	@Override
	public void setFlagList(ArrayList list)
	{
		if (paragraphFlags == null)
			paragraphFlags = new FlagState();
		paragraphFlags.items = list;
	}
	
	@Override
	public boolean isThirdFlag()
	{
		return paragraphFlags == null ? false : paragraphFlags.third;
	}
	
	@Override
	public void setThirdFlag(boolean flag)
	{
		if (paragraphFlags == null)
			paragraphFlags = new FlagState();
		paragraphFlags.third = flag;
	}
	
	@Override
	public boolean isSecondFlag()
	{
		return paragraphFlags == null ? false : paragraphFlags.second;
	}
	
	@Override
	public void setSecondFlag(boolean flag)
	{
		if (paragraphFlags == null)
			paragraphFlags = new FlagState();
		paragraphFlags.second = flag;
	}
	
	@Override
	public boolean isFourthFlag()
	{
		return paragraphFlags == null ? false : paragraphFlags.fourth;
	}
	
	@Override
	public void setFourthFlag(boolean flag)
	{
		if (paragraphFlags == null)
			paragraphFlags = new FlagState();
		paragraphFlags.fourth = flag;
	}
	
	@Override
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	@Override
	public void setReadOnly(boolean item)
	{
		readOnly = item;
	}
	
	public float getFloatValue() {
		return floatValue;
	}

	public void setFloatValue(float floatValue) {
		this.floatValue = floatValue;
	}

	@Override
	public long[] getRangeArray()
	{
		return rangeArray;
	}
	
	@Override
	public void setRangeArray(long[] list)
	{
		rangeArray = list;
	}
	
	@Override
	public int[] getIndexArray()
	{
		return indexArray;
	}
	
	@Override
	public void setIndexArray(int[] list)
	{
		indexArray = list;
	}

	@Override
	public void adjustAfterOpen(DoorData pane, int x, int y)
	{
	}

	@Override
	public void adjustAfterSave(DoorData pane, int x, int y)
	{
	}

	@Override
	public void adjustBeforeSave(DoorData pane, int x, int y)
	{
	}

	@Override
	public long getCountOf(int property, int x, int y, int totalRows, long arg)
	{
		return 0;
	}

	@Override
	public void apply(DoorData pane, int row, int column)
	{
	}

	@Override
	public Object clone()
	{
		return null;
	}

	@Override
	public DoorsObject clone(DoorData pane, int numbers, DoorData arg2, int arg3, int arg4)
	{
		return null;
	}

	@Override
	public byte[] getBytes(DoorData pane, int x)
	{
		return null;
	}

	@Override
	public long getSentinel()
	{
		return -10000;
	}

	@Override
	public long getLongValue(int index)
	{
		return 0;
	}

	@Override
	public int getDoorsObjectType()
	{
		return 17;
	}

	@Override
	public int getInternalType()
	{
		return 17;
	}

	@Override
	public void blend(DoorData pane, int x, DoorData ar2, int y, int arg3, int arg4)
	{
	}

	@Override
	public void attachTo(DoorData pane, int index, Document2 z1, int typeIndex)
	{
	}
	
	@Override
	public void setTimestamp(long arg1)
	{}

	@Override
	public long writeSegment(RecordStream as, long length, DoorData pane, int x, int y) throws IOException
	{
		long jdkVersion;
		
		jdkVersion = pane.getBinder().getSettings().getVersion();
		if (jdkVersion <= 4096 || (jdkVersion & 0xff) < 5)
			return readOld(as, pane);
			
		primaryRecords = (int[][])readArray2(as);
		styleRecords = (int[][])readArray2(as);
		kind = as.readShort();
		identityHash = as.readInt();
		dataItems = readArrayList(as);
		startOffsets = (long[])readArray(as);
		endOffsets = (long[])readArray(as);
		layoutMode = as.readInt();
		listC = readArrayList(as);
		listD = readArrayList(as);
		listE = readArrayList(as);
		listF = readArrayList(as);
		listG = readArrayList(as);
		listH = readArrayList(as);
		listK = readArrayList(as);
		listL = readArrayList(as);
		index = as.readInt();	
		startPos = as.readInt();
		endPos = as.readInt();
		text = as.readString();
		styleBytes = readBytes(as);
		unpackStyleBits();
		flagT = as.readBoolean();
		this.y = as.readInt();
		this.x = as.readInt();
		this.z = as.readInt();
		this.w = as.readInt();
		aux1 = (int[])readArray(as);
		aux2 = (int[])readArray(as);
		readOnly = as.readBoolean();
		timeList = (long[])readArray(as);
		lengthA = as.readLong();
		lengthB = as.readLong();
		rangeArray = (long[])readArray(as);
		indexArray = (int[])readArray(as);
		timeArray = (long[])readArray(as);
		as.readInt();
		namesE = (String[])readArray(as);
		namesF = (String[])readArray(as);
		longPairs = (long[][])readArray2(as);
		intsH = (int[])readArray(as);
		collectedList = readArrayList(as);
		docCount = as.readInt();
		dirtyFlag = as.readBoolean();
		timeStamp = as.readLong();
		stateFlag = as.readBoolean();
		rangeStart = as.readInt();
		extraCount = as.readInt();
		flagBits = as.readInt();
		styleBits = as.readInt();
		paragraphFlags = readFlags(as);
		propTable = readTable(as);
		attrTable = readTable(as);
		dataIds = (int[])readArray(as);
		baseList = readArrayList(as);
		jointList = readArrayList(as);
		listKind = as.readInt();
		countAdjust = as.readInt();
		keepFlag = as.readBoolean();
		ignoreList = readArrayList(as);
		mapTable = readMap(as);
		if (jdkVersion >= 8201)
			flavorMap = readMap(as);
		
		int n = as.readInt();
		if (n > 0)
		{
			longPairsB = new long[initialCapacity(n)][];
			for (int i = 0; i < n; i++)
			{
				longPairsB = (long[][])ensureCapacity(longPairsB, i, n);
				longPairsB[i] = (long[])readArray(as);
			}
		}
		pairFlag = as.readBoolean();
		if (jdkVersion >= 8201)
			extraFlag = as.readBoolean();
		listU = readArrayList(as);
		listV = readArrayList(as);
		listW = readArrayList(as);
		floatValue = as.readFloat();
		intsI = (int[])readArray(as);
		longTable = (long[][])readArray2(as);
		maxLength = as.readInt();
		limit = as.readInt();
		tailList1 = readArrayList(as);
		tailList2 = readArrayList(as);
		
		return 0;
	}

	public long readOld(RecordStream as, DoorData pane) throws IOException
	{
		long jdkVersion;
		
		styleRecords = readRecords(as);
		kind = as.readShort();
		dataItems = (ArrayList)readList(as);
		startOffsets = readLongs(as);
		endOffsets = readLongs(as);
		layoutMode = as.readInt();
		listC = (ArrayList)readList(as);
		listD = (ArrayList)readList(as);
		listE = (ArrayList)readList(as);
		listF = (ArrayList)readList(as);
		listH = (ArrayList)readList(as);
		index = as.readInt();
		startPos = as.readInt();
		endPos = as.readInt();
		text = as.readString();
		styleBytes = readBytes(as);
		unpackStyleBits();
		jdkVersion = pane.getBinder().getSettings().getVersion();
		if ((jdkVersion & 0xff) >= 3 && jdkVersion > 4096)
		{
			int n = as.readInt();
			if (n > 0)
			{
				longPairsB = new long[initialCapacity(n)][];
				for (int i = 0; i < n; i++)
				{
					longPairsB = (long[][])ensureCapacity(longPairsB, i, n);
					longPairsB[i] = (long[])readLongs(as);
				}
			}
			pairFlag = as.readBoolean();
		}

		return 0;
	}
	
	@Override
	public long writeSegmentHeader(RecordStream as, DoorData pane, int x, int y) throws IOException
	{
		writeArray2(as, primaryRecords);
		writeArray2(as, styleRecords);
		as.writeEnd(kind);
		as.writeInt(identityHash);
		writeList(as, dataItems);
		writeArray(as, startOffsets);
		writeArray(as, endOffsets);
		as.writeInt(layoutMode);
		writeList(as, listC);
		writeList(as, listD);
		writeList(as, listE);
		writeList(as, listF);
		writeList(as, listG);
		writeList(as, listH);
		writeList(as, listK);
		writeList(as, listL);
		as.writeInt(index);
		as.writeInt(startPos);
		as.writeInt(endPos);
		as.writeString(text);
		packStyleBits();
		writeBytes(as, styleBytes);
		as.writeBoolean(flagT);
		as.writeInt(this.y);
		as.writeInt(this.x);
		as.writeInt(this.z);
		as.writeInt(this.w);
		writeArray(as, aux1);
		writeArray(as, aux2);
		as.writeBoolean(readOnly);
		writeArray(as, timeList);
		as.writeLong(lengthA);
		as.writeLong(lengthB);
		writeArray(as, rangeArray);
		writeArray(as, indexArray);
		writeArray(as, timeArray);
		as.writeInt(-1);
		writeArray(as, namesE);
		writeArray(as, namesF);
		writeArray2(as, longPairs);
		writeArray(as, intsH);
		
		writeList(as, collectedList);
		as.writeInt(docCount);
		as.writeBoolean(dirtyFlag);
		as.writeLong(timeStamp);
		as.writeBoolean(stateFlag);
		as.writeInt(rangeStart);
		as.writeInt(extraCount);
		as.writeInt(flagBits);
		as.writeInt(styleBits);
		writeFlags(as, paragraphFlags);
		writeTable(as, propTable);
		writeTable(as, attrTable);
		writeArray(as, dataIds);
		writeList(as, baseList);
		writeList(as, jointList);
		as.writeInt(listKind);
		as.writeInt(countAdjust);
		as.writeBoolean(keepFlag);
		writeList(as, ignoreList);
		writeMap(as, mapTable);
		writeMap(as, flavorMap);
		if (longPairsB != null)
		{
			as.writeInt(longPairsB.length);
			for (int i = 0; i < longPairsB.length; i++)
				writeArray(as, longPairsB[i]);
		}
		else
			as.writeInt(0);
		as.writeBoolean(pairFlag);
		as.writeBoolean(extraFlag);
		writeList(as, listU);
		writeList(as, listV);
		writeList(as, listW);
		as.writeFloat(floatValue);
		writeArray(as, intsI);
		writeArray2(as, longTable);
		as.writeInt(maxLength);
		as.writeInt(limit);
		writeList(as, tailList1);
		writeList(as, tailList2);
		
		return 0;
	}
	
	private void packStyleBits()
	{
		styleBytes = new byte[4];
		styleBytes[0] = (byte)(styleBits >> 24);
		styleBytes[1] = (byte)(styleBits >> 16);
		styleBytes[2] = (byte)(styleBits >> 8);
		styleBytes[3] = (byte)styleBits;
	}
	
	// Start size for arrays read from a stream; they grow as the data arrives.
	private static int initialCapacity(int n) throws IOException
	{
		if (n < 0)
			throw new IOException("Invalid array length: " + n);
		return Math.min(n, INITIAL_CAPACITY);
	}
	
	// Returns an array that can hold index, growing it up to n elements.
	private static Object ensureCapacity(Object data, int index, int n)
	{
		int len = Array.getLength(data);
		if (index < len)
			return data;
		Object ret = Array.newInstance(data.getClass().getComponentType(), Math.min(n, Math.max(len * 2, 1)));
		System.arraycopy(data, 0, ret, 0, len);
		return ret;
	}
	
	private void unpackStyleBits()
	{
		if (styleBytes == null)
			return;
		
		styleBits = (styleBytes[0] << 24)
			| ((styleBytes[1] & 0xff) << 16)
			| ((styleBytes[2] & 0xff) << 8)
			| (styleBytes[3] & 0xff);
	}

	// 写对象。
	private void writeTable(RecordStream os, Hashtable cT) throws IOException
	{
		Enumeration enu;
		Object key;
		Object t;
		
		if (cT == null)
		{
			os.writeInt(-1);
			return;
		}
		
		os.writeInt(cT.size());
		
		for (enu = cT.keys(); enu.hasMoreElements();)
		{
			key = enu.nextElement();
			t = cT.get(key);
			
			if (key instanceof Integer)
			{
				os.writeInt(2);
				os.writeInt((Integer)key);
			}
			else if (key instanceof String)
			{
				os.writeInt(3);
				os.writeString((String)key);
			}
			else if (key instanceof Long)
			{
				os.writeInt(4);
				os.writeLong(((Long)key).longValue());
			}
			else
			{
				System.out.println("Not supported type: " + key.getClass().getName());
				Thread.dumpStack();
			}
				
			if (t instanceof Integer)
			{
				os.writeInt(2);
				os.writeInt(((Integer)t).intValue());
			}
			else if (t instanceof String)
			{
				os.writeInt(3);
				os.writeString((String)t);
			}
			else if (t instanceof Long)
			{
				os.writeInt(4);
				os.writeLong(((Long)t).longValue());
			}
			else if (t instanceof double[])
			{
				os.writeInt(11);
				writeArray(os, t);
			}
			else
			{
				System.out.println("Not supported type: " + t.getClass().getName());
				Thread.dumpStack();
			}
		}
	}
	
	// 读对象。
	private Hashtable readTable(RecordStream as) throws IOException
	{
		Hashtable ht;
		int n;
		int type;
		Object key;
		Object t;
		
		n = as.readInt();
		if (n <= 0)
			return null;
		
		ht = new Hashtable();
		key = null;
		t = null;
	
		for (int i = 0; i < n; i++)
		{
			type = as.readInt();
			if (type == 2)
				key = Integer.valueOf(as.readInt());
			else if (type == 3)
				key = as.readString();
			else if (type == 4)
				key = Long.valueOf(as.readLong());
			
			type = as.readInt();
			if (type == 2)
				t = Integer.valueOf(as.readInt());
			else if (type == 3)
				t = as.readString();
			else if (type == 4)
				t = Long.valueOf(as.readLong());
			else if (type == 11)
				t = readArray(as);
				
			ht.put(key, t);
		}

		return ht;
	}
	
	// 写对象。
	private void writeMap(RecordStream os, HashMap hm) throws IOException
	{
		Object key;
		Object t;
		
		if (hm == null)
		{
			os.writeInt(-1);
			return;
		}
		
		os.writeInt(hm.size());
		
		for (Iterator it = hm.keySet().iterator(); it.hasNext();)
		{
			key = it.next();
			t = hm.get(key);
			
			if (key instanceof int[])
			{
				os.writeInt(9);
				writeArray(os, key);
			}
			else if (key instanceof Integer)
			{
				os.writeInt(2);
				os.writeInt((Integer)key);
			}
			else if (key instanceof String)
			{
				os.writeInt(3);
				os.writeString((String)key);
			}
			else if (key instanceof Long)
			{
				os.writeInt(4);
				os.writeLong(((Long)key).longValue());
			}
			else
			{
				System.out.println("Not supported type: " + key.getClass().getName());
				Thread.dumpStack();
			}
				
			if (t instanceof Integer)
			{
				os.writeInt(2);
				os.writeInt(((Integer)t).intValue());
			}
			else if (t instanceof String)
			{
				os.writeInt(3);
				os.writeString((String)t);
			}
			else if (t instanceof Long)
			{
				os.writeInt(4);
				os.writeLong(((Long)t).longValue());
			}
			else
			{
				System.out.println("Not supported type: " + t.getClass().getName());
				Thread.dumpStack();
			}
		}
	}
	
	// 读对象。
	private HashMap readMap(RecordStream as) throws IOException
	{
		HashMap ht;
		int n;
		int type;
		Object key;
		Object t;
		
		n = as.readInt();
		if (n <= 0)
			return null;
		
		ht = new HashMap();
		key = null;
		t = null;
	
		for (int i = 0; i < n; i++)
		{
			type = as.readInt();
			if (type == 9)
				key = readArray(as);
			else if (type == 2)
				key = Integer.valueOf(as.readInt());
			else if (type == 3)
				key = as.readString();
			else if (type == 4)
				key = Long.valueOf(as.readLong());
			
			type = as.readInt();
			if (type == 2)
				t = Integer.valueOf(as.readInt());
			else if (type == 3)
				t = as.readString();
			else if (type == 4)
				t = Long.valueOf(as.readLong());
				
			ht.put(key, t);
		}

		return ht;
	}

	// 写二维数组。
	private void writeArray2(RecordStream os, Object data) throws IOException
	{
		if (data == null)
		{
			os.writeInt(-1);
			return;
		}
		
		int type;
		int xn;
		int yn;
		
		xn = -1;
		type = -1;
		
		if (data instanceof int[][])
		{
			xn = (type = 1) == 1 ? ((int[][])data).length : ((long[][])data).length;
		}
		else if (data instanceof long[][])
		{
			xn = (type = 8) == 1 ? ((int[][])data).length : ((long[][])data).length;
		}
		else
		{
			System.out.println("Not supported type: " + data.getClass().getName());
			Thread.dumpStack();
		}
		
		os.writeInt(xn);
		os.writeInt(type);

		for (int x = 0; x < xn; x++)
		{
			yn = -1;
			if (type == 1)
				yn = ((int[][])data)[x] == null ? -1 : ((int[][])data)[x].length;
			else if (type == 8)
				yn = ((long[][])data)[x] == null ? -1 : ((long[][])data)[x].length;
			os.writeInt(yn);
			
			for (int y = 0; y < yn; y++)
				if (type == 1)
					os.writeInt(((int[][])data)[x][y]);
				else if (type == 8)
					os.writeLong(((long[][])data)[x][y]);
		}
	}
	
	// 读二维数组。
	private Object readArray2(RecordStream as) throws IOException
	{
		Object data;
		int xn;
		int yn;
		
		xn = as.readInt();
		if (xn == -1)
			return null;
		
		data = null;
		int type = as.readInt();
		
		if (type == 1)
			data = new int[initialCapacity(xn)][];
		else if (type == 8)
			data = new long[initialCapacity(xn)][];
		
		for (int x = 0; x < xn; x++)
		{
			if (data != null)
				data = ensureCapacity(data, x, xn);
			yn = as.readInt();
			if (yn == -1)
				continue;
			Object obj = null;
			
			if (type == 1)
				obj = new int[initialCapacity(yn)];
			else if (type == 8)
				obj = new long[initialCapacity(yn)];
			
			for (int y = 0; y < yn; y++)
				if (type == 1)
				{
					obj = ensureCapacity(obj, y, yn);
					((int[])obj)[y] = as.readInt();
					((int[][])data)[x] = (int[])obj;
				}
				else if (type == 8)
				{
					obj = ensureCapacity(obj, y, yn);
					((long[])obj)[y] = as.readLong();
					((long[][])data)[x] = (long[])obj;
				}
		}
			
		return data;
	}
	
	// 写一维数组。
	private void writeArray(RecordStream os, Object data) throws IOException
	{
		if (data == null)
		{
			os.writeInt(-1);
			return;
		}
		
		int type;
		int n;
		
		n = -1;
		type = -1;
		
		if (data instanceof int[])
		{
			n = ((int[])data).length;
			type = 2;
		}
		else if (data instanceof long[])
		{
			n = ((long[])data).length;
			type = 4;
		}
		else if (data instanceof short[])
		{
			n = ((short[])data).length;
			type = 7;
		}
		else if (data instanceof String[])
		{
			n = ((String[])data).length;
			type = 3;
		}
		else if (data instanceof double[])
		{
			n = ((double[])data).length;
			type = 11;
		}
			
		os.writeInt(n);
		os.writeInt(type);

		for (int i = 0; i < n; i ++)
			switch (type)
			{
			case 2:
				os.writeInt(((int[])data)[i]);
				break;
			case 4:
				os.writeLong(((long[])data)[i]);
				break;
			case 7:
				os.writeEnd(((short[])data)[i]);
				break;
			case 3:
				os.writeString(((String[])data)[i]);
				break;
			case 11:
				os.writeDouble(((double[])data)[i]);
				break;
			}
	}
	
	// 读一维数组。
	private Object readArray(RecordStream as) throws IOException
	{
		Object data;
		int n;
		
		n = as.readInt();
		if (n == -1)
			return null;
		
		data = null;
		int type = as.readInt();
		
		switch (type)
		{
		case 2:
			data = new int[initialCapacity(n)];
			break;
		case 4:
			data = new long[initialCapacity(n)];
			break;
		case 7:
			data = new short[initialCapacity(n)];
			break;
		case 3:
			data = new String[initialCapacity(n)];
			break;
		case 11:
			data = new double[initialCapacity(n)];
			break;
		}
		
		for (int i = 0; i < n; i ++)
		{
			if (data != null)
				data = ensureCapacity(data, i, n);
			switch (type)
			{
			case 2:
				((int[])data)[i] = as.readInt();
				break;
			case 4:
				((long[])data)[i] = as.readLong();
				break;
			case 7:
				((short[])data)[i] = as.readShort();
				break;
			case 3:
				((String[])data)[i] = as.readString();
				break;
			case 11:
				((double[])data)[i] = as.readDouble();
				break;
			}
		}
			
		return data;
	}
		
	private void writeFlags(RecordStream os, FlagState ps) throws IOException
	{
		int type;
		
		type = ps == null ? -1 : 0;
		os.writeInt(type);
		if (type == -1)
			return;
		os.writeBoolean(ps.first);
		os.writeBoolean(ps.second);
		os.writeBoolean(ps.third);
		os.writeBoolean(ps.fourth);
		
		writeList(os, ps.items);
	}
	
	private FlagState readFlags(RecordStream as) throws IOException
	{
		FlagState ps;
		
		if (as.readInt() == -1)
			return null;
		
		ps = new FlagState();
		ps.first = as.readBoolean();
		ps.second = as.readBoolean();
		ps.third = as.readBoolean();
		ps.fourth = as.readBoolean();
		
		ps.items = readArrayList(as);
		
		return ps;
	}
	
	private void writeLongs(RecordStream os, long[] data) throws IOException
	{
		int n;
		
		if (data == null)
		{
			os.writeInt(-1);
			return;
		}
		
		n = data.length;
		os.writeInt(n);

		for (int i = 0; i < n; i++)
			os.writeLong(data[i]);
	}
	
	private long[] readLongs(RecordStream as) throws IOException
	{
		long[] data;
		int n;
		
		n = as.readInt();
		if (n == -1)
			return null;
		
		data = new long[initialCapacity(n)];

		for (int i = 0; i < n; i++)
		{
			data = (long[])ensureCapacity(data, i, n);
			data[i] = as.readLong();
		}
			
		return data;
	}

	private void writeRecords(RecordStream os, int[][] list) throws IOException
	{
		int n;

		if (list == null)
		{
			os.writeInt(-1);
			return;
		}
		
		n = list.length;
		os.writeInt(n);
		
		for (int i = 0; i < n; i ++)
		{
			if (list[i] != null)
			{
				int j;
				int len = list[i].length;
				os.writeInt(len);
					
				for (j = 0; j < len; j++)
					os.writeInt(list[i][j]);
			}
			else
				os.writeInt(-1);
		}
	}
	
	private int[][] readRecords(RecordStream as) throws IOException
	{
		int[][] list;
		int n;
		
		n = as.readInt();
		if (n == -1)
			return null;
		
		list = new int[initialCapacity(n)][];
		for (int i = 0; i < n; i ++)
		{
			list = (int[][])ensureCapacity(list, i, n);
			int len = as.readInt();
			if (len != -1)
			{
				int[] line = new int[initialCapacity(len)];
				for (int j = 0; j < len; j++)
				{
					line = (int[])ensureCapacity(line, j, len);
					line[j] = as.readInt();
				}
					
				list[i] = line;
			}
		}
			
		return list;
	}
	
	private Object readList(RecordStream as) throws IOException
	{
		ArrayList list;
		int n;
		int type;
		int i;
		
		n = as.readInt();
		if (n == -1)
			return null;
	
		list = new ArrayList();
		type = as.readInt();
		
		for (i = 0; i < n; i++)
			switch (type)
			{
			case 1:
				list.add(readRecords(as));
				break;
			case 2:
				list.add(Integer.valueOf(as.readInt()));
				break;
			case 3:
				list.add(as.readString());
				break;
			}
			
		return list;
	}
	
	private void writeList(RecordStream os, ArrayList list) throws IOException
	{
		int n;
		int i;
		Object o;
		
		if (list == null)
		{
			os.writeInt(-1);
			return;
		}
		
		n = list.size();
		os.writeInt(n);
				
		for (i = 0; i < n; i++)
		{
			o = list.get(i);
			if (o instanceof int[][])
			{
				os.writeInt(1);
				writeArray2(os, o);
				continue;
			}
			else if (o instanceof int[])
			{
				os.writeInt(9);
				writeArray(os, o);
				continue;
			}
			else if (o instanceof long[])
			{
				os.writeInt(10);
				writeArray(os, o);
				continue;
			}
			else if (o instanceof Integer)
			{
				os.writeInt(2);
				os.writeInt(((Integer)o).intValue());
			}
			else if (o instanceof String)
			{
				os.writeInt(3);
				os.writeString((String)o);
			}
			else if (o instanceof Long)
			{
				os.writeInt(4);
				os.writeLong(((Long)o).longValue());
			}
			else if (o instanceof TextLeaf)
			{
				os.writeInt(5);
				os.writeInt(((TextLeaf)o).getAttrIndex());
				os.writeString(((TextLeaf)o).getString());
				writeArray(os, ((TextLeaf)o).getStyles());
			}
			else if (o == null)
			{
				os.writeInt(-1);
			}
			else
			{
				os.writeInt(-1);
				System.out.println("Not supported type: " + o.getClass().getName());
			}
		}
	}

	private ArrayList readArrayList(RecordStream as) throws IOException
	{
		ArrayList list;
		int n;
		int i;
		
		n = as.readInt();
		if (n == -1)
			return null;
	
		list = new ArrayList();
		
		for (i = 0; i < n; i++)
			switch (as.readInt())
			{
			case -1:
				list.add(null);
				break;
			case 2:
				list.add(Integer.valueOf(as.readInt()));
				break;
			case 1:
				list.add(readArray2(as));
				break;
			case 3:
				list.add(as.readString());
				break;
			case 4:
				list.add(Long.valueOf(as.readLong()));
				break;
			case 5:
				TextLeaf leaf = new TextLeaf();
				int length = as.readInt();
				leaf.setText(as.readString().toCharArray());
				leaf.setStyles((short[])readArray(as));
				// The attribute index is applied later by flushPending().
				if (pendingAttrs == null)
					pendingAttrs = new Vector();
				pendingAttrs.add(leaf);
				pendingAttrs.add(length);
				list.add(leaf);
				break;
			case 9:
				list.add(readArray(as));
				break;
			case 10:
				list.add(readArray(as));
				break;
			}
			
		return list;
	}
	
	private void writeBytes(RecordStream os, byte[] data) throws IOException
	{
		int n;
		
		if (data == null)
		{
			os.writeInt(-1);
			return;
		}
		
		n = data.length;
		os.writeInt(n);
		os.writeBytes(data, 0, n);
	}
	
	private byte[] readBytes(RecordStream as) throws IOException
	{
		byte[] data;
		int n;
		
		n = as.readInt();
		if (n == -1)
			return null;
			
		data = new byte[initialCapacity(n)];
		for (int off = 0; off < n; )
		{
			data = (byte[])ensureCapacity(data, off, n);
			int len = data.length - off;
			if (as.readBytes(data, off, len) != len)
			{
				ErrorLog.error("Read data error in emo.wp.model.WPClipItemInfo.readCompatibleData()");
				return null;
			}
			off += len;
		}
		
		return data;
	}

	@Override
	public long[] getTimeList()
	{
		return timeList;
	}
	
	@Override
	public void copyTimeList(long[] list)
	{
		timeList = new long[list.length];
		System.arraycopy(list, 0, timeList, 0, list.length);
	}
	
	@Override
	public boolean getFlagT()
	{
		return flagT;
	}
	
	@Override
	public void setFlagT(boolean arg)
	{
		ObjectNode child;
		ObjectNode[] list;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
			{
				child.flagT = arg;
				list = child.childNodes;
				for (int i = 0; list != null && i < list.length; i++)
					list[i].flagT = arg;
			}
			
			return;
		}
		
		flagT = arg;
		
		list = childNodes;
		for (int i = 0; list != null && i < list.length; i++)
			list[i].flagT = arg;
	}

	@Override
	public long getTimeStamp()
	{
		return timeStamp;
	}
	
	@Override
	public void setTimeStamp(long t)
	{
		timeStamp = t;
	}

	protected void setCountAdjust(int value)
	{
		countAdjust = value;
	}
	
	public void setFinalFlag(boolean flag)
	{
		finalFlag = flag;
	}
	
	public boolean isFinalFlag()
	{
		return finalFlag;
	}
	
	@Override
	public void setTimeOffset(long t)
	{
		timeOffset = t;
	}

	@Override
	public long getTimeOffset()
	{
		return timeOffset;
	}
	
	public void setTimeDelta(long offset)
	{
		timeDelta = offset;
	}
	
	public long getTimeDelta()
	{
		return timeDelta;
	}

	@Override
	public int getRangeStart()
	{
		return rangeStart;
	}

	@Override
	public int getExtraCount()
	{
		return extraCount;
	}
	
	@Override
	public int getLimit()
	{		
		if (limit < 0)
			return -1;
		else
			return limit;
	}
	
	@Override
	public void setRange(int rangeStart, int len)
	{
		ObjectNode child;

		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.kind == 111)
					child.setRange(rangeStart, len);
				
		}
		this.rangeStart = rangeStart;
		this.extraCount = len;
	}
	
	@Override
	public void setLimit(int value)
	{
		limit = value;
	}
	
	public static void collectLinks(DocumentModel h1, DoorData aq1, ShapeNode atc1, DoorData aq2, ShapeNode atc2, ArrayList textList, HashMap noneTextList, CharStyle cS)
	{
		ObjectNode.collectLinksWithOffsets(h1, aq1, atc1, aq2, atc2, textList, noneTextList, cS, 0, 0);
	}
	
	public static void collectLinksWithOffsets(DocumentModel h1, DoorData aq1, ShapeNode atc1, DoorData aq2, ShapeNode atc2, ArrayList textList, HashMap noneTextList, CharStyle cS, int startRowOff, int endRowOff)
	{
		if (atc1 == null || atc2 == null)
			return;

		TableAttrStyle tas;
		tas = (TableAttrStyle)h1.getAttrStyle();
		
		int startRow = atc1.getFirstRow() + startRowOff;
		int endRow = atc1.getLastRow() - endRowOff;
		int startCol = atc1.getFirstCol();
		int endCol = atc1.getLastCol();
		int i1 = atc1.getSheetIndex();
		int i2 = atc2.getSheetIndex();
		DoorData aq1Cp = aq1.getBinder().getLinkedDoors(aq1, i1);
		DoorData aq1Text = aq1.getBinder().getObject(i1 + 100000);
		DoorData aq2Cp = aq2.getBinder().getObject(i2);
		DoorData aq2Text = aq2.getBinder().getObject(i2 + 100000);
		for (int i = startRow; i <= endRow; i++)
		{
			for (int j = startCol; j <= endCol; j++)
			{
				Object objText1 = TableHelper.getCellObject((SheetModel2)aq1Cp, i, j);
				Object objText2 = TableHelper.getCellObject((SheetModel2)aq2Cp,  i - startRowOff, j);
				
				if (objText1 == null || !(objText1 instanceof RowSpanElement) || objText2 == null)
					continue;

				RowSpanElement it1 = (RowSpanElement)objText1;
				RowSpanElement it2 = (RowSpanElement)objText2;
				
				int frag1 = it1.getStartRow(null);
				int end1 = it1.getEndRow(null);
				int frag2 = it2.getStartRow(null);
				
				for (int frag = frag1; frag < end1; frag++)
				{
					FtRangeAttr ft1 = (FtRangeAttr)FragmentAccess.getFragment(aq1Text, frag, 0);
					FtRangeAttr ft2 = (FtRangeAttr)FragmentAccess.getFragment(aq2Text, frag2, 0);
					int order1 = ShortPairTable.lookup(ft1.getStyles(), 16048);
					int order2 = ShortPairTable.lookup(ft2.getStyles(), 16048);
					
					ShapeNode tc1 = (ShapeNode)aq1.getValue(89, order1);
					ShapeNode tc2 = (ShapeNode)aq2.getValue(89, order2);
					
					if (tc1 == null)
					{
						int id = tas.getListId(ft1);
						byte type = tas.getListType(ft1);
						if (ListChecker.isNumbered(h1, id, type) && !tas.isListHidden(ft1) && !ListNumbering.isExcluded(h1.getEditType()))
						{
							Object obj = ListNumbering.getListText(h1, id, type, tas.getListLevel(ft1, type), true, tas.getNumberStart(ft1, type));
							if (obj instanceof String)
								noneTextList.put(new int[]{aq2Text.size(), frag2, 0}, (String)obj);
						}
						
						int len = FragmentAccess.getFragmentSize(aq1Text, frag);
						for (int frag3 = 0; frag3 < len; frag3++)
						{
							Object tl = FragmentAccess.getFragment(aq1Text, frag, frag3 + 1);
							if ((tl instanceof TextLeaf)
									&& tas.isLinkText((TextLeaf)tl, ft1, cS, true))
							{
								textList.add(new int[]{aq2Text.size(), frag2, frag3 + 1});
								TextLeaf tl2 = (TextLeaf)aq2Text.getValue(frag2, frag3 + 1);
							}
						}
					}
					else
						ObjectNode.collectLinks(h1, aq1, tc1, aq2, tc2, textList, noneTextList, cS);
					frag2++;
				}
			}
		}
	}

	public static String textOf(ClipItem aaci)
	{
		return ObjectNode.textOfItem(aaci, -1);
	}
	
	public static String textOfNode(ClipItem aaci, ObjectNode em)
	{
		StringBuffer buffer;
		if (em.isGroupFlag9() || em.isGroupFlag1() || em.isGroupFlag0())
			return null;
		
		buffer = new StringBuffer();
		
		int[][] list = null;
		if (em.dataItems != null)
		{
			Object obj;
			int max = em.dataItems.size();
			for (int i = 0; i < max; i++)
			{
				obj = em.dataItems.get(i);
				if (obj instanceof int[][])
					list = em.concatRecords(list, (int[][])obj);
			}
		}
		
		if (list != null && list.length > 0)
		{
			appendCellText(aaci, aaci.getDataBinder(), list, em, buffer, -1);
			if (buffer.length() > 1)
			{
				final char ch = buffer.charAt(buffer.length() - 1);
				if (ch != '\n'
						&& ch != '\r'
						&& ch != '\u000b'
						&& ch != '\u000f'
						&& ch != '\f')
					buffer.append('\n');
			}
		}
		
		buffer = ObjectNode.normalizeText(buffer);
		if (buffer.length() == 0)
		{
			return null;
		}

		return buffer.toString();
	}
	
	public static String textOfItem(ClipItem aaci, int limit)
	{
		ObjectNode em;
		ObjectNode child;
		int n;
		Document2 z1;
		StringBuffer buffer;
		Handler2 assi = aaci.getAssistant();
		if (!(assi instanceof ObjectNode))
		{
			if ((assi instanceof CellGrid)
			)
				return (String)assi.callEvent(28, new Object[]{aaci});
			return "";
		}
		z1 = aaci.getDataBinder();
		if (z1 == null)
			return "";
	
		em = (ObjectNode)aaci.getAssistant();
		if (em.isGroupFlag9() || em.isGroupFlag1() || em.isGroupFlag0())
		{
	        aaci.setDelayLoadFlavor(ClipItem.TEXT_DATAFLAVOR, 0);
			return null;
		}

		n = em.getChildCount();
		buffer = new StringBuffer();
		
		for (int i1 = 0; i1 < n; i1++)
		{
			child = (ObjectNode)em.getChild(i1);

			int[][] list = null;
			if (child.dataItems != null)
			{
				Object obj;
				int max = child.dataItems.size();
				for (int i = 0; i < max; i++)
				{
					obj = child.dataItems.get(i);
					if (obj instanceof int[][])
						list = child.concatRecords(list, (int[][])obj);
				}
			}
			
			if (list != null && list.length > 0)
			{
				appendCellText(aaci, z1, list, child, buffer, limit);
				if (n > 1 && !(i1 == n - 1) && buffer.length() > 1)
				{
					final char ch = buffer.charAt(buffer.length() - 1);
					if (ch != '\n'
							&& ch != '\r'
							&& ch != '\u000b'
							&& ch != '\u000f'
							&& ch != '\f')
						buffer.append('\n');
				}
			}
		}
		
		buffer = ObjectNode.normalizeText(buffer);
		if (buffer.length() == 0)
		{
	        aaci.setDelayLoadFlavor(ClipItem.TEXT_DATAFLAVOR, 0);
	        return null;
		}

		return buffer.toString();
	}

	public static String textOfNodes(ClipItem aaci, Handler2[] list)
	{
		return ObjectNode.textOfBinderNodes(aaci, aaci.getDataBinder(), list);
	}
		
	public static String textOfBinderNodes(ClipItem aaci, Document2 z1, Handler2[] list)
	{
		int n = list == null ? 0 : list.length;
	
		if (n == 0)
			return null;
		
		StringBuffer buffer = new StringBuffer();
		ObjectNode em = null;

		for (int i1 = 0; i1 < n; i1++)
		{
			em = (ObjectNode)list[i1];

			int[][] recs = null;
			if (em.dataItems != null)
			{
				Object obj;
				int max = em.dataItems.size();
				for (int i = 0; i < max; i++)
				{
					obj = em.dataItems.get(i);
					if (obj instanceof int[][])
						recs = em.concatRecords(recs, (int[][])obj);
				}
			}

			if (recs != null && recs.length > 0)
			{
				ObjectNode.appendCellText(aaci, z1, recs, em, buffer, -1);
				if (n > 1 && !(i1 == n - 1) && buffer.length() > 1)
				{
					final char ch = buffer.charAt(buffer.length() - 1);
					if (ch != '\n'
							&& ch != '\r'
							&& ch != '\u000b'
							&& ch != '\u000f'
							&& ch != '\f')
						buffer.append('\n');
				}
			}
		}

		buffer = ObjectNode.normalizeText(buffer);
		if (buffer.length() == 0)
			return null;
		
		return buffer.toString();
	}
	
	private static void appendCellText(ClipItem aaci, Document2 z1, int[][] items, ObjectNode node, StringBuffer buffer, int limit)
	{
		ArrayList ignore = node.ignoreList;
		HashMap table = node.mapTable;
        HashMap flavorMap = node.flavorMap;
        AttrTable attrTable = z1.getAttrTable();
        boolean hasFlavor = flavorMap != null && !flavorMap.isEmpty();
        int position = -1;
        int len2 = 0;
        String topdf = null;
        Integer nowCount = Integer.valueOf(0);

        boolean isNRWBinder = ClipSession.isNrwBinder(aaci);
		for (int ii = 0; ii < items.length; ii++)
		{
			int i;
			Object obj = node.getBinderObject(z1, items[ii][2], items[ii][0], items[ii][3], items[ii][4]);
			DoorData doors = z1.getObject(items[ii][2]).getMainDoors();
			if (obj instanceof FtRangeAttr)
			{
				if (position != -1 && len2 != 0 && topdf != null)
					buffer.insert(position, topdf);
				position = -1;
				len2 = 0;
				topdf = null;

				i = ShortPairTable.lookup(((FtRangeAttr)obj).getStyles(), 16048);
				if (i >= 0)
				{
					ShapeNode tc = (ShapeNode)doors.getValue(89, i);
					if (tc != null)
						appendNodeText(z1, tc, node, buffer);
				}
				else if (table != null)
				{
					topdf = (String)table.get(ObjectNode.findKey(table, items[ii][2], items[ii][3], items[ii][4]));
					if (topdf != null)
					{
						position = buffer.length();
						len2 = 0;
					}
				}
			}
			else if (obj instanceof TextLeaf)
			{
                TextLeaf tl = (TextLeaf)obj;
                boolean isRemoveReviseChar = false;
                if (!isNRWBinder && node.flagT)
                {
                    isRemoveReviseChar = ReviseHelper.isRemoved(attrTable, tl, 2);
                }
                if (isRemoveReviseChar)
                	continue;
				char[] array = tl.getChars();
				short[] styles = tl.getStyles();
				if (array != null && array.length == 1 && array[0] == 8)
				{
					ISolidObject pic = (ISolidObject)CellHelper.getObject(doors, 49, ShortPairTable.lookup(styles, 32732));
					if (pic != null)
					{
						int type = pic.getLayoutType();
						if (type == 6)
							buffer.append((char)32);
					}
				}

				boolean copys = false;
				if (node.owner != null)
				{
					copys = node.owner.getCopyMode() == 2 && ClipSession.settings.getMode() != 2;
				}
				if ((ignore != null)
						&& (!copys && isListed(ignore, items[ii][2], items[ii][3], items[ii][4])))
				{
					continue;
				}
				
				if (ShortPairTable.lookup(styles, 16659) > 0 && array != null && array[0] == 20)
				{
					len2 += array.length;
					continue;
				}

				int fieldType = ShortPairTable.lookup(styles, 16043);
				int ftid = ShortPairTable.lookup(styles, 32733);

				boolean destDrawField = false;
                if (hasFlavor && (fieldType & 1) == 1 && (fieldType & 2) != 2)
                	destDrawField = true;
				if (node.getLength() != 1 || array.length != 1 || array[0] != 2)
				{
					if (destDrawField)
					{
						Object value = flavorMap.get(items[ii][3] + "," + items[ii][4]);
						int key = value == null ? -1 : ((Integer)value).intValue();
						CharInfo ci = key == -1 ? null : (CharInfo)doors.getValue(64, key);
						if (ci != null && FieldHandler.isVariable(ci))
						{
							String strVar = FieldHandler.getVariableText(ci, attrTable);
							char[] chars = strVar.toCharArray();
							nowCount = appendCharsLimited(buffer, chars, -1, nowCount, limit);
						}
						else
							nowCount = appendCharsLimited(buffer, array, -1, nowCount, limit);
					}
					else if (ftid >= 0)
					{
						buffer.append(array);

						i = ftid;
						TextElement ftd = (TextElement)doors.getValue(33, i);
						if (ftd != null)
							buffer.append("(" + ftd.getName() + ")");
					}
					else
					{
						i = ShortPairTable.lookup(attrTable.getAttrs(268435470, tl.getAttrIndex()), -295);
						if (i > 0)
						{
							char[] dest = (char[])(array).clone();
							int n = dest.length;
							for (int j = 0; j < n; j++)
							{
								dest[j] = TextEditUtil.convertChar(dest[j]);
							}
							buffer.append(dest);
						}
						else
						{
							nowCount = appendCharsLimited(buffer, array, -1, nowCount, limit);
						}
					}
				}
				len2++;
			}
			if (limit > 0 && nowCount.intValue() >= limit)
			{
				if (position != -1 && len2 != 0 && topdf != null)
				{
					nowCount = appendLimited(buffer, topdf, position, nowCount, limit);
				}
				return;
			}
		}
		if (position != -1 && len2 != 0 && topdf != null)
			buffer.insert(position, topdf);
	}

	private static int appendLimited(StringBuffer buffer, String text, int offset, Integer nowCount, int limit)
	{
		char[] chs = text.toCharArray();
		return appendCharsLimited(buffer, chs, offset, nowCount, limit);
	}

	// Appends (or inserts at offset) up to limit characters, counting a surrogate pair as one.
	private static int appendCharsLimited(StringBuffer buffer, char[] chs, int offset, Integer nowCount, int limit)
	{
		if (limit == -1)
		{
			if (offset == -1)
				buffer.append(chs);
			else
				buffer.insert(offset, chs);
			return nowCount;
		}

		int len = chs == null ? 0 : chs.length;
		int idx = 0;
		while (idx < len && nowCount < limit)
		{
			char c = chs[idx];
			char next = 0;
			if (idx + 1 < len)
				next = chs[idx + 1];
			boolean sur = next != 0 && Character.isHighSurrogate(c) && Character.isLowSurrogate(next);
			if (sur)
				idx++;
			nowCount = Integer.valueOf(nowCount + 1);
			if (nowCount >= limit)
			{
				idx++;
				break;
			}
			idx++;
		}

		if (offset == -1)
			buffer.append(chs, 0, idx);
		else
			buffer.insert(offset, chs, 0, idx);
		return nowCount;
	}
	
	private static void appendNodeText(Document2 z1, ShapeNode table, ObjectNode node, StringBuffer buffer)
	{
		ArrayList ignore = node.ignoreList;
		HashMap table1 = node.mapTable;

		int startRow = table.getFirstRow();
		int endRow = table.getLastRow();
		int startCol = table.getFirstCol();
		int endCol = table.getLastCol();
		int i2 = table.getSheetIndex();
		DoorData aqCp = node.getDataBinder().getObject(i2);
		DoorData aqText = node.getDataBinder().getObject(i2 + 100000);
		DoorData aqStyle = node.getDataBinder().getDoors(aqText.getParentRef().getIndex());

		for (int i = startRow; i <= endRow; i++)
		{
			int count = 0;
			
			for (int j = startCol; j <= endCol; j++)
			{
				Object objText = TableHelper.getCellObject((SheetModel2)aqCp, i, j);
				if (objText == null || !(objText instanceof RowSpanElement))
					continue;

				if (count == 1 || j != startCol && j != endCol)
				{
					buffer.append('\t');
				}
				count = 0;
				RowSpanElement it2 = (RowSpanElement)objText;
				int frag = it2.getStartRow(null);
				int end = it2.getEndRow(null);
				int position = -1;
				int len = 0;
				String topdf = null;

				for (; frag < end; frag++)
				{
					FtRangeAttr ft = (FtRangeAttr)FragmentAccess.getFragment(aqText, frag, 0);
					if (position != -1 && len != 0 && topdf != null)
						buffer.insert(position, topdf);
					position = -1;
					len = 0;
					topdf = null;
					int order = ShortPairTable.lookup(ft.getStyles(), 16048);
					if (order < 0)
					{
						if (table1 != null)
						{
							String found = (String)table1.get(ObjectNode.findKey(table1, aqText.size(), frag, 0));
							if (found != null)
							{
								topdf = found;
								position = buffer.length();
								len = 0;
							}
						}
						int itemCount = FragmentAccess.getFragmentSize(aqText, frag);
						for (int index = 0; index < itemCount; index++)
						{
							Object tl = FragmentAccess.getFragment(aqText, frag, index + 1);
							if (!(tl instanceof TextLeaf))
								continue;
							if (ignore != null
									&& isListed(ignore, aqText.size(), frag, index + 1))
							{
								continue;
							}
							char[] chs = ((TextLeaf)tl).getChars();
							buffer.append(chs);
							len++;
							count += chs.length;
							
							if (buffer.length() >= 1 && buffer.charAt(buffer.length() - 1) == '\r')
							{
								buffer.deleteCharAt(buffer.length() - 1);
								buffer.append('\n');
							}
						}
					}
					else
					{
						ShapeNode table5 = (ShapeNode)aqStyle.getValue(89, order);
						if (table5 != null)
						{
							ObjectNode.appendNodeText(z1, table5, node, buffer);
						}
					}
				}
					
				if (position != -1 && len != 0 && topdf != null)
					buffer.insert(position, topdf);
				if (j < endCol && buffer.length() >= 1
					&& (buffer.charAt(buffer.length() - 1) == '\n'
					|| buffer.charAt(buffer.length() - 1) == '\r'))
				{
					buffer.deleteCharAt(buffer.length() - 1);
				}
			}
		}
	}
	
	private static int[] findKey(HashMap table, int x, int y, int z)
	{
		int[] xyz;
		Set keySet;
		Iterator it;
		
		keySet = table.keySet();
		for (it = keySet.iterator(); it.hasNext();)
		{
			xyz = (int[])it.next();
			if (xyz[1] == y && xyz[0] == x && xyz[2] == z)
				return xyz;
		}
		
		return null;
	}
	
	private static boolean isListed(ArrayList list, int x, int y, int z)
	{
		int[] xyz;
		
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			xyz = (int[])it.next();
			if (xyz[1] == y && xyz[2] == z && xyz[0] == x)
				return true;
		}
		
		return false;
	}
	
	// Replaces or removes control characters.
	private static StringBuffer normalizeText(StringBuffer buffer)
	{
		for (int i = buffer.length() - 1; i >= 0; i--)
		{
			char ch = buffer.charAt(i);
			if (ch <= 19 && ch != '\n' && ch != '\t')
			{
				buffer.deleteCharAt(i);
				if (ch == '\r' || ch == '\u000b')
					buffer.insert(i, '\n');
				else if (ch == '\u000f')
					buffer.insert(i, '\f');
				else if (ch == 2)
					buffer.insert(i, ' ');
			}
		}
		
		return buffer;
	}
	
	@Override
	public void setIgnoreList(ArrayList list)
	{
		ignoreList = list;
	}

	@Override
	public void setMapTable(HashMap table)
	{
		mapTable = table;
	}

	@Override
	public ArrayList getOtherList()
	{
		return otherList;
	}

	@Override
	public void setOtherList(ArrayList list)
	{
		otherList = list;
	}
	
	@Override
	public HashMap getFlavorMap()
	{
		return flavorMap;
	}
	
	@Override
	public void setFlavorMap(HashMap map)
	{
		flavorMap = map;
	}

	@Override
	public ArrayList getPending()
	{
		if (pending == null)
			pending = new ArrayList();
		return pending;
	}
	
	@Override
	public void setPending(ArrayList list)
	{
		pending = list;
	}

	@Override
	public ArrayList getBaseList()
	{
		return baseList;
	}
	
	@Override
	public void setBaseList(ArrayList list)
	{
		setStyleBit(true, 0);
		baseList = list;
	}

	@Override
	public ArrayList getJointList()
	{
		return jointList;
	}
	
	@Override
	public void setJointList(ArrayList list)
	{
		jointList = list;
	}

	protected boolean isActiveFlag()
	{
		return activeFlag;
	}
	
	@Override
	public void setActiveFlag(boolean flag)
	{
		activeFlag = flag;
	}

	@Override
	public ArrayList getListL()
	{
		return listL;
	}
	
	@Override
	public void setListL(ArrayList vector)
	{
		listL = vector;
	}

	@Override
	public long[][] getLongGrid()
	{
		return longGrid;
	}
	
	@Override
	public void setLongGrid(long[][] list)
	{
		longGrid = list;
	}

	@Override
	public ArrayList getListK()
	{
		return listK;
	}

	@Override
	public void setListK(ArrayList list)
	{
		listK = list;
	}

	@Override
	public Vector getShapeVector()
	{
		return shapeVector;
	}
	
	@Override
	public void setShapeVector(Vector v)
	{
		shapeVector = v;
	}
	
	@Override
	public int[] getPairValues()
	{
		return pairValues;
	}

	@Override
	public void setPairValues(int[] list)
	{
		if (list != null && list.length != 2)
			return;
		pairValues = list;
	}

	@Override
	public int getListKind()
	{
		return listKind;
	}
	
	@Override
	public long[][] getLongPairTable()
	{
		return longPairs;
	}

	@Override
	public void setLongPairTable(long[][] list)
	{
		setStyleBit(true, 3);
		longPairs = list;
	}

	@Override
	public int getAttrType()
	{
		return 0;
	}
	
	@Override
	public int getLevel()
	{
		return 0;
	}

	@Override
	public int getDocCount()
	{
		return docCount;
	}

	@Override
	public Vector getExtraVector()
	{
		return extraVector;
	}
	
	@Override
	public void setExtraVector(Vector v)
	{
		extraVector = v;
	}
	
	@Override
	public long getCountExtra()
	{
		return countExtra;
	}

	@Override
	public void setCountExtra(int value)
	{
		countExtra = value;
	}

	public ISolidObject getSolidObject()
	{
		return solidObject;
	}
	
	@Override
	public void fireEvent(int cmd, Object... obj)
	{
		switch (cmd)
		{
		case 0:
		case 1:
			this.setDataBinder((Document2)obj[0]);
			break;
		case 6:
			this.setRange((Integer)obj[0], (Integer)obj[1]);
			break;
		case 7:
			this.setIndex((Integer)obj[0]);
			break;
		case 8:
			this.addChild((ViewFilter)obj[0]);
			break;
		case 10:
			this.applyA((DoorData)obj[0], (Integer)obj[1]);
			break;
		case 11:
			ClipItem aaci = obj.length > 2 ? (ClipItem)obj[2] : null;
			this.applyB((DoorData)obj[0], (Integer)obj[1], aaci);
			break;
		}
	}
	
	@Override
	public boolean isEventEnabled(int cmd)
	{
		boolean flag;
		
		switch (cmd)
		{
		case 0:
			flag = isGroupFlag0();
			break;
		case 12:
			flag = isGroupFlag1(); 
			break;
		case 13:
			flag = isGroupFlag9();
			break;
		case 14:
			flag = getFlagT();
			break;
		case 15:
			return isGroupFlag0() || isGroupFlag1() || isGroupFlag9();
		default:
			return false;
		}
		return flag;
	}

	@Override
	public Object callEvent(int cmd, Object... obj)
	{
		Object ret;
	
		switch (cmd)
		{
		case 28:
			ret = textOf((ClipItem)obj[0]);
			break;
		case 29:
			ret = getPairValues();
			break;
		case 30:
			ret = getDataBinder();
			break;
		case 31:
			ret = getText();
			break;
		case 32:
			ret = getStartPos();
			break;
		case 33:
			ret = getTextLength();
			break;
		case 34:
			ret = findChild((Short)obj[0]);
			break;
		case 35:
			ret = getListC();
			break;
		case 36:
			ret = getListD();
			break;
		case 37:
			ret = getMergedRecords();
			break;
		case 38:
			ret = getChildNodes();
			break;
		case 39:
			ret = getType2Records();
			break;
		case 40:
			ret = getLayoutMode();
			break;
		case 41:
			ret = getListKind();
			break;
		case 42:
			ret = getEndPos();
			break;
		case 43:
			ret = getListF();
			break;
		case 44:
			ret = getListG();
			break;
		case 45:
			ret = getChildCount();
			break;
		case 46:
			ret = getLength();
			break;
		case 47:
			ret = buildTextRuns((DocumentModel)obj[0], (int[][])obj[1]);
			break;
		case 48:
			ret = collectRecords();
			break;
		case 49:
			ret = getPrimaryRecordArray();
			break;
		case 50:
			ret = getCollectedList();
			break;
		case 51:
			ret = getIndex();
			break;
		case 52:
			ret = getIdentityHash();
			break;
		case 53:
			ret = this.getSolidObject();
			break;
		default:
			return null;
		}
	return ret;
	}
		
	@Override
	public int getEventCount()
	{
		return 1;
	}
	
	public long[][] getLongPairs()
	{
		return this.longPairsB;
	}
	
	public void setLongPairs(long[][] a)
	{
		this.longPairsB = a;
	}

	public boolean getPairFlag()
	{
		return pairFlag;
	}
	
	public void setPairFlag(boolean flag)
	{
		pairFlag = flag;
	}
	
	public boolean anyExtraFlag()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.getExtraFlag())
					return true;
			return false;
		}
		else if (getExtraFlag())
			flag = true;
		else
			flag = false;
		
		return flag;
	}
	
	public boolean getExtraFlag()
	{
		return extraFlag;
	}
	
	public void setExtraFlag(boolean flag)
	{
		extraFlag = flag;
	}

	public boolean hasLongPairsAny()
	{
		boolean flag;
		ObjectNode child;
		
		if (kind == 0)
		{
			for (child = firstChild; child != null; child = child.getNext())
				if (child.getLongPairs() != null)
					return true;
			return false;
		}
		else if (getLongPairs() != null)
			flag = true;
		else
			flag = false;

		return flag;
	}
	
	private void applyA(DoorData aq, int increment)
	{
		SheetClipHelper.copyTree(this, aq, increment);
	}

	private void applyB(DoorData aq, int increment, ClipItem aaci)
	{
		SheetClipHelper.restoreTree(this, aq, increment, aaci);
	}
	
	public void setX(int arg)
	{
		x = arg;
	}

	public int getX()
	{
		return x;
	}
	
	public void setY(int arg)
	{
		y = arg;
	}

	public int getY()
	{
		return y;
	}

	public void setZ(int arg)
	{
		z = arg;
	}

	public int getZ()
	{
		return z;
	}
	
	public void setW(int arg)
	{
		w = arg;
	}

	public int getW()
	{
		return w;
	}
	
	public void setAux1(int[] arg)
	{
		aux1 = arg;
	}

	public int[] getAux1()
	{
		return aux1;
	}
	
	public void setAux2(int[] arg)
	{
		aux2 = arg;
	}

	public int[] getAux2()
	{
		return aux2;
	}

	@Override
	public ArrayList getListU()
	{
		return listU;
	}

	@Override
	public void setListU(ArrayList arg)
	{
		listU = arg;
	}
	
	@Override
	public ArrayList getListV()
	{
		return listV;
	}

	@Override
	public void setListV(ArrayList arg)
	{
		listV = arg;
	}
	
	@Override
	public ArrayList getListW()
	{
		return listW;
	}

	@Override
	public void setListW(ArrayList arg)
	{
		listW = arg;
	}	

	public void flushPending()
	{
		int i;
		int n;
		
		if (pendingAttrs != null)
		{
			n = pendingAttrs.size();
			for (i = 0; i < n; i += 2)
				((TextLeaf)pendingAttrs.get(i)).attach((Integer)pendingAttrs.get(i + 1), dataBinder.getObject(startPos));
		}
		if (pendingAttrs != null)
		{
			pendingAttrs.clear();
			pendingAttrs = null;
		}
		
	}
	
	@Override
	public boolean isHidden()
	{
		if (hidden)
			return hidden;
		
		if (parent != null && parent.isHidden())
			return true;
		
		return false;
	}
	
	@Override
	public void setHidden(boolean arg)
	{
		hidden = arg;
	}

	public void setFormatDef(ShapeElement arg)
	{
		formatDef = arg;
	}
	
	public ShapeElement getFormatDef()
	{
		return this.formatDef;
	}
	
	public ArrayList getListJ()
	{
		return listJ;
	}
	
	public void setListJ(ArrayList arg)
	{
		listJ = arg;
	}

	@Override
	public void reset()
    {
        owner = null;
    }
}
