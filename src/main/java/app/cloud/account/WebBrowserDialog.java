/*
 * Dialog hosting an embedded YozoBrowser. The constructor builds the browser panel, registers a
 * script object, loads the given URL, sizes the dialog to the requested width and height and shows
 * it. dispose releases the helper and listener references and clears the component tree.
 */
package app.cloud.account;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.browser.YozoBrowser;
import emo.system.browser.YozoBrowserFactory;
import emo.system.browser.YozoScriptObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 public class WebBrowserDialog extends EDialog
  implements ActionListener
{
	private int width;
	private int height;
	private EMenuItem closeItem;
	private LoginPanel helper;
	private AppContext2 app;
	private EPanel browserPanel;
	/**
	 * This is static, so each new dialog replaces the browser reference that all code using this
	 * field sees.
	 */
	public static YozoBrowser browser=null;
	private int dialogId;
	private String url;

	public WebBrowserDialog(AppContext2 paramAppContext2, boolean paramBoolean, String paramString, int aWidth, int aHeight)
	  {
	    super(paramAppContext2.getFrame(), paramBoolean);
	    app = paramAppContext2;
	    url=paramString;
	    width = aWidth;
	    height = aHeight;
	    buildBrowser();
	    dialogId = init(dialogId,width, height, false);
	    this.setSize(width,height);
	    this.show();
	  }

	private void buildBrowser(){
		int bw = this.width;
		int bh = this.height;
	    // Leaves a 30-pixel DPI-scaled band at the top; the panel sits 1 pixel from the left and
	    // is 3 pixels narrower and 2 shorter than the remaining area.
	    int h1=UIConstants.DPIAdjust(30);
	    int w1=bw-3;
	    int h2=bh-h1-2;
	    if(this.browserPanel == null){
	       this.browserPanel = new EPanel();
	       this.browserPanel.setLayout(new BorderLayout());
	    }
	    EBeanUtilities.added(this.browserPanel, panel, 1, h1, w1,h2);
		browser = YozoBrowserFactory.getYozoBrowser(this, "");
		YozoScriptObject so=new YozoScriptObject(browser,app);
		// Page scripts reach the YozoScriptObject under the name "javaFunction".
		browser.registerYozoScript("javaFunction",so);

	      // Failures while loading or attaching are swallowed, which leaves the panel without the
	      // browser component.
	      try{
		    browser.loadUrl(url);
		    this.browserPanel.add(browser.getComponent());
	      }catch (Exception e)
	  	{
	      }
	}


	@Override
	public void actionPerformed(ActionEvent e)
	  {
	    Object src = e.getSource();
	    if (src == this.closeItem){
	      close();
	    }
	  }

	  @Override
	  public void close()
	  {
		    super.close();
		  }

	  @Override
	  public void dispose()
	  {
		  // Superclass disposal runs first, and the references are dropped after it.
		  super.dispose();

		  if (this.helper != null)
		  {
		      this.helper.release();
		      this.helper = null;
		  }
		  if (this.browserPanel != null)
		    this.browserPanel = null;
		  if (this.closeItem != null) {
		      this.closeItem.removeActionListener(this);
		    }
		  this.closeItem = null;


		  EBeanUtilities.clearComponent(this);
	  }
}
