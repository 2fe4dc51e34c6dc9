/*
 * Stores a versioned, ordered list of question strings as a document. A template is either created
 * empty through the no-argument constructor or built with a placeholder set. It is passed between
 * components as a Parcelable, with the version written before the list.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.BVDocument;

import java.util.ArrayList;
import java.util.List;

import app.util.ObjectUtils;

public class QuestionsTemplate extends BVDocument {
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_QUESTIONS = "questions";

    protected double version;
    protected List<String> questions;

    public QuestionsTemplate() {
        super();
    }

    /**
     * Starts at version 0 with four placeholder questions in a new mutable list.
     */
    public QuestionsTemplate(boolean withDefaultQuestions) {
        super();
        version = 0;
        questions = new ArrayList<>();
        questions.add("Question 1");
        questions.add("Question 2");
        questions.add("Question 3");
        questions.add("Question 4");
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this template.
     */
    public List<String> getQuestions() {
        return questions;
    }

    public double getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QuestionsTemplate)) return false;
        if (!super.equals(o)) return false;
        QuestionsTemplate that = (QuestionsTemplate) o;
        // Double.compare makes two NaN versions equal and keeps 0.0 distinct from -0.0.
        return Double.compare(that.version, version) == 0 &&
                ObjectUtils.equalsNullSafe(questions, that.questions);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), version, questions);
    }

    //
    // Parcelable
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.version);
        // The strings are written in order, and the Parcel constructor rebuilds them as a new
        // ArrayList in that same order.
        dest.writeStringList(this.questions);
    }

    protected QuestionsTemplate(Parcel in) {
        super(in);
        this.version = in.readDouble();
        this.questions = in.createStringArrayList();
    }

    public static final Parcelable.Creator<QuestionsTemplate> CREATOR = new Parcelable.Creator<QuestionsTemplate>() {
        @Override
        public QuestionsTemplate createFromParcel(Parcel source) {
            return new QuestionsTemplate(source);
        }

        @Override
        public QuestionsTemplate[] newArray(int size) {
            return new QuestionsTemplate[size];
        }
    };
}
