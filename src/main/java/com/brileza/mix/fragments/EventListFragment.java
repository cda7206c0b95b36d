/*
 * Lists the events of one asset, named by the ASSET_ID argument. While resumed, it observes the
 * fleet data store for results about events, event types and geolocation. onResume shows events
 * the asset already holds or asks the store to fetch them. The result callbacks update the adapter
 * through posts to the list view. An event-types result asks for the events again, and a
 * geolocation result only redraws the rows. Tapping a row whose event has a start position opens
 * that event on the map through the base class navigation.
 */
package com.brileza.mix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyletix.data.DataHandler;
import com.brileza.mix.R;
import com.brileza.mix.activities.MapViewActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.fleet.webservices.FleetGetEvents;
import com.garnolia.fleet.webservices.WsGeolocation;
import com.garnolia.lib.mix.data.gson.GsonGeolocation;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.FleetEvent;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.ui.adapters.EventListAdapter;

import java.util.List;

public class EventListFragment extends ABaseFragment implements View.OnClickListener, DataManagerObserver
{

    public static EventListFragment newInstance(String assetId) {
        EventListFragment f = new EventListFragment();
        Bundle args = new Bundle();
        args.putString("ASSET_ID", assetId);
        f.setArguments(args);
        return f;
    }

    public static EventListFragment newInstance(Bundle extras) {
        EventListFragment f = new EventListFragment();
        if (extras != null) {
            f.setArguments(extras);
        }
        return f;
    }

    public String getAssetId()
    {
        // Null when there are no arguments; this null is passed on to the data store as it is.
        return getArguments() == null ? null : getArguments().getString("ASSET_ID");
    }

    ListView listView;

    FleetDataStore dataStore;
    EventListAdapter eventAdapter;

    View movementsEmptyView;

    ProgressDialog loadingProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            setRetainInstance(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View baseView = null;
		// With no container there is no view, and dataStore, listView and eventAdapter stay unset.
		if (container == null)
        {
            baseView = null;
        }
		else
        {
		baseView = inflater.inflate(R.layout.assetevents, container, false);

        dataStore = FleetUI.getInstance().getDataStore();
        AssetStatus asset = dataStore.getAssetById(getAssetId());
        if(asset == null)
        {
            // Placeholder used for an unknown id, so the title can still be read; a vehicle takes
            // its title from its description.
            asset = new VehicleStatus("","","");
        }
        String titleText;
        // Vehicles are titled by description; other asset types are titled by name.
        if(asset.getType() == AssetStatus.AssetType.VEHICLE)
            titleText = asset.getDescription();
        else
            titleText = asset.getName();
		setTitleText(titleText);

		listView = (ListView)baseView.findViewById(R.id.AEListView);
		eventAdapter = new EventListAdapter(getSherlockActivity(), R.layout.assetdetails_event);
        eventAdapter.setAssetId(getAssetId());
		// Starts empty. Rows arrive in onResume or when an events result comes in.
		eventAdapter.setEvents(null);
		eventAdapter.setOnClickListener(this);
		listView.setAdapter(eventAdapter);
		LayoutInflater inflator = (LayoutInflater) getSherlockActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The empty view is inflated without a parent and then added to the list's parent, because
		// setEmptyView only toggles visibility and the view must already be in the hierarchy to
		// appear.
		movementsEmptyView = inflator.inflate(R.layout.emptyview_movements, null);
		((ViewGroup) listView.getParent())
				.addView(movementsEmptyView);
		listView.setEmptyView(movementsEmptyView);
        }


		return baseView;
	}

    @Override
    public void onClick(View v)
    {
        if(v != null)
        {
            FleetEvent event = null;
            Object tag = v.getTag();
            // Rows carry their FleetEvent as a tag. A click on a view with any other tag does
            // nothing.
            if(tag instanceof FleetEvent)
            {
                event = (FleetEvent)tag;
            }
            if(event != null)
            {
                // An event with no start position cannot be placed on the map, so the click is
                // ignored.
                if(event.getStartPosition() != null)
                {
                    Intent intent = new  Intent(getSherlockActivity(), MapViewActivity.class);

                    intent.putExtra("ASSET_ID", getAssetId());
                    intent.putExtra("EVENT_ID", event.getEventId());
                    // The map screen gets the asset id, the event id and SHOW_EVENT, so it can
                    // pick out this one event.
                    intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_EVENT);
                    doNavigation(intent, Constants.FLEET_CLASS_MAP);
                }
            }
        }

    }
	
	 @Override
	    public void dataManagerError(int id, String message)
	    {


        // Only the two event web service failures close the dialog. It is set to null so a later
        // callback does not dismiss it a second time.
        if((EventId.FLEET_EVENTS_WS == id || EventId.FLEET_EVENT_TYPES_WS == id)
                && loadingProgressDialog != null)
        {
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }


	    }
	 
	 
	 @Override
	    public void dataManagerResultsAvailable(int id, DataHandler dataHandler)
	    {

        if(EventId.FLEET_EVENTS_WS == id)
        {
            FleetGetEvents eventsWS = (FleetGetEvents) dataHandler;

            final List<FleetEvent> events = eventsWS.getEvents();
            if (eventAdapter != null) {
                // The callback may arrive off the UI thread, so the adapter update is posted to
                // the list view with the list captured as final.
                listView.post(new Runnable() {
                    @Override
                    public void run() {

                        eventAdapter.setEvents(events);
                        eventAdapter.notifyDataSetChanged();
                    }
                });
            }

            if(loadingProgressDialog != null)
            {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
        else if(EventId.FLEET_EVENT_TYPES_WS == id)
        {
            // Once the event types arrive, the asset's events are requested again.
            dataStore.fetchEvents(getAssetId());
        }
        else if(EventId.GEOLOCATION == id)
        {
            WsGeolocation wsGeolocation = (WsGeolocation) dataHandler;
            GsonGeolocation geolocation = wsGeolocation.getGsonGeolocation();
            if(geolocation != null)
            {
                if (eventAdapter != null)
                {
                    listView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The list itself is not changed; the rows are only redrawn.
                            eventAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
            // Paired with the removals in onPause, so callbacks arrive only while the fragment is
            // resumed; all three must be registered before fetchEvents below.
            dataStore.registerObserver(this, EventId.GEOLOCATION);
            dataStore.registerObserver(this, EventId.FLEET_EVENT_TYPES_WS);
            dataStore.registerObserver(this, EventId.FLEET_EVENTS_WS);
            AssetStatus asset = dataStore.getAssetById(getAssetId());
            if(asset == null)
            {
                asset = new VehicleStatus("","","");
            }
            // Events the asset already holds are shown directly. A null or empty list starts a
            // fetch, and its result fills the adapter later.
            if (asset.getEvents() != null && asset.getEvents().size() > 0)
            {
                eventAdapter.setEvents(asset.getEvents());
                eventAdapter.notifyDataSetChanged();
            }
            else
            {
                dataStore.fetchEvents(getAssetId());
            }
	    }

        @Override
        public void onPause()
        {
            dataStore.removeObserver(this, EventId.GEOLOCATION);
            dataStore.removeObserver(this, EventId.FLEET_EVENT_TYPES_WS);
            dataStore.removeObserver(this, EventId.FLEET_EVENTS_WS);
            super.onPause();
        }
}
