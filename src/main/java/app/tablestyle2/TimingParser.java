/*
 * Turns a slide's timing XML, read through a pull parser, into AnimationEffect objects tied to the
 * sheet's shapes, and hands them to the document. parse resets the per-sheet state, walks the
 * timing element, then flush stores the collected effect group under the given index and drops the
 * working maps. Time nodes are followed by depth: the sequence at depth 1, nested nodes at 2 to 4,
 * and each effect node at 5. At depth 5, parseEffect reads the node and binds the finished effect
 * to the shape id that parseTargetElement left in effectCounter. The build list, read after the
 * time nodes, revisits the bound effects through effectTargets to set autoplay, looping, build
 * levels and renumbered group ids.
 */
package app.tablestyle2;

import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import animation.effect.AnimationEffect;
import app.attrs.RowSpanElement;
import app.doc.model.TextRun;
import doc.parse.rtf.ShapeNode;
import app.drawing.reader.ObjectLayouter;
import app.docx.drawing.SlideShapeReader;
import app.editor.input.TextContent;
import app.export.html.CellStyle;
import app.export.html.ColorParser;
import app.format2.IntList;
import app.imagecache.DocumentModel;
import app.media.MediaObject2;
import app.numfmt.NumberParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.SlideTextParser;
import app.props.ColorScheme;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ArrowHelper;
import app.shape.line.CurveLine;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.doc.field.RecordWriter;
import app.style2.WpDocument;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.XmlPullParser;

/**
 * One instance can serve several sheets: initState replaces the per-sheet state at the start of
 * each parse and flush drops most of it again, while the shape map and helpers given to the
 * constructor are kept until release.
 */
public class TimingParser
{
	/**
	 * Shapes keyed by their integer spid; every spTgt, bldP, bldGraphic and trigger lookup goes
	 * through this map.
	 */
	private HashMap einHash;
	private SheetModel sheet;
	private DoorData document;
	/**
	 * Only ever cleared and dropped in release; nothing shown fills it.
	 */
	private IntList pendingState;
	/**
	 * Shape spid to a Vector of group ids whose effects target a paragraph or character range of
	 * that shape; parseBuildList uses it to decide whether a whole-shape effect keeps shape target
	 * -1.
	 */
	private HashMap paragraphIdsByShape;
	/**
	 * Collects what flush passes to the document; on a non-empty sheet it holds just the effect
	 * group.
	 */
	private Vector effects;
	private AnimationScheme effectGroup;
	/**
	 * Spid of the shape named by the most recent spTgt, or -1; parseEffect binds the effect to
	 * this shape once the node's children have been read.
	 */
	private int effectCounter;
	/**
	 * Each bound effect mapped to the spid it was bound under; read back by parseBuildList and by
	 * trigger handling in parseNextCond.
	 */
	private HashMap effectTargets;
	/**
	 * Spid to the last effect of type 4 bound to it, so a later audio or video node can apply its
	 * repeat and fill settings to that effect.
	 */
	private HashMap effectsByShape;
	/**
	 * Set when the depth-2 node has restart="whenNotActive"; while true, bindEffectToShape defers
	 * effects instead of inserting them into the group.
	 */
	private boolean restartWhenNotActive;
	/**
	 * Trigger shape spid read from a nextCondLst, reset to -1 after each one is handled.
	 */
	private int pendingSpId;
	/**
	 * Effects held back from the group while restartWhenNotActive is set; parseNextCond turns them
	 * into trigger effects.
	 */
	private ArrayList deferredEffects;
	/**
	 * Diagram ids collected from dgm targets of the current effect; when non-empty, parseEffect
	 * binds the effect to each of these objects instead of to effectCounter's shape.
	 */
	private List dgmIds;
	/**
	 * Refreshed from the shape reader in every initState, unlike einHash, which is taken once in
	 * the constructor.
	 */
	private HashMap solidObjectsById;
	private SlideTextParser textInfo;
	/**
	 * Once a charRg has been resolved to a paragraph index, this flag and charStartOffset let
	 * later charRg targets of the same effect reuse that index; parseEffect clears both.
	 */
	private boolean charRangeActive;
	/**
	 * Set from masterRel on a behavior's time node and read by parseTo when a "hidden" value is
	 * met; cleared per effect and before each set in a sub-list.
	 */
	private boolean sameClickFlag;
	private boolean nextClickFlag;
	/**
	 * Set by an onNext end condition and consumed by the next indefinite duration, which then gets
	 * timing 5 instead of 6.
	 */
	private boolean nextClickPending;
	private int charStartOffset;
	private DrawingContext app;
	/**
	 * Durations in milliseconds of the behaviors of the current effect; parseEffect takes the
	 * largest and then clears the list.
	 */
	private ArrayList durations;
	private WpDocument slideContext;
	private SlideShapeReader shapeReader;
	private SheetLoader host;
	/**
	 * Maps each deferred effect to its shape's column number, which parseNextCond later applies as
	 * order and repeat type.
	 */
	private HashMap deferredDelays;

	/**
	 * Keeps the collaborators for the parser's lifetime; per-sheet collections are created in
	 * initState.
	 */
	public TimingParser(DrawingContext paramExportContext, SheetLoader paramSheet, SlideShapeReader paramReader,
						DoorData paramDocument, WpDocument slideContext, SlideTextParser paramTextParser)
	{
		this.einHash = paramReader.getShapeMap();
		this.shapeReader = paramReader;
		this.document = paramDocument;
		this.app = paramExportContext;
		this.host = paramSheet;
		this.slideContext = slideContext;
		this.textInfo = paramTextParser;
	}

	/**
	 * Must run before any element is read: it sets a fresh effect group and maps and resets the
	 * counters and flags so state from a previous sheet does not leak in.
	 */
	private void initState(SheetModel sheetModel)
	{
		this.sheet = sheetModel;
		// -1 means no target shape has been seen yet, so parseEffect binds nothing until a spTgt
		// sets a spid.
		this.effectCounter = -1;
		this.effects = new Vector();
		this.effectGroup = new AnimationScheme(this.document);
		this.effectTargets = new HashMap();
		this.effectsByShape = new HashMap();
		this.paragraphIdsByShape = new HashMap();
		this.pendingSpId = -1;
		this.nextClickPending = false;
		this.restartWhenNotActive = false;
		this.sameClickFlag = false;
		this.solidObjectsById = this.shapeReader.getShapeIdMap();
   }

	/**
	 * The int argument is the index under which flush stores the effects in the document and which
	 * becomes the sheet's anchor id; the parser is expected to sit on the timing start tag.
	 */
	public void parse(SheetModel sheetModel, int paramInt, XmlPullParser paramXmlPullParser)
      throws Exception
	{
		initState(sheetModel);
		parseTiming(paramXmlPullParser);
		// Runs even when nothing was parsed; flush then only clears state.
		flush(paramInt);
   }

	/**
	 * Event 2 is a start tag and 3 an end tag; the loop runs until the closing timing tag and
	 * dispatches the two lists it knows, ignoring other elements.
	 */
	private void parseTiming(XmlPullParser paramXmlPullParser)
      throws Exception
	{
		for (int i = paramXmlPullParser.getEventType();
				 (i != 3) || (!paramXmlPullParser.equalsName("timing"));
				 i = paramXmlPullParser.next())
			if (i == 2)
				if (paramXmlPullParser.equalsName("tnLst"))
					parseTimeNode(paramXmlPullParser, 1);
				else if (paramXmlPullParser.equalsName("bldLst"))
					parseBuildList(paramXmlPullParser);
   }

