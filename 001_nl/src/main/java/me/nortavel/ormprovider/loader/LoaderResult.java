package me.nortavel.ormprovider.loader;

/**
 * What a loader delivers: the loaded data, which may be null.
 */
public class LoaderResult {
    private final Object data;

    public LoaderResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public Object getResult() {
        return data;
    }
}
