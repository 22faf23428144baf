/*
 * Declares reading and writing a struct through a RequestContext; both can fail with
 * ServiceException.
 */
package unnamed;

/** A struct that reads and writes itself through a RequestContext; F names its fields. */
public interface BaseEntity<T extends BaseEntity<?, ?>, F extends FieldIdEnum> {
    void read(RequestContext protocol) throws ServiceException;

    void write(RequestContext protocol) throws ServiceException;
}