	/**
	 * Called at the bldLst start tag and reads one entry per start tag until the closing bldLst.
	 * The local settings are reset for each entry, then copied onto every bound effect whose spid
	 * and group id match that entry.
	 */
	private void parseBuildList(XmlPullParser paramXmlPullParser)
      throws Exception
	{
		int k1 = paramXmlPullParser.next();
		// Position of the current entry in the build list; it becomes the new group id of matching
		// effects, so effects end up numbered by build order instead of their original grpId.
		int buildIndex = 0;
		while ((k1 != 3) || (!paramXmlPullParser.equalsName("bldLst")))
		{
			if (k1 == 2)
			{
				boolean bool1 = false;
				boolean bool2 = false;
				int i9 = 0;
				int i7 = -1;
				int i11 = 0;
				boolean bool4 = false;
				int i = 0;
				int i2 = 0;
				int i8 = -1;
				// rev and animBg map to looping and autoplay; build maps to i9 as allAtOnce 1, p
				// 2, and p with bldLvl 2 to 5 gives 3 to 6. Example: build="p" bldLvl="3" gives 4.
				if (paramXmlPullParser.equalsName("bldP"))
				{
					String str7 = paramXmlPullParser.getAttributeValue("rev");
					if ((str7 != null) && ("1".equals(str7)))
						bool2 = true;
					String str9 = paramXmlPullParser.getAttributeValue("animBg");
					if ((str9 != null) && ("1".equals(str9)))
						bool1 = true;
					String str10 = paramXmlPullParser.getAttributeValue("build");
					if ((str10 != null) && (str10.length() > 0))
						if ("allAtOnce".equalsIgnoreCase(str10))
							i9 = 1;
						else if ("p".equalsIgnoreCase(str10))
						{
							i9 = 2;
							String str11 = paramXmlPullParser.getAttributeValue("bldLvl");
							if ((str11 != null) && (str11.length() > 0))
								if ("2".equalsIgnoreCase(str11))
									i9 = 3;
								else if ("3".equalsIgnoreCase(str11))
									i9 = 4;
								else if ("4".equalsIgnoreCase(str11))
									i9 = 5;
								else if ("5".equalsIgnoreCase(str11))
									i9 = 6;
						}
					// advAuto holds milliseconds; a value of 1500 later becomes an autoplay delay
					// of 1.5 seconds.
					String str12 = paramXmlPullParser.getAttributeValue("advAuto");
					if ((str12 != null) && (str12.length() > 0))
					{
						i = 1;
						i2 = NumberParser.parseInt(str12, 0);
					}
					String str13 = paramXmlPullParser.getAttributeValue("spid");
					// A missing spid leaves -1, so the shape check below finds no shape and no
					// effect matches, because bound effects carry a real spid.
					if (ColorParser.hasText(str13))
						i8 = NumberParser.parseInt(str13, 0);
					String str14 = paramXmlPullParser.getAttributeValue("grpId");
					if (ColorParser.hasText(str14))
						i7 = NumberParser.parseInt(str14, -1);
				}
				else if (paramXmlPullParser.equalsName("bldGraphic"))
				{
					String str7 = paramXmlPullParser.getAttributeValue("spid");
					if (ColorParser.hasText(str7))
						i8 = NumberParser.parseInt(str7, 0);
					String str9 = paramXmlPullParser.getAttributeValue("grpId");
					if (ColorParser.hasText(str9))
						i7 = NumberParser.parseInt(str9, -1);
					// Unlike bldP, a bldGraphic entry is read to its end tag here, so its bldDgm
					// children are not seen again by the outer loop.
					for (; (k1 != 3) || (!paramXmlPullParser.equalsName("bldGraphic"));
							 k1 = paramXmlPullParser.next())
						if ((k1 == 2) && (paramXmlPullParser.equalsName("bldDgm")))
						{
							// Step count is 1 without bld and 2 for "one". lvlOne gives 6 or 4 and
							// lvlAtOnce 5 or 3, the higher value when the shape is JalsaLio of one
							// of the listed types; other values leave 0.
							String str10 = paramXmlPullParser.getAttributeValue("bld");
							if (str10 == null)
								i11 = 1;
							else if ("one".equals(str10))
								i11 = 2;
							else if ("lvlOne".equals(str10))
							{
								ShapeObject localShapeObject2 = (ShapeObject)this.einHash.get(i8);
								if ((localShapeObject2 != null)
										&& (localShapeObject2.isJalsaLio())
										&& ((localShapeObject2.getJalsaLio_Type() == 114)
										|| (localShapeObject2.getJalsaLio_Type() == 83)
										|| (localShapeObject2.getJalsaLio_Type() == 108)
										|| (localShapeObject2.getJalsaLio_Type() == 107)
										|| (localShapeObject2.getJalsaLio_Type() == 84)
										|| (localShapeObject2.getJalsaLio_Type() == 82)))
									i11 = 6;
								else
									i11 = 4;
							}
							else if ("lvlAtOnce".equals(str10))
							{
								ShapeObject localShapeObject3 = (ShapeObject)this.einHash.get(i8);
								if ((localShapeObject3 != null)
										&& (localShapeObject3.isJalsaLio())
										&& ((localShapeObject3.getJalsaLio_Type() == 114)
										|| (localShapeObject3.getJalsaLio_Type() == 83)
										|| (localShapeObject3.getJalsaLio_Type() == 108)
										|| (localShapeObject3.getJalsaLio_Type() == 107)
										|| (localShapeObject3.getJalsaLio_Type() == 84)
										|| (localShapeObject3.getJalsaLio_Type() == 82)))
									i11 = 5;
								else
									i11 = 3;
							}
							String str11 = paramXmlPullParser.getAttributeValue("rev");
							if ("1".equals(str11))
								bool4 = true;
						}
				}
				else
					paramXmlPullParser.skipSubTree();
				// localIntList starts empty for each entry and only tracks group ids for entries
				// whose build value stays 0.
				ShapeObject localShapeObject4 = null;
				Object localObject = null;
				IntList localIntList = null;
				if ((i8 != -1) && (this.einHash != null))
				{
					localShapeObject4 = (ShapeObject)this.einHash.get(i8);
					if (localShapeObject4 != null)
						localObject = localShapeObject4.getDataByPointer();
				}
				// a known shape is skipped unless its content type is 7 or it is JalsaLio
				if (((localObject == null) || (((SolidContentInterface)localObject).getContentType() != 7))
						&& (localShapeObject4 != null) && (!localShapeObject4.isJalsaLio()))
				{
					k1 = paramXmlPullParser.next();
					continue;
				}
				// Scans all bound effects for each entry; a group id of -1 on the entry never
				// matches, so entries without grpId change nothing.
				for (AnimationEffect localAnimationEffect3 : (Set<AnimationEffect>)this.effectTargets.keySet())
				{
					int i6 = ((Integer)this.effectTargets.get(localAnimationEffect3)).intValue();
					if ((i6 != 0) && (i8 == i6)
							&& (localAnimationEffect3.getGroupId() == i7)
							&& (i7 != -1))
					{
						if (paramXmlPullParser.equalsName("bldP"))
						{
							// A whole-shape effect gets shape target -1 when the same shape also
							// has paragraph-level effects of this group, otherwise 0.
							if (localAnimationEffect3.getTargetIndex() == -1)
							{
								if ((this.paragraphIdsByShape.containsKey(i6))
										&& (((Vector)this.paragraphIdsByShape
										.get(i6)).contains(i7)))
									localAnimationEffect3
											.setShapeTarget(-1);
								else
									localAnimationEffect3.setShapeTarget(0);
							}
							localAnimationEffect3.setAutoPlay(bool1);
							localAnimationEffect3.setLooping(bool2);
							// advAuto overrides animBg: the effect always plays automatically and
							// gets the delay in seconds.
							if (i != 0)
							{
								localAnimationEffect3.setAutoPlay(true);
								localAnimationEffect3
										.setDelayTime(i2 / 1000.0F);
							}
							// Build levels apply only to effects that target a paragraph or
							// character range; whole-shape effects keep their target.
							if (i9 > 0)
							{
								if (localAnimationEffect3.getTargetIndex() != -1)
									localAnimationEffect3
											.setShapeTarget(i9);
							}
							else if (i9 == 0)
							{
								// With no build value, a group id seen again in this entry moves
								// buildIndex forward first, so repeated groups get distinct
								// numbers.
								if (localIntList == null)
									localIntList = new IntList();
								if (localIntList.contains(localAnimationEffect3.getGroupId()))
									buildIndex += 1;
								localIntList.add(buildIndex);
							}
							// Runs for every matching bldP effect; each gets the current build
							// position as its group id.
							localAnimationEffect3.setGroupId(buildIndex);
						}
						else if (paramXmlPullParser.equalsName("bldGraphic"))
						{
							// For a graphic, the step count from bldDgm is stored as the sequence
							// id, and rev as the text-linked flag.
							localAnimationEffect3.setGroupId(buildIndex);
							localAnimationEffect3.setSequenceId(i11);
							localAnimationEffect3.setTextLinked(bool4);
						}
					}
				}
				// Reached only by entries not skipped by the shape check; skipped entries keep
				// buildIndex unchanged.
				buildIndex += 1;
			}
			k1 = paramXmlPullParser.next();
		}
   }

