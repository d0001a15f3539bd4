package standin;

/** Commands of the stand-in web service (see {@link SoapSide}). */
class SoapMap {
    static void register(SoapSide soap, State state) {
    }
}
