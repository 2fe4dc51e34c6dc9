/*
 * Binds an existing quote editor tree whose root is a FrameLayout, exposing fifteen required
 * children and one optional click area. bind finds the required ones in order, throwing a
 * NullPointerException naming the first absent id, and passes them to the private constructor. The
 * constructor then looks up quote_click_area itself and stores whatever it gets, null included, so
 * that view's absence never stops a binding from being built.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.quote.ViewTransformableEditQuote;
import com.underline.booktracker.R;

public final class QuoteEditorBinding {
	@NonNull
	private final FrameLayout rootView;

	@NonNull
	public final ImageView background;

	@NonNull
	public final CardView createContainer;

	@NonNull
	public final AssetFontTextView customize;

	@NonNull
	public final AssetFontButton emptyAddQuote;

	@NonNull
	public final ImageView emptyImage;

	@NonNull
	public final ConstraintLayout emptyState;

	@NonNull
	public final AssetFontTextView emptyText;

	@NonNull
	public final ConstraintLayout options;

	@NonNull
	public final ViewTransformableEditQuote quote;

	@NonNull
	public final CardView quoteContainer;

	@NonNull
	public final CardView share;

	@NonNull
	public final ImageView shareImage;

	@NonNull
	public final ConstraintLayout transformer;

	@NonNull
	public final ImageView waterMark;

	@NonNull
	public final ImageView waterMarkTemplate;

	/** Optional: null when the layout has no view with this id. */
	public final View quoteClickArea;

	/**
	 * Takes the fifteen checked views from bind; only quoteClickArea is resolved here rather than
	 * passed in.
	 */
	private QuoteEditorBinding(@NonNull FrameLayout rootView, @NonNull ImageView background,
			@NonNull CardView createContainer, @NonNull AssetFontTextView customize,
			@NonNull AssetFontButton emptyAddQuote, @NonNull ImageView emptyImage,
			@NonNull ConstraintLayout emptyState, @NonNull AssetFontTextView emptyText,
			@NonNull ConstraintLayout options, @NonNull ViewTransformableEditQuote quote,
			@NonNull CardView quoteContainer, @NonNull CardView share,
			@NonNull ImageView shareImage, @NonNull ConstraintLayout transformer,
			@NonNull ImageView waterMark, @NonNull ImageView waterMarkTemplate) {
		this.rootView = rootView;
		this.background = background;
		this.createContainer = createContainer;
		this.customize = customize;
		this.emptyAddQuote = emptyAddQuote;
		this.emptyImage = emptyImage;
		this.emptyState = emptyState;
		this.emptyText = emptyText;
		this.options = options;
		this.quote = quote;
		this.quoteContainer = quoteContainer;
		this.share = share;
		this.shareImage = shareImage;
		this.transformer = transformer;
		this.waterMark = waterMark;
		this.waterMarkTemplate = waterMarkTemplate;
		// Unlike the required lookups this uses findViewById on the root, which can match the root
		// itself and returns null on no match; the result is stored without a check, so any user
		// of quoteClickArea has to test for null.
		this.quoteClickArea = rootView.findViewById(R.id.quote_click_area);
	}

	/**
	 * Binds a FrameLayout tree that holds every required id below; quote_click_area is left to the
	 * constructor.
	 */
	@NonNull

	public static QuoteEditorBinding bind(@NonNull View rootView) {
		// Looks up each required child in order; the id of the first missing one is reported.
		int id;
		// Each missing view breaks out here with id left on that view; only a run that finds all
		// fifteen reaches the return inside the block.
		missingId: {
			id = R.id.background;
			ImageView background = ViewBindings.findChildViewById(rootView, id);
			if (background == null) {
				break missingId;
			}

			id = R.id.create_container;
			CardView createContainer = ViewBindings.findChildViewById(rootView, id);
			if (createContainer == null) {
				break missingId;
			}

			id = R.id.customize;
			AssetFontTextView customize = ViewBindings.findChildViewById(rootView, id);
			if (customize == null) {
				break missingId;
			}

			id = R.id.empty_add_quote;
			AssetFontButton emptyAddQuote = ViewBindings.findChildViewById(rootView, id);
			if (emptyAddQuote == null) {
				break missingId;
			}

			id = R.id.empty_image;
			ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
			if (emptyImage == null) {
				break missingId;
			}

			id = R.id.empty_state;
			ConstraintLayout emptyState = ViewBindings.findChildViewById(rootView, id);
			if (emptyState == null) {
				break missingId;
			}

			id = R.id.empty_text;
			AssetFontTextView emptyText = ViewBindings.findChildViewById(rootView, id);
			if (emptyText == null) {
				break missingId;
			}

			id = R.id.options;
			ConstraintLayout options = ViewBindings.findChildViewById(rootView, id);
			if (options == null) {
				break missingId;
			}

			id = R.id.quote;
			// ViewTransformableEditQuote is cast at this assignment, so this id on a view of
			// another type throws ClassCastException rather than reaching the null check.
			ViewTransformableEditQuote quote = ViewBindings.findChildViewById(rootView, id);
			if (quote == null) {
				break missingId;
			}

			id = R.id.quote_container;
			CardView quoteContainer = ViewBindings.findChildViewById(rootView, id);
			if (quoteContainer == null) {
				break missingId;
			}

			id = R.id.share;
			CardView share = ViewBindings.findChildViewById(rootView, id);
			if (share == null) {
				break missingId;
			}

			id = R.id.share_image;
			ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
			if (shareImage == null) {
				break missingId;
			}

			id = R.id.transformer;
			ConstraintLayout transformer = ViewBindings.findChildViewById(rootView, id);
			if (transformer == null) {
				break missingId;
			}

			id = R.id.water_mark;
			ImageView waterMark = ViewBindings.findChildViewById(rootView, id);
			if (waterMark == null) {
				break missingId;
			}

			id = R.id.water_mark_template;
			ImageView waterMarkTemplate = ViewBindings.findChildViewById(rootView, id);
			if (waterMarkTemplate == null) {
				break missingId;
			}

			// A root that is not a FrameLayout throws ClassCastException here.
			return new QuoteEditorBinding((FrameLayout) rootView, background, createContainer,
					customize, emptyAddQuote, emptyImage, emptyState, emptyText, options, quote,
					quoteContainer, share, shareImage, transformer, waterMark, waterMarkTemplate);
		}
		// Example: if every view through water_mark is found but water_mark_template is not, id
		// still holds R.id.water_mark_template, so the message ends with a name of the form
		// package:id/water_mark_template.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
