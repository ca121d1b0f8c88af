/*
 * Overlays a trip block on the trip list's parent FrameLayout and animates it from the tapped
 * row's top and height to the full list height, fading in a shadow and fading out the detail view;
 * collapse() reverses this. init() inflates the block, fills its leg list and records the starting
 * sizes. expand() must run before collapse(), because it stores the row top that collapse() slides
 * back to. ExpandEndListener runs onExpanded, and CollapseEndListener removes the block and
 * restores the list.
 */
package nl.selvoto.travelkit.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import me.nortavel.kit.util.TransitionUtils;
import me.nortavel.kit.util.ViewBitmaps;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.ui.activity.TripChooseActivity;
import nl.selvoto.travelkit.views.TripHeaderView;

/**
 * Animates a trip row of the list open into its leg details and back.
 */
public class TripBlockExpander {

    private DecelerateInterpolator decelerator = new DecelerateInterpolator();
    private AccelerateInterpolator accelerator = new AccelerateInterpolator();

    /**
     * Package-visible so that CollapseEndListener can reach the list and its parent.
     */
    final ListView tripListView;
    private final PlannerRequest request;
    private final int position;

    /**
     * Also read by CollapseEndListener, which removes it from the parent.
     */
    FrameLayout tripBlock;
    private FrameLayout animatedBlock;
    private ListView detailList;
    private View shadow;
    private final View detailView;
    private ImageView screenshot;
    private TripChooseActivity activity;
    private TripHeaderView header;

    /**
     * Measured list height, used as the expanded height of the block.
     */
    private int listHeight;
    /**
     * The row height the block starts from; collapse() shrinks back to it.
     */
    private int blockHeight;
    /**
     * The y offset of the tapped row, recorded in expand() and reused by collapse().
     */
    private int nextChildTop;
    /**
     * Never reset, so collapse() runs at most once per instance.
     */
    private boolean collapsing;
    final Runnable onExpanded;

    public TripBlockExpander(TripChooseActivity activity, ListView tripListView, View detailView, Runnable onExpanded, PlannerRequest request, int position) {
        this.activity = activity;
        this.tripListView = tripListView;
        this.detailView = detailView;
        this.onExpanded = onExpanded;
        this.request = request;
        this.position = position;

        init();
    }

    public void init() {

        decelerator = new DecelerateInterpolator();

        tripBlock = (FrameLayout) LayoutInflater.from(tripListView.getContext())
                .inflate(Layout.trans_trip_detail_trip_block, null, false);

        shadow = tripBlock.findViewById(Id.vwShadow);
        animatedBlock = (FrameLayout) tripBlock.findViewById(Id.flAnimatedBlock);
        detailList = (ListView) animatedBlock.findViewById(android.R.id.list);

        screenshot = (ImageView) tripBlock.findViewById(Id.imgvScreenshot);
        detailList.setBackgroundColor(tripListView.getResources().getColor(android.R.color.white));
        detailList.setDividerHeight(0);

        // The leg list shows the legs of the trip at this position in the request's trips.
        ExpandedTripLegAdapter arrayAdapter = new ExpandedTripLegAdapter(this, request, request.getOvTrips().get(position).getTripLegs());

        detailList.setAdapter(arrayAdapter);

        animatedBlock.addView(detailView);

        animatedBlock.getLayoutParams().width = ListView.LayoutParams.MATCH_PARENT;
        // start with the height of the tapped row
        animatedBlock.getLayoutParams().height = tripListView.getChildAt(position + 1 - tripListView.getFirstVisiblePosition()).getMeasuredHeight();
        animatedBlock.setLayoutParams(animatedBlock.getLayoutParams());

        // The list must already be measured, or this height is zero.
        listHeight = tripListView.getMeasuredHeight();

        header = (TripHeaderView) activity.findViewById(Id.thvHeader);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void expand() {
        AnimatorSet set = new AnimatorSet();

        set.setDuration(500).setInterpolator(decelerator);
        // The block slides from the tapped row's top up to 0 while its height grows.
        nextChildTop = tripListView.getChildAt(position + 1 - tripListView.getFirstVisiblePosition()).getTop();
        ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(animatedBlock, "translationY", nextChildTop, 0);
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(detailView, "alpha", 1f, 0);
        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(detailList, "alpha", 1f, 1f);
        ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(shadow, "alpha", 0f, 1f);
        // Only the slide animator gets the end listener, so onExpanded fires once it finishes.
        transitionAnimator.addListener(new ExpandEndListener(this));

        set.play(transitionAnimator)
                .with(listAnimator)
                .with(headerAnimator)
                .with(shadowAnimator);

        // Saved so that collapse() can shrink the block back to the row height.
        blockHeight = animatedBlock.getLayoutParams().height;
        // The height grows with an accelerate curve, while the slide, fade and shadow use
        // decelerate.
        TransitionUtils.startHeightAnimation(animatedBlock, 500, blockHeight, listHeight, null).setInterpolator(accelerator);

        ((FrameLayout) tripListView.getParent())
                .addView(tripBlock, 1);

        set.start();

       header.showAdditionalInfo(request.getOvTrips().get(position), null, 500, true);

        // a snapshot of the list stays visible behind the block while the real list is hidden
        Bitmap bitmap = ViewBitmaps.captureViewBitmap(tripListView,
                tripListView.getMeasuredWidth(),
                tripListView.getMeasuredHeight());

        screenshot.setImageBitmap(bitmap);

        tripListView.setVisibility(View.GONE);
    }

    public void collapse() {
        if (!collapsing) {

            collapsing = true;
            AnimatorSet set = new AnimatorSet();

            set.setDuration(500);
            // Reverses the slide, from 0 back to the tapped row's recorded top.
            ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(animatedBlock, "translationY", 0, nextChildTop);
            ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(detailView, "alpha", 0f, 1f);
            ObjectAnimator listAnimator = ObjectAnimator.ofFloat(detailList, "alpha", 1f, 1f);
            ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(shadow, "alpha", 1f, 0f);

            // The slide decelerates while the fades accelerate, unlike expand(), where one
            // interpolator drives the whole set.
            transitionAnimator.setInterpolator(decelerator);
            headerAnimator.setInterpolator(accelerator);
            listAnimator.setInterpolator(accelerator);
            shadowAnimator.setInterpolator(accelerator);

            transitionAnimator.addListener(new CollapseEndListener(this));

            set.play(transitionAnimator)
                    .with(listAnimator)
                    .with(headerAnimator)
                    .with(shadowAnimator);

            set.start();

            // Shrinks from the list height back to the saved row height, in step with the 500 ms
            // set.
            TransitionUtils.startHeightAnimation(animatedBlock, 500, listHeight, blockHeight, null);

            header.setWarningsVisible(500, true);

        }
    }
}
