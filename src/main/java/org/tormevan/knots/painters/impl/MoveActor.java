/*
 * Moves a point by dragging it. mouseMoved hit-tests a point under the cursor and makes it the
 * current point and the only selection. mouseDragged then moves that point to the clamped cursor
 * position in diagram coordinates.
 */
package org.tormevan.knots.painters.impl;

import java.awt.event.MouseEvent;

import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;

public class MoveActor extends Actor{
	
	private final PaintDiagramClient client;
	private IPoint myCurrentPoint;
	
    MoveActor(PaintDiagramClient client) {
        this.client = client;
    }
    
    /**
     * AWT sends no mouseMoved events while a button is held, so the point picked here stays fixed
     * for the whole drag, even if the cursor passes over another point.
     */
    public void mouseMoved(MouseEvent mouseevent) {
    	IPoint ps=client.myDiagram.findPoint(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),client.myPointDiam);
        if (ps!=null) {
    		client.mySelectedPoints.clear();
    		client.mySelectedPoints.add(ps);
    		myCurrentPoint=ps;
    	} else {
    		myCurrentPoint=null;
    		client.mySelectedPoints.clear();
    	}
		mouseevent.getComponent().repaint();
    }

    public void mouseDragged(MouseEvent mouseevent) {
        int currentX=mouseevent.getX();
    	int currentY=mouseevent.getY();
        // The cursor is kept myPointDiam inside the component, so for a height of 300 and a
        // diameter of 10, y = 320 is stored as 290.
        if (mouseevent.getComponent().getHeight()-client.myPointDiam<mouseevent.getY()) {
            currentY=mouseevent.getComponent().getHeight() - client.myPointDiam;
        }
        if (mouseevent.getComponent().getWidth()-client.myPointDiam<mouseevent.getX()) {
            currentX=mouseevent.getComponent().getWidth()-client.myPointDiam;
        }
        if (mouseevent.getY()<client.myPointDiam) {
            currentY=client.myPointDiam;
        }
        if (mouseevent.getX()<client.myPointDiam) {
            currentX=client.myPointDiam;
        }
        // A drag that starts over empty space leaves myCurrentPoint null and moves nothing.
        if (myCurrentPoint!=null) {
    		client.myDiagram.movePoint(myCurrentPoint, client.fromRealXToOur(currentX),client.fromRealYToOur(currentY));
        }
		mouseevent.getComponent().repaint();
    }


	@Override
	public boolean isActionPossible() {
        if (client.myDiagram.getPoints().size()>0)
            return true;
        return false;
	}


	@Override
	public IEnum getActionCode() {
		return ActionEnum.MOVE;
	}
    
}
