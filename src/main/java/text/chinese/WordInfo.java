/*
 * Holds one word with its frequency, category, weight and flags as plain fields. The constructor
 * sets all but flags, which stays 0 until setFlags is called.
 */
package text.chinese;

/**
 * 文字信息
 */
public class WordInfo
{
	private int flags;
	private int weight;
	private String word;
	private long frequency;
	private int category;

	/**
	 * 带参数的构造器
	 */
	public WordInfo(String word, long frequency, int category, int weight)
	{
		this.word = word;
		this.frequency = frequency;
		this.category = category;
		this.weight = weight;
	}

	public String getWord()
	{
		return word;
	}

	public void setWord(String word)
	{
		this.word = word;
	}

	public long getFrequency()
	{
		return this.frequency;
	}

	public void setFrequency(long fre)
	{
		this.frequency = fre;
	}

	public int getCategory()
	{
		return this.category;
	}

	public void setCategory(int cat)
	{
		this.category = cat;
	}

	public int getWeight()
	{
		return this.weight;
	}

	public void setWeight(int wei)
	{
		this.weight = wei;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public int getFlags()
	{
		return this.flags;
	}
}
