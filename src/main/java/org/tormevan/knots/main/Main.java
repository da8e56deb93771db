/*
 * Builds and runs the main Swing window of a knot diagram editor: a desktop pane that holds one
 * internal frame per diagram, a toolbar and menus for drawing modes, and File, Math, Settings,
 * Window and Help menus. Actions are first created into lists, then the menus and toolbar are
 * built from those lists, and each button is registered back on its action so toolbar toggles and
 * menu checkboxes stay in step. myCurrentDiagramFrame is the shared state every action reads; it
 * is set when a frame is created or activated and cleared when the last frame closes. Frame-close
 * and window-close prompts decide the outcome by changing the default close operation inside the
 * listener, before Swing applies it.
 */
package org.tormevan.knots.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.impl.KnotDiagram;
import org.tormevan.knots.io.impl.BasicDiagramReader;
import org.tormevan.knots.io.impl.BasicDiagramWriter;
import org.tormevan.knots.io.impl.BasicFileFilter;
import org.tormevan.knots.painters.IPainter;
import org.tormevan.knots.painters.impl.ActionEnum;
import org.tormevan.knots.painters.impl.PaintDiagramClient;
import org.xml.sax.SAXException;

/**
 * Owns the top-level frame and rebuilds menu and button state whenever the set of diagram frames
 * or the active frame changes.
 */
public class Main {
	/**
	 * Static and shared by every Main instance; the close listener decrements it, and reaching
	 * zero is what disables the editing actions.
	 */
	static int openFrameCount = 0; // Количество открытых окон
	/**
	 * Gap in pixels kept between the main window and each screen edge.
	 */
	int myInset = 50;
	private Dimension myScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private JFrame myFrame;
	private JToolBar myPanel;
	private JMenuBar myMenuBar;
	private JMenu myWindowMenu;
	private JMenu mySettingsMenu;
	/**
	 * Groups the Window menu checkboxes so that only one of them is checked at a time.
	 */
	private ButtonGroup myWindowGroup = new ButtonGroup();
	/**
	 * The order of this list must match the order of the Window menu items, because frames and
	 * menu items are looked up by the same index.
	 */
	ArrayList<InternalDiagramFrame> myInternalFrames = new ArrayList<InternalDiagramFrame>();
	/**
	 * Null while no diagram frame is open; most actions dereference it without checking, so they
	 * must be disabled in that state.
	 */
	InternalDiagramFrame myCurrentDiagramFrame;

	private List<ButtonAction> myDiagramActions = new ArrayList<ButtonAction>();
	private List<Action> myFileActions = new ArrayList<Action>();
	private List<Action> myMathActions = new ArrayList<Action>();
	private List<SimpleButtonAction> mySettingsActions = new ArrayList<SimpleButtonAction>();
	/**
	 * Indexed in parallel with myDiagramActions: the toolbar takes the icon at the same position
	 * as each non-null action.
	 */
	private String[] myIcons = new String[6];

	/**
	 * Starts at 0 by default, so the first new document is titled Untitled0.knd.
	 */
	protected int myUntitledCount;
	// Рабочий стол окна
	private JDesktopPane myDesktop;

	/**
	 * Класс для кнопок меню и тулбаров, связанных с действиями по рисованию на
	 * диаграмме
	 * 
	 */
	private class ButtonAction extends AbstractAction {
		/**
		 * Holds every button bound to this action, normally one toolbar toggle and one menu
		 * checkbox, so selecting the action checks both.
		 */
		private LinkedList<AbstractButton> myButtons;
		private ActionEnum myActionCode;

		/**
		 * @param name
		 *            имя действия
		 * @param actionCode
		 *            код действия, на которое настроена кнопка
		 */
		public ButtonAction(String name, ActionEnum actionCode) {
			super(name);
			// модель кнопок, связанных с данным действием
			myButtons = new LinkedList<AbstractButton>();
			myActionCode = actionCode;
		}

		/**
		 * добавление кнопки к модели
		 * 
		 * @param ab
		 *            кнопка, которую нужно связать с действием
		 */
		public void addButton(AbstractButton ab) {
			myButtons.add(ab);
		}

