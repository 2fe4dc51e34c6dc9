/*
 * Runs a full-screen editor for building a quote image: the user places editable text views over a
 * background image, styles them, and saves a capture of the whole screen as a quote document tied
 * to the vital passed in. onCreate reads the vital and QuoteParams extras, applies them to the
 * starting text view, and wires every button; background sources are the preset gradients, a
 * keyword photo search, the camera, the gallery or a crop of the current background, and a filter
 * list restyles that background. Keyboard changes drive the edit cycle: onKeyboardToggled calls
 * enterQuoteEdit when the keyboard appears and exitQuoteEdit when it hides. Enter snapshots the
 * active quote's style, matrix and center, and exit relies on that snapshot to put the quote back,
 * so the two must alternate. saveQuote captures the content view, writes the image files, the
 * quote and, when needed, the vital, then ends with a ResultState that callers read through
 * getResultState.
 */
package com.veldenex.activities.quote_new;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.BottomDialog;
import app.dialogs.BottomDialog.BottomOption;
import app.dialogs.CenteredDialog;
import app.dialogs.CenteredDialog.CenteredOption;
import app.dialogs.PermissionOpenDialog.PermissionContent;
import filters.FilterItem;
import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;
import data.request.Request;
import data.request.RequestListener;
import data.request.RequestManager;
import spans.MarkerSpan;
import app.tasks.ParallelTask;
import app.tasks.TaskListener;
import app.ui2.BaseActivity;
import util.DeviceUtils;
import app.util.ExternalFileManager;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.KeyboardUtils;
import app.util.KeywordFetcher;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.ShareUtils;
import app.util.SpanUtils;
import app.util.UnsplashClient;
import app.util.UnsplashClient.PhotoItem;
import app.util.UnsplashClient.SearchResponse;
import app.util.UploadManager;
import app.util.ViewUtils;

import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.quote_new.params.QuoteParams;
import com.veldenex.activities.quote_new.params.QuoteParams.AlignType;
import com.veldenex.activities.quote_new.params.QuoteParams.BackgroundType;
import com.veldenex.activities.quote_new.params.QuoteParams.EffectType;
import com.veldenex.activities.quote_new.params.QuoteParams.FontType;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.ViewKeywords;
import com.veldenex.views.quote.ViewAffineTransformer;
import com.veldenex.views.quote.ViewTransformableEditQuote;
import com.veldenex.views.quote.ViewTransformableImage;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;
import com.underline.booktracker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives filter picks through onImageClick and photo-search picks through onPhotoClick, and is
 * passed as the listener for camera and gallery image requests, which report back through
 * onSuccess and onError2.
 */
