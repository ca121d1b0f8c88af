package me.nortavel.kit.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.AttrRes;
import me.nortavel.kit.sherlock.BaseActivity;
import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.util.FontUtils;
import me.nortavel.kit.util.TransitionUtils;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.QueryObserver;
import me.nortavel.ormsync.util.OrmSyncConfig;

/**
 * Base abstract class for activities which have a model id. The model id
 * ({@link #MODEL_ID}) and local id ({@link #MODEL_LOCAL_ID}) are retrieved
 * from the intent extras and saved in this class.
 * <p/>
 * When {@link #invalidateView()} is called while the activity is resumed,
 * {@link #updateView()} is called.
 */
public abstract class ModelActivity extends BaseActivity implements InvalidateListener {
	
    /**
     * Lifecycle markers kept in mLastEvent. invalidateView() only calls updateView() while the
     * last recorded event is EVENT_RESUME.
     */
    public static final int EVENT_CREATE = 1;

    public static final int EVENT_START = 2;

    public static final int EVENT_RESUME = 3;

    public static final int EVENT_PAUSE = 4;

    public static final int EVENT_STOP = 5;

    /**
     * Recorded when onDestroy runs while isFinishing() is false, as on a configuration change.
     * EVENT_DESTROY_DEFINITE is recorded when it is true.
     */
    public static final int EVENT_DESTROY_TEMPORARILIY = 6;

    public static final int EVENT_DESTROY_DEFINITE = 7;


	/**
	 * Intent key used to retrieve the model id. The value can be {@see Long}.
	 */
	public static final String MODEL_ID = ModelActivity.class.getSimpleName()
			+ ".model_id";
	
	/**
	 * Intent key used to retrieve the model local id. The value can be
	 * {@see Long}.
	 */
	public static final String MODEL_LOCAL_ID = ModelActivity.class
			.getSimpleName() + ".model_local_id";
	
	/**
	 * Intent key that specifies if an error occurred.
	 */
	public static final String RESULT_ERROR = ModelActivity.class.getSimpleName() + ".result_error";
	
	/**
	 * Stays -1 unless the intent carries both MODEL_ID and MODEL_LOCAL_ID.
	 */
	private long mModelId = -1;
	
	private long mModelLocalId = -1;
	
	/**
	 * Observers added here are refreshed on every onResume and stopped in onDestroy.
	 */
	private List<QueryObserver<?>> mOrmObservers;

    private int mLastEvent;

    public IntentAnimation mAnimation = IntentAnimation.DEFAULT;

    protected Integer fontIndex = null;

