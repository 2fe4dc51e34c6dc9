/*
 * Binds the view_pages_read_bar_chart layout, whose root is a LinearLayout holding three
 * AssetFontTextView views and a MyStatsBarChart. Only the three-argument inflate is provided and
 * there is no getRoot accessor. bind resolves avg_page_per_hour, chartReadingTime,
 * reading_time_title and total_pages_read in that order, and throws a NullPointerException naming
 * the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.veldenex.activities.main.screens.main.pages.stats.views.MyStatsBarChart;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class ViewPagesReadBarChartBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AssetFontTextView avgPagePerHour;

  @NonNull
  public final MyStatsBarChart chartReadingTime;

  @NonNull
  public final AssetFontTextView readingTimeTitle;

  @NonNull
  public final AssetFontTextView totalPagesRead;

  /**
   * The chart arrives as readingTimeChart and is stored in the field chartReadingTime.
   */
  private ViewPagesReadBarChartBinding(@NonNull LinearLayout root,
      @NonNull AssetFontTextView avgPagePerHour, @NonNull MyStatsBarChart readingTimeChart,
      @NonNull AssetFontTextView readingTimeTitle, @NonNull AssetFontTextView totalPagesRead) {
    this.root = root;
    this.avgPagePerHour = avgPagePerHour;
    this.chartReadingTime = readingTimeChart;
    this.readingTimeTitle = readingTimeTitle;
    this.totalPagesRead = totalPagesRead;
  }

  @NonNull
  public static ViewPagesReadBarChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's root rather than parent; parent must
    // be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.view_pages_read_bar_chart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagesReadBarChartBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.avg_page_per_hour;
      // Each lookup searches below rootView, so the ids may sit at any depth inside the
      // LinearLayout.
      AssetFontTextView avgPagePerHour = ViewBindings.findChildViewById(rootView, id);
      if (avgPagePerHour == null) {
        break missingId;
      }

      // The chart's id is chartReadingTime, camelCase unlike the other ids.
      id = R.id.chartReadingTime;
      MyStatsBarChart readingTimeChart = ViewBindings.findChildViewById(rootView, id);
      if (readingTimeChart == null) {
        break missingId;
      }

      id = R.id.reading_time_title;
      AssetFontTextView readingTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (readingTimeTitle == null) {
        break missingId;
      }

      id = R.id.total_pages_read;
      AssetFontTextView totalPagesRead = ViewBindings.findChildViewById(rootView, id);
      if (totalPagesRead == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, not ConstraintLayout; a layout whose root changes type
      // makes this cast throw ClassCastException after all four lookups succeed.
      return new ViewPagesReadBarChartBinding((LinearLayout) rootView, avgPagePerHour,
          readingTimeChart, readingTimeTitle, totalPagesRead);
    }
    // For example, if reading_time_title is absent, id still holds R.id.reading_time_title and the
    // message ends with :id/reading_time_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
