/*
 * Lets the user enter a book's title, up to three authors and an ISBN, and pick a cover from the
 * camera or the gallery, then returns the entry as the activity result. onCreate wires the
 * buttons. When a vital arrives in the intent, onCreate fills the form from it and reuses its id;
 * otherwise it draws a new document id. A picked image arrives in onSuccess, is resized and saved
 * as a local jpeg, and the file url becomes the thumbnail. save checks the fields and puts the
 * book in the result; for an existing vital it also submits a write and any cover upload before
 * closing.
 */
package com.veldenex.activities.vital_create;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.BottomDialog;
import app.dialogs.PermissionOpenDialog;
import app.tasks.ParallelTask;
import app.tasks.TaskListener;
import app.ui2.BaseActivity;
import app.util.BookSearch;
import app.util.FileUtils;
import app.util.ImageUrlCache;
import app.util.ImageUtils;
import app.util.KeyboardUtils;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.ViewUtils;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Vital;
import com.google.firebase.firestore.FirebaseFirestore;

import com.underline.booktracker.R;

import data.request.Request;
import data.request.RequestManager;

import java.io.File;
import java.util.ArrayList;

public class ManualVitalActivity extends BaseActivity {

    // VIEWS
    TextView titleView;
    View cancelButton;
    TextView saveButton;
    EditText titleInput;
    /**
     * Fixed at three slots. onCreate fills every slot from the layout, and loading a vital shows
     * at most three of its authors.
     */
    EditText[] authorInputs = new EditText[3];
    EditText isbnInput;
    ImageView thumbnailView;
    View thumbnailEmptyView;
    TextView thumbnailEmptyText;

    /**
     * Names the local cover file. For an edit it is the vital's id; otherwise it is a fresh
     * document id.
     */
    String documentId;
    Vital vital;
    String thumbnailUrl;

    String analyticsName;
    String analyticsContent;
    String analyticsVitalId;

    public static Intent createIntent(Context context, Vital vital, String analyticsName, String analyticsContent, String analyticsVitalId) {
        Intent intent = new Intent(context, ManualVitalActivity.class);
        intent.putExtra("vital", vital);
        intent.putExtra("analytics_name", analyticsName);
        intent.putExtra("analytics_content", analyticsContent);
        intent.putExtra("analytics_vital_id", analyticsVitalId);
        return intent;
    }