		/*
		 * при смене действия все кнопки, связанные с данным, переводятся в
		 * нажатое состояние
		 */
		public void actionPerformed(ActionEvent e) {
			// Selecting each bound button inside its ButtonGroup deselects the other modes in both
			// the toolbar and the Diagram menu.
			for (AbstractButton ab : myButtons) {
				ab.setSelected(true);
			}
			// The listeners are reloaded after the painter's mode changes, so that mouse handling
			// follows the new mode; this needs an open frame.
			myCurrentDiagramFrame.myPainter.setCurrentAction(myActionCode);
			myCurrentDiagramFrame.reloadAllListeners();
		}
	}

	// Класс для кнопок меню и тулбаров, имеющих несколько состояний
	// и связанных с управлением режимами отображения
	private class SimpleButtonAction extends AbstractAction {
		// управляемые данным действием кнопки
		private LinkedList<AbstractButton> myButtons;

		/**
		 * @param name
		 *            имя действия
		 */
		public SimpleButtonAction(String name) {
			super(name);
			myButtons = new LinkedList<AbstractButton>();
		}

		/**
		 * добавление кнопки к модели
		 * 
		 * @param ab
		 *            кнопка, которую нужно связать с действием
		 */
		public void addButton(AbstractButton ab) {
			myButtons.add(ab);
		}

		/*
		 * метод по умолчанию, переопределяется в анонимных подклассах
		 */
		public void actionPerformed(ActionEvent e) {
		}

		/**
		 * @return возможность выполнения данного действия в текущем состоянии
		 */
		public boolean isActionPossible() {
			// Default is always possible; subclasses narrow this, and restoreSettingsMenu uses it
			// to enable or disable the action.
			return true;
		}

		/**
		 * @return состояние кнопок, связанных с данным действием
		 */
		public boolean isSet() {
			// Default is unchecked; updateSettingsActions copies this value onto every bound
			// button.
			return false;
		}

	}

