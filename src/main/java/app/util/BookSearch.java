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

        @qd.c_2("title")
        public String title;

        @qd.c_2("book_key")
        public String bookKey;

        @qd.c_2("book_keys")
        public ArrayList<String> bookKeys;

        @qd.c_2("subtitle")
        public String subtitle;

        @qd.c_2("authors")
        public ArrayList<String> authors;

        @qd.c_2("publisher")
        public String publisher;

        @qd.c_2("publishedDate")
        public String publishedDate;

        @qd.c_2("ISBN_13")
        public String isbn13;

        @qd.c_2("ISBN_10")
        public String isbn10;

        @qd.c_2("language")
        public String language;

        @qd.c_2("google_book_id")
        public String googleBookId;

        @qd.c_2("thumbnail")
        public String thumbnail;

        @qd.c_2("image")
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
        @oi.f_2("api/books/search/volume/")
        mi.b_2<List<Book2>> searchVolume(@oi.t_2("q") String query);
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
                uh.c_2 httpCache = app.getHttpClient().g();

                new ii.a_2().e(ii.a_2.a_3.BODY);
                uh.z_2.a_2 httpClientBuilder = new uh.z_2.a_2();
                httpClientBuilder.b(httpCache);
                uh.z_2 retrofitClient = httpClientBuilder.a();
                BookSearchService bookSearchService =
                        new mi.u_2.b_2()
                                .f(retrofitClient)
                                .b("https://api.app-host.example")
                                .a(ni.a_2.f())
                                .d().b(BookSearchService.class);

                mi.b_2<List<Book2>> call =
                        bookSearchService.searchVolume(query);

                // start2 returns before the result is known; success or failure is reported only
                // from this callback.
                call.E(new mi.d_2<List<Book2>>() {
                    @Override
                    public void a(mi.b_2<List<Book2>> call, mi.t_2<List<Book2>> response) {
                        List<Book2> result = response.a();
                        succeed(result);
                    }

                    @Override
                    public void b(mi.b_2<List<Book2>> call, Throwable throwable) {
                        fail(null, throwable);
                    }

                });

                return this;
            }

        }

        return new Request<>(id, new BookSearchTask());
    }

}
