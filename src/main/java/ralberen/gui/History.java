/*
 * Shows a browsable history of cube states as a scrollable bar chart, with one bar per stored
 * CubeStateDescriptor and tool bars for zooming, trimming, stepping, playback and managing the
 * instance's event buffer. The elements vector and cursorPos are the shared state. addElement
 * appends and moves the cursor to the newest entry. Clicks, drags and the first/last buttons jump
 * by applying a stored graphics descriptor, while the step and play actions animate through the
 * graphics engine's turn, which calls back graphicsEngineReadyNotification on the Notifiable
 * passed to it. setInstance must come before init, addElement or any navigation, because each of
 * these reaches into the CubeInstance.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.model.CubeEvent;
import ralberen.model.CubeInstance;
import ralberen.model.CubeStateDescriptor;
import ralberen.model.GraphDataDescriptor;
import ralberen.model.Notifiable;
import ralberen.model.PrefListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;

/**
 * History Component.
 * This component displays a complete history of all cube states. You can browse cube states to step backwards and
 * forwards and either just view or directly influence the state of the cube.
 *
 * @see ralberen.model.CubeInstance
 * @see ralberen.model.CubeStateDescriptor
 */
public class History extends JPanel implements Cloneable, PrefListener {
                        /**
                         * Tool bar read-outs for the cursor index, the text of the event at the
                         * cursor and the event buffer size; after construction updateCursorLabel
                         * and updateProgBar are their only writers.
                         */
                        private JLabel                  cursorPosLabel;
                        private JLabel                  cursorValLabel;
                        private JLabel                  progBarLabel;
			/** progress bar component tracks the event buffer */
			private JProgressBar            progBar = new JProgressBar();
                        private JScrollPane             scrollPane;
                        /**
                         * Horizontal scroll model of the graph viewport, cached at construction;
                         * its value is the left pixel of the visible strip, so value / (DATAW +
                         * GAP) is the first visible entry index.
                         */
                        private BoundedRangeModel       scrollBarModel;
                        private Graph                   graph;
                        private RowHeader               rowHeader;
			/** instance of the simulated cube, this for example provides access to the event buffer */
			private CubeInstance            instance = null;
                        /** cube state descriptor store, one for each event, describes cube state at that point in time */
			private Vector<CubeStateDescriptor>  elements = new Vector<CubeStateDescriptor>();
			/** cursor position */
			private int                     cursorPos = 0;
			/** forward/backward playing break flag */
			private boolean                 stop = false;
			/** controls if grid is drawn or not */
			private boolean                 drawGrid = false;
                        /** internal graph data height */
                        private static final float      MAX = 6;

