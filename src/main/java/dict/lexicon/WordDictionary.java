/*
 * Holds a string-to-string map filled from a UTF-8 file in which each line is a key and a value
 * separated by a tab, and answers lookups on it. loadFile records the longest key it reads, which
 * getMaxKeyLength reports. Entries added through addIfAbsent or the public map do not change that
 * length.
 */
package dict.lexicon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WordDictionary
{
	public HashMap entries = new HashMap();
	private int maxKeyLength = 0;

	public String lookup(String key)
	{
		return (String) entries.get(key);
	}

	public boolean contains(String key)
	{
		if (entries.get(key) != null)
			return true;
		else
			return false;
	}
	
	public int getMaxKeyLength() {
		return this.maxKeyLength;
	}

	/**
	 * Splits the stored value on commas, so a value of a,b yields two parts. Returns null when the
	 * key is absent.
	 */
	public String[] lookupParts(String key)
	{
		if (entries.get(key) == null)
			return null;
		return ((String) entries.get(key)).split(",");
	}

	public void addIfAbsent(String key, String value)
	{
		if (!contains(key))
		{
			entries.put(key, value);
		}
	}

	/**
	 * The keys come out in the map's iteration order, which HashMap does not fix.
	 */
	public String[] keys()
	{
		String[] keysArray = new String[entries.size()];
		int index = 0;
		Set keySet = entries.keySet();
		Iterator itr = keySet.iterator();
		while (itr.hasNext())
		{
			keysArray[index] = (String) itr.next();
			index++;
		}
		return keysArray;
	}

	public synchronized boolean loadFile(String dictFile)
	{
		File dictFileO = new File(dictFile);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(dictFileO);
		}
		catch (FileNotFoundException ex)
		{
			return false;
		}
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(fis,
					"utf-8"));
			String line = null;
			String[] linegp = null;
			String key = null;
			String value = null;
			// Each line needs a tab, or reading linegp[1] throws and the general catch returns
			// false with earlier lines already stored. A later line with a key already present
			// replaces the earlier value.
			while ((line = br.readLine()) != null)
			{
				linegp = line.split("\t");
				key = linegp[0];
				value = linegp[1];
				if (key.length() > maxKeyLength)
				{
					maxKeyLength = key.length();
				}
				if (!contains(key))
				{
					entries.put(key, value);
				}
				else
					entries.put(key, value);
			}
			fis.close();
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
