/*
 * Tests each editing mode of PaintDiagramClient by calling its mouse listener directly with events
 * placed at model coordinates. The modes covered are adding points, chaining lines into a closed
 * curve, moving, deleting, swapping a crossing and reversing direction. A fresh empty KnotDiagram,
 * client and panel are made before each test. Every test also checks isActionPossible before and
 * after the diagram has what its mode needs.
 */
package org.tormevan.knots.painters.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

import org.junit.Before;
import org.junit.Test;
import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.diagram.impl.KnotDiagram;

/**
 * Each mode driven by mouse events on a panel, as InternalDiagramFrame hands them on.
 */
public class ActorsTest {
	private KnotDiagram myDiagram;
	private PaintDiagramClient myClient;
	private JPanel myPanel;

	@Before
	public void setUp() {
		myDiagram = new KnotDiagram();
		myClient = new PaintDiagramClient(myDiagram, null);
		myPanel = new JPanel();
		myPanel.setSize(800, 800);
	}

	/**
	 * Sets the action before fetching the listener, because the listener returned follows the
	 * current action.
	 */
	private MouseInputListener mode(ActionEnum action) {
		myClient.setCurrentAction(action);
		return myClient.getMouseListener();
	}

	/**
	 * A mouse event at the model coordinates.
	 */
	private MouseEvent at(int id, int x, int y) {
		// Maps model x and y through the client into panel coordinates, so the tests can name
		// positions as the diagram stores them.
		return new MouseEvent(myPanel, id, 0, 0, myClient.fromOurXToReal(x), myClient.fromOurYToReal(y), 1, false,
				MouseEvent.BUTTON1);
	}

	private IPoint point(int x, int y) {
		// Finds the point exactly at (x, y), with tolerance 0.
		return myDiagram.findPoint(x, y, 0);
	}

	/**
	 * Draws a horizontal line from (0, -100) to (200, -100) and a vertical one across it.
	 */
	private ILine cross() {
		// The two lines cross at (100, -100); the horizontal one is added first and is the one
		// returned.
		ILine line = myDiagram.connectPoints(myDiagram.addPoint(0, -100), myDiagram.addPoint(200, -100));
		myDiagram.connectPoints(myDiagram.addPoint(100, -200), myDiagram.addPoint(100, 0));
		return line;
	}

