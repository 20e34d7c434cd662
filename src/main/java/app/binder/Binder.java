/*
 * Contract for one adapter row: a binder reports its view type, creates and binds its holder, and
 * is told when its row is recycled or when it is removed.
 */
package app.binder;

import android.view.ViewGroup;

public interface Binder<V extends ViewTypeProvider, VH> {

    public V getViewType();


    public void onViewRecycled(VH holder);

    public VH onCreateViewHolder(ViewGroup parent);

    public void onBindViewHolder(VH holder, int position);

    public void onRemoved();
}
