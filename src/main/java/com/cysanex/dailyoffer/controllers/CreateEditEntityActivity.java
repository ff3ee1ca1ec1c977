/*
 * Shared screen for naming an entity, with a label, one name field and OK and Cancel buttons;
 * subclasses supply the label text, the starting name and the save. OK, or Done on the keyboard,
 * calls saveEntity and closes the screen only when it returns true, while Cancel closes without
 * saving. The up button asks for confirmation first and goes home only if that screen returns OK.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.util.Util;

abstract class CreateEditEntityActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createeditentity);
		// getInitialName runs inside setupEditText, after the layout is set; edit subclasses load
		// their entity there, so saveEntity relies on this call having happened.
		setupButtons();
		setupLabel();
		setupEditText();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        boolean handled = true;
        switch (item.getItemId()) 
        {
	        case android.R.id.home:
	    	    // Unlike Cancel, the up button leaves through the confirmation screen, whose
	    	    // answer arrives in onActivityResult.
	    	    Util.startConfirmationActivity(this, R.string.dlg_return_confirmation_message);
	            break;
	            
            default:
            	handled = false;
            	break;
        }
        return handled;
	}

	public void onClick(View v) 
	{
		switch (v.getId())
		{
		    case R.id.CREATEEDITENTITY_BT_OK:
		    	if (!this.saveEntity())
		    	{
		    		break;
		    	}
		    	// saved: fall through and close like cancel
		    case R.id.CREATEEDITENTITY_BT_CANCEL:
		    	this.finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean handled = false;
		if (v.getId() == R.id.CREATEEDITENTITY_ET_NAME && actionId == EditorInfo.IME_ACTION_DONE)
		{
			if (this.saveEntity())
			{
				this.finish();
			}
			// Done is consumed even when the save fails, so the screen stays open with the typed
			// name.
			handled = true;
		}
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
            // Only the confirmation request with RESULT_OK leaves for home. Any other result keeps
            // the user on this screen.
            case Util.CONFIRMATION_REQUEST_CODE:
                if (resultCode == RESULT_OK) 
                {
            		Util.returnToHome(this);
                }
                break;
		}
	}
	
	protected abstract int getLabelResourceId();
    
	protected abstract String getInitialName();
	
	protected abstract boolean saveEntity();
	
	protected String getEntityName()
	{
		// Empty when the field is missing; the text is returned as typed, without trimming, so a
		// name of only spaces reaches isNameValid unchanged.
		String itemName = "";
		EditText itemNameEditText = (EditText)findViewById(R.id.CREATEEDITENTITY_ET_NAME);
		if (itemNameEditText != null)
		{
			itemName = itemNameEditText.getText().toString();
		}
		return itemName;
	}

	private void setupButtons()
	{
		try
		{
			Button cancelButton = (Button)findViewById(R.id.CREATEEDITENTITY_BT_CANCEL);
			cancelButton.setOnClickListener(this);
			Button okButton = (Button)findViewById(R.id.CREATEEDITENTITY_BT_OK);
			okButton.setOnClickListener(this);
		}
		catch (Exception e)
		{
			// A missing button makes the cast or the listener call fail; the error is only logged,
			// and any button not yet wired stays inactive.
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	private void setupLabel()
	{
		View label = findViewById(R.id.CREATEEDITENTITY_TV_LABEL);
		// A missing view also fails the instanceof check, so no label is set.
		if (label instanceof TextView)
		{
			TextView textView = (TextView)label;
			int resourceId = getLabelResourceId();
			textView.setText(resourceId);
		}
	}
	
	private void setupEditText()
	{
		View editText = findViewById(R.id.CREATEEDITENTITY_ET_NAME);
		if (editText instanceof EditText)
		{
			EditText et = (EditText)editText;
			String initialName = getInitialName();
			// A null name leaves the field's layout text, which is what the create subclasses ask
			// for.
			if (initialName != null)
			{
				et.setText(initialName);
			}
			et.setOnEditorActionListener(this);
		}
	}
}