    /**
     * Offers camera and gallery as bottom options, and the chosen option's label resource selects
     * the branch. Each branch asks for its permissions with a rationale before requesting the
     * image, whose result comes back through onSuccess or onError2.
     */
    private void pickImage() {
        if (!isAlive()) { return; }
        ArrayList<BottomDialog.BottomOption> options = new ArrayList<>();
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.photo, R.drawable.bottom_photo_camera, R.string.image_picker_camera_btn));
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.gallery, R.drawable.bottom_gallery_local, R.string.image_picker_gallery_btn));
        new BottomDialog(Analytics.Name.cover.name(), getAnalyticsContext(), this, options,
                new BottomDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(BottomDialog.BottomOption bottomOption) {
                        if (!isAlive() || bottomOption == null) { return; }
                        PermissionRequester.PermissionCallback callback;

                        switch (bottomOption.getLabelRes()) {
                            case R.string.image_picker_camera_btn: {
                                PermissionOpenDialog.PermissionContent content = new PermissionOpenDialog.PermissionContent(R.string.permission_camera_title, R.string.permission_camera_description, R.string.permission_camera_action, R.drawable.open_camera);
                                callback = new PermissionRequester.PermissionCallback() {
                                    @Override
                                    public void onAccepted() {
                                        if (!isAlive()) { return; }
                                        ImageUtils.requestImage(getWatchDogName(), getAnalyticsContext(), ManualVitalActivity.this, RequestType.IMAGE_FROM_CAMERA, ManualVitalActivity.this, ManualVitalActivity.this);
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                };
                                // The camera path asks for both camera and storage write
                                // permission; the gallery path below asks only for storage write.
                                permissionHelper.requestWithRationale(Analytics.Name.perm_camera, getAnalyticsContext(), ManualVitalActivity.this, ManualVitalActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, content, "camera", R.string.permission_camera_title, Analytics.Name.perm_camera_explain, R.string.permission_camera_description, callback);
                                break;
                            }
                            case R.string.image_picker_gallery_btn: {
                                PermissionOpenDialog.PermissionContent content = new PermissionOpenDialog.PermissionContent(R.string.permission_photo_library_title, R.string.permission_photo_library_description, R.string.permission_photo_library_action, R.drawable.open_gallery);
                                callback = new PermissionRequester.PermissionCallback() {
                                    @Override
                                    public void onAccepted() {
                                        if (!isAlive()) { return; }
                                        ImageUtils.requestImage(getWatchDogName(), getAnalyticsContext(), ManualVitalActivity.this, RequestType.IMAGE_FROM_GALLERY, ManualVitalActivity.this, ManualVitalActivity.this);
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                };
                                permissionHelper.requestWithRationale(Analytics.Name.perm_gallery, getAnalyticsContext(), ManualVitalActivity.this, ManualVitalActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, content, "gallery", R.string.permission_photo_library_title, Analytics.Name.perm_gallery_explain, R.string.permission_photo_library_description, callback);
                                break;
                            }
                        }
                    }
                }).show();
    }

    @Override
    public String getAnalyticsScreenName() {
        // Each analytics getter falls back to the base or default value when the matching intent
        // extra was absent.
        return analyticsContent == null ? super.getAnalyticsScreenName() : analyticsContent;
    }

    @Override
    public String getScreenId() {
        return analyticsName == null ? "manual_vital" : analyticsName;
    }

    @Override
    public String getAnalyticsTag() {
        return analyticsVitalId == null ? super.getAnalyticsTag() : analyticsVitalId;
    }

    /**
     * Every check runs before the early return, so all missing fields are marked in the same pass
     * rather than one per tap.
     */
    void save() {
        if (!isAlive()) { return; }
        try {
            boolean hasError = false;

            boolean authorsValid = false;
            for (EditText editText : authorInputs) {
                String author = editText.getText().toString();
                // One non-empty author among the three is enough, so having only the third field
                // filled still passes. The error is always placed on the first field.
                authorsValid = authorsValid | !TextUtils.isEmpty(author);
            }
            if (!authorsValid) {
                hasError = true;
                authorInputs[0].setError(getString(R.string.add) + ": " + getString(R.string.search_book_authors_input));
            }

            if (TextUtils.isEmpty(titleInput.getText().toString())) {
                hasError = true;
                titleInput.setError(getString(R.string.add) + ": " + getString(R.string.search_book_title_input));
            }

            // When a cover exists this check also hides the empty marker, clearing an error shown
            // by an earlier attempt.
            if (TextUtils.isEmpty(thumbnailUrl)) {
                hasError = true;
                thumbnailEmptyView.setVisibility(View.VISIBLE);
                thumbnailEmptyText.setVisibility(View.VISIBLE);
                thumbnailEmptyText.setText(getString(R.string.add) + ": " + getString(R.string.search_book_cover));
            } else {
                thumbnailEmptyView.setVisibility(View.GONE);
                thumbnailEmptyText.setVisibility(View.GONE);
            }

            if (hasError) {
                KeyboardUtils.hideKeyboard(getContentView());
                return;
            }

            // The same thumbnail url is passed for both image arguments of the book.
            BookSearch.Book2 book = new BookSearch.Book2(titleInput.getText().toString(), getAuthors(), thumbnailUrl, thumbnailUrl, isbnInput.getText().toString());

            Intent intent = new Intent();
            intent.putExtra("book", book);
            if (vital != null) {
                vital.setBookTitle(book.title);
                vital.setBookAuthors(book.authors);
                vital.setBookThumbnailUrl(book.imageUrl);
                vital.setManualEntry(true);
                // The edited vital is marked as a manual entry, its book keys are cleared and its
                // entry in the image url cache is removed.
                vital.setBook_keys(null);
                ImageUrlCache.remove(vital);
                intent.putExtra("vital", vital);

                // The write and the optional upload run as one parallel task that fails if any
                // part fails. The request is submitted without waiting, so the result is set and
                // the screen closes whatever its outcome.
                ParallelTask task = new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED, vital.getWriteJob(getWatchDogName(), this).getRoot());
                if (vital.getBookThumbnailUrl().contains("file://")) {
                    // A local cover file still has to be uploaded
                    task.addTask(getMainApplication().getDataStore().newUrlUploadTask(getWatchDogName(), this, vital.getBookThumbnailUrl(), vital.getDocumentId()).getRoot());
                }
                RequestManager.getInstance().submit(new Request<>(getWatchDogName(), task));
            }

            // With no vital, only the book extra is returned and nothing is written here.
            setResult(RESULT_OK, intent);

            // Finishing is delayed by 300 ms on the main looper rather than done at once.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = findViewById(R.id.screen_title);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        titleInput = findViewById(R.id.title);
        authorInputs[0] = findViewById(R.id.author1);
        authorInputs[1] = findViewById(R.id.author2);
        authorInputs[2] = findViewById(R.id.author3);
        isbnInput = findViewById(R.id.isbn);
        thumbnailView = findViewById(R.id.book_thumbnail);
        thumbnailEmptyView = findViewById(R.id.book_thumbnail_empty);
        thumbnailEmptyText = findViewById(R.id.book_thumbnail_empty_text);

        // Cancel finishes without setting a result.
        cancelButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) { return; }
                try {
                    finish();
                } catch (Throwable ignored) {
                }
            }
        });

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        for (int i = 0; i < authorInputs.length; i++) {
            final int index = i;
            authorInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing in a field shows the next one: text in the first reveals the second,
                    // and text in the second reveals the third. The last field has none after it.
                    if (index + 1 < authorInputs.length) {
                        authorInputs[index + 1].setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        thumbnailView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ManualVitalActivity.this.pickImage();
            }
        });

        saveButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ManualVitalActivity.this.save();
            }
        });

        showEmptyState();

        vital = getIntent().getParcelableExtra("vital");
        analyticsName = getIntent().getStringExtra("analytics_name");
        analyticsContent = getIntent().getStringExtra("analytics_content");
        analyticsVitalId = getIntent().getStringExtra("analytics_vital_id");

        // Check if we have a predefined vital for edition
        if (vital != null) {
            titleView.setText(R.string.change_book);
            documentId = vital.getDocumentDbId();
            thumbnailUrl = vital.getBookThumbnailUrl();
            ImageUtils.loadImageWithPlaceholder(getWatchDogName(), thumbnailUrl, false, R.drawable.placeholder_book, thumbnailView);
            titleInput.setText(vital.getBookTitle());

            ArrayList<String> authors = vital.getBookAuthors();
            // Fills at most three author fields. A vital with five authors shows only the first
            // three, and one with no author list fills none.
            int length = Math.min(authors != null ? authors.size() : 0, authorInputs.length);
            for (int i = 0; i < length; i++) {
                authorInputs[i].setText(authors.get(i));
                authorInputs[i].setVisibility(View.VISIBLE);
            }
        } else {
            // Draws a new id from the vital collection without writing any document; here it only
            // names the cover file.
            documentId = FirebaseFirestore.getInstance().collection("vital").document().getId();
        }
    }

    @Override
    public void onError2(Context context, RequestType requestType, Throwable throwable) {
        if (!isAlive()) { return; }
        try {
            // A failed image request clears the chosen cover and shows the add-cover image, so
            // save will then report a missing cover.
            thumbnailUrl = null;
            thumbnailView.setImageResource(R.drawable.add_book_cover);
            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onSuccess(Context context, RequestType requestType, Bitmap bitmap) {
        if (!isAlive()) { return; }
        // The file name comes from documentId, so picking again for the same entry overwrites the
        // same jpeg.
        File file = FileUtils.getCacheFile(this, "vital", documentId + "_thumbnail", ".jpg");
        setWorkingVisible(true);
        // Resizes the picked bitmap with a 512 size argument and saves it as a jpeg to the cache
        // file. Both outcomes recycle the bitmap and hide the working indicator.
        RequestManager.getInstance().submit(new Request<>(getWatchDogName(),
                ImageUtils.saveResizedTextureAsJpeg(getWatchDogName(), bitmap, 512, file).getRoot()
                .addListener(new TaskListener<BVDocument>() {
                    @Override
                    public void onError(BVDocument bvDocument, Throwable error) {
                        bitmap.recycle();
                        setWorkingVisible(false);
                    }

                    @Override
                    public void onSuccess(BVDocument bvDocument) {
                        bitmap.recycle();
                        setWorkingVisible(false);
                        thumbnailUrl = "file://" + file.getAbsolutePath();
                        // The path is the same across picks, so the cached image is invalidated
                        // before loading; otherwise the previous picture could show.
                        ImageUtils.invalidateImage(thumbnailUrl);
                        ImageUtils.loadImage(getWatchDogName(), thumbnailUrl, thumbnailView);
                        thumbnailEmptyView.setVisibility(View.GONE);
                        thumbnailEmptyText.setVisibility(View.GONE);
                    }
                })));
    }

    @Override
    public String getWatchDogPrefix() {
        return "ManualVitalActivity";
    }

    protected int getLayoutResId() {
        return R.layout.activity_manual_vital;
    }


    /**
     * Collects the non-empty author fields in order and skips blanks, so filling the first and
     * third fields gives a two-item list.
     */
    public ArrayList<String> getAuthors() {
        ArrayList<String> authors = new ArrayList<>();
        for (EditText editText : authorInputs) {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                authors.add(editText.getText().toString());
            }
        }
        return authors;
    }

}
