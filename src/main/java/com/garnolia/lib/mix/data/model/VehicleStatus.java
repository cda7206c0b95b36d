/*
 * Extends AssetStatus with vehicle data: ignition and fleet movement status, an icon name and
 * expense lists. getMovementState first trusts the fleet movement status and otherwise judges
 * movement from the speed and age of the inherited position. The time helpers pass that same
 * position to AppUtils and Utils. toJson serialises the whole object with Gson.
 */
package com.garnolia.lib.mix.data.model;

import com.cyletix.common.StringUtils;
import com.google.gson.Gson;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.List;

public class VehicleStatus extends AssetStatus {
    private String ignitionStatus;
    private String fleetMovementStatus;
    private String iconName;
    private List<Expense> expenses;
    private List<FuelExpense> fuelExpenses;

    public static class MovementState {
        public static final int VEHICLE_MOVING = 0;   // recent moving positions
        public static final int VEHICLE_STOPPED = 1;  // last position 0 speed
        public static final int VEHICLE_DODGE = 2;    // moving, but last position too old
        /**
         * Compared with getDateDiff() using a strict ">", so a difference of exactly 3,600,000
         * still counts as moving rather than dodge.
         */
        private static final int DODGE_TIME_PERIOD = 60 * 60 * 1000; // One hour in ms
    }

    private static class FleetMovementStateWords {
        /**
         * Matched with equals, so the comparison is case-sensitive and "moving" is not recognised.
         */
        private static final String MOVING = "Moving";
    }

    public VehicleStatus(String id, String name, String description, boolean convertIdFromApi) {
        super(id, name, description);
        setType(AssetType.VEHICLE);
        ignitionStatus = Strings.UNKNOWN;
        fleetMovementStatus = null;
        iconName = "viPassenger"; // default
        if (convertIdFromApi) {
            // With convertIdFromApi true, id "123" is stored as "V123". The three-argument
            // constructor always passes true.
            setId("V" + id);  // API ids get a "V" prefix
        }
    }

    public VehicleStatus(String id, String name, String description) {
        this(id, name, description, true);
    }

    public int getMovementState() {
        // First we check the fleet movement status, and if not "Moving", then defer to
        // calculating the movement state from the last position received.
        int movementState = MovementState.VEHICLE_STOPPED; // If no info, assume stopped
        // With neither source available the default stays VEHICLE_STOPPED.
        if (position != null || fleetMovementStatus != null) {
            // A "Moving" fleet status wins outright, without looking at the position's speed or
            // age.
            if (fleetMovementStatus != null && FleetMovementStateWords.MOVING.equals(fleetMovementStatus)) {
                movementState = MovementState.VEHICLE_MOVING;
            } else if (position != null) {
                // Check if speed is non-zero
                String spd = position.getSpeed();
                // A speed such as "45.2" marks the vehicle moving, and the age check below may
                // downgrade that to dodge. Blank, null and "0"-prefixed speeds keep it stopped.
                if (!StringUtils.isBlankOrNull(spd) && !spd.startsWith("0")) {  // not "0.00", "0", "0.0"
                    movementState = MovementState.VEHICLE_MOVING;
                    // Check if position is older than a given period
                    if (getDateDiff() > MovementState.DODGE_TIME_PERIOD) {
                        movementState = MovementState.VEHICLE_DODGE;
                    }
                }
            }
        }
        return movementState;
    }

    public String getTimeString() {
        String timeStr = Strings.UNKNOWN;
        if (position != null) {
            // This format includes the weekday and differs from the "dd MMM yyyy HH:mm" used by
            // Position.
            String format = "E, MMM dd yyyy HH:mm";
            timeStr = Utils.dateToString(position.getDateTime(), format);
        }
        return timeStr;
    }

    public String getTimeDiffString() {
        return AppUtils.getTimeDiffString(position);
    }

    public long getDateDiff() {
        return AppUtils.getDateDiff(position);
    }

    public String getIgnitionStatus() {
        return ignitionStatus;
    }

    public void setIgnitionStatus(String ignitionStatus) {
        this.ignitionStatus = ignitionStatus;
    }

    public void setFleetMovementStatus(String movementStatus) {
        fleetMovementStatus = movementStatus;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public List<Expense> getExpenses() {
        return expenses;
    }

    public void setExpenses(List<Expense> expenses) {
        this.expenses = expenses;
    }

    public List<FuelExpense> getFuelExpenses() {
        return fuelExpenses;
    }

    public void setFuelExpenses(List<FuelExpense> fuelExpenses) {
        this.fuelExpenses = fuelExpenses;
    }

    @Override
    public String toString() {
        String fav = isFavourite() ? " *" : "";
        return getDescription() + fav;
    }

    public String getIgnitionText() {
        return Strings.IGNITION_STATUS + " " + ignitionStatus;
    }

    public String toJson() {
        Gson gson = new Gson();
        // Gson serialises fields by reflection, so the inherited fields and both expense lists are
        // included in the output.
        return gson.toJson(this); // serializes target to Json
    }
}
