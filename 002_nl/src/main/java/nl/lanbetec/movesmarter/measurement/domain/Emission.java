package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amount of one emission type. It is mutable so that per-type totals can be accumulated.
 */
public class Emission extends DomainObject implements SLEmission {

    private long emissionType;
    private double amount;

    /**
     * Create an emission
     *
     * @param emissionType emission type
     * @param amount       amount
     */
    public Emission(long emissionType, double amount) {
        super();
        this.emissionType = emissionType;
        this.amount = amount;
    }

    /**
     * Creates an emission from JSON
     *
     * @param json
     * @throws JSONException
     */
    public Emission(JSONObject json) throws JSONException {
        this.emissionType = json.getLong("emissionType");
        this.amount = json.getDouble("amount");
    }

    @Override
    public long getEmissionType() {
        return emissionType;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    /**
     * Changes this instance in place. MobilityProfile relies on this to sum amounts per emission
     * type.
     */
    public void addAmount(double add) {
        amount += add;
    }
}
