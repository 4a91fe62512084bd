// Stand-in for the sdljava SDL binding's SDLException: the checked exception every failing call throws.
package sdljava;

public class SDLException extends Exception {
    public SDLException(String message) {
        super(message);
    }

    public SDLException(String message, Throwable cause) {
        super(message, cause);
    }
}
