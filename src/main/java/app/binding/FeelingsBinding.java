/*
 * Wraps the view_feelings layout so callers reach its RecyclerView through a typed field. inflate
 * creates the view, optionally attaches it, and passes it to bind, which only casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.underline.booktracker.R;

/**
 * The layout's root is itself the RecyclerView, so rootView and emotionsList are the same object.
 */
public final class FeelingsBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView emotionsList;

  private FeelingsBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emotionsList = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeelingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeelingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that the RecyclerView itself is returned rather than the parent,
    // which lets the cast in bind succeed.
    View root = inflater.inflate(R.layout.view_feelings, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeelingsBinding bind(@NonNull View rootView) {
    // Casting null would not fail, so without this check a null argument would produce a binding
    // whose two fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here; a view that is not a RecyclerView throws ClassCastException.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new FeelingsBinding((RecyclerView) rootView, recyclerView);
  }
}
