package org.tormevan.knots.diagram;

/**
 * A crossing of two lines: the up line goes over the down line.
 */
public interface IIntersection {

	ILine getUpLine();

	ILine getDownLine();

	/**
	 * @return {x, y} of the crossing
	 */
	double[] getPosition();
}
