/*
 * Adds itself as a listener on the hub's power sensor and starts it in startRecording, and removes
 * itself and stops the sensor in stopRecording. Each update is stored through insertPower together
 * with the current time-zone offset.
 */
package unnamed;

import nl.lanbetec.movesmarter.measurement.sensor.impl.PowerState;

/**
 * While recording, writes battery updates from the sensor hub's power sensor to the database.
 */
public class TripRecorder implements MeasurementListener {

    private ObservableSource sensorHub;
    private DatabaseManager sensorLogWriter;


    public TripRecorder( ObservableSource sensorHub, DatabaseManager sensorLogWriter ) {

        this.sensorHub = sensorHub;
        this.sensorLogWriter = sensorLogWriter;
    }


    @Override
    public void onUpdate( long timestamp, Object update ) {

        // Any update that is not a PowerState throws ClassCastException.
        PowerState powerState = (PowerState) update;

        // A plugged value of 1 stores 2, a value of 2 stores 3, and any other value stores 1.
        int batteryStatus = 1;
        if ( powerState.getPlugged() == 1 ) batteryStatus = 2;
        if ( powerState.getPlugged() == 2 ) batteryStatus = 3;

        sensorLogWriter.insertPower( timestamp, AppUtils.getTimeZoneOffset(), powerState.getPercentage(), batteryStatus );
    }


    public void startRecording() {

        sensorHub.getPowerSensor().addListener( this, false );
        sensorHub.getPowerSensor().start();
    }


    public void stopRecording() {

        sensorHub.getPowerSensor().removeListener( this );
        sensorHub.getPowerSensor().stop();
    }

}
