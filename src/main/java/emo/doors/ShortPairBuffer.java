/*
 * Collects (id, value) pairs as three shorts each, kept sorted by id, and hands the trimmed array
 * to its owning AttrTable. Free buffers are chained through next in the owner's bufferPool.
 */
package emo.doors;

public class ShortPairBuffer {
	private short[] data;
	
	private int size;
	
	private AttrTable owner;
	
	ShortPairBuffer next;
	
	ShortPairBuffer(AttrTable owner) {
		this.owner = owner;
	}
	
	/**
	 * Binary search over triplet starts; an existing id only has its value overwritten, otherwise
	 * the tail shifts three places, growing the array with 48 spare shorts when full. The value is
	 * split into high and low 16 bits.
	 */
	public void putPair(int id, int value) {
		short[] ac = data;
		int l = size, h = 0, m = l;
		
		// 查找 id 的位置；已存在时 l 置为 -1，只覆盖其值
		for(;h < m;) {
			int sum = h+m;
			int mid = (sum>>1) - (sum&1);
			
			int d = ac[mid] - id;
			if(d < 0) {
				h = mid+3;
				if(m <= h || ac[m-3] >= id) continue;
				h = m;
			} else {
				if(d > 0) { m = mid; continue; }
				h = mid; l = -1;
			}
			break;
		}
		
		if(l >= 0) {
			size = l+3;
			
			short[] old = ac;
			if(ac == null || l >= ac.length) {
				data = ac = new short[l+48];
				if(h > 0)
					System.arraycopy(old, 0, ac, 0, h);
			}
			
			if(h < l)
				System.arraycopy(old, h, ac, h+3, l-h);
			ac[h] = (short) id;
		}
		ac[h+1] = (short) (value >> 16);
		ac[h+2] = (short) value;
  }
	
	public void putFloat(int id, float value) {
		putPair(id, Float.floatToIntBits(value));
	}
	
	public void putObject(int id, Object value, int flag) {
		putPair(id, owner.addObject(value, flag));
	}
	
	/**
	 * The buffer returns itself to the owner's pool; an empty buffer, or len with any of its top
	 * three bits set, just returns pos.
	 */
	public int flushTo(int len, int pos) {
		int count = size;
		short[] r = null;
	  if(count != 0) {
			size = 0;
		  r = this.data;
			if(count != r.length) {
				short[] tv = r;
				r = new short[count];
				System.arraycopy(tv, 0, r, 0, count);
			} else this.data = null;
		}
		
		ShortPairBuffer ob = next;
		AttrTable v = owner;
		synchronized(v) {
			next = v.bufferPool;
			v.bufferPool = this;
		}
		
		if(r != null && (len&0xE0000000) == 0) {
			if(pos < 0)
				return v.addAttrs(r, len);
			return ob==this ? v.setAttr(len, pos, r) : v.replaceAttr(len, pos, r, false);
		}
		return pos;
	}
	
	public int flushAndRelease(int len, int pos, boolean selfLinked) {
    if(selfLinked)
      next = this;
		return flushTo(len, pos);
	}
}
