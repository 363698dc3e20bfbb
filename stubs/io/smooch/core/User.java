// Stand-in for the Smooch support-chat SDK (io.smooch.core.User): the one current chat user,
// held in memory.
package io.smooch.core;

public class User {
    private static final User CURRENT = new User();
    private String firstName;

    public static User getCurrentUser() {
        return CURRENT;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
