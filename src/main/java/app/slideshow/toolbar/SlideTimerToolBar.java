/*
 * Shows the floating toolbar used while rehearsing timings or recording a slide show. It has next,
 * pause and re-record buttons, an editable current-slide time field and a total time label. Button
 * actions, mouse presses and keys stop or restart the PresentationTimer and tell the
 * SlideShowFrame host to advance, end or regain focus. The active flag marks timing as paused for
 * editing and decides whether the pause button pauses or resumes. showTimes writes times back into
 * the field and label, and releaseListeners undoes the registrations made in createComponents.
 */
package app.slideshow.toolbar;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextField;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.data.EToolBar;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;

import app.transition.SlideShowFrame;
import app.slideshow.toolbar.MediaTextUtil;
import app.shape.draw.ShapeUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

/**
 * 排练计时和录制时显示的工具条。
 */
public class SlideTimerToolBar extends EToolBar implements ActionListener,MouseListener,KeyListener
{
    private EMenuItem nextItem;
    private EMenuItem pauseItem;
    private EMenuItem restartItem;
    private ETextField timeField;

    private ELabel timeLabel;
    private SlideShowFrame host;
    private PresentationTimer slideshow;
    private boolean active;//标志当前的时间是否正在小键盘输入
    private Frame frame;
    private String title;
    /**
     * The title comes from the host's playback mode, so the frame is expected to be a
     * SlideShowFrame: mode 1 gives the rehearse-timing title and any other mode the recording
     * title.
     */
    public SlideTimerToolBar(Frame frame,PresentationTimer slideshow) {
        super(-1,null,-1,0);
        this.frame = frame;
        if(frame instanceof SlideShowFrame)
            host = (SlideShowFrame)frame;

        this.slideshow = slideshow;

        title = (host.getPlayback().getMode()==1 ? "排练计时" : "录制");

        createComponents();
        initialize();

        // Focus is requested only after createComponents and initialize have built the field.
        timeField.requestFocus();
    }
    private void createComponents() {
        nextItem = EMenuItem.create(null,ImageLoader.getIcon(1597),"下一项",0, 67141632, 16384);
        pauseItem = EMenuItem.create(null,ImageLoader.getIcon(1598),"暂停",0, 67141664, 16384);

        timeField = new ETextField("",UIConstants.DPIAdjust(60));
        EBeanUtilities.setToolTip(timeField,"幻灯片放映时间");

        restartItem = EMenuItem.create(null,ImageLoader.getIcon(1599),"重新录制",0, 67141632, 16384);
        timeLabel = new ELabel();
        timeField.setText("00:00:00");
        // In timer mode 2 the time field is read-only, so no time can be typed there.
        if(slideshow.getMode()==2)
            timeField.setEditable(false);
        timeLabel.setText("00:00:00");
        timeLabel.setBorder(null);
        // On OS code 1 the field cannot take focus, and showTimes hands focus back to the host
        // after each update.
        if(UIConstants.OS==1)
            timeField.setFocusable(false);
        addMouseListener(this);
        nextItem.addActionListener(this);
        pauseItem.addActionListener(this);
        timeField.addActionListener(this);
        timeField.addKeyListener(this);
        restartItem.addActionListener(this);
        // Presses on the show frame reach this listener too, which is how clicking a slide resumes
        // timing.
        frame.addMouseListener(this);
        timeField.addMouseListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Object source = e.getSource();
        if(source==timeField){//点击了时间输入框
            // Clicking the time field first pauses timing, if it is not already paused, so the
            // shown time stops changing while it is edited.
            if(!pauseItem.isSelected()){
                pauseItem.setSelected(true);
                timeField.requestFocus();
                slideshow.stopTimers();
            }
            active = true;
        }else if(source==frame){
            //点击了幻灯片区域,继续计时
            if(pauseItem.isSelected() &&
                    !(ShapeContextMenu.fillMode==2
                            ||ShapeContextMenu.fillMode==3
                            ||ShapeContextMenu.fillMode==4
                            ||ShapeContextMenu.fillMode==6)
            ){
                pauseItem.setSelected(false);
                slideshow.startTimers();
                if(host!=null)
                    host.onStateChanged(false);

                frame.requestFocus();
            }
        }else if(slideshow != null && !active){//此处是点击了工具条,继续。
            slideshow.startTimers();
            pauseItem.setSelected(false);
            active = false;
            frame.requestFocus();
        }
        return;
    }
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void setVisible(boolean show)
    {
        // The toolbar and its window are switched separately, and the contents are refreshed only
        // when a hidden toolbar is being shown.
        boolean visible = isVisible();
        if(visible != show)
            super.setVisible(show);
        if(window != null &&
                show != window.isVisible())
        {
            if(show && !visible) refresh();

            window.setVisible(show);
            if(UIConstants.OS != 1)
                window.setFocusTraversalPolicy(EBeanUtilities.getPolicy(0));
        }
    }

