package altarix.com.cosmo.server;

/** Ends an endpoint with an error reply: HTTP 200 whose body carries this code and message. */
class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** Answers code 400 with the message unless the condition holds. */
    static void require(boolean condition, String msg) {
        if (!condition) {
            throw new ApiError(400, msg);
        }
    }
}
