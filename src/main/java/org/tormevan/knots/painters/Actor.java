package org.tormevan.knots.painters;

import javax.swing.event.MouseInputAdapter;

/**
 * Mouse handler of one editing mode. It overrides only the mouse events its mode uses.
 */
public abstract class Actor extends MouseInputAdapter {

	/**
	 * @return whether the mode can act on the diagram in its current state
	 */
	public abstract boolean isActionPossible();

	/**
	 * @return the code of the mode
	 */
	public abstract IEnum getActionCode();
}
