/*
 * Switches the camera flash into torch mode and back, and getIsOn reports the result. turnOn
 * fetches the camera and keeps it, so turnOff works only after turnOn.
 */
package com.ning.app.zxing;

import android.hardware.Camera;

import com.ning.app.zxing.camera.CameraManager;

public class LightControl {

	Camera m_Camera;
	public boolean getIsOn() {
		return m_isOn;
	}

	boolean m_isOn = false;

	public void turnOn() {
		try {
			m_Camera = CameraManager.get().getCamera();
			Camera.Parameters mParameters = m_Camera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

			m_Camera.setParameters(mParameters);
			// The flag changes only if setParameters succeeds; an exception is printed and leaves
			// the flag as it was.
			m_isOn = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void turnOff() {
		try {
			Camera.Parameters mParameters = m_Camera.getParameters();

			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

			m_Camera.setParameters(mParameters);
			m_isOn = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
