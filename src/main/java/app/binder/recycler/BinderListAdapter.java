/*
 * RecyclerView adapter backed by a lock-guarded flat list of binders, where each list index is one
 * row. Row count, view type, binding and recycling all go to the binder at that index. Holder
 * creation goes to the first binder whose view type matches.
 */
package app.binder.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.binder.Binder;
import app.binder.ViewTypeProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BinderListAdapter<V extends ViewTypeProvider, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Object bindersLock = new Object();
    private final List<Binder<V, VH>> binders = new ArrayList();

    private Binder<V, VH> findBinderByViewType(int viewType) {
        Iterator it = this.binders.iterator();

        Binder binder;
        do {
            if(!it.hasNext()) {
                // Thrown when no binder in the list reports the requested view type.
                throw new IllegalStateException("binder doesn't exist in list.");
            }

            binder = (Binder)it.next();
        } while(binder.getViewType().viewType() != viewType);

        return binder;
    }

    public Binder<V, VH> getBinder(int position) {
        return this.binders.get(position);
    }

    void removeAllBinders() {
        synchronized(this.bindersLock) {
            Iterator it = this.binders.iterator();

            while(it.hasNext()) {
                Binder binder = (Binder)it.next();
                binder.onRemoved();
            }

            this.binders.clear();
        }
    }

    void removeBinder(Binder<V, VH> binder) {
        synchronized(this.bindersLock) {
            binder.onRemoved();
            this.binders.remove(binder);
        }
    }

    void insertBinder(Binder<V, VH> binder, int index) {
        synchronized(this.bindersLock) {
            this.binders.add(index, binder);
        }
    }

    public int getItemCount() {
        return this.binders.size();
    }

    public int getItemViewType(int position) {
        return this.getBinder(position).getViewType().viewType();
    }

    public void onBindViewHolder(VH holder, int position) {
        // The binder receives the flat adapter position, not an index within its item's group.
        this.getBinder(position).onBindViewHolder(holder, position);
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.findBinderByViewType(viewType).onCreateViewHolder(parent);
    }

    public void onViewRecycled(VH holder) {
        int position = holder.getAdapterPosition();
        // -1 is RecyclerView's NO_POSITION, returned when the holder has no current adapter
        // position, so there is no binder index to look up.
        if(position != -1) {
            this.getBinder(position).onViewRecycled(holder);
        }

    }
}
