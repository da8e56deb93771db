/*
 * Models one crossing of a knot diagram as four strand ends, and links each end to an end of a
 * neighbouring crossing so the diagram can be resolved one crossing at a time. Ends 0 and 1 are
 * the start and end of the over line. countSignumAndAll uses the crossing's handedness to choose
 * which of 2 and 3 is the start of the under line, and that choice also gives the crossing's sign.
 * The two connect methods splice the neighbours past this crossing in the two ways of smoothing it
 * and return how many closed rings this makes. setAsWas points every neighbour back here.
 */
package org.tormevan.knots.simple;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.ILine;

/**
 * Use as complementary to line for scan knots
 */
public class SimpleIntersection {
	/**
	 * The diagram crossing whose up and down lines supply the geometry and decide which line a
	 * slot belongs to.
	 */
	private IIntersection myParent;
	
	/**
	 * Slot numbers of the line ends: the over line's start and end stay 0 and 1, while the under
	 * line's start and end get 2 and 3 in an order set by countSignumAndAll.
	 */
	private int fUpNumber;
	private int fDownNumber;
	private int sUpNumber;
	private int sDownNumber;
	/**
	 * For each slot 0..3, the crossing reached by following the strand out of that end, and in
	 * myNeighbourPoints the slot it arrives at there; a crossing can be its own neighbour when a
	 * strand returns to it.
	 */
	private SimpleIntersection[] myNeighbours;
	private int[] myNeighbourPoints;
	private int mySignum;
	
	String myName;
	
	/**
	 * The number only builds the label used by toString; both lines of the parent crossing must
	 * already have their two points, because countSignumAndAll reads them here.
	 */
	public SimpleIntersection(final IIntersection intersection, final int number) {
		fUpNumber = 0;
		fDownNumber = 2;
		sUpNumber = 1;
		sDownNumber = 3;
		myNeighbours = new SimpleIntersection[4];
		myNeighbourPoints = new int[4];
		myParent = intersection;
		myName = "SI"+number;
		countSignumAndAll();
	}
				
	public IIntersection getParent() {
		return myParent;
	}
	
	/**
	 * Any line other than the parent's up line is treated as the down line.
	 */
	public int getFNumber(final ILine line) {
		if (line.equals(myParent.getUpLine())) {
			return fUpNumber;
		} 
		return fDownNumber;
	}
	
	/**
	 * Writes only this side of a link, so callers make each link by calling set on both crossings.
	 */
	public void set(final int slot, final SimpleIntersection si, final int siNumber) {
		myNeighbours[slot] = si;
		myNeighbourPoints[slot] = siNumber;
	}
	
	public int getSNumber(final ILine line) {
		if (line.equals(myParent.getUpLine())) { 
			return sUpNumber;
		}
		return sDownNumber;
	}
	
	/**
	 * Moves the origin to the over line's start and takes the cross product of the over line's
	 * direction with the under line's start; only the sign of that value is tested. For over
	 * (0,0)->(1,0) and under start (0,1): -0*0 + 1*1 = 1 > 0, so slot 2 and sign -1. Under start
	 * (0,-1) gives -1, so slot 3 and sign +1.
	 */
	private void countSignumAndAll() {
		int upFX = myParent.getUpLine().getFPoint().getX();
		int upFY = myParent.getUpLine().getFPoint().getY();
		int upSX = myParent.getUpLine().getSPoint().getX();
		int upSY = myParent.getUpLine().getSPoint().getY();
		int downFX = myParent.getDownLine().getFPoint().getX();
		int downFY = myParent.getDownLine().getFPoint().getY();
		int downSX = myParent.getDownLine().getSPoint().getX();
		int downSY = myParent.getDownLine().getSPoint().getY();
		//Going to vector
		upSX = upSX - upFX;
		upSY = upSY - upFY;
		downFX = downFX - upFX;
		downSX = downSX - upFX;
		downFY = downFY - upFY;
		downSY = downSY - upFY;
		//Rotate -90
		downFY = -downFX*upSY + downFY*upSX;
		downSY = -downSX*upSY + downSY*upSX;
		// Zero, when the under start lies on the over line's direction, goes to the else branch.
		if (downFY > 0) {
			fDownNumber = 2;
			sDownNumber = 3;
			mySignum = -1;
		} else {
			fDownNumber = 3;
			sDownNumber = 2;
			mySignum = 1;
		}
	}
	
	public int getSignum() {
		return mySignum;
	}
	
