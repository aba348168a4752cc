/*
 * Fetches the waste category dictionary in a background task and arranges it into group headers
 * and child lists for an expandable list. loadDictionary starts the task. When it finishes,
 * buildGroups creates a new ModelExpandableAdapter, stores it in the adapter field and posts
 * TYPE_SUCCESS, so the screen can then read it through getAdapter. onDestroy cancels a load that
 * is still pending.
 */
package app.bid2;

import android.app.Activity;

import app.action.Action;
import app.api.ApiClient;
import app.api.DictionaryApi;
import app.json.parsers.DictionaryParsers;
import app.task.RecyclableAsyncTask;
import com.garnevex.chop.model.dictionnary.CarModel;
import com.garnevex.chop.ui.Adapter.ModelExpandableAdapter;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class DictionaryController extends BasePresenter {
    /**
     * Stays null until a load has returned a non-empty list.
     */
    public ModelExpandableAdapter adapter;
    private Activity activity;

    public ModelExpandableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ModelExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    private LoadDictionaryTask loadTask;

    public DictionaryController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Event createEvent(String eventType) {
        return new DictionaryEvent(eventType);
    }

    @Override
    public void handleEvent(Action event) {
    }

    public void loadDictionary() {
        // Each call creates a new task without cancelling an earlier one; only the latest is kept
        // for onDestroy.
        loadTask = new LoadDictionaryTask(activity);
        loadTask.executeTask(new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private class LoadDictionaryTask extends RecyclableAsyncTask {
        public LoadDictionaryTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDictionary((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            buildGroups((ArrayList<CarModel>) s);
        }

        protected ArrayList<CarModel> fetchDictionary(Void... params) {
            try {
                RequestResult requestResult = ApiClient.requestData(activity, ApiClient.toApiUrl("/CCW/dataDictionary/getDataListByType.do"), DictionaryParsers.categoryListParser,
                        "CACHE_DIC_WASTE");
                if (requestResult != null && requestResult.isSuccess()) {
                } else {
                    // fall back to a direct request when the cached call fails
                    requestResult = DictionaryApi.getDataListByType(activity, 5);
                }
                // Any exception is printed and gives null, the same as a failed request.
                if (requestResult != null && requestResult.isSuccess()) {
                    return (ArrayList<CarModel>) requestResult.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void buildGroups(ArrayList<CarModel> result) {
            super.onPostExecute(result);
            // A null or empty list returns early, leaving the adapter unchanged and posting
            // nothing.
            if (result == null || result.size() == 0) {
                return;
            }
            ArrayList<CarModel> groups = new ArrayList<>();
            ArrayList<Integer> groupIds = new ArrayList<>();
            ArrayList<CarModel> car = new ArrayList<>();
            ArrayList<List<CarModel>> cars = new ArrayList<>();
            // Entries with getDoors 1 become group headers and those with 3 become third-level
            // children; getYear is matched against other entries' ids to link each entry to its
            // parent.
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).getDoors() == 1) {
                    groups.add(result.get(i));
                    groupIds.add(result.get(i).getId());
                }
                if (result.get(i).getDoors() == 3) {
                    car.add(result.get(i));
                }
            }

            // entries that have level-3 children are replaced by those children, prefixed with the entry's name
            for (int j = 0; j < groupIds.size(); j++) {
                List<CarModel> carMode = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    if (groupIds.get(j) == result.get(i).getYear()) {
                        carMode.add(result.get(i));
                        for (int n = 0; n < car.size(); n++) {
                            if (car.get(n).getYear() == result.get(i).getId()) {
                                // Example: group id 10, entry A with id 20, year 10 and make X,
                                // child B with year 20 and make Y; A is removed and B is added,
                                // renamed X-Y. If A's make equals the fixed string checked below,
                                // A is dropped and its children are not added. The child object
                                // itself is renamed in place.
                                carMode.remove(result.get(i));
                                CarModel model = result.get(i);
                                if (!model.getMake().equals("其他")) {
                                    CarModel model1 = car.get(n);
                                    model1.setMake(model.getMake() + "-" + car.get(n).getMake());
                                    carMode.add(model1);
                                }
                            }

                        }
                    }
                }
                // One child list is added per group id, in the same order, so index j of cars
                // belongs to index j of groups.
                cars.add(carMode);
            }
            ModelExpandableAdapter modelExpandableAdapter = new ModelExpandableAdapter(groups, cars, activity);
            setAdapter(modelExpandableAdapter);
            postType("TYPE_SUCCESS");
        }

    }

    public class DictionaryEvent extends Event {

        public DictionaryEvent(String type) {
            super(type);
        }
    }
}
