/*
 * Listens to mouse and key events on a media player view and drives its on-screen control panel
 * and playback during slide shows. Entry and movement locate the slide show window, either through
 * the current SlideEditorPanel when view mode is 2 or through the active SlideShowFrame. They then
 * place that window's media control panel (the dropdown) under the player and show it. Clicks play
 * or pause one player, or two players together through a PlayerSync controller. Keys handle Escape
 * and slide navigation, and right presses open context menus. The handlers share the fields
 * playerView, dropdown, controller and pendingShow, so the setters must run before events arrive.
 */
package emo.commonkit.mediaplayer;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ComponentHelper;
import emo.system.ShapeContextMenu;

import app.media.MediaObject2;
import app.player.ui.MainFrame;
import app.player.ui.PlayerSync;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView;
import app.transition.PageRenderer;
import app.transition.RenderSurface;
import app.transition.SlideShowFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

public class MediaControlPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {
	/**
	 * Player this panel serves; its bounds decide where the dropdown goes, and its state decides
	 * whether a click plays or pauses.
	 */
	private MediaPlayerPanel playerView;
	/**
	 * Overwritten with the slide show frame's media player whenever positionDropdown or
	 * hideDropdownIfOutside reaches a frame, so a value from setDropdown lasts only until then.
	 */
	private PlayerPanel dropdown;
	/**
	 * Cleared at the end of mouseEntered; while still true, mouseMoved shows the dropdown once,
	 * covering motion that arrives before entry is handled.
	 */
	private boolean pendingShow = true;
	/**
	 * When set, clicks act on its two players together, and entry or motion never shows the
	 * dropdown.
	 */
	private PlayerSync controller;

	public MediaControlPanel() {
		this.setLayout(new BorderLayout());
	}
	
	public MediaPlayerPanel getPlayerView() {
		return playerView;
	}

	public void setPlayerView(MediaPlayerPanel playerView) {
		this.playerView = playerView;
	}

	public PlayerPanel getDropdown() {
		return dropdown;
	}

	public void setDropdown(PlayerPanel dropdown) {
		this.dropdown = dropdown;
	}

	public PlayerSync getController() {
		return controller;
	}

	public void setController(PlayerSync controller) {
		this.controller = controller;
	}

	/**
	 * Binds the slide show's media control panel to this player
	 * and hides the panel unless the pointer is over it.
	 */
	private void hideDropdownIfOutside(MouseEvent e) {
		// Acts only in view mode 2 with a SlideEditorPanel handler. The frame's media player is
		// rebound to playerView, its progress bar and its host before the hit test. The test
		// compares screen coordinates with the panel bounds, edges inclusive.
		AppContext2 appContext = AppContext2.findContext(null);
		boolean inSlideShow = appContext.getViewMode() == 2;
		if (inSlideShow && appContext.getCurrentHandler() instanceof SlideEditorPanel) {
			SlideEditorPanel sep = (SlideEditorPanel) appContext.getCurrentHandler();
			if (sep != null) {
				PageRenderer renderer = sep.getChartEditor();
				if (renderer != null) {
					SlideShowFrame frame2 = renderer.getWindow2();
					if (frame2 != null) {
						dropdown = frame2.getMediaPlayer();
						dropdown.setVideoPlayer(playerView);
						dropdown.getProgressBar().setPlayer(playerView);
						if (playerView != null) {
							MediaObject2 host = playerView.getHost();
							dropdown.setMediaItem(host);
						}
						Rectangle bounds = dropdown.getBounds();
						if (dropdown.isVisible() && (e.getXOnScreen() >= bounds.x && e.getXOnScreen() <= bounds.x + bounds.width
								&& e.getYOnScreen() >= bounds.y && e.getYOnScreen() <= bounds.y + bounds.height)) {
							// Within the client rectangle of the media control panel.
							return;
						} else {
							// Outside the media control panel: hide it.
							dropdown.setVisible(false);
						}
					}
				}
			}
		}
	}


