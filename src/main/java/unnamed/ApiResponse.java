package unnamed;

/**
 * A 2xx reply as handed to ResponseListener.onResponse.
 */
public class ApiResponse extends NetworkResponse {
    public ApiResponse(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.fromCache);
    }
}
