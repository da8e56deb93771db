package org.tormevan.knots.diagram.impl;

/**
 * The source of each ChangeEvent that KnotDiagram sends: the kind of change.
 */
public enum DiagramChangesEnum {
	ADD_POINT,
	ADD_LINE,
	MOVE,
	REMOVE_POINT,
	REMOVE_LINE,
	SWAP,
	SHANGE_DIRECTION
}
