/*
 * Runs in the background to fill a StyleItem array with one preview item per style index, starting
 * at start. Each preview's style flags are reset to zero. After the loop it pushes the whole array
 * into group 0 of the task-pane list and then focuses and refreshes the active editor. An
 * interrupt between items, or clear() having nulled the document, ends the run early without
 * updating the list. Any exception is swallowed. clear disposes the items and drops the shared
 * references.
 */
package app.comment;

import emo.ebeans.taskpane.ETPList;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.doc.model.DocumentModel;
import doc.api.text.style.StyleSettings;

public class StyleListUpdater extends Thread{
		
		private DocumentModel document;
		private int[] indexOfStyle;
		private int start;
		private StyleItem[] styleList;
		private ETPList styleItemList;
		private AppContext2 app;
		
		public StyleListUpdater(AppContext2 app,final DocumentModel document, 
								ETPList styleList, StyleItem[] styleItems, 
								int[] indexOfStyle,int start){
			
			this.app=app;
			this.document = document;
			this.indexOfStyle = indexOfStyle;
			this.start = start;
			this.styleList = styleItems;
			this.styleItemList = styleList;
			
			
			setName("updataStyleList");
		}
		
		public void run(){

			try{
				if(indexOfStyle == null){
					return;
				}
				// Entries below start are left as they are.
				for(int i = start;i < indexOfStyle.length;i ++){
					// interrupted() also clears the flag; the thrown exception is caught below,
					// which ends run silently.
					if(interrupted())
					{
						throw new InterruptedException();
					}
					// clear() sets document to null, so this check stops the loop after a clear.
					if(document == null)
						return;
					styleList[i] = new StyleItem(app,document, indexOfStyle[i], true);
					((StyleSettings)styleList[i].getPreview().getContent().getAttributes()).setFlags((short)0);
				}

				// All styleList.length items are handed over, including any before start.
				styleItemList.modifyGroup(0, null, styleList.length, styleList, null);

				DocumentPanel docPanel=(DocumentPanel) app.getActivePanel();
				if(docPanel==null)
					return;
				final TextEditor sda=docPanel.getCurrentEditor();
				sda.requestFocus();
				sda.refresh();

			}catch(Exception e){
				
			}
		}

		public void clear() {
			if(styleList!=null){
				for (int i = 0; i < styleList.length; i++) {
					if(styleList[i]!=null){
						styleList[i].dispose();
						styleList[i]=null;
					}
				}
			}
			document=null;
			styleItemList=null;
			app=null;
		}
		
		
}