	/**
	 * Invoked when a MouseEvent occurs in the host.
	 * This method is used to show the media control panel.
	 */
	private void showDropdown(MouseEvent e) {
		// Two routes reach the frame: the editor's chart editor in view mode 2, or the active
		// window when it is a SlideShowFrame. Only the first route hides the frame's control bar.
		AppContext2 appContext = AppContext2.findContext(null);
		boolean inSlideShow = appContext.getViewMode() == 2;
		if (inSlideShow && appContext.getCurrentHandler() instanceof SlideEditorPanel) {
			SlideEditorPanel sep = (SlideEditorPanel) appContext.getCurrentHandler();
			if (sep != null) {
				PageRenderer renderer = sep.getChartEditor();
				if (renderer != null) {
					SlideShowFrame frame2 = renderer.getWindow2();
					if (frame2 != null) {
						// Hide the control bar while the media control panel is shown.
						frame2.controlBar.setVisible(false);
						// Set position of the media control panel in edit window.
						positionDropdown(frame2, renderer, e);
					}
				}
			}
		} else {
			appContext.isActive();
			Component activeComp = ComponentHelper.activeWindow;
			if (activeComp != null && activeComp instanceof SlideShowFrame) {
				SlideShowFrame frame = (SlideShowFrame) activeComp;
				PageRenderer renderer = frame.getController();
				if (renderer != null) {
					SlideShowFrame frame2 = renderer.getWindow2();
					if (frame2 != null) {
						positionDropdown(frame2, renderer, e);
					}
				}
			}
		}
	}

	/**
	 * Invoked when a MouseEvent occurs in the host.
	 * This method is used to set position of the media control panel in edit window.
	 */
	private void positionDropdown(SlideShowFrame frame2, PageRenderer renderer, MouseEvent e) {
		// Nothing is placed when the frame has no media player.
		dropdown = frame2.getMediaPlayer();
		if (dropdown == null) {
			return;
		}
		// areaHeight stays 0 without a renderer or layout, which turns off the height clamp below.
		RenderSurface area = null;
		int areaHeight, height, width, dropYOffset, dx = 0, dy;
		areaHeight = 0;
		if (renderer != null) {
			area = renderer.getLayout();
			if (area != null) {
				areaHeight = area.getHeight();
			}
		}
		// dy holds the player's x, and height its bottom edge, which becomes the dropdown's y. For
		// example, a player at y 400 that is 300 high in a 600-high layout gives 700, clamped to
		// 600. playerView must be non-null here.
		dy = this.playerView.getX();
		height = this.playerView.getY() + this.playerView.getHeight();
		if (areaHeight > 0 && height > areaHeight) {
			height = areaHeight;
		}
		width = this.playerView.getWidth();

		// The test band starts at the control bar's y, spans the bar's width and is bounds.y +
		// bounds.height tall. If the player's bottom-left point falls in it, the dropdown moves
		// right and narrows. For example, a bar at x 0 and 300 wide gives dx 400, and a 900-wide
		// player becomes 900 - 400 - DPIAdjust(200) wide, floored at 0.
		Rectangle bounds = frame2.controlBar.getBounds();
		Rectangle rec = new Rectangle(0, bounds.y, bounds.width, bounds.y + bounds.height);
		if (rec.contains(dy, height)) {
			// Keep the media control panel clear of the control bar.
			dx = frame2.controlBar.getX() + frame2.controlBar.getWidth() + 100;
			width = width - dx - UIConstants.DPIAdjust(200);
			if (width <= 0) {
				width = 0;
			}
		}
		// The width test uses a raw 250, but the assigned width is DPI-adjusted. A player that
		// starts left of 0 and ends before x 250 also snaps its x to 0.
		if ((dy < 0 && dy + width < 250)) {
			dy = 0;
			width = UIConstants.DPIAdjust(250);
		} else if (width < 250) {
			width = UIConstants.DPIAdjust(250);
		}
		dropYOffset = UIConstants.DPIAdjust(33);

		// The final x adds the control-bar shift to the player's x. The renderer lays out the
		// dropdown before it is made visible.
		dropdown.setBounds(dy + dx, height, width, dropYOffset);
		renderer.layoutPlayer(dropdown);
		dropdown.setVisible(true);
	}


