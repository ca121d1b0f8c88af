/*
 * Reports the GSM cell the phone uses: start registers a PhoneStateListener for cell location
 * changes with TelephonyManager, and stop removes it. Each GSM change is turned into a CellId and
 * passed to listeners. The country and network codes come from the operator string, and the area
 * and cell ids come from the GsmCellLocation.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.PrintStream;

import unnamed.Broadcaster;
import unnamed.DebugLog;

public class GsmCellSensor extends Broadcaster {

    private TelephonyManager telephonyManager;

    private CellLocationListener cellListener;

    public GsmCellSensor(Context context, PrintStream log) {
        super(context, log);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        cellListener = new CellLocationListener(this);
    }

    /**
     * Value object for one cell; equals compares all four codes while hashCode uses only cid, so
     * equal cells always share a hash code.
     */
    public static class CellId {
        private int mcc;
        private int mnc;
        private int lac;
        private int cid;

        public CellId(int mcc, int mnc, int lac, int cid) {
            this.mcc = mcc;
            this.mnc = mnc;
            this.lac = lac;
            this.cid = cid;
        }

        @Override
        public String toString() {
            return "Mcc: " + mcc + " mnc: " + mnc + " lac: " + lac + " cid " + cid;
        }

        @Override
        public boolean equals(Object anObject) {
            if (anObject == null) {
                return false;
            }

            if (!(anObject instanceof CellId)) {
                return false;
            }

            CellId anotherCell = (CellId) anObject;

            if (this.cid == anotherCell.cid) {
                if (this.lac == anotherCell.lac) {
                    if (this.mnc == anotherCell.mnc) {
                        if (this.mcc == anotherCell.mcc) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            return cid;
        }
    }

    private static class CellLocationListener extends PhoneStateListener {

        CellLocationListener(GsmCellSensor gsmSensor) {
            this.gsmSensor = gsmSensor;
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            // Other CellLocation types, such as CDMA ones, are ignored.
            if (location instanceof GsmCellLocation) {
                gsmSensor.reportCell((GsmCellLocation) location);
            }
        }

        private GsmCellSensor gsmSensor;
    }

    @Override
    public void start(Object... params) {
        DebugLog.debug("GsmCellSensor", "Starting...");
        // Asks only for cell location changes; LISTEN_NONE in stop removes every event for
        // this listener.
        telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        DebugLog.info("GsmCellSensor", "GSMCell Started...");
    }

    @Override
    public void stop() {
        telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
        DebugLog.info("GsmCellSensor", "GPS Stopped");
    }

    protected void reportCell(GsmCellLocation location) {
        CellId info = buildCellInfo(location);
        // No event is sent when the operator string is missing or too short.
        if (info != null) {
            this.notifyListeners(System.currentTimeMillis(), info);
        }
    }

    private CellId buildCellInfo(GsmCellLocation location) {
        CellId result = null;
        // The operator string is the three MCC digits followed by the MNC, e.g. 310260 gives mcc
        // 310 and mnc 260.
        String networkOperator = telephonyManager.getNetworkOperator();
        // Requiring more than three characters ensures there is an MNC part to parse.
        if (networkOperator != null && networkOperator.length() > 3) {
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            // Parsing as int drops leading zeros, so MNC strings 01 and 1 give the same value.
            int mnc = Integer.parseInt(networkOperator.substring(3));
            result = new CellId(mcc, mnc, location.getLac(), location.getCid());
        }
        return result;
    }
}
