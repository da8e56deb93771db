/*
 * Keeps a knot diagram as lists of points and straight lines, where each point ends at most two
 * lines and each line stores the crossings it shares with other lines. The nested Point, Line and
 * Intersection classes hand out their live lists, and the diagram edits those lists and their
 * fields directly, so every object passed in must come from this diagram for the casts to work.
 * Each mutating method first changes the geometry, then calls updateIntersections for every moved
 * or new line, and last sends one ChangeEvent whose source is a DiagramChangesEnum value.
 * connectPoints and reverseChain keep each chain or closed curve running one way.
 */
package org.tormevan.knots.diagram.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;

/**
 * Knot diagram that keeps its chains oriented one way and its crossings current after every
 * change.
 */
public class KnotDiagram implements IKnotDiagram {

	/**
	 * The line list is handed out live by getLine and edited through it by connectPoints and
	 * detachLine; canConnect caps it at two lines.
	 */
	private static class Point implements IPoint {
		private int myX;
		private int myY;
		private List<ILine> myLines = new ArrayList<ILine>();

		Point(int x, int y) {
			myX = x;
			myY = y;
		}

		public int getX() {
			return myX;
		}

		public int getY() {
			return myY;
		}

		public List<ILine> getLine() {
			return myLines;
		}

		public boolean canConnect() {
			return myLines.size() < 2;
		}
	}

	/**
	 * reverseChain swaps myFPoint and mySPoint in place; the intersection list holds each crossing
	 * this line takes part in, the very object the other line also holds.
	 */
	private static class Line implements ILine {
		private IPoint myFPoint;
		private IPoint mySPoint;
		private List<IIntersection> myIntersections = new ArrayList<IIntersection>();

		Line(IPoint fPoint, IPoint sPoint) {
			myFPoint = fPoint;
			mySPoint = sPoint;
		}

		public IPoint getFPoint() {
			return myFPoint;
		}

		public IPoint getSPoint() {
			return mySPoint;
		}

		public List<IIntersection> getIntersections() {
			return myIntersections;
		}
	}

	/**
	 * swapLines swaps the up and down fields and updateIntersections replaces myPosition, so a
	 * crossing keeps its identity while its lines move.
	 */
	private static class Intersection implements IIntersection {
		private ILine myUpLine;
		private ILine myDownLine;
		private double[] myPosition;

		Intersection(ILine upLine, ILine downLine, double[] position) {
			myUpLine = upLine;
			myDownLine = downLine;
			myPosition = position;
		}

		public ILine getUpLine() {
			return myUpLine;
		}

		public ILine getDownLine() {
			return myDownLine;
		}

		public double[] getPosition() {
			return myPosition;
		}
	}

	/**
	 * Points and lines in order of creation; BasicDiagramWriter saves each one by its index in
	 * these lists.
	 */
	private List<IPoint> myPoints = new ArrayList<IPoint>();
	private List<ILine> myLines = new ArrayList<ILine>();
	private List<ChangeListener> myChangeListeners = new LinkedList<ChangeListener>();

	public IPoint addPoint(int x, int y) {
		IPoint point = new Point(x, y);
		myPoints.add(point);
		sendChangeEvent(DiagramChangesEnum.ADD_POINT);
		return point;
	}

	/**
	 * Only the lines at the moved point can change their crossings, so only those are recomputed.
	 */
	public void movePoint(IPoint point, int x, int y) {
		Point p = (Point) point;
		p.myX = x;
		p.myY = y;
		for (ILine line : p.myLines) {
			updateIntersections(line);
		}
		sendChangeEvent(DiagramChangesEnum.MOVE);
	}

	public void removePoint(IPoint point) {
		// The list is copied because detachLine removes each line from this same point's list,
		// which would break iteration over the original.
		for (ILine line : new ArrayList<ILine>(point.getLine())) {
			detachLine(line);
		}
		myPoints.remove(point);
		sendChangeEvent(DiagramChangesEnum.REMOVE_POINT);
	}

	public void removeLine(ILine line) {
		detachLine(line);
		sendChangeEvent(DiagramChangesEnum.REMOVE_LINE);
	}

	/**
	 * Unlinks the line from both end points, from the crossing list of each line it crossed and
	 * from the diagram, without an event so that each caller sends its own.
	 */
	private void detachLine(ILine line) {
		line.getFPoint().getLine().remove(line);
		line.getSPoint().getLine().remove(line);
		for (IIntersection i : line.getIntersections()) {
			// Each crossing sits in two lines' lists; the line that is not this one still holds
			// it.
			ILine other = line == i.getUpLine() ? i.getDownLine() : i.getUpLine();
			other.getIntersections().remove(i);
		}
		myLines.remove(line);
	}

