/*
 * Binds the reading time chart layout, a LinearLayout root with a MyStatsBarChart and four
 * AssetFontTextView children, into final fields. inflate builds
 * R.layout.view_reading_time_bar_chart and forwards its root to bind, which checks the five
 * children in order and throws a NullPointerException naming the first id it cannot find.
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

public final class ReadingTimeChartBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final MyStatsBarChart chartReadingTime;

	@NonNull
	public final AssetFontTextView longestReadingSession;

	@NonNull
	public final AssetFontTextView readingTimeSubtitle;

	@NonNull
	public final AssetFontTextView readingTimeTitle;

	@NonNull
	public final AssetFontTextView totalReadingTime;

	/**
	 * The chart parameter is stored as chartReadingTime, the field matching the
	 * R.id.chartReadingTime lookup in bind.
	 */
	private ReadingTimeChartBinding(@NonNull LinearLayout rootView,
			@NonNull MyStatsBarChart chart, @NonNull AssetFontTextView longestReadingSession,
			@NonNull AssetFontTextView readingTimeSubtitle,
			@NonNull AssetFontTextView readingTimeTitle,
			@NonNull AssetFontTextView totalReadingTime) {
		this.rootView = rootView;
		this.chartReadingTime = chart;
		this.longestReadingSession = longestReadingSession;
		this.readingTimeSubtitle = readingTimeSubtitle;
		this.readingTimeTitle = readingTimeTitle;
		this.totalReadingTime = totalReadingTime;
	}

	/**
	 * Only this three-argument form is declared; with attachToParent true the parent must be
	 * non-null because addView is called on it directly.
	 */
	@NonNull
	public static ReadingTimeChartBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToRoot stays false so the returned view is the layout's root, which bind can cast,
		// rather than the parent.
		View root = inflater.inflate(R.layout.view_reading_time_bar_chart, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ReadingTimeChartBinding bind(@NonNull View rootView) {
		// Looks up each required child in order; the id of the first missing one is reported.
		int id;
		// A failed lookup leaves the labeled block with id on the missing view; finding all five
		// reaches the return.
		missingId: {
			id = R.id.chartReadingTime;
			MyStatsBarChart chart = ViewBindings.findChildViewById(rootView, id);
			if (chart == null) {
				break missingId;
			}

			id = R.id.longest_reading_session;
			AssetFontTextView longestReadingSession = ViewBindings.findChildViewById(rootView, id);
			if (longestReadingSession == null) {
				break missingId;
			}

			id = R.id.reading_time_subtitle;
			AssetFontTextView readingTimeSubtitle = ViewBindings.findChildViewById(rootView, id);
			if (readingTimeSubtitle == null) {
				break missingId;
			}

			id = R.id.reading_time_title;
			AssetFontTextView readingTimeTitle = ViewBindings.findChildViewById(rootView, id);
			if (readingTimeTitle == null) {
				break missingId;
			}

			id = R.id.total_reading_time;
			AssetFontTextView totalReadingTime = ViewBindings.findChildViewById(rootView, id);
			if (totalReadingTime == null) {
				break missingId;
			}

			// The root must be a LinearLayout or this cast throws ClassCastException.
			return new ReadingTimeChartBinding((LinearLayout) rootView, chart,
					longestReadingSession, readingTimeSubtitle, readingTimeTitle, totalReadingTime);
		}
		// Example: with chartReadingTime present and longest_reading_session absent, id is
		// R.id.longest_reading_session and the message names it in the form
		// package:id/longest_reading_session.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
