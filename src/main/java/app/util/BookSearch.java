package app.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.MainApplication;

import app.tasks.Task;
import data.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Book lookup through the backend's volume search, returning Book2 results.
 */
public class BookSearch {

    /**
     * Search result that can be passed in a Parcel. The public constructor sets active to true;
     * the Parcel constructor restores the stored value.
     */
    public static class Book2 implements Parcelable {

        @com.google.gson.annotations.SerializedName("title")
        public String title;

        @com.google.gson.annotations.SerializedName("book_key")
        public String bookKey;

        @com.google.gson.annotations.SerializedName("book_keys")
        public ArrayList<String> bookKeys;

        @com.google.gson.annotations.SerializedName("subtitle")
        public String subtitle;

        @com.google.gson.annotations.SerializedName("authors")
        public ArrayList<String> authors;

        @com.google.gson.annotations.SerializedName("publisher")
        public String publisher;

        @com.google.gson.annotations.SerializedName("publishedDate")
        public String publishedDate;

        @com.google.gson.annotations.SerializedName("ISBN_13")
        public String isbn13;

        @com.google.gson.annotations.SerializedName("ISBN_10")
        public String isbn10;

        @com.google.gson.annotations.SerializedName("language")
        public String language;

        @com.google.gson.annotations.SerializedName("google_book_id")
        public String googleBookId;

        @com.google.gson.annotations.SerializedName("thumbnail")
        public String thumbnail;

        @com.google.gson.annotations.SerializedName("image")
        public String imageUrl;

        public boolean active;

        public Book2(String title, ArrayList<String> authors, String thumbnail, String imageUrl, String bookKey) {
            this.title = title;
            this.authors = authors;
            this.thumbnail = thumbnail;
            this.imageUrl = imageUrl;
            this.bookKey = bookKey;
            this.active = true;
        }

        /**
         * Joins authors with ", ". A null list gives "", and a null entry appears as "null".
         */
        public String getAuthorsText() {
            if (this.authors == null) {
                return "";
            }
            StringBuilder authorsBuilder = new StringBuilder();
            for (int i = 0; i < this.authors.size(); ++i) {
                String author = this.authors.get(i);
                if (i != 0) {
                    authorsBuilder.append(", ");
                }
                authorsBuilder.append(author);
            }
            return authorsBuilder.toString();
        }

        /**
         * True if any of this book's bookKeys is in targetKeys. A null list on either side gives
         * false.
         */
        public boolean matchesAnyKey(ArrayList<String> targetKeys) {
            if (this.bookKeys == null)
                return false;
            if (targetKeys == null)
                return false;
            for (String key : this.bookKeys) {
                if (targetKeys.contains(key)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            // Every field counts, active included, so the same book in two active states is
            // unequal. hashCode uses the same fields and must change with this method.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Book2 book2 = (Book2) o;
            return active == book2.active &&
                    ObjectUtils.equalsNullSafe(title, book2.title) &&
                    ObjectUtils.equalsNullSafe(bookKey, book2.bookKey) &&
                    ObjectUtils.equalsNullSafe(bookKeys, book2.bookKeys) &&
                    ObjectUtils.equalsNullSafe(subtitle, book2.subtitle) &&
                    ObjectUtils.equalsNullSafe(authors, book2.authors) &&
                    ObjectUtils.equalsNullSafe(publisher, book2.publisher) &&
                    ObjectUtils.equalsNullSafe(publishedDate, book2.publishedDate) &&
                    ObjectUtils.equalsNullSafe(isbn13, book2.isbn13) &&
                    ObjectUtils.equalsNullSafe(isbn10, book2.isbn10) &&
                    ObjectUtils.equalsNullSafe(language, book2.language) &&
                    ObjectUtils.equalsNullSafe(googleBookId, book2.googleBookId) &&
                    ObjectUtils.equalsNullSafe(thumbnail, book2.thumbnail) &&
                    ObjectUtils.equalsNullSafe(imageUrl, book2.imageUrl);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hashAll(title, bookKey, bookKeys, subtitle, authors, publisher, publishedDate, isbn13, isbn10, language, googleBookId, thumbnail, imageUrl, active);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel reads by position, so this order must match the Parcel constructor exactly. A
            // null list is written so that it reads back as null.
            dest.writeString(this.title);
            dest.writeString(this.bookKey);
            dest.writeStringList(this.bookKeys);
            dest.writeString(this.subtitle);
            dest.writeStringList(this.authors);
            dest.writeString(this.publisher);
            dest.writeString(this.publishedDate);
            dest.writeString(this.isbn13);
            dest.writeString(this.isbn10);
            dest.writeString(this.language);
            dest.writeString(this.googleBookId);
            dest.writeString(this.thumbnail);
            dest.writeString(this.imageUrl);
            // Written as one byte; any nonzero value reads back as true.
            dest.writeByte(this.active ? (byte)1 : (byte)0);
        }

        protected Book2(Parcel in) {
            this.title = in.readString();
            this.bookKey = in.readString();
            this.bookKeys = in.createStringArrayList();
            this.subtitle = in.readString();
            this.authors = in.createStringArrayList();
            this.publisher = in.readString();
            this.publishedDate = in.readString();
            this.isbn13 = in.readString();
            this.isbn10 = in.readString();
            this.language = in.readString();
            this.googleBookId = in.readString();
            this.thumbnail = in.readString();
            this.imageUrl = in.readString();
            this.active = in.readByte() != 0;
        }

        public static final Creator<Book2> CREATOR = new Creator<Book2>() {
            @Override
            public Book2 createFromParcel(Parcel source) {
                return new Book2(source);
            }

            @Override
            public Book2[] newArray(int size) {
                return new Book2[size];
            }
        };
    }


    public interface BookSearchService {
        @retrofit2.http.GET("api/books/search/volume/")
        retrofit2.Call<List<Book2>> searchVolume(@retrofit2.http.Query("q") String query);
    }

    /**
     * Each start builds a fresh client and service for this one search.
     */
    public static Request<List<Book2>> searchBooks(String id, Context context, String query) {

        class BookSearchTask extends Task<List<Book2>> {

            @Override
            public Task<List<Book2>> start2(List<Book2> input) {
                super.start2(input);

                MainApplication app = (MainApplication) context.getApplicationContext();
                okhttp3.Cache httpCache = app.getHttpClient().cache();

                new okhttp3.logging.HttpLoggingInterceptor().setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
                okhttp3.OkHttpClient.Builder httpClientBuilder = new okhttp3.OkHttpClient.Builder();
                httpClientBuilder.cache(httpCache);
                okhttp3.OkHttpClient retrofitClient = httpClientBuilder.build();
                BookSearchService bookSearchService =
                        new retrofit2.Retrofit.Builder()
                                .client(retrofitClient)
                                .baseUrl(BackendUrl.or("https://api.app-host.example"))
                                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                                .build().create(BookSearchService.class);

                retrofit2.Call<List<Book2>> call =
                        bookSearchService.searchVolume(query);

                // start2 returns before the result is known; success or failure is reported only
                // from this callback.
                call.enqueue(new retrofit2.Callback<List<Book2>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<Book2>> call, retrofit2.Response<List<Book2>> response) {
                        if (!response.isSuccessful()) {
                            fail(null, new java.io.IOException("HTTP " + response.code()));
                            return;
                        }
                        List<Book2> result = response.body();
                        succeed(result);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<Book2>> call, Throwable throwable) {
                        fail(null, throwable);
                    }

                });

                return this;
            }

        }

        return new Request<>(id, new BookSearchTask());
    }

}
