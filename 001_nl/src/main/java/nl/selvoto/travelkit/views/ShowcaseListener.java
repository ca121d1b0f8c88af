package nl.selvoto.travelkit.views;

/**
 * Callback that receives the showcase view raising the event.
 */
public interface ShowcaseListener {

    /**
     * @param view showcase view that sends the event
     */
    public void onShowcase(ShowcaseView view);

}