	/**
	 * Smooths the crossing by joining end 0 with end 2 and end 1 with end 3. The neighbours on
	 * each pair are linked directly to each other, skipping this crossing. The return value counts
	 * the rings closed when a pair's strand already runs back into this crossing; for example,
	 * slot 0 leading straight back to slot 2 closes one ring.
	 */
	public int connectAType() {
		int result = 0;
		//Make regular type A
		if (myNeighbours[0].equals(this)) {
			if (myNeighbourPoints[0] == 2) {
				result++;
				if (myNeighbours[3].equals(this)) {
					result++;
				} else {
					myNeighbours[1].set(myNeighbourPoints[1], myNeighbours[3], myNeighbourPoints[3]);
					myNeighbours[3].set(myNeighbourPoints[3], myNeighbours[1], myNeighbourPoints[1]);
				}
			} else {
				// Here slot 0 loops to slot 1 or slot 3; if slot 2 also loops back, the loops and
				// the joins form exactly one ring and nothing is left to link.
				if (myNeighbours[2].equals(this)) {
					result++;
					return result;
				}
				myNeighbours[1].set(myNeighbourPoints[1], myNeighbours[2], myNeighbourPoints[2]);
				myNeighbours[2].set(myNeighbourPoints[2], myNeighbours[1], myNeighbourPoints[1]);
			}
		} else {
			if (myNeighbours[2].equals(this)) {
				myNeighbours[0].set(myNeighbourPoints[0], myNeighbours[3], myNeighbourPoints[3]);
				myNeighbours[3].set(myNeighbourPoints[3], myNeighbours[0], myNeighbourPoints[0]);
			} else {
				myNeighbours[0].set(myNeighbourPoints[0], myNeighbours[2], myNeighbourPoints[2]);
				myNeighbours[2].set(myNeighbourPoints[2], myNeighbours[0], myNeighbourPoints[0]);
				if (myNeighbours[3].equals(this)) {
					result++;
				} else {
					myNeighbours[1].set(myNeighbourPoints[1], myNeighbours[3], myNeighbourPoints[3]);
					myNeighbours[3].set(myNeighbourPoints[3], myNeighbours[1], myNeighbourPoints[1]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Same scheme as connectAType, but end 0 is joined with end 3 and end 1 with end 2.
	 */
	public int connectBType() {
		int result = 0;
		//Make regular type B
		if (myNeighbours[0].equals(this)) {
			if (myNeighbourPoints[0] == 3) {
				result++;
				if (myNeighbours[2].equals(this)) {
					result++;
				} else {
					myNeighbours[1].set(myNeighbourPoints[1], myNeighbours[2], myNeighbourPoints[2]);
					myNeighbours[2].set(myNeighbourPoints[2], myNeighbours[1], myNeighbourPoints[1]);
				}
			} else {
				if (myNeighbours[3].equals(this)) {
					result++;
					return result;
				}
				myNeighbours[1].set(myNeighbourPoints[1], myNeighbours[3], myNeighbourPoints[3]);
				myNeighbours[3].set(myNeighbourPoints[3], myNeighbours[1], myNeighbourPoints[1]);
			}
		} else {
			if (myNeighbours[3].equals(this)) {
				myNeighbours[0].set(myNeighbourPoints[0], myNeighbours[2], myNeighbourPoints[2]);
				myNeighbours[2].set(myNeighbourPoints[2], myNeighbours[0], myNeighbourPoints[0]);
			} else {
				myNeighbours[0].set(myNeighbourPoints[0], myNeighbours[3], myNeighbourPoints[3]);
				myNeighbours[3].set(myNeighbourPoints[3], myNeighbours[0], myNeighbourPoints[0]);
				if (myNeighbours[2].equals(this)) {
					result++;
				} else {
					myNeighbours[1].set(myNeighbourPoints[1], myNeighbours[2], myNeighbourPoints[2]);
					myNeighbours[2].set(myNeighbourPoints[2], myNeighbours[1], myNeighbourPoints[1]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Undoes either smoothing by pointing every neighbour back at its original slot here, so it
	 * relies on this crossing's own arrays still holding the links made by build.
	 */
	public void setAsWas() {
		myNeighbours[0].set(myNeighbourPoints[0], this, 0);
		myNeighbours[3].set(myNeighbourPoints[3], this, 3);
		myNeighbours[1].set(myNeighbourPoints[1], this, 1);
		myNeighbours[2].set(myNeighbourPoints[2], this, 2);
	}
	
	/**
	 * Label and slot numbers, then one line per slot with the neighbour's label and slot, then the
	 * sign.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(myName);
		sb.append(" fUp: ");
		sb.append(fUpNumber);
		sb.append(" sUp: ");
		sb.append(sUpNumber);
		sb.append(" fDown: ");
		sb.append(fDownNumber);
		sb.append(" sDown: ");
		sb.append(sDownNumber);
		for (int i = 0; i < 4; i++) {
			sb.append("\n    ");
			if (myNeighbours[i] != null) {
				sb.append(myNeighbours[i].myName);
			} else {
				sb.append("null");
			}
			sb.append(" ");
			sb.append(myNeighbourPoints[i]);
		}
		sb.append("\n    ");
		sb.append(mySignum);
		return sb.toString();
	}
}
