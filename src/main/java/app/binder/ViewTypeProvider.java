/*
 * Supplies the integer view type an adapter reports for a binder's rows.
 */
package app.binder;

public interface ViewTypeProvider {
    int viewType();
}
