/*
 * Immutable holder for a point's id, name and description, built either from explicit values or
 * from a JSON object.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedPoint extends DomainObject implements SLPointType {

    private long extraId;
    private long id;
    private String description;
    private String name;

    public NamedPoint( long extraId, long id, String name, String description ) {
        this.extraId = extraId;
        this.id = id;
        this.description = description;
        this.name = name;
    }

    /**
     * The JSON path needs an id (getLong throws JSONException if it is absent), turns a missing
     * name into an empty string, leaves a missing description null, and never sets extraId, which
     * stays 0.
     */
    public NamedPoint( JSONObject point ) throws JSONException {
        this.id = point.getLong( "id" );
        this.name = point.optString( "name" );
        this.description = point.optString( "description",null );
    }

    @Override
    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getDesc() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }
}
