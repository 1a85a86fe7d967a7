// Part of the backend stand-in: a refusal, answered as {"flag":false,"result":"","msg":msg,"errorMsg":msg}.
package backend;

public class ApiError extends RuntimeException {

    public ApiError(String msg) {
        super(msg);
    }
}
