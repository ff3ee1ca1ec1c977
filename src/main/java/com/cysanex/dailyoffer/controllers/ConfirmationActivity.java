/*
 * Shows a one-message confirmation and finishes with a result on the first Yes or No click.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cysanex.dailyoffer.R;

/**
 * Yes/no screen whose message resource id comes from the MESSAGERESID_KEY extra. Yes returns
 * RESULT_OK and No returns RESULT_CANCELED. The launching intent goes back with the
 * result, so the caller gets its own extras back.
 */
public class ConfirmationActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = ConfirmationActivity.class.getName();
    public static final String MESSAGERESID_KEY = "messageresid";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirmation);
        setupMessage();
        setupButtons();
    }
    
	public void onClick(View v) 
	{
		// Starts as canceled so No needs no extra step; clicks from any other view return early
		// and leave the screen open.
		int resultCode = RESULT_CANCELED;
		switch (v.getId())
		{
		    case R.id.CONFIRMATION_BT_NO:
		    	break;
		    	
		    case R.id.CONFIRMATION_BT_YES:
		    	resultCode = RESULT_OK;
		    	break;

		    default:
		    	return;
		}
		setResultAndFinish(resultCode);
	}
	
	private void setupMessage()
	{
		try
		{
			// A missing extras bundle or text view throws here and is only logged, leaving the
			// layout's own text.
			int messageResourceId = getIntent().getExtras().getInt(MESSAGERESID_KEY);
			TextView message = (TextView)findViewById(R.id.CONFIRMATION_TV_MESSAGE);
			message.setText(messageResourceId);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	private void setupButtons()
	{
		// A button missing from the layout is skipped instead of failing the screen.
		int[] bids = { R.id.CONFIRMATION_BT_YES, R.id.CONFIRMATION_BT_NO };
		for (int bid : bids)
		{
			View button = findViewById(bid);
			if (button != null)
			{
				button.setOnClickListener(this);
			}
		}
	}
	
	private void setResultAndFinish(int resultCode)
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			this.setResult(resultCode, intent);
		}
		else
		{
			this.setResult(resultCode);
		}
		this.finish();
	}
}
