package nl.selvoto.gbb.ui.activity;

import nl.selvoto.travelkit.ui.activity.PlannerRequestNewActivity;

/**
 * The trip planner of this app, opened at start. The kit's screens find it in the manifest as the
 * PlannerRequestNewActivity to start.
 */
public class GbbPlannerRequestNewActivity extends PlannerRequestNewActivity
{
}
