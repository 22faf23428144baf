/*
 * An AutoCompleteTextView that offers its suggestion list even when the text is empty, and keeps
 * that list from reopening right after the user picks an item. The view listens to its own item
 * clicks: a click sets a one-shot flag and closes the list, and the next showDropDown call sees
 * the flag, skips opening, and clears it.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public class ShowFilterAutoCompleteTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener{
	/**
	 * Set by onItemClick and cleared by showDropDown, so each pick suppresses exactly one
	 * reopening.
	 */
	public boolean clickedByDropdown;

    public ShowFilterAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        setDropDownBackgroundDrawable(null);
        init();
    }

    public ShowFilterAutoCompleteTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        setDropDownBackgroundDrawable(null);
        init();
    }

    public ShowFilterAutoCompleteTextView(Context context)
    {
        super(context);
        setDropDownBackgroundDrawable(null);
        init();
    }
    
    @Override  
    public boolean enoughToFilter()  
    {  
        // Returning true for any text length, including zero characters, lets filtering and the
        // dropdown run on empty input.
        return true;  
    }

    private void init()
    {
        clickedByDropdown = false;
        // The view is its own item click listener; if outside code calls setOnItemClickListener
        // later, this one is replaced and the flag is never set.
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
    {
        clickedByDropdown = true;
        dismissDropDown();
    }

    @Override
    public void showDropDown()
    {
        // Make sure the list does not show if the user taps the screen after having selected an item.
        try
        {
            if (!clickedByDropdown)
            {
                super.showDropDown();
            }
            // Cleared whether or not the list was shown, so only the first showDropDown after a
            // pick is skipped.
            clickedByDropdown = false;   
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
  }
}
