/*
 * Binds the four required views of the vitals layout, whose root is a ConstraintLayout, to final
 * typed fields. The inflate overloads build the layout and pass its root to bind, and bind can
 * also be used alone on a root built elsewhere. bind stops with a NullPointerException at the
 * first absent ID, so a returned binding always has all four views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class VitalsBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final AssetFontTextView headerTitle;

  @NonNull
  public final RecyclerView items;

  private VitalsBinding(@NonNull ConstraintLayout root, @NonNull ImageView dismiss,
      @NonNull ConstraintLayout header, @NonNull AssetFontTextView headerTitle,
      @NonNull RecyclerView items) {
    this.root = root;
    this.dismiss = dismiss;
    this.header = header;
    this.headerTitle = headerTitle;
    this.items = items;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static VitalsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, as the three-argument form does when given
    // null and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VitalsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so that the layout root, not the parent, comes back and can be cast in bind.
    View root = inflater.inflate(R.layout.activity_vitals, parent, false);
    if (attachToParent) {
      // Only runs when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VitalsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out with id still set to its ID. For example, if header_title is
    // absent, id holds R.id.header_title and items is not looked up.
    missingId: {
      id = R.id.dismiss;
      ImageView dismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_title;
      AssetFontTextView headerTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.items;
      RecyclerView items = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new VitalsBinding((ConstraintLayout) rootView, dismiss, header, headerTitle, items);
    }
    // Resolves the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
