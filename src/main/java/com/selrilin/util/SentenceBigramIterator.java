/*
 * Walks a text with a sentence BreakIterator and returns overlapping two-sentence windows. Each
 * call yields the span from the start of one sentence to the end of the next, then shifts by one
 * sentence. The final call yields the last sentence alone.
 */
package com.selrilin.util;

import java.text.BreakIterator;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SentenceBigramIterator is an iterator that returns sentence pairs.
 *
 */
public class SentenceBigramIterator implements Iterator<String> {
	
	private final Log log = LogFactory.getLog(this.getClass());
	
	private String text;
	private BreakIterator sentenceIterator;
	private int current;
	private int mid;
	private int end;
	
	protected String paragraphBreakMarker = null;
	
	public SentenceBigramIterator(String text) {
		this.text = text;
		sentenceIterator = BreakIterator.getSentenceInstance();
		sentenceIterator.setText(text);
		current = 0;
		mid = 0;
		end = 0;
	}
	
	public boolean hasNext() {
		if (end == -1) return false;
		return true;
	}
	
	/**
	 * Example: for "A. B. C." the calls return "A. B. ", "B. C." and "C.", after which hasNext is
	 * false. For empty text the first call returns null.
	 */
	public String next() {
		String slice = null;
		boolean eos = false;
		if (current == 0) {
			mid = sentenceIterator.next();
			if (mid == -1) {
				end = -1;
				return null;
			}
			end = sentenceIterator.next();
			if (end == -1) {
				end = mid ;
				eos = true;
			}
		} else {
			end = sentenceIterator.next();
			if (end == -1) {
				end = mid;
				eos = true;
			}
		}
		slice = text.substring(current, end);		
		if (paragraphBreakMarker != null) {
			slice = StringUtils.replace(slice, paragraphBreakMarker, "");
		}
		current = mid;
		mid = end;
		if (eos) end = -1;
		return slice;
	}
	
	public void remove() {
		// do nothing
	}
}
