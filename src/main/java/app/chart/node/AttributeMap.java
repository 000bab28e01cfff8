/*
 * Stores attributes as a flat short array of type/value pairs and acts as its own iterator over
 * the types. Lookups scan the pairs linearly and report -32768 when a type is absent. setValue
 * either updates a pair in place or swaps in a pooled array two slots longer and recycles the old
 * one. merge, equals and conflictsWith walk another set's types through its iterator, and write
 * turns selected types into property records in an AttrTable. Because the cursor lives in the map,
 * starting a new iteration resets any one in progress.
 */
package app.chart.node;

import app.style2.SprmUtil;
import emo.doors.AttrTable;

public class AttributeMap
	implements AttributeSet2,StateHolder
{
	// type,value,type,value
	short[] entries;
	int cursor;

	public AttributeMap(short type)
	{
		// Starts with the single pair (1, type).
		entries = ArrayPool.obtainShorts(2);
		entries[0] = 1;
		entries[1] = type;
	}

	public AttributeMap(short[] entries)
	{
		this.entries = entries;
	}

	public AttributeSet2 toMutable()
	{
		return new ForwardingAttrs(this);
	}

	public short[] getEntries()
	{
		return entries;
	}

	public short getValue(short type)
	{
		short ret = -32768;

		for(int i = 0;i < entries.length;i += 2)
		{
			if(entries[ i ] == type)
			{
				ret = entries[ i + 1 ];
				break;
			}
		}
		return ret;
	}

	public AttributeSet2 setValue(short type,short val)
	{
		short[] tmp;
		int len = entries.length;
		boolean found = false;

		for(int i = 0;i < len;i += 2)
		{
			if(entries[ i ] == type)
			{
				//replace old value
				entries[ i + 1 ] = val;
				found = true;
				break;
			}
		}

		if(!found)
		{
			// Example: entries {1,5} and setValue(7,3) give a 4-slot array holding {1,5,7,3}. The
			// old 2-slot array goes back to the pool, so nothing else may keep using it.
			tmp = ArrayPool.obtainShorts(len + 2);
			System.arraycopy(entries,0,tmp,0,len);
			ArrayPool.recycleShorts(entries);
			entries = tmp;
			entries[ len ] = type;
			entries[ len + 1 ] = val;
		}
		return this;
	}

	public AttributeSet2 copy()
	{
		short[] tmp;
		tmp = ArrayPool.obtainShorts(entries.length);
		System.arraycopy(entries,0,tmp,0,entries.length);
		return new AttributeMap(tmp);
	}

	public AttributeSet2 merge(AttributeSet2 a)
	{
		short cde, val;
		// Calling a.iterator() resets a's cursor. Each type read is copied here, either replacing
		// the value for that type or appending a new pair.
		StateHolder sm = a.iterator();

		while(sm.isReady())
		{
			cde = sm.getCode();
			val = a.getValue(cde);
			setValue(cde, val);
		}
		return this;
	}

	public StateHolder iterator()
	{
		cursor = 0;
		return this;
	}


	public void reset()
	{
		cursor = 0;
	}

	public boolean isReady()
	{
		return (cursor < entries.length) ? true : false;
	}

	public short getCode()
	{
		short ret = entries[ cursor ];
		cursor += 2;
		return ret;
	}

	public final boolean equals(Object obj)
	{
		short type, value;
		int count = 0;

		if(obj instanceof AttributeSet2)
		{
			AttributeSet2 a = (AttributeSet2)obj;
			StateHolder matcher = a.iterator();

			while(matcher.isReady())
			{
				type = matcher.getCode();
				if(!containsEntry(type, a.getValue(type)))
					return false;
				count++;
			}
			// Equal only when every pair of a is found here and a has as many pairs as this map.
			return (count == entries.length / 2);
		}
		else
		{
			return false;
		}
	}

	private boolean containsEntry(short ety, short vl)
	{
		int index = 0;

		while(index < entries.length)
		{
			if(entries[ index++ ] == ety && entries[ index++ ] == vl)
				return true;
		}
		return false;
	}

	public boolean conflictsWith(AttributeSet2 a)
	{
		short cde;
		StateHolder sm = a.iterator();

		while(sm.isReady())
		{
			cde = sm.getCode();
			// Returns false at the first type whose values differ and true when all of a's types
			// match; a type missing here compares as -32768.
			if(getValue(cde) != a.getValue(cde))
				return false;
		}
		return true;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		buffer.append("--------------------");

		while(i < entries.length)
		{
			buffer.append(System.getProperty("line.separator"));
			buffer.append("Type=");
			buffer.append(entries[ i++ ]);
			buffer.append(",   Value=");
			buffer.append(entries[ i++ ]);
		}
		return buffer.toString();
	}

	/** 把属性写入属性表。
	**/
	public int write(AttrTable manager)
	{
		short[] buf = null;

		// 字形设置
		short val = this.getValue((short)10);

		if(val != -32768)
			buf = SprmUtil.setSprm(buf,106,manager.addObject(FontCodes.nameOf((short)val),536870972));

		// 样式
		val = this.getValue((short)13);

		if(val != -32768)
		{
			buf = SprmUtil.setSprm(buf,-306,val & 0x01);
			buf = SprmUtil.setSprm(buf,-305,(val & 0x02) >> 1);
		}

		// 字号
		val = this.getValue((short)11);

		if(val != -32768)
			buf = SprmUtil.setSprm(buf,-304,val / 10 * 1000);

		// 颜色
		val = this.getValue((short)17);

		if(val != -32768)
		{
			int green = getValue((short)16);
			int blue = getValue((short)15);
			// Packs three components into one int, with this one in the low byte: 255, 128 and 0
			// give 0x0080FF.
			buf = SprmUtil.setSprm(buf,-303,val +
				(green << 8) + (blue << 16));
		}

		// 边框
		val = this.getValue((short)19);

		if(val != -32768)
			buf = SprmUtil.setSprm(buf,-301,val);

		// 阴影
		val = this.getValue((short)22);

		if(val != -32768)
		{
			int green = getValue((short)21);
			int blue = getValue((short)20);
			buf = SprmUtil.setSprm(buf,-299,val +
				(green << 8) + (blue << 16));
		}
		else
		{
			// When type 22 is absent a fixed value is still written, so every result carries this
			// record.
			buf = SprmUtil.setSprm(buf,-299,0xFF000000);
		}

		// 下划线/删除线
		val = this.getValue((short)18);

		if(val != -32768)
		{
			// 加上双下划线和单下划线
			buf = SprmUtil.setSprm(buf,-298,(val & 0x01) +
				(val & 0x02));
			// 是否有删除线
			if((val & 0x10) == 0x10)
				buf = SprmUtil.setSprm(buf,-296,0x01); // 加删除线

			// 判断是否有下标
			if((val & 0x20) == 0x20)
				buf = SprmUtil.setSprm(buf,-296,0x04); // 加下标

			//  判断是否有上标
			if((val & 0x40) == 0x40)
				buf = SprmUtil.setSprm(buf,-296,0x08); // 加上标
		}
		return manager.addAttrs(buf,268435470);
	}
}
