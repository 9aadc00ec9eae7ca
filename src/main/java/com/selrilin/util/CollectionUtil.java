/*
 * Static helpers that build lists and sets from varargs, test and combine sets, and join strings
 * into an English-style series. The set helpers only read their arguments, and each set they
 * return is a new HashSet.
 */
package com.selrilin.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CollectionUtil {

	public static <T> List<T> asList(T... objects) {
		List<T> list = new ArrayList<T>();
		for (T object : objects) {
			list.add(object);
		}
		return list;
	}

	public static <T> Set<T> asSet(T... objects) {
		Set<T> set = new HashSet<T>();
		for (T object : objects) {
			set.add(object);
		}
		return set;
	}
	
	/**
	 * An empty subset gives true. A null set throws NullPointerException here, unlike intersection
	 * and containsCommon, which check for null.
	 */
	public static <T> boolean isSubsetOf(Set<T> subset, Set<T> superset) {
		for (T element : subset) {
			if (! superset.contains(element)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Keeps the elements of minuend that subtrahend lacks: {1,2,3} minus {2,4} gives {1,3}.
	 */
	public static <T> Set<T> minus(Set<T> minuend, Set<T> subtrahend) {
		Set<T> difference = new HashSet<T>();
		for (T element : minuend) {
			if (! subtrahend.contains(element)) {
				difference.add(element);
			}
		}
		return difference;
	}
	
	/**
	 * This is a lineraire function.
	 * @return the intersection of both sets, or null if either is null
	 */
	public static <T> Set<T> intersection(Set<T> s1, Set<T> s2) {
		if (s1 == null || s2 == null) {
			return null;
		}
		
		Set<T> retVal = new HashSet<T>();
		for (T element : s1) {
			if (s2.contains(element)) {
				retVal.add(element);
			}
		}
		return retVal;
	}
	
	public static <T> boolean containsCommon(Set<T> s1, Set<T> s2) {
		if (s1 == null || s2 == null) {
			return false;
		}
		
		for (T element : s1) {
			if (s2.contains(element)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Trims each entry, drops blank ones, and uses up the iterator. With prefix "With " and
	 * sepText "and": "a","b","c" gives "With a, b, and c"; two entries give "With a and b"; one
	 * gives "With a". With no entries left, the builder stays empty and the prefix is omitted.
	 */
	@SuppressWarnings("boxing")
	public static StringBuilder grammaticallyJoin(String prefix, Iterator<String> itor, String sepText) {
		StringBuilder retVal = new StringBuilder();
		List<String> l = new ArrayList<String>();
		while (itor.hasNext()) {
			// skip blank entries
			String s = StringUtils.trimToNull(itor.next());
			if (s != null) {
				l.add(s);
			}
		}
        
        int sz = l.size();
        if (sz > 0) {
            retVal.append(prefix);
            for (int i = 0; i < sz; ++i) {
            	if (i > 0) {
            		if (sz == 2) {
            			// omit "," if only two names
            			retVal.append(' ').append(sepText);
            		} else if (i+1 == sz) {
            			retVal.append(", ").append(sepText);
            		} else {
            			retVal.append(',');
            		}
            		retVal.append(' ');
            	}
            	retVal.append(l.get(i));
            }
        }
        return retVal;
	}
	
}