                        /**
                         * Builds the UI in a fixed order: navigation tool bar at the top, buffer
                         * tool bar at the bottom, then the graph inside a scroll pane in the
                         * centre. No CubeInstance is set here; it is supplied through setInstance.
                         */
                        public History() {
                                super(new BorderLayout());

				// Registers for preference changes; consolePrefChanged then repaints the graph and
				// relabels the cursor.
				PrefUI.instance.addConsolePrefListener(this);

				//
				// Configure tool bar
				//

				// Navigation sub tool bar actions & buttons
				JButton zoomInButton = new JButton(new AbstractAction(null, Images.getImageIcon("zoom_in")) {
                                                public void actionPerformed(ActionEvent ev) {
							// Widths grow in steps of 4 from the default 8, so the largest
							// reachable width is 32; the guard stops growth there.
							if (History.this.DATAW >= 32) return;

							// Remembers which entry sits at the left edge before the width
							// changes, so the view stays anchored on it. Example with GAP 3: value
							// 110 at width 8 gives entry 10, and after widening to 12 the value
							// becomes 10 * 15 = 150.
							int valueEntry = History.this.scrollBarModel.getValue() / (History.this.DATAW + History.this.GAP);

							History.this.DATAW += 4;
							// Scroll increments follow the new step, so one arrow click moves
							// exactly one bar and a block moves ten.
							History.this.scrollPane.getHorizontalScrollBar().setUnitIncrement(History.this.DATAW + History.this.GAP);
							History.this.scrollPane.getHorizontalScrollBar().setBlockIncrement(10 * (History.this.DATAW + History.this.GAP));

							History.this.scrollBarModel.setValue(valueEntry * (History.this.DATAW + History.this.GAP));

                                                        // revalidate is needed because Graph's preferred
                                                        // width depends on DATAW.
                                                        graph.repaint();
                                                        graph.revalidate();
                                                }
                                }) { { setToolTipText(I18N.get("History.zoom.in")); } };

				JButton zoomOutButton = new JButton(new AbstractAction(null, Images.getImageIcon("zoom_out")) {
                                                public void actionPerformed(ActionEvent ev) {
							// The guard keeps the width positive: from 8 it can drop to 4 but no
							// lower.
							if (History.this.DATAW - 4 <= 0) return;

							// Same left-edge anchoring as zoom in, computed with the old width
							// before it changes.
							int valueEntry = History.this.scrollBarModel.getValue() / (History.this.DATAW + History.this.GAP);

							History.this.DATAW -= 4;
							History.this.scrollPane.getHorizontalScrollBar().setUnitIncrement(History.this.DATAW + History.this.GAP);
							History.this.scrollPane.getHorizontalScrollBar().setBlockIncrement(10 * (History.this.DATAW + History.this.GAP));

							History.this.scrollBarModel.setValue(valueEntry * (History.this.DATAW + History.this.GAP));

                                                        graph.repaint();
                                                        graph.revalidate();
                                                }
                                }) { { setToolTipText(I18N.get("History.zoom.out")); } };

				JToggleButton gridButton = new JToggleButton(new AbstractAction(null, Images.getImageIcon("grid")) {
						public void actionPerformed(ActionEvent ev) {
							// The flag is read by both RowHeader and Graph, so both are repainted.
							History.this.drawGrid = !History.this.drawGrid;
                                                        rowHeader.repaint();
                                                        graph.repaint();
                                                }
                                }) { { setToolTipText(I18N.get("History.toggle.grid")); } };



				JButton trimButton = new JButton(new AbstractAction(null, Images.getImageIcon("cut")) {
						public void actionPerformed(ActionEvent ev) {
							// Marks the instance modified only when something will actually be
							// removed; with the cursor on the last entry the button changes
							// nothing.
							if (History.this.elements.size() > History.this.cursorPos + 1) 
								History.this.instance.setModified(true);

							// Drops every entry after the cursor, leaving the cursor on the last
							// remaining entry. The instance's event buffer is not touched here.
							while (History.this.elements.size() > History.this.cursorPos + 1)
								History.this.elements.removeElementAt(History.this.elements.size() - 1);
                                                        // revalidate shrinks the graph's preferred width to
                                                        // the shorter history.
                                                        graph.revalidate();
                                                        graph.repaint();
						}
				}) { { setToolTipText(I18N.get("History.trim")); } };


				JButton nextButton = new JButton(new NextAction()) { { setToolTipText(I18N.get("History.next")); } };
                                JButton prevButton = new JButton(new PrevAction()) { { setToolTipText(I18N.get("History.prev")); } };
                                JButton playFwdButton = new JButton(new PlayFwdAction()) { { setToolTipText(I18N.get("History.play.fwd")); } };
                                JButton playBwdButton = new JButton(new PlayBwdAction()) { { setToolTipText(I18N.get("History.play.bwd")); } };


				JButton stopButton = new JButton(new AbstractAction(null, Images.getImageIcon("stop")) {
                                                public void actionPerformed(ActionEvent ev) {
                                                        // Sets the break flag only while the instance is
                                                        // processing and isCurrentEventNull reports true;
                                                        // the play actions check that flag on their next
                                                        // engine callback and end their loop.
                                                        // instance.stop() is called in every case.
                                                        if (instance.getState() == CubeInstance.PROCESSING) {
                                                                if (instance.isCurrentEventNull() == true) stop = true;
                                                        }

							instance.stop();
                                                }
                                }) { { setToolTipText(I18N.get("History.stop")); } };


                                // Fixed 50x28 size keeps the tool bar layout from shifting as the
                                // text changes.
                                cursorPosLabel = new JLabel("0", JLabel.CENTER);
				cursorPosLabel.setFont(new Font("Sans", Font.PLAIN, 16));
                                cursorPosLabel.setMaximumSize(new Dimension(50, 28));
                                cursorPosLabel.setPreferredSize(new Dimension(50, 28));
                                cursorPosLabel.setMinimumSize(new Dimension(50, 28));
                                cursorPosLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				cursorPosLabel.setToolTipText(I18N.get("History.cursorpos"));

                                cursorValLabel = new JLabel("0", JLabel.CENTER);
				cursorValLabel.setFont(new Font("Sans", Font.PLAIN, 16));
                                cursorValLabel.setMaximumSize(new Dimension(50, 28));
                                cursorValLabel.setPreferredSize(new Dimension(50, 28));
                                cursorValLabel.setMinimumSize(new Dimension(50, 28));
                                cursorValLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				cursorValLabel.setToolTipText(I18N.get("History.turn"));

				JToolBar navToolbar = new JToolBar(I18N.get("History.toolbar.nav"));
                                                         navToolbar.add(zoomInButton);
                                                         navToolbar.add(zoomOutButton);
                                                         navToolbar.add(gridButton);
                                                         navToolbar.addSeparator();
                                                         navToolbar.add(trimButton);
                                                         navToolbar.addSeparator();
                                                         navToolbar.add(cursorPosLabel);
                                                         navToolbar.add(cursorValLabel);
                                                         navToolbar.addSeparator();
                                                         navToolbar.add(new JButton(new AbstractAction(null, Images.getImageIcon("first")) {
                                                                         public void actionPerformed(ActionEvent ev) {
										 // Ignored while the instance is processing, like the
										 // other navigation actions, so the cursor cannot move
										 // during a turn. The jump applies entry 0's stored
										 // graphics descriptor directly instead of turning through
										 // the events.
										 if (instance.getState() == CubeInstance.PROCESSING) return;

										 cursorPos = 0;
										 selectState(cursorPos);

                                                                 // Scrolls to the far left; the scroll model keeps
                                                                 // its value inside its own range.
                                                                 scrollBarModel.setValue(0);
                                                                         graph.repaint();
                                                                 }
								}) { { setToolTipText(I18N.get("History.entry.first")); } });
                                                 navToolbar.add(new JButton(new AbstractAction(null, Images.getImageIcon("last")) {
                                                                 public void actionPerformed(ActionEvent ev) {
									 if (instance.getState() == CubeInstance.PROCESSING) return;

									 // Jumps to the newest entry; the Integer.MAX_VALUE below
									 // relies on the scroll model clamping to its maximum to reach
									 // the right end.
									 cursorPos = elements.size() - 1;

									selectState(cursorPos);

                                         scrollBarModel.setValue(Integer.MAX_VALUE);
                                                                         graph.repaint();
                                                                 }
						}) { { setToolTipText(I18N.get("History.entry.last")); } });
                                                 navToolbar.addSeparator();
                                                 navToolbar.add(prevButton);
                                                 navToolbar.add(playBwdButton);
                                                 navToolbar.add(stopButton);
                                                 navToolbar.add(playFwdButton);
                                                 navToolbar.add(nextButton);

                                 add(navToolbar, BorderLayout.PAGE_START);

				// Buffer sub tool bar actions & buttons
				JButton deleteButton = new JButton(new AbstractAction(null, Images.getImageIcon("delete")) {
                                                public void actionPerformed(ActionEvent ev) {
							// Empties the instance's event buffer and resets the gauge to zero;
							// entries already in the history stay.
							instance.removeAllEvents();
							updateProgBar(0);
						}
                                }) { { setToolTipText(I18N.get("History.buffer.delete"));  } };

				JButton flushButton = new JButton(new AbstractAction(null, Images.getImageIcon("flush")) {
                                                public void actionPerformed(ActionEvent ev) {
							instance.flush();
                                                }
                                }) { { setToolTipText(I18N.get("History.buffer.flush"));  } };


				deleteButton.setText("");
				flushButton.setText("");

                                progBarLabel = new JLabel("0", JLabel.CENTER);
				progBarLabel.setFont(new Font("Sans", Font.PLAIN, 16));
                                progBarLabel.setMaximumSize(new Dimension(50, 28));
                                progBarLabel.setPreferredSize(new Dimension(50, 28));
                                progBarLabel.setMinimumSize(new Dimension(50, 28));
                                progBarLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				progBarLabel.setToolTipText(I18N.get("History.buffer.size"));


				JToolBar bufToolbar = new JToolBar(I18N.get("History.toolbar.buffer"));
							// The progress bar's maximum is set by setBufferSize and its value by
							// updateProgBar.
							bufToolbar.add(progBar);
							bufToolbar.addSeparator();
							bufToolbar.add(progBarLabel);
							bufToolbar.addSeparator();
							bufToolbar.add(deleteButton);
							bufToolbar.add(flushButton);

				 add(bufToolbar, BorderLayout.PAGE_END);
			
				//
				// Create custom history graph
				//

				// One custom Graph component is used to display the cube state descriptors.
				// Left header is another custom component to help read graph values.
				// Both are put into the center of a scroll pane.

				graph = new Graph();
				rowHeader = new RowHeader();

				scrollPane = new JScrollPane(graph);
				// Vertical scrolling is off; bar heights are scaled to whatever height the graph
				// has at paint time.
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

				scrollPane.setRowHeaderView(rowHeader);
				// The lower-left corner button centres the cursor: value = cursorPos * (DATAW +
				// GAP) - (extent - DATAW - GAP) / 2. With cursorPos 50, width 8, gap 3 and extent
				// 300 this is 550 - 144 = 406. Near the start the result is negative and the
				// scroll model bounds it.
				scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER,
						     new JButton(new AbstractAction(null, Images.getImageIcon("show_cursor")) {

								public void actionPerformed(ActionEvent ev) {

									scrollBarModel.setValue(
									cursorPos * (DATAW + GAP) - (scrollBarModel.getExtent() - DATAW - GAP) / 2);

									graph.repaint();
                                                        		 	graph.revalidate();

								}
								
						     }) { { setBorder(BorderFactory.createMatteBorder(1,0,0,1, Color.GRAY));
								    setToolTipText(I18N.get("History.scroll.to.cursor")); } } 
						   );

