/*
 * Keeps, per document id, the URLs first seen for media, vital and user documents, so later
 * lookups return them even if the document's URLs change. cacheDocument fills the static map.
 * cachedImageUrl and cachedThumbnailUrl read it and fall back to the document's current URLs when
 * there is no entry. remove and clear drop entries. The map is a plain HashMap shared statically
 * with no locking.
 */
package app.util;

import android.text.TextUtils;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Media;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;

import java.util.HashMap;
import java.util.Map;

public class ImageUrlCache {

    static Map<String, CachedUrls> cache = new HashMap<>();

    /**
     * Vital documents have no full image URL, so they return null here, as do all other types.
     */
    public static String imageUrlFor(BVDocument doc){
        if (doc instanceof Media){
            return ((Media) doc).getImageUrl();
        }else if (doc instanceof User){
            return  ((User) doc).getImageUrl();
        }
        return null;
    }

    private static String thumbnailUrlFor(BVDocument doc){
        if (doc instanceof Media){
            return ((Media) doc).getThumbnailUrl();
        }else if (doc instanceof Vital){
            return ((Vital) doc).getBookThumbnailUrl();
        }else if (doc instanceof User){
            return  ((User) doc).getThumbnailUrl();
        }
        return null;
    }



    public static String cachedImageUrl(BVDocument doc){
        String id = doc.getDocumentId();
        CachedUrls cached = cache.get(id);
        // A cached entry wins even when its imageUrl is null. For a cached Vital this returns null
        // without asking the document.
        if (cached != null) return cached.imageUrl;
        return imageUrlFor(doc);
    }


    public static String cachedThumbnailUrl(BVDocument doc){
        String id = doc.getDocumentId();
        CachedUrls cached = cache.get(id);
        if (cached != null) return cached.thumbnailUrl;
        return thumbnailUrlFor(doc);
    }


    public static void clear(){
        cache.clear();
    }


    public static void remove(BVDocument doc){
        String id = doc.getDocumentId();
        cache.remove(id);
    }


    public static void cacheDocument(BVDocument doc){
        String id = doc.getDocumentId();
        if (doc instanceof Media){
            Media media = (Media)doc;
            CachedUrls cached = cache.get(id);
            // An existing entry is never replaced, so the first URLs win until remove or clear. A
            // media document needs a non-empty image URL, but its thumbnail may be empty.
            if (cached == null &&
                    !TextUtils.isEmpty(media.getImageUrl())){
                cache.put(id, new CachedUrls(media.getImageUrl(), media.getThumbnailUrl()));
            }
        }else if (doc instanceof Vital){
            Vital vital = (Vital)doc;
            CachedUrls cached = cache.get(id);
            if (cached == null &&
                    !TextUtils.isEmpty(vital.getBookThumbnailUrl())){
                cache.put(id, new CachedUrls(null, vital.getBookThumbnailUrl()));
            }
        }else if (doc instanceof User){
            User user = (User)doc;
            CachedUrls cached = cache.get(id);
            // For users, only the thumbnail must be non-empty; the image URL is stored as it is,
            // even if null.
            if (cached == null &&
                    !TextUtils.isEmpty(user.getThumbnailUrl())){
                cache.put(id, new CachedUrls(user.getImageUrl(), user.getThumbnailUrl()));
            }
        }
    }


    static class CachedUrls {
        String imageUrl;
        String thumbnailUrl;

        CachedUrls(String imageUrl, String thumbnailUrl){
            this.imageUrl = imageUrl;
            this.thumbnailUrl = thumbnailUrl;
        }
    }

}
