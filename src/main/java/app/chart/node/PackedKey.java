/*
 * Packs a type code, weight and variant into one int that serves for both hashing and equality.
 * Example: type 3, weight 1 and variant 2 give 3 + 256 + 131072 = 131331.
 */
package app.chart.node;

class PackedKey
{
	int hash;
	PackedKey(String type,int weight,int variant)
	{
		setPacked(FontCodes.codeOf(type),weight,variant);
	}

	PackedKey(int type,int weight,int variant)
	{
		setPacked(type,weight,variant);
	}
	
	public void set(String type,int weight,int variant)
	{
		setPacked(FontCodes.codeOf(type),weight,variant);
	}
	
	public void setPacked(int type,int weight,int variant)
	{
		hash = type + (variant << 16) + (weight << 8);
	}

	public int hashCode()
	{
		return hash;
	}

	public boolean equals(Object obj)
	{
		return obj != null && obj instanceof PackedKey && ((PackedKey)obj).hash == this.hash;
	}
}
