package ui.loading;

/**
 * 状态视图接口
 */

public interface StateView {

	/**
	 * 设置状态视图是否可用
	 * 
	 * @param enabled
	 *            默认为true
	 */
	BaseLoader setEnabled(boolean enabled);

	/**
	 * A null or empty error makes STATE_FAIL fall back to its default text.
	 */
	void showState(int state, String error);

	/**
	 * 设置是否通过点击重新加载
	 * 
	 * @param enabled
	 *            默认为true
	 */
	BaseLoader setClickEnabled(boolean enabled);

	void retry();
}
