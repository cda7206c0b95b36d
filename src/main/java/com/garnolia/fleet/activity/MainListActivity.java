/*
 * Builds the main list screen. It takes the data store from the FleetUI singleton, inflates the
 * main layout, and wires the search button, asset type bar, site selector, list and tab bar
 * buttons to this activity's own listener methods, so every event from them comes back here. The
 * tab bar starts hidden. Two empty-state views, one for favourites and one for search, are
 * inflated and placed next to the list in its parent.
 */
package com.garnolia.fleet.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletix.data.DataHandler;
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.lib.listeners.AccessoryViewListener;
import com.garnolia.lib.listeners.DialogListener;
import com.garnolia.lib.listeners.MainTitleBarListener;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.datastore.AutoRefreshObserver;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.ui.adapters.FavouritesListAdapter;
import com.garnolia.lib.mix.ui.adapters.SearchListAdapter;
import com.garnolia.lib.mix.ui.custom.MainSearchEdit;
import com.garnolia.lib.mix.ui.custom.MainTitleBar;

import java.util.List;

public class MainListActivity extends ABaseActivity implements 
AdapterView.OnItemClickListener, View.OnClickListener, AccessoryViewListener, DialogListener, DataManagerObserver, AutoRefreshObserver, 
MainSearchEdit.EditTextImeBackListener, MainTitleBarListener, View.OnFocusChangeListener {

	// local
	FleetDataStore dataStore;

	// List
	ListView mainListView;
	AssetStatus selectedAsset;
	List<AssetStatus> favouritesOnDisplay;
	List<AssetStatus> searchAssetsOnDisplay;
	FavouritesListAdapter favouritesListAdapter;
	SearchListAdapter searchListAdapter;
	View favouritesListEmptyView;
	View searchListEmptyView;
	ProgressDialog loadingProgressDialog;
	private boolean showSearchingProgressDialog = false;
	
	// Display
	boolean isInSearchMode = false;
	/**
	 * Set from isInSearchMode, which is declared above and is already false, so this starts as
	 * true.
	 */
	boolean searchBoxIsButton = !isInSearchMode;
	
	// Search
	View searchBarLayout;
	MainSearchEdit searchText;
	ImageButton searchButton;
	
	// List Picker
	MainTitleBar assetTypePickerBar;
	
	// Asset Types
	View assetTypeLayout;
	
	// Tab Bar
	View tabBarView;
	View mapButton;
	View refreshButton;

	// Sites
	Dialog shortcutDialog;
	View sitesLayout;
	TextView siteName;
	
	// Title View
	View titleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		dataStore = FleetUI.getInstance().getDataStore();
		setContentView(R.layout.main);
		
		// Search
		searchBarLayout = findViewById(R.id.SearchBarLayout);
		// Cast to MainSearchEdit, so the layout must declare that view type for this id.
		searchText = (MainSearchEdit) findViewById(R.id.MainEditTextSearch);
		
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(this);
		// The search button reports both clicks, to onClick, and focus changes, to onFocusChange.
		searchButton.setOnFocusChangeListener(this);
		
		// List Picker
		assetTypeLayout = findViewById(R.id.AssetTypeLayout);
		assetTypePickerBar = (MainTitleBar) findViewById(R.id.AssetTypeBar);
		// List choices made in the asset type bar arrive at titleBarListClicked.
		assetTypePickerBar.setTitleBarListener(this);
		
		// Site
		sitesLayout = findViewById(R.id.SitesLayout);
		// The whole sites row is the click target; siteName is only the label inside it.
		sitesLayout.setOnClickListener(this);
		siteName = (TextView) findViewById(R.id.SiteName);

		// Main list
		mainListView = (ListView) findViewById(R.id.MainListView);
		mainListView.setFastScrollEnabled(true);
		// Row taps in the main list arrive at onItemClick.
		mainListView.setOnItemClickListener(this);

		// Tab Bar
		tabBarView = findViewById(R.id.TabBar);
		// GONE, unlike INVISIBLE, leaves the tab bar taking no layout space until it is shown.
		tabBarView.setVisibility(View.GONE);
		mapButton = findViewById(R.id.TabBarBtnMapView);
		mapButton.setOnClickListener(this);
		refreshButton = findViewById(R.id.TabBarBtnRefresh);
		refreshButton.setOnClickListener(this);
		
		// Empty views
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout's root layout parameters are not applied. The
		// view is then added as a sibling of the list, which needs the list's parent to be a
		// ViewGroup.
		favouritesListEmptyView = inflator.inflate(R.layout.emptyview_favourites, null);
		((ViewGroup) mainListView.getParent()).addView(favouritesListEmptyView);
		// The search empty view is added the same way, after the favourites one, in the same
		// parent.
		searchListEmptyView = inflator.inflate(R.layout.emptyview_search, null);
		((ViewGroup) mainListView.getParent()).addView(searchListEmptyView);
	}




	@Override
	public void titleBarListClicked(int listId) {
	}




	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}


	@Override
	public void doRefresh() {
	}


	@Override
	public void dataManagerError(int id, String errorMessage) {
	}


	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {
	}



	@Override
	public void closeDialog(Dialog dialog) {
		
	}

	@Override
	public void submitAction(int buttonNumberPressed) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


	@Override
	public boolean onImeBack(MainSearchEdit ctrl, String text) {
		return false;
	}


	@Override
	public void onClick(View view) {
	}


	@Override
	public void accessoryViewPressed(int clickedIndex) {
	}



}
