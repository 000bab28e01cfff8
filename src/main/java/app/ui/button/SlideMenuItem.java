/*
 * A menu entry that, when right-clicked in view modes 0 to 3 or 9, opens a popup for applying a
 * template to all slides or only to the selected ones. The chosen popup item's order (1 or 2)
 * selects the scope. The column value given at construction picks what is applied, either a
 * collected image file or a built-in entry.
 */
package app.ui.button;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.animation.effect.names.ActionCommands;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import app.view.layout.ApplyScope;

public class SlideMenuItem extends EMenuItem implements MouseListener, ActionListener
{
    EButtonMenu popMenu;
    int column;

    /**
     * ss is stored as column, which later selects either a collected file or a built-in entry.
     */
    public SlideMenuItem(String i, Object j, int ss, int x, int t)
    {
        super(i, j, x, t);
        column = ss;
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
        // right mouse button
        if (e.getButton() == 3) {
            int visibility = ((SlideEditorPanel) AppContext2.findContext(null).getActiveView()).getDocument().getViewMode();
            // In other view modes the right-click does nothing.
            if (visibility >= 0 && visibility < 4 || visibility == 9) {

                EButtonMenu popMenu = new EButtonMenu();
                popMenu.exFlag = 2;
                popMenu.flag = popMenu.flag | 0x40000000;
                EMenuItem applyall = EMenuItem.create(ActionCommands.menuCommands[0], 'A', 1, this);
                EMenuItem applyselected = EMenuItem.create("应用于选定幻灯片(S)", 'S', 2, this);
                popMenu.add(applyall);
                popMenu.add(applyselected);

                popMenu.show(this, e.getX(), e.getY());
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        AppContext2 c = AppContext2.findContext(null);
        SlideEditorPanel sep = (SlideEditorPanel) c.getActiveView();
        Object o = e.getSource();

        if (o instanceof EMenuItem) {
            // Any text edit in progress is stopped before the template is applied.
            if (sep != null && sep.isTextEditing()) {
                sep.getEditorView().stopEditing();
                sep.setTextEditing(false);
            }
            EMenuItem menu = (EMenuItem) o;
            ArrayList<File> list = new ArrayList<File>();
            RibbonController.collectImageFiles(c, list, null, null);
            // values from 200 up index the collected files, values from 100 up the built-in entries
            if (menu.order == 1) {
                // Column 203, for example, applies list.get(3), the fourth collected file.
                if (column - 200 >= 0) {
                    File imagePath = list.get(column - 200);
                    sep.getInputHandler().applyTemplate(imagePath, ApplyScope.All, false);
                } else {
                    // Column 105 gives entry 5; columns below 100 fall back to entry 0.
                    int slideIndex = column - 100 >= 0 ? column - 100 : 0;
                    sep.getInputHandler().applyTemplateAt(slideIndex, ApplyScope.All);
                }
            } else if (menu.order == 2) {
                if (column - 200 >= 0) {
                    File imagePath = list.get(column - 200);
                    sep.getInputHandler().applyTemplate(imagePath, ApplyScope.Select, false);
                } else {
                    int slideIndex = column - 100 >= 0 ? column - 100 : 0;
                    sep.getInputHandler().applyTemplateAt(slideIndex, ApplyScope.Select);
                }
            }
            sep.getApp().getActionManager().setProperty(296, -3, -1, null);
        }

    }
}
