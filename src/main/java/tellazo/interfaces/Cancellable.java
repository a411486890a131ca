/*
 * Declares a single no-argument cancel operation that implementing classes must provide.
 */
package tellazo.interfaces;

public interface Cancellable {
    public void cancel();
}
