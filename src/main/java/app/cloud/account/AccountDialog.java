/*
 * Account settings dialog. It lays out labelled fields, gender radio buttons and a square avatar
 * at fixed pixel positions, then fills them from an AccountInfo. On OK it validates the edits,
 * writes changed values into that same AccountInfo and, if anything changed and
 * ShareAccountManager.bindUser succeeds, hands it to the MemberPanel callback. The constructor
 * must call buildLayout before fillFields, because filling needs the widgets and the avatar size
 * that layout computes.
 */
package app.cloud.account;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;

public class AccountDialog extends EDialog
  implements ActionListener, ItemListener
{
	/**
	 * Every label text here is measured by maxLabelWidth, and the widest entry sets the label
	 * column width for all rows.
	 */
	private String[] labels= {"用户名: ", "E-mail: ", "姓名: ", "性别: ", "男", 
			"女", "移动电话: ", "工作电话: ", "地址: ", "自我介绍: " };

	private EButton changePasswordButton;

	private EPassword passwordField;
	private EPassword passwordField2;
	private ELabel avatarLabel;
	private ETextArea introArea;


	private AccountInfo accountInfo;

	private AppContext2 app;
	private MemberPanel callback;
	/**
	 * This is static, so the id returned by init is shared across instances and fed back in on the
	 * next construction.
	 */
	private static int dialogId;
	private ETextField userNameField;
	private ETextField emailField;
	private ETextField nameField;
	private ERadioButton maleButton;
	private ERadioButton femaleButton;
	private ETextField mobileField;
	private ETextField workPhoneField;
	private ETextField addressField;
	/**
	 * Side length of the square avatar; buildLayout computes it and fillFields reuses it to scale
	 * the image.
	 */
	private int avatarSize;

	public AccountDialog(Frame paramFrame, boolean paramBoolean, AppContext2 paramAppContext2, MemberPanel paramMemberPanel, AccountInfo paramAccountInfo)
	{
		super(paramFrame, paramBoolean);
		app = paramAppContext2;
		callback = paramMemberPanel;
		this.accountInfo = paramAccountInfo;
		setTitle("账号设置");
		buildLayout();
		fillFields();
	}

	private void buildLayout()
	{
		// i is the left margin, j the running row top, k the short field width, n the wide field
		// width, i1 the label column width and m the total dialog width.
		int i = LayoutMetrics.H_GAP;
		int j = LayoutMetrics.V_GAP;
		int k = UIConstants.DPIAdjust(200);
		int n = UIConstants.DPIAdjust(330);
		int i1 = maxLabelWidth();
		int m = i1 + n + i + LayoutMetrics.H_GAP;

		ELabel localELabel = new ELabel("用户名: ");
		userNameField = new ETextField("", k);
		userNameField.setEditable(false);
		userNameField.added(this.panel, i, j, localELabel, i1, this);

		localELabel = new ELabel("E-mail: ");
		emailField = new ETextField("", k);
		emailField.setEditable(false);
		// Each row moves down by one field height plus a gap.
		j += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		emailField.added(this.panel, i, j, localELabel, i1, this);

		localELabel = new ELabel("姓名: ");
		nameField = new ETextField("", k);
		j += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		nameField.added(this.panel, i, j, localELabel, i1, this);

		localELabel = new ELabel("性别: ");
		j += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		localELabel.added(this.panel, i, j);
		maleButton = new ERadioButton();
		maleButton.setSelected(true);
		maleButton.setText("男");
		femaleButton = new ERadioButton();
		femaleButton.setSelected(false);
		femaleButton.setText("女");
		// The radio buttons sit in the field column, with the second one 50 scaled pixels further
		// right.
		maleButton.added(this.panel, i + i1, j);
		femaleButton.added(this.panel, i + i1 + UIConstants.DPIAdjust(50), j);
		maleButton.addItemListener(this);
		femaleButton.addItemListener(this);

		// k1 is the top of the first wide row; k2 spans the four short rows above it, which caps
		// the avatar height.
		int k1=j+ LayoutMetrics.CHECK_HEIGHT + LayoutMetrics.V_GAP;
		int k2 = k1 - 2 * LayoutMetrics.V_GAP;
		// The avatar fills the spare column right of the short fields and is centred in it by k4;
		// with unscaled sizes and a 10-pixel H_GAP that column is 330 - 200 - 10 = 120 wide.
		avatarSize = Math.min(k2, n - k - LayoutMetrics.H_GAP);
		int k3 = i1 + k + i + LayoutMetrics.H_GAP;
		int k4 = (n - k - LayoutMetrics.H_GAP - avatarSize) / 2;
		int k5 = k3 + k4;
		int k6 = LayoutMetrics.V_GAP;
			avatarLabel = new ELabel();
		avatarLabel.setPreferredSize(new Dimension(avatarSize, avatarSize));
		avatarLabel.added(this.panel, k5, k6);

		this.avatarLabel.getWidth();

		localELabel = new ELabel("移动电话: ");
		mobileField = new ETextField("", n);
		// Wide rows start below the gender row and span n, so they also run under the avatar
		// column.
		j = k1;
		mobileField.added(this.panel, i, j, localELabel, i1, this);

		localELabel = new ELabel("工作电话: ");
		workPhoneField = new ETextField("", n);
		k1 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		j = k1;
		workPhoneField.added(this.panel, i, j, localELabel, i1, this);

		localELabel = new ELabel("地址: ");
		addressField = new ETextField("", n);
		k1+= LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		j = k1;
		addressField.added(this.panel, i, j, localELabel, i1, this);

		localELabel = new ELabel("自我介绍: ");
		introArea = new ETextArea(n, 60, false);
		k1 += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		j = k1;
		introArea.added(this.panel, i, j, localELabel, i1, this);

		// The intro area is 60 high, so the button row starts below it plus two gaps.
		j += 60 + 2 * LayoutMetrics.V_GAP;
		// The change-password button is as wide as its text plus a gap, but never narrower than a
		// standard button.
		k5 = (int)getFontMetrics(this.panel.getFont()).getStringBounds("修改密码" + "...", null).getWidth() + LayoutMetrics.H_GAP;

		k5 = Math.max(k5, LayoutMetrics.BUTTON_WIDTH);

		// Buttons are right-aligned from m - H_GAP: change-password is at the far right, with
		// Cancel and then OK to its left, separated by BUTTON_GAP.
		this.ok = new EButton("确定", this.panel, m - 2 * LayoutMetrics.BUTTON_WIDTH - 2 * LayoutMetrics.BUTTON_GAP - k5 - LayoutMetrics.H_GAP, j, this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, m - LayoutMetrics.BUTTON_WIDTH - k5 - LayoutMetrics.BUTTON_GAP - LayoutMetrics.H_GAP, j, this);
		this.changePasswordButton = new EButton("修改密码" + "...", '1', this.panel, m - k5 - LayoutMetrics.H_GAP, j, k5, this);
		this.changePasswordButton.addActionListener(this);

		j += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.V_GAP;
		// init receives the final width m and the height measured down to below the button row.
		dialogId = init(dialogId, m, j);
	}

	private void fillFields() {
		// With no account the fields keep their empty defaults and the male button stays selected.
		if (this.accountInfo == null) {
			return;
		}
		// Gender is read from the vip-level value: "true" or "0" selects male, and anything else
		// selects female.
		boolean bool = this.accountInfo.getVipLevel().equals("true") || this.accountInfo.getVipLevel().equals("0");
		this.maleButton.setSelected(bool);
		this.femaleButton.setSelected(!bool);
		// Rows are filled from getters that differ from their labels: the user-name row shows
		// getEmail, the E-mail row getPhone, mobile getPosition, work phone getCompany and address
		// getDepartment. saveChanges uses the same pairs, except for the user-name row, which it
		// never saves.
		this.userNameField.setText(this.accountInfo.getEmail());
		this.nameField.setText(this.accountInfo.getName());
		this.emailField.setText(this.accountInfo.getPhone());
		this.mobileField.setText(this.accountInfo.getPosition());
		this.workPhoneField.setText(this.accountInfo.getCompany());
		this.addressField.setText(this.accountInfo.getDepartment());
		this.avatarLabel.setIcon(new ImageIcon(this.accountInfo.getScaledAvatar(this.avatarSize)));
		this.introArea.setText(this.accountInfo.getSignature());
	}

	@Override
	public void actionPerformed(ActionEvent paramActionEvent) {
		Object localObject = paramActionEvent.getSource();
		if (localObject == this.ok)
			saveChanges();
		else if (localObject == this.changePasswordButton)
			new ChangePasswordDialog(this, true).show();
	}

	@Override
	public void itemStateChanged(ItemEvent paramItemEvent) {
		// Keeps the two radio buttons exclusive by hand: whichever one changes, the other is set
		// to the opposite state.
		Object localObject = paramItemEvent.getSource();
		if (localObject == this.maleButton)
			this.femaleButton.setSelected(!this.maleButton.isSelected());
		else if (localObject == this.femaleButton)
			this.maleButton.setSelected(!this.femaleButton.isSelected());
	}

	private void saveChanges()
	{
		// i becomes 1 once any field differs from its stored value, and only then is bindUser
		// called.
		int i = 0;

		String str2 = this.nameField.getText();
			// Null text is ignored, and equal text counts as unchanged.
			if ((str2 != null) && (!str2.equals(this.accountInfo.getName())))
			{
				i = 1;
				this.accountInfo.setName(str2);
			}
			str2 = this.emailField.getText();
			if ((str2 != null) && (!str2.equals(this.accountInfo.getPhone()))) {
				i = 1;
				this.accountInfo.setPhone(str2);
			}

			// Male is stored as "0" and female as "1". The value is rewritten only when the stored
			// one ("0"/"true" or "1"/"false") names the other gender, so stored "true" with female
			// selected becomes "1". Any other stored value is left as it is.
			boolean bool = this.maleButton.isSelected();
			str2 = bool ? "0" : "1";
			String str3 = this.accountInfo.getVipLevel();
			if (((bool) && ((str3.equals("1")) || (str3.equals("false")))) || ((!bool) && ((str3.equals("0")) || (str3.equals("true"))))) {
				i = 1;
				this.accountInfo.setVipLevel(str2);
			}
			str2 = this.mobileField.getText();
			if ((str2 != null) && (!str2.equals(this.accountInfo.getPosition())))
			{
				// A changed mobile number must be 11 characters long, parse as a number and start
				// with 13, 15 or 18, as "13812345678" does. Otherwise focus returns to the field
				// and the dialog stays open, but values set above remain written to accountInfo.
				if (str2.length() != 11) {
					this.mobileField.requestFocus();
					return;
				}try {
					Double.valueOf(str2).doubleValue();
				} catch (NumberFormatException localNumberFormatException1) {
					this.mobileField.requestFocus();
					return;
				}
				if ((!str2.startsWith("13")) && (!str2.startsWith("15")) && (!str2.startsWith("18")))
				{
					this.mobileField.requestFocus();
					return;
				}
				i = 1;
				this.accountInfo.setPosition(str2);
			}
			str2 = this.workPhoneField.getText();
			// A changed work phone must parse as a number and be 8, 11 or 12 characters long;
			// failure refocuses the field and aborts the save.
			if ((str2 != null) && (!str2.equals(this.accountInfo.getCompany())))
			{
				try
				{
					Double.valueOf(str2).doubleValue();
					int k = str2.length();
					if ((k != 8) && (k != 11) && (k != 12)) {
						this.workPhoneField.requestFocus();
						return;
					}
				} catch (NumberFormatException localNumberFormatException2) {
					this.workPhoneField.requestFocus();
					return;
				}
				i = 1;
				this.accountInfo.setCompany(str2);
			}
			str2 = this.addressField.getText();
			if ((str2 != null) && (!str2.equals(this.accountInfo.getDepartment()))) {
				i = 1;
				this.accountInfo.setDepartment(str2);
			}
			str2 = this.introArea.getText();
			if ((str2 != null) && (!str2.equals(this.accountInfo.getSignature()))) {
				i = 1;
				this.accountInfo.setSignature(str2);
			}
			// The callback is refreshed only when something changed and binding reports success;
			// the dialog closes either way.
			if ((i != 0) && (ShareAccountManager.getInstance().bindUser(app, this.accountInfo)))
				this.callback.setUserInfo(this.accountInfo);
			close();
	}
	@Override
	protected void extraAction() {
		// Drops the widget references and removes this dialog as action listener from the buttons.
		this.userNameField = null;
		this.passwordField = null;
		this.passwordField2 = null;
		this.emailField = null;
		this.nameField = null;
		this.maleButton.removeActionListener(this);
		this.maleButton = null;
		this.femaleButton.removeActionListener(this);
		this.femaleButton = null;

		this.mobileField = null;
		this.workPhoneField = null;
		this.addressField = null;
		this.introArea = null;
		this.changePasswordButton.removeActionListener(this);
		this.changePasswordButton = null;
	}

	private int maxLabelWidth()
	{
		// Measures each label in the panel font and returns the widest width plus one H_GAP of
		// padding.
		Font localFont = this.panel.getFont();
		int i = this.labels.length;
		int j = 0;
		for (int k = 0; k < i; k++)
		{
			j = Math.max((int)getFontMetrics(localFont).getStringBounds(this.labels[k], null).getWidth(), j);
		}
		return j + LayoutMetrics.H_GAP;
	}

	public static void main(String[] paramArrayOfString)
	{
		// Opens the dialog with no frame, context, callback or account, so fillFields returns
		// early.
		new AccountDialog(null, true, null, null, null).show();
	}
}
