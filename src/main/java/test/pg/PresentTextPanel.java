/*
 * Panel that only declares fields for a shape's text and its effect, multimedia, action,
 * hyperlink, document and color-scheme objects. It has no methods, so every field keeps its
 * default: null, or 0 for textureDSI.
 */
package test.pg;

import app.hyperlink.dialog.WrappedObject;
import app.shape.ShapeObject;
import app.shape.connector.PresetShape;
import app.attrs.TextDocument;
import animation.effect.AnimationEffect;
import app.slide.model.effect.IntroductionEffect;
import app.slide.model.effect.MultimediaInfo;
import app.slide.model.effect.ObjectAction;
import app.chart.style.ColorPalette;

import javax.swing.JPanel;

public class PresentTextPanel extends JPanel{

	private ShapeObject presentText;

	private AnimationEffect animationI;
	private IntroductionEffect introduceTI;
	private MultimediaInfo multimediaSI;
	private PresetShape abstractShape;
	private int textureDSI;
	private ObjectAction objectActionI;
	private WrappedObject hyperlinkV;
	private WrappedObject hyLink;
	private TextDocument pdsDoc;
	private ColorPalette colorScheme;

}
