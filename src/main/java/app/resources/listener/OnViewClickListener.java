package app.resources.listener;

import android.view.View;

/**
 * A click listener whose subclasses implement onViewClick.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
