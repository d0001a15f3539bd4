package org.ksoap2;

/**
 * A small working replacement for ksoap2's SoapEnvelope (not the library): a SOAP 1.2 envelope with
 * the outgoing body ({@link #bodyOut}) and the parsed reply body ({@link #bodyIn}).
 */
public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
