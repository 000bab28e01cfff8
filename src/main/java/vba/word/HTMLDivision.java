package vba.word;

import vba.office.OfficeBaseImpl;

/**
 *  Object that represents a range of HTML code in a Web page
 */
public class HTMLDivision extends OfficeBaseImpl {
	private static final short clsid = 100;
	
	public HTMLDivision(Application application,Object parent){
		super(application,parent);
	}
	
	/**
	 * Returns the Borders object that represents the borders applied to the HTMLDivision object.
	 */
	public Borders getBorders(){
		return (Borders)invoke(this, "getBordersImpl", null, null);
	}
	
	public Borders getBordersImpl(){
		writeLog("HTMLDivision::getBorders");
		// Returns null, so borders cannot be read or changed through this object.
		return null;
	}
	
	/**
	 * Deletes the HTML division.
	 */
	public void delete(){
		invoke(this, "deleteImpl", null, null);
	}
	
	public void deleteImpl(){
		writeLog("HTMLDivision::delete");
	}
	
	/**
	 * Not implemented.
	 */
	public HTMLDivision HTMLDivisionParent(int level){
		// Called directly and not through invoke, so nothing is logged.
		return null;
	}
	
	/**
	 * Returns the HTMLDivisions collection.
	 */
	public HTMLDivisions getHTMLDivisions(){
		return (HTMLDivisions)invoke(this, "getHTMLDivisionsImpl", null, null);
	}
	
	public HTMLDivisions getHTMLDivisionsImpl(){
		writeLog("HTMLDivision::getHTMLDivisions");
		return null;
	}
	
	/**
	 * Returns or sets the space between the current division and the left indent.
	 */
	public double getLeftIndent(){
		return (Double)invoke(this, "getLeftIndentImpl", null, null);
	}
	
	/**
	 * The indent and spacing getters all return 0, and their setters only log.
	 */
	public double getLeftIndentImpl(){
		writeLog("HTMLDivision::getLeftIndent");
		return 0;
	}
	
	/**
	 * Returns or sets the space between the current division and the left indent.
	 */
	public void setLeftIndent(double leftIndent){
		invoke(this, "setLeftIndentImpl", new Class[]{double.class}, new Object[]{Double.valueOf(leftIndent)});
	}
	
	public void setLeftIndentImpl(double leftIndent){
		writeLog("HTMLDivision::setLeftIndent(" + leftIndent + ")");
	}
	
	/**
	 * Returns a Range object that represents the portion of the document that is contained in the HTMLDivision object.
	 */
	public Range getRange(){
		return (Range)invoke(this, "getRangeImpl", null, null);
	}
	
	public Range getRangeImpl(){
		writeLog("HTMLDivision::getRange");
		return null;
	}
	
	/**
	 * Returns or sets the space between the current division and the right indent.
	 */
	public double getRightIndent(){
		return (Double)invoke(this, "getRightIndentImpl", null, null);
	}
	
	public double getRightIndentImpl(){
		writeLog("HTMLDivision::getRightIndent");
		return 0;
	}
	
	/**
	 * Returns or sets the space between the current division and the right indent.
	 */
	public void setRightIndent(double rightIndent){
		invoke(this, "setRightIndentImpl", new Class[]{double.class}, new Object[]{Double.valueOf(rightIndent)});
	}
	
	public void setRightIndentImpl(double rightIndent){
		writeLog("HTMLDivision::setRightIndent(" + rightIndent + ")");
	}
	
	/**
	 * Returns or sets the space between the current division and the paragraph following the division.
	 */
	public double getSpaceAfter(){
		return (Double)invoke(this, "getSpaceAfterImpl", null, null);
	}
	
	public double getSpaceAfterImpl(){
		writeLog("HTMLDivision::getSpaceAfter");
		return 0;
	}
	
	/**
	 * Returns or sets the space between the current division and the paragraph following the division.
	 */
	public void setSpaceAfter(double spaceAfter){
		invoke(this, "setSpaceAfterImpl", new Class[]{double.class}, new Object[]{Double.valueOf(spaceAfter)});
	}
	
	public void setSpaceAfterImpl(double spaceAfter){
		writeLog("HTMLDivision::setSpaceAfter(" + spaceAfter + ")");
	}
	
	/**
	 * Returns or sets the space between the current division and the paragraph that precedes the division.
	 */
	public double getSpaceBefore(){
		return (Double)invoke(this, "getSpaceBeforeImpl", null, null);
	}
	
	public double getSpaceBeforeImpl(){
		writeLog("HTMLDivision::getSpaceBefore");
		return 0;
	}
	
	/**
	 * Returns or sets the space between the current division and the paragraph that precedes the division.
	 */
	public void setSpaceBefore(double spaceBefore){
		invoke(this, "setSpaceBeforeImpl", new Class[]{double.class}, new Object[]{Double.valueOf(spaceBefore)});
	}
	
	public void setSpaceBeforeImpl(double spaceBefore){
		writeLog("HTMLDivision::setSpaceBefore(" + spaceBefore + ")");
	}
}
