package helpers;

/**
 * A helper attached to an activity. ActivityHelpers hands out none yet, so it has no members.
 */
public interface ActivityHelper {
}
