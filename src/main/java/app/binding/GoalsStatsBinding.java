/*
 * Wraps a view tree that was inflated elsewhere, exposing thirteen required children such as the
 * two ArcProgress gauges, the goal adjustment texts, the calendar LinearLayout and the finished
 * books RecyclerView as final fields. bind is the only way to get an instance: it looks each child
 * up in a fixed order and passes them to the private constructor. No inflate method or root getter
 * is declared, so the caller supplies the root and keeps its own reference to it.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.arc.progress.ArcProgress;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class GoalsStatsBinding {
	/**
	 * Stored from the cast in bind; since no getter is declared, it is reachable only inside this
	 * class.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final AssetFontTextView adjustDailyGoal;

	@NonNull
	public final AssetFontTextView adjustYearlyGoal;

	@NonNull
	public final View borderHeader;

	@NonNull
	public final LinearLayout calendar;

	@NonNull
	public final AssetFontTextView dailyGoalSubtitle;

	@NonNull
	public final ArcProgress dailyProgress;

	@NonNull
	public final RecyclerView finishedBooksList;

	@NonNull
	public final AssetFontTextView finishedBooksTitle;

	@NonNull
	public final ConstraintLayout header;

	@NonNull
	public final AssetFontTextView readingStreak;

	@NonNull
	public final AssetFontTextView title;

	@NonNull
	public final AssetFontTextView yearlyGoalTitle;

	@NonNull
	public final ArcProgress yearlyProgress;

	/**
	 * Called only from bind, so each argument has already been checked for null.
	 */
	private GoalsStatsBinding(@NonNull ConstraintLayout rootView,
			@NonNull AssetFontTextView adjustDailyGoal,
			@NonNull AssetFontTextView adjustYearlyGoal, @NonNull View borderHeader,
			@NonNull LinearLayout calendar, @NonNull AssetFontTextView dailyGoalSubtitle,
			@NonNull ArcProgress dailyProgress, @NonNull RecyclerView finishedBooksList,
			@NonNull AssetFontTextView finishedBooksTitle, @NonNull ConstraintLayout header,
			@NonNull AssetFontTextView readingStreak, @NonNull AssetFontTextView title,
			@NonNull AssetFontTextView yearlyGoalTitle, @NonNull ArcProgress yearlyProgress) {
		this.rootView = rootView;
		this.adjustDailyGoal = adjustDailyGoal;
		this.adjustYearlyGoal = adjustYearlyGoal;
		this.borderHeader = borderHeader;
		this.calendar = calendar;
		this.dailyGoalSubtitle = dailyGoalSubtitle;
		this.dailyProgress = dailyProgress;
		this.finishedBooksList = finishedBooksList;
		this.finishedBooksTitle = finishedBooksTitle;
		this.header = header;
		this.readingStreak = readingStreak;
		this.title = title;
		this.yearlyGoalTitle = yearlyGoalTitle;
		this.yearlyProgress = yearlyProgress;
	}

	/**
	 * Binds an existing tree; rootView must be a ConstraintLayout containing every id looked up
	 * below.
	 */
	@NonNull
	public static GoalsStatsBinding bind(@NonNull View rootView) {
		// Looks up each required child in order; the id of the first missing one is reported.
		int id;
		// A failed lookup breaks to the code after this block with id set to the view that was
		// just missing; finding all thirteen reaches the return instead.
		missingId: {
			id = R.id.adjust_daily_goal;
			AssetFontTextView adjustDailyGoal = ViewBindings.findChildViewById(rootView, id);
			if (adjustDailyGoal == null) {
				break missingId;
			}

			id = R.id.adjust_yearly_goal;
			AssetFontTextView adjustYearlyGoal = ViewBindings.findChildViewById(rootView, id);
			if (adjustYearlyGoal == null) {
				break missingId;
			}

			// This id is spelled in camel case, unlike its neighbours, so the constant is
			// R.id.borderHeader; renaming the id in the layout changes the constant and this line
			// stops compiling.
			id = R.id.borderHeader;
			View borderHeader = ViewBindings.findChildViewById(rootView, id);
			if (borderHeader == null) {
				break missingId;
			}

			id = R.id.calendar;
			LinearLayout calendar = ViewBindings.findChildViewById(rootView, id);
			if (calendar == null) {
				break missingId;
			}

			id = R.id.daily_goal_subtitle;
			AssetFontTextView dailyGoalSubtitle = ViewBindings.findChildViewById(rootView, id);
			if (dailyGoalSubtitle == null) {
				break missingId;
			}

			id = R.id.daily_progress;
			// If the layout gave this id to a view that is not an ArcProgress, the generic result
			// fails with ClassCastException at this assignment instead of reaching the null check.
			ArcProgress dailyProgress = ViewBindings.findChildViewById(rootView, id);
			if (dailyProgress == null) {
				break missingId;
			}

			id = R.id.finished_books_list;
			RecyclerView finishedBooksList = ViewBindings.findChildViewById(rootView, id);
			if (finishedBooksList == null) {
				break missingId;
			}

			id = R.id.finished_books_title;
			AssetFontTextView finishedBooksTitle = ViewBindings.findChildViewById(rootView, id);
			if (finishedBooksTitle == null) {
				break missingId;
			}

			id = R.id.header;
			ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = R.id.reading_streak;
			AssetFontTextView readingStreak = ViewBindings.findChildViewById(rootView, id);
			if (readingStreak == null) {
				break missingId;
			}

			id = R.id.title;
			AssetFontTextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			id = R.id.yearly_goal_title;
			AssetFontTextView yearlyGoalTitle = ViewBindings.findChildViewById(rootView, id);
			if (yearlyGoalTitle == null) {
				break missingId;
			}

			id = R.id.yearly_progress;
			ArcProgress yearlyProgress = ViewBindings.findChildViewById(rootView, id);
			if (yearlyProgress == null) {
				break missingId;
			}

			// The cast demands a ConstraintLayout root; any other root type throws
			// ClassCastException here.
			return new GoalsStatsBinding((ConstraintLayout) rootView, adjustDailyGoal,
					adjustYearlyGoal, borderHeader, calendar, dailyGoalSubtitle, dailyProgress,
					finishedBooksList, finishedBooksTitle, header, readingStreak, title,
					yearlyGoalTitle, yearlyProgress);
		}
		// Example: with adjust_daily_goal absent, the first check breaks out, id is still
		// R.id.adjust_daily_goal, and the message ends with its resource name of the form
		// package:id/adjust_daily_goal while the other twelve ids go unchecked.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