	/**
	 * The new line runs from an end of a chain to a start. When both points end chains that run
	 * against each other, the chain of the first point is reversed first.
	 */
	public ILine connectPoints(IPoint point1, IPoint point2) {
		// A loop to the same point, or a point that already ends two lines, gives null and sends
		// no event.
		if (point1 == point2 || !point1.canConnect() || !point2.canConnect()) {
			return null;
		}
		// Both points end a chain pointing the same way, both starts or both ends, so no direction
		// of the new line fits both; reversing point1's chain makes them opposite. Example: a→b
		// and d→c joined at b and c, both ends, turns a→b into b→a, so b becomes a start.
		if (point1.getLine().size() == 1 && point2.getLine().size() == 1
				&& isStart(point1) == isStart(point2)) {
			reverseChain(point1.getLine().get(0));
		}
		ILine line;
		// The new line must leave an end and enter a start: when point1 starts a chain or point2
		// ends one, it runs point2 to point1. Example: with a→b drawn, connectPoints(c, b) finds b
		// an end and builds b→c; two free points give point1→point2.
		if (isStart(point1) || (point2.getLine().size() == 1 && !isStart(point2))) {
			line = new Line(point2, point1);
		} else {
			line = new Line(point1, point2);
		}
		point1.getLine().add(line);
		point2.getLine().add(line);
		myLines.add(line);
		updateIntersections(line);
		sendChangeEvent(DiagramChangesEnum.ADD_LINE);
		return line;
	}

	private boolean isStart(IPoint point) {
		// True only for a point with exactly one line that leaves it; a free point or a point
		// inside a chain is neither start nor end.
		return point.getLine().size() == 1 && point.getLine().get(0).getFPoint() == point;
	}

	private void reverseChain(ILine line) {
		// Breadth-first walk over lines that share a point, collecting the whole chain or closed
		// curve; the set stops the walk from looping around a closed curve.
		Set<ILine> chain = new HashSet<ILine>();
		LinkedList<ILine> queue = new LinkedList<ILine>();
		queue.add(line);
		while (!queue.isEmpty()) {
			ILine next = queue.remove();
			if (chain.add(next)) {
				queue.addAll(next.getFPoint().getLine());
				queue.addAll(next.getSPoint().getLine());
			}
		}
		// Swapping the ends leaves each segment where it was, so crossings and their over and
		// under lines need no update.
		for (ILine next : chain) {
			Line l = (Line) next;
			IPoint point = l.myFPoint;
			l.myFPoint = l.mySPoint;
			l.mySPoint = point;
		}
	}

	/**
	 * Brings the crossings of the line with every other line up to date. A new crossing puts this
	 * line up; a kept one keeps its up and down lines.
	 */
	private void updateIntersections(ILine line) {
		// Each other line is checked once; this line's crossing list shows whether the pair
		// already had a crossing.
		for (ILine other : myLines) {
			if (other == line) {
				continue;
			}
			Intersection old = null;
			for (IIntersection i : line.getIntersections()) {
				if (i.getUpLine() == other || i.getDownLine() == other) {
					old = (Intersection) i;
				}
			}
			double[] position = getCrossing(line, other);
			// Three cases: the segments no longer cross, so the old crossing leaves both lists;
			// they still cross, so only the position changes and the over and under order
			// survives; or they cross anew, with this line on top.
			if (position == null) {
				if (old != null) {
					line.getIntersections().remove(old);
					other.getIntersections().remove(old);
				}
			} else if (old != null) {
				old.myPosition = position;
			} else {
				Intersection i = new Intersection(line, other, position);
				line.getIntersections().add(i);
				other.getIntersections().add(i);
			}
		}
	}

	/**
	 * @return the point where the two segments meet inside both, else null
	 */
	private static double[] getCrossing(ILine line1, ILine line2) {
		double x1 = line1.getFPoint().getX();
		double y1 = line1.getFPoint().getY();
		double dx1 = line1.getSPoint().getX() - x1;
		double dy1 = line1.getSPoint().getY() - y1;
		double x2 = line2.getFPoint().getX() - x1;
		double y2 = line2.getFPoint().getY() - y1;
		double dx2 = line2.getSPoint().getX() - line2.getFPoint().getX();
		double dy2 = line2.getSPoint().getY() - line2.getFPoint().getY();
		// Cross product of the two directions; zero means parallel or collinear segments, which
		// count as no crossing.
		double denominator = dx1 * dy2 - dy1 * dx2;
		if (denominator == 0) {
			return null;
		}
		// t and u are the fractions along line1 and line2 where they meet, from solving F1 + t·d1
		// = F2 + u·d2 with cross products. Example: (0,50)→(100,50) and (50,0)→(50,100) give t = u
		// = 0.5 and the point (50,50).
		double t = (x2 * dy2 - y2 * dx2) / denominator;
		double u = (x2 * dy1 - y2 * dx1) / denominator;
		// The strict bounds exclude the ends, so lines that share a point or touch at an end never
		// cross.
		if (t <= 0 || t >= 1 || u <= 0 || u >= 1) {
			return null;
		}
		return new double[] { x1 + t * dx1, y1 + t * dy1 };
	}

