/*
 * Starts the whole program once, finds its main frame titled "The Knots", and drives it through
 * menus, toolbar and mouse events on the Swing event thread, as a user would. The tests run in
 * name order and share state: frames opened in test1 are drawn on in test2, the frame made in
 * test3 is saved in test4, and test4 ends by closing the program. A test run alone or in another
 * order therefore sees different frames. Modal dialogs are answered by answer, which polls for
 * showing dialogs with a Swing timer while the blocking action runs and keeps the last message
 * shown in myMessage.
 */
package org.tormevan.knots.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the program started by Main.main through its menus, as a user does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
	/**
	 * Main frame found by start and used by every test.
	 */
	private static JFrame myFrame;
	/**
	 * Message of the last option pane that answer met; answer resets it to null first.
	 */
	private static String myMessage;
	/**
	 * File that answer gives to any file chooser it meets.
	 */
	private static File myFile;

	@BeforeClass
	public static void start() throws Exception {
		Main.main(new String[0]);
		// Polls every 100 ms for up to about ten seconds, because main may show its frame later;
		// among showing frames with the title, the last one found is kept.
		for (int i = 0; i < 100 && myFrame == null; i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				if (frame.isShowing() && frame.getTitle().equals("The Knots")) {
					myFrame = (JFrame) frame;
				}
			}
		}
		assertNotNull(myFrame);
	}

	/**
	 * Runs the code on the event thread and rethrows the code's own exception, so an assertion
	 * failing inside shows as itself rather than wrapped in InvocationTargetException.
	 */
	private static void onEdt(Runnable runnable) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Searches only the menu named menuName and skips null entries, which JMenu returns for
	 * separators. When nothing matches it throws an AssertionError carrying the text.
	 */
	private static JMenuItem item(String menuName, String text) {
		JMenuBar bar = myFrame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; menu.getText().equals(menuName) && j < menu.getItemCount(); j++) {
				if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text)) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError(text);
	}

	private static JMenu windowMenu() {
		// The fifth menu is Window, as test1 checks; its items list the open diagram frames in
		// order.
		return myFrame.getJMenuBar().getMenu(4);
	}

	/**
	 * Returns null when no desktop frame has the title; the cast requires each desktop frame to be
	 * an InternalDiagramFrame.
	 */
	private static InternalDiagramFrame diagramFrame(String title) {
		for (JInternalFrame frame : ((JDesktopPane) myFrame.getContentPane()).getAllFrames()) {
			if (frame.getTitle().equals(title)) {
				return (InternalDiagramFrame) frame;
			}
		}
		return null;
	}

	/**
	 * Runs the action and answers each option pane that it shows with the option, and each file
	 * chooser with myFile.
	 */
	private static void answer(final int option, Runnable action) {
		// Cleared so that the final assertNotNull proves a dialog was shown during this action.
		myMessage = null;
		// The timer fires on the event thread, where every test calls answer. A modal dialog runs
		// a nested event loop while action blocks, so ticks still arrive and answer the dialog.
		// Each tick handles every showing JDialog: a file chooser gets myFile and is approved, and
		// anything else is treated as an option pane whose value is set to option.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// The first component of the dialog's content pane is taken to be the
						// chooser or the option pane itself.
						Component c = ((JDialog) window).getContentPane().getComponent(0);
						if (c instanceof JFileChooser) {
							((JFileChooser) c).setSelectedFile(myFile);
							((JFileChooser) c).approveSelection();
						} else {
							myMessage = String.valueOf(((JOptionPane) c).getMessage());
							((JOptionPane) c).setValue(Integer.valueOf(option));
						}
					}
				}
			}
		});
		timer.start();
		// Returns only after the action and every dialog it opened have finished, so stopping the
		// timer here ends the polling.
		action.run();
		timer.stop();
		assertNotNull(myMessage);
	}

	private static Runnable click(final JMenuItem item) {
		return new Runnable() {
			public void run() {
				item.doClick();
			}
		};
	}

	/**
	 * Sends a left-button event with click count 1 at panel coordinates (x, y) straight to the
	 * panel, bypassing the system event queue.
	 */
	private static void mouse(JComponent panel, int id, int x, int y) {
		panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void test1WindowAndNewFrames() throws Throwable {
		onEdt(new Runnable() {
			public void run() {
				JMenuBar bar = myFrame.getJMenuBar();
				String[] names = { "File", "Diagram", "Math", "Settings", "Window", "Help" };
				assertEquals(names.length, bar.getMenuCount());
				for (int i = 0; i < names.length; i++) {
					assertEquals(names[i], bar.getMenu(i).getText());
				}
				JToolBar toolBar = null;
				for (Component c : ((JDesktopPane) myFrame.getContentPane()).getComponents()) {
					toolBar = c instanceof JToolBar ? (JToolBar) c : toolBar;
				}
				// With no diagram open, the first toolbar toggle, Add Point and the Jones count
				// are all disabled.
				assertEquals(6, toolBar.getComponentCount());
				assertFalse(((JToggleButton) toolBar.getComponent(0)).isEnabled());
				assertFalse(item("Diagram", "Add Point").isEnabled());
				assertFalse(item("Math", "Count Jones Polynom").isEnabled());

				// Each New opens a frame named UntitledN.knd with a counter that is not reused
				// after a close: this test makes Untitled0 and Untitled1, and later tests expect
				// Untitled2 and Untitled3.
				item("File", "New").doClick();
				assertNotNull(diagramFrame("Untitled0.knd"));
				assertTrue(((JToggleButton) toolBar.getComponent(0)).isEnabled());
				assertTrue(item("Diagram", "Add Point").isEnabled());
				assertFalse(item("Diagram", "Add Line").isEnabled());
				item("File", "New").doClick();
				assertEquals(2, windowMenu().getItemCount());
				assertEquals("Untitled1.knd", windowMenu().getItem(1).getText());
				windowMenu().getItem(0).doClick();
				assertTrue(diagramFrame("Untitled0.knd").isSelected());
				// This close is not wrapped in answer, so an unchanged frame must close without a
				// dialog; its Window item goes with it.
				diagramFrame("Untitled1.knd").doDefaultCloseAction();
				assertEquals(1, windowMenu().getItemCount());
				assertEquals("Untitled0.knd", windowMenu().getItem(0).getText());
			}
		});
	}

	@Test
	public void test2DrawJonesAndClose() throws Throwable {
		onEdt(new Runnable() {
			public void run() {
				InternalDiagramFrame frame = diagramFrame("Untitled0.knd");
				JComponent panel = (JComponent) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport()
						.getView();
				// A press and release at (100, 100) in Add Point mode adds the first point, which
				// enables Add Line.
				mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 100);
				mouse(panel, MouseEvent.MOUSE_RELEASED, 100, 100);
				assertTrue(item("Diagram", "Add Line").isEnabled());
				assertFalse(item("Settings", "Show directions").isEnabled());
				item("Diagram", "Add Line").doClick();
				mouse(panel, MouseEvent.MOUSE_MOVED, 100, 100);
				// Each drag and release adds a line from the current end to a new point. The last
				// release at (101, 101) lies beside the first point, and isComplete then shows the
				// triangle has closed.
				int[][] path = { { 300, 100 }, { 200, 300 }, { 101, 101 } };
				for (int[] p : path) {
					mouse(panel, MouseEvent.MOUSE_DRAGGED, p[0], p[1]);
					mouse(panel, MouseEvent.MOUSE_RELEASED, p[0], p[1]);
				}
				assertTrue(frame.getKnotDiagram().isComplete());
				assertTrue(item("Settings", "Show directions").isEnabled());
				// Once the curve is closed, Add Line is disabled and the selected mode falls back
				// to Add Point.
				assertFalse(item("Diagram", "Add Line").isEnabled());
				assertTrue(item("Diagram", "Add Point").isSelected());
				answer(JOptionPane.OK_OPTION, click(item("Math", "Count Jones Polynom")));
				// A triangle without crossings is an unknot, so the Jones polynomial shown is 1.
				assertEquals("<html>1</html>", myMessage);

				final InternalDiagramFrame changed = frame;
				// Drawing left the frame changed, so closing it asks to save; Cancel keeps the
				// frame open.
				answer(JOptionPane.CANCEL_OPTION, new Runnable() {
					public void run() {
						changed.doDefaultCloseAction();
					}
				});
				assertEquals("Save Untitled0.knd before closing?", myMessage);
				assertFalse(frame.isClosed());
				// Cancel on the save question during Exit must leave the main frame displayable.
				answer(JOptionPane.CANCEL_OPTION, click(item("File", "Exit")));
				assertTrue(myFrame.isDisplayable());
			}
		});
	}

	@Test
	public void test3FailedSaveKeepsChanges() throws Throwable {
		onEdt(new Runnable() {
			public void run() {
				item("File", "New").doClick();
				final InternalDiagramFrame frame = diagramFrame("Untitled2.knd");
				// Marking the new frame unsaved makes a later close ask about saving.
				frame.setSaved(false);
				// The path lies in a subfolder of the temp folder that is taken not to exist, so
				// writing there fails.
				myFile = new File(System.getProperty("java.io.tmpdir"), "no-such-folder/x.knd");
				// Save As opens the chooser, which answer fills with myFile; the error message
				// shown is captured.
				answer(JOptionPane.OK_OPTION, click(item("File", "SaveAs")));
				assertEquals("File " + myFile.getPath() + " is bad.", myMessage);
				assertTrue(frame.hasChanges());
				// Answering Yes to the save question on closing still fails, so the frame must
				// stay open.
				answer(JOptionPane.YES_OPTION, new Runnable() {
					public void run() {
						frame.doDefaultCloseAction();
					}
				});
				assertFalse(frame.isClosed());
			}
		});
	}

	/**
	 * Yes saves the frame asked about, whichever frame is active.
	 */
	@Test
	public void test4SaveTheAskedFrame() throws Throwable {
		// Each open frame is pointed at a file in a fresh folder and marked unsaved, so each save
		// that happens leaves a file there.
		final File folder = Files.createTempDirectory("knots").toFile();
		onEdt(new Runnable() {
			public void run() {
				for (JInternalFrame frame : ((JDesktopPane) myFrame.getContentPane()).getAllFrames()) {
					((InternalDiagramFrame) frame).myFileName = new File(folder, frame.getTitle()).getPath();
					((InternalDiagramFrame) frame).setSaved(false);
				}
				// Making Untitled0 active shows that Yes on closing another frame saves the frame
				// being closed, not the active one.
				windowMenu().getItem(0).doClick();
				// The frame from test3 has carried the title x.knd since its Save As.
				final InternalDiagramFrame other = diagramFrame("x.knd");
				answer(JOptionPane.YES_OPTION, new Runnable() {
					public void run() {
						other.doDefaultCloseAction();
					}
				});
				assertTrue(other.isClosed());
				assertTrue(new File(folder, "x.knd").exists());
				assertFalse(new File(folder, "Untitled0.knd").exists());

				item("File", "New").doClick();
				diagramFrame("Untitled3.knd").myFileName = new File(folder, "Untitled3.knd").getPath();
				diagramFrame("Untitled3.knd").setSaved(false);
				// The first window listener is taken to be the program's close handler; calling
				// windowClosing directly stands in for the user closing the window.
				final WindowListener listener = myFrame.getWindowListeners()[0];
				answer(JOptionPane.YES_OPTION, new Runnable() {
					public void run() {
						listener.windowClosing(new WindowEvent(myFrame, WindowEvent.WINDOW_CLOSING));
					}
				});
				// Both changed frames were saved. The Untitled0 file is then deleted so that the
				// Exit below must write it again.
				assertTrue(new File(folder, "Untitled0.knd").delete());
				assertTrue(new File(folder, "Untitled3.knd").exists());

				diagramFrame("Untitled0.knd").setSaved(false);
				// Yes on Exit saves the changed frame and then disposes the main frame, so this
				// test leaves no program window behind.
				answer(JOptionPane.YES_OPTION, click(item("File", "Exit")));
				assertTrue(new File(folder, "Untitled0.knd").exists());
				assertFalse(myFrame.isDisplayable());
			}
		});
	}
}
