/*
 * Presents a SentenceModel as a 1-based VBA-style collection whose entries are Range wrappers
 * around the model's Host sentence ranges. The count comes straight from the model, and first,
 * last and item index into the array it returns.
 */
package vba.word;

import tools.word.model.Host;
import app.api.model.SentenceModel;

import vba.office.OfficeBaseImpl;

/**
 * Sentence ranges come from msentences.getSentences() on each call. A null or empty array gives null
 * instead of an error.
 */
public class Sentences extends OfficeBaseImpl {
	private SentenceModel msentences;
	private static final short clsid = 186;
	public Sentences(Application app,Object parent,SentenceModel msentences){
		super(app,parent);
		this.msentences = msentences;
	}
	public int getCount(){
		return (Integer) invoke(this,"getCountImpl",null,null);
	}
	public int getCountImpl(){
		writeLog("Sentences::getCount");
		return msentences.getSentenceCount();
	}
	public Range getFirst(){
		return (Range) invoke(this,"getFirstImpl",null,null);
	}
	public Range getFirstImpl(){
		writeLog("Sentences::getFirst");
		Host[] range = msentences.getSentences();
		if(range == null || range.length == 0)
			return null;
		return new Range((Application) getApplication(),getParent(),range[0]);
	}
	public Range getLast(){
		return (Range) invoke(this,"getLastImpl",null,null);
	}
	public Range getLastImpl(){
		writeLog("Sentences::getLast");
		Host[] range = msentences.getSentences();
		if(range == null || range.length == 0)
			return null;
		// length - 1 selects the final element, for example element 4 of a 5-element array.
		return new Range((Application) getApplication(),getParent(),range[range.length-1]);
	}
	public Range item(int index){
		return (Range) invoke(this,"itemImpl",new Class[]{Integer.TYPE},new Object[]{index});
	}
	public Range itemImpl(int index){
		writeLog(new StringBuilder().append("Sentences::item(")
				.append(index).append(")").toString());
		// getCount goes back through invoke. An index above the count returns null before the
		// array is fetched, and index 1 maps to array element 0.
		if(index < 1 || index > getCount())
			return null;
		Host[] range = msentences.getSentences();
		if(range == null || range.length == 0)
			return null;
		return new Range((Application) getApplication(),getParent(),range[index-1]);
	}
}
