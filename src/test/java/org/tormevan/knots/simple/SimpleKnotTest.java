/*
 * Tests the Jones polynomials that SimpleKnot computes on diagrams built from space curves, and
 * the Polynom arithmetic behind them. closedCurve turns a list of {x, y, z} samples into a closed
 * polygon in a KnotDiagram. It then settles each crossing by comparing the heights of the two
 * lines, interpolated at the crossing point. trefoil, figureEight, connectedSum and square produce
 * the sample lists. BasicDiagramIoTest reuses closedCurve and trefoil to build its diagram.
 */
package org.tormevan.knots.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;
import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.diagram.impl.KnotDiagram;
import org.tormevan.knots.math.Polynom;

public class SimpleKnotTest {

	/**
	 * Draws the closed polygon through the {x, y, z} points and puts the higher line up at each
	 * crossing, as the curve lies in space.
	 */
	public static KnotDiagram closedCurve(KnotDiagram diagram, double[][] curve) {
		// Keeps each added point's z value for height to read back.
		Map<IPoint, Double> heights = new HashMap<IPoint, Double>();
		IPoint first = null;
		IPoint last = null;
		for (double[] c : curve) {
			// x and y are rounded to integers, while z is kept only in the map.
			IPoint point = diagram.addPoint((int) Math.round(c[0]), (int) Math.round(c[1]));
			heights.put(point, c[2]);
			if (last == null) {
				first = point;
			} else {
				diagram.connectPoints(last, point);
			}
			last = point;
		}
		// Joins the last sample back to the first to close the polygon.
		diagram.connectPoints(last, first);
		for (ILine line : diagram.getLines()) {
			// The loop walks over a copy, so it does not depend on whether swapLines alters this
			// line's list.
			for (IIntersection i : new ArrayList<IIntersection>(line.getIntersections())) {
				// Only crossings where this line is currently up are checked; if it lies lower in
				// space there, the crossing is swapped so the higher line goes over.
				if (i.getUpLine() == line && height(i.getUpLine(), i, heights) < height(i.getDownLine(), i, heights)) {
					diagram.swapLines(i);
				}
			}
		}
		return diagram;
	}

	/**
	 * t is the fraction of the distance from f to s at which the crossing lies. The height is
	 * interpolated linearly between the two ends, and an end with no recorded height counts as 0.
	 * For example, a crossing halfway between heights 1 and -1 gets height 0.
	 */
	private static double height(ILine line, IIntersection i, Map<IPoint, Double> heights) {
		IPoint f = line.getFPoint();
		IPoint s = line.getSPoint();
		double t = Math.hypot(i.getPosition()[0] - f.getX(), i.getPosition()[1] - f.getY())
				/ Math.hypot(s.getX() - f.getX(), s.getY() - f.getY());
		return heights.getOrDefault(f, 0.0) * (1 - t) + heights.getOrDefault(s, 0.0) * t;
	}

	public static double[][] trefoil(int n, double scale, double dx) {
		double[][] result = new double[n][];
		for (int k = 0; k < n; k++) {
			// Takes n evenly spaced parameters, scales x and y by scale and shifts only x by dx.
			// The z value, -sin 3t, decides which line is over at each crossing.
			double t = 2 * Math.PI * (k + 0.37) / n;
			result[k] = new double[] { scale * (Math.sin(t) + 2 * Math.sin(2 * t)) + dx,
					scale * (Math.cos(t) - 2 * Math.cos(2 * t)), -Math.sin(3 * t) };
		}
		return result;
	}

	private static double[][] figureEight(int n, double scale, double dx) {
		double[][] result = new double[n][];
		for (int k = 0; k < n; k++) {
			double t = 2 * Math.PI * (k + 0.37) / n;
			// Same sampling as trefoil, here with x and y from (2 + cos 2t) times cos 3t and sin
			// 3t, and z = sin 4t.
			result[k] = new double[] { scale * (2 + Math.cos(2 * t)) * Math.cos(3 * t) + dx,
					scale * (2 + Math.cos(2 * t)) * Math.sin(3 * t), Math.sin(4 * t) };
		}
		return result;
	}

	/**
	 * Cuts both curves open at their facing sides and joins them into one.
	 */
	private static double[][] connectedSum(double[][] left, double[][] right) {
		// k ends as the index of the rightmost left sample and j as the leftmost right sample.
		int k = 0;
		int j = 0;
		for (int i = 0; i < left.length; i++) {
			k = left[i][0] > left[k][0] ? i : k;
		}
		for (int i = 0; i < right.length; i++) {
			j = right[i][0] < right[j][0] ? i : j;
		}
		List<double[]> result = new ArrayList<double[]>();
		// Left is taken from k+1 around to k, then right from j onward. The polygon thus steps
		// from left's rightmost point to right's leftmost, and its closing line returns to left's
		// sample k+1. For example, with three left samples and k = 1, the left order is 2, 0, 1.
		for (int i = 1; i <= left.length; i++) {
			result.add(left[(k + i) % left.length]);
		}
		for (int i = 0; i < right.length; i++) {
			result.add(right[(j + i) % right.length]);
		}
		return result.toArray(new double[0][]);
	}