    /**设置窗口的坐标*/
    @Override
    public void setWindowLocation(Point pt, int screenID)
    {
        // x comes from the low 16 bits (sign-extended by the short cast) and y from the high bits,
        // so (20<<16)|2 gives x 2 and y 20.
        int loc = getWindowLocation();
        int x = (short)loc;
        int y = loc>>16;
        int count = ScreenUtil.getScreenCount();
        Rectangle rc = ScreenUtil.getBounds(count);
        Insets in = ScreenUtil.getScreenInsets(count, window);
        // x may not pass a point 20 pixels short of the right edge of the usable screen area.
        int max = rc.x + rc.width - in.right - 20;
        if(x > max)
            x = max;
        else
        {
            if (count > 1) {
                rc = ScreenUtil.getBounds(-1);
                in = ScreenUtil.getScreenInsets(-1, window);
            }
            int min = rc.x + in.left;
            if(x < min)
            {
                // Toward the left, the window may hang off screen as long as 80 pixels stay
                // visible. A 200-pixel-wide window gets gap -120, so min drops by 120, while a
                // window narrower than 80 gets no extra room.
                int gap = 80 - window.getWidth();
                if(gap > 0) gap = 0;
                min += gap;
                if(x < min)
                    x = min;
            }
        }

        // With several screens, y is clamped against the screen chosen by the multi-screen mode,
        // and x is placed relative to that screen's left edge.
        if (count > 1) {
            int screen = ShapeUtil.getMultiScreenMode();
            rc = ScreenUtil.getBounds(screen);
            in = ScreenUtil.getScreenInsets(screen, window);
        }

        // y is kept at or below the top inset and no closer than 20 pixels to the bottom inset.
        if(y < in.top)
            y = in.top;
        else
        {
            max = rc.y + rc.height - in.bottom - 20;
            if(y > max)
                y = max;
        }
        // The window moves only when screenID is 0 or the computed x differs from the window's
        // current x.
        if(screenID == 0 || x != window.getX())
            window.setLocation(rc.x + x, y);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if(source == nextItem)//onNext
        {
            if(host!=null)
                host.advance();
            if(active){
                active = false;
            }
        }
        else if(source == pauseItem)//onPauseItem
        {
            // The pause button toggles on the active flag. When not active, it stops the timers,
            // selects itself and returns without refocusing the frame. When active, it resumes
            // timing.
            if(!active){
                slideshow.stopTimers();
                pauseItem.setSelected(true);
                active = true;
                return;
            }
            active = false;
            slideshow.startTimers();
            // On resume, an anchored controller with the grid hidden has its wait limit cleared,
            // its delay read and its view refreshed.
            if(host.getController()!=null&&host.getController().isAnchored()&&!ShapeContextMenu.gridVisible){
                host.getController().setWaitLimit(false);
                host.getController().getDelay();
                host.getController().refreshView();
            }
        }
        else if(source == restartItem)//重新放映
        {
            active = false;
            // Re-recording resets the timer to its budget. If the timer is then not running, it is
            // restarted unpaused; otherwise the host is told that playback ended.
            slideshow.resetToBudget();
            if(!slideshow.isRunning())
            {
                pauseItem.setSelected(false);
                slideshow.startTimers();
            }else if(host!=null){
                host.onPlaybackEnded();
            }
        }
        else if(source == timeField)//用户用小键盘输入录制时间
        {
            // The typed time is parsed to milliseconds and becomes the elapsed time. The same
            // amount is added to the budget as the slide time, which is then stored. The pause
            // button is cleared, but the timers are not restarted here.
            int Millis = MediaTextUtil.parseDurationMillis(timeField.getText());
            slideshow.setElapsed(Millis);
            slideshow.setSlideMs(slideshow.getBudget()+Millis);
            slideshow.storeCurrentTime();
            pauseItem.setSelected(false);
        }
        else
        {
            // Unknown sources go to the superclass and return early, skipping the refocus below.
            super.actionPerformed(e);
            return;
        }
        // Each action handled here ends by giving focus back to the show frame.
        if(frame!=null)
            frame.requestFocus();
    }
    public void showTimes(int Millis, int TotalMillis)
    {
        // Writes the current slide time into the field and the running total into the label.
        timeField.setText(MediaTextUtil.formatHms(Millis));
        timeLabel.setText(MediaTextUtil.formatHms(TotalMillis));

        //更新了时间恢复幻灯片焦点
        if(UIConstants.OS == 1
                && frame instanceof SlideShowFrame
                && host!=null)
            host.requestFocus();
    }
    public ImageIcon loadIcon(String file)
    {
        return new ImageIcon(getClass().getResource(file));
    }

    /**隐藏时释放此工具条*/
    public void disposeWhenHidden(boolean visible)
    {
        if(!visible)
            dispose();
    }

