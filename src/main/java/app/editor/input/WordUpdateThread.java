/*
 * Keeps the status bar's word count current for one shared editor. A 500 ms Swing timer fires
 * actionPerformed; once the document's pending count is at most 0, it sets the pending flag and
 * starts or wakes the low-priority worker. The worker's run loop counts words, writes the status
 * text into the data source, runs the spell checker on it and waits again. obtain creates or
 * retargets the single instance and marks it pending.
 */
package app.editor.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import app.doc.util.ComponentState;
import app.doc.util.TextEditor;
import app.quaverio.WordCounter;
import doc.api.text.control.SpellChecker;
import doc.api.text.control.SpellStatusSink;
import emo.system.AppContext2;

/**
 * 更新状态栏中编辑对象的主要状态的线程
 */
public class WordUpdateThread extends Thread implements ActionListener {

    /** 主控接口 */
    private AppContext2 mainControl;
    /**
     * Set only by obtain; getInstance returns null until obtain has run.
     */
    private static WordUpdateThread instance;
    /** 标记的Document */
    private TextEditor document;
    /** 要显示在状态栏中的数据内容 */
    private ComponentState dataSource;
    /** 标记是否需要统计字数 */
    private volatile boolean pending;
    /** 触发统计的定时器 */
    private Timer timer;

    public static WordUpdateThread getInstance() {
        return instance;
    }

    public static WordUpdateThread obtain(AppContext2 control,
            TextEditor target,
            ComponentState dataSource) {
        if (instance == null) {
            instance = new WordUpdateThread(control, target, dataSource);
        } else {
            instance.mainControl = control;
            instance.document = target;
            instance.dataSource = dataSource;
        }
        // Marking pending means the worker's next wake recounts even without a timer firing.
        instance.pending = true;
        return instance;
    }

    public WordUpdateThread(AppContext2 control,
            TextEditor target,
            ComponentState dataSource) {
        this.mainControl = control;
        document = target;
        this.dataSource = dataSource;
        setName("UpDate Words Thread");
        setPriority(java.lang.Thread.MIN_PRIORITY);
        // The timer calls actionPerformed on this object; it only starts through startTimer.
        timer = new Timer(500, this);
    }

    @Override
    public void run() {
        boolean flag1;
        String msgString = null;
        int countResult;
        SpellStatusSink spellHandle = null;
        SpellChecker spellChecker = null;

        while (true) {
            try {
                while (true) {
                    // Cleared before counting, so a request that sets it mid-count stays set for
                    // the pass after the next wake.
                    if (pending) {
                        pending = false;
                        flag1 = false;
                        if (document != null) {
                            // The document must be a DocumentPane here; when its keep-focus flag is
                            // set, the count is skipped.
                            flag1 = ((DocumentPane) document).isKeepFocusFlag();
                        }
                        if (!flag1) {
                            countResult = WordCounter.countTotalSafe(document);
                            msgString = ActionTarget.buildStatusText(mainControl,
                                    String.valueOf(countResult), document);
                            dataSource.setText(msgString);
                            spellHandle = document.getSpellStatus();
                            if (spellHandle != null) {
                            	spellChecker = spellHandle.getChecker();
                                if (spellChecker != null)
                                    spellChecker.check(dataSource);
                            }
                        }
                    }
                    // The worker blocks here until actionPerformed notifies it; an exception in a
                    // pass sends it back into the loop.
                    synchronized (this) {
                        wait();
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    public void startTimer() {
        if (timer.isRunning()) {
            timer.stop();
            // Restarting a running timer resets the 500 ms delay, so rapid calls postpone the
            // count until calls pause for that long.
            timer.setInitialDelay(500);
        }
        timer.start();
        // The worker counts again only once the timer or obtain sets the flag anew.
        pending = false;
    }

    public void setDataSource(ComponentState obj) {
        if (dataSource != obj) {
            dataSource = obj;
        }
    }

    public boolean isPending() {
        return pending;
    }

    public void stopTimer() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    // 当定时器到达指定时间时执行的动作
    @Override
    public void actionPerformed(ActionEvent ae) {
        //如果有延时计数器尚未归零则不处理
        if (document.getPendingCount() <= 0) {
            pending = true;
            try {
                // The first firing starts the thread, whose run performs the count; later firings
                // wake the waiting thread. While the pending count is above 0 the timer is left
                // running and fires again.
                if (instance.getState() == Thread.State.NEW)
                    this.start();
                else {
                    synchronized (this) {
                        this.notify();
                    }
                }
            } catch (IllegalThreadStateException e) {
            }
            timer.stop();
        }
    }
}
