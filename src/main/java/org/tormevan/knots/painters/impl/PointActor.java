/*
 * Adds a diagram point where the mouse is pressed, keeps moving that point with the drag and lets
 * go of it on release. Pixel positions pass through the client's conversions into model
 * coordinates. While dragged, the new point sits in the client's selection set, so it paints in
 * the selection colour. The action is always available.
 */
package org.tormevan.knots.painters.impl;

import java.awt.event.MouseEvent;

import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;

class PointActor extends Actor {

	IPoint myCurrentPoint = null;
	private final PaintDiagramClient client;

	PointActor(PaintDiagramClient client) {
		this.client = client;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		myCurrentPoint = client.myDiagram.addPoint(client.fromRealXToOur(e.getX()),
				client.fromRealYToOur(e.getY()));
		client.mySelectedPoints.add(myCurrentPoint);
		e.getComponent().repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) { // move the added point, kept inside the component
		int x = e.getX();
		int y = e.getY();
		// Clamps the drag so the point stays at least myPointDiam from every edge: in a 300-wide,
		// 400-high component with diameter 10, y stays within 10–390 and x within 10–290.
		if (e.getComponent().getHeight() - client.myPointDiam < e.getY()) {
			y = e.getComponent().getHeight() - client.myPointDiam;
		}
		if (e.getComponent().getWidth() - client.myPointDiam < e.getX()) {
			x = e.getComponent().getWidth() - client.myPointDiam;
		}
		if (e.getY() < client.myPointDiam) {
			y = client.myPointDiam;
		}
		if (e.getX() < client.myPointDiam) {
			x = client.myPointDiam;
		}
		if (myCurrentPoint != null) {
			client.myDiagram.movePoint(myCurrentPoint, client.fromRealXToOur(x), client.fromRealYToOur(y));
		}
		e.getComponent().repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		myCurrentPoint = null;
		// Clears the whole selection set, not only the point added here.
		client.mySelectedPoints.clear();
		e.getComponent().repaint();
	}

	@Override
	public boolean isActionPossible() {
		return true;
	}

	@Override
	public IEnum getActionCode() {
		return ActionEnum.ADD_POINT;
	}
}
