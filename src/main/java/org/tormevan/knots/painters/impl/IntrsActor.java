/*
 * Swaps the lines at the intersection under the cursor. mouseMoved stores the nearest intersection
 * within the point diameter, or null, and mousePressed passes it to swapLines.
 */
package org.tormevan.knots.painters.impl;

import java.awt.event.MouseEvent;
import java.util.List;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;

public class IntrsActor extends Actor{

	private final PaintDiagramClient client;
	private IIntersection myCurrentIntersection;

    IntrsActor(PaintDiagramClient client) {
        this.client = client;
    }
    

    public void mouseMoved(MouseEvent mouseevent) {
		myCurrentIntersection=client.myDiagram.findIntersection(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),client.myPointDiam);
		mouseevent.getComponent().repaint();
    }


    /**
     * The stored intersection is kept after the press, so repeated clicks without moving swap it
     * again each time.
     */
    public void mousePressed(MouseEvent mouseevent) {
    	if (myCurrentIntersection!=null) {
    		client.myDiagram.swapLines(myCurrentIntersection);
    	}
		mouseevent.getComponent().repaint();
    }

	@Override
	public boolean isActionPossible() {
		// Offered only when some line has an intersection; an empty line list gives false.
		List<ILine> lines = client.myDiagram.getLines();
		for (ILine line : lines) {
			if (line.getIntersections().size()>0)
				return true;
		}
		return false;
	}

	@Override
	public IEnum getActionCode() {
		return ActionEnum.SWAP;
	}
    
    
}
