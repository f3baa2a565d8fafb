package no.dravivio.il.axxrpc;

import no.dravivio.mgt.AttributesOperationException;

/**
 * An error the device reported for one call or batch operation. The message is "code:text", as
 * the device gives it; i is the extra detail the device attaches to the error (may be null).
 */
public class AxxRpcException extends AttributesOperationException {

    private static final long serialVersionUID = 4417902718316641273L;

    private int code;
    private String i;

    public AxxRpcException(int code, String text, String i) {
        // For example code 42 with text "busy" gives the message "42:busy".
        super(code + ":" + text);
        this.code = code;
        // Kept as given; may be null.
        this.i = i;
    }

    public int getCode() {
        return code;
    }

    public String getI() {
        return i;
    }
}
