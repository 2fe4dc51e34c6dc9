/*
 * Holds typed references to the views of the activity_input layout so callers can reach them
 * without their own id lookups. inflate builds the view tree from that layout and hands its root
 * to bind, which finds forty child views by id, checks that each is present, and passes them with
 * the root to the private constructor. bind can also be called directly on a tree already inflated
 * elsewhere. All fields are final, so one instance stays tied to one view tree, and getRoot
 * returns its top view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.input.TouchDetectConstraintLayout;
import com.veldenex.views.input.ViewAnimCircleButton;
import com.veldenex.views.input.ViewCircleButton;
import com.veldenex.views.snap_tab.ViewSnapTabContainer;
import com.veldenex.views.snap_tab.ViewSnapTabFrame;
import com.otaliastudios.cameraview.CameraView;
import com.underline.booktracker.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityInputBinding {
  /**
   * Kept private and typed as TouchDetectConstraintLayout; bind casts the passed root to that
   * type, so it only accepts trees whose top view is one.
   */
  private final TouchDetectConstraintLayout rootView;

  public final CameraView camera;

  /**
   * Filled from the view with id camera_frame, not from an id named after this field, so renaming
   * that id in the layout must be matched in bind.
   */
  public final FrameLayout cameraContainer;

  public final CheckedTextView flash;

  public final ImageView gallery;

  public final View galleryClick;

  public final ConstraintLayout pagePhoto;

  public final ConstraintLayout pagePhotoBottom;

  public final ImageView pagePhotoDismiss;

  public final Guideline pagePhotoGuide;

  public final ConstraintLayout pagePhotoHeader;

  public final View pagePhotoLeft;

  public final View pagePhotoRight;

  public final View pagePhotoTop;

  public final ConstraintLayout pageRecord;

  public final ConstraintLayout pageRecordBottom;

  public final AssetFontTextView pageRecordContent;

  public final ImageView pageRecordDismiss;

  public final Guideline pageRecordGuide;

  public final ConstraintLayout pageRecordHeader;

  public final ConstraintLayout pageWrite;

  public final AssetFontTextView pageWriteContent;

  public final ImageView pageWriteDismiss;

  public final Guideline pageWriteGuide;

  public final ConstraintLayout pageWriteHeader;

  public final FrameLayout pages;

  /**
   * Filled from the view with id record through the constructor parameter recordButton.
   */
  public final ViewCircleButton record;

  public final Guideline recordGuide;

  public final View shutter;

  public final ViewSnapTabFrame snapTabs;

  public final ViewSnapTabContainer snapTabsContainer;

  public final View snapTabsCursor;

  public final Guideline snapTabsGuide;

  public final AssetFontTextView tabPhoto;

  public final AssetFontTextView tabRecord;

  public final AssetFontTextView tabWrite;

  public final ViewCircleButton takePhoto;

  public final Guideline takePhotoGuide;

  public final ViewAnimCircleButton write;

  public final ConstraintLayout writeContainer;

  public final Guideline writeGuide;

  /**
   * Stores each looked-up view as given. Parameters are positional and many share a type (seven
   * Guidelines, nine ConstraintLayouts), so the argument order in bind must match this list
   * exactly, or views land in the wrong fields without a compile error.
   */
  private ActivityInputBinding(TouchDetectConstraintLayout rootView,
      CameraView camera, FrameLayout cameraFrame,
      CheckedTextView flash, ImageView gallery, View galleryClick,
      ConstraintLayout pagePhoto, ConstraintLayout pagePhotoBottom,
      ImageView pagePhotoDismiss, Guideline pagePhotoGuide,
      ConstraintLayout pagePhotoHeader, View pagePhotoLeft,
      View pagePhotoRight, View pagePhotoTop,
      ConstraintLayout pageRecord, ConstraintLayout pageRecordBottom,
      AssetFontTextView pageRecordContent, ImageView pageRecordDismiss,
      Guideline pageRecordGuide, ConstraintLayout pageRecordHeader,
      ConstraintLayout pageWrite, AssetFontTextView pageWriteContent,
      ImageView pageWriteDismiss, Guideline pageWriteGuide,
      ConstraintLayout pageWriteHeader, FrameLayout pages,
      ViewCircleButton recordButton, Guideline recordGuide,
      View shutter, ViewSnapTabFrame snapTabs,
      ViewSnapTabContainer snapTabsContainer, View snapTabsCursor,
      Guideline snapTabsGuide, AssetFontTextView tabPhoto,
      AssetFontTextView tabRecord, AssetFontTextView tabWrite,
      ViewCircleButton takePhoto, Guideline takePhotoGuide,
      ViewAnimCircleButton write, ConstraintLayout writeContainer,
      Guideline writeGuide) {
    this.rootView = rootView;
    this.camera = camera;
    this.cameraContainer = cameraFrame;
    this.flash = flash;
    this.gallery = gallery;
    this.galleryClick = galleryClick;
    this.pagePhoto = pagePhoto;
    this.pagePhotoBottom = pagePhotoBottom;
    this.pagePhotoDismiss = pagePhotoDismiss;
    this.pagePhotoGuide = pagePhotoGuide;
    this.pagePhotoHeader = pagePhotoHeader;
    this.pagePhotoLeft = pagePhotoLeft;
    this.pagePhotoRight = pagePhotoRight;
    this.pagePhotoTop = pagePhotoTop;
    this.pageRecord = pageRecord;
    this.pageRecordBottom = pageRecordBottom;
    this.pageRecordContent = pageRecordContent;
    this.pageRecordDismiss = pageRecordDismiss;
    this.pageRecordGuide = pageRecordGuide;
    this.pageRecordHeader = pageRecordHeader;
    this.pageWrite = pageWrite;
    this.pageWriteContent = pageWriteContent;
    this.pageWriteDismiss = pageWriteDismiss;
    this.pageWriteGuide = pageWriteGuide;
    this.pageWriteHeader = pageWriteHeader;
    this.pages = pages;
    this.record = recordButton;
    this.recordGuide = recordGuide;
    this.shutter = shutter;
    this.snapTabs = snapTabs;
    this.snapTabsContainer = snapTabsContainer;
    this.snapTabsCursor = snapTabsCursor;
    this.snapTabsGuide = snapTabsGuide;
    this.tabPhoto = tabPhoto;
    this.tabRecord = tabRecord;
    this.tabWrite = tabWrite;
    this.takePhoto = takePhoto;
    this.takePhotoGuide = takePhotoGuide;
    this.write = write;
    this.writeContainer = writeContainer;
    this.writeGuide = writeGuide;
  }

  /**
   * Returns the same root passed to bind, typed as the custom layout so callers can use its own
   * methods without a cast.
   */
  public TouchDetectConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a parent and is attached nowhere, so
   * attaching it is left to the caller.
   */
  public static ActivityInputBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, since addView is called on
   * it directly.
   */
  public static ActivityInputBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so LayoutInflater returns the layout's own root rather than the
    // parent, which bind needs. A non-null parent still supplies the root's layout params while
    // the add is left to the code below.
    View root = inflater.inflate(R.layout.activity_input, parent, false);
    // Attaching only after inflation adds the root once, at the end of parent's children.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child still throws even though the root may
    // already be attached to parent.
    return bind(root);
  }

  /**
   * Public entry for an already inflated tree. rootView must be a TouchDetectConstraintLayout, or
   * the final cast fails after all lookups succeed.
   */
  public static ActivityInputBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup break straight past the constructor call to the
    // throw below, while id still holds the id just tried. The locals are scoped to the block, so
    // only the success path can use them.
    missingId: {
      // Lookups run in alphabetical order of resource names and the first absent one wins: if both
      // flash and pages are missing, the check for flash breaks first and the error names flash.
      id = R.id.camera;
      // The cast checks the found view's class; a view with this id but a different type raises
      // ClassCastException here, not the missing-view error.
      CameraView camera = (CameraView) ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.camera_frame;
      FrameLayout cameraFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cameraFrame == null) {
        break missingId;
      }

      id = R.id.flash;
      CheckedTextView flash = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
      if (flash == null) {
        break missingId;
      }

      id = R.id.gallery;
      ImageView gallery = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.gallery_click;
      // Kept as a plain View with no cast, so any view class under this id is accepted; the same
      // holds for page_photo_left, page_photo_right, page_photo_top, shutter and snap_tabs_cursor.
      View galleryClick = ViewBindings.findChildViewById(rootView, id);
      if (galleryClick == null) {
        break missingId;
      }

      id = R.id.page_photo;
      ConstraintLayout pagePhoto = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pagePhoto == null) {
        break missingId;
      }

      id = R.id.page_photo_bottom;
      ConstraintLayout pagePhotoBottom = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoBottom == null) {
        break missingId;
      }

      id = R.id.page_photo_dismiss;
      ImageView pagePhotoDismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoDismiss == null) {
        break missingId;
      }

      id = R.id.page_photo_guide;
      Guideline pagePhotoGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoGuide == null) {
        break missingId;
      }

      id = R.id.page_photo_header;
      ConstraintLayout pagePhotoHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoHeader == null) {
        break missingId;
      }

      id = R.id.page_photo_left;
      View pagePhotoLeft = ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoLeft == null) {
        break missingId;
      }

      id = R.id.page_photo_right;
      View pagePhotoRight = ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoRight == null) {
        break missingId;
      }

      id = R.id.page_photo_top;
      View pagePhotoTop = ViewBindings.findChildViewById(rootView, id);
      if (pagePhotoTop == null) {
        break missingId;
      }

      id = R.id.page_record;
      ConstraintLayout pageRecord = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageRecord == null) {
        break missingId;
      }

      id = R.id.page_record_bottom;
      ConstraintLayout pageRecordBottom = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageRecordBottom == null) {
        break missingId;
      }

      id = R.id.page_record_content;
      AssetFontTextView pageRecordContent = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (pageRecordContent == null) {
        break missingId;
      }

      id = R.id.page_record_dismiss;
      ImageView pageRecordDismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pageRecordDismiss == null) {
        break missingId;
      }

      id = R.id.page_record_guide;
      Guideline pageRecordGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (pageRecordGuide == null) {
        break missingId;
      }

      id = R.id.page_record_header;
      ConstraintLayout pageRecordHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageRecordHeader == null) {
        break missingId;
      }

      id = R.id.page_write;
      ConstraintLayout pageWrite = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageWrite == null) {
        break missingId;
      }

      id = R.id.page_write_content;
      AssetFontTextView pageWriteContent = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (pageWriteContent == null) {
        break missingId;
      }

      id = R.id.page_write_dismiss;
      ImageView pageWriteDismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pageWriteDismiss == null) {
        break missingId;
      }

      id = R.id.page_write_guide;
      Guideline pageWriteGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (pageWriteGuide == null) {
        break missingId;
      }

      id = R.id.page_write_header;
      ConstraintLayout pageWriteHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageWriteHeader == null) {
        break missingId;
      }

      id = R.id.pages;
      FrameLayout pages = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (pages == null) {
        break missingId;
      }

      id = R.id.record;
      // The local is named recordButton but the id is record; it becomes the record field.
      ViewCircleButton recordButton = (ViewCircleButton) ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.record_guide;
      Guideline recordGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (recordGuide == null) {
        break missingId;
      }

      id = R.id.shutter;
      View shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.snap_tabs;
      ViewSnapTabFrame snapTabs = (ViewSnapTabFrame) ViewBindings.findChildViewById(rootView, id);
      if (snapTabs == null) {
        break missingId;
      }

      id = R.id.snap_tabs_container;
      ViewSnapTabContainer snapTabsContainer = (ViewSnapTabContainer) ViewBindings.findChildViewById(rootView, id);
      if (snapTabsContainer == null) {
        break missingId;
      }

      id = R.id.snap_tabs_cursor;
      View snapTabsCursor = ViewBindings.findChildViewById(rootView, id);
      if (snapTabsCursor == null) {
        break missingId;
      }

      id = R.id.snap_tabs_guide;
      Guideline snapTabsGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (snapTabsGuide == null) {
        break missingId;
      }

      id = R.id.tab_photo;
      AssetFontTextView tabPhoto = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tabPhoto == null) {
        break missingId;
      }

      id = R.id.tab_record;
      AssetFontTextView tabRecord = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tabRecord == null) {
        break missingId;
      }

      id = R.id.tab_write;
      AssetFontTextView tabWrite = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (tabWrite == null) {
        break missingId;
      }

      id = R.id.take_photo;
      ViewCircleButton takePhoto = (ViewCircleButton) ViewBindings.findChildViewById(rootView, id);
      if (takePhoto == null) {
        break missingId;
      }

      id = R.id.take_photo_guide;
      Guideline takePhotoGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (takePhotoGuide == null) {
        break missingId;
      }

      id = R.id.write;
      ViewAnimCircleButton write = (ViewAnimCircleButton) ViewBindings.findChildViewById(rootView, id);
      if (write == null) {
        break missingId;
      }

      id = R.id.write_container;
      ConstraintLayout writeContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (writeContainer == null) {
        break missingId;
      }

      id = R.id.write_guide;
      Guideline writeGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (writeGuide == null) {
        break missingId;
      }

      // Reached only when all forty lookups succeed. The root cast happens last, so a root of
      // another type fails here after every child was found. Arguments follow the constructor's
      // order one for one.
      return new ActivityInputBinding((TouchDetectConstraintLayout) rootView, camera, cameraFrame,
          flash, gallery, galleryClick, pagePhoto, pagePhotoBottom, pagePhotoDismiss,
          pagePhotoGuide, pagePhotoHeader, pagePhotoLeft, pagePhotoRight, pagePhotoTop, pageRecord,
          pageRecordBottom, pageRecordContent, pageRecordDismiss, pageRecordGuide, pageRecordHeader,
          pageWrite, pageWriteContent, pageWriteDismiss, pageWriteGuide, pageWriteHeader, pages,
          recordButton, recordGuide, shutter, snapTabs, snapTabsContainer, snapTabsCursor,
          snapTabsGuide, tabPhoto, tabRecord, tabWrite, takePhoto, takePhotoGuide, write,
          writeContainer, writeGuide);
    }
    // id is the one whose lookup failed, because each step sets it before searching. With gallery
    // absent, id equals R.id.gallery, and getResourceName turns it into the full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so inflate and bind declare nothing, and a
    // layout mismatch surfaces at the first bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
