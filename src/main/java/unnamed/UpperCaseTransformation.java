/*
 * Shows a view's text in upper case using the locale read once from the context when the object is
 * built, so later locale changes are not picked up. The stored text is left unchanged, and focus
 * changes are ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class UpperCaseTransformation implements TransformationMethod
{

	private Locale locale;
	
	public UpperCaseTransformation(Context context) 
	{
		locale = context.getResources().getConfiguration().locale;
	}
	
	@Override
	public void onFocusChanged(View view, CharSequence sourceText,
			boolean focused, int direction, Rect previouslyFocusedRect) {}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) 
	{
		return (source != null ) ? source.toString().toUpperCase(locale) : null;
	}

}
