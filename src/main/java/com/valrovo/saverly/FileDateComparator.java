/*
 * Sort order for the saved-media list.
 */
package com.valrovo.saverly;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the saved files by last modified time, newest first.
 */
class FileDateComparator implements Comparator<File> {
    final MainActivity.FeedPage fragment;

    FileDateComparator(final MainActivity.FeedPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File first, File second) {
        // The arguments are swapped to get descending order: times 3000 and 1000 give a negative
        // result, so the newer file sorts first.
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
