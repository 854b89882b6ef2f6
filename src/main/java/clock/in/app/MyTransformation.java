/*
 * Returns a view over the source rather than a copy, so each length or charAt call reads the
 * current text; toString rebuilds the masked string through charAt, and subSequence cuts from that
 * string.
 */
package clock.in.app;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows the text masked as a password is, except its last character, so that
 * the digit just pressed can be read while its key is held.
 */
public class MyTransformation implements TransformationMethod {

	@Override
	public CharSequence getTransformation(final CharSequence source, View view) {
		return new CharSequence() {

			@Override
			public int length() {
				return source.length();
			}

			@Override
			public char charAt(int index) {
				// For empty text the length is 0, so nothing is shown; for "78", index 1 gives '8'
				// and index 0 gives the bullet.
				return index == source.length() - 1 ? source.charAt(index)
						: '\u2022';
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return toString().substring(start, end);
			}

			@Override
			public String toString() {
				return new StringBuilder(this).toString();
			}
		};
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText,
			boolean focused, int direction, Rect previouslyFocusedRect) {
	}
}