public class NewQuoteActivity extends BaseActivity
		implements KeywordImageViewHolder.OnImageClickListener, QuoteViewHolder.QuoteListener {

	// Preset gradient backgrounds offered by the gradient buttons.
	public static final transient String[] GRADIENT_URLS = {
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_1.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_2.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_3.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_4.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_5.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_6.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_7.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_8.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_9.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_10.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
			"https://firebasestorage.googleapis.com/v0/b/quotes.example/o/android%2Fquote_gradient_bg_11.png?alt=media&token=FIREBASE_TOKEN_PLACEHOLDER",
	};
	/**
	 * Sent back to the caller as an ordinal under "ret_state", so reordering the constants changes
	 * what existing results mean.
	 */
	public enum ResultState {
		Discard,
		New,
	}

	/**
	 * Reads the ordinal written by finishWithState; a result intent without the extra counts as
	 * New.
	 */
	public static ResultState getResultState (Intent data) {
		return ResultState.values()[data.getIntExtra("ret_state", ResultState.New.ordinal())];
	}
	/**
	 * The extra keys here are the ones onCreate reads back. The vital must be non-null because
	 * onCreate dereferences it at once; a null params falls back to a default QuoteParams.
	 */
	public static Intent createIntent (Context context, Vital vital, QuoteParams params, boolean showViewer) {
		Intent intent = new Intent(context, NewQuoteActivity.class);
		intent.putExtra("vital", vital);
		intent.putExtra("params", params);
		intent.putExtra("show_on_save", showViewer);
		return intent;
	}

	@Override
	public String getScreenId () {
		return "new_quote";
	}

	protected int getLayoutId() {
		return R.layout.activity_new_quote;
	}

	@Override
	protected boolean isLightStatusBar() {
		return false;
	}

	@Override
	public String getWatchDogPrefix() {
		return "NewQuoteActivity";
	}

	@Override
	protected int getStatusBarColor() {
		return Color.BLACK;
	}

	/**
	 * Pairs a tab button with the panel it opens; selected says whether that panel is showing, and
	 * refreshOptionsUi turns the flags into visibility.
	 */
	class OptionHolder {
		View container;
		View optionView;
		boolean selected;
	}

	/**
	 * Index 0 is the background tab and index 1 the filter tab; refreshOptionsUi and
	 * updateConnectivity depend on this order.
	 */
	OptionHolder[] options;

	View optionsContainer;
	View newQuoteButton;
	View textContainer;
	View cancelButton;
	View saveButton;
	View recommendedArea;
	View trashArea;
	View mainHeader;
	View optionsHeader;
	/**
	 * Parent of the background image and of every quote view; getTypedText, commitTextEdits and
	 * the edit methods walk its children in order.
	 */
	ViewAffineTransformer transformer;
	ViewTransformableImage backgroundImage;
	/**
	 * The quote being edited or just tapped, or null when none is; exitQuoteEdit clears it, and
	 * most style buttons check for null first.
	 */
	ViewTransformableEditQuote activeQuote;
	/**
	 * Matrix the active quote had before editing; exitQuoteEdit applies it again once the quote is
	 * laid out at its final size.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Shared (x, y) scratch point: addQuote and the starting-quote listener use it for placement,
	 * and between enterQuoteEdit and exitQuoteEdit it holds the edited quote's original
	 * transformed center.
	 */
	float savedPoint[] = new float[2];
	/**
	 * Fixed placement used while editing, set in setupEditors to a shift of 15 dp right and one
	 * options-bar height down.
	 */
	Matrix savedTransform = new Matrix();
	SeekBar fontSizeSeekBar;

	View fontButton;
	ImageView alignButton;
	View effectButton;
	View doneButton;
	View quoteCancelButton;
	TextView backgroundButton;
	/**
	 * One typeface per FontType, added in enum order, so a FontType ordinal indexes straight into
	 * this list.
	 */
	List<Typeface> fonts = new ArrayList();

	/**
	 * Position of the active quote's font in fonts, set in enterQuoteEdit and advanced by the font
	 * button.
	 */
	int fontIndex;
	/**
	 * savedFont, savedTextEffect, savedBackgroundType and savedText hold the snapshot taken in
	 * enterQuoteEdit that the quote cancel button restores.
	 */
	Typeface savedFont;
	EffectType savedTextEffect;
	BackgroundType savedBackgroundType;
	Editable savedText;
	/**
	 * Time of the last added quote; addQuote ignores new taps for one second after it.
	 */
	long lastQuoteAddTime;
	/**
	 * Set when the user answers no in a dialog, so addQuote also ignores taps for one second after
	 * that.
	 */
	long lastDiscardPromptTime;

	QuoteParams params;
	Vital vital;
	Quote quote;

	View cameraButton;
	View cropButton;
	View keywordsContainer;
	ViewKeywords keywordsView;
	RecyclerView keywordsImages;
	TextView keywordsEmpty;
	QuoteAdapter imageAdapter;
	View keywordsProgress;
	/**
	 * Text that keywords were last fetched for; while the quotes' text still matches it,
	 * refreshKeywordImages reuses the current keywords instead of fetching again.
	 */
	String lastKeywords;
	/**
	 * Photo from the keyword search currently used as background; every other background source
	 * sets it back to null, and saveQuote reports a download only while it is set.
	 */
	PhotoItem selectedImage;

	RecyclerView filtersList;
	KeywordImageAdapter filterAdapter;
	/**
	 * backgroundUrl is the unfiltered image shown behind the quotes and the source each filter is
	 * applied to; thumbnailUrl is the smaller copy given to the filter list for its previews.
	 */
	String backgroundUrl, thumbnailUrl;

	/**
	 * Sized from GRADIENT_URLS, so button i loads GRADIENT_URLS[i]; onCreate fills all eleven
	 * slots.
	 */
	View[] gradientButtons = new View[GRADIENT_URLS.length];

	/**
	 * Holds fifteen buttons; setupEditors attaches colors[i] to colorButtons[i], so this array and
	 * that one must stay the same length.
	 */
	View[] colorButtons;

	/**
	 * Last connectivity value seen, so updateConnectivity reloads photos only when the state
	 * actually changes.
	 */
	boolean connected;

	/**
	 * Text from the params, placed into the first quote that enters editing and then set to null
	 * so later quotes start empty.
	 */
	String initialText;
	boolean textSizeTouched = false;

	/**
	 * When true, a successful save opens the new quote in MainActivity before finishing.
	 */
	boolean showOnSave;

	@Override
	protected void onCreate (Bundle bundle) {
		// Views are looked up after super.onCreate, which presumably sets the layout that
		// initViews inflated.
		super.onCreate(bundle);

		optionsContainer = findViewById(R.id.options_container);
		textContainer = findViewById(R.id.container_text);
		newQuoteButton = findViewById(R.id.new_quote);
		options = new OptionHolder[] {
				new OptionHolder(), new OptionHolder()
		};
		options[0].optionView = findViewById(R.id.option_background);
		options[0].container = findViewById(R.id.container_background);

		options[1].optionView = findViewById(R.id.option_filter);
		options[1].container = findViewById(R.id.container_filter);

		cancelButton = findViewById(R.id.cancel);
		saveButton = findViewById(R.id.save);
		recommendedArea = findViewById(R.id.recommended_area);
		trashArea = findViewById(R.id.quote_trash);
		mainHeader = findViewById(R.id.main_header);
		optionsHeader = findViewById(R.id.options_header);

		transformer = findViewById(R.id.transformer);
		backgroundImage = findViewById(R.id.background_image);
		activeQuote = findViewById(R.id.start_quote);
		fontButton = findViewById(R.id.text_font);
		alignButton = findViewById(R.id.text_align);
		effectButton = findViewById(R.id.text_effect);
		fontSizeSeekBar = findViewById(R.id.text_size);
		doneButton = findViewById(R.id.quote_done);
		quoteCancelButton = findViewById(R.id.quote_cancel);
		backgroundButton = findViewById(R.id.text_background);

		gradientButtons[0] = findViewById(R.id.gradient_1);
		gradientButtons[1] = findViewById(R.id.gradient_2);
		gradientButtons[2] = findViewById(R.id.gradient_3);
		gradientButtons[3] = findViewById(R.id.gradient_4);
		gradientButtons[4] = findViewById(R.id.gradient_5);
		gradientButtons[5] = findViewById(R.id.gradient_6);
		gradientButtons[6] = findViewById(R.id.gradient_7);
		gradientButtons[7] = findViewById(R.id.gradient_8);
		gradientButtons[8] = findViewById(R.id.gradient_9);
		gradientButtons[9] = findViewById(R.id.gradient_10);
		gradientButtons[10] = findViewById(R.id.gradient_11);

		cameraButton = findViewById(R.id.camera);
		cropButton = findViewById(R.id.crop);
		keywordsContainer = findViewById(R.id.keywords_container);
		keywordsView = findViewById(R.id.keywords);
		keywordsImages = findViewById(R.id.keywords_images);
		keywordsEmpty = findViewById(R.id.keywords_empty);
		keywordsProgress = findViewById(R.id.keywords_images_working);
		colorButtons = new View[] {
				findViewById(R.id.text_color_1),
				findViewById(R.id.text_color_2),
				findViewById(R.id.text_color_3),
				findViewById(R.id.text_color_4),
				findViewById(R.id.text_color_5),
				findViewById(R.id.text_color_6),
				findViewById(R.id.text_color_7),
				findViewById(R.id.text_color_8),
				findViewById(R.id.text_color_9),
				findViewById(R.id.text_color_10),
				findViewById(R.id.text_color_11),
				findViewById(R.id.text_color_12),
				findViewById(R.id.text_color_13),
				findViewById(R.id.text_color_14),
				findViewById(R.id.text_color_15),
		};
		filtersList = findViewById(R.id.filters);

		// The vital is required: it is dereferenced below to build the quote and again in
		// getAnalyticsTag.
		vital = getIntent().getParcelableExtra("vital");
		params = getIntent().getParcelableExtra("params");
		params = params == null ? new QuoteParams() : params;

		showOnSave = getIntent().getBooleanExtra("show_on_save", false);
		initialText = params.getText();

		// A given image is used with its thumbnail, or with itself as thumbnail when none is
		// given; without any image both fall back to the fifth gradient.
		backgroundUrl = params.getImageUrl();
		if (!TextUtils.isEmpty(backgroundUrl)) {
			thumbnailUrl = params.getThumbnailUrl();
			thumbnailUrl = TextUtils.isEmpty(thumbnailUrl) ? backgroundUrl : thumbnailUrl;
		} else {
			backgroundUrl = GRADIENT_URLS[4];
			thumbnailUrl = GRADIENT_URLS[4];
		}
		ImageUtils.loadImageWithPlaceholder(getWatchDogName(), backgroundUrl,
				false, R.drawable.black_placeholder, backgroundImage);

		// The quote is keyed under the signed-in user's path and the vital's document id; a
		// non-empty title from the params replaces its document id.
		quote = new Quote(getMainApplication().getSessionManager().getUserPath(), vital.getDocumentId());
		if (!TextUtils.isEmpty(params.getTitle())) {
			quote.setDocumentId(params.getTitle());
		}
		AssetManager assetManager = getAssets();
		// Loads one typeface per FontType from the app assets, keeping enum order so ordinals
		// match list positions.
		for (FontType fontType : FontType.values()) {
			fonts.add(Typeface.createFromAsset(assetManager, fontType.getFileName()));
		}

		// A preset font is looked up by its ordinal; otherwise the first font is used, matching
		// what addQuote gives new quotes.
		if (params.getFontType() != null) {
			activeQuote.setFont(fonts.get(params.getFontType().ordinal()));
		} else {
			activeQuote.setFont(fonts.get(0));
		}
		if (params.getBackground() != null) {
			activeQuote.setBackgroundType(params.getBackground());
		}
		if (params.getEffect() != null) {
			activeQuote.setTextEffect(params.getEffect());
		}
		if (params.getAlign() != null) {
			activeQuote.setTextAlign(params.getAlign());
		}
		// With no background style the color goes to the text; with one it colors the background
		// and the text is made readable on it. Masking drops the alpha byte, so 0xffffffff &
		// 0xffffff equals 0xffffff and gives black text, while any other color gives white text.
		if (params.getColor() != null) {
			if (BackgroundType.none == activeQuote.getBackgroundType()) {
				activeQuote.setTextColor(params.getColor().intValue());
			} else {
				activeQuote.setBackgroundColor(params.getColor());
				boolean white = (activeQuote.getBackgroundColor() & 0xffffff) == 0xffffff;
				activeQuote.setTextColor(white ? Color.BLACK : Color.WHITE);
			}
		}

		// setupEditors installs the transformer listener and the starting quote's layout hook;
		// loadKeywordImagesFromAdapter creates filterAdapter, which showFilters needs once the
		// filter tab opens.
		setupOptionButtons();
		setupClicks();
		setupEditors();
		loadKeywordImagesFromAdapter();
	}

	@Override
	protected void initViews () {
		// Inflates the screen without a parent into contentView; onCreate's findViewById calls
		// depend on it.
		contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
	}

	/**
	 * The keyword panel and empty-state text follow every call, while a new photo search runs only
	 * on a real change and only when the background tab is open. connected starts false, so the
	 * first online report counts as a change.
	 */
	@Override
	protected void updateConnectivity (boolean connected) {
		super.updateConnectivity(connected);
		keywordsContainer.setVisibility(connected ? View.VISIBLE : View.GONE);
		keywordsEmpty.setText(connected ? R.string.no_images_found_keywords : R.string.no_internet);
		if (this.connected != connected) {
			this.connected = connected;
			if (getSelectedOption() == options[0]) {
				refreshKeywordImages();
			}
		}
	}

	/**
	 * Back first closes an open option panel and does nothing else; only with no panel open does
	 * it ask whether to discard the quote.
	 */
	@Override
	public void onBackPressed() {

		if (getSelectedOption() != null) {
			KeyboardUtils.hideKeyboard(getContentView());
			setSelectedOption(null);
			refreshOptionsUi();
			return;
		}

		CenteredOption options[] = new CenteredOption[] {
				new CenteredOption(Analytics.ClickId.yes, R.string.discard, R.style.button_text_normal, R.drawable.button_salmon, 0),
				new CenteredOption(Analytics.ClickId.no, R.string.no, R.style.link_blue, 0, 0)
		};
		CenteredDialog exit = new CenteredDialog(
				Analytics.Name.discard, getAnalyticsContext(), this,
				getContentView(), getString(R.string.warning),
				getString(R.string.save_quote_discard_desc), options,
				(d, o) -> {
					if (!isAlive() || o == null) {
						return;
					}
					switch (o.getTextRes()) {
						case R.string.no: {
							// Marks the time so a tap that lands right after the dialog closes
							// does not add a quote through addQuote's one-second guard.
							lastDiscardPromptTime = System.currentTimeMillis();
							break;
						}
						case R.string.discard: {
							finishWithState(ResultState.Discard);
							break;
						}
					}
				});
		exit.show();

	}

	/**
	 * Reports RESULT_OK for both outcomes; callers tell Discard from New through getResultState.
	 */
	protected void finishWithState (ResultState state) {
		Intent intent = new Intent();
		intent.putExtra("ret_state", state.ordinal());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view and state references; setSelectedOption and refreshOptionsUi check
		// options for null, so a late call from a callback returns early instead of failing.
		params = null;
		options = null;
		transformer = null;
		backgroundImage = null;
		optionsContainer = null;
		textContainer = null;
		cancelButton = null;
		saveButton = null;
		recommendedArea = null;
		trashArea = null;
		mainHeader = null;
		newQuoteButton = null;
		activeQuote = null;
		savedMatrix = null;
		savedPoint = null;
		savedTransform = null;
		fontSizeSeekBar = null;
		effectButton = null;
		fontButton = null;
		alignButton = null;
		doneButton = null;
		quoteCancelButton = null;
		backgroundButton =null;
		fonts = null;
		savedFont = null;
		savedTextEffect = null;
		savedBackgroundType = null;
		savedText = null;
		gradientButtons = null;
		cameraButton = null;
		cropButton = null;
		keywordsContainer = null;
		keywordsView = null;
		keywordsImages = null;
		imageAdapter = null;
		keywordsEmpty = null;
		keywordsProgress = null;
		lastKeywords =  null;
		backgroundUrl = null;
		thumbnailUrl = null;
		selectedImage = null;
		colorButtons = null;
		filtersList = null;
		filterAdapter = null;
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Leaving the screen ends editing so the quote's edit-mode size and placement are restored
		// before the activity goes to the background.
		if (activeQuote != null) {
			KeyboardUtils.hideKeyboard(activeQuote);
			exitQuoteEdit(activeQuote);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// With no active quote the keyboard is hidden after 100 ms; with one, focus and keyboard
		// come back once the keyboard animation time has passed, checking activeQuote again
		// because it may have changed during the delay.
		if (activeQuote == null) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> KeyboardUtils.hideKeyboard(getContentView()), 100);
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (activeQuote != null) {
					activeQuote.requestFocus();
					KeyboardUtils.showKeyboard(activeQuote);
				}
			}, KeyboardUtils.animationDuration);
		}

	}

	/**
	 * Marks only the given holder selected; passing null, or a holder not in options, clears every
	 * selection.
	 */
	void setSelectedOption (OptionHolder option) {
		if (options == null) {
			return;
		}
		for (OptionHolder optionHolder : options) {
			optionHolder.selected = optionHolder == option;
		}
	}

	/**
	 * Matches by view identity, so only the exact tab button registered in onCreate finds its
	 * holder.
	 */
	OptionHolder findOption (View view) {
		for (OptionHolder option : options) {
			if (option.optionView == view) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Returns the first selected holder, or null when no panel is open.
	 */
	OptionHolder getSelectedOption () {
		for (OptionHolder option : options) {
			if (option.selected) {
				return option;
			}
		}
		return null;
	}

	/**
	 * Same search as getSelectedOption but returns the position, or -1 when nothing is selected.
	 */
	int getSelectedIndex () {
		for (int i = 0; i < options.length; i++) {
			if (options[i].selected) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Joins the text of every quote view in child order with one space; quotes holding "Hello" and
	 * "world" give "Hello world". The background image is skipped because it is not a quote view.
	 */
	String getTypedText () {
		StringBuilder typed = new StringBuilder();
		int childCount = transformer.getChildCount();
		for (int i = 0; i != childCount; ++i) {
			View view = transformer.getChildAt(i);
			if (view instanceof ViewTransformableEditQuote) {
				ViewTransformableEditQuote transformable = (ViewTransformableEditQuote)view;
				if (typed.length() != 0) {
					typed.append(" ");
				}
				typed.append(transformable.getText().toString());
			}
		}
		return typed.toString();
	}

	/**
	 * Saving needs every option panel closed and some typed text across the quotes.
	 */
	public boolean canSave () {
		return getSelectedOption() == null && TextUtils.isEmpty(getTypedText()) == false;
	}

	void setupClicks () {

		for (int i = 0; i < gradientButtons.length; i++) {
			// Copies the loop index into a local the listener can capture, so each button keeps
			// its own gradient.
			int gradientIndex = i;
			gradientButtons[i].setOnClickListener(new ViewUtils.DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View view) {
					if (!isAlive()) {
						return;
					}
					try {
						backgroundUrl = GRADIENT_URLS[gradientIndex];
						thumbnailUrl = GRADIENT_URLS[gradientIndex];
						// A gradient is not a search photo, so no download is reported for it when
						// saving.
						selectedImage = null;
						backgroundImage.setAdjustFrame(true);
						ImageUtils.loadImageWithPlaceholder(getWatchDogName(),
								backgroundUrl, false, R.drawable.black_placeholder, backgroundImage);
					} catch (Throwable throwable) {

					}
				}
			});
		}

		// Editing the keyword chips starts a new photo search with the current keyword list.
		keywordsView.setListener((keywords, self)->{
			if (!isAlive()) {
				return;
			}
			loadKeywordImages(keywords);
		});

		// The photo list scrolls horizontally and sends picks to onPhotoClick on this activity.
		imageAdapter = new QuoteAdapter(getWatchDogName(), this);
		keywordsImages.setAdapter(imageAdapter);
		keywordsImages.setLayoutManager(new BVLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		cameraButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				showImagePicker();
			}
		});

		// After the storage permission is granted, shareBackground writes the current background
		// to a cache file and opens ImageUtils.startImageCrop on it.
		cropButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				permissionHelper.requestWithRationale(Analytics.Name.perm_share, getAnalyticsContext(), NewQuoteActivity.this,
						NewQuoteActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						null, null, R.string.share, Analytics.Name.perm_share_explain,
						R.string.permission_share, new PermissionRequester.PermissionCallback() {
							@Override public void onAccepted() {
								if (!isAlive()) {
									return;
								}
								shareBackground();
							}

							@Override public void onDenied() {

							}
						});


			}
		});

	}

	/**
	 * Tapping the open tab closes it; tapping the other one opens it and closes the rest, so at
	 * most one panel shows.
	 */
	void setupOptionButtons () {
		for (OptionHolder option : options) {
			option.optionView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View view) {
					KeyboardUtils.hideKeyboard(view);
					OptionHolder foundOption = findOption(view);
					if (foundOption.selected) {
						foundOption.selected = false;
					} else {
						setSelectedOption(foundOption);
					}
					KeyboardUtils.hideKeyboard(getContentView());
					refreshOptionsUi();
				}
			});
		}
		// Goes through onBackPressed, so cancel also closes an open panel first before offering to
		// discard.
		cancelButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				onBackPressed();
			}
		});
		// The button stays tappable when dimmed, so canSave is checked again here; yes saves
		// without the share step.
		saveButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				if (canSave()) {
					CenteredOption options[] = new CenteredOption[] {
							new CenteredOption(Analytics.ClickId.yes, R.string.yes, R.style.button_text_normal, R.drawable.button_light_blue, 0),
							new CenteredOption(Analytics.ClickId.no, R.string.no, R.style.link_blue, 0, 0)
					};
					new CenteredDialog(
							Analytics.Name.finish, getAnalyticsContext(), NewQuoteActivity.this,
							getContentView(), getString(R.string.finish_editing),
							getString(R.string.save_quote_warning), options,
							(d, o) -> {
								if (!isAlive() || o == null) {
									return;
								}
								switch (o.getTextRes()) {
									case R.string.no: {
										lastDiscardPromptTime = System.currentTimeMillis();
										break;
									}
									case R.string.yes: {
										saveQuote(false);
										break;
									}
								}
							}).show();
				}
			}
		});

	}

	void setupEditors () {

		// Edit-mode placement: 15 dp from the left and one options-bar height from the top,
		// applied by enterQuoteEdit.
		savedTransform.setTranslate(ViewUtils.dpToPx(this, 15),
				getResources().getDimension(R.dimen.quote_edit_options_height));

		backgroundImage.setUseLongTap(true);
		backgroundImage.setBringToFront(false);

		// The starting quote has no size until its first layout, so centering waits for it; the
		// listener removes itself so later layouts do not move the quote back to the center.
		activeQuote.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (activeQuote == null) {
					return;
				}
				activeQuote.removeOnLayoutChangeListener(this);
				savedPoint[0] = transformer.getWidth() * 0.5f;
				savedPoint[1] = transformer.getHeight() * 0.5f;
				ViewAffineTransformer.moveCenterTo(activeQuote, savedPoint);
				activeQuote.requestFocus();
				KeyboardUtils.showKeyboard(activeQuote);
			}
		});

		transformer.setListener(new ViewAffineTransformer.TransformListener() {
			@Override
			public void onActivate(View subject, boolean active) {
				// Dragging the background changes none of the screen controls.
				if (subject == backgroundImage) {
					return;
				}
				if (getContentView() != null) {
					// While a quote is being dragged the trash and recommended areas show and the
					// options and header hide; release reverses this.
					recommendedArea.setVisibility(active ? View.VISIBLE : View.GONE);
					trashArea.setVisibility(active ? View.VISIBLE : View.GONE);
					optionsContainer.setVisibility(active ? View.GONE : View.VISIBLE);
					mainHeader.setVisibility(active ? View.GONE : View.VISIBLE);

					// A quote released over the trash area is half transparent and gets removed.
					if (subject instanceof ViewTransformableEditQuote) {
						if (subject.getAlpha() < 1) {
							transformer.removeView(subject);
						}
					}
				}
			}

			// Any drag or pinch closes an open option panel and the keyboard.
			@Override public void onTransform(View subject, float[] points, int listSize) {
				if (getSelectedOption() != null) {
					setSelectedOption(null);
					refreshOptionsUi();
					KeyboardUtils.hideKeyboard(getContentView());
				}
				if (subject == backgroundImage) {
					return;
				}
				// points holds listSize (x, y) pairs packed together, so pair i sits at points[2i]
				// and points[2i + 1]; with two fingers that is points[0] to points[3]. Alpha is
				// reset to 1 first, so a quote dragged back out of the trash turns opaque again,
				// and any single point inside the trash bounds marks it with 0.5.
				if (subject instanceof ViewTransformableEditQuote) {
					float left = trashArea.getX();
					float top = trashArea.getY();
					float right = left + trashArea.getWidth();
					float bottom = top + trashArea.getHeight();

					subject.setAlpha(1);
					for (int i = 0; i < listSize; ++i) {
						int k = i * 2;
						float x = points[k];
						float y = points[k + 1];
						if (x >= left && x <= right && y >= top && y <= bottom) {
							subject.setAlpha(0.5f);
							break;
						}
					}
				}
			}

			@Override
			public void onTap(ViewAffineTransformer self, View subject, float x, float y) {
				// A tap while a panel is open only closes the panel.
				if (getSelectedOption() != null) {
					setSelectedOption(null);
					refreshOptionsUi();
					KeyboardUtils.hideKeyboard(getContentView());
					return;
				}
				// A tap on empty space or on the background adds a new quote at the tap point; a
				// tap on a quote makes it active and opens the keyboard, and the keyboard showing
				// brings the quote into edit mode through onKeyboardToggled.
				if (subject == null || subject == backgroundImage) {
					addQuote(x, y);
				} else if (subject instanceof ViewTransformableEditQuote) {
					ViewTransformableEditQuote quote = (ViewTransformableEditQuote)subject;
					activeQuote = quote;
					activeQuote.requestFocus();
					KeyboardUtils.showKeyboard(activeQuote);
				}
			}
		});

		// Palette for the color buttons, matched by position to colorButtons.
		final int[] colors = new int[] {
				0xff000000, 0xffffffff, 0xffd66060, 0xffd358d3, 0xff633bce,
				0xff3b68ce, 0xff3bbdce, 0xff3bcea6, 0xff70ea9a, 0xffb6ea70,
				0xffead770, 0xffd66060, 0xffeaa870, 0xffb9c0cb, 0xff64686e ,
		};
		for (int i = 0; i != colors.length; ++i) {
			int fi = i;
			colorButtons[i].setOnClickListener(new ViewUtils.DebouncedClickListener() {
				@Override public void onDebouncedClick(View v) {
					if (!isAlive()) {
						return;
					}
					// A selection made backwards reports start after end, so the two are swapped;
					// with no selection both are -1.
					int start = activeQuote.getSelectionStart();
					int end = activeQuote.getSelectionEnd();

					if (start > end) {
						int temp = start;
						start = end;
						end = temp;
					}
					// Colour the selected range only; without a selection colour the whole quote.
					if (start != -1 && end != -1 && start != end) {
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the range
						// from taking the color.
						activeQuote.getText().setSpan(new MarkerSpan(colors[fi]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						if (BackgroundType.none == activeQuote.getBackgroundType()) {
							activeQuote.setTextColor(colors[fi]);
						} else {
							activeQuote.setBackgroundColor(colors[fi]);
							boolean white = (activeQuote.getBackgroundColor() & 0xffffff) == 0xffffff;
							activeQuote.setTextColor(white ? Color.BLACK : Color.WHITE);
						}
					}
				}
			});
		}

		fontButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				// Cycles with wrap-around: with four fonts index 3 goes to 0. If enterQuoteEdit
				// found no match, fontIndex is -1 and the next click picks the first font.
				fontIndex = (fontIndex + 1) % fonts.size();
				activeQuote.setFont(fonts.get(fontIndex));
			}
		});

		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!isAlive()) {
					return;
				}
				if (activeQuote == null) return;
				// Progress maps linearly onto 12 to 50 dp after clamping to 0..1, so progress 50
				// gives 12 + 0.5 × 38 = 31 dp and any progress above 100 stays at 50 dp.
				float newValueF = progress / 100.0f;
				newValueF = newValueF > 1.0f ? 1.0f : newValueF;
				newValueF = newValueF < 0.0f ? 0.0f : newValueF;
				float minSize = ViewUtils.dpToPx(NewQuoteActivity.this, 12);
				float maxSize = ViewUtils.dpToPx(NewQuoteActivity.this, 50);
				float actualValue = minSize + newValueF * (maxSize - minSize);
				activeQuote.setFontSize(actualValue);
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				// Marks that the user changed the size by hand; enterQuoteEdit clears it again.
				textSizeTouched = true;
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		backgroundButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				if (activeQuote != null) {
					// Steps to the next BackgroundType, wrapping from the last constant to the
					// first, and updates the button preview to match.
					int nextIndex = (activeQuote.getBackgroundType().ordinal() + 1) % BackgroundType.values().length;
					BackgroundType selectedBackground = BackgroundType.values()[nextIndex];
					activeQuote.setBackgroundType(selectedBackground);
					updateBackgroundStyle(selectedBackground);

					// With a background in place, text contrast is recomputed with the same white
					// test used in onCreate; with none, the text color is left as it was.
					if (activeQuote.getBackgroundType() != BackgroundType.none) {
						boolean white = (activeQuote.getBackgroundColor() & 0xffffff) == 0xffffff;
						activeQuote.setTextColor(white ? Color.BLACK : Color.WHITE);
					}
				}
			}
		});

		effectButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				if (activeQuote != null) {
					// Steps to the next text effect, wrapping from the last to the first.
					int nextIndex = (activeQuote.getTextEffect().ordinal() + 1) % EffectType.values().length;
					EffectType nextType = EffectType.values()[nextIndex];
					activeQuote.setTextEffect(nextType);
				}
			}
		});

		alignButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				if (activeQuote != null) {
					// Steps to the next alignment with wrap-around and updates the button icon to
					// match.
					int nextIndex = (activeQuote.getTextAlign().ordinal() + 1) % AlignType.values().length;
					AlignType nextType = AlignType.values()[nextIndex];
					activeQuote.setTextAlign(nextType);
					updateAlignIcon(nextType);
				}
			}
		});

		doneButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				// Hiding the keyboard ends editing, since onKeyboardToggled then calls
				// exitQuoteEdit.
				KeyboardUtils.hideKeyboard(activeQuote);
			}
		});

		quoteCancelButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				if (!isAlive()) {
					return;
				}
				// Restores the style and text captured by enterQuoteEdit; the position comes back
				// when hiding the keyboard leads to exitQuoteEdit.
				if (activeQuote != null) {
					activeQuote.setFont(savedFont);
					activeQuote.setTextEffect(savedTextEffect);
					activeQuote.setFontSize(savedFontSize);
					activeQuote.setTextEffect(savedTextEffect);
					activeQuote.setBackgroundType(savedBackgroundType);
					activeQuote.setText(savedText);
					KeyboardUtils.hideKeyboard(activeQuote);
				}
			}
		});

		newQuoteButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
			@Override public void onDebouncedClick(View v) {
				// Places the new quote at the midpoint of the screen's width and height.
				float x = ViewUtils.getScreenWidth(NewQuoteActivity.this);
				float y = ViewUtils.getScreenHeight(NewQuoteActivity.this);
				addQuote(x * 0.5f, y * 0.5f);
			}
		});


	}

	/**
	 * Runs SpanUtils.filterOutputSpans over every quote's text; captureBitmap calls this before
	 * drawing.
	 */
	void commitTextEdits () {
		int childCount = transformer.getChildCount();
		for (int i = 0; i != childCount; ++i) {
			View view = transformer.getChildAt(i);
			if (view instanceof ViewTransformableEditQuote) {
				ViewTransformableEditQuote transformable = (ViewTransformableEditQuote)view;
				Editable editable = transformable.getText();
				SpanUtils.filterOutputSpans(editable);
			}
		}
	}

	/**
	 * Builds the filter list adapter, scrolling horizontally, with picks sent to onImageClick.
	 */
	void loadKeywordImagesFromAdapter () {
		filterAdapter = new KeywordImageAdapter(getWatchDogName(), this);
		filtersList.setAdapter(filterAdapter);
		filtersList.setLayoutManager(new BVLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
	}

	/**
	 * Camera needs both the camera and storage permissions, the gallery only storage; on approval
	 * the image request reports back to this activity through onSuccess or onError2.
	 */
	void showImagePicker () {
		ArrayList<BottomOption> options = new ArrayList<>();
		options.add(new BottomOption(Analytics.ClickId.photo, R.drawable.bottom_photo_camera, R.string.image_picker_camera_btn));
		options.add(new BottomOption(Analytics.ClickId.gallery, R.drawable.bottom_gallery_local, R.string.image_picker_gallery_btn));

		BottomDialog dialog = new BottomDialog(Analytics.Name.background.name(), getAnalyticsContext(),
				NewQuoteActivity.this, options, option -> {
					if (!isAlive() || option == null) {
						return;
					}
					switch (option.getLabelRes()) {
						case R.string.image_picker_camera_btn: {
							PermissionContent content = new PermissionContent(R.string.permission_camera_title,
									R.string.permission_camera_description, R.string.permission_camera_action, R.drawable.open_camera);
							permissionHelper.requestWithRationale(Analytics.Name.perm_camera, getAnalyticsContext(), NewQuoteActivity.this, NewQuoteActivity.this,
									new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, content, "camera",
									R.string.permission_camera_title, Analytics.Name.perm_camera_explain,
									R.string.permission_camera_description, new PermissionRequester.PermissionCallback() {
										@Override public void onAccepted() {
											if (!isAlive()) {
												return;
											}
											ImageUtils.requestImageFrom(getWatchDogName(), getAnalyticsContext(), NewQuoteActivity.this, RequestType.IMAGE_FROM_CAMERA,
													NewQuoteActivity.this, true, NewQuoteActivity.this);
										}

										@Override public void onDenied() {

										}
									});
							break;
						}
						case R.string.image_picker_gallery_btn: {
							PermissionContent content = new PermissionContent(R.string.permission_photo_library_title,
									R.string.permission_photo_library_description, R.string.permission_photo_library_action, R.drawable.open_gallery);
							permissionHelper.requestWithRationale(Analytics.Name.perm_gallery, getAnalyticsContext(), NewQuoteActivity.this, NewQuoteActivity.this,
									new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, content, "gallery",
									R.string.permission_photo_library_title, Analytics.Name.perm_gallery_explain,
									R.string.permission_photo_library_description, new PermissionRequester.PermissionCallback() {
										@Override public void onAccepted() {
											if (!isAlive()) {
												return;
											}
											ImageUtils.requestImageFrom(getWatchDogName(), getAnalyticsContext(),
													NewQuoteActivity.this, RequestType.IMAGE_FROM_GALLERY,
													NewQuoteActivity.this, true, NewQuoteActivity.this);
										}

										@Override public void onDenied() {

										}
									});
							break;

						}
					}
				});
		dialog.show();
	}

	@Override
	public void onSuccess(Context context, RequestType requestType, Bitmap bitmap) {
		// Both files are named after the quote's database id, so each new pick overwrites the
		// previous pick's files.
		File cacheFile = FileUtils.getCacheFile(this, "quote", quote.getDocumentDbId(), ".jpg");
		File thumbnailFile = FileUtils.getCacheFile(this, "quote", quote.getDocumentDbId() + "_thumbnail", ".jpg");
		setWorkingVisible(true);
		// The full JPEG and a thumbnail resized for a 512 limit are written in parallel; with
		// IF_ANY_FAILED the task counts as failed if either write fails.
		RequestManager.getInstance()
				.submit(new Request(getWatchDogName(), new ParallelTask(ParallelTask.FailurePolicy.IF_ANY_FAILED,
						ImageUtils.saveBitmapAsJpeg(getWatchDogName(), bitmap, cacheFile).getRoot(),
						ImageUtils.saveResizedTextureAsJpeg(getWatchDogName(), bitmap, 512, thumbnailFile).getRoot()).addListener(new TaskListener<BVDocument>() {
					@Override public void onSuccess(BVDocument document) {
						super.onSuccess(document);
						if (!isAlive()) {
							return;
						}
						// The bitmap is only recycled after both files are written, because both
						// writes read from it.
						bitmap.recycle();
						setWorkingVisible(false);
						backgroundUrl = "file://" + cacheFile.getAbsolutePath();
						thumbnailUrl = "file://" + thumbnailFile.getAbsolutePath();
						// The file URLs are the same for every pick, so cached copies are dropped
						// first; otherwise the last picture could show again.
						ImageUtils.invalidateImage(backgroundUrl);
						ImageUtils.invalidateImage(thumbnailUrl);
						selectedImage = null;

						backgroundImage.setAdjustFrame(true);
						ImageUtils.loadImageWithPlaceholder(getWatchDogName(),
								backgroundUrl, false, R.drawable.black_placeholder, backgroundImage);
					}
				})));
	}

	@Override
	public void onError2(Context context, RequestType requestType, Throwable throwable) {
		if (!isAlive()) {
			return;
		}
		try {
			// Shows the error's message as a long toast; an error raised while showing it is
			// ignored.
			Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
		} catch (Throwable throwable2) {

		}
	}

	@Override
	public void onImageClick(FilterItem image) {
		if (!isAlive()) {
			return;
		}
		// The filter is applied to backgroundUrl, which stays the unfiltered source, so filters
		// replace each other instead of stacking. The first filter item carries a null
		// transformation.
		backgroundImage.setAdjustFrame(false);
		ImageUtils.loadTransformedImage(getWatchDogName(), backgroundUrl, backgroundImage, image.getTransformation());
	}

	/**
	 * A photo from the keyword search becomes the background. selectedImage keeps it, so saveQuote
	 * reports its download.
	 */
	@Override
	public void onPhotoClick(PhotoItem photo) {
		if (!isAlive()) {
			return;
		}
		// The regular size is shown behind the quotes and the small size feeds the filter
		// previews.
		backgroundUrl = photo.urls.regular;
		thumbnailUrl = photo.urls.small;
		selectedImage = photo;
		backgroundImage.setAdjustFrame(true);
		ImageUtils.loadImageWithPlaceholder(getWatchDogName(),
				backgroundUrl, false, R.drawable.black_placeholder, backgroundImage);
	}

	/**
	 * New quotes get the transformer's width minus 40 dp, wrap their height, and start with the
	 * first font.
	 */
	void addQuote(float x, float y) {
		long time = System.currentTimeMillis();

		// Ignore taps within a second of the last added quote or of a dismissed dialog.
		long timeSinceLast = time - lastQuoteAddTime;
		if (timeSinceLast < 1000) {
			return;
		}
		timeSinceLast = time - lastDiscardPromptTime;
		if(timeSinceLast < 1000) {
			return;
		}

		// With the last add at 5000 ms, a tap at 5800 ms is ignored and one at 6000 ms is
		// accepted.
		lastQuoteAddTime = time;
		ViewTransformableEditQuote quote = (ViewTransformableEditQuote)LayoutInflater.from(this).inflate(R.layout.new_quote, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(transformer.getWidth() - (int) ViewUtils.dpToPx(this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
		quote.setLayoutParams(params);
		quote.setFont(fonts.get(0));
		transformer.addView(quote);

		// The view has no size until laid out, so centering on (x, y), activating it and opening
		// the keyboard wait for the first layout; the listener then removes itself.
		quote.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				quote.removeOnLayoutChangeListener(this);
				savedPoint[0] = x;
				savedPoint[1] = y;
				ViewAffineTransformer.moveCenterTo(quote, savedPoint);
				activeQuote = quote;
				activeQuote.requestFocus();
				KeyboardUtils.showKeyboard(activeQuote);
			}
		});
	}



	void refreshKeywordImages () {
		boolean online = !DeviceUtils.isOffline(this);
		// Results are hidden and the empty message shown first, so offline stops leave that state.
		keywordsImages.setVisibility(View.GONE);
		keywordsEmpty.setVisibility(View.VISIBLE);
		if (!online) {
			return;
		}

		String typedText = getTypedText();
		// Unchanged text with keywords already present just reruns the photo search; otherwise
		// keywords are fetched again.
		if (keywordsView.getKeyWords().size() != 0 && TextUtils.equals(lastKeywords, typedText)) {
			loadKeywordImages(keywordsView.getKeyWords());
		} else {
			// lastKeywords is updated before the fetch returns. Newlines and spaces become '+', so
			// "new day\nsun" is sent as "new+day+sun".
			lastKeywords = typedText;
			String query = typedText.replace("\n", "+").replace(" ", "+");
			setWorkingVisible(true);
			RequestManager rm = RequestManager.getInstance();
			rm.submit(KeywordFetcher.fetchKeywords(this, query).addListener(
					new RequestListener<List<String>>() {
						@Override public void onSuccess(List<String> result) {
							if (!isAlive()) {
								return;
							}
							keywordsView.setKeywords(result);
							setWorkingVisible(false);

						}

						@Override public void onError(List<String> result, Throwable error) {
							if (!isAlive()) {
								return;
							}
							setWorkingVisible(false);
						}
					}
			));
		}
	}

	/**
	 * An empty list sends no request. The keywords are joined with '+', so ["sea", "sky"] becomes
	 * "sea+sky".
	 */
	void loadKeywordImages (List<String> keywords) {
		if (keywords.size() == 0) {
			return;
		}
		String query = "";
		for (int i = 0; i != keywords.size(); ++i) {
			String keyword = keywords.get(i);
			if (i != 0) {
				query = query + "+" + keyword;
			} else {
				query = query + keyword;
			}
		}
		keywordsProgress.setVisibility(View.VISIBLE);
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.submit(UnsplashClient.searchPhotos(getWatchDogName(), this, query).addListener(new RequestListener<SearchResponse>() {
			@Override public void onSuccess(SearchResponse result) {
				if (!isAlive()) {
					return;
				}
				keywordsProgress.setVisibility(View.GONE);
				// A missing or empty result clears the list and shows the empty message rather
				// than keeping old photos.
				if (result == null || result.results == null || result.results.size() == 0) {
					keywordsImages.setVisibility(View.GONE);
					keywordsEmpty.setVisibility(View.VISIBLE);
					imageAdapter.setItems(new ArrayList<>());
				} else {
					keywordsImages.setVisibility(View.VISIBLE);
					keywordsEmpty.setVisibility(View.GONE);
					imageAdapter.setItems(result.results);
				}
			}

			@Override public void onError(SearchResponse result, Throwable error) {
				if (!isAlive()) {
					return;
				}
				keywordsProgress.setVisibility(View.GONE);
			}
		}));
	}

	/**
	 * Switches the screen to single-quote editing and records everything exitQuoteEdit and the
	 * cancel button need to undo the edit.
	 */
	void enterQuoteEdit (ViewTransformableEditQuote quote) {

		// The params text fills only the first quote edited; clearing it afterwards stops it from
		// filling later quotes.
		if (!TextUtils.isEmpty(initialText)) {
			quote.setText(initialText);
			initialText = null;
		}

		textSizeTouched = false;
		// Dragging is turned off while typing, and every other quote is hidden so only the edited
		// one shows.
		transformer.setEnableTransforms(false);
		setSelectedOption(null);
		refreshOptionsUi();
		optionsContainer.setVisibility(View.GONE);
		textContainer.setVisibility(View.VISIBLE);
		mainHeader.setVisibility(View.GONE);

		updateBackgroundStyle(activeQuote.getBackgroundType());
		updateAlignIcon(activeQuote.getTextAlign());

		int childCount = transformer.getChildCount();

		for (int i = 0; i != childCount; ++i) {
			View child = transformer.getChildAt(i);
			if (child instanceof ViewTransformableEditQuote) {
				if (child != quote) {
					child.setVisibility(View.GONE);
				}
			}
		}

		// Snapshot of the matrix, style, text copy and transformed center taken before the quote
		// is moved to the edit placement.
		savedMatrix.set(ViewAffineTransformer.getViewMatrix(quote));
		savedFont = quote.getFont();
		savedTextEffect = quote.getTextEffect();
		savedFontSize = quote.getFontSize();
		savedTextEffect = quote.getTextEffect();
		savedBackgroundType = quote.getBackgroundType();
		savedText = Editable.Factory.getInstance().newEditable(quote.getText());
		ViewAffineTransformer.getTransformedCenter(quote, savedPoint);
		// Returns -1 when the quote's font is not in the list; the font button then starts again
		// from the first font.
		fontIndex = fonts.indexOf(activeQuote.getFont());
		float minSize = ViewUtils.dpToPx(this, 12);
		float maxSize = ViewUtils.dpToPx(this, 50);
		// Inverse of the seek bar mapping: a 31 dp size gives (31 − 12) / 38 = 0.5 and so progress
		// 50; sizes outside 12 to 50 dp clamp to 0 or 100.
		float newValueF = (activeQuote.getFontSize() - minSize) / (maxSize - minSize);
		newValueF = newValueF > 1.0f ? 1.0f : newValueF;
		newValueF = newValueF < 0.0f ? 0.0f : newValueF;
		int actualValue = (int)(newValueF * 100);
		fontSizeSeekBar.setProgress(actualValue);


		// While editing, the quote fills the transformer's width minus 40 dp and its height minus
		// the options bar and the color row.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(transformer.getWidth() - (int) ViewUtils.dpToPx(this, 40), transformer.getHeight() -
				(int) getResources().getDimension(R.dimen.quote_edit_options_height) -  (int) getResources().getDimension(R.dimen.quote_edit_colors_height));
		ViewAffineTransformer.applyMatrix(quote, savedTransform);
		quote.setLayoutParams(params);
		// Puts the cursor at the end of the text; the watcher added here is removed in
		// exitQuoteEdit.
		quote.setSelection(quote.getText().length());
		quote.addTextChangedListener(textWatcher);
	}

	/**
	 * One shared instance, so the remove in exitQuoteEdit finds the same object that
	 * enterQuoteEdit added. After each change, SpanUtils.stripFormatSpans runs on the text.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override public void afterTextChanged(Editable s) {
			SpanUtils.stripFormatSpans(s);
		}
	};
	void exitQuoteEdit (ViewTransformableEditQuote quote) {
		// Clearing activeQuote first means a second keyboard-hidden report finds no active quote
		// and does not exit again.
		activeQuote = null;
		setSelectedOption(null);
		refreshOptionsUi();
		optionsContainer.setVisibility(View.VISIBLE);
		textContainer.setVisibility(View.GONE);
		mainHeader.setVisibility(View.VISIBLE);

		int childCount = transformer.getChildCount();
		for (int i = 0; i != childCount; ++i) {
			View child = transformer.getChildAt(i);
			// Brings back every child, including the quotes hidden by enterQuoteEdit.
			child.setVisibility(View.VISIBLE);
		}
		transformer.clearFocus();
		transformer.setEnableTransforms(true);

		// A quote left empty is removed instead of being kept as an invisible view.
		if (TextUtils.isEmpty(quote.getText().toString())){
			transformer.removeView(quote);
		} else {
			// The quote shrinks to its text bounds plus padding, and relayout gives the height for
			// that width, bounded by the screen width.
			int quoteWidth = quote.getLocalBound().width() + quote.getPaddingEnd() + quote.getPaddingStart();
			int quoteHeight = quote.relayout(quoteWidth, ViewUtils.getScreenWidth(this));
			Log.v("NewQuoteActivity", String.format("set width %d height %d", quoteWidth, quoteHeight));
			quote.setLayoutParams(new FrameLayout.LayoutParams(quoteWidth, quoteHeight));
			quote.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					Log.v("NewQuoteActivity", String.format("get width %d height %d", v.getWidth(), v.getHeight()));
					quote.removeOnLayoutChangeListener(this);
					// Once the new size is laid out, the matrix from enterQuoteEdit is applied and
					// the center moved back to the point captured there.
					ViewAffineTransformer.applyMatrix(quote, savedMatrix);
					ViewAffineTransformer.moveCenterTo(quote, savedPoint);
				}
			});
		}

		quote.removeTextChangedListener(textWatcher);
	}

	void refreshOptionsUi () {
		if (options == null) {
			return;
		}
		// Every tab's background is cleared and only the selected one is highlighted, with only
		// its panel visible.
		for (OptionHolder option : options) {
			option.optionView.setBackground(null);
			if (option.selected) {
				option.optionView.setBackgroundResource(R.drawable.quote_option_background);
				option.container.setVisibility(View.VISIBLE);
			} else {
				option.container.setVisibility(View.GONE);
			}
		}
		int selectedIndex = getSelectedIndex();
		if (selectedIndex != -1) {
			// Opening the background tab reloads photos; opening the filter tab rebuilds the
			// filter list.
			switch (selectedIndex) {
				case 0: {
					refreshKeywordImages();
					break;
				}
				case 1: {
					showFilters();
					break;
				}
			}
		}
		optionsContainer.setVisibility(selectedIndex == -1 ? View.VISIBLE : View.GONE);
		mainHeader.setVisibility(selectedIndex == -1 ? View.VISIBLE : View.GONE);
		optionsHeader.setVisibility(selectedIndex == -1 ? View.GONE : View.VISIBLE);
		// The save button is dimmed to 0.3 alpha when canSave fails.
		saveButton.setAlpha(canSave() ? 1.0f : 0.3f);
	}

	void updateAlignIcon (AlignType align) {
		switch (align) {
			case left: {
				alignButton.setImageResource(R.drawable.text_align_left);
				break;
			}
			case center: {
				alignButton.setImageResource(R.drawable.text_align_center);
				break;
			}
			case right: {
				alignButton.setImageResource(R.drawable.text_align_right);
				break;
			}
		}
	}

	/**
	 * The button previews the style: both opaque styles share one drawable with black text, and
	 * both translucent styles share another with white text.
	 */
	void updateBackgroundStyle (BackgroundType type) {
		switch (type) {
			case none: {
				backgroundButton.setBackgroundResource(R.drawable.background_quote_text_1);
				backgroundButton.setTextColor(Color.WHITE);
				break;
			}
			case opaque_lines: {
				backgroundButton.setBackgroundResource(R.drawable.background_quote_text_2);
				backgroundButton.setTextColor(Color.BLACK);
				break;
			}
			case translucent_lines: {
				backgroundButton.setBackgroundResource(R.drawable.background_quote_text_3);
				backgroundButton.setTextColor(Color.WHITE);
				break;
			}
			case opaque_bound: {
				backgroundButton.setBackgroundResource(R.drawable.background_quote_text_2);
				backgroundButton.setTextColor(Color.BLACK);
				break;
			}
			case translucent_bound: {
				backgroundButton.setBackgroundResource(R.drawable.background_quote_text_3);
				backgroundButton.setTextColor(Color.WHITE);
				break;
			}
		}
	}

	/**
	 * Font size captured by enterQuoteEdit and restored by the quote cancel button.
	 */
	float savedFontSize;
	void showFilters () {

		if (!isAlive()) {
			return;
		}

		// Rebuilt each time the tab opens. The numbers are the library parameters: blur radii 3, 7
		// and 15, brightness −0.3 and −0.5, and contrast 2.0 and 3.0.
		FilterItem[] filters = new FilterItem[] {
			new FilterItem(getString(R.string.filter_none), null),
			new FilterItem(getString(R.string.filter_blur_light), new BlurTransformation(this, 3)),
			new FilterItem(getString(R.string.filter_blur), new BlurTransformation(this, 7)),
			new FilterItem(getString(R.string.filter_blur_more), new BlurTransformation(this, 15)),
			new FilterItem(getString(R.string.filter_grayscale), new GrayscaleTransformation()),
			new FilterItem(getString(R.string.filter_sepia), new SepiaFilterTransformation(this)),
			new FilterItem(getString(R.string.filter_darker), new BrightnessFilterTransformation(this, -0.3f)),
			new FilterItem(getString(R.string.filter_darker_more), new BrightnessFilterTransformation(this, -0.5f)),
			new FilterItem(getString(R.string.filter_contrast), new ContrastFilterTransformation(this, 2.0f)),
			new FilterItem(getString(R.string.filter_contrast_more), new ContrastFilterTransformation(this, 3.0f)),
			new FilterItem(getString(R.string.filter_invert), new InvertFilterTransformation(this)),
			new FilterItem(getString(R.string.filter_toon), new ToonFilterTransformation(this)),
			new FilterItem(getString(R.string.filter_pixelation), new PixelationFilterTransformation(this)),
			new FilterItem(getString(R.string.filter_sketch), new SketchFilterTransformation(this)),
		};
		// Previews are drawn from the thumbnail, not the full image.
		filterAdapter.update(thumbnailUrl, filters);
	}

	void saveQuote (boolean share) {
		if (!isAlive()) {
			return;
		}
		// The photo download is reported when saving starts, before any file is written.
		if (selectedImage != null) {
			UnsplashClient.downloadPhoto(this, selectedImage.id);
		}

		Runnable saveClick = new Runnable() {
			@Override
			public void run() {
				if (!isAlive()) {
					return;
				}
				try {
					// Captures the whole content view, so the saved image is exactly what is on
					// screen at that moment.
					Bitmap bitmap = captureBitmap(getContentView());

					UploadManager uploadManager = getMainApplication().getDataStore();
					ExternalFileManager fileManager = getMainApplication().getRepository();

					quote.setContent(getTypedText());
					// The ratio is width over height, so a 1080 × 1920 capture stores 0.5625.
					quote.setRatio((float)bitmap.getWidth() / bitmap.getHeight());

					File temp;
					// A shared image goes to a file from the external file manager that is
					// scheduled for deletion; otherwise the quote's cache file is used.
					if (share) {
						temp = fileManager.createFile(NewQuoteActivity.this, quote.getDocumentDbId(), ".jpg");
						fileManager.scheduleDelete(NewQuoteActivity.this, temp);
					} else {
						temp = FileUtils.getCacheFile(NewQuoteActivity.this, "quote", quote.getDocumentDbId(), ".jpg");
					}
					String uri = "file://" + temp.getAbsolutePath();
					File thumbnailUri = FileUtils.getCacheFile(NewQuoteActivity.this, "quote", quote.getDocumentDbId() + "_thumbnail", ".jpg");
					String thumbnailPath = "file://" + thumbnailUri.getAbsolutePath();
					quote.setImageUrl(uri);
					quote.setThumbnailUrl(thumbnailPath);

					setWorkingVisible(true);
					// The quote write always runs; the vital is written next to it, in parallel,
					// only when it is not in the database yet.
					ParallelTask saveTask = new ParallelTask(ParallelTask.FailurePolicy.IF_ANY_FAILED,
							quote.getWriteJob(getWatchDogName(), false).getRoot());

					if (!vital.isDocumentInDatabase()) {
						saveTask.addTask(vital.getWriteJob(getWatchDogName(), false).getRoot());
					}
					RequestManager rm = RequestManager.getInstance();
					// Both image files are written in parallel first, then the document writes
					// run, whose success finishes the screen; the share step is chained only when
					// sharing, followed by the upload of the saved image.
					rm.submit(new Request(getWatchDogName(), new ParallelTask(ParallelTask.FailurePolicy.IF_ANY_FAILED,
							ImageUtils.saveBitmapWithFormat(getWatchDogName(), bitmap, Bitmap.CompressFormat.PNG, temp).getRoot(),
							ImageUtils.saveResizedTextureWithFormat(getWatchDogName(), bitmap, Bitmap.CompressFormat.PNG, 512, thumbnailUri).getRoot())
							.then(saveTask).addListener(new TaskListener<BVDocument>() {
								@Override public void onSuccess(BVDocument document) {
									// With showOnSave, MainActivity opens on the new quote's deep
									// link with CLEAR_TOP after 300 ms, and this screen finishes
									// right after.
									if (showOnSave) {
										new Handler(Looper.myLooper()).postDelayed(new Runnable() {
											@Override
											public void run() {
												if (!isAlive()) {
													return;
												}
												startActivity(MainActivity.createIntent(NewQuoteActivity.this, DeepLinkRouter.quotePath(quote.getVital(), quote.getDocumentId()), Intent.FLAG_ACTIVITY_CLEAR_TOP));
												finishWithState(ResultState.New);
											}
										}, 300);
									} else {
										finishWithState(ResultState.New);
									}
								}
							})
							.then(share ?
									ShareUtils.createImageShareTask(getWatchDogName(), Analytics.ShareType.quote,
										getAnalyticsContext(), NewQuoteActivity.this, temp, true).getRoot() : null)
							.then(uploadManager.newFileUploadTask(getWatchDogName(), NewQuoteActivity.this, temp, quote.getDocumentId()).getRoot())
							.getRoot()));

				} catch (Throwable throwable) {

				}
			}
		};

		// Sharing needs storage permission first; if it is denied nothing is hidden or saved.
		if (share) {
			permissionHelper.requestWithRationale(Analytics.Name.perm_share, getAnalyticsContext(), NewQuoteActivity.this,
					NewQuoteActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					null, null, R.string.share, Analytics.Name.perm_share_explain,
					R.string.permission_share, new PermissionRequester.PermissionCallback() {
						@Override public void onAccepted() {
							if (!isAlive()) {
								return;
							}
							// Dragging, the header and the options are hidden and the capture
							// waits 200 ms, so those controls are gone from the screen before
							// saveClick draws it.
							transformer.setEnableTransforms(false);
							recommendedArea.setVisibility(View.GONE);
							mainHeader.setVisibility(View.GONE);
							optionsContainer.setVisibility(View.INVISIBLE);
							new Handler(Looper.getMainLooper()).postDelayed(saveClick, 200);
						}

						@Override public void onDenied() {

						}
					});
		} else {
			transformer.setEnableTransforms(false);
			recommendedArea.setVisibility(View.GONE);
			mainHeader.setVisibility(View.GONE);
			optionsContainer.setVisibility(View.INVISIBLE);
			new Handler(Looper.getMainLooper()).postDelayed(saveClick, 200);
		}

	}

	/**
	 * Commits text spans, fills the bitmap with the view's background or white when it has none,
	 * then draws the view on top. ARGB_8888 uses four bytes a pixel, so a 1080 × 1920 view takes
	 * 8,294,400 bytes.
	 */
	public Bitmap captureBitmap (View view) {

		commitTextEdits();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable background = view.getBackground();
		if (background != null) {
			background.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);

		return bitmap;
	}

	@Override
	public void onKeyboardToggled(boolean toggled, int height) {
		if (!isAlive()) {
			return;
		}
		if (activeQuote != null) {
			// The keyboard showing puts the active quote into editing and hiding takes it out; the
			// options bar follows the keyboard in both cases.
			if (toggled) {
				enterQuoteEdit(activeQuote);
			} else {
				exitQuoteEdit(activeQuote);
			}
		}
		optionsContainer.setVisibility(toggled ? View.GONE : View.VISIBLE);
	}

	@Override
	public String getAnalyticsTag () {
		// Analytics are tagged with the vital's document id.
		return vital.getDocumentId();
	}

	private void shareBackground () {
		if (!isAlive()) {
			return;
		}
		try {
			setWorkingVisible(true);
			// Uses the same cache file name as a camera or gallery pick, so cropping replaces any
			// earlier pick's file.
			File temp = FileUtils.getCacheFile(this, "quote", quote.getDocumentDbId(), ".jpg");
			RequestManager rm = RequestManager.getInstance();
			rm.submit(ImageUtils.saveDrawableTexture(getWatchDogName(), this, backgroundUrl, temp).addListener(new RequestListener<BVDocument>() {
						@Override public void onSuccess(BVDocument result) {
							if (!isAlive()) {
								return;
							}
							setWorkingVisible(false);
							// Once the background is on disk, the file goes to
							// ImageUtils.startImageCrop with this activity as listener.
							ImageUtils.startImageCrop(getWatchDogName(), getAnalyticsContext(), NewQuoteActivity.this, NewQuoteActivity.this, true, temp, NewQuoteActivity.this);
						}

						@Override public void onError(BVDocument result, Throwable error) {
							setWorkingVisible(false);
						}
					}));
		} catch (Throwable throwable) {
		}
	}
}
