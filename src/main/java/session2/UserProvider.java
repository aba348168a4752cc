/*
 * Wraps a User in a UserHolder that hands back the same instance given to its constructor.
 */
package session2;

import com.garnevex.chop.model.User;

public interface UserProvider {
    static class UserHolder implements UserProvider {
        private final User user;

        public UserHolder(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }
}
