package com.prirator.mm.common.view.gesturelock;

import android.graphics.Point;

/**
 * Class assisting in geometric calculations involving lines.
 */
class LineGeometry {

	/**
	 * Calculates the point a given distance along a line.
	 * 
	 * @param distance
	 *            The distance, in pixels, from the starting node.
	 * @param startNode
	 *            The node from which the line starts.
	 * @param endNode
	 *            The node at which the line ends.
	 * @return The coordinates of the point, relative to the canvas, or <code>null</code> if the
	 *         distance is longer than the line.
	 */
	public static Point pointAlongLine(float distance, GestureView.Node startNode,
	        GestureView.Node endNode) {
        int centerStartX = startNode.getCenterX();
        int centerStartY = startNode.getCenterY();
        int centerEndX = endNode.getCenterX();
        int centerEndY = endNode.getCenterY();
        // Calculate the distance between the start and end points with the Pythagorean Theorem
        double actualDistance = Math.sqrt(Math.pow(centerEndX - centerStartX, 2)
				+ Math.pow(centerEndY - centerStartY, 2));
        // Also returns null for coincident centres with a positive distance, avoiding division by
        // zero.
        if (actualDistance < distance) {
			return null;
		}
		// Coordinates truncate toward zero: from (0,0) to (300,400), length 500, distance 72 gives
		// (43,57).
		return new Point(
				(int) (centerStartX + (centerEndX - centerStartX) * distance / actualDistance),
				(int) (centerStartY + (centerEndY - centerStartY) * distance / actualDistance));
	}

	/** 返回每个点之间连线的角度 */
	public static float angleBetween(GestureView.Node startNode, GestureView.Node endNode) {
        int centerStartX = startNode.getCenterX();
        int centerStartY = startNode.getCenterY();
        int centerEndX = endNode.getCenterX();
        int centerEndY = endNode.getCenterY();

        // atan2 gives radians in (-PI, PI]. 0 points right, and since screen y grows downward, 90
        // degrees points down.
        float angle = (float) Math.atan2(centerEndY - centerStartY, centerEndX - centerStartX);
		return (float) (angle * 180 / Math.PI);
	}
}
