package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.underline.booktracker.R;
import com.veldenex.activities.main.screens.main.pages.stats.views.BooksReadWithPremiumBarChart;
import com.veldenex.activities.main.screens.main.pages.stats.views.ReadingPagesBarChart;
import com.veldenex.activities.main.screens.main.pages.stats.views.ReadingTimeBarChart;

/**
 * Binds page_stats: the weekly mood and goal bars, the weekly counts and the three charts.
 */
public final class StatsPageBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ProgressBar feelingProgress;

  @NonNull
  public final ImageView feelingImageView;

  @NonNull
  public final ProgressBar topWeeklyProgress;

  @NonNull
  public final TextView dailyGoalSubtitle;

  @NonNull
  public final TextView readingStreakDays;

  @NonNull
  public final TextView writtenWordsThisWeek;

  @NonNull
  public final TextView totalReadingSessionsCount;

  @NonNull
  public final TextView reflectedOnReadingCount;

  @NonNull
  public final ReadingTimeBarChart readingTimeBarChart;

  @NonNull
  public final ReadingPagesBarChart readingPagesBarChart;

  @NonNull
  public final BooksReadWithPremiumBarChart booksReadWithPremiumChart;

  private StatsPageBinding(@NonNull ScrollView rootView, @NonNull ProgressBar feelingProgress, @NonNull ImageView feelingImageView, @NonNull ProgressBar topWeeklyProgress, @NonNull TextView dailyGoalSubtitle, @NonNull TextView readingStreakDays, @NonNull TextView writtenWordsThisWeek, @NonNull TextView totalReadingSessionsCount, @NonNull TextView reflectedOnReadingCount, @NonNull ReadingTimeBarChart readingTimeBarChart, @NonNull ReadingPagesBarChart readingPagesBarChart, @NonNull BooksReadWithPremiumBarChart booksReadWithPremiumChart) {
    this.rootView = rootView;
    this.feelingProgress = feelingProgress;
    this.feelingImageView = feelingImageView;
    this.topWeeklyProgress = topWeeklyProgress;
    this.dailyGoalSubtitle = dailyGoalSubtitle;
    this.readingStreakDays = readingStreakDays;
    this.writtenWordsThisWeek = writtenWordsThisWeek;
    this.totalReadingSessionsCount = totalReadingSessionsCount;
    this.reflectedOnReadingCount = reflectedOnReadingCount;
    this.readingTimeBarChart = readingTimeBarChart;
    this.readingPagesBarChart = readingPagesBarChart;
    this.booksReadWithPremiumChart = booksReadWithPremiumChart;
  }

  /**
   * Every child is required: the first one missing is named in the exception.
   */
  @NonNull
  public static StatsPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.feeling_progress;
      ProgressBar feelingProgress = rootView.findViewById(id);
      if (feelingProgress == null) {
        break missingId;
      }

      id = R.id.feeling_image_view;
      ImageView feelingImageView = rootView.findViewById(id);
      if (feelingImageView == null) {
        break missingId;
      }

      id = R.id.top_weekly_progress;
      ProgressBar topWeeklyProgress = rootView.findViewById(id);
      if (topWeeklyProgress == null) {
        break missingId;
      }

      id = R.id.daily_goal_subtitle;
      TextView dailyGoalSubtitle = rootView.findViewById(id);
      if (dailyGoalSubtitle == null) {
        break missingId;
      }

      id = R.id.reading_streak_days;
      TextView readingStreakDays = rootView.findViewById(id);
      if (readingStreakDays == null) {
        break missingId;
      }

      id = R.id.written_words_this_week;
      TextView writtenWordsThisWeek = rootView.findViewById(id);
      if (writtenWordsThisWeek == null) {
        break missingId;
      }

      id = R.id.total_reading_sessions_count;
      TextView totalReadingSessionsCount = rootView.findViewById(id);
      if (totalReadingSessionsCount == null) {
        break missingId;
      }

      id = R.id.reflected_on_reading_count;
      TextView reflectedOnReadingCount = rootView.findViewById(id);
      if (reflectedOnReadingCount == null) {
        break missingId;
      }

      id = R.id.reading_time_bar_chart;
      ReadingTimeBarChart readingTimeBarChart = rootView.findViewById(id);
      if (readingTimeBarChart == null) {
        break missingId;
      }

      id = R.id.reading_pages_bar_chart;
      ReadingPagesBarChart readingPagesBarChart = rootView.findViewById(id);
      if (readingPagesBarChart == null) {
        break missingId;
      }

      id = R.id.books_read_with_premium_chart;
      BooksReadWithPremiumBarChart booksReadWithPremiumChart = rootView.findViewById(id);
      if (booksReadWithPremiumChart == null) {
        break missingId;
      }

      return new StatsPageBinding((ScrollView) rootView, feelingProgress, feelingImageView, topWeeklyProgress, dailyGoalSubtitle, readingStreakDays, writtenWordsThisWeek, totalReadingSessionsCount, reflectedOnReadingCount, readingTimeBarChart, readingPagesBarChart, booksReadWithPremiumChart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
