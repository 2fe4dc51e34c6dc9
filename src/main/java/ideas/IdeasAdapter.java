package ideas;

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

import com.veldenex.core.db.documents.Idea;
import com.underline.booktracker.R;

/**
 * Rows of ideas: each shows the idea's title and content above the row parts of
 * DocumentRowViewHolder (access, book and user, save count).
 */
public class IdeasAdapter extends OptionsDocumentAdapter {
    protected int itemLayout;

    public IdeasAdapter(String tag, DocumentRowViewHolder.RowConfig config, DocumentRowViewHolder.RowActions actions) {
        super(tag, config, actions);
        itemLayout = R.layout.item_idea_discover;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new IdeaViewHolder(getName(), getOptions(), (DocumentRowViewHolder.RowActions) listener, view);
    }

    /**
     * Only holders created after this call use the new layout.
     */
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    static class IdeaViewHolder extends DocumentRowViewHolder {
        TextView title;
        TextView content;

        IdeaViewHolder(String tag, RowConfig config, RowActions actions, View itemView) {
            super(tag, config, actions, itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }

        @Override
        public void bindSelectionViews(DocumentItem item, SelectableViewHolder.SelectionState state) {
            super.bindSelectionViews(item, state);
            Idea idea = item.getDocument();
            title.setText(idea.getTitle());
            title.setVisibility(idea.hasTitle() ? View.VISIBLE : View.GONE);
            content.setText(idea.getContentDisplay(content.getContext()));
            // As for highlight rows: unselected rows are dimmed while selecting.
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
