package org.tormevan.knots.diagram;

import java.util.List;

import javax.swing.event.ChangeListener;

/**
 * Points joined by lines into chains and closed curves. Every chain runs one way, and every
 * change is sent to the change listeners.
 */
public interface IKnotDiagram {

	IPoint addPoint(int x, int y);

	void movePoint(IPoint point, int x, int y);

	/**
	 * Removes the point with its lines.
	 */
	void removePoint(IPoint point);

	void removeLine(ILine line);

	/**
	 * @return the new line, or null when the points cannot be joined
	 */
	ILine connectPoints(IPoint point1, IPoint point2);

	/**
	 * The find methods return the nearest item within the distance of (x, y), else null.
	 */
	IPoint findPoint(int x, int y, int diam);

	ILine findLine(int x, int y, int distance);

	IIntersection findIntersection(int x, int y, int diam);

	/**
	 * Puts the down line of the crossing up and the up line down.
	 */
	void swapLines(IIntersection intersection);

	/**
	 * Reverses every line of the chain or curve through the line.
	 */
	void changeLineDirection(ILine line);

	List<IPoint> getPoints();

	List<ILine> getLines();

	/**
	 * @return whether there are points and every point has two lines
	 */
	boolean isComplete();

	int getMinXCoordinate();

	int getMaxXCoordinate();

	int getMinYCoordinate();

	int getMaxYCoordinate();

	/**
	 * Multiplies every coordinate by the factor.
	 */
	void resize(double factor);

	void addChangeListener(ChangeListener listener);
}
