/*
 * Supplies an ItemHandler whose concrete type comes from the caller's assignment.
 */
package unnamed;

public interface HandlerProvider {
    public <S extends ItemHandler> S getHandler();
}
