package org.tormevan.knots.painters;

/**
 * Marker for the action codes that an IPainter switches between.
 */
public interface IEnum {
}
