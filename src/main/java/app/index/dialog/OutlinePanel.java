/*
 * Paints a fixed sample of an outlined document: section headings, their items and the page number
 * for each item. The look is chosen by state set through the setters. paint first switches on
 * section (0 to 6), then on mode: mode 1 draws packed summary paragraphs, and mode 0 draws one
 * item per line through drawSections. When detailed is true, drawSections moves the page numbers
 * into a right-hand column and joins them to the items with leader lines whose style comes from
 * level. The setters only store values, so a new look shows only after the panel is repainted.
 */
package app.index.dialog;

import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * 大纲例子画板
 */
public class OutlinePanel extends JPanel {

	/**
	 * Comes from UIConstants.FONT and is used for all body text; the four 16-point fonts below are
	 * only for the A/B/C labels.
	 */
	private Font defaultFont;
	private Font plainFont;
	private Font boldFont;
	private Font italicFont;
	private Font boldItalicFont;

	/**
	 * Holds 1 for the summary-paragraph layout and 0 for the one-item-per-line layout; paint draws
	 * no content for any other value.
	 */
	private int mode;
	/**
	 * Sets the leader-line style in drawRule: 0 draws no leaders, and 1 to 4 each pick a dash
	 * pattern.
	 */
	private int level;
	/**
	 * Selects one of seven decorations in paint (0 to 6); any other value draws nothing.
	 */
	private int section;
	/**
	 * When true, page numbers go in a separate column with leader lines; when false, they are
	 * appended to each item as " ,n".
	 */
	private boolean detailed;
	
	/**
	 * Each array gives dash and gap lengths for a BasicStroke: 5 on and 5 off, then 1 on and 3
	 * off, then 1 on and 1 off.
	 */
	private float longDashPattern[] = { 5, 5 };
	private float thickDotPattern[] = { 1, 3 };
	private float shortDotPattern[] = { 1, 1 };
	private float dotPattern[] = { 1, 3 };

	/**
	 * Used for the outline rectangle and the right edge of bars and dividers, and width also
	 * places the number column, instead of reading the component's current size.
	 */
	private int width, height;
	private boolean compact;

	/**
	 * Builds all fonts once here so that each paint call only switches between them.
	 */
	public OutlinePanel(int w, int h, boolean compact) {
		this.width = w;
		this.height = h;
		this.compact = compact;

		String fontName = UIConstants.FONT_NAME;
		defaultFont = UIConstants.FONT;
		plainFont = new Font(fontName, Font.PLAIN, 16);
		boldFont = new Font(fontName, Font.BOLD, 16);
		italicFont = new Font(fontName, Font.ITALIC, 16);
		boldItalicFont = new Font(fontName, Font.BOLD | Font.ITALIC, 16);

		this.setBackground(Color.white);
	}

	/**
	 * Places the summary blocks in unscaled units: the intro block has two lines, so the
	 * requirements block starts at 60 + 20 + 60 = 140, and its five lines end at 220.
	 */
	private void drawTextBlocks(Graphics g) {
		drawIntroSummary(g, UIConstants.DPIAdjust(60));
		drawRequirementsSummary(g, UIConstants.DPIAdjust(140));
		// The quality block is pushed down by half the current font's point size, which is not
		// scaled by DPIAdjust; for example, a 12-point font gives 280 + 6.
		int h = g.getFont().getSize();
		drawQualitySummary(g, UIConstants.DPIAdjust(280) + h / 2);
	}

	/**
	 * Baselines 30, 150 and 430 each sit 30 units above the section starts 60, 180 and 460 that
	 * the mode-0 layouts pass to drawSections.
	 */
	private void drawLetterLabels(Graphics g, int x) {
		g.drawString("A", x, UIConstants.DPIAdjust(30));
		g.drawString("B", x, UIConstants.DPIAdjust(150));
		g.drawString("C", x, UIConstants.DPIAdjust(430));
	}

	/**
	 * Baselines 33, 113 and 253 each sit 27 units above the summary blocks that drawTextBlocks
	 * draws at 60, 140 and 280.
	 */
	private void drawShortLabels(Graphics g, int x) {
		g.drawString("A", x, UIConstants.DPIAdjust(33));
		g.drawString("B", x, UIConstants.DPIAdjust(113));
		g.drawString("C", x, UIConstants.DPIAdjust(253));
	}

