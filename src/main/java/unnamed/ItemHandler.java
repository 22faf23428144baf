/*
 * Callbacks for accepting or rejecting a BaseEntity item; either one may throw ServiceException.
 */
package unnamed;

public interface ItemHandler<T extends BaseEntity> {
    public void onAccept(RequestContext requestContext, T item) throws ServiceException;

    public void onReject(RequestContext requestContext, T item) throws ServiceException;
}
