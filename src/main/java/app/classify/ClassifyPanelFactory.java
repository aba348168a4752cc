/*
 * Chooses the panel class from a type code: 3, 12 and 14 give a waste panel, 2, 11 and 13 give a
 * component panel, 1 and 10 give a chop panel, and any other code returns null.
 */
package app.classify;

import android.app.Activity;

import com.garnevex.chop.ui.widget.RadioLayout;

public class ClassifyPanelFactory {

	private Activity activity;

	public ClassifyPanelFactory(Activity activity) {
		this.activity = activity;
	}

	public ClassifyPanel createPanel(int type, RadioLayout[] layouts) {
		ClassifyPanel panel = null;
		switch (type) {
		case 3:
		case 12:
		case 14:
			panel = new WasteClassifyPanel(activity, type, layouts);
			break;
		case 2:
		case 11:
		case 13:
			panel = new ComponentClassifyPanel(activity, type, layouts);
			break;
		case 1:
		case 10:
			panel = new ChopClassifyPanel(activity, type, layouts);
			break;
		default:
			break;
		}

		return panel;
	}

}
