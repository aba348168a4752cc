/*
 * Handles a tap on a single cart item's checkbox by toggling that item in a RecyclableAsyncTask
 * and keeping its shop and the presenter's totals in step. onClick reads the shop and item indexes
 * from the view's tags and starts a task only when none is running. The task flips the item,
 * writes its state to the shared checkedMap, and moves the shop count up or down by one. It marks
 * the shop checked only if every item in it is checked according to checkedMap, then adds or
 * subtracts the item's computed total and refreshes the summary. The adapter is redrawn
 * afterwards.
 */
package app.home.cart;

import android.app.Activity;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.ui.Adapter.ShopExpandableAdapter;

import app.bid2.CartPresenter;

import app.task.RecyclableAsyncTask;

import java.util.Map;

/**
 * 产品选中监听器
 *
 */
public class ProductCheckListener implements View.OnClickListener {
    private Activity activity;

    private ShopExpandableAdapter adapter;
    private CartPresenter callback;

    /**
     * Last started task; further taps are ignored while it runs.
     */
    private ProductCheckTask task;

    private Map<Integer, Boolean> checkedMap;


    public ProductCheckListener(Activity activity, ShopExpandableAdapter adapter, CartPresenter callback, Map<Integer, Boolean> checkedMap) {
        super();
        this.activity = activity;
        this.adapter = adapter;
        this.callback = callback;
        this.checkedMap = checkedMap;
    }

    @Override
    public void onClick(View v) {
        // The tags are read only once it is known that a task will run.
        if (task == null || !task.running) {
            int groupPosition = (Integer) v.getTag(R.id.cb_parent);  // 店铺位置
            int childPosition = (Integer) v.getTag(R.id.cb_child);   // 产品位置
            task = null;
            task = new ProductCheckTask(activity, groupPosition, childPosition);
            task.executeTask();
        }
    }

    // 任务类
    private class ProductCheckTask extends RecyclableAsyncTask<Void, Void, Void> {
        private int groupPosition;
        private int childPosition;
        private boolean running = false;

        /**
         * Leaves both positions at zero, so a task built this way acts on the first item of the
         * first shop.
         */
        public ProductCheckTask(Activity activity) {
            super(activity);
        }

        public ProductCheckTask(Activity activity, int groupPosition,
                                int childPosition) {
            super(activity);
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        public boolean isAlive() {
            return running;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return toggleProduct(params);
        }

        protected Void toggleProduct(Void... params) {
            running = true;
            if (callback != null) {
                int i = 0;
                // The item is looked up by index when the task runs, so the adapter's lists must
                // keep the order they had when the view was tagged.
                CartItem item = adapter.getShops().get(groupPosition).getItems().get(childPosition);
                item.toggleSelected();
                if (checkedMap != null) {
                    checkedMap.put(item.getItemId(), item.isChecked());
                }

                // The presenter's count is adjusted with an amount of 0 in both branches, while
                // the shop's own count moves by one.
                if (item.isChecked()) {
                    int count = adapter.getShops().get(groupPosition).getCount() + 1;
                    adapter.getShops().get(groupPosition).setCount(count);
                    callback.adjustCount("TYPE_ADD", 0);
                } else {
                    int count = adapter.getShops().get(groupPosition).getCount() - 1;
                    callback.adjustCount("TYPE_REMOVE", 0);
                    adapter.getShops().get(groupPosition).setCount(count);
                }

                // Every item id in the shop must be present in checkedMap, because get is unboxed.
                // Example: with items A checked, B unchecked and C checked, the loop breaks at B
                // and the shop is set unchecked.
                int size = adapter.getShops().get(groupPosition).getItems().size();
                boolean isAllItemChecked = true;
                while (i < size) {
                    if (!checkedMap.get(adapter.getShops().get(groupPosition).getItems().get(i).getItemId())) {
                        isAllItemChecked = false;
                        break;
                    }
                    i++;
                }

                adapter.getShops().get(groupPosition).setSelected(isAllItemChecked);

                // This reads the same item again, so the branch follows its new state: checking
                // adds its computed total and unchecking removes it.
                if (adapter.getShops().get(groupPosition).getItems().get(childPosition).isChecked()) {
                    callback.adjustTotal("TYPE_ADD", item.computeTotal());
                } else {
                    callback.adjustTotal("TYPE_REMOVE", item.computeTotal());
                }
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
            // Refreshes the adapter, then clears the running flag so that the next tap can start a
            // task.
            adapter.notifyDataSetChanged();
            running = false;
        }
    }

}
