package com.fennolio.android.util;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextFilter implements InputFilter {

		private String regex = null;

		public EditTextFilter(String regex){
		    setFilter(regex);
		}

		/**
		 * Each character is tested alone against the whole regex, e.g. "[0-9]" keeps "12" from
		 * "a1b2"; no match returns "", dropping the input.
		 */
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		    CharSequence returnSequence = "";
		    for (int i = 0; i < source.length(); i++) {
		        String character = String.valueOf(source.charAt(i));
		        if (character.matches(regex)){
		            returnSequence += character;
		        }
		    }
		    return returnSequence;
		}

		public void setFilter(String regex){
		    this.regex = regex;
		}
}