	/**
	 * Depth 1 is the time node list, 5 an effect node. Depths 2 to 4 read their own cTn down to
	 * its closing tag and recurse one level deeper for each nested cTn. Because the deeper call
	 * consumes that cTn's whole subtree, the closing tag ending this loop is its own.
	 */
	private void parseTimeNode(XmlPullParser paramXmlPullParser, int paramInt)
      throws Exception
	{
		if (paramInt == 1)
			parseSequence(paramXmlPullParser, paramInt);
		else if (paramInt == 5)
		{
			parseEffect(paramXmlPullParser);
		}
		else
		{
			// The restart setting belongs to the depth-2 node and is reset there, so it applies to
			// every effect below it until the next depth-2 node. A whenNotActive node also starts
			// an empty deferred list.
			if (paramInt == 2)
			{
				this.restartWhenNotActive = false;
				String str = paramXmlPullParser.getAttributeValue("restart");
				if ("whenNotActive".equalsIgnoreCase(str))
				{
					this.restartWhenNotActive = true;
					if (this.deferredEffects == null)
						this.deferredEffects = new ArrayList();
					else
						this.deferredEffects.clear();
				}
			}
			int i = paramXmlPullParser.next();
			// The first event is read before the loop so the cTn start tag this method was called
			// on is not counted again.
			while ((i != 3) || (!paramXmlPullParser.equalsName("cTn")))
			{
				if ((i == 2) && (paramXmlPullParser.equalsName("cTn")))
					parseTimeNode(paramXmlPullParser, paramInt + 1);
				i = paramXmlPullParser.next();
			}
		}
   }

	/**
	 * Stops at the first cTn end tag it sees itself; nested cTn elements inside the seq are
	 * consumed by parseTimeNode before then.
	 */
	private void parseSequence(XmlPullParser paramXmlPullParser, int paramInt)
      throws Exception
	{
		for (int i = paramXmlPullParser.getEventType();
				 (i != 3) || (!paramXmlPullParser.equalsName("cTn"));
				 i = paramXmlPullParser.next())
			if (i == 2)
				if (paramXmlPullParser.equalsName("seq"))
				{
					// Inside a seq, each cTn starts a depth-2 node and a nextCondLst may register
					// deferred effects as triggers; the inner loop ends at the seq end tag.
					while ((i != 3) || (!paramXmlPullParser.equalsName("seq")))
					{
						if (i == 2)
							if (paramXmlPullParser.equalsName("cTn"))
								parseTimeNode(paramXmlPullParser, 2);
							else if (paramXmlPullParser.equalsName("nextCondLst"))
								parseNextCond(paramXmlPullParser);
						i = paramXmlPullParser.next();
					}
				}
				else if ((paramXmlPullParser.equalsName("audio"))
						|| (paramXmlPullParser.equalsName("video")))
					parseMediaNode(paramXmlPullParser);
   }

	/**
	 * Reads the trigger shape by stepping straight through cond, tgtEl and spTgt, one event each;
	 * any other element or event in between leaves pendingSpId at -1.
	 */
	private void parseNextCond(XmlPullParser paramXmlPullParser)
      throws Exception
	{
		paramXmlPullParser.next();
		if (paramXmlPullParser.equalsName("cond"))
		{
			paramXmlPullParser.next();
			if (paramXmlPullParser.equalsName("tgtEl"))
			{
				paramXmlPullParser.next();
				if (paramXmlPullParser.equalsName("spTgt"))
					this.pendingSpId = NumberParser.parseInt(paramXmlPullParser
							.getAttributeValue("spid"), -1);
			}
		}
		// Each deferred effect whose own shape still exists and has a column number is registered
		// as a trigger effect under the trigger shape's column number. Example: an effect deferred
		// with column 4 gets order 4 and repeat type 4.
		if ((this.restartWhenNotActive) && (this.pendingSpId != -1)
				&& (this.einHash.get(this.pendingSpId) != null))
		{
			int i = -1;
			int j = this.deferredEffects.size();
			for (int k = 0; k < j; k++)
			{
				AnimationEffect localAnimationEffect = (AnimationEffect)this.deferredEffects.get(k);
				int m = ((Integer)this.effectTargets.get(localAnimationEffect)).intValue();
				if (this.einHash.get(m) != null)
				{
					// The map holds column numbers; -1 marks a shape that had none, and such
					// effects are left out.
					int n = ((Integer)this.deferredDelays.get(localAnimationEffect)).intValue();
					if (n != -1)
					{
						localAnimationEffect.setOrder(n);
						localAnimationEffect.setRepeatType(n);
						this.sheet.addTriggerEffect(((ShapeObject)this.einHash
								.get(this.pendingSpId)).getColumnNumber(), localAnimationEffect);
					}
				}
			}
		}
		// Reset so the next nextCondLst does not reuse this trigger.
		this.pendingSpId = -1;
   }