	/**
	 * Because of <=, a point exactly diam away still counts and ties go to the later point.
	 */
	public IPoint findPoint(int x, int y, int diam) {
		IPoint result = null;
		double min = diam;
		for (IPoint point : myPoints) {
			double distance = Math.hypot(point.getX() - x, point.getY() - y);
			if (distance <= min) {
				min = distance;
				result = point;
			}
		}
		return result;
	}

	public ILine findLine(int x, int y, int distance) {
		ILine result = null;
		double min = distance;
		for (ILine line : myLines) {
			double fx = line.getFPoint().getX();
			double fy = line.getFPoint().getY();
			double dx = line.getSPoint().getX() - fx;
			double dy = line.getSPoint().getY() - fy;
			double t = 0;
			if (dx != 0 || dy != 0) {
				// Projects (x, y) on the segment and clamps the fraction to [0, 1], so the nearest
				// spot may be an end; a zero-length line uses its F point. Example: (-3, 0) on
				// (0,0)→(8,0) gives -0.375, clamped to 0, so the distance is 3.
				t = Math.max(0, Math.min(1, ((x - fx) * dx + (y - fy) * dy) / (dx * dx + dy * dy)));
			}
			double d = Math.hypot(fx + t * dx - x, fy + t * dy - y);
			if (d <= min) {
				min = d;
				result = line;
			}
		}
		return result;
	}

	public IIntersection findIntersection(int x, int y, int diam) {
		IIntersection result = null;
		double min = diam;
		for (ILine line : myLines) {
			// Each crossing is in both its lines' lists, so it is checked twice at the same
			// distance.
			for (IIntersection i : line.getIntersections()) {
				double distance = Math.hypot(i.getPosition()[0] - x, i.getPosition()[1] - y);
				if (distance <= min) {
					min = distance;
					result = i;
				}
			}
		}
		return result;
	}

	public void swapLines(IIntersection intersection) {
		Intersection i = (Intersection) intersection;
		ILine line = i.myUpLine;
		i.myUpLine = i.myDownLine;
		i.myDownLine = line;
		sendChangeEvent(DiagramChangesEnum.SWAP);
	}

	public void changeLineDirection(ILine line) {
		reverseChain(line);
		sendChangeEvent(DiagramChangesEnum.SHANGE_DIRECTION);
	}

	public List<IPoint> getPoints() {
		return myPoints;
	}

	public List<ILine> getLines() {
		return myLines;
	}

	public boolean isComplete() {
		for (IPoint point : myPoints) {
			if (point.getLine().size() != 2) {
				return false;
			}
		}
		// Any point with fewer than two lines already returned false; an empty diagram counts as
		// not complete.
		return myPoints.size() > 0;
	}

	public int getMinXCoordinate() {
		return getExtreme(true, false);
	}

	public int getMaxXCoordinate() {
		return getExtreme(true, true);
	}

	public int getMinYCoordinate() {
		return getExtreme(false, false);
	}

	public int getMaxYCoordinate() {
		return getExtreme(false, true);
	}

	/**
	 * @return the least or greatest x or y of the points, 0 without points
	 */
	private int getExtreme(boolean isX, boolean isMax) {
		int result = 0;
		for (int i = 0; i < myPoints.size(); i++) {
			int value = isX ? myPoints.get(i).getX() : myPoints.get(i).getY();
			// The first point seeds the result, so negative coordinates work; with no points the
			// loop never runs and 0 is returned.
			if (i == 0 || (isMax ? value > result : value < result)) {
				result = value;
			}
		}
		return result;
	}

	public void resize(double factor) {
		for (IPoint point : myPoints) {
			Point p = (Point) point;
			// Rounds to the nearest integer; all points move before any crossing is recomputed, so
			// no update sees a half-resized diagram.
			p.myX = (int) Math.round(p.myX * factor);
			p.myY = (int) Math.round(p.myY * factor);
		}
		for (ILine line : myLines) {
			updateIntersections(line);
		}
		sendChangeEvent(DiagramChangesEnum.MOVE);
	}

	public void addChangeListener(ChangeListener listener) {
		myChangeListeners.add(listener);
	}

	private void sendChangeEvent(DiagramChangesEnum change) {
		// The source is the kind of change; listeners run in the order they were added, on the
		// calling thread.
		ChangeEvent e = new ChangeEvent(change);
		for (ChangeListener listener : myChangeListeners) {
			listener.stateChanged(e);
		}
	}
}