	/**
	 * The arguments intro, req and quality are the baselines of the first row of each section. ini
	 * is the x position of the page-number column.
	 */
	private void drawSections(Graphics g, int intro, int req, int quality,
			boolean detailed_, int ini) {
		drawIntroSection(g, intro, detailed_);
		drawRequirementsSection(g, req, detailed_);
		drawQualitySection(g, quality, detailed_);
		// The text goes first, then the numbers, and then the leader lines. drawRule changes the
		// stroke on the shared Graphics and leaves it set.
		if (detailed_) {
			drawIntroNumbers(g, ini, intro);
			drawRequirementsNumbers(g, ini, req);
			drawQualityNumbers(g, ini, quality);
			// drawRule needs Graphics2D to set a stroke and to measure string bounds.
			Graphics2D g2d = (Graphics2D) g;
			drawRule(g2d, intro, level, 1);
			drawRule(g2d, req, level, 2);
			drawRule(g2d, quality, level, 3);
		}
	}

	/**
	 * Rows are 20 units apart: the heading is at x 5 and its three items are indented to x 11.
	 */
	private void drawIntroSection(Graphics g, int intro, boolean detailed_) {
		if (detailed_) {
			g.drawString("引言", UIConstants.DPIAdjust(5), intro);
			g.drawString("编写目的", UIConstants.DPIAdjust(11),
					intro + UIConstants.DPIAdjust(20));
			g.drawString("背景资料", UIConstants.DPIAdjust(11),
					intro + UIConstants.DPIAdjust(40));
			g.drawString("术语词汇表", UIConstants.DPIAdjust(11),
					intro + UIConstants.DPIAdjust(60));
		} else {
			g.drawString("引言", UIConstants.DPIAdjust(5), intro);
			// In the non-detailed form, each page number follows its item inline, so no number
			// column or leader line is needed.
			g.drawString("编写目的" + " ,1", UIConstants.DPIAdjust(11),
					intro + UIConstants.DPIAdjust(20));
			g.drawString("背景资料" + " ,2", UIConstants.DPIAdjust(11),
					intro + UIConstants.DPIAdjust(40));
			g.drawString("术语词汇表" + " ,3", UIConstants.DPIAdjust(11),
					intro + UIConstants.DPIAdjust(60));
		}
	}

	/**
	 * Twelve rows from req to req + 220: two headings at x 5 (offsets 0 and 100), items at x 11,
	 * and three sub-items at x 17 under the UI item.
	 */
	private void drawRequirementsSection(Graphics g, int req, boolean detailed_) {
		if (detailed_) {
			g.drawString("需求概述", UIConstants.DPIAdjust(5), req);
			g.drawString("目标", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(20));
			g.drawString("模块功能", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(40));
			g.drawString("用户特点", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(60));
			g.drawString("约束", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(80));

			g.drawString("具体需求", UIConstants.DPIAdjust(5), req
					+ UIConstants.DPIAdjust(100));
			g.drawString("UI描述", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(120));
			g.drawString("切入点", UIConstants.DPIAdjust(17),
					req + UIConstants.DPIAdjust(140));
			g.drawString("对话盒说明", UIConstants.DPIAdjust(17),
					req + UIConstants.DPIAdjust(160));
			g.drawString("显示效果", UIConstants.DPIAdjust(17),
					req + UIConstants.DPIAdjust(180));

			g.drawString("限制条件", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(200));
			g.drawString("性能规定", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(220));
		} else {
			g.drawString("需求概述", UIConstants.DPIAdjust(5), req);
			g.drawString("目标" + " ,3", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(20));
			g.drawString("模块功能" + " ,3", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(40));
			g.drawString("用户特点" + " ,4", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(60));
			g.drawString("约束" + " ,4", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(80));

			g.drawString("具体需求", UIConstants.DPIAdjust(5), req
					+ UIConstants.DPIAdjust(100));
			g.drawString("UI描述" + " ,2", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(120));
			g.drawString("切入点" + " ,2", UIConstants.DPIAdjust(17),
					req + UIConstants.DPIAdjust(140));
			g.drawString("对话盒说明" + " ,3-5", UIConstants.DPIAdjust(17),
					req + UIConstants.DPIAdjust(160));
			g.drawString("显示效果" + " ,6", UIConstants.DPIAdjust(17),
					req + UIConstants.DPIAdjust(180));

			g.drawString("限制条件" + " ,7", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(200));
			g.drawString("性能规定" + " ,7", UIConstants.DPIAdjust(11),
					req + UIConstants.DPIAdjust(220));
		}
	}

