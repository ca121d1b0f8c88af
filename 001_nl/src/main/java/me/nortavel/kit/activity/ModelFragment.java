package me.nortavel.kit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import me.nortavel.kit.sherlock.BaseFragment;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.QueryObserver;

import roboguice.RoboGuice;

/**
 * Base abstract class for fragments which have a model id. The model id
 * ({@link ModelActivity#MODEL_ID}) and local id
 * ({@link ModelActivity#MODEL_LOCAL_ID}) are retrieved from the activity's
 * intent extras and saved in this class.
 * <p/>
 * The fragment must be attached to a {@link ModelActivity}.
 */
public abstract class ModelFragment extends BaseFragment implements InvalidateListener {

	public static final String TAG = ModelFragment.class.getSimpleName(); 


	/**
	 * Set in onAttach to the host activity.
	 */
	public ModelActivity activity;

	/**
	 * The model id for this given activity.
	 */
	private long modelId;

	private long modelLocalId;

	private ArrayList<QueryObserver<?>> ormObservers;

	/**
	 * Called when the fragment is first created.
	 * 
	 * A) Injects non-view elements. B) Retrieves the MODEL ID and
	 * MODEL LOCAL ID from the bundle. C) Calls {@link #setupData()}
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only non-view members are injected here. View members are injected in onViewCreated,
		// once the view exists.
		RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);

		// Reads the ids from the host activity's intent, not from fragment arguments.
		Bundle extras = getActivity().getIntent().getExtras();

		// Both keys are required. Otherwise both ids stay 0, unlike the -1 default in
		// ModelActivity.
		if(extras != null && extras.containsKey(ModelActivity.MODEL_ID) && extras.containsKey(ModelActivity.MODEL_LOCAL_ID)) {
			modelId = extras.getLong(ModelActivity.MODEL_ID);
			modelLocalId = extras.getLong(ModelActivity.MODEL_LOCAL_ID);
		}

		// Must exist before setupData(), which may call addOrmObserver().
		ormObservers = new ArrayList<QueryObserver<?>>();

		setupData();

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity =(ModelActivity) this.getActivity();

		// The host must be a ModelActivity.
		if(!ModelActivity.class.isAssignableFrom(activity.getClass())) {
			throw new UnsupportedOperationException(activity.getClass().getName() + " should be a subclass of " + ModelActivity.class.getName() );
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		RoboGuice.getInjector(getActivity()).injectViewMembers(this);

		// Runs after view injection, so injected views are available in setupView().
		setupView();

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflateView(inflater, container);

	}

	/**
	 * Calls the super.onResume and then {@link #invalidateView()}.
	 */
	public void onResume() {
		super.onResume();
		invalidateView();
	}

    public ModelActivity getModelActivity() {
        return (ModelActivity) getActivity();
    }

    @Override
	public void invalidateView() {
		// Unlike ModelActivity, there is no resume check: refreshView() runs whenever the host is
		// present and not finishing.
		boolean isActivityReady = isReadyFor(true);
		if(isActivityReady) {
			refreshView();
		}
	}

	/**
	 * Returns false when detached or when the host is finishing. Otherwise returns the argument
	 * unchanged.
	 */
	private boolean isReadyFor(boolean onResume) {

		if(getActivity() == null || getActivity().isFinishing()) {
			return false;
		}

		return onResume;
	}

	protected void addOrmObserver(QueryObserver<?> observer) {
		observer.observe();
		ormObservers.add(observer);
	}

	protected long getModelId() {
		return modelId;
	}

	protected long getModelLocalId() {
		return modelLocalId;
	}

	public void onDestroy() {
		// Every observer added through addOrmObserver() is stopped before super.onDestroy().
		for(QueryObserver<?> ormObserver : ormObservers) {
			ormObserver.stop();
		};
		super.onDestroy();
	}

	/**
	 * This must inflate a {@link View} for the given fragment, using the
	 * given {@link LayoutInflater}.
	 * 
	 * @param inflater
	 *            inflater used to inflate the view.
	 * @param container
	 *            parent view the fragment's view is attached to.
	 * @return inflated view for the given {@link LayoutInflater}
	 */
	protected abstract View inflateView(LayoutInflater inflater,ViewGroup container);

	/**
	 * This is where you should setup the data. For example, retrieving the
	 * model associated with the given id( {@link #getModelId()}).
	 */
	protected abstract void setupData();

	/**
	 * This is where you should setup the view. For example, references views
	 * within the XML layouts. Called once the view has been created.
	 */
	protected abstract void setupView();

	/**
	 * Called from {@link #invalidateView()} when the activity is available and
	 * not finishing. Could possibly do {@link View} changes here.
	 */
	protected abstract void refreshView();

}
