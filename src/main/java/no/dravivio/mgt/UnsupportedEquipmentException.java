/*
 * A SystemException that wraps the given equipment description in a Msg with fixed numeric codes.
 */
package no.dravivio.mgt;

import no.dravivio.common.msg.Msg;
import no.dravivio.common.msg.SystemException;

public class UnsupportedEquipmentException extends SystemException {
    public UnsupportedEquipmentException(String equipmentDesc) {
        super(new Msg(3, -999999999, equipmentDesc));
    }
}
