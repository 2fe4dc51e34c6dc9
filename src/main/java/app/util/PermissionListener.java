package app.util;

public interface PermissionListener {

    boolean checkPermission(String permission, int requestCode);

    /**
     * requestCode matches the one passed to checkPermission for this request.
     */
    void onPermissionsResult(String[] permissions, int deniedMask, int requestCode);

}
