/*
 * Binds to the local MeasurementService and hands the service object to a ServiceListener once
 * Android connects. Call bind first; the service arrives later through onServiceConnected, and
 * unbind releases the connection only if bind succeeded.
 */
package nl.lanbetec.movesmarter.measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceBinder {
	
	private Context context;
	private ServiceListener listener;
	
	public interface ServiceListener {
		public void serviceBound(MeasurementService service);
		public void serviceUnbound();
	}
	
	public ServiceBinder(Context context, ServiceListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private boolean bound = false;
    private MeasurementService service;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder iBinder) {
            // bound to local service, we can access the methods directly
            service = ((MeasurementService.LocalBinder)iBinder).getService();
            if(listener != null)
            	listener.serviceBound(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service connection is lost, not after unbindService, so
            // serviceUnbound is reported only in that case.
            service = null;
            if(listener != null)
            	listener.serviceUnbound();
        }
    };
    
    public void bind() {
		Intent intent = new Intent(context, MeasurementService.class);
		// BIND_AUTO_CREATE creates the service if needed; a false return throws before bound is
		// set, so a later unbind does nothing.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IllegalStateException("Binding to MeasurementService failed");
		bound = true;
	}

    public void unbind() {
		if (bound) {
			context.unbindService(connection);
			bound = false;
			service = null;
		}
	}

}