	/**
	 * Called when the Activity is first created.
	 * 
	 * A) Retrieves the MODEL ID and MODEL LOCAL ID from the Bundle. B) Determines
	 * the custom font index from the theme. C) Calls {@link #setupData()} D) Calls
	 * {@link #setupView()}
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
        Logger.log(new Object[] { "MoopActivity onCreate" });
        // While finishing, create, start and resume are not recorded, so invalidateView() never
        // reaches updateView() for an activity that is already finishing.
        if(!isFinishing()) {
            mLastEvent = EVENT_CREATE;
        }

        ModelRegistry.register(this);

        Bundle extras = getIntent().getExtras();
		// Both keys must be present. If only one is present, neither id is read and both stay -1.
		if (extras != null
				&& extras.containsKey(MODEL_ID)
				&& extras.containsKey(MODEL_LOCAL_ID)) {
			mModelId = extras.getLong(MODEL_ID, 0l);
			mModelLocalId = extras.getLong(MODEL_LOCAL_ID, 0l);
			
			if(OrmSyncConfig.isDebug()) {
				Logger.debug(getClass().getSimpleName(), String.format("mModelId: %d mModelLocalId: %d", mModelId, mModelLocalId));
			}
		}
		
        // Runs before setupData() and setupView() so both can use fontIndex.
        determineCustomFontIndex();

		// Must exist before setupData(), which may call addOrmObserver().
		mOrmObservers = new ArrayList<QueryObserver<?>>();

		// setupData() and the animation choice run before super.onCreate(). setupView() runs after
		// it.
		setupData();

        // Kept in mAnimation so finish() can play the reverse of the same animation.
        mAnimation = this.setAnimation();

        TransitionUtils.applyIntentAnimation(mAnimation, this);

		super.onCreate(savedInstanceState);

		setupView();

    }

    /**
     * Skipped when fontIndex is already set, so a subclass that assigns fontIndex in a field
     * initializer bypasses the theme lookup. If the package lookup throws, fontIndex stays null.
     */
    private void determineCustomFontIndex() {
        // Load the font for this activity according to the theme
        if(fontIndex == null) {
            int themeId = 0;
            try {
                // Reads the theme declared for this activity's component, not the theme applied at
                // runtime.
                themeId = getPackageManager().getActivityInfo(getComponentName(), 0).theme;
                int[] themeAttributes = new int[] { AttrRes.customFont };
                TypedArray array = getTheme().obtainStyledAttributes(themeId, themeAttributes);
                // Gives 0 when the theme has no customFont attribute. setTitleWithAppFont() treats
                // 0 as "no custom font".
                fontIndex = array.getInt(0, 0);
                array.recycle();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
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
		// The reverse animation is applied after super.finish(), using the animation chosen in
		// onCreate.
		super.finish();
		TransitionUtils.applyReverseIntentAnimation(mAnimation, this);
	}

    @Override
    protected void onStart() {
        if(!isFinishing()) {
            mLastEvent = EVENT_START;
        }

        super.onStart();
    }

    /**
	 * Refreshes the orm observers, calls invalidateView and then super.onResume.
	 */
	@Override
	public void onResume() {
        if(!isFinishing()) {
            mLastEvent = EVENT_RESUME;
        }
        // Observers refresh before invalidateView(), so updateView() sees refreshed data.
        for(QueryObserver<?> queryObserver : mOrmObservers) {
        	queryObserver.refresh(false);
        }
		// Runs before super.onResume(), but mLastEvent is already EVENT_RESUME, so updateView()
		// runs here.
		invalidateView();
		super.onResume();
	}

	@Override
    public void invalidateView() {
        // Only update if this activity has actually been resumed.
		if(mLastEvent == EVENT_RESUME && !isFinishing()) {
            // Calls made while not resumed are dropped, not queued. The next onResume calls
            // invalidateView() again, so the view catches up.
            updateView();
        }
	}

    @Override
    public void onPause() {
        // Pause and stop are recorded even while finishing, so invalidateView() does nothing from
        // here on.
        mLastEvent = EVENT_PAUSE;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLastEvent = EVENT_STOP;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Records whether this instance is going away for good or only being destroyed without
        // finishing.
        if(!isFinishing()) {
            mLastEvent = EVENT_DESTROY_TEMPORARILIY;
        } else {
            mLastEvent = EVENT_DESTROY_DEFINITE;
        }
        super.onDestroy();
        // Observers stop after super.onDestroy(). A recreated instance builds its own list in
        // onCreate.
        for(QueryObserver<?> queryObserver : mOrmObservers) {
            queryObserver.stop();
        }

        mOrmObservers.clear();
    }

	/**
	 * This is where you should setup the data. For example, retrieving the model
	 * associated with the given id( {@link #getModelId()}).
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
	 * View changes can be done here.
	 */
	protected abstract void updateView();

    /**
     * One of the EVENT_ constants, or 0 while nothing has been recorded yet.
     */
    public int getLastEvent() {
    	return mLastEvent;
    }
	public long getModelId() {
		return mModelId;
	}
	
	protected long getModelLocalId() {
		return mModelLocalId;
	}
	
	/**
	 * Starts observing right away. Call only after onCreate has created the list, from setupData()
	 * onward.
	 */
	protected void addOrmObserver(QueryObserver<?> observer) {
		observer.observe();
		mOrmObservers.add(observer);
	}
	
	/**
	 * stop() is called even when the observer was never added.
	 */
	protected void removeOrmObserver(QueryObserver<?> observer) {
		observer.stop();
		mOrmObservers.remove(observer);
	}

    /**
     * Will start that activity with a ModelActivity as the source activity. The
     * proper ids should be passed in.
     * <p/>
     * The ids will be put into the {@link Intent}. They will have keys
     * {@link #MODEL_ID} and {@link #MODEL_LOCAL_ID} with the respective values.
     * <p/>
     * The given {@param clazz} MUST be a subclass of {@link ModelActivity} or
     * {@link SimpleModelActivity}, otherwise an exception will be thrown.
     * <p/>
     * 
     * @param clazz
     *            class of the activity that is being started from this activity.
     * @param modelId
     *            {@link Long} value of the given model id.
     * @param modelLocalId
     *            {@link Long} value of the given model local id.
     * @throws IllegalArgumentException
     *             will be thrown if the given class is not a subclass of
     *             {@link ModelActivity} or {@link SimpleModelActivity}.
     */
    public void startActivityWithIds(Class<? extends Activity> clazz, long modelId, long modelLocalId) {
        // The target must extend one of the two model base classes, since both read the ids from
        // these extras.
        if(!ModelActivity.class.isAssignableFrom(clazz)
                && !SimpleModelActivity.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("class " + clazz.getSimpleName() + " must be subclass of " + ModelActivity.class.getSimpleName() + " or " + SimpleModelActivity.class.getSimpleName());
        }

        Intent intent = new Intent(this, clazz);
        // Both keys are always written, which satisfies the receiver's requirement that both be
        // present.
        intent.putExtra(MODEL_ID, modelId);
        intent.putExtra(MODEL_LOCAL_ID, modelLocalId);
        startActivity(intent);
    }

    /**
     * Will start that activity for result with a ModelActivity as the source activity. The
     * proper ids should be passed in.
     * <p/>
     * The ids will be put into the {@link Intent}. They will have keys
     * {@link #MODEL_ID} and {@link #MODEL_LOCAL_ID} with the respective values.
     * <p/>
     * The given {@param clazz} MUST be a subclass of {@link ModelActivity} or
     * {@link SimpleModelActivity}, otherwise an exception will be thrown.
     * <p/>
     *
     * @param clazz
     *            class of the activity that is being started from this activity.
     * @param modelId
     *            {@link Long} value of the given model id.
     * @param modelLocalId
     *            {@link Long} value of the given model local id.
     * @param requestCode
     *            request code returned with the result of the started activity.
     * @throws IllegalArgumentException
     *             will be thrown if the given class is not a subclass of
     *             {@link ModelActivity} or {@link SimpleModelActivity}.
     */

    public void startActivityWithIdsForResult(Class<? extends Activity> clazz, long modelId, long modelLocalId, int requestCode) {
        if(!ModelActivity.class.isAssignableFrom(clazz)
                && !SimpleModelActivity.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("class " + clazz.getSimpleName() + " must be subclass of " + ModelActivity.class.getSimpleName() + " or " + SimpleModelActivity.class.getSimpleName());
        }

        Intent intent = new Intent(this, clazz);
        intent.putExtra(MODEL_ID, modelId);
        intent.putExtra(MODEL_LOCAL_ID, modelLocalId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same as {@link #startActivityWithIds(Class, long, long)}. But you can
     * also put extras.
     * 
     * @param clazz
     *            class of the activity that is being started from this activity.
     * @param modelId
     *            {@link Long} value of the given model id.
     * @param modelLocalId
     *            {@link Long} value of the given model local id.
     * @param stringValues Extras that will be added to the intent, as alternating keys and values.
     * @throws IllegalArgumentException
     *             will be thrown if the given class is not a subclass of
     *             {@link ModelActivity} or {@link SimpleModelActivity}.
     */
    protected void startActivityWithIds(Class<? extends Activity> clazz, long modelId, long modelLocalId, String... stringValues) {
        if(!ModelActivity.class.isAssignableFrom(clazz)
                && !SimpleModelActivity.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("class " + clazz.getSimpleName() + " must be subclass of " + ModelActivity.class.getSimpleName() + " or " + SimpleModelActivity.class.getSimpleName());
        }
        Intent intent = new Intent(this, clazz);
        intent.putExtra(MODEL_ID, modelId);
        intent.putExtra(MODEL_LOCAL_ID, modelLocalId);
        // stringValues holds key/value pairs and must have even length. An odd length throws
        // ArrayIndexOutOfBoundsException on the last key. Example: ("mode", "edit", "tab", "2")
        // adds two extras.
        for(int i = 0; i < stringValues.length; i += 2) {
            intent.putExtra(stringValues[i], stringValues[i + 1]);
        }
        startActivity(intent);
    }


    /**
     * Sets the activity title with App Font
     * @param title activity title
     */
    public void setTitleWithAppFont(CharSequence title){
        // 0 means the theme has no custom font, so the plain title is set.
        if(fontIndex != 0) {
            Typeface font = FontUtils.loadFont(getAssets(), fontIndex);
            FontUtils.setActionBarTitle(this, title, getSupportActionBar(), font);
        } else {
            setTitle(title);
        }
    }




    /*
    *  Set activity title with App Font
    * @param resTitle Resource of the title
    */
    public void setTitleWithAppFont(int resTitle){
        CharSequence title = getString(resTitle);
        setTitleWithAppFont(title);
    }

}
