/*
 * Base binder for RecyclerView rows that keeps its view type and host activity, inflates its
 * layout into a new holder, and drops the activity once it is removed.
 */
package app.binder.recycler;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.binder.Binder;
import app.binder.ViewTypeProvider;

public abstract class AbstractBinder<V extends ViewTypeProvider> implements Binder<V, RecyclerView.ViewHolder> {
    private final V mViewType;
    private Activity mActivity;

    protected AbstractBinder(Activity activity, V viewType) {
        this.mActivity = activity;
        this.mViewType = viewType;
    }

    public final Activity getActivity() {
        return this.mActivity;
    }

    public V getViewType() {
        return this.mViewType;
    }

    public abstract int layoutResId();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(View itemView);

    /**
     * Inflates without attaching to parent, because RecyclerView attaches item views itself, then
     * hands the view to the subclass's holder factory.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = this.mActivity.getLayoutInflater().inflate(this.layoutResId(), parent, false);
        return this.onCreateViewHolder(itemView);
    }

    public void onRemoved() {
        // After this, getActivity returns null and inflation here would fail, so a removed binder
        // must not create holders.
        this.mActivity = null;
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }
}
