/*
 * STANDARD limits preview sizes to 640 by 480; MAX allows any.
 */
package team.sls.camera;

public enum ResolutionMode
{
	STANDARD, MAX
}
