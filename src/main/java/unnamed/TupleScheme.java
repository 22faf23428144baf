package unnamed;

/** Base of the tuple (compact) scheme handlers. */
public abstract class TupleScheme implements ItemHandler<BaseEntity> {
}
