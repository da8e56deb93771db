/*
 * Rebuilds a diagram from the XML that BasicDiagramWriter writes, replaying it through the
 * IKnotDiagram methods. Points are added in document order, so their positions match the indexes
 * that line elements use; lines are then connected, which also computes every crossing with the
 * newer line on top; last, each intersection element sets which line is over, swapping where
 * needed. The root's width and height become the dimension that getDimension returns.
 */
package org.tormevan.knots.io.impl;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;
import org.tormevan.knots.diagram.impl.KnotDiagram;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a diagram that BasicDiagramWriter wrote.
 */
public class BasicDiagramReader {
	private String myPath;
	/**
	 * Null until a read gets past every check.
	 */
	private Dimension myDimension;

	public BasicDiagramReader(String path) {
		myPath = path;
	}

	/**
	 * @return the extension of diagram files
	 */
	public static String getFilter() {
		return "knd";
	}

	/**
	 * @return the dimension that the last read found
	 */
	public Dimension getDimension() {
		return myDimension;
	}

	public IKnotDiagram read() throws SAXException, ParserConfigurationException, IOException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(myPath))
				.getDocumentElement();
		if (!root.getTagName().equals("diagram")) {
			throw new SAXException("Not a diagram: " + root.getTagName());
		}
		IKnotDiagram diagram = new KnotDiagram();
		NodeList list = root.getElementsByTagName("point");
		IPoint[] points = new IPoint[list.getLength()];
		for (int i = 0; i < points.length; i++) {
			points[i] = diagram.addPoint(getInt(list, i, "x"), getInt(list, i, "y"));
		}
		list = root.getElementsByTagName("line");
		ILine[] lines = new ILine[list.getLength()];
		for (int i = 0; i < lines.length; i++) {
			// connectPoints may choose the line's direction by its own rules; a null result, as
			// for a point that already ends two lines, aborts the read.
			lines[i] = diagram.connectPoints(points[getInt(list, i, "f")], points[getInt(list, i, "s")]);
			if (lines[i] == null) {
				throw new SAXException("Line " + i + " cannot be drawn");
			}
		}
		list = root.getElementsByTagName("intersection");
		for (int i = 0; i < list.getLength(); i++) {
			ILine up = lines[getInt(list, i, "up")];
			ILine down = lines[getInt(list, i, "down")];
			IIntersection intersection = null;
			// The pair's crossing is looked up in the up line's list, matching either role because
			// the stored order may be the opposite of the file's.
			for (IIntersection ii : up.getIntersections()) {
				if (ii.getDownLine() == down || ii.getUpLine() == down) {
					intersection = ii;
				}
			}
			if (intersection == null) {
				throw new SAXException("Intersection " + i + " is not on its lines");
			}
			// Swapped only when connectPoints put the other line on top.
			if (intersection.getUpLine() != up) {
				diagram.swapLines(intersection);
			}
		}
		myDimension = new Dimension(getInt(root, "width"), getInt(root, "height"));
		return diagram;
	}

	private static int getInt(NodeList list, int index, String name) {
		return getInt((Element) list.item(index), name);
	}

	private static int getInt(Element element, String name) {
		// An attribute that is not an integer throws NumberFormatException.
		return Integer.parseInt(element.getAttribute(name));
	}
}
