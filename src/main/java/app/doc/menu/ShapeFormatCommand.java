package app.doc.menu;

import app.editor.input.ClipSession;
import app.chart.data.ChartObject;
import app.imagecache.DocumentModel;
import app.jalsalio.JalsaLioData;
import app.chart.mouse.ChartMediator;
import doc.edit.ShapeEditor;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.transition.AnimationUtils;
import app.sheet.edit5.AttrApplier;
import app.command2.ObjectSelectAction;
import app.command2.ShapeEditCommand2;
import app.slide.layout.SheetModel;
import app.doc.text.TextBoxSetup;
import app.slide.view.SlideEditorPanel;
import app.align.StyleAttributes;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.ShapeUtils;
import app.fill2.ObjectTaskPane;
import app.layout4.JalsaLioUtil;
import app.editor.format.attr.FormatUtil;
import app.editor.input.DocumentPane;
import app.editor.input.TextContent;
import app.editor.input.clip.ClipHelper;
import app.text.layout3.TextFrame;
import app.style2.TextEditUtil;
import app.macro.record.text.ControlFocusUtil;
import app.border2.BorderResolver;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.shape.menu.FormatCommandHandler;
import app.shape.menu.ShapeToolbarMethods;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.util.TextEditorUtil;
import app.props.ColorScheme;
import app.ui.undo.GroupEdit;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.SheetNode;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.MessageBox;
import emo.system.ViewState;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Apply formatting to a selected object
 */
public class ShapeFormatCommand extends FormatCommandHandler {

