/*
 * Binds the dialog_new_collection layout. inflate builds the tree and attaches it to a parent only
 * when asked, then bind finds three required children by id and wraps them, with the
 * ConstraintLayout root, in an instance whose fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontEditText;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;
import androidx.viewbinding.ViewBindings;

public final class DialogNewCollectionBinding {
  private final ConstraintLayout rootView;

  public final AssetFontEditText collectionName;

  public final LinearLayout items;

  public final AssetFontTextView title;

  private DialogNewCollectionBinding(ConstraintLayout rootView,
      AssetFontEditText collectionName, LinearLayout items,
      AssetFontTextView title) {
    this.rootView = rootView;
    this.collectionName = collectionName;
    this.items = items;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogNewCollectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogNewCollectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not parent; a given parent
    // still shapes the root's layout params.
    View root = inflater.inflate(R.layout.dialog_new_collection, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogNewCollectionBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Checks run collection_name, items, title; the first missing one stops the rest and is the
      // one named in the exception.
      id = R.id.collection_name;
      AssetFontEditText collectionName = (AssetFontEditText) ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }

      id = R.id.items;
      LinearLayout items = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast even after all three lookups
      // succeed.
      return new DialogNewCollectionBinding((ConstraintLayout) rootView, collectionName, items,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
