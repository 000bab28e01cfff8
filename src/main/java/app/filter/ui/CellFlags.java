/*
 * Carries one displayed cell value with two toggleable flags, a third flag, a level and bold and
 * italic settings; toString gives the text shown, which is empty for a null value. The shorter
 * constructors delegate to the full one and fill omitted flags and styles with false; only the
 * value-and-flag form also sets level to -1.
 */
package app.filter.ui;

public class CellFlags
{
	public CellFlags(Object value, boolean flagA)
	{
		this(value, flagA, false, -1, false, false);
	}
	public CellFlags(Object value, int level, boolean bold, boolean italic)
	{
		this(value, false, false, level, bold, italic);
	}
	public CellFlags(Object value, boolean flagA, boolean flagB, int level)
	{
		this(value, flagA, flagB, level, false, false);
	}
	public CellFlags(Object value, boolean flagA, boolean flagB, int level, boolean bold, boolean italic)
	{
		this.value = value;
		this.flagA = flagA;
		this.flagB = flagB;
		this.level = level;
		this.bold = bold;
		this.italic = italic;
	}
	public boolean isFlagA() {
		return flagA;
	}
	public void setFlagA(boolean flagA) {
		this.flagA = flagA;
	}
	public void toggleFlagA(){
		this.flagA = !flagA;
	}
	public boolean isFlagB() {
		return flagB;
	}
	public void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}
	public void toggleFlagB(){
		this.flagB = !flagB;
	}
	
	/**
	 * No constructor sets flagC, so it starts false until setFlagC is called.
	 */
	public boolean isFlagC() {
		return flagC;
	}
	public void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}		
	private Object value;
	private boolean flagA;
	private boolean flagB;
	private boolean flagC;
	private int level = -1;
	/**
	 * flagD and flagE read and write the bold and italic fields.
	 */
	public boolean isFlagD() {
		return bold;
	}
	public void setFlagD(boolean bold) {
		this.bold = bold;
	}
	public boolean isFlagE() {
		return italic;
	}
	public void setFlagE(boolean italic) {
		this.italic = italic;
	}
	private boolean bold;
	private boolean italic;
	
	@Override
	public String toString()
	{
		if(value == null) return "";
		else return value.toString();
	}
}
