package com.ixvetec.util;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLEntitiesCleaner {
	
	/**
	 * A null input returns an empty string. Only numeric entities like "&#233;" are decoded; named
	 * entities are left untouched.
	 */
	public static String cleanHTMLEntities(String rawString) {
	    String cleanedString = rawString;
	   	if (cleanedString == null) cleanedString = "";
	   	
	   	//convert every numeric "&#NNN;" entity
	   	Pattern p = Pattern.compile("&#\\d+;");
	   	Matcher m = p.matcher(cleanedString); // get a matcher object
	   	
	   	
	   	boolean b = m.find();
	
	   	if (b) {
	   		// keep changing the string as long as we are able to match a pattern
	   		while (b) {
	   			// returns index of the beginning of the match
	   			// note that we have to get the index BEFORE we call replaceFirst(),
	   			// since this method resets the state
	   			int startIndex = m.start();
	   			// index of the trailing ';', which is left out of the substring
	   			int endIndex = m.end() - 1; 
	
	   			// get the substring and decode the entity
	   			String entityString = Html.fromHtml(cleanedString.substring(startIndex, endIndex)).toString();
	   			// replace substring with the decoded text
	   			cleanedString = m.replaceFirst(Matcher.quoteReplacement(entityString));
	   			// A new matcher is needed because the string changed; the search restarts from the
	   			// start each time.
	   			m = p.matcher(cleanedString); // get new matcher object
	
	   			b = m.find(); // search for next match
	   		}
	   	}
	   	
	   	
	   	return cleanedString;
	}

}
