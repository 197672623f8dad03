package com.torvilin.jdbc.advantage;

import java.util.Comparator;

//******************************************************************************
//
// Comparator - compares strings by their natural order.

class StringComparator implements Comparator
{ 
	public int compare(Object o1, Object o2)
	{
        // A non-String argument throws ClassCastException, and a null argument throws
        // NullPointerException.
        return ((String) o1).compareTo((String) o2);
	}
}
