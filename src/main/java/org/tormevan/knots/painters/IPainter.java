package org.tormevan.knots.painters;

import java.awt.Graphics2D;

import javax.swing.event.MouseInputListener;

import org.tormevan.knots.diagram.IKnotDiagram;

/**
 * Draws a knot diagram and gives the mouse listener of the current editing mode.
 */
public interface IPainter {

	void setCurrentAction(IEnum actionCode);

	IEnum getCurrentAction();

	boolean isActionPossible(IEnum actionCode);

	IKnotDiagram getKnotDiagram();

	/**
	 * Switches the line directions on or off.
	 */
	void viewDirections();

	boolean hasDirections();

	MouseInputListener getMouseListener();

	void repaint(Graphics2D g);

	int getWidth();

	int getHeight();
}
