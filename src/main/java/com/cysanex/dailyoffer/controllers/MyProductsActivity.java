package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.zenrotia.mvvmdroid.ModelBinder;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.Product;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.util.Util;
import com.cysanex.dailyoffer.viewmodels.MyProductEditList;
import com.cysanex.dailyoffer.viewmodels.MyProductList;

import java.util.List;

public class MyProductsActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = MyProductsActivity.class.getName();
	
	private static final String PRODUCTID_KEY = "productid";
	
	private IDbRepository mRepository;
	private MyProductList mViewModel;
	private MyProductEditList mViewModelEdit;
	private Mode mMode;

	// //////////////////////////////////////////////////////////////////////////////
	// public section
	// //////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproducts);
		// Only the three toolbar buttons are wired here. Row edit/delete ids also arrive in
		// onClick, with this activity handed to populate in repopulate.
		setupListeners();
		setupViewModel();
		// The mode is set before updateUI, which picks the view model to bind and the button
		// visibility from it.
		mMode = Mode.SHOW;
		updateUI();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on return so that products created or edited in other activities show up.
		repopulate();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// return to main activity
				Util.returnToHome(this);
				break;
			default:
				result = false;
				break;
		}

		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// new product button
		case R.id.MYPRODUCTS_BT_ADD:
			Util.startSimpleActivity(this, CreateProductActivity.class);
			break;
			
		// switch to edit mode
		case R.id.MYPRODUCTS_BT_EDIT:
			mMode = Mode.EDIT;
			updateUI();
			break;
			
		// return to normal mode
		case R.id.MYPRODUCTS_BT_RETURN:
			mMode = Mode.SHOW;
			updateUI();
			break;
			
		// edit product button
		case R.id.ROWMYPRODUCT_IB_EDIT:
			editProduct(v.getTag());
			break;
			
		// delete product button
		case R.id.ROWMYPRODUCT_IB_DELETE:
			// The row button's tag carries its Product. Any other tag, or null, is ignored.
			if (v.getTag() instanceof Product) {
				Product product = (Product)v.getTag();
				Bundle params = new Bundle();
				// Only the id goes through the confirmation screen. It is read back from the
				// result extras, and the product is reloaded by id.
				params.putInt(PRODUCTID_KEY, product.getId());
				Util.startConfirmationActivity(this, params, R.string.dlg_delete_confirmation_message); 
			}
			break;
			
		default:
			break;
		}
	}
	
	// deletes the product once the confirmation dialog has been accepted
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only an accepted confirmation that carries extras leads to a delete. Bundle.getInt
		// returns 0 if the key is absent.
		if (requestCode == Util.CONFIRMATION_REQUEST_CODE 
				&& resultCode == RESULT_OK 
				&& data != null
				&& data.getExtras() != null) {
			Bundle extras = data.getExtras();
			int id = extras.getInt(PRODUCTID_KEY);
			// If no product is found, deleteProduct gets null, which fails instanceof and deletes
			// nothing.
			Product product = mRepository.getProductById(id);
			deleteProduct(product);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// internal section
	// //////////////////////////////////////////////////////////////////////////////
	
	// sets up listeners
	private void setupListeners() {
		int[] ids = {
			R.id.MYPRODUCTS_BT_ADD,
			R.id.MYPRODUCTS_BT_EDIT,
			R.id.MYPRODUCTS_BT_RETURN
		};
		
		for (int id: ids) {
			View button = findViewById(id);
			if (button != null ) {
				button.setOnClickListener(this);
			}
		}
	}

	// loads models and binds to views
	private void setupViewModel() {
		mRepository = Factory.createDbRepository(this);
		mViewModel = new MyProductList();
		mViewModelEdit = new MyProductEditList();
		repopulate();
		ModelBinder.bind(mViewModel, this.getWindow().getDecorView());
	}

	// loads data from db and repopulate the model
	private void repopulate() {
		try {
			// Both view models are filled from the same list, so switching modes needs no reload.
			List<Product> products = mRepository.getUserGeneratedProducts();
			mViewModel.populate(products, this);
			mViewModelEdit.populate(products, this);
		} catch(Exception ex) {
			// On failure, both lists keep their previous contents.
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	// binds the proper model to the view according to current mode
	// and hides or shows buttons
	private void updateUI() {
		// The whole decor view is rebound on every mode switch, so only one view model drives the
		// list at a time.
		View root = this.getWindow().getDecorView();
		
		// binds the view model to the data according to the context
		ModelBinder.bind(mMode == Mode.EDIT ? mViewModelEdit : mViewModel, root);
		
		// updates buttons
		View add = findViewById(R.id.MYPRODUCTS_BT_ADD);
		View edit = findViewById(R.id.MYPRODUCTS_BT_EDIT);
		View back = findViewById(R.id.MYPRODUCTS_BT_RETURN);
		
		if (add != null) {
			// In EDIT mode, only the return button shows. In SHOW mode, only add and edit show.
			add.setVisibility(mMode == Mode.EDIT ? View.GONE : View.VISIBLE);
		}
		
		if (edit != null) {
			edit.setVisibility(mMode == Mode.EDIT ? View.GONE : View.VISIBLE);
		}
		
		if (back != null) {
			back.setVisibility(mMode == Mode.EDIT ? View.VISIBLE : View.GONE);
		}
	}
	
	// starts the activity used to edit the product
	private void editProduct(Object model) {
		if (model instanceof Product) {
			Product product = (Product)model;
			Bundle params = new Bundle();
			params.putInt(PRODUCTID_KEY, product.getId());
			Util.startSimpleActivity(this, EditProductActivity.class, params);
		}
	}

	// deletes the product and refreshes the ui
	private void deleteProduct(Object model) {
		if (model instanceof Product) {
			// deletes the product from the local db
			Product product = (Product)model;
			// Repopulating afterwards refreshes both the show and the edit list.
			mRepository.delete(product);
			
			// refreshes the list
			repopulate();
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// inner types
	// //////////////////////////////////////////////////////////////////////////////
	
	private enum Mode {
		SHOW, EDIT
	}
}
