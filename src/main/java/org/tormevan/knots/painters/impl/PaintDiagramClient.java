/*
 * Paints a knot diagram onto a Swing graphics context and sends mouse input to one of six Actor
 * objects, chosen by action code. Model coordinates have y growing upward. The four conversion
 * methods shift them by myAxis into component pixels, and the actors use these methods too.
 * repaint clears the clip area, then draws any pending rubber-band line, then every line with gaps
 * at under-crossings, then every point on top. Actors in the package read and change the diagram,
 * the selection sets and the pending-line state directly, and history listeners hear of changes
 * through sendHistoryEvent.
 */
package org.tormevan.knots.painters.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;
import org.tormevan.knots.painters.IPainter;

public class PaintDiagramClient implements IPainter {

	/**
	 * When true, drawLine adds an arrowhead near each line's second point; viewDirections flips
	 * it.
	 */
	boolean myDir = false;
	private static final double PREFERRED_WINDOW_SIZE = 0.5;
	private static final double MINIMUM_MODEL_SIZE = 100d;
	private static final int MY_HOME_SCREEN_HEIGHT=1024;
	
	/**
	 * An action code that is not in myMouseListeners leaves the current listener null.
	 */
	public void setCurrentAction(IEnum number) {
		myCurrentMouseListener = myMouseListeners.get(number);
	}

	/**
	 * Field initializers run before the constructor body, so the screen size is ready for the
	 * scaling done there.
	 */
	Dimension myScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * Component pixel position of the model origin: width is added to model x, and model y is
	 * subtracted from height.
	 */
	Dimension myAxis;

	int myPointDiam = 10;
	private int myBorder = 50;

	Color myBgColor = Color.white;
	Color myMainColor = Color.black;
	Color mySelectionColor = new Color(127, 0, 85);
	Color myNewColor = new Color(99, 130, 191);

	double myIntSize = 50.0;

	double myLineLen = 10.0;

	private boolean hasNewLine = false;

	private int myNewX = 0;;
	private int myNewY = 0;;
	IKnotDiagram myDiagram;
	/**
	 * Members of these sets are drawn in mySelectionColor; actors in the package fill and clear
	 * them.
	 */
	HashSet<IPoint> mySelectedPoints = new HashSet<IPoint>();
	HashSet<ILine> mySelectedLines = new HashSet<ILine>();
	HashSet<IIntersection> mySelectedIntersections = new HashSet<IIntersection>();

	private Actor myCurrentMouseListener;

	private HashMap<ActionEnum, Actor> myMouseListeners = new HashMap<ActionEnum, Actor>();
	private IPoint myCurrentPoint;
	private boolean isOk;

	private List<ChangeListener> myHistoryListeners = new LinkedList<ChangeListener>();

	/**
	 * A caller that kept an earlier result still holds the old Actor after setCurrentAction.
	 */
	public MouseInputListener getMouseListener() {
		return myCurrentMouseListener;
	}

	// Constructors {{{
	public PaintDiagramClient(IKnotDiagram diagram, Dimension dimension) {
		// The starting listener and the ADD_POINT entry are the same PointActor object.
		myCurrentMouseListener = new PointActor(this);

		myMouseListeners.put(ActionEnum.ADD_POINT, myCurrentMouseListener);
		myMouseListeners.put(ActionEnum.ADD_LINE, new LineActor(this));
		myMouseListeners.put(ActionEnum.MOVE, new MoveActor(this));
		myMouseListeners.put(ActionEnum.DELETE, new DeleteActor(this));
		myMouseListeners.put(ActionEnum.SWAP, new IntrsActor(this));
		myMouseListeners.put(ActionEnum.SHANGE_DIRECTION, new DirActor(this));
		myDiagram = diagram;
		// Without a dimension, a diagram spanning under 100 units is scaled so its span becomes
		// half the screen height: a span of 20 on a 1024-pixel screen is multiplied by 25.6. The
		// check max > min keeps the division away from zero. The dimension's own values are never
		// read.
		if ( dimension == null ) {
			int max = Math.max(diagram.getMaxXCoordinate(),
					diagram.getMaxYCoordinate());
			int min = Math.min(diagram.getMinXCoordinate(),
					diagram.getMinYCoordinate());
			if (max - min < MINIMUM_MODEL_SIZE && max > min) {
				diagram.resize(myScreenSize.getHeight()/(max - min)*PREFERRED_WINDOW_SIZE);
				max = Math.max(diagram.getMaxXCoordinate(),
						diagram.getMaxYCoordinate());
				min = Math.min(diagram.getMinXCoordinate(),
						diagram.getMinYCoordinate());
			}
			// Sizes are tuned for a 1024-pixel-high screen; on a 768-pixel screen the diameter
			// becomes round(7.5) = 8 and the border round(37.5) = 38.
			myPointDiam = (int)Math.round(((double)myPointDiam * myScreenSize.height/MY_HOME_SCREEN_HEIGHT));
			myBorder = (int)Math.round(((double)myBorder * myScreenSize.height/MY_HOME_SCREEN_HEIGHT));
			if ( myDiagram.getPoints().size() == 0 ) {
				myAxis = new Dimension(myBorder, 
						myBorder);
			} else {
				// Here min and max cover both axes, so model x = min lands at pixel x = border and
				// model y = max lands at pixel y = border.
				myAxis = new Dimension(myBorder - min, 
						myBorder + max);
			}
		} else {
			myPointDiam = (int)Math.round(((double)myPointDiam * myScreenSize.height/MY_HOME_SCREEN_HEIGHT));
			myBorder = (int)Math.round(((double)myBorder * myScreenSize.height/MY_HOME_SCREEN_HEIGHT));
			myAxis = new Dimension(myBorder - myDiagram.getMinXCoordinate(), 
					myBorder + myDiagram.getMaxYCoordinate());
		}
	}

