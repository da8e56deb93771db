/*
 * Tests KnotDiagram through its public methods on small squares and straight lines whose crossings
 * are easy to work out by hand. setUp records the source of every change event, so each test can
 * check the kind of the last change. assertOneWay checks the direction rule at every point with
 * two lines, and the tests trace connectPoints, crossing updates on move, swap, resize and
 * removal, and the nearest-within-distance rule of the find methods.
 */
package org.tormevan.knots.diagram.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;

public class KnotDiagramTest {
	private KnotDiagram myDiagram;
	/**
	 * Event sources in order of sending; each is a DiagramChangesEnum value.
	 */
	private List<Object> myEvents;

	@Before
	public void setUp() {
		myDiagram = new KnotDiagram();
		myEvents = new ArrayList<Object>();
		myDiagram.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				myEvents.add(e.getSource());
			}
		});
	}

	/**
	 * At every point with two lines one line ends and the other starts.
	 */
	private void assertOneWay() {
		for (IPoint point : myDiagram.getPoints()) {
			if (point.getLine().size() == 2) {
				// Exactly one of the two lines must end at the point; if both end or both start
				// there, the chain changes direction.
				assertTrue((point.getLine().get(0).getSPoint() == point) != (point.getLine().get(1).getSPoint() == point));
			}
		}
	}

	@Test
	public void testConnectKeepsChainsOneWay() {
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(100, 0);
		IPoint c = myDiagram.addPoint(100, 100);
		IPoint d = myDiagram.addPoint(0, 100);
		ILine ab = myDiagram.connectPoints(a, b);
		assertSame(a, ab.getFPoint());
		// b ends the chain, so the new line starts at b whatever the order of the arguments.
		ILine bc = myDiagram.connectPoints(c, b);
		assertSame(b, bc.getFPoint());
		assertSame(c, bc.getSPoint());
		// a starts the chain a→b→c, so the new line runs d→a.
		ILine da = myDiagram.connectPoints(a, d);
		assertSame(d, da.getFPoint());
		// a equals itself and already ends two lines, so no line is made and no event sent.
		assertNull(myDiagram.connectPoints(a, a));
		assertFalse(myDiagram.isComplete());
		// d starts d→a and c ends b→c, so the line is c→d and closes the square.
		ILine cd = myDiagram.connectPoints(d, c);
		assertSame(c, cd.getFPoint());
		assertTrue(myDiagram.isComplete());
		// Both points end two lines; failed connects send no event, so the last event is still
		// ADD_LINE.
		assertNull(myDiagram.connectPoints(a, c));
		assertOneWay();
		assertEquals(DiagramChangesEnum.ADD_LINE, myEvents.get(myEvents.size() - 1));
	}

	@Test
	public void testJoiningChainsThatRunAgainstEachOther() {
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(100, 0);
		IPoint c = myDiagram.addPoint(200, 0);
		IPoint d = myDiagram.addPoint(300, 0);
		myDiagram.connectPoints(a, b);
		myDiagram.connectPoints(d, c);
		// b and c both end their chains.
		myDiagram.connectPoints(b, c);
		assertOneWay();
		// After the reverse the chain runs d→c→b→a, so a is an end and the new line leaves it.
		myDiagram.connectPoints(a, myDiagram.addPoint(0, 100));
		assertOneWay();
		assertEquals(4, myDiagram.getLines().size());
	}

	@Test
	public void testCompleteness() {
		assertFalse(myDiagram.isComplete());
		IPoint a = myDiagram.addPoint(0, 0);
		assertFalse(myDiagram.isComplete());
		IPoint b = myDiagram.addPoint(100, 0);
		IPoint c = myDiagram.addPoint(0, 100);
		myDiagram.connectPoints(a, b);
		myDiagram.connectPoints(b, c);
		ILine ca = myDiagram.connectPoints(c, a);
		assertTrue(myDiagram.isComplete());
		myDiagram.removeLine(ca);
		// Removing ca leaves c and a with one line each.
		assertFalse(myDiagram.isComplete());
		assertEquals(DiagramChangesEnum.REMOVE_LINE, myEvents.get(myEvents.size() - 1));
	}

	@Test
	public void testCrossingsFollowMovesAndSwaps() {
		IPoint a = myDiagram.addPoint(0, 50);
		ILine down = myDiagram.connectPoints(a, myDiagram.addPoint(100, 50));
		IPoint c = myDiagram.addPoint(50, 0);
		ILine up = myDiagram.connectPoints(c, myDiagram.addPoint(50, 100));
		assertEquals(1, up.getIntersections().size());
		IIntersection i = up.getIntersections().get(0);
		assertSame(i, down.getIntersections().get(0));
		assertSame(up, i.getUpLine());
		assertSame(down, i.getDownLine());
		assertEquals(50.0, i.getPosition()[0], 1e-9);
		assertEquals(50.0, i.getPosition()[1], 1e-9);
		// The crossing stays between the same lines: same object, same over and under.
		myDiagram.movePoint(a, 0, 70);
		assertEquals(DiagramChangesEnum.MOVE, myEvents.get(myEvents.size() - 1));
		assertSame(i, down.getIntersections().get(0));
		assertSame(up, i.getUpLine());
		assertEquals(60.0, i.getPosition()[1], 1e-9);
		myDiagram.swapLines(i);
		assertSame(down, i.getUpLine());
		assertSame(up, i.getDownLine());
		assertEquals(DiagramChangesEnum.SWAP, myEvents.get(myEvents.size() - 1));
		// Moved off and back, the crossing is new and the moved line is up.
		myDiagram.movePoint(a, 60, 70);
		assertEquals(0, up.getIntersections().size());
		assertEquals(0, down.getIntersections().size());
		myDiagram.movePoint(a, 0, 70);
		assertSame(down, up.getIntersections().get(0).getUpLine());
		// Touching at an end point is no crossing.
		myDiagram.movePoint(c, 50, 60);
		assertEquals(0, up.getIntersections().size());
		myDiagram.removePoint(c);
		// Removing c takes up with it, leaving a, down's other end and up's other end.
		assertEquals(3, myDiagram.getPoints().size());
		assertEquals(1, myDiagram.getLines().size());
		assertEquals(DiagramChangesEnum.REMOVE_POINT, myEvents.get(myEvents.size() - 1));
	}

	@Test
	public void testLinesSharingAPointNeverCross() {
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(100, 0);
		ILine ab = myDiagram.connectPoints(a, b);
		// The new line lies along ab, so the zero denominator gives no crossing; the next line
		// meets ab only at a.
		myDiagram.connectPoints(b, myDiagram.addPoint(50, 0));
		myDiagram.connectPoints(myDiagram.addPoint(50, -50), a);
		assertEquals(0, ab.getIntersections().size());
	}

	@Test
	public void testChangeLineDirectionReversesWholeChain() {
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(100, 0);
		IPoint c = myDiagram.addPoint(100, 100);
		ILine ab = myDiagram.connectPoints(a, b);
		ILine bc = myDiagram.connectPoints(b, c);
		// A separate chain that the walk from bc never reaches.
		ILine other = myDiagram.connectPoints(myDiagram.addPoint(0, 50), myDiagram.addPoint(0, 100));
		myDiagram.changeLineDirection(bc);
		assertEquals(DiagramChangesEnum.SHANGE_DIRECTION, myEvents.get(myEvents.size() - 1));
		// The walk from bc reaches ab through b, so both flip.
		assertSame(b, ab.getFPoint());
		assertSame(a, ab.getSPoint());
		assertSame(c, bc.getFPoint());
		assertEquals(50, other.getFPoint().getY());
	}

	@Test
	public void testResizeAndExtremes() {
		// On an empty diagram resize changes nothing and every extreme is 0.
		myDiagram.resize(Double.POSITIVE_INFINITY);
		assertEquals(0, myDiagram.getPoints().size());
		assertEquals(0, myDiagram.getMaxXCoordinate());
		assertEquals(0, myDiagram.getMinYCoordinate());
		IPoint a = myDiagram.addPoint(-10, 10);
		ILine line = myDiagram.connectPoints(a, myDiagram.addPoint(10, -10));
		// The two diagonals cross at the origin.
		myDiagram.connectPoints(myDiagram.addPoint(-10, -10), myDiagram.addPoint(10, 10));
		myDiagram.resize(3);
		assertEquals(-30, myDiagram.getMinXCoordinate());
		assertEquals(30, myDiagram.getMaxXCoordinate());
		assertEquals(-30, myDiagram.getMinYCoordinate());
		assertEquals(30, myDiagram.getMaxYCoordinate());
		assertEquals(30, a.getY());
		// Scaled by 3, the diagonals still cross at the origin, so the one crossing is kept.
		assertEquals(1, line.getIntersections().size());
		assertEquals(DiagramChangesEnum.MOVE, myEvents.get(myEvents.size() - 1));
	}

	@Test
	public void testFindNearestWithinDistance() {
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(8, 0);
		ILine ab = myDiagram.connectPoints(a, b);
		IPoint c = myDiagram.addPoint(100, -50);
		ILine cd = myDiagram.connectPoints(c, myDiagram.addPoint(100, 50));
		ILine ef = myDiagram.connectPoints(myDiagram.addPoint(50, 0), myDiagram.addPoint(150, 0));
		// b at distance 3 beats a at distance 5.
		assertSame(b, myDiagram.findPoint(5, 0, 10));
		assertSame(a, myDiagram.findPoint(-9, 0, 10));
		assertNull(myDiagram.findPoint(-11, 0, 10));
		// cd's nearest spot is (100,30), 3 away, while ef is 30 away.
		assertSame(cd, myDiagram.findLine(103, 30, 5));
		assertSame(ab, myDiagram.findLine(-3, 0, 5));
		assertNull(myDiagram.findLine(100, 60, 5));
		// cd and ef cross at (100,0), 5 from the query point; (120,0) is 20 away, beyond 10.
		assertSame(ef.getIntersections().get(0), myDiagram.findIntersection(104, 3, 10));
		assertNull(myDiagram.findIntersection(120, 0, 10));
	}
}
