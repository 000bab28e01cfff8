/*
 * Buffers the events that follow an owner element (start, end and empty tags, non-empty text and
 * comments) as Item records, then replays them into the original document handler once a stop
 * condition is met. Callers pass the handler through resetVaribles, the target element code and
 * depth limit through setFindEndTag, and the owner through setOwner before events arrive, since
 * startElement reads currentQName. A matching end tag marks success and replays the buffer as it
 * is. A matching, same-named or too-deep start tag, or a too-deep end tag, replays it after first
 * re-emitting the owner tag. Listeners follow progress through fireChangeEvent and currentState.
 */
package org.ixsator;

import com.sun.org.apache.xerces.internal.util.XMLAttributesImpl;
import com.sun.org.apache.xerces.internal.xni.Augmentations;
import com.sun.org.apache.xerces.internal.xni.NamespaceContext;
import com.sun.org.apache.xerces.internal.xni.QName;
import com.sun.org.apache.xerces.internal.xni.XMLAttributes;
import com.sun.org.apache.xerces.internal.xni.XMLDocumentHandler;
import com.sun.org.apache.xerces.internal.xni.XMLLocator;
import com.sun.org.apache.xerces.internal.xni.XMLResourceIdentifier;
import com.sun.org.apache.xerces.internal.xni.XMLString;
import com.sun.org.apache.xerces.internal.xni.XNIException;
import com.sun.org.apache.xerces.internal.xni.parser.XMLDocumentSource;

