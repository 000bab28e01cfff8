package app.text.layout3;

import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.style2.AttrStyleManager;
import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.render.text.items.LayoutItem;
import app.border2.TableHelper;
import app.style2.TextEditUtil;
import app.text.model.TextStyleManager;
import app.style2.WpDocument;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentViewUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.UnicodeBlockScripts;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ComponentAccess;
import java.awt.Font;

public final class LayoutUtils {

    // Widths reserved in front of the content of a content control
    private static float emptyPlaceholderWidth = UIConstants.DPIAdjust(18.673485F);
    private static float textPlaceholderWidth = UIConstants.DPIAdjust(10.735365F);
    private static float placeholderGap = UIConstants.DPIAdjust(4.0068607F);
    private static float multiItemWidth = UIConstants.DPIAdjust(9.261141F);
    private static boolean isWPS = false;

    public static int layoutRun(char[] chars, CompositeFontMetrics metrics, FillStyle fillStyle,
                                float maxWidth, GlyphLayout layout, int startUnicode,
                                boolean useRomanFont, int digitConversionMode, CellRef item,
                                long absPos, int runFlags, CharStyle charStyle,
                                ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model,
                                byte insertionMode, short lineBreakMode, int fontScriptHint,
                                int directionFlags) {

        if (!FontLayoutUtil.isBit4Set(directionFlags) && !FontLayoutUtil.isBit18Set(directionFlags)) {
            // Initialize state
            boolean hasReplacements = item.getReplacementCount() > 0;
            if (hasReplacements) {
                fillStyle.visible = false;
            }

            long containerFlags = TextEditUtil.getContainerType(absPos);
            float bulletExtraWidth = 0.0F;

            // Check for Bullet logic
            if (layout instanceof LayoutNode && paraStyle.level == 2 && fillStyle.visible) {
                // Check if not inside a shape
                if (containerFlags != 1152921504606846976L && containerFlags != 2305843009213693952L) {
                    float bulletSize = paraStyle.bulletSize;
                    bulletExtraWidth = bulletSize - charStyle.leftMargin;
                    ((LayoutNode) layout).findAttribute2 = paraStyle.level;
                    ((LayoutNode) layout).horizontalOffset = bulletExtraWidth;
                }
            }

            if (FlagUtil.isBitSet(runFlags, 29)) {
                fillStyle.shiftX = 0.0F;
            }

            // Get layout state flags
            boolean lineFullFlag = FlagUtil.isBitSet(runFlags, 5);
            boolean atLineStartFlag = FlagUtil.isBitSet(runFlags, 4);

            int breakState = 0;
            float spaceCharWidth = metrics.roman.measureWidth(' ', fillStyle, useRomanFont, fontScriptHint);
            float cjkSpaceWidth = metrics.cjk.getSpaceWidth(fillStyle);

            // Track dimensions
            float returnLineWidth = 0.0F; // Cumulative width including the current character
            float totalWidth = 0.0F; // Width that still fits
            float charWidth = 0.0F;
            float measuredWidth = 0.0F; // Gap adjustment of the current character
            int runLength = chars.length;
            int charIterator = 0;

            // Feature flags
            ComponentAccess access = ((WpDocument) model).getComponentAccess();
            TextEditor editor = (TextEditor) item.getEditor();

            int baselineShift = 0;
            if (editor != null && editor.getProperties().mode == 1) {
                baselineShift = editor.getActiveView() != null && editor.getActiveView().isEditing()
                        || charStyle.baseline != 0 ? 1 : 0;
            }
            boolean isFeatureEnabled = DocumentViewUtils.isFeatureEnabled(access) && baselineShift == 0;
            boolean useJavaRendering = FontUtils.useCjkSpaceWidth(insertionMode, lineBreakMode, metrics);
            boolean isHaliItem = item.getItemType() == 69 && item.getVariant() == 1;
            int itemType = item.getItemType();

            // Paragraph flags
            boolean isIndianScript = itemType == 0 && FontLayoutUtil.testBit(((TextRun7) item).paragraphFlags, (byte) 0);
            boolean isTibetanScript = itemType == 0 && FontLayoutUtil.testBit(((TextRun7) item).paragraphFlags, (byte) 1);

            int scriptMode = -1;

            // Space in front of a content control
            if (itemType == 68) {
                ShapeElement shapeElement = ContentControls.getControlAtPosition(model, absPos);
                if (shapeElement != null && (shapeElement.getLayer() == 1 || isFeatureEnabled)) {
                    if (shapeElement.isFlag10() && model.getStyleManager().getItemCount(item.getId()) > 1) {
                        returnLineWidth += multiItemWidth + placeholderGap;
                    } else {
                        String preview = shapeElement.getPreview();
                        if (preview == null || preview.length() == 0) {
                            returnLineWidth += emptyPlaceholderWidth + placeholderGap;
                        } else if (chars.length > 0) {
                            returnLineWidth += textPlaceholderWidth + placeholderGap;
                        }
                    }
                } else {
                    returnLineWidth = 0.0F;
                    runLength = 0;
                }
            }

            // Main Layout Loop
            for (; charIterator < runLength; charIterator++) {
                char currentChar = chars[charIterator];
                boolean isLast = charIterator == runLength - 1;
                char nextChar = isLast ? '\u0000' : chars[charIterator + 1];

                // ---------------------------------------------------------
                // Case A: Digit
                // ---------------------------------------------------------
                if (digitConversionMode == 2 && Character.isDigit(currentChar)) {
                    scriptMode = 0;
                    if (fontScriptHint != 512) {
                        FontUtils.convertDigits(chars, charIterator, 1, digitConversionMode);
                        currentChar = chars[charIterator];
                    }

                    if (FontUtils.isRomanDigit(currentChar)) {
                        charWidth = metrics.roman.measureGlyph(currentChar, fillStyle, useRomanFont, fontScriptHint);
                    } else {
                        charWidth = metrics.glyphWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                    }

                    measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;

                    returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth / 2.0F;

                    if (layout != null && fillStyle.linked) {
                        returnLineWidth += layout.measureChar(startUnicode + charIterator, currentChar, nextChar, fillStyle, metrics.roman, isLast);
                    }

                    // ---------------------------------------------------------
                    // Case B: CJK characters
                    // ---------------------------------------------------------
                } else if (FontUtils.isCjkChar(currentChar, useRomanFont, fontScriptHint)) {
                    // A run of ideographic or en/em spaces keeps mode 1
                    if (scriptMode == 0 || !(currentChar == '\u3000' || currentChar == '\u2002' || currentChar == '\u2003')) {
                        scriptMode = 0;
                    } else {
                        scriptMode = 1;
                    }

                    if (itemType == 69 && ((TextRun6) item).getTabWidth() != 0) {
                        int tabWidth = ((TextRun6) item).getTabWidth();
                        if (isHaliItem) {
                            charWidth = FontUtils.measureSymbolWidth(metrics.roman, model.charAt(absPos), tabWidth, fillStyle, fontScriptHint);
                            charIterator++;
                        } else {
                            charWidth = FontUtils.measureCodePoint(metrics, tabWidth, fillStyle, fontScriptHint);
                        }
                    } else if (useJavaRendering) {
                        charWidth = metrics.cjk.getUniformWidth(fillStyle);
                    } else if (FontUtils.isMappedChar(currentChar) && insertionMode >> 4 != 1 && (insertionMode & 0xf) != 3 && insertionMode != 0) {
                        charWidth = FontUtils.measureCjkChar(metrics, FontUtils.mapChar(currentChar), fillStyle, useRomanFont, fontScriptHint);
                    } else if (isTibetanScript) {
                        charWidth = metrics.fallback.measureDisplayWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                        Font devicePrimary = metrics.fallback.getFont();
                        if (!FontFileParseKit.canDisplay(devicePrimary, currentChar)) {
                            Font fbDev = FontUtils.findFallbackFont(currentChar, metrics.getFallbackFont());
                            if (fbDev != null) {
                                charWidth = FontCache.getFontMetrics(fbDev).charWidth(currentChar);
                            }
                        }
                    } else {
                        charWidth = FontUtils.measureCjkChar(metrics, currentChar, fillStyle, useRomanFont, fontScriptHint);
                    }

                    // Content controls are measured with the UI font
                    if (itemType == 68) {
                        boolean isSupplementary = false;
                        int codePoint = 0;
                        if (Character.isHighSurrogate(currentChar) && nextChar != '\u0000' && Character.isLowSurrogate(nextChar)) {
                            charIterator++;
                            isSupplementary = true;
                            codePoint = Character.toCodePoint(currentChar, nextChar);
                        }
                        ShapeElement shapeElement = ContentControls.getControlAtPosition(model, absPos);
                        if (shapeElement != null && (shapeElement.getLayer() == 1 || isFeatureEnabled)) {
                            if (isSupplementary) {
                                charWidth = FontUtils.measureCodePoint(FontCache.getGroupMetricsFor(UIConstants.FONT), codePoint, fillStyle, fontScriptHint);
                            } else {
                                charWidth = FontUtils.measureCjkChar(FontCache.getGroupMetricsFor(UIConstants.FONT), currentChar, fillStyle, useRomanFont, fontScriptHint);
                            }
                        }
                    }

                    if (currentChar != '\u3000' && FontLayoutUtil.isNotVisible(metrics.cjk)) {
                        measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;
                    }

                    returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth;

                    // ---------------------------------------------------------
                    // Case C: Standard Space ' '
                    // ---------------------------------------------------------
                } else if (currentChar == ' ' && itemType != 68) {
                    scriptMode = (scriptMode == 0) ? 0 : 1;
                    char prevChar = (charIterator == 0) ? '\u0000' : chars[charIterator - 1];

                    if (isIndianScript || isTibetanScript) {
                        returnLineWidth += metrics.fallback.measureDisplayWidth(' ', fillStyle, useRomanFont, fontScriptHint);
                    } else {
                        if (FontUtils.useFullSpace(prevChar, nextChar)) {
                            returnLineWidth += spaceCharWidth;
                        } else if (layout != null && layout.canJoin(prevChar, nextChar, startUnicode + charIterator, metrics.roman.descriptor)) {
                            returnLineWidth += cjkSpaceWidth;
                            float offset = 0.0F;
                            if (layout instanceof LayoutNode) {
                                if (charStyle.doubleStrike && metrics.roman.info.latin) {
                                    offset = ((LayoutNode) layout).measureCompressedSpace(null, startUnicode + charIterator, cjkSpaceWidth, charStyle, paraStyle, shapeStyle, model, false);
                                }
                            }
                            returnLineWidth = returnLineWidth - offset + bulletExtraWidth / 2.0F;
                        } else {
                            float adjust = spaceCharWidth;
                            if (layout != null) {
                                if (metrics.roman.info.latin || charStyle.level >= 15) {
                                    adjust = spaceCharWidth - layout.measureRun(metrics.cjk, startUnicode + charIterator, spaceCharWidth, charStyle, paraStyle, shapeStyle, model);
                                }
                            }
                            returnLineWidth = returnLineWidth + adjust + bulletExtraWidth;
                        }
                    }

                    // ---------------------------------------------------------
                    // Case D: Special spaces
                    // ---------------------------------------------------------
                } else if (FontUtils.isSpecialSpace(currentChar)) {
                    scriptMode = (scriptMode == 0) ? 0 : 1;
                    charWidth = FontUtils.measureSpecialSpace(metrics, currentChar);
                    returnLineWidth = returnLineWidth + charWidth + bulletExtraWidth / 2.0F;

                    // ---------------------------------------------------------
                    // Case E: Tab
                    // ---------------------------------------------------------
                } else if (currentChar == '\t') {
                    scriptMode = scriptMode == 0 ? 0 : 3;
                    returnLineWidth += spaceCharWidth;

                    // ---------------------------------------------------------
                    // Case F: everything but \u0010, which takes no width
                    // ---------------------------------------------------------
                } else if (currentChar != '\u0010') {

                    // ---------------------------------------------------------
                    // Case G: Visible/Printable Characters
                    // ---------------------------------------------------------
                    if (FlagUtil.isPrintableChar(currentChar)) {
                        scriptMode = 0;

                        if (!FontUtils.isArabicScript(currentChar) && !isIndianScript) {
                            if (isTibetanScript) {
                                if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), currentChar)) {
                                    charWidth = metrics.fallback.measureGlyph(currentChar, fillStyle, useRomanFont, fontScriptHint);
                                } else {
                                    Font fbDev = FontUtils.findFallbackFont(currentChar, metrics.getFallbackFont());
                                    if (fbDev != null) {
                                        charWidth = FontCache.getFontMetrics(fbDev).charWidth(currentChar);
                                    } else {
                                        charWidth = FontCache.getMetricsByName("Menk Qagan Tig", metrics.fallback.size, metrics.fallback.style)
                                                .measureGlyph(currentChar, fillStyle, useRomanFont, fontScriptHint);
                                    }
                                }

                                measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;
                                returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth / 2.0F;

                                if (layout != null && fillStyle.linked) {
                                    returnLineWidth += layout.measureChar(startUnicode + charIterator, currentChar, nextChar, fillStyle, metrics.roman, isLast);
                                }
                            } else {
                                // Standard Char Width Logic
                                AttrStyleManager styleManager = model.getStyleManager();
                                WpDocument doc = (WpDocument) model;

                                if (charStyle.level == Integer.MIN_VALUE && doc.isCompatMode() && TableHelper.hasTables(model) && editor.getProperties().mode == 1) {
                                    charWidth = FontUtils.measureCharWithFallback(metrics, currentChar, fillStyle, useRomanFont, fontScriptHint, useAlternateWidthInTable(currentChar, fontScriptHint));
                                } else if (UnicodeBlockScripts.scriptOfChar(currentChar) == 9 && metrics.roman.info.latin) {
                                    charWidth = FontCache.getMetricsByName(FontCache.getStyledFontGroup((TextStyleManager) styleManager, 0, null).font
                                            .getFamily(), metrics.roman.size, metrics.roman.style).measureWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                                } else {
                                    charWidth = FontUtils.measureCharWithFallback(metrics, currentChar, fillStyle, useRomanFont, fontScriptHint, FontUtils.useAlternateWidth(currentChar, fontScriptHint));
                                }

                                // Content controls are measured with the UI font
                                if (itemType == 68) {
                                    ShapeElement shapeElement = ContentControls.getControlAtPosition(model, absPos);
                                    if (shapeElement != null && (shapeElement.getLayer() == 1 || isFeatureEnabled)) {
                                        charWidth = FontUtils.measureCjkChar(FontCache.getGroupMetricsFor(UIConstants.FONT), currentChar, fillStyle, useRomanFont, fontScriptHint);
                                    }
                                }

                                measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;
                                returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth / 2.0F;

                                if (layout != null && fillStyle.linked) {
                                    returnLineWidth += layout.measureChar(startUnicode + charIterator, currentChar, nextChar, fillStyle, metrics.roman, isLast);
                                }
                            }
                        } else {
                            if (!FontFileParseKit.canDisplay(metrics.fallback.getFont(), currentChar)) {
                                returnLineWidth += FontCache.getMetricsForFont(FontCache.createFont("Times New Roman", metrics.fallback.size,
                                        metrics.fallback.style)).measureDisplayWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                            } else {
                                returnLineWidth += metrics.fallback.measureDisplayWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                            }

                            // The high byte holds the number of inserted tatweel (U+0640) characters
                            int gNum = layout != null ? layout.getCharGlyph(startUnicode + charIterator) : 0;
                            if (gNum != 0) {
                                int tabSpacingI = (gNum & ~0xffffff) >> 24;
                                if (tabSpacingI != 0) {
                                    returnLineWidth += metrics.cjkAdvance('\u0640', fillStyle, useRomanFont, fontScriptHint) * tabSpacingI;
                                }
                            }
                        }
                    } else if (currentChar != '\u000b' && currentChar != '\n' && currentChar != '\r') {

                        // ---------------------------------------------------------
                        // Case H: Page, column and section breaks
                        // ---------------------------------------------------------
                        if (currentChar == '\f' || currentChar == '\u000e' || currentChar == '\u000f') {
                            if (scriptMode != 0) {
                                scriptMode = 2;
                            }
                            if (!FlagUtil.isBitSet(runFlags, 22)) {
                                if (!lineFullFlag || charIterator <= 0 && item.getPreviousItem() == null && !reachesEndWithoutBreak(item)
                                        || atLineStartFlag && charIterator == 0 && !reachesEndWithoutBreak(item)) {
                                    charIterator++; // Consume the break char

                                    if (currentChar == '\u000f' && containerFlags == 0L && !charStyle.subscript) {
                                        if (isLast) {
                                            nextChar = model.charAt(absPos + charIterator);
                                            while (nextChar == '\b') {
                                                updateLayoutFlag(model, absPos + charIterator);
                                                ISolidObject object = ShapeLayoutUtil.getObjectAt(model, absPos + charIterator);
                                                if (!isWPS || object.getObjectType() == 28) {
                                                    break;
                                                }
                                                try {
                                                    nextChar = model.charAt(absPos + charIterator + 1L);
                                                    charIterator++;
                                                } catch (Exception ex) {
                                                    nextChar = model.charAt(absPos + charIterator);
                                                    break;
                                                }
                                            }
                                        }

                                        if ((nextChar == '\r' || nextChar == '\n' || nextChar == '\f' || nextChar == '\u0014')
                                                && absPos + charIterator + 1L != model.getParagraphEnd(absPos)) {
                                            totalWidth = returnLineWidth + GlyphSpacing.paragraphMarkWidth;
                                            charIterator++;
                                            item.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                                            breakState = 3;
                                            if (nextChar == '\u0014') {
                                                breakState = 0;
                                            }
                                            break;
                                        }
                                    }
                                    item.setTrailingSpace(maxWidth - returnLineWidth);
                                }
                                breakState = 4;
                                if (FlagUtil.isBitSet(runFlags, 29)) {
                                    breakState = 2;
                                }
                                break;
                            }
                        }
                    } else {
                        // Hard break \v, \n, \r
                        if (scriptMode != 0) {
                            scriptMode = 2;
                        }
                        breakState = 3;
                        if (isWPS && model.charAt(startUnicode - 1) == '\b') {
                            breakState = 3;
                            isWPS = false;
                        }
                        charIterator++; // Include newline
                        item.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                        if (charStyle.level < 15 || isWidthReached(returnLineWidth, maxWidth, 2)) {
                            break;
                        }
                    }
                }

