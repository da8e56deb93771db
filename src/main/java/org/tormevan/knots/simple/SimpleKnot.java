/*
 * Turns a complete knot diagram into a network of crossings linked end to end, then computes the
 * Kauffman bracket and the Jones polynomial derived from it. build walks each closed component
 * along its lines, orders the crossings on every line and links consecutive ones. It puts the
 * crossings into mySet and counts crossing-free components in myRingsCount. getKaufman expands the
 * bracket by removing one crossing, trying both smoothings and recursing; the rewiring lives in
 * the shared crossing objects and is restored afterwards. Diagram change events mark the structure
 * stale and drop cached polynomials, and each getter rebuilds before use.
 */
package org.tormevan.knots.simple;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.impl.DiagramChangesEnum;
import org.tormevan.knots.math.DoublePolynom;
import org.tormevan.knots.math.Polynom;

public class SimpleKnot {
	/**
	 * Orders two crossings along a line they share, in that line's direction from its F point to
	 * its S point, so linking them in set order follows the strand.
	 */
	private class IntersectionComparator implements Comparator<SimpleIntersection> {
		
		IntersectionComparator() {
			
		}
		
		/**
		 * Picks whichever of o1's lines also belongs to o2; two crossings with no common line
		 * cannot be ordered and raise an exception.
		 */
		private ILine getCommonLine(final SimpleIntersection o1, final SimpleIntersection o2) {
			if (o1.getParent().getUpLine().equals(
					o2.getParent().getUpLine())
					||
					o1.getParent().getUpLine().equals(
							o2.getParent().getDownLine())) {
				return o1.getParent().getUpLine();
			} else if (o1.getParent().getDownLine().equals(
					o2.getParent().getUpLine())
					||
					o1.getParent().getDownLine().equals(
							o2.getParent().getDownLine())) {
				return o1.getParent().getDownLine();
			}
			throw new RuntimeException("I cant compare "+o1+" with "+o2+" !");
		}
		
		@Override
		public int compare(final SimpleIntersection o1,
				final SimpleIntersection o2) {
			ILine line = getCommonLine(o1, o2);
			int fx = line.getFPoint().getX();
			int sx = line.getSPoint().getX();
			int fy = line.getFPoint().getY();
			int sy = line.getSPoint().getY();
			double ix1 = o1.getParent().getPosition()[0];
			double iy1 = o1.getParent().getPosition()[1];
			double ix2 = o2.getParent().getPosition()[0];
			double iy2 = o2.getParent().getPosition()[1];
			// Orders by x unless the line is vertical. For a line from x=0 to x=10 with crossings
			// at x=3 and x=7: -(0-10)*signum(3-7) = -10, so the x=3 crossing comes first.
			if (fx != sx) {
				return -(fx-sx)*(int)Math.round(Math.signum(ix1-ix2));
			} 
			return -(fy-sy)*(int)Math.round(Math.signum(iy1-iy2));
		}
	}

	private IKnotDiagram myDiagram;
	/**
	 * Keyed by diagram crossing, so a crossing met again from its other line reuses the same
	 * object.
	 */
	private HashMap<IIntersection, SimpleIntersection> myIntersections;
	/**
	 * Crossings still to be resolved; getKaufman removes them and adds them back during recursion.
	 */
	private Set<SimpleIntersection> mySet;
	/**
	 * myRingsCount counts crossing-free components found by build; myTmpRingsCount counts rings
	 * closed by smoothings along the current recursion path.
	 */
	private int myRingsCount;
	private int myTmpRingsCount;
	/**
	 * number is the next label for a new crossing; count is the depth of getKaufman runs in
	 * progress, and while it is above zero the cache is bypassed.
	 */
	private int number;
	private int count;
	private boolean hasChanges;
	private Polynom myKaufman;
	private Polynom myJonesKaufman;
	private DoublePolynom myJones;
	
	private List<ChangeListener> myChangeListeners;
	
	public SimpleKnot(final IKnotDiagram kd) {
		myChangeListeners = new LinkedList<ChangeListener>();
		myIntersections = new HashMap<IIntersection, SimpleIntersection>();
		mySet = new HashSet<SimpleIntersection>();
		myRingsCount = 0;
		myTmpRingsCount = 0;
		number = 0;
		count = 0;
		myDiagram = kd;
		if (!kd.isComplete()) {
			throw new RuntimeException("KnotDiagram is not complete!");
		}
		myDiagram.addChangeListener(new DiagramChangeListener());
		build();
	}
	