	// }}}

	// Draw methods {{{
	private void drawPoint(IPoint point, Graphics2D g) {
		if (mySelectedPoints.contains(point)) {
			g.setColor(this.mySelectionColor);
		}
		g.fillOval(fromOurXToReal(point.getX()) - myPointDiam / 2, fromOurYToReal(point.getY()) - myPointDiam / 2,
				myPointDiam, myPointDiam);
		g.drawOval(fromOurXToReal(point.getX()) - myPointDiam / 2, fromOurYToReal(point.getY()) - myPointDiam / 2,
				myPointDiam, myPointDiam);
		g.setColor(myMainColor);
	}

	/**
	 * Returns where the line through points 1 and 2 meets the line through 3 and 4, as alpha·P1 +
	 * (1 − alpha)·P2. For P1 = (2,0), P2 = (0,0), P3 = (1,−1), P4 = (1,1) the denominator is 4,
	 * alpha is 0.5 and the result is (1,0). Parallel lines make the denominator zero, which gives
	 * infinite or NaN values.
	 */
	double[] getIntersectionPosition(double x1, double y1,
			 double x2, double y2,
			 double x3, double y3,
			 double x4,double y4 
			 )
	{
		double alpha, denominator;
		denominator = (x1 - x2) * (y4 - y3) - (x4 - x3) * (y1 - y2);
		alpha = ((x4 - x2) * (y4 - y3) - (x4 - x3) * (y4 - y2)) / denominator;
		double[] result = new double[2];
		result[0] = alpha * x1 + (1 - alpha) * x2;
		result[1] = alpha * y1 + (1 - alpha) * y2;
		return result;
	}

	/**
	 * fx and fy are model coordinates and get converted, while sx and sy are already component
	 * pixels. isOk switches the colour to mySelectionColor.
	 */
	void drawNewLine(int fx, int fy, int sx, int sy, Graphics2D g) {
		if (!isOk) {

			g.setColor(this.myNewColor);
		} else {
			g.setColor(this.mySelectionColor);
		}
		g.drawLine(fromOurXToReal(fx), fromOurYToReal(fy), sx, sy);
		g.fillOval(sx - myPointDiam / 2, sy - myPointDiam / 2, myPointDiam,
				myPointDiam);
		g.drawOval(sx - myPointDiam / 2, sy - myPointDiam / 2, myPointDiam,
				myPointDiam);
		g.setColor(myMainColor);
	}

