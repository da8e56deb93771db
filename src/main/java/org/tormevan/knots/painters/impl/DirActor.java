/*
 * Reverses the direction of a chain of connected lines picked under the cursor. On move and on
 * release it hit-tests a line, then walks outward in both directions through shared end points,
 * highlighting the lines and end points it reaches. mousePressed passes the last hit line to
 * changeLineDirection. The action is offered only when lines exist and the client reports
 * directions.
 */
package org.tormevan.knots.painters.impl;

import java.awt.event.MouseEvent;

import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.painters.Actor;
import org.tormevan.knots.painters.IEnum;

public class DirActor extends Actor{
	private PaintDiagramClient client;
	private ILine myCurrentLine;
	
	DirActor(PaintDiagramClient client) {
		this.client=client;
	}

	@Override
	public boolean isActionPossible() {
        if (client.myDiagram.getLines().size()>0 && client.hasDirections())
            return true;
        return false;
	}

	@Override
	public IEnum getActionCode() {
		return ActionEnum.SHANGE_DIRECTION;
	}

   public void mouseMoved(MouseEvent mouseevent) {
	   myCurrentLine =null;
       client.mySelectedLines.clear();
       client.mySelectedPoints.clear();
       ILine line = client.myDiagram.findLine(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),2*client.myPointDiam);
       if (line!=null) {
    	   myCurrentLine =line;
    	   client.mySelectedLines.add(line);
    	   client.mySelectedPoints.add(line.getSPoint());
    	   client.mySelectedPoints.add(line.getFPoint());
    	   // The forward walk stops at an open end, where nextLine returns null, or when it comes
    	   // back to the starting line on a closed loop; the backward walk below does the same
    	   // from the other end.
    	   for (ILine line1=nextLine(line) ; line1!=null && line1!=line ; line1=nextLine(line1)) {
    		   client.mySelectedLines.add(line1);
        	   client.mySelectedPoints.add(line1.getSPoint());
    	   }
    	   for (ILine line1=previousLine(line) ; line1!=null && line1!=line ; line1=previousLine(line1)) {
    		   client.mySelectedLines.add(line1);
        	   client.mySelectedPoints.add(line1.getFPoint());
    	   }
       }

       mouseevent.getComponent().repaint();
   }

   public void mousePressed(MouseEvent mouseevent) {
       if(myCurrentLine!=null) {
            client.myDiagram.changeLineDirection(myCurrentLine);
            myCurrentLine =null;
       }
	   mouseevent.getComponent().repaint();
   }

   /**
    * Repeats the hover hit-test because mousePressed cleared myCurrentLine, so without this a
    * second click in place would do nothing until the mouse moved.
    */
   public void mouseReleased(MouseEvent mouseevent) {
	   myCurrentLine =null;
       client.mySelectedLines.clear();
       client.mySelectedPoints.clear();
       ILine line = client.myDiagram.findLine(client.fromRealXToOur(mouseevent.getX()),client.fromRealYToOur(mouseevent.getY()),2*client.myPointDiam);
       if (line!=null) {
    	   myCurrentLine =line;
    	   client.mySelectedLines.add(line);
    	   client.mySelectedPoints.add(line.getSPoint());
    	   client.mySelectedPoints.add(line.getFPoint());
    	   for (ILine line1=nextLine(line) ; line1!=null && line1!=line ; line1=nextLine(line1)) {
    		   client.mySelectedLines.add(line1);
        	   client.mySelectedPoints.add(line1.getSPoint());
    	   }
    	   for (ILine line1=previousLine(line) ; line1!=null && line1!=line ; line1=previousLine(line1)) {
    		   client.mySelectedLines.add(line1);
        	   client.mySelectedPoints.add(line1.getFPoint());
    	   }
       }
       mouseevent.getComponent().repaint();
   }
   
   
   /**
    * Returns the other line attached at this line's SPoint, or null when that point has a single
    * line; if the SPoint's lines are [A, B], passing A gives B and passing B gives A.
    */
   private ILine nextLine(ILine line) {
	   if (line.getSPoint().getLine().size() == 1)
		   return null;
	   else {
		   ILine line1;
		   if (line.getSPoint().getLine().get(0) == line) {
			   line1 = line.getSPoint().getLine().get(1);
		   } else {
			   line1 = line.getSPoint().getLine().get(0);
		   }
		   return line1;
	   }
   }
   
   /**
    * Same as nextLine, but through the FPoint end.
    */
   private ILine previousLine(ILine line) {
	   if (line.getFPoint().getLine().size() == 1)
		   return null;
	   else {
		   ILine line1;
		   if (line.getFPoint().getLine().get(0) == line) {
			   line1 = line.getFPoint().getLine().get(1);
		   } else {
			   line1 = line.getFPoint().getLine().get(0);
		   }
		   return line1;
	   }
   }
	
}
