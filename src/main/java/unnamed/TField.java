/*
 * Immutable pair of a field's name and its short numeric id.
 */
package unnamed;

/** A field header on the wire: its name and id. */
public class TField {
    public final String name;
    public final short id;

    public TField(String name, short id) {
        this.name = name;
        this.id = id;
    }
}
