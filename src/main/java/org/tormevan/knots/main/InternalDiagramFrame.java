package org.tormevan.knots.main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.painters.IEnum;
import org.tormevan.knots.painters.IPainter;
import org.tormevan.knots.simple.SimpleKnot;

/**
 * Internal frame of one diagram: a drawing panel that the painter paints and whose mouse events go
 * to the painter's current actor.
 */
public class InternalDiagramFrame extends JInternalFrame {
	IPainter myPainter;
	/**
	 * Path of the frame's file; the literal "" until the frame is saved or opened.
	 */
	String myFileName = "";
	private JPanel myPanel;
	private MouseInputListener myMouseListener;
	private boolean myChanges = false;

	public InternalDiagramFrame(final Main main, IPainter painter, String title, Dimension dimension) {
		super(title, true, true, true, true);
		myPainter = painter;
		main.myInternalFrames.add(this);
		Main.openFrameCount++;
		myPanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				myPainter.repaint((Graphics2D) g);
			}

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(myPainter.getWidth(), myPainter.getHeight());
			}
		};
		getContentPane().add(new JScrollPane(myPanel));
		// Every change of the diagram updates the modes, Math and Settings of the main window.
		myPainter.getKnotDiagram().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				myChanges = true;
				main.updateDiagramActions();
				main.restoreSettingsMenu();
				myPanel.revalidate();
				myPanel.repaint();
			}
		});
		if (dimension != null) {
			setSize(dimension);
		} else {
			pack();
		}
		// Below the toolbar, each new frame a little further down and right.
		int offset = 30 * ((Main.openFrameCount - 1) % 10);
		setLocation(offset, 50 + offset);
	}

	/**
	 * Puts the painter's current actor on the panel in place of the previous one.
	 */
	void reloadAllListeners() {
		myPanel.removeMouseListener(myMouseListener);
		myPanel.removeMouseMotionListener(myMouseListener);
		myMouseListener = myPainter.getMouseListener();
		myPanel.addMouseListener(myMouseListener);
		myPanel.addMouseMotionListener(myMouseListener);
	}

	boolean isActionPossible(IEnum actionCode) {
		return myPainter.isActionPossible(actionCode);
	}

	IKnotDiagram getKnotDiagram() {
		return myPainter.getKnotDiagram();
	}

	boolean hasChanges() {
		return myChanges;
	}

	void setSaved(boolean saved) {
		myChanges = !saved;
	}

	/**
	 * Shows the Jones polynomial of the diagram, which must be complete.
	 */
	void viewJonesPolynom() {
		SimpleKnot knot = new SimpleKnot(myPainter.getKnotDiagram());
		JOptionPane.showMessageDialog(this, "<html>" + knot.getJonesInHTML() + "</html>", "Jones polynom",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
