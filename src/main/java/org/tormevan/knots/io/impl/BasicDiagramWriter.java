/*
 * Serialises a diagram into a DOM document and writes it, indented, to the file at the path.
 * Points and lines are written in the order of getPoints and getLines, and each line and crossing
 * refers to them by those list indexes, so BasicDiagramReader can rebuild them by position. The
 * dimension goes into the root element's width and height attributes, and the file is written only
 * after the whole document is built.
 */
package org.tormevan.knots.io.impl;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.IPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a diagram as XML: the dimension, the points, each line by the numbers of its F and S
 * points, and each crossing by the numbers of its up and down lines.
 */
public class BasicDiagramWriter {
	private String myPath;

	public BasicDiagramWriter(String path) {
		myPath = path;
	}

	public void write(IKnotDiagram diagram, Dimension dimension) throws IOException,
			ParserConfigurationException, TransformerException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("diagram");
		root.setAttribute("width", String.valueOf(dimension.width));
		root.setAttribute("height", String.valueOf(dimension.height));
		document.appendChild(root);
		List<IPoint> points = diagram.getPoints();
		List<ILine> lines = diagram.getLines();
		for (IPoint point : points) {
			Element element = document.createElement("point");
			element.setAttribute("x", String.valueOf(point.getX()));
			element.setAttribute("y", String.valueOf(point.getY()));
			root.appendChild(element);
		}
		for (ILine line : lines) {
			Element element = document.createElement("line");
			// The index is the position of the matching point element written above, since both
			// come from the same list order.
			element.setAttribute("f", String.valueOf(points.indexOf(line.getFPoint())));
			element.setAttribute("s", String.valueOf(points.indexOf(line.getSPoint())));
			root.appendChild(element);
		}
		for (ILine line : lines) {
			for (IIntersection i : line.getIntersections()) {
				if (i.getUpLine() == line) {
					Element element = document.createElement("intersection");
					element.setAttribute("up", String.valueOf(lines.indexOf(line)));
					element.setAttribute("down", String.valueOf(lines.indexOf(i.getDownLine())));
					root.appendChild(element);
				}
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		OutputStream out = new FileOutputStream(myPath);
		// The stream is closed in finally, even when the transform throws.
		try {
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} finally {
			out.close();
		}
	}
}
