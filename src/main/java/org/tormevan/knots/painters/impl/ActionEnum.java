/*
 * Action codes that the editing actors return from getActionCode.
 */
package org.tormevan.knots.painters.impl;

import org.tormevan.knots.painters.IEnum;

public enum ActionEnum implements IEnum{
	ADD_POINT,
 	ADD_LINE,
 	MOVE,
 	DELETE,
  	SWAP,
    SHANGE_DIRECTION
 }
