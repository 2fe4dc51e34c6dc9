package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.veldenex.views.capsule.ViewTextCapsule;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.underline.booktracker.R;

/**
 * Binds following_followers: the two tabs, one list per tab and the empty state shown over them.
 */
public final class FollowingFollowersBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ViewTextCapsule followingStats;

  @NonNull
  public final ViewTextCapsule followersStats;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RecyclerView followingList;

  @NonNull
  public final RecyclerView followersList;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyStateText;

  private FollowingFollowersBinding(@NonNull FrameLayout rootView, @NonNull ImageView dismiss, @NonNull TextView userName, @NonNull ViewTextCapsule followingStats, @NonNull ViewTextCapsule followersStats, @NonNull LinearLayout content, @NonNull RecyclerView followingList, @NonNull RecyclerView followersList, @NonNull LinearLayout emptyState, @NonNull TextView emptyStateText) {
    this.rootView = rootView;
    this.dismiss = dismiss;
    this.userName = userName;
    this.followingStats = followingStats;
    this.followersStats = followersStats;
    this.content = content;
    this.followingList = followingList;
    this.followersList = followersList;
    this.emptyState = emptyState;
    this.emptyStateText = emptyStateText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowingFollowersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowingFollowersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.following_followers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child is required: the first one missing is named in the exception.
   */
  @NonNull
  public static FollowingFollowersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dismiss;
      ImageView dismiss = rootView.findViewById(id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.following_stats;
      ViewTextCapsule followingStats = rootView.findViewById(id);
      if (followingStats == null) {
        break missingId;
      }

      id = R.id.followers_stats;
      ViewTextCapsule followersStats = rootView.findViewById(id);
      if (followersStats == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.following_list;
      RecyclerView followingList = rootView.findViewById(id);
      if (followingList == null) {
        break missingId;
      }

      id = R.id.followers_list;
      RecyclerView followersList = rootView.findViewById(id);
      if (followersList == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = rootView.findViewById(id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.empty_state_text;
      TextView emptyStateText = rootView.findViewById(id);
      if (emptyStateText == null) {
        break missingId;
      }

      return new FollowingFollowersBinding((FrameLayout) rootView, dismiss, userName, followingStats, followersStats, content, followingList, followersList, emptyState, emptyStateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
