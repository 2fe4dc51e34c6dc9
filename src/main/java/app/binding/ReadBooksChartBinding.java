/*
 * Binds a chart view and two text views under a LinearLayout root inflated from
 * view_books_read_with_premium_bar_chart. inflate builds the tree and calls bind. bind looks up
 * chartReadBooks, reader_type_subtitle and reader_type_title in order and throws a
 * NullPointerException naming the first absent id; otherwise it returns a binding whose fields are
 * fixed. Only the three-argument inflate is offered, so callers always state a parent and an
 * attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldenex.activities.main.screens.main.pages.stats.views.MyStatsBarChart;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class ReadBooksChartBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyStatsBarChart chart;

  @NonNull
  public final AssetFontTextView readerTypeSubtitle;

  @NonNull
  public final AssetFontTextView readerTypeTitle;

  private ReadBooksChartBinding(@NonNull LinearLayout rootView, @NonNull MyStatsBarChart chart,
      @NonNull AssetFontTextView readerTypeSubtitle, @NonNull AssetFontTextView readerTypeTitle) {
    this.rootView = rootView;
    this.chart = chart;
    this.readerTypeSubtitle = readerTypeSubtitle;
    this.readerTypeTitle = readerTypeTitle;
  }

  @NonNull
  public static ReadBooksChartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The chart field is filled from the id chartReadBooks, so renaming the field leaves the
      // lookup unchanged.
      id = R.id.chartReadBooks;
      // MyStatsBarChart is a project chart view; a view of another class under this id throws
      // ClassCastException.
      MyStatsBarChart chart = (MyStatsBarChart) ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.reader_type_subtitle;
      AssetFontTextView readerTypeSubtitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (readerTypeSubtitle == null) {
        break missingId;
      }

      id = R.id.reader_type_title;
      AssetFontTextView readerTypeTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (readerTypeTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast, which happens only after all three
      // children are found.
      return new ReadBooksChartBinding((LinearLayout) rootView, chart, readerTypeSubtitle,
          readerTypeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReadBooksChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false; parent only supplies layout params, and the attach is
    // handled below.
    View root = inflater.inflate(R.layout.view_books_read_with_premium_bar_chart, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent since addView
      // is called on it.
      parent.addView(root);
    }
    // bind runs after the add, so a failing lookup throws with the view already in parent.
    return bind(root);
  }
}
