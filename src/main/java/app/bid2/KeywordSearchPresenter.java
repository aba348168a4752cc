/*
 * Shows search suggestions while the user types into one EditText. Text changes are debounced by
 * 300 ms, each settled text is sent to ProductSearchApi.searchHint on an io thread, and the
 * returned list is put into a SearchPreviewAdapter on the main thread. The constructor resolves
 * the city and search type and subscribes at once, and onStop subscribes again.
 */
package app.bid2;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.ui.Adapter.SearchPreviewAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;

import app.action.Action;
import app.api.ProductSearchApi;
import app.chop.helper.SessionResolver;
import http2.RequestResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 搜索联想词实现
 */
public class KeywordSearchPresenter extends BasePresenter {

    private EditText searchInput;
    private int cityId;
    private int searchType;
    private SearchPreviewAdapter adapter;

    public SearchPreviewAdapter getAdapter() {
        return adapter;
    }

    public KeywordSearchPresenter(Context context , EditText searchInput, int cityId, int searchType, View.OnClickListener listener) {
        this.searchInput = searchInput;
        // A cityId of -1 falls back to the session's current index.
        if (cityId != -1){
            this.cityId = cityId;
        }else {
            this.cityId = SessionResolver.getSession(context).getCurrentIndex();
        }
        // Search type is normalised: -1 becomes 1, 3 stays 3 and any other value becomes 2. For
        // example, passing 0 sends 2.
        if (searchType == -1) {
            this.searchType = 1;
        } else {
            this.searchType = searchType == 3 ? 3 : 2;
        }
        adapter = new SearchPreviewAdapter(context,listener);
        subscribeSearch(searchInput);
    }


    private void subscribeSearch(EditText input) {
        // start subscribing
        cancelLoad();
        task = RxTextView.textChanges(input)
                // wait until typing pauses for 300ms
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            // map query to results
            .map(new Func1<CharSequence, RequestResult>() {
                @Override
                public RequestResult call(final CharSequence charSequence) {
                    // Called for every settled text, including an empty one, with the application
                    // context, not the context passed to the constructor.
                    return ProductSearchApi.searchHint(ChopApplication.getContext(),cityId,searchType,charSequence.toString());
                }
            })
            // deliver results on the main thread
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<RequestResult>() {
                @Override
                public void call(RequestResult responseResult) {
                    // A null or unsuccessful result leaves the current suggestions on screen; a
                    // successful empty list clears them.
                    if (responseResult != null) {
                        if (responseResult.isSuccess()) {
                            final List hotList = (List) responseResult.getData();
                            if (hotList != null && hotList.size() > 0) {
                                adapter.setItems(hotList);
                            } else {
                                adapter.clearItems();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
    }

    @Override
    public void onStop() {
        super.onStop();
        // A fresh subscription on the same field replaces the previous one after the parent's
        // onStop.
        subscribeSearch(searchInput);
    }

    @Override
    public Event createEvent(String type) {
        return null;
    }

    @Override
    public void handleEvent(Action action) {

    }
}
