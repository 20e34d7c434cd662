/*
 * Adapter that keeps binders in two places: grouped per item position in a registry, and in the
 * flat list the RecyclerView reads. Each change runs under one lock and updates both together.
 * When autoNotify is on, it then refreshes the whole list.
 */
package app.binder.recycler;

import android.support.v7.widget.RecyclerView;

import app.binder.Binder;
import app.binder.BinderRegistry;
import app.binder.PositionedItem;
import app.binder.ViewTypeProvider;

import java.util.Iterator;

public class BinderAdapter<S extends PositionedItem, V extends ViewTypeProvider> extends BinderListAdapter<V, RecyclerView.ViewHolder> {
    private final BinderRegistry<S, V, RecyclerView.ViewHolder> registry = new BinderRegistry();
    private final Object syncLock = new Object();
    private boolean autoNotify = true;

    public BinderAdapter() {
    }

    public int countBinders(S item) {
        return this.registry.countBinders(item);
    }

    public Binder<V, RecyclerView.ViewHolder> findBinder(S item, int index) {
        return this.registry.getBinder(item, index);
    }

    public void removeAllBinders() {
        super.removeAllBinders();
        this.registry.clearAll();
    }

    public <B extends Binder<V, RecyclerView.ViewHolder>> void addBinder(S item, B binder) {
        // Uses the bucket's current size as the index, so the binder goes last within its
        // position.
        this.addBinderAt(item, binder, this.registry.countBinders(item));
    }

    public <B extends Binder<V, RecyclerView.ViewHolder>> void addBinderAt(S item, B binder, int index) {
        synchronized(this.syncLock) {
            this.registry.insertBinder(item, binder, index);
            // The flat index is the number of binders in earlier positions plus the bucket index:
            // with buckets of sizes 2 and 1, adding at position 1, index 1, inserts at flat index
            // 3.
            this.insertBinder(binder, this.registry.offsetOf(item) + index);
            if(this.autoNotify) {
                this.notifyDataSetChanged();
            }

        }
    }

    public void clearBindersAt(S item) {
        synchronized(this.syncLock) {
            // Removes each bucket member from the flat list, which also calls onRemoved, and only
            // then clears the bucket; clearing first would leave nothing to remove.
            Iterator it = this.registry.bindersAt(item).iterator();

            while(it.hasNext()) {
                Binder binder = (Binder)it.next();
                this.removeBinder(binder);
            }

            this.registry.clearPosition(item);
            if(this.autoNotify) {
                this.notifyDataSetChanged();
            }

        }
    }

    public <B extends Binder<V, RecyclerView.ViewHolder>> void detachBinder(S item, B binder) {
        synchronized(this.syncLock) {
            this.registry.removeBinder(item, binder);
            this.removeBinder(binder);
            if(this.autoNotify) {
                this.notifyDataSetChanged();
            }

        }
    }

    public boolean isEmptyAt(S item) {
        return this.registry.isEmptyAt(item);
    }
}
