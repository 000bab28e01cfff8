/*
 * Recycles short and float arrays so later requests for the same length can reuse them instead of
 * allocating. Each pool is an Object array kept sorted by ascending length. Recycling
 * binary-searches for the insertion point and shifts later entries right. Obtaining
 * binary-searches for an exact length and removes a hit by shifting left, or else allocates a new
 * array. The static fields l, h and m are search indexes shared by every method, so calls must not
 * overlap. Char, int and node arrays are not pooled: their obtain methods always allocate and
 * their recycle methods do nothing.
 */
package app.chart.node;

public class ArrayPool
{
	private static final int INITIAL_POOL_SIZE = 100;
	private static final int GROWTH_STEP = 100;

	private static int l, h, m;
	private static Object[] shortPool;
	private static Object[] floatPool;

	/**
	 * Number of occupied leading slots in each pool; slots at or past the count are null.
	 */
	private static int shortPoolCount, floatPoolCount;

	public static final void recycleChars(char[] arr)
	{
	}

	public static final void recycleFloats(float[] arr)
	{
		int len = arr.length;

		if(floatPool == null)
			floatPool = new Object[INITIAL_POOL_SIZE];
		// Example: lengths [2,4,8] with count 3 and len 5 give m = 1; 4 is not greater than 5, so
		// l becomes 1, m stays 1 and the loop stops. pool[1] is shorter than 5, so m becomes 2 and
		// the array lands between 4 and 8. With an empty pool, h is -1 and m truncates to 0, so
		// insertion goes to slot 0.
		l = 0;
		h = floatPoolCount - 1;
		m = (l + h) / 2;

		while(m != l)
		{
			if(((float[])floatPool[ m ]).length > len)
				h = m;
			else
				l = m;
			m = (l + h) / 2;
		}
		if(floatPool[ m ] != null && ((float[])floatPool[ m ]).length < len)
			m++;

		// A full pool grows by GROWTH_STEP, and the copy leaves the gap at m in the same pass.
		if(floatPoolCount == floatPool.length)
		{
			Object[] np = new Object[floatPoolCount + GROWTH_STEP];
			System.arraycopy(floatPool,0,np,0,m);
			System.arraycopy(floatPool,m,np,m + 1,floatPoolCount - m);
			floatPool = np;
		}
		else
		{
			System.arraycopy(floatPool,m,floatPool,m + 1,floatPoolCount - m);
		}
		floatPool[ m ] = arr;
		floatPoolCount++;
	}

	public static final void recycleInts(int[] arr)
	{
	}


	public static final void recycleNodes(Node2[] arr)
	{
	}

	public static final void recycleShorts(short[] arr)
	{
		int len = arr.length;

		if(shortPool == null)
			shortPool = new Object[INITIAL_POOL_SIZE];
		l = 0;
		h = shortPoolCount - 1;
		m = (l + h) / 2;

		while(m != l)
		{
			if(((short[])shortPool[ m ]).length > len)
				h = m;
			else
				l = m;
			m = (l + h) / 2;
		}
		if(shortPool[ m ] != null && ((short[])shortPool[ m ]).length < len)
			m++;

		if(shortPoolCount == shortPool.length)
		{
			Object[] np = new Object[shortPoolCount + GROWTH_STEP];
			System.arraycopy(shortPool,0,np,0,m);
			System.arraycopy(shortPool,m,np,m + 1,shortPoolCount - m);
			shortPool = np;
		}
		else
		{
			System.arraycopy(shortPool,m,shortPool,m + 1,shortPoolCount - m);
		}
		shortPool[ m ] = arr;
		shortPoolCount++;
	}

	public static final float[] obtainFloats(int size)
	{
		if(floatPool != null)
		{
			l = 0;
			h = floatPoolCount - 1;
			m = (l + h) / 2;

			while(m != l)
			{
				float[] c = ((float[])floatPool[ m ]);
				if(c.length == size)
				{
					// An exact-length hit is removed by shifting later entries left and clearing
					// the vacated last slot, so the pool no longer holds the returned array.
					floatPoolCount--;
					System.arraycopy(floatPool,m + 1,floatPool,m,floatPoolCount - m);
					floatPool[ floatPoolCount ] = null;
					return c;
				}
				else if(c.length > size)
				{
					h = m;
				}
				else
				{
					l = m;
				}
				m = (l + h) / 2;
			}
		}
		return new float[size];
	}

	public static final int[] obtainInts(int l)
	{
		return new int[l];
	}

	public static final char[] obtainChars(int l)
	{
		return new char[l];
	}

	public static final Node2[] obtainNodes(int l)
	{
		return new Node2[l];
	}

	public static final short[] obtainShorts(int size)
	{
		if(shortPool != null)
		{
			l = 0;
			h = shortPoolCount - 1;
			m = (l + h) / 2;

			while(m != l)
			{
				short[] c = ((short[])shortPool[ m ]);
				if(c.length == size)
				{
					shortPoolCount--;
					System.arraycopy(shortPool,m + 1,shortPool,m,shortPoolCount -
						m);
					shortPool[ shortPoolCount ] = null;
					return c;
				}
				else if(c.length > size)
				{
					h = m;
				}
				else
				{
					l = m;
				}
				m = (l + h) / 2;
			}
		}
		return new short[size];
	}
}
