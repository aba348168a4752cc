/*
 * Holds one process-wide stream that any code can post events to and subscribe to.
 * SerializedSubject keeps concurrent post calls from interleaving, and PublishSubject gives
 * subscribers only events posted after they subscribe.
 */
package lifecycle;

import rx.Observable;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private static volatile EventBus instance = new EventBus();
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    public void post(Object event) {
        subject.onNext(event);
    }

    public static EventBus getInstance() {
        return instance;
    }

    public Observable<Object> getSubject() {
        return subject;
    }
}
