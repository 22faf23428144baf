/*
 * Holds the language code and that language's list of report reasons, which starts empty.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

/**
 * The report reasons in one language.
 */
public class FeedbackTypeListModel {
    public String langCode;
    public ArrayList<FeedbackTypeModel> feedbackTypes = new ArrayList<>();
}
