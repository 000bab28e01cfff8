/*
 * Exposes the sections that a Range touches as a 1-based VBA-style collection. The range's start
 * and end offsets are mapped through the document body's controller to section indexes. Count,
 * first, last and item all work from that inclusive start-to-end span, recomputed on each call.
 * add inserts a break and returns the section found at the break position.
 */
package vba.word;

import tools.word.model.DocumentBody;
import engine.text.model.SectionModel;

import vba.office.OfficeBaseImpl;

public class Sections extends OfficeBaseImpl {
	private Range range;
	private DocumentBody mdoc;
	private static final short clsid = 184;
	public Sections(Application app,Object parent,Range range){
		super(app,parent);
		this.range = range;
		// The document body is taken from the wrapped range once and used for every controller
		// lookup.
		mdoc = range.getMRange().getTextEditor();
	}
	public int getCount(){
		return (Integer) invoke(this,"getCountImpl",null,null);
	}
	public int getCountImpl(){
		writeLog("Sections::getCount");
		int startSection = mdoc.getController().getSectionIndex(range.getStart());
		int endSection = mdoc.getController().getSectionIndex(range.getEnd());
		// Inclusive span: a range that starts in section 1 and ends in section 3 gives 3 - 1 + 1 =
		// 3, and a range within one section gives 1.
		return endSection - startSection + 1;
	}
	public Section getFirst(){
		return (Section) invoke(this,"getFirstImpl",null,null);
	}
	public Section getFirstImpl(){
		writeLog("Sections::getFirst");
		int startIndex = mdoc.getController().getSectionIndex(range.getStart());
		SectionModel section = mdoc.getController().getSection(startIndex);
		return new Section((Application) getApplication(),getParent(),section);
	}
	public Section getLast(){
		return (Section) invoke(this,"getLastImpl",null,null);
	}
	public Section getLastImpl(){
		writeLog("Sections::getLast");
		int endIndex = mdoc.getController().getSectionIndex(range.getEnd());
		SectionModel section = mdoc.getController().getSection(endIndex);
		return new Section((Application) getApplication(),getParent(),section);
	}
	public PageSetup getPageSetup(){
		return (PageSetup) invoke(this,"getPageSetupImpl",null,null);
	}
	public PageSetup getPageSetupImpl(){
		writeLog("Sections::getPageSetup");
		return range.getPageSetup();
	}
	public Section add(Object range, Object start){
		return (Section) invoke(this,"addImpl",new Class[]{Object.class,Object.class},new Object[]{range,start});
	}
	public Section addImpl(Object range, Object start){
		writeLog(new StringBuilder().append("Sections::add(").append(range)
				.append(",").append(start).append(")").toString());
		Range r = null;
		if(range instanceof Range)
			r = (Range) range;
		// start1 stays -1 when start is not a Number, so the switch keeps the default break type
		// 2.
		int start1 = -1;
		if(start instanceof Number)
			start1 = ((Number) start).intValue();
		
		long pos = 0 ;
		Document doc = this.range.getDocument();
		Range r1;
		if(r == null){
			// With no Range argument the break goes one position before the end of the document
			// content, otherwise at the given range's start; both cases use a collapsed range at
			// pos.
			pos = doc.getContent().getEnd() - 1;			
		}
		else{
			pos = r.getStart();
		}
		r1 = doc.getRange(pos, pos);
		
		int breaktype = 2;
		// Maps the start argument to a break type: 0 gives 3, 1 gives 8, 2 gives 2, 3 gives 4, 4
		// gives 5, and any other value keeps 2.
		switch(start1){
		case 0:
			breaktype = 3;
			break;
		case 1:
			breaktype = 8;
			break;
		case 2:
			breaktype = 2;
			break;
		case 3:
			breaktype = 4;
			break;
		case 4:
			breaktype = 5;
			break;
		}
		r1.insertBreak(breaktype);
		
		// After the break is inserted, the controller is asked again for the section at pos, and
		// that section is wrapped and returned.
		int index = mdoc.getController().getSectionIndex(pos);
		SectionModel section = mdoc.getController().getSection(index);
		return new Section((Application) getApplication(),this,section);
	}
	public Section item(int index){
		return (Section) invoke(this,"itemImpl",new Class[]{Integer.TYPE},new Object[]{index});
	}
	public Section itemImpl(int index){
		writeLog(new StringBuilder().append("Sections::item(")
				.append(index).append(")").toString());
		index --;
		int startSection = mdoc.getController().getSectionIndex(range.getStart());
		int endSection = mdoc.getController().getSectionIndex(range.getEnd());
		// index is 1-based and relative to the range's first section. If the range covers sections
		// 2 to 4, item(1) gives 2 and item(3) gives 4, while item(0) and item(4) fall outside and
		// return null.
		index += startSection;
		if(index < startSection || index > endSection)
			return null;
		SectionModel section = mdoc.getController().getSection(index);
		return new Section((Application) getApplication(),getParent(),section);
	}
}