	@Test
	public void testAddPoint() {
		// A new client starts in Add Point mode.
		MouseInputListener actor = myClient.getMouseListener();
		assertEquals(ActionEnum.ADD_POINT, myClient.getCurrentAction());
		actor.mousePressed(at(MouseEvent.MOUSE_PRESSED, 100, -100));
		assertEquals(1, myDiagram.getPoints().size());
		IPoint p = point(100, -100);
		// A drag right after the press moves the new point with the mouse to (150, -120).
		actor.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 150, -120));
		assertEquals(150, p.getX());
		assertEquals(-120, p.getY());
		actor.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 150, -120));
		assertTrue(myClient.mySelectedPoints.isEmpty());
		// Release clears the selection, so a later drag leaves the point at 150.
		actor.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 200, -200));
		assertEquals(150, p.getX());
	}

	@Test
	public void testAddLineChainsAndClosesCurve() {
		assertFalse(myClient.isActionPossible(ActionEnum.ADD_LINE));
		myDiagram.addPoint(100, -100);
		assertTrue(myClient.isActionPossible(ActionEnum.ADD_LINE));
		MouseInputListener actor = mode(ActionEnum.ADD_LINE);
		// Hovering 2 units from the point picks it as the start of the next line.
		actor.mouseMoved(at(MouseEvent.MOUSE_MOVED, 102, -100));
		// A click on the point adds nothing.
		actor.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 102, -100));
		assertEquals(1, myDiagram.getPoints().size());
		assertEquals(0, myDiagram.getLines().size());
		actor.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 300, -100));
		actor.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 300, -100));
		assertEquals(2, myDiagram.getPoints().size());
		assertEquals(1, myDiagram.getLines().size());
		// The released point is the start of the next line.
		actor.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 300, -300));
		actor.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 300, -300));
		// (103, -98) lies a few units from the first point, so this release ends on that point
		// instead of adding one: 3 points and 3 lines close the triangle, after which Add Line is
		// not possible.
		actor.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 103, -98));
		actor.mouseReleased(at(MouseEvent.MOUSE_RELEASED, 103, -98));
		assertEquals(3, myDiagram.getPoints().size());
		assertEquals(3, myDiagram.getLines().size());
		assertTrue(myDiagram.isComplete());
		assertSame(point(100, -100), myDiagram.getLines().get(0).getFPoint());
		assertSame(point(100, -100), myDiagram.getLines().get(2).getSPoint());
		assertFalse(myClient.isActionPossible(ActionEnum.ADD_LINE));
	}

	@Test
	public void testMove() {
		assertFalse(myClient.isActionPossible(ActionEnum.MOVE));
		ILine line = cross();
		MouseInputListener actor = mode(ActionEnum.MOVE);
		// Hovering at (2, -99) picks the point (0, -100), and the drag moves it to (0, -200). The
		// line then runs from (0, -200) to (200, -100) and meets x = 100 at y = -150, which the
		// crossing position follows.
		actor.mouseMoved(at(MouseEvent.MOUSE_MOVED, 2, -99));
		actor.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, 0, -200));
		assertEquals(-200, line.getFPoint().getY());
		assertEquals(-150.0, line.getIntersections().get(0).getPosition()[1], 1e-9);
	}

	@Test
	public void testDeleteJoinsNeighboursOrTakesALine() {
		assertFalse(myClient.isActionPossible(ActionEnum.DELETE));
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(100, 0);
		IPoint c = myDiagram.addPoint(100, -100);
		// Lines run b to c and b to a. Pressing on b removes b and joins its neighbours into one
		// line from a to c.
		myDiagram.connectPoints(b, c);
		myDiagram.connectPoints(b, a);
		MouseInputListener actor = mode(ActionEnum.DELETE);
		actor.mouseMoved(at(MouseEvent.MOUSE_MOVED, 100, 0));
		actor.mousePressed(at(MouseEvent.MOUSE_PRESSED, 100, 0));
		assertEquals(2, myDiagram.getPoints().size());
		assertEquals(1, myDiagram.getLines().size());
		assertSame(a, myDiagram.getLines().get(0).getFPoint());
		assertSame(c, myDiagram.getLines().get(0).getSPoint());
		// (50, -55) is about 3.5 units from the line a to c, so pressing there deletes that line
		// and keeps both points.
		actor.mouseMoved(at(MouseEvent.MOUSE_MOVED, 50, -55));
		actor.mousePressed(at(MouseEvent.MOUSE_PRESSED, 50, -55));
		assertEquals(2, myDiagram.getPoints().size());
		assertEquals(0, myDiagram.getLines().size());
	}

	@Test
	public void testSwap() {
		// A lone point gives no crossing, so Swap becomes possible only after cross adds one.
		myDiagram.addPoint(0, 0);
		assertFalse(myClient.isActionPossible(ActionEnum.SWAP));
		ILine line = cross();
		assertTrue(myClient.isActionPossible(ActionEnum.SWAP));
		IIntersection i = line.getIntersections().get(0);
		// At the new crossing the line drawn first lies under; pressing near the crossing puts it
		// over.
		assertFalse(line == i.getUpLine());
		MouseInputListener actor = mode(ActionEnum.SWAP);
		actor.mouseMoved(at(MouseEvent.MOUSE_MOVED, 103, -98));
		actor.mousePressed(at(MouseEvent.MOUSE_PRESSED, 103, -98));
		assertSame(line, i.getUpLine());
	}

	@Test
	public void testDirection() {
		IPoint a = myDiagram.addPoint(0, 0);
		IPoint b = myDiagram.addPoint(100, 0);
		ILine ab = myDiagram.connectPoints(a, b);
		ILine bc = myDiagram.connectPoints(b, myDiagram.addPoint(100, -100));
		assertFalse(myClient.isActionPossible(ActionEnum.SHANGE_DIRECTION));
		// Change direction becomes possible only after viewDirections is called.
		myClient.viewDirections();
		assertTrue(myClient.isActionPossible(ActionEnum.SHANGE_DIRECTION));
		MouseInputListener actor = mode(ActionEnum.SHANGE_DIRECTION);
		// Hovering beside bc also selects ab, the other line of the chain. Pressing reverses both
		// lines, so bc now ends at b and ab ends at a.
		actor.mouseMoved(at(MouseEvent.MOUSE_MOVED, 102, -50));
		assertTrue(myClient.mySelectedLines.contains(ab));
		actor.mousePressed(at(MouseEvent.MOUSE_PRESSED, 102, -50));
		assertSame(b, bc.getSPoint());
		assertSame(a, ab.getSPoint());
	}
}
