/*
 * Groups binders into buckets indexed by each item's position and maps an index inside a bucket to
 * a flat index by summing the sizes of earlier buckets. Every public method first grows the bucket
 * list so the item's position exists, so no lookup goes out of range for a non-negative position.
 * Buckets keep insertion order, and the flat order they imply is bucket 0, then bucket 1, and so
 * on.
 */
package app.binder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BinderRegistry<S extends PositionedItem, V extends ViewTypeProvider, VH> {
    private final List<List<Binder<V, VH>>> buckets = new ArrayList();

    private int sizeAt(int pos) {
        return this.buckets.get(pos).size();
    }

    // Makes sure a bucket exists for the item's position.
    private void ensurePosition(S item) {
        int pos = item.position();
        if(pos >= this.buckets.size()) {
            // Appends pos + 1 empty buckets, which leaves at least pos + 1 entries; with 2 buckets
            // and pos 3 it adds 4, making 6.
            for(int i = 0; i <= pos; ++i) {
                this.buckets.add(new ArrayList());
            }
        }

    }

    // Total number of binders in all buckets before the item's position.
    public int offsetOf(S item) {
        this.ensurePosition(item);
        int pos = item.position();
        int offset = 0;
        if(pos != 0) {
            List list;
            // Sums the sizes of buckets 0 to pos - 1: sizes [2, 1, 3] and pos 2 give offset 3.
            for(Iterator it = this.buckets.subList(0, pos).iterator(); it.hasNext(); offset += list.size()) {
                list = (List)it.next();
            }
        }

        return offset;
    }

    public Binder<V, VH> getBinder(S item, int index) {
        this.ensurePosition(item);
        List binders = this.buckets.get(item.position());
        // Returns null instead of throwing when index is past the bucket's end.
        return binders.size() <= index?null:(Binder)binders.get(index);
    }

    public void clearAll() {
        Iterator it = this.buckets.iterator();

        while(it.hasNext()) {
            List list = (List)it.next();
            list.clear();
        }

        this.buckets.clear();
    }

    public <B extends Binder<V, VH>> void removeBinder(S item, B binder) {
        this.ensurePosition(item);
        this.buckets.get(item.position()).remove(binder);
    }

    public <B extends Binder<V, VH>> void insertBinder(S item, B binder, int index) {
        this.ensurePosition(item);
        this.buckets.get(item.position()).add(index, binder);
    }

    public int countBinders(S item) {
        this.ensurePosition(item);
        return this.sizeAt(item.position());
    }

    public void clearPosition(S item) {
        this.ensurePosition(item);
        this.buckets.get(item.position()).clear();
    }

    public List<Binder<V, VH>> bindersAt(S item) {
        this.ensurePosition(item);
        return this.buckets.get(item.position());
    }

    public boolean isEmptyAt(S item) {
        this.ensurePosition(item);
        return this.buckets.get(item.position()).isEmpty();
    }
}
