/*
 * Declares one hook that takes a request and returns a NetworkResponse.
 */
package unnamed;

public interface RequestInterceptor {
    NetworkResponse intercept(Request<?> request);
}
