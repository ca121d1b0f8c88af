package nl.selvoto.gbb.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.ui.fragment.LineStopHolder;
import nl.selvoto.travelkit.ui.fragment.StopLineDetailListFragment;

/**
 * The line stop of the detail screen's model id: its line, destination and stop.
 */
public class GbbStopLineDetailListFragment extends StopLineDetailListFragment
{
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(Layout.stopline_detail_listfragment, container, false);
    }

    @Override
    protected void setupData()
    {
        stopData = new LineStopHolder();
    }

    @Override
    protected void setupView()
    {
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void updateView2()
    {
        if (stopData.stop != null && getView() != null)
        {
            ((TextView) getView().findViewById(android.R.id.text1)).setText(stopData.stop.getLine().getLineNumber() + " " + stopData.stop.getLine().getDestination());
            ((TextView) getView().findViewById(android.R.id.text2)).setText(stopData.stop.getStop().getTitle());
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args)
    {
        return new ItemLoader<LineStop>(getActivity(), LineStop.class, getModelId(), "mLine,mStop");
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result)
    {
        stopData.stop = (LineStop) result.getData();
        invalidateView();
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader)
    {
    }
}
