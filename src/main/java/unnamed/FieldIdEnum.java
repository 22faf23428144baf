/*
 * Lets each struct field report its numeric wire id.
 */
package unnamed;

/** A struct field, known on the wire by its id. */
public interface FieldIdEnum {
    short getThriftFieldId();
}
