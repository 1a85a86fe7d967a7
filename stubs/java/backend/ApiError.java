// Part of the backend stand-in: a refusal, answered as {"flag":false,"result":"","msg":msg,"errorMsg":msg} (no result when
// made with a null one).
package backend;

public class ApiError extends RuntimeException {

    /** The envelope's result: "" unless the caller reads the refusal's result as an object (then null). */
    final Object result;

    public ApiError(String msg) {
        this(msg, "");
    }

    public ApiError(String msg, Object result) {
        super(msg);
        this.result = result;
    }
}
