/*
 * Selects whether every preview frame is emitted or only one taken with the shutter.
 */
package team.sls.camera;

public enum CaptureMode
{
	ONE_SHOT, CONTINUE
}
