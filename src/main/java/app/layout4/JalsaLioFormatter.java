/*
 * Stores a style number on a leader shape and then either recolours it through JalsaLioColorizer
 * or formats each of its direct children from their JalsaLio colours. The child pass sets fill and
 * border colour, optionally a grey shadow, and a border width. It then rewrites the text colour of
 * each child's document range. The stored style drives both the border width and whether shadows
 * are allowed, so setJalsaLio_Style must run before any child formatting.
 */
package app.layout4;

import emo.interfaces.graphics.ISolidObject;

import app.attrs.AttributeSet2;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.ShapeUtil;

import java.awt.Color;

/**
 * Applies a JalsaLio style and its colours to the direct children of a leader shape.
 */
public class JalsaLioFormatter 
{
  protected static void applyStyle(ISolidObject obj, int attrRow)
  {
	applyStyleAndColors(obj, attrRow);
  }
  
  public static void applyStyleAndColors(ISolidObject obj, int attrRow)
  {
	// The style is stored first because applyStyleChildren reads it back through
	// getJalsaLio_Style.
	obj.setJalsaLio_Style(attrRow);

	// A shape without a JalsaLio colour is handed to JalsaLioColorizer with its colour type, and
	// no child formatting happens in this method.
	if (!obj.hasJalsaLioColor())
	  JalsaLioColorizer.applyColorType(obj, obj.getJalsaLio_ColorType());
	else
	  applyStyleChildren(obj);
  }

  protected static void applyStyleChildren(ISolidObject obj)
  {
	int i = obj.getJalsaLio_Style();
	// Any style other than 2 falls through to style one, so 0 or 7 both get the 2.0 default border
	// width.
	switch (i)
	{
	case 1:
	  applyStyleTypeOne(obj);
	  break;
	case 2:
	  applyStyleTypeTwo(obj);
	  break;
	default:
	  applyStyleTypeOne(obj);
	  break;
	}
  }

  private static void applyStyleTypeOne(ISolidObject obj)
  {
	applyChildFormatting(obj, 2.0D);
  }

  private static void applyStyleTypeTwo(ISolidObject obj)
  {
	applyChildFormatting(obj, 3.0D);
  }

  /**
   * Each direct child is coloured in turn, and font colours are applied only after all fills and
   * borders are set. A leader with no children returns before any font colour pass.
   */
  private static void applyChildFormatting(ISolidObject leader, double borderWidth)
  {
	ISolidObject[] children = leader.getDirectChild();
	
	if (children == null) return;
	
	for (int i = 0; i < children.length; i++)
	{
	  ISolidObject child = children[i];
	  Color fillColor = child.getJalsaLio_FillColor();
	  Color borderColor = child.getJalsaLio_BorderColor();

	  // Bitmap shapes take their border colour from the fill, so a bitmap child with a null fill
	  // also loses its visible border.
	  if (ShapeUtil.isBitmapShape(child)) {
		borderColor = fillColor;
	  }

	  // A null colour hides the fill or line instead of setting a colour.
	  if (fillColor == null) {
		child.setFillAttLib(child.getFillInfo().setVisible(child.getShareAttLib(), child.getFillAttRow(), child.getFillAttLib(), false));
	  } else {
		child.setFillAttLib(child.getFillInfo().setBackground(child.getShareAttLib(), child.getFillAttRow(), child.getFillAttLib(), fillColor));
	  }

	  if (borderColor == null) {
		child.setLineOtherLib(child.getLineInfo().setVisible(child.getShareAttLib(), child.getFillAttRow(), child.getLineOtherLib(), false));
	  } else {
		child.setLineOtherLib(child.getLineInfo().setBorderColor(child.getShareAttLib(), child.getFillAttRow(), child.getLineOtherLib(), borderColor));

		// Shadows are added only under style 2 and only for children that needsShadow selects.
		// They are written through the list-format helpers as level 21 with an RGB 153,153,153
		// colour.
		if ((needsShadow(leader, child)) && (leader.getJalsaLio_Style() == 2)) {
		  child.setShadowAttLib(ListFormatUtil.setListLevel(child.getShareAttLib(), child.getShadowAttRow(), child.getShadowAttLib(), 21));
		  child.setShadowAttLib(ListFormatUtil.setBulletColor(child.getShareAttLib(), child.getShadowAttRow(), child.getShadowAttLib(), new Color(153, 153, 153)));
		}

		// A positive width on the child wins over the style default, so a child with width 0 under
		// style 2 gets 3.0.
		if (child.getJalsaLio_borderWidth() > 0.0D)
		  child.setLineAttLib(ShapeBorderAttributes.setArrowScale(
			  child.getShareAttLib(), child.getLineAttRow(), child.getLineAttLib(), (float)child.getJalsaLio_borderWidth()));
		else {
		  child.setLineAttLib(ShapeBorderAttributes.setArrowScale(
			  child.getShareAttLib(), child.getLineAttRow(), child.getLineAttLib(), (float)borderWidth));
		}
	  }
	}

	applyFontColor(children);
  }

  // white borders, the leader column of types 10 and 24, and types 50, 72 and 73 get a shadow
  private static boolean needsShadow(ISolidObject leader, ISolidObject child) {
	boolean flag = false;
	// This compares references with Color.white, so an equal colour held in a different Color
	// instance does not count.
	if (child.getJalsaLio_BorderColor() == Color.white) {
	  flag = true;
	}
	int type = leader.getJalsaLio_Type();
	// Types 10 and 24 shadow only the child whose leader value equals the leader's column number.
	// Types 50, 72 and 73 shadow every bordered child.
	if (type != 10 && type != 24) {
	  if (type == 50 || type == 72 || type == 73) {
		flag = true;
	  }
	} else if (child.getLeader() == leader.getColumnNumber()) {
	  flag = true;
	}

	return flag;
  }

  protected static void applyFontColor(ISolidObject[] children)
  {
	for (int i = 0; i < children.length; i++) {
	  Color color = children[i].getJalsaLio_FontColor();
	  // The data is cast to JalsaLioData before the null check, so a child with other content data
	  // throws a ClassCastException. A child with no data is skipped.
	  JalsaLioData data = (JalsaLioData)children[i].getDataByPointer();
	  if (data != null) {
		DocumentModel model = data.getDocumentModel();
		// The != is a reference test, so an equal but distinct Color still rewrites the colour
		// over the whole start-to-end range.
		if (model.getEditor().getColor303(model.getAttributesAt(data.getStartOffset())) != color) {
		  AttributeSet2 attrSet = new AttributeSet2();
		  model.getEditor().setColor(attrSet, color);
		  model.applyAttributes(data.getStartOffset(), data.getEndOffset() - data.getStartOffset(), attrSet);
		}
	  }
	}
  }
}
