package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * Push tags the page registers, with the JS function that receives the result.
 */
public class TagPushModel {
    private final ArrayList<String> tag;
    private final String callbackMethod;

    public TagPushModel(ArrayList<String> tags, String callbackMethod) {
        // The list is stored as given, not copied.
        this.tag = tags;
        this.callbackMethod = callbackMethod;
    }

    /**
     * Exposed as List but backed by the ArrayList passed in.
     */
    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
