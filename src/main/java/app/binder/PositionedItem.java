/*
 * Supplies the bucket index under which a registry groups binders.
 */
package app.binder;

public interface PositionedItem {
    int position();
}