	/**
	 * Called at a depth-5 cTn start tag. The node's attributes set the effect's type, order, fill,
	 * group and speed; child lists then set timing, targets and values; finally the longest
	 * behavior duration is applied and the effect is bound to its shape.
	 */
	private void parseEffect(XmlPullParser paramXmlPullParser)
      throws Exception
	{
		AnimationEffect localAnimationEffect1 = new AnimationEffect(this.document);
		this.charRangeActive = false;
		this.charStartOffset = 0;
		this.sameClickFlag = false;
		this.nextClickFlag = false;
		// presetClass becomes 1 to 5 for entr, exit, emph, path and mediacall, and 0 otherwise;
		// RecordWriter turns it, with presetID and presetSubtype, into the effect type, id and
		// subtype.
		int i = NumberParser.parseInt(paramXmlPullParser.getAttributeValue("presetID"), -1);
		String str5 = paramXmlPullParser.getAttributeValue("presetClass");
		int j = 0;
		if ("entr".equalsIgnoreCase(str5))
			j = 1;
		else if ("exit".equalsIgnoreCase(str5))
			j = 2;
		else if ("emph".equalsIgnoreCase(str5))
			j = 3;
		else if ("path".equalsIgnoreCase(str5))
			j = 4;
		else if ("mediacall".equalsIgnoreCase(str5))
			j = 5;
		// presetSubtype defaults to 0 when missing.
		int k = NumberParser.parseInt(paramXmlPullParser.getAttributeValue("presetSubtype"), 0);
		int m = RecordWriter.getEffectId(j, i);
		localAnimationEffect1.setEffectTypeAndId(RecordWriter.getEffectType(j), m);
		localAnimationEffect1.setLevel3(RecordWriter.getEffectSubtype(j, i, k));
		// nodeType maps withEffect to 1, afterEffect to 2, and anything else, including a click
		// effect, to 0.
		str5 = paramXmlPullParser.getAttributeValue("nodeType");
		int n = 0;
		if ("withEffect".equalsIgnoreCase(str5))
			n = 1;
		else if ("afterEffect".equalsIgnoreCase(str5))
			n = 2;
		localAnimationEffect1.setDirection(n);
		str5 = paramXmlPullParser.getAttributeValue("fill");
		if ("remove".equalsIgnoreCase(str5))
			localAnimationEffect1.setReverse(true);
		localAnimationEffect1.setGroupId(NumberParser.parseInt(paramXmlPullParser.getAttributeValue("grpId"), -1));
		// repeatCount values are mapped: "indefinite" gives 7, and 2000, 3000, 4000, 5000 and
		// 10000 give 1, 2, 3, 4 and 5. Any other number gives -1 and is kept as a speed in
		// seconds. Example: 2500 gives -1 and speed 2.5.
		int i1 = 0;
		str5 = paramXmlPullParser.getAttributeValue("repeatCount");
		if ("indefinite".equalsIgnoreCase(str5))
			i1 = 7;
		// -2 is the fallback when the value is absent or does not parse, which leaves i1 at 0 or
		// at the 7 set for indefinite.
		int i2 = NumberParser.parseInt(str5, -2);
		if (i2 != -2)
			switch (i2)
			{
				case 5000:
					i1 = 4;
					break;
				case 4000:
					i1 = 3;
					break;
				case 3000:
					i1 = 2;
					break;
				case 2000:
					i1 = 1;
					break;
				case 10000:
					i1 = 5;
					break;
				default:
					i1 = -1;
			}
		localAnimationEffect1.setEasing(i1);
		// Only unmatched repeat counts keep a raw speed; listed ones are carried by the code
		// alone.
		if (i1 == -1)
			localAnimationEffect1.setSpeed(i2 / 1000.0F);
		// accel and decel clear the visible and enabled flags unless they equal exactly 50000; a
		// missing attribute counts as -1 and clears them too.
		if (NumberParser.parseInt(paramXmlPullParser.getAttributeValue("accel")
				, -1) != 50000)
			localAnimationEffect1.setVisible(false);
		if (NumberParser.parseInt(paramXmlPullParser.getAttributeValue("decel")
				, -1) != 50000)
			localAnimationEffect1.setEnabled(false);
		if (NumberParser.parseInt(paramXmlPullParser.getAttributeValue("autoRev")
				, -1) == 1)
			localAnimationEffect1.setShrinking(true);
		Object localObject = null;
		// Starts with the event after the cTn start tag and reads the node's children up to its
		// closing cTn.
		int i3 = paramXmlPullParser.next();
		while ((i3 != 3) || (!paramXmlPullParser.equalsName("cTn")))
		{
			if (i3 == 2)
			{
				if (paramXmlPullParser.equalsName("stCondLst"))
				{
					// The start delay is given in milliseconds and stored in seconds; a missing or
					// unparsed delay gives -1 / 1000.
					localObject = parseCondAttr(paramXmlPullParser, "delay");
					if (localObject != null)
						localAnimationEffect1
								.setStartTime(NumberParser.parseInt((String)localObject, -1) / 1000.0F);
				}
				else if (paramXmlPullParser.equalsName("endCondLst"))
				{
					localObject = parseCondAttr(paramXmlPullParser, "evt");
					// An onNext end condition is remembered for the next indefinite duration, and
					// an indefinite repeat becomes easing 6.
					if ("onNext".equalsIgnoreCase((String)localObject))
					{
						this.nextClickPending = true;
						if (i1 == 7)
							localAnimationEffect1.setEasing(6);
					}
				}
				else if (paramXmlPullParser.equalsName("subTnLst"))
					parseSubTnList(paramXmlPullParser, localAnimationEffect1);
				else if (paramXmlPullParser.equalsName("childTnLst"))
					parseChildTnList(paramXmlPullParser, localAnimationEffect1);
				else if (paramXmlPullParser.equalsName("iterate"))
					parseIterate(paramXmlPullParser, localAnimationEffect1);
			}
			i3 = paramXmlPullParser.next();
		}
		// Uses the longest behavior duration. Emphasis presets 20, 27 and 36 double it and
		// entrance preset 34 scales it by 1.25. Example: emphasis preset 20 with 1000 ms becomes
		// 2000 and maps to timing code 2.
		localObject = this.durations;
		if ((localObject != null) && (((ArrayList)localObject).size() > 0))
		{
			int i4 = ((Integer)Collections.max((ArrayList)localObject)).intValue();
			// This scaling happens before the lookup, so the adjusted value decides which timing
			// code matches.
			if ((j == 3) && ((i == 20) || (i == 27) || (i == 36)))
				i4 *= 2;
			if ((j == 1) && (i == 34))
				i4 = (int)(i4 * 1.25D);
			int i5 = -1;
			switch (i4)
			{
				case 1000:
					i5 = 3;
					break;
				case 2000:
					i5 = 2;
					break;
				case 3000:
					i5 = 1;
					break;
				case 5000:
					i5 = 0;
					break;
				case 500:
					i5 = 4;
			}
			// A timing already set from an indefinite duration, 5 or 6, is kept; otherwise the
			// code for 500, 1000, 2000, 3000 or 5000 ms is used, or -1.
			if (localAnimationEffect1.getTiming() <= 0)
				localAnimationEffect1.setTiming(i5);
			if (i5 == -1)
				localAnimationEffect1.setDuration(i4 / 1000.0F);
		}
		// For effect type 0 with id 2, the iterate scale is divided by the effect's span. Example:
		// scale 10 with start 1 and end 3 becomes 10 / 2 * 100 = 500. A span of 0, below 0 or
		// exactly 0.001 counts as 5.
		if ((localAnimationEffect1.getEffectType() == 0)
				&& (localAnimationEffect1.getEffectId() == 2)
				&& (localAnimationEffect1.getScalePercent() != 0.0F))
		{
			float f1 = localAnimationEffect1.getEnd()
					- localAnimationEffect1.getStart();
			if ((f1 == 0.001F) || (f1 <= 0.0F))
				f1 = 5.0F;
			localAnimationEffect1.setScalePercent(localAnimationEffect1
					.getScalePercent() / f1 * 100.0F);
		}
		// Emptied here so the next effect starts with no durations.
		this.durations.clear();
		// Diagram targets take priority: the effect is bound to every listed object found by id,
		// and effectCounter's shape is then not used.
		if ((this.dgmIds != null) && (this.dgmIds.size() > 0))
		{
			int i6 = this.dgmIds.size();
			for (int i7 = 0; i7 < i6; i7++)
			{
				ISolidObject localISolidObject = this.solidObjectsById == null ? null
						: (ISolidObject)this.solidObjectsById
						.get(this.dgmIds.get(i7));
				if (localISolidObject != null)
					bindEffectToShape(localAnimationEffect1, localISolidObject);
			}
		}
		else if ((this.effectCounter != -1) && (this.einHash != null)
				&& (this.einHash.get(this.effectCounter) != null))
			bindEffectToShape(localAnimationEffect1,
					(ISolidObject)this.einHash.get(this.effectCounter));
   }

	/**
	 * Each binding records the current effectCounter spid, not the id of the passed object, and
	 * uses that object only for its column number.
	 */
	private void bindEffectToShape(AnimationEffect paramAnimationEffect, ISolidObject paramISolidObject)
	{
		this.effectTargets.put(paramAnimationEffect, this.effectCounter);
		// Only type-4 effects are indexed by spid, for parseMediaNode; a later one for the same
		// spid replaces the earlier.
		if (paramAnimationEffect.getEffectType() == 4)
			this.effectsByShape.put(this.effectCounter, paramAnimationEffect);
		int i = paramISolidObject.getColumnNumber();
		// Normal effects are appended at the end of the group, so group order follows document
		// order.
		if ((!this.restartWhenNotActive) && (i != -1))
		{
			this.effectGroup.insertEffect(i, paramAnimationEffect, this.effectGroup
					.getEffectCount(), false);
		}
		else
		{
			// The map is created lazily; deferredEffects comes from the whenNotActive branch in
			// parseTimeNode.
			if (this.deferredDelays == null)
				this.deferredDelays = new HashMap();
			this.deferredEffects.add(paramAnimationEffect);
			this.deferredDelays.put(paramAnimationEffect, Integer.valueOf(i));
		}
	}

