/*
 * Base class for the classify filter panels. It holds the activity, the type code and the
 * RadioLayouts, and renders rows of title/value maps through one SimpleAdapter that is built on
 * first use. Subclasses fill items in buildItems and implement the selector, restore, result and
 * task steps.
 */
package app.classify;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.widget.RadioLayout;

import java.util.HashMap;
import java.util.List;

public abstract class ClassifyPanel {

	protected final String keyName = "TYPE_KEY";

	public static final String VALUE_KEY = "TYPE_VALUE";

	protected String[] titles;
	protected List<HashMap<String, String>> items;
	protected Activity activity;
	protected RadioLayout[] layouts;
	protected int type;

	private SimpleAdapter adapter;

	public ClassifyPanel(Activity activity, int type, RadioLayout[] layouts) {
		this.activity = activity;
		this.type = type;
		this.layouts = layouts;
	}

	public List<HashMap<String, String>> getItems() {
		return items;
	}

	/**
	 * The first call runs buildItems, so the rows reflect the selection state at that moment;
	 * later calls reuse the same adapter and list.
	 */
	public SimpleAdapter getAdapter() {
		if (adapter == null) {
			buildItems();
			adapter = new SimpleAdapter(activity, items,
					R.layout.item_classify, new String[] { keyName, VALUE_KEY },
					new int[] { R.id.tv_key, R.id.tv_value });
		}
		return adapter;
	}

	abstract void buildItems();

	abstract public void openSelector(int position);
	
	abstract public void bindInfo(ClassifyInfo info);
	
	abstract public void applyResult(NamedEntity result);

	abstract public void startTask();
	
	abstract public void reset();
}
