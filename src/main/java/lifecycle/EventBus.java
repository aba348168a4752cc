package lifecycle;

import ge.d_2;

import gv.c_2;
import gv.e_2;
import gv.f_2;

/**
 * Process-wide bus created eagerly, so getInstance never returns null. post feeds subject, and
 * getSubject hands out that same object to subscribers.
 */
public class EventBus {

    private static volatile EventBus instance = new EventBus();
    private final f_2<Object, Object> subject = new e_2<>(c_2.J());

    public void post(Object event) {
        subject.a_(event);
    }

    public static EventBus getInstance() {
        return instance;
    }

    public d_2<Object> getSubject() {
        return subject;
    }
}