	/**
	 * All four quality rows are items at x 5 with no heading row, so each row carries a page
	 * number.
	 */
	private void drawQualitySection(Graphics g, int quality, boolean detailed_) {
		if (detailed_) {
			g.drawString("内存要求", UIConstants.DPIAdjust(5), quality);
			g.drawString("可靠性描述", UIConstants.DPIAdjust(5),
					quality + UIConstants.DPIAdjust(20));
			g.drawString("故障处理", UIConstants.DPIAdjust(5),
					quality + UIConstants.DPIAdjust(40));
			g.drawString("其他特定要求", UIConstants.DPIAdjust(5),
					quality + UIConstants.DPIAdjust(60));
		} else {
			g.drawString("内存要求" + " ,4", UIConstants.DPIAdjust(5), quality);
			g.drawString("可靠性描述" + " ,3", UIConstants.DPIAdjust(5),
					quality + UIConstants.DPIAdjust(20));
			g.drawString("故障处理" + " ,5", UIConstants.DPIAdjust(5),
					quality + UIConstants.DPIAdjust(40));
			g.drawString("其他特定要求" + " ,7", UIConstants.DPIAdjust(5),
					quality + UIConstants.DPIAdjust(60));
		}
	}
 
	/**
	 * Each number is drawn on the same baseline as its item in drawIntroSection. The heading row
	 * gets an empty string, so it keeps a slot with no number.
	 */
	private void drawIntroNumbers(Graphics g, int ini, int intro) {
		g.drawString("", ini, intro);
		g.drawString("1", ini, intro + UIConstants.DPIAdjust(20));
		g.drawString("2", ini, intro + UIConstants.DPIAdjust(40));
		g.drawString("3", ini, intro + UIConstants.DPIAdjust(60));
	}

	/**
	 * The offsets match drawRequirementsSection row for row. Both heading rows (0 and 100) get
	 * empty strings.
	 */
	private void drawRequirementsNumbers(Graphics g, int ini, int req) {
		g.drawString("", ini, req);
		g.drawString("3", ini, req + UIConstants.DPIAdjust(20));
		g.drawString("3", ini, req + UIConstants.DPIAdjust(40));
		g.drawString("4", ini, req + UIConstants.DPIAdjust(60));
		g.drawString("4", ini, req + UIConstants.DPIAdjust(80));

		g.drawString("", ini, req + UIConstants.DPIAdjust(100));
		g.drawString("2", ini, req + UIConstants.DPIAdjust(120));
		g.drawString("2", ini, req + UIConstants.DPIAdjust(140));
		g.drawString("3-5", ini, req + UIConstants.DPIAdjust(160));
		g.drawString("6", ini, req + UIConstants.DPIAdjust(180));

		g.drawString("7", ini, req + UIConstants.DPIAdjust(200));
		g.drawString("7", ini, req + UIConstants.DPIAdjust(220));
	}

	/**
	 * Unlike the other two sections, a number is drawn on every row, starting at offset 0, because
	 * no row here is a heading.
	 */
	private void drawQualityNumbers(Graphics g, int ini, int quality) {
		g.drawString("4", ini, quality);
		g.drawString("3", ini, quality + UIConstants.DPIAdjust(20));
		g.drawString("5", ini, quality + UIConstants.DPIAdjust(40));
		g.drawString("7", ini, quality + UIConstants.DPIAdjust(60));
	}

