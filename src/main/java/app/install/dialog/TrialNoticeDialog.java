/*
 * Tells the user how many trial days remain (mode 0) or that the trial has expired (any other
 * mode). OK just closes; the upgrade button opens LicenseActivationDialog in mode 1. On
 * UIConstants.OS 1 the process exits when that returns no license data, or when an expired-mode
 * dialog is closed from its window frame.
 */
package app.install.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.ui.labels.ActivationMessages;

import ui.LayoutMetrics;

import ui.layout.metrics.v.FormMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.List;

public class TrialNoticeDialog extends EDialog implements ActionListener {
	private int days ;
	private int panelHeight;
	private int mode ;
	private EButton licenseButton;
	private AppContext2 appContext;
	public TrialNoticeDialog (Frame frame,boolean modal ,int day,int licenseOrExpire,AppContext2 appContext){
		super(frame,modal);
		this.days = day;
		this.mode = licenseOrExpire;
		this.appContext = appContext;
		buildLayout ();
		addListeners ();
		show ();
	}

	private void addListeners() {
		ok.addActionListener(this);
		licenseButton.addActionListener(this);
		
	}

	/**
	 * The width is taken from the remaining-days text in both modes; the buttons sit either side
	 * of width/2, each one gap from the centre.
	 */
	private void buildLayout() {
		int x = LayoutMetrics.margin, y = LayoutMetrics.topMargin;

		ELabel infoPicture = new ELabel();
		
		int width = x + FormMetrics.iconSize
				+ LayoutMetrics.gap * 2;
		TextFontMetrics contentMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		width += contentMetrics.stringWidth(ActivationMessages.trialRemainingPrefix+days+ActivationMessages.trialRemainingSuffix);

		infoPicture.setIcon(ImageLoader.getIcon(1063));
		EBeanUtilities.added(infoPicture, panel, x, y, FormMetrics.iconSize,
				FormMetrics.iconSize);
		int contentX = x + (FormMetrics.iconSize + LayoutMetrics.gap);
		if(mode == 0){
			ELabel trialRemain = new ELabel(ActivationMessages.trialRemainingPrefix+days+ActivationMessages.trialRemainingSuffix);
			trialRemain.added(panel, contentX, y);
			y += LayoutMetrics.rowHeight;

			 ELabel trialInfomation = new ELabel(ActivationMessages.upgradeInstruction);
			 trialInfomation.added(panel, contentX, y);
			 
		}else{
			ELabel trialExpired = new ELabel(ActivationMessages.trialExpiredMessage);
			trialExpired.added(panel, contentX, y);
		}
		
		// The button row starts below whichever is taller, one text row or the icon.
		y += (LayoutMetrics.rowHeight > FormMetrics.iconSize ? LayoutMetrics.rowHeight
				: FormMetrics.iconSize);


		ok = new EButton("确定", panel, width / 2 - LayoutMetrics.buttonWidth
				- LayoutMetrics.gap, y,this);
		
		licenseButton = new EButton(ActivationMessages.upgradeButton);
		licenseButton.added(panel, width/2 + LayoutMetrics.gap, y, contentMetrics.stringWidth(ActivationMessages.upgradeButton) + LayoutMetrics.buttonPadding*2,this);
		
		y += LayoutMetrics.buttonHeight;
		
		panelHeight = init(panelHeight, width, y);
	}
	
	public void actionPerformed(ActionEvent arg0) {
		Object source = arg0.getSource();
		if (source == ok) {
			close();
		} else if (source == licenseButton) {
			close();
			boolean isSubmit = false;
			LicenseActivationDialog dialog = new LicenseActivationDialog(appContext.getFrame(), true, appContext, 1);
			List data = dialog.getLicenseData();
			isSubmit = (data != null && data.size() > 0);
			
			if(!isSubmit && UIConstants.OS == 1)
				System.exit(-1);
		}
	}
	
	/**
	 * The exit happens before default handling, and only for a closing event in a non-zero mode on
	 * OS 1.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if(e.getID() == WindowEvent.WINDOW_CLOSING &&  UIConstants.OS == 1 && mode != 0)
			System.exit(-1);
		super.processWindowEvent(e);
	}
}
