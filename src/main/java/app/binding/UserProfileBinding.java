package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.underline.booktracker.R;

/**
 * Binds user_profile: the user header, the follow toggle and the feed sections below it.
 */
public final class UserProfileBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final ImageView threeDots;

  @NonNull
  public final ImageView userThumbnail;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userVip;

  @NonNull
  public final TextView userBiography;

  @NonNull
  public final TextView userIdeas;

  @NonNull
  public final LinearLayout userFollowingContainer;

  @NonNull
  public final TextView userFollowers;

  @NonNull
  public final LinearLayout userFollowersContainer;

  @NonNull
  public final TextView userFollowing;

  @NonNull
  public final CheckedTextView userFollow;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final ScrollView sectionsScroller;

  @NonNull
  public final LinearLayout sections;

  private UserProfileBinding(@NonNull FrameLayout rootView, @NonNull ImageView dismiss, @NonNull ImageView threeDots, @NonNull ImageView userThumbnail, @NonNull TextView userName, @NonNull TextView userVip, @NonNull TextView userBiography, @NonNull TextView userIdeas, @NonNull LinearLayout userFollowingContainer, @NonNull TextView userFollowers, @NonNull LinearLayout userFollowersContainer, @NonNull TextView userFollowing, @NonNull CheckedTextView userFollow, @NonNull TextView emptyState, @NonNull ScrollView sectionsScroller, @NonNull LinearLayout sections) {
    this.rootView = rootView;
    this.dismiss = dismiss;
    this.threeDots = threeDots;
    this.userThumbnail = userThumbnail;
    this.userName = userName;
    this.userVip = userVip;
    this.userBiography = userBiography;
    this.userIdeas = userIdeas;
    this.userFollowingContainer = userFollowingContainer;
    this.userFollowers = userFollowers;
    this.userFollowersContainer = userFollowersContainer;
    this.userFollowing = userFollowing;
    this.userFollow = userFollow;
    this.emptyState = emptyState;
    this.sectionsScroller = sectionsScroller;
    this.sections = sections;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child is required: the first one missing is named in the exception.
   */
  @NonNull
  public static UserProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dismiss;
      ImageView dismiss = rootView.findViewById(id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.three_dots;
      ImageView threeDots = rootView.findViewById(id);
      if (threeDots == null) {
        break missingId;
      }

      id = R.id.user_thumbnail;
      ImageView userThumbnail = rootView.findViewById(id);
      if (userThumbnail == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_vip;
      TextView userVip = rootView.findViewById(id);
      if (userVip == null) {
        break missingId;
      }

      id = R.id.user_biography;
      TextView userBiography = rootView.findViewById(id);
      if (userBiography == null) {
        break missingId;
      }

      id = R.id.user_ideas;
      TextView userIdeas = rootView.findViewById(id);
      if (userIdeas == null) {
        break missingId;
      }

      id = R.id.user_following_container;
      LinearLayout userFollowingContainer = rootView.findViewById(id);
      if (userFollowingContainer == null) {
        break missingId;
      }

      id = R.id.user_followers;
      TextView userFollowers = rootView.findViewById(id);
      if (userFollowers == null) {
        break missingId;
      }

      id = R.id.user_followers_container;
      LinearLayout userFollowersContainer = rootView.findViewById(id);
      if (userFollowersContainer == null) {
        break missingId;
      }

      id = R.id.user_following;
      TextView userFollowing = rootView.findViewById(id);
      if (userFollowing == null) {
        break missingId;
      }

      id = R.id.user_follow;
      CheckedTextView userFollow = rootView.findViewById(id);
      if (userFollow == null) {
        break missingId;
      }

      id = R.id.empty_state;
      TextView emptyState = rootView.findViewById(id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.sections_scroller;
      ScrollView sectionsScroller = rootView.findViewById(id);
      if (sectionsScroller == null) {
        break missingId;
      }

      id = R.id.sections;
      LinearLayout sections = rootView.findViewById(id);
      if (sections == null) {
        break missingId;
      }

      return new UserProfileBinding((FrameLayout) rootView, dismiss, threeDots, userThumbnail, userName, userVip, userBiography, userIdeas, userFollowingContainer, userFollowers, userFollowersContainer, userFollowing, userFollow, emptyState, sectionsScroller, sections);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