	/**
	 * Summary form: the heading, a colon and items with trailing numbers are joined on one line,
	 * and the rest wraps to a second line indented to x 15.
	 */
	private void drawIntroSummary(Graphics g, int intro) {
		g.drawString("引言" + ": " + "编写目的" + " 1," + "背景资料" + " 2,",
				UIConstants.DPIAdjust(5), intro);
		g.drawString("术语词汇表" + " 3", UIConstants.DPIAdjust(15), intro
				+ UIConstants.DPIAdjust(20));
	}

	/**
	 * Five lines at offsets 0 to 80. Each of the two headings starts a line at x 5, and the
	 * continuation lines are indented to x 15.
	 */
	private void drawRequirementsSummary(Graphics g, int req) {
		g.drawString("需求概述" + ": " + "目标" + " 3," + "模块功能" + " 3,",
				UIConstants.DPIAdjust(5), req);
		g.drawString("用户特点" + " 4," + "约束" + " 4", UIConstants.DPIAdjust(15),
				req + UIConstants.DPIAdjust(20));

		g.drawString("具体需求" + ": " + "UI描述" + " 2," + "切入点" + " 2,",
				UIConstants.DPIAdjust(5), req + UIConstants.DPIAdjust(40));
		g.drawString("对话盒说明" + " 3-5," + "显示效果" + " 6,",
				UIConstants.DPIAdjust(15), req + UIConstants.DPIAdjust(60));
		g.drawString("限制条件" + " 7," + "性能规定" + " 7", UIConstants.DPIAdjust(15),
				req + UIConstants.DPIAdjust(80));
	}

	/**
	 * Two lines with no heading, both at x 5.
	 */
	private void drawQualitySummary(Graphics g, int quality) {
		g.drawString("内存要求" + " 4," + "可靠性描述" + " 3,",
				UIConstants.DPIAdjust(5), quality);
		g.drawString("故障处理" + " 5," + "其他特定要求" + " 7",
				UIConstants.DPIAdjust(5), quality + UIConstants.DPIAdjust(20));
	}

