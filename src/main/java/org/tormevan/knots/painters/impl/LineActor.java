/*
 * Draws new lines between points by dragging. mouseMoved picks a connectable point under the
 * cursor as the start; mouseDragged draws a provisional line through the client, snapping to
 * another connectable point and putting both points in mySelectedPoints. mouseReleased uses the
 * number of selected points to choose between joining two existing points, adding a new end point,
 * or cancelling. Drag and release coordinates are clamped to stay myPointDiam inside the component
 * and converted to diagram coordinates before hit tests.
 */
package org.tormevan.knots.painters.impl;

import java.awt.event.MouseEvent;
import java.util.Iterator;

import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;

class LineActor extends Actor{

    /**
     * Start of the line being drawn, or null when no connectable point has been picked.
     */
    IPoint myCurrentPoint=null;
    private final PaintDiagramClient client;
    
    LineActor(PaintDiagramClient client) {
        this.client = client;
    }
    
    public void mouseReleased(MouseEvent mouseevent) {
        int currentX=mouseevent.getX();
    	int currentY=mouseevent.getY();
        // Clamps each axis to [myPointDiam, size - myPointDiam]; with a width of 400 and a
        // diameter of 10, x = 395 becomes 390 and x = 3 becomes 10.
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
        // Two selected points means the drag snapped onto an existing point. One, with no point
        // under the release, means empty space, so a new point is added at the clamped position.
        if (client.mySelectedPoints.size()==2) {
            Iterator<IPoint> i = client.mySelectedPoints.iterator();
            client.myDiagram.connectPoints(i.next(), i.next());
            client.mySelectedPoints.clear();
            myCurrentPoint=null;
            client.removeNewLine();
        } else if (client.mySelectedPoints.size()==1 && client.myDiagram.findPoint(client.fromRealXToOur(currentX),client.fromRealYToOur(currentY),client.myPointDiam)==null) {
            IPoint pnt=client.myDiagram.addPoint(client.fromRealXToOur(currentX),client.fromRealYToOur(currentY));
            Iterator<IPoint> i = client.mySelectedPoints.iterator();
    		client.myDiagram.connectPoints(i.next(), pnt);
    		client.mySelectedPoints.clear();
    		myCurrentPoint=null;
    		client.removeNewLine();
        } else {
            client.mySelectedPoints.clear();
            myCurrentPoint=null;
    		client.removeNewLine();
        }
        // Whatever happened above, a connectable point under the release becomes the next start,
        // so a just-added end point can be dragged from straight away.
        IPoint ps=client.myDiagram.findPoint(client.fromRealXToOur(currentX),client.fromRealYToOur(currentY),client.myPointDiam);
        if (ps!=null && ps.canConnect()) {
            client.mySelectedPoints.clear();
            client.mySelectedPoints.add(ps);
            myCurrentPoint=ps;
        }
        mouseevent.getComponent().repaint();
    }

    public void mouseDragged(MouseEvent mouseevent) {
        int currentX=mouseevent.getX();
    	int currentY=mouseevent.getY();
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
        mouseevent.getComponent().repaint();
        // A snapped end is passed back in screen coordinates with true, and a free end uses the
        // clamped cursor with false; the selection size left here is what mouseReleased branches
        // on.
        if (myCurrentPoint!=null) {
            IPoint pp=client.myDiagram.findPoint(client.fromRealXToOur(currentX),client.fromRealYToOur(currentY),client.myPointDiam);
            if (pp!=null && pp.canConnect()) {
                client.setNewLine(myCurrentPoint, client.fromOurXToReal(pp.getX()), client.fromOurYToReal(pp.getY()),true);
    			client.mySelectedPoints.clear();
    			client.mySelectedPoints.add(myCurrentPoint);
    			client.mySelectedPoints.add(pp);
            } else {
            	client.setNewLine(myCurrentPoint, currentX, currentY,false);
            	client.mySelectedPoints.clear();
    			client.mySelectedPoints.add(myCurrentPoint);
            }
        }
    }


    public void mouseMoved(MouseEvent mouseevent) {
    	IPoint ps=client.myDiagram.findPoint(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),client.myPointDiam);
        // A point that cannot connect leaves myCurrentPoint and the selection as they were; only
        // empty space clears them.
        if (ps!=null) {
            if (ps.canConnect()) {
            	client.mySelectedPoints.clear();
            	client.mySelectedPoints.add(ps);
            	myCurrentPoint=ps;
            }
        } else {
        	myCurrentPoint=null;
        	client.mySelectedPoints.clear();
        }
        mouseevent.getComponent().repaint();
    }


	@Override
    public boolean isActionPossible() {
        // Offered when points exist and the diagram is not yet complete.
        if (client.myDiagram.getPoints().size()>0 && !client.myDiagram.isComplete())
            return true;
        return false;
    }


    @Override
    public IEnum getActionCode() {
	    return ActionEnum.ADD_LINE;
    }
}
