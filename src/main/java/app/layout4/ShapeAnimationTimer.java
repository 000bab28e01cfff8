/*
 * A Swing Timer that also carries the state of one shape animation: the shape, its mediator, the
 * owning LayoutUtil, and busy and paused flags that callers set and read. The timer fires the
 * listener passed to the constructor, and this class never consults the flags itself.
 */
package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.event.ActionListener;

import javax.swing.Timer;

class ShapeAnimationTimer extends Timer{
	
	ISolidObject shape;
	IShapeMediator m;
	boolean busy;
	
        private boolean paused;
        final LayoutUtil owner;

        public ShapeAnimationTimer(LayoutUtil util, int delay, ActionListener listener, ISolidObject shape) {
            super(delay, listener);
            this.owner = util;
            this.shape = shape;
        }

        public boolean isPaused() {
            return paused;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public IShapeMediator getMediator() {
            return m;
        }

        public void setMediator(IShapeMediator m) {
            this.m = m;
        }

        public boolean isBusy() {
            return busy;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        public ISolidObject getShape () {
            return this.shape;
        }

        public void setShape(ISolidObject shape) {
            this.shape = shape;
        }

        /**
         * Stops the timer first so the listener gets no further ticks, then drops the shape and
         * mediator; owner is final and stays set.
         */
        public void release() {
            if(isRunning()) {
                this.stop();
            }
            shape = null;
            m = null;
        }
	
}
