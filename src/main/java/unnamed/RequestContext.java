/*
 * Declares paired begin and end calls for structs and fields, a field-stop marker used when
 * writing, and 16-bit integer reads and writes, each of which can fail with ServiceException;
 * getScheme lets a caller pick the scheme class that goes with the protocol.
 */
package unnamed;

/**
 * A wire protocol that reads and writes structs field by field. getScheme names the scheme
 * (standard or tuple) that entities use with it.
 */
public abstract class RequestContext {
    /**
     * Returns the scheme's class rather than an instance.
     */
    public abstract Class<? extends ItemHandler> getScheme();

    public abstract void readStructBegin() throws ServiceException;

    public abstract void readStructEnd() throws ServiceException;

    public abstract TField readFieldBegin() throws ServiceException;

    public abstract void readFieldEnd() throws ServiceException;

    public abstract short readI16() throws ServiceException;

    public abstract void writeStructBegin(StructDesc struct) throws ServiceException;

    public abstract void writeStructEnd() throws ServiceException;

    public abstract void writeFieldBegin(TField field) throws ServiceException;

    public abstract void writeFieldEnd() throws ServiceException;

    public abstract void writeFieldStop() throws ServiceException;

    public abstract void writeI16(short value) throws ServiceException;
}
