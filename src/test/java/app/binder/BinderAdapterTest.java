/*
 * Checks three rules of BinderAdapter with stub Row binders in SECTION_1 and SECTION_2. A binder's
 * flat position comes from its section first and its order of adding second. Detaching a binder,
 * clearing a section or removing all binders calls onRemoved on each affected binder and shifts
 * the rest down. A view type leads back to its binder to create a view holder, and a type that no
 * binder has ends in IllegalStateException.
 */
package app.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.binder.recycler.BinderAdapter;
import com.ralvilin.ralvilin.BinderWidgetSection;
import com.ralvilin.ralvilin.BinderWidgetTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of app.binder that every page rests on: sections, the flat list and view types. */
@RunWith(RobolectricTestRunner.class)
public class BinderAdapterTest {

    /** A row binder that only records whether it was removed. */
    static class Row implements Binder<BinderWidgetTypes, RecyclerView.ViewHolder> {
        final BinderWidgetTypes type;
        /**
         * Set only by onRemoved, so the tests can see that the adapter told this binder it was
         * taken out.
         */
        boolean removed;

        Row(BinderWidgetTypes type) {
            this.type = type;
        }

        public BinderWidgetTypes getViewType() {
            return type;
        }

        public void onViewRecycled(RecyclerView.ViewHolder holder) {
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around a
            // bare View.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        public void onRemoved() {
            removed = true;
        }
    }

    /**
     * JUnit makes a new test instance for each method, so every test starts from an empty adapter.
     */
    private final BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter = new BinderAdapter<>();

    @Test
    public void bindersLandInTheFlatListBySectionThenIndex() {
        Row later = new Row(BinderWidgetTypes.MESSAGE);
        Row first = new Row(BinderWidgetTypes.CAROUSEL);
        Row second = new Row(BinderWidgetTypes.PRODUCT_SCROLLER);
        // Added first but into SECTION_2, so it ends at flat index 2, behind both SECTION_1
        // binders.
        adapter.addBinder(BinderWidgetSection.SECTION_2, later);
        adapter.addBinder(BinderWidgetSection.SECTION_1, first);
        adapter.addBinder(BinderWidgetSection.SECTION_1, second);

        assertEquals(3, adapter.getItemCount());
        assertSame(first, adapter.getBinder(0));
        assertSame(second, adapter.getBinder(1));
        assertSame(later, adapter.getBinder(2));
        assertEquals(2, adapter.countBinders(BinderWidgetSection.SECTION_1));
        assertSame(second, adapter.findBinder(BinderWidgetSection.SECTION_1, 1));
        // The second argument is an index inside the section; SECTION_2 holds one binder, so index
        // 1 gives null.
        assertNull(adapter.findBinder(BinderWidgetSection.SECTION_2, 1));
    }

    @Test
    public void detachAndClearKeepTheFlatListAndSectionsInStep() {
        Row a = new Row(BinderWidgetTypes.MESSAGE);
        Row b = new Row(BinderWidgetTypes.CAROUSEL);
        Row c = new Row(BinderWidgetTypes.PRODUCT_SCROLLER);
        adapter.addBinder(BinderWidgetSection.SECTION_1, a);
        adapter.addBinder(BinderWidgetSection.SECTION_1, b);
        adapter.addBinder(BinderWidgetSection.SECTION_2, c);

        // Removing a moves b from index 1 to 0, both in the flat list and within SECTION_1.
        adapter.detachBinder(BinderWidgetSection.SECTION_1, a);
        assertTrue(a.removed);
        assertSame(b, adapter.getBinder(0));
        assertSame(b, adapter.findBinder(BinderWidgetSection.SECTION_1, 0));

        // Only SECTION_1 is cleared, so c moves from flat index 2 to 0.
        adapter.clearBindersAt(BinderWidgetSection.SECTION_1);
        assertTrue(b.removed);
        assertTrue(adapter.isEmptyAt(BinderWidgetSection.SECTION_1));
        assertEquals(1, adapter.getItemCount());
        assertSame(c, adapter.getBinder(0));

        adapter.removeAllBinders();
        assertTrue(c.removed);
        assertEquals(0, adapter.getItemCount());
        assertTrue(adapter.isEmptyAt(BinderWidgetSection.SECTION_2));
    }

    @Test(expected = IllegalStateException.class)
    public void viewTypesFindTheirBinder() {
        Row message = new Row(BinderWidgetTypes.MESSAGE);
        adapter.addBinder(BinderWidgetSection.SECTION_1, new Row(BinderWidgetTypes.CAROUSEL));
        adapter.addBinder(BinderWidgetSection.SECTION_1, message);
        // Flat index 1 is message, the second binder added to SECTION_1.
        int type = adapter.getItemViewType(1);
        assertEquals(BinderWidgetTypes.MESSAGE.viewType(), type);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertTrue(adapter.onCreateViewHolder(parent, type).itemView != null);
        // No added binder has type DIVIDER, so this call must throw the exception the annotation
        // expects.
        adapter.onCreateViewHolder(parent, BinderWidgetTypes.DIVIDER.viewType());
    }
}
