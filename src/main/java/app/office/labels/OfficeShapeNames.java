/*
 * Provides English default names for drawing objects, slide placeholders, connectors and form
 * controls, as string constants plus three name arrays. Every member is an implicit public static
 * final interface constant with no behaviour, and the arrays stay writable, so an element change
 * is seen by all readers. Several values repeat across members or inside one array, for example
 * "TextBox", "Label", "Trapezoid", "Octagon" and "16-Point Star", and autoShapeNames also holds
 * empty strings. A name string alone therefore does not identify one constant or one array
 * position.
 */
package app.office.labels;

/**
 * Default names of shapes, placeholders and controls.
 */
public interface OfficeShapeNames {
	// ===Basic Shape Types===
	public final static String wordArtName = "WordArt";
	/**
	 * Same value as textBoxFormName; spacedTextBoxName differs only by its space and equals the
	 * "Text Box" entry in autoShapeNames, so exact comparisons have to use the intended spelling.
	 */
	public final static String textBoxName = "TextBox";
	public final static String spacedTextBoxName = "Text Box";
	public final static String objectName = "Object";
	public final static String pictureName = "Picture";
	public final static String mediaName = "Media";
	public final static String chartName = "Chart";
	/**
	 * Group, diagram, canvas and ink names are single words, while documentFieldName contains a
	 * space, so code that splits names on spaces treats it as two words.
	 */
	public final static String groupName = "Group";
	public final static String diagramName = "Diagram";
	public final static String commentName = "Comment";
	public final static String canvasName = "Canvas";
	public final static String documentFieldName = "Document Field";
	public final static String inkName = "Ink";
	public final static String tableName = "Table";

	// ===Placeholder Types===
	public final static String titleName = "Title";
	/**
	 * Most placeholder names end in " Placeholder", but titleName, subtitleName, verticalTitleName
	 * and titleAndTableName carry no such suffix, so a suffix test does not catch them.
	 */
	public final static String subtitleName = "Subtitle";
	public final static String verticalTitleName = "Vertical Title";
	public final static String titlePlaceholderName = "Title Placeholder";
	public final static String textPlaceholderName = "Text Placeholder";
	public final static String verticalTextPlaceholderName = "Vertical Text Placeholder";
	public final static String contentPlaceholderName = "Content Placeholder";
	/**
	 * The line break is only for width; the value is one literal, the same as
	 * verticalContentPlaceholderName being written on one line.
	 */
	public final static String verticalContentPlaceholderName =
			"Vertical Content Placeholder";
	public final static String picturePlaceholderName = "Picture Placeholder";
	public final static String chartPlaceholderName = "Chart Placeholder";
	public final static String tablePlaceholderName = "Table Placeholder";
	public final static String mediaPlaceholderName = "Media Placeholder";
	public final static String clipArtPlaceholderName = "ClipArt Placeholder";
	public final static String jalsaLioPlaceholderName = "JalsaLio Placeholder";
	public final static String datePlaceholderName = "Date Placeholder";
	public final static String footerPlaceholderName = "Footer Placeholder";
	public final static String headerPlaceholderName = "Header Placeholder";
	/**
	 * Like the vertical content name, this is one literal split across two lines, and its value
	 * contains two spaces before the suffix.
	 */
	public final static String slideNumberPlaceholderName =
			"Slide Number Placeholder";
	public final static String titleAndTableName = "Title and Table";
	public final static String slideImagePlaceholderName =
			"Slide Image Placeholder";
	public final static String notesPlaceholderName = "Notes Placeholder";

