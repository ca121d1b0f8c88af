package nl.selvoto.travelkit.planner;

import android.content.Context;
import android.content.res.Resources;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TripLeg;

/**
 * Display names of transport modes ("bus", "train", "foot", ...) and of trip legs.
 */
public class TransportModeLabels {

	/**
	 * The mode_type string of a mode type; public transport of an unknown type is "transit".
	 */
	public static int labelId(String type) {
		if ("bus".equals(type)) {
			return StringResourceIds.mode_type_bus;
		} else if ("tram".equals(type)) {
			return StringResourceIds.mode_type_tram;
		} else if ("metro".equals(type)) {
			return StringResourceIds.mode_type_metro;
		} else if ("ferry".equals(type)) {
			return StringResourceIds.mode_type_ferry;
		} else if ("train".equals(type)) {
			return StringResourceIds.mode_type_train;
		} else if ("foot".equals(type)) {
			return StringResourceIds.mode_type_foot;
		} else if ("bike".equals(type)) {
			return StringResourceIds.mode_type_bike;
		} else if ("car".equals(type)) {
			return StringResourceIds.mode_type_car;
		} else if ("lift".equals(type)) {
			return StringResourceIds.mode_type_lift;
		} else if ("taxi".equals(type)) {
			return StringResourceIds.mode_type_taxi;
		}
		return StringResourceIds.mode_type_transit;
	}

	public static String modeLabel(Context context, String type) {
		return context.getString(labelId(type));
	}

	/**
	 * The mode of the leg followed by its line, as "Bus 12"; walking, cycling and driving legs
	 * have no line.
	 */
	public static String legLabel(Resources resources, TripLeg leg) {
		String type = leg.getMode().getType();
		String label = resources.getString(labelId(type));
		if (leg.getServiceId() != null && !"foot".equals(type) && !"bike".equals(type) && !"car".equals(type)) {
			label = label + " " + leg.getServiceId();
		}
		return label;
	}
}
