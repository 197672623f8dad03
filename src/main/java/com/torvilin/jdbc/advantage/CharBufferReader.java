package com.torvilin.jdbc.advantage;

import java.io.StringReader;

/** A Reader over a column's text. */
class CharBufferReader extends StringReader {

    /**
     * The whole text is held in memory before reading starts.
     */
    CharBufferReader(String text) {
        super(text);
    }
}
