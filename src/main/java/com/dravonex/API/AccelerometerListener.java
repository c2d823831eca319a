/*
 * Callback for acceleration readings on three axes and for shake events with a force value.
 */
package com.dravonex.API;

public interface AccelerometerListener {

	public abstract void onAccelerationChanged(float x, float y, float z);

	public abstract void onShake(float force);

}
