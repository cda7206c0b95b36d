package com.brileza.mix.temp;

import android.os.Bundle;
import android.widget.Toast;

import com.cyletix.common.StringUtils;
import com.brileza.mix.fragments.dialogs.OrganisationListDialogFragment;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.activity.ABaseActivity;
import com.garnolia.fleet.miscellaneous.Constants;

/**
 * Blocks leaving until an organisation is picked, and shows the list of organisations as a dialog
 * fragment over the content area.
 */
public class OrganisationListActivity extends ABaseActivity {

	/**
	 * Masked to the low 16 bits, so the value is always 0..65535, which fits the request code
	 * range FragmentActivity accepts. For example, a hashCode of 0x12345678 gives 0x5678.
	 */
	public static final int REQUEST_CODE_ID = OrganisationListActivity.class.hashCode() & 0xffff;
	
	// ----------------------------------------------------------------------------------------
	// Override Methods
	// ----------------------------------------------------------------------------------------	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On recreation the fragment manager restores the dialog itself. Adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
        	OrganisationListDialogFragment frag 
        			= OrganisationListDialogFragment.newInstance(false);	
        	getSupportFragmentManager().beginTransaction()
        			.add(android.R.id.content, frag).commit();
        }       
    }
	
	@Override
	public void onBackPressed() {		        
		String orgId = FleetUI.getInstance().getDataStore().getSelectedOrganisationId();
		// Back is ignored until the data store holds a non-blank organisation id.
		if (StringUtils.isBlankOrNull(orgId)) {		
			Toast.makeText(getApplicationContext(), 
					Constants.SELECT_VALID_ORGANISATION, Toast.LENGTH_SHORT).show();						
		} else {
			super.onBackPressed();
		}
	}
}
