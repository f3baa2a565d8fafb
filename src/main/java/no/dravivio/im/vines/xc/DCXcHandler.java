/*
 * Validates create parameters for type 2 cross connects. After the inherited checks, each list
 * must have a non-empty Protection, a Direction whose value is not 1, and a ProtectedTp of value
 * 3. The first list to fail any check throws a ValidationException, so the lists after it are not
 * examined.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;

public class DCXcHandler extends PpXcHandler {
    public DCXcHandler(MBeanContext context, XCLoader xcLoader) {
        super(context, xcLoader);
    }
    
    protected int getXCType() {
        return 2;
    }

    protected void validateCreateParams(AttributeList[] parameters) {
        super.validateCreateParams(parameters);
        for (int i = 0; i < parameters.length; i++) {
            AttributeList list = parameters[i];
            SPDCBKLM p = (SPDCBKLM) list.getValue("Protection");
            AxxEnum dir = (AxxEnum) list.getValue("Direction");
            // A missing or empty Protection value causes a ValidationException here.
            if (p == null || p.isEmpty()) {
                throw new ValidationException("Protection is not set on cross connect");
            }
            if (dir == null) {
                throw new ValidationException("Direction is not set on cross connect");
            } else {
                // Direction value 1 is rejected as unidirectional. Any other present value is
                // accepted.
                if (dir.value() == 1) {
                    throw new ValidationException("Undirectional drop and continue XC is not allowed on cross connect number");
                }
            }
            AxxEnum protTp = (AxxEnum) list.getValue("ProtectedTp");
            if (protTp == null) {
                throw new ValidationException("Protected termination point is not set");
            } else {
                // Only value 3 is accepted, which the message identifies as the B end.
                if (protTp.value() != 3) {
                    throw new ValidationException("Protected termination point must be B on cross connect number");
                }
            }
        }
    }
}
