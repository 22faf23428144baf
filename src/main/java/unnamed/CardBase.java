/*
 * Error type that passes a network response to ApiError, or is built empty.
 */
package unnamed;

public class CardBase extends ApiError {
    public CardBase(NetworkResponse response)
    {
        super(response);
    }

    public CardBase()
    {

    }
}
