package com.fennolio.android.util;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextFilter implements InputFilter {

		private String regex = null;

		public EditTextFilter(String regex){
		    setFilter(regex);
		}

		/**
		 * Each character from start to end is tested alone against the whole regex, e.g. "[0-9]"
		 * keeps "12" from "a1b2"; no match returns "", dropping the input; null, when every
		 * character is kept, leaves the input as it is.
		 */
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		    CharSequence returnSequence = "";
		    for (int i = start; i < end; i++) {
		        String character = String.valueOf(source.charAt(i));
		        if (character.matches(regex)){
		            returnSequence += character;
		        }
		    }
		    return returnSequence.length() == end - start ? null : returnSequence;
		}

		public void setFilter(String regex){
		    this.regex = regex;
		}
}
