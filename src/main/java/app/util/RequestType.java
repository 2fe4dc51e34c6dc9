package app.util;

/**
 * Only IMAGE_FROM_CAMERA, IMAGE_FROM_GALLERY and IMAGE_CROP map to analytics events in
 * ImageUtils.
 */
public enum RequestType
{
    IMAGE_FROM_CAMERA,
    IMAGE_FROM_GALLERY,
    IMAGE_CROP,

    S2T_FROM_CAMERA,
    S2T_FROM_GALLERY,
    S2T_FROM_URL,

    V2T_FROM_LIVE,
    FROM_HIGHLIGHTS
}
