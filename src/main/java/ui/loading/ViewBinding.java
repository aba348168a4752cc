/*
 * Holds the Context given at construction and the View bound later through setView; hasView
 * reports whether a view is bound, and clearView unbinds it.
 */
package ui.loading;

import android.content.Context;
import android.view.View;

/**
 * 视图绑定器
 */
public abstract class ViewBinding {
	public View view;
	public Context context;

	public ViewBinding(Context context) {
		this.context = context;
	}

	/**
	 * 要绑定的视图
	 * 
	 * @param view
	 */
	public void setView(View view) {
		this.view = view;
	}

	public void clearView() {
		this.view = null;
	}

	public boolean hasView() {
		return view != null;
	}

}