	/**
	 * type "wd" sets split mode 1 and "lt" sets 2; the tmPct or tmAbs value divided by 1000
	 * becomes the scale. Example: 5000 gives 5.0, and a missing value gives 10.0.
	 */
	private void parseIterate(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
      throws Exception
	{
		String str = null;
		str = paramXmlPullParser.getAttributeValue("type");
		if ("wd".equalsIgnoreCase(str))
			paramAnimationEffect.setSplitMode(1);
		else if ("lt".equalsIgnoreCase(str))
			paramAnimationEffect.setSplitMode(2);
		// Reads children until the closing iterate; if both tmPct and tmAbs appear, the later one
		// wins.
		for (int i = paramXmlPullParser.getEventType();
				 (i != 3) || (!paramXmlPullParser.equalsName("iterate"));
				 i = paramXmlPullParser.next())
			if (i == 2)
				if (paramXmlPullParser.equalsName("tmPct"))
				{
					str = paramXmlPullParser.getAttributeValue("val");
					paramAnimationEffect.setScalePercent(NumberParser
							.parseInt(str, 10000) / 1000.0F);
				}
				else if (paramXmlPullParser.equalsName("tmAbs"))
				{
					str = paramXmlPullParser.getAttributeValue("val");
					paramAnimationEffect.setScalePercent(NumberParser.parseInt(str, 10000) / 1000.0F);
				}
   }

	/**
	 * Collects targets and values for all behaviors of the effect. dgmIds is emptied first so
	 * diagram ids from the previous effect are not reused.
	 */
	private void parseChildTnList(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
      throws Exception
	{
		if (this.dgmIds == null)
			this.dgmIds = new ArrayList();
		else
			this.dgmIds.clear();
		// A motion path created for a set or animMotion element stays in use for the following
		// siblings in the same list, so their targets may also attach it to the shape.
		ShapeObject localShapeObject = null;
		for (int i = paramXmlPullParser.getEventType();
				 (i != 3) || (!paramXmlPullParser.equalsName("childTnLst"));
				 i = paramXmlPullParser.next())
			if (i == 2)
				if ((paramXmlPullParser.equalsName("set"))
						|| (paramXmlPullParser.equalsName("animMotion")))
				{
					// parseMotionPath only reads attributes, so the same element is then walked
					// for its behavior, to and by children.
					localShapeObject = parseMotionPath(paramXmlPullParser,
							paramAnimationEffect);
					parseBehaviorTargets(paramXmlPullParser, paramAnimationEffect,
							localShapeObject, false);
				}
				else if ((paramXmlPullParser.equalsName("animEffect"))
						|| (paramXmlPullParser.equalsName("animRot"))
						|| (paramXmlPullParser.equalsName("anim"))
						|| (paramXmlPullParser.equalsName("animClr"))
						|| (paramXmlPullParser.equalsName("animScale"))
						|| (paramXmlPullParser.equalsName("cmd")))
				{
					parseAnimValues(paramXmlPullParser, paramAnimationEffect);
					parseBehaviorTargets(paramXmlPullParser, paramAnimationEffect,
							localShapeObject, false);
				}
	}

	/**
	 * Reads three attributes in turn. A later match overwrites the fill type and scale set by an
	 * earlier one.
	 */
	private void parseAnimValues(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
	{
		String str = null;
		str = paramXmlPullParser.getAttributeValue("by");
		// A leading minus sets group id 1, otherwise 0, which replaces the grpId read from the
		// cTn. The value is in 60000ths and is rounded to two decimals. Example: by="10800000"
		// gives 180, fill type 1 and scale 180.
		if ((str != null) && (str.length() > 0))
		{
			if (str.startsWith("-"))
			{
				paramAnimationEffect.setGroupId(1);
				str = str.substring(1);
			}
			else
			{
				paramAnimationEffect.setGroupId(0);
			}
			int i = NumberParser.parseInt(str, 0);
			float f = (int)(i / 60000.0F * 100.0F + 0.5D) / 100.0F;
			if (f == 90.0F)
			{
				paramAnimationEffect.setFillType(0);
				paramAnimationEffect.setOpacityScale(90.0F);
			}
			else if (f == 180.0F)
			{
				paramAnimationEffect.setFillType(1);
				paramAnimationEffect.setOpacityScale(180.0F);
			}
			else if (f == 360.0F)
			{
				paramAnimationEffect.setFillType(2);
				paramAnimationEffect.setOpacityScale(360.0F);
			}
			else if (f == 720.0F)
			{
				paramAnimationEffect.setFillType(3);
				paramAnimationEffect.setOpacityScale(720.0F);
			}
			else
			{
				paramAnimationEffect.setFillType(-1);
				paramAnimationEffect.setOpacityScale(f);
			}
		}
		str = paramXmlPullParser.getAttributeValue("prLst");
		if ((str != null) && (str.length() > 0) && (str.startsWith("opacity:")))
		{
			str = str.substring(8).trim();
			if (str.length() > 0)
			{
				// The opacity is turned into a percent of change: "opacity:0.5" gives (1 - 0.5) *
				// 100 = 50, which sets fill type 1 and scale 0.5. Unlisted percents change
				// nothing.
				int j = (int)((1.0F - ColorParser.parseFloat(str, 0.0F))
						* 100.0F);
				if (j == 25)
				{
					paramAnimationEffect.setFillType(0);
					paramAnimationEffect.setOpacityScale(0.25F);
				}
				else if (j == 50)
				{
					paramAnimationEffect.setFillType(1);
					paramAnimationEffect.setOpacityScale(0.5F);
				}
				else if (j == 75)
				{
					paramAnimationEffect.setFillType(2);
					paramAnimationEffect.setOpacityScale(0.75F);
				}
				else if (j == 100)
				{
					paramAnimationEffect.setFillType(3);
					paramAnimationEffect.setOpacityScale(1.0F);
				}
			}
		}
		str = paramXmlPullParser.getAttributeValue("to");
		if (ColorParser.hasText(str))
		{
			int k = paramAnimationEffect.getEffectType();
			int m = paramAnimationEffect.getEffectId();
			// The to value is only used for effect type 1 with id 3, and only four exact strings
			// match.
			if ((k == 1) && (m == 3))
				if ("0.25".equals(str))
				{
					paramAnimationEffect.setFillType(0);
					paramAnimationEffect.setOpacityScale(0.25F);
				}
				else if ("0.5".equals(str))
				{
					paramAnimationEffect.setFillType(1);
					paramAnimationEffect.setOpacityScale(0.5F);
				}
				else if ("1.5".equals(str))
				{
					paramAnimationEffect.setFillType(2);
					paramAnimationEffect.setOpacityScale(1.5F);
				}
				else if ("4".equals(str))
				{
					paramAnimationEffect.setFillType(3);
					paramAnimationEffect.setOpacityScale(4.0F);
				}
		}
   }

	/**
	 * Builds a shape for a motion path when the element has a path and the effect type is 3;
	 * otherwise it returns null and no path is attached.
	 */
	private ShapeObject parseMotionPath(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
	{
		ShapeObject localShapeObject = null;
		String str1 = paramXmlPullParser.getAttributeValue("path");
		if ((ColorParser.hasText(str1)) && (paramAnimationEffect.getEffectType() == 3))
		{
			DocumentModel localDocumentModel = this.sheet.getDocumentModel();
			// The document model's width and height, divided by 1000 and scaled by POINT_TO_PIXEL,
			// give the pixel size the path is created in.
			int i = (int)(localDocumentModel.getWidth() / 1000
					* DlgUtility.POINT_TO_PIXEL);
			int k = (int)(localDocumentModel.getHeight() / 1000
					* DlgUtility.POINT_TO_PIXEL);
			localShapeObject = (ShapeObject)ArrowHelper.createShapeWithMediator(this.document, str1, i, k, null, paramAnimationEffect
					.getEffectId());
			if (localShapeObject != null)
			{
				CellStyle.applyStore(localShapeObject, this.app.getStore());
				ObjectLayouter.extendShapeData(localShapeObject);
				String str2 = paramXmlPullParser.getAttributeValue("pathEditMode");
				// Only "relative" unlocks the path; any other or missing value locks it.
				if ("relative".equalsIgnoreCase(str2))
					localShapeObject.setPathLock(false);
				else
					localShapeObject.setPathLock(true);
				// rAng is in 60000ths of a degree: 5400000 gives 90. The curve is turned by the
				// negative angle while the shape records the positive one.
				String str3 = paramXmlPullParser.getAttributeValue("rAng");
				if (str3 != null)
				{
					int m = NumberParser.parseInt(str3, 0);
					float f = m / 60000.0F;
					if (localShapeObject != null)
					{
						((CurveLine)localShapeObject.getShapeByPointer()).rotateLine(-f);
						((CurveLine)localShapeObject.getShapeByPointer()).updateBounds();
						localShapeObject.setRotateAngle(f);
					}
				}
			}
		}
		return localShapeObject;
	}

	/**
	 * Reads one behavior element, from its start tag to its matching end tag, sending cBhvr, to
	 * and by children to their readers. The boolean marks sub-list behaviors, which skip target
	 * elements and store colors in the anchor and outline slots.
	 */
	private void parseBehaviorTargets(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect, ShapeObject paramShapeObject, boolean paramBoolean)
      throws Exception
	{
		int i = paramXmlPullParser.getEventType();
		// The element's name is saved first because the loop's end test needs it after nested
		// elements have been read.
		String str1 = paramXmlPullParser.getNameINS();
		while ((i != 3) || (!paramXmlPullParser.equalsName(str1)))
		{
			if (i == 2)
				if (paramXmlPullParser.equalsName("cBhvr"))
					parseBehavior(paramXmlPullParser, paramAnimationEffect,
							paramShapeObject, paramBoolean);
				else if (paramXmlPullParser.equalsName("to"))
					parseTo(paramXmlPullParser, paramAnimationEffect, paramBoolean);
				else if (paramXmlPullParser.equalsName("by"))
					parseBy(paramXmlPullParser, paramAnimationEffect);
			i = paramXmlPullParser.next();
		}
   }

	/**
	 * x and y are in thousandths of a percent and default to 150000; dividing by 10 gives
	 * hundredths. Example: x=50000 and y=50000 give k = m = 5000, color mode 2, fill type 1 and
	 * scale 0.5.
	 */
	private void parseBy(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
	{
		String str1 = paramXmlPullParser.getAttributeValue("x");
		String str2 = paramXmlPullParser.getAttributeValue("y");
		int i = NumberParser.parseInt(str1, 150000);
		int j = NumberParser.parseInt(str2, 150000);
		int k = Math.round(i / 10.0F);
		int m = Math.round(j / 10.0F);
		int n = k;
		// If y is unchanged at 10000 (100 percent), x is used with mode 0. If only x is 100
		// percent, y is used with mode 1. Otherwise x is used with mode 2.
		if (m == 10000)
		{
			paramAnimationEffect.setColorMode(0);
		}
		else if (k == 10000)
		{
			n = m;
			paramAnimationEffect.setColorMode(1);
		}
		else
		{
			paramAnimationEffect.setColorMode(2);
		}
		if (n == 2500)
			paramAnimationEffect.setFillType(0);
		else if (n == 5000)
			paramAnimationEffect.setFillType(1);
		else if (n == 15000)
			paramAnimationEffect.setFillType(2);
		else if (n == 40000)
			paramAnimationEffect.setFillType(3);
		else
			paramAnimationEffect.setFillType(-1);
		// Rounding mode 4 is half-up, so the percent is rounded to two decimals before the final
		// scale is set as a fraction.
		BigDecimal localBigDecimal = new BigDecimal(n / 100.0F).setScale(2,
				4);
		float f = localBigDecimal.floatValue();
		paramAnimationEffect.setOpacityScale(f / 100.0F);
	}

	/**
	 * Reads a to element. A scheme color sets an index and paint, and an sRGB color sets an RGB
	 * value. With the boolean set, scheme colors go to the anchor and outline and sRGB colors to
	 * the anchor RGB; otherwise they go to clip, fill or stroke.
	 */
	private void parseTo(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect, boolean paramBoolean)
      throws Exception
	{
		Object localObject = null;
		// The shared color parser keeps the scheme index, last effect and color of the element it
		// last read; each branch reads them right after parsing.
		app.office.ooxml.ColorParser localColorParser = this.app.getModel();
		int i = paramXmlPullParser.getEventType();
		int j;
		for (; (i != 3) || (!paramXmlPullParser.equalsName("to"));
				 i = paramXmlPullParser
                      .next())
			if (i == 2)
				if (paramXmlPullParser.equalsName("clrVal"))
				{
					// Colors wrapped in clrVal always go to the clip, fill or stroke slots,
					// regardless of the boolean.
					while ((i != 3) || (!paramXmlPullParser.equalsName("clrVal")))
					{
						if (i == 2)
							if (paramXmlPullParser.equalsName("schemeClr"))
							{
								localColorParser.parseColorElement(
										paramXmlPullParser, null, -1, true,
										true);
								j = localColorParser.getSchemeIndex();
								if (j != -1)
								{
									paramAnimationEffect.setClipId(j);
									localObject = localColorParser.getLastEffect();
									if (localObject != null)
										paramAnimationEffect
												.setFillPaint((ColorScheme)localObject);
								}
							}
							else if (paramXmlPullParser.equalsName("srgbClr"))
							{
								// Here the hex value is parsed straight from the attribute instead
								// of through the shared color parser.
								localObject = app.parseColor(paramXmlPullParser
										.getAttributeValue("val"));
								if (localObject != null)
									paramAnimationEffect.setStrokeId(((Color)localObject).getRGB());
							}
						i = paramXmlPullParser.next();
					}
				}
				else if (paramXmlPullParser.equalsName("schemeClr"))
				{
					localColorParser.parseColorElement(paramXmlPullParser, null,
							-1, true, true);
					j = localColorParser.getSchemeIndex();
					if (j != -1)
					{
						localObject = localColorParser.getLastEffect();
						if (paramBoolean)
						{
							paramAnimationEffect.setLoopType(0);
							paramAnimationEffect.setAnchorId(j);
							if (localObject != null)
								paramAnimationEffect.setOutlinePaint((ColorScheme)localObject);
						}
						else
						{
							paramAnimationEffect.setClipId(j);
							if (localObject != null)
								paramAnimationEffect.setFillPaint((ColorScheme)localObject);
						}
					}
				}
				else if (paramXmlPullParser.equalsName("srgbClr"))
				{
					localColorParser.parseColorElement(paramXmlPullParser, null,
							-1, true, true);
					localObject = localColorParser.getColor();
					if (localObject != null)
						if (paramBoolean)
						{
							paramAnimationEffect.setLoopType(1);
							paramAnimationEffect.setAnchorId(-1);
							paramAnimationEffect.setAnchorRgb(((Color)localObject).getRGB());
						}
						else
						{
							paramAnimationEffect.setStrokeId(((Color)localObject).getRGB());
						}
				}
				else if (paramXmlPullParser.equalsName("strVal"))
				{
					// A "hidden" value marks the effect as hiding with the same click (3) or the
					// next click (4), as set by masterRel in parseBehavior, and then ends this
					// loop at once.
					String str = paramXmlPullParser.getAttributeValue("val");
					if ("hidden".equalsIgnoreCase(str))
					{
						if (this.sameClickFlag)
							paramAnimationEffect.setLoopType(3);
						else if (this.nextClickFlag)
							paramAnimationEffect.setLoopType(4);
						break;
					}
					// Other text that does not start with a digit is kept as the effect's text.
					if ((str != null) && (str.length() > 0))
					{
						j = str.charAt(0);
						if (!Character.isDigit(j))
							paramAnimationEffect.setText(str);
					}
				}
	}

	/**
	 * Reads a cBhvr element. Its cTn gives the duration, which is recorded in the durations list
	 * after adding the start delay; its tgtEl gives the target unless the boolean is set.
	 */
	private void parseBehavior(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect, ShapeObject paramShapeObject, boolean paramBoolean)
      throws Exception
	{
		for (int i = paramXmlPullParser.getEventType();
				 (i != 3) || (!paramXmlPullParser.equalsName("cBhvr"));
				 i = paramXmlPullParser.next())
		{
			// Both are reset on every event, so a duration only lives while its own cTn is read.
			int m = 0;
			int k = -1;
			String str4;
			if (i == 2)
				if (paramXmlPullParser.equalsName("cTn"))
				{
					// A speed of -100000, or any below -1, reverses the motion path when one is
					// present.
					m = NumberParser.parseInt(paramXmlPullParser
							.getAttributeValue("spd"), -1);
					if (((m == -100000) || (m < -1))
							&& (paramShapeObject != null))
						paramShapeObject.setPathReverse(true);
					// An indefinite duration sets timing 5 after an onNext end condition,
					// consuming that flag, and 6 otherwise; it adds no entry to durations.
					str4 = paramXmlPullParser.getAttributeValue("dur");
					if ((str4 != null) && (str4 != "1"))
					{
						if ("indefinite".equalsIgnoreCase(str4))
						{
							if (this.nextClickPending)
							{
								paramAnimationEffect.setTiming(5);
								this.nextClickPending = false;
							}
							else
							{
								paramAnimationEffect.setTiming(6);
							}
						}
						else
							k = NumberParser.parseInt(str4, -1);
					}
					// Records whether this behavior hides with the same or next click, for
					// parseTo.
					String str5 = paramXmlPullParser.getAttributeValue("masterRel");
					if ("sameClick".equalsIgnoreCase(str5))
						this.sameClickFlag = true;
					else if ("nextClick".equalsIgnoreCase(str5))
						this.nextClickFlag = true;
					// The start delay adds to the duration. Example: dur 500 with delay 250
					// records 750.
					while ((i != 3) || (!paramXmlPullParser.equalsName("cTn")))
					{
						if ((i == 2) && (paramXmlPullParser.equalsName("stCondLst")))
						{
							int j = NumberParser.parseInt(parseCondAttr(
									paramXmlPullParser, "delay"), -1);
							if ((k != -1) && (j != -1))
								k += j;
						}
						i = paramXmlPullParser.next();
					}
					if (this.durations == null)
						this.durations = new ArrayList();
					// Durations of 0 or 1 and unparsed ones are not recorded.
					if ((k > 0) && (k != 1))
						this.durations.add(Integer.valueOf(k));
				}
				else if ((paramXmlPullParser.equalsName("tgtEl")) && (!paramBoolean))
					parseTargetElement(paramXmlPullParser, paramAnimationEffect, paramShapeObject);
		}
	}

	/**
	 * Sets effectCounter from spTgt and points the effect at the whole shape, a paragraph range, a
	 * character range or diagram ids. Paragraph and character targets also record the effect's
	 * group id for the shape in paragraphIdsByShape.
	 */
	private void parseTargetElement(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect, ShapeObject paramShapeObject)
      throws Exception
	{
		int i = paramXmlPullParser.next();
		while ((i != 3) || (!paramXmlPullParser.equalsName("tgtEl")))
		{
			String str3;
			// The name is checked on each event, not just on start tags.
			if (paramXmlPullParser.equalsName("spTgt"))
			{
				this.effectCounter = NumberParser.parseInt(paramXmlPullParser.getAttributeValue("spid"), -1);
				if ((this.effectCounter != -1) && (this.einHash != null))
				{
					ShapeObject localShapeObject1 = (ShapeObject)this.einHash
							.get(this.effectCounter);
					if (localShapeObject1 != null)
					{
						// With a motion path, the effect's repeat type takes the target's column
						// number, the path is attached to the target, and the source id takes the
						// path's column number.
						if (paramShapeObject != null)
						{
							paramAnimationEffect.setRepeatType(localShapeObject1
									.getColumnNumber());
							localShapeObject1.addAnimationPath(paramShapeObject);
							paramAnimationEffect.setSourceId(paramShapeObject
									.getColumnNumber());
						}
						// Defaults to a whole-shape target, with shape target 0 for content type 7
						// and -1 otherwise, until a range overrides it.
						paramAnimationEffect.setShapeTarget(-1);
						paramAnimationEffect.setTargetIndex(-1);
						SolidContentInterface localSolidContentInterface = localShapeObject1.getDataByPointer();
						if ((localSolidContentInterface != null)
								&& (localSolidContentInterface.getContentType() == 7))
							paramAnimationEffect.setShapeTarget(0);
					}
				}
				for (;
						(i != 3) || (!paramXmlPullParser.equalsName("spTgt"));
						i = paramXmlPullParser.next())
					if (i == 2)
						if (paramXmlPullParser.equalsName("pRg"))
						{
							// A paragraph range is ignored when the target shape has no data, so
							// the effect stays a whole-shape effect.
							str3 = paramXmlPullParser.getAttributeValue("st");
							int j = NumberParser.parseInt(str3, -1);
							if ((this.einHash.get(this.effectCounter) != null)
									&& (((ShapeObject)this.einHash
									.get(this.effectCounter)).getDataByPointer() == null))
								j = -1;
							if (j != -1)
							{
								paramAnimationEffect.setShapeTarget(-1);
								paramAnimationEffect.setTargetIndex(j);
								// Each group id is stored at most once per shape, and -1 is never
								// stored.
								if (!this.paragraphIdsByShape.containsKey(this.effectCounter))
									this.paragraphIdsByShape
											.put(this.effectCounter, new Vector());
								if ((!((Vector)this.paragraphIdsByShape
										.get(this.effectCounter))
										.contains(Integer.valueOf(paramAnimationEffect
												.getGroupId())))
										&& (paramAnimationEffect.getGroupId() != -1))
									((Vector)this.paragraphIdsByShape
											.get(this.effectCounter))
											.add(Integer.valueOf(paramAnimationEffect
													.getGroupId()));
							}
						}
						else if (paramXmlPullParser.equalsName("charRg"))
						{
							// The first resolvable charRg is turned into a paragraph index by
							// findCharIndex; a -1 result leaves the target unchanged.
							str3 = paramXmlPullParser.getAttributeValue("st");
							int j = NumberParser.parseInt(str3, -1);
							if (j != -1)
								if (!this.charRangeActive)
								{
									this.charStartOffset = findCharIndex(j);
									if (this.charStartOffset != -1)
									{
										paramAnimationEffect.setShapeTarget(-1);
										paramAnimationEffect.setTargetIndex(this.charStartOffset);
										if (!this.paragraphIdsByShape.containsKey(this.effectCounter))
											this.paragraphIdsByShape
													.put(this.effectCounter, new Vector());
										if ((!((Vector)this.paragraphIdsByShape
												.get(this.effectCounter))
												.contains(Integer.valueOf(paramAnimationEffect
														.getGroupId())))
												&& (paramAnimationEffect.getGroupId() != -1))
											((Vector)this.paragraphIdsByShape
													.get(this.effectCounter))
													.add(Integer.valueOf(paramAnimationEffect
															.getGroupId()));
									}
								}
								else
								{
									// Reuses the index found earlier for this effect; it is
									// reached only once a master placeholder has set
									// charRangeActive.
									paramAnimationEffect.setShapeTarget(-1);
									paramAnimationEffect.setTargetIndex(this.charStartOffset);
									if (!this.paragraphIdsByShape.containsKey(this.effectCounter))
										this.paragraphIdsByShape
												.put(this.effectCounter, new Vector());
									if ((!((Vector)this.paragraphIdsByShape
											.get(this.effectCounter))
											.contains(Integer.valueOf(paramAnimationEffect
													.getGroupId())))
											&& (paramAnimationEffect.getGroupId() != -1))
										((Vector)this.paragraphIdsByShape
												.get(this.effectCounter))
												.add(Integer.valueOf(paramAnimationEffect
														.getGroupId()));
								}
						}
						else if (paramXmlPullParser.equalsName("dgm"))
						{
							// Ids are kept as strings and stored once each; parseEffect later
							// looks them up in solidObjectsById.
							String str4 = paramXmlPullParser.getAttributeValue("id");
							if ((str4 != null) && (!this.dgmIds.contains(str4)))
								this.dgmIds.add(str4);
						}
			}
			i = paramXmlPullParser.next();
		}
   }

	/**
	 * Returns the index of the paragraph of effectCounter's shape that holds the given character
	 * offset, or -1 if the shape has no text content or no paragraph matches.
	 */
	private int findCharIndex(int paramInt)
	{
		int j = -1;
		ISolidObject localISolidObject = (ISolidObject)this.einHash
				.get(this.effectCounter);
		if (localISolidObject != null)
		{
			Object localObject1 = localISolidObject.getDataByPointer();
			if ((localObject1 == null) || (!(localObject1 instanceof TextContent)))
				return j;
			Object localObject2;
			StringBuffer localStringBuffer;
			RowSpanElement localRowSpanElement;
			TextRun localTextRun1;
			int i3;
			// Master placeholders other than header and footer types are measured from the text
			// parser's stored nodes instead of the document model. Example: nodes with 5 and 7
			// characters and offset 6 give 1. Only this route sets charRangeActive.
			int i1 = localISolidObject.getPlaceHolderType();
			if ((this.sheet.isMaster()) && (i1 > 0)
					&& (!ShapeUtil.isHeaderFooterType(i1)))
			{
				// the paragraph whose accumulated text length passes the character offset
				int i2 = 0;
				HashMap localHashMap = this.textInfo.getSeenFonts();
				if ((localHashMap != null) && (localHashMap.size() > 0))
				{
					Vector localVector = (Vector)localHashMap.get(localISolidObject);
					if (localVector != null)
					{
						int i4 = 0;
						while (i4 < localVector.size())
						{
							ShapeNode localShapeNode = (ShapeNode)localVector.get(i4);
							if ((localShapeNode != null)
									&& (localShapeNode.textCount > 0))
							{
								localObject2 = localShapeNode.texts;
								for (i3 = 0; i3 < ((Vector)localObject2).size(); i3++)
								{
									localStringBuffer = new StringBuffer((String)((Vector)localObject2)
											.get(i3));
									i2 += localStringBuffer.length();
								}
								if (paramInt < i2)
								{
									this.charRangeActive = true;
									j = i4;
									break;
								}
							}
							i4++;
						}
					}
				}
				return j;
			}
			// For other shapes, the leaf run at the shape's start position plus the offset is
			// compared with the first run of each row from start up to, but not including, end.
			// The result is relative to the start row.
			localRowSpanElement = ((TextContent)localObject1)
					.getOrCreateModel();
			if (localRowSpanElement != null)
			{
				int i = localRowSpanElement.getStartRow(this.slideContext);
				int k = localRowSpanElement.getEndRow(this.slideContext);
				long l1 = localRowSpanElement
						.getStartPosition(this.slideContext);
				TextRun localTextRun2 = this.slideContext.getLeafElement(l1
						+ paramInt);
				localTextRun1 = localTextRun2;
				if (localTextRun1 != null)
				{
					for (i3 = i; i3 < k; i3++)
						if (localTextRun1 == localRowSpanElement.getSheet().getRun(i3, 0))
						{
							j = i3 - i;
							break;
						}
				}
			}
		}
		return j;
	}

	/**
	 * Reads the sub-list of an effect node: a stop-audio command sets repeat count 1, audio adds a
	 * sound, and animClr or set children are read as sub-list behaviors.
	 */
	private void parseSubTnList(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
      throws Exception
	{
		for (int i = paramXmlPullParser.getEventType();
				 (i != 3) || (!paramXmlPullParser.equalsName("subTnLst"));
				 i = paramXmlPullParser.next())
			if (i == 2)
				if (paramXmlPullParser.equalsName("cmd"))
				{
					String str = paramXmlPullParser.getAttributeValue("cmd");
					if ("onstopaudio".equalsIgnoreCase(str))
						paramAnimationEffect.setRepeatCount(1);
				}
				else if (paramXmlPullParser.equalsName("audio"))
				{
					parseAudio(paramXmlPullParser, paramAnimationEffect);
				}
				else if (paramXmlPullParser.equalsName("animClr"))
				{
					parseBehaviorTargets(paramXmlPullParser, paramAnimationEffect,
							null, true);
				}
				else if (paramXmlPullParser.equalsName("set"))
				{
					// The click flags are reset before each set so a hidden value only uses this
					// set's own masterRel.
					this.sameClickFlag = false;
					this.nextClickFlag = false;
					parseBehaviorTargets(paramXmlPullParser, paramAnimationEffect,
							null, true);
				}
   }

	/**
	 * Reads the sound of an effect. The embed relationship is resolved against the sheet's part
	 * path, stored once in the sheet's sound list, and its index is set on the effect with repeat
	 * count -1.
	 */
	private void parseAudio(XmlPullParser paramXmlPullParser, AnimationEffect paramAnimationEffect)
      throws Exception
	{
		int i = paramXmlPullParser.next();
		// Only works when cMediaNode is the very next event after the audio start tag.
		if (paramXmlPullParser.equalsName("cMediaNode"))
		{
			while ((i != 3) || (!paramXmlPullParser.equalsName("cMediaNode")))
			{
				if ((i == 2) && (paramXmlPullParser.equalsName("sndTgt")))
				{
					String str1 = null;
					String str2 = null;
					str1 = paramXmlPullParser.getAttributeValueINS("embed");
					if ((str1 != null) && (str1.length() > 0)
							&& (this.host.partPath != null))
					{
						str2 = this.app.getRenderer().getRelationTarget(this.app.app,
								this.host.partPath, str1);
						if ((str2 != null) && (str2.length() > 0))
						{
							// Slashes are turned into backslashes before the duplicate check, so
							// the same target written either way is stored once.
							str2 = str2.replace('/', '\\');
							if (this.host.soundPaths == null)
								this.host.soundPaths = new Vector();
							// A new path is appended; with two paths already stored, its index is
							// 2.
							int j = this.host.soundPaths.indexOf(str2);
							if (j == -1)
							{
								this.host.soundPaths.add(str2);
								j = this.host.soundPaths.size() - 1;
							}
							paramAnimationEffect.setAfterIndex(j);
							paramAnimationEffect.setRepeatCount(-1);
						}
					}
				}
				i = paramXmlPullParser.next();
			}
		}
   }

	/**
	 * Advances exactly one event and returns the attribute of a cond found there; anything else,
	 * including absent attributes, yields null.
	 */
	private String parseCondAttr(XmlPullParser paramXmlPullParser, String paramString)
      throws Exception
	{
		paramXmlPullParser.next();
		if (paramXmlPullParser.equalsName("cond"))
			return paramXmlPullParser.getAttributeValue(paramString);
		return null;
   }

	/**
	 * Reads an audio or video node to the end of its cMediaNode. It applies repeat and fill to the
	 * type-4 effect bound to the target spid, then sets repeat, fill, volume and hide options on
	 * the target's media object.
	 */
	private void parseMediaNode(XmlPullParser paramXmlPullParser)
      throws Exception
	{
		int i = paramXmlPullParser.getEventType();
		// k is 1 for audio and 0 for video; it decides which hide setting is used at the end.
		int k = paramXmlPullParser.equalsName("audio") ? 1 : 0;
		String str1 = null;
		String str3 = null;
		boolean bool1 = false;
		boolean bool2 = false;
		boolean bool3 = false;
		boolean bool4 = false;
		int j = -1;
		int m = 0;
		// full screen only applies to video
		if ((k == 0) && ("1".equals(paramXmlPullParser.getAttributeValue("fullScrn"))))
			bool3 = true;
		while ((i != 3) || (!paramXmlPullParser.equalsName("cMediaNode")))
		{
			if (i == 2)
			{
				if (paramXmlPullParser.equalsName("cMediaNode"))
				{
					// cMediaNode comes before its cTn and tgtEl children, so numSld is known by
					// the time the target effect is updated.
					m = NumberParser.parseInt(paramXmlPullParser.getAttributeValue("vol"), 0);
					String str2 = paramXmlPullParser.getAttributeValue("showWhenStopped");
					str3 = paramXmlPullParser.getAttributeValue("numSld");
					bool4 = ("0".equals(str2)) || ("false".equalsIgnoreCase(str2));
				}
				else if (paramXmlPullParser.equalsName("cTn"))
				{
					str1 = paramXmlPullParser.getAttributeValue("repeatCount");
					bool1 = "indefinite".equalsIgnoreCase(str1);
					bool2 = "remove".equalsIgnoreCase(paramXmlPullParser.getAttributeValue("fill"));
				}
				else if (paramXmlPullParser.equalsName("tgtEl"))
				{
					paramXmlPullParser.next();
					if (paramXmlPullParser.equalsName("spTgt"))
					{
						j = NumberParser.parseInt(paramXmlPullParser.getAttributeValue("spid"), -1);
						// Only a target that already has a type-4 effect gets numSld and
						// repeatCount here; the media object below is updated either way.
						if ((j != -1) && (this.effectsByShape.get(j) != null))
						{
							applyRepeat(str3, (AnimationEffect)this.effectsByShape.get(j), str1);
							if (bool2)
								((AnimationEffect)this.effectsByShape.get(j)).setReverse(true);
						}
					}
				}
			}
			i = paramXmlPullParser.next();
		}
		if (j != -1)
		{
			ISolidObject localISolidObject = (ISolidObject)this.einHash.get(j);
			if ((localISolidObject != null) && ((localISolidObject.getDataByPointer() instanceof MediaObject2)))
			{
				MediaObject2 localMediaObject2 = (MediaObject2)localISolidObject.getDataByPointer();
				if (bool1)
					localMediaObject2.setRepeatIndefinite(true);
				if (bool2)
					localMediaObject2.setRemoveOnEnd(true);
				// Volume is given in thousandths; 80000 becomes 80. A missing vol gives 0.
				if (m >= 0)
					localMediaObject2.setVolume((int)(m / 1000.0F));
				if (bool4)
					if (k != 0)
						localMediaObject2.setHideAudioWhenStopped(true);
					else
						localMediaObject2.setHideVideoWhenStopped(true);
				if (bool3)
					localMediaObject2.setLoopable(true);
			}
		}
   }

	/**
	 * A positive slide count sets trigger type 2 and is stored as the sound id. The repeat count
	 * maps the same way as in parseEffect, except that unlisted values give 0 instead of a raw
	 * speed.
	 */
	private void applyRepeat(String paramString1, AnimationEffect paramAnimationEffect, String paramString2)
	{
		if ((ColorParser.hasText(paramString1)) &&
		 (NumberParser.parseInt(paramString1, -1) > 0))
		{
			paramAnimationEffect.setTriggerType(2);
			paramAnimationEffect.setSoundId(NumberParser.parseInt(paramString1, -1));
		}
		if (ColorParser.hasText(paramString2))
		{
			int i = 0;
			if ("indefinite".equalsIgnoreCase(paramString2))
				i = 7;
			else if ("2000".equalsIgnoreCase(paramString2))
				i = 1;
			else if ("3000".equalsIgnoreCase(paramString2))
				i = 2;
			else if ("4000".equalsIgnoreCase(paramString2))
				i = 3;
			else if ("5000".equalsIgnoreCase(paramString2))
				i = 4;
			else if ("10000".equalsIgnoreCase(paramString2))
				i = 5;
			paramAnimationEffect.setEasing(i);
		}
   }

	private void flush(int paramInt)
	{
		// Effects reach the document only when the group holds at least one; the sheet then gets
		// the same index as its anchor id.
		if ((this.effectGroup != null) && (this.effectGroup.getEffectCount() > 0))
		{
			this.effects.add(this.effectGroup);
			Object[] arrayOfObject = this.effects.toArray();
			this.document.setAllFromArray(paramInt, arrayOfObject);
			this.sheet.setAnchorId(paramInt);
		}
		// The working maps are dropped after every sheet, so the next parse must go through
		// initState again.
		this.effectGroup = null;
		if (this.effects != null)
		{
			this.effects.clear();
			this.effects = null;
		}
		if (this.effectTargets != null)
		{
			this.effectTargets.clear();
			this.effectTargets = null;
		}
		if (this.effectsByShape != null)
		{
			this.effectsByShape.clear();
			this.effectsByShape = null;
		}
		if (this.deferredEffects != null)
		{
			this.deferredEffects.clear();
			this.deferredEffects = null;
		}
		if (this.dgmIds != null)
		{
			this.dgmIds.clear();
			this.dgmIds = null;
		}
		if (this.durations != null)
		{
			this.durations.clear();
			this.durations = null;
		}
   }

	/**
	 * Drops references to the shape maps, document, sheet, context and duration list, and clears
	 * the pending list.
	 */
	public void release()
	{
		this.einHash = null;
		this.document = null;
		this.sheet = null;
		this.app = null;
		this.solidObjectsById = null;
		this.durations = null;
		if (this.pendingState != null)
		{
			this.pendingState.clear();
			this.pendingState = null;
		}
	}
}
