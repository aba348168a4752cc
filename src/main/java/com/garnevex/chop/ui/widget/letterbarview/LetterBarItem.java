/*
 * Implemented by every row type that LetterBarAdapter can show.
 */
package com.garnevex.chop.ui.widget.letterbarview;

/**
 * A row of a letter-indexed list: getAlpha is the index letter it is grouped under.
 */
public interface LetterBarItem {
    String getAlpha();
}