                // ---------------------------------------------------------
                // Boundary Checking / Overflow
                // ---------------------------------------------------------
                if (returnLineWidth - maxWidth > 0.001F) {
                    breakState = breakState == 3 ? breakState : 2;

                    if (!hasReplacements) {
                        boolean zeroIndentParent = false;
                        if (layout instanceof LayoutItem) {
                            LayoutItem parent = ((LayoutItem) layout).getParent();
                            zeroIndentParent = parent != null && parent.getIndent() == 0.0F && parent.getItemType() == 2;
                        }

                        if (atLineStartFlag && charIterator == 0 && !zeroIndentParent) {
                            // Keep at least one character on the line
                            charIterator++;
                            totalWidth = returnLineWidth;
                        } else if (layout != null && shapeStyle.selected && !charStyle.smallCaps && !FlagUtil.isBitSet(runFlags, 27)
                                && model.getDocType() == 0 && (absPos & ~0xffffffffL) == 5764607523034234880L) {
                            int docType = 13;
                        }

                        if (measuredWidth < 0.0F) {
                            // Compressed character still fits
                            if (maxWidth - (returnLineWidth - charWidth + measuredWidth) >= charWidth) {
                                charIterator++;
                                totalWidth = returnLineWidth;
                            }
                        }

                        if (itemType != 68) {
                            break;
                        }
                    }
                }
                totalWidth = returnLineWidth;
            }

            // --------------------------------------------------------
            // Update Item State
            // --------------------------------------------------------
            if (isHaliItem) {
                charIterator = 1;
            }

            item.setBreakType((byte) scriptMode);
            item.setEndOffset(startUnicode + Math.min(charIterator, runLength));

            if (lineBreakMode != 0 && lineBreakMode != 1) {
                item.setVerticalExtent(totalWidth);
                if (itemType == 68) {
                    ((EnclosedTextItem) item).setStemLength(totalWidth);
                }
            } else {
                item.setHorizontalExtent(totalWidth);
                if (itemType == 68) {
                    ((EnclosedTextItem) item).setStemOffset(totalWidth);
                }
            }

            return breakState;
        }

        return layoutSimpleRun(chars, metrics, fillStyle, maxWidth, layout, startUnicode,
                useRomanFont, digitConversionMode, item, runFlags, charStyle,
                paraStyle, shapeStyle, model, insertionMode, lineBreakMode, fontScriptHint, directionFlags);
    }

    public static int measureRun(char[] textArray, CompositeFontMetrics fontMetrics, FillStyle fillStyle,
                                 float maxAvailableWidth, GlyphLayout glyphLayout, int charOffset,
                                 boolean isComplex, int conversionMode, CellRef cellRef,
                                 long logicalPosition, int renderingFlags, CharStyle charStyle,
                                 ParaStyle paraStyle, int bounds) {

        DocumentModel model = cellRef.getDocument();
        boolean isLineFull = FlagUtil.isBitSet(renderingFlags, 5);
        boolean isLineStart = FlagUtil.isBitSet(renderingFlags, 4);
        int breakState = 0;
        float totalWidth = 0.0F;
        float measuredWidth = 0.0F; // Width that still fits
        float spaceWidth = fontMetrics.roman.getFixedWidth(fillStyle);

        int textLength = textArray.length;
        long caretOffset = TextEditUtil.getContainerType(logicalPosition);
        int currentIndex = 0;
        while (currentIndex < textLength) {
            char character = textArray[currentIndex];
            boolean isLast = currentIndex == textLength - 1;
            char nextCharacter;
            if (isLast) {
                nextCharacter = '\0';
            } else {
                nextCharacter = textArray[currentIndex + 1];
            }

            if (conversionMode == 2 && Character.isDigit(character)) {
                if (bounds != 512) {
                    FontUtils.convertDigits(textArray, currentIndex, 1, conversionMode);
                    character = textArray[currentIndex];
                }
                totalWidth += spaceWidth;
                if (glyphLayout != null && fillStyle.linked) {
                    totalWidth += glyphLayout.measureChar(charOffset + currentIndex, character, nextCharacter, fillStyle, fontMetrics.roman, isLast);
                }
            } else if (FontUtils.isCjkChar(character, isComplex, bounds)) {
                totalWidth += spaceWidth;
            } else if (character == ' ') {
                totalWidth += spaceWidth;
            } else if (FontUtils.isSpecialSpace(character)) {
                totalWidth += spaceWidth;
            } else if (character == '\t') {
                totalWidth += spaceWidth;
            } else if (FlagUtil.isPrintableChar(character)) {
                boolean isArabic = FontUtils.isArabicScript(character);
                boolean isIndianScript = cellRef.getItemType() == 0 && FontLayoutUtil.testBit(((TextRun7) cellRef).paragraphFlags, (byte) 0);
                if (!isArabic && !isIndianScript) {
                    totalWidth += spaceWidth;
                    if (glyphLayout != null && fillStyle.linked) {
                        totalWidth += glyphLayout.measureChar(charOffset + currentIndex, character, nextCharacter, fillStyle, fontMetrics.roman, isLast);
                    }
                } else {
                    totalWidth += spaceWidth;
                    int n2 = glyphLayout != null ? glyphLayout.getCharGlyph(charOffset + currentIndex) : 0;
                    if (n2 != 0) {
                        int n3 = (n2 & ~0xffffff) >> 24;
                        if (n3 != 0) {
                            totalWidth += fontMetrics.romanHeight(fillStyle) * n3;
                        }
                    }
                }
            } else {
                if (character == '\u000b' || character == '\n' || character == '\r') {
                    breakState = 3;
                    currentIndex++;
                    cellRef.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                    break;
                }
                if ((character == '\f' || character == '\u000e' || character == '\u000f') && !FlagUtil.isBitSet(renderingFlags, 22)) {
                    if (!isLineFull || currentIndex <= 0 && cellRef.getPreviousItem() == null || isLineStart && currentIndex == 0) {
                        currentIndex++;
                        if (character == '\u000f' && caretOffset == 0L && !charStyle.subscript) {
                            long position = cellRef.getPosition(model);
                            if (isLast) {
                                nextCharacter = model.charAt(position + currentIndex);
                            }
                            if ((nextCharacter == '\r' || nextCharacter == '\n' || nextCharacter == '\f' || nextCharacter == '\u0014')
                                    && position + currentIndex + 1L != model.getParagraphEnd(position)) {
                                float markWidth = totalWidth + GlyphSpacing.paragraphMarkWidth;
                                currentIndex++;
                                cellRef.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                                breakState = 3;
                                if (nextCharacter == '\u0014') {
                                    breakState = 0;
                                }
                                break;
                            }
                        }
                        cellRef.setTrailingSpace(maxAvailableWidth - totalWidth);
                    }
                    breakState = 4;
                    break;
                }
            }

            if ((int) (totalWidth * 1000.0F) <= (int) (maxAvailableWidth * 1000.0F)) {
                measuredWidth = totalWidth;
                currentIndex++;
                continue;
            }

            breakState = 2;
            if (isLineStart && currentIndex == 0) {
                currentIndex++;
                measuredWidth = totalWidth;
            } else if (glyphLayout.isHangingEnabled()) {
                int docType = model.getDocType();
                if (docType == 0 && (cellRef.getPosition(model) & ~0xffffffffL) == 5764607523034234880L) {
                    docType = 13;
                }
                if (FontUtils.isHangingChar(textArray[currentIndex], docType)) {
                    currentIndex++;
                    measuredWidth = totalWidth;
                }
            }
            break;
        }

        cellRef.setEndOffset(charOffset + currentIndex);
        short ai = cellRef.getOrientation();
        if (ai != 0 && ai != 1) {
            cellRef.setVerticalExtent(measuredWidth);
        } else {
            cellRef.setHorizontalExtent(measuredWidth);
        }
        return breakState;
    }
}
