/*
 * Deletes the point or line under the cursor in the shared diagram. mouseMoved hit-tests points
 * first, then lines with twice the point tolerance, records the target and fills the client's
 * selection sets for painting. mousePressed then removes whatever the last move recorded. When a
 * removed point cannot connect, its two neighbours are joined by a new line unless they are the
 * same point.
 */
package org.tormevan.knots.painters.impl;

import java.awt.event.MouseEvent;

import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;

public class DeleteActor extends Actor{

	private final PaintDiagramClient client;
	private IPoint myCurrentPoint;
    private ILine myCurrentLine;
	private int i=0;

    DeleteActor(PaintDiagramClient client) {
        this.client = client;
    }
    
    
    /**
     * Both selections are cleared first, so a miss leaves nothing highlighted, and a point under
     * the cursor always wins over a line.
     */
    public void mouseMoved(MouseEvent mouseevent) {
        IPoint ip = client.myDiagram.findPoint(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),
                client.myPointDiam);
        myCurrentPoint = null;
        client.mySelectedPoints.clear();
        myCurrentLine = null;
        client.mySelectedLines.clear();
        if (ip != null) {
            client.mySelectedPoints.clear();
            client.mySelectedPoints.add(ip);
            if (ip.getLine() != null) {
				for (ILine line : ip.getLine()) {
					client.mySelectedLines.add(line);
				}
            }
            myCurrentPoint = ip;
        } else {
            ILine line = client.myDiagram.findLine(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),2*client.myPointDiam);
            if (line != null) {
                i++;
                myCurrentLine = line;
                client.mySelectedLines.add(line);
            }
        }
        mouseevent.getComponent().repaint();
    }
    
    

    public void mousePressed(MouseEvent mouseevent) {
    	if (myCurrentPoint!=null) {
            IPoint point = null;
            IPoint point2 = null;
            if (!myCurrentPoint.canConnect()) {
                if (myCurrentPoint.getLine().get(0).getFPoint().equals(myCurrentPoint)) {
                    point = myCurrentPoint.getLine().get(1).getFPoint();
                    point2 = myCurrentPoint.getLine().get(0).getSPoint();
                } else {
                    point = myCurrentPoint.getLine().get(1).getSPoint();
                    point2 = myCurrentPoint.getLine().get(0).getFPoint();
                }
            }
    		client.myDiagram.removePoint(myCurrentPoint);
            // Skipped when there was no pair to rejoin, or when both neighbours are the same
            // point, which would otherwise be connected to itself.
            if (point!=point2 && point!=null) {
                client.myDiagram.connectPoints(point, point2);
            }
    		// Clearing the target means a second press without a mouse move deletes nothing.
    		myCurrentPoint=null;
    	} else if (myCurrentLine!=null) {
    		client.myDiagram.removeLine(myCurrentLine);
    		myCurrentLine=null;
    	}
    }


	@Override
	public boolean isActionPossible() {
        // Offered as soon as the diagram has at least one point.
        if (client.myDiagram.getPoints().size()>0)
            return true;
        return false;
	}


	@Override
	public IEnum getActionCode() {
		return ActionEnum.DELETE;
	}
    
}
