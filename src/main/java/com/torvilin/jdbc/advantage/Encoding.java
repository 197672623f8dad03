package com.torvilin.jdbc.advantage;

class Encoding {

    Encoding()
    {
        charsetName = "US-ASCII";
    }

    // Code page 0 maps to ISO-8859-1, any other to the matching Windows code page
    Encoding(int i)
    {
        charsetName = i != 0 ? "windows-" + Integer.toString(i) : "ISO-8859-1";
    }

    public String charsetName;
}
