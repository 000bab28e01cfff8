package vba.word;

import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;
import app.text.attrs.FontAttributes;
import tools.wp.attr.ParagraphAttributes;
import tools.wp.model.ReplaceOptions;

import vba.office.OfficeBaseImpl;

/**
 * The replace criteria of a Find: the replacement text and the font and paragraph formats it gets.
 * Font and ParagraphFormat objects made here write their changes back through setFont and
 * setParagraphFormat.
 */
public class Replacement extends OfficeBaseImpl {
	private static final short clsid = 77;
	private ReplaceOptions mReplace;
	private Application app;

	public Replacement(Application app, Object parent, ReplaceOptions mReplace) {
		super(app, parent);
		this.mReplace = mReplace;
		this.app = app;
	}

	/** Drops the font and paragraph formats, so only the text is replaced. */
	public void clearFormatting() {
		writeLog("Replacement::clearFormatting");
		mReplace.setFontAttributes(null);
		mReplace.setParagraphAttributes(null);
	}

	public String getText() {
		writeLog("Replacement::getText");
		return mReplace.getText();
	}

	public void setText(String text) {
		writeLog("Replacement::setText(" + text + ")");
		mReplace.setText(text);
	}

	/** The font format of the replacement; an empty one is made on first access. */
	public Font getFont() {
		writeLog("Replacement::getFont");
		FontAttributes attributes = mReplace.getFontAttributes();
		if (attributes == null) {
			mReplace.setFontAttributes(new CharacterStyle(true));
			attributes = mReplace.getFontAttributes();
		}
		return new Font(app, this, attributes, true);
	}

	public void setFont(Font font) {
		writeLog("Replacement::setFont(" + font + ")");
		if (font != null)
			mReplace.setFontAttributes(font.getMFontAttribute());
	}

	/** The paragraph format of the replacement; an empty one is made on first access. */
	public ParagraphFormat getParagraphFormat() {
		writeLog("Replacement::getParagraphFormat");
		ParagraphAttributes attributes = mReplace.getParagraphAttributes();
		if (attributes == null) {
			mReplace.setParagraphAttributes(new DrawSource());
			attributes = mReplace.getParagraphAttributes();
		}
		return new ParagraphFormat(app, this, null, attributes);
	}

	public void setParagraphFormat(ParagraphFormat format) {
		writeLog("Replacement::setParagraphFormat(" + format + ")");
		if (format != null)
			mReplace.setParagraphAttributes(format.getMParagraphFormat());
	}
}
