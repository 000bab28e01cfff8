package emo.chart.control;

import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartRenderState;
import doc.edit.ShapeEditor;
import app.chart.style.ColorPalette;
import app.attrs.TextLeaf;
import app.view.frame.ChartFrame;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class ChartControl extends JComponent implements Runnable, ChartFrame, ShapeEditor, SSAwtInvokeInterface {

    public int chartIndex;
    public DoorData document;
    private int pressY;
    private float printScale = 1.0f;
    private String[][] labelGridB;
    private String[][] columnLabels;
    private String[][] headerLabels;
    private String[][] footerLabels;
    private String[][] sideLabels;

    private ChartLegend areaElement;
    private ChartTitle axisElement;
    private ChartTitle graphicHandler;
    private ChartTitle axisPart;
    private ChartTitle axisLayer;
    private ChartTitle bottomHandle;
    private ChartTitle chartState;
    private ChartTitle categoryAxisElement;
    private ChartTitle annotationPart;
    private ChartTitle commentD;
    private AuxHandleSet auxHandles;
    /**
     * 离屏绘制
     */
    private BufferedImage offscreenImage;
    private boolean compact;
    private boolean autoSize;
    private boolean busy;
    private int pageCount;
    private DialogConfig chartNotifier;
    private boolean dirty2;
    private int clickLimit = 1;
    private EventListenerList listenerList;
    private ColorPalette background;
    private int[] colorIndexes;
    private ChartRenderState dataSource;

    /**
     * Returns a buffer of exactly w x h. When the size matches and neither the clear flag
     * (sub-attribute 19/-210 == 1) nor the ATG bit (bit 2 of -199) is set, the existing image is
     * reused and wiped instead of reallocated.
     */
    public BufferedImage createOffscreenImage(int w, int h) {
        boolean isClear = CommonKit.getSubAttribute(document, chartIndex, 196608, 19, -210) == 1;
        boolean isATG = (CommonKit.getAttribute(document, chartIndex, 196608, -199) >> 2 & 1) == 1;
        // Any size change, or either flag, forces a new image, so a flagged chart never reuses the
        // previous frame's pixels.
        if (offscreenImage == null || w != offscreenImage.getWidth()
                || h != offscreenImage.getHeight()
                || isATG || isClear) {
            if (offscreenImage != null) {
                offscreenImage = null;
            }
            // The plain case gets an opaque RGB buffer. The clear or ATG case gets ARGB so
            // untouched pixels stay transparent rather than black.
            if (!isATG && !isClear) {
                offscreenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            } else {
                offscreenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            }
        } else {
            // Reuse path: every pixel is set to all-zero samples. For the RGB type used here, that
            // means black with no alpha band.
            WritableRaster raster = offscreenImage.getRaster();
            int width = raster.getWidth();
            int height = raster.getHeight();
            // Four zero samples cover the widest band count this buffer can have. Extra entries
            // are ignored by a three-band raster.
            int[] pixels = new int[4];

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    raster.setPixel(i, j, pixels);
                }
            }
        }
        return offscreenImage;
    }

    /**
     * Counts as large when series count times item size exceeds 400. For example, 21 series at 20
     * items gives 420, which is large, while 20 x 20 = 400 is not. A null or empty series list is
     * never large.
     */
    private boolean isLargeDataset() {
        int[] rowInfo = ChartUtil.getSeriesIds(document, chartIndex);
        if (rowInfo != null && rowInfo.length > 0) {
            int itemSize = getItemSize();
            if (rowInfo.length * itemSize > 400) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily creates element renderers that the chart attributes now call for and disposes of
     * those the axes no longer show. Existing renderers are never recreated, because every
     * creation is guarded by a null check.
     */
    private void refreshElements() {
        // Check to instantiate the ChartLegend renderer.
        if (((CommonKit.getAttribute(document, chartIndex, 196608, -197) >> 3) & 0x01) == 1 && areaElement == null) {
            areaElement = new ChartLegend(this);
        }

        int[] titles = ChartUtil.getTitleIds(document, chartIndex);
        if (titles != null) {
            // Title ids map to fixed renderer slots: 0, 1, 2, 4 and 9. Other ids are ignored here,
            // and a repeated id only creates its renderer once.
            for (int i = 0, n = titles.length; i < n; i++) {
                if (titles[i] == 0 && axisElement == null) {
                    axisElement = new ChartTitle(this);
                    axisElement.setTitleIndex(0);
                } else if (titles[i] == 1 && graphicHandler == null) {
                    graphicHandler = new ChartTitle(this);
                    graphicHandler.setTitleIndex(1);
                } else if (titles[i] == 2 && axisPart == null) {
                    axisPart = new ChartTitle(this);
                    axisPart.setTitleIndex(2);
                } else if (titles[i] == 4 && bottomHandle == null) {
                    bottomHandle = new ChartTitle(this);
                    bottomHandle.setTitleIndex(4);
                } else if (titles[i] == 9 && axisLayer == null) {
                    axisLayer = new ChartTitle(this);
                    axisLayer.setTitleIndex(9);
                }
            }

            // Refresh chart element renderers.
            boolean isLargeDataset = isLargeDataMode();
            // -1 means no category axis was found. It is treated the same as the hidden styles 3,
            // 6 and 7 below.
            int xaxisStyle = -1;

            // if x-axis is hidden, not display title etc
            int[] nrId = ChartUtil.getAxisIds(document, chartIndex, true, false, false);
            if (nrId != null && nrId.length > 0) {
                // The axis style is held in the upper half of the axis info word, hence the shift
                // by 16.
                xaxisStyle = CommonKit.getAxisInfo(document, chartIndex, nrId[0]) >> 16;
            }
            if (graphicHandler != null && (ChartUtil.getObject(document, chartIndex, 786432, 1)
                    == null || xaxisStyle == -1 || xaxisStyle == 3 || xaxisStyle == 6 || xaxisStyle == 7)) {
                disposeTitle();
            }
            if (axisPart != null && (ChartUtil.getObject(document, chartIndex, 786432, 2)
                    == null || xaxisStyle == -1 || xaxisStyle == 3 || xaxisStyle == 6 || xaxisStyle == 7)) {
                disposeAxis();
            }
            // if y-axis is hidden, not display axisTick etc
            nrId = ChartUtil.getAxisIds(document, chartIndex, false, false, false);
            int yaxisStyle = -1;
            if (nrId != null && nrId.length > 0) {
                yaxisStyle = ChartUtil.getValueAxisInfo(document, chartIndex, nrId[0]) >> 16;
            }
            if (bottomHandle != null && (ChartUtil.getObject(document, chartIndex, 786432, 4)
                    == null || yaxisStyle == -1 || yaxisStyle == 3 || yaxisStyle == 6 || yaxisStyle == 7
                    || (isLargeDataset && !isFlagSet(3)))) {
                disposeTick();
            }
            // The grid renderer is disposed unless this is large-data mode with grid mode 0. That
            // is the only case where it survives.
            if (axisLayer != null && (!isLargeDataset
                    || (isLargeDataset && ChartUtil.getGridMode(document, chartIndex) != 0))) {
                disposeGrid();
            }
        } else {
            disposeLegend();
            disposePlot();
            disposeTitle();
            disposeSeries();
            disposeAxis();
            disposeTick();
            disposeAnnotation();
            disposeGrid();
        }

        // For title element.
        // if x-axis is hidden, not display title etc
        int[] nrId = ChartUtil.getAxisIds(document, chartIndex, true, true, false);
        int xaxisStyle = -1;
        if (nrId != null && nrId.length > 0) {
            xaxisStyle = CommonKit.getAxisInfo(document, chartIndex, nrId[0]) >> 16;
        }
        if (xaxisStyle != -1 && xaxisStyle != 3 && xaxisStyle != 6) {
            // Each axis title needs bit 6 of attribute -140 set and a positive reference from
            // -138. Axis slot 0 becomes title 5, slot 1 title 6, slot 3 title 8 and slot 2 title
            // 7.
            boolean bValid1 = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 0, 29, -140), 6);
            int ref1 = CommonKit.getAxisAttribute(document, chartIndex, 131072, 0, 29, -138);
            if (ref1 > 0 && chartState == null && bValid1) {
                chartState = new ChartTitle(this);
                chartState.setTitleIndex(5);

                // Default text is seeded only when the document has none, so user-edited title
                // text is never overwritten. Font -1 falls back to the document default.
                if (ChartUtil.getTextObject(document, chartIndex, 786432, 5) == null) {
                    String s = getPatternName(ref1);
                    int format = CommonKit.getAttribute(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultFontAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    ChartUtil.setTextObject(document, chartIndex, 786432, 5, fieldValue);
                }
            }

            boolean bValid2 = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 1, 29, -140), 6);
            int ref2 = CommonKit.getAxisAttribute(document, chartIndex, 131072, 1, 29, -138);
            if (ref2 > 0 && categoryAxisElement == null && bValid2) {
                categoryAxisElement = new ChartTitle(this);
                categoryAxisElement.setTitleIndex(6);

                if (ChartUtil.getTextObject(document, chartIndex, 786432, 6) == null) {
                    String s = getPatternName(ref2);
                    int format = CommonKit.getAttribute(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultFontAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    ChartUtil.setTextObject(document, chartIndex, 786432, 6, fieldValue);
                }
            }
        }
        // For axis tick element.
        // if y-axis is hidden, not display axisTick etc
        nrId = ChartUtil.getAxisIds(document, chartIndex, false, true, false);
        int yaxisStyle = -1;
        if (nrId != null && nrId.length > 0) {
            yaxisStyle = CommonKit.getAxisInfo(document, chartIndex, nrId[0]) >> 16;
        }
        if (yaxisStyle != -1 && yaxisStyle != 3 && yaxisStyle != 6) {
            boolean bValid3 = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 3, 29, -140), 6);
            int ref3 = CommonKit.getAxisAttribute(document, chartIndex, 131072, 3, 29, -138);
            if (ref3 > 0 && annotationPart == null && bValid3) {
                annotationPart = new ChartTitle(this);
                annotationPart.setTitleIndex(8);

                if (ChartUtil.getTextObject(document, chartIndex, 786432, 8) == null) {
                    String s = getPatternName(ref3);
                    int format = CommonKit.getAttribute(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultFontAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    ChartUtil.setTextObject(document, chartIndex, 786432, 8, fieldValue);
                }
            }
        }

        if (yaxisStyle != -1 && yaxisStyle != 3 && yaxisStyle != 6) {
            boolean bValid4 = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 2, 29, -140), 6);
            int ref4 = CommonKit.getAxisAttribute(document, chartIndex, 131072, 2, 29, -138);
            if (ref4 > 0 && commentD == null && bValid4) {
                commentD = new ChartTitle(this);
                commentD.setTitleIndex(7);
                if (ChartUtil.getTextObject(document, chartIndex, 786432, 7) == null) {
                    String s = getPatternName(ref4);
                    int format = CommonKit.getAttribute(document, chartIndex, 196608, 10);
                    if (format == -1) {
                        format = CommonKit.getDefaultFontAttr(document);
                    }
                    TextLeaf fieldValue = new TextLeaf(
                            format, s.concat("\n").toCharArray(), document);
                    ChartUtil.setTextObject(document, chartIndex, 786432, 7, fieldValue);
                }
            }
        }
    }

    private int getRowCount() {
        return CommonKit.getAttribute(document, chartIndex, 196608, 19);
    }

    protected int getTickCount() {
        return CommonKit.getAttribute(document, chartIndex, 196608, 27);
    }

    /**
     * 计算当前字号在指定缩放下的大小
     *
     * @param scale 缩放倍率
     */
    public int computeLength(boolean print, float scale, boolean useATG, int type) {
        float com_scale;
        if (print) {
            com_scale = 1.0f;
        } else {
            com_scale = scale;
        }
        int fontSize = CommonKit.getAttribute(document, chartIndex,
                196608, 10);
        if (fontSize == -1) {
            if (!useATG) {
                return fontSize;
            }
            /* ATG */
            int aTGAttrNum = CommonKit.getAtgAttrNumber(document, chartIndex);
            // With no chart font set, the size comes from the ATG attribute number's font fields
            // for the given type, or from the document default when that number is not positive.
            if (aTGAttrNum > 0) {
                fontSize = CommonKit.findFontAttr(document, BitFields.fontNameOf(aTGAttrNum, type), BitFields.fontStyleOf(aTGAttrNum, type),
                        BitFields.fontSizeOf(aTGAttrNum, type), BitFields.fontColorOf(aTGAttrNum, type));
            } else {
                fontSize = CommonKit.getDefaultFontAttr(document);
            }
        }
        // Compact mode ignores the print flag and uses zoom times 0.78125. For example, a zoom of
        // 1.28 gives a factor of 1.0.
        if (compact) {
            return AttrOps.computeFontSize(this, (this.getZoomScale() * 0.78125F), fontSize, type);
        }
        int result;
        // getRotation always returns 0 here, so the printScale branch is never taken.
        if (this.getRotation() == 0) {
            result = AttrOps.computeFontSize(this, com_scale, fontSize, type);
        } else {
            result = AttrOps.computeFontSize(this, printScale * com_scale, fontSize, type);
        }
        return result;

    }

    public int computeWidthFor(boolean print) {
        return computeHeightFor(print, this.getScale());
    }

    /**
     * 计算指定字号在指定缩放下的大小
     *
     * @param scale 缩放倍率
     */
    public int computeHeightFor(boolean print, float scale) {
        float s;
        if (print) {
            s = 1.0f;
        } else {
            s = scale;
        }
        int fontSize = CommonKit.getAttribute(document, chartIndex,
                393216, 10);
        if (fontSize == -1) {
            return computeLength(print, scale, true, 12);
        }

        if (compact) {
            // Compact mode uses printScale here, not zoom, unlike computeLength.
            return AttrOps.computeFontSize(this, this.printScale * 0.78125F, fontSize, 12);
        }
        int result;
        if (this.getOrientation() == 0) {
            result = AttrOps.computeFontSize(this, s, fontSize, 12);
        } else {
            result = AttrOps.computeFontSize(this, getZoomScale() * s, fontSize, 12);
        }
        return result;
    }

    public int getOrientation() {
        return CommonKit.getAttribute(document, chartIndex, 393216, -191);
    }

    public int getRotation() {
        return 0;
    }

    private void updateDisplay() {
        // The elements must be refreshed first so the renderers used below exist, or are already
        // disposed, before layout.
        refreshElements();

        if (axisElement != null && ChartUtil.getObject(document, chartIndex,
                786432, 0) != null) {
            axisElement.updateEditorBounds();
        }

        int originX = getOriginX();
        int options = CommonKit.getAttribute(document, chartIndex, 196608, -197);

        if (areaElement != null && ((options >> 3) & 0x01) == 1) {
            areaElement.layoutItems();
        }

        // Handles are refreshed after legend layout. When the origin code is 13, the legend is
        // laid out again and the handles refreshed a second time to match it.
        auxHandles.refresh();

        if (originX == 13) {
            if (areaElement != null && ((options >> 3) & 0x01) == 1) {
                areaElement.relayout();
            }

            auxHandles.refresh();
        }

        // The render state is marked for reset and shown only after all layout is done.
        dataSource.setResetPending(true);
        dataSource.setShown(true);
    }

}
