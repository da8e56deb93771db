/*
 * Checks three things: that a knot diagram written by BasicDiagramWriter reads back through
 * BasicDiagramReader with the same size, points, lines, crossings and Jones polynomial; that
 * malformed or inconsistent files make the reader throw; and which names and files BasicFileFilter
 * accepts. The round trip builds its diagram with the SimpleKnotTest helpers. It compares the
 * original and the copy through describe, a text form that needs no shared objects. Every file
 * goes into a fresh temporary folder from the rule.
 */
package org.tormevan.knots.io.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tormevan.knots.diagram.IIntersection;
import org.tormevan.knots.diagram.IKnotDiagram;
import org.tormevan.knots.diagram.ILine;
import org.tormevan.knots.diagram.impl.KnotDiagram;
import org.tormevan.knots.simple.SimpleKnot;
import org.tormevan.knots.simple.SimpleKnotTest;
import org.xml.sax.SAXException;

public class BasicDiagramIoTest {
	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	/**
	 * Writes one row per line as "fx,fy>sx,sy", followed by " over" or " under" for each crossing
	 * on it in list order. Two diagrams therefore match only when line order, endpoints, direction
	 * and the side of every crossing all agree.
	 */
	private static String describe(IKnotDiagram diagram) {
		StringBuffer sb = new StringBuffer();
		for (ILine line : diagram.getLines()) {
			sb.append(line.getFPoint().getX() + "," + line.getFPoint().getY() + ">" + line.getSPoint().getX() + ","
					+ line.getSPoint().getY());
			for (IIntersection i : line.getIntersections()) {
				sb.append(i.getUpLine() == line ? " over" : " under");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	@Test
	public void testRoundTrip() throws Exception {
		KnotDiagram diagram = SimpleKnotTest.closedCurve(new KnotDiagram(), SimpleKnotTest.trefoil(12, 100, 0));
		// Reversing one line makes the round trip check that the file keeps line direction and not
		// only geometry.
		diagram.changeLineDirection(diagram.getLines().get(0));
		String path = new File(myFolder.getRoot(), "trefoil.knd").getPath();
		new BasicDiagramWriter(path).write(diagram, new Dimension(640, 480));
		BasicDiagramReader reader = new BasicDiagramReader(path);
		IKnotDiagram read = reader.read();
		assertEquals(new Dimension(640, 480), reader.getDimension());
		assertEquals(diagram.getPoints().size(), read.getPoints().size());
		assertEquals(describe(diagram), describe(read));
		assertEquals(new SimpleKnot(diagram).getJonesInHTML(), new SimpleKnot(read).getJonesInHTML());
	}

	/**
	 * Writes content to a new temporary file and requires read to throw a SAXException or a
	 * RuntimeException. A normal return fails with the content as the message, and any other
	 * exception, such as an IOException, fails with that exception's text.
	 */
	private void assertBad(String content) throws IOException {
		File file = myFolder.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		try {
			new BasicDiagramReader(file.getPath()).read();
			fail(content);
		} catch (SAXException e) {
		} catch (RuntimeException e) {
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	@Test
	public void testBadFilesFail() throws IOException {
		// In order: truncated XML, a wrong root element, a line from point 0 to itself, a
		// non-numeric coordinate, and a crossing declared between two lines that share point 1.
		assertBad("<diagram width=\"1\" height=\"1\"><point x=\"0\"");
		assertBad("<html/>");
		assertBad("<diagram width=\"1\" height=\"1\"><point x=\"0\" y=\"0\"/><line f=\"0\" s=\"0\"/></diagram>");
		assertBad("<diagram width=\"1\" height=\"1\"><point x=\"0\" y=\"0\"/><point x=\"1\" y=\"a\"/></diagram>");
		assertBad("<diagram width=\"1\" height=\"1\"><point x=\"0\" y=\"0\"/><point x=\"9\" y=\"0\"/>"
				+ "<point x=\"0\" y=\"9\"/><line f=\"0\" s=\"1\"/><line f=\"1\" s=\"2\"/>"
				+ "<intersection up=\"0\" down=\"1\"/></diagram>");
	}

	@Test
	public void testFilterTakesFoldersAndDiagrams() throws IOException {
		BasicFileFilter filter = new BasicFileFilter();
		// Plain names ending in .knd and folders pass, while a real file with another ending is
		// rejected.
		assertTrue(filter.accept("knot.knd"));
		assertFalse(filter.accept("knot"));
		assertTrue(filter.accept(myFolder.getRoot()));
		assertFalse(filter.accept(myFolder.newFile("knot.txt")));
	}
}
