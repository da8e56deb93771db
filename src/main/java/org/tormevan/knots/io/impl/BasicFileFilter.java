package org.tormevan.knots.io.impl;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and diagram files in a file chooser.
 */
public class BasicFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || accept(f.getName());
	}

	/**
	 * @return whether the path has the diagram files' extension
	 */
	public boolean accept(String path) {
		return path.endsWith('.' + BasicDiagramReader.getFilter());
	}

	@Override
	public String getDescription() {
		return "Knot diagrams (*." + BasicDiagramReader.getFilter() + ")";
	}
}
