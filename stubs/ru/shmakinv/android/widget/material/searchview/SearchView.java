// Stand-in for the material SearchView (ru.shmakinv.android.widget.material.searchview): the
// version this app used is not served here. A small working replacement built in code.
package ru.shmakinv.android.widget.material.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search dialog at the top of the activity: a query field over a list that shows the
 * suggestion adapter the app gives it. Typing reports each change to the listener, the keyboard's
 * search action (or Enter) submits the query, and closing the dialog reports the dismissal.
 */
public class SearchView extends DialogFragment {
    private static final String TAG = "SearchView";

    /**
     * True while search is in use, so the app disables its search menu item: the app sets it
     * before showing the view, and dismissing the view clears it and rebuilds the activity's menu.
     */
    public boolean searchDisabled;
    private OnQueryTextListener listener;
    private RecyclerView.Adapter<?> suggestionAdapter;
    private RecyclerView suggestions;

    public static SearchView getInstance(Activity activity) {
        return new SearchView();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setSuggestionAdapter(RecyclerView.Adapter<?> adapter) {
        this.suggestionAdapter = adapter;
        if (suggestions != null) {
            suggestions.setAdapter(adapter);
        }
    }

    /**
     * Shows the search view for the app's search item, unless it is already showing. Returns
     * true: the item is handled.
     */
    public boolean onOptionsItemSelected(FragmentManager fragmentManager, MenuItem item) {
        if (!isAdded() && fragmentManager.findFragmentByTag(TAG) == null) {
            show(fragmentManager, TAG);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        EditText queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setInputType(InputType.TYPE_CLASS_TEXT);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setHint(android.R.string.search_go);
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onQueryTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean submit;
                if (event != null) {
                    // A key press comes as a down and an up event: the down submits, both are
                    // consumed.
                    if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    submit = event.getAction() == KeyEvent.ACTION_DOWN;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit = true;
                } else {
                    return false;
                }
                if (submit && listener != null) {
                    listener.onQueryTextSubmit(v.getText().toString());
                }
                return true;
            }
        });
        suggestions = new RecyclerView(context);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        suggestions.setAdapter(suggestionAdapter);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(queryField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(suggestions, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        queryField.requestFocus();
        return layout;
    }

    /**
     * Lays the dialog across the top of the screen with the keyboard up.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.TOP);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Lets go of the adapter, so the list of a closed dialog no longer listens to it.
     */
    @Override
    public void onDestroyView() {
        if (suggestions != null) {
            suggestions.setAdapter(null);
            suggestions = null;
        }
        super.onDestroyView();
    }

    /**
     * Closing the dialog in any way (dismiss, back, outside touch) ends the search.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        searchDisabled = false;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (listener != null) {
            listener.onViewDismissed();
        }
    }

    /**
     * Told what the user types and does in the search view.
     */
    public interface OnQueryTextListener {
        void onQueryTextChanged(String newText);

        boolean onQueryTextSubmit(String query);

        void onViewDismissed();
    }
}
