/*
 * Base for shape transforms that can be chained. transform runs the pre-chain first, then the
 * subclass's transformImpl, then the post-chain.
 */
package no.dravivio.client.graphics.strokes;

import java.awt.Shape;

public abstract class AbstractTransform implements Transform {

	Transform preTransform;
	Transform postTransform;

	/**
	 * Appends a transform to the chain of transforms applied
	 * before this one.
	 */
	public final void concatenate(Transform t) {
		if (preTransform == null)
			preTransform = t;
		else
			preTransform.concatenate(t);
	}

	/**
	 * Appends t to the end of the chain run after this transform, recursing down the existing
	 * post-transforms.
	 */
	public final void preConcatenate(Transform t) {
		if (postTransform == null)
			postTransform = t;
		else
			postTransform.preConcatenate(t);
	}

	public final Shape transform(Shape shape) {

		if (preTransform != null)
			shape = preTransform.transform(shape);

		shape = transformImpl(shape);

		if (postTransform != null)
			shape = postTransform.transform(shape);

		return shape;
	}

	public abstract Shape transformImpl(Shape shape);
}
