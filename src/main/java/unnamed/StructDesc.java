package unnamed;

/** A struct header on the wire. */
public class StructDesc {
}