	private void drawLine(ILine line, Graphics2D g) {
		if (mySelectedLines.contains(line)) {
			g.setColor(this.mySelectionColor);
		}
		g.drawLine(fromOurXToReal(line.getFPoint().getX()),
				fromOurYToReal(line.getFPoint().getY()),
				fromOurXToReal(line.getSPoint().getX()),
				fromOurYToReal(line.getSPoint().getY()));
		List<IIntersection> list = line.getIntersections();
		if ( myDir ) {
			drawDirection(line, g);
		}
		// Only crossings where this line passes underneath are handled, so each crossing's gap is
		// drawn once, by its lower line.
		for ( IIntersection i : list ) {
			if (line.equals(i.getDownLine())) {
				ILine line1 = i.getUpLine();
				double ix = i.getPosition()[0];
				double iy = i.getPosition()[1];
				Color tmpColor = g.getColor();
				// A background-coloured disc centred on the crossing cuts a gap into this line;
				// repaint sets the background first so the gap matches the cleared area.
				g.setColor(g.getBackground());
				g.fillOval(
						fromOurXToReal((int) Math.round(ix
								- myPointDiam / 2)),
						fromOurYToReal((int) Math.round(iy
								+ myPointDiam / 2)), myPointDiam,
						myPointDiam);
				g.drawOval(
						fromOurXToReal((int) Math.round(ix
								- myPointDiam / 2)),
						fromOurYToReal((int) Math.round(iy
								+ myPointDiam / 2)), myPointDiam,
						myPointDiam);
				double upfpointX = line1.getFPoint().getX();
				double upfpointY = line1.getFPoint().getY();
				double upspointX = line1.getSPoint().getX();
				double upspointY = line1.getSPoint().getY();
				double rf = Math.sqrt((upfpointX - ix)
						* (upfpointX - ix)
						+ (upfpointY - iy)
						* (upfpointY - iy));
				// Scaling by myPointDiam / (1.5 · distance) puts each end of the redrawn upper
				// piece myPointDiam / 1.5 from the crossing, toward that upper endpoint. With a
				// diameter of 10 that is about 6.7 pixels, past the disc's radius of 5, so the
				// upper line bridges the gap.
				double alpha = myPointDiam / (1.5 * rf);
				double x1 = upfpointX * alpha + ix
						* (1 - alpha);
				double y1 = upfpointY * alpha + iy
						* (1 - alpha);
				double rs = Math.sqrt((upspointX - ix)
						* (upspointX - ix)
						+ (upspointY - iy)
						* (upspointY - iy));
				alpha = myPointDiam / (1.5 * rs);
				double x2 = upspointX * alpha + ix
						* (1 - alpha);
				double y2 = upspointY * alpha + iy
						* (1 - alpha);
				if ( mySelectedLines.contains(line1) ) {
					g.setColor(this.mySelectionColor);
				} else {
					g.setColor(myMainColor);
				}
				g.drawLine(fromOurXToReal((int) x1),
						fromOurYToReal((int) y1),
						fromOurXToReal((int) x2),
						fromOurYToReal((int) y2));
				// Repaints the upper line's arrow over the freshly erased disc.
				if ( myDir ) {
					drawDirection(line1, g);
				}
				g.setColor(tmpColor);
			}
		}
		g.setColor(myMainColor);
		if (mySelectedLines.contains(line)) {
			g.setColor(this.mySelectionColor);
		}
		g.setColor(myMainColor);
	}

	/**
	 * Builds a filled triangle pointing along the line into its second point, worked out in model
	 * coordinates from the unit vector that runs back toward the first point.
	 */
	private void drawDirection(ILine line, Graphics2D g) {
		double upfpointX = line.getFPoint().getX();
		double upfpointY = line.getFPoint().getY();
		double upspointX = line.getSPoint().getX();
		double upspointY = line.getSPoint().getY();
		double dist = Math.sqrt((upspointX - upfpointX)
				* (upspointX - upfpointX)
				+ (upspointY - upfpointY)
				* (upspointY - upfpointY));
		int[] x = new int[3];
		int[] y = new int[3];
		
		// arrowhead triangle placed near the second point of the line
		double cos = 12.0/13.0;
		double sin = 1.0/13.0;
		// With a diameter of 10 the tip sits 15 units back from the second point, just clear of
		// its dot. The two base corners lie len back along the line's direction, turned either way
		// by the cos and sin pair.
		double len2 = myPointDiam+5;
		double len = len2+30;
		x[0] = fromOurXToReal((int) Math.round(len*((upfpointX - upspointX)*cos - (upfpointY - upspointY)*sin)/dist + upspointX));
		x[1] = fromOurXToReal((int) Math.round(len*((upfpointX - upspointX)*cos + (upfpointY - upspointY)*sin)/dist + upspointX));
		y[0] = fromOurYToReal((int) Math.round(len*((upfpointX - upspointX)*sin + (upfpointY - upspointY)*cos)/dist + upspointY));
		y[1] = fromOurYToReal((int) Math.round(len*(-(upfpointX - upspointX)*sin + (upfpointY - upspointY)*cos)/dist + upspointY));
		x[2] = fromOurXToReal(line.getSPoint().getX() + 
				(int) Math.round(len2*(upfpointX - upspointX)/dist));
		y[2] = fromOurYToReal(line.getSPoint().getY() + 
				(int) Math.round(len2*(upfpointY - upspointY)/dist));
		
		g.drawPolygon(x, y, 3);
		g.fillPolygon(x, y, 3);
	}
	// }}}

