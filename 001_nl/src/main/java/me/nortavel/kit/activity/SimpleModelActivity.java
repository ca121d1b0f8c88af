package me.nortavel.kit.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.sherlock.SherlockRoboMapActivity;
import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.util.TransitionUtils;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.QueryObserver;

/**
 * Base abstract class for activities which have a model id. The model id
 * ({@link me.nortavel.kit.activity.ModelActivity#MODEL_ID}) and local id
 * ({@link me.nortavel.kit.activity.ModelActivity#MODEL_LOCAL_ID}) are retrieved from the
 * intent extras and saved in this class.
 * <p/>
 * When {@link #invalidateView()} is called while the activity is resumed,
 * {@link #updateView()} is called.
 */
public abstract class SimpleModelActivity extends SherlockRoboMapActivity implements InvalidateListener {

    /**
     * Chosen in onCreate through setAnimation() and reversed in finish().
     */
    public IntentAnimation animation = IntentAnimation.DEFAULT;

    /**
     * Stays -1 unless the intent carries both ModelActivity.MODEL_ID and MODEL_LOCAL_ID.
     */
    private long modelId = -1;

    private long modelLocalId = -1;

    private List<QueryObserver<?>> ormObservers;

    private int lastEvent;

    /**
     * Called when the Activity is first created.
     *
     * A) Retrieves the MODEL ID and MODEL LOCAL ID from the Bundle. B) Calls
     * {@link #setupData()} C) Calls {@link #setupView()}
     *
     * @param savedInstanceState
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {

        // While finishing, create, start and resume are not recorded, so invalidateView() stays
        // inactive.
        if(!isFinishing()) {
            lastEvent = ModelActivity.EVENT_CREATE;
        }

        ModelRegistry.register(this);

        Bundle extras = getIntent().getExtras();
        // Both keys must be present, or neither id is read.
        if (extras != null
                && extras.containsKey(ModelActivity.MODEL_ID)
                && extras.containsKey(ModelActivity.MODEL_LOCAL_ID)) {
            modelId = extras.getLong(ModelActivity.MODEL_ID, 0l);
            modelLocalId = extras.getLong(ModelActivity.MODEL_LOCAL_ID, 0l);
        }

        // Must exist before setupData(), which may add observers.
        ormObservers = new ArrayList<QueryObserver<?>>();

        setupData();

        animation = this.setAnimation();
        TransitionUtils.applyIntentAnimation(animation, this);

        // setupData() and the animation run before super.onCreate(). setupView() runs after it.
        super.onCreate(savedInstanceState);

        setupView();
    }

    /**
     * Returns the animation used when this activity is started and finished.
     *
     * @return {@link IntentAnimation#DEFAULT} unless overridden.
     */
    public IntentAnimation setAnimation() {
        return IntentAnimation.DEFAULT;
    }

    /**
     * Calls super and runs the reverse of the activity's animation.
     */
    @Override
    public void finish() {
        super.finish();
        TransitionUtils.applyReverseIntentAnimation(animation, this);
    }

    @Override
    protected void onStart() {
        if(!isFinishing()) {
            lastEvent = ModelActivity.EVENT_START;
        }

        super.onStart();
    }

    /**
     * Calls the super.onResume, refreshes the orm observers and calls invalidateView.
     */
    @Override
    public void onResume() {
        // Unlike ModelActivity, super.onResume() runs first, so observer refresh and updateView()
        // follow the base class resume.
        super.onResume();
        if(!isFinishing()) {
            lastEvent = ModelActivity.EVENT_RESUME;
        }
        for(QueryObserver<?> queryObserver : ormObservers) {
            queryObserver.refresh(false);
        }
        // lastEvent is already EVENT_RESUME here unless finishing, so updateView() runs.
        invalidateView();
    }

    @Override
    public void invalidateView() {
        // Only update if this activity has actually been resumed.
        if(lastEvent == ModelActivity.EVENT_RESUME && !isFinishing()) {
            updateView();
        }
    }

    @Override
    public void onPause() {
        // Recorded even while finishing, so later invalidateView() calls do nothing.
        lastEvent = ModelActivity.EVENT_PAUSE;
        super.onPause();
    }

    @Override
    protected void onStop() {
        lastEvent = ModelActivity.EVENT_STOP;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Distinguishes destruction while not finishing from a final destroy.
        if(!isFinishing()) {
            lastEvent = ModelActivity.EVENT_DESTROY_TEMPORARILIY;
        } else {
            lastEvent = ModelActivity.EVENT_DESTROY_DEFINITE;
        }
        super.onDestroy();
        // Observers stop after super.onDestroy(), and the list is emptied.
        for(QueryObserver<?> queryObserver : ormObservers) {
            queryObserver.stop();
        }

        ormObservers.clear();
    }

    /**
     * This is where you should setup the data. For example, retrieving the model
     * associated with the given id.
     */
    protected abstract void setupData();

    /**
     * This is where you should setup the view. For example, references views within
     * the XML layouts. This should set the setContentView() to the XML layout
     * provided.
     */
    protected abstract void setupView();

    /**
     * Called from {@link #invalidateView()} when this activity is resumed.
     * Could possibly do {@link android.view.View} changes here.
     */
    protected abstract void updateView();

}
