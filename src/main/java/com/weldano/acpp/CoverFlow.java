package com.weldano.acpp;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery of CoverFlowAdapter items: starts in the adapter's middle copy and shrinks each item by
 * the adapter's scale for its distance from the centre.
 */
class CoverFlow extends Gallery {
	public CoverFlow(Context context) {
		super(context);
		// Without this, Gallery never calls getChildStaticTransformation and the items are not
		// scaled.
		setStaticTransformationsEnabled(true);
	}

	public void setStartSelection(int start) {
		setSelection(((CoverFlowAdapter) getAdapter()).getInitPosition(start));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Keeps the division below off zero for a child that has no width yet.
		int width = child.getWidth() == 0 ? 1 : child.getWidth();
		// Distance from the centre in item widths: a child 200 px right of centre with width 100
		// gives 2, and one to the left gives a negative value.
		int offset = Math.round((childCenter - center) / (float) width);
		float scale = ((CoverFlowAdapter) getAdapter()).getScale(child.hasFocus(), offset);

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// Scaling about the child's own centre shrinks it in place instead of towards its top left
		// corner.
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