	//-------------------------------------------------------------------------implements MouseListener----------------------------------------------------
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only left clicks toggle playback.
		if (!EBeanUtilities.isLeftButton(e)) {
			return;
		}
		// With a controller, player B ending decides resume versus pause. Each loopable player
		// with canvas bounds that is not already resize-pending is restored to those bounds first,
		// and B is raised to the top of its parent's z-order. Both players are stopped afterwards
		// if both sit at their durations.
		if (controller != null) {
			MediaPlayerPanel player2 = controller.getPlayerB();
			MediaPlayerPanel player = controller.getPlayerA();
			// Play or pause the player simultaneously.
			if (player2 != null && player != null) {
				if (player2.isEnded()) {
					// Restore bounds.
					if (player2.getHost() != null && player2.getHost().isLoopable()) {
						if (!player2.isResizePending() && player2.getCanvasBounds() != null) {
							player2.setBounds(player2.getCanvasBounds());
							player2.setResizePending(true);
							player2.getParent().setComponentZOrder(player2, 0);
							player2.validate();
							player2.repaint();
						}
					}
					// Restore bounds.
					if (player.getHost() != null && player.getHost().isLoopable()) {
						if (!player.isResizePending() && player.getCanvasBounds() != null) {
							player.setBounds(player.getCanvasBounds());
							player.setResizePending(true);
							player.validate();
							player.repaint();
						}
					}
					controller.resumeBoth();
				} else {
					controller.pauseBoth();
				}

				if (player2.getPosition() == player2.getDuration() && player.getPosition() == player.getDuration()) {
					controller.stopBoth();
				}
			}
		} else {
			// Without a controller, auto-restart players are controlled through the dropdown when
			// one exists. A playing player whose position equals its duration counts as finished
			// and is resumed. The dropdown is then repositioned and shown.
			FrameListener mfl = FrameListener.getInstance();
			AppContext2 ac = AppContext2.findContext(null);
			CallbackHandler currentDc = ac.getCurrentHandler();
			if (playerView != null && playerView.isAutoRestart()) {
				if (dropdown != null) {
					if (playerView.isPlaying()) {
						if (playerView.getPosition() == playerView.getDuration()) {
							// Resume playing.
							dropdown.resumeVideo();
						} else {
							// Suspend playing.
							dropdown.pauseVideo();
						}
					} else if (playerView.isEnded()) {
						// Resume playing.
						dropdown.showVideo();
					}
					// Show media control panel.
					showDropdown(e);
					dropdown.setVisible(true);
				} else if (playerView.isPlaying()) {
					if (playerView.getPosition() == playerView.getDuration()) {
						// Resume playing.
						playerView.play();
					} else {
						// Suspend playing.
						playerView.stop();
					}
				} else if (playerView.isEnded()) {
					// Restore bounds.
					if (playerView != null && playerView.getHost() != null && playerView.getHost().isLoopable()) {
						if (!playerView.isResizePending() && playerView.getCanvasBounds() != null) {
							playerView.setBounds(playerView.getCanvasBounds());
							playerView.getParent().setComponentZOrder(playerView, 0);
							playerView.setResizePending(true);
							playerView.validate();
							playerView.repaint();
						}
					}
					playerView.rewind();
				}
			} else if (mfl != null && mfl.isVisible() && playerView != null && currentDc instanceof SlideEditorPanel) {
				SlideEditorPanel cdc = (SlideEditorPanel) currentDc;
				if (cdc.isPopupActive()) {
					if (playerView.getPosition() == playerView.getDuration()) {
						playerView.play();
					} else {
						playerView.stop();
					}
				} else if (playerView.isPlaying() && !playerView.isEnded()) { // Playing.
					mfl.pausePlayback();
				} else if (playerView.isEnded()) { // Stopped.
					mfl.resumePlayback();
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// A hand cursor marks the player as clickable, except when it sits directly in a
		// SlideView.
		if (playerView != null) {
			if (!(playerView.getParent() instanceof SlideView)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		}

		// In slideshow, do not show.
		if ((playerView != null && playerView.getParent() instanceof RenderSurface) || controller != null) {
			return;
		}
		// An existing dropdown is bound to this player and starts its progress updates before
		// being positioned.
		if (dropdown != null) {
			dropdown.setVideoPlayer(playerView);
			dropdown.getProgressBar().setPlayer(playerView);
			if (playerView != null) {
				MediaObject2 host = playerView.getHost();
				dropdown.setMediaItem(host);
			}
			dropdown.startProgressUpdates();

			showDropdown(e);
			dropdown.setVisible(true);
		} else {
			// hideDropdownIfOutside runs first because it fetches the frame's media player into
			// dropdown, which the following null check relies on.
			hideDropdownIfOutside(e);

			// mouse in
			showDropdown(e);
  			if (dropdown != null) {
    			dropdown.setVisible(true);
  			}
		}
		// The dropdown's state follows whether the player has ended. Focus then moves to the slide
		// show frame.
		if (dropdown != null) {
			if (playerView != null) {
				dropdown.updateState(playerView.isEnded());
			}
			dropdown.startProgressUpdates();

			PageRenderer renderer = getActiveEditor();
			SlideShowFrame frame2 = null;
			if (renderer != null) {
				frame2 = renderer.getWindow2();
				if (frame2 != null) {
					frame2.requestFocus();
				}
			}
		}
		// Marks entry as handled so mouseMoved does not reposition the dropdown again.
		pendingShow = false;
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}


	@Override
	public void mouseMoved(MouseEvent event) {
		// In slideshow, do not show.
		if ((playerView != null && playerView.getParent() instanceof RenderSurface) || controller != null) {
			return;
		}
		// Show the media control panel once if it was not shown on entry.
		if (pendingShow) {
			// mouse in
			showDropdown(event);
			pendingShow = false;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}


	/**
	 * Same lookup as showDropdown; returns null when neither the editor route nor a SlideShowFrame
	 * active window applies.
	 */
	public PageRenderer getActiveEditor() {
		AppContext2 appContext = AppContext2.findContext(null);
		boolean inSlideShow = appContext.getViewMode() == 2;
		PageRenderer renderer = null;
		if (inSlideShow && appContext.getCurrentHandler() instanceof SlideEditorPanel) {
			renderer = (SlideEditorPanel) appContext.getCurrentHandler() == null ? null : ((SlideEditorPanel) appContext.getCurrentHandler()).getChartEditor();
		} else {
			appContext.isActive();
			Component activeComp = ComponentHelper.activeWindow;
			if (activeComp != null && activeComp instanceof SlideShowFrame) {
				SlideShowFrame frame = (SlideShowFrame) activeComp;
				renderer = frame.getController();
			}
		}
		return renderer;
	}

	//-------------------------------------------------------------------------implements KeyListener----------------------------------------------------
	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Exit the slide show by ESC.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape works in ordered steps: an idle renderer with an unfinished player just
			// flushes its pending work. An idle renderer whose ended auto-restart player is
			// resize-pending hides the shared PlayerPanel and shrinks the inner and overlay views
			// back. A nonzero fill mode is reset along with the frame's tool, state and cursor.
			// Only after those checks does the show end or the renderer refresh. playerView must
			// be set whenever a renderer is found.
			AppContext2 appContext = AppContext2.findContext(null);
			PageRenderer renderer = getActiveEditor();
			if (renderer != null) {
				SlideShowFrame frame2 = renderer.getWindow2();
				if (renderer.isIdle() && !playerView.isEnded()) {
					renderer.flushPending();
					return;
				} else if (renderer.isIdle() && playerView.isEnded() && playerView.isResizePending() && playerView.isAutoRestart() && playerView.getHost() != null) {
					MediaObject2 host = playerView.getHost();
					MediaPlayerPanel innerView = host.getPlayerView();
					MediaPlayerPanel overlayView = host.getOverlayView();
					if (innerView != null && innerView.isResizePending()) {
						PlayerPanel player = PlayerPanel.getInstance();
						if (player.isVisible()) {
							player.setVisible(false);
						}
						innerView.restoreBounds();
						innerView.setResizePending(false);
						innerView.validate();
						innerView.repaint();
					}
					if (overlayView != null && overlayView.isResizePending()) {
						overlayView.restoreBounds();
						overlayView.setResizePending(false);
						overlayView.validate();
						overlayView.repaint();
					}
					return;
				} else if (ShapeContextMenu.fillMode == 6) {
					appContext.getActionManager().setSelectedFlag(-98, false);
				}
				if (frame2 != null && ShapeContextMenu.fillMode != 0) {
					ShapeContextMenu.fillMode = 0;
					frame2.setPaused(false);
					frame2.handleToolAt(0, renderer.getOwner());
					frame2.setFrameState(0);
					frame2.controlBar.setCursor(Cursor.getDefaultCursor());
					return;
				}
				if (frame2 != null) {
					frame2.endShow(false);
				} else {
					renderer.refresh();
				}
			}

			// Still in editor slide show mode, a visible FrameListener is dismissed after the show
			// ends or the renderer refreshes.
			FrameListener mfl = FrameListener.getInstance();
			boolean inSlideShow = appContext.getViewMode() == 2;
			if (inSlideShow && appContext.getCurrentHandler() instanceof SlideEditorPanel) {
				if (mfl != null && mfl.isVisible()) {
					mfl.dismiss();
				}
			}

		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Uses the same renderer lookup as getActiveEditor but keeps the editor in sep for the
		// refocus step below.
		int keyCode = e.getKeyCode();
		SlideEditorPanel sep = null;
		AppContext2 appContext = AppContext2.findContext(null);
		boolean inSlideShow = appContext.getViewMode() == 2;
		PageRenderer renderer = null;
		if (inSlideShow && appContext.getCurrentHandler() instanceof SlideEditorPanel) {
			sep = (SlideEditorPanel) appContext.getCurrentHandler();
			renderer = sep == null ? null : sep.getChartEditor();
		} else {
			appContext.isActive();
			Component activeComp = ComponentHelper.activeWindow;
			if (activeComp != null && activeComp instanceof SlideShowFrame) {
				SlideShowFrame frame = (SlideShowFrame) activeComp;
				renderer = frame.getController();
			}
		}
		// Up, Backspace, Left and Page Up step back and stop a running renderer timer. Right, Down
		// and Page Down sync the auto flag before advancing. Other keys skip navigation but still
		// refocus.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_PAGE_UP:
				if (renderer != null) {
					renderer.undo();
					if (renderer.timer != null && renderer.timer.isRunning()) {
						renderer.timer.stop();
					}
				}
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_PAGE_DOWN:
				if (renderer != null) {
					renderer.syncAutoFlag();
					renderer.advance();
				}
				break;
		}

		// Focus goes to the renderer's host when the key's source lies in a MainFrame, otherwise
		// to the shared editor instance if sep was found.
		if (renderer != null && (renderer.getHost() != null && renderer.getFrameAncestor((Component) e.getSource()) instanceof MainFrame)) {
			renderer.getHost().requestFocus();
		} else if (sep != null && (SlideEditorPanel.instance != null)) {
			SlideEditorPanel.instance.requestFocus();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// In view mode 2 the current handler is cast to SlideEditorPanel without a type check, so
		// that mode expects an editor handler.
		AppContext2 appContext = AppContext2.findContext(null);
		boolean inSlideShow = appContext.getViewMode() == 2;
		PageRenderer renderer = null;
		SlideEditorPanel sep = null;
		if (inSlideShow) {
			sep = (SlideEditorPanel) appContext.getCurrentHandler();
			renderer = sep != null ? sep.getChartEditor() : null;
		}
		// A left press only refreshes an ended renderer in mode 1. Other buttons act only in slide
		// show mode.
		if (EBeanUtilities.isLeftButton(e)) {
			if (renderer != null && inSlideShow) {
				if (renderer.getMode() == 1 && renderer.isEnded()) {
					renderer.refresh();
				}
			}
		} else if (inSlideShow) {
			Component src = (Component) e.getSource();
			// When the renderer has ended outside mode 1, running playback is paused first,
			// through the visible dropdown or else both controller players. Then the editor
			// instance shows menu 39, with action 823 tied to renderer.finished and -8 to
			// step-forward with a non-empty page order. Without an instance, menu 93 opens for
			// presses not on the mediator's component.
			if (renderer != null && renderer.isEnded() && renderer.getMode() != 1) {
				PlayerPanel mediaPlayer = PlayerPanel.getInstance();
				if (mediaPlayer != null && playerView != null) {
					if (!playerView.isEnded()) {
						if (mediaPlayer.isVisible()) {
							mediaPlayer.pauseVideo();
						} else if (controller != null) {
							MediaPlayerPanel player2 = controller.getPlayerB();
							MediaPlayerPanel player = controller.getPlayerA();
							if (player2 != null && player != null) {
								controller.pauseBoth();
							}
						}

					}
				}
				if (SlideEditorPanel.instance != null) {
					appContext.getActionManager().setEnabled3(823, !renderer.finished);
					appContext.getActionManager().setEnabled3(-8, renderer.canStepForward() && renderer.getPageOrder().length > 0);
					EPopupMenu epopupMenu = createPopupMenu(39, src, e.getX(), e.getY()).getPopupMenu();
					SlideEditorPanel.instance.showPopupMenu(epopupMenu);
				} else if (SlideEditorPanel.instance == null && (renderer != null && renderer.getLayout() != null && (e.getSource() != renderer.getDocument().getMediator().getComponent()))) {
					if (playerView != null) {
						if (playerView.isPlaying()) {
							playerView.stop();
						}
					}
					createPopupMenu(93, src, e.getX(), e.getY());
				}

			} else if (sep != null && !sep.isPopupActive()) {
				if (renderer != null && renderer.getMode() == 1) {
					if (renderer.isEnded()) {
						renderer.refresh();
					}
				}
				createPopupMenu(32, src, e.getX(), e.getY());
			}
		}
	}

	/**
	 * Returns null outside slide show mode; callers reach it only in that mode, so getPopupMenu at
	 * 532 has a menu. Action -10 is disabled when the editor has an event listener.
	 */
	private ShapeContextMenu createPopupMenu(int menuId, Component invoker, int x, int y) {
		AppContext2 appContext = AppContext2.findContext(null);
		boolean inSlideShow = appContext.getViewMode() == 2;
		if (inSlideShow) {
			SlideEditorPanel sep = (SlideEditorPanel) appContext.getCurrentHandler();
			ShapeContextMenu pop = new ShapeContextMenu(appContext);
			pop.showMenu(menuId, invoker, x, y);
			if (sep != null && sep.hasEventListener()) {
				appContext.getActionManager().setEnabled3(-10, false);
			}
			return pop;
		}
		return null;
	}

	/**
	 * After release, controller is null, so clicks use the single-player path and entry can show
	 * the dropdown again.
	 */
	public void releaseController() {
		if (controller != null) {
			controller.release();
			controller = null;
		}
	}

	//-------------------------------------------------------------------------implements MouseWheelListener----------------------------------------------------
	public void mouseWheelMoved(MouseWheelEvent e) {
	}

	//-------------------------------------------------------------------------implements MouseMotionListener----------------------------------------------------
	@Override
	public void mouseDragged(MouseEvent e) {
	}

}