	private class DiagramChangeListener implements ChangeListener {
		DiagramChangeListener(){}

		@Override
		public void stateChanged(final ChangeEvent e) {
			DiagramChangesEnum de = (DiagramChangesEnum)e.getSource();
			if (!(de.equals(DiagramChangesEnum.MOVE))) {
				hasChanges = true;

				if (!(de.equals(DiagramChangesEnum.SHANGE_DIRECTION))) {
					myKaufman = null;
				}
				myJonesKaufman = null;
				myJones = null;
				sendChangeEvent(SimpleKnot.this);
			}
		}
	}

	/**
	 * Resets all structure. Then, from each line not yet visited, it follows the component through
	 * each line's S point to the other line there, until it reaches a visited line, which closes
	 * the loop.
	 */
	private void build() {
		Set<ILine> marks = new HashSet<ILine>(); //lines at marks
		ListIterator<ILine> it = myDiagram.getLines().listIterator();
		ILine line;
	    myIntersections.clear();
		myRingsCount = 0;
		mySet.clear();
		myTmpRingsCount = 0;
		number = 0;
	    myTmpRingsCount = 0;
		while (true) {
	    	line = null;
			// The outer iterator resumes where it stopped, so each new component starts at the
			// first unvisited line in getLines order.
			while ((it.hasNext()) && (line == null)) {
				line = it.next();
				if (marks.contains(line)) {
					line = null;
				}
			}
			if (line == null) {
				return;
			}
			//line is good
			boolean hasCrossings = false;
			SimpleIntersection last = null;
			SimpleIntersection first = null;
			int lastNumber = 0;
			int firstNumber = 0;
			while (true) {
				if (marks.contains(line)) {
					// Closing the component links the first crossing's entry slot with the last
					// crossing's exit slot; with one crossing on the component, that crossing is
					// linked to itself.
					if (first != null) {
						first.set(firstNumber, last, lastNumber);
						last.set(lastNumber, first, firstNumber);
						first = null;
					}
					if (!hasCrossings) {
						myRingsCount++;
					}
					break;
				}
				List<IIntersection> list = line.getIntersections();
				if (list.size() > 0) {
					// Crossings on this line in comparator order; each one is created once and
					// shared with its other line through myIntersections.
					TreeSet<SimpleIntersection> set = new TreeSet<SimpleIntersection>(new IntersectionComparator());
					for (IIntersection ii : list) {
						if (myIntersections.containsKey(ii)) {
							SimpleIntersection si = myIntersections.get(ii);
							set.add(si);
						} else {
							final SimpleIntersection si = new SimpleIntersection(ii, number++);
							set.add(si);
							myIntersections.put(ii, si);
						}
					}
					// Links each crossing's entry slot on this line to the previous crossing's
					// exit slot; last carries over from line to line until the component closes.
					for (SimpleIntersection si : set) {
						if (last != null) {
							last.set(lastNumber, si, si.getFNumber(line));
							si.set(si.getFNumber(line), last, lastNumber);
						} else {
							firstNumber =  si.getFNumber(line);
							first = si;
						}
						last = si;
						lastNumber = si.getSNumber(line);
					}
					hasCrossings = true;
					mySet.addAll(set);
				}
				marks.add(line);
				//find next line
				if (line.getSPoint().getLine().get(0).equals(line)) {
					line = line.getSPoint().getLine().get(1);
				} else {
					line = line.getSPoint().getLine().get(0);
				}
			}
		}
	}
	
	/**
	 * Computes the bracket as a state sum: each call resolves one crossing both ways and recurses
	 * on the rest, so the work doubles with every crossing. The cached value is returned only at
	 * the outermost call; nested calls see count above zero and recompute.
	 */
	public Polynom getKaufman() {
		if (hasChanges) { 
			build();
			hasChanges = false;
		}
		if ((myKaufman != null) && (count == 0)) {
			return myKaufman;
		}
		// The Thread is used only as a Runnable: run() executes on the calling thread, so
		// myKaufman holds this call's result when the method returns.
		Thread t = new Thread(
				new Runnable() {
					
					@Override
					public void run() {
						count++;
						// All crossings are resolved. The state's rings are the crossing-free
						// components plus those closed along the way; the polynomial built from
						// degrees 2 and -2, scaled by -1, is passed one less than that ring count.
						if (mySet.size() == 0) {// At empty set!
							int degree = myRingsCount + myTmpRingsCount;
							Polynom r = Polynom.createMonom(2);
							r.add(Polynom.createMonom(-2));
							r.mult(0, -1);
							r.degree(degree-1);
							count--;
							myKaufman = r;
							return;
						}
						SimpleIntersection si = mySet.iterator().next();
						mySet.remove(si);
						// Saves the ring count so the B branch starts from the same value as the A
						// branch.
						int tmp = myTmpRingsCount;
						Polynom r = Polynom.createMonom(1);
						myTmpRingsCount += si.connectAType(); 
						r.mult(getKaufman());
						myTmpRingsCount = tmp;
						// connectBType overwrites the neighbour links made by connectAType, so no
						// undo is needed between the branches.
						myTmpRingsCount += si.connectBType();
						Polynom p = Polynom.createMonom(-1).mult(getKaufman());
						r.add(p);
						// Restores the links and puts the crossing back, so the caller sees the
						// network it passed in. Resetting to 0 is harmless because every caller
						// reassigns from its saved value before its next branch.
						si.setAsWas();
						myTmpRingsCount = 0;
						mySet.add(si);
						count--;
						myKaufman = r;
					}
				});
		t.run();
		return myKaufman;
	}
	