import java.util.ArrayList;
import org.cyberneko.html.HTMLElements;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrerHandle implements Replayable{
	/**
	 * Depth relative to where buffering began; end tags of enclosing elements can drive it below
	 * zero.
	 */
	private int					currentDepth;
	/**
	 * Decides whether replay re-emits the owner tag before the buffer (false) or, in one case,
	 * after it (true).
	 */
	private boolean				sucess;
	private boolean				finished;
	/**
	 * Chooses whether the owner is re-emitted as a start tag or as an end tag.
	 */
	private boolean				isStartElement;
	private XMLDocumentHandler	originalDocumentHandler;
	private QName				currentQName;
	/**
	 * Owner attributes as alternating local name and value, filled by setOwner and read in pairs
	 * by replay.
	 */
	private ArrayList			currentAttrsList= new ArrayList(20);
	/**
	 * Scratch attribute set, cleared and refilled for the owner and for each replayed item.
	 */
	private XMLAttributes		fAttributes		= new XMLAttributesImpl(20);
	private ArrayList			itemList=new ArrayList(10);
	private int					elementCode;
	private int					stopDepth;
	/**
	 * Set through setOwerDepth; a successful replay appends the owner tag only when this is 2.
	 */
	private int					owerDepth		= -1;
	/**
	 * One buffered event; eleName is null for text and comments, and text is null for tags.
	 */
	private class Item{
		public int			type;
		public String		eleName;
		public String		text;
		public ArrayList	attrList;
		
		public Item(int type, String eleName, String text, 
				XMLAttributes attributes) {
			this.type=type;
			this.eleName=eleName;
			this.text=text;
			this.attrList=copy(attributes);
		}

		// flattens the attributes into name/value pairs
		private ArrayList copy(XMLAttributes attributes) {
			// Returns null for both a null and an empty attribute set, which is why replay checks
			// attrList for null.
			if(attributes==null)
				return null;
			ArrayList list= null;
			int attrLen=attributes.getLength();
			if(attrLen>0){
				list=new ArrayList();
				for (int i = 0; i < attrLen; i++) {
					list.add(attributes.getLocalName(i));
					list.add(attributes.getValue(i));
				}
			}return list;
		}
	}
	/**
	 * Item type codes that replay dispatches on; fireChangeEvent also uses 0 for a reset and 1 for
	 * a finished replay.
	 */
	final int	CHARACTER		= 0;
	final int	START_ELEMENT	= 1;
	final int	END_ELEMENT		= 2;
	final int	EMPTY_ELEMENT	= 3;
	final int	COMMENT_ELEMENT	= 4;
	@Override
	public void resetVaribles(XMLDocumentHandler	originalDocumentHandler,boolean isStartElement) {
		this.originalDocumentHandler=originalDocumentHandler;
		this.sucess=false;
		this.finished=false;
		this.isStartElement=isStartElement;
		this.fAttributes.removeAllAttributes();
		this.itemList.clear();
		currentState=CHARACTER;
		// Listeners hear state 0 and are then dropped, so each listener has to be added again
		// after every reset.
		fireChangeEvent(CHARACTER);
		listeners.removeAllElements();
		this.owerDepth=-1;
	}
	
	@Override
	public void startDocument(XMLLocator arg0, String arg1,
			NamespaceContext arg2, Augmentations arg3) throws XNIException {
	}

	@Override
	public void xmlDecl(String arg0, String arg1, String arg2, Augmentations arg3)
			throws XNIException {
	}

	@Override
	public void doctypeDecl(String arg0, String arg1, String arg2,
			Augmentations arg3) throws XNIException {
	}

	@Override
	public void comment(XMLString arg0, Augmentations arg1)
			throws XNIException {
		// Empty comments are not buffered.
		if(arg0.length>0){
			Item item=new Item(COMMENT_ELEMENT, null, arg0.toString(), null);
			itemList.add(item);
		}
	}

	@Override
	public void processingInstruction(String arg0, XMLString arg1,
			Augmentations arg2) throws XNIException {
	}

	@Override
	public void startGeneralEntity(String arg0, XMLResourceIdentifier arg1,
			String arg2, Augmentations arg3) throws XNIException {
		
	}

	@Override
	public void textDecl(String arg0, String arg1, Augmentations arg2)
			throws XNIException {
		
	}

	@Override
	public void endGeneralEntity(String arg0, Augmentations arg1)
			throws XNIException {
	}

	@Override
	public void ignorableWhitespace(XMLString arg0, Augmentations arg1)
			throws XNIException {
	}

	@Override
	public void startCDATA(Augmentations arg0) throws XNIException {
	}

	@Override
	public void endCDATA(Augmentations arg0) throws XNIException {
	}

	@Override
	public void endDocument(Augmentations arg0) throws XNIException {
		// After the end of the document is forwarded, dispose releases every buffer; an exception
		// from either call is caught and dropped.
		try {
			originalDocumentHandler.endDocument(arg0);
			this.dispose();
		} catch (Exception e) {
		}
	}

	public void setDocumentSource(XMLDocumentSource arg0) {
		
	}

	public XMLDocumentSource getDocumentSource() {
		return null;
	}

	@Override
	public void startElement(QName arg0, XMLAttributes arg1,
			Augmentations arg2) throws XNIException {
		// Depth rises before the checks, so with stopDepth 3 the fourth unclosed start tag gives 4
		// > 3 and triggers a replay.
		this.currentDepth++;
		Item item=new Item(START_ELEMENT, arg0.localpart, null, arg1);
		itemList.add(item);
		// Ends buffering without success, so the owner tag goes out first, followed by the buffer,
		// which already holds this tag.
		if(HTMLElements.getElement(arg0.rawname).code==elementCode
				||this.currentDepth>stopDepth
				||(currentQName.localpart.equals(arg0.localpart))){
			this.sucess=false;
			replay(getOriginalDocumentHandler());
			finished=true;
		}
	}

	@Override
	public void endElement(QName arg0, Augmentations arg1) throws XNIException {
		Item item=new Item(END_ELEMENT,arg0.localpart, null,null);
		itemList.add(item);
		this.currentDepth--;
		// Only an end tag whose code equals elementCode counts as success, and sucess stays true
		// until the next reset.
		if(HTMLElements.getElement(arg0.rawname).code==elementCode)
			this.sucess=true;
		// Math.abs also catches closing past the start: with stopDepth 2, three end tags of
		// enclosing elements drive depth to -3 and force a replay.
		if(this.sucess||Math.abs(this.currentDepth)>this.stopDepth){
			replay(this.getOriginalDocumentHandler());
			finished=true;
		}
	}

	@Override
	public void emptyElement(QName arg0, XMLAttributes arg1,
			Augmentations arg2) throws XNIException {
		Item item=new Item(EMPTY_ELEMENT, arg0.localpart, null, arg1);
		itemList.add(item);
	}

	@Override
	public void characters(XMLString arg0, Augmentations arg1)
			throws XNIException {
		// Empty text runs are skipped.
		if(arg0.length>0){
			Item item=new Item(CHARACTER, null, arg0.toString(), null);
			itemList.add(item);
		}
	}

	@Override
	public void replay(XMLDocumentHandler originalDocumentHandler) {
		// One QName and the shared fAttributes are refilled for every tag sent, with each
		// attribute typed CDATA.
		QName qName=new QName();
		String type="CDATA";
		// Without success, the owner tag is rebuilt from currentQName and currentAttrsList and
		// emitted before any buffered item.
		if(!this.sucess){
			this.fAttributes.removeAllAttributes();
	        int attrsLen=this.currentAttrsList.size();
	        for (int i = 0; i < attrsLen; i+=2) {
	        	final String attrName=(String) this.currentAttrsList.get(i);
				qName.setValues(null, attrName,attrName, null);
				this.fAttributes.addAttribute(qName, type,(String) this.currentAttrsList.get(i+1));
	        }
			if(this.isStartElement)
				originalDocumentHandler.startElement(this.currentQName, this.fAttributes, null);
			else
				originalDocumentHandler.endElement(this.currentQName, null);
		}
		// items are taken from the front until the list is empty
		for (int i = 0; i <itemList.size(); ) {
			this.fAttributes.removeAllAttributes();
			final Item item=(Item) itemList.remove(i);
			int itemType=item.type;
			// Text and comment items set neither name nor attributes, and end items set only the
			// name.
			if(itemType!=CHARACTER){
				if(itemType!=END_ELEMENT){
					if(item.attrList!=null){
						int len=item.attrList.size();
				        for (int j = 0; j < len; j+=2) {
				        	final String attrName=(String) item.attrList.get(j);
							qName.setValues(null, attrName,attrName, null);
							this.fAttributes.addAttribute(qName, "CDATA",(String) item.attrList.get(j+1));
				        }
				    
					}
						
				   
				}
				qName.setValues(null, item.eleName,item.eleName, null);
			}
			switch (itemType) {
				case START_ELEMENT:
					originalDocumentHandler.startElement(qName, this.fAttributes,null);
					break;	
				case END_ELEMENT:
					originalDocumentHandler.endElement(qName, null);
					break;
				case EMPTY_ELEMENT:
					originalDocumentHandler.emptyElement(qName, this.fAttributes, null);
					break;
				case CHARACTER:
					if(item.text!=null)
					originalDocumentHandler.characters(new XMLString(item.text.toCharArray(),0,item.text.length()),null);
					break;
				case COMMENT_ELEMENT:
					if(item.text!=null)
					originalDocumentHandler.comment(new XMLString(item.text.toCharArray(),0,item.text.length()),null);
					break;
				default:
					break;
			}
		}
	
		// After a success, the owner tag is appended after the buffer only for an end-tag owner
		// whose owner depth is 2.
		if(this.sucess
				&&!this.isStartElement
				&& this.owerDepth==2){
			this.fAttributes.removeAllAttributes();
	        int attrsLen=this.currentAttrsList.size();
	        for (int i = 0; i < attrsLen; i+=2) {
	        	final String attrName=(String) this.currentAttrsList.get(i);
				qName.setValues(null, attrName,attrName, null);
				this.fAttributes.addAttribute(qName, type,(String) this.currentAttrsList.get(i+1));
	        }
			if(this.isStartElement)
				originalDocumentHandler.startElement(this.currentQName, this.fAttributes, null);
			else
				originalDocumentHandler.endElement(this.currentQName, null);
		}
		// The buffer is emptied and listeners are told state 1, which currentState then returns.
		itemList.clear();
		fireChangeEvent(CHARACTER+1);
	}

	@Override
	public void setFindEndTag(int i, int k) {
		// i is compared with HTMLElements element codes and k with currentDepth in both
		// directions.
		this.elementCode=i;
		this.stopDepth=k;
	}

	

	@Override
	public XMLDocumentHandler getOriginalDocumentHandler() {
		return originalDocumentHandler;
	}


	@Override
	public void setOwner(QName element, XMLAttributes attributes,
			Augmentations augmentations) {
		// The owner name goes through the QName copy constructor and its attributes are flattened
		// at once.
		this.currentQName=new QName(element);
		int attrsLen=attributes==null?0:attributes.getLength();
		currentAttrsList.clear();
		if(attrsLen>0){
		   for (int i = 0; i < attrsLen; i++) {
			   currentAttrsList.add(attributes.getLocalName(i));
			   currentAttrsList.add(attributes.getValue(i));
		   }
		}
	}

	@Override
	public void setOwerDepth(int type) {
		this.owerDepth=type;
	}

	@Override
	public boolean isJobFinished() {
		return finished;
	}
	private Vector listeners=new Vector(2);
    @Override
    public void addChangeListener(ChangeListener l) {
    	listeners.add(l);
    }
    @Override
    public void removeChangeListener(ChangeListener l) {
    	listeners.remove(l);
    }
    protected void fireChangeEvent(int state) { 
    	// State is stored before notifying, because the ChangeEvent carries only its source and
    	// listeners must read currentState().
    	currentState=state;
    	ChangeEvent changeEvent=new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
    		ChangeListener l=(ChangeListener) listeners.get(i);
    		l.stateChanged(changeEvent);
		}
    }
	/**
	 * Stays -1 until the first reset.
	 */
	private int currentState=-1;
    @Override
    public void dispose(){
    	// After dispose the object cannot be reused: the lists and fAttributes are null and
    	// resetVaribles does not recreate them, so any further event fails.
    	listeners.clear();   	
    	listeners=null;
    	currentAttrsList.clear();
    	currentAttrsList=null;
    	this.fAttributes=null;
    	this.itemList.clear();
    	this.itemList=null;
    	this.originalDocumentHandler=null;
    }
	@Override
	public int currentState() {
		return currentState;
	}
}
