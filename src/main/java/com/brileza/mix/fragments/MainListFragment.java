package com.brileza.mix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.brileza.mix.activities.AssetDetailsActivity;
import com.brileza.mix.activities.MainListActivity;
import com.brileza.mix.activities.MapViewActivity;
import com.brileza.mix.fragments.dialogs.OrganisationListDialogFragment;
import com.brileza.mix.fragments.dialogs.ProgressDialogFragment;
import com.brileza.mix.fragments.dialogs.SiteListDialogFragment;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.debug.Dbug;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.listeners.AccessoryViewListener;
import com.garnolia.lib.listeners.DialogListener;
import com.garnolia.lib.listeners.MainTitleBarListener;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Site;
import com.garnolia.lib.mix.datastore.AutoRefreshObserver;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.ui.adapters.FavouritesListAdapter;
import com.garnolia.lib.mix.ui.adapters.SearchListAdapter;
import com.garnolia.lib.mix.ui.custom.MainSearchEdit;
import com.garnolia.lib.mix.ui.custom.MainTitleBar;
import com.garnolia.lib.ui.dialogs.MainListShortcutsDialog;

import java.util.List;

public class MainListFragment extends ABaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AccessoryViewListener,
		DialogListener, DataManagerObserver, AutoRefreshObserver, MainSearchEdit.EditTextImeBackListener, MainTitleBarListener,
		SiteListDialogFragment.SiteListener {

	public static final String TAG = "MainListFragment";

	ProgressDialogFragment loadingProgressDialog;

	Dialog shortcutDialog;

	MainTitleBar assetTypePickerBar;

	ListView mainListView;

	TextView siteName;

	MainSearchEdit searchText;

	View sitesLayout;

	View assetTypeLayout;

	View searchBarLayout;

	View tabBarView;

	View refreshButton;

	View mapButton;

	View favouritesListEmptyView;

	View searchListEmptyView;

	View titleView;

	ImageButton searchButton;

	FavouritesListAdapter favouritesListAdapter;

	SearchListAdapter searchListAdapter;

	List<AssetStatus> favouritesOnDisplay;
	
	List<AssetStatus> searchAssetsOnDisplay;

	AssetStatus selectedAsset;

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Does nothing until the search adapter exists.
			if ((searchListAdapter != null) && (s != null)) {
				searchListAdapter.getFilter().filter(s);
			}
		}

	};

	boolean isInSearchMode = false;

	/**
	 * Evaluated once at construction from the initial false, so it starts as true. Later changes
	 * to isInSearchMode do not update it; only setSearchBoxAction does.
	 */
	boolean searchBoxIsButton = !isInSearchMode;

	private boolean showSearchingProgressDialog = false;

	private boolean isBusyRefreshing = false;

	public static MainListFragment newInstance() {
		return new MainListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setMenuVisibility(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;

		// With no container, null is returned and none of the view fields are set. The methods
		// that use those fields assume a view was created.
		if (container == null) {
			// We currently have a null container, which means our view doesn't need to be created.
		} else {
			ViewGroup baseLayoutRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

			// With attachToRoot true, inflate returns baseLayoutRoot rather than the root of
			// R.layout.main. Every lookup below therefore searches the whole base layout, and that
			// root is what this method returns.
			view = inflater.inflate(R.layout.main, baseLayoutRoot, true);

			searchBarLayout = view.findViewById(R.id.SearchBarLayout);
			searchText = (MainSearchEdit) view.findViewById(R.id.MainEditTextSearch);

			searchButton = (ImageButton) view.findViewById(R.id.SearchButton);
			searchButton.setOnClickListener(this);

			assetTypeLayout = view.findViewById(R.id.AssetTypeLayout);

			assetTypePickerBar = (MainTitleBar) view.findViewById(R.id.AssetTypeBar);
			assetTypePickerBar.setTitleBarListener(this);

			sitesLayout = view.findViewById(R.id.SitesLayout);
			sitesLayout.setOnClickListener(this);

			siteName = (TextView) view.findViewById(R.id.SiteName);

			mainListView = (ListView) view.findViewById(R.id.MainListView);
			mainListView.setFastScrollEnabled(true);
			mainListView.setOnItemClickListener(this);

			// Store the view that holds the tab bar.
			tabBarView = view.findViewById(R.id.TabBar);
			tabBarView.setVisibility(View.GONE);

			// Store the tab bar button views.
			mapButton = view.findViewById(R.id.TabBarBtnMapView);
			mapButton.setOnClickListener(this);
			refreshButton = view.findViewById(R.id.TabBarBtnRefresh);
			refreshButton.setOnClickListener(this);

			// Add the empty views alongside the main list.
			LayoutInflater inflator = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and added beside the list. Only the empty view for the
			// current mode is visible and handed to setEmptyView.
			favouritesListEmptyView = inflator.inflate(R.layout.emptyview_favourites, null);
			ViewGroup parent = (ViewGroup) mainListView.getParent();
			parent.addView(favouritesListEmptyView);
			
			searchListEmptyView = inflator.inflate(R.layout.emptyview_search, null);
			parent = (ViewGroup) mainListView.getParent();
			parent.addView(searchListEmptyView);
			
			// Show the favourites list by default.
			if (isInSearchMode == false) {
				showFavouritesListLayout();
			} else {
				showSearchLayout();
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainListActivity) getSherlockActivity()).setHomeAsUpEnabled(false);

		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();

		// Order matters: an organisation load outranks a site load, which outranks a pending
		// search. The lists are refreshed and loading hidden only when none of these is in
		// progress.
		if (dataStore.isRefreshingOrganisationList()) {
			showLoading(Constants.LOADING_ORGANISATIONS);
		} else if (dataStore.isRefreshingSiteList()) {
			showLoading(Constants.LOADING_SITES);
		} else if(showSearchingProgressDialog) {
			showSearching();
		} else {
			if (isInSearchMode) {
				setHomeAsUpEnabled(true);
				updateSearchListFromDataStore();
			} else {
				showFavouritesListLayout();
				updateFavouritesListFromDataStore();
			}
			hideLoading();
		}
		
		// onPause removes the text filter, so it is put back here, but only when a specific site
		// is selected.
		if (isInSearchMode) {
			if (!isAllSites()) {
				addTextFilter();
			}
		}

		// Register UI observers for data manager notifications.
		dataStore.registerAutoRefreshObserver(this);
		// Each registration here must have a matching removal in onPause, or the data store keeps
		// notifying this fragment after it is paused.
		dataStore.registerObserver(this, EventId.LIST_UPDATE_FAVOURITES);
		dataStore.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.registerObserver(this, EventId.GEOLOCATION);
		dataStore.registerObserver(this, EventId.SHOW_ORGANISATIONS_LIST);
		dataStore.registerObserver(this, EventId.ORGANISATION_LOADING_STARTED);
		dataStore.registerObserver(this, EventId.FLEET_ORGS_LOADED_FROM_WS);
		dataStore.registerObserver(this, EventId.SITE_LOADING_STARTED);
		dataStore.registerObserver(this, EventId.ORGANISATION_AND_SITE_LOADING_COMPLETE);
		dataStore.registerObserver(this, EventId.FLEET_ERR_ORGS_NOT_LOADED_EXIT_APP);
		dataStore.registerObserver(this, EventId.ASSET_SEARCH_COMPLETE);

		// Starts the organisation fetch only when the data store has none, and only once the
		// observers above are registered, so that a quick answer is not missed.
		if (!dataStore.isOrgsLoaded() && !dataStore.isRefreshingOrganisationList()) {
			dataStore.fetchOrganisationList();
		}

		// Favourites are refreshed only once organisations are loaded; otherwise the
		// ORGANISATION_AND_SITE_LOADING_COMPLETE event starts the refresh later.
		if (dataStore.isOrgsLoaded()) {
			doRefresh();
		}

		if (getIsDualPane()) {
			showFavesOnMap();
		}
	}

	@Override
	public void onPause() {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		dataStore.removeAutoRefreshObserver(this);
		dataStore.removeObserver(this, EventId.LIST_UPDATE_FAVOURITES);
		dataStore.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.removeObserver(this, EventId.GEOLOCATION);
		dataStore.removeObserver(this, EventId.SHOW_ORGANISATIONS_LIST);
		dataStore.removeObserver(this, EventId.ORGANISATION_LOADING_STARTED);
		dataStore.removeObserver(this, EventId.FLEET_ORGS_LOADED_FROM_WS);
		dataStore.removeObserver(this, EventId.SITE_LOADING_STARTED);
		dataStore.removeObserver(this, EventId.ORGANISATION_AND_SITE_LOADING_COMPLETE);
		dataStore.removeObserver(this, EventId.FLEET_ERR_ORGS_NOT_LOADED_EXIT_APP);
		dataStore.removeObserver(this, EventId.ASSET_SEARCH_COMPLETE);

		hideLoading();
		removeTextFilter();
		
		super.onPause();
	}
	
	//API FUNCTIONS
	private void showSearching() {
		showLoading(Constants.SEARCHING_FOR_ASSETS);
	}
	
	//LIST EVENT LISTENER
	@Override
	public void onItemClick(AdapterView<?> list, View target, int rowIndex, long rowId) {
		// rowIndex is used directly as the adapter position, so the list must not have header
		// views.
		if (isInSearchMode) {
			selectedAsset = searchListAdapter.getItem(rowIndex);
		} else {
			selectedAsset = favouritesListAdapter.getItem(rowIndex);
		}

		launchAssetDetailsActivity(selectedAsset);
	}

	@Override
	public void onClick(View target) {
		if (target == mapButton) {
			showFavesOnMap();
		} else if (target == refreshButton) {
			doRefresh();
		} else if (target == searchText) {
			// The search box has this click listener only while it acts as a button
			// (setSearchBoxAction(true)). In search mode a click clears the last query and makes
			// the box editable again.
			if (isInSearchMode == false) {
				showSearchLayout();
			} else {
				//clear search text box
				clearSearchText();
				// change search box back into an editable text box
				setSearchBoxAction(false);
				// remove data filter so adapter only outputs search API response data
				removeTextFilter();
				searchButton.setVisibility(View.VISIBLE);
			}
		} else if (target == searchButton) {
			String input = searchText.getText().toString();
			// Invalid input leaves the box editable and starts no search.
			if (validateSearchText(input)) {
				// turn the search box into a button while the search runs
				setSearchBoxAction(true);
				doSearch(input);
			}
		} else if (target == sitesLayout) {
			showSitePicker();
		}
	}

	public void onBackPressed() {
		// Go up the hierarchy when the user uses the Back key.
		if(isInSearchMode) {
			// From search, Back returns to favourites and refreshes them; from favourites it asks
			// whether to log out.
			showFavouritesListLayout();
			doRefresh();
		} else {
			logout();
		}
	}

	@Override
	public boolean onImeBack(MainSearchEdit editText, String text) {
		// Back is consumed only when there is text to clear; with an empty box the event passes
		// through.
		boolean consumeEvent = false;
		// only consume the event if there is text to clear
		if ("".equals(text)) {
			consumeEvent = false;
		} else {
			clearSearchText();
			consumeEvent = true;
		}
		return consumeEvent;
	}

	// MainTitleBarListener implementation

	/**
	 * Called when an asset type is selected in the title bar.
	 * @param assetTypeSelection index of the selected asset type (0 - vehicles,
	 *        1 - drivers)
	 */
	@Override
	public synchronized void titleBarListClicked(int assetTypeSelection) {
		updateSiteAssetCount(assetTypeSelection);
		updateSearchHint();
		clearSearchLists();
		// A specific site lists its assets straight away. With all sites selected, the user must
		// type a query and press search.
		if(isAutoListAssets()) {
			showSearching();
			getAssetsForSite();
		} else {
			clearSearchText();
		}
	}

	@Override
	public void accessoryViewPressed(int index) {
		// index addresses the search list adapter, so this is only expected while the search list
		// is shown.
		selectedAsset = searchListAdapter.getItem(index);
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		dataStore.toggleAssetFavouriteStatus(selectedAsset);
		updateFavouritesListFromDataStore();
	}

	@Override
	public void dataManagerError(int id, String text) {
		Dbug.log("Failure: " + text + " (" + id + ")");

		// Without organisation data the screen cannot work, so the host activity is closed.
		if (EventId.FLEET_ERR_ORGS_NOT_LOADED_EXIT_APP == id) {
			// Finish the activity as otherwise the app will continue, even
			// though we have no org data!
			getSherlockActivity().finish();
		} else if (EventId.GEOLOCATION == id) {
			// On a geolocation failure the current list is still refreshed and the progress state
			// cleared, so the screen does not keep waiting for a result that will not arrive.
			hideLoading();
			if(isInSearchMode) {
				updateSearchListFromDataStore();
				if (searchListAdapter != null) {
					mainListView.post(new Runnable() {
						@Override
						public void run() {
							searchListAdapter.notifyDataSetChanged();
						}
					});
				}
			} else {
				updateFavouritesListFromDataStore();
				if (favouritesListAdapter != null) {
					mainListView.post(new Runnable() {
						@Override
						public void run() {
							favouritesListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			showSearchingProgressDialog = false;
			hideLoading();
		}
	}
	
	@Override
	synchronized public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {
		if ((EventId.LIST_UPDATE_FAVOURITES == id) || (EventId.ASSET_SEARCH_COMPLETE == id) || (EventId.ASSET_DETAILS_UPDATED == id) || (EventId.GEOLOCATION == id) || (EventId.ORGANISATION_AND_SITE_LOADING_COMPLETE == id)) {
			if(isInSearchMode) {
				updateSearchListFromDataStore();
			} else {
				// The busy flag is cleared only here, on a result received in favourites mode;
				// doRefresh is what sets it.
				isBusyRefreshing = false;
				updateFavouritesListFromDataStore();
			}
			showSearchingProgressDialog = false;
			hideLoading();
			
		} else if (EventId.ORGANISATION_LOADING_STARTED == id) {
			showLoading(Constants.LOADING_ORGANISATIONS);
		} else if (EventId.FLEET_ORGS_LOADED_FROM_WS == id) {
			hideLoading();
		} else if (EventId.SITE_LOADING_STARTED == id) {
			showLoading(Constants.LOADING_SITES);
		} else if (EventId.SHOW_ORGANISATIONS_LIST == id) {
			hideLoading();
			showOrganisationPicker();
		}

		// A separate if, so this event first runs the list update above and then also starts a
		// favourites refresh and, in search mode, a reset of the search box.
		if (EventId.ORGANISATION_AND_SITE_LOADING_COMPLETE == id) {
			doRefresh();
			// The reset is posted so the text is cleared and the layout rebuilt on the UI thread
			// against the newly loaded site data.
			if(isInSearchMode) {
				// Reset the search box and layout for the newly loaded data.
				searchText.post(new Runnable() {
					@Override
					public void run() {
						searchText.setText("");
						showSearchLayout();
					}
				});
			}
		}
	}

	@Override
	public void doRefresh() {
		// Nothing is fetched in search mode or when no favourites are on screen; callers such as
		// onResume and the refresh button rely on this guard. The loading indicator is posted to
		// the UI thread because this also runs from dataManagerResultsAvailable.
		if ((null == favouritesOnDisplay) || (favouritesOnDisplay.size() <= 0) || isInSearchMode) {
			return;
		}

		// Get all the favs vehicles and drivers and refresh them all
		mainListView.post(new Runnable() {
			@Override
			public void run() {
				showLoadingWithoutBlocking();
			}
		});

		StringBuilder vehicleIds = new StringBuilder();
		StringBuilder driverIds = new StringBuilder();

		// Type 0 is a vehicle and every other type is sent as a driver. Assets whose API id is
		// blank are left out of both lists.
		for (AssetStatus asset : favouritesOnDisplay) {
			String apiId = AssetStatus.getApiId(asset.getId());

			if(StringUtils.isNonBlankString(apiId)) {

				switch (asset.getType()) {
				case AssetStatus.AssetType.VEHICLE:
					vehicleIds.append(apiId).append(",");
					break;

				default:
					driverIds.append(apiId).append(",");
				}
			}
		}

		// removes comma on end
		int countLength = vehicleIds.length();
		// Drops the trailing separator. For example, vehicle ids 12 and 34 build "12,34," and
		// become "12,34"; an empty builder is left as it is.
		if (countLength > 0) {
			vehicleIds.deleteCharAt(countLength - 1);
		}
		countLength = driverIds.length();
		if (countLength > 0) {
			driverIds.deleteCharAt(countLength - 1);
		}

		int totalLength = vehicleIds.length() + driverIds.length();
		// Fetches only when at least one id was found, so one string may be empty; with only
		// drivers, vehicles is sent as "". The busy flag is set first, so the next favourites
		// update shows the rows as refreshing.
		if (totalLength > 0) {
			isBusyRefreshing = true;
			FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
			dataStore.fetchFavourites(vehicleIds.toString(), driverIds.toString());
		}
	}

	private void doSearch(String input) {
		// Close the keyboard when the search button is pressed
		InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

		// Index 0 searches vehicles and 1 searches drivers; any other index sends a null type to
		// fetchSearchResults.
		int assetTypeIndex = assetTypePickerBar.getSelected();
		String assetTypeDescriptor;
		switch (assetTypeIndex) {
		case MainTitleBar.Selection.LIST_VEHICLES:
			assetTypeDescriptor = "vehicles";
			break;
		case MainTitleBar.Selection.LIST_DRIVERS:
			assetTypeDescriptor = "drivers";
			break;
		default:
			assetTypeDescriptor = null;
			break;
		}
		
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		dataStore.fetchSearchResults(input, assetTypeDescriptor);
		showSearching();
	}

	// TAB BAR EVENT LISTENERS

	/**
	 * Creates an intent to launch the map view showing all favourites.
	 */
	private void showFavesOnMap() {
		Intent intent = new Intent(getSherlockActivity(), MapViewActivity.class);

		intent.putExtra("TITLE_TEXT", Strings.FAVOURITES);
		intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_ALL_VEHICLES);

		doNavigation(intent, Constants.FLEET_CLASS_MAP);
	}

	/**
	 * Creates an intent to launch the map view for the selected asset,
	 * if it is a vehicle.
	 */
	private void showVehicleMap() {
		// Only a selected vehicle opens a map; otherwise nothing happens.
		if ((selectedAsset != null) && (selectedAsset.getType() == AssetStatus.AssetType.VEHICLE)) {
			Intent intent = new Intent(getSherlockActivity(), MapViewActivity.class);

			intent.putExtra("ASSET_ID", selectedAsset.getId());

			intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_VEHICLE);

			doNavigation(intent, Constants.FLEET_CLASS_MAP);
		}
	}

	// PRIVATE API

	/**
	 * Displays a dialog of available organisations to which this user belongs,
	 * so they can change the selected organisation.
	 */
	private void showOrganisationPicker() {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		String selectedOrg = dataStore.getSelectedOrganisationId();
		// The flag is true when an organisation is already selected.
		OrganisationListDialogFragment.show(getSherlockActivity(), !StringUtils.isBlankOrNull(selectedOrg));
	}

	private void showSitePicker() {
		int assetTypeIndex = assetTypePickerBar.getSelected();
		SiteListDialogFragment.show(getSherlockActivity(), this, assetTypeIndex);
	}

	/**
	 * Launches the Asset Details Activity for the given asset.
	 */
	private void launchAssetDetailsActivity(AssetStatus asset) {
		Intent intent = new Intent(getSherlockActivity(), AssetDetailsActivity.class);

		intent.putExtra("ASSET_ID", asset.getId());

		doNavigation(intent, Constants.FLEET_CLASS_ASSET_DETAILS);
	}

	@Override
	public void onSiteChosen(Site site) {
		// A null site is ignored. A null site id is not stored, and isAllSites(null) is false, so
		// it is logged as a single site.
		if (site != null) {
			String selectedSiteId = site.getId();
			if (selectedSiteId != null) {
				FleetUI.getInstance().getDataStore().setSelectedSiteId(selectedSiteId);
			}

			if (isAllSites(selectedSiteId)) {
				FlurryWrapper.logEvent("Selected all sites");
			} else {
				FlurryWrapper.logEvent("Selected site");
			}

			// The layout update clears the search list, so it comes before the fetch, as in
			// titleBarListClicked; after it, a quick answer was wiped.
			updateSearchLayoutForSite(selectedSiteId);

			// list all assets immediately when a specific site is selected
			if(isAutoListAssets()){
				// isAutoListAssets reads the selection back from the data store, so the id has to
				// be stored above before this check.
				getAssetsForSite();
				showSearchingProgressDialog = true;
				addTextFilter();
			} else {
				showSearchingProgressDialog = false;
				removeTextFilter();
			}
		}
	}

	private void addTextFilter() {
		// Posted, so the watcher is attached after any view changes already queued.
		// removeTextFilter posts too, so adds and removes take effect in the order they were
		// called. The watcher is taken off first, so repeated adds leave one copy, which a single
		// removeTextFilter takes away.
		searchText.post(new Runnable() {
			@Override
			public void run() {
				searchText.removeTextChangedListener(filterTextWatcher);
				searchText.addTextChangedListener(filterTextWatcher);
				// Invoke the filter.
				String filterText = searchText.getText().toString();
				// Runs the filter once with the current text, so an existing entry filters the
				// list at once instead of waiting for the next keystroke.
				filterTextWatcher.onTextChanged(filterText, 0, 0, 0);
			}
		});
	}

	private void removeTextFilter() {
		searchText.post(new Runnable() {
			@Override
			public void run() {
				searchText.removeTextChangedListener(filterTextWatcher);
			}
		});
	}

	private boolean validateSearchText(String input) {
		boolean valid = false;

		// Null, empty and whitespace-only input all fail, and the box is refocused so the user can
		// try again.
		if ((input == null) || (input.trim().length() == 0)) {
			Toast.makeText(getSherlockActivity(), Constants.SEARCHING_VALIDATION_ERROR, Toast.LENGTH_SHORT).show();
			searchText.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * Shows the main list view and its associated controls. Sets up the main 
	 * list for favourites.
	 */
	private void showFavouritesListLayout() {
		isInSearchMode = false;
		// The mode flag is set at once but the view changes are posted. Code running before the
		// post sees the new mode alongside the old views.
		mainListView.post(new Runnable() {
			@Override
			public void run() {
				setTitleText(getString(R.string.Favourites));

				setHomeAsUpEnabled(false);

				mainListView.setVisibility(View.VISIBLE);
				// In dual-pane layouts the tab bar stays hidden.
				if(!getIsDualPane()) {
					tabBarView.setVisibility(View.VISIBLE);
				}
				
				// Hide search box and lists selection controls.
				sitesLayout.setVisibility(View.GONE);
				assetTypeLayout.setVisibility(View.GONE);
				searchBarLayout.setVisibility(View.GONE);
				
				// Show Empty 
				favouritesListEmptyView.setVisibility(View.VISIBLE);
				searchListEmptyView.setVisibility(View.GONE);
				mainListView.setEmptyView(favouritesListEmptyView);

			}
		});

		// Hide the keyboard.
		if (searchText != null) {
			InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		}

		// Created before the update below, which dereferences the adapter.
		if (favouritesListAdapter == null) {
			favouritesListAdapter = new FavouritesListAdapter(getSherlockActivity(), R.id.MainEditTextSearch);
		}
		updateFavouritesListFromDataStore();
		setMainListAdapter(favouritesListAdapter);
	}

	private void setMainListAdapter(final ListAdapter listAdapter) {
		mainListView.post(new Runnable() {
			@Override
			public void run() {
				mainListView.setAdapter(listAdapter);
				mainListView.invalidate();
			}
		});
	}

	/**
	 * Shows the main search view and its associated controls.
	 */
	synchronized private void showSearchLayout() {
		isInSearchMode = true;
		// Start the view operations on the UI thread to prevent UI
		// inconsistencies.
		mainListView.post(new Runnable() {
			@Override
			public void run() {
				setTitleText(getString(R.string.SearchFilter));

				setHomeAsUpEnabled(true);

				mainListView.setVisibility(View.GONE);
				tabBarView.setVisibility(View.GONE);

				//Hide Favourites
				favouritesListEmptyView.setVisibility(View.GONE);

				sitesLayout.setVisibility(View.VISIBLE);
				assetTypeLayout.setVisibility(View.VISIBLE);
				
				// Show empty search view
				searchListEmptyView.setVisibility(View.VISIBLE);

				// Show the search box selections.
				searchBarLayout.setVisibility(View.VISIBLE); 
				mainListView.setEmptyView(searchListEmptyView);

				// Show keyboard.
				searchText.requestFocus();

				// Reset search box action for new entry
				setSearchBoxAction(false);
			}
		});

		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		// Resets the selection to the empty id, which isAllSites treats as all sites, so search
		// always opens on all sites. getSiteById must return a non-null site for this id, because
		// its name and counts are read below.
		dataStore.setSelectedSiteId("");
		String selectedSiteId = dataStore.getSelectedSiteId();
		Site selectedSite = dataStore.getSiteById(selectedSiteId);
		updateSiteAssetNameAndCount(selectedSite);

		updateSearchHint();
		setSearchButtonVisibility();

		if(searchListAdapter == null) {
			searchListAdapter = new SearchListAdapter(getSherlockActivity(), R.id.MainEditTextSearch);
		}
		clearSearchLists();
		clearSearchText();
		setMainListAdapter(searchListAdapter);
	}

	/**
	 * Updates the search panel when a new site is selected.
	 */
	private void updateSearchLayoutForSite(String siteId) {
		// Update the header
		updateSiteAssetNameAndCount(FleetUI.getInstance().getDataStore().getSiteById(siteId));

		setSearchButtonVisibility();
		clearSearchLists();
		clearSearchText();
		updateSearchHint();
		if(isAllSites()) {
			removeTextFilter();
		} else {
			addTextFilter();
		}
	}

	/**
	 * Sets the search box to either act as a button or as an editable text box.
	 * @param cancelBox - true = button, false = EditText in edit mode.
	 */
	private void setSearchBoxAction(boolean cancelBox) {
		// true makes the box a non-editable button (input type 0) whose clicks go to onClick.
		// false restores text entry without suggestions and shows the keyboard. The IME back
		// listener is removed only outside search mode.
		if (cancelBox) {
			searchText.setOnClickListener(this);
			if (!isInSearchMode) {
				searchText.setOnEditTextImeBackListener(null);
			}
			searchText.setInputType(InputType.TYPE_NULL);
			searchBoxIsButton = true;
		} else {
			searchText.setOnClickListener(null);
			searchText.setOnEditTextImeBackListener(this);
			searchText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// Show keyboard
			InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchText, 0);
			searchBoxIsButton = false;
		}
	}

	/**
	 * Updates the site name and asset count for the selected site.
	 * @param assetSelection - index of the selected asset type, 0 - vehicles, 1 - drivers
	 */
	private void updateSiteAssetCount(int assetSelection) {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		String selectedSiteId = dataStore.getSelectedSiteId();
		Site selectedSite = dataStore.getSiteById(selectedSiteId);

		updateSiteAssetCount(selectedSite, assetSelection);
	}

	/**
	 * Formats and assigns site name text along with its corresponding count.
	 * @param selectedSite - Site currently selected
	 */
	private void updateSiteAssetNameAndCount(Site selectedSite) {
		int assetSelection = assetTypePickerBar.getSelected();
		updateSiteAssetCount(selectedSite, assetSelection);
	}

	private void updateSiteAssetCount(Site selectedSite, int assetSelection) {
		// selectedSite must not be null. An unknown type index gives a count of 0. For example, a
		// site named North with 5 vehicles shows "North (5)" for index 0.
		int assetCount = 0;
		switch (assetSelection) {
		case MainTitleBar.Selection.LIST_VEHICLES:
			assetCount = selectedSite.getVehicleCount();
			break;
		case MainTitleBar.Selection.LIST_DRIVERS:
			assetCount = selectedSite.getDriverCount();
			break;
		default:
			// unexpected
		}

		final String name = selectedSite.getName();
		final int count = assetCount;

		siteName.post(new Runnable() {
			@Override
			public void run() {
				siteName.setText(name + " (" + count + ")");
			}
		});
	}

	/**
	 * Checks if the assets of the selected site should be listed immediately.
	 * @return true if a specific site (not all sites) is selected
	 */
	private boolean isAutoListAssets() {
		return (!isAllSites());
	}

	/**
	 * Checks if the selected site is designated as all sites
	 * @return true if the selected site is all sites
	 */
	private boolean isAllSites() {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		String selectedSiteId = dataStore.getSelectedSiteId();
		return isAllSites(selectedSiteId);
	}

	private boolean isAllSites(String selectedSiteId) {
		// Only the empty string means all sites; null counts as a specific site.
		return "".equals(selectedSiteId);
	}

	/**
	 * Reloads cached list with assets under the selected site
	 */
	private void getAssetsForSite() {

		// Run loading UI on UI thread
		assetTypePickerBar.post(new Runnable() {
			@Override
			public void run() {
				showLoading(Constants.LOADING_SITES);
			}
		});

		int assetSelection = assetTypePickerBar.getSelected();
		// Index 0 fetches vehicles and 1 fetches drivers; any other index only shows the loading
		// dialog.
		switch (assetSelection) {
		case MainTitleBar.Selection.LIST_VEHICLES:
			FleetUI.getInstance().getDataStore().fetchVehiclesForSite();
			break;
		case MainTitleBar.Selection.LIST_DRIVERS:
			FleetUI.getInstance().getDataStore().fetchDriversForSite();
			break;
		default:
			// unexpected
		}
	}

	/**
	 * Updates the search hint text according to the mode, selected site and asset type.
	 */
	private void updateSearchHint() {

		String hint;
		if(isInSearchMode) {
			String siteId = FleetUI.getInstance().getDataStore().getSelectedSiteId();
			if(isAllSites(siteId)) {
				int assetSelection = assetTypePickerBar.getSelected();
				switch (assetSelection) {
				case MainTitleBar.Selection.LIST_VEHICLES:
					hint = Constants.SEARCH_HINT_ASSETS;
					break;
				case MainTitleBar.Selection.LIST_DRIVERS:
					hint = Constants.SEARCH_HINT_DRIVERS;
					break;
				default:
					hint = Constants.SEARCH_HINT_ASSETS;
				}
			} else { // Not all sites selected
				// getSiteById must return a site here, because its name is read.
				Site site = FleetUI.getInstance().getDataStore().getSiteById(siteId);
				hint = Constants.SEARCH_HINT_FILTER_PREFIX + " " + site.getName();
			}
		} else {
			hint = Constants.SEARCH_HINT_FAVOURITES;
		}
		searchText.setHint(hint);
	}

	/**
	 * Clears the search text
	 */
	private void clearSearchText() {
		searchText.post(new Runnable() {
			@Override
			public void run() {
				searchText.setText(null);
			}
		});
	}

	/**
	 * Shows the search button only when all sites are selected
	 */
	private void setSearchButtonVisibility() {
		final int visibility;
		// A specific site is filtered locally as the user types, so only all sites needs the
		// search button.
		if (isAllSites()) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		
		searchText.post(new Runnable() {
			@Override
			public void run() {
				searchButton.setVisibility(visibility);
			}
		});
	}

	/**
	 * Clears all search lists independent of select asset type
	 */
	private void clearSearchLists() {
		// Sets the stored search list to null, then refreshes the adapter to match.
		FleetUI.getInstance().getDataStore().setSearchList(null);
		updateSearchListFromDataStore();
	}

	// API UPDATES
	public void updateFavouritesListFromDataStore() {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		favouritesOnDisplay = dataStore.getFavouriteList();
		// Needs favouritesListAdapter to be non-null; showFavouritesListLayout creates it before
		// calling this.
		favouritesListAdapter.setAssetStatusList(favouritesOnDisplay, this);
		favouritesListAdapter.setIsBusyRefreshing(isBusyRefreshing);
		mainListView.post(new Runnable() {
			@Override
			public void run() {
				favouritesListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public void updateSearchListFromDataStore() {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		
		searchAssetsOnDisplay = dataStore.getSearchList();
		boolean newAdapter = false;
		if (searchListAdapter == null) {
			searchListAdapter = new SearchListAdapter(getSherlockActivity(), R.id.MainEditTextSearch);
			newAdapter = true;
		} 
		searchListAdapter.setSearchResultsList(searchAssetsOnDisplay, this);
		
		if (isAllSites()) {
			removeTextFilter();
		} else {
			addTextFilter();
		}
		
		final boolean finalNewAdapter = newAdapter;
		mainListView.post(new Runnable() {
			@Override 
			public void run() {
				// The adapter is attached here only when this method created it. Otherwise
				// setMainListAdapter attaches it, and only its data is refreshed here.
				if (finalNewAdapter) {
					mainListView.setAdapter(searchListAdapter);
				}
				searchListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Displays a logout alert to the user with Logout/Cancel buttons.
	 */
	protected void logout () {
		AlertDialog logoutDialog = new AlertDialog.Builder(getSherlockActivity()).create();
		logoutDialog.setTitle(Strings.LOGOUT);
		logoutDialog.setMessage(Strings.ARE_YOU_SURE);
		logoutDialog.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		logoutDialog.setButton(Strings.LOGOUT, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FlurryWrapper.logEvent("Logged out");

				// Clear the saved login details when the user logs out.
				MixPreferences.saveLoginDetails(null);

				// Saved login details are cleared first, then the host activity is closed.
				getSherlockActivity().finish();
			}
		});
		logoutDialog.setButton2(Strings.CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		logoutDialog.show();
	}

	// DIALOG LISTENER
	@Override
	public void submitAction(int action) {
		// MAP opens the vehicle map, and TOGGLE_FAVOURITE toggles the favourite status of the
		// selected asset; other codes do nothing.
		switch(action) {
		case MainListShortcutsDialog.MAP:
			showVehicleMap();
			break;
		case MainListShortcutsDialog.TOGGLE_FAVOURITE:
			FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
			dataStore.toggleAssetFavouriteStatus(selectedAsset);
			break;
		default:
		}
	}

	@Override
	public void closeDialog(Dialog dialog) {
		// hide keeps the dialog object rather than dismissing it.
		dialog.hide();
	}

	// MENU ACTIONS -----------------------------------------------------------

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      inflater.inflate(R.menu.main_options_menu, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
       boolean success = true;

       if (item.getItemId() == R.id.menu_search_assets)
       {
    	   // Behaves the same as clicking the search box in onClick.
    	   if (isInSearchMode == false) {
    		   showSearchLayout();
    	   } else {
    		   //clear search text box
    		   clearSearchText();
    		   // change search box back into an editable text box
    		   setSearchBoxAction(false);
    		   // remove data filter so adapter only outputs search API response data
    		   removeTextFilter();
    		   searchButton.setVisibility(View.VISIBLE);
    	   }
       }
       else if (item.getItemId() == R.id.menu_organisations_screen)
       {
           showOrganisationPicker();
       }
       else if (item.getItemId() == R.id.menu_settings_screen)
       {
           showSettings();
       }
       else if (item.getItemId() == R.id.menu_about)
       {
           showAboutScreen();
       }
       else
       {
           // Items not handled here go to the base class, which decides the return value.
           success = super.onOptionsItemSelected(item);
       }

       return success;
   }
}
