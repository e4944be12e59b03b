/*
 * Selects the bounce shape BounceInterpolator applies: IN, OUT or INOUT.
 */
package cn.net.torsalix.android.view;

public class EasingType {

	public enum Type {IN, OUT, INOUT};
}