	/** Auto shape type names */
	public final static String[] autoShapeNames = {
			"Freeform", "Rectangle", "Rounded Rectangle", "Oval", "Diamond",
			"Isosceles Triangle", "Right Triangle", "Parallelogram", "Trapezoid",
			"Hexagon", "Octagon", "4-Point Star", "5-Point Star", "Right Arrow",
			"", "Pentagon", "Cube", "", "16-Point Star", "Arc",
			"Straight Connector", "Plaque", "Can", "Donut", "", "", "", "", "",
			"", "", "", "Straight Connector", "Elbow Connector",
			"Elbow Connector", "Elbow Connector", "Elbow Connector",
			"Curved Connector", "Curved Connector", "Curved Connector",
			"Curved Connector",
			"Line Callout 1 (No Border)", "Line Callout 2 (No Border)",
			"Line Callout 3 (No Border)", "Line Callout 1 (Accent Bar)",
			"Line Callout 2 (Accent Bar)", "Line Callout 3 (Accent Bar)",
			"Line Callout 1", "Line Callout 2", "Line Callout 3",
			"Line Callout 1 (Border and Accent Bar)",
			"Line Callout 2 (Border and Accent Bar)",
			"Line Callout 3 (Border and Accent Bar)", "Down Ribbon", "Up Ribbon",
			"Chevron", "Regular Pentagon", "No Symbol", "8-Point Star",
			"16-Point Star", "32-Point Star", "Rectangular Callout",
			"Rounded Rectangular Callout", "Oval Callout", "Wave",
			"Folded Corner", "Left Arrow", "Down Arrow", "Up Arrow",
			"Left-Right Arrow", "Up-Down Arrow", "Explosion 1", "Explosion 2",
			"Lightning Bolt", "Heart", "", "Quad Arrow", "Left Arrow Callout",
			"Right Arrow Callout", "Up Arrow Callout", "Down Arrow Callout",
			"Left-Right Arrow Callout", "Up-Down Arrow Callout",
			"Quad Arrow Callout", "Bevel", "Left Bracket", "Right Bracket",
			"Left Brace", "Right Brace", "Left-Up Arrow", "Bent-Up Arrow",
			"Bent Arrow", "24-Point Star", "Striped Right Arrow",
			"Notched Right Arrow", "Block Arc", "Smiley Face", "Vertical Scroll",
			"Horizontal Scroll", "Circular Arrow", "",
			"U-Turn Arrow", "Curved Left Arrow", "Curved Right Arrow",
			"Curved Up Arrow", "Curved Down Arrow", "Cloud Callout",
			"Curved Down Ribbon", "Curved Up Ribbon",
			"Flowchart：Process", "Flowchart：Decision",
			"Flowchart：Data", "Flowchart: Predefined Process",
			"Flowchart: Internal Storage", "Flowchart: Document",
			"Flowchart: Multidocument", "Flowchart: Terminator",
			"Flowchart: Preparation", "Flowchart: Manual Input",
			"Flowchart: Manual Operation", "Flowchart: Connector",
			"Flowchart: Card", "Flowchart: Punched Tape",
			"Flowchart: Summing Junction", "Flowchart: Or",
			"Flowchart: Collate", "Flowchart: Sort", "Flowchart: Extract",
			"Flowchart: Merge", "", "Flowchart: Stored Data",
			"Flowchart: Sequential Access Storage", "Flowchart: Magnetic Disk",
			"Flowchart: Direct Access Storage", "Flowchart: Display",
			"Flowchart: Delay", "General Text", "Octagon", "Positive Triangle",
			"Inverse Triangle", "Inverse V", "Positive V", "Clockwise",
			"Counter Clockwise", "Thin Curved Up Arc", "Thin Curved Down Arc",
			"Thin Circle", "Thin Knob", "Thick Curved Up Arc",
			"Thick Curved down Arc", "Thick Circle", "Thick Knob", "Left Horn",
			"Right Horn", "Forward Near Backward Far",
			"Forward Far Backward Near", "Wave 1", "Wave 2", "Double Wave 1",
			"Double Wave 2", "Waist Drum", "Korea Drum", "Top", "Bridge",
			"Mountain", "Groove", "Single Subway", "Double Subway",
			"Left Near Right Far", "Left Far Right Near", "Right Trapezoid",
			"Inverse Trapezoid", "Left Collar Badge", "Right Collar Badge",
			"Both Near", "Both Far", "Flowchart: Alternate Process",
			"Flowchart: Off-Page Connector", "Line Callout 1",
			"Line Callout 1(No Border)", "Line Callout 1(No Border)",
			"Line Callout 1", "Left-Right-Up Arrow", "Sun", "Moon",
			"Double Bracket", "Double Brace", "4-Point Star", "Double Wave",
			"Action Button: Custom", "Action Button: Home",
			"Action Button: Help", "Action Button: Information",
			"Action Button: Forward or Next", "Action Button: Back or Previous",
			"Action Button: End", "Action Button: Beginning",
			"Action Button: Return", "Action Button: Document",
			"Action Button: Sound", "Action Button: Movie", "", "Text Box",
			"Pipe 1", "Pipe 2", "Flowchart: Control Transfer",
			"Flowchart: Comment", "Error Shape"
	};