	//Returns the Kauffman bracket normalized by the writhe
	public Polynom getJonesKaufman() {
		if (hasChanges) { 
			build();
			hasChanges = false;
		}
		if (myJonesKaufman == null) {
			// Writhe is the sum of crossing signs. With three crossings of sign +1, w becomes -9
			// and the factor is the degree -9 monomial times (-1)^-9 = -1.
			int w = 0;
			for (SimpleIntersection si : mySet) {
				w += si.getSignum();
			}
			w *= -3;
			Polynom r = Polynom.createMonom(w);
			r.mult(0, (int)Math.round(Math.pow(-1, w)));
			r.mult(getKaufman());
			myJonesKaufman = r;
		}
		return myJonesKaufman;
	}
	
	public DoublePolynom getJones() {
		if (hasChanges) { 
			build();
			hasChanges = false;
		}
		if (myJones == null) {
			// Copies the normalised bracket into a DoublePolynom and passes -0.25 to its
			// substitute.
			myJones = new DoublePolynom(getJonesKaufman());
			myJones.substitute(-0.25);
		}
		return myJones;
	}
	
	
	public String getJonesInHTML() {
		if (hasChanges) { 
			build();
			hasChanges = false;
		}
		StringBuffer sb = new StringBuffer();
		// Prints the normalised bracket with degree i shown as x to the power -i/4, reduced. For
		// example, i = -8 gives x<sup>2</sup>, i = 6 gives x<sup>-3/2</sup>, and i = 3 gives
		// x<sup>-3/4</sup>.
		Set<Integer> set = getJonesKaufman().degreeSet();
		if (set.size() == 0) {
			return "";
		}
		Integer min = set.iterator().next();
		for (Integer i : set) {
			//Print sign
			if (min == i) {
				if (myJonesKaufman.getCoefficient(i) < 0) {
					sb.append("- ");
				}
			} else {
				if (myJonesKaufman.getCoefficient(i) >= 0) {
					sb.append(" + ");
				} else {
					sb.append(" - ");
				}
			}
			//Print coefficient
			if (Math.abs(myJonesKaufman.getCoefficient(i)) != 1) {
				sb.append(Math.abs(myJonesKaufman.getCoefficient(i)));
			}
			//Print x
			if (i == 0) {
				if (Math.abs(myJonesKaufman.getCoefficient(i)) == 1) {
					sb.append("1");
				}
			} else if (4*(i/4) == i) {
				sb.append("x<sup>");
				sb.append(-i/4);
				sb.append("</sup>");
			} else if (2*(i/2) == i) {
				sb.append("x<sup>");
				sb.append(-i/2);
				sb.append("/2</sup>");
			} else {
				sb.append("x<sup>");
				sb.append(-i);
				sb.append("/4</sup>");
			}
		}
		return sb.toString();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (SimpleIntersection si : mySet) {
			sb.append(si+"\n");
		}
		// Lists every crossing still in mySet, then the count of crossing-free components.
		sb.append(myRingsCount);
		return sb.toString(); 
	}
	
	public void addChangeListener(final ChangeListener listener) {
		myChangeListeners.add(listener);
	}
	
	/**
	 * Listeners are called in the order they were added, on the thread that raised the diagram
	 * event.
	 */
	private void sendChangeEvent(final Object obj) {
		ChangeEvent e = new ChangeEvent(obj);
		for (ChangeListener chl : myChangeListeners) {
			chl.stateChanged(e);
		}
	}

}
