package app.util;

public interface PermissionListener {

    boolean shouldShowRationale(String permission, int requestCode);

    /**
     * requestCode matches the one passed to shouldShowRationale for this request.
     */
    void onPermissionsResult(String[] permissions, int deniedMask, int requestCode);

}