	// создание действий, связанных со смежными кнопками
	// и категории соответствующих им меню
	private void createDiagramActions() {
		// Each drawing mode gets a Ctrl accelerator, and its list position fixes its toolbar icon,
		// its menu order, and which mode is selected by default (the first).
		ButtonAction action = new ButtonAction("Add Point", ActionEnum.ADD_POINT);
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('P', InputEvent.CTRL_MASK));
		myDiagramActions.add(action);
		action = new ButtonAction("Add Line", ActionEnum.ADD_LINE);
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('L', InputEvent.CTRL_MASK));
		myDiagramActions.add(action);
		action = new ButtonAction("Move", ActionEnum.MOVE);
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('M', InputEvent.CTRL_MASK));
		myDiagramActions.add(action);
		action = new ButtonAction("Delete", ActionEnum.DELETE);
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('X', InputEvent.CTRL_MASK));
		myDiagramActions.add(action);
		action = new ButtonAction("Swap", ActionEnum.SWAP);
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('I', InputEvent.CTRL_MASK));
		myDiagramActions.add(action);
		action = new ButtonAction("Direction", ActionEnum.SHANGE_DIRECTION);
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('D', InputEvent.CTRL_MASK));
		myDiagramActions.add(action);

	}

	/**
	 * Holds toggles for display modes; their checked and enabled state is derived from the current
	 * frame rather than stored here.
	 */
	private void createSettingsActions() {
		// Show directions
		mySettingsActions.add(new SimpleButtonAction("Show directions") {

			@Override
			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
				// After the painter's direction display changes, the available drawing actions are
				// re-checked and the frame is repainted.
				myCurrentDiagramFrame.myPainter.viewDirections();
				updateDiagramActions();
				myCurrentDiagramFrame.repaint();
			}

			@Override
			public boolean isActionPossible() {
				if (myCurrentDiagramFrame != null) {
					// Showing directions needs at least one line; with an empty diagram or no
					// frame the item is disabled.
					if (myCurrentDiagramFrame.myPainter.getKnotDiagram().getLines().size() > 0) {
						return true;
					} else {
						return false;
					}
				}
				return false;

			}

			@Override
			public boolean isSet() {
				if (myCurrentDiagramFrame != null) {
					// The checkbox mirrors the painter's state, so switching frames shows each
					// diagram's own setting.
					return myCurrentDiagramFrame.myPainter.hasDirections();
				} else {
					return false;
				}

			}

		});
	}

	private void createMathActions() {
		// Enabled only while the current diagram is complete; updateDiagramActions sets this.
		myMathActions.add(new AbstractAction("Count Jones Polynom") {

			public void actionPerformed(ActionEvent e) {
				myCurrentDiagramFrame.viewJonesPolynom();
			}

		});

		// Relies on the Jones action being the first entry in myMathActions.
		myMathActions.get(0).putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('J', InputEvent.CTRL_MASK));

	}

	private void createFileActions() {
		Action action = new AbstractAction("New") {
			public void actionPerformed(ActionEvent e) {
				newDoc();
			}
		};
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('N', InputEvent.CTRL_MASK));
		myFileActions.add(action);
		action = new AbstractAction("Open") {
			// Each Open remembers the last folder a file was loaded from, starting at the working
			// directory, and keeps the old folder when openDoc returns null.
			private String myCurrentFolder = System.getProperty("user.dir");

			public void actionPerformed(ActionEvent e) {
				String newFolder = openDoc(myCurrentFolder);
				if (newFolder != null) {
					myCurrentFolder = newFolder;
				}
			}
		};
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('O', InputEvent.CTRL_MASK));
		myFileActions.add(action);
		action = new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) {
				saveDoc(myCurrentDiagramFrame);
			}
		};
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK));
		myFileActions.add(action);
		action = new AbstractAction("SaveAs") {
			public void actionPerformed(ActionEvent e) {
				saveAsDoc(myCurrentDiagramFrame);
			}
		};
		myFileActions.add(action);
		// A null entry is rendered as a separator in the File menu.
		myFileActions.add(null);
		action = new AbstractAction("Exit") {
			public void actionPerformed(ActionEvent e) {
				boolean cancelled = false;

				// Asks about each changed frame in order; Cancel stops at once, and a failed save
				// also counts as cancelled but the loop goes on to the next frame.
				for (InternalDiagramFrame iframe : myInternalFrames) {
					if (iframe.hasChanges()) {
						int answer = JOptionPane.showConfirmDialog(iframe, "Save " + iframe.getTitle()
										+ " before closing?", "", JOptionPane.YES_NO_CANCEL_OPTION);
						if (answer == JOptionPane.YES_OPTION) {
							if (saveDoc(iframe)) {
								iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
							} else {
								cancelled = true;
								iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
							}
						} else if (answer == JOptionPane.NO_OPTION) {
							iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
						} else {
							cancelled = true;
							iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
							break;
						}
					}
				}
				// The main frame is disposed only if every prompt ended in Yes with a successful
				// save, or No.
				if (!cancelled) {
					myFrame.dispose();
				}

			}
		};
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('Q', InputEvent.CTRL_MASK));
		myFileActions.add(action);
	}

	// сохранение документа
	private boolean saveDoc(InternalDiagramFrame frame) {
		if (frame.myFileName != "") {

			// Writes the diagram and the frame's current size to the stored path; on success the
			// frame is marked saved and true is returned, while any of the three write errors
			// shows a dialog and returns false.
			BasicDiagramWriter dw = new BasicDiagramWriter(frame.myFileName);

			try {
				dw.write(frame.getKnotDiagram(), frame.getSize());
				frame.setSaved(true);
				return true;
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + frame.myFileName + " is bad.",
						"Error writing", JOptionPane.ERROR_MESSAGE);
			} catch (ParserConfigurationException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + frame.myFileName + " is bad.",
						"Error writing", JOptionPane.ERROR_MESSAGE);
			} catch (TransformerException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + frame.myFileName + " is bad.",
						"Error writing", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		} else
			return saveAsDoc(frame);
	}

	// Сохранение под новым названием
	private boolean saveAsDoc(InternalDiagramFrame frame) {
		// The chooser opens in the working directory, with the frame's current name preselected
		// and only the diagram filter offered.
		JFileChooser chooser = new JFileChooser();
		BasicFileFilter filter = new BasicFileFilter();
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(new File(frame.myFileName));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		int returnVal = chooser.showSaveDialog(myFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String str = chooser.getSelectedFile().getPath();
			String name = chooser.getSelectedFile().getName();

			// A path the filter rejects gets the reader's extension appended, for example a file
			// typed as knot1 would be saved as knot1 with a dot and that extension added.
			if (!filter.accept(str)) {
				str = str + '.' + BasicDiagramReader.getFilter();
				name = name + '.' + BasicDiagramReader.getFilter();
			}

			// The new path and title are kept before the write is tried, so they stay on the frame
			// even if writing fails.
			BasicDiagramWriter dw = new BasicDiagramWriter(str);
			frame.myFileName = str;
			frame.setTitle(name);
			// The Window menu item at the frame's list index is retitled, and its FocusAction is
			// renumbered to the 1-based position, which maps back to the same index.
			int i = myInternalFrames.indexOf(frame);
			JCheckBoxMenuItem jcb = (JCheckBoxMenuItem) myWindowMenu.getItem(i);
			FocusAction action = (FocusAction) jcb.getAction();
			jcb.setText(myInternalFrames.get(i).getTitle());
			action.setNumber(i + 1);
			try {
				dw.write(frame.getKnotDiagram(), frame.getSize());
				frame.setSaved(true);
				return true;
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + str + " is bad.", "Error writing",
						JOptionPane.ERROR_MESSAGE);
			} catch (ParserConfigurationException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + str + " is bad.", "Error writing",
						JOptionPane.ERROR_MESSAGE);
			} catch (TransformerException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + str + " is bad.", "Error writing",
						JOptionPane.ERROR_MESSAGE);
			}
			return false;
		} else {
			return false;
		}
	}

	// Открытие документа по указанному адресу
	private String openDoc(String currentFolder) {
		JFileChooser chooser = new JFileChooser();
		FileFilter filter = new BasicFileFilter();
		chooser.setFileFilter(filter);
		chooser.setCurrentDirectory(new File(currentFolder));
		// Reset so the method returns null unless a file is opened successfully; the caller then
		// keeps its previous folder.
		currentFolder = null;
		chooser.setAcceptAllFileFilterUsed(false);
		int returnVal = chooser.showOpenDialog(myFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				BasicDiagramReader dr = new BasicDiagramReader(chooser.getSelectedFile().getPath());
				// The file is read before any frame is created, so a read failure leaves the
				// desktop unchanged.
				IKnotDiagram diagram = dr.read();
				// The dimension stored in the file is passed both to the painter and to the frame.
				InternalDiagramFrame iframe = createDiagramFrame(new PaintDiagramClient(diagram, dr.getDimension()),
						chooser.getSelectedFile().getName(), dr.getDimension());
				currentFolder = chooser.getCurrentDirectory().getPath();
				iframe.myFileName = chooser.getSelectedFile().getPath();
				iframe.toFront();
			} catch (SAXException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + chooser.getSelectedFile().getPath() + " is bad.",
						"Error", JOptionPane.ERROR_MESSAGE);
			} catch (ParserConfigurationException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + chooser.getSelectedFile().getPath() + " is bad.",
						"Error", JOptionPane.ERROR_MESSAGE);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(myFrame, "File " + chooser.getSelectedFile().getPath() + " is bad.",
						"Error", JOptionPane.ERROR_MESSAGE);
			} catch (RuntimeException re) {
				JOptionPane.showMessageDialog(myFrame, "File " + chooser.getSelectedFile().getPath() + " is bad.",
						"Error", JOptionPane.ERROR_MESSAGE);
			}

		}
		return currentFolder;
	}

	// Создание нового документа с именем UntitledN
	private void newDoc() {
		// New documents have no file name yet, so their first Save goes through the Save As
		// dialog, and a null dimension is passed because none is known.
		IKnotDiagram knotDiagram = new KnotDiagram();
		createDiagramFrame(new PaintDiagramClient(knotDiagram, null), "Untitled" + myUntitledCount + ".knd", null);
		myUntitledCount++;
	}

	// создание панели с пиктограммами для кнопок
	private void createToolBar() {
		myPanel = new JToolBar(JToolBar.HORIZONTAL);
		// Counts only real actions, so it picks the matching icon from myIcons and marks the first
		// action as selected.
		int index = 0;
		ButtonGroup buttonGroup = new ButtonGroup();
		for (ButtonAction action : myDiagramActions) {
			if (action != null) {
				JToggleButton button = new JToggleButton(action);

				URL iconUrl = Main.class.getResource(myIcons[index]);
				button.setIcon(new ImageIcon(iconUrl));
				button.setText("");
				action.addButton(button);
				if (index == 0) {
					button.setSelected(true);// первое действие - по умолчанию
				}
				index++;
				buttonGroup.add(button);
				myPanel.add(button);
			} else {
				myPanel.add(new JSeparator());
				buttonGroup = new ButtonGroup();
			}
		}
		myPanel.setBounds(0, 0, 280, 50);
		GridBagLayout layout = new GridBagLayout();
		myPanel.setLayout(layout);
		myPanel.setFloatable(false);
		myDesktop.add(myPanel, BorderLayout.PAGE_START);
		// The palette layer is above the default layer used for diagram frames, so the toolbar
		// stays visible over them.
		myDesktop.setLayer(myPanel, JDesktopPane.PALETTE_LAYER);
	}

	// создание строки меню с командами управления основными функциями
	private void createMenuBar() {
		myMenuBar = new JMenuBar();
		JMenu menu = new JMenu("File");
		for (Action action : myFileActions) {
			if (action != null) {
				JMenuItem jrb = new JMenuItem(action);
				menu.add(jrb);
			} else {
				menu.add(new JSeparator());
			}
		}
		myMenuBar.add(menu);

		menu = new JMenu("Diagram");
		ButtonGroup buttonGroup = new ButtonGroup();
		int index = 0;
		// The Diagram items follow the same exclusive-group and first-selected rules as the
		// toolbar, and each checkbox is registered on its action.
		menu.add(new JSeparator());
		for (ButtonAction action : myDiagramActions) {
			if (action != null) {
				JCheckBoxMenuItem jrb = new JCheckBoxMenuItem(action);
				menu.add(jrb);
				action.addButton(jrb);
				buttonGroup.add(jrb);
				if (index == 0) {
					jrb.setSelected(true);
				}
				index++;
			} else {
				menu.add(new JSeparator());
				buttonGroup = new ButtonGroup();
			}
		}
		myMenuBar.add(menu);
		menu = new JMenu("Math");
		for (Action action : myMathActions) {
			if (action != null) {
				JMenuItem jrb = new JMenuItem(action);
				menu.add(jrb);
				index++;
			} else {
				menu.add(new JSeparator());
				buttonGroup = new ButtonGroup();
			}
		}
		myMenuBar.add(menu);
		mySettingsMenu = new JMenu("Settings");
		for (SimpleButtonAction action : mySettingsActions) {
			if (action != null) {
				// Settings items are checkboxes whose checked state is later set from isSet rather
				// than by grouping.
				JCheckBoxMenuItem jrb = new JCheckBoxMenuItem(action);
				action.addButton(jrb);
				mySettingsMenu.add(jrb);
				index++;
			} else {
				mySettingsMenu.add(new JSeparator());
			}
		}
		myMenuBar.add(mySettingsMenu);
		// Filled by createDiagramFrame and rebuilt by restoreWindowMenu; its item order tracks
		// myInternalFrames.
		myWindowMenu = new JMenu("Window");

		myMenuBar.add(myWindowMenu);
		menu = new JMenu("Help");
		Action action = new AbstractAction("About...") {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(myFrame, "The Knots\nversion 1.0\nwritten by Jane Doe\n2006",
						"About...", JOptionPane.INFORMATION_MESSAGE);
			}
		};
		JMenuItem jrb = new JMenuItem(action);
		menu.add(jrb);
		myMenuBar.add(menu);
	}

	// Вызов окна документа из меню по номеру открытого окна
	private class FocusAction extends AbstractAction {
		private int myNumber;

		public FocusAction(int number, String title) {
			super(title);
			// в массиве окон отсчет с нуля, в числовом обозначении - с единицы,
			// поэтому номер увеличиваем, а индекс берем меньше на единицу.
			myNumber = number - 1;
		}

		public void setNumber(int number) {
			// Called after Save As retitles a frame, so that the action keeps pointing at the
			// frame's list position.
			myNumber = number - 1;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// A vetoed selection is printed and leaves the active frame unchanged.
				myInternalFrames.get(myNumber).setSelected(true);
			} catch (PropertyVetoException e1) {

				e1.printStackTrace();
			}
		}
	}

	// Создание внутреннего окна, ассоциированного с панелью рисования
	protected InternalDiagramFrame createDiagramFrame(IPainter painter, String title, Dimension dimension) {
		// The new frame becomes current immediately, before it is selected, so the update calls
		// below already see it.
		InternalDiagramFrame iframe = new InternalDiagramFrame(this, painter, title, dimension);
		iframe.setVisible(true);
		myCurrentDiagramFrame = iframe;
		myCurrentDiagramFrame.myPainter = iframe.myPainter;
		myDesktop.add(iframe, JDesktopPane.DEFAULT_LAYER);
		iframe.reloadAllListeners();
		// openFrameCount is used as the 1-based number of the new frame, so FocusAction selects
		// index openFrameCount minus one; it must already include this frame here.
		JCheckBoxMenuItem jmi = new JCheckBoxMenuItem(new FocusAction(openFrameCount, iframe.getTitle()));
		myWindowGroup.add(jmi);
		myWindowMenu.add(jmi);
		jmi.setSelected(true);
		try {
			// The activation listener is added later, so this first selection is handled by the
			// explicit update calls at the end.
			iframe.setSelected(true);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		// Слушатель активации, деактивации и закрытия внутреннего окна
		InternalFrameListener closeAndAllOtherListener = new InternalFrameAdapter() {

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				InternalDiagramFrame iframe = (InternalDiagramFrame) e.getInternalFrame();
				// When the count reaches zero, the drawing and math actions are disabled and the
				// current frame is cleared; the settings items then report unchecked and disabled
				// because no frame exists.
				Main.openFrameCount--;
				if (Main.openFrameCount == 0) {
					disableAll(true);
					myCurrentDiagramFrame = null;
					updateSettingsActions();
					restoreSettingsMenu();
				}
				// The frame is removed from the list and the menu is rebuilt, so later frames
				// shift down one number, for example closing B from A, B, C leaves A as 1 and C as
				// 2.
				myInternalFrames.remove(myInternalFrames.indexOf(iframe));
				restoreWindowMenu();
			}

			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				InternalDiagramFrame iframe = (InternalDiagramFrame) e.getInternalFrame();
				// Swing applies the default close operation after this listener returns, so the
				// choice made here decides whether the frame closes: unchanged, answered No, or
				// saved successfully closes it; Cancel or a failed save keeps it open.
				iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
				if (iframe.hasChanges()) {
					int answer = JOptionPane.showConfirmDialog(iframe, "Save " + iframe.getTitle()
									+ " before closing?", "", JOptionPane.YES_NO_CANCEL_OPTION);
					if (answer == JOptionPane.YES_OPTION) {
						if (saveDoc(iframe)) {
							iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
						} else {
							iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
						}
					} else if (answer == JOptionPane.NO_OPTION) {
						iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
					} else {
						iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
					}
				}

			}

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				myCurrentDiagramFrame = (InternalDiagramFrame) e.getInternalFrame();
				// Checks the matching Window item by list index, then refreshes the settings
				// checkboxes, drawing mode buttons and settings enablement for the newly active
				// diagram.
				myWindowMenu.getItem(myInternalFrames.indexOf(e.getInternalFrame())).setSelected(true);
				updateSettingsActions();
				updateDiagramActions();
				restoreSettingsMenu();
			}

		};
		updateSettingsActions();
		iframe.addInternalFrameListener(closeAndAllOtherListener);
		updateDiagramActions();
		restoreSettingsMenu();
		return iframe;
	}

	// изменение меню окон при уборке активного окна
	private void restoreWindowMenu() {
		// The menu is rebuilt from myInternalFrames, so numbering always follows list order, and
		// only the currently selected frame's item is checked.
		myWindowMenu.removeAll();
		int index = 0;

		for (InternalDiagramFrame iframe : myInternalFrames) {
			FocusAction action = new FocusAction(index + 1, iframe.getTitle());
			JCheckBoxMenuItem jcb = new JCheckBoxMenuItem(action);
			myWindowMenu.add(jcb);
			myWindowGroup.add(jcb);
			if (iframe.isSelected()) {
				jcb.setSelected(true);
			}
			index++;
		}
	}

	// Включение/выключение команд после открытия/закрытия окна
	void restoreSettingsMenu() {
		// Enables each settings item by its own rule; with no frame open, Show directions is
		// disabled.
		for (SimpleButtonAction ba : mySettingsActions) {
			ba.setEnabled(ba.isActionPossible());
		}
	}

	// Уборка либо установка модельной кнопки
	void updateSettingsActions() {
		// Sets every bound button to the action's isSet value, so checkboxes follow the active
		// frame.
		for (SimpleButtonAction ba : mySettingsActions) {
			for (AbstractButton button : ba.myButtons)
				button.setSelected(ba.isSet());
		}
	}

	/**
	 * Отключение и включение кнопок рисования при открытии/закрытии внутреннего
	 * фрейма если disable=true, функции отключаются и соответственно кнопки, при
	 * disable=false - функции включаются и кнопки
	 * 
	 * @param disable
	 *            возможность управления в окне
	 */
	private void disableAll(boolean disable) {
		// Only the drawing and math actions are affected; settings actions are enabled separately
		// by restoreSettingsMenu.
		for (Action action : myDiagramActions)
			action.setEnabled(!disable);
		for (Action action : myMathActions)
			action.setEnabled(!disable);
	}

	// включение кнопок диаграммных действий в текущем фрейме
	public void updateDiagramActions() {
		// Requires a current frame. If the painter's mode is still allowed, its buttons are
		// selected; each action is then enabled only when the frame allows it.
		boolean possible = false;
		if (myCurrentDiagramFrame.isActionPossible(myCurrentDiagramFrame.myPainter.getCurrentAction()))
			possible = true;
		int count = 0;
		for (ButtonAction ba : myDiagramActions) {
			if (ba.myActionCode == myCurrentDiagramFrame.myPainter.getCurrentAction() && possible) {
				for (AbstractButton ab : ba.myButtons)
					ab.setSelected(true);
			}
			if (myCurrentDiagramFrame.isActionPossible(ba.myActionCode)) {
				// если текущее действие недоступно, выбирается первое доступное
				if (!possible && count == 0) {
					for (AbstractButton ab : ba.myButtons)
						ab.setSelected(true);
					count = 1;
					myCurrentDiagramFrame.myPainter.setCurrentAction(ba.myActionCode);
					myCurrentDiagramFrame.reloadAllListeners();
				}
				ba.setEnabled(true);
			} else {
				ba.setEnabled(false);
			}
		}
		// Math actions are offered only for a complete diagram.
		if (myCurrentDiagramFrame.myPainter.getKnotDiagram().isComplete()) {
			for (Action action : myMathActions)
				action.setEnabled(true);
		} else {
			for (Action action : myMathActions)
				action.setEnabled(false);
		}
	}

	private static void createAndShowGUI() {
		// The constructor builds and shows the whole window, so no reference needs to be kept.
		new Main();
	}

	// основные параметры окна, рабочий стол, создание внутреннего окна, задание
	// полосы меню
	private Main() {
		myIcons[0] = "/org/tormevan/knots/main/img/point.png";
		myIcons[1] = "/org/tormevan/knots/main/img/line.png";
		myIcons[2] = "/org/tormevan/knots/main/img/move.png";
		myIcons[3] = "/org/tormevan/knots/main/img/del.png";
		myIcons[4] = "/org/tormevan/knots/main/img/intr.png";
		myIcons[5] = "/org/tormevan/knots/main/img/dir4.png";
		JFrame.setDefaultLookAndFeelDecorated(true);

		myFrame = new JFrame("The Knots");

		// On a 1920 by 1080 screen this gives a 1820 by 980 window placed at (50, 50).
		myFrame.setBounds(myInset, myInset, myScreenSize.width - myInset * 2, myScreenSize.height - myInset * 2);
		// create and set up the content pane.
		myDesktop = new JDesktopPane();

		// The action lists must exist before the menu bar and toolbar are built from them, and the
		// desktop must exist before the toolbar is added to it.
		createFileActions();
		createDiagramActions();
		createMathActions();
		createSettingsActions();
		createMenuBar();
		createToolBar();
		// With no diagram open, drawing and math actions start disabled, and restoreSettingsMenu
		// disables the settings items because there is no current frame.
		disableAll(true);// вновь созданное окно не соответствует никакому
							// типу документа
		restoreSettingsMenu();
		WindowAdapter windowListener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Starts by allowing the exit; JFrame applies the close operation after this
				// listener returns, so switching it to DO_NOTHING_ON_CLOSE below keeps the
				// application running when a save fails or Cancel is chosen.
				myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				for (InternalDiagramFrame iframe : myInternalFrames) {
					iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
					if (iframe.hasChanges()) {
						int answer = JOptionPane.showConfirmDialog(iframe, "Save " + iframe.getTitle()
										+ " before closing?", "", JOptionPane.YES_NO_CANCEL_OPTION);
						if (answer == JOptionPane.YES_OPTION) {
							if (saveDoc(iframe)) {
								iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
							} else {
								iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
								myFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
							}
						} else if (answer == JOptionPane.NO_OPTION) {
							iframe.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
						} else {
							iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
							myFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
							break;
						}
					}
				}
			}
		};
		myFrame.addWindowListener(windowListener);
		myFrame.setJMenuBar(myMenuBar);
		myFrame.setContentPane(myDesktop);
		myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		myFrame.setVisible(true);
	}

	public static void main(String[] args) {
		// The GUI is built on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
}