	/**
	 * Overrides paint itself, so the whole preview is drawn here on each repaint.
	 */
	@Override
	public void paint(Graphics g) {
		// Calls JPanel's own paintComponent, not the override further down, to fill the white
		// background before the preview is drawn.
		super.paintComponent(g);
		// Each branch sets defaultFont before drawing body text, because a label font set just
		// before would otherwise carry over. Section 6 sets no font at all.
		if (section == 0) {
			if (mode == 1) {
				g.setFont(defaultFont);
				drawIntroSummary(g, UIConstants.DPIAdjust(15));
				drawRequirementsSummary(g, UIConstants.DPIAdjust(55));
				drawQualitySummary(g, UIConstants.DPIAdjust(155));
			} else if (mode == 0) {
				g.setFont(defaultFont);
				// With no labels, the sections stack tightly: the intro rows end at 15 + 60 = 75,
				// the requirements start 20 later at 95 and end at 315, and the quality rows start
				// at 335.
				drawSections(g, UIConstants.DPIAdjust(15),
						UIConstants.DPIAdjust(95),
						UIConstants.DPIAdjust(335), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		} else if (section == 1) {
			if (mode == 1) {
				g.setFont(plainFont);
				// Labels go about the middle of the panel, 10 units left of center.
				drawShortLabels(g, this.width / 2 - UIConstants.DPIAdjust(10));
				g.setFont(defaultFont);
				drawIntroSummary(g, UIConstants.DPIAdjust(60));
				drawRequirementsSummary(g, UIConstants.DPIAdjust(140));
				drawQualitySummary(g, UIConstants.DPIAdjust(280));
			} else if (mode == 0) {
				g.setFont(boldFont);
				drawLetterLabels(g, this.width / 2 - UIConstants.DPIAdjust(10));
				g.setFont(defaultFont);
				// These starts leave room for the A/B/C labels: the intro ends at 120 and the
				// requirements start at 180, which is 30 below label B at 150.
				drawSections(g, UIConstants.DPIAdjust(60),
						UIConstants.DPIAdjust(180),
						UIConstants.DPIAdjust(460), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		} else if (section == 2) {
			if (mode == 1) {
				// Dividers at 30, 100 and 260 each frame a label baseline drawn 3 units lower by
				// drawShortLabels (33, 113, 253).
				drawDivider(g, UIConstants.DPIAdjust(30));
				drawDivider(g, UIConstants.DPIAdjust(100));
				drawDivider(g, UIConstants.DPIAdjust(260));
				g.setFont(plainFont);
				drawShortLabels(g, this.width / 2 - UIConstants.DPIAdjust(10));
				g.setFont(defaultFont);
				// drawTextBlocks sets the vertical positions of the text blocks, so only the label
				// and divider layers differ between the sections that share it.
				drawTextBlocks(g);
			} else if (mode == 0) {
				g.setFont(boldFont);
				drawLetterLabels(g, this.width / 2 - UIConstants.DPIAdjust(10));
				g.setFont(defaultFont);
				drawDivider(g, UIConstants.DPIAdjust(30));
				drawDivider(g, UIConstants.DPIAdjust(150));
				drawDivider(g, UIConstants.DPIAdjust(430));
				drawSections(g, UIConstants.DPIAdjust(60),
						UIConstants.DPIAdjust(180),
						UIConstants.DPIAdjust(460), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		} else if (section == 3) {
			if (mode == 1) {
				g.setFont(boldItalicFont);
				drawShortLabels(g, 0);
				// Each 4-unit bar sits just above a short-label baseline (for example 14 against
				// 33), and spans from x 2 to 4 units short of the width.
				g.fillRect(2, UIConstants.DPIAdjust(14),
						this.width - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(4));
				g.fillRect(2, UIConstants.DPIAdjust(94),
						this.width - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(4));
				g.fillRect(2, UIConstants.DPIAdjust(234),
						this.width - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(4));
				g.setFont(defaultFont);
				drawTextBlocks(g);
			} else if (mode == 0) {
				// Bars at 10, 130 and 410 are 20 units above the label baselines 30, 150 and 430.
				g.fillRect(2, UIConstants.DPIAdjust(10),
						this.width - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(4));
				g.fillRect(2, UIConstants.DPIAdjust(130),
						this.width - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(4));
				g.fillRect(2, UIConstants.DPIAdjust(410),
						this.width - UIConstants.DPIAdjust(4),
						UIConstants.DPIAdjust(4));
				g.setFont(boldItalicFont);
				drawLetterLabels(g, 0);
				g.setFont(defaultFont);
				drawSections(g, UIConstants.DPIAdjust(60),
						UIConstants.DPIAdjust(180),
						UIConstants.DPIAdjust(460), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		} else if (section == 4) {
			if (mode == 1) {
				g.setFont(boldFont);
				drawShortLabels(g, UIConstants.DPIAdjust(20));
				g.setFont(defaultFont);
				drawTextBlocks(g);
			} else if (mode == 0) {
				g.setFont(italicFont);
				drawLetterLabels(g, UIConstants.DPIAdjust(20));
				g.setFont(defaultFont);
				drawSections(g, UIConstants.DPIAdjust(60),
						UIConstants.DPIAdjust(180),
						UIConstants.DPIAdjust(460), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		} else if (section == 5) {
			if (mode == 1) {
				g.setFont(italicFont);
				drawShortLabels(g, 0);
				g.setFont(defaultFont);
				drawTextBlocks(g);
			} else if (mode == 0) {
				g.setFont(italicFont);
				drawLetterLabels(g, 0);
				g.setFont(defaultFont);
				drawSections(g, UIConstants.DPIAdjust(60),
						UIConstants.DPIAdjust(180),
						UIConstants.DPIAdjust(460), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		} else if (section == 6) {
			if (mode == 1) {
				drawTextBlocks(g);
			} else if (mode == 0) {
				drawSections(g, UIConstants.DPIAdjust(60),
						UIConstants.DPIAdjust(180),
						UIConstants.DPIAdjust(460), detailed,
						this.width - UIConstants.DPIAdjust(20));
			}
		}
	}

	/**
	 * Each leader starts 26 units past the measured width of its item text (indent 11 plus a
	 * 15-unit gap) and ends at x 190. Only the three item rows get a leader.
	 */
	private void drawIntroRules(Graphics2D g2d, int y) {
		FontMetrics fm = g2d.getFontMetrics();
		// 得到字模
		Rectangle2D bounds2 = fm.getStringBounds("编写目的", g2d);
		Rectangle2D bounds3 = fm.getStringBounds("背景资料", g2d);
		Rectangle2D bounds4 = fm.getStringBounds("术语词汇表", g2d);
		// 画线并指定宽度
		g2d.drawLine((int) (bounds2.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(20));
		// Uses the width of the item on this row, so the leader starts just after that item's
		// text.
		g2d.drawLine((int) (bounds3.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(40));
		g2d.drawLine((int) (bounds4.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(60));
	}

	/**
	 * There are no leaders on the heading rows at offsets 0 and 100. Sub-items at x 17 start their
	 * leaders at width + 31, keeping about the same gap after their deeper indent.
	 */
	private void drawRequirementsRules(Graphics2D g2d, int y) {
		FontMetrics fm = g2d.getFontMetrics();
		// 得到字模
		Rectangle2D bounds1 = fm.getStringBounds("目标", g2d);
		Rectangle2D bounds2 = fm.getStringBounds("模块功能", g2d);
		Rectangle2D bounds3 = fm.getStringBounds("用户特点", g2d);
		Rectangle2D bounds4 = fm.getStringBounds("约束", g2d);
		Rectangle2D bounds5 = fm.getStringBounds("UI描述", g2d);
		Rectangle2D bounds6 = fm.getStringBounds("切入点", g2d);
		Rectangle2D bounds7 = fm.getStringBounds("对话盒说明", g2d);
		Rectangle2D bounds8 = fm.getStringBounds("显示效果", g2d);
		Rectangle2D bounds9 = fm.getStringBounds("限制条件", g2d);
		Rectangle2D bounds10 = fm.getStringBounds("性能规定", g2d);
		// 画线并指定宽度
		g2d.drawLine((int) (bounds1.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(20));
		g2d.drawLine((int) (bounds2.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(40));
		g2d.drawLine((int) (bounds3.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(60));
		g2d.drawLine((int) (bounds4.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(80));
		g2d.drawLine((int) (bounds5.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(120), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(120));
		// The three sub-item rows (140 to 180) use 31 instead of 26 because their text starts 6
		// units further right.
		g2d.drawLine((int) (bounds6.getWidth()) + UIConstants.DPIAdjust(31), y
				+ UIConstants.DPIAdjust(140), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(140));
		g2d.drawLine((int) (bounds7.getWidth()) + UIConstants.DPIAdjust(31), y
				+ UIConstants.DPIAdjust(160), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(160));
		g2d.drawLine((int) (bounds8.getWidth()) + UIConstants.DPIAdjust(31), y
				+ UIConstants.DPIAdjust(180), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(180));
		g2d.drawLine((int) (bounds9.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(200), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(200));
		g2d.drawLine((int) (bounds10.getWidth()) + UIConstants.DPIAdjust(26), y
				+ UIConstants.DPIAdjust(220), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(220));
	}

	/**
	 * Quality items start at x 5, so 20 = 5 + 15 keeps the same gap after the text. The first
	 * leader is on the row at offset 0.
	 */
	private void drawQualityRules(Graphics2D g2d, int y) {
		FontMetrics fm = g2d.getFontMetrics();
		// 得到字模
		Rectangle2D bounds1 = fm.getStringBounds("内存要求", g2d);
		Rectangle2D bounds2 = fm.getStringBounds("可靠性描述", g2d);
		Rectangle2D bounds3 = fm.getStringBounds("故障处理", g2d);
		Rectangle2D bounds4 = fm.getStringBounds("其他特定要求", g2d);
		// 画线并指定宽度
		g2d.drawLine((int) (bounds1.getWidth()) + UIConstants.DPIAdjust(20), y,
				UIConstants.DPIAdjust(190), y);
		// The measured width is in pixels and is added to a DPI-adjusted offset, so the start
		// point follows both the font and the screen scale.
		g2d.drawLine((int) (bounds2.getWidth()) + UIConstants.DPIAdjust(20), y
				+ UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(20));
		g2d.drawLine((int) (bounds3.getWidth()) + UIConstants.DPIAdjust(20), y
				+ UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(40));
		g2d.drawLine((int) (bounds4.getWidth()) + UIConstants.DPIAdjust(20), y
				+ UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(190), y
				+ UIConstants.DPIAdjust(60));
	}

	/**
	 * The argument h picks the section: 1 for intro, 2 for requirements and 3 for quality. Level 2
	 * uses 5-on, 5-off dashes, level 3 uses 1-on, 1-off dots, level 1 uses 1-on, 3-off dots, and
	 * level 4 uses the same 1-on, 3-off pattern at 2 units wide.
	 */
	private void drawRule(Graphics2D g2d, int y, int level, int h) {
		// 设置线宽和风格
		if (level == 2)
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER, 1, longDashPattern, 0));
		else if (level == 3)
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND, 2, shortDotPattern, 1));
		else if (level == 1)
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND, 2, dotPattern, 1));
		else if (level == 4) {
			// The dash phase of 1 shifts where the pattern begins along each line.
			g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND, 2, thickDotPattern, 1));
		}
		// Level 0 draws no leaders. A level above 4 still draws them, using whatever stroke the
		// Graphics already has.
		if (level != 0) {
			// Dashed leaders are raised 5 units, so they run nearer the middle of the text than
			// its baseline.
			if (level == 2)
				y -= UIConstants.DPIAdjust(5);
			// Any h other than 1, 2 or 3 draws nothing.
			if (h == 1)
				drawIntroRules(g2d, y);
			else if (h == 2)
				drawRequirementsRules(g2d, y);
			else if (h == 3)
				drawQualityRules(g2d, y);
		}
	}

	/**
	 * The argument is a vertical position, despite its name. The divider is a frame from y - 20 to
	 * y + 14: double lines at -20/-18 and +8/+10, a 4-unit bar from +10, and 2-pixel side posts 30
	 * units tall.
	 */
	private void drawDivider(Graphics g, int x) {
		g.drawLine(2, x - UIConstants.DPIAdjust(20), this.width
				- UIConstants.DPIAdjust(4), x - UIConstants.DPIAdjust(20));
		g.drawLine(2, x - UIConstants.DPIAdjust(18), this.width
				- UIConstants.DPIAdjust(4), x - UIConstants.DPIAdjust(18));
		g.drawLine(2, x + UIConstants.DPIAdjust(10), this.width
				- UIConstants.DPIAdjust(4), x + UIConstants.DPIAdjust(10));
		g.drawLine(2, x + UIConstants.DPIAdjust(8), this.width
				- UIConstants.DPIAdjust(4), x + UIConstants.DPIAdjust(8));
		g.fillRect(2, x + UIConstants.DPIAdjust(10), this.width
				- UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4));
		// Right post at width - 2 and left post at x 2, so together with the lines they box in the
		// label drawn near y.
		g.fillRect(this.width - 2, x - UIConstants.DPIAdjust(20), 2,
				UIConstants.DPIAdjust(30));
		g.fillRect(2, x - UIConstants.DPIAdjust(20), 2,
				UIConstants.DPIAdjust(30));
	}

	/**
	 * Fills the background and then outlines the stored width by height in black.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.black);
		g.drawRect(0, 0, width, height);
	}

	/**
	 * Only stores the value; the caller must request a repaint for it to show.
	 */
	public void setMode(int m) {
		mode = m;
	}

	public void setLevel(int l) {
		level = l;
	}

	public void setSection(int s) {
		section = s;
	}

	public void setDetailed(boolean d) {
		detailed = d;
	}

	/**
	 * Always returns true, so the panel can take keyboard focus.
	 */
	@Override
	public boolean isFocusable() {
		return true;
	}

	/**
	 * Drops the references to the fonts and dash arrays, so after this call the fields that paint
	 * and drawRule read are null.
	 */
	public void release() {
		defaultFont = null;
		plainFont = null;
		boldFont = null;
		italicFont = null;
		boldItalicFont = null;
		longDashPattern = null;
		thickDotPattern = null;
		shortDotPattern = null;
		dotPattern = null;
	}

}
