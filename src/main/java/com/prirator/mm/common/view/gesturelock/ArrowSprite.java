package com.prirator.mm.common.view.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

class ArrowSprite {
    private Bitmap arrowBitmap;
    private Bitmap wrongArrowBitmap;
	private Point position;
	private float rotation;
    private int pivotX;
    private int pivotY;

	/**
	 * Constructs a new sprite by setting its bitmaps, position, and rotation.
	 * 
	 * @param context
	 *            Context of the view.
	 * @param position
	 *            The point at which the sprite is centered.
	 * @param rotation
	 *            The angle by which the sprite should be rotated.
	 * @param arrow
	 *            The upright arrow bitmap.
	 * @param wrongArrow
	 *            The upright arrow bitmap for the error state.
	 */
    public ArrowSprite(Context context, Point position, float rotation, Bitmap arrow,
            Bitmap wrongArrow) {
		setBitmaps(context, arrow, wrongArrow);
		// Shifts the caller's Point itself to the bitmap's top-left. drawArrow relies on this when
		// it translates to the same Point.
		position.x -= pivotX;
		position.y -= pivotY;
		this.position = position;
		this.rotation = rotation;
	}

	/**
	 * Caches the current sprite bitmaps. If the bitmaps were already previously set,
	 * nothing is done.
	 */
    public void setBitmaps(Context context, Bitmap arrow, Bitmap wrongArrow) {
		context.getResources();
        // Fields start null in a fresh sprite, so the given bitmaps are always taken here. The
        // pivot is the normal arrow's centre and is used for the error arrow too.
        if (arrowBitmap == null) {
            arrowBitmap = arrow;
            pivotX = arrowBitmap.getWidth() / 2;
            pivotY = arrowBitmap.getHeight() / 2;
		}
        if (wrongArrowBitmap == null) {
            wrongArrowBitmap = wrongArrow;
		}
	}

	/** @return A Matrix that rotates the sprite around its center. */
	public Matrix getMatrix() {
		Matrix matrix = new Matrix();
		// Rotation is about the bitmap's centre in bitmap coordinates; the canvas translation
		// places it.
		matrix.setRotate(rotation, pivotX, pivotY);
		return matrix;
	}

    public Bitmap getBitmap(NodeState selectedState) {
        Bitmap bitmap = null;

        // Switching on a null state throws NullPointerException.
        switch (selectedState) {
            case NORMAL:
                bitmap = arrowBitmap;
                break;
            case SELECTED:
                bitmap = arrowBitmap;
                break;
            case WRONG:
                bitmap = wrongArrowBitmap;
                break;
        }
        return bitmap;
    }
}
