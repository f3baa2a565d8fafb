/*
 * Contract for a shape transform that can be linked with further transforms before or after it.
 */
package no.dravivio.client.graphics.strokes;

import java.awt.Shape;

public interface Transform {

	Shape transform(Shape shape);

	void concatenate(Transform t);

	void preConcatenate(Transform t);

}