    @Override
    public boolean perform(int cmdID, int group, EMenuItem ie, int value, int mode) {
        AnimationUtils.handleAnimationEvent(this.mainControl);
        SlideEditorPanel editor = (SlideEditorPanel) this.mainControl.getCurrentView();
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        IShapeMediator beforeUpdateMediator = mediator;

        if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            TextEditor editor2 = null;
            ShapeEditor chart = ChartUtils.findSelectedChart(this.mainControl, false, false);
            if (chart != null) {
                if (chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        editor2 = chart.getTransform();
                    }
                    mediator = chart.getMediator();
                }
            } else {
                editor2 = SelectionUtil.findDocument(mediator.getSelectedObjectsAndComment(2));

                if (editor2 != null) {
                    mediator = editor2.getShapeMediator();
                }

                if (mediator != null) {
                    if (mediator.getSelectedObjects() == null) {
                        mediator = beforeUpdateMediator;
                    }
                }
            }
        }
        switch (cmdID) {
            case 353:
            case 354:
                if (value != 1 && value != 2) {
                    return false;
                }

                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    flipShape(value, mediator);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    flipShape(value, mediator);
                } else {
                    flipShape(value, mediator);
                }
                return true;

            case 355: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    flipObject(beforeUpdateMediator, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    flipObject(beforeUpdateMediator, value);
                } else {
                    flipObject(beforeUpdateMediator, value);
                }
                return true;
            }

            case 366: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyLineColor(mediator, ie, cmdID, value, mode);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyLineColor(mediator, ie, cmdID, value, mode);
                } else {
                    applyLineColor(mediator, ie, cmdID, value, mode);
                }
                return true;
            }

            case 367: {
                if (beforeUpdateMediator.getView().isInkMark()) {
                    beforeUpdateMediator.setMarkLineStyle(value);
                    return true;
                }
                if (value < 64) {
                    if (mediator != null) {
                        if (mode < 0) {
                            editor.getSlideShowController().stop();
                            editor.setRunning(false);
                        } else if ((mode & 0x40000000) != 0) {
                            editor.setRunning(true);
                            boolean actionRecordFlag = this.mainControl.isRecording();
                            this.mainControl.setRecording(false);
                            mediator.method_formatLineWidth(value);
                            this.mainControl.setRecording(actionRecordFlag);
                        } else if ((mode & 0x20000000) != 0) {
                            editor.getSlideShowController().stop();
                            editor.setRunning(false);
                            mediator.method_formatLineWidth(value);
                        } else {
                            mediator.method_formatLineWidth(value);
                        }
                    }
                } else {
                    // 大于等于64时按预设样式处理，并通知任务窗格
                    mediator.formatAutoShape(true, value);

                    ITaskPanel shapePanel = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (shapePanel instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) shapePanel).setPendingCommand(value);
                        ((ObjectTaskPane) shapePanel).applyPendingCommand();
                    }
                }
                return true;
            }

            case 368: {
                if (mediator != null) {
                    if (mode < 0) {
                        editor.getSlideShowController().stop();
                        editor.setRunning(false);
                    } else if ((mode & 0x40000000) != 0) {
                        editor.setRunning(true);
                        boolean actionRecordFlag = this.mainControl.isRecording();
                        this.mainControl.setRecording(false);
                        mediator.method_formatLineDash(value);
                        this.mainControl.setRecording(actionRecordFlag);
                    } else if ((mode & 0x20000000) != 0) {
                        editor.getSlideShowController().stop();
                        editor.setRunning(false);
                        mediator.method_formatLineDash(value);
                    } else {
                        mediator.method_formatLineDash(value);
                    }
                }
                return true;
            }

            case 369: {
                if (value < 64) {
                    if (mediator != null) {
                        if (mode < 0) {
                            editor.getSlideShowController().stop();
                            editor.setRunning(false);
                        } else if ((mode & 0x40000000) != 0) {
                            editor.setRunning(true);
                            boolean actionRecordFlag = this.mainControl.isRecording();
                            this.mainControl.setRecording(false);
                            mediator.method_formatLineArrow(value);
                            this.mainControl.setRecording(actionRecordFlag);
                        } else if ((mode & 0x20000000) != 0) {
                            editor.getSlideShowController().stop();
                            editor.setRunning(false);
                            mediator.method_formatLineArrow(value);
                        } else {
                            mediator.method_formatLineArrow(value);
                        }
                    }
                } else {
                    // 大于等于64时按预设样式处理，并通知任务窗格
                    mediator.formatAutoShape(true, value);

                    ITaskPanel shapePanel = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (shapePanel instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) shapePanel).setPendingCommand(value);
                        ((ObjectTaskPane) shapePanel).applyPendingCommand();
                    }
                }
                return true;
            }

            case 374:
            case 375:
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    setThreeDType(mediator, cmdID, value, mode);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    setThreeDType(mediator, cmdID, value, mode);
                } else {
                    setThreeDType(mediator, cmdID, value, mode);
                }
                return true;

            case 417:
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    setWordArtShape(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    setWordArtShape(mediator, cmdID, value);
                } else {
                    setWordArtShape(mediator, cmdID, value);
                }
                return true;

            case 418: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 421: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 422: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    setWordArtPitch(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    setWordArtPitch(mediator, cmdID, value);
                } else {
                    setWordArtPitch(mediator, cmdID, value);
                }
                return true;
            }

            case 430: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.method_toggle3D();
                    this.mainControl.getActionManager().setSelectedFlag(427, false);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.method_toggle3D();
                    this.mainControl.getActionManager().setSelectedFlag(427, false);
                } else {
                    mediator.method_toggle3D();
                    this.mainControl.getActionManager().setSelectedFlag(427, false);
                }
                return true;
            }

            case 431:
            case 432:
            case 433:
            case 434: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.method_setThreeDProperty(cmdID - 431 + 1);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.method_setThreeDProperty(cmdID - 431 + 1);
                    this.mainControl.getActionManager().setSelectedFlag(430, true);
                    this.mainControl.getActionManager().setSelectedFlag(427, false);
                } else {
                    mediator.method_setThreeDProperty(cmdID - 431 + 1);
                    this.mainControl.getActionManager().setSelectedFlag(430, true);
                    this.mainControl.getActionManager().setSelectedFlag(427, false);
                }
                return true;
            }

            case 435:
            case 436: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 438: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 439: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 440: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 441: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyDrawingCommand(mediator, cmdID, value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyDrawingCommand(mediator, cmdID, value);
                } else {
                    applyDrawingCommand(mediator, cmdID, value);
                }
                return true;
            }

            case 442: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    applyThreeDSideColor(mediator, ie, cmdID, value, mode);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyThreeDSideColor(mediator, ie, cmdID, value, mode);
                } else {
                    applyThreeDSideColor(mediator, ie, cmdID, value, mode);
                }
                return true;
            }

            // 锐化/柔化
            case 966: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.setPredefinedSharpenAndSoften(value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.setPredefinedSharpenAndSoften(value);
                } else {
                    mediator.setPredefinedSharpenAndSoften(value);
                }
                return true;
            }

            // 亮度/对比度
            case 967: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.setPredefinedBrightAndContrast(value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.setPredefinedBrightAndContrast(value);
                } else {
                    mediator.setPredefinedBrightAndContrast(value);
                }
                return true;
            }

            // 饱和度
            case 968: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.setPredefinedSaturation(value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.setPredefinedSaturation(value);
                } else {
                    mediator.setPredefinedSaturation(value);
                }
                return true;
            }

            // 色温
            case 969: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.setPredefinedTemperature(value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.setPredefinedTemperature(value);
                } else {
                    mediator.setPredefinedTemperature(value);
                }
                return true;
            }

            // 重新着色
            case 970: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((mode & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mediator.setPredefinedReColor(value);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mediator.setPredefinedReColor(value);
                } else {
                    mediator.setPredefinedReColor(value);
                }
                return true;
            }

            // 合并形状
            case 1152: {
                if (mode < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    ShapeCombiner.clearCache();
                } else if ((mode & 0x40000000) != 0) {
                    ShapeCombiner.clearCache();
                    editor.setRunning(true);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    mergeShapes(mediator, value);
                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((mode & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    mergeShapes(mediator, value);
                    ShapeCombiner.clearCache();
                } else {
                    mergeShapes(mediator, value);
                    ShapeCombiner.clearCache();
                }
                return true;
            }

            default:
                return false;
        }
    }

    private void flipShape(int value, IShapeMediator mediator) {
        if (mediator != null) {
            if (value == 1) {
                mediator.method_flip(2);
            } else {
                mediator.method_flip(3);
            }
        }
    }

    @Override
    public Object doSpecial(int cmdID, int group, Object obj) {
        AnimationUtils.handleAnimationEvent(this.mainControl);
        SlideEditorPanel editor = (SlideEditorPanel) this.mainControl.getCurrentView();
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        IShapeMediator beforeUpdateMediator = mediator;

        // 光标是否位于段落末尾
        boolean isEditing = false;
        if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            TextEditor editor2 = null;
            ShapeEditor chart = ChartUtils.findSelectedChart(this.mainControl, false, false);
            if (chart != null) {
                if (chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        editor2 = chart.getTransform();
                    }
                    mediator = chart.getMediator();
                }
            } else {
                editor2 = SelectionUtil.findDocument(mediator.getSelectedObjectsAndComment(2));

                if (editor2 != null) {
                    mediator = editor2.getShapeMediator();
                }

                if (mediator != null) {
                    if (mediator.getSelectedObjects() == null) {
                        mediator = beforeUpdateMediator;
                    }
                }
            }

            if (editor2 != null && editor2.getHostEditor() == null) {
                TextDocument model = editor2.getTextDocument();
                long index = editor2.getSelectionStart();
                TextRun run = model.getParagraphElement(index);
                if (index == (run != null ? run.getEndOffset(model) : -1L) - 1L) {
                    isEditing = true;
                }
            }
        }

        switch ((short) cmdID) {
            case 159: {
                if (cmdID < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((cmdID & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    applyPictureWrap(group);

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((cmdID & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    applyPictureWrap(group);
                } else {
                    applyPictureWrap(group);
                }
                return this;
            }

            case 297: {
                Object param = obj;
                // 图表对象取组合框中的字体名
                if (mediator != null) {
                    if (mediator instanceof ChartMediator) {
                        if (obj instanceof String) {
                            param = obj;
                        } else {
                            param = (String) ((EComboItem) obj).getSelectedItem();
                        }
                    }
                }

                if (cmdID < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((cmdID & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (!isEditing) {
                        setFontName(param, cmdID);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((cmdID & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    setFontName(param, cmdID);
                } else {
                    setFontName(param, cmdID);
                }

                return this;
            }

            case 298: {
                String shapeName = null;
                if (mediator != null) {
                    if (mediator instanceof ChartMediator) {
                        shapeName = DlgUtility.normalizeInput((String) ((EComboItem) obj).getSelectedItem());
                    }
                }
                if (cmdID < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((cmdID & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (!isEditing) {
                        setFontSizeFromText((EComboItem) obj, shapeName, cmdID);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((cmdID & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    setFontSizeFromText((EComboItem) obj, shapeName, cmdID);
                } else {
                    setFontSizeFromText((EComboItem) obj, shapeName, cmdID);
                }
                return this;
            }

            case 299: {
                super.doSpecial(cmdID, group, obj);
                return this;
            }

            case 322: {
                boolean isAutoColor = obj instanceof Integer;
                if (cmdID < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((cmdID & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (!isEditing) {
                        if (isAutoColor) {
                            applyFontColor(null, group, null, cmdID, true);
                        } else {
                            applyFontColor((Color) obj, group, this.mainControl.getViewState().colorScheme, cmdID, false);
                        }
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((cmdID & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    if (isAutoColor) {
                        applyFontColor(null, group, null, cmdID, true);
                    } else {
                        applyFontColor((Color) obj, group, this.mainControl.getViewState().colorScheme, cmdID, false);
                    }
                } else {
                    if (isAutoColor) {
                        applyFontColor(null, group, null, cmdID, true);
                    } else {
                        applyFontColor((Color) obj, group, this.mainControl.getViewState().colorScheme, cmdID, false);
                    }
                }
                return this;
            }

            case 784:
            case 931: {
                boolean isSetting = false;
                byte type = (byte) (group >> 8);
                if (type == 13) {
                    isSetting = this.mainControl.getActionManager().isSelected((short) cmdID);
                } else if (type == 4 || type == 14) {
                    isSetting = type == this.mainControl.getActionManager().getActionValue((short) cmdID);
                }

                if (cmdID < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((cmdID & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (!isEditing) {
                        setCharFormat(group >> 8, !isSetting, cmdID);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((cmdID & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                    setCharFormat(group >> 8, isEditing ? isSetting : !isSetting, cmdID);
                } else {
                    byte flag = (byte) group;
                    setCharFormat(group >> 8, flag != 0, cmdID);
                }
                return this;
            }

            default:
                Object result = super.doSpecial(cmdID, group, obj);
                return result;
        }
    }

    private TextEditor findTextEditor(IShapeMediator mediator) {
        TextEditor editor = null;
        ShapeEditor chart = ChartUtils.findSelectedChart(this.mainControl, false, false);
        if (chart != null) {
            if (chart.getFillMode() >= 0 && chart.isReady()) {
                editor = chart.getTransform();
            }
        }

        ISolidObject[] objs = mediator.getSelectedObjectsAndComment(2);

        if (objs == null) {
            return null;
        }

        int editType = mediator.getView().getEditMode();
        if (editType == 0) {
            editor = SelectionUtil.findDocument(mediator.getSelectedObjectsAndComment(0));
        } else if (editType == 1) {
            editor = SelectionUtil.findDocumentFromView(this.mainControl);
        }

        return editor;
    }

    /**
     * 应用字体颜色
     */
    @Override
    protected void applyFontColor(Color newFontColor, int themeType, ColorScheme colorScheme,
                                  int cmdId, boolean autoColor) {
        if (newFontColor == null) {
            newFontColor = ColorUtil.toColor((Integer) this.mainControl.getAttributeSource().getAttribute(0, 3, 13));
        }

        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
            if (shapeEditor.isReady()) {
                TextEditor editor = shapeEditor.getTransform();
                if (editor == null) {
                    return;
                }
                editor.getActionHandler().changeFontColor(editor, newFontColor);
            } else {
                shapeEditor.drawText(null, -1.f, false, -1, newFontColor, 16);
            }
            return;
        }

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ISolidObject[] selObjects = mediator.getSelectedObjectsAndComment(2);
        if (selObjects == null) {
            return;
        }

        int editType = mediator.getView().getEditMode();
        if (editType == 0) {
            Component component = TextEditorUtil.getTextComponent(this.mainControl, mediator);
            if (component != null) {
                TextFormatUtils.applyTextColorInternal(component, selObjects, mediator,
                        newFontColor, themeType, colorScheme, true, autoColor, null);
                return;
            }
        } else if (editType == 2) {
            if (cmdId < 0 || (cmdId & 0x40000000) != 0) {
                return;
            }
            this.mainControl.getCellEditor().setCellFontColor(this.mainControl, newFontColor);

        } else if (editType == 1) {
            TextEditor editor = SelectionUtil.findDocumentFromView(mainControl);
            if (editor instanceof DocumentPane) {
                ((DocumentPane) editor).setInputFlag(true);
            }
            editor.getActionHandler().setThemeColor(editor, themeType, colorScheme, newFontColor, autoColor);
        }

        if (mediator.getMainControl().isRecording()) {
            ControlFocusUtil.recordFontColor(mediator.getMainControl(), newFontColor);
        }
    }

    /**
     * 应用字体
     */
    @Override
    protected void setFontName(Object obj, int cmdId) {

        boolean record = (this.mainControl.getApplicationType() != 1);

        String name = obj instanceof String ? (String) obj : (String) ((EComboItem) obj).getSelectedItem();

        String[] fontNames = NumberUtils2.getFontNames();

        // 匹配字体名
        String FontName = "";
        int length = fontNames.length;
        for (int i = 0; i < length; i++) {
            if (name.equalsIgnoreCase(fontNames[i])) {
                FontName = fontNames[i];
                break;
            }
        }

        if (FontName != "") {
            this.mainControl.getViewState().fontName = FontName;

            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
            if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
                if (shapeEditor.isReady()) {
                    TextEditor editor = shapeEditor.getTransform();
                    if (editor == null) {
                        return;
                    }
                    editor.getActionHandler().applyFont(editor, obj, record);
                } else {
                    shapeEditor.drawText(FontName, -1, false, -1, null, 1);
                }
                return;
            }
            ISolidObject[] objects = mediator.getSelectedObjectsAndComment(2);
            if (objects == null) {
                return;
            }

            int viewType = mediator.getView().getEditMode();
            if (viewType == 0) {
                Component component = TextEditorUtil.getTextComponent(this.mainControl, mediator);
                if (component != null) {
                    TextFormatUtils.applyFontName(component, objects, mediator, name);
                    return;
                }
            }

            if (viewType == 2) {
                this.mainControl.getCellEditor().setCellFontName(this.mainControl, FontName);

            } else if (viewType == 1) {
                TextEditor editor = TextEditorUtil.getCurrentEditor(this.mainControl);
                if (editor == null) {
                    return;
                }
                if (editor instanceof DocumentPane) {
                    ((DocumentPane) editor).setInputFlag(true);
                }
                editor.getActionHandler().applyFont(editor, obj, record);
            }
        }

        if (obj instanceof EComboItem) {
            ((EComboItem) obj).setSelectedItem(this.mainControl.getViewState().fontName);
        }

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator.getMainControl().isRecording()) {
            ControlFocusUtil.recordFontName(mediator.getMainControl(), name);
        }
    }

    public void setFontSizeFromText(EComboItem ec, String name, int cmdId) {
        String value = name == null ? DlgUtility.normalizeInput((String) ec.getSelectedItem())
                : name;

        try {
            float val = SheetUtils.parseFontSize(value);

            if (val == -1.0F) {
                MessageBox.show("w10611");
                ec.setProperty(114, null);
            } else if (val < 1.0F || val > 1638.0F) {
                MessageBox.show("w10347");
                ec.setProperty(114, null);
            } else {
                setFontSize(ec, val, cmdId);
            }

        } catch (Exception e) {
            MessageBox.show("w10347");
        }
    }


    protected void setFontSize(EComboItem ec, float size, int cmdId) {
        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
            if (shapeEditor.isReady()) {
                TextEditor editor = shapeEditor.getTransform();
                if (editor == null) {
                    return;
                }
                editor.getActionHandler().setFontSizeFromBox(editor, ec);
                ec.setSelectedItem(NumberUtils2.format(size));
            } else {
                shapeEditor.drawText(null, size, false, -1, null, 2);
            }
            return;
        }

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ISolidObject[] objects = mediator.getSelectedObjectsAndComment(2);
        // 组合对象取其选中的子对象
        if (objects != null && objects.length == 1 && objects[0] != null && objects[0].isGroup()) {
            ISolidObject[] childs = objects[0].getSelectedObjects();
            if (childs != null) {
                objects = childs;
            }
        }

        if (objects != null) {
            int viewType = mediator.getView().getEditMode();
            if (viewType == 0) {
                Component component = TextEditorUtil.getTextComponent(this.mainControl, mediator);
                if (component != null) {
                    if (this.mainControl.getApplicationType() == 2) {
                        TextFormatUtils.applyFontSize(component, size, objects, mediator);
                        return;
                    } else {
                        CellFormat format = EditorHelper.getAttributeHost(this.mainControl, mediator);
                        AttributeSet2 SAs = new AttributeSet2();
                        format.setFontSize(SAs, size);
                        EditorHelper.applyStyleWithFlag(component, objects, SAs,
                                0, EditorHelper.getPropertyHolder(mainControl, mediator), "字体", true);
                    }
                }
                mediator.fireChangeEvent(objects, -1);
                mediator.synchronizeState(objects);
            } else if (viewType == 2) {
                if (cmdId < 0 || (cmdId & 0x40000000) != 0) {
                    return;
                }
                this.mainControl.getCellEditor().setCellFontSize(this.mainControl, size);

            } else if (viewType == 1) {
                TextEditor editor = TextEditorUtil.getCurrentEditor(this.mainControl);
                if (editor == null) {
                    return;
                }
                editor.getActionHandler().setFontSizeFromBox(editor, ec);
                ec.setSelectedItem(NumberUtils2.format(size));
            }
        }


        if (objects != null && objects[0] != null && objects[0].isJalsaLio()
                && !mainControl.getApplication().isBusy()) {
            JalsaLioUtil.fitSelection(this.mainControl, false);
        }

        if (mediator.getMainControl().isRecording()) {
            ControlFocusUtil.recordFontSize(mediator.getMainControl(), String.valueOf(size));
        }
    }

    /**
     * 设置填充颜色
     */
    @Override
    public void setFillColor(int colorType, Color color, int mode) {
        SlideEditorPanel editor = (SlideEditorPanel) this.mainControl.getCurrentView();
        if (mode < 0) {
            editor.getSlideShowController().stop();
            editor.setRunning(false);
        } else if ((mode & 0x40000000) != 0) {
            editor.setRunning(true);
            boolean actionRecordFlag = this.mainControl.isRecording();
            this.mainControl.setRecording(false);
            // 暂时保留当前选择
            ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

            applyFillColor(colorType, color, mainControl, true);

            // 恢复先前对象选择
            ShapeUtil.restoreSelection(targets);
            this.mainControl.setRecording(actionRecordFlag);
        } else if ((mode & 0x20000000) != 0) {
            editor.getSlideShowController().stop();
            editor.setRunning(false);

            applyFillColor(colorType, color, mainControl, true);

            mainControl.getActionManager().updateAction(1132, -1);
        } else {
            applyFillColor(colorType, color, mainControl, true);
        }
    }

    /**
     * 按面板索引（1~4）应用下划线类型、颜色或填充设置
     */
    @Override
    protected void applyBorder(int type, Color color, int colorType, ColorScheme themeType,
                               int panel, int format) {
        SlideEditorPanel editor = (SlideEditorPanel) this.mainControl.getCurrentView();

        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);

        ViewState attrModel = this.mainControl.getViewState();
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
            if (panel == 2) {
                attrModel.underlineType = type;
                attrModel.appliedUnderlineType = type;
            } else if (panel == 3) {
                attrModel.underlineType = type;
                attrModel.appliedUnderlineType = type;
                attrModel.underlineColor = color;
                attrModel.appliedUnderlineColor = color;
                attrModel.underlineColorType = colorType;
                attrModel.appliedUnderlineColorType = colorType;
                attrModel.underlineScheme = themeType;
                attrModel.appliedUnderlineScheme = themeType;
            } else if (panel == 4) {
                attrModel.underlineColor = color;
                attrModel.appliedUnderlineColor = color;
                attrModel.underlineColorType = colorType;
                attrModel.appliedUnderlineColorType = colorType;
                attrModel.underlineScheme = themeType;
                attrModel.appliedUnderlineScheme = themeType;
            }

            if (panel == 1) {
                applyFillFormat(0, null, -1, null, format);
            }

            if (panel == 2) {
                if (format < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((format & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);
                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    setUnderlineType(type, format);

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((format & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);

                    setUnderlineType(type, format);
                } else {
                    setUnderlineType(type, format);
                }

            } else if (panel == 3) {
                applyFillFormat(type, color, colorType, themeType, format);
            } else if (panel == 4) {
                if (attrModel.underlineType == 0) {
                    if (format < 0) {
                        editor.getSlideShowController().stop();
                        editor.setRunning(false);
                    } else if ((format & 0x40000000) != 0) {
                        editor.setRunning(true);
                        boolean actionRecordFlag = this.mainControl.isRecording();
                        this.mainControl.setRecording(false);
                        ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                        applyFillFormat(2, color, colorType, themeType, format);

                        ShapeUtil.restoreSelection(targets);
                        this.mainControl.setRecording(actionRecordFlag);
                    } else if ((format & 0x20000000) != 0) {
                        editor.getSlideShowController().stop();
                        editor.setRunning(false);

                        applyFillFormat(2, color, colorType, themeType, format);
                    } else {
                        applyFillFormat(2, color, colorType, themeType, format);
                    }

                } else {
                    setUnderlineColor(color, colorType, themeType, format);
                }
            }

            if (!shapeEditor.isReady()) {
                shapeEditor.clearSelection();
            }
            return;
        }

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        boolean isUpdate = false;  // 是否已应用，决定全局变量的保存方式
        boolean isEditing = false; // 光标是否位于段落末尾

        if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            TextEditor editor2 = SelectionUtil.findDocument(mediator.getSelectedObjectsAndComment(2));
            if (editor2 != null && editor2.getHostEditor() == null) {
                TextDocument model = editor2.getTextDocument();
                long index = editor2.getSelectionStart();
                TextRun run = model.getParagraphElement(index);
                if (index == (run != null ? run.getEndOffset(model) : -1L) - 1L) {
                    isEditing = true;
                }
            }
        }

        ISolidObject[] objects = mediator.getSelectedObjectsAndComment(2);
        if (objects == null) {
            return;
        }

        int viewType = mediator.getView().getEditMode();
        if (viewType == 0) {
            if (panel == 1) {
                applyFillFormat(0, null, -1, null, format);
                isUpdate = true;
            }


            if (panel == 2) {
                if (format < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((format & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);

                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    setUnderlineType(type, format);

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((format & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);

                    setUnderlineType(type, format);
                    isUpdate = true;
                } else {
                    setUnderlineType(type, format);
                    isUpdate = true;
                }

            } else if (panel == 3) {
                applyFillFormat(type, color, colorType, themeType, format);
                isUpdate = true;
            } else if (panel == 4) {
                if (format < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((format & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);

                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (attrModel.underlineType == 0) {
                        applyFillFormat(2, color, colorType, themeType, format);
                    } else {
                        setUnderlineColor(color, colorType, themeType, format);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((format & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);

                    if (attrModel.underlineType == 0) {
                        applyFillFormat(2, color, colorType, themeType, format);
                    } else {
                        setUnderlineColor(color, colorType, themeType, format);
                    }
                    isUpdate = true;
                } else {
                    if (attrModel.underlineType == 0) {
                        applyFillFormat(2, color, colorType, themeType, format);
                    } else {
                        setUnderlineColor(color, colorType, themeType, format);
                    }
                    isUpdate = true;
                }
            }
        } else if (viewType == 2) {
            if (panel == 1) {
                this.mainControl.getCellEditor().setCellUnderline(this.mainControl, false);
                isUpdate = true;

            } else if (panel == 2) {
                this.mainControl.getCellEditor().setCellUnderlineType(this.mainControl, type);
                isUpdate = true;

            } else if (panel == 3) {
                this.mainControl.getCellEditor().setCellUnderlineStyle(this.mainControl, type, color);
                isUpdate = true;

            } else if (panel == 4) {
                this.mainControl.getCellEditor().setCellUnderlineColor(this.mainControl, color);
                isUpdate = true;
            }

        } else if (viewType == 1) {
            if (panel == 1) {
                if (format < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((format & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);

                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);
                    if (!isEditing) {
                        setUnderlineColor(color, colorType, themeType, format);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((format & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);

                    setUnderlineColor(color, colorType, themeType, format);
                    isUpdate = true;
                } else {
                    setUnderlineColor(color, colorType, themeType, format);
                    isUpdate = true;
                }

            }

            if (panel == 2) {
                if (format < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((format & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);

                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (!isEditing) {
                        setUnderlineType(type, format);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((format & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);

                    setUnderlineType(type, format);
                    isUpdate = true;
                } else {
                    setUnderlineType(type, format);
                    isUpdate = true;
                }

            } else if (panel == 3) {
                applyFillFormat(type, color, colorType, themeType, format);
                isUpdate = true;
            } else if (panel == 4) {
                if (format < 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);
                } else if ((format & 0x40000000) != 0) {
                    editor.setRunning(true);
                    boolean actionRecordFlag = this.mainControl.isRecording();
                    this.mainControl.setRecording(false);

                    ArrayList targets = ShapeUtil.collectSelection(this.mainControl);

                    if (!isEditing) {
                        setUnderlineColor(color, colorType, themeType, format);
                    }

                    ShapeUtil.restoreSelection(targets);
                    this.mainControl.setRecording(actionRecordFlag);
                } else if ((format & 0x20000000) != 0) {
                    editor.getSlideShowController().stop();
                    editor.setRunning(false);

                    setUnderlineColor(color, colorType, themeType, format);
                    isUpdate = true;
                } else {
                    setUnderlineColor(color, colorType, themeType, format);
                    isUpdate = true;
                }

            }
        }

        // 保存全局变量
        if (isUpdate) {
            if (panel == 2) {
                attrModel.underlineType = type;
                attrModel.appliedUnderlineType = type;
            } else if (panel == 3) {
                attrModel.underlineType = type;
                attrModel.appliedUnderlineType = type;
                attrModel.underlineColor = color;
                attrModel.appliedUnderlineColor = color;
                attrModel.underlineColorType = colorType;
                attrModel.appliedUnderlineColorType = colorType;
                attrModel.underlineScheme = themeType;
                attrModel.appliedUnderlineScheme = themeType;
            } else if (panel == 4) {
                attrModel.underlineColor = color;
                attrModel.appliedUnderlineColor = color;
                attrModel.underlineColorType = colorType;
                attrModel.appliedUnderlineColorType = colorType;
                attrModel.underlineScheme = themeType;
                attrModel.appliedUnderlineScheme = themeType;
            }
        } else {
            if (panel == 2) {
                attrModel.underlineType = type;
            } else if (panel == 3) {
                attrModel.underlineType = type;
                attrModel.underlineColor = color;
                attrModel.underlineColorType = colorType;
                attrModel.underlineScheme = themeType;
            } else if (panel == 4) {
                attrModel.underlineColor = color;
                attrModel.underlineColorType = colorType;
                attrModel.underlineScheme = themeType;
            }
        }
    }

    @Override
    protected void setUnderlineType(int type, int format) {
        this.mainControl.getViewState().underlineType = type;
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
            if (shapeEditor.isReady()) {
                TextEditor editor = shapeEditor.getTransform();
                if (editor == null) {
                    return;
                }
                editor.getActionHandler().setUnderline(editor, type, null, -1, null, 1);
            } else {
                shapeEditor.drawText(null, -1.f, false, type, null, 17);
            }
            return;
        }

        ISolidObject[] objects = mediator.getSelectedObjectsAndComment(2);
        int viewType = mediator.getView().getEditMode();

        if (viewType == 0 && objects != null) {
            this.applyUnderlineStyle(type, mediator, objects);
        } else if (viewType == 2) {
            this.mainControl.getCellEditor().setCellUnderline(this.mainControl, false);

        } else if (viewType == 1) {
            TextEditor editor = TextEditorUtil.getCurrentEditor(this.mainControl);
            if (editor == null) {
                return;
            }
            if (editor instanceof DocumentPane) {
                ((DocumentPane) editor).setInputFlag(true);
            }
            editor.getActionHandler().setUnderline(editor, type, null, -1, null, 1);
        }
    }

    @Override
    protected void setUnderlineColor(Color color, int colorType, ColorScheme themeType, int format) {
        // 保存全局变量
        this.mainControl.getViewState().underlineColor = color;
        this.mainControl.getViewState().underlineColorType = colorType;
        this.mainControl.getViewState().underlineScheme = themeType;

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
            if (shapeEditor.isReady()) {
                TextEditor editor = shapeEditor.getTransform();
                if (editor == null) {
                    return;
                }
                editor.getActionHandler().setUnderline(editor, -1, color, colorType, themeType, 2);
            } else {
                shapeEditor.drawText(null, -1, false, -1, color, 5);
            }
            return;
        }

        ISolidObject[] objects = mediator.getSelectedObjectsAndComment(2);
        int viewType = mediator.getView().getEditMode();

        if (viewType == 0 && objects != null) {
            this.applyUnderlineColor(color, colorType, themeType, mediator, objects);
        } else if (viewType == 1) {
            TextEditor editor = TextEditorUtil.getCurrentEditor(this.mainControl);
            if (editor == null) {
                return;
            }
            if (editor instanceof DocumentPane) {
                ((DocumentPane) editor).setInputFlag(true);
            }
            editor.getActionHandler().setUnderline(editor, -1, color, colorType, themeType, 2);
        }

        if (mediator.getMainControl().isRecording()) {
            ControlFocusUtil.recordUnderlineColor(mediator.getMainControl(), color);
        }
    }

    /**
     * 设置文字格式
     */
    @Override
    protected void setCharFormat(int whichtype, boolean value, int format) {
        byte type = (byte) whichtype;
        ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
        if (shapeEditor != null && shapeEditor.getFillMode() >= 0) {
            if (shapeEditor.isReady()) {
                TextEditor editor = shapeEditor.getTransform();
                if (editor == null) {
                    return;
                }
                editor.getActionHandler().setFontEffect(editor, type, value);
            } else {
                // 格式类型转换为图表文字命令
                int components = -1;
                switch (type) {
                    case 4: {
                        components = 8;
                        break;
                    }
                    case 5: {
                        components = 9;
                        break;
                    }
                    case 6: {
                        components = 10;
                        break;
                    }
                    case 7: {
                        components = 11;
                        break;
                    }
                    case 8: {
                        components = 12;
                        break;
                    }
                    case 9: {
                        components = 13;
                        break;
                    }
                    case 10: {
                        components = 14;
                        break;
                    }
                    case 11: {
                        components = 15;
                        break;
                    }
                    case 13: {
                        components = 19;
                        break;
                    }
                    case 14: {
                        components = 18;
                        break;
                    }
                    default:
                        break;
                }

                shapeEditor.drawText(null, -1.f, value, -1, null, components);
                shapeEditor.clearSelection();
            }
            return;
        }

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ISolidObject[] objects = mediator.getSelectedObjectsAndComment(2);
        if (objects == null) {
            return;
        }

        int viewType = mainControl.viewMode;
        int objectType = mediator.getView().getEditMode();
        if (objectType == 0) {
            if (viewType != 1 && viewType != 3) {
                Component component;
                if (mainControl.viewMode == 2) {
                    component = TextFormatUtils.getMainComponent(this.mainControl);
                } else {
                    component = (JComponent) mediator.getView();
                }
                TextFormatUtils.applyFontDecoration(component, objects, type, value, mediator);
            } else {
                TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
                AttributeSet2 SAs = new AttributeSet2();

                CharacterStyle characterStyle = (CharacterStyle) EditorHelper.getTextService().getCharacterStyle(mediator);
                Color fontColor = null;
                boolean isAutomaticColor = false;
                if (characterStyle != null) {
                    fontColor = characterStyle.getForeground();
                    isAutomaticColor = characterStyle.isForegroundAuto();
                }

                SAs = TextEditorUtil.buildCharFormat(editor.getDocument(), SAs, type, value, fontColor, isAutomaticColor);

                EditorHelper.applyStyleSimple(editor, objects, SAs, 0, editor.getStyleOwner(), "设置字体格式");
                if (type == 12 && !this.mainControl.getOptions().isLayoutLocked(this.mainControl)
                        && !editor.isReadOnly()
                        && objects[0] != null && objects[0].getLayoutType() == 6
                        && !(objects[0].getDataByPointer() instanceof JalsaLioData)) {
                    mediator.deSelectAll();
                    editor.getCaret().setPosition(TextEditorUtil.getObjectOffset(editor.getDocument(), objects[0]));
                }
            }

            mediator.fireChangeEvent(objects, -1);

        } else if (objectType == 2) {
            mainControl.getCellEditor().setCellCharFormat(this.mainControl, whichtype, value);
        } else if (objectType == 1) {
            TextEditor editor = TextEditorUtil.getCurrentEditor(this.mainControl);
            if (editor == null) {
                return;
            }

            editor.getActionHandler().setFontEffect(editor, type, value);
        }
    }

    private boolean isNonTextEditMode(int editMode) {
        return !(editMode == 2 || editMode == 9 || editMode == 3 || editMode == 4);
    }

    /**
     * 初始化插入的文本对象
     */
    private void initTextObject(DocumentModel model, IShapeMediator mediator, RowSpanElement attribute,
                                TextDocument doc, ISolidObject obj, TextContent data) {
        obj.setTextSize(null);

        AttrApplier.applyShapeTextAttr(obj, mediator.getView(), false);

        TextBoxSetup.prepareText(model, doc, attribute);

        AttrTable pool = obj.getShareAttLib();
        int index = obj.getFillAttRow();
        obj.setFillAttLib(obj.getFillInfo().resolveAttLib(pool, index, obj.getFillAttLib(), false));
        obj.setLineOtherLib(obj.getLineInfo().resolveAttLib(pool, index, obj.getLineOtherLib(), false));
        obj.setTextAttLib(CellAttributes.resolveTextAttLib(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true));
    }


    private void centerTextObject(TextEditor editor, DocumentModel model, IShapeMediator mediator, ISolidObject obj) {
        ((TextContent) obj.getDataByPointer()).refreshLayout();
        ShapeUtils.fitToText(obj, mediator.getView(editor));

        float width = obj.getWidth();
        float height = obj.getHeight();

        Dimension dim = model.getSlideSize();
        float x = (dim.width - width) / 2f;
        float y = (dim.height - height) / 2f;

        obj.setBounds(x, y, width, height);
    }

    protected AttributeSet2 buildTextAttributes(AttributeSet2 base, IShapeMediator mediator,
                                                TextDocument doc, int type) {
        CharacterStyle charStyle = new CharacterStyle();
        charStyle.setFlags(54);
        AttributeSet2 attr = EditorHelper.applyAttributes(doc.getEditor(), base, charStyle);

        StyleAttributes fillerFa = ShapeToolbarMethods.populateFillAttr(new StyleAttributes(), type, false);
        attr = FormatUtil.mergeAttributes(doc.getEditor(), attr, fillerFa);
        return attr;
    }

    private boolean tryInsertTextIntoShape(IShapeMediator mediator, DocumentModel model, int type) {
        ISolidObject[] list = mediator.getSelectedObjects();
        if (list != null && list.length == 1) {
            ISolidObject object = list[0];
            if (object.getDataByPointer() instanceof ChartObject) {
                SheetNode sheet = (SheetNode) mediator.getActiveCellSheet().getSheetObject();
                TextEditor textEditor = EditorHelper.getNavigationService().createEditor(sheet, 14);
                TextDocument doc = textEditor.getTextDocument();
                RowSpanElement attribute = (RowSpanElement) TextEditUtil.createParagraphElement(14, doc);
                TextContent data = new TextContent(attribute, null, sheet.getBook().getId(), sheet, 14);
                ISolidObject obj = mediator.getSolidObject(data);
                initTextObject(model, mediator, attribute, doc, obj, data);

                textEditor.insertString(data.getStartOffset(), "请在此放置您的文字", null);
                AttributeSet2 attributeSet2 = buildTextAttributes(new AttributeSet2(), mediator, doc, type);
                EditorHelper.applyStyleOp(data, attributeSet2, 0);
                AttributeSet2 align = new AttributeSet2();

                doc.getEditor().fillParagraphDefaults(align, 1);
                EditorHelper.applyStyleOp(data, align, 1);
                int flowType = model.getWrapType();
                TextFrame frame = data.getTextFrame();
                if (frame != null) {
                    frame.setWrapType(flowType);
                }

                centerTextObject(data.getEditor(), model, mediator, obj);
            }
        }
        return false;
    }

    private void pasteClipRange(DocumentModel model, TextContent result) {
        int state = model.getSelectionState();
        TextEditor editor = null;
        if (state == 3) {
            editor = model.getFragmentEditor();
        } else if (state == 1) {
            editor = model.getSelectedEditor();
        }

        long[] range = new long[2];
        if (editor != null) {
            long[] temp = editor.getSelectionRanges();
            if (temp[0] == 1L) {
                range[0] = temp[2];
                range[1] = temp[3];

                TextDocument doc = editor.getTextDocument();

                if (range[1] - 1 >= range[0]) {
                    // 去除末尾的换行、回车和空格
                    char c = doc.getCharAt(range[1] - 1);
                    while (c == '\u000b' || c == '\r' || c == '\n' || c == ' ') {
                        range[1] = range[1] - 1;
                        if (range[1] == range[0]) {
                            break;
                        }
                        c = doc.getCharAt(range[1] - 1);
                    }

                    if (range[0] < range[1]) {
                        ClipItem item = ClipHelper.copy(editor, range);

                        long pos = result.getContent().getStartPosition(result.getEditor().getDocument());
                        try {
                            ClipHelper.internalPaste = true;
                            ClipSession.INSTANCE.paste(result.getEditor(), item, new long[]{pos, pos});
                            if (item != null) {
                                item.dispose();
                            }
                        } finally {
                            ClipHelper.internalPaste = false;
                        }
                    }
                    editor.getCaret().setPosition(range[0]);
                    editor.getCaret().setVisibleFlag(true);
                }
            }
        }
    }


    private void insertWordArtText(IShapeMediator mediator, DocumentModel model, int type) {
        if (tryInsertTextIntoShape(mediator, model, type)) {
            return;
        }
        mediator.deSelectAll();

        SlideEditorPanel editor = model.getViewport();
        if (editor.getCurrentMode() == 1 || editor.getCurrentMode() == 3) {
            model.setPendingSelection(null);
            editor.setModeZoom(2);
        }

        SheetNode sheet = (SheetNode) mediator.getActiveCellSheet().getSheetObject();
        TextEditor textEditor = EditorHelper.getNavigationService().createEditor(sheet, 14);

        TextDocument document = textEditor.getTextDocument();
        RowSpanElement attribute = (RowSpanElement) TextEditUtil.createParagraphElement(14, document);

        // 创建文本内容
        TextContent data = new TextContent(attribute, null, sheet.getBook().getId(), sheet, 14);
        ISolidObject obj = mediator.getSolidObject(data);
        initTextObject(model, mediator, attribute, document, obj, data);

        // 进入文本编辑
        mediator.getView(data.getEditor()).beginEdit(obj);

        if (model.getSelectionCount() <= 1) {
            pasteClipRange(model, data);
        } else if (model.getSelectionState() == 1) {
            model.getViewport().restoreNormalMode();
        }

        long pos = data.getStartOffset();
        if (pos == data.getEndOffset() - 1) {
            textEditor.insertString(pos, "请在此放置您的文字", null);
        }

        // 应用文本属性
        AttributeSet2 attributeSet2 = buildTextAttributes(new AttributeSet2(), mediator, document, type);
        EditorHelper.applyStyleOp(data, attributeSet2, 0);
        AttributeSet2 align = new AttributeSet2();
        document.getEditor().fillParagraphDefaults(align, 1);
        EditorHelper.applyStyleOp(data, align, 1);

        // 插入对象
        SheetModel sheetModel = model.getLastObject();
        if (sheetModel == null) {
            return;
        }

        sheetModel.addChild2(obj);

        int flowType = model.getWrapType();
        TextFrame frame = data.getTextFrame();
        if (frame != null) {
            frame.setWrapType(flowType);
        }

        // 修正对象位置
        centerTextObject(data.getEditor(), model, mediator, obj);

        mediator.select(obj, true);

        mediator.getView(data.getEditor()).beginEdit(obj);

        TextEditor editor2 = data.getEditor();
        long mark = data.getStartOffset();
        long pos2 = data.getEndOffset();

        editor2.getCaret().setMark(data.getStartOffset());
        editor2.getCaret().extendTo(data.getEndOffset(), true);

        // 构造编辑命令
        GroupEdit edit = new ShapeEditCommand2(model,
                editor2, mark, pos2,
                true,
                editor2.getCaret().getSelectionRanges(), obj);

        edit.addEdit(new ObjectSelectAction(sheetModel, obj));
        edit.end();

        this.mainControl.getCommands().refresh(8388608);

        mediator.fireUndoableEditUpdate(edit, "插入艺术字");

        model.getViewport().getViewTabController().showTab(5, obj);

        // 同步对象属性
        mediator.synchronizeState(obj);
        editor2.refresh();
    }

    /**
     * 插入WordArt
     */
    @Override
    public void onReserved(int type) {
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator != null && mediator.getView() != null) {

            SlideEditorPanel editor = (SlideEditorPanel) this.mainControl.getCurrentView();
            DocumentModel model = editor.getDocument();
            model.setInsertingWordArt(true);

            ISolidObject[] objects = mediator.getSelectedObjects();
            if (objects != null && objects.length == 1) {
                ISolidObject obj = objects[0];
                if (obj.getObjectType() != 1 &&
                        obj.getDataByPointer() instanceof TextContent && !obj.isJalsaLio()) {
                    TextEditor editor2 = null;
                    long[] range = new long[2];

                    TextContent data = (TextContent) obj.getDataByPointer();
                    if (obj.isEditing()) {
                        editor2 = data.getEditor();
                        range[0] = editor2.getSelectionStart();
                        range[1] = editor2.getSelectionEnd();
                    } else {
                        editor2 = (TextEditor) data.getEditor();

                        if (obj.getObjectTypeDirect() == 13) {
                            range[1] = 0;
                            range[0] = 0;
                        } else {
                            range[0] = data.getStartOffset();
                            range[1] = data.getEndOffset();
                        }
                    }
                    if (editor2 == null) {
                        return;
                    }

                    TextDocument doc = editor2.getTextDocument();

                    String inputTip = "请在此放置您的文字";

                    if (!isNonTextEditMode(BorderResolver.getBorderState(editor2))) {
                        range[1] = range[0];
                    }

                    TextRun firstRun = null;
                    TextRun lastRun = null;

                    if (range[1] - 1 >= range[0]) {
                        // 去除末尾的换行、回车和空格
                        long pos = range[1];
                        char c = doc.getCharAt(pos - 1);
                        while (c == '\u000b' || c == '\n' || c == '\r' || c == ' ') {
                            range[1] = range[1] - 1;
                            if (c == '\r') { // 记录回车处的样式
                                firstRun = doc.getParagraphElement(pos);
                                lastRun = doc.getLeafElement(pos);
                            }
                            pos = pos - 1;
                            if (pos == range[0]) {
                                break;
                            }
                            c = doc.getCharAt(pos - 1);
                        }
                    }

                    if (model.getSelectionCount() > 1) {
                        range[1] = range[0];
                    }

                    // 拷贝对象
                    ClipItem item = ClipHelper.copy(editor2, range);

                    mediator.getView(editor2).stopEdit();

                    AppOptions.setPasting(true);

                    mediator.deSelectAll();

                    SheetNode sheet = (SheetNode) mediator.getActiveCellSheet().getSheetObject();
                    RowSpanElement attribute = (RowSpanElement) TextEditUtil.createParagraphElement(14, doc);

                    // 创建文本内容
                    TextContent data2 = new TextContent(attribute, null, sheet.getBook().getId(), sheet, 14);
                    ISolidObject obj2 = mediator.getSolidObject(data2);

                    int flowType = model.getWrapType();
                    TextFrame frame = data2.getTextFrame();
                    if (frame != null) {
                        frame.setWrapType(flowType);
                    }


                    // 初始化插入的文本对象
                    initTextObject(model, mediator, attribute, doc, obj2, data2);

                    // 进入文本编辑
                    mediator.getView(data2.getEditor()).beginEdit(obj2);

                    long pos2 = data2.getContent().getStartPosition(doc);

                    try {
                        ClipHelper.internalPaste = true;

                        this.mainControl.putKey("Paste by insertWordArt", true);

                        ClipSession.INSTANCE.paste(editor2, item, new long[]{pos2, pos2});

                        this.mainControl.putKey("Paste by insertWordArt", null);

                        if (item != null) {
                            item.dispose();
                        }

                    } finally {
                        ClipHelper.internalPaste = false;
                    }


                    AppOptions.setPasting(false);

                    doc.setPastedObjects(ClipUtils.toObjectList(new ISolidObject[]{obj2}));


                    if (range[0] == range[1]) {
                        editor2.insertString(data2.getStartOffset(), inputTip, null);
                    }

                    // 应用文本属性
                    AttributeSet2 attributeSet2 = buildTextAttributes(new AttributeSet2(), mediator, doc, type);
                    EditorHelper.applyStyleOp(data2, attributeSet2, 0);
                    AttributeSet2 align = new AttributeSet2();
                    data2.getEditor().getDocument().getEditor().fillParagraphDefaults(align, 1);
                    EditorHelper.applyStyleOp(data2, align, 1);

                    // 插入对象
                    SheetModel sheetModel = model.getLastObject();
                    if (sheetModel == null) {
                        return;
                    }

                    sheetModel.addChild2(obj2);

                    // 修正对象位置
                    centerTextObject(data2.getEditor(), model, mediator, obj2);

                    if (firstRun != null && lastRun != null) {
                        AttributeSet2 firstAttr = new AttributeSet2(firstRun.getCellRef(), doc);
                        firstAttr = (AttributeSet2) firstAttr.clone();

                        AttributeSet2 lastAttr = new AttributeSet2(lastRun.getCellRef(), doc);
                        lastAttr = (AttributeSet2) lastAttr.clone();

                        doc.setParagraphAttributes(data2.getContent().getEndPosition(doc) - 1, 1, lastAttr);
                        doc.applyAttributes(data2.getContent().getEndPosition(doc) - 1, 1, firstAttr);
                    }

                    mediator.select(obj2, true);
                    mediator.getView(data2.getEditor()).beginEdit(obj2);
                    TextEditor editor4 = data2.getEditor();
                    long mark = data2.getStartOffset();
                    long pos4 = data2.getEndOffset();
                    editor4.getCaret().setMark(mark);
                    editor4.getCaret().extendTo(pos4, true);
                    // 构造编辑命令
                    GroupEdit edit2 = new ShapeEditCommand2(model,
                            editor4, mark, pos4,
                            true,
                            editor4.getCaret().getSelectionRanges(), obj2);

                    edit2.addEdit(new ObjectSelectAction(sheetModel, obj2));
                    edit2.end();

                    this.mainControl.getCommands().refresh(8388608);
                    mediator.fireUndoableEditUpdate(edit2, "插入艺术字");

                    mediator.synchronizeState(obj2);

                    editor4.refresh();

                } else {
                    // 插入艺术字文本
                    insertWordArtText(mediator, model, type);
                }
            } else {
                // 插入艺术字文本
                insertWordArtText(mediator, model, type);
            }
        }
    }

    @Override
    public void insertWordArt() {
        String text = null;

        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ShapeView shapeView = mediator.getView();
        int editType = shapeView.getEditMode();
        if (this.mainControl.getSelectionState().selectSize == 1 && !this.mainControl.getSelectionState().groupObject) {
            if (mediator != null && shapeView != null &&
                    shapeView.getEditor() != null && shapeView.getEditor() instanceof TextEditor) {
                TextEditor editor = (TextEditor) shapeView.getEditor();
                long start = editor.getSelectionStart();

                text = EditorHelper.getText(editor.getDocument(), start,
                        editor.getSelectionEnd() - start, 200);
            } else {
                ISolidObject[] objects = mediator.getSelectedObjects();
                if (objects != null && objects.length > 0) {
                    ISolidObject object = mediator.getSelectedObjects()[0];
                    if (object != null && object.getDataByPointer() instanceof JalsaLioData) {
                        text = TextFormatUtils.getContentText(mediator.getActiveCellSheet(),
                                (JalsaLioData) object.getDataByPointer());
                    }
                }
            }
            if (text != null) {
                text = text.trim();
            }
        }

        TextEditor editor2 = SelectionUtil.findDocumentFromView(this.mainControl);
        if (editor2 != null && editor2.getEditorType() == 11) {
            text = editor2.getSelectedText();
            if (text != null) {
                text = text.trim();
            }
        }

        if (editType == 1 && this.mainControl.viewMode != 2 && mediator.getView() != null
                && mediator.getView().getAppType() != 3) {
            mediator = ((TextEditor) mediator.getView().getEditor()).getShapeMediator();
        }

        // 启动艺术字对话框
        mediator.getWordArtObject(text != "" ? text : null);
    }

    public void mergeShapes(IShapeMediator mediator, int mode) {
        ISolidObject[] list = mediator.getSelectedObjects();
        list = ShapeCombiner.filterMergeable(list);

        if (list == null) {
            return;
        }

        // 少于两个对象不能合并
        if (list.length < 2) {
            return;
        }

        mediator.mergeShape(list, mode);
    }
}
