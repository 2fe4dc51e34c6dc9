package actions;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.OptionsDocumentAdapter;
import app.documents.list.SelectableViewHolder;
import app.util.ViewAnimations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.veldenex.core.db.documents.Action;
import com.veldenex.views.ViewSubActions;
import com.underline.booktracker.R;

/**
 * Rows of actions: each shows the action's title and its steps, at most the config's count limit
 * of steps with at most its secondary limit of lines each.
 */
public class ActionsAdapter extends OptionsDocumentAdapter {
    protected int itemLayout;

    public ActionsAdapter(String tag, DocumentRowViewHolder.RowConfig config, DocumentRowViewHolder.RowActions actions) {
        super(tag, config, actions);
        itemLayout = R.layout.item_action_discover;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ActionViewHolder(getName(), getOptions(), (DocumentRowViewHolder.RowActions) listener, view);
    }

    /**
     * Only holders created after this call use the new layout.
     */
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    static class ActionViewHolder extends DocumentRowViewHolder {
        TextView title;
        ViewSubActions content;

        ActionViewHolder(String tag, RowConfig config, RowActions actions, View itemView) {
            super(tag, config, actions, itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }

        @Override
        public void bindSelectionViews(DocumentItem item, SelectableViewHolder.SelectionState state) {
            super.bindSelectionViews(item, state);
            Action action = item.getDocument();
            title.setText(action.getTitle());
            // A row only shows the steps; they are ticked on the action's own page.
            content.populate(action.getContent(), true, getConfig().getCountLimit(), getConfig().getSecondaryLimit());
            float alpha = state.isSelectable() && !state.isSelected() ? 0.5f : 1f;
            title.setAlpha(alpha);
            content.setAlpha(alpha);
        }

        @Override
        public void animateSelection(DocumentItem item, SelectableViewHolder.SelectionState state) {
            if (state == getAdapter()) return;
            View[] views = {title, content};
            float[] alphas = ViewAnimations.alphas(views);
            super.animateSelection(item, state);
            ViewPropertyAnimator[] animators = ViewAnimations.animators(views);
            ViewAnimations.animateAlphas(views, alphas, animators, 200, new DecelerateInterpolator());
            ViewAnimations.startAll(animators);
        }
    }
}
