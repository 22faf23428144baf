package unnamed;

/** Base of the standard (field by field) scheme handlers. */
public abstract class StandardScheme implements ItemHandler<BaseEntity> {
}
