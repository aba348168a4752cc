/*
 * Handles a tap on a shop's checkbox in the cart by toggling that shop and all of its items in a
 * RecyclableAsyncTask. onClick reads the shop index from the view's tag and starts a new task only
 * when none is running. The task flips the shop, subtracts each previously checked item from the
 * presenter's total and count, and sets every item to the shop's new state. It then records those
 * states in the shared checkedMap, adds the whole shop back if it is now checked, and refreshes
 * the summary. The adapter is redrawn when the task finishes.
 */
package app.home.cart;

import android.app.Activity;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.model.ChopOrderList;
import com.garnevex.chop.ui.Adapter.ShopExpandableAdapter;

import app.bid2.CartPresenter;

import app.task.RecyclableAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * 店铺选中监听器
 *
 */
public class GroupCheckListener implements View.OnClickListener {

    /**
     * Most recently started task, kept so that taps are ignored while it is still running.
     */
    private GroupCheckTask task;

    private Activity activity;
    private ShopExpandableAdapter adapter;
    private CartPresenter callback;

    /**
     * Item id to checked state, shared with the caller; every item of a toggled shop is written
     * here.
     */
    private Map<Integer, Boolean> checkedMap;


    public GroupCheckListener(Activity activity, ShopExpandableAdapter adapter, CartPresenter callback, Map<Integer, Boolean> checkedMap) {
        super();
        this.activity = activity;
        this.adapter = adapter;
        this.callback = callback;
        this.checkedMap = checkedMap;
    }

    @Override
    public void onClick(View v) {
        // The shop's group position is stored on the checkbox view under the cb_parent tag key; a
        // missing tag makes this unboxing cast fail.
        int groupPosition = (Integer) v.getTag(R.id.cb_parent);
        // A tap that arrives while the previous toggle is running is dropped, so two toggles
        // cannot interleave on the same model.
        if (task == null || !task.running) {
            task = null;
            task = new GroupCheckTask(activity, groupPosition);
            task.executeTask();
        }
    }

    // 任务类
    private class GroupCheckTask extends RecyclableAsyncTask<Void, Void, Void> {
        private int position;
        /**
         * Set when background work starts and cleared in onToggleFinished after the adapter
         * refresh.
         */
        private boolean running = false;

        public GroupCheckTask(Activity activity, int position) {
            super(activity);
            this.position = position;
        }

        public boolean isAlive() {
            return running;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return toggleGroup(params);
        }

        protected Void toggleGroup(Void... params) {
            running = true;
            if (callback != null) {
                adapter.getShops().get(position).toggleSelected();
                ChopOrderList shop = adapter.getShops().get(position);
                boolean isChecked = shop.isChecked();
                List<CartItem> items = shop.getItems();
                int size = items.size();
                // Example: a shop of three items, one checked and worth 10, becomes checked. This
                // loop removes 10 and one from the running figures, then the block below adds the
                // full shop total and three, so the checked item is not counted twice.
                for (int i = 0; i < size; i++) {
                    if (items.get(i).isChecked()) {
                        items.get(i).computeTotal();
                        callback.adjustTotal("TYPE_REMOVE", items.get(i).computeTotal());
                        callback.adjustCount("TYPE_REMOVE", 1);
                    }
                    items.get(i).setSelected(isChecked);

                }
                // The shop count equals the number of selected items, which here is either all of
                // them or none.
                shop.setCount(isChecked ? size : 0);
                if (checkedMap != null) {
                    for (CartItem item : shop.getItems()) {
                        checkedMap.put(item.getItemId(), item.isChecked());
                    }
                }
                if (isChecked) {
                    callback.adjustTotal("TYPE_ADD", shop.getTotal());
                    callback.adjustCount("TYPE_GROUPADD", size);
                }
                // The summary is told whether every shop in the adapter is now checked.
                callback.updateSummary(adapter.isAllChecked());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onToggleFinished(result);
        }

        protected void onToggleFinished(Void result) {
            super.onPostExecute(result);
            // The redraw happens here, after the background changes to the model, and only then is
            // the running flag cleared.
            adapter.notifyDataSetChanged();
            running = false;
        }
    }

}
