/*
 * Lists all shopping lists in a show mode or an edit mode, each backed by its own view model;
 * repopulate fills both from one repository query and updateUI binds the one chosen by mMode.
 * Adding, editing and opening a list start other activities, passing the list id in extras.
 * Deleting first starts a confirmation activity; onActivityResult reads the id from the result
 * intent's extras, reloads that list and deletes it. onRestart reloads so changes made in other
 * screens appear.
 */
package com.cysanex.dailyoffer.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.ShoppingListEditList;
import com.cysanex.dailyoffer.viewmodels.ShoppingListList;

import java.util.List;

public class ShoppingListListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/*--------------------------------------------------------------------------
	 * Member classes
	 *--------------------------------------------------------------------------*/
	private enum Mode { SHOW, EDIT };
	
	
	/*--------------------------------------------------------------------------
	 * Constants
	 *--------------------------------------------------------------------------*/
	private static final String TAG = ShoppingListListActivity.class.getName();
	/**
	 * Key for list ids sent to the edit screen and the confirmation screen and read back from its
	 * result; the detail screen uses ShoppingListDetailActivity.SHOPPINGLISTID_KEY instead.
	 */
	private static final String SHOPPINGLISTID_KEY = "shoppinglistid";
	
	
	/*--------------------------------------------------------------------------
	 * Member properties (View model, data model)
	 *--------------------------------------------------------------------------*/
	private ShoppingListList mViewModel;
	private ShoppingListEditList mViewModelEdit;
	private IDbRepository mRepository;
	
	
	/*--------------------------------------------------------------------------
	 * Window / UI member properties
	 *--------------------------------------------------------------------------*/
	private Mode mMode;
	
	
	/*--------------------------------------------------------------------------
	 * Overridden base class methods
	 *--------------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppinglist_list);
		setupListeners();
		setupViewModel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.SHOPPINGLISTLIST_BT_ADD:
			Util.startSimpleActivity(this, CreateShoppingListActivity.class);
			break;
			
		case R.id.SHOPPINGLISTLIST_BT_EDIT:
			// Both mode buttons only change mMode; updateUI then rebinds the window and swaps the
			// visible buttons.
			mMode = Mode.EDIT;
			updateUI();
			break;
			
		case R.id.SHOPPINGLISTLIST_BT_RETURN:
			mMode = Mode.SHOW;
			updateUI();
			break;

		case R.id.ROWSHOPPINGLISTS_IB_EDIT:
			// The row's edit button carries its ShoppingList as tag; editShoppingList ignores
			// other tags.
			editShoppingList(sender.getTag());
			break;

		case R.id.ROWSHOPPINGLISTS_IB_DELETE:
			// Only the id is sent to the confirmation screen; the list itself is reloaded from the
			// repository once the user confirms.
			if (sender.getTag() instanceof ShoppingList) {
				ShoppingList shoppingList = (ShoppingList) sender.getTag();
				Bundle parameters = new Bundle();
				parameters.putInt(SHOPPINGLISTID_KEY, shoppingList.getId());
				Util.startConfirmationActivity(this, parameters, R.string.dlg_delete_confirmation_message);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result of the delete confirmation dialog
		if (requestCode == Util.CONFIRMATION_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null && intent.getExtras() != null) {
					// getInt without a default returns 0 when the key is absent; if the repository
					// then returns null, deleteShoppingList does nothing since null fails its
					// instanceof test.
					int shoppingListId = intent.getExtras().getInt(SHOPPINGLISTID_KEY);
					ShoppingList shoppingList = mRepository.getShoppingListById(shoppingListId);
					deleteShoppingList(shoppingList);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Bundle extras = new Bundle();
		// The list is found through the tag of the row's name view; taps on rows without such a
		// tag are ignored.
		final View sender = view.findViewById(R.id.ROWSHOPPINGLISTS_TV_NAME);
		if (sender != null && sender.getTag() instanceof ShoppingList) {
			extras.putInt(ShoppingListDetailActivity.SHOPPINGLISTID_KEY, ((ShoppingList)sender.getTag()).getId());
			Util.startSimpleActivity(this, ShoppingListDetailActivity.class, extras);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on return so lists created, edited or deleted in other screens are shown.
		repopulate();
	}
	
	
	/*--------------------------------------------------------------------------
	 * Setup
	 *--------------------------------------------------------------------------*/
	
	/**
	 * Configures the handlers
	 */
	private void setupListeners() {
		final int[] resourceIds = new int[] {
			R.id.SHOPPINGLISTLIST_BT_EDIT,
			R.id.SHOPPINGLISTLIST_BT_ADD,
			R.id.SHOPPINGLISTLIST_BT_RETURN
		};
		
		for (int resourceId : resourceIds) {
			final View view = findViewById(resourceId);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
		
		final AdapterView<?> adapterView = getListView();
		// Row taps are delivered to onItemClick, which opens the detail screen.
		adapterView.setOnItemClickListener(this);
	}
	
	private void setupViewModel() {
		// Create viewmodels and repopulate the data model
		mRepository = Factory.createDbRepository(this);
		mViewModel = new ShoppingListList();
		mViewModelEdit = new ShoppingListEditList();
		repopulate();
		
		// Bind it to the parent view.
        ModelBinder.bind(mViewModel, getWindow().getDecorView());
	}
	
	private void repopulate() {
		try {
			// Both view models get the same list; any exception is logged and stops the refresh.
			final List<ShoppingList> shoppingLists = mRepository.getShoppingLists();
			
			// Populate the viewmodel
			mViewModel.populate(shoppingLists, this);
			mViewModelEdit.populate(shoppingLists, this);
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	private void updateUI() {
		// A null mMode, the state before either mode button is pressed, counts as SHOW because
		// only EDIT is tested.
		ModelBinder.bind((mMode == Mode.EDIT) ? mViewModelEdit : mViewModel, getWindow().getDecorView());
		
		final View btnAdd = findViewById(R.id.SHOPPINGLISTLIST_BT_ADD);
		final View btnEdit = findViewById(R.id.SHOPPINGLISTLIST_BT_EDIT);
		final View btnReturn = findViewById(R.id.SHOPPINGLISTLIST_BT_RETURN);
		if (btnAdd != null)
			btnAdd.setVisibility((mMode == Mode.EDIT) ? View.GONE : View.VISIBLE);
		if (btnEdit != null)
			btnEdit.setVisibility((mMode == Mode.EDIT) ? View.GONE : View.VISIBLE);
		if (btnReturn != null)
			btnReturn.setVisibility((mMode == Mode.EDIT) ? View.VISIBLE : View.GONE);
	}
	
	private void editShoppingList(Object data) {
		if (data instanceof ShoppingList) {
			ShoppingList shoppingList = (ShoppingList) data;
			Bundle extras = new Bundle();
			extras.putInt(SHOPPINGLISTID_KEY, shoppingList.getId());
			Util.startSimpleActivity(this, EditShoppingListActivity.class, extras);
		}
	}
	
	private void deleteShoppingList(Object data) {
		if (data instanceof ShoppingList) {
			ShoppingList shoppingList = (ShoppingList) data;
			// After deleting, both view models are refreshed; the current mode is kept.
			mRepository.delete(shoppingList);
			repopulate();
		}
	}
}