				// Must follow creation of the scroll pane; the zoom, navigation and addElement
				// code all read this model.
				scrollBarModel = scrollPane.getHorizontalScrollBar().getModel();
				scrollPane.getHorizontalScrollBar().setUnitIncrement(DATAW + GAP);
				scrollPane.getHorizontalScrollBar().setBlockIncrement(10 * (DATAW + GAP));

				add(scrollPane, BorderLayout.CENTER);
				
				setPreferredSize(new Dimension(500, 300));
                }

		/** Initally add identity transformation (value = 1.0)
		 */
		public void init() {
				// Seeds the history with entry 0: value 1, an event that prints as a single space,
				// and the engine's current graphics descriptor as the starting state. save skips
				// this entry and the tool tip never shows it. instance must already be set because
				// both graphicsEngine and addElement use it.
				CubeStateDescriptor desc = new CubeStateDescriptor();

				desc.graphDataDesc = new GraphDataDescriptor(1);
				desc.graphicsDesc = instance.graphicsEngine.getGraphicsDescriptor(); 
				desc.event = new CubeEvent(0, 0, 0, -1, false) {
					public String toString() { return " "; }  
				};

				addElement(desc);
		}

                /**
                 * Returns a new panel with its own UI, a shallow copy of the elements vector so
                 * the descriptors themselves are shared, the same cursor and the same geometry.
                 * drawGrid and instance are not copied, so the copy needs setInstance before use.
                 * The constructor also registers the copy as its own preference listener.
                 */
                public Object clone() {
                        History newObject = new History();

			newObject.elements = (Vector<CubeStateDescriptor>)this.elements.clone();
                        newObject.cursorPos =  this.cursorPos;
			newObject.HEAD = this.HEAD;
			newObject.FOOT = this.FOOT;
			newObject.DATAW = this.DATAW;
			newObject.GAP = this.GAP;

                        return newObject;
                }

                public void setInstance(CubeInstance i) { 
			instance = i;
		}
                
		/**
		 * True when the cursor is on the newest entry; with an empty vector it is false, since
		 * size - 1 is -1 and cursorPos starts at 0.
		 */
		public boolean isCursorAtEnd() {
			return cursorPos == elements.size() - 1;
		}

		/**
		 * Moves to the newest entry and applies its graphics descriptor; it neither repaints nor
		 * scrolls the graph.
		 */
		public void seekToEnd() {
			cursorPos = elements.size() - 1;
			selectState(cursorPos);
		}

		/** add a descriptor
		 */
                public void addElement(CubeStateDescriptor desc) {
				// Appending always moves the cursor to the new entry, refreshes both read-outs
				// using the instance's buffer size, and scrolls to the far right through the
				// clamped MAX_VALUE. selectState is not called, so the new descriptor is not
				// applied to the engine here.
				elements.add(desc);
				cursorPos = elements.size() - 1;
				updateCursorLabel(desc.event.toString());
				updateProgBar(instance.getBufferSize());
				graph.revalidate();

				scrollBarModel.setValue(Integer.MAX_VALUE);
		
				// Every append marks the instance modified, including the seed entry added by
				// init.
				instance.setModified(true);
                }

		/** set/change maximum buffer size
		 */
                public void setBufferSize(int s) {
			// Sets the gauge maximum and fills the gauge to that same value.
			progBar.setMaximum(s);
			updateProgBar(s);
                }


		/** update label below the cursor.
		 *
		 * @see selectState
		 * @param s string of CubeEvent description
		 */
		private void updateCursorLabel(String s) {
			// Shows cursorPos as it is at call time, so callers update cursorPos before calling.
			cursorPosLabel.setText(new Integer(cursorPos).toString());
			cursorValLabel.setText(s);
		}


		/** update progress bar (once the event buffer size changes).
		 *
		 * @param s event buffer size
		 */
		private void updateProgBar(int s) {
			progBar.setValue(s);

                        progBarLabel.setText(new Integer(s).toString());
                }


		/** select a state from the elements vector.
		 *
		 * @param index defines which CubeStateDescriptor is select (by its position in the elements vector)
		 */
		private void selectState(int index) {
			// Jumps without animation by handing the stored graphics descriptor to the engine;
			// used by clicks, drags, first, last and seekToEnd. It does not move cursorPos or
			// repaint; callers do both.
			CubeStateDescriptor desc = elements.get(index);
			updateCursorLabel(desc.event.toString());

			instance.graphicsEngine.setGraphicsDescriptor(desc.graphicsDesc);
		}
	
                public void displayPrefChanged() {
                }


		/** preferences have changed
		 */
                public void consolePrefChanged() {
			// Needs at least one element, because it reads the entry at cursorPos.
			graph.repaint();
			updateCursorLabel(elements.get(cursorPos).event.toString());
                }


		/** configure the next action
		 */
                private class NextAction extends AbstractAction implements Notifiable {
			public NextAction() {
				super(null, Images.getImageIcon("next"));
			}

			/** step forward to the next element stored in history buffer & read from queue once the history buffer runs out.
			 *
			 * @see graphicEngineReadyNotification
			 */
			public void actionPerformed(ActionEvent ev) {
                                if (instance.getState() == CubeInstance.PROCESSING) return;

				// Inside the history, the next stored event is turned with this action as the
				// callback, and the cursor and label advance at once rather than after the turn
				// ends. Example: with 5 entries and the cursor at 2, entry 3's event is turned and
				// the cursor becomes 3.
				if (cursorPos < elements.size() - 1) {
					CubeStateDescriptor desc = elements.get(cursorPos + 1);
					instance.graphicsEngine.turn(desc.event, this);

					++cursorPos;

					graph.repaint();
                                        graph.revalidate();

					updateCursorLabel(desc.event.toString());

				} else {
					// At the last entry the next event is requested from the instance and
					// instance.stop() follows at once, unlike PlayFwdAction, which dispatches
					// without stopping.
					instance.dispatchNextEvent();
					instance.stop();
				}
			}

			/** switch off loop flag
			 *
			 * @see CubeInstance.dispatchNextEvent
			 */
                            public void graphicsEngineReadyNotification() {
				// Called by the engine once a turn finishes; this action only clears the break
				// flag.
				stop = false;
                            }
                }


		private class PrevAction extends AbstractAction implements Notifiable {
			public PrevAction() {
                                                                super(null, Images.getImageIcon("prev"));
                                                        }

							public void actionPerformed(ActionEvent ev) {

                                                                if (instance.getState() == CubeInstance.PROCESSING) return;

								// Undoing entry cursorPos means turning its event inverted, since
								// that event led from the previous state to the current one. The
								// cursor is decremented only in the callback after the turn
								// completes. Nothing happens at entry 0, the seed.
								if (cursorPos > 0) {
									CubeStateDescriptor desc = elements.get(cursorPos);
									instance.graphicsEngine.turn(desc.event.invert(), this);
								}
                                                        }

                            /**
                             * Runs after the inverted turn: moves the cursor back one, repaints,
                             * and relabels from the entry now under the cursor.
                             */
                            public void graphicsEngineReadyNotification() {
								stop = false;
 
                                                          --cursorPos;

                                                        graph.repaint();
                                                        graph.revalidate();

							updateCursorLabel(
								    elements.get(cursorPos).event.toString());
                            }

		}

		/**
		 * Plays forward by chaining: actionPerformed calls the callback directly, and each
		 * callback turns the next entry with itself as Notifiable, so the engine's completion
		 * triggers the following step. The loop ends when the stop flag is found set, which also
		 * clears it; once the last entry is reached it calls dispatchNextEvent instead of turning.
		 */
		private class PlayFwdAction extends AbstractAction implements Notifiable {
			public PlayFwdAction() {
                                                                super(null, Images.getImageIcon("play_fwd"));
                                                        }

							public void actionPerformed(ActionEvent ev) {
                                                                if (instance.getState() == CubeInstance.PROCESSING) return;

								graphicsEngineReadyNotification();
                                                        }

                            public void graphicsEngineReadyNotification() {
								// The flag is checked before the next turn starts, so a stop
								// request lets only the turn already under way finish.
								if (stop == true) { stop = false; return; }

								if (cursorPos < elements.size() - 1) {
									CubeStateDescriptor desc = elements.get(cursorPos + 1);
									instance.graphicsEngine.turn(desc.event, this);

                                                                        ++cursorPos;

                                                                        graph.repaint();
                                                                        graph.revalidate();

									updateCursorLabel(desc.event.toString());

								} else {
									instance.dispatchNextEvent();
								}
                            }

		}
		/**
		 * Plays backward the same way, except that the first inverted turn starts in
		 * actionPerformed and the cursor moves only in the callback after each turn has finished.
		 */
		private class PlayBwdAction extends AbstractAction implements Notifiable {
			public PlayBwdAction() {
                                                                super(null, Images.getImageIcon("play_bwd"));
                                                        }

							public void actionPerformed(ActionEvent ev) {
                                                                if (instance.getState() == CubeInstance.PROCESSING) return;

								if (cursorPos > 0) {
									CubeStateDescriptor desc = elements.get(cursorPos);
									instance.graphicsEngine.turn(desc.event.invert(), this);
								}
                                                        }

                            public void graphicsEngineReadyNotification() {
								  // The completed step is counted and shown before the stop flag
								  // is checked, because its inverted turn has already been
								  // applied.
								  --cursorPos;
 
                                                                        graph.repaint();
                                                                        graph.revalidate();

                                                                        updateCursorLabel(
                                                                                    elements.get(cursorPos).event.toString());

								if (stop == true) { stop = false; return; }

								// Continues until entry 0; the seed entry is never inverted.
								if (cursorPos > 0) {
									CubeStateDescriptor desc = elements.get(cursorPos);
									instance.graphicsEngine.turn(desc.event.invert(), this);
								}
                            }

		}

		/**
		 * Chart geometry in pixels: HEAD is the top margin holding event labels, FOOT the bottom
		 * margin holding index labels, DATAW the bar width changed by zoom, and GAP the space
		 * between bars. Entry i starts at x = i * (DATAW + GAP).
		 */
		private int HEAD = 20;
		private int FOOT = 20;
		private int DATAW = 8;
		private int GAP = 3;
		private static final Color  gridColor = new Color((float)0.8, (float)0.8, (float)0.8);

		/**
		 * A fixed 20-pixel-wide scale beside the graph, labelling the values MAX down to 0 at the
		 * same heights Graph uses, so both depend on HEAD, FOOT and MAX.
		 */
		private class RowHeader extends JComponent {
		        public RowHeader() {
                                setOpaque(true);
                        }

                	public Dimension getPreferredSize() {
                        	return new Dimension(20, History.this.HEAD + History.this.FOOT);
                        }

                	public void paintComponent(Graphics g) {
                        	Graphics2D g2 = (Graphics2D)g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

				g2.setPaint(Color.WHITE);
        	        	g2.fillRect(0, 0, getSize().width, getSize().height);

				g2.setPaint(gridColor);
				g2.drawLine(getSize().width - 5, 0, getSize().width - 5, getSize().height);

				g2.setPaint(Color.BLACK);

				// Label i shows MAX - i at y = HEAD + plotHeight / MAX * i, plus 4 to move the
				// text baseline onto the line. Example: height 300 gives plotHeight 260, so label
				// 3 (i = 3) sits at 20 + 130 + 4 = 154.
				for (int i = 0; i <= (int)MAX; i++) {
					g2.drawString((new Integer((int)MAX - i)).toString(), 3,
							History.this.HEAD + (int)((float)(getSize().height - History.this.HEAD -
										       History.this.FOOT) / MAX * (float)i) + 4);
				}

				if (drawGrid) { 
					g2.setPaint(gridColor);

					// Short ticks from the separator line to the right edge, at the same y values
					// as the labels, so they line up with Graph's grid lines.
					for (int i = 0; i <= (int)MAX; i++) {
						g2.drawLine(getSize().width - 5, 
							History.this.HEAD + (int)((float)(getSize().height - History.this.HEAD -
											  History.this.FOOT) / MAX * (float)i), 
						    getSize().width,
							History.this.HEAD + (int)((float)(getSize().height - History.this.HEAD -
											  History.this.FOOT) / MAX * (float)i));
					}
				}
			}
		}

                /**
                 * Paints one rounded bar per entry, with event labels above and index labels
                 * below, and turns mouse presses and drags into cursor moves. It reads History's
                 * elements, cursorPos, drawGrid and geometry directly on every paint.
                 */
                private class Graph extends JComponent implements MouseListener, MouseMotionListener {
                        public Graph() {
                                addMouseListener(this);
                                addMouseMotionListener(this);

                                setOpaque(true);

				ToolTipManager.sharedInstance().registerComponent(this);
                        }

			public Dimension getPreferredSize() {
				// One extra slot beyond the entries leaves room on the right. The height is only
				// the two margins; bar heights come from the actual size at paint time.
				return new Dimension( (History.this.DATAW + History.this.GAP) * ( History.this.elements.size() + 1 ),
						  History.this.HEAD + History.this.FOOT);
                        }

			public String getToolTipText(MouseEvent ev) {
				// Integer division maps x to an entry: with width 8 and gap 3, x = 35 gives 35 /
				// 11 = 3. Index 0, the seed entry, gets no tip, nor do positions past the last
				// entry.
				int index =  ev.getX() / (History.this.DATAW + History.this.GAP);
				return index > 0 && index < History.this.elements.size() ?
					index + "  " + History.this.elements.get(index).event : null; 

			}

			/**
			 * Gradient end colours for each event type, top colour first; the darker colour is
			 * reached at the bottom of the component.
			 */
			private final Color paintHand1    = new Color((float)0.25, (float)1.0,  (float)0.25);
			private final Color paintHand2    = new Color((float)0.10, (float)0.25, (float)0.10);
			private final Color paintScramble1 = new Color((float)1.0,  (float)0.25, (float)0.25);
			private final Color paintScramble2 = new Color((float)0.25, (float)0.10, (float)0.10);
			private final Color paintSolve1    = new Color((float)0.25, (float)0.25, (float)1.0);
			private final Color paintSolve2    = new Color((float)0.10, (float)0.10, (float)0.25);
			private final Color paintConsole1  = new Color((float)1.0,  (float)0.50, (float)0);
			private final Color paintConsole2  = new Color((float)0.50, (float)0.25, (float)0);
			private final Color paintDefault1  = new Color((float)1.0,  (float)1.0,  (float)1.0);
			private final Color paintDefault2  = new Color((float)0.50, (float)0.50, (float)0.50);
			/**
			 * Half-transparent so the bars under the cursor stay visible.
			 */
			private final Color cursorColor    = new Color((float)0.70, (float)0.70, (float)0.70, (float)0.5);
			private final Font  font           = new Font ("Sans", Font.PLAIN, 9);


                        public void paintComponent(Graphics g) {
                                Graphics2D g2 = (Graphics2D)g;

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

				// Shifts drawing 2 pixels right so the left edge clips nothing. With cursorPos 0
				// and GAP 3, the cursor outline's x = 0 - 1 - 1 = -2, which lands on 0 after the
				// shift.
				g2.translate(2, 0);

				// Only the clip area is cleared, and the later loops skip entries outside it.
				Rectangle view = g2.getClipBounds();
				g2.setPaint(Color.WHITE);
				g2.fill(view);

				if (drawGrid) {
					g2.setPaint(gridColor);  
					for (int i = 0; i <= (int)MAX; i++) {
						g2.drawLine(view.x, History.this.HEAD + 
							(int)((float)(getSize().height - History.this.HEAD - History.this.FOOT) / MAX * (float)i), 
					         view.x + view.width, History.this.HEAD + 
						 (int)((float)(getSize().height - History.this.HEAD - History.this.FOOT) / MAX * (float)i));
					}
				}

                                for (int i = 0; i < elements.size(); i++) {

					// Skips bars whose span from i * step to i * step + DATAW misses the clip, so
					// painting stays cheap with long histories.
					if (i * (History.this.DATAW + History.this.GAP) <= view.x + view.width &&
                                            i * (History.this.DATAW + History.this.GAP) + History.this.DATAW >= view.x) {
						// bar colour depends on the event type
						switch (elements.get(i).event.type) {
							case CubeEvent.HAND:
									g2.setPaint(new GradientPaint((float)0, (float)0, paintHand1, 
																  (float)0, (float)getSize().height, paintHand2));
								break;
							case CubeEvent.SCRAMBLE:
									g2.setPaint(new GradientPaint((float)0, (float)0, paintScramble1, 
												      (float)0, (float)getSize().height, paintScramble2));
								break;
							case CubeEvent.SOLVE:
									g2.setPaint(new GradientPaint((float)0, (float)0, paintSolve1, 
												      (float)0, (float)getSize().height, paintSolve2));
                                                                break;
                                                	case CubeEvent.CONSOLE:
									g2.setPaint(new GradientPaint((float)0, (float)0, paintConsole1, 
								                                      (float)0, (float)getSize().height, paintConsole2));
                                                                break;
							default:
									g2.setPaint(new GradientPaint((float)0, (float)0, paintDefault1, 
									                              (float)0, (float)getSize().height, paintDefault2));
						}

						// A bar is plotHeight * value / MAX tall and anchored to the bottom of the
						// plot area, plus one pixel so a zero value still shows. Example: height
						// 300, margins 20 and value 3 give top y = 20 + 260 * 0.5 = 150 and height
						// 131; the seed's value 1 gives top 236 and height 44.
						g2.fillRoundRect(i * (History.this.DATAW + History.this.GAP), History.this.HEAD + 
							 (int)((float)(getSize().height - History.this.HEAD - History.this.FOOT) * 
							 	(1.0 - (elements.get(i).graphDataDesc.value / MAX))),
							 History.this.DATAW, (int)((float)(getSize().height - History.this.HEAD - History.this.FOOT) *
							 (elements.get(i).graphDataDesc.value / MAX)) + 1, 5, 5);
					}
                                }

				g2.setPaint(cursorColor);
				// The cursor band starts GAP / 2 left of the bar (1 pixel with GAP 3, by integer
				// division) and is one step minus a pixel wide, covering the bar and most of the
				// gaps beside it; its height stops at the index labels.
				g2.fillRect(cursorPos * (History.this.DATAW + History.this.GAP) -  History.this.GAP / 2, 1, 
					    History.this.DATAW + History.this.GAP - 1, getSize().height - History.this.FOOT);

				g2.setPaint(gridColor);
				g2.drawRoundRect(cursorPos * (History.this.DATAW + History.this.GAP) - 1 -  History.this.GAP / 2, 
						 1, History.this.DATAW + History.this.GAP, getSize().height - History.this.FOOT, 5, 5);

				for (int i = 0; i < elements.size(); i++) {
					 
                                        if (i * (History.this.DATAW + History.this.GAP) <= view.x + view.width &&
                                            i * (History.this.DATAW + History.this.GAP) + History.this.DATAW >= view.x) {

						// Event labels sit 5 pixels above the plot in the HEAD margin, centred on
						// their bar; the label at the cursor is blue.
						if (i == cursorPos)
                                                        g2.setPaint(Color.BLUE);
                                                else
                                                        g2.setPaint(Color.BLACK);

                                                // TextLayout rejects an empty string with
                                                // IllegalArgumentException, so an event whose text
                                                // is empty simply gets no label.
                                                try {
							TextLayout  txt = 
								new TextLayout(elements.get(i).event.toString(), font,
                                                                		       	g2.getFontRenderContext());
							
                                                        txt.draw(g2, (float)(i * (History.this.DATAW + History.this.GAP) + 
                                                                	    	     History.this.DATAW / 2 - txt.getBounds().getWidth() / 2 - 1),
                                                                 	      (float)History.this.HEAD - 5);
                                                } catch (java.lang.IllegalArgumentException e) {}
                                        }
				}

                                // Index labels are thinned so they do not overlap: after each
                                // label k entries are skipped, where k = labelWidth / step + 1 by
                                // integer division and labelWidth is 2 plus the width of the text
                                // of i + k under the previous k. Example at step 11: a 17-pixel
                                // label gives k = 2, so every other index is labelled, while an
                                // 8-pixel one gives k = 1.
                                for (int i = 0, k = 1; i < elements.size(); i += k) {
					double  labelWidth = 2 + new TextLayout(new Integer(i + k).toString(), 
									   font, g2.getFontRenderContext()).getBounds().getWidth();
                                        k = (int)(labelWidth / (History.this.DATAW + History.this.GAP)) + 1;

					// The visibility test uses the label's own width centred on its bar, so a
					// label that reaches into the clip is drawn even when its bar does not.
					if (i * (History.this.DATAW + History.this.GAP) + History.this.DATAW / 2 - labelWidth / 2 <= view.x + view.width &&
                                            i * (History.this.DATAW + History.this.GAP) + History.this.DATAW / 2 + labelWidth / 2 >= view.x) {

						if (i == cursorPos)
							g2.setPaint(Color.BLUE);
						else
							g2.setPaint(Color.BLACK);

						try {
							TextLayout  txt = 
								new TextLayout((new Integer(i)).toString(), font,
                                                                		       	g2.getFontRenderContext());
							
							// Drawn 5 pixels above the bottom edge, inside the FOOT margin.
							txt.draw(g2, (float)(i * (History.this.DATAW + History.this.GAP) + 
								   	     History.this.DATAW / 2 - txt.getBounds().getWidth() / 2 - 1),
										      (float)(getSize().height - 5));
						} catch (java.lang.IllegalArgumentException e) {}
					}
                                }
                        }


			/** select a data point in the graph with a click and make it the current cursor position
			 *
			 */
			public void mousePressed(MouseEvent ev) {
				// Disabled during processing so the cursor cannot change mid-turn. A press maps x
				// to an entry by the same integer division as the tool tip and jumps there with
				// selectState; presses right of the last entry are ignored.
				if (instance.getState() == CubeInstance.PROCESSING) return;

                                int index = ev.getX() / (History.this.DATAW + History.this.GAP);

                                if (index >= 0 && index < elements.size()) {
                                        cursorPos = index;
                                        selectState(cursorPos);
                                        repaint();
                                }

			}
                        public void mouseReleased(MouseEvent ev) { }
			public void mouseClicked(MouseEvent evt) { }
			public void mouseEntered(MouseEvent evt) { }
			public void mouseExited(MouseEvent evt) { }

			public void mouseDragged(MouseEvent ev) {
				if (instance.getState() == CubeInstance.PROCESSING) return;

				int index =  ev.getX() / (History.this.DATAW + History.this.GAP);

				// When the pointer is dragged past either edge of the visible strip, the view
				// scrolls by one unit, which is one bar step, for each drag event.
				if (ev.getX() < scrollBarModel.getValue()) {
					JScrollBar    currentScrollBar = scrollPane.getHorizontalScrollBar();
					currentScrollBar.setValue(currentScrollBar.getValue() - 
								  currentScrollBar.getUnitIncrement(1));
				} else if (ev.getX() >= scrollBarModel.getValue() + scrollBarModel.getExtent()) {
					JScrollBar    currentScrollBar = scrollPane.getHorizontalScrollBar();
					currentScrollBar.setValue(currentScrollBar.getValue() + 
								  currentScrollBar.getUnitIncrement(1));
				}

				// The cursor follows the pointer only while it is over an existing entry; past the
				// end it stays on the last entry it reached.
				if (index >= 0 && index < elements.size()) {
					cursorPos = ev.getX() / (History.this.DATAW + History.this.GAP);
                                        selectState(cursorPos);
                                        repaint();
                                }

			}

			public void mouseMoved(MouseEvent evt) { }
		}

                /** store history to file using a XMLEncoder.
                 * 
                 * this doesn't store graphics descriptors, but the events instead.
                 *
                 */
                public void save(XMLEncoder enc) {
				// Only events are stored, each written with CubeEvent's own persistence delegate.
				// The file holds a count followed by that many events; the seed entry 0 is left
				// out, so the count is size - 1 and writing starts at index 1. Example: 4 entries
				// give a count of 3 and events 1 to 3.
				enc.setPersistenceDelegate(CubeEvent.class, CubeEvent.getPersistenceDelegate());

				enc.writeObject(new Integer(elements.size() - 1));
				for (int i = 1; i < elements.size(); i++) {
					enc.writeObject(elements.get(i).event);
				}
                }

		/** read history from a XMLDecoder.
		 */
                public void load(XMLDecoder dec) {
			// Reads the count written by save and then exactly that many events. Each event is
			// flagged addToHistory and passed to the instance's storeEvent rather than put into
			// elements here, and flushEventQueue runs once after all of them. The instance must be
			// set before loading.
			int   size = ((Integer)dec.readObject()).intValue();
			for (int i = 0; i < size; i++) {
				CubeEvent event = (CubeEvent)dec.readObject();
				event.addToHistory = true;
				instance.storeEvent(event);
			}

			instance.flushEventQueue();
                }
}