	// Paint invoke methods {{{
	public int getWidth() {
		// Width and height share one formula: the span over both axes plus a border on each side,
		// so the drawing area is square. Coordinates from −20 to 180 with a border of 50 give 300,
		// and an empty diagram gets half the screen height.
		if ( myDiagram.getPoints().size() == 0 ) {
			return (int)(myScreenSize.height*PREFERRED_WINDOW_SIZE);
		}
		int max = Math.max(myDiagram.getMaxXCoordinate(), myDiagram
				.getMaxYCoordinate());
		int min = Math.min(myDiagram.getMinXCoordinate(), myDiagram
				.getMinYCoordinate());
		return Math.abs(max - min) + 2 * myBorder;
	}

	public int getHeight() {
		if ( myDiagram.getPoints().size() == 0 ) {
			return (int)(myScreenSize.height*PREFERRED_WINDOW_SIZE);
		}
		int max = Math.max(myDiagram.getMaxXCoordinate(), myDiagram
				.getMaxYCoordinate());
		int min = Math.min(myDiagram.getMinXCoordinate(), myDiagram
				.getMinYCoordinate());
		return Math.abs(max - min) + 2 * myBorder;
	}

	public void repaint(Graphics2D g) {

		// Draw order matters: lines come after the rubber-band line and points come last, so each
		// point's dot covers the ends of its lines.
		g.setBackground(myBgColor);
		g.setColor(this.myBgColor);
		// Clears from the origin using only the clip's width and height.
		g.fillRect(0, 0, g.getClip().getBounds().width,
				g.getClip().getBounds().height); // clear old
		g.setColor(myMainColor);
		// repaint
		g.setBackground(myBgColor);
		if (hasNewLine) {
			drawNewLine(myCurrentPoint.getX(), this.myCurrentPoint.getY(), myNewX, myNewY, g);
		}
		List<ILine> lines = myDiagram.getLines();
		for (ILine line : lines) {
			drawLine(line, g);
		}
		List<IPoint> points = myDiagram.getPoints();
		for (IPoint point : points) {
			drawPoint(point, g);
		}
	}

	// }}}

	// Coordinate move {{{
	int fromRealXToOur(int x) {
		// Example with myAxis of (70, 250): pixel (100, 50) becomes model (30, 200), and the
		// fromOur methods reverse it; y is flipped in both directions.
		return x - myAxis.width;
	}

	int fromRealYToOur(int y) {
		return myAxis.height - y;
	}

	int fromOurXToReal(int x) {
		return x + myAxis.width;
	}

	int fromOurYToReal(int y) {
		return myAxis.height - y;
	}

	// }}}

	public void increase(Double coeff) {
		// Only the diagram's coordinates are scaled; myAxis keeps the value set in the
		// constructor.
		myDiagram.resize(coeff);
	}

	void setNewLine(IPoint point, int x, int y, boolean isOk) {
		// Stores the pending line's start point, the cursor's pixel position and the colour choice
		// for the next repaint; nothing is drawn until then.
		hasNewLine = true;
		this.isOk = isOk;
		myNewX = x;
		myNewY = y;
		myCurrentPoint = point;
	}

	void removeNewLine() {
		// Only the flag is cleared; the stored point and position stay until the next setNewLine.
		hasNewLine = false;
	}

	public IKnotDiagram getKnotDiagram() {
		return myDiagram;
	}

	public boolean isActionPossible(IEnum actionCode) {
		// A code that is not an ActionEnum throws ClassCastException.
		ActionEnum aec = (ActionEnum)actionCode;
		return myMouseListeners.get(aec).isActionPossible();
	}

	public IEnum getCurrentAction() {
		return myCurrentMouseListener.getActionCode();
	}

	public void viewDirections() {
		myDir = !myDir;
	}
	public boolean hasDirections() {
		return myDir;
	}

	public void addHistoryListener(ChangeListener lhistoryChangeListener) {
		myHistoryListeners.add(lhistoryChangeListener);
	}
	
	void sendHistoryEvent(ChangeEvent e) {
		// Listeners are called in the order they were added, on the calling thread.
		for ( ChangeListener cl : myHistoryListeners ) {
			cl.stateChanged(e);
		}
	}
}
// vim: fdm=marker ts=4
