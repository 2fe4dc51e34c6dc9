/*
 * Collects typed references to twelve required child views of an image-cropping layout rooted in a
 * ConstraintLayout. The static bind method finds each child by ID in alphabetical ID order. It
 * stops at the first missing one and throws a NullPointerException that names it. Only when all
 * twelve are present does it cast the root and construct the binding. Several fields have names
 * that differ from their IDs, so the mapping in bind is the place to check before renaming a
 * layout ID.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.veldenex.views.font.AssetFontButton;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private. This class offers no inflate
 * method or root accessor, so the caller supplies an already inflated view.
 */
public final class CropImageBinding {
    /**
     * Found under R.id.bottom, not under an ID matching the field name; headerLayout likewise uses
     * R.id.header and guideline uses R.id.guide.
     */
    @NonNull
    public final ConstraintLayout bottomLayout;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView dismiss;

    @NonNull
    public final AssetFontButton extractText;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final ImageView rotateLeft;

    @NonNull
    public final ImageView rotateReset;

    @NonNull
    public final ImageView rotateRight;

    @NonNull
    public final AssetFontButton savePhoto;

    /**
     * Found under R.id.image and typed as the cropper library's CropImageView. The view with that
     * ID must be of that class or a subclass, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final CropImageView cropImage;

    /**
     * Found under R.id.left and typed as plain View, so any view class with that ID satisfies
     * bind. The same holds for rightHandle under R.id.right.
     */
    @NonNull
    public final View leftHandle;

    @NonNull
    public final View rightHandle;

    /**
     * Parameters follow the alphabetical ID order that bind uses (bottom, dismiss, extract_text,
     * guide, header, image, left, right, the three rotate IDs, save_photo), not the field
     * declaration order. Several parameters share the ImageView or View type, so swapping two of
     * them compiles but wires the wrong controls.
     */
    private CropImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bottomLayout, @NonNull ImageView dismiss,
            @NonNull AssetFontButton extractText, @NonNull Guideline guideline,
            @NonNull ConstraintLayout headerLayout, @NonNull CropImageView cropImage,
            @NonNull View leftHandle, @NonNull View rightHandle, @NonNull ImageView rotateLeft,
            @NonNull ImageView rotateReset, @NonNull ImageView rotateRight,
            @NonNull AssetFontButton savePhoto) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.dismiss = dismiss;
        this.extractText = extractText;
        this.guideline = guideline;
        this.headerLayout = headerLayout;
        this.cropImage = cropImage;
        this.leftHandle = leftHandle;
        this.rightHandle = rightHandle;
        this.rotateLeft = rotateLeft;
        this.rotateReset = rotateReset;
        this.rotateRight = rotateRight;
        this.savePhoto = savePhoto;
    }

    @NonNull
    public static CropImageBinding bind(@NonNull View rootView) {
        // The ID is recorded before each lookup so a missing view can be reported by name.
        int id = R.id.bottom;
        // The first lookup that returns null skips every later lookup and falls through to the
        // throw below.
        ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom);
        if (bottomLayout != null) {
            id = R.id.dismiss;
            ImageView dismiss = ViewBindings.findChildViewById(rootView, R.id.dismiss);
            if (dismiss != null) {
                id = R.id.extract_text;
                AssetFontButton extractText = ViewBindings.findChildViewById(rootView, R.id.extract_text);
                if (extractText != null) {
                    id = R.id.guide;
                    Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guide);
                    if (guideline != null) {
                        id = R.id.header;
                        ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header);
                        if (headerLayout != null) {
                            id = R.id.image;
                            CropImageView cropImage = ViewBindings.findChildViewById(rootView, R.id.image);
                            if (cropImage != null) {
                                id = R.id.left;
                                View leftHandle = ViewBindings.findChildViewById(rootView, R.id.left);
                                if (leftHandle != null) {
                                    id = R.id.right;
                                    View rightHandle = ViewBindings.findChildViewById(rootView, R.id.right);
                                    if (rightHandle != null) {
                                        id = R.id.rotate_left;
                                        ImageView rotateLeft = ViewBindings.findChildViewById(rootView, R.id.rotate_left);
                                        if (rotateLeft != null) {
                                            id = R.id.rotate_reset;
                                            ImageView rotateReset = ViewBindings.findChildViewById(rootView, R.id.rotate_reset);
                                            if (rotateReset != null) {
                                                id = R.id.rotate_right;
                                                ImageView rotateRight = ViewBindings.findChildViewById(rootView, R.id.rotate_right);
                                                if (rotateRight != null) {
                                                    id = R.id.save_photo;
                                                    AssetFontButton savePhoto = ViewBindings.findChildViewById(rootView, R.id.save_photo);
                                                    if (savePhoto != null) {
                                                        // All twelve children exist at this point. The root
                                                        // cast can still throw ClassCastException if the
                                                        // view passed in is not a ConstraintLayout.
                                                        return new CropImageBinding((ConstraintLayout) rootView, bottomLayout, dismiss, extractText, guideline, headerLayout, cropImage, leftHandle, rightHandle, rotateLeft, rotateReset, rotateRight, savePhoto);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if R.id.rotate_reset is absent, id was last set to that ID, so the message
        // ends with its resource name and rotate_right and save_photo are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