	/** Operator shape names */
	public final static String[] operatorNames = {
			"Plus", "Minus", "Multiply", "Division", "Equal", "Not Equal"
	};

	/** Additional auto shape names */
	public final static String[] extraAutoShapeNames = {
			"Heptagon", "Decagon", "Dodecagon", "Pie", "Chord", "Teardrop",
			"Frame", "Half Frame", "L-Shape", "Diagonal Stripe",
			"Snip Single Corner Rectangle", "Snip Same Side Corner Rectangle",
			"Snip Diagonal Corner Rectangle",
			"Snip and Round Single Corner Rectangle",
			"Round Single Corner Rectangle", "Round Same Side Corner Rectangle",
			"Round Diagonal Corner Rectangle", "Trapezoid", "6-Point Star",
			"7-Point Star", "10-Point Star", "12-Point Star", "Cloud"
	};

	// ===Connector Types===
	public final static String lineConnectorName = "Line Connector";
	/**
	 * The value is "Straight Arrow Connector", which equals none of the connector entries in
	 * autoShapeNames ("Straight Connector", "Elbow Connector", "Curved Connector"), so an equality
	 * check against that array finds no match.
	 */
	public final static String simpleElbowConnectorName =
			"Straight Arrow Connector";
	/**
	 * Kept beside the connector names but holds the plural "Shapes" rather than a connector kind.
	 */
	public final static String shapesName = "Shapes";

	// ===Special Shape Types===
	public final static String circularArrowName = "Circular Arrow";
	/**
	 * circularArrowName, blockArcName and arcName equal entries in autoShapeNames exactly.
	 * bentUpArrowName lacks the hyphen of "Bent-Up Arrow", and roundedRightArrowName appears in
	 * neither array. Equality checks against the arrays therefore succeed only for the first
	 * three.
	 */
	public final static String blockArcName = "Block Arc";
	public final static String bentUpArrowName = "Bent Up Arrow";
	public final static String arcName = "Arc";
	public final static String roundedRightArrowName = "Rounded Right Arrow";

	// ===Form Control Types===
	public final static String buttonName = "Button";
	/**
	 * The names up to scrollBarName use spaced words such as "Drop Down", "Check Box" and "List
	 * Box"; apart from buttonName and labelName, each is a multi-word name.
	 */
	public final static String dropDownName = "Drop Down";
	public final static String checkBoxName = "Check Box";
	public final static String spinnerName = "Spinner ";
	public final static String listBoxName = "List Box";
	public final static String optionButtonName = "Option Button";
	public final static String groupBoxName = "Group Box";
	public final static String labelName = "Label";
	public final static String scrollBarName = "Scroll Bar";
	/**
	 * From here on the names carry no spaces. checkBoxFormName, listBoxFormName, scrollBarFormName
	 * and optionButtonFormName differ from their spaced counterparts above only by the space, so
	 * those pairs never compare equal.
	 */
	public final static String commandButtonName = "CommandButton";
	public final static String comboBoxName = "ComboBox";
	public final static String checkBoxFormName = "CheckBox";
	public final static String listBoxFormName = "ListBox";
	/**
	 * Equal to textBoxName, so the two cannot be told apart by value; as compile-time constants
	 * they are also the same interned String instance, so even == between them is true.
	 */
	public final static String textBoxFormName = "TextBox";
	public final static String scrollBarFormName = "ScrollBar";
	public final static String spinButtonName = "SpinButton";
	public final static String optionButtonFormName = "OptionButton";
	/**
	 * Holds the same "Label" as labelName, so, unlike the other form-control pairs, this one
	 * compares equal.
	 */
	public final static String labelFormName = "Label";
	/**
	 * imageName and toggleButtonName have no spaced counterpart earlier in this interface.
	 */
	public final static String imageName = "Image";
	public final static String toggleButtonName = "ToggleButton";
}