	private static double[][] square(int x, int y) {
		// All heights are 0, so closedCurve never swaps a crossing between two squares.
		return new double[][] { { x, y, 0 }, { x + 100, y, 0 }, { x + 100, y + 100, 0 }, { x, y + 100, 0 } };
	}

	private static String jones(IKnotDiagram diagram) {
		return new SimpleKnot(diagram).getJones().toString();
	}

	@Test
	public void testUnknotWithKinkIsOne() {
		KnotDiagram diagram = closedCurve(new KnotDiagram(),
				new double[][] { { 0, 0, 0 }, { 100, 100, 0 }, { 100, 0, 0 }, { 0, 100, 0 } });
		assertEquals(2, diagram.getLines().get(0).getIntersections().size()
				+ diagram.getLines().get(2).getIntersections().size());
		assertEquals("1", jones(diagram));
		assertEquals("1", new SimpleKnot(diagram).getJonesInHTML());
	}

	/**
	 * Several drawings of each knot: the order in which the crossings are smoothed varies.
	 */
	private static final int[] SAMPLES = { 12, 16, 20, 24, 30, 40, 60 };

	@Test
	public void testTrefoil() {
		for (int n : SAMPLES) {
			SimpleKnot knot = new SimpleKnot(closedCurve(new KnotDiagram(), trefoil(n, 100, 0)));
			assertEquals("x^-1 + x^-3 - x^-4", knot.getJones().toString());
			assertEquals("x<sup>-1</sup> + x<sup>-3</sup> - x<sup>-4</sup>", knot.getJonesInHTML());
		}
	}

	@Test
	public void testFigureEight() {
		for (int n : SAMPLES) {
			assertEquals("x^2 - x + 1 - x^-1 + x^-2", jones(closedCurve(new KnotDiagram(), figureEight(n, 100, 0))));
		}
	}

	@Test
	public void testConstantMinusOneIsPrinted() {
		KnotDiagram diagram = closedCurve(new KnotDiagram(),
				connectedSum(trefoil(24, 40, 0), figureEight(24, 40, 250)));
		assertEquals("x<sup>1</sup> - 1 + 2x<sup>-1</sup> - 3x<sup>-2</sup> + 3x<sup>-3</sup> - 2x<sup>-4</sup>"
				+ " + 2x<sup>-5</sup> - x<sup>-6</sup>", new SimpleKnot(diagram).getJonesInHTML());
	}

	@Test
	public void testTwoCirclesAndHopfLink() {
		// Two squares offset by 50 cross twice. As added, the crossings give the value of two
		// separate circles; swapping one of them below links the rings.
		KnotDiagram diagram = closedCurve(new KnotDiagram(), square(0, 0));
		closedCurve(diagram, square(50, 50));
		final SimpleKnot knot = new SimpleKnot(diagram);
		assertEquals("-x^0.5 - x^-0.5", knot.getJones().toString());
		// A listener that is told of a change reads the new value.
		final String[] read = new String[1];
		knot.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				read[0] = knot.getJones().toString();
			}
		});
		// swapLines notifies the knot's listener, which reads the new polynomial into read.
		diagram.swapLines(diagram.getLines().get(1).getIntersections().get(0));
		assertEquals("-x^-0.5 - x^-2.5", read[0]);
		assertEquals("-x^-0.5 - x^-2.5", knot.getJones().toString());
		assertEquals("- x<sup>-1/2</sup> - x<sup>-5/2</sup>", knot.getJonesInHTML());
		// Reversing one ring changes the sign of both crossings.
		diagram.changeLineDirection(diagram.getLines().get(0));
		assertEquals("-x^2.5 - x^0.5", knot.getJones().toString());
	}

	@Test
	public void testPolynomProductAndPower() {
		Polynom p = Polynom.createMonom(1);
		p.add(Polynom.createMonom(-1));
		Polynom q = Polynom.createMonom(1);
		q.add(Polynom.createMonom(-1));
		// mult(0, -1) scales q by -1 at degree 0, so q becomes -A - A^-1 before A^3 is added.
		q.mult(0, -1);
		q.add(Polynom.createMonom(3));
		// (A + A^-1)(-A - A^-1 + A^3) = -A^2 - 2 - A^-2 + A^4 + A^2
		assertTrue(p == p.mult(q));
		// In the product the A^2 terms cancel, leaving degrees -2, 0 and 4 with coefficients -1,
		// -2 and 1; mult returns p itself.
		assertEquals("[-2, 0, 4]", p.degreeSet().toString());
		assertEquals(-1, p.getCoefficient(-2));
		assertEquals(-2, p.getCoefficient(0));
		assertEquals(0, p.getCoefficient(2));
		Polynom d = Polynom.createMonom(2);
		d.add(Polynom.createMonom(-2));
		// Cubing gives A^6 + 3A^2 + 3A^-2 + A^-6, and degree(0) then reduces it to the constant
		// term only.
		d.degree(3);
		assertEquals("[-6, -2, 2, 6]", d.degreeSet().toString());
		assertEquals(3, d.getCoefficient(-2));
		d.degree(0);
		assertEquals("[0]", d.degreeSet().toString());
	}
}
