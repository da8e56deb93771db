package org.tormevan.knots.diagram;

import java.util.List;

/**
 * A point of a knot diagram, the end of at most two lines.
 */
public interface IPoint {

	int getX();

	int getY();

	/**
	 * @return the lines of this point, 0 to 2 of them, never null
	 */
	List<ILine> getLine();

	/**
	 * @return whether one more line can end here
	 */
	boolean canConnect();
}