    /**
     * Keeps the pause button's selection and the active flag in step.
     */
    public void setActive(boolean active) {
        pauseItem.setSelected(active);
        this.active = active;
    }
    /**幻灯片是否在暂停状态*/
    public boolean isPaused() {
        return pauseItem.isSelected();
    }
    @Override
    public void keyPressed(KeyEvent e) {
        char keyCode = e.getKeyChar();
        // ESC resumes a paused show and ends the show when it is not paused.
        if(keyCode == (char)27){//ESC
            if(pauseItem.isSelected()){
                pauseItem.setSelected(false);
                slideshow.startTimers();
                if(host!=null)
                    host.onStateChanged(false);

                frame.requestFocus();
            }else if(host!=null){
                host.endShow(false);//ESC菜单的退出功能
            }
        }else if(keyCode == (char)10){//ENTER >> next
            // Enter commits the typed time and advances. An empty field counts as 0. Digits alone
            // are read as seconds and capped at 3600, so 5000 becomes 3600, and a digit string too
            // long for an int also becomes 3600. Text containing colons goes to the parser as
            // typed.
            String time = timeField.getText().trim();
            if(time.length()==0){
                time = "0";
            }else if(isNumeric(time)){

                try{
                    int sec = Integer.parseInt(time);
                    if(sec>3600) // <1h
                        sec=3600;
                    time= String.valueOf(sec);
                }catch (Exception ex) {
                    time= String.valueOf("3600");
                }

            }
            int secMillis = MediaTextUtil.parseDurationMillis(time);
            // A negative parse result counts as 0.
            if(secMillis<0)
                secMillis=0;
            // The elapsed time takes the full entry. The slide time becomes budget plus entry only
            // if that stays within 215999000 ms; otherwise the entry is dropped and the slide time
            // stays at the budget.
            slideshow.setElapsed(secMillis);
            // 不超过59:59:59
            if(slideshow.getBudget()+secMillis>215999000)
                slideshow.setSlideMs(slideshow.getBudget());
            else
                slideshow.setSlideMs(slideshow.getBudget() + secMillis);
            slideshow.storeCurrentTime();

            pauseItem.setSelected(false);
            if(host!=null){
                host.requestFocus();
                host.advance();
            }
        }
    }
    /**
     * Checks that each character is an ASCII digit, so an empty string passes. The Enter handler
     * has already turned an empty field into "0".
     */
    private boolean isNumeric(String str){
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if(str.substring(i, i+1).charAt(0)<'0'||str.substring(i, i+1).charAt(0)>'9')
                return false;
        }

        return true;
    }
    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * 只允许输入时间用的字符, 其他字符提示并忽略。
     */
    @Override
    public void keyTyped(KeyEvent e) {
        char keyCode = e.getKeyChar();
        // Digits, colon, backspace, space, Enter and codes 39 and 37 pass through. Any other
        // character beeps and is consumed, so it never reaches the field.
        if (       (keyCode >= (char)48 && keyCode <= (char)57)//输入0-9,
                || keyCode == (char)58
                || keyCode == (char)8 // BACK_SPACE
                || keyCode == (char)39 || keyCode == (char)37
                || keyCode == 10//ENTER
                || keyCode == (char)32
                || (keyCode==(char)38&&keyCode==(char)40)
        ){
        }
        else{
            Toolkit.getDefaultToolkit().beep();
            e.consume();
        }
    }
    /**工具条上的组件*/
    @Override
    protected Component[] getButtons() {
        // The seven-entry array holds components at indices 0, 1, 3, 4 and 6, while indices 2 and
        // 5 stay null.
        Component[] com = new Component[7];
        com[0] = nextItem;
        com[1] = pauseItem;
        com[3] = timeField;
        com[4] = restartItem;
        com[6] = timeLabel;
        return com;
    }

    @Override
    protected Window getFrame() {
        return frame;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void closed() {
        // Closing while on a show frame ends the show. Any other frame is disposed together with
        // this toolbar.
        if(frame instanceof SlideShowFrame) {
            ((SlideShowFrame) frame).endShow(false);
        }
        else
        {
            disposeWhenHidden(false);
            frame.dispose();
        }
    }
    /**返回工具条的位置*/
    @Override
    protected int getWindowLocation() {
        //高16位为y,低16位为x
        return (20<<16)|(2);
    }
    /**移除监听并释放持有的对象。
     */
    public void releaseListeners()
    {
        nextItem.removeActionListener(this);
        pauseItem.removeActionListener(this);
        timeField.removeActionListener(this);
        timeField.removeKeyListener(this);
        restartItem.removeActionListener(this);
        frame.removeMouseListener(this);
        timeField.removeMouseListener(this);
        removeMouseListener(this);
        // Call this only once the toolbar is finished with, because the handlers above use these
        // fields.
        slideshow=null;
        host=null;
        frame=null;
    }
}
