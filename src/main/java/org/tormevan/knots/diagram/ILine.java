package org.tormevan.knots.diagram;

import java.util.List;

/**
 * A straight line that runs from its F point to its S point.
 */
public interface ILine {

	IPoint getFPoint();

	IPoint getSPoint();

	/**
	 * @return every crossing on this line, over or under
	 */
	List<IIntersection> getIntersections();
}
